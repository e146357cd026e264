package com.caltario.dimens.dynamic.compose.interpolated

import android.content.Context
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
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
import com.caltario.dimens.dynamic.interpolated.InterpolatedFactors

/** One override of a [DimenInterpolated] builder: the value used when its conditions hold. */
internal data class CustomDpEntry(
    val uiModeType: UiModeType? = null,
    val dpQualifierEntry: DpQualifierEntry? = null,
    val orientation: Orientation?,
    val customValue: Dp,
    val finalQualifierResolver: DpQualifier? = null,
    val priority: Int,
    val inverter: Inverter?,
)

/** The screen value that [qualifier] names: smallest width, height or width, in dp. */
internal fun getQualifierValue(qualifier: DpQualifier, configuration: Configuration): Float = when (qualifier) {
    DpQualifier.SMALL_WIDTH -> configuration.smallestScreenWidthDp.toFloat()
    DpQualifier.HEIGHT -> configuration.screenHeightDp.toFloat()
    DpQualifier.WIDTH -> configuration.screenWidthDp.toFloat()
}

/**
 * The interpolated dp of [baseDp]: `baseDp × (1 + (axis / 300 − 1) · 0.5)`, halfway between no
 * scaling and linear scaling, the axis being the screen side that [qualifier] names after
 * [inverter]'s swap; for the smallest width the factor is [InterpolatedFactors.scale]. It is 1× on
 * the smallest width of the 300 × 533 dp reference screen; for example 16 at sw 600 gives
 * 16 × 1.5 = 24. A multi-window constrained window gets [baseDp] unscaled; [enableAspectRatio]
 * multiplies by `DimenCache.currentAspectRatioMul`, or by `1 + K · currentLogNormalizedAr` with a
 * custom K.
 */
private fun calculateInterpolatedDp(
    baseDp: Float,
    configuration: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    enableAspectRatio: Boolean,
    customSensitivityK: Float?,
    context: Context
): Float {
    if (DimenCalculationPlumbing.isMultiWindowConstrained(configuration, ignoreMultiWindows, context)) return baseDp
    val axis = DimenCalculationPlumbing.effectiveQualifier(configuration, qualifier, inverter)
    val factor = if (axis == DpQualifier.SMALL_WIDTH) {
        InterpolatedFactors.scale
    } else {
        1f + (getQualifierValue(axis, configuration) / 300f - 1f) * 0.5f
    }
    var result = baseDp * factor
    if (enableAspectRatio) {
        result *= DimenCalculationPlumbing.aspectRatioMultiplier(customSensitivityK)
    }
    return result
}

@Composable
internal fun toDynamicInterpolatedDp(
    baseDp: Float,
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    enableAspectRatio: Boolean,
    customSensitivityK: Float?
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val key = DimenCache.buildKey(
        baseDp, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, ignoreMultiWindows,
        CalcType.INTERPOLATED, qualifier, inverter, enableAspectRatio, ValueType.DP, customSensitivityK
    )
    return remember(key, configuration.layoutRememberStamp(context)) {
        DimenCache.getOrPut(key, context) {
            calculateInterpolatedDp(
                baseDp, configuration, qualifier, inverter, ignoreMultiWindows, enableAspectRatio,
                customSensitivityK, context
            )
        }.dp
    }
}

@Composable
internal fun toDynamicInterpolatedPx(
    baseDp: Float,
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    enableAspectRatio: Boolean,
    customSensitivityK: Float?
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val key = DimenCache.buildKey(
        baseDp, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, ignoreMultiWindows,
        CalcType.INTERPOLATED, qualifier, inverter, enableAspectRatio, ValueType.PX, customSensitivityK
    )
    return remember(key, configuration.layoutRememberStamp(context).pxRememberStamp(density)) {
        DimenCache.getOrPut(key, context) {
            calculateInterpolatedDp(
                baseDp, configuration, qualifier, inverter, ignoreMultiWindows, enableAspectRatio,
                customSensitivityK, context
            ) * density.density
        }
    }
}
