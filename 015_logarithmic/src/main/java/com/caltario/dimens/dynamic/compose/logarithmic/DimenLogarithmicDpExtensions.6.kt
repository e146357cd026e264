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
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Composable functions that compute logarithmic dp and pixel values from the current configuration,
// with or without a ui-mode check and with or without a density conversion.

/**
 * Logarithmic Dp (loghdp) - Pure Compose version
 *
 * @param dp Target dp value
 * @param value Base reference value
 * @param type UI mode type
 * @param qualifier Scaling dimension qualifier
 * @param inverted Whether to invert logarithmic direction
 * @param rounded Whether to round the result
 * @param extra Additional weight parameter for logarithmic impact adjustment
 * @return Scaled dp value
 */
// -------------------------------------------------------
@Composable
fun loghdpModePlain(dp: Dp, value: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, rounded: Boolean = false, extra: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isCurrentMode = currentUiModeType == type

    // Height is the default axis for the loghdp functions. An explicit qualifier overrides it.
    val finalQualifier = qualifier ?: DpQualifier.HEIGHT
    val finalValue = value.toFloat()
    // Orientation goes into the cache key, so portrait and landscape results are stored
    // separately.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val actualReferenceValue = finalValue

    // These key fields must stay in step with the arguments passed to the remember call below
    // (qualifier, Inverter.DEFAULT, inverted, rounded, extra). Otherwise different results would
    // share one entry. ValueType.DP keeps this entry apart from the px entry for the same inputs.
    val cacheKey = DimenCache.buildKey(
        actualReferenceValue,
        isLandscape,
        inverted,
        CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        rounded,
        ValueType.DP,
        extra
    )

    // The stamp is passed alongside the key, so the remembered result follows changes to the
    // configuration and context it is built from.
    val rememberStamp = layoutRememberStamp(configuration, context)

    // The calculation always uses value. Whether the fallback dp replaces the result is decided
    // inside this call from isCurrentMode. isCurrentMode is not part of the cache key above.
    return rememberLogarithmicDp(
        key = cacheKey,
        rememberStamp = rememberStamp,
        context = context,
        originalValue = actualReferenceValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        extraInfo = extra,
        inverted = inverted,
        rounded = rounded,
        isCurrentMode = isCurrentMode,
        fallbackValue = dp
    )
}

@Composable
fun loghdpModePlainPx(dp: Dp, value: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, rounded: Boolean = false, extra: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isCurrentMode = currentUiModeType == type

    val finalValue = value.toFloat()
    val finalQualifier = qualifier ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // ValueType.PX separates this entry from the dp result for identical inputs, since only this
    // one depends on density.
    val cacheKey = DimenCache.buildKey(
        finalValue,
        isLandscape,
        inverted,
        CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        rounded,
        ValueType.PX,
        extra
    )

    // Wrapping the layout stamp with density makes the remembered px value recompute when density
    // changes, even if the configuration does not.
    val rememberStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    // fallbackValuePx uses the same density as the computed result. For example, 16.dp at density
    // 2.0 gives 32f.
    return rememberLogarithmicPxFromDp(
        key = cacheKey,
        rememberStamp = rememberStamp,
        context = context,
        density = density,
        originalValue = finalValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        extraInfo = extra,
        inverted = inverted,
        rounded = rounded,
        isCurrentMode = isCurrentMode,
        fallbackValuePx = with(density) { dp.toPx() }
    )
}

/**
 * Logarithmic Width Dp (logwdp) - Pure Compose version
 *
 * @param fallback Fallback value when not in specified mode
 * @param value Base reference value
 * @param type UI mode type
 * @param qualifier Scaling dimension qualifier
 * @param inverted Whether to invert logarithmic direction
 * @param rounded Whether to round the result
 * @param extra Additional weight parameter for logarithmic impact adjustment
 * @return Scaled dp value
 */
