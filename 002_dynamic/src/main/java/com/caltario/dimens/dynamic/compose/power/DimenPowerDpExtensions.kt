/*
 * Composable helpers that turn a dp number into a power-scaled size for the current screen,
 * choosing the input by orientation, UI mode, a qualifier threshold, or mode and threshold
 * together. Each computing function reads LocalConfiguration and LocalContext, plus LocalDensity
 * for pixel results. It then settles the condition, picks the number and the base qualifier, and
 * builds a DimenCache key from those inputs with CalcType.POWER and Inverter.DEFAULT. Key, stamp
 * and the same inputs then go to rememberPowerDp or rememberPowerPxFromDp. Dp results use the
 * layout stamp and ValueType.DP, while Px results wrap that stamp with density through
 * pxRememberStamp and use ValueType.PX. Plain variants that take two Dp values only return one of
 * them, and Plain variants that take a number always compute that number, handing the condition
 * and the receiver (or initUnit) on as two trailing arguments.
 */
package com.caltario.dimens.dynamic.compose.power

import android.annotation.SuppressLint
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
 * 横竖屏旋转的动态尺寸扩展函数
 *
 * 当前屏幕方向与 orientation 一致时使用 landscapeValue 计算，否则使用接收者的值
 *
 * 使用示例：
 * ```kotlin
 * Box(modifier = Modifier.size(
 *     100.pwsdpRotate(200, orientation = Orientation.LANDSCAPE) // 竖屏用100，横屏用200
 * ))
 * ```
 *
 * @param landscapeValue 处于目标方向时使用的值
 * @param qualifier 屏幕限定符，默认为 SmallWidth
 * @param orientation 目标方向，默认为 LANDSCAPE
 * @return 适配后的 dp 尺寸
 */
@Composable
fun Int.pwsdpRotate(landscapeValue: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, forceCalc: Boolean = false, roundUp: Boolean = false, extra: Float? = null): Dp {
    // Reading LocalConfiguration.current ties this call to configuration changes, so a rotation
    // recomposes it and the branch below is chosen again from the new orientation.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // landscapeValue is chosen only in the target orientation: with orientation = PORTRAIT it is
    // used in portrait and the receiver in landscape, whatever the parameter name says. Any
    // Orientation value other than these two never selects it.
    val useRotateValue = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 100.pwsdpRotate(200) in landscape yields srcValue 200f with the given qualifier; in
    // portrait it yields 100f, and the next line swaps the qualifier to SMALL_WIDTH.
    val srcValue = if (useRotateValue) landscapeValue.toFloat() else this.toFloat()
    // 不在目标方向时固定按 SMALL_WIDTH 计算
    val srcQualifier = if (useRotateValue) qualifier else DpQualifier.SMALL_WIDTH
    // The key receives the device's real landscape state rather than useRotateValue, plus the same
    // value, qualifier and flags passed afterwards to rememberPowerDp. Keep both argument lists in
    // step when changing either. The Dp from rememberPowerDp is returned unchanged.
    return rememberPowerDp(DimenCache.buildKey(srcValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, forceCalc, CalcType.POWER, srcQualifier, Inverter.DEFAULT, roundUp, ValueType.DP, extra), layoutRememberStamp(configuration, context), context, srcValue, configuration, srcQualifier, Inverter.DEFAULT, forceCalc, roundUp, extra)
}

/**
 * 横竖屏旋转的动态像素尺寸扩展函数
 *
 * 当前屏幕方向与 orientation 一致时使用 landscapeValue 计算，否则使用接收者的值，并返回 px 值
 *
 * 使用示例：
 * ```kotlin
 * val strokeWidth = 1.pwsdpRotatePx(2)
 * ```
 *
 * @param landscapeValue 处于目标方向时使用的值（dp 值）
 * @param qualifier 屏幕限定符，默认为 SmallWidth
 * @param orientation 目标方向，默认为 LANDSCAPE
 * @return 适配到当前屏幕后的 px 尺寸
 */
@Composable
fun Int.pwsdpRotatePx(landscapeValue: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, forceCalc: Boolean = false, roundUp: Boolean = false, extra: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Density is needed only on the pixel path: it is folded into the stamp through
    // pxRememberStamp and passed to rememberPowerPxFromDp as well, which the dp variant never
    // does.
    val density = LocalDensity.current
    val useRotateValue = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val srcValue = if (useRotateValue) landscapeValue.toFloat() else this.toFloat()
    // 不在目标方向时固定按 SMALL_WIDTH 计算
    val srcQualifier = if (useRotateValue) qualifier else DpQualifier.SMALL_WIDTH
    // Besides the density-wrapped stamp, the only key difference from Int.pwsdpRotate is
    // ValueType.PX. landscapeValue is still handed over as a dp number, and turning it into pixels
    // is left to rememberPowerPxFromDp, whose Float is returned directly.
    return rememberPowerPxFromDp(DimenCache.buildKey(srcValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, forceCalc, CalcType.POWER, srcQualifier, Inverter.DEFAULT, roundUp, ValueType.PX, extra), pxRememberStamp(layoutRememberStamp(configuration, context), density), context, density, srcValue, configuration, srcQualifier, Inverter.DEFAULT, forceCalc, roundUp, extra)
}

/**
 * 横竖屏旋转的动态尺寸扩展函数（Dp 类型）
 *
 * 当前屏幕方向与 orientation 一致时使用 landscapeValue 计算，否则使用接收者的值
 *
 * 使用示例：
 * ```kotlin
 * val width = 100.dp.pwsdpRotate(200) // 竖屏用100，横屏用200
 * ```
 *
 * @param landscapeValue 处于目标方向时使用的值
 * @param qualifier 屏幕限定符，默认为 SmallWidth
 * @param orientation 目标方向，默认为 LANDSCAPE
 * @return 适配后的 dp 尺寸
 */
@Composable
fun Dp.pwsdpRotate(landscapeValue: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, forceCalc: Boolean = false, roundUp: Boolean = false, extra: Float? = null): Dp {
    // Unlike the Int overload, this one keeps the caller's qualifier in both orientations and
    // swaps only the number. Example: 100.dp.pwsdpRotate(200, qualifier = DpQualifier.HEIGHT)
    // computes 100 with HEIGHT in portrait and 200 with HEIGHT in landscape.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val useRotateValue = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // this.value is the receiver's raw dp number, so 100.dp contributes 100f; no density is
    // involved in the dp path.
    val srcValue = if (useRotateValue) landscapeValue.toFloat() else this.value
    // The same qualifier is passed to both the key and rememberPowerDp, so orientation affects the
    // call only through srcValue and the landscape flag.
    return rememberPowerDp(DimenCache.buildKey(srcValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, forceCalc, CalcType.POWER, qualifier, Inverter.DEFAULT, roundUp, ValueType.DP, extra), layoutRememberStamp(configuration, context), context, srcValue, configuration, qualifier, Inverter.DEFAULT, forceCalc, roundUp, extra)
}

/**
 * 横竖屏旋转的动态像素尺寸扩展函数（Dp 类型）
 *
 * 当前屏幕方向与 orientation 一致时使用 landscapeValue 计算，否则使用接收者的值，并返回 px 值
 *
 * 使用示例：
 * ```kotlin
 * val strokeWidth = 1.dp.pwsdpRotatePx(2)
 * ```
 *
 * @param landscapeValue 处于目标方向时使用的值（dp 值）
 * @param qualifier 屏幕限定符，默认为 SmallWidth
 * @param orientation 目标方向，默认为 LANDSCAPE
 * @return 适配到当前屏幕后的px尺寸
 */
@Composable
fun Dp.pwsdpRotatePx(landscapeValue: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, forceCalc: Boolean = false, roundUp: Boolean = false, extra: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // LocalDensity is read here only to build the pixel stamp and to pass to
    // rememberPowerPxFromDp; the choice between the two numbers does not depend on it.
    val density = LocalDensity.current
    val useRotateValue = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Both candidates stay dp numbers (landscapeValue as given, the receiver through .value);
    // neither is converted here, even though a pixel value is returned.
    val srcValue = if (useRotateValue) landscapeValue.toFloat() else this.value
    return rememberPowerPxFromDp(DimenCache.buildKey(srcValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, forceCalc, CalcType.POWER, qualifier, Inverter.DEFAULT, roundUp, ValueType.PX, extra), pxRememberStamp(layoutRememberStamp(configuration, context), density), context, density, srcValue, configuration, qualifier, Inverter.DEFAULT, forceCalc, roundUp, extra)
}

/**
 * 横竖屏旋转的动态尺寸扩展函数（Plain 版本）
 *
 * landscapeValue 参与计算，是否处于目标方向与接收者的值一并交给 rememberPowerDp
 *
 * @param landscapeValue 参与计算的值
 * @param qualifier 屏幕限定符，默认为 SmallWidth
 * @param orientation 目标方向，默认为 LANDSCAPE
 * @return 适配后的 dp 尺寸
 */
@Composable
fun Dp.pwsdpRotatePlain(landscapeValue: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, forceCalc: Boolean = false, roundUp: Boolean = false, extra: Float? = null): Dp {
    // This overload is chosen when landscapeValue is a Number. Passing a Dp selects the two-Dp
    // pwsdpRotatePlain further down, which returns one of the values without any scaling.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Here the orientation test does not pick the number; its result is only handed on as a
    // trailing argument.
    val useRotateValue = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The computed number is always landscapeValue, in every orientation, so the key does not
    // change when the device rotates except through the landscape flag.
    val srcValue = landscapeValue.toFloat()
    // The last two arguments fill the slots that the qualifier functions below name usePlain and
    // plainSelectedValue: the orientation result and the unconverted receiver. Neither goes into
    // the key, so two calls that differ only in receiver build identical keys.
    return rememberPowerDp(DimenCache.buildKey(srcValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, forceCalc, CalcType.POWER, qualifier, Inverter.DEFAULT, roundUp, ValueType.DP, extra), layoutRememberStamp(configuration, context), context, srcValue, configuration, qualifier, Inverter.DEFAULT, forceCalc, roundUp, extra, useRotateValue, this)
}

/**
 * 横竖屏旋转的动态像素尺寸扩展函数（Plain 版本）
 *
 * landscapeValue 参与计算，是否处于目标方向与接收者换算后的 px 值一并交给 rememberPowerPxFromDp
 *
 * @param landscapeValue 参与计算的值（dp 值）
 * @param qualifier 屏幕限定符，默认为 SmallWidth
 * @param orientation 目标方向，默认为 LANDSCAPE
 * @return 适配到当前屏幕后的 px 尺寸
 */
@Composable
fun Dp.pwsdpRotatePlainPx(landscapeValue: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, forceCalc: Boolean = false, roundUp: Boolean = false, extra: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useRotateValue = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val srcValue = landscapeValue.toFloat()
    // The receiver is converted with the current density before being passed on, so the plain
    // value arrives in pixels (4.dp at density 2.5 becomes 10f), while landscapeValue stays a dp
    // number for the computation.
    return rememberPowerPxFromDp(DimenCache.buildKey(srcValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, forceCalc, CalcType.POWER, qualifier, Inverter.DEFAULT, roundUp, ValueType.PX, extra), pxRememberStamp(layoutRememberStamp(configuration, context), density), context, density, srcValue, configuration, qualifier, Inverter.DEFAULT, forceCalc, roundUp, extra, useRotateValue, with(density) { this@pwsdpRotatePlainPx.toPx() })
}

/**
 * 横竖屏旋转的尺寸扩展函数（不做适配计算）
 *
 * 当前屏幕方向与 orientation 一致时返回 landscapeValue，否则返回接收者的值
 *
 * @param landscapeValue 处于目标方向时使用的值
 * @param orientation 目标方向，默认为 LANDSCAPE
 * @return 选中的 dp 尺寸
 */
@Composable
fun Dp.pwsdpRotatePlain(landscapeValue: Dp, orientation: Orientation = Orientation.LANDSCAPE): Dp {
    // Only the configuration is read: no context, key or stamp is involved, and the returned Dp is
    // one of the two arguments, unscaled.
    val configuration = LocalConfiguration.current
    val useRotateValue = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 16.dp.pwsdpRotatePlain(24.dp) returns 24.dp in landscape and 16.dp in portrait;
    // with orientation = PORTRAIT the two results swap.
    return if (useRotateValue) landscapeValue else this
}

/**
 * 横竖屏旋转的像素尺寸扩展函数（不做适配计算）
 *
 * 当前屏幕方向与 orientation 一致时返回 landscapeValue 的 px 值，否则返回接收者的 px 值
 *
 * @param landscapeValue 处于目标方向时使用的值
 * @param orientation 目标方向，默认为 LANDSCAPE
 * @return 选中尺寸的 px 值
 */
@Composable
fun Dp.pwsdpRotatePlainPx(landscapeValue: Dp, orientation: Orientation = Orientation.LANDSCAPE): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val useRotateValue = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The choice is made before conversion, and Density.toPx multiplies by the density factor, so
    // at density 3 a chosen 24.dp becomes 72f.
    return with(density) { if (useRotateValue) landscapeValue.toPx() else this@pwsdpRotatePlainPx.toPx() }
}

/**
 * 横竖屏旋转的尺寸扩展函数（不做适配计算）
 *
 * 当前屏幕方向与 orientation 一致时返回 landscapeValue，否则返回接收者的值
 *
 * @param landscapeValue 处于目标方向时使用的值
 * @param orientation 目标方向，默认为 LANDSCAPE
 * @return 选中的 dp 尺寸
 */
@Composable
fun Dp.pwhdpRotatePlain(landscapeValue: Dp, orientation: Orientation = Orientation.LANDSCAPE): Dp {
    // The body matches pwsdpRotatePlain with two Dp arguments; the hdp prefix does not change the
    // result, because no qualifier is involved.
    val configuration = LocalConfiguration.current
    val useRotateValue = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Returns landscapeValue in the target orientation and the receiver otherwise, with no scaling
    // applied to either.
    return if (useRotateValue) landscapeValue else this
}

/**
 * 横竖屏旋转的像素尺寸扩展函数（不做适配计算）
 *
 * 当前屏幕方向与 orientation 一致时返回 landscapeValue 的 px 值，否则返回接收者的 px 值
 *
 * @param landscapeValue 处于目标方向时使用的值
 * @param orientation 目标方向，默认为 LANDSCAPE
 * @return 选中尺寸的 px 值
 */
