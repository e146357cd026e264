/*
 * Composable helpers that pick between two sizes depending on whether the device's current
 * orientation matches a requested Orientation. The fluid variants turn the chosen number into a
 * raw float. They build a DimenCache key from it and the fixed FLUID calc and DEFAULT inverter,
 * and take a stamp from layoutRememberStamp. Px variants also fold density into the stamp with
 * pxRememberStamp. Everything is then handed to rememberFluidDp or rememberFluidPxFromDp. The
 * Plain variants send both values onward through isValPlain and valP, and the last four functions
 * return a value directly with no key, stamp or cache.
 */
package com.caltario.dimens.dynamic.compose.fluid

import android.content.res.Configuration
import androidx.compose.runtime.Composable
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
import com.caltario.dimens.dynamic.core.DimenCache.CalcType.FLUID
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Composable fluid dimension helpers that turn a dp or px size into a fluid
// value based on the current orientation and configuration.

/* ---------------------------------------------------------
   Fluid DP Rotate API
   --------------------------------------------------------- */

@Composable
fun fsdpRotate(
    portraitValue: Int,
    landscapeValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    clamp: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Dp {
    // Both locals are read during composition, so a configuration change recomposes callers and
    // every step below is recomputed from fresh values.
    val cfg = LocalConfiguration.current
    val context = LocalContext.current

    // True only when the device orientation equals the requested one, so with orientation =
    // PORTRAIT on a portrait device the landscapeValue branch is taken. Any Orientation other than
    // LANDSCAPE or PORTRAIT gives false, and the portrait value is used.
    val isLandscapeSelected = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // 1. Value Resolution
    val valueRaw = if (isLandscapeSelected) landscapeValue.toFloat() else portraitValue.toFloat()

    // 2. Qualifier Resolution
    val resolvedQualifier = if (isLandscapeSelected) qualifier else DpQualifier.SMALL_WIDTH

    // Unlike isLandscapeSelected, this ignores the orientation argument and records the real
    // device orientation, so results for the two rotations get separate keys.
    val landscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Calc type and inverter are fixed here, so callers cannot change them, yet both still enter
    // the key and the remember call.
    val calc = CalcType.FLUID
    val inverter = Inverter.DEFAULT

    // Every input that can change the outcome goes into the key. ValueType.DP keeps this entry
    // apart from a PX entry built from the same numbers.
    val key = DimenCache.buildKey(
        valueRaw,
        landscape,
        clamp,
        calc,
        qualifier = resolvedQualifier,
        inverter = inverter,
        round,
        ValueType.DP,
        extra,
    )

    // Derived from cfg and context and passed beside the key rather than inside it.
    val stamp = layoutRememberStamp(cfg, context)

    // isValPlain is false, so valP is given zero and valueRaw is the only size that reaches the
    // fluid calculation.
    return rememberFluidDp(
        key = key,
        stamp = stamp,
        context = context,
        valueRaw,
        cfg,
        qualifier = resolvedQualifier,
        inverter = inverter,
        clamp,
        round,
        extra,
        false,
        0.dp
    )
}

/**
 * Same flow as the Int fsdpRotate, but it returns pixels as a Float and keys the entry with
 * ValueType.PX.
 */
@Composable
fun fsdpRotatePx(
    portraitValue: Int,
    landscapeValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    clamp: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val context = LocalContext.current
    // Density is needed because the result is in pixels; it also goes into the stamp.
    val density = LocalDensity.current

    val isLandscapeSelected = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // 1. Value Resolution
    val valueRaw = if (isLandscapeSelected) landscapeValue.toFloat() else portraitValue.toFloat()

    // 2. Qualifier Resolution
    val resolvedQualifier = if (isLandscapeSelected) qualifier else DpQualifier.SMALL_WIDTH

    // Real device orientation for the key, independent of the orientation argument.
    val landscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = CalcType.FLUID
    val inverter = Inverter.DEFAULT

    // The PX type keeps this entry separate from the DP entry for the same value, qualifier and
    // flags.
    val key = DimenCache.buildKey(
        valueRaw,
        landscape,
        clamp,
        calc,
        qualifier = resolvedQualifier,
        inverter = inverter,
        round,
        ValueType.PX,
        extra,
    )

    val stampBase = layoutRememberStamp(cfg, context)
    // Layers density onto the layout stamp, so a density change with an unchanged layout still
    // produces a different stamp.
    val stamp = pxRememberStamp(stampBase, density)

    // Plain mode is off, so valP is zero pixels and only valueRaw is used.
    return rememberFluidPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        valueRaw,
        cfg,
        qualifier = resolvedQualifier,
        inverter = inverter,
        clamp,
        round,
        extra,
        false,
        0f
    )
}

/**
 * Dp overload for the portrait value. Unlike the Int overload, the caller's qualifier is used on
 * both branches instead of SMALL_WIDTH when the orientation does not match.
 */
@Composable
fun fsdpRotate(
    portraitValue: Dp,
    landscapeValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    clamp: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Dp {
    val cfg = LocalConfiguration.current
    val context = LocalContext.current

    // Example: orientation = LANDSCAPE, portraitValue = 12.dp and landscapeValue = 20. A landscape
    // device uses 20f, and a portrait device uses 12f taken from the Dp's value.
    val isLandscapeSelected = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // 1. Value Resolution
    val valueRaw = if (isLandscapeSelected) landscapeValue.toFloat() else portraitValue.value

    // Key orientation follows the device, not the requested Orientation.
    val landscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = CalcType.FLUID
    val inverter = Inverter.DEFAULT

    // The key carries the unresolved qualifier, matching what is passed to rememberFluidDp below.
    val key = DimenCache.buildKey(
        valueRaw,
        landscape,
        clamp,
        calc,
        qualifier = qualifier,
        inverter = inverter,
        round,
        ValueType.DP,
        extra,
    )

    val stamp = layoutRememberStamp(cfg, context)

    // Plain mode is off, so the result comes from valueRaw alone.
    return rememberFluidDp(
        key = key,
        stamp = stamp,
        context = context,
        valueRaw,
        cfg,
        qualifier = qualifier,
        inverter = inverter,
        clamp,
        round,
        extra,
        false,
        0.dp
    )
}

/**
 * Pixel counterpart of the Dp overload; it also keeps the caller's qualifier on both branches.
 */
@Composable
fun fsdpRotatePx(
    portraitValue: Dp,
    landscapeValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    clamp: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isLandscapeSelected = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // 1. Value Resolution
    val valueRaw = if (isLandscapeSelected) landscapeValue.toFloat() else portraitValue.value

    val landscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = CalcType.FLUID
    val inverter = Inverter.DEFAULT

    // Typed PX so it never shares an entry with the DP overload above.
    val key = DimenCache.buildKey(
        valueRaw,
        landscape,
        clamp,
        calc,
        qualifier = qualifier,
        inverter = inverter,
        round,
        ValueType.PX,
        extra,
    )

    val stampBase = layoutRememberStamp(cfg, context)
    // Density-aware stamp, because the pixel result depends on density.
    val stamp = pxRememberStamp(stampBase, density)

    return rememberFluidPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        valueRaw,
        cfg,
        qualifier = qualifier,
        inverter = inverter,
        clamp,
        round,
        extra,
        false,
        0f
    )
}

/**
 * Here valueRaw is always landscapeValue whatever the orientation. The selection flag and the
 * portrait Dp are passed separately as isValPlain and valP.
 */
@Composable
fun fsdpRotatePlain(
    portraitValue: Dp,
    landscapeValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    clamp: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Dp {
    val cfg = LocalConfiguration.current
    val context = LocalContext.current

    // Computed here only to be forwarded as isValPlain.
    val isLandscapeSelected = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // 1. Value Resolution
    val valueRaw = landscapeValue.toFloat()

    // Qualifier is NOT resolved here

    val landscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = CalcType.FLUID
    val inverter = Inverter.DEFAULT

    // The key is built from landscapeValue and the device orientation. It does not include
    // isLandscapeSelected or portraitValue, which travel only as arguments.
    val key = DimenCache.buildKey(
        valueRaw,
        landscape,
        clamp,
        calc,
        qualifier = qualifier,
        inverter = inverter,
        round,
        ValueType.DP,
        extra,
    )

    val stamp = layoutRememberStamp(cfg, context)

    // isLandscapeSelected and portraitValue are handed to rememberFluidDp as isValPlain and valP.
    return rememberFluidDp(
        key = key,
        stamp = stamp,
        context = context,
        valueRaw,
        cfg,
        qualifier = qualifier,
        inverter = inverter,
        clamp,
        round,
        extra,
        isLandscapeSelected,
        portraitValue
    )
}

/**
 * Pixel form of fsdpRotatePlain: valueRaw is landscapeValue, and the portrait Dp is converted to
 * pixels before being passed on.
 */
@Composable
fun fsdpRotatePlainPx(
    portraitValue: Dp,
    landscapeValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    clamp: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isLandscapeSelected = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // 1. Value Resolution
    val valueRaw = landscapeValue.toFloat()

    // Qualifier is NOT resolved here

    val landscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = CalcType.FLUID
    val inverter = Inverter.DEFAULT

    // PX type separates these entries from the DP ones of fsdpRotatePlain.
    val key = DimenCache.buildKey(
        valueRaw,
        landscape,
        clamp,
        calc,
        qualifier = qualifier,
        inverter = inverter,
        round,
        ValueType.PX,
        extra,
    )

    val stampBase = layoutRememberStamp(cfg, context)
    // Density is folded in because both the result and valP depend on it.
    val stamp = pxRememberStamp(stampBase, density)

    // valP is converted with the current density so it is in the same unit as the pixel result,
    // e.g. 10.dp at density 2.5 gives 25f.
    return rememberFluidPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        valueRaw,
        cfg,
        qualifier = qualifier,
        inverter = inverter,
        clamp,
        round,
        extra,
        isLandscapeSelected,
        with(density) { portraitValue.toPx() }
    )
}

/**
 * No key, stamp or cache: returns matchedValue when the device orientation equals the requested
 * one, otherwise defaultValue. For example, LANDSCAPE requested on a landscape device returns
 * matchedValue.
 */
@Composable
fun fsdpRotatePlain(
    defaultValue: Dp,
    matchedValue: Dp,
    orientation: Orientation = Orientation.LANDSCAPE,
): Dp {
    val cfg = LocalConfiguration.current
    val isLandscapeSelected = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isLandscapeSelected) matchedValue else defaultValue
}

/**
 * Same choice as the Dp overload, then converted with the current density. For example, 16.dp at
 * density 2.0 returns 32f.
 */
@Composable
fun fsdpRotatePlainPx(
    defaultValue: Dp,
    matchedValue: Dp,
    orientation: Orientation = Orientation.LANDSCAPE,
): Float {
    val cfg = LocalConfiguration.current
    val density = LocalDensity.current

    val isLandscapeSelected = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Only the chosen value is converted; the other is never read.
    return if (isLandscapeSelected) {
        with(density) { matchedValue.toPx() }
    } else {
        with(density) { defaultValue.toPx() }
    }
}

/* ---------------------------------------------------------
   Plain DP Rotate API: No Clamp/Round, No Cache
   --------------------------------------------------------- */

@Composable
fun fhdpRotatePlain(
    defaultValue: Dp,
    matchedValue: Dp,
    orientation: Orientation = Orientation.LANDSCAPE,
): Dp {
    // Same decision as fsdpRotatePlain(defaultValue, matchedValue): any Orientation other than
    // LANDSCAPE or PORTRAIT falls back to defaultValue.
    val cfg = LocalConfiguration.current
    val isLandscapeSelected = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isLandscapeSelected) matchedValue else defaultValue
}

/**
 * Pixel form of fhdpRotatePlain. The result is in pixels at the current LocalDensity, so it
 * changes whenever density does.
 */
@Composable
fun fhdpRotatePlainPx(
    defaultValue: Dp,
    matchedValue: Dp,
    orientation: Orientation = Orientation.LANDSCAPE,
): Float {
    val cfg = LocalConfiguration.current
    val density = LocalDensity.current

    val isLandscapeSelected = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Conversion happens inside with(density) so toPx uses the composition's density rather than a
    // fixed factor.
    return if (isLandscapeSelected) {
        with(density) { matchedValue.toPx() }
    } else {
        with(density) { defaultValue.toPx() }
    }
}

/*
 * Each function returns either its receiver or altValue, and picks altValue only when a test on
 * the current state passes. The tests are the device orientation, the type from
 * getCurrentUiModeType, a getQualifierValue result reaching a threshold, or that type and that
 * threshold together. The Px forms make the same choice and then turn the chosen Dp into pixels
 * through LocalDensity. The tests read composition locals while composing, so the result can
 * change when the scope recomposes. The fs, fh and fw forms have the same bodies and differ only
 * in name.
 */

// Composable functions that pick between two values by orientation, UI mode, or a qualifier
// threshold, in both dp and pixel forms.
@Composable
fun Dp.fwdpRotatePlain(altValue: Dp, orientation: Orientation = Orientation.LANDSCAPE): Dp {
    // Reading LocalConfiguration ties the result to the current configuration, so a rotation that
    // recomposes this scope switches the returned value.
    val configuration = LocalConfiguration.current

    // targetValue is true only when the requested orientation matches the configuration: with the
    // default LANDSCAPE, a landscape screen gives altValue and a portrait one gives the receiver.
    val targetValue = when (orientation) {
        Orientation.LANDSCAPE -> {
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }
        Orientation.PORTRAIT -> {
            configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        }
        else -> {
            false
        }
    }

    return if (targetValue) altValue else this
}

@Composable
fun Dp.fwdpRotatePlainPx(altValue: Dp, orientation: Orientation = Orientation.LANDSCAPE): Float {
    val configuration = LocalConfiguration.current
    // The density converts the chosen Dp to pixels; the orientation test itself does not depend on
    // it.
    val density = LocalDensity.current

    val targetValue = when (orientation) {
        Orientation.LANDSCAPE -> {
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }
        Orientation.PORTRAIT -> {
            configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        }
        else -> {
            false
        }
    }

    // toPx multiplies by the density scale, so 24.dp at density 2.5 gives 60f; the this@ label is
    // needed because a bare this inside with(density) would be the Density.
    return with(density) { if (targetValue) altValue.toPx() else this@fwdpRotatePlainPx.toPx() }
}

