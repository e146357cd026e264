package com.caltario.dimens.dynamic.compose.fill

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

// Fills with [number] while the current UI mode is [type]; otherwise fills with the receiver by width.
@Composable
fun Int.flwdpMode(number: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, clamped: Boolean = false, limit: Float? = null): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val enabled = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    val value = if (enabled) number.toFloat() else this.toFloat()
    // Outside the [type] mode the qualifier argument is dropped and WIDTH is used, so the receiver
    // is always filled by width. For example, 100.flwdpMode(50, type, DpQualifier.HEIGHT) uses 50
    // by HEIGHT in the mode and 100 by WIDTH outside it.
    val calcQualifier = if (enabled) resolvedQualifier else DpQualifier.WIDTH
    // Only ORIENTATION_LANDSCAPE counts as landscape; portrait, square and undefined all share the
    // non-landscape key.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key is built from the value and qualifier actually used, so the in-mode and out-of-mode
    // results each get their own entry. They share one only when both match.
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        inverted,
        DimenCache.CalcType.FILL,
        calcQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.DP,
        limit
    )
    val stamp = layoutRememberStamp(configuration, context)
    // The Inverter, inverted, clamped and limit passed here must match the key above. Otherwise a
    // cached entry would stand for a different calculation.
    return rememberFillDp(key, stamp, context, value, configuration, calcQualifier, Inverter.DEFAULT, inverted, clamped, limit)
}

// Pixel variant of Int.flwdpMode.
@Composable
fun Int.flwdpModePx(number: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, clamped: Boolean = false, limit: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val enabled = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    val value = if (enabled) number.toFloat() else this.toFloat()
    val calcQualifier = if (enabled) resolvedQualifier else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.PX keeps this entry apart from the Dp variant's entry for the same value and
    // qualifier.
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        inverted,
        DimenCache.CalcType.FILL,
        calcQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.PX,
        limit
    )
    // The pixel stamp also takes the current density, which the Dp variants leave out; a density
    // change can then yield new pixel results while the dp value stays the same.
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillPxFromDp(key, stamp, context, density, value, configuration, calcQualifier, Inverter.DEFAULT, inverted, clamped, limit)
}

// Fills with [number] while the current UI mode is [type]; otherwise fills with the receiver's value.
@Composable
fun Dp.flwdpMode(number: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, clamped: Boolean = false, limit: Float? = null): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val enabled = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    val value = if (enabled) number.toFloat() else this.value
    // Unlike the Int receiver, the resolved qualifier applies in both branches here, so an
    // explicit qualifier also governs the receiver's value outside the mode.
    val calcQualifier = resolvedQualifier
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        inverted,
        DimenCache.CalcType.FILL,
        calcQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.DP,
        limit
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberFillDp(key, stamp, context, value, configuration, calcQualifier, Inverter.DEFAULT, inverted, clamped, limit)
}

// Pixel variant of Dp.flwdpMode.
@Composable
fun Dp.flwdpModePx(number: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, clamped: Boolean = false, limit: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val enabled = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    val value = if (enabled) number.toFloat() else this.value
    val calcQualifier = resolvedQualifier
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        inverted,
        DimenCache.CalcType.FILL,
        calcQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.PX,
        limit
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillPxFromDp(key, stamp, context, density, value, configuration, calcQualifier, Inverter.DEFAULT, inverted, clamped, limit)
}

// Fills with [number] by width; the receiver is handed on as the plain value outside the [type] mode.
@Composable
fun Dp.flwdpModePlain(number: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, clamped: Boolean = false, limit: Float? = null): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val enabled = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    // The fill is always computed from [number], whatever the current mode.
    val value = number.toFloat()
    val calcQualifier = resolvedQualifier
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        inverted,
        DimenCache.CalcType.FILL,
        calcQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.DP,
        limit
    )
    val stamp = layoutRememberStamp(configuration, context)
    // The key holds only [number], never the mode or the receiver, so [enabled] and the receiver
    // travel as separate arguments for the out-of-mode case.
    return rememberFillDp(key, stamp, context, value, configuration, calcQualifier, Inverter.DEFAULT, inverted, clamped, limit, enabled, this)
}

// Pixel variant of Dp.flwdpModePlain.
@Composable
fun Dp.flwdpModePlainPx(number: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, clamped: Boolean = false, limit: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val enabled = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    val value = number.toFloat()
    val calcQualifier = resolvedQualifier
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        inverted,
        DimenCache.CalcType.FILL,
        calcQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.PX,
        limit
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    // The receiver is converted with the current density so that the out-of-mode value is in
    // pixels, like the rest of this function's result.
    return rememberFillPxFromDp(key, stamp, context, density, value, configuration, calcQualifier, Inverter.DEFAULT, inverted, clamped, limit, enabled, with(density) { this@flwdpModePlainPx.toPx() })
}

// Fills with [number] by height; the receiver is handed on as the plain value outside the [type] mode.
@Composable
fun Dp.flhdpModePlain(number: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, clamped: Boolean = false, limit: Float? = null): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val enabled = getCurrentUiModeType() == type
    // The default is HEIGHT, unlike the width variants above.
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val value = number.toFloat()
    val calcQualifier = resolvedQualifier
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        inverted,
        DimenCache.CalcType.FILL,
        calcQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.DP,
        limit
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberFillDp(key, stamp, context, value, configuration, calcQualifier, Inverter.DEFAULT, inverted, clamped, limit, enabled, this)
}

// Pixel variant of Dp.flhdpModePlain.
@Composable
fun Dp.flhdpModePlainPx(number: Number, type: UiModeType, qualifier: DpQualifier? = null, inverted: Boolean = false, clamped: Boolean = false, limit: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val enabled = getCurrentUiModeType() == type
    // The default is HEIGHT, unlike the width variants above.
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val value = number.toFloat()
    val calcQualifier = resolvedQualifier
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        inverted,
        DimenCache.CalcType.FILL,
        calcQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.PX,
        limit
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillPxFromDp(key, stamp, context, density, value, configuration, calcQualifier, Inverter.DEFAULT, inverted, clamped, limit, enabled, with(density) { this@flhdpModePlainPx.toPx() })
}
