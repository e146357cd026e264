/*
 * Each helper here picks one of two dimension inputs from state read in the composition. Scaled
 * helpers pass the chosen number to rememberScaledDp or rememberScaledPxFromDp; the other helpers
 * return one of two Dp values unchanged. The choice rests on one of three tests: whether the
 * device orientation is the requested one, whether the UI mode type equals a given type, or
 * whether getQualifierValue is at least a threshold. Scaled helpers follow one order: read the
 * locals, choose the value and DpQualifier, build a key with DimenCache.buildKey, get a stamp from
 * layoutRememberStamp (wrapped by pxRememberStamp for pixels), then call the remember function
 * with the same inputs. Plain helpers with a Number argument always scale that number and pass the
 * condition plus the receiver as the last two arguments.
 */
package com.caltario.dimens.dynamic.compose

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Composable sdp and hdp helpers that choose a value from the current screen
// orientation and return the scaled dp or pixel result.
@Composable
fun Int.sdpRotate(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Dp {
    // Reading LocalConfiguration.current inside a composable subscribes this call to configuration
    // changes, so rotating the device runs the choice below again with the new orientation.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // isRotated is true only when the requested Orientation is the one the device reports right
    // now. Any other Orientation value, or a configuration that reports neither landscape nor
    // portrait, falls back to the receiver. Example: orientation = LANDSCAPE on an upright phone
    // gives false, so 12.sdpRotate(20) scales 12.
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Number.toFloat keeps fractions, so a rotationValue of 18.5 stays 18.5f, while the Int
    // receiver 12 becomes 12f.
    val rawPlain = if (isRotated) rotationValue.toFloat() else this.toFloat()
    // The caller's qualifier only applies to the rotated value. The receiver is always paired with
    // SMALL_WIDTH, so passing HEIGHT changes nothing while the device is in the other orientation.
    val targetQ = if (isRotated) qualifier else DpQualifier.SMALL_WIDTH
    // This flag comes from the real device orientation, not from the requested one. A PORTRAIT
    // request on a landscape device still puts true here, so the key records landscape state apart
    // from isRotated.
    val orientationKey = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key takes value, landscape flag, mirrored, SCALED, qualifier, DEFAULT inverter, clamped,
    // DP and extra. The same value, qualifier, flags and extra go to rememberScaledDp below, so a
    // new input must be added to both the key and the call to keep them in step.
    val cacheKey = DimenCache.buildKey(rawPlain, orientationKey, mirrored, CalcType.SCALED, targetQ, Inverter.DEFAULT, clamped, ValueType.DP, extra)
    // The stamp is built from the same configuration and context the choice was made from, and it
    // goes in as the second argument.
    val layoutRemember = layoutRememberStamp(config, context)
    // The last two arguments fill the isInThreshold and stableScaledOtherwise slots with false and
    // 0.dp, because the orientation choice has already been made above.
    return rememberScaledDp(
        cacheKey, layoutRemember, context, rawPlain, config, targetQ,
        Inverter.DEFAULT, mirrored, clamped, extra, false, 0.dp
    )
}

/**
 * Pixel twin of Int.sdpRotate. It chooses the value and qualifier in the same way, but the key
 * uses ValueType.PX, the stamp also takes the current Density through pxRememberStamp, and the
 * Float result comes from rememberScaledPxFromDp.
 */
@Composable
fun Int.sdpRotatePx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // Density does not affect which value is chosen. It is used only for the pixel stamp and is
    // passed to rememberScaledPxFromDp.
    val density = LocalDensity.current
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The same selection as the Dp-returning version, so for one input and orientation both
    // functions scale the same number.
    val rawPlain = if (isRotated) rotationValue.toFloat() else this.toFloat()
    // SMALL_WIDTH is forced whenever the requested orientation is not current, matching the Dp
    // version.
    val targetQ = if (isRotated) qualifier else DpQualifier.SMALL_WIDTH
    val orientationKey = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.PX is the only key input that differs from the key Int.sdpRotate builds for the
    // same arguments.
    val cacheKey = DimenCache.buildKey(rawPlain, orientationKey, mirrored, CalcType.SCALED, targetQ, Inverter.DEFAULT, clamped, ValueType.PX, extra)
    // pxRememberStamp wraps the layout stamp with density, so the stamp covers configuration,
    // context and density together.
    val layoutRemember = pxRememberStamp(layoutRememberStamp(config, context), density)
    // false and 0f fill isInThreshold and stableScaledOtherwise. 0f is the pixel form of the 0.dp
    // used by the Dp version.
    return rememberScaledPxFromDp(
        cacheKey, layoutRemember, context, density, rawPlain, config, targetQ,
        Inverter.DEFAULT, mirrored, clamped, extra, false, 0f
    )
}

/**
 * Unlike the Int overload, the caller's qualifier applies to both branches. With qualifier HEIGHT,
 * 12.dp.sdpRotate(20, HEIGHT) scales 12 by HEIGHT in portrait and 20 by HEIGHT in landscape.
 */
@Composable
fun Dp.sdpRotate(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // The orientation test is the same as in the other overloads. Only the value changes with
    // orientation; the qualifier does not.
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Dp.value is the raw dp number, so 12.dp gives 12f. No density conversion happens before
    // scaling.
    val rawPlain = if (isRotated) rotationValue.toFloat() else this.value
    val orientationKey = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // qualifier is passed as given, so the key for the receiver branch differs from the Int
    // overload's key whenever qualifier is not SMALL_WIDTH.
    val cacheKey = DimenCache.buildKey(rawPlain, orientationKey, mirrored, CalcType.SCALED, qualifier, Inverter.DEFAULT, clamped, ValueType.DP, extra)
    val layoutRemember = layoutRememberStamp(config, context)
    // The call mirrors the key inputs one to one, with qualifier in the referenceQualifier slot.
    return rememberScaledDp(
        cacheKey, layoutRemember, context, rawPlain, config, qualifier,
        Inverter.DEFAULT, mirrored, clamped, extra, false, 0.dp
    )
}

/**
 * Pixel version of Dp.sdpRotate. The receiver's dp number or the rotated number is scaled with the
 * caller's qualifier, and rememberScaledPxFromDp turns it into pixels.
 */
@Composable
fun Dp.sdpRotatePx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // As in the Dp version, orientation picks only the number; density and qualifier are the same
    // in both branches.
    val density = LocalDensity.current
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The receiver enters as its dp number, not as pixels. The conversion to pixels is left to
    // rememberScaledPxFromDp.
    val rawPlain = if (isRotated) rotationValue.toFloat() else this.value
    val orientationKey = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(rawPlain, orientationKey, mirrored, CalcType.SCALED, qualifier, Inverter.DEFAULT, clamped, ValueType.PX, extra)
    // The stamp combines the layout stamp with the current Density, so a density change alone also
    // changes the stamp input.
    val layoutRemember = pxRememberStamp(layoutRememberStamp(config, context), density)
    // isInThreshold is false and stableScaledOtherwise is 0f, so no plain fallback is supplied
    // here.
    return rememberScaledPxFromDp(
        cacheKey, layoutRemember, context, density, rawPlain, config, qualifier,
        Inverter.DEFAULT, mirrored, clamped, extra, false, 0f
    )
}

/**
 * The rotated number is scaled and keyed in every orientation. isRotated and the receiver go to
 * rememberScaledDp as isInThreshold and stableScaledOtherwise, so the final choice between the
 * scaled number and the receiver is made there.
 */
@Composable
fun Dp.sdpRotatePlain(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // isRotated is not used to build the value or the key. It only travels to rememberScaledDp as
    // the isInThreshold flag.
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // baseValue never depends on isRotated, so the key inputs are the same in both orientations
    // except for the landscape flag.
    val baseValue = rotationValue.toFloat()
    val orientationKey = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The caller's qualifier is used as given; no branch forces SMALL_WIDTH here.
    val cacheKey = DimenCache.buildKey(baseValue, orientationKey, mirrored, CalcType.SCALED, qualifier, Inverter.DEFAULT, clamped, ValueType.DP, extra)
    val layoutRemember = layoutRememberStamp(config, context)
    // The receiver is passed unscaled in the last slot, so 10.dp arrives as 10.dp.
    return rememberScaledDp(
        cacheKey, layoutRemember, context, baseValue, config, qualifier,
        Inverter.DEFAULT, mirrored, clamped, extra, isRotated, this
    )
}

/**
 * Pixel version of Dp.sdpRotatePlain. rotationValue is scaled to pixels by rememberScaledPxFromDp,
 * while the receiver is converted to pixels here first.
 */
@Composable
fun Dp.sdpRotatePlainPx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // isRotated is passed on as the isInThreshold flag, as in the Dp version.
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // As in the Dp version, only rotationValue is scaled and keyed.
    val baseValue = rotationValue.toFloat()
    val orientationKey = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(baseValue, orientationKey, mirrored, CalcType.SCALED, qualifier, Inverter.DEFAULT, clamped, ValueType.PX, extra)
    // Density is part of the stamp as well as the pixel fallback computed below.
    val layoutRemember = pxRememberStamp(layoutRememberStamp(config, context), density)
    // Inside with(density), toPx on the receiver gives value times density, so 10.dp at density 3f
    // is passed as 30f.
    return rememberScaledPxFromDp(
        cacheKey, layoutRemember, context, density, baseValue, config, qualifier,
        Inverter.DEFAULT, mirrored, clamped, extra, isRotated, with(density) { this@sdpRotatePlainPx.toPx() }
    )
}

/**
 * Overload with no scaling. No key, stamp or context is involved. It returns rotatedPlainValue
 * while the requested orientation is current and the receiver otherwise. Kotlin picks this
 * overload when the first argument is a Dp rather than a Number.
 */
@Composable
fun Dp.sdpRotatePlain(rotatedPlainValue: Dp, orientation: Orientation = Orientation.LANDSCAPE): Dp {
    val config = LocalConfiguration.current
    // The orientation test is the same as in the scaled helpers, so both kinds agree on when the
    // rotated value applies.
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Both Dp values are returned exactly as passed; neither is scaled.
    return if (isRotated) rotatedPlainValue else this
}

/**
 * Pixel form of the unscaled overload. Only the chosen Dp is converted, using value times density,
 * so 24.dp at density 2.5f gives 60f.
 */
@Composable
fun Dp.sdpRotatePlainPx(rotatedPlainValue: Dp, orientation: Orientation = Orientation.LANDSCAPE): Float {
    val config = LocalConfiguration.current
    // Only the configuration and the density are read; context is not needed because nothing is
    // scaled.
    val density = LocalDensity.current
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The two branches differ only in which Dp is converted. The density used is the one read in
    // this composition.
    return if (isRotated) with(density) { rotatedPlainValue.toPx() } else with(density) { this@sdpRotatePlainPx.toPx() }
}

/**
 * Same logic as Dp.sdpRotatePlain(Dp): the h prefix changes no computation here. Both Dp arguments
 * come back unchanged.
 */
@Composable
fun Dp.hdpRotatePlain(
    rotatedPlainVerticalValue: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Dp {
    val config = LocalConfiguration.current
    // The orientation test is copied from the sdp version, so an Orientation other than LANDSCAPE
    // or PORTRAIT never selects rotatedPlainVerticalValue.
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isRotated) rotatedPlainVerticalValue else this
}

/**
 * Pixel form of hdpRotatePlain. The selected Dp is multiplied by the current density.
 */
@Composable
fun Dp.hdpRotatePlainPx(
    rotatedPlainVerticalValue: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The receiver is named by label inside with(density) so the receiver of this function is
    // converted, not the Density.
    return if (isRotated) with(density) { rotatedPlainVerticalValue.toPx() } else with(density) { this@hdpRotatePlainPx.toPx() }
}

// Picks the landscape value when the current orientation matches, otherwise the portrait value, without scaling.
@Composable
public fun wdpRotatePlain(
    portraitValue: Dp,
    landscapeValue: Dp,
    orientation: Orientation = Orientation.LANDSCAPE,
): Dp {
    // Only the configuration is read, since both inputs are already Dp values and neither is
    // scaled.
    val config = LocalConfiguration.current
    // The name isLandscape stands for "the device is in the requested orientation". With
    // orientation = PORTRAIT on an upright phone it is true, and landscapeValue is returned in
    // portrait.
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // No scaling or density conversion happens; the chosen Dp is returned as passed.
    return if (isLandscape) landscapeValue else portraitValue
}

/**
 * Pixel form of wdpRotatePlain. The same inverted meaning of isLandscape applies when orientation
 * is PORTRAIT.
 */
@Composable
public fun wdpRotatePlainPx(
    portraitValue: Dp,
    landscapeValue: Dp,
    orientation: Orientation = Orientation.LANDSCAPE,
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    // As above, isLandscape tracks the requested orientation rather than the literal landscape
    // state.
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The choice happens inside with(density), so only the returned Dp is converted.
    return with(density) { if (isLandscape) landscapeValue.toPx() else portraitValue.toPx() }
}

/**
 * Height-scaled choice between an Int portrait value and a Number landscape value. The result is
 * the dp number of the Dp from rememberScaledDp, returned as Float, not as pixels. The landscape
 * branch uses the caller's qualifier and the portrait branch is pinned to HEIGHT.
 */
@Composable
public fun hdpRotate(
    valuePortrait: Int,
    valueLandscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    negative: Boolean = false,
    useCustomCalculation: Boolean = false,
    extraMultiplier: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // The test follows the requested orientation. With orientation = PORTRAIT, valueLandscape is
    // used while the device is upright.
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // valueLandscape can be any Number, so 14.5 keeps its fraction, while valuePortrait is an Int
    // converted exactly.
    val value = if (isLandscape) valueLandscape.toFloat() else valuePortrait.toFloat()
    // safeQualifier lets a custom qualifier apply only to the landscape branch; the portrait value
    // is always scaled by HEIGHT.
    val safeQualifier = if (isLandscape) qualifier else DpQualifier.HEIGHT
    // The named arguments show four of the buildKey slots. negative and useCustomCalculation fill
    // the two unnamed Boolean slots, and extraMultiplier fills the trailing Float slot.
    val key = DimenCache.buildKey(
        value,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        negative,
        DimenCache.CalcType.SCALED,
        qualifier = safeQualifier,
        inverter = Inverter.DEFAULT,
        useCustomCalculation,
        valueType = DimenCache.ValueType.DP,
        extraMultiplier,
    )
    // The stamp comes from the same configuration and context used for the choice and the key.
    val dimensionStamp = layoutRememberStamp(config, context)

    // Only ten arguments are given, so isInThreshold and stableScaledOtherwise are left out.
    // negative and useCustomCalculation take the isInverted and isInPoint positions. .value
    // unwraps the Dp, so a 16.dp result returns 16f.
    return rememberScaledDp(
        key = key,
        dimensionStamp,
        context = context,
        value,
        config = config,
        safeQualifier,
        inverter = Inverter.DEFAULT,
        negative,
        useCustomCalculation,
        extraMultiplier,
    ).value
}

/**
 * Pixel version of hdpRotate with an Int portrait value. It returns the Float from
 * rememberScaledPxFromDp directly, with no .value unwrapping.
 */