@Composable
fun Dp.fsdpModePlain(altValue: Dp, type: UiModeType): Dp {
    // The match is exact equality with the current type: altValue in the matching mode, the
    // receiver in every other mode.
    return if (getCurrentUiModeType() == type) altValue else this
}

@Composable
fun Dp.fsdpModePlainPx(altValue: Dp, type: UiModeType): Float {
    val density = LocalDensity.current


    // Same choice as fsdpModePlain, then the chosen Dp is converted, so 16.dp at density 2.0
    // yields 32f.
    return with(density) { if (getCurrentUiModeType() == type) altValue.toPx() else this@fsdpModePlainPx.toPx() }
}

@Composable
fun Dp.fhdpModePlain(altValue: Dp, type: UiModeType): Dp {
    // Same test as fsdpModePlain.
    return if (getCurrentUiModeType() == type) altValue else this
}

@Composable
fun Dp.fhdpModePlainPx(altValue: Dp, type: UiModeType): Float {
    val density = LocalDensity.current


    return with(density) { if (getCurrentUiModeType() == type) altValue.toPx() else this@fhdpModePlainPx.toPx() }
}

@Composable
fun Dp.fwdpModePlain(altValue: Dp, type: UiModeType): Dp {
    // Same test as fsdpModePlain.
    return if (getCurrentUiModeType() == type) altValue else this
}

@Composable
fun Dp.fwdpModePlainPx(altValue: Dp, type: UiModeType): Float {
    val density = LocalDensity.current


    return with(density) { if (getCurrentUiModeType() == type) altValue.toPx() else this@fwdpModePlainPx.toPx() }
}

@Composable
fun Dp.fsdpQualifierPlain(altValue: Dp, qualifier: DpQualifier, threshold: Number): Dp {
    val configuration = LocalConfiguration.current

    // The comparison is inclusive and uses the threshold as a Float: with threshold 600, a
    // qualifier value of exactly 600 already gives altValue and 599 keeps the receiver.
    return if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) altValue else this
}

@Composable
fun Dp.fsdpQualifierPlainPx(altValue: Dp, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // The threshold test runs before the pixel conversion, so density affects only the size of the
    // result, never which value wins.
    return with(density) { if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) altValue.toPx() else this@fsdpQualifierPlainPx.toPx() }
}

@Composable
fun Dp.fhdpQualifierPlain(altValue: Dp, qualifier: DpQualifier, threshold: Number): Dp {
    val configuration = LocalConfiguration.current

    // Same threshold test as fsdpQualifierPlain.
    return if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) altValue else this
}

@Composable
fun Dp.fhdpQualifierPlainPx(altValue: Dp, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    return with(density) { if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) altValue.toPx() else this@fhdpQualifierPlainPx.toPx() }
}

@Composable
fun Dp.fwdpQualifierPlain(altValue: Dp, qualifier: DpQualifier, threshold: Number): Dp {
    val configuration = LocalConfiguration.current

    // Same threshold test as fsdpQualifierPlain.
    return if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) altValue else this
}

@Composable
fun Dp.fwdpQualifierPlainPx(altValue: Dp, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    return with(density) { if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) altValue.toPx() else this@fwdpQualifierPlainPx.toPx() }
}

@Composable
fun Dp.fsdpScreenPlain(altValue: Dp, type: UiModeType, qualifier: DpQualifier, threshold: Number): Dp {
    val configuration = LocalConfiguration.current

    // Both tests run before they are combined, so getQualifierValue runs even when the mode does
    // not match.
    val isUiModeTypeCorrect = getCurrentUiModeType() == type
    val isQualifierCorrect = getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    // altValue needs both tests: matching mode with value 720 against threshold 600 gives
    // altValue; matching mode with 480, or any other mode, gives the receiver.
    return if (isUiModeTypeCorrect && isQualifierCorrect) altValue else this
}

@Composable
fun Dp.fsdpScreenPlainPx(altValue: Dp, type: UiModeType, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isUiModeTypeCorrect = getCurrentUiModeType() == type
    val isQualifierCorrect = getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    // The choice matches fsdpScreenPlain, and only the winning Dp is converted to pixels.
    return with(density) { if (isUiModeTypeCorrect && isQualifierCorrect) altValue.toPx() else this@fsdpScreenPlainPx.toPx() }
}

@Composable
fun Dp.fhdpScreenPlain(altValue: Dp, type: UiModeType, qualifier: DpQualifier, threshold: Number): Dp {
    val configuration = LocalConfiguration.current

    val isUiModeTypeCorrect = getCurrentUiModeType() == type
    val isQualifierCorrect = getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    // Same combined test as fsdpScreenPlain.
    return if (isUiModeTypeCorrect && isQualifierCorrect) altValue else this
}

@Composable
fun Dp.fhdpScreenPlainPx(altValue: Dp, type: UiModeType, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isUiModeTypeCorrect = getCurrentUiModeType() == type
    val isQualifierCorrect = getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    // Same combined test as fsdpScreenPlain, then the chosen Dp becomes pixels.
    return with(density) { if (isUiModeTypeCorrect && isQualifierCorrect) altValue.toPx() else this@fhdpScreenPlainPx.toPx() }
}

@Composable
fun Dp.fwdpScreenPlain(altValue: Dp, type: UiModeType, qualifier: DpQualifier, threshold: Number): Dp {
    val configuration = LocalConfiguration.current

    val isUiModeTypeCorrect = getCurrentUiModeType() == type
    val isQualifierCorrect = getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    // Same combined test as fsdpScreenPlain.
    return if (isUiModeTypeCorrect && isQualifierCorrect) altValue else this
}

@Composable
fun Dp.fwdpScreenPlainPx(altValue: Dp, type: UiModeType, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isUiModeTypeCorrect = getCurrentUiModeType() == type
    val isQualifierCorrect = getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    // Same combined test as fsdpScreenPlain, then the chosen Dp becomes pixels.
    return with(density) { if (isUiModeTypeCorrect && isQualifierCorrect) altValue.toPx() else this@fwdpScreenPlainPx.toPx() }
}

/*
 * Composable extensions that choose a base value from the current screen orientation, or from UI
 * mode and a screen qualifier, and turn it into a fluid Dp or a pixel Float. Each function reads
 * the configuration and context from composition locals, plus density for pixel results. It
 * decides whether the requested rotation matches, then builds a DimenCache key from the effective
 * base, the real landscape flag, inverse, qualifier, rounding, value type and clamp. The key and a
 * remember stamp go to rememberFluidDp or rememberFluidPxFromDp. Pixel variants fold density into
 * the stamp, and the Plain variants also pass the match flag and a fallback.
 */

// Composable helpers that resolve fluid dp and px values for the screen and for rotated layouts.

@Composable
fun Int.fhdpRotate(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    rotate: Orientation = Orientation.LANDSCAPE,
    inverse: Boolean = false,
    roundNumber: Boolean = false,
    clampValue: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    // Any Orientation other than LANDSCAPE or PORTRAIT never matches, so the receiver's own value
    // is used.
    val matchedRotate = when (rotate) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // With 10.fhdpRotate(20) on a landscape screen, the base is 20 with the given qualifier. In
    // portrait the base is 10.
    val effectiveBase = if (matchedRotate) landscape.toFloat() else this.toFloat()
    // When the rotation does not match, the qualifier is forced back to HEIGHT whatever was
    // requested. Both the key and the calculation therefore use HEIGHT.
    val effectiveQualifier = if (matchedRotate) qualifier else DpQualifier.HEIGHT
    // The key stores the actual landscape flag separately from matchedRotate. PORTRAIT and
    // LANDSCAPE requests that resolve to the same base still get keys tied to the real
    // orientation. ValueType.DP keeps these entries apart from the pixel ones.
    val rawKey = DimenCache.buildKey(
        effectiveBase,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverse,
        DimenCache.CalcType.FLUID,
        effectiveQualifier,
        Inverter.DEFAULT,
        roundNumber,
        DimenCache.ValueType.DP,
        clampValue,
    )
    // This stamp is derived from the configuration and the context. A configuration change can
    // therefore lead to a new computation rather than reuse of a remembered result.
    val rememberKey = layoutRememberStamp(config, ctx)
    return rememberFluidDp(
        rawKey, rememberKey, ctx, effectiveBase, config, effectiveQualifier,
        Inverter.DEFAULT, inverse, roundNumber, clampValue,
    )
}

@Composable
fun Int.fhdpRotatePx(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    rotate: Orientation = Orientation.LANDSCAPE,
    inverse: Boolean = false,
    roundNumber: Boolean = false,
    clampValue: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val matchedRotate = when (rotate) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val effectiveBase = if (matchedRotate) landscape.toFloat() else this.toFloat()
    val effectiveQualifier = if (matchedRotate) qualifier else DpQualifier.HEIGHT
    val rawKey = DimenCache.buildKey(
        effectiveBase,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverse,
        DimenCache.CalcType.FLUID,
        effectiveQualifier,
        Inverter.DEFAULT,
        roundNumber,
        DimenCache.ValueType.PX,
        clampValue,
    )
    // Wrapping the layout stamp with density means a density change alone gives a new stamp.
    // Without it, a remembered pixel value would stay at the old scale.
    val rememberKey = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    // The pixel result comes from the dp base together with the current density, using the
    // PX-typed key built above.
    return rememberFluidPxFromDp(
        rawKey, rememberKey, ctx, density, effectiveBase, config, effectiveQualifier,
        Inverter.DEFAULT, inverse, roundNumber, clampValue,
    )
}

@Composable
fun Dp.fhdpRotate(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    rotate: Orientation = Orientation.LANDSCAPE,
    inverse: Boolean = false,
    roundNumber: Boolean = false,
    clampValue: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val matchedRotate = when (rotate) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Unlike the Int variant, a mismatch keeps the caller's qualifier instead of resetting it to
    // HEIGHT. The receiver's dp value then becomes the base under that same qualifier.
    val effectiveBase = if (matchedRotate) landscape.toFloat() else this.value
    val rawKey = DimenCache.buildKey(
        effectiveBase,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverse,
        DimenCache.CalcType.FLUID,
        qualifier,
        Inverter.DEFAULT,
        roundNumber,
        DimenCache.ValueType.DP,
        clampValue,
    )
    // Same layout stamp as the Int variant. This Dp receiver version differs only in how it picks
    // the base and the qualifier.
    val rememberKey = layoutRememberStamp(config, ctx)
    return rememberFluidDp(
        rawKey, rememberKey, ctx, effectiveBase, config, qualifier,
        Inverter.DEFAULT, inverse, roundNumber, clampValue,
    )
}

@Composable
fun Dp.fhdpRotatePx(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    rotate: Orientation = Orientation.LANDSCAPE,
    inverse: Boolean = false,
    roundNumber: Boolean = false,
    clampValue: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val matchedRotate = when (rotate) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // A rotation mismatch uses the receiver's raw dp number, for example 12.dp gives 12f. The
    // requested qualifier is kept either way.
    val effectiveBase = if (matchedRotate) landscape.toFloat() else this.value
    val rawKey = DimenCache.buildKey(
        effectiveBase,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverse,
        DimenCache.CalcType.FLUID,
        qualifier,
        Inverter.DEFAULT,
        roundNumber,
        DimenCache.ValueType.PX,
        clampValue,
    )
    val rememberKey = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberFluidPxFromDp(
        rawKey, rememberKey, ctx, density, effectiveBase, config, qualifier,
        Inverter.DEFAULT, inverse, roundNumber, clampValue,
    )
}

@Composable
fun Dp.fhdpRotatePlain(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    rotate: Orientation = Orientation.LANDSCAPE,
    inverse: Boolean = false,
    roundNumber: Boolean = false,
    clampValue: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val matchedRotate = when (rotate) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The base is always the landscape argument, regardless of the current orientation. The match
    // flag and the receiver are passed separately in the call below.
    val effectiveBase = landscape.toFloat()
    val rawKey = DimenCache.buildKey(
        effectiveBase,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverse,
        DimenCache.CalcType.FLUID,
        qualifier,
        Inverter.DEFAULT,
        roundNumber,
        DimenCache.ValueType.DP,
        clampValue,
    )
    // The stamp ignores matchedRotate, which is derived from the configuration the stamp is built
    // from.
    val rememberKey = layoutRememberStamp(config, ctx)
    // Unlike the non-Plain variants, this call adds two arguments: the orientation match result
    // and the unscaled receiver.
    return rememberFluidDp(
        rawKey, rememberKey, ctx, effectiveBase, config, qualifier,
        Inverter.DEFAULT, inverse, roundNumber, clampValue,
        matchedRotate, this,
    )
}

@Composable
fun Dp.fhdpRotatePlainPx(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    rotate: Orientation = Orientation.LANDSCAPE,
    inverse: Boolean = false,
    roundNumber: Boolean = false,
    clampValue: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val matchedRotate = when (rotate) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // As in the Dp Plain variant, the key is always built from the landscape value, and a mismatch
    // does not change it.
    val effectiveBase = landscape.toFloat()
    val rawKey = DimenCache.buildKey(
        effectiveBase,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverse,
        DimenCache.CalcType.FLUID,
        qualifier,
        Inverter.DEFAULT,
        roundNumber,
        DimenCache.ValueType.PX,
        clampValue,
    )
    val rememberKey = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    // The fallback is converted at the current density, so 8.dp at density 3 becomes 24f. A
    // density change also alters the stamp, so the fallback and the stamp stay in step.
    val pxFallback = with(density) { this@fhdpRotatePlainPx.toPx() }
    return rememberFluidPxFromDp(
        rawKey, rememberKey, ctx, density, effectiveBase, config, qualifier,
        Inverter.DEFAULT, inverse, roundNumber, clampValue,
        matchedRotate, pxFallback,
    )
}

/**
 * Width counterpart of Int.fhdpRotate. On a mismatch it falls back to the receiver with the WIDTH
 * qualifier.
 */
