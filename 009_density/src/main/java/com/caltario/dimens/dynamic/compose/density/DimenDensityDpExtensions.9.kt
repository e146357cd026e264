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

// The "Plain" helpers scale porValue and hand the receiver on unscaled, together with
// whether the qualifier condition is met.

@Composable
fun Dp.dwdpQualifierPlain(
	porValue: Number,
	qualifier: DpQualifier,
	qualifierValue: Number,
	qualifierTarget: DpQualifier? = null,
	calcSwdpOnDifferentPhysical: Boolean = false,
	ignoreDefaultRatioConfig: Boolean = false,
	idpRatioValue: Float? = null,
): Float {
	val config = LocalConfiguration.current
	val context = LocalContext.current
	// The comparison is inclusive: a qualifierValue of 600 matches a screen whose qualifier value
	// is exactly 600.
	val matched = qualifier.getQualifierValue(config) >= qualifierValue.toFloat()
	val baseDp = porValue.toFloat()
	// Without a target, this helper scales by WIDTH, whereas the dsdp helpers default to
	// SMALL_WIDTH.
	val effectiveQualifier = qualifierTarget ?: DpQualifier.WIDTH
	// The key covers the base value, orientation and each scaling option, so a rotation or a
	// different target gives a separate entry.
	val key = DimenCache.buildKey(
		baseDp = baseDp,
		isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
		calcSwdpOnDifferentPhysical = calcSwdpOnDifferentPhysical,
		calcLocalType = CalcType.DENSITY,
		qualifierTarget = effectiveQualifier,
		inverter = Inverter.DEFAULT,
		ignoreDefaultRatioConfig = ignoreDefaultRatioConfig,
		valueType = ValueType.DP,
		idpRatioValue = idpRatioValue,
	)
	val layoutRememberStamp = layoutRememberStamp(config, context)
	return rememberDensityDp(
		key = key,
		layoutRememberStamp = layoutRememberStamp,
		context = context,
		baseDp = baseDp,
		config = config,
		qualifierTarget = effectiveQualifier,
		inverter = Inverter.DEFAULT,
		calcSwdpOnDifferentPhysical = calcSwdpOnDifferentPhysical,
		ignoreDefaultRatioConfig = ignoreDefaultRatioConfig,
		idpRatioValue = idpRatioValue,
		byQualifier = matched,
		porValue = this,
	)
}

/**
 * Px counterpart of dwdpQualifierPlain: porValue is scaled into px, and the receiver is handed on
 * in px as well.
 */
@Composable
fun Dp.dwdpQualifierPlainPx(
	porValue: Number,
	qualifier: DpQualifier,
	qualifierValue: Number,
	qualifierTarget: DpQualifier? = null,
	calcSwdpOnDifferentPhysical: Boolean = false,
	ignoreDefaultRatioConfig: Boolean = false,
	idpRatioValue: Float? = null,
): Float {
	val config = LocalConfiguration.current
	val context = LocalContext.current
	val density = LocalDensity.current
	val matched = qualifier.getQualifierValue(config) >= qualifierValue.toFloat()
	val baseDp = porValue.toFloat()
	val effectiveQualifier = qualifierTarget ?: DpQualifier.WIDTH
	// ValueType.PX keeps px entries apart from dp entries built from the same base value.
	val key = DimenCache.buildKey(
		baseDp = baseDp,
		isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
		calcSwdpOnDifferentPhysical = calcSwdpOnDifferentPhysical,
		calcLocalType = CalcType.DENSITY,
		qualifierTarget = effectiveQualifier,
		inverter = Inverter.DEFAULT,
		ignoreDefaultRatioConfig = ignoreDefaultRatioConfig,
		valueType = ValueType.PX,
		idpRatioValue = idpRatioValue,
	)
	val layoutRememberStamp = layoutRememberStamp(config, context)
	// The px path also stamps with density, since a px result depends on it while a dp result does
	// not.
	val pxRememberStamp = pxRememberStamp(layoutRememberStamp, density)
	// The receiver is converted to px with the current density before it is passed, so the scaled
	// value and the fallback share a unit. For example, 16.dp at density 2.0 becomes 32f.
	return rememberDensityPxFromDp(
		key = key,
		layoutRememberStamp = pxRememberStamp,
		context = context,
		density = density,
		baseDp = baseDp,
		config = config,
		qualifierTarget = effectiveQualifier,
		inverter = Inverter.DEFAULT,
		calcSwdpOnDifferentPhysical = calcSwdpOnDifferentPhysical,
		ignoreDefaultRatioConfig = ignoreDefaultRatioConfig,
		idpRatioValue = idpRatioValue,
		byQualifier = matched,
		porValue = with(density) { this@dwdpQualifierPlainPx.toPx() },
	)
}

