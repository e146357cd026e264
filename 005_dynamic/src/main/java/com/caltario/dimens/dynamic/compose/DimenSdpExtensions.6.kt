package com.caltario.dimens.dynamic.compose

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Top-level size helpers for dp and sdp values. These helpers pick a value by UI mode or by a
// screen qualifier and read configuration, context and density from composition.

// Scaled px of this dp, or of customValue when the current UI mode is type.
@Composable
fun Dp.wdpModePx(
    customValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    useScale: Boolean = false,
    format: Boolean = false,
    baseSize: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The current UI mode is read on every composition, so each call re-checks it against type.
    val isCurrentMode = getCurrentUiModeType() == type
    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    // The cache key uses the value actually chosen, so the two modes land in different cache
    // entries.
    val dpValue = if (isCurrentMode) customValue.toFloat() else this.value
    // Orientation is part of the key, so portrait and landscape keep separate entries for the same
    // value.
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    // The px stamp adds density to the layout stamp, so px results refresh on a density change
    // while dp results key only on layout.
    return rememberScaledPxFromDp(
        DimenCache.buildKey(
            dpValue, isLandscape, useScale, calcType, finalQualifier,
            inverter, format, DimenCache.ValueType.PX, baseSize
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        dpValue,
        config,
        finalQualifier,
        inverter,
        useScale,
        format,
        baseSize
    )
}

// Scaled customValue when the current UI mode is type; otherwise this dp unchanged.
@Composable
fun Dp.wdpModePlain(
    customValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    useScale: Boolean = false,
    format: Boolean = false,
    baseSize: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val isCurrentMode = getCurrentUiModeType() == type
    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    // The key is always built from customValue, whatever the mode. The mode result and the
    // fallback dp are passed separately instead of changing the key.
    val dpValue = customValue.toFloat()
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    return rememberScaledDp(
        DimenCache.buildKey(
            dpValue, isLandscape, useScale, calcType, finalQualifier,
            inverter, format, DimenCache.ValueType.DP, baseSize
        ),
        layoutRememberStamp(config, context),
        context,
        dpValue,
        config,
        finalQualifier,
        inverter,
        useScale,
        format,
        baseSize,
        isCurrentMode,
        this
    )
}

// Scaled px of customValue when the current UI mode is type; otherwise this dp converted to px.
@Composable
fun Dp.wdpModePlainPx(
    customValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    useScale: Boolean = false,
    format: Boolean = false,
    baseSize: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isCurrentMode = getCurrentUiModeType() == type
    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    // The key and scaled value always come from customValue. The mode flag and this dp in px go
    // along as separate arguments.
    val dpValue = customValue.toFloat()
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    // The fallback px is worked out on every call, for example 10.dp at density 2.0 gives 20f.
    return rememberScaledPxFromDp(
        DimenCache.buildKey(
            dpValue, isLandscape, useScale, calcType, finalQualifier,
            inverter, format, DimenCache.ValueType.PX, baseSize
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        dpValue,
        config,
        finalQualifier,
        inverter,
        useScale,
        format,
        baseSize,
        isCurrentMode,
        with(density) { this@wdpModePlainPx.toPx() }
    )
}

/**
 * Scaled dp of customDpValue when the screen's qualifier value is at least minQualifierDpValue;
 * otherwise scaled dp of this number, always measured against SMALL_WIDTH.
 */
@Composable
fun Number.sdpQualifier(
    customDpValue: Number,
    qualifier: DpQualifier,
    minQualifierDpValue: Number,
    customQualifier: DpQualifier? = null,
    useScale: Boolean = false,
    format: Boolean = false,
    baseSize: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // The check uses >=, so a qualifier value of exactly 600 with a minimum of 600 counts as met.
    // Both sides are compared as Float.
    val meetsCondition = getQualifierValue(qualifier, config) >= minQualifierDpValue.toFloat()
    val customQualifierValue = if (meetsCondition) customDpValue.toFloat() else this.toFloat()
    // The custom qualifier only applies when the condition is met.
    val finalQualifier = if (meetsCondition && customQualifier != null) customQualifier else DpQualifier.SMALL_WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        customQualifierValue, isLandscape, useScale, calcType, finalQualifier,
        inverter, format, DimenCache.ValueType.DP, baseSize
    )
    val stamp = layoutRememberStamp(config, context)
    return rememberScaledDp(
        key,
        stamp,
        context,
        customQualifierValue,
        config,
        finalQualifier,
        inverter,
        useScale,
        format,
        baseSize
    )
}

/**
 * Px form of Number.sdpQualifier with the same condition, where density joins the remember stamp.
 */
@Composable
fun Number.sdpQualifierPx(
    customDpValue: Number,
    qualifier: DpQualifier,
    minQualifierDpValue: Number,
    customQualifier: DpQualifier? = null,
    useScale: Boolean = false,
    format: Boolean = false,
    baseSize: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val meetsCondition = getQualifierValue(qualifier, config) >= minQualifierDpValue.toFloat()
    val customQualifierValue = if (meetsCondition) customDpValue.toFloat() else this.toFloat()
    // The custom qualifier only applies when the condition is met.
    val finalQualifier = if (meetsCondition && customQualifier != null) customQualifier else DpQualifier.SMALL_WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    return rememberScaledPxFromDp(
        DimenCache.buildKey(
            customQualifierValue, isLandscape, useScale, calcType, finalQualifier,
            inverter, format, DimenCache.ValueType.PX, baseSize
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        customQualifierValue,
        config,
        finalQualifier,
        inverter,
        useScale,
        format,
        baseSize
    )
}

/**
 * Scaled dp of customDpValue when the qualifier value reaches minQualifierDpValue; otherwise
 * scaled dp of this dp's value.
 */
@Composable
fun Dp.sdpQualifier(
    customDpValue: Number,
    qualifier: DpQualifier,
    minQualifierDpValue: Number,
    customQualifier: DpQualifier? = null,
    useScale: Boolean = false,
    format: Boolean = false,
    baseSize: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val qualifierValue = getQualifierValue(qualifier, config)
    val customQualifierValue = if (qualifierValue >= minQualifierDpValue.toFloat()) {
        customDpValue.toFloat()
    } else {
        this.value
    }
    // Unlike the Number overloads, customQualifier is used whether or not the condition is met. It
    // falls back to SMALL_WIDTH only when it is null.
    val finalQualifier = customQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        customQualifierValue, isLandscape, useScale, calcType, finalQualifier,
        inverter, format, DimenCache.ValueType.DP, baseSize
    )
    val stamp = layoutRememberStamp(config, context)
    return rememberScaledDp(
        key,
        stamp,
        context,
        customQualifierValue,
        config,
        finalQualifier,
        inverter,
        useScale,
        format,
        baseSize
    )
}

/**
 * Px form of Dp.sdpQualifier. customQualifier applies here too regardless of the condition.
 */
@Composable
fun Dp.sdpQualifierPx(
    customDpValue: Number,
    qualifier: DpQualifier,
    minQualifierDpValue: Number,
    customQualifier: DpQualifier? = null,
    useScale: Boolean = false,
    format: Boolean = false,
    baseSize: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, config)
    val customQualifierValue = if (qualifierValue >= minQualifierDpValue.toFloat()) {
        customDpValue.toFloat()
    } else {
        this.value
    }
    val finalQualifier = customQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    return rememberScaledPxFromDp(
        DimenCache.buildKey(
            customQualifierValue, isLandscape, useScale, calcType, finalQualifier,
            inverter, format, DimenCache.ValueType.PX, baseSize
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        customQualifierValue,
        config,
        finalQualifier,
        inverter,
        useScale,
        format,
        baseSize
    )
}

// Scaled customDpValue when the qualifier condition is met; otherwise this dp unchanged.
@Composable
fun Dp.sdpQualifierPlain(
    customDpValue: Number,
    qualifier: DpQualifier,
    minQualifierDpValue: Number,
    customQualifier: DpQualifier? = null,
    useScale: Boolean = false,
    format: Boolean = false,
    baseSize: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val qualifierValue = getQualifierValue(qualifier, config)
    // The condition does not change the key. It is passed with this dp so the fallback can be
    // chosen apart from the scaled customDpValue.
    val meetsCondition = qualifierValue >= minQualifierDpValue.toFloat()
    val dpValue = customDpValue.toFloat()
    // customQualifier is taken whether or not meetsCondition holds.
    val finalQualifier = customQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    return rememberScaledDp(
        DimenCache.buildKey(
            dpValue, isLandscape, useScale, calcType, finalQualifier,
            inverter, format, DimenCache.ValueType.DP, baseSize
        ),
        layoutRememberStamp(config, context),
        context,
        dpValue,
        config,
        finalQualifier,
        inverter,
        useScale,
        format,
        baseSize,
        meetsCondition,
        this
    )
}
