package com.caltario.dimens.dynamic.compose.power

import android.content.res.Configuration.ORIENTATION_LANDSCAPE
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

// Power-based sp extension functions. When the current UI mode and the qualifier
// threshold both match, the custom value is used instead of the base value; the
// result is returned as sp or as pixels. The orientation only takes part in the cache key.
@Composable
public fun TextUnit.pwsspScreen(
    customValue: Number,
    uiModeType: UiModeType,
    fallbackQualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    useScale: Boolean = true,
    inc: Boolean = false,
    fixed: Boolean = false,
    multiplier: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = getCurrentUiModeType() == uiModeType
    // The comparison is inclusive: a qualifier value of 600 against a threshold of 600 counts as a
    // match. Both checks must hold, so a matching UI mode alone keeps the receiver's value.
    val isQualifierMatch = getQualifierValue(fallbackQualifier, configuration) >= threshold.toFloat()
    // Only the receiver's raw number is taken here; it is replaced by the custom value when both
    // checks pass.
    val baseValue = when {
        isMatch && isQualifierMatch -> customValue.toFloat()
        else -> value
    }
    // Without a base qualifier the smallest width is used, whether or not the custom value
    // applies.
    val resolvedQualifier = baseQualifier ?: DpQualifier.SMALL_WIDTH
    // The scale flag picks the value type, which is part of the key, so scaled and unscaled
    // results for the same number are cached separately.
    val valueType =
        if (useScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == ORIENTATION_LANDSCAPE
    // The key repeats baseValue, qualifier, inverter, flags and multiplier exactly as they are
    // passed below. Orientation enters only the key, so landscape and portrait are cached apart
    // while computing alike.
    return rememberPowerSp(
        key = DimenCache.buildKey(
            baseValue,
            isLandscape,
            inc,
            DimenCache.CalcType.POWER,
            resolvedQualifier,
            Inverter.DEFAULT,
            fixed,
            valueType,
            multiplier
        ),
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseValue = baseValue,
        configuration = configuration,
        baseQualifier = resolvedQualifier,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        inc = inc,
        fixed = fixed,
        multiplier = multiplier
    )
}

/**
 * Same selection as pwsspScreen, but the result is returned in pixels.
 */
@Composable
public fun TextUnit.pwsspScreenPx(
    customValue: Number,
    uiModeType: UiModeType,
    fallbackQualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    useScale: Boolean = true,
    inc: Boolean = false,
    fixed: Boolean = false,
    multiplier: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = getCurrentUiModeType() == uiModeType
    val isQualifierMatch = getQualifierValue(fallbackQualifier, configuration) >= threshold.toFloat()
    val baseValue = when {
        isMatch && isQualifierMatch -> customValue.toFloat()
        else -> value
    }
    val resolvedQualifier = baseQualifier ?: DpQualifier.SMALL_WIDTH
    // SP_PX value types keep these pixel results apart from the sp results of pwsspScreen for the
    // same arguments.
    val valueType =
        if (useScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == ORIENTATION_LANDSCAPE
    return rememberPowerSpPx(
        key = DimenCache.buildKey(
            baseValue,
            isLandscape,
            inc,
            DimenCache.CalcType.POWER,
            resolvedQualifier,
            Inverter.DEFAULT,
            fixed,
            valueType,
            multiplier
        ),
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseValue = baseValue,
        configuration = configuration,
        baseQualifier = resolvedQualifier,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        inc = inc,
        fixed = fixed,
        multiplier = multiplier
    )
}

// Plain variants always scale the custom value and, when both conditions match,
// hand the receiver over to be removed from the result.
@Composable
public fun TextUnit.pwsspScreenPlain(
    customValue: Number,
    uiModeType: UiModeType,
    fallbackQualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    useScale: Boolean = true,
    inc: Boolean = false,
    fixed: Boolean = false,
    multiplier: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = getCurrentUiModeType() == uiModeType
    val isQualifierMatch = getQualifierValue(fallbackQualifier, configuration) >= threshold.toFloat()
    val removedPx = isMatch && isQualifierMatch
    val resolvedQualifier = baseQualifier ?: DpQualifier.SMALL_WIDTH
    // Unlike pwsspScreen, the custom value is scaled whether or not the conditions match. The
    // match decides only whether the receiver is removed.
    val baseValue = customValue.toFloat()
    val valueType =
        if (useScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == ORIENTATION_LANDSCAPE
    // toRemoveSp is the receiver itself, still in sp. The Px variant converts it to pixels first.
    return rememberPowerSp(
        key = DimenCache.buildKey(
            baseValue,
            isLandscape,
            inc,
            DimenCache.CalcType.POWER,
            resolvedQualifier,
            Inverter.DEFAULT,
            fixed,
            valueType,
            multiplier
        ),
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseValue = baseValue,
        configuration = configuration,
        baseQualifier = resolvedQualifier,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        inc = inc,
        fixed = fixed,
        multiplier = multiplier,
        needToRemove = removedPx,
        toRemoveSp = this
    )
}

@Composable
public fun TextUnit.pwsspScreenPlainPx(
    customValue: Number,
    uiModeType: UiModeType,
    fallbackQualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    useScale: Boolean = true,
    inc: Boolean = false,
    fixed: Boolean = false,
    multiplier: Float? = null
): Float {
    // Same selection as pwsspScreenPlain, but the result and the removed amount are both in
    // pixels.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = getCurrentUiModeType() == uiModeType
    val isQualifierMatch = getQualifierValue(fallbackQualifier, configuration) >= threshold.toFloat()
    val removedPx = isMatch && isQualifierMatch
    val resolvedQualifier = baseQualifier ?: DpQualifier.SMALL_WIDTH
    val baseValue = customValue.toFloat()
    val valueType =
        if (useScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == ORIENTATION_LANDSCAPE
    // The receiver is converted with the current density before this call, even when nothing is to
    // be removed. Compose converts only sp TextUnits to pixels, so an em or unspecified receiver
    // fails here.
    return rememberPowerSpPx(
        key = DimenCache.buildKey(
            baseValue,
            isLandscape,
            inc,
            DimenCache.CalcType.POWER,
            resolvedQualifier,
            Inverter.DEFAULT,
            fixed,
            valueType,
            multiplier
        ),
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseValue = baseValue,
        configuration = configuration,
        baseQualifier = resolvedQualifier,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        inc = inc,
        fixed = fixed,
        multiplier = multiplier,
        needToRemove = removedPx,
        toRemoveSp = with(density) { this@pwsspScreenPlainPx.toPx() }
    )
}

/**
 * Height-based variant with a plain number receiver. The receiver is used by default, and other
 * replaces it when the UI mode matches and the fallback qualifier reaches the threshold. The
 * result is returned as sp.
 */
@Composable
public fun Number.pwhspScreen(
    other: Number,
    uiModeType: UiModeType,
    fallbackQualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    useScale: Boolean = true,
    inc: Boolean = false,
    fixed: Boolean = false,
    multiplier: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = getCurrentUiModeType() == uiModeType
    val isQualifierMatch = getQualifierValue(fallbackQualifier, configuration) >= threshold.toFloat()
    val useOther = isMatch && isQualifierMatch
    val baseValue = when {
        useOther -> other.toFloat()
        else -> toFloat()
    }
    val resolvedQualifier = when {
        // baseQualifier counts only when both conditions match. Otherwise the value is always
        // measured against HEIGHT, so on non-matching screens a caller's baseQualifier has no
        // effect.
        useOther -> baseQualifier ?: DpQualifier.HEIGHT
        else -> DpQualifier.HEIGHT
    }
    val valueType =
        if (useScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == ORIENTATION_LANDSCAPE
    return rememberPowerSp(
        key = DimenCache.buildKey(
            baseValue,
            isLandscape,
            inc,
            DimenCache.CalcType.POWER,
            resolvedQualifier,
            Inverter.DEFAULT,
            fixed,
            valueType,
            multiplier
        ),
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseValue = baseValue,
        configuration = configuration,
        baseQualifier = resolvedQualifier,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        inc = inc,
        fixed = fixed,
        multiplier = multiplier
    )
}

/**
 * Pixel counterpart of pwhspScreen with the same selection rules.
 */
@Composable
public fun Number.pwhspScreenPx(
    other: Number,
    uiModeType: UiModeType,
    fallbackQualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    useScale: Boolean = true,
    inc: Boolean = false,
    fixed: Boolean = false,
    multiplier: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = getCurrentUiModeType() == uiModeType
    val isQualifierMatch = getQualifierValue(fallbackQualifier, configuration) >= threshold.toFloat()
    val useOther = isMatch && isQualifierMatch
    val baseValue = when {
        useOther -> other.toFloat()
        else -> toFloat()
    }
    // As in pwhspScreen, baseQualifier counts only when other is used, and HEIGHT is used
    // otherwise.
    val resolvedQualifier = when {
        useOther -> baseQualifier ?: DpQualifier.HEIGHT
        else -> DpQualifier.HEIGHT
    }
    val valueType =
        if (useScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == ORIENTATION_LANDSCAPE
    return rememberPowerSpPx(
        key = DimenCache.buildKey(
            baseValue,
            isLandscape,
            inc,
            DimenCache.CalcType.POWER,
            resolvedQualifier,
            Inverter.DEFAULT,
            fixed,
            valueType,
            multiplier
        ),
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseValue = baseValue,
        configuration = configuration,
        baseQualifier = resolvedQualifier,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        inc = inc,
        fixed = fixed,
        multiplier = multiplier
    )
}
