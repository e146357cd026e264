package com.caltario.dimens.dynamic.compose.auto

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
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * Height-based auto dp tied to a UI mode. The key and the scaled base always come from number. The
 * dp argument and the mode match go to rememberAutoDp as modeFallback and currentMode, and neither
 * is part of the cache key.
 */
@Composable
fun ahdpModePlain(
	dp: Dp,
	number: Number,
	type: UiModeType,
	qualifier: DpQualifier? = null,
	forced: Boolean = false,
	strict: Boolean = false,
	limit: Float? = null
): Float {
	val configuration = LocalConfiguration.current
	val context = LocalContext.current
	val realType = currentUiModeType
	val currentMode = realType == type
	
	// A null qualifier falls back to HEIGHT here, while the aw* functions fall back to WIDTH.
	val fixedQualifier = qualifier ?: DpQualifier.HEIGHT
	// Any Number is reduced to Float, e.g. 12 becomes 12f.
	val resolvedDp = number.toFloat()
	
	val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
	// Orientation and ValueType.DP are part of the key, so portrait, landscape and the px variant
	// each keep their own entry for the same number.
	val cacheKey = DimenCache.buildKey(
		resolvedDp,
		isLandscape,
		forced,
		CalcType.AUTO,
		fixedQualifier,
		Inverter.DEFAULT,
		strict,
		ValueType.DP,
		limit
	)
	val layoutStamp = layoutRememberStamp(configuration, context)
	return rememberAutoDp(
		cacheKey = cacheKey,
		layoutRememberStamp = layoutStamp,
		context = context,
		baseDp = resolvedDp,
		configuration = configuration,
		qualifier = fixedQualifier,
		inverter = Inverter.DEFAULT,
		forced = forced,
		strictFallback = strict,
		maxDifferenceDp = limit,
		currentMode = currentMode,
		modeFallback = dp
	)
}

/**
 * Pixel counterpart of ahdpModePlain; ValueType.PX in the key keeps it apart from the dp result
 * for the same inputs.
 */
@Composable
fun ahdpModePlainPx(
	dp: Dp,
	number: Number,
	type: UiModeType,
	qualifier: DpQualifier? = null,
	forced: Boolean = false,
	strict: Boolean = false,
	limit: Float? = null
): Float {
	val configuration = LocalConfiguration.current
	val context = LocalContext.current
	val density = LocalDensity.current
	val realType = currentUiModeType
	val currentMode = realType == type
	
	val fixedQualifier = qualifier ?: DpQualifier.HEIGHT
	val resolvedDp = number.toFloat()
	
	val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
	val cacheKey = DimenCache.buildKey(
		resolvedDp,
		isLandscape,
		forced,
		CalcType.AUTO,
		fixedQualifier,
		Inverter.DEFAULT,
		strict,
		ValueType.PX,
		limit
	)
	val layoutStamp = layoutRememberStamp(configuration, context)
	// The px stamp is derived from the layout stamp plus density, so it must be built after it; a
	// density change alone then gives a new stamp.
	val pxStamp = pxRememberStamp(layoutStamp, density)
	return rememberAutoPxFromDp(
		cacheKey = cacheKey,
		pxRememberStamp = pxStamp,
		context = context,
		density = density,
		baseDp = resolvedDp,
		configuration = configuration,
		qualifier = fixedQualifier,
		inverter = Inverter.DEFAULT,
		forced = forced,
		strictFallback = strict,
		maxDifferenceDp = limit,
		currentMode = currentMode,
		modeFallbackPx = with(density) { dp.toPx() }
	)
}

/**
 * Width-based auto dp with an Int fallback. The mode match decides which value is scaled, and that
 * value goes into the key, so switching mode switches cache entries.
 */