@Composable
fun Int.fwdpRotate(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    rotate: Orientation = Orientation.LANDSCAPE,
    inverse: Boolean = false,
    roundNumber: Boolean = false,
    clampValue: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val matchedRotate = when (rotate) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val effectiveBase = if (matchedRotate) landscape.toFloat() else this.toFloat()
    // WIDTH is forced on a mismatch, matching this function's default qualifier. A rotated call
    // can still ask for HEIGHT when the orientation matches.
    val effectiveQualifier = if (matchedRotate) qualifier else DpQualifier.WIDTH
    val rawKey = DimenCache.buildKey(
        effectiveBase,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverse,
        DimenCache.CalcType.FLUID,
        effectiveQualifier,
        Inverter.DEFAULT,
        roundNumber,
        DimenCache.ValueType.DP,
        clampValue,
    )
    val rememberKey = layoutRememberStamp(config, ctx)
    // The key, stamp and calculation arguments all use effectiveQualifier, so the cached value and
    // the computed value agree on which dimension drives the scaling.
    return rememberFluidDp(
        rawKey, rememberKey, ctx, effectiveBase, config, effectiveQualifier,
        Inverter.DEFAULT, inverse, roundNumber, clampValue,
    )
}

/*
 * Composable extension functions that turn a number or Dp into a fluid dp or px value. The input
 * is swapped for an alternative only when the device's orientation or UI mode matches a requested
 * one. Each function builds a DimenCache key from every input that shapes the result and computes
 * a remember stamp from the configuration and context. The px variants also fold the composition
 * density into that stamp. Key and stamp are then handed to rememberFluidDp or
 * rememberFluidPxFromDp with the same arguments.
 */

// Fluid dp and px helpers. Each one reads the configuration, context and
// density from composition locals, works out whether the orientation or UI
// mode matches, and passes the result to the remembered fluid conversions in
// DimenFluidDpKt.

