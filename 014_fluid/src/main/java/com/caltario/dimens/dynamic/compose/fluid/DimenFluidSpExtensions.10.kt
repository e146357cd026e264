/*
 * Composable helpers that pick a base sp size for the current screen and turn it into a remembered
 * fluid text size, returned either as a TextUnit or as a Float in px. Each helper reads the
 * composition locals, checks whether the current UI mode matches `uiMode` and the chosen
 * qualifier's value reaches `threshold`, then picks the base value and the qualifier to scale by.
 * It then builds a DimenCache key from every input that affects the result, plus a stamp from
 * configuration, context and density. Both go to rememberFluidSp or rememberFluidSpPx, which hold
 * the computed value.
 */
package com.caltario.dimens.dynamic.compose.fluid

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// This part of the fluid sp extensions holds the composable helpers that resolve
// a scaled or plain sp size, in px or as a TextUnit, for the screen's current
// UI mode and qualifier threshold, and that remember the computed fluid value.

@Composable
fun Number.fsspScreen(
    aboveValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    aboveQualifier: DpQualifier? = null,
    scaleFont: Boolean = true,
    clampToBounds: Boolean = false,
    roundPx: Boolean = false,
    maxSp: Float? = null
): TextUnit {
    // All three locals are read during composition, so a change in any of them recomposes the
    // caller and gives a fresh key and stamp.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // The mode check and the threshold check must both pass; a matching mode on a screen below the
    // threshold still uses the receiver.
    val isMode = getCurrentUiModeType() == uiMode
    // The comparison is inclusive: with a qualifier value of 600 and a threshold of 600 the above
    // branch is taken, while 599 is not.
    val meetsCondition = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUseAbove = isMode && meetsCondition
    // Example: `14.fsspScreen(aboveValue = 18, ...)` in the matching mode with a qualifier value
    // of 720 and a threshold of 600 gives a base of 18f; in any other mode, or at 599, it gives
    // 14f.
    val baseValue = if (shouldUseAbove) aboveValue.toFloat() else this.toFloat()

    // A null aboveQualifier falls back to SMALL_WIDTH, and the non-above branch always scales by
    // SMALL_WIDTH whatever aboveQualifier is.
    val targetQualifier = if (shouldUseAbove) aboveQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH

    // The TextUnit helpers use the SP_* value types and the px helpers use SP_PX_*. Given the same
    // inputs, the two families therefore build different keys.
    val keyType = if (scaleFont) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    // Every input that changes the result is part of the key. Base value, orientation, clamping,
    // qualifier, rounding, value type and maxSp all feed in, so two call sites differing in any of
    // them get different keys.
    val key = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isOnMounted = clampToBounds,
        calcType = DimenCache.CalcType.FLUID,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        roundPx = roundPx,
        valueType = keyType,
        maxSp = maxSp
    )
    // The layout stamp is wrapped with density, so the remembered value is tied to configuration,
    // context and density together rather than to the key alone.
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // The same base value, qualifier and flags used for the key are passed on for the actual
    // calculation, keeping the key and the computed value in step.
    return rememberFluidSp(key, stamp, context, density, baseValue, configuration, targetQualifier, Inverter.DEFAULT, scaleFont, clampToBounds, roundPx, maxSp)
}

/**
 * Same selection and key building as the TextUnit overload above, but it keys with the SP_PX_*
 * value types and returns the fluid size as a Float in px through rememberFluidSpPx.
 */
@Composable
fun Number.fsspScreenPx(
    aboveValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    aboveQualifier: DpQualifier? = null,
    scaleFont: Boolean = true,
    clampToBounds: Boolean = false,
    roundPx: Boolean = false,
    maxSp: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isMode = getCurrentUiModeType() == uiMode
    val meetsCondition = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUseAbove = isMode && meetsCondition
    val baseValue = if (shouldUseAbove) aboveValue.toFloat() else this.toFloat()

    val targetQualifier = if (shouldUseAbove) aboveQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH

    val keyType = if (scaleFont) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isOnMounted = clampToBounds,
        calcType = DimenCache.CalcType.FLUID,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        roundPx = roundPx,
        valueType = keyType,
        maxSp = maxSp
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberFluidSpPx(key, stamp, context, density, baseValue, configuration, targetQualifier, Inverter.DEFAULT, scaleFont, clampToBounds, roundPx, maxSp)
}

/**
 * TextUnit receiver: the fallback base is the receiver's raw numeric `value`, so `14.sp` behaves
 * like the Number 14 in the branch choice.
 */
@Composable
fun TextUnit.fsspScreen(
    aboveValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    aboveQualifier: DpQualifier? = null,
    scaleFont: Boolean = true,
    clampToBounds: Boolean = false,
    roundPx: Boolean = false,
    maxSp: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isMode = getCurrentUiModeType() == uiMode
    val meetsCondition = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUseAbove = isMode && meetsCondition
    val baseValue = if (shouldUseAbove) aboveValue.toFloat() else this.value

    // Unlike the Number overloads, the scaling qualifier here does not depend on the threshold
    // outcome. A non-null aboveQualifier is used in both branches, and SMALL_WIDTH only when it is
    // null.
    val targetQualifier = aboveQualifier ?: DpQualifier.SMALL_WIDTH

    val keyType = if (scaleFont) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isOnMounted = clampToBounds,
        calcType = DimenCache.CalcType.FLUID,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        roundPx = roundPx,
        valueType = keyType,
        maxSp = maxSp
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberFluidSp(key, stamp, context, density, baseValue, configuration, targetQualifier, Inverter.DEFAULT, scaleFont, clampToBounds, roundPx, maxSp)
}

