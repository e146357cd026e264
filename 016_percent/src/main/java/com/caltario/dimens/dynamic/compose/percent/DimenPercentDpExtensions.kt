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

import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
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
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * psdp family — percent (百分比) of screen dimension.
 */
@Composable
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

/*
 * Each helper returns one of two caller-supplied Dp values, choosing the matched value only when a
 * condition on the current environment holds: the device orientation, the value read from
 * currentUiModeType, or a value from getQualifierValue compared against a threshold. The Screen
 * variants require both the UI mode and the qualifier checks to pass. Every Plain function has a
 * Px twin that runs the same selection and then converts the chosen Dp to pixels with
 * LocalDensity. The ps, ph and pw families have identical bodies, so only the arguments passed in
 * decide the outcome.
 */

// Composable helpers that pick between a default and a matched dp (or pixel)
// value by orientation, UI mode, qualifier or screen state.

@Composable
fun pwdpRotatePlain(
    defaultValue: Dp,
    matchedValue: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Dp {
    // Reading the CompositionLocal ties the result to the current configuration, so callers
    // recompose and get a fresh pick when the device rotates.
    val configuration = LocalConfiguration.current
    // The orientation argument names the state that selects matchedValue; an Orientation other
    // than LANDSCAPE or PORTRAIT always yields defaultValue.
    return when (orientation) {
        Orientation.LANDSCAPE -> if (configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) matchedValue else defaultValue
        Orientation.PORTRAIT -> if (configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) matchedValue else defaultValue
        else -> defaultValue
    }
}

/**
 * Pixel twin of pwdpRotatePlain: same orientation test, but the chosen Dp is multiplied by the
 * current density.
 */
@Composable
fun pwdpRotatePlainPx(
    defaultValue: Dp,
    matchedValue: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return when (orientation) {
        // Only the chosen value is converted, e.g. matched 16.dp at density 2.0 in landscape gives
        // 32f, while portrait converts defaultValue instead.
        Orientation.LANDSCAPE -> if (configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) density.run { matchedValue.toPx() } else density.run { defaultValue.toPx() }
        Orientation.PORTRAIT -> if (configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) density.run { matchedValue.toPx() } else density.run { defaultValue.toPx() }
        else -> density.run { defaultValue.toPx() }
    }
}

// UI mode helpers
@Composable
fun psdpModePlain(defaultValue: Dp, matchedValue: Dp, type: UiModeType): Dp {
    // Whatever currentUiModeType returns is compared by equality, so matchedValue appears only on
    // an exact match with type.
    val currentType = currentUiModeType
    return if (currentType == type) matchedValue else defaultValue
}

/**
 * Same selection as psdpModePlain, returned in pixels.
 */
@Composable
fun psdpModePlainPx(defaultValue: Dp, matchedValue: Dp, type: UiModeType): Float {
    val density = LocalDensity.current
    val currentType = currentUiModeType
    // The Dp is chosen before conversion, so both values are always converted with the same
    // density.
    val selected = if (currentType == type) matchedValue else defaultValue
    return density.run { selected.toPx() }
}

/**
 * Identical in behaviour to psdpModePlain.
 */
@Composable
fun phdpModePlain(defaultValue: Dp, matchedValue: Dp, type: UiModeType): Dp {
    val currentType = currentUiModeType
    return if (currentType == type) matchedValue else defaultValue
}

@Composable
fun phdpModePlainPx(defaultValue: Dp, matchedValue: Dp, type: UiModeType): Float {
    val density = LocalDensity.current
    val currentType = currentUiModeType
    val selected = if (currentType == type) matchedValue else defaultValue
    return density.run { selected.toPx() }
}

/**
 * Identical in behaviour to psdpModePlain and phdpModePlain.
 */
@Composable
fun pwdpModePlain(defaultValue: Dp, matchedValue: Dp, type: UiModeType): Dp {
    val currentType = currentUiModeType
    return if (currentType == type) matchedValue else defaultValue
}

@Composable
fun pwdpModePlainPx(defaultValue: Dp, matchedValue: Dp, type: UiModeType): Float {
    val density = LocalDensity.current
    val currentType = currentUiModeType
    val selected = if (currentType == type) matchedValue else defaultValue
    return density.run { selected.toPx() }
}

// Qualifier helpers
@Composable
fun psdpQualifierPlain(defaultValue: Dp, matchedValue: Dp, qualifier: DpQualifier, number: Number): Dp {
    // Reading the configuration here lets a qualifier change, such as a resize, recompose the
    // caller with a new pick.
    val configuration = LocalConfiguration.current
    val current = getQualifierValue(qualifier, configuration)
    // The threshold is inclusive and compared as Float, e.g. number 600 with a current value of
    // 600f selects matchedValue, while 599.5f selects defaultValue.
    return if (current >= number.toFloat()) matchedValue else defaultValue
}

@Composable
fun psdpQualifierPlainPx(defaultValue: Dp, matchedValue: Dp, qualifier: DpQualifier, number: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val current = getQualifierValue(qualifier, configuration)
    // Same inclusive comparison as psdpQualifierPlain, and the winner is then converted with the
    // current density.
    val selected = if (current >= number.toFloat()) matchedValue else defaultValue
    return density.run { selected.toPx() }
}

/**
 * The comparison is the same as in psdpQualifierPlain; which screen measure is used depends only
 * on the qualifier argument.
 */
@Composable
fun phdpQualifierPlain(defaultValue: Dp, matchedValue: Dp, qualifier: DpQualifier, number: Number): Dp {
    val configuration = LocalConfiguration.current
    val current = getQualifierValue(qualifier, configuration)
    return if (current >= number.toFloat()) matchedValue else defaultValue
}

@Composable
fun phdpQualifierPlainPx(defaultValue: Dp, matchedValue: Dp, qualifier: DpQualifier, number: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val current = getQualifierValue(qualifier, configuration)
    val selected = if (current >= number.toFloat()) matchedValue else defaultValue
    return density.run { selected.toPx() }
}

/**
 * Same logic as the other Qualifier helpers; the qualifier argument alone picks what
 * getQualifierValue reads.
 */
@Composable
fun pwdpQualifierPlain(defaultValue: Dp, matchedValue: Dp, qualifier: DpQualifier, number: Number): Dp {
    val configuration = LocalConfiguration.current
    val current = getQualifierValue(qualifier, configuration)
    return if (current >= number.toFloat()) matchedValue else defaultValue
}

@Composable
fun pwdpQualifierPlainPx(defaultValue: Dp, matchedValue: Dp, qualifier: DpQualifier, number: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val current = getQualifierValue(qualifier, configuration)
    val selected = if (current >= number.toFloat()) matchedValue else defaultValue
    return density.run { selected.toPx() }
}

// Screen helpers: both the UI mode and the qualifier must match
@Composable
fun psdpScreenPlain(defaultValue: Dp, matchedValue: Dp, type: UiModeType, qualifier: DpQualifier, number: Number): Dp {
    // Both conditions are evaluated before the choice, so getQualifierValue runs even when the
    // mode check has already failed.
    val configuration = LocalConfiguration.current
    val modeMatch = currentUiModeType == type
    // Inclusive threshold, as in the Qualifier helpers: a current value equal to number counts as
    // a match.
    val qualifierMatch = getQualifierValue(qualifier, configuration) >= number.toFloat()
    // Both conditions must hold; for example, a matching mode with a qualifier value of 400
    // against number 600 still returns defaultValue.
    return if (modeMatch && qualifierMatch) matchedValue else defaultValue
}

@Composable
fun psdpScreenPlainPx(defaultValue: Dp, matchedValue: Dp, type: UiModeType, qualifier: DpQualifier, number: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Mode and qualifier are checked exactly as in psdpScreenPlain before the pixel conversion.
    val modeMatch = currentUiModeType == type
    val qualifierMatch = getQualifierValue(qualifier, configuration) >= number.toFloat()
    val selected = if (modeMatch && qualifierMatch) matchedValue else defaultValue
    return density.run { selected.toPx() }
}

/**
 * Same combined condition as psdpScreenPlain.
 */
@Composable
fun phdpScreenPlain(defaultValue: Dp, matchedValue: Dp, type: UiModeType, qualifier: DpQualifier, number: Number): Dp {
    val configuration = LocalConfiguration.current
    val modeMatch = currentUiModeType == type
    val qualifierMatch = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return if (modeMatch && qualifierMatch) matchedValue else defaultValue
}

/**
 * Pixel twin of phdpScreenPlain, converting only the selected value.
 */
@Composable
fun phdpScreenPlainPx(defaultValue: Dp, matchedValue: Dp, type: UiModeType, qualifier: DpQualifier, number: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val modeMatch = currentUiModeType == type
    val qualifierMatch = getQualifierValue(qualifier, configuration) >= number.toFloat()
    val selected = if (modeMatch && qualifierMatch) matchedValue else defaultValue
    return density.run { selected.toPx() }
}

/**
 * Same combined mode-and-qualifier rule as the other Screen helpers, returned as Dp.
 */
@Composable
fun pwdpScreenPlain(defaultValue: Dp, matchedValue: Dp, type: UiModeType, qualifier: DpQualifier, number: Number): Dp {
    val configuration = LocalConfiguration.current
    val modeMatch = currentUiModeType == type
    val qualifierMatch = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return if (modeMatch && qualifierMatch) matchedValue else defaultValue
}

/*
 * Turns percentage-style size requests into Dp or pixel Float values for Compose, switching
 * between a base value and an alternate value by orientation or UI mode. Each rotate helper reads
 * Configuration, Context and, for pixels, Density from composition locals. It then decides whether
 * the requested orientation is active and picks the percent and qualifier. Those choices, plus
 * every flag, go into a DimenCache key. A layout stamp from configuration and context, and for
 * pixels a second stamp that adds density, travel with the key to a remember function that
 * produces the value.
 */

// Compose helpers that turn percent-based dp and px values into sizes for the
// current screen configuration, orientation and UI mode.

@Composable
fun pwdpScreenPlainPx(defaultDp: Dp, alternateDp: Dp, type: UiModeType, qualifier: DpQualifier, scale: Number): Float {
    // Returns the alternate size in pixels only when the current UI mode equals type and the
    // configuration's qualifier value reaches scale; if either test fails, defaultDp is converted
    // instead.
    val configuration = LocalConfiguration.current
    // toPx runs inside the density scope, so the pixel count follows the current screen density
    // rather than a fixed factor.
    return with(LocalDensity.current) {
        val isUiModeMatch = currentUiModeType == type
        // The test is inclusive: with scale 600, a qualifier value of exactly 600 picks
        // alternateDp, while 599.5 falls back to defaultDp. Scale may be any Number and is widened
        // to Float before comparing.
        val isQualifierMet = getQualifierValue(qualifier, configuration) >= scale.toFloat()
        (if (isUiModeMatch && isQualifierMet) alternateDp else defaultDp).toPx()
    }
}
// Outside the target orientation the base percent and the default qualifier are used.
@Composable fun phdpRotate(hPercent: Int, scale: Number, qualifier: DpQualifier = DpQualifier.HEIGHT, orientation: Orientation = Orientation.LANDSCAPE, pageUsesImperialBaseline: Boolean = false, userBiasLeans24Zone: Boolean = false, breakpointOverride: Float? = null): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Only LANDSCAPE and PORTRAIT can ever match. Any other Orientation value always takes the
    // hPercent branch, and so does a configuration orientation that is neither landscape nor
    // portrait.
    val isTargetOrientation = when (orientation) { Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE; Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT; else -> false }
    // Example: hPercent 30, scale 50, LANDSCAPE target. On a landscape device the percent is 50
    // with the caller's qualifier; after rotating to portrait it becomes 30 with HEIGHT.
    val pickedHPercent = if (isTargetOrientation) scale.toFloat() else hPercent.toFloat(); val pickedQualifier = if (isTargetOrientation) qualifier else DpQualifier.HEIGHT
    // The key records the device's actual landscape state, not whether the target matched, plus
    // every input that shapes the result. Each orientation and each dp or px request therefore
    // gets its own entry.
    val cacheKey = DimenCache.buildKey(pickedHPercent, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, pageUsesImperialBaseline, CalcType.PERCENT, pickedQualifier, Inverter.DEFAULT, userBiasLeans24Zone, ValueType.DP, breakpointOverride)
    val layoutRememberStamp = layoutRememberStamp(configuration, context)
    // The same picked percent and qualifier that built the key are forwarded here, so the cached
    // entry and the computation it stands for always describe the same request.
    return rememberPercentDp(cacheKey, layoutRememberStamp, context, pickedHPercent, configuration, pickedQualifier, Inverter.DEFAULT, pageUsesImperialBaseline, userBiasLeans24Zone, breakpointOverride)
}
/**
 * Pixel twin of the Int phdpRotate, with the same orientation choice and fallback to HEIGHT. The
 * key is tagged ValueType.PX, and the Float comes from rememberPercentPxFromDp.
 */
@Composable fun phdpRotatePx(hPercent: Int, scale: Number, qualifier: DpQualifier = DpQualifier.HEIGHT, orientation: Orientation = Orientation.LANDSCAPE, pageUsesImperialBaseline: Boolean = false, userBiasLeans24Zone: Boolean = false, breakpointOverride: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val pickedPercentagePoints = if (isTargetOrientation) scale.toFloat() else hPercent.toFloat()
    val pickedDpQualifier = if (isTargetOrientation) qualifier else DpQualifier.HEIGHT
    // ValueType.PX keeps these entries apart from the Dp results produced with otherwise identical
    // arguments.
    val cacheKey = DimenCache.buildKey(
        pickedPercentagePoints,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        pageUsesImperialBaseline,
        CalcType.PERCENT,
        pickedDpQualifier,
        Inverter.DEFAULT,
        userBiasLeans24Zone,
        ValueType.PX,
        breakpointOverride,
    )
    val layoutRememberStamp = layoutRememberStamp(configuration, context)
    // The pixel stamp is built from the layout stamp together with the current density, so pixel
    // results depend on density as well as on layout.
    val pxRememberStamp = pxRememberStamp(layoutRememberStamp, density)
    return rememberPercentPxFromDp(
        cacheKey,
        pxRememberStamp,
        context,
        density,
        pickedPercentagePoints,
        configuration,
        pickedDpQualifier,
        Inverter.DEFAULT,
        pageUsesImperialBaseline,
        userBiasLeans24Zone,
        breakpointOverride,
    )
}
/**
 * In this overload, hPercent's raw number is read as the base percent rather than as a length, so
 * 25.dp means 25 percent. Unlike the Int overload, the caller's qualifier is used in both
 * orientations; only the percent switches.
 */
