/*
 * Turns sp-style sizes into fluid sp values or pixels for Compose, choosing between a base value
 * and an alternate one from the current configuration. The screen helper checks the UI mode and a
 * qualifier reading against a threshold, then converts the chosen TextUnit straight to px with the
 * local density. The rotate helpers read the configuration, context and density locals and pick
 * the value and qualifier by orientation. They then build a DimenCache key from every input that
 * shapes the result and pass key, stamp and raw inputs to rememberFluidSp or rememberFluidSpPx.
 * The Plain variants always pass the alternate value and leave the choice to those functions,
 * which also receive the rotation flag and the receiver.
 */
package com.caltario.dimens.dynamic.compose.fluid

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// Fluid sp and px helpers for screen checks and for orientation-dependent (rotated or plain) sp values.

// Returns [value] in px when the current UI mode matches [uiModeType] and the [qualifier] reaches [threshold],
// otherwise this value in px.
@Composable
fun TextUnit.fwspScreenPlainPx(
    value: TextUnit,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Both conditions must hold: a matching UI mode on a screen below the threshold, or the
    // reverse, keeps the receiver.
    val isUiMode = getCurrentUiModeType() == uiModeType
    // The threshold is widened to Float so Int, Long and Double thresholds compare alike. For
    // example, a qualifier reading of 720 against threshold 600 passes, and exactly 600 also
    // passes because the test is inclusive.
    val isQualified = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val real = if (isUiMode && isQualified) {
        // toPx on a TextUnit applies font scale and density, so 16.sp at density 2 and font scale
        // 1 gives 32f. The conversion requires sp units, so an em value fails here.
        with(density) { value.toPx() }
    } else {
        // The fallback is the receiver, not value, converted the same way, so the receiver must
        // also be in sp.
        with(density) { this@fwspScreenPlainPx.toPx() }
    }
    return real
}

// Build the fluid sp value in px, switching to [landscape] and [qualifier] when the orientation matches.
@Composable
fun Number.fhspRotatePx(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    awareCutout: Boolean = false,
    awareInsets: Boolean = false,
    clampSp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Only LANDSCAPE and PORTRAIT can match; any other Orientation keeps the base value.
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 14.fhspRotatePx(20) computes from 20f in landscape and from 14f in portrait.
    val btwnValue = if (isRotated) landscape.toFloat() else this@fhspRotatePx.toFloat()
    // When not rotated, the qualifier argument is ignored and HEIGHT is used, so a custom
    // qualifier applies only to the rotated value.
    val fluid = if (isRotated) qualifier else DpQualifier.HEIGHT
    // The px value types keep these cached results apart from plain sp results and from results
    // computed without font scaling.
    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // This flag comes from the real configuration, not the orientation argument, so portrait and
    // landscape results get separate keys even with the same value.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FLUID
    val inverter = Inverter.DEFAULT
    // The key gathers every input that changes the result. The stamp is built from configuration,
    // context and density and travels alongside the key. The raw inputs are passed again so
    // rememberFluidSpPx can do the calculation itself.
    val real = rememberFluidSpPx(
        DimenCache.buildKey(btwnValue, isLandscape, awareCutout, calcType, fluid, inverter, awareInsets, valueType, clampSp),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, btwnValue, configuration, fluid, inverter, fontScale,
        awareCutout, awareInsets, clampSp
    )
    return real
}

// Build the fluid sp value, using [landscape] when the orientation matches.
@Composable
fun TextUnit.fhspRotate(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    awareCutout: Boolean = false,
    awareInsets: Boolean = false,
    clampSp: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Unlike the Number variants, this reads the TextUnit's raw number regardless of its unit and
    // chooses inside the when, without a separate rotation flag.
    val btwnValue = when (orientation) {
        Orientation.LANDSCAPE -> if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            landscape.toFloat() else this@fhspRotate.value

        Orientation.PORTRAIT -> if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
            landscape.toFloat() else this@fhspRotate.value

        else -> this@fhspRotate.value
    }
    val valueType = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FLUID
    val inverter = Inverter.DEFAULT
    // Here qualifier applies in both orientations, whereas the Number variants fall back to a
    // fixed qualifier when not rotated.
    val real = rememberFluidSp(
        DimenCache.buildKey(btwnValue, isLandscape, awareCutout, calcType, qualifier, inverter, awareInsets, valueType, clampSp),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, btwnValue, configuration, qualifier, inverter, fontScale,
        awareCutout, awareInsets, clampSp
    )
    return real
}

