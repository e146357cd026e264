package com.caltario.dimens.dynamic.compose.diagonal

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
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// This part of the diagonal dp helpers covers the mode-based dp and px lookups
// that derive a diagonal value from the current configuration and UI mode.
@Composable //plain
fun Dp.dghdpModePlain(
    wDpi: Number,
    modeType: UiModeType,
    byWidth: DpQualifier? = null,
    inverted: Boolean = false,
    roundCalc: Boolean = false,
    maxDiversion:Float? =null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // The plain variants always calculate from wDpi. The mode check and the receiver are handed on
    // as isSupportMode and defaultValue instead of choosing the input here.
    val isSupportMode = modeType == currentUiModeType
    // A null qualifier falls back to HEIGHT here, while the dgw variants fall back to WIDTH.
    val byWidth = byWidth ?: DpQualifier.HEIGHT
    // wDpi accepts any Number but is narrowed to Float. Large Long or precise Double inputs lose
    // digits before they reach the key.
    val dpi = wDpi.toFloat()
    // The cache key repeats the values handed to the calculation. A parameter added to the call
    // but not to buildKey would let two different requests share one cached result.
    return rememberDiagonalDp(
        DimenCache.buildKey(
            wPlatformValue = dpi,
            isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted = inverted,
            calcType = CalcType.DIAGONAL,
            byWidth = byWidth,
            inverter = Inverter.DEFAULT,
            roundCalc = roundCalc,
            valueType = ValueType.DP,
            maxDiversion = maxDiversion
        ),
        rememberStamp = layoutRememberStamp(configuration, context),
        context = context,
        wPlatformValue = dpi,
        configuration = configuration,
        byWidth = byWidth,
        inverter = Inverter.DEFAULT,
        inverted = inverted,
        roundCalc = roundCalc,
        maxDiversion = maxDiversion,
        isSupportMode = isSupportMode,
        defaultValue = this
    )
}

/**
 * This is the px twin of dghdpModePlain. Its fallback is the receiver in px at the current
 * density, so 10.dp at density 2.0 gives 20f.
 */
@Composable //plain
fun Dp.dghdpModePlainPx(
    wDpi: Number,
    modeType: UiModeType,
    byWidth: DpQualifier? = null,
    inverted: Boolean = false,
    roundCalc: Boolean = false,
    maxDiversion:Float? =null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isSupportMode = modeType == currentUiModeType
    val byWidth = byWidth ?: DpQualifier.HEIGHT
    val dpi = wDpi.toFloat()
    // ValueType.PX keeps this entry apart from the dp result for the same inputs. The stamp adds
    // density, so a density change yields a new value even when the layout stamp is unchanged.
    return rememberDiagonalPxFromDp(
        DimenCache.buildKey(
            wPlatformValue = dpi,
            isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted = inverted,
            calcType = CalcType.DIAGONAL,
            byWidth = byWidth,
            inverter = Inverter.DEFAULT,
            roundCalc = roundCalc,
            valueType = ValueType.PX,
            maxDiversion = maxDiversion
        ),
        rememberStamp = pxRememberStamp(
            layoutRememberStamp = layoutRememberStamp(configuration, context),
            density = density
        ),
        context = context,
        density = density,
        wPlatformValue = dpi,
        configuration = configuration,
        byWidth = byWidth,
        inverter = Inverter.DEFAULT,
        inverted = inverted,
        roundCalc = roundCalc,
        maxDiversion = maxDiversion,
        isSupportMode = isSupportMode,
        defaultValue = density.run { this@dghdpModePlainPx.toPx() }
    )
}

