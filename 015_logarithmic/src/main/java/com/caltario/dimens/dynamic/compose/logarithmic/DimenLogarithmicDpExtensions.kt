package com.caltario.dimens.dynamic.compose.logarithmic

import android.annotation.SuppressLint
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.DpQualifier.SMALL_WIDTH
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Inverter.DEFAULT
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.CalcType.LOGARITHMIC
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * Returns the scaled dp number as a plain Float, not px. It scales value when the device
 * orientation equals orientation and fallbackDp otherwise, and the fallback case also swaps
 * qualifier for SMALL_WIDTH. Example: orientation = LANDSCAPE on a portrait device gives
 * desiredRotated = false, so fallbackDp 16 is scaled against SMALL_WIDTH whatever qualifier was
 * passed. As a composable it can only be called during composition.
 */
@Composable
fun logsdpRotate(
    fallbackDp: Int,
    value: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    invert: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null,
): Float {
    // Reading LocalConfiguration.current subscribes this composable to configuration changes, so a
    // rotation recomposes it and re-runs the orientation test below with the new value.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // Only LANDSCAPE and PORTRAIT can ever match. Any other Orientation value reaches else, counts
    // as a mismatch and selects fallbackDp.
    val desiredRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // value.toFloat() accepts any Number: an Int 12 becomes 12f and a Double 12.5 becomes 12.5f,
    // so callers may pass either kind.
    val dp = if (desiredRotated) value.toFloat() else fallbackDp.toFloat()
    // qSmallest follows the same branch as dp, so value is always paired with qualifier and
    // fallbackDp always with SMALL_WIDTH. Both pairs go on to buildKey and to the calculation.
    val qSmallest = if (desiredRotated) qualifier else DpQualifier.SMALL_WIDTH

    // The landscape flag here is the real device orientation and does not depend on the
    // orientation parameter. desiredRotated only decides dp and qSmallest. invert, clamp and extra
    // are passed in the same order here and in the rememberLogarithmicDp call below, so both lists
    // must be reordered together.
    val key = DimenCache.buildKey(
        dp,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        invert,
        DimenCache.CalcType.LOGARITHMIC,
        qSmallest,
        Inverter.DEFAULT,
        clamp,
        DimenCache.ValueType.DP,
        extra,
    )
    // The dp path uses the layout stamp alone. The px overloads wrap this same stamp with the
    // density.
    val stamp = layoutRememberStamp(configuration, context)

    // rememberLogarithmicDp yields a Dp, and .value unwraps its raw dp count, so a result of 18.dp
    // comes back as 18f. Callers that need pixels must convert it with the density or call
    // logsdpRotatePx instead.
    return rememberLogarithmicDp(
        key,
        stamp,
        context,
        dp,
        configuration,
        qSmallest,
        Inverter.DEFAULT,
        invert,
        clamp,
        extra,
    ).value
}

/**
 * Pixel counterpart of the Int logsdpRotate above. It makes the same choice of number and
 * qualifier, but the key is marked ValueType.PX and the stamp also takes LocalDensity.
 * rememberLogarithmicPxFromDp returns px directly, so no .value unwrap follows.
 */
@Composable
fun logsdpRotatePx(
    fallbackDp: Int,
    value: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    invert: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null,
): Float {
    // The density local is read here because it feeds both the stamp and the px calculation.
    // Reading it also makes the function recompose when the density changes.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val desiredRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val dp = if (desiredRotated) value.toFloat() else fallbackDp.toFloat()
    val qSmallest = if (desiredRotated) qualifier else DpQualifier.SMALL_WIDTH

    val key = DimenCache.buildKey(
        dp,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        invert,
        DimenCache.CalcType.LOGARITHMIC,
        qSmallest,
        Inverter.DEFAULT,
        clamp,
        DimenCache.ValueType.PX,
        extra,
    )
    // The px stamp is derived from the layout stamp and the density together, because a px result
    // depends on density as well as on the layout inputs.
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    // density is passed explicitly alongside dp, and the Float returned is already in px.
    return rememberLogarithmicPxFromDp(
        key,
        stamp,
        context,
        density,
        dp,
        configuration,
        qSmallest,
        Inverter.DEFAULT,
        invert,
        clamp,
        extra,
    )
}

/**
 * Overload taking the fallback as a Dp. Unlike the Int overload, qualifier is used in both
 * branches: with qualifier = HEIGHT and no orientation match, dp.value is still scaled against
 * HEIGHT rather than SMALL_WIDTH.
 */
@Composable
fun logsdpRotate(
    dp: Dp,
    value: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    invert: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val desiredRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // dp.value reads the bare dp count, so 12.dp gives 12f. value.toFloat() turns any Number into
    // the same Float form, so both branches hand buildKey a plain dp number.
    val base = if (desiredRotated) value.toFloat() else dp.value

    // The qualifier passed here is the caller's in both branches. Between the two orientation
    // cases, the key therefore differs only through base and the landscape flag.
    val key = DimenCache.buildKey(
        base,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        invert,
        DimenCache.CalcType.LOGARITHMIC,
        qualifier,
        Inverter.DEFAULT,
        clamp,
        DimenCache.ValueType.DP,
        extra,
    )
    val stamp = layoutRememberStamp(configuration, context)

    return rememberLogarithmicDp(
        key,
        stamp,
        context,
        base,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        invert,
        clamp,
        extra,
    ).value
}

/**
 * Px form of the Dp-fallback logsdpRotate: the same base selection, with qualifier kept in both
 * branches, a PX key, a density-aware stamp, and the px Float returned by
 * rememberLogarithmicPxFromDp.
 */
@Composable
fun logsdpRotatePx(
    dp: Dp,
    value: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    invert: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val desiredRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val base = if (desiredRotated) value.toFloat() else dp.value

    val key = DimenCache.buildKey(
        base,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        invert,
        DimenCache.CalcType.LOGARITHMIC,
        qualifier,
        Inverter.DEFAULT,
        clamp,
        DimenCache.ValueType.PX,
        extra,
    )
    // Density goes both into the stamp and, as a separate argument, into
    // rememberLogarithmicPxFromDp.
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberLogarithmicPxFromDp(
        key,
        stamp,
        context,
        density,
        base,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        invert,
        clamp,
        extra,
    )
}

/**
 * value is scaled whatever the orientation. desiredRotated and scale are handed to
 * rememberLogarithmicDp after extra, in the fastPath and fallbackDp positions, and how they shape
 * the returned Dp is decided there. The result is unwrapped with .value into a dp count.
 */
@Composable
fun logsdpRotatePlain(
    scale: Dp,
    value: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    invert: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val desiredRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Unlike the non-Plain overloads, dp here does not depend on desiredRotated, so the key inputs
    // are the same on both orientations except for the landscape flag.
    val dp = value.toFloat()

    val key = DimenCache.buildKey(
        dp,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        invert,
        DimenCache.CalcType.LOGARITHMIC,
        qualifier,
        Inverter.DEFAULT,
        clamp,
        DimenCache.ValueType.DP,
        extra,
    )
    val stamp = layoutRememberStamp(configuration, context)

    // desiredRotated and scale are not part of the key. They reach only the calculation, so two
    // calls that differ only in scale are built from identical key inputs.
    return rememberLogarithmicDp(
        key,
        stamp,
        context,
        dp,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        invert,
        clamp,
        extra,
        desiredRotated,
        scale,
    ).value
}

/**
 * Px form of the scale-based logsdpRotatePlain. value is scaled unconditionally with a PX key, and
 * the scale Dp is converted to px with the current density before it is passed as the fallback.
 */
