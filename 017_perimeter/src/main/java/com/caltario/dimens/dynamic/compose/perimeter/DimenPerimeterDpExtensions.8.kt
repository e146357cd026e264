package com.caltario.dimens.dynamic.compose.perimeter

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * Orientation-aware dp dimension (qualifier branch → [largeValue]).
 */
@Composable
fun Dp.prhdpQualifier(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    mainAxis: DpQualifier? = null,
    negate: Boolean = false,
    cache: Boolean = false,
    extraValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val qualifierValue = getQualifierValue(qualifier, configuration)

    // The comparison is inclusive. With a threshold of 600 and a qualifier value of exactly 600,
    // largeValue is used. The chosen value, not the receiver, goes into the cache key, so each
    // branch gets its own entry.
    val selectedRawValue = if (qualifierValue >= threshold.toFloat()) {
        largeValue.toFloat()
    } else {
        // value is the receiver's dp amount as a plain Float, so 16.dp gives 16f.
        value
    }

    // The perimeter is height-based unless a main axis is given. The key and the call below must
    // receive the same axis so that a cached result matches how it was computed.
    val actualMainAxis = mainAxis ?: DpQualifier.HEIGHT
    // The key carries orientation, negate, the cache flag, extraValue and ValueType.DP. Landscape
    // and portrait results for the same raw value therefore never share an entry, and neither do
    // dp and px results.
    val key = DimenCache.buildKey(
        selectedRawValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        negate,
        DimenCache.CalcType.PERIMETER,
        actualMainAxis,
        Inverter.DEFAULT,
        cache,
        DimenCache.ValueType.DP,
        extraValue
    )
    // The stamp ties the remembered value to the current configuration and context.
    val stamp = layoutRememberStamp(configuration, context)
    // The branch has already been chosen above, so no fallback is handed on:
    // fallbackMeetsThreshold is false and fallbackRawValue is zero.
    return rememberPerimeterDp(
        key = key,
        rememberStamp = stamp,
        context = context,
        rawValue = selectedRawValue,
        configuration = configuration,
        mainAxis = actualMainAxis,
        inverter = Inverter.DEFAULT,
        negate = negate,
        cache = cache,
        extraValue = extraValue,
        fallbackMeetsThreshold = false,
        fallbackRawValue = 0.dp
    )
}

/**
 * Orientation-aware dp dimension (qualifier branch → [largeValue]), emitted as pixels.
 */
@Composable
fun Dp.prhdpQualifierPx(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    mainAxis: DpQualifier? = null,
    negate: Boolean = false,
    cache: Boolean = false,
    extraValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val selectedRawValue = if (qualifierValue >= threshold.toFloat()) {
        largeValue.toFloat()
    } else {
        value
    }
    // The selection matches the dp variant, but the key uses ValueType.PX. The stamp is built from
    // density as well as from the layout stamp, because pixel results depend on density.
    return rememberPerimeterPxFromDp(
        key = DimenCache.buildKey(
            selectedRawValue,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            negate,
            DimenCache.CalcType.PERIMETER,
            mainAxis ?: DpQualifier.HEIGHT,
            Inverter.DEFAULT,
            cache,
            DimenCache.ValueType.PX,
            extraValue
        ),
        rememberStamp = pxRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density
        ),
        context = context,
        density = density,
        rawValue = selectedRawValue,
        configuration = configuration,
        mainAxis = mainAxis ?: DpQualifier.HEIGHT,
        inverter = Inverter.DEFAULT,
        negate = negate,
        cache = cache,
        extraValue = extraValue,
        fallbackMeetsThreshold = false,
        fallbackRawValue = 0f
    )
}

/**
 * Dp dimension computed from [largeValue]; the threshold result and the receiver
 * are handed on as the fallback.
 */
