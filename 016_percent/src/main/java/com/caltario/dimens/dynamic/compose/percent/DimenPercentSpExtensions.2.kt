/*
 * Picks between a receiver text size and an alternative size inside Compose. The choice rests on
 * the current screen orientation, the UI mode type, a qualifier measurement checked against a
 * threshold, or UI mode and qualifier together. Each rule has a plain form that returns the chosen
 * TextUnit and a Px form that converts the chosen size to pixels with the current LocalDensity.
 * Conditions are read from composition locals and getCurrentUiModeType at call time, so a
 * configuration change recomposes callers and can flip the choice. The psp, phsp and pwsp groups
 * repeat the same selection logic under different names.
 */
package com.caltario.dimens.dynamic.compose.percent

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType

// --- 1. psp (旋转) ---
@Composable
fun TextUnit.pwspRotatePlain(altValue: TextUnit, orientation: Orientation = Orientation.LANDSCAPE): TextUnit {
    val configuration = LocalConfiguration.current
    // Orientation values other than LANDSCAPE and PORTRAIT never match, so the receiver is kept.
    // An undefined configuration orientation likewise fails both branches.
    val matched = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (matched) altValue else this
}

/**
 * Same orientation test as pwspRotatePlain, but the winner is converted to pixels. For example,
 * with density 2 and font scale 1, an alt of 20.sp in landscape yields 40f.
 */
@Composable
fun TextUnit.pwspRotatePlainPx(altValue: TextUnit, orientation: Orientation = Orientation.LANDSCAPE): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val matched = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The labelled this is needed because inside with(density) a bare this is the Density, not the
    // receiver TextUnit. Both sizes must be sp-based for toPx to accept them.
    return with(density) { if (matched) altValue.toPx() else this@pwspRotatePlainPx.toPx() }
}
// --- 2. psp (UI模式) ---
@Composable
fun TextUnit.psspModePlain(altValue: TextUnit, type: UiModeType): TextUnit {
    // The whole UiModeType is compared with equality, so only an exact mode match selects
    // altValue.
    return if (getCurrentUiModeType() == type) altValue else this
}

@Composable
fun TextUnit.psspModePlainPx(altValue: TextUnit, type: UiModeType): Float {
    val density = LocalDensity.current
    return with(density) {
        if (getCurrentUiModeType() == type) altValue.toPx()
        else this@psspModePlainPx.toPx()
    }
}
// --- 3. psp (属性解析 Qualifier) ---
@Composable
fun TextUnit.psspQualifierPlain(altValue: TextUnit, qualifier: DpQualifier, threshold: Number): TextUnit {
    val configuration = LocalConfiguration.current
    // threshold takes any Number and is compared as a Float, and the test is inclusive. A
    // qualifier value of 600 with threshold 600 selects altValue, while 599.5 keeps the receiver.
    return if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) altValue
    else this
}

@Composable
fun TextUnit.psspQualifierPlainPx(altValue: TextUnit, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        // Only the chosen size is converted, so the other TextUnit never goes through toPx.
        if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) altValue.toPx()
        else this@psspQualifierPlainPx.toPx()
    }
}

// --- phsp ---
@Composable
fun TextUnit.phspModePlain(altValue: TextUnit, type: UiModeType): TextUnit {
    // Same rule as psspModePlain; the ph prefix does not change how the size is selected.
    return if (getCurrentUiModeType() == type) altValue else this
}

@Composable
fun TextUnit.phspModePlainPx(altValue: TextUnit, type: UiModeType): Float {
    val density = LocalDensity.current
    return with(density) {
        if (getCurrentUiModeType() == type) altValue.toPx()
        else this@phspModePlainPx.toPx()
    }
}

@Composable
fun TextUnit.phspQualifierPlain(altValue: TextUnit, qualifier: DpQualifier, threshold: Number): TextUnit {
    val configuration = LocalConfiguration.current
    // Same inclusive threshold comparison as psspQualifierPlain.
    return if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) altValue
    else this
}

@Composable
fun TextUnit.phspQualifierPlainPx(altValue: TextUnit, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) altValue.toPx()
        else this@phspQualifierPlainPx.toPx()
    }
}

// --- pwsp ---
@Composable
fun TextUnit.pwspModePlain(altValue: TextUnit, type: UiModeType): TextUnit {
    // Same rule as psspModePlain, under the pwsp name.
    return if (getCurrentUiModeType() == type) altValue else this
}

@Composable
fun TextUnit.pwspModePlainPx(altValue: TextUnit, type: UiModeType): Float {
    val density = LocalDensity.current
    return with(density) {
        if (getCurrentUiModeType() == type) altValue.toPx()
        else this@pwspModePlainPx.toPx()
    }
}

@Composable
fun TextUnit.pwspQualifierPlain(altValue: TextUnit, qualifier: DpQualifier, threshold: Number): TextUnit {
    val configuration = LocalConfiguration.current
    // Same inclusive threshold comparison as psspQualifierPlain.
    return if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) altValue
    else this
}

@Composable
fun TextUnit.pwspQualifierPlainPx(altValue: TextUnit, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) altValue.toPx()
        else this@pwspQualifierPlainPx.toPx()
    }
}

// --- 4. psp (UI模式 + Qualifier, 两者都须匹配) ---
@Composable
fun TextUnit.psspScreenPlain(altValue: TextUnit, type: UiModeType, qualifier: DpQualifier, threshold: Number): TextUnit {
    val configuration = LocalConfiguration.current
    // Both conditions are computed before they are combined, so getQualifierValue always runs,
    // even when the mode already fails.
    val matchMode = getCurrentUiModeType() == type
    val matchQualifier = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // altValue needs both checks to pass. A matching mode with a qualifier value of 500 against
    // threshold 600 keeps the receiver.
    return if (matchMode && matchQualifier) altValue else this
}

@Composable
fun TextUnit.psspScreenPlainPx(altValue: TextUnit, type: UiModeType, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // The matches are resolved outside with(density), so the density scope only affects the final
    // conversion.
    val matchMode = getCurrentUiModeType() == type
    val matchQualifier = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    return with(density) {
        if (matchMode && matchQualifier) altValue.toPx()
        else this@psspScreenPlainPx.toPx()
    }
}

@Composable
fun TextUnit.phspScreenPlain(altValue: TextUnit, type: UiModeType, qualifier: DpQualifier, threshold: Number): TextUnit {
    val configuration = LocalConfiguration.current
    val matchMode = getCurrentUiModeType() == type
    val matchQualifier = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    return if (matchMode && matchQualifier) altValue else this
}

@Composable
fun TextUnit.phspScreenPlainPx(altValue: TextUnit, type: UiModeType, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val matchMode = getCurrentUiModeType() == type
    val matchQualifier = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    return with(density) {
        if (matchMode && matchQualifier) altValue.toPx()
        else this@phspScreenPlainPx.toPx()
    }
}

/**
 * Plain screen rule for pwsp. It returns a TextUnit and does no pixel conversion.
 */
@Composable
fun TextUnit.pwspScreenPlain(altValue: TextUnit, type: UiModeType, qualifier: DpQualifier, threshold: Number): TextUnit {
    val configuration = LocalConfiguration.current
    val matchMode = getCurrentUiModeType() == type
    val matchQualifier = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    return if (matchMode && matchQualifier) altValue else this
}