@Composable //receiver is used outside the given UI mode
fun Int.dgwdpMode(
    wDpi: Number,
    modeType: UiModeType,
    byWidth: DpQualifier? = null,
    inverted: Boolean = false,
    roundCalc: Boolean = false,
    maxDiversion:Float? =null
): Float {
    // These mode variants pass no isSupportMode or defaultValue; the choice between receiver and
    // wDpi is made here.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isSupportMode = modeType == currentUiModeType
    // Outside the given mode, the receiver replaces wDpi as the input. For example,
    // 16.dgwdpMode(24, m) calculates from 16 when the current mode is not m, and from 24 when it
    // is.
    val dpi = if (isSupportMode) wDpi.toFloat() else this.toFloat()
    // Outside the mode, the caller's qualifier is dropped and WIDTH is forced. Inverted, roundCalc
    // and maxDiversion still apply in both cases.
    val byWidth = if (isSupportMode) byWidth ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    return rememberDiagonalDp(
        DimenCache.buildKey(
            wPlatformValue = dpi,
            isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted = inverted,
            calcType = CalcType.DIAGONAL,
            byWidth = byWidth,
            inverter = Inverter.DEFAULT,
            roundCalc = roundCalc,
            valueType = ValueType.DP,
            maxDiversion = maxDiversion
        ),
        rememberStamp = layoutRememberStamp(configuration, context),
        context = context,
        wPlatformValue = dpi,
        configuration = configuration,
        byWidth = byWidth,
        inverter = Inverter.DEFAULT,
        inverted = inverted,
        roundCalc = roundCalc,
        maxDiversion = maxDiversion,
    )
}

@Composable //receiver is used outside the given UI mode
fun Int.dgwdpModePx(
    wDpi: Number,
    modeType: UiModeType,
    byWidth: DpQualifier? = null,
    inverted: Boolean = false,
    roundCalc: Boolean = false,
    maxDiversion:Float? =null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isSupportMode = modeType == currentUiModeType
    // The selection and qualifier rules match Int.dgwdpMode, but the result is px, keyed and
    // stamped with density.
    val dpi = if (isSupportMode) wDpi.toFloat() else this.toFloat()
    val byWidth = if (isSupportMode) byWidth ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    return rememberDiagonalPxFromDp(
        DimenCache.buildKey(
            wPlatformValue = dpi,
            isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted = inverted,
            calcType = CalcType.DIAGONAL,
            byWidth = byWidth,
            inverter = Inverter.DEFAULT,
            roundCalc = roundCalc,
            valueType = ValueType.PX,
            maxDiversion = maxDiversion
        ),
        rememberStamp = pxRememberStamp(
            layoutRememberStamp = layoutRememberStamp(configuration, context),
            density = density
        ),
        context = context,
        density = density,
        wPlatformValue = dpi,
        configuration = configuration,
        byWidth = byWidth,
        inverter = Inverter.DEFAULT,
        inverted = inverted,
        roundCalc = roundCalc,
        maxDiversion = maxDiversion
    )
}

@Composable //receiver is used outside the given UI mode
fun Dp.dgwdpMode(
    wDpi: Number,
    modeType: UiModeType,
    byWidth: DpQualifier? = null,
    inverted: Boolean = false,
    roundCalc: Boolean = false,
    maxDiversion:Float? =null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isSupportMode = modeType == currentUiModeType
    // Unlike Int.dgwdpMode, the Dp receiver keeps the caller's qualifier in both branches. Only
    // the input value switches with the mode.
    val byWidth = byWidth ?: DpQualifier.WIDTH
    val dpi =
        when (isSupportMode) {
            true -> wDpi.toFloat()
            // Outside the mode, the receiver's raw dp number is the input, so 12.dp acts like wDpi
            // = 12.
            false -> this.value
        }
    return rememberDiagonalDp(
        DimenCache.buildKey(
            wPlatformValue = dpi,
            isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted = inverted,
            calcType = CalcType.DIAGONAL,
            byWidth = byWidth,
            inverter = Inverter.DEFAULT,
            roundCalc = roundCalc,
            valueType = ValueType.DP,
            maxDiversion = maxDiversion
        ),
        rememberStamp = layoutRememberStamp(configuration, context),
        context = context,
        wPlatformValue = dpi,
        configuration = configuration,
        byWidth = byWidth,
        inverter = Inverter.DEFAULT,
        inverted = inverted,
        roundCalc = roundCalc,
        maxDiversion = maxDiversion
    )
}

