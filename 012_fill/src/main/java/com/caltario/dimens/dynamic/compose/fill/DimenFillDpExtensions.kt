/*
 * Compose helpers that turn a base dimension into a fill-type Dp or pixel Float, choosing that
 * base by screen orientation, by the current UI mode type, by a screen qualifier reaching a
 * threshold, or by mode and threshold together. Most functions read the configuration and context,
 * pick a base number and a DpQualifier, build a DimenCache key with CalcType.FILL and
 * Inverter.DEFAULT, derive a layout stamp, and pass both to rememberFillDp. Pixel variants also
 * read LocalDensity, wrap the layout stamp with pxRememberStamp and call rememberFillPxFromDp.
 * Plain variants taking a Number key on that number and forward the match flag and the receiver,
 * while Plain variants taking a Dp just return one of two values.
 */
package com.caltario.dimens.dynamic.compose.fill

import android.content.res.Configuration
import androidx.compose.runtime.Composable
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
 * 当前屏幕方向与 forcedOrientation 匹配时使用 otherPort 和 qualifier 计算，
 * 否则使用自身数值并以 SMALL_WIDTH 计算
 */
@Composable
fun Int.flsdpRotate(
    otherPort: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    forcedOrientation: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    withDevicePaddingH: Boolean = false,
    fallback: Float? = null,
): Dp {
    // Reading LocalConfiguration.current ties this call to the configuration, so a rotation
    // recomposes it and the orientation test below runs again against the new value.
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    // useOther is true only when the live orientation equals forcedOrientation; any Orientation
    // value other than LANDSCAPE or PORTRAIT falls into else and never matches. With the default
    // LANDSCAPE on a phone held upright the result is false, so the receiver is used.
    val useOther = when (forcedOrientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Worked case: 16.flsdpRotate(24) in landscape gives base 24f with the caller's qualifier; in
    // portrait it gives base 16f and the qualifier is forced to SMALL_WIDTH, whatever qualifier
    // was passed.
    val effectiveBase = if (useOther) otherPort.toFloat() else this.toFloat()
    val effectiveQualifier = if (useOther) qualifier else DpQualifier.SMALL_WIDTH
    // This flag is the actual landscape state, independent of forcedOrientation; with
    // forcedOrientation = PORTRAIT on a portrait screen useOther is true while this flag is false,
    // and it is this flag that goes into buildKey.
    val orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheType = DimenCache.CalcType.FILL
    val inverseFlag = Inverter.DEFAULT
    // buildKey takes base, landscape flag, inverted, calc type, qualifier, inverter,
    // withDevicePaddingH, value type and fallback in that order; rememberFillDp below receives the
    // same base, qualifier, inverter and three trailing options, so changing one of these calls
    // without the other lets the key and the computed value disagree.
    val hash = DimenCache.buildKey(
        effectiveBase, orientation, inverted, cacheType, effectiveQualifier, inverseFlag,
        withDevicePaddingH, DimenCache.ValueType.DP, fallback
    )
    // The layout stamp comes from the configuration and context and is handed to rememberFillDp
    // next to the key; neither is derived from the other, so both must be recomputed from the same
    // configuration in the same composition.
    val layoutStamp = layoutRememberStamp(config, ctx)
    // rememberFillDp returns the Dp this function declares, so the result is passed through
    // without further conversion.
    return rememberFillDp(hash, layoutStamp, ctx, effectiveBase, config, effectiveQualifier, inverseFlag, inverted, withDevicePaddingH, fallback)
}

/**
 * 与 Int.flsdpRotate 相同，结果为 px
 */
@Composable
fun Int.flsdpRotatePx(
    otherPort: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    forcedOrientation: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    withDevicePaddingH: Boolean = false,
    fallback: Float? = null,
): Float {
    // Same selection as Int.flsdpRotate; only the value type in the key, the stamp and the result
    // unit differ.
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    // Density is needed here because both the stamp and the pixel result depend on it; the dp
    // variant never reads it.
    val density = LocalDensity.current
    val useOther = when (forcedOrientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val effectiveBase = if (useOther) otherPort.toFloat() else this.toFloat()
    val effectiveQualifier = if (useOther) qualifier else DpQualifier.SMALL_WIDTH
    val orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheType = DimenCache.CalcType.FILL
    val inverseFlag = Inverter.DEFAULT
    // This key matches the one Int.flsdpRotate builds for the same inputs except that ValueType.PX
    // takes the place of ValueType.DP.
    val hash = DimenCache.buildKey(
        effectiveBase, orientation, inverted, cacheType, effectiveQualifier, inverseFlag,
        withDevicePaddingH, DimenCache.ValueType.PX, fallback
    )
    // The layout stamp is computed first because pxRememberStamp takes it together with the
    // density; the resulting stamp is what rememberFillPxFromDp receives instead of the bare
    // layout stamp.
    val pxHash = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    // rememberFillPxFromDp takes the density as an extra argument after the context and returns a
    // Float, which is returned unchanged.
    return rememberFillPxFromDp(hash, pxHash, ctx, density, effectiveBase, config, effectiveQualifier, inverseFlag, inverted, withDevicePaddingH, fallback)
}

/**
 * 当前屏幕方向与 forcedOrientation 匹配时使用 otherPort，否则使用自身；qualifier 不变
 */
@Composable
fun Dp.flsdpRotate(
    otherPort: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    forcedOrientation: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    withDevicePaddingH: Boolean = false,
    fallback: Float? = null,
): Dp {
    // Unlike the Int overload, this one never resets the qualifier: the caller's qualifier
    // (SMALL_WIDTH by default) is used in both orientations.
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val useOther = when (forcedOrientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The chosen value stays a Dp and its .value, the raw float, is what reaches buildKey and
    // rememberFillDp. Example: 12.dp.flsdpRotate(20, DpQualifier.WIDTH) uses 20f in landscape and
    // 12f in portrait, both with WIDTH.
    val effectiveBase = if (useOther) otherPort.toFloat().dp else this
    val orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheType = DimenCache.CalcType.FILL
    val inverseFlag = Inverter.DEFAULT
    val hash = DimenCache.buildKey(
        effectiveBase.value, orientation, inverted, cacheType, qualifier, inverseFlag,
        withDevicePaddingH, DimenCache.ValueType.DP, fallback
    )
    val layoutStamp = layoutRememberStamp(config, ctx)
    // The same qualifier variable feeds the key and the calculation, so the two cannot drift apart
    // in this overload.
    return rememberFillDp(hash, layoutStamp, ctx, effectiveBase.value, config, qualifier, inverseFlag, inverted, withDevicePaddingH, fallback)
}

/**
 * 与 Dp.flsdpRotate 相同，结果为 px
 */
@Composable
fun Dp.flsdpRotatePx(
    otherPort: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    forcedOrientation: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    withDevicePaddingH: Boolean = false,
    fallback: Float? = null,
): Float {
    // Pixel counterpart of Dp.flsdpRotate: same base choice and the same caller-supplied qualifier
    // in both orientations.
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val useOther = when (forcedOrientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // otherPort is wrapped with .dp only to share the Dp type with the receiver; its .value below
    // is the same float that was passed in, e.g. 20 becomes 20.dp and back to 20f.
    val effectiveBase = if (useOther) otherPort.toFloat().dp else this
    val orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheType = DimenCache.CalcType.FILL
    val inverseFlag = Inverter.DEFAULT
    val hash = DimenCache.buildKey(
        effectiveBase.value, orientation, inverted, cacheType, qualifier, inverseFlag,
        withDevicePaddingH, DimenCache.ValueType.PX, fallback
    )
    // The stamp for pixel output is built from the layout stamp plus the density, in that order of
    // evaluation.
    val pxHash = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberFillPxFromDp(hash, pxHash, ctx, density, effectiveBase.value, config, qualifier, inverseFlag, inverted, withDevicePaddingH, fallback)
}

/**
 * 始终以 otherPort 计算；方向匹配时以 plain 方式交给 rememberFillDp，并传入自身数值
 */
@Composable
fun Dp.flsdpRotatePlain(
    otherPort: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    forcedOrientation: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    withDevicePaddingH: Boolean = false,
    fallback: Float? = null,
): Dp {
    // Plain rotate form: the base is never swapped; the orientation result travels as a separate
    // flag next to the receiver.
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    // isPlain holds the orientation match but does not change the base or the key; it is forwarded
    // with the receiver as the last two arguments of rememberFillDp.
    val isPlain = when (forcedOrientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val originalPort = this
    // The key is always built from otherPort, so both orientations produce the same key and base;
    // only isPlain changes when the orientation test flips, while originalPort is the receiver in
    // both cases.
    val effectiveBase = otherPort.toFloat()
    val orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheType = DimenCache.CalcType.FILL
    val inverseFlag = Inverter.DEFAULT
    val hash = DimenCache.buildKey(
        effectiveBase, orientation, inverted, cacheType, qualifier, inverseFlag,
        withDevicePaddingH, DimenCache.ValueType.DP, fallback
    )
    val layoutStamp = layoutRememberStamp(config, ctx)
    // Compared with Dp.flsdpRotate, two extra arguments follow the fallback: the match flag and
    // the receiver Dp, which rememberFillDp receives in that order.
    return rememberFillDp(hash, layoutStamp, ctx, effectiveBase, config, qualifier, inverseFlag, inverted, withDevicePaddingH, fallback, isPlain, originalPort)
}

/**
 * 与 Dp.flsdpRotatePlain 相同，结果为 px
 */
@Composable
fun Dp.flsdpRotatePlainPx(
    otherPort: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    forcedOrientation: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    withDevicePaddingH: Boolean = false,
    fallback: Float? = null,
): Float {
    // Pixel counterpart of Dp.flsdpRotatePlain: same key built from otherPort and the same isPlain
    // flag.
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val isPlain = when (forcedOrientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val originalPort = this
    val effectiveBase = otherPort.toFloat()
    val orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheType = DimenCache.CalcType.FILL
    val inverseFlag = Inverter.DEFAULT
    val hash = DimenCache.buildKey(
        effectiveBase, orientation, inverted, cacheType, qualifier, inverseFlag,
        withDevicePaddingH, DimenCache.ValueType.PX, fallback
    )
    val pxHash = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    // The receiver is converted to pixels inside with(density) before the call, so the plain value
    // is in the same unit as the pixel result; for example 10.dp at density 3 gives 30f.
    return rememberFillPxFromDp(hash, pxHash, ctx, density, effectiveBase, config, qualifier, inverseFlag, inverted, withDevicePaddingH, fallback, isPlain, with(density) { originalPort.toPx() })
}

/**
 * 方向匹配时直接返回 otherPort，否则返回自身，不做计算
 */
@Composable
fun Dp.flsdpRotatePlain(
    otherPort: Dp,
    forcedOrientation: Orientation = Orientation.LANDSCAPE
): Dp {
    // No key, stamp or fill calculation happens here; only LocalConfiguration is read, which still
    // makes the call recompose on rotation.
    val config = LocalConfiguration.current
    val port= this
    // The result is one of the two inputs unchanged. Example: 8.dp.flsdpRotatePlain(12.dp) returns
    // 12.dp in landscape and 8.dp in portrait; an Orientation other than LANDSCAPE or PORTRAIT
    // always returns the receiver.
    return when(forcedOrientation){
        Orientation.LANDSCAPE -> if (config.orientation==Configuration.ORIENTATION_LANDSCAPE) otherPort else port
        Orientation.PORTRAIT -> if (config.orientation==Configuration.ORIENTATION_PORTRAIT) otherPort else port
        else -> port
    }
}

/**
 * Pixel form of the Dp-argument flsdpRotatePlain: it selects otherPort or the receiver by the same
 * orientation test and converts only the selected value with the local density, so 12.dp at
 * density 2 gives 24f.
 */
@Composable
fun Dp.flsdpRotatePlainPx(
    otherPort: Dp,
    forcedOrientation: Orientation = Orientation.LANDSCAPE
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val port= this
    return when(forcedOrientation){
        // Each branch converts inside its own with(density) block; port is a copy of the receiver
        // so it can be named inside those blocks, where this refers to the Density.
        Orientation.LANDSCAPE -> if (config.orientation==Configuration.ORIENTATION_LANDSCAPE) with(density) { otherPort.toPx() } else with(density) { port.toPx() }
        Orientation.PORTRAIT -> if (config.orientation==Configuration.ORIENTATION_PORTRAIT) with(density) { otherPort.toPx() } else with(density) { port.toPx() }
        else -> with(density) { port.toPx() }
    }
}

/**
 * 方向匹配时直接返回 otherLand，否则返回自身，不做计算
 */
@Composable
fun Dp.flhdpRotatePlain(
    otherLand: Dp,
    forcedOrientation: Orientation = Orientation.LANDSCAPE
): Dp {
    // Same selection as the Dp-argument flsdpRotatePlain, returning otherLand when the live
    // orientation equals forcedOrientation and the receiver otherwise; nothing is scaled.
    val config = LocalConfiguration.current
    val land= this
    return when(forcedOrientation){
        Orientation.LANDSCAPE -> if (config.orientation==Configuration.ORIENTATION_LANDSCAPE) otherLand else land
        Orientation.PORTRAIT -> if (config.orientation==Configuration.ORIENTATION_PORTRAIT) otherLand else land
        else -> land
    }
}

/**
 * Pixel form of the Dp-argument flhdpRotatePlain; the chosen Dp is converted with LocalDensity, so
 * the result follows density changes as well as rotation.
 */
@Composable
fun Dp.flhdpRotatePlainPx(
    otherLand: Dp,
    forcedOrientation: Orientation = Orientation.LANDSCAPE
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val land= this
    return when(forcedOrientation){
        // land holds the receiver so it stays reachable inside with(density), where an unlabeled
        // this would be the Density.
        Orientation.LANDSCAPE -> if (config.orientation==Configuration.ORIENTATION_LANDSCAPE) with(density) { otherLand.toPx() } else with(density) { land.toPx() }
        Orientation.PORTRAIT -> if (config.orientation==Configuration.ORIENTATION_PORTRAIT) with(density) { otherLand.toPx() } else with(density) { land.toPx() }
        else -> with(density) { land.toPx() }
    }
}

// 按屏幕横竖屏（Orientation）取值的 Compose API。
// 当前方向与 orientation 一致时取 rotateDp，否则取接收者本身。
@Composable
fun Dp.flwdpRotatePlain(rotateDp: Dp, orientation: Orientation = Orientation.LANDSCAPE): Dp {
    val config = LocalConfiguration.current
    // isMatch uses the same test as the other rotate helpers: any Orientation besides the two
    // named values never matches, so the receiver is kept.
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT  -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Returns rotateDp or the receiver as is; no DimenCache key or stamp is involved.
    return if (isMatch) rotateDp else this
}

/**
 * Pixel form of flwdpRotatePlain(Dp, Orientation); the labeled this@flwdpRotatePlainPx names the
 * receiver Dp inside the with(density) block, where a bare this would be the Density, and only the
 * chosen Dp is converted.
 */
@Composable
fun Dp.flwdpRotatePlainPx(rotateDp: Dp, orientation: Orientation = Orientation.LANDSCAPE): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT  -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return with(density) { (if (isMatch) rotateDp else this@flwdpRotatePlainPx).toPx() }
}

// ═══════════════════════════════════════════════
// UiMode 系列 Compose API（响应式）
@Composable
fun Dp.flsdpModePlain(uiModeDp: Dp, modeType: UiModeType): Dp {
    // getCurrentUiModeType() is compared with ==; when it equals modeType, uiModeDp is returned as
    // is, otherwise the receiver, with no scaling and no configuration or density read.
    val currentMode = getCurrentUiModeType()
    return if (currentMode == modeType) uiModeDp else this
}

/**
 * Pixel form of flsdpModePlain(Dp, UiModeType): the Dp is selected first and then converted, e.g.
 * 20.dp at density 2.5 gives 50f.
 */
@Composable
fun Dp.flsdpModePlainPx(uiModeDp: Dp, modeType: UiModeType): Float {
    val density = LocalDensity.current
    val currentMode = getCurrentUiModeType()
    return with(density) { (if (currentMode == modeType) uiModeDp else this@flsdpModePlainPx).toPx() }
}

/**
 * The body is the same selection as flsdpModePlain(Dp, UiModeType): uiModeDp when the current mode
 * equals modeType, else the receiver, unscaled.
 */
@Composable
fun Dp.flhdpModePlain(uiModeDp: Dp, modeType: UiModeType): Dp {
    val currentMode = getCurrentUiModeType()
    return if (currentMode == modeType) uiModeDp else this
}

/**
 * Pixel form of flhdpModePlain(Dp, UiModeType); the labeled receiver is converted with the local
 * density when the mode does not match.
 */
@Composable
fun Dp.flhdpModePlainPx(uiModeDp: Dp, modeType: UiModeType): Float {
    val density = LocalDensity.current
    val currentMode = getCurrentUiModeType()
    return with(density) { (if (currentMode == modeType) uiModeDp else this@flhdpModePlainPx).toPx() }
}

/**
 * Again the same mode selection, returning uiModeDp or the receiver without any fill calculation.
 */
@Composable
fun Dp.flwdpModePlain(uiModeDp: Dp, modeType: UiModeType): Dp {
    val currentMode = getCurrentUiModeType()
    return if (currentMode == modeType) uiModeDp else this
}

/**
 * Pixel form of flwdpModePlain(Dp, UiModeType); only one of the two Dp values is converted each
 * call.
 */
@Composable
fun Dp.flwdpModePlainPx(uiModeDp: Dp, modeType: UiModeType): Float {
    val density = LocalDensity.current
    val currentMode = getCurrentUiModeType()
    return with(density) { (if (currentMode == modeType) uiModeDp else this@flwdpModePlainPx).toPx() }
}

// ═══════════════════════════════════════════════
// Qualifier 系列 Compose API（响应式）
@Composable
fun Dp.flsdpQualifierPlain(qualifierDp: Dp, qualifier: DpQualifier, threshold: Number): Dp {
    // getQualifierValue reads the value for qualifier from the configuration and the comparison is
    // inclusive: a value of 600 against threshold 600 already returns qualifierDp, 599 returns the
    // receiver. threshold accepts any Number and is compared as Float.
    val config = LocalConfiguration.current
    return if (getQualifierValue(qualifier, config) >= threshold.toFloat()) qualifierDp else this
}

/**
 * Pixel form of flsdpQualifierPlain(Dp, DpQualifier, Number): the same inclusive threshold test
 * picks the Dp, which is then converted with the local density.
 */
@Composable
fun Dp.flsdpQualifierPlainPx(qualifierDp: Dp, qualifier: DpQualifier, threshold: Number): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        (if (getQualifierValue(qualifier, config) >= threshold.toFloat()) qualifierDp else this@flsdpQualifierPlainPx).toPx()
    }
}

/**
 * Same threshold selection as flsdpQualifierPlain(Dp, DpQualifier, Number); the choice depends
 * only on qualifier and threshold, not on any height reading of its own.
 */
@Composable
fun Dp.flhdpQualifierPlain(qualifierDp: Dp, qualifier: DpQualifier, threshold: Number): Dp {
    val config = LocalConfiguration.current
    return if (getQualifierValue(qualifier, config) >= threshold.toFloat()) qualifierDp else this
}

/**
 * Pixel form of flhdpQualifierPlain(Dp, DpQualifier, Number); the configuration is read for the
 * test and the density for the conversion.
 */
@Composable
fun Dp.flhdpQualifierPlainPx(qualifierDp: Dp, qualifier: DpQualifier, threshold: Number): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        (if (getQualifierValue(qualifier, config) >= threshold.toFloat()) qualifierDp else this@flhdpQualifierPlainPx).toPx()
    }
}

/**
 * Same inclusive threshold selection, returning qualifierDp or the receiver unscaled.
 */
@Composable
fun Dp.flwdpQualifierPlain(qualifierDp: Dp, qualifier: DpQualifier, threshold: Number): Dp {
    val config = LocalConfiguration.current
    return if (getQualifierValue(qualifier, config) >= threshold.toFloat()) qualifierDp else this
}

/**
 * Pixel form of flwdpQualifierPlain(Dp, DpQualifier, Number); the qualifier test runs inside
 * with(density) but does not use the density.
 */
@Composable
fun Dp.flwdpQualifierPlainPx(qualifierDp: Dp, qualifier: DpQualifier, threshold: Number): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        (if (getQualifierValue(qualifier, config) >= threshold.toFloat()) qualifierDp else this@flwdpQualifierPlainPx).toPx()
    }
}

