package com.caltario.dimens.dynamic.compose.logarithmic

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
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Composable helpers that pick a value by UI mode and screen qualifier
// and return it as a logarithmically scaled dp or px value.

@Composable
fun Number.logwdpScreen(
    customValue: Number,
    thresholdType: UiModeType,
    thresholdQualifier: DpQualifier,
    thresholdValue: Number,
    resultQualifier: DpQualifier? = null,
    showScale: Boolean = false,
    scaleByDensity: Boolean = false,
    customFactor: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isTypeMatch = getCurrentUiModeType() == thresholdType
    // The check is greater-or-equal, so a qualifier exactly at the threshold counts as a match.
    // With a threshold of 600 and a current value of 600, the custom value is used.
    val isQualifierMatch =
        getQualifierValue(thresholdQualifier, configuration) >= thresholdValue.toFloat()
    // Both the UI mode type and the qualifier must match. If either one fails, the receiver is
    // used instead.
    val useCustom = isTypeMatch && isQualifierMatch
    val baseValue = if (useCustom) customValue.toFloat() else this.toFloat()
    // The result qualifier only applies when the custom value is used
    val finalQualifier = if (useCustom) resultQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    // Only landscape is told apart. Every other orientation, including undefined, is treated as
    // not landscape.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The inverter is fixed to DEFAULT, so callers of these helpers cannot choose it.
    val inverter = Inverter.DEFAULT
    // Orientation, the qualifier, density scaling, the custom factor and the DP value type all go
    // into the key along with the base value.
    val cacheKey = DimenCache.buildKey(
        baseValue,
        isLandscape,
        showScale,
        DimenCache.CalcType.LOGARITHMIC,
        finalQualifier,
        inverter,
        scaleByDensity,
        DimenCache.ValueType.DP,
        customFactor
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    return rememberLogarithmicDp(
        cacheKey,
        layoutStamp,
        context,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        showScale,
        scaleByDensity,
        customFactor
    )
}

/**
 * This makes the same choice between the receiver and customValue as logwdpScreen, but returns px
 * as a Float.
 */
@Composable
fun Number.logwdpScreenPx(
    customValue: Number,
    thresholdType: UiModeType,
    thresholdQualifier: DpQualifier,
    thresholdValue: Number,
    resultQualifier: DpQualifier? = null,
    showScale: Boolean = false,
    scaleByDensity: Boolean = false,
    customFactor: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Density is read here because the px result and its remember stamp depend on it, which the dp
    // variants do not need.
    val density = LocalDensity.current
    val isTypeMatch = getCurrentUiModeType() == thresholdType
    val isQualifierMatch =
        getQualifierValue(thresholdQualifier, configuration) >= thresholdValue.toFloat()
    val useCustom = isTypeMatch && isQualifierMatch
    val baseValue = if (useCustom) customValue.toFloat() else this.toFloat()
    // The result qualifier only applies when the custom value is used
    val finalQualifier = if (useCustom) resultQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The key is marked PX rather than DP, and the stamp is built from both the layout stamp and
    // the current density.
    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            showScale,
            DimenCache.CalcType.LOGARITHMIC,
            finalQualifier,
            inverter,
            scaleByDensity,
            DimenCache.ValueType.PX,
            customFactor
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        showScale,
        scaleByDensity,
        customFactor
    )
}

/**
 * For a Dp receiver the fallback is its raw dp number, and resultQualifier is honoured on both
 * branches.
 */
@Composable
fun Dp.logwdpScreen(
    customValue: Number,
    thresholdType: UiModeType,
    thresholdQualifier: DpQualifier,
    thresholdValue: Number,
    resultQualifier: DpQualifier? = null,
    showScale: Boolean = false,
    scaleByDensity: Boolean = false,
    customFactor: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isTypeMatch = getCurrentUiModeType() == thresholdType
    val isQualifierMatch =
        getQualifierValue(thresholdQualifier, configuration) >= thresholdValue.toFloat()
    // When the condition fails, the receiver's plain dp number is the value that gets scaled.
    val baseValue = if (isTypeMatch && isQualifierMatch) customValue.toFloat() else this.value
    // Unlike the Number receivers, the result qualifier applies here whether or not the custom
    // value is chosen.
    val finalQualifier = resultQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        baseValue,
        isLandscape,
        showScale,
        DimenCache.CalcType.LOGARITHMIC,
        finalQualifier,
        inverter,
        scaleByDensity,
        DimenCache.ValueType.DP,
        customFactor
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    return rememberLogarithmicDp(
        cacheKey,
        layoutStamp,
        context,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        showScale,
        scaleByDensity,
        customFactor
    )
}

