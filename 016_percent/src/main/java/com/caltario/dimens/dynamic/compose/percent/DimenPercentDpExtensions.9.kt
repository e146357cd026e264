/*
 * Computes percent-based sizes inside Compose, as a Float in dp or px. Each function reads the
 * configuration and context, plus density for the px forms, from composition locals. It then
 * checks whether the screen reaches a qualifier threshold; the psdp forms also require the current
 * UI mode type to match. From that it picks a percent and a reference qualifier, builds a
 * DimenCache key, and hands the key, a layout stamp and the same inputs to rememberPercentDp or
 * rememberPercentPxFromDp. Because they read composition locals, these functions can only be
 * called during composition.
 */
package com.caltario.dimens.dynamic.compose.percent

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Composable percent calculations that read the current configuration,
// qualifier and UI mode, then delegate to the remembered percent lookups.

@Composable
fun Dp.pwdpQualifierPlain(
    percentValue: Number,
    qualifier: DpQualifier,
    minQualifierValue: Number,
    baseQualifier: DpQualifier? = null,
    override: Boolean = false,
    clamp: Boolean = false,
    tag: Float? = null
): Float {
    // Reading these locals subscribes the caller to them, so a configuration change recomposes the
    // caller and this function runs again with the new values.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // The threshold is inclusive. A qualifier value of 600 with minQualifierValue 600 gives true,
    // and 599 gives false. The result is not used to pick a percent; it is passed as
    // defaultWhenNoQualifier, with the receiver as defaultValue.
    val isMatchQualifier =
        getQualifierValue(qualifier, configuration) >= minQualifierValue.toFloat()

    val percent = percentValue.toFloat()
    // Without a base qualifier, width is the reference. This differs from the psdp functions
    // below, which fall back to SMALL_WIDTH.
    val ref = baseQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key is built from the same percent, reference, inverter, clamp and tag values that are
    // passed to the lookup, so the key and the computation describe one request. ValueType.DP
    // keeps this key apart from the px sibling's key.
    val key = DimenCache.buildKey(
        percent,
        isLandscape,
        override,
        DimenCache.CalcType.PERCENT,
        ref,
        Inverter.DEFAULT,
        clamp,
        DimenCache.ValueType.DP,
        tag
    )
    val stamp = layoutRememberStamp(configuration, context)
    // The override flag is passed on as reverse.
    return rememberPercentDp(
        key = key,
        stamp = stamp,
        ctx = context,
        percent = percent,
        config = configuration,
        ref = ref,
        inv = Inverter.DEFAULT,
        reverse = override,
        clamp = clamp,
        tag = tag,
        defaultWhenNoQualifier = isMatchQualifier,
        defaultValue = this
    )
}

/**
 * Pixel twin of pwdpQualifierPlain. It differs in three ways: it uses ValueType.PX, it builds a
 * density-aware stamp, and it converts the receiver to pixels for the default value.
 */
@Composable
fun Dp.pwdpQualifierPlainPx(
    percentValue: Number,
    qualifier: DpQualifier,
    minQualifierValue: Number,
    baseQualifier: DpQualifier? = null,
    override: Boolean = false,
    clamp: Boolean = false,
    tag: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Density is needed twice: once to build the pixel stamp and once to turn the receiver Dp into
    // pixels.
    val density = LocalDensity.current
    val isMatchQualifier =
        getQualifierValue(qualifier, configuration) >= minQualifierValue.toFloat()

    val percent = percentValue.toFloat()
    val ref = baseQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        percent,
        isLandscape,
        override,
        DimenCache.CalcType.PERCENT,
        ref,
        Inverter.DEFAULT,
        clamp,
        DimenCache.ValueType.PX,
        tag
    )
    val stamp = layoutRememberStamp(configuration, context)
    // The pixel stamp is built from the layout stamp and the density, because a pixel result
    // depends on both.
    val pxStamp = pxRememberStamp(stamp, density)
    // Inside with(density), a plain this would mean the Density. The labelled
    // this@pwdpQualifierPlainPx picks the Dp receiver, and toPx is available because of the
    // Density scope.
    with(density) {
        return rememberPercentPxFromDp(
            key = key,
            stamp = pxStamp,
            ctx = context,
            density = density,
            percent = percent,
            config = configuration,
            ref = ref,
            inv = Inverter.DEFAULT,
            reverse = override,
            clamp = clamp,
            tag = tag,
            defaultWhenNoQualifier = isMatchQualifier,
            defaultValue = this@pwdpQualifierPlainPx.toPx()
        )
    }
}

