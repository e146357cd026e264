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

/**
 * Fill dimension on the smallest width; [paramValue] replaces this value while the
 * current UI mode is [type].
 */
@Composable
fun Dp.flsdpMode(
    paramValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    strict: Boolean = false,
    maxPx: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // This is evaluated on every composition, so the base can change between compositions when the
    // UI mode changes.
    val isCurrentType = getCurrentUiModeType() == type
    var qualifier = qualifier
    // A null qualifier means smallest width; the resolved value, not null, goes into the key.
    if (qualifier == null) qualifier = DpQualifier.SMALL_WIDTH
    // The chosen base feeds the cache key, so switching between the matching and other modes
    // selects a different entry rather than reusing a stale one.
    val baseValue = if (isCurrentType) paramValue.toFloat() else value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val calcType = DimenCache.CalcType.FILL
    // The inverter is always DEFAULT here; only the [invert] flag varies per call.
    val inverter = Inverter.DEFAULT
    val valueType = DimenCache.ValueType.DP
    // Every input that changes the result is in the key: base, orientation, invert, calc type,
    // qualifier, inverter, strict, value type and the pixel cap.
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, invert, calcType, qualifier, inverter, strict, valueType, maxPx)
    // The stamp is built from the configuration and context in use now, and it travels with the
    // key into the remember call.
    val stamp = layoutRememberStamp(configuration, context)

    return rememberFillDp(
        cacheKey,
        stamp,
        context,
        baseValue,
        configuration,
        qualifier,
        inverter,
        invert,
        strict,
        maxPx
    )
}

/** Pixel form of [flsdpMode]. */
@Composable
fun Dp.flsdpModePx(
    paramValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    strict: Boolean = false,
    maxPx: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isCurrentType = getCurrentUiModeType() == type
    var qualifier = qualifier
    if (qualifier == null) qualifier = DpQualifier.SMALL_WIDTH
    val baseValue = if (isCurrentType) paramValue.toFloat() else value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    // The PX value type keeps pixel entries apart from dp entries built from the same inputs.
    val valueType = DimenCache.ValueType.PX
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, invert, calcType, qualifier, inverter, strict, valueType, maxPx)
    // Pixel results also depend on density, so density is layered onto the layout stamp; dp
    // results leave it out.
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberFillPxFromDp(
        cacheKey,
        stamp,
        context,
        density,
        baseValue,
        configuration,
        qualifier,
        inverter,
        invert,
        strict,
        maxPx
    )
}

/**
 * Fill dimension of [paramValue] on the smallest width; this value is handed on as the
 * fallback, used according to whether the current UI mode is [type].
 */
@Composable
fun Dp.flsdpModePlain(
    paramValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    strict: Boolean = false,
    maxPx: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isCurrentType = getCurrentUiModeType() == type
    var qualifier = qualifier
    if (qualifier == null) qualifier = DpQualifier.SMALL_WIDTH
    // Unlike the non-Plain variants, the base is always [paramValue] whatever the mode; the mode
    // decision is left to the callee through isCurrentType and the receiver fallback.
    val baseValue = paramValue.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    val valueType = DimenCache.ValueType.DP
    // The key is built from [paramValue] alone, so one cache entry serves both modes; the receiver
    // fallback is not part of the key.
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, invert, calcType, qualifier, inverter, strict, valueType, maxPx)
    val stamp = layoutRememberStamp(configuration, context)

    return rememberFillDp(
        cacheKey,
        stamp,
        context,
        baseValue,
        configuration,
        qualifier,
        inverter,
        invert,
        strict,
        maxPx,
        isCurrentType,
        this
    )
}

/** Pixel form of [flsdpModePlain]; the fallback is this value converted to pixels. */
@Composable
fun Dp.flsdpModePlainPx(
    paramValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    strict: Boolean = false,
    maxPx: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isCurrentType = getCurrentUiModeType() == type
    var qualifier = qualifier
    if (qualifier == null) qualifier = DpQualifier.SMALL_WIDTH
    // The base is always [paramValue]; the receiver only travels as the pixel fallback below.
    val baseValue = paramValue.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    val valueType = DimenCache.ValueType.PX
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, invert, calcType, qualifier, inverter, strict, valueType, maxPx)
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    // The fallback is converted with the current density, so it is already in pixels like the
    // computed result.
    return rememberFillPxFromDp(
        cacheKey,
        stamp,
        context,
        density,
        baseValue,
        configuration,
        qualifier,
        inverter,
        invert,
        strict,
        maxPx,
        isCurrentType,
        with(density) { this@flsdpModePlainPx.toPx() }
    )
}

