package com.caltario.dimens.dynamic.compose.power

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
 * Chooses the given size when the qualifier reaches the threshold and the receiver's size
 * otherwise, then scales the chosen size with the power calculation as sp.
 */
@Composable
fun TextUnit.pwsspQualifier(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    action: DpQualifier? = null,
    scale: Boolean = true,
    useHeightBase: Boolean = false,
    compensation: Boolean = false,
    maxDesignWidth: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentQc = getQualifierValue(qualifier, configuration)
    // The comparison is inclusive, so a qualifier value of 600 with a threshold of 600 counts as a
    // match.
    val isMatched = currentQc >= threshold.toFloat()
    // The receiver's raw number is taken regardless of its unit, so 14.sp and 14.em both give 14.
    val finalV = if (isMatched) value.toFloat() else this.value
    // The action qualifier applies whether or not the threshold matched. Only the size falls back
    // to the receiver when it does not match.
    val finalQ = action ?: DpQualifier.SMALL_WIDTH
    val type = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val baseId = layoutRememberStamp(configuration, context)

    // Every input that changes the result is part of the key, so calls that differ only in a flag
    // or qualifier never share a cached value. Orientation 2 is landscape.
    val cacheKey = DimenCache.buildKey(
        finalV, configuration.orientation == 2, useHeightBase, DimenCache.CalcType.POWER,
        finalQ, Inverter.DEFAULT, compensation, type, maxDesignWidth
    )

    // The stamp is derived from both the layout stamp and the current density, so either one
    // changing gives a new remember stamp.
    return rememberPowerSp(
        cacheKey, spRememberStamp(baseId, density), context, density, finalV, configuration,
        finalQ, Inverter.DEFAULT, scale, useHeightBase, compensation, maxDesignWidth
    )
}

/**
 * Returns pixels, with the receiver number as the fallback size.
 */
@Composable
fun Number.pwsspQualifierPx(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    action: DpQualifier? = null,
    scale: Boolean = true,
    useHeightBase: Boolean = false,
    compensation: Boolean = false,
    maxDesignWidth: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentQc = getQualifierValue(qualifier, configuration)
    val isMatched = currentQc >= threshold.toFloat()
    val finalV = (if (isMatched) value else this).toFloat()
    // Unlike the TextUnit variants, the action qualifier is used only on a match. Otherwise both
    // the size and the qualifier fall back, to the receiver and to smallest width.
    val finalQ = if (isMatched) (action ?: DpQualifier.SMALL_WIDTH) else DpQualifier.SMALL_WIDTH
    val type =
        if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val baseId = layoutRememberStamp(configuration, context)

    val cacheKey = DimenCache.buildKey(
        finalV,
        configuration.orientation == 2,
        useHeightBase,
        DimenCache.CalcType.POWER,
        finalQ,
        Inverter.DEFAULT,
        compensation,
        type,
        maxDesignWidth
    )

    return rememberPowerSpPx(
        cacheKey,
        spRememberStamp(baseId, density),
        context,
        density,
        finalV,
        configuration,
        finalQ,
        Inverter.DEFAULT,
        scale,
        useHeightBase,
        compensation,
        maxDesignWidth
    )
}

/**
 * Makes the same choice of size and qualifier as pwsspQualifier, but returns pixels.
 */
@Composable
fun TextUnit.pwsspQualifierPx(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    action: DpQualifier? = null,
    scale: Boolean = true,
    useHeightBase: Boolean = false,
    compensation: Boolean = false,
    maxDesignWidth: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentQc = getQualifierValue(qualifier, configuration)
    val isMatched = currentQc >= threshold.toFloat()
    val finalV = if (isMatched) value.toFloat() else this.value
    val finalQ = action ?: DpQualifier.SMALL_WIDTH
    val type =
        if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val baseId = layoutRememberStamp(configuration, context)

    val cacheKey = DimenCache.buildKey(
        finalV, configuration.orientation == 2, useHeightBase, DimenCache.CalcType.POWER,
        finalQ, Inverter.DEFAULT, compensation, type, maxDesignWidth
    )

    return rememberPowerSpPx(
        cacheKey, spRememberStamp(baseId, density), context, density, finalV, configuration,
        finalQ, Inverter.DEFAULT, scale, useHeightBase, compensation, maxDesignWidth
    )
}

