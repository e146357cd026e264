package com.caltario.dimens.dynamic.compose

import android.content.res.Configuration
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit

import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

/**
 * Picks modeHs while in mode, otherwise the receiver, and converts it to px with the current
 * density. There is no scaling and no cache.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
@Composable
fun TextUnit.hspModePlainPx(
    modeHs: TextUnit,
    mode: UiModeType
): Float {
    val density = LocalDensity.current
    val type = getCurrentUiModeType()
    // Density.toPx on a TextUnit accepts only sp, so an em value fails here.
    return if (type == mode) with(density) { modeHs.toPx() } else with(density) { this@hspModePlainPx.toPx() }
}

/** 单位 sp，按 mode 选择 [modeWs] 后对 toFloat 缩放，返回 Px；不在该 mode 时固定使用 WIDTH */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
@Composable
fun Number.wspModePx(
    modeWs: Number,
    mode: UiModeType,
    byDefault: DpQualifier? = null,
    isScale: Boolean = true,
    isHalfScale: Boolean = false,
    isNegativeScale: Boolean = false,
    baseScreenDp: Float? = null,
): Float {

    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val type = getCurrentUiModeType()
    val isMode = type == mode
    // The chosen number is what gets scaled. For example, receiver 14 with modeWs 18 gives 18 in
    // mode and 14 otherwise.
    val float = if (isMode) modeWs.toFloat() else this.toFloat()
    // Outside the mode this always falls back to WIDTH, so byDefault only takes effect while the
    // current mode equals mode. TextUnit.wspModePx applies byDefault in both cases.
    val safeByDefault = if (isMode) byDefault ?: DpQualifier.WIDTH else DpQualifier.WIDTH

    // The value type is part of the key. Px and TextUnit results, and scaled and unscaled ones,
    // for the same number therefore never share a cache entry.
    val type1 = if (isScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    // Orientation is part of the key, so portrait and landscape values are stored separately.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The key holds no density, so density reaches the cached value only through this stamp, built
    // on top of the layout stamp.
    val spRememberStamp = spRememberStamp(layoutRememberStamp(configuration, context = context), density)

    val key = DimenCache.buildKey(
        dp = float,
        isLandscape = isLandscape,
        isHalfScale = isHalfScale,
        calcType = DimenCache.CalcType.SCALED,
        dpQualifier = safeByDefault,
        inverter = Inverter.DEFAULT,
        isNegativeScale = isNegativeScale,
        valueType = type1,
        baseScreenDp = baseScreenDp
    )

    return rememberScaledSpPx(
        key = key,
        rememberStamp = spRememberStamp,
        context = context,
        density = density,
        float = float,
        configuration = configuration,
        safeByDefault = safeByDefault,
        inverter = Inverter.DEFAULT,
        isScale = isScale,
        isHalfScale = isHalfScale,
        isNegativeScale = isNegativeScale,
        baseScreenDp = baseScreenDp,
    )
}

/**
 * Selection only: it returns modeWs in mode, otherwise the receiver, unscaled and uncached.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
@Composable
fun TextUnit.wspModePlain(
    modeWs: TextUnit,
    mode: UiModeType
): TextUnit {

    val type = getCurrentUiModeType()
    return if (type == mode) modeWs else this
}

/**
 * Same as hspModePlainPx: it picks one of two TextUnits and converts it to px without scaling.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
@Composable
fun TextUnit.wspModePlainPx(
    modeWs: TextUnit,
    mode: UiModeType
): Float {
    val density = LocalDensity.current
    val type = getCurrentUiModeType()
    // Both TextUnits must be sp for toPx to succeed.
    return if (type == mode) with(density) { modeWs.toPx() } else with(density) { this@wspModePlainPx.toPx() }
}

/** 单位 sp，处于 mode 时直接返回自身，否则对 [elseWs] 缩放，返回 TextUnit */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
@Composable
fun TextUnit.wspModePlain(
    elseWs: Number,
    mode: UiModeType,
    byDefault: DpQualifier? = null,
    isScale: Boolean = true,
    isHalfScale: Boolean = false,
    isNegativeScale: Boolean = false,
    baseScreenDp: Float? = null,
): TextUnit {

    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val type = getCurrentUiModeType()
    // Even when isPlainSp is true, the key is still built from elseWs and rememberScaledSp is
    // still called. That keeps the same composable calls in both modes; the plain size is passed
    // separately as plainFontSize.
    val isPlainSp = type == mode
    val safeByDefault = byDefault ?: DpQualifier.WIDTH
    val float = elseWs.toFloat()

    // Must stay in step with rememberScaledSp's TextUnit result; the px overload below uses the
    // SP_PX types instead.
    val type1 = if (isScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val spRememberStamp = spRememberStamp(layoutRememberStamp(configuration, context = context), density)

    val key = DimenCache.buildKey(
        dp = float,
        isLandscape = isLandscape,
        isHalfScale = isHalfScale,
        calcType = DimenCache.CalcType.SCALED,
        dpQualifier = safeByDefault,
        inverter = Inverter.DEFAULT,
        isNegativeScale = isNegativeScale,
        valueType = type1,
        baseScreenDp = baseScreenDp
    )

    return rememberScaledSp(
        key = key,
        rememberStamp = spRememberStamp,
        context = context,
        density = density,
        float = float,
        configuration = configuration,
        safeByDefault = safeByDefault,
        inverter = Inverter.DEFAULT,
        isScale = isScale,
        isHalfScale = isHalfScale,
        isNegativeScale = isNegativeScale,
        baseScreenDp = baseScreenDp,
        isPlainSp = isPlainSp,
        plainFontSize = this,
    )
}

/** 单位 sp，处于 mode 时直接返回自身的 Px，否则对 [elseWs] 缩放，返回 Px */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
@Composable
fun TextUnit.wspModePlainPx(
    elseWs: Number,
    mode: UiModeType,
    byDefault: DpQualifier? = null,
    isScale: Boolean = true,
    isHalfScale: Boolean = false,
    isNegativeScale: Boolean = false,
    baseScreenDp: Float? = null,
): Float {

    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val type = getCurrentUiModeType()
    val isPlainSp = type == mode
    // Unlike Number.wspModePx, byDefault is honoured here whether or not the mode matches.
    val safeByDefault = byDefault ?: DpQualifier.WIDTH
    val float = elseWs.toFloat()

    val type1 = if (isScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val spRememberStamp = spRememberStamp(layoutRememberStamp(configuration, context = context), density)

    val key = DimenCache.buildKey(
        dp = float,
        isLandscape = isLandscape,
        isHalfScale = isHalfScale,
        calcType = DimenCache.CalcType.SCALED,
        dpQualifier = safeByDefault,
        inverter = Inverter.DEFAULT,
        isNegativeScale = isNegativeScale,
        valueType = type1,
        baseScreenDp = baseScreenDp
    )

    // plainFontSize is handed over already converted to px with the current density, matching the
    // px result type of this overload.
    return rememberScaledSpPx(
        key = key,
        rememberStamp = spRememberStamp,
        context = context,
        density = density,
        float = float,
        configuration = configuration,
        safeByDefault = safeByDefault,
        inverter = Inverter.DEFAULT,
        isScale = isScale,
        isHalfScale = isHalfScale,
        isNegativeScale = isNegativeScale,
        baseScreenDp = baseScreenDp,
        isPlainSp = isPlainSp,
        plainFontSize = with(density) { this@wspModePlainPx.toPx() },
    )
}

/** 单位 sp，按 mode 选择 [modeWs] 后对 toFloat 缩放，返回 Px */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
@Composable
fun TextUnit.wspModePx(
    modeWs: Number,
    mode: UiModeType,
    byDefault: DpQualifier? = null,
    isScale: Boolean = true,
    isHalfScale: Boolean = false,
    isNegativeScale: Boolean = false,
    baseScreenDp: Float? = null,
): Float {

    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val type = getCurrentUiModeType()
    // TextUnit.value is the bare number, whatever its unit, so outside the mode the receiver is
    // scaled as if it were that many sp.
    val float = if (type == mode) modeWs.toFloat() else this.value
    val safeByDefault = byDefault ?: DpQualifier.WIDTH

    val type1 = if (isScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val spRememberStamp = spRememberStamp(layoutRememberStamp(configuration, context = context), density)

    val key = DimenCache.buildKey(
        dp = float,
        isLandscape = isLandscape,
        isHalfScale = isHalfScale,
        calcType = DimenCache.CalcType.SCALED,
        dpQualifier = safeByDefault,
        inverter = Inverter.DEFAULT,
        isNegativeScale = isNegativeScale,
        valueType = type1,
        baseScreenDp = baseScreenDp
    )

    return rememberScaledSpPx(
        key = key,
        rememberStamp = spRememberStamp,
        context = context,
        density = density,
        float = float,
        configuration = configuration,
        safeByDefault = safeByDefault,
        inverter = Inverter.DEFAULT,
        isScale = isScale,
        isHalfScale = isHalfScale,
        isNegativeScale = isNegativeScale,
        baseScreenDp = baseScreenDp,
    )
}

/** 单位 sp，按 mode 选择 [modeWs] 后对 toFloat 缩放，返回 TextUnit */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
@Composable
fun TextUnit.wspMode(
    modeWs: Number,
    mode: UiModeType,
    byDefault: DpQualifier? = null,
    isScale: Boolean = true,
    isHalfScale: Boolean = false,
    isNegativeScale: Boolean = false,
    baseScreenDp: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val type = getCurrentUiModeType()
    // As in wspModePx, only the number of the receiver is used and its unit is not checked.
    val float = if (type == mode) modeWs.toFloat() else this.value
    val safeByDefault = byDefault ?: DpQualifier.WIDTH

    val type1 = if (isScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val spRememberStamp = spRememberStamp(layoutRememberStamp(configuration, context = context), density)

    val key = DimenCache.buildKey(
        dp = float,
        isLandscape = isLandscape,
        isHalfScale = isHalfScale,
        calcType = DimenCache.CalcType.SCALED,
        dpQualifier = safeByDefault,
        inverter = Inverter.DEFAULT,
        isNegativeScale = isNegativeScale,
        valueType = type1,
        baseScreenDp = baseScreenDp
    )

    return rememberScaledSp(
        key = key,
        rememberStamp = spRememberStamp,
        context = context,
        density = density,
        float = float,
        configuration = configuration,
        safeByDefault = safeByDefault,
        inverter = Inverter.DEFAULT,
        isScale = isScale,
        isHalfScale = isHalfScale,
        isNegativeScale = isNegativeScale,
        baseScreenDp = baseScreenDp,
    )
}

// ==================== sspQualifier（满足条件时取参数值，否则取自身） ====================

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
@Composable
fun Number.sspQualifier(
    qualifiedSsp: Number,
    qualifier: DpQualifier,
    minValue: Number,
    byDefault: DpQualifier? = null,
    isScale: Boolean = true,
    isHalfScale: Boolean = false,
    isNegativeScale: Boolean = false,
    baseScreenDp: Float? = null,
): TextUnit {

    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qualifierValue = getQualifierValue(qualifier, configuration)

    // The threshold is inclusive. For example, a qualifier value of 600 with minValue 600 meets it
    // and picks qualifiedSsp.
    val meets = qualifierValue >= minValue.toFloat()
    val float = if (meets) qualifiedSsp.toFloat() else this.toFloat()
    // The qualifier passed in only decides which number is used. The cache key uses byDefault only
    // when the threshold is met; otherwise, including when byDefault is null, it uses SMALL_WIDTH.
    val safeByDefault = if (meets && byDefault != null) byDefault else DpQualifier.SMALL_WIDTH

    val type = if (isScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val spRememberStamp = spRememberStamp(layoutRememberStamp(configuration, context = context), density)

    val key = DimenCache.buildKey(
        dp = float,
        isLandscape = isLandscape,
        isHalfScale = isHalfScale,
        calcType = DimenCache.CalcType.SCALED,
        dpQualifier = safeByDefault,
        inverter = Inverter.DEFAULT,
        isNegativeScale = isNegativeScale,
        valueType = type,
        baseScreenDp = baseScreenDp
    )

    return rememberScaledSp(
        key = key,
        rememberStamp = spRememberStamp,
        context = context,
        density = density,
        float = float,
        configuration = configuration,
        safeByDefault = safeByDefault,
        inverter = Inverter.DEFAULT,
        isScale = isScale,
        isHalfScale = isHalfScale,
        isNegativeScale = isNegativeScale,
        baseScreenDp = baseScreenDp,
    )
}
