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
import com.caltario.dimens.dynamic.core.DimenCache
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
        value = value,
        isLandScape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        shouldRoundOff = roundResult,
        type = DimenCache.CalcType.FLUID,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        clamp = clamp,
        valueType = spValueType,
        limit = limit
    )
    // The stamp wraps the layout stamp of configuration and context with density. The value,
    // effective qualifier and flags used for the key are passed again for the calculation, so key
    // and result stay consistent.
    return rememberFluidSpPx(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, ctx), density),
        ctx = ctx,
        density = density,
        value = value,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        roundResult = roundResult,
        clamp = clamp,
        limit = limit,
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
        value = value,
        isLandScape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        shouldRoundOff = roundResult,
        type = DimenCache.CalcType.FLUID,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        clamp = clamp,
        valueType = sdpValueType,
        limit = limit
    )
    // sameOrientation goes in as shouldReturnPlain, and the untouched receiver goes in as
    // plainValue. rememberFluidSp is where these two arguments are read.
    return rememberFluidSp(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, ctx), density),
        ctx = ctx,
        density = density,
        value = value,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        roundResult = roundResult,
        clamp = clamp,
        limit = limit,
        shouldReturnPlain = sameOrientation,
        plainValue = this,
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
        value = value,
        isLandScape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        shouldRoundOff = roundResult,
        type = DimenCache.CalcType.FLUID,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        clamp = clamp,
        valueType = spValueType,
        limit = limit
    )
    // plainValue is the receiver converted to pixels with the current density, so it is a Float
    // like the computed result. For example, 14.sp at font scale 1 and density 2 gives 28f.
    return rememberFluidSpPx(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, ctx), density),
        ctx = ctx,
        density = density,
        value = value,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        roundResult = roundResult,
        clamp = clamp,
        limit = limit,
        shouldReturnPlain = sameOrientation,
        plainValue = with(density) { this@fsspRotatePlainPx.toPx() }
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
        value = value,
        isLandScape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        shouldRoundOff = roundResult,
        type = DimenCache.CalcType.FLUID,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        clamp = clamp,
        valueType = sdpValueType,
        limit = limit
    )
    return rememberFluidSp(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, ctx), density),
        ctx = ctx,
        density = density,
        value = value,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        roundResult = roundResult,
        clamp = clamp,
        limit = limit,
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
        value = value,
        isLandScape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        shouldRoundOff = roundResult,
        type = DimenCache.CalcType.FLUID,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        clamp = clamp,
        valueType = spValueType,
        limit = limit
    )
    return rememberFluidSpPx(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, ctx), density),
        ctx = ctx,
        density = density,
        value = value,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        roundResult = roundResult,
        clamp = clamp,
        limit = limit,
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
