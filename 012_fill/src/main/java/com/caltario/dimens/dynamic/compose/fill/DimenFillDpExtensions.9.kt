package com.caltario.dimens.dynamic.compose.fill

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

// Fill-based dimension helpers that resolve a value from the current layout
// configuration, screen size qualifier and UI mode, in dp or pixel form.
// The helpers they call (getQualifierValue, rememberFillDp and
// rememberFillPxFromDp) are declared in DimenFillDp.kt.

// The receiver is the plain value used by the fill calculation when the UI mode
// and the qualifier threshold both match.
@Composable
fun Dp.flsdpScreenPlainPx(
    dpValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    // The threshold is inclusive: with qualifierValue 600, a configuration value of exactly 600
    // matches. Converting with toFloat lets any Number type be compared.
    val qualifierMatches = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    val shouldApply = uiModeMatches && qualifierMatches
    val baseValue = dpValue.toFloat()
    // This width variant defaults to SMALL_WIDTH, while the flhdp variants below default to
    // HEIGHT.
    val qualifier = finalQualifierResolver ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // ValueType.PX keeps pixel results apart in the cache from DP results built from the same
    // inputs.
    val key = DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, qualifier, inverter, applyAspectRatio, DimenCache.ValueType.PX, customSensitivityK)
    // The px stamp wraps the layout stamp with density, so a density change alone still gives a
    // fresh pixel result even when the layout stamp is unchanged.
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    // The receiver is converted with the current density, so 16.dp at density 2.0 gives 32f.
    val plainPx = with(density) { this@flsdpScreenPlainPx.toPx() }
    return rememberFillPxFromDp(key, stamp, context, density, baseValue, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, shouldApply, plainPx)
}

// Uses customValue and finalQualifierResolver only when the UI mode and the
// qualifier threshold both match; otherwise the receiver with HEIGHT.
@Composable
fun Number.flhdpScreen(
    customValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    val qualifierMatches = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    val shouldApply = uiModeMatches && qualifierMatches
    // Only the value that is actually used goes into the cache key. With customValue 24 and
    // receiver 16, a match keys on 24f and a miss keys on 16f.
    val baseValue = if (shouldApply) customValue.toFloat() else toFloat()
    // The qualifier is chosen before the cache key is built, so a matching and a non-matching
    // configuration get separate cache entries.
    val qualifier = if (shouldApply) finalQualifierResolver ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, qualifier, inverter, applyAspectRatio, DimenCache.ValueType.DP, customSensitivityK)
    val stamp = layoutRememberStamp(configuration, context)
    return rememberFillDp(key, stamp, context, baseValue, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
}

/**
 * Pixel form of Number.flhdpScreen. It has the same rules for choosing the value and qualifier,
 * but keys the cache as PX and stamps it with density.
 */
@Composable
fun Number.flhdpScreenPx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    val qualifierMatches = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    val shouldApply = uiModeMatches && qualifierMatches
    val baseValue = if (shouldApply) customValue.toFloat() else toFloat()
    val qualifier = if (shouldApply) finalQualifierResolver ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, qualifier, inverter, applyAspectRatio, DimenCache.ValueType.PX, customSensitivityK)
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillPxFromDp(key, stamp, context, density, baseValue, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
}

// Uses customValue instead of the receiver when the UI mode and the qualifier
// threshold both match.
@Composable
fun Dp.flhdpScreen(
    customValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    val qualifierMatches = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    // value is the receiver's raw dp number, so 16.dp falls back to 16f.
    val baseValue = if (uiModeMatches && qualifierMatches) customValue.toFloat() else value
    // finalQualifierResolver applies here even when the UI mode or threshold does not match,
    // unlike Number.flhdpScreen, which falls back to HEIGHT in that case.
    val qualifier = finalQualifierResolver ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, qualifier, inverter, applyAspectRatio, DimenCache.ValueType.DP, customSensitivityK)
    val stamp = layoutRememberStamp(configuration, context)
    return rememberFillDp(key, stamp, context, baseValue, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
}

/**
 * Pixel form of Dp.flhdpScreen. finalQualifierResolver is used regardless of the match, and the
 * stamp also tracks density.
 */
@Composable
fun Dp.flhdpScreenPx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    val qualifierMatches = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    val baseValue = if (uiModeMatches && qualifierMatches) customValue.toFloat() else value
    val qualifier = finalQualifierResolver ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, qualifier, inverter, applyAspectRatio, DimenCache.ValueType.PX, customSensitivityK)
    // Density is folded into the stamp here because the result is in pixels, while the dp variants
    // use the layout stamp alone.
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillPxFromDp(key, stamp, context, density, baseValue, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
}

// The receiver is the plain value used by the fill calculation when the UI mode
// and the qualifier threshold both match.
@Composable
fun Dp.flhdpScreenPlain(
    dpValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    val qualifierMatches = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    val shouldApply = uiModeMatches && qualifierMatches
    // dpValue is always the base value. shouldApply and the receiver are handed on instead of
    // replacing the base value.
    val baseValue = dpValue.toFloat()
    val qualifier = finalQualifierResolver ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, qualifier, inverter, applyAspectRatio, DimenCache.ValueType.DP, customSensitivityK)
    val stamp = layoutRememberStamp(configuration, context)
    return rememberFillDp(key, stamp, context, baseValue, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, shouldApply, this)
}

/**
 * Pixel form of Dp.flhdpScreenPlain. The receiver is converted to px with the current density
 * before it is passed on with shouldApply.
 */
@Composable
fun Dp.flhdpScreenPlainPx(
    dpValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    val qualifierMatches = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    val shouldApply = uiModeMatches && qualifierMatches
    val baseValue = dpValue.toFloat()
    val qualifier = finalQualifierResolver ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, qualifier, inverter, applyAspectRatio, DimenCache.ValueType.PX, customSensitivityK)
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    val plainPx = with(density) { this@flhdpScreenPlainPx.toPx() }
    return rememberFillPxFromDp(key, stamp, context, density, baseValue, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, shouldApply, plainPx)
}
