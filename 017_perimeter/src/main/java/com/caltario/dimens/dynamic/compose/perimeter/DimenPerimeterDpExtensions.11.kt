package com.caltario.dimens.dynamic.compose.perimeter

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Uses relativeSize and relativeQualifier only when the UI mode matches and the
// screen qualifier reaches thresholdValue; otherwise value with the WIDTH qualifier.
@Composable
fun prwdpScreen(
    value: Number,
    relativeSize: Number,
    modeType: UiModeType,
    qualifier: DpQualifier,
    thresholdValue: Number,
    relativeQualifier: DpQualifier? = null,
    preferMaxSize: Boolean = false,
    ignoreStatusBar: Boolean = false,
    mobile: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Both the UI mode and the qualifier threshold must hold; matching only one keeps value.
    val modeMatches = currentUiModeType == modeType
    // The threshold check is inclusive: with thresholdValue 600 and a qualifier value of exactly
    // 600, relativeSize is chosen.
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= thresholdValue.toFloat()
    val useRelative = modeMatches && qualifierMatches
    val dpValue = if (useRelative) relativeSize.toFloat() else value.toFloat()
    // relativeQualifier takes effect only together with relativeSize; if either condition fails,
    // or it is null, scaling falls back to WIDTH.
    val finalQualifier = if (!useRelative || relativeQualifier == null) DpQualifier.WIDTH else relativeQualifier
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // PERIMETER and DEFAULT are fixed for this whole family, which keeps these keys apart from
    // keys built with other calculation types.
    val calcType = CalcType.PERIMETER
    val inverter = Inverter.DEFAULT
    // The key holds the dp value, orientation, flags, qualifier and ValueType.DP, so DP and PX
    // results for the same input never share an entry; the layout stamp drives recomputation when
    // the configuration changes.
    return rememberPerimeterDp(
        DimenCache.buildKey(
            dpValue, isLandscape, preferMaxSize, calcType, finalQualifier, inverter, ignoreStatusBar,
            ValueType.DP, mobile
        ),
        layoutRememberStamp(configuration, context),
        context,
        dpValue,
        configuration,
        finalQualifier,
        inverter,
        preferMaxSize,
        ignoreStatusBar,
        mobile
    )
}

/**
 * [ValueType.PX]
 */
