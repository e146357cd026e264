package com.caltario.dimens.dynamic.compose.density

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 *  高度 UI 模式 DP 计算
 *
 * @param defaultValue 默认值
 * @param number 输入的设计稿值
 * @param type 安卓的系统模式
 * @param dpQualifier 要高度适配时的限定符
 * @param debugSafeRange 是否检查极值
 */
@Composable
fun dhdpModePlain(
    defaultValue: Dp,
    number: Number,
    type: UiModeType,
    dpQualifier: DpQualifier? = null,
    debugSafeRange: Boolean = false,
    nearest: Boolean = false,
    screenSizeChange: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // True when the current UI mode equals type. The flag and defaultValue are passed to the
    // cached calculation, which decides between them.
    val inverted = getCurrentUiModeType() == type
    // Height adaptation is the default when no qualifier is given.
    val usedQualifier = dpQualifier ?: DpQualifier.HEIGHT
    // Any Number is accepted and narrowed to Float. Large Long or Double inputs lose precision
    // before the calculation and before being used in the key.
    val value = number.toFloat()
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stamp = layoutRememberStamp(config, context)
    // The key separates entries by value, orientation, range checking, qualifier, rounding and
    // screenSizeChange. The DP value type keeps these results apart from PX results for the same
    // input.
    val key = DimenCache.buildKey(value, isLandscape, debugSafeRange, CalcType.DENSITY, usedQualifier, Inverter.DEFAULT, nearest, DimenCache.ValueType.DP, screenSizeChange)
    return rememberDensityDp(
        key,
        stamp,
        context,
        value,
        config,
        usedQualifier,
        Inverter.DEFAULT,
        debugSafeRange,
        nearest,
        screenSizeChange,
        inverted,
        defaultValue
    )
}

/**
 * 高度 UI 模式 PX 计算
 *
 * @param defaultValue 默认值
 * @param number 输入的设计稿值
 * @param type 安卓的系统模式
 * @param dpQualifier 要高度适配时的限定符
 * @param debugSafeRange 是否检查极值
 */
@Composable
fun dhdpModePlainPx(
    defaultValue: Dp,
    number: Number,
    type: UiModeType,
    dpQualifier: DpQualifier? = null,
    debugSafeRange: Boolean = false,
    nearest: Boolean = false,
    screenSizeChange: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val inverted = getCurrentUiModeType() == type
    val usedQualifier = dpQualifier ?: DpQualifier.HEIGHT
    val value = number.toFloat()
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(config, context)
    // The density is folded into the layout stamp, so the px result is recomputed when density
    // changes even if the layout stamp does not.
    val stamp = pxRememberStamp(layoutStamp, density)
    val key = DimenCache.buildKey(value, isLandscape, debugSafeRange, CalcType.DENSITY, usedQualifier, Inverter.DEFAULT, nearest, DimenCache.ValueType.PX, screenSizeChange)
    // defaultValue is converted to px with the current density so it is in the same unit as the
    // returned value. The PX tag in the key keeps this entry apart from the DP variant.
    return rememberDensityPxFromDp(
        key,
        stamp,
        context,
        density,
        value,
        config,
        usedQualifier,
        Inverter.DEFAULT,
        debugSafeRange,
        nearest,
        screenSizeChange,
        inverted,
        with(density) { defaultValue.toPx() }
    )
}

/**
 * 宽度 UI 模式 DP 计算
 *
 * 当前 UI 模式与 [type] 不一致时，以 [defaultValue] 作为设计稿值并使用宽度限定符
 */
@Composable
fun dwdpMode(
    defaultValue: Int,
    number: Number,
    type: UiModeType,
    dpQualifier: DpQualifier? = null,
    debugSafeRange: Boolean = false,
    nearest: Boolean = false,
    screenSizeChange: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val inverted = getCurrentUiModeType() == type
    // When the current UI mode differs from type, dpQualifier is ignored and WIDTH is used. The
    // caller's qualifier only applies in the matching mode.
    val usedQualifier = if (inverted) dpQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    // For example, with defaultValue = 360 and number = 100: the matching mode computes from 100
    // with the chosen qualifier, and any other mode computes from 360 with WIDTH.
    val value = if (inverted) number.toFloat() else defaultValue.toFloat()
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // value and usedQualifier are picked before the key is built. The two mode branches therefore
    // produce different keys and never share a cached result.
    val key = DimenCache.buildKey(value, isLandscape, debugSafeRange, CalcType.DENSITY, usedQualifier, Inverter.DEFAULT, nearest, DimenCache.ValueType.DP, screenSizeChange)
    val stamp = layoutRememberStamp(config, context)
    return rememberDensityDp(
        key,
        stamp,
        context,
        value,
        config,
        usedQualifier,
        Inverter.DEFAULT,
        debugSafeRange,
        nearest,
        screenSizeChange
    )
}

/**
 * 宽度 UI 模式 PX 计算
 *
 * 当前 UI 模式与 [type] 不一致时，以 [defaultValue] 作为设计稿值并使用宽度限定符
 */
@Composable
fun dwdpModePx(
    defaultValue: Int,
    number: Number,
    type: UiModeType,
    dpQualifier: DpQualifier? = null,
    debugSafeRange: Boolean = false,
    nearest: Boolean = false,
    screenSizeChange: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val inverted = getCurrentUiModeType() == type
    val usedQualifier = if (inverted) dpQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val value = if (inverted) number.toFloat() else defaultValue.toFloat()
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(config, context)
    val stamp = pxRememberStamp(layoutStamp, density)
    val key = DimenCache.buildKey(value, isLandscape, debugSafeRange, CalcType.DENSITY, usedQualifier, Inverter.DEFAULT, nearest, DimenCache.ValueType.PX, screenSizeChange)
    return rememberDensityPxFromDp(
        key,
        stamp,
        context,
        density,
        value,
        config,
        usedQualifier,
        Inverter.DEFAULT,
        debugSafeRange,
        nearest,
        screenSizeChange
    )
}

