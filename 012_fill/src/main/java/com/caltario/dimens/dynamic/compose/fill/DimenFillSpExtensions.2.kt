package com.caltario.dimens.dynamic.compose.fill

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.currentUiModeType

// Composable helpers that choose between two sp values by orientation,
// UI mode, and screen qualifier, returning either the TextUnit or its pixel Float.

@Composable
fun flwspRotatePlain(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): TextUnit {
    // Reading LocalConfiguration here subscribes the caller, so a rotation or resize recomposes it
    // with the new choice.
    val configuration = LocalConfiguration.current
    // With the default orientation argument, matchedValue applies only in landscape.
    return when (orientation) {
        Orientation.LANDSCAPE -> {
            // Any other configuration orientation, such as undefined or square, fails the test in
            // both branches and yields defaultValue.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                matchedValue
            } else {
                defaultValue
            }
        }
        Orientation.PORTRAIT -> {
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                matchedValue
            } else {
                defaultValue
            }
        }
    }
}

/**
 * This is the pixel form of flwspRotatePlain. It makes the same choice, then converts the result
 * with the current density and font scale.
 */
@Composable
fun flwspRotatePlainPx(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val configuration = LocalConfiguration.current
    // Reading LocalDensity subscribes to density and font-scale changes, so the returned pixels
    // are recomputed when either one changes.
    val density = LocalDensity.current
    return when (orientation) {
        Orientation.LANDSCAPE -> {
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // TextUnit.toPx accepts only sp, so an em or unspecified value throws here instead
                // of falling back. At density 2.0 and font scale 1.0, 16.sp becomes 32f.
                density.run { matchedValue.toPx() }
            } else {
                density.run { defaultValue.toPx() }
            }
        }
        Orientation.PORTRAIT -> {
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                density.run { matchedValue.toPx() }
            } else {
                density.run { defaultValue.toPx() }
            }
        }
    }
}

/**
 * Picks by UI mode alone. Orientation and screen size play no part.
 */
@Composable
fun flsspModePlain(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    type: UiModeType
): TextUnit {
    // Only an exact match with type selects matchedValue. Every other mode gets defaultValue.
    return if (currentUiModeType == type) {
        matchedValue
    } else {
        defaultValue
    }
}

@Composable
fun flsspModePlainPx(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    type: UiModeType
): Float {
    val density = LocalDensity.current
    return if (currentUiModeType == type) {
        density.run { matchedValue.toPx() }
    } else {
        density.run { defaultValue.toPx() }
    }
}

@Composable
fun flhspModePlain(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    type: UiModeType
): TextUnit {
    return if (currentUiModeType == type) {
        matchedValue
    } else {
        defaultValue
    }
}

@Composable
fun flhspModePlainPx(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    type: UiModeType
): Float {
    val density = LocalDensity.current
    return if (currentUiModeType == type) {
        density.run { matchedValue.toPx() }
    } else {
        density.run { defaultValue.toPx() }
    }
}

@Composable
fun flwspModePlain(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    type: UiModeType
): TextUnit {
    return if (currentUiModeType == type) {
        matchedValue
    } else {
        defaultValue
    }
}

@Composable
fun flwspModePlainPx(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    type: UiModeType
): Float {
    val density = LocalDensity.current
    return if (currentUiModeType == type) {
        density.run { matchedValue.toPx() }
    } else {
        density.run { defaultValue.toPx() }
    }
}

/**
 * Picks matchedValue when the given screen qualifier reaches number. UI mode is ignored.
 */
@Composable
fun flsspQualifierPlain(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val value = getQualifierValue(qualifier, configuration)
    // The threshold is inclusive, so a qualifier value of 600 with number 600 returns
    // matchedValue. number is narrowed to Float first, so a Double or Long beyond Float precision
    // is rounded before the compare.
    return if (value >= number.toFloat()) {
        matchedValue
    } else {
        defaultValue
    }
}

@Composable
fun flsspQualifierPlainPx(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val value = getQualifierValue(qualifier, configuration)
    return if (value >= number.toFloat()) {
        // Only the selected value is converted, so a non-sp value in the branch that is not taken
        // does not throw.
        density.run { matchedValue.toPx() }
    } else {
        density.run { defaultValue.toPx() }
    }
}

@Composable
fun flhspQualifierPlain(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val value = getQualifierValue(qualifier, configuration)
    return if (value >= number.toFloat()) {
        matchedValue
    } else {
        defaultValue
    }
}

@Composable
fun flhspQualifierPlainPx(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val value = getQualifierValue(qualifier, configuration)
    return if (value >= number.toFloat()) {
        density.run { matchedValue.toPx() }
    } else {
        density.run { defaultValue.toPx() }
    }
}

@Composable
fun flwspQualifierPlain(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val value = getQualifierValue(qualifier, configuration)
    return if (value >= number.toFloat()) {
        matchedValue
    } else {
        defaultValue
    }
}

@Composable
fun flwspQualifierPlainPx(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val value = getQualifierValue(qualifier, configuration)
    return if (value >= number.toFloat()) {
        density.run { matchedValue.toPx() }
    } else {
        density.run { defaultValue.toPx() }
    }
}

/**
 * Combines the mode test of flsspModePlain with the qualifier test of flsspQualifierPlain.
 */
@Composable
fun flsspScreenPlain(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val matchedUiModeType = currentUiModeType == type
    val value = getQualifierValue(qualifier, configuration)
    val matchQualifier = value >= number.toFloat()
    // Both tests must pass. A matching UI mode on a screen below the threshold, or the reverse,
    // still returns defaultValue. The qualifier value is computed even when the mode does not
    // match.
    return if (matchedUiModeType && matchQualifier) {
        matchedValue
    } else {
        defaultValue
    }
}

@Composable
fun flsspScreenPlainPx(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val matchedUiModeType = currentUiModeType == type
    val value = getQualifierValue(qualifier, configuration)
    val matchQualifier = value >= number.toFloat()
    return if (matchedUiModeType && matchQualifier) {
        density.run { matchedValue.toPx() }
    } else {
        density.run { defaultValue.toPx() }
    }
}

@Composable
fun flhspScreenPlain(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val matchedUiModeType = currentUiModeType == type
    val value = getQualifierValue(qualifier, configuration)
    val matchQualifier = value >= number.toFloat()
    return if (matchedUiModeType && matchQualifier) {
        matchedValue
    } else {
        defaultValue
    }
}

@Composable
fun flhspScreenPlainPx(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val matchedUiModeType = currentUiModeType == type
    val value = getQualifierValue(qualifier, configuration)
    val matchQualifier = value >= number.toFloat()
    return if (matchedUiModeType && matchQualifier) {
        density.run { matchedValue.toPx() }
    } else {
        density.run { defaultValue.toPx() }
    }
}

@Composable
fun flwspScreenPlain(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val matchedUiModeType = currentUiModeType == type
    val value = getQualifierValue(qualifier, configuration)
    val matchQualifier = value >= number.toFloat()
    return if (matchedUiModeType && matchQualifier) {
        matchedValue
    } else {
        defaultValue
    }
}
