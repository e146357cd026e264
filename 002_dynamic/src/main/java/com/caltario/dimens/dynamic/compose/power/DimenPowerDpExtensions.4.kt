package com.caltario.dimens.dynamic.compose.power

import android.annotation.SuppressLint
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * [pwwdpRotate] 的 Px 版本。
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Int.pwwdpRotatePx(
    v: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isWidth: Boolean = false,
    isHeight: Boolean = false,
    customType: Float? = null
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // This is true only when the current configuration matches the requested orientation. Any
    // other Orientation value counts as no match, so the receiver is used.
    val currentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Outside the target orientation the receiver is used with the WIDTH qualifier
    val value = if (currentOrientation) v.toFloat() else this.toFloat()
    // The key and the calculation both use finalQualifier, so a cached entry always matches the
    // qualifier that was actually applied.
    val finalQualifier = if (currentOrientation) qualifier else DpQualifier.WIDTH
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // isLandscape enters the key alongside value, so the same value and qualifier still give
    // separate entries per orientation.
    val key = DimenCache.buildKey(
        value, isLandscape, isWidth, DimenCache.CalcType.POWER, finalQualifier, inverter, isHeight,
        DimenCache.ValueType.PX, customType
    )
    // The px stamp wraps the layout stamp with density, so the remembered px value depends on
    // density as well as on the layout.
    val stamp = pxRememberStamp(layoutRememberStamp(cfg, ctx), density)

    // Rotate variants have already chosen the value, so no orientation flag and a zero comparison
    // size are passed on.
    return rememberPowerPxFromDp(
        key = key,
        stamp = stamp,
        ctx = ctx,
        density = density,
        d = value,
        cfg = cfg,
        qualifier = finalQualifier,
        inverter = inverter,
        isWidth = isWidth,
        isHeight = isHeight,
        customType = customType,
        isCurrentOrientation = false,
        hDpForComparison = 0f
    )
}

@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Dp.pwwdpRotate(
    v: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isWidth: Boolean = false,
    isHeight: Boolean = false,
    customType: Float? = null
): Dp {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    // In the target orientation v is used, otherwise the receiver's dp value, and any other
    // Orientation value always takes the receiver. Unlike Int.pwwdpRotatePx, the caller's
    // qualifier is kept in both cases. Example: 16.dp.pwwdpRotate(24) gives d = 24 in landscape
    // and 16 in portrait.
    val value = when (orientation) {
        Orientation.LANDSCAPE -> if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) v.toFloat() else this.value
        Orientation.PORTRAIT -> if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) v.toFloat() else this.value
        else -> this.value
    }
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value, isLandscape, isWidth, DimenCache.CalcType.POWER, qualifier, inverter, isHeight,
        DimenCache.ValueType.DP, customType
    )
    // DP results take the layout stamp alone, and density is not part of it.
    val stamp = layoutRememberStamp(cfg, ctx)

    return rememberPowerDp(
        key = key,
        stamp = stamp,
        ctx = ctx,
        d = value,
        cfg = cfg,
        qualifier = qualifier,
        inverter = inverter,
        isWidth = isWidth,
        isHeight = isHeight,
        customType = customType,
        isCurrentOrientation = false,
        hDpForComparison = 0.dp
    )
}

