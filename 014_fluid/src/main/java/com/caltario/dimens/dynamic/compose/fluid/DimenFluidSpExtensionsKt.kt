/*
 * Resolves text sizes that scale fluidly with the screen, choosing between two sizes when the
 * current UI mode equals a requested one and a screen qualifier reaches a minimum. Every function
 * first reads the context, configuration and density from the composition locals. It then builds a
 * DimenCache key from the inputs that shape the result and nests layoutRememberStamp inside
 * spRememberStamp to get a stamp. Both go to rememberFluidSp, which returns a TextUnit, or to
 * rememberFluidSpPx, which returns a Float in pixels. The Plain variants always size plainSize and
 * pass the match flag and a fallback on, instead of choosing a value up front.
 */
@file:JvmName("DimenFluidSpExtensionsKt")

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
