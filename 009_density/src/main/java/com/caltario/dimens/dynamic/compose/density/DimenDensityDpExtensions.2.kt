package com.caltario.dimens.dynamic.compose.density

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType

// Density helpers that pick between two dimension values by screen rotation,
// UI mode, qualifier value, or a combination of these.

@Composable
@ReadOnlyComposable
fun Dp.dwdpRotatePlain(b: Dp, rotate: Orientation = Orientation.LANDSCAPE): Dp {
    val configuration = LocalConfiguration.current
    // Only LANDSCAPE and PORTRAIT can match. Any other Orientation falls through to false and
    // keeps the receiver.
    val isMatch = when (rotate) {
        // A configuration whose orientation is neither landscape nor portrait matches neither
        // branch, so the receiver is returned.
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isMatch) b else this
}

@Composable
@ReadOnlyComposable
fun Dp.dwdpRotatePlainPx(b: Dp, rotate: Orientation = Orientation.LANDSCAPE): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = when (rotate) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Inside with(density), a plain this means the Density, so the labelled receiver is needed to
    // reach the original Dp. The chosen value is converted to pixels at the current density, so
    // 16.dp at density 2.0 gives 32f.
    return with(density) { (if (isMatch) b else this@dwdpRotatePlainPx).toPx() }
}

@Composable
@ReadOnlyComposable
fun Dp.dsdpModePlain(b: Dp, mode: UiModeType): Dp {
    // b is returned only when the current UI mode equals mode exactly. Every other mode keeps the
    // receiver.
    val isMatch = getCurrentUiModeType() == mode
    return if (isMatch) b else this
}

@Composable
@ReadOnlyComposable
fun Dp.dsdpModePlainPx(b: Dp, mode: UiModeType): Float {
    val density = LocalDensity.current
    val isMatch = getCurrentUiModeType() == mode
    return with(density) { (if (isMatch) b else this@dsdpModePlainPx).toPx() }
}

@Composable
@ReadOnlyComposable
fun Dp.dhdpModePlain(b: Dp, mode: UiModeType): Dp {
    val isMatch = getCurrentUiModeType() == mode
    return if (isMatch) b else this
}

@Composable
@ReadOnlyComposable
fun Dp.dhdpModePlainPx(b: Dp, mode: UiModeType): Float {
    val density = LocalDensity.current
    val isMatch = getCurrentUiModeType() == mode
    return with(density) { (if (isMatch) b else this@dhdpModePlainPx).toPx() }
}

@Composable
@ReadOnlyComposable
fun Dp.dwdpModePlain(b: Dp, mode: UiModeType): Dp {
    val isMatch = getCurrentUiModeType() == mode
    return if (isMatch) b else this
}

@Composable
@ReadOnlyComposable
fun Dp.dwdpModePlainPx(b: Dp, mode: UiModeType): Float {
    val density = LocalDensity.current
    val isMatch = getCurrentUiModeType() == mode
    return with(density) { (if (isMatch) b else this@dwdpModePlainPx).toPx() }
}

@Composable
@ReadOnlyComposable
fun Dp.dsdpQualifierPlain(b: Dp, qualifier: DpQualifier, value: Number): Dp {
    val configuration = LocalConfiguration.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    // The threshold is inclusive, so with value 600 and a qualifier value of exactly 600, b is
    // returned. The argument is converted to Float before the comparison, whatever Number type is
    // passed.
    return if (qualifierValue >= value.toFloat()) b else this
}

@Composable
@ReadOnlyComposable
fun Dp.dsdpQualifierPlainPx(b: Dp, qualifier: DpQualifier, value: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    // Same inclusive threshold as the Dp variant. Only the chosen Dp is converted to pixels, so b
    // and the receiver are never mixed.
    return with(density) { (if (qualifierValue >= value.toFloat()) b else this@dsdpQualifierPlainPx).toPx() }
}

@Composable
@ReadOnlyComposable
fun Dp.dhdpQualifierPlain(b: Dp, qualifier: DpQualifier, value: Number): Dp {
    val configuration = LocalConfiguration.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    return if (qualifierValue >= value.toFloat()) b else this
}

@Composable
@ReadOnlyComposable
fun Dp.dhdpQualifierPlainPx(b: Dp, qualifier: DpQualifier, value: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    return with(density) { (if (qualifierValue >= value.toFloat()) b else this@dhdpQualifierPlainPx).toPx() }
}

@Composable
@ReadOnlyComposable
fun Dp.dwdpQualifierPlain(b: Dp, qualifier: DpQualifier, value: Number): Dp {
    val configuration = LocalConfiguration.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    return if (qualifierValue >= value.toFloat()) b else this
}

@Composable
@ReadOnlyComposable
fun Dp.dwdpQualifierPlainPx(b: Dp, qualifier: DpQualifier, value: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    return with(density) { (if (qualifierValue >= value.toFloat()) b else this@dwdpQualifierPlainPx).toPx() }
}

@Composable
@ReadOnlyComposable
fun Dp.dsdpScreenPlain(b: Dp, mode: UiModeType, qualifier: DpQualifier, value: Number): Dp {
    val configuration = LocalConfiguration.current
    val isMatch = getCurrentUiModeType() == mode
    val isQualified = getQualifierValue(qualifier, configuration) >= value.toFloat()
    // b is returned only when the UI mode and the qualifier threshold both hold. If either fails,
    // the receiver is kept.
    return if (isMatch && isQualified) b else this
}

@Composable
@ReadOnlyComposable
fun Dp.dsdpScreenPlainPx(
    b: Dp,
    mode: UiModeType,
    qualifier: DpQualifier,
    value: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = getCurrentUiModeType() == mode
    val isQualified = getQualifierValue(qualifier, configuration) >= value.toFloat()
    // Both conditions are computed before the choice, so the UI mode is read even when the
    // qualifier check fails.
    return with(density) { (if (isMatch && isQualified) b else this@dsdpScreenPlainPx).toPx() }
}

@Composable
@ReadOnlyComposable
fun Dp.dhdpScreenPlain(b: Dp, mode: UiModeType, qualifier: DpQualifier, value: Number): Dp {
    val configuration = LocalConfiguration.current
    val isMatch = getCurrentUiModeType() == mode
    val isQualified = getQualifierValue(qualifier, configuration) >= value.toFloat()
    return if (isMatch && isQualified) b else this
}

@Composable
@ReadOnlyComposable
fun Dp.dhdpScreenPlainPx(
    b: Dp,
    mode: UiModeType,
    qualifier: DpQualifier,
    value: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = getCurrentUiModeType() == mode
    val isQualified = getQualifierValue(qualifier, configuration) >= value.toFloat()
    return with(density) { (if (isMatch && isQualified) b else this@dhdpScreenPlainPx).toPx() }
}

@Composable
@ReadOnlyComposable
fun Dp.dwdpScreenPlain(b: Dp, mode: UiModeType, qualifier: DpQualifier, value: Number): Dp {
    val configuration = LocalConfiguration.current
    val isMatch = getCurrentUiModeType() == mode
    val isQualified = getQualifierValue(qualifier, configuration) >= value.toFloat()
    return if (isMatch && isQualified) b else this
}
