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
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

@Composable
fun dsspScreenPx(
    pxLandscape: Number,
    pxPortrait: Number,
    chtUiMode: UiModeType,
    chtQualifier: DpQualifier,
    chtDp: Number,
    xhdpi18Qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    limitHorizontal: Boolean = false,
    isLeanbackPlus: Boolean = false,
    maxVDpOverride: Float? = null,
): Float {
	val context = LocalContext.current
	val configuration = LocalConfiguration.current
	val density = LocalDensity.current
	val isUiMode = getCurrentUiModeType() == chtUiMode
	val expandedDp = getQualifierValue(chtQualifier, configuration) >= chtDp.toFloat()
	// Both must hold for the portrait value to be chosen. With chkDp 600 and a qualifier value of
	// 720 in the matching UI mode it is true; in any other UI mode it is false whatever the width.
	val isValid = isUiMode && expandedDp
	val value =
		if (isValid) pxPortrait.toFloat() else pxLandscape.toFloat()
	// Here the xhdpi18Qualifier is used only when both checks pass. Otherwise the value scales by
	// SMALL_WIDTH even if a qualifier was given.
	val qualifierToUse =
		if (isValid && xhdpi18Qualifier != null) xhdpi18Qualifier
		else DpQualifier.SMALL_WIDTH

	// Every argument that changes the computed result is part of the key. This includes
	// orientation, qualifier, scale mode and the override, so differing calls do not share an
	// entry.
	val baseKey = DimenCache.buildKey(
		value,
		configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
		limitHorizontal,
		DimenCache.CalcType.DENSITY,
		qualifierToUse,
		Inverter.DEFAULT,
		isLeanbackPlus,
		if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
		maxVDpOverride,
	)
	// The layout stamp is wrapped with the current density and passed beside the key, so the
	// remembered value depends on both.
	return rememberDensitySpPx(
		baseKey, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, value,
		configuration, qualifierToUse, Inverter.DEFAULT, withScale, limitHorizontal, isLeanbackPlus, maxVDpOverride,
	)
}

@Composable
fun dsspScreen(
    spLandscape: TextUnit,
    spPortrait: Number,
    chkUiMode: UiModeType,
    chkQualifier: DpQualifier,
    chkDp: Number,
    xhdpi18Qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    limitHorizontal: Boolean = false,
    isLeanbackPlus: Boolean = false,
    maxVSpOverride: Float? = null,
): TextUnit {
	val context = LocalContext.current
	val configuration = LocalConfiguration.current
	val density = LocalDensity.current
	val isUiMode = getCurrentUiModeType() == chkUiMode
	val isQualified = getQualifierValue(chkQualifier, configuration) >= chkDp.toFloat()
	val isValid = isUiMode && isQualified
	// Only the numeric part of spLandscape is read; its unit is not checked.
	val value = if (isValid) spPortrait.toFloat() else spLandscape.value

	// Unlike the Number overload, a non-null xhdpi18Qualifier is used whether or not isValid
	// holds.
	val qualifierToUse = xhdpi18Qualifier ?: DpQualifier.SMALL_WIDTH
	val baseKey = DimenCache.buildKey(
		value,
		configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
		limitHorizontal,
		DimenCache.CalcType.DENSITY,
		qualifierToUse,
		Inverter.DEFAULT,
		isLeanbackPlus,
		if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
		maxVSpOverride,
	)
	return rememberDensitySp(
		baseKey, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, value,
		configuration, qualifierToUse, Inverter.DEFAULT, withScale, limitHorizontal, isLeanbackPlus, maxVSpOverride
	)
}

/**
 * 在不同分辨率下采取不同的布局，同时也使用不同的大小<br></br>
 *
 * @param chkDp  分界值，限定符的值大于等于该值则是true否则为false
 */
@Composable
fun dsspScreenPx(
    pxLandscape: TextUnit,
    pxPortrait: Number,
    chkUiMode: UiModeType,
    chkQualifier: DpQualifier,
    chkDp: Number,
    xhdpi18Qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    limitHorizontal: Boolean = false,
    isLeanbackPlus: Boolean = false,
    maxVSpOverride: Float? = null,
): Float {
	val context = LocalContext.current
	val configuration = LocalConfiguration.current
	val density = LocalDensity.current
	val isUiMode = getCurrentUiModeType() == chkUiMode
	val isQualified = getQualifierValue(chkQualifier, configuration) >= chkDp.toFloat()
	val isValid = isUiMode && isQualified
	// The pixel result is derived from the numeric part of pxLandscape, not from its converted
	// pixel size.
	val value = if (isValid) pxPortrait.toFloat() else pxLandscape.value

	val qualifierToUse = xhdpi18Qualifier ?: DpQualifier.SMALL_WIDTH
	val baseKey = DimenCache.buildKey(
		value,
		configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
		limitHorizontal,
		DimenCache.CalcType.DENSITY,
		qualifierToUse,
		Inverter.DEFAULT,
		isLeanbackPlus,
		if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
		maxVSpOverride,
	)
	return rememberDensitySpPx(
		baseKey, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, value,
		configuration, qualifierToUse, Inverter.DEFAULT, withScale, limitHorizontal, isLeanbackPlus, maxVSpOverride
	)
}

