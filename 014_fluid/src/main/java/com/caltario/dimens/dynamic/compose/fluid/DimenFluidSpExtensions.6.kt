/*
 * Composables that turn an SP amount into a fluid size, returned as a TextUnit or as pixels. The
 * raw value is picked by whether the current UiMode equals a target mode, or by whether a screen
 * qualifier reaches a dp threshold. Each function follows the same steps: read configuration,
 * context and density from the composition; resolve the raw value and qualifier; choose a cache
 * value type; build a stamp and a DimenCache key; then delegate to rememberFluidSp or
 * rememberFluidSpPx. The key and the stamp must be built from the same resolved values that are
 * handed to the engine.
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