// ═══════════════════════════════════════════════
// Screen 系列 Compose API（UiMode + Qualifier 双条件）
@Composable
fun Dp.flsdpScreenPlain(modeDp: Dp, modeType: UiModeType, qualifier: DpQualifier, threshold: Number): Dp {
    // Both conditions are evaluated before the choice, and modeDp is returned only when both hold.
    // Example: mode matches but the qualifier value is 599 against threshold 600, so the receiver
    // comes back.
    val config = LocalConfiguration.current
    val isModeMatch = getCurrentUiModeType() == modeType
    val isQualifierMatch = getQualifierValue(qualifier, config) >= threshold.toFloat()
    return if (isModeMatch && isQualifierMatch) modeDp else this
}

/**
 * Pixel form of flsdpScreenPlain(Dp, UiModeType, DpQualifier, Number): same two-condition choice,
 * then conversion of the chosen Dp.
 */
@Composable
fun Dp.flsdpScreenPlainPx(modeDp: Dp, modeType: UiModeType, qualifier: DpQualifier, threshold: Number): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isModeMatch = getCurrentUiModeType() == modeType
    val isQualifierMatch = getQualifierValue(qualifier, config) >= threshold.toFloat()
    return with(density) { (if (isModeMatch && isQualifierMatch) modeDp else this@flsdpScreenPlainPx).toPx() }
}

/**
 * Identical two-condition selection to flsdpScreenPlain(Dp, UiModeType, DpQualifier, Number);
 * nothing is scaled.
 */
@Composable
fun Dp.flhdpScreenPlain(modeDp: Dp, modeType: UiModeType, qualifier: DpQualifier, threshold: Number): Dp {
    val config = LocalConfiguration.current
    val isModeMatch = getCurrentUiModeType() == modeType
    val isQualifierMatch = getQualifierValue(qualifier, config) >= threshold.toFloat()
    return if (isModeMatch && isQualifierMatch) modeDp else this
}

/**
 * Pixel form of flhdpScreenPlain(Dp, UiModeType, DpQualifier, Number).
 */
@Composable
fun Dp.flhdpScreenPlainPx(modeDp: Dp, modeType: UiModeType, qualifier: DpQualifier, threshold: Number): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isModeMatch = getCurrentUiModeType() == modeType
    val isQualifierMatch = getQualifierValue(qualifier, config) >= threshold.toFloat()
    return with(density) { (if (isModeMatch && isQualifierMatch) modeDp else this@flhdpScreenPlainPx).toPx() }
}

/**
 * Same two-condition selection again, returning modeDp or the receiver as is.
 */
@Composable
fun Dp.flwdpScreenPlain(modeDp: Dp, modeType: UiModeType, qualifier: DpQualifier, threshold: Number): Dp {
    val config = LocalConfiguration.current
    val isModeMatch = getCurrentUiModeType() == modeType
    val isQualifierMatch = getQualifierValue(qualifier, config) >= threshold.toFloat()
    return if (isModeMatch && isQualifierMatch) modeDp else this
}

/**
 * Returns [screenValue] in px when the current UI mode is [uiModeType] and the
 * [qualifier] value reaches [qualifierValue]; otherwise this value in px.
 */
@Composable
fun Dp.flwdpScreenPlainPx(
    screenValue: Dp,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // This reads the currentUiModeType property where most siblings call getCurrentUiModeType();
    // the result is compared with == against uiModeType in the same way.
    val isUiModeMatch = currentUiModeType == uiModeType
    val isQualifierMatch = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()

    // Only the chosen Dp is converted, and both conditions must hold for screenValue to be used.
    return with(density) {
        if (isUiModeMatch && isQualifierMatch) {
            screenValue.toPx()
        } else {
            this@flwdpScreenPlainPx.toPx()
        }
    }
}

/**
 * Uses [defaultValue] with [base] when the device is in [orientation],
 * otherwise this value with DpQualifier.HEIGHT.
 */
@Composable
fun Int.flhdpRotate(
    defaultValue: Number,
    base: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    expectMatchAll: Boolean = false,
    disableCache: Boolean = false,
    autoCorrection: Float? = null
): Dp {
    // Int receiver: the base becomes a Float via toFloat(), e.g. 30 becomes 30f.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // isLandscape is true when the live orientation equals the orientation argument, so with
    // Orientation.PORTRAIT it is true on a portrait screen despite its name.
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Example: 30.flhdpRotate(40) in landscape gives width 40f with base; in portrait it gives 30f
    // with HEIGHT regardless of what base was passed.
    val width = if (isLandscape) {
        defaultValue.toFloat()
    } else {
        this.toFloat()
    }

    val qualifier = if (isLandscape) {
        base
    } else {
        DpQualifier.HEIGHT
    }

    // currentLandscape is the actual landscape state and is what goes into the key, unlike
    // isLandscape above, which depends on the orientation argument.
    val currentLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // expectMatchAll and disableCache take the two boolean key slots, third and seventh, and
    // autoCorrection the last; rememberFillDp receives them in the same order after the inverter.
    val buildKey = DimenCache.buildKey(
        width,
        currentLandscape,
        expectMatchAll,
        DimenCache.CalcType.FILL,
        qualifier,
        Inverter.DEFAULT,
        disableCache,
        DimenCache.ValueType.DP,
        autoCorrection
    )

    val layoutStamp = layoutRememberStamp(configuration, context)

    // context, qualifier and inverter are named in their own positions while the others are
    // positional, so every argument still lines up with rememberFillDp's parameter order.
    return rememberFillDp(
        buildKey,
        layoutStamp,
        context = context,
        width,
        configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        expectMatchAll,
        disableCache,
        autoCorrection
    )
}

@Composable
fun Int.flhdpRotatePx(
    defaultValue: Number,
    base: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    expectMatchAll: Boolean = false,
    disableCache: Boolean = false,
    autoCorrection: Float? = null
): Float {
    // Pixel form of Int.flhdpRotate: same base and qualifier choice, HEIGHT when the orientation
    // does not match.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Example: 30.flhdpRotatePx(40, DpQualifier.WIDTH) in landscape uses 40f with WIDTH, in
    // portrait 30f with HEIGHT.
    val width = if (isLandscape) {
        defaultValue.toFloat()
    } else {
        this.toFloat()
    }

    val qualifier = if (isLandscape) {
        base
    } else {
        DpQualifier.HEIGHT
    }

    val currentLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Only the value type slot differs from the key in Int.flhdpRotate for the same inputs.
    val buildKey = DimenCache.buildKey(
        width,
        currentLandscape,
        expectMatchAll,
        DimenCache.CalcType.FILL,
        qualifier,
        Inverter.DEFAULT,
        disableCache,
        DimenCache.ValueType.PX,
        autoCorrection
    )

    val layoutStamp = layoutRememberStamp(configuration, context)
    // The layout stamp is computed first because pxRememberStamp takes it as input together with
    // the density.
    val pxStamp = pxRememberStamp(layoutStamp, density)

    // density is passed by name right after context; the positional arguments around it keep
    // rememberFillPxFromDp's order.
    return rememberFillPxFromDp(
        buildKey,
        pxStamp,
        context = context,
        density = density,
        width,
        configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        expectMatchAll,
        disableCache,
        autoCorrection
    )
}

