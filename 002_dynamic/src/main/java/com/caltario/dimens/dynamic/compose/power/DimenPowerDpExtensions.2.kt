package com.caltario.dimens.dynamic.compose.power

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType

// Composable helper functions that pick between two dimension values based on screen orientation,
// UI mode, or a qualifier threshold, with variants that return the chosen value converted to pixels.
@Composable
fun Dp.pwwdpRotatePlain(
    alternateValue: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Dp {
    // Reading LocalConfiguration here subscribes the caller to configuration changes, so a
    // rotation recomposes with the new choice.
    val configuration = LocalConfiguration.current
    // The alternate value applies only while the device is in the requested orientation
    val isRotated = when (orientation) {
        // Any Orientation other than LANDSCAPE or PORTRAIT never matches, so this is returned
        // unchanged.
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isRotated) alternateValue else this
}

/**
 * Same selection as pwwdpRotatePlain, but the chosen Dp is returned as pixels for the current
 * density.
 */
@Composable
fun Dp.pwwdpRotatePlainPx(
    alternateValue: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val chosen = if (isRotated) alternateValue else this
    // toPx scales by the current density without rounding; 10.dp at density 2.625 gives 26.25f.
    return with(density) { chosen.toPx() }
}

/**
 * Returns alternateValue only on an exact UiModeType match; every other mode keeps this.
 */
@Composable
fun Dp.pwsdpModePlain(
    alternateValue: Dp,
    type: UiModeType
): Dp =
    if (getCurrentUiModeType() == type) alternateValue else this

@Composable
fun Dp.pwsdpModePlainPx(
    alternateValue: Dp,
    type: UiModeType
): Float {
    val density = LocalDensity.current
    val chosen = if (getCurrentUiModeType() == type) alternateValue else this
    return with(density) { chosen.toPx() }
}

/**
 * Body identical to pwsdpModePlain; the name prefix does not change the result.
 */
@Composable
fun Dp.pwhdpModePlain(
    alternateValue: Dp,
    type: UiModeType
): Dp =
    if (getCurrentUiModeType() == type) alternateValue else this

@Composable
fun Dp.pwhdpModePlainPx(
    alternateValue: Dp,
    type: UiModeType
): Float {
    val density = LocalDensity.current
    val chosen = if (getCurrentUiModeType() == type) alternateValue else this
    return with(density) { chosen.toPx() }
}

/**
 * Body identical to pwsdpModePlain; the name prefix does not change the result.
 */
@Composable
fun Dp.pwwdpModePlain(
    alternateValue: Dp,
    type: UiModeType
): Dp =
    if (getCurrentUiModeType() == type) alternateValue else this

@Composable
fun Dp.pwwdpModePlainPx(
    alternateValue: Dp,
    type: UiModeType
): Float {
    val density = LocalDensity.current
    val chosen = if (getCurrentUiModeType() == type) alternateValue else this
    return with(density) { chosen.toPx() }
}

/**
 * Picks alternateValue when the qualifier's current reading is at or above the threshold, so the
 * boundary is inclusive: a reading of 600 with value 600 returns alternateValue. The threshold is
 * widened to Float, so a Double argument can lose precision.
 */
@Composable
fun Dp.pwsdpQualifierPlain(
    alternateValue: Dp,
    qualifier: DpQualifier,
    value: Number
): Dp =
    if (qualifier.getQualifierValue(LocalConfiguration.current) >= value.toFloat()) alternateValue else this

/**
 * Pixel counterpart of pwsdpQualifierPlain, with the same inclusive threshold.
 */
@Composable
fun Dp.pwsdpQualifierPlainPx(
    alternateValue: Dp,
    qualifier: DpQualifier,
    value: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val chosen = if (qualifier.getQualifierValue(configuration) >= value.toFloat()) alternateValue else this
    return with(density) { chosen.toPx() }
}

@Composable
fun Dp.pwhdpQualifierPlain(
    alternateValue: Dp,
    qualifier: DpQualifier,
    value: Number
): Dp =
    if (qualifier.getQualifierValue(LocalConfiguration.current) >= value.toFloat()) alternateValue else this

@Composable
fun Dp.pwhdpQualifierPlainPx(
    alternateValue: Dp,
    qualifier: DpQualifier,
    value: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val chosen = if (qualifier.getQualifierValue(configuration) >= value.toFloat()) alternateValue else this
    return with(density) { chosen.toPx() }
}

@Composable
fun Dp.pwwdpQualifierPlain(
    alternateValue: Dp,
    qualifier: DpQualifier,
    value: Number
): Dp =
    if (qualifier.getQualifierValue(LocalConfiguration.current) >= value.toFloat()) alternateValue else this

@Composable
fun Dp.pwwdpQualifierPlainPx(
    alternateValue: Dp,
    qualifier: DpQualifier,
    value: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val chosen = if (qualifier.getQualifierValue(configuration) >= value.toFloat()) alternateValue else this
    return with(density) { chosen.toPx() }
}

/**
 * Returns alternateValue only when the UI mode matches and the qualifier reading is at or above
 * value; if either check fails, this is kept.
 */
@Composable
fun Dp.pwsdpScreenPlain(alternateValue: Dp,
                        type: UiModeType,
                        qualifier: DpQualifier,
                        value: Number): Dp {
    val configuration = LocalConfiguration.current
    // Both conditions are evaluated before being combined
    val isUiModeType = getCurrentUiModeType() == type
    // Inclusive threshold, the same as in pwsdpQualifierPlain.
    val isQualified = qualifier.getQualifierValue(configuration) >= value.toFloat()
    return if (isUiModeType && isQualified) alternateValue else this
}

/**
 * Pixel counterpart of pwsdpScreenPlain; both conditions must hold before alternateValue is
 * converted.
 */
@Composable
fun Dp.pwsdpScreenPlainPx(alternateValue: Dp,
                          type: UiModeType,
                          qualifier: DpQualifier,
                          value: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeType = getCurrentUiModeType() == type
    val isQualified = qualifier.getQualifierValue(configuration) >= value.toFloat()
    val chosen = if (isUiModeType && isQualified) alternateValue else this
    return with(density) { chosen.toPx() }
}

@Composable
fun Dp.pwhdpScreenPlain(alternateValue: Dp,
                        type: UiModeType,
                        qualifier: DpQualifier,
                        value: Number): Dp {
    val configuration = LocalConfiguration.current
    val isUiModeType = getCurrentUiModeType() == type
    val isQualified = qualifier.getQualifierValue(configuration) >= value.toFloat()
    return if (isUiModeType && isQualified) alternateValue else this
}

@Composable
fun Dp.pwhdpScreenPlainPx(alternateValue: Dp,
                          type: UiModeType,
                          qualifier: DpQualifier,
                          value: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeType = getCurrentUiModeType() == type
    val isQualified = qualifier.getQualifierValue(configuration) >= value.toFloat()
    val chosen = if (isUiModeType && isQualified) alternateValue else this
    return with(density) { chosen.toPx() }
}

@Composable
fun Dp.pwwdpScreenPlain(alternateValue: Dp,
                        type: UiModeType,
                        qualifier: DpQualifier,
                        value: Number): Dp {
    val configuration = LocalConfiguration.current
    val isUiModeType = getCurrentUiModeType() == type
    val isQualified = qualifier.getQualifierValue(configuration) >= value.toFloat()
    return if (isUiModeType && isQualified) alternateValue else this
}
