package com.caltario.dimens.dynamic.compose.diagonal

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType

// Composable helpers that pick between a base and an alternate dp value by orientation,
// ui mode, or screen qualifier; the Px variants convert the chosen value to pixels.
@Composable
fun dgwdpRotatePlain(base: Dp, alternate: Dp, orientation: Orientation = Orientation.LANDSCAPE): Dp {
    // Reading LocalConfiguration ties this call to configuration changes, so the choice is redone
    // on rotation.
    val configuration = LocalConfiguration.current
    // Only a matching device orientation picks alternate. Any other Orientation value, or an
    // undefined or square device orientation, falls back to base.
    val useAlternate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (useAlternate) alternate else base
}
@Composable
fun dgwdpRotatePlainPx(base: Dp, alternate: Dp, orientation: Orientation = Orientation.LANDSCAPE): Float {
    val configuration = LocalConfiguration.current
    // Density is read alongside configuration so the pixel result also follows density changes.
    val density = LocalDensity.current
    val useAlternate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Only the chosen value is converted. toPx multiplies by density without rounding, so 10.dp at
    // density 2.5 gives 25f.
    return with(density) { if (useAlternate) alternate.toPx() else base.toPx() }
}
@Composable
fun dgsdpModePlain(base: Dp, alternate: Dp, type: UiModeType): Dp {
    // This needs exact equality with the current ui mode type. Any other type returns base.
    return if (getCurrentUiModeType() == type) alternate else base
}
@Composable
fun dgsdpModePlainPx(base: Dp, alternate: Dp, type: UiModeType): Float {
    val density = LocalDensity.current
    return with(density) { if (getCurrentUiModeType() == type) alternate.toPx() else base.toPx() }
}
@Composable
fun dghdpModePlain(base: Dp, alternate: Dp, type: UiModeType): Dp {
    return if (getCurrentUiModeType() == type) alternate else base
}
@Composable
fun dghdpModePlainPx(base: Dp, alternate: Dp, type: UiModeType): Float {
    val density = LocalDensity.current
    return with(density) { if (getCurrentUiModeType() == type) alternate.toPx() else base.toPx() }
}
@Composable
fun dgwdpModePlain(base: Dp, alternate: Dp, type: UiModeType): Dp {
    return if (getCurrentUiModeType() == type) alternate else base
}
@Composable
fun dgwdpModePlainPx(base: Dp, alternate: Dp, type: UiModeType): Float {
    val density = LocalDensity.current
    return with(density) { if (getCurrentUiModeType() == type) alternate.toPx() else base.toPx() }
}
@Composable
fun dgsdpQualifierPlain(base: Dp, alternate: Dp, qualifier: DpQualifier, number: Number): Dp {
    // The threshold is inclusive: with number 600 and a qualifier value of 600, alternate is
    // picked. number is widened to Float first, so passing 600 or 600.0 gives the same result.
    return if (getQualifierValue(qualifier, LocalConfiguration.current) >= number.toFloat()) alternate else base
}
@Composable
fun dgsdpQualifierPlainPx(base: Dp, alternate: Dp, qualifier: DpQualifier, number: Number): Float {
    // Both locals are read at the top so the pixel result follows configuration and density
    // changes.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        if (getQualifierValue(qualifier, configuration) >= number.toFloat()) alternate.toPx() else base.toPx()
    }
}
@Composable
fun dghdpQualifierPlain(base: Dp, alternate: Dp, qualifier: DpQualifier, number: Number): Dp {
    return if (getQualifierValue(qualifier, LocalConfiguration.current) >= number.toFloat()) alternate else base
}
@Composable
fun dghdpQualifierPlainPx(base: Dp, alternate: Dp, qualifier: DpQualifier, number: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        if (getQualifierValue(qualifier, configuration) >= number.toFloat()) alternate.toPx() else base.toPx()
    }
}
@Composable
fun dgwdpQualifierPlain(base: Dp, alternate: Dp, qualifier: DpQualifier, number: Number): Dp {
    return if (getQualifierValue(qualifier, LocalConfiguration.current) >= number.toFloat()) alternate else base
}
@Composable
fun dgwdpQualifierPlainPx(base: Dp, alternate: Dp, qualifier: DpQualifier, number: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        if (getQualifierValue(qualifier, configuration) >= number.toFloat()) alternate.toPx() else base.toPx()
    }
}
@Composable
fun dgsdpScreenPlain(base: Dp, alternate: Dp, type: UiModeType, qualifier: DpQualifier, number: Number): Dp {
    val configuration = LocalConfiguration.current
    // Both conditions are computed before the check, so the qualifier lookup runs even when the
    // mode does not match. Alternate needs both to hold.
    val modeMatches = getCurrentUiModeType() == type
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return if (modeMatches && qualifierMatches) alternate else base
}
@Composable
fun dgsdpScreenPlainPx(base: Dp, alternate: Dp, type: UiModeType, qualifier: DpQualifier, number: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val modeMatches = getCurrentUiModeType() == type
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= number.toFloat()
    // toPx is applied after the choice, so only one value is converted.
    return with(density) { if (modeMatches && qualifierMatches) alternate.toPx() else base.toPx() }
}
@Composable
fun dghdpScreenPlain(base: Dp, alternate: Dp, type: UiModeType, qualifier: DpQualifier, number: Number): Dp {
    val configuration = LocalConfiguration.current
    val modeMatches = getCurrentUiModeType() == type
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return if (modeMatches && qualifierMatches) alternate else base
}
@Composable
fun dghdpScreenPlainPx(base: Dp, alternate: Dp, type: UiModeType, qualifier: DpQualifier, number: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val modeMatches = getCurrentUiModeType() == type
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return with(density) { if (modeMatches && qualifierMatches) alternate.toPx() else base.toPx() }
}
@Composable
fun dgwdpScreenPlain(base: Dp, alternate: Dp, type: UiModeType, qualifier: DpQualifier, number: Number): Dp {
    val configuration = LocalConfiguration.current
    val modeMatches = getCurrentUiModeType() == type
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return if (modeMatches && qualifierMatches) alternate else base
}
