/*
 * Computes orientation-dependent percent dimensions for Compose, as Dp or as pixels. Each function
 * reads the current Configuration to decide whether the requested orientation matches the device:
 * on a match it uses the landscape argument, otherwise the receiver. The percent-based variants
 * then build a DimenCache key and a remember stamp and hand everything to rememberPercentDp or
 * rememberPercentPxFromDp, which produce the value. The last four functions do no percent math at
 * all: they only pick one of two Dp values and, for the Px forms, convert it with the current
 * density.
 */
package com.caltario.dimens.dynamic.compose.percent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * psdp family — percent (百分比) of screen dimension.
 */
@Composable
@ReadOnlyComposable
fun Int.psdpRotate(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    ignoredIsHeight: Boolean = false,
    isInverse: Boolean = false,
    multiplier: Float? = null,
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Only LANDSCAPE and PORTRAIT can match; any other Orientation value falls to false, so the
    // receiver is always used for it.
    val isLandscapeMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: with 10.psdpRotate(20) on a landscape device and the default orientation,
    // originalValue is 20f; rotated to portrait it becomes 10f.
    val originalValue = if (isLandscapeMatch) landscape.toFloat() else this.toFloat()
    // The given qualifier only applies to the rotated value
    val adjustedQualifier = if (isLandscapeMatch) qualifier else DpQualifier.SMALL_WIDTH
    // Kept apart from isLandscapeMatch because the key records the actual device orientation, not
    // whether the requested one matched. With Orientation.PORTRAIT on a portrait device,
    // isLandscapeMatch is true but isLandscape is false.
    val isLandscape = configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE

    val calcType = DimenCache.CalcType.PERCENT

    // The key combines the chosen value, actual orientation, height flag, PERCENT calc type,
    // qualifier, the default Inverter, inverse flag, DP value type and multiplier, so a change in
    // any of these gives a distinct key.
    val key = DimenCache.buildKey(
        originalValue, isLandscape, ignoredIsHeight, calcType,
        adjustedQualifier, Inverter.DEFAULT, isInverse, DimenCache.ValueType.DP, multiplier,
    )
    // The stamp is derived from the configuration and context and goes to rememberPercentDp
    // alongside the key.
    val stamp = layoutRememberStamp(configuration, context)
    // The selection is already made here, so the trailing arguments are the fixed pair false and
    // 0.dp rather than the match flag and receiver.
    return rememberPercentDp(
        key, stamp, context, originalValue, configuration, adjustedQualifier,
        Inverter.DEFAULT, ignoredIsHeight, isInverse, multiplier, false, 0.dp,
    )
}

/**
 * 百分比 (psdp) — Returns pixels instead of dp.
 */
@Composable
@ReadOnlyComposable
fun Int.psdpRotatePx(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    ignoredIsHeight: Boolean = false,
    isInverse: Boolean = false,
    multiplier: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isLandscapeMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val originalValue = if (isLandscapeMatch) landscape.toFloat() else this.toFloat()
    // As in the Dp-returning form, a non-matching orientation drops the caller's qualifier for
    // SMALL_WIDTH, and the key below reflects that.
    val adjustedQualifier = if (isLandscapeMatch) qualifier else DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE

    val calcType = DimenCache.CalcType.PERCENT

    val baseStamp = layoutRememberStamp(configuration, context)
    // The px stamp is built on top of the layout stamp with the current density, so the remembered
    // pixel value is tied to density as well as layout.
    val pxStamp = pxRememberStamp(baseStamp, density)
    // ValueType.PX keeps pixel results under keys distinct from the DP results of otherwise
    // identical calls.
    val pxKey = DimenCache.buildKey(
        originalValue, isLandscape, ignoredIsHeight, calcType,
        adjustedQualifier, Inverter.DEFAULT, isInverse, DimenCache.ValueType.PX, multiplier,
    )
    // Receives density in addition to what rememberPercentDp gets; the trailing pair is the fixed
    // false and 0f.
    return rememberPercentPxFromDp(
        pxKey, pxStamp, context, density, originalValue, configuration, adjustedQualifier,
        Inverter.DEFAULT, ignoredIsHeight, isInverse, multiplier, false, 0f,
    )
}

/**
 * Same flow as Int.psdpRotate, but the receiver contributes its Dp value and the caller's
 * qualifier is kept whether or not the orientation matches.
 */