@Composable
fun phdpRotate(
    hPercent: Dp,
    scale: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    pageUsesImperialBaseline: Boolean = false,
    userBiasLeans24Zone: Boolean = false,
    breakpointOverride: Float? = null,
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: hPercent 40.dp, scale 60, PORTRAIT target. A portrait device yields a percent of
    // 60, and landscape yields 40, both with the same qualifier.
    val effectivePercent = if (isTargetOrientation) scale.toFloat() else hPercent.value

    val cacheKey = DimenCache.buildKey(
        effectivePercent,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        pageUsesImperialBaseline,
        CalcType.PERCENT,
        qualifier,
        Inverter.DEFAULT,
        userBiasLeans24Zone,
        ValueType.DP,
        breakpointOverride,
    )

    val layoutRememberStamp = layoutRememberStamp(configuration, context)

    return rememberPercentDp(
        cacheKey,
        layoutRememberStamp,
        context,
        effectivePercent,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        pageUsesImperialBaseline,
        userBiasLeans24Zone,
        breakpointOverride,
    )
}

/**
 * Pixel form of the Dp overload, with the same percent choice and unchanged qualifier. Density is
 * passed through so the result comes back as a Float in pixels.
 */
@Composable
fun phdpRotatePx(
    hPercent: Dp,
    scale: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    pageUsesImperialBaseline: Boolean = false,
    userBiasLeans24Zone: Boolean = false,
    breakpointOverride: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val effectivePercent = if (isTargetOrientation) scale.toFloat() else hPercent.value
    val cacheKey =
        DimenCache.buildKey(
            effectivePercent,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            pageUsesImperialBaseline,
            CalcType.PERCENT,
            qualifier,
            Inverter.DEFAULT,
            userBiasLeans24Zone,
            ValueType.PX,
            breakpointOverride,
        )

    val layoutRememberStamp = layoutRememberStamp(configuration, context)
    val pxRememberStamp = pxRememberStamp(layoutRememberStamp, density)
    return rememberPercentPxFromDp(
        cacheKey,
        pxRememberStamp,
        context,
        density,
        effectivePercent,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        pageUsesImperialBaseline,
        userBiasLeans24Zone,
        breakpointOverride,
    )
}

/**
 * Always uses scale as the percent. The orientation match and hPercent are not resolved here; both
 * are forwarded to rememberPercentDp, which is left to decide any use of them.
 */
@Composable
fun phdpRotatePlain(
    hPercent: Dp,
    scale: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    pageUsesImperialBaseline: Boolean = false,
    userBiasLeans24Zone: Boolean = false,
    breakpointOverride: Float? = null,
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Because the percent ignores orientation, only the landscape flag inside the key separates
    // the entries for the two orientations.
    val effectivePercent = scale.toFloat()

    val cacheKey = DimenCache.buildKey(
        effectivePercent,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        pageUsesImperialBaseline,
        CalcType.PERCENT,
        qualifier,
        Inverter.DEFAULT,
        userBiasLeans24Zone,
        ValueType.DP,
        breakpointOverride,
    )

    val layoutRememberStamp = layoutRememberStamp(configuration, context)

    return rememberPercentDp(
        cacheKey,
        layoutRememberStamp,
        context,
        effectivePercent,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        pageUsesImperialBaseline,
        userBiasLeans24Zone,
        breakpointOverride,
        isTargetOrientation,
        hPercent,
    )
}

/**
 * Pixel form of phdpRotatePlain. hPercent is converted to pixels with the current density before
 * it is forwarded, so it arrives in the same unit as the Float result.
 */
@Composable
fun phdpRotatePlainPx(
    hPercent: Dp,
    scale: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    pageUsesImperialBaseline: Boolean = false,
    userBiasLeans24Zone: Boolean = false,
    breakpointOverride: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // As in the Dp variant, scale is the percent whatever the orientation; the match flag travels
    // separately as an argument.
    val effectivePercent = scale.toFloat()
    val cacheKey =
        DimenCache.buildKey(
            effectivePercent,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            pageUsesImperialBaseline,
            CalcType.PERCENT,
            qualifier,
            Inverter.DEFAULT,
            userBiasLeans24Zone,
            ValueType.PX,
            breakpointOverride,
        )

    val layoutRememberStamp = layoutRememberStamp(configuration, context)
    val pxRememberStamp = pxRememberStamp(layoutRememberStamp, density)
    return rememberPercentPxFromDp(
        cacheKey,
        pxRememberStamp,
        context,
        density,
        effectivePercent,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        pageUsesImperialBaseline,
        userBiasLeans24Zone,
        breakpointOverride,
        isTargetOrientation,
        with(density) { hPercent.toPx() },
    )
}

/**
 * Width counterpart of the Int phdpRotate. In the target orientation it uses scale and the given
 * qualifier; otherwise it uses wPercent with DpQualifier.WIDTH, which is also the default
 * qualifier.
 */
@Composable
fun pwdpRotate(wPercent: Int, scale: Number, qualifier: DpQualifier = DpQualifier.WIDTH, orientation: Orientation = Orientation.LANDSCAPE, pageUsesImperialBaseline: Boolean = false, userBiasLeans24Zone: Boolean = false, breakpointOverride: Float? = null): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isTargetOrientation = when (orientation) { Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE; Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT; else -> false }
    // Example: wPercent 80, scale 45, LANDSCAPE target. In landscape the percent is 45 with the
    // caller's qualifier; in portrait it is 80 with WIDTH.
    val pickedWPercent = if (isTargetOrientation) scale.toFloat() else wPercent.toFloat(); val pickedQualifier = if (isTargetOrientation) qualifier else DpQualifier.WIDTH
    // Built from the picked values, not the raw arguments, so width requests that resolve to the
    // same percent and qualifier share one cache entry.
    val cacheKey = DimenCache.buildKey(pickedWPercent, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, pageUsesImperialBaseline, CalcType.PERCENT, pickedQualifier, Inverter.DEFAULT, userBiasLeans24Zone, ValueType.DP, breakpointOverride)
    val layoutRememberStamp = layoutRememberStamp(configuration, context)
    return rememberPercentDp(cacheKey, layoutRememberStamp, context, pickedWPercent, configuration, pickedQualifier, Inverter.DEFAULT, pageUsesImperialBaseline, userBiasLeans24Zone, breakpointOverride)
}

/*
 * Composable helpers that pick one of two dimension inputs based on the current screen orientation
 * or UI mode, then resolve it as a percentage-based DP or PX size through a shared cache. Each
 * function reads the configuration, the context and, for PX results, the density from composition
 * locals, and chooses the effective value and qualifier. It builds a DimenCache key from that
 * value, the actual landscape flag, the PERCENT calc type, the default inverter and the
 * plain/offset options. A stamp from layoutRememberStamp is passed with the key to
 * rememberPercentDp or rememberPercentPxFromDp; for PX results the stamp is first wrapped by
 * pxRememberStamp with the density.
 */

/**
 * PX version: uses [number] when the device is in [targetOrientation],
 * otherwise [value] with the width qualifier.
 */
@Composable
fun pwdpRotatePx(
    value: Int,
    number: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    targetOrientation: Orientation = Orientation.LANDSCAPE,
    enablePlainPost: Boolean = false,
    enablePlainPre: Boolean = false,
    preOffsetDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Any targetOrientation other than LANDSCAPE or PORTRAIT falls to the else branch and yields
    // false, so [value] is always used for it.
    val isTargetOrientation = when (targetOrientation) {
        Orientation.LANDSCAPE -> {
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }

        Orientation.PORTRAIT -> {
            configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        }
        else-> false

    }
    // For example, with value = 100 and number = 50, a device in the target orientation resolves
    // 50f, and otherwise resolves 100f.
    val internalValue = if (isTargetOrientation) number.toFloat() else value.toFloat()
    // Outside the target orientation, the caller's qualifier is dropped and WIDTH is forced, so
    // [qualifier] only affects the result in the target orientation.
    val internalQualifier = if (isTargetOrientation) qualifier else DpQualifier.WIDTH
    // The key records the device's actual orientation, not whether it matches the target, so
    // landscape and portrait results get separate cache entries even for the same value.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(configuration, context)
    // The PX stamp combines the layout stamp with the density, so the pixel result is tied to both
    // layout and density inputs.
    val stamp = pxRememberStamp(layoutStamp, density)
    // The key is built from the same chosen value and qualifier that are passed to the resolver
    // below, with ValueType.PX marking it as a pixel entry.
    val key = DimenCache.buildKey(
        internalValue,
        isLandscape = isLandscape,
        enablePlainPost,
        calcType = CalcType.PERCENT,
        qualifier = internalQualifier,
        inverter = Inverter.DEFAULT,
        enablePlainPre,
        valueType = ValueType.PX,
        preOffsetDp
    )
    return rememberPercentPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        internalValue,
        configuration,
        qualifier = internalQualifier,
        inverter = Inverter.DEFAULT,
        enablePlainPost,
        enablePlainPre,
        preOffsetDp,
    )
}

/**
 * DP counterpart of the Int-based PX variant, taking a Dp. The chosen value is resolved with
 * rememberPercentDp against a layout-only stamp. Unlike the Int PX variant, [qualifier] is applied
 * in both orientations.
 */
@Composable
fun pwdpRotate(
    value: Dp,
    number: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    targetOrientation: Orientation = Orientation.LANDSCAPE,
    enablePlainPost: Boolean = false,
    enablePlainPre: Boolean = false,
    preOffsetDp: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val orientation = when (targetOrientation) {
        Orientation.LANDSCAPE -> {
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }

        Orientation.PORTRAIT -> {
            configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        }
        else-> false

    }

    // The Dp input contributes only its raw float (value.value). For example, 24.dp outside the
    // target orientation becomes 24f, while inside it [number] replaces it.
    val firstValue = if (orientation) {
        number.toFloat()
    } else {
        value.value
    }

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        firstValue,
        isLandscape = isLandscape,
        enablePlainPost,
        calcType = CalcType.PERCENT,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        enablePlainPre,
        valueType = ValueType.DP,
        preOffsetDp
    )

    // DP results do not depend on density, so only the layout stamp is used here and
    // pxRememberStamp is not applied.
    val stamp = layoutRememberStamp(configuration, context)

    return rememberPercentDp(
        key = key,
        stamp = stamp,
        context = context,
        firstValue,
        configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        enablePlainPost,
        enablePlainPre,
        preOffsetDp,
    ).value
}

/**
 * PX version of [pwdpRotate]: resolves the value with the current density.
 */
@Composable
fun pwdpRotatePx(
    value: Dp,
    number: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    targetOrientation: Orientation = Orientation.LANDSCAPE,
    enablePlainPost: Boolean = false,
    enablePlainPre: Boolean = false,
    preOffsetDp: Float? = null,
): Float {
    // Same selection as the DP variant, with the density added so the result comes back in pixels.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val orientation = when (targetOrientation) {
        Orientation.LANDSCAPE -> {
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }

        Orientation.PORTRAIT -> {
            configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        }
        else-> false

    }

    val firstValue = if (orientation) {
        number.toFloat()
    } else {
        value.value
    }

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.PX keeps this entry apart from a DP entry that has the same value, qualifier and
    // orientation.
    val key = DimenCache.buildKey(
        firstValue,
        isLandscape = isLandscape,
        enablePlainPost,
        calcType = CalcType.PERCENT,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        enablePlainPre,
        valueType = ValueType.PX,
        preOffsetDp
    )

    // The layout stamp is computed before being wrapped with the density, because pxRememberStamp
    // takes it as input.
    val layoutStamp = layoutRememberStamp(configuration, context)
    val stamp = pxRememberStamp(layoutStamp, density)

    return rememberPercentPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        firstValue,
        configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        enablePlainPost,
        enablePlainPre,
        preOffsetDp,
    )
}

/**
 * Unlike pwdpRotate, the key is always built from [number]. The orientation flag and the original
 * Dp are handed to rememberPercentDp as extra arguments, which decide between them.
 */
@Composable
fun pwdpRotatePlain(
    value: Dp,
    number: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    targetOrientation: Orientation = Orientation.LANDSCAPE,
    enablePlainPost: Boolean = false,
    enablePlainPre: Boolean = false,
    preOffsetDp: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val orientation = when (targetOrientation) {
        Orientation.LANDSCAPE -> {
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }

        Orientation.PORTRAIT -> {
            configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        }
        else-> false

    }
    // As in the other helpers, this is the device's real orientation and is independent of
    // [targetOrientation].
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Shadows the Number parameter with its Float form, so every later use of number in this
    // function refers to the converted value.
    val number = number.toFloat()
    // Because the key depends only on [number] and not on [value], two calls that differ only in
    // [value] produce the same key.
    val key = DimenCache.buildKey(
        number,
        isLandscape = isLandscape,
        enablePlainPost,
        calcType = CalcType.PERCENT,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        enablePlainPre,
        valueType = ValueType.DP,
        preOffsetDp
    )
    val stamp = layoutRememberStamp(configuration, context)
    // The plain value is used as-is when the device is in the target orientation
    return rememberPercentDp(
        key,
        stamp=stamp,
        context,number,configuration,qualifier,
        Inverter.DEFAULT,enablePlainPost,enablePlainPre,preOffsetDp,orientation,value,).value

}


/**
 * Pixel form of pwdpRotatePlain. The fallback Dp is converted to pixels here, before the call,
 * instead of being passed as a raw float.
 */
@Composable
fun pwdpRotatePlainPx(
    value: Dp,
    number: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    targetOrientation: Orientation = Orientation.LANDSCAPE,
    enablePlainPost: Boolean = false,
    enablePlainPre: Boolean = false,
    preOffsetDp: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val orientation = when (targetOrientation) {
        Orientation.LANDSCAPE -> {
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }

        Orientation.PORTRAIT -> {
            configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        }
        else-> false
    }
    // The converted number feeds both the key and the resolver's value argument.
    val number = number.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(configuration, context)
    val stamp = pxRememberStamp(layoutStamp, density)
    val key = DimenCache.buildKey(
        number,
        isLandscape = isLandscape,
        enablePlainPost,
        calcType = CalcType.PERCENT,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        enablePlainPre,
        valueType = ValueType.PX,
        preOffsetDp
    )
    // Arguments after the named stamp are positional and follow the resolver's parameter order:
    // context, density, value, configuration, qualifier, inverter, the two plain flags, the
    // offset, the orientation flag and the pixel fallback.
    return rememberPercentPxFromDp(
        key,
        stamp = stamp,
        context,
        density,
        number,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        enablePlainPost,
        enablePlainPre,
        preOffsetDp,
        orientation,
        with(density){
            // Density.toPx multiplies the dp by the screen density, so 16.dp at density 2.0
            // becomes 32f.
            value.toPx()
        },
    )

}

