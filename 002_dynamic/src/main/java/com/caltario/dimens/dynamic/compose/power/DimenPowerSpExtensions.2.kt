package com.caltario.dimens.dynamic.compose.power

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.currentUiModeType

/**
 * Returns alt only while the current configuration matches the requested orientation. Any other
 * Orientation value, or an undefined device orientation, yields default.
 */
@Composable
fun pwwspRotatePlain(default: TextUnit, alt: TextUnit, orientation: Orientation = Orientation.LANDSCAPE): TextUnit {
    // Reading LocalConfiguration here makes the caller recompose when the configuration changes,
    // so the choice follows a rotation.
    val configuration = LocalConfiguration.current
    // Use the alternative value when the device is in the requested orientation
    val flag = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (flag) alt else default
}

/**
 * Makes the same choice as pwwspRotatePlain, then converts it to pixels using the current density
 * and font scale.
 */
@Composable
fun pwwspRotatePlainPx(default: TextUnit, alt: TextUnit, orientation: Orientation = Orientation.LANDSCAPE): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val flag = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Density.toPx on a TextUnit accepts only sp units, so an em value throws here. Example: 16.sp
    // at density 2.0 and font scale 1.0 gives 32f.
    return with(density) {
        (if (flag) alt else default).toPx()
    }
}

/**
 * The mode must equal currentUiModeType exactly; any other mode returns default.
 */
@Composable
fun pwsspModePlain(default: TextUnit, alt: TextUnit, mode: UiModeType): TextUnit {
    val flag = currentUiModeType == mode
    return if (flag) alt else default
}

@Composable
fun pwsspModePlainPx(default: TextUnit, alt: TextUnit, mode: UiModeType): Float {
    val density = LocalDensity.current
    val flag = currentUiModeType == mode

    return with(density) {
        (if (flag) alt else default).toPx()
    }
}

/**
 * Has the same body as pwsspModePlain, so only the mode argument affects the result.
 */
@Composable
fun pwhspModePlain(default: TextUnit, alt: TextUnit, mode: UiModeType): TextUnit {
    val flag = currentUiModeType == mode
    return if (flag) alt else default
}

@Composable
fun pwhspModePlainPx(default: TextUnit, alt: TextUnit, mode: UiModeType): Float {
    val density = LocalDensity.current
    val flag = currentUiModeType == mode

    return with(density) {
        (if (flag) alt else default).toPx()
    }
}

@Composable
fun pwwspModePlain(default: TextUnit, alt: TextUnit, mode: UiModeType): TextUnit {
    val flag = currentUiModeType == mode
    return if (flag) alt else default
}

@Composable
fun pwwspModePlainPx(default: TextUnit, alt: TextUnit, mode: UiModeType): Float {
    val density = LocalDensity.current
    val flag = currentUiModeType == mode

    return with(density) {
        (if (flag) alt else default).toPx()
    }
}

/**
 * The comparison is inclusive: a qualifier value of 600 with qualifierValue 600 already selects
 * alt. qualifierValue may be any Number, such as 600 or 600.5, and is compared as a Float.
 */
@Composable
fun pwsspQualifierPlain(default: TextUnit, alt: TextUnit, qualifier: DpQualifier, qualifierValue: Number): TextUnit {
    // The alternative value applies once the screen qualifier reaches the given threshold
    val flag = getQualifierValue(qualifier, LocalConfiguration.current) >= qualifierValue.toFloat()
    return if (flag) alt else default
}

@Composable
fun pwsspQualifierPlainPx(default: TextUnit, alt: TextUnit, qualifier: DpQualifier, qualifierValue: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val flag = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()

    return with(density) {
        (if (flag) alt else default).toPx()
    }
}

/**
 * Has the same body as pwsspQualifierPlain. Only the qualifier argument decides which screen
 * measure is compared.
 */
@Composable
fun pwhspQualifierPlain(default: TextUnit, alt: TextUnit, qualifier: DpQualifier, qualifierValue: Number): TextUnit {
    val flag = getQualifierValue(qualifier, LocalConfiguration.current) >= qualifierValue.toFloat()
    return if (flag) alt else default
}

@Composable
fun pwhspQualifierPlainPx(default: TextUnit, alt: TextUnit, qualifier: DpQualifier, qualifierValue: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val flag = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()

    return with(density) {
        (if (flag) alt else default).toPx()
    }
}

@Composable
fun pwwspQualifierPlain(default: TextUnit, alt: TextUnit, qualifier: DpQualifier, qualifierValue: Number): TextUnit {
    val flag = getQualifierValue(qualifier, LocalConfiguration.current) >= qualifierValue.toFloat()
    return if (flag) alt else default
}

@Composable
fun pwwspQualifierPlainPx(default: TextUnit, alt: TextUnit, qualifier: DpQualifier, qualifierValue: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val flag = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()

    return with(density) {
        (if (flag) alt else default).toPx()
    }
}

/**
 * alt needs both the mode match and the qualifier threshold; if either fails, default is returned.
 */
@Composable
fun pwsspScreenPlain(default: TextUnit, alt: TextUnit, mode: UiModeType, qualifier: DpQualifier, qualifierValue: Number): TextUnit {
    val configuration = LocalConfiguration.current
    val modeMatches = currentUiModeType == mode
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val flag = modeMatches && qualifierMatches
    return if (flag) alt else default
}

/**
 * Applies the same rule as pwsspScreenPlain, and the sp-only limit on toPx still applies.
 */
@Composable
fun pwsspScreenPlainPx(default: TextUnit, alt: TextUnit, mode: UiModeType, qualifier: DpQualifier, qualifierValue: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val modeMatches = currentUiModeType == mode
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val flag = modeMatches && qualifierMatches

    return with(density) {
        (if (flag) alt else default).toPx()
    }
}

@Composable
fun pwhspScreenPlain(default: TextUnit, alt: TextUnit, mode: UiModeType, qualifier: DpQualifier, qualifierValue: Number): TextUnit {
    val configuration = LocalConfiguration.current
    val modeMatches = currentUiModeType == mode
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val flag = modeMatches && qualifierMatches
    return if (flag) alt else default
}

@Composable
fun pwhspScreenPlainPx(default: TextUnit, alt: TextUnit, mode: UiModeType, qualifier: DpQualifier, qualifierValue: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val modeMatches = currentUiModeType == mode
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val flag = modeMatches && qualifierMatches

    return with(density) {
        (if (flag) alt else default).toPx()
    }
}

@Composable
fun pwwspScreenPlain(default: TextUnit, alt: TextUnit, mode: UiModeType, qualifier: DpQualifier, qualifierValue: Number): TextUnit {
    val configuration = LocalConfiguration.current
    val modeMatches = currentUiModeType == mode
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val flag = modeMatches && qualifierMatches
    return if (flag) alt else default
}

@Composable
fun pwwspScreenPlainPx(default: TextUnit, alt: TextUnit, mode: UiModeType, qualifier: DpQualifier, qualifierValue: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val modeMatches = currentUiModeType == mode
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val flag = modeMatches && qualifierMatches

    return with(density) {
        (if (flag) alt else default).toPx()
    }
}