@Composable
fun Dp.prhdpQualifierPlain(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    mainAxis: DpQualifier? = null,
    negate: Boolean = false,
    cache: Boolean = false,
    extraValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // The receiver stays a Dp here. Only the px variant converts it.
    val fallbackRawValue = this
    // This is the same inclusive comparison, but it does not pick the raw value. The callee
    // receives both this result and the receiver.
    val fallbackMeetsThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // The raw value is always largeValue, whatever the threshold result. Since the key does not
    // include fallbackMeetsThreshold, it is the same on both sides of the threshold.
    val selectedRawValue = largeValue.toFloat()

    val actualMainAxis = mainAxis ?: DpQualifier.HEIGHT
    val key = DimenCache.buildKey(
        selectedRawValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        negate,
        DimenCache.CalcType.PERIMETER,
        actualMainAxis,
        Inverter.DEFAULT,
        cache,
        DimenCache.ValueType.DP,
        extraValue
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberPerimeterDp(
        key = key,
        rememberStamp = stamp,
        context = context,
        rawValue = selectedRawValue,
        configuration = configuration,
        mainAxis = actualMainAxis,
        inverter = Inverter.DEFAULT,
        negate = negate,
        cache = cache,
        extraValue = extraValue,
        fallbackMeetsThreshold = fallbackMeetsThreshold,
        fallbackRawValue = fallbackRawValue
    )
}

/**
 * Dp dimension computed from [largeValue]; the threshold result and the receiver
 * are handed on as the fallback, emitted as pixels.
 */
@Composable
fun Dp.prhdpQualifierPlainPx(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    mainAxis: DpQualifier? = null,
    negate: Boolean = false,
    cache: Boolean = false,
    extraValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val fallbackRawValue = this
    val fallbackMeetsThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val selectedRawValue = largeValue.toFloat()
    // The fallback is converted to pixels with the current density, so 16.dp at density 2.0 gives
    // 32f.
    return rememberPerimeterPxFromDp(
        key = DimenCache.buildKey(
            selectedRawValue,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            negate,
            DimenCache.CalcType.PERIMETER,
            mainAxis ?: DpQualifier.HEIGHT,
            Inverter.DEFAULT,
            cache,
            DimenCache.ValueType.PX,
            extraValue
        ),
        rememberStamp = pxRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density
        ),
        context = context,
        density = density,
        rawValue = selectedRawValue,
        configuration = configuration,
        mainAxis = mainAxis ?: DpQualifier.HEIGHT,
        inverter = Inverter.DEFAULT,
        negate = negate,
        cache = cache,
        extraValue = extraValue,
        fallbackMeetsThreshold = fallbackMeetsThreshold,
        fallbackRawValue = with(density) { fallbackRawValue.toPx() }
    )
}

/**
 * Orientation-aware dp dimension (qualifier branch → [largeValue]).
 */