@Composable
fun Int.fwdpRotatePx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    usableOrientation: Orientation = Orientation.LANDSCAPE,
    centered: Boolean = false,
    ignoreMultiWindows: Boolean = false,
    density: Float? = null
): Float {
    // These three composition locals must be read inside composition, which is why every helper
    // here is @Composable.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val ctxDensity = LocalDensity.current
    // The else branch means any other Orientation value never matches, so the receiver is used.
    // With usableOrientation LANDSCAPE on a portrait device, usableMet is false.
    val usableMet = when (usableOrientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // For example, 16.fwdpRotatePx(24) gives baseWidth 24f in landscape. In portrait it gives 16f.
    val baseWidth = if (usableMet) {
        rotationValue.toFloat()
    } else {
        this.toFloat()
    }
    // Outside the requested orientation the plain width qualifier applies
    val finalQualifier = if (usableMet) qualifier else DpQualifier.WIDTH
    // isLandscape reflects the device itself, independent of usableOrientation, so landscape and
    // portrait results get separate keys even when the base value is the same.
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FLUID
    // The key carries the base value, chosen qualifier, px value type and density override, so
    // calls that differ in any of these are keyed apart.
    val cacheKey = DimenCache.buildKey(baseWidth, isLandscape, centered, calcType, finalQualifier, Inverter.DEFAULT, ignoreMultiWindows, DimenCache.ValueType.PX, density)
    // The px stamp takes the composition density as well as the layout stamp, while the dp
    // variants use only the layout stamp.
    val pxBaseStamp = pxRememberStamp(layoutRememberStamp(config, context), ctxDensity)
    return rememberFluidPxFromDp(cacheKey, pxBaseStamp, context, ctxDensity, baseWidth, config, finalQualifier, Inverter.DEFAULT, centered, ignoreMultiWindows, density)
}

/**
 * Unlike the Int px version, this keeps the caller's qualifier whether or not the orientation
 * matches. Only the base value switches.
 */
@Composable
fun Dp.fwdpRotate(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    usableOrientation: Orientation = Orientation.LANDSCAPE,
    centered: Boolean = false,
    ignoreMultiWindows: Boolean = false,
    density: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val usableMet = when (usableOrientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseWidth = if (usableMet) {
        rotationValue.toFloat()
    } else {
        // The Dp's raw float is used as the fallback base, so 16.dp becomes 16f.
        this.value
    }
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FLUID
    val cacheKey = DimenCache.buildKey(baseWidth, isLandscape, centered, calcType, qualifier, Inverter.DEFAULT, ignoreMultiWindows, DimenCache.ValueType.DP, density)
    // Only the layout stamp is computed because the dp result needs no pixel density.
    val baseStamp = layoutRememberStamp(config, context)
    return rememberFluidDp(cacheKey, baseStamp, context, baseWidth, config, qualifier, Inverter.DEFAULT, centered, ignoreMultiWindows, density)
}

/**
 * This is the px counterpart of Dp.fwdpRotate. It also keeps the caller's qualifier in both
 * orientations.
 */
@Composable
fun Dp.fwdpRotatePx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    usableOrientation: Orientation = Orientation.LANDSCAPE,
    centered: Boolean = false,
    ignoreMultiWindows: Boolean = false,
    density: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val ctxDensity = LocalDensity.current
    val usableMet = when (usableOrientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseWidth = if (usableMet) {
        rotationValue.toFloat()
    } else {
        this.value
    }
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FLUID
    val cacheKey = DimenCache.buildKey(baseWidth, isLandscape, centered, calcType, qualifier, Inverter.DEFAULT, ignoreMultiWindows, DimenCache.ValueType.PX, density)
    val pxBaseStamp = pxRememberStamp(layoutRememberStamp(config, context), ctxDensity)
    return rememberFluidPxFromDp(cacheKey, pxBaseStamp, context, ctxDensity, baseWidth, config, qualifier, Inverter.DEFAULT, centered, ignoreMultiWindows, density)
}

/**
 * The Plain variants always key and compute from rotationValue. The orientation check and the
 * receiver are passed as extra arguments for rememberFluidDp to use.
 */
@Composable
fun Dp.fwdpRotatePlain(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    usableOrientation: Orientation = Orientation.LANDSCAPE,
    centered: Boolean = false,
    ignoreMultiWindows: Boolean = false,
    density: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val usableMet = when (usableOrientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // No switch happens here: baseWidth is rotationValue even when usableMet is false.
    val baseWidth = rotationValue.toFloat()
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FLUID
    val cacheKey = DimenCache.buildKey(baseWidth, isLandscape, centered, calcType, qualifier, Inverter.DEFAULT, ignoreMultiWindows, DimenCache.ValueType.DP, density)
    val baseStamp = layoutRememberStamp(config, context)
    // The two trailing arguments, usableMet and the receiver Dp, are what distinguish this call
    // from the one in fwdpRotate.
    return rememberFluidDp(cacheKey, baseStamp, context, baseWidth, config, qualifier, Inverter.DEFAULT, centered, ignoreMultiWindows, density, usableMet, this)
}

@Composable
fun Dp.fwdpRotatePlainPx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    usableOrientation: Orientation = Orientation.LANDSCAPE,
    centered: Boolean = false,
    ignoreMultiWindows: Boolean = false,
    density: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val ctxDensity = LocalDensity.current
    val usableMet = when (usableOrientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // As in fwdpRotatePlain, the base is always rotationValue, whatever the orientation.
    val baseWidth = rotationValue.toFloat()
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FLUID
    val cacheKey = DimenCache.buildKey(baseWidth, isLandscape, centered, calcType, qualifier, Inverter.DEFAULT, ignoreMultiWindows, DimenCache.ValueType.PX, density)
    val pxBaseStamp = pxRememberStamp(layoutRememberStamp(config, context), ctxDensity)
    // The receiver is converted to pixels with the composition density before being passed, so the
    // trailing value is in px rather than dp.
    return rememberFluidPxFromDp(cacheKey, pxBaseStamp, context, ctxDensity, baseWidth, config, qualifier, Inverter.DEFAULT, centered, ignoreMultiWindows, density, usableMet, with(ctxDensity) { this@fwdpRotatePlainPx.toPx() })
}

/**
 * The UI-mode counterpart of the rotate helpers: forceValue replaces the receiver only when the
 * current UI mode equals forceUiMode.
 */
@Composable
fun Int.fsdpMode(
    forceValue: Number,
    forceUiMode: UiModeType,
    qualifier: DpQualifier? = null,
    centered: Boolean = false,
    ignoreMultiWindows: Boolean = false,
    density: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // usableMet compares the shared currentUiModeType with the requested mode.
    val usableMet = currentUiModeType == forceUiMode
    // When the mode matches, a null qualifier falls back to SMALL_WIDTH. When it does not match,
    // the caller's qualifier is ignored and SMALL_WIDTH is used.
    val mode = if (usableMet) {
        qualifier ?: DpQualifier.SMALL_WIDTH
    } else {
        DpQualifier.SMALL_WIDTH
    }
    // For example, 12.fsdpMode(20, m) gives base 20f while the current mode is m, and 12f
    // otherwise. Both use SMALL_WIDTH when no qualifier is given.
    val baseWidth = if (usableMet) {
        forceValue.toFloat()
    } else {
        this.toFloat()
    }
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FLUID
    val cacheKey = DimenCache.buildKey(baseWidth, isLandscape, centered, calcType, mode, Inverter.DEFAULT, ignoreMultiWindows, DimenCache.ValueType.DP, density)
    val baseStampValue = layoutRememberStamp(config, context)
    return rememberFluidDp(cacheKey, baseStampValue, context, baseWidth, config, mode, Inverter.DEFAULT, centered, ignoreMultiWindows, density)
}

/**
 * This is the px form of fsdpMode, with the same qualifier and base selection, keyed as PX.
 */
@Composable
fun Int.fsdpModePx(
    forceValue: Number,
    forceUiMode: UiModeType,
    qualifier: DpQualifier? = null,
    centered: Boolean = false,
    ignoreMultiWindows: Boolean = false,
    density: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val ctxDensity = LocalDensity.current
    val usableMet = currentUiModeType == forceUiMode
    val mode = if (usableMet) {
        qualifier ?: DpQualifier.SMALL_WIDTH
    } else {
        DpQualifier.SMALL_WIDTH
    }
    val baseWidth = if (usableMet) {
        forceValue.toFloat()
    } else {
        this.toFloat()
    }
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FLUID
    val cacheKey = DimenCache.buildKey(baseWidth, isLandscape, centered, calcType, mode, Inverter.DEFAULT, ignoreMultiWindows, DimenCache.ValueType.PX, density)
    // The density-aware px stamp is used here, as in the other px helpers.
    val pxBaseStamp = pxRememberStamp(layoutRememberStamp(config, context), ctxDensity)
    return rememberFluidPxFromDp(cacheKey, pxBaseStamp, context, ctxDensity, baseWidth, config, mode, Inverter.DEFAULT, centered, ignoreMultiWindows, density)
}

/*
 * Composable extensions on Dp and Int that choose a base dp value depending on whether the current
 * UI mode matches a requested mode, then return a fluid-scaled dimension as a Float in dp or px.
 * Each function reads configuration, context and, for px, density from composition locals. It then
 * picks a base value and a DpQualifier, builds a DimenCache key from them plus orientation and
 * flags, and hands everything to rememberFluidDp or rememberFluidPxFromDp. The fsdp group defaults
 * to SMALL_WIDTH and the fhdp group to HEIGHT; each px version differs from its dp twin only in
 * ValueType.PX and a density-aware remember stamp.
 */

// Fluid dp and px helpers that use baseDp instead of the receiver while the current UI mode matches uiModeType.
@Composable
fun Dp.fsdpMode(
    baseDp: Number, uiModeType: UiModeType,
    dpQualifier: DpQualifier? = null,
    useCenterBox: Boolean = false, usePreComputedCache: Boolean = false,
    coeffMax: Float? = null,
): Float { val c=LocalConfiguration.current; val x=LocalContext.current; val cur=getCurrentUiModeType()==uiModeType
    // Example: on 16.dp with baseDp 24, a matching mode gives b = 24f and any other mode gives b =
    // 16f; a null dpQualifier becomes SMALL_WIDTH.
    val eq=dpQualifier?:DpQualifier.SMALL_WIDTH; val b=if(cur) baseDp.toFloat() else this.value
    // The key carries the chosen base, the landscape flag, the qualifier and ValueType.DP, so a
    // rotation or a different base lands on a different cache entry.
    val key=DimenCache.buildKey(b,c.orientation==Configuration.ORIENTATION_LANDSCAPE,useCenterBox,DimenCache.CalcType.FLUID,eq,Inverter.DEFAULT,usePreComputedCache,DimenCache.ValueType.DP,coeffMax)
    // layoutRememberStamp is built from configuration and context, so the remembered value follows
    // layout changes; Inverter.DEFAULT is fixed for every helper here.
    return rememberFluidDp(key,layoutRememberStamp(c,x),x,b,c,eq,Inverter.DEFAULT,useCenterBox,usePreComputedCache,coeffMax).value }

/**
 * Same choice of base and qualifier as fsdpMode, but the result is in pixels.
 */
@Composable
fun Dp.fsdpModePx(
    baseDp: Number, uiModeType: UiModeType,
    dpQualifier: DpQualifier? = null,
    useCenterBox: Boolean = false, usePreComputedCache: Boolean = false,
    coeffMax: Float? = null,
): Float { val c=LocalConfiguration.current; val x=LocalContext.current; val d=LocalDensity.current; val cur=getCurrentUiModeType()==uiModeType
    val eq=dpQualifier?:DpQualifier.SMALL_WIDTH; val b=if(cur) baseDp.toFloat() else this.value
    // ValueType.PX keeps this entry apart from the dp entry that has the same base, qualifier and
    // orientation.
    val key=DimenCache.buildKey(b,c.orientation==Configuration.ORIENTATION_LANDSCAPE,useCenterBox,DimenCache.CalcType.FLUID,eq,Inverter.DEFAULT,usePreComputedCache,DimenCache.ValueType.PX,coeffMax)
    // pxRememberStamp wraps the layout stamp with the current Density, so a density change on its
    // own also recomputes the value; the density is passed again for the dp-to-px step.
    return rememberFluidPxFromDp(key,pxRememberStamp(layoutRememberStamp(c,x),d),x,d,b,c,eq,Inverter.DEFAULT,useCenterBox,usePreComputedCache,coeffMax) }

// Always scales baseDp; the mode match and the receiver are handed on to the remembered calculation.
@Composable
fun Dp.fsdpModePlain(
    baseDp: Number, uiModeType: UiModeType,
    dpQualifier: DpQualifier? = null,
    forceCache: Boolean = false, forceCenterBox: Boolean = false,
    finalDp: Float? = null,
): Float { val c=LocalConfiguration.current; val x=LocalContext.current; val cur=getCurrentUiModeType()==uiModeType
    // Unlike fsdpMode, b never takes the receiver, so the mode check does not change the base
    // stored in the key.
    val eq=dpQualifier?:DpQualifier.SMALL_WIDTH; val b=baseDp.toFloat()
    // The flags fill the key in the order forceCache, then forceCenterBox, with finalDp in the
    // last slot.
    val key=DimenCache.buildKey(b,c.orientation==Configuration.ORIENTATION_LANDSCAPE,forceCache,DimenCache.CalcType.FLUID,eq,Inverter.DEFAULT,forceCenterBox,DimenCache.ValueType.DP,finalDp)
    // Two extra arguments go to rememberFluidDp, the mode match cur and the receiver Dp itself, so
    // the choice between baseDp and the receiver is left to that call.
    return rememberFluidDp(key,layoutRememberStamp(c,x),x,b,c,eq,Inverter.DEFAULT,forceCache,forceCenterBox,finalDp,cur,this).value }

/**
 * Pixel twin of fsdpModePlain, built on the density-aware stamp.
 */
@Composable
fun Dp.fsdpModePlainPx(
    baseDp: Number, uiModeType: UiModeType,
    dpQualifier: DpQualifier? = null,
    forceCache: Boolean = false, forceCenterBox: Boolean = false,
    finalDp: Float? = null,
): Float { val c=LocalConfiguration.current; val x=LocalContext.current; val d=LocalDensity.current; val cur=getCurrentUiModeType()==uiModeType
    val eq=dpQualifier?:DpQualifier.SMALL_WIDTH; val b=baseDp.toFloat()
    val key=DimenCache.buildKey(b,c.orientation==Configuration.ORIENTATION_LANDSCAPE,forceCache,DimenCache.CalcType.FLUID,eq,Inverter.DEFAULT,forceCenterBox,DimenCache.ValueType.PX,finalDp)
    // The receiver is converted to pixels with the current Density before it is passed, so the
    // last argument is already in px while b stays in dp.
    return rememberFluidPxFromDp(key,pxRememberStamp(layoutRememberStamp(c,x),d),x,d,b,c,eq,Inverter.DEFAULT,forceCache,forceCenterBox,finalDp,cur,with(d){this@fsdpModePlainPx.toPx()}) }

// Outside the matching mode the Int variants always fall back to the HEIGHT qualifier.
@Composable
fun Int.fhdpMode(
    baseDp: Number, uiModeType: UiModeType,
    dpQualifier: DpQualifier? = null,
    useCenterBox: Boolean = false, usePreComputedCache: Boolean = false,
    coeffMax: Float? = null,
): Float { val c=LocalConfiguration.current; val x=LocalContext.current; val cur=getCurrentUiModeType()==uiModeType
    // Example: 10.fhdpMode(20, mode, DpQualifier.SMALL_WIDTH) gives b = 20f with SMALL_WIDTH when
    // the mode matches, and b = 10f with HEIGHT otherwise, dropping the supplied qualifier.
    val b=if(cur) baseDp.toFloat() else this.toFloat(); val eq=if(cur) dpQualifier?:DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val key=DimenCache.buildKey(b,c.orientation==Configuration.ORIENTATION_LANDSCAPE,useCenterBox,DimenCache.CalcType.FLUID,eq,Inverter.DEFAULT,usePreComputedCache,DimenCache.ValueType.DP,coeffMax)
    return rememberFluidDp(key,layoutRememberStamp(c,x),x,b,c,eq,Inverter.DEFAULT,useCenterBox,usePreComputedCache,coeffMax).value }

/**
 * Pixel twin of Int.fhdpMode with the same HEIGHT fallback outside the matching mode.
 */
@Composable
fun Int.fhdpModePx(
    baseDp: Number, uiModeType: UiModeType,
    dpQualifier: DpQualifier? = null,
    useCenterBox: Boolean = false, usePreComputedCache: Boolean = false,
    coeffMax: Float? = null,
): Float { val c=LocalConfiguration.current; val x=LocalContext.current; val d=LocalDensity.current; val cur=getCurrentUiModeType()==uiModeType
    val b=if(cur) baseDp.toFloat() else this.toFloat(); val eq=if(cur) dpQualifier?:DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val key=DimenCache.buildKey(b,c.orientation==Configuration.ORIENTATION_LANDSCAPE,useCenterBox,DimenCache.CalcType.FLUID,eq,Inverter.DEFAULT,usePreComputedCache,DimenCache.ValueType.PX,coeffMax)
    // As in the other px helpers, density feeds both the remember stamp and the conversion.
    return rememberFluidPxFromDp(key,pxRememberStamp(layoutRememberStamp(c,x),d),x,d,b,c,eq,Inverter.DEFAULT,useCenterBox,usePreComputedCache,coeffMax) }

/**
 * Dp receiver form of fhdpMode, where the base comes from the receiver's dp value.
 */
@Composable
fun Dp.fhdpMode(
    baseDp: Number, uiModeType: UiModeType,
    dpQualifier: DpQualifier? = null,
    useCenterBox: Boolean = false, usePreComputedCache: Boolean = false,
    coeffMax: Float? = null,
): Float { val c=LocalConfiguration.current; val x=LocalContext.current; val cur=getCurrentUiModeType()==uiModeType
    // Here dpQualifier is kept in both branches, unlike the Int versions; only the base switches
    // between baseDp and the receiver's value.
    val b=if(cur) baseDp.toFloat() else this.value; val eq=dpQualifier?:DpQualifier.HEIGHT
    val key=DimenCache.buildKey(b,c.orientation==Configuration.ORIENTATION_LANDSCAPE,useCenterBox,DimenCache.CalcType.FLUID,eq,Inverter.DEFAULT,usePreComputedCache,DimenCache.ValueType.DP,coeffMax)
    return rememberFluidDp(key,layoutRememberStamp(c,x),x,b,c,eq,Inverter.DEFAULT,useCenterBox,usePreComputedCache,coeffMax).value }

/**
 * Pixel form of Dp.fhdpMode; it keeps the caller's qualifier whatever the mode.
 */
@Composable
fun Dp.fhdpModePx(
    baseDp: Number, uiModeType: UiModeType,
    dpQualifier: DpQualifier? = null,
    useCenterBox: Boolean = false, usePreComputedCache: Boolean = false,
    coeffMax: Float? = null,
): Float { val c=LocalConfiguration.current; val x=LocalContext.current; val d=LocalDensity.current; val cur=getCurrentUiModeType()==uiModeType
    val b=if(cur) baseDp.toFloat() else this.value; val eq=dpQualifier?:DpQualifier.HEIGHT
    val key=DimenCache.buildKey(b,c.orientation==Configuration.ORIENTATION_LANDSCAPE,useCenterBox,DimenCache.CalcType.FLUID,eq,Inverter.DEFAULT,usePreComputedCache,DimenCache.ValueType.PX,coeffMax)
    return rememberFluidPxFromDp(key,pxRememberStamp(layoutRememberStamp(c,x),d),x,d,b,c,eq,Inverter.DEFAULT,useCenterBox,usePreComputedCache,coeffMax) }

/*
 * Resolves fluid dimensions as Float values during composition, reading the configuration, the
 * context and, for px results, the density from composition locals. Each function picks a
 * qualifier and a base value. It builds a DimenCache key from that value, the landscape flag, the
 * options and the value type, then passes the key and a layout stamp to rememberFluidDp or
 * rememberFluidPxFromDp. The px variants wrap the stamp with pxRememberStamp so that density is
 * part of it too. The current UI mode is compared with the requested uiModeType on every call.
 */

// Composable helpers that resolve fluid dp and px values for height and width modes.
// The "Plain" variants always key on the custom value and hand the mode match and the
// receiver to the fluid calculation; the others pick the value before calculating.
@Composable
fun Dp.fhdpModePlain(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    requireExactSw: Boolean = false,
    forceHighQuality: Boolean = false,
    maxSw: Float? = null
): Float = run {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // True only when the current UI mode equals uiModeType. In the Plain variants this flag does
    // not choose the value; it is passed on to the fluid calculation together with the receiver.
    val useDimRes = getCurrentUiModeType() == uiModeType
    // Height is the default qualifier here, while the width functions below default to WIDTH.
    val q = qualifier ?: DpQualifier.HEIGHT
    val value = customValue.toFloat()
    // The key is built from the custom value alone, so the receiver never changes it. The
    // landscape flag gives portrait and landscape separate entries, so value 24 yields two
    // different keys across a rotation.
    val key = DimenCache.buildKey(value, config.orientation == Configuration.ORIENTATION_LANDSCAPE, requireExactSw, DimenCache.CalcType.FLUID, q, Inverter.DEFAULT, forceHighQuality, DimenCache.ValueType.DP, maxSw)
    // The stamp comes from config and context and is passed apart from the key.
    rememberFluidDp(key, layoutRememberStamp(config, context), context, value, config, q, Inverter.DEFAULT, requireExactSw, forceHighQuality, maxSw, useDimRes, this@fhdpModePlain).value
}

@Composable
fun Dp.fhdpModePlainPx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    requireExactSw: Boolean = false,
    forceHighQuality: Boolean = false,
    maxSw: Float? = null
): Float = run {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // Density is read only on the px path, where it feeds both the stamp and the conversion of the
    // receiver.
    val density = LocalDensity.current
    val useDimRes = getCurrentUiModeType() == uiModeType
    val q = qualifier ?: DpQualifier.HEIGHT
    val value = customValue.toFloat()
    // ValueType.PX keeps px results apart from dp results that share the same value and options.
    val key = DimenCache.buildKey(value, config.orientation == Configuration.ORIENTATION_LANDSCAPE, requireExactSw, DimenCache.CalcType.FLUID, q, Inverter.DEFAULT, forceHighQuality, DimenCache.ValueType.PX, maxSw)
    // pxRememberStamp wraps the layout stamp with density, so a density change alone gives a new
    // stamp. The receiver is converted with that same density, so at density 2.0 a receiver of
    // 8.dp arrives as 16f.
    rememberFluidPxFromDp(key, pxRememberStamp(layoutRememberStamp(config, context), density), context, density, value, config, q, Inverter.DEFAULT, requireExactSw, forceHighQuality, maxSw, useDimRes, with(density) { this@fhdpModePlainPx.toPx() })
}

@Composable
fun Int.fwdpMode(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    requireExactSw: Boolean = false,
    forceHighQuality: Boolean = false,
    maxSw: Float? = null
): Float = run {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val useDimRes = getCurrentUiModeType() == uiModeType
    // Outside the given mode the receiver is used with the width qualifier
    val q = if (useDimRes) qualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    // For example, 16.fwdpMode(24, mode) uses 24f with the given qualifier (or WIDTH) when the
    // mode matches. Otherwise it uses 16f with WIDTH, even if HEIGHT was passed.
    val value = if (useDimRes) {
        customValue.toFloat()
    } else {
        this@fwdpMode.toFloat()
    }
    val key = DimenCache.buildKey(value, config.orientation == Configuration.ORIENTATION_LANDSCAPE, requireExactSw, DimenCache.CalcType.FLUID, q, Inverter.DEFAULT, forceHighQuality, DimenCache.ValueType.DP, maxSw)
    // No mode flag or receiver is forwarded here, because value and q already carry the choice.
    rememberFluidDp(key, layoutRememberStamp(config, context), context, value, config, q, Inverter.DEFAULT, requireExactSw, forceHighQuality, maxSw).value
}

@Composable
fun Int.fwdpModePx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    requireExactSw: Boolean = false,
    forceHighQuality: Boolean = false,
    maxSw: Float? = null
): Float = run {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useDimRes = getCurrentUiModeType() == uiModeType
    // Outside the given mode the receiver is used with the width qualifier
    val q = if (useDimRes) qualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val value = if (useDimRes) {
        customValue.toFloat()
    } else {
        this@fwdpModePx.toFloat()
    }
    val key = DimenCache.buildKey(value, config.orientation == Configuration.ORIENTATION_LANDSCAPE, requireExactSw, DimenCache.CalcType.FLUID, q, Inverter.DEFAULT, forceHighQuality, DimenCache.ValueType.PX, maxSw)
    // Same flow as the dp version, but the key uses ValueType.PX and the stamp also tracks
    // density.
    rememberFluidPxFromDp(key, pxRememberStamp(layoutRememberStamp(config, context), density), context, density, value, config, q, Inverter.DEFAULT, requireExactSw, forceHighQuality, maxSw)
}

@Composable
fun Dp.fwdpMode(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    requireExactSw: Boolean = false,
    forceHighQuality: Boolean = false,
    maxSw: Float? = null
): Float = run {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val useDimRes = getCurrentUiModeType() == uiModeType
    // The given qualifier is kept in both branches here; only the value switches on the mode.
    val q = qualifier ?: DpQualifier.WIDTH
    val value = if (useDimRes) {
        customValue.toFloat()
    } else {
        // Dp.value gives the raw dp number, so 12.dp outside the mode enters the calculation as
        // 12f.
        this@fwdpMode.value
    }
    val key = DimenCache.buildKey(value, config.orientation == Configuration.ORIENTATION_LANDSCAPE, requireExactSw, DimenCache.CalcType.FLUID, q, Inverter.DEFAULT, forceHighQuality, DimenCache.ValueType.DP, maxSw)
    rememberFluidDp(key, layoutRememberStamp(config, context), context, value, config, q, Inverter.DEFAULT, requireExactSw, forceHighQuality, maxSw).value
}

@Composable
fun Dp.fwdpModePx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    requireExactSw: Boolean = false,
    forceHighQuality: Boolean = false,
    maxSw: Float? = null
): Float = run {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useDimRes = getCurrentUiModeType() == uiModeType
    val q = qualifier ?: DpQualifier.WIDTH
    val value = if (useDimRes) {
        customValue.toFloat()
    } else {
        // When the mode does not match, the receiver's dp number, not customValue, is what goes
        // into the key and the calculation.
        this@fwdpModePx.value
    }
    val key = DimenCache.buildKey(value, config.orientation == Configuration.ORIENTATION_LANDSCAPE, requireExactSw, DimenCache.CalcType.FLUID, q, Inverter.DEFAULT, forceHighQuality, DimenCache.ValueType.PX, maxSw)
    rememberFluidPxFromDp(key, pxRememberStamp(layoutRememberStamp(config, context), density), context, density, value, config, q, Inverter.DEFAULT, requireExactSw, forceHighQuality, maxSw)
}

