package com.caltario.dimens.dynamic.compose.fill

import android.content.Context
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.DpQualifierEntry
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.DimenCalculationPlumbing
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

/** One override of a [FillSp] builder, with its own font-scale flag. */
data class CustomSpEntry(
    val uiModeType: UiModeType? = null,
    val dpQualifierEntry: DpQualifierEntry? = null,
    val orientation: Orientation?,
    val customValue: Number,
    val finalQualifierResolver: DpQualifier?,
    val priority: Int,
    val inverter: Inverter?,
    val fontScale: Boolean,
)

/** The screen value that [qualifier] names: smallest width, height or width, in dp. */
fun getQualifierValue(qualifier: DpQualifier, configuration: Configuration): Float = when (qualifier) {
    DpQualifier.SMALL_WIDTH -> configuration.smallestScreenWidthDp.toFloat()
    DpQualifier.HEIGHT -> configuration.screenHeightDp.toFloat()
    DpQualifier.WIDTH -> configuration.screenWidthDp.toFloat()
}

/**
 * The fill dp of [value]: the 300 × 533 dp reference screen stretched so that the side [qualifier]
 * names (after the [inverter]'s swap) fills the same side of this screen, `value × a / r`, with r
 * 300 for SMALL_WIDTH and WIDTH and 533 for HEIGHT. Width fills only the width; height scales the
 * reference in proportion until its height fills. Example: 16 dp on 360 × 640 dp gives
 * 16 × 360 / 300 = 19.2 by width and 16 × 640 / 533 ≈ 19.21 by height; on 640 × 360 dp 34.13 by
 * width and 10.81 by height; on 300 × 533 dp it stays 16. Multi-window constrained, [value] is
 * returned unscaled; with [applyAspectRatio] the result is multiplied by
 * `DimenCache.currentAspectRatioMul`, or by `1 + K · DimenCache.currentLogNormalizedAr` when
 * [customSensitivityK] is set.
 */
private fun calculateFillDp(
    value: Float,
    configuration: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?,
    context: Context
): Float {
    if (DimenCalculationPlumbing.isMultiWindowConstrained(configuration, ignoreMultiWindows, context)) return value
    val q = DimenCalculationPlumbing.effectiveQualifier(configuration, qualifier, inverter)
    val reference = if (q == DpQualifier.HEIGHT) 533f else 300f
    var result = value * getQualifierValue(q, configuration) / reference
    if (applyAspectRatio) {
        result *= DimenCalculationPlumbing.aspectRatioMultiplier(customSensitivityK)
    }
    return result
}

