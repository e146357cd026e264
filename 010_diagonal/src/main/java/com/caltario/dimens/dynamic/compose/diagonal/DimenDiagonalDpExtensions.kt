package com.caltario.dimens.dynamic.compose.diagonal

import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * Returns the receiver or alternate as a diagonal Dp depending on orientation. When the
 * configuration orientation equals the orientation argument, the alternate number and the caller's
 * qualifier are used; otherwise the receiver is used with SMALL_WIDTH. Example: 16.dgsdpRotate(24)
 * with the default LANDSCAPE feeds 24f with the given qualifier on a landscape screen, and 16f
 * with SMALL_WIDTH on a portrait one. rounded, clamped and fallback go unchanged into both the
 * cache key and rememberDiagonalDp.
 */
@Composable
fun Int.dgsdpRotate(
    alternate: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    rounded: Boolean = false,
    clamped: Boolean = false,
    fallback: Float? = null,
): Dp {
    // Reading LocalConfiguration.current inside a composable registers the read, so after a
    // rotation this call recomposes and sees the new orientation value.
    val configuration = LocalConfiguration.current
    // The same context instance feeds layoutRememberStamp and rememberDiagonalDp below, so the
    // stamp and the calculation always come from one composition pass.
    val context = LocalContext.current
    // Any Orientation value other than LANDSCAPE or PORTRAIT gives false, and so does any
    // configuration orientation other than the matching constant (for example
    // ORIENTATION_UNDEFINED), so those cases take the receiver path.
    val matches = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Number.toFloat lets Int, Long, Double or Float alternates share one parameter; 12.5 becomes
    // 12.5f and 24 becomes 24f, while very large Long values lose precision in the conversion.
    val value = if (matches) alternate.toFloat() else toFloat()
    // The caller's qualifier only travels with the alternate value; outside the matching
    // orientation SMALL_WIDTH is forced, so the receiver branch builds the same key and
    // calculation inputs whatever qualifier was passed.
    val effectiveQualifier = if (matches) qualifier else DpQualifier.SMALL_WIDTH
    // This is the real orientation, not matches. With orientation = PORTRAIT on a portrait screen,
    // matches is true but isLandscape is false, and both feed different things: matches picks the
    // number, isLandscape goes into the key.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key arguments are positional and must keep this order: value, orientation, rounded, calc
    // type, qualifier, inverter, clamped, value type, fallback. rememberDiagonalDp receives
    // rounded, clamped and fallback in the same relative order, so swapping two booleans in only
    // one of the two calls would make the key and the computation describe different inputs.
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        rounded,
        DimenCache.CalcType.DIAGONAL,
        effectiveQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.DP,
        fallback,
    )
    // The layout stamp is the second argument of rememberDiagonalDp; the Px variants do not pass
    // it directly but wrap this same stamp with density first.
    val stamp = layoutRememberStamp(configuration, context)
    return rememberDiagonalDp(
        key = key,
        stamp,
        context = context,
        value = value,
        configuration = configuration,
        effectiveQualifier,
        inverter = Inverter.DEFAULT,
        rounded,
        clamped,
        fallback,
    )
}

/**
 * Pixel twin of Int.dgsdpRotate. It makes the same choice of number and qualifier, but its key
 * carries ValueType.PX, so it never has the same inputs as the Dp key for the same number. It
 * returns the Float from rememberDiagonalPxFromDp.
 */
@Composable
fun Int.dgsdpRotatePx(
    alternate: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    rounded: Boolean = false,
    clamped: Boolean = false,
    fallback: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Density is needed twice below, once inside the px stamp and once as a direct argument of
    // rememberDiagonalPxFromDp, so it is read once here and both uses see the same instance.
    val density = LocalDensity.current
    val matches = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val value = if (matches) alternate.toFloat() else toFloat()
    val effectiveQualifier = if (matches) qualifier else DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val dpKey = DimenCache.buildKey(
        value,
        isLandscape,
        rounded,
        DimenCache.CalcType.DIAGONAL,
        effectiveQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.PX,
        fallback,
    )
    val stamp = layoutRememberStamp(configuration, context)
    // use density for px
    val densityStamp = pxRememberStamp(stamp, density)
    // Argument order for the px call is key, density stamp, context, density, value,
    // configuration, qualifier, inverter, rounded, clamped, fallback; unlike the Dp call, density
    // sits between context and value, so positional edits must account for the extra slot.
    return rememberDiagonalPxFromDp(
        dpKey,
        densityStamp,
        context,
        density,
        value,
        configuration,
        effectiveQualifier,
        Inverter.DEFAULT,
        rounded,
        clamped,
        fallback,
    )
}

/**
 * Same orientation switch as Int.dgsdpRotate but with a Dp receiver. Unlike the Int overload, the
 * caller's qualifier is used in both orientations: for 10.dp.dgsdpRotate(20, qualifier = HEIGHT)
 * on a portrait screen the input is 10f with HEIGHT, not SMALL_WIDTH.
 */
@Composable
fun Dp.dgsdpRotate(
    alternate: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    rounded: Boolean = false,
    clamped: Boolean = false,
    fallback: Float? = null,
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val matches = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Dp.value is the raw dp number, so a 12.dp receiver contributes 12f here, exactly what the
    // Int receiver 12 contributes in the Int overload.
    val value = if (matches) alternate.toFloat() else this.value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        rounded,
        DimenCache.CalcType.DIAGONAL,
        qualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.DP,
        fallback,
    )

    val stamp = layoutRememberStamp(configuration, context)
    return rememberDiagonalDp(
        key = key,
        stamp,
        context = context,
        value = value,
        configuration = configuration,
        qualifier,
        inverter = Inverter.DEFAULT,
        rounded,
        clamped,
        fallback,
    )
}

/**
 * Pixel counterpart of Dp.dgsdpRotate. The receiver's dp number or alternate is chosen by
 * orientation, and the caller's qualifier is kept in both branches; the key uses ValueType.PX and
 * the stamp includes density.
 */
@Composable
fun Dp.dgsdpRotatePx(
    alternate: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    rounded: Boolean = false,
    clamped: Boolean = false,
    fallback: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val matches = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val value = if (matches) alternate.toFloat() else this.value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val dpKey = DimenCache.buildKey(
        value,
        isLandscape,
        rounded,
        DimenCache.CalcType.DIAGONAL,
        qualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.PX,
        fallback,
    )

    val stamp = layoutRememberStamp(configuration, context)
    // pxRememberStamp takes the layout stamp and the density, so density becomes one more input of
    // the stamp that reaches rememberDiagonalPxFromDp.
    val densityStamp = pxRememberStamp(stamp, density)
    return rememberDiagonalPxFromDp(
        dpKey,
        densityStamp,
        context,
        density,
        value,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        rounded,
        clamped,
        fallback,
    )
}
/**
 * Rememberized version, defaulting to landscape
 */
@Composable
fun Dp.dgsdpRotatePlain(alternate: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, rounded: Boolean = false, clamped: Boolean = false, fallback: Float? = null): Dp {
    // The number fed to the key and to rememberDiagonalDp is always alternate, whatever the
    // orientation. Instead of choosing here, the orientation result and the unchanged receiver are
    // handed over as the last two arguments. The caller's qualifier is used in both orientations.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // matches follows the same rule as the other rotate helpers: only the exact configuration
    // orientation constant for LANDSCAPE or PORTRAIT sets it, and every other combination leaves
    // it false.
    val matches = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == ORIENTATION_PORTRAIT
        else -> false
    }

    // Because this input never changes with orientation, keys built on a portrait and on a
    // landscape screen differ only through the isLandscape argument below.
    val value = alternate.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        rounded,
        DimenCache.CalcType.DIAGONAL,
        qualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.DP,
        fallback
    )

    val stamp = layoutRememberStamp(configuration, context)
    // The last two positions carry matches and the receiver Dp itself; the preceding arguments
    // keep the same order as in Dp.dgsdpRotate, so the plain form only appends and never reorders.
    return rememberDiagonalDp(
        key = key,
        stamp,
        context = context,
        value = value,
        configuration = configuration,
        qualifier,
        inverter = Inverter.DEFAULT,
        rounded,
        clamped,
        fallback,
        matches,
        this
    )
}

/**
 * Pixel form of the Number-alternate Plain rotate above: alternate always feeds the PX key and the
 * calculation, and the receiver is converted to pixels before being handed over beside matches.
 * Example: at density 2.0 a 12.dp receiver is passed as 24f.
 */
@Composable
fun Dp.dgsdpRotatePlainPx(alternate: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, rounded: Boolean = false, clamped: Boolean = false, fallback: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val matches = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == ORIENTATION_PORTRAIT
        else -> false
    }

    val value = alternate.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val dpKey = DimenCache.buildKey(
        value,
        isLandscape,
        rounded,
        DimenCache.CalcType.DIAGONAL,
        qualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.PX,
        fallback
    )

    val stamp = layoutRememberStamp(configuration, context)
    val densityStamp = pxRememberStamp(stamp, density)

    // The last argument converts the receiver inside with(density), so it uses the same density
    // that went into the px stamp; the labelled this@dgsdpRotatePlainPx is needed because inside
    // with the plain this refers to the Density receiver.
    return rememberDiagonalPxFromDp(
        dpKey,
        densityStamp,
        context,
        density,
        value,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        rounded,
        clamped,
        fallback,
        matches,
        with(density) { this@dgsdpRotatePlainPx.toPx() }
    )
}
/**
 *  Rotate
 *
 *  @param orientation Which orientation will be used
 *  @return alternate value if the current orientation matches [orientation], otherwise the receiver
 */
@Composable
fun Dp.dgsdpRotatePlain(alternate: Dp, orientation: Orientation = Orientation.LANDSCAPE): Dp {
    // Overload resolution selects this version when alternate is a Dp; an Int or Double alternate
    // selects the cached Number overload above instead, although both share the name. No key,
    // stamp or diagonal calculation is involved here, so the result is exactly one of the two
    // inputs.
    val configuration = LocalConfiguration.current
    return when (orientation) {
        Orientation.LANDSCAPE -> if (configuration.orientation == ORIENTATION_LANDSCAPE) alternate else this
        Orientation.PORTRAIT -> if (configuration.orientation == ORIENTATION_PORTRAIT) alternate else this
        else -> this
    }
}

/**
 * Same choice as the Dp-alternate dgsdpRotatePlain, done inside with(LocalDensity.current), so
 * toPx multiplies the chosen Dp by that density. Example: a chosen 8.dp at density 3.0 gives 24f.
 */
@Composable
fun Dp.dgsdpRotatePlainPx(alternate: Dp, orientation: Orientation = Orientation.LANDSCAPE): Float = with(LocalDensity.current) {
    val configuration = LocalConfiguration.current
    when (orientation) {
        Orientation.LANDSCAPE -> if (configuration.orientation == ORIENTATION_LANDSCAPE) alternate.toPx() else this@dgsdpRotatePlainPx.toPx()
        Orientation.PORTRAIT -> if (configuration.orientation == ORIENTATION_PORTRAIT) alternate.toPx() else this@dgsdpRotatePlainPx.toPx()
        else -> this@dgsdpRotatePlainPx.toPx()
    }
}

/**
 * Same logic as the Dp-alternate dgsdpRotatePlain, and no cache is involved. The local named
 * context holds the Configuration from LocalConfiguration, not an Android Context.
 */
@Composable
fun Dp.dghdpRotatePlain(alternate: Dp, orientation: Orientation = Orientation.LANDSCAPE): Dp {
    val context = LocalConfiguration.current
    return when (orientation) {
        Orientation.LANDSCAPE -> if (context.orientation == ORIENTATION_LANDSCAPE) alternate else this
        Orientation.PORTRAIT -> if (context.orientation == ORIENTATION_PORTRAIT) alternate else this
        else -> this
    }
}

/**
 * Pixel form of the Dp-alternate dghdpRotatePlain. The chosen Dp is converted with the density
 * from LocalDensity, and a non-matching or other Orientation value converts the receiver.
 */
@Composable
fun Dp.dghdpRotatePlainPx(alternate: Dp, orientation: Orientation = Orientation.LANDSCAPE): Float = with(LocalDensity.current) {
    val context = LocalConfiguration.current
    when (orientation) {
        Orientation.LANDSCAPE -> if (context.orientation == ORIENTATION_LANDSCAPE) alternate.toPx() else this@dghdpRotatePlainPx.toPx()
        Orientation.PORTRAIT -> if (context.orientation == ORIENTATION_PORTRAIT) alternate.toPx() else this@dghdpRotatePlainPx.toPx()
        else -> this@dghdpRotatePlainPx.toPx()
    }
}

// Composable helpers that pick between a base and an alternate dp value by orientation,
// ui mode, or screen qualifier; the Px variants convert the chosen value to pixels.
@Composable
fun dgwdpRotatePlain(base: Dp, alternate: Dp, orientation: Orientation = Orientation.LANDSCAPE): Dp {
    // Non-extension variant in which base plays the role of the receiver. Example:
    // dgwdpRotatePlain(8.dp, 12.dp) returns 12.dp on a landscape screen and 8.dp on a portrait
    // screen or when the orientation is undefined.
    val configuration = LocalConfiguration.current
    val useAlternate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (useAlternate) alternate else base
}
/**
 * Pixel version of dgwdpRotatePlain. The orientation test runs before with(density), so only the
 * final conversion depends on density. For example, 12.dp at density 2.0 gives 24f.
 */
@Composable
fun dgwdpRotatePlainPx(base: Dp, alternate: Dp, orientation: Orientation = Orientation.LANDSCAPE): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val useAlternate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return with(density) { if (useAlternate) alternate.toPx() else base.toPx() }
}
/**
 * Returns alternate only when getCurrentUiModeType() equals type. This helper reads neither
 * LocalConfiguration nor any cache; the result depends on the UI mode alone.
 */
@Composable
fun dgsdpModePlain(base: Dp, alternate: Dp, type: UiModeType): Dp {
    return if (getCurrentUiModeType() == type) alternate else base
}
/**
 * Same UI mode test as dgsdpModePlain, with the chosen Dp converted to pixels by the current
 * density; for example, 10.dp at density 1.5 gives 15f.
 */
@Composable
fun dgsdpModePlainPx(base: Dp, alternate: Dp, type: UiModeType): Float {
    val density = LocalDensity.current
    return with(density) { if (getCurrentUiModeType() == type) alternate.toPx() else base.toPx() }
}
/**
 * The body is identical to dgsdpModePlain, so both return the same Dp for the same arguments.
 */
@Composable
fun dghdpModePlain(base: Dp, alternate: Dp, type: UiModeType): Dp {
    return if (getCurrentUiModeType() == type) alternate else base
}
/**
 * The body is identical to dgsdpModePlainPx: an exact UI mode match picks alternate, otherwise
 * base, and the choice is then converted with the density.
 */
@Composable
fun dghdpModePlainPx(base: Dp, alternate: Dp, type: UiModeType): Float {
    val density = LocalDensity.current
    return with(density) { if (getCurrentUiModeType() == type) alternate.toPx() else base.toPx() }
}
/**
 * The body is identical to dgsdpModePlain; only the name differs.
 */
@Composable
fun dgwdpModePlain(base: Dp, alternate: Dp, type: UiModeType): Dp {
    return if (getCurrentUiModeType() == type) alternate else base
}
/**
 * The body is identical to dgsdpModePlainPx; only the name differs.
 */
