package com.caltario.dimens.dynamic.compose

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
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * Scales [matchValue] when the UI mode and the qualifier threshold both match,
 * otherwise scales the receiver with the smallest-width qualifier.
 */
@Composable
fun Number.sdpScreen(
    matchValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    includeStatusBar: Boolean = false,
    includeNavBar: Boolean = false,
    overrideMultiplier: Float? = null,
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isUiModeMatch = currentUiModeType == uiModeType
    // The comparison is inclusive, so a qualifier value of exactly 600 meets a threshold of 600,
    // while 599 does not. Any Number threshold is compared as a Float.
    val isThresholdMet = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    val isQualifierMatch = isUiModeMatch && isThresholdMet
    // The key is built from the chosen value, so the matched and unmatched branches are cached
    // under different entries.
    val value = if (isQualifierMatch) matchValue.toFloat() else toFloat()
    // The caller's calcQualifier applies only when the match succeeds. A non-matching receiver is
    // always scaled with SMALL_WIDTH, even if calcQualifier is given.
    val calc = if (isQualifierMatch && calcQualifier != null) calcQualifier else DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The inverter is fixed to DEFAULT and cannot be chosen by callers. It is still part of the
    // key.
    val inverter = Inverter.DEFAULT
    // Orientation, both bar flags, the qualifier, the inverter and the override multiplier are all
    // part of the key. Two calls that differ in any of them never share a cached result.
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        includeStatusBar,
        DimenCache.CalcType.SCALED,
        calc,
        inverter,
        includeNavBar,
        DimenCache.ValueType.DP,
        overrideMultiplier
    )
    // This stamp is derived from the current configuration and context, so the remembered dp value
    // is recomputed when the layout inputs change.
    val globalRememberStamp = layoutRememberStamp(configuration, context)
    return rememberScaledDp(
        key,
        globalRememberStamp,
        context,
        value,
        configuration,
        calc,
        inverter,
        includeStatusBar,
        includeNavBar,
        overrideMultiplier
    )
}

/**
 * Pixel counterpart of [sdpScreen] for a [Number] receiver.
 */
@Composable
fun Number.sdpScreenPx(
    matchValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    includeStatusBar: Boolean = false,
    includeNavBar: Boolean = false,
    overrideMultiplier: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeMatch = currentUiModeType == uiModeType
    val isThresholdMet = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    val isQualifierMatch = isUiModeMatch && isThresholdMet
    val value = if (isQualifierMatch) matchValue.toFloat() else toFloat()
    val calc = if (isQualifierMatch && calcQualifier != null) calcQualifier else DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // ValueType.PX keeps pixel results apart from the dp results of the same inputs in DimenCache.
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        includeStatusBar,
        DimenCache.CalcType.SCALED,
        calc,
        inverter,
        includeNavBar,
        DimenCache.ValueType.PX,
        overrideMultiplier
    )
    // The pixel stamp folds the density into the layout stamp, so a density change alone
    // invalidates the remembered pixel value. The dp overloads do not need this.
    val pxStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberScaledPxFromDp(
        key,
        pxStamp,
        context,
        density,
        value,
        configuration,
        calc,
        inverter,
        includeStatusBar,
        includeNavBar,
        overrideMultiplier
    )
}

/**
 * Scales [matchValue] when the UI mode and the qualifier threshold both match,
 * otherwise scales the receiver's value.
 */
@Composable
fun Dp.sdpScreen(
    matchValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    includeStatusBar: Boolean = false,
    includeNavBar: Boolean = false,
    overrideMultiplier: Float? = null,
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isUiModeMatch = currentUiModeType == uiModeType
    val isThresholdMet = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    val value = if (isUiModeMatch && isThresholdMet) matchValue.toFloat() else this.value
    // Unlike the Number receiver overload, calcQualifier applies whether or not the match
    // succeeds. It falls back to SMALL_WIDTH only when it is null.
    val qualifer = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        includeStatusBar,
        DimenCache.CalcType.SCALED,
        qualifer,
        inverter,
        includeNavBar,
        DimenCache.ValueType.DP,
        overrideMultiplier
    )
    val globalRememberStamp = layoutRememberStamp(configuration, context)
    return rememberScaledDp(
        key,
        globalRememberStamp,
        context,
        value,
        configuration,
        qualifer,
        inverter,
        includeStatusBar,
        includeNavBar,
        overrideMultiplier
    )
}

