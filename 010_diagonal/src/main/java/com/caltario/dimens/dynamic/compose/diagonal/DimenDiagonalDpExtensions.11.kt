package com.caltario.dimens.dynamic.compose.diagonal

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

// Screen-size overloads that resolve a diagonal dp or px value from the current configuration.

@Composable
fun Number.dgwdpScreen(
    alternateValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    alternateQualifier: DpQualifier? = null,
    useInverter: Boolean = false,
    useSecondaryCalc: Boolean = false,
    extra: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val baseDp = this.toFloat()
    val isModeMatched = getCurrentUiModeType() == uiModeType
    val isQualifierMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // The alternate needs both a matching UI mode and a qualifier reading at or above the
    // threshold. Equality counts, so a threshold of 600 matches a reading of 600.
    val shouldUseAlternate = isModeMatched && isQualifierMatched
    val dpValue = if (shouldUseAlternate) alternateValue.toFloat() else baseDp
    // alternateQualifier is used only when the alternate value is chosen; otherwise the qualifier
    // is width, even if one was passed.
    val qualifierToUse = if (shouldUseAlternate && alternateQualifier != null) alternateQualifier else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Orientation is part of the key, so portrait and landscape results for the same dp value are
    // cached separately.
    val key = DimenCache.buildKey(dpValue, isLandscape, useInverter,
        CalcType.DIAGONAL, qualifierToUse, Inverter.DEFAULT, useSecondaryCalc, ValueType.DP, extra)
    val stamp = layoutRememberStamp(configuration, context)
    // The trailing false and 0f leave the plain path off for this overload.
    return rememberDiagonalDp(key, stamp, context, dpValue, configuration, qualifierToUse,
        Inverter.DEFAULT, useInverter, useSecondaryCalc, extra, false, 0f)
}

@Composable
fun Number.dgwdpScreenPx(
    alternateValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    alternateQualifier: DpQualifier? = null,
    useInverter: Boolean = false,
    useSecondaryCalc: Boolean = false,
    extra: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val baseDp = this.toFloat()
    val isModeMatched = getCurrentUiModeType() == uiModeType
    val isQualifierMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUseAlternate = isModeMatched && isQualifierMatched
    val dpValue = if (shouldUseAlternate) alternateValue.toFloat() else baseDp
    val qualifierToUse = if (shouldUseAlternate && alternateQualifier != null) alternateQualifier else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.PX keeps px entries apart from dp entries that share every other key field.
    val outputCacheKey = DimenCache.buildKey(dpValue, isLandscape, useInverter,
        CalcType.DIAGONAL, qualifierToUse, Inverter.DEFAULT, useSecondaryCalc, ValueType.PX, extra)
    val layoutStamp = layoutRememberStamp(configuration, context)
    // The px stamp folds density into the layout stamp, so a change in density alone refreshes the
    // px result.
    val outputStamp = pxRememberStamp(layoutStamp, density)
    return rememberDiagonalPxFromDp(outputCacheKey, outputStamp, context, density, dpValue,
        configuration, qualifierToUse, Inverter.DEFAULT, useInverter, useSecondaryCalc,
        extra, false, 0f)
}

@Composable
fun Dp.dgwdpScreen(
    defaultValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    alternateQualifier: DpQualifier? = null,
    useInverter: Boolean = false,
    useSecondaryCalc: Boolean = false,
    extra: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isModeMatched = getCurrentUiModeType() == uiModeType
    val isQualifierMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUseDefault = isModeMatched && isQualifierMatched
    // When both conditions hold, defaultValue replaces the receiver's dp value; otherwise the
    // receiver is scaled.
    val dpValue = if (shouldUseDefault) defaultValue.toFloat() else this.value
    // Here alternateQualifier applies whether or not the conditions hold, unlike the Number
    // overloads, where it needs the alternate value to be chosen.
    val qualifierToUse = alternateQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(dpValue, isLandscape, useInverter,
        CalcType.DIAGONAL, qualifierToUse, Inverter.DEFAULT, useSecondaryCalc, ValueType.DP, extra)
    val stamp = layoutRememberStamp(configuration, context)
    return rememberDiagonalDp(key, stamp, context, dpValue, configuration, qualifierToUse,
        Inverter.DEFAULT, useInverter, useSecondaryCalc, extra, false, 0f)
}

