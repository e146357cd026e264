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
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Scales customValue (with valueQualifier) when the UI mode matches and the qualifier
// reaches the threshold; otherwise scales the receiver against the screen width.
@Composable
fun Number.dwdpScreen(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    allowRus: Boolean = false,
    ensureInteger: Boolean = false,
    allowNegative: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val matchesMode = uiModeType == getCurrentUiModeType()
    // Reaching the threshold exactly counts as above it. The threshold is converted to Float
    // first, so a large Long or a precise Double threshold is rounded before the comparison.
    val aboveThreshold = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    val shouldOverride = matchesMode && aboveThreshold
    // For example, take receiver 16, customValue 24 and threshold 600 in the matching UI mode. A
    // qualifier value of 720 gives 24, and 599 gives 16. If the mode does not match, the result is
    // 16 whatever the qualifier value is.
    val evaluatedValue = if (shouldOverride) customValue.toFloat() else this.toFloat()
    // Unlike the Dp receiver variants, a supplied valueQualifier is ignored when there is no
    // override. It only governs how customValue is scaled.
    val evaluatedQualifier = if (shouldOverride && valueQualifier != null) valueQualifier else DpQualifier.WIDTH
    // Any orientation that is not landscape, undefined included, goes into the key as not
    // landscape.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The key is built from the evaluated value and qualifier, not the receiver, so the override
    // and fallback results are cached apart. The inverter, flags and allowNegative passed here are
    // also passed to the computation below, so a cached entry matches a fresh result.
    val key = DimenCache.buildKey(
        value = evaluatedValue,
        landscape = isLandscape,
        calcType = CalcType.DENSITY,
        qualifier = evaluatedQualifier,
        addRus = allowRus,
        ensureInteger = ensureInteger,
        inverter = inverter,
        valueType = ValueType.DP,
        allowOverride = allowNegative
    )
    // The stamp is derived from the configuration and context read above, and it is passed along
    // with the key to rememberDensityDp.
    val stamp = layoutRememberStamp(configuration, context)
    return rememberDensityDp(
        key = key,
        stamp = stamp,
        context = context,
        value = evaluatedValue,
        configuration = configuration,
        qualifier = evaluatedQualifier,
        inverter = inverter,
        addRus = allowRus,
        ensureInteger = ensureInteger,
        allowOverride = allowNegative
    )
}

// Pixel counterpart of Number.dwdpScreen.
@Composable
fun Number.dwdpScreenPx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    allowRus: Boolean = false,
    ensureInteger: Boolean = false,
    allowNegative: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val matchesMode = uiModeType == getCurrentUiModeType()
    val aboveThreshold = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    val shouldOverride = matchesMode && aboveThreshold
    val evaluatedValue = if (shouldOverride) customValue.toFloat() else this.toFloat()
    val evaluatedQualifier = if (shouldOverride && valueQualifier != null) valueQualifier else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // ValueType.PX keeps pixel results apart from dp results for the same value, qualifier and
    // orientation.
    val key = DimenCache.buildKey(
        value = evaluatedValue,
        landscape = isLandscape,
        calcType = CalcType.DENSITY,
        qualifier = evaluatedQualifier,
        addRus = allowRus,
        ensureInteger = ensureInteger,
        inverter = inverter,
        valueType = ValueType.PX,
        allowOverride = allowNegative
    )
    // Density goes into the pixel stamp on top of the layout stamp, because the same dp value maps
    // to a different pixel count on each density.
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberDensityPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        value = evaluatedValue,
        configuration = configuration,
        qualifier = evaluatedQualifier,
        inverter = inverter,
        addRus = allowRus,
        ensureInteger = ensureInteger,
        density = density,
        allowOverride = allowNegative
    )
}

// Dp receiver variant: customValue replaces the receiver when the UI mode matches and the
// qualifier reaches the threshold; valueQualifier applies in either case.
@Composable
fun Dp.dwdpScreen(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    allowRus: Boolean = false,
    ensureInteger: Boolean = false,
    allowNegative: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val matchesMode = uiModeType == getCurrentUiModeType()
    val aboveThreshold = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    val shouldOverride = matchesMode && aboveThreshold
    // Dp.value is already a Float in dp units, so the receiver is used without conversion.
    val evaluatedValue = if (shouldOverride) customValue.toFloat() else this.value
    // The valueQualifier applies whether or not the override happens; it falls back to width only
    // when it is null.
    val evaluatedQualifier = valueQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value = evaluatedValue,
        landscape = isLandscape,
        calcType = CalcType.DENSITY,
        qualifier = evaluatedQualifier,
        addRus = allowRus,
        ensureInteger = ensureInteger,
        inverter = inverter,
        valueType = ValueType.DP,
        allowOverride = allowNegative
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberDensityDp(
        key = key,
        stamp = stamp,
        context = context,
        value = evaluatedValue,
        configuration = configuration,
        qualifier = evaluatedQualifier,
        inverter = inverter,
        addRus = allowRus,
        ensureInteger = ensureInteger,
        allowOverride = allowNegative
    )
}

