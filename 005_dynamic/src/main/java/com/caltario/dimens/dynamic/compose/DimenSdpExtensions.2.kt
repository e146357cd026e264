package com.caltario.dimens.dynamic.compose

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Picks the landscape value when the current orientation matches, otherwise the portrait value, without scaling.
@Composable
public fun wdpRotatePlain(
    portraitValue: Dp,
    landscapeValue: Dp,
    orientation: Orientation = Orientation.LANDSCAPE,
): Dp {
    val config = LocalConfiguration.current
    // Despite its name, this is true when the current orientation matches the requested one, so
    // with Orientation.PORTRAIT it is true in portrait. Any other Orientation value never matches,
    // and the portrait value is used.
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isLandscape) landscapeValue else portraitValue
}

/**
 * Pixel form of wdpRotatePlain: it picks a value by orientation and converts it with the current
 * density, without scaling.
 */
@Composable
public fun wdpRotatePlainPx(
    portraitValue: Dp,
    landscapeValue: Dp,
    orientation: Orientation = Orientation.LANDSCAPE,
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // For example, 16.dp at density 2.0 gives 32f.
    return with(density) { if (isLandscape) landscapeValue.toPx() else portraitValue.toPx() }
}

/**
 * Scales the value chosen for the current orientation and returns it as a dp Float, remembered
 * against a cache key and the layout stamp.
 */
@Composable
public fun hdpRotate(
    valuePortrait: Int,
    valueLandscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    negative: Boolean = false,
    useCustomCalculation: Boolean = false,
    extraMultiplier: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Both inputs are read as Float, e.g. 24 becomes 24f.
    val value = if (isLandscape) valueLandscape.toFloat() else valuePortrait.toFloat()
    // When the orientation does not match, the caller's qualifier is dropped and HEIGHT is used.
    // The key below takes the same value, so cached entries follow the qualifier actually applied.
    val safeQualifier = if (isLandscape) qualifier else DpQualifier.HEIGHT
    // The key records the device's real landscape state rather than the match above, so one input
    // is cached separately for each actual orientation.
    val key = DimenCache.buildKey(
        value = value,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        negative = negative,
        type = DimenCache.CalcType.SCALED,
        qualifier = safeQualifier,
        inverter = Inverter.DEFAULT,
        useCustomCalculation = useCustomCalculation,
        valueType = DimenCache.ValueType.DP,
        extraMultiplier = extraMultiplier,
    )
    val dimensionStamp = layoutRememberStamp(config, context)

    return rememberScaledDp(
        key = key,
        dimensionStamp = dimensionStamp,
        context = context,
        value = value,
        config = config,
        qualifier = safeQualifier,
        inverter = Inverter.DEFAULT,
        negative = negative,
        useCustomCalculation = useCustomCalculation,
        extraMultiplier = extraMultiplier,
    )
}

/**
 * Pixel form of the Int overload above: the chosen value is scaled and the result is returned in
 * pixels.
 */
@Composable
public fun hdpRotatePx(
    valuePortrait: Int,
    valueLandscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    negative: Boolean = false,
    useCustomCalculation: Boolean = false,
    extraMultiplier: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val value = if (isLandscape) valueLandscape.toFloat() else valuePortrait.toFloat()
    val safeQualifier = if (isLandscape) qualifier else DpQualifier.HEIGHT
    val key = DimenCache.buildKey(
        value = value,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        negative = negative,
        type = DimenCache.CalcType.SCALED,
        qualifier = safeQualifier,
        inverter = Inverter.DEFAULT,
        useCustomCalculation = useCustomCalculation,
        valueType = DimenCache.ValueType.PX,
        extraMultiplier = extraMultiplier,
    )
    val dimensionStamp = layoutRememberStamp(config, context)

    return rememberScaledPxFromDp(
        key = key,
        dimensionStamp = pxRememberStamp(dimensionStamp, density),
        context = context,
        density = density,
        value = value,
        config = config,
        qualifier = safeQualifier,
        inverter = Inverter.DEFAULT,
        negative = negative,
        useCustomCalculation = useCustomCalculation,
        extraMultiplier = extraMultiplier,
    )
}

/**
 * Dp overload: the portrait value is scaled too, and the qualifier is kept whichever value is
 * chosen.
 */