@Composable
fun logsdpRotatePlainPx(
    scale: Dp,
    value: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    invert: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val desiredRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val dp = value.toFloat()

    val key = DimenCache.buildKey(
        dp,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        invert,
        DimenCache.CalcType.LOGARITHMIC,
        qualifier,
        Inverter.DEFAULT,
        clamp,
        DimenCache.ValueType.PX,
        extra,
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    // with(density) { scale.toPx() } puts the fallback in the same unit as the px result. Example:
    // scale = 20.dp at density 2.0 passes 40f.
    return rememberLogarithmicPxFromDp(
        key,
        stamp,
        context,
        density,
        dp,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        invert,
        clamp,
        extra,
        desiredRotated,
        with(density) { scale.toPx() },
    )
}

/**
 * Pure selector with no logarithmic step: landscapeDp is returned unchanged when the device
 * orientation equals orientation, otherwise dp. With orientation = PORTRAIT, landscapeDp is what a
 * portrait device gets. No context is read because no calculation runs.
 */
@Composable
fun logsdpRotatePlain(
    dp: Dp,
    landscapeDp: Dp,
    orientation: Orientation = Orientation.LANDSCAPE,
): Dp {
    val configuration = LocalConfiguration.current
    val desiredRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (desiredRotated) landscapeDp else dp
}

/**
 * Px form of the selector above. The chosen Dp is converted with LocalDensity, so landscapeDp =
 * 10.dp at density 2.5 returns 25f, and dp is converted the same way on a mismatch.
 */
@Composable
fun logsdpRotatePlainPx(
    dp: Dp,
    landscapeDp: Dp,
    orientation: Orientation = Orientation.LANDSCAPE,
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val desiredRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (desiredRotated) with(density) { landscapeDp.toPx() } else with(density) { dp.toPx() }
}

/**
 * Behaves exactly like logsdpRotatePlain(dp, landscapeDp, orientation): the same orientation test
 * and the same unscaled return. Nothing height-specific happens despite the loghdp prefix.
 */
@Composable
fun loghdpRotatePlain(
    dp: Dp,
    landscapeDp: Dp,
    orientation: Orientation = Orientation.LANDSCAPE,
): Dp {
    val configuration = LocalConfiguration.current
    val desiredRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (desiredRotated) landscapeDp else dp
}

/**
 * Same as the Dp-pair logsdpRotatePlainPx. The selected Dp is converted to px with the current
 * density and nothing is scaled.
 */
@Composable
fun loghdpRotatePlainPx(
    dp: Dp,
    landscapeDp: Dp,
    orientation: Orientation = Orientation.LANDSCAPE,
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val desiredRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (desiredRotated) with(density) { landscapeDp.toPx() } else with(density) { dp.toPx() }
}

// Composable helpers that pick between two dp or px values by orientation, UI mode,
// or a qualifier threshold. getQualifierValue comes from DimenLogarithmicDp.kt in
// this package.
///////////////////////////////////////////////////////////////////////////////////////////////
// 纯Plain取值函数
///////////////////////////////////////////////////////////////////////////////////////////////

/**
 * Plain取值函数 - 根据屏幕旋转方向选择值（直接传入Dp值）
 */
@Composable
fun logwdpRotatePlain(
    default: Dp,
    value: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Dp {
    // No logarithmic scaling happens; the result is exactly value or default. Example: orientation
    // = LANDSCAPE on a landscape device returns value, and any Orientation other than LANDSCAPE or
    // PORTRAIT falls to else and returns default.
    val configuration = LocalConfiguration.current
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    return if (isMatch) value else default
}

/**
 * Plain取值函数 - 根据屏幕旋转方向选择值（直接传入Dp值，返回像素值）
 */
@Composable
fun logwdpRotatePlainPx(
    default: Dp,
    value: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // with(density) provides the Density scope that Dp.toPx needs; the orientation check inside it
    // does not use the density. Example: value = 8.dp at density 3 returns 24f.
    return with(density) {
        val isMatch = when (orientation) {
            Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            else -> false
        }

        if (isMatch) value.toPx() else default.toPx()
    }
}

/**
 * Plain取值函数 - 根据UI模式选择值（直接传入Dp值）
 */
@Composable
fun logsdpModePlain(
    default: Dp,
    value: Dp,
    mode: UiModeType
): Dp {
    // The mode is compared by equality on every call, so only an exact UiModeType match returns
    // value. Orientation and screen size play no part here.
    val isMatch = getCurrentUiModeType() == mode
    return if (isMatch) value else default
}

/**
 * Plain取值函数 - 根据UI模式选择值（直接传入Dp值，返回像素值）
 */
@Composable
fun logsdpModePlainPx(
    default: Dp,
    value: Dp,
    mode: UiModeType
): Float {
    val density = LocalDensity.current

    // Same choice as logsdpModePlain, then converted inside the Density scope. Example: default =
    // 12.dp at density 2 gives 24f when the mode differs.
    return with(density) {
        val isMatch = getCurrentUiModeType() == mode
        if (isMatch) value.toPx() else default.toPx()
    }
}

/**
 * Plain取值函数 - 根据UI模式选择值（直接传入Dp值）
 */
@Composable
fun loghdpModePlain(
    default: Dp,
    value: Dp,
    mode: UiModeType
): Dp {
    // Overloads with the loghdpModePlain that takes a Number second argument. Dp is not a Number,
    // so passing a Dp as value resolves to this unscaled selector, while a Number resolves to the
    // logarithmic version further down.
    val isMatch = getCurrentUiModeType() == mode
    return if (isMatch) value else default
}

/**
 * Plain取值函数 - 根据UI模式选择值（直接传入Dp值，返回像素值）
 */
@Composable
fun loghdpModePlainPx(
    default: Dp,
    value: Dp,
    mode: UiModeType
): Float {
    val density = LocalDensity.current

    // Unscaled selector converted to px: value.toPx() on an exact mode match, default.toPx()
    // otherwise.
    return with(density) {
        val isMatch = getCurrentUiModeType() == mode
        if (isMatch) value.toPx() else default.toPx()
    }
}

/**
 * Plain取值函数 - 根据UI模式选择值（直接传入Dp值）
 */
@Composable
fun logwdpModePlain(
    default: Dp,
    value: Dp,
    mode: UiModeType
): Dp {
    // Overloads with the logwdpModePlain that takes (Dp, Number, UiModeType). A Dp second argument
    // selects this unscaled version, which returns value on an exact mode match and default
    // otherwise.
    val isMatch = getCurrentUiModeType() == mode
    return if (isMatch) value else default
}

/**
 * Plain取值函数 - 根据UI模式选择值（直接传入Dp值，返回像素值）
 */
@Composable
fun logwdpModePlainPx(
    default: Dp,
    value: Dp,
    mode: UiModeType
): Float {
    val density = LocalDensity.current

    // Returns the px of value on a mode match, else the px of default. The density scope wraps the
    // mode check, which does not depend on it.
    return with(density) {
        val isMatch = getCurrentUiModeType() == mode
        if (isMatch) value.toPx() else default.toPx()
    }
}

/**
 * Plain取值函数 - 根据限定符选择值（直接传入Dp值）
 */
@Composable
fun logsdpQualifierPlain(
    default: Dp,
    value: Dp,
    qualifier: DpQualifier,
    condition: Number
): Dp {
    // The threshold test uses >=, so reaching condition counts as a match: if getQualifierValue
    // reports 600 for qualifier and condition is 600, value is returned. This overloads the
    // logsdpQualifierPlain taking (Dp, Number, ...); a Dp second argument picks this unscaled
    // selector.
    val configuration = LocalConfiguration.current
    val actualValue = getQualifierValue(qualifier, configuration)
    val isMatch = actualValue >= condition.toFloat()

    return if (isMatch) value else default
}

/**
 * Plain取值函数 - 根据限定符选择值（直接传入Dp值，返回像素值）
 */
@Composable
fun logsdpQualifierPlainPx(
    default: Dp,
    value: Dp,
    qualifier: DpQualifier,
    condition: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // The qualifier value is read and compared inside the density scope, but only the final toPx
    // calls use the density.
    return with(density) {
        val actualValue = getQualifierValue(qualifier, configuration)
        val isMatch = actualValue >= condition.toFloat()

        if (isMatch) value.toPx() else default.toPx()
    }
}

/**
 * Plain取值函数 - 根据限定符选择值（直接传入Dp值）
 */
@Composable
fun loghdpQualifierPlain(
    default: Dp,
    value: Dp,
    qualifier: DpQualifier,
    condition: Number
): Dp {
    // Same >= threshold rule as logsdpQualifierPlain. A Dp second argument picks this selector
    // over the loghdpQualifierPlain that scales a Number hUpper.
    val configuration = LocalConfiguration.current
    val actualValue = getQualifierValue(qualifier, configuration)
    val isMatch = actualValue >= condition.toFloat()

    return if (isMatch) value else default
}

/**
 * Plain取值函数 - 根据限定符选择值（直接传入Dp值，返回像素值）
 */
@Composable
fun loghdpQualifierPlainPx(
    default: Dp,
    value: Dp,
    qualifier: DpQualifier,
    condition: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Converts the chosen Dp to px. Example: a reported qualifier value of 480 against condition
    // 600 fails, so default.toPx() is returned.
    return with(density) {
        val actualValue = getQualifierValue(qualifier, configuration)
        val isMatch = actualValue >= condition.toFloat()

        if (isMatch) value.toPx() else default.toPx()
    }
}

/**
 * Plain取值函数 - 根据限定符选择值（直接传入Dp值）
 */
@Composable
fun logwdpQualifierPlain(
    default: Dp,
    value: Dp,
    qualifier: DpQualifier,
    condition: Number
): Dp {
    // Unscaled threshold selector. The Dp-receiver logwdpQualifierPlain further down is a
    // different function that scales defaultDp; calls written on a Dp receiver reach that one, not
    // this.
    val configuration = LocalConfiguration.current
    val actualValue = getQualifierValue(qualifier, configuration)
    val isMatch = actualValue >= condition.toFloat()

    return if (isMatch) value else default
}

/**
 * Plain取值函数 - 根据限定符选择值（直接传入Dp值，返回像素值）
 */
@Composable
fun logwdpQualifierPlainPx(
    default: Dp,
    value: Dp,
    qualifier: DpQualifier,
    condition: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Same >= comparison as the dp selector, with the chosen Dp converted to px through the
    // current density.
    return with(density) {
        val actualValue = getQualifierValue(qualifier, configuration)
        val isMatch = actualValue >= condition.toFloat()

        if (isMatch) value.toPx() else default.toPx()
    }
}

/**
 * Plain取值函数 - 根据UI模式和限定符选择值（直接传入Dp值）
 */
@Composable
fun logsdpScreenPlain(
    default: Dp,
    value: Dp,
    mode: UiModeType,
    qualifier: DpQualifier,
    condition: Number
): Dp {
    // Both tests are evaluated eagerly and must hold together: a matching mode with a reported
    // qualifier value of 599 against condition 600 still returns default. condition.toFloat()
    // makes an Int or Double threshold compare the same way.
    val configuration = LocalConfiguration.current
    val actualMode = getCurrentUiModeType()
    val modeMatch = actualMode == mode
    val actualValue = getQualifierValue(qualifier, configuration)
    val qualifierMatch = actualValue >= condition.toFloat()

    return if (modeMatch && qualifierMatch) value else default
}

/**
 * Plain取值函数 - 根据UI模式和限定符选择值（直接传入Dp值，返回像素值）
 */
@Composable
fun logsdpScreenPlainPx(
    default: Dp,
    value: Dp,
    mode: UiModeType,
    qualifier: DpQualifier,
    condition: Number
): Float {
    // Px form of logsdpScreenPlain. It is distinct from the Dp-receiver logsdpScreenPlainPx
    // further down, which scales a number instead of choosing between two Dp values.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    return with(density) {
        val actualMode = getCurrentUiModeType()
        val modeMatch = actualMode == mode
        val actualValue = getQualifierValue(qualifier, configuration)
        val qualifierMatch = actualValue >= condition.toFloat()

        if (modeMatch && qualifierMatch) value.toPx() else default.toPx()
    }
}

/**
 * Plain取值函数 - 根据UI模式和限定符选择值（直接传入Dp值）
 */
@Composable
fun loghdpScreenPlain(
    default: Dp,
    value: Dp,
    mode: UiModeType,
    qualifier: DpQualifier,
    condition: Number
): Dp {
    // Same two-part test as logsdpScreenPlain: value is returned only when the UI mode equals mode
    // and the qualifier value reaches condition.
    val configuration = LocalConfiguration.current
    val actualMode = getCurrentUiModeType()
    val modeMatch = actualMode == mode
    val actualValue = getQualifierValue(qualifier, configuration)
    val qualifierMatch = actualValue >= condition.toFloat()

    return if (modeMatch && qualifierMatch) value else default
}

/**
 * Plain取值函数 - 根据UI模式和限定符选择值（直接传入Dp值，返回像素值）
 */
@Composable
fun loghdpScreenPlainPx(
    default: Dp,
    value: Dp,
    mode: UiModeType,
    qualifier: DpQualifier,
    condition: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // The mode and qualifier checks run inside the density scope; only the toPx of the chosen Dp
    // depends on it.
    return with(density) {
        val actualMode = getCurrentUiModeType()
        val modeMatch = actualMode == mode
        val actualValue = getQualifierValue(qualifier, configuration)
        val qualifierMatch = actualValue >= condition.toFloat()

        if (modeMatch && qualifierMatch) value.toPx() else default.toPx()
    }
}

/**
 * Plain取值函数 - 根据UI模式和限定符选择值（直接传入Dp值）
 */
@Composable
fun logwdpScreenPlain(
    default: Dp,
    value: Dp,
    mode: UiModeType,
    qualifier: DpQualifier,
    condition: Number
): Dp {
    // Same rule as the other ScreenPlain selectors: both the exact mode match and the >= threshold
    // test are required for value.
    val configuration = LocalConfiguration.current
    val actualMode = getCurrentUiModeType()
    val modeMatch = actualMode == mode
    val actualValue = getQualifierValue(qualifier, configuration)
    val qualifierMatch = actualValue >= condition.toFloat()

    return if (modeMatch && qualifierMatch) value else default
}

/**
 * 当前 UI 模式为 [type] 且 [qualifier] 的屏幕值不小于 [number] 时返回 [extra] 的 px，否则返回 [base] 的 px。
 */
@Composable
fun logwdpScreenPlainPx(
    base: Dp,
    extra: Dp,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number,
): Float {
    // Unlike the other selectors, the mode comes from the currentUiModeType property rather than
    // getCurrentUiModeType(). Because && short-circuits, getQualifierValue is not evaluated when
    // the mode differs. d.run supplies the Density scope for toPx in both branches.
    val cfg = LocalConfiguration.current
    val d = LocalDensity.current
    return if (currentUiModeType == type &&
        getQualifierValue(qualifier, cfg) >= number.toFloat()
    ) d.run { extra.toPx() } else d.run { base.toPx() }
}

/**
 * Logarithmic height dp with rotation support. When the current orientation matches [orientation],
 * [number] is used with [qualifier]; otherwise the receiver is used with [DpQualifier.HEIGHT].
 */
@Composable
fun Int.loghdpRotate(
    /** 旋转屏的替代值。 / Alternate value for rotated screen. */
    number: Number,
    /** 限定符。 / Qualifier. */
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    /** 目标旋转方向。 / Target rotation. */
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    strict: Boolean = false,
    extra: Float? = null,
): Dp {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    // 仅当当前屏幕方向与 [orientation] 一致时视为匹配。
    val matched = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 24.loghdpRotate(32) on a landscape device gives v = 32f with qualifier. On a
    // portrait device it gives v = 24f and q = HEIGHT, even if qualifier was SMALL_WIDTH.
    val v = if (matched) number.toFloat() else toFloat()
    val q = if (matched) qualifier else DpQualifier.HEIGHT
    // isLandscape is the actual device orientation and feeds only the key. matched, derived from
    // the orientation parameter, decides v and q.
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key is built inline from v and q, the same values passed as the calculation's dp and
    // qualifier. reversed, strict and extra fill the includeHeight, cacheBaseLogarithm and
    // specifyBaseLogarithm positions of the calculation. The Dp is returned as is, with no .value
    // unwrap.
    return rememberLogarithmicDp(
        DimenCache.buildKey(v, isLandscape, reversed, DimenCache.CalcType.LOGARITHMIC, q, Inverter.DEFAULT, strict, DimenCache.ValueType.DP, extra),
        layoutRememberStamp(cfg, ctx),
        ctx,
        v,
        cfg,
        q,
        Inverter.DEFAULT,
        reversed,
        strict,
        extra,
    )
}


/**
 * Px (Float) counterpart of [Int.loghdpRotate]: the same rotation rule, with the result returned in px.
 */
@Composable
fun Int.loghdpRotatePx(
    number: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    strict: Boolean = false,
    extra: Float? = null,
): Float {
    // Px counterpart with the same v and q selection; the rotation test is repeated here rather
    // than shared with Int.loghdpRotate.
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val d = LocalDensity.current
    // 仅当当前屏幕方向与 [orientation] 一致时视为匹配。
    val matched = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val v = if (matched) number.toFloat() else toFloat()
    val q = if (matched) qualifier else DpQualifier.HEIGHT
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key is marked ValueType.PX and the stamp is wrapped with the density d, which is also
    // passed to rememberLogarithmicPxFromDp.
    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(v, isLandscape, reversed, DimenCache.CalcType.LOGARITHMIC, q, Inverter.DEFAULT, strict, DimenCache.ValueType.PX, extra),
        pxRememberStamp(layoutRememberStamp(cfg, ctx), d),
        ctx,
        d,
        v,
        cfg,
        q,
        Inverter.DEFAULT,
        reversed,
        strict,
        extra,
    )
}


/**
 * 对数旋转屏适配 Dp 版本：当前屏幕方向与 [orientation] 一致时使用 [base] 作为数值，
 * 否则使用接收者的数值，均以 [qualifier] 为限定符计算。
 */
@Composable
fun Dp.loghdpRotate(
    /** 旋转屏的替代值。 / Alternate value for rotated screen. */
    base: Number,
    /** 限定符。 / Qualifier. */
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    /** 目标旋转方向（默认 [Orientation.LANDSCAPE]）。 / Target orientation (default [Orientation.LANDSCAPE]). */
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    strict: Boolean = false,
    extra: Float? = null,
): Dp {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    // 仅当当前屏幕方向与 [orientation] 一致时视为匹配。
    val roted = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Unlike Int.loghdpRotate, qualifier is used in both branches. base.toFloat().dp only wraps
    // the number so that dpValue.value can read it back, so base = 40 gives 40f.
    val dpValue = if (roted) base.toFloat().dp else this
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    // reversed, strict and extra go to buildKey in the ignoreMultiWindows, applyAspectRatio and
    // customSensitivityK positions, and to the calculation as includeHeight, cacheBaseLogarithm
    // and specifyBaseLogarithm. Both lists must be kept in the same order.
    return rememberLogarithmicDp(
        DimenCache.buildKey(dpValue.value, isLandscape, reversed, DimenCache.CalcType.LOGARITHMIC, qualifier, Inverter.DEFAULT, strict, DimenCache.ValueType.DP, extra),
        layoutRememberStamp(cfg, ctx),
        ctx,
        dpValue.value,
        cfg,
        qualifier,
        Inverter.DEFAULT,
        reversed,
        strict,
        extra,
    )
}


/**
 * 对数旋转屏适配 Dp 版本（规则同 [Dp.loghdpRotate]），返回 px Float。
 */
@Composable
fun Dp.loghdpRotatePx(
    /** 旋转屏的替代值。 / Alternate value for rotated screen. */
    base: Number,
    /** 限定符。 / Qualifier. */
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    /** 目标旋转方向（默认 [Orientation.LANDSCAPE]）。 / Target orientation (default [Orientation.LANDSCAPE]). */
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    strict: Boolean = false,
    extra: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val d = LocalDensity.current
    // 仅当当前屏幕方向与 [orientation] 一致时视为匹配。
    val roted = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Same selection as Dp.loghdpRotate, so qualifier is not reset when the orientation differs,
    // and the receiver's dp count is used unchanged in that case.
    val dpValue = if (roted) base.toFloat().dp else this
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key is marked PX and the stamp is wrapped with d, so the px result is stamped with the
    // density as well as the layout.
    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(dpValue.value, isLandscape, reversed, DimenCache.CalcType.LOGARITHMIC, qualifier, Inverter.DEFAULT, strict, DimenCache.ValueType.PX, extra),
        pxRememberStamp(layoutRememberStamp(cfg, ctx), d),
        ctx,
        d,
        dpValue.value,
        cfg,
        qualifier,
        Inverter.DEFAULT,
        reversed,
        strict,
        extra,
    )
}