@Composable
public fun hdpRotatePx(
    valuePortrait: Int,
    valueLandscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    negative: Boolean = false,
    useCustomCalculation: Boolean = false,
    extraMultiplier: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // Density is read for the pixel stamp and for rememberScaledPxFromDp; it does not affect which
    // value is chosen.
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // This selection is the same as in hdpRotate, so both functions scale the same number for the
    // same inputs.
    val value = if (isLandscape) valueLandscape.toFloat() else valuePortrait.toFloat()
    // The portrait branch is again pinned to HEIGHT whatever qualifier is passed.
    val safeQualifier = if (isLandscape) qualifier else DpQualifier.HEIGHT
    val key = DimenCache.buildKey(
        value,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        negative,
        DimenCache.CalcType.SCALED,
        qualifier = safeQualifier,
        inverter = Inverter.DEFAULT,
        useCustomCalculation,
        valueType = DimenCache.ValueType.PX,
        extraMultiplier,
    )
    // The layout stamp is built first and then wrapped with density in the call below.
    val dimensionStamp = layoutRememberStamp(config, context)

    // pxRememberStamp(dimensionStamp, density) is passed positionally as the second argument,
    // between the named key and context.
    return rememberScaledPxFromDp(
        key = key,
        pxRememberStamp(dimensionStamp, density),
        context = context,
        density = density,
        value,
        config = config,
        safeQualifier,
        inverter = Inverter.DEFAULT,
        negative,
        useCustomCalculation,
        extraMultiplier,
    )
}

/**
 * Overload with a Dp portrait value. Both branches keep the caller's qualifier (HEIGHT by
 * default), unlike the Int overload, which forces HEIGHT for the portrait branch.
 */
@Composable
public fun hdpRotate(
    portraitValue: Dp,
    landscapeValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    negative: Boolean = false,
    useCustomCalculation: Boolean = false,
    extraMultiplier: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // Orientation selects only the number; the qualifier does not depend on it here.
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // portraitValue.value gives its raw dp number, so 8.dp and an Int 8 give the same 8f.
    val value = if (isLandscape) landscapeValue.toFloat() else portraitValue.value
    // qualifier goes into the key unchanged, so a WIDTH qualifier gives the portrait branch a
    // WIDTH key, which the Int overload never does.
    val key = DimenCache.buildKey(
        value,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        negative,
        DimenCache.CalcType.SCALED,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        useCustomCalculation,
        valueType = DimenCache.ValueType.DP,
        extraMultiplier,
    )
    val dimensionStamp = layoutRememberStamp(config, context)

    // Like hdpRotate(Int), it leaves out the plain fallback slots and unwraps the Dp to a Float dp
    // number.
    return rememberScaledDp(
        key = key,
        dimensionStamp,
        context = context,
        value,
        config = config,
        qualifier,
        inverter = Inverter.DEFAULT,
        negative,
        useCustomCalculation,
        extraMultiplier,
    ).value
}

/**
 * Pixel form of hdpRotate(Dp): same selection with the caller's qualifier in both branches, and
 * the result in pixels.
 */
@Composable
public fun hdpRotatePx(
    portraitValue: Dp,
    landscapeValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    negative: Boolean = false,
    useCustomCalculation: Boolean = false,
    extraMultiplier: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // Density joins the stamp below and is passed to rememberScaledPxFromDp.
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The portrait Dp enters as its dp number; it is not converted to pixels before scaling.
    val value = if (isLandscape) landscapeValue.toFloat() else portraitValue.value
    val key = DimenCache.buildKey(
        value,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        negative,
        DimenCache.CalcType.SCALED,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        useCustomCalculation,
        valueType = DimenCache.ValueType.PX,
        extraMultiplier,
    )
    val dimensionStamp = layoutRememberStamp(config, context)

    // Returns the pixel Float directly, with no plain fallback arguments.
    return rememberScaledPxFromDp(
        key = key,
        pxRememberStamp(dimensionStamp, density),
        context = context,
        density = density,
        value,
        config = config,
        qualifier,
        inverter = Inverter.DEFAULT,
        negative,
        useCustomCalculation,
        extraMultiplier,
    )
}

/**
 * Plain variant. landscapeValue is always the scaled input. isLandscape and portraitValue fill
 * isInThreshold and stableScaledOtherwise, and .value returns the dp number of whatever Dp comes
 * back.
 */
@Composable
public fun hdpRotatePlain(
    portraitValue: Dp,
    landscapeValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    negative: Boolean = false,
    useCustomCalculation: Boolean = false,
    extraMultiplier: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // isLandscape is not used for the value or the key; it is only passed on as the isInThreshold
    // flag.
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The key and the scaled input are the same in both orientations except for the real landscape
    // flag.
    val value = landscapeValue.toFloat()
    // The caller's qualifier is used without any orientation-based override.
    val key = DimenCache.buildKey(
        value,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        negative,
        DimenCache.CalcType.SCALED,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        useCustomCalculation,
        valueType = DimenCache.ValueType.DP,
        extraMultiplier,
    )
    val dimensionStamp = layoutRememberStamp(config, context)

    // portraitValue is passed as a Dp, unscaled, in the stableScaledOtherwise position.
    return rememberScaledDp(
        key = key,
        dimensionStamp,
        context = context,
        value,
        config = config,
        qualifier,
        inverter = Inverter.DEFAULT,
        negative,
        useCustomCalculation,
        extraMultiplier,
        isLandscape,
        portraitValue,
    ).value
}

/**
 * Pixel form of hdpRotatePlain. The portrait fallback is converted to pixels here, while
 * landscapeValue is scaled by rememberScaledPxFromDp.
 */
@Composable
public fun hdpRotatePlainPx(
    portraitValue: Dp,
    landscapeValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    negative: Boolean = false,
    useCustomCalculation: Boolean = false,
    extraMultiplier: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // Density serves both the stamp and the pixel conversion of portraitValue.
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Only landscapeValue is keyed; portraitValue does not appear in the key.
    val value = landscapeValue.toFloat()
    val key = DimenCache.buildKey(
        value,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        negative,
        DimenCache.CalcType.SCALED,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        useCustomCalculation,
        valueType = DimenCache.ValueType.PX,
        extraMultiplier,
    )
    val dimensionStamp = layoutRememberStamp(config, context)

    // with(density) on the last argument gives portraitValue.value times density, e.g. 12.dp at
    // density 2f becomes 24f.
    return rememberScaledPxFromDp(
        key = key,
        pxRememberStamp(dimensionStamp, density),
        context = context,
        density = density,
        value,
        config = config,
        qualifier,
        inverter = Inverter.DEFAULT,
        negative,
        useCustomCalculation,
        extraMultiplier,
        isLandscape,
        with(density) { portraitValue.toPx() },
    )
}

/**
 * Width counterpart of hdpRotate(Int) with differently named flags: flip and round take the
 * Boolean slots, and variantTag takes the trailing Float slot. The result is the dp number as
 * Float.
 */
@Composable
fun wdpRotate(
    dp: Int,
    number: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    flip: Boolean = false,
    round: Boolean = false,
    variantTag: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // The rotated value applies only while the device is in the requested orientation.
    val useNumber = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // When the requested orientation is current, number is used and keeps any fraction; otherwise
    // the Int dp is used as is.
    val chosen = if (useNumber) number.toFloat() else dp.toFloat()
    // WIDTH is forced for the dp branch whatever qualifier is passed. Only number uses the
    // caller's qualifier.
    val effectiveQualifier = if (useNumber) qualifier else DpQualifier.WIDTH

    // The key's landscape flag reads the device orientation, not useNumber, so useNumber shows up
    // in the key only through chosen and effectiveQualifier.
    val key = DimenCache.buildKey(
        chosen,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flip,
        DimenCache.CalcType.SCALED,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        round,
        valueType = DimenCache.ValueType.DP,
        variantTag
    )
    // The layout stamp is computed inline from the same configuration and context as the rest of
    // the call.
    return rememberScaledDp(
        key = key,
        layoutRememberStamp(configuration, context),
        context = context,
        chosen,
        configuration,
        effectiveQualifier,
        inverter = Inverter.DEFAULT,
        flip,
        round,
        variantTag,
    ).value
}

/**
 * Pixel version of wdpRotate(Int) with the same choice: number with the caller's qualifier in the
 * requested orientation, otherwise dp with WIDTH.
 */
@Composable
fun wdpRotatePx(
    dp: Int,
    number: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    flip: Boolean = false,
    round: Boolean = false,
    variantTag: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Density is used only for the stamp and for rememberScaledPxFromDp.
    val density = LocalDensity.current

    val useNumber = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // This selection is the same as in wdpRotate, so the chosen number matches the Dp-returning
    // version.
    val chosen = if (useNumber) number.toFloat() else dp.toFloat()
    val effectiveQualifier = if (useNumber) qualifier else DpQualifier.WIDTH

    // ValueType.PX is the only key input that differs from wdpRotate's key for the same arguments.
    val key = DimenCache.buildKey(
        chosen,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flip,
        DimenCache.CalcType.SCALED,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        round,
        valueType = DimenCache.ValueType.PX,
        variantTag
    )

    // pxRememberStamp is called here in its extension form on the layout stamp, with density as
    // its argument; other helpers use the two-argument call.
    return rememberScaledPxFromDp(
        key = key,
        layoutRememberStamp(configuration, context).pxRememberStamp(density),
        context = context,
        density = density,
        chosen,
        configuration,
        effectiveQualifier,
        inverter = Inverter.DEFAULT,
        flip,
        round,
        variantTag,
    )
}

/**
 * Overload with a Dp fallback. effectiveQualifier is the caller's qualifier for both branches, and
 * the receiver's dp number is used when the orientation does not match.
 */
@Composable
fun wdpRotate(
    dp: Dp,
    number: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    flip: Boolean = false,
    round: Boolean = false,
    variantTag: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val useNumber = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // dp.value gives the raw dp number, so 18.dp contributes 18f.
    val chosen = if (useNumber) number.toFloat() else dp.value
    // No branch forces WIDTH here; a HEIGHT qualifier applies to dp as well as to number.
    val effectiveQualifier = qualifier

    val key = DimenCache.buildKey(
        chosen,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flip,
        DimenCache.CalcType.SCALED,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        round,
        valueType = DimenCache.ValueType.DP,
        variantTag
    )
    // The Dp result is unwrapped with .value, so the function returns dp units as Float.
    return rememberScaledDp(
        key = key,
        layoutRememberStamp(configuration, context),
        context = context,
        chosen,
        configuration,
        effectiveQualifier,
        inverter = Inverter.DEFAULT,
        flip,
        round,
        variantTag,
    ).value
}

/**
 * Pixel form of wdpRotate(Dp), keeping the caller's qualifier in both branches.
 */
@Composable
fun wdpRotatePx(
    dp: Dp,
    number: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    flip: Boolean = false,
    round: Boolean = false,
    variantTag: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val useNumber = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The selection is the same as in the Dp-returning overload.
    val chosen = if (useNumber) number.toFloat() else dp.value
    // effectiveQualifier is only a copy of qualifier, with no orientation-based override.
    val effectiveQualifier = qualifier

    val key = DimenCache.buildKey(
        chosen,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flip,
        DimenCache.CalcType.SCALED,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        round,
        valueType = DimenCache.ValueType.PX,
        variantTag
    )

    // The result is the pixel Float from rememberScaledPxFromDp, with no plain fallback.
    return rememberScaledPxFromDp(
        key = key,
        layoutRememberStamp(configuration, context).pxRememberStamp(density),
        context = context,
        density = density,
        chosen,
        configuration,
        effectiveQualifier,
        inverter = Inverter.DEFAULT,
        flip,
        round,
        variantTag,
    )
}

/**
 * Plain width variant. number is always scaled. useNumber and dp go to rememberScaledDp as
 * isInThreshold and stableScaledOtherwise, and .value unwraps the returned Dp to a Float.
 */
@Composable
fun wdpRotatePlain(
    dp: Dp,
    number: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    flip: Boolean = false,
    round: Boolean = false,
    variantTag: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // useNumber does not change the value or the key; it only travels as the flag.
    val useNumber = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // chosen is always number, so the key is the same whether or not the orientation matches,
    // apart from the landscape flag.
    val chosen = number.toFloat()
    val effectiveQualifier = qualifier

    // The caller's qualifier is keyed as given.
    val key = DimenCache.buildKey(
        chosen,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flip,
        DimenCache.CalcType.SCALED,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        round,
        valueType = DimenCache.ValueType.DP,
        variantTag
    )
    // dp is passed as an unscaled Dp in the last slot.
    return rememberScaledDp(
        key = key,
        layoutRememberStamp(configuration, context),
        context = context,
        chosen,
        configuration,
        effectiveQualifier,
        inverter = Inverter.DEFAULT,
        flip,
        round,
        variantTag,
        useNumber,
        dp,
    ).value
}

/**
 * Pixel form of wdpRotatePlain. dp is converted to pixels here, and number is scaled by
 * rememberScaledPxFromDp.
 */
@Composable
fun wdpRotatePlainPx(
    dp: Dp,
    number: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    flip: Boolean = false,
    round: Boolean = false,
    variantTag: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Density serves the stamp and the pixel conversion of dp.
    val density = LocalDensity.current

    val useNumber = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Only number takes part in the key.
    val chosen = number.toFloat()
    val effectiveQualifier = qualifier

    val key = DimenCache.buildKey(
        chosen,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flip,
        DimenCache.CalcType.SCALED,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        round,
        valueType = DimenCache.ValueType.PX,
        variantTag
    )

    // The last argument is dp.value times density; e.g. 15.dp at density 2f is 30f.
    return rememberScaledPxFromDp(
        key = key,
        layoutRememberStamp(configuration, context).pxRememberStamp(density),
        context = context,
        density = density,
        chosen,
        configuration,
        effectiveQualifier,
        inverter = Inverter.DEFAULT,
        flip,
        round,
        variantTag,
        useNumber,
        with(density) { dp.toPx() },
    )
}

/**
 * Chooses number over dp when the current UI mode type equals type, read here from
 * currentUiModeType. The nullable qualifier becomes SMALL_WIDTH when null, and SMALL_WIDTH is also
 * forced for the dp branch, so only a non-null qualifier in the target mode changes the
 * calculation.
 */
@Composable
fun sdpMode(
    dp: Int,
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    flip: Boolean = false,
    round: Boolean = false,
    variantTag: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // The mode test is a plain == between UiModeType values; no orientation or qualifier threshold
    // is involved.
    val useNumber = currentUiModeType == type

    // In the target mode number is used with any fraction; otherwise the Int dp becomes a Float.
    val chosen = if (useNumber) number.toFloat() else dp.toFloat()
    // Example: in the target mode with qualifier HEIGHT, number is scaled by HEIGHT. In another
    // mode, dp is scaled by SMALL_WIDTH whatever qualifier is.
    val effectiveQualifier = if (useNumber) qualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH

    // The key still records the device's landscape state, even though the choice does not depend
    // on orientation.
    val key = DimenCache.buildKey(
        chosen,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flip,
        DimenCache.CalcType.SCALED,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        round,
        valueType = DimenCache.ValueType.DP,
        variantTag
    )
    // The result is the dp number of the returned Dp, as Float.
    return rememberScaledDp(
        key = key,
        layoutRememberStamp(configuration, context),
        context = context,
        chosen,
        configuration,
        effectiveQualifier,
        inverter = Inverter.DEFAULT,
        flip,
        round,
        variantTag,
    ).value
}

// --- Mode-specific Dimension Functions ---

/**
 * Calculates and remembers an sdp value in px for a specific UI mode (e.g., TV mode).
 */
