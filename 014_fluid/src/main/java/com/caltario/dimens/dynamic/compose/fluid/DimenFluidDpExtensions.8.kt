/*
 * Composable extensions that choose a dp input by comparing a screen qualifier against a
 * threshold, then return a remembered fluid result in dp or px. Each function reads configuration
 * and context from composition locals, plus density for the px forms. It picks the input value and
 * axis, builds a DimenCache key and a remember stamp, and passes the same parameters to
 * rememberFluidDp or rememberFluidPxFromDp. The key and the helper call must receive matching dp,
 * axis, inverter, clamp, round and maxLength values. The plain forms always compute from fluidDp
 * and pass the receiver as a plain value, with a flag that is set once the threshold is reached.
 */
package com.caltario.dimens.dynamic.compose.fluid

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType.FLUID
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Fluid dimension helpers: composable functions that resolve a fluid dp or px
// value for a qualifier threshold and orientation, then hand the result to the
// remembered fluid helpers.

@Composable
fun Dp.fhdpQualifier(
    exceededDp: Number,
    qualifier: DpQualifier,
    qualifierMaxValue: Number,
    qualifierForTablet: DpQualifier? = null,
    clamp: Boolean = false,
    round: Boolean = false,
    maxLength: Float? = null,

    ): Float {
    // Composition locals are read at the top, so a configuration change recomposes the caller. The
    // qualifier value comes from getQualifierValue for the given qualifier and the current
    // configuration.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val qualifierValue = getQualifierValue(qualifier, config)

    // Strictly below the threshold the receiver's dp value is the fluid input, and at or above it
    // exceededDp takes over. With a max of 600, a qualifier value of 599 keeps the receiver and
    // 600 switches to exceededDp.
    val dpValue = if (qualifierValue < qualifierMaxValue.toFloat()) {
        value
    } else {
        exceededDp.toFloat()
    }
    // qualifierForTablet overrides the axis in both branches; without it the height axis is used.
    val appliedToAxis = qualifierForTablet ?: DpQualifier.HEIGHT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key repeats the arguments later given to rememberFluidDp (dp value, orientation, clamp,
    // round, axis, inverter, maxLength), so the two argument lists have to be changed together.
    val cacheKey = DimenCache.buildKey(
        oneOfSideDp = dpValue,
        isW = isLandscape,
        isClamp = clamp,
        byType = FLUID,
        whichAxisHasChanged = appliedToAxis,
        inverted = Inverter.DEFAULT,
        isRound = round,
        value = ValueType.DP,
        maxLength = maxLength
    )
    // The layout stamp is built from the configuration and context and handed to the helper next
    // to the key.
    val rememberStamp = layoutRememberStamp(config, context)
    // isOrientationPlain is false and plainValue is 0f, so the plain-value path of the helper is
    // not requested here.
    return rememberFluidDp(
        cacheKey = cacheKey,
        rememberStamp = rememberStamp,
        context = context,
        oneOfSideDp = dpValue,
        configuration = config,
        whichAxisHasChanged = appliedToAxis,
        inverted = Inverter.DEFAULT,
        isClamp = clamp,
        isRound = round,
        maxLength = maxLength,
        isOrientationPlain = false,
        plainValue = 0f
    )
}

/**
 * Pixel form of fhdpQualifier, with the same threshold and axis choice. The key is tagged
 * ValueType.PX and the result comes from rememberFluidPxFromDp using the current density.
 */
@Composable
fun Dp.fhdpQualifierPx(
    exceededDp: Number,
    qualifier: DpQualifier,
    qualifierMaxValue: Number,
    qualifierForTablet: DpQualifier? = null,
    clamp: Boolean = false,
    round: Boolean = false,
    maxLength: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // Density feeds both the remember stamp and the dp-to-px conversion inside
    // rememberFluidPxFromDp.
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, config)

    val dpValue = if (qualifierValue < qualifierMaxValue.toFloat()) {
        value
    } else {
        exceededDp.toFloat()
    }
    val appliedToAxis = qualifierForTablet ?: DpQualifier.HEIGHT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.PX keeps the pixel result under a different key from the dp result for the same
    // input.
    val cacheKey = DimenCache.buildKey(
        oneOfSideDp = dpValue,
        isW = isLandscape,
        isClamp = clamp,
        byType = FLUID,
        whichAxisHasChanged = appliedToAxis,
        inverted = Inverter.DEFAULT,
        isRound = round,
        value = ValueType.PX,
        maxLength = maxLength
    )
    // pxRememberStamp wraps the layout stamp together with density, so density is part of what the
    // stamp is built from, alongside configuration and context.
    val rememberStamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    return rememberFluidPxFromDp(
        cacheKey = cacheKey,
        rememberStamp = rememberStamp,
        context = context,
        density = density,
        oneOfSideDp = dpValue,
        configuration = config,
        whichAxisHasChanged = appliedToAxis,
        inverted = Inverter.DEFAULT,
        isClamp = clamp,
        isRound = round,
        maxLength = maxLength,
        isOrientationPlain = false,
        plainValue = 0f
    )
}