@Composable
fun dgwdpModePlainPx(base: Dp, alternate: Dp, type: UiModeType): Float {
    val density = LocalDensity.current
    return with(density) { if (getCurrentUiModeType() == type) alternate.toPx() else base.toPx() }
}
/**
 * Returns alternate when the qualifier value read from the configuration is at least number. The
 * comparison is inclusive, so a qualifier value of exactly 600 against number 600 already selects
 * alternate, while 599 keeps base.
 */
@Composable
fun dgsdpQualifierPlain(base: Dp, alternate: Dp, qualifier: DpQualifier, number: Number): Dp {
    // LocalConfiguration.current is read inline in the argument list, which still registers the
    // read for recomposition like a separate val would.
    return if (getQualifierValue(qualifier, LocalConfiguration.current) >= number.toFloat()) alternate else base
}
/**
 * Pixel version of dgsdpQualifierPlain. Configuration and density are read up front; inside
 * with(density) the threshold test is unchanged, and only toPx uses the density.
 */
@Composable
fun dgsdpQualifierPlainPx(base: Dp, alternate: Dp, qualifier: DpQualifier, number: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        if (getQualifierValue(qualifier, configuration) >= number.toFloat()) alternate.toPx() else base.toPx()
    }
}
/**
 * The body is identical to dgsdpQualifierPlain, including the inclusive >= comparison.
 */
@Composable
fun dghdpQualifierPlain(base: Dp, alternate: Dp, qualifier: DpQualifier, number: Number): Dp {
    return if (getQualifierValue(qualifier, LocalConfiguration.current) >= number.toFloat()) alternate else base
}
/**
 * The body is identical to dgsdpQualifierPlainPx.
 */
@Composable
fun dghdpQualifierPlainPx(base: Dp, alternate: Dp, qualifier: DpQualifier, number: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        if (getQualifierValue(qualifier, configuration) >= number.toFloat()) alternate.toPx() else base.toPx()
    }
}
/**
 * The body is identical to dgsdpQualifierPlain.
 */
@Composable
fun dgwdpQualifierPlain(base: Dp, alternate: Dp, qualifier: DpQualifier, number: Number): Dp {
    return if (getQualifierValue(qualifier, LocalConfiguration.current) >= number.toFloat()) alternate else base
}
/**
 * The body is identical to dgsdpQualifierPlainPx.
 */
@Composable
fun dgwdpQualifierPlainPx(base: Dp, alternate: Dp, qualifier: DpQualifier, number: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        if (getQualifierValue(qualifier, configuration) >= number.toFloat()) alternate.toPx() else base.toPx()
    }
}
/**
 * Both conditions must hold: the UI mode must equal type and the qualifier value must reach
 * number. Example: a matching mode with a qualifier value of 500 against 600 still returns base,
 * and so does a qualifier value of 700 in a different mode.
 */
@Composable
fun dgsdpScreenPlain(base: Dp, alternate: Dp, type: UiModeType, qualifier: DpQualifier, number: Number): Dp {
    val configuration = LocalConfiguration.current
    val modeMatches = getCurrentUiModeType() == type
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return if (modeMatches && qualifierMatches) alternate else base
}
/**
 * Pixel version of dgsdpScreenPlain. Both tests are evaluated before with(density), and only the
 * chosen Dp is converted.
 */
@Composable
fun dgsdpScreenPlainPx(base: Dp, alternate: Dp, type: UiModeType, qualifier: DpQualifier, number: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val modeMatches = getCurrentUiModeType() == type
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return with(density) { if (modeMatches && qualifierMatches) alternate.toPx() else base.toPx() }
}
/**
 * The body is identical to dgsdpScreenPlain; the mode test and the threshold test are joined with
 * &&.
 */
@Composable
fun dghdpScreenPlain(base: Dp, alternate: Dp, type: UiModeType, qualifier: DpQualifier, number: Number): Dp {
    val configuration = LocalConfiguration.current
    val modeMatches = getCurrentUiModeType() == type
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return if (modeMatches && qualifierMatches) alternate else base
}
/**
 * The body is identical to dgsdpScreenPlainPx.
 */
@Composable
fun dghdpScreenPlainPx(base: Dp, alternate: Dp, type: UiModeType, qualifier: DpQualifier, number: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val modeMatches = getCurrentUiModeType() == type
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return with(density) { if (modeMatches && qualifierMatches) alternate.toPx() else base.toPx() }
}
/**
 * The body is identical to dgsdpScreenPlain.
 */
@Composable
fun dgwdpScreenPlain(base: Dp, alternate: Dp, type: UiModeType, qualifier: DpQualifier, number: Number): Dp {
    val configuration = LocalConfiguration.current
    val modeMatches = getCurrentUiModeType() == type
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return if (modeMatches && qualifierMatches) alternate else base
}

// This file holds one section of the diagonal dimension extensions. It covers the
// rotate and plain helpers that turn a number into a dp or px value for the current
// configuration. The helpers it calls (getQualifierValue, rememberDiagonalDp and
// rememberDiagonalPxFromDp) are declared in DimenDiagonalDp.kt, in the same package.

/**
 * 当前 UI 模式为 [designMode] 且 [dpSwitch] 对应的屏幕尺寸大于等于 [originalDiagonal] 时，
 * 返回 [originalDiagonalNight] 的像素值，否则返回 [width] 的像素值。
 *
 * @param width 默认尺寸（单位 dp）
 * @param originalDiagonalNight 条件满足时使用的尺寸（单位 dp）
 * @param designMode 目标 UI 模式类型
 * @param dpSwitch 用于比较的屏幕尺寸限定符
 * @param originalDiagonal 屏幕尺寸阈值
 * @return 以 px 为单位的结果
 */
@Composable
@Stable
fun dgwdpScreenPlainPx(
    width: Dp,
    originalDiagonalNight: Dp,
    designMode: UiModeType,
    dpSwitch: DpQualifier,
    originalDiagonal: Number,
): Float {
    // The parameters here carry different names from the sibling Screen helpers but are used the
    // same way: width is returned unless both the mode test and the threshold test pass. Each
    // branch runs its own with(density) block. Example: at density 2.0 with both tests passing, an
    // originalDiagonalNight of 20.dp returns 40f.
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    // This holds only the UI mode comparison; no screen orientation is read anywhere in this
    // function.
    val isNightOrientation = getCurrentUiModeType() == designMode
    val isTargetRange = getQualifierValue(dpSwitch, config) >= originalDiagonal.toFloat()
    return if (isNightOrientation && isTargetRange)
        with(density) { originalDiagonalNight.toPx() }
    else
        with(density) { width.toPx() }
}


/**
 * Non-extension rotate helper that returns the dp number as Float. When the configuration
 * orientation equals landscape, originalDiagonal is computed with dpw; otherwise originalWidth is
 * computed with HEIGHT. Example: dghdpRotate(100, 140) feeds 140f on a landscape screen and 100f
 * on a portrait one. switchDiagonal, diagonalDp and diagonalAngle fill the same key slots as
 * rounded, clamped and fallback in the rotate extensions.
 */
@Composable
@Stable
fun dghdpRotate(
    originalWidth: Int,
    originalDiagonal: Number,
    dpw: DpQualifier = DpQualifier.HEIGHT,
    landscape: Orientation = Orientation.LANDSCAPE,
    switchDiagonal: Boolean = false,
    diagonalDp: Boolean = false,
    diagonalAngle: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current

    val isLandscape = when (landscape) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // 根据当前是竖屏还是横屏，自动切换目标 N 与原始值 I 进行交换
    val targetWidth = if (isLandscape) originalDiagonal.toFloat() else originalWidth.toFloat()
    // 方向不一致时，尺寸限定符重置为 HEIGHT
    val actualDpState = if (isLandscape) dpw else DpQualifier.HEIGHT

    // The key takes the real configuration orientation, while isLandscape above means that the
    // orientation equals the landscape argument. With landscape = PORTRAIT on a portrait screen,
    // isLandscape is true and the value is originalDiagonal, but the key still gets false.
    val calculatedDiagonal = rememberDiagonalDp(
        DimenCache.buildKey(
            targetWidth,
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            switchDiagonal,
            CalcType.DIAGONAL,
            actualDpState,
            Inverter.DEFAULT,
            diagonalDp,
            ValueType.DP,
            diagonalAngle
        ),
        layoutRememberStamp(config, context),
        context,
        targetWidth,
        config,
        actualDpState, Inverter.DEFAULT, switchDiagonal, diagonalDp, diagonalAngle
    )
    // Only the dp number of the remembered Dp is returned, so callers get a Float in dp units;
    // dghdpRotatePx is the variant whose result comes from the pixel path.
    return calculatedDiagonal.value
}
/**
 * Pixel counterpart of the Int dghdpRotate: it makes the same choice of number and qualifier, uses
 * a PX key, and builds the density-aware stamp inline through pxRememberStamp around
 * layoutRememberStamp.
 */