@Composable
fun Dp.fwdpModePlain(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    requireExactSw: Boolean = false,
    forceHighQuality: Boolean = false,
    maxSw: Float? = null
): Float = run {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val useDimRes = getCurrentUiModeType() == uiModeType
    // Same as fhdpModePlain, except that the default qualifier is WIDTH.
    val q = qualifier ?: DpQualifier.WIDTH
    val value = customValue.toFloat()
    val key = DimenCache.buildKey(value, config.orientation == Configuration.ORIENTATION_LANDSCAPE, requireExactSw, DimenCache.CalcType.FLUID, q, Inverter.DEFAULT, forceHighQuality, DimenCache.ValueType.DP, maxSw)
    // The receiver is passed as a Dp here, while the px Plain variants convert it to pixels first.
    rememberFluidDp(key, layoutRememberStamp(config, context), context, value, config, q, Inverter.DEFAULT, requireExactSw, forceHighQuality, maxSw, useDimRes, this@fwdpModePlain).value
}

@Composable
fun Dp.fwdpModePlainPx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    requireExactSw: Boolean = false,
    forceHighQuality: Boolean = false,
    maxSw: Float? = null
): Float = run {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useDimRes = getCurrentUiModeType() == uiModeType
    val q = qualifier ?: DpQualifier.WIDTH
    val value = customValue.toFloat()
    val key = DimenCache.buildKey(value, config.orientation == Configuration.ORIENTATION_LANDSCAPE, requireExactSw, DimenCache.CalcType.FLUID, q, Inverter.DEFAULT, forceHighQuality, DimenCache.ValueType.PX, maxSw)
    // Density is used twice, inside the stamp and to turn the receiver into pixels, so both follow
    // a density change together.
    rememberFluidPxFromDp(key, pxRememberStamp(layoutRememberStamp(config, context), density), context, density, value, config, q, Inverter.DEFAULT, requireExactSw, forceHighQuality, maxSw, useDimRes, with(density) { this@fwdpModePlainPx.toPx() })
}

/*
 * Composable extensions that choose between two dp bases depending on whether a screen dimension
 * reaches a threshold, then scale the chosen base fluidly and return a Float in dp or px. Each
 * function reads the configuration and context from composition locals, measures the dimension
 * named by q through getQualifierValue, and compares it with threshold. It then builds a
 * DimenCache key from the chosen base, orientation, clamp flag, basis qualifier, inverter, invert
 * flag, value type and wrap. That key goes with a remember stamp to rememberFluidDp, or to
 * rememberFluidPxFromDp in the Px variants, which also fold LocalDensity into the stamp.
 */

// Threshold spec + base dp on left. fhdp uses the height axis, fsdp the smallest width.
// FSDP/FHDP Qualifier: Threshold-based with left base (base-dp variants).
// Uses BASE dp calculated from smallest dimension (SW).
// When above threshold, scales using ABOVE (right) BASE dp.
// Always SMALL_WIDTH for below-threshold.
// Example: 16.fsdpQualifier(24, DpQualifier.SMALL_HEIGHT, 375) = scaleSW(16, C, swBasis) if sh < 375, else scaleSW(24, C, swBasis)
@Composable
fun Number.fsdpQualifier(
    above: Number,
    q: DpQualifier,
    threshold: Number,
    firstBasisQualifier: DpQualifier? = null,
    isClamped: Boolean = false,
    invertEnabled: Boolean = false,
    wrap: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val currentDim = getQualifierValue(q, config)
    // The test is inclusive. With threshold 600, a dimension of exactly 600 selects above, while
    // 599.9 selects the receiver. threshold is widened to Float before comparing.
    val useAbove = currentDim >= threshold.toFloat()
    val fBase = if (useAbove) above.toFloat() else this.toFloat()
    // CGCM: above-threshold -> firstBasis (SW default); below-threshold -> SW always
    val effectiveBasisQualifier = if (useAbove && firstBasisQualifier != null) firstBasisQualifier else DpQualifier.SMALL_WIDTH
    // The inverter is always Inverter.DEFAULT here, so callers can only switch inversion on or off
    // through invertEnabled.
    val inverter = Inverter.DEFAULT
    // Orientation is part of the key, so portrait and landscape results get separate entries.
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key is built from the base and basis already chosen by the threshold test, so crossing
    // the threshold yields a different key. ValueType.DP keeps these entries apart from the Px
    // variants' entries for the same base.
    val key = DimenCache.buildKey(fBase, isLandscape, isClamped, DimenCache.CalcType.FLUID, effectiveBasisQualifier, inverter, invertEnabled, DimenCache.ValueType.DP, wrap)
    val rememberStamp = layoutRememberStamp(config, ctx)
    return rememberFluidDp(key, rememberStamp, ctx, fBase, config, effectiveBasisQualifier, inverter, isClamped, invertEnabled, wrap).value
}

/**
 * Pixel counterpart of Number.fsdpQualifier. It uses the same threshold and basis selection, but
 * keys with ValueType.PX, adds density to the stamp and resolves through rememberFluidPxFromDp.
 */
@Composable
fun Number.fsdpQualifierPx(
    above: Number,
    q: DpQualifier,
    threshold: Number,
    firstBasisQualifier: DpQualifier? = null,
    isClamped: Boolean = false,
    invertEnabled: Boolean = false,
    wrap: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val currentDim = getQualifierValue(q, config)
    val useAbove = currentDim >= threshold.toFloat()
    val fBase = if (useAbove) above.toFloat() else this.toFloat()
    val effectiveBasisQualifier = if (useAbove && firstBasisQualifier != null) firstBasisQualifier else DpQualifier.SMALL_WIDTH
    val inverter = Inverter.DEFAULT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(fBase, isLandscape, isClamped, DimenCache.CalcType.FLUID, effectiveBasisQualifier, inverter, invertEnabled, DimenCache.ValueType.PX, wrap)
    // Density is folded into the layout stamp, so the px result is tied to density as well as to
    // configuration and context.
    val rememberStamp = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberFluidPxFromDp(key, rememberStamp, ctx, density, fBase, config, effectiveBasisQualifier, inverter, isClamped, invertEnabled, wrap)
}

/**
 * Unlike the Number overload, the basis here is firstBasisQualifier in both branches when it is
 * given, and SMALL_WIDTH in both when it is null. Only the base switches at the threshold.
 */
@Composable
fun Dp.fsdpQualifier(
    above: Number,
    q: DpQualifier,
    threshold: Number,
    firstBasisQualifier: DpQualifier? = null,
    isClamped: Boolean = false,
    invertEnabled: Boolean = false,
    wrap: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val currentDim = getQualifierValue(q, config)
    val useAbove = currentDim >= threshold.toFloat()
    // Below the threshold, the receiver's raw dp value becomes the base; for example, 16.dp gives
    // 16f.
    val fBase = if (useAbove) above.toFloat() else this.value
    val effectiveBasisQualifier = firstBasisQualifier ?: DpQualifier.SMALL_WIDTH
    val inverter = Inverter.DEFAULT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(fBase, isLandscape, isClamped, DimenCache.CalcType.FLUID, effectiveBasisQualifier, inverter, invertEnabled, DimenCache.ValueType.DP, wrap)
    val rememberStamp = layoutRememberStamp(config, ctx)
    return rememberFluidDp(key, rememberStamp, ctx, fBase, config, effectiveBasisQualifier, inverter, isClamped, invertEnabled, wrap).value
}

/**
 * Pixel form of Dp.fsdpQualifier, with the same basis rule and a density-aware stamp.
 */
@Composable
fun Dp.fsdpQualifierPx(
    above: Number,
    q: DpQualifier,
    threshold: Number,
    firstBasisQualifier: DpQualifier? = null,
    isClamped: Boolean = false,
    invertEnabled: Boolean = false,
    wrap: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val currentDim = getQualifierValue(q, config)
    val useAbove = currentDim >= threshold.toFloat()
    val fBase = if (useAbove) above.toFloat() else this.value
    val effectiveBasisQualifier = firstBasisQualifier ?: DpQualifier.SMALL_WIDTH
    val inverter = Inverter.DEFAULT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(fBase, isLandscape, isClamped, DimenCache.CalcType.FLUID, effectiveBasisQualifier, inverter, invertEnabled, DimenCache.ValueType.PX, wrap)
    val rememberStamp = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberFluidPxFromDp(key, rememberStamp, ctx, density, fBase, config, effectiveBasisQualifier, inverter, isClamped, invertEnabled, wrap)
}

// FSDP/FHDP Qualifier Plain: Threshold-based WITHOUT left base.
// Returns ABOVE (the receiver) when dimension >= threshold, else BASE.
// Example: 800.dp.fsdpQualifierPlain(70, DpQualifier.SMALL_WIDTH, 900) = 800 if sw >= 900, else 70
@Composable
fun Dp.fsdpQualifierPlain(
    base: Number,
    q: DpQualifier,
    threshold: Number,
    firstBasisQualifier: DpQualifier? = null,
    isClamped: Boolean = false,
    invertEnabled: Boolean = false,
    wrap: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val currentDim = getQualifierValue(q, config)
    // useAbove does not select the base here. Instead, it is forwarded together with the receiver
    // to rememberFluidDp.
    val useAbove = currentDim >= threshold.toFloat()
    // The base is always the base argument, whatever the threshold test gives.
    val fBase = base.toFloat()
    val effectiveBasisQualifier = firstBasisQualifier ?: DpQualifier.SMALL_WIDTH
    val inverter = Inverter.DEFAULT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(fBase, isLandscape, isClamped, DimenCache.CalcType.FLUID, effectiveBasisQualifier, inverter, invertEnabled, DimenCache.ValueType.DP, wrap)
    val rememberStamp = layoutRememberStamp(config, ctx)
    return rememberFluidDp(key, rememberStamp, ctx, fBase, config, effectiveBasisQualifier, inverter, isClamped, invertEnabled, wrap, useAbove, this).value
}

/**
 * Pixel form of fsdpQualifierPlain, keyed with ValueType.PX and stamped with density.
 */
@Composable
fun Dp.fsdpQualifierPlainPx(
    base: Number,
    q: DpQualifier,
    threshold: Number,
    firstBasisQualifier: DpQualifier? = null,
    isClamped: Boolean = false,
    invertEnabled: Boolean = false,
    wrap: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val currentDim = getQualifierValue(q, config)
    val useAbove = currentDim >= threshold.toFloat()
    val fBase = base.toFloat()
    val effectiveBasisQualifier = firstBasisQualifier ?: DpQualifier.SMALL_WIDTH
    val inverter = Inverter.DEFAULT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(fBase, isLandscape, isClamped, DimenCache.CalcType.FLUID, effectiveBasisQualifier, inverter, invertEnabled, DimenCache.ValueType.PX, wrap)
    val rememberStamp = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    // The receiver is converted to pixels with the current density before being forwarded, so the
    // above-threshold value is in the same unit as the px result; for example, 800.dp at density 2
    // becomes 1600f.
    return rememberFluidPxFromDp(key, rememberStamp, ctx, density, fBase, config, effectiveBasisQualifier, inverter, isClamped, invertEnabled, wrap, useAbove, with(density) { this@fsdpQualifierPlainPx.toPx() })
}

// FHDP scales on the HEIGHT basis, FSDP on the SMALL_WIDTH basis.
// Example: 40.fhdpQualifier(56, DpQualifier.HEIGHT, 640) = scaleH(40, ...) if h < 640, else scaleH(56, HEIGHT, ...)
@Composable
fun Number.fhdpQualifier(
    above: Number,
    q: DpQualifier,
    threshold: Number,
    firstBasisQualifier: DpQualifier? = null,
    isClamped: Boolean = false,
    invertEnabled: Boolean = false,
    wrap: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val currentDim = getQualifierValue(q, config)
    // q only chooses which dimension is compared and is independent of the HEIGHT scaling basis. A
    // height-scaled value can therefore switch on a width threshold.
    val useAbove = currentDim >= threshold.toFloat()
    val fBase = if (useAbove) above.toFloat() else this.toFloat()
    // CGCM: above-threshold -> firstBasis (HEIGHT default); below-threshold -> HEIGHT always
    val effectiveBasisQualifier = if (useAbove && firstBasisQualifier != null) firstBasisQualifier else DpQualifier.HEIGHT
    val inverter = Inverter.DEFAULT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key is built with basis HEIGHT unless an above-threshold firstBasisQualifier applies, so
    // these entries stay apart from the SMALL_WIDTH fsdp entries for the same base.
    val key = DimenCache.buildKey(fBase, isLandscape, isClamped, DimenCache.CalcType.FLUID, effectiveBasisQualifier, inverter, invertEnabled, DimenCache.ValueType.DP, wrap)
    val rememberStamp = layoutRememberStamp(config, ctx)
    return rememberFluidDp(key, rememberStamp, ctx, fBase, config, effectiveBasisQualifier, inverter, isClamped, invertEnabled, wrap).value
}

// Height-based fluid scaling in pixels, as a raw Float
@Composable
fun Number.fhdpQualifierPx(
    above: Number,
    q: DpQualifier,
    threshold: Number,
    firstBasisQualifier: DpQualifier? = null,
    isClamped: Boolean = false,
    invertEnabled: Boolean = false,
    wrap: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val currentDim = getQualifierValue(q, config)
    val useAbove = currentDim >= threshold.toFloat()
    val fBase = if (useAbove) above.toFloat() else this.toFloat()
    // CGCM: above-threshold -> firstBasis (HEIGHT default); below-threshold -> HEIGHT always
    val effectiveBasisQualifier = if (useAbove && firstBasisQualifier != null) firstBasisQualifier else DpQualifier.HEIGHT
    val inverter = Inverter.DEFAULT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.PX separates this entry from the dp entry fhdpQualifier stores for the same base
    // and basis.
    val key = DimenCache.buildKey(fBase, isLandscape, isClamped, DimenCache.CalcType.FLUID, effectiveBasisQualifier, inverter, invertEnabled, DimenCache.ValueType.PX, wrap)
    // As in the other Px variants, density joins the layout stamp, so a density change alone
    // produces a different stamp.
    val rememberStamp = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberFluidPxFromDp(key, rememberStamp, ctx, density, fBase, config, effectiveBasisQualifier, inverter, isClamped, invertEnabled, wrap)
}