/**
 * In the plain form the receiver never feeds the fluid computation; fluidDp always does, and the
 * receiver's value reaches the helper only as plainValue.
 */
@Composable
fun Dp.fhdpQualifierPlain(
    fluidDp: Number,
    qualifier: DpQualifier,
    qualifierMaxValue: Number,
    qualifierForTablet: DpQualifier? = null,
    clamp: Boolean = false,
    round: Boolean = false,
    maxLength: Float? = null,

    ): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val qualifierValue = getQualifierValue(qualifier, config)

    // Once the qualifier threshold is reached, the receiver is used as a plain value
    val isOrientationPlain = qualifierValue >= qualifierMaxValue.toFloat()
    // The flag uses >=, the complement of the < test in the non-plain forms, so both families
    // switch at the same qualifier value: with a max of 600, a value of 600 already sets it.
    val dpValue = fluidDp.toFloat()
    val appliedToAxis = qualifierForTablet ?: DpQualifier.HEIGHT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key is built from fluidDp only; the plain flag and the receiver's value reach
    // rememberFluidDp as separate arguments, not through the key.
    val cacheKey = DimenCache.buildKey(
        oneOfSideDp = dpValue,
        isW = isLandscape,
        isClamp = clamp,
        byType = FLUID,
        whichAxisHasChanged = appliedToAxis,
        inverted = Inverter.DEFAULT,
        isRound = round,
        value = ValueType.DP,
        maxLength = maxLength
    )
    val rememberStamp = layoutRememberStamp(config, context)

    // plainValue is the receiver's raw dp value, passed unchanged.
    return rememberFluidDp(
        cacheKey = cacheKey,
        rememberStamp = rememberStamp,
        context = context,
        oneOfSideDp = dpValue,
        configuration = config,
        whichAxisHasChanged = appliedToAxis,
        inverted = Inverter.DEFAULT,
        isClamp = clamp,
        isRound = round,
        maxLength = maxLength,
        isOrientationPlain = isOrientationPlain,
        plainValue = this.value
    )
}

/**
 * Pixel form of fhdpQualifierPlain: fluidDp drives a px result and the receiver is offered as a
 * plain pixel value.
 */
@Composable
fun Dp.fhdpQualifierPlainPx(
    fluidDp: Number,
    qualifier: DpQualifier,
    qualifierMaxValue: Number,
    qualifierForTablet: DpQualifier? = null,
    clamp: Boolean = false,
    round: Boolean = false,
    maxLength: Float? = null,

    ): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, config)

    // Once the qualifier threshold is reached, the receiver is used as a plain value
    val isOrientationPlain = qualifierValue >= qualifierMaxValue.toFloat()
    val dpValue = fluidDp.toFloat()
    val appliedToAxis = qualifierForTablet ?: DpQualifier.HEIGHT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        oneOfSideDp = dpValue,
        isW = isLandscape,
        isClamp = clamp,
        byType = FLUID,
        whichAxisHasChanged = appliedToAxis,
        inverted = Inverter.DEFAULT,
        isRound = round,
        value = ValueType.PX,
        maxLength = maxLength
    )
    val rememberStamp = pxRememberStamp(layoutRememberStamp(config, context), density)

    // plainValue is converted to pixels so it is in the same unit as the px result; for example,
    // 16.dp at density 2.0 passes 32f.
    return rememberFluidPxFromDp(
        cacheKey = cacheKey,
        rememberStamp = rememberStamp,
        context = context,
        density = density,
        oneOfSideDp = dpValue,
        configuration = config,
        whichAxisHasChanged = appliedToAxis,
        inverted = Inverter.DEFAULT,
        isClamp = clamp,
        isRound = round,
        maxLength = maxLength,
        isOrientationPlain = isOrientationPlain,
        plainValue = with(density) { this@fhdpQualifierPlainPx.toPx() }
    )
}

