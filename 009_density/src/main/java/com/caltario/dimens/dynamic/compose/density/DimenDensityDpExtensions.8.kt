package com.caltario.dimens.dynamic.compose.density

import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * Density-scaled Dp: uses [largeValue] when the [qualifier] value reaches [threshold], otherwise the receiver.
 * The scaling axis is [axis], or [DpQualifier.HEIGHT] when none is given.
 */
@Composable
public fun Dp.dhdpQualifier(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    inverted: Boolean = false,
    clamped: Boolean = false,
    proportion: Float? = null,
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // A qualifier value equal to the threshold counts as large. With a threshold of 600 and a
    // value of 600, largeValue is used.
    val isLarge = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val dp = if (isLarge) largeValue.toFloat() else this.value
    // The dh variants fall back to HEIGHT when no axis is given, while the dw variants fall back
    // to WIDTH.
    val token = axis ?: DpQualifier.HEIGHT
    // The inverter is always DEFAULT here. It still goes into the key, so these entries do not mix
    // with entries built using another inverter.
    val inverter = Inverter.DEFAULT
    val orientation = configuration.orientation
    // The key is built from the chosen dp, not the receiver, so the large and small branches get
    // separate cache entries. The landscape flag, inverter, axis and proportion are in the key
    // too, so each combination is cached on its own. The layout stamp is passed separately so the
    // remembered value is recomputed when the configuration or context changes.
    return rememberDensityDp(
        DimenCache.buildKey(
            dp,
            orientation == ORIENTATION_LANDSCAPE,
            inverted,
            CalcType.DENSITY,
            token,
            inverter,
            clamped,
            ValueType.DP,
            proportion,
        ),
        layoutRememberStamp(configuration, context),
        context,
        dp,
        configuration,
        token,
        inverter,
        inverted,
        clamped,
        proportion,
    )
}

