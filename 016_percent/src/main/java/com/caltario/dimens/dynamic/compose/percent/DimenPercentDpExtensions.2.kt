/*
 * Each helper returns one of two caller-supplied Dp values, choosing the matched value only when a
 * condition on the current environment holds: the device orientation, the value read from
 * currentUiModeType, or a value from getQualifierValue compared against a threshold. The Screen
 * variants require both the UI mode and the qualifier checks to pass. Every Plain function has a
 * Px twin that runs the same selection and then converts the chosen Dp to pixels with
 * LocalDensity. The ps, ph and pw families have identical bodies, so only the arguments passed in
 * decide the outcome.
 */
package com.caltario.dimens.dynamic.compose.percent

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.currentUiModeType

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