/**
 * Uses [defaultValue] when the device is in [orientation], otherwise this value;
 * [base] is kept in both cases.
 */
@Composable
fun Dp.flhdpRotate(
    defaultValue: Number,
    base: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    expectMatchAll: Boolean = false,
    disableCache: Boolean = false,
    autoCorrection: Float? = null
): Dp {
    // Dp receiver: base is kept as the qualifier whether or not the orientation matches.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The receiver path uses this.value, and base is used in both branches, unlike the Int
    // overload, which forces HEIGHT when not matched. Example: 30.dp.flhdpRotate(40,
    // DpQualifier.WIDTH) in portrait uses 30f with WIDTH.
    val width = if (isLandscape) {
        defaultValue.toFloat()
    } else {
        this.value
    }

    val currentLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The key is built from the chosen width and base, so matching and non-matching orientations
    // give different key bases whenever defaultValue differs from the receiver.
    val buildKey = DimenCache.buildKey(
        width,
        currentLandscape,
        expectMatchAll,
        DimenCache.CalcType.FILL,
        base,
        Inverter.DEFAULT,
        disableCache,
        DimenCache.ValueType.DP,
        autoCorrection
    )

    val layoutStamp = layoutRememberStamp(configuration, context)

    return rememberFillDp(
        buildKey,
        layoutStamp,
        context = context,
        width,
        configuration,
        qualifier = base,
        inverter = Inverter.DEFAULT,
        expectMatchAll,
        disableCache,
        autoCorrection
    )
}

@Composable
fun Dp.flhdpRotatePx(
    defaultValue: Number,
    base: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    expectMatchAll: Boolean = false,
    disableCache: Boolean = false,
    autoCorrection: Float? = null
): Float {
    // Pixel form of Dp.flhdpRotate; base again applies to both branches.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Example: 30.dp.flhdpRotatePx(40) in landscape computes from 40f, in portrait from 30f, both
    // on HEIGHT by default.
    val width = if (isLandscape) {
        defaultValue.toFloat()
    } else {
        this.value
    }

    val currentLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val buildKey = DimenCache.buildKey(
        width,
        currentLandscape,
        expectMatchAll,
        DimenCache.CalcType.FILL,
        base,
        Inverter.DEFAULT,
        disableCache,
        DimenCache.ValueType.PX,
        autoCorrection
    )

    // Layout stamp first, then the density-aware stamp built from it.
    val layoutStamp = layoutRememberStamp(configuration, context)
    val pxStamp = pxRememberStamp(layoutStamp, density)

    return rememberFillPxFromDp(
        buildKey,
        pxStamp,
        context = context,
        density = density,
        width,
        configuration,
        qualifier = base,
        inverter = Inverter.DEFAULT,
        expectMatchAll,
        disableCache,
        autoCorrection
    )
}

/**
 * Fills [defaultValue]; when the device is in [orientation], this value is used as the plain result.
 */
@Composable
fun Dp.flhdpRotatePlain(
    defaultValue: Number,
    base: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    expectMatchAll: Boolean = false,
    disableCache: Boolean = false,
    autoCorrection: Float? = null
): Dp {
    // Plain form: the fill always starts from defaultValue; the receiver is only forwarded.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The key and base always come from defaultValue; the orientation match and the receiver are
    // passed to rememberFillDp as its last two arguments instead of swapping the base.
    val width = defaultValue.toFloat()

    val currentLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val buildKey = DimenCache.buildKey(
        width,
        currentLandscape,
        expectMatchAll,
        DimenCache.CalcType.FILL,
        base,
        Inverter.DEFAULT,
        disableCache,
        DimenCache.ValueType.DP,
        autoCorrection
    )

    val layoutStamp = layoutRememberStamp(configuration, context)

    // isLandscape here is the match against the orientation argument, not the live landscape state
    // used in the key.
    return rememberFillDp(
        buildKey,
        layoutStamp,
        context = context,
        width,
        configuration,
        qualifier = base,
        inverter = Inverter.DEFAULT,
        expectMatchAll,
        disableCache,
        autoCorrection,
        isLandscape,
        this
    )
}

@Composable
fun Dp.flhdpRotatePlainPx(
    defaultValue: Number,
    base: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    expectMatchAll: Boolean = false,
    disableCache: Boolean = false,
    autoCorrection: Float? = null
): Float {
    // Pixel form of Dp.flhdpRotatePlain: same key from defaultValue, same match flag.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val width = defaultValue.toFloat()

    val currentLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val buildKey = DimenCache.buildKey(
        width,
        currentLandscape,
        expectMatchAll,
        DimenCache.CalcType.FILL,
        base,
        Inverter.DEFAULT,
        disableCache,
        DimenCache.ValueType.PX,
        autoCorrection
    )

    val layoutStamp = layoutRememberStamp(configuration, context)
    val pxStamp = pxRememberStamp(layoutStamp, density)

    // The receiver is converted to px before the call so the plain value is in pixels like the
    // result; for example 16.dp at density 3 gives 48f.
    val flhdpPx = with(density) { this@flhdpRotatePlainPx.toPx() }

    return rememberFillPxFromDp(
        buildKey,
        pxStamp,
        context = context,
        density = density,
        width,
        configuration,
        qualifier = base,
        inverter = Inverter.DEFAULT,
        expectMatchAll,
        disableCache,
        autoCorrection,
        isLandscape,
        flhdpPx
    )
}

/**
 * Uses [defaultValue] with [base] when the device is in [orientation],
 * otherwise this value with DpQualifier.WIDTH.
 */
@Composable
fun Int.flwdpRotate(
    defaultValue: Number,
    base: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    expectMatchAll: Boolean = false,
    disableCache: Boolean = false,
    autoCorrection: Float? = null
): Dp {
    // Int receiver on width: defaultValue with base when the orientation matches, else the
    // receiver with WIDTH.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val width = if (isLandscape) {
        defaultValue.toFloat()
    } else {
        this.toFloat()
    }

    // WIDTH replaces base when not matched. Example: 100.flwdpRotate(150, DpQualifier.HEIGHT) in
    // landscape computes 150f with HEIGHT; in portrait 100f with WIDTH.
    val qualifier = if (isLandscape) {
        base
    } else {
        DpQualifier.WIDTH
    }

    // The live landscape state enters the key independently of the orientation argument.
    val currentLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val buildKey = DimenCache.buildKey(
        width,
        currentLandscape,
        expectMatchAll,
        DimenCache.CalcType.FILL,
        qualifier,
        Inverter.DEFAULT,
        disableCache,
        DimenCache.ValueType.DP,
        autoCorrection
    )

    val layoutStamp = layoutRememberStamp(configuration, context)

    return rememberFillDp(
        buildKey,
        layoutStamp,
        context = context,
        width,
        configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        expectMatchAll,
        disableCache,
        autoCorrection
    )
}

    // ==========================================
    // 核心旋转视图扩展函数 (FullLineWidth (rotationWidth))
    // ==========================================

    /** 结果类型为 Dp (Float) */
    // 1. 核心 Dp 转换
        @Composable
        fun Dp.flwdpRotate(rotation: Number, qualifier: DpQualifier = DpQualifier.WIDTH, orientationType: Orientation = Orientation.LANDSCAPE, isFix: Boolean = false, isSDp: Boolean = false, maxDp: Float? = null): Float {
            // Reading the configuration makes this call recompose when the screen rotates, so
            // isRotate is re-evaluated.
            val configuration = LocalConfiguration.current
            val context = LocalContext.current
            val isRotate = when (orientationType) {
             Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
             Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                else -> false

            }
            // The receiver path uses this.value, and the caller's qualifier is kept in both
            // branches; WIDTH is only its default.
            val initialValue =
                if (isRotate) { rotation.toFloat() } else { this.value }
            val isLandOrPort = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            val calcType = CalcType.FILL
            val inverter = Inverter.DEFAULT
            val valueType = ValueType.DP
            // isFix and isSDp sit in the two boolean slots and maxDp last; the named calcType,
            // qualifier, inverter and valueType stand in their own positions so the positional
            // ones still line up.
            val key = DimenCache.buildKey(
                initialValue,
                isLandOrPort,
                isFix,
                calcType = calcType,
                qualifier = qualifier,
                inverter = inverter,
                isSDp,
                valueType = valueType,
                maxDp
            )
            val stamp = layoutRememberStamp(configuration, context)
            // rememberFillDp returns a Dp; .value unwraps it to the raw Float this function
            // declares, so callers get a number rather than a Dp.
            return rememberFillDp(
                key = key,
                stamp = stamp,
                context = context,
                value = initialValue,
                configuration,
                qualifier = qualifier,
                inverter = inverter,
                isFix,
                isSDp,
                maxDp
            ).value
        }

        /** 结果类型为 直接返回 px (Float) */
        // 2. 核心 Px 转换
            @Composable
        fun Int.flwdpRotatePx(rotation: Number, qualifier: DpQualifier = DpQualifier.WIDTH, orientationType: Orientation = Orientation.LANDSCAPE, isFix: Boolean = false, isSDp: Boolean = false, maxDp: Float? = null): Float {
            // Int receiver, pixel result: the base and qualifier switch together with the
            // orientation match.
            val configuration = LocalConfiguration.current
            val context = LocalContext.current
            val density = LocalDensity.current

            val isRotate = when (orientationType) {
             Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
             Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                else -> false
            }

            val initialValue =
                if (isRotate) { rotation.toFloat() } else { this.toFloat() }
            // Like Int.flwdpRotate, the non-matching branch drops the caller's qualifier and uses
            // WIDTH. Example: 10.flwdpRotatePx(14, DpQualifier.HEIGHT) in portrait computes 10f on
            // WIDTH.
            val initialQualifier =
                if (isRotate) { qualifier } else { DpQualifier.WIDTH }
            val isLandOrPort = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            val calcType = CalcType.FILL
            val inverter = Inverter.DEFAULT
            val valueType = ValueType.PX
            val key = DimenCache.buildKey(
                initialValue,
                isLandOrPort,
                isFix,
                calcType = calcType,
                qualifier = initialQualifier,
                inverter = inverter,
                isSDp,
                valueType = valueType,
                maxDp
            )

            // The layout stamp feeds pxRememberStamp, which also takes the density; the result is
            // the stamp passed on.
            val stamp = layoutRememberStamp(configuration, context)
            val pxStamp = pxRememberStamp(stamp, density)

            return rememberFillPxFromDp(
                key = key,
                stamp = pxStamp,
                context = context,
                density = density,
                value = initialValue,
                configuration,
                qualifier = initialQualifier,
                inverter = inverter,
                isFix,
                isSDp,
                maxDp
            )
        }

        /** 结果类型为 直接返回 px (Float) */
        @Composable
        fun Dp.flwdpRotatePx(rotation: Number, qualifier: DpQualifier = DpQualifier.WIDTH, orientationType: Orientation = Orientation.LANDSCAPE, isFix: Boolean = false, isSDp: Boolean = false, maxDp: Float? = null): Float {
            // Dp receiver, pixel result: the caller's qualifier applies in both orientations.
            val configuration = LocalConfiguration.current
            val context = LocalContext.current
            val density = LocalDensity.current

            val isRotate = when (orientationType) {
             Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
             Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                else -> false
            }

            // Example: 10.dp.flwdpRotatePx(14) in landscape computes 14f, in portrait 10f, both on
            // WIDTH by default.
            val initialValue =
                if (isRotate) { rotation.toFloat() } else { this.value }
            val isLandOrPort = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            val calcType = CalcType.FILL
            val inverter = Inverter.DEFAULT
            val valueType = ValueType.PX
            val key = DimenCache.buildKey(
                initialValue,
                isLandOrPort,
                isFix,
                calcType = calcType,
                qualifier = qualifier,
                inverter = inverter,
                isSDp,
                valueType = valueType,
                maxDp
            )

            val stamp = layoutRememberStamp(configuration, context)
            val pxStamp = pxRememberStamp(stamp, density)

            // The Float from rememberFillPxFromDp is returned unchanged.
            return rememberFillPxFromDp(
                key = key,
                stamp = pxStamp,
                context = context,
                density = density,
                value = initialValue,
                configuration,
                qualifier = qualifier,
                inverter = inverter,
                isFix,
                isSDp,
                maxDp
            )
        }

        /** 结果类型为 Dp (Float)  适用于外层已经算过 Dp的情况*/
        // 3. Plain 版本
        @Composable
        fun Dp.flwdpRotatePlain(rotation: Number, qualifier: DpQualifier = DpQualifier.WIDTH, orientationType: Orientation = Orientation.LANDSCAPE, isFix: Boolean = false, isSDp: Boolean = false, maxDp: Float? = null): Float {
            // Plain rotate form with a Float result: the key never depends on the receiver.
            val configuration = LocalConfiguration.current
            val context = LocalContext.current

            val isRotate = when (orientationType) {
             Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
             Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                else -> false
            }
            // initialValue is always rotation, so the key and base are the same in both
            // orientations; isRotate and the receiver travel separately into rememberFillDp.
            val initialValue = rotation.toFloat()
            // The live landscape flag still varies the key, even though the base does not.
            val isLandOrPort = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            val calcType = CalcType.FILL
            val inverter = Inverter.DEFAULT
            val valueType = ValueType.DP
            val key = DimenCache.buildKey(
                initialValue,
                isLandOrPort,
                isFix,
                calcType = calcType,
                qualifier = qualifier,
                inverter = inverter,
                isSDp,
                valueType = valueType,
                maxDp
            )

            val stamp = layoutRememberStamp(configuration, context)

            // 关键点：传入 isRotate，rotatedBaseSource = 接收者的 dp 值
            return rememberFillDp(
                key, stamp, context, initialValue, configuration,
                qualifier, inverter, isFix, isSDp, maxDp,
                isRotate, this
            ).value
        }



        /** 结果类型为 Px (Float)  适用于外层已经算过 Dp的情况*/
       // 4. Plain 版本 (Px)
       @Composable
        fun Dp.flwdpRotatePlainPx(rotation: Number, qualifier: DpQualifier = DpQualifier.WIDTH, orientationType: Orientation = Orientation.LANDSCAPE, isFix: Boolean = false, isSDp: Boolean = false, maxDp: Float? = null): Float {
            // Pixel plain rotate form: same key from rotation, with the receiver converted to px
            // as the plain value.
            val configuration = LocalConfiguration.current
            val context = LocalContext.current
            val density = LocalDensity.current

            val isRotate = when (orientationType) {
                Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                else -> false
            }

            // Base is always rotation, as in Dp.flwdpRotatePlain, e.g. rotation 20 gives 20f in
            // both orientations.
            val initialValue =  rotation.toFloat()
            val isLandOrPort = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            val calcType = CalcType.FILL
            val inverter = Inverter.DEFAULT
            val valueType = ValueType.PX
            val key = DimenCache.buildKey(
                initialValue,
                isLandOrPort,
                isFix,
                calcType = calcType,
                qualifier = qualifier,
                inverter = inverter,
                isSDp,
                valueType = valueType,
                maxDp
            )

            val stamp = layoutRememberStamp(configuration, context)
            val pxStamp = pxRememberStamp(stamp, density)

            // The last two arguments are the orientation match and the receiver in pixels,
            // computed with the same density passed by name.
            return rememberFillPxFromDp(
                key = key, stamp = pxStamp, context = context, density = density, value = initialValue, configuration,
                qualifier = qualifier, inverter = inverter, isFix, isSDp, maxDp,
                isRotate, with(density) { this@flwdpRotatePlainPx.toPx() }
            )
        }

