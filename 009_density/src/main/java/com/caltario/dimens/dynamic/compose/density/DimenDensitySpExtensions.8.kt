package com.caltario.dimens.dynamic.compose.density

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

/**
 * Returns a pixel size for this number or for [value], scaled by the screen dimension.
 * If the current [qualifier] dimension is smaller than [triggerSize],
 * this number is scaled by height instead of [value].
 *
 * @receiver The plain SP number.
 * @param value The SP number used once the screen dimension reaches [triggerSize].
 * @param qualifier The screen dimension compared with [triggerSize].
 * @param triggerSize The screen dimension from which [value] is used.
 * @param scaleBy The screen dimension used to pick the scale factor once [triggerSize] is reached.
 * @return The scaled size in pixels.
 */
@Composable
fun Number.dhspQualifierPx(
    value: Number,
    qualifier: DpQualifier,
    triggerSize: Number,
    scaleBy: DpQualifier? = null,
    respectTextScale: Boolean = true,
    useCap: Boolean = false,
    useCenter: Boolean = false,
    textSizeSp: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // The comparison is inclusive, so a screen dimension equal to triggerSize already selects
    // value. For example, with triggerSize 600, a 600 dp reading uses value and a 599 dp reading
    // keeps the receiver.
    val triggered = getQualifierValue(qualifier, configuration) >= triggerSize.toFloat()
    val finalValue = if (triggered) value.toFloat() else this.toFloat()

    // scaleBy only applies once the trigger size is reached
    val key = if (triggered && scaleBy != null) scaleBy else DpQualifier.HEIGHT
    // Pixel results use the SP_PX value types so that a pixel size and an SP size computed from
    // the same number never share a cache entry.
    val valueType = if (respectTextScale) DimenCache.ValueType.SP_PX_WITH_SCALE
    else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Every input that changes the result goes into the key: the chosen number, orientation, cap,
    // centering, scale dimension, value type and textSizeSp. Calls that differ in any of these get
    // separate entries.
    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, useCap, DimenCache.CalcType.DENSITY, key,
        Inverter.DEFAULT, useCenter, valueType, textSizeSp
    )
    // The stamp joins the layout stamp with the current density, so the remembered result is
    // recomputed when either one changes.
    val densityKey = spRememberStamp(
        layoutRememberStamp(configuration, context), density
    )
    return rememberDensitySpPx(
        cacheKey, densityKey, context, density, finalValue, configuration, key,
        Inverter.DEFAULT, respectTextScale, useCap, useCenter, textSizeSp
    )
}

/**
 * Returns a SP value for this plain size or for [value], scaled by the screen dimension [scaleBy].
 * If the current [qualifier] dimension is smaller than [triggerSize],
 * this function scales the plain size instead of [value].
 *
 * ```kt
 * @Composable
 * fun PlainText() {
 *     val adaptiveSize = 24.sp.dhspQualifier(value = 30, qualifier = DpQualifier.HEIGHT, triggerSize = 896)
 *     Text(
 *         text = "Example",
 *         fontSize = adaptiveSize
 *     )
 * }
 * ```
 *
 * @receiver The plain SP value.
 * @param value The SP number used once the screen dimension reaches [triggerSize].
 * @param qualifier The screen dimension compared with [triggerSize].
 * @param triggerSize The screen dimension from which [value] is used.
 * @param scaleBy The screen dimension used to pick the scale factor; height if null.
 * @return The scaled SP value.
 */