@Composable
@ReadOnlyComposable
fun Dp.psdpRotate(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    ignoredIsHeight: Boolean = false,
    isInverse: Boolean = false,
    multiplier: Float? = null,
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isLandscapeMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // For example, 12.dp.psdpRotate(30) on a portrait device with the default orientation uses
    // 12f.
    val originalValue = if (isLandscapeMatch) landscape.toFloat() else this.value
    val isLandscape = configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE

    val calcType = DimenCache.CalcType.PERCENT

    // The qualifier goes into the key unchanged in both orientations, unlike the Int variants.
    val key = DimenCache.buildKey(
        originalValue, isLandscape, ignoredIsHeight, calcType,
        qualifier, Inverter.DEFAULT, isInverse, DimenCache.ValueType.DP, multiplier,
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberPercentDp(
        key, stamp, context, originalValue, configuration, qualifier,
        Inverter.DEFAULT, ignoredIsHeight, isInverse, multiplier, false, 0.dp,
    )
}

/**
 * Pixel form of Dp.psdpRotate: the qualifier is passed as given, and the key and stamp both carry
 * the PX type and density.
 */
@Composable
@ReadOnlyComposable
fun Dp.psdpRotatePx(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    ignoredIsHeight: Boolean = false,
    isInverse: Boolean = false,
    multiplier: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLandscapeMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val originalValue = if (isLandscapeMatch) landscape.toFloat() else this.value
    val isLandscape = configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE

    val calcType = DimenCache.CalcType.PERCENT

    val baseStamp = layoutRememberStamp(configuration, context)
    val pxStamp = pxRememberStamp(baseStamp, density)
    val pxKey = DimenCache.buildKey(
        originalValue, isLandscape, ignoredIsHeight, calcType,
        qualifier, Inverter.DEFAULT, isInverse, DimenCache.ValueType.PX, multiplier,
    )
    return rememberPercentPxFromDp(
        pxKey, pxStamp, context, density, originalValue, configuration, qualifier,
        Inverter.DEFAULT, ignoredIsHeight, isInverse, multiplier, false, 0f,
    )
}

/**
 * Unlike psdpRotate, no value is chosen here between landscape and receiver before the call; both
 * reach rememberPercentDp.
 */
@Composable
@ReadOnlyComposable
fun Dp.psdpRotatePlain(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    ignoredIsHeight: Boolean = false,
    isInverse: Boolean = false,
    multiplier: Float? = null,
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isLandscapeMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The landscape argument is always the original value, so the key is the same for a matching
    // and a non-matching orientation when the device orientation stays the same.
    val originalValue = landscape.toFloat()
    val isLandscape = configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE

    val calcType = DimenCache.CalcType.PERCENT

    val key = DimenCache.buildKey(
        originalValue, isLandscape, ignoredIsHeight, calcType,
        qualifier, Inverter.DEFAULT, isInverse, DimenCache.ValueType.DP, multiplier,
    )
    val stamp = layoutRememberStamp(configuration, context)
    // The match flag and the receiver are passed as the last two arguments instead of false and
    // 0.dp.
    return rememberPercentDp(
        key, stamp, context, originalValue, configuration, qualifier,
        Inverter.DEFAULT, ignoredIsHeight, isInverse, multiplier, isLandscapeMatch, this,
    )
}

/**
 * Pixel counterpart of the preceding function; the receiver is converted to pixels before being
 * passed on.
 */
@Composable
@ReadOnlyComposable
fun Dp.psdpRotatePlainPx(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    ignoredIsHeight: Boolean = false,
    isInverse: Boolean = false,
    multiplier: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLandscapeMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val originalValue = landscape.toFloat()
    val isLandscape = configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE

    val calcType = DimenCache.CalcType.PERCENT

    val baseStamp = layoutRememberStamp(configuration, context)
    val pxStamp = pxRememberStamp(baseStamp, density)
    val pxKey = DimenCache.buildKey(
        originalValue, isLandscape, ignoredIsHeight, calcType,
        qualifier, Inverter.DEFAULT, isInverse, DimenCache.ValueType.PX, multiplier,
    )
    // The final argument is the receiver in pixels at the current density, e.g. 8.dp at density
    // 2.0 gives 16f.
    return rememberPercentPxFromDp(
        pxKey, pxStamp, context, density, originalValue, configuration, qualifier,
        Inverter.DEFAULT, ignoredIsHeight, isInverse, multiplier, isLandscapeMatch,
        with(density) { this@psdpRotatePlainPx.toPx() },
    )
}

/**
 * Pure selection with no cache, key or percent calculation: returns landscape when the orientation
 * matches, otherwise the receiver unchanged.
 */
@Composable
@ReadOnlyComposable
fun Dp.psdpRotatePlain(
    landscape: Dp,
    orientation: Orientation = Orientation.LANDSCAPE,
): Dp {
    val configuration = LocalConfiguration.current
    val isLandscapeMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isLandscapeMatch) landscape else this
}

/**
 * Selects like the Dp overload above, then converts the chosen Dp to pixels with LocalDensity.
 */
@Composable
@ReadOnlyComposable
fun Dp.psdpRotatePlainPx(
    landscape: Dp,
    orientation: Orientation = Orientation.LANDSCAPE,
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isLandscapeMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Conversion happens after the choice. For example, at density 3.0,
    // 10.dp.psdpRotatePlainPx(20.dp) gives 60f on a landscape device and 30f in portrait.
    return with(density) { (if (isLandscapeMatch) landscape else this@psdpRotatePlainPx).toPx() }
}

/**
 * Same body as Dp.psdpRotatePlain(Dp, Orientation); nothing in it depends on height, so it returns
 * exactly the same result.
 */
@Composable
@ReadOnlyComposable
fun Dp.phdpRotatePlain(
    landscape: Dp,
    orientation: Orientation = Orientation.LANDSCAPE,
): Dp {
    val configuration = LocalConfiguration.current
    val isLandscapeMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Any Orientation other than LANDSCAPE or PORTRAIT never matches, so the receiver is returned
    // for it.
    return if (isLandscapeMatch) landscape else this
}

/**
 * Chooses between the two Dp values by orientation, then converts the result to pixels with the
 * current density.
 */
@Composable
@ReadOnlyComposable
fun Dp.phdpRotatePlainPx(
    landscape: Dp,
    orientation: Orientation = Orientation.LANDSCAPE,
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isLandscapeMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Both the choice and the density are read at call time, so a rotation or a density change
    // yields a new pixel value on the next recomposition.
    return with(density) { (if (isLandscapeMatch) landscape else this@phdpRotatePlainPx).toPx() }
}
