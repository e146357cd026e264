package com.caltario.dimens.dynamic.compose.density

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * @desc：密度相关定制化 DP
 */

// ======================
// Mode + Name Apis
// ======================

/**
 * 获取密度缩放后的dp值
 */
@Composable
fun Dp.dsdpMode(
    num: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    useMax: Boolean = false,
    complexType: Boolean = false,
    extraWeight: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current

    // Fix 方案：根据 uiMode、数值匹配 采取 value 或 numm ，后续计算都以准确值进行。
    val matchUiMode = getCurrentUiModeType() == uiModeType
    // A null qualifier resolves to SMALL_WIDTH, and the resolved value goes into both the key and
    // the calculation.
    val matchQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // The value is chosen once, before the key is built, so the key and the calculation see the
    // same number. With 16.dp.dsdpMode(24, mode), 24 is used when the current UI mode equals mode,
    // and 16 otherwise.
    val matchScreenValue = if (matchUiMode) {
        num.toFloat()
    } else {
        this.value
    }

    // ----- 缓存参数 -----
    val landStatus = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    // These fixed values feed both buildKey and the calculation below. Keep the two calls in step
    // so the key describes what is actually computed.
    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val useMaxStatus = useMax
    // valueType is the only key field that differs between dsdpMode and dsdpModePx for the same
    // arguments.
    val valueType = DimenCache.ValueType.DP
    // ----- 构建缓存 key -----
    val key = DimenCache.buildKey(
        value = matchScreenValue,
        inLandscape = landStatus,
        useMax = useMaxStatus,
        calcType = calcType,
        qualifier = matchQualifier,
        inverter = inverter,
        ct = complexType,
        valueType = valueType,
        extraWeight = extraWeight
    )

    // The stamp is derived from the current configuration and context. It is passed along with the
    // key to the remembered calculation.
    val stamp = cfg.layoutRememberStamp(ctx)

    // ----- 实际计算逻辑 -----
    return rememberDensityDp(
        key = key,
        stamp = stamp,
        ctx = ctx,
        value = matchScreenValue,
        cfg = cfg,
        qualifier = matchQualifier,
        inverter = inverter,
        useMax = useMaxStatus,
        isTablet = complexType,
        extraWeight = extraWeight,
        fromCache = false,
        fallback = 0.dp
    )
}

/**
 * 获取缩放立即转为 px
 */
@Composable
fun Dp.dsdpModePx(
    num: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    useMax: Boolean = false,
    complexType: Boolean = false,
    extraWeight: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    // Density is needed both for the px stamp and for converting the scaled dp to px.
    val density = LocalDensity.current

    // Fix 方案：根据 uiMode、数值匹配 采取 value 或 numm ，后续计算都以准确值进行。
    val matchUiMode = getCurrentUiModeType() == uiModeType
    val matchQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val matchScreenValue = if (matchUiMode) {
        num.toFloat()
    } else {
        this.value
    }

    // ----- 缓存 key -----
    val landStatus = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val useMaxStatus = useMax
    // PX here keeps this key apart from the dp variant's key for the same value.
    val valueType = DimenCache.ValueType.PX

    val key = DimenCache.buildKey(
        value = matchScreenValue,
        inLandscape = landStatus,
        useMax = useMaxStatus,
        calcType = calcType,
        qualifier = matchQualifier,
        inverter = inverter,
        ct = complexType,
        valueType = valueType,
        extraWeight = extraWeight
    )

    // The px stamp is built from the layout stamp plus the current density, because the px result
    // depends on density as well as layout.
    val stamp = pxRememberStamp(cfg.layoutRememberStamp(ctx), density)

    return rememberDensityPxFromDp(
        key = key,
        stamp = stamp,
        ctx = ctx,
        d = density,
        value = matchScreenValue,
        cfg = cfg,
        qualifier = matchQualifier,
        inverter = inverter,
        useMax = useMaxStatus,
        isTablet = complexType,
        extraWeight = extraWeight,
        fromCache = false,
        fallback = 0f
    )
}

/**
 * 数值始终取 num，uiMode 匹配结果与自身值一并交给计算方法。
 */
