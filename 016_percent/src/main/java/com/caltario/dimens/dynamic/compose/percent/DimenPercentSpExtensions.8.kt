/*
 * Composable extensions that pick a base size by comparing one screen measurement, read through
 * getQualifierValue from the current Configuration, against a threshold, and then hand that base
 * to the percent SP calculation. Every function runs the same steps in order. It reads
 * configuration, context and density from composition locals, picks the base value and the axis,
 * builds a DimenCache key from every input that shapes the result, layers a density stamp over the
 * layout stamp, and passes all of it to rememberPercentSp or rememberPercentSpPx. TextUnit results
 * come back in sp and Px results come back as a Float in pixels. Plain variants always use the
 * explicit value and pass the threshold outcome and the receiver on instead.
 */
package com.caltario.dimens.dynamic.compose.percent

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

//region SpQualifier

/**
 * **Px SP Qualifier** — Picks one of two values based on a screen qualifier threshold,
 * then returns the responsive SP size in pixels.
 */
@Composable
fun Number.phspQualifierPx(
    aboveNum: Number,
    qualifier: DpQualifier,
    reference: Number,
    axis: DpQualifier? = null,
    scale: Boolean = true,
    minStrict: Boolean = false,
    multiplerStrict: Boolean = false,
    limitMin: Float? = null
): Float {
    // Reading these composition locals ties the call to the current configuration, context and
    // density, so a change in any of them recomposes it with fresh inputs.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val value = this.toFloat()
    // The measurement named by qualifier is compared with reference, and equality counts as
    // crossed: a width of 600 against a reference of 600 selects aboveNum.
    val actual = getQualifierValue(qualifier, config)
    // Example: with receiver 14, aboveNum 18 and reference 600, a reading of 599 keeps 14 and a
    // reading of 600 or more gives 18.
    val target = if (actual >= reference.toFloat()) aboveNum.toFloat() else value
    // The caller's axis applies only once the threshold is crossed; below it, or when axis is
    // null, the calculation uses HEIGHT.
    val targetAxis = if (actual >= reference.toFloat() && axis != null) axis else DpQualifier.HEIGHT
    // Scaled and unscaled pixel results get different value types, so their keys never coincide.
    val valueType = if (scale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE

    // Every input that changes the result goes into the key, including the landscape flag and
    // limitMin, so calls that differ only in orientation or scale get distinct keys.
    val key = DimenCache.buildKey(
        target, config.orientation == Configuration.ORIENTATION_LANDSCAPE, minStrict,
        CalcType.PERCENT, targetAxis, Inverter.DEFAULT, multiplerStrict, valueType, limitMin
    )
    // The stamp wraps the layout stamp of configuration and context with density, and it travels
    // separately from the key.
    val extra = spRememberStamp(layoutRememberStamp(config, context), density)

    // The remembered calculation receives the chosen target and axis, never the raw receiver.
    return rememberPercentSpPx(
        key, extra, context, density, target,
        config, targetAxis, Inverter.DEFAULT,
        scale, minStrict, multiplerStrict, limitMin
    )
}

/**
 * **SP Qualifier** — Picks one of two values based on a screen qualifier threshold,
 * then calculates the responsive SP size.
 *
 * ```kotlin
 * // If width >= 600dp, use 18 as base; otherwise use 14 as base
 * val fontSize = 14.pwspQualifier(18, DpQualifier.WIDTH, 600)
 * Text(text = "Hello", fontSize = fontSize)
 * ```
 *
 * @param aboveNum Value to use (in SP) when qualifier >= reference.
 * @param qualifier Which screen dimension to compare (e.g. WIDTH).
 * @param reference The threshold value.
 * @param axis Axis for the result after threshold is crossed (e.g. HEIGHT).
 * @param scale If `true`, applies font scale.
 * @param minStrict Strict clamping mode.
 * @param multiplerStrict Regulates the extent of size scaling via the user's physical display density.
 * @param limitMin Absolute minimum size in SP.
 * @return A responsive [TextUnit] in SP.
 */
@Composable
fun Number.pwspQualifier(
    aboveNum: Number,
    qualifier: DpQualifier,
    reference: Number,
    axis: DpQualifier? = null,
    scale: Boolean = true,
    minStrict: Boolean = false,
    multiplerStrict: Boolean = false,
    limitMin: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val value = this.toFloat()
    // Same inclusive comparison as above: a reading equal to reference counts as crossed.
    val actual = getQualifierValue(qualifier, config)
    val target = if (actual >= reference.toFloat()) aboveNum.toFloat() else value
    // Unlike the Px version above, the fallback axis here is WIDTH, so below the threshold, or
    // with no axis, the result is a width percentage.
    val targetAxis = if (actual >= reference.toFloat() && axis != null) axis else DpQualifier.WIDTH
    // TextUnit results use the SP value types, which keeps their keys apart from the pixel types
    // built for the same input.
    val valueType = if (scale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(
        target, config.orientation == Configuration.ORIENTATION_LANDSCAPE, minStrict,
        CalcType.PERCENT, targetAxis, Inverter.DEFAULT, multiplerStrict, valueType, limitMin
    )
    // Density is layered on the layout stamp the same way in every function of this file.
    val extra = spRememberStamp(layoutRememberStamp(config, context), density)

    return rememberPercentSp(
        key, extra, context, density, target,
        config, targetAxis, Inverter.DEFAULT,
        scale, minStrict, multiplerStrict, limitMin
    )
}

/**
 * **SP Qualifier** for the receiver value — Picks between explicit [aboveNum] and
 * the receiver’s value based on screen qualifier threshold, then calculates responsive SP.
 *
 * ```kotlin
 * // If width >= 600dp, use 18 as base; otherwise use the receiver value (14.sp)
 * val fontSize = 14.sp.phspQualifier(18, DpQualifier.WIDTH, 600)
 * ```
 *
 * @param aboveNum Value to use (in SP) when qualifier >= reference.
 * @param qualifier Which screen dimension to compare (e.g. WIDTH).
 * @param reference The threshold value.
 * @param axis Axis for the result (e.g. HEIGHT).
 * @param scale If `true`, applies font scale.
 * @param minStrict Strict clamping mode.
 * @param multiplerStrict Regulates the extent of size scaling via the user's physical display density.
 * @param limitMin Absolute minimum size in SP.
 * @return A responsive [TextUnit] in SP.
 */
@Composable
fun TextUnit.phspQualifier(
    aboveNum: Number,
    qualifier: DpQualifier,
    reference: Number,
    axis: DpQualifier? = null,
    scale: Boolean = true,
    minStrict: Boolean = false,
    multiplerStrict: Boolean = false,
    limitMin: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // For a TextUnit receiver, the bare sp number is the below-threshold base; 14.sp gives 14.
    val selfVal = this.value
    val actual = getQualifierValue(qualifier, config)
    val target = if (actual >= reference.toFloat()) aboveNum.toFloat() else selfVal
    // Here axis applies whether or not the threshold is crossed, and only a null axis falls back
    // to HEIGHT.
    val targetAxis = axis ?: DpQualifier.HEIGHT
    // The result is a TextUnit, so the SP types are used rather than the SP_PX types.
    val valueType = if (scale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(
        target, config.orientation == Configuration.ORIENTATION_LANDSCAPE, minStrict,
        CalcType.PERCENT, targetAxis, Inverter.DEFAULT, multiplerStrict, valueType, limitMin
    )
    val extra = spRememberStamp(layoutRememberStamp(config, context), density)

    return rememberPercentSp(
        key, extra, context, density, target,
        config, targetAxis, Inverter.DEFAULT,
        scale, minStrict, multiplerStrict, limitMin
    )
}

/**
 * **Px SP Qualifier** for the receiver value — Returns raw pixels instead of [TextUnit].
 * Useful when you need a raw float for Canvas operations.
 */
@Composable
fun TextUnit.phspQualifierPx(
    aboveNum: Number,
    qualifier: DpQualifier,
    reference: Number,
    axis: DpQualifier? = null,
    scale: Boolean = true,
    minStrict: Boolean = false,
    multiplerStrict: Boolean = false,
    limitMin: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // The receiver's sp number is the fallback base, exactly as in the TextUnit version above, but
    // the result comes back in pixels.
    val selfVal = this.value
    val actual = getQualifierValue(qualifier, config)
    val target = if (actual >= reference.toFloat()) aboveNum.toFloat() else selfVal
    // Axis selection ignores the threshold, matching the TextUnit variant rather than the Number
    // one.
    val targetAxis = axis ?: DpQualifier.HEIGHT
    // The SP_PX types keep this pixel result keyed apart from the sp result of the same target.
    val valueType = if (scale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(
        target, config.orientation == Configuration.ORIENTATION_LANDSCAPE, minStrict,
        CalcType.PERCENT, targetAxis, Inverter.DEFAULT, multiplerStrict, valueType, limitMin
    )
    val extra = spRememberStamp(layoutRememberStamp(config, context), density)

    return rememberPercentSpPx(
        key, extra, context, density, target,
        config, targetAxis, Inverter.DEFAULT,
        scale, minStrict, multiplerStrict, limitMin
    )
}

/**
 * Like [phspQualifier], but always calculates from [value]; the threshold result and
 * the receiver are handed on to the remembered calculation.
 */
@Composable
fun TextUnit.phspQualifierPlain(
    value: Number,
    qualifier: DpQualifier,
    reference: Number,
    axis: DpQualifier? = null,
    scale: Boolean = true,
    minStrict: Boolean = false,
    multiplerStrict: Boolean = false,
    limitMin: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val actual = getQualifierValue(qualifier, config)
    // The threshold outcome does not pick the base here; it is handed on as hasKey instead.
    val hasKey = actual >= reference.toFloat()
    // Target is value on both sides of the threshold, so the key built below does not change when
    // the threshold is crossed.
    val target = value.toFloat()
    val targetAxis = axis ?: DpQualifier.HEIGHT
    val valueType = if (scale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(
        target, config.orientation == Configuration.ORIENTATION_LANDSCAPE, minStrict,
        CalcType.PERCENT, targetAxis, Inverter.DEFAULT, multiplerStrict, valueType, limitMin
    )
    val extra = spRememberStamp(layoutRememberStamp(config, context), density)

    // Beyond the usual arguments, hasKey and the unchanged receiver are appended to the call.
    return rememberPercentSp(
        key, extra, context, density, target,
        config, targetAxis, Inverter.DEFAULT,
        scale, minStrict, multiplerStrict, limitMin, hasKey, this
    )
}

/** Px variant of [phspQualifierPlain]. */
@Composable
fun TextUnit.phspQualifierPlainPx(
    value: Number,
    qualifier: DpQualifier,
    reference: Number,
    axis: DpQualifier? = null,
    scale: Boolean = true,
    minStrict: Boolean = false,
    multiplerStrict: Boolean = false,
    limitMin: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val actual = getQualifierValue(qualifier, config)
    // Same inclusive comparison as the other variants: a reading equal to reference counts as
    // crossed.
    val hasKey = actual >= reference.toFloat()
    // As in the TextUnit plain variant, the explicit value is the base regardless of the
    // threshold.
    val target = value.toFloat()
    val targetAxis = axis ?: DpQualifier.HEIGHT
    // Pixel value types are used here because this variant returns a Float.
    val valueType = if (scale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(
        target, config.orientation == Configuration.ORIENTATION_LANDSCAPE, minStrict,
        CalcType.PERCENT, targetAxis, Inverter.DEFAULT, multiplerStrict, valueType, limitMin
    )
    val extra = spRememberStamp(layoutRememberStamp(config, context), density)

    // The receiver is converted to pixels with the current density before it is passed; for
    // example, 10.sp at density 2 with font scale 1 becomes 20f.
    return rememberPercentSpPx(
        key, extra, context, density, target,
        config, targetAxis, Inverter.DEFAULT,
        scale, minStrict, multiplerStrict, limitMin, hasKey,
        with(density) { this@phspQualifierPlainPx.toPx() }
    )
}
//endregion