/**
 * Returns porValue scaled when the current UI mode equals uiModeType and the qualifier reaches
 * qualifierValue; otherwise returns the receiver scaled.
 */
@Composable
fun Number.dsdpScreen(
	porValue: Number,
	uiModeType: UiModeType,
	qualifier: DpQualifier,
	qualifierValue: Number,
	qualifierTarget: DpQualifier? = null,
	calcSwdpOnDifferentPhysical: Boolean = false,
	ignoreDefaultRatioConfig: Boolean = false,
	idpRatioValue: Float? = null,
): Float {
	val context = LocalContext.current
	val config = LocalConfiguration.current
	// Both the UI mode and the qualifier threshold must hold; a mode mismatch alone selects the
	// receiver.
	val matched =
		getCurrentUiModeType() == uiModeType && qualifier.getQualifierValue(config) >= qualifierValue.toFloat()
	// Matched calls scale porValue, others scale the receiver. For example, 10.dsdpScreen(16, ...)
	// scales 16 when both the mode and the qualifier match, otherwise 10.
	val baseDp = if (matched) porValue.toFloat() else this.toFloat()
	// The target qualifier is honoured only when the condition matched; otherwise scaling falls
	// back to SMALL_WIDTH, so an unmatched call scales the receiver by smallest width whatever
	// target was given.
	val effectiveQualifier =
		if (matched && qualifierTarget != null) qualifierTarget else DpQualifier.SMALL_WIDTH
	val key = DimenCache.buildKey(
		baseDp = baseDp,
		isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
		calcSwdpOnDifferentPhysical = calcSwdpOnDifferentPhysical,
		calcLocalType = CalcType.DENSITY,
		qualifierTarget = effectiveQualifier,
		inverter = Inverter.DEFAULT,
		ignoreDefaultRatioConfig = ignoreDefaultRatioConfig,
		valueType = ValueType.DP,
		idpRatioValue = idpRatioValue,
	)
	val layoutRememberStamp = layoutRememberStamp(config, context)
	return rememberDensityDp(
		key = key,
		layoutRememberStamp = layoutRememberStamp,
		context = context,
		baseDp = baseDp,
		config = config,
		qualifierTarget = effectiveQualifier,
		inverter = Inverter.DEFAULT,
		calcSwdpOnDifferentPhysical = calcSwdpOnDifferentPhysical,
		ignoreDefaultRatioConfig = ignoreDefaultRatioConfig,
		idpRatioValue = idpRatioValue,
	)
}

/**
 * Px counterpart of Number.dsdpScreen, with the same choice of base value and target.
 */