@Composable
fun sdpModePx(
    @SpUnit value: Int,
    @SpUnit modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    scaled: Boolean = false,
    inverted: Boolean = false,
    sizeInDp: Float? = null,
): Float {
    // The configuration and context feed the key and the stamp; the mode choice itself comes from
    // getCurrentUiModeType.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // This call is made as a composable read here, whereas sdpMode(Int) above uses the
    // currentUiModeType property.
    val currentType = getCurrentUiModeType()
    val isTargetMode = currentType == type
    // A null qualifier becomes SMALL_WIDTH before the mode test is applied.
    val effectiveQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // In the target mode modeValue is used, keeping any fraction; otherwise value becomes a Float.
    val effectiveValue = if (isTargetMode) modeValue.toFloat() else value.toFloat()
    // Outside the target mode SMALL_WIDTH is forced, so a custom qualifier only affects modeValue.
    val effectiveQualifierForMode = if (isTargetMode) effectiveQualifier else DpQualifier.SMALL_WIDTH
    val valueNum = effectiveValue
    val qualifierVal = effectiveQualifierForMode
    // The real landscape flag goes into the key although orientation does not take part in the
    // choice.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcTypeVal = DimenCache.CalcType.SCALED
    val inverterVal = Inverter.DEFAULT
    // scaled and inverted take the two Boolean key slots and sizeInDp the Float slot. These are
    // the same positions they hold in the rememberScaledPxFromDp call, which keeps the key and the
    // calculation in step.
    val cacheKey = DimenCache.buildKey(
        valueNum, isLandscape, scaled, calcTypeVal,
        qualifierVal, inverterVal, inverted, DimenCache.ValueType.PX, sizeInDp
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    // The pixel stamp wraps the layout stamp with the current density.
    val pxStamp = pxRememberStamp(layoutStamp, density)
    // false and 0f fill isInThreshold and stableScaledOtherwise; the mode choice is already
    // reflected in valueNum.
    return rememberScaledPxFromDp(
        cacheKey,
        pxStamp,
        context,
        density,
        valueNum,
        configuration,
        qualifierVal,
        inverterVal,
        scaled,
        inverted,
        sizeInDp,
        false,
        0f,
    )
}

/**
 * Calculates and remembers an sdp value for a specific UI mode (e.g., TV mode).
 */
@Composable
fun sdpMode(
    @SpUnit value: Dp,
    @SpUnit modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    scaled: Boolean = false,
    inverted: Boolean = false,
    sizeInDp: Float? = null,
): Dp {
    // In this Dp overload the caller's qualifier, or SMALL_WIDTH when null, applies to value and
    // modeValue alike; there is no per-branch override as in the Int overloads.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // The mode is read with getCurrentUiModeType().
    val currentType = getCurrentUiModeType()
    val isTargetMode = currentType == type
    // A null qualifier becomes SMALL_WIDTH for both branches.
    val effectiveQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // value.value gives the receiver's raw dp number, so 20.dp contributes 20f.
    val effectiveValue = if (isTargetMode) modeValue.toFloat() else value.value
    val valueNum = effectiveValue
    // qualifierVal is only a rename of effectiveQualifier.
    val qualifierVal = effectiveQualifier
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcTypeVal = DimenCache.CalcType.SCALED
    val inverterVal = Inverter.DEFAULT
    // The same key layout as the Px overloads, with ValueType.DP.
    val cacheKey = DimenCache.buildKey(
        valueNum, isLandscape, scaled, calcTypeVal,
        qualifierVal, inverterVal, inverted, DimenCache.ValueType.DP, sizeInDp
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    // Returns the Dp from rememberScaledDp directly rather than a Float.
    return rememberScaledDp(
        cacheKey,
        layoutStamp,
        context,
        valueNum,
        configuration,
        qualifierVal,
        inverterVal,
        scaled,
        inverted,
        sizeInDp,
        false,
        0.dp,
    )
}

/**
 * Calculates and remembers an sdp value in px for a specific UI mode (e.g., TV mode).
 */
@Composable
fun sdpModePx(
    @SpUnit value: Dp,
    @SpUnit modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    scaled: Boolean = false,
    inverted: Boolean = false,
    sizeInDp: Float? = null,
): Float {
    // Pixel form of sdpMode(Dp): one qualifier for both branches, with the result in pixels.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentType = getCurrentUiModeType()
    val isTargetMode = currentType == type
    // A null qualifier gives SMALL_WIDTH for both value and modeValue.
    val effectiveQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // value.value is the dp number; the conversion to pixels is left to rememberScaledPxFromDp.
    val effectiveValue = if (isTargetMode) modeValue.toFloat() else value.value
    val effectiveQualifierForMode = effectiveQualifier
    val valueNum = effectiveValue
    val qualifierVal = effectiveQualifierForMode
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcTypeVal = DimenCache.CalcType.SCALED
    val inverterVal = Inverter.DEFAULT
    // ValueType.PX is the only key input that differs from sdpMode(Dp) for the same arguments.
    val cacheKey = DimenCache.buildKey(
        valueNum, isLandscape, scaled, calcTypeVal,
        qualifierVal, inverterVal, inverted, DimenCache.ValueType.PX, sizeInDp
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    val pxStamp = pxRememberStamp(layoutStamp, density)
    // false and 0f leave the plain fallback slots empty.
    return rememberScaledPxFromDp(
        cacheKey,
        pxStamp,
        context,
        density,
        valueNum,
        configuration,
        qualifierVal,
        inverterVal,
        scaled,
        inverted,
        sizeInDp,
        false,
        0f,
    )
}

/**
 * Calculates and remembers an sdp value for a specific UI mode (e.g., TV mode).
 */
@Composable
fun sdpModePlain(
    value: Dp,
    @SpUnit modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    scaled: Boolean = false,
    inverted: Boolean = false,
    sizeInDp: Float? = null,
): Dp {
    // Plain mode variant. modeValue is always scaled, isTargetMode and value are passed last, and
    // the result stays a Dp.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val currentType = getCurrentUiModeType()
    // isTargetMode does not alter the scaled input or the key; it is only passed on as
    // isInThreshold.
    val isTargetMode = currentType == type

    // The qualifier or SMALL_WIDTH applies to the scaled modeValue.
    val effectiveQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val effectiveQualifierForMode = effectiveQualifier

    // modeValue is the only number scaled; value is never scaled here.
    val valueNum = modeValue.toFloat()
    val qualifierVal = effectiveQualifierForMode
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcTypeVal = DimenCache.CalcType.SCALED
    val inverterVal = Inverter.DEFAULT

    // The key leaves out value and isTargetMode, so it is the same in and out of the target mode
    // apart from the landscape flag.
    val cacheKey = DimenCache.buildKey(
        valueNum,
        isLandscape,
        scaled,
        calcTypeVal,
        qualifierVal,
        inverterVal,
        inverted,
        DimenCache.ValueType.DP,
        sizeInDp,
    )
    val layoutStamp = layoutRememberStamp(configuration, context)

    // value goes in unscaled as stableScaledOtherwise.
    return rememberScaledDp(
        cacheKey,
        layoutStamp,
        context,
        valueNum,
        configuration,
        qualifierVal,
        inverterVal,
        scaled,
        inverted,
        sizeInDp,
        isTargetMode,
        value,
    )
}

/**
 * Calculates and remembers an sdp value in px for a specific UI mode (e.g., TV mode).
 */
@Composable
fun sdpModePlainPx(
    @SpUnit value: Dp,
    @SpUnit modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    scaled: Boolean = false,
    inverted: Boolean = false,
    sizeInDp: Float? = null,
): Float {
    // Pixel form of sdpModePlain. modeValue is scaled to pixels, and value is converted to pixels
    // here as the fallback.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Density serves the stamp and the fallback conversion.
    val density = LocalDensity.current
    val currentType = getCurrentUiModeType()
    val isTargetMode = currentType == type

    val effectiveQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val effectiveQualifierForMode = effectiveQualifier

    // Only modeValue is keyed.
    val valueNum = modeValue.toFloat()
    val qualifierVal = effectiveQualifierForMode
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcTypeVal = DimenCache.CalcType.SCALED
    val inverterVal = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        valueNum, isLandscape, scaled, calcTypeVal,
        qualifierVal, inverterVal, inverted, DimenCache.ValueType.PX, sizeInDp
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    val pxStamp = pxRememberStamp(layoutStamp, density)
    // density.run gives value.value times density, so 20.dp at density 2f is passed as 40f.
    return rememberScaledPxFromDp(
        cacheKey,
        pxStamp,
        context,
        density,
        valueNum,
        configuration,
        qualifierVal,
        inverterVal,
        scaled,
        inverted,
        sizeInDp,
        isTargetMode,
        density.run { value.toPx() },
    )
}

/**
 * Returns modeValue when in the target mode, otherwise returns value directly.
 */
@Composable
fun sdpModePlain(
    @SpUnit value: Dp,
    @SpUnit modeValue: Dp,
    type: UiModeType
): Dp = if (getCurrentUiModeType() == type) modeValue else value

/**
 * Returns modeValue when in the target mode, otherwise value, converted from dp to px using current density.
 */
@Composable
fun sdpModePlainPx(
    @SpUnit value: Dp,
    @SpUnit modeValue: Dp,
    type: UiModeType
): Float {
    // Only the density is read; the mode comes from getCurrentUiModeType and nothing is scaled.
    val density = LocalDensity.current
    // Only the chosen Dp is converted, e.g. modeValue 10.dp at density 3f returns 30f in the
    // target mode.
    return if (getCurrentUiModeType() == type) density.run { modeValue.toPx() } else density.run { value.toPx() }
}

/**
 * Returns modeValue when in the target mode, otherwise returns value directly.
 */
@Composable
fun hdpModePlain(
    @DpUnit value: Dp,
    @DpUnit modeValue: Dp,
    type: UiModeType
): Dp = if (getCurrentUiModeType() == type) modeValue else value

/**
 * Returns modeValue when in the target mode, otherwise value, converted from dp to px using current density.
 */
@Composable
fun hdpModePlainPx(
    @DpUnit value: Dp,
    @DpUnit modeValue: Dp,
    type: UiModeType
): Float {
    // Same computation as sdpModePlainPx(Dp, Dp); neither the h prefix nor the annotation changes
    // the result.
    val density = LocalDensity.current
    // The chosen Dp is multiplied by the current density.
    return if (getCurrentUiModeType() == type) density.run { modeValue.toPx() } else density.run { value.toPx() }
}

/**
 * Returns modeValue when in the target mode, otherwise returns value directly.
 */
@Composable
fun wdpModePlain(
    @DpUnit value: Dp,
    @DpUnit modeValue: Dp,
    type: UiModeType
): Dp = if (getCurrentUiModeType() == type) modeValue else value

/**
 * Returns modeValue when in the target mode, otherwise value, converted from dp to px using current density.
 */
@Composable
fun wdpModePlainPx(
    @DpUnit value: Dp,
    @DpUnit modeValue: Dp,
    type: UiModeType
): Float {
    // Same computation as the sdp and hdp forms; the w prefix changes nothing.
    val density = LocalDensity.current
    // Conversion happens after the choice, so only one Dp is converted.
    return if (getCurrentUiModeType() == type) density.run { modeValue.toPx() } else density.run { value.toPx() }
}

/**
 * Calculates and remembers an hdp value for a specific UI mode (e.g., TV mode).
 */
@Composable
fun hdpMode(
    @DpUnit value: Int,
    @DpUnit modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    scaled: Boolean = false,
    inverted: Boolean = false,
    sizeInDp: Float? = null,
): Dp {
    // Returns a Dp, unlike sdpMode(Int), which returns a Float. HEIGHT is both the default and the
    // forced qualifier for the non-target branch.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val currentType = getCurrentUiModeType()

    // The test compares getCurrentUiModeType() with type; orientation plays no part.
    val isTargetMode = currentType == type
    // A null qualifier becomes HEIGHT.
    val effectiveQualifier = qualifier ?: DpQualifier.HEIGHT
    // Outside the target mode HEIGHT is forced, so a custom qualifier only affects modeValue.
    val effectiveQualifierForMode = if (isTargetMode) effectiveQualifier else DpQualifier.HEIGHT

    // Example: in the target mode with modeValue 24.5, 24.5f is scaled; otherwise value 16 gives
    // 16f.
    val valueNum = if (isTargetMode) modeValue.toFloat() else value.toFloat()
    val qualifierVal = effectiveQualifierForMode
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcTypeVal = DimenCache.CalcType.SCALED
    val inverterVal = Inverter.DEFAULT
    // The key uses ValueType.DP and the same slot order as the other mode helpers.
    val cacheKey = DimenCache.buildKey(
        valueNum, isLandscape, scaled, calcTypeVal,
        qualifierVal, inverterVal, inverted, DimenCache.ValueType.DP, sizeInDp
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    // false and 0.dp fill isInThreshold and stableScaledOtherwise.
    return rememberScaledDp(
        cacheKey,
        layoutStamp,
        context,
        valueNum,
        configuration,
        qualifierVal,
        inverterVal,
        scaled,
        inverted,
        sizeInDp,
        false,
        0.dp,
    )
}

// Compose helpers that turn a number into a scaled dp or pixel value,
// chosen by the current UI mode type, orientation and density.

/**
 * Scaled pixel value by height: [modeToSdp] when the current UI mode is [type],
 * otherwise the receiver with the height qualifier.
 */
@Composable
fun Int.hdpModePx(
    modeToSdp: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    respectLandLayout: Boolean = false,
    respectLayoutDirection: Boolean = false,
    sdp: Float? = null
): Float {
    // The configuration, context and density feed the key, stamp and pixel calculation; the choice
    // uses only the UI mode.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // isMode is true only when the current UI mode type equals type.
    val isMode = getCurrentUiModeType() == type

    // toFloat here is the Int receiver's, so 14 becomes 14f when the mode does not match.
    val numValue: Float = if (isMode) {
        modeToSdp.toFloat()
    } else {
        toFloat()
    }
    // The local qualifier shadows the parameter. The parameter is only consulted in the target
    // mode, with HEIGHT as the fallback when it is null.
    val qualifier = if (!isMode) {
        DpQualifier.HEIGHT
    } else {
        qualifier ?: DpQualifier.HEIGHT
    }

    // respectLandLayout and respectLayoutDirection take the Boolean slots that other overloads
    // fill with negative and useCustomCalculation or flip and round. The names differ but the
    // positions do not.
    val key = DimenCache.buildKey(
        numValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        respectLandLayout,
        DimenCache.CalcType.SCALED,
        qualifier,
        Inverter.DEFAULT,
        respectLayoutDirection,
        DimenCache.ValueType.PX,
        sdp
    )

    // Only eleven arguments are given, so the plain fallback slots are left out.
    return rememberScaledPxFromDp(
        key,
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        numValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        respectLandLayout,
        respectLayoutDirection,
        sdp
    )
}

/**
 * Scaled dp value by height: [modeToSdp] when the current UI mode is [type],
 * otherwise the receiver.
 */
@Composable
fun Dp.hdpMode(
    modeToSdp: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    respectLandLayout: Boolean = false,
    respectLayoutDirection: Boolean = false,
    sdp: Float? = null
): Dp {
    // Dp form of hdpMode: one qualifier for both branches, returning a Dp.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // isMode compares the current UI mode type with type.
    val isMode = getCurrentUiModeType() == type

    // Here the shadowing qualifier applies to both branches, so a null parameter gives HEIGHT for
    // the receiver and modeToSdp alike.
    val qualifier = qualifier ?: DpQualifier.HEIGHT
    // Outside the target mode the receiver's raw dp number is used, e.g. 12.dp gives 12f.
    val numValue: Float = if (isMode) {
        modeToSdp.toFloat()
    } else {
        value
    }

    // The key includes the landscape flag even though orientation does not take part in the
    // choice.
    val key = DimenCache.buildKey(
        numValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        respectLandLayout,
        DimenCache.CalcType.SCALED,
        qualifier,
        Inverter.DEFAULT,
        respectLayoutDirection,
        DimenCache.ValueType.DP,
        sdp
    )

    // The Dp from rememberScaledDp is returned as is.
    return rememberScaledDp(
        key,
        layoutRememberStamp(configuration, context),
        context,
        numValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        respectLandLayout,
        respectLayoutDirection,
        sdp
    )
}

/**
 * Scaled pixel value by height: [modeToSdp] when the current UI mode is [type],
 * otherwise the receiver.
 */
@Composable
fun Dp.hdpModePx(
    modeToSdp: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    respectLandLayout: Boolean = false,
    respectLayoutDirection: Boolean = false,
    sdp: Float? = null
): Float {
    // Pixel form of Dp.hdpMode with the same single-qualifier rule.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isMode = getCurrentUiModeType() == type

    // A null qualifier gives HEIGHT for both branches.
    val qualifier = qualifier ?: DpQualifier.HEIGHT
    // The receiver enters as dp, not pixels; rememberScaledPxFromDp does the conversion.
    val numValue: Float = if (isMode) {
        modeToSdp.toFloat()
    } else {
        value
    }

    val key = DimenCache.buildKey(
        numValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        respectLandLayout,
        DimenCache.CalcType.SCALED,
        qualifier,
        Inverter.DEFAULT,
        respectLayoutDirection,
        DimenCache.ValueType.PX,
        sdp
    )

    // The stamp also covers density through pxRememberStamp.
    return rememberScaledPxFromDp(
        key,
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        numValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        respectLandLayout,
        respectLayoutDirection,
        sdp
    )
}

/**
 * Scaled dp value of [modeToSdp] by height; whether the current UI mode is [type]
 * and the receiver are passed on as the plain fallback.
 */
@Composable
fun Dp.hdpModePlain(
    modeToSdp: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    respectLandLayout: Boolean = false,
    respectLayoutDirection: Boolean = false,
    sdp: Float? = null
): Dp {
    // isMode and the receiver are passed on as isInThreshold and stableScaledOtherwise; only
    // modeToSdp is scaled.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // isMode is only used as the flag in the final call.
    val isMode = getCurrentUiModeType() == type

    // A null qualifier means HEIGHT for the scaled modeToSdp.
    val qualifier = qualifier ?: DpQualifier.HEIGHT
    // modeToSdp is scaled in every mode, so the key does not change when the mode does.
    val numValue: Float = modeToSdp.toFloat()

    val key = DimenCache.buildKey(
        numValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        respectLandLayout,
        DimenCache.CalcType.SCALED,
        qualifier,
        Inverter.DEFAULT,
        respectLayoutDirection,
        DimenCache.ValueType.DP,
        sdp
    )

    // The receiver goes in as an unscaled Dp.
    return rememberScaledDp(
        key,
        layoutRememberStamp(configuration, context),
        context,
        numValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        respectLandLayout,
        respectLayoutDirection,
        sdp,
        isMode,
        this
    )
}

/**
 * Scaled pixel value of [modeToSdp] by height; whether the current UI mode is [type]
 * and the receiver in pixels are passed on as the plain fallback.
 */
@Composable
fun Dp.hdpModePlainPx(
    modeToSdp: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    respectLandLayout: Boolean = false,
    respectLayoutDirection: Boolean = false,
    sdp: Float? = null
): Float {
    // The receiver is converted to pixels here, while modeToSdp is scaled to pixels by
    // rememberScaledPxFromDp.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isMode = getCurrentUiModeType() == type

    val qualifier = qualifier ?: DpQualifier.HEIGHT
    // Only modeToSdp is keyed.
    val numValue: Float = modeToSdp.toFloat()

    val key = DimenCache.buildKey(
        numValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        respectLandLayout,
        DimenCache.CalcType.SCALED,
        qualifier,
        Inverter.DEFAULT,
        respectLayoutDirection,
        DimenCache.ValueType.PX,
        sdp
    )

    // The last argument is the receiver's dp value times density.
    return rememberScaledPxFromDp(
        key,
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        numValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        respectLandLayout,
        respectLayoutDirection,
        sdp,
        isMode,
        with(density) { this@hdpModePlainPx.toPx() }
    )
}

/**
 * Scaled dp value by width: [modeToSdp] when the current UI mode is [type],
 * otherwise the receiver with the width qualifier.
 */
@Composable
fun Int.wdpMode(
    modeToSdp: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    respectLandLayout: Boolean = false,
    respectLayoutDirection: Boolean = false,
    sdp: Float? = null
): Dp {
    // Width form of Int.hdpModePx that returns a Dp: WIDTH is forced outside the target mode, and
    // the caller's qualifier or WIDTH applies inside it.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isMode = getCurrentUiModeType() == type

    // In the target mode modeToSdp is used with any fraction; otherwise the Int receiver becomes a
    // Float.
    val numValue: Float = if (isMode) {
        modeToSdp.toFloat()
    } else {
        toFloat()
    }
    // The local qualifier shadows the parameter, so the parameter only matters in the target mode.
    val qualifier = if (!isMode) {
        DpQualifier.WIDTH
    } else {
        qualifier ?: DpQualifier.WIDTH
    }

    // The same key slot order as the height forms, with ValueType.DP.
    val key = DimenCache.buildKey(
        numValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        respectLandLayout,
        DimenCache.CalcType.SCALED,
        qualifier,
        Inverter.DEFAULT,
        respectLayoutDirection,
        DimenCache.ValueType.DP,
        sdp
    )

    // The plain fallback slots are left out, so the Dp comes back from rememberScaledDp without a
    // receiver fallback.
    return rememberScaledDp(
        key,
        layoutRememberStamp(configuration, context),
        context,
        numValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        respectLandLayout,
        respectLayoutDirection,
        sdp
    )
}

/**
 * Scaled pixel value by width: [modeToSdp] when the current UI mode is [type],
 * otherwise the receiver with the width qualifier.
 */
@Composable
fun Int.wdpModePx(
    modeToSdp: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    respectLandLayout: Boolean = false,
    respectLayoutDirection: Boolean = false,
    sdp: Float? = null
): Float {
    // Pixel form of Int.wdpMode, returning the Float from rememberScaledPxFromDp.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isMode = getCurrentUiModeType() == type

    val numValue: Float = if (isMode) {
        modeToSdp.toFloat()
    } else {
        toFloat()
    }
    // Outside the target mode WIDTH is forced; inside it a null qualifier also becomes WIDTH.
    val qualifier = if (!isMode) {
        DpQualifier.WIDTH
    } else {
        qualifier ?: DpQualifier.WIDTH
    }

    // ValueType.PX is the only key input that differs from Int.wdpMode for the same arguments.
    val key = DimenCache.buildKey(
        numValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        respectLandLayout,
        DimenCache.CalcType.SCALED,
        qualifier,
        Inverter.DEFAULT,
        respectLayoutDirection,
        DimenCache.ValueType.PX,
        sdp
    )

    // The stamp wraps the layout stamp with density.
    return rememberScaledPxFromDp(
        key,
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        numValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        respectLandLayout,
        respectLayoutDirection,
        sdp
    )
}

/**
 * Scaled dp value by width: [modeToSdp] when the current UI mode is [type],
 * otherwise the receiver.
 */
@Composable
fun Dp.wdpMode(
    modeToSdp: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    respectLandLayout: Boolean = false,
    respectLayoutDirection: Boolean = false,
    sdp: Float? = null
): Dp {
    // Dp width form. The caller's qualifier, or WIDTH, applies to both the receiver and modeToSdp.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isMode = getCurrentUiModeType() == type

    // The shadowing qualifier is fixed before the mode test, so it does not depend on isMode.
    val qualifier = qualifier ?: DpQualifier.WIDTH
    // Example: in the target mode modeToSdp 30 gives 30f; otherwise 18.dp gives 18f, both scaled
    // with the same qualifier.
    val numValue: Float = if (isMode) {
        modeToSdp.toFloat()
    } else {
        value
    }

    val key = DimenCache.buildKey(
        numValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        respectLandLayout,
        DimenCache.CalcType.SCALED,
        qualifier,
        Inverter.DEFAULT,
        respectLayoutDirection,
        DimenCache.ValueType.DP,
        sdp
    )

    // The Dp is returned directly, with no plain fallback.
    return rememberScaledDp(
        key,
        layoutRememberStamp(configuration, context),
        context,
        numValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        respectLandLayout,
        respectLayoutDirection,
        sdp
    )
}

// Top-level size helpers for dp and sdp values. These helpers pick a value by UI mode or by a
// screen qualifier and read configuration, context and density from composition.

// Scaled px of this dp, or of customValue when the current UI mode is type.
@Composable
fun Dp.wdpModePx(
    customValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    useScale: Boolean = false,
    format: Boolean = false,
    baseSize: Float? = null
): Float {
    // The configuration, context and density are read once and shared by the key, the stamp and
    // the calculation.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The current UI mode type is compared with type; orientation does not affect the choice.
    val isCurrentMode = getCurrentUiModeType() == type
    // finalQualifier applies to both branches, with WIDTH when qualifier is null.
    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    // In the target mode customValue is used; otherwise the receiver's dp number.
    val dpValue = if (isCurrentMode) customValue.toFloat() else this.value
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    // The key is built inline as the first argument. Its ValueType.PX is the only input that
    // differs from the key Dp.wdpMode builds for the same number.
    return rememberScaledPxFromDp(
        DimenCache.buildKey(
            dpValue, isLandscape, useScale, calcType, finalQualifier,
            inverter, format, DimenCache.ValueType.PX, baseSize
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        dpValue,
        config,
        finalQualifier,
        inverter,
        useScale,
        format,
        baseSize
    )
}

// Scaled customValue when the current UI mode is type; otherwise this dp unchanged.
@Composable
fun Dp.wdpModePlain(
    customValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    useScale: Boolean = false,
    format: Boolean = false,
    baseSize: Float? = null
): Dp {
    // isCurrentMode and the receiver go last to rememberScaledDp; customValue is always the number
    // scaled.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // isCurrentMode is only passed on as isInThreshold.
    val isCurrentMode = getCurrentUiModeType() == type
    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    // customValue is scaled in every mode, so the key ignores the mode.
    val dpValue = customValue.toFloat()
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    // useScale and format take the isInverted and isInPoint positions, and baseSize the
    // approximateWidth position.
    return rememberScaledDp(
        DimenCache.buildKey(
            dpValue, isLandscape, useScale, calcType, finalQualifier,
            inverter, format, DimenCache.ValueType.DP, baseSize
        ),
        layoutRememberStamp(config, context),
        context,
        dpValue,
        config,
        finalQualifier,
        inverter,
        useScale,
        format,
        baseSize,
        isCurrentMode,
        this
    )
}

// Scaled px of customValue when the current UI mode is type; otherwise this dp converted to px.
@Composable
fun Dp.wdpModePlainPx(
    customValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    useScale: Boolean = false,
    format: Boolean = false,
    baseSize: Float? = null
): Float {
    // The receiver is converted to pixels as the fallback; customValue is scaled to pixels.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isCurrentMode = getCurrentUiModeType() == type
    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    // Only customValue takes part in the key.
    val dpValue = customValue.toFloat()
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    // The last argument is the receiver's dp value times the current density.
    return rememberScaledPxFromDp(
        DimenCache.buildKey(
            dpValue, isLandscape, useScale, calcType, finalQualifier,
            inverter, format, DimenCache.ValueType.PX, baseSize
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        dpValue,
        config,
        finalQualifier,
        inverter,
        useScale,
        format,
        baseSize,
        isCurrentMode,
        with(density) { this@wdpModePlainPx.toPx() }
    )
}

/**
 * Chooses customDpValue when getQualifierValue(qualifier, config) is at least minQualifierDpValue,
 * otherwise the receiver. The test is >=, so a qualifier value of 600 with minimum 600 selects
 * customDpValue. customQualifier only applies in that case; otherwise SMALL_WIDTH is used.
 */
@Composable
fun Number.sdpQualifier(
    customDpValue: Number,
    qualifier: DpQualifier,
    minQualifierDpValue: Number,
    customQualifier: DpQualifier? = null,
    useScale: Boolean = false,
    format: Boolean = false,
    baseSize: Float? = null
): Dp {
    // The configuration feeds both the threshold test and the key's landscape flag.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // Both sides are Floats, so a minimum such as 599.5 is compared without truncation.
    val meetsCondition = getQualifierValue(qualifier, config) >= minQualifierDpValue.toFloat()
    // customQualifierValue holds the chosen dp number, not a qualifier.
    val customQualifierValue = if (meetsCondition) customDpValue.toFloat() else this.toFloat()
    // The custom qualifier only applies when the condition is met.
    val finalQualifier = if (meetsCondition && customQualifier != null) customQualifier else DpQualifier.SMALL_WIDTH
    // The landscape flag is keyed even though only the qualifier threshold drives the choice.
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    // The key's value and qualifier both follow meetsCondition, so each branch gets its own key
    // inputs.
    val key = DimenCache.buildKey(
        customQualifierValue, isLandscape, useScale, calcType, finalQualifier,
        inverter, format, DimenCache.ValueType.DP, baseSize
    )
    // The stamp is taken from the same configuration as the threshold test.
    val stamp = layoutRememberStamp(config, context)
    // Only ten arguments are given, so no plain fallback is supplied.
    return rememberScaledDp(
        key,
        stamp,
        context,
        customQualifierValue,
        config,
        finalQualifier,
        inverter,
        useScale,
        format,
        baseSize
    )
}

/**
 * Pixel form of Number.sdpQualifier, with the same rule: customQualifier only when the threshold
 * is met, SMALL_WIDTH otherwise.
 */
@Composable
fun Number.sdpQualifierPx(
    customDpValue: Number,
    qualifier: DpQualifier,
    minQualifierDpValue: Number,
    customQualifier: DpQualifier? = null,
    useScale: Boolean = false,
    format: Boolean = false,
    baseSize: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The >= comparison decides the value and whether customQualifier is used.
    val meetsCondition = getQualifierValue(qualifier, config) >= minQualifierDpValue.toFloat()
    val customQualifierValue = if (meetsCondition) customDpValue.toFloat() else this.toFloat()
    // The custom qualifier only applies when the condition is met.
    val finalQualifier = if (meetsCondition && customQualifier != null) customQualifier else DpQualifier.SMALL_WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    // The PX key and the pixel stamp are built inline as the first two arguments.
    return rememberScaledPxFromDp(
        DimenCache.buildKey(
            customQualifierValue, isLandscape, useScale, calcType, finalQualifier,
            inverter, format, DimenCache.ValueType.PX, baseSize
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        customQualifierValue,
        config,
        finalQualifier,
        inverter,
        useScale,
        format,
        baseSize
    )
}

/**
 * Unlike the Number overload, customQualifier (or SMALL_WIDTH) is used whether or not the
 * threshold is met.
 */
@Composable
fun Dp.sdpQualifier(
    customDpValue: Number,
    qualifier: DpQualifier,
    minQualifierDpValue: Number,
    customQualifier: DpQualifier? = null,
    useScale: Boolean = false,
    format: Boolean = false,
    baseSize: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // The qualifier value is read once and compared below.
    val qualifierValue = getQualifierValue(qualifier, config)
    // At or above minQualifierDpValue customDpValue is used; below it the receiver's raw dp
    // number, e.g. 14.dp gives 14f.
    val customQualifierValue = if (qualifierValue >= minQualifierDpValue.toFloat()) {
        customDpValue.toFloat()
    } else {
        this.value
    }
    // No branch is taken here, so the receiver branch can also be scaled with a custom qualifier.
    val finalQualifier = customQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        customQualifierValue, isLandscape, useScale, calcType, finalQualifier,
        inverter, format, DimenCache.ValueType.DP, baseSize
    )
    val stamp = layoutRememberStamp(config, context)
    // The Dp from rememberScaledDp is returned without a fallback.
    return rememberScaledDp(
        key,
        stamp,
        context,
        customQualifierValue,
        config,
        finalQualifier,
        inverter,
        useScale,
        format,
        baseSize
    )
}

/**
 * Pixel form of Dp.sdpQualifier, with customQualifier applied to both branches.
 */
@Composable
fun Dp.sdpQualifierPx(
    customDpValue: Number,
    qualifier: DpQualifier,
    minQualifierDpValue: Number,
    customQualifier: DpQualifier? = null,
    useScale: Boolean = false,
    format: Boolean = false,
    baseSize: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, config)
    val customQualifierValue = if (qualifierValue >= minQualifierDpValue.toFloat()) {
        customDpValue.toFloat()
    } else {
        this.value
    }
    // The same qualifier serves both branches, as in the Dp version.
    val finalQualifier = customQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    // The result is in pixels; the receiver enters as dp.
    return rememberScaledPxFromDp(
        DimenCache.buildKey(
            customQualifierValue, isLandscape, useScale, calcType, finalQualifier,
            inverter, format, DimenCache.ValueType.PX, baseSize
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        customQualifierValue,
        config,
        finalQualifier,
        inverter,
        useScale,
        format,
        baseSize
    )
}

// Scaled customDpValue when the qualifier condition is met; otherwise this dp unchanged.
@Composable
fun Dp.sdpQualifierPlain(
    customDpValue: Number,
    qualifier: DpQualifier,
    minQualifierDpValue: Number,
    customQualifier: DpQualifier? = null,
    useScale: Boolean = false,
    format: Boolean = false,
    baseSize: Float? = null
): Dp {
    // The configuration supplies both the threshold test and the landscape key flag.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // The qualifier value is read once for the comparison below.
    val qualifierValue = getQualifierValue(qualifier, config)
    // meetsCondition does not change the scaled value; it is only passed on as isInThreshold.
    val meetsCondition = qualifierValue >= minQualifierDpValue.toFloat()
    // customDpValue is scaled in every case, so the key ignores the threshold result.
    val dpValue = customDpValue.toFloat()
    // A null customQualifier means SMALL_WIDTH.
    val finalQualifier = customQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    // The receiver is passed as an unscaled Dp after meetsCondition.
    return rememberScaledDp(
        DimenCache.buildKey(
            dpValue, isLandscape, useScale, calcType, finalQualifier,
            inverter, format, DimenCache.ValueType.DP, baseSize
        ),
        layoutRememberStamp(config, context),
        context,
        dpValue,
        config,
        finalQualifier,
        inverter,
        useScale,
        format,
        baseSize,
        meetsCondition,
        this
    )
}

/**
 * Same logic as Dp.sdpQualifierPlain under other parameter names. altDp is the number always
 * scaled, threshold the minimum, and target the calculation qualifier. cacheable and invert fill
 * the two Boolean slots and scale the Float slot; the receiver in pixels is the fallback.
 */
@Composable
fun Dp.sdpQualifierPlainPx(
    altDp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    target: DpQualifier? = null,
    cacheable: Boolean = false,
    invert: Boolean = false,
    scale: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // The qualifier value is compared with threshold by >=.
    val current = getQualifierValue(qualifier, config)
    // useAlt only becomes the isInThreshold flag; it does not change what is scaled.
    val useAlt = current >= threshold.toFloat()
    // altDp is always the scaled input, whatever useAlt is.
    val baseDp = altDp.toFloat()

    // A null target means SMALL_WIDTH.
    val calcQual = target ?: DpQualifier.SMALL_WIDTH
    val orientationKey = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key is built from altDp, so it is the same whether or not the threshold is met.
    val key = DimenCache.buildKey(baseDp, orientationKey, cacheable, DimenCache.CalcType.SCALED, calcQual, Inverter.DEFAULT, invert, DimenCache.ValueType.PX, scale)
    // The stamp also covers density through pxRememberStamp.
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    // altPx is the receiver in pixels, used as stableScaledOtherwise; density.run and
    // with(density) do the same thing here.
    val altPx = density.run { this@sdpQualifierPlainPx.toPx() }
    // The argument order matches rememberScaledPxFromDp's slots, ending with useAlt and altPx.
    return rememberScaledPxFromDp(key, stamp, context, density, baseDp, config, calcQual, Inverter.DEFAULT, cacheable, invert, scale, useAlt, altPx)
}

/**
 * Unscaled choice between two Dp values by a qualifier threshold. Only LocalConfiguration is read.
 */
@Composable
fun Dp.sdpQualifierPlain(
    altDp: Dp,
    qualifier: DpQualifier,
    threshold: Number,
): Dp {
    val config = LocalConfiguration.current
    // At or above threshold altDp is returned; below it, the receiver, both unchanged.
    return if (getQualifierValue(qualifier, config) >= threshold.toFloat()) altDp else this
}

/**
 * Pixel form of the unscaled choice. The chosen Dp is multiplied by the current density.
 */
@Composable
fun Dp.sdpQualifierPlainPx(
    altDp: Dp,
    qualifier: DpQualifier,
    threshold: Number,
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    // The comparison runs inside density.run, so the receiver is named by label to convert this Dp
    // rather than the Density.
    return density.run {
        if (getQualifierValue(qualifier, config) >= threshold.toFloat()) altDp.toPx() else this@sdpQualifierPlainPx.toPx()
    }
}

/**
 * Same computation as Dp.sdpQualifierPlain(Dp, ...); the h prefix changes nothing.
 */
@Composable
fun Dp.hdpQualifierPlain(
    altDp: Dp,
    qualifier: DpQualifier,
    threshold: Number,
): Dp {
    val config = LocalConfiguration.current
    // Returns altDp at or above threshold, otherwise the receiver, unscaled.
    return if (getQualifierValue(qualifier, config) >= threshold.toFloat()) altDp else this
}

/**
 * Pixel form of hdpQualifierPlain with Dp inputs.
 */
@Composable
fun Dp.hdpQualifierPlainPx(
    altDp: Dp,
    qualifier: DpQualifier,
    threshold: Number,
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    // The labeled receiver keeps toPx on this Dp inside density.run.
    return density.run {
        if (getQualifierValue(qualifier, config) >= threshold.toFloat()) altDp.toPx() else this@hdpQualifierPlainPx.toPx()
    }
}

/**
 * Same computation as the sdp and hdp forms; the w prefix changes nothing.
 */
@Composable
fun Dp.wdpQualifierPlain(
    altDp: Dp,
    qualifier: DpQualifier,
    threshold: Number,
): Dp {
    val config = LocalConfiguration.current
    // The threshold test is the same >= comparison as the other qualifier helpers.
    return if (getQualifierValue(qualifier, config) >= threshold.toFloat()) altDp else this
}

/**
 * Pixel form of wdpQualifierPlain with Dp inputs.
 */
@Composable
fun Dp.wdpQualifierPlainPx(
    altDp: Dp,
    qualifier: DpQualifier,
    threshold: Number,
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    // The chosen Dp is converted with value times density.
    return density.run {
        if (getQualifierValue(qualifier, config) >= threshold.toFloat()) altDp.toPx() else this@wdpQualifierPlainPx.toPx()
    }
}

/**
 * Height form of Number.sdpQualifier under other parameter names. altDp wins at or above
 * threshold, and target only applies when useAlt, so the receiver is always height-scaled.
 */
@Composable
fun Number.hdpQualifier(
    altDp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    target: DpQualifier? = null,
    cacheable: Boolean = false,
    invert: Boolean = false,
    scale: Float? = null,
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current

    // current is the qualifier value from the configuration.
    val current = getQualifierValue(qualifier, config)
    // useAlt decides both the value and whether target is used.
    val useAlt = current >= threshold.toFloat()
    // Example: if getQualifierValue returns 800 with threshold 700, altDp 24 is chosen; if it
    // returns 640, the receiver 16 is scaled by HEIGHT.
    val targetDp = if (useAlt) altDp.toFloat() else this.toFloat()

    // The target qualifier only applies to the alternate value.
    val calcQual = when {
        useAlt && target != null -> target
        else -> DpQualifier.HEIGHT
    }
    // The real landscape state still goes into the key.
    val orientationKey = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // cacheable and invert take the Boolean key slots and scale the Float slot.
    val key = DimenCache.buildKey(targetDp, orientationKey, cacheable, DimenCache.CalcType.SCALED, calcQual, Inverter.DEFAULT, invert, DimenCache.ValueType.DP, scale)
    val stamp = layoutRememberStamp(config, context)
    // Those same three values go to the isInverted, isInPoint and approximateWidth positions.
    return rememberScaledDp(key, stamp, context, targetDp, config, calcQual, Inverter.DEFAULT, cacheable, invert, scale)
}

/**
 * Pixel form of Number.hdpQualifier, with the same target-only-when-matched rule.
 */
@Composable
fun Number.hdpQualifierPx(
    altDp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    target: DpQualifier? = null,
    cacheable: Boolean = false,
    invert: Boolean = false,
    scale: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val current = getQualifierValue(qualifier, config)
    val useAlt = current >= threshold.toFloat()
    // Only the threshold test picks between altDp and the receiver.
    val targetDp = if (useAlt) altDp.toFloat() else this.toFloat()

    // The target qualifier only applies to the alternate value.
    val calcQual = when {
        useAlt && target != null -> target
        else -> DpQualifier.HEIGHT
    }
    val orientationKey = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(targetDp, orientationKey, cacheable, DimenCache.CalcType.SCALED, calcQual, Inverter.DEFAULT, invert, DimenCache.ValueType.PX, scale)
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    // The result is the pixel Float with no fallback slots.
    return rememberScaledPxFromDp(key, stamp, context, density, targetDp, config, calcQual, Inverter.DEFAULT, cacheable, invert, scale)
}

/**
 * Dp form of hdpQualifier. target, or HEIGHT, applies to both branches.
 */
@Composable
fun Dp.hdpQualifier(
    altDp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    target: DpQualifier? = null,
    cacheable: Boolean = false,
    invert: Boolean = false,
    scale: Float? = null,
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current

    // The threshold test and the selection are folded into one expression; below threshold the
    // receiver's dp number is used.
    val targetDp = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) altDp.toFloat() else this.value

    // calcQual does not depend on the threshold result here.
    val calcQual = target ?: DpQualifier.HEIGHT
    val orientationKey = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(targetDp, orientationKey, cacheable, DimenCache.CalcType.SCALED, calcQual, Inverter.DEFAULT, invert, DimenCache.ValueType.DP, scale)
    val stamp = layoutRememberStamp(config, context)
    // Returns the Dp from rememberScaledDp without a fallback.
    return rememberScaledDp(key, stamp, context, targetDp, config, calcQual, Inverter.DEFAULT, cacheable, invert, scale)
}

/**
 * Pixel form of Dp.hdpQualifier, with one qualifier for both branches.
 */
@Composable
fun Dp.hdpQualifierPx(
    altDp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    target: DpQualifier? = null,
    cacheable: Boolean = false,
    invert: Boolean = false,
    scale: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // At or above threshold altDp is used, otherwise the receiver's dp number.
    val targetDp = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) altDp.toFloat() else this.value

    // A null target means HEIGHT for both branches.
    val calcQual = target ?: DpQualifier.HEIGHT
    val orientationKey = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(targetDp, orientationKey, cacheable, DimenCache.CalcType.SCALED, calcQual, Inverter.DEFAULT, invert, DimenCache.ValueType.PX, scale)
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    // The result is in pixels; density enters through the stamp and the call.
    return rememberScaledPxFromDp(key, stamp, context, density, targetDp, config, calcQual, Inverter.DEFAULT, cacheable, invert, scale)
}

// Height- and width-qualified dp and px lookups that read the current
// configuration and density and return a scaled value.

// ───────────────────────────────────────────────────────────────────────────
// Height qualifier
// ───────────────────────────────────────────────────────────────────────────

@Composable
fun Dp.hdpQualifierPlain(
    baseline: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isInPoint: Boolean = false,
    approximateWidth: Float? = null
): Float {
    // This overload takes a Number baseline and returns a Float, unlike hdpQualifierPlain(altDp:
    // Dp, ...), which returns a Dp.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // isInThreshold uses the same >= test as the other qualifier helpers and is only passed on as
    // a flag.
    val isInThreshold = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // baseline is scaled in every case.
    val baseValue = baseline.toFloat()
    // A null referenceQualifier means HEIGHT.
    val finalQualifier = referenceQualifier ?: DpQualifier.HEIGHT
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // isInverted and isInPoint take the Boolean key slots and approximateWidth the Float slot.
    val key = DimenCache.buildKey(
        baseValue,
        isLand,
        isInverted,
        DimenCache.CalcType.SCALED,
        finalQualifier,
        Inverter.DEFAULT,
        isInPoint,
        DimenCache.ValueType.DP,
        approximateWidth
    )
    // The stamp comes from the same configuration as the threshold test.
    val rememberStamp = layoutRememberStamp(config, context)
    // The named arguments show every slot. The threshold result and the unscaled receiver fill
    // isInThreshold and stableScaledOtherwise.
    val stableScaled = rememberScaledDp(
        key = key,
        rememberStamp = rememberStamp,
        context = context,
        baseline = baseValue,
        config = config,
        referenceQualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        isInverted = isInverted,
        isInPoint = isInPoint,
        approximateWidth = approximateWidth,
        isInThreshold = isInThreshold,
        stableScaledOtherwise = this
    )
    // .value returns the dp number of the returned Dp as a Float.
    return stableScaled.value
}

@Composable
fun Dp.hdpQualifierPlainPx(
    baseline: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isInPoint: Boolean = false,
    approximateWidth: Float? = null
): Float {
    // Pixel form of the baseline-based hdpQualifierPlain. baseline is scaled to pixels, and the
    // receiver in pixels is the fallback.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The threshold result only becomes the isInThreshold flag.
    val isInThreshold = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // Only baseline is keyed.
    val baseValue = baseline.toFloat()
    val finalQualifier = referenceQualifier ?: DpQualifier.HEIGHT
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        baseValue, isLand, isInverted, DimenCache.CalcType.SCALED,
        finalQualifier, Inverter.DEFAULT, isInPoint, DimenCache.ValueType.PX, approximateWidth
    )
    // The stamp covers configuration, context and density.
    val rememberStamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    // Inside with(density), toPx applies to this function's receiver, giving its dp value times
    // density.
    val stableScaledOtherwise = with(density) { toPx() }
    // The arguments are all named and given in a different order than the declaration, which
    // Kotlin allows because every argument is named.
    return rememberScaledPxFromDp(
        key = key,
        rememberStamp = rememberStamp,
        baseline = baseValue,
        config = config,
        context = context,
        density = density,
        referenceQualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        isInverted = isInverted,
        isInPoint = isInPoint,
        approximateWidth = approximateWidth,
        isInThreshold = isInThreshold,
        stableScaledOtherwise = stableScaledOtherwise
    )
}

// ───────────────────────────────────────────────────────────────────────────
// Width qualifier
// ───────────────────────────────────────────────────────────────────────────

@Composable
fun wdpQualifier(
    baseline: Number,
    widthValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isInPoint: Boolean = false,
    approximateWidth: Float? = null
): Float {
    // Top-level width helper that takes both numbers as arguments. widthValue is used at or above
    // the threshold and baseline below it, and the result is the dp number as Float.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // The threshold test uses getQualifierValue and >=, like the other qualifier helpers.
    val isInThreshold = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // Example: qualifier value 720 with threshold 600 uses widthValue; 480 uses baseline.
    val baseValue = if (isInThreshold) widthValue.toFloat() else baseline.toFloat()
    // The custom reference qualifier only applies once the threshold is met.
    val finalQualifier = if (isInThreshold) referenceQualifier
        ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key's value and qualifier both follow isInThreshold.
    val key = DimenCache.buildKey(
        baseValue, isLand, isInverted, DimenCache.CalcType.SCALED,
        finalQualifier, Inverter.DEFAULT, isInPoint, DimenCache.ValueType.DP, approximateWidth
    )
    // The stamp is built from the same configuration and context.
    val rememberStamp = layoutRememberStamp(config, context)
    // The plain fallback slots are left out, and .value unwraps the Dp.
    return rememberScaledDp(
        key = key,
        rememberStamp = rememberStamp,
        context = context,
        baseline = baseValue,
        config = config,
        referenceQualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        isInverted = isInverted,
        isInPoint = isInPoint,
        approximateWidth = approximateWidth
    ).value
}

@Composable
fun wdpQualifierPx(
    baseline: Number,
    widthValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isInPoint: Boolean = false,
    approximateWidth: Float? = null
): Float {
    // Pixel form of wdpQualifier, with the same choice and qualifier rule.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isInThreshold = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // widthValue is used at or above the threshold, baseline below it.
    val baseValue = if (isInThreshold) widthValue.toFloat() else baseline.toFloat()
    // The custom reference qualifier only applies once the threshold is met.
    val finalQualifier = if (isInThreshold) referenceQualifier
        ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        baseValue, isLand, isInverted, DimenCache.CalcType.SCALED,
        finalQualifier, Inverter.DEFAULT, isInPoint, DimenCache.ValueType.PX, approximateWidth
    )
    // The stamp also covers density.
    val rememberStamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    // The pixel Float is returned directly.
    return rememberScaledPxFromDp(
        key = key,
        rememberStamp = rememberStamp,
        baseline = baseValue,
        config = config,
        context = context,
        density = density,
        referenceQualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        isInverted = isInverted,
        isInPoint = isInPoint,
        approximateWidth = approximateWidth
    )
}

@Composable
fun Dp.wdpQualifier(
    baseline: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isInPoint: Boolean = false,
    approximateWidth: Float? = null
): Float {
    // The receiver is the below-threshold value and baseline the above-threshold one.
    // referenceQualifier, or WIDTH, applies to both.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // Past the threshold the given baseline replaces the receiver value.
    val baseValue = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) baseline.toFloat() else value
    // The qualifier does not depend on the threshold result here.
    val finalQualifier = referenceQualifier ?: DpQualifier.WIDTH
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key's value follows the threshold, but its qualifier is fixed.
    val key = DimenCache.buildKey(
        baseValue, isLand, isInverted, DimenCache.CalcType.SCALED,
        finalQualifier, Inverter.DEFAULT, isInPoint, DimenCache.ValueType.DP, approximateWidth
    )
    val rememberStamp = layoutRememberStamp(config, context)
    // .value returns the dp number as a Float.
    return rememberScaledDp(
        key = key,
        rememberStamp = rememberStamp,
        baseline = baseValue,
        config = config,
        context = context,
        referenceQualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        isInverted = isInverted,
        isInPoint = isInPoint,
        approximateWidth = approximateWidth
    ).value
}

@Composable
fun Dp.wdpQualifierPx(
    baseline: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isInPoint: Boolean = false,
    approximateWidth: Float? = null
): Float {
    // Pixel form of Dp.wdpQualifier, with one qualifier for both branches.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Past the threshold the given baseline replaces the receiver value.
    val baseValue = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) baseline.toFloat() else value
    // A null referenceQualifier means WIDTH for both branches.
    val finalQualifier = referenceQualifier ?: DpQualifier.WIDTH
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        baseValue, isLand, isInverted, DimenCache.CalcType.SCALED,
        finalQualifier, Inverter.DEFAULT, isInPoint, DimenCache.ValueType.PX, approximateWidth
    )
    val rememberStamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    // The result is in pixels, with no fallback slots.
    return rememberScaledPxFromDp(
        key = key,
        rememberStamp = rememberStamp,
        baseline = baseValue,
        config = config,
        context = context,
        density = density,
        referenceQualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        isInverted = isInverted,
        isInPoint = isInPoint,
        approximateWidth = approximateWidth
    )
}

