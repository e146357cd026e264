package com.caltario.dimens.dynamic.compose.auto

import android.content.res.Configuration
import androidx.annotation.FloatRange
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
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * Picks dpIfLandscape when the device is in the orientation named by landscapeOrPortrait,
 * otherwise dp, and returns the scaled size in pixels. With dp = 16, dpIfLandscape = 24 and
 * LANDSCAPE, a landscape screen scales 24 by the given qualifier and a portrait screen scales 16
 * by WIDTH. With PORTRAIT the two cases swap.
 */
@Composable
fun awdpRotatePx(
    @FloatRange(from = 1.0) dp: Int,
    @FloatRange(from = 1.0) dpIfLandscape: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    landscapeOrPortrait: Orientation = Orientation.LANDSCAPE,
    flippable: Boolean = false,
    centered: Boolean = false,
    divisor: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Any Orientation value other than LANDSCAPE or PORTRAIT never matches, so dp is always used
    // for it.
    val isLandscape = when (landscapeOrPortrait) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseDp = if (isLandscape) dpIfLandscape.toFloat() else dp.toFloat()
    // Unlike the Dp overloads, this one applies the caller's qualifier only to the alternative
    // value. The default value always scales by WIDTH.
    val effectiveQualifier = if (isLandscape) qualifier else DpQualifier.WIDTH
    val inverter = Inverter.DEFAULT
    // The key records the real device orientation rather than isLandscape. Both orientations
    // therefore keep separate entries even when they resolve to the same base value.
    val cacheKey = DimenCache.buildKey(
        dpValue = baseDp,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flippable = flippable,
        calcType = DimenCache.CalcType.AUTO,
        qualifier = effectiveQualifier,
        inverter = inverter,
        centered = centered,
        valueType = DimenCache.ValueType.PX,
        divisor = divisor
    )

    // The pixel variants add density to the layout stamp, so the remembered pixel value also
    // depends on the current density.
    return rememberAutoPxFromDp(
        cacheKey = cacheKey,
        rememberStamp = pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        baseDp = baseDp,
        config = config,
        qualifier = effectiveQualifier,
        inverter = inverter,
        flippable = flippable,
        centered = centered,
        divisor = divisor
    )
}

/**
 * Same choice as awdpRotatePx, but the result is in dp, and the given qualifier applies in both
 * orientations.
 */
@Composable
fun awdpRotate(
    dp: Dp,
    @FloatRange(from = 1.0) dpIfLandscape: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    landscapeOrPortrait: Orientation = Orientation.LANDSCAPE,
    flippable: Boolean = false,
    centered: Boolean = false,
    divisor: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val isLandscape = when (landscapeOrPortrait) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // dp is already a Dp, so its raw value is used directly without any unit conversion.
    val baseDp = if (isLandscape) dpIfLandscape.toFloat() else dp.value
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        dpValue = baseDp,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flippable = flippable,
        calcType = DimenCache.CalcType.AUTO,
        qualifier = qualifier,
        inverter = inverter,
        centered = centered,
        valueType = DimenCache.ValueType.DP,
        divisor = divisor
    )

    return rememberAutoDp(
        cacheKey = cacheKey,
        rememberStamp = layoutRememberStamp(config, context),
        context = context,
        baseDp = baseDp,
        config = config,
        qualifier = qualifier,
        inverter = inverter,
        flippable = flippable,
        centered = centered,
        divisor = divisor
    )
}

/**
 * Pixel variant of awdpRotate. The qualifier is applied in both orientations.
 */
@Composable
fun awdpRotatePx(
    dp: Dp,
    @FloatRange(from = 1.0) dpIfLandscape: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    landscapeOrPortrait: Orientation = Orientation.LANDSCAPE,
    flippable: Boolean = false,
    centered: Boolean = false,
    divisor: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLandscape = when (landscapeOrPortrait) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseDp = if (isLandscape) dpIfLandscape.toFloat() else dp.value
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        dpValue = baseDp,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flippable = flippable,
        calcType = DimenCache.CalcType.AUTO,
        qualifier = qualifier,
        inverter = inverter,
        centered = centered,
        valueType = DimenCache.ValueType.PX,
        divisor = divisor
    )

    return rememberAutoPxFromDp(
        cacheKey = cacheKey,
        rememberStamp = pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        baseDp = baseDp,
        config = config,
        qualifier = qualifier,
        inverter = inverter,
        flippable = flippable,
        centered = centered,
        divisor = divisor
    )
}

/**
 * The base value is always dpIfLandscape. The orientation check and dp are passed on as
 * baseIsLandscape and baseDpLandscape, so the choice between them happens inside rememberAutoDp,
 * not here.
 */
