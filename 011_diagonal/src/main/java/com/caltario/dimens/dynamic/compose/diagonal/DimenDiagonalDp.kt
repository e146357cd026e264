package com.caltario.dimens.dynamic.compose.diagonal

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
import kotlin.math.max
import kotlin.math.sqrt

/** One override of a [DimenDiagonal] builder: the value used when its conditions hold. */
data class CustomDpEntry(
    val uiModeType: UiModeType? = null,
    val dpQualifierEntry: DpQualifierEntry? = null,
    val orientation: Orientation?,
    val customValue: Dp,
    val finalQualifierResolver: DpQualifier?,
    val priority: Int,
    val inverter: Inverter?,
)

/** One override of a [DiagonalSp] builder, with its own font-scale flag. */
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

private val REFERENCE_DIAGONAL = sqrt(300f * 300f + 533f * 533f)

/**
 * The diagonal dp of [value]: `value × √(a² + b²) / √(300² + 533²)`, the screen diagonal over the
 * diagonal of the 300 × 533 dp reference screen. a is the side that [qualifier] names after the
 * [inverter]'s swap and b the side across from it: SMALL_WIDTH pairs the smallest width with the
 * longer side, HEIGHT the height with the width, WIDTH the width with the height. So every axis
 * gives the screen diagonal, the same in both orientations. Example: 16 dp on 360 × 640 dp is
 * 16 × √(360² + 640²) / √(300² + 533²) = 16 × 734.3 / 611.6 ≈ 19.21 dp, on 640 × 360 dp too;
 * on 300 × 533 dp it stays 16. Multi-window constrained, [value] is returned unscaled; with
 * [applyAspectRatio] the result is multiplied by `DimenCache.currentAspectRatioMul`, or by
 * `1 + K · DimenCache.currentLogNormalizedAr` when [customSensitivityK] is set.
 */
private fun calculateDiagonalDp(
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
    val width = configuration.screenWidthDp.toFloat()
    val height = configuration.screenHeightDp.toFloat()
    val a = getQualifierValue(q, configuration)
    val b = when (q) {
        DpQualifier.SMALL_WIDTH -> max(width, height)
        DpQualifier.HEIGHT -> width
        DpQualifier.WIDTH -> height
    }
    var result = value * sqrt(a * a + b * b) / REFERENCE_DIAGONAL
    if (applyAspectRatio) {
        result *= DimenCalculationPlumbing.aspectRatioMultiplier(customSensitivityK)
    }
    return result
}

