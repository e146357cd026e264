/*
 * Turns a dp or sp value into a perimeter-scaled dp, sp or px inside Compose, and holds the
 * override entries that the perimeter builders use. Each entry point reads the configuration, the
 * context and, where needed, the density from composition locals. It builds a DimenCache key from
 * the value, orientation, flags and value type. It then remembers the result by that key together
 * with a layout stamp, which is extended for px or sp. Inside remember, DimenCache.getOrPut
 * computes calculatePerimeterDp only on a cache miss. The density and font-scale conversions run
 * inside that lambda, so each cached value is already in its final unit.
 */
package com.caltario.dimens.dynamic.compose.perimeter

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
import com.caltario.dimens.dynamic.code.perimeter.calculatePerimeterDp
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
import com.caltario.dimens.dynamic.core.spRememberStamp

/** One override of a [DimenPerimeter] builder: the value used when its conditions hold. */
internal data class CustomDpEntry(
    val uiModeType: UiModeType? = null,
    val dpQualifierEntry: DpQualifierEntry? = null,
    val orientation: Orientation?,
    val customValue: Dp,
    val finalQualifierResolver: DpQualifier? = null,
    val priority: Int,
    val inverter: Inverter?,
)

/** One override of a [PerimeterSp] builder: the value and font scale used when its conditions hold. */
internal data class CustomSpEntry(
    val uiModeType: UiModeType? = null,
    val dpQualifierEntry: DpQualifierEntry? = null,
    val orientation: Orientation,
    val customValue: Number,
    val finalQualifierResolver: DpQualifier? = null,
    val priority: Int,
    val inverter: Inverter,
    val fontScale: Boolean,
)

/** The screen value that [qualifier] names: smallest width, height or width, in dp. */
fun getQualifierValue(qualifier: DpQualifier, configuration: Configuration): Float = when (qualifier) {
    /**
     * smallestScreenWidthDp is the smaller screen side whatever the rotation, while the width and
     * height swap when the device turns.
     */
    DpQualifier.SMALL_WIDTH -> configuration.smallestScreenWidthDp.toFloat()
    DpQualifier.HEIGHT -> configuration.screenHeightDp.toFloat()
    DpQualifier.WIDTH -> configuration.screenWidthDp.toFloat()
}

/**
 * The dp entry point; its result is remembered, so a recomposition with the same key and stamp
 * skips both the cache and the calculation.
 */