/*
 * Composable extensions that choose a dp input by comparing a screen qualifier against a
 * threshold, then return a remembered fluid result in dp or px. Each function reads configuration
 * and context from composition locals, plus density for the px forms. It picks the input value and
 * axis, builds a DimenCache key and a remember stamp, and passes the same parameters to
 * rememberFluidDp or rememberFluidPxFromDp. The key and the helper call must receive matching dp,
 * axis, inverter, clamp, round and maxLength values. The plain forms always compute from fluidDp
 * and pass the receiver as a plain value, with a flag that is set once the threshold is reached.
 */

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
        dpValue,
        isLandscape,
        clamp,
        FLUID,
        appliedToAxis,
        Inverter.DEFAULT,
        round,
        ValueType.DP,
        maxLength
    )
    // The layout stamp is built from the configuration and context and handed to the helper next
    // to the key.
    val rememberStamp = layoutRememberStamp(config, context)
    // isOrientationPlain is false and plainValue is 0.dp, so the plain-value path of the helper is
    // not requested here.
    return rememberFluidDp(
        cacheKey,
        rememberStamp,
        context,
        dpValue,
        config,
        appliedToAxis,
        Inverter.DEFAULT,
        clamp,
        round,
        maxLength,
        false,
        0.dp
    ).value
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
        dpValue,
        isLandscape,
        clamp,
        FLUID,
        appliedToAxis,
        Inverter.DEFAULT,
        round,
        ValueType.PX,
        maxLength
    )
    // pxRememberStamp wraps the layout stamp together with density, so density is part of what the
    // stamp is built from, alongside configuration and context.
    val rememberStamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    return rememberFluidPxFromDp(
        cacheKey,
        rememberStamp,
        context = context,
        density = density,
        dpValue,
        configuration = config,
        appliedToAxis,
        Inverter.DEFAULT,
        clamp,
        round,
        maxLength,
        false,
        0f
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
        dpValue,
        isLandscape,
        clamp,
        FLUID,
        appliedToAxis,
        Inverter.DEFAULT,
        round,
        ValueType.DP,
        maxLength
    )
    val rememberStamp = layoutRememberStamp(config, context)

    // plainValue is the receiver's raw dp value, passed unchanged.
    return rememberFluidDp(
        cacheKey,
        rememberStamp,
        context,
        dpValue,
        config,
        appliedToAxis,
        Inverter.DEFAULT,
        clamp,
        round,
        maxLength,
        isOrientationPlain,
        this
    ).value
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
        dpValue,
        isLandscape,
        clamp,
        FLUID,
        appliedToAxis,
        Inverter.DEFAULT,
        round,
        ValueType.PX,
        maxLength
    )
    val rememberStamp = pxRememberStamp(layoutRememberStamp(config, context), density)

    // plainValue is converted to pixels so it is in the same unit as the px result; for example,
    // 16.dp at density 2.0 passes 32f.
    return rememberFluidPxFromDp(
        cacheKey,
        rememberStamp,
        context = context,
        density = density,
        dpValue,
        configuration = config,
        appliedToAxis,
        Inverter.DEFAULT,
        clamp,
        round,
        maxLength,
        isOrientationPlain,
        with(density) { this@fhdpQualifierPlainPx.toPx() }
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
        dpValue,
        isLandscape,
        clamp,
        FLUID,
        appliedToAxis,
        Inverter.DEFAULT,
        round,
        ValueType.DP,
        maxLength
    )
    val rememberStamp = layoutRememberStamp(config, context)
    return rememberFluidDp(
        cacheKey,
        rememberStamp,
        context,
        dpValue,
        config,
        appliedToAxis,
        Inverter.DEFAULT,
        clamp,
        round,
        maxLength,
        false,
        0.dp
    ).value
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
        dpValue,
        isLandscape,
        clamp,
        FLUID,
        appliedToAxis,
        Inverter.DEFAULT,
        round,
        ValueType.PX,
        maxLength
    )
    // The px stamp includes density, matching the density handed to rememberFluidPxFromDp.
    val rememberStamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    return rememberFluidPxFromDp(
        cacheKey,
        rememberStamp,
        context = context,
        density = density,
        dpValue,
        configuration = config,
        appliedToAxis,
        Inverter.DEFAULT,
        clamp,
        round,
        maxLength,
        false,
        0f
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
        dpValue,
        isLandscape,
        clamp,
        FLUID,
        appliedToAxis,
        Inverter.DEFAULT,
        round,
        ValueType.DP,
        maxLength
    )
    val rememberStamp = layoutRememberStamp(config, context)
    return rememberFluidDp(
        cacheKey,
        rememberStamp,
        context,
        dpValue,
        config,
        appliedToAxis,
        Inverter.DEFAULT,
        clamp,
        round,
        maxLength,
        false,
        0.dp
    ).value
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
        dpValue,
        isLandscape,
        clamp,
        FLUID,
        appliedToAxis,
        Inverter.DEFAULT,
        round,
        ValueType.PX,
        maxLength
    )
    val rememberStamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    // As in the other non-plain forms, the plain-value path is turned off with false and 0f.
    return rememberFluidPxFromDp(
        cacheKey,
        rememberStamp,
        context = context,
        density = density,
        dpValue,
        configuration = config,
        appliedToAxis,
        Inverter.DEFAULT,
        clamp,
        round,
        maxLength,
        false,
        0f
    )
}

/*
 * Each resolver reads the configuration and context (and, for pixel forms, the density) from
 * composition locals, then decides whether an override applies. It does so by comparing a screen
 * qualifier reading against a threshold; the screen variants also require the current UI mode to
 * match a requested one. From that decision it picks the value and scaling qualifier, builds a
 * DimenCache key and a layout stamp, and hands everything to rememberFluidDp or
 * rememberFluidPxFromDp for the returned float. Dp and Px forms differ only in the key's value
 * type, the density-aware stamp and the density passed along.
 */

// Composable fluid-dimension resolvers that turn a value, a qualifier and a
// threshold into a float, in dp or in pixels, with optional screen-mode matching.
@Composable
fun Dp.fwdpQualifierPlain(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    reversed: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null
): Float
{
    // The threshold test is inclusive: a qualifier reading of 600 against threshold 600 sets
    // isOverrideLogic. The flag does not swap the value or qualifier here. It is forwarded with
    // the receiver as originalDp, so rememberFluidDp chooses between value and receiver.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isOverrideLogic = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val valueFloat = value.toFloat()
    // Without calcQualifier, scaling is measured against WIDTH, whereas every screen variant
    // defaults to SMALL_WIDTH.
    val effectiveQualifier = calcQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The key combines value, orientation, reversal, FLUID calculation type, qualifier, inverter,
    // rounding, DP value type and fallback. A change in any of these yields a distinct entry, so
    // portrait and landscape results are kept apart.
    val rememberKey =  DimenCache.buildKey(
        valueFloat,
        isLandscape = isLandscape,
        reversed,
        calcType = DimenCache.CalcType.FLUID,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        rounded,
        valueType = DimenCache.ValueType.DP,
        fallback
    )
    // The stamp is derived from configuration and context and travels with the key into
    // rememberFluidDp.
    val layoutStamp = layoutRememberStamp(configuration, context)
    return rememberFluidDp(
        key = rememberKey,
        stamp = layoutStamp,
        context = context,
        originalValue = valueFloat,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        rounded = rounded,
        fallback = fallback,
        isOverrideLogic = isOverrideLogic,
        originalDp = this
    ).value
}

/**
 * Pixel counterpart of fwdpQualifierPlain, with the same inclusive threshold test and WIDTH
 * default. Its key uses the PX value type, so it never matches a DP entry built from the same
 * inputs.
 */
@Composable
fun Dp.fwdpQualifierPlainPx(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    reversed: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null
): Float
{
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isOverrideLogic = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val valueFloat = value.toFloat()
    val effectiveQualifier = calcQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val rememberKey =  DimenCache.buildKey(
        valueFloat,
        isLandscape = isLandscape,
        reversed,
        calcType = DimenCache.CalcType.FLUID,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        rounded,
        valueType = DimenCache.ValueType.PX,
        fallback
    )
    // The layout stamp is wrapped with density, so a density change alters the stamp even when the
    // layout configuration stays the same.
    val layoutStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    // The receiver is converted to pixels with the current density before being forwarded as
    // originalPx; for example, 10.dp at density 2.0 becomes 20f.
    return rememberFluidPxFromDp(
        key = rememberKey,
        stamp = layoutStamp,
        context = context,
        density = density,
        originalValue = valueFloat,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        rounded = rounded,
        fallback = fallback,
        isOverrideLogic = isOverrideLogic,
        originalPx = with(density) { this@fwdpQualifierPlainPx.toPx() }
    )
}

// Screen

@Composable
fun Number.fsdpScreen(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    reversed: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null,
): Float
{
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // The override needs both conditions: currentUiModeType must equal uiMode, and the qualifier
    // reading must reach threshold. Example: receiver 16, matchedValue 24, reading 600, threshold
    // 600 and matching mode gives 24f. With threshold 720, or with a different mode, the result
    // falls back to 16f.
    val isOverrideLogic = currentUiModeType == uiMode &&
            getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val originalValueFloat =
        if (isOverrideLogic)
            matchedValue.toFloat()
        else
            this.toFloat()
    // In this Number form, calcQualifier only takes effect together with the override. Otherwise
    // SMALL_WIDTH is used even when calcQualifier is supplied.
    val effectiveQualifier =
        if (isOverrideLogic && calcQualifier != null)
            calcQualifier
        else
            DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val rememberKey =  DimenCache.buildKey(
        originalValueFloat,
        isLandscape = isLandscape,
        reversed,
        calcType = DimenCache.CalcType.FLUID,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        rounded,
        valueType = DimenCache.ValueType.DP,
        fallback
    )
    // No override flag or original receiver is forwarded. The choice is already folded into
    // originalValueFloat and effectiveQualifier, and both are part of the key.
    val layoutStamp = layoutRememberStamp(configuration, context)
    return rememberFluidDp(
        key = rememberKey,
        stamp = layoutStamp,
        context = context,
        originalValue = originalValueFloat,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        rounded = rounded,
        fallback = fallback
    ).value
}

/**
 * Pixel form of Number.fsdpScreen, with identical value and qualifier selection. It passes density
 * so rememberFluidPxFromDp can yield pixels, and uses a PX key and a density-aware stamp.
 */
@Composable
fun Number.fsdpScreenPx(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    reversed: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null
): Float
{
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Same two-part test as the dp form: with a mismatched mode the threshold is irrelevant and
    // the receiver's number is used.
    val isOverrideLogic = currentUiModeType == uiMode &&
            getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val originalValueFloat =
        if (isOverrideLogic)
            matchedValue.toFloat()
        else
            this.toFloat()
    val effectiveQualifier =
        if (isOverrideLogic && calcQualifier != null)
            calcQualifier
        else
            DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val rememberKey =  DimenCache.buildKey(
        originalValueFloat,
        isLandscape = isLandscape,
        reversed,
        calcType = DimenCache.CalcType.FLUID,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        rounded,
        valueType = DimenCache.ValueType.PX,
        fallback
    )
    // Density is folded into the stamp so pixel results are tied to the density they were computed
    // with.
    val layoutStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFluidPxFromDp(
        key = rememberKey,
        stamp = layoutStamp,
        context = context,
        density = density,
        originalValue = originalValueFloat,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        rounded = rounded,
        fallback = fallback
    )
}

/**
 * Dp-receiver form of the screen resolver. Without an override it uses the receiver's raw dp
 * number. It applies calcQualifier whenever that is non-null, regardless of isOverrideLogic, which
 * differs from the Number form.
 */
@Composable
fun Dp.fsdpScreen(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    reversed: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null
): Float
{
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val isOverrideLogic = currentUiModeType == uiMode &&
            getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // With no override, 12.dp contributes 12f as the original value; with an override,
    // matchedValue replaces it entirely.
    val originalValueFloat =
        if (isOverrideLogic)
            matchedValue.toFloat()
        else
            this.value
    // Because this ignores isOverrideLogic, a non-null calcQualifier also changes the scaling
    // basis when the mode or threshold check fails.
    val effectiveQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val rememberKey =  DimenCache.buildKey(
        originalValueFloat,
        isLandscape = isLandscape,
        reversed,
        calcType = DimenCache.CalcType.FLUID,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        rounded,
        valueType = DimenCache.ValueType.DP,
        fallback
    )
    // The same stamp recipe as the other dp resolvers, so all DP entries share invalidation on
    // configuration changes.
    val layoutStamp = layoutRememberStamp(configuration, context)
    return rememberFluidDp(
        key = rememberKey,
        stamp = layoutStamp,
        context = context,
        originalValue = originalValueFloat,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        rounded = rounded,
        fallback = fallback
    ).value
}

/**
 * Pixel form of Dp.fsdpScreen: the same selection rules, including calcQualifier applying without
 * the override. It uses a PX key, a density-wrapped stamp and forwards density.
 */
@Composable
fun Dp.fsdpScreenPx(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    reversed: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null
): Float
{
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isOverrideLogic = currentUiModeType == uiMode &&
            getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // The receiver enters as its dp number, not as pixels; conversion to pixels is left to
    // rememberFluidPxFromDp via the passed density.
    val originalValueFloat =
        if (isOverrideLogic)
            matchedValue.toFloat()
        else
            this.value
    val effectiveQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val rememberKey =  DimenCache.buildKey(
        originalValueFloat,
        isLandscape = isLandscape,
        reversed,
        calcType = DimenCache.CalcType.FLUID,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        rounded,
        valueType = DimenCache.ValueType.PX,
        fallback
    )
    // Wrapping the layout stamp with density keeps the dp and px stamps distinct for the same
    // configuration.
    val layoutStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFluidPxFromDp(
        key = rememberKey,
        stamp = layoutStamp,
        context = context,
        density = density,
        originalValue = originalValueFloat,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        rounded = rounded,
        fallback = fallback
    )
}

