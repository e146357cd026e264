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
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

/** 限定符条件分支（SP）：限定符值 >= maxValue 用 wideValue，否则用 this（默认） */
@Composable
fun TextUnit.flwspQualifier(
    wideValue: Number,
    qualifier: DpQualifier,
    maxValue: Number,
    axis: DpQualifier? = null,
    scaleFontSize: Boolean = true,
    useCache: Boolean = false,
    forceRecalculate: Boolean = false,
    decimalBits: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    // The threshold is inclusive. With maxValue 600, a qualifier value of exactly 600 already
    // selects wideValue. Below it, the raw number of this is used, whatever its unit.
    val floatValue = if (qualifierValue >= maxValue.toFloat()) wideValue.toFloat() else this.value
    // Without an explicit axis, the fill calculation runs on width.
    val effectiveAxis = axis ?: DpQualifier.WIDTH
    // Scaled and unscaled results get different value types, so they never share a cache entry.
    val actualValueType = if (scaleFontSize) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // The key carries the chosen number, orientation, useCache, axis, force flag, value type and
    // decimalBits. A rotation therefore yields a new key instead of reusing the portrait result.
    val cacheKey = DimenCache.buildKey(
        value = floatValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isWidthAxis = useCache,
        calcType = DimenCache.CalcType.FILL,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        forceRecalculate = forceRecalculate,
        valueType = actualValueType,
        decimalBits = decimalBits
    )
    // The stamp is built from configuration, context and density, so the remembered value is tied
    // to all three, not only to the key.
    return rememberFillSp(
        cacheKey, spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, floatValue, configuration, effectiveAxis, Inverter.DEFAULT,
        scaleFontSize, useCache, forceRecalculate, decimalBits
    )
}

/** 限定符条件分支（SP-PX）：限定符值 >= maxValue 用 wideValue，否则用 this（默认） */
@Composable
fun TextUnit.flwspQualifierPx(
    wideValue: Number,
    qualifier: DpQualifier,
    maxValue: Number,
    axis: DpQualifier? = null,
    scaleFontSize: Boolean = true,
    useCache: Boolean = false,
    forceRecalculate: Boolean = false,
    decimalBits: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val floatValue = if (qualifierValue >= maxValue.toFloat()) wideValue.toFloat() else this.value
    val effectiveAxis = axis ?: DpQualifier.WIDTH
    // The SP_PX types keep pixel results apart from TextUnit results computed from the same
    // number.
    val actualValueType = if (scaleFontSize) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        value = floatValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isWidthAxis = useCache,
        calcType = DimenCache.CalcType.FILL,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        forceRecalculate = forceRecalculate,
        valueType = actualValueType,
        decimalBits = decimalBits
    )
    return rememberFillSpPx(
        cacheKey, spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, floatValue, configuration, effectiveAxis, Inverter.DEFAULT,
        scaleFontSize, useCache, forceRecalculate, decimalBits
    )
}

/** 限定符条件分支(裸TextUnit)：按 wideValue 计算，是否满足限定符与原始 this 一并交给计算 */
@Composable
fun TextUnit.flwspQualifierPlain(
    wideValue: Number,
    qualifier: DpQualifier,
    maxValue: Number,
    axis: DpQualifier? = null,
    scaleFontSize: Boolean = true,
    useCache: Boolean = false,
    forceRecalculate: Boolean = false,
    decimalBits: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    // The branch is not resolved here. The match flag and this are handed to rememberFillSp along
    // with wideValue.
    val qualifierMatch = qualifierValue >= maxValue.toFloat()
    // The key is built from wideValue alone, so neither the match flag nor this is part of it.
    val floatValue = wideValue.toFloat()
    val effectiveAxis = axis ?: DpQualifier.WIDTH
    val actualValueType = if (scaleFontSize) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        value = floatValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isWidthAxis = useCache,
        calcType = DimenCache.CalcType.FILL,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        forceRecalculate = forceRecalculate,
        valueType = actualValueType,
        decimalBits = decimalBits
    )
    // Unlike flwspQualifier, this passes qualifierMatch and the original TextUnit as two extra
    // trailing arguments.
    return rememberFillSp(
        cacheKey, spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, floatValue, configuration, effectiveAxis, Inverter.DEFAULT,
        scaleFontSize, useCache, forceRecalculate, decimalBits, qualifierMatch, this
    )
}

