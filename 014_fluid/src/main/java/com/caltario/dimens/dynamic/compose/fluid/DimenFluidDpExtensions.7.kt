/*
 * Composable extensions that choose between two dp bases depending on whether a screen dimension
 * reaches a threshold, then scale the chosen base fluidly and return a Float in dp or px. Each
 * function reads the configuration and context from composition locals, measures the dimension
 * named by q through getQualifierValue, and compares it with threshold. It then builds a
 * DimenCache key from the chosen base, orientation, clamp flag, basis qualifier, inverter, invert
 * flag, value type and wrap. That key goes with a remember stamp to rememberFluidDp, or to
 * rememberFluidPxFromDp in the Px variants, which also fold LocalDensity into the stamp.
 */
package com.caltario.dimens.dynamic.compose.fluid

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Threshold spec + base dp on left. fhdp uses the height axis, fsdp the smallest width.
// FSDP/FHDP Qualifier: Threshold-based with left base (base-dp variants).
// Uses BASE dp calculated from smallest dimension (SW).
// When above threshold, scales using ABOVE (right) BASE dp.
// Always SMALL_WIDTH for below-threshold.
// Example: 16.fsdpQualifier(24, DpQualifier.SMALL_HEIGHT, 375) = scaleSW(16, C, swBasis) if sh < 375, else scaleSW(24, C, swBasis)
@Composable
fun Number.fsdpQualifier(
    above: Number,
    q: DpQualifier,
    threshold: Number,
    firstBasisQualifier: DpQualifier? = null,
    isClamped: Boolean = false,
    invertEnabled: Boolean = false,
    wrap: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val currentDim = getQualifierValue(q, config)
    // The test is inclusive. With threshold 600, a dimension of exactly 600 selects above, while
    // 599.9 selects the receiver. threshold is widened to Float before comparing.
    val useAbove = currentDim >= threshold.toFloat()
    val fBase = if (useAbove) above.toFloat() else this.toFloat()
    // CGCM: above-threshold -> firstBasis (SW default); below-threshold -> SW always
    val effectiveBasisQualifier = if (useAbove && firstBasisQualifier != null) firstBasisQualifier else DpQualifier.SMALL_WIDTH
    // The inverter is always Inverter.DEFAULT here, so callers can only switch inversion on or off
    // through invertEnabled.
    val inverter = Inverter.DEFAULT
    // Orientation is part of the key, so portrait and landscape results get separate entries.
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key is built from the base and basis already chosen by the threshold test, so crossing
    // the threshold yields a different key. ValueType.DP keeps these entries apart from the Px
    // variants' entries for the same base.
    val key = DimenCache.buildKey(fBase, isLandscape, isClamped, DimenCache.CalcType.FLUID, effectiveBasisQualifier, inverter, invertEnabled, DimenCache.ValueType.DP, wrap)
    val rememberStamp = layoutRememberStamp(config, ctx)
    return rememberFluidDp(key, rememberStamp, ctx, fBase, config, effectiveBasisQualifier, inverter, isClamped, invertEnabled, wrap)
}

/**
 * Pixel counterpart of Number.fsdpQualifier. It uses the same threshold and basis selection, but
 * keys with ValueType.PX, adds density to the stamp and resolves through rememberFluidPxFromDp.
 */
@Composable
fun Number.fsdpQualifierPx(
    above: Number,
    q: DpQualifier,
    threshold: Number,
    firstBasisQualifier: DpQualifier? = null,
    isClamped: Boolean = false,
    invertEnabled: Boolean = false,
    wrap: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val currentDim = getQualifierValue(q, config)
    val useAbove = currentDim >= threshold.toFloat()
    val fBase = if (useAbove) above.toFloat() else this.toFloat()
    val effectiveBasisQualifier = if (useAbove && firstBasisQualifier != null) firstBasisQualifier else DpQualifier.SMALL_WIDTH
    val inverter = Inverter.DEFAULT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(fBase, isLandscape, isClamped, DimenCache.CalcType.FLUID, effectiveBasisQualifier, inverter, invertEnabled, DimenCache.ValueType.PX, wrap)
    // Density is folded into the layout stamp, so the px result is tied to density as well as to
    // configuration and context.
    val rememberStamp = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberFluidPxFromDp(key, rememberStamp, ctx, density, fBase, config, effectiveBasisQualifier, inverter, isClamped, invertEnabled, wrap)
}