/**
 * Plain screen form: it applies the same mode-and-threshold test as fsdpScreen. Like
 * fwdpQualifierPlain, it keeps value as the original value and forwards isOverrideLogic and the
 * receiver as originalDp. The choice between them is left to rememberFluidDp.
 */
@Composable
fun Dp.fsdpScreenPlain(
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    reversed: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null,
): Float
{
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // Both conditions are needed here too. A matching mode with reading 480 against threshold 600
    // leaves the flag false.
    val isOverrideLogic = currentUiModeType == uiMode &&
            getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val valueFloat = value.toFloat()
    // Unlike fwdpQualifierPlain, the default basis here is SMALL_WIDTH.
    val effectiveQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val rememberKey =  DimenCache.buildKey(
        valueFloat,
        isLandscape = isLandscape,
        reversed,
        calcType = DimenCache.CalcType.FLUID,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        rounded,
        valueType = DimenCache.ValueType.DP,
        fallback
    )
    // The key reflects only value, not the receiver, while the receiver still reaches
    // rememberFluidDp through originalDp.
    val layoutStamp = layoutRememberStamp(configuration, context)
    return rememberFluidDp(
        key = rememberKey,
        stamp = layoutStamp,
        context = context,
        originalValue = valueFloat,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        rounded = rounded,
        fallback = fallback,
        isOverrideLogic = isOverrideLogic,
        originalDp = this
    ).value
}

/*
 * Composable helpers that pick a base size from screen conditions and resolve it to a fluid dp or
 * px value through a remembered cache. Every variant reads the current configuration and builds
 * one match flag from two checks: the current UI mode must equal the requested one, and the chosen
 * qualifier's value must be at least the threshold. The non-plain variants switch the base to
 * `matched` when the flag holds. The Plain variants always keep `value` as the base and instead
 * pass the flag, plus the receiver if there is one, to the remembering call. A DimenCache key
 * built from the base, orientation, options and DP/PX type goes into rememberFluidDp or
 * rememberFluidPxFromDp, together with a stamp from configuration and context (and density for
 * px); the fhdp family falls back to the HEIGHT axis and the fsdp family to SMALL_WIDTH.
 */

/**
 * Resolves a fluid dp value whose base is the receiver, or `matched` when the UI mode equals
 * `uiMode` and the `qualifier` value is at least `threshold`. Example: 16.fhdpScreen(24, mode,
 * qualifier, 600) on a screen whose qualifier reads 600 in that mode uses base 24, because the
 * comparison is inclusive; at 599 it uses 16. A passed `axis` is honoured only on a match,
 * otherwise HEIGHT is used.
 */
@Composable
fun Number.fhdpScreen(
    matched: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null, // 插值轴，默认 HEIGHT
    reversed: Boolean = false,
    clamp: Boolean = false,
    fallback: Float? = null
): Float {
    // Both locals are CompositionLocal reads, so a configuration change recomposes the caller and
    // re-runs the whole selection.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // 1. uiMode 匹配？
    val matchesUiMode = getCurrentUiModeType() == uiMode

    // 2. 阈值匹配？（高级屏用 >=）
    val current = getQualifierValue(qualifier, configuration)
    // Both sides are Floats, so a threshold given as an Int, Long or Double is compared after
    // conversion, and fractional thresholds work as written.
    val matchesThreshold = current >= threshold.toFloat()

    // Both conditions must hold; a threshold that matches in the wrong UI mode still keeps the
    // receiver as the base.
    val matchedAll = matchesUiMode && matchesThreshold
    val baseValue = if (matchedAll) matched.toFloat() else this.toFloat()
    // Axis and base switch together: an unmatched call ignores a passed axis and interpolates on
    // HEIGHT.
    val effectiveAxis = if (matchedAll && axis != null) axis else DpQualifier.HEIGHT

    // The key holds the chosen base and axis, so matched and unmatched states get separate
    // entries; ValueType.DP keeps these apart from px results for the same base.
    val cacheKey = DimenCache.buildKey(
        baseValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed,
        calcType = CalcType.FLUID,
        effectiveAxis,
        inverter = Inverter.DEFAULT,
        clamp,
        valueType = ValueType.DP,
        fallback
    )

    // The stamp is derived from configuration and context and is passed along with the key, so the
    // remembered result is tied to the current layout state and not to the key alone.
    val currentStamp = layoutRememberStamp(configuration, context)

    // 非 Plain 版本：不传入高级屏判断
    return rememberFluidDp(
        cacheKey,
        currentStamp,
        context,
        baseValue,
        configuration,
        effectiveAxis,
        Inverter.DEFAULT,
        reversed,
        clamp,
        fallback,
    ).value
}

/**
 * Px counterpart of Number.fhdpScreen: same choice of base and axis, but the result is in pixels
 * for the current density. Example: on a match with matched = 24, the base stays 24 dp and the px
 * conversion happens inside rememberFluidPxFromDp.
 */
@Composable
fun Number.fhdpScreenPx(
    matched: Number, // base 转换为 px
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    clamp: Boolean = false,
    fallback: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Density is read because the px result depends on it; it feeds both the stamp and the
    // conversion.
    val density = androidx.compose.ui.platform.LocalDensity.current

    // 1. uiMode 匹配？
    val matchesUiMode = getCurrentUiModeType() == uiMode

    // 2. 阈值匹配？（高级屏用 >=）
    val current = getQualifierValue(qualifier, configuration)
    val matchesThreshold = current >= threshold.toFloat()

    val matchedAll = matchesUiMode && matchesThreshold
    val baseValue = if (matchedAll) matched.toFloat() else this.toFloat()
    val effectiveAxis = if (matchedAll && axis != null) axis else DpQualifier.HEIGHT

    // Identical to the dp key except for ValueType.PX, so a dp request and a px request with the
    // same base never share an entry.
    val cacheKey = DimenCache.buildKey(
        baseValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed,
        calcType = CalcType.FLUID,
        effectiveAxis,
        inverter = Inverter.DEFAULT,
        clamp,
        valueType = ValueType.PX,
        fallback
    )
    // The layout stamp is wrapped with density, so a density change alone also separates px
    // results even when configuration and context are unchanged.
    val currentStamp = pxRememberStamp(
        layoutRememberStamp(configuration, context),
        density,
    )

    // baseValueDp is still in dp; only the callee turns it into px, using the density passed here.
    return rememberFluidPxFromDp(
        cacheKey,
        currentStamp,
        context,
        density,
        baseValue,
        configuration,
        effectiveAxis,
        Inverter.DEFAULT,
        reversed,
        clamp,
        fallback,
    )
}

/**
 * Dp receiver version of fhdpScreen: on a miss the base is the receiver's raw dp value. Unlike the
 * Number version, a passed axis is used whether or not the conditions match, and only a null axis
 * becomes HEIGHT.
 */
@Composable
fun Dp.fhdpScreen(
    matched: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null, // 插值轴，默认 HEIGHT
    reversed: Boolean = false,
    clamp: Boolean = false,
    fallback: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // 1. uiMode 匹配？
    val matchesUiMode = getCurrentUiModeType() == uiMode

    // 2. 阈值匹配？（高级屏用 >=）
    val current = getQualifierValue(qualifier, configuration)
    val matchesThreshold = current >= threshold.toFloat()

    val matchedAll = matchesUiMode && matchesThreshold
    // Dp.value is the plain dp float, so a receiver of 16.dp yields base 16f on a miss.
    val baseValue = if (matchedAll) matched.toFloat() else this.value
    val effectiveAxis = axis ?: DpQualifier.HEIGHT

    val cacheKey = DimenCache.buildKey(
        baseValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed,
        calcType = CalcType.FLUID,
        effectiveAxis,
        inverter = Inverter.DEFAULT,
        clamp,
        valueType = ValueType.DP,
        fallback
    )

    val currentStamp = layoutRememberStamp(configuration, context)

    // 非 Plain 版本：不传入高级屏判断
    return rememberFluidDp(
        cacheKey,
        currentStamp,
        context,
        baseValue,
        configuration,
        effectiveAxis,
        Inverter.DEFAULT,
        reversed,
        clamp,
        fallback,
    ).value
}

/**
 * Px variant of Dp.fhdpScreen; base and axis are picked the same way, with a passed axis applied
 * regardless of the match.
 */
@Composable
fun Dp.fhdpScreenPx(
    matched: Number, // base 转换为 px
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    clamp: Boolean = false,
    fallback: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = androidx.compose.ui.platform.LocalDensity.current

    // 1. uiMode 匹配？
    val matchesUiMode = getCurrentUiModeType() == uiMode

    // 2. 阈值匹配？（高级屏用 >=）
    val current = getQualifierValue(qualifier, configuration)
    val matchesThreshold = current >= threshold.toFloat()

    val matchedAll = matchesUiMode && matchesThreshold
    val baseValue = if (matchedAll) matched.toFloat() else this.value
    // The axis does not depend on matchedAll here, unlike in the Number receiver variants.
    val effectiveAxis = axis ?: DpQualifier.HEIGHT

    val cacheKey = DimenCache.buildKey(
        baseValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed,
        calcType = CalcType.FLUID,
        effectiveAxis,
        inverter = Inverter.DEFAULT,
        clamp,
        valueType = ValueType.PX,
        fallback
    )
    val currentStamp = pxRememberStamp(
        layoutRememberStamp(configuration, context),
        density,
    )

    return rememberFluidPxFromDp(
        cacheKey,
        currentStamp,
        context,
        density,
        baseValue,
        configuration,
        effectiveAxis,
        Inverter.DEFAULT,
        reversed,
        clamp,
        fallback,
    )
}

/**
 * Plain variant: the base is always `value`, and the match flag does not swap it. Instead the flag
 * goes to rememberFluidDp as isAdvanced, together with the receiver as plainValue, and the callee
 * chooses between them.
 */
@Composable
fun Dp.fhdpScreenPlain(
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    clamp: Boolean = false,
    fallback: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // 1. uiMode 匹配？
    val matchesUiMode = getCurrentUiModeType() == uiMode

    // 2. 阈值匹配？（高级屏用 >=）
    val current = getQualifierValue(qualifier, configuration)
    val matchesThreshold = current >= threshold.toFloat()

    // The flag is still computed even though the base ignores it, because it is passed on as
    // isAdvanced.
    val matchedAll = matchesUiMode && matchesThreshold
    // The receiver is never the base here; for example, 12.dp.fhdpScreenPlain(20, ...) always
    // builds its key from 20.
    val baseValue = value.toFloat()
    val effectiveAxis = axis ?: DpQualifier.HEIGHT

    val cacheKey = DimenCache.buildKey(
        baseValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed,
        calcType = CalcType.FLUID,
        effectiveAxis,
        inverter = Inverter.DEFAULT,
        clamp,
        valueType = ValueType.DP,
        fallback
    )

    // The cache key built above has no match flag in it, so isAdvanced reaches the callee only as
    // a separate argument.
    val currentStamp = layoutRememberStamp(configuration, context)

    // value-mode: 使用 uiMode 与阈值的匹配结果作为高级屏判断，并传入接收者的 Dp 值
    return rememberFluidDp(
        cacheKey,
        currentStamp,
        context,
        baseValue,
        configuration,
        effectiveAxis,
        Inverter.DEFAULT,
        reversed,
        clamp,
        fallback,
        matchedAll,
        this
    ).value
}

/**
 * Px form of Dp.fhdpScreenPlain: the flag and base are the same, but the receiver is passed
 * already converted to pixels.
 */
@Composable
fun Dp.fhdpScreenPlainPx(
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    clamp: Boolean = false,
    fallback: Float? = null
): Float {
    val context = LocalContext.current
    val density = androidx.compose.ui.platform.LocalDensity.current
    val configuration = LocalConfiguration.current

    val matchesUiMode = getCurrentUiModeType() == uiMode
    val current = getQualifierValue(qualifier, configuration)
    val matchesThreshold = current >= threshold.toFloat()
    val matchedAll = matchesUiMode && matchesThreshold

    // As in the other Plain variants, the base comes from `value` and never from the receiver.
    val baseValue = value.toFloat()
    val effectiveAxis = axis ?: DpQualifier.HEIGHT

    val cacheKey = DimenCache.buildKey(
        baseValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed,
        calcType = CalcType.FLUID,
        effectiveAxis,
        inverter = Inverter.DEFAULT,
        clamp,
        valueType = ValueType.PX,
        fallback
    )

    val currentStamp = pxRememberStamp(
        layoutRememberStamp(configuration, context),
        density,
    )

    // The receiver is converted with the current density through Dp.toPx before the call, so
    // plainValuePx is in pixels; for example, 10.dp at density 2 becomes 20f.
    return rememberFluidPxFromDp(
        cacheKey,
        currentStamp,
        context,
        density,
        baseValue,
        configuration,
        effectiveAxis,
        Inverter.DEFAULT,
        reversed,
        clamp,
        fallback,
        matchedAll,
        with(density) { this@fhdpScreenPlainPx.toPx() }
    )
}

/**
 * Same as Dp.fhdpScreenPlainPx except that without an explicit axis it interpolates on SMALL_WIDTH
 * instead of HEIGHT.
 */
@Composable
fun Dp.fsdpScreenPlainPx(
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    clamp: Boolean = false,
    fallback: Float? = null
): Float {
    val context = LocalContext.current
    val density = androidx.compose.ui.platform.LocalDensity.current
    val configuration = LocalConfiguration.current

    // 1. uiMode 匹配？
    val matchesUiMode = getCurrentUiModeType() == uiMode

    // 2. 阈值匹配？（高级屏用 >=）
    val current = getQualifierValue(qualifier, configuration)
    val matchesThreshold = current >= threshold.toFloat()

    val matchedAll = matchesUiMode && matchesThreshold
    val baseValue = value.toFloat()
    // A non-null axis is used as given whatever the match result; only null falls back to
    // SMALL_WIDTH.
    val effectiveAxis = axis ?: DpQualifier.SMALL_WIDTH

    val cacheKey = DimenCache.buildKey(
        baseValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed,
        calcType = CalcType.FLUID,
        effectiveAxis,
        inverter = Inverter.DEFAULT,
        clamp,
        valueType = ValueType.PX,
        fallback
    )

    val currentStamp = pxRememberStamp(
        layoutRememberStamp(configuration, context),
        density,
    )

    return rememberFluidPxFromDp(
        cacheKey,
        currentStamp,
        context,
        density,
        baseValue,
        configuration,
        effectiveAxis,
        Inverter.DEFAULT,
        reversed,
        clamp,
        fallback,
        matchedAll,
        with(density) { this@fsdpScreenPlainPx.toPx() }
    )
}

