package com.caltario.dimens.dynamic.compose.perimeter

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

/**
 * Perimeter dp of the receiver, or of [value] when the current UI mode is [uiModeType].
 */
@Composable
fun Dp.prsdpMode(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    compute: Boolean = false,
    deviceInverseWidth: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isReceiverDevice = getCurrentUiModeType() == uiModeType

    // Without an explicit qualifier, the smallest-width qualifier is used in both modes.
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // For example, 16.dp.prsdpMode(24, mode) uses 24 when the current UI mode equals mode and 16
    // otherwise, and that number is what the cache key holds.
    val finalValue = if (isReceiverDevice) value.toFloat() else this.value

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Orientation is part of the key, so portrait and landscape results are cached apart;
    // ValueType.DP keeps these entries from colliding with the px variants for the same input.
    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, invert,
        DimenCache.CalcType.PERIMETER, finalQualifier, Inverter.DEFAULT, compute, DimenCache.ValueType.DP, deviceInverseWidth
    )

    // Only the layout stamp drives re-remembering here; density is left out because the result
    // stays in dp.
    val stamp = layoutRememberStamp(configuration, context)

    return rememberPerimeterDp(
        cacheKey, stamp, context, finalValue, configuration,
        finalQualifier, Inverter.DEFAULT, invert, compute, deviceInverseWidth
    )
}

@Composable
fun Dp.prsdpModePx(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    compute: Boolean = false,
    deviceInverseWidth: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isReceiverDevice = getCurrentUiModeType() == uiModeType

    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val finalValue = if (isReceiverDevice) value.toFloat() else this.value

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.PX keeps this entry apart from the dp entry for the same value and qualifier.
    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, invert,
        DimenCache.CalcType.PERIMETER, finalQualifier, Inverter.DEFAULT, compute, DimenCache.ValueType.PX, deviceInverseWidth
    )

    // The px stamp also folds in density, so a density change recomputes the pixel result even
    // when the layout stamp is unchanged.
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberPerimeterPxFromDp(
        cacheKey, stamp, context, density, finalValue, configuration,
        finalQualifier, Inverter.DEFAULT, invert, compute, deviceInverseWidth
    )
}

@Composable
fun Dp.prsdpModePlain(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    compute: Boolean = false,
    deviceInverseWidth: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isReceiverDevice = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // Always [value], even outside the matching UI mode; the receiver is passed on separately
    // below.
    val finalValue = value.toFloat()

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, invert,
        DimenCache.CalcType.PERIMETER, finalQualifier, Inverter.DEFAULT, compute, DimenCache.ValueType.DP, deviceInverseWidth
    )

    val stamp = layoutRememberStamp(configuration, context)

    // Unlike prsdpMode, this does not choose between [value] and the receiver: the match flag and
    // the receiver are both forwarded, while the cache key is built from [value] only.
    return rememberPerimeterDp(
        cacheKey, stamp, context, finalValue, configuration,
        finalQualifier, Inverter.DEFAULT, invert, compute, deviceInverseWidth, isReceiverDevice, this
    )
}

@Composable
fun Dp.prsdpModePlainPx(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    compute: Boolean = false,
    deviceInverseWidth: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isReceiverDevice = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // Always [value]; the receiver travels separately, already converted to px.
    val finalValue = value.toFloat()

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, invert,
        DimenCache.CalcType.PERIMETER, finalQualifier, Inverter.DEFAULT, compute, DimenCache.ValueType.PX, deviceInverseWidth
    )

    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    // The receiver is converted to px with the current density before it is forwarded, so this
    // variant hands over the receiver already in pixels.
    return rememberPerimeterPxFromDp(
        cacheKey, stamp, context, density, finalValue, configuration,
        finalQualifier, Inverter.DEFAULT, invert, compute, deviceInverseWidth, isReceiverDevice,
        with(density) { this@prsdpModePlainPx.toPx() }
    )
}

/**
 * Height-based perimeter dp of the receiver, or of [value] when the current UI mode is [uiModeType].
 */
@Composable
fun Int.prhdpMode(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    compute: Boolean = false,
    deviceInverseWidth: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isReceiverDevice = getCurrentUiModeType() == uiModeType

    // Outside the matching UI mode the height qualifier is always used
    val finalQualifier = if (isReceiverDevice) qualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    // The Int receiver is read as a dp count; for example, 20.prhdpMode(32, mode) uses 20f when
    // the mode does not match.
    val finalValue = if (isReceiverDevice) value.toFloat() else this.toFloat()

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, invert,
        DimenCache.CalcType.PERIMETER, finalQualifier, Inverter.DEFAULT, compute, DimenCache.ValueType.DP, deviceInverseWidth
    )

    val stamp = layoutRememberStamp(configuration, context)

    return rememberPerimeterDp(
        cacheKey, stamp, context, finalValue, configuration,
        finalQualifier, Inverter.DEFAULT, invert, compute, deviceInverseWidth
    )
}

@Composable
fun Int.prhdpModePx(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    compute: Boolean = false,
    deviceInverseWidth: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isReceiverDevice = getCurrentUiModeType() == uiModeType

    // Same rule as Int.prhdpMode: the caller's qualifier applies only in the matching UI mode, and
    // the height qualifier is used otherwise.
    val finalQualifier = if (isReceiverDevice) qualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val finalValue = if (isReceiverDevice) value.toFloat() else this.toFloat()

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, invert,
        DimenCache.CalcType.PERIMETER, finalQualifier, Inverter.DEFAULT, compute, DimenCache.ValueType.PX, deviceInverseWidth
    )

    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberPerimeterPxFromDp(
        cacheKey, stamp, context, density, finalValue, configuration,
        finalQualifier, Inverter.DEFAULT, invert, compute, deviceInverseWidth
    )
}

/**
 * Height-based perimeter dp of the receiver, or of [value] when the current UI mode is [uiModeType].
 */
@Composable
fun Dp.prhdpMode(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    compute: Boolean = false,
    deviceInverseWidth: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isReceiverDevice = getCurrentUiModeType() == uiModeType
    // Unlike the Int overloads, the caller's qualifier is honored whether or not the UI mode
    // matches; height is used only when none is given.
    val finalQualifier = qualifier ?: DpQualifier.HEIGHT
    val finalValue = if (isReceiverDevice) value.toFloat() else this.value

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, invert,
        DimenCache.CalcType.PERIMETER, finalQualifier, Inverter.DEFAULT, compute, DimenCache.ValueType.DP, deviceInverseWidth
    )

    val stamp = layoutRememberStamp(configuration, context)

    return rememberPerimeterDp(
        cacheKey, stamp, context, finalValue, configuration,
        finalQualifier, Inverter.DEFAULT, invert, compute, deviceInverseWidth
    )
}

@Composable
fun Dp.prhdpModePx(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    compute: Boolean = false,
    deviceInverseWidth: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isReceiverDevice = getCurrentUiModeType() == uiModeType
    // As in Dp.prhdpMode, the qualifier is kept in both modes, with height as the fallback.
    val finalQualifier = qualifier ?: DpQualifier.HEIGHT
    val finalValue = if (isReceiverDevice) value.toFloat() else this.value

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, invert,
        DimenCache.CalcType.PERIMETER, finalQualifier, Inverter.DEFAULT, compute, DimenCache.ValueType.PX, deviceInverseWidth
    )

    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberPerimeterPxFromDp(
        cacheKey, stamp, context, density, finalValue, configuration,
        finalQualifier, Inverter.DEFAULT, invert, compute, deviceInverseWidth
    )
}