/**
 * Plain rotation variant of [Dp.loghdpRotate]: [number] is always the calculated value, and the receiver
 * is passed along as the base together with whether the current orientation matches [orientation].
 */
@Composable
fun Dp.loghdpRotatePlain(
    number: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    strict: Boolean = false,
    extra: Float? = null,
): Dp {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    // 仅当当前屏幕方向与 [orientation] 一致时视为匹配。
    val matched = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // number is converted before any branch, so v never depends on matched, and the key carries
    // the same base on both orientations.
    val v = number.toFloat()
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    // matched and the receiver are the last two arguments, in the fastPath and fallbackDp
    // positions. Neither enters buildKey, so calls differing only in receiver are built from the
    // same key inputs.
    return rememberLogarithmicDp(
        DimenCache.buildKey(v, isLandscape, reversed, DimenCache.CalcType.LOGARITHMIC, qualifier, Inverter.DEFAULT, strict, DimenCache.ValueType.DP, extra),
        layoutRememberStamp(cfg, ctx),
        ctx,
        v,
        cfg,
        qualifier,
        Inverter.DEFAULT,
        reversed,
        strict,
        extra,
        matched,
        this,
    )
}


/**
 * Px (Float) counterpart of [Dp.loghdpRotatePlain]; the receiver is passed as the base converted to px.
 */
@Composable
fun Dp.loghdpRotatePlainPx(
    number: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    strict: Boolean = false,
    extra: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val d = LocalDensity.current
    val matched = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val v = number.toFloat()
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Inside d.run, this is the Density. The label this@loghdpRotatePlainPx makes toPx apply to
    // the Dp receiver, and the resulting px is the fallbackPx argument.
    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(v, isLandscape, reversed, DimenCache.CalcType.LOGARITHMIC, qualifier, Inverter.DEFAULT, strict, DimenCache.ValueType.PX, extra),
        pxRememberStamp(layoutRememberStamp(cfg, ctx), d),
        ctx,
        d,
        v,
        cfg,
        qualifier,
        Inverter.DEFAULT,
        reversed,
        strict,
        extra,
        matched,
        d.run { this@loghdpRotatePlainPx.toPx() },
    )
}


/**
 * Logarithmic width dp with rotation support. When the current orientation matches [orientation],
 * [base] is used with [qualifier]; otherwise the receiver is used with [DpQualifier.WIDTH].
 */
@Composable
fun Int.logwdpRotate(
    base: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    strict: Boolean = false,
    extra: Float? = null,
): Dp {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    // 仅当当前屏幕方向与 [orientation] 一致时视为匹配。
    val matched = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 16.logwdpRotate(24) on a landscape device scales 24f against qualifier. On portrait
    // it scales 16f against WIDTH.
    val v = if (matched) base.toFloat() else this.toFloat()
    val q = if (matched) qualifier else DpQualifier.WIDTH
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Returns the Dp from rememberLogarithmicDp directly. reversed, strict and extra occupy
    // matching positions in the key and in the calculation.
    return rememberLogarithmicDp(
        DimenCache.buildKey(v, isLandscape, reversed, DimenCache.CalcType.LOGARITHMIC, q, Inverter.DEFAULT, strict, DimenCache.ValueType.DP, extra),
        layoutRememberStamp(cfg, ctx),
        ctx,
        v,
        cfg,
        q,
        Inverter.DEFAULT,
        reversed,
        strict,
        extra,
    )
}

// File-level logarithmic dp helpers: rotation-aware and UI-mode-aware functions
// that resolve a dp or px value from the current configuration.

@Composable
fun Int.logwdpRotatePx(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isForcePx: Boolean = false,
    absolutePositiveValue: Boolean = false,
    extraSeed: Float? = null
): Float {
    // landscape is the number used on a match. isForcePx, absolutePositiveValue and extraSeed are
    // not interpreted here; they only fill the buildKey slots ignoreMultiWindows, applyAspectRatio
    // and customSensitivityK, and the matching positional arguments of the calculation.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val t = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val target = if (t) landscape.toFloat() else this.toFloat()
    // t.not() flips the match: a mismatch forces WIDTH and a match keeps qualifier. Example:
    // orientation = PORTRAIT on a landscape device gives t = false, so the receiver is scaled
    // against WIDTH.
    val targetQualifier = if (t.not()) DpQualifier.WIDTH else qualifier
    val cacheKey = DimenCache.buildKey(
        baseValue = target,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = isForcePx,
        calcType = LOGARITHMIC,
        qualifier = targetQualifier,
        inverter = DEFAULT,
        applyAspectRatio = absolutePositiveValue,
        valueType = ValueType.PX,
        customSensitivityK = extraSeed,
    )
    // Named and positional arguments are mixed. This compiles only because each named one sits in
    // its own position, so the positional target, isForcePx and the rest must keep the callee's
    // order. The trailing false and 0f fill the fastPath and fallbackPx slots, where the Plain
    // variants pass their match flag and fallback.
    return rememberLogarithmicPxFromDp(
        cacheKey,
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        target,
        configuration = configuration,
        qualifier = targetQualifier,
        inverter = DEFAULT,
        isForcePx,
        absolutePositiveValue,
        extraSeed,
        false,
        0f
    )
}

/**
 * Returns the scaled dp count as Float via .value, although the receiver is a Dp. Unlike
 * Int.logwdpRotate, qualifier is kept in both branches, so a mismatch scales the receiver's dp
 * count against the given qualifier.
 */
@Composable
fun Dp.logwdpRotate(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isForcePx: Boolean = false,
    absolutePositiveValue: Boolean = false,
    extraSeed: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val t = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // this.value is the receiver's raw dp count, so 14.dp gives 14f.
    val target = if (t) landscape.toFloat() else this.value
    val cacheKey = DimenCache.buildKey(
        baseValue = target,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = isForcePx,
        calcType = LOGARITHMIC,
        qualifier = qualifier,
        inverter = DEFAULT,
        applyAspectRatio = absolutePositiveValue,
        valueType = ValueType.DP,
        customSensitivityK = extraSeed,
    )
    // The trailing false and 0.dp are what the non-Plain variants pass in the fastPath and
    // fallbackDp positions.
    return rememberLogarithmicDp(
        cacheKey,
        layoutRememberStamp(configuration, context),
        context = context,
        target,
        configuration = configuration,
        qualifier = qualifier,
        inverter = DEFAULT,
        isForcePx,
        absolutePositiveValue,
        extraSeed,
        false,
        0.dp
    ).value
}

/**
 * Px form of Dp.logwdpRotate: the same target and qualifier, a PX key, a density-wrapped stamp and
 * a px Float result. The trailing false and 0f follow the same non-Plain convention.
 */
@Composable
fun Dp.logwdpRotatePx(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isForcePx: Boolean = false,
    absolutePositiveValue: Boolean = false,
    extraSeed: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val t = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val target = if (t) landscape.toFloat() else this.value
    val cacheKey = DimenCache.buildKey(
        baseValue = target,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = isForcePx,
        calcType = LOGARITHMIC,
        qualifier = qualifier,
        inverter = DEFAULT,
        applyAspectRatio = absolutePositiveValue,
        valueType = ValueType.PX,
        customSensitivityK = extraSeed,
    )
    return rememberLogarithmicPxFromDp(
        cacheKey,
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        target,
        configuration = configuration,
        qualifier = qualifier,
        inverter = DEFAULT,
        isForcePx,
        absolutePositiveValue,
        extraSeed,
        false,
        0f
    )
}

/**
 * Returns a Float dp count via .value. baseValue is always scaled; t and the receiver go into the
 * fastPath and fallbackDp positions, with the receiver unscaled.
 */
@Composable
fun Dp.logwdpRotatePlain(
    baseValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isForcePx: Boolean = false,
    absolutePositiveValue: Boolean = false,
    extraSeed: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val t = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // target does not depend on t, so the key inputs are the same in both orientations apart from
    // the landscape flag.
    val target = baseValue.toFloat()
    val cacheKey = DimenCache.buildKey(
        baseValue = target,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = isForcePx,
        calcType = LOGARITHMIC,
        qualifier = qualifier,
        inverter = DEFAULT,
        applyAspectRatio = absolutePositiveValue,
        valueType = ValueType.DP,
        customSensitivityK = extraSeed,
    )
    return rememberLogarithmicDp(
        cacheKey,
        layoutRememberStamp(configuration, context),
        context = context,
        target,
        configuration = configuration,
        qualifier = qualifier,
        inverter = DEFAULT,
        isForcePx,
        absolutePositiveValue,
        extraSeed,
        t,
        this
    ).value
}

/**
 * Px form of Dp.logwdpRotatePlain. with(density) converts the receiver to px for the fallbackPx
 * position, and the label this@logwdpRotatePlainPx picks the Dp receiver over the Density bound by
 * with.
 */
@Composable
fun Dp.logwdpRotatePlainPx(
    baseValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isForcePx: Boolean = false,
    absolutePositiveValue: Boolean = false,
    extraSeed: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val t = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val target = baseValue.toFloat()
    val cacheKey = DimenCache.buildKey(
        baseValue = target,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = isForcePx,
        calcType = LOGARITHMIC,
        qualifier = qualifier,
        inverter = DEFAULT,
        applyAspectRatio = absolutePositiveValue,
        valueType = ValueType.PX,
        customSensitivityK = extraSeed,
    )
    // t is forwarded as the fastPath argument and does not change target or qualifier.
    return rememberLogarithmicPxFromDp(
        cacheKey,
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        target,
        configuration = configuration,
        qualifier = qualifier,
        inverter = DEFAULT,
        isForcePx,
        absolutePositiveValue,
        extraSeed,
        t,
        with(density) { this@logwdpRotatePlainPx.toPx() }
    )
}

/**
 * The Int receiver is the number used outside the mode; modeValue is used only when
 * getCurrentUiModeType() equals uiModeType. The result is a Float dp count via .value.
 */
@Composable
fun Int.logsdpMode(
    modeValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    isForcePx: Boolean = false,
    absolutePositiveValue: Boolean = false,
    extraSeed: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val t = getCurrentUiModeType() == uiModeType
    // Parsed as if (t) (qualifier ?: SMALL_WIDTH) else SMALL_WIDTH, so a null qualifier on a match
    // and every mismatch both give SMALL_WIDTH. Example: in a different mode, 10.logsdpMode(14,
    // type, HEIGHT) scales 10f against SMALL_WIDTH.
    val targetQualifier = if (t) qualifier ?: SMALL_WIDTH else SMALL_WIDTH
    val target = if (t) modeValue.toFloat() else this.toFloat()
    val cacheKey = DimenCache.buildKey(
        baseValue = target,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = isForcePx,
        calcType = LOGARITHMIC,
        qualifier = targetQualifier,
        inverter = DEFAULT,
        applyAspectRatio = absolutePositiveValue,
        valueType = ValueType.DP,
        customSensitivityK = extraSeed,
    )
    // The trailing false and 0.dp are the non-Plain values for the fastPath and fallbackDp
    // positions.
    return rememberLogarithmicDp(
        cacheKey,
        layoutRememberStamp(configuration, context),
        context = context,
        target,
        configuration = configuration,
        qualifier = targetQualifier,
        inverter = DEFAULT,
        isForcePx,
        absolutePositiveValue,
        extraSeed,
        false,
        0.dp
    ).value
}

/**
 * Px counterpart of Int.logsdpMode, with the same value and qualifier rule, a PX key and a
 * density-wrapped stamp.
 */
@Composable
fun Int.logsdpModePx(
    modeValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    isForcePx: Boolean = false,
    absolutePositiveValue: Boolean = false,
    extraSeed: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val t = getCurrentUiModeType() == uiModeType
    val targetQualifier = if (t) qualifier ?: SMALL_WIDTH else SMALL_WIDTH
    val target = if (t) modeValue.toFloat() else this.toFloat()
    val cacheKey = DimenCache.buildKey(
        baseValue = target,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = isForcePx,
        calcType = LOGARITHMIC,
        qualifier = targetQualifier,
        inverter = DEFAULT,
        applyAspectRatio = absolutePositiveValue,
        valueType = ValueType.PX,
        customSensitivityK = extraSeed,
    )
    return rememberLogarithmicPxFromDp(
        cacheKey,
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        target,
        configuration = configuration,
        qualifier = targetQualifier,
        inverter = DEFAULT,
        isForcePx,
        absolutePositiveValue,
        extraSeed,
        false,
        0f
    )
}

/**
 * 根据 [targetUiModeType] 转换型号的宽度, 返回一个略小于 `dp` 的 `dp` 值
 */
@Composable
fun Dp.logsdpMode(dp: Number, targetUiModeType: UiModeType, qualifier: DpQualifier? = null, isUseSWLimit: Boolean = false, isUseSHLimit: Boolean = false, tabletBase: Float? = null): Dp {
    // The bare value here is the receiver's Dp.value, since no parameter is named value, so a
    // mismatch scales the receiver's dp count. The qualifier falls back to SMALL_WIDTH only when
    // null and is kept on a mismatch, unlike the Int overload.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isModeMatched = getCurrentUiModeType() == targetUiModeType
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val baseValue = if (isModeMatched) dp.toFloat() else value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // isUseSWLimit, isUseSHLimit and tabletBase go to buildKey as its third, seventh and ninth
    // arguments, and to the calculation in the includeHeight, cacheBaseLogarithm and
    // specifyBaseLogarithm positions.
    val cacheKey = DimenCache.buildKey(
        baseValue,
        isLandscape,
        isUseSWLimit,
        DimenCache.CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        isUseSHLimit,
        DimenCache.ValueType.DP,
        tabletBase
    )
    val rememberStamp = layoutRememberStamp(configuration, context)
    // Returns the Dp unchanged, without the .value unwrap used by the Int overload.
    return rememberLogarithmicDp(cacheKey, rememberStamp, context, baseValue, configuration, finalQualifier, Inverter.DEFAULT, isUseSWLimit, isUseSHLimit, tabletBase)
}