/**
 * 宽度 UI 模式 DP 计算
 *
 * 当前 UI 模式与 [type] 不一致时，以 [defaultValue] 的数值作为设计稿值
 */
@Composable
fun dwdpMode(
    defaultValue: Dp,
    number: Number,
    type: UiModeType,
    dpQualifier: DpQualifier? = null,
    debugSafeRange: Boolean = false,
    nearest: Boolean = false,
    screenSizeChange: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val inverted = getCurrentUiModeType() == type
    val usedQualifier = dpQualifier ?: DpQualifier.WIDTH
    // Unlike the Int overload, dpQualifier applies in both branches. Only the input value
    // switches, taking the raw float of the Dp, so 48.dp gives 48f.
    val value = if (inverted) number.toFloat() else defaultValue.value
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(value, isLandscape, debugSafeRange, CalcType.DENSITY, usedQualifier, Inverter.DEFAULT, nearest, DimenCache.ValueType.DP, screenSizeChange)
    val stamp = layoutRememberStamp(config, context)
    return rememberDensityDp(
        key,
        stamp,
        context,
        value,
        config,
        usedQualifier,
        Inverter.DEFAULT,
        debugSafeRange,
        nearest,
        screenSizeChange
    )
}

/**
 * 宽度 UI 模式 PX 计算
 *
 * 当前 UI 模式与 [type] 不一致时，以 [defaultValue] 的数值作为设计稿值
 */
@Composable
fun dwdpModePx(
    defaultValue: Dp,
    number: Number,
    type: UiModeType,
    dpQualifier: DpQualifier? = null,
    debugSafeRange: Boolean = false,
    nearest: Boolean = false,
    screenSizeChange: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val inverted = getCurrentUiModeType() == type
    val usedQualifier = dpQualifier ?: DpQualifier.WIDTH
    // Same selection as the Dp DP overload. The raw Dp float is the design value in the
    // non-matching mode, before any px conversion.
    val value = if (inverted) number.toFloat() else defaultValue.value
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(config, context)
    val stamp = pxRememberStamp(layoutStamp, density)
    val key = DimenCache.buildKey(value, isLandscape, debugSafeRange, CalcType.DENSITY, usedQualifier, Inverter.DEFAULT, nearest, DimenCache.ValueType.PX, screenSizeChange)
    return rememberDensityPxFromDp(
        key,
        stamp,
        context,
        density,
        value,
        config,
        usedQualifier,
        Inverter.DEFAULT,
        debugSafeRange,
        nearest,
        screenSizeChange
    )
}

/**
 * 宽度 UI 模式 DP 计算
 *
 * @param defaultValue 默认值
 * @param number 输入的设计稿值
 * @param type 安卓的系统模式
 * @param dpQualifier 要宽度适配时的限定符
 * @param debugSafeRange 是否检查极值
 */
@Composable
fun dwdpModePlain(
    defaultValue: Dp,
    number: Number,
    type: UiModeType,
    dpQualifier: DpQualifier? = null,
    debugSafeRange: Boolean = false,
    nearest: Boolean = false,
    screenSizeChange: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val current = getCurrentUiModeType()
    val inverted = current == type
    // Width adaptation is the default when no qualifier is given. defaultValue stays in Dp because
    // the cached calculation takes it unconverted.
    val usedQualifier = dpQualifier ?: DpQualifier.WIDTH
    val value = number.toFloat()
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stamp = layoutRememberStamp(config, context)
    val key = DimenCache.buildKey(value, isLandscape, debugSafeRange, CalcType.DENSITY, usedQualifier, Inverter.DEFAULT, nearest, DimenCache.ValueType.DP, screenSizeChange)
    return rememberDensityDp(
        key,
        stamp,
        context,
        value,
        config,
        usedQualifier,
        Inverter.DEFAULT,
        debugSafeRange,
        nearest,
        screenSizeChange,
        inverted,
        defaultValue
    )
}

/**
 * 宽度 UI 模式 PX 计算
 *
 * @param defaultValue 默认值
 * @param number 输入的设计稿值
 * @param type 安卓的系统模式
 * @param dpQualifier 要宽度适配时的限定符
 * @param debugSafeRange 是否检查极值
 */
@Composable
fun dwdpModePlainPx(
    defaultValue: Dp,
    number: Number,
    type: UiModeType,
    dpQualifier: DpQualifier? = null,
    debugSafeRange: Boolean = false,
    nearest: Boolean = false,
    screenSizeChange: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val current = getCurrentUiModeType()
    val inverted = current == type
    // defaultValue is converted to px below, matching the PX value type in the key.
    val usedQualifier = dpQualifier ?: DpQualifier.WIDTH
    val value = number.toFloat()
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(config, context)
    val stamp = pxRememberStamp(layoutStamp, density)
    val key = DimenCache.buildKey(value, isLandscape, debugSafeRange, CalcType.DENSITY, usedQualifier, Inverter.DEFAULT, nearest, DimenCache.ValueType.PX, screenSizeChange)
    return rememberDensityPxFromDp(
        key,
        stamp,
        context,
        density,
        value,
        config,
        usedQualifier,
        Inverter.DEFAULT,
        debugSafeRange,
        nearest,
        screenSizeChange,
        inverted,
        with(density) { defaultValue.toPx() }
    )
}