/**
 * Plain width variant returning a Float. baseline is always scaled, and the threshold result and
 * the receiver are passed on.
 */
@Composable
fun Dp.wdpQualifierPlain(
    baseline: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isInPoint: Boolean = false,
    approximateWidth: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // isInThreshold is passed on as a flag and does not affect the key.
    val isInThreshold = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // baseline is scaled in every case.
    val baseValue = baseline.toFloat()
    val finalQualifier = referenceQualifier ?: DpQualifier.WIDTH
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        baseValue, isLand, isInverted, DimenCache.CalcType.SCALED,
        finalQualifier, Inverter.DEFAULT, isInPoint, DimenCache.ValueType.DP, approximateWidth
    )
    val rememberStamp = layoutRememberStamp(config, context)
    // The receiver fills stableScaledOtherwise unscaled.
    val stableScaled = rememberScaledDp(
        key = key,
        rememberStamp = rememberStamp,
        context = context,
        baseline = baseValue,
        config = config,
        referenceQualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        isInverted = isInverted,
        isInPoint = isInPoint,
        approximateWidth = approximateWidth,
        isInThreshold = isInThreshold,
        stableScaledOtherwise = this
    )
    // .value returns dp units as Float, not pixels.
    return stableScaled.value
}

@Composable
fun Dp.wdpQualifierPlainPx(
    baseline: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isInPoint: Boolean = false,
    approximateWidth: Float? = null
): Float {
    // Pixel form of Dp.wdpQualifierPlain. The receiver in pixels is the fallback.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Only the flag depends on the threshold; the key does not.
    val isInThreshold = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val baseValue = baseline.toFloat()
    val finalQualifier = referenceQualifier ?: DpQualifier.WIDTH
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        baseValue, isLand, isInverted, DimenCache.CalcType.SCALED,
        finalQualifier, Inverter.DEFAULT, isInPoint, DimenCache.ValueType.PX, approximateWidth
    )
    val rememberStamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    // toPx applies to the receiver through with(density), giving its dp value times density.
    val stableScaledOtherwise = with(density) { toPx() }
    // The arguments are all named, so their order can differ from the declaration.
    return rememberScaledPxFromDp(
        key = key,
        rememberStamp = rememberStamp,
        baseline = baseValue,
        config = config,
        context = context,
        density = density,
        referenceQualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        isInverted = isInverted,
        isInPoint = isInPoint,
        approximateWidth = approximateWidth,
        isInThreshold = isInThreshold,
        stableScaledOtherwise = stableScaledOtherwise
    )
}

