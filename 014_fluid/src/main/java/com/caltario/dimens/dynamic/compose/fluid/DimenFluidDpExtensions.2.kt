/*
 * Each function returns either its receiver or altValue, and picks altValue only when a test on
 * the current state passes. The tests are the device orientation, the type from
 * getCurrentUiModeType, a getQualifierValue result reaching a threshold, or that type and that
 * threshold together. The Px forms make the same choice and then turn the chosen Dp into pixels
 * through LocalDensity. The tests read composition locals while composing, so the result can
 * change when the scope recomposes. The fs, fh and fw forms have the same bodies and differ only
 * in name.
 */
package com.caltario.dimens.dynamic.compose.fluid

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType

// Composable functions that pick between two values by orientation, UI mode, or a qualifier
// threshold, in both dp and pixel forms.
@Composable
fun Dp.fwdpRotatePlain(altValue: Dp, orientation: Orientation = Orientation.LANDSCAPE): Dp {
    // Reading LocalConfiguration ties the result to the current configuration, so a rotation that
    // recomposes this scope switches the returned value.
    val configuration = LocalConfiguration.current

    // targetValue is true only when the requested orientation matches the configuration: with the
    // default LANDSCAPE, a landscape screen gives altValue and a portrait one gives the receiver.
    val targetValue = when (orientation) {
        Orientation.LANDSCAPE -> {
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }
        Orientation.PORTRAIT -> {
            configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        }
        else -> {
            false
        }
    }

    return if (targetValue) altValue else this
}

@Composable
fun Dp.fwdpRotatePlainPx(altValue: Dp, orientation: Orientation = Orientation.LANDSCAPE): Float {
    val configuration = LocalConfiguration.current
    // The density converts the chosen Dp to pixels; the orientation test itself does not depend on
    // it.
    val density = LocalDensity.current

    val targetValue = when (orientation) {
        Orientation.LANDSCAPE -> {
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }
        Orientation.PORTRAIT -> {
            configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        }
        else -> {
            false
        }
    }

    // toPx multiplies by the density scale, so 24.dp at density 2.5 gives 60f; the this@ label is
    // needed because a bare this inside with(density) would be the Density.
    return with(density) { if (targetValue) altValue.toPx() else this@fwdpRotatePlainPx.toPx() }
}

@Composable
fun Dp.fsdpModePlain(altValue: Dp, type: UiModeType): Dp {
    // The match is exact equality with the current type: altValue in the matching mode, the
    // receiver in every other mode.
    return if (getCurrentUiModeType() == type) altValue else this
}

@Composable
fun Dp.fsdpModePlainPx(altValue: Dp, type: UiModeType): Float {
    val density = LocalDensity.current


    // Same choice as fsdpModePlain, then the chosen Dp is converted, so 16.dp at density 2.0
    // yields 32f.
    return with(density) { if (getCurrentUiModeType() == type) altValue.toPx() else this@fsdpModePlainPx.toPx() }
}

@Composable
fun Dp.fhdpModePlain(altValue: Dp, type: UiModeType): Dp {
    // Same test as fsdpModePlain.
    return if (getCurrentUiModeType() == type) altValue else this
}

@Composable
fun Dp.fhdpModePlainPx(altValue: Dp, type: UiModeType): Float {
    val density = LocalDensity.current


    return with(density) { if (getCurrentUiModeType() == type) altValue.toPx() else this@fhdpModePlainPx.toPx() }
}

@Composable
fun Dp.fwdpModePlain(altValue: Dp, type: UiModeType): Dp {
    // Same test as fsdpModePlain.
    return if (getCurrentUiModeType() == type) altValue else this
}

@Composable
fun Dp.fwdpModePlainPx(altValue: Dp, type: UiModeType): Float {
    val density = LocalDensity.current


    return with(density) { if (getCurrentUiModeType() == type) altValue.toPx() else this@fwdpModePlainPx.toPx() }
}

@Composable
fun Dp.fsdpQualifierPlain(altValue: Dp, qualifier: DpQualifier, threshold: Number): Dp {
    val configuration = LocalConfiguration.current

    // The comparison is inclusive and uses the threshold as a Float: with threshold 600, a
    // qualifier value of exactly 600 already gives altValue and 599 keeps the receiver.
    return if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) altValue else this
}