@Composable
fun awdpRotatePlain(
    dp: Dp,
    @FloatRange(from = 1.0) dpIfLandscape: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    landscapeOrPortrait: Orientation = Orientation.LANDSCAPE,
    flippable: Boolean = false,
    centered: Boolean = false,
    divisor: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val isLandscape = when (landscapeOrPortrait) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The key and base value are built from dpIfLandscape whatever the orientation.
    val baseDp = dpIfLandscape.toFloat()
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        dpValue = baseDp,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flippable = flippable,
        calcType = DimenCache.CalcType.AUTO,
        qualifier = qualifier,
        inverter = inverter,
        centered = centered,
        valueType = DimenCache.ValueType.DP,
        divisor = divisor
    )

    // baseIsLandscape carries the result of the landscapeOrPortrait check, not the raw device
    // orientation.
    return rememberAutoDp(
        cacheKey = cacheKey,
        rememberStamp = layoutRememberStamp(config, context),
        context = context,
        baseDp = baseDp,
        config = config,
        qualifier = qualifier,
        inverter = inverter,
        flippable = flippable,
        centered = centered,
        divisor = divisor,
        baseIsLandscape = isLandscape,
        baseDpLandscape = dp
    )
}

/**
 * Pixel variant of awdpRotatePlain. The alternative value is converted with the current density
 * before it is handed over.
 */
@Composable
fun awdpRotatePlainPx(
    dp: Dp,
    @FloatRange(from = 1.0) dpIfLandscape: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    landscapeOrPortrait: Orientation = Orientation.LANDSCAPE,
    flippable: Boolean = false,
    centered: Boolean = false,
    divisor: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLandscape = when (landscapeOrPortrait) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseDp = dpIfLandscape.toFloat()
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        dpValue = baseDp,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flippable = flippable,
        calcType = DimenCache.CalcType.AUTO,
        qualifier = qualifier,
        inverter = inverter,
        centered = centered,
        valueType = DimenCache.ValueType.PX,
        divisor = divisor
    )

    // The stamp includes density, which keeps the pre-converted baseDpLandscape in step with the
    // density it was computed from.
    return rememberAutoPxFromDp(
        cacheKey = cacheKey,
        rememberStamp = pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        baseDp = baseDp,
        config = config,
        qualifier = qualifier,
        inverter = inverter,
        flippable = flippable,
        centered = centered,
        divisor = divisor,
        baseIsLandscape = isLandscape,
        // The alternative value is handed over already converted to pixels
        baseDpLandscape = with(density) { dp.toPx() }
    )
}

/*
 * Uses [dpIfLarge] with the given qualifier when the current UI mode type matches [type],
 * otherwise [dpIfSmall] with the smallest-width qualifier.
 */
@Composable
fun asdpMode(
    @FloatRange(from = 1.0) dpIfSmall: Int,
    @FloatRange(from = 1.0) dpIfLarge: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    flippable: Boolean = false,
    centered: Boolean = false,
    divisor: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // The mode is compared for equality only. Any mode other than type takes the dpIfSmall branch.
    val isLarge = getCurrentUiModeType() == type
    // A null qualifier falls back to SMALL_WIDTH, so leaving it out makes both branches scale the
    // same way.
    val qualifier = qualifier ?: DpQualifier.SMALL_WIDTH

    val baseDp = if (isLarge) dpIfLarge.toFloat() else dpIfSmall.toFloat()
    // dpIfSmall always scales by SMALL_WIDTH, even when a qualifier was passed. For example,
    // dpIfSmall = 12, dpIfLarge = 20 and qualifier = WIDTH give 20 by WIDTH on a matching mode and
    // 12 by SMALL_WIDTH otherwise.
    val resolvedQualifier = if (isLarge) qualifier else DpQualifier.SMALL_WIDTH
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        dpValue = baseDp,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flippable = flippable,
        calcType = DimenCache.CalcType.AUTO,
        qualifier = resolvedQualifier,
        inverter = inverter,
        centered = centered,
        valueType = DimenCache.ValueType.DP,
        divisor = divisor
    )

    return rememberAutoDp(
        cacheKey = cacheKey,
        rememberStamp = layoutRememberStamp(config, context),
        context = context,
        baseDp = baseDp,
        config = config,
        qualifier = resolvedQualifier,
        inverter = inverter,
        flippable = flippable,
        centered = centered,
        divisor = divisor
    )
}

/**
 * Pixel variant of asdpMode, with the same branch and qualifier rules.
 */
@Composable
fun asdpModePx(
    @FloatRange(from = 1.0) dpIfSmall: Int,
    @FloatRange(from = 1.0) dpIfLarge: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    flippable: Boolean = false,
    centered: Boolean = false,
    divisor: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLarge = getCurrentUiModeType() == type
    val qualifier = qualifier ?: DpQualifier.SMALL_WIDTH

    val baseDp = if (isLarge) dpIfLarge.toFloat() else dpIfSmall.toFloat()
    val resolvedQualifier = if (isLarge) qualifier else DpQualifier.SMALL_WIDTH
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        dpValue = baseDp,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flippable = flippable,
        calcType = DimenCache.CalcType.AUTO,
        qualifier = resolvedQualifier,
        inverter = inverter,
        centered = centered,
        valueType = DimenCache.ValueType.PX,
        divisor = divisor
    )

    // The density in the stamp means the pixel result tracks density as well as layout.
    return rememberAutoPxFromDp(
        cacheKey = cacheKey,
        rememberStamp = pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        baseDp = baseDp,
        config = config,
        qualifier = resolvedQualifier,
        inverter = inverter,
        flippable = flippable,
        centered = centered,
        divisor = divisor
    )
}
