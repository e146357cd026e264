package com.caltario.dimens.dynamic.compose.perimeter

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

// Composable entry points that read the current configuration, context and density, decide
// the dp qualifier and orientation, and hand the resulting cache key to the remembered
// perimeter calculations.

@Composable
fun Dp.prhdpModePlain(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    clamp: Boolean = false,
    rounded: Boolean = false,
    limit: Float? = null,
): Float {
    // Plain height variant. The number argument is always the input, and the receiver is passed
    // only as the fallback for when the current UI mode is not type.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // The match result goes to isActive and does not change the inputs, so the cache key is the
    // same whether or not the mode matches.
    val shouldComputePerimeter = getCurrentUiModeType() == type
    // A null qualifier defaults to HEIGHT here, while the prwdp functions default to WIDTH.
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    // Any Number is narrowed to Float. An Int 3 becomes 3f, but a large Long or a precise Double
    // may lose digits.
    val numericValue = number.toFloat()
    // Only ORIENTATION_LANDSCAPE counts. Portrait and undefined orientations both give false.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // Every input that can change the result is part of the key. ValueType.DP versus PX keeps dp
    // and px results for the same inputs in separate entries.
    val cacheKey = DimenCache.buildKey(
        numericValue,
        isLandscape,
        clamp,
        DimenCache.CalcType.PERIMETER,
        resolvedQualifier,
        inverter,
        rounded,
        DimenCache.ValueType.DP,
        limit,
    )
    // The layout stamp is the remember key, so the value is recalculated when that stamp changes.
    return rememberPerimeterDp(
        cacheKey = cacheKey,
        key = layoutRememberStamp(configuration, context),
        context = context,
        numericValue = numericValue,
        configuration = configuration,
        qualifier = resolvedQualifier,
        inverter = inverter,
        clamp = clamp,
        rounded = rounded,
        limit = limit,
        isActive = shouldComputePerimeter,
        fallback = this,
    )
}

/**
 * Px counterpart of prhdpModePlain. The fallback is converted to pixels before the call, so it
 * matches the unit of the result.
 */
@Composable
fun Dp.prhdpModePlainPx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    clamp: Boolean = false,
    rounded: Boolean = false,
    limit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val shouldComputePerimeter = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val numericValue = number.toFloat()
    // Uses the current density. For example, 16.dp at density 2.0 gives 32f.
    val fallbackPx = with(density) { this@prhdpModePlainPx.toPx() }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        numericValue,
        isLandscape,
        clamp,
        DimenCache.CalcType.PERIMETER,
        resolvedQualifier,
        inverter,
        rounded,
        DimenCache.ValueType.PX,
        limit,
    )
    // Density is combined into the stamp, so a density change alone also recalculates the px
    // value.
    return rememberPerimeterPxFromDp(
        cacheKey = cacheKey,
        key = pxRememberStamp(
            baseStamp = layoutRememberStamp(configuration, context),
            density = density,
        ),
        context = context,
        density = density,
        numericValue = numericValue,
        configuration = configuration,
        qualifier = resolvedQualifier,
        inverter = inverter,
        clamp = clamp,
        rounded = rounded,
        limit = limit,
        isActive = shouldComputePerimeter,
        fallback = fallbackPx,
    )
}

/**
 * No isActive or fallback is passed. When the mode does not match, the receiver becomes the input
 * and the qualifier is forced to WIDTH, and the calculation runs on that instead.
 */
@Composable
fun Int.prwdpMode(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    clamp: Boolean = false,
    rounded: Boolean = false,
    limit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val shouldComputePerimeter = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    // With number = 20 and a receiver of 12, a matching mode uses 20f and any other mode uses 12f.
    val numericValue = if (shouldComputePerimeter) number.toFloat() else this.toFloat()
    // The key below is built from effectiveQualifier, not resolvedQualifier, so the unmatched case
    // is cached under WIDTH.
    val effectiveQualifier = if (shouldComputePerimeter) resolvedQualifier else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        numericValue,
        isLandscape,
        clamp,
        DimenCache.CalcType.PERIMETER,
        effectiveQualifier,
        inverter,
        rounded,
        DimenCache.ValueType.DP,
        limit,
    )
    return rememberPerimeterDp(
        cacheKey = cacheKey,
        key = layoutRememberStamp(configuration, context),
        context = context,
        numericValue = numericValue,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = inverter,
        clamp = clamp,
        rounded = rounded,
        limit = limit,
    )
}

