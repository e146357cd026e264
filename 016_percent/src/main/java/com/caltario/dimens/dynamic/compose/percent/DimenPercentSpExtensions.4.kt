/*
 * Composable helpers that compute a percentage-based text size, either as a TextUnit or as a pixel
 * Float, choosing between two input numbers by device orientation or by the current UI mode. Each
 * one reads configuration, context and density from composition locals and settles on a base float
 * and a DpQualifier. It then builds a DimenCache key from those same arguments and hands the key
 * to rememberPercentSp or rememberPercentSpPx, together with a stamp derived from the layout
 * configuration and density. The Rotate variants pick the base number themselves. The Plain
 * variants always pass value and leave the choice to the remember function through shouldRotate
 * and fallbackValue.
 */
package com.caltario.dimens.dynamic.compose.percent

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

/**
 * Returns a percent sp computed from value when the configuration orientation matches orientation,
 * and from the raw number of size otherwise. For example, size = 16.sp, value = 20, orientation =
 * LANDSCAPE on a portrait device gives base 16f. The same base goes both into the cache key and
 * into the calculation.
 */
@Composable
fun pwspRotate(
    size: TextUnit,
    value: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    scaled: Boolean = true,
    clamp: Boolean = false,
    round: Boolean = false,
    limit: Float? = null
): TextUnit {
    // Reading these composition locals ties the result to the current configuration, context and
    // density, so a change in any of them recomposes the caller and the key and stamp are rebuilt.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The rotated value applies only while the device is in the requested orientation
    val rotate = when (orientation) {
        // Only an exact match with the platform orientation counts, and any other Orientation
        // value falls to the else branch, which always keeps size.
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // size.value is the bare number of the TextUnit, so 16.sp contributes 16f and is treated on
    // the same scale as value.
    val floatValue = if (rotate) value.toFloat() else size.value
    // scaled picks between the two sp value types, and the choice is written into the key, so
    // scaled and unscaled results of the same base never share a cache entry.
    val valueType = if (scaled) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // isLand records the actual device orientation independently of which branch chose the base,
    // so the same base is cached separately per orientation.
    return rememberPercentSp(
        DimenCache.buildKey(
            base = floatValue,
            isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            clamp = clamp,
            type = CalcType.PERCENT,
            qualifier = qualifier,
            inverter = Inverter.DEFAULT,
            round = round,
            valueType = valueType,
            percentLimit = limit
        ),
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = floatValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        scaled = scaled,
        clamp = clamp,
        round = round,
        percentLimit = limit
    )
}

/**
 * Same selection as pwspRotate but returns pixels through rememberPercentSpPx. The SP_PX value
 * types keep pixel results in different cache entries from TextUnit results built on the same
 * base.
 */
@Composable
fun pwspRotatePx(
    size: TextUnit,
    value: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    scaled: Boolean = true,
    clamp: Boolean = false,
    round: Boolean = false,
    limit: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The rotated value applies only while the device is in the requested orientation
    val rotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val floatValue = if (rotate) value.toFloat() else size.value
    val valueType = if (scaled) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    return rememberPercentSpPx(
        DimenCache.buildKey(
            base = floatValue,
            isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            clamp = clamp,
            type = CalcType.PERCENT,
            qualifier = qualifier,
            inverter = Inverter.DEFAULT,
            round = round,
            valueType = valueType,
            percentLimit = limit
        ),
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = floatValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        scaled = scaled,
        clamp = clamp,
        round = round,
        percentLimit = limit
    )
}

/**
 * Unlike pwspRotate, the base is always value, and the orientation decision is passed on as
 * shouldRotate with size as fallbackValue, so rememberPercentSp decides which of the two the
 * caller receives.
 */
@Composable
fun pwspRotatePlain(
    size: TextUnit,
    value: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    scaled: Boolean = true,
    clamp: Boolean = false,
    round: Boolean = false,
    limit: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The rotated value applies only while the device is in the requested orientation
    val rotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // No branch on rotate here, so the key's base is value.toFloat() in both orientations.
    val floatValue = value.toFloat()
    val valueType = if (scaled) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    return rememberPercentSp(
        DimenCache.buildKey(
            base = floatValue,
            isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            clamp = clamp,
            type = CalcType.PERCENT,
            qualifier = qualifier,
            inverter = Inverter.DEFAULT,
            round = round,
            valueType = valueType,
            percentLimit = limit
        ),
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = floatValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        scaled = scaled,
        clamp = clamp,
        round = round,
        percentLimit = limit,
        shouldRotate = rotate,
        fallbackValue = size
    )
}

/**
 * Pixel counterpart of pwspRotatePlain, passing value as the base and deferring the orientation
 * choice to rememberPercentSpPx.
 */
@Composable
fun pwspRotatePlainPx(
    size: TextUnit,
    value: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    scaled: Boolean = true,
    clamp: Boolean = false,
    round: Boolean = false,
    limit: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The rotated value applies only while the device is in the requested orientation
    val rotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val floatValue = value.toFloat()
    val valueType = if (scaled) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    return rememberPercentSpPx(
        DimenCache.buildKey(
            base = floatValue,
            isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            clamp = clamp,
            type = CalcType.PERCENT,
            qualifier = qualifier,
            inverter = Inverter.DEFAULT,
            round = round,
            valueType = valueType,
            percentLimit = limit
        ),
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = floatValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        scaled = scaled,
        clamp = clamp,
        round = round,
        percentLimit = limit,
        shouldRotate = rotate,
        fallbackValue = with(density) { size.toPx() }
    )
}

/**
 * Returns pixels based on altValue when the current UI mode equals type, and on value otherwise.
 * The supplied qualifier is honoured only while the mode is active: with qualifier = WIDTH and the
 * mode inactive, the calculation still uses SMALL_WIDTH and value.
 */
@Composable
fun psspModePx(
    value: Number,
    altValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    scaled: Boolean = true,
    clamp: Boolean = false,
    round: Boolean = false,
    limit: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isModeActive = getCurrentUiModeType() == type
    // A null qualifier falls back to SMALL_WIDTH even while the mode is active, so SMALL_WIDTH is
    // the default in every case.
    val realQualifier: DpQualifier = if (isModeActive) qualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    // The chosen number is also the key's base, so the two modes produce separate cache entries.
    val floatValue = if (isModeActive) altValue.toFloat() else value.toFloat()
    val valueType = if (scaled) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    return rememberPercentSpPx(
        DimenCache.buildKey(
            base = floatValue,
            isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            clamp = clamp,
            type = CalcType.PERCENT,
            qualifier = realQualifier,
            inverter = Inverter.DEFAULT,
            round = round,
            valueType = valueType,
            percentLimit = limit
        ),
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = floatValue,
        configuration = configuration,
        qualifier = realQualifier,
        inverter = Inverter.DEFAULT,
        scaled = scaled,
        clamp = clamp,
        round = round,
        percentLimit = limit
    )
}

/**
 * TextUnit counterpart with the roles reversed: value is the alternate number used while the UI
 * mode equals type, and size supplies the default through its bare number. Unlike psspModePx, the
 * given qualifier applies whether or not the mode is active.
 */
@Composable
fun psspMode(
    size: TextUnit,
    value: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    scaled: Boolean = true,
    clamp: Boolean = false,
    round: Boolean = false,
    limit: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isModeActive = getCurrentUiModeType() == type
    val floatValue = if (isModeActive) value.toFloat() else size.value
    // A null qualifier means SMALL_WIDTH, and the resolved qualifier is used for both the key and
    // the calculation so the two always agree.
    val realQualifier: DpQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // scaled chooses between scaled and unscaled sp in the same way as the rotation helpers, which
    // keeps the two cached apart.
    val valueType = if (scaled) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    return rememberPercentSp(
        DimenCache.buildKey(
            base = floatValue,
            isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            clamp = clamp,
            type = CalcType.PERCENT,
            qualifier = realQualifier,
            inverter = Inverter.DEFAULT,
            round = round,
            valueType = valueType,
            percentLimit = limit
        ),
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = floatValue,
        configuration = configuration,
        qualifier = realQualifier,
        inverter = Inverter.DEFAULT,
        scaled = scaled,
        clamp = clamp,
        round = round,
        percentLimit = limit
    )
}