/**
 * Scales [matchValue] when the UI mode and the qualifier threshold both match,
 * otherwise scales the receiver with the smallest-width qualifier.
 */
@Composable
fun Number.sdpScreen(
    matchValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    includeStatusBar: Boolean = false,
    includeNavBar: Boolean = false,
    overrideMultiplier: Float? = null,
): Dp {
    // The context and configuration feed the key and the stamp; the UI mode and the qualifier
    // threshold decide the value.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // The UI mode is read here from the currentUiModeType property.
    val isUiModeMatch = currentUiModeType == uiModeType
    // getQualifierValue is called in its extension form on qualifier, with the same >= comparison
    // as the other helpers.
    val isThresholdMet = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    // Both conditions must hold. The target UI mode with the qualifier below threshold still falls
    // back to the receiver.
    val isQualifierMatch = isUiModeMatch && isThresholdMet
    // Example: mode matches and qualifier value 800 ≥ 600 gives matchValue; otherwise the
    // receiver's toFloat.
    val value = if (isQualifierMatch) matchValue.toFloat() else toFloat()
    // calcQualifier is only used when both conditions hold; otherwise SMALL_WIDTH.
    val calc = if (isQualifierMatch && calcQualifier != null) calcQualifier else DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // includeStatusBar and includeNavBar take the two Boolean key slots, and overrideMultiplier
    // the Float slot.
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        includeStatusBar,
        DimenCache.CalcType.SCALED,
        calc,
        inverter,
        includeNavBar,
        DimenCache.ValueType.DP,
        overrideMultiplier
    )
    // The stamp is built from the configuration and context read above.
    val globalRememberStamp = layoutRememberStamp(configuration, context)
    // Those three go to the isInverted, isInPoint and approximateWidth positions.
    return rememberScaledDp(
        key,
        globalRememberStamp,
        context,
        value,
        configuration,
        calc,
        inverter,
        includeStatusBar,
        includeNavBar,
        overrideMultiplier
    )
}