@Composable
fun Dp.dsdpModePlain(
    num: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    useMax: Boolean = false,
    complexType: Boolean = false,
    extraWeight: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current

    // Here the mode match does not choose the value. It is passed on as fromCache, with the
    // receiver as the fallback.
    val matchUiMode = getCurrentUiModeType() == uiModeType
    val matchQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // The value is always num, so the receiver affects only the fallback, never the key.
    val matchScreenValue = num.toFloat()

    // ----- 缓存参数 -----
    val landStatus = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val useMaxStatus = useMax
    val valueType = DimenCache.ValueType.DP
    // ----- 构建缓存 key -----
    val key = DimenCache.buildKey(
        value = matchScreenValue,
        inLandscape = landStatus,
        useMax = useMaxStatus,
        calcType = calcType,
        qualifier = matchQualifier,
        inverter = inverter,
        ct = complexType,
        valueType = valueType,
        extraWeight = extraWeight
    )

    val stamp = cfg.layoutRememberStamp(ctx)

    // ----- 实际计算逻辑 -----
    return rememberDensityDp(
        key = key,
        stamp = stamp,
        ctx = ctx,
        value = matchScreenValue,
        cfg = cfg,
        qualifier = matchQualifier,
        inverter = inverter,
        useMax = useMaxStatus,
        isTablet = complexType,
        extraWeight = extraWeight,
        fromCache = matchUiMode,
        fallback = this
    )
}

/**
 * 获取缩放立即转为 px
 */
@Composable
fun Dp.dsdpModePlainPx(
    num: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    useMax: Boolean = false,
    complexType: Boolean = false,
    extraWeight: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    // Density is also used to turn the receiver into px for the fallback, so the fallback matches
    // the unit of the result.
    val density = LocalDensity.current

    val matchUiMode = getCurrentUiModeType() == uiModeType
    val matchQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // As in dsdpModePlain, num is always the scaled value and the receiver only serves as the
    // fallback.
    val matchScreenValue = num.toFloat()

    // ----- 缓存 key -----
    val landStatus = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val useMaxStatus = useMax
    val valueType = DimenCache.ValueType.PX

    val key = DimenCache.buildKey(
        value = matchScreenValue,
        inLandscape = landStatus,
        useMax = useMaxStatus,
        calcType = calcType,
        qualifier = matchQualifier,
        inverter = inverter,
        ct = complexType,
        valueType = valueType,
        extraWeight = extraWeight
    )

    val stamp = pxRememberStamp(cfg.layoutRememberStamp(ctx), density)

    return rememberDensityPxFromDp(
        key = key,
        stamp = stamp,
        ctx = ctx,
        d = density,
        value = matchScreenValue,
        cfg = cfg,
        qualifier = matchQualifier,
        inverter = inverter,
        useMax = useMaxStatus,
        isTablet = complexType,
        extraWeight = extraWeight,
        fromCache = matchUiMode,
        fallback = with(density) { this@dsdpModePlainPx.toPx() } // 自身值转为 px
    )
}

/**
 * 获取高度维度密度缩放后的dp值
 */
@Deprecated(message = "高度类型不适宜进行此 API 处理，若包含类型切不推荐此处写法！")
@Composable
fun Int.dhdpMode(
    num: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    useMax: Boolean = false,
    complexType: Boolean = false,
    extraWeight: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current

    // Fix，若不包含，此处则不作处理直接正常返回。
    val matchUiMode = getCurrentUiModeType() == uiModeType
    // When the UI mode does not match, the caller's qualifier is ignored and HEIGHT is always
    // used, so a non-matching call scales the receiver by height whatever qualifier was passed.
    val matchQualifier = if (matchUiMode) {
        qualifier ?: DpQualifier.HEIGHT
    } else {
        DpQualifier.HEIGHT
    }
    // The Int receiver is widened to Float. For example, 12.dhdpMode(20, mode) scales 20 when the
    // current UI mode equals mode, and 12 otherwise.
    val matchScreenValue = if (matchUiMode) {
        num.toFloat()
    } else {
        this.toFloat()
    }

    // ----- 缓存参数 -----
    val landStatus = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val useMaxStatus = useMax
    val valueType = DimenCache.ValueType.DP
    // ----- 构建缓存 key -----
    val key = DimenCache.buildKey(
        value = matchScreenValue,
        inLandscape = landStatus,
        useMax = useMaxStatus,
        calcType = calcType,
        qualifier = matchQualifier,
        inverter = inverter,
        ct = complexType,
        valueType = valueType,
        extraWeight = extraWeight
    )

    val stamp = cfg.layoutRememberStamp(ctx)

    // ----- 实际计算逻辑 -----
    return rememberDensityDp(
        key = key,
        stamp = stamp,
        ctx = ctx,
        value = matchScreenValue,
        cfg = cfg,
        qualifier = matchQualifier,
        inverter = inverter,
        useMax = useMaxStatus,
        isTablet = complexType,
        extraWeight = extraWeight,
        fromCache = false,
        fallback = 0.dp
    )
}

/**
 * 获取缩放立即转为 px
 */
