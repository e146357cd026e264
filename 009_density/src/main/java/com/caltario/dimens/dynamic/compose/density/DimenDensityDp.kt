package com.caltario.dimens.dynamic.compose.density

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

/** One override of a [DimenDensity] builder: the value used when its conditions hold. */
internal data class CustomDpEntry(
    val uiModeType: UiModeType? = null,
    val dpQualifierEntry: DpQualifierEntry? = null,
    val orientation: Orientation?,
    val customValue: Dp,
    val finalQualifierResolver: DpQualifier?,
    val priority: Int,
    val inverter: Inverter?,
)

/** One override of a [DensitySp] builder: the value, and whether it keeps the font scale. */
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

@JvmName("qualifierValueOf")
internal fun DpQualifier.getQualifierValue(configuration: Configuration): Float = getQualifierValue(this, configuration)

/**
 * The density dp of [value]: the screen taken as a 300 × 533 dp design, as in density adaptation,
 * measured on the device's own sides so that rotating changes nothing. The qualifier that
 * [qualifier] names after the [inverter]'s swap picks the side: SMALL_WIDTH the smallest width
 * over 300, WIDTH the short side over 300, HEIGHT the long side over 533. It is 1× on the
 * reference screen. For example 16 gives 16 × 360 / 300 = 19.2 with SMALL_WIDTH and
 * 16 × 640 / 533 ≈ 19.21 with HEIGHT on a 360 × 640 dp phone, in either orientation, and 32 and
 * 16 × 960 / 533 ≈ 28.82 on a 600 × 960 dp tablet.
 * With [applyAspectRatio] the result is also multiplied by [DimenCache.currentAspectRatioMul], or by
 * `1 + K · DimenCache.currentLogNormalizedAr` for a custom K. While the window is multi-window
 * constrained with [ignoreMultiWindows] set, [value] is returned unscaled.
 */
private fun calculateDensityDp(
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
    val factor = when (q) {
        DpQualifier.SMALL_WIDTH -> configuration.smallestScreenWidthDp / 300f
        DpQualifier.WIDTH -> DimenCalculationPlumbing.smallestSideDp(configuration) / 300f
        DpQualifier.HEIGHT -> DimenCalculationPlumbing.largestSideDp(configuration) / 533f
    }
    if (!applyAspectRatio) return value * factor
    return value * factor * DimenCalculationPlumbing.aspectRatioMultiplier(customSensitivityK)
}

@Composable
internal fun toDynamicDensityDp(
    baseDimen: Float,
    dpQualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val key = DimenCache.buildKey(
        baseDimen, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, ignoreMultiWindows,
        CalcType.DENSITY, dpQualifier, inverter, applyAspectRatio, ValueType.DP, customSensitivityK
    )
    return rememberDensityDp(
        key, configuration.layoutRememberStamp(context), context, baseDimen, configuration, dpQualifier, inverter,
        ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

@Composable
internal fun toDynamicDensityPx(
    baseDimen: Float,
    dpQualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val key = DimenCache.buildKey(
        baseDimen, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, ignoreMultiWindows,
        CalcType.DENSITY, dpQualifier, inverter, applyAspectRatio, ValueType.PX, customSensitivityK
    )
    return rememberDensityPxFromDp(
        key, configuration.layoutRememberStamp(context).pxRememberStamp(density), context, density, baseDimen,
        configuration, dpQualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

@Composable
internal fun toDynamicDensitySp(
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
    val key = DimenCache.buildKey(
        value.toFloat(), configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, ignoreMultiWindows,
        CalcType.DENSITY, qualifier, inverter, applyAspectRatio,
        if (fontScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE, customSensitivityK
    )
    return rememberDensitySp(
        key, configuration.layoutRememberStamp(context).spRememberStamp(density), context, density, value.toFloat(),
        configuration, qualifier, inverter, fontScale, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

@Composable
internal fun toDynamicDensityPx(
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
    val key = DimenCache.buildKey(
        value.toFloat(), configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, ignoreMultiWindows,
        CalcType.DENSITY, qualifier, inverter, applyAspectRatio,
        if (fontScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE, customSensitivityK
    )
    return rememberDensitySpPx(
        key, configuration.layoutRememberStamp(context).spRememberStamp(density), context, density, value.toFloat(),
        configuration, qualifier, inverter, fontScale, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

/**
 * The density dp of [value], remembered by [key] and [stamp] and cached by [key]. The "Plain"
 * path: when [usePlain] holds, [plainValue] is returned as it is.
 */
@Composable
internal fun rememberDensityDp(
    key: Long,
    stamp: Long,
    context: Context,
    value: Float,
    configuration: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?,
    usePlain: Boolean = false,
    plainValue: Dp = 0.dp
): Dp = remember(key, stamp, usePlain, plainValue) {
    if (usePlain) {
        plainValue
    } else {
        DimenCache.getOrPut(key, context) {
            calculateDensityDp(
                value, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context
            )
        }.dp
    }
}

/** The px twin of [rememberDensityDp]: the density dp times the density. */
@Composable
internal fun rememberDensityPxFromDp(
    key: Long,
    stamp: Long,
    context: Context,
    density: Density,
    value: Float,
    configuration: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?,
    usePlain: Boolean = false,
    plainValue: Float = 0f
): Float = remember(key, stamp, usePlain, plainValue) {
    if (usePlain) {
        plainValue
    } else {
        DimenCache.getOrPut(key, context) {
            calculateDensityDp(
                value, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context
            ) * density.density
        }
    }
}

/**
 * The density sp of [value]. [fontScale] keeps the user's font scale; without it the value is
 * divided by the font scale, so the text stays at its density dp size. When [usePlain] holds,
 * [plainValue] is returned as it is.
 */
@Composable
internal fun rememberDensitySp(
    key: Long,
    stamp: Long,
    context: Context,
    density: Density,
    value: Float,
    configuration: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    fontScale: Boolean,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?,
    usePlain: Boolean = false,
    plainValue: TextUnit = 0.sp
): TextUnit = remember(key, stamp, usePlain, plainValue) {
    if (usePlain) {
        plainValue
    } else {
        DimenCache.getOrPut(key, context) {
            val dp = calculateDensityDp(
                value, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context
            )
            if (fontScale) dp else dp / DimenCalculationPlumbing.safeFontScale(density)
        }.sp
    }
}

/** The px of [rememberDensitySp]: times the density, and the font scale when [fontScale] holds. */
@Composable
internal fun rememberDensitySpPx(
    key: Long,
    stamp: Long,
    context: Context,
    density: Density,
    value: Float,
    configuration: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    fontScale: Boolean,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?,
    usePlain: Boolean = false,
    plainValue: Float = 0f
): Float = remember(key, stamp, usePlain, plainValue) {
    if (usePlain) {
        plainValue
    } else {
        DimenCache.getOrPut(key, context) {
            val dp = calculateDensityDp(
                value, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context
            )
            if (fontScale) dp * density.density * DimenCalculationPlumbing.safeFontScale(density) else dp * density.density
        }
    }
}
