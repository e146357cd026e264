package com.caltario.dimens.dynamic.compose.diagonal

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

/**
 * Calculate value based on any DpQualifier threshold.
 *
 * This allows you to specify:
 * - Base value (the receiver) for a qualifier value below threshold
 * - Alternative value for a qualifier value at or above threshold
 * - Which qualifier to check
 * - Threshold value
 * - Qualifier for the diagonal calculation at or above threshold (defaults to SMALL_WIDTH if not specified)
 *
 * @receiver Base value for a qualifier value below threshold
 * @param valueAlt Alternative value for a qualifier value at or above threshold
 * @param qualifier DpQualifier to check
 * @param threshold Threshold value for the qualifier
 * @param changeWithQualifier Qualifier to use for diagonal calculation at or above threshold
 * (SMALL_WIDTH below threshold or when null)
 * @param isLandscape Passed through to the cache key and the diagonal calculation
 * @param changeOrientation Passed through to the cache key and the diagonal calculation
 * @param maxValue Optional maximum value cap
 *
 * Example:
 * ```kotlin
 * // Base 16, Alternative 32, check SMALL_WIDTH with threshold 300
 * val fontSize = 16.dgsdpQualifier(32, DpQualifier.SMALL_WIDTH, 300)
 * ```
 *
 */

@Composable
fun Number.dgsdpQualifier(
    valueAlt: Number,
    qualifier: DpQualifier,
    threshold: Number,
    changeWithQualifier: DpQualifier? = null,
    isLandscape: Boolean = false,
    changeOrientation: Boolean = false,
    maxValue: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // Queried once and reused by both threshold checks below, so the base value and the qualifier
    // are always chosen from the same reading of the configuration.
    val currentValue = getQualifierValue(qualifier, configuration)
    // The comparison is inclusive: with SMALL_WIDTH at 300 and threshold 300,
    // 16.dgsdpQualifier(32, SMALL_WIDTH, 300) takes 32. At 299 it takes 16.
    val baseValue = if (currentValue >= threshold.toFloat()) {
        valueAlt.toFloat()
    } else {
        toFloat()
    }

    // changeWithQualifier applies only when the threshold is reached. Below it the calculation
    // falls back to SMALL_WIDTH even if a qualifier was given. The Dp receiver variants behave
    // differently and use it on both sides.
    val effectiveQualifier = if (currentValue >= threshold.toFloat() && changeWithQualifier != null) {
        changeWithQualifier
    } else {
        DpQualifier.SMALL_WIDTH
    }

    // Only ORIENTATION_LANDSCAPE counts as landscape. Portrait, square and undefined orientations
    // all give false.
    val isCurrentlyLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key carries the chosen base value and the effective qualifier, so the results below and
    // above the threshold are stored under separate entries.
    val baseKey = DimenCache.buildKey(
        value = baseValue,
        isLandscape = isCurrentlyLandscape,
        changeOrientation = isLandscape,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        changeWithQualifier = changeOrientation,
        valueType = DimenCache.ValueType.DP,
        maxValue = maxValue
    )

    // Built from the configuration and the context and passed next to baseKey. A layout change
    // therefore reaches the remembered value even when baseKey is unchanged.
    val layoutKey = layoutRememberStamp(configuration, context)
    return rememberDiagonalDp(baseKey, layoutKey, context, baseValue, configuration, effectiveQualifier, Inverter.DEFAULT, isLandscape, changeOrientation, maxValue)
}