@Composable
fun Number.toDynamicFillSp(
    qualifier: DpQualifier,
    applyFontScale: Boolean,
    inverter: Inverter,
    forceNoMultiWindow: Boolean,
    derivePivotFromAspectRatio: Boolean,
    sensitivityKOverride: Float?
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val number = toFloat()
    val key = DimenCache.buildKey(
        number, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, forceNoMultiWindow,
        CalcType.FILL, qualifier, inverter, derivePivotFromAspectRatio,
        if (applyFontScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE, sensitivityKOverride
    )
    return rememberFillSp(
        key, configuration.layoutRememberStamp(context).spRememberStamp(density), context, density, number,
        configuration, qualifier, inverter, applyFontScale, forceNoMultiWindow, derivePivotFromAspectRatio,
        sensitivityKOverride
    )
}

@Composable
fun Number.toDynamicFillPx(
    qualifier: DpQualifier,
    applyFontScale: Boolean,
    inverter: Inverter,
    forceNoMultiWindow: Boolean,
    derivePivotFromAspectRatio: Boolean,
    sensitivityKOverride: Float?
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val number = toFloat()
    val key = DimenCache.buildKey(
        number, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, forceNoMultiWindow,
        CalcType.FILL, qualifier, inverter, derivePivotFromAspectRatio,
        if (applyFontScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE, sensitivityKOverride
    )
    return rememberFillSpPx(
        key, configuration.layoutRememberStamp(context).spRememberStamp(density), context, density, number,
        configuration, qualifier, inverter, applyFontScale, forceNoMultiWindow, derivePivotFromAspectRatio,
        sensitivityKOverride
    )
}

/**
 * The fill dp of [value], remembered by [key] and [stamp] and cached by [key]. [ignoreFontScale] is
 * ignoreMultiWindows, [ignoreGuard] applyAspectRatio and [responsive] the custom sensitivity K.
 * The "Plain" path: when [hasPlainCache] holds, [plain] is returned as it is.
 */
@Composable
fun rememberFillDp(
    key: Long,
    stamp: Long,
    context: Context,
    value: Float,
    config: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreFontScale: Boolean,
    ignoreGuard: Boolean,
    responsive: Float?,
    hasPlainCache: Boolean = false,
    plain: Dp = 0.dp
): Dp = remember(key, stamp, hasPlainCache, plain) {
    if (hasPlainCache) {
        plain
    } else {
        DimenCache.getOrPut(key, context) {
            calculateFillDp(value, config, qualifier, inverter, ignoreFontScale, ignoreGuard, responsive, context)
        }.dp
    }
}

/** The px twin of [rememberFillDp]: the fill dp times the density. */
@Composable
fun rememberFillPxFromDp(
    key: Long,
    stamp: Long,
    context: Context,
    density: Density,
    value: Float,
    config: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreFontScale: Boolean,
    ignoreGuard: Boolean,
    responsive: Float?,
    hasPlainCache: Boolean = false,
    plain: Float = 0f
): Float = remember(key, stamp, hasPlainCache, plain) {
    if (hasPlainCache) {
        plain
    } else {
        DimenCache.getOrPut(key, context) {
            calculateFillDp(
                value, config, qualifier, inverter, ignoreFontScale, ignoreGuard, responsive, context
            ) * density.density
        }
    }
}

/**
 * The fill sp of [contextValue]. [useScale] keeps the user's font scale; without it the value is
 * divided by the font scale. [clampToScreen] is ignoreMultiWindows, [round] applyAspectRatio and
 * [axisScreenMinus] the custom sensitivity K. When [shouldSatisfy] holds, [defaultValueSp] is
 * returned as it is.
 */
@Composable
fun rememberFillSp(
    key: Long,
    densityKey: Long,
    context: Context,
    density: Density,
    contextValue: Float,
    configuration: Configuration,
    targetAxis: DpQualifier,
    inverter: Inverter,
    useScale: Boolean,
    clampToScreen: Boolean,
    round: Boolean,
    axisScreenMinus: Float?,
    shouldSatisfy: Boolean = false,
    defaultValueSp: TextUnit = 0.sp
): TextUnit = remember(key, densityKey, shouldSatisfy, defaultValueSp) {
    if (shouldSatisfy) {
        defaultValueSp
    } else {
        DimenCache.getOrPut(key, context) {
            val dp = calculateFillDp(
                contextValue, configuration, targetAxis, inverter, clampToScreen, round, axisScreenMinus, context
            )
            if (useScale) dp else dp / DimenCalculationPlumbing.safeFontScale(density)
        }.sp
    }
}

/** The px of [rememberFillSp]: times the density, and the font scale when [useScale] holds. */
@Composable
fun rememberFillSpPx(
    key: Long,
    densityKey: Long,
    context: Context,
    density: Density,
    contextValue: Float,
    configuration: Configuration,
    targetAxis: DpQualifier,
    inverter: Inverter,
    useScale: Boolean,
    clampToScreen: Boolean,
    round: Boolean,
    axisScreenMinus: Float?,
    shouldSatisfy: Boolean = false,
    defaultValuePx: Float = 0f
): Float = remember(key, densityKey, shouldSatisfy, defaultValuePx) {
    if (shouldSatisfy) {
        defaultValuePx
    } else {
        DimenCache.getOrPut(key, context) {
            val dp = calculateFillDp(
                contextValue, configuration, targetAxis, inverter, clampToScreen, round, axisScreenMinus, context
            )
            if (useScale) dp * density.density * DimenCalculationPlumbing.safeFontScale(density) else dp * density.density
        }
    }
}