// -------------------------------------------------------
@Composable
fun logwdpMode(fallback: Int, value: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, rounded: Boolean = false, extra: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isCurrentMode = currentUiModeType == type

    // This is a var because the mode check below may replace a caller-supplied qualifier.
    var finalQualifier = qualifier ?: DpQualifier.WIDTH
    // The Int fallback is taken as a dp amount, so 12 becomes 12f. It goes through the same
    // logarithmic scaling that value would.
    val finalValue = if (isCurrentMode) value.toFloat() else fallback.toFloat()
    // Outside the requested mode the fallback is always scaled by width
    if (!isCurrentMode) {
        finalQualifier = DpQualifier.WIDTH
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val cacheKey = DimenCache.buildKey(
        finalValue,
        isLandscape,
        inverted,
        CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        rounded,
        ValueType.DP,
        extra
    )

    val rememberStamp = layoutRememberStamp(configuration, context)

    return rememberLogarithmicDp(
        key = cacheKey,
        rememberStamp = rememberStamp,
        context = context,
        originalValue = finalValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        extraInfo = extra,
        inverted = inverted,
        rounded = rounded
    )
}

@Composable
fun logwdpModePx(fallback: Int, value: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, rounded: Boolean = false, extra: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isCurrentMode = currentUiModeType == type

    var finalQualifier = qualifier ?: DpQualifier.WIDTH
    val finalValue = if (isCurrentMode) value.toFloat() else fallback.toFloat()
    // Outside the requested mode the fallback is always scaled by width
    if (!isCurrentMode) {
        finalQualifier = DpQualifier.WIDTH
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val cacheKey = DimenCache.buildKey(
        finalValue,
        isLandscape,
        inverted,
        CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        rounded,
        ValueType.PX,
        extra
    )

    val rememberStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberLogarithmicPxFromDp(
        key = cacheKey,
        rememberStamp = rememberStamp,
        context = context,
        density = density,
        originalValue = finalValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        extraInfo = extra,
        inverted = inverted,
        rounded = rounded
    )
}

@Composable
fun logwdpMode(fallback: Dp, value: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, rounded: Boolean = false, extra: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isCurrentMode = currentUiModeType == type

    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    // Unlike the Int overload, the caller's qualifier is kept when the fallback is used. Only the
    // value switches, to the raw dp number, so 24.dp becomes 24f.
    val finalValue = if (isCurrentMode) value.toFloat() else fallback.value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val cacheKey = DimenCache.buildKey(
        finalValue,
        isLandscape,
        inverted,
        CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        rounded,
        ValueType.DP,
        extra
    )

    val rememberStamp = layoutRememberStamp(configuration, context)

    return rememberLogarithmicDp(
        key = cacheKey,
        rememberStamp = rememberStamp,
        context = context,
        originalValue = finalValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        extraInfo = extra,
        inverted = inverted,
        rounded = rounded
    )
}

@Composable
fun logwdpModePx(fallback: Dp, value: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, rounded: Boolean = false, extra: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isCurrentMode = currentUiModeType == type

    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    // Same rule as the dp overload: outside the mode the raw fallback number replaces value, and
    // the qualifier is left as given.
    val finalValue = if (isCurrentMode) value.toFloat() else fallback.value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val cacheKey = DimenCache.buildKey(
        finalValue,
        isLandscape,
        inverted,
        CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        rounded,
        ValueType.PX,
        extra
    )

    val rememberStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberLogarithmicPxFromDp(
        key = cacheKey,
        rememberStamp = rememberStamp,
        context = context,
        density = density,
        originalValue = finalValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        extraInfo = extra,
        inverted = inverted,
        rounded = rounded
    )
}

@Composable
fun logwdpModePlain(dp: Dp, value: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, rounded: Boolean = false, extra: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isCurrentMode = currentUiModeType == type

    // Width is the default axis for the logwdp functions. An explicit qualifier overrides it.
    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    val finalValue = value.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val actualReferenceValue = finalValue

    val cacheKey = DimenCache.buildKey(
        actualReferenceValue,
        isLandscape,
        inverted,
        CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        rounded,
        ValueType.DP,
        extra
    )

    val rememberStamp = layoutRememberStamp(configuration, context)

    // As in loghdpModePlain, value is always the computed input, and the mode decides only whether
    // the fallback dp is returned instead. The mode is not in the key.
    return rememberLogarithmicDp(
        key = cacheKey,
        rememberStamp = rememberStamp,
        context = context,
        originalValue = actualReferenceValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        extraInfo = extra,
        inverted = inverted,
        rounded = rounded,
        isCurrentMode = isCurrentMode,
        fallbackValue = dp
    )
}

@Composable
fun logwdpModePlainPx(dp: Dp, value: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, rounded: Boolean = false, extra: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isCurrentMode = currentUiModeType == type

    val finalValue = value.toFloat()
    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val cacheKey = DimenCache.buildKey(
        finalValue,
        isLandscape,
        inverted,
        CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        rounded,
        ValueType.PX,
        extra
    )

    // The density-wrapped stamp is needed here because both the result and the fallback are in px.
    val rememberStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberLogarithmicPxFromDp(
        key = cacheKey,
        rememberStamp = rememberStamp,
        context = context,
        density = density,
        originalValue = finalValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        extraInfo = extra,
        inverted = inverted,
        rounded = rounded,
        isCurrentMode = isCurrentMode,
        fallbackValuePx = with(density) { dp.toPx() }
    )
}
