package com.caltario.dimens.dynamic.compose.logarithmic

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
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * Chooses between two dp sizes by orientation and scales the chosen one logarithmically. If
 * orientation is LANDSCAPE and the device is in landscape with fallbackDp = 16 and value = 24,
 * then 24 is scaled with the given qualifier. Otherwise 16 is scaled with SMALL_WIDTH.
 */
@Composable
fun logsdpRotate(
    fallbackDp: Int,
    value: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    invert: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // Any Orientation other than LANDSCAPE or PORTRAIT never matches, so the fallback is always
    // used for it.
    val desiredRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val dp = if (desiredRotated) value.toFloat() else fallbackDp.toFloat()
    // The caller's qualifier only applies to the rotated value. The fallback is always scaled by
    // SMALL_WIDTH.
    val qSmallest = if (desiredRotated) qualifier else DpQualifier.SMALL_WIDTH

    // The key records the device's real landscape state, not desiredRotated. The rotated and
    // fallback cases still get different keys because dp and the qualifier differ.
    val key = DimenCache.buildKey(
        dp,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        invert,
        DimenCache.CalcType.LOGARITHMIC,
        qSmallest,
        Inverter.DEFAULT,
        clamp,
        DimenCache.ValueType.DP,
        extra,
    )
    // Cached values are reused only while this stamp stays the same, so configuration or context
    // changes force a new calculation.
    val stamp = layoutRememberStamp(configuration, context)

    return rememberLogarithmicDp(
        key,
        stamp,
        context,
        dp,
        configuration,
        qSmallest,
        Inverter.DEFAULT,
        invert,
        clamp,
        extra,
    )
}

/**
 * Pixel version of logsdpRotate. The rotation choice and qualifier fallback are the same, and the
 * result is in px.
 */
@Composable
fun logsdpRotatePx(
    fallbackDp: Int,
    value: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    invert: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val desiredRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val dp = if (desiredRotated) value.toFloat() else fallbackDp.toFloat()
    val qSmallest = if (desiredRotated) qualifier else DpQualifier.SMALL_WIDTH

    // ValueType.PX keeps px results apart from dp results for the same inputs.
    val key = DimenCache.buildKey(
        dp,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        invert,
        DimenCache.CalcType.LOGARITHMIC,
        qSmallest,
        Inverter.DEFAULT,
        clamp,
        DimenCache.ValueType.PX,
        extra,
    )
    // The density is added to the stamp, so a density change also invalidates the cached px value.
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberLogarithmicPxFromDp(
        key,
        stamp,
        context,
        density,
        dp,
        configuration,
        qSmallest,
        Inverter.DEFAULT,
        invert,
        clamp,
        extra,
    )
}

/**
 * Unlike the Int overload, this one keeps the caller's qualifier for both the rotated value and
 * the Dp fallback.
 */
@Composable
fun logsdpRotate(
    dp: Dp,
    value: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    invert: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val desiredRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The Dp fallback contributes its raw dp number, so 12.dp falls back to 12f.
    val base = if (desiredRotated) value.toFloat() else dp.value

    val key = DimenCache.buildKey(
        base,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        invert,
        DimenCache.CalcType.LOGARITHMIC,
        qualifier,
        Inverter.DEFAULT,
        clamp,
        DimenCache.ValueType.DP,
        extra,
    )
    val stamp = layoutRememberStamp(configuration, context)

    return rememberLogarithmicDp(
        key,
        stamp,
        context,
        base,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        invert,
        clamp,
        extra,
    )
}

@Composable
fun logsdpRotatePx(
    dp: Dp,
    value: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    invert: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val desiredRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val base = if (desiredRotated) value.toFloat() else dp.value

    val key = DimenCache.buildKey(
        base,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        invert,
        DimenCache.CalcType.LOGARITHMIC,
        qualifier,
        Inverter.DEFAULT,
        clamp,
        DimenCache.ValueType.PX,
        extra,
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberLogarithmicPxFromDp(
        key,
        stamp,
        context,
        density,
        base,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        invert,
        clamp,
        extra,
    )
}

/**
 * The value is always scaled here. The orientation match and scale go to the calculation instead
 * of picking between two sizes.
 */
@Composable
fun logsdpRotatePlain(
    scale: Dp,
    value: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    invert: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val desiredRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The value is used whether or not the orientation matches. Only desiredRotated and scale
    // change how it is treated.
    val dp = value.toFloat()

    // Neither desiredRotated nor scale is part of this key.
    val key = DimenCache.buildKey(
        dp,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        invert,
        DimenCache.CalcType.LOGARITHMIC,
        qualifier,
        Inverter.DEFAULT,
        clamp,
        DimenCache.ValueType.DP,
        extra,
    )
    val stamp = layoutRememberStamp(configuration, context)

    return rememberLogarithmicDp(
        key,
        stamp,
        context,
        dp,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        invert,
        clamp,
        extra,
        desiredRotated,
        scale,
    )
}

/**
 * Pixel version of logsdpRotatePlain.
 */
@Composable
fun logsdpRotatePlainPx(
    scale: Dp,
    value: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    invert: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val desiredRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val dp = value.toFloat()

    val key = DimenCache.buildKey(
        dp,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        invert,
        DimenCache.CalcType.LOGARITHMIC,
        qualifier,
        Inverter.DEFAULT,
        clamp,
        DimenCache.ValueType.PX,
        extra,
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    // The scale is converted to px with the current density before it is passed on, matching the
    // px result.
    return rememberLogarithmicPxFromDp(
        key,
        stamp,
        context,
        density,
        dp,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        invert,
        clamp,
        extra,
        desiredRotated,
        with(density) { scale.toPx() },
    )
}

/**
 * No logarithmic scaling happens here. This only returns landscapeDp when the orientation matches
 * and dp otherwise, for PORTRAIT as well.
 */
@Composable
fun logsdpRotatePlain(
    dp: Dp,
    landscapeDp: Dp,
    orientation: Orientation = Orientation.LANDSCAPE,
): Dp {
    val configuration = LocalConfiguration.current
    val desiredRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (desiredRotated) landscapeDp else dp
}

/**
 * Same selection as the Dp version, with the chosen size converted to px using the current
 * density.
 */
@Composable
fun logsdpRotatePlainPx(
    dp: Dp,
    landscapeDp: Dp,
    orientation: Orientation = Orientation.LANDSCAPE,
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val desiredRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (desiredRotated) with(density) { landscapeDp.toPx() } else with(density) { dp.toPx() }
}

/**
 * Same selection as logsdpRotatePlain. Nothing here depends on a height qualifier.
 */
@Composable
fun loghdpRotatePlain(
    dp: Dp,
    landscapeDp: Dp,
    orientation: Orientation = Orientation.LANDSCAPE,
): Dp {
    val configuration = LocalConfiguration.current
    val desiredRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (desiredRotated) landscapeDp else dp
}

/**
 * Same selection as logsdpRotatePlainPx, converted to px with the current density.
 */
@Composable
fun loghdpRotatePlainPx(
    dp: Dp,
    landscapeDp: Dp,
    orientation: Orientation = Orientation.LANDSCAPE,
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val desiredRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (desiredRotated) with(density) { landscapeDp.toPx() } else with(density) { dp.toPx() }
}
