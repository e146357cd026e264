/*
 * Composable helpers that choose an sp value by screen orientation or UI mode, then resolve it
 * through the fluid calculation and remember the result. Each one reads configuration, context and
 * density from composition locals and checks whether the current state matches the target. It
 * builds a DimenCache key from the chosen value, actual orientation, precision, qualifier,
 * inverter, reset flag, value type and dpi, and pairs it with a stamp from layout and density. The
 * Rotate and Mode variants swap the value before keying, while the Plain variants always key on
 * `land` and pass the match flag and receiver along. The Px variants return Float pixels instead
 * of TextUnit.
 */
package com.caltario.dimens.dynamic.compose.fluid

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
 * Returns the fluid sp for `land` when the device is in `targetOrientation`, otherwise for the
 * receiver's own value; for example, with the default LANDSCAPE target on a portrait device,
 * 16.sp.fwspRotate(20) resolves 16.
 */
@Composable
public fun TextUnit.fwspRotate(
    land: Number,
    dpQualifier: DpQualifier = DpQualifier.WIDTH,
    targetOrientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    precise: Boolean = false,
    reset: Boolean = false,
    dpi: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Any Orientation other than LANDSCAPE or PORTRAIT never counts as a match, so the receiver's
    // value is used.
    val isTarget = when (targetOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val value = if (isTarget) {
        land.toFloat()
    } else {
        this.value
    }
    // withScale chooses the value type, and the value type is part of the cache key, so scaled and
    // unscaled results for the same number get different keys.
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // This records the real orientation for the key, independent of targetOrientation; a PORTRAIT
    // target on a landscape device still keys as landscape.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The remember stamp wraps the layout stamp together with density, so a density change alters
    // the stamp even when configuration and context are the same.
    return rememberFluidSp(
        DimenCache.buildKey(value, isLandscape, precise, CalcType.FLUID, dpQualifier, inverter, reset, valueType, dpi),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, dpQualifier, inverter, withScale, precise, reset, dpi
    )
}

/**
 * Same orientation choice as fwspRotate, but it uses the pixel value types and returns a Float
 * from rememberFluidSpPx.
 */
@Composable
public fun TextUnit.fwspRotatePx(
    land: Number,
    dpQualifier: DpQualifier = DpQualifier.WIDTH,
    targetOrientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    precise: Boolean = false,
    reset: Boolean = false,
    dpi: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isTarget = when (targetOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val value = if (isTarget) {
        land.toFloat()
    } else {
        this.value
    }
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberFluidSpPx(
        DimenCache.buildKey(value, isLandscape, precise, CalcType.FLUID, dpQualifier, inverter, reset, valueType, dpi),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, dpQualifier, inverter, withScale, precise, reset, dpi
    )
}

/**
 * Unlike fwspRotate, the key is always built from `land`, whether or not the orientation matches;
 * isTarget and the receiver TextUnit go to rememberFluidSp as extra arguments.
 */
@Composable
public fun TextUnit.fwspRotatePlain(
    land: Number,
    dpQualifier: DpQualifier = DpQualifier.WIDTH,
    targetOrientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    precise: Boolean = false,
    reset: Boolean = false,
    dpi: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isTarget = when (targetOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // No substitution here: in portrait with a LANDSCAPE target, 16.sp.fwspRotatePlain(20) still
    // keys on 20, with isTarget false.
    val value = land.toFloat()
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberFluidSp(
        DimenCache.buildKey(value, isLandscape, precise, CalcType.FLUID, dpQualifier, inverter, reset, valueType, dpi),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, dpQualifier, inverter, withScale, precise, reset, dpi,
        isTarget, this
    )
}

/**
 * Pixel form of fwspRotatePlain: it also keys on `land` and passes isTarget, but it hands over the
 * receiver already converted to pixels.
 */
@Composable
public fun TextUnit.fwspRotatePlainPx(
    land: Number,
    dpQualifier: DpQualifier = DpQualifier.WIDTH,
    targetOrientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    precise: Boolean = false,
    reset: Boolean = false,
    dpi: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isTarget = when (targetOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val value = land.toFloat()
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The receiver is converted with the current density, so 16.sp at density 2 and font scale 1
    // is passed as 32f.
    return rememberFluidSpPx(
        DimenCache.buildKey(value, isLandscape, precise, CalcType.FLUID, dpQualifier, inverter, reset, valueType, dpi),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, dpQualifier, inverter, withScale, precise, reset, dpi,
        isTarget, with(density) { this@fwspRotatePlainPx.toPx() }
    )
}

/**
 * Applies the fluid pixel calculation to a plain Number, using `modeTarget` only while
 * getCurrentUiModeType() equals modeType.
 */
@Composable
public fun Number.fsspModePx(
    modeTarget: Number,
    modeType: UiModeType,
    dpQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    precise: Boolean = false,
    reset: Boolean = false,
    dpi: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isTarget = getCurrentUiModeType() == modeType
    // Outside the target mode the base value always resolves against the smallest width.
    val qualifier = when (isTarget) {
        true -> dpQualifier ?: DpQualifier.SMALL_WIDTH
        false -> DpQualifier.SMALL_WIDTH
    }
    // Outside the target mode the receiver is used; for example, 14.fsspModePx(18, someMode) keys
    // on 18 only while that mode is active.
    val value = when (isTarget) {
        true -> modeTarget.toFloat()
        false -> {
            this.toFloat()
        }
    }
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberFluidSpPx(
        DimenCache.buildKey(value, isLandscape, precise, CalcType.FLUID, qualifier, inverter, reset, valueType, dpi),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, qualifier, inverter, withScale, precise, reset, dpi
    )
}

/**
 * TextUnit counterpart of fsspModePx, returning sp rather than pixels, with the same value choice
 * by UI mode.
 */
@Composable
public fun TextUnit.fsspMode(
    modeTarget: Number,
    modeType: UiModeType,
    dpQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    precise: Boolean = false,
    reset: Boolean = false,
    dpi: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isTarget = getCurrentUiModeType() == modeType
    val value = when (isTarget) {
        true -> modeTarget.toFloat()
        false -> {
            this.value
        }
    }
    // Unlike fsspModePx, a caller-supplied qualifier applies in both modes; SMALL_WIDTH is used
    // only when dpQualifier is null. With WIDTH passed, the non-target value also keys on WIDTH.
    val qualifier = dpQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberFluidSp(
        DimenCache.buildKey(value, isLandscape, precise, CalcType.FLUID, qualifier, inverter, reset, valueType, dpi),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, qualifier, inverter, withScale, precise, reset, dpi
    )
}
