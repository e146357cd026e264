package com.caltario.dimens.dynamic.compose.percent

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
import com.caltario.dimens.dynamic.core.pxRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp
import kotlin.math.abs

/** One override of a [DimenPercent] builder: the value used when its conditions hold. */
data class CustomDpEntry(
    val uiModeType: UiModeType? = null,
    val dpQualifierEntry: DpQualifierEntry? = null,
    val orientation: Orientation,
    val customValue: Dp,
    val finalQualifierResolver: DpQualifier?,
    val priority: Int,
    val inverter: Inverter,
)

/** One override of a [PercentSp] builder: the value and font scale used when its conditions hold. */
internal data class CustomSpEntry(
    val uiModeType: UiModeType? = null,
    val dpQualifierEntry: DpQualifierEntry? = null,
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
 * The percent dp of [value]: that share of the axis that [qualifier] names after [inverter]'s
 * swap, `axis × p`. A value from -1 to 1 is the share itself, a larger one is in percent and is
 * divided by 100: on a smallest width of 360 dp both 0.5 and 50 give 180 dp, and 16 gives
 * 360 × 0.16 = 57.6 dp. A multi-window constrained window gets [value] unscaled;
 * [applyAspectRatio] multiplies by `DimenCache.currentAspectRatioMul`, or by
 * `1 + K · currentLogNormalizedAr` with a custom K.
 */
private fun calculatePercentDp(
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
    val axis = DimenCalculationPlumbing.effectiveQualifier(configuration, qualifier, inverter)
    val share = if (abs(value) <= 1f) value else value / 100f
    val percent = getQualifierValue(axis, configuration) * share
    if (!applyAspectRatio) return percent
    return percent * DimenCalculationPlumbing.aspectRatioMultiplier(customSensitivityK)
}

@Composable
internal fun Float.toDynamicPercentDp(
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        this, isLandscape, ignoreMultiWindows, CalcType.PERCENT, qualifier, inverter,
        applyAspectRatio, ValueType.DP, customSensitivityK
    )
    return rememberPercentDp(
        key, configuration.layoutRememberStamp(context), context, this, configuration, qualifier,
        inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    ).value
}

@Composable
internal fun Float.toDynamicPercentPx(
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        this, isLandscape, ignoreMultiWindows, CalcType.PERCENT, qualifier, inverter,
        applyAspectRatio, ValueType.PX, customSensitivityK
    )
    return rememberPercentPxFromDp(
        key, configuration.layoutRememberStamp(context).pxRememberStamp(density), context, density, this,
        configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

@Composable
internal fun Number.toDynamicPercentSp(
    qualifier: DpQualifier,
    fontScale: Boolean,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        toFloat(), isLandscape, ignoreMultiWindows, CalcType.PERCENT, qualifier, inverter, applyAspectRatio,
        if (fontScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE, customSensitivityK
    )
    return rememberPercentSp(
        key, configuration.layoutRememberStamp(context).spRememberStamp(density), context, density, toFloat(),
        configuration, qualifier, inverter, fontScale, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

@Composable
internal fun Number.toDynamicPercentPx(
    qualifier: DpQualifier,
    fontScale: Boolean,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        toFloat(), isLandscape, ignoreMultiWindows, CalcType.PERCENT, qualifier, inverter, applyAspectRatio,
        if (fontScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE, customSensitivityK
    )
    return rememberPercentSpPx(
        key, configuration.layoutRememberStamp(context).spRememberStamp(density), context, density, toFloat(),
        configuration, qualifier, inverter, fontScale, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

/**
 * The percent dp of [size], remembered by [key] and [stamp] and cached by [key].
 * [considerAraRatio] is ignoreMultiWindows, [maxLimit] applyAspectRatio and [maxLimitRatio] the
 * custom sensitivity K. The "Plain" path: when [forceSize] holds, [forceSizeDp] is returned as it is.
 */
@Composable
internal fun rememberPercentDp(
    key: Long,
    stamp: Long,
    context: Context,
    size: Float,
    config: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    considerAraRatio: Boolean,
    maxLimit: Boolean,
    maxLimitRatio: Float?,
    forceSize: Boolean = false,
    forceSizeDp: Dp = 0.dp
): Dp = remember(key, stamp, forceSize, forceSizeDp) {
    if (forceSize) {
        forceSizeDp
    } else {
        DimenCache.getOrPut(key, context) {
            calculatePercentDp(size, config, qualifier, inverter, considerAraRatio, maxLimit, maxLimitRatio, context)
        }.dp
    }
}

/** The px twin of [rememberPercentDp]: the percent dp times the density. */
@Composable
internal fun rememberPercentPxFromDp(
    key: Long,
    stamp: Long,
    context: Context,
    density: Density,
    size: Float,
    config: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    considerAraRatio: Boolean,
    maxLimit: Boolean,
    maxLimitRatio: Float?,
    forceSize: Boolean = false,
    forceSizeDp: Float = 0f
): Float = remember(key, stamp, forceSize, forceSizeDp) {
    if (forceSize) {
        forceSizeDp
    } else {
        DimenCache.getOrPut(key, context) {
            calculatePercentDp(size, config, qualifier, inverter, considerAraRatio, maxLimit, maxLimitRatio, context) *
                density.density
        }
    }
}

/**
 * The percent sp of [baseline] on [qualifier]. [isDesignForLandscape] keeps the user's font scale;
 * without it the value is divided by the font scale, so the text stays at its percent dp size.
 * [isOriginXMid] is ignoreMultiWindows, [isOriginYMid] applyAspectRatio and [baselineDp] the custom
 * sensitivity K. When [isDirectValue] holds, [plainValue] is returned as it is.
 */
@Composable
internal fun rememberPercentSp(
    key: Long,
    stamp: Long,
    context: Context,
    density: Density,
    baseline: Float,
    configuration: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    isDesignForLandscape: Boolean,
    isOriginXMid: Boolean,
    isOriginYMid: Boolean,
    baselineDp: Float?,
    isDirectValue: Boolean = false,
    plainValue: TextUnit = 0.sp
): TextUnit = remember(key, stamp, isDirectValue, plainValue) {
    if (isDirectValue) {
        plainValue
    } else {
        DimenCache.getOrPut(key, context) {
            val dp = calculatePercentDp(
                baseline, configuration, qualifier, inverter, isOriginXMid, isOriginYMid, baselineDp, context
            )
            if (isDesignForLandscape) dp else dp / DimenCalculationPlumbing.safeFontScale(density)
        }.sp
    }
}

/** The px of [rememberPercentSp]: times the density, and the font scale when [isDesignForLandscape] holds. */
@Composable
internal fun rememberPercentSpPx(
    key: Long,
    stamp: Long,
    context: Context,
    density: Density,
    baseline: Float,
    configuration: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    isDesignForLandscape: Boolean,
    isOriginXMid: Boolean,
    isOriginYMid: Boolean,
    baselineDp: Float?,
    isDirectValue: Boolean = false,
    plainValue: Float = 0f
): Float = remember(key, stamp, isDirectValue, plainValue) {
    if (isDirectValue) {
        plainValue
    } else {
        DimenCache.getOrPut(key, context) {
            val dp = calculatePercentDp(
                baseline, configuration, qualifier, inverter, isOriginXMid, isOriginYMid, baselineDp, context
            )
            if (isDesignForLandscape) dp * density.density * DimenCalculationPlumbing.safeFontScale(density) else dp * density.density
        }
    }
}