/** 限定符条件分支(裸TextUnit-PX)：按 wideValue 计算，是否满足限定符与 this 的像素值一并交给计算 */
@Composable
fun TextUnit.flwspQualifierPlainPx(
    wideValue: Number,
    qualifier: DpQualifier,
    maxValue: Number,
    axis: DpQualifier? = null,
    scaleFontSize: Boolean = true,
    useCache: Boolean = false,
    forceRecalculate: Boolean = false,
    decimalBits: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val qualifierMatch = qualifierValue >= maxValue.toFloat()
    val floatValue = wideValue.toFloat()
    val effectiveAxis = axis ?: DpQualifier.WIDTH
    val actualValueType = if (scaleFontSize) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        value = floatValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isWidthAxis = useCache,
        calcType = DimenCache.CalcType.FILL,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        forceRecalculate = forceRecalculate,
        valueType = actualValueType,
        decimalBits = decimalBits
    )
    // this is converted with the current density before being passed. Density.toPx on a TextUnit
    // throws for anything but sp units.
    return rememberFillSpPx(
        cacheKey, spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, floatValue, configuration, effectiveAxis, Inverter.DEFAULT,
        scaleFontSize, useCache, forceRecalculate, decimalBits, qualifierMatch,
        with(density) { this@flwspQualifierPlainPx.toPx() }
    )
}

/** 屏幕类型分支（SP）：UI 模式与限定符都满足时用 uiModeValue，否则用 this */
@Composable
fun Number.flsspScreen(
    uiModeValue: Number,
    screenType: UiModeType,
    qualifier: DpQualifier,
    maxValue: Number,
    axis: DpQualifier? = null,
    scaleFontSize: Boolean = true,
    useCache: Boolean = false,
    forceRecalculate: Boolean = false,
    decimalBits: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()
    val isMatch = currentUiMode == screenType
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val qualifierMatch = qualifierValue >= maxValue.toFloat()
    // uiModeValue needs both conditions: the current UI mode equals screenType and the qualifier
    // value is at least maxValue. If either fails, the number this is used.
    val floatValue = if (isMatch && qualifierMatch) uiModeValue.toFloat() else this.toFloat()
    // A given axis applies only on the uiModeValue branch. The fallback and a null axis always
    // compute on smallest width, unlike the qualifier variants, which default to width.
    val effectiveAxis = if (isMatch && qualifierMatch && axis != null) axis else DpQualifier.SMALL_WIDTH
    val actualValueType = if (scaleFontSize) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        value = floatValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isWidthAxis = useCache,
        calcType = DimenCache.CalcType.FILL,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        forceRecalculate = forceRecalculate,
        valueType = actualValueType,
        decimalBits = decimalBits
    )
    return rememberFillSp(
        cacheKey, spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, floatValue, configuration, effectiveAxis, Inverter.DEFAULT,
        scaleFontSize, useCache, forceRecalculate, decimalBits
    )
}

/** 屏幕类型分支（SP-PX）：UI 模式与限定符都满足时用 uiModeValue，否则用 this */
@Composable
fun Number.flsspScreenPx(
    uiModeValue: Number,
    screenType: UiModeType,
    qualifier: DpQualifier,
    maxValue: Number,
    axis: DpQualifier? = null,
    scaleFontSize: Boolean = true,
    useCache: Boolean = false,
    forceRecalculate: Boolean = false,
    decimalBits: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()
    val isMatch = currentUiMode == screenType
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val qualifierMatch = qualifierValue >= maxValue.toFloat()
    val floatValue = if (isMatch && qualifierMatch) uiModeValue.toFloat() else this.toFloat()
    val effectiveAxis = if (isMatch && qualifierMatch && axis != null) axis else DpQualifier.SMALL_WIDTH
    val actualValueType = if (scaleFontSize) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        value = floatValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isWidthAxis = useCache,
        calcType = DimenCache.CalcType.FILL,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        forceRecalculate = forceRecalculate,
        valueType = actualValueType,
        decimalBits = decimalBits
    )
    return rememberFillSpPx(
        cacheKey, spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, floatValue, configuration, effectiveAxis, Inverter.DEFAULT,
        scaleFontSize, useCache, forceRecalculate, decimalBits
    )
}