@Composable
public fun hdpRotate(
    portraitValue: Dp,
    landscapeValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    negative: Boolean = false,
    useCustomCalculation: Boolean = false,
    extraMultiplier: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The Dp is read as its raw number, e.g. 16.dp becomes 16f, and is scaled like the landscape
    // value. Unlike the Int overload, the caller's qualifier applies in both orientations.
    val value = if (isLandscape) landscapeValue.toFloat() else portraitValue.value
    val key = DimenCache.buildKey(
        value = value,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        negative = negative,
        type = DimenCache.CalcType.SCALED,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        useCustomCalculation = useCustomCalculation,
        valueType = DimenCache.ValueType.DP,
        extraMultiplier = extraMultiplier,
    )
    val dimensionStamp = layoutRememberStamp(config, context)

    return rememberScaledDp(
        key = key,
        dimensionStamp = dimensionStamp,
        context = context,
        value = value,
        config = config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        negative = negative,
        useCustomCalculation = useCustomCalculation,
        extraMultiplier = extraMultiplier,
    )
}

/**
 * Pixel form of the Dp overload above.
 */
@Composable
public fun hdpRotatePx(
    portraitValue: Dp,
    landscapeValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    negative: Boolean = false,
    useCustomCalculation: Boolean = false,
    extraMultiplier: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val value = if (isLandscape) landscapeValue.toFloat() else portraitValue.value
    val key = DimenCache.buildKey(
        value = value,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        negative = negative,
        type = DimenCache.CalcType.SCALED,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        useCustomCalculation = useCustomCalculation,
        valueType = DimenCache.ValueType.PX,
        extraMultiplier = extraMultiplier,
    )
    val dimensionStamp = layoutRememberStamp(config, context)

    return rememberScaledPxFromDp(
        key = key,
        dimensionStamp = pxRememberStamp(dimensionStamp, density),
        context = context,
        density = density,
        value = value,
        config = config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        negative = negative,
        useCustomCalculation = useCustomCalculation,
        extraMultiplier = extraMultiplier,
    )
}

/**
 * Scales only landscapeValue, and portraitValue is the fallback when the orientation does not
 * match.
 */
@Composable
public fun hdpRotatePlain(
    portraitValue: Dp,
    landscapeValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    negative: Boolean = false,
    useCustomCalculation: Boolean = false,
    extraMultiplier: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Only the landscape value is scaled, and it is computed even when the orientation does not
    // match. The choice between it and portraitValue is passed on through orientationMatches and
    // otherwiseDp rather than made here.
    val value = landscapeValue.toFloat()
    val key = DimenCache.buildKey(
        value = value,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        negative = negative,
        type = DimenCache.CalcType.SCALED,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        useCustomCalculation = useCustomCalculation,
        valueType = DimenCache.ValueType.DP,
        extraMultiplier = extraMultiplier,
    )
    val dimensionStamp = layoutRememberStamp(config, context)

    return rememberScaledDp(
        key = key,
        dimensionStamp = dimensionStamp,
        context = context,
        value = value,
        config = config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        negative = negative,
        useCustomCalculation = useCustomCalculation,
        extraMultiplier = extraMultiplier,
        orientationMatches = isLandscape,
        otherwiseDp = portraitValue,
    )
}

/**
 * Pixel form of hdpRotatePlain.
 */
@Composable
public fun hdpRotatePlainPx(
    portraitValue: Dp,
    landscapeValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    negative: Boolean = false,
    useCustomCalculation: Boolean = false,
    extraMultiplier: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val value = landscapeValue.toFloat()
    val key = DimenCache.buildKey(
        value = value,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        negative = negative,
        type = DimenCache.CalcType.SCALED,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        useCustomCalculation = useCustomCalculation,
        valueType = DimenCache.ValueType.PX,
        extraMultiplier = extraMultiplier,
    )
    val dimensionStamp = layoutRememberStamp(config, context)

    // As in the dp variant, but the portrait fallback is converted to pixels first, e.g. 10.dp at
    // density 2.75 gives 27.5f.
    return rememberScaledPxFromDp(
        key = key,
        dimensionStamp = pxRememberStamp(dimensionStamp, density),
        context = context,
        density = density,
        value = value,
        config = config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        negative = negative,
        useCustomCalculation = useCustomCalculation,
        extraMultiplier = extraMultiplier,
        orientationMatches = isLandscape,
        otherwiseDp = with(density) { portraitValue.toPx() },
    )
}