@Composable
fun Dp.dgwdpScreenPx(
    defaultValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    alternateQualifier: DpQualifier? = null,
    useInverter: Boolean = false,
    useSecondaryCalc: Boolean = false,
    extra: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isModeMatched = getCurrentUiModeType() == uiModeType
    val isQualifierMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUseDefault = isModeMatched && isQualifierMatched
    val dpValue = if (shouldUseDefault) defaultValue.toFloat() else this.value
    val qualifierToUse = alternateQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val outputCacheKey = DimenCache.buildKey(dpValue, isLandscape, useInverter,
        CalcType.DIAGONAL, qualifierToUse, Inverter.DEFAULT, useSecondaryCalc, ValueType.PX, extra)
    val layoutStamp = layoutRememberStamp(configuration, context)
    val outputStamp = pxRememberStamp(layoutStamp, density)
    return rememberDiagonalPxFromDp(outputCacheKey, outputStamp, context, density, dpValue,
        configuration, qualifierToUse, Inverter.DEFAULT, useInverter, useSecondaryCalc,
        extra, false, 0f)
}

@Composable
fun Dp.dgwdpScreenPlain(
    defaultValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    alternateQualifier: DpQualifier? = null,
    useInverter: Boolean = false,
    useSecondaryCalc: Boolean = false,
    extra: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isModeMatched = getCurrentUiModeType() == uiModeType
    val isQualifierMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUsePlain = isModeMatched && isQualifierMatched
    // The key is always built from defaultValue; shouldUsePlain and the receiver's value are
    // passed separately and are not part of the key.
    val dpToBase = defaultValue.toFloat()
    val qualifierToUse = alternateQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(dpToBase, isLandscape, useInverter,
        CalcType.DIAGONAL, qualifierToUse, Inverter.DEFAULT, useSecondaryCalc, ValueType.DP, extra)
    val stamp = layoutRememberStamp(configuration, context)
    // The receiver goes in as its raw dp value, alongside the plain flag.
    return rememberDiagonalDp(key, stamp, context, dpToBase, configuration, qualifierToUse,
        Inverter.DEFAULT, useInverter, useSecondaryCalc, extra, shouldUsePlain, this.value)
}

@Composable
fun Dp.dgwdpScreenPlainPx(
    defaultValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    alternateQualifier: DpQualifier? = null,
    useInverter: Boolean = false,
    useSecondaryCalc: Boolean = false,
    extra: Float? = null
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val isModeMatched = getCurrentUiModeType() == uiModeType
    val isQualifierMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUsePlain = isModeMatched && isQualifierMatched
    val dpToBase = defaultValue.toFloat()
    val qualifierToUse = alternateQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val outputCacheKey = DimenCache.buildKey(dpToBase, isLandscape, useInverter,
        CalcType.DIAGONAL, qualifierToUse, Inverter.DEFAULT, useSecondaryCalc, ValueType.PX, extra)
    val layoutStamp = layoutRememberStamp(configuration, context)
    val outputStamp = pxRememberStamp(layoutStamp, density)
    // The receiver goes in as px, converted with the current density; for example, 16.dp at
    // density 2.0 becomes 32f.
    return rememberDiagonalPxFromDp(outputCacheKey, outputStamp, context, density, dpToBase,
        configuration, qualifierToUse, Inverter.DEFAULT, useInverter, useSecondaryCalc,
        extra, shouldUsePlain, with(density) { this@dgwdpScreenPlainPx.toPx() })
}
