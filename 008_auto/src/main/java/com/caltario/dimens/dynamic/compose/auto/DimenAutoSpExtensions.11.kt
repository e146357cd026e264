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
 * 带屏幕条件的自适应 px。
 *
 * 当当前机型属性值为 [uiMode]，且屏幕 [qualifier] 达到 [threshold] 时，使用 [modeValue] 与 [dimension]；
 * 否则使用接收者数值，并按高度计算。屏幕阈值只参与选择基线值，不参与最终 `scaleFactor` 计算。
 */
@Suppress("CognitiveComplexMethod", "ReturnCount")
@Composable
fun Number.ahspScreenPx(
    modeValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    dimension: DpQualifier? = null,
    withScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isModeMatched = getCurrentUiModeType() == uiMode
    // The comparison is `>=`, so a screen exactly at the threshold counts as matched. The
    // threshold may be an Int or a Double; 600 becomes 600f before comparing.
    val isScreenMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // Both conditions are required. A matching mode on a screen below the threshold still falls
    // back to the receiver's value.
    val useModeValue = isModeMatched && isScreenMatched
    val baseValue = if (useModeValue) {
        modeValue.toFloat()
    } else {
        this.toFloat()
    }
    // The custom dimension only applies together with the mode value.
    val finalQualifier = if (useModeValue) dimension ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    // The value type is part of the cache key. Scaled and unscaled results never share an entry,
    // and the SP_PX types keep px results apart from sp results built from the same base.
    val valueType = if (withScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    // Orientation is part of the key. Every orientation other than landscape, including undefined,
    // shares the non-landscape entry.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    // The base value, qualifier and flags given here must match the ones used to build the key.
    // Otherwise a result would be remembered under a key that describes a different calculation.
    return rememberAutoSpPx(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            ignoreMultiWindows,
            calcType,
            finalQualifier,
            inverter,
            applyAspectRatio,
            valueType,
            customSensitivityK,
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        withScale,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
    )
}

/**
 * 带屏幕条件的自适应 sp。
 *
 * 当当前机型属性值为 [uiMode]，且屏幕 [qualifier] 达到 [threshold] 时，使用 [modeValue]；
 * 否则使用接收者的数值。屏幕阈值只参与选择基线值，不参与最终 `scaleFactor` 计算。
 */
@Suppress("CognitiveComplexMethod", "ReturnCount")
@Composable
fun TextUnit.ahspScreen(
    modeValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    dimension: DpQualifier? = null,
    withScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isModeMatched = getCurrentUiModeType() == uiMode
    val isScreenMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val baseValue = if (isModeMatched && isScreenMatched) {
        modeValue.toFloat()
    } else {
        // `value` is the raw number without its unit, so 16.sp and 16.em both give 16f.
        // TextUnit.Unspecified gives NaN.
        this.value
    }
    // Unlike the Number receivers, a TextUnit receiver honours `dimension` whichever base value is
    // chosen. It only falls back to HEIGHT when `dimension` is null.
    val finalQualifier = dimension ?: DpQualifier.HEIGHT
    val valueType = if (withScale) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    return rememberAutoSp(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            ignoreMultiWindows,
            calcType,
            finalQualifier,
            inverter,
            applyAspectRatio,
            valueType,
            customSensitivityK,
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        withScale,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
    )
}

/**
 * 带屏幕条件的自适应 px。
 *
 * 当当前机型属性值为 [uiMode]，且屏幕 [qualifier] 达到 [threshold] 时，使用 [modeValue]；
 * 否则使用接收者的数值。屏幕阈值只参与选择基线值，不参与最终 `scaleFactor` 计算。
 */
@Suppress("CognitiveComplexMethod", "ReturnCount")
@Composable
fun TextUnit.ahspScreenPx(
    modeValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    dimension: DpQualifier? = null,
    withScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isModeMatched = getCurrentUiModeType() == uiMode
    val isScreenMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val baseValue = if (isModeMatched && isScreenMatched) {
        modeValue.toFloat()
    } else {
        // `value` drops the unit here as well: 16.sp and 16.em both give 16f.
        this.value
    }
    // `dimension` applies to both the mode value and the receiver's value, with HEIGHT as the
    // fallback.
    val finalQualifier = dimension ?: DpQualifier.HEIGHT
    val valueType = if (withScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    return rememberAutoSpPx(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            ignoreMultiWindows,
            calcType,
            finalQualifier,
            inverter,
            applyAspectRatio,
            valueType,
            customSensitivityK,
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        withScale,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
    )
}

/**
 * 带屏幕条件的自适应 sp。
 *
 * 以 [value] 作为基线值计算；当机型属性值为 [uiMode]，且屏幕 [qualifier] 达到 [threshold] 时，
 * 改为交给接收者的固定值。屏幕阈值只参与这一选择，不参与最终 `scaleFactor` 计算。
 */
@Suppress("CognitiveComplexMethod", "ReturnCount")
@Composable
fun TextUnit.ahspScreenPlain(
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    dimension: DpQualifier? = null,
    withScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isModeMatched = getCurrentUiModeType() == uiMode
    val isScreenMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // The match result is not part of the cache key. It travels separately, together with the
    // receiver, as the last two arguments.
    val useOverride = isModeMatched && isScreenMatched
    // `dimension` applies whether or not the override is used; HEIGHT is the fallback.
    val finalQualifier = dimension ?: DpQualifier.HEIGHT
    // The base is always `value`; the receiver is never scaled here. The key therefore depends
    // only on `value`, and the receiver is what replaces the result when `useOverride` is true.
    val baseValue = value.toFloat()
    val valueType = if (withScale) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    return rememberAutoSp(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            ignoreMultiWindows,
            calcType,
            finalQualifier,
            inverter,
            applyAspectRatio,
            valueType,
            customSensitivityK,
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        withScale,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
        useOverride,
        this@ahspScreenPlain,
    )
}

/**
 * 带屏幕条件的自适应 px。
 *
 * 以 [value] 作为基线值计算；当机型属性值为 [uiMode]，且屏幕 [qualifier] 达到 [threshold] 时，
 * 改为交给接收者换算后的 px 值。屏幕阈值只参与这一选择，不参与最终 `scaleFactor` 计算。
 */
@Suppress("CognitiveComplexMethod", "ReturnCount")
@Composable
fun TextUnit.ahspScreenPlainPx(
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    dimension: DpQualifier? = null,
    withScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isModeMatched = getCurrentUiModeType() == uiMode
    val isScreenMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val useOverride = isModeMatched && isScreenMatched
    // `dimension` applies whether or not the override is used; HEIGHT is the fallback.
    val finalQualifier = dimension ?: DpQualifier.HEIGHT
    // The base is always `value`. The receiver takes no part in the key and only supplies the px
    // value used when `useOverride` is true.
    val baseValue = value.toFloat()
    val valueType = if (withScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    // The receiver is converted with the current density on every call, even when `useOverride` is
    // false. Compose's `toPx` on a TextUnit accepts only sp units, so an em receiver fails at that
    // point.
    return rememberAutoSpPx(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            ignoreMultiWindows,
            calcType,
            finalQualifier,
            inverter,
            applyAspectRatio,
            valueType,
            customSensitivityK,
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        withScale,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
        useOverride,
        with(density) { this@ahspScreenPlainPx.toPx() },
    )
}

/**
 * 带屏幕条件的自适应 sp，默认按宽度计算。
 *
 * 仅机型属性值为 [uiMode]，且屏幕 [qualifier] 达到 [threshold] 时，才使用 [modeValue] 与 [dimension]，
 * 否则使用接收者数值并按宽度计算。屏幕阈值只参与选择基线值，不参与最终 `scaleFactor` 计算。
 */
@Suppress("CognitiveComplexMethod", "ReturnCount")
@Composable
fun Number.awspScreen(
    modeValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    dimension: DpQualifier? = null,
    withScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isModeMatched = getCurrentUiModeType() == uiMode
    val isScreenMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // The existing comment covers the dimension rule. Note also that a mode match on a screen
    // below the threshold keeps both the receiver's value and WIDTH.
    val useModeValue = isModeMatched && isScreenMatched
    val baseValue = if (useModeValue) {
        modeValue.toFloat()
    } else {
        this.toFloat()
    }
    // The custom dimension only applies together with the mode value.
    val finalQualifier = if (useModeValue) dimension ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    // Scaled and unscaled values are cached under separate keys because the value type is part of
    // the key.
    val valueType = if (withScale) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    return rememberAutoSp(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            ignoreMultiWindows,
            calcType,
            finalQualifier,
            inverter,
            applyAspectRatio,
            valueType,
            customSensitivityK,
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        withScale,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
    )
}
