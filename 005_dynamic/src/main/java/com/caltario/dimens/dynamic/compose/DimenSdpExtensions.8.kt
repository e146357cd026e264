package com.caltario.dimens.dynamic.compose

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

// Height- and width-qualified dp and px lookups that read the current
// configuration and density and return a scaled value.

// ───────────────────────────────────────────────────────────────────────────
// Height qualifier
// ───────────────────────────────────────────────────────────────────────────

@Composable
fun Dp.hdpQualifierPlain(
    baseline: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isInPoint: Boolean = false,
    approximateWidth: Float? = null
): Float {
    // This is the plain variant. The scaled value always starts from baseline. The threshold
    // result and the receiver go to rememberScaledDp as separate arguments instead of being used
    // to pick the base value here. With no reference qualifier, scaling is measured against
    // HEIGHT.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // The comparison is inclusive: a qualifier value of 600 against a threshold of 600 counts as
    // in threshold. The Number threshold is narrowed to Float before comparing.
    val isInThreshold = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val baseValue = baseline.toFloat()
    val finalQualifier = referenceQualifier ?: DpQualifier.HEIGHT
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key carries orientation, inversion, qualifier, point mode, value type and approximate
    // width. A change in any of them gives a different key. DP and PX results built from the same
    // inputs differ in value type, so their keys differ.
    val key = DimenCache.buildKey(
        baseValue,
        isLand,
        isInverted,
        DimenCache.CalcType.SCALED,
        finalQualifier,
        Inverter.DEFAULT,
        isInPoint,
        DimenCache.ValueType.DP,
        approximateWidth
    )
    val rememberStamp = layoutRememberStamp(config, context)
    val stableScaled = rememberScaledDp(
        key = key,
        rememberStamp = rememberStamp,
        context = context,
        baseline = baseValue,
        config = config,
        referenceQualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        isInverted = isInverted,
        isInPoint = isInPoint,
        approximateWidth = approximateWidth,
        isInThreshold = isInThreshold,
        stableScaledOtherwise = this
    )
    return stableScaled
}

/**
 * This is the px twin of hdpQualifierPlain. It uses the same key inputs except ValueType.PX, and
 * the receiver is converted to pixels before being passed on.
 */
@Composable
fun Dp.hdpQualifierPlainPx(
    baseline: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isInPoint: Boolean = false,
    approximateWidth: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isInThreshold = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val baseValue = baseline.toFloat()
    val finalQualifier = referenceQualifier ?: DpQualifier.HEIGHT
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        baseValue, isLand, isInverted, DimenCache.CalcType.SCALED,
        finalQualifier, Inverter.DEFAULT, isInPoint, DimenCache.ValueType.PX, approximateWidth
    )
    // Density is folded into the stamp on top of the layout stamp, because a pixel result depends
    // on density even when configuration and context are unchanged.
    val rememberStamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    // The receiver is converted with the current density so the value passed alongside
    // isInThreshold is in pixels, the same unit as the PX result. For example, 8.dp at density 2.0
    // gives 16f.
    val stableScaledOtherwise = with(density) { toPx() }
    return rememberScaledPxFromDp(
        key = key,
        rememberStamp = rememberStamp,
        baseline = baseValue,
        config = config,
        context = context,
        density = density,
        referenceQualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        isInverted = isInverted,
        isInPoint = isInPoint,
        approximateWidth = approximateWidth,
        isInThreshold = isInThreshold,
        stableScaledOtherwise = stableScaledOtherwise
    )
}

// ───────────────────────────────────────────────────────────────────────────
// Width qualifier
// ───────────────────────────────────────────────────────────────────────────

@Composable
fun wdpQualifier(
    baseline: Number,
    widthValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isInPoint: Boolean = false,
    approximateWidth: Float? = null
): Float {
    // This picks between two base values: widthValue once the qualifier reaches threshold,
    // baseline otherwise. Example with baseline 16, widthValue 24 and threshold 600: a qualifier
    // value of 720 scales 24 against referenceQualifier (or WIDTH). A value of 500 scales 16
    // against WIDTH.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val isInThreshold = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val baseValue = if (isInThreshold) widthValue.toFloat() else baseline.toFloat()
    // The custom reference qualifier only applies once the threshold is met.
    val finalQualifier = if (isInThreshold) referenceQualifier
        ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // baseValue and finalQualifier both follow the threshold result, so the two branches can
    // produce different keys.
    val key = DimenCache.buildKey(
        baseValue, isLand, isInverted, DimenCache.CalcType.SCALED,
        finalQualifier, Inverter.DEFAULT, isInPoint, DimenCache.ValueType.DP, approximateWidth
    )
    val rememberStamp = layoutRememberStamp(config, context)
    return rememberScaledDp(
        key = key,
        rememberStamp = rememberStamp,
        context = context,
        baseline = baseValue,
        config = config,
        referenceQualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        isInverted = isInverted,
        isInPoint = isInPoint,
        approximateWidth = approximateWidth
    )
}

/**
 * This is the px twin of wdpQualifier. It uses ValueType.PX and a stamp that also depends on
 * density.
 */