/**
 * Pixel counterpart of [sdpScreen] for a [Number] receiver.
 */
@Composable
fun Number.sdpScreenPx(
    matchValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    includeStatusBar: Boolean = false,
    includeNavBar: Boolean = false,
    overrideMultiplier: Float? = null,
): Float {
    // Pixel form of Number.sdpScreen. Density also goes into the stamp and the calculation.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeMatch = currentUiModeType == uiModeType
    val isThresholdMet = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    // Both the mode match and the threshold are needed for matchValue.
    val isQualifierMatch = isUiModeMatch && isThresholdMet
    val value = if (isQualifierMatch) matchValue.toFloat() else toFloat()
    // calcQualifier only applies when both conditions hold.
    val calc = if (isQualifierMatch && calcQualifier != null) calcQualifier else DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        includeStatusBar,
        DimenCache.CalcType.SCALED,
        calc,
        inverter,
        includeNavBar,
        DimenCache.ValueType.PX,
        overrideMultiplier
    )
    // The stamp wraps the layout stamp with density.
    val pxStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    // The result is the pixel Float, with no fallback.
    return rememberScaledPxFromDp(
        key,
        pxStamp,
        context,
        density,
        value,
        configuration,
        calc,
        inverter,
        includeStatusBar,
        includeNavBar,
        overrideMultiplier
    )
}

/**
 * Scales [matchValue] when the UI mode and the qualifier threshold both match,
 * otherwise scales the receiver's value.
 */
@Composable
fun Dp.sdpScreen(
    matchValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    includeStatusBar: Boolean = false,
    includeNavBar: Boolean = false,
    overrideMultiplier: Float? = null,
): Dp {
    // Dp form of sdpScreen. calcQualifier, or SMALL_WIDTH, applies whichever value is chosen.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isUiModeMatch = currentUiModeType == uiModeType
    val isThresholdMet = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    // Below threshold or in another mode, the receiver's raw dp number is used.
    val value = if (isUiModeMatch && isThresholdMet) matchValue.toFloat() else this.value
    // qualifer, spelled this way, does not depend on the match result here.
    val qualifer = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        includeStatusBar,
        DimenCache.CalcType.SCALED,
        qualifer,
        inverter,
        includeNavBar,
        DimenCache.ValueType.DP,
        overrideMultiplier
    )
    val globalRememberStamp = layoutRememberStamp(configuration, context)
    // Returns the Dp from rememberScaledDp without a fallback.
    return rememberScaledDp(
        key,
        globalRememberStamp,
        context,
        value,
        configuration,
        qualifer,
        inverter,
        includeStatusBar,
        includeNavBar,
        overrideMultiplier
    )
}

/**
 * Pixel counterpart of [sdpScreen] for a [Dp] receiver.
 */
@Composable
fun Dp.sdpScreenPx(
    matchValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    includeStatusBar: Boolean = false,
    includeNavBar: Boolean = false,
    overrideMultiplier: Float? = null,
): Float {
    // Pixel form of Dp.sdpScreen, with one qualifier for both branches.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeMatch = currentUiModeType == uiModeType
    val isThresholdMet = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    // The selection is the same as in Dp.sdpScreen.
    val value = if (isUiModeMatch && isThresholdMet) matchValue.toFloat() else this.value
    // A null calcQualifier means SMALL_WIDTH for both branches.
    val qualifer = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        includeStatusBar,
        DimenCache.CalcType.SCALED,
        qualifer,
        inverter,
        includeNavBar,
        DimenCache.ValueType.PX,
        overrideMultiplier
    )
    val pxStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    // The pixel result comes from rememberScaledPxFromDp.
    return rememberScaledPxFromDp(
        key,
        pxStamp,
        context,
        density,
        value,
        configuration,
        qualifer,
        inverter,
        includeStatusBar,
        includeNavBar,
        overrideMultiplier
    )
}

/**
 * Scales [matchValue] when the UI mode and the qualifier threshold both match,
 * otherwise returns the receiver unscaled.
 */
@Composable
fun Dp.sdpScreenPlain(
    matchValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    includeStatusBar: Boolean = false,
    includeNavBar: Boolean = false,
    overrideMultiplier: Float? = null,
): Dp {
    // The match result and the receiver are handed on; matchValue is always scaled.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isUiModeMatch = currentUiModeType == uiModeType
    val isThresholdMet = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    // Both conditions must hold for qualifierIsMatched to be true.
    val qualifierIsMatched = isUiModeMatch && isThresholdMet
    // matchValue is scaled in every case, so the key ignores the match.
    val value = matchValue.toFloat()
    val qualifer = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        includeStatusBar,
        DimenCache.CalcType.SCALED,
        qualifer,
        inverter,
        includeNavBar,
        DimenCache.ValueType.DP,
        overrideMultiplier
    )
    val globalRememberStamp = layoutRememberStamp(configuration, context)
    // qualifierIsMatched and the unscaled receiver fill the last two slots.
    return rememberScaledDp(
        key,
        globalRememberStamp,
        context,
        value,
        configuration,
        qualifer,
        inverter,
        includeStatusBar,
        includeNavBar,
        overrideMultiplier,
        qualifierIsMatched,
        this
    )
}

/**
 * Pixel counterpart of [sdpScreenPlain]; the unscaled fallback is the receiver in pixels.
 */
