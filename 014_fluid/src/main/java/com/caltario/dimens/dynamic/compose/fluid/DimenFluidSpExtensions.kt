/*
 * Picks a text size for the current screen orientation and, in most variants, sends it through the
 * fluid sp cache. Each function reads the composition's configuration, context and density, then
 * compares configuration.orientation with the requested Orientation; when they match, it uses the
 * rotated size. The cached variants build a DimenCache key of type FLUID with Inverter.DEFAULT.
 * They pass that key, a stamp built from configuration, context and density, and the chosen value
 * to rememberFluidSp for a TextUnit result or to rememberFluidSpPx for a pixel Float. The
 * plain-pair variants at the end skip the cache and return one of two given TextUnits, or its
 * pixel size.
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
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

/**
 * For fluid sp with different sp for orientation
 */
@Composable
fun Number.fsspRotatePx(
    rotated: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    roundResult: Boolean = false,
    clamp: Boolean = false,
    limit: Float? = null
): Float {

    // Reading these composition locals ties the result to the current configuration, context and
    // density, and all three feed the key, the stamp and the calculation.
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    // true if configuration and requestOrientation match
    val sameOrientation: Boolean = when (orientation) {
        // Only LANDSCAPE and PORTRAIT can match. Any other Orientation value falls into the else
        // branch, so the receiver size is used.
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // eg: if plain = 10 and rotated = 12, for device with orientation lanscape
    // if current configuration orientation is landscape, then sp = 12, else sp= 10
    val value = if (sameOrientation) {
        // Example: 10.fsspRotatePx(12) gives value 12f on a landscape device and 10f on a portrait
        // device.
        rotated.toFloat()
    } else {
        this.toFloat()
    }
    // the requested qualifier only applies to the rotated size
    val effectiveQualifier = if (sameOrientation) qualifier else DpQualifier.SMALL_WIDTH
    // withScale = false selects the NO_SCALE pixel type, and because valueType is part of the key,
    // scaled and unscaled results are keyed apart.
    val spValueType =
        if (!withScale) DimenCache.ValueType.SP_PX_NO_SCALE else DimenCache.ValueType.SP_PX_WITH_SCALE
    // isLandScape comes from the device configuration, not from sameOrientation. Two calls with
    // the same value still get different keys in landscape and portrait, even when PORTRAIT is
    // requested.
    val key = DimenCache.buildKey(
        value,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        roundResult,
        DimenCache.CalcType.FLUID,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        clamp,
        valueType = spValueType,
        limit
    )
    // The stamp wraps the layout stamp of configuration and context with density. The value,
    // effective qualifier and flags used for the key are passed again for the calculation, so key
    // and result stay consistent.
    return rememberFluidSpPx(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, ctx), density),
        ctx,
        density = density,
        value = value,
        configuration = configuration,
        effectiveQualifier,
        inverter = Inverter.DEFAULT,
        withScale,
        roundResult,
        clamp,
        limit,
    )
}

/**
 * For fluid sp with different sp for orientation
 */
@Composable
fun TextUnit.fsspRotatePlain(
    rotated: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    roundResult: Boolean = false,
    clamp: Boolean = false,
    limit: Float? = null
): TextUnit {
    // Unlike the value-picking variants, this function always computes from the rotated size and
    // hands the receiver over separately as plainValue.
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    // value is the rotated size in both orientations, so the key and the calculation never use the
    // receiver's number.
    val value = rotated.toFloat()

    // true if configuration and requestOrientation match, and result will be return as device not roted
    val sameOrientation: Boolean = when (orientation) {
        // Orientation values other than LANDSCAPE and PORTRAIT always give false here.
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // SP types are used here, not SP_PX, because the result is a TextUnit.
    val sdpValueType =
        if (!withScale) DimenCache.ValueType.SP_NO_SCALE else DimenCache.ValueType.SP_WITH_SCALE
    // qualifier is used as given in both orientations. Unlike Number.fsspRotatePx, there is no
    // fallback to SMALL_WIDTH.
    val key = DimenCache.buildKey(
        value,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        roundResult,
        DimenCache.CalcType.FLUID,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        clamp,
        valueType = sdpValueType,
        limit
    )
    // sameOrientation goes in as shouldReturnPlain, and the untouched receiver goes in as
    // plainValue. rememberFluidSp is where these two arguments are read.
    return rememberFluidSp(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, ctx), density),
        ctx,
        density = density,
        value = value,
        configuration = configuration,
        qualifier,
        inverter = Inverter.DEFAULT,
        withScale,
        roundResult,
        clamp,
        limit,
        sameOrientation,
        this,
    )
}

/**
 * For fluid sp with different sp for orientation
 */
@Composable
fun TextUnit.fsspRotatePlainPx(
    rotated: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    roundResult: Boolean = false,
    clamp: Boolean = false,
    limit: Float? = null,
): Float {

    // This is the pixel counterpart of TextUnit.fsspRotatePlain: the key logic is the same, but it
    // uses SP_PX value types and returns a Float.
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    // As in the TextUnit variant, the rotated size drives both the key and the calculation
    // whatever the orientation.
    val value = rotated.toFloat()

    // true if configuration and requestOrientation match, and result will be return as device not roted
    val sameOrientation: Boolean = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val spValueType =
        if (!withScale) DimenCache.ValueType.SP_PX_NO_SCALE else DimenCache.ValueType.SP_PX_WITH_SCALE
    // Since value never changes with orientation, turning the device only changes isLandScape in
    // this key.
    val key = DimenCache.buildKey(
        value,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        roundResult,
        DimenCache.CalcType.FLUID,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        clamp,
        valueType = spValueType,
        limit
    )
    // plainValue is the receiver converted to pixels with the current density, so it is a Float
    // like the computed result. For example, 14.sp at font scale 1 and density 2 gives 28f.
    return rememberFluidSpPx(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, ctx), density),
        ctx,
        density = density,
        value = value,
        configuration = configuration,
        qualifier,
        inverter = Inverter.DEFAULT,
        withScale,
        roundResult,
        clamp,
        limit,
        sameOrientation,
        with(density) { this@fsspRotatePlainPx.toPx() }
    )
}

/**
 * For fluid sp with different sp for orientation
 */
@Composable
fun TextUnit.fsspRotate(
    rotated: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    roundResult: Boolean = false,
    clamp: Boolean = false,
    limit: Float? = null
): TextUnit {

    // Same selection as Number.fsspRotatePx, but the receiver is a TextUnit and the result stays a
    // TextUnit.
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    // true if configuration and requestOrientation match
    val sameOrientation: Boolean = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // eg: if plain = 10 and rotated = 12, for device with orientation lanscape
    // if current configuration orientation is landscape, then sp = 12, else sp= 10
    val value = if (sameOrientation) {
        rotated.toFloat()
    } else {
        // Only the number of the TextUnit is read, so 16.sp contributes 16f and its unit type is
        // dropped.
        this.value
    }
    // withScale = false picks SP_NO_SCALE, and otherwise SP_WITH_SCALE is used, keeping the two
    // cached separately.
    val sdpValueType =
        if (!withScale) DimenCache.ValueType.SP_NO_SCALE else DimenCache.ValueType.SP_WITH_SCALE
    // qualifier applies in both orientations here, and the chosen value alone tells the two cases
    // apart apart from isLandScape.
    val key = DimenCache.buildKey(
        value,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        roundResult,
        DimenCache.CalcType.FLUID,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        clamp,
        valueType = sdpValueType,
        limit
    )
    return rememberFluidSp(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, ctx), density),
        ctx,
        density = density,
        value = value,
        configuration = configuration,
        qualifier,
        inverter = Inverter.DEFAULT,
        withScale,
        roundResult,
        clamp,
        limit,
    )
}

/**
 * For fluid sp with different sp for orientation
 */
@Composable
fun TextUnit.fsspRotatePx(
    rotated: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    roundResult: Boolean = false,
    clamp: Boolean = false,
    limit: Float? = null
): Float {

    // Pixel variant of TextUnit.fsspRotate; only the value types and the helper it calls differ.
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    // true if configuration and requestOrientation match
    val sameOrientation: Boolean = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // eg: if plain = 10 and rotated = 12, for device with orientation lanscape
    // if current configuration orientation is landscape, then sp = 12, else sp= 10
    val value = if (sameOrientation) {
        rotated.toFloat()
    } else {
        // Example: with a 16.sp receiver, rotated = 20 and PORTRAIT requested on a landscape
        // device, sameOrientation is false and value is 16f.
        this.value
    }
    // SP_PX types match the Float result that rememberFluidSpPx returns.
    val spValueType =
        if (!withScale) DimenCache.ValueType.SP_PX_NO_SCALE else DimenCache.ValueType.SP_PX_WITH_SCALE
    val key = DimenCache.buildKey(
        value,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        roundResult,
        DimenCache.CalcType.FLUID,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        clamp,
        valueType = spValueType,
        limit
    )
    return rememberFluidSpPx(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, ctx), density),
        ctx,
        density = density,
        value = value,
        configuration = configuration,
        qualifier,
        inverter = Inverter.DEFAULT,
        withScale,
        roundResult,
        clamp,
        limit,
    )
}

/**
 * For fluid sp with different sp for orientation
 */
@Composable
fun fsspRotatePlain(
    plain: TextUnit,
    rotated: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): TextUnit {
    // Only the configuration is needed here: nothing is scaled or cached, and one of the two given
    // sizes is returned as is.
    val config = LocalConfiguration.current

    // true if configuration and requestOrientation match
    val sameOrientation: Boolean = when (orientation) {
        // Any Orientation other than LANDSCAPE or PORTRAIT leaves sameOrientation false, so plain
        // is returned.
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Example: plain = 14.sp and rotated = 18.sp with LANDSCAPE requested returns 18.sp on a
    // landscape device and 14.sp on a portrait one.
    var fsp = plain
    if (sameOrientation) {
        fsp = rotated
    }
    return fsp
}

/**
 * For fluid sp with different sp for orientation
 */
@Composable
fun fsspRotatePlainPx(
    plain: TextUnit,
    rotated: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): Float {
    // Density is read only to turn the chosen TextUnit into pixels, and no fluid scaling is
    // applied.
    val config = LocalConfiguration.current
    val density = LocalDensity.current

    // true if configuration and requestOrientation match
    val sameOrientation: Boolean = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Only the chosen size is converted, using the density's sp-to-pixel rule, which includes the
    // font scale.
    return if (sameOrientation) {
        with(density) { rotated.toPx() }
    } else {
        with(density) { plain.toPx() }
    }
}

/**
 * For fluid sp with different sp for orientation
 */
@Composable
fun fhspRotatePlain(
    plain: TextUnit,
    rotated: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): TextUnit {
    // The selection is the same as in fsspRotatePlain, and the body matches it line for line.
    val config = LocalConfiguration.current

    // true if configuration and requestOrientation match
    val sameOrientation: Boolean = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // plain is the default, and rotated replaces it only when the device orientation equals the
    // requested one.
    var fhsp = plain
    if (sameOrientation) {
        fhsp = rotated
    }
    return fhsp
}

/**
 * For fluid sp with different sp for orientation
 */
@Composable
fun fhspRotatePlainPx(
    plain: TextUnit,
    rotated: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): Float {
    // Same as fsspRotatePlainPx: it picks plain or rotated by orientation and converts that one to
    // pixels with the current density.
    val config = LocalConfiguration.current
    val density = LocalDensity.current

    // true if configuration and requestOrientation match
    val sameOrientation: Boolean = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Example: 12.sp rotated on a landscape device with LANDSCAPE requested, at density 3 and font
    // scale 1, gives 36f.
    return if (sameOrientation) {
        with(density) { rotated.toPx() }
    } else {
        with(density) { plain.toPx() }
    }
}

/*
 * Chooses between two sp text sizes during composition: the receiver is returned unless a device
 * condition holds, in which case `other` is returned instead. The condition is screen orientation,
 * the current UI mode type, a DpQualifier value reaching a threshold, or the mode and qualifier
 * tests together. Each rule has a TextUnit form and a Px form that converts the chosen size to a
 * Float pixel count through LocalDensity. The fs, fh and fw forms of each rule have the same body,
 * and all are @Composable because they read composition locals such as the configuration and
 * density.
 */

// =============================================================================
// ROTATE (orientation)
// =============================================================================

@Composable
fun TextUnit.fwspRotatePlain(
    other: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): TextUnit {
    val config = LocalConfiguration.current
    val isRotated = when (orientation) {
        // Only an exact ORIENTATION_LANDSCAPE match counts, so a configuration reporting any other
        // orientation keeps the receiver.
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // For example, 14.sp.fwspRotatePlain(18.sp) yields 18.sp in landscape and 14.sp in portrait,
    // because the orientation argument defaults to LANDSCAPE.
    return if (isRotated) other else this
}

/**
 * Uses the same orientation test as fwspRotatePlain but returns the chosen size as pixels instead
 * of a TextUnit.
 */
@Composable
fun TextUnit.fwspRotatePlainPx(
    other: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current

    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The labelled this@ is required because inside density.run the plain this is the Density, not
    // the receiver size. toPx applies density and font scale, so 16.sp at density 2.0 and font
    // scale 1.0 gives 32f.
    return density.run { if (isRotated) other.toPx() else this@fwspRotatePlainPx.toPx() }
}

// =============================================================================
// UI MODE [PLAIN]
// =============================================================================

@Composable
fun TextUnit.fsspModePlain(
    other: TextUnit,
    mode: UiModeType
): TextUnit {
    // Only exact equality with the current UI mode type selects other; every non-matching mode
    // falls back to the receiver.
    return if (currentUiModeType == mode) other else this
}

@Composable
fun TextUnit.fsspModePlainPx(
    other: TextUnit,
    mode: UiModeType
): Float {
    val density = LocalDensity.current
    // The choice is made first, so only the selected size is converted to pixels.
    return density.run { if (currentUiModeType == mode) other.toPx() else this@fsspModePlainPx.toPx() }
}

@Composable
fun TextUnit.fhspModePlain(other: TextUnit, mode: UiModeType): TextUnit {
    // Applies the same rule as fsspModePlain; only the name differs.
    return if (currentUiModeType == mode) other else this
}

@Composable
fun TextUnit.fhspModePlainPx(other: TextUnit, mode: UiModeType): Float {
    val density = LocalDensity.current
    return density.run { if (currentUiModeType == mode) other.toPx() else this@fhspModePlainPx.toPx() }
}

@Composable
fun TextUnit.fwspModePlain(other: TextUnit, mode: UiModeType): TextUnit {
    // Applies the same rule as fsspModePlain.
    return if (currentUiModeType == mode) other else this
}

@Composable
fun TextUnit.fwspModePlainPx(other: TextUnit, mode: UiModeType): Float {
    val density = LocalDensity.current
    return density.run { if (currentUiModeType == mode) other.toPx() else this@fwspModePlainPx.toPx() }
}
// =============================================================================
// QUALIFIER (threshold) [PLAIN]
// =============================================================================

@Composable
fun TextUnit.fsspQualifierPlain(
    other: TextUnit,
    qualifier: DpQualifier,
    threshold: Number
): TextUnit {
    val config = LocalConfiguration.current
    // getQualifierValue reads the measurement named by the qualifier from the current
    // Configuration, and that value is compared as a Float.
    val value = getQualifierValue(qualifier, config)
    // The test is inclusive and threshold is widened with toFloat, so an Int 600 becomes 600f: a
    // value of 600 selects other, while 599.5 keeps the receiver.
    return if (value >= threshold.toFloat()) other else this
}

@Composable
fun TextUnit.fsspQualifierPlainPx(
    other: TextUnit,
    qualifier: DpQualifier,
    threshold: Number
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val value = getQualifierValue(qualifier, config)
    // Uses the same threshold test as fsspQualifierPlain, then converts the winning size to pixels
    // inside the Density scope.
    return density.run { if (value >= threshold.toFloat()) other.toPx() else this@fsspQualifierPlainPx.toPx() }
}

@Composable
fun TextUnit.fhspQualifierPlain(other: TextUnit, qualifier: DpQualifier, threshold: Number): TextUnit {
    val config = LocalConfiguration.current
    val value = getQualifierValue(qualifier, config)
    // Applies the same inclusive threshold rule as fsspQualifierPlain.
    return if (value >= threshold.toFloat()) other else this
}

@Composable
fun TextUnit.fhspQualifierPlainPx(other: TextUnit, qualifier: DpQualifier, threshold: Number): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val value = getQualifierValue(qualifier, config)
    return density.run { if (value >= threshold.toFloat()) other.toPx() else this@fhspQualifierPlainPx.toPx() }
}

@Composable
fun TextUnit.fwspQualifierPlain(other: TextUnit, qualifier: DpQualifier, threshold: Number): TextUnit {
    val config = LocalConfiguration.current
    val value = getQualifierValue(qualifier, config)
    // Applies the same inclusive threshold rule as fsspQualifierPlain.
    return if (value >= threshold.toFloat()) other else this
}

@Composable
fun TextUnit.fwspQualifierPlainPx(other: TextUnit, qualifier: DpQualifier, threshold: Number): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val value = getQualifierValue(qualifier, config)
    // Pixel form of fwspQualifierPlain; the threshold test runs before density is applied.
    return density.run { if (value >= threshold.toFloat()) other.toPx() else this@fwspQualifierPlainPx.toPx() }
}

