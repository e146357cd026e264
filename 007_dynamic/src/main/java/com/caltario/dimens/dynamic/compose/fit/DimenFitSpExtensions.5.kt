package com.caltario.dimens.dynamic.compose.fit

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
 * 默认以 [DpQualifier.HEIGHT] 折算 [value] 的 sp；接收者为源尺寸，连同当前 UI 模式是否为 [uiModeType] 一并交给 [rememberFitSp]。
 */
@Composable
fun TextUnit.fthspModePlain(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixHeight: Boolean = false,
    plusOne: Boolean = false,
    floatOverride: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The mode check runs on every recomposition. The result is not part of the cache key; it is
    // only handed on as shouldUseSourceValue.
    val isContrast = getCurrentUiModeType() == uiModeType
    // An explicit qualifier overrides the HEIGHT default. The same final qualifier feeds both the
    // key and the calculation.
    val finalQualifier = qualifier ?: DpQualifier.HEIGHT
    // Any Number is accepted and narrowed to Float. Wide Long or Double values lose precision
    // before they reach the key.
    val targetValue = value.toFloat()
    // Scaled and unscaled results are kept under different value types so that one cache entry
    // never serves both.
    val valueType =
        if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // The key is built from the target number, the landscape flag, fixHeight, FIT, the qualifier,
    // the default inverter, plusOne, the value type and the override. Any input that changes the
    // result must appear here, or a cached value is reused.
    val key = DimenCache.buildKey(
        targetValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        fixHeight,
        DimenCache.CalcType.FIT,
        finalQualifier,
        Inverter.DEFAULT,
        plusOne,
        valueType,
        floatOverride
    )
    // The receiver is passed as the source value and the value argument as the target. Which one
    // wins is decided inside rememberFitSp from shouldUseSourceValue.
    return rememberFitSp(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = targetValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        fixHeight = fixHeight,
        plusOne = plusOne,
        floatOverride = floatOverride,
        shouldUseSourceValue = isContrast,
        sourceValue = this,
    )
}

/**
 * 与 [fthspModePlain] 相同，但返回 px（[Float]），不包一层 [TextUnit]；源尺寸按当前 [androidx.compose.ui.unit.Density] 转成 px。
 */
@Composable
fun TextUnit.fthspModePlainPx(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixHeight: Boolean = false,
    plusOne: Boolean = false,
    floatOverride: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isContrast = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.HEIGHT
    val targetSpValue = value.toFloat()
    // The px variants use their own SP_PX types, which keeps them apart from TextUnit results
    // built from the same number.
    val valueType =
        if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(
        targetSpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        fixHeight,
        DimenCache.CalcType.FIT,
        finalQualifier,
        Inverter.DEFAULT,
        plusOne,
        valueType,
        floatOverride
    )
    return rememberFitSpPx(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = targetSpValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        fixHeight = fixHeight,
        plusOne = plusOne,
        floatOverride = floatOverride,
        shouldUseSourceValue = isContrast,
        sourceSizePx = with(density) { this@fthspModePlainPx.toPx() },
    )
}

/**
 * 默认以 [DpQualifier.WIDTH] 折算 sp；传 [qualifier] 可改成按 HEIGHT 等。
 */
@Composable
fun TextUnit.ftwspModePlain(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixHeight: Boolean = false,
    plusOne: Boolean = false,
    floatOverride: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isContrast = getCurrentUiModeType() == uiModeType
    // The only difference from the fthsp variants is the WIDTH default.
    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    val targetValue = value.toFloat()
    val valueType =
        if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(
        targetValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        fixHeight,
        DimenCache.CalcType.FIT,
        finalQualifier,
        Inverter.DEFAULT,
        plusOne,
        valueType,
        floatOverride
    )
    return rememberFitSp(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = targetValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        fixHeight = fixHeight,
        plusOne = plusOne,
        floatOverride = floatOverride,
        shouldUseSourceValue = isContrast,
        sourceValue = this,
    )
}

