package com.caltario.dimens.dynamic.compose.power

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// Top-level Compose helpers that resolve power-scaled sp values and px sizes
// depending on the current UI mode, and remember the results.

@Composable
fun TextUnit.pwsspModePx(
    customValue: Number,
    modeType: UiModeType,
    qualifier: DpQualifier? = null,
    scaleSp: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    // Reading these locals ties the result to the current configuration, context and density. A
    // change in any of them recomposes this call.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The custom value is used only while the given UI mode is active.
    val SDP = if (getCurrentUiModeType() == modeType) customValue.toFloat() else this.value
    // A null qualifier means smallest width in the sw forms. The height forms fall back to HEIGHT
    // instead.
    val finalQualifier = if (qualifier == null) DpQualifier.SMALL_WIDTH else qualifier
    // The PX value types match the Float px result, and scaleSp picks the scaled or unscaled one.
    val valueType = if (scaleSp) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // Any orientation other than landscape, including undefined, is treated as portrait.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    // The default inverter is always used, and callers cannot choose another.
    val inverter = Inverter.DEFAULT
    // The key repeats the inputs passed to the calculation below, so a parameter added to one list
    // has to be added to the other.
    return rememberPowerSpPx(
        DimenCache.buildKey(
            SDP, isLandscape, ignoreMultiWindows, calcType, finalQualifier, inverter,
            applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        SDP,
        configuration,
        finalQualifier,
        inverter,
        scaleSp,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK
    )
}

/**
 * Unlike pwsspModePx, the custom value is always the calculation input. The receiver and the mode
 * match are passed on as extra arguments.
 */
@Composable
fun TextUnit.pwsspModePlain(
    customValue: Number,
    modeType: UiModeType,
    qualifier: DpQualifier? = null,
    scaleSp: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val modeSpecified = getCurrentUiModeType() == modeType
    val finalQualifier = if (qualifier == null) DpQualifier.SMALL_WIDTH else qualifier
    // The custom value is the input whether or not the mode matches. The receiver goes along
    // separately.
    val SDP = customValue.toFloat()
    val valueType = if (scaleSp) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT
    // The receiver is handed over as the plain value, together with the mode match.
    return rememberPowerSp(
        DimenCache.buildKey(
            SDP, isLandscape, ignoreMultiWindows, calcType, finalQualifier, inverter,
            applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        SDP,
        configuration,
        finalQualifier,
        inverter,
        scaleSp,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
        modeSpecified,
        this
    )
}

/**
 * Works like pwsspModePlain, but the receiver is converted to px first and a Float in px comes
 * back.
 */
@Composable
fun TextUnit.pwsspModePlainPx(
    customValue: Number,
    modeType: UiModeType,
    qualifier: DpQualifier? = null,
    scaleSp: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val modeSpecified = getCurrentUiModeType() == modeType
    val finalQualifier = if (qualifier == null) DpQualifier.SMALL_WIDTH else qualifier
    val SDP = customValue.toFloat()
    val valueType = if (scaleSp) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT
    // The receiver is handed over in px as the plain value, together with the mode match.
    return rememberPowerSpPx(
        DimenCache.buildKey(
            SDP, isLandscape, ignoreMultiWindows, calcType, finalQualifier, inverter,
            applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        SDP,
        configuration,
        finalQualifier,
        inverter,
        scaleSp,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
        modeSpecified,
        with(density) { this@pwsspModePlainPx.toPx() }
    )
}

/**
 * The plain number receiver is used as the sp amount. The default qualifier is HEIGHT, and outside
 * the given mode it is forced to HEIGHT.
 */
@Composable
fun Number.pwhspModePx(
    customValue: Number,
    modeType: UiModeType,
    qualifier: DpQualifier? = null,
    scaleSp: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val modeSpecified = getCurrentUiModeType() == modeType
    // This is a var because the mode check below replaces even an explicitly passed qualifier.
    var finalQualifier = if (qualifier == null) DpQualifier.HEIGHT else qualifier
    // toFloat can round a large Long or Double. An Int 16 becomes 16f.
    val SDP = if (modeSpecified) customValue.toFloat() else this.toFloat()
    // Outside the given UI mode the height qualifier is always used.
    if (!modeSpecified) {
        finalQualifier = DpQualifier.HEIGHT
    }
    val valueType = if (scaleSp) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT
    return rememberPowerSpPx(
        DimenCache.buildKey(
            SDP, isLandscape, ignoreMultiWindows, calcType, finalQualifier, inverter,
            applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        SDP,
        configuration,
        finalQualifier,
        inverter,
        scaleSp,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK
    )
}

/**
 * Height-qualified form that returns a TextUnit. The custom value replaces the receiver only while
 * the mode matches.
 */
@Composable
fun TextUnit.pwhspMode(
    customValue: Number,
    modeType: UiModeType,
    qualifier: DpQualifier? = null,
    scaleSp: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The custom value is used only while the given UI mode is active.
    val SDP = if (getCurrentUiModeType() == modeType) customValue.toFloat() else this.value
    val finalQualifier = if (qualifier == null) DpQualifier.HEIGHT else qualifier
    // The non-PX value types match the TextUnit result rather than px.
    val valueType = if (scaleSp) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT
    return rememberPowerSp(
        DimenCache.buildKey(
            SDP, isLandscape, ignoreMultiWindows, calcType, finalQualifier, inverter,
            applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        SDP,
        configuration,
        finalQualifier,
        inverter,
        scaleSp,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK
    )
}

/**
 * Height-qualified form that returns px as a Float.
 */
@Composable
fun TextUnit.pwhspModePx(
    customValue: Number,
    modeType: UiModeType,
    qualifier: DpQualifier? = null,
    scaleSp: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The custom value is used only while the given UI mode is active.
    val SDP = if (getCurrentUiModeType() == modeType) customValue.toFloat() else this.value
    val finalQualifier = if (qualifier == null) DpQualifier.HEIGHT else qualifier
    val valueType = if (scaleSp) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT
    return rememberPowerSpPx(
        DimenCache.buildKey(
            SDP, isLandscape, ignoreMultiWindows, calcType, finalQualifier, inverter,
            applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        SDP,
        configuration,
        finalQualifier,
        inverter,
        scaleSp,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK
    )
}

/**
 * Height-qualified form of pwsspModePlain, with the same always-custom input and extra receiver
 * argument.
 */
@Composable
fun TextUnit.pwhspModePlain(
    customValue: Number,
    modeType: UiModeType,
    qualifier: DpQualifier? = null,
    scaleSp: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val modeSpecified = getCurrentUiModeType() == modeType
    val finalQualifier = if (qualifier == null) DpQualifier.HEIGHT else qualifier
    // The custom value is the input whether or not the mode matches. The receiver goes along
    // separately.
    val SDP = customValue.toFloat()
    val valueType = if (scaleSp) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT
    // The receiver is handed over as the plain value, together with the mode match.
    return rememberPowerSp(
        DimenCache.buildKey(
            SDP, isLandscape, ignoreMultiWindows, calcType, finalQualifier, inverter,
            applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        SDP,
        configuration,
        finalQualifier,
        inverter,
        scaleSp,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
        modeSpecified,
        this
    )
}
