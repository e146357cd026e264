/*
 * Resolves fluid dimensions as Float values during composition, reading the configuration, the
 * context and, for px results, the density from composition locals. Each function picks a
 * qualifier and a base value. It builds a DimenCache key from that value, the landscape flag, the
 * options and the value type, then passes the key and a layout stamp to rememberFluidDp or
 * rememberFluidPxFromDp. The px variants wrap the stamp with pxRememberStamp so that density is
 * part of it too. The current UI mode is compared with the requested uiModeType on every call.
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
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Composable helpers that resolve fluid dp and px values for height and width modes.
// The "Plain" variants always key on the custom value and hand the mode match and the
// receiver to the fluid calculation; the others pick the value before calculating.
@Composable
fun Dp.fhdpModePlain(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    requireExactSw: Boolean = false,
    forceHighQuality: Boolean = false,
    maxSw: Float? = null
): Float = run {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // True only when the current UI mode equals uiModeType. In the Plain variants this flag does
    // not choose the value; it is passed on to the fluid calculation together with the receiver.
    val useDimRes = getCurrentUiModeType() == uiModeType
    // Height is the default qualifier here, while the width functions below default to WIDTH.
    val q = qualifier ?: DpQualifier.HEIGHT
    val value = customValue.toFloat()
    // The key is built from the custom value alone, so the receiver never changes it. The
    // landscape flag gives portrait and landscape separate entries, so value 24 yields two
    // different keys across a rotation.
    val key = DimenCache.buildKey(value, config.orientation == Configuration.ORIENTATION_LANDSCAPE, requireExactSw, DimenCache.CalcType.FLUID, q, Inverter.DEFAULT, forceHighQuality, DimenCache.ValueType.DP, maxSw)
    // The stamp comes from config and context and is passed apart from the key.
    rememberFluidDp(key, layoutRememberStamp(config, context), context, value, config, q, Inverter.DEFAULT, requireExactSw, forceHighQuality, maxSw, useDimRes, this@fhdpModePlain)
}

@Composable
fun Dp.fhdpModePlainPx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    requireExactSw: Boolean = false,
    forceHighQuality: Boolean = false,
    maxSw: Float? = null
): Float = run {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // Density is read only on the px path, where it feeds both the stamp and the conversion of the
    // receiver.
    val density = LocalDensity.current
    val useDimRes = getCurrentUiModeType() == uiModeType
    val q = qualifier ?: DpQualifier.HEIGHT
    val value = customValue.toFloat()
    // ValueType.PX keeps px results apart from dp results that share the same value and options.
    val key = DimenCache.buildKey(value, config.orientation == Configuration.ORIENTATION_LANDSCAPE, requireExactSw, DimenCache.CalcType.FLUID, q, Inverter.DEFAULT, forceHighQuality, DimenCache.ValueType.PX, maxSw)
    // pxRememberStamp wraps the layout stamp with density, so a density change alone gives a new
    // stamp. The receiver is converted with that same density, so at density 2.0 a receiver of
    // 8.dp arrives as 16f.
    rememberFluidPxFromDp(key, pxRememberStamp(layoutRememberStamp(config, context), density), context, density, value, config, q, Inverter.DEFAULT, requireExactSw, forceHighQuality, maxSw, useDimRes, with(density) { this@fhdpModePlainPx.toPx() })
}

@Composable
fun Int.fwdpMode(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    requireExactSw: Boolean = false,
    forceHighQuality: Boolean = false,
    maxSw: Float? = null
): Float = run {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val useDimRes = getCurrentUiModeType() == uiModeType
    // Outside the given mode the receiver is used with the width qualifier
    val q = if (useDimRes) qualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    // For example, 16.fwdpMode(24, mode) uses 24f with the given qualifier (or WIDTH) when the
    // mode matches. Otherwise it uses 16f with WIDTH, even if HEIGHT was passed.
    val value = if (useDimRes) {
        customValue.toFloat()
    } else {
        this@fwdpMode.toFloat()
    }
    val key = DimenCache.buildKey(value, config.orientation == Configuration.ORIENTATION_LANDSCAPE, requireExactSw, DimenCache.CalcType.FLUID, q, Inverter.DEFAULT, forceHighQuality, DimenCache.ValueType.DP, maxSw)
    // No mode flag or receiver is forwarded here, because value and q already carry the choice.
    rememberFluidDp(key, layoutRememberStamp(config, context), context, value, config, q, Inverter.DEFAULT, requireExactSw, forceHighQuality, maxSw)
}

@Composable
fun Int.fwdpModePx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    requireExactSw: Boolean = false,
    forceHighQuality: Boolean = false,
    maxSw: Float? = null
): Float = run {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useDimRes = getCurrentUiModeType() == uiModeType
    // Outside the given mode the receiver is used with the width qualifier
    val q = if (useDimRes) qualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val value = if (useDimRes) {
        customValue.toFloat()
    } else {
        this@fwdpModePx.toFloat()
    }
    val key = DimenCache.buildKey(value, config.orientation == Configuration.ORIENTATION_LANDSCAPE, requireExactSw, DimenCache.CalcType.FLUID, q, Inverter.DEFAULT, forceHighQuality, DimenCache.ValueType.PX, maxSw)
    // Same flow as the dp version, but the key uses ValueType.PX and the stamp also tracks
    // density.
    rememberFluidPxFromDp(key, pxRememberStamp(layoutRememberStamp(config, context), density), context, density, value, config, q, Inverter.DEFAULT, requireExactSw, forceHighQuality, maxSw)
}

@Composable
fun Dp.fwdpMode(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    requireExactSw: Boolean = false,
    forceHighQuality: Boolean = false,
    maxSw: Float? = null
): Float = run {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val useDimRes = getCurrentUiModeType() == uiModeType
    // The given qualifier is kept in both branches here; only the value switches on the mode.
    val q = qualifier ?: DpQualifier.WIDTH
    val value = if (useDimRes) {
        customValue.toFloat()
    } else {
        // Dp.value gives the raw dp number, so 12.dp outside the mode enters the calculation as
        // 12f.
        this@fwdpMode.value
    }
    val key = DimenCache.buildKey(value, config.orientation == Configuration.ORIENTATION_LANDSCAPE, requireExactSw, DimenCache.CalcType.FLUID, q, Inverter.DEFAULT, forceHighQuality, DimenCache.ValueType.DP, maxSw)
    rememberFluidDp(key, layoutRememberStamp(config, context), context, value, config, q, Inverter.DEFAULT, requireExactSw, forceHighQuality, maxSw)
}

@Composable
fun Dp.fwdpModePx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    requireExactSw: Boolean = false,
    forceHighQuality: Boolean = false,
    maxSw: Float? = null
): Float = run {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useDimRes = getCurrentUiModeType() == uiModeType
    val q = qualifier ?: DpQualifier.WIDTH
    val value = if (useDimRes) {
        customValue.toFloat()
    } else {
        // When the mode does not match, the receiver's dp number, not customValue, is what goes
        // into the key and the calculation.
        this@fwdpModePx.value
    }
    val key = DimenCache.buildKey(value, config.orientation == Configuration.ORIENTATION_LANDSCAPE, requireExactSw, DimenCache.CalcType.FLUID, q, Inverter.DEFAULT, forceHighQuality, DimenCache.ValueType.PX, maxSw)
    rememberFluidPxFromDp(key, pxRememberStamp(layoutRememberStamp(config, context), density), context, density, value, config, q, Inverter.DEFAULT, requireExactSw, forceHighQuality, maxSw)
}

@Composable
fun Dp.fwdpModePlain(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    requireExactSw: Boolean = false,
    forceHighQuality: Boolean = false,
    maxSw: Float? = null
): Float = run {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val useDimRes = getCurrentUiModeType() == uiModeType
    // Same as fhdpModePlain, except that the default qualifier is WIDTH.
    val q = qualifier ?: DpQualifier.WIDTH
    val value = customValue.toFloat()
    val key = DimenCache.buildKey(value, config.orientation == Configuration.ORIENTATION_LANDSCAPE, requireExactSw, DimenCache.CalcType.FLUID, q, Inverter.DEFAULT, forceHighQuality, DimenCache.ValueType.DP, maxSw)
    // The receiver is passed as a Dp here, while the px Plain variants convert it to pixels first.
    rememberFluidDp(key, layoutRememberStamp(config, context), context, value, config, q, Inverter.DEFAULT, requireExactSw, forceHighQuality, maxSw, useDimRes, this@fwdpModePlain)
}

@Composable
fun Dp.fwdpModePlainPx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    requireExactSw: Boolean = false,
    forceHighQuality: Boolean = false,
    maxSw: Float? = null
): Float = run {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useDimRes = getCurrentUiModeType() == uiModeType
    val q = qualifier ?: DpQualifier.WIDTH
    val value = customValue.toFloat()
    val key = DimenCache.buildKey(value, config.orientation == Configuration.ORIENTATION_LANDSCAPE, requireExactSw, DimenCache.CalcType.FLUID, q, Inverter.DEFAULT, forceHighQuality, DimenCache.ValueType.PX, maxSw)
    // Density is used twice, inside the stamp and to turn the receiver into pixels, so both follow
    // a density change together.
    rememberFluidPxFromDp(key, pxRememberStamp(layoutRememberStamp(config, context), density), context, density, value, config, q, Inverter.DEFAULT, requireExactSw, forceHighQuality, maxSw, useDimRes, with(density) { this@fwdpModePlainPx.toPx() })
}
