/*
 * Chooses between two sp text sizes during composition: the receiver is returned unless a device
 * condition holds, in which case `other` is returned instead. The condition is screen orientation,
 * the current UI mode type, a DpQualifier value reaching a threshold, or the mode and qualifier
 * tests together. Each rule has a TextUnit form and a Px form that converts the chosen size to a
 * Float pixel count through LocalDensity. The fs, fh and fw forms of each rule have the same body,
 * and all are @Composable because they read composition locals such as the configuration and
 * density.
 */
package com.caltario.dimens.dynamic.compose.fluid

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.currentUiModeType

// =============================================================================
// ROTATE (orientation)
// =============================================================================

@Composable
fun TextUnit.fwspRotatePlain(
    other: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): TextUnit {
    val config = LocalConfiguration.current
    val isRotated = when (orientation) {
        // Only an exact ORIENTATION_LANDSCAPE match counts, so a configuration reporting any other
        // orientation keeps the receiver.
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // For example, 14.sp.fwspRotatePlain(18.sp) yields 18.sp in landscape and 14.sp in portrait,
    // because the orientation argument defaults to LANDSCAPE.
    return if (isRotated) other else this
}

/**
 * Uses the same orientation test as fwspRotatePlain but returns the chosen size as pixels instead
 * of a TextUnit.
 */
@Composable
fun TextUnit.fwspRotatePlainPx(
    other: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current

    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The labelled this@ is required because inside density.run the plain this is the Density, not
    // the receiver size. toPx applies density and font scale, so 16.sp at density 2.0 and font
    // scale 1.0 gives 32f.
    return density.run { if (isRotated) other.toPx() else this@fwspRotatePlainPx.toPx() }
}

// =============================================================================
// UI MODE [PLAIN]
// =============================================================================

@Composable
fun TextUnit.fsspModePlain(
    other: TextUnit,
    mode: UiModeType
): TextUnit {
    // Only exact equality with the current UI mode type selects other; every non-matching mode
    // falls back to the receiver.
    return if (currentUiModeType == mode) other else this
}

@Composable
fun TextUnit.fsspModePlainPx(
    other: TextUnit,
    mode: UiModeType
): Float {
    val density = LocalDensity.current
    // The choice is made first, so only the selected size is converted to pixels.
    return density.run { if (currentUiModeType == mode) other.toPx() else this@fsspModePlainPx.toPx() }
}

@Composable
fun TextUnit.fhspModePlain(other: TextUnit, mode: UiModeType): TextUnit {
    // Applies the same rule as fsspModePlain; only the name differs.
    return if (currentUiModeType == mode) other else this
}

@Composable
fun TextUnit.fhspModePlainPx(other: TextUnit, mode: UiModeType): Float {
    val density = LocalDensity.current
    return density.run { if (currentUiModeType == mode) other.toPx() else this@fhspModePlainPx.toPx() }
}

@Composable
fun TextUnit.fwspModePlain(other: TextUnit, mode: UiModeType): TextUnit {
    // Applies the same rule as fsspModePlain.
    return if (currentUiModeType == mode) other else this
}

@Composable
fun TextUnit.fwspModePlainPx(other: TextUnit, mode: UiModeType): Float {
    val density = LocalDensity.current
    return density.run { if (currentUiModeType == mode) other.toPx() else this@fwspModePlainPx.toPx() }
}
// =============================================================================
// QUALIFIER (threshold) [PLAIN]
// =============================================================================

@Composable
fun TextUnit.fsspQualifierPlain(
    other: TextUnit,
    qualifier: DpQualifier,
    threshold: Number
): TextUnit {
    val config = LocalConfiguration.current
    // getQualifierValue reads the measurement named by the qualifier from the current
    // Configuration, and that value is compared as a Float.
    val value = getQualifierValue(qualifier, config)
    // The test is inclusive and threshold is widened with toFloat, so an Int 600 becomes 600f: a
    // value of 600 selects other, while 599.5 keeps the receiver.
    return if (value >= threshold.toFloat()) other else this
}

@Composable
fun TextUnit.fsspQualifierPlainPx(
    other: TextUnit,
    qualifier: DpQualifier,
    threshold: Number
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val value = getQualifierValue(qualifier, config)
    // Uses the same threshold test as fsspQualifierPlain, then converts the winning size to pixels
    // inside the Density scope.
    return density.run { if (value >= threshold.toFloat()) other.toPx() else this@fsspQualifierPlainPx.toPx() }
}

@Composable
fun TextUnit.fhspQualifierPlain(other: TextUnit, qualifier: DpQualifier, threshold: Number): TextUnit {
    val config = LocalConfiguration.current
    val value = getQualifierValue(qualifier, config)
    // Applies the same inclusive threshold rule as fsspQualifierPlain.
    return if (value >= threshold.toFloat()) other else this
}

@Composable
fun TextUnit.fhspQualifierPlainPx(other: TextUnit, qualifier: DpQualifier, threshold: Number): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val value = getQualifierValue(qualifier, config)
    return density.run { if (value >= threshold.toFloat()) other.toPx() else this@fhspQualifierPlainPx.toPx() }
}