@Composable
fun Dp.sdpScreenPlainPx(
    matchValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    includeStatusBar: Boolean = false,
    includeNavBar: Boolean = false,
    overrideMultiplier: Float? = null,
): Float {
    // Pixel form of Dp.sdpScreenPlain. matchValue is scaled to pixels, and the receiver is
    // converted here.
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val isUiModeMatch = currentUiModeType == uiModeType
    val isThresholdMet = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    // qualifierIsMatched is only passed on as the flag.
    val qualifierIsMatched = isUiModeMatch && isThresholdMet
    // Only matchValue is keyed.
    val value = matchValue.toFloat()
    val qualifer = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        includeStatusBar,
        DimenCache.CalcType.SCALED,
        qualifer,
        inverter,
        includeNavBar,
        DimenCache.ValueType.PX,
        overrideMultiplier
    )
    val pxStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    // The final argument is the receiver's dp value times density.
    return rememberScaledPxFromDp(
        key,
        pxStamp,
        context,
        density,
        value,
        configuration,
        qualifer,
        inverter,
        includeStatusBar,
        includeNavBar,
        overrideMultiplier,
        qualifierIsMatched,
        with(density) { this@sdpScreenPlainPx.toPx() }
    )
}

/**
 * Returns [customValue] when the UI mode and the qualifier threshold both match,
 * otherwise the receiver; neither is scaled.
 */
@Composable
fun Dp.sdpScreenPlain(
    customValue: Dp,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
): Dp {
    // Unscaled choice. customValue when both the UI mode and the threshold match, otherwise the
    // receiver.
    val configuration = LocalConfiguration.current
    val isUiModeMatch = currentUiModeType == uiModeType
    val isThresholdMet = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    // Both Dp values are returned unchanged.
    return if (isUiModeMatch && isThresholdMet) customValue else this
}

/**
 * Pixel counterpart of the unscaled [sdpScreenPlain].
 */
@Composable
fun Dp.sdpScreenPlainPx(
    customValue: Dp,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
): Float {
    // Pixel form of the unscaled choice; only density and configuration are read.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeMatch = currentUiModeType == uiModeType
    val isThresholdMet = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    // Only the chosen Dp is converted, using value times density.
    return with(density) {
        if (isUiModeMatch && isThresholdMet) customValue.toPx() else this@sdpScreenPlainPx.toPx()
    }
}

/**
 * Combined function for hdpScreen - returns the scaled dp of [hdpDp] when the UI mode and qualifier
 * condition match, otherwise the scaled dp of the receiver
 * REACTIVE VERSION: Includes LocalConfiguration reference to trigger recomposition on config changes
 */
@Composable
@Suppress("UNUSED_PARAMETER")
@NonRestartableComposable
fun Number.hdpScreen(
    hdpDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    largerThan: Number,
    hdpQualifier: DpQualifier? = null,
    useSecondScaling: Boolean = false,
    useRoundScaling: Boolean = false,
    ignoreOverride: Float? = null,
): Dp {
    // With @NonRestartableComposable this function has no restart scope of its own, so a change in
    // the locals read here recomposes the caller's scope.
    val context = LocalContext.current

    // CRITICAL: Read configuration reactively - triggers recomposition when orientation/size changes
    val configuration = LocalConfiguration.current

    // The UI mode is read with getCurrentUiModeType().
    val currentUiMode = getCurrentUiModeType()
    // The qualifier value is read once and used in both tests below.
    val configValue = getQualifierValue(qualifier, configuration)

    // Both the mode and the threshold must match to use hdpDp; otherwise the receiver's toFloat is
    // used.
    val targetValue = if (currentUiMode == uiModeType && configValue >= largerThan.toFloat()) {
        hdpDp.toFloat()
    } else {
        this.toFloat()
    }

    // The same condition is checked again for the qualifier, and hdpQualifier must also be
    // non-null. In every other case HEIGHT is used.
    val targetQualifier = if (currentUiMode == uiModeType && configValue >= largerThan.toFloat() && hdpQualifier != null) {
        hdpQualifier
    } else {
        DpQualifier.HEIGHT
    }

    // The calculation type and inverter are fixed to SCALED and DEFAULT, as in the other scaled
    // helpers in this file.
    val jetpackType = DimenCache.CalcType.SCALED
    val jetpackInverter = Inverter.DEFAULT
    // The real landscape state goes into the key.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE


    // Generate cache key
    val cacheKey = DimenCache.buildKey(targetValue,isLandscape,useSecondScaling,jetpackType,targetQualifier,jetpackInverter,useRoundScaling,
        DimenCache.ValueType.DP,ignoreOverride)

    // Remember stamp derived from configuration and context
    val configStamp = layoutRememberStamp(configuration, context)

    // useSecondScaling and useRoundScaling take the isInverted and isInPoint positions, and
    // ignoreOverride the approximateWidth position.
    return rememberScaledDp(
        key = cacheKey,
        configStamp,
        context = context,
        targetValue,
        configuration,
        targetQualifier,
        jetpackInverter,
        useSecondScaling,
        useRoundScaling,
        ignoreOverride
    )
}

/**
 * Combined function for hdpScreenPlain - returns [hdpDp] when the UI mode and qualifier
 * condition match, otherwise the receiver, without scaling
 * REACTIVE VERSION: Includes LocalConfiguration reference to trigger recomposition on config changes
 */
@Composable
@Suppress("UNUSED_PARAMETER")
@NonRestartableComposable
fun Dp.hdpScreenPlain(
    hdpDp: Dp,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    largerThan: Number,
): Dp {
    // CRITICAL: Read configuration reactively - triggers recomposition when orientation/size changes
    val configuration = LocalConfiguration.current


    // Nothing is scaled; context is not read.
    val currentUiMode = getCurrentUiModeType()
    // The qualifier value is compared with largerThan by >=, so equal values count as larger.
    val configValue = getQualifierValue(qualifier, configuration)

    // hdpDp is returned when both conditions hold, otherwise the receiver.
    val targetDpValue = if (currentUiMode == uiModeType && configValue >= largerThan.toFloat()) {
        hdpDp
    } else {
        this
    }

    // The chosen Dp is returned as passed.
    return targetDpValue
}

/**
 * Combined function for hdpScreen - returns the scaled dp of [hdpDp] when the UI mode and qualifier
 * condition match, otherwise the scaled dp of the receiver
 * REACTIVE VERSION: Includes LocalConfiguration reference to trigger recomposition on config changes
 */
@Composable
@Suppress("UNUSED_PARAMETER")
@NonRestartableComposable
fun Dp.hdpScreen(
    hdpDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    largerThan: Number,
    hdpQualifier: DpQualifier? = null,
    useSecondScaling: Boolean = false,
    useRoundScaling: Boolean = false,
    ignoreOverride: Float? = null,
): Dp {
    // Dp form of hdpScreen. hdpQualifier, or HEIGHT, applies to both branches.
    val context = LocalContext.current

    // CRITICAL: Read configuration reactively - triggers recomposition when orientation/size changes
    val configuration = LocalConfiguration.current

    val currentUiMode = getCurrentUiModeType()
    val configValue = getQualifierValue(qualifier, configuration)

    // Below the threshold or in another mode, the receiver's raw dp number is used.
    val targetValue = if (currentUiMode == uiModeType && configValue >= largerThan.toFloat()) {
        hdpDp.toFloat()
    } else {
        this.value
    }

    // The qualifier does not depend on the match here.
    val targetQualifier = hdpQualifier ?: DpQualifier.HEIGHT

    val jetpackType = DimenCache.CalcType.SCALED
    val jetpackInverter = Inverter.DEFAULT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Generate cache key
    val cacheKey = DimenCache.buildKey(targetValue,isLandscape,useSecondScaling,jetpackType,targetQualifier,jetpackInverter,
        useRoundScaling,DimenCache.ValueType.DP,ignoreOverride)

    // Remember stamp derived from configuration and context
    val configStamp = layoutRememberStamp(configuration, context)

    // Returns the Dp from rememberScaledDp without a fallback.
    return rememberScaledDp(
        key = cacheKey,
        configStamp,
        context = context,
        targetValue,
        configuration,
        targetQualifier,
        jetpackInverter,
        useSecondScaling,
        useRoundScaling,
        ignoreOverride
    )
}

/**
 * Combined function for hdpScreenPx - returns the scaled px of [hdpDp] when the UI mode and qualifier
 * condition match, otherwise the scaled px of the receiver
 * REACTIVE VERSION: Includes both density and LocalConfiguration references to trigger recomposition
 */
@Composable
@Suppress("UNUSED_PARAMETER")
@NonRestartableComposable
fun Dp.hdpScreenPx(
    hdpDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    largerThan: Number,
    hdpQualifier: DpQualifier? = null,
    useSecondScaling: Boolean = false,
    useRoundScaling: Boolean = false,
    ignoreOverride: Float? = null,
): Float {
    // Pixel form of Dp.hdpScreen, with one qualifier for both branches.
    val context = LocalContext.current

    // CRITICAL: Read both density and configuration reactively - triggers recomposition when either changes
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current


    val currentUiMode = getCurrentUiModeType()
    val configValue = getQualifierValue(qualifier, configuration)

    // The selection is the same as in Dp.hdpScreen.
    val targetValue = if (currentUiMode == uiModeType && configValue >= largerThan.toFloat()) {
        hdpDp.toFloat()
    } else {
        this.value
    }

    // A null hdpQualifier means HEIGHT for both branches.
    val targetQualifier = hdpQualifier ?: DpQualifier.HEIGHT

    val jetpackType = DimenCache.CalcType.SCALED
    val jetpackInverter = Inverter.DEFAULT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE


    // Generate cache key (with PX value type)
    val cacheKey = DimenCache.buildKey(targetValue,isLandscape,useSecondScaling,jetpackType,targetQualifier,
        jetpackInverter,useRoundScaling,DimenCache.ValueType.PX,ignoreOverride)

    // Remember stamp derived from configuration, context and density
    val configStamp = layoutRememberStamp(configuration, context)
    // The stamp wraps the layout stamp with density.
    val stamp = pxRememberStamp(configStamp, density)

    // The pixel result is returned with no fallback.
    return rememberScaledPxFromDp(
        key = cacheKey,
        stamp,
        context = context,
        density = density,
        targetValue,
        configuration,
        targetQualifier,
        jetpackInverter,
        useSecondScaling,
        useRoundScaling,
        ignoreOverride
    )
}

/**
 * Combined function for hdpScreenPx - returns the scaled px of [hdpDp] when the UI mode and qualifier
 * condition match, otherwise the scaled px of the receiver
 * REACTIVE VERSION: Includes both density and LocalConfiguration references to trigger recomposition
 */
@Composable
@Suppress("UNUSED_PARAMETER")
@NonRestartableComposable
fun Number.hdpScreenPx(
    hdpDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    largerThan: Number,
    hdpQualifier: DpQualifier? = null,
    useSecondScaling: Boolean = false,
    useRoundScaling: Boolean = false,
    ignoreOverride: Float? = null,
): Float {
    // Pixel form of Number.hdpScreen, with hdpQualifier only when both conditions hold.
    val context = LocalContext.current

    // CRITICAL: Read both density and configuration reactively - triggers recomposition when either changes
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current


    val currentUiMode = getCurrentUiModeType()
    val configValue = getQualifierValue(qualifier, configuration)

    // The receiver's toFloat is used unless both the mode and the threshold match.
    val targetValue = if (currentUiMode == uiModeType && configValue >= largerThan.toFloat()) {
        hdpDp.toFloat()
    } else {
        this.toFloat()
    }

    // hdpQualifier needs the full match and a non-null value; otherwise HEIGHT.
    val targetQualifier = if (currentUiMode == uiModeType && configValue >= largerThan.toFloat() && hdpQualifier != null) {
        hdpQualifier
    } else {
        DpQualifier.HEIGHT
    }

    val jetpackType = DimenCache.CalcType.SCALED
    val jetpackInverter = Inverter.DEFAULT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE


    // Generate cache key (with PX value type)
    val cacheKey = DimenCache.buildKey(targetValue,isLandscape,useSecondScaling,jetpackType,targetQualifier,
        jetpackInverter,useRoundScaling,DimenCache.ValueType.PX,ignoreOverride)

    // Remember stamp derived from configuration, context and density
    val configStamp = layoutRememberStamp(configuration, context)
    // The pixel stamp covers density as well as the layout stamp.
    val stamp = pxRememberStamp(configStamp, density)

    // Returns pixels from rememberScaledPxFromDp.
    return rememberScaledPxFromDp(
        key = cacheKey,
        stamp,
        context = context,
        density = density,
        targetValue,
        configuration,
        targetQualifier,
        jetpackInverter,
        useSecondScaling,
        useRoundScaling,
        ignoreOverride
    )
}

/**
 * Combined function for hdpScreenPlain - scales [hdpDp] when the UI mode and qualifier condition
 * match, otherwise passes the receiver through unscaled
 * REACTIVE VERSION: Includes LocalConfiguration reference to trigger recomposition on config changes
 */
@Composable
@Suppress("UNUSED_PARAMETER")
@NonRestartableComposable
fun Dp.hdpScreenPlain(
    hdpDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    largerThan: Number,
    hdpQualifier: DpQualifier? = null,
    useSecondScaling: Boolean = false,
    useRoundScaling: Boolean = false,
    ignoreOverride: Float? = null,
): Dp {
    // Plain form with a Number hdpDp. hdpDp is always scaled, and the match flag and the receiver
    // are handed on.
    val context = LocalContext.current

    // CRITICAL: Read configuration reactively - triggers recomposition when orientation/size changes
    val configuration = LocalConfiguration.current

    val currentUiMode = getCurrentUiModeType()
    val configValue = getQualifierValue(qualifier, configuration)

    // useHdp is only passed on as isInThreshold.
    val useHdp = currentUiMode == uiModeType && configValue >= largerThan.toFloat()

    // hdpDp is scaled in every case, so the key ignores the match.
    val targetValue = hdpDp.toFloat()

    // A null hdpQualifier means HEIGHT.
    val targetQualifier = hdpQualifier ?: DpQualifier.HEIGHT

    val jetpackType = DimenCache.CalcType.SCALED
    val jetpackInverter = Inverter.DEFAULT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Generate cache key
    val cacheKey = DimenCache.buildKey(targetValue,isLandscape,useSecondScaling,jetpackType,targetQualifier,jetpackInverter,
        useRoundScaling,DimenCache.ValueType.DP,ignoreOverride)

    // Remember stamp derived from configuration and context
    val configStamp = layoutRememberStamp(configuration, context)

    // The receiver is handed over as the plain value used when the condition does not match
    return rememberScaledDp(
        cacheKey,
        configStamp,
        context,
        targetValue,
        configuration,
        targetQualifier,
        jetpackInverter,
        useSecondScaling,
        useRoundScaling,
        ignoreOverride,
        useHdp,
        this
    )
}

/**
 * Combined function for hdpScreenPlainPx - returns [hdpDp] in px when the UI mode and qualifier
 * condition match, otherwise the receiver in px, without scaling
 * REACTIVE VERSION: Includes both density and LocalConfiguration references to trigger recomposition
 */
