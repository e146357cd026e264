package com.caltario.dimens.dynamic.compose.auto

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

/** One override of an [AutoSp] builder: the value used when its conditions hold. */
data class CustomSpEntry(
    val uiModeType: UiModeType?,
    val dpQualifierEntry: DpQualifierEntry?,
    val orientation: Orientation,
    val customValue: Number,
    val finalQualifierResolver: DpQualifier?,
    val priority: Int,
    val inverter: Inverter,
    val fontScale: Boolean,
)

/** The screen value that [qualifier] names: smallest width, height or width, in dp. */
internal fun getQualifierValue(qualifier: DpQualifier, configuration: Configuration): Float = when (qualifier) {
    DpQualifier.SMALL_WIDTH -> configuration.smallestScreenWidthDp.toFloat()
    DpQualifier.HEIGHT -> configuration.screenHeightDp.toFloat()
    DpQualifier.WIDTH -> configuration.screenWidthDp.toFloat()
}

/**
 * The auto-scaled dp of [value]. The axis that [qualifier] names after the [inverter]'s swap is
 * divided by the same axis of the 300 × 533 dp reference screen turned like this one: 300 for the
 * smallest width and for the shorter side, 533 for the longer side. The screen thresholds of the
 * callers only choose the base value; they take no part in this factor.
 *
 * For example 16 on a 360 × 640 dp portrait screen: WIDTH and SMALL_WIDTH give 16 × 360 / 300 =
 * 19.2 and HEIGHT gives 16 × 640 / 533 ≈ 19.21; turned to landscape (640 × 360) WIDTH gives
 * 16 × 640 / 533 ≈ 19.21. On the reference screen every axis gives 16.
 *
 * A multi-window constrained window ([ignoreMultiWindows]) gets [value] unscaled. With
 * [applyAspectRatio] the result is multiplied by [DimenCache.currentAspectRatioMul], or by
 * `1 + K · DimenCache.currentLogNormalizedAr` when [customSensitivityK] is set.
 */
private fun calculateAutoDp(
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

    val width = configuration.screenWidthDp.toFloat()
    val height = configuration.screenHeightDp.toFloat()
    val factor = when (q) {
        DpQualifier.SMALL_WIDTH -> configuration.smallestScreenWidthDp / 300f
        DpQualifier.WIDTH -> width / if (width <= height) 300f else 533f
        DpQualifier.HEIGHT -> height / if (height <= width) 300f else 533f
    }
    var result = value * factor
    if (applyAspectRatio) {
        result *= DimenCalculationPlumbing.aspectRatioMultiplier(customSensitivityK)
    }
    return result
}

/**
 * The auto dp of [baseDp], remembered by [cacheKey] and [layoutRememberStamp] and cached by
 * [cacheKey]. [forced] is ignoreMultiWindows, [strictFallback] applyAspectRatio and
 * [maxDifferenceDp] the custom sensitivity K. The "Plain" path: when [currentMode] holds,
 * [modeFallback] is returned as it is.
 */
@Composable
internal fun rememberAutoDp(
    cacheKey: Long,
    layoutRememberStamp: Long,
    context: Context,
    baseDp: Float,
    configuration: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    forced: Boolean,
    strictFallback: Boolean,
    maxDifferenceDp: Float?,
    currentMode: Boolean = false,
    modeFallback: Dp = 0.dp
): Dp = remember(cacheKey, layoutRememberStamp, currentMode, modeFallback) {
    if (currentMode) {
        modeFallback
    } else {
        DimenCache.getOrPut(cacheKey, context) {
            calculateAutoDp(baseDp, configuration, qualifier, inverter, forced, strictFallback, maxDifferenceDp, context)
        }.dp
    }
}