// =============================================================================
// COMBINED MODE & QUALIFIER (Screen) [PLAIN]
// =============================================================================

@Composable
fun TextUnit.fsspScreenPlain(
    other: TextUnit,
    mode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number
): TextUnit {
    val config = LocalConfiguration.current
    val isMode = currentUiModeType == mode
    // Both conditions are evaluated before the decision, so the qualifier lookup runs even when
    // the mode does not match.
    val isSize = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // Both tests must pass to select other. For example, a matching mode with a qualifier value of
    // 500 against threshold 600 still returns the receiver.
    return if (isMode && isSize) other else this
}

@Composable
fun TextUnit.fsspScreenPlainPx(
    other: TextUnit,
    mode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isMode = currentUiModeType == mode
    val isSize = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // The two Boolean tests are computed outside density.run because neither depends on density;
    // only the final size conversion does.
    return density.run { if (isMode && isSize) other.toPx() else this@fsspScreenPlainPx.toPx() }
}

@Composable
fun TextUnit.fhspScreenPlain(
    other: TextUnit,
    mode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number
): TextUnit {
    val config = LocalConfiguration.current
    val isMode = currentUiModeType == mode
    val isSize = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // Uses the same AND rule as fsspScreenPlain.
    return if (isMode && isSize) other else this
}

@Composable
fun TextUnit.fhspScreenPlainPx(
    other: TextUnit,
    mode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isMode = currentUiModeType == mode
    val isSize = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // Pixel form of fhspScreenPlain; both tests must hold before other is converted.
    return density.run { if (isMode && isSize) other.toPx() else this@fhspScreenPlainPx.toPx() }
}

@Composable
fun TextUnit.fwspScreenPlain(
    other: TextUnit,
    mode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number
): TextUnit {
    val config = LocalConfiguration.current
    val isMode = currentUiModeType == mode
    val isSize = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // Uses the same AND rule as fsspScreenPlain.
    return if (isMode && isSize) other else this
}

@Composable
fun TextUnit.fwspScreenPlainPx(
    other: TextUnit,
    mode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isMode = currentUiModeType == mode
    val isSize = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // If either the mode or the size test fails, the receiver size is the one converted to pixels.
    return density.run { if (isMode && isSize) other.toPx() else this@fwspScreenPlainPx.toPx() }
}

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

// Fluid sp and px helpers for screen checks and for orientation-dependent (rotated or plain) sp values.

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

/*
 * Composable helpers that choose an sp value by screen orientation or UI mode, then resolve it
 * through the fluid calculation and remember the result. Each one reads configuration, context and
 * density from composition locals and checks whether the current state matches the target. It
 * builds a DimenCache key from the chosen value, actual orientation, precision, qualifier,
 * inverter, reset flag, value type and dpi, and pairs it with a stamp from layout and density. The
 * Rotate and Mode variants swap the value before keying, while the Plain variants always key on
 * `land` and pass the match flag and receiver along. The Px variants return Float pixels instead
 * of TextUnit.
 */

/**
 * Returns the fluid sp for `land` when the device is in `targetOrientation`, otherwise for the
 * receiver's own value; for example, with the default LANDSCAPE target on a portrait device,
 * 16.sp.fwspRotate(20) resolves 16.
 */
