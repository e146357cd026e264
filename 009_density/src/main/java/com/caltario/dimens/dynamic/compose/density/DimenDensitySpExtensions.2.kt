package com.caltario.dimens.dynamic.compose.density

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType

// ── Orientation ───────────────────────────────────────────────────────────

/**
 * Returns [altValue] Sp when the current [orientation] matches, otherwise [defaultValue].
 *
 * ```
 * val fontSize = dwspRotatePlain(16.sp, 20.sp, Orientation.LANDSCAPE)
 * val titlePx  = dwspRotatePlainPx(14.sp, 18.sp, Orientation.PORTRAIT)
 * ```
 */
@Composable
fun dwspRotatePlain(
    defaultValue: TextUnit,
    altValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): TextUnit {
    // Reading LocalConfiguration makes the caller recompose when the configuration changes, so the
    // result follows rotation without extra state.
    val configuration = LocalConfiguration.current

    // Any other Orientation value never matches and always yields defaultValue. A configuration
    // orientation of ORIENTATION_UNDEFINED also falls back to defaultValue.
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The chosen value is returned as given, with no density or font scaling, so an em value stays
    // em.
    return if (isMatch) altValue else defaultValue
}

@Composable
fun dwspRotatePlainPx(
    defaultValue: TextUnit,
    altValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    // Both locals are read on every call, so a change in either one recomposes the caller and
    // recomputes the pixel value.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Density.toPx only converts Sp units; an Em or Unspecified value throws here. At density 2.0
    // with fontScale 1.0, 16.sp becomes 32f pixels.
    return if (isMatch) with(density) { altValue.toPx() }
    else with(density) { defaultValue.toPx() }
}

// ── UI mode type ──────────────────────────────────────────────────────────

@Composable
fun dsspModePlain(defaultValue: TextUnit, altValue: TextUnit, type: UiModeType): TextUnit {
    // The mode check is exact equality, so only the one given type selects altValue.
    return if (getCurrentUiModeType() == type) altValue else defaultValue
}

@Composable
fun dsspModePlainPx(defaultValue: TextUnit, altValue: TextUnit, type: UiModeType): Float {
    val density = LocalDensity.current
    return if (getCurrentUiModeType() == type) with(density) { altValue.toPx() }
    else with(density) { defaultValue.toPx() }
}

/**
 * The body matches dsspModePlain; only the name differs.
 */
@Composable
fun dhspModePlain(defaultValue: TextUnit, altValue: TextUnit, type: UiModeType): TextUnit {
    return if (getCurrentUiModeType() == type) altValue else defaultValue
}

@Composable
fun dhspModePlainPx(defaultValue: TextUnit, altValue: TextUnit, type: UiModeType): Float {
    val density = LocalDensity.current
    return if (getCurrentUiModeType() == type) with(density) { altValue.toPx() }
    else with(density) { defaultValue.toPx() }
}

/**
 * The body matches dsspModePlain; only the name differs.
 */
@Composable
fun dwspModePlain(defaultValue: TextUnit, altValue: TextUnit, type: UiModeType): TextUnit {
    return if (getCurrentUiModeType() == type) altValue else defaultValue
}

@Composable
fun dwspModePlainPx(defaultValue: TextUnit, altValue: TextUnit, type: UiModeType): Float {
    val density = LocalDensity.current
    return if (getCurrentUiModeType() == type) with(density) { altValue.toPx() }
    else with(density) { defaultValue.toPx() }
}

// ── Qualifier ─────────────────────────────────────────────────────────────

@Composable
fun dsspQualifierPlain(
    defaultValue: TextUnit, altValue: TextUnit,
    qualifier: DpQualifier, number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    // The threshold is inclusive: with number 600, a qualifier value of exactly 600 already
    // selects altValue. Int and Double thresholds are both compared as Float.
    return if (getQualifierValue(qualifier, configuration) >= number.toFloat()) altValue else defaultValue
}