@Composable //receiver is used outside the given UI mode
fun Dp.dgwdpModePx(
    wDpi: Number,
    modeType: UiModeType,
    byWidth: DpQualifier? = null,
    inverted: Boolean = false,
    roundCalc: Boolean = false,
    maxDiversion:Float? =null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isSupportMode = modeType == currentUiModeType
    val byWidth = byWidth ?: DpQualifier.WIDTH
    val dpi =
        when (isSupportMode) {
            true -> wDpi.toFloat()
            false -> this.value
        }
    // The key's isLand is read from the same configuration used for the stamp. An orientation
    // change therefore gives both a new key and a new stamp.
    return rememberDiagonalPxFromDp(
        DimenCache.buildKey(
            wPlatformValue = dpi,
            isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted = inverted,
            calcType = CalcType.DIAGONAL,
            byWidth = byWidth,
            inverter = Inverter.DEFAULT,
            roundCalc = roundCalc,
            valueType = ValueType.PX,
            maxDiversion = maxDiversion
        ),
        rememberStamp = pxRememberStamp(
            layoutRememberStamp = layoutRememberStamp(configuration, context),
            density = density
        ),
        context = context,
        density = density,
        wPlatformValue = dpi,
        configuration = configuration,
        byWidth = byWidth,
        inverter = Inverter.DEFAULT,
        inverted = inverted,
        roundCalc = roundCalc,
        maxDiversion = maxDiversion
    )
}

@Composable //plain
fun Dp.dgwdpModePlain(
    wDpi: Number,
    modeType: UiModeType,
    byWidth: DpQualifier? = null,
    inverted: Boolean = false,
    roundCalc: Boolean = false,
    maxDiversion:Float? =null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isSupportMode = modeType == currentUiModeType
    val byWidth = byWidth ?: DpQualifier.WIDTH
    // The receiver is never used as the calculation input here. It only travels as defaultValue
    // next to isSupportMode.
    val dpi = wDpi.toFloat()
    return rememberDiagonalDp(
        DimenCache.buildKey(
            wPlatformValue = dpi,
            isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted = inverted,
            calcType = CalcType.DIAGONAL,
            byWidth = byWidth,
            inverter = Inverter.DEFAULT,
            roundCalc = roundCalc,
            valueType = ValueType.DP,
            maxDiversion = maxDiversion
        ),
        rememberStamp = layoutRememberStamp(configuration, context),
        context = context,
        wPlatformValue = dpi,
        configuration = configuration,
        byWidth = byWidth,
        inverter = Inverter.DEFAULT,
        inverted = inverted,
        roundCalc = roundCalc,
        maxDiversion = maxDiversion,
        isSupportMode = isSupportMode,
        defaultValue = this
    )
}

@Composable //plain
fun Dp.dgwdpModePlainPx(
    wDpi: Number,
    modeType: UiModeType,
    byWidth: DpQualifier? = null,
    inverted: Boolean = false,
    roundCalc: Boolean = false,
    maxDiversion:Float? =null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isSupportMode = modeType == currentUiModeType
    val byWidth = byWidth ?: DpQualifier.WIDTH
    // Same as dgwdpModePlain, but in px. The fallback is converted with the density from this
    // composition, matching the density in the stamp.
    val dpi = wDpi.toFloat()
    return rememberDiagonalPxFromDp(
        DimenCache.buildKey(
            wPlatformValue = dpi,
            isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted = inverted,
            calcType = CalcType.DIAGONAL,
            byWidth = byWidth,
            inverter = Inverter.DEFAULT,
            roundCalc = roundCalc,
            valueType = ValueType.PX,
            maxDiversion = maxDiversion
        ),
        rememberStamp = pxRememberStamp(
            layoutRememberStamp = layoutRememberStamp(configuration, context),
            density = density
        ),
        context = context,
        density = density,
        wPlatformValue = dpi,
        configuration = configuration,
        byWidth = byWidth,
        inverter = Inverter.DEFAULT,
        inverted = inverted,
        roundCalc = roundCalc,
        maxDiversion = maxDiversion,
        isSupportMode = isSupportMode,
        defaultValue = density.run { this@dgwdpModePlainPx.toPx() }
    )
}
