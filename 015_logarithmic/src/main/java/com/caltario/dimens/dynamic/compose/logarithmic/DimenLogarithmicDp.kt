package com.caltario.dimens.dynamic.compose.logarithmic

import android.content.Context
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCalculationPlumbing
import com.caltario.dimens.dynamic.core.fastLn

/** The screen value that [qualifier] names: smallest width, height or width, in dp. */
internal fun getQualifierValue(qualifier: DpQualifier, configuration: Configuration): Float = when (qualifier) {
    DpQualifier.SMALL_WIDTH -> configuration.smallestScreenWidthDp.toFloat()
    DpQualifier.HEIGHT -> configuration.screenHeightDp.toFloat()
    DpQualifier.WIDTH -> configuration.screenWidthDp.toFloat()
}

/**
 * The logarithmic dp of [value]: `value × (1 + ln(axis / 300))`, where axis is the dp of the side
 * that [qualifier] names after the [inverter]'s swap. It grows ever more slowly with the screen and
 * is 1× on a 300 dp side, as the smallest width of the 300 × 533 dp reference (its 533 dp height
 * gives 1 + ln(533 / 300) ≈ 1.57×). For example 16 with SMALL_WIDTH gives 16 at sw 300,
 * 16 × (1 + ln 1.2) ≈ 18.92 at sw 360 and 16 × (1 + ln 2) ≈ 27.09 at sw 600.
 * With [applyAspectRatio] the result is also multiplied by [DimenCache.currentAspectRatioMul], or by
 * `1 + K · DimenCache.currentLogNormalizedAr` for a custom K. While the window is multi-window
 * constrained with [ignoreMultiWindows] set, [value] is returned unscaled.
 */
private fun calculateLogarithmicDp(
    value: Float,
    configuration: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?,
    context: Context
): Float {
    val q = DimenCalculationPlumbing.effectiveQualifier(configuration, qualifier, inverter)
    if (DimenCalculationPlumbing.isMultiWindowConstrained(configuration, ignoreMultiWindows, context)) return value
    val result = value * (1f + fastLn(getQualifierValue(q, configuration) / 300f))
    if (!applyAspectRatio) return result
    return result * DimenCalculationPlumbing.aspectRatioMultiplier(customSensitivityK)
}

/**
 * The logarithmic dp of [dp], remembered by [key] and [stamp] and cached by [key].
 * [includeHeight] is ignoreMultiWindows, [cacheBaseLogarithm] applyAspectRatio and
 * [specifyBaseLogarithm] the custom sensitivity K. The "Plain" path: when [fastPath] holds,
 * [fallbackDp] is returned as it is.
 */
@Composable
internal fun rememberLogarithmicDp(
    key: Long,
    stamp: Long,
    context: Context,
    dp: Float,
    configuration: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    includeHeight: Boolean,
    cacheBaseLogarithm: Boolean,
    specifyBaseLogarithm: Float?,
    fastPath: Boolean = false,
    fallbackDp: Dp = 0.dp
): Dp = remember(key, stamp, fastPath, fallbackDp) {
    if (fastPath) {
        fallbackDp
    } else {
        DimenCache.getOrPut(key, context) {
            calculateLogarithmicDp(
                dp, configuration, qualifier, inverter, includeHeight, cacheBaseLogarithm, specifyBaseLogarithm, context
            )
        }.dp
    }
}

/** The px twin of [rememberLogarithmicDp]: the logarithmic dp times the density. */
@Composable
internal fun rememberLogarithmicPxFromDp(
    key: Long,
    stamp: Long,
    context: Context,
    density: Density,
    dp: Float,
    configuration: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    includeHeight: Boolean,
    cacheBaseLogarithm: Boolean,
    specifyBaseLogarithm: Float?,
    fastPath: Boolean = false,
    fallbackPx: Float = 0f
): Float = remember(key, stamp, fastPath, fallbackPx) {
    if (fastPath) {
        fallbackPx
    } else {
        DimenCache.getOrPut(key, context) {
            calculateLogarithmicDp(
                dp, configuration, qualifier, inverter, includeHeight, cacheBaseLogarithm, specifyBaseLogarithm, context
            ) * density.density
        }
    }
}