/**
 * 根据 [targetUiModeType] 转换型号的宽度, 返回一个略小于 `dp` 的 `px` 值
 */
@Composable
fun Dp.logsdpModePx(dp: Number, targetUiModeType: UiModeType, qualifier: DpQualifier? = null, isUseSWLimit: Boolean = false, isUseSHLimit: Boolean = false, tabletBase: Float? = null): Float {
    // Px counterpart of Dp.logsdpMode; value again resolves to the receiver's dp count.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isModeMatched = getCurrentUiModeType() == targetUiModeType
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val baseValue = if (isModeMatched) dp.toFloat() else value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        baseValue,
        isLandscape,
        isUseSWLimit,
        DimenCache.CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        isUseSHLimit,
        DimenCache.ValueType.PX,
        tabletBase
    )
    val rememberStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    // density is both folded into the stamp and passed to rememberLogarithmicPxFromDp.
    return rememberLogarithmicPxFromDp(cacheKey, rememberStamp, context, density, baseValue, configuration, finalQualifier, Inverter.DEFAULT, isUseSWLimit, isUseSHLimit, tabletBase)
}

// -----------------------

/**
 * 根据 [targetUiModeType] 转换型号的宽度, 返回一个略小于 `dp` 的 `dp` 值
 */
@Composable
fun Dp.logsdpModePlain(dp: Number, targetUiModeType: UiModeType, qualifier: DpQualifier? = null, isUseSWLimit: Boolean = false, isUseSHLimit: Boolean = false, tabletBase: Float? = null): Dp {
    // dp is scaled unconditionally. isModeMatched and the receiver become the fastPath and
    // fallbackDp arguments.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isModeMatched = getCurrentUiModeType() == targetUiModeType
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val baseValue = dp.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key is built from dp and finalQualifier only, so it does not change with the mode match.
    val cacheKey = DimenCache.buildKey(
        baseValue,
        isLandscape,
        isUseSWLimit,
        DimenCache.CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        isUseSHLimit,
        DimenCache.ValueType.DP,
        tabletBase
    )
    val rememberStamp = layoutRememberStamp(configuration, context)
    return rememberLogarithmicDp(cacheKey, rememberStamp, context, baseValue, configuration, finalQualifier, Inverter.DEFAULT, isUseSWLimit, isUseSHLimit, tabletBase, isModeMatched, this)
}

/**
 * 根据 [targetUiModeType] 转换型号的宽度, 返回一个略小于 `dp` 的 `px` 值
 */
@Composable
fun Dp.logsdpModePlainPx(dp: Number, targetUiModeType: UiModeType, qualifier: DpQualifier? = null, isUseSWLimit: Boolean = false, isUseSHLimit: Boolean = false, tabletBase: Float? = null): Float {
    // Px form of Dp.logsdpModePlain. The receiver is converted to px in a with(density) block,
    // where the label this@logsdpModePlainPx selects the Dp receiver.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isModeMatched = getCurrentUiModeType() == targetUiModeType
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val baseValue = dp.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        baseValue,
        isLandscape,
        isUseSWLimit,
        DimenCache.CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        isUseSHLimit,
        DimenCache.ValueType.PX,
        tabletBase
    )
    val rememberStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberLogarithmicPxFromDp(cacheKey, rememberStamp, context, density, baseValue, configuration, finalQualifier, Inverter.DEFAULT, isUseSWLimit, isUseSHLimit, tabletBase, isModeMatched, with(density) { this@logsdpModePlainPx.toPx() })
}

// -----------------------

/**
 * 根据 [targetUiModeType] 转换型号的高度, 返回一个略小于 `dp` 的 `dp` 值
 */
@Composable
fun Int.loghdpMode(hdp: Number, targetUiModeType: UiModeType, qualifier: DpQualifier? = null, isUseSWLimit: Boolean = false, isUseSHLimit: Boolean = false, tabletBase: Float? = null): Dp {
    // hdp is used only on a mode match; otherwise the receiver's Int is used.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isModeMatched = getCurrentUiModeType() == targetUiModeType
    // Parsed as if (isModeMatched) (qualifier ?: HEIGHT) else HEIGHT, so a mismatch always scales
    // against HEIGHT.
    val finalQualifier = if (isModeMatched) qualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val baseValue = if (isModeMatched) hdp.toFloat() else toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        baseValue,
        isLandscape,
        isUseSWLimit,
        DimenCache.CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        isUseSHLimit,
        DimenCache.ValueType.DP,
        tabletBase
    )
    val rememberStamp = layoutRememberStamp(configuration, context)
    // Returns the Dp directly, with the same flag order in the key and in the call.
    return rememberLogarithmicDp(cacheKey, rememberStamp, context, baseValue, configuration, finalQualifier, Inverter.DEFAULT, isUseSWLimit, isUseSHLimit, tabletBase)
}

/**
 * 根据 [targetUiModeType] 转换型号的高度, 返回一个略小于 `dp` 的 `px` 值
 */
@Composable
fun Int.loghdpModePx(hdp: Number, targetUiModeType: UiModeType, qualifier: DpQualifier? = null, isUseSWLimit: Boolean = false, isUseSHLimit: Boolean = false, tabletBase: Float? = null): Float {
    // Px counterpart of Int.loghdpMode, with the same choice between hdp and the receiver and the
    // same HEIGHT fallback.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isModeMatched = getCurrentUiModeType() == targetUiModeType
    val finalQualifier = if (isModeMatched) qualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val baseValue = if (isModeMatched) hdp.toFloat() else toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        baseValue,
        isLandscape,
        isUseSWLimit,
        DimenCache.CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        isUseSHLimit,
        DimenCache.ValueType.PX,
        tabletBase
    )
    val rememberStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberLogarithmicPxFromDp(cacheKey, rememberStamp, context, density, baseValue, configuration, finalQualifier, Inverter.DEFAULT, isUseSWLimit, isUseSHLimit, tabletBase)
}

// -----------------------

/**
 * 根据 [targetUiModeType] 转换型号的高度, 返回一个略小于 `dp` 的 `dp` 值
 */
@Composable
fun Dp.loghdpMode(hdp: Number, targetUiModeType: UiModeType, qualifier: DpQualifier? = null, isUseSWLimit: Boolean = false, isUseSHLimit: Boolean = false, tabletBase: Float? = null): Dp {
    // value resolves to the receiver's Dp.value. Unlike Int.loghdpMode, qualifier ?: HEIGHT
    // applies in both branches, so a passed qualifier stays in effect on a mismatch.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isModeMatched = getCurrentUiModeType() == targetUiModeType
    val finalQualifier = qualifier ?: DpQualifier.HEIGHT
    val baseValue = if (isModeMatched) hdp.toFloat() else value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        baseValue,
        isLandscape,
        isUseSWLimit,
        DimenCache.CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        isUseSHLimit,
        DimenCache.ValueType.DP,
        tabletBase
    )
    val rememberStamp = layoutRememberStamp(configuration, context)
    return rememberLogarithmicDp(cacheKey, rememberStamp, context, baseValue, configuration, finalQualifier, Inverter.DEFAULT, isUseSWLimit, isUseSHLimit, tabletBase)
}

/**
 * 根据 [targetUiModeType] 转换型号的高度, 返回一个略小于 `dp` 的 `px` 值
 */
@Composable
fun Dp.loghdpModePx(hdp: Number, targetUiModeType: UiModeType, qualifier: DpQualifier? = null, isUseSWLimit: Boolean = false, isUseSHLimit: Boolean = false, tabletBase: Float? = null): Float {
    // Px counterpart with the same rule; both the stamp and the calculation take density.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isModeMatched = getCurrentUiModeType() == targetUiModeType
    val finalQualifier = qualifier ?: DpQualifier.HEIGHT
    val baseValue = if (isModeMatched) hdp.toFloat() else value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        baseValue,
        isLandscape,
        isUseSWLimit,
        DimenCache.CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        isUseSHLimit,
        DimenCache.ValueType.PX,
        tabletBase
    )
    val rememberStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberLogarithmicPxFromDp(cacheKey, rememberStamp, context, density, baseValue, configuration, finalQualifier, Inverter.DEFAULT, isUseSWLimit, isUseSHLimit, tabletBase)
}
// -----------------------

// Composable functions that compute logarithmic dp and pixel values from the current configuration,
// with or without a ui-mode check and with or without a density conversion.

/**
 * Logarithmic Dp (loghdp) - Pure Compose version
 *
 * @param dp Target dp value
 * @param value Base reference value
 * @param type UI mode type
 * @param qualifier Scaling dimension qualifier
 * @param inverted Whether to invert logarithmic direction
 * @param rounded Whether to round the result
 * @param extra Additional weight parameter for logarithmic impact adjustment
 * @return Scaled dp value
 */
// -------------------------------------------------------
@Composable
fun loghdpModePlain(dp: Dp, value: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, rounded: Boolean = false, extra: Float? = null): Float {
    // value is scaled in every case. isCurrentMode and dp go into the fastPath and fallbackDp
    // positions, with dp unscaled. The mode comes from the currentUiModeType property, not from
    // getCurrentUiModeType().
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isCurrentMode = currentUiModeType == type

    val finalQualifier = qualifier ?: DpQualifier.HEIGHT
    val finalValue = value.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // actualReferenceValue is only an alias of finalValue, so the key and the calculation use the
    // same number.
    val actualReferenceValue = finalValue

    val cacheKey = DimenCache.buildKey(
        actualReferenceValue,
        isLandscape,
        inverted,
        CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        rounded,
        ValueType.DP,
        extra
    )

    val rememberStamp = layoutRememberStamp(configuration, context)

    // key = cacheKey is named in its own first position, which lets the positional rememberStamp
    // follow it. context, configuration, qualifier and inverter are likewise named in place.
    return rememberLogarithmicDp(
        key = cacheKey,
        rememberStamp,
        context = context,
        actualReferenceValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        inverted,
        rounded,
        extra,
        isCurrentMode,
        dp
    ).value
}

/**
 * Px form of loghdpModePlain(dp: Dp, value: Number). dp is converted to px for the fallbackPx
 * position, and value is scaled whether or not the mode matches.
 */
@Composable
fun loghdpModePlainPx(dp: Dp, value: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, rounded: Boolean = false, extra: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isCurrentMode = currentUiModeType == type

    val finalValue = value.toFloat()
    val finalQualifier = qualifier ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val cacheKey = DimenCache.buildKey(
        finalValue,
        isLandscape,
        inverted,
        CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        rounded,
        ValueType.PX,
        extra
    )

    val rememberStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberLogarithmicPxFromDp(
        key = cacheKey,
        rememberStamp,
        context = context,
        density = density,
        finalValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        inverted,
        rounded,
        extra,
        isCurrentMode,
        with(density) { dp.toPx() }
    )
}

/**
 * Logarithmic Width Dp (logwdp) - Pure Compose version
 *
 * @param fallback Fallback value when not in specified mode
 * @param value Base reference value
 * @param type UI mode type
 * @param qualifier Scaling dimension qualifier
 * @param inverted Whether to invert logarithmic direction
 * @param rounded Whether to round the result
 * @param extra Additional weight parameter for logarithmic impact adjustment
 * @return Scaled dp value
 */