@Composable
fun prwdpScreenPx(
    value: Number,
    relativeSize: Number,
    modeType: UiModeType,
    qualifier: DpQualifier,
    thresholdValue: Number,
    relativeQualifier: DpQualifier? = null,
    preferMaxSize: Boolean = false,
    ignoreStatusBar: Boolean = false,
    mobile: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Density feeds both the remember stamp and the pixel conversion.
    val density = LocalDensity.current
    val modeMatches = currentUiModeType == modeType
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= thresholdValue.toFloat()
    val useRelative = modeMatches && qualifierMatches
    val dpValue = if (useRelative) relativeSize.toFloat() else value.toFloat()
    val finalQualifier = if (!useRelative || relativeQualifier == null) DpQualifier.WIDTH else relativeQualifier
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.PERIMETER
    val inverter = Inverter.DEFAULT
    // The stamp folds in density as well, so a density change alone recomputes the pixel result.
    return rememberPerimeterPxFromDp(
        DimenCache.buildKey(
            dpValue, isLandscape, preferMaxSize, calcType, finalQualifier, inverter, ignoreStatusBar,
            ValueType.PX, mobile
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        dpValue,
        configuration,
        finalQualifier,
        inverter,
        preferMaxSize,
        ignoreStatusBar,
        mobile
    )
}

/**
 * Dp overload: value is read as its raw dp number, while relativeSize stays a plain Number.
 */
@Composable
fun prwdpScreen(
    value: Dp,
    relativeSize: Number,
    modeType: UiModeType,
    qualifier: DpQualifier,
    thresholdValue: Number,
    relativeQualifier: DpQualifier? = null,
    preferMaxSize: Boolean = false,
    ignoreStatusBar: Boolean = false,
    mobile: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val modeMatches = currentUiModeType == modeType
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= thresholdValue.toFloat()
    // value.value unwraps the Dp, so with 16.dp the fallback input is 16f.
    val dpValue = if (modeMatches && qualifierMatches) relativeSize.toFloat() else value.value
    // Unlike the Number overload, a non-null relativeQualifier is used here even when the mode or
    // threshold check fails and value is the one scaled.
    val finalQualifier = relativeQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.PERIMETER
    val inverter = Inverter.DEFAULT
    return rememberPerimeterDp(
        DimenCache.buildKey(
            dpValue, isLandscape, preferMaxSize, calcType, finalQualifier, inverter, ignoreStatusBar,
            ValueType.DP, mobile
        ),
        layoutRememberStamp(configuration, context),
        context,
        dpValue,
        configuration,
        finalQualifier,
        inverter,
        preferMaxSize,
        ignoreStatusBar,
        mobile
    )
}

/**
 * [ValueType.PX]
 */
@Composable
fun prwdpScreenPx(
    value: Dp,
    relativeSize: Number,
    modeType: UiModeType,
    qualifier: DpQualifier,
    thresholdValue: Number,
    relativeQualifier: DpQualifier? = null,
    preferMaxSize: Boolean = false,
    ignoreStatusBar: Boolean = false,
    mobile: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val modeMatches = currentUiModeType == modeType
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= thresholdValue.toFloat()
    val dpValue = if (modeMatches && qualifierMatches) relativeSize.toFloat() else value.value
    // As in the Dp overload of prwdpScreen, a non-null relativeQualifier applies whether or not
    // relativeSize was chosen.
    val finalQualifier = relativeQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.PERIMETER
    val inverter = Inverter.DEFAULT
    return rememberPerimeterPxFromDp(
        DimenCache.buildKey(
            dpValue, isLandscape, preferMaxSize, calcType, finalQualifier, inverter, ignoreStatusBar,
            ValueType.PX, mobile
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        dpValue,
        configuration,
        finalQualifier,
        inverter,
        preferMaxSize,
        ignoreStatusBar,
        mobile
    )
}

// baseValue is always scaled; when the conditions hold, value is applied as a plain offset.
@Composable
fun prwdpScreenPlain(
    value: Dp,
    baseValue: Number,
    modeType: UiModeType,
    qualifier: DpQualifier,
    thresholdValue: Number,
    relativeQualifier: DpQualifier? = null,
    preferMaxSize: Boolean = false,
    ignoreStatusBar: Boolean = false,
    mobile: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val modeMatches = currentUiModeType == modeType
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= thresholdValue.toFloat()
    val applyPlain = modeMatches && qualifierMatches
    // The scaled input is baseValue in both branches; applyPlain only decides whether value is
    // added.
    val dpValue = baseValue.toFloat()
    val finalQualifier = relativeQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.PERIMETER
    val inverter = Inverter.DEFAULT
    return rememberPerimeterDp(
        DimenCache.buildKey(
            dpValue, isLandscape, preferMaxSize, calcType, finalQualifier, inverter, ignoreStatusBar,
            ValueType.DP, mobile
        ),
        layoutRememberStamp(configuration, context),
        context,
        dpValue,
        configuration,
        finalQualifier,
        inverter,
        preferMaxSize,
        ignoreStatusBar,
        mobile,
        applyPlain,
        value
    )
}

/**
 * [ValueType.PX]
 */
@Composable
fun prwdpScreenPlainPx(
    value: Dp,
    baseValue: Number,
    modeType: UiModeType,
    qualifier: DpQualifier,
    thresholdValue: Number,
    relativeQualifier: DpQualifier? = null,
    preferMaxSize: Boolean = false,
    ignoreStatusBar: Boolean = false,
    mobile: Float? = null,
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val modeMatches = currentUiModeType == modeType
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= thresholdValue.toFloat()
    val applyPlain = modeMatches && qualifierMatches
    val dpValue = baseValue.toFloat()
    val finalQualifier = relativeQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.PERIMETER
    val inverter = Inverter.DEFAULT
    // The plain offset is converted to pixels with the current density before the call, e.g. 8.dp
    // at density 2.0 becomes 16f, so it is in the same unit as the pixel result.
    return rememberPerimeterPxFromDp(
        DimenCache.buildKey(
            dpValue, isLandscape, preferMaxSize, calcType, finalQualifier, inverter, ignoreStatusBar,
            ValueType.PX, mobile
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        dpValue,
        configuration,
        finalQualifier,
        inverter,
        preferMaxSize,
        ignoreStatusBar,
        mobile,
        applyPlain,
        with(density) { value.toPx() }
    )
}