/**
 * This is the px counterpart of Dp.logwdpScreen; the result qualifier also applies on both
 * branches.
 */
@Composable
fun Dp.logwdpScreenPx(
    customValue: Number,
    thresholdType: UiModeType,
    thresholdQualifier: DpQualifier,
    thresholdValue: Number,
    resultQualifier: DpQualifier? = null,
    showScale: Boolean = false,
    scaleByDensity: Boolean = false,
    customFactor: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Density feeds both the px remember stamp and the px result.
    val density = LocalDensity.current
    val isTypeMatch = getCurrentUiModeType() == thresholdType
    val isQualifierMatch =
        getQualifierValue(thresholdQualifier, configuration) >= thresholdValue.toFloat()
    val baseValue = if (isTypeMatch && isQualifierMatch) customValue.toFloat() else this.value
    val finalQualifier = resultQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            showScale,
            DimenCache.CalcType.LOGARITHMIC,
            finalQualifier,
            inverter,
            scaleByDensity,
            DimenCache.ValueType.PX,
            customFactor
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        showScale,
        scaleByDensity,
        customFactor
    )
}

/**
 * customValue is scaled, while the receiver is passed unscaled together with the match result.
 * Which of the two is returned is decided inside rememberLogarithmicDp.
 */
@Composable
fun Dp.logwdpScreenPlain(
    customValue: Number,
    thresholdType: UiModeType,
    thresholdQualifier: DpQualifier,
    thresholdValue: Number,
    resultQualifier: DpQualifier? = null,
    showScale: Boolean = false,
    scaleByDensity: Boolean = false,
    customFactor: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isTypeMatch = getCurrentUiModeType() == thresholdType
    val isQualifierMatch =
        getQualifierValue(thresholdQualifier, configuration) >= thresholdValue.toFloat()
    val useCustom = isTypeMatch && isQualifierMatch
    // The cache key is always built from customValue, even when the condition fails and the
    // receiver is what the caller gets; the match result is passed on separately as useCustom.
    val baseValue = customValue.toFloat()
    val finalQualifier = resultQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        baseValue,
        isLandscape,
        showScale,
        DimenCache.CalcType.LOGARITHMIC,
        finalQualifier,
        inverter,
        scaleByDensity,
        DimenCache.ValueType.DP,
        customFactor
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    // The receiver is handed over as the plain value used when the condition does not match
    return rememberLogarithmicDp(
        cacheKey,
        layoutStamp,
        context,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        showScale,
        scaleByDensity,
        customFactor,
        useCustom,
        this
    )
}

/**
 * This is the px counterpart of logwdpScreenPlain. The receiver is converted with the current
 * density before it is handed over.
 */
@Composable
fun Dp.logwdpScreenPlainPx(
    customValue: Number,
    thresholdType: UiModeType,
    thresholdQualifier: DpQualifier,
    thresholdValue: Number,
    resultQualifier: DpQualifier? = null,
    showScale: Boolean = false,
    scaleByDensity: Boolean = false,
    customFactor: Float? = null
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val isTypeMatch = getCurrentUiModeType() == thresholdType
    val isQualifierMatch =
        getQualifierValue(thresholdQualifier, configuration) >= thresholdValue.toFloat()
    val useCustom = isTypeMatch && isQualifierMatch
    // As in the dp variant, the key is always built from customValue, so the receiver's px value
    // never goes into the key.
    val baseValue = customValue.toFloat()
    val finalQualifier = resultQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The receiver, converted to px, is the plain value used when the condition does not match
    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            showScale,
            DimenCache.CalcType.LOGARITHMIC,
            finalQualifier,
            inverter,
            scaleByDensity,
            DimenCache.ValueType.PX,
            customFactor
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        showScale,
        scaleByDensity,
        customFactor,
        useCustom,
        with(density) { this@logwdpScreenPlainPx.toPx() }
    )
}