/**
 * 模式切换扩展函数 (直接在 dp 维度进行比较与适配)
 */
//5.
// 请确保你引入的是我们定义的 UiModeType
@Composable
fun Int.flsdpMode(modeDp: Number, type: UiModeType, qualifier: DpQualifier? = null, isFix: Boolean = false, isSDp: Boolean = false, maxDp: Float? = null): Float {
    // Int receiver switched by UI mode; the result is unwrapped to Float.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // currentUiModeType is a property read compared against type. When equal, modeDp and the
    // caller's qualifier (or SMALL_WIDTH if null) are used; otherwise the receiver with
    // SMALL_WIDTH. Example: 14.flsdpMode(18, type, DpQualifier.HEIGHT) outside that mode computes
    // 14f on SMALL_WIDTH.
    val isMatched = currentUiModeType == type
    val initialValue =
        if (isMatched) { modeDp.toFloat() } else { this.toFloat() }
    val initialQualifier =
        if (isMatched) { qualifier ?: DpQualifier.SMALL_WIDTH } else { DpQualifier.SMALL_WIDTH }

    val isLandOrPort = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.FILL
    val inverter = Inverter.DEFAULT
    val valueType = ValueType.DP
    val key = DimenCache.buildKey(
        initialValue,
        isLandOrPort,
        isFix,
        calcType = calcType,
        qualifier = initialQualifier,
        inverter = inverter,
        isSDp,
        valueType = valueType,
        maxDp
    )
    val stamp = layoutRememberStamp(configuration, context)
    // .value turns the Dp from rememberFillDp into the Float the function declares.
    return rememberFillDp(
        key = key,
        stamp = stamp,
        context = context,
        value = initialValue,
        configuration,
        qualifier = initialQualifier,
        inverter = inverter,
        isFix,
        isSDp,
        maxDp
    ).value
}

        @Composable
        fun Int.flsdpModePx(modeDp: Number, type: UiModeType, qualifier: DpQualifier? = null, isFix: Boolean = false, isSDp: Boolean = false, maxDp: Float? = null): Float {
            // Pixel form of Int.flsdpMode with the same mode and qualifier choice.
            val configuration = LocalConfiguration.current
            val context = LocalContext.current
            val density = LocalDensity.current

            val isMatched = currentUiModeType == type
            val initialValue =
                if (isMatched) { modeDp.toFloat() } else { this.toFloat() }
             // A null qualifier becomes SMALL_WIDTH in the matching branch, and the non-matching
             // branch ignores it entirely.
             val initialQualifier =
                if (isMatched) { qualifier ?: DpQualifier.SMALL_WIDTH } else { DpQualifier.SMALL_WIDTH }

            val isLandOrPort = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            val calcType = CalcType.FILL
            val inverter = Inverter.DEFAULT
            val valueType = ValueType.PX
            val key = DimenCache.buildKey(
                initialValue,
                isLandOrPort,
                isFix,
                calcType = calcType,
                qualifier = initialQualifier,
                inverter = inverter,
                isSDp,
                valueType = valueType,
                maxDp
            )

            // The layout stamp and density together produce the stamp used for pixel output.
            val stamp = layoutRememberStamp(configuration, context)
            val pxStamp = pxRememberStamp(stamp, density)

            return rememberFillPxFromDp(
                key = key,
                stamp = pxStamp,
                context = context,
                density = density,
                value = initialValue,
                configuration,
                qualifier = initialQualifier,
                inverter = inverter,
                isFix,
                isSDp,
                maxDp
            )
        }

/**
 * Fill dimension on the smallest width; [paramValue] replaces this value while the
 * current UI mode is [type].
 */
@Composable
fun Dp.flsdpMode(
    paramValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    strict: Boolean = false,
    maxPx: Float? = null
): Dp {
    // Dp receiver switched by UI mode; the resolved qualifier applies in both branches.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isCurrentType = getCurrentUiModeType() == type
    // The parameter is shadowed by a local var so the null default can be replaced; from here on
    // qualifier is never null and is used whatever the mode.
    var qualifier = qualifier
    if (qualifier == null) qualifier = DpQualifier.SMALL_WIDTH
    // value here is the receiver Dp's value property, e.g. 12.dp gives 12f; paramValue replaces it
    // only while the mode matches.
    val baseValue = if (isCurrentType) paramValue.toFloat() else value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    val valueType = DimenCache.ValueType.DP
    // invert and strict fill the two boolean slots and maxPx the last, in the same order
    // rememberFillDp receives them.
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, invert, calcType, qualifier, inverter, strict, valueType, maxPx)
    val stamp = layoutRememberStamp(configuration, context)

    return rememberFillDp(
        cacheKey,
        stamp,
        context,
        baseValue,
        configuration,
        qualifier,
        inverter,
        invert,
        strict,
        maxPx
    )
}

/** Pixel form of [flsdpMode]. */
@Composable
fun Dp.flsdpModePx(
    paramValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    strict: Boolean = false,
    maxPx: Float? = null
): Float {
    // Pixel form of Dp.flsdpMode: same qualifier resolution and same base choice.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isCurrentType = getCurrentUiModeType() == type
    var qualifier = qualifier
    if (qualifier == null) qualifier = DpQualifier.SMALL_WIDTH
    // Example: 12.dp.flsdpModePx(16, type) computes 16f while the current mode is type and 12f
    // otherwise, both on SMALL_WIDTH.
    val baseValue = if (isCurrentType) paramValue.toFloat() else value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    val valueType = DimenCache.ValueType.PX
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, invert, calcType, qualifier, inverter, strict, valueType, maxPx)
    // The stamp is built inline: layout stamp first, then combined with the density.
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberFillPxFromDp(
        cacheKey,
        stamp,
        context,
        density,
        baseValue,
        configuration,
        qualifier,
        inverter,
        invert,
        strict,
        maxPx
    )
}

/**
 * Fill dimension of [paramValue] on the smallest width; this value is handed on as the
 * fallback, used according to whether the current UI mode is [type].
 */
@Composable
fun Dp.flsdpModePlain(
    paramValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    strict: Boolean = false,
    maxPx: Float? = null
): Dp {
    // Plain mode form: the key is built from paramValue whatever the mode.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // isCurrentType does not change the base here; it is forwarded with the receiver as the last
    // two arguments.
    val isCurrentType = getCurrentUiModeType() == type
    var qualifier = qualifier
    if (qualifier == null) qualifier = DpQualifier.SMALL_WIDTH
    // Base is always paramValue, e.g. 16 gives 16f in every mode.
    val baseValue = paramValue.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    val valueType = DimenCache.ValueType.DP
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, invert, calcType, qualifier, inverter, strict, valueType, maxPx)
    val stamp = layoutRememberStamp(configuration, context)

    return rememberFillDp(
        cacheKey,
        stamp,
        context,
        baseValue,
        configuration,
        qualifier,
        inverter,
        invert,
        strict,
        maxPx,
        isCurrentType,
        this
    )
}

/** Pixel form of [flsdpModePlain]; the fallback is this value converted to pixels. */
@Composable
fun Dp.flsdpModePlainPx(
    paramValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    strict: Boolean = false,
    maxPx: Float? = null
): Float {
    // Pixel plain mode form; the key is built from paramValue as in Dp.flsdpModePlain.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isCurrentType = getCurrentUiModeType() == type
    var qualifier = qualifier
    if (qualifier == null) qualifier = DpQualifier.SMALL_WIDTH
    val baseValue = paramValue.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    val valueType = DimenCache.ValueType.PX
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, invert, calcType, qualifier, inverter, strict, valueType, maxPx)
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    // The trailing plain value is the receiver in pixels, converted with the same density as the
    // result.
    return rememberFillPxFromDp(
        cacheKey,
        stamp,
        context,
        density,
        baseValue,
        configuration,
        qualifier,
        inverter,
        invert,
        strict,
        maxPx,
        isCurrentType,
        with(density) { this@flsdpModePlainPx.toPx() }
    )
}

/**
 * Fill dimension on the height; [paramValue] replaces this value while the current UI
 * mode is [type], otherwise the height qualifier is always used.
 */
@Composable
fun Int.flhdpMode(
    paramValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    strict: Boolean = false,
    maxPx: Float? = null
): Dp {
    // Int receiver on HEIGHT switched by UI mode.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isCurrentType = getCurrentUiModeType() == type
    var qualifier = qualifier
    if (qualifier == null) qualifier = DpQualifier.HEIGHT
    val baseValue = if (isCurrentType) paramValue.toFloat() else toFloat()
    // Outside the mode the qualifier is overwritten with HEIGHT even if the caller passed one;
    // inside, a null qualifier already became HEIGHT above. Example: 10.flhdpMode(12, t,
    // DpQualifier.WIDTH) computes 12f with WIDTH in mode t and 10f with HEIGHT otherwise.
    if (!isCurrentType) qualifier = DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    val valueType = DimenCache.ValueType.DP
    // The key uses the qualifier after both reassignments, so it matches what rememberFillDp
    // receives.
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, invert, calcType, qualifier, inverter, strict, valueType, maxPx)
    val stamp = layoutRememberStamp(configuration, context)

    return rememberFillDp(
        cacheKey,
        stamp,
        context,
        baseValue,
        configuration,
        qualifier,
        inverter,
        invert,
        strict,
        maxPx
    )
}

/** Pixel form of [Int.flhdpMode]. */
@Composable
fun Int.flhdpModePx(
    paramValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    strict: Boolean = false,
    maxPx: Float? = null
): Float {
    // Pixel form of Int.flhdpMode with the same HEIGHT override outside the mode.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isCurrentType = getCurrentUiModeType() == type
    var qualifier = qualifier
    if (qualifier == null) qualifier = DpQualifier.HEIGHT
    val baseValue = if (isCurrentType) paramValue.toFloat() else toFloat()
    // This reassignment must stay after baseValue's branch test uses isCurrentType; both read the
    // same flag, so their order does not change the result.
    if (!isCurrentType) qualifier = DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    val valueType = DimenCache.ValueType.PX
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, invert, calcType, qualifier, inverter, strict, valueType, maxPx)
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberFillPxFromDp(
        cacheKey,
        stamp,
        context,
        density,
        baseValue,
        configuration,
        qualifier,
        inverter,
        invert,
        strict,
        maxPx
    )
}

/**
 * Fill dimension on the height; [paramValue] replaces this value while the current UI
 * mode is [type].
 */
@Composable
fun Dp.flhdpMode(
    paramValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    strict: Boolean = false,
    maxPx: Float? = null
): Dp {
    // Dp receiver on HEIGHT by default, switched by UI mode.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isCurrentType = getCurrentUiModeType() == type
    var qualifier = qualifier
    if (qualifier == null) qualifier = DpQualifier.HEIGHT
    // The Dp receiver keeps the resolved qualifier in both branches; there is no HEIGHT override
    // here, unlike Int.flhdpMode.
    val baseValue = if (isCurrentType) paramValue.toFloat() else value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    val valueType = DimenCache.ValueType.DP
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, invert, calcType, qualifier, inverter, strict, valueType, maxPx)
    val stamp = layoutRememberStamp(configuration, context)

    return rememberFillDp(
        cacheKey,
        stamp,
        context,
        baseValue,
        configuration,
        qualifier,
        inverter,
        invert,
        strict,
        maxPx
    )
}

