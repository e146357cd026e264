package com.caltario.dimens.dynamic.compose.fluid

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

/** One override of a [DimenFluid] builder: the value used when its conditions hold. */
internal data class CustomDpEntry(
    val uiModeType: UiModeType? = null,
    val dpQualifierEntry: DpQualifierEntry? = null,
    val orientation: Orientation,
    val customValue: Dp,
    val finalQualifierResolver: DpQualifier?,
    val priority: Int,
    val inverter: Inverter,
)

/** One override of a [FluidSp] builder: the value and font scale used when its conditions hold. */
data class CustomSpEntry(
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
 * The fluid dp of [value]: it is interpolated linearly along the axis that [qualifier] names
 * after [inverter]'s swap, `value × axis / reference`, the reference being that axis on the
 * 300 × 533 dp reference screen (533 for the height, 300 for the smallest width and the width),
 * so every family is 1× there. For example 16 on a height of 640 gives 16 × 640 / 533 ≈ 19.2,
 * and on a smallest width of 600 gives 16 × 600 / 300 = 32. A multi-window constrained window
 * gets [value] unscaled; [applyAspectRatio] multiplies by `DimenCache.currentAspectRatioMul`, or
 * by `1 + K · currentLogNormalizedAr` with a custom K.
 */
private fun calculateFluidDp(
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
    val reference = if (axis == DpQualifier.HEIGHT) 533f else 300f
    val fluid = value * getQualifierValue(axis, configuration) / reference
    if (!applyAspectRatio) return fluid
    return fluid * DimenCalculationPlumbing.aspectRatioMultiplier(customSensitivityK)
}

@Composable
internal fun toDynamicFluidDp(
    baseDp: Float,
    defaultQualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        baseDp, isLandscape, ignoreMultiWindows, CalcType.FLUID, defaultQualifier, inverter,
        applyAspectRatio, ValueType.DP, customSensitivityK
    )
    return rememberFluidDp(
        key, configuration.layoutRememberStamp(context), context, baseDp, configuration, defaultQualifier,
        inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

@Composable
internal fun toDynamicFluidPx(
    baseDp: Float,
    defaultQualifier: DpQualifier,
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
        baseDp, isLandscape, ignoreMultiWindows, CalcType.FLUID, defaultQualifier, inverter,
        applyAspectRatio, ValueType.PX, customSensitivityK
    )
    return rememberFluidPxFromDp(
        key, configuration.layoutRememberStamp(context).pxRememberStamp(density), context, density, baseDp,
        configuration, defaultQualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

@Composable
internal fun toDynamicFluidSp(
    value: Number,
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
        value.toFloat(), isLandscape, ignoreMultiWindows, CalcType.FLUID, qualifier, inverter, applyAspectRatio,
        if (fontScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE, customSensitivityK
    )
    return rememberFluidSp(
        key, configuration.layoutRememberStamp(context).spRememberStamp(density), context, density,
        value.toFloat(), configuration, qualifier, inverter, fontScale, ignoreMultiWindows, applyAspectRatio,
        customSensitivityK
    )
}

@Composable
internal fun toDynamicFluidPx(
    value: Number,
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
        value.toFloat(), isLandscape, ignoreMultiWindows, CalcType.FLUID, qualifier, inverter, applyAspectRatio,
        if (fontScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE, customSensitivityK
    )
    return rememberFluidSpPx(
        key, configuration.layoutRememberStamp(context).spRememberStamp(density), context, density,
        value.toFloat(), configuration, qualifier, inverter, fontScale, ignoreMultiWindows, applyAspectRatio,
        customSensitivityK
    )
}

/**
 * The fluid dp of [originalValue], remembered by [key] and [stamp] and cached by [key].
 * [reversed] is ignoreMultiWindows, [rounded] applyAspectRatio and [fallback] the custom
 * sensitivity K. The "Plain" path: when [isOverrideLogic] holds, [originalDp] is returned as it is;
 * it defaults to [originalValue] unscaled.
 */
@Composable
internal fun rememberFluidDp(
    key: Long,
    stamp: Long,
    context: Context,
    originalValue: Float,
    configuration: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    reversed: Boolean,
    rounded: Boolean,
    fallback: Float?,
    isOverrideLogic: Boolean = false,
    originalDp: Dp = originalValue.dp
): Dp = remember(key, stamp, isOverrideLogic, originalDp) {
    if (isOverrideLogic) {
        originalDp
    } else {
        DimenCache.getOrPut(key, context) {
            calculateFluidDp(originalValue, configuration, qualifier, inverter, reversed, rounded, fallback, context)
        }.dp
    }
}

/** The px twin of [rememberFluidDp]: the fluid dp times the density. */
@Composable
internal fun rememberFluidPxFromDp(
    key: Long,
    stamp: Long,
    context: Context,
    density: Density,
    originalValue: Float,
    configuration: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    reversed: Boolean,
    rounded: Boolean,
    fallback: Float?,
    isOverrideLogic: Boolean = false,
    originalPx: Float = 0f
): Float = remember(key, stamp, isOverrideLogic, originalPx) {
    if (isOverrideLogic) {
        originalPx
    } else {
        DimenCache.getOrPut(key, context) {
            calculateFluidDp(originalValue, configuration, qualifier, inverter, reversed, rounded, fallback, context) *
                density.density
        }
    }
}

/**
 * The fluid sp of [value] on [dpQualifier]. [isSp] keeps the user's font scale; without it the
 * value is divided by the font scale, so the text stays at its fluid dp size. [clamp] is
 * ignoreMultiWindows, [reverse] applyAspectRatio and [standardSize] the custom sensitivity K. When
 * [standardFlag] holds, [spUnchanged] is returned as it is.
 */
@Composable
internal fun rememberFluidSp(
    key: Long,
    stamp: Long,
    context: Context,
    density: Density,
    value: Float,
    configuration: Configuration,
    dpQualifier: DpQualifier,
    inverter: Inverter,
    isSp: Boolean,
    clamp: Boolean,
    reverse: Boolean,
    standardSize: Float?,
    standardFlag: Boolean = false,
    spUnchanged: TextUnit = 0.sp
): TextUnit = remember(key, stamp, standardFlag, spUnchanged) {
    if (standardFlag) {
        spUnchanged
    } else {
        DimenCache.getOrPut(key, context) {
            val dp = calculateFluidDp(value, configuration, dpQualifier, inverter, clamp, reverse, standardSize, context)
            if (isSp) dp else dp / DimenCalculationPlumbing.safeFontScale(density)
        }.sp
    }
}

/** The px of [rememberFluidSp]: times the density, and the font scale when [isSp] holds. */
@Composable
internal fun rememberFluidSpPx(
    key: Long,
    stamp: Long,
    context: Context,
    density: Density,
    value: Float,
    configuration: Configuration,
    dpQualifier: DpQualifier,
    inverter: Inverter,
    isSp: Boolean,
    clamp: Boolean,
    reverse: Boolean,
    standardSize: Float?,
    standardFlag: Boolean = false,
    spPxUnchanged: Float = 0f
): Float = remember(key, stamp, standardFlag, spPxUnchanged) {
    if (standardFlag) {
        spPxUnchanged
    } else {
        DimenCache.getOrPut(key, context) {
            val dp = calculateFluidDp(value, configuration, dpQualifier, inverter, clamp, reverse, standardSize, context)
            if (isSp) dp * density.density * DimenCalculationPlumbing.safeFontScale(density) else dp * density.density
        }
    }
}