@Composable
fun Dp.fsdpQualifierPlainPx(altValue: Dp, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // The threshold test runs before the pixel conversion, so density affects only the size of the
    // result, never which value wins.
    return with(density) { if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) altValue.toPx() else this@fsdpQualifierPlainPx.toPx() }
}

@Composable
fun Dp.fhdpQualifierPlain(altValue: Dp, qualifier: DpQualifier, threshold: Number): Dp {
    val configuration = LocalConfiguration.current

    // Same threshold test as fsdpQualifierPlain.
    return if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) altValue else this
}

@Composable
fun Dp.fhdpQualifierPlainPx(altValue: Dp, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    return with(density) { if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) altValue.toPx() else this@fhdpQualifierPlainPx.toPx() }
}

@Composable
fun Dp.fwdpQualifierPlain(altValue: Dp, qualifier: DpQualifier, threshold: Number): Dp {
    val configuration = LocalConfiguration.current

    // Same threshold test as fsdpQualifierPlain.
    return if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) altValue else this
}

@Composable
fun Dp.fwdpQualifierPlainPx(altValue: Dp, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    return with(density) { if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) altValue.toPx() else this@fwdpQualifierPlainPx.toPx() }
}

@Composable
fun Dp.fsdpScreenPlain(altValue: Dp, type: UiModeType, qualifier: DpQualifier, threshold: Number): Dp {
    val configuration = LocalConfiguration.current

    // Both tests run before they are combined, so getQualifierValue runs even when the mode does
    // not match.
    val isUiModeTypeCorrect = getCurrentUiModeType() == type
    val isQualifierCorrect = getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    // altValue needs both tests: matching mode with value 720 against threshold 600 gives
    // altValue; matching mode with 480, or any other mode, gives the receiver.
    return if (isUiModeTypeCorrect && isQualifierCorrect) altValue else this
}

@Composable
fun Dp.fsdpScreenPlainPx(altValue: Dp, type: UiModeType, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isUiModeTypeCorrect = getCurrentUiModeType() == type
    val isQualifierCorrect = getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    // The choice matches fsdpScreenPlain, and only the winning Dp is converted to pixels.
    return with(density) { if (isUiModeTypeCorrect && isQualifierCorrect) altValue.toPx() else this@fsdpScreenPlainPx.toPx() }
}

@Composable
fun Dp.fhdpScreenPlain(altValue: Dp, type: UiModeType, qualifier: DpQualifier, threshold: Number): Dp {
    val configuration = LocalConfiguration.current

    val isUiModeTypeCorrect = getCurrentUiModeType() == type
    val isQualifierCorrect = getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    // Same combined test as fsdpScreenPlain.
    return if (isUiModeTypeCorrect && isQualifierCorrect) altValue else this
}

@Composable
fun Dp.fhdpScreenPlainPx(altValue: Dp, type: UiModeType, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isUiModeTypeCorrect = getCurrentUiModeType() == type
    val isQualifierCorrect = getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    // Same combined test as fsdpScreenPlain, then the chosen Dp becomes pixels.
    return with(density) { if (isUiModeTypeCorrect && isQualifierCorrect) altValue.toPx() else this@fhdpScreenPlainPx.toPx() }
}

@Composable
fun Dp.fwdpScreenPlain(altValue: Dp, type: UiModeType, qualifier: DpQualifier, threshold: Number): Dp {
    val configuration = LocalConfiguration.current

    val isUiModeTypeCorrect = getCurrentUiModeType() == type
    val isQualifierCorrect = getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    // Same combined test as fsdpScreenPlain.
    return if (isUiModeTypeCorrect && isQualifierCorrect) altValue else this
}

@Composable
fun Dp.fwdpScreenPlainPx(altValue: Dp, type: UiModeType, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isUiModeTypeCorrect = getCurrentUiModeType() == type
    val isQualifierCorrect = getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    // Same combined test as fsdpScreenPlain, then the chosen Dp becomes pixels.
    return with(density) { if (isUiModeTypeCorrect && isQualifierCorrect) altValue.toPx() else this@fwdpScreenPlainPx.toPx() }
}