/**
 * Pixel counterpart of [sdpScreen] for a [Dp] receiver.
 */
@Composable
fun Dp.sdpScreenPx(
    matchValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    includeStatusBar: Boolean = false,
    includeNavBar: Boolean = false,
    overrideMultiplier: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeMatch = currentUiModeType == uiModeType
    val isThresholdMet = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    val value = if (isUiModeMatch && isThresholdMet) matchValue.toFloat() else this.value
    val qualifer = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        includeStatusBar,
        DimenCache.CalcType.SCALED,
        qualifer,
        inverter,
        includeNavBar,
        DimenCache.ValueType.PX,
        overrideMultiplier
    )
    val pxStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberScaledPxFromDp(
        key,
        pxStamp,
        context,
        density,
        value,
        configuration,
        qualifer,
        inverter,
        includeStatusBar,
        includeNavBar,
        overrideMultiplier
    )
}

/**
 * Scales [matchValue] when the UI mode and the qualifier threshold both match,
 * otherwise returns the receiver unscaled.
 */
@Composable
fun Dp.sdpScreenPlain(
    matchValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    includeStatusBar: Boolean = false,
    includeNavBar: Boolean = false,
    overrideMultiplier: Float? = null,
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isUiModeMatch = currentUiModeType == uiModeType
    val isThresholdMet = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    val qualifierIsMatched = isUiModeMatch && isThresholdMet
    // The value and key always come from matchValue, whatever the match result. The receiver and
    // qualifierIsMatched are passed separately, so the key does not change when only the match
    // state or the receiver changes.
    val value = matchValue.toFloat()
    val qualifer = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        includeStatusBar,
        DimenCache.CalcType.SCALED,
        qualifer,
        inverter,
        includeNavBar,
        DimenCache.ValueType.DP,
        overrideMultiplier
    )
    val globalRememberStamp = layoutRememberStamp(configuration, context)
    return rememberScaledDp(
        key,
        globalRememberStamp,
        context,
        value,
        configuration,
        qualifer,
        inverter,
        includeStatusBar,
        includeNavBar,
        overrideMultiplier,
        qualifierIsMatched,
        this
    )
}

/**
 * Pixel counterpart of [sdpScreenPlain]; the unscaled fallback is the receiver in pixels.
 */
@Composable
fun Dp.sdpScreenPlainPx(
    matchValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    includeStatusBar: Boolean = false,
    includeNavBar: Boolean = false,
    overrideMultiplier: Float? = null,
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val isUiModeMatch = currentUiModeType == uiModeType
    val isThresholdMet = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    val qualifierIsMatched = isUiModeMatch && isThresholdMet
    val value = matchValue.toFloat()
    val qualifer = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        includeStatusBar,
        DimenCache.CalcType.SCALED,
        qualifer,
        inverter,
        includeNavBar,
        DimenCache.ValueType.PX,
        overrideMultiplier
    )
    val pxStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberScaledPxFromDp(
        key,
        pxStamp,
        context,
        density,
        value,
        configuration,
        qualifer,
        inverter,
        includeStatusBar,
        includeNavBar,
        overrideMultiplier,
        qualifierIsMatched,
        with(density) { this@sdpScreenPlainPx.toPx() }
    )
}

/**
 * Returns [customValue] when the UI mode and the qualifier threshold both match,
 * otherwise the receiver; neither is scaled.
 */
@Composable
fun Dp.sdpScreenPlain(
    customValue: Dp,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
): Dp {
    val configuration = LocalConfiguration.current
    val isUiModeMatch = currentUiModeType == uiModeType
    val isThresholdMet = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    // Neither value is scaled or cached, so no context, stamp or key is needed.
    return if (isUiModeMatch && isThresholdMet) customValue else this
}

/**
 * Pixel counterpart of the unscaled [sdpScreenPlain].
 */
@Composable
fun Dp.sdpScreenPlainPx(
    customValue: Dp,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeMatch = currentUiModeType == uiModeType
    val isThresholdMet = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    // Both values are converted with the same current density, so the result tracks density
    // changes on recomposition.
    return with(density) {
        if (isUiModeMatch && isThresholdMet) customValue.toPx() else this@sdpScreenPlainPx.toPx()
    }
}