// Build the fluid sp value in px, using [landscape] when the orientation matches.
@Composable
fun TextUnit.fhspRotatePx(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    awareCutout: Boolean = false,
    awareInsets: Boolean = false,
    clampSp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The selection is the same as in the sp-returning TextUnit variant; only the value type and
    // the remember function differ, so the result is a Float in px.
    val btwnValue = when (orientation) {
        Orientation.LANDSCAPE -> if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            landscape.toFloat() else this@fhspRotatePx.value

        Orientation.PORTRAIT -> if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
            landscape.toFloat() else this@fhspRotatePx.value

        else -> this@fhspRotatePx.value
    }
    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FLUID
    val inverter = Inverter.DEFAULT
    val real = rememberFluidSpPx(
        DimenCache.buildKey(btwnValue, isLandscape, awareCutout, calcType, qualifier, inverter, awareInsets, valueType, clampSp),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, btwnValue, configuration, qualifier, inverter, fontScale,
        awareCutout, awareInsets, clampSp
    )
    return real
}


// Fluid sp of [landscape], or this plain value when the orientation matches.
@Composable
fun TextUnit.fhspRotatePlain(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    awareCutout: Boolean = false,
    awareInsets: Boolean = false,
    clampSp: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The alternate value is always the one keyed and computed, whatever the orientation; the
    // choice is made later, not here.
    val btwnValue = landscape.toFloat()
    val valueType = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FLUID
    val inverter = Inverter.DEFAULT
    // Passing isRotated and the receiver at the end is what sets this apart from fhspRotate, whose
    // key and inputs already hold the chosen value.
    val real = rememberFluidSp(
        DimenCache.buildKey(btwnValue, isLandscape, awareCutout, calcType, qualifier, inverter, awareInsets, valueType, clampSp),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, btwnValue, configuration, qualifier, inverter, fontScale,
        awareCutout, awareInsets, clampSp, isRotated, this@fhspRotatePlain
    )
    return real
}

// Fluid sp of [landscape] in px, or this plain value in px when the orientation matches.
@Composable
fun TextUnit.fhspRotatePlainPx(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    awareCutout: Boolean = false,
    awareInsets: Boolean = false,
    clampSp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // As in fhspRotatePlain, landscape is always the keyed and computed value.
    val btwnValue = landscape.toFloat()
    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FLUID
    val inverter = Inverter.DEFAULT
    // The plain fallback is converted to px with the local density before the call, so the
    // receiver must be in sp even when it ends up unused.
    val real = rememberFluidSpPx(
        DimenCache.buildKey(btwnValue, isLandscape, awareCutout, calcType, qualifier, inverter, awareInsets, valueType, clampSp),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, btwnValue, configuration, qualifier, inverter, fontScale,
        awareCutout, awareInsets, clampSp, isRotated,
        with(density) { this@fhspRotatePlainPx.toPx() }
    )
    return real
}

// Calculate the fluid sp size in px, switching to [landscape] and [qualifier] when the orientation matches.
@Composable
fun Number.fwspRotatePx(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    awareCutout: Boolean = false,
    awareInsets: Boolean = false,
    clampSp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val btwnValue = if (isRotated) landscape.toFloat() else this@fwspRotatePx.toFloat()
    // When not rotated, this falls back to WIDTH, mirroring the HEIGHT fallback of the height
    // variant. For example, 12.fwspRotatePx(18, DpQualifier.HEIGHT) computes 18f against HEIGHT in
    // landscape and 12f against WIDTH in portrait.
    val fluid = if (isRotated) qualifier else DpQualifier.WIDTH
    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FLUID
    val inverter = Inverter.DEFAULT
    // The key uses the resolved qualifier, not the argument, so the same call in each orientation
    // maps to a different entry.
    val real = rememberFluidSpPx(
        DimenCache.buildKey(btwnValue, isLandscape, awareCutout, calcType, fluid, inverter, awareInsets, valueType, clampSp),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, btwnValue, configuration, fluid, inverter, fontScale,
        awareCutout, awareInsets, clampSp
    )
    return real
}