/**
 * Plain dp variant without a receiver: the base is always `value` and the match flag is passed as
 * isOverrideLogic. No plain value is supplied, so on a match rememberFluidDp returns `value`
 * unscaled, its default plain value. A null axis defaults to SMALL_WIDTH.
 */
@Composable
fun fsdpScreenPlain(
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    clamp: Boolean = false,
    fallback: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // 1. uiMode 匹配？
    val matchesUiMode = getCurrentUiModeType() == uiMode

    // 2. 阈值匹配？（高级屏用 >=）
    val current = getQualifierValue(qualifier, configuration)
    val matchesThreshold = current >= threshold.toFloat()

    val matchedAll = matchesUiMode && matchesThreshold
    val baseValue = value.toFloat()
    val effectiveAxis = axis ?: DpQualifier.SMALL_WIDTH

    val cacheKey = DimenCache.buildKey(
        baseValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed,
        calcType = CalcType.FLUID,
        effectiveAxis,
        inverter = Inverter.DEFAULT,
        clamp,
        valueType = ValueType.DP,
        fallback
    )

    val currentStamp = layoutRememberStamp(configuration, context)

    // value-mode: 使用 uiMode 与阈值的匹配结果作为高级屏判断
    return rememberFluidDp(
        cacheKey,
        currentStamp,
        context,
        baseValue,
        configuration,
        effectiveAxis,
        Inverter.DEFAULT,
        reversed,
        clamp,
        fallback,
        matchedAll
    ).value
}

/**
 * Takes the unmatched size as the `dp` parameter instead of a receiver and returns pixels. The
 * base becomes `matched` only when both the UI mode and the threshold conditions hold.
 */
@Composable
@JvmName("fsdpScreenPxOf")
fun fsdpScreenPx(
    dp: Dp,
    matched: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    clamp: Boolean = false,
    fallback: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = androidx.compose.ui.platform.LocalDensity.current

    // 1. uiMode 匹配？
    val matchesUiMode = getCurrentUiModeType() == uiMode

    // 2. 阈值匹配？（高级屏用 >=）
    val current = getQualifierValue(qualifier, configuration)
    val matchesThreshold = current >= threshold.toFloat()

    val matchedAll = matchesUiMode && matchesThreshold
    val baseValue = if (matchedAll) matched.toFloat() else dp.value
    // As in the Number variants, a passed axis counts only on a match; otherwise SMALL_WIDTH is
    // used even when an axis was given.
    val effectiveAxis = if (matchedAll && axis != null) axis else DpQualifier.SMALL_WIDTH

    val cacheKey = DimenCache.buildKey(
        baseValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed,
        calcType = CalcType.FLUID,
        effectiveAxis,
        inverter = Inverter.DEFAULT,
        clamp,
        valueType = ValueType.PX,
        fallback
    )
    val currentStamp = pxRememberStamp(
        layoutRememberStamp(configuration, context),
        density,
    )

    return rememberFluidPxFromDp(
        originalValue = baseValue,
        qualifier = effectiveAxis,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        rounded = clamp,
        fallback = fallback,
        key = cacheKey,
        stamp = currentStamp,
        context = context,
        density = density,
        configuration = configuration,
    )
}

/**
 * Dp-result counterpart of fsdpScreenPx: the same choice of base and axis, with a stamp that has
 * no density. Example: fsdpScreen(16.dp, 24, mode, qualifier, 600) gives base 24 when the
 * qualifier reads 600 or more in that mode; otherwise it gives base 16 on SMALL_WIDTH.
 */
@Composable
@JvmName("fsdpScreenOf")
fun fsdpScreen(
    dp: Dp,
    matched: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null, // 插值轴，默认 SMALL_WIDTH
    reversed: Boolean = false,
    clamp: Boolean = false,
    fallback: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // 1. uiMode 匹配？
    val matchesUiMode = getCurrentUiModeType() == uiMode

    // 2. 阈值匹配？（高级屏用 >=）
    val current = getQualifierValue(qualifier, configuration)
    val matchesThreshold = current >= threshold.toFloat()

    val matchedAll = matchesUiMode && matchesThreshold
    val baseValue = if (matchedAll) matched.toFloat() else dp.value
    val effectiveAxis = if (matchedAll && axis != null) axis else DpQualifier.SMALL_WIDTH

    val cacheKey = DimenCache.buildKey(
        baseValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed,
        calcType = CalcType.FLUID,
        effectiveAxis,
        inverter = Inverter.DEFAULT,
        clamp,
        valueType = ValueType.DP,
        fallback
    )

    // No density is needed here, because the dp result depends only on the layout stamp.
    val currentStamp = layoutRememberStamp(configuration, context)

    // 非 Plain 版本：不传入高级屏判断
    return rememberFluidDp(
        originalValue = baseValue,
        qualifier = effectiveAxis,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        rounded = clamp,
        fallback = fallback,
        key = cacheKey,
        stamp = currentStamp,
        context = context,
        configuration = configuration,
    ).value
}

/*
 * Composable helpers that choose a base size by checking the current UI mode and a qualifier
 * reading against a threshold, then pass that size to a remembered fluid calculation. Each helper
 * reads the context and configuration from composition locals. It builds a DimenCache key from the
 * chosen value, orientation, flags, qualifier, inverter and value type, and supplies a stamp from
 * layoutRememberStamp, which the px variants wrap with density. The Number and Dp overloads differ
 * in how the receiver becomes a float and in how the target qualifier is picked. The Plain
 * variants always key on the custom value and also pass the match flag and the receiver. Because
 * they read Compose locals, all of these must be called during composition.
 */

// Composable screen lookups that choose a dp or px value by UI mode and a qualifier threshold.
@Composable
fun Number.fwdpScreen(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    toQualifier: DpQualifier? = null,
    honorInsets: Boolean = false,
    keepAspect: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val ctx = LocalContext.current
    val config = LocalConfiguration.current
    // Both tests must pass to switch. The shared currentUiModeType must equal the requested mode,
    // and the qualifier reading must be at least qualifierValue. With qualifierValue 600, a
    // reading of 600 activates and 599 does not.
    val qualifierMatched = currentUiModeType == uiModeType
    val qualifierActivated = getQualifierValue(qualifier, config) >= qualifierValue.toFloat()
    val shouldFluid = qualifierMatched && qualifierActivated
    // With receiver 16 and customValue 24, a match gives 24 and no match gives 16.
    val resolvedValue = if (shouldFluid) customValue.toFloat() else this.toFloat()
    // Without a match this is always WIDTH, even if toQualifier is given. With a match it is
    // toQualifier, or WIDTH when that is null.
    val chosenQualifier = (if (shouldFluid) toQualifier else DpQualifier.WIDTH) ?: DpQualifier.WIDTH
    // Orientation goes into the key, so landscape and portrait results are cached under different
    // entries.
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The key identifies what is computed, and the layout stamp lets remembered results follow
    // configuration changes.
    return rememberFluidDp(
        DimenCache.buildKey(resolvedValue, isLandscape, honorInsets, DimenCache.CalcType.FLUID, chosenQualifier, inverter, keepAspect, DimenCache.ValueType.DP, customSensitivityK),
        layoutRememberStamp(config, ctx),
        ctx, resolvedValue, config, chosenQualifier, inverter,
        honorInsets, keepAspect, customSensitivityK
    ).value
}

@Composable
fun Number.fwdpScreenPx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    toQualifier: DpQualifier? = null,
    honorInsets: Boolean = false,
    keepAspect: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val ctx = LocalContext.current
    val config = LocalConfiguration.current
    // Density is read here because both the px stamp and the px result depend on it.
    val density = LocalDensity.current
    val qualifierMatched = currentUiModeType == uiModeType
    val qualifierActivated = getQualifierValue(qualifier, config) >= qualifierValue.toFloat()
    val shouldFluid = qualifierMatched && qualifierActivated
    val resolvedValue = if (shouldFluid) customValue.toFloat() else this.toFloat()
    val chosenQualifier = (if (shouldFluid) toQualifier else DpQualifier.WIDTH) ?: DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // pxRememberStamp combines the layout stamp with density, so a density change alone produces a
    // new stamp. ValueType.PX in the key keeps these entries apart from dp entries for the same
    // value.
    return rememberFluidPxFromDp(
        DimenCache.buildKey(resolvedValue, isLandscape, honorInsets, DimenCache.CalcType.FLUID, chosenQualifier, inverter, keepAspect, DimenCache.ValueType.PX, customSensitivityK),
        pxRememberStamp(layoutRememberStamp(config, ctx), density),
        ctx, density, resolvedValue, config, chosenQualifier, inverter,
        honorInsets, keepAspect, customSensitivityK
    )
}

@Composable
fun Dp.fwdpScreen(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    toQualifier: DpQualifier? = null,
    honorInsets: Boolean = false,
    keepAspect: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val ctx = LocalContext.current
    val config = LocalConfiguration.current
    val qualifierMatched = currentUiModeType == uiModeType
    val qualifierActivated = getQualifierValue(qualifier, config) >= qualifierValue.toFloat()
    val shouldFluid = qualifierMatched && qualifierActivated
    // A Dp receiver contributes its raw value, so 16.dp becomes 16f.
    val resolvedValue = if (shouldFluid) customValue.toFloat() else this.value
    // Unlike the Number overloads, toQualifier applies whether or not the mode and threshold
    // match, and WIDTH is used only when it is null.
    val chosenQualifier = toQualifier ?: DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberFluidDp(
        DimenCache.buildKey(resolvedValue, isLandscape, honorInsets, DimenCache.CalcType.FLUID, chosenQualifier, inverter, keepAspect, DimenCache.ValueType.DP, customSensitivityK),
        layoutRememberStamp(config, ctx),
        ctx, resolvedValue, config, chosenQualifier, inverter,
        honorInsets, keepAspect, customSensitivityK
    ).value
}

@Composable
fun Dp.fwdpScreenPx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    toQualifier: DpQualifier? = null,
    honorInsets: Boolean = false,
    keepAspect: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val ctx = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val qualifierMatched = currentUiModeType == uiModeType
    val qualifierActivated = getQualifierValue(qualifier, config) >= qualifierValue.toFloat()
    val shouldFluid = qualifierMatched && qualifierActivated
    // As in the dp overload, the receiver's raw dp value is the fallback before the px
    // calculation.
    val resolvedValue = if (shouldFluid) customValue.toFloat() else this.value
    // The chosen qualifier ignores the match result here as well.
    val chosenQualifier = toQualifier ?: DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberFluidPxFromDp(
        DimenCache.buildKey(resolvedValue, isLandscape, honorInsets, DimenCache.CalcType.FLUID, chosenQualifier, inverter, keepAspect, DimenCache.ValueType.PX, customSensitivityK),
        pxRememberStamp(layoutRememberStamp(config, ctx), density),
        ctx, density, resolvedValue, config, chosenQualifier, inverter,
        honorInsets, keepAspect, customSensitivityK
    )
}

// Uses the fluid custom value when UI mode and qualifier match, otherwise the plain receiver.
@Composable
fun Dp.fwdpScreenPlain(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    toQualifier: DpQualifier? = null,
    honorInsets: Boolean = false,
    keepAspect: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val ctx = LocalContext.current
    val config = LocalConfiguration.current
    val qualifierMatched = currentUiModeType == uiModeType
    val qualifierActivated = getQualifierValue(qualifier, config) >= qualifierValue.toFloat()
    // The match result is not used to pick the keyed value. It is passed on as its own argument.
    val useFluid = qualifierMatched && qualifierActivated
    // The key is always built from customValue, whether or not the match holds. The receiver
    // reaches the calculation only as the final argument.
    val resolvedValue = customValue.toFloat()
    val chosenQualifier = toQualifier ?: DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The two extra trailing arguments, useFluid and the receiver, are what distinguish this call
    // from the non-Plain overloads.
    return rememberFluidDp(
        DimenCache.buildKey(resolvedValue, isLandscape, honorInsets, DimenCache.CalcType.FLUID, chosenQualifier, inverter, keepAspect, DimenCache.ValueType.DP, customSensitivityK),
        layoutRememberStamp(config, ctx),
        ctx, resolvedValue, config, chosenQualifier, inverter,
        honorInsets, keepAspect, customSensitivityK,
        useFluid, this
    ).value
}

// Uses the fluid custom value when UI mode and qualifier match, otherwise the plain receiver in px.
@Composable
fun Dp.fwdpScreenPlainPx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    toQualifier: DpQualifier? = null,
    honorInsets: Boolean = false,
    keepAspect: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val config = LocalConfiguration.current
    val qualifierMatched = currentUiModeType == uiModeType
    val qualifierActivated = getQualifierValue(qualifier, config) >= qualifierValue.toFloat()
    val useFluid = qualifierMatched && qualifierActivated
    // As in the dp Plain variant, the key always uses customValue.
    val resolvedValue = customValue.toFloat()
    val chosenQualifier = toQualifier ?: DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The fallback receiver is converted to px with the current density before it is passed on.
    // For example, 16.dp at density 2.0 becomes 32f.
    return rememberFluidPxFromDp(
        DimenCache.buildKey(resolvedValue, isLandscape, honorInsets, DimenCache.CalcType.FLUID, chosenQualifier, inverter, keepAspect, DimenCache.ValueType.PX, customSensitivityK),
        pxRememberStamp(layoutRememberStamp(config, ctx), density),
        ctx, density, resolvedValue, config, chosenQualifier, inverter,
        honorInsets, keepAspect, customSensitivityK,
        useFluid, with(density) { this@fwdpScreenPlainPx.toPx() }
    )
}
