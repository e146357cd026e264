package com.caltario.dimens.dynamic.compose.power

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

// Scales modeValue in the given UI mode; in any other mode the receiver is returned unscaled.
@Composable
public fun Dp.pwhdpModePlain(
    modeValue: Number,
    uiMode: UiModeType,
    mode: DpQualifier? = null,
    antiFontScale: Boolean = false,
    baseDp: Boolean = false,
    midValue: Float? = null,
): Dp {
    val c = LocalConfiguration.current
    val ctx = LocalContext.current
    val isCurrent = getCurrentUiModeType() == uiMode
    // A null mode falls back to HEIGHT here; the pwwdp functions fall back to WIDTH.
    val safeMode = mode ?: DpQualifier.HEIGHT
    val n = modeValue.toFloat()
    // Orientation is part of the key, so landscape and portrait results are cached separately.
    val isLand = c.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key always uses modeValue, even when the receiver will be returned. Whether the receiver
    // is used is decided by isSupport, not by the key.
    val key = DimenCache.buildKey(
        value = n,
        isLandscape = isLand,
        antiFontScale = antiFontScale,
        calcType = DimenCache.CalcType.POWER,
        mode = safeMode,
        inverter = Inverter.DEFAULT,
        baseDp = baseDp,
        valueType = DimenCache.ValueType.DP,
        mid = midValue,
    )
    val rs = layoutRememberStamp(c, ctx)

    return rememberPowerDp(
        key = key,
        rs = rs,
        ctx = ctx,
        n = n,
        c = c,
        safeMode = safeMode,
        inverter = Inverter.DEFAULT,
        antiFontScale = antiFontScale,
        baseDp = baseDp,
        midValue = midValue,
        isSupport = isCurrent,
        unSupportVal = this,
    )
}

/**
 * Pixel version of pwhdpModePlain. It scales modeValue in the given UI mode; otherwise it returns
 * the receiver's plain px.
 */
@Composable
public fun Dp.pwhdpModePlainPx(
    modeValue: Number,
    uiMode: UiModeType,
    mode: DpQualifier? = null,
    antiFontScale: Boolean = false,
    baseDp: Boolean = false,
    midValue: Float? = null,
): Float {
    val c = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val isCurrent = getCurrentUiModeType() == uiMode
    val safeMode = mode ?: DpQualifier.HEIGHT
    val n = modeValue.toFloat()
    val isLand = c.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.PX keeps pixel entries apart from dp entries with the same value, mode and
    // orientation.
    val key = DimenCache.buildKey(
        value = n,
        isLandscape = isLand,
        antiFontScale = antiFontScale,
        calcType = DimenCache.CalcType.POWER,
        mode = safeMode,
        inverter = Inverter.DEFAULT,
        baseDp = baseDp,
        valueType = DimenCache.ValueType.PX,
        mid = midValue,
    )
    // The px stamp also depends on density, so a density change recomputes the pixels even when
    // the dp layout stamp is unchanged.
    val pxRs = layoutRememberStamp(c, ctx).pxRememberStamp(density)

    // In any other UI mode, the fallback is the receiver converted to px with the current density,
    // not scaled.
    return rememberPowerPxFromDp(
        key = key,
        rs = pxRs,
        ctx = ctx,
        density = density,
        n = n,
        c = c,
        safeMode = safeMode,
        inverter = Inverter.DEFAULT,
        antiFontScale = antiFontScale,
        baseDp = baseDp,
        midValue = midValue,
        isSupport = isCurrent,
        unSupportVal = density.run { this@pwhdpModePlainPx.toPx() },
    )
}

