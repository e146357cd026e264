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
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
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
        valueRaw = valueRaw,
        inLandscape = landscape,
        clamp = clamp,
        calc = calc,
        qualifier = resolvedQualifier,
        inverter = inverter,
        round = round,
        type = ValueType.DP,
        extra = extra,
    )

    // Derived from cfg and context and passed beside the key rather than inside it.
    val stamp = layoutRememberStamp(cfg, context)

    // isValPlain is false, so valP is given zero and valueRaw is the only size that reaches the
    // fluid calculation.
    return rememberFluidDp(
        key = key,
        stamp = stamp,
        context = context,
        valueRaw = valueRaw,
        cfg = cfg,
        qualifier = resolvedQualifier,
        inverter = inverter,
        clamp = clamp,
        round = round,
        extra = extra,
        isValPlain = false,
        valP = 0.dp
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
        valueRaw = valueRaw,
        inLandscape = landscape,
        clamp = clamp,
        calc = calc,
        qualifier = resolvedQualifier,
        inverter = inverter,
        round = round,
        type = ValueType.PX,
        extra = extra,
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
        valueRaw = valueRaw,
        cfg = cfg,
        qualifier = resolvedQualifier,
        inverter = inverter,
        clamp = clamp,
        round = round,
        extra = extra,
        isValPlain = false,
        valP = 0f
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
        valueRaw = valueRaw,
        inLandscape = landscape,
        clamp = clamp,
        calc = calc,
        qualifier = qualifier,
        inverter = inverter,
        round = round,
        type = ValueType.DP,
        extra = extra,
    )

    val stamp = layoutRememberStamp(cfg, context)

    // Plain mode is off, so the result comes from valueRaw alone.
    return rememberFluidDp(
        key = key,
        stamp = stamp,
        context = context,
        valueRaw = valueRaw,
        cfg = cfg,
        qualifier = qualifier,
        inverter = inverter,
        clamp = clamp,
        round = round,
        extra = extra,
        isValPlain = false,
        valP = 0.dp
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
        valueRaw = valueRaw,
        inLandscape = landscape,
        clamp = clamp,
        calc = calc,
        qualifier = qualifier,
        inverter = inverter,
        round = round,
        type = ValueType.PX,
        extra = extra,
    )

    val stampBase = layoutRememberStamp(cfg, context)
    // Density-aware stamp, because the pixel result depends on density.
    val stamp = pxRememberStamp(stampBase, density)

    return rememberFluidPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        valueRaw = valueRaw,
        cfg = cfg,
        qualifier = qualifier,
        inverter = inverter,
        clamp = clamp,
        round = round,
        extra = extra,
        isValPlain = false,
        valP = 0f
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
        valueRaw = valueRaw,
        inLandscape = landscape,
        clamp = clamp,
        calc = calc,
        qualifier = qualifier,
        inverter = inverter,
        round = round,
        type = ValueType.DP,
        extra = extra,
    )

    val stamp = layoutRememberStamp(cfg, context)

    // isLandscapeSelected and portraitValue are handed to rememberFluidDp as isValPlain and valP.
    return rememberFluidDp(
        key = key,
        stamp = stamp,
        context = context,
        valueRaw = valueRaw,
        cfg = cfg,
        qualifier = qualifier,
        inverter = inverter,
        clamp = clamp,
        round = round,
        extra = extra,
        isValPlain = isLandscapeSelected,
        valP = portraitValue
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
        valueRaw = valueRaw,
        inLandscape = landscape,
        clamp = clamp,
        calc = calc,
        qualifier = qualifier,
        inverter = inverter,
        round = round,
        type = ValueType.PX,
        extra = extra,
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
        valueRaw = valueRaw,
        cfg = cfg,
        qualifier = qualifier,
        inverter = inverter,
        clamp = clamp,
        round = round,
        extra = extra,
        isValPlain = isLandscapeSelected,
        valP = with(density) { portraitValue.toPx() }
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
