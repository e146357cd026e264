/*
 * Resolves a text size from the receiver or an alternate size, depending on whether the current UI
 * mode equals a requested mode and a screen qualifier value reaches a threshold, then remembers
 * the fluid result. Every overload follows the same path: it reads context, configuration and
 * density from composition locals, decides the condition, picks the amount and qualifier, and
 * builds a DimenCache key. It then hands the key and a stamp to rememberFluidSp for sp results or
 * rememberFluidSpPx for pixel results. The overloads differ only in which amount and qualifier
 * they choose and in whether the receiver is passed through.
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
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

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