// Uses modeValue in the given UI mode, otherwise the receiver with the width qualifier.
@Composable
public fun Int.pwwdpMode(
    modeValue: Number,
    uiMode: UiModeType,
    mode: DpQualifier? = null,
    antiFontScale: Boolean = false,
    baseDp: Boolean = false,
    midValue: Float? = null,
): Dp {
    val c = LocalConfiguration.current
    val ctx = LocalContext.current
    val isCurrent = getCurrentUiModeType() == uiMode
    val safeMode = mode ?: DpQualifier.WIDTH
    // Outside the target UI mode the receiver replaces modeValue. For example, 16.pwwdpMode(24,
    // night) in another mode computes from 16, not 24.
    val n = if (isCurrent) modeValue.toFloat() else toFloat()
    // Outside the target mode the caller's mode argument is dropped and WIDTH is used. The key is
    // built from actualMode, so the two cases never share a cache entry.
    val actualMode = if (!isCurrent) DpQualifier.WIDTH else safeMode
    val isLand = c.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value = n,
        isLandscape = isLand,
        antiFontScale = antiFontScale,
        calcType = DimenCache.CalcType.POWER,
        mode = actualMode,
        inverter = Inverter.DEFAULT,
        baseDp = baseDp,
        valueType = DimenCache.ValueType.DP,
        mid = midValue,
    )
    val rs = layoutRememberStamp(c, ctx)

    // No isSupport is passed, so the result is always scaled, whichever value was chosen above.
    return rememberPowerDp(
        key = key,
        rs = rs,
        ctx = ctx,
        n = n,
        c = c,
        safeMode = actualMode,
        inverter = Inverter.DEFAULT,
        antiFontScale = antiFontScale,
        baseDp = baseDp,
        midValue = midValue,
    )
}

/**
 * Pixel version of Int.pwwdpMode. It follows the same choice of value and mode, with the key and
 * stamp tied to density.
 */
@Composable
public fun Int.pwwdpModePx(
    modeValue: Number,
    uiMode: UiModeType,
    mode: DpQualifier? = null,
    antiFontScale: Boolean = false,
    baseDp: Boolean = false,
    midValue: Float? = null,
): Float {
    val c = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val isCurrent = getCurrentUiModeType() == uiMode
    val safeMode = mode ?: DpQualifier.WIDTH
    // As in Int.pwwdpMode, the receiver replaces modeValue and WIDTH replaces mode outside the
    // target UI mode.
    val n = if (isCurrent) modeValue.toFloat() else toFloat()
    val actualMode = if (!isCurrent) DpQualifier.WIDTH else safeMode
    val isLand = c.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value = n,
        isLandscape = isLand,
        antiFontScale = antiFontScale,
        calcType = DimenCache.CalcType.POWER,
        mode = actualMode,
        inverter = Inverter.DEFAULT,
        baseDp = baseDp,
        valueType = DimenCache.ValueType.PX,
        mid = midValue,
    )
    val pxRs = layoutRememberStamp(c, ctx).pxRememberStamp(density)

    return rememberPowerPxFromDp(
        key = key,
        rs = pxRs,
        ctx = ctx,
        density = density,
        n = n,
        c = c,
        safeMode = actualMode,
        inverter = Inverter.DEFAULT,
        antiFontScale = antiFontScale,
        baseDp = baseDp,
        midValue = midValue,
    )
}

/**
 * Dp-receiver version of pwwdpMode. It uses modeValue in the given UI mode and the receiver's
 * value otherwise, scaling in both cases.
 */
@Composable
public fun Dp.pwwdpMode(
    modeValue: Number,
    uiMode: UiModeType,
    mode: DpQualifier? = null,
    antiFontScale: Boolean = false,
    baseDp: Boolean = false,
    midValue: Float? = null,
): Dp {
    val c = LocalConfiguration.current
    val ctx = LocalContext.current
    val isCurrent = getCurrentUiModeType() == uiMode
    val safeMode = mode ?: DpQualifier.WIDTH
    // Outside the target mode the receiver's dp value replaces modeValue. Unlike the Int overload,
    // the caller's mode (or WIDTH) still applies here.
    val n = if (isCurrent) modeValue.toFloat() else value
    val isLand = c.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value = n,
        isLandscape = isLand,
        antiFontScale = antiFontScale,
        calcType = DimenCache.CalcType.POWER,
        mode = safeMode,
        inverter = Inverter.DEFAULT,
        baseDp = baseDp,
        valueType = DimenCache.ValueType.DP,
        mid = midValue,
    )
    val rs = layoutRememberStamp(c, ctx)

    return rememberPowerDp(
        key = key,
        rs = rs,
        ctx = ctx,
        n = n,
        c = c,
        safeMode = safeMode,
        inverter = Inverter.DEFAULT,
        antiFontScale = antiFontScale,
        baseDp = baseDp,
        midValue = midValue,
    )
}

/**
 * Pixel version of Dp.pwwdpMode. The caller's mode applies in every UI mode.
 */