@Composable
fun Number.prwdpQualifier(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    mainAxis: DpQualifier? = null,
    negate: Boolean = false,
    cache: Boolean = false,
    extraValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    // This is computed once and reused for both the raw value and the main-axis choice.
    val fallbackMeetsThreshold = qualifierValue >= threshold.toFloat()

    // For a Number receiver, the receiver converted with toFloat() is the dp amount below the
    // threshold, so 12 and 12.0 both give 12f.
    val selectedRawValue = if (fallbackMeetsThreshold) {
        largeValue.toFloat()
    } else {
        toFloat()
    }

    // The custom main axis only applies when the threshold is met.
    val actualMainAxis =
        if (fallbackMeetsThreshold && mainAxis != null) {
            mainAxis
        } else {
            // WIDTH is used when the threshold is not met, even if a mainAxis was passed, and also
            // when none was given.
            DpQualifier.WIDTH
        }
    val key = DimenCache.buildKey(
        selectedRawValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        negate,
        DimenCache.CalcType.PERIMETER,
        actualMainAxis,
        Inverter.DEFAULT,
        cache,
        DimenCache.ValueType.DP,
        extraValue
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberPerimeterDp(
        key = key,
        rememberStamp = stamp,
        context = context,
        rawValue = selectedRawValue,
        configuration = configuration,
        mainAxis = actualMainAxis,
        inverter = Inverter.DEFAULT,
        negate = negate,
        cache = cache,
        extraValue = extraValue,
        fallbackMeetsThreshold = false,
        fallbackRawValue = 0.dp
    )
}

/**
 * Orientation-aware dp dimension (qualifier branch → [largeValue]), emitted as pixels.
 */
@Composable
fun Number.prwdpQualifierPx(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    mainAxis: DpQualifier? = null,
    negate: Boolean = false,
    cache: Boolean = false,
    extraValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val fallbackMeetsThreshold = qualifierValue >= threshold.toFloat()
    val selectedRawValue = if (fallbackMeetsThreshold) {
        largeValue.toFloat()
    } else {
        toFloat()
    }
    // The main-axis expression appears twice, once in the key and once in the call. Both copies
    // must stay identical, or entries would be keyed on a different axis than the one used to
    // compute them.
    return rememberPerimeterPxFromDp(
        key = DimenCache.buildKey(
            selectedRawValue,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            negate,
            DimenCache.CalcType.PERIMETER,
            if (fallbackMeetsThreshold && mainAxis != null) mainAxis else DpQualifier.WIDTH,
            Inverter.DEFAULT,
            cache,
            DimenCache.ValueType.PX,
            extraValue
        ),
        rememberStamp = pxRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density
        ),
        context = context,
        density = density,
        rawValue = selectedRawValue,
        configuration = configuration,
        mainAxis = if (fallbackMeetsThreshold && mainAxis != null) mainAxis else DpQualifier.WIDTH,
        inverter = Inverter.DEFAULT,
        negate = negate,
        cache = cache,
        extraValue = extraValue,
        fallbackMeetsThreshold = false,
        fallbackRawValue = 0f
    )
}

/**
 * Orientation-aware dp dimension (qualifier branch → [largeValue]).
 */
@Composable
fun Dp.prwdpQualifier(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    mainAxis: DpQualifier? = null,
    negate: Boolean = false,
    cache: Boolean = false,
    extraValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val qualifierValue = getQualifierValue(qualifier, configuration)

    val selectedRawValue = if (qualifierValue >= threshold.toFloat()) {
        largeValue.toFloat()
    } else {
        value
    }

    // Unlike the Number receiver, a given mainAxis applies whatever the threshold result. The
    // default is WIDTH.
    val actualMainAxis = mainAxis ?: DpQualifier.WIDTH
    val key = DimenCache.buildKey(
        selectedRawValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        negate,
        DimenCache.CalcType.PERIMETER,
        actualMainAxis,
        Inverter.DEFAULT,
        cache,
        DimenCache.ValueType.DP,
        extraValue
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberPerimeterDp(
        key = key,
        rememberStamp = stamp,
        context = context,
        rawValue = selectedRawValue,
        configuration = configuration,
        mainAxis = actualMainAxis,
        inverter = Inverter.DEFAULT,
        negate = negate,
        cache = cache,
        extraValue = extraValue,
        fallbackMeetsThreshold = false,
        fallbackRawValue = 0.dp
    )
}

/**
 * Orientation-aware dp dimension (qualifier branch → [largeValue]), emitted as pixels.
 */
@Composable
fun Dp.prwdpQualifierPx(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    mainAxis: DpQualifier? = null,
    negate: Boolean = false,
    cache: Boolean = false,
    extraValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val selectedRawValue = if (qualifierValue >= threshold.toFloat()) {
        largeValue.toFloat()
    } else {
        value
    }
    return rememberPerimeterPxFromDp(
        key = DimenCache.buildKey(
            selectedRawValue,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            negate,
            DimenCache.CalcType.PERIMETER,
            mainAxis ?: DpQualifier.WIDTH,
            Inverter.DEFAULT,
            cache,
            DimenCache.ValueType.PX,
            extraValue
        ),
        rememberStamp = pxRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density
        ),
        context = context,
        density = density,
        rawValue = selectedRawValue,
        configuration = configuration,
        mainAxis = mainAxis ?: DpQualifier.WIDTH,
        inverter = Inverter.DEFAULT,
        negate = negate,
        cache = cache,
        extraValue = extraValue,
        fallbackMeetsThreshold = false,
        fallbackRawValue = 0f
    )
}