/**
 * Takes [number] when the current UI mode type equals [targetUiModeType], and [value] otherwise.
 * The result is resolved as a percentage-based DP.
 */
@Composable
fun psdpMode(
    value: Int,
    number: Number,
    targetUiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    enablePlainPost: Boolean = false,
    enablePlainPre: Boolean = false,
    preOffsetDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val uiMode = getCurrentUiModeType()
    val isCurrentMode = uiMode == targetUiModeType
    // A null [qualifier] defaults to SMALL_WIDTH.
    val internalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // For example, with value = 20 and number = 40, a matching UI mode resolves 40f and any other
    // mode resolves 20f.
    val internalValue = if (isCurrentMode) number.toFloat() else value.toFloat()
    // Outside the target mode, the qualifier is always SMALL_WIDTH, whatever the caller passed.
    // The caller's qualifier only matters while the mode matches.
    val internalQualifierFinal = if (isCurrentMode) internalQualifier else DpQualifier.SMALL_WIDTH
    // Orientation does not affect which value is chosen here, but it still goes into the key, so
    // each orientation gets its own cache entry.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(configuration, context)
    val key = DimenCache.buildKey(
        internalValue,
        isLandscape = isLandscape,
        enablePlainPost,
        calcType = CalcType.PERCENT,
        qualifier = internalQualifierFinal,
        inverter = Inverter.DEFAULT,
        enablePlainPre,
        valueType = ValueType.DP,
        preOffsetDp
    )
    return rememberPercentDp(
        key,
        stamp = layoutStamp,
        context,
        internalValue,
        configuration,
        internalQualifierFinal,
        Inverter.DEFAULT,
        enablePlainPost,
        enablePlainPre,
        preOffsetDp,
    ).value

}

/**
 * Pixel form of psdpMode, with the same mode and qualifier selection. The density is added both to
 * the stamp and to the resolver call.
 */
@Composable
fun psdpModePx(
    value: Int,
    number: Number,
    targetUiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    enablePlainPost: Boolean = false,
    enablePlainPre: Boolean = false,
    preOffsetDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val uiMode = getCurrentUiModeType()
    // The mode is read again on each recomposition through getCurrentUiModeType, so the chosen
    // value follows the current mode on every call.
    val isCurrentMode = uiMode == targetUiModeType
    val internalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val internalValue = if (isCurrentMode) number.toFloat() else value.toFloat()
    val internalQualifierFinal = if (isCurrentMode) internalQualifier else DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(configuration, context)
    // Wrapping the layout stamp with the density gives the PX result a stamp tied to both layout
    // and density inputs.
    val stamp = pxRememberStamp(layoutStamp, density)
    val key = DimenCache.buildKey(
        internalValue,
        isLandscape = isLandscape,
        enablePlainPost,
        calcType = CalcType.PERCENT,
        qualifier = internalQualifierFinal,
        inverter = Inverter.DEFAULT,
        enablePlainPre,
        valueType = ValueType.PX,
        preOffsetDp
    )
    // The value and qualifier chosen above are the same ones used in the key, so the cached entry
    // matches its inputs.
    return rememberPercentPxFromDp(
        key,
        stamp = stamp,
        context,
        density,
        internalValue,
        configuration,
        internalQualifierFinal,
        Inverter.DEFAULT,
        enablePlainPost,
        enablePlainPre,
        preOffsetDp,
    )

}

/*
 * Composable helpers that compute a percentage-based size from either the receiver or an alternate
 * number, depending on whether the current UI mode equals the requested one. Each function reads
 * configuration and context from composition locals, and the Px variants also read density. It
 * then settles a qualifier and a value, builds a DimenCache key from them plus orientation and
 * flags, and makes a remember stamp. Finally it hands off to rememberPercentDp or
 * rememberPercentPxFromDp. The psdp functions default to DpQualifier.SMALL_WIDTH and the phdp
 * functions default to DpQualifier.HEIGHT.
 */

/**
 * When the current mode matches, the result is computed from effectiveResourceMode instead of the
 * receiver. For example, 16.dp.psdpMode(24, m) computes from 24 while the current mode is m and
 * from 16 otherwise; a null qualifier means SMALL_WIDTH in both cases.
 */
@Composable
fun Dp.psdpMode(
    effectiveResourceMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    afterScreenDecor: Boolean = false,
    forceInvert: Boolean = false,
    targetDpValue: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // The match is checked on every call against getCurrentUiModeType(), so a mode change switches
    // which number is used the next time this runs.
    val effectiveMode = getCurrentUiModeType() == mode
    val effectiveQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val effectiveValue = if (effectiveMode) effectiveResourceMode.toFloat() else this.value
    // Every input that shapes the result goes into the key, including whether the device is in
    // landscape, the fixed PERCENT calc type, Inverter.DEFAULT and ValueType.DP. Changing any of
    // these therefore changes the key passed on.
    val key = DimenCache.buildKey(
        effectiveValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        afterScreenDecor, DimenCache.CalcType.PERCENT, effectiveQualifier,
        Inverter.DEFAULT, forceInvert, DimenCache.ValueType.DP, targetDpValue
    )
    // The stamp is built from the same configuration and context that were read above and travels
    // with the key into rememberPercentDp.
    val stamp = layoutRememberStamp(config, context)
    return rememberPercentDp(key, stamp, context, effectiveValue, config, effectiveQualifier, Inverter.DEFAULT, afterScreenDecor, forceInvert, targetDpValue)
}

/**
 * This is the pixel form of psdpMode: it selects the value in the same way, but its key uses
 * ValueType.PX and it returns a Float in pixels.
 */
@Composable
fun Dp.psdpModePx(
    effectiveResourceMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    afterScreenDecor: Boolean = false,
    forceInvert: Boolean = false,
    targetDpValue: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // Density is read only by the Px variants, because both the stamp and the conversion to pixels
    // depend on it.
    val density = LocalDensity.current
    val effectiveMode = getCurrentUiModeType() == mode
    val effectiveQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val effectiveValue = if (effectiveMode) effectiveResourceMode.toFloat() else this.value
    val key = DimenCache.buildKey(
        effectiveValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        afterScreenDecor, DimenCache.CalcType.PERCENT, effectiveQualifier,
        Inverter.DEFAULT, forceInvert, DimenCache.ValueType.PX, targetDpValue
    )
    // The layout stamp is wrapped with the current density through pxRememberStamp, so the pixel
    // result is tied to density as well as layout.
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    return rememberPercentPxFromDp(key, stamp, context, density, effectiveValue, config, effectiveQualifier, Inverter.DEFAULT, afterScreenDecor, forceInvert, targetDpValue)
}

// The plain variants always compute from the given value and hand the receiver over
// as the result to use when the current UI mode does not match.
@Composable
fun Dp.psdpModePlain(
    effectiveResourceMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    afterScreenDecor: Boolean = false,
    forceInvert: Boolean = false,
    targetDpValue: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val effectiveMode = getCurrentUiModeType() == mode
    val effectiveQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // Unlike psdpMode, the receiver never enters the value or the key; the receiver's only role is
    // as the fallback passed below.
    val effectiveValue = effectiveResourceMode.toFloat()
    val key = DimenCache.buildKey(
        effectiveValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        afterScreenDecor, DimenCache.CalcType.PERCENT, effectiveQualifier,
        Inverter.DEFAULT, forceInvert, DimenCache.ValueType.DP, targetDpValue
    )
    val stamp = layoutRememberStamp(config, context)
    // The mode-match flag and the receiver are passed as the last two arguments, so
    // rememberPercentDp receives both the computed input and the Dp to fall back on.
    return rememberPercentDp(key, stamp, context, effectiveValue, config, effectiveQualifier, Inverter.DEFAULT, afterScreenDecor, forceInvert, targetDpValue, effectiveMode, this)
}

@Composable
fun Dp.psdpModePlainPx(
    effectiveResourceMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    afterScreenDecor: Boolean = false,
    forceInvert: Boolean = false,
    targetDpValue: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The match flag is computed here but never changes the value or key; it is only forwarded to
    // rememberPercentPxFromDp.
    val effectiveMode = getCurrentUiModeType() == mode
    val effectiveQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val effectiveValue = effectiveResourceMode.toFloat()
    val key = DimenCache.buildKey(
        effectiveValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        afterScreenDecor, DimenCache.CalcType.PERCENT, effectiveQualifier,
        Inverter.DEFAULT, forceInvert, DimenCache.ValueType.PX, targetDpValue
    )
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    // The fallback receiver is converted to pixels using the current density, so it is in the same
    // unit as the Px result. For example, 10.dp at a density of 2.0 becomes 20f.
    return rememberPercentPxFromDp(key, stamp, context, density, effectiveValue, config, effectiveQualifier, Inverter.DEFAULT, afterScreenDecor, forceInvert, targetDpValue, effectiveMode, with(density) { this@psdpModePlainPx.toPx() })
}

/**
 * The Int receiver is read as a plain dp count and becomes a Float value only when the mode does
 * not match.
 */
@Composable
fun Int.phdpMode(
    effectiveResourceMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    afterScreenDecor: Boolean = false,
    forceInvert: Boolean = false,
    targetDpValue: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val effectiveMode = getCurrentUiModeType() == mode
    // A supplied qualifier is honored only when the mode matches; otherwise HEIGHT is forced
    // regardless of the argument. The Dp overload below instead applies the argument in both
    // cases.
    val effectiveQualifier = if (effectiveMode) qualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val effectiveValue = if (effectiveMode) effectiveResourceMode.toFloat() else this.toFloat()
    val key = DimenCache.buildKey(
        effectiveValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        afterScreenDecor, DimenCache.CalcType.PERCENT, effectiveQualifier,
        Inverter.DEFAULT, forceInvert, DimenCache.ValueType.DP, targetDpValue
    )
    val stamp = layoutRememberStamp(config, context)
    return rememberPercentDp(key, stamp, context, effectiveValue, config, effectiveQualifier, Inverter.DEFAULT, afterScreenDecor, forceInvert, targetDpValue)
}

@Composable
fun Int.phdpModePx(
    effectiveResourceMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    afterScreenDecor: Boolean = false,
    forceInvert: Boolean = false,
    targetDpValue: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val effectiveMode = getCurrentUiModeType() == mode
    // The qualifier is chosen the same way as in Int.phdpMode, so a non-matching mode always
    // computes against HEIGHT.
    val effectiveQualifier = if (effectiveMode) qualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val effectiveValue = if (effectiveMode) effectiveResourceMode.toFloat() else this.toFloat()
    val key = DimenCache.buildKey(
        effectiveValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        afterScreenDecor, DimenCache.CalcType.PERCENT, effectiveQualifier,
        Inverter.DEFAULT, forceInvert, DimenCache.ValueType.PX, targetDpValue
    )
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    return rememberPercentPxFromDp(key, stamp, context, density, effectiveValue, config, effectiveQualifier, Inverter.DEFAULT, afterScreenDecor, forceInvert, targetDpValue)
}

/**
 * This has the same flow as Dp.psdpMode, except that a null qualifier falls back to HEIGHT rather
 * than SMALL_WIDTH.
 */
@Composable
fun Dp.phdpMode(
    effectiveResourceMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    afterScreenDecor: Boolean = false,
    forceInvert: Boolean = false,
    targetDpValue: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val effectiveMode = getCurrentUiModeType() == mode
    val effectiveQualifier = qualifier ?: DpQualifier.HEIGHT
    val effectiveValue = if (effectiveMode) effectiveResourceMode.toFloat() else this.value
    val key = DimenCache.buildKey(
        effectiveValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        afterScreenDecor, DimenCache.CalcType.PERCENT, effectiveQualifier,
        Inverter.DEFAULT, forceInvert, DimenCache.ValueType.DP, targetDpValue
    )
    val stamp = layoutRememberStamp(config, context)
    return rememberPercentDp(key, stamp, context, effectiveValue, config, effectiveQualifier, Inverter.DEFAULT, afterScreenDecor, forceInvert, targetDpValue)
}

/**
 * This is the pixel form of Dp.phdpMode: it uses the same value and qualifier rules, a PX-typed
 * key and a density-aware stamp, and it returns a Float.
 */
@Composable
fun Dp.phdpModePx(
    effectiveResourceMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    afterScreenDecor: Boolean = false,
    forceInvert: Boolean = false,
    targetDpValue: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val effectiveMode = getCurrentUiModeType() == mode
    val effectiveQualifier = qualifier ?: DpQualifier.HEIGHT
    val effectiveValue = if (effectiveMode) effectiveResourceMode.toFloat() else this.value
    val key = DimenCache.buildKey(
        effectiveValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        afterScreenDecor, DimenCache.CalcType.PERCENT, effectiveQualifier,
        Inverter.DEFAULT, forceInvert, DimenCache.ValueType.PX, targetDpValue
    )
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    return rememberPercentPxFromDp(key, stamp, context, density, effectiveValue, config, effectiveQualifier, Inverter.DEFAULT, afterScreenDecor, forceInvert, targetDpValue)
}

/*
 * Composable helpers that turn a size into a percent-based Float. They read the configuration and
 * context from Compose locals, and the Px forms also read the density, then pass everything to a
 * remembered calculation. Each helper first checks whether the current UI mode equals the given
 * type. The Mode forms use that check to pick the size and qualifier. The ModePlain forms always
 * use [number] and pass the check and the receiver Dp on as forceSize and forceSizeDp. Every call
 * builds a DimenCache key from size, orientation, aspect-ratio flag, qualifier, limit settings and
 * value type, and pairs it with a stamp from the layout configuration.
 */