/** Pixel form of [Dp.flhdpMode]. */
@Composable
fun Dp.flhdpModePx(
    paramValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    strict: Boolean = false,
    maxPx: Float? = null
): Float {
    // Pixel form of Dp.flhdpMode; the resolved qualifier again applies in both branches.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isCurrentType = getCurrentUiModeType() == type
    var qualifier = qualifier
    if (qualifier == null) qualifier = DpQualifier.HEIGHT
    // Example: 10.dp.flhdpModePx(12, t, DpQualifier.WIDTH) computes 12f in mode t and 10f
    // otherwise, both on WIDTH.
    val baseValue = if (isCurrentType) paramValue.toFloat() else value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    val valueType = DimenCache.ValueType.PX
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, invert, calcType, qualifier, inverter, strict, valueType, maxPx)
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberFillPxFromDp(
        cacheKey,
        stamp,
        context,
        density,
        baseValue,
        configuration,
        qualifier,
        inverter,
        invert,
        strict,
        maxPx
    )
}

// Fills with [number] while the current UI mode is [type]; otherwise fills with the receiver by width.
@Composable
fun Int.flwdpMode(number: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, clamped: Boolean = false, limit: Float? = null): Dp {
    // Int receiver switched by UI mode, defaulting to WIDTH.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val enabled = getCurrentUiModeType() == type
    // resolvedQualifier is only a default; calcQualifier below decides what is actually used.
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    val value = if (enabled) number.toFloat() else this.toFloat()
    // Outside the mode WIDTH is used regardless of qualifier. Example: 20.flwdpMode(30, t,
    // DpQualifier.HEIGHT) computes 30f on HEIGHT in mode t and 20f on WIDTH otherwise.
    val calcQualifier = if (enabled) resolvedQualifier else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        inverted,
        DimenCache.CalcType.FILL,
        calcQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.DP,
        limit
    )
    val stamp = layoutRememberStamp(configuration, context)
    // inverted, clamped and limit follow the inverter in the same order they occupy in the key.
    return rememberFillDp(key, stamp, context, value, configuration, calcQualifier, Inverter.DEFAULT, inverted, clamped, limit)
}

// Pixel variant of Int.flwdpMode.
@Composable
fun Int.flwdpModePx(number: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, clamped: Boolean = false, limit: Float? = null): Float {
    // Pixel form of Int.flwdpMode with the same WIDTH rule outside the mode.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val enabled = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    val value = if (enabled) number.toFloat() else this.toFloat()
    val calcQualifier = if (enabled) resolvedQualifier else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        inverted,
        DimenCache.CalcType.FILL,
        calcQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.PX,
        limit
    )
    // Layout stamp and density are combined inline into the pixel stamp.
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillPxFromDp(key, stamp, context, density, value, configuration, calcQualifier, Inverter.DEFAULT, inverted, clamped, limit)
}

// Fills with [number] while the current UI mode is [type]; otherwise fills with the receiver's value.
@Composable
fun Dp.flwdpMode(number: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, clamped: Boolean = false, limit: Float? = null): Dp {
    // Dp receiver switched by UI mode; the resolved qualifier applies in both branches.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val enabled = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    val value = if (enabled) number.toFloat() else this.value
    // calcQualifier equals resolvedQualifier in both branches here, unlike Int.flwdpMode, which
    // forces WIDTH outside the mode.
    val calcQualifier = resolvedQualifier
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        inverted,
        DimenCache.CalcType.FILL,
        calcQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.DP,
        limit
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberFillDp(key, stamp, context, value, configuration, calcQualifier, Inverter.DEFAULT, inverted, clamped, limit)
}

// Pixel variant of Dp.flwdpMode.
@Composable
fun Dp.flwdpModePx(number: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, clamped: Boolean = false, limit: Float? = null): Float {
    // Pixel form of Dp.flwdpMode.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val enabled = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    // Example: 20.dp.flwdpModePx(30, t) computes 30f in mode t and 20f otherwise, both on WIDTH by
    // default.
    val value = if (enabled) number.toFloat() else this.value
    val calcQualifier = resolvedQualifier
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        inverted,
        DimenCache.CalcType.FILL,
        calcQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.PX,
        limit
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillPxFromDp(key, stamp, context, density, value, configuration, calcQualifier, Inverter.DEFAULT, inverted, clamped, limit)
}

// Fills with [number] by width; the receiver is handed on as the plain value outside the [type] mode.
@Composable
fun Dp.flwdpModePlain(number: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, clamped: Boolean = false, limit: Float? = null): Dp {
    // Plain mode form on width: the key is built from number in every mode.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val enabled = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    // Base is always number; enabled and the receiver go to rememberFillDp as its final two
    // arguments.
    val value = number.toFloat()
    val calcQualifier = resolvedQualifier
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        inverted,
        DimenCache.CalcType.FILL,
        calcQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.DP,
        limit
    )
    val stamp = layoutRememberStamp(configuration, context)
    // The receiver Dp is passed as is, while the pixel variant converts it first.
    return rememberFillDp(key, stamp, context, value, configuration, calcQualifier, Inverter.DEFAULT, inverted, clamped, limit, enabled, this)
}

// Pixel variant of Dp.flwdpModePlain.
@Composable
fun Dp.flwdpModePlainPx(number: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, clamped: Boolean = false, limit: Float? = null): Float {
    // Pixel plain mode form on width.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val enabled = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    val value = number.toFloat()
    val calcQualifier = resolvedQualifier
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        inverted,
        DimenCache.CalcType.FILL,
        calcQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.PX,
        limit
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    // The final argument converts the receiver with the same density passed earlier, so plain and
    // computed values share the pixel unit.
    return rememberFillPxFromDp(key, stamp, context, density, value, configuration, calcQualifier, Inverter.DEFAULT, inverted, clamped, limit, enabled, with(density) { this@flwdpModePlainPx.toPx() })
}

// Fills with [number] by height; the receiver is handed on as the plain value outside the [type] mode.
@Composable
fun Dp.flhdpModePlain(number: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, clamped: Boolean = false, limit: Float? = null): Dp {
    // Plain mode form defaulting to HEIGHT; the key comes from number in every mode.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val enabled = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    // Example: 12.dp.flhdpModePlain(18, t) always keys on 18f with HEIGHT; enabled tells
    // rememberFillDp whether mode t is current.
    val value = number.toFloat()
    val calcQualifier = resolvedQualifier
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        inverted,
        DimenCache.CalcType.FILL,
        calcQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.DP,
        limit
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberFillDp(key, stamp, context, value, configuration, calcQualifier, Inverter.DEFAULT, inverted, clamped, limit, enabled, this)
}

// Pixel variant of Dp.flhdpModePlain.
@Composable
fun Dp.flhdpModePlainPx(number: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, clamped: Boolean = false, limit: Float? = null): Float {
    // Pixel plain mode form defaulting to HEIGHT.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val enabled = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val value = number.toFloat()
    val calcQualifier = resolvedQualifier
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        inverted,
        DimenCache.CalcType.FILL,
        calcQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.PX,
        limit
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    // The receiver is converted to pixels for the trailing plain argument.
    return rememberFillPxFromDp(key, stamp, context, density, value, configuration, calcQualifier, Inverter.DEFAULT, inverted, clamped, limit, enabled, with(density) { this@flhdpModePlainPx.toPx() })
}

/**
 * Gets fill dimension with a configurable qualifier range using **dp-based** values.
 *
 * This function allows dynamic switching between two different dp values based on a
 * screen qualifier condition. When the value of [qualifier] for the current configuration
 * is at least [qualifier1Value], [override1Value] is used with [override1Qualifier]
 * (or [DpQualifier.SMALL_WIDTH] when it is null); otherwise the receiver is used with
 * [DpQualifier.SMALL_WIDTH].
 *
 * Example:
 * ```kotlin
 * val fill = 24.flsdpQualifier(
 *     override1Value = 28,
 *     qualifier = DpQualifier.SMALL_WIDTH,
 *     qualifier1Value = 600,
 * )
 * ```
 *
 * @receiver dp value for the base range (where the qualifier condition does not match).
 * @param override1Value dp value for the override range
 * @param qualifier qualifier type to evaluate (required).
 * @param qualifier1Value Qualifier value to compare (required).
 *
 * @return Fill dp value
 */
@Composable
fun Number.flsdpQualifier(
    override1Value: Number,
    qualifier: DpQualifier,
    qualifier1Value: Number,
    override1Qualifier: DpQualifier? = null,

    sqrtMode: Boolean = false,
    dsMode: Boolean = false,
    designSize: Float? = null,
): Float {
    // The configuration is read both for the qualifier test and for the landscape flag in the key.
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current

    val q = getQualifierValue(qualifier, configuration)
    // The comparison is inclusive: a qualifier value equal to qualifier1Value selects the
    // override.
    val isOverride = q >= qualifier1Value.toFloat()

    // With the KDoc example (receiver 24, override 28, threshold 600) a qualifier value of 600 or
    // more gives 28f and below gives 24f; with override1Qualifier null, both use SMALL_WIDTH.
    val value = if (isOverride) override1Value.toFloat() else toFloat()
    // The local qualifier shadows the parameter; from here on qualifier means the fill qualifier,
    // and the one used for the threshold test is no longer reachable by that name.
    val qualifier = if (isOverride && override1Qualifier != null) override1Qualifier else DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // sqrtMode and dsMode fill the two boolean slots and designSize the last, in the order
    // rememberFillDp receives them.
    val key = DimenCache.buildKey(value, isLandscape, sqrtMode, DimenCache.CalcType.FILL, qualifier, Inverter.DEFAULT, dsMode, DimenCache.ValueType.DP, designSize)
    val stamp = layoutRememberStamp(configuration, ctx)

    // .value unwraps the Dp from rememberFillDp into the declared Float.
    return rememberFillDp(key, stamp, ctx, value, configuration, qualifier, Inverter.DEFAULT, sqrtMode, dsMode, designSize).value
}

/**
 * Pixel-returning variant of [flsdpQualifier]. Returns current dp value as px.
 */
@Composable
fun Number.flsdpQualifierPx(
    override1Value: Number,
    qualifier: DpQualifier,
    qualifier1Value: Number,
    override1Qualifier: DpQualifier? = null,

    sqrtMode: Boolean = false,
    dsMode: Boolean = false,
    designSize: Float? = null,
): Float {
    // Pixel form of Number.flsdpQualifier; the threshold test happens before the qualifier name is
    // shadowed.
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val q = getQualifierValue(qualifier, configuration)
    val isOverride = q >= qualifier1Value.toFloat()
    val value = if (isOverride) override1Value.toFloat() else toFloat()
    // override1Qualifier is used only together with a met threshold; otherwise SMALL_WIDTH.
    val qualifier = if (isOverride && override1Qualifier != null) override1Qualifier else DpQualifier.SMALL_WIDTH

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(value, isLandscape, sqrtMode, DimenCache.CalcType.FILL, qualifier, Inverter.DEFAULT, dsMode, DimenCache.ValueType.PX, designSize)
    // The pixel stamp wraps the layout stamp with the density.
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, ctx), density)

    return rememberFillPxFromDp(key, stamp, ctx, density, value, configuration, qualifier, Inverter.DEFAULT, sqrtMode, dsMode, designSize)
}

/**
 * [Dp] overload of [flsdpQualifier]: the receiver dp is the base value.
 *
 * Unlike the [Number] overload, [override1Qualifier] (or [DpQualifier.SMALL_WIDTH] when null)
 * is used whether or not the qualifier condition matches.
 */
@Composable
fun Dp.flsdpQualifier(
    override1Value: Number,
    qualifier: DpQualifier,
    qualifier1Value: Number,
    override1Qualifier: DpQualifier? = null,

    sqrtMode: Boolean = false,
    dsMode: Boolean = false,
    designSize: Float? = null,
): Float {
    // Dp receiver: the threshold test picks the base only, not the fill qualifier.
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current

    val q = getQualifierValue(qualifier, configuration)
    val isOverride = q >= qualifier1Value.toFloat()

    // Example: 24.dp.flsdpQualifier(28, DpQualifier.SMALL_WIDTH, 600, DpQualifier.WIDTH) computes
    // 28f on WIDTH at a qualifier value of 600 or more and 24f on WIDTH below it.
    val value = if (isOverride) override1Value.toFloat() else this.value
    val qualifier = override1Qualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(value, isLandscape, sqrtMode, DimenCache.CalcType.FILL, qualifier, Inverter.DEFAULT, dsMode, DimenCache.ValueType.DP, designSize)
    val stamp = layoutRememberStamp(configuration, ctx)

    // Result is unwrapped from Dp to Float, matching the Number overload.
    return rememberFillDp(key, stamp, ctx, value, configuration, qualifier, Inverter.DEFAULT, sqrtMode, dsMode, designSize).value
}

/** Pixel-returning variant of the [Dp] overload of [flsdpQualifier]. */
@Composable
fun Dp.flsdpQualifierPx(
    override1Value: Number,
    qualifier: DpQualifier,
    qualifier1Value: Number,
    override1Qualifier: DpQualifier? = null,

    sqrtMode: Boolean = false,
    dsMode: Boolean = false,
    designSize: Float? = null,
): Float {
    // Pixel form of the Dp overload; the fill qualifier is fixed before the threshold result is
    // known to the call.
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val q = getQualifierValue(qualifier, configuration)
    val isOverride = q >= qualifier1Value.toFloat()
    // this.value is the receiver in dp units; conversion to pixels is left to
    // rememberFillPxFromDp.
    val value = if (isOverride) override1Value.toFloat() else this.value
    val qualifier = override1Qualifier ?: DpQualifier.SMALL_WIDTH

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(value, isLandscape, sqrtMode, DimenCache.CalcType.FILL, qualifier, Inverter.DEFAULT, dsMode, DimenCache.ValueType.PX, designSize)
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, ctx), density)

    return rememberFillPxFromDp(key, stamp, ctx, density, value, configuration, qualifier, Inverter.DEFAULT, sqrtMode, dsMode, designSize)
}