/**
 * Width form with a Number receiver. Unlike the Dp forms, qualifierForTablet applies only once the
 * threshold is reached; below it the axis is always width.
 */
@Composable
fun Number.fwdpQualifier(
    exceededDp: Number,
    qualifier: DpQualifier,
    qualifierMaxValue: Number,
    qualifierForTablet: DpQualifier? = null,
    clamp: Boolean = false,
    round: Boolean = false,
    maxLength: Float? = null,

    ): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current

    val qualifierValue = getQualifierValue(qualifier, config)

    // These are declared without initial values, so each branch must assign all three, which the
    // compiler enforces.
    val dpValue: Float
    val appliedToAxis: DpQualifier
    val isLandscape: Boolean

    // When the threshold is reached, exceededDp and the optional tablet axis are used. With a max
    // of 600, a qualifier value of 800 and qualifierForTablet = HEIGHT computes from exceededDp on
    // the height axis.
    if (qualifierValue >= qualifierMaxValue.toFloat()) {
        dpValue = exceededDp.toFloat()
        appliedToAxis = qualifierForTablet ?: DpQualifier.WIDTH
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    } else {
        // Below the threshold the receiver Number is converted with toFloat, so an Int 16 becomes
        // 16f.
        dpValue = toFloat()
        appliedToAxis = DpQualifier.WIDTH
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    }
    val cacheKey = DimenCache.buildKey(
        oneOfSideDp = dpValue,
        isW = isLandscape,
        isClamp = clamp,
        byType = FLUID,
        whichAxisHasChanged = appliedToAxis,
        inverted = Inverter.DEFAULT,
        isRound = round,
        value = ValueType.DP,
        maxLength = maxLength
    )
    val rememberStamp = layoutRememberStamp(config, context)
    return rememberFluidDp(
        cacheKey = cacheKey,
        rememberStamp = rememberStamp,
        context = context,
        oneOfSideDp = dpValue,
        configuration = config,
        whichAxisHasChanged = appliedToAxis,
        inverted = Inverter.DEFAULT,
        isClamp = clamp,
        isRound = round,
        maxLength = maxLength,
        isOrientationPlain = false,
        plainValue = 0f
    )
}

/**
 * Pixel form of Number.fwdpQualifier, with the same branch rules; the tablet axis counts only
 * above the threshold.
 */
@Composable
fun Number.fwdpQualifierPx(
    exceededDp: Number,
    qualifier: DpQualifier,
    qualifierMaxValue: Number,
    qualifierForTablet: DpQualifier? = null,
    clamp: Boolean = false,
    round: Boolean = false,
    maxLength: Float? = null,

    ): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qualifierValue = getQualifierValue(qualifier, config)

    val dpValue: Float
    val appliedToAxis: DpQualifier
    val isLandscape: Boolean

    if (qualifierValue >= qualifierMaxValue.toFloat()) {
        dpValue = exceededDp.toFloat()
        appliedToAxis = qualifierForTablet ?: DpQualifier.WIDTH
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    } else {
        dpValue = toFloat()
        appliedToAxis = DpQualifier.WIDTH
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    }
    val cacheKey = DimenCache.buildKey(
        oneOfSideDp = dpValue,
        isW = isLandscape,
        isClamp = clamp,
        byType = FLUID,
        whichAxisHasChanged = appliedToAxis,
        inverted = Inverter.DEFAULT,
        isRound = round,
        value = ValueType.PX,
        maxLength = maxLength
    )
    // The px stamp includes density, matching the density handed to rememberFluidPxFromDp.
    val rememberStamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    return rememberFluidPxFromDp(
        cacheKey = cacheKey,
        rememberStamp = rememberStamp,
        context = context,
        density = density,
        oneOfSideDp = dpValue,
        configuration = config,
        whichAxisHasChanged = appliedToAxis,
        inverted = Inverter.DEFAULT,
        isClamp = clamp,
        isRound = round,
        maxLength = maxLength,
        isOrientationPlain = false,
        plainValue = 0f
    )
}