@Composable
fun dsspQualifierPlainPx(
    defaultValue: TextUnit, altValue: TextUnit,
    qualifier: DpQualifier, number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // The comparison runs before any conversion, so only the chosen value goes through toPx.
    return if (getQualifierValue(qualifier, configuration) >= number.toFloat()) with(density) { altValue.toPx() }
    else with(density) { defaultValue.toPx() }
}

/**
 * The body matches dsspQualifierPlain; only the name differs.
 */
@Composable
fun dhspQualifierPlain(
    defaultValue: TextUnit, altValue: TextUnit,
    qualifier: DpQualifier, number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    return if (getQualifierValue(qualifier, configuration) >= number.toFloat()) altValue else defaultValue
}

@Composable
fun dhspQualifierPlainPx(
    defaultValue: TextUnit, altValue: TextUnit,
    qualifier: DpQualifier, number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return if (getQualifierValue(qualifier, configuration) >= number.toFloat()) with(density) { altValue.toPx() }
    else with(density) { defaultValue.toPx() }
}

/**
 * The body matches dsspQualifierPlain; only the name differs.
 */
@Composable
fun dwspQualifierPlain(
    defaultValue: TextUnit, altValue: TextUnit,
    qualifier: DpQualifier, number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    return if (getQualifierValue(qualifier, configuration) >= number.toFloat()) altValue else defaultValue
}

@Composable
fun dwspQualifierPlainPx(
    defaultValue: TextUnit, altValue: TextUnit,
    qualifier: DpQualifier, number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return if (getQualifierValue(qualifier, configuration) >= number.toFloat()) with(density) { altValue.toPx() }
    else with(density) { defaultValue.toPx() }
}

// ── UI mode type + qualifier ──────────────────────────────────────────────

@Composable
fun dsspScreenPlain(
    defaultValue: TextUnit, altValue: TextUnit,
    type: UiModeType, qualifier: DpQualifier, number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val isMode = getCurrentUiModeType() == type
    // Both checks are computed up front rather than short-circuited, so the qualifier is read even
    // when the mode does not match.
    val isQualifier = getQualifierValue(qualifier, configuration) >= number.toFloat()
    // altValue needs both the mode and the qualifier to hold; if either fails, defaultValue is
    // returned.
    return if (isMode && isQualifier) altValue else defaultValue
}

@Composable
fun dsspScreenPlainPx(
    defaultValue: TextUnit, altValue: TextUnit,
    type: UiModeType, qualifier: DpQualifier, number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMode = getCurrentUiModeType() == type
    val isQualifier = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return if (isMode && isQualifier) with(density) { altValue.toPx() }
    else with(density) { defaultValue.toPx() }
}

/**
 * The body matches dsspScreenPlain; only the name differs.
 */
@Composable
fun dhspScreenPlain(
    defaultValue: TextUnit, altValue: TextUnit,
    type: UiModeType, qualifier: DpQualifier, number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val isMode = getCurrentUiModeType() == type
    val isQualifier = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return if (isMode && isQualifier) altValue else defaultValue
}

@Composable
fun dhspScreenPlainPx(
    defaultValue: TextUnit, altValue: TextUnit,
    type: UiModeType, qualifier: DpQualifier, number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMode = getCurrentUiModeType() == type
    val isQualifier = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return if (isMode && isQualifier) with(density) { altValue.toPx() }
    else with(density) { defaultValue.toPx() }
}

/**
 * The body matches dsspScreenPlain; only the name differs.
 */
@Composable
fun dwspScreenPlain(
    defaultValue: TextUnit, altValue: TextUnit,
    type: UiModeType, qualifier: DpQualifier, number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val isMode = getCurrentUiModeType() == type
    val isQualifier = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return if (isMode && isQualifier) altValue else defaultValue
}

@Composable
fun dwspScreenPlainPx(
    defaultValue: TextUnit, altValue: TextUnit,
    type: UiModeType, qualifier: DpQualifier, number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMode = getCurrentUiModeType() == type
    val isQualifier = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return if (isMode && isQualifier) with(density) { altValue.toPx() }
    else with(density) { defaultValue.toPx() }
}