@Composable
fun Dp.pwhdpRotatePlainPx(landscapeValue: Dp, orientation: Orientation = Orientation.LANDSCAPE): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val useRotateValue = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Same selection as the dp form; only the chosen Dp is converted, at the density read from
    // LocalDensity on this composition.
    return with(density) { if (useRotateValue) landscapeValue.toPx() else this@pwhdpRotatePlainPx.toPx() }
}

// Composable helper functions that pick between two dimension values based on screen orientation,
// UI mode, or a qualifier threshold, with variants that return the chosen value converted to pixels.
@Composable
fun Dp.pwwdpRotatePlain(
    alternateValue: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Dp {
    // Like the sdp and hdp two-Dp forms, this reads nothing but the orientation, so it has no key,
    // stamp or density dependence.
    val configuration = LocalConfiguration.current
    // The alternate value applies only while the device is in the requested orientation
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // With the default LANDSCAPE, 10.dp.pwwdpRotatePlain(14.dp) gives 14.dp on a landscape
    // configuration and 10.dp otherwise.
    return if (isRotated) alternateValue else this
}

/**
 * Pixel form of the two-Dp pwwdpRotatePlain: the orientation test decides in dp, and only the
 * chosen value is multiplied by density.
 */
@Composable
fun Dp.pwwdpRotatePlainPx(
    alternateValue: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val chosen = if (isRotated) alternateValue else this
    return with(density) { chosen.toPx() }
}

/**
 * Returns alternateValue only when getCurrentUiModeType() equals type exactly, and the receiver in
 * every other mode. A Number first argument resolves instead to the computing pwsdpModePlain
 * further down, which returns a Float.
 */
@Composable
fun Dp.pwsdpModePlain(
    alternateValue: Dp,
    type: UiModeType
): Dp =
    if (getCurrentUiModeType() == type) alternateValue else this

/**
 * The mode check matches pwsdpModePlain; the chosen Dp is then converted with LocalDensity, e.g.
 * 8.dp at density 2 gives 16f.
 */
@Composable
fun Dp.pwsdpModePlainPx(
    alternateValue: Dp,
    type: UiModeType
): Float {
    val density = LocalDensity.current
    val chosen = if (getCurrentUiModeType() == type) alternateValue else this
    return with(density) { chosen.toPx() }
}

/**
 * Identical in effect to the sdp two-Dp form. Passing a Number first selects the computing
 * pwhdpModePlain, which scales with HEIGHT by default and returns a Dp.
 */
@Composable
fun Dp.pwhdpModePlain(
    alternateValue: Dp,
    type: UiModeType
): Dp =
    if (getCurrentUiModeType() == type) alternateValue else this

/**
 * The UI mode is read through getCurrentUiModeType() on every call, and only the chosen Dp reaches
 * density.
 */
@Composable
fun Dp.pwhdpModePlainPx(
    alternateValue: Dp,
    type: UiModeType
): Float {
    val density = LocalDensity.current
    val chosen = if (getCurrentUiModeType() == type) alternateValue else this
    return with(density) { chosen.toPx() }
}

/**
 * Same rule as the sdp and hdp two-Dp mode helpers: one of the two Dp values is returned as is,
 * chosen by an exact UiModeType match.
 */
@Composable
fun Dp.pwwdpModePlain(
    alternateValue: Dp,
    type: UiModeType
): Dp =
    if (getCurrentUiModeType() == type) alternateValue else this

/**
 * Pixel form of the width-named mode helper; the conversion happens after the choice, so
 * alternateValue is never converted when the mode differs.
 */
@Composable
fun Dp.pwwdpModePlainPx(
    alternateValue: Dp,
    type: UiModeType
): Float {
    val density = LocalDensity.current
    val chosen = if (getCurrentUiModeType() == type) alternateValue else this
    return with(density) { chosen.toPx() }
}

/**
 * The comparison is inclusive: if the qualifier reads 600 and value is 600, alternateValue is
 * returned, and at 599.5 the receiver is. value goes through toFloat, so a Double threshold is
 * rounded to Float precision first.
 */
@Composable
fun Dp.pwsdpQualifierPlain(
    alternateValue: Dp,
    qualifier: DpQualifier,
    value: Number
): Dp =
    if (qualifier.getQualifierValue(LocalConfiguration.current) >= value.toFloat()) alternateValue else this

/**
 * Pixel form of the two-Dp qualifier helper; a Number first argument would pick the computing
 * pwsdpQualifierPlainPx instead.
 */
@Composable
fun Dp.pwsdpQualifierPlainPx(
    alternateValue: Dp,
    qualifier: DpQualifier,
    value: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // The configuration read above is reused for the comparison, and the chosen Dp alone is
    // converted.
    val chosen = if (qualifier.getQualifierValue(configuration) >= value.toFloat()) alternateValue else this
    return with(density) { chosen.toPx() }
}

/**
 * Same inclusive threshold rule as pwsdpQualifierPlain, with nothing in the body depending on the
 * hdp name; either Dp is returned unscaled.
 */
@Composable
fun Dp.pwhdpQualifierPlain(
    alternateValue: Dp,
    qualifier: DpQualifier,
    value: Number
): Dp =
    if (qualifier.getQualifierValue(LocalConfiguration.current) >= value.toFloat()) alternateValue else this

@Composable
fun Dp.pwhdpQualifierPlainPx(
    alternateValue: Dp,
    qualifier: DpQualifier,
    value: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Example: with the qualifier at 720 and value 600, alternateValue 20.dp at density 2 yields
    // 40f; at 480 the receiver is converted instead.
    val chosen = if (qualifier.getQualifierValue(configuration) >= value.toFloat()) alternateValue else this
    return with(density) { chosen.toPx() }
}

/**
 * A Dp first argument selects this overload; a Number first argument selects the computing
 * pwwdpQualifierPlain that takes sw and returns a scaled Dp.
 */
@Composable
fun Dp.pwwdpQualifierPlain(
    alternateValue: Dp,
    qualifier: DpQualifier,
    value: Number
): Dp =
    if (qualifier.getQualifierValue(LocalConfiguration.current) >= value.toFloat()) alternateValue else this

@Composable
fun Dp.pwwdpQualifierPlainPx(
    alternateValue: Dp,
    qualifier: DpQualifier,
    value: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Only the Dp chosen by the inclusive threshold test is multiplied by density.
    val chosen = if (qualifier.getQualifierValue(configuration) >= value.toFloat()) alternateValue else this
    return with(density) { chosen.toPx() }
}

@Composable
fun Dp.pwsdpScreenPlain(alternateValue: Dp,
                        type: UiModeType,
                        qualifier: DpQualifier,
                        value: Number): Dp {
    val configuration = LocalConfiguration.current
    // Both conditions are evaluated before being combined
    val isUiModeType = getCurrentUiModeType() == type
    val isQualified = qualifier.getQualifierValue(configuration) >= value.toFloat()
    // Both conditions must hold. A matching mode below the threshold, or a screen above the
    // threshold in another mode, returns the receiver.
    return if (isUiModeType && isQualified) alternateValue else this
}

@Composable
fun Dp.pwsdpScreenPlainPx(alternateValue: Dp,
                          type: UiModeType,
                          qualifier: DpQualifier,
                          value: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Both tests are computed on separate lines, so getQualifierValue runs even when the mode does
    // not match.
    val isUiModeType = getCurrentUiModeType() == type
    val isQualified = qualifier.getQualifierValue(configuration) >= value.toFloat()
    // Example: mode matches, qualifier 800 against value 600, alternateValue 12.dp at density 2.5
    // gives 30f; any failed test converts the receiver.
    val chosen = if (isUiModeType && isQualified) alternateValue else this
    return with(density) { chosen.toPx() }
}

@Composable
fun Dp.pwhdpScreenPlain(alternateValue: Dp,
                        type: UiModeType,
                        qualifier: DpQualifier,
                        value: Number): Dp {
    // Same pair of conditions as pwsdpScreenPlain with two Dp values; nothing here depends on the
    // hdp name.
    val configuration = LocalConfiguration.current
    val isUiModeType = getCurrentUiModeType() == type
    val isQualified = qualifier.getQualifierValue(configuration) >= value.toFloat()
    return if (isUiModeType && isQualified) alternateValue else this
}

@Composable
fun Dp.pwhdpScreenPlainPx(alternateValue: Dp,
                          type: UiModeType,
                          qualifier: DpQualifier,
                          value: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeType = getCurrentUiModeType() == type
    val isQualified = qualifier.getQualifierValue(configuration) >= value.toFloat()
    // The conversion happens once, on whichever Dp the combined test chose.
    val chosen = if (isUiModeType && isQualified) alternateValue else this
    return with(density) { chosen.toPx() }
}

@Composable
fun Dp.pwwdpScreenPlain(alternateValue: Dp,
                        type: UiModeType,
                        qualifier: DpQualifier,
                        value: Number): Dp {
    // A Dp first argument selects this overload; the computing form with the same name is the
    // top-level pwwdpScreenPlain taking initUnit and a Number.
    val configuration = LocalConfiguration.current
    val isUiModeType = getCurrentUiModeType() == type
    val isQualified = qualifier.getQualifierValue(configuration) >= value.toFloat()
    return if (isUiModeType && isQualified) alternateValue else this
}

/**
 * 当前 UI 模式为 type 且设定维度的值达到临界值时使用 altDp，否则使用 dp，直接转换为 px
 * @param dp 标注dp
 * @param altDp 替代dp
 * @param type 生效的 UI 模式
 * @param qualifier 设定维度
 * @param number 临界值
 */
@Composable
fun pwwdpScreenPlainPx(dp: Dp, altDp: Dp, type: UiModeType, qualifier: DpQualifier, number: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // This reads the mode through the imported currentUiModeType rather than
    // getCurrentUiModeType(), and the qualifier through the two-argument getQualifierValue. Unlike
    // the extension helpers above, both Dp values are ordinary parameters.
    val isUiMode = currentUiModeType == type
    val reachesThreshold = getQualifierValue(qualifier, configuration) >= number.toFloat()
    // Only the chosen Dp is converted: with both conditions true at density 2, altDp 12.dp gives
    // 24f. The later pwwdpScreenPlainPx taking a Number second argument computes instead of
    // choosing.
    return with(density) { (if (isUiMode && reachesThreshold) altDp else dp).toPx() }
}

/**
 * Despite the Float return type, the result is rememberPowerDp's Dp unwrapped with .value, so it
 * is a dp count, not pixels; pwhdpRotatePx returns the pixel form. Outside the target orientation
 * the receiver is computed with HEIGHT, whatever qualifier says.
 */
@Composable
fun Int.pwhdpRotate(number: Number, qualifier: DpQualifier = DpQualifier.HEIGHT, dpOrientation: Orientation = Orientation.LANDSCAPE, unAutoFitPx: Boolean = false, justSetOnlyPx: Boolean = false, customBaseDimenIndex: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val rotate = when (dpOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 50.pwhdpRotate(80, qualifier = DpQualifier.WIDTH) computes 80 with WIDTH in
    // landscape and 50 with HEIGHT in portrait.
    val value = if (rotate) number.toFloat() else this.toFloat()
    val finalQualifier = if (rotate) qualifier else DpQualifier.HEIGHT
    // unAutoFitPx, justSetOnlyPx and customBaseDimenIndex occupy the buildKey and rememberPowerDp
    // slots that the sdp functions fill with forceCalc, roundUp and extra, in the same order in
    // both calls.
    return rememberPowerDp(
        DimenCache.buildKey(
            value,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            unAutoFitPx,
            CalcType.POWER,
            finalQualifier,
            Inverter.DEFAULT,
            justSetOnlyPx,
            ValueType.DP,
            customBaseDimenIndex
        ),
        layoutRememberStamp(configuration, context),
        context,
        value,
        configuration,
        finalQualifier,
        Inverter.DEFAULT,
        unAutoFitPx,
        justSetOnlyPx,
        customBaseDimenIndex
    ).value
}

/**
 * Pixel twin of Int.pwhdpRotate: the selection is identical, but the key gets ValueType.PX, the
 * stamp includes density, and the Float from rememberPowerPxFromDp is already the result, so no
 * .value follows.
 */
@Composable
fun Int.pwhdpRotatePx(number: Number, qualifier: DpQualifier = DpQualifier.HEIGHT, dpOrientation: Orientation = Orientation.LANDSCAPE, unAutoFitPx: Boolean = false, justSetOnlyPx: Boolean = false, customBaseDimenIndex: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val rotate = when (dpOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val value = if (rotate) number.toFloat() else this.toFloat()
    // The fallback qualifier is HEIGHT, matching this function's default, so with the default
    // arguments both branches compute with HEIGHT.
    val finalQualifier = if (rotate) qualifier else DpQualifier.HEIGHT
    return rememberPowerPxFromDp(
        DimenCache.buildKey(
            value,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            unAutoFitPx,
            CalcType.POWER,
            finalQualifier,
            Inverter.DEFAULT,
            justSetOnlyPx,
            ValueType.PX,
            customBaseDimenIndex
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        value,
        configuration,
        finalQualifier,
        Inverter.DEFAULT,
        unAutoFitPx,
        justSetOnlyPx,
        customBaseDimenIndex
    )
}

@Composable
fun Dp.pwhdpRotate(number: Number, qualifier: DpQualifier = DpQualifier.HEIGHT, dpOrientation: Orientation = Orientation.LANDSCAPE, unAutoFitPx: Boolean = false, justSetOnlyPx: Boolean = false, customBaseDimenIndex: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // The number is picked inside the when, with no separate flag, and qualifier is kept in both
    // orientations, unlike Int.pwhdpRotate, which falls back to HEIGHT. Any Orientation value
    // other than the two listed keeps the receiver's value.
    val value = when (dpOrientation) {
        Orientation.LANDSCAPE -> if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) number.toFloat() else this.value
        Orientation.PORTRAIT -> if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) number.toFloat() else this.value
        else -> this.value
    }
    // .value unwraps the Dp, so the Float returned is a dp count; Dp.pwhdpRotatePx is the pixel
    // counterpart.
    return rememberPowerDp(
        DimenCache.buildKey(
            value,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            unAutoFitPx,
            CalcType.POWER,
            qualifier,
            Inverter.DEFAULT,
            justSetOnlyPx,
            ValueType.DP,
            customBaseDimenIndex
        ),
        layoutRememberStamp(configuration, context),
        context,
        value,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        unAutoFitPx,
        justSetOnlyPx,
        customBaseDimenIndex
    ).value
}

@Composable
fun Dp.pwhdpRotatePx(number: Number, qualifier: DpQualifier = DpQualifier.HEIGHT, dpOrientation: Orientation = Orientation.LANDSCAPE, unAutoFitPx: Boolean = false, justSetOnlyPx: Boolean = false, customBaseDimenIndex: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Same in-when selection as Dp.pwhdpRotate; 30.dp with number 45 gives 45 in the target
    // orientation and 30 otherwise, both computed with the same qualifier.
    val value = when (dpOrientation) {
        Orientation.LANDSCAPE -> if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) number.toFloat() else this.value
        Orientation.PORTRAIT -> if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) number.toFloat() else this.value
        else -> this.value
    }
    // The key differs from Dp.pwhdpRotate's only in ValueType.PX; the stamp also carries density.
    return rememberPowerPxFromDp(
        DimenCache.buildKey(
            value,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            unAutoFitPx,
            CalcType.POWER,
            qualifier,
            Inverter.DEFAULT,
            justSetOnlyPx,
            ValueType.PX,
            customBaseDimenIndex
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        value,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        unAutoFitPx,
        justSetOnlyPx,
        customBaseDimenIndex
    )
}

/**
 * 按 number 计算；处于指定方向时以纯屏方式传入接收者 dp
 */
@Composable
fun Dp.pwhdpRotatePlain(number: Number, qualifier: DpQualifier = DpQualifier.HEIGHT, dpOrientation: Orientation = Orientation.LANDSCAPE, unAutoFitPx: Boolean = false, justSetOnlyPx: Boolean = false, customBaseDimenIndex: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // plain only records whether the device is in dpOrientation; it is not used to pick the
    // number, which is always number.
    val plain = when (dpOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val value = number.toFloat()
    // plain and the unconverted receiver go in as the last two arguments; the key holds neither,
    // and .value unwraps the resulting Dp to a Float dp count.
    return rememberPowerDp(
        DimenCache.buildKey(
            value,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            unAutoFitPx,
            CalcType.POWER,
            qualifier,
            Inverter.DEFAULT,
            justSetOnlyPx,
            ValueType.DP,
            customBaseDimenIndex
        ),
        layoutRememberStamp(configuration, context),
        context,
        value,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        unAutoFitPx,
        justSetOnlyPx,
        customBaseDimenIndex,
        plain,
        this
    ).value
}

@Composable
fun Dp.pwhdpRotatePlainPx(number: Number, qualifier: DpQualifier = DpQualifier.HEIGHT, dpOrientation: Orientation = Orientation.LANDSCAPE, unAutoFitPx: Boolean = false, justSetOnlyPx: Boolean = false, customBaseDimenIndex: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val plain = when (dpOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val value = number.toFloat()
    // The receiver is converted to pixels at the current density for the trailing plain argument,
    // while number reaches the computation as a dp number.
    return rememberPowerPxFromDp(
        DimenCache.buildKey(
            value,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            unAutoFitPx,
            CalcType.POWER,
            qualifier,
            Inverter.DEFAULT,
            justSetOnlyPx,
            ValueType.PX,
            customBaseDimenIndex
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        value,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        unAutoFitPx,
        justSetOnlyPx,
        customBaseDimenIndex,
        plain,
        with(density) { this@pwhdpRotatePlainPx.toPx() }
    )
}

/**
 * Same shape as Int.pwhdpRotate, with WIDTH as both the default qualifier and the fallback outside
 * the target orientation; it also returns a dp count through .value.
 */
@Composable
fun Int.pwwdpRotate(number: Number, qualifier: DpQualifier = DpQualifier.WIDTH, dpOrientation: Orientation = Orientation.LANDSCAPE, unAutoFitPx: Boolean = false, justSetOnlyPx: Boolean = false, customBaseDimenIndex: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val rotate = when (dpOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 40.pwwdpRotate(60) computes 60 with the chosen qualifier in landscape and 40 with
    // WIDTH in portrait.
    val value = if (rotate) number.toFloat() else this.toFloat()
    val finalQualifier = if (rotate) qualifier else DpQualifier.WIDTH
    return rememberPowerDp(
        DimenCache.buildKey(
            value,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            unAutoFitPx,
            CalcType.POWER,
            finalQualifier,
            Inverter.DEFAULT,
            justSetOnlyPx,
            ValueType.DP,
            customBaseDimenIndex
        ),
        layoutRememberStamp(configuration, context),
        context,
        value,
        configuration,
        finalQualifier,
        Inverter.DEFAULT,
        unAutoFitPx,
        justSetOnlyPx,
        customBaseDimenIndex
    ).value
}

/**
 * [pwwdpRotate] 的 Px 版本。
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Int.pwwdpRotatePx(
    v: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isWidth: Boolean = false,
    isHeight: Boolean = false,
    customType: Float? = null
): Float {
    // The parameters isWidth, isHeight and customType fill the key and computation slots that
    // other functions here use for forceCalc, roundUp and extra; they are not read anywhere else
    // in this function.
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val currentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Outside the target orientation the receiver is used with the WIDTH qualifier
    val value = if (currentOrientation) v.toFloat() else this.toFloat()
    val finalQualifier = if (currentOrientation) qualifier else DpQualifier.WIDTH
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The key is built from the value and qualifier settled above, so it changes when the
    // orientation branch flips, not only through isLandscape.
    val key = DimenCache.buildKey(
        value, isLandscape, isWidth, DimenCache.CalcType.POWER, finalQualifier, inverter, isHeight,
        DimenCache.ValueType.PX, customType
    )
    val stamp = pxRememberStamp(layoutRememberStamp(cfg, ctx), density)

    // Named and positional arguments are mixed. Kotlin accepts a positional argument after a named
    // one only while every named argument stays in its declared position, so reordering
    // rememberPowerPxFromDp's parameters would break this call. The trailing false and 0f set
    // usePlain and plainSelectedValue explicitly.
    return rememberPowerPxFromDp(
        key = key,
        stamp = stamp,
        ctx,
        density = density,
        value,
        cfg,
        finalQualifier,
        inverter = inverter,
        isWidth,
        isHeight,
        customType,
        false,
        0f
    )
}

@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Dp.pwwdpRotate(
    v: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isWidth: Boolean = false,
    isHeight: Boolean = false,
    customType: Float? = null
): Dp {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    // The value is chosen inside the when, and qualifier, WIDTH by default, applies in both
    // orientations, unlike Int.pwwdpRotatePx, which falls back to WIDTH only off-target.
    val value = when (orientation) {
        Orientation.LANDSCAPE -> if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) v.toFloat() else this.value
        Orientation.PORTRAIT -> if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) v.toFloat() else this.value
        else -> this.value
    }
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value, isLandscape, isWidth, DimenCache.CalcType.POWER, qualifier, inverter, isHeight,
        DimenCache.ValueType.DP, customType
    )
    val stamp = layoutRememberStamp(cfg, ctx)

    // The trailing false and 0.dp spell out the non-plain path; Int and Number variants elsewhere
    // leave these two arguments to their declared defaults, which must exist for those calls to
    // compile.
    return rememberPowerDp(
        key = key,
        stamp = stamp,
        ctx,
        value,
        cfg,
        qualifier,
        inverter = inverter,
        isWidth,
        isHeight,
        customType,
        false,
        0.dp
    )
}

/**
 * [pwwdpRotate] 的 Px 版本。
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Dp.pwwdpRotatePx(
    v: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isWidth: Boolean = false,
    isHeight: Boolean = false,
    customType: Float? = null
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // Example: 24.dp.pwwdpRotatePx(32) computes 32 in landscape and 24 in portrait, both with the
    // same qualifier, and returns the pixel Float.
    val value = when (orientation) {
        Orientation.LANDSCAPE -> if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) v.toFloat() else this.value
        Orientation.PORTRAIT -> if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) v.toFloat() else this.value
        else -> this.value
    }
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value, isLandscape, isWidth, DimenCache.CalcType.POWER, qualifier, inverter, isHeight,
        DimenCache.ValueType.PX, customType
    )
    // The density-wrapped stamp and ValueType.PX are the only differences from Dp.pwwdpRotate
    // before the call.
    val stamp = pxRememberStamp(layoutRememberStamp(cfg, ctx), density)

    return rememberPowerPxFromDp(
        key = key,
        stamp = stamp,
        ctx,
        density = density,
        value,
        cfg,
        qualifier,
        inverter = inverter,
        isWidth,
        isHeight,
        customType,
        false,
        0f
    )
}

@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Dp.pwwdpRotatePlain(
    v: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isWidth: Boolean = false,
    isHeight: Boolean = false,
    customType: Float? = null
): Dp {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    // currentOrientation is the orientation test, not an orientation value; it reaches
    // rememberPowerDp only as the usePlain argument.
    val currentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // v is always the computed number here; the receiver is passed, unconverted, as the plain
    // value instead.
    val value = v.toFloat()
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value, isLandscape, isWidth, DimenCache.CalcType.POWER, qualifier, inverter, isHeight,
        DimenCache.ValueType.DP, customType
    )
    val stamp = layoutRememberStamp(cfg, ctx)

    // Returns the Dp directly, unlike the Number-argument Dp.pwhdpRotatePlain, which unwraps to a
    // Float.
    return rememberPowerDp(
        key = key,
        stamp = stamp,
        ctx,
        value,
        cfg,
        qualifier,
        inverter = inverter,
        isWidth,
        isHeight,
        customType,
        currentOrientation,
        this
    )
}

/**
 * [pwwdpRotatePlain] 的 Px 版本。
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Dp.pwwdpRotatePlainPx(
    v: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isWidth: Boolean = false,
    isHeight: Boolean = false,
    customType: Float? = null
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // The orientation test is passed on as the usePlain argument and does not change value or the
    // key.
    val currentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val value = v.toFloat()
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value, isLandscape, isWidth, DimenCache.CalcType.POWER, qualifier, inverter, isHeight,
        DimenCache.ValueType.PX, customType
    )
    val stamp = pxRememberStamp(layoutRememberStamp(cfg, ctx), density)

    return rememberPowerPxFromDp(
        key = key,
        stamp = stamp,
        ctx,
        density = density,
        value,
        cfg,
        qualifier,
        inverter = inverter,
        isWidth,
        isHeight,
        customType,
        currentOrientation,
        with(density) { this@pwwdpRotatePlainPx.toPx() }
    )
}

@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Int.pwsdpMode(
    v: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    isWidth: Boolean = false,
    isHeight: Boolean = false,
    customType: Float? = null
): Dp {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val currentModeType = getCurrentUiModeType()
    val isCurrentMode = currentModeType == type
    // qualifier is nullable here: null means SMALL_WIDTH, and even a given qualifier applies only
    // in the matching UI mode.
    val q = qualifier ?: DpQualifier.SMALL_WIDTH
    // Outside the given UI mode the receiver is used with the SMALL_WIDTH qualifier
    val value = if (isCurrentMode) v.toFloat() else this.toFloat()
    val finalQualifier = if (isCurrentMode) q else DpQualifier.SMALL_WIDTH
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value, isLandscape, isWidth, DimenCache.CalcType.POWER, finalQualifier, inverter, isHeight,
        DimenCache.ValueType.DP, customType
    )
    val stamp = layoutRememberStamp(cfg, ctx)

    // The result is a Dp; the explicit false and 0.dp mark the non-plain path.
    return rememberPowerDp(
        key = key,
        stamp = stamp,
        ctx,
        value,
        cfg,
        finalQualifier,
        inverter = inverter,
        isWidth,
        isHeight,
        customType,
        false,
        0.dp
    )
}

/**
 * [pwsdpMode] 的 Px 版本。
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Int.pwsdpModePx(
    v: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    isWidth: Boolean = false,
    isHeight: Boolean = false,
    customType: Float? = null
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val currentModeType = getCurrentUiModeType()
    val isCurrentMode = currentModeType == type
    val q = qualifier ?: DpQualifier.SMALL_WIDTH
    // Same selection as Int.pwsdpMode; a mode change flips both the number and the qualifier, so
    // the key changes with them.
    val value = if (isCurrentMode) v.toFloat() else this.toFloat()
    val finalQualifier = if (isCurrentMode) q else DpQualifier.SMALL_WIDTH
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value, isLandscape, isWidth, DimenCache.CalcType.POWER, finalQualifier, inverter, isHeight,
        DimenCache.ValueType.PX, customType
    )
    val stamp = pxRememberStamp(layoutRememberStamp(cfg, ctx), density)

    // Returns the Float from rememberPowerPxFromDp as is, with the density-wrapped stamp built
    // above.
    return rememberPowerPxFromDp(
        key = key,
        stamp = stamp,
        ctx,
        density = density,
        value,
        cfg,
        finalQualifier,
        inverter = inverter,
        isWidth,
        isHeight,
        customType,
        false,
        0f
    )
}

// Power-scaled dp and pixel helpers. Each function resolves the current configuration,
// context and density, picks the number to use for the matching UI mode, and returns the
// remembered power value in dp or pixels.

@Composable
fun Dp.pwsdpMode(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    force: Boolean = false,
    delay: Boolean = false,
    baseScreen: Float? = null,
): Float {
    // Despite the mode being chosen like Int.pwsdpMode, this Dp overload returns a Float dp count
    // through .value rather than a Dp.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val currentType = getCurrentUiModeType()
    val isFitCurrentType = currentType == type
    val realQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // Unlike Int.pwsdpMode, realQualifier applies in both branches; only the number switches
    // between number and the receiver's dp value.
    val realDp = if (isFitCurrentType) number.toFloat() else this.value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The trailing comma after baseScreen is allowed by Kotlin and adds no argument; the plain
    // slots take their defaults.
    return rememberPowerDp(
        DimenCache.buildKey(
            realDp,
            isLandscape,
            force,
            CalcType.POWER,
            realQualifier,
            Inverter.DEFAULT,
            delay,
            ValueType.DP,
            baseScreen
        ),
        layoutRememberStamp(configuration, context),
        context = context,
        realDp,
        configuration = configuration,
        realQualifier,
        inverter = Inverter.DEFAULT,
        force,
        delay,
        baseScreen,
    ).value
}

@Composable
fun Dp.pwsdpModePx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    force: Boolean = false,
    delay: Boolean = false,
    baseScreen: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentType = getCurrentUiModeType()
    val isFitCurrentType = currentType == type
    val realQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // Example: 10.dp.pwsdpModePx(16, type) computes 16 in the matching mode and 10 otherwise, both
    // with realQualifier.
    val realDp = if (isFitCurrentType) number.toFloat() else this.value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The pixel stamp is built inline from the layout stamp and density; the key uses
    // ValueType.PX.
    return rememberPowerPxFromDp(
        DimenCache.buildKey(
            realDp,
            isLandscape,
            force,
            CalcType.POWER,
            realQualifier,
            Inverter.DEFAULT,
            delay,
            ValueType.PX,
            baseScreen
        ),
        pxRememberStamp(
            layoutRememberStamp(configuration, context),
            density
        ),
        context = context,
        density = density,
        realDp,
        configuration = configuration,
        realQualifier,
        inverter = Inverter.DEFAULT,
        force,
        delay,
        baseScreen,
    )
}

@Composable
fun Dp.pwsdpModePlain(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    force: Boolean = false,
    delay: Boolean = false,
    baseScreen: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val currentType = getCurrentUiModeType()
    val isFitCurrentType = currentType == type
    val realQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // number is always the computed input; whether the mode matches only reaches the trailing
    // usePlain argument.
    val realDp = number.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The receiver goes in unconverted as the plain value, and .value unwraps the Dp result to a
    // Float.
    return rememberPowerDp(
        DimenCache.buildKey(
            realDp,
            isLandscape,
            force,
            CalcType.POWER,
            realQualifier,
            Inverter.DEFAULT,
            delay,
            ValueType.DP,
            baseScreen
        ),
        layoutRememberStamp(configuration, context),
        context = context,
        realDp,
        configuration = configuration,
        realQualifier,
        inverter = Inverter.DEFAULT,
        force,
        delay,
        baseScreen,
        isFitCurrentType,
        this
    ).value
}

@Composable
fun Dp.pwsdpModePlainPx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    force: Boolean = false,
    delay: Boolean = false,
    baseScreen: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentType = getCurrentUiModeType()
    val isFitCurrentType = currentType == type
    val realQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // As in pwsdpModePlain, the number never switches; the mode result and the receiver in pixels
    // are the two trailing arguments.
    val realDp = number.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberPowerPxFromDp(
        DimenCache.buildKey(
            realDp,
            isLandscape,
            force,
            CalcType.POWER,
            realQualifier,
            Inverter.DEFAULT,
            delay,
            ValueType.PX,
            baseScreen
        ),
        pxRememberStamp(
            layoutRememberStamp(configuration, context),
            density
        ),
        context = context,
        density = density,
        realDp,
        configuration = configuration,
        realQualifier,
        inverter = Inverter.DEFAULT,
        force,
        delay,
        baseScreen,
        isFitCurrentType,
        with(density) { this@pwsdpModePlainPx.toPx() }
    )
}

@Composable
fun Int.pwhdpMode(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    force: Boolean = false,
    delay: Boolean = false,
    baseScreen: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val currentType = getCurrentUiModeType()
    val isFitCurrentType = currentType == type
    // HEIGHT is both the null default and the fallback outside the matching mode.
    val realQualifier = qualifier ?: DpQualifier.HEIGHT
    val realDp = if (isFitCurrentType) number.toFloat() else this.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // realWHD drops the caller's qualifier when the mode does not match. Example: 30.pwhdpMode(50,
    // type, DpQualifier.WIDTH) computes 50 with WIDTH in the matching mode and 30 with HEIGHT
    // otherwise.
    val realWHD = if (isFitCurrentType) realQualifier else DpQualifier.HEIGHT
    // .value turns the Dp into a Float dp count, which is why this Int overload returns Float.
    return rememberPowerDp(
        DimenCache.buildKey(
            realDp,
            isLandscape,
            force,
            CalcType.POWER,
            realWHD,
            Inverter.DEFAULT,
            delay,
            ValueType.DP,
            baseScreen
        ),
        layoutRememberStamp(configuration, context),
        context = context,
        realDp,
        configuration = configuration,
        realWHD,
        inverter = Inverter.DEFAULT,
        force,
        delay,
        baseScreen,
    ).value
}

@Composable
fun Int.pwhdpModePx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    force: Boolean = false,
    delay: Boolean = false,
    baseScreen: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentType = getCurrentUiModeType()
    val isFitCurrentType = currentType == type
    val realQualifier = qualifier ?: DpQualifier.HEIGHT
    val realDp = if (isFitCurrentType) number.toFloat() else this.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Same fallback to HEIGHT as Int.pwhdpMode; only the value type, the stamp and the returned
    // unit differ.
    val realWHD = if (isFitCurrentType) realQualifier else DpQualifier.HEIGHT
    return rememberPowerPxFromDp(
        DimenCache.buildKey(
            realDp,
            isLandscape,
            force,
            CalcType.POWER,
            realWHD,
            Inverter.DEFAULT,
            delay,
            ValueType.PX,
            baseScreen
        ),
        pxRememberStamp(
            layoutRememberStamp(configuration, context),
            density
        ),
        context = context,
        density = density,
        realDp,
        configuration = configuration,
        realWHD,
        inverter = Inverter.DEFAULT,
        force,
        delay,
        baseScreen,
    )
}

@Composable
fun Dp.pwhdpMode(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    force: Boolean = false,
    delay: Boolean = false,
    baseScreen: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val currentType = getCurrentUiModeType()
    val isFitCurrentType = currentType == type
    val realQualifier = qualifier ?: DpQualifier.HEIGHT
    // The receiver's dp value replaces number outside the matching mode, while realQualifier,
    // HEIGHT when null, is kept in both branches.
    val realDp = if (isFitCurrentType) number.toFloat() else this.value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // A Float dp count is returned through .value.
    return rememberPowerDp(
        DimenCache.buildKey(
            realDp,
            isLandscape,
            force,
            CalcType.POWER,
            realQualifier,
            Inverter.DEFAULT,
            delay,
            ValueType.DP,
            baseScreen
        ),
        layoutRememberStamp(configuration, context),
        context = context,
        realDp,
        configuration = configuration,
        realQualifier,
        inverter = Inverter.DEFAULT,
        force,
        delay,
        baseScreen,
    ).value
}

@Composable
fun Dp.pwhdpModePx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    force: Boolean = false,
    delay: Boolean = false,
    baseScreen: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentType = getCurrentUiModeType()
    val isFitCurrentType = currentType == type
    val realQualifier = qualifier ?: DpQualifier.HEIGHT
    // Same branch as Dp.pwhdpMode, sent down the pixel path with a density-wrapped stamp.
    val realDp = if (isFitCurrentType) number.toFloat() else this.value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberPowerPxFromDp(
        DimenCache.buildKey(
            realDp,
            isLandscape,
            force,
            CalcType.POWER,
            realQualifier,
            Inverter.DEFAULT,
            delay,
            ValueType.PX,
            baseScreen
        ),
        pxRememberStamp(
            layoutRememberStamp(configuration, context),
            density
        ),
        context = context,
        density = density,
        realDp,
        configuration = configuration,
        realQualifier,
        inverter = Inverter.DEFAULT,
        force,
        delay,
        baseScreen,
    )
}

// Scales modeValue in the given UI mode; in any other mode the receiver is returned unscaled.
@Composable
public fun Dp.pwhdpModePlain(
    modeValue: Number,
    uiMode: UiModeType,
    mode: DpQualifier? = null,
    antiFontScale: Boolean = false,
    baseDp: Boolean = false,
    midValue: Float? = null,
): Dp {
    // The explicit public modifier matches Kotlin's default visibility, so these functions are
    // visible exactly like the unmarked ones above.
    val c = LocalConfiguration.current
    val ctx = LocalContext.current
    val isCurrent = getCurrentUiModeType() == uiMode
    val safeMode = mode ?: DpQualifier.HEIGHT
    // modeValue is always the computed number; isCurrent only travels to the trailing argument.
    val n = modeValue.toFloat()
    val isLand = c.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        n,
        isLandscape = isLand,
        antiFontScale,
        calcType = DimenCache.CalcType.POWER,
        safeMode,
        inverter = Inverter.DEFAULT,
        baseDp,
        valueType = DimenCache.ValueType.DP,
        midValue,
    )
    val rs = layoutRememberStamp(c, ctx)

    // Unlike Number-argument Dp.pwsdpModePlain, this returns the Dp itself rather than its .value.
    // The first argument is named and the rest positional, which holds only while key stays the
    // first parameter.
    return rememberPowerDp(
        key = key,
        rs,
        ctx,
        n,
        c,
        safeMode,
        inverter = Inverter.DEFAULT,
        antiFontScale,
        baseDp,
        midValue,
        isCurrent,
        this,
    )
}

@Composable
public fun Dp.pwhdpModePlainPx(
    modeValue: Number,
    uiMode: UiModeType,
    mode: DpQualifier? = null,
    antiFontScale: Boolean = false,
    baseDp: Boolean = false,
    midValue: Float? = null,
): Float {
    val c = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val isCurrent = getCurrentUiModeType() == uiMode
    val safeMode = mode ?: DpQualifier.HEIGHT
    val n = modeValue.toFloat()
    val isLand = c.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        n,
        isLandscape = isLand,
        antiFontScale,
        calcType = DimenCache.CalcType.POWER,
        safeMode,
        inverter = Inverter.DEFAULT,
        baseDp,
        valueType = DimenCache.ValueType.PX,
        midValue,
    )
    // pxRememberStamp is called here as an extension on the layout stamp; other functions pass the
    // stamp as its first argument.
    val pxRs = layoutRememberStamp(c, ctx).pxRememberStamp(density)

    // density.run { } and with(density) { } both run the block with density as receiver, so the
    // receiver reaches the call in pixels either way.
    return rememberPowerPxFromDp(
        key = key,
        pxRs,
        ctx,
        density = density,
        n,
        c,
        safeMode,
        inverter = Inverter.DEFAULT,
        antiFontScale,
        baseDp,
        midValue,
        isCurrent,
        density.run { this@pwhdpModePlainPx.toPx() },
    )
}

// Uses modeValue in the given UI mode, otherwise the receiver with the width qualifier.
@Composable
public fun Int.pwwdpMode(
    modeValue: Number,
    uiMode: UiModeType,
    mode: DpQualifier? = null,
    antiFontScale: Boolean = false,
    baseDp: Boolean = false,
    midValue: Float? = null,
): Dp {
    val c = LocalConfiguration.current
    val ctx = LocalContext.current
    val isCurrent = getCurrentUiModeType() == uiMode
    val safeMode = mode ?: DpQualifier.WIDTH
    val n = if (isCurrent) modeValue.toFloat() else toFloat()
    // The condition is written negated, but the rule matches Int.pwhdpMode: the caller's qualifier
    // (WIDTH when null) applies only in the matching mode, and WIDTH applies otherwise.
    val actualMode = if (!isCurrent) DpQualifier.WIDTH else safeMode
    val isLand = c.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        n,
        isLandscape = isLand,
        antiFontScale,
        calcType = DimenCache.CalcType.POWER,
        actualMode,
        inverter = Inverter.DEFAULT,
        baseDp,
        valueType = DimenCache.ValueType.DP,
        midValue,
    )
    val rs = layoutRememberStamp(c, ctx)

    // Returns a Dp; the plain slots are omitted and take their declared defaults.
    return rememberPowerDp(
        key = key,
        rs,
        ctx,
        n,
        c,
        actualMode,
        inverter = Inverter.DEFAULT,
        antiFontScale,
        baseDp,
        midValue,
    )
}

@Composable
public fun Int.pwwdpModePx(
    modeValue: Number,
    uiMode: UiModeType,
    mode: DpQualifier? = null,
    antiFontScale: Boolean = false,
    baseDp: Boolean = false,
    midValue: Float? = null,
): Float {
    val c = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val isCurrent = getCurrentUiModeType() == uiMode
    val safeMode = mode ?: DpQualifier.WIDTH
    // Example: 8.pwwdpModePx(12, uiMode) computes 12 with safeMode in the matching mode and 8 with
    // WIDTH otherwise, returning pixels.
    val n = if (isCurrent) modeValue.toFloat() else toFloat()
    val actualMode = if (!isCurrent) DpQualifier.WIDTH else safeMode
    val isLand = c.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        n,
        isLandscape = isLand,
        antiFontScale,
        calcType = DimenCache.CalcType.POWER,
        actualMode,
        inverter = Inverter.DEFAULT,
        baseDp,
        valueType = DimenCache.ValueType.PX,
        midValue,
    )
    val pxRs = layoutRememberStamp(c, ctx).pxRememberStamp(density)

    return rememberPowerPxFromDp(
        key = key,
        pxRs,
        ctx,
        density = density,
        n,
        c,
        actualMode,
        inverter = Inverter.DEFAULT,
        antiFontScale,
        baseDp,
        midValue,
    )
}

@Composable
public fun Dp.pwwdpMode(
    modeValue: Number,
    uiMode: UiModeType,
    mode: DpQualifier? = null,
    antiFontScale: Boolean = false,
    baseDp: Boolean = false,
    midValue: Float? = null,
): Dp {
    val c = LocalConfiguration.current
    val ctx = LocalContext.current
    val isCurrent = getCurrentUiModeType() == uiMode
    val safeMode = mode ?: DpQualifier.WIDTH
    // value here is the receiver's own Dp.value, the raw dp number, used only outside the matching
    // mode.
    val n = if (isCurrent) modeValue.toFloat() else value
    val isLand = c.orientation == Configuration.ORIENTATION_LANDSCAPE
    // safeMode applies in both branches for this Dp overload, unlike Int.pwwdpMode.
    val key = DimenCache.buildKey(
        n,
        isLandscape = isLand,
        antiFontScale,
        calcType = DimenCache.CalcType.POWER,
        safeMode,
        inverter = Inverter.DEFAULT,
        baseDp,
        valueType = DimenCache.ValueType.DP,
        midValue,
    )
    val rs = layoutRememberStamp(c, ctx)

    return rememberPowerDp(
        key = key,
        rs,
        ctx,
        n,
        c,
        safeMode,
        inverter = Inverter.DEFAULT,
        antiFontScale,
        baseDp,
        midValue,
    )
}

@Composable
public fun Dp.pwwdpModePx(
    modeValue: Number,
    uiMode: UiModeType,
    mode: DpQualifier? = null,
    antiFontScale: Boolean = false,
    baseDp: Boolean = false,
    midValue: Float? = null,
): Float {
    val c = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val isCurrent = getCurrentUiModeType() == uiMode
    val safeMode = mode ?: DpQualifier.WIDTH
    // Same selection as Dp.pwwdpMode; the result stays a pixel Float because no .value is needed.
    val n = if (isCurrent) modeValue.toFloat() else value
    val isLand = c.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        n,
        isLandscape = isLand,
        antiFontScale,
        calcType = DimenCache.CalcType.POWER,
        safeMode,
        inverter = Inverter.DEFAULT,
        baseDp,
        valueType = DimenCache.ValueType.PX,
        midValue,
    )
    val pxRs = layoutRememberStamp(c, ctx).pxRememberStamp(density)

    return rememberPowerPxFromDp(
        key = key,
        pxRs,
        ctx,
        density = density,
        n,
        c,
        safeMode,
        inverter = Inverter.DEFAULT,
        antiFontScale,
        baseDp,
        midValue,
    )
}

@Composable
public fun Dp.pwwdpModePlain(
    modeValue: Number,
    uiMode: UiModeType,
    mode: DpQualifier? = null,
    antiFontScale: Boolean = false,
    baseDp: Boolean = false,
    midValue: Float? = null,
): Dp {
    val c = LocalConfiguration.current
    val ctx = LocalContext.current
    val isCurrent = getCurrentUiModeType() == uiMode
    val safeMode = mode ?: DpQualifier.WIDTH
    // modeValue is always computed; isCurrent and the receiver go on as the trailing pair, and the
    // Dp result is returned as is.
    val n = modeValue.toFloat()
    val isLand = c.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        n,
        isLandscape = isLand,
        antiFontScale,
        calcType = DimenCache.CalcType.POWER,
        safeMode,
        inverter = Inverter.DEFAULT,
        baseDp,
        valueType = DimenCache.ValueType.DP,
        midValue,
    )
    val rs = layoutRememberStamp(c, ctx)

    return rememberPowerDp(
        key = key,
        rs,
        ctx,
        n,
        c,
        safeMode,
        inverter = Inverter.DEFAULT,
        antiFontScale,
        baseDp,
        midValue,
        isCurrent,
        this,
    )
}

@Composable
public fun Dp.pwwdpModePlainPx(
    modeValue: Number,
    uiMode: UiModeType,
    mode: DpQualifier? = null,
    antiFontScale: Boolean = false,
    baseDp: Boolean = false,
    midValue: Float? = null,
): Float {
    val c = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val isCurrent = getCurrentUiModeType() == uiMode
    val safeMode = mode ?: DpQualifier.WIDTH
    // Like pwwdpModePlain, but the plain value is the receiver converted through density.run, and
    // the key uses ValueType.PX.
    val n = modeValue.toFloat()
    val isLand = c.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        n,
        isLandscape = isLand,
        antiFontScale,
        calcType = DimenCache.CalcType.POWER,
        safeMode,
        inverter = Inverter.DEFAULT,
        baseDp,
        valueType = DimenCache.ValueType.PX,
        midValue,
    )
    val pxRs = layoutRememberStamp(c, ctx).pxRememberStamp(density)

    return rememberPowerPxFromDp(
        key = key,
        pxRs,
        ctx,
        density = density,
        n,
        c,
        safeMode,
        inverter = Inverter.DEFAULT,
        antiFontScale,
        baseDp,
        midValue,
        isCurrent,
        density.run { this@pwwdpModePlainPx.toPx() },
    )
}

// ===================== 支持数值型限定符的 dpQualifier =====================

/**
 * 支持限定符分级的 Power dp 扩展（数值型限定符版本）。
 *
 * 当 [qualifier] 对应的屏幕数值达到 [threshold] 时使用 [largeRatio]，否则使用接收者本身的数值。
 *
 * @param largeRatio 满足条件时使用的数值
 * @param qualifier 用于判断的维度限定符
 * @param threshold 判断阈值
 * @param baseQualifier 满足条件时参与计算的基准限定符；为空或不满足条件时使用 [DpQualifier.SMALL_WIDTH]
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Number.pwsdpQualifier(
    largeRatio: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    allowMinus: Boolean = false,
    multDecorate: Boolean = false,
    decorateDirect: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // getQualifierValue is used in its two-argument top-level form, and >= makes the threshold
    // inclusive.
    val matched = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val ratioToUse = if (matched) largeRatio.toFloat() else this.toFloat()
    // The elvis binds inside the if branch: a met threshold with a null baseQualifier and an unmet
    // threshold both give SMALL_WIDTH. Example: threshold 600, qualifier 720, baseQualifier HEIGHT
    // computes largeRatio with HEIGHT; at 400 the receiver is computed with SMALL_WIDTH.
    val baseQ = if (matched) baseQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = DimenCache.CalcType.POWER
    val inv = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        ratioToUse,
        isLand,
        allowMinus,
        calc,
        baseQ,
        inv,
        multDecorate,
        DimenCache.ValueType.DP,
        decorateDirect
    )
    val stamp = layoutRememberStamp(config, context)
    // The positional order here must match rememberPowerDp's parameters exactly; .value returns a
    // dp count as Float.
    return rememberPowerDp(
        key, stamp, context, ratioToUse, config, baseQ, inv, allowMinus, multDecorate, decorateDirect
    ).value
}

/**
 * 支持限定符分级的 Power Px 扩展（数值型限定符版本）。
 *
 * 与 [pwsdpQualifier] 的取值规则相同，返回 px 值。
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Number.pwsdpQualifierPx(
    largeRatio: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    allowMinus: Boolean = false,
    multDecorate: Boolean = false,
    decorateDirect: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val matched = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val ratioToUse = if (matched) largeRatio.toFloat() else this.toFloat()
    // Same qualifier rule as Number.pwsdpQualifier: baseQualifier can take effect only when the
    // threshold is met.
    val baseQ = if (matched) baseQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = DimenCache.CalcType.POWER
    val inv = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        ratioToUse,
        isLand,
        allowMinus,
        calc,
        baseQ,
        inv,
        multDecorate,
        DimenCache.ValueType.PX,
        decorateDirect
    )
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    // Pixel path: density goes both into the stamp and into the call.
    return rememberPowerPxFromDp(
        key, stamp, context, density, ratioToUse, config, baseQ, inv, allowMinus, multDecorate, decorateDirect
    )
}

/**
 * Dp 重载（数值型限定符）。
 *
 * 满足阈值时使用 [largeRatio]，否则使用接收者的 dp 数值；基准限定符为空时使用 [DpQualifier.SMALL_WIDTH]。
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Dp.pwsdpQualifier(
    largeRatio: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    allowMinus: Boolean = false,
    multDecorate: Boolean = false,
    decorateDirect: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // The threshold test is inlined; the receiver's dp value is used below the threshold.
    val ratioToUse = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) largeRatio.toFloat() else this.value
    // Unlike the Number overload, baseQualifier applies whether or not the threshold is met; only
    // the number switches.
    val baseQ = baseQualifier ?: DpQualifier.SMALL_WIDTH
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = DimenCache.CalcType.POWER
    val inv = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        ratioToUse,
        isLand,
        allowMinus,
        calc,
        baseQ,
        inv,
        multDecorate,
        DimenCache.ValueType.DP,
        decorateDirect
    )
    val stamp = layoutRememberStamp(config, context)
    return rememberPowerDp(
        key, stamp, context, ratioToUse, config, baseQ, inv, allowMinus, multDecorate, decorateDirect
    ).value
}

/** Dp 重载 + Px（数值型限定符）。 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Dp.pwsdpQualifierPx(
    largeRatio: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    allowMinus: Boolean = false,
    multDecorate: Boolean = false,
    decorateDirect: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Example: 20.dp.pwsdpQualifierPx(28, q, 600) computes 28 when q reads at least 600 and 20
    // below that, both with the same base qualifier.
    val ratioToUse = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) largeRatio.toFloat() else this.value
    val baseQ = baseQualifier ?: DpQualifier.SMALL_WIDTH
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = DimenCache.CalcType.POWER
    val inv = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        ratioToUse,
        isLand,
        allowMinus,
        calc,
        baseQ,
        inv,
        multDecorate,
        DimenCache.ValueType.PX,
        decorateDirect
    )
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    return rememberPowerPxFromDp(
        key, stamp, context, density, ratioToUse, config, baseQ, inv, allowMinus, multDecorate, decorateDirect
    )
}

/**
 * Plain 重载（数值型限定符）。
 *
 * 始终以 [largeRatio] 计算；是否满足阈值与接收者 dp 一并交给计算。
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Dp.pwsdpQualifierPlain(
    largeRatio: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    allowMinus: Boolean = false,
    multDecorate: Boolean = false,
    decorateDirect: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val matched = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // largeRatio is always the computed number; matched and the receiver are handed on after
    // decorateDirect.
    val ratioToUse = largeRatio.toFloat()
    val baseQ = baseQualifier ?: DpQualifier.SMALL_WIDTH
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = DimenCache.CalcType.POWER
    val inv = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        ratioToUse,
        isLand,
        allowMinus,
        calc,
        baseQ,
        inv,
        multDecorate,
        DimenCache.ValueType.DP,
        decorateDirect
    )
    val stamp = layoutRememberStamp(config, context)
    // .value unwraps the Dp, so this Plain overload returns a Float dp count.
    return rememberPowerDp(
        key, stamp, context, ratioToUse, config, baseQ, inv, allowMinus, multDecorate, decorateDirect, matched, this
    ).value
}

/** Plain 重载 + Px（数值型限定符）。接收者 dp 先换算为 px 再参与计算。 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Dp.pwsdpQualifierPlainPx(
    largeRatio: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    allowMinus: Boolean = false,
    multDecorate: Boolean = false,
    decorateDirect: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val matched = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // As in pwsdpQualifierPlain, largeRatio is fixed; the receiver converted at the current
    // density is the plain value.
    val ratioToUse = largeRatio.toFloat()
    val baseQ = baseQualifier ?: DpQualifier.SMALL_WIDTH
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = DimenCache.CalcType.POWER
    val inv = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        ratioToUse,
        isLand,
        allowMinus,
        calc,
        baseQ,
        inv,
        multDecorate,
        DimenCache.ValueType.PX,
        decorateDirect
    )
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    return rememberPowerPxFromDp(
        key, stamp, context, density, ratioToUse, config, baseQ, inv, allowMinus, multDecorate, decorateDirect,
        matched, with(density) { this@pwsdpQualifierPlainPx.toPx() }
    )
}

/**
 * 支持限定符分级的 Power dp 扩展（数值型限定符 · whdp）。
 *
 * 取值规则同 [pwsdpQualifier]，默认基准限定符为 [DpQualifier.HEIGHT]。
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Number.pwhdpQualifier(
    largeRatio: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    allowMinus: Boolean = false,
    multDecorate: Boolean = false,
    decorateDirect: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val matched = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val ratioToUse = if (matched) largeRatio.toFloat() else this.toFloat()
    // Same binding as the sdp form, with HEIGHT in both fallback positions.
    val baseQ = if (matched) baseQualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = DimenCache.CalcType.POWER
    val inv = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        ratioToUse,
        isLand,
        allowMinus,
        calc,
        baseQ,
        inv,
        multDecorate,
        DimenCache.ValueType.DP,
        decorateDirect
    )
    val stamp = layoutRememberStamp(config, context)
    // Returns the dp count through .value.
    return rememberPowerDp(
        key, stamp, context, ratioToUse, config, baseQ, inv, allowMinus, multDecorate, decorateDirect
    ).value
}

/**
 * 支持限定符分级的 Power Px 扩展（数值型限定符 · whdp）。
 *
 * 与 [pwhdpQualifier] 的取值规则相同，返回 px 值。
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Number.pwhdpQualifierPx(
    largeRatio: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    allowMinus: Boolean = false,
    multDecorate: Boolean = false,
    decorateDirect: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val matched = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val ratioToUse = if (matched) largeRatio.toFloat() else this.toFloat()
    // Selection identical to Number.pwhdpQualifier; only the stamp and the value type differ.
    val baseQ = if (matched) baseQualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = DimenCache.CalcType.POWER
    val inv = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        ratioToUse,
        isLand,
        allowMinus,
        calc,
        baseQ,
        inv,
        multDecorate,
        DimenCache.ValueType.PX,
        decorateDirect
    )
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    return rememberPowerPxFromDp(
        key, stamp, context, density, ratioToUse, config, baseQ, inv, allowMinus, multDecorate, decorateDirect
    )
}

// ==================== DP 版本 ====================

@Composable
fun Dp.pwhdpQualifier(
    power: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    strict: Boolean = false,
    remaining: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current

    // Below the threshold the receiver's dp value is used; at or above it, power.
    val selectedValue = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) {
        power.toFloat()
    } else {
        this.value
    }

    // axis, HEIGHT when null, applies in both branches.
    val effectiveAxis = axis ?: DpQualifier.HEIGHT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(selectedValue, isLandscape, reversed, CalcType.POWER, effectiveAxis, Inverter.DEFAULT, strict, ValueType.DP, remaining)

    val layoutStamp = layoutRememberStamp(config, ctx)
    // Every argument is named, so this call does not depend on parameter order, and the names show
    // that rememberPowerDp's last two parameters are usePlain and plainSelectedValue.
    return rememberPowerDp(
        key = key, stamp = layoutStamp, context = ctx, selectedValue = selectedValue,
        configuration = config, axis = effectiveAxis, inverter = Inverter.DEFAULT,
        reversed = reversed, strict = strict, remaining = remaining,
        usePlain = false, plainSelectedValue = 0.dp
    ).value
}

@Composable
fun Dp.pwhdpQualifierPx(
    power: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    strict: Boolean = false,
    remaining: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    // Example: 18.dp.pwhdpQualifierPx(24, q, 700) computes 24 when q is at least 700 and 18 below
    // it, with HEIGHT unless axis is given.
    val selectedValue = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) {
        power.toFloat()
    } else {
        this.value
    }

    val effectiveAxis = axis ?: DpQualifier.HEIGHT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(selectedValue, isLandscape, reversed, CalcType.POWER, effectiveAxis, Inverter.DEFAULT, strict, ValueType.PX, remaining)

    val stamp = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    // The explicit usePlain = false with plainSelectedValue = 0f marks the non-plain path.
    return rememberPowerPxFromDp(
        key = key, stamp = stamp, context = ctx, density = density, selectedValue = selectedValue,
        configuration = config, axis = effectiveAxis, inverter = Inverter.DEFAULT,
        reversed = reversed, strict = strict, remaining = remaining,
        usePlain = false, plainSelectedValue = 0f
    )
}

@Composable
fun Dp.pwhdpQualifierPlain(
    power: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    strict: Boolean = false,
    remaining: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    // The threshold result is not used to pick the number; it is the usePlain argument.
    val usePlain = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val selectedValue = power.toFloat()
    // This is the receiver itself, passed unconverted. The Px variant converts its plain value to
    // pixels first.
    val plainValue = this

    val effectiveAxis = axis ?: DpQualifier.HEIGHT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(selectedValue, isLandscape, reversed, CalcType.POWER, effectiveAxis, Inverter.DEFAULT, strict, ValueType.DP, remaining)

    val stamp = layoutRememberStamp(config, ctx)
    // Returns the Dp result's .value, a Float dp count.
    return rememberPowerDp(
        key = key, stamp = stamp, context = ctx, selectedValue = selectedValue,
        configuration = config, axis = effectiveAxis, inverter = Inverter.DEFAULT,
        reversed = reversed, strict = strict, remaining = remaining,
        usePlain = usePlain, plainSelectedValue = plainValue
    ).value
}

@Composable
fun Dp.pwhdpQualifierPlainPx(
    power: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    strict: Boolean = false,
    remaining: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // Here the receiver is converted inline for plainSelectedValue, while power reaches the
    // computation as a dp number.
    val usePlain = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val selectedValue = power.toFloat()

    val effectiveAxis = axis ?: DpQualifier.HEIGHT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(selectedValue, isLandscape, reversed, CalcType.POWER, effectiveAxis, Inverter.DEFAULT, strict, ValueType.PX, remaining)

    val stamp = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberPowerPxFromDp(
        key = key, stamp = stamp, context = ctx, density = density, selectedValue = selectedValue,
        configuration = config, axis = effectiveAxis, inverter = Inverter.DEFAULT,
        reversed = reversed, strict = strict, remaining = remaining,
        usePlain = usePlain, plainSelectedValue = with(density) { this@pwhdpQualifierPlainPx.toPx() }
    )
}

// ==================== DP 版本 ====================

@Composable
fun Number.pwwdpQualifier(
    large: Number,
    qualifier: DpQualifier,
    threshold: Number,
    extraAxis: DpQualifier? = null,  // 达到阈值时的轴
    reversed: Boolean = false,
    strict: Boolean = false,
    remaining: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current

    val isLarge = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val selectedValue = if (isLarge) large.toFloat() else this.toFloat()

    // WIDTH unless the threshold is met and extraAxis is given. Example: threshold 600, qualifier
    // 720, extraAxis HEIGHT computes large with HEIGHT; at 500, or with extraAxis null, it
    // computes with WIDTH.
    val effectiveAxis = if (!isLarge || extraAxis == null) {
        DpQualifier.WIDTH
    } else {
        extraAxis
    }

    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(selectedValue, isLandscape, reversed, CalcType.POWER, effectiveAxis, Inverter.DEFAULT, strict, ValueType.DP, remaining)

    val layoutStamp = layoutRememberStamp(config, ctx)
    // Named arguments make this call order-independent; .value returns a dp count.
    return rememberPowerDp(
        key = key, stamp = layoutStamp, context = ctx, selectedValue = selectedValue,
        configuration = config, axis = effectiveAxis, inverter = Inverter.DEFAULT,
        reversed = reversed, strict = strict, remaining = remaining,
        usePlain = false, plainSelectedValue = 0.dp
    ).value
}

@Composable
fun Number.pwwdpQualifierPx(
    large: Number,
    qualifier: DpQualifier,
    threshold: Number,
    extraAxis: DpQualifier? = null,
    reversed: Boolean = false,
    strict: Boolean = false,
    remaining: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val isLarge = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val selectedValue = if (isLarge) large.toFloat() else this.toFloat()

    // Same axis rule as Number.pwwdpQualifier: extraAxis is ignored below the threshold.
    val effectiveAxis = if (!isLarge || extraAxis == null) {
        DpQualifier.WIDTH
    } else {
        extraAxis
    }

    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(selectedValue, isLandscape, reversed, CalcType.POWER, effectiveAxis, Inverter.DEFAULT, strict, ValueType.PX, remaining)

    val stamp = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberPowerPxFromDp(
        key = key, stamp = stamp, context = ctx, density = density, selectedValue = selectedValue,
        configuration = config, axis = effectiveAxis, inverter = Inverter.DEFAULT,
        reversed = reversed, strict = strict, remaining = remaining,
        usePlain = false, plainSelectedValue = 0f
    )
}

@Composable
fun Dp.pwwdpQualifier(
    power: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    strict: Boolean = false,
    remaining: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current

    // Below the threshold the receiver's dp value is used; at or above it, power.
    val selectedValue = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) {
        power.toFloat()
    } else {
        this.value
    }

    // axis, WIDTH when null, applies in both branches for this Dp overload.
    val effectiveAxis = axis ?: DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(selectedValue, isLandscape, reversed, CalcType.POWER, effectiveAxis, Inverter.DEFAULT, strict, ValueType.DP, remaining)

    val layoutStamp = layoutRememberStamp(config, ctx)
    return rememberPowerDp(
        key = key, stamp = layoutStamp, context = ctx, selectedValue = selectedValue,
        configuration = config, axis = effectiveAxis, inverter = Inverter.DEFAULT,
        reversed = reversed, strict = strict, remaining = remaining,
        usePlain = false, plainSelectedValue = 0.dp
    ).value
}

@Composable
fun Dp.pwwdpQualifierPx(
    power: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    strict: Boolean = false,
    remaining: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    // Same selection as Dp.pwwdpQualifier, returned on the pixel path.
    val selectedValue = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) {
        power.toFloat()
    } else {
        this.value
    }

    val effectiveAxis = axis ?: DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(selectedValue, isLandscape, reversed, CalcType.POWER, effectiveAxis, Inverter.DEFAULT, strict, ValueType.PX, remaining)

    val stamp = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberPowerPxFromDp(
        key = key, stamp = stamp, context = ctx, density = density, selectedValue = selectedValue,
        configuration = config, axis = effectiveAxis, inverter = Inverter.DEFAULT,
        reversed = reversed, strict = strict, remaining = remaining,
        usePlain = false, plainSelectedValue = 0f
    )
}

@Composable
fun Dp.pwsdpScreen(
    screenSecondValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    number: Number,
    subQualifier: DpQualifier? = null,
    isAntiAliasing: Boolean = false,
    isIgnoreStatusBarHeight: Boolean = false,
    statusBarHeight: Float? = null
): Dp {
    val powerValue = this.value
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val uiModeMatch = getCurrentUiModeType() == uiModeType
    val qualifierInRange = qualifier.getQualifierValue(configuration) >= number.toFloat()
    // && short-circuits, but qualifierInRange is already computed on its own line, so
    // getQualifierValue runs on every call.
    val useScreenValue = uiModeMatch && qualifierInRange
    // Example: mode matches and qualifier 800 >= number 600, so screenSecondValue is computed; any
    // failed test computes the receiver's dp value.
    val finalValue = when {
        useScreenValue -> screenSecondValue.toFloat()
        else -> powerValue
    }
    // subQualifier, SMALL_WIDTH when null, applies in both branches, unlike Number.pwsdpScreen.
    val finalSubQualifier = subQualifier ?: DpQualifier.SMALL_WIDTH
    // layoutRememberStamp is called as an extension on the configuration here; other functions
    // pass the configuration as its first argument.
    val stamp = configuration.layoutRememberStamp(context)
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val cacheKey = DimenCache.buildKey(
        finalValue,
        isLandscape = isLandscape,
        isAntiAliasing,
        calcType = DimenCache.CalcType.POWER,
        finalSubQualifier,
        inverter = Inverter.DEFAULT,
        isIgnoreStatusBarHeight,
        valueType = DimenCache.ValueType.DP,
        statusBarHeight
    )
    // Returns a Dp, since this overload has no .value.
    return rememberPowerDp(
        cacheKey,
        stamp,
        context,
        finalValue,
        configuration,
        finalSubQualifier,
        Inverter.DEFAULT,
        isAntiAliasing,
        isIgnoreStatusBarHeight,
        statusBarHeight
    )
}

@Composable
fun Dp.pwsdpScreenPx(
    screenSecondValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    number: Number,
    subQualifier: DpQualifier? = null,
    isAntiAliasing: Boolean = false,
    isIgnoreStatusBarHeight: Boolean = false,
    statusBarHeight: Float? = null
): Float {
    val powerValue = this.value
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val uiModeMatch = getCurrentUiModeType() == uiModeType
    val qualifierInRange = qualifier.getQualifierValue(configuration) >= number.toFloat()
    val useScreenValue = uiModeMatch && qualifierInRange
    val finalValue = when {
        // Same selection as Dp.pwsdpScreen, converted on the pixel path.
        useScreenValue -> screenSecondValue.toFloat()
        else -> powerValue
    }
    val finalSubQualifier = subQualifier ?: DpQualifier.SMALL_WIDTH
    val stamp = configuration.layoutRememberStamp(context)
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val cacheKey = DimenCache.buildKey(
        finalValue,
        isLandscape = isLandscape,
        isAntiAliasing,
        calcType = DimenCache.CalcType.POWER,
        finalSubQualifier,
        inverter = Inverter.DEFAULT,
        isIgnoreStatusBarHeight,
        valueType = DimenCache.ValueType.PX,
        statusBarHeight
    )
    // The pixel stamp is derived inline from the layout stamp.
    return rememberPowerPxFromDp(
        cacheKey,
        stamp.pxRememberStamp(density),
        context,
        density,
        finalValue,
        configuration,
        finalSubQualifier,
        Inverter.DEFAULT,
        isAntiAliasing,
        isIgnoreStatusBarHeight,
        statusBarHeight
    )
}

/**
 * 环境判定同 [pwsdpScreen]，但参与计算的值始终为 [screenSecondValue]；
 * 是否满足条件与接收者 Dp 一并交给 [rememberPowerDp] 处理。
 */
@Composable
fun Dp.pwsdpScreenPlain(
    screenSecondValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    number: Number,
    subQualifier: DpQualifier? = null,
    isAntiAliasing: Boolean = false,
    isIgnoreStatusBarHeight: Boolean = false,
    statusBarHeight: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val uiModeMatch = getCurrentUiModeType() == uiModeType
    val qualifierInRange = qualifier.getQualifierValue(configuration) >= number.toFloat()
    val useScreenValue = uiModeMatch && qualifierInRange
    // screenSecondValue is always computed; the combined test and the receiver are the trailing
    // pair.
    val finalValue = screenSecondValue.toFloat()
    val finalSubQualifier = subQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val cacheKey = DimenCache.buildKey(
        finalValue,
        isLandscape = isLandscape,
        isAntiAliasing,
        calcType = DimenCache.CalcType.POWER,
        finalSubQualifier,
        inverter = Inverter.DEFAULT,
        isIgnoreStatusBarHeight,
        valueType = DimenCache.ValueType.DP,
        statusBarHeight
    )
    val stamp = configuration.layoutRememberStamp(context)
    // Returns a Dp, unlike the qualifier Plain overloads, which return .value.
    return rememberPowerDp(
        cacheKey,
        stamp,
        context,
        finalValue,
        configuration,
        finalSubQualifier,
        Inverter.DEFAULT,
        isAntiAliasing,
        isIgnoreStatusBarHeight,
        statusBarHeight,
        useScreenValue,
        this,
    )
}

@Composable
fun Number.pwsdpScreen(
    screenSecondValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    number: Number,
    subQualifier: DpQualifier? = null,
    isAntiAliasing: Boolean = false,
    isIgnoreStatusBarHeight: Boolean = false,
    statusBarHeight: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val uiModeMatch = getCurrentUiModeType() == uiModeType
    val qualifierInRange = qualifier.getQualifierValue(configuration) >= number.toFloat()
    val useScreenValue = uiModeMatch && qualifierInRange
    val finalValue = if (useScreenValue) {
        screenSecondValue.toFloat()
    } else {
        this.toFloat()
    }
    // takeIf yields subQualifier only when useScreenValue is true, so an unmet condition and a
    // null subQualifier both fall through the elvis to SMALL_WIDTH.
    val finalSubQualifier = subQualifier.takeIf { useScreenValue }
        ?: DpQualifier.SMALL_WIDTH
    val stamp = configuration.layoutRememberStamp(context)

    val cacheKey = DimenCache.buildKey(
        finalValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isAntiAliasing,
        calcType = DimenCache.CalcType.POWER,
        finalSubQualifier,
        inverter = Inverter.DEFAULT,
        isIgnoreStatusBarHeight,
        valueType = DimenCache.ValueType.DP,
        statusBarHeight
    )
    // Example: 10.pwsdpScreen(14, type, q, 600) computes 14 with subQualifier when both tests
    // pass, and 10 with SMALL_WIDTH otherwise.
    return rememberPowerDp(
        cacheKey,
        stamp,
        context,
        finalValue,
        configuration,
        finalSubQualifier,
        Inverter.DEFAULT,
        isAntiAliasing,
        isIgnoreStatusBarHeight,
        statusBarHeight
    )
}

@Composable
fun Number.pwsdpScreenPx(
    screenSecondValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    number: Number,
    subQualifier: DpQualifier? = null,
    isAntiAliasing: Boolean = false,
    isIgnoreStatusBarHeight: Boolean = false,
    statusBarHeight: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val uiModeMatch = getCurrentUiModeType() == uiModeType
    val qualifierInRange = qualifier.getQualifierValue(configuration) >= number.toFloat()
    val useScreenValue = uiModeMatch && qualifierInRange
    val finalValue = if (useScreenValue) {
        screenSecondValue.toFloat()
    } else {
        this.toFloat()
    }
    // Same takeIf rule as Number.pwsdpScreen; the qualifier and the number switch together.
    val finalSubQualifier = subQualifier.takeIf { useScreenValue }
        ?: DpQualifier.SMALL_WIDTH
    val stamp = configuration.layoutRememberStamp(context)

    val cacheKey = DimenCache.buildKey(
        finalValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isAntiAliasing,
        calcType = DimenCache.CalcType.POWER,
        finalSubQualifier,
        inverter = Inverter.DEFAULT,
        isIgnoreStatusBarHeight,
        valueType = DimenCache.ValueType.PX,
        statusBarHeight
    )
    return rememberPowerPxFromDp(
        cacheKey,
        stamp.pxRememberStamp(density),
        context,
        density,
        finalValue,
        configuration,
        finalSubQualifier,
        Inverter.DEFAULT,
        isAntiAliasing,
        isIgnoreStatusBarHeight,
        statusBarHeight
    )
}

/**
 * 环境判定按完整 qualifier（[qualifierValue] 取值 [qualifier]），
 * 计算按子限定符 [subQualifier]。
 */
@Composable
fun Dp.pwwdpQualifierPlain(
    sw: Number,
    qualifier: DpQualifier,
    qualifierValue: Number,
    subQualifier: DpQualifier? = null,
    isAntiAliasing: Boolean = false,
    isIgnoreStatusBarHeight: Boolean = false,
    statusBarHeight: Float? = null,
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // The full qualifier decides inRange, while the computation uses resolvedSubQualifier, WIDTH
    // when null; the two can differ.
    val inRange = qualifier.getQualifierValue(configuration) >= qualifierValue.toFloat()
    val powerValue = sw.toFloat()
    val resolvedSubQualifier = subQualifier ?: DpQualifier.WIDTH
    val stamp = configuration.layoutRememberStamp(context)

    val cacheKey = DimenCache.buildKey(
        powerValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isAntiAliasing,
        calcType = DimenCache.CalcType.POWER,
        resolvedSubQualifier,
        inverter = Inverter.DEFAULT,
        isIgnoreStatusBarHeight,
        valueType = DimenCache.ValueType.DP,
        statusBarHeight,
    )
    // sw is always computed; inRange and the unconverted receiver follow as the plain pair, and
    // the Dp is returned directly.
    return rememberPowerDp(
        cacheKey,
        stamp,
        context,
        powerValue,
        configuration,
        resolvedSubQualifier,
        Inverter.DEFAULT,
        isAntiAliasing,
        isIgnoreStatusBarHeight,
        statusBarHeight,
        inRange,
        this,
    )
}

@Composable
fun Dp.pwwdpQualifierPlainPx(
    sw: Number,
    qualifier: DpQualifier,
    qualifierValue: Number,
    subQualifier: DpQualifier? = null,
    isAntiAliasing: Boolean = false,
    isIgnoreStatusBarHeight: Boolean = false,
    statusBarHeight: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val inRange = qualifier.getQualifierValue(configuration) >= qualifierValue.toFloat()
    // Same as pwwdpQualifierPlain, with the receiver converted to pixels for the plain slot.
    val powerValue = sw.toFloat()
    val resolvedSubQualifier = subQualifier ?: DpQualifier.WIDTH
    val stamp = configuration.layoutRememberStamp(context)

    val cacheKey = DimenCache.buildKey(
        powerValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isAntiAliasing,
        calcType = DimenCache.CalcType.POWER,
        resolvedSubQualifier,
        inverter = Inverter.DEFAULT,
        isIgnoreStatusBarHeight,
        valueType = DimenCache.ValueType.PX,
        statusBarHeight,
    )
    return rememberPowerPxFromDp(
        cacheKey,
        stamp.pxRememberStamp(density),
        context,
        density,
        powerValue,
        configuration,
        resolvedSubQualifier,
        Inverter.DEFAULT,
        isAntiAliasing,
        isIgnoreStatusBarHeight,
        statusBarHeight,
        inRange,
        with(density) { this@pwwdpQualifierPlainPx.toPx() },
    )
}

// ================================================================
//  Power sdp screen plain — Dp receiver (px)
// ================================================================

/**
 * **pwsdpScreenPlainPx** (Dp receiver) -- Power-mode px with responsive threshold.
 *
 * The power value is built from [powerDp] with [sizeQualifier] (smallest width when null).
 * Whether the current UI mode is [uiMode] and the [qualifier] value is >= [threshold] is handed
 * on together with the receiver in px, which serves as the plain value.
 */
@Composable
fun Dp.pwsdpScreenPlainPx(
    powerDp: Number, uiMode: UiModeType, qualifier: DpQualifier, threshold: Number,
    sizeQualifier: DpQualifier? = null, rounded: Boolean = false, clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    // and is Kotlin's non-short-circuit Boolean infix, so getQualifierValue runs even when the
    // mode differs; the result equals that of &&.
    val matches = (currentUiModeType == uiMode) and
            (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    val baseValue = powerDp.toFloat()
    val actualSizeQualifier = sizeQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, rounded, DimenCache.CalcType.POWER, actualSizeQualifier, inverter, clamped, DimenCache.ValueType.PX, extra)
    val stamp = configuration.layoutRememberStamp(context)
    val pxStamp = pxRememberStamp(stamp, density)
    // A Dp first argument would select the earlier two-Dp pwsdpScreenPlainPx instead; this
    // overload computes powerDp and passes the match and the receiver in pixels.
    return rememberPowerPxFromDp(cacheKey, pxStamp, context, density, baseValue, configuration, actualSizeQualifier, inverter, rounded, clamped, extra, matches, with(density) { this@pwsdpScreenPlainPx.toPx() })
}

// ================================================================
//  Power hdp screen — Number receiver
// ================================================================

/**
 * **pwhdpScreen** -- Power-mode dp; uses [matchedDp] with [sizeQualifier] when the current UI mode
 * is [uiMode] and the [qualifier] value is >= [threshold], otherwise the receiver with height.
 */
@Composable
fun Number.pwhdpScreen(
    matchedDp: Number, uiMode: UiModeType, qualifier: DpQualifier, threshold: Number,
    sizeQualifier: DpQualifier? = null, rounded: Boolean = false, clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isMatched = (currentUiModeType == uiMode) and
            (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    val baseValue = if (isMatched) matchedDp.toFloat() else this.toFloat()
    // The elvis binds inside the if branch: a match with a null sizeQualifier and any non-match
    // both give HEIGHT.
    val actualSizeQualifier = if (isMatched) sizeQualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, rounded, DimenCache.CalcType.POWER, actualSizeQualifier, inverter, clamped, DimenCache.ValueType.DP, extra)
    val stamp = configuration.layoutRememberStamp(context)
    // .value returns a dp count as Float. Example: 20.pwhdpScreen(26, m, q, 600) computes 26 with
    // sizeQualifier on a match and 20 with HEIGHT otherwise.
    return rememberPowerDp(cacheKey, stamp, context, baseValue, configuration, actualSizeQualifier, inverter, rounded, clamped, extra).value
}

/**
 * **pwhdpScreenPx** -- Px variant of [pwhdpScreen] for a Number receiver.
 */
@Composable
fun Number.pwhdpScreenPx(
    matchedDp: Number, uiMode: UiModeType, qualifier: DpQualifier, threshold: Number,
    sizeQualifier: DpQualifier? = null, rounded: Boolean = false, clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatched = (currentUiModeType == uiMode) and
            (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    val baseValue = if (isMatched) matchedDp.toFloat() else this.toFloat()
    // Same HEIGHT rule as Number.pwhdpScreen on the pixel path.
    val actualSizeQualifier = if (isMatched) sizeQualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, rounded, DimenCache.CalcType.POWER, actualSizeQualifier, inverter, clamped, DimenCache.ValueType.PX, extra)
    val stamp = configuration.layoutRememberStamp(context)
    val pxStamp = pxRememberStamp(stamp, density)
    return rememberPowerPxFromDp(cacheKey, pxStamp, context, density, baseValue, configuration, actualSizeQualifier, inverter, rounded, clamped, extra)
}

// ================================================================
//  Power hdp screen — Dp receiver
// ================================================================

/**
 * **pwhdpScreen** (Dp receiver) -- Uses [matchedDp] when the current UI mode is [uiMode] and the
 * [qualifier] value is >= [threshold], otherwise the receiver; [sizeQualifier] defaults to height.
 */
@Composable
fun Dp.pwhdpScreen(
    matchedDp: Number, uiMode: UiModeType, qualifier: DpQualifier, threshold: Number,
    sizeQualifier: DpQualifier? = null, rounded: Boolean = false, clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isMatched = (currentUiModeType == uiMode) and
            (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    val baseValue = if (isMatched) matchedDp.toFloat() else this.value
    // sizeQualifier, HEIGHT when null, applies in both branches for the Dp overload; only the
    // number switches.
    val actualSizeQualifier = sizeQualifier ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, rounded, DimenCache.CalcType.POWER, actualSizeQualifier, inverter, clamped, DimenCache.ValueType.DP, extra)
    val stamp = configuration.layoutRememberStamp(context)
    return rememberPowerDp(cacheKey, stamp, context, baseValue, configuration, actualSizeQualifier, inverter, rounded, clamped, extra).value
}

/**
 * **pwhdpScreenPx** (Dp receiver) -- Px variant of [pwhdpScreen] for a Dp receiver.
 */
@Composable
fun Dp.pwhdpScreenPx(
    matchedDp: Number, uiMode: UiModeType, qualifier: DpQualifier, threshold: Number,
    sizeQualifier: DpQualifier? = null, rounded: Boolean = false, clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatched = (currentUiModeType == uiMode) and
            (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    // Same choice as Dp.pwhdpScreen, followed by the density-wrapped stamp and ValueType.PX.
    val baseValue = if (isMatched) matchedDp.toFloat() else this.value
    val actualSizeQualifier = sizeQualifier ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, rounded, DimenCache.CalcType.POWER, actualSizeQualifier, inverter, clamped, DimenCache.ValueType.PX, extra)
    val stamp = configuration.layoutRememberStamp(context)
    val pxStamp = pxRememberStamp(stamp, density)
    return rememberPowerPxFromDp(cacheKey, pxStamp, context, density, baseValue, configuration, actualSizeQualifier, inverter, rounded, clamped, extra)
}

// ================================================================
//  Power hdp screen plain — Dp receiver
// ================================================================

/**
 * **pwhdpScreenPlain** (Dp receiver) -- Power value from [powerDp] with [sizeQualifier] (height when
 * null); the threshold match and the receiver as the plain value are handed on.
 */
@Composable
fun Dp.pwhdpScreenPlain(
    powerDp: Number, uiMode: UiModeType, qualifier: DpQualifier, threshold: Number,
    sizeQualifier: DpQualifier? = null, rounded: Boolean = false, clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val matches = (currentUiModeType == uiMode) and
            (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    // powerDp is always computed; matches and the receiver are handed on as the plain pair.
    val baseValue = powerDp.toFloat()
    val actualSizeQualifier = sizeQualifier ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, rounded, DimenCache.CalcType.POWER, actualSizeQualifier, inverter, clamped, DimenCache.ValueType.DP, extra)
    val stamp = configuration.layoutRememberStamp(context)
    // .value unwraps the Dp, so this returns a Float dp count.
    return rememberPowerDp(cacheKey, stamp, context, baseValue, configuration, actualSizeQualifier, inverter, rounded, clamped, extra, matches, this).value
}

/**
 * **pwhdpScreenPlainPx** (Dp receiver) -- Px variant of [pwhdpScreenPlain]; the receiver in px is
 * the plain value.
 */
@Composable
fun Dp.pwhdpScreenPlainPx(
    powerDp: Number, uiMode: UiModeType, qualifier: DpQualifier, threshold: Number,
    sizeQualifier: DpQualifier? = null, rounded: Boolean = false, clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val matches = (currentUiModeType == uiMode) and
            (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    // Like pwhdpScreenPlain, but the plain value is the receiver in pixels at the current density.
    val baseValue = powerDp.toFloat()
    val actualSizeQualifier = sizeQualifier ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, rounded, DimenCache.CalcType.POWER, actualSizeQualifier, inverter, clamped, DimenCache.ValueType.PX, extra)
    val stamp = configuration.layoutRememberStamp(context)
    val pxStamp = pxRememberStamp(stamp, density)
    return rememberPowerPxFromDp(cacheKey, pxStamp, context, density, baseValue, configuration, actualSizeQualifier, inverter, rounded, clamped, extra, matches, with(density) { this@pwhdpScreenPlainPx.toPx() })
}

// Top-level Compose helpers that return power-scaled screen dimensions in dp and px,
// choosing between values by UI mode and qualifier.

/**
 * 幂函数屏幕自适应 - 切图模式 dp 单位
 *
 * ## 核心参数
 * @param number0 未命中切图条件时使用的原始值
 * @param number1 命中切图条件时使用的原始值
 * @param type0 需要匹配的 UI 模式
 * @param unitSwitchWw 条件判断所用的参考系
 * @param switchWw 条件门槛 dp 值，参考值不小于该值才算命中
 * @param type1 命中时使用的计算参考系，未命中或为空时使用宽度
 */
@Composable
fun pwwdpScreen(
    number0: Number,
    number1: Number,
    type0: UiModeType,            // 需要匹配的 UI 模式
    unitSwitchWw: DpQualifier,    // 宽/短边条件参考系（对照切图设计稿的参考系）
    switchWw: Number,             // 用于比较的对照值（dp）
    type1: DpQualifier? = null,   // 命中时使用的计算参考系
    reduceWwl: Boolean = false,
    containImplement: Boolean = false,
    inverter: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // 1. 判断是否应用切图设计稿逻辑
    val currentMode = getCurrentUiModeType()
    val isModeMatch = currentMode == type0
    // The qualifier value is read before the comparison, so it is fetched even when the mode does
    // not match.
    val actualValue = getQualifierValue(unitSwitchWw, configuration)

    /**
     * 2. 确定逻辑使用的基准值
     */
    // 比较条件，如果执行切图且满足对照条件，选择基准值
    val applyImplementing = isModeMatch && (actualValue >= switchWw.toFloat())
    // 1. 根据实时配置数据校验动态数值
    val baseRaw = if (applyImplementing) number1.toFloat() else number0.toFloat()
    // 2. 确定计算参考系（命中且指定时使用 type1，否则使用宽度）
    val actualReduceWwl = if (applyImplementing && type1 != null) type1 else DpQualifier.WIDTH
    // 3. 普通参数校验
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val defaultInverter = Inverter.DEFAULT
    // 1. 准备 Key（Dp 类型）
    val key = DimenCache.buildKey(
        baseRaw, isLand, reduceWwl, calcType, actualReduceWwl,
        defaultInverter, containImplement, DimenCache.ValueType.DP, inverter
    )
    val layoutStamp = layoutRememberStamp(configuration, context)

    // Example: number0 16, number1 24, threshold 600: the matching mode at qualifier 720 computes
    // 24 with type1 (or WIDTH if null), and anything else computes 16 with WIDTH. .value returns a
    // dp count.
    return rememberPowerDp(
        key,
        layoutStamp,
        context,
        baseRaw,
        configuration,
        actualReduceWwl,
        defaultInverter,
        reduceWwl,
        containImplement,
        inverter
    ).value
}

/**
 * 幂函数屏幕自适应 - 切图模式 px 单位
 *
 * ## 核心参数
 * @param number0 未命中切图条件时使用的原始值
 * @param number1 命中切图条件时使用的原始值
 * @param type0 需要匹配的 UI 模式
 * @param unitSwitchWw 条件判断所用的参考系
 * @param switchWw 条件门槛 dp 值，参考值不小于该值才算命中
 * @param type1 命中时使用的计算参考系，未命中或为空时使用宽度
 */
@Composable
fun pwwdpScreenPx(
    number0: Number,
    number1: Number,
    type0: UiModeType,            // 需要匹配的 UI 模式
    unitSwitchWw: DpQualifier,    // 宽/短边条件参考系（对照切图设计稿的参考系）
    switchWw: Number,             // 用于比较的对照值（dp）
    type1: DpQualifier? = null,   // 命中时使用的计算参考系
    reduceWwl: Boolean = false,
    containImplement: Boolean = false,
    inverter: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // 1. 判断是否应用切图设计稿逻辑
    val currentMode = getCurrentUiModeType()
    val isModeMatch = currentMode == type0
    val actualValue = getQualifierValue(unitSwitchWw, configuration)

    /**
     * 2. 确定逻辑使用的基准值
     */
    // 比较条件，如果执行切图且满足对照条件，选择基准值
    val applyImplementing = isModeMatch && (actualValue >= switchWw.toFloat())
    // 1. 根据实时配置数据校验动态数值
    val baseRaw = if (applyImplementing) number1.toFloat() else number0.toFloat()
    // 2. 确定计算参考系（命中且指定时使用 type1，否则使用宽度）
    val actualReduceWwl = if (applyImplementing && type1 != null) type1 else DpQualifier.WIDTH
    // 3. 普通参数校验
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcTypeDp = DimenCache.CalcType.POWER
    val defaultInverterDp = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        baseRaw, isLand, reduceWwl, calcTypeDp, actualReduceWwl,
        defaultInverterDp, containImplement, DimenCache.ValueType.PX, inverter
    )
    // 3. 构建 Px 专用 RememberStamp
    val baseStamp = layoutRememberStamp(configuration, context)
    // The local value shares the name pxRememberStamp with the imported function and is passed as
    // the stamp below.
    val pxRememberStamp = pxRememberStamp(baseStamp, density)

    // Same selection as pwwdpScreen with two numbers, returned as a pixel Float.
    return rememberPowerPxFromDp(
        key,
        pxRememberStamp,
        context,
        density,
        baseRaw,
        configuration,
        actualReduceWwl,
        defaultInverterDp,
        reduceWwl,
        containImplement,
        inverter
    )
}

/**
 * 幂函数屏幕自适应 - 切图模式 dp 单位
 *
 * ## 核心参数
 * @param initUnit 未命中切图条件时使用的初始值
 * @param number 命中切图条件时使用的原始值
 * @param type0 需要匹配的 UI 模式
 * @param unitSwitchWw 条件判断所用的参考系
 * @param switchWw 条件门槛 dp 值，参考值不小于该值才算命中
 * @param type1 计算参考系，为空时使用宽度
 */
@Composable
fun pwwdpScreen(
    initUnit: Dp,
    number: Number,
    type0: UiModeType,            // 需要匹配的 UI 模式
    unitSwitchWw: DpQualifier,    // 宽/短边条件参考系（对照切图设计稿的参考系）
    switchWw: Number,             // 用于比较的对照值（dp）
    type1: DpQualifier? = null,   // 计算参考系
    reduceWwl: Boolean = false,
    containImplement: Boolean = false,
    inverter: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // 1. 判断是否应用切图设计稿逻辑
    val currentMode = getCurrentUiModeType()
    val isModeMatch = currentMode == type0
    val actualValue = getQualifierValue(unitSwitchWw, configuration)

    /**
     * 2. 确定逻辑使用的基准值
     */
    // 比较条件，如果执行切图且满足对照条件，选择基准值，否则使用初始值
    val applyImplementing = isModeMatch && (actualValue >= switchWw.toFloat())
    // 1. 根据实时配置数据校验动态数值 根据实时配置动态选择基准值
    val baseRaw =
        if (applyImplementing) number.toFloat() else initUnit.value
    // 2. 确定计算参考系（为空时使用宽度）
    val actualReduceWwl = type1 ?: DpQualifier.WIDTH
    // 3. 普通参数校验
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val defaultInverter = Inverter.DEFAULT
    // 1. 准备 Key（Dp 类型）
    val key = DimenCache.buildKey(
        baseRaw, isLand, reduceWwl, calcType, actualReduceWwl,
        defaultInverter, containImplement, DimenCache.ValueType.DP, inverter
    )

    val layoutStamp = layoutRememberStamp(configuration, context)

    // Example: initUnit 12.dp, number 18, qualifier 800 against threshold 600 in the matching mode
    // computes 18; otherwise it computes 12, both with the same qualifier.
    return rememberPowerDp(
        key,
        layoutStamp,
        context,
        baseRaw,
        configuration,
        actualReduceWwl,
        defaultInverter,
        reduceWwl,
        containImplement,
        inverter
    ).value
}

/**
 * 幂函数屏幕自适应 - 切图模式 px 单位
 *
 * ## 核心参数
 * @param initUnit 未命中切图条件时使用的初始值
 * @param number 命中切图条件时使用的原始值
 * @param type0 需要匹配的 UI 模式
 * @param unitSwitchWw 条件判断所用的参考系
 * @param switchWw 条件门槛 dp 值，参考值不小于该值才算命中
 * @param type1 计算参考系，为空时使用宽度
 */
@Composable
fun pwwdpScreenPx(
    initUnit: Dp,
    number: Number,
    type0: UiModeType,            // 需要匹配的 UI 模式
    unitSwitchWw: DpQualifier,    // 宽/短边条件参考系（对照切图设计稿的参考系）
    switchWw: Number,             // 用于比较的对照值（dp）
    type1: DpQualifier? = null,   // 计算参考系
    reduceWwl: Boolean = false,
    containImplement: Boolean = false,
    inverter: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // 1. 判断是否应用切图设计稿逻辑
    val currentMode = getCurrentUiModeType()
    val isModeMatch = currentMode == type0
    val actualValue = getQualifierValue(unitSwitchWw, configuration)

    /**
     * 2. 确定逻辑使用的基准值
     */
    // 比较条件，如果执行切图且满足对照条件，选择基准值，否则使用初始值
    val applyImplementing = isModeMatch && (actualValue >= switchWw.toFloat())
    // 1. 根据实时配置数据校验动态数值 根据实时配置动态选择基准值
    val baseRaw =
        if (applyImplementing) number.toFloat() else initUnit.value
    // 2. 确定计算参考系（为空时使用宽度）
    val actualReduceWwl = type1 ?: DpQualifier.WIDTH
    // 3. 普通参数校验
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcTypeDp = DimenCache.CalcType.POWER
    val defaultInverterDp = Inverter.DEFAULT

    val key = DimenCache.buildKey(
        baseRaw, isLand, reduceWwl, calcTypeDp, actualReduceWwl,
        defaultInverterDp, containImplement, DimenCache.ValueType.PX, inverter
    )
    val baseStamp = layoutRememberStamp(configuration, context)
    val pxRememberStamp = pxRememberStamp(baseStamp, density)

    // Pixel form of the Dp-and-Number pwwdpScreen; initUnit still enters as its dp value, not
    // pixels.
    return rememberPowerPxFromDp(
        key,
        pxRememberStamp,
        context,
        density,
        baseRaw,
        configuration,
        actualReduceWwl,
        defaultInverterDp,
        reduceWwl,
        containImplement,
        inverter
    )
}

/**
 * 幂函数屏幕自适应 - 切图模式 dp 单位
 *
 * ## 核心参数
 * @param initUnit 与命中结果一起交给计算的切图值
 * @param number0 基准原始值
 * @param type0 需要匹配的 UI 模式
 * @param unitSwitchWw 条件判断所用的参考系
 * @param switchWw 条件门槛 dp 值，参考值不小于该值才算命中
 * @param type1 计算参考系，为空时使用宽度
 */
@Composable
fun pwwdpScreenPlain(
    initUnit: Dp,
    number0: Number,
    type0: UiModeType,            // 需要匹配的 UI 模式
    unitSwitchWw: DpQualifier,    // 宽/短边条件参考系（对照切图设计稿的参考系）
    switchWw: Number,             // 用于比较的对照值（dp）
    type1: DpQualifier? = null,   // 计算参考系
    reduceWwl: Boolean = false,
    containImplement: Boolean = false,
    inverter: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // 1. 判断是否应用切图设计稿逻辑
    val currentMode = getCurrentUiModeType()
    val isModeMatch = currentMode == type0
    val actualValue = getQualifierValue(unitSwitchWw, configuration)

    /**
     * 2. 确定逻辑使用的基准值
     */
    // 判断是否在执行切图区域：UI 模式匹配且满足对照条件
    val applyImplementing = isModeMatch && (actualValue >= switchWw.toFloat())
    // 1. 基准值固定使用 number0
    val baseRaw = number0.toFloat()
    // 2. 确定计算参考系（为空时使用宽度）
    val actualReduceWwl = type1 ?: DpQualifier.WIDTH
    // 3. 普通参数校验
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val defaultInverter = Inverter.DEFAULT
    // 1. 准备 Key（Dp 类型）
    val key = DimenCache.buildKey(
        baseRaw, isLand, reduceWwl, calcType, actualReduceWwl,
        defaultInverter, containImplement, DimenCache.ValueType.DP, inverter
    )
    val layoutStamp = layoutRememberStamp(configuration, context)

    // number0 is always computed; applyImplementing and initUnit, unconverted, are the trailing
    // pair, and .value returns a Float dp count.
    return rememberPowerDp(
        key,
        layoutStamp,
        context,
        baseRaw,
        configuration,
        actualReduceWwl,
        defaultInverter,
        reduceWwl,
        containImplement,
        inverter,
        applyImplementing,
        initUnit
    ).value
}

/**
 * 幂函数屏幕自适应 - 切图模式 px 单位
 *
 * ## 核心参数
 * @param initUnit 与命中结果一起交给计算的切图值（按当前密度换算为 px）
 * @param number0 基准原始值
 * @param type0 需要匹配的 UI 模式
 * @param unitSwitchWw 条件判断所用的参考系
 * @param switchWw 条件门槛 dp 值，参考值不小于该值才算命中
 * @param type1 计算参考系，为空时使用宽度
 */
@Composable
fun pwwdpScreenPlainPx(
    initUnit: Dp,
    number0: Number,
    type0: UiModeType,            // 需要匹配的 UI 模式
    unitSwitchWw: DpQualifier,    // 宽/短边条件参考系（对照切图设计稿的参考系）
    switchWw: Number,             // 用于比较的对照值（dp）
    type1: DpQualifier? = null,   // 计算参考系
    reduceWwl: Boolean = false,
    containImplement: Boolean = false,
    inverter: Float? = null
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current

    // 1. 判断是否应用切图设计稿逻辑
    val currentMode = getCurrentUiModeType()
    val isModeMatch = currentMode == type0
    val actualValue = getQualifierValue(unitSwitchWw, configuration)

    /**
     * 2. 确定逻辑使用的基准值
     */
    // 判断是否在执行切图区域：UI 模式匹配且满足对照条件
    val applyImplementing = isModeMatch && (actualValue >= switchWw.toFloat())
    // 1. 基准值固定使用 number0
    val baseRaw = number0.toFloat()
    // 2. 确定计算参考系（为空时使用宽度）
    val actualReduceWwl = type1 ?: DpQualifier.WIDTH
    // 3. 普通参数校验
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcTypeDp = DimenCache.CalcType.POWER
    val defaultInverterDp = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        baseRaw, isLand, reduceWwl, calcTypeDp, actualReduceWwl,
        defaultInverterDp, containImplement, DimenCache.ValueType.PX, inverter
    )
    // 3. 构建 Px 专用 RememberStamp
    val baseStamp = layoutRememberStamp(configuration, context)
    val pxRememberStamp = pxRememberStamp(baseStamp, density)

    // initUnit is converted at the current density for the plain slot, e.g. 12.dp at density 2
    // becomes 24f, while number0 stays a dp number.
    return rememberPowerPxFromDp(
        key,
        pxRememberStamp,
        context,
        density,
        baseRaw,
        configuration,
        actualReduceWwl,
        defaultInverterDp,
        reduceWwl,
        containImplement,
        inverter,
        applyImplementing,
        with(density) { initUnit.toPx() }
    )
}