@Composable
fun wdpQualifierPx(
    baseline: Number,
    widthValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isInPoint: Boolean = false,
    approximateWidth: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isInThreshold = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val baseValue = if (isInThreshold) widthValue.toFloat() else baseline.toFloat()
    // The custom reference qualifier only applies once the threshold is met.
    val finalQualifier = if (isInThreshold) referenceQualifier
        ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        baseValue, isLand, isInverted, DimenCache.CalcType.SCALED,
        finalQualifier, Inverter.DEFAULT, isInPoint, DimenCache.ValueType.PX, approximateWidth
    )
    val rememberStamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    return rememberScaledPxFromDp(
        key = key,
        rememberStamp = rememberStamp,
        baseline = baseValue,
        config = config,
        context = context,
        density = density,
        referenceQualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        isInverted = isInverted,
        isInPoint = isInPoint,
        approximateWidth = approximateWidth
    )
}

/**
 * Here the receiver is the below-threshold value. With 12.dp and baseline 20, a qualifier under
 * the threshold scales 12 and one at or above it scales 20. referenceQualifier applies on both
 * sides, unlike the non-receiver wdpQualifier, where it applies only past the threshold.
 */
@Composable
fun Dp.wdpQualifier(
    baseline: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isInPoint: Boolean = false,
    approximateWidth: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // Past the threshold the given baseline replaces the receiver value.
    val baseValue = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) baseline.toFloat() else value
    val finalQualifier = referenceQualifier ?: DpQualifier.WIDTH
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        baseValue, isLand, isInverted, DimenCache.CalcType.SCALED,
        finalQualifier, Inverter.DEFAULT, isInPoint, DimenCache.ValueType.DP, approximateWidth
    )
    val rememberStamp = layoutRememberStamp(config, context)
    return rememberScaledDp(
        key = key,
        rememberStamp = rememberStamp,
        baseline = baseValue,
        config = config,
        context = context,
        referenceQualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        isInverted = isInverted,
        isInPoint = isInPoint,
        approximateWidth = approximateWidth
    )
}

/**
 * This is the px twin of Dp.wdpQualifier. It uses ValueType.PX and a stamp that also depends on
 * density.
 */
@Composable
fun Dp.wdpQualifierPx(
    baseline: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isInPoint: Boolean = false,
    approximateWidth: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Past the threshold the given baseline replaces the receiver value.
    val baseValue = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) baseline.toFloat() else value
    val finalQualifier = referenceQualifier ?: DpQualifier.WIDTH
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        baseValue, isLand, isInverted, DimenCache.CalcType.SCALED,
        finalQualifier, Inverter.DEFAULT, isInPoint, DimenCache.ValueType.PX, approximateWidth
    )
    val rememberStamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    return rememberScaledPxFromDp(
        key = key,
        rememberStamp = rememberStamp,
        baseline = baseValue,
        config = config,
        context = context,
        density = density,
        referenceQualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        isInverted = isInverted,
        isInPoint = isInPoint,
        approximateWidth = approximateWidth
    )
}

/**
 * This is the width counterpart of hdpQualifierPlain. It differs only in defaulting the reference
 * qualifier to WIDTH.
 */
@Composable
fun Dp.wdpQualifierPlain(
    baseline: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isInPoint: Boolean = false,
    approximateWidth: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val isInThreshold = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val baseValue = baseline.toFloat()
    val finalQualifier = referenceQualifier ?: DpQualifier.WIDTH
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        baseValue, isLand, isInverted, DimenCache.CalcType.SCALED,
        finalQualifier, Inverter.DEFAULT, isInPoint, DimenCache.ValueType.DP, approximateWidth
    )
    val rememberStamp = layoutRememberStamp(config, context)
    val stableScaled = rememberScaledDp(
        key = key,
        rememberStamp = rememberStamp,
        context = context,
        baseline = baseValue,
        config = config,
        referenceQualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        isInverted = isInverted,
        isInPoint = isInPoint,
        approximateWidth = approximateWidth,
        isInThreshold = isInThreshold,
        stableScaledOtherwise = this
    )
    return stableScaled
}

/**
 * This is the px twin of wdpQualifierPlain. The receiver is converted to pixels with the current
 * density before being passed on.
 */
@Composable
fun Dp.wdpQualifierPlainPx(
    baseline: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isInPoint: Boolean = false,
    approximateWidth: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isInThreshold = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val baseValue = baseline.toFloat()
    val finalQualifier = referenceQualifier ?: DpQualifier.WIDTH
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        baseValue, isLand, isInverted, DimenCache.CalcType.SCALED,
        finalQualifier, Inverter.DEFAULT, isInPoint, DimenCache.ValueType.PX, approximateWidth
    )
    val rememberStamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    val stableScaledOtherwise = with(density) { toPx() }
    return rememberScaledPxFromDp(
        key = key,
        rememberStamp = rememberStamp,
        baseline = baseValue,
        config = config,
        context = context,
        density = density,
        referenceQualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        isInverted = isInverted,
        isInPoint = isInPoint,
        approximateWidth = approximateWidth,
        isInThreshold = isInThreshold,
        stableScaledOtherwise = stableScaledOtherwise
    )
}