// Percent of [number] is always computed; whether the UI mode matches [type] and this value are handed on.
@Composable
fun Dp.phdpModePlain(number: Number, type: UiModeType, qualifier: DpQualifier? = null, considerAr: Boolean = false, maxLimit: Boolean = false, maxLimitRatio: Float? = null): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // True only when getCurrentUiModeType() equals [type]. Here it never changes the size and only
    // travels on as forceSize.
    val active = getCurrentUiModeType() == type
    val actualSize = number.toFloat()
    // Height is the default qualifier in the ph forms, while the pw forms below default to width.
    val actualQualifier = qualifier ?: DpQualifier.HEIGHT
    // The stamp comes from the configuration and context and is passed next to the key to
    // rememberPercentDp.
    val stamp = layoutRememberStamp(config, context)
    // Orientation is part of the key, so a portrait call and a landscape call with the same number
    // get separate keys.
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Inverter.DEFAULT and ValueType.DP are fixed here. For the same inputs, this key differs from
    // the Px variant's key only in value type.
    val valueKey = DimenCache.buildKey(actualSize, landscape, considerAr, DimenCache.CalcType.PERCENT, actualQualifier, Inverter.DEFAULT, maxLimit, DimenCache.ValueType.DP, maxLimitRatio)
    return rememberPercentDp(
        key = valueKey,
        stamp = stamp,
        context = context,
        size = actualSize,
        config = config,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        considerAraRatio = considerAr,
        maxLimit = maxLimit,
        maxLimitRatio = maxLimitRatio,
        forceSize = active,
        forceSizeDp = this
    ).value
}

/**
 * Pixel form of phdpModePlain with the same size and qualifier rules. The stamp also folds in the
 * density, and the key uses ValueType.PX, so pixel results are keyed apart from dp results.
 */
@Composable
fun Dp.phdpModePlainPx(number: Number, type: UiModeType, qualifier: DpQualifier? = null, considerAr: Boolean = false, maxLimit: Boolean = false, maxLimitRatio: Float? = null): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val active = getCurrentUiModeType() == type
    val actualSize = number.toFloat()
    val actualQualifier = qualifier ?: DpQualifier.HEIGHT
    // Density is layered on top of the layout stamp because a pixel result changes with density
    // even when the layout stamp stays the same.
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val valueKey = DimenCache.buildKey(actualSize, landscape, considerAr, DimenCache.CalcType.PERCENT, actualQualifier, Inverter.DEFAULT, maxLimit, DimenCache.ValueType.PX, maxLimitRatio)
    // The receiver Dp is converted to pixels before it is handed on. For example, 10.dp at density
    // 2.5 gives 25f as forceSizeDp.
    return rememberPercentPxFromDp(
        key = valueKey,
        stamp = stamp,
        context = context,
        density = density,
        size = actualSize,
        config = config,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        considerAraRatio = considerAr,
        maxLimit = maxLimit,
        maxLimitRatio = maxLimitRatio,
        forceSize = active,
        forceSizeDp = with(density) { this@phdpModePlainPx.toPx() }
    )
}

// Uses [number] while the UI mode is [type], otherwise this value with the width qualifier.
@Composable
fun Int.pwdpMode(number: Number, type: UiModeType, qualifier: DpQualifier? = null, considerAr: Boolean = false, maxLimit: Boolean = false, maxLimitRatio: Float? = null): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val active = getCurrentUiModeType() == type
    // For example, 50.pwdpMode(30, type) gives size 30 while the mode matches and 50 otherwise.
    val actualSize = if (active) number.toFloat() else toFloat()
    // [qualifier] is honoured only while the mode matches; otherwise width is forced, so a HEIGHT
    // argument has no effect outside that mode.
    val actualQualifier = if (active) qualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val stamp = layoutRememberStamp(config, context)
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val valueKey = DimenCache.buildKey(actualSize, landscape, considerAr, DimenCache.CalcType.PERCENT, actualQualifier, Inverter.DEFAULT, maxLimit, DimenCache.ValueType.DP, maxLimitRatio)
    // No forceSize arguments are given, so the mode choice reaches the calculation only through
    // the size and qualifier in the key.
    return rememberPercentDp(
        key = valueKey,
        stamp = stamp,
        context = context,
        size = actualSize,
        config = config,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        considerAraRatio = considerAr,
        maxLimit = maxLimit,
        maxLimitRatio = maxLimitRatio
    ).value
}

/**
 * Pixel form of Int.pwdpMode with the same choice of size and qualifier. The stamp adds density,
 * and the key uses ValueType.PX.
 */
@Composable
fun Int.pwdpModePx(number: Number, type: UiModeType, qualifier: DpQualifier? = null, considerAr: Boolean = false, maxLimit: Boolean = false, maxLimitRatio: Float? = null): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val active = getCurrentUiModeType() == type
    val actualSize = if (active) number.toFloat() else toFloat()
    val actualQualifier = if (active) qualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val valueKey = DimenCache.buildKey(actualSize, landscape, considerAr, DimenCache.CalcType.PERCENT, actualQualifier, Inverter.DEFAULT, maxLimit, DimenCache.ValueType.PX, maxLimitRatio)
    return rememberPercentPxFromDp(
        key = valueKey,
        stamp = stamp,
        context = context,
        density = density,
        size = actualSize,
        config = config,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        considerAraRatio = considerAr,
        maxLimit = maxLimit,
        maxLimitRatio = maxLimitRatio
    )
}

// Uses [number] while the UI mode is [type], otherwise the raw value of this Dp.
@Composable
fun Dp.pwdpMode(number: Number, type: UiModeType, qualifier: DpQualifier? = null, considerAr: Boolean = false, maxLimit: Boolean = false, maxLimitRatio: Float? = null): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val active = getCurrentUiModeType() == type
    // value is the Dp's raw float, so 16.dp contributes 16f when the mode does not match.
    val actualSize = if (active) number.toFloat() else value
    // Unlike the Int form, [qualifier] applies in both cases and falls back to width only when it
    // is null.
    val actualQualifier = qualifier ?: DpQualifier.WIDTH
    val stamp = layoutRememberStamp(config, context)
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val valueKey = DimenCache.buildKey(actualSize, landscape, considerAr, DimenCache.CalcType.PERCENT, actualQualifier, Inverter.DEFAULT, maxLimit, DimenCache.ValueType.DP, maxLimitRatio)
    return rememberPercentDp(
        key = valueKey,
        stamp = stamp,
        context = context,
        size = actualSize,
        config = config,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        considerAraRatio = considerAr,
        maxLimit = maxLimit,
        maxLimitRatio = maxLimitRatio
    ).value
}

/**
 * Pixel form of Dp.pwdpMode. Size comes from [number] or this Dp's value, [qualifier] is used in
 * both cases, density goes into the stamp and ValueType.PX into the key.
 */
@Composable
fun Dp.pwdpModePx(number: Number, type: UiModeType, qualifier: DpQualifier? = null, considerAr: Boolean = false, maxLimit: Boolean = false, maxLimitRatio: Float? = null): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val active = getCurrentUiModeType() == type
    val actualSize = if (active) number.toFloat() else value
    val actualQualifier = qualifier ?: DpQualifier.WIDTH
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val valueKey = DimenCache.buildKey(actualSize, landscape, considerAr, DimenCache.CalcType.PERCENT, actualQualifier, Inverter.DEFAULT, maxLimit, DimenCache.ValueType.PX, maxLimitRatio)
    return rememberPercentPxFromDp(
        key = valueKey,
        stamp = stamp,
        context = context,
        density = density,
        size = actualSize,
        config = config,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        considerAraRatio = considerAr,
        maxLimit = maxLimit,
        maxLimitRatio = maxLimitRatio
    )
}

/**
 * Width counterpart of phdpModePlain. [number] is always the size, [qualifier] defaults to width,
 * and the mode match and this Dp are passed as forceSize and forceSizeDp.
 */
@Composable
fun Dp.pwdpModePlain(number: Number, type: UiModeType, qualifier: DpQualifier? = null, considerAr: Boolean = false, maxLimit: Boolean = false, maxLimitRatio: Float? = null): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val active = getCurrentUiModeType() == type
    // Size never depends on the mode here, so the key is the same whether or not the mode matches.
    val actualSize = number.toFloat()
    val actualQualifier = qualifier ?: DpQualifier.WIDTH
    val stamp = layoutRememberStamp(config, context)
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val valueKey = DimenCache.buildKey(actualSize, landscape, considerAr, DimenCache.CalcType.PERCENT, actualQualifier, Inverter.DEFAULT, maxLimit, DimenCache.ValueType.DP, maxLimitRatio)
    return rememberPercentDp(
        key = valueKey,
        stamp = stamp,
        context = context,
        size = actualSize,
        config = config,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        considerAraRatio = considerAr,
        maxLimit = maxLimit,
        maxLimitRatio = maxLimitRatio,
        forceSize = active,
        forceSizeDp = this
    ).value
}

/**
 * Pixel form of pwdpModePlain, with the same density stamp and PX key as the other Px variants.
 */
@Composable
fun Dp.pwdpModePlainPx(number: Number, type: UiModeType, qualifier: DpQualifier? = null, considerAr: Boolean = false, maxLimit: Boolean = false, maxLimitRatio: Float? = null): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val active = getCurrentUiModeType() == type
    val actualSize = number.toFloat()
    val actualQualifier = qualifier ?: DpQualifier.WIDTH
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val valueKey = DimenCache.buildKey(actualSize, landscape, considerAr, DimenCache.CalcType.PERCENT, actualQualifier, Inverter.DEFAULT, maxLimit, DimenCache.ValueType.PX, maxLimitRatio)
    // forceSizeDp is this Dp in pixels, so 8.dp at density 3 gives 24f.
    return rememberPercentPxFromDp(
        key = valueKey,
        stamp = stamp,
        context = context,
        density = density,
        size = actualSize,
        config = config,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        considerAraRatio = considerAr,
        maxLimit = maxLimit,
        maxLimitRatio = maxLimitRatio,
        forceSize = active,
        forceSizeDp = with(density) { this@pwdpModePlainPx.toPx() }
    )
}

/*
 * Composable helpers here turn a percent-style base number into a Float, picking between two base
 * values by comparing a qualifier value read from the current Configuration against a threshold.
 * Each one reads the composition locals, calls getQualifierValue, and decides the base value and
 * the criteria qualifier. It then builds a DimenCache key with CalcType.PERCENT and
 * Inverter.DEFAULT fixed, and passes the key, a remember stamp and the raw inputs to
 * rememberPercentDp or rememberPercentPxFromDp. The Px variants also read LocalDensity and fold it
 * into the stamp. The Plain variants pass the threshold outcome along instead of using it to pick
 * the base.
 */

// Once the current qualifier value reaches qualifierValue, targetValue and criteriaQualifier are used;
// otherwise the receiver is used with SMALL_WIDTH.
@Composable
fun Number.psdpQualifier(
    targetValue: Number,
    qualifier: DpQualifier,
    qualifierValue: Number,
    criteriaQualifier: DpQualifier? = null,
    useLayoutDirection: Boolean = false,
    scaleWithConfig: Boolean = false,
    maxPercent: Float? = null
): Float {
    // Reading LocalConfiguration.current here makes the function recompose when the configuration
    // changes, so the threshold test below is evaluated again after rotation or resizing.
    val conf = LocalConfiguration.current
    val ctx = LocalContext.current
    val qualifierCurrent = getQualifierValue(qualifier, conf)
    val qualifierTarget = qualifierValue.toFloat()
    // The threshold is inclusive: with qualifierValue 600, a current value of exactly 600 already
    // counts as over, as does 720, while 599 does not.
    val isOver = qualifierCurrent >= qualifierTarget

    // For example, 10.psdpQualifier(30, ...) yields base 30f when over the threshold and 10f
    // otherwise.
    val base = if (isOver) targetValue.toFloat() else this.toFloat()
    // criteriaQualifier only matters in the over branch; below the threshold SMALL_WIDTH is used
    // even when a criteriaQualifier was given.
    val cQualifier = if (isOver) criteriaQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH

    // Orientation is one of the key parts, so portrait and landscape results get distinct keys.
    val isLandscape = conf.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The key is built from the already chosen base and cQualifier, not from the receiver and
    // targetValue, so two calls that resolve to the same base and qualifier produce equal keys.
    // The same values are then passed again as separate arguments.
    return rememberPercentDp(
        DimenCache.buildKey(
            base,
            isLandscape,
            useLayoutDirection,
            DimenCache.CalcType.PERCENT,
            cQualifier,
            Inverter.DEFAULT,
            scaleWithConfig,
            DimenCache.ValueType.DP,
            maxPercent
        ),
        layoutRememberStamp(conf, ctx),
        ctx,
        base,
        conf,
        cQualifier,
        Inverter.DEFAULT,
        useLayoutDirection,
        scaleWithConfig,
        maxPercent
    ).value
}

/**
 * This is the pixel counterpart of Number.psdpQualifier, with the same threshold and qualifier
 * choice. Its key differs only in ValueType.PX.
 */
@Composable
fun Number.psdpQualifierPx(
    targetValue: Number,
    qualifier: DpQualifier,
    qualifierValue: Number,
    criteriaQualifier: DpQualifier? = null,
    useLayoutDirection: Boolean = false,
    scaleWithConfig: Boolean = false,
    maxPercent: Float? = null
): Float {
    val conf = LocalConfiguration.current
    val ctx = LocalContext.current
    // Density is read only in the Px variants; it is needed both for the stamp and for the
    // dp-to-px step inside rememberPercentPxFromDp.
    val density = LocalDensity.current

    val qualifierCurrent = getQualifierValue(qualifier, conf)
    val qualifierTarget = qualifierValue.toFloat()
    val isOver = qualifierCurrent >= qualifierTarget

    val base = if (isOver) targetValue.toFloat() else this.toFloat()
    val cQualifier = if (isOver) criteriaQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH

    val isLandscape = conf.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The stamp comes from pxRememberStamp, which takes the layout stamp together with density, so
    // a density change alone also changes the stamp passed here.
    return rememberPercentPxFromDp(
        DimenCache.buildKey(
            base,
            isLandscape,
            useLayoutDirection,
            DimenCache.CalcType.PERCENT,
            cQualifier,
            Inverter.DEFAULT,
            scaleWithConfig,
            DimenCache.ValueType.PX,
            maxPercent
        ),
        pxRememberStamp(layoutRememberStamp(conf, ctx), density),
        ctx,
        density,
        base,
        conf,
        cQualifier,
        Inverter.DEFAULT,
        useLayoutDirection,
        scaleWithConfig,
        maxPercent
    )
}

