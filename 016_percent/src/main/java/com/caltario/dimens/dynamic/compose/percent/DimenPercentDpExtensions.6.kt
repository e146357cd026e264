/*
 * Composable helpers that turn a size into a percent-based Float. They read the configuration and
 * context from Compose locals, and the Px forms also read the density, then pass everything to a
 * remembered calculation. Each helper first checks whether the current UI mode equals the given
 * type. The Mode forms use that check to pick the size and qualifier. The ModePlain forms always
 * use [number] and pass the check and the receiver Dp on as forceSize and forceSizeDp. Every call
 * builds a DimenCache key from size, orientation, aspect-ratio flag, qualifier, limit settings and
 * value type, and pairs it with a stamp from the layout configuration.
 */
package com.caltario.dimens.dynamic.compose.percent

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

// Percent of [number] is always computed; whether the UI mode matches [type] and this value are handed on.
@Composable
fun Dp.phdpModePlain(number: Number, type: UiModeType, qualifier: DpQualifier? = null, considerAr: Boolean = false, maxLimit: Boolean = false, maxLimitRatio: Float? = null): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // True only when getCurrentUiModeType() equals [type]. Here it never changes the size and only
    // travels on as forceSize.
    val active = getCurrentUiModeType() == type
    val actualSize = number.toFloat()
    // Height is the default qualifier in the ph forms, while the pw forms below default to width.
    val actualQualifier = qualifier ?: DpQualifier.HEIGHT
    // The stamp comes from the configuration and context and is passed next to the key to
    // rememberPercentDp.
    val stamp = layoutRememberStamp(config, context)
    // Orientation is part of the key, so a portrait call and a landscape call with the same number
    // get separate keys.
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Inverter.DEFAULT and ValueType.DP are fixed here. For the same inputs, this key differs from
    // the Px variant's key only in value type.
    val valueKey = DimenCache.buildKey(actualSize, landscape, considerAr, DimenCache.CalcType.PERCENT, actualQualifier, Inverter.DEFAULT, maxLimit, DimenCache.ValueType.DP, maxLimitRatio)
    return rememberPercentDp(
        key = valueKey,
        stamp = stamp,
        context = context,
        size = actualSize,
        config = config,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        considerAraRatio = considerAr,
        maxLimit = maxLimit,
        maxLimitRatio = maxLimitRatio,
        forceSize = active,
        forceSizeDp = this
    )
}

/**
 * Pixel form of phdpModePlain with the same size and qualifier rules. The stamp also folds in the
 * density, and the key uses ValueType.PX, so pixel results are keyed apart from dp results.
 */
@Composable
fun Dp.phdpModePlainPx(number: Number, type: UiModeType, qualifier: DpQualifier? = null, considerAr: Boolean = false, maxLimit: Boolean = false, maxLimitRatio: Float? = null): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val active = getCurrentUiModeType() == type
    val actualSize = number.toFloat()
    val actualQualifier = qualifier ?: DpQualifier.HEIGHT
    // Density is layered on top of the layout stamp because a pixel result changes with density
    // even when the layout stamp stays the same.
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val valueKey = DimenCache.buildKey(actualSize, landscape, considerAr, DimenCache.CalcType.PERCENT, actualQualifier, Inverter.DEFAULT, maxLimit, DimenCache.ValueType.PX, maxLimitRatio)
    // The receiver Dp is converted to pixels before it is handed on. For example, 10.dp at density
    // 2.5 gives 25f as forceSizeDp.
    return rememberPercentPxFromDp(
        key = valueKey,
        stamp = stamp,
        context = context,
        density = density,
        size = actualSize,
        config = config,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        considerAraRatio = considerAr,
        maxLimit = maxLimit,
        maxLimitRatio = maxLimitRatio,
        forceSize = active,
        forceSizeDp = with(density) { this@phdpModePlainPx.toPx() }
    )
}

// Uses [number] while the UI mode is [type], otherwise this value with the width qualifier.
@Composable
fun Int.pwdpMode(number: Number, type: UiModeType, qualifier: DpQualifier? = null, considerAr: Boolean = false, maxLimit: Boolean = false, maxLimitRatio: Float? = null): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val active = getCurrentUiModeType() == type
    // For example, 50.pwdpMode(30, type) gives size 30 while the mode matches and 50 otherwise.
    val actualSize = if (active) number.toFloat() else toFloat()
    // [qualifier] is honoured only while the mode matches; otherwise width is forced, so a HEIGHT
    // argument has no effect outside that mode.
    val actualQualifier = if (active) qualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val stamp = layoutRememberStamp(config, context)
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val valueKey = DimenCache.buildKey(actualSize, landscape, considerAr, DimenCache.CalcType.PERCENT, actualQualifier, Inverter.DEFAULT, maxLimit, DimenCache.ValueType.DP, maxLimitRatio)
    // No forceSize arguments are given, so the mode choice reaches the calculation only through
    // the size and qualifier in the key.
    return rememberPercentDp(
        key = valueKey,
        stamp = stamp,
        context = context,
        size = actualSize,
        config = config,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        considerAraRatio = considerAr,
        maxLimit = maxLimit,
        maxLimitRatio = maxLimitRatio
    )
}

/**
 * Pixel form of Int.pwdpMode with the same choice of size and qualifier. The stamp adds density,
 * and the key uses ValueType.PX.
 */