@Composable
fun TextUnit.dhspQualifier(
    value: Number,
    qualifier: DpQualifier,
    triggerSize: Number,
    scaleBy: DpQualifier? = null,
    respectTextScale: Boolean = true,
    useCap: Boolean = false,
    useCenter: Boolean = false,
    textSizeSp: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val finalValue = if (getQualifierValue(qualifier, configuration) >= triggerSize.toFloat()) value.toFloat()
    else this.value
    // Unlike the Number overloads, scaleBy is used whether or not the trigger size is reached.
    val key = scaleBy ?: DpQualifier.HEIGHT
    val valueType = if (respectTextScale) DimenCache.ValueType.SP_WITH_SCALE
    else DimenCache.ValueType.SP_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, useCap, DimenCache.CalcType.DENSITY, key,
        Inverter.DEFAULT, useCenter, valueType, textSizeSp
    )
    val densityKey = spRememberStamp(
        layoutRememberStamp(configuration, context), density
    )
    return rememberDensitySp(
        cacheKey, densityKey, context, density, finalValue, configuration, key,
        Inverter.DEFAULT, respectTextScale, useCap, useCenter, textSizeSp
    )
}

/**
 * Pixel counterpart of dhspQualifier for a TextUnit receiver. It uses the same inclusive trigger
 * rule, and scaleBy applies regardless of the trigger.
 */
@Composable
fun TextUnit.dhspQualifierPx(
    value: Number, qualifier: DpQualifier,
    triggerSize: Number, scaleBy: DpQualifier? = null,
    respectTextScale: Boolean = true,
    useCap: Boolean = false,
    useCenter: Boolean = false,
    textSizeSp: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // 1. Determine the final value based on the logic: Trigger size check
    val finalValue = if (getQualifierValue(qualifier, configuration) >= triggerSize.toFloat()) value.toFloat()
    else this.value

    // 2. Determine the key for caching (scaleBy or HEIGHT)
    val key = scaleBy ?: DpQualifier.HEIGHT
    // The SP_PX types keep this pixel result apart in the cache from the SP result that
    // dhspQualifier computes for the same number.
    val valueType = if (respectTextScale) DimenCache.ValueType.SP_PX_WITH_SCALE
    else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // 3. Build the cache key
    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, useCap, DimenCache.CalcType.DENSITY, key,
        Inverter.DEFAULT, useCenter, valueType, textSizeSp
    )

    // 4. Get the layout and density stamp for cache invalidation
    val densityKey = spRememberStamp(
        layoutRememberStamp(configuration, context), density
    )

    // 5. Call the low-level function to compute the pixel value
    return rememberDensitySpPx(
        cacheKey, densityKey, context, density, finalValue, configuration, key,
        Inverter.DEFAULT, respectTextScale, useCap, useCenter, textSizeSp
    )
}

/**
 * Always scales value rather than choosing between value and the receiver. The trigger result and
 * the unscaled receiver are passed to rememberDensitySp along with it.
 */
@Composable
fun TextUnit.dhspQualifierPlain(
    value: Number,
    qualifier: DpQualifier,
    triggerSize: Number,
    scaleBy: DpQualifier? = null,
    respectTextScale: Boolean = true,
    useCap: Boolean = false,
    useCenter: Boolean = false,
    textSizeSp: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // 1. Determine if the plain value logic should be applied.
    val applyPlain = getQualifierValue(qualifier, configuration) >= triggerSize.toFloat()

    // 2. The base value is always the 'value'.
    val finalValue = value.toFloat()

    // 3. Use scaleBy if provided, otherwise use HEIGHT.
    val key = scaleBy ?: DpQualifier.HEIGHT

    // 4. Determine the types and cache key
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The SP types match dhspQualifier, so its key differs from the pixel variant for the same
    // inputs.
    val valueType = if (respectTextScale)
        DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, useCap, DimenCache.CalcType.DENSITY, key,
        Inverter.DEFAULT, useCenter, valueType, textSizeSp
    )
    val densityKey = spRememberStamp(
        layoutRememberStamp(configuration, context), density
    )

    // 5. Pass all parameters, including the plain value, to rememberDensitySp
    return rememberDensitySp(
        cacheKey, densityKey, context, density, finalValue, configuration, key,
        Inverter.DEFAULT, respectTextScale, useCap, useCenter, textSizeSp,
        applyPlain, this
    )
}