@Composable
fun dsspScreenPlain(
    spLandscape: TextUnit,
    spPortrait: Number,
    chkUiMode: UiModeType,
    chkQualifier: DpQualifier,
    chkDp: Number,
    xhdpi18Qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    limitHorizontal: Boolean = false,
    isLeanbackPlus: Boolean = false,
    maxVSpOverride: Float? = null,
): TextUnit {
	val context = LocalContext.current
	val configuration = LocalConfiguration.current
	val density = LocalDensity.current
	val isUiMode = getCurrentUiModeType() == chkUiMode
	val isQualified = getQualifierValue(chkQualifier, configuration) >= chkDp.toFloat()
	val isValid = isUiMode && isQualified

	val qualifierToUse = xhdpi18Qualifier ?: DpQualifier.SMALL_WIDTH
	val baseKey = DimenCache.buildKey(
		spPortrait.toFloat(),
		configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
		limitHorizontal,
		DimenCache.CalcType.DENSITY,
		qualifierToUse,
		Inverter.DEFAULT,
		isLeanbackPlus,
		if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
		maxVSpOverride,
	)
	// The key is built from the portrait value alone. The choice between it and spLandscape is
	// left to rememberDensitySp, which receives isValid and spLandscape as well.
	return rememberDensitySp(
		baseKey, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density,
		spPortrait.toFloat(), configuration, qualifierToUse, Inverter.DEFAULT, withScale,
		limitHorizontal, isLeanbackPlus, maxVSpOverride, isValid, spLandscape
	)
}

/**
 * 在不同分辨率下采取不同的布局<br></br>
 *
 * @param chkDp  分界值，限定符的值大于等于该值则是true否则为false
 */
@Composable
fun dsspScreenPlainPx(
    pxLandscape: TextUnit,
    pxPortrait: Number,
    chkUiMode: UiModeType,
    chkQualifier: DpQualifier,
    chkDp: Number,
    xhdpi18Qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    limitHorizontal: Boolean = false,
    isLeanbackPlus: Boolean = false,
    maxVSpOverride: Float? = null,
): Float {
	val context = LocalContext.current
	val configuration = LocalConfiguration.current
	val density = LocalDensity.current
	val isUiMode = getCurrentUiModeType() == chkUiMode
	val isQualified = getQualifierValue(chkQualifier, configuration) >= chkDp.toFloat()
	val isValid = isUiMode && isQualified

	val qualifierToUse = xhdpi18Qualifier ?: DpQualifier.SMALL_WIDTH
	val baseKey = DimenCache.buildKey(
		pxPortrait.toFloat(),
		configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
		limitHorizontal,
		DimenCache.CalcType.DENSITY,
		qualifierToUse,
		Inverter.DEFAULT,
		isLeanbackPlus,
		if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
		maxVSpOverride,
	)
	// As with dsspScreenPlain, the key holds only the portrait value. The landscape fallback is
	// converted to pixels here with the current density before it is passed along with isValid.
	return rememberDensitySpPx(
		baseKey, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density,
		pxPortrait.toFloat(), configuration, qualifierToUse, Inverter.DEFAULT, withScale,
		limitHorizontal, isLeanbackPlus, maxVSpOverride, isValid, with(density) { pxLandscape.toPx() }
	)
}

/**
 * 在不同分辨率下采取不同的布局<br></br>
 *
 * @param chkDp  分界值，限定符的值大于等于该值则是true否则为false
 */
@Composable
fun dhspScreen(
    spLandscape: Number,
    spPortrait: Number,
    chkUiMode: UiModeType,
    chkQualifier: DpQualifier,
    chkDp: Number,
    xhdpi18Qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    limitHorizontal: Boolean = false,
    isLeanbackPlus: Boolean = false,
    maxVSpOverride: Float? = null,
): TextUnit {
	val context = LocalContext.current
	val configuration = LocalConfiguration.current
	val density = LocalDensity.current
	val isUiMode = getCurrentUiModeType() == chkUiMode
	val isQualified = getQualifierValue(chkQualifier, configuration) >= chkDp.toFloat()
	val isValid = isUiMode && isQualified
	val value = if (isValid) spPortrait.toFloat() else spLandscape.toFloat()
	// This variant falls back to HEIGHT rather than SMALL_WIDTH, so the value scales with the
	// height qualifier.
	val qualifierToUse =
		if (isValid && xhdpi18Qualifier != null) xhdpi18Qualifier
		else DpQualifier.HEIGHT
	val baseKey = DimenCache.buildKey(
		value,
		configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
		limitHorizontal,
		DimenCache.CalcType.DENSITY,
		qualifierToUse,
		Inverter.DEFAULT,
		isLeanbackPlus,
		if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
		maxVSpOverride,
	)
	return rememberDensitySp(
		baseKey, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, value,
		configuration, qualifierToUse, Inverter.DEFAULT, withScale, limitHorizontal, isLeanbackPlus, maxVSpOverride
	)
}