@Composable
fun Number.dsdpScreenPx(
	porValue: Number,
	uiModeType: UiModeType,
	qualifier: DpQualifier,
	qualifierValue: Number,
	qualifierTarget: DpQualifier? = null,
	calcSwdpOnDifferentPhysical: Boolean = false,
	ignoreDefaultRatioConfig: Boolean = false,
	idpRatioValue: Float? = null,
): Float {
	val context = LocalContext.current
	val config = LocalConfiguration.current
	val density = LocalDensity.current
	val matched =
		getCurrentUiModeType() == uiModeType && qualifier.getQualifierValue(config) >= qualifierValue.toFloat()
	val baseDp = if (matched) porValue.toFloat() else this.toFloat()
	val effectiveQualifier =
		if (matched && qualifierTarget != null) qualifierTarget else DpQualifier.SMALL_WIDTH
	val key = DimenCache.buildKey(
		baseDp = baseDp,
		isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
		calcSwdpOnDifferentPhysical = calcSwdpOnDifferentPhysical,
		calcLocalType = CalcType.DENSITY,
		qualifierTarget = effectiveQualifier,
		inverter = Inverter.DEFAULT,
		ignoreDefaultRatioConfig = ignoreDefaultRatioConfig,
		valueType = ValueType.PX,
		idpRatioValue = idpRatioValue,
	)
	val layoutRememberStamp = layoutRememberStamp(config, context)
	val pxRememberStamp = pxRememberStamp(layoutRememberStamp, density)
	return rememberDensityPxFromDp(
		key = key,
		layoutRememberStamp = pxRememberStamp,
		context = context,
		density = density,
		baseDp = baseDp,
		config = config,
		qualifierTarget = effectiveQualifier,
		inverter = Inverter.DEFAULT,
		calcSwdpOnDifferentPhysical = calcSwdpOnDifferentPhysical,
		ignoreDefaultRatioConfig = ignoreDefaultRatioConfig,
		idpRatioValue = idpRatioValue,
	)
}

@Composable
fun Dp.dsdpScreen(
	porValue: Number,
	uiModeType: UiModeType,
	qualifier: DpQualifier,
	qualifierValue: Number,
	qualifierTarget: DpQualifier? = null,
	calcSwdpOnDifferentPhysical: Boolean = false,
	ignoreDefaultRatioConfig: Boolean = false,
	idpRatioValue: Float? = null,
): Float {
	val context = LocalContext.current
	val config = LocalConfiguration.current
	val matched =
		getCurrentUiModeType() == uiModeType && qualifier.getQualifierValue(config) >= qualifierValue.toFloat()
	// this.value is the raw dp number, so an unmatched 12.dp gives a base of 12f.
	val baseDp = if (matched) porValue.toFloat() else this.value
	// Unlike the Number receiver variant, qualifierTarget applies here whether or not the
	// condition matched; only a null target falls back to SMALL_WIDTH.
	val effectiveQualifier = qualifierTarget ?: DpQualifier.SMALL_WIDTH
	val key = DimenCache.buildKey(
		baseDp = baseDp,
		isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
		calcSwdpOnDifferentPhysical = calcSwdpOnDifferentPhysical,
		calcLocalType = CalcType.DENSITY,
		qualifierTarget = effectiveQualifier,
		inverter = Inverter.DEFAULT,
		ignoreDefaultRatioConfig = ignoreDefaultRatioConfig,
		valueType = ValueType.DP,
		idpRatioValue = idpRatioValue,
	)
	val layoutRememberStamp = layoutRememberStamp(config, context)
	return rememberDensityDp(
		key = key,
		layoutRememberStamp = layoutRememberStamp,
		context = context,
		baseDp = baseDp,
		config = config,
		qualifierTarget = effectiveQualifier,
		inverter = Inverter.DEFAULT,
		calcSwdpOnDifferentPhysical = calcSwdpOnDifferentPhysical,
		ignoreDefaultRatioConfig = ignoreDefaultRatioConfig,
		idpRatioValue = idpRatioValue,
	)
}

/**
 * Px counterpart of Dp.dsdpScreen, with the same choice of base value and target.
 */