/**
 * Width form with a Dp receiver. The receiver's value is used below the threshold and
 * exceededDpValue at or above it, and qualifierForTablet replaces width in both cases.
 */
@Composable
fun Dp.fwdpQualifier(
    exceededDpValue: Number,
    qualifier: DpQualifier,
    qualifierMaxValue: Number,
    qualifierForTablet: DpQualifier? = null,
    clamp: Boolean = false,
    round: Boolean = false,
    maxLength: Float? = null,

    ): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val qualifierValue = getQualifierValue(qualifier, config)

    val dpValue = if (qualifierValue < qualifierMaxValue.toFloat()) {
        value
    } else {
        exceededDpValue.toFloat()
    }
    // Here the tablet override applies regardless of the threshold, unlike the Number receiver
    // form.
    val appliedToAxis = qualifierForTablet ?: DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        oneOfSideDp = dpValue,
        isW = isLandscape,
        isClamp = clamp,
        byType = FLUID,
        whichAxisHasChanged = appliedToAxis,
        inverted = Inverter.DEFAULT,
        isRound = round,
        value = ValueType.DP,
        maxLength = maxLength
    )
    val rememberStamp = layoutRememberStamp(config, context)
    return rememberFluidDp(
        cacheKey = cacheKey,
        rememberStamp = rememberStamp,
        context = context,
        oneOfSideDp = dpValue,
        configuration = config,
        whichAxisHasChanged = appliedToAxis,
        inverted = Inverter.DEFAULT,
        isClamp = clamp,
        isRound = round,
        maxLength = maxLength,
        isOrientationPlain = false,
        plainValue = 0f
    )
}

/**
 * Pixel form of Dp.fwdpQualifier: the key uses ValueType.PX and the stamp also covers density.
 */
@Composable
fun Dp.fwdpQualifierPx(
    exceededDpValue: Number,
    qualifier: DpQualifier,
    qualifierMaxValue: Number,
    qualifierForTablet: DpQualifier? = null,
    clamp: Boolean = false,
    round: Boolean = false,
    maxLength: Float? = null,

    ): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, config)

    // The same strict < test as the dp form, so the switch to exceededDpValue happens at exactly
    // qualifierMaxValue.
    val dpValue = if (qualifierValue < qualifierMaxValue.toFloat()) {
        value
    } else {
        exceededDpValue.toFloat()
    }
    val appliedToAxis = qualifierForTablet ?: DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        oneOfSideDp = dpValue,
        isW = isLandscape,
        isClamp = clamp,
        byType = FLUID,
        whichAxisHasChanged = appliedToAxis,
        inverted = Inverter.DEFAULT,
        isRound = round,
        value = ValueType.PX,
        maxLength = maxLength
    )
    val rememberStamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    // As in the other non-plain forms, the plain-value path is turned off with false and 0f.
    return rememberFluidPxFromDp(
        cacheKey = cacheKey,
        rememberStamp = rememberStamp,
        context = context,
        density = density,
        oneOfSideDp = dpValue,
        configuration = config,
        whichAxisHasChanged = appliedToAxis,
        inverted = Inverter.DEFAULT,
        isClamp = clamp,
        isRound = round,
        maxLength = maxLength,
        isOrientationPlain = false,
        plainValue = 0f
    )
}