/**
 * Calculate value as Pixels based on any DpQualifier threshold.
 *
 * Returns pixel values instead of Dp, useful for Canvas operations or Graphics API.
 *
 * @receiver Base value for a qualifier value below threshold
 * @param valueAlt Alternative value for a qualifier value at or above threshold
 * @param qualifier DpQualifier to check
 * @param threshold Threshold value for the qualifier
 * @param changeWithQualifier Qualifier to use for diagonal calculation at or above threshold
 * (SMALL_WIDTH below threshold or when null)
 * @param isLandscape Passed through to the cache key and the diagonal calculation
 * @param changeOrientation Passed through to the cache key and the diagonal calculation
 * @param maxValue Optional maximum value cap
 *
 * Example:
 * ```kotlin
 * // Returns pixel value for base or alt based on threshold
 * val pxValue = 16.dgsdpQualifierPx(32, DpQualifier.SMALL_WIDTH, 600)
 * canvas.drawCircle(center, radius = pxValue, paint)
 * ```
 *
 */

@Composable
fun Number.dgsdpQualifierPx(
    valueAlt: Number,
    qualifier: DpQualifier,
    threshold: Number,
    changeWithQualifier: DpQualifier? = null,
    isLandscape: Boolean = false,
    changeOrientation: Boolean = false,
    maxValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Density is read here because the pixel result and its stamp depend on it. The Dp variants do
    // not read it.
    val density = LocalDensity.current

    val currentValue = getQualifierValue(qualifier, configuration)
    // The value is still in dp at this point and is converted to pixels only by the call below.
    // With valueAlt 32 and threshold 600, a SMALL_WIDTH of 600 selects 32 dp.
    val dpValue = if (currentValue >= threshold.toFloat()) {
        valueAlt.toFloat()
    } else {
        toFloat()
    }

    // This uses the same inclusive check as the value above, so the alternative value and
    // changeWithQualifier switch on together at the threshold.
    val effectiveQualifier = if (currentValue >= threshold.toFloat() && changeWithQualifier != null) {
        changeWithQualifier
    } else {
        DpQualifier.SMALL_WIDTH
    }

    val isCurrentlyLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.PX keeps this entry apart from the Dp variant's entry for the same value and
    // qualifier.
    val baseKey = DimenCache.buildKey(
        value = dpValue,
        isLandscape = isCurrentlyLandscape,
        changeOrientation = isLandscape,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        changeWithQualifier = changeOrientation,
        valueType = DimenCache.ValueType.PX,
        maxValue = maxValue
    )

    val baseStamp = layoutRememberStamp(configuration, context)
    // Density is added to the layout stamp here, so a density change with an otherwise equal
    // configuration still yields a different stamp.
    val layoutKey = pxRememberStamp(baseStamp, density)
    // This receives the dp value, not pixels. The conversion needs the density that is passed
    // alongside it.
    return rememberDiagonalPxFromDp(baseKey, layoutKey, context, density, dpValue, configuration, effectiveQualifier, Inverter.DEFAULT, isLandscape, changeOrientation, maxValue)
}

// ============================================================================
// QUALIFIER VARIANTS (BASE VALUE FROM INPUT)
// ============================================================================

/**
 * Calculate value based on any DpQualifier threshold with the receiver Dp as base.
 *
 * @receiver Base value for a qualifier value below threshold
 * @param value Value used for a qualifier value at or above threshold
 * @param qualifier DpQualifier to check
 * @param threshold Threshold value for the qualifier
 * @param changeWithQualifier Qualifier to use for diagonal calculation (null defaults to SMALL_WIDTH)
 * @param isLandscape Passed through to the cache key and the diagonal calculation
 * @param changeOrientation Passed through to the cache key and the diagonal calculation
 * @param maxValue Optional maximum value cap
 *
 * Example:
 * ```kotlin
 * // Base value 16, Alternative 32, check SMALL_WIDTH with threshold 300
 * val fontSize = 16.dp.dgsdpQualifier(32, DpQualifier.SMALL_WIDTH, 300)
 * ```
 *
 */

