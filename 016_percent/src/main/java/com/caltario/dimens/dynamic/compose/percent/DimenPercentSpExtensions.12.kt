/*
 * Composable helpers that choose a font size for a percent-based scaling calculation and return it
 * either as a TextUnit or as pixels. Each function reads context, configuration and density from
 * composition locals. It then tests whether the current UI mode type is the given one and whether
 * the qualifier value reaches the threshold, and picks the sp value and base qualifier. From these
 * it builds a DimenCache key out of the sp value, orientation, rounding, calc type, base
 * qualifier, inverter, safe-compute flag, value category and edge threshold. Key, stamp and all
 * inputs then go to rememberPercentSp or rememberPercentSpPx; the plain variants pass the match
 * result and default size onward instead of choosing here.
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
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

/**
 * Percent sp in px: uses [matchedSize] and [baseQualifier] when the current UI mode is [type] and the
 * [qualifier] value reaches [threshold]; otherwise uses [defaultSize] with width as base.
 */
@Composable
fun pwspScreenPx(
    defaultSize: Number,
    matchedSize: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    enableDpOnlyWidth: Boolean = true,
    enableRound: Boolean = false,
    enableSafeCompute: Boolean = false,
    edgeFullSideThreshold: Float? = null
): Float {
    // All three locals are read during composition, so this must be called from a composable; the
    // same context, configuration and density feed the key, the stamp and the calculation.
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    // Compares by reference identity with currentUiModeType, so the mode counts as matched only
    // when both refer to the same instance.
    val matchedType = currentUiModeType === type
    // Inclusive test after converting any Number to Float: with threshold 600, a qualifier value
    // of exactly 600 matches and 599.5 does not.
    val matchedThreshold = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // Both conditions must hold; the right mode with a qualifier value below the threshold still
    // falls back to defaultSize.
    val targetSp = if (matchedType && matchedThreshold) matchedSize.toFloat() else defaultSize.toFloat()
    // Unlike the TextUnit overloads, baseQualifier applies only on a match; on a miss the base is
    // always WIDTH, even when baseQualifier is given.
    val targetQualifier = if (matchedType && matchedThreshold) (baseQualifier ?: DpQualifier.WIDTH) else DpQualifier.WIDTH
    // enableDpOnlyWidth picks the px category with or without scale, so results computed with and
    // without it get different keys; the same flag is also passed to the calculation.
    val cacheCate = if (enableDpOnlyWidth) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // Only ORIENTATION_LANDSCAPE gives true; portrait and undefined both count as not landscape in
    // the key.
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Calc type and inverter are fixed, so these key entries are the same for every call in this
    // file.
    val cacheType = DimenCache.CalcType.PERCENT
    val inverter = Inverter.DEFAULT
    // The key goes first, then the stamp, which nests layoutRememberStamp (configuration and
    // context) inside spRememberStamp (adding density); the remaining arguments repeat the values
    // that built the key.
    return rememberPercentSpPx(
        DimenCache.buildKey(targetSp, isLandscape, enableRound, cacheType, targetQualifier, inverter, enableSafeCompute, cacheCate, edgeFullSideThreshold),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, targetSp, config, targetQualifier, inverter, enableDpOnlyWidth, enableRound, enableSafeCompute, edgeFullSideThreshold
    )
}

/**
 * Percent sp: uses [matchedSize] when the current UI mode is [type] and the [qualifier] value reaches
 * [threshold]; otherwise uses [defaultSize]. [baseQualifier] (width if null) is the base in both cases.
 */
@Composable
fun pwspScreen(
    defaultSize: TextUnit,
    matchedSize: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    enableDpOnlyWidth: Boolean = true,
    enableRound: Boolean = false,
    enableSafeCompute: Boolean = false,
    edgeFullSideThreshold: Float? = null
): TextUnit {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val matchedType = currentUiModeType === type
    val matchedThreshold = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // Only the number of defaultSize is taken: 14.sp gives 14f.
    val targetSp = if (matchedType && matchedThreshold) matchedSize.toFloat() else defaultSize.value
    // The base does not depend on the match: a non-null baseQualifier is used for both matched and
    // default sizes, and null means WIDTH.
    val targetQualifier = baseQualifier ?: DpQualifier.WIDTH
    // The non-px categories keep TextUnit results apart from px results in the cache key.
    val cacheCate = if (enableDpOnlyWidth) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheType = DimenCache.CalcType.PERCENT
    val inverter = Inverter.DEFAULT
    // Yields a TextUnit, while the Px variants yield a Float.
    return rememberPercentSp(
        DimenCache.buildKey(targetSp, isLandscape, enableRound, cacheType, targetQualifier, inverter, enableSafeCompute, cacheCate, edgeFullSideThreshold),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, targetSp, config, targetQualifier, inverter, enableDpOnlyWidth, enableRound, enableSafeCompute, edgeFullSideThreshold
    )
}