/** Pixel variant of [Dp.dhdpQualifier]. */
@Composable
public fun Dp.dhdpQualifierPx(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    inverted: Boolean = false,
    clamped: Boolean = false,
    proportion: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Density is read only in the pixel variants. It is needed both for the stamp and for the
    // dp-to-pixel conversion.
    val density = LocalDensity.current
    val isLarge = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // largeValue can be any Number and is narrowed to Float. An Int 24 becomes 24f.
    val dp = if (isLarge) largeValue.toFloat() else this.value
    val token = axis ?: DpQualifier.HEIGHT
    val inverter = Inverter.DEFAULT
    val orientation = configuration.orientation
    // pxRememberStamp adds density to the layout stamp, so a density change alone recomputes the
    // pixel result. ValueType.PX keeps this entry apart from the Dp entry for the same dp.
    return rememberDensityPxFromDp(
        DimenCache.buildKey(
            dp,
            orientation == ORIENTATION_LANDSCAPE,
            inverted,
            CalcType.DENSITY,
            token,
            inverter,
            clamped,
            ValueType.PX,
            proportion,
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        dp,
        configuration,
        token,
        inverter,
        inverted,
        clamped,
        proportion,
    )
}

/**
 * Density-scaled Dp of [value]; whether the [qualifier] value reaches [threshold] and the receiver
 * as the plain value are handed on to the remembered calculation.
 */
@Composable
public fun Dp.dhdpQualifierPlain(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    inverted: Boolean = false,
    clamped: Boolean = false,
    proportion: Float? = null,
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Unlike the non-plain variants, the scaled value is always the value parameter. The threshold
    // result and the receiver are passed to the remembered calculation instead of picking the dp
    // here.
    val isQualified = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val dp = value.toFloat()
    val token = axis ?: DpQualifier.HEIGHT
    val inverter = Inverter.DEFAULT
    return rememberDensityDp(
        DimenCache.buildKey(
            dp,
            configuration.orientation == ORIENTATION_LANDSCAPE,
            inverted,
            CalcType.DENSITY,
            token,
            inverter,
            clamped,
            ValueType.DP,
            proportion,
        ),
        layoutRememberStamp(configuration, context),
        context,
        dp,
        configuration,
        token,
        inverter,
        inverted,
        clamped,
        proportion,
        isQualified,
        this,
    )
}

/** Pixel variant of [Dp.dhdpQualifierPlain]; the plain value is the receiver converted to pixels. */
@Composable
public fun Dp.dhdpQualifierPlainPx(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    inverted: Boolean = false,
    clamped: Boolean = false,
    proportion: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The plain value is the receiver converted with the current density. For example, 10.dp at
    // density 2.5 gives 25f pixels.
    val isQualified = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val dp = value.toFloat()
    val token = axis ?: DpQualifier.HEIGHT
    val inverter = Inverter.DEFAULT
    return rememberDensityPxFromDp(
        DimenCache.buildKey(
            dp,
            configuration.orientation == ORIENTATION_LANDSCAPE,
            inverted,
            CalcType.DENSITY,
            token,
            inverter,
            clamped,
            ValueType.PX,
            proportion,
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        dp,
        configuration,
        token,
        inverter,
        inverted,
        clamped,
        proportion,
        isQualified,
        with(density) { this@dhdpQualifierPlainPx.toPx() },
    )
}

/**
 * When the [qualifier] value reaches [threshold], uses [largeValue] and [axis] (or [DpQualifier.WIDTH]);
 * otherwise the receiver with [DpQualifier.WIDTH].
 */
@Composable
public fun Number.dwdpQualifier(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    inverted: Boolean = false,
    clamped: Boolean = false,
    proportion: Float? = null,
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isLarge = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val dp = if (isLarge) largeValue.toFloat() else this.toFloat()
    // On this Number receiver, axis only applies when the large branch is taken. The small branch
    // always scales on WIDTH, whatever axis is passed.
    val token = if (isLarge) axis ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val inverter = Inverter.DEFAULT
    return rememberDensityDp(
        DimenCache.buildKey(
            dp,
            configuration.orientation == ORIENTATION_LANDSCAPE,
            inverted,
            CalcType.DENSITY,
            token,
            inverter,
            clamped,
            ValueType.DP,
            proportion,
        ),
        layoutRememberStamp(configuration, context),
        context,
        dp,
        configuration,
        token,
        inverter,
        inverted,
        clamped,
        proportion,
    )
}

/** Pixel variant of [Number.dwdpQualifier]. */
@Composable
public fun Number.dwdpQualifierPx(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    inverted: Boolean = false,
    clamped: Boolean = false,
    proportion: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLarge = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val dp = if (isLarge) largeValue.toFloat() else this.toFloat()
    // Same rule as the Dp-returning variant: axis is used only for largeValue, and the receiver
    // always scales on WIDTH.
    val token = if (isLarge) axis ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val inverter = Inverter.DEFAULT
    return rememberDensityPxFromDp(
        DimenCache.buildKey(
            dp,
            configuration.orientation == ORIENTATION_LANDSCAPE,
            inverted,
            CalcType.DENSITY,
            token,
            inverter,
            clamped,
            ValueType.PX,
            proportion,
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        dp,
        configuration,
        token,
        inverter,
        inverted,
        clamped,
        proportion,
    )
}

/**
 * Density-scaled Dp: uses [largeValue] when the [qualifier] value reaches [threshold], otherwise the receiver.
 * The scaling axis is [axis], or [DpQualifier.WIDTH] when none is given.
 */
@Composable
public fun Dp.dwdpQualifier(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    inverted: Boolean = false,
    clamped: Boolean = false,
    proportion: Float? = null,
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isLarge = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val dp = if (isLarge) largeValue.toFloat() else this.value
    // On a Dp receiver, axis applies in both branches, unlike the Number receiver. It falls back
    // to WIDTH when null.
    val token = axis ?: DpQualifier.WIDTH
    val inverter = Inverter.DEFAULT
    return rememberDensityDp(
        DimenCache.buildKey(
            dp,
            configuration.orientation == ORIENTATION_LANDSCAPE,
            inverted,
            CalcType.DENSITY,
            token,
            inverter,
            clamped,
            ValueType.DP,
            proportion,
        ),
        layoutRememberStamp(configuration, context),
        context,
        dp,
        configuration,
        token,
        inverter,
        inverted,
        clamped,
        proportion,
    )
}

/** Pixel variant of [Dp.dwdpQualifier]. */
@Composable
public fun Dp.dwdpQualifierPx(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    inverted: Boolean = false,
    clamped: Boolean = false,
    proportion: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLarge = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val dp = if (isLarge) largeValue.toFloat() else this.value
    val token = axis ?: DpQualifier.WIDTH
    val inverter = Inverter.DEFAULT
    return rememberDensityPxFromDp(
        DimenCache.buildKey(
            dp,
            configuration.orientation == ORIENTATION_LANDSCAPE,
            inverted,
            CalcType.DENSITY,
            token,
            inverter,
            clamped,
            ValueType.PX,
            proportion,
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        dp,
        configuration,
        token,
        inverter,
        inverted,
        clamped,
        proportion,
    )
}