@Composable
fun awdpMode(
	fallback: Int,
	number: Number,
	type: UiModeType,
	qualifier: DpQualifier? = null,
	forced: Boolean = false,
	strict: Boolean = false,
	limit: Float? = null
): Float {
	val configuration = LocalConfiguration.current
	val context = LocalContext.current
	val realType = currentUiModeType
	val currentMode = realType == type
	
	// Outside the requested mode the fallback value is scaled by width instead
	val fixedQualifier = if (currentMode) qualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
	// Outside the mode the Int fallback is read as a dp count, e.g. 8 becomes 8f.
	val resolvedBaseDp = if (currentMode) number.toFloat() else fallback.toFloat()
	
	val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
	val cacheKey = DimenCache.buildKey(
		resolvedBaseDp,
		isLandscape,
		forced,
		CalcType.AUTO,
		fixedQualifier,
		Inverter.DEFAULT,
		strict,
		ValueType.DP,
		limit
	)
	val layoutStamp = layoutRememberStamp(configuration, context)
	return rememberAutoDp(
		cacheKey = cacheKey,
		layoutRememberStamp = layoutStamp,
		context = context,
		baseDp = resolvedBaseDp,
		configuration = configuration,
		qualifier = fixedQualifier,
		inverter = Inverter.DEFAULT,
		forced = forced,
		strictFallback = strict,
		maxDifferenceDp = limit
	)
}

/**
 * Pixel counterpart of the Int awdpMode: same mode switch, with ValueType.PX in the key.
 */
@Composable
fun awdpModePx(
	fallback: Int,
	number: Number,
	type: UiModeType,
	qualifier: DpQualifier? = null,
	forced: Boolean = false,
	strict: Boolean = false,
	limit: Float? = null
): Float {
	val configuration = LocalConfiguration.current
	val context = LocalContext.current
	val density = LocalDensity.current
	val realType = currentUiModeType
	val currentMode = realType == type
	
	// Outside the requested mode the fallback value is scaled by width instead
	val fixedQualifier = if (currentMode) qualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
	val resolvedBaseDp = if (currentMode) number.toFloat() else fallback.toFloat()
	
	val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
	val cacheKey = DimenCache.buildKey(
		resolvedBaseDp,
		isLandscape,
		forced,
		CalcType.AUTO,
		fixedQualifier,
		Inverter.DEFAULT,
		strict,
		ValueType.PX,
		limit
	)
	val layoutStamp = layoutRememberStamp(configuration, context)
	val pxStamp = pxRememberStamp(layoutStamp, density)
	return rememberAutoPxFromDp(
		cacheKey = cacheKey,
		pxRememberStamp = pxStamp,
		context = context,
		density = density,
		baseDp = resolvedBaseDp,
		configuration = configuration,
		qualifier = fixedQualifier,
		inverter = Inverter.DEFAULT,
		forced = forced,
		strictFallback = strict,
		maxDifferenceDp = limit
	)
}

/**
 * Dp-fallback overload. Unlike the Int overload, a given qualifier is kept outside the mode too;
 * only the base value switches to dpValue.
 */
@Composable
fun awdpMode(
	dpValue: Dp,
	number: Number,
	type: UiModeType,
	qualifier: DpQualifier? = null,
	forced: Boolean = false,
	strict: Boolean = false,
	limit: Float? = null
): Float {
	val configuration = LocalConfiguration.current
	val context = LocalContext.current
	val realType = currentUiModeType
	val currentMode = realType == type
	val fixedQualifier = qualifier ?: DpQualifier.WIDTH
	// dpValue.value is the raw dp number, e.g. 24.dp gives 24f.
	val resolvedBaseDp = if (currentMode) number.toFloat() else dpValue.value
	
	val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
	val cacheKey = DimenCache.buildKey(
		resolvedBaseDp,
		isLandscape,
		forced,
		CalcType.AUTO,
		fixedQualifier,
		Inverter.DEFAULT,
		strict,
		ValueType.DP,
		limit
	)
	val layoutStamp = layoutRememberStamp(configuration, context)
	return rememberAutoDp(
		cacheKey = cacheKey,
		layoutRememberStamp = layoutStamp,
		context = context,
		baseDp = resolvedBaseDp,
		configuration = configuration,
		qualifier = fixedQualifier,
		inverter = Inverter.DEFAULT,
		forced = forced,
		strictFallback = strict,
		maxDifferenceDp = limit
	)
}

/**
 * Pixel counterpart of the Dp awdpMode; the qualifier rule is the same, with ValueType.PX in the
 * key.
 */