@Composable
public fun Dp.pwwdpModePx(
    modeValue: Number,
    uiMode: UiModeType,
    mode: DpQualifier? = null,
    antiFontScale: Boolean = false,
    baseDp: Boolean = false,
    midValue: Float? = null,
): Float {
    val c = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val isCurrent = getCurrentUiModeType() == uiMode
    val safeMode = mode ?: DpQualifier.WIDTH
    // As in Dp.pwwdpMode, the receiver's dp value is used outside the target mode, and it is still
    // scaled.
    val n = if (isCurrent) modeValue.toFloat() else value
    val isLand = c.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value = n,
        isLandscape = isLand,
        antiFontScale = antiFontScale,
        calcType = DimenCache.CalcType.POWER,
        mode = safeMode,
        inverter = Inverter.DEFAULT,
        baseDp = baseDp,
        valueType = DimenCache.ValueType.PX,
        mid = midValue,
    )
    val pxRs = layoutRememberStamp(c, ctx).pxRememberStamp(density)

    return rememberPowerPxFromDp(
        key = key,
        rs = pxRs,
        ctx = ctx,
        density = density,
        n = n,
        c = c,
        safeMode = safeMode,
        inverter = Inverter.DEFAULT,
        antiFontScale = antiFontScale,
        baseDp = baseDp,
        midValue = midValue,
    )
}

/**
 * Width version of pwhdpModePlain. It scales modeValue in the given UI mode; otherwise it returns
 * the receiver unscaled.
 */
@Composable
public fun Dp.pwwdpModePlain(
    modeValue: Number,
    uiMode: UiModeType,
    mode: DpQualifier? = null,
    antiFontScale: Boolean = false,
    baseDp: Boolean = false,
    midValue: Float? = null,
): Dp {
    val c = LocalConfiguration.current
    val ctx = LocalContext.current
    val isCurrent = getCurrentUiModeType() == uiMode
    val safeMode = mode ?: DpQualifier.WIDTH
    val n = modeValue.toFloat()
    val isLand = c.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value = n,
        isLandscape = isLand,
        antiFontScale = antiFontScale,
        calcType = DimenCache.CalcType.POWER,
        mode = safeMode,
        inverter = Inverter.DEFAULT,
        baseDp = baseDp,
        valueType = DimenCache.ValueType.DP,
        mid = midValue,
    )
    val rs = layoutRememberStamp(c, ctx)

    return rememberPowerDp(
        key = key,
        rs = rs,
        ctx = ctx,
        n = n,
        c = c,
        safeMode = safeMode,
        inverter = Inverter.DEFAULT,
        antiFontScale = antiFontScale,
        baseDp = baseDp,
        midValue = midValue,
        isSupport = isCurrent,
        unSupportVal = this,
    )
}

/**
 * Pixel version of pwwdpModePlain. Outside the given UI mode it returns the receiver converted to
 * px without scaling.
 */
@Composable
public fun Dp.pwwdpModePlainPx(
    modeValue: Number,
    uiMode: UiModeType,
    mode: DpQualifier? = null,
    antiFontScale: Boolean = false,
    baseDp: Boolean = false,
    midValue: Float? = null,
): Float {
    val c = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val isCurrent = getCurrentUiModeType() == uiMode
    val safeMode = mode ?: DpQualifier.WIDTH
    val n = modeValue.toFloat()
    val isLand = c.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value = n,
        isLandscape = isLand,
        antiFontScale = antiFontScale,
        calcType = DimenCache.CalcType.POWER,
        mode = safeMode,
        inverter = Inverter.DEFAULT,
        baseDp = baseDp,
        valueType = DimenCache.ValueType.PX,
        mid = midValue,
    )
    val pxRs = layoutRememberStamp(c, ctx).pxRememberStamp(density)

    return rememberPowerPxFromDp(
        key = key,
        rs = pxRs,
        ctx = ctx,
        density = density,
        n = n,
        c = c,
        safeMode = safeMode,
        inverter = Inverter.DEFAULT,
        antiFontScale = antiFontScale,
        baseDp = baseDp,
        midValue = midValue,
        isSupport = isCurrent,
        unSupportVal = density.run { this@pwwdpModePlainPx.toPx() },
    )
}