/**
 * Pixel counterpart of dhspQualifierPlain. It uses the same inclusive trigger rule and always
 * scales value.
 */
@Composable
fun TextUnit.dhspQualifierPlainPx(
    value: Number,
    qualifier: DpQualifier,
    triggerSize: Number,
    scaleBy: DpQualifier? = null,
    respectTextScale: Boolean = true,
    useCap: Boolean = false,
    useCenter: Boolean = false,
    textSizeSp: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val applyPlain = getQualifierValue(qualifier, configuration) >= triggerSize.toFloat()
    val finalValue = value.toFloat()

    // Use scaleBy if provided, otherwise use HEIGHT.
    val key = scaleBy ?: DpQualifier.HEIGHT

    // Determine the types and cache key
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val valueType = if (respectTextScale)
        DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, useCap, DimenCache.CalcType.DENSITY, key,
        Inverter.DEFAULT, useCenter, valueType, textSizeSp
    )
    val densityKey = spRememberStamp(
        layoutRememberStamp(configuration, context), density
    )

    // The receiver is converted to pixels with the current density, so the plain size is passed in
    // the same unit as the Float pixel result.
    return rememberDensitySpPx(
        cacheKey, densityKey, context, density, finalValue, configuration, key,
        Inverter.DEFAULT, respectTextScale, useCap, useCenter, textSizeSp,
        applyPlain, with(density) { this@dhspQualifierPlainPx.toPx() }
    )
}

/**
 * Returns a SP value for this number or for [value], scaled by the screen dimension.
 * If the current [qualifier] dimension is smaller than [triggerSize],
 * this number is scaled by width instead of [value].
 *
 * ```kt
 * @Composable
 * fun PlainText() {
 *   Text(
 *     text = "Example",
 *     fontSize = 24.dwspQualifier(value = 30, qualifier = DpQualifier.WIDTH, triggerSize = 488, scaleBy = DpQualifier.SHORTEST_SIDE)
 *   )
 * }
 * ```
 *
 * @receiver The plain SP number.
 * @param value The SP number used once the screen dimension reaches [triggerSize].
 * @param qualifier The screen dimension compared with [triggerSize].
 * @param triggerSize The screen dimension from which [value] is used.
 * @param scaleBy The screen dimension used to pick the scale factor once [triggerSize] is reached.
 * @return The scaled SP value.
 *
 * @see [dhspQualifier]
 */
@Composable
fun Number.dwspQualifier(
    value: Number,
    qualifier: DpQualifier,
    triggerSize: Number,
    scaleBy: DpQualifier? = null,
    respectTextScale: Boolean = true,
    useCap: Boolean = false,
    useCenter: Boolean = false,
    textSizeSp: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // The same inclusive rule as in dhspQualifierPx applies here. Without a trigger, the receiver
    // is scaled by width rather than height.
    val triggered = getQualifierValue(qualifier, configuration) >= triggerSize.toFloat()
    val finalValue = if (triggered) value.toFloat() else this.toFloat()

    // scaleBy only applies once the trigger size is reached
    val key = if (triggered && scaleBy != null) scaleBy else DpQualifier.WIDTH
    val valueType = if (respectTextScale) DimenCache.ValueType.SP_WITH_SCALE
    else DimenCache.ValueType.SP_NO_SCALE
    // Orientation is part of the key, so the same value read in portrait and in landscape is
    // cached separately.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, useCap, DimenCache.CalcType.DENSITY, key,
        Inverter.DEFAULT, useCenter, valueType, textSizeSp
    )
    val densityKey = spRememberStamp(
        layoutRememberStamp(configuration, context), density
    )
    return rememberDensitySp(
        cacheKey, densityKey, context, density, finalValue, configuration, key,
        Inverter.DEFAULT, respectTextScale, useCap, useCenter, textSizeSp
    )
}
