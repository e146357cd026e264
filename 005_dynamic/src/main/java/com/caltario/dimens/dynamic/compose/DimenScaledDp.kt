package com.caltario.dimens.dynamic.compose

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
import com.caltario.dimens.dynamic.code.calculateScaledSp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.DpQualifierEntry
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCalculationPlumbing
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/** Marks a parameter given in dp. */
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class DpUnit

/** Marks a parameter given in sp. */
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class SpUnit

/** One override of a [DimenScaled] builder: the value used when its conditions hold. */
data class CustomDpEntry(
    val uiModeType: UiModeType?,
    val dpQualifierEntry: DpQualifierEntry?,
    val orientation: Orientation,
    val customValue: Dp,
    val finalQualifierResolver: DpQualifier?,
    val priority: Int,
    val inverter: Inverter,
)

/** The screen value that [qualifier] names: smallest width, height or width, in dp. */
fun getQualifierValue(qualifier: DpQualifier, configuration: Configuration): Float = when (qualifier) {
    DpQualifier.SMALL_WIDTH -> configuration.smallestScreenWidthDp.toFloat()
    DpQualifier.HEIGHT -> configuration.screenHeightDp.toFloat()
    DpQualifier.WIDTH -> configuration.screenWidthDp.toFloat()
}

@JvmName("qualifierValueOf")
fun DpQualifier.getQualifierValue(configuration: Configuration): Float = getQualifierValue(this, configuration)

@Composable
fun Float.toDynamicScaledDp(
    dpQualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        this, isLandscape, ignoreMultiWindows, CalcType.SCALED, dpQualifier, inverter,
        applyAspectRatio, ValueType.DP, customSensitivityK
    )
    return rememberScaledDp(
        key, configuration.layoutRememberStamp(context), context, this, configuration, dpQualifier,
        inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

@Composable
fun Float.toDynamicScaledPx(
    dpQualifier: DpQualifier,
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
        this, isLandscape, ignoreMultiWindows, CalcType.SCALED, dpQualifier, inverter,
        applyAspectRatio, ValueType.PX, customSensitivityK
    )
    return rememberScaledPxFromDp(
        key, configuration.layoutRememberStamp(context).pxRememberStamp(density), context, density, this,
        configuration, dpQualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

/**
 * The scaled dp of [baseline], remembered by [key] and [rememberStamp] and cached by [key].
 * [isInverted] is ignoreMultiWindows, [isInPoint] applyAspectRatio and [approximateWidth] the
 * custom sensitivity K. The "Plain" path: when [isInThreshold] holds, [stableScaledOtherwise] is
 * returned as it is.
 */
@Composable
fun rememberScaledDp(
    key: Long,
    rememberStamp: Long,
    context: Context,
    baseline: Float,
    config: Configuration,
    referenceQualifier: DpQualifier,
    inverter: Inverter,
    isInverted: Boolean,
    isInPoint: Boolean,
    approximateWidth: Float?,
    isInThreshold: Boolean = false,
    stableScaledOtherwise: Dp = 0.dp
): Dp = remember(key, rememberStamp, isInThreshold, stableScaledOtherwise) {
    if (isInThreshold) {
        stableScaledOtherwise
    } else {
        DimenCache.getOrPut(key, context) {
            calculateScaledSp(
                baseline, config, referenceQualifier, inverter, isInverted, isInPoint, approximateWidth, context
            )
        }.dp
    }
}

/** The px twin of [rememberScaledDp]: the scaled dp times the density. */
@Composable
fun rememberScaledPxFromDp(
    key: Long,
    rememberStamp: Long,
    context: Context,
    density: Density,
    baseline: Float,
    config: Configuration,
    referenceQualifier: DpQualifier,
    inverter: Inverter,
    isInverted: Boolean,
    isInPoint: Boolean,
    approximateWidth: Float?,
    isInThreshold: Boolean = false,
    stableScaledOtherwise: Float = 0f
): Float = remember(key, rememberStamp, isInThreshold, stableScaledOtherwise) {
    if (isInThreshold) {
        stableScaledOtherwise
    } else {
        DimenCache.getOrPut(key, context) {
            calculateScaledSp(
                baseline, config, referenceQualifier, inverter, isInverted, isInPoint, approximateWidth, context
            ) * density.density
        }
    }
}

/**
 * The scaled sp of [value]. [needRound] keeps the user's font scale; without it the value is
 * divided by the font scale, so the text stays at its scaled dp size. [needFont] is
 * ignoreMultiWindows, [forceCalc] applyAspectRatio and [decimal] the custom sensitivity K. When
 * [withOther] holds, [otherUnit] is returned as it is.
 */
@Composable
fun rememberScaledSp(
    cacheKey: Long,
    rememberStamp: Long,
    context: Context,
    density: Density,
    value: Float,
    configuration: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    needRound: Boolean,
    needFont: Boolean,
    forceCalc: Boolean,
    decimal: Float?,
    withOther: Boolean = false,
    otherUnit: TextUnit = 0.sp
): TextUnit = remember(cacheKey, rememberStamp, withOther, otherUnit) {
    if (withOther) {
        otherUnit
    } else {
        DimenCache.getOrPut(cacheKey, context) {
            val dp = calculateScaledSp(value, configuration, qualifier, inverter, needFont, forceCalc, decimal, context)
            if (needRound) dp else dp / DimenCalculationPlumbing.safeFontScale(density)
        }.sp
    }
}

/** The px of [rememberScaledSp]: times the density, and the font scale when [needRound] holds. */
@Composable
fun rememberScaledSpPx(
    cacheKey: Long,
    rememberStamp: Long,
    context: Context,
    density: Density,
    value: Float,
    configuration: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    needRound: Boolean,
    needFont: Boolean,
    forceCalc: Boolean,
    decimal: Float?,
    withOther: Boolean = false,
    otherUnit: Float = 0f
): Float = remember(cacheKey, rememberStamp, withOther, otherUnit) {
    if (withOther) {
        otherUnit
    } else {
        DimenCache.getOrPut(cacheKey, context) {
            val dp = calculateScaledSp(value, configuration, qualifier, inverter, needFont, forceCalc, decimal, context)
            if (needRound) dp * density.density * DimenCalculationPlumbing.safeFontScale(density) else dp * density.density
        }
    }
}