@Composable
fun awdpModePx(
	dpValue: Dp,
	number: Number,
	type: UiModeType,
	qualifier: DpQualifier? = null,
	forced: Boolean = false,
	strict: Boolean = false,
	limit: Float? = null
): Float {
	val configuration = LocalConfiguration.current
	val context = LocalContext.current
	val density = LocalDensity.current
	val realType = currentUiModeType
	val currentMode = realType == type
	val fixedQualifier = qualifier ?: DpQualifier.WIDTH
	val resolvedBaseDp = if (currentMode) number.toFloat() else dpValue.value
	
	val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
	val cacheKey = DimenCache.buildKey(
		resolvedBaseDp,
		isLandscape,
		forced,
		CalcType.AUTO,
		fixedQualifier,
		Inverter.DEFAULT,
		strict,
		ValueType.PX,
		limit
	)
	val layoutStamp = layoutRememberStamp(configuration, context)
	val pxStamp = pxRememberStamp(layoutStamp, density)
	return rememberAutoPxFromDp(
		cacheKey = cacheKey,
		pxRememberStamp = pxStamp,
		context = context,
		density = density,
		baseDp = resolvedBaseDp,
		configuration = configuration,
		qualifier = fixedQualifier,
		inverter = Inverter.DEFAULT,
		forced = forced,
		strictFallback = strict,
		maxDifferenceDp = limit
	)
}

/**
 * Width version of ahdpModePlain. The key is built from number alone, and the dp argument reaches
 * rememberAutoDp only as modeFallback.
 */
@Composable
fun awdpModePlain(
	dp: Dp,
	number: Number,
	type: UiModeType,
	qualifier: DpQualifier? = null,
	forced: Boolean = false,
	strict: Boolean = false,
	limit: Float? = null
): Float {
	val configuration = LocalConfiguration.current
	val context = LocalContext.current
	val realType = currentUiModeType
	val currentMode = realType == type
	
	val fixedQualifier = qualifier ?: DpQualifier.WIDTH
	val resolvedDp = number.toFloat()
	
	val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
	val cacheKey = DimenCache.buildKey(
		resolvedDp,
		isLandscape,
		forced,
		CalcType.AUTO,
		fixedQualifier,
		Inverter.DEFAULT,
		strict,
		ValueType.DP,
		limit
	)
	val layoutStamp = layoutRememberStamp(configuration, context)
	return rememberAutoDp(
		cacheKey = cacheKey,
		layoutRememberStamp = layoutStamp,
		context = context,
		baseDp = resolvedDp,
		configuration = configuration,
		qualifier = fixedQualifier,
		inverter = Inverter.DEFAULT,
		forced = forced,
		strictFallback = strict,
		maxDifferenceDp = limit,
		currentMode = currentMode,
		modeFallback = dp
	)
}

/**
 * Pixel counterpart of awdpModePlain; the px stamp also depends on density.
 */
@Composable
fun awdpModePlainPx(
	dp: Dp,
	number: Number,
	type: UiModeType,
	qualifier: DpQualifier? = null,
	forced: Boolean = false,
	strict: Boolean = false,
	limit: Float? = null
): Float {
	val configuration = LocalConfiguration.current
	val context = LocalContext.current
	val density = LocalDensity.current
	val realType = currentUiModeType
	val currentMode = realType == type
	
	val fixedQualifier = qualifier ?: DpQualifier.WIDTH
	val resolvedDp = number.toFloat()
	
	val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
	val cacheKey = DimenCache.buildKey(
		resolvedDp,
		isLandscape,
		forced,
		CalcType.AUTO,
		fixedQualifier,
		Inverter.DEFAULT,
		strict,
		ValueType.PX,
		limit
	)
	val layoutStamp = layoutRememberStamp(configuration, context)
	val pxStamp = pxRememberStamp(layoutStamp, density)
	// The fallback is passed already in px, converted with the same density used for the stamp.
	return rememberAutoPxFromDp(
		cacheKey = cacheKey,
		pxRememberStamp = pxStamp,
		context = context,
		density = density,
		baseDp = resolvedDp,
		configuration = configuration,
		qualifier = fixedQualifier,
		inverter = Inverter.DEFAULT,
		forced = forced,
		strictFallback = strict,
		maxDifferenceDp = limit,
		currentMode = currentMode,
		modeFallbackPx = with(density) { dp.toPx() }
	)
}
