package com.caltario.dimens.dynamic.compose.density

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
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// --- Screen Functions ---
@Composable
fun TextUnit.dhspScreen(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    keepLandscape: Boolean = false,
    useCustomStem: Boolean = false,
    customStem: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()

    // `and` is not short-circuit, so getQualifierValue runs even when the UI mode differs. Both
    // checks must pass: mode equal and qualifier value >= threshold.
    val shouldUseMatched = (currentUiMode == uiMode) and (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    // `value` is the bare number of the receiver, whatever its unit. With 16.sp and matchedValue
    // 20, this gives 20f when matched and 16f otherwise.
    val finalValue = if (shouldUseMatched) matchedValue.toFloat() else value

    // Here the given axis is used whether or not the match holds. The Number variants use it only
    // on a match.
    val resolvedAxis = axis ?: DpQualifier.HEIGHT

    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // Every input that changes the result is part of the key. Matched and fallback values,
    // orientations and scale modes therefore never share an entry.
    val cacheKey = DimenCache.buildKey(
        finalValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepLandscape,
        CalcType.DENSITY,
        resolvedAxis,
        Inverter.DEFAULT,
        useCustomStem,
        valueType,
        customStem
    )
    // The key holds no density, so density is folded into the stamp together with the
    // configuration-based stamp.
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // Inverter.DEFAULT and CalcType.DENSITY are fixed for the whole family, so the key and this
    // call must receive the same values.
    return rememberDensitySp(
        cacheKey,
        stamp,
        context,
        density,
        finalValue,
        configuration,
        resolvedAxis,
        Inverter.DEFAULT,
        withScale,
        keepLandscape,
        useCustomStem,
        customStem
    )
}

@Composable
fun Number.dhspScreenPx(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    keepLandscape: Boolean = false,
    useCustomStem: Boolean = false,
    customStem: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Read on every recomposition, so a UI mode change switches between matched and fallback
    // values at the next read.
    val currentUiMode = getCurrentUiModeType()

    val shouldUseMatched = (currentUiMode == uiMode) and (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    // A Number receiver is widened with toFloat, so 14 becomes 14f.
    val finalValue = if (shouldUseMatched) matchedValue.toFloat() else toFloat()

    // 确定要监听的维度
    val resolvedAxis = if (shouldUseMatched) axis ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT

    // The px value types keep these Float results apart from TextUnit results built from the same
    // number.
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        finalValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepLandscape,
        CalcType.DENSITY,
        resolvedAxis,
        Inverter.DEFAULT,
        useCustomStem,
        valueType,
        customStem
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // The arguments mirror the key fields in the same order. A parameter added to one must be
    // added to the other, or cached entries will mix.
    return rememberDensitySpPx(
        cacheKey,
        stamp,
        context,
        density,
        finalValue,
        configuration,
        resolvedAxis,
        Inverter.DEFAULT,
        withScale,
        keepLandscape,
        useCustomStem,
        customStem
    )
}

@Composable
fun TextUnit.dhspScreenPx(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    keepLandscape: Boolean = false,
    useCustomStem: Boolean = false,
    customStem: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()

    val shouldUseMatched = (currentUiMode == uiMode) and (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    val finalValue = if (shouldUseMatched) matchedValue.toFloat() else value

    // 确定要监听的维度
    val resolvedAxis = axis ?: DpQualifier.HEIGHT

    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        finalValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepLandscape,
        CalcType.DENSITY,
        resolvedAxis,
        Inverter.DEFAULT,
        useCustomStem,
        valueType,
        customStem
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberDensitySpPx(
        cacheKey,
        stamp,
        context,
        density,
        finalValue,
        configuration,
        resolvedAxis,
        Inverter.DEFAULT,
        withScale,
        keepLandscape,
        useCustomStem,
        customStem
    )
}

// --- Plain Functions (无条件判断) ---
@Composable
fun TextUnit.dhspScreenPlain(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    keepLandscape: Boolean = false,
    useCustomStem: Boolean = false,
    customStem: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()

    val shouldUseMatched = (currentUiMode == uiMode) and (getQualifierValue(qualifier, configuration) >= threshold.toFloat())

    val resolvedAxis = axis ?: DpQualifier.HEIGHT
    // In the Plain form, the key and the computed value always come from matchedValue. The match
    // result and the receiver go to rememberDensitySp as needRemember and rememberValue, and that
    // call chooses between them.
    val finalValue = matchedValue.toFloat() // Plain
    val needRemember = shouldUseMatched
    // The receiver is passed unchanged, keeping its unit, as the alternative to the computed size.
    val rememberValue = this

    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        finalValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepLandscape,
        CalcType.DENSITY,
        resolvedAxis,
        Inverter.DEFAULT,
        useCustomStem,
        valueType,
        customStem
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberDensitySp(
        cacheKey,
        stamp,
        context,
        density,
        finalValue,
        configuration,
        resolvedAxis,
        Inverter.DEFAULT,
        withScale,
        keepLandscape,
        useCustomStem,
        customStem,
        needRemember,
        rememberValue
    )
}

@Composable
fun TextUnit.dhspScreenPlainPx(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    keepLandscape: Boolean = false,
    useCustomStem: Boolean = false,
    customStem: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()

    val shouldUseMatched = (currentUiMode == uiMode) and (getQualifierValue(qualifier, configuration) >= threshold.toFloat())

    val resolvedAxis = axis ?: DpQualifier.HEIGHT
    val finalValue = matchedValue.toFloat() // Plain
    val needRemember = shouldUseMatched
    // Density's TextUnit.toPx accepts only sp, so an em or unspecified receiver fails here. This
    // conversion runs on every call, even when needRemember is false.
    val rememberValue = with(density) { this@dhspScreenPlainPx.toPx() }

    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        finalValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepLandscape,
        CalcType.DENSITY,
        resolvedAxis,
        Inverter.DEFAULT,
        useCustomStem,
        valueType,
        customStem
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberDensitySpPx(
        cacheKey,
        stamp,
        context,
        density,
        finalValue,
        configuration,
        resolvedAxis,
        Inverter.DEFAULT,
        withScale,
        keepLandscape,
        useCustomStem,
        customStem,
        needRemember,
        rememberValue
    )
}

@Composable
fun Number.dwspScreen(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    keepLandscape: Boolean = false,
    useCustomStem: Boolean = false,
    customStem: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()

    val shouldUseMatched = (currentUiMode == uiMode) and (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    val finalValue = if (shouldUseMatched) matchedValue.toFloat() else toFloat()

    // The width family falls back to WIDTH. A custom axis counts only when the match holds, so the
    // fallback value is always measured along width.
    val resolvedAxis = if (shouldUseMatched) axis ?: DpQualifier.WIDTH else DpQualifier.WIDTH

    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        finalValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepLandscape,
        CalcType.DENSITY,
        resolvedAxis,
        Inverter.DEFAULT,
        useCustomStem,
        valueType,
        customStem
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberDensitySp(
        cacheKey,
        stamp,
        context,
        density,
        finalValue,
        configuration,
        resolvedAxis,
        Inverter.DEFAULT,
        withScale,
        keepLandscape,
        useCustomStem,
        customStem
    )
}
