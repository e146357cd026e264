package com.caltario.dimens.dynamic.compose.fit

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
 * Returns matched while the device orientation equals the requested one, otherwise the receiver.
 */
@Composable
fun TextUnit.ftwspRotatePlain(
    matched: TextUnit, 
    orientation: Orientation = Orientation.LANDSCAPE
): TextUnit {
    val configuration = LocalConfiguration.current
    val isMatched = when (orientation) {
        // Reading LocalConfiguration.current makes the caller recompose when the configuration
        // changes, so a rotation re-evaluates this choice.
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isMatched) matched else this
}

@Composable
fun TextUnit.ftwspRotatePlainPx(
    matched: TextUnit, 
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatched = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val sp = if (isMatched) matched else this
    // toPx applies both density and font scale: 16.sp at density 2 and font scale 1.5 gives 48f.
    // It throws unless the chosen value is in sp, so em or Unspecified inputs fail here.
    return with(density) { sp.toPx() }
}

@Composable
fun TextUnit.ftsspModePlain(matched: TextUnit, type: UiModeType): TextUnit = if (currentUiModeType == type) matched else this

@Composable
fun TextUnit.ftsspModePlainPx(matched: TextUnit, type: UiModeType): Float {
    val density = LocalDensity.current
    val sp = if (currentUiModeType == type) matched else this
    return with(density) { sp.toPx() }
}

@Composable
fun TextUnit.fthspModePlain(matched: TextUnit, type: UiModeType): TextUnit = if (currentUiModeType == type) matched else this

@Composable
fun TextUnit.fthspModePlainPx(matched: TextUnit, type: UiModeType): Float {
    val density = LocalDensity.current
    val sp = if (currentUiModeType == type) matched else this
    return with(density) { sp.toPx() }
}

@Composable
fun TextUnit.ftwspModePlain(matched: TextUnit, type: UiModeType): TextUnit = if (currentUiModeType == type) matched else this

@Composable
fun TextUnit.ftwspModePlainPx(matched: TextUnit, type: UiModeType): Float {
    val density = LocalDensity.current
    val sp = if (currentUiModeType == type) matched else this
    return with(density) { sp.toPx() }
}

/**
 * Picks matched when the configuration's qualifier value reaches number, otherwise the receiver.
 */
@Composable
fun TextUnit.ftsspQualifierPlain(
    matched: TextUnit,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    // The threshold is inclusive: a qualifier value of 600 with number 600 selects matched. Any
    // Number is accepted and compared as Float, so 600 and 600.0 behave the same.
    val condition = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return if (condition) matched else this
}

@Composable
fun TextUnit.ftsspQualifierPlainPx(
    matched: TextUnit,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val condition = getQualifierValue(qualifier, configuration) >= number.toFloat()
    val sp = if (condition) matched else this
    return with(density) { sp.toPx() }
}

@Composable
fun TextUnit.fthspQualifierPlain(
    matched: TextUnit,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val condition = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return if (condition) matched else this
}

@Composable
fun TextUnit.fthspQualifierPlainPx(
    matched: TextUnit,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val condition = getQualifierValue(qualifier, configuration) >= number.toFloat()
    val sp = if (condition) matched else this
    return with(density) { sp.toPx() }
}

@Composable
fun TextUnit.ftwspQualifierPlain(
    matched: TextUnit,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val condition = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return if (condition) matched else this
}

@Composable
fun TextUnit.ftwspQualifierPlainPx(
    matched: TextUnit,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val condition = getQualifierValue(qualifier, configuration) >= number.toFloat()
    val sp = if (condition) matched else this
    return with(density) { sp.toPx() }
}

/**
 * Combines the UI mode check with the qualifier threshold; a mode mismatch alone keeps the
 * receiver.
 */
@Composable
fun TextUnit.ftsspScreenPlain(
    matched: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val condition1 = currentUiModeType == type
    val condition2 = getQualifierValue(qualifier, configuration) >= number.toFloat()
    // Both conditions must hold. Each is computed before this line, so the non-short-circuit and
    // evaluates nothing extra.
    val condition = condition1 and condition2
    return if (condition) matched else this
}

@Composable
fun TextUnit.ftsspScreenPlainPx(
    matched: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val condition1 = currentUiModeType == type
    val condition2 = getQualifierValue(qualifier, configuration) >= number.toFloat()
    val condition = condition1 and condition2
    val sp = if (condition) matched else this
    return with(density) { sp.toPx() }
}

@Composable
fun TextUnit.fthspScreenPlain(
    matched: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val condition1 = currentUiModeType == type
    val condition2 = getQualifierValue(qualifier, configuration) >= number.toFloat()
    val condition = condition1 and condition2
    return if (condition) matched else this
}

@Composable
fun TextUnit.fthspScreenPlainPx(
    matched: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val condition1 = currentUiModeType == type
    val condition2 = getQualifierValue(qualifier, configuration) >= number.toFloat()
    val condition = condition1 and condition2
    val sp = if (condition) matched else this
    return with(density) { sp.toPx() }
}