/**
 * Fill dimension on the height; [paramValue] replaces this value while the current UI
 * mode is [type], otherwise the height qualifier is always used.
 */
@Composable
fun Int.flhdpMode(
    paramValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    strict: Boolean = false,
    maxPx: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isCurrentType = getCurrentUiModeType() == type
    var qualifier = qualifier
    // The height qualifier is the default when none is given.
    if (qualifier == null) qualifier = DpQualifier.HEIGHT
    // The Int receiver is widened to Float, e.g. 16 becomes 16f, so it shares cache keys with a Dp
    // of the same value.
    val baseValue = if (isCurrentType) paramValue.toFloat() else toFloat()
    // When the mode does not match, the height qualifier replaces any caller-supplied qualifier,
    // so [qualifier] only takes effect while the current UI mode is [type].
    if (!isCurrentType) qualifier = DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    val valueType = DimenCache.ValueType.DP
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, invert, calcType, qualifier, inverter, strict, valueType, maxPx)
    val stamp = layoutRememberStamp(configuration, context)

    return rememberFillDp(
        cacheKey,
        stamp,
        context,
        baseValue,
        configuration,
        qualifier,
        inverter,
        invert,
        strict,
        maxPx
    )
}

/** Pixel form of [Int.flhdpMode]. */
@Composable
fun Int.flhdpModePx(
    paramValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    strict: Boolean = false,
    maxPx: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isCurrentType = getCurrentUiModeType() == type
    var qualifier = qualifier
    if (qualifier == null) qualifier = DpQualifier.HEIGHT
    val baseValue = if (isCurrentType) paramValue.toFloat() else toFloat()
    if (!isCurrentType) qualifier = DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    val valueType = DimenCache.ValueType.PX
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, invert, calcType, qualifier, inverter, strict, valueType, maxPx)
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberFillPxFromDp(
        cacheKey,
        stamp,
        context,
        density,
        baseValue,
        configuration,
        qualifier,
        inverter,
        invert,
        strict,
        maxPx
    )
}

/**
 * Fill dimension on the height; [paramValue] replaces this value while the current UI
 * mode is [type].
 */
@Composable
fun Dp.flhdpMode(
    paramValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    strict: Boolean = false,
    maxPx: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isCurrentType = getCurrentUiModeType() == type
    var qualifier = qualifier
    if (qualifier == null) qualifier = DpQualifier.HEIGHT
    // Unlike Int.flhdpMode, a caller-supplied qualifier is kept in both modes.
    val baseValue = if (isCurrentType) paramValue.toFloat() else value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    val valueType = DimenCache.ValueType.DP
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, invert, calcType, qualifier, inverter, strict, valueType, maxPx)
    val stamp = layoutRememberStamp(configuration, context)

    return rememberFillDp(
        cacheKey,
        stamp,
        context,
        baseValue,
        configuration,
        qualifier,
        inverter,
        invert,
        strict,
        maxPx
    )
}

/** Pixel form of [Dp.flhdpMode]. */
@Composable
fun Dp.flhdpModePx(
    paramValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    strict: Boolean = false,
    maxPx: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isCurrentType = getCurrentUiModeType() == type
    var qualifier = qualifier
    if (qualifier == null) qualifier = DpQualifier.HEIGHT
    val baseValue = if (isCurrentType) paramValue.toFloat() else value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    val valueType = DimenCache.ValueType.PX
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, invert, calcType, qualifier, inverter, strict, valueType, maxPx)
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberFillPxFromDp(
        cacheKey,
        stamp,
        context,
        density,
        baseValue,
        configuration,
        qualifier,
        inverter,
        invert,
        strict,
        maxPx
    )
}