@Composable
fun toDynamicDiagonalDp(
    value: Number,
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val number = value.toFloat()
    val key = DimenCache.buildKey(
        number, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, ignoreMultiWindows,
        CalcType.DIAGONAL, qualifier, inverter, applyAspectRatio, ValueType.DP, customSensitivityK
    )
    return rememberDiagonalDp(
        key, configuration.layoutRememberStamp(context), context, number, configuration, qualifier,
        inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

@Composable
fun toDynamicDiagonalPx(
    value: Number,
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val number = value.toFloat()
    val key = DimenCache.buildKey(
        number, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, ignoreMultiWindows,
        CalcType.DIAGONAL, qualifier, inverter, applyAspectRatio, ValueType.PX, customSensitivityK
    )
    return rememberDiagonalPxFromDp(
        key, configuration.layoutRememberStamp(context).pxRememberStamp(density), context, density, number,
        configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

@Composable
fun Number.toDynamicDiagonalSp(
    qualifier: DpQualifier,
    fontScale: Boolean,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    aspectRatio: Boolean,
    sensitivityK: Float?
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val number = toFloat()
    val key = DimenCache.buildKey(
        number, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, ignoreMultiWindows,
        CalcType.DIAGONAL, qualifier, inverter, aspectRatio,
        if (fontScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE, sensitivityK
    )
    return rememberDiagonalSp(
        key, configuration.layoutRememberStamp(context).spRememberStamp(density), context, density, number,
        configuration, qualifier, inverter, fontScale, ignoreMultiWindows, aspectRatio, sensitivityK
    )
}

@Composable
fun Number.toDynamicDiagonalPx(
    qualifier: DpQualifier,
    fontScale: Boolean,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    aspectRatio: Boolean,
    sensitivityK: Float?
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val number = toFloat()
    val key = DimenCache.buildKey(
        number, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, ignoreMultiWindows,
        CalcType.DIAGONAL, qualifier, inverter, aspectRatio,
        if (fontScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE, sensitivityK
    )
    return rememberDiagonalSpPx(
        key, configuration.layoutRememberStamp(context).spRememberStamp(density), context, density, number,
        configuration, qualifier, inverter, fontScale, ignoreMultiWindows, aspectRatio, sensitivityK
    )
}

/**
 * The diagonal dp of [value], remembered by [key] and [rememberStamp] and cached by [key].
 * [applySystemBarsOffset] is ignoreMultiWindows, [applyParentSize] applyAspectRatio and [scale] the
 * custom sensitivity K. The "Plain" path: when [isAboveThreshold] holds, [defaultValue] is
 * returned as it is.
 */
@Composable
fun rememberDiagonalDp(
    key: Long,
    rememberStamp: Long,
    context: Context,
    value: Float,
    configuration: Configuration,
    axis: DpQualifier,
    inverter: Inverter,
    applySystemBarsOffset: Boolean,
    applyParentSize: Boolean,
    scale: Float?,
    isAboveThreshold: Boolean = false,
    defaultValue: Dp = 0.dp
): Dp = remember(key, rememberStamp, isAboveThreshold, defaultValue) {
    if (isAboveThreshold) {
        defaultValue
    } else {
        DimenCache.getOrPut(key, context) {
            calculateDiagonalDp(
                value, configuration, axis, inverter, applySystemBarsOffset, applyParentSize, scale, context
            )
        }.dp
    }
}

/** The px twin of [rememberDiagonalDp]: the diagonal dp times the density. */
@Composable
fun rememberDiagonalPxFromDp(
    key: Long,
    pxStamp: Long,
    context: Context,
    density: Density,
    value: Float,
    configuration: Configuration,
    axis: DpQualifier,
    inverter: Inverter,
    applySystemBarsOffset: Boolean,
    applyParentSize: Boolean,
    scale: Float?,
    isAboveThreshold: Boolean = false,
    defaultValue: Float = 0f
): Float = remember(key, pxStamp, isAboveThreshold, defaultValue) {
    if (isAboveThreshold) {
        defaultValue
    } else {
        DimenCache.getOrPut(key, context) {
            calculateDiagonalDp(
                value, configuration, axis, inverter, applySystemBarsOffset, applyParentSize, scale, context
            ) * density.density
        }
    }
}

/**
 * The diagonal sp of [value]. [withScale] keeps the user's font scale; without it the value is
 * divided by the font scale. [fixed] is ignoreMultiWindows, [strict] applyAspectRatio and [limit]
 * the custom sensitivity K. When [isUiMode] holds, [px] is returned as it is.
 */
@Composable
fun rememberDiagonalSp(
    key: Long,
    configurationStamp: Long,
    context: Context,
    density: Density,
    value: Float,
    configuration: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    withScale: Boolean,
    fixed: Boolean,
    strict: Boolean,
    limit: Float?,
    isUiMode: Boolean = false,
    px: TextUnit = 0.sp
): TextUnit = remember(key, configurationStamp, isUiMode, px) {
    if (isUiMode) {
        px
    } else {
        DimenCache.getOrPut(key, context) {
            val dp = calculateDiagonalDp(value, configuration, qualifier, inverter, fixed, strict, limit, context)
            if (withScale) dp else dp / DimenCalculationPlumbing.safeFontScale(density)
        }.sp
    }
}

/** The px of [rememberDiagonalSp]: times the density, and the font scale when [withScale] holds. */
@Composable
fun rememberDiagonalSpPx(
    key: Long,
    configurationStamp: Long,
    context: Context,
    density: Density,
    value: Float,
    configuration: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    withScale: Boolean,
    fixed: Boolean,
    strict: Boolean,
    limit: Float?,
    isUiMode: Boolean = false,
    px: Float = 0f
): Float = remember(key, configurationStamp, isUiMode, px) {
    if (isUiMode) {
        px
    } else {
        DimenCache.getOrPut(key, context) {
            val dp = calculateDiagonalDp(value, configuration, qualifier, inverter, fixed, strict, limit, context)
            if (withScale) dp * density.density * DimenCalculationPlumbing.safeFontScale(density) else dp * density.density
        }
    }
}