/**
 * [pwwdpRotate] 的 Px 版本。
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Dp.pwwdpRotatePx(
    v: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isWidth: Boolean = false,
    isHeight: Boolean = false,
    customType: Float? = null
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val value = when (orientation) {
        Orientation.LANDSCAPE -> if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) v.toFloat() else this.value
        Orientation.PORTRAIT -> if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) v.toFloat() else this.value
        else -> this.value
    }
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // ValueType.PX keeps this entry apart from the DP one built from the same value and qualifier.
    val key = DimenCache.buildKey(
        value, isLandscape, isWidth, DimenCache.CalcType.POWER, qualifier, inverter, isHeight,
        DimenCache.ValueType.PX, customType
    )
    val stamp = pxRememberStamp(layoutRememberStamp(cfg, ctx), density)

    return rememberPowerPxFromDp(
        key = key,
        stamp = stamp,
        ctx = ctx,
        density = density,
        d = value,
        cfg = cfg,
        qualifier = qualifier,
        inverter = inverter,
        isWidth = isWidth,
        isHeight = isHeight,
        customType = customType,
        isCurrentOrientation = false,
        hDpForComparison = 0f
    )
}

@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Dp.pwwdpRotatePlain(
    v: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isWidth: Boolean = false,
    isHeight: Boolean = false,
    customType: Float? = null
): Dp {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val currentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Plain variants always compute from v. The receiver goes only into hDpForComparison, and the
    // real orientation match is forwarded instead of false.
    val value = v.toFloat()
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value, isLandscape, isWidth, DimenCache.CalcType.POWER, qualifier, inverter, isHeight,
        DimenCache.ValueType.DP, customType
    )
    val stamp = layoutRememberStamp(cfg, ctx)

    return rememberPowerDp(
        key = key,
        stamp = stamp,
        ctx = ctx,
        d = value,
        cfg = cfg,
        qualifier = qualifier,
        inverter = inverter,
        isWidth = isWidth,
        isHeight = isHeight,
        customType = customType,
        isCurrentOrientation = currentOrientation,
        hDpForComparison = this
    )
}

/**
 * [pwwdpRotatePlain] 的 Px 版本。
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Dp.pwwdpRotatePlainPx(
    v: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isWidth: Boolean = false,
    isHeight: Boolean = false,
    customType: Float? = null
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // The orientation check matches pwwdpRotatePlain, and a match is forwarded instead of
    // switching the value here.
    val currentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val value = v.toFloat()
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value, isLandscape, isWidth, DimenCache.CalcType.POWER, qualifier, inverter, isHeight,
        DimenCache.ValueType.PX, customType
    )
    val stamp = pxRememberStamp(layoutRememberStamp(cfg, ctx), density)

    // The receiver is converted with the current density, so hDpForComparison is given in px like
    // the rest of this Px variant.
    return rememberPowerPxFromDp(
        key = key,
        stamp = stamp,
        ctx = ctx,
        density = density,
        d = value,
        cfg = cfg,
        qualifier = qualifier,
        inverter = inverter,
        isWidth = isWidth,
        isHeight = isHeight,
        customType = customType,
        isCurrentOrientation = currentOrientation,
        hDpForComparison = with(density) { this@pwwdpRotatePlainPx.toPx() }
    )
}

@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Int.pwsdpMode(
    v: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    isWidth: Boolean = false,
    isHeight: Boolean = false,
    customType: Float? = null
): Dp {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    // isCurrentMode is true only when getCurrentUiModeType() equals type exactly.
    val currentModeType = getCurrentUiModeType()
    val isCurrentMode = currentModeType == type
    // A null qualifier falls back to SMALL_WIDTH.
    val q = qualifier ?: DpQualifier.SMALL_WIDTH
    // Outside the given UI mode the receiver is used with the SMALL_WIDTH qualifier
    val value = if (isCurrentMode) v.toFloat() else this.toFloat()
    // Outside the mode the caller's qualifier is ignored. Example: 8.pwsdpMode(12, type) gives d =
    // 12 with SMALL_WIDTH or the given qualifier when the mode matches, and d = 8 with SMALL_WIDTH
    // otherwise.
    val finalQualifier = if (isCurrentMode) q else DpQualifier.SMALL_WIDTH
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value, isLandscape, isWidth, DimenCache.CalcType.POWER, finalQualifier, inverter, isHeight,
        DimenCache.ValueType.DP, customType
    )
    val stamp = layoutRememberStamp(cfg, ctx)

    return rememberPowerDp(
        key = key,
        stamp = stamp,
        ctx = ctx,
        d = value,
        cfg = cfg,
        qualifier = finalQualifier,
        inverter = inverter,
        isWidth = isWidth,
        isHeight = isHeight,
        customType = customType,
        isCurrentOrientation = false,
        hDpForComparison = 0.dp
    )
}

/**
 * [pwsdpMode] 的 Px 版本。
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Int.pwsdpModePx(
    v: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    isWidth: Boolean = false,
    isHeight: Boolean = false,
    customType: Float? = null
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val currentModeType = getCurrentUiModeType()
    val isCurrentMode = currentModeType == type
    val q = qualifier ?: DpQualifier.SMALL_WIDTH
    // This follows the same rule as pwsdpMode: v applies only in the matching mode, otherwise the
    // receiver is used with SMALL_WIDTH.
    val value = if (isCurrentMode) v.toFloat() else this.toFloat()
    val finalQualifier = if (isCurrentMode) q else DpQualifier.SMALL_WIDTH
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value, isLandscape, isWidth, DimenCache.CalcType.POWER, finalQualifier, inverter, isHeight,
        DimenCache.ValueType.PX, customType
    )
    val stamp = pxRememberStamp(layoutRememberStamp(cfg, ctx), density)

    return rememberPowerPxFromDp(
        key = key,
        stamp = stamp,
        ctx = ctx,
        density = density,
        d = value,
        cfg = cfg,
        qualifier = finalQualifier,
        inverter = inverter,
        isWidth = isWidth,
        isHeight = isHeight,
        customType = customType,
        isCurrentOrientation = false,
        hDpForComparison = 0f
    )
}