// -------------------------------------------------------
@Composable
fun logwdpMode(fallback: Int, value: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, rounded: Boolean = false, extra: Float? = null): Float {
    // fallback is an Int dp count used outside the mode. The result is the scaled dp count as a
    // Float via .value.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isCurrentMode = currentUiModeType == type

    // This is a var so that the mismatch branch can overwrite it. A qualifier passed together with
    // a different mode is discarded there; for example, HEIGHT with fallback 10 still scales 10f
    // against WIDTH.
    var finalQualifier = qualifier ?: DpQualifier.WIDTH
    val finalValue = if (isCurrentMode) value.toFloat() else fallback.toFloat()
    // Outside the requested mode the fallback is always scaled by width
    if (!isCurrentMode) {
        finalQualifier = DpQualifier.WIDTH
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val cacheKey = DimenCache.buildKey(
        finalValue,
        isLandscape,
        inverted,
        CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        rounded,
        ValueType.DP,
        extra
    )

    val rememberStamp = layoutRememberStamp(configuration, context)

    // No fastPath or fallbackDp arguments are passed, so the calculation's own defaults for those
    // apply.
    return rememberLogarithmicDp(
        key = cacheKey,
        rememberStamp,
        context = context,
        finalValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        inverted,
        rounded,
        extra
    ).value
}

/**
 * Px form of logwdpMode(Int): the same value and qualifier rule, a PX key and a density-wrapped
 * stamp.
 */
@Composable
fun logwdpModePx(fallback: Int, value: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, rounded: Boolean = false, extra: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isCurrentMode = currentUiModeType == type

    var finalQualifier = qualifier ?: DpQualifier.WIDTH
    val finalValue = if (isCurrentMode) value.toFloat() else fallback.toFloat()
    // Outside the requested mode the fallback is always scaled by width
    if (!isCurrentMode) {
        finalQualifier = DpQualifier.WIDTH
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val cacheKey = DimenCache.buildKey(
        finalValue,
        isLandscape,
        inverted,
        CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        rounded,
        ValueType.PX,
        extra
    )

    val rememberStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberLogarithmicPxFromDp(
        key = cacheKey,
        rememberStamp,
        context = context,
        density = density,
        finalValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        inverted,
        rounded,
        extra
    )
}

/**
 * Dp fallback overload. Unlike the Int one, qualifier ?: WIDTH applies in both branches, so a
 * given qualifier also scales fallback.value on a mismatch.
 */
@Composable
fun logwdpMode(fallback: Dp, value: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, rounded: Boolean = false, extra: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isCurrentMode = currentUiModeType == type

    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    val finalValue = if (isCurrentMode) value.toFloat() else fallback.value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val cacheKey = DimenCache.buildKey(
        finalValue,
        isLandscape,
        inverted,
        CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        rounded,
        ValueType.DP,
        extra
    )

    val rememberStamp = layoutRememberStamp(configuration, context)

    return rememberLogarithmicDp(
        key = cacheKey,
        rememberStamp,
        context = context,
        finalValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        inverted,
        rounded,
        extra
    ).value
}

/**
 * Px form of logwdpMode(Dp), with the same both-branch qualifier.
 */
@Composable
fun logwdpModePx(fallback: Dp, value: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, rounded: Boolean = false, extra: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isCurrentMode = currentUiModeType == type

    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    val finalValue = if (isCurrentMode) value.toFloat() else fallback.value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val cacheKey = DimenCache.buildKey(
        finalValue,
        isLandscape,
        inverted,
        CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        rounded,
        ValueType.PX,
        extra
    )

    val rememberStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberLogarithmicPxFromDp(
        key = cacheKey,
        rememberStamp,
        context = context,
        density = density,
        finalValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        inverted,
        rounded,
        extra
    )
}

/**
 * Overload of the Dp-pair logwdpModePlain selector; a Number value reaches this scaling version.
 * value is scaled regardless of mode, and isCurrentMode and the unscaled dp go into the fastPath
 * and fallbackDp positions.
 */
@Composable
fun logwdpModePlain(dp: Dp, value: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, rounded: Boolean = false, extra: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isCurrentMode = currentUiModeType == type

    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    val finalValue = value.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val actualReferenceValue = finalValue

    val cacheKey = DimenCache.buildKey(
        actualReferenceValue,
        isLandscape,
        inverted,
        CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        rounded,
        ValueType.DP,
        extra
    )

    val rememberStamp = layoutRememberStamp(configuration, context)

    return rememberLogarithmicDp(
        key = cacheKey,
        rememberStamp,
        context = context,
        actualReferenceValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        inverted,
        rounded,
        extra,
        isCurrentMode,
        dp
    ).value
}

/**
 * Px form; dp becomes px via with(density) before it goes into the fallbackPx position.
 */
@Composable
fun logwdpModePlainPx(dp: Dp, value: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, rounded: Boolean = false, extra: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isCurrentMode = currentUiModeType == type

    val finalValue = value.toFloat()
    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val cacheKey = DimenCache.buildKey(
        finalValue,
        isLandscape,
        inverted,
        CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        rounded,
        ValueType.PX,
        extra
    )

    val rememberStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberLogarithmicPxFromDp(
        key = cacheKey,
        rememberStamp,
        context = context,
        density = density,
        finalValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        inverted,
        rounded,
        extra,
        isCurrentMode,
        with(density) { dp.toPx() }
    )
}

/**
 * 宽度限定符扩展函数 - 达到限定值时使用 x90，否则使用 x4
 */
@SuppressLint("ComposableNaming")
@Composable
fun logsdpQualifier(
    x4: Number, //normal
    x90: Number, //width x90
    qualifier: DpQualifier,
    value: Number,
    outQualifier: DpQualifier? = null,
    isMax: Boolean = false,
    cacheBaseLogarithm: Boolean = false,
    specifyBaseLogarithm: Float? = null
): Float {
    // Example: qualifier = WIDTH, value = 600 and a reported 720 give isTargetWidth = true, so x90
    // is scaled against outQualifier, or against SMALL_WIDTH if outQualifier is null. A report of
    // 599 scales x4 against SMALL_WIDTH. The function returns the dp count via .value.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val currentWidth = getQualifierValue(qualifier, configuration)
    val isTargetWidth = currentWidth >= value.toFloat()
    val dp = if (isTargetWidth) x90.toFloat() else x4.toFloat()
    // outQualifier is honoured only on a match; a mismatch always uses SMALL_WIDTH.
    val realOutQualifier = if (isTargetWidth && outQualifier != null) outQualifier else DpQualifier.SMALL_WIDTH
    val orientation = configuration.orientation

    // The named arguments show the mapping: isMax goes to ignoreMultiWindows, cacheBaseLogarithm
    // to applyAspectRatio and specifyBaseLogarithm to customSensitivityK. In the calculation,
    // isMax is passed as includeHeight.
    val key = DimenCache.buildKey(
        baseValue = dp,
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = isMax,
        calcType = DimenCache.CalcType.LOGARITHMIC,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = cacheBaseLogarithm,
        valueType = DimenCache.ValueType.DP,
        customSensitivityK = specifyBaseLogarithm
    )

    return rememberLogarithmicDp(
        key = key,
        stamp = layoutRememberStamp(configuration, context),
        context = context,
        dp = dp,
        configuration = configuration,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        includeHeight = isMax,
        cacheBaseLogarithm = cacheBaseLogarithm,
        specifyBaseLogarithm = specifyBaseLogarithm
    ).value
}

/**
 * 像素版本 - 直接输出px
 */
@SuppressLint("ComposableNaming")
@Composable
fun logsdpQualifierPx(
    x4: Number,
    x90: Number,
    qualifier: DpQualifier,
    value: Number,
    outQualifier: DpQualifier? = null,
    isMax: Boolean = false,
    cacheBaseLogarithm: Boolean = false,
    specifyBaseLogarithm: Float? = null
): Float {
    // Px version of logsdpQualifier(x4, x90, ...): the same selection, a PX key, and density
    // folded into the stamp and passed to rememberLogarithmicPxFromDp.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentWidth = getQualifierValue(qualifier, configuration)
    val isTargetWidth = currentWidth >= value.toFloat()
    val dp = if (isTargetWidth) x90.toFloat() else x4.toFloat()
    val realOutQualifier = if (isTargetWidth && outQualifier != null) outQualifier else DpQualifier.SMALL_WIDTH
    val orientation = configuration.orientation

    val key = DimenCache.buildKey(
        baseValue = dp,
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = isMax,
        calcType = DimenCache.CalcType.LOGARITHMIC,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = cacheBaseLogarithm,
        valueType = DimenCache.ValueType.PX,
        customSensitivityK = specifyBaseLogarithm
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberLogarithmicPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        dp = dp,
        configuration = configuration,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        includeHeight = isMax,
        cacheBaseLogarithm = cacheBaseLogarithm,
        specifyBaseLogarithm = specifyBaseLogarithm
    )
}

/**
 * 宽度限定符扩展函数 - Dp 输入版本
 */
@SuppressLint("ComposableNaming")
@Composable
fun logsdpQualifier(
    dp: Dp,
    x90: Number, //width x90
    qualifier: DpQualifier,
    value: Number,
    outQualifier: DpQualifier? = null,
    isMax: Boolean = false,
    cacheBaseLogarithm: Boolean = false,
    specifyBaseLogarithm: Float? = null
): Float {
    // dp is the below-threshold value as a Dp. Here outQualifier ?: SMALL_WIDTH applies in both
    // branches, so outQualifier also governs dp.value on a mismatch.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val currentWidth = getQualifierValue(qualifier, configuration)
    val isTargetWidth = currentWidth >= value.toFloat()
    // Example: a reported 500 against value 600 scales dp.value, which is 12f for 12.dp. A
    // reported 600 scales x90.
    val finalDp = if (isTargetWidth) x90.toFloat() else dp.value
    val realOutQualifier = outQualifier ?: DpQualifier.SMALL_WIDTH
    val orientation = configuration.orientation

    val key = DimenCache.buildKey(
        baseValue = finalDp,
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = isMax,
        calcType = DimenCache.CalcType.LOGARITHMIC,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = cacheBaseLogarithm,
        valueType = DimenCache.ValueType.DP,
        customSensitivityK = specifyBaseLogarithm
    )

    return rememberLogarithmicDp(
        key = key,
        stamp = layoutRememberStamp(configuration, context),
        context = context,
        dp = finalDp,
        configuration = configuration,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        includeHeight = isMax,
        cacheBaseLogarithm = cacheBaseLogarithm,
        specifyBaseLogarithm = specifyBaseLogarithm
    ).value
}

/**
 * 常用宽度限定符扩展函数 - 像素版本
 */
@SuppressLint("ComposableNaming")
@Composable
fun logsdpQualifierPx(
    dp: Dp,
    x90: Number,
    qualifier: DpQualifier,
    value: Number,
    outQualifier: DpQualifier? = null,
    isMax: Boolean = false,
    cacheBaseLogarithm: Boolean = false,
    specifyBaseLogarithm: Float? = null
): Float {
    // Px form of the Dp-input logsdpQualifier, with the same both-branch outQualifier.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentWidth = getQualifierValue(qualifier, configuration)
    val isTargetWidth = currentWidth >= value.toFloat()
    val finalDp = if (isTargetWidth) x90.toFloat() else dp.value
    val realOutQualifier = outQualifier ?: DpQualifier.SMALL_WIDTH
    val orientation = configuration.orientation

    val key = DimenCache.buildKey(
        baseValue = finalDp,
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = isMax,
        calcType = DimenCache.CalcType.LOGARITHMIC,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = cacheBaseLogarithm,
        valueType = DimenCache.ValueType.PX,
        customSensitivityK = specifyBaseLogarithm
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberLogarithmicPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        dp = finalDp,
        configuration = configuration,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        includeHeight = isMax,
        cacheBaseLogarithm = cacheBaseLogarithm,
        specifyBaseLogarithm = specifyBaseLogarithm
    )
}

/**
 * 常用宽度限定符扩展函数 - dp 快速路径
 */
@SuppressLint("ComposableNaming")
@Composable
fun logsdpQualifierPlain(
    dp: Dp,
    x90: Number,
    qualifier: DpQualifier,
    value: Number,
    outQualifier: DpQualifier? = null,
    isMax: Boolean = false,
    cacheBaseLogarithm: Boolean = false,
    specifyBaseLogarithm: Float? = null
): Float {
    // x90 is always scaled; isTargetWidth and dp go into fastPath and fallbackDp. This overloads
    // the Dp-pair logsdpQualifierPlain, and a Number second argument picks this version.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val currentWidth = getQualifierValue(qualifier, configuration)
    val isTargetWidth = currentWidth >= value.toFloat()
    val x90Float = x90.toFloat()
    val realOutQualifier = outQualifier ?: DpQualifier.SMALL_WIDTH
    val orientation = configuration.orientation

    // Neither isTargetWidth nor dp enters the key, so the key inputs are the same above and below
    // the threshold.
    val key = DimenCache.buildKey(
        baseValue = x90Float,
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = isMax,
        calcType = DimenCache.CalcType.LOGARITHMIC,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = cacheBaseLogarithm,
        valueType = DimenCache.ValueType.DP,
        customSensitivityK = specifyBaseLogarithm
    )

    return rememberLogarithmicDp(
        key = key,
        stamp = layoutRememberStamp(configuration, context),
        context = context,
        dp = x90Float,
        configuration = configuration,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        includeHeight = isMax,
        cacheBaseLogarithm = cacheBaseLogarithm,
        specifyBaseLogarithm = specifyBaseLogarithm,
        fastPath = isTargetWidth,
        fallbackDp = dp
    ).value
}

/**
 * 常用宽度限定符扩展函数 - px 快速路径
 */
@SuppressLint("ComposableNaming")
@Composable
fun logsdpQualifierPlainPx(
    dp: Dp,
    x90: Number,
    qualifier: DpQualifier,
    value: Number,
    outQualifier: DpQualifier? = null,
    isMax: Boolean = false,
    cacheBaseLogarithm: Boolean = false,
    specifyBaseLogarithm: Float? = null
): Float {
    // Px form: dp is converted with the current density and passed as fallbackPx, next to the PX
    // key.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentWidth = getQualifierValue(qualifier, configuration)
    val isTargetWidth = currentWidth >= value.toFloat()
    val x90Float = x90.toFloat()
    val realOutQualifier = outQualifier ?: DpQualifier.SMALL_WIDTH
    val orientation = configuration.orientation

    val key = DimenCache.buildKey(
        baseValue = x90Float,
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = isMax,
        calcType = DimenCache.CalcType.LOGARITHMIC,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = cacheBaseLogarithm,
        valueType = DimenCache.ValueType.PX,
        customSensitivityK = specifyBaseLogarithm
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberLogarithmicPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        dp = x90Float,
        configuration = configuration,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        includeHeight = isMax,
        cacheBaseLogarithm = cacheBaseLogarithm,
        specifyBaseLogarithm = specifyBaseLogarithm,
        fastPath = isTargetWidth,
        fallbackPx = with(density) { dp.toPx() }
    )
}

/**
 * 常用高度限定符扩展函数
 */
@SuppressLint("ComposableNaming")
@Composable
fun loghdpQualifier(
    x90: Number,
    x90Height: Number,
    qualifier: DpQualifier,
    value: Number,
    outQualifier: DpQualifier? = null,
    isMax: Boolean = false,
    cacheBaseLogarithm: Boolean = false,
    specifyBaseLogarithm: Float? = null
): Float {
    // Example: qualifier = HEIGHT, value = 700 and a reported 800 scale x90Height against
    // outQualifier or HEIGHT. A report below 700 scales x90 against HEIGHT.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val currentHeight = getQualifierValue(qualifier, configuration)
    val isTargetHeight = currentHeight >= value.toFloat()
    val dp = if (isTargetHeight) x90Height.toFloat() else x90.toFloat()
    // outQualifier applies only on a match and only when it is non-null; otherwise the reference
    // is HEIGHT.
    val realOutQualifier = if (isTargetHeight && outQualifier != null) outQualifier else DpQualifier.HEIGHT
    val orientation = configuration.orientation

    val key = DimenCache.buildKey(
        baseValue = dp,
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = isMax,
        calcType = DimenCache.CalcType.LOGARITHMIC,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = cacheBaseLogarithm,
        valueType = DimenCache.ValueType.DP,
        customSensitivityK = specifyBaseLogarithm
    )

    return rememberLogarithmicDp(
        key = key,
        stamp = layoutRememberStamp(configuration, context),
        context = context,
        dp = dp,
        configuration = configuration,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        includeHeight = isMax,
        cacheBaseLogarithm = cacheBaseLogarithm,
        specifyBaseLogarithm = specifyBaseLogarithm
    ).value
}

/**
 * 高度限定符像素版本
 */
@SuppressLint("ComposableNaming")
@Composable
fun loghdpQualifierPx(
    x90: Number,
    x90Height: Number,
    qualifier: DpQualifier,
    value: Number,
    outQualifier: DpQualifier? = null,
    isMax: Boolean = false,
    cacheBaseLogarithm: Boolean = false,
    specifyBaseLogarithm: Float? = null
): Float {
    // Px version of loghdpQualifier(x90, x90Height, ...), with density in the stamp and the
    // calculation.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentHeight = getQualifierValue(qualifier, configuration)
    val isTargetHeight = currentHeight >= value.toFloat()
    val dp = if (isTargetHeight) x90Height.toFloat() else x90.toFloat()
    val realOutQualifier = if (isTargetHeight && outQualifier != null) outQualifier else DpQualifier.HEIGHT
    val orientation = configuration.orientation

    val key = DimenCache.buildKey(
        baseValue = dp,
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = isMax,
        calcType = DimenCache.CalcType.LOGARITHMIC,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = cacheBaseLogarithm,
        valueType = DimenCache.ValueType.PX,
        customSensitivityK = specifyBaseLogarithm
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberLogarithmicPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        dp = dp,
        configuration = configuration,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        includeHeight = isMax,
        cacheBaseLogarithm = cacheBaseLogarithm,
        specifyBaseLogarithm = specifyBaseLogarithm
    )
}

// ================================================================
// Height-based Qualifier Expressions
// ================================================================
// Picks [hUpper] when the value of [qualifier] reaches [threshold], otherwise [h],
// and scales the picked value logarithmically against [DpQualifier.HEIGHT] unless
// another reference qualifier is given.

/**
 * Returns a logarithmically scaled dp value, switching from the base value to the upper value
 * once the qualifier reaches the threshold.
 *
 * @param h         Base value used while the qualifier is below [threshold].
 * @param hUpper    Value used once the qualifier reaches [threshold].
 * @param qualifier The screen qualifier compared against [threshold].
 * @param threshold The qualifier value at which [hUpper] is used instead of [h].
 * @param baseRef   Reference qualifier for the scaling. Uses height by default.
 * @param inverse   Inverse flag forwarded to the cache key and the calculation.
 * @param clamp     Clamp flag forwarded to the cache key and the calculation.
 * @param refBase   Optional reference value forwarded to the cache key and the calculation.
 */
@Composable
fun loghdpQualifier(
    h: Dp,
    hUpper: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseRef: DpQualifier? = null,
    inverse: Boolean = false,
    clamp: Boolean = false,
    refBase: Float? = null
): Float {
    // Unlike the Number loghdpQualifier, finalRef does not depend on the threshold result, so
    // baseRef also scales h on the below-threshold side.
    val refConfiguration = LocalConfiguration.current
    val context = LocalContext.current

    // Example: threshold 600 with a reported 640 picks hUpper, such as 20f. A report of 560 picks
    // h.value, which is 16f for 16.dp.
    val finalDp = if (getQualifierValue(qualifier, refConfiguration) >= threshold.toFloat()) hUpper.toFloat() else h.value
    val finalRef = baseRef ?: DpQualifier.HEIGHT

    // isPOrientation is true for landscape and fills the key's landscape slot.
    val isPOrientation = refConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(finalDp, isPOrientation, inverse, DimenCache.CalcType.LOGARITHMIC, finalRef, Inverter.DEFAULT, clamp, DimenCache.ValueType.DP, refBase)
    val baseRemember = layoutRememberStamp(refConfiguration, context)
    // .value unwraps the Dp, so the function returns a dp count, not px.
    return rememberLogarithmicDp(cacheKey, baseRemember, context, finalDp, refConfiguration, finalRef, Inverter.DEFAULT, inverse, clamp, refBase).value
}

/**
 * Returns a logarithmically scaled px value, switching from the base value to the upper value
 * once the qualifier reaches the threshold.
 * Inputs are **DP** values which are converted to PX.
 *
 * @param h         Base value in dp, used while the qualifier is below [threshold].
 * @param hUpper    Value in dp, used once the qualifier reaches [threshold].
 * @param qualifier The screen qualifier compared against [threshold].
 * @param threshold The qualifier value at which [hUpper] is used instead of [h].
 * @param baseRef   Reference qualifier for the scaling. Uses height by default.
 * @param inverse   Inverse flag forwarded to the cache key and the calculation.
 * @param clamp     Clamp flag forwarded to the cache key and the calculation.
 * @param refBase   Optional reference value forwarded to the cache key and the calculation.
 */
@Composable
fun loghdpQualifierPx(
    h: Dp,
    hUpper: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseRef: DpQualifier? = null,
    inverse: Boolean = false,
    clamp: Boolean = false,
    refBase: Float? = null
): Float {
    // Px form of loghdpQualifier(h: Dp, ...), with density in the stamp and in the call.
    val refConfiguration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val finalDp = if (getQualifierValue(qualifier, refConfiguration) >= threshold.toFloat()) hUpper.toFloat() else h.value
    val finalRef = baseRef ?: DpQualifier.HEIGHT

    val isPOrientation = refConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(finalDp, isPOrientation, inverse, DimenCache.CalcType.LOGARITHMIC, finalRef, Inverter.DEFAULT, clamp, DimenCache.ValueType.PX, refBase)
    val baseRemember = pxRememberStamp(layoutRememberStamp(refConfiguration, context), density)
    return rememberLogarithmicPxFromDp(cacheKey, baseRemember, context, density, finalDp, refConfiguration, finalRef, Inverter.DEFAULT, inverse, clamp, refBase)
}

/**
 * Returns a logarithmically scaled dp value of [hUpper], together with whether the qualifier
 * reached the threshold and the plain base value [h] for the case where it did not.
 *
 * @param h         Plain base value handed over for the case below [threshold].
 * @param hUpper    Value that is scaled logarithmically.
 * @param qualifier The screen qualifier compared against [threshold].
 * @param threshold The qualifier value that is compared against.
 * @param baseRef   Reference qualifier for the scaling. Uses height by default.
 * @param inverse   Inverse flag forwarded to the cache key and the calculation.
 * @param clamp     Clamp flag forwarded to the cache key and the calculation.
 * @param refBase   Optional reference value forwarded to the cache key and the calculation.
 */
@Composable
fun loghdpQualifierPlain(
    h: Dp,
    hUpper: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseRef: DpQualifier? = null,
    inverse: Boolean = false,
    clamp: Boolean = false,
    refBase: Float? = null
): Float {
    val refConfiguration = LocalConfiguration.current
    val context = LocalContext.current

    // condPred is computed here but only forwarded; hUpper is scaled whether or not the threshold
    // is reached.
    val condPred = getQualifierValue(qualifier, refConfiguration) >= threshold.toFloat()
    val finalDp = hUpper.toFloat()
    val finalRef = baseRef ?: DpQualifier.HEIGHT

    val isPOrientation = refConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(finalDp, isPOrientation, inverse, DimenCache.CalcType.LOGARITHMIC, finalRef, Inverter.DEFAULT, clamp, DimenCache.ValueType.DP, refBase)
    val baseRemember = layoutRememberStamp(refConfiguration, context)
    // condPred and h go into the fastPath and fallbackDp positions; the key does not include them.
    return rememberLogarithmicDp(cacheKey, baseRemember, context, finalDp, refConfiguration, finalRef,
        Inverter.DEFAULT, inverse, clamp, refBase, condPred, h).value
}

/**
 * Returns a logarithmically scaled px value of [hUpper], together with whether the qualifier
 * reached the threshold and the plain base value [h] in px for the case where it did not.
 *
 * @param h         Plain base value in dp, handed over in px for the case below [threshold].
 * @param hUpper    Value in dp that is scaled logarithmically.
 * @param qualifier The screen qualifier compared against [threshold].
 * @param threshold The qualifier value that is compared against.
 * @param baseRef   Reference qualifier for the scaling. Uses height by default.
 * @param inverse   Inverse flag forwarded to the cache key and the calculation.
 * @param clamp     Clamp flag forwarded to the cache key and the calculation.
 * @param refBase   Optional reference value forwarded to the cache key and the calculation.
 */
@Composable
fun loghdpQualifierPlainPx(
    h: Dp,
    hUpper: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseRef: DpQualifier? = null,
    inverse: Boolean = false,
    clamp: Boolean = false,
    refBase: Float? = null
): Float {
    val refConfiguration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val condPred = getQualifierValue(qualifier, refConfiguration) >= threshold.toFloat()
    val finalDp = hUpper.toFloat()
    val finalRef = baseRef ?: DpQualifier.HEIGHT

    val isPOrientation = refConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(finalDp, isPOrientation, inverse, DimenCache.CalcType.LOGARITHMIC, finalRef, Inverter.DEFAULT, clamp, DimenCache.ValueType.PX, refBase)
    val baseRemember = pxRememberStamp(layoutRememberStamp(refConfiguration, context), density)
    // The with(density) block wraps the whole call so that h.toPx() can resolve; the calculation
    // still receives density explicitly.
    return with(density) { rememberLogarithmicPxFromDp(cacheKey, baseRemember, context, density, finalDp, refConfiguration, finalRef,
        Inverter.DEFAULT, inverse, clamp, refBase, condPred, h.toPx()) }
}

// ================================================================
// Width-based Qualifier Expressions
// ================================================================

/**
 * Returns a logarithmically scaled dp value, switching from the base value to the upper value
 * once the qualifier reaches the threshold.
 *
 * @param h         Base value used while the qualifier is below [threshold].
 * @param hUpper    Value used once the qualifier reaches [threshold].
 * @param qualifier The screen qualifier compared against [threshold].
 * @param threshold The qualifier value at which [hUpper] is used instead of [h].
 * @param baseRef   Reference qualifier for the scaling, only used once [threshold] is reached.
 *                  Otherwise width is used.
 * @param inverse   Inverse flag forwarded to the cache key and the calculation.
 * @param clamp     Clamp flag forwarded to the cache key and the calculation.
 * @param refBase   Optional reference value forwarded to the cache key and the calculation.
 */
@Composable
fun logwdpQualifier(
    h: Number,
    hUpper: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseRef: DpQualifier? = null,
    inverse: Boolean = false,
    clamp: Boolean = false,
    refBase: Float? = null
): Float {
    val refConfiguration = LocalConfiguration.current
    val context = LocalContext.current
    // Example: qualifier = SMALL_WIDTH, threshold = 600 and a reported 600 satisfy >=, so hUpper
    // is scaled.
    val condPred = getQualifierValue(qualifier, refConfiguration) >= threshold.toFloat()
    val finalDp = if (condPred) hUpper.toFloat() else h.toFloat()
    val finalRef = if (condPred && baseRef != null) baseRef else DpQualifier.WIDTH
    
    val isPOrientation = refConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // inverse, clamp and refBase take the ignoreMultiWindows, applyAspectRatio and
    // customSensitivityK positions of the key, and the includeHeight, cacheBaseLogarithm and
    // specifyBaseLogarithm positions of the call.
    val cacheKey = DimenCache.buildKey(finalDp, isPOrientation, inverse, DimenCache.CalcType.LOGARITHMIC, finalRef, Inverter.DEFAULT, clamp, DimenCache.ValueType.DP, refBase)
    val baseRemember = layoutRememberStamp(refConfiguration, context)
    return rememberLogarithmicDp(cacheKey, baseRemember, context, finalDp, refConfiguration, finalRef,
        Inverter.DEFAULT, inverse, clamp, refBase).value
}

/**
 * Returns a logarithmically scaled px value, switching from the base value to the upper value
 * once the qualifier reaches the threshold.
 * Inputs are **DP** values which are converted to PX.
 *
 * @param h         Base value in dp, used while the qualifier is below [threshold].
 * @param hUpper    Value in dp, used once the qualifier reaches [threshold].
 * @param qualifier The screen qualifier compared against [threshold].
 * @param threshold The qualifier value at which [hUpper] is used instead of [h].
 * @param baseRef   Reference qualifier for the scaling, only used once [threshold] is reached.
 *                  Otherwise width is used.
 * @param inverse   Inverse flag forwarded to the cache key and the calculation.
 * @param clamp     Clamp flag forwarded to the cache key and the calculation.
 * @param refBase   Optional reference value forwarded to the cache key and the calculation.
 */
@Composable
fun logwdpQualifierPx(
    h: Number,
    hUpper: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseRef: DpQualifier? = null,
    inverse: Boolean = false,
    clamp: Boolean = false,
    refBase: Float? = null
): Float {
    val refConfiguration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val condPred = getQualifierValue(qualifier, refConfiguration) >= threshold.toFloat()
    // Same choice as logwdpQualifier; only the PX key, the density-wrapped stamp and the px result
    // differ.
    val finalDp = if (condPred) hUpper.toFloat() else h.toFloat()
    val finalRef = if (condPred && baseRef != null) baseRef else DpQualifier.WIDTH
    
    val isPOrientation = refConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(finalDp, isPOrientation, inverse, DimenCache.CalcType.LOGARITHMIC, finalRef, Inverter.DEFAULT, clamp, DimenCache.ValueType.PX, refBase)
    val baseRemember = pxRememberStamp(layoutRememberStamp(refConfiguration, context), density)
    return rememberLogarithmicPxFromDp(cacheKey, baseRemember, context, density, finalDp, refConfiguration, finalRef,
        Inverter.DEFAULT, inverse, clamp, refBase)
}

// ================================================================
// Dp overloads
// ================================================================

@Composable
fun logwdpQualifier(
    h: Dp,
    hUpper: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseRef: DpQualifier? = null,
    inverse: Boolean = false,
    clamp: Boolean = false,
    refBase: Float? = null
): Float {
    // Dp-input logwdpQualifier. Unlike the Number overload, baseRef ?: WIDTH applies in both
    // branches, so a given baseRef also scales h.value below the threshold.
    val refConfiguration = LocalConfiguration.current
    val context = LocalContext.current

    val finalDp = if (getQualifierValue(qualifier, refConfiguration) >= threshold.toFloat()) hUpper.toFloat() else h.value
    val finalRef = baseRef ?: DpQualifier.WIDTH

    // isP is true for landscape and is passed as the key's landscape flag.
    val isP = refConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(finalDp, isP, inverse, DimenCache.CalcType.LOGARITHMIC, finalRef, Inverter.DEFAULT, clamp, DimenCache.ValueType.DP, refBase)
    val baseRemember = layoutRememberStamp(refConfiguration, context)
    return rememberLogarithmicDp(cacheKey, baseRemember, context, finalDp, refConfiguration, finalRef,
        Inverter.DEFAULT, inverse, clamp, refBase).value
}

/**
 * Px form of the Dp-input logwdpQualifier, with the same both-branch reference.
 */
@Composable
fun logwdpQualifierPx(
    h: Dp,
    hUpper: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseRef: DpQualifier? = null,
    inverse: Boolean = false,
    clamp: Boolean = false,
    refBase: Float? = null
): Float {
    val refConfiguration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val finalDp = if (getQualifierValue(qualifier, refConfiguration) >= threshold.toFloat()) hUpper.toFloat() else h.value
    val finalRef = baseRef ?: DpQualifier.WIDTH

    val isP = refConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(finalDp, isP, inverse, DimenCache.CalcType.LOGARITHMIC, finalRef, Inverter.DEFAULT, clamp, DimenCache.ValueType.PX, refBase)
    val baseRemember = pxRememberStamp(layoutRememberStamp(refConfiguration, context), density)
    return rememberLogarithmicPxFromDp(cacheKey, baseRemember, context, density, finalDp, refConfiguration, finalRef,
        Inverter.DEFAULT, inverse, clamp, refBase)
}

/**
 * other is used when the UI mode equals type and the qualifier value reaches value; the receiver
 * is used otherwise. The function returns a dp count via .value.
 */
@Composable
fun Number.loghdpScreen(
    other: Number, // 其他设备
    type: UiModeType, // 目标设备类型
    qualifier: DpQualifier, // 限定符
    value: Number, // 阈值
    qualifier2: DpQualifier? =null, // 限定符2
    inverse: Boolean = false,
    fixed: Boolean = false, // 固定尺寸
    extraSp: Float? = null // 特殊尺寸
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isCurrentDeviceType = getCurrentUiModeType() == type
    val isTargetQualifierValue = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val condition = isCurrentDeviceType && isTargetQualifierValue
    // time is the chosen number. Example: 12.loghdpScreen(18, type, SMALL_WIDTH, 600) in mode type
    // with a reported 720 scales 18f; in any other case it scales 12f.
    val time = if (condition) other.toFloat() else toFloat()
    // qualifier2 applies only when the condition holds and qualifier2 is non-null; otherwise the
    // reference is HEIGHT.
    val calcQualifier = if (condition && qualifier2 != null) qualifier2 else DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberLogarithmicDp(
        DimenCache.buildKey(
            time, isLandscape, inverse, DimenCache.CalcType.LOGARITHMIC,
            calcQualifier, Inverter.DEFAULT, fixed, DimenCache.ValueType.DP, extraSp
        ),
        layoutRememberStamp(configuration, context),
        context,
        time,
        configuration,
        calcQualifier,
        Inverter.DEFAULT,
        inverse,
        fixed,
        extraSp
    ).value
}

/**
 * Px counterpart of Number.loghdpScreen: the same time and qualifier rule, a PX key and a
 * density-wrapped stamp.
 */
@Composable
fun Number.loghdpScreenPx(
    other: Number, // 其他设备
    type: UiModeType, // 目标设备类型
    qualifier: DpQualifier, // 限定符
    value: Number, // 阈值
    qualifier2: DpQualifier? =null, // 限定符2
    inverse: Boolean = false,
    fixed: Boolean = false, // 固定尺寸
    extraSp: Float? = null // 特殊尺寸
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isCurrentDeviceType = getCurrentUiModeType() == type
    val isTargetQualifierValue = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val condition = isCurrentDeviceType && isTargetQualifierValue
    val time = if (condition) other.toFloat() else toFloat()
    val calcQualifier = if (condition && qualifier2 != null) qualifier2 else DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(
            time, isLandscape, inverse, DimenCache.CalcType.LOGARITHMIC,
            calcQualifier, Inverter.DEFAULT, fixed, DimenCache.ValueType.PX, extraSp
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        time,
        configuration,
        calcQualifier,
        Inverter.DEFAULT,
        inverse,
        fixed,
        extraSp
    )
}

/**
 * time falls back to the receiver's dp count. Unlike the Number overload, qualifier2 ?: HEIGHT
 * applies in both branches.
 */
@Composable
fun Dp.loghdpScreen(
    other: Number, // 其他设备
    type: UiModeType, // 目标设备类型
    qualifier: DpQualifier, // 限定符
    value: Number, // 阈值
    qualifier2: DpQualifier? =null, // 限定符2
    inverse: Boolean = false,
    fixed: Boolean = false, // 固定尺寸
    extraSp: Float? = null // 特殊尺寸
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isCurrentDeviceType = getCurrentUiModeType() == type
    val isTargetQualifierValue = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val condition = isCurrentDeviceType && isTargetQualifierValue
    val time = if (condition) other.toFloat() else this.value
    val calcQualifier = qualifier2 ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberLogarithmicDp(
        DimenCache.buildKey(
            time, isLandscape, inverse, DimenCache.CalcType.LOGARITHMIC,
            calcQualifier, Inverter.DEFAULT, fixed, DimenCache.ValueType.DP, extraSp
        ),
        layoutRememberStamp(configuration, context),
        context,
        time,
        configuration,
        calcQualifier,
        Inverter.DEFAULT,
        inverse,
        fixed,
        extraSp
    ).value
}

/**
 * Px form of Dp.loghdpScreen, with the same both-branch qualifier.
 */
@Composable
fun Dp.loghdpScreenPx(
    other: Number, // 其他设备
    type: UiModeType, // 目标设备类型
    qualifier: DpQualifier, // 限定符
    value: Number, // 阈值
    qualifier2: DpQualifier? =null, // 限定符2
    inverse: Boolean = false,
    fixed: Boolean = false, // 固定尺寸
    extraSp: Float? = null // 特殊尺寸
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isCurrentDeviceType = getCurrentUiModeType() == type
    val isTargetQualifierValue = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val condition = isCurrentDeviceType && isTargetQualifierValue
    val time = if (condition) other.toFloat() else this.value
    val calcQualifier = qualifier2 ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(
            time, isLandscape, inverse, DimenCache.CalcType.LOGARITHMIC,
            calcQualifier, Inverter.DEFAULT, fixed, DimenCache.ValueType.PX, extraSp
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        time,
        configuration,
        calcQualifier,
        Inverter.DEFAULT,
        inverse,
        fixed,
        extraSp
    )
}

// region composable screen-size helpers

@Composable
fun Dp.logsdpScreenPlainPx(
    other: Number, // 其他设备
    type: UiModeType, // 目标设备类型
    qualifier: DpQualifier, // 限定符
    value: Number, // 阈值
    qualifier2: DpQualifier? =null, // 限定符2
    inverse: Boolean = false,
    fixed: Boolean = false, // 固定尺寸
    extraSp: Float? = null // 特殊尺寸
): Float {
    // This receiver extension is separate from the top-level logsdpScreenPlainPx selector. other
    // is always scaled, against qualifier2 or SMALL_WIDTH, and the condition plus the receiver in
    // px go to fastPath and fallbackPx.
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current

    val isCurrentDeviceType = getCurrentUiModeType() == type
    val isTargetQualifierValue = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val condition = isCurrentDeviceType && isTargetQualifierValue
    val time = other.toFloat()
    val calcQualifier = qualifier2 ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(
            time, isLandscape, inverse, DimenCache.CalcType.LOGARITHMIC,
            calcQualifier, Inverter.DEFAULT, fixed, DimenCache.ValueType.PX, extraSp
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        time,
        configuration,
        calcQualifier,
        Inverter.DEFAULT,
        inverse,
        fixed,
        extraSp,
        condition,
        with(density) { this@logsdpScreenPlainPx.toPx() }
    )
}

/**
 * Like Dp.logsdpScreenPlainPx, but in dp and with HEIGHT as the default reference. The unscaled
 * receiver is passed as fallbackDp, and .value unwraps the Dp.
 */
@Composable
fun Dp.loghdpScreenPlain(
    other: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    value: Number,
    qualifier2: DpQualifier? =null,
    inverse: Boolean = false,
    fixed: Boolean = false,
    extraSp: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isCurrentDeviceType = getCurrentUiModeType() == type
    val isTargetQualifierValue = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val condition = isCurrentDeviceType && isTargetQualifierValue
    val time = other.toFloat()
    val calcQualifier = qualifier2 ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberLogarithmicDp(
        DimenCache.buildKey(
            time, isLandscape, inverse, DimenCache.CalcType.LOGARITHMIC,
            calcQualifier, Inverter.DEFAULT, fixed, DimenCache.ValueType.DP, extraSp
        ),
        layoutRememberStamp(configuration, context),
        context,
        time,
        configuration,
        calcQualifier,
        Inverter.DEFAULT,
        inverse,
        fixed,
        extraSp,
        condition,
        this@loghdpScreenPlain
    ).value
}

/**
 * Px form of Dp.loghdpScreenPlain. The receiver is converted inside with(density), where the label
 * picks it over the Density.
 */
@Composable
fun Dp.loghdpScreenPlainPx(
    other: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    value: Number,
    qualifier2: DpQualifier? =null,
    inverse: Boolean = false,
    fixed: Boolean = false,
    extraSp: Float? = null
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val isCurrentDeviceType = getCurrentUiModeType() == type
    val isTargetQualifierValue = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val condition = isCurrentDeviceType && isTargetQualifierValue
    val time = other.toFloat()
    val calcQualifier = qualifier2 ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(
            time, isLandscape, inverse, DimenCache.CalcType.LOGARITHMIC,
            calcQualifier, Inverter.DEFAULT, fixed, DimenCache.ValueType.PX, extraSp
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        time,
        configuration,
        calcQualifier,
        Inverter.DEFAULT,
        inverse,
        fixed,
        extraSp,
        condition,
        with(density) { this@loghdpScreenPlainPx.toPx() }
    )
}
// endregion

// Composable helpers that pick a value by UI mode and screen qualifier
// and return it as a logarithmically scaled dp or px value.

@Composable
fun Number.logwdpScreen(
    customValue: Number,
    thresholdType: UiModeType,
    thresholdQualifier: DpQualifier,
    thresholdValue: Number,
    resultQualifier: DpQualifier? = null,
    showScale: Boolean = false,
    scaleByDensity: Boolean = false,
    customFactor: Float? = null
): Dp {
    // Returns the Dp unchanged. Example: 16.logwdpScreen(24, type, SMALL_WIDTH, 600) in mode type
    // with a reported 720 scales 24f against resultQualifier or WIDTH; otherwise it scales 16f
    // against WIDTH.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isTypeMatch = getCurrentUiModeType() == thresholdType
    val isQualifierMatch =
        getQualifierValue(thresholdQualifier, configuration) >= thresholdValue.toFloat()
    val useCustom = isTypeMatch && isQualifierMatch
    val baseValue = if (useCustom) customValue.toFloat() else this.toFloat()
    // The result qualifier only applies when the custom value is used
    val finalQualifier = if (useCustom) resultQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // A single inverter local is used for both the key and the calculation, so the two always
    // receive the same Inverter.
    val inverter = Inverter.DEFAULT
    // showScale, scaleByDensity and customFactor occupy the third, seventh and ninth key
    // positions, and the includeHeight, cacheBaseLogarithm and specifyBaseLogarithm positions of
    // the calculation.
    val cacheKey = DimenCache.buildKey(
        baseValue,
        isLandscape,
        showScale,
        DimenCache.CalcType.LOGARITHMIC,
        finalQualifier,
        inverter,
        scaleByDensity,
        DimenCache.ValueType.DP,
        customFactor
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    return rememberLogarithmicDp(
        cacheKey,
        layoutStamp,
        context,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        showScale,
        scaleByDensity,
        customFactor
    )
}

/**
 * Px counterpart of Number.logwdpScreen, with the same selection of number and qualifier and the
 * px result returned directly.
 */
@Composable
fun Number.logwdpScreenPx(
    customValue: Number,
    thresholdType: UiModeType,
    thresholdQualifier: DpQualifier,
    thresholdValue: Number,
    resultQualifier: DpQualifier? = null,
    showScale: Boolean = false,
    scaleByDensity: Boolean = false,
    customFactor: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isTypeMatch = getCurrentUiModeType() == thresholdType
    val isQualifierMatch =
        getQualifierValue(thresholdQualifier, configuration) >= thresholdValue.toFloat()
    val useCustom = isTypeMatch && isQualifierMatch
    val baseValue = if (useCustom) customValue.toFloat() else this.toFloat()
    // The result qualifier only applies when the custom value is used
    val finalQualifier = if (useCustom) resultQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            showScale,
            DimenCache.CalcType.LOGARITHMIC,
            finalQualifier,
            inverter,
            scaleByDensity,
            DimenCache.ValueType.PX,
            customFactor
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        showScale,
        scaleByDensity,
        customFactor
    )
}

/**
 * Unlike the Number overload, resultQualifier ?: WIDTH applies in both branches, and the fallback
 * number is the receiver's dp count.
 */
@Composable
fun Dp.logwdpScreen(
    customValue: Number,
    thresholdType: UiModeType,
    thresholdQualifier: DpQualifier,
    thresholdValue: Number,
    resultQualifier: DpQualifier? = null,
    showScale: Boolean = false,
    scaleByDensity: Boolean = false,
    customFactor: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isTypeMatch = getCurrentUiModeType() == thresholdType
    val isQualifierMatch =
        getQualifierValue(thresholdQualifier, configuration) >= thresholdValue.toFloat()
    val baseValue = if (isTypeMatch && isQualifierMatch) customValue.toFloat() else this.value
    val finalQualifier = resultQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        baseValue,
        isLandscape,
        showScale,
        DimenCache.CalcType.LOGARITHMIC,
        finalQualifier,
        inverter,
        scaleByDensity,
        DimenCache.ValueType.DP,
        customFactor
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    return rememberLogarithmicDp(
        cacheKey,
        layoutStamp,
        context,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        showScale,
        scaleByDensity,
        customFactor
    )
}

/**
 * Px form of Dp.logwdpScreen, with density folded into the stamp.
 */
@Composable
fun Dp.logwdpScreenPx(
    customValue: Number,
    thresholdType: UiModeType,
    thresholdQualifier: DpQualifier,
    thresholdValue: Number,
    resultQualifier: DpQualifier? = null,
    showScale: Boolean = false,
    scaleByDensity: Boolean = false,
    customFactor: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isTypeMatch = getCurrentUiModeType() == thresholdType
    val isQualifierMatch =
        getQualifierValue(thresholdQualifier, configuration) >= thresholdValue.toFloat()
    val baseValue = if (isTypeMatch && isQualifierMatch) customValue.toFloat() else this.value
    val finalQualifier = resultQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            showScale,
            DimenCache.CalcType.LOGARITHMIC,
            finalQualifier,
            inverter,
            scaleByDensity,
            DimenCache.ValueType.PX,
            customFactor
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        showScale,
        scaleByDensity,
        customFactor
    )
}

/**
 * customValue is scaled unconditionally; useCustom is forwarded rather than used to choose the
 * number. The function returns a Dp.
 */
@Composable
fun Dp.logwdpScreenPlain(
    customValue: Number,
    thresholdType: UiModeType,
    thresholdQualifier: DpQualifier,
    thresholdValue: Number,
    resultQualifier: DpQualifier? = null,
    showScale: Boolean = false,
    scaleByDensity: Boolean = false,
    customFactor: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isTypeMatch = getCurrentUiModeType() == thresholdType
    val isQualifierMatch =
        getQualifierValue(thresholdQualifier, configuration) >= thresholdValue.toFloat()
    val useCustom = isTypeMatch && isQualifierMatch
    val baseValue = customValue.toFloat()
    val finalQualifier = resultQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The key holds neither useCustom nor the receiver.
    val cacheKey = DimenCache.buildKey(
        baseValue,
        isLandscape,
        showScale,
        DimenCache.CalcType.LOGARITHMIC,
        finalQualifier,
        inverter,
        scaleByDensity,
        DimenCache.ValueType.DP,
        customFactor
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    // The receiver is handed over as the plain value used when the condition does not match
    return rememberLogarithmicDp(
        cacheKey,
        layoutStamp,
        context,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        showScale,
        scaleByDensity,
        customFactor,
        useCustom,
        this
    )
}

/**
 * Px form of Dp.logwdpScreenPlain. The key uses ValueType.PX and the stamp includes density.
 */
@Composable
fun Dp.logwdpScreenPlainPx(
    customValue: Number,
    thresholdType: UiModeType,
    thresholdQualifier: DpQualifier,
    thresholdValue: Number,
    resultQualifier: DpQualifier? = null,
    showScale: Boolean = false,
    scaleByDensity: Boolean = false,
    customFactor: Float? = null
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val isTypeMatch = getCurrentUiModeType() == thresholdType
    val isQualifierMatch =
        getQualifierValue(thresholdQualifier, configuration) >= thresholdValue.toFloat()
    val useCustom = isTypeMatch && isQualifierMatch
    val baseValue = customValue.toFloat()
    val finalQualifier = resultQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The receiver, converted to px, is the plain value used when the condition does not match
    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            showScale,
            DimenCache.CalcType.LOGARITHMIC,
            finalQualifier,
            inverter,
            scaleByDensity,
            DimenCache.ValueType.PX,
            customFactor
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        showScale,
        scaleByDensity,
        customFactor,
        useCustom,
        with(density) { this@logwdpScreenPlainPx.toPx() }
    )
}

// Composable functions that resolve dp and px values from a qualifier, a threshold and the
// current screen state, and pass them to the remembered logarithmic calculation.

@Composable
fun Dp.logwdpQualifierPlain(
    defaultDp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    targetQualifier: DpQualifier? = null,
    isInvert: Boolean = false,
    includeLandscapeEdges: Boolean = false,
    orientation: Float? = null,
): Float {
    // orientation is a Float? here, not an Orientation; it fills the ninth key slot and the
    // specifyBaseLogarithm position. defaultDp is always scaled, while isApply and the unscaled
    // receiver go into fastPath and fallbackDp. The result is a Float dp count.
    val config = LocalConfiguration.current
    val context = LocalContext.current

    // isApply becomes true only when the qualifier value reaches threshold; for example, a
    // reported 600 against threshold 600 sets it.
    var isApply = false
    val current = getQualifierValue(qualifier, config)
    if (current >= threshold.toFloat()) {
        isApply = true
    }
    // targetQualifier ?: WIDTH is written twice, once for the key and once for the calculation,
    // and both copies must stay the same.
    return rememberLogarithmicDp(
        DimenCache.buildKey(
            defaultDp.toFloat(),
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isInvert,
            CalcType.LOGARITHMIC,
            targetQualifier ?: DpQualifier.WIDTH,
            Inverter.DEFAULT,
            includeLandscapeEdges,
            ValueType.DP,
            orientation,
        ),
        layoutRememberStamp(config, context),
        context,
        defaultDp.toFloat(),
        config,
        targetQualifier ?: DpQualifier.WIDTH,
        Inverter.DEFAULT,
        isInvert,
        includeLandscapeEdges,
        orientation,
        isApply, this
    ).value
}

/**
 * Px form of Dp.logwdpQualifierPlain. density.run with the labelled receiver converts the Dp
 * receiver to px for fallbackPx.
 */
@Composable
fun Dp.logwdpQualifierPlainPx(
    defaultDp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    targetQualifier: DpQualifier? = null,
    isInvert: Boolean = false,
    includeLandscapeEdges: Boolean = false,
    orientation: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    var isApply = false
    val current = getQualifierValue(qualifier, config)
    if (current >= threshold.toFloat()) {
        isApply = true
    }
    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(
            defaultDp.toFloat(),
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isInvert,
            CalcType.LOGARITHMIC,
            targetQualifier ?: DpQualifier.WIDTH,
            Inverter.DEFAULT,
            includeLandscapeEdges,
            ValueType.PX,
            orientation,
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        defaultDp.toFloat(),
        config,
        targetQualifier ?: DpQualifier.WIDTH,
        Inverter.DEFAULT,
        isInvert,
        includeLandscapeEdges,
        orientation,
        isApply, density.run { this@logwdpQualifierPlainPx.toPx() }
    )
}


/**
 * uiModeDp replaces the receiver only when both the mode and the qualifier threshold match; the
 * result is a Float dp count via .value.
 */
@Composable
fun Number.logsdpScreen(
    uiModeDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    targetQualifier: DpQualifier? = null,
    isInvert: Boolean = false,
    includeLandscapeEdges: Boolean = false,
    orientation: Float? = null,
): Float {
    val context = LocalContext.current
    val config = LocalConfiguration.current

    // The qualifier is read only inside the mode check, so getQualifierValue is not called in
    // other modes. The local currentUiModeType shadows the imported property of the same name
    // within this function.
    var isApply = false
    val currentUiModeType = getCurrentUiModeType()
    if (currentUiModeType == uiModeType) {

        val currUi = getQualifierValue(qualifier, config)
        if (currUi >= threshold.toFloat()) {
            isApply = true
        }
    }
    // The number and qualifier expressions each appear twice, for the key and for the calculation.
    // The unparenthesised copy parses as if (isApply) (targetQualifier ?: SMALL_WIDTH) else
    // SMALL_WIDTH, the same as the key's copy. Example: 10.logsdpScreen(14, type, WIDTH, 600) uses
    // 14f only in mode type with a reported value of at least 600.
    return rememberLogarithmicDp(
        DimenCache.buildKey(
            if (isApply) uiModeDp.toFloat() else this.toFloat(),
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isInvert,
            CalcType.LOGARITHMIC,
            if (isApply) (targetQualifier ?: DpQualifier.SMALL_WIDTH) else DpQualifier.SMALL_WIDTH,
            Inverter.DEFAULT,
            includeLandscapeEdges,
            ValueType.DP,
            orientation,
        ),
        layoutRememberStamp(config, context),
        context,
        if (isApply) uiModeDp.toFloat() else this.toFloat(),
        config,
        if (isApply) targetQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH,
        Inverter.DEFAULT,
        isInvert,
        includeLandscapeEdges,
        orientation,
    ).value
}

/**
 * Px counterpart of Number.logsdpScreen, with the same nested checks. Its local currentUiModeType
 * likewise shadows the imported property.
 */
@Composable
fun Number.logsdpScreenPx(
    uiModeDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    targetQualifier: DpQualifier? = null,
    isInvert: Boolean = false,
    includeLandscapeEdges: Boolean = false,
    orientation: Float? = null,
): Float {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current

    var isApply = false
    val currentUiModeType = getCurrentUiModeType()
    if (currentUiModeType == uiModeType) {

        val currUi = getQualifierValue(qualifier, config)
        if (currUi >= threshold.toFloat()) {
            isApply = true
        }
    }
    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(
            if (isApply) uiModeDp.toFloat() else this.toFloat(),
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isInvert,
            CalcType.LOGARITHMIC,
            if (isApply) (targetQualifier ?: DpQualifier.SMALL_WIDTH) else DpQualifier.SMALL_WIDTH,
            Inverter.DEFAULT,
            includeLandscapeEdges,
            ValueType.PX,
            orientation,
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        if (isApply) uiModeDp.toFloat() else this.toFloat(),
        config,
        if (isApply) targetQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH,
        Inverter.DEFAULT,
        isInvert,
        includeLandscapeEdges,
        orientation,
    )
}

/**
 * Dp receiver variant. Both branches of the key's qualifier expression are identical, so
 * targetQualifier ?: SMALL_WIDTH applies whether or not isApply holds. Only the number switches,
 * between uiModeDp and the receiver's dp count.
 */
@Composable
fun Dp.logsdpScreen(
    uiModeDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    targetQualifier: DpQualifier? = null,
    isInvert: Boolean = false,
    includeLandscapeEdges: Boolean = false,
    orientation: Float? = null,
): Float {
    val context = LocalContext.current
    val config = LocalConfiguration.current

    var isApply = false
    val currentUiModeType = getCurrentUiModeType()
    if (currentUiModeType == uiModeType) {

        val currUi = getQualifierValue(qualifier, config)
        if (currUi >= threshold.toFloat()) {
            isApply = true
        }
    }
    return rememberLogarithmicDp(
        DimenCache.buildKey(
            if (isApply) uiModeDp.toFloat() else this.value,
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isInvert,
            CalcType.LOGARITHMIC,
            if (isApply) (targetQualifier ?: DpQualifier.SMALL_WIDTH) else (targetQualifier ?: DpQualifier.SMALL_WIDTH),
            Inverter.DEFAULT,
            includeLandscapeEdges,
            ValueType.DP,
            orientation,
        ),
        layoutRememberStamp(config, context),
        context,
        if (isApply) uiModeDp.toFloat() else this.value,
        config,
        targetQualifier ?: DpQualifier.SMALL_WIDTH,
        Inverter.DEFAULT,
        isInvert,
        includeLandscapeEdges,
        orientation,
    ).value
}

/**
 * Px form of Dp.logsdpScreen; the qualifier again does not depend on isApply.
 */
@Composable
fun Dp.logsdpScreenPx(
    uiModeDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    targetQualifier: DpQualifier? = null,
    isInvert: Boolean = false,
    includeLandscapeEdges: Boolean = false,
    orientation: Float? = null,
): Float {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current

    var isApply = false
    val currentUiModeType = getCurrentUiModeType()
    if (currentUiModeType == uiModeType) {

        val currUi = getQualifierValue(qualifier, config)
        if (currUi >= threshold.toFloat()) {
            isApply = true
        }
    }
    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(
            if (isApply) uiModeDp.toFloat() else this.value,
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isInvert,
            CalcType.LOGARITHMIC,
            if (isApply) (targetQualifier ?: DpQualifier.SMALL_WIDTH) else (targetQualifier ?: DpQualifier.SMALL_WIDTH),
            Inverter.DEFAULT,
            includeLandscapeEdges,
            ValueType.PX,
            orientation,
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        if (isApply) uiModeDp.toFloat() else this.value,
        config,
        targetQualifier ?: DpQualifier.SMALL_WIDTH,
        Inverter.DEFAULT,
        isInvert,
        includeLandscapeEdges,
        orientation,
    )
}

/**
 * uiModeDp is scaled whatever isApply is. isApply and the unscaled receiver are the fastPath and
 * fallbackDp arguments, and .value returns a dp count.
 */
@Composable
fun Dp.logsdpScreenPlain(
    uiModeDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    targetQualifier: DpQualifier? = null,
    isInvert: Boolean = false,
    includeLandscapeEdges: Boolean = false,
    orientation: Float? = null,
): Float {
    val context = LocalContext.current
    val config = LocalConfiguration.current

    var isApply = false
    val currentUiModeType = getCurrentUiModeType()
    if (currentUiModeType == uiModeType) {

        val currUi = getQualifierValue(qualifier, config)
        if (currUi >= threshold.toFloat()) {
            isApply = true
        }
    }
    return rememberLogarithmicDp(
        DimenCache.buildKey(
            uiModeDp.toFloat(),
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isInvert,
            CalcType.LOGARITHMIC,
            targetQualifier ?: DpQualifier.SMALL_WIDTH,
            Inverter.DEFAULT,
            includeLandscapeEdges,
            ValueType.DP,
            orientation,
        ),
        layoutRememberStamp(config, context),
        context,
        uiModeDp.toFloat(),
        config,
        targetQualifier ?: DpQualifier.SMALL_WIDTH,
        Inverter.DEFAULT,
        isInvert,
        includeLandscapeEdges,
        orientation,
        isApply,
        this
    ).value
}
