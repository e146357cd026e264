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
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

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
