package com.caltario.dimens.dynamic.compose.auto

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

/**
 * 计算自动 sp 值 - 当前 UI 模式为 [uiModeType] 时使用 [modeValue]，否则使用接收者的 sp 值
 *
 * @param baseQualifier 为空时使用小边
 * @param fontScale 是否计入字体缩放
 * @return px 像素值
 */
@Composable
fun TextUnit.asspModePx(
    modeValue: Number,
    uiModeType: UiModeType,
    baseQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    logEnable: Boolean = false,
    extraMode: Boolean = false,
    minValue: Float? = null,
): Float {
    // 获取当前参数
    val currentConfig = LocalConfiguration.current
    val currentContext = LocalContext.current
    val currentDensity = LocalDensity.current

    // 基础输入值
    val baseValue = when (getCurrentUiModeType() == uiModeType) {
        // When the current UI mode equals uiModeType, modeValue replaces the receiver. Otherwise
        // the receiver's raw number is used whatever its unit, so 2.em counts the same as 2.sp.
        // Only the chosen number goes into the key.
        true -> modeValue.toFloat()
        else -> this.value
    }

    // An explicit baseQualifier applies in both modes, and null falls back to the smallest width.
    val currentQualifier = baseQualifier ?: DpQualifier.SMALL_WIDTH
    // The px value types keep these results apart in the key from the TextUnit variants, even for
    // the same base value and flags.
    val currentValueType = if (fontScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    // Only ORIENTATION_LANDSCAPE gives true, and portrait or undefined give false. The flag is
    // part of the key, so rotating the screen produces a different key.
    val currentIsLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE

    // 构建key
    val key = DimenCache.buildKey(
        baseValue,
        currentIsLandscape,
        logEnable,
        DimenCache.CalcType.AUTO,
        currentQualifier,
        Inverter.DEFAULT,
        extraMode,
        currentValueType,
        minValue,
    )

    // 获取计算好的结果
    return rememberAutoSpPx(
        key,
        spRememberStamp(layoutRememberStamp(currentConfig, currentContext), currentDensity),
        currentContext,
        currentDensity,
        baseValue,
        currentConfig,
        currentQualifier,
        Inverter.DEFAULT,
        fontScale,
        logEnable,
        extraMode,
        minValue,
    )
}

/**
 * 计算自动 sp 值 - 朴素模式，基于 [modeValue] 计算，并传入是否匹配 [uiModeType] 及接收者的 sp 值
 *
 * @param baseQualifier 为空时使用小边
 * @param fontScale 是否计入字体缩放
 * @return TextUnit
 */
@Composable
fun TextUnit.asspModePlain(
    modeValue: Number,
    uiModeType: UiModeType,
    baseQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    logEnable: Boolean = false,
    extraMode: Boolean = false,
    minValue: Float? = null,
): TextUnit {
    // 获取当前参数
    val currentConfig = LocalConfiguration.current
    val currentContext = LocalContext.current
    val currentDensity = LocalDensity.current
    // The mode match is computed here and handed on, but it does not pick baseValue. baseValue is
    // always modeValue.
    val isCurrentMode = getCurrentUiModeType() == uiModeType

    val currentQualifier = baseQualifier ?: DpQualifier.SMALL_WIDTH
    // 基础输入值
    val baseValue = modeValue.toFloat()
    val currentValueType = if (fontScale) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    // The key is built from modeValue, the qualifier and the flags only. isCurrentMode and the
    // receiver reach rememberAutoSp as separate arguments.
    val currentIsLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE

    // 构建key
    val key = DimenCache.buildKey(
        baseValue,
        currentIsLandscape,
        logEnable,
        DimenCache.CalcType.AUTO,
        currentQualifier,
        Inverter.DEFAULT,
        extraMode,
        currentValueType,
        minValue,
    )

    // 获取计算好的结果
    return rememberAutoSp(
        key,
        spRememberStamp(layoutRememberStamp(currentConfig, currentContext), currentDensity),
        currentContext,
        currentDensity,
        baseValue,
        currentConfig,
        currentQualifier,
        Inverter.DEFAULT,
        fontScale,
        logEnable,
        extraMode,
        minValue,
        isCurrentMode,
        this,
    )
}

/**
 * 计算自动 sp 值 - 朴素模式，基于 [modeValue] 计算，并传入是否匹配 [uiModeType] 及接收者的像素值
 *
 * @param baseQualifier 为空时使用小边
 * @param fontScale 是否计入字体缩放
 * @return px 像素值
 */
@Composable
fun TextUnit.asspModePlainPx(
    modeValue: Number,
    uiModeType: UiModeType,
    baseQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    logEnable: Boolean = false,
    extraMode: Boolean = false,
    minValue: Float? = null,
): Float {
    // 获取当前参数
    val currentConfig = LocalConfiguration.current
    val currentContext = LocalContext.current
    // This density also turns the receiver into px for the last argument. Compose's TextUnit.toPx
    // accepts only sp and throws for em or unspecified units.
    val currentDensity = LocalDensity.current
    val isCurrentMode = getCurrentUiModeType() == uiModeType

    val currentQualifier = baseQualifier ?: DpQualifier.SMALL_WIDTH
    // 基础输入值
    val baseValue = modeValue.toFloat()
    val currentValueType = if (fontScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    // As in asspModePlain, the key holds neither the mode match nor the receiver's px value.
    val currentIsLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE

    // 构建key
    val key = DimenCache.buildKey(
        baseValue,
        currentIsLandscape,
        logEnable,
        DimenCache.CalcType.AUTO,
        currentQualifier,
        Inverter.DEFAULT,
        extraMode,
        currentValueType,
        minValue,
    )

    // 获取计算好的结果
    return rememberAutoSpPx(
        key,
        spRememberStamp(layoutRememberStamp(currentConfig, currentContext), currentDensity),
        currentContext,
        currentDensity,
        baseValue,
        currentConfig,
        currentQualifier,
        Inverter.DEFAULT,
        fontScale,
        logEnable,
        extraMode,
        minValue,
        isCurrentMode,
        with(currentDensity) { this@asspModePlainPx.toPx() },
    )
}

/**
 * 计算自动高度 sp 值 - 当前 UI 模式为 [uiModeType] 时使用 [modeValue]，否则使用接收者的值并按高度计算
 *
 * @param baseQualifier 为空时使用高度
 * @param fontScale 是否计入字体缩放
 * @return px 像素值
 */
@Composable
fun Number.ahspModePx(
    modeValue: Number,
    uiModeType: UiModeType,
    baseQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    logEnable: Boolean = false,
    extraMode: Boolean = false,
    minValue: Float? = null,
): Float {
    // 获取当前参数
    val currentConfig = LocalConfiguration.current
    val currentContext = LocalContext.current
    val currentDensity = LocalDensity.current
    // Unlike the TextUnit variants, the mode match here decides the qualifier as well as the base
    // value.
    val isCurrentMode = getCurrentUiModeType() == uiModeType

    // 获取基础值
    val baseValue = when (isCurrentMode) {
        true -> modeValue.toFloat()
        // Any Number receiver, such as Int, Long or Double, is narrowed to Float, so very large or
        // very precise values lose precision.
        false -> this.toFloat()
    }

    // 获取qualifier
    val currentQualifier = when (isCurrentMode) {
        // baseQualifier is used only in the matching mode. Otherwise HEIGHT is forced even when a
        // qualifier was given. For example, with SMALL_WIDTH passed while another mode is active,
        // the receiver is still computed against HEIGHT.
        true -> baseQualifier ?: DpQualifier.HEIGHT
        false -> DpQualifier.HEIGHT
    }

    val currentValueType = if (fontScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val currentIsLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE

    // 构建key
    val key = DimenCache.buildKey(
        baseValue,
        currentIsLandscape,
        logEnable,
        DimenCache.CalcType.AUTO,
        currentQualifier,
        Inverter.DEFAULT,
        extraMode,
        currentValueType,
        minValue,
    )

    // 获取计算好的结果
    return rememberAutoSpPx(
        key,
        spRememberStamp(layoutRememberStamp(currentConfig, currentContext), currentDensity),
        currentContext,
        currentDensity,
        baseValue,
        currentConfig,
        currentQualifier,
        Inverter.DEFAULT,
        fontScale,
        logEnable,
        extraMode,
        minValue,
    )
}

/**
 * 计算自动高度 sp 值 - 当前 UI 模式为 [uiModeType] 时使用 [modeValue]，否则使用接收者的 sp 值
 *
 * @param baseQualifier 为空时使用高度
 * @param fontScale 是否计入字体缩放
 * @return TextUnit
 */
@Composable
fun TextUnit.ahspMode(
    modeValue: Number,
    uiModeType: UiModeType,
    baseQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    logEnable: Boolean = false,
    extraMode: Boolean = false,
    minValue: Float? = null,
): TextUnit {
    // 获取当前参数
    val currentConfig = LocalConfiguration.current
    val currentContext = LocalContext.current
    val currentDensity = LocalDensity.current

    // 基础输入值
    val baseValue = when (getCurrentUiModeType() == uiModeType) {
        true -> modeValue.toFloat()
        else -> this.value
    }

    // Here baseQualifier applies whichever value was chosen, and a null one means HEIGHT, not the
    // smallest width.
    val currentQualifier = baseQualifier ?: DpQualifier.HEIGHT
    val currentValueType = if (fontScale) {
        // The non-px value types keep this TextUnit result from sharing a key with ahspModePx for
        // the same input.
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    val currentIsLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE

    // 构建key
    val key = DimenCache.buildKey(
        baseValue,
        currentIsLandscape,
        logEnable,
        DimenCache.CalcType.AUTO,
        currentQualifier,
        Inverter.DEFAULT,
        extraMode,
        currentValueType,
        minValue,
    )

    // 获取计算好的结果
    return rememberAutoSp(
        key,
        spRememberStamp(layoutRememberStamp(currentConfig, currentContext), currentDensity),
        currentContext,
        currentDensity,
        baseValue,
        currentConfig,
        currentQualifier,
        Inverter.DEFAULT,
        fontScale,
        logEnable,
        extraMode,
        minValue,
    )
}

/**
 * 计算自动高度 sp 值 - 当前 UI 模式为 [uiModeType] 时使用 [modeValue]，否则使用接收者的 sp 值
 *
 * @param baseQualifier 为空时使用高度
 * @param fontScale 是否计入字体缩放
 * @return px 像素值
 */
@Composable
fun TextUnit.ahspModePx(
    modeValue: Number,
    uiModeType: UiModeType,
    baseQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    logEnable: Boolean = false,
    extraMode: Boolean = false,
    minValue: Float? = null,
): Float {
    // 获取当前参数
    val currentConfig = LocalConfiguration.current
    val currentContext = LocalContext.current
    val currentDensity = LocalDensity.current

    // 基础输入值
    val baseValue = when (getCurrentUiModeType() == uiModeType) {
        // The receiver's raw number is taken without checking its unit, the same as in ahspMode.
        true -> modeValue.toFloat()
        else -> this.value
    }

    // This is the same qualifier rule as ahspMode, so only the px value type separates the two
    // keys.
    val currentQualifier = baseQualifier ?: DpQualifier.HEIGHT
    val currentValueType = if (fontScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val currentIsLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE

    // 构建key
    val key = DimenCache.buildKey(
        baseValue,
        currentIsLandscape,
        logEnable,
        DimenCache.CalcType.AUTO,
        currentQualifier,
        Inverter.DEFAULT,
        extraMode,
        currentValueType,
        minValue,
    )

    // 获取计算好的结果
    return rememberAutoSpPx(
        key,
        spRememberStamp(layoutRememberStamp(currentConfig, currentContext), currentDensity),
        currentContext,
        currentDensity,
        baseValue,
        currentConfig,
        currentQualifier,
        Inverter.DEFAULT,
        fontScale,
        logEnable,
        extraMode,
        minValue,
    )
}

/**
 * 计算自动高度 sp 值 - 朴素模式，基于 [modeValue] 计算，并传入是否匹配 [uiModeType] 及接收者的 sp 值
 *
 * @param baseQualifier 为空时使用高度
 * @param fontScale 是否计入字体缩放
 * @return TextUnit
 */
@Composable
fun TextUnit.ahspModePlain(
    modeValue: Number,
    uiModeType: UiModeType,
    baseQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    logEnable: Boolean = false,
    extraMode: Boolean = false,
    minValue: Float? = null,
): TextUnit {
    // 获取当前参数
    val currentConfig = LocalConfiguration.current
    val currentContext = LocalContext.current
    val currentDensity = LocalDensity.current
    // The match is passed to rememberAutoSp and is not used to pick the base value.
    val isCurrentMode = getCurrentUiModeType() == uiModeType

    // A null baseQualifier means HEIGHT, and that holds in both modes.
    val currentQualifier = baseQualifier ?: DpQualifier.HEIGHT
    // 基础输入值
    val baseValue = modeValue.toFloat()
    val currentValueType = if (fontScale) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    // The key depends on modeValue and the flags only. Receivers with different values but the
    // same modeValue produce equal keys.
    val currentIsLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE

    // 构建key
    val key = DimenCache.buildKey(
        baseValue,
        currentIsLandscape,
        logEnable,
        DimenCache.CalcType.AUTO,
        currentQualifier,
        Inverter.DEFAULT,
        extraMode,
        currentValueType,
        minValue,
    )

    // 获取计算好的结果
    return rememberAutoSp(
        key,
        spRememberStamp(layoutRememberStamp(currentConfig, currentContext), currentDensity),
        currentContext,
        currentDensity,
        baseValue,
        currentConfig,
        currentQualifier,
        Inverter.DEFAULT,
        fontScale,
        logEnable,
        extraMode,
        minValue,
        isCurrentMode,
        this,
    )
}