@Composable
public fun TextUnit.fwspRotate(
    land: Number,
    dpQualifier: DpQualifier = DpQualifier.WIDTH,
    targetOrientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    precise: Boolean = false,
    reset: Boolean = false,
    dpi: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Any Orientation other than LANDSCAPE or PORTRAIT never counts as a match, so the receiver's
    // value is used.
    val isTarget = when (targetOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val value = if (isTarget) {
        land.toFloat()
    } else {
        this.value
    }
    // withScale chooses the value type, and the value type is part of the cache key, so scaled and
    // unscaled results for the same number get different keys.
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // This records the real orientation for the key, independent of targetOrientation; a PORTRAIT
    // target on a landscape device still keys as landscape.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The remember stamp wraps the layout stamp together with density, so a density change alters
    // the stamp even when configuration and context are the same.
    return rememberFluidSp(
        DimenCache.buildKey(value, isLandscape, precise, CalcType.FLUID, dpQualifier, inverter, reset, valueType, dpi),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, dpQualifier, inverter, withScale, precise, reset, dpi
    )
}

/**
 * Same orientation choice as fwspRotate, but it uses the pixel value types and returns a Float
 * from rememberFluidSpPx.
 */
@Composable
public fun TextUnit.fwspRotatePx(
    land: Number,
    dpQualifier: DpQualifier = DpQualifier.WIDTH,
    targetOrientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    precise: Boolean = false,
    reset: Boolean = false,
    dpi: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isTarget = when (targetOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val value = if (isTarget) {
        land.toFloat()
    } else {
        this.value
    }
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberFluidSpPx(
        DimenCache.buildKey(value, isLandscape, precise, CalcType.FLUID, dpQualifier, inverter, reset, valueType, dpi),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, dpQualifier, inverter, withScale, precise, reset, dpi
    )
}

/**
 * Unlike fwspRotate, the key is always built from `land`, whether or not the orientation matches;
 * isTarget and the receiver TextUnit go to rememberFluidSp as extra arguments.
 */
@Composable
public fun TextUnit.fwspRotatePlain(
    land: Number,
    dpQualifier: DpQualifier = DpQualifier.WIDTH,
    targetOrientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    precise: Boolean = false,
    reset: Boolean = false,
    dpi: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isTarget = when (targetOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // No substitution here: in portrait with a LANDSCAPE target, 16.sp.fwspRotatePlain(20) still
    // keys on 20, with isTarget false.
    val value = land.toFloat()
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberFluidSp(
        DimenCache.buildKey(value, isLandscape, precise, CalcType.FLUID, dpQualifier, inverter, reset, valueType, dpi),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, dpQualifier, inverter, withScale, precise, reset, dpi,
        isTarget, this
    )
}

/**
 * Pixel form of fwspRotatePlain: it also keys on `land` and passes isTarget, but it hands over the
 * receiver already converted to pixels.
 */
@Composable
public fun TextUnit.fwspRotatePlainPx(
    land: Number,
    dpQualifier: DpQualifier = DpQualifier.WIDTH,
    targetOrientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    precise: Boolean = false,
    reset: Boolean = false,
    dpi: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isTarget = when (targetOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val value = land.toFloat()
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The receiver is converted with the current density, so 16.sp at density 2 and font scale 1
    // is passed as 32f.
    return rememberFluidSpPx(
        DimenCache.buildKey(value, isLandscape, precise, CalcType.FLUID, dpQualifier, inverter, reset, valueType, dpi),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, dpQualifier, inverter, withScale, precise, reset, dpi,
        isTarget, with(density) { this@fwspRotatePlainPx.toPx() }
    )
}

/**
 * Applies the fluid pixel calculation to a plain Number, using `modeTarget` only while
 * getCurrentUiModeType() equals modeType.
 */
@Composable
public fun Number.fsspModePx(
    modeTarget: Number,
    modeType: UiModeType,
    dpQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    precise: Boolean = false,
    reset: Boolean = false,
    dpi: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isTarget = getCurrentUiModeType() == modeType
    // Outside the target mode the base value always resolves against the smallest width.
    val qualifier = when (isTarget) {
        true -> dpQualifier ?: DpQualifier.SMALL_WIDTH
        false -> DpQualifier.SMALL_WIDTH
    }
    // Outside the target mode the receiver is used; for example, 14.fsspModePx(18, someMode) keys
    // on 18 only while that mode is active.
    val value = when (isTarget) {
        true -> modeTarget.toFloat()
        false -> {
            this.toFloat()
        }
    }
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberFluidSpPx(
        DimenCache.buildKey(value, isLandscape, precise, CalcType.FLUID, qualifier, inverter, reset, valueType, dpi),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, qualifier, inverter, withScale, precise, reset, dpi
    )
}

/**
 * TextUnit counterpart of fsspModePx, returning sp rather than pixels, with the same value choice
 * by UI mode.
 */
@Composable
public fun TextUnit.fsspMode(
    modeTarget: Number,
    modeType: UiModeType,
    dpQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    precise: Boolean = false,
    reset: Boolean = false,
    dpi: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isTarget = getCurrentUiModeType() == modeType
    val value = when (isTarget) {
        true -> modeTarget.toFloat()
        false -> {
            this.value
        }
    }
    // Unlike fsspModePx, a caller-supplied qualifier applies in both modes; SMALL_WIDTH is used
    // only when dpQualifier is null. With WIDTH passed, the non-target value also keys on WIDTH.
    val qualifier = dpQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberFluidSp(
        DimenCache.buildKey(value, isLandscape, precise, CalcType.FLUID, qualifier, inverter, reset, valueType, dpi),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, qualifier, inverter, withScale, precise, reset, dpi
    )
}

/*
 * Composable extensions that resolve an sp value to a fluid-scaled size, either as a TextUnit or
 * as pixels, choosing between the receiver and spValue by comparing the current UiModeType with
 * the requested one. Every function reads configuration, context and density from composition
 * locals and builds a DimenCache key from the value, orientation, flags, CalcType.FLUID, qualifier
 * and Inverter.DEFAULT. It then hands the key and a remember stamp derived from layout and density
 * to rememberFluidSp or rememberFluidSpPx. The Mode variants pick the value before keying, while
 * the Plain variants always key on spValue and pass the mode match plus the receiver on as
 * useForValue and the fallback. The fs variants default to SMALL_WIDTH and the fh variants to
 * HEIGHT.
 */

/**
 * Retrieves the fluid pixel value for [spValue] when the current UiMode matches [uiMode],
 * otherwise for the value of the receiver.
 *
 * @receiver The SP value to use if [uiMode] does not match the current UiMode.
 * @param dpQualifier Optional [DpQualifier] enum, defaults to [DpQualifier.SMALL_WIDTH].
 * @return The calculated pixel size as a [Float].
 */
@Composable
fun TextUnit.fsspModePx(
    spValue: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier? = null,
    withSystemScale: Boolean = true,
    limitMinScreenHeight: Boolean = false,
    resolveOnConfiguration: Boolean = false,
    scaleRatio: Float? = null,
): Float {
    // These three locals feed the cache key, the remember stamp and the calculation, so they must
    // be read inside composition; a configuration or density change yields a new stamp.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // Equality with uiMode is the only test; any mismatch falls back to the receiver.
    val currentUiModeType = getCurrentUiModeType()

    // 根据 UiMode 选择合适的 sp 值
    val targetSpValueFP = if (currentUiModeType == uiMode) spValue.toFloat() else this.value
    // A null dpQualifier falls back to SMALL_WIDTH, and the same resolved qualifier goes into both
    // the key and the calculation so they agree.
    val actualQualifier = dpQualifier ?: DpQualifier.SMALL_WIDTH

    // 构建缓存键
    val valueType = if (withSystemScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // The key holds the already chosen value, so the matching and non-matching cases never share
    // an entry. The landscape flag keeps orientations apart, and the SP_PX value types keep these
    // pixel results apart from the TextUnit results of the same number.
    val key = DimenCache.buildKey(
        targetSpValueFP,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        limitMinScreenHeight,
        CalcType.FLUID,
        actualQualifier,
        Inverter.DEFAULT,
        resolveOnConfiguration,
        valueType,
        scaleRatio
    )

    // 需要包含相关参数的 remember stamp 以确保唯一性
    val px = rememberFluidSpPx(
        key = key,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        targetSpValueFP,
        configuration = configuration,
        dpQualifier = actualQualifier,
        Inverter.DEFAULT,
        withSystemScale,
        limitMinScreenHeight,
        resolveOnConfiguration,
        scaleRatio,
    )
    // The result is a pixel Float, computed with the system font scale only when withSystemScale
    // is true.
    return px
}

/**
 * Retrieves the sp size for a given fluid SP value, respecting the specified UI mode.
 *
 * @receiver The SP value to use if [uiMode] does not match the current UiMode.
 * @param spValue The SP value to use if [uiMode] matches the current UiMode, as a Float or Int.
 * @param uiMode The target [UiModeType] to apply the given [spValue].
 * @param dpQualifier Optional [DpQualifier] enum, defaults to [DpQualifier.SMALL_WIDTH].
 * @param withSystemScale Whether to multiply the value by the system scale factor or not.
 * @param limitMinScreenHeight Passed to the fluid calculation as limitMinScreenHeightWhileFluid.
 * @param scaleRatio Optional scale ratio, part of the cache key and passed to the calculation.
 * @return The calculated size as a [TextUnit].
 */
@Composable
fun TextUnit.fsspModePlain(
    spValue: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier? = null,
    withSystemScale: Boolean = true,
    limitMinScreenHeight: Boolean = false,
    resolveOnConfiguration: Boolean = false,
    scaleRatio: Float? = null,
): TextUnit {
    // The same locals as in the other functions supply the key, the stamp and the calculation
    // inputs.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentUiModeType = getCurrentUiModeType()

    // 根据 UiMode 选择合适的 sp 值
    val useForValue = currentUiModeType == uiMode
    val actualQualifier = dpQualifier ?: DpQualifier.SMALL_WIDTH
    // The key is built from spValue whatever the mode, so the receiver reaches the calculation
    // only as spUseAsValue.
    val valueFP = spValue.toFloat()

    // 构建缓存键
    val valueType = if (withSystemScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // SP_WITH_SCALE and SP_NO_SCALE mark TextUnit results and differ from the SP_PX types used by
    // the pixel variants for the same number.
    val key = DimenCache.buildKey(
        valueFP,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        limitMinScreenHeight,
        CalcType.FLUID,
        actualQualifier,
        Inverter.DEFAULT,
        resolveOnConfiguration,
        valueType,
        scaleRatio
    )

    // 需要包含相关参数的 remember stamp 以确保唯一性
    val spSizeToUsePx = rememberFluidSp(
        key = key,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        valueFP,
        configuration = configuration,
        dpQualifier = actualQualifier,
        Inverter.DEFAULT,
        withSystemScale,
        limitMinScreenHeight,
        resolveOnConfiguration,
        scaleRatio,
        useForValue,
        this,
    )
    // The result is a TextUnit produced by rememberFluidSp.
    return spSizeToUsePx
}

/**
 * Retrieves the pixel value for a given fluid SP value, respecting the specified UI mode.
 * Same as [fsspModePlain], but returns pixels.
 *
 * @receiver The SP value to use if [uiMode] does not match the current UiMode.
 * @param spValue The SP value to use if [uiMode] matches the current UiMode, as a Float or Int.
 * @param uiMode The target [UiModeType] to apply the given [spValue].
 * @param dpQualifier Optional [DpQualifier] enum, defaults to [DpQualifier.SMALL_WIDTH].
 * @param withSystemScale Whether to multiply the value by the system scale factor or not.
 * @param limitMinScreenHeight Passed to the fluid calculation as limitMinScreenHeightWhileFluid.
 * @param scaleRatio Optional scale ratio, part of the cache key and passed to the calculation.
 * @return The calculated pixel size as a [Float].
 */
@Composable
fun TextUnit.fsspModePlainPx(
    spValue: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier? = null,
    withSystemScale: Boolean = true,
    limitMinScreenHeight: Boolean = false,
    resolveOnConfiguration: Boolean = false,
    scaleRatio: Float? = null,
): Float {
    // The density read here also converts the receiver to pixels further down.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentUiModeType = getCurrentUiModeType()

    // 根据 UiMode 选择合适的 sp 值
    val useForValue = currentUiModeType == uiMode
    val actualQualifier = dpQualifier ?: DpQualifier.SMALL_WIDTH
    // The receiver is passed as spUseAsValueFP after conversion through the current density, so
    // the fallback is already in pixels. For example, 14.sp at fontScale 1 and density 2 gives
    // 28f. TextUnit.toPx accepts only sp units, so the receiver must be in sp.
    val valueFP = spValue.toFloat()

    // 构建缓存键
    val valueType = if (withSystemScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // Like fsspModePlain, the key carries spValue and not the receiver, but it uses the SP_PX
    // value types because the result is in pixels.
    val key = DimenCache.buildKey(
        valueFP,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        limitMinScreenHeight,
        CalcType.FLUID,
        actualQualifier,
        Inverter.DEFAULT,
        resolveOnConfiguration,
        valueType,
        scaleRatio
    )

    // 需要包含相关参数的 remember stamp 以确保唯一性
    val spSizeToUsePx = rememberFluidSpPx(
        key = key,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        valueFP,
        configuration = configuration,
        dpQualifier = actualQualifier,
        Inverter.DEFAULT,
        withSystemScale,
        limitMinScreenHeight,
        resolveOnConfiguration,
        scaleRatio,
        useForValue,
        with(density) { this@fsspModePlainPx.toPx() }
    )
    // The result is a pixel Float from rememberFluidSpPx.
    return spSizeToUsePx
}

/**
 * Retrieves the pixel value for a given fluid SP value, respecting the specified UI mode.
 *
 * @receiver The SP value to use if [uiMode] does not match the current UiMode.
 * @param spValue The SP value to use if [uiMode] matches the current UiMode, as a Float or Int.
 * @param uiMode The target [UiModeType] to apply the given [spValue].
 * @param dpQualifier Optional [DpQualifier] enum, defaults to [DpQualifier.HEIGHT].
 * @param withSystemScale Whether to multiply the value by the system scale factor or not.
 * @param limitMinScreenHeight Passed to the fluid calculation as limitMinScreenHeightWhileFluid.
 * @param scaleRatio Optional scale ratio, part of the cache key and passed to the calculation.
 * @return The calculated pixel size as a [Float].
 */
@Composable
fun Number.fhspModePx(
    spValue: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier? = null,
    withSystemScale: Boolean = true,
    limitMinScreenHeight: Boolean = false,
    resolveOnConfiguration: Boolean = false,
    scaleRatio: Float? = null,
): Float {
    // Unlike the other functions, the receiver here is a plain Number, read through toFloat rather
    // than TextUnit.value.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentUiModeType = getCurrentUiModeType()
    // The match result is stored because it decides both the value and the qualifier below.
    val isTargetUiMode = currentUiModeType == uiMode

    // 根据 UiMode 选择合适的 sp 值
    val targetSpValueFP = if (isTargetUiMode) spValue.toFloat() else this.toFloat()
    // A null dpQualifier falls back to HEIGHT.
    val actualQualifier = dpQualifier ?: DpQualifier.HEIGHT

    // 当 uiMode 不匹配时，选择的 sp 值为接收者，这里固定使用 heightDp 的比例因子
    val actualQualifierFinal = if (isTargetUiMode) actualQualifier else DpQualifier.HEIGHT

    // 构建缓存键
    val valueType = if (withSystemScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // The key uses actualQualifierFinal, the same qualifier given to the calculation, so a forced
    // HEIGHT never shares an entry with a SMALL_WIDTH result.
    val key = DimenCache.buildKey(
        targetSpValueFP,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        limitMinScreenHeight,
        CalcType.FLUID,
        actualQualifierFinal,
        Inverter.DEFAULT,
        resolveOnConfiguration,
        valueType,
        scaleRatio
    )

    // 需要包含相关参数的 remember stamp 以确保唯一性
    val px = rememberFluidSpPx(
        key = key,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        targetSpValueFP,
        configuration = configuration,
        dpQualifier = actualQualifierFinal,
        Inverter.DEFAULT,
        withSystemScale,
        limitMinScreenHeight,
        resolveOnConfiguration,
        scaleRatio,
    )

    // The result is a pixel Float for whichever value and qualifier were chosen above.
    return px
}

/**
 * Retrieves the sp size for a given fluid SP value, respecting the specified UI mode.
 *
 * @receiver The SP value to use if [uiMode] does not match the current UiMode.
 * @param spValue The SP value to use if [uiMode] matches the current UiMode, as a Float or Int.
 * @param uiMode The target [UiModeType] to apply the given [spValue].
 * @param dpQualifier Optional [DpQualifier] enum, defaults to [DpQualifier.HEIGHT].
 * @param withSystemScale Whether to multiply the value by the system scale factor or not.
 * @param limitMinScreenHeight Passed to the fluid calculation as limitMinScreenHeightWhileFluid.
 * @param scaleRatio Optional scale ratio, part of the cache key and passed to the calculation.
 * @return The calculated size as a [TextUnit].
 */
@Composable
fun TextUnit.fhspMode(
    spValue: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier? = null,
    withSystemScale: Boolean = true,
    limitMinScreenHeight: Boolean = false,
    resolveOnConfiguration: Boolean = false,
    scaleRatio: Float? = null,
): TextUnit {
    // These locals feed the key, the stamp and the calculation in the same way as in the other
    // functions.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentUiModeType = getCurrentUiModeType()
    // Unlike Number.fhspModePx, this flag only selects the value; the qualifier stays as given on
    // a mismatch.
    val isTargetUiMode = currentUiModeType == uiMode

    // 根据 UiMode 选择合适的 sp 值
    val targetSpValue = if (isTargetUiMode) spValue.toFloat() else this.value
    // A null dpQualifier falls back to HEIGHT, and this qualifier is used whether or not the mode
    // matches.
    val actualQualifier = dpQualifier ?: DpQualifier.HEIGHT

    // 构建缓存键
    val valueType = if (withSystemScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // The chosen value and the SP value types key a TextUnit result, separate from the pixel
    // entries of fhspModePx.
    val key = DimenCache.buildKey(
        targetSpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        limitMinScreenHeight,
        CalcType.FLUID,
        actualQualifier,
        Inverter.DEFAULT,
        resolveOnConfiguration,
        valueType,
        scaleRatio
    )

    // 需要包含相关参数的 remember stamp 以确保唯一性
    val spSizeToUsePx = rememberFluidSp(
        key,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        targetSpValue,
        configuration,
        actualQualifier,
        Inverter.DEFAULT,
        withSystemScale,
        limitMinScreenHeight,
        resolveOnConfiguration,
        scaleRatio,
    )

    // The result is a TextUnit from rememberFluidSp, computed from the value chosen above.
    return spSizeToUsePx
}

/**
 * Retrieves the fluid pixel value for [spValue] when the current UiMode matches [uiMode],
 * otherwise for the value of the receiver.
 *
 * @receiver The SP value to use if [uiMode] does not match the current UiMode.
 * @param dpQualifier Optional [DpQualifier] enum, defaults to [DpQualifier.HEIGHT].
 * @return The calculated pixel size as a [Float].
 */
@Composable
fun TextUnit.fhspModePx(
    spValue: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier? = null,
    withSystemScale: Boolean = true,
    limitMinScreenHeight: Boolean = false,
    resolveOnConfiguration: Boolean = false,
    scaleRatio: Float? = null,
): Float {
    // The locals are read as in the other functions and feed the key, the stamp and the
    // calculation.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentUiModeType = getCurrentUiModeType()
    // Only the value depends on the match; the qualifier does not, unlike the Number receiver
    // overload.
    val isTargetUiMode = currentUiModeType == uiMode

    // 根据 UiMode 选择合适的 sp 值
    val targetSpValue = if (isTargetUiMode) spValue.toFloat() else this.value
    // A null dpQualifier falls back to HEIGHT, and it is applied in both branches of the mode
    // test.
    val actualQualifier = dpQualifier ?: DpQualifier.HEIGHT

    // 构建缓存键
    val valueType = if (withSystemScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // The SP_PX value types keep this pixel result apart from the TextUnit entry that fhspMode
    // stores for the same value.
    val key = DimenCache.buildKey(
        targetSpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        limitMinScreenHeight,
        CalcType.FLUID,
        actualQualifier,
        Inverter.DEFAULT,
        resolveOnConfiguration,
        valueType,
        scaleRatio
    )

    // 需要包含相关参数的 remember stamp 以确保唯一性
    val spSizeToUsePx = rememberFluidSpPx(
        key = key,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        targetSpValue,
        configuration = configuration,
        dpQualifier = actualQualifier,
        Inverter.DEFAULT,
        withSystemScale,
        limitMinScreenHeight,
        resolveOnConfiguration,
        scaleRatio,
    )

    // The result is a pixel Float from rememberFluidSpPx.
    return spSizeToUsePx
}

/**
 * Retrieves the sp size for a given fluid SP value, respecting the specified UI mode.
 *
 * @receiver The SP value to use if [uiMode] does not match the current UiMode.
 * @param spValue The SP value to use if [uiMode] matches the current UiMode, as a Float or Int.
 * @param uiMode The target [UiModeType] to apply the given [spValue].
 * @param dpQualifier Optional [DpQualifier] enum, defaults to [DpQualifier.HEIGHT].
 * @param withSystemScale Whether to multiply the value by the system scale factor or not.
 * @param limitMinScreenHeight Passed to the fluid calculation as limitMinScreenHeightWhileFluid.
 * @param scaleRatio Optional scale ratio, part of the cache key and passed to the calculation.
 * @return The calculated size as a [TextUnit].
 */
@Composable
fun TextUnit.fhspModePlain(
    spValue: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier? = null,
    withSystemScale: Boolean = true,
    limitMinScreenHeight: Boolean = false,
    resolveOnConfiguration: Boolean = false,
    scaleRatio: Float? = null,
): TextUnit {
    // The locals feed the key, the stamp and the calculation as in the other functions.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentUiModeType = getCurrentUiModeType()
    // The match flag is not applied to the value here; it is forwarded as useForValue.
    val isTargetUiMode = currentUiModeType == uiMode

    // A null dpQualifier falls back to HEIGHT for both outcomes of the mode test.
    val actualQualifier = dpQualifier ?: DpQualifier.HEIGHT
    // spValue is always converted, even when the mode does not match, because it is the value that
    // goes into the key.
    val targetSpValue = spValue.toFloat()

    // 构建缓存键
    val valueType = if (withSystemScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // As in fsspModePlain, the receiver is absent from the key, which depends only on spValue and
    // the configuration-derived inputs.
    val key = DimenCache.buildKey(
        targetSpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        limitMinScreenHeight,
        CalcType.FLUID,
        actualQualifier,
        Inverter.DEFAULT,
        resolveOnConfiguration,
        valueType,
        scaleRatio
    )

    // 需要包含相关参数的 remember stamp 以确保唯一性
    val isTargetUiModeFinal = isTargetUiMode
    // The receiver goes in unconverted as spUseAsValue, alongside the match flag.
    val spSizeToUsePx = rememberFluidSp(
        key,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        targetSpValue,
        configuration,
        actualQualifier,
        Inverter.DEFAULT,
        withSystemScale,
        limitMinScreenHeight,
        resolveOnConfiguration,
        scaleRatio,
        isTargetUiModeFinal,
        this
    )

    // The result is a TextUnit from rememberFluidSp.
    return spSizeToUsePx
}

/*
 * Composables that turn an SP amount into a fluid size, returned as a TextUnit or as pixels. The
 * raw value is picked by whether the current UiMode equals a target mode, or by whether a screen
 * qualifier reaches a dp threshold. Each function follows the same steps: read configuration,
 * context and density from the composition; resolve the raw value and qualifier; choose a cache
 * value type; build a stamp and a DimenCache key; then delegate to rememberFluidSp or
 * rememberFluidSpPx. The key and the stamp must be built from the same resolved values that are
 * handed to the engine.
 */

// Composable functions that read the current configuration, context and density,
// then resolve a remembered fluid value for a given UiMode or qualifier.
// region mode

@Composable
fun TextUnit.fhspModePlainPx(
    uiModeSp: Number,
    targetUiMode: UiModeType,
    qualifier: DpQualifier? = null,
    useSpScale: Boolean = true,
    enableSymmetricWidth: Boolean = false,
    alignLarge: Boolean = false,
    baseValue: Float? = null
): Float {
    // Unlike the width variants, this one defaults the qualifier to HEIGHT. The fluid value is
    // always computed from uiModeSp. The match flag and the receiver's plain pixel size are both
    // passed on, so the choice between them is made inside rememberFluidSpPx, not here.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Compared only by equality: any other current mode gives false.
    val isTargetUiMode = getCurrentUiModeType() == targetUiMode
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val rawValue = uiModeSp.toFloat()
    // The PX value types keep pixel results apart in the cache from TextUnit results of the same
    // raw value.
    val cacheValueType = when {
        useSpScale -> DimenCache.ValueType.SP_PX_WITH_SCALE
        else -> DimenCache.ValueType.SP_PX_NO_SCALE
    }
    // The layout stamp from configuration and context is combined with density, so a font-scale or
    // density change gives a different stamp even when the key stays the same.
    val mark = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // The key lists every input that shapes the result: value, landscape flag, symmetric width,
    // calc type, qualifier, inverter, alignment, value type and base value. Two calls that differ
    // in any of them get separate cache entries.
    val key = DimenCache.buildKey(
        rawValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableSymmetricWidth,
        DimenCache.CalcType.FLUID,
        resolvedQualifier,
        Inverter.DEFAULT,
        alignLarge,
        cacheValueType,
        baseValue
    )
    // Density's TextUnit-to-px conversion only accepts sp units, so the receiver must be in sp.
    val plainPx: Float = with(density) { this@fhspModePlainPx.toPx() }

    return rememberFluidSpPx(
        key,
        mark,
        context,
        density,
        rawValue,
        configuration,
        resolvedQualifier,
        Inverter.DEFAULT,
        useSpScale,
        enableSymmetricWidth,
        alignLarge,
        baseValue,
        isTargetUiMode,
        plainPx
    )
}

/** Fluid SP in pixels: the receiver applies outside the target UiMode, [uiModeSp] inside it. */
@Composable
fun Number.fwspModePx(
    uiModeSp: Number,
    targetUiMode: UiModeType,
    qualifier: DpQualifier? = null,
    useSpScale: Boolean = true,
    enableSymmetricWidth: Boolean = false,
    alignLarge: Boolean = false,
    baseValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // Chooses both the value and the qualifier below.
    val isTargetUiMode = getCurrentUiModeType() == targetUiMode
    // Outside the target mode the qualifier is forced to WIDTH, even when one is given. Inside it,
    // a null qualifier also falls back to WIDTH.
    val resolvedQualifier = if (isTargetUiMode) qualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    // For example, receiver 14 and uiModeSp 18: the raw value is 18 when the current mode matches
    // and 14 otherwise.
    val rawValue = if (isTargetUiMode) uiModeSp.toFloat() else toFloat()
    val cacheValueType = when {
        useSpScale -> DimenCache.ValueType.SP_PX_WITH_SCALE
        else -> DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val mark = spRememberStamp(layoutRememberStamp(configuration, context), density)

    val key = DimenCache.buildKey(
        rawValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableSymmetricWidth,
        DimenCache.CalcType.FLUID,
        resolvedQualifier,
        Inverter.DEFAULT,
        alignLarge,
        cacheValueType,
        baseValue
    )

    return rememberFluidSpPx(
        key,
        mark,
        context,
        density,
        rawValue,
        configuration,
        resolvedQualifier,
        Inverter.DEFAULT,
        useSpScale,
        enableSymmetricWidth,
        alignLarge,
        baseValue
    )
}

/** Fluid SP: the receiver applies outside the target UiMode, [uiModeSp] inside it. */
@Composable
fun TextUnit.fwspMode(
    uiModeSp: Number,
    targetUiMode: UiModeType,
    qualifier: DpQualifier? = null,
    useSpScale: Boolean = true,
    enableSymmetricWidth: Boolean = false,
    alignLarge: Boolean = false,
    baseValue: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // Uses the receiver's numeric value and ignores its unit. With receiver 16.sp and uiModeSp 20,
    // the raw value is 20 in the target mode and 16 elsewhere.
    val rawValue = if (getCurrentUiModeType() == targetUiMode) uiModeSp.toFloat() else value
    // Unlike Number.fwspModePx, a given qualifier applies in both modes.
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    // Non-PX value types, because the result is a TextUnit.
    val cacheValueType = when {
        useSpScale -> DimenCache.ValueType.SP_WITH_SCALE
        else -> DimenCache.ValueType.SP_NO_SCALE
    }
    val mark = spRememberStamp(layoutRememberStamp(configuration, context), density)

    val key = DimenCache.buildKey(
        rawValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableSymmetricWidth,
        DimenCache.CalcType.FLUID,
        resolvedQualifier,
        Inverter.DEFAULT,
        alignLarge,
        cacheValueType,
        baseValue
    )

    return rememberFluidSp(
        key,
        mark,
        context,
        density,
        rawValue,
        configuration,
        resolvedQualifier,
        Inverter.DEFAULT,
        useSpScale,
        enableSymmetricWidth,
        alignLarge,
        baseValue
    )
}

/** Fluid SP picked by a qualifier threshold rather than the current UiMode. */
@Composable
fun Number.fsspQualifier(
    uiModeSp: Number,
    entryQualifier: DpQualifier,
    entryThresholdDp: Number,
    targetQualifier: DpQualifier? = null,
    useSpScale: Boolean = true,
    enableSymmetricWidth: Boolean = false,
    alignLarge: Boolean = false,
    baseValue: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The current dp measure for entryQualifier, compared against the threshold below.
    val currentDp = getQualifierValue(entryQualifier, configuration)
    // The comparison is inclusive: with a threshold of 600 and a current value of exactly 600, the
    // uiModeSp branch is taken.
    val isMatched = currentDp >= entryThresholdDp.toFloat()
    val rawValue = if (isMatched) uiModeSp.toFloat() else toFloat()
    // Same fallback pattern as the mode variant, but the default is SMALL_WIDTH, and a given
    // targetQualifier only applies once the threshold is met.
    val resolvedQualifier = if (isMatched) targetQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    val cacheValueType = if (useSpScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val mark = spRememberStamp(layoutRememberStamp(configuration, context), density)

    val key = DimenCache.buildKey(
        rawValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableSymmetricWidth,
        DimenCache.CalcType.FLUID,
        resolvedQualifier,
        Inverter.DEFAULT,
        alignLarge,
        cacheValueType,
        baseValue
    )
    return rememberFluidSp(
        key,
        mark,
        context,
        density,
        rawValue,
        configuration,
        resolvedQualifier,
        Inverter.DEFAULT,
        useSpScale,
        enableSymmetricWidth,
        alignLarge,
        baseValue
    )
}

/**
 * Computes the fluid size from uiModeSp and passes the receiver itself as the plain size, together
 * with the match flag. rememberFluidSp decides which one is returned, and the result stays a
 * TextUnit.
 */
@Composable
fun TextUnit.fwspModePlain(
    uiModeSp: Number,
    targetUiMode: UiModeType,
    qualifier: DpQualifier? = null,
    useSpScale: Boolean = true,
    enableSymmetricWidth: Boolean = false,
    alignLarge: Boolean = false,
    baseValue: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // A. Priority Calculation
    val isTargetUiMode = getCurrentUiModeType() == targetUiMode
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    // Always uiModeSp. The receiver does not enter the key; it only reaches the engine as the
    // plain fallback.
    val rawValue = uiModeSp.toFloat()

    val cacheValueType = when {
        useSpScale -> DimenCache.ValueType.SP_WITH_SCALE
        else -> DimenCache.ValueType.SP_NO_SCALE
    }
    val mark = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // B. Key Generation
    val key = DimenCache.buildKey(
        rawValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableSymmetricWidth,
        DimenCache.CalcType.FLUID,
        resolvedQualifier,
        Inverter.DEFAULT,
        alignLarge,
        cacheValueType,
        baseValue
    )

    // C. Delegate to Engine
    return rememberFluidSp(
        key,
        mark,
        context,
        density,
        rawValue,
        configuration,
        resolvedQualifier,
        Inverter.DEFAULT,
        useSpScale,
        enableSymmetricWidth,
        alignLarge,
        baseValue,
        isTargetUiMode,
        this
    )
}

/**
 * Pixel counterpart of fwspModePlain: identical resolution, except that PX value types are used
 * and the receiver is converted to pixels before it is handed on.
 */
@Composable
fun TextUnit.fwspModePlainPx(
    uiModeSp: Number,
    targetUiMode: UiModeType,
    qualifier: DpQualifier? = null,
    useSpScale: Boolean = true,
    enableSymmetricWidth: Boolean = false,
    alignLarge: Boolean = false,
    baseValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // A. Resolve Priority Logic
    // Check whether the current UiMode is the target one
    val isTargetUiMode = getCurrentUiModeType() == targetUiMode
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    // The cache key is built from uiModeSp regardless of the mode, so the same entry is looked up
    // whether or not the mode matches.
    val rawValue = uiModeSp.toFloat()
    val cacheValueType = when {
        useSpScale -> DimenCache.ValueType.SP_PX_WITH_SCALE
        else -> DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val mark = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // B. Key Generation
    // Construct key based on the RESOLVED values
    val key = DimenCache.buildKey(
        rawValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableSymmetricWidth,
        DimenCache.CalcType.FLUID,
        resolvedQualifier,
        Inverter.DEFAULT,
        alignLarge,
        cacheValueType,
        baseValue
    )

    // C. Plain size in px, handed to the engine
    val plainPx = with(density) { this@fwspModePlainPx.toPx() }

    // D. Delegate to Engine
    return rememberFluidSpPx(
        key,
        mark,
        context,
        density,
        rawValue,
        configuration,
        resolvedQualifier,
        Inverter.DEFAULT,
        useSpScale,
        enableSymmetricWidth,
        alignLarge,
        baseValue,
        isTargetUiMode,
        plainPx
    )
}

/**
 * Pixel counterpart of TextUnit.fwspMode. The receiver's value or uiModeSp is picked here and a
 * given qualifier applies in both modes. No plain size or match flag is passed to the engine.
 */
@Composable
fun TextUnit.fwspModePx(
    uiModeSp: Number,
    targetUiMode: UiModeType,
    qualifier: DpQualifier? = null,
    useSpScale: Boolean = true,
    enableSymmetricWidth: Boolean = false,
    alignLarge: Boolean = false,
    baseValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // Takes the receiver's numeric value and ignores its unit, so no sp check applies on this
    // path.
    val rawValue = if (getCurrentUiModeType() == targetUiMode) uiModeSp.toFloat() else value
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    // PX value types keep these float results separate from the TextUnit results that fwspMode
    // caches for the same raw value.
    val cacheValueType = when {
        useSpScale -> DimenCache.ValueType.SP_PX_WITH_SCALE
        else -> DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val mark = spRememberStamp(layoutRememberStamp(configuration, context), density)

    val key = DimenCache.buildKey(
        rawValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableSymmetricWidth,
        DimenCache.CalcType.FLUID,
        resolvedQualifier,
        Inverter.DEFAULT,
        alignLarge,
        cacheValueType,
        baseValue
    )

    return rememberFluidSpPx(
        key,
        mark,
        context,
        density,
        rawValue,
        configuration,
        resolvedQualifier,
        Inverter.DEFAULT,
        useSpScale,
        enableSymmetricWidth,
        alignLarge,
        baseValue
    )
}

// endregion

/*
 * Composable extension functions that pick a text size depending on whether a screen qualifier
 * reaches a threshold, then feed it to the fluid sp calculation. Each function reads
 * configuration, context and density from the composition. It compares getQualifierValue for the
 * qualifier against the threshold with >= and builds a DimenCache key from the chosen value plus
 * orientation, clamping, axis, inversion, value type and extra. That key and a stamp derived from
 * configuration, context and density go with the same inputs to rememberFluidSp or
 * rememberFluidSpPx, which return a TextUnit or a px Float. Variants differ in which size they
 * use, which axis they fall back to, and whether they resolve to sp or px.
 */

/**
 * Fluid sp en **px** que elige entre dos tamaños: el receptor cuando `getQualifierValue(qualifier) < threshold`
 * y [sizeAbove] cuando `>= threshold`. El eje es [axis] solo si se cumple el umbral; si no, `SMALL_WIDTH`.
 */
@Composable
public fun Number.fsspQualifierPx(
    sizeAbove: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    clamped: Boolean = false,
    inverted: Boolean = false,
    extra: Float? = null,
): Float {
    // Reading these composition locals ties the result to the current configuration, context and
    // density, so a change in any of them recomposes and reruns the comparison below.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The comparison is inclusive and done in Float: with a qualifier value of 600 and a threshold
    // of 600, up is true and sizeAbove is used, while at 599.5 the receiver is used.
    val up = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val proportional = (if (up) sizeAbove else this).toFloat()
    // Bajo el umbral se ignora el eje pedido y se usa siempre el ancho mínimo.
    val axisQualifier = if (up && axis != null) axis else DpQualifier.SMALL_WIDTH
    // Landscape is part of the key, as are clamped, inverted, extra and the px value type with or
    // without scale, so the same size asked for in sp and in px, or in two orientations, gets
    // separate keys.
    val key = DimenCache.buildKey(proportional, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, clamped, CalcType.FLUID, axisQualifier, Inverter.DEFAULT, inverted, if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE, extra)
    // The stamp layers density over the layout stamp built from configuration and context; key and
    // stamp go to rememberFluidSpPx together with the raw inputs it computes from.
    return rememberFluidSpPx(key, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, proportional, configuration, axisQualifier, Inverter.DEFAULT, withScale, clamped, inverted, extra)
}

/**
 * Fluid sp que usa [sizeIfMet] cuando `getQualifierValue(qualifier) >= threshold` y el valor del receptor
 * en otro caso. Si se omite [axis] se usa `SMALL_WIDTH`.
 */
@Composable
public fun TextUnit.fsspQualifier(
    sizeIfMet: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    clamped: Boolean = false,
    inverted: Boolean = false,
    extra: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The receiver contributes only its numeric value, so its unit is never inspected; for
    // example, 14.sp below the threshold gives a raw value of 14f.
    val raw = if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) sizeIfMet.toFloat() else this.value
    // Unlike the Number variants, the given axis is kept whether or not the threshold is met; only
    // a null axis falls back to SMALL_WIDTH.
    val key = DimenCache.buildKey(raw, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, clamped, CalcType.FLUID, axis ?: DpQualifier.SMALL_WIDTH, Inverter.DEFAULT, inverted, if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE, extra)
    return rememberFluidSp(key, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, raw, configuration, axis ?: DpQualifier.SMALL_WIDTH, Inverter.DEFAULT, withScale, clamped, inverted, extra)
}

/**
 * Como [fsspQualifier] pero resuelto en **px**.
 */
@Composable
public fun TextUnit.fsspQualifierPx(
    sizeIfMet: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    clamped: Boolean = false,
    inverted: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // This uses the same selection as fsspQualifier; the px value types in the key keep this
    // result apart from the sp one for equal raw values.
    val raw = if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) sizeIfMet.toFloat() else this.value
    val key = DimenCache.buildKey(raw, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, clamped, CalcType.FLUID, axis ?: DpQualifier.SMALL_WIDTH, Inverter.DEFAULT, inverted, if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE, extra)
    return rememberFluidSpPx(key, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, raw, configuration, axis ?: DpQualifier.SMALL_WIDTH, Inverter.DEFAULT, withScale, clamped, inverted, extra)
}

/**
 * Fluid sp calculado sobre [plainSize]; indica si se cumple el umbral y pasa el receptor como valor plano.
 */
@Composable
public fun TextUnit.fsspQualifierPlain(
    plainSize: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    clamped: Boolean = false,
    inverted: Boolean = false,
    extra: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Here up does not choose the size; it is only forwarded, together with the receiver, to
    // rememberFluidSp.
    val up = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val proportional = plainSize.toFloat()
    // The key is built from plainSize and the flags only; neither up nor the receiver is part of
    // it.
    val key = DimenCache.buildKey(proportional, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, clamped, CalcType.FLUID, axis ?: DpQualifier.SMALL_WIDTH, Inverter.DEFAULT, inverted, if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE, extra)
    return rememberFluidSp(key, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, proportional, configuration, axis ?: DpQualifier.SMALL_WIDTH, Inverter.DEFAULT, withScale, clamped, inverted, extra, up, this)
}

/**
 * [fsspQualifierPlain] resuelto a px; el valor plano es el receptor convertido a px con la densidad actual.
 */
@Composable
public fun TextUnit.fsspQualifierPlainPx(
    plainSize: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    clamped: Boolean = false,
    inverted: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val up = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val proportional = plainSize.toFloat()
    val key = DimenCache.buildKey(proportional, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, clamped, CalcType.FLUID, axis ?: DpQualifier.SMALL_WIDTH, Inverter.DEFAULT, inverted, if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE, extra)
    // The receiver is converted with Density.toPx, which in Compose accepts only sp-typed
    // TextUnits, so an em receiver throws here; a 16.sp receiver at density 2 and font scale 1
    // gives 32f.
    return rememberFluidSpPx(key, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, proportional, configuration, axis ?: DpQualifier.SMALL_WIDTH, Inverter.DEFAULT, withScale, clamped, inverted, extra, up, density.run { this@fsspQualifierPlainPx.toPx() })
}

/**
 * Fluid sp que elige entre dos tamaños: el receptor cuando `getQualifierValue(qualifier) < threshold`
 * y [sizeAbove] cuando `>= threshold`. El eje es [axis] solo si se cumple el umbral; si no, `HEIGHT`.
 */
@Composable
public fun Number.fhspQualifier(
    sizeAbove: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    clamped: Boolean = false,
    inverted: Boolean = false,
    extra: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val up = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // This makes the same choice as fsspQualifierPx: with a threshold of 600 and a qualifier value
    // of 720, sizeAbove is used; below 600 the receiver is used.
    val proportional = (if (up) sizeAbove else this).toFloat()
    // Bajo el umbral se ignora el eje pedido y se usa siempre la altura.
    val axisQualifier = if (up && axis != null) axis else DpQualifier.HEIGHT
    // The key uses sp value types, matching the TextUnit this variant returns, with either HEIGHT
    // or the given axis as chosen above.
    val key = DimenCache.buildKey(proportional, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, clamped, CalcType.FLUID, axisQualifier, Inverter.DEFAULT, inverted, if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE, extra)
    return rememberFluidSp(key, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, proportional, configuration, axisQualifier, Inverter.DEFAULT, withScale, clamped, inverted, extra)
}

/*
 * Computes fluid text sizes in Compose that switch on a screen qualifier. Each function reads the
 * current configuration, context and density, compares the qualifier's value with a threshold, and
 * uses the result to pick the base size and scaling axis. It then builds a DimenCache key from
 * size, orientation, clamp, axis, reverse, value type and standard size, and derives a remember
 * stamp from layout and density. Both are handed to rememberFluidSp or rememberFluidSpPx. TextUnit
 * results use sp value types and Float results use px value types, so the two never share cache
 * entries. Every function reads composition locals and must be called from composition.
 */

/**
 * Returns a fluid TextUnit whose base is [valueAbove] once the qualifier reaches [threshold], and
 * the receiver's raw value otherwise. The comparison is inclusive, so with threshold 600 a
 * qualifier of exactly 600 already picks valueAbove.
 */
@Composable
fun TextUnit.fhspQualifier(
    valueAbove: Number,
    qualifier: DpQualifier,
    threshold: Number,
    dpQualifier: DpQualifier? = null,
    isSp: Boolean = true,
    clamp: Boolean = false,
    reverse: Boolean = false,
    standardSize: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // For receiver 16.sp, valueAbove 20 and a qualifier of 720 against threshold 600,
    // effectiveSize is 20f. With a qualifier of 480 it stays 16f, the receiver's number whatever
    // its unit.
    val effectiveSize = if (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
        valueAbove.toFloat() else value
    // When dpQualifier is null the calculation runs along height; unlike the Number variants, an
    // explicit dpQualifier is used whether or not the threshold is met.
    val axis = dpQualifier ?: DpQualifier.HEIGHT
    // isSp selects a scaled or unscaled value type, and that type is part of the key, so the same
    // size with and without font scaling is cached separately.
    val valueType = if (isSp) DimenCache.ValueType.SP_WITH_SCALE
    else DimenCache.ValueType.SP_NO_SCALE
    // Orientation is in the key so that portrait and landscape results never overwrite each other.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // CalcType.FLUID and Inverter.DEFAULT are fixed here, so keys from these functions differ only
    // in the remaining inputs.
    val cacheKey = DimenCache.buildKey(
        effectiveSize, isLandscape, clamp, DimenCache.CalcType.FLUID,
        axis, Inverter.DEFAULT, reverse, valueType, standardSize
    )
    // The stamp is built from configuration, context and density and is passed next to the key,
    // tying the remembered result to those inputs as well as to the key.
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFluidSp(
        key = cacheKey, stamp = rememberStamp, context = context, density = density,
        value = effectiveSize, configuration = configuration, dpQualifier = axis,
        inverter = Inverter.DEFAULT, isSp = isSp, clamp = clamp, reverse = reverse,
        standardSize = standardSize,
    )
}

/**
 * Fluid size from [value]; the receiver is handed to the remembered calculation as the
 * unchanged size, together with whether the qualifier reaches [threshold].
 */
@Composable
fun TextUnit.fhspQualifierPlain(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    dpQualifier: DpQualifier? = null,
    isSp: Boolean = true,
    clamp: Boolean = false,
    reverse: Boolean = false,
    standardSize: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Unlike fhspQualifier, the comparison does not change the base size: the flag travels to
    // rememberFluidSp as standardFlag, while the key is built from value alone.
    val useFixed = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val effectiveSize = value.toFloat()
    val axis = dpQualifier ?: DpQualifier.HEIGHT
    val valueType = if (isSp) DimenCache.ValueType.SP_WITH_SCALE
    else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        effectiveSize, isLandscape, clamp, DimenCache.CalcType.FLUID,
        axis, Inverter.DEFAULT, reverse, valueType, standardSize
    )
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // The receiver is passed untouched as spUnchanged; how standardFlag and spUnchanged are
    // combined is decided inside rememberFluidSp.
    return rememberFluidSp(
        key = cacheKey, stamp = rememberStamp, context = context, density = density,
        value = effectiveSize, configuration = configuration, dpQualifier = axis,
        inverter = Inverter.DEFAULT, isSp = isSp, clamp = clamp, reverse = reverse,
        standardSize = standardSize,
        standardFlag = useFixed,
        spUnchanged = this,
    )
}

/**
 * Px form of fhspQualifierPlain: returns a Float in pixels and sends the threshold outcome as
 * standardFlag. The receiver, converted to px at the current density, is sent as spPxUnchanged.
 */
@Composable
fun TextUnit.fhspQualifierPlainPx(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    dpQualifier: DpQualifier? = null,
    isSp: Boolean = true,
    clamp: Boolean = false,
    reverse: Boolean = false,
    standardSize: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useFixed = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // Density.toPx on a TextUnit only accepts sp units, so the receiver must be sp; for example,
    // 16.sp at density 2 and font scale 1 gives 32f. The conversion runs on every call, whatever
    // the threshold result.
    val fallbackPx = with(density) { this@fhspQualifierPlainPx.toPx() }
    val effectiveSize = value.toFloat()
    val axis = dpQualifier ?: DpQualifier.HEIGHT
    // Px value types keep these entries apart from the TextUnit variants, even for identical
    // sizes.
    val valueType = if (isSp) DimenCache.ValueType.SP_PX_WITH_SCALE
    else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        effectiveSize, isLandscape, clamp, DimenCache.CalcType.FLUID,
        axis, Inverter.DEFAULT, reverse, valueType, standardSize
    )
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFluidSpPx(
        key = cacheKey, stamp = rememberStamp, context = context, density = density,
        value = effectiveSize, configuration = configuration, dpQualifier = axis,
        inverter = Inverter.DEFAULT, isSp = isSp, clamp = clamp, reverse = reverse,
        standardSize = standardSize,
        standardFlag = useFixed,
        spPxUnchanged = fallbackPx,
    )
}

/**
 * Px counterpart of fhspQualifier: it makes the same inclusive threshold choice between valueAbove
 * and the receiver's raw value and follows the same axis rule, but returns a Float in pixels from
 * rememberFluidSpPx.
 */
@Composable
fun TextUnit.fhspQualifierPx(
    valueAbove: Number,
    qualifier: DpQualifier,
    threshold: Number,
    dpQualifier: DpQualifier? = null,
    isSp: Boolean = true,
    clamp: Boolean = false,
    reverse: Boolean = false,
    standardSize: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val effectiveSize = if (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
        valueAbove.toFloat() else value
    val axis = dpQualifier ?: DpQualifier.HEIGHT
    val valueType = if (isSp) DimenCache.ValueType.SP_PX_WITH_SCALE
    else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        effectiveSize, isLandscape, clamp, DimenCache.CalcType.FLUID,
        axis, Inverter.DEFAULT, reverse, valueType, standardSize
    )
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFluidSpPx(
        key = cacheKey, stamp = rememberStamp, context = context, density = density,
        value = effectiveSize, configuration = configuration, dpQualifier = axis,
        inverter = Inverter.DEFAULT, isSp = isSp, clamp = clamp, reverse = reverse,
        standardSize = standardSize,
    )
}

/**
 * Fluid sp size in px: uses [valueAbove] when the qualifier reaches [threshold], the receiver
 * otherwise. [dpQualifier] is only applied above the threshold; height is used otherwise.
 */
@Composable
fun Number.fhspQualifierPx(
    valueAbove: Number,
    qualifier: DpQualifier,
    threshold: Number,
    dpQualifier: DpQualifier? = null,
    isSp: Boolean = true,
    clamp: Boolean = false,
    reverse: Boolean = false,
    standardSize: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // This inclusive comparison drives both the base size and the axis selection below.
    val useAbove = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // The receiver can be any Number; toFloat makes 14 and 14.0 produce the same key.
    val effectiveSize = if (useAbove) valueAbove.toFloat() else toFloat()
    // Below the threshold dpQualifier is ignored, and above it a null dpQualifier still falls back
    // to height. For example, with a qualifier of 480 against 600 and dpQualifier WIDTH, the axis
    // is HEIGHT.
    val axis = if (useAbove && dpQualifier != null) dpQualifier else DpQualifier.HEIGHT
    val valueType = if (isSp) DimenCache.ValueType.SP_PX_WITH_SCALE
    else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        effectiveSize, isLandscape, clamp, DimenCache.CalcType.FLUID,
        axis, Inverter.DEFAULT, reverse, valueType, standardSize
    )
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFluidSpPx(
        key = cacheKey, stamp = rememberStamp, context = context, density = density,
        value = effectiveSize, configuration = configuration, dpQualifier = axis,
        inverter = Inverter.DEFAULT, isSp = isSp, clamp = clamp, reverse = reverse,
        standardSize = standardSize,
    )
}

/**
 * Fluid sp size: uses [valueAbove] when the qualifier reaches [threshold], the receiver
 * otherwise. [dpQualifier] is only applied above the threshold; width is used otherwise.
 */
@Composable
fun Number.fwspQualifier(
    valueAbove: Number,
    qualifier: DpQualifier,
    threshold: Number,
    dpQualifier: DpQualifier? = null,
    isSp: Boolean = true,
    clamp: Boolean = false,
    reverse: Boolean = false,
    standardSize: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Inclusive, as in the other variants: a qualifier equal to threshold selects valueAbove.
    val useAbove = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val effectiveSize = if (useAbove) valueAbove.toFloat() else toFloat()
    // Same rule as the height variant but falling back to width: with dpQualifier HEIGHT and a
    // qualifier below threshold, the axis is WIDTH.
    val axis = if (useAbove && dpQualifier != null) dpQualifier else DpQualifier.WIDTH
    val valueType = if (isSp) DimenCache.ValueType.SP_WITH_SCALE
    else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        effectiveSize, isLandscape, clamp, DimenCache.CalcType.FLUID,
        axis, Inverter.DEFAULT, reverse, valueType, standardSize
    )
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // Returns a TextUnit through rememberFluidSp, using the scaled or unscaled sp value type
    // chosen above.
    return rememberFluidSp(
        key = cacheKey, stamp = rememberStamp, context = context, density = density,
        value = effectiveSize, configuration = configuration, dpQualifier = axis,
        inverter = Inverter.DEFAULT, isSp = isSp, clamp = clamp, reverse = reverse,
        standardSize = standardSize,
    )
}

/*
 * Composable text-size helpers that choose between two sp values by comparing a screen qualifier
 * with a threshold, then resolve the chosen value through the fluid calculation. Each function
 * reads Configuration, Context and Density from composition locals, computes the qualifier value,
 * builds a cache key with DimenCache.buildKey and hands everything, with a remember stamp, to
 * rememberFluidSp or rememberFluidSpPx. TextUnit-returning and px-returning variants differ only
 * in ValueType and in which delegate they call. The Plain variants do not choose themselves: they
 * pass the comparison result and the receiver along, and the delegate decides.
 */

// region sp → fwspQualifierPx（smallestWidth 等 → px）

/** 当 qualifier >= threshold 时用 qualifiedSp，否则用自身值（返回 px） */
@Composable
fun Number.fwspQualifierPx(
    qualifiedSp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    scaled: Boolean = true,
    restricted: Boolean = false,
    withAspectRatio: Boolean = false,
    maxMagnifyRatio: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The comparison below is inclusive: with threshold 600, a qualifier value of exactly 600
    // already selects qualifiedSp, while 599 keeps the receiver's own value.
    val qv = getQualifierValue(qualifier, config)
    val value = if (qv >= threshold.toFloat()) qualifiedSp.toFloat() else toFloat()
    // 条件不满足时忽略 referenceQualifier，固定用 WIDTH
    val ref = if (qv >= threshold.toFloat()) (referenceQualifier ?: DpQualifier.WIDTH) else DpQualifier.WIDTH
    // ValueType is part of the key, so scaled and unscaled results, and px and TextUnit results,
    // occupy separate cache entries even for the same number.
    val vt = if (scaled) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // The sp stamp is built from the layout stamp, so the layout stamp must be computed first.
    // Density, which carries fontScale in Compose, is then added on top of it.
    val layoutStamp = layoutRememberStamp(config, context)
    val stamp = spRememberStamp(layoutStamp, density)
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The key holds the chosen value, orientation, restriction, reference qualifier, inverter,
    // aspect-ratio flag, value type and magnify cap. The qualifier and threshold reach it only
    // through which value was chosen.
    val key = DimenCache.buildKey(value, isLandscape, restricted, CalcType.FLUID, ref, inverter, withAspectRatio, vt, maxMagnifyRatio)
    // Example: 14.fwspQualifierPx(18, SMALL_WIDTH, 600) with a smallest width of 720 resolves 18
    // against WIDTH. With a smallest width of 360 it resolves 14 against WIDTH.
    return rememberFluidSpPx(key, stamp, context, density, value, config, ref, inverter, scaled, restricted, withAspectRatio, maxMagnifyRatio)
}

// endregion

// region TextUnit → fwspQualifier（重载）

/** 当 qualifier >= threshold 时用 sp，否则用自身值 */
@Composable
fun TextUnit.fwspQualifier(
    sp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    scaled: Boolean = true,
    restricted: Boolean = false,
    withAspectRatio: Boolean = false,
    maxMagnifyRatio: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qv = getQualifierValue(qualifier, config)
    // this.value is the TextUnit's raw number, so a receiver of 14.sp contributes 14f when the
    // threshold is not met.
    val value = if (qv >= threshold.toFloat()) sp.toFloat() else this.value
    // Unlike the Number overload, referenceQualifier here applies whether or not the threshold is
    // met.
    val ref = referenceQualifier ?: DpQualifier.WIDTH
    val vt = if (scaled) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val layoutStamp = layoutRememberStamp(config, context)
    val stamp = spRememberStamp(layoutStamp, density)
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(value, isLandscape, restricted, CalcType.FLUID, ref, inverter, withAspectRatio, vt, maxMagnifyRatio)
    return rememberFluidSp(key, stamp, context, density, value, config, ref, inverter, scaled, restricted, withAspectRatio, maxMagnifyRatio)
}

/** 当 qualifier >= threshold 时用 sp，否则用自身值（返回 px） */
@Composable
fun TextUnit.fwspQualifierPx(
    sp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    scaled: Boolean = true,
    restricted: Boolean = false,
    withAspectRatio: Boolean = false,
    maxMagnifyRatio: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qv = getQualifierValue(qualifier, config)
    // Same selection as the TextUnit overload above; only the value type and the px delegate
    // differ.
    val value = if (qv >= threshold.toFloat()) sp.toFloat() else this.value
    val ref = referenceQualifier ?: DpQualifier.WIDTH
    val vt = if (scaled) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val layoutStamp = layoutRememberStamp(config, context)
    val stamp = spRememberStamp(layoutStamp, density)
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(value, isLandscape, restricted, CalcType.FLUID, ref, inverter, withAspectRatio, vt, maxMagnifyRatio)
    return rememberFluidSpPx(key, stamp, context, density, value, config, ref, inverter, scaled, restricted, withAspectRatio, maxMagnifyRatio)
}

// endregion

// region Plain: TextUnit → fwspQualifierPlain / fwspQualifierPlainPx（有阈值）

/** 条件结果与自身值一并交给 rememberFluidSp，由其决定用 sp 的流体值还是自身值 */
@Composable
fun TextUnit.fwspQualifierPlain(
    sp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    scaled: Boolean = true,
    restricted: Boolean = false,
    withAspectRatio: Boolean = false,
    maxMagnifyRatio: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qv = getQualifierValue(qualifier, config)
    // The comparison is kept as a Boolean rather than used to pick the value, because the delegate
    // receives it directly.
    val condition = qv >= threshold.toFloat()
    // The value is always the qualified sp, so the key and the fluid calculation use it regardless
    // of the condition.
    val value = sp.toFloat()
    val ref = referenceQualifier ?: DpQualifier.WIDTH
    val vt = if (scaled) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val layoutStamp = layoutRememberStamp(config, context)
    val stamp = spRememberStamp(layoutStamp, density)
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(value, isLandscape, restricted, CalcType.FLUID, ref, inverter, withAspectRatio, vt, maxMagnifyRatio)
    // The trailing condition and receiver are the extra arguments this rememberFluidSp overload
    // takes. The non-Plain variants call it without them.
    return rememberFluidSp(key, stamp, context, density, value, config, ref, inverter, scaled, restricted, withAspectRatio, maxMagnifyRatio, condition, this)
}

/** 同 fwspQualifierPlain，自身值先换算为 px 再交给 rememberFluidSpPx */
@Composable
fun TextUnit.fwspQualifierPlainPx(
    sp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    scaled: Boolean = true,
    restricted: Boolean = false,
    withAspectRatio: Boolean = false,
    maxMagnifyRatio: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qv = getQualifierValue(qualifier, config)
    val condition = qv >= threshold.toFloat()
    val value = sp.toFloat()
    val ref = referenceQualifier ?: DpQualifier.WIDTH
    val vt = if (scaled) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val layoutStamp = layoutRememberStamp(config, context)
    val stamp = spRememberStamp(layoutStamp, density)
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(value, isLandscape, restricted, CalcType.FLUID, ref, inverter, withAspectRatio, vt, maxMagnifyRatio)
    // The receiver is converted with the current Density so the fallback handed to
    // rememberFluidSpPx is already in px. For example, 16.sp at density 2 with fontScale 1 becomes
    // 32f.
    val ctSpToPx = with(density) { this@fwspQualifierPlainPx.toPx() }
    return rememberFluidSpPx(key, stamp, context, density, value, config, ref, inverter, scaled, restricted, withAspectRatio, maxMagnifyRatio, condition, ctSpToPx)
}

// endregion

// region fsspScreen（TextUnit 便捷）

/** 当前 UI 模式为 uiModeType 且 qualifier >= threshold 时用 qualifiedSp，否则用自身值（返回 TextUnit） */
@Composable
fun Number.fsspScreen(
    qualifiedSp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    scaled: Boolean = true,
    restricted: Boolean = false,
    withAspectRatio: Boolean = false,
    maxMagnifyRatio: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The UI-mode match and the qualifier test must both hold. A wide enough screen in a different
    // UI mode still falls back to the receiver.
    val ui = com.caltario.dimens.dynamic.core.getCurrentUiModeType() == uiModeType
    val qv = getQualifierValue(qualifier, config)
    val conditionMet = ui && qv >= threshold.toFloat()
    val value = if (conditionMet) qualifiedSp.toFloat() else toFloat()
    // 条件不满足时忽略 referenceQualifier，固定用 SMALL_WIDTH
    val ref = if (conditionMet) (referenceQualifier ?: DpQualifier.SMALL_WIDTH) else DpQualifier.SMALL_WIDTH
    // When the condition fails, the reference qualifier is SMALL_WIDTH, not the WIDTH used by the
    // fwsp functions above.
    val vt = if (scaled) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val layoutStamp = layoutRememberStamp(config, context)
    val stamp = spRememberStamp(layoutStamp, density)
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(value, isLandscape, restricted, CalcType.FLUID, ref, inverter, withAspectRatio, vt, maxMagnifyRatio)
    // Example: 14.fsspScreen(20, mode, SMALL_WIDTH, 600) in that mode with a smallest width of 600
    // resolves 20. In any other mode it resolves 14 against SMALL_WIDTH.
    return rememberFluidSp(key, stamp, context, density, value, config, ref, inverter, scaled, restricted, withAspectRatio, maxMagnifyRatio)
}

// endregion

/*
 * Composable helpers that pick a base sp size for the current screen and turn it into a remembered
 * fluid text size, returned either as a TextUnit or as a Float in px. Each helper reads the
 * composition locals, checks whether the current UI mode matches `uiMode` and the chosen
 * qualifier's value reaches `threshold`, then picks the base value and the qualifier to scale by.
 * It then builds a DimenCache key from every input that affects the result, plus a stamp from
 * configuration, context and density. Both go to rememberFluidSp or rememberFluidSpPx, which hold
 * the computed value.
 */

// This part of the fluid sp extensions holds the composable helpers that resolve
// a scaled or plain sp size, in px or as a TextUnit, for the screen's current
// UI mode and qualifier threshold, and that remember the computed fluid value.

/**
 * Same selection and key building as the TextUnit overload above, but it keys with the SP_PX_*
 * value types and returns the fluid size as a Float in px through rememberFluidSpPx.
 */
@Composable
fun Number.fsspScreenPx(
    aboveValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    aboveQualifier: DpQualifier? = null,
    scaleFont: Boolean = true,
    clampToBounds: Boolean = false,
    roundPx: Boolean = false,
    maxSp: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isMode = getCurrentUiModeType() == uiMode
    val meetsCondition = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUseAbove = isMode && meetsCondition
    val baseValue = if (shouldUseAbove) aboveValue.toFloat() else this.toFloat()

    val targetQualifier = if (shouldUseAbove) aboveQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH

    val keyType = if (scaleFont) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        clampToBounds,
        calcType = DimenCache.CalcType.FLUID,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        roundPx,
        valueType = keyType,
        maxSp
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberFluidSpPx(key, stamp, context, density, baseValue, configuration, targetQualifier, Inverter.DEFAULT, scaleFont, clampToBounds, roundPx, maxSp)
}

/**
 * TextUnit receiver: the fallback base is the receiver's raw numeric `value`, so `14.sp` behaves
 * like the Number 14 in the branch choice.
 */
@Composable
fun TextUnit.fsspScreen(
    aboveValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    aboveQualifier: DpQualifier? = null,
    scaleFont: Boolean = true,
    clampToBounds: Boolean = false,
    roundPx: Boolean = false,
    maxSp: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isMode = getCurrentUiModeType() == uiMode
    val meetsCondition = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUseAbove = isMode && meetsCondition
    val baseValue = if (shouldUseAbove) aboveValue.toFloat() else this.value

    // Unlike the Number overloads, the scaling qualifier here does not depend on the threshold
    // outcome. A non-null aboveQualifier is used in both branches, and SMALL_WIDTH only when it is
    // null.
    val targetQualifier = aboveQualifier ?: DpQualifier.SMALL_WIDTH

    val keyType = if (scaleFont) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        clampToBounds,
        calcType = DimenCache.CalcType.FLUID,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        roundPx,
        valueType = keyType,
        maxSp
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberFluidSp(key, stamp, context, density, baseValue, configuration, targetQualifier, Inverter.DEFAULT, scaleFont, clampToBounds, roundPx, maxSp)
}

/**
 * Px counterpart of the TextUnit overload. It picks its qualifier the same way, from
 * aboveQualifier alone.
 */
@Composable
fun TextUnit.fsspScreenPx(
    aboveValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    aboveQualifier: DpQualifier? = null,
    scaleFont: Boolean = true,
    clampToBounds: Boolean = false,
    roundPx: Boolean = false,
    maxSp: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isMode = getCurrentUiModeType() == uiMode
    val meetsCondition = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUseAbove = isMode && meetsCondition
    val baseValue = if (shouldUseAbove) aboveValue.toFloat() else this.value

    // As in the TextUnit overload, aboveQualifier is used whether or not the above branch is
    // taken.
    val targetQualifier = aboveQualifier ?: DpQualifier.SMALL_WIDTH

    val keyType = if (scaleFont) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        clampToBounds,
        calcType = DimenCache.CalcType.FLUID,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        roundPx,
        valueType = keyType,
        maxSp
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberFluidSpPx(key, stamp, context, density, baseValue, configuration, targetQualifier, Inverter.DEFAULT, scaleFont, clampToBounds, roundPx, maxSp)
}

/**
 * Here the base value always comes from `sp`, never from the receiver. The receiver and the
 * outcome of the mode and threshold checks are passed on, and rememberFluidSp decides how they are
 * combined.
 */
@Composable
fun TextUnit.fsspScreenPlain(
    sp: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    aboveQualifier: DpQualifier? = null,
    scaleFont: Boolean = true,
    clampToBounds: Boolean = false,
    roundPx: Boolean = false,
    maxSp: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isMode = getCurrentUiModeType() == uiMode
    // The qualifier is settled before the checks and does not depend on them; a null
    // aboveQualifier means SMALL_WIDTH.
    val targetQualifier = aboveQualifier ?: DpQualifier.SMALL_WIDTH
    val meetsCondition = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // True only when the current mode equals `uiMode` and the qualifier value is at least
    // `threshold`.
    val shouldUseThis = isMode && meetsCondition

    // The key is built from `sp`, not from the receiver, so two calls with the same `sp` but
    // different receivers build the same key.
    val baseValue = sp.toFloat()

    val keyType = if (scaleFont) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        clampToBounds,
        calcType = DimenCache.CalcType.FLUID,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        roundPx,
        valueType = keyType,
        maxSp
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // The two trailing arguments carry the threshold outcome and the receiver TextUnit unchanged.
    return rememberFluidSp(key, stamp, context, density, baseValue, configuration, targetQualifier, Inverter.DEFAULT, scaleFont, clampToBounds, roundPx, maxSp, shouldUseThis, this)
}

/**
 * Px form of fsspScreenPlain. The receiver is handed on as a px value instead of a TextUnit.
 */
@Composable
fun TextUnit.fsspScreenPlainPx(
    sp: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    aboveQualifier: DpQualifier? = null,
    scaleFont: Boolean = true,
    clampToBounds: Boolean = false,
    roundPx: Boolean = false,
    maxSp: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isMode = getCurrentUiModeType() == uiMode
    val targetQualifier = aboveQualifier ?: DpQualifier.SMALL_WIDTH
    val meetsCondition = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // Same combined mode-and-threshold test as fsspScreenPlain.
    val shouldUseThis = isMode && meetsCondition

    val baseValue = sp.toFloat()

    val keyType = if (scaleFont) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        clampToBounds,
        calcType = DimenCache.CalcType.FLUID,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        roundPx,
        valueType = keyType,
        maxSp
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // The receiver is converted to px with the current density before the call, so the px fallback
    // follows density and font scale.
    return rememberFluidSpPx(key, stamp, context, density, baseValue, configuration, targetQualifier, Inverter.DEFAULT, scaleFont, clampToBounds, roundPx, maxSp, shouldUseThis, with(density) { this@fsspScreenPlainPx.toPx() })
}

/**
 * Height-based variant of Number.fsspScreen. It uses the same branch choice, but its default
 * qualifier is HEIGHT instead of SMALL_WIDTH.
 */
@Composable
fun Number.fhspScreen(
    aboveValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    aboveQualifier: DpQualifier? = null,
    scaleFont: Boolean = true,
    clampToBounds: Boolean = false,
    roundPx: Boolean = false,
    maxSp: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isMode = getCurrentUiModeType() == uiMode
    val meetsCondition = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUseAbove = isMode && meetsCondition
    val baseValue = if (shouldUseAbove) aboveValue.toFloat() else this.toFloat()
    // A null aboveQualifier, or a failed check, scales by HEIGHT.
    val targetQualifier = if (shouldUseAbove) aboveQualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val keyType = if (scaleFont) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    // The arguments are positional, so their order must match the named calls above: base value,
    // landscape, clampToBounds, calc type, qualifier, inverter, roundPx, value type, maxSp.
    val key = DimenCache.buildKey(baseValue = baseValue, isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, clampToBounds, calcType = DimenCache.CalcType.FLUID, qualifier = targetQualifier, inverter = Inverter.DEFAULT, roundPx, valueType = keyType, maxSp)
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // It returns a TextUnit through rememberFluidSp, with the HEIGHT-based qualifier chosen above.
    return rememberFluidSp(key, stamp, context, density, baseValue, configuration, targetQualifier, Inverter.DEFAULT, scaleFont, clampToBounds, roundPx, maxSp)
}

/*
 * Resolves a text size from the receiver or an alternate size, depending on whether the current UI
 * mode equals a requested mode and a screen qualifier value reaches a threshold, then remembers
 * the fluid result. Every overload follows the same path: it reads context, configuration and
 * density from composition locals, decides the condition, picks the amount and qualifier, and
 * builds a DimenCache key. It then hands the key and a stamp to rememberFluidSp for sp results or
 * rememberFluidSpPx for pixel results. The overloads differ only in which amount and qualifier
 * they choose and in whether the receiver is passed through.
 */

// Composable overloads that resolve a fluid sp value, in sp or in pixels, from the
// current UI mode and a screen qualifier threshold, and remember the result.

//region fwspScreen

@Composable
fun Number.fwspScreen(
    matchedSize: Number,
    uiMode: UiModeType,
    onQualifier: DpQualifier,
    threshold: Number,
    thresholdQualifier: DpQualifier? = null,
    withFontScale: Boolean = true,
    cache: Boolean = false,
    adjust: Boolean = false,
    sensitivity: Float? = null
): TextUnit {
    // All three locals are read on every recomposition, so a configuration or density change
    // reaches both the condition check and the stamp.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Both tests must pass, and they are joined with &&, so a UI mode mismatch alone is enough to
    // fall back to the receiver.
    val uiModeMatches = getCurrentUiModeType() == uiMode
    // The comparison is inclusive: with threshold 600 and a qualifier value of exactly 600, the
    // qualifier test passes; with 599.9 it fails.
    val qualifierMatches = getQualifierValue(onQualifier, configuration) >= threshold.toFloat()
    val conditionsMet = uiModeMatches && qualifierMatches

    // Example: 16.fwspScreen(matchedSize = 20, ...) yields 20f when both tests pass and 16f
    // otherwise.
    val amount = if (conditionsMet) matchedSize.toFloat() else this.toFloat()
    // Width is the fallback for this overload, and thresholdQualifier is ignored unless the
    // conditions are met, so a mismatch always scales by width.
    val qual = if (conditionsMet) thresholdQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val inverter = Inverter.DEFAULT

    // The font-scale choice goes into the key as its own value type, so scaled and unscaled
    // results for the same amount get different keys.
    val valueType = if (withFontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // The key combines amount, landscape flag, cache flag, the FLUID calc type, qualifier,
    // inverter, adjust, value type and sensitivity, so changing any one of them changes the key.
    val key = DimenCache.buildKey(
        amount,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        cache,
        DimenCache.CalcType.FLUID,
        qual,
        inverter,
        adjust,
        valueType,
        sensitivity
    )

    // The stamp is built from a layout stamp over configuration and context, then extended with
    // density, and it goes to rememberFluidSp together with the key.
    return rememberFluidSp(
        key,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        amount,
        configuration,
        qual,
        inverter,
        withFontScale,
        cache,
        adjust,
        sensitivity
    )

}

//endregion

//region fhspScreen

@Composable
fun TextUnit.fhspScreen(
    matchedSize: Number,
    uiMode: UiModeType,
    onQualifier: DpQualifier,
    threshold: Number,
    thresholdQualifier: DpQualifier? = null,
    withFontScale: Boolean = true,
    cache: Boolean = false,
    adjust: Boolean = false,
    sensitivity: Float? = null
): TextUnit {
    // Same flow as fwspScreen, but the receiver is a TextUnit and height is the default qualifier.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val uiModeMatches = getCurrentUiModeType() == uiMode
    val qualifierMatches = getQualifierValue(onQualifier, configuration) >= threshold.toFloat()
    val conditionsMet = uiModeMatches && qualifierMatches

    // TextUnit.value is the raw number without its unit, so 14.sp contributes 14f.
    val amount = if (conditionsMet) matchedSize.toFloat() else this.value
    // Unlike the Number overloads, thresholdQualifier is used here whether or not the conditions
    // are met, with height as the default.
    val qual = thresholdQualifier ?: DpQualifier.HEIGHT
    val inverter = Inverter.DEFAULT
    val valueType = if (withFontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(
        amount,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        cache,
        DimenCache.CalcType.FLUID,
        qual,
        inverter,
        adjust,
        valueType,
        sensitivity
    )

    return rememberFluidSp(
        key,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        amount,
        configuration,
        qual,
        inverter,
        withFontScale,
        cache,
        adjust,
        sensitivity
    )
}

//endregion

//region fhspScreenPlain

@Composable
fun TextUnit.fhspScreenPlain(
    onSize: Number,
    uiMode: UiModeType,
    onQualifier: DpQualifier,
    threshold: Number,
    thresholdQualifier: DpQualifier? = null,
    withFontScale: Boolean = true,
    cache: Boolean = false,
    adjust: Boolean = false,
    sensitivity: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val uiModeMatches = getCurrentUiModeType() == uiMode
    val qualifierMatches = getQualifierValue(onQualifier, configuration) >= threshold.toFloat()
    val conditionsMet = uiModeMatches && qualifierMatches

    // The amount here is always onSize; the condition does not change the amount or the key, and
    // conditionsMet is passed on to rememberFluidSp instead.
    val amount = onSize.toFloat()
    val qual = thresholdQualifier ?: DpQualifier.HEIGHT
    val inverter = Inverter.DEFAULT

    val valueType = if (withFontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // The key is built only from onSize and the settings, so calls that share these produce the
    // same key whatever their receiver.
    val key = DimenCache.buildKey(
        amount,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        cache,
        DimenCache.CalcType.FLUID,
        qual,
        inverter,
        adjust,
        valueType,
        sensitivity
    )

    // The receiver is handed over as the plain size, used when the conditions are met
    return rememberFluidSp(
        key,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        amount,
        configuration,
        qual,
        inverter,
        withFontScale,
        cache,
        adjust,
        sensitivity,
        conditionsMet,
        this
    )
}

//endregion

//region fhspScreenPlainPx

@Composable
fun TextUnit.fhspScreenPlainPx(
    onSize: Number,
    uiMode: UiModeType,
    onQualifier: DpQualifier,
    threshold: Number,
    thresholdQualifier: DpQualifier? = null,
    withFontScale: Boolean = true,
    cache: Boolean = false,
    adjust: Boolean = false,
    sensitivity: Float? = null
): Float {
    // Pixel counterpart of fhspScreenPlain: it returns a Float rather than a TextUnit.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val uiModeMatches = getCurrentUiModeType() == uiMode
    val qualifierMatches = getQualifierValue(onQualifier, configuration) >= threshold.toFloat()
    val conditionsMet = uiModeMatches && qualifierMatches

    val amount = onSize.toFloat()
    val qual = thresholdQualifier ?: DpQualifier.HEIGHT
    val inverter = Inverter.DEFAULT

    // The pixel value types keep these results under different keys from the sp results of the
    // other overloads with the same arguments.
    val valueType = if (withFontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(
        amount,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        cache,
        DimenCache.CalcType.FLUID,
        qual,
        inverter,
        adjust,
        valueType,
        sensitivity
    )

    // The receiver is captured first because inside with(density) the bare this refers to the
    // Density, not to the TextUnit.
    val size = this
    // The receiver's pixel size is computed with the current density on every call, even when
    // conditionsMet is false.
    return rememberFluidSpPx(
        key,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        amount,
        configuration,
        qual,
        inverter,
        withFontScale,
        cache,
        adjust,
        sensitivity,
        conditionsMet,
        with(density) { size.toPx() }
    )
}

//endregion

//region fhspScreenPx

@Composable
fun Number.fhspScreenPx(
    matchedSize: Number,
    uiMode: UiModeType,
    onQualifier: DpQualifier,
    threshold: Number,
    thresholdQualifier: DpQualifier? = null,
    withFontScale: Boolean = true,
    cache: Boolean = false,
    adjust: Boolean = false,
    sensitivity: Float? = null
): Float {
    // Number receiver with a pixel result: the same flow as fwspScreen, but with height as the
    // default qualifier and rememberFluidSpPx as the final step.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val uiModeMatches = getCurrentUiModeType() == uiMode
    val qualifierMatches = getQualifierValue(onQualifier, configuration) >= threshold.toFloat()
    val conditionsMet = uiModeMatches && qualifierMatches

    // Example: 12.fhspScreenPx(matchedSize = 18, ...) computes from 18f when both tests pass and
    // from 12f otherwise.
    val amount = if (conditionsMet) matchedSize.toFloat() else this.toFloat()
    // thresholdQualifier only applies when the conditions hold; otherwise height is used, just as
    // fwspScreen falls back to width.
    val qual = if (conditionsMet) thresholdQualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val inverter = Inverter.DEFAULT

    val valueType = if (withFontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(
        amount,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        cache,
        DimenCache.CalcType.FLUID,
        qual,
        inverter,
        adjust,
        valueType,
        sensitivity
    )

    return rememberFluidSpPx(
        key,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        amount,
        configuration,
        qual,
        inverter,
        withFontScale,
        cache,
        adjust,
        sensitivity
    )
}

/**
 * TextUnit receiver with a pixel result; apart from the receiver type and the final step it
 * follows fhspScreen.
 */
@Composable
fun TextUnit.fhspScreenPx(
    matchedSize: Number,
    uiMode: UiModeType,
    onQualifier: DpQualifier,
    threshold: Number,
    thresholdQualifier: DpQualifier? = null,
    withFontScale: Boolean = true,
    cache: Boolean = false,
    adjust: Boolean = false,
    sensitivity: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val uiModeMatches = getCurrentUiModeType() == uiMode
    val qualifierMatches = getQualifierValue(onQualifier, configuration) >= threshold.toFloat()
    val conditionsMet = uiModeMatches && qualifierMatches

    // Taking the receiver's value drops its unit, so only the number enters the amount and the
    // key.
    val amount = if (conditionsMet) matchedSize.toFloat() else this.value
    // As in fhspScreen, thresholdQualifier applies even when the conditions fail.
    val qual = thresholdQualifier ?: DpQualifier.HEIGHT
    val inverter = Inverter.DEFAULT

    val valueType = if (withFontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(
        amount,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        cache,
        DimenCache.CalcType.FLUID,
        qual,
        inverter,
        adjust,
        valueType,
        sensitivity
    )

    // No plain size or conditionsMet is passed, so only the chosen amount and the settings in the
    // key shape the pixel result.
    return rememberFluidSpPx(
        key,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        amount,
        configuration,
        qual,
        inverter,
        withFontScale,
        cache,
        adjust,
        sensitivity
    )
}

//endregion

/*
 * Resolves text sizes that scale fluidly with the screen, choosing between two sizes when the
 * current UI mode equals a requested one and a screen qualifier reaches a minimum. Every function
 * first reads the context, configuration and density from the composition locals. It then builds a
 * DimenCache key from the inputs that shape the result and nests layoutRememberStamp inside
 * spRememberStamp to get a stamp. Both go to rememberFluidSp, which returns a TextUnit, or to
 * rememberFluidSpPx, which returns a Float in pixels. The Plain variants always size plainSize and
 * pass the match flag and a fallback on, instead of choosing a value up front.
 */

// Fluid sp size functions that read the current context, configuration and density,
// and remember a sized value for them.

@Composable
fun TextUnit.fwspScreen(
    matchedSize: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    minValue: Number,
    calcBasedOn: DpQualifier? = null,
    changeWithScale: Boolean = true,
    launchedEffect: Boolean = false,
    showLogs: Boolean = false,
    extraScale: Float? = null
): TextUnit {
    // Reading these composition locals here subscribes the call to them, so a change of
    // configuration or density recomposes it with fresh inputs.
    val localContext = LocalContext.current
    val localConfig = LocalConfiguration.current
    val localDensity = LocalDensity.current
    // Both conditions must hold. With the required mode current and a qualifier reading of 600
    // against a minValue of 600, matchedSize is used. A reading of 599, or a different mode, keeps
    // the receiver's own number.
    val hasUIMatch = getCurrentUiModeType() == uiMode
    val hasQualifierMatch = getQualifierValue(qualifier, localConfig) >= minValue.toFloat()
    val resolveWithUIMode = hasUIMatch && hasQualifierMatch
    // this.value is the bare number of the TextUnit, so 16.sp with no match contributes 16f.
    val calculatedValue = if (resolveWithUIMode) matchedSize.toFloat() else this.value
    // Without an explicit axis, the fluid calculation is based on width.
    val effectiveCalcBasedOn = calcBasedOn ?: DpQualifier.WIDTH
    // The value type marks whether font scale applies, so scaled and unscaled requests produce
    // different keys.
    val valueType = if (changeWithScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = localConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FLUID
    val inverter = Inverter.DEFAULT
    // The key is built from every input that changes the result here, including orientation and
    // extraScale, with the calc type fixed to FLUID and the inverter fixed to DEFAULT.
    val key = DimenCache.buildKey(calculatedValue, isLandscape, launchedEffect, calcType, effectiveCalcBasedOn, inverter, showLogs, valueType, extraScale)

    // The stamp is derived from configuration, context and density and travels next to the key
    // into rememberFluidSp.
    val resourceStamp = spRememberStamp(layoutRememberStamp(localConfig, localContext), localDensity)
    return rememberFluidSp(
        key,
        resourceStamp,
        localContext,
        localDensity,
        calculatedValue,
        localConfig,
        effectiveCalcBasedOn,
        inverter,
        changeWithScale,
        launchedEffect,
        showLogs,
        extraScale
    )
}

/**
 * This follows the same selection as the TextUnit version, but the receiver is a plain number and
 * the result is in pixels as a Float.
 */
@Composable
fun Number.fwspScreenPx(
    matchedSize: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    minValue: Number,
    calcBasedOn: DpQualifier? = null,
    changeWithScale: Boolean = true,
    launchedEffect: Boolean = false,
    showLogs: Boolean = false,
    extraScale: Float? = null
): Float {
    val localContext = LocalContext.current
    val localConfig = LocalConfiguration.current
    val localDensity = LocalDensity.current
    val hasUIMatch = getCurrentUiModeType() == uiMode
    val hasQualifierMatch = getQualifierValue(qualifier, localConfig) >= minValue.toFloat()
    val resolveWithUIMode = hasUIMatch && hasQualifierMatch
    val calculatedValue = if (resolveWithUIMode) matchedSize.toFloat() else this.toFloat()
    // Here calcBasedOn is honoured only when the match succeeded. A failed match with some other
    // qualifier given still computes on WIDTH.
    val effectiveCalcBasedOn = if (!resolveWithUIMode || calcBasedOn == null) DpQualifier.WIDTH else calcBasedOn
    // The pixel value types are separate from the sp types used by fwspScreen, so the same number
    // yields a different key in each.
    val valueType = if (changeWithScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = localConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FLUID
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(calculatedValue, isLandscape, launchedEffect, calcType, effectiveCalcBasedOn, inverter, showLogs, valueType, extraScale)

    val resourceStamp = spRememberStamp(layoutRememberStamp(localConfig, localContext), localDensity)
    return rememberFluidSpPx(
        key,
        resourceStamp,
        localContext,
        localDensity,
        calculatedValue,
        localConfig,
        effectiveCalcBasedOn,
        inverter,
        changeWithScale,
        launchedEffect,
        showLogs,
        extraScale
    )
}

/**
 * This is the pixel form of fwspScreen. Unlike the Number receiver, calcBasedOn applies whether or
 * not the match succeeded.
 */
@Composable
fun TextUnit.fwspScreenPx(
    matchedSize: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    minValue: Number,
    calcBasedOn: DpQualifier? = null,
    changeWithScale: Boolean = true,
    launchedEffect: Boolean = false,
    showLogs: Boolean = false,
    extraScale: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val hasUIMatch = getCurrentUiModeType() == uiMode
    val hasQualifierMatch = getQualifierValue(qualifier, configuration) >= minValue.toFloat()
    val isMatching = hasUIMatch && hasQualifierMatch
    val value = if (isMatching) matchedSize.toFloat() else this.value
    val dpQualifier = calcBasedOn ?: DpQualifier.WIDTH
    // The key arguments are passed inline, in the same order the other functions use.
    val cacheKey = DimenCache.buildKey(
        value,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        launchedEffect,
        DimenCache.CalcType.FLUID,
        dpQualifier,
        Inverter.DEFAULT,
        showLogs,
        if (changeWithScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
        extraScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberFluidSpPx(
        cacheKey,
        stamp,
        context,
        density,
        value,
        configuration,
        dpQualifier,
        Inverter.DEFAULT,
        changeWithScale,
        launchedEffect,
        showLogs,
        extraScale
    )
}

/**
 * The match is not applied here. plainSize is always the sized value, and isMatching together with
 * the receiver are handed to rememberFluidSp.
 */
@Composable
fun TextUnit.fwspScreenPlain(
    plainSize: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    minValue: Number,
    calcBasedOn: DpQualifier? = null,
    changeWithScale: Boolean = true,
    launchedEffect: Boolean = false,
    showLogs: Boolean = false,
    extraScale: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val hasUIMatch = getCurrentUiModeType() == uiMode
    val hasQualifierMatch = getQualifierValue(qualifier, configuration) >= minValue.toFloat()
    val isMatching = hasUIMatch && hasQualifierMatch
    // Width is the default axis whether or not the match holds.
    val dpQualifier = calcBasedOn ?: DpQualifier.WIDTH
    val value = plainSize.toFloat()
    val valueType = if (changeWithScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(value, isLandscape, launchedEffect, DimenCache.CalcType.FLUID, dpQualifier, Inverter.DEFAULT, showLogs, valueType, extraScale)
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFluidSp(
        key,
        stamp,
        context,
        density,
        value,
        configuration,
        dpQualifier,
        Inverter.DEFAULT,
        changeWithScale,
        launchedEffect,
        showLogs,
        extraScale,
        isMatching,
        this
    )
}

/**
 * This is the pixel form of fwspScreenPlain, with the same inputs and the same handling of the
 * match.
 */
@Composable
fun TextUnit.fwspScreenPlainPx(
    plainSize: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    minValue: Number,
    calcBasedOn: DpQualifier? = null,
    changeWithScale: Boolean = true,
    launchedEffect: Boolean = false,
    showLogs: Boolean = false,
    extraScale: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val hasUIMatch = getCurrentUiModeType() == uiMode
    val hasQualifierMatch = getQualifierValue(qualifier, configuration) >= minValue.toFloat()
    val isMatching = hasUIMatch && hasQualifierMatch
    val dpQualifier = calcBasedOn ?: DpQualifier.WIDTH
    val value = plainSize.toFloat()
    val valueType = if (changeWithScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(value, isLandscape, launchedEffect, DimenCache.CalcType.FLUID, dpQualifier, Inverter.DEFAULT, showLogs, valueType, extraScale)
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // The receiver is converted to pixels with the current density before it is passed, so the
    // fallback reaches rememberFluidSpPx already in pixels.
    val fallbackSize = this
    return rememberFluidSpPx(
        key,
        stamp,
        context,
        density,
        value,
        configuration,
        dpQualifier,
        Inverter.DEFAULT,
        changeWithScale,
        launchedEffect,
        showLogs,
        extraScale,
        isMatching,
        with(density) { fallbackSize.toPx() }
    )
}