/**
 * Variant of [flsdpQualifier] with a [Dp] receiver that always keys on [override1Value]
 * and hands the qualifier match result and the receiver dp to [rememberFillDp],
 * which chooses between them.
 */
@Composable
fun Dp.flsdpQualifierPlain(
    override1Value: Number,
    qualifier: DpQualifier,
    qualifier1Value: Number,
    override1Qualifier: DpQualifier? = null,

    sqrtMode: Boolean = false,
    dsMode: Boolean = false,
    designSize: Float? = null,
): Float {
    // Plain qualifier form: the threshold result is computed but does not change the key.
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current

    val q = getQualifierValue(qualifier, configuration)
    val isOverride = q >= qualifier1Value.toFloat()

    // Base is always override1Value, e.g. 28 gives 28f whatever the qualifier value.
    val value = override1Value.toFloat()
    val qualifier = override1Qualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(value, isLandscape, sqrtMode, DimenCache.CalcType.FILL, qualifier, Inverter.DEFAULT, dsMode, DimenCache.ValueType.DP, designSize)
    val stamp = layoutRememberStamp(configuration, ctx)

    // isOverride and the receiver Dp follow designSize as the plain-selection inputs; .value then
    // unwraps the Dp result.
    return rememberFillDp(key, stamp, ctx, value, configuration, qualifier, Inverter.DEFAULT, sqrtMode, dsMode, designSize, isOverride, this).value
}

/** Pixel-returning variant of [flsdpQualifierPlain]; the receiver dp is handed over as px. */
@Composable
fun Dp.flsdpQualifierPlainPx(
    override1Value: Number,
    qualifier: DpQualifier,
    qualifier1Value: Number,
    override1Qualifier: DpQualifier? = null,

    sqrtMode: Boolean = false,
    dsMode: Boolean = false,
    designSize: Float? = null,
): Float {
    // Pixel plain qualifier form, keyed on override1Value in every case.
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val q = getQualifierValue(qualifier, configuration)
    val isOverride = q >= qualifier1Value.toFloat()
    val value = override1Value.toFloat()
    val qualifier = override1Qualifier ?: DpQualifier.SMALL_WIDTH

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(value, isLandscape, sqrtMode, DimenCache.CalcType.FILL, qualifier, Inverter.DEFAULT, dsMode, DimenCache.ValueType.PX, designSize)
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, ctx), density)

    // The receiver is converted with the local density for the trailing plain argument.
    return rememberFillPxFromDp(key, stamp, ctx, density, value, configuration, qualifier, Inverter.DEFAULT, sqrtMode, dsMode, designSize, isOverride, with(density) { this@flsdpQualifierPlainPx.toPx() })
}

/**
 * Gets fill **height** dimension with a configurable qualifier range using **dp-based** values.
 *
 * This function allows dynamic switching between two different dp values based on a
 * screen qualifier condition, anchored on [DpQualifier.HEIGHT] unless the condition matches
 * and [override1Qualifier] is given.
 *
 * @receiver dp value for base range (where the qualifier condition does not match).
 * @param override1Value dp value for the override range
 * @param qualifier qualifier type to evaluate (required).
 * @param qualifier1Value Qualifier value to compare (required).
 *
 * @return Fill height dimension value (between base and override1)
 */
@Composable
fun Number.flhdpQualifier(
    override1Value: Number,
    qualifier: DpQualifier,
    qualifier1Value: Number,
    override1Qualifier: DpQualifier? = null,

    sqrtMode: Boolean = false,
    dsMode: Boolean = false,
    designSize: Float? = null,
): Float {
    // Height counterpart of Number.flsdpQualifier: HEIGHT replaces SMALL_WIDTH as the fallback.
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current

    val q = getQualifierValue(qualifier, configuration)
    val isOverride = q >= qualifier1Value.toFloat()

    val value = if (isOverride) override1Value.toFloat() else toFloat()
    // Example: 24.flhdpQualifier(30, DpQualifier.WIDTH, 600, DpQualifier.SMALL_WIDTH) computes 30f
    // on SMALL_WIDTH at a width value of 600 or more and 24f on HEIGHT below it.
    val qualifier = if (isOverride && override1Qualifier != null) override1Qualifier else DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(value, isLandscape, sqrtMode, DimenCache.CalcType.FILL, qualifier, Inverter.DEFAULT, dsMode, DimenCache.ValueType.DP, designSize)
    val stamp = layoutRememberStamp(configuration, ctx)

    // The Dp from rememberFillDp is unwrapped to the Float this function declares.
    return rememberFillDp(key, stamp, ctx, value, configuration, qualifier, Inverter.DEFAULT, sqrtMode, dsMode, designSize).value
}

/**
 * Pixel-returning variant of [flhdpQualifier]. Returns current dp value as px.
 */
@Composable
fun Number.flhdpQualifierPx(
    override1Value: Number,
    qualifier: DpQualifier,
    qualifier1Value: Number,
    override1Qualifier: DpQualifier? = null,

    sqrtMode: Boolean = false,
    dsMode: Boolean = false,
    designSize: Float? = null,
): Float {
    // Pixel form of Number.flhdpQualifier with the same HEIGHT fallback.
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val q = getQualifierValue(qualifier, configuration)
    val isOverride = q >= qualifier1Value.toFloat()
    val value = if (isOverride) override1Value.toFloat() else toFloat()
    // override1Qualifier takes effect only when the threshold is met and it is not null.
    val qualifier = if (isOverride && override1Qualifier != null) override1Qualifier else DpQualifier.HEIGHT

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(value, isLandscape, sqrtMode, DimenCache.CalcType.FILL, qualifier, Inverter.DEFAULT, dsMode, DimenCache.ValueType.PX, designSize)
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, ctx), density)

    return rememberFillPxFromDp(key, stamp, ctx, density, value, configuration, qualifier, Inverter.DEFAULT, sqrtMode, dsMode, designSize)
}

// ===== DP 限定符版本（仅返回值） =====

/**
 * 限定符满足时按 dpValue 缩放，否则以接收者 dp 作为回退值
 *
 * @param dpValue dp 值
 * @param qualifier 限定符
 * @param qualifierValue 限定符值
 * @param qualifierDimension 计算所用的限定符，默认为 WIDTH
 * @return dp 值
 */
@Composable
fun Dp.flwdpQualifierPlain(
    dpValue: Number,
    qualifier: DpQualifier,
    qualifierValue: Number,
    qualifierDimension: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Dp {
    // Reading the configuration drives both the threshold test and the landscape flag used in the
    // key.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // satisfied uses the inclusive test, e.g. a qualifier value of 720 against 720 counts as met.
    val satisfied = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    // Base is always dpValue; the receiver reaches the call only as the trailing plain value.
    val baseValue = dpValue.toFloat()
    val finalQualifier = qualifierDimension ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // buildKey is called inline as the first argument, and the stamp is built inline as the
    // second; satisfied and this are the final two inputs.
    return rememberFillDp(
        DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, finalQualifier, inverter, applyAspectRatio, DimenCache.ValueType.DP, customSensitivityK),
        layoutRememberStamp(configuration, context),
        context, baseValue, configuration, finalQualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, satisfied, this
    )
}

/**
 * 限定符满足时按 dpValue 缩放，否则以接收者 dp 作为回退值
 *
 * @return px 值
 */
@Composable
fun Dp.flwdpQualifierPlainPx(
    dpValue: Number,
    qualifier: DpQualifier,
    qualifierValue: Number,
    qualifierDimension: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    // Pixel form of flwdpQualifierPlain; the key carries ValueType.PX.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val satisfied = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val baseValue = dpValue.toFloat()
    val finalQualifier = qualifierDimension ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The final argument is the receiver in pixels, converted with the same density passed after
    // the context.
    return rememberFillPxFromDp(
        DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, finalQualifier, inverter, applyAspectRatio, DimenCache.ValueType.PX, customSensitivityK),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, finalQualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, satisfied,
        with(density) { this@flwdpQualifierPlainPx.toPx() }
    )
}

// ===== UI 模式 + DP 限定符版本 =====

/**
 * UI 模式与限定符同时满足时使用 matched，否则使用接收者数值
 *
 * @param matched 匹配成功时的值
 * @param mode UI 模式
 * @param qualifier 限定符
 * @param qualifierValue 限定符值
 * @param qualifierDimension 匹配成功时计算所用的限定符，默认为 SMALL_WIDTH
 * @return dp 值
 */
@Composable
fun Number.flsdpScreen(
    matched: Number,
    mode: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    qualifierDimension: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Dp {
    // Both the mode and the qualifier threshold must hold for matched to be used.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val modeMatched = getCurrentUiModeType() == mode
    val qualifierMatched = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    // Example: receiver 16, matched 20, threshold 600: in the right mode with a qualifier value of
    // 640 the base is 20f on qualifierDimension or SMALL_WIDTH; in the right mode at 580 it is 16f
    // on SMALL_WIDTH.
    val satisfied = modeMatched && qualifierMatched
    val baseValue = if (satisfied) matched.toFloat() else this.toFloat()
    // 未匹配时总是按 SMALL_WIDTH 计算
    val finalQualifier = if (!satisfied || qualifierDimension == null) DpQualifier.SMALL_WIDTH else qualifierDimension
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, finalQualifier, inverter, applyAspectRatio, DimenCache.ValueType.DP, customSensitivityK)
    val stamp = layoutRememberStamp(configuration, context)
    // The Dp result from rememberFillDp is returned directly, unlike the Float-returning Qualifier
    // helpers.
    return rememberFillDp(key, stamp, context, baseValue, configuration, finalQualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
}

/**
 * UI 模式与限定符同时满足时使用 matched，否则使用接收者数值
 *
 * @return px 值
 */
@Composable
fun Number.flsdpScreenPx(
    matched: Number,
    mode: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    qualifierDimension: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    // Pixel form of Number.flsdpScreen with the same SMALL_WIDTH rule when not satisfied.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val modeMatched = getCurrentUiModeType() == mode
    val qualifierMatched = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val satisfied = modeMatched && qualifierMatched
    val baseValue = if (satisfied) matched.toFloat() else this.toFloat()
    // 未匹配时总是按 SMALL_WIDTH 计算
    val finalQualifier = if (!satisfied || qualifierDimension == null) DpQualifier.SMALL_WIDTH else qualifierDimension
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // Key and stamp are built inline; the value type in the key is PX to match the pixel result.
    return rememberFillPxFromDp(
        DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, finalQualifier, inverter, applyAspectRatio, DimenCache.ValueType.PX, customSensitivityK),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, finalQualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

/**
 * UI 模式与限定符同时满足时使用 matched，否则使用接收者 dp
 *
 * @return dp 值
 */
@Composable
fun Dp.flsdpScreen(
    matched: Number,
    mode: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    qualifierDimension: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Dp {
    // Dp receiver: the two conditions select only the base value.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val modeMatched = getCurrentUiModeType() == mode
    val qualifierMatched = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val baseValue = if (modeMatched && qualifierMatched) matched.toFloat() else this.value
    // qualifierDimension (or SMALL_WIDTH) applies in both branches, unlike the Number overload,
    // which forces SMALL_WIDTH when not satisfied.
    val finalQualifier = qualifierDimension ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, finalQualifier, inverter, applyAspectRatio, DimenCache.ValueType.DP, customSensitivityK)
    val stamp = layoutRememberStamp(configuration, context)
    // Result is returned as a Dp without unwrapping.
    return rememberFillDp(key, stamp, context, baseValue, configuration, finalQualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
}

/**
 * UI 模式与限定符同时满足时使用 matched，否则使用接收者 dp
 *
 * @return px 值
 */
@Composable
fun Dp.flsdpScreenPx(
    matched: Number,
    mode: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    qualifierDimension: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    // Pixel form of Dp.flsdpScreen; the fill qualifier is again the same in both branches.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val modeMatched = getCurrentUiModeType() == mode
    val qualifierMatched = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    // Example: 16.dp.flsdpScreenPx(20, mode, q, 600) uses 20f only when the mode matches and the
    // value of q is at least 600, else 16f.
    val baseValue = if (modeMatched && qualifierMatched) matched.toFloat() else this.value
    val finalQualifier = qualifierDimension ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberFillPxFromDp(
        DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, finalQualifier, inverter, applyAspectRatio, DimenCache.ValueType.PX, customSensitivityK),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, finalQualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

/**
 * UI 模式与限定符同时满足时按 dpValue 缩放，否则以接收者 dp 作为回退值（仅返回值）
 *
 * @return dp 值
 */
@Composable
fun Dp.flsdpScreenPlain(
    dpValue: Number,
    mode: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    qualifierDimension: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Dp {
    // Plain screen form: both conditions are combined into one flag that travels with the
    // receiver.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val modeMatched = getCurrentUiModeType() == mode
    val qualifierMatched = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val satisfied = modeMatched && qualifierMatched
    // Base is always dpValue, so the key does not change when the conditions flip; only satisfied
    // does.
    val baseValue = dpValue.toFloat()
    val finalQualifier = qualifierDimension ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, finalQualifier, inverter, applyAspectRatio, DimenCache.ValueType.DP, customSensitivityK)
    val stamp = layoutRememberStamp(configuration, context)
    // satisfied and the receiver Dp follow customSensitivityK as the final two arguments.
    return rememberFillDp(key, stamp, context, baseValue, configuration, finalQualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, satisfied, this)
}

// Fill-based dimension helpers that resolve a value from the current layout
// configuration, screen size qualifier and UI mode, in dp or pixel form.
// The helpers they call (getQualifierValue, rememberFillDp and
// rememberFillPxFromDp) are declared in DimenFillDp.kt.

// The receiver is the plain value used by the fill calculation when the UI mode
// and the qualifier threshold both match.
@Composable
fun Dp.flsdpScreenPlainPx(
    dpValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    // Mode and threshold are both required; the combined flag reaches the call as shouldApply.
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    val qualifierMatches = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    val shouldApply = uiModeMatches && qualifierMatches
    // Base is always dpValue, so the key is the same whether or not shouldApply holds.
    val baseValue = dpValue.toFloat()
    val qualifier = finalQualifierResolver ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, qualifier, inverter, applyAspectRatio, DimenCache.ValueType.PX, customSensitivityK)
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    // The receiver is converted to pixels with the local density before the call.
    val plainPx = with(density) { this@flsdpScreenPlainPx.toPx() }
    return rememberFillPxFromDp(key, stamp, context, density, baseValue, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, shouldApply, plainPx)
}

// Uses customValue and finalQualifierResolver only when the UI mode and the
// qualifier threshold both match; otherwise the receiver with HEIGHT.
@Composable
fun Number.flhdpScreen(
    customValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // The threshold test is inclusive, so a qualifier value equal to qualifierValue counts as a
    // match.
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    val qualifierMatches = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    val shouldApply = uiModeMatches && qualifierMatches
    // Example: 18.flhdpScreen(22, mode, q, 600) computes 22f on finalQualifierResolver or HEIGHT
    // when both conditions hold, otherwise 18f on HEIGHT.
    val baseValue = if (shouldApply) customValue.toFloat() else toFloat()
    val qualifier = if (shouldApply) finalQualifierResolver ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, qualifier, inverter, applyAspectRatio, DimenCache.ValueType.DP, customSensitivityK)
    val stamp = layoutRememberStamp(configuration, context)
    return rememberFillDp(key, stamp, context, baseValue, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
}

/**
 * Pixel form of Number.flhdpScreen: same two-condition choice, HEIGHT whenever the conditions
 * fail, and a density-aware stamp.
 */
@Composable
fun Number.flhdpScreenPx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    val qualifierMatches = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    val shouldApply = uiModeMatches && qualifierMatches
    val baseValue = if (shouldApply) customValue.toFloat() else toFloat()
    // finalQualifierResolver is consulted only when shouldApply is true; a non-matching call
    // ignores it.
    val qualifier = if (shouldApply) finalQualifierResolver ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, qualifier, inverter, applyAspectRatio, DimenCache.ValueType.PX, customSensitivityK)
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillPxFromDp(key, stamp, context, density, baseValue, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
}

// Uses customValue instead of the receiver when the UI mode and the qualifier
// threshold both match.
@Composable
fun Dp.flhdpScreen(
    customValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    val qualifierMatches = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    // Dp receiver: the two conditions pick the base only, and value is the receiver's raw float.
    val baseValue = if (uiModeMatches && qualifierMatches) customValue.toFloat() else value
    // finalQualifierResolver (or HEIGHT) is used in both branches, unlike the Number overload.
    val qualifier = finalQualifierResolver ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, qualifier, inverter, applyAspectRatio, DimenCache.ValueType.DP, customSensitivityK)
    val stamp = layoutRememberStamp(configuration, context)
    return rememberFillDp(key, stamp, context, baseValue, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
}

/**
 * Pixel form of Dp.flhdpScreen: customValue or the receiver's value, with finalQualifierResolver
 * or HEIGHT in both branches.
 */
@Composable
fun Dp.flhdpScreenPx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    val qualifierMatches = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    // Example: 18.dp.flhdpScreenPx(22, mode, q, 600) computes 22f when the mode matches and the
    // value of q is 600 or more, else 18f.
    val baseValue = if (uiModeMatches && qualifierMatches) customValue.toFloat() else value
    val qualifier = finalQualifierResolver ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, qualifier, inverter, applyAspectRatio, DimenCache.ValueType.PX, customSensitivityK)
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillPxFromDp(key, stamp, context, density, baseValue, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
}

// The receiver is the plain value used by the fill calculation when the UI mode
// and the qualifier threshold both match.
@Composable
fun Dp.flhdpScreenPlain(
    dpValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    val qualifierMatches = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    // shouldApply is forwarded with the receiver as the plain-selection inputs, not used to swap
    // the base.
    val shouldApply = uiModeMatches && qualifierMatches
    // Base is always dpValue, so the key is stable across changes in mode or qualifier value.
    val baseValue = dpValue.toFloat()
    val qualifier = finalQualifierResolver ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, qualifier, inverter, applyAspectRatio, DimenCache.ValueType.DP, customSensitivityK)
    val stamp = layoutRememberStamp(configuration, context)
    return rememberFillDp(key, stamp, context, baseValue, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, shouldApply, this)
}

