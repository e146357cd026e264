package com.caltario.dimens.dynamic.compose.density

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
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

// Composable sp-size helpers that resolve a density-based value from the
// current context, configuration and density.
@Stable
@Composable
fun dwspScreenPx(
    value: Number,
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    sizeQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepFraction: Boolean = false,
    roundResult: Boolean = false,
    limit: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // The threshold is read through the qualifier parameter; the local named qualifier below
    // shadows it, so this call must stay above that declaration.
    val threshHoldValue = qualifier.getQualifierValue(configuration)
    // A match needs both the current ui mode and a qualifier value at or above the threshold. With
    // a threshold of 600 and a qualifier value of 600, it matches.
    val matches = if (currentUiModeType == uiMode) threshHoldValue >= threshold.toFloat() else false

    val sourceValue = if (matches) matchedValue.toFloat() else value.toFloat()
    // The size qualifier only applies when the ui mode and threshold match
    val qualifier = if (matches) sizeQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    // withScale picks the value type, so scaled and unscaled results get different cache keys for
    // the same input.
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key covers the source value, orientation, rounding, limit and value type. Any input that
    // changes the result but is left out here would let results be shared wrongly.
    val key = DimenCache.Companion.buildKey(
        sourceValue,
        isLandscape,
        keepFraction,
        calcType,
        qualifier,
        inverter,
        roundResult,
        valueType,
        limit,
    )

    // The stamp combines the layout stamp of configuration and context with density, and it is
    // passed next to the key.
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // The two branches differ only in the scale flag passed on.
    return if (withScale) {
        // The fallback flag is always false here because matchedValue or value was already chosen
        // as sourceValue.
        rememberDensitySpPx(key, rememberStamp, context, density, sourceValue, configuration, qualifier, inverter, true, keepFraction, roundResult, limit, false, 0f)
    } else {
        rememberDensitySpPx(key, rememberStamp, context, density, sourceValue, configuration, qualifier, inverter, false, keepFraction, roundResult, limit, false, 0f)
    }
}

@Composable
fun dwspScreen(
    textSize: TextUnit,
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    sizeQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepFraction: Boolean = false,
    roundResult: Boolean = false,
    limit: Float? = null,
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val threshHoldValue = qualifier.getQualifierValue(configuration)

    val matches = if (currentUiModeType == uiMode) {
        threshHoldValue >= threshold.toFloat()
    } else {
        false
    }
    // Without a match the bare number of textSize is used and its unit is dropped, so 14.sp
    // becomes 14f.
    val sourceValue = if (matches) value.toFloat() else textSize.value
    // Unlike the first dwspScreenPx, sizeQualifier applies whether or not the mode and threshold
    // match.
    val qualifier = sizeQualifier ?: DpQualifier.WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.Companion.buildKey(
        sourceValue,
        isLandscape,
        keepFraction,
        calcType,
        qualifier,
        inverter,
        roundResult,
        valueType,
        limit,
    )

    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return if (withScale) {
        rememberDensitySp(key, rememberStamp, context, density, sourceValue, configuration, qualifier, inverter, true, keepFraction, roundResult, limit)
    } else {
        rememberDensitySp(key, rememberStamp, context, density, sourceValue, configuration, qualifier, inverter, false, keepFraction, roundResult, limit)
    }
}

@Stable
@Composable
fun dwspScreenPx(
    textSize: TextUnit,
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    sizeQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepFraction: Boolean = false,
    roundResult: Boolean = false,
    limit: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val threshHoldValue = qualifier.getQualifierValue(configuration)
    val matches = if (currentUiModeType == uiMode) threshHoldValue >= threshold.toFloat() else false

    // As in dwspScreen, value is used only on a match, and textSize is the fallback.
    val sourceValue = if (matches) value.toFloat() else textSize.value
    val qualifier = sizeQualifier ?: DpQualifier.WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.Companion.buildKey(
        sourceValue,
        isLandscape,
        keepFraction,
        calcType,
        qualifier,
        inverter,
        roundResult,
        valueType,
        limit,
    )

    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return if (withScale) {
        rememberDensitySpPx(key, rememberStamp, context, density, sourceValue, configuration, qualifier, inverter, true, keepFraction, roundResult, limit, false, 0f)
    } else {
        rememberDensitySpPx(key, rememberStamp, context, density, sourceValue, configuration, qualifier, inverter, false, keepFraction, roundResult, limit, false, 0f)
    }
}

@Composable
fun dwspScreenPlain(
    textSize: TextUnit,
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    sizeQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepFraction: Boolean = false,
    roundResult: Boolean = false,
    limit: Float? = null,
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val threshHoldValue = qualifier.getQualifierValue(configuration)
    val matches = if (currentUiModeType == uiMode) threshHoldValue >= threshold.toFloat() else false

    val qualifier = sizeQualifier ?: DpQualifier.WIDTH
    // The key is built from value alone, whatever the match result.
    val sourceValue = value.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.Companion.buildKey(
        sourceValue,
        isLandscape,
        keepFraction,
        calcType,
        qualifier,
        inverter,
        roundResult,
        valueType,
        limit,
    )

    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return if (withScale) {
        // Unlike dwspScreen, the source value is always value. The match flag and textSize go into
        // the call, so the fallback is chosen there, and neither is part of the key.
        rememberDensitySp(key, rememberStamp, context, density, sourceValue, configuration, qualifier, inverter, true, keepFraction, roundResult, limit, matches, textSize)
    } else {
        rememberDensitySp(key, rememberStamp, context, density, sourceValue, configuration, qualifier, inverter, false, keepFraction, roundResult, limit, matches, textSize)
    }
}

@Stable
@Composable
fun dwspScreenPlainPx(
    textSize: TextUnit,
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    sizeQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepFraction: Boolean = false,
    roundResult: Boolean = false,
    limit: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val threshHoldValue = qualifier.getQualifierValue(configuration)
    val matches = if (currentUiModeType == uiMode) threshHoldValue >= threshold.toFloat() else false

    val qualifier = sizeQualifier ?: DpQualifier.WIDTH
    val sourceValue = value.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.Companion.buildKey(
        sourceValue,
        isLandscape,
        keepFraction,
        calcType,
        qualifier,
        inverter,
        roundResult,
        valueType,
        limit,
    )

    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return if (withScale) {
        // The fallback text size is converted with the current density so it is in the same pixel
        // unit as the result. For example, 16.sp at density 2 and font scale 1 gives 32px.
        rememberDensitySpPx(key, rememberStamp, context, density, sourceValue, configuration, qualifier, inverter, true, keepFraction, roundResult, limit, matches, with(density) { textSize.toPx() })
    } else {
        rememberDensitySpPx(key, rememberStamp, context, density, sourceValue, configuration, qualifier, inverter, false, keepFraction, roundResult, limit, matches, with(density) { textSize.toPx() })
    }
}
