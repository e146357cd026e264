package com.caltario.dimens.dynamic.compose.power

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
import com.caltario.dimens.dynamic.power.PowerFactors
import kotlin.math.pow

/** One override of a [PowerSp] builder: the value used when its conditions hold. */
internal data class CustomSpEntry(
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

@JvmName("qualifierValueOf")
internal fun DpQualifier.getQualifierValue(configuration: Configuration): Float = getQualifierValue(this, configuration)

/**
 * The power-law dp of [value]: `value × (axis / 300)^0.75`, the axis being the screen side that
 * [qualifier] names after [inverter]'s swap; for the smallest width the factor is
 * [PowerFactors.scale]. It is 1× on the smallest width of the 300 × 533 dp reference screen; for
 * example 10 at sw 600 gives 10 × 2^0.75 ≈ 16.8. A multi-window constrained window gets [value]
 * unscaled; [applyAspectRatio] multiplies by `DimenCache.currentAspectRatioMul`, or by
 * `1 + K · currentLogNormalizedAr` with a custom K.
 */
private fun calculatePowerDp(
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
    val factor = if (axis == DpQualifier.SMALL_WIDTH) {
        PowerFactors.scale
    } else {
        (getQualifierValue(axis, configuration) / 300f).pow(0.75f)
    }
    var result = value * factor
    if (applyAspectRatio) {
        result *= DimenCalculationPlumbing.aspectRatioMultiplier(customSensitivityK)
    }
    return result
}

@Composable
internal fun toDynamicPowerSp(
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
    val baseValue = value.toFloat()
    val valueType = if (fontScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(
        baseValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, ignoreMultiWindows,
        CalcType.POWER, qualifier, inverter, applyAspectRatio, valueType, customSensitivityK
    )
    return rememberPowerSp(
        key, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, baseValue,
        configuration, qualifier, inverter, fontScale, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

@Composable
internal fun toDynamicPowerPx(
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
    val baseValue = value.toFloat()
    val valueType = if (fontScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(
        baseValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, ignoreMultiWindows,
        CalcType.POWER, qualifier, inverter, applyAspectRatio, valueType, customSensitivityK
    )
    return rememberPowerSpPx(
        key, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, baseValue,
        configuration, qualifier, inverter, fontScale, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

/**
 * The power dp of [selectedValue] on [axis], remembered by [key] and [stamp] and cached by [key].
 * [reversed] is ignoreMultiWindows, [strict] applyAspectRatio and [remaining] the custom
 * sensitivity K. The "Plain" path: when [usePlain] holds, [plainSelectedValue] is returned as it is.
 */
@Composable
internal fun rememberPowerDp(
    key: Long,
    stamp: Long,
    context: Context,
    selectedValue: Float,
    configuration: Configuration,
    axis: DpQualifier,
    inverter: Inverter,
    reversed: Boolean,
    strict: Boolean,
    remaining: Float?,
    usePlain: Boolean = false,
    plainSelectedValue: Dp = 0.dp
): Dp = remember(key, stamp, usePlain, plainSelectedValue) {
    if (usePlain) {
        plainSelectedValue
    } else {
        DimenCache.getOrPut(key, context) {
            calculatePowerDp(selectedValue, configuration, axis, inverter, reversed, strict, remaining, context)
        }.dp
    }
}

/** The px twin of [rememberPowerDp]: the power dp times the density. */
@Composable
internal fun rememberPowerPxFromDp(
    key: Long,
    stamp: Long,
    context: Context,
    density: Density,
    selectedValue: Float,
    configuration: Configuration,
    axis: DpQualifier,
    inverter: Inverter,
    reversed: Boolean,
    strict: Boolean,
    remaining: Float?,
    usePlain: Boolean = false,
    plainSelectedValue: Float = 0f
): Float = remember(key, stamp, usePlain, plainSelectedValue) {
    if (usePlain) {
        plainSelectedValue
    } else {
        DimenCache.getOrPut(key, context) {
            calculatePowerDp(selectedValue, configuration, axis, inverter, reversed, strict, remaining, context) *
                density.density
        }
    }
}

/**
 * The power sp of [baseValue] on [baseQualifier]. [useScale] keeps the user's font scale; without
 * it the value is divided by the font scale, so the text stays at its power dp size. [inc] is
 * ignoreMultiWindows, [fixed] applyAspectRatio and [multiplier] the custom sensitivity K. When
 * [needToRemove] holds, [toRemoveSp] is returned as it is.
 */
@Composable
internal fun rememberPowerSp(
    key: Long,
    rememberStamp: Long,
    context: Context,
    density: Density,
    baseValue: Float,
    configuration: Configuration,
    baseQualifier: DpQualifier,
    inverter: Inverter,
    useScale: Boolean,
    inc: Boolean,
    fixed: Boolean,
    multiplier: Float?,
    needToRemove: Boolean = false,
    toRemoveSp: TextUnit = 0.sp
): TextUnit = remember(key, rememberStamp, needToRemove, toRemoveSp) {
    if (needToRemove) {
        toRemoveSp
    } else {
        DimenCache.getOrPut(key, context) {
            val dp = calculatePowerDp(baseValue, configuration, baseQualifier, inverter, inc, fixed, multiplier, context)
            if (useScale) dp else dp / DimenCalculationPlumbing.safeFontScale(density)
        }.sp
    }
}

/** The px of [rememberPowerSp]: times the density, and the font scale when [useScale] holds. */
@Composable
internal fun rememberPowerSpPx(
    key: Long,
    rememberStamp: Long,
    context: Context,
    density: Density,
    baseValue: Float,
    configuration: Configuration,
    baseQualifier: DpQualifier,
    inverter: Inverter,
    useScale: Boolean,
    inc: Boolean,
    fixed: Boolean,
    multiplier: Float?,
    needToRemove: Boolean = false,
    toRemoveSp: Float = 0f
): Float = remember(key, rememberStamp, needToRemove, toRemoveSp) {
    if (needToRemove) {
        toRemoveSp
    } else {
        DimenCache.getOrPut(key, context) {
            val dp = calculatePowerDp(baseValue, configuration, baseQualifier, inverter, inc, fixed, multiplier, context)
            if (useScale) dp * density.density * DimenCalculationPlumbing.safeFontScale(density) else dp * density.density
        }
    }
}
