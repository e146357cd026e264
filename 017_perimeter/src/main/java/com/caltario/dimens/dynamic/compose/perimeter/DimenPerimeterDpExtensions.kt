package com.caltario.dimens.dynamic.compose.perimeter

import android.content.res.Configuration

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * Selects a base size by orientation, then scales to that selected size's perimeter.
 * When the orientation does not match, the smallest-width qualifier is used.
 */
@Composable
fun Int.`prsdpRotate`(
    size: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    designedDp: Float? = null
): Dp {
    // "Matches" here means the device orientation equals the requested one; it does not mean
    // landscape. Any Orientation other than LANDSCAPE or PORTRAIT never matches.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 16.prsdpRotate(24) on a landscape device scales 24 with the given qualifier. On a
    // portrait device it scales 16 with SMALL_WIDTH.
    val selectedDp = if (isLandscape) size.toFloat() else this.toFloat()
    // Only the Int overloads fall back to SMALL_WIDTH when the orientation does not match. The Dp
    // overloads keep the caller's qualifier, so the two cannot be merged without changing results.
    val effectiveQualifier = if (isLandscape) qualifier else DpQualifier.SMALL_WIDTH
    // The key records the real device orientation, separate from the match test. This keeps cached
    // values apart for the same dp value in each orientation.
    val isConfigLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The key also carries the chosen dp and the effective qualifier. The same receiver therefore
    // yields different entries depending on which branch was taken.
    val key = DimenCache.buildKey(
        selectedDp, isConfigLandscape, isInverted, CalcType.PERIMETER, effectiveQualifier, inverter,
        isCached, ValueType.DP, designedDp
    )
    return rememberPerimeterDp(
        key,
        layoutRememberStamp(configuration, context),
        context,
        selectedDp,
        configuration,
        effectiveQualifier,
        inverter,
        isInverted,
        isCached,
        designedDp
    )
}

/**
 * Selects a base size by orientation, then returns that selected size's perimeter scaling in pixels.
 * When the orientation does not match, the smallest-width qualifier is used.
 */
@Composable
fun Int.`prsdpRotatePx`(
    size: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    designedDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Density is read here because pixel results depend on it.
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val selectedDp = if (isLandscape) size.toFloat() else this.toFloat()
    val effectiveQualifier = if (isLandscape) qualifier else DpQualifier.SMALL_WIDTH
    val isConfigLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // ValueType.PX keeps pixel entries apart from DP entries built from the same inputs.
    return rememberPerimeterPxFromDp(
        DimenCache.buildKey(
            selectedDp, isConfigLandscape, isInverted, CalcType.PERIMETER, effectiveQualifier, inverter,
            isCached, ValueType.PX, designedDp
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        selectedDp,
        configuration,
        effectiveQualifier,
        inverter,
        isInverted,
        isCached,
        designedDp
    )
}

/**
 * Selects a base size by orientation, then scales to that selected size's perimeter.
 */
@Composable
fun Dp.`prsdpRotate`(
    size: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    designedDp: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // A Dp receiver contributes its raw value, and the qualifier passes through unchanged in both
    // branches.
    val selectedDp = if (isLandscape) size.toFloat() else this.value
    val isConfigLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        selectedDp, isConfigLandscape, isInverted, CalcType.PERIMETER, qualifier, inverter,
        isCached, ValueType.DP, designedDp
    )
    return rememberPerimeterDp(
        key,
        layoutRememberStamp(configuration, context),
        context,
        selectedDp,
        configuration,
        qualifier,
        inverter,
        isInverted,
        isCached,
        designedDp
    )
}

/**
 * Selects a base size by orientation, then returns that selected size's perimeter scaling in pixels.
 */
@Composable
fun Dp.`prsdpRotatePx`(
    size: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    designedDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val selectedDp = if (isLandscape) size.toFloat() else this.value
    val isConfigLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberPerimeterPxFromDp(
        DimenCache.buildKey(
            selectedDp, isConfigLandscape, isInverted, CalcType.PERIMETER, qualifier, inverter,
            isCached, ValueType.PX, designedDp
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        selectedDp,
        configuration,
        qualifier,
        inverter,
        isInverted,
        isCached,
        designedDp
    )
}

/**
 * Scales [size] to its perimeter; when the orientation matches, the receiver is handed on
 * as the plain value to use instead.
 */
@Composable
fun Dp.`prsdpRotatePlain`(
    size: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    designedDp: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The scaled input is always [size], whichever way the orientation test goes. The match result
    // and the receiver are passed along separately.
    val selectedDp = size.toFloat()
    val isConfigLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The key is built only from [size] and the configuration. It contains neither the match
    // result nor the receiver.
    return rememberPerimeterDp(
        DimenCache.buildKey(
            selectedDp, isConfigLandscape, isInverted, CalcType.PERIMETER, qualifier, inverter,
            isCached, ValueType.DP, designedDp
        ),
        layoutRememberStamp(configuration, context),
        context,
        selectedDp,
        configuration,
        qualifier,
        inverter,
        isInverted,
        isCached,
        designedDp,
        isLandscape,
        this
    )
}

/**
 * Scales [size] to its perimeter in pixels; when the orientation matches, the receiver in pixels
 * is handed on as the plain value to use instead.
 */
@Composable
fun Dp.`prsdpRotatePlainPx`(
    size: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    designedDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // [size] is a Number, so a Double loses precision when converted to Float.
    val dp = size.toFloat()
    val isConfigLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberPerimeterPxFromDp(
        DimenCache.buildKey(
            dp, isConfigLandscape, isInverted, CalcType.PERIMETER, qualifier, inverter,
            isCached, ValueType.PX, designedDp
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        dp,
        configuration,
        qualifier,
        inverter,
        isInverted,
        isCached,
        designedDp,
        isLandscape,
        with(density) { this@prsdpRotatePlainPx.toPx() }
    )
}

/** Selects a base size by orientation without applying perimeter scaling. */
@Composable
fun Dp.prsdpRotatePlain(
    size: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Dp {
    val configuration = LocalConfiguration.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // On a mismatch, including any orientation other than LANDSCAPE or PORTRAIT, the receiver is
    // returned as is.
    return if (isLandscape) size else this
}

/** Selects a base size by orientation without applying perimeter scaling, in pixels. */
@Composable
fun Dp.prsdpRotatePlainPx(
    size: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isLandscape) {
        // Both branches convert with the density of the current composition. The result follows
        // density changes on every recomposition because nothing is remembered.
        with(density) { size.toPx() }
    } else {
        with(density) { this@prsdpRotatePlainPx.toPx() }
    }
}

/** Selects a base size by orientation without applying perimeter scaling. */
@Composable
fun Dp.`prhdpRotatePlain`(
    size: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Dp {
    val configuration = LocalConfiguration.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // This behaves the same as prsdpRotatePlain: it returns [size] on a match and the receiver
    // otherwise, with no scaling.
    return if (isLandscape) size else this
}

/** Selects a base size by orientation without applying perimeter scaling, in pixels. */
@Composable
fun Dp.`prhdpRotatePlainPx`(
    size: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isLandscape) {
        with(density) { size.toPx() }
    } else {
        // The labelled this refers to the Dp receiver rather than the Density supplied by with.
        with(density) { this@prhdpRotatePlainPx.toPx() }
    }
}