/**
 * Px version of [pwspScreen].
 */
@Composable
fun pwspScreenPx(
    defaultSize: TextUnit,
    matchedSize: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    enableDpOnlyWidth: Boolean = true,
    enableRound: Boolean = false,
    enableSafeCompute: Boolean = false,
    edgeFullSideThreshold: Float? = null
): Float {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val matchedType = currentUiModeType === type
    val matchedThreshold = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // As in pwspScreen, the default size contributes only its numeric value.
    val targetSp = if (matchedType && matchedThreshold) matchedSize.toFloat() else defaultSize.value
    // Base qualifier applies in both branches here, unlike the Number overload of pwspScreenPx.
    val targetQualifier = baseQualifier ?: DpQualifier.WIDTH
    // Px categories, so this key never matches one built by pwspScreen for the same size.
    val cacheCate = if (enableDpOnlyWidth) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheType = DimenCache.CalcType.PERCENT
    val inverter = Inverter.DEFAULT
    return rememberPercentSpPx(
        DimenCache.buildKey(targetSp, isLandscape, enableRound, cacheType, targetQualifier, inverter, enableSafeCompute, cacheCate, edgeFullSideThreshold),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, targetSp, config, targetQualifier, inverter, enableDpOnlyWidth, enableRound, enableSafeCompute, edgeFullSideThreshold
    )
}

/**
 * Plain variant of [pwspScreen]: always computes from [matchedSize] and hands the match result of
 * [type] and [qualifier], together with [defaultSize], to the remembered calculation.
 */
@Composable
fun pwspScreenPlain(
    defaultSize: TextUnit,
    matchedSize: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    enableDpOnlyWidth: Boolean = true,
    enableRound: Boolean = false,
    enableSafeCompute: Boolean = false,
    edgeFullSideThreshold: Float? = null
): TextUnit {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val matchedType = currentUiModeType === type
    val matchedThreshold = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // The match result does not pick a size here; it is handed, with defaultSize, to
    // rememberPercentSp as its last two arguments.
    val reverseConditionHit = matchedType && matchedThreshold
    // Always matchedSize; only this value, not defaultSize or the match result, enters the cache
    // key.
    val targetSp = matchedSize.toFloat()
    val targetQualifier = baseQualifier ?: DpQualifier.WIDTH
    val cacheCate = if (enableDpOnlyWidth) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheType = DimenCache.CalcType.PERCENT
    val inverter = Inverter.DEFAULT
    // Same key and stamp construction as pwspScreen, plus the two trailing arguments.
    return rememberPercentSp(
        DimenCache.buildKey(targetSp, isLandscape, enableRound, cacheType, targetQualifier, inverter, enableSafeCompute, cacheCate, edgeFullSideThreshold),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, targetSp, config, targetQualifier, inverter, enableDpOnlyWidth, enableRound, enableSafeCompute, edgeFullSideThreshold,
        reverseConditionHit, defaultSize
    )
}

/**
 * Px version of [pwspScreenPlain]; [defaultSize] is handed over already converted to px.
 */
@Composable
fun pwspScreenPlainPx(
    defaultSize: TextUnit,
    matchedSize: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    enableDpOnlyWidth: Boolean = true,
    enableRound: Boolean = false,
    enableSafeCompute: Boolean = false,
    edgeFullSideThreshold: Float? = null
): Float {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val matchedType = currentUiModeType === type
    val matchedThreshold = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // Computed exactly as in pwspScreenPlain and passed onward rather than used to choose a size.
    val reverseConditionHit = matchedType && matchedThreshold
    // matchedSize is the only size in the key here as well.
    val targetSp = matchedSize.toFloat()
    val targetQualifier = baseQualifier ?: DpQualifier.WIDTH
    val cacheCate = if (enableDpOnlyWidth) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheType = DimenCache.CalcType.PERCENT
    val inverter = Inverter.DEFAULT
    // defaultSize is converted to px with the current density before the call; Compose's
    // TextUnit.toPx accepts only sp units, so an em or unspecified size fails there.
    return rememberPercentSpPx(
        DimenCache.buildKey(targetSp, isLandscape, enableRound, cacheType, targetQualifier, inverter, enableSafeCompute, cacheCate, edgeFullSideThreshold),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, targetSp, config, targetQualifier, inverter, enableDpOnlyWidth, enableRound, enableSafeCompute, edgeFullSideThreshold,
        reverseConditionHit, with(density) { defaultSize.toPx() }
    )
}