// The base Dp is replaced by targetValue once the current qualifier value reaches qualifierValue.
@Composable
fun psdpQualifier(
    baseValue: Dp,
    targetValue: Number,
    qualifier: DpQualifier,
    qualifierValue: Number,
    criteriaQualifier: DpQualifier? = null,
    useLayoutDirection: Boolean = false,
    scaleWithConfig: Boolean = false,
    maxPercent: Float? = null,
): Float {
    val conf = LocalConfiguration.current
    val ctx = LocalContext.current

    val qualifierCurrent = getQualifierValue(qualifier, conf)
    val qualifierTarget = qualifierValue.toFloat()
    // Below the threshold the raw number inside the Dp is used, so baseValue 16.dp with a current
    // value under the threshold gives base 16f.
    val base = if (qualifierCurrent >= qualifierTarget) targetValue.toFloat() else baseValue.value
    // Unlike the Number receiver variants, criteriaQualifier here applies in both branches,
    // falling back to SMALL_WIDTH only when it is null.
    val cQualifier = criteriaQualifier ?: DpQualifier.SMALL_WIDTH

    val isLandscape = conf.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberPercentDp(
        DimenCache.buildKey(
            base,
            isLandscape,
            useLayoutDirection,
            DimenCache.CalcType.PERCENT,
            cQualifier,
            Inverter.DEFAULT,
            scaleWithConfig,
            DimenCache.ValueType.DP,
            maxPercent
        ),
        layoutRememberStamp(conf, ctx),
        ctx,
        base,
        conf,
        cQualifier,
        Inverter.DEFAULT,
        useLayoutDirection,
        scaleWithConfig,
        maxPercent
    ).value
}

/**
 * This is the pixel counterpart of the Dp-based psdpQualifier, with identical base and qualifier
 * selection and ValueType.PX in the key.
 */
@Composable
fun psdpQualifierPx(
    baseValue: Dp,
    targetValue: Number,
    qualifier: DpQualifier,
    qualifierValue: Number,
    criteriaQualifier: DpQualifier? = null,
    useLayoutDirection: Boolean = false,
    scaleWithConfig: Boolean = false,
    maxPercent: Float? = null,
): Float {
    val conf = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val qualifierCurrent = getQualifierValue(qualifier, conf)
    val qualifierTarget = qualifierValue.toFloat()
    val base = if (qualifierCurrent >= qualifierTarget) targetValue.toFloat() else baseValue.value
    val cQualifier = criteriaQualifier ?: DpQualifier.SMALL_WIDTH

    val isLandscape = conf.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberPercentPxFromDp(
        DimenCache.buildKey(
            base,
            isLandscape,
            useLayoutDirection,
            DimenCache.CalcType.PERCENT,
            cQualifier,
            Inverter.DEFAULT,
            scaleWithConfig,
            DimenCache.ValueType.PX,
            maxPercent
        ),
        pxRememberStamp(layoutRememberStamp(conf, ctx), density),
        ctx,
        density,
        base,
        conf,
        cQualifier,
        Inverter.DEFAULT,
        useLayoutDirection,
        scaleWithConfig,
        maxPercent
    )
}

// The percent of targetValue is computed, and the base Dp is passed on together with
// whether the current qualifier value reaches qualifierValue.
@Composable
fun psdpQualifierPlain(
    baseValue: Dp,
    targetValue: Number,
    qualifier: DpQualifier,
    qualifierValue: Number,
    criteriaQualifier: DpQualifier? = null,
    useLayoutDirection: Boolean = false,
    scaleWithConfig: Boolean = false,
    maxPercent: Float? = null,
): Float {
    val conf = LocalConfiguration.current
    val ctx = LocalContext.current

    val qualifierCurrent = getQualifierValue(qualifier, conf)
    val qualifierTarget = qualifierValue.toFloat()
    // Here the threshold outcome is not used to choose the base. It is handed to rememberPercentDp
    // as a trailing argument together with baseValue.
    val isOverLimit = qualifierCurrent >= qualifierTarget
    // The base is always targetValue, so the key is built from targetValue alone; isOverLimit and
    // baseValue are not parts of the key.
    val base = targetValue.toFloat()
    val cQualifier = criteriaQualifier ?: DpQualifier.SMALL_WIDTH

    val isLandscape = conf.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberPercentDp(
        DimenCache.buildKey(
            base,
            isLandscape,
            useLayoutDirection,
            DimenCache.CalcType.PERCENT,
            cQualifier,
            Inverter.DEFAULT,
            scaleWithConfig,
            DimenCache.ValueType.DP,
            maxPercent
        ),
        layoutRememberStamp(conf, ctx),
        ctx,
        base,
        conf,
        cQualifier,
        Inverter.DEFAULT,
        useLayoutDirection,
        scaleWithConfig,
        maxPercent,
        isOverLimit,
        baseValue
    ).value
}

/**
 * This mirrors psdpQualifierPlain for pixels. The one extra step is that baseValue is converted
 * with the current density before it is passed, whereas the Dp variant passes the Dp unchanged.
 */
@Composable
fun psdpQualifierPlainPx(
    baseValue: Dp,
    targetValue: Number,
    qualifier: DpQualifier,
    qualifierValue: Number,
    criteriaQualifier: DpQualifier? = null,
    useLayoutDirection: Boolean = false,
    scaleWithConfig: Boolean = false,
    maxPercent: Float? = null,
): Float {
    val conf = LocalConfiguration.current
    val ctx = LocalContext.current
    // Density serves the stamp, the remember call and the baseValue.toPx() conversion in the last
    // argument.
    val density = LocalDensity.current

    val qualifierCurrent = getQualifierValue(qualifier, conf)
    val qualifierTarget = qualifierValue.toFloat()
    val isOverLimit = qualifierCurrent >= qualifierTarget
    val base = targetValue.toFloat()
    val cQualifier = criteriaQualifier ?: DpQualifier.SMALL_WIDTH

    val isLandscape = conf.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberPercentPxFromDp(
        DimenCache.buildKey(
            base,
            isLandscape,
            useLayoutDirection,
            DimenCache.CalcType.PERCENT,
            cQualifier,
            Inverter.DEFAULT,
            scaleWithConfig,
            DimenCache.ValueType.PX,
            maxPercent
        ),
        pxRememberStamp(layoutRememberStamp(conf, ctx), density),
        ctx,
        density,
        base,
        conf,
        cQualifier,
        Inverter.DEFAULT,
        useLayoutDirection,
        scaleWithConfig,
        maxPercent,
        isOverLimit,
        with(density) { baseValue.toPx() }
    )
}

// Once the current qualifier value reaches qualifierValue, targetValue and criteriaQualifier are used;
// otherwise the receiver is used with HEIGHT.
@Composable
fun Number.phdpQualifier(
    targetValue: Number,
    qualifier: DpQualifier,
    qualifierValue: Number,
    criteriaQualifier: DpQualifier? = null,
    useLayoutDirection: Boolean = false,
    scaleWithConfig: Boolean = false,
    maxPercent: Float? = null
): Float {
    val conf = LocalConfiguration.current
    val ctx = LocalContext.current

    val qualifierCurrent = getQualifierValue(qualifier, conf)
    val qualifierTarget = qualifierValue.toFloat()
    val isOver = qualifierCurrent >= qualifierTarget

    val base = if (isOver) targetValue.toFloat() else this.toFloat()
    // With qualifierValue 600 and a current value of 720, criteriaQualifier (or HEIGHT if it is
    // null) is used with targetValue; at 500, HEIGHT and the receiver are used.
    val cQualifier = if (isOver) {
        criteriaQualifier ?: DpQualifier.HEIGHT
    } else {
        DpQualifier.HEIGHT
    }

    val isLandscape = conf.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberPercentDp(
        DimenCache.buildKey(
            base,
            isLandscape,
            useLayoutDirection,
            DimenCache.CalcType.PERCENT,
            cQualifier,
            Inverter.DEFAULT,
            scaleWithConfig,
            DimenCache.ValueType.DP,
            maxPercent
        ),
        layoutRememberStamp(conf, ctx),
        ctx,
        base,
        conf,
        cQualifier,
        Inverter.DEFAULT,
        useLayoutDirection,
        scaleWithConfig,
        maxPercent
    ).value
}

/**
 * This is the pixel counterpart of Number.phdpQualifier: the same HEIGHT fallback, plus density in
 * the stamp and ValueType.PX in the key.
 */
@Composable
fun Number.phdpQualifierPx(
    targetValue: Number,
    qualifier: DpQualifier,
    qualifierValue: Number,
    criteriaQualifier: DpQualifier? = null,
    useLayoutDirection: Boolean = false,
    scaleWithConfig: Boolean = false,
    maxPercent: Float? = null
): Float {
    val conf = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val qualifierCurrent = getQualifierValue(qualifier, conf)
    val qualifierTarget = qualifierValue.toFloat()
    val isOver = qualifierCurrent >= qualifierTarget

    val base = if (isOver) targetValue.toFloat() else this.toFloat()
    val cQualifier = if (isOver) {
        criteriaQualifier ?: DpQualifier.HEIGHT
    } else {
        DpQualifier.HEIGHT
    }

    val isLandscape = conf.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberPercentPxFromDp(
        DimenCache.buildKey(
            base,
            isLandscape,
            useLayoutDirection,
            DimenCache.CalcType.PERCENT,
            cQualifier,
            Inverter.DEFAULT,
            scaleWithConfig,
            DimenCache.ValueType.PX,
            maxPercent
        ),
        pxRememberStamp(layoutRememberStamp(conf, ctx), density),
        ctx,
        density,
        base,
        conf,
        cQualifier,
        Inverter.DEFAULT,
        useLayoutDirection,
        scaleWithConfig,
        maxPercent
    )
}

/*
 * Composable extensions that turn a dp value or a plain number into a percent-based dimension,
 * choosing the input by a screen condition. Each one reads the current Configuration and Context,
 * plus LocalDensity in the Px forms, and compares getQualifierValue for dpQualifier against a
 * threshold. It then picks the number to convert and the DpQualifier axis, and builds a DimenCache
 * key with CalcType.PERCENT and the matching ValueType. The key and a stamp from
 * layoutRememberStamp, wrapped by pxRememberStamp in the Px forms, go to rememberPercentDp or
 * rememberPercentPxFromDp together with the same settings. The Plain forms always convert
 * qualifiedValue and pass the test result and the receiver as extra arguments instead of switching
 * inputs.
 */

/**
 * 根据百分比，内容限制，重新计算结果
 * 满足条件时使用 qualifiedValue，否则使用当前值，默认按高度换算
 */
@Composable
public fun Dp.phdpQualifier(
    qualifiedValue: Number,
    dpQualifier: DpQualifier,
    qualifierValue: Number,
    qualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    maxValue: Float? = null
): Float {
    // These are composition locals, so the function must run inside a composition; the values
    // reflect the configuration and context of the current composition.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val configHeight = getQualifierValue(dpQualifier, configuration)
    // The threshold test is inclusive. If getQualifierValue gives 600 and qualifierValue is 600,
    // target becomes qualifiedValue, so 24 gives 24f. At 599 the receiver's raw dp number is used,
    // so 16.dp gives 16f.
    val target = if (configHeight >= qualifierValue.toFloat()) qualifiedValue.toFloat() else this@phdpQualifier.value
    // The conversion axis defaults to HEIGHT and does not depend on dpQualifier, which only drives
    // the threshold test above.
    val dimensionValue = qualifier ?: DpQualifier.HEIGHT
    // Orientation enters the key only as the rotation flag; the calculation itself receives the
    // whole configuration.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The inverter is fixed to DEFAULT here; callers cannot pick it, yet it is still written into
    // the key and passed to the calculation.
    val inverter = Inverter.DEFAULT
    // The dp path's stamp is built from configuration and context only; density plays no part in
    // it.
    val stamp = layoutRememberStamp(configuration, context)
    // The key uses the same target, axis, inverter, reverse, clamp and maxValue that are passed
    // below as named arguments, with ValueType.DP marking a dp result. The stamp is passed
    // positionally as the second argument.
    return rememberPercentDp(
        DimenCache.buildKey(
            target,
            isLandscape,
            reverse,
            calcType = DimenCache.CalcType.PERCENT,
            qualifier = dimensionValue,
            inverter = inverter,
            clamp,
            valueType = DimenCache.ValueType.DP,
            maxValue,
        ),
        stamp,
        context,
        target,
        configuration,
        dimensionValue,
        inverter,
        reverse,
        clamp,
        maxValue
    ).value
}

/**
 * 根据百分比，内容限制，重新计算结果（像素）
 * 满足条件时使用 qualifiedValue，否则使用当前值，默认按高度换算
 */
@Composable
public fun Dp.phdpQualifierPx(
    qualifiedValue: Number,
    dpQualifier: DpQualifier,
    qualifierValue: Number,
    qualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    maxValue: Float? = null
): Float {
    // The pixel form reads density as well, because it needs density both for its stamp and for
    // the call that produces pixels.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val configurationHeight = getQualifierValue(dpQualifier, configuration)
    // Same inclusive test as phdpQualifier. A reading at or above qualifierValue selects
    // qualifiedValue; otherwise the receiver's dp number is converted.
    val targetValue = if (configurationHeight >= qualifierValue.toFloat()) {
        qualifiedValue.toFloat()
    } else {
        this@phdpQualifierPx.value
    }

    // From here on the name qualifierValue shadows the threshold parameter and means the resolved
    // axis. This only works because the threshold was already consumed in the comparison above, so
    // the comparison must stay before this line.
    val qualifierValue = qualifier ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // pxRememberStamp wraps the layout stamp together with density, so the pixel path's stamp
    // takes in density as well as configuration and context.
    val stamp = pxRememberStamp(
        layoutRememberStamp(configuration, context),
        density
    )
    // The key has the same shape as in the dp form except for ValueType.PX; density is also handed
    // to rememberPercentPxFromDp.
    return rememberPercentPxFromDp(
        DimenCache.buildKey(
            targetValue,
            isLandscape,
            reverse,
            calcType = DimenCache.CalcType.PERCENT,
            qualifier = qualifierValue,
            inverter = inverter,
            clamp,
            valueType = DimenCache.ValueType.PX,
            maxValue
        ),
        stamp,
        context,
        density,
        targetValue,
        configuration,
        qualifierValue,
        inverter,
        reverse,
        clamp,
        maxValue,
    )
}


/**
 * 根据百分比，内容限制，重新计算结果
 * 按 qualifiedValue 换算，满足条件时将当前值作为附加值一并传入
 */
