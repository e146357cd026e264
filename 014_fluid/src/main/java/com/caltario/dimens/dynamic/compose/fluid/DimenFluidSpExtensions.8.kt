/*
 * Computes fluid text sizes in Compose that switch on a screen qualifier. Each function reads the
 * current configuration, context and density, compares the qualifier's value with a threshold, and
 * uses the result to pick the base size and scaling axis. It then builds a DimenCache key from
 * size, orientation, clamp, axis, reverse, value type and standard size, and derives a remember
 * stamp from layout and density. Both are handed to rememberFluidSp or rememberFluidSpPx. TextUnit
 * results use sp value types and Float results use px value types, so the two never share cache
 * entries. Every function reads composition locals and must be called from composition.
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
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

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