@Composable
fun TextUnit.fwspQualifierPlain(other: TextUnit, qualifier: DpQualifier, threshold: Number): TextUnit {
    val config = LocalConfiguration.current
    val value = getQualifierValue(qualifier, config)
    // Applies the same inclusive threshold rule as fsspQualifierPlain.
    return if (value >= threshold.toFloat()) other else this
}

@Composable
fun TextUnit.fwspQualifierPlainPx(other: TextUnit, qualifier: DpQualifier, threshold: Number): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val value = getQualifierValue(qualifier, config)
    // Pixel form of fwspQualifierPlain; the threshold test runs before density is applied.
    return density.run { if (value >= threshold.toFloat()) other.toPx() else this@fwspQualifierPlainPx.toPx() }
}

// =============================================================================
// COMBINED MODE & QUALIFIER (Screen) [PLAIN]
// =============================================================================

@Composable
fun TextUnit.fsspScreenPlain(
    other: TextUnit,
    mode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number
): TextUnit {
    val config = LocalConfiguration.current
    val isMode = currentUiModeType == mode
    // Both conditions are evaluated before the decision, so the qualifier lookup runs even when
    // the mode does not match.
    val isSize = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // Both tests must pass to select other. For example, a matching mode with a qualifier value of
    // 500 against threshold 600 still returns the receiver.
    return if (isMode && isSize) other else this
}

@Composable
fun TextUnit.fsspScreenPlainPx(
    other: TextUnit,
    mode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isMode = currentUiModeType == mode
    val isSize = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // The two Boolean tests are computed outside density.run because neither depends on density;
    // only the final size conversion does.
    return density.run { if (isMode && isSize) other.toPx() else this@fsspScreenPlainPx.toPx() }
}

@Composable
fun TextUnit.fhspScreenPlain(
    other: TextUnit,
    mode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number
): TextUnit {
    val config = LocalConfiguration.current
    val isMode = currentUiModeType == mode
    val isSize = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // Uses the same AND rule as fsspScreenPlain.
    return if (isMode && isSize) other else this
}

@Composable
fun TextUnit.fhspScreenPlainPx(
    other: TextUnit,
    mode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isMode = currentUiModeType == mode
    val isSize = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // Pixel form of fhspScreenPlain; both tests must hold before other is converted.
    return density.run { if (isMode && isSize) other.toPx() else this@fhspScreenPlainPx.toPx() }
}

@Composable
fun TextUnit.fwspScreenPlain(
    other: TextUnit,
    mode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number
): TextUnit {
    val config = LocalConfiguration.current
    val isMode = currentUiModeType == mode
    val isSize = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // Uses the same AND rule as fsspScreenPlain.
    return if (isMode && isSize) other else this
}

@Composable
fun TextUnit.fwspScreenPlainPx(
    other: TextUnit,
    mode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isMode = currentUiModeType == mode
    val isSize = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // If either the mode or the size test fails, the receiver size is the one converted to pixels.
    return density.run { if (isMode && isSize) other.toPx() else this@fwspScreenPlainPx.toPx() }
}