@Composable
public fun Dp.phdpQualifierPlain(
    qualifiedValue: Number,
    dpQualifier: DpQualifier,
    qualifierValue: Number,
    qualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    maxValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val configHeight = getQualifierValue(dpQualifier, configuration)
    // The test result is kept as a flag here rather than used to choose which number to convert.
    val hasQualifierValue = configHeight >= qualifierValue.toFloat()
    // Unlike phdpQualifier, the number converted is always qualifiedValue, whatever the test says.
    val targetValue = qualifiedValue.toFloat()
    val qualifierValue = qualifier ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val stamp = layoutRememberStamp(configuration, context)
    // The key holds qualifiedValue and the settings. hasQualifierValue and overValue, the receiver
    // itself as a Dp, travel only as arguments to rememberPercentDp.
    return rememberPercentDp(
        DimenCache.buildKey(
            targetValue,
            isLandscape,
            reverse,
            calcType = DimenCache.CalcType.PERCENT,
            qualifier = qualifierValue,
            inverter = inverter,
            clamp,
            valueType = DimenCache.ValueType.DP,
            maxValue,
        ),
        stamp,
        context,
        targetValue,
        configuration,
        qualifierValue,
        inverter,
        reverse,
        clamp,
        maxValue,
        hasQualifierValue,
        this@phdpQualifierPlain,
    ).value
}


/**
 * 根据百分比，内容限制，重新计算结果（像素）
 * 按 qualifiedValue 换算，满足条件时将当前值换算为像素后一并传入
 */
@Composable
public fun Dp.phdpQualifierPlainPx(
    qualifiedValue: Number,
    dpQualifier: DpQualifier,
    qualifierValue: Number,
    qualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    maxValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val configurationHeight = getQualifierValue(dpQualifier, configuration)
    // Inclusive threshold test, stored as a flag for the call below.
    val hasQualifierValue = configurationHeight >= qualifierValue.toFloat()
    // As in phdpQualifierPlain, the converted number is qualifiedValue no matter how the threshold
    // test comes out.
    val targetValue = qualifiedValue.toFloat()
    val qualifierValue = qualifier ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val stamp = pxRememberStamp(
        layoutRememberStamp(configuration, context),
        density
    )
    // overValue is the receiver converted to pixels with the current density, so 10.dp at density
    // 2.0 gives 20f. hasQualifierValue travels with it as an argument and is not part of the key.
    return rememberPercentPxFromDp(
        DimenCache.buildKey(
            targetValue,
            isLandscape,
            reverse,
            calcType = DimenCache.CalcType.PERCENT,
            qualifier = qualifierValue,
            inverter = inverter,
            clamp,
            valueType = DimenCache.ValueType.PX,
            maxValue
        ),
        stamp,
        context,
        density,
        targetValue,
        configuration,
        qualifierValue,
        inverter,
        reverse,
        clamp,
        maxValue,
        hasQualifierValue,
        with(density) { this@phdpQualifierPlainPx.toPx() },
    )
}

/**
 * 根据百分比，内容限制，重新计算结果
 * 满足条件时使用 aboveValue 及指定的限定符，否则使用当前值并按宽度换算
 */
@Composable
public fun Number.pwdpQualifier(
    aboveValue: Number,
    dpQualifier: DpQualifier,
    qualifierValue: Number,
    qualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    maxValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // The receiver is a plain Number, not a Dp. The threshold test is inclusive, so a reading
    // equal to qualifierValue counts as met.
    val hasQualifierValue = getQualifierValue(dpQualifier, configuration) >= qualifierValue.toFloat()
    // When the test holds, aboveValue is converted; otherwise the receiver is used, so
    // 50.pwdpQualifier(80, ...) yields target 80f or 50f.
    val targetValue = if (hasQualifierValue) aboveValue.toFloat() else this@pwdpQualifier.toFloat()
    // A custom qualifier applies only when the test holds. If qualifier = HEIGHT but the test
    // fails, the receiver is still converted along WIDTH.
    val qualifierValue = if (hasQualifierValue && qualifier != null) qualifier else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The dp path needs no density, so the stamp comes from configuration and context alone.
    val stamp = layoutRememberStamp(configuration, context)
    return rememberPercentDp(
        DimenCache.buildKey(
            targetValue,
            isLandscape,
            reverse,
            calcType = DimenCache.CalcType.PERCENT,
            qualifier = qualifierValue,
            inverter = inverter,
            clamp,
            valueType = DimenCache.ValueType.DP,
            maxValue,
        ),
        stamp,
        context,
        targetValue,
        configuration,
        qualifierValue,
        inverter,
        reverse,
        clamp,
        maxValue,
    ).value
}

/**
 * 根据百分比，内容限制，重新计算结果（像素）
 * 满足条件时使用 aboveValue 及指定的限定符，否则使用当前值并按宽度换算
 */
@Composable
public fun Number.pwdpQualifierPx(
    aboveValue: Number,
    dpQualifier: DpQualifier,
    qualifierValue: Number,
    qualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    maxValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val hasQualifierValue =
        getQualifierValue(dpQualifier, configuration) >= qualifierValue.toFloat()
    // Same choice as Number.pwdpQualifier: aboveValue when the inclusive test holds, otherwise the
    // receiver as a float.
    val targetValue = if (hasQualifierValue) aboveValue.toFloat() else this@pwdpQualifierPx.toFloat()
    // Here too a custom qualifier only overrides WIDTH when the test holds, which keeps the pixel
    // form matched to the dp form.
    val qualifierValue = if (hasQualifierValue && qualifier != null) qualifier else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val stamp = pxRememberStamp(
        layoutRememberStamp(configuration, context),
        density
    )
    // The pixel key differs from the dp one only in ValueType.PX, and density is passed alongside
    // for the pixel calculation.
    return rememberPercentPxFromDp(
        DimenCache.buildKey(
            targetValue,
            isLandscape,
            reverse,
            calcType = DimenCache.CalcType.PERCENT,
            qualifier = qualifierValue,
            inverter = inverter,
            clamp,
            valueType = DimenCache.ValueType.PX,
            maxValue
        ),
        stamp,
        context,
        density,
        targetValue,
        configuration,
        qualifierValue,
        inverter,
        reverse,
        clamp,
        maxValue,
    )
}

/**
 * 根据百分比，内容限制，重新计算结果
 * 满足条件时使用 totalValue，否则使用当前值，默认按宽度换算
 */
@Composable
public fun Dp.pwdpQualifier(
    totalValue: Number,
    dpQualifier: DpQualifier,
    compareValue: Number,
    qualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    maxValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // In this Dp overload the threshold parameter is named compareValue, so the qualifierValue
    // local below shadows nothing.
    val hasQualifierValue = getQualifierValue(dpQualifier, configuration) >= compareValue.toFloat()
    // For example, 12.dp.pwdpQualifier(20, ..., 600) gives target 20f when the reading is at least
    // 600 and 12f otherwise.
    val targetValue = if (hasQualifierValue) totalValue.toFloat() else this@pwdpQualifier.value
    // Unlike the Number overload, a given qualifier replaces WIDTH whether or not the threshold
    // holds.
    val qualifierValue = qualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val stamp = layoutRememberStamp(configuration, context)
    return rememberPercentDp(
        DimenCache.buildKey(
            targetValue,
            isLandscape,
            reverse,
            calcType = DimenCache.CalcType.PERCENT,
            qualifier = qualifierValue,
            inverter = inverter,
            clamp,
            valueType = DimenCache.ValueType.DP,
            maxValue,
        ),
        stamp,
        context,
        targetValue,
        configuration,
        qualifierValue,
        inverter,
        reverse,
        clamp,
        maxValue,
    ).value
}

/**
 * 根据百分比，内容限制，重新计算结果（像素）
 * 满足条件时使用 totalValue，否则使用当前值，默认按宽度换算
 */
@Composable
public fun Dp.pwdpQualifierPx(
    totalValue: Number,
    dpQualifier: DpQualifier,
    compareValue: Number,
    qualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    maxValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val hasQualifierValue =
        getQualifierValue(dpQualifier, configuration) >= compareValue.toFloat()
    // Inclusive test: totalValue when the reading reaches compareValue, otherwise the receiver's
    // dp number.
    val targetValue = if (hasQualifierValue) totalValue.toFloat() else this@pwdpQualifierPx.value
    // As in Dp.pwdpQualifier, the axis is the given qualifier if present, whatever the test
    // result, and WIDTH only when qualifier is null.
    val qualifierValue = qualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The stamp combines the layout stamp with density, as in the other Px forms.
    val stamp = pxRememberStamp(
        layoutRememberStamp(configuration, context),
        density
    )
    // The key matches the dp overload except for ValueType.PX, and density is forwarded so
    // rememberPercentPxFromDp can produce pixels.
    return rememberPercentPxFromDp(
        DimenCache.buildKey(
            targetValue,
            isLandscape,
            reverse,
            calcType = DimenCache.CalcType.PERCENT,
            qualifier = qualifierValue,
            inverter = inverter,
            clamp,
            valueType = DimenCache.ValueType.PX,
            maxValue
        ),
        stamp,
        context,
        density,
        targetValue,
        configuration,
        qualifierValue,
        inverter,
        reverse,
        clamp,
        maxValue,
    )
}

/*
 * Computes percent-based sizes inside Compose, as a Float in dp or px. Each function reads the
 * configuration and context, plus density for the px forms, from composition locals. It then
 * checks whether the screen reaches a qualifier threshold; the psdp forms also require the current
 * UI mode type to match. From that it picks a percent and a reference qualifier, builds a
 * DimenCache key, and hands the key, a layout stamp and the same inputs to rememberPercentDp or
 * rememberPercentPxFromDp. Because they read composition locals, these functions can only be
 * called during composition.
 */

// Composable percent calculations that read the current configuration,
// qualifier and UI mode, then delegate to the remembered percent lookups.

@Composable
fun Dp.pwdpQualifierPlain(
    percentValue: Number,
    qualifier: DpQualifier,
    minQualifierValue: Number,
    baseQualifier: DpQualifier? = null,
    override: Boolean = false,
    clamp: Boolean = false,
    tag: Float? = null
): Float {
    // Reading these locals subscribes the caller to them, so a configuration change recomposes the
    // caller and this function runs again with the new values.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // The threshold is inclusive. A qualifier value of 600 with minQualifierValue 600 gives true,
    // and 599 gives false. The result is not used to pick a percent; it is passed as
    // defaultWhenNoQualifier, with the receiver as defaultValue.
    val isMatchQualifier =
        getQualifierValue(qualifier, configuration) >= minQualifierValue.toFloat()

    val percent = percentValue.toFloat()
    // Without a base qualifier, width is the reference. This differs from the psdp functions
    // below, which fall back to SMALL_WIDTH.
    val ref = baseQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key is built from the same percent, reference, inverter, clamp and tag values that are
    // passed to the lookup, so the key and the computation describe one request. ValueType.DP
    // keeps this key apart from the px sibling's key.
    val key = DimenCache.buildKey(
        percent,
        isLandscape,
        override,
        DimenCache.CalcType.PERCENT,
        ref,
        Inverter.DEFAULT,
        clamp,
        DimenCache.ValueType.DP,
        tag
    )
    val stamp = layoutRememberStamp(configuration, context)
    // The override flag is passed on as reverse.
    return rememberPercentDp(
        key = key,
        stamp = stamp,
        context,
        percent,
        config = configuration,
        ref,
        Inverter.DEFAULT,
        override,
        clamp,
        tag,
        isMatchQualifier,
        this
    ).value
}

/**
 * Pixel twin of pwdpQualifierPlain. It differs in three ways: it uses ValueType.PX, it builds a
 * density-aware stamp, and it converts the receiver to pixels for the default value.
 */
@Composable
fun Dp.pwdpQualifierPlainPx(
    percentValue: Number,
    qualifier: DpQualifier,
    minQualifierValue: Number,
    baseQualifier: DpQualifier? = null,
    override: Boolean = false,
    clamp: Boolean = false,
    tag: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Density is needed twice: once to build the pixel stamp and once to turn the receiver Dp into
    // pixels.
    val density = LocalDensity.current
    val isMatchQualifier =
        getQualifierValue(qualifier, configuration) >= minQualifierValue.toFloat()

    val percent = percentValue.toFloat()
    val ref = baseQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        percent,
        isLandscape,
        override,
        DimenCache.CalcType.PERCENT,
        ref,
        Inverter.DEFAULT,
        clamp,
        DimenCache.ValueType.PX,
        tag
    )
    val stamp = layoutRememberStamp(configuration, context)
    // The pixel stamp is built from the layout stamp and the density, because a pixel result
    // depends on both.
    val pxStamp = pxRememberStamp(stamp, density)
    // Inside with(density), a plain this would mean the Density. The labelled
    // this@pwdpQualifierPlainPx picks the Dp receiver, and toPx is available because of the
    // Density scope.
    with(density) {
        return rememberPercentPxFromDp(
            key = key,
            stamp = pxStamp,
            context,
            density = density,
            percent,
            config = configuration,
            ref,
            Inverter.DEFAULT,
            override,
            clamp,
            tag,
            isMatchQualifier,
            this@pwdpQualifierPlainPx.toPx()
        )
    }
}

/**
 * The receiver is the default percent, and other is the alternate percent. The alternate is used
 * only when both the UI mode type and the qualifier threshold match.
 */
@Composable
fun Number.psdpScreen(
    other: Number,
    uiModeType: UiModeType,
    clazzQualifier: DpQualifier, // for match ui
    minQualifierValue: Number,
    baseQualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    tag: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // Both conditions must hold. For example, with receiver 10 and other 20, a matching mode and a
    // qualifier value of 720 against a minimum of 600 give 20. If the mode differs, the result is
    // 10 whatever the qualifier is.
    val useAltPercent = currentUiModeType == uiModeType && getQualifierValue(
        clazzQualifier,
        configuration
    ) >= minQualifierValue.toFloat()
    val usePercent = if (useAltPercent) other.toFloat() else this.toFloat()

    // baseQualifier is honoured only on a match. Otherwise the reference is SMALL_WIDTH even when
    // a base qualifier is supplied.
    val ref = if (useAltPercent && baseQualifier != null) baseQualifier else DpQualifier.SMALL_WIDTH

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        usePercent,
        isLandscape,
        reverse,
        DimenCache.CalcType.PERCENT,
        ref,
        Inverter.DEFAULT,
        clamp,
        DimenCache.ValueType.DP,
        tag
    )
    val stamp = layoutRememberStamp(configuration, context)
    // No defaultWhenNoQualifier or defaultValue is passed here, unlike the Plain functions.
    return rememberPercentDp(
        key = key,
        stamp = stamp,
        context,
        usePercent,
        config = configuration,
        ref,
        Inverter.DEFAULT,
        reverse,
        clamp,
        tag
    ).value
}

/**
 * Pixel twin of Number.psdpScreen, with the same choice of percent and reference, a PX key and a
 * density-aware stamp.
 */