/**
 * The receiver is the default percent, and other is the alternate percent. The alternate is used
 * only when both the UI mode type and the qualifier threshold match.
 */
@Composable
fun Number.psdpScreen(
    other: Number,
    uiModeType: UiModeType,
    clazzQualifier: DpQualifier, // for match ui
    minQualifierValue: Number,
    baseQualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    tag: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // Both conditions must hold. For example, with receiver 10 and other 20, a matching mode and a
    // qualifier value of 720 against a minimum of 600 give 20. If the mode differs, the result is
    // 10 whatever the qualifier is.
    val useAltPercent = currentUiModeType == uiModeType && getQualifierValue(
        clazzQualifier,
        configuration
    ) >= minQualifierValue.toFloat()
    val usePercent = if (useAltPercent) other.toFloat() else this.toFloat()

    // baseQualifier is honoured only on a match. Otherwise the reference is SMALL_WIDTH even when
    // a base qualifier is supplied.
    val ref = if (useAltPercent && baseQualifier != null) baseQualifier else DpQualifier.SMALL_WIDTH

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        usePercent,
        isLandscape,
        reverse,
        DimenCache.CalcType.PERCENT,
        ref,
        Inverter.DEFAULT,
        clamp,
        DimenCache.ValueType.DP,
        tag
    )
    val stamp = layoutRememberStamp(configuration, context)
    // No defaultWhenNoQualifier or defaultValue is passed here, unlike the Plain functions.
    return rememberPercentDp(
        key = key,
        stamp = stamp,
        ctx = context,
        percent = usePercent,
        config = configuration,
        ref = ref,
        inv = Inverter.DEFAULT,
        reverse = reverse,
        clamp = clamp,
        tag = tag
    )
}

/**
 * Pixel twin of Number.psdpScreen, with the same choice of percent and reference, a PX key and a
 * density-aware stamp.
 */
@Composable
fun Number.psdpScreenPx(
    other: Number,
    uiModeType: UiModeType,
    clazzQualifier: DpQualifier, // for match ui
    minQualifierValue: Number,
    baseQualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    tag: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = currentUiModeType == uiModeType &&
            getQualifierValue(clazzQualifier, configuration) >= minQualifierValue.toFloat()

    // The percent stays a Number here and is converted with toFloat in both the key and the
    // lookup, so both see the same value.
    val percent = if (isMatch) other else this
    val ref = if (isMatch && baseQualifier != null) baseQualifier else DpQualifier.SMALL_WIDTH

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        percent.toFloat(),
        isLandscape,
        reverse,
        DimenCache.CalcType.PERCENT,
        ref,
        Inverter.DEFAULT,
        clamp,
        DimenCache.ValueType.PX,
        tag
    )
    val stamp = layoutRememberStamp(configuration, context)

    val pxStamp = pxRememberStamp(stamp, density)

    with(density) {
        return rememberPercentPxFromDp(
            key = key,
            stamp = pxStamp,
            ctx = context,
            density = density,
            percent = percent.toFloat(),
            config = configuration,
            ref = ref,
            inv = Inverter.DEFAULT,
            reverse = reverse,
            clamp = clamp,
            tag = tag
        )
    }
}

/**
 * percentValue is used only on a match. Unlike the Number version, baseQualifier applies whether
 * or not the match holds.
 */
