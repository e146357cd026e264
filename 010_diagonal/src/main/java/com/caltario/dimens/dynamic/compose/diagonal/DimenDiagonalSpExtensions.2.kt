package com.caltario.dimens.dynamic.compose.diagonal

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType

// Composable helpers that pick an sp value by screen orientation, UI mode, or qualifier threshold,
// in both sp and pixel forms.

@Composable
fun TextUnit.dgwspRotatePlain(
    rotateValue: TextUnit,
    referenceOrientation: Orientation = Orientation.LANDSCAPE
): TextUnit {
    // Reading LocalConfiguration ties the result to the current configuration, so the pick is
    // redone when the caller recomposes after a rotation.
    val configuration = LocalConfiguration.current

    // Only LANDSCAPE and PORTRAIT can match here. Any other Orientation value falls to false, so
    // the receiver is returned whatever the device orientation is.
    val isTargetOrientationActive = when (referenceOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    return if (isTargetOrientationActive) {
        rotateValue
    } else {
        this
    }
}

/**
 * This makes the same choice as dgwspRotatePlain but returns pixels for the current density.
 */
@Composable
fun TextUnit.dgwspRotatePlainPx(
    rotateValue: TextUnit,
    referenceOrientation: Orientation = Orientation.LANDSCAPE
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isTargetOrientationActive = when (referenceOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // This is captured because inside with(density) the receiver `this` is the Density, not this
    // TextUnit.
    val originalValue = this
    return if (isTargetOrientationActive) {
        // TextUnit.toPx accepts only sp values, so an em or unspecified TextUnit makes it throw.
        // For example, 14.sp at density 2.0 and font scale 1.0 gives 28f.
        with(density) { rotateValue.toPx() }
    } else {
        with(density) { originalValue.toPx() }
    }
}

@Composable
fun TextUnit.dgsspModePlain(
    targetValue: TextUnit,
    targetUiMode: UiModeType
): TextUnit {
    val currentUiMode = getCurrentUiModeType()

    // This needs exact equality with the current UiModeType. Any other mode, whatever it is, keeps
    // the receiver.
    return if (currentUiMode == targetUiMode) {
        targetValue
    } else {
        this
    }
}

/**
 * This is the pixel form of dgsspModePlain. The value chosen is converted with the density read
 * from this composition.
 */
@Composable
fun TextUnit.dgsspModePlainPx(
    targetValue: TextUnit,
    targetUiMode: UiModeType
): Float {
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()

    val originalValue = this
    return if (currentUiMode == targetUiMode) {
        with(density) { targetValue.toPx() }
    } else {
        with(density) { originalValue.toPx() }
    }
}

/**
 * The selection is the same as in dgsspModePlain. The prefix does not change the logic in this
 * file.
 */
@Composable
fun TextUnit.dghspModePlain(
    targetValue: TextUnit,
    targetUiMode: UiModeType
): TextUnit {
    val currentUiMode = getCurrentUiModeType()

    return if (currentUiMode == targetUiMode) {
        targetValue
    } else {
        this
    }
}

@Composable
fun TextUnit.dghspModePlainPx(
    targetValue: TextUnit,
    targetUiMode: UiModeType
): Float {
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()

    val originalValue = this
    return if (currentUiMode == targetUiMode) {
        with(density) { targetValue.toPx() }
    } else {
        with(density) { originalValue.toPx() }
    }
}

/**
 * The selection is the same as in dgsspModePlain. The prefix does not change the logic in this
 * file.
 */
@Composable
fun TextUnit.dgwspModePlain(
    targetValue: TextUnit,
    targetUiMode: UiModeType,
): TextUnit {
    val currentUiMode = getCurrentUiModeType()

    return if (currentUiMode == targetUiMode) {
        targetValue
    } else {
        this
    }
}

@Composable
fun TextUnit.dgwspModePlainPx(
    targetValue: TextUnit,
    targetUiMode: UiModeType,
): Float {
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()

    val originalValue = this
    return if (currentUiMode == targetUiMode) {
        with(density) { targetValue.toPx() }
    } else {
        with(density) { originalValue.toPx() }
    }
}

@Composable
fun TextUnit.dgsspQualifierPlain(
    targetValue: TextUnit,
    qualifier: DpQualifier,
    targetValueNumber: Number
): TextUnit {
    // The viewport value is taken for the given qualifier from the current configuration on every
    // call.
    val currentViewportValue = getQualifierValue(qualifier, LocalConfiguration.current)

    // The threshold is inclusive and compared as Float. With a qualifier value of 600, a
    // targetValueNumber of 600 already returns targetValue, while 601 keeps the receiver.
    return if (currentViewportValue >= targetValueNumber.toFloat()) {
        targetValue
    } else {
        this
    }
}

/**
 * This is the pixel form of dgsspQualifierPlain, with the same inclusive threshold.
 */
@Composable
fun TextUnit.dgsspQualifierPlainPx(
    targetValue: TextUnit,
    qualifier: DpQualifier,
    targetValueNumber: Number
): Float {
    val currentViewportValue = getQualifierValue(qualifier, LocalConfiguration.current)
    val density = LocalDensity.current

    val originalValue = this
    return if (currentViewportValue >= targetValueNumber.toFloat()) {
        with(density) { targetValue.toPx() }
    } else {
        with(density) { originalValue.toPx() }
    }
}

@Composable
fun TextUnit.dghspQualifierPlain(
    targetValue: TextUnit,
    qualifier: DpQualifier,
    targetValueNumber: Number
): TextUnit {
    val currentViewportValue = getQualifierValue(qualifier, LocalConfiguration.current)

    return if (currentViewportValue >= targetValueNumber.toFloat()) {
        targetValue
    } else {
        this
    }
}

@Composable
fun TextUnit.dghspQualifierPlainPx(
    targetValue: TextUnit,
    qualifier: DpQualifier,
    targetValueNumber: Number
): Float {
    val currentViewportValue = getQualifierValue(qualifier, LocalConfiguration.current)
    val density = LocalDensity.current

    val originalValue = this
    return if (currentViewportValue >= targetValueNumber.toFloat()) {
        with(density) { targetValue.toPx() }
    } else {
        with(density) { originalValue.toPx() }
    }
}

@Composable
fun TextUnit.dgwspQualifierPlain(
    targetValue: TextUnit,
    qualifier: DpQualifier,
    targetValueNumber: Number
): TextUnit {
    val currentViewportValue = getQualifierValue(qualifier, LocalConfiguration.current)

    return if (currentViewportValue >= targetValueNumber.toFloat()) {
        targetValue
    } else {
        this
    }
}

@Composable
fun TextUnit.dgwspQualifierPlainPx(
    targetValue: TextUnit,
    qualifier: DpQualifier,
    targetValueNumber: Number
): Float {
    val currentViewportValue = getQualifierValue(qualifier, LocalConfiguration.current)
    val density = LocalDensity.current

    val originalValue = this
    return if (currentViewportValue >= targetValueNumber.toFloat()) {
        with(density) { targetValue.toPx() }
    } else {
        with(density) { originalValue.toPx() }
    }
}

/**
 * Both conditions must hold: the UI mode matches and the qualifier value reaches the threshold. If
 * either fails, the receiver is kept.
 */
@Composable
fun TextUnit.dgsspScreenPlain(
    targetValue: TextUnit,
    targetUiMode: UiModeType,
    qualifier: DpQualifier,
    targetValueNumber: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val isUiModeActive = getCurrentUiModeType() == targetUiMode
    // Both flags are computed before the check, so the qualifier is read even when the UI mode
    // already fails.
    val isQualifierActive = getQualifierValue(qualifier, configuration) >= targetValueNumber.toFloat()

    return if (isUiModeActive && isQualifierActive) targetValue else this
}

/**
 * This is the pixel form of dgsspScreenPlain. Both TextUnits must be sp for the conversion.
 */
@Composable
fun TextUnit.dgsspScreenPlainPx(
    targetValue: TextUnit,
    targetUiMode: UiModeType,
    qualifier: DpQualifier,
    targetValueNumber: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeActive = getCurrentUiModeType() == targetUiMode
    val isQualifierActive = getQualifierValue(qualifier, configuration) >= targetValueNumber.toFloat()

    val originalValue = this
    return if (isUiModeActive && isQualifierActive) {
        with(density) { targetValue.toPx() }
    } else {
        with(density) { originalValue.toPx() }
    }
}

@Composable
fun TextUnit.dghspScreenPlain(
    targetValue: TextUnit,
    targetUiMode: UiModeType,
    qualifier: DpQualifier,
    targetValueNumber: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val isUiModeActive = getCurrentUiModeType() == targetUiMode
    val isQualifierActive = getQualifierValue(qualifier, configuration) >= targetValueNumber.toFloat()

    return if (isUiModeActive && isQualifierActive) targetValue else this
}

@Composable
fun TextUnit.dghspScreenPlainPx(
    targetValue: TextUnit,
    targetUiMode: UiModeType,
    qualifier: DpQualifier,
    targetValueNumber: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeActive = getCurrentUiModeType() == targetUiMode
    val isQualifierActive = getQualifierValue(qualifier, configuration) >= targetValueNumber.toFloat()

    val originalValue = this
    return if (isUiModeActive && isQualifierActive) {
        with(density) { targetValue.toPx() }
    } else {
        with(density) { originalValue.toPx() }
    }
}

@Composable
fun TextUnit.dgwspScreenPlain(
    targetValue: TextUnit,
    targetUiMode: UiModeType,
    qualifier: DpQualifier,
    targetValueNumber: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val isUiModeActive = getCurrentUiModeType() == targetUiMode
    val isQualifierActive = getQualifierValue(qualifier, configuration) >= targetValueNumber.toFloat()

    return if (isUiModeActive && isQualifierActive) targetValue else this
}