/** The px twin of [rememberAutoDp]: the auto dp times the density. */
@Composable
internal fun rememberAutoPxFromDp(
    cacheKey: Long,
    pxRememberStamp: Long,
    context: Context,
    density: Density,
    baseDp: Float,
    configuration: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    forced: Boolean,
    strictFallback: Boolean,
    maxDifferenceDp: Float?,
    currentMode: Boolean = false,
    modeFallbackPx: Float = 0f
): Float = remember(cacheKey, pxRememberStamp, currentMode, modeFallbackPx) {
    if (currentMode) {
        modeFallbackPx
    } else {
        DimenCache.getOrPut(cacheKey, context) {
            calculateAutoDp(
                baseDp, configuration, qualifier, inverter, forced, strictFallback, maxDifferenceDp, context
            ) * density.density
        }
    }
}

/**
 * The auto sp of [value]. [withScale] keeps the user's font scale; without it the value is divided
 * by the font scale, so the text stays at its auto dp size. [keepValue] is ignoreMultiWindows,
 * [roundUp] applyAspectRatio and [maxValue] the custom sensitivity K. When [uiModeMatches] holds,
 * [extra] is returned as it is.
 */
@Composable
internal fun rememberAutoSp(
    key: Long,
    stamp: Long,
    context: Context,
    density: Density,
    value: Float,
    configuration: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    withScale: Boolean,
    keepValue: Boolean,
    roundUp: Boolean,
    maxValue: Float?,
    uiModeMatches: Boolean = false,
    extra: TextUnit = 0.sp
): TextUnit = remember(key, stamp, uiModeMatches, extra) {
    if (uiModeMatches) {
        extra
    } else {
        DimenCache.getOrPut(key, context) {
            val dp = calculateAutoDp(value, configuration, qualifier, inverter, keepValue, roundUp, maxValue, context)
            if (withScale) dp else dp / DimenCalculationPlumbing.safeFontScale(density)
        }.sp
    }
}

/** The px of [rememberAutoSp]: times the density, and the font scale when [withScale] holds. */
@Composable
internal fun rememberAutoSpPx(
    key: Long,
    stamp: Long,
    context: Context,
    density: Density,
    value: Float,
    configuration: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    withScale: Boolean,
    keepValue: Boolean,
    roundUp: Boolean,
    maxValue: Float?,
    uiModeMatches: Boolean = false,
    extra: Float = 0f
): Float = remember(key, stamp, uiModeMatches, extra) {
    if (uiModeMatches) {
        extra
    } else {
        DimenCache.getOrPut(key, context) {
            val dp = calculateAutoDp(value, configuration, qualifier, inverter, keepValue, roundUp, maxValue, context)
            if (withScale) dp * density.density * DimenCalculationPlumbing.safeFontScale(density) else dp * density.density
        }
    }
}

/** The auto sp of this value; see [rememberAutoSp]. */
@Composable
internal fun Number.toDynamicAutoSp(
    dpQualifier: DpQualifier,
    enableFontScale: Boolean,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val value = toFloat()
    val key = DimenCache.buildKey(
        value, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, ignoreMultiWindows,
        CalcType.AUTO, dpQualifier, inverter, applyAspectRatio,
        if (enableFontScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE, customSensitivityK
    )
    return rememberAutoSp(
        key, configuration.layoutRememberStamp(context).spRememberStamp(density), context, density, value,
        configuration, dpQualifier, inverter, enableFontScale, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

/** The px of [toDynamicAutoSp]; see [rememberAutoSpPx]. */
@Composable
internal fun Number.toDynamicAutoPx(
    dpQualifier: DpQualifier,
    enableFontScale: Boolean,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val value = toFloat()
    val key = DimenCache.buildKey(
        value, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, ignoreMultiWindows,
        CalcType.AUTO, dpQualifier, inverter, applyAspectRatio,
        if (enableFontScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE, customSensitivityK
    )
    return rememberAutoSpPx(
        key, configuration.layoutRememberStamp(context).spRememberStamp(density), context, density, value,
        configuration, dpQualifier, inverter, enableFontScale, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}