@Composable
fun Number.psdpScreenPx(
    other: Number,
    uiModeType: UiModeType,
    clazzQualifier: DpQualifier, // for match ui
    minQualifierValue: Number,
    baseQualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    tag: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = currentUiModeType == uiModeType &&
            getQualifierValue(clazzQualifier, configuration) >= minQualifierValue.toFloat()

    // The percent stays a Number here and is converted with toFloat in both the key and the
    // lookup, so both see the same value.
    val percent = if (isMatch) other else this
    val ref = if (isMatch && baseQualifier != null) baseQualifier else DpQualifier.SMALL_WIDTH

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        percent.toFloat(),
        isLandscape,
        reverse,
        DimenCache.CalcType.PERCENT,
        ref,
        Inverter.DEFAULT,
        clamp,
        DimenCache.ValueType.PX,
        tag
    )
    val stamp = layoutRememberStamp(configuration, context)

    val pxStamp = pxRememberStamp(stamp, density)

    with(density) {
        return rememberPercentPxFromDp(
            key = key,
            stamp = pxStamp,
            context,
            density = density,
            percent.toFloat(),
            config = configuration,
            ref,
            Inverter.DEFAULT,
            reverse,
            clamp,
            tag
        )
    }
}

/**
 * percentValue is used only on a match. Unlike the Number version, baseQualifier applies whether
 * or not the match holds.
 */
@Composable
fun Dp.psdpScreen(
    percentValue: Number,
    uiModeType: UiModeType,
    clazzQualifier: DpQualifier, // for match ui
    minQualifierValue: Number,
    baseQualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    tag: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isMatch = currentUiModeType == uiModeType &&
            getQualifierValue(clazzQualifier, configuration) >= minQualifierValue.toFloat()

    // The receiver's raw value stands in as the percent when the UI mode or qualifier doesn't match
    val percent = if (isMatch) percentValue.toFloat() else this.value
    // With no base qualifier, SMALL_WIDTH is the reference.
    val ref = baseQualifier ?: DpQualifier.SMALL_WIDTH

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        percent,
        isLandscape,
        reverse,
        DimenCache.CalcType.PERCENT,
        ref,
        Inverter.DEFAULT,
        clamp,
        DimenCache.ValueType.DP,
        tag
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberPercentDp(
        key = key,
        stamp = stamp,
        context,
        percent,
        config = configuration,
        ref,
        Inverter.DEFAULT,
        reverse,
        clamp,
        tag
    ).value
}

/**
 * Pixel twin of Dp.psdpScreen. It uses a PX key and a stamp that also covers density.
 */
@Composable
fun Dp.psdpScreenPx(
    percentValue: Number,
    uiModeType: UiModeType,
    clazzQualifier: DpQualifier, // for match ui
    minQualifierValue: Number,
    baseQualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    tag: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = currentUiModeType == uiModeType &&
            getQualifierValue(clazzQualifier, configuration) >= minQualifierValue.toFloat()

    // The receiver's raw value stands in as the percent when the UI mode or qualifier doesn't match
    val percent = if (isMatch) percentValue.toFloat() else this.value
    val ref = baseQualifier ?: DpQualifier.SMALL_WIDTH

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        percent,
        isLandscape,
        reverse,
        DimenCache.CalcType.PERCENT,
        ref,
        Inverter.DEFAULT,
        clamp,
        DimenCache.ValueType.PX,
        tag
    )
    val stamp = layoutRememberStamp(configuration, context)

    // The density-aware stamp goes to the pixel lookup in place of the plain layout stamp.
    val pxStamp = pxRememberStamp(stamp, density)

    with(density) {
        return rememberPercentPxFromDp(
            key = key,
            stamp = pxStamp,
            context,
            density = density,
            percent,
            config = configuration,
            ref,
            Inverter.DEFAULT,
            reverse,
            clamp,
            tag
        )
    }
}

/**
 * percentValue is always the percent here, whatever the match gives. The match result only travels
 * as defaultWhenNoQualifier, with the receiver as the default value. Compared with
 * pwdpQualifierPlain, this function also checks the UI mode type and falls back to SMALL_WIDTH
 * rather than WIDTH.
 */
@Composable
fun Dp.psdpScreenPlain(
    percentValue: Number,
    uiModeType: UiModeType,
    clazzQualifier: DpQualifier, // for match ui
    minQualifierValue: Number,
    baseQualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    tag: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isMatch = currentUiModeType == uiModeType &&
            getQualifierValue(clazzQualifier, configuration) >= minQualifierValue.toFloat()

    val percent = percentValue.toFloat()
    val ref = baseQualifier ?: DpQualifier.SMALL_WIDTH

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Same key layout as the other DP functions, so a call with equal inputs builds an equal key.
    val key = DimenCache.buildKey(
        percent, isLandscape, reverse, DimenCache.CalcType.PERCENT, ref, Inverter.DEFAULT,
        clamp, DimenCache.ValueType.DP, tag
    )
    val stamp = layoutRememberStamp(configuration, context)
    // Unlike Dp.psdpScreen, the receiver is passed through as defaultValue instead of being used
    // as the percent.
    return rememberPercentDp(
        key = key,
        stamp = stamp,
        context,
        percent,
        config = configuration,
        ref,
        Inverter.DEFAULT,
        reverse,
        clamp,
        tag,
        isMatch,
        this
    ).value
}

/*
 * Resolves percent-based dp and pixel sizes inside composition from a base size and an alternative
 * "landscape" size. Each function reads the current context, configuration and, for pixel results,
 * density, then checks whether the UI mode and a screen-size qualifier both match the requested
 * variant. That check picks the input size and the reference qualifier. The function then builds a
 * DimenCache key from the chosen size, orientation and flags and passes everything to
 * rememberPercentDp or rememberPercentPxFromDp, which do the calculation. Dp results carry a
 * layout stamp, and pixel results carry a stamp that also folds in density.
 */

// Percent-based dimension helpers that resolve Compose-scoped dp and pixel values
// from the current context, density and configuration, with a cache key built
// from the inputs.