/**
 * 与 [ftwspModePlain] 相同，但返回 px（[Float]）。
 */
@Composable
fun TextUnit.ftwspModePlainPx(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixHeight: Boolean = false,
    plusOne: Boolean = false,
    floatOverride: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isContrast = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    val targetSpValue = value.toFloat()
    val valueType =
        if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(
        targetSpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        fixHeight,
        DimenCache.CalcType.FIT,
        finalQualifier,
        Inverter.DEFAULT,
        plusOne,
        valueType,
        floatOverride
    )
    return rememberFitSpPx(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = targetSpValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        fixHeight = fixHeight,
        plusOne = plusOne,
        floatOverride = floatOverride,
        shouldUseSourceValue = isContrast,
        sourceSizePx = with(density) { this@ftwspModePlainPx.toPx() },
    )
}

/**
 * 当前 UI 模式为 [uiModeType] 时按 [value] 折算，否则按接收者折算且固定用 [DpQualifier.WIDTH]；返回 px。
 */
@Composable
fun Number.ftwspModePx(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixHeight: Boolean = false,
    plusOne: Boolean = false,
    floatOverride: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isContrast = getCurrentUiModeType() == uiModeType
    // The receiver is scaled as a plain number only when the mode does not match. For example,
    // 14.ftwspModePx(18, mode) scales 18 in that mode and 14 otherwise.
    val targetSpValue = if (isContrast) value.toFloat() else this.toFloat()
    // When the mode does not match, the qualifier argument is ignored and WIDTH is always used.
    // The chosen number and qualifier both go into the key, so each branch caches on its own.
    val finalQualifier = if (isContrast) qualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val valueType =
        if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(
        targetSpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        fixHeight,
        DimenCache.CalcType.FIT,
        finalQualifier,
        Inverter.DEFAULT,
        plusOne,
        valueType,
        floatOverride
    )
    // No source value is passed because the choice between value and receiver has already been
    // made above.
    return rememberFitSpPx(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = targetSpValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        fixHeight = fixHeight,
        plusOne = plusOne,
        floatOverride = floatOverride,
    )
}

/**
 * 当前 UI 模式为 [uiModeType] 时按 [value] 折算，否则按接收者的 sp 数值折算；默认以 [DpQualifier.WIDTH] 折算 sp。
 */
@Composable
fun TextUnit.ftwspMode(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixHeight: Boolean = false,
    plusOne: Boolean = false,
    floatOverride: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isContrast = getCurrentUiModeType() == uiModeType
    // this.value is the bare number with its unit dropped, so an em receiver is scaled as if it
    // were that many sp.
    val currentFloat = if (isContrast) value.toFloat() else this.value
    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    val valueType =
        if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(
        currentFloat,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        fixHeight,
        DimenCache.CalcType.FIT,
        finalQualifier,
        Inverter.DEFAULT,
        plusOne,
        valueType,
        floatOverride,
    )
    return rememberFitSp(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = currentFloat,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        fixHeight = fixHeight,
        plusOne = plusOne,
        floatOverride = floatOverride,
    )
}

/** 与 [ftwspMode] 相同，但返回 px（[Float]）。 */
@Composable
fun TextUnit.ftwspModePx(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixHeight: Boolean = false,
    plusOne: Boolean = false,
    floatOverride: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isContrast = getCurrentUiModeType() == uiModeType
    // This is the same choice as in ftwspMode. The key uses the SP_PX types, so px results are
    // never read back as TextUnit entries of the same number.
    val currentFloat = if (isContrast) value.toFloat() else this.value
    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    val valueType =
        if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(
        currentFloat,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        fixHeight,
        DimenCache.CalcType.FIT,
        finalQualifier,
        Inverter.DEFAULT,
        plusOne,
        valueType,
        floatOverride,
    )
    return rememberFitSpPx(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = currentFloat,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        fixHeight = fixHeight,
        plusOne = plusOne,
        floatOverride = floatOverride,
    )
}