@Composable
fun Dp.dgsdpQualifier(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    changeWithQualifier: DpQualifier? = null,
    isLandscape: Boolean = false,
    changeOrientation: Boolean = false,
    maxValue: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // The receiver Dp is used through its raw value, so 16.dp below the threshold gives a base of
    // 16f.
    val currentValue = getQualifierValue(qualifier, configuration)
    val base = if (currentValue >= threshold.toFloat()) {
        value.toFloat()
    } else {
        this.value
    }

    // Unlike the Number variants, changeWithQualifier is used whether or not the threshold is
    // reached. Only null falls back to SMALL_WIDTH.
    val effectiveQualifier = changeWithQualifier ?: DpQualifier.SMALL_WIDTH

    val isCurrentlyLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val baseKey = DimenCache.buildKey(
        value = base,
        isLandscape = isCurrentlyLandscape,
        changeOrientation = isLandscape,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        changeWithQualifier = changeOrientation,
        valueType = DimenCache.ValueType.DP,
        maxValue = maxValue
    )

    val layoutKey = layoutRememberStamp(configuration, context)
    return rememberDiagonalDp(baseKey, layoutKey, context, base, configuration, effectiveQualifier, Inverter.DEFAULT, isLandscape, changeOrientation, maxValue)
}

/**
 * Calculate pixel value based on any DpQualifier threshold with the receiver Dp as base.
 *
 * @receiver Base value for a qualifier value below threshold
 * @param value Value used for a qualifier value at or above threshold
 * @param qualifier DpQualifier to check
 * @param threshold Threshold value for the qualifier
 * @param changeWithQualifier Qualifier to use for diagonal calculation (null defaults to SMALL_WIDTH)
 * @param isLandscape Passed through to the cache key and the diagonal calculation
 * @param changeOrientation Passed through to the cache key and the diagonal calculation
 * @param maxValue Optional maximum value cap
 *
 * Example:
 * ```kotlin
 * // Base value 16, Alternative 32, returns pixels
 * val pxValue = 16.dp.dgsdpQualifierPx(32, DpQualifier.SMALL_WIDTH, 300)
 * ```
 *
 */

@Composable
fun Dp.dgsdpQualifierPx(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    changeWithQualifier: DpQualifier? = null,
    isLandscape: Boolean = false,
    changeOrientation: Boolean = false,
    maxValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentValue = getQualifierValue(qualifier, configuration)
    // The result stays in dp here. For example, 16.dp below the threshold gives 16f, which the
    // call below turns into pixels.
    val dpValue = if (currentValue >= threshold.toFloat()) {
        value.toFloat()
    } else {
        this.value
    }

    // changeWithQualifier is applied on both sides of the threshold, as in Dp.dgsdpQualifier.
    val effectiveQualifier = changeWithQualifier ?: DpQualifier.SMALL_WIDTH

    val isCurrentlyLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val baseKey = DimenCache.buildKey(
        value = dpValue,
        isLandscape = isCurrentlyLandscape,
        changeOrientation = isLandscape,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        changeWithQualifier = changeOrientation,
        valueType = DimenCache.ValueType.PX,
        maxValue = maxValue
    )

    val baseStamp = layoutRememberStamp(configuration, context)
    val layoutKey = pxRememberStamp(baseStamp, density)
    return rememberDiagonalPxFromDp(baseKey, layoutKey, context, density, dpValue, configuration, effectiveQualifier, Inverter.DEFAULT, isLandscape, changeOrientation, maxValue)
}

// ============================================================================
// QUALIFIER VARIANTS (PLAIN)
// ============================================================================

/**
 * Calculate value based on any DpQualifier threshold (plain version).
 *
 * The diagonal value is always calculated from [valueAlt]; the receiver Dp and whether the
 * qualifier reached the threshold are handed to the diagonal calculation as the plain value.
 *
 * Example:
 * ```kotlin
 * val fontSize = 8.dp.dgsdpQualifierPlain(16, DpQualifier.SMALL_WIDTH, 360)
 * ```
 *
 */

