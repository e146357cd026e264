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

// Compose helpers that turn a number into a scaled dp or pixel value,
// chosen by the current UI mode type, orientation and density.

/**
 * Scaled pixel value by height: [modeToSdp] when the current UI mode is [type],
 * otherwise the receiver with the height qualifier.
 */
@Composable
fun Int.hdpModePx(
    modeToSdp: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    respectLandLayout: Boolean = false,
    respectLayoutDirection: Boolean = false,
    sdp: Float? = null
): Float {
    // Reading these locals in a composable makes the call recompose when the configuration or
    // density changes, so the key and stamp are rebuilt.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isMode = getCurrentUiModeType() == type

    // modeToSdp is narrowed to Float, so a Double or a large Long is rounded to Float precision.
    val numValue: Float = if (isMode) {
        modeToSdp.toFloat()
    } else {
        toFloat()
    }
    // Outside the mode, HEIGHT is always used and the caller's qualifier is ignored. The qualifier
    // only applies to modeToSdp. Example: receiver 10 and modeToSdp 14 with WIDTH give 14 by WIDTH
    // inside the mode, and 10 by HEIGHT outside it.
    val qualifier = if (!isMode) {
        DpQualifier.HEIGHT
    } else {
        qualifier ?: DpQualifier.HEIGHT
    }

    // The key holds the chosen number, the landscape flag and the PX value type. The same number
    // cached as dp, or in the other orientation, gets its own entry.
    val key = DimenCache.buildKey(
        numValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        respectLandLayout,
        DimenCache.CalcType.SCALED,
        qualifier,
        Inverter.DEFAULT,
        respectLayoutDirection,
        DimenCache.ValueType.PX,
        sdp
    )

    // The pixel stamp wraps the layout stamp with density, because a pixel result can change with
    // density while the layout stays the same.
    return rememberScaledPxFromDp(
        key,
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        numValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        respectLandLayout,
        respectLayoutDirection,
        sdp
    )
}

/**
 * Scaled dp value by height: [modeToSdp] when the current UI mode is [type],
 * otherwise the receiver.
 */
@Composable
fun Dp.hdpMode(
    modeToSdp: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    respectLandLayout: Boolean = false,
    respectLayoutDirection: Boolean = false,
    sdp: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isMode = getCurrentUiModeType() == type

    // Unlike the Int variants, the given qualifier applies in both branches. HEIGHT is only the
    // default.
    val qualifier = qualifier ?: DpQualifier.HEIGHT
    val numValue: Float = if (isMode) {
        modeToSdp.toFloat()
    } else {
        // value is the receiver's raw dp number, used without any conversion.
        value
    }

    // The DP value type keeps this entry apart from a pixel entry for the same number.
    val key = DimenCache.buildKey(
        numValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        respectLandLayout,
        DimenCache.CalcType.SCALED,
        qualifier,
        Inverter.DEFAULT,
        respectLayoutDirection,
        DimenCache.ValueType.DP,
        sdp
    )

    // Only the layout stamp is passed here. The pixel variants also add density.
    return rememberScaledDp(
        key,
        layoutRememberStamp(configuration, context),
        context,
        numValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        respectLandLayout,
        respectLayoutDirection,
        sdp
    )
}

/**
 * Scaled pixel value by height: [modeToSdp] when the current UI mode is [type],
 * otherwise the receiver.
 */
@Composable
fun Dp.hdpModePx(
    modeToSdp: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    respectLandLayout: Boolean = false,
    respectLayoutDirection: Boolean = false,
    sdp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isMode = getCurrentUiModeType() == type

    // The given qualifier applies in both branches. HEIGHT is only the default.
    val qualifier = qualifier ?: DpQualifier.HEIGHT
    val numValue: Float = if (isMode) {
        modeToSdp.toFloat()
    } else {
        value
    }

    val key = DimenCache.buildKey(
        numValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        respectLandLayout,
        DimenCache.CalcType.SCALED,
        qualifier,
        Inverter.DEFAULT,
        respectLayoutDirection,
        DimenCache.ValueType.PX,
        sdp
    )

    return rememberScaledPxFromDp(
        key,
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        numValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        respectLandLayout,
        respectLayoutDirection,
        sdp
    )
}

/**
 * Scaled dp value of [modeToSdp] by height; whether the current UI mode is [type]
 * and the receiver are passed on as the plain fallback.
 */
@Composable
fun Dp.hdpModePlain(
    modeToSdp: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    respectLandLayout: Boolean = false,
    respectLayoutDirection: Boolean = false,
    sdp: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isMode = getCurrentUiModeType() == type

    val qualifier = qualifier ?: DpQualifier.HEIGHT
    // The number and key always come from modeToSdp. isMode and the receiver go to
    // rememberScaledDp only as the plain fallback.
    val numValue: Float = modeToSdp.toFloat()

    val key = DimenCache.buildKey(
        numValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        respectLandLayout,
        DimenCache.CalcType.SCALED,
        qualifier,
        Inverter.DEFAULT,
        respectLayoutDirection,
        DimenCache.ValueType.DP,
        sdp
    )

    return rememberScaledDp(
        key,
        layoutRememberStamp(configuration, context),
        context,
        numValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        respectLandLayout,
        respectLayoutDirection,
        sdp,
        isMode,
        this
    )
}