@Composable
fun Int.pwdpModePx(number: Number, type: UiModeType, qualifier: DpQualifier? = null, considerAr: Boolean = false, maxLimit: Boolean = false, maxLimitRatio: Float? = null): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val active = getCurrentUiModeType() == type
    val actualSize = if (active) number.toFloat() else toFloat()
    val actualQualifier = if (active) qualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val valueKey = DimenCache.buildKey(actualSize, landscape, considerAr, DimenCache.CalcType.PERCENT, actualQualifier, Inverter.DEFAULT, maxLimit, DimenCache.ValueType.PX, maxLimitRatio)
    return rememberPercentPxFromDp(
        key = valueKey,
        stamp = stamp,
        context = context,
        density = density,
        size = actualSize,
        config = config,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        considerAraRatio = considerAr,
        maxLimit = maxLimit,
        maxLimitRatio = maxLimitRatio
    )
}

// Uses [number] while the UI mode is [type], otherwise the raw value of this Dp.
@Composable
fun Dp.pwdpMode(number: Number, type: UiModeType, qualifier: DpQualifier? = null, considerAr: Boolean = false, maxLimit: Boolean = false, maxLimitRatio: Float? = null): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val active = getCurrentUiModeType() == type
    // value is the Dp's raw float, so 16.dp contributes 16f when the mode does not match.
    val actualSize = if (active) number.toFloat() else value
    // Unlike the Int form, [qualifier] applies in both cases and falls back to width only when it
    // is null.
    val actualQualifier = qualifier ?: DpQualifier.WIDTH
    val stamp = layoutRememberStamp(config, context)
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val valueKey = DimenCache.buildKey(actualSize, landscape, considerAr, DimenCache.CalcType.PERCENT, actualQualifier, Inverter.DEFAULT, maxLimit, DimenCache.ValueType.DP, maxLimitRatio)
    return rememberPercentDp(
        key = valueKey,
        stamp = stamp,
        context = context,
        size = actualSize,
        config = config,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        considerAraRatio = considerAr,
        maxLimit = maxLimit,
        maxLimitRatio = maxLimitRatio
    )
}

/**
 * Pixel form of Dp.pwdpMode. Size comes from [number] or this Dp's value, [qualifier] is used in
 * both cases, density goes into the stamp and ValueType.PX into the key.
 */
@Composable
fun Dp.pwdpModePx(number: Number, type: UiModeType, qualifier: DpQualifier? = null, considerAr: Boolean = false, maxLimit: Boolean = false, maxLimitRatio: Float? = null): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val active = getCurrentUiModeType() == type
    val actualSize = if (active) number.toFloat() else value
    val actualQualifier = qualifier ?: DpQualifier.WIDTH
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val valueKey = DimenCache.buildKey(actualSize, landscape, considerAr, DimenCache.CalcType.PERCENT, actualQualifier, Inverter.DEFAULT, maxLimit, DimenCache.ValueType.PX, maxLimitRatio)
    return rememberPercentPxFromDp(
        key = valueKey,
        stamp = stamp,
        context = context,
        density = density,
        size = actualSize,
        config = config,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        considerAraRatio = considerAr,
        maxLimit = maxLimit,
        maxLimitRatio = maxLimitRatio
    )
}

/**
 * Width counterpart of phdpModePlain. [number] is always the size, [qualifier] defaults to width,
 * and the mode match and this Dp are passed as forceSize and forceSizeDp.
 */
@Composable
fun Dp.pwdpModePlain(number: Number, type: UiModeType, qualifier: DpQualifier? = null, considerAr: Boolean = false, maxLimit: Boolean = false, maxLimitRatio: Float? = null): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val active = getCurrentUiModeType() == type
    // Size never depends on the mode here, so the key is the same whether or not the mode matches.
    val actualSize = number.toFloat()
    val actualQualifier = qualifier ?: DpQualifier.WIDTH
    val stamp = layoutRememberStamp(config, context)
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val valueKey = DimenCache.buildKey(actualSize, landscape, considerAr, DimenCache.CalcType.PERCENT, actualQualifier, Inverter.DEFAULT, maxLimit, DimenCache.ValueType.DP, maxLimitRatio)
    return rememberPercentDp(
        key = valueKey,
        stamp = stamp,
        context = context,
        size = actualSize,
        config = config,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        considerAraRatio = considerAr,
        maxLimit = maxLimit,
        maxLimitRatio = maxLimitRatio,
        forceSize = active,
        forceSizeDp = this
    )
}

/**
 * Pixel form of pwdpModePlain, with the same density stamp and PX key as the other Px variants.
 */
@Composable
fun Dp.pwdpModePlainPx(number: Number, type: UiModeType, qualifier: DpQualifier? = null, considerAr: Boolean = false, maxLimit: Boolean = false, maxLimitRatio: Float? = null): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val active = getCurrentUiModeType() == type
    val actualSize = number.toFloat()
    val actualQualifier = qualifier ?: DpQualifier.WIDTH
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val valueKey = DimenCache.buildKey(actualSize, landscape, considerAr, DimenCache.CalcType.PERCENT, actualQualifier, Inverter.DEFAULT, maxLimit, DimenCache.ValueType.PX, maxLimitRatio)
    // forceSizeDp is this Dp in pixels, so 8.dp at density 3 gives 24f.
    return rememberPercentPxFromDp(
        key = valueKey,
        stamp = stamp,
        context = context,
        density = density,
        size = actualSize,
        config = config,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        considerAraRatio = considerAr,
        maxLimit = maxLimit,
        maxLimitRatio = maxLimitRatio,
        forceSize = active,
        forceSizeDp = with(density) { this@pwdpModePlainPx.toPx() }
    )
}