@Composable
internal fun Number.toDynamicPerimeterDp(
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?
): Dp {
    // Read from composition locals, so a configuration change recomposes the caller with new
    // values.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Any Number is reduced to Float first, so 10 and 10.0 give the same input to the key.
    val value = toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.DP goes into the key, alongside the px and sp value types used by the functions
    // below.
    val key = DimenCache.buildKey(
        value, isLandscape, ignoreMultiWindows, CalcType.PERIMETER, qualifier, inverter,
        applyAspectRatio, ValueType.DP, customSensitivityK
    )
    // Delegates with the plain-path flag left at its default false, so the value is always
    // computed.
    return rememberPerimeterDp(
        key, configuration.layoutRememberStamp(context), context, value, configuration, qualifier,
        inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

/**
 * Px from a dp value; it differs from the px overload below, which is sp-based, by that overload's
 * extra fontScale parameter.
 */
@Composable
internal fun Number.toDynamicPerimeterPx(
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Density is read here because the px result is multiplied by it.
    val density = LocalDensity.current
    val value = toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value, isLandscape, ignoreMultiWindows, CalcType.PERIMETER, qualifier, inverter,
        applyAspectRatio, ValueType.PX, customSensitivityK
    )
    // The remember stamp is extended with the density through pxRememberStamp, since the px value
    // depends on it.
    return rememberPerimeterPxFromDp(
        key, configuration.layoutRememberStamp(context).pxRememberStamp(density), context, density, value,
        configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

/**
 * The perimeter sp of this value. With [fontScale] the user's font scale is kept; without it the
 * value is divided by the font scale, so the text stays at its scaled dp size.
 */
@Composable
internal fun Number.toDynamicPerimeterSp(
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
    val value = toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The value type follows fontScale, so scaled and unscaled sp of the same value are keyed
    // separately.
    val key = DimenCache.buildKey(
        value, isLandscape, ignoreMultiWindows, CalcType.PERIMETER, qualifier, inverter, applyAspectRatio,
        if (fontScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE, customSensitivityK
    )
    // Uses the sp stamp, since the result depends on the font scale taken from density.
    return remember(key, configuration.layoutRememberStamp(context).spRememberStamp(density)) {
        DimenCache.getOrPut(key, context) {
            val dp = calculatePerimeterDp(
                value, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context
            )
            // For example, 20 dp at font scale 1.3 without fontScale gives about 15.4 sp, which
            // Compose scales back up to 20 dp of text on screen.
            if (fontScale) dp else dp / DimenCalculationPlumbing.safeFontScale(density)
        }.sp
    }
}

/** The px of [toDynamicPerimeterSp]: times the density, and the font scale when [fontScale] holds. */
@Composable
internal fun Number.toDynamicPerimeterPx(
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
    val value = toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Keyed with the SP_PX value types, so these results stay apart from the sp results above.
    val key = DimenCache.buildKey(
        value, isLandscape, ignoreMultiWindows, CalcType.PERIMETER, qualifier, inverter, applyAspectRatio,
        if (fontScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE, customSensitivityK
    )
    return remember(key, configuration.layoutRememberStamp(context).spRememberStamp(density)) {
        DimenCache.getOrPut(key, context) {
            val dp = calculatePerimeterDp(
                value, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context
            )
            // For example, 10 dp at density 2 and font scale 1.5 gives 30 px with fontScale and 20
            // px without.
            if (fontScale) dp * density.density * DimenCalculationPlumbing.safeFontScale(density) else dp * density.density
        }
    }
}

/**
 * The perimeter dp of [rawValue], remembered by [key] and [rememberStamp] and cached by [key]:
 * `rawValue × (shortest + longest side) / 833`, so 10 dp on a 360 × 640 dp screen gives about
 * 12 dp. [negate] is ignoreMultiWindows, [cache] applyAspectRatio and [extraValue] the custom
 * sensitivity K. The "Plain" path: when [fallbackMeetsThreshold] holds, [fallbackRawValue] is
 * returned as it is.
 */
@Composable
fun rememberPerimeterDp(
    key: Long,
    rememberStamp: Long,
    context: Context,
    rawValue: Float,
    configuration: Configuration,
    mainAxis: DpQualifier,
    inverter: Inverter,
    negate: Boolean,
    cache: Boolean,
    extraValue: Float?,
    fallbackMeetsThreshold: Boolean = false,
    fallbackRawValue: Dp = 0.dp
): Dp = remember(key, rememberStamp, fallbackMeetsThreshold, fallbackRawValue) {
    // Plain path: the given fallback is returned unchanged and the cache is not touched.
    if (fallbackMeetsThreshold) {
        fallbackRawValue
    } else {
        // On a miss the dp is computed and stored under key; the .dp conversion is applied
        // afterwards, so the cache holds the bare float.
        DimenCache.getOrPut(key, context) {
            calculatePerimeterDp(rawValue, configuration, mainAxis, inverter, negate, cache, extraValue, context)
        }.dp
    }
}

/** The px twin of [rememberPerimeterDp]: the perimeter dp times the density. */
@Composable
fun rememberPerimeterPxFromDp(
    key: Long,
    rememberStamp: Long,
    context: Context,
    density: Density,
    rawValue: Float,
    configuration: Configuration,
    mainAxis: DpQualifier,
    inverter: Inverter,
    negate: Boolean,
    cache: Boolean,
    extraValue: Float?,
    fallbackMeetsThreshold: Boolean = false,
    fallbackRawValue: Float = 0f
): Float = remember(key, rememberStamp, fallbackMeetsThreshold, fallbackRawValue) {
    // The same plain path as rememberPerimeterDp, but the fallback is already in px.
    if (fallbackMeetsThreshold) {
        fallbackRawValue
    } else {
        DimenCache.getOrPut(key, context) {
            // The density multiplication sits inside the cached lambda, so the px key stores the
            // px value and not the dp.
            calculatePerimeterDp(rawValue, configuration, mainAxis, inverter, negate, cache, extraValue, context) * density.density
        }
    }
}