/**
 * Scaled pixel value of [modeToSdp] by height; whether the current UI mode is [type]
 * and the receiver in pixels are passed on as the plain fallback.
 */
@Composable
fun Dp.hdpModePlainPx(
    modeToSdp: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    respectLandLayout: Boolean = false,
    respectLayoutDirection: Boolean = false,
    sdp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isMode = getCurrentUiModeType() == type

    val qualifier = qualifier ?: DpQualifier.HEIGHT
    // The number and key always come from modeToSdp. isMode and the receiver in pixels are passed
    // on as the fallback.
    val numValue: Float = modeToSdp.toFloat()

    val key = DimenCache.buildKey(
        numValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        respectLandLayout,
        DimenCache.CalcType.SCALED,
        qualifier,
        Inverter.DEFAULT,
        respectLayoutDirection,
        DimenCache.ValueType.PX,
        sdp
    )

    // The receiver is converted to pixels with the current density, so the fallback is in the same
    // unit as the result.
    return rememberScaledPxFromDp(
        key,
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        numValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        respectLandLayout,
        respectLayoutDirection,
        sdp,
        isMode,
        with(density) { this@hdpModePlainPx.toPx() }
    )
}

/**
 * Scaled dp value by width: [modeToSdp] when the current UI mode is [type],
 * otherwise the receiver with the width qualifier.
 */
@Composable
fun Int.wdpMode(
    modeToSdp: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    respectLandLayout: Boolean = false,
    respectLayoutDirection: Boolean = false,
    sdp: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isMode = getCurrentUiModeType() == type

    // Example: receiver 16 and modeToSdp 24 give 24 inside the mode and 16 outside it.
    val numValue: Float = if (isMode) {
        modeToSdp.toFloat()
    } else {
        toFloat()
    }
    // Same rule as the height variants but by width: outside the mode, WIDTH is always used and
    // the caller's qualifier is ignored.
    val qualifier = if (!isMode) {
        DpQualifier.WIDTH
    } else {
        qualifier ?: DpQualifier.WIDTH
    }

    val key = DimenCache.buildKey(
        numValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        respectLandLayout,
        DimenCache.CalcType.SCALED,
        qualifier,
        Inverter.DEFAULT,
        respectLayoutDirection,
        DimenCache.ValueType.DP,
        sdp
    )

    return rememberScaledDp(
        key,
        layoutRememberStamp(configuration, context),
        context,
        numValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        respectLandLayout,
        respectLayoutDirection,
        sdp
    )
}

/**
 * Scaled pixel value by width: [modeToSdp] when the current UI mode is [type],
 * otherwise the receiver with the width qualifier.
 */
@Composable
fun Int.wdpModePx(
    modeToSdp: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    respectLandLayout: Boolean = false,
    respectLayoutDirection: Boolean = false,
    sdp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isMode = getCurrentUiModeType() == type

    val numValue: Float = if (isMode) {
        modeToSdp.toFloat()
    } else {
        toFloat()
    }
    // Outside the mode, WIDTH is always used. A given qualifier only applies to modeToSdp.
    val qualifier = if (!isMode) {
        DpQualifier.WIDTH
    } else {
        qualifier ?: DpQualifier.WIDTH
    }

    val key = DimenCache.buildKey(
        numValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        respectLandLayout,
        DimenCache.CalcType.SCALED,
        qualifier,
        Inverter.DEFAULT,
        respectLayoutDirection,
        DimenCache.ValueType.PX,
        sdp
    )

    return rememberScaledPxFromDp(
        key,
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        numValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        respectLandLayout,
        respectLayoutDirection,
        sdp
    )
}

/**
 * Scaled dp value by width: [modeToSdp] when the current UI mode is [type],
 * otherwise the receiver.
 */
@Composable
fun Dp.wdpMode(
    modeToSdp: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    respectLandLayout: Boolean = false,
    respectLayoutDirection: Boolean = false,
    sdp: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isMode = getCurrentUiModeType() == type

    // The given qualifier applies in both branches. WIDTH is only the default.
    val qualifier = qualifier ?: DpQualifier.WIDTH
    val numValue: Float = if (isMode) {
        modeToSdp.toFloat()
    } else {
        value
    }

    val key = DimenCache.buildKey(
        numValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        respectLandLayout,
        DimenCache.CalcType.SCALED,
        qualifier,
        Inverter.DEFAULT,
        respectLayoutDirection,
        DimenCache.ValueType.DP,
        sdp
    )

    return rememberScaledDp(
        key,
        layoutRememberStamp(configuration, context),
        context,
        numValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        respectLandLayout,
        respectLayoutDirection,
        sdp
    )
}