@Composable
fun Dp.dgsdpQualifierPlain(
    valueAlt: Number,
    qualifier: DpQualifier,
    threshold: Number,
    changeWithQualifier: DpQualifier? = null,
    isLandscape: Boolean = false,
    changeOrientation: Boolean = false,
    maxValue: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val currentValue = getQualifierValue(qualifier, configuration)
    // This is computed but does not pick the base value. It is handed on together with the
    // receiver so the calculation can choose between them.
    val thresholdReached = currentValue >= threshold.toFloat()
    // valueAlt is always the diagonal input here. The receiver does not affect this value or the
    // cache key.
    val base = valueAlt.toFloat()

    // The fallback to SMALL_WIDTH happens only on null. It does not depend on thresholdReached.
    val effectiveQualifier = changeWithQualifier ?: DpQualifier.SMALL_WIDTH

    val isCurrentlyLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val baseKey = DimenCache.buildKey(
        value = base,
        isLandscape = isCurrentlyLandscape,
        changeOrientation = isLandscape,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        changeWithQualifier = changeOrientation,
        valueType = DimenCache.ValueType.DP,
        maxValue = maxValue
    )

    val layoutKey = layoutRememberStamp(configuration, context)
    // The last two arguments are the threshold flag and the receiver Dp, passed unconverted as the
    // plain value.
    return rememberDiagonalDp(baseKey, layoutKey, context, base, configuration, effectiveQualifier, Inverter.DEFAULT, isLandscape, changeOrientation, maxValue, thresholdReached, this)
}

/**
 * Calculate pixel value based on any DpQualifier threshold (plain version).
 *
 * The diagonal value is always calculated from [valueAlt]; the receiver Dp converted to pixels and
 * whether the qualifier reached the threshold are handed to the diagonal calculation as the plain value.
 *
 * Example:
 * ```kotlin
 * val pxValue = 8.dp.dgsdpQualifierPlainPx(16, DpQualifier.SMALL_WIDTH, 360)
 * ```
 *
 */

@Composable
fun Dp.dgsdpQualifierPlainPx(
    valueAlt: Number,
    qualifier: DpQualifier,
    threshold: Number,
    changeWithQualifier: DpQualifier? = null,
    isLandscape: Boolean = false,
    changeOrientation: Boolean = false,
    maxValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentValue = getQualifierValue(qualifier, configuration)
    // Inclusive, as in the other variants: a SMALL_WIDTH of 360 with threshold 360 gives true.
    val thresholdReached = currentValue >= threshold.toFloat()
    // The diagonal input is valueAlt in dp regardless of the threshold. The key below is built
    // from it alone.
    val dpValue = valueAlt.toFloat()

    val effectiveQualifier = changeWithQualifier ?: DpQualifier.SMALL_WIDTH

    val isCurrentlyLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val baseKey = DimenCache.buildKey(
        value = dpValue,
        isLandscape = isCurrentlyLandscape,
        changeOrientation = isLandscape,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        changeWithQualifier = changeOrientation,
        valueType = DimenCache.ValueType.PX,
        maxValue = maxValue
    )

    val baseStamp = layoutRememberStamp(configuration, context)
    val layoutKey = pxRememberStamp(baseStamp, density)
    // The plain receiver value is handed over in pixels
    val plainPx = with(density) { this@dgsdpQualifierPlainPx.toPx() }
    // The plain value is already in pixels, while dpValue is still in dp. For example, 8.dp at
    // density 2 gives plainPx 16f while dpValue stays 16f from valueAlt.
    return rememberDiagonalPxFromDp(baseKey, layoutKey, context, density, dpValue, configuration, effectiveQualifier, Inverter.DEFAULT, isLandscape, changeOrientation, maxValue, thresholdReached, plainPx)
}

/**
 * Calculate value based on any DpQualifier threshold, with HEIGHT as the default qualifier
 * for the diagonal calculation.
 *
 * @receiver Base value for a qualifier value below threshold
 * @param valueAlt Alternative value for a qualifier value at or above threshold
 * @param qualifier DpQualifier to check
 * @param threshold Threshold value for the qualifier
 * @param changeWithQualifier Qualifier to use for diagonal calculation at or above threshold
 * (HEIGHT below threshold or when null)
 * @param isLandscape Passed through to the cache key and the diagonal calculation
 * @param changeOrientation Passed through to the cache key and the diagonal calculation
 * @param maxValue Optional maximum value cap
 *
 */

