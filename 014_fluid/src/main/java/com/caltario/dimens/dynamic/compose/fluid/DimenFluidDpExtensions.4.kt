/*
 * Composable extension functions that turn a number or Dp into a fluid dp or px value. The input
 * is swapped for an alternative only when the device's orientation or UI mode matches a requested
 * one. Each function builds a DimenCache key from every input that shapes the result and computes
 * a remember stamp from the configuration and context. The px variants also fold the composition
 * density into that stamp. Key and stamp are then handed to rememberFluidDp or
 * rememberFluidPxFromDp with the same arguments.
 */
package com.caltario.dimens.dynamic.compose.fluid

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Fluid dp and px helpers. Each one reads the configuration, context and
// density from composition locals, works out whether the orientation or UI
// mode matches, and passes the result to the remembered fluid conversions in
// DimenFluidDpKt.

@Composable
fun Int.fwdpRotatePx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    usableOrientation: Orientation = Orientation.LANDSCAPE,
    centered: Boolean = false,
    ignoreMultiWindows: Boolean = false,
    density: Float? = null
): Float {
    // These three composition locals must be read inside composition, which is why every helper
    // here is @Composable.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val ctxDensity = LocalDensity.current
    // The else branch means any other Orientation value never matches, so the receiver is used.
    // With usableOrientation LANDSCAPE on a portrait device, usableMet is false.
    val usableMet = when (usableOrientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // For example, 16.fwdpRotatePx(24) gives baseWidth 24f in landscape. In portrait it gives 16f.
    val baseWidth = if (usableMet) {
        rotationValue.toFloat()
    } else {
        this.toFloat()
    }
    // Outside the requested orientation the plain width qualifier applies
    val finalQualifier = if (usableMet) qualifier else DpQualifier.WIDTH
    // isLandscape reflects the device itself, independent of usableOrientation, so landscape and
    // portrait results get separate keys even when the base value is the same.
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FLUID
    // The key carries the base value, chosen qualifier, px value type and density override, so
    // calls that differ in any of these are keyed apart.
    val cacheKey = DimenCache.buildKey(baseWidth, isLandscape, centered, calcType, finalQualifier, Inverter.DEFAULT, ignoreMultiWindows, DimenCache.ValueType.PX, density)
    // The px stamp takes the composition density as well as the layout stamp, while the dp
    // variants use only the layout stamp.
    val pxBaseStamp = pxRememberStamp(layoutRememberStamp(config, context), ctxDensity)
    return rememberFluidPxFromDp(cacheKey, pxBaseStamp, context, ctxDensity, baseWidth, config, finalQualifier, Inverter.DEFAULT, centered, ignoreMultiWindows, density)
}

/**
 * Unlike the Int px version, this keeps the caller's qualifier whether or not the orientation
 * matches. Only the base value switches.
 */
@Composable
fun Dp.fwdpRotate(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    usableOrientation: Orientation = Orientation.LANDSCAPE,
    centered: Boolean = false,
    ignoreMultiWindows: Boolean = false,
    density: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val usableMet = when (usableOrientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseWidth = if (usableMet) {
        rotationValue.toFloat()
    } else {
        // The Dp's raw float is used as the fallback base, so 16.dp becomes 16f.
        this.value
    }
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FLUID
    val cacheKey = DimenCache.buildKey(baseWidth, isLandscape, centered, calcType, qualifier, Inverter.DEFAULT, ignoreMultiWindows, DimenCache.ValueType.DP, density)
    // Only the layout stamp is computed because the dp result needs no pixel density.
    val baseStamp = layoutRememberStamp(config, context)
    return rememberFluidDp(cacheKey, baseStamp, context, baseWidth, config, qualifier, Inverter.DEFAULT, centered, ignoreMultiWindows, density)
}

/**
 * This is the px counterpart of Dp.fwdpRotate. It also keeps the caller's qualifier in both
 * orientations.
 */
@Composable
fun Dp.fwdpRotatePx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    usableOrientation: Orientation = Orientation.LANDSCAPE,
    centered: Boolean = false,
    ignoreMultiWindows: Boolean = false,
    density: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val ctxDensity = LocalDensity.current
    val usableMet = when (usableOrientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseWidth = if (usableMet) {
        rotationValue.toFloat()
    } else {
        this.value
    }
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FLUID
    val cacheKey = DimenCache.buildKey(baseWidth, isLandscape, centered, calcType, qualifier, Inverter.DEFAULT, ignoreMultiWindows, DimenCache.ValueType.PX, density)
    val pxBaseStamp = pxRememberStamp(layoutRememberStamp(config, context), ctxDensity)
    return rememberFluidPxFromDp(cacheKey, pxBaseStamp, context, ctxDensity, baseWidth, config, qualifier, Inverter.DEFAULT, centered, ignoreMultiWindows, density)
}

/**
 * The Plain variants always key and compute from rotationValue. The orientation check and the
 * receiver are passed as extra arguments for rememberFluidDp to use.
 */
@Composable
fun Dp.fwdpRotatePlain(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    usableOrientation: Orientation = Orientation.LANDSCAPE,
    centered: Boolean = false,
    ignoreMultiWindows: Boolean = false,
    density: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val usableMet = when (usableOrientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // No switch happens here: baseWidth is rotationValue even when usableMet is false.
    val baseWidth = rotationValue.toFloat()
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FLUID
    val cacheKey = DimenCache.buildKey(baseWidth, isLandscape, centered, calcType, qualifier, Inverter.DEFAULT, ignoreMultiWindows, DimenCache.ValueType.DP, density)
    val baseStamp = layoutRememberStamp(config, context)
    // The two trailing arguments, usableMet and the receiver Dp, are what distinguish this call
    // from the one in fwdpRotate.
    return rememberFluidDp(cacheKey, baseStamp, context, baseWidth, config, qualifier, Inverter.DEFAULT, centered, ignoreMultiWindows, density, usableMet, this)
}

@Composable
fun Dp.fwdpRotatePlainPx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    usableOrientation: Orientation = Orientation.LANDSCAPE,
    centered: Boolean = false,
    ignoreMultiWindows: Boolean = false,
    density: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val ctxDensity = LocalDensity.current
    val usableMet = when (usableOrientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // As in fwdpRotatePlain, the base is always rotationValue, whatever the orientation.
    val baseWidth = rotationValue.toFloat()
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FLUID
    val cacheKey = DimenCache.buildKey(baseWidth, isLandscape, centered, calcType, qualifier, Inverter.DEFAULT, ignoreMultiWindows, DimenCache.ValueType.PX, density)
    val pxBaseStamp = pxRememberStamp(layoutRememberStamp(config, context), ctxDensity)
    // The receiver is converted to pixels with the composition density before being passed, so the
    // trailing value is in px rather than dp.
    return rememberFluidPxFromDp(cacheKey, pxBaseStamp, context, ctxDensity, baseWidth, config, qualifier, Inverter.DEFAULT, centered, ignoreMultiWindows, density, usableMet, with(ctxDensity) { this@fwdpRotatePlainPx.toPx() })
}

/**
 * The UI-mode counterpart of the rotate helpers: forceValue replaces the receiver only when the
 * current UI mode equals forceUiMode.
 */
@Composable
fun Int.fsdpMode(
    forceValue: Number,
    forceUiMode: UiModeType,
    qualifier: DpQualifier? = null,
    centered: Boolean = false,
    ignoreMultiWindows: Boolean = false,
    density: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // usableMet compares the shared currentUiModeType with the requested mode.
    val usableMet = currentUiModeType == forceUiMode
    // When the mode matches, a null qualifier falls back to SMALL_WIDTH. When it does not match,
    // the caller's qualifier is ignored and SMALL_WIDTH is used.
    val mode = if (usableMet) {
        qualifier ?: DpQualifier.SMALL_WIDTH
    } else {
        DpQualifier.SMALL_WIDTH
    }
    // For example, 12.fsdpMode(20, m) gives base 20f while the current mode is m, and 12f
    // otherwise. Both use SMALL_WIDTH when no qualifier is given.
    val baseWidth = if (usableMet) {
        forceValue.toFloat()
    } else {
        this.toFloat()
    }
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FLUID
    val cacheKey = DimenCache.buildKey(baseWidth, isLandscape, centered, calcType, mode, Inverter.DEFAULT, ignoreMultiWindows, DimenCache.ValueType.DP, density)
    val baseStampValue = layoutRememberStamp(config, context)
    return rememberFluidDp(cacheKey, baseStampValue, context, baseWidth, config, mode, Inverter.DEFAULT, centered, ignoreMultiWindows, density)
}

/**
 * This is the px form of fsdpMode, with the same qualifier and base selection, keyed as PX.
 */
@Composable
fun Int.fsdpModePx(
    forceValue: Number,
    forceUiMode: UiModeType,
    qualifier: DpQualifier? = null,
    centered: Boolean = false,
    ignoreMultiWindows: Boolean = false,
    density: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val ctxDensity = LocalDensity.current
    val usableMet = currentUiModeType == forceUiMode
    val mode = if (usableMet) {
        qualifier ?: DpQualifier.SMALL_WIDTH
    } else {
        DpQualifier.SMALL_WIDTH
    }
    val baseWidth = if (usableMet) {
        forceValue.toFloat()
    } else {
        this.toFloat()
    }
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FLUID
    val cacheKey = DimenCache.buildKey(baseWidth, isLandscape, centered, calcType, mode, Inverter.DEFAULT, ignoreMultiWindows, DimenCache.ValueType.PX, density)
    // The density-aware px stamp is used here, as in the other px helpers.
    val pxBaseStamp = pxRememberStamp(layoutRememberStamp(config, context), ctxDensity)
    return rememberFluidPxFromDp(cacheKey, pxBaseStamp, context, ctxDensity, baseWidth, config, mode, Inverter.DEFAULT, centered, ignoreMultiWindows, density)
}