@Composable
fun Dp.dsdpScreenPx(
	porValue: Number,
	uiModeType: UiModeType,
	qualifier: DpQualifier,
	qualifierValue: Number,
	qualifierTarget: DpQualifier? = null,
	calcSwdpOnDifferentPhysical: Boolean = false,
	ignoreDefaultRatioConfig: Boolean = false,
	idpRatioValue: Float? = null,
): Float {
	val context = LocalContext.current
	val config = LocalConfiguration.current
	val density = LocalDensity.current
	val matched =
		getCurrentUiModeType() == uiModeType && qualifier.getQualifierValue(config) >= qualifierValue.toFloat()
	val baseDp = if (matched) porValue.toFloat() else this.value
	val effectiveQualifier = qualifierTarget ?: DpQualifier.SMALL_WIDTH
	val key = DimenCache.buildKey(
		baseDp = baseDp,
		isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
		calcSwdpOnDifferentPhysical = calcSwdpOnDifferentPhysical,
		calcLocalType = CalcType.DENSITY,
		qualifierTarget = effectiveQualifier,
		inverter = Inverter.DEFAULT,
		ignoreDefaultRatioConfig = ignoreDefaultRatioConfig,
		valueType = ValueType.PX,
		idpRatioValue = idpRatioValue,
	)
	val layoutRememberStamp = layoutRememberStamp(config, context)
	val pxRememberStamp = pxRememberStamp(layoutRememberStamp, density)
	return rememberDensityPxFromDp(
		key = key,
		layoutRememberStamp = pxRememberStamp,
		context = context,
		density = density,
		baseDp = baseDp,
		config = config,
		qualifierTarget = effectiveQualifier,
		inverter = Inverter.DEFAULT,
		calcSwdpOnDifferentPhysical = calcSwdpOnDifferentPhysical,
		ignoreDefaultRatioConfig = ignoreDefaultRatioConfig,
		idpRatioValue = idpRatioValue,
	)
}

/**
 * Always scales porValue and hands the receiver on unscaled, together with whether the UI mode and
 * qualifier condition held.
 */
@Composable
fun Dp.dsdpScreenPlain(
	porValue: Number,
	uiModeType: UiModeType,
	qualifier: DpQualifier,
	qualifierValue: Number,
	qualifierTarget: DpQualifier? = null,
	calcSwdpOnDifferentPhysical: Boolean = false,
	ignoreDefaultRatioConfig: Boolean = false,
	idpRatioValue: Float? = null,
): Float {
	val context = LocalContext.current
	val config = LocalConfiguration.current
	val matched =
		getCurrentUiModeType() == uiModeType && qualifier.getQualifierValue(config) >= qualifierValue.toFloat()
	// baseDp is porValue whether or not the condition matched, so the cache key does not vary with
	// the match; the match result travels separately as byQualifier.
	val baseDp = porValue.toFloat()
	val effectiveQualifier = qualifierTarget ?: DpQualifier.SMALL_WIDTH
	val key = DimenCache.buildKey(
		baseDp = baseDp,
		isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
		calcSwdpOnDifferentPhysical = calcSwdpOnDifferentPhysical,
		calcLocalType = CalcType.DENSITY,
		qualifierTarget = effectiveQualifier,
		inverter = Inverter.DEFAULT,
		ignoreDefaultRatioConfig = ignoreDefaultRatioConfig,
		valueType = ValueType.DP,
		idpRatioValue = idpRatioValue,
	)
	val layoutRememberStamp = layoutRememberStamp(config, context)
	return rememberDensityDp(
		key = key,
		layoutRememberStamp = layoutRememberStamp,
		context = context,
		baseDp = baseDp,
		config = config,
		qualifierTarget = effectiveQualifier,
		inverter = Inverter.DEFAULT,
		calcSwdpOnDifferentPhysical = calcSwdpOnDifferentPhysical,
		ignoreDefaultRatioConfig = ignoreDefaultRatioConfig,
		idpRatioValue = idpRatioValue,
		byQualifier = matched,
		porValue = this,
	)
}