// The scaled value is always computed; when the qualifier matches, the plain receiver size is used instead.
@Composable
fun TextUnit.pwsspQualifierPlain(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    changeQualifier: DpQualifier? = null,
    scale: Boolean = true,
    useHeightBase: Boolean = false,
    useHeight: Boolean = false,
    maxDesignWidth: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // The match result is not in the cache key. It is passed separately to choose between the
    // scaled value and the receiver.
    val isMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val finalV = value.toFloat()
    val finalQ = changeQualifier ?: DpQualifier.SMALL_WIDTH
    val type = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val baseId = layoutRememberStamp(configuration, context)

    // The useHeight flag fills the compensation slot here, so it both changes the result and keeps
    // cache entries apart.
    val cacheKey = DimenCache.buildKey(
        finalV, configuration.orientation == 2, useHeightBase, DimenCache.CalcType.POWER,
        finalQ, Inverter.DEFAULT, useHeight, type, maxDesignWidth
    )

    return rememberPowerSp(
        cacheKey, spRememberStamp(baseId, density), context, density, finalV, configuration,
        finalQ, Inverter.DEFAULT, scale, useHeightBase, useHeight, maxDesignWidth,
        isMatched, this
    )
}

// Pixel variant of pwsspQualifierPlain; the plain receiver size is converted to pixels with the current density.
@Composable
fun TextUnit.pwsspQualifierPlainPx(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    changeQualifier: DpQualifier? = null,
    scale: Boolean = true,
    useHeightBase: Boolean = false,
    useHeight: Boolean = false,
    maxDesignWidth: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val finalV = value.toFloat()
    val finalQ = changeQualifier ?: DpQualifier.SMALL_WIDTH
    val type =
        if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val baseId = layoutRememberStamp(configuration, context)

    val cacheKey = DimenCache.buildKey(
        finalV, configuration.orientation == 2, useHeightBase, DimenCache.CalcType.POWER,
        finalQ, Inverter.DEFAULT, useHeight, type, maxDesignWidth
    )

    // The receiver is converted with the current density, which only accepts an sp TextUnit.
    return rememberPowerSpPx(
        cacheKey, spRememberStamp(baseId, density), context, density, finalV, configuration,
        finalQ, Inverter.DEFAULT, scale, useHeightBase, useHeight, maxDesignWidth,
        isMatched, with(density) { this@pwsspQualifierPlainPx.toPx() }
    )
}

@Composable
fun Number.pwhspQualifier(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    action: DpQualifier? = null,
    scale: Boolean = true,
    useHeightBase: Boolean = false,
    compensation: Boolean = false,
    maxDesignWidth: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentQc = getQualifierValue(qualifier, configuration)
    val isMatched = currentQc >= threshold.toFloat()
    val finalV = (if (isMatched) value else this).toFloat()
    // Height is the default qualifier in this variant, and action replaces it only on a match.
    val finalQ = if (isMatched) action ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val type = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val baseId = layoutRememberStamp(configuration, context)

    val cacheKey = DimenCache.buildKey(
        finalV, configuration.orientation == 2, useHeightBase, DimenCache.CalcType.POWER,
        finalQ, Inverter.DEFAULT, compensation, type, maxDesignWidth
    )

    return rememberPowerSp(
        cacheKey, spRememberStamp(baseId, density), context, density, finalV, configuration,
        finalQ, Inverter.DEFAULT, scale, useHeightBase, compensation, maxDesignWidth
    )
}