/**
 * Unlike the Number overload, the basis here is firstBasisQualifier in both branches when it is
 * given, and SMALL_WIDTH in both when it is null. Only the base switches at the threshold.
 */
@Composable
fun Dp.fsdpQualifier(
    above: Number,
    q: DpQualifier,
    threshold: Number,
    firstBasisQualifier: DpQualifier? = null,
    isClamped: Boolean = false,
    invertEnabled: Boolean = false,
    wrap: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val currentDim = getQualifierValue(q, config)
    val useAbove = currentDim >= threshold.toFloat()
    // Below the threshold, the receiver's raw dp value becomes the base; for example, 16.dp gives
    // 16f.
    val fBase = if (useAbove) above.toFloat() else this.value
    val effectiveBasisQualifier = firstBasisQualifier ?: DpQualifier.SMALL_WIDTH
    val inverter = Inverter.DEFAULT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(fBase, isLandscape, isClamped, DimenCache.CalcType.FLUID, effectiveBasisQualifier, inverter, invertEnabled, DimenCache.ValueType.DP, wrap)
    val rememberStamp = layoutRememberStamp(config, ctx)
    return rememberFluidDp(key, rememberStamp, ctx, fBase, config, effectiveBasisQualifier, inverter, isClamped, invertEnabled, wrap)
}

/**
 * Pixel form of Dp.fsdpQualifier, with the same basis rule and a density-aware stamp.
 */
@Composable
fun Dp.fsdpQualifierPx(
    above: Number,
    q: DpQualifier,
    threshold: Number,
    firstBasisQualifier: DpQualifier? = null,
    isClamped: Boolean = false,
    invertEnabled: Boolean = false,
    wrap: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val currentDim = getQualifierValue(q, config)
    val useAbove = currentDim >= threshold.toFloat()
    val fBase = if (useAbove) above.toFloat() else this.value
    val effectiveBasisQualifier = firstBasisQualifier ?: DpQualifier.SMALL_WIDTH
    val inverter = Inverter.DEFAULT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(fBase, isLandscape, isClamped, DimenCache.CalcType.FLUID, effectiveBasisQualifier, inverter, invertEnabled, DimenCache.ValueType.PX, wrap)
    val rememberStamp = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberFluidPxFromDp(key, rememberStamp, ctx, density, fBase, config, effectiveBasisQualifier, inverter, isClamped, invertEnabled, wrap)
}

// FSDP/FHDP Qualifier Plain: Threshold-based WITHOUT left base.
// Returns ABOVE (the receiver) when dimension >= threshold, else BASE.
// Example: 800.dp.fsdpQualifierPlain(70, DpQualifier.SMALL_WIDTH, 900) = 800 if sw >= 900, else 70
@Composable
fun Dp.fsdpQualifierPlain(
    base: Number,
    q: DpQualifier,
    threshold: Number,
    firstBasisQualifier: DpQualifier? = null,
    isClamped: Boolean = false,
    invertEnabled: Boolean = false,
    wrap: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val currentDim = getQualifierValue(q, config)
    // useAbove does not select the base here. Instead, it is forwarded together with the receiver
    // to rememberFluidDp.
    val useAbove = currentDim >= threshold.toFloat()
    // The base is always the base argument, whatever the threshold test gives.
    val fBase = base.toFloat()
    val effectiveBasisQualifier = firstBasisQualifier ?: DpQualifier.SMALL_WIDTH
    val inverter = Inverter.DEFAULT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(fBase, isLandscape, isClamped, DimenCache.CalcType.FLUID, effectiveBasisQualifier, inverter, invertEnabled, DimenCache.ValueType.DP, wrap)
    val rememberStamp = layoutRememberStamp(config, ctx)
    return rememberFluidDp(key, rememberStamp, ctx, fBase, config, effectiveBasisQualifier, inverter, isClamped, invertEnabled, wrap, useAbove, this)
}

/**
 * Pixel form of fsdpQualifierPlain, keyed with ValueType.PX and stamped with density.
 */