// Pixel counterpart of Dp.dwdpScreen.
@Composable
fun Dp.dwdpScreenPx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    allowRus: Boolean = false,
    ensureInteger: Boolean = false,
    allowNegative: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val matchesMode = uiModeType == getCurrentUiModeType()
    val aboveThreshold = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    val shouldOverride = matchesMode && aboveThreshold
    val evaluatedValue = if (shouldOverride) customValue.toFloat() else this.value
    val evaluatedQualifier = valueQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value = evaluatedValue,
        landscape = isLandscape,
        calcType = CalcType.DENSITY,
        qualifier = evaluatedQualifier,
        addRus = allowRus,
        ensureInteger = ensureInteger,
        inverter = inverter,
        valueType = ValueType.PX,
        allowOverride = allowNegative
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberDensityPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        value = evaluatedValue,
        configuration = configuration,
        qualifier = evaluatedQualifier,
        inverter = inverter,
        addRus = allowRus,
        ensureInteger = ensureInteger,
        density = density,
        allowOverride = allowNegative
    )
}

// Scales customValue; the match result and the unscaled receiver are handed on as the exception.
@Composable
fun Dp.dwdpScreenPlain(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    allowRus: Boolean = false,
    ensureInteger: Boolean = false,
    allowNegative: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val matchesMode = uiModeType == getCurrentUiModeType()
    val aboveThreshold = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    val shouldOverride = matchesMode && aboveThreshold
    // The scaled value here is always customValue, so the cache key depends only on customValue
    // and never on the receiver. The receiver reaches the computation only as exceptionValue.
    val evaluatedValue = customValue.toFloat()
    val evaluatedQualifier = valueQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value = evaluatedValue,
        landscape = isLandscape,
        calcType = CalcType.DENSITY,
        qualifier = evaluatedQualifier,
        addRus = allowRus,
        ensureInteger = ensureInteger,
        inverter = inverter,
        valueType = ValueType.DP,
        allowOverride = allowNegative
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberDensityDp(
        key = key,
        stamp = stamp,
        context = context,
        value = evaluatedValue,
        configuration = configuration,
        qualifier = evaluatedQualifier,
        inverter = inverter,
        addRus = allowRus,
        ensureInteger = ensureInteger,
        allowExcept = shouldOverride,
        exceptionValue = this,
        allowOverride = allowNegative
    )
}

// Pixel counterpart of Dp.dwdpScreenPlain; the receiver is converted to pixels for the exception.
@Composable
fun Dp.dwdpScreenPlainPx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    allowRus: Boolean = false,
    ensureInteger: Boolean = false,
    allowNegative: Float? = null
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val matchesMode = uiModeType == getCurrentUiModeType()
    val aboveThreshold = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    val shouldOverride = matchesMode && aboveThreshold
    // As in dwdpScreenPlain, customValue is always the scaled value, and shouldOverride only
    // decides whether the pixel exception applies.
    val evaluatedValue = customValue.toFloat()
    val evaluatedQualifier = valueQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value = evaluatedValue,
        landscape = isLandscape,
        calcType = CalcType.DENSITY,
        qualifier = evaluatedQualifier,
        addRus = allowRus,
        ensureInteger = ensureInteger,
        inverter = inverter,
        valueType = ValueType.PX,
        allowOverride = allowNegative
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    // Inside with(density), a bare this is the Density, so the label picks the Dp receiver. The
    // exception value is converted to pixels so that it is in the same unit as the pixel result it
    // may replace.
    return rememberDensityPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        value = evaluatedValue,
        configuration = configuration,
        qualifier = evaluatedQualifier,
        inverter = inverter,
        addRus = allowRus,
        ensureInteger = ensureInteger,
        density = density,
        allowExcept = shouldOverride,
        exceptionValue = with(density) { this@dwdpScreenPlainPx.toPx() },
        allowOverride = allowNegative
    )
}
