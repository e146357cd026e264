package com.caltario.dimens.dynamic.compose.diagonal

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
 * Diagonal sp in pixels: uses [valueAbove] with [axis] when the [qualifier] reaches [threshold],
 * otherwise the receiver with the smallest width.
 */
@Composable
fun Number.dgsspQualifierPx(
    valueAbove: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    keepAspect: Boolean = false,
    clampValue: Boolean = false,
    maxValue: Float? = null
): Float {
    // Reading these composition locals ties the result to the current configuration and density,
    // so a change triggers recomposition.
    val currentConfig = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The comparison is inclusive, so a qualifier value of exactly 600 with threshold 600 selects
    // valueAbove. The threshold is compared as Float whatever Number type is passed.
    val matches = getQualifierValue(qualifier, currentConfig) >= threshold.toFloat()
    val sizeSp = if (matches) valueAbove.toFloat() else toFloat()
    // The axis applies only when the qualifier matches. Otherwise the anchor falls back to
    // smallest width even if an axis was given. With threshold 600, axis HEIGHT and a qualifier
    // value of 480, the receiver is scaled against SMALL_WIDTH.
    val anchor = if (matches && axis != null) axis else DpQualifier.SMALL_WIDTH
    // The value type is part of the cache key. Pixel and TextUnit results, with and without scale,
    // for the same size therefore get separate entries.
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // Orientation goes into the key, so portrait and landscape results for the same size are
    // cached apart.
    val isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key is built from the same size, anchor and flags that are passed for the calculation.
    // Any input added to one must be added to the other, or a cached result could be returned for
    // different inputs. The stamp is derived from configuration, context and density.
    return rememberDiagonalSpPx(
        DimenCache.buildKey(
            sizeSp, isLandscape, keepAspect, DimenCache.CalcType.DIAGONAL,
            anchor, Inverter.DEFAULT, clampValue, valueType, maxValue
        ),
        spRememberStamp(layoutRememberStamp(currentConfig, context), density),
        context,
        density,
        sizeSp,
        currentConfig,
        anchor,
        Inverter.DEFAULT,
        withScale,
        keepAspect,
        clampValue,
        maxValue
    )
}

/**
 * Diagonal sp: uses [valueAbove] when the [qualifier] reaches [threshold], otherwise the receiver's value.
 */
@Composable
fun TextUnit.dgsspQualifier(
    valueAbove: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    keepAspect: Boolean = false,
    clampValue: Boolean = false,
    maxValue: Float? = null
): TextUnit {
    val currentConfig = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // value is the TextUnit's raw number, used as the sp size when the qualifier is below the
    // threshold.
    val sizeSp = if (getQualifierValue(qualifier, currentConfig) >= threshold.toFloat()) valueAbove.toFloat() else value
    // Here the axis applies on both branches, unlike the Number variants, where it counts only
    // after a match.
    val anchor = axis ?: DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberDiagonalSp(
        DimenCache.buildKey(
            sizeSp, isLandscape, keepAspect, DimenCache.CalcType.DIAGONAL,
            anchor, Inverter.DEFAULT, clampValue, valueType, maxValue
        ),
        spRememberStamp(layoutRememberStamp(currentConfig, context), density),
        context,
        density,
        sizeSp,
        currentConfig,
        anchor,
        Inverter.DEFAULT,
        withScale,
        keepAspect,
        clampValue,
        maxValue
    )
}

/**
 * Diagonal sp in pixels: uses [valueAbove] when the [qualifier] reaches [threshold], otherwise the receiver's value.
 */
@Composable
fun TextUnit.dgsspQualifierPx(
    valueAbove: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    keepAspect: Boolean = false,
    clampValue: Boolean = false,
    maxValue: Float? = null
): Float {
    val currentConfig = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val sizeSp = if (getQualifierValue(qualifier, currentConfig) >= threshold.toFloat()) valueAbove.toFloat() else value
    val anchor = axis ?: DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberDiagonalSpPx(
        DimenCache.buildKey(
            sizeSp, isLandscape, keepAspect, DimenCache.CalcType.DIAGONAL,
            anchor, Inverter.DEFAULT, clampValue, valueType, maxValue
        ),
        spRememberStamp(layoutRememberStamp(currentConfig, context), density),
        context,
        density,
        sizeSp,
        currentConfig,
        anchor,
        Inverter.DEFAULT,
        withScale,
        keepAspect,
        clampValue,
        maxValue
    )
}