/**
 * Px counterpart of the TextUnit overload. It picks its qualifier the same way, from
 * aboveQualifier alone.
 */
@Composable
fun TextUnit.fsspScreenPx(
    aboveValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    aboveQualifier: DpQualifier? = null,
    scaleFont: Boolean = true,
    clampToBounds: Boolean = false,
    roundPx: Boolean = false,
    maxSp: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isMode = getCurrentUiModeType() == uiMode
    val meetsCondition = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUseAbove = isMode && meetsCondition
    val baseValue = if (shouldUseAbove) aboveValue.toFloat() else this.value

    // As in the TextUnit overload, aboveQualifier is used whether or not the above branch is
    // taken.
    val targetQualifier = aboveQualifier ?: DpQualifier.SMALL_WIDTH

    val keyType = if (scaleFont) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isOnMounted = clampToBounds,
        calcType = DimenCache.CalcType.FLUID,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        roundPx = roundPx,
        valueType = keyType,
        maxSp = maxSp
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberFluidSpPx(key, stamp, context, density, baseValue, configuration, targetQualifier, Inverter.DEFAULT, scaleFont, clampToBounds, roundPx, maxSp)
}

/**
 * Here the base value always comes from `sp`, never from the receiver. The receiver and the
 * outcome of the mode and threshold checks are passed on, and rememberFluidSp decides how they are
 * combined.
 */
@Composable
fun TextUnit.fsspScreenPlain(
    sp: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    aboveQualifier: DpQualifier? = null,
    scaleFont: Boolean = true,
    clampToBounds: Boolean = false,
    roundPx: Boolean = false,
    maxSp: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isMode = getCurrentUiModeType() == uiMode
    // The qualifier is settled before the checks and does not depend on them; a null
    // aboveQualifier means SMALL_WIDTH.
    val targetQualifier = aboveQualifier ?: DpQualifier.SMALL_WIDTH
    val meetsCondition = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // True only when the current mode equals `uiMode` and the qualifier value is at least
    // `threshold`.
    val shouldUseThis = isMode && meetsCondition

    // The key is built from `sp`, not from the receiver, so two calls with the same `sp` but
    // different receivers build the same key.
    val baseValue = sp.toFloat()

    val keyType = if (scaleFont) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isOnMounted = clampToBounds,
        calcType = DimenCache.CalcType.FLUID,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        roundPx = roundPx,
        valueType = keyType,
        maxSp = maxSp
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // The two trailing arguments carry the threshold outcome and the receiver TextUnit unchanged.
    return rememberFluidSp(key, stamp, context, density, baseValue, configuration, targetQualifier, Inverter.DEFAULT, scaleFont, clampToBounds, roundPx, maxSp, shouldUseThis, this)
}

/**
 * Px form of fsspScreenPlain. The receiver is handed on as a px value instead of a TextUnit.
 */
@Composable
fun TextUnit.fsspScreenPlainPx(
    sp: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    aboveQualifier: DpQualifier? = null,
    scaleFont: Boolean = true,
    clampToBounds: Boolean = false,
    roundPx: Boolean = false,
    maxSp: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isMode = getCurrentUiModeType() == uiMode
    val targetQualifier = aboveQualifier ?: DpQualifier.SMALL_WIDTH
    val meetsCondition = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // Same combined mode-and-threshold test as fsspScreenPlain.
    val shouldUseThis = isMode && meetsCondition

    val baseValue = sp.toFloat()

    val keyType = if (scaleFont) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isOnMounted = clampToBounds,
        calcType = DimenCache.CalcType.FLUID,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        roundPx = roundPx,
        valueType = keyType,
        maxSp = maxSp
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // The receiver is converted to px with the current density before the call, so the px fallback
    // follows density and font scale.
    return rememberFluidSpPx(key, stamp, context, density, baseValue, configuration, targetQualifier, Inverter.DEFAULT, scaleFont, clampToBounds, roundPx, maxSp, shouldUseThis, with(density) { this@fsspScreenPlainPx.toPx() })
}

/**
 * Height-based variant of Number.fsspScreen. It uses the same branch choice, but its default
 * qualifier is HEIGHT instead of SMALL_WIDTH.
 */
@Composable
fun Number.fhspScreen(
    aboveValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    aboveQualifier: DpQualifier? = null,
    scaleFont: Boolean = true,
    clampToBounds: Boolean = false,
    roundPx: Boolean = false,
    maxSp: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isMode = getCurrentUiModeType() == uiMode
    val meetsCondition = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUseAbove = isMode && meetsCondition
    val baseValue = if (shouldUseAbove) aboveValue.toFloat() else this.toFloat()
    // A null aboveQualifier, or a failed check, scales by HEIGHT.
    val targetQualifier = if (shouldUseAbove) aboveQualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val keyType = if (scaleFont) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    // The arguments are positional, so their order must match the named calls above: base value,
    // landscape, clampToBounds, calc type, qualifier, inverter, roundPx, value type, maxSp.
    val key = DimenCache.buildKey(baseValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, clampToBounds, DimenCache.CalcType.FLUID, targetQualifier, Inverter.DEFAULT, roundPx, keyType, maxSp)
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // It returns a TextUnit through rememberFluidSp, with the HEIGHT-based qualifier chosen above.
    return rememberFluidSp(key, stamp, context, density, baseValue, configuration, targetQualifier, Inverter.DEFAULT, scaleFont, clampToBounds, roundPx, maxSp)
}
