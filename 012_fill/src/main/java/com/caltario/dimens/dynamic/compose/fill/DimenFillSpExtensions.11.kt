package com.caltario.dimens.dynamic.compose.fill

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
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// =====================================================================================
// flhspScreen — 模式 + Qualifier 动态适配 + 多维基准
// =====================================================================================

/**
 * flhspScreen - fill+height+sp+screen（宽高等比填充 fontSize + 模式 + Qualifier 动态适配 + 多维基准）
 *
 * 类型转换：默认使用 sp+缩放（SP_WITH_SCALE），设 withScale=false 使用 sp+不缩放（SP_NO_SCALE）。
 *
 * 同时满足“当前UI模式（UiModeType）匹配”与“指定屏幕维度（DpQualifier）≥ threshold（阈值）”时，
 * 用 matchValue 做 fill-height 基准；否则用自身 size 做基准。
 */
@Composable
fun TextUnit.flhspScreen(
    matchValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axisQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    includePadding: Boolean = false,
    roundResult: Boolean = false,
    spacing: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val modeMatched = currentUiModeType == uiMode
    val qualifierCurrent = getQualifierValue(qualifier, configuration)
    val thresholdVal = threshold.toFloat()
    // The threshold is inclusive: a qualifier value of 600 against a threshold of 600 matches.
    // Both the mode and the qualifier must match, otherwise the receiver stays the base. If the
    // threshold is NaN, nothing ever matches.
    val matched = modeMatched && qualifierCurrent >= thresholdVal
    // value reads only the raw number, so the receiver's unit is dropped. For example, 1.5.em
    // becomes a base of 1.5.
    val finalSize = if (matched) matchValue.toFloat() else this.value
    // A null axisQualifier means the height axis, which is the "h" in flhsp. The flwsp functions
    // default to width instead.
    val axis = axisQualifier ?: DpQualifier.HEIGHT

    // The sp and sp-px value types differ. The TextUnit and px variants therefore get separate
    // cache keys even for the same size and axis.
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The inverter is fixed here and is not exposed as a parameter. It is still passed into the
    // key so entries stay apart from other inverter settings.
    val inverter = Inverter.DEFAULT
    // The key covers the base size, orientation, padding, calc type, axis, inverter, rounding,
    // value type and spacing. A new input that changes the result must be added here too, or
    // cached results will be reused wrongly.
    val key = DimenCache.buildKey(
        finalSize, isLandscape, includePadding, DimenCache.CalcType.FILL,
        axis, inverter, roundResult, valueType, spacing
    )
    // The layout stamp has to be computed first because the sp stamp is derived from it. The sp
    // stamp adds the density, so a change in configuration, context or density yields a new stamp.
    val layoutStamp = layoutRememberStamp(configuration, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    return rememberFillSp(
        key,
        spStamp,
        context,
        density,
        finalSize,
        configuration,
        axis,
        inverter,
        withScale,
        includePadding,
        roundResult,
        spacing
    )
}

/**
 * flhspScreenPx - 同 flhspScreen，返回 Float (px)
 */
@Composable
fun TextUnit.flhspScreenPx(
    matchValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axisQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    includePadding: Boolean = false,
    roundResult: Boolean = false,
    spacing: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val modeMatched = currentUiModeType == uiMode
    val qualifierCurrent = getQualifierValue(qualifier, configuration)
    val thresholdVal = threshold.toFloat()
    val matched = modeMatched && qualifierCurrent >= thresholdVal
    val finalSize = if (matched) matchValue.toFloat() else this.value
    val axis = axisQualifier ?: DpQualifier.HEIGHT

    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        finalSize, isLandscape, includePadding, DimenCache.CalcType.FILL,
        axis, inverter, roundResult, valueType, spacing
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    return rememberFillSpPx(
        key,
        spStamp,
        context,
        density,
        finalSize,
        configuration,
        axis,
        inverter,
        withScale,
        includePadding,
        roundResult,
        spacing
    )
}

// =====================================================================================
// flhspScreenPlain — 模式 + Qualifier 二维基准（不使用 sp 计算）
// =====================================================================================

/**
 * flhspScreenPlain - fill+height+sp+screen（宽高等比）：默认场景直接返回 size，不做任何缩放计算
 *
 * 类型转换：默认使用 sp+缩放，设 withScale=false 使用 sp+不缩放。
 *
 * 同时满足“当前UI模式（UiModeType）匹配”与“指定屏幕维度（DpQualifier）≥ threshold（阈值）”时，
 * 用 matchValue 做 fill-height 基准并做计算；否则默认场景直接返回 size（不缩放）。
 */
@Composable
fun TextUnit.flhspScreenPlain(
    matchValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axisQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    includePadding: Boolean = false,
    roundResult: Boolean = false,
    spacing: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val modeMatched = currentUiModeType == uiMode
    val qualifierCurrent = getQualifierValue(qualifier, configuration)
    val thresholdVal = threshold.toFloat()
    val matched = modeMatched && qualifierCurrent >= thresholdVal
    val axis = axisQualifier ?: DpQualifier.HEIGHT
    // Unlike flhspScreen, the key below is always built from matchValue, never from the receiver.
    // The match result is left out of it too. Calls that differ only in receiver or in match state
    // therefore share a key, and matched and the receiver are handed over separately.
    val floatValue = matchValue.toFloat()

    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        floatValue, isLandscape, includePadding, DimenCache.CalcType.FILL,
        axis, inverter, roundResult, valueType, spacing
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    // The match result and the receiver are passed alongside the key because neither is part of
    // it. Whatever the unmatched result depends on must travel through these two arguments.
    return rememberFillSp(
        key,
        spStamp,
        context,
        density,
        floatValue,
        configuration,
        axis,
        inverter,
        withScale,
        includePadding,
        roundResult,
        spacing,
        matched,
        this
    )
}

/**
 * flhspScreenPlainPx - 同 flhspScreenPlain，返回 Float (px)
 */
@Composable
fun TextUnit.flhspScreenPlainPx(
    matchValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axisQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    includePadding: Boolean = false,
    roundResult: Boolean = false,
    spacing: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val modeMatched = currentUiModeType == uiMode
    val qualifierCurrent = getQualifierValue(qualifier, configuration)
    val thresholdVal = threshold.toFloat()
    val matched = modeMatched && qualifierCurrent >= thresholdVal
    val axis = axisQualifier ?: DpQualifier.HEIGHT
    val floatValue = matchValue.toFloat()

    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        floatValue, isLandscape, includePadding, DimenCache.CalcType.FILL,
        axis, inverter, roundResult, valueType, spacing
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    // The receiver is turned into px here with the current density before anything is looked up.
    // This runs on every call, matched or not. Compose converts a TextUnit to px only when its
    // unit is sp, so an em or unspecified receiver fails here.
    return rememberFillSpPx(
        key,
        spStamp,
        context,
        density,
        floatValue,
        configuration,
        axis,
        inverter,
        withScale,
        includePadding,
        roundResult,
        spacing,
        matched,
        with(density) { this@flhspScreenPlainPx.toPx() }
    )
}

// =====================================================================================
// flwspScreen - fill+width+sp+screen（仅宽填充 fontSize + 模式 + Qualifier 动态适配）
// =====================================================================================

/**
 * flwspScreen - fill+width+sp+screen（仅宽填充 fontSize + 模式 + Qualifier 动态适配）
 *
 * 类型转换：默认使用 sp+缩放（SP_WITH_SCALE），设 withScale=false 使用 sp+不缩放（SP_NO_SCALE）。
 *
 * 同时满足“当前UI模式（UiModeType）匹配”与“指定屏幕维度（DpQualifier）≥ threshold（阈值）”时，
 * 用 matchValue 做 fill-width 基准；否则用自身数值做基准（此时固定按 WIDTH 计算）。默认关闭 roundResult。
 */
@Composable
fun Number.flwspScreen(
    matchValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axisQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    includePadding: Boolean = false,
    roundResult: Boolean = false,
    spacing: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val modeMatched = currentUiModeType == uiMode
    val qualifierCurrent = getQualifierValue(qualifier, configuration)
    val thresholdVal = threshold.toFloat()
    val isMatched = modeMatched && qualifierCurrent >= thresholdVal

    // Any Number is narrowed to Float. Large Long or Double values lose precision, and the cache
    // key is built from the narrowed value.
    val finalValue = if (isMatched) matchValue.toFloat() else this.toFloat()
    // When there is no match, axisQualifier is ignored and the width axis is forced. It applies
    // only together with matchValue.
    val axis = if (isMatched) axisQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        finalValue, isLandscape, includePadding, DimenCache.CalcType.FILL,
        axis, inverter, roundResult, valueType, spacing
    )

    val layoutStamp = layoutRememberStamp(configuration, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    return rememberFillSp(
        key,
        spStamp,
        context,
        density,
        finalValue,
        configuration,
        axis,
        inverter,
        withScale,
        includePadding,
        roundResult,
        spacing
    )
}

/**
 * flwspScreenPx - 同 flwspScreen，返回 Float (px)
 */
@Composable
fun Number.flwspScreenPx(
    matchValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axisQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    includePadding: Boolean = false,
    roundResult: Boolean = false,
    spacing: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val modeMatched = currentUiModeType == uiMode
    val qualifierCurrent = getQualifierValue(qualifier, configuration)
    val thresholdVal = threshold.toFloat()
    val isMatched = modeMatched && qualifierCurrent >= thresholdVal

    val finalValue = if (isMatched) matchValue.toFloat() else this.toFloat()
    val axis = if (isMatched) axisQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        finalValue, isLandscape, includePadding, DimenCache.CalcType.FILL,
        axis, inverter, roundResult, valueType, spacing
    )

    val layoutStamp = layoutRememberStamp(configuration, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    return rememberFillSpPx(
        key,
        spStamp,
        context,
        density,
        finalValue,
        configuration,
        axis,
        inverter,
        withScale,
        includePadding,
        roundResult,
        spacing
    )
}