@Deprecated(message = "高度类型不适宜进行此 API 处理，若包含类型切不推荐此处写法！")
@Composable
fun Int.dhdpModePx(
    num: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    useMax: Boolean = false,
    complexType: Boolean = false,
    extraWeight: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    // Fix，若不包含，此处则不作处理直接正常返回。
    val matchUiMode = getCurrentUiModeType() == uiModeType
    // Same rule as the dp variant: the qualifier argument counts only when the UI mode matches.
    val matchQualifier = if (matchUiMode) {
        qualifier ?: DpQualifier.HEIGHT
    } else {
        DpQualifier.HEIGHT
    }
    val matchScreenValue = if (matchUiMode) {
        num.toFloat()
    } else {
        this.toFloat()
    }

    // ----- 缓存 key -----
    val landStatus = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val useMaxStatus = useMax
    val valueType = DimenCache.ValueType.PX

    val key = DimenCache.buildKey(
        value = matchScreenValue,
        inLandscape = landStatus,
        useMax = useMaxStatus,
        calcType = calcType,
        qualifier = matchQualifier,
        inverter = inverter,
        ct = complexType,
        valueType = valueType,
        extraWeight = extraWeight
    )

    // The px stamp includes density, unlike the dp stamp in dhdpMode.
    val stamp = pxRememberStamp(cfg.layoutRememberStamp(ctx), density)

    return rememberDensityPxFromDp(
        key = key,
        stamp = stamp,
        ctx = ctx,
        d = density,
        value = matchScreenValue,
        cfg = cfg,
        qualifier = matchQualifier,
        inverter = inverter,
        useMax = useMaxStatus,
        isTablet = complexType,
        extraWeight = extraWeight,
        fromCache = false,
        fallback = 0f
    )
}

/**
 * Height-qualified counterpart of dsdpMode for a Dp receiver. It returns the result as Float, not
 * Dp.
 */
@Composable
fun Dp.dhdpMode(
    num: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    useMax: Boolean = false,
    complexType: Boolean = false,
    extraWeight: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current

    // Fix 方案：根据 uiMode、数值匹配 采取 value 或 numm ，后续计算都以准确值进行。
    val matchUiMode = getCurrentUiModeType() == uiModeType
    // Unlike the Int receiver variants, the caller's qualifier is used whether or not the UI mode
    // matches. HEIGHT is only the default when it is null.
    val matchQualifier = qualifier ?: DpQualifier.HEIGHT
    val matchScreenValue = if (matchUiMode) {
        num.toFloat()
    } else {
        this.value
    }

    // ----- 缓存参数 -----
    val landStatus = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val useMaxStatus = useMax
    val valueType = DimenCache.ValueType.DP
    // ----- 构建缓存 key -----
    val key = DimenCache.buildKey(
        value = matchScreenValue,
        inLandscape = landStatus,
        useMax = useMaxStatus,
        calcType = calcType,
        qualifier = matchQualifier,
        inverter = inverter,
        ct = complexType,
        valueType = valueType,
        extraWeight = extraWeight
    )

    val stamp = cfg.layoutRememberStamp(ctx)

    // ----- 实际计算逻辑 -----
    return rememberDensityDp(
        key = key,
        stamp = stamp,
        ctx = ctx,
        value = matchScreenValue,
        cfg = cfg,
        qualifier = matchQualifier,
        inverter = inverter,
        useMax = useMaxStatus,
        isTablet = complexType,
        extraWeight = extraWeight,
        fromCache = false,
        fallback = 0.dp
    )
}

/**
 * 获取缩放立即转为 px
 */
@Composable
fun Dp.dhdpModePx(
    num: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    useMax: Boolean = false,
    complexType: Boolean = false,
    extraWeight: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    // Fix 方案：根据 uiMode、数值匹配 采取 value 或 numm ，后续计算都以准确值进行。
    val matchUiMode = getCurrentUiModeType() == uiModeType
    // As in the dp variant, HEIGHT is only the default for a null qualifier, whatever the UI mode.
    val matchQualifier = qualifier ?: DpQualifier.HEIGHT
    val matchScreenValue = if (matchUiMode) {
        num.toFloat()
    } else {
        this.value
    }

    // ----- 缓存 key -----
    val landStatus = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val useMaxStatus = useMax
    val valueType = DimenCache.ValueType.PX

    val key = DimenCache.buildKey(
        value = matchScreenValue,
        inLandscape = landStatus,
        useMax = useMaxStatus,
        calcType = calcType,
        qualifier = matchQualifier,
        inverter = inverter,
        ct = complexType,
        valueType = valueType,
        extraWeight = extraWeight
    )

    val stamp = pxRememberStamp(cfg.layoutRememberStamp(ctx), density)

    return rememberDensityPxFromDp(
        key = key,
        stamp = stamp,
        ctx = ctx,
        d = density,
        value = matchScreenValue,
        cfg = cfg,
        qualifier = matchQualifier,
        inverter = inverter,
        useMax = useMaxStatus,
        isTablet = complexType,
        extraWeight = extraWeight,
        fromCache = false,
        fallback = 0f
    )
}