@Composable
fun Dp.psdpScreen(
    percentValue: Number,
    uiModeType: UiModeType,
    clazzQualifier: DpQualifier, // for match ui
    minQualifierValue: Number,
    baseQualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    tag: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isMatch = currentUiModeType == uiModeType &&
            getQualifierValue(clazzQualifier, configuration) >= minQualifierValue.toFloat()

    // The receiver's raw value stands in as the percent when the UI mode or qualifier doesn't match
    val percent = if (isMatch) percentValue.toFloat() else this.value
    // With no base qualifier, SMALL_WIDTH is the reference.
    val ref = baseQualifier ?: DpQualifier.SMALL_WIDTH

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        percent,
        isLandscape,
        reverse,
        DimenCache.CalcType.PERCENT,
        ref,
        Inverter.DEFAULT,
        clamp,
        DimenCache.ValueType.DP,
        tag
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberPercentDp(
        key = key,
        stamp = stamp,
        ctx = context,
        percent = percent,
        config = configuration,
        ref = ref,
        inv = Inverter.DEFAULT,
        reverse = reverse,
        clamp = clamp,
        tag = tag
    )
}

/**
 * Pixel twin of Dp.psdpScreen. It uses a PX key and a stamp that also covers density.
 */
@Composable
fun Dp.psdpScreenPx(
    percentValue: Number,
    uiModeType: UiModeType,
    clazzQualifier: DpQualifier, // for match ui
    minQualifierValue: Number,
    baseQualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    tag: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = currentUiModeType == uiModeType &&
            getQualifierValue(clazzQualifier, configuration) >= minQualifierValue.toFloat()

    // The receiver's raw value stands in as the percent when the UI mode or qualifier doesn't match
    val percent = if (isMatch) percentValue.toFloat() else this.value
    val ref = baseQualifier ?: DpQualifier.SMALL_WIDTH

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        percent,
        isLandscape,
        reverse,
        DimenCache.CalcType.PERCENT,
        ref,
        Inverter.DEFAULT,
        clamp,
        DimenCache.ValueType.PX,
        tag
    )
    val stamp = layoutRememberStamp(configuration, context)

    // The density-aware stamp goes to the pixel lookup in place of the plain layout stamp.
    val pxStamp = pxRememberStamp(stamp, density)

    with(density) {
        return rememberPercentPxFromDp(
            key = key,
            stamp = pxStamp,
            ctx = context,
            density = density,
            percent = percent,
            config = configuration,
            ref = ref,
            inv = Inverter.DEFAULT,
            reverse = reverse,
            clamp = clamp,
            tag = tag
        )
    }
}

/**
 * percentValue is always the percent here, whatever the match gives. The match result only travels
 * as defaultWhenNoQualifier, with the receiver as the default value. Compared with
 * pwdpQualifierPlain, this function also checks the UI mode type and falls back to SMALL_WIDTH
 * rather than WIDTH.
 */
@Composable
fun Dp.psdpScreenPlain(
    percentValue: Number,
    uiModeType: UiModeType,
    clazzQualifier: DpQualifier, // for match ui
    minQualifierValue: Number,
    baseQualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    tag: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isMatch = currentUiModeType == uiModeType &&
            getQualifierValue(clazzQualifier, configuration) >= minQualifierValue.toFloat()

    val percent = percentValue.toFloat()
    val ref = baseQualifier ?: DpQualifier.SMALL_WIDTH

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Same key layout as the other DP functions, so a call with equal inputs builds an equal key.
    val key = DimenCache.buildKey(
        percent, isLandscape, reverse, DimenCache.CalcType.PERCENT, ref, Inverter.DEFAULT,
        clamp, DimenCache.ValueType.DP, tag
    )
    val stamp = layoutRememberStamp(configuration, context)
    // Unlike Dp.psdpScreen, the receiver is passed through as defaultValue instead of being used
    // as the percent.
    return rememberPercentDp(
        key = key,
        stamp = stamp,
        ctx = context,
        percent = percent,
        config = configuration,
        ref = ref,
        inv = Inverter.DEFAULT,
        reverse = reverse,
        clamp = clamp,
        tag = tag,
        defaultWhenNoQualifier = isMatch,
        defaultValue = this
    )
}