@Composable
@Suppress("UNUSED_PARAMETER")
@NonRestartableComposable
fun Dp.hdpScreenPlainPx(
    hdpDp: Dp,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    largerThan: Number,
): Float {
    // CRITICAL: Read both density and configuration reactively - triggers recomposition when either changes
    val configuration = LocalConfiguration.current
    // Density is read to convert the chosen Dp; nothing is scaled.
    val density = LocalDensity.current


    // The same mode and threshold test as the other screen helpers.
    val currentUiMode = getCurrentUiModeType()
    val configValue = getQualifierValue(qualifier, configuration)

    val targetDpValue = if (currentUiMode == uiModeType && configValue >= largerThan.toFloat()) {
        hdpDp
    } else {
        this
    }

    // Only the chosen Dp is converted, e.g. 20.dp at density 2.5f gives 50f.
    return with(density) { targetDpValue.toPx() }
}

/**
 * Combined function for hdpScreenPlainPx - scales [hdpDp] to px when the UI mode and qualifier
 * condition match, otherwise returns the receiver converted to px
 * REACTIVE VERSION: Includes both density and LocalConfiguration references to trigger recomposition
 */
@Composable
@Suppress("UNUSED_PARAMETER")
@NonRestartableComposable
fun Dp.hdpScreenPlainPx(
    hdpDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    largerThan: Number,
    hdpQualifier: DpQualifier? = null,
    useSecondScaling: Boolean = false,
    useRoundScaling: Boolean = false,
    ignoreOverride: Float? = null,
): Float {
    // Pixel Plain form with a Number hdpDp. hdpDp is scaled to pixels, and the receiver in pixels
    // is the fallback.
    val context = LocalContext.current

    // CRITICAL: Read both density and configuration reactively - triggers recomposition when either changes
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current


    val currentUiMode = getCurrentUiModeType()
    val configValue = getQualifierValue(qualifier, configuration)

    // useHdp needs both the mode match and the threshold.
    val useHdp = currentUiMode == uiModeType && configValue >= largerThan.toFloat()

    // Only hdpDp is keyed and scaled.
    val targetDpValue = hdpDp.toFloat()

    // A null hdpQualifier means HEIGHT.
    val targetQualifier = hdpQualifier ?: DpQualifier.HEIGHT

    val jetpackType = DimenCache.CalcType.SCALED
    val jetpackInverter = Inverter.DEFAULT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE


    // Generate cache key (with PX value type)
    val cacheKey = DimenCache.buildKey(
        targetDpValue, isLandscape, useSecondScaling,
        jetpackType, targetQualifier, jetpackInverter, useRoundScaling, DimenCache.ValueType.PX, ignoreOverride
    )

    // Remember stamp derived from configuration, context and density
    val configStamp = layoutRememberStamp(configuration, context)
    // The stamp combines the layout stamp with density.
    val stamp = pxRememberStamp(configStamp, density)

    // The receiver in px is handed over as the plain value used when the condition does not match
    return rememberScaledPxFromDp(
        cacheKey,
        stamp,
        context,
        density,
        targetDpValue,
        configuration,
        targetQualifier,
        jetpackInverter,
        useSecondScaling,
        useRoundScaling,
        ignoreOverride,
        useHdp,
        with(density) { this@hdpScreenPlainPx.toPx() }
    )
}

// Composable helpers that pick a scaled dimension or pixel value according to
// the current UI mode and a screen qualifier threshold.

/* ==================== 公用：按UI模式与阈值选择 ==================== */

/**
 * A变体：dp（缩放）
 * - 当 UI 模式与限定符阈值都满足时使用 anotherNumber，否则使用接收者
 */
@Composable
fun Number.wdpScreen(
    // candidate used when UI mode and qualifier both match
    anotherNumber: Number,
    referNightUiModeType: UiModeType,
    referQualifierValue: DpQualifier,
    parameterNumber: Number,

    parameterQualifier: DpQualifier? = null, // used only when matched; otherwise DpQualifier.WIDTH
    isLandscapeInverted: Boolean = false,
    isMinimum: Boolean = false,
    fallbackStatus: Float? = null
): Dp {
    // The context and configuration feed the key and the stamp; the UI mode and the qualifier
    // threshold pick the value.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // isNight is only whether the current UI mode equals referNightUiModeType; any UiModeType can
    // be passed.
    val isNight = getCurrentUiModeType() == referNightUiModeType
    // The qualifier value must be at least parameterNumber.
    val isQualifierMatch = getQualifierValue(referQualifierValue, configuration) >= parameterNumber.toFloat()
    // Both conditions must hold to use anotherNumber.
    val isNightQualifierRefer = isNight && isQualifierMatch
    // Example: mode match and threshold met give anotherNumber; otherwise the receiver, e.g. 10
    // gives 10f.
    val numberAfterNight = if (isNightQualifierRefer) anotherNumber.toFloat() else this.toFloat()
    val qualifierAfterNight = if (isNightQualifierRefer && parameterQualifier != null) parameterQualifier else DpQualifier.WIDTH
    // The real landscape state goes into the key.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        numberAfterNight,
        isLandscape,
        isLandscapeInverted,
        DimenCache.CalcType.SCALED,
        qualifierAfterNight,
        Inverter.DEFAULT,
        isMinimum,
        DimenCache.ValueType.DP,
        fallbackStatus
    )
    // The stamp comes from the same configuration and context.
    val stamp = layoutRememberStamp(configuration, context)
    // isLandscapeInverted and isMinimum take the isInverted and isInPoint positions, and
    // fallbackStatus the approximateWidth position.
    return rememberScaledDp(
        cacheKey,
        stamp,
        context = context,
        numberAfterNight, configuration,
        qualifierAfterNight,
        Inverter.DEFAULT, isLandscapeInverted, isMinimum,
        fallbackStatus
    )
}


/**
 * Pixel form of Number.wdpScreen, with the same rule: parameterQualifier only on a full match,
 * WIDTH otherwise.
 */
@Composable
fun Number.wdpScreenPx(
    // candidate used when UI mode and qualifier both match
    anotherNumber: Number,
    referNightUiModeType: UiModeType,
    referQualifierValue: DpQualifier,
    parameterNumber: Number,

    parameterQualifier: DpQualifier? = null, // used only when matched; otherwise DpQualifier.WIDTH
    isLandscapeInverted: Boolean = false,
    isMinimum: Boolean = false,
    fallbackStatus: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isNight = getCurrentUiModeType() == referNightUiModeType
    val isQualifierMatch = getQualifierValue(referQualifierValue, configuration) >= parameterNumber.toFloat()
    val isNightQualifierRefer = isNight && isQualifierMatch
    // anotherNumber only when both conditions hold.
    val numberAfterNight = if (isNightQualifierRefer) anotherNumber.toFloat() else this.toFloat()
    // A full match with a non-null parameterQualifier is needed; otherwise WIDTH.
    val qualifierAfterNight = if (isNightQualifierRefer && parameterQualifier != null) parameterQualifier else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        numberAfterNight,
        isLandscape,
        isLandscapeInverted,
        DimenCache.CalcType.SCALED,
        qualifierAfterNight,
        Inverter.DEFAULT,
        isMinimum,
        DimenCache.ValueType.PX,
        fallbackStatus
    )
    // The stamp wraps the layout stamp with density.
    val pxStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    // The pixel Float is returned with no fallback.
    return rememberScaledPxFromDp(
        cacheKey,
        pxStamp,
        context = context, density = density,
        numberAfterNight, configuration,
        qualifierAfterNight, Inverter.DEFAULT, isLandscapeInverted,
        isMinimum, fallbackStatus
    )
}

/** B变体：dp（缩放） */
@Composable
fun Dp.wdpScreen(
    anotherNumber: Number,
    referNightUiModeType: UiModeType,
    referQualifierValue: DpQualifier,
    parameterNumber: Number,
    parameterQualifier: DpQualifier? = null,
    isLandscapeInverted: Boolean = false,
    isMinimum: Boolean = false,
    fallbackStatus: Float? = null
): Dp {
    // Dp form of wdpScreen. parameterQualifier, or WIDTH, applies to both branches.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val isNight = getCurrentUiModeType() == referNightUiModeType
    val isQualifierMatch = getQualifierValue(referQualifierValue, configuration) >= parameterNumber.toFloat()
    val isNightQualifierRefer = isNight && isQualifierMatch
    // The labeled receiver's dp number is used unless both conditions hold.
    val numberAfterNight = if (isNightQualifierRefer) anotherNumber.toFloat() else this@wdpScreen.value
    // The qualifier does not depend on the match here.
    val qualifierAfterNight = parameterQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        numberAfterNight,
        isLandscape,
        isLandscapeInverted,
        DimenCache.CalcType.SCALED,
        qualifierAfterNight,
        Inverter.DEFAULT,
        isMinimum,
        DimenCache.ValueType.DP,
        fallbackStatus
    )
    val stamp = layoutRememberStamp(configuration, context)
    // Returns the Dp from rememberScaledDp.
    return rememberScaledDp(
        cacheKey,
        stamp,
        context = context,
        numberAfterNight, configuration,
        qualifierAfterNight,
        Inverter.DEFAULT, isLandscapeInverted, isMinimum,
        fallbackStatus
    )
}

/**
 * Pixel form of Dp.wdpScreen, with one qualifier for both branches and the result in pixels.
 */
@Composable
fun Dp.wdpScreenPx(
    anotherNumber: Number,
    referNightUiModeType: UiModeType,
    referQualifierValue: DpQualifier,
    parameterNumber: Number,
    parameterQualifier: DpQualifier? = null,
    isLandscapeInverted: Boolean = false,
    isMinimum: Boolean = false,
    fallbackStatus: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isNight = getCurrentUiModeType() == referNightUiModeType
    val isQualifierMatch = getQualifierValue(referQualifierValue, configuration) >= parameterNumber.toFloat()
    val isNightQualifierRefer = isNight && isQualifierMatch
    // The receiver's dp number is used unless both the mode and the threshold match.
    val numberAfterNight = if (isNightQualifierRefer) anotherNumber.toFloat() else this@wdpScreenPx.value
    // A null parameterQualifier means WIDTH for both branches.
    val qualifierAfterNight = parameterQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        numberAfterNight,
        isLandscape,
        isLandscapeInverted,
        DimenCache.CalcType.SCALED,
        qualifierAfterNight,
        Inverter.DEFAULT,
        isMinimum,
        DimenCache.ValueType.PX,
        fallbackStatus
    )
    val pxStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    // The result is in pixels from rememberScaledPxFromDp.
    return rememberScaledPxFromDp(
        cacheKey,
        pxStamp,
        context = context, density = density,
        numberAfterNight, configuration,
        qualifierAfterNight, Inverter.DEFAULT, isLandscapeInverted,
        isMinimum, fallbackStatus
    )
}

// Plain 变体：满足条件时直接使用接收者，否则缩放 anotherNumber
@Composable
fun Dp.wdpScreenPlain(
    anotherNumber: Number,
    referNightUiModeType: UiModeType,
    referQualifierValue: DpQualifier,
    parameterNumber: Number,
    parameterQualifier: DpQualifier? = null,
    isLandscapeInverted: Boolean = false,
    isMinimum: Boolean = false,
    fallbackStatus: Float? = null
): Dp {
    // The context and configuration feed the key and the stamp; the match flag is only passed on.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isNight = getCurrentUiModeType() == referNightUiModeType
    val isQualifierMatch = getQualifierValue(referQualifierValue, configuration) >= parameterNumber.toFloat()
    // Both the mode and the threshold must hold for isNightQualifierRefer.
    val isNightQualifierRefer = isNight && isQualifierMatch
    // anotherNumber is scaled in every case, so the key ignores the match.
    val refNumber = anotherNumber.toFloat()
    // A null parameterQualifier means WIDTH.
    val qualifierAfterNight = parameterQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        refNumber,
        isLandscape,
        isLandscapeInverted,
        DimenCache.CalcType.SCALED,
        qualifierAfterNight,
        Inverter.DEFAULT,
        isMinimum,
        DimenCache.ValueType.DP,
        fallbackStatus
    )
    val stamp = layoutRememberStamp(configuration, context)
    // isNightQualifierRefer and the unscaled receiver fill isInThreshold and
    // stableScaledOtherwise.
    return rememberScaledDp(
        cacheKey,
        stamp,
        context = context,
        refNumber, configuration,
        qualifierAfterNight,
        Inverter.DEFAULT, isLandscapeInverted, isMinimum,
        fallbackStatus, isNightQualifierRefer, this
    )
}
/**
 * Pixel form of Dp.wdpScreenPlain. anotherNumber is scaled to pixels, and the receiver in pixels
 * is passed as the fallback.
 */
@Composable
fun Dp.wdpScreenPlainPx(
    anotherNumber: Number,
    referNightUiModeType: UiModeType,
    referQualifierValue: DpQualifier,
    parameterNumber: Number,
    parameterQualifier: DpQualifier? = null,
    isLandscapeInverted: Boolean = false,
    isMinimum: Boolean = false,
    fallbackStatus: Float? = null
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val isNight = getCurrentUiModeType() == referNightUiModeType
    val isQualifierMatch = getQualifierValue(referQualifierValue, configuration) >= parameterNumber.toFloat()
    val isNightQualifierRefer = isNight && isQualifierMatch
    // Only anotherNumber is keyed and scaled.
    val refNumber = anotherNumber.toFloat()
    val qualifierAfterNight = parameterQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        refNumber,
        isLandscape,
        isLandscapeInverted,
        DimenCache.CalcType.SCALED,
        qualifierAfterNight,
        Inverter.DEFAULT,
        isMinimum,
        DimenCache.ValueType.PX,
        fallbackStatus
    )
    val pxStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    // The last argument is the receiver's dp value times density.
    return rememberScaledPxFromDp(
        cacheKey,
        pxStamp,
        context = context, density = density,
        refNumber, configuration,
        qualifierAfterNight, Inverter.DEFAULT, isLandscapeInverted,
        isMinimum, fallbackStatus, isNightQualifierRefer,
        with(density) { this@wdpScreenPlainPx.toPx() }
    )
}

// Plain 变体：在两个固定 Dp 之间选择
@Composable
fun Dp.wdpScreenPlain(
    anotherDp: Dp,
    referNightUiModeType: UiModeType,
    referQualifierValue: DpQualifier,
    parameterNumber: Number
): Dp {
    // Unscaled choice between two Dp values; only the configuration and the UI mode are read.
    val configuration = LocalConfiguration.current
    val isNight = getCurrentUiModeType() == referNightUiModeType
    val isQualifierMatch = getQualifierValue(referQualifierValue, configuration) >= parameterNumber.toFloat()
    // Both the mode match and the threshold are needed.
    val isNightQualifierRefer = isNight && isQualifierMatch
    // anotherDp on a full match, otherwise the receiver, both unchanged.
    return if (isNightQualifierRefer) anotherDp else this@wdpScreenPlain
}
/**
 * Pixel form of the unscaled wdpScreenPlain. Only the chosen Dp is multiplied by the current
 * density.
 */
@Composable
fun Dp.wdpScreenPlainPx(
    anotherDp: Dp,
    referNightUiModeType: UiModeType,
    referQualifierValue: DpQualifier,
    parameterNumber: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isNight = getCurrentUiModeType() == referNightUiModeType
    val isQualifierMatch = getQualifierValue(referQualifierValue, configuration) >= parameterNumber.toFloat()
    val isNightQualifierRefer = isNight && isQualifierMatch
    // The labeled receiver keeps toPx on this Dp inside with(density).
    return with(density) {
        if (isNightQualifierRefer) anotherDp.toPx() else this@wdpScreenPlainPx.toPx()
    }
}