/**
 * Diagonal sp from [valueAbove] when the [qualifier] reaches [threshold]; otherwise the receiver is returned unscaled.
 */
@Composable
fun TextUnit.dgsspQualifierPlain(
    valueAbove: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    keepAspect: Boolean = false,
    clampValue: Boolean = false,
    maxValue: Float? = null
): TextUnit {
    val currentConfig = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val matches = getQualifierValue(qualifier, currentConfig) >= threshold.toFloat()
    // The size is always valueAbove, so the cache key carries it even when the qualifier does not
    // match. matches and the receiver are handed on, and rememberDiagonalSp makes the fallback
    // choice.
    val sizeSp = valueAbove.toFloat()
    val anchor = axis ?: DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberDiagonalSp(
        DimenCache.buildKey(
            sizeSp, isLandscape, keepAspect, DimenCache.CalcType.DIAGONAL,
            anchor, Inverter.DEFAULT, clampValue, valueType, maxValue
        ),
        spRememberStamp(layoutRememberStamp(currentConfig, context), density),
        context,
        density,
        sizeSp,
        currentConfig,
        anchor,
        Inverter.DEFAULT,
        withScale,
        keepAspect,
        clampValue,
        maxValue,
        matches,
        this
    )
}

/**
 * Diagonal sp in pixels from [valueBelow] when the [qualifier] reaches [threshold];
 * otherwise the receiver converted to pixels without scaling.
 */
@Composable
fun TextUnit.dgsspQualifierPlainPx(
    valueBelow: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    keepAspect: Boolean = false,
    clampValue: Boolean = false,
    maxValue: Float? = null
): Float {
    val currentConfig = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val matches = getQualifierValue(qualifier, currentConfig) >= threshold.toFloat()
    // The size is valueBelow on both branches. The fallback is the receiver converted to pixels
    // with the current density, and it goes in alongside matches.
    val sizeSp = valueBelow.toFloat()
    val anchor = axis ?: DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberDiagonalSpPx(
        DimenCache.buildKey(
            sizeSp, isLandscape, keepAspect, DimenCache.CalcType.DIAGONAL,
            anchor, Inverter.DEFAULT, clampValue, valueType, maxValue
        ),
        spRememberStamp(layoutRememberStamp(currentConfig, context), density),
        context,
        density,
        sizeSp,
        currentConfig,
        anchor,
        Inverter.DEFAULT,
        withScale,
        keepAspect,
        clampValue,
        maxValue,
        matches,
        with(density) { this@dgsspQualifierPlainPx.toPx() }
    )
}

/**
 * Diagonal sp: uses [valueAbove] with [axis] when the [qualifier] reaches [threshold],
 * otherwise the receiver with the height.
 */
@Composable
fun Number.dghspQualifier(
    valueAbove: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    keepAspect: Boolean = false,
    clampValue: Boolean = false,
    maxValue: Float? = null
): TextUnit {
    val currentConfig = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Computed once because it picks both the size and the anchor below.
    val matches = getQualifierValue(qualifier, currentConfig) >= threshold.toFloat()
    val sizeSp = if (matches) valueAbove.toFloat() else toFloat()
    // Unlike the smallest-width variants, the fallback anchor here is HEIGHT.
    val anchor = if (matches && axis != null) axis else DpQualifier.HEIGHT
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberDiagonalSp(
        DimenCache.buildKey(
            sizeSp, isLandscape, keepAspect, DimenCache.CalcType.DIAGONAL,
            anchor, Inverter.DEFAULT, clampValue, valueType, maxValue
        ),
        spRememberStamp(layoutRememberStamp(currentConfig, context), density),
        context,
        density,
        sizeSp,
        currentConfig,
        anchor,
        Inverter.DEFAULT,
        withScale,
        keepAspect,
        clampValue,
        maxValue
    )
}
