package com.caltario.dimens.dynamic.compose.auto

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
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Composable helpers that convert a value to auto dp or auto pixels, picking the
// table value when the current UI mode matches, in the plain, mode and
// height-qualified variants.

@Composable
fun Dp.asdpMode(
    tableValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier? = null,
    inverted: Boolean = false, perceptual: Boolean = false, perceptualExp: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // The table value replaces the receiver only when the current UI mode equals uiMode. Otherwise
    // the receiver's own dp value is scaled.
    val isUTTypeMatched = currentUiModeType == uiMode
    // With no qualifier given, scaling is based on the smallest width.
    val resolvedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val base = if (isUTTypeMatched) tableValue.toFloat() else value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    // The key carries base, orientation, qualifier, inverter, flags and value type. A matched
    // table value and the receiver fallback therefore get separate entries, and portrait and
    // landscape never share one.
    val key = DimenCache.buildKey(
        base, isLandscape, inverted, calcType, resolvedQualifier, inverter, perceptual,
        DimenCache.ValueType.DP, perceptualExp
    )
    // The stamp is built from the configuration and context read above, tying the remembered
    // result to the current layout.
    val stamp = layoutRememberStamp(configuration, context)
    return rememberAutoDp(
        key, stamp, context, base, configuration, resolvedQualifier, inverter,
        inverted, perceptual, perceptualExp
    )
}

@Composable
fun Dp.asdpModePx(
    tableValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier? = null,
    inverted: Boolean = false, perceptual: Boolean = false, perceptualExp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUTTypeMatched = currentUiModeType == uiMode
    val resolvedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val base = if (isUTTypeMatched) tableValue.toFloat() else value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    // ValueType.PX keeps this entry apart from the dp entry for the same base and options.
    val key = DimenCache.buildKey(
        base, isLandscape, inverted, calcType, resolvedQualifier, inverter, perceptual,
        DimenCache.ValueType.PX, perceptualExp
    )
    // The px stamp folds density into the layout stamp, so a density change alone gives a
    // different stamp.
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberAutoPxFromDp(
        key, stamp, context, density, base, configuration, resolvedQualifier, inverter,
        inverted, perceptual, perceptualExp
    )
}

@Composable
fun Dp.asdpModePlain(
    tableValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier? = null,
    inverted: Boolean = false,
    perceptual: Boolean = false,
    perceptualExp: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isUTTypeMatched = currentUiModeType == uiMode
    val utQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // Unlike asdpMode, the key is always built from the table value, even when the mode does not
    // match. The receiver only enters as the fallback argument below.
    val tempValue = tableValue.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT

    // The mode flag and the receiver value let the remembered result fall back to this value.
    return rememberAutoDp(
        DimenCache.buildKey(
            tempValue, isLandscape, inverted, calcType, utQualifier, inverter, perceptual,
            DimenCache.ValueType.DP, perceptualExp
        ),
        layoutRememberStamp(configuration, context), context, tempValue, configuration,
        utQualifier, inverter, inverted, perceptual, perceptualExp,
        isUTTypeMatched, this
    )
}

@Composable
fun Dp.asdpModePlainPx(
    tableValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier? = null,
    inverted: Boolean = false, perceptual: Boolean = false, perceptualExp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUTTypeMatched = currentUiModeType == uiMode
    val utQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val tempValue = tableValue.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT

    // The receiver is converted to px with the current density, so the fallback is in the same
    // unit as the px result.
    return rememberAutoPxFromDp(
        DimenCache.buildKey(
            tempValue, isLandscape, inverted, calcType, utQualifier, inverter, perceptual,
            DimenCache.ValueType.PX, perceptualExp
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, tempValue, configuration, utQualifier, inverter,
        inverted, perceptual, perceptualExp,
        isUTTypeMatched, with(density) { this@asdpModePlainPx.toPx() }
    )
}

/**AutoScale HeightDp*/
@Composable
fun Int.ahdpMode(
    tableValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier? = null,
    inverted: Boolean = false, perceptual: Boolean = false, perceptualExp: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isUTTypeMatched = currentUiModeType == uiMode
    // Height is the default here, while the asdp helpers default to SMALL_WIDTH.
    var resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val base = if (isUTTypeMatched) tableValue.toFloat() else {
        toFloat()
    }
    // When the UI mode does not match, HEIGHT replaces any qualifier the caller passed, so the
    // receiver Int is always scaled against height. The Dp overload below keeps the caller's
    // qualifier instead.
    if (!isUTTypeMatched) {
        resolvedQualifier = DpQualifier.HEIGHT
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        base, isLandscape, inverted, calcType, resolvedQualifier, inverter, perceptual,
        DimenCache.ValueType.DP, perceptualExp
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberAutoDp(
        key, stamp, context, base, configuration, resolvedQualifier, inverter,
        inverted, perceptual, perceptualExp
    )
}

@Composable
fun Int.ahdpModePx(
    tableValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier? = null,
    inverted: Boolean = false, perceptual: Boolean = false, perceptualExp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUTTypeMatched = currentUiModeType == uiMode
    var resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val base = if (isUTTypeMatched) tableValue.toFloat() else {
        toFloat()
    }
    // As in the Int dp variant, a mismatched mode ignores the passed qualifier and uses HEIGHT.
    if (!isUTTypeMatched) {
        resolvedQualifier = DpQualifier.HEIGHT
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        base, isLandscape, inverted, calcType, resolvedQualifier, inverter, perceptual,
        DimenCache.ValueType.PX, perceptualExp
    )
    // Density is part of the stamp because the result is in pixels.
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberAutoPxFromDp(
        key, stamp, context, density, base, configuration, resolvedQualifier, inverter,
        inverted, perceptual, perceptualExp
    )
}

/**AutoScale HeightDp*/
@Composable
fun Dp.ahdpMode(
    tableValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier? = null,
    inverted: Boolean = false, perceptual: Boolean = false, perceptualExp: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isUTTypeMatched = currentUiModeType == uiMode
    // A passed qualifier is kept even when the mode does not match. HEIGHT is only the default.
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val base = if (isUTTypeMatched) tableValue.toFloat() else value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        base, isLandscape, inverted, calcType, resolvedQualifier, inverter, perceptual,
        DimenCache.ValueType.DP, perceptualExp
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberAutoDp(
        key, stamp, context, base, configuration, resolvedQualifier, inverter,
        inverted, perceptual, perceptualExp
    )
}

@Composable
fun Dp.ahdpModePx(
    tableValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier? = null,
    inverted: Boolean = false, perceptual: Boolean = false, perceptualExp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUTTypeMatched = currentUiModeType == uiMode
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val base = if (isUTTypeMatched) tableValue.toFloat() else value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        base, isLandscape, inverted, calcType, resolvedQualifier, inverter, perceptual,
        DimenCache.ValueType.PX, perceptualExp
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberAutoPxFromDp(
        key, stamp, context, density, base, configuration, resolvedQualifier, inverter,
        inverted, perceptual, perceptualExp
    )
}