@Composable
fun Dp.psdpScreenPlainPx(
    landscape: Number,
    currentMode: UiModeType,
    smallWidthCmp: DpQualifier,
    smallWidthDp: Number,
    devQualifier: DpQualifier? = null,
    limitWidth: Boolean = false,
    usePercent: Boolean = false,
    ratio: Float? = null
): Float {
    // Unlike the ph functions, this one defaults the reference qualifier to smallest width. It
    // also always uses landscape as the input, while the receiver travels only as originalDp
    // together with the match flag, so rememberPercentPxFromDp makes the final choice between
    // them.
    val context = LocalContext.current
    val density = LocalDensity.current
    val config = LocalConfiguration.current
    // Both tests must pass for the variant to apply: the UI mode must equal currentMode, and the
    // qualifier value read from the configuration must be at least smallWidthDp. For example, a
    // value of 411 against a threshold of 600 fails, so isQualifierVariant is false even when the
    // mode matches.
    val isCorrectUiMode = getCurrentUiModeType() == currentMode
    val isCorrectSw =
        getQualifierValue(smallWidthCmp, config) >= smallWidthDp.toFloat()
    val isQualifierVariant = isCorrectUiMode && isCorrectSw
    val px = landscape.toFloat()
    val dpQualifier =
        devQualifier ?: DpQualifier.SMALL_WIDTH
    // The orientation goes into the key as longSide, so portrait and landscape results get
    // separate cache entries.
    val isLandscape = config.orientation == ORIENTATION_LANDSCAPE
    // ValueType.PX keeps this entry apart from a dp entry built from the same size and flags. The
    // stamp combines the layout stamp with density because a pixel result also depends on density.
    return rememberPercentPxFromDp(
        DimenCache.buildKey(
            px,
            isLandscape,
            limitWidth,
            DimenCache.CalcType.PERCENT,
            dpQualifier,
            inverter = Inverter.DEFAULT,
            usePercent,
            DimenCache.ValueType.PX,
            ratio
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        px,
        config,
        dpQualifier,
        Inverter.DEFAULT,
        limitWidth,
        usePercent,
        ratio,
        isQualifierVariant,
        with(density) { this@psdpScreenPlainPx.toPx() }
    )
}

/**
 * Returns a percent-based dp from a plain number, using landscape in place of the receiver when
 * both mode and qualifier match. Example: 50.phdpScreen(landscape = 30, ...) in the matching mode
 * with a qualifier value of 720 against smallWidthDp 600 gives px = 30 and devQualifier (or
 * HEIGHT). With a qualifier value of 411 it gives px = 50 and HEIGHT, and the caller's
 * devQualifier is ignored.
 */
@Composable
fun Number.phdpScreen(
    landscape: Number,
    currentMode: UiModeType,
    smallWidthCmp: DpQualifier,
    smallWidthDp: Number,
    devQualifier: DpQualifier? = null,
    limitWidth: Boolean = false,
    usePercent: Boolean = false,
    ratio: Float? = null
): Dp {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    // The same two-part check as the other functions: mode equality and a qualifier value at or
    // above smallWidthDp.
    val isCorrectUiMode = getCurrentUiModeType() == currentMode
    val isCorrectSw = getQualifierValue(smallWidthCmp, config) >= smallWidthDp.toFloat()

    val isQualifierVariant = isCorrectUiMode && isCorrectSw
    // px is the size fed to the key and the calculator; it holds the chosen number as given, not a
    // converted pixel count.
    val px = if (isQualifierVariant) landscape.toFloat() else this.toFloat()
    // Outside the qualifier variant the height is always the reference
    val dpQualifier =
        if (isQualifierVariant) devQualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT

    val isLandscape = config.orientation == ORIENTATION_LANDSCAPE

    // Both the key and the stamp are built from the already chosen px and qualifier, so no match
    // flag or originalDp is passed here.
    return rememberPercentDp(
        DimenCache.buildKey(
            px,
            isLandscape,
            limitWidth,
            DimenCache.CalcType.PERCENT,
            dpQualifier,
            inverter = Inverter.DEFAULT,
            usePercent,
            DimenCache.ValueType.DP,
            ratio
        ),
        layoutRememberStamp(config, context),
        context,
        px,
        config,
        dpQualifier,
        Inverter.DEFAULT,
        limitWidth,
        usePercent,
        ratio
    )
}

/**
 * Pixel counterpart of Number.phdpScreen, with the same choice of input size and qualifier,
 * returning a Float from rememberPercentPxFromDp. Unlike the Plain forms, it passes no originalDp
 * or match flag.
 */
@Composable
fun Number.phdpScreenPx(
    landscape: Number,
    currentMode: UiModeType,
    smallWidthCmp: DpQualifier,
    smallWidthDp: Number,
    devQualifier: DpQualifier? = null,
    limitWidth: Boolean = false,
    usePercent: Boolean = false,
    ratio: Float? = null
): Float {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    // Density is read only here among the Number forms, because the pixel stamp needs it.
    val density = LocalDensity.current
    val isCorrectUiMode = getCurrentUiModeType() == currentMode
    val isCorrectSw = getQualifierValue(smallWidthCmp, config) >= smallWidthDp.toFloat()

    val isQualifierVariant = isCorrectUiMode && isCorrectSw
    val px = if (isQualifierVariant) landscape.toFloat() else this.toFloat()
    // Outside the qualifier variant the height is always the reference
    val dpQualifier =
        if (isQualifierVariant) devQualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT

    val isLandscape = config.orientation == ORIENTATION_LANDSCAPE

    // The key uses ValueType.PX, and the stamp wraps the layout stamp with density, so a density
    // change alters the stamp even when the layout stamp stays the same.
    return rememberPercentPxFromDp(
        DimenCache.buildKey(
            px,
            isLandscape,
            limitWidth,
            DimenCache.CalcType.PERCENT,
            dpQualifier,
            inverter = Inverter.DEFAULT,
            usePercent,
            DimenCache.ValueType.PX,
            ratio
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        px,
        config,
        dpQualifier,
        Inverter.DEFAULT,
        limitWidth,
        usePercent,
        ratio
    )
}

/**
 * Uses the same mode and qualifier check as Number.phdpScreen, but falls back to the receiver's dp
 * value. It also uses devQualifier whether or not the variant matches, and uses HEIGHT only when
 * devQualifier is null.
 */
@Composable
fun Dp.phdpScreen(
    landscape: Number,
    currentMode: UiModeType,
    smallWidthCmp: DpQualifier,
    smallWidthDp: Number,
    devQualifier: DpQualifier? = null,
    limitWidth: Boolean = false,
    usePercent: Boolean = false,
    ratio: Float? = null
): Dp {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val isCorrectUiMode = getCurrentUiModeType() == currentMode
    val isCorrectSw = getQualifierValue(smallWidthCmp, config) >= smallWidthDp.toFloat()

    val isQualifierVariant = isCorrectUiMode && isCorrectSw
    // this.value is the raw dp number, so 16.dp falls back to an input of 16f when the variant
    // does not match.
    val px = if (isQualifierVariant) landscape.toFloat() else this.value
    // Unlike the Number forms, the qualifier here does not depend on isQualifierVariant.
    val dpQualifier =
        devQualifier ?: DpQualifier.HEIGHT

    val isLandscape = config.orientation == ORIENTATION_LANDSCAPE

    return rememberPercentDp(
        DimenCache.buildKey(
            px,
            isLandscape,
            limitWidth,
            DimenCache.CalcType.PERCENT,
            dpQualifier,
            inverter = Inverter.DEFAULT,
            usePercent,
            DimenCache.ValueType.DP,
            ratio
        ),
        layoutRememberStamp(config, context),
        context,
        px,
        config,
        dpQualifier,
        Inverter.DEFAULT,
        limitWidth,
        usePercent,
        ratio
    )
}

/**
 * Always uses landscape as the input and passes the receiver unchanged as originalDp together with
 * the match flag, so rememberPercentDp decides which of the two applies.
 */
@Composable
fun Dp.phdpScreenPlain(
    landscape: Number,
    currentMode: UiModeType,
    smallWidthCmp: DpQualifier,
    smallWidthDp: Number,
    devQualifier: DpQualifier? = null,
    limitWidth: Boolean = false,
    usePercent: Boolean = false,
    ratio: Float? = null
): Dp {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val isCorrectUiMode = getCurrentUiModeType() == currentMode
    val isCorrectSw = getQualifierValue(smallWidthCmp, config) >= smallWidthDp.toFloat()
    val isQualifierVariant = isCorrectUiMode && isCorrectSw
    // Unlike phdpScreen, px here does not depend on isQualifierVariant; the flag is only
    // forwarded.
    val px = landscape.toFloat()

    val dpQualifier =
        devQualifier ?: DpQualifier.HEIGHT

    val isLandscape = config.orientation == ORIENTATION_LANDSCAPE

    // The key carries ValueType.DP and the layout stamp only, since a dp result has no density
    // input here.
    return rememberPercentDp(
        DimenCache.buildKey(
            px,
            isLandscape,
            limitWidth,
            DimenCache.CalcType.PERCENT,
            dpQualifier,
            inverter = Inverter.DEFAULT,
            usePercent,
            DimenCache.ValueType.DP,
            ratio
        ),
        layoutRememberStamp(config, context),
        context,
        px,
        config,
        dpQualifier,
        Inverter.DEFAULT,
        limitWidth,
        usePercent,
        ratio,
        isQualifierVariant,
        this
    )
}

/**
 * Pixel counterpart of Dp.phdpScreen: the fallback input is the receiver's dp value, the reference
 * is devQualifier or HEIGHT, and the result is a Float.
 */
@Composable
fun Dp.phdpScreenPx(
    landscape: Number,
    currentMode: UiModeType,
    smallWidthCmp: DpQualifier,
    smallWidthDp: Number,
    devQualifier: DpQualifier? = null,
    limitWidth: Boolean = false,
    usePercent: Boolean = false,
    ratio: Float? = null
): Float {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isCorrectUiMode = getCurrentUiModeType() == currentMode
    val isCorrectSw = getQualifierValue(smallWidthCmp, config) >= smallWidthDp.toFloat()

    val isQualifierVariant = isCorrectUiMode && isCorrectSw
    // When the variant does not match, px is the raw dp number of the receiver, for example 24f
    // for 24.dp.
    val px = if (isQualifierVariant) landscape.toFloat() else this.value
    val dpQualifier =
        devQualifier ?: DpQualifier.HEIGHT

    val isLandscape = config.orientation == ORIENTATION_LANDSCAPE

    // The stamp combines the layout stamp with density because the returned pixels scale with it.
    return rememberPercentPxFromDp(
        DimenCache.buildKey(
            px,
            isLandscape,
            limitWidth,
            DimenCache.CalcType.PERCENT,
            dpQualifier,
            inverter = Inverter.DEFAULT,
            usePercent,
            DimenCache.ValueType.PX,
            ratio
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        px,
        config,
        dpQualifier,
        Inverter.DEFAULT,
        limitWidth,
        usePercent,
        ratio
    )
}

/**
 * Behaves like psdpScreenPlainPx except that the reference qualifier defaults to HEIGHT instead of
 * smallest width.
 */
@Composable
fun Dp.phdpScreenPlainPx(
    landscape: Number,
    currentMode: UiModeType,
    smallWidthCmp: DpQualifier,
    smallWidthDp: Number,
    devQualifier: DpQualifier? = null,
    limitWidth: Boolean = false,
    usePercent: Boolean = false,
    ratio: Float? = null
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val config = LocalConfiguration.current
    val isCorrectUiMode = getCurrentUiModeType() == currentMode
    val isCorrectSw = getQualifierValue(smallWidthCmp, config) >= smallWidthDp.toFloat()

    val isQualifierVariant = isCorrectUiMode && isCorrectSw
    // landscape is always the input, and the match flag travels separately to
    // rememberPercentPxFromDp.
    val px = landscape.toFloat()
    val dpQualifier =
        devQualifier ?: DpQualifier.HEIGHT
    val isLandscape = config.orientation == ORIENTATION_LANDSCAPE

    // originalDp is converted to pixels with the current density before it is passed, so 10.dp at
    // a density of 2.75 arrives as 27.5f.
    return rememberPercentPxFromDp(
        DimenCache.buildKey(
            px,
            isLandscape,
            limitWidth,
            DimenCache.CalcType.PERCENT,
            dpQualifier,
            inverter = Inverter.DEFAULT,
            usePercent,
            DimenCache.ValueType.PX,
            ratio
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        px,
        config,
        dpQualifier,
        Inverter.DEFAULT,
        limitWidth,
        usePercent,
        ratio,
        isQualifierVariant,
        with(density) { this@phdpScreenPlainPx.toPx() }
    )
}

/*
 * Resolves a dp amount into a screen-percentage size for Compose, as dp or as pixels, and switches
 * to an alternative amount when both the current UI mode and a configuration qualifier reach a
 * threshold. Each function reads the context, configuration and, for pixel results, density from
 * composition locals, then picks the amount and qualifier. It builds a cache key from every input
 * that affects the result and a remember stamp from the configuration. Both go to
 * rememberPercentDp or rememberPercentPxFromDp, which compute and keep the value. The Plain
 * variants always key on the matched amount and pass the match flag and receiver on, so the
 * fallback is chosen downstream.
 */

// Screen-percentage dp helpers. They pick a value depending on the current UI mode
// and a qualifier threshold, then remember the result as dp or as pixels.
@Composable
public fun Number.pwdpScreen(whenMatchedDp: Number, uiModeType: UiModeType, qualifier: DpQualifier, value: Number, whenNotMatchedQualifier: DpQualifier? = null, isDivide: Boolean = false, isFillParentIfNegative: Boolean = false, customScale: Float? = null): Float {
    // These composition locals must be read inside composition, which is why every helper here is
    // @Composable.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Both the UI mode and the qualifier must match. For example, with the right mode but a
    // qualifier value of 500 against a threshold of 600, the receiver is used.
    val isMatchedUiMode = getCurrentUiModeType() == uiModeType
    // The comparison is inclusive, so a qualifier value of exactly 600 against a threshold of 600
    // counts as a match.
    val isMatchedQualifier = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val isTargetMatched = isMatchedUiMode && isMatchedQualifier
    // Example: receiver 20, whenMatchedDp 40; a match yields 40, otherwise 20.
    val realDpWithoutPercent = if (isTargetMatched) whenMatchedDp.toFloat() else this.toFloat()
    // On the Number receiver, whenNotMatchedQualifier applies only when the target matched; an
    // unmatched call always measures against WIDTH.
    val realQualifier = if (isTargetMatched) whenNotMatchedQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    // Orientation is part of the key, so portrait and landscape results are cached as separate
    // entries.
    val isTargetOrientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The value type DP in the key keeps this entry apart from the pixel variant built from the
    // same inputs.
    val key = DimenCache.buildKey(realDpWithoutPercent, isTargetOrientation, isDivide, CalcType.PERCENT, realQualifier, Inverter.DEFAULT, isFillParentIfNegative, DimenCache.ValueType.DP, customScale)
    // The stamp comes from the current configuration and context and is handed to the remember
    // helper along with the key.
    val layoutStamp = layoutRememberStamp(configuration, context)
    return rememberPercentDp(key, layoutStamp, context, realDpWithoutPercent, configuration, realQualifier, Inverter.DEFAULT, isDivide, isFillParentIfNegative, customScale).value
}

@Composable
public fun Number.pwdpScreenPx(whenMatchedDp: Number, uiModeType: UiModeType, qualifier: DpQualifier, value: Number, whenNotMatchedQualifier: DpQualifier? = null, isDivide: Boolean = false, isFillParentIfNegative: Boolean = false, customScale: Float? = null): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Density is read here because the result is converted to pixels.
    val density = LocalDensity.current
    val isMatchedUiMode = getCurrentUiModeType() == uiModeType
    val isMatchedQualifier = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val isTargetMatched = isMatchedUiMode && isMatchedQualifier
    val realDpWithoutPercent = if (isTargetMatched) whenMatchedDp.toFloat() else this.toFloat()
    // Same qualifier choice as the dp version: WIDTH unless matched and whenNotMatchedQualifier is
    // given.
    val realQualifier = if (isTargetMatched) whenNotMatchedQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val isTargetOrientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // PX in the key separates this entry from the dp result for identical inputs.
    val key = DimenCache.buildKey(realDpWithoutPercent, isTargetOrientation, isDivide, CalcType.PERCENT, realQualifier, Inverter.DEFAULT, isFillParentIfNegative, DimenCache.ValueType.PX, customScale)
    // Density is folded into the layout stamp before it is handed to the remember helper, unlike
    // the dp variants.
    val layoutStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    // The amount is still in dp here; rememberPercentPxFromDp receives density alongside it to
    // produce the pixel Float.
    return rememberPercentPxFromDp(key, layoutStamp, context, density, realDpWithoutPercent, configuration, realQualifier, Inverter.DEFAULT, isDivide, isFillParentIfNegative, customScale)
}

@Composable
public fun Dp.pwdpScreen(whenMatchedDp: Number, uiModeType: UiModeType, qualifier: DpQualifier, value: Number, whenNotMatchedQualifier: DpQualifier? = null, isDivide: Boolean = false, isFillParentIfNegative: Boolean = false, customScale: Float? = null): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isMatchedUiMode = getCurrentUiModeType() == uiModeType
    val isMatchedQualifier = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val isTargetMatched = isMatchedUiMode && isMatchedQualifier
    // The Dp receiver supplies its raw value, so 16.dp falls back to 16f when not matched.
    val realDpWithoutPercent = if (isTargetMatched) whenMatchedDp.toFloat() else this.value
    // Unlike the Number overloads, the Dp overloads use whenNotMatchedQualifier, or WIDTH, whether
    // or not the target matched.
    val realQualifier = whenNotMatchedQualifier ?: DpQualifier.WIDTH
    val isTargetOrientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key uses the selected amount, so the matched and unmatched cases get different entries.
    val key = DimenCache.buildKey(realDpWithoutPercent, isTargetOrientation, isDivide, CalcType.PERCENT, realQualifier, Inverter.DEFAULT, isFillParentIfNegative, DimenCache.ValueType.DP, customScale)
    val layoutStamp = layoutRememberStamp(configuration, context)
    return rememberPercentDp(key, layoutStamp, context, realDpWithoutPercent, configuration, realQualifier, Inverter.DEFAULT, isDivide, isFillParentIfNegative, customScale).value
}

@Composable
public fun Dp.pwdpScreenPx(whenMatchedDp: Number, uiModeType: UiModeType, qualifier: DpQualifier, value: Number, whenNotMatchedQualifier: DpQualifier? = null, isDivide: Boolean = false, isFillParentIfNegative: Boolean = false, customScale: Float? = null): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatchedUiMode = getCurrentUiModeType() == uiModeType
    val isMatchedQualifier = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val isTargetMatched = isMatchedUiMode && isMatchedQualifier
    // Same amount selection as Dp.pwdpScreen, using the receiver's raw dp value as the fallback.
    val realDpWithoutPercent = if (isTargetMatched) whenMatchedDp.toFloat() else this.value
    val realQualifier = whenNotMatchedQualifier ?: DpQualifier.WIDTH
    val isTargetOrientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Only the value type PX separates this key from Dp.pwdpScreen's key for the same inputs.
    val key = DimenCache.buildKey(realDpWithoutPercent, isTargetOrientation, isDivide, CalcType.PERCENT, realQualifier, Inverter.DEFAULT, isFillParentIfNegative, DimenCache.ValueType.PX, customScale)
    // Density is added to the stamp here as in the Number pixel variant.
    val layoutStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberPercentPxFromDp(key, layoutStamp, context, density, realDpWithoutPercent, configuration, realQualifier, Inverter.DEFAULT, isDivide, isFillParentIfNegative, customScale)
}

@Composable
public fun Dp.pwdpScreenPlain(whenMatchedDp: Number, uiModeType: UiModeType, qualifier: DpQualifier, value: Number, whenNotMatchedQualifier: DpQualifier? = null, isDivide: Boolean = false, isFillParentIfNegative: Boolean = false, customScale: Float? = null): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isMatchedUiMode = getCurrentUiModeType() == uiModeType
    val isMatchedQualifier = getQualifierValue(qualifier, configuration) >= value.toFloat()
    // The match result is not used to choose the amount here; it is passed to rememberPercentDp
    // instead.
    val matched = isMatchedUiMode && isMatchedQualifier
    // The key always carries whenMatchedDp, so matched and unmatched calls with the same arguments
    // share one key.
    val realDpWithoutPercent = whenMatchedDp.toFloat()
    val realQualifier = whenNotMatchedQualifier ?: DpQualifier.WIDTH
    val isTargetOrientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Orientation, divide and fill flags, and customScale remain in the key as in the other
    // variants.
    val key = DimenCache.buildKey(realDpWithoutPercent, isTargetOrientation, isDivide, CalcType.PERCENT, realQualifier, Inverter.DEFAULT, isFillParentIfNegative, DimenCache.ValueType.DP, customScale)
    val layoutStamp = layoutRememberStamp(configuration, context)
    // The receiver is kept as the plain value when the target is not matched.
    return rememberPercentDp(key, layoutStamp, context, realDpWithoutPercent, configuration, realQualifier, Inverter.DEFAULT, isDivide, isFillParentIfNegative, customScale, matched, this).value
}

@Composable
public fun Dp.pwdpScreenPlainPx(whenMatchedDp: Number, uiModeType: UiModeType, qualifier: DpQualifier, value: Number, whenNotMatchedQualifier: DpQualifier? = null, isDivide: Boolean = false, isFillParentIfNegative: Boolean = false, customScale: Float? = null): Float {
    val context = LocalContext.current
    // Density is needed both for the pixel result and to turn the receiver into pixels as a
    // fallback.
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val isMatchedUiMode = getCurrentUiModeType() == uiModeType
    val isMatchedQualifier = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val matched = isMatchedUiMode && isMatchedQualifier
    // As in the dp Plain variant, the percentage amount is always whenMatchedDp and the receiver
    // stays out of the key.
    val realDpWithoutPercent = whenMatchedDp.toFloat()
    val realQualifier = whenNotMatchedQualifier ?: DpQualifier.WIDTH
    val isTargetOrientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(realDpWithoutPercent, isTargetOrientation, isDivide, CalcType.PERCENT, realQualifier, Inverter.DEFAULT, isFillParentIfNegative, DimenCache.ValueType.PX, customScale)
    // The stamp combines the layout stamp with density, as in the other pixel variants.
    val layoutStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    // The fallback receiver is converted with density.toPx, so at density 2 a receiver of 10.dp is
    // passed as 20 pixels.
    return rememberPercentPxFromDp(key, layoutStamp, context, density, realDpWithoutPercent, configuration, realQualifier, Inverter.DEFAULT, isDivide, isFillParentIfNegative, customScale, matched, (density.run { this@pwdpScreenPlainPx.toPx() }))
}