@Composable
@Stable
fun dghdpRotatePx(
    originalWidth: Int,
    originalDiagonal: Number,
    dpw: DpQualifier = DpQualifier.HEIGHT,
    landscape: Orientation = Orientation.LANDSCAPE,
    switchDiagonal: Boolean = false,
    diagonalDp: Boolean = false,
    diagonalAngle: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isLandscape = when (landscape) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // 根据当前是竖屏还是横屏，自动切换目标 N 与原始值 I 进行交换
    val targetWidth = if (isLandscape) originalDiagonal.toFloat() else originalWidth.toFloat()
    // 方向不一致时，尺寸限定符重置为 HEIGHT
    val actualDpState = if (isLandscape) dpw else DpQualifier.HEIGHT

    // Density appears twice in this call, once nested inside the stamp and once as the fourth
    // argument; both come from the same LocalDensity read.
    val calculatedDiagonalPx = rememberDiagonalPxFromDp(
        DimenCache.buildKey(
            targetWidth,
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            switchDiagonal,
            CalcType.DIAGONAL,
            actualDpState,
            Inverter.DEFAULT,
            diagonalDp,
            ValueType.PX,
            diagonalAngle
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        targetWidth,
        config,
        actualDpState, Inverter.DEFAULT, switchDiagonal, diagonalDp, diagonalAngle
    )
    return calculatedDiagonalPx
}
/**
 * Dp overload of dghdpRotate. Unlike the Int overload, it keeps dpw in both orientations, so on a
 * non-matching screen originalWidth.value is computed with dpw (HEIGHT by default) rather than a
 * forced HEIGHT.
 */
@Composable
@Stable
fun dghdpRotate(
    originalWidth: Dp,
    originalDiagonal: Number,
    dpw: DpQualifier = DpQualifier.HEIGHT,
    landscape: Orientation = Orientation.LANDSCAPE,
    switchDiagonal: Boolean = false,
    diagonalDp: Boolean = false,
    diagonalAngle: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current

    val isLandscape = when (landscape) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // 根据当前是竖屏还是横屏，自动切换目标 N 与原始值 I 进行交换
    val targetWidth = if (isLandscape) originalDiagonal.toFloat() else originalWidth.value

    // Some arguments are named (isLandscape, calcType, inverter, valueType) and the rest stay
    // positional. Kotlin accepts this only while each named argument stays in its own position, so
    // moving any of these lines requires naming every argument.
    val calculatedDiagonal = rememberDiagonalDp(
        DimenCache.buildKey(
            targetWidth,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            switchDiagonal,
            calcType = CalcType.DIAGONAL,
            dpw,
            inverter = Inverter.DEFAULT,
            diagonalDp,
            valueType = ValueType.DP,
            diagonalAngle
        ),
        layoutRememberStamp(config, context),
        context,
        targetWidth,
        config,
        dpw, Inverter.DEFAULT, switchDiagonal, diagonalDp, diagonalAngle
    )
    return calculatedDiagonal.value
}

/**
 * Pixel form of the Dp dghdpRotate. dpw is likewise kept for both orientations, and the key
 * carries ValueType.PX.
 */
@Composable
@Stable
fun dghdpRotatePx(
    originalWidth: Dp,
    originalDiagonal: Number,
    dpw: DpQualifier = DpQualifier.HEIGHT,
    landscape: Orientation = Orientation.LANDSCAPE,
    switchDiagonal: Boolean = false,
    diagonalDp: Boolean = false,
    diagonalAngle: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isLandscape = when (landscape) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // 根据当前是竖屏还是横屏，自动切换目标 N 与原始值 I 进行交换
    val targetWidth = if (isLandscape) originalDiagonal.toFloat() else originalWidth.value

    val calculatedDiagonalPx = rememberDiagonalPxFromDp(
        DimenCache.buildKey(
            targetWidth,
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            switchDiagonal,
            CalcType.DIAGONAL,
            dpw,
            Inverter.DEFAULT,
            diagonalDp,
            ValueType.PX,
            diagonalAngle
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        targetWidth,
        config,
        dpw, Inverter.DEFAULT, switchDiagonal, diagonalDp, diagonalAngle
    )
    return calculatedDiagonalPx
}

/**
 * Plain variant: the calculation input is always originalDiagonal with dpw. The orientation match
 * and originalWidth go in as the last two arguments, and the Float result is the dp number of the
 * remembered Dp.
 */
@Composable
@Stable
fun dghdpRotatePlain(
    originalWidth: Dp,
    originalDiagonal: Number,
    dpw: DpQualifier = DpQualifier.HEIGHT,
    landscape: Orientation = Orientation.LANDSCAPE,
    switchDiagonal: Boolean = false,
    diagonalDp: Boolean = false,
    diagonalAngle: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current

    val isLandscape = when (landscape) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Since targetWidth never depends on orientation, a rotation changes only the orientation
    // input of the key, not the value. For example, originalDiagonal 140 is the input on both a
    // portrait and a landscape screen.
    val targetWidth = originalDiagonal.toFloat()

    // 方向是否一致与 originalWidth 一并交给 rememberDiagonalDp
    val calculatedDiagonal = rememberDiagonalDp(
        DimenCache.buildKey(
            targetWidth,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            switchDiagonal,
            calcType = CalcType.DIAGONAL,
            dpw,
            inverter = Inverter.DEFAULT,
            diagonalDp,
            valueType = ValueType.DP,
            diagonalAngle
        ),
        layoutRememberStamp(config, context),
        context,
        targetWidth,
        config,
        dpw, Inverter.DEFAULT, switchDiagonal, diagonalDp, diagonalAngle,isLandscape,originalWidth
    )
    return calculatedDiagonal.value
}

/**
 * Pixel form of dghdpRotatePlain. originalWidth is converted with the current density before being
 * handed over beside isLandscape; for example, 10.dp at density 2.5 becomes 25f.
 */
@Composable
@Stable
fun dghdpRotatePlainPx(
    originalWidth: Dp,
    originalDiagonal: Number,
    dpw: DpQualifier = DpQualifier.HEIGHT,
    landscape: Orientation = Orientation.LANDSCAPE,
    switchDiagonal: Boolean = false,
    diagonalDp: Boolean = false,
    diagonalAngle: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isLandscape = when (landscape) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val targetWidth = originalDiagonal.toFloat()

    // 方向是否一致与 originalWidth 的像素值一并交给 rememberDiagonalPxFromDp
    val calculatedDiagonalPx = rememberDiagonalPxFromDp(
        DimenCache.buildKey(
            targetWidth,
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            switchDiagonal,
            CalcType.DIAGONAL,
            dpw,
            Inverter.DEFAULT,
            diagonalDp,
            ValueType.PX,
            diagonalAngle
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        targetWidth,
        config,
        dpw, Inverter.DEFAULT, switchDiagonal, diagonalDp, diagonalAngle,isLandscape,with(density) { originalWidth.toPx() }
    )
    return calculatedDiagonalPx
}

/**
 * 当前屏幕方向与 [landscape] 一致时使用 [originalDiagonal] 与 [dpw]，
 * 否则使用 [originalWidth] 与 [DpQualifier.WIDTH]。
 *
 * @param originalWidth 方向不一致时使用的尺寸
 * @param originalDiagonal 方向一致时使用的尺寸
 * @param dpw 方向一致时使用的尺寸限定符
 * @param landscape 触发替换的屏幕方向
 * @return 以 dp 为单位的结果
 */
@Composable
@Stable
fun dgwdpRotate(
    originalWidth: Int,
    originalDiagonal: Number,
    dpw: DpQualifier = DpQualifier.WIDTH,
    landscape: Orientation = Orientation.LANDSCAPE,
    switchDiagonal: Boolean = false,
    diagonalDp: Boolean = false,
    diagonalAngle: Float? = null
): Float {
    // Example: dgwdpRotate(200, 320, landscape = Orientation.PORTRAIT) feeds 320f with dpw on a
    // portrait screen and 200f with WIDTH on a landscape one. The Float returned is the dp number
    // of the remembered Dp, not a pixel count.
    val config = LocalConfiguration.current
    val context = LocalContext.current

    val isLandscape = when (landscape) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // 根据当前是竖屏还是横屏，自动切换目标 N 与原始值 I 进行交换
    val targetWidth = if (isLandscape) originalDiagonal.toFloat() else originalWidth.toFloat()
    // 方向不一致时，尺寸限定符重置为 WIDTH
    val actualDpState = if (isLandscape) dpw else DpQualifier.WIDTH

    val calculatedDiagonal = rememberDiagonalDp(
        DimenCache.buildKey(
            targetWidth,
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            switchDiagonal,
            CalcType.DIAGONAL,
            actualDpState,
            Inverter.DEFAULT,
            diagonalDp,
            ValueType.DP,
            diagonalAngle
        ),
        layoutRememberStamp(config, context),
        context,
        targetWidth,
        config,
        actualDpState, Inverter.DEFAULT, switchDiagonal, diagonalDp, diagonalAngle
    )
    return calculatedDiagonal.value
}

// Composable overloads that resolve a dp or px value for the current orientation
// or UI mode and hand it to the diagonal remember functions.
@Composable
fun Int.dgwdpRotatePx(
    number: Number,
    cxtType: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    forced: Boolean = false,
    maxDp: Float? = null
): Float {
    // Pixel rotate with an Int receiver: the receiver is the non-matching value and number the
    // matching one. cxtType applies only in the matching orientation, and WIDTH is used otherwise.
    // inverted, forced and maxDp occupy the key slots used by rounded, clamped and fallback
    // elsewhere.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 40.dgwdpRotatePx(60) feeds 60f on a landscape screen and 40f on a portrait one, and
    // the Float that comes back is the result of the px calculation.
    val number1 = if (isLandscape) number.toFloat() else this.toFloat()
    val actualCxtType = if (isLandscape) cxtType else DpQualifier.WIDTH
    val key = DimenCache.buildKey(
        number1,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverted,
        DimenCache.CalcType.DIAGONAL,
        actualCxtType,
        Inverter.DEFAULT,
        forced,
        DimenCache.ValueType.PX,
        maxDp
    )
    val px = rememberDiagonalPxFromDp(
        key = key,
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        number1,
        config,
        actualCxtType,
        Inverter.DEFAULT,
        inverted,
        forced,
        maxDp
    )
    return px
}

/**
 * Dp receiver version returning a Dp. cxtType is used in both orientations, unlike
 * Int.dgwdpRotatePx, which falls back to WIDTH when the orientation does not match.
 */
@Composable
fun Dp.dgwdpRotate(
    number: Number,
    cxtType: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    forced: Boolean = false,
    maxDp: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val number1 = if (isLandscape) number.toFloat() else this.value
    val key = DimenCache.buildKey(
        number1,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverted,
        DimenCache.CalcType.DIAGONAL,
        cxtType,
        Inverter.DEFAULT,
        forced,
        DimenCache.ValueType.DP,
        maxDp
    )
    // rev is the plain layout stamp; in this Dp path it goes to rememberDiagonalDp unwrapped,
    // while the Px variants below wrap it with density.
    val rev = layoutRememberStamp(config, context)
    return rememberDiagonalDp(
        key = key,
        rev,
        context = context,
        number1,
        config,
        cxtType,
        Inverter.DEFAULT,
        inverted,
        forced,
        maxDp
    )
}

/**
 * Pixel version of Dp.dgwdpRotate. It makes the same choice between number and the receiver's dp
 * number and keeps the caller's cxtType in both orientations.
 */
@Composable
fun Dp.dgwdpRotatePx(
    number: Number,
    cxtType: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    forced: Boolean = false,
    maxDp: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val number1 = if (isLandscape) number.toFloat() else this.value
    val key = DimenCache.buildKey(
        number1,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverted,
        DimenCache.CalcType.DIAGONAL,
        cxtType,
        Inverter.DEFAULT,
        forced,
        DimenCache.ValueType.PX,
        maxDp
    )
    val px = rememberDiagonalPxFromDp(
        key = key,
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        number1,
        config,
        cxtType,
        Inverter.DEFAULT,
        inverted,
        forced,
        maxDp
    )
    return px
}

/**
 * Plain version: number is always the calculated value. The orientation match and the unchanged
 * receiver are appended as the last two arguments of rememberDiagonalDp, and the result is
 * returned as a Dp.
 */
@Composable
fun Dp.dgwdpRotatePlain(
    number: Number,
    cxtType: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    forced: Boolean = false,
    maxDp: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // number1 is independent of orientation here, whereas in Dp.dgwdpRotate the receiver's dp
    // number replaces it outside the matching orientation.
    val number1 = number.toFloat()
    val key = DimenCache.buildKey(
        number1,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverted,
        DimenCache.CalcType.DIAGONAL,
        cxtType,
        Inverter.DEFAULT,
        forced,
        DimenCache.ValueType.DP,
        maxDp
    )
    val rev = layoutRememberStamp(config, context)
    return rememberDiagonalDp(
        key = key,
        rev,
        context = context,
        number1,
        config,
        cxtType,
        Inverter.DEFAULT,
        inverted,
        forced,
        maxDp,
        isLandscape,
        this
    )
}

/**
 * Pixel form of Dp.dgwdpRotatePlain: number always feeds the PX key, and the receiver is converted
 * with the current density and passed last beside isLandscape.
 */
@Composable
fun Dp.dgwdpRotatePlainPx(
    number: Number,
    cxtType: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    forced: Boolean = false,
    maxDp: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val number1 = number.toFloat()
    val key = DimenCache.buildKey(
        number1,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverted,
        DimenCache.CalcType.DIAGONAL,
        cxtType,
        Inverter.DEFAULT,
        forced,
        DimenCache.ValueType.PX,
        maxDp
    )
    val px = rememberDiagonalPxFromDp(
        key = key,
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        number1,
        config,
        cxtType,
        Inverter.DEFAULT,
        inverted,
        forced,
        maxDp,
        isLandscape,
        with(density) { this@dgwdpRotatePlainPx.toPx() }
    )
    return px
}

/**
 * Chooses by UI mode instead of orientation. When getCurrentUiModeType() equals mode, number is
 * computed with cxtType (SMALL_WIDTH when null); otherwise the receiver is computed with
 * SMALL_WIDTH. Example: 14.dgsdpMode(18, mode) feeds 18f in that mode and 14f in any other.
 */
@Composable
fun Int.dgsdpMode(
    number: Number,
    mode: UiModeType,
    cxtType: DpQualifier? = null,
    inverted: Boolean = false,
    forced: Boolean = false,
    maxDp: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // The mode is compared with ==, so only an exact match of the UiModeType value selects number;
    // any other mode, including one that is close, keeps the receiver.
    val currentUiModeType = getCurrentUiModeType()
    val isCurrentMode = currentUiModeType == mode
    // With a null cxtType, both branches end up on SMALL_WIDTH, so only the number differs between
    // matching and non-matching modes.
    val actualCxtType = cxtType ?: DpQualifier.SMALL_WIDTH
    val number1 = if (isCurrentMode) number.toFloat() else this.toFloat()
    val key = DimenCache.buildKey(
        number1,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverted,
        DimenCache.CalcType.DIAGONAL,
        if (isCurrentMode) actualCxtType else DpQualifier.SMALL_WIDTH,
        Inverter.DEFAULT,
        forced,
        DimenCache.ValueType.DP,
        maxDp
    )
    val rev = layoutRememberStamp(config, context)
    return rememberDiagonalDp(
        key = key,
        rev,
        context = context,
        number1,
        config,
        if (isCurrentMode) actualCxtType else DpQualifier.SMALL_WIDTH,
        Inverter.DEFAULT,
        inverted,
        forced,
        maxDp
    )
}

/**
 * Pixel version of Int.dgsdpMode. The qualifier expression is repeated inline for the key and for
 * rememberDiagonalPxFromDp, and the two copies must stay identical.
 */
@Composable
fun Int.dgsdpModePx(
    number: Number,
    mode: UiModeType,
    cxtType: DpQualifier? = null,
    inverted: Boolean = false,
    forced: Boolean = false,
    maxDp: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentUiModeType = getCurrentUiModeType()
    val isCurrentMode = currentUiModeType == mode
    val actualCxtType = cxtType ?: DpQualifier.SMALL_WIDTH
    val number1 = if (isCurrentMode) number.toFloat() else this.toFloat()
    val key = DimenCache.buildKey(
        number1,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverted,
        DimenCache.CalcType.DIAGONAL,
        if (isCurrentMode) actualCxtType else DpQualifier.SMALL_WIDTH,
        Inverter.DEFAULT,
        forced,
        DimenCache.ValueType.PX,
        maxDp
    )
    val px = rememberDiagonalPxFromDp(
        key = key,
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        number1,
        config,
        if (isCurrentMode) actualCxtType else DpQualifier.SMALL_WIDTH,
        Inverter.DEFAULT,
        inverted,
        forced,
        maxDp
    )
    return px
}

/**
 * Composable extension: diagonal DP dimension that switches to [overrideValue]
 * while the current UI mode is [uiModeType].
 *
 * @param overrideValue Value used instead of the receiver when the current UI mode matches
 * @param uiModeType UI mode that activates [overrideValue]
 * @param qualifier Optional explicit DpQualifier, [DpQualifier.SMALL_WIDTH] when null
 * @param mirrored Forwarded to the cache key and the diagonal calculation
 * @param clamped Forwarded to the cache key and the diagonal calculation
 * @param extra Optional value forwarded to the cache key and the diagonal calculation
 */
@Composable
fun Dp.dgsdpMode(
    overrideValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    // Unlike Int.dgsdpMode, the resolved qualifier is kept whether or not the mode matches, and
    // the return type is Float: the dp number of the remembered Dp, not pixels.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val isMatchingMode = getCurrentUiModeType() == uiModeType

    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH

    val effectiveDefaultDp = if (isMatchingMode) overrideValue.toFloat() else this.value

    // The named key arguments mark the orientation, calc type, qualifier, inverter and value type
    // slots; mirrored, clamped and extra fill the remaining positions in the same order they take
    // in the rememberDiagonalDp call.
    return rememberDiagonalDp(
        DimenCache.buildKey(
            effectiveDefaultDp,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            mirrored,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = finalQualifier,
            inverter = Inverter.DEFAULT,
            clamped,
            valueType = DimenCache.ValueType.DP,
            extra,
        ),
        layoutRememberStamp(config, context),
        context = context,
        effectiveDefaultDp,
        config,
        finalQualifier,
        inverter = Inverter.DEFAULT,
        mirrored,
        clamped,
        extra,
    ).value
}

@Composable
fun Dp.dgsdpModePx(
    overrideValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    // Pixel form of Dp.dgsdpMode. overrideValue or the receiver's dp number is computed with the
    // resolved qualifier in both modes, and the Float comes from rememberDiagonalPxFromDp with the
    // density stamp.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isMatchingMode = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val effectiveDefaultDp = if (isMatchingMode) overrideValue.toFloat() else this.value
    return rememberDiagonalPxFromDp(
        DimenCache.buildKey(
            effectiveDefaultDp,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            mirrored,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = finalQualifier,
            inverter = Inverter.DEFAULT,
            clamped,
            valueType = DimenCache.ValueType.PX,
            extra,
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        effectiveDefaultDp,
        config,
        finalQualifier,
        inverter = Inverter.DEFAULT,
        mirrored,
        clamped,
        extra,

        )
}

@Composable
fun Dp.dgsdpModePlain(
    overrideValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    // Plain mode variant: overrideValue is always the input, and the mode match plus the receiver
    // are appended as the last two arguments. The Float returned is the dp number of the
    // remembered Dp.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val isMatchingMode = getCurrentUiModeType() == uiModeType

    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH

    // Because the input ignores the mode, a mode change alters neither the value nor any key input
    // here; only the isMatchingMode argument changes.
    val effectiveDefaultDp = overrideValue.toFloat()

    return rememberDiagonalDp(
        DimenCache.buildKey(
            effectiveDefaultDp,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            mirrored,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = finalQualifier,
            inverter = Inverter.DEFAULT,
            clamped,
            valueType = DimenCache.ValueType.DP,
            extra,
        ),
        layoutRememberStamp(config, context),
        context,
        effectiveDefaultDp,
        config,
        finalQualifier,
        Inverter.DEFAULT,
        mirrored,
        clamped,
        extra,
        // In the matching mode the receiver is returned as is
        isMatchingMode,
        this,
    ).value
}

@Composable
fun Dp.dgsdpModePlainPx(
    overrideValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    // Pixel form of Dp.dgsdpModePlain. The receiver is handed over in pixels; for example, 6.dp at
    // density 3.0 arrives as 18f.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isMatchingMode = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val effectiveDefaultDp = overrideValue.toFloat()
    return rememberDiagonalPxFromDp(
        DimenCache.buildKey(
            effectiveDefaultDp,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            mirrored,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = finalQualifier,
            inverter = Inverter.DEFAULT,
            clamped,
            valueType = DimenCache.ValueType.PX,
            extra,
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        effectiveDefaultDp,
        config,
        finalQualifier,
        Inverter.DEFAULT,
        mirrored,
        clamped,
        extra,
        isMatchingMode,
        with(density) { this@dgsdpModePlainPx.toPx() },
    )
}

@Composable
fun Int.dghdpMode(
    overrideValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    // UI mode switch with HEIGHT as the default. A matching mode computes overrideValue with
    // qualifier (HEIGHT when null), and any other mode computes the receiver with HEIGHT. The
    // result is the dp number as Float.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val isMatchingMode = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.HEIGHT

    // Example: 20.dghdpMode(28, type, qualifier = WIDTH) computes 28f with WIDTH in that mode and
    // 20f with HEIGHT in any other.
    val effectiveDefaultDp = if (isMatchingMode) overrideValue.toFloat() else toFloat()
    // Outside the matching mode the height qualifier is always used
    val effectiveQualifier = if (isMatchingMode) finalQualifier else DpQualifier.HEIGHT

    return rememberDiagonalDp(
        DimenCache.buildKey(
            effectiveDefaultDp,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            mirrored,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = effectiveQualifier,
            inverter = Inverter.DEFAULT,
            clamped,
            valueType = DimenCache.ValueType.DP,
            extra,
        ),
        layoutRememberStamp(config, context),
        context = context,
        effectiveDefaultDp,
        config,
        effectiveQualifier,
        inverter = Inverter.DEFAULT,
        mirrored,
        clamped,
        extra,
    ).value
}

@Composable
fun Int.dghdpModePx(
    overrideValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    // Pixel counterpart of Int.dghdpMode, with the same choice of number and qualifier and a key
    // that carries ValueType.PX.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isMatchingMode = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.HEIGHT
    val effectiveDefaultDp = if (isMatchingMode) overrideValue.toFloat() else toFloat()
    val effectiveQualifier = if (isMatchingMode) finalQualifier else DpQualifier.HEIGHT
    return rememberDiagonalPxFromDp(
        DimenCache.buildKey(
            effectiveDefaultDp,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            mirrored,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = effectiveQualifier,
            inverter = Inverter.DEFAULT,
            clamped,
            valueType = DimenCache.ValueType.PX,
            extra,
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        effectiveDefaultDp,
        config,
        effectiveQualifier,
        inverter = Inverter.DEFAULT,
        mirrored,
        clamped,
        extra,
    )
}

@Composable
fun Dp.dghdpMode(
    overrideValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    // Dp receiver variant. The resolved qualifier (HEIGHT when null) is kept in both modes, so
    // only the number changes with the mode.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val isMatchingMode = getCurrentUiModeType() == uiModeType

    val finalQualifier = qualifier ?: DpQualifier.HEIGHT

    val effectiveDefaultDp = if (isMatchingMode) overrideValue.toFloat() else this.value

    return rememberDiagonalDp(
        DimenCache.buildKey(
            effectiveDefaultDp,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            mirrored,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = finalQualifier,
            inverter = Inverter.DEFAULT,
            clamped,
            valueType = DimenCache.ValueType.DP,
            extra,
        ),
        layoutRememberStamp(config, context),
        context = context,
        effectiveDefaultDp,
        config,
        finalQualifier,
        inverter = Inverter.DEFAULT,
        mirrored,
        clamped,
        extra,
    ).value
}

@Composable
fun Dp.dghdpModePx(
    overrideValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    // Pixel counterpart of Dp.dghdpMode, keeping the resolved qualifier in both modes and
    // returning the Float from rememberDiagonalPxFromDp.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isMatchingMode = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.HEIGHT
    val effectiveDefaultDp = if (isMatchingMode) overrideValue.toFloat() else this.value
    return rememberDiagonalPxFromDp(
        DimenCache.buildKey(
            effectiveDefaultDp,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            mirrored,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = finalQualifier,
            inverter = Inverter.DEFAULT,
            clamped,
            valueType = DimenCache.ValueType.PX,
            extra,
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        effectiveDefaultDp,
        config,
        finalQualifier,
        inverter = Inverter.DEFAULT,
        mirrored,
        clamped,
        extra,
    )
}

// This part of the diagonal dp helpers covers the mode-based dp and px lookups
// that derive a diagonal value from the current configuration and UI mode.
@Composable //plain
fun Dp.dghdpModePlain(
    wDpi: Number,
    modeType: UiModeType,
    byWidth: DpQualifier? = null,
    inverted: Boolean = false,
    roundCalc: Boolean = false,
    maxDiversion:Float? =null
): Float {
    // Plain mode variant with a HEIGHT default: wDpi is always the input, and the mode match and
    // the receiver go last as isSupportMode and defaultValue. The mode comes from the imported
    // currentUiModeType property rather than a getCurrentUiModeType() call.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isSupportMode = modeType == currentUiModeType
    // The local byWidth shadows the parameter of the same name; on the right side the parameter is
    // read, and from here on only the non-null resolved qualifier is visible.
    val byWidth = byWidth ?: DpQualifier.HEIGHT
    val dpi = wDpi.toFloat()
    return rememberDiagonalDp(
        DimenCache.buildKey(
            dpi,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted,
            calcType = CalcType.DIAGONAL,
            byWidth,
            inverter = Inverter.DEFAULT,
            roundCalc,
            valueType = ValueType.DP,
            maxDiversion
        ),
        rememberStamp = layoutRememberStamp(configuration, context),
        context = context,
        dpi,
        configuration = configuration,
        byWidth,
        inverter = Inverter.DEFAULT,
        inverted,
        roundCalc,
        maxDiversion,
        isSupportMode,
        defaultValue = this
    ).value
}

@Composable //plain
fun Dp.dghdpModePlainPx(
    wDpi: Number,
    modeType: UiModeType,
    byWidth: DpQualifier? = null,
    inverted: Boolean = false,
    roundCalc: Boolean = false,
    maxDiversion:Float? =null
): Float {
    // Pixel form of Dp.dghdpModePlain. density.run converts the receiver the same way
    // with(density) does elsewhere; for example, 10.dp at density 2.0 becomes 20f.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isSupportMode = modeType == currentUiModeType
    val byWidth = byWidth ?: DpQualifier.HEIGHT
    val dpi = wDpi.toFloat()
    return rememberDiagonalPxFromDp(
        DimenCache.buildKey(
            dpi,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted,
            calcType = CalcType.DIAGONAL,
            byWidth,
            inverter = Inverter.DEFAULT,
            roundCalc,
            valueType = ValueType.PX,
            maxDiversion
        ),
        pxRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density
        ),
        context = context,
        density = density,
        dpi,
        configuration = configuration,
        byWidth,
        inverter = Inverter.DEFAULT,
        inverted,
        roundCalc,
        maxDiversion,
        isSupportMode,
        defaultValue = density.run { this@dghdpModePlainPx.toPx() }
    )
}

@Composable //receiver is used outside the given UI mode
fun Int.dgwdpMode(
    wDpi: Number,
    modeType: UiModeType,
    byWidth: DpQualifier? = null,
    inverted: Boolean = false,
    roundCalc: Boolean = false,
    maxDiversion:Float? =null
): Float {
    // Int receiver mode switch with WIDTH. A matching mode computes wDpi with byWidth (WIDTH when
    // null), and other modes compute the receiver with WIDTH. The result is the dp number as
    // Float.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isSupportMode = modeType == currentUiModeType
    // Example: 24.dgwdpMode(32, type) feeds 32f in that mode and 24f in any other mode.
    val dpi = if (isSupportMode) wDpi.toFloat() else this.toFloat()
    // The elvis binds inside the if branch, so this reads as if (match) (byWidth ?: WIDTH) else
    // WIDTH; a null byWidth gives WIDTH in both branches.
    val byWidth = if (isSupportMode) byWidth ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    return rememberDiagonalDp(
        DimenCache.buildKey(
            dpi,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted,
            calcType = CalcType.DIAGONAL,
            byWidth,
            inverter = Inverter.DEFAULT,
            roundCalc,
            valueType = ValueType.DP,
            maxDiversion
        ),
        rememberStamp = layoutRememberStamp(configuration, context),
        context = context,
        dpi,
        configuration = configuration,
        byWidth,
        inverter = Inverter.DEFAULT,
        inverted,
        roundCalc,
        maxDiversion,
    ).value
}

@Composable //receiver is used outside the given UI mode
fun Int.dgwdpModePx(
    wDpi: Number,
    modeType: UiModeType,
    byWidth: DpQualifier? = null,
    inverted: Boolean = false,
    roundCalc: Boolean = false,
    maxDiversion:Float? =null
): Float {
    // Pixel counterpart of Int.dgwdpMode: it makes the same choice of number and qualifier, and
    // the key carries ValueType.PX.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isSupportMode = modeType == currentUiModeType
    val dpi = if (isSupportMode) wDpi.toFloat() else this.toFloat()
    val byWidth = if (isSupportMode) byWidth ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    return rememberDiagonalPxFromDp(
        DimenCache.buildKey(
            dpi,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted,
            calcType = CalcType.DIAGONAL,
            byWidth,
            inverter = Inverter.DEFAULT,
            roundCalc,
            valueType = ValueType.PX,
            maxDiversion
        ),
        pxRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density
        ),
        context = context,
        density = density,
        dpi,
        configuration = configuration,
        byWidth,
        inverter = Inverter.DEFAULT,
        inverted,
        roundCalc,
        maxDiversion
    )
}

@Composable //receiver is used outside the given UI mode
fun Dp.dgwdpMode(
    wDpi: Number,
    modeType: UiModeType,
    byWidth: DpQualifier? = null,
    inverted: Boolean = false,
    roundCalc: Boolean = false,
    maxDiversion:Float? =null,
): Float {
    // Dp receiver variant. byWidth (WIDTH when null) is used in both modes, and the when on
    // isSupportMode picks wDpi or the receiver's dp number.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isSupportMode = modeType == currentUiModeType
    val byWidth = byWidth ?: DpQualifier.WIDTH
    val dpi =
        when (isSupportMode) {
            true -> wDpi.toFloat()
            false -> this.value
        }
    return rememberDiagonalDp(
        DimenCache.buildKey(
            dpi,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted,
            calcType = CalcType.DIAGONAL,
            byWidth,
            inverter = Inverter.DEFAULT,
            roundCalc,
            valueType = ValueType.DP,
            maxDiversion
        ),
        rememberStamp = layoutRememberStamp(configuration, context),
        context = context,
        dpi,
        configuration = configuration,
        byWidth,
        inverter = Inverter.DEFAULT,
        inverted,
        roundCalc,
        maxDiversion
    ).value
}

@Composable //receiver is used outside the given UI mode
fun Dp.dgwdpModePx(
    wDpi: Number,
    modeType: UiModeType,
    byWidth: DpQualifier? = null,
    inverted: Boolean = false,
    roundCalc: Boolean = false,
    maxDiversion:Float? =null
): Float {
    // Pixel counterpart of Dp.dgwdpMode, keeping the resolved byWidth in both modes.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isSupportMode = modeType == currentUiModeType
    val byWidth = byWidth ?: DpQualifier.WIDTH
    val dpi =
        when (isSupportMode) {
            true -> wDpi.toFloat()
            false -> this.value
        }
    return rememberDiagonalPxFromDp(
        DimenCache.buildKey(
            dpi,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted,
            calcType = CalcType.DIAGONAL,
            byWidth,
            inverter = Inverter.DEFAULT,
            roundCalc,
            valueType = ValueType.PX,
            maxDiversion
        ),
        pxRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density
        ),
        context = context,
        density = density,
        dpi,
        configuration = configuration,
        byWidth,
        inverter = Inverter.DEFAULT,
        inverted,
        roundCalc,
        maxDiversion
    )
}

@Composable //plain
fun Dp.dgwdpModePlain(
    wDpi: Number,
    modeType: UiModeType,
    byWidth: DpQualifier? = null,
    inverted: Boolean = false,
    roundCalc: Boolean = false,
    maxDiversion:Float? =null
): Float {
    // Plain variant with a WIDTH default: wDpi always feeds the key and the calculation, with
    // isSupportMode and the receiver appended as the last two arguments.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isSupportMode = modeType == currentUiModeType
    val byWidth = byWidth ?: DpQualifier.WIDTH
    val dpi = wDpi.toFloat()
    return rememberDiagonalDp(
        DimenCache.buildKey(
            dpi,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted,
            calcType = CalcType.DIAGONAL,
            byWidth,
            inverter = Inverter.DEFAULT,
            roundCalc,
            valueType = ValueType.DP,
            maxDiversion
        ),
        rememberStamp = layoutRememberStamp(configuration, context),
        context = context,
        dpi,
        configuration = configuration,
        byWidth,
        inverter = Inverter.DEFAULT,
        inverted,
        roundCalc,
        maxDiversion,
        isSupportMode,
        defaultValue = this
    ).value
}

@Composable //plain
fun Dp.dgwdpModePlainPx(
    wDpi: Number,
    modeType: UiModeType,
    byWidth: DpQualifier? = null,
    inverted: Boolean = false,
    roundCalc: Boolean = false,
    maxDiversion:Float? =null
): Float {
    // Pixel form of Dp.dgwdpModePlain. The receiver is converted by density.run and passed as
    // defaultValue.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isSupportMode = modeType == currentUiModeType
    val byWidth = byWidth ?: DpQualifier.WIDTH
    val dpi = wDpi.toFloat()
    return rememberDiagonalPxFromDp(
        DimenCache.buildKey(
            dpi,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted,
            calcType = CalcType.DIAGONAL,
            byWidth,
            inverter = Inverter.DEFAULT,
            roundCalc,
            valueType = ValueType.PX,
            maxDiversion
        ),
        pxRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density
        ),
        context = context,
        density = density,
        dpi,
        configuration = configuration,
        byWidth,
        inverter = Inverter.DEFAULT,
        inverted,
        roundCalc,
        maxDiversion,
        isSupportMode,
        defaultValue = density.run { this@dgwdpModePlainPx.toPx() }
    )
}

/**
 * Calculate value based on any DpQualifier threshold.
 *
 * This allows you to specify:
 * - Base value (the receiver) for a qualifier value below threshold
 * - Alternative value for a qualifier value at or above threshold
 * - Which qualifier to check
 * - Threshold value
 * - Qualifier for the diagonal calculation at or above threshold (defaults to SMALL_WIDTH if not specified)
 *
 * @receiver Base value for a qualifier value below threshold
 * @param valueAlt Alternative value for a qualifier value at or above threshold
 * @param qualifier DpQualifier to check
 * @param threshold Threshold value for the qualifier
 * @param changeWithQualifier Qualifier to use for diagonal calculation at or above threshold
 * (SMALL_WIDTH below threshold or when null)
 * @param isLandscape Passed through to the cache key and the diagonal calculation
 * @param changeOrientation Passed through to the cache key and the diagonal calculation
 * @param maxValue Optional maximum value cap
 *
 * Example:
 * ```kotlin
 * // Base 16, Alternative 32, check SMALL_WIDTH with threshold 300
 * val fontSize = 16.dgsdpQualifier(32, DpQualifier.SMALL_WIDTH, 300)
 * ```
 *
 */

@Composable
fun Number.dgsdpQualifier(
    valueAlt: Number,
    qualifier: DpQualifier,
    threshold: Number,
    changeWithQualifier: DpQualifier? = null,
    isLandscape: Boolean = false,
    changeOrientation: Boolean = false,
    maxValue: Float? = null
): Dp {
    // The threshold test is written twice with the same operands, once for the number and once for
    // the qualifier; both use >=, so the number and the qualifier always switch on the same
    // reading of currentValue.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val currentValue = getQualifierValue(qualifier, configuration)
    // Example: with threshold 300 and a qualifier value of 320, 16.dgsdpQualifier(32, SMALL_WIDTH,
    // 300) feeds 32f; with a value of 299 it feeds 16f, and a non-null changeWithQualifier is then
    // ignored in favour of SMALL_WIDTH.
    val baseValue = if (currentValue >= threshold.toFloat()) {
        valueAlt.toFloat()
    } else {
        toFloat()
    }

    val effectiveQualifier = if (currentValue >= threshold.toFloat() && changeWithQualifier != null) {
        changeWithQualifier
    } else {
        DpQualifier.SMALL_WIDTH
    }

    // The named argument isLandscape = isCurrentlyLandscape is the real orientation. The caller's
    // isLandscape parameter is the unnamed third argument and fills the slot that holds rounded or
    // inverted in other functions.
    val isCurrentlyLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val baseKey = DimenCache.buildKey(
        baseValue,
        isLandscape = isCurrentlyLandscape,
        isLandscape,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        changeOrientation,
        valueType = DimenCache.ValueType.DP,
        maxValue
    )

    val layoutKey = layoutRememberStamp(configuration, context)
    // rememberDiagonalDp receives the caller's isLandscape and changeOrientation in the same
    // relative positions as in the key, followed by maxValue, so the key and the calculation see
    // the same flags.
    return rememberDiagonalDp(baseKey, layoutKey, context, baseValue, configuration, effectiveQualifier, Inverter.DEFAULT, isLandscape, changeOrientation, maxValue)
}

/**
 * Calculate value as Pixels based on any DpQualifier threshold.
 *
 * Returns pixel values instead of Dp, useful for Canvas operations or Graphics API.
 *
 * @receiver Base value for a qualifier value below threshold
 * @param valueAlt Alternative value for a qualifier value at or above threshold
 * @param qualifier DpQualifier to check
 * @param threshold Threshold value for the qualifier
 * @param changeWithQualifier Qualifier to use for diagonal calculation at or above threshold
 * (SMALL_WIDTH below threshold or when null)
 * @param isLandscape Passed through to the cache key and the diagonal calculation
 * @param changeOrientation Passed through to the cache key and the diagonal calculation
 * @param maxValue Optional maximum value cap
 *
 * Example:
 * ```kotlin
 * // Returns pixel value for base or alt based on threshold
 * val pxValue = 16.dgsdpQualifierPx(32, DpQualifier.SMALL_WIDTH, 600)
 * canvas.drawCircle(center, radius = pxValue, paint)
 * ```
 *
 */

@Composable
fun Number.dgsdpQualifierPx(
    valueAlt: Number,
    qualifier: DpQualifier,
    threshold: Number,
    changeWithQualifier: DpQualifier? = null,
    isLandscape: Boolean = false,
    changeOrientation: Boolean = false,
    maxValue: Float? = null
): Float {
    // Pixel form of Number.dgsdpQualifier: it switches the number and qualifier the same way, uses
    // a PX key, and passes a stamp that includes density.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentValue = getQualifierValue(qualifier, configuration)
    val dpValue = if (currentValue >= threshold.toFloat()) {
        valueAlt.toFloat()
    } else {
        toFloat()
    }

    val effectiveQualifier = if (currentValue >= threshold.toFloat() && changeWithQualifier != null) {
        changeWithQualifier
    } else {
        DpQualifier.SMALL_WIDTH
    }

    val isCurrentlyLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val baseKey = DimenCache.buildKey(
        dpValue,
        isLandscape = isCurrentlyLandscape,
        isLandscape,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        changeOrientation,
        valueType = DimenCache.ValueType.PX,
        maxValue
    )

    val baseStamp = layoutRememberStamp(configuration, context)
    // layoutKey holds the density-aware stamp built from baseStamp, not the plain layout stamp,
    // and it fills the stamp slot of rememberDiagonalPxFromDp.
    val layoutKey = pxRememberStamp(baseStamp, density)
    return rememberDiagonalPxFromDp(baseKey, layoutKey, context, density, dpValue, configuration, effectiveQualifier, Inverter.DEFAULT, isLandscape, changeOrientation, maxValue)
}

// ============================================================================
// QUALIFIER VARIANTS (BASE VALUE FROM INPUT)
// ============================================================================

/**
 * Calculate value based on any DpQualifier threshold with the receiver Dp as base.
 *
 * @receiver Base value for a qualifier value below threshold
 * @param value Value used for a qualifier value at or above threshold
 * @param qualifier DpQualifier to check
 * @param threshold Threshold value for the qualifier
 * @param changeWithQualifier Qualifier to use for diagonal calculation (null defaults to SMALL_WIDTH)
 * @param isLandscape Passed through to the cache key and the diagonal calculation
 * @param changeOrientation Passed through to the cache key and the diagonal calculation
 * @param maxValue Optional maximum value cap
 *
 * Example:
 * ```kotlin
 * // Base value 16, Alternative 32, check SMALL_WIDTH with threshold 300
 * val fontSize = 16.dp.dgsdpQualifier(32, DpQualifier.SMALL_WIDTH, 300)
 * ```
 *
 */

@Composable
fun Dp.dgsdpQualifier(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    changeWithQualifier: DpQualifier? = null,
    isLandscape: Boolean = false,
    changeOrientation: Boolean = false,
    maxValue: Float? = null
): Dp {
    // Unlike the Number overload, changeWithQualifier applies on both sides of the threshold.
    // Example: 16.dp.dgsdpQualifier(32, SMALL_WIDTH, 300, changeWithQualifier = WIDTH) uses WIDTH
    // for 16f below 300 as well as for 32f at or above it.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val currentValue = getQualifierValue(qualifier, configuration)
    val base = if (currentValue >= threshold.toFloat()) {
        value.toFloat()
    } else {
        this.value
    }

    val effectiveQualifier = changeWithQualifier ?: DpQualifier.SMALL_WIDTH

    val isCurrentlyLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val baseKey = DimenCache.buildKey(
        base,
        isLandscape = isCurrentlyLandscape,
        isLandscape,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        changeOrientation,
        valueType = DimenCache.ValueType.DP,
        maxValue
    )

    val layoutKey = layoutRememberStamp(configuration, context)
    return rememberDiagonalDp(baseKey, layoutKey, context, base, configuration, effectiveQualifier, Inverter.DEFAULT, isLandscape, changeOrientation, maxValue)
}

/**
 * Calculate pixel value based on any DpQualifier threshold with the receiver Dp as base.
 *
 * @receiver Base value for a qualifier value below threshold
 * @param value Value used for a qualifier value at or above threshold
 * @param qualifier DpQualifier to check
 * @param threshold Threshold value for the qualifier
 * @param changeWithQualifier Qualifier to use for diagonal calculation (null defaults to SMALL_WIDTH)
 * @param isLandscape Passed through to the cache key and the diagonal calculation
 * @param changeOrientation Passed through to the cache key and the diagonal calculation
 * @param maxValue Optional maximum value cap
 *
 * Example:
 * ```kotlin
 * // Base value 16, Alternative 32, returns pixels
 * val pxValue = 16.dp.dgsdpQualifierPx(32, DpQualifier.SMALL_WIDTH, 300)
 * ```
 *
 */

@Composable
fun Dp.dgsdpQualifierPx(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    changeWithQualifier: DpQualifier? = null,
    isLandscape: Boolean = false,
    changeOrientation: Boolean = false,
    maxValue: Float? = null
): Float {
    // Pixel form of Dp.dgsdpQualifier, with the same rule that the resolved qualifier does not
    // depend on the threshold result.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentValue = getQualifierValue(qualifier, configuration)
    val dpValue = if (currentValue >= threshold.toFloat()) {
        value.toFloat()
    } else {
        this.value
    }

    val effectiveQualifier = changeWithQualifier ?: DpQualifier.SMALL_WIDTH

    val isCurrentlyLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val baseKey = DimenCache.buildKey(
        dpValue,
        isLandscape = isCurrentlyLandscape,
        isLandscape,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        changeOrientation,
        valueType = DimenCache.ValueType.PX,
        maxValue
    )

    val baseStamp = layoutRememberStamp(configuration, context)
    val layoutKey = pxRememberStamp(baseStamp, density)
    return rememberDiagonalPxFromDp(baseKey, layoutKey, context, density, dpValue, configuration, effectiveQualifier, Inverter.DEFAULT, isLandscape, changeOrientation, maxValue)
}

// ============================================================================
// QUALIFIER VARIANTS (PLAIN)
// ============================================================================

/**
 * Calculate value based on any DpQualifier threshold (plain version).
 *
 * The diagonal value is always calculated from [valueAlt]; the receiver Dp and whether the
 * qualifier reached the threshold are handed to the diagonal calculation as the plain value.
 *
 * Example:
 * ```kotlin
 * val fontSize = 8.dp.dgsdpQualifierPlain(16, DpQualifier.SMALL_WIDTH, 360)
 * ```
 *
 */

@Composable
fun Dp.dgsdpQualifierPlain(
    valueAlt: Number,
    qualifier: DpQualifier,
    threshold: Number,
    changeWithQualifier: DpQualifier? = null,
    isLandscape: Boolean = false,
    changeOrientation: Boolean = false,
    maxValue: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val currentValue = getQualifierValue(qualifier, configuration)
    // thresholdReached is not part of the key, which is built from valueAlt and the other inputs.
    // Crossing the threshold therefore changes only the arguments passed to rememberDiagonalDp,
    // not the key.
    val thresholdReached = currentValue >= threshold.toFloat()
    val base = valueAlt.toFloat()

    val effectiveQualifier = changeWithQualifier ?: DpQualifier.SMALL_WIDTH

    val isCurrentlyLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val baseKey = DimenCache.buildKey(
        base,
        isLandscape = isCurrentlyLandscape,
        isLandscape,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        changeOrientation,
        valueType = DimenCache.ValueType.DP,
        maxValue
    )

    val layoutKey = layoutRememberStamp(configuration, context)
    return rememberDiagonalDp(baseKey, layoutKey, context, base, configuration, effectiveQualifier, Inverter.DEFAULT, isLandscape, changeOrientation, maxValue, thresholdReached, this)
}

/**
 * Calculate pixel value based on any DpQualifier threshold (plain version).
 *
 * The diagonal value is always calculated from [valueAlt]; the receiver Dp converted to pixels and
 * whether the qualifier reached the threshold are handed to the diagonal calculation as the plain value.
 *
 * Example:
 * ```kotlin
 * val pxValue = 8.dp.dgsdpQualifierPlainPx(16, DpQualifier.SMALL_WIDTH, 360)
 * ```
 *
 */

@Composable
fun Dp.dgsdpQualifierPlainPx(
    valueAlt: Number,
    qualifier: DpQualifier,
    threshold: Number,
    changeWithQualifier: DpQualifier? = null,
    isLandscape: Boolean = false,
    changeOrientation: Boolean = false,
    maxValue: Float? = null
): Float {
    // Pixel form of Dp.dgsdpQualifierPlain. The density read here serves the stamp, the
    // calculation and the conversion of the receiver, so all three use one value.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentValue = getQualifierValue(qualifier, configuration)
    val thresholdReached = currentValue >= threshold.toFloat()
    val dpValue = valueAlt.toFloat()

    val effectiveQualifier = changeWithQualifier ?: DpQualifier.SMALL_WIDTH

    val isCurrentlyLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val baseKey = DimenCache.buildKey(
        dpValue,
        isLandscape = isCurrentlyLandscape,
        isLandscape,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        changeOrientation,
        valueType = DimenCache.ValueType.PX,
        maxValue
    )

    val baseStamp = layoutRememberStamp(configuration, context)
    val layoutKey = pxRememberStamp(baseStamp, density)
    // The plain receiver value is handed over in pixels
    val plainPx = with(density) { this@dgsdpQualifierPlainPx.toPx() }
    return rememberDiagonalPxFromDp(baseKey, layoutKey, context, density, dpValue, configuration, effectiveQualifier, Inverter.DEFAULT, isLandscape, changeOrientation, maxValue, thresholdReached, plainPx)
}

/**
 * Calculate value based on any DpQualifier threshold, with HEIGHT as the default qualifier
 * for the diagonal calculation.
 *
 * @receiver Base value for a qualifier value below threshold
 * @param valueAlt Alternative value for a qualifier value at or above threshold
 * @param qualifier DpQualifier to check
 * @param threshold Threshold value for the qualifier
 * @param changeWithQualifier Qualifier to use for diagonal calculation at or above threshold
 * (HEIGHT below threshold or when null)
 * @param isLandscape Passed through to the cache key and the diagonal calculation
 * @param changeOrientation Passed through to the cache key and the diagonal calculation
 * @param maxValue Optional maximum value cap
 *
 */

@Composable
fun Number.dghdpQualifier(
    valueAlt: Number,
    qualifier: DpQualifier,
    threshold: Number,
    changeWithQualifier: DpQualifier? = null,
    isLandscape: Boolean = false,
    changeOrientation: Boolean = false,
    maxValue: Float? = null
): Dp {
    // Same as Number.dgsdpQualifier except that the fallback qualifier is HEIGHT. Example:
    // 12.dghdpQualifier(20, WIDTH, 600) with a qualifier value of 480 feeds 12f with HEIGHT. With
    // a value of 600 or more it feeds 20f, still with HEIGHT unless changeWithQualifier is given.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val currentValue = getQualifierValue(qualifier, configuration)
    val baseValue = if (currentValue >= threshold.toFloat()) {
        valueAlt.toFloat()
    } else {
        toFloat()
    }

    val effectiveQualifier = if (currentValue >= threshold.toFloat() && changeWithQualifier != null) {
        changeWithQualifier
    } else {
        DpQualifier.HEIGHT
    }

    val isCurrentlyLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val baseKey = DimenCache.buildKey(
        baseValue,
        isLandscape = isCurrentlyLandscape,
        isLandscape,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        changeOrientation,
        valueType = DimenCache.ValueType.DP,
        maxValue
    )

    val layoutKey = layoutRememberStamp(configuration, context)
    return rememberDiagonalDp(baseKey, layoutKey, context, baseValue, configuration, effectiveQualifier, Inverter.DEFAULT, isLandscape, changeOrientation, maxValue)
}

/**
 * Calculate value as Pixels based on any DpQualifier threshold, with HEIGHT as the default
 * qualifier for the diagonal calculation.
 *
 * @receiver Base value for a qualifier value below threshold
 * @param valueAlt Alternative value for a qualifier value at or above threshold
 * @param qualifier DpQualifier to check
 * @param threshold Threshold value for the qualifier
 * @param changeWithQualifier Qualifier to use for diagonal calculation at or above threshold
 * (HEIGHT below threshold or when null)
 * @param isLandscape Passed through to the cache key and the diagonal calculation
 * @param changeOrientation Passed through to the cache key and the diagonal calculation
 * @param maxValue Optional maximum value cap
 *
 */

@Composable
fun Number.dghdpQualifierPx(
    valueAlt: Number,
    qualifier: DpQualifier,
    threshold: Number,
    changeWithQualifier: DpQualifier? = null,
    isLandscape: Boolean = false,
    changeOrientation: Boolean = false,
    maxValue: Float? = null
): Float {
    // Pixel form of Number.dghdpQualifier: it makes the same choice of number and qualifier, and
    // the key carries ValueType.PX.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentValue = getQualifierValue(qualifier, configuration)
    val dpValue = if (currentValue >= threshold.toFloat()) {
        valueAlt.toFloat()
    } else {
        toFloat()
    }

    val effectiveQualifier = if (currentValue >= threshold.toFloat() && changeWithQualifier != null) {
        changeWithQualifier
    } else {
        DpQualifier.HEIGHT
    }

    val isCurrentlyLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val baseKey = DimenCache.buildKey(
        dpValue,
        isLandscape = isCurrentlyLandscape,
        isLandscape,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        changeOrientation,
        valueType = DimenCache.ValueType.PX,
        maxValue
    )

    val baseStamp = layoutRememberStamp(configuration, context)
    val layoutKey = pxRememberStamp(baseStamp, density)
    return rememberDiagonalPxFromDp(baseKey, layoutKey, context, density, dpValue, configuration, effectiveQualifier, Inverter.DEFAULT, isLandscape, changeOrientation, maxValue)
}

/**
 * Function form that takes the default as a Dp. The number is largeValue at or above the threshold
 * and defaultValue's dp number otherwise, and axis (HEIGHT when null) applies on both sides. The
 * Float returned is the dp number of the remembered Dp.
 */
@Composable
fun dghdpQualifier(
    defaultValue: Dp, largeValue: Number,
    qualifier: DpQualifier, threshold: Number,
    axis: DpQualifier? = null, applySystemBarsOffset: Boolean = false,
    applyParentSize: Boolean = false, scale: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // In this function the threshold decides only the number; the axis does not depend on it.
    val isAboveThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val targetValue = if (isAboveThreshold) largeValue.toFloat() else defaultValue.value
    val finalAxis = axis ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val buildKey = DimenCache.buildKey(
        targetValue,
        isLandscape = isLandscape,
        applySystemBarsOffset,
        calcType = DimenCache.CalcType.DIAGONAL,
        finalAxis,
        inverter = Inverter.DEFAULT,
        applyParentSize,
        valueType = DimenCache.ValueType.DP,
        scale
    )
    val rememberStamp = layoutRememberStamp(configuration, context)
    // All arguments are named here, so they can be listed in any order. isAboveThreshold is fixed
    // to false and defaultValue to 0.dp, while the choice between the two numbers has already been
    // made through targetValue.
    return rememberDiagonalDp(
        key = buildKey,
        rememberStamp = rememberStamp,
        context = context,
        value = targetValue,
        configuration = configuration,
        axis = finalAxis,
        inverter = Inverter.DEFAULT,
        applySystemBarsOffset = applySystemBarsOffset,
        applyParentSize = applyParentSize,
        scale = scale,
        isAboveThreshold = false,
        defaultValue = 0.dp
    ).value
}

/**
 * Pixel form of dghdpQualifier. The defaultValue slot gets 0f, the pixel-typed counterpart of the
 * 0.dp used in the Dp version, and isAboveThreshold is again fixed to false.
 */
@Composable
fun dghdpQualifierPx(
    defaultValue: Dp, largeValue: Number,
    qualifier: DpQualifier, threshold: Number,
    axis: DpQualifier? = null, applySystemBarsOffset: Boolean = false,
    applyParentSize: Boolean = false, scale: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isAboveThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val targetValue = if (isAboveThreshold) largeValue.toFloat() else defaultValue.value
    val finalAxis = axis ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val buildKey = DimenCache.buildKey(
        targetValue,
        isLandscape,
        applySystemBarsOffset,
        DimenCache.CalcType.DIAGONAL,
        finalAxis,
        Inverter.DEFAULT,
        applyParentSize,
        DimenCache.ValueType.PX,
        scale
    )
    val rememberStamp = layoutRememberStamp(configuration, context)
    val pxStamp = pxRememberStamp(layoutStamp = rememberStamp, density = density)
    return rememberDiagonalPxFromDp(
        key = buildKey,
        pxStamp = pxStamp,
        context = context,
        density = density,
        value = targetValue,
        configuration = configuration,
        axis = finalAxis,
        inverter = Inverter.DEFAULT,
        applySystemBarsOffset = applySystemBarsOffset,
        applyParentSize = applyParentSize,
        scale = scale,
        isAboveThreshold = false,
        defaultValue = 0f
    )
}

/**
 * Plain function form: largeValue is always computed. The real isAboveThreshold and defaultValue
 * fill the last two named slots, where dghdpQualifier passes false and 0.dp.
 */
@Composable
fun dghdpQualifierPlain(
    defaultValue: Dp, largeValue: Number,
    qualifier: DpQualifier, threshold: Number,
    axis: DpQualifier? = null, applySystemBarsOffset: Boolean = false,
    applyParentSize: Boolean = false, scale: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isAboveThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val targetValue = largeValue.toFloat()
    val finalAxis = axis ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val buildKey = DimenCache.buildKey(
        targetValue,
        isLandscape = isLandscape,
        applySystemBarsOffset,
        calcType = DimenCache.CalcType.DIAGONAL,
        finalAxis,
        inverter = Inverter.DEFAULT,
        applyParentSize,
        valueType = DimenCache.ValueType.DP,
        scale
    )
    val rememberStamp = layoutRememberStamp(configuration, context)
    return rememberDiagonalDp(
        key = buildKey,
        rememberStamp = rememberStamp,
        context = context,
        value = targetValue,
        configuration = configuration,
        axis = finalAxis,
        inverter = Inverter.DEFAULT,
        applySystemBarsOffset = applySystemBarsOffset,
        applyParentSize = applyParentSize,
        scale = scale,
        isAboveThreshold = isAboveThreshold,
        defaultValue = defaultValue
    ).value
}

/**
 * Pixel plain form. defaultValue is converted with the current density before being handed over;
 * for example, 4.dp at density 2.75 becomes 11f.
 */
@Composable
fun dghdpQualifierPlainPx(
    defaultValue: Dp, largeValue: Number,
    qualifier: DpQualifier, threshold: Number,
    axis: DpQualifier? = null, applySystemBarsOffset: Boolean = false,
    applyParentSize: Boolean = false, scale: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isAboveThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val targetValue = largeValue.toFloat()
    val finalAxis = axis ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val buildKey = DimenCache.buildKey(
        targetValue,
        isLandscape,
        applySystemBarsOffset,
        DimenCache.CalcType.DIAGONAL,
        finalAxis,
        Inverter.DEFAULT,
        applyParentSize,
        DimenCache.ValueType.PX,
        scale
    )
    val rememberStamp = layoutRememberStamp(configuration, context)
    val pxStamp = pxRememberStamp(layoutStamp = rememberStamp, density = density)
    return rememberDiagonalPxFromDp(
        key = buildKey,
        pxStamp = pxStamp,
        context = context,
        density = density,
        value = targetValue,
        configuration = configuration,
        axis = finalAxis,
        inverter = Inverter.DEFAULT,
        applySystemBarsOffset = applySystemBarsOffset,
        applyParentSize = applyParentSize,
        scale = scale,
        isAboveThreshold = isAboveThreshold,
        defaultValue = with(density) { defaultValue.toPx() }
    )
}

/**
 * Number-default function form with a WIDTH fallback. Overload resolution tells it apart from the
 * Dp-default dgwdpQualifier further down by the type of defaultValue. Example: threshold 600 with
 * a qualifier value of 720 picks largeValue, and 599 picks defaultValue.
 */
@Composable
fun dgwdpQualifier(
    defaultValue: Number, largeValue: Number, qualifier: DpQualifier, threshold: Number,
    axis: DpQualifier? = null, applySystemBarsOffset: Boolean = false,
    applyParentSize: Boolean = false, scale: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isAboveThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // The parentheses pick a Number first and convert it afterwards, so a Double largeValue such
    // as 7.5 and an Int defaultValue such as 6 both arrive as Float (7.5f or 6f).
    val targetValue = (if (isAboveThreshold) largeValue else defaultValue).toFloat()
    // The custom axis only applies while the qualifier threshold is met
    val finalAxis = if (isAboveThreshold && axis != null) axis else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val buildKey = DimenCache.buildKey(
        targetValue,
        isLandscape = isLandscape,
        applySystemBarsOffset,
        calcType = DimenCache.CalcType.DIAGONAL,
        finalAxis,
        inverter = Inverter.DEFAULT,
        applyParentSize,
        valueType = DimenCache.ValueType.DP,
        scale
    )
    val rememberStamp = layoutRememberStamp(configuration, context)
    return rememberDiagonalDp(
        key = buildKey,
        rememberStamp = rememberStamp,
        context = context,
        value = targetValue,
        configuration = configuration,
        axis = finalAxis,
        inverter = Inverter.DEFAULT,
        applySystemBarsOffset = applySystemBarsOffset,
        applyParentSize = applyParentSize,
        scale = scale,
        isAboveThreshold = false,
        defaultValue = 0.dp
    ).value
}

/**
 * Pixel form of the Number-default dgwdpQualifier: the axis depends on the threshold in the same
 * way, and 0f and false fill the two trailing slots.
 */
@Composable
fun dgwdpQualifierPx(
    defaultValue: Number, largeValue: Number, qualifier: DpQualifier, threshold: Number,
    axis: DpQualifier? = null, applySystemBarsOffset: Boolean = false,
    applyParentSize: Boolean = false, scale: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isAboveThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val targetValue = (if (isAboveThreshold) largeValue else defaultValue).toFloat()
    // The custom axis only applies while the qualifier threshold is met
    val finalAxis = if (isAboveThreshold && axis != null) axis else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val buildKey = DimenCache.buildKey(
        targetValue,
        isLandscape,
        applySystemBarsOffset,
        DimenCache.CalcType.DIAGONAL,
        finalAxis,
        Inverter.DEFAULT,
        applyParentSize,
        DimenCache.ValueType.PX,
        scale
    )
    val rememberStamp = layoutRememberStamp(configuration, context)
    val pxStamp = pxRememberStamp(layoutStamp = rememberStamp, density = density)
    return rememberDiagonalPxFromDp(
        key = buildKey,
        pxStamp = pxStamp,
        context = context,
        density = density,
        value = targetValue,
        configuration = configuration,
        axis = finalAxis,
        inverter = Inverter.DEFAULT,
        applySystemBarsOffset = applySystemBarsOffset,
        applyParentSize = applyParentSize,
        scale = scale,
        isAboveThreshold = false,
        defaultValue = 0f
    )
}

/**
 * 【DIAGONAL: qualifier-based retrieval】Requests the corresponding dp via [qualifier]-based logic (e.g. screenWidthDp).
 */
@Composable
fun dgwdpQualifier(
    defaultValue: Dp, largeValue: Number, qualifier: DpQualifier, threshold: Number,
    axis: DpQualifier? = null, applySystemBarsOffset: Boolean = false,
    applyParentSize: Boolean = false, scale: Float? = null
): Float {
    // Dp-default overload. Unlike the Number-default one above, axis (WIDTH when null) applies on
    // both sides of the threshold, and the number is largeValue or defaultValue.value.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isAboveThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val targetValue = if (isAboveThreshold) largeValue.toFloat() else defaultValue.value
    val finalAxis = axis ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val buildKey = DimenCache.buildKey(
        targetValue,
        isLandscape = isLandscape,
        applySystemBarsOffset,
        calcType = DimenCache.CalcType.DIAGONAL,
        finalAxis,
        inverter = Inverter.DEFAULT,
        applyParentSize,
        valueType = DimenCache.ValueType.DP,
        scale
    )
    val rememberStamp = layoutRememberStamp(configuration, context)
    return rememberDiagonalDp(
        key = buildKey,
        rememberStamp = rememberStamp,
        context = context,
        value = targetValue,
        configuration = configuration,
        axis = finalAxis,
        inverter = Inverter.DEFAULT,
        applySystemBarsOffset = applySystemBarsOffset,
        applyParentSize = applyParentSize,
        scale = scale,
        isAboveThreshold = false,
        defaultValue = 0.dp
    ).value
}

/**
 * 【DIAGONAL: qualifier-based pixel retrieval】Retrieves the corresponding pixel (px) value via [qualifier]-based logic.
 */
@Composable
fun dgwdpQualifierPx(
    defaultValue: Dp, largeValue: Number, qualifier: DpQualifier, threshold: Number,
    axis: DpQualifier? = null, applySystemBarsOffset: Boolean = false,
    applyParentSize: Boolean = false, scale: Float? = null
): Float {
    // Pixel form of the Dp-default dgwdpQualifier, keeping axis independent of the threshold and
    // passing 0f as defaultValue.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isAboveThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val targetValue = if (isAboveThreshold) largeValue.toFloat() else defaultValue.value
    val finalAxis = axis ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val buildKey = DimenCache.buildKey(
        targetValue,
        isLandscape,
        applySystemBarsOffset,
        DimenCache.CalcType.DIAGONAL,
        finalAxis,
        Inverter.DEFAULT,
        applyParentSize,
        DimenCache.ValueType.PX,
        scale
    )
    val rememberStamp = layoutRememberStamp(configuration, context)
    val pxStamp = pxRememberStamp(layoutStamp = rememberStamp, density = density)
    return rememberDiagonalPxFromDp(
        key = buildKey,
        pxStamp = pxStamp,
        context = context,
        density = density,
        value = targetValue,
        configuration = configuration,
        axis = finalAxis,
        inverter = Inverter.DEFAULT,
        applySystemBarsOffset = applySystemBarsOffset,
        applyParentSize = applyParentSize,
        scale = scale,
        isAboveThreshold = false,
        defaultValue = 0f
    )
}

// ==================== 修饰符链：基于质变维度的大小 ====================

/**
 * 基于断点（WIDTH/HEIGHT/SMALL_WIDTH）阈值版本
 * 基于窗口容器的宽度，高度或最小宽度是否达到阈值差异化处理 Dp 距离
 * 未达到阈值时返回接收者 Dp
 * Dp
 */
@Composable
fun Dp.dgwdpQualifierPlain(
    targetValue: Number,
    qualifier: DpQualifier,
    threshold: Number, // 比如大于 400
    qualifierType: DpQualifier? = null, // 为空时使用 WIDTH
    inflationOverride: Boolean = false, // 本次调用是否强制放大，跳过 limitInflation 的限制
    limitInflation: Boolean = false,
    targetLimitingSide: Float? = null,
): Dp {
    // The remembered Dp is returned as is, so this Plain variant stays typed as Dp while several
    // others unwrap .value to Float. Example: 8.dp.dgwdpQualifierPlain(12, WIDTH, 400) passes
    // isQualifierMet true with a qualifier value of 412 and false with 360, and the input is 12f
    // either way.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // 实时判断当前容器是否达到阈值
    val currentVal = getQualifierValue(qualifier, configuration)
    val isQualifierMet = currentVal >= threshold.toFloat()

    // The calculation input is targetValue regardless of the threshold; the receiver only matters
    // through defaultValue at the end of the call.
    val baseDpFloat = targetValue.toFloat()
    val actualTargetQualifier = qualifierType ?: DpQualifier.WIDTH // diagonal dp 默认使用 width 计算
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberDiagonalDp(
        key = DimenCache.buildKey(
            baseDpFloat,
            isLandscape = isLandscape,
            inflationOverride,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = actualTargetQualifier,
            inverter = Inverter.DEFAULT,
            limitInflation,
            DimenCache.ValueType.DP,
            targetLimitingSide,
        ),
        layoutRememberStamp(configuration, context),
        context = context,
        baseDpFloat,
        configuration = configuration,
        actualTargetQualifier,
        inverter = Inverter.DEFAULT,
        inflationOverride,
        limitInflation,
        targetLimitingSide,
        isQualifierMet,
        defaultValue = this,
    )
}

/**
 * 基于断点（WIDTH/HEIGHT/SMALL_WIDTH）阈值版本
 * 基于窗口容器的宽度，高度或最小宽度是否达到阈值差异化处理 Dp 距离
 * 未达到阈值时返回接收者 Dp 对应的像素
 * px
 */
@Composable
fun Dp.dgwdpQualifierPlainPx(
    targetValue: Number,
    qualifier: DpQualifier,
    threshold: Number, // 比如大于 400
    qualifierType: DpQualifier? = null, // 为空时使用 WIDTH
    inflationOverride: Boolean = false, // 本次调用是否强制放大，跳过 limitInflation 的限制
    limitInflation: Boolean = false,
    targetLimitingSide: Float? = null,
): Float {
    // Pixel form of Dp.dgwdpQualifierPlain. isQualifierMet and the receiver in pixels fill the
    // last two slots, and the key carries ValueType.PX.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentVal = getQualifierValue(qualifier, configuration)
    val isQualifierMet = currentVal >= threshold.toFloat()

    val baseDpFloat = targetValue.toFloat()
    val actualTargetQualifier = qualifierType ?: DpQualifier.WIDTH // diagonal dp 默认使用 width 计算
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // fallback 为接收者 Dp 转换后的像素
    val fallbackPxVal = with(density) { this@dgwdpQualifierPlainPx.toPx() }

    return rememberDiagonalPxFromDp(
        key = DimenCache.buildKey(
            baseDpFloat,
            isLandscape = isLandscape,
            inflationOverride,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = actualTargetQualifier,
            inverter = Inverter.DEFAULT,
            limitInflation,
            DimenCache.ValueType.PX,
            targetLimitingSide,
        ),
        pxStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseDpFloat,
        configuration = configuration,
        actualTargetQualifier,
        inverter = Inverter.DEFAULT,
        inflationOverride,
        limitInflation,
        targetLimitingSide,
        isQualifierMet,
        defaultValue = fallbackPxVal,
    )
}

// ==================== 修饰符链：基于质变维度的大小 ====================
// ==================== 非修饰符链：配置类型、容器尺寸类型分支差异化处理 ====================

/**
 * Screen dgsd 绑定窗口 UiModeType 类型、断点阈值判断扩展函数
 * 根据当前 UI 模式类型是否符合指定类型
 * 同时根据当前窗口容器大小是否达到指定断点阈值差异化处理 Dp 距离
 *
 * px
 *
 * 接收者为未命中时使用的默认值
 *
 * @param targetValue  命中时使用的新值
 * @param targetUiType 目标适配的 UI 模式类型
 * @param targetQualifier 判定的尺寸类型，如：SMALL_WIDTH, WIDTH, HEIGHT
 * @param qualifierValue 基准断点阈值，如 320，对应 SW320, width520, height900 需要指定不同的基准尺寸
 * @param screenTypeQualifier 断点尺寸维度, 在 common 模块的 DpQualifier
 * @param inflationOverride 本次调用是否强制放大，跳过 limitInflation 的限制
 */
@Composable
fun Number.dgsdpScreenPx(
    targetValue: Number,
    targetUiType: UiModeType,
    targetQualifier: DpQualifier,
    qualifierValue: Number,
    screenTypeQualifier: DpQualifier? = null, // 窗口尺寸类型的临界点差异化处理
    inflationOverride: Boolean = false, // 本次调用是否强制放大，跳过 limitInflation 的限制
    limitInflation: Boolean = false,
    targetLimitingSide: Float? = null,
): Float {
    // Example: 10.dgsdpScreenPx(14, type, WIDTH, 400) in the matching mode feeds 14f when the
    // WIDTH value is 420, and 10f with SMALL_WIDTH when it is 390. The Float returned comes
    // straight from rememberDiagonalPxFromDp.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // 1. 判断是否命中了配置类型 和 断点阈值（例如当前是车载，且 WIDTH >= 400）
    val isTypeMet = getCurrentUiModeType() == targetUiType
    val isQualifierMet = getQualifierValue(targetQualifier, configuration) >= qualifierValue.toFloat()
    val isSuccess = isTypeMet && isQualifierMet

    // 2. 为缓存 Key 准备好投喂的目标值（如果类型匹配成功就投 Success，失败就投 Default）
    val activeValue = if (isSuccess) targetValue.toFloat() else this.toFloat()

    // 3. 如果类型和断点都对上，就用用户带来的临界点分级；不满足时给个兜底 SW
    val actualTargetQualifier = if (isSuccess && screenTypeQualifier != null) {
        screenTypeQualifier
    } else {
        DpQualifier.SMALL_WIDTH // 兜底断点
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberDiagonalPxFromDp(
        // 组装缓存 Key：要带上投喂进去的实际值和计算所使用的断点维度
        key = DimenCache.buildKey(
            activeValue,
            isLandscape = isLandscape,
            inflationOverride,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = actualTargetQualifier,
            inverter = Inverter.DEFAULT,
            limitInflation,
            DimenCache.ValueType.PX,
            targetLimitingSide,
        ),
        pxStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        activeValue,
        configuration = configuration,
        actualTargetQualifier,
        inverter = Inverter.DEFAULT,
        inflationOverride,
        limitInflation,
        targetLimitingSide,
    )
}

/**
 * Screen dgsd 绑定窗口 UiModeType 类型、断点阈值判断扩展函数
 * 根据当前 UI 模式类型是否符合指定类型
 * 同时根据当前窗口容器大小是否达到指定断点阈值差异化处理 Dp 距离
 *
 * dp
 *
 * 接收者为未命中时使用的默认值
 *
 * @param targetValue  命中时使用的新值
 * @param targetUiType 目标适配的 UI 模式类型
 * @param targetQualifier 判定的尺寸类型，如：SMALL_WIDTH, WIDTH, HEIGHT
 * @param qualifierValue 基准断点阈值，如 320，对应 SW320, width520, height900 需要指定不同的基准尺寸
 * @param screenTypeQualifier 断点尺寸维度, 在 common 模块的 DpQualifier
 * @param inflationOverride 本次调用是否强制放大，跳过 limitInflation 的限制
 */
@Composable
fun Number.dgsdpScreen(
    targetValue: Number,
    targetUiType: UiModeType,
    targetQualifier: DpQualifier,
    qualifierValue: Number,
    screenTypeQualifier: DpQualifier? = null, // 窗口尺寸类型的临界点差异化处理
    inflationOverride: Boolean = false, // 本次调用是否强制放大，跳过 limitInflation 的限制
    limitInflation: Boolean = false,
    targetLimitingSide: Float? = null,
): Dp {
    // Dp form of Number.dgsdpScreenPx with identical mode, threshold and qualifier logic; only the
    // key's ValueType and the plain layout stamp differ.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val isTypeMet = getCurrentUiModeType() == targetUiType
    val isQualifierMet = getQualifierValue(targetQualifier, configuration) >= qualifierValue.toFloat()
    val isSuccess = isTypeMet && isQualifierMet
    // A Long receiver 12L and a Double 12.0 both become 12f here, so they produce the same inputs
    // as the Int receiver 12.
    val activeValue = if (isSuccess) targetValue.toFloat() else this.toFloat()
    val actualTargetQualifier = if (isSuccess && screenTypeQualifier != null) {
        screenTypeQualifier
    } else {
        DpQualifier.SMALL_WIDTH
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberDiagonalDp(
        // 组装缓存 Key：要带上投喂进去的实际值和计算所使用的断点维度
        key = DimenCache.buildKey(
            activeValue,
            isLandscape = isLandscape,
            inflationOverride,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = actualTargetQualifier,
            inverter = Inverter.DEFAULT,
            limitInflation,
            DimenCache.ValueType.DP,
            targetLimitingSide,
        ),
        layoutRememberStamp(configuration, context),
        context = context,
        activeValue,
        configuration = configuration,
        actualTargetQualifier,
        inverter = Inverter.DEFAULT,
        inflationOverride,
        limitInflation,
        targetLimitingSide,
    )
}

/**
 * Screen dgsd 绑定窗口 UiModeType 类型、断点阈值判断扩展函数
 * 根据当前 UI 模式类型是否符合指定类型
 * 同时根据当前窗口容器大小是否达到指定断点阈值差异化处理 Dp 距离
 *
 * dp
 *
 * 接收者 Dp 为未命中时使用的默认值
 *
 * @param targetValue  命中时使用的新值
 * @param targetUiType 目标适配的 UI 模式类型
 * @param targetQualifier 判定的尺寸类型，如：SMALL_WIDTH, WIDTH, HEIGHT
 * @param qualifierValue 基准断点阈值，如 320，对应 SW320, width520, height900 需要指定不同的基准尺寸
 * @param screenTypeQualifier 断点尺寸维度, 在 common 模块的 DpQualifier
 * @param inflationOverride 本次调用是否强制放大，跳过 limitInflation 的限制
 */
@Composable
fun Dp.dgsdpScreen(
    targetValue: Number,
    targetUiType: UiModeType,
    targetQualifier: DpQualifier,
    qualifierValue: Number,
    screenTypeQualifier: DpQualifier? = null, // 窗口尺寸类型的临界点差异化处理
    inflationOverride: Boolean = false, // 本次调用是否强制放大，跳过 limitInflation 的限制
    limitInflation: Boolean = false,
    targetLimitingSide: Float? = null,
): Dp {
    // Unlike the Number receiver versions, screenTypeQualifier (SMALL_WIDTH when null) applies
    // whether or not both conditions hold; only the number depends on isSuccess.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // 1. 判断是否命中了配置类型 和 断点阈值（例如当前是车载，且 WIDTH >= 400）
    val isTypeMet = getCurrentUiModeType() == targetUiType
    val isQualifierMet = getQualifierValue(targetQualifier, configuration) >= qualifierValue.toFloat()
    val isSuccess = isTypeMet && isQualifierMet

    // 2. 为缓存 Key 准备好投喂的目标值（如果类型匹配成功就投 Success，失败就投 Default）
    val activeValue = if (isSuccess) targetValue.toFloat() else this.value

    // 3. 未指定临界点分级时给个兜底 SW
    val actualTargetQualifier = screenTypeQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberDiagonalDp(
        // 组装缓存 Key：要带上投喂进去的实际值和计算所使用的断点维度
        key = DimenCache.buildKey(
            activeValue,
            isLandscape = isLandscape,
            inflationOverride,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = actualTargetQualifier,
            inverter = Inverter.DEFAULT,
            limitInflation,
            DimenCache.ValueType.DP,
            targetLimitingSide,
        ),
        layoutRememberStamp(configuration, context),
        context = context,
        activeValue,
        configuration = configuration,
        actualTargetQualifier,
        inverter = Inverter.DEFAULT,
        inflationOverride,
        limitInflation,
        targetLimitingSide,
    )
}

/**
 * Screen dgsd 绑定窗口 UiModeType 类型、断点阈值判断扩展函数
 * 根据当前 UI 模式类型是否符合指定类型
 * 同时根据当前窗口容器大小是否达到指定断点阈值差异化处理 Dp 距离
 *
 * px
 *
 * 接收者 Dp 为未命中时使用的默认值
 *
 * @param targetValue  命中时使用的新值
 * @param targetUiType 目标适配的 UI 模式类型
 * @param targetQualifier 判定的尺寸类型，如：SMALL_WIDTH, WIDTH, HEIGHT
 * @param qualifierValue 基准断点阈值，如 320，对应 SW320, width520, height900 需要指定不同的基准尺寸
 * @param screenTypeQualifier 断点尺寸维度, 在 common 模块的 DpQualifier
 * @param inflationOverride 本次调用是否强制放大，跳过 limitInflation 的限制
 */
@Composable
fun Dp.dgsdpScreenPx(
    targetValue: Number,
    targetUiType: UiModeType,
    targetQualifier: DpQualifier,
    qualifierValue: Number,
    screenTypeQualifier: DpQualifier? = null, // 窗口尺寸类型的临界点差异化处理
    inflationOverride: Boolean = false, // 本次调用是否强制放大，跳过 limitInflation 的限制
    limitInflation: Boolean = false,
    targetLimitingSide: Float? = null,
): Float {
    // Pixel form of Dp.dgsdpScreen, with the same rule that the qualifier ignores isSuccess, and
    // with the density-aware stamp.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // 1. 判断是否命中了配置类型 和 断点阈值（例如当前是车载，且 WIDTH >= 400）
    val isTypeMet = getCurrentUiModeType() == targetUiType
    val isQualifierMet = getQualifierValue(targetQualifier, configuration) >= qualifierValue.toFloat()
    val isSuccess = isTypeMet && isQualifierMet

    // 2. 为缓存 Key 准备好投喂的目标值（如果类型匹配成功就投 Success，失败就投 Default）
    val activeValue = if (isSuccess) targetValue.toFloat() else this.value

    // 3. 未指定临界点分级时给个兜底 SW
    val actualTargetQualifier = screenTypeQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberDiagonalPxFromDp(
        // 组装缓存 Key：要带上投喂进去的实际值和计算所使用的断点维度
        key = DimenCache.buildKey(
            activeValue,
            isLandscape = isLandscape,
            inflationOverride,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = actualTargetQualifier,
            inverter = Inverter.DEFAULT,
            limitInflation,
            DimenCache.ValueType.PX,
            targetLimitingSide,
        ),
        pxStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        activeValue,
        configuration = configuration,
        actualTargetQualifier,
        inverter = Inverter.DEFAULT,
        inflationOverride,
        limitInflation,
        targetLimitingSide,
    )
}

/**
 * Screen dgsd 绑定窗口 UiModeType 类型、断点阈值判断扩展函数
 * 根据当前 UI 模式类型是否符合指定类型
 * 同时根据当前窗口容器大小是否达到指定断点阈值差异化处理 Dp 距离
 *
 * dp，未命中时直接返回接收者 Dp
 *
 * @param targetValue  命中时使用的新值
 * @param targetUiType 目标适配的 UI 模式类型
 * @param targetQualifier 判定的尺寸类型，如：SMALL_WIDTH, WIDTH, HEIGHT
 * @param qualifierValue 基准断点阈值，如 320，对应 SW320, width520, height900 需要指定不同的基准尺寸
 * @param screenTypeQualifier 断点尺寸维度, 在 common 模块的 DpQualifier
 * @param inflationOverride 本次调用是否强制放大，跳过 limitInflation 的限制
 */
@Composable
fun Dp.dgsdpScreenPlain(
    targetValue: Number,
    targetUiType: UiModeType,
    targetQualifier: DpQualifier,
    qualifierValue: Number,
    screenTypeQualifier: DpQualifier? = null, // 窗口尺寸类型的临界点差异化处理
    inflationOverride: Boolean = false, // 本次调用是否强制放大，跳过 limitInflation 的限制
    limitInflation: Boolean = false,
    targetLimitingSide: Float? = null,
): Dp {
    // Returns the remembered Dp directly. targetValue always feeds the key and the calculation,
    // and isSuccess and the receiver are the two values appended after the flags.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // 1. 判断是否命中了配置类型 和 断点阈值（例如当前是车载，且 WIDTH >= 400）
    val isTypeMet = getCurrentUiModeType() == targetUiType
    val isQualifierMet = getQualifierValue(targetQualifier, configuration) >= qualifierValue.toFloat()
    val isSuccess = isTypeMet && isQualifierMet

    // 2. 缓存 Key 始终使用目标值，是否命中交给计算函数处理
    val activeValue = targetValue.toFloat()

    // 3. 未指定临界点分级时给个兜底 SW
    val actualTargetQualifier = screenTypeQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberDiagonalDp(
        // 组装缓存 Key：要带上投喂进去的实际值和计算所使用的断点维度
        key = DimenCache.buildKey(
            activeValue,
            isLandscape = isLandscape,
            inflationOverride,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = actualTargetQualifier,
            inverter = Inverter.DEFAULT,
            limitInflation,
            DimenCache.ValueType.DP,
            targetLimitingSide,
        ),
        layoutRememberStamp(configuration, context),
        context = context,
        activeValue,
        configuration = configuration,
        actualTargetQualifier,
        inverter = Inverter.DEFAULT,
        inflationOverride,
        limitInflation,
        targetLimitingSide,
        isSuccess,
        defaultValue = this,
    )
}

// ==================== 非修饰符链：配置类型、容器尺寸类型分支差异化处理 ====================

// Composable resolvers for diagonal dp and px values. Each one checks the current UI mode
// and a screen qualifier threshold to decide which base value or preview value applies.

@Composable
fun Dp.dgsdpScreenPlainPx(
    value: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    usePreviewQualifier: DpQualifier? = null,
    reverse: Boolean = false,
    legacyWidthDp: Boolean = false,
    screenInches: Float? = null,
): Float {
    // Pixel plain screen variant: value always feeds the key and the calculation. previewEnabled
    // (the mode test and the threshold test joined with &&) and the receiver in pixels are
    // appended. The qualifier expression is written twice and must stay the same in both places.
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current

    // isPreview holds only the UI mode comparison and isVersionMin only the qualifier threshold
    // test; neither reads any platform version.
    val isPreview = getCurrentUiModeType() == type
    val isVersionMin = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val previewEnabled = isPreview && isVersionMin

    return rememberDiagonalPxFromDp(
        DimenCache.buildKey(
            value.toFloat(),
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            reverse,
            DimenCache.CalcType.DIAGONAL,
            usePreviewQualifier ?: DpQualifier.SMALL_WIDTH,
            Inverter.DEFAULT,
            legacyWidthDp,
            DimenCache.ValueType.PX,
            screenInches,
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        value.toFloat(),
        configuration,
        usePreviewQualifier ?: DpQualifier.SMALL_WIDTH,
        Inverter.DEFAULT,
        reverse,
        legacyWidthDp,
        screenInches,
        previewEnabled,
        with(density) { this@dgsdpScreenPlainPx.toPx() },
    )
}

@Composable
fun Number.dghdpScreen(
    value: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    usePreviewQualifier: DpQualifier? = null,
    reverse: Boolean = false,
    legacyWidthDp: Boolean = false,
    screenInches: Float? = null,
): Float {
    // Mode-and-threshold switch with a HEIGHT default, returning the dp number as Float. Example:
    // 9.dghdpScreen(11, type, SMALL_WIDTH, 600) in the matching mode with a qualifier value of 600
    // feeds 11f with usePreviewQualifier or HEIGHT; failing either test feeds 9f with HEIGHT.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val isPreview = getCurrentUiModeType() == type
    val isVersionMin = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val previewEnabled = isPreview && isVersionMin

    val scaledDp = if (previewEnabled) value.toFloat() else this.toFloat()
    // The custom qualifier is only used together with the screen-specific value.
    val qual = if (previewEnabled) usePreviewQualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT

    return rememberDiagonalDp(
        DimenCache.buildKey(
            scaledDp,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            reverse,
            DimenCache.CalcType.DIAGONAL,
            qual,
            Inverter.DEFAULT,
            legacyWidthDp,
            DimenCache.ValueType.DP,
            screenInches,
        ),
        layoutRememberStamp(configuration, context),
        context = context,
        value = scaledDp,
        configuration = configuration,
        qual,
        inverter = Inverter.DEFAULT,
        reverse,
        legacyWidthDp,
        screenInches,
    ).value
}

@Composable
fun Number.dghdpScreenPx(
    value: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    usePreviewQualifier: DpQualifier? = null,
    reverse: Boolean = false,
    legacyWidthDp: Boolean = false,
    screenInches: Float? = null,
): Float {
    // Pixel counterpart of Number.dghdpScreen: it makes the same choice of number and qualifier,
    // and the key carries ValueType.PX.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isPreview = getCurrentUiModeType() == type
    val isVersionMin = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val previewEnabled = isPreview && isVersionMin

    val scaledDp = if (previewEnabled) value.toFloat() else this.toFloat()
    // The custom qualifier is only used together with the screen-specific value.
    val qual = if (previewEnabled) usePreviewQualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT

    return rememberDiagonalPxFromDp(
        DimenCache.buildKey(
            scaledDp,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            reverse,
            DimenCache.CalcType.DIAGONAL,
            qual,
            Inverter.DEFAULT,
            legacyWidthDp,
            DimenCache.ValueType.PX,
            screenInches,
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = scaledDp,
        configuration = configuration,
        qual,
        inverter = Inverter.DEFAULT,
        reverse,
        legacyWidthDp,
        screenInches,
    )
}

@Composable
fun Dp.dghdpScreen(
    value: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    usePreviewQualifier: DpQualifier? = null,
    reverse: Boolean = false,
    legacyWidthDp: Boolean = false,
    screenInches: Float? = null,
): Float {

    // Dp receiver variant: usePreviewQualifier (HEIGHT when null) is kept even when previewEnabled
    // is false, so only the number follows the two tests.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val isPreview = getCurrentUiModeType() == type
    val isVersionMin = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val previewEnabled = isPreview && isVersionMin

    val scaledDp = if (previewEnabled) value.toFloat() else this.value
    val qual = usePreviewQualifier ?: DpQualifier.HEIGHT

    return rememberDiagonalDp(
        DimenCache.buildKey(
            scaledDp,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            reverse,
            DimenCache.CalcType.DIAGONAL,
            qual,
            Inverter.DEFAULT,
            legacyWidthDp,
            DimenCache.ValueType.DP,
            screenInches,
        ),
        layoutRememberStamp(configuration, context),
        context = context,
        value = scaledDp,
        configuration = configuration,
        qual,
        inverter = Inverter.DEFAULT,
        reverse,
        legacyWidthDp,
        screenInches,
    ).value
}

@Composable
fun Dp.dghdpScreenPx(
    value: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    usePreviewQualifier: DpQualifier? = null,
    reverse: Boolean = false,
    legacyWidthDp: Boolean = false,
    screenInches: Float? = null,
): Float {

    // Pixel counterpart of Dp.dghdpScreen, with the qualifier again independent of previewEnabled.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isPreview = getCurrentUiModeType() == type
    val isVersionMin = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val previewEnabled = isPreview && isVersionMin

    val scaledDp = if (previewEnabled) value.toFloat() else this.value
    val qual = usePreviewQualifier ?: DpQualifier.HEIGHT

    return rememberDiagonalPxFromDp(
        DimenCache.buildKey(
            scaledDp,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            reverse,
            DimenCache.CalcType.DIAGONAL,
            qual,
            Inverter.DEFAULT,
            legacyWidthDp,
            DimenCache.ValueType.PX,
            screenInches,
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = scaledDp,
        configuration = configuration,
        qual,
        inverter = Inverter.DEFAULT,
        reverse,
        legacyWidthDp,
        screenInches,
    )
}

@Composable
fun Dp.dghdpScreenPlain(
    value: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    usePreviewQualifier: DpQualifier? = null,
    reverse: Boolean = false,
    legacyWidthDp: Boolean = false,
    screenInches: Float? = null,
): Float {

    // Plain form with a HEIGHT default. value always feeds the calculation, previewEnabled and the
    // receiver are the last two arguments, and .value unwraps the dp number.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val isPreview = getCurrentUiModeType() == type
    val isVersionMin = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val previewEnabled = isPreview && isVersionMin

    val scaledDp = value.toFloat()
    val qual = usePreviewQualifier ?: DpQualifier.HEIGHT

    return rememberDiagonalDp(
        DimenCache.buildKey(
            scaledDp,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            reverse,
            DimenCache.CalcType.DIAGONAL,
            qual,
            Inverter.DEFAULT,
            legacyWidthDp,
            DimenCache.ValueType.DP,
            screenInches,
        ),
        layoutRememberStamp(configuration, context),
        context,
        scaledDp,
        configuration,
        qual,
        Inverter.DEFAULT,
        reverse,
        legacyWidthDp,
        screenInches,
        previewEnabled,
        this,
    ).value
}

@Composable
fun Dp.dghdpScreenPlainPx(
    value: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    usePreviewQualifier: DpQualifier? = null,
    reverse: Boolean = false,
    legacyWidthDp: Boolean = false,
    screenInches: Float? = null,
): Float {

    // Pixel plain form: value always feeds the PX key, and the receiver goes last, converted by
    // the current density.
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current

    val isPreview = getCurrentUiModeType() == type
    val isVersionMin = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val previewEnabled = isPreview && isVersionMin
    val scaledDp = value.toFloat()
    val qual = usePreviewQualifier ?: DpQualifier.HEIGHT

    return rememberDiagonalPxFromDp(
        DimenCache.buildKey(
            scaledDp,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            reverse,
            DimenCache.CalcType.DIAGONAL,
            qual,
            Inverter.DEFAULT,
            legacyWidthDp,
            DimenCache.ValueType.PX,
            screenInches,
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        scaledDp,
        configuration,
        qual,
        Inverter.DEFAULT,
        reverse,
        legacyWidthDp,
        screenInches,
        previewEnabled,
        with(density) { this@dghdpScreenPlainPx.toPx() },
    )
}

// Screen-size overloads that resolve a diagonal dp or px value from the current configuration.

@Composable
fun Number.dgwdpScreen(
    alternateValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    alternateQualifier: DpQualifier? = null,
    useInverter: Boolean = false,
    useSecondaryCalc: Boolean = false,
    extra: Float? = null
): Float {
    // Mode-and-threshold switch with a WIDTH fallback; alternateQualifier applies only when both
    // tests pass. Example: 10.dgwdpScreen(16, type, WIDTH, 600) in that mode with a width value of
    // 600 feeds 16f. Otherwise it feeds 10f with WIDTH.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val baseDp = this.toFloat()
    val isModeMatched = getCurrentUiModeType() == uiModeType
    val isQualifierMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUseAlternate = isModeMatched && isQualifierMatched
    val dpValue = if (shouldUseAlternate) alternateValue.toFloat() else baseDp
    // Here a non-null alternateQualifier is dropped when the tests fail, whereas Dp.dgwdpScreen
    // below uses it in both cases.
    val qualifierToUse = if (shouldUseAlternate && alternateQualifier != null) alternateQualifier else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(dpValue, isLandscape, useInverter,
        CalcType.DIAGONAL, qualifierToUse, Inverter.DEFAULT, useSecondaryCalc, ValueType.DP, extra)
    val stamp = layoutRememberStamp(configuration, context)
    // The trailing false and 0.dp leave the plain path off for this overload.
    return rememberDiagonalDp(key, stamp, context, dpValue, configuration, qualifierToUse,
        Inverter.DEFAULT, useInverter, useSecondaryCalc, extra, false, 0.dp).value
}

@Composable
fun Number.dgwdpScreenPx(
    alternateValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    alternateQualifier: DpQualifier? = null,
    useInverter: Boolean = false,
    useSecondaryCalc: Boolean = false,
    extra: Float? = null
): Float {
    // Pixel form of Number.dgwdpScreen: it makes the same choice of number and qualifier, and
    // false and 0f fill the two trailing slots.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val baseDp = this.toFloat()
    val isModeMatched = getCurrentUiModeType() == uiModeType
    val isQualifierMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUseAlternate = isModeMatched && isQualifierMatched
    val dpValue = if (shouldUseAlternate) alternateValue.toFloat() else baseDp
    val qualifierToUse = if (shouldUseAlternate && alternateQualifier != null) alternateQualifier else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val outputCacheKey = DimenCache.buildKey(dpValue, isLandscape, useInverter,
        CalcType.DIAGONAL, qualifierToUse, Inverter.DEFAULT, useSecondaryCalc, ValueType.PX, extra)
    val layoutStamp = layoutRememberStamp(configuration, context)
    val outputStamp = pxRememberStamp(layoutStamp, density)
    return rememberDiagonalPxFromDp(outputCacheKey, outputStamp, context, density, dpValue,
        configuration, qualifierToUse, Inverter.DEFAULT, useInverter, useSecondaryCalc,
        extra, false, 0f)
}

@Composable
fun Dp.dgwdpScreen(
    defaultValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    alternateQualifier: DpQualifier? = null,
    useInverter: Boolean = false,
    useSecondaryCalc: Boolean = false,
    extra: Float? = null
): Float {
    // Dp receiver variant: defaultValue is the number used when both tests pass and the receiver's
    // dp number otherwise, and alternateQualifier (WIDTH when null) applies in both cases.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isModeMatched = getCurrentUiModeType() == uiModeType
    val isQualifierMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUseDefault = isModeMatched && isQualifierMatched
    // Example: 8.dp.dgwdpScreen(12, type, WIDTH, 600) feeds 12f when the mode matches and the
    // width value is 600 or more, and 8f when either test fails.
    val dpValue = if (shouldUseDefault) defaultValue.toFloat() else this.value
    val qualifierToUse = alternateQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(dpValue, isLandscape, useInverter,
        CalcType.DIAGONAL, qualifierToUse, Inverter.DEFAULT, useSecondaryCalc, ValueType.DP, extra)
    val stamp = layoutRememberStamp(configuration, context)
    return rememberDiagonalDp(key, stamp, context, dpValue, configuration, qualifierToUse,
        Inverter.DEFAULT, useInverter, useSecondaryCalc, extra, false, 0.dp).value
}

@Composable
fun Dp.dgwdpScreenPx(
    defaultValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    alternateQualifier: DpQualifier? = null,
    useInverter: Boolean = false,
    useSecondaryCalc: Boolean = false,
    extra: Float? = null
): Float {
    // Pixel form of Dp.dgwdpScreen, with the same choice of number and qualifier and false and 0f
    // in the trailing slots.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isModeMatched = getCurrentUiModeType() == uiModeType
    val isQualifierMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUseDefault = isModeMatched && isQualifierMatched
    val dpValue = if (shouldUseDefault) defaultValue.toFloat() else this.value
    val qualifierToUse = alternateQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val outputCacheKey = DimenCache.buildKey(dpValue, isLandscape, useInverter,
        CalcType.DIAGONAL, qualifierToUse, Inverter.DEFAULT, useSecondaryCalc, ValueType.PX, extra)
    val layoutStamp = layoutRememberStamp(configuration, context)
    val outputStamp = pxRememberStamp(layoutStamp, density)
    return rememberDiagonalPxFromDp(outputCacheKey, outputStamp, context, density, dpValue,
        configuration, qualifierToUse, Inverter.DEFAULT, useInverter, useSecondaryCalc,
        extra, false, 0f)
}

@Composable
fun Dp.dgwdpScreenPlain(
    defaultValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    alternateQualifier: DpQualifier? = null,
    useInverter: Boolean = false,
    useSecondaryCalc: Boolean = false,
    extra: Float? = null
): Float {
    // Plain variant: defaultValue always feeds the key and the calculation, and shouldUsePlain is
    // the mode test and the threshold test joined with &&.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isModeMatched = getCurrentUiModeType() == uiModeType
    val isQualifierMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUsePlain = isModeMatched && isQualifierMatched
    // dpToBase never depends on the two tests, so the key is the same whether or not they pass;
    // only shouldUsePlain changes.
    val dpToBase = defaultValue.toFloat()
    val qualifierToUse = alternateQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(dpToBase, isLandscape, useInverter,
        CalcType.DIAGONAL, qualifierToUse, Inverter.DEFAULT, useSecondaryCalc, ValueType.DP, extra)
    val stamp = layoutRememberStamp(configuration, context)
    // The receiver goes in as it is, alongside the plain flag.
    return rememberDiagonalDp(key, stamp, context, dpToBase, configuration, qualifierToUse,
        Inverter.DEFAULT, useInverter, useSecondaryCalc, extra, shouldUsePlain, this).value
}

@Composable
fun Dp.dgwdpScreenPlainPx(
    defaultValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    alternateQualifier: DpQualifier? = null,
    useInverter: Boolean = false,
    useSecondaryCalc: Boolean = false,
    extra: Float? = null
): Float {
    // Pixel plain variant: defaultValue always feeds the PX key, and the receiver is converted
    // with with(density) in the last argument beside shouldUsePlain.
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val isModeMatched = getCurrentUiModeType() == uiModeType
    val isQualifierMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUsePlain = isModeMatched && isQualifierMatched
    val dpToBase = defaultValue.toFloat()
    val qualifierToUse = alternateQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val outputCacheKey = DimenCache.buildKey(dpToBase, isLandscape, useInverter,
        CalcType.DIAGONAL, qualifierToUse, Inverter.DEFAULT, useSecondaryCalc, ValueType.PX, extra)
    val layoutStamp = layoutRememberStamp(configuration, context)
    val outputStamp = pxRememberStamp(layoutStamp, density)
    return rememberDiagonalPxFromDp(outputCacheKey, outputStamp, context, density, dpToBase,
        configuration, qualifierToUse, Inverter.DEFAULT, useInverter, useSecondaryCalc,
        extra, shouldUsePlain, with(density) { this@dgwdpScreenPlainPx.toPx() })
}
