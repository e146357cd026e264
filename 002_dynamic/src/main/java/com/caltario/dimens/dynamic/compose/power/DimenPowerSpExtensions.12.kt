package com.caltario.dimens.dynamic.compose.power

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

// ==================== 顶级 sp 扩展（DpQualifier） ====================

/**
 * 返回在**当前屏幕**下适用的 [TextUnit] 尺寸
 *
 * 当 UI 模式匹配且限定符值达到阈值时使用 [customValue]，否则使用接收者本身的值。
 *
 * **使用方式**:
 * ```
 * Text("标题", fontSize = 16.sp.pwwspScreen(24, UiModeType.TABLET, DpQualifier.WIDTH, 600))
 * ```
 */
@Composable
fun TextUnit.pwwspScreen(
    customValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    inBox: Boolean = false,
    isFdc: Boolean = false,
    factor: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeMatch = getCurrentUiModeType() == uiModeType
    // The threshold is inclusive, so a qualifier value of exactly qualifierValue already counts as
    // met.
    val isQualifierMet = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    // Both checks must pass to use customValue; otherwise the receiver's own number is used. For
    // example, 16.sp with customValue 24, TABLET and WIDTH 600 gives 24 on a tablet whose width
    // value is 720, and 16 on any other device.
    val baseValue = if (isUiModeMatch && isQualifierMet) customValue.toFloat() else this.value
    // qualifierType only gates the choice of value. The calculation itself scales along
    // finalQualifier, which falls back to WIDTH when null.
    val qualifier = finalQualifier ?: DpQualifier.WIDTH
    // The value type goes into the cache key so that scaled and unscaled results for the same base
    // value are kept apart.
    val valueType = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // Orientation is part of the key, so portrait and landscape results are cached separately.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT
    // The key holds every input to the calculation. The stamp is built from configuration, context
    // and density.
    return rememberPowerSp(
        DimenCache.buildKey(baseValue, isLandscape, inBox, calcType, qualifier, inverter, isFdc, valueType, factor),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, qualifier, inverter,
        fontScale, inBox, isFdc, factor
    )
}

/**
 * 返回在**当前屏幕**下适用的像素值
 */
@Composable
fun TextUnit.pwwspScreenPx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    inBox: Boolean = false,
    isFdc: Boolean = false,
    factor: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeMatch = getCurrentUiModeType() == uiModeType
    val isQualifierMet = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    val baseValue = if (isUiModeMatch && isQualifierMet) customValue.toFloat() else this.value
    val qualifier = finalQualifier ?: DpQualifier.WIDTH
    // The px value types differ from the sp ones, so pixel and TextUnit results for the same
    // inputs get separate cache entries.
    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT
    return rememberPowerSpPx(
        DimenCache.buildKey(baseValue, isLandscape, inBox, calcType, qualifier, inverter, isFdc, valueType, factor),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, qualifier, inverter,
        fontScale, inBox, isFdc, factor
    )
}

/**
 * 返回在**当前屏幕**下适用的 [TextUnit] 尺寸
 *
 * 始终以 [customValue] 计算；条件不满足时回退为接收者本身的值。
 */
@Composable
fun TextUnit.pwwspScreenPlain(
    customValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    inBox: Boolean = false,
    isFdc: Boolean = false,
    factor: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeMatch = getCurrentUiModeType() == uiModeType
    val isQualifierMet = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    val shouldApply = isUiModeMatch && isQualifierMet
    val qualifier = finalQualifier ?: DpQualifier.WIDTH
    // Unlike pwwspScreen, the base is always customValue, so the key stays the same whether or not
    // the condition holds. shouldApply and the receiver are passed on so the fallback can be
    // chosen after the calculation.
    val baseValue = customValue.toFloat()
    val valueType = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT
    return rememberPowerSp(
        DimenCache.buildKey(baseValue, isLandscape, inBox, calcType, qualifier, inverter, isFdc, valueType, factor),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, qualifier, inverter,
        fontScale, inBox, isFdc, factor,
        shouldApply, this
    )
}

/**
 * 返回在**当前屏幕**下适用的像素值
 *
 * 始终以 [customValue] 计算；条件不满足时回退为接收者本身的像素值。
 */
@Composable
fun TextUnit.pwwspScreenPlainPx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    inBox: Boolean = false,
    isFdc: Boolean = false,
    factor: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeMatch = getCurrentUiModeType() == uiModeType
    val isQualifierMet = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    val shouldApply = isUiModeMatch && isQualifierMet
    val qualifier = finalQualifier ?: DpQualifier.WIDTH
    // The fallback here is the receiver converted to pixels with the current density, which keeps
    // it in the same unit as the result.
    val baseValue = customValue.toFloat()
    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT
    return rememberPowerSpPx(
        DimenCache.buildKey(baseValue, isLandscape, inBox, calcType, qualifier, inverter, isFdc, valueType, factor),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, qualifier, inverter,
        fontScale, inBox, isFdc, factor,
        shouldApply, with(density) { this@pwwspScreenPlainPx.toPx() }
    )
}