@Composable
fun Int.prwdpModePx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    clamp: Boolean = false,
    rounded: Boolean = false,
    limit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val shouldComputePerimeter = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    // Same swap as Int.prwdpMode, with the result stored under ValueType.PX.
    val numericValue = if (shouldComputePerimeter) number.toFloat() else this.toFloat()
    val effectiveQualifier = if (shouldComputePerimeter) resolvedQualifier else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        numericValue,
        isLandscape,
        clamp,
        DimenCache.CalcType.PERIMETER,
        effectiveQualifier,
        inverter,
        rounded,
        DimenCache.ValueType.PX,
        limit,
    )
    return rememberPerimeterPxFromDp(
        cacheKey = cacheKey,
        key = pxRememberStamp(
            baseStamp = layoutRememberStamp(configuration, context),
            density = density,
        ),
        context = context,
        density = density,
        numericValue = numericValue,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = inverter,
        clamp = clamp,
        rounded = rounded,
        limit = limit,
    )
}

/**
 * Unlike Int.prwdpMode, an unmatched mode swaps in the receiver's dp value but keeps the resolved
 * qualifier.
 */
@Composable
fun Dp.prwdpMode(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    clamp: Boolean = false,
    rounded: Boolean = false,
    limit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val shouldComputePerimeter = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    // Dp.value is the raw dp number, so 12.dp contributes 12f.
    val numericValue = if (shouldComputePerimeter) number.toFloat() else this.value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        numericValue,
        isLandscape,
        clamp,
        DimenCache.CalcType.PERIMETER,
        resolvedQualifier,
        inverter,
        rounded,
        DimenCache.ValueType.DP,
        limit,
    )
    return rememberPerimeterDp(
        cacheKey = cacheKey,
        key = layoutRememberStamp(configuration, context),
        context = context,
        numericValue = numericValue,
        configuration = configuration,
        qualifier = resolvedQualifier,
        inverter = inverter,
        clamp = clamp,
        rounded = rounded,
        limit = limit,
    )
}

@Composable
fun Dp.prwdpModePx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    clamp: Boolean = false,
    rounded: Boolean = false,
    limit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val shouldComputePerimeter = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    val numericValue = if (shouldComputePerimeter) number.toFloat() else this.value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        numericValue,
        isLandscape,
        clamp,
        DimenCache.CalcType.PERIMETER,
        resolvedQualifier,
        inverter,
        rounded,
        DimenCache.ValueType.PX,
        limit,
    )
    return rememberPerimeterPxFromDp(
        cacheKey = cacheKey,
        key = pxRememberStamp(
            baseStamp = layoutRememberStamp(configuration, context),
            density = density,
        ),
        context = context,
        density = density,
        numericValue = numericValue,
        configuration = configuration,
        qualifier = resolvedQualifier,
        inverter = inverter,
        clamp = clamp,
        rounded = rounded,
        limit = limit,
    )
}

/**
 * Width counterpart of prhdpModePlain. The receiver goes only to the fallback, never into the
 * calculation input.
 */
@Composable
fun Dp.prwdpModePlain(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    clamp: Boolean = false,
    rounded: Boolean = false,
    limit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val shouldComputePerimeter = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    val numericValue = number.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        numericValue,
        isLandscape,
        clamp,
        DimenCache.CalcType.PERIMETER,
        resolvedQualifier,
        inverter,
        rounded,
        DimenCache.ValueType.DP,
        limit,
    )
    return rememberPerimeterDp(
        cacheKey = cacheKey,
        key = layoutRememberStamp(configuration, context),
        context = context,
        numericValue = numericValue,
        configuration = configuration,
        qualifier = resolvedQualifier,
        inverter = inverter,
        clamp = clamp,
        rounded = rounded,
        limit = limit,
        isActive = shouldComputePerimeter,
        fallback = this,
    )
}

@Composable
fun Dp.prwdpModePlainPx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    clamp: Boolean = false,
    rounded: Boolean = false,
    limit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val shouldComputePerimeter = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    val numericValue = number.toFloat()
    // Converted to pixels, so the fallback has the same unit as the px result.
    val fallbackPx = with(density) { this@prwdpModePlainPx.toPx() }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        numericValue,
        isLandscape,
        clamp,
        DimenCache.CalcType.PERIMETER,
        resolvedQualifier,
        inverter,
        rounded,
        DimenCache.ValueType.PX,
        limit,
    )
    return rememberPerimeterPxFromDp(
        cacheKey = cacheKey,
        key = pxRememberStamp(
            baseStamp = layoutRememberStamp(configuration, context),
            density = density,
        ),
        context = context,
        density = density,
        numericValue = numericValue,
        configuration = configuration,
        qualifier = resolvedQualifier,
        inverter = inverter,
        clamp = clamp,
        rounded = rounded,
        limit = limit,
        isActive = shouldComputePerimeter,
        fallback = fallbackPx,
    )
}