@Composable
fun Number.dghdpQualifier(
    valueAlt: Number,
    qualifier: DpQualifier,
    threshold: Number,
    changeWithQualifier: DpQualifier? = null,
    isLandscape: Boolean = false,
    changeOrientation: Boolean = false,
    maxValue: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val currentValue = getQualifierValue(qualifier, configuration)
    val baseValue = if (currentValue >= threshold.toFloat()) {
        valueAlt.toFloat()
    } else {
        toFloat()
    }

    // changeWithQualifier applies only at or above the threshold. Otherwise HEIGHT is used.
    val effectiveQualifier = if (currentValue >= threshold.toFloat() && changeWithQualifier != null) {
        changeWithQualifier
    } else {
        // HEIGHT is the fallback here, in place of SMALL_WIDTH. This is the only difference from
        // dgsdpQualifier's selection.
        DpQualifier.HEIGHT
    }

    val isCurrentlyLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val baseKey = DimenCache.buildKey(
        value = baseValue,
        isLandscape = isCurrentlyLandscape,
        changeOrientation = isLandscape,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        changeWithQualifier = changeOrientation,
        valueType = DimenCache.ValueType.DP,
        maxValue = maxValue
    )

    // The stamp is combined with baseKey as in dgsdpQualifier, so a configuration change reaches
    // the remembered value.
    val layoutKey = layoutRememberStamp(configuration, context)
    return rememberDiagonalDp(baseKey, layoutKey, context, baseValue, configuration, effectiveQualifier, Inverter.DEFAULT, isLandscape, changeOrientation, maxValue)
}

/**
 * Calculate value as Pixels based on any DpQualifier threshold, with HEIGHT as the default
 * qualifier for the diagonal calculation.
 *
 * @receiver Base value for a qualifier value below threshold
 * @param valueAlt Alternative value for a qualifier value at or above threshold
 * @param qualifier DpQualifier to check
 * @param threshold Threshold value for the qualifier
 * @param changeWithQualifier Qualifier to use for diagonal calculation at or above threshold
 * (HEIGHT below threshold or when null)
 * @param isLandscape Passed through to the cache key and the diagonal calculation
 * @param changeOrientation Passed through to the cache key and the diagonal calculation
 * @param maxValue Optional maximum value cap
 *
 */

@Composable
fun Number.dghdpQualifierPx(
    valueAlt: Number,
    qualifier: DpQualifier,
    threshold: Number,
    changeWithQualifier: DpQualifier? = null,
    isLandscape: Boolean = false,
    changeOrientation: Boolean = false,
    maxValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentValue = getQualifierValue(qualifier, configuration)
    // The result is in dp, with the same inclusive threshold as above. Pixels are produced only by
    // the call below.
    val dpValue = if (currentValue >= threshold.toFloat()) {
        valueAlt.toFloat()
    } else {
        toFloat()
    }

    val effectiveQualifier = if (currentValue >= threshold.toFloat() && changeWithQualifier != null) {
        changeWithQualifier
    } else {
        DpQualifier.HEIGHT
    }

    val isCurrentlyLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val baseKey = DimenCache.buildKey(
        value = dpValue,
        isLandscape = isCurrentlyLandscape,
        changeOrientation = isLandscape,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        changeWithQualifier = changeOrientation,
        valueType = DimenCache.ValueType.PX,
        maxValue = maxValue
    )

    val baseStamp = layoutRememberStamp(configuration, context)
    // The density is folded into the stamp because the pixel output depends on it.
    val layoutKey = pxRememberStamp(baseStamp, density)
    return rememberDiagonalPxFromDp(baseKey, layoutKey, context, density, dpValue, configuration, effectiveQualifier, Inverter.DEFAULT, isLandscape, changeOrientation, maxValue)
}