/**
 * Pixel plain screen form defaulting to HEIGHT: keyed on dpValue, with the combined match flag and
 * the receiver in pixels as the final arguments.
 */
@Composable
fun Dp.flhdpScreenPlainPx(
    dpValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    val qualifierMatches = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    val shouldApply = uiModeMatches && qualifierMatches
    val baseValue = dpValue.toFloat()
    val qualifier = finalQualifierResolver ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, qualifier, inverter, applyAspectRatio, DimenCache.ValueType.PX, customSensitivityK)
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    // The receiver is converted with the local density so the plain value is in pixels.
    val plainPx = with(density) { this@flhdpScreenPlainPx.toPx() }
    return rememberFillPxFromDp(key, stamp, context, density, baseValue, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, shouldApply, plainPx)
}

// Functions that compute fill dp and px values for screen-based qualifiers.
// The helpers they call, such as getQualifierValue, rememberFillDp and
// rememberFillPxFromDp, are declared in the same package elsewhere.

@Composable
fun flwdpScreen(
    dp: Number,
    altDp: Number,
    uiMode: UiModeType,
    qualifierType: DpQualifier, // 限定符类型
    threshold: Number, // 限定符阈值
    fillQualifier: DpQualifier? = null,
    inverse: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    // Not an extension: both candidate values are parameters, dp used when the conditions fail and
    // altDp when both hold.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val currentUiMode = getCurrentUiModeType()
    val isUiModeMatch = currentUiMode == uiMode
    val qualifierValue = getQualifierValue(qualifierType, configuration)
    val isThresholdMatched = qualifierValue >= threshold.toFloat()

    // Example: dp 16, altDp 24, threshold 600: in the right mode with a qualifier value of 600 or
    // more the base is 24f; in any other case 16f.
    val isConditionMatched = isUiModeMatch && isThresholdMatched
    val finalValue = if (isConditionMatched) altDp.toFloat() else dp.toFloat()
    // A subject-less when: a failed match always gives WIDTH, a match gives fillQualifier or WIDTH
    // when it is null.
    val finalFillQualifier = when {
        !isConditionMatched -> DpQualifier.WIDTH
        else                -> fillQualifier ?: DpQualifier.WIDTH
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val calcType = DimenCache.CalcType.FILL
    val type = DimenCache.ValueType.DP
    val key = DimenCache.buildKey(
        finalValue,
        isLandscape,
        inverse,
        calcType,
        finalFillQualifier,
        inverter,
        round,
        type,
        extra,
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    // inverse, round and extra occupy the same trailing positions as in the key, and .value
    // unwraps the Dp result to Float.
    return rememberFillDp(
        key,
        layoutStamp,
        context,
        finalValue,
        configuration,
        finalFillQualifier,
        inverter,
        inverse,
        round,
        extra,
    ).value
}

/**
 * Pixel form of flwdpScreen(Number, Number, ...): same base and qualifier choice, with a pixel
 * stamp and a Float result from rememberFillPxFromDp.
 */
@Composable
fun flwdpScreenPx(
    dp: Number,
    altDp: Number,
    uiMode: UiModeType,
    qualifierType: DpQualifier,
    threshold: Number,
    fillQualifier: DpQualifier? = null,
    inverse: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()
    val isUiModeMatch = currentUiMode == uiMode
    val qualifierValue = getQualifierValue(qualifierType, configuration)
    val isThresholdMatched = qualifierValue >= threshold.toFloat()

    val isConditionMatched = isUiModeMatch && isThresholdMatched
    val finalValue = if (isConditionMatched) altDp.toFloat() else dp.toFloat()
    val finalFillQualifier = when {
        // Without the match, WIDTH is used even if fillQualifier was given.
        !isConditionMatched -> DpQualifier.WIDTH
        else                -> fillQualifier ?: DpQualifier.WIDTH
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val calcType = DimenCache.CalcType.FILL
    val type = DimenCache.ValueType.PX
    val key = DimenCache.buildKey(
        finalValue,
        isLandscape,
        inverse,
        calcType,
        finalFillQualifier,
        inverter,
        round,
        type,
        extra,
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    // The density-aware stamp wraps the layout stamp computed just before.
    val pxStamp = pxRememberStamp(layoutStamp, density)
    return rememberFillPxFromDp(
        key,
        pxStamp,
        context,
        density,
        finalValue,
        configuration,
        finalFillQualifier,
        inverter,
        inverse,
        round,
        extra,
    )
}

/**
 * Overload taking dp as a Dp: the fill qualifier is fillQualifier or WIDTH in both branches, and
 * the fallback base is dp.value.
 */
@Composable
fun flwdpScreen(
    dp: Dp,
    altDp: Number,
    uiMode: UiModeType,
    qualifierType: DpQualifier, // 限定符类型
    threshold: Number, // 限定符阈值
    fillQualifier: DpQualifier? = null,
    inverse: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val currentUiMode = getCurrentUiModeType()
    val isUiModeMatch = currentUiMode == uiMode
    val qualifierValue = getQualifierValue(qualifierType, configuration)
    val isThresholdMatched = qualifierValue >= threshold.toFloat()

    val isConditionMatched = isUiModeMatch && isThresholdMatched
    // Example: flwdpScreen(16.dp, 24, mode, q, 600) uses 24f when both conditions hold, else 16f.
    val finalValue = if (isConditionMatched) altDp.toFloat() else dp.value
    val finalFillQualifier = fillQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val calcType = DimenCache.CalcType.FILL
    val type = DimenCache.ValueType.DP
    val key = DimenCache.buildKey(
        finalValue,
        isLandscape,
        inverse,
        calcType,
        finalFillQualifier,
        inverter,
        round,
        type,
        extra,
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    // The Dp result is unwrapped with .value to match the declared Float return.
    return rememberFillDp(
        key,
        layoutStamp,
        context,
        finalValue,
        configuration,
        finalFillQualifier,
        inverter,
        inverse,
        round,
        extra,
    ).value
}

/**
 * Pixel form of the Dp-taking flwdpScreen: same base choice, fillQualifier or WIDTH in both
 * branches, pixel stamp and Float result.
 */
@Composable
fun flwdpScreenPx(
    dp: Dp,
    altDp: Number,
    uiMode: UiModeType,
    qualifierType: DpQualifier,
    threshold: Number,
    fillQualifier: DpQualifier? = null,
    inverse: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()
    val isUiModeMatch = currentUiMode == uiMode
    val qualifierValue = getQualifierValue(qualifierType, configuration)
    val isThresholdMatched = qualifierValue >= threshold.toFloat()

    val isConditionMatched = isUiModeMatch && isThresholdMatched
    // dp.value is the raw float of the Dp argument, e.g. 16.dp gives 16f.
    val finalValue = if (isConditionMatched) altDp.toFloat() else dp.value
    val finalFillQualifier = fillQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val calcType = DimenCache.CalcType.FILL
    val type = DimenCache.ValueType.PX
    val key = DimenCache.buildKey(
        finalValue,
        isLandscape,
        inverse,
        calcType,
        finalFillQualifier,
        inverter,
        round,
        type,
        extra,
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    val pxStamp = pxRememberStamp(layoutStamp, density)
    return rememberFillPxFromDp(
        key,
        pxStamp,
        context,
        density,
        finalValue,
        configuration,
        finalFillQualifier,
        inverter,
        inverse,
        round,
        extra,
    )
}

/**
 * Plain screen form without a receiver: the key is built from altDp whatever the conditions, and
 * dp is forwarded as the plain value.
 */
@Composable
fun flwdpScreenPlain(
    dp: Dp,
    altDp: Number,
    uiMode: UiModeType,
    qualifierType: DpQualifier,
    threshold: Number,
    fillQualifier: DpQualifier? = null,
    inverse: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val currentUiMode = getCurrentUiModeType()
    val isUiModeMatch = currentUiMode == uiMode
    val qualifierValue = getQualifierValue(qualifierType, configuration)
    val isThresholdMatched = qualifierValue >= threshold.toFloat()

    val isConditionMatched = isUiModeMatch && isThresholdMatched
    // Base is always altDp; isConditionMatched and dp reach rememberFillDp as its final two
    // arguments.
    val finalValue = altDp.toFloat()
    val finalFillQualifier = fillQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val calcType = DimenCache.CalcType.FILL
    val type = DimenCache.ValueType.DP
    val key = DimenCache.buildKey(
        finalValue,
        isLandscape,
        inverse,
        calcType,
        finalFillQualifier,
        inverter,
        round,
        type,
        extra,
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    // The call returns a Dp, which .value unwraps to the declared Float.
    return rememberFillDp(
        key,
        layoutStamp,
        context,
        finalValue,
        configuration,
        finalFillQualifier,
        inverter,
        inverse,
        round,
        extra,
        isConditionMatched,
        dp,
    ).value
}

/**
 * Pixel plain screen form: keyed on altDp, with the match flag and dp converted to pixels as the
 * final arguments.
 */
@Composable
fun flwdpScreenPlainPx(
    dp: Dp,
    altDp: Number,
    uiMode: UiModeType,
    qualifierType: DpQualifier,
    threshold: Number,
    fillQualifier: DpQualifier? = null,
    inverse: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val currentUiMode = getCurrentUiModeType()
    val isUiModeMatch = currentUiMode == uiMode
    val qualifierValue = getQualifierValue(qualifierType, configuration)
    val isThresholdMatched = qualifierValue >= threshold.toFloat()

    val isConditionMatched = isUiModeMatch && isThresholdMatched
    // Example: altDp 24 always gives base 24f; dp 16.dp at density 2 becomes a plain value of 32f.
    val finalValue = altDp.toFloat()
    val finalFillQualifier = fillQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val calcType = DimenCache.CalcType.FILL
    val type = DimenCache.ValueType.PX
    val key = DimenCache.buildKey(
        finalValue,
        isLandscape,
        inverse,
        calcType,
        finalFillQualifier,
        inverter,
        round,
        type,
        extra,
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    val pxStamp = pxRememberStamp(layoutStamp, density)
    return rememberFillPxFromDp(
        key,
        pxStamp,
        context,
        density,
        finalValue,
        configuration,
        finalFillQualifier,
        inverter,
        inverse,
        round,
        extra,
        isConditionMatched,
        with(density) { dp.toPx() },
    )
}

// ── Composable-scoped fill helpers (CalcType.FILL) ────────────────────────────────────────────────
//
// When the value of [qualifier] reaches [relative], [qualifiedValue] replaces the receiver.

// ── flhdpQualifier ──────────────────────────────────────────────────────────────────────────────

/** Dp variant. Falls back to [DpQualifier.HEIGHT] when no fill qualifier is given. */
@Composable
fun Dp.flhdpQualifier(
    qualifiedValue: Number,
    qualifier: DpQualifier,
    relative: Number,
    inReverse: DpQualifier? = null,
    ignoreFontScale: Boolean = false,
    ignoreGuard: Boolean = false,
    responsive: Float? = null
): Float {
    // The configuration feeds the qualifier test and the landscape flag in the key.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    // redirect is inclusive: a qualifier value equal to relative selects qualifiedValue.
    val redirect = qualifierValue >= relative.toFloat()
    val number: Float = if (redirect) {
        qualifiedValue.toFloat()
    } else {
        // this.value is the receiver's raw float, used when the threshold is not met.
        this.value
    }
    // inReverse, or HEIGHT when it is null, is the fill qualifier in both branches.
    val newQualifier: DpQualifier = inReverse ?: DpQualifier.HEIGHT

    // Orientation is part of the cache key
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The calculation arguments are all named, so their order does not depend on rememberFillDp's
    // parameter order; ignoreFontScale, ignoreGuard and responsive fill the same key slots the
    // positional callers use.
    return rememberFillDp(
        key = DimenCache.buildKey(
            number,
            isLandscape,
            ignoreFontScale,
            CalcType.FILL,
            newQualifier,
            Inverter.DEFAULT,
            ignoreGuard,
            ValueType.DP,
            responsive
        ),
        stamp = layoutRememberStamp(configuration, context),
        context = context,
        value = number, config = configuration, qualifier = newQualifier,
        inverter = Inverter.DEFAULT,
        ignoreFontScale = ignoreFontScale,
        ignoreGuard = ignoreGuard,
        responsive = responsive
    ).value
}

/** Pixel variant. */
@Composable
fun Dp.flhdpQualifierPx(
    qualifiedValue: Number,
    qualifier: DpQualifier,
    relative: Number,
    inReverse: DpQualifier? = null,
    ignoreFontScale: Boolean = false,
    ignoreGuard: Boolean = false,
    responsive: Float? = null
): Float {
    // Pixel form of Dp.flhdpQualifier: same base and fill qualifier, with the density passed by
    // name.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val redirect = qualifierValue >= relative.toFloat()
    // Example: 20.dp.flhdpQualifierPx(26, q, 600) computes 26f on HEIGHT when the value of q is at
    // least 600, else 20f.
    val number: Float = if (redirect) {
        qualifiedValue.toFloat()
    } else {
        this.value
    }
    val newQualifier: DpQualifier = inReverse ?: DpQualifier.HEIGHT

    // Orientation is part of the cache key
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The stamp is the layout stamp wrapped with the density, built inline.
    return rememberFillPxFromDp(
        key = DimenCache.buildKey(
            number,
            isLandscape,
            ignoreFontScale,
            CalcType.FILL,
            newQualifier,
            Inverter.DEFAULT,
            ignoreGuard,
            ValueType.PX,
            responsive
        ),
        stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = number, config = configuration, qualifier = newQualifier,
        inverter = Inverter.DEFAULT,
        ignoreFontScale = ignoreFontScale,
        ignoreGuard = ignoreGuard,
        responsive = responsive
    )
}

/**
 * Plain variant. Always computes from [qualifiedValue] and hands the qualifier check result
 * together with the receiver as [plain] value to the calculation.
 */
@Composable
fun Dp.flhdpQualifierPlain(
    qualifiedValue: Number,
    qualifier: DpQualifier,
    relative: Number,
    inReverse: DpQualifier? = null,
    ignoreFontScale: Boolean = false,
    ignoreGuard: Boolean = false,
    responsive: Float? = null
): Float {
    // Plain height qualifier form: the threshold result does not change the key.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val redirect = qualifierValue >= relative.toFloat()
    // Base is always qualifiedValue; redirect and the receiver are named hasPlainCache and plain
    // in the call below.
    val number: Float = qualifiedValue.toFloat()
    val newQualifier: DpQualifier = inReverse ?: DpQualifier.HEIGHT

    // Orientation is part of the cache key
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // hasPlainCache and plain are the same two trailing inputs the positional Plain callers pass
    // after the responsive slot.
    return rememberFillDp(
        key = DimenCache.buildKey(
            number,
            isLandscape,
            ignoreFontScale,
            CalcType.FILL,
            newQualifier,
            Inverter.DEFAULT,
            ignoreGuard,
            ValueType.DP,
            responsive
        ),
        stamp = layoutRememberStamp(configuration, context),
        context = context,
        value = number, config = configuration, qualifier = newQualifier,
        inverter = Inverter.DEFAULT,
        ignoreFontScale = ignoreFontScale,
        ignoreGuard = ignoreGuard,
        responsive = responsive,
        hasPlainCache = redirect,
        plain = this
    ).value
}

/** Plain pixel variant. The receiver is converted to pixels as [plain] value. */
@Composable
fun Dp.flhdpQualifierPlainPx(
    qualifiedValue: Number,
    qualifier: DpQualifier,
    relative: Number,
    inReverse: DpQualifier? = null,
    ignoreFontScale: Boolean = false,
    ignoreGuard: Boolean = false,
    responsive: Float? = null
): Float {
    // Pixel plain height qualifier form, keyed on qualifiedValue.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val redirect = qualifierValue >= relative.toFloat()
    // Example: qualifiedValue 26 always gives base 26f; the receiver 20.dp at density 3 becomes
    // plain 60f.
    val number: Float = qualifiedValue.toFloat()
    val newQualifier: DpQualifier = inReverse ?: DpQualifier.HEIGHT

    // Orientation is part of the cache key
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // plain is converted with the same density passed by name, so it shares the result's pixel
    // unit.
    return rememberFillPxFromDp(
        key = DimenCache.buildKey(
            number,
            isLandscape,
            ignoreFontScale,
            CalcType.FILL,
            newQualifier,
            Inverter.DEFAULT,
            ignoreGuard,
            ValueType.PX,
            responsive
        ),
        stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = number, config = configuration, qualifier = newQualifier,
        inverter = Inverter.DEFAULT,
        ignoreFontScale = ignoreFontScale,
        ignoreGuard = ignoreGuard,
        responsive = responsive,
        hasPlainCache = redirect,
        plain = with(density) { this@flhdpQualifierPlainPx.toPx() }
    )
}

// ── flwdpQualifier ──────────────────────────────────────────────────────────────────────────────

/** Dp variant on a number. Falls back to [DpQualifier.WIDTH]. */
@Composable
fun Number.flwdpQualifier(
    qualifiedValue: Number,
    qualifier: DpQualifier,
    relative: Number,
    inReverse: DpQualifier? = null,
    ignoreFontScale: Boolean = false,
    ignoreGuard: Boolean = false,
    responsive: Float? = null
): Float {
    // Number receiver on width: base and fill qualifier switch together with the threshold test.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    // flag uses the inclusive test, e.g. a qualifier value of 600 against relative 600 is true.
    val flag = qualifierValue >= relative.toFloat()

    val number: Float = if (flag) {
        qualifiedValue.toFloat()
    } else {
        // toFloat() converts any Number receiver, e.g. 12 becomes 12f and 12.5 becomes 12.5f.
        this.toFloat()
    }

    // The fill qualifier only applies to the qualified value
    val newQualifier: DpQualifier = if (flag) inReverse ?: DpQualifier.WIDTH else DpQualifier.WIDTH

    // Orientation is part of the cache key
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Every argument is named, so the call stays correct if rememberFillDp's parameters are
    // reordered.
    return rememberFillDp(
        key = DimenCache.buildKey(
            number,
            isLandscape,
            ignoreFontScale,
            CalcType.FILL,
            newQualifier,
            Inverter.DEFAULT,
            ignoreGuard,
            ValueType.DP,
            responsive
        ),
        stamp = layoutRememberStamp(configuration, context),
        context = context,
        value = number,
        config = configuration,
        qualifier = newQualifier,
        inverter = Inverter.DEFAULT,
        ignoreFontScale = ignoreFontScale,
        ignoreGuard = ignoreGuard,
        responsive = responsive
    ).value
}

/** Pixel variant on a number. */
@Composable
fun Number.flwdpQualifierPx(
    qualifiedValue: Number,
    qualifier: DpQualifier,
    relative: Number,
    inReverse: DpQualifier? = null,
    ignoreFontScale: Boolean = false,
    ignoreGuard: Boolean = false,
    responsive: Float? = null
): Float {
    // Pixel form of Number.flwdpQualifier with the same qualifier switch.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val flag = qualifierValue >= relative.toFloat()
    // Example: 12.flwdpQualifierPx(16, q, 600, DpQualifier.HEIGHT) computes 16f on HEIGHT when the
    // value of q is at least 600, else 12f on WIDTH.
    val number: Float = if (flag) {
        qualifiedValue.toFloat()
    } else {
        this.toFloat()
    }

    // The fill qualifier only applies to the qualified value
    val newQualifier: DpQualifier = if (flag) inReverse ?: DpQualifier.WIDTH else DpQualifier.WIDTH

    // Orientation is part of the cache key
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFillPxFromDp(
        key = DimenCache.buildKey(
            number,
            isLandscape,
            ignoreFontScale,
            CalcType.FILL,
            newQualifier,
            Inverter.DEFAULT,
            ignoreGuard,
            ValueType.PX,
            responsive
        ),
        stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = number,
        config = configuration,
        qualifier = newQualifier,
        inverter = Inverter.DEFAULT,
        ignoreFontScale = ignoreFontScale,
        ignoreGuard = ignoreGuard,
        responsive = responsive
    )
}

/** Dp variant. Falls back to [DpQualifier.WIDTH] when no fill qualifier is given. */
@Composable
fun Dp.flwdpQualifier(
    qualifiedValue: Number,
    qualifier: DpQualifier,
    relative: Number,
    inReverse: DpQualifier? = null,
    ignoreFontScale: Boolean = false,
    ignoreGuard: Boolean = false,
    responsive: Float? = null
): Float {
    // Dp receiver on width: the threshold test selects only the base.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val redirect = qualifierValue >= relative.toFloat()
    val number: Float = if (redirect) {
        qualifiedValue.toFloat()
    } else {
        this.value
    }
    // inReverse, or WIDTH when it is null, applies in both branches, unlike the Number overload.
    val newQualifier: DpQualifier = inReverse ?: DpQualifier.WIDTH

    // Orientation is part of the cache key
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The Dp result is unwrapped with .value to match the declared Float.
    return rememberFillDp(
        key = DimenCache.buildKey(
            number,
            isLandscape,
            ignoreFontScale,
            CalcType.FILL,
            newQualifier,
            Inverter.DEFAULT,
            ignoreGuard,
            ValueType.DP,
            responsive
        ),
        stamp = layoutRememberStamp(configuration, context),
        context = context,
        value = number, config = configuration, qualifier = newQualifier,
        inverter = Inverter.DEFAULT,
        ignoreFontScale = ignoreFontScale,
        ignoreGuard = ignoreGuard,
        responsive = responsive
    ).value
}

/** Pixel variant. */
@Composable
fun Dp.flwdpQualifierPx(
    qualifiedValue: Number,
    qualifier: DpQualifier,
    relative: Number,
    inReverse: DpQualifier? = null,
    ignoreFontScale: Boolean = false,
    ignoreGuard: Boolean = false,
    responsive: Float? = null
): Float {
    // Pixel form of Dp.flwdpQualifier; the fill qualifier is the same whether or not the threshold
    // is met.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val redirect = qualifierValue >= relative.toFloat()
    // Example: 12.dp.flwdpQualifierPx(16, q, 600) computes 16f when the value of q is at least
    // 600, else 12f, both on WIDTH by default.
    val number: Float = if (redirect) {
        qualifiedValue.toFloat()
    } else {
        this.value
    }
    val newQualifier: DpQualifier = inReverse ?: DpQualifier.WIDTH

    // Orientation is part of the cache key
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key carries ValueType.PX and the stamp includes the density, matching the Float pixel
    // result.
    return rememberFillPxFromDp(
        key = DimenCache.buildKey(
            number,
            isLandscape,
            ignoreFontScale,
            CalcType.FILL,
            newQualifier,
            Inverter.DEFAULT,
            ignoreGuard,
            ValueType.PX,
            responsive
        ),
        stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = number, config = configuration, qualifier = newQualifier,
        inverter = Inverter.DEFAULT,
        ignoreFontScale = ignoreFontScale,
        ignoreGuard = ignoreGuard,
        responsive = responsive
    )
}