@Composable
fun Dp.fsdpQualifierPlainPx(
    base: Number,
    q: DpQualifier,
    threshold: Number,
    firstBasisQualifier: DpQualifier? = null,
    isClamped: Boolean = false,
    invertEnabled: Boolean = false,
    wrap: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val currentDim = getQualifierValue(q, config)
    val useAbove = currentDim >= threshold.toFloat()
    val fBase = base.toFloat()
    val effectiveBasisQualifier = firstBasisQualifier ?: DpQualifier.SMALL_WIDTH
    val inverter = Inverter.DEFAULT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(fBase, isLandscape, isClamped, DimenCache.CalcType.FLUID, effectiveBasisQualifier, inverter, invertEnabled, DimenCache.ValueType.PX, wrap)
    val rememberStamp = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    // The receiver is converted to pixels with the current density before being forwarded, so the
    // above-threshold value is in the same unit as the px result; for example, 800.dp at density 2
    // becomes 1600f.
    return rememberFluidPxFromDp(key, rememberStamp, ctx, density, fBase, config, effectiveBasisQualifier, inverter, isClamped, invertEnabled, wrap, useAbove, with(density) { this@fsdpQualifierPlainPx.toPx() })
}

// FHDP scales on the HEIGHT basis, FSDP on the SMALL_WIDTH basis.
// Example: 40.fhdpQualifier(56, DpQualifier.HEIGHT, 640) = scaleH(40, ...) if h < 640, else scaleH(56, HEIGHT, ...)
@Composable
fun Number.fhdpQualifier(
    above: Number,
    q: DpQualifier,
    threshold: Number,
    firstBasisQualifier: DpQualifier? = null,
    isClamped: Boolean = false,
    invertEnabled: Boolean = false,
    wrap: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val currentDim = getQualifierValue(q, config)
    // q only chooses which dimension is compared and is independent of the HEIGHT scaling basis. A
    // height-scaled value can therefore switch on a width threshold.
    val useAbove = currentDim >= threshold.toFloat()
    val fBase = if (useAbove) above.toFloat() else this.toFloat()
    // CGCM: above-threshold -> firstBasis (HEIGHT default); below-threshold -> HEIGHT always
    val effectiveBasisQualifier = if (useAbove && firstBasisQualifier != null) firstBasisQualifier else DpQualifier.HEIGHT
    val inverter = Inverter.DEFAULT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key is built with basis HEIGHT unless an above-threshold firstBasisQualifier applies, so
    // these entries stay apart from the SMALL_WIDTH fsdp entries for the same base.
    val key = DimenCache.buildKey(fBase, isLandscape, isClamped, DimenCache.CalcType.FLUID, effectiveBasisQualifier, inverter, invertEnabled, DimenCache.ValueType.DP, wrap)
    val rememberStamp = layoutRememberStamp(config, ctx)
    return rememberFluidDp(key, rememberStamp, ctx, fBase, config, effectiveBasisQualifier, inverter, isClamped, invertEnabled, wrap)
}

// Height-based fluid scaling in pixels, as a raw Float
@Composable
fun Number.fhdpQualifierPx(
    above: Number,
    q: DpQualifier,
    threshold: Number,
    firstBasisQualifier: DpQualifier? = null,
    isClamped: Boolean = false,
    invertEnabled: Boolean = false,
    wrap: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val currentDim = getQualifierValue(q, config)
    val useAbove = currentDim >= threshold.toFloat()
    val fBase = if (useAbove) above.toFloat() else this.toFloat()
    // CGCM: above-threshold -> firstBasis (HEIGHT default); below-threshold -> HEIGHT always
    val effectiveBasisQualifier = if (useAbove && firstBasisQualifier != null) firstBasisQualifier else DpQualifier.HEIGHT
    val inverter = Inverter.DEFAULT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.PX separates this entry from the dp entry fhdpQualifier stores for the same base
    // and basis.
    val key = DimenCache.buildKey(fBase, isLandscape, isClamped, DimenCache.CalcType.FLUID, effectiveBasisQualifier, inverter, invertEnabled, DimenCache.ValueType.PX, wrap)
    // As in the other Px variants, density joins the layout stamp, so a density change alone
    // produces a different stamp.
    val rememberStamp = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberFluidPxFromDp(key, rememberStamp, ctx, density, fBase, config, effectiveBasisQualifier, inverter, isClamped, invertEnabled, wrap)
}
