package com.caltario.dimens.dynamic.compose.density

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// ==========================================
// SP维度扩展 (Density)
// ==========================================

/**
 * 设备模式匹配时使用 number，否则使用接收者的 sp 数值，返回像素值 (默认 Width)
 */
@Composable
fun TextUnit.dwspModePx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    clamp: Boolean = false,
    invert: Boolean = false,
    limit: Float? = null
): Float {
    // Reading these composition locals ties the result to the current configuration, context and
    // density, so a change recomposes this call.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isMatch = getCurrentUiModeType() == type
    // On a mismatch, the receiver's sp number is scaled again rather than returned unchanged.
    val modeValue = if (isMatch) number.toFloat() else this.value

    val currentQualifier = qualifier ?: DpQualifier.WIDTH
    // The scaled and unscaled choices map to different value types, and the value type is part of
    // the cache key, so the two never share an entry.
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // Orientation is part of the key, so portrait and landscape results are kept apart.
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Every call here uses Inverter.DEFAULT. Only the invert flag varies.
    val inverter = Inverter.DEFAULT

    // The remember stamp is built from the layout stamp of config and context, combined with
    // density.
    return rememberDensitySpPx(
        DimenCache.buildKey(modeValue, isLandscape, clamp, CalcType.DENSITY, currentQualifier,
            inverter, invert, valueType, limit),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        modeValue,
        config,
        currentQualifier,
        inverter,
        withScale,
        clamp,
        invert,
        limit
    )
}

/**
 * 设备模式匹配时使用 modeNumber，否则使用接收者数值，返回像素值
 * (不匹配时固定使用 DpQualifier.WIDTH)
 */
@Composable
fun Number.dwspModePx(
    modeNumber: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    clamp: Boolean = false,
    invert: Boolean = false,
    limit: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isMatch = getCurrentUiModeType() == type
    val modeValue = if (isMatch) modeNumber.toFloat() else this.toFloat()

    // A matching mode uses the caller's qualifier, defaulting to WIDTH. A non-matching call always
    // uses WIDTH, even if a qualifier was passed.
    val currentQualifier = if (isMatch) qualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    return rememberDensitySpPx(
        DimenCache.buildKey(modeValue, isLandscape, clamp, CalcType.DENSITY, currentQualifier,
            inverter, invert, valueType, limit),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        modeValue,
        config,
        currentQualifier,
        inverter,
        withScale,
        clamp,
        invert,
        limit
    )
}

/**
 * 设备模式 (Plain, 像素值) (默认 Width)
 */
@Composable
fun TextUnit.dwspModePlainPx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    clamp: Boolean = false,
    invert: Boolean = false,
    limit: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // 检查是否处于设备模式
    val isDeviceMode = getCurrentUiModeType() == type

    val currentQualifier = qualifier ?: DpQualifier.WIDTH
    // The modeValue is number whether or not the mode matches. The match result and the receiver's
    // own pixel value are passed as separate trailing arguments.
    val modeValue = number.toFloat()
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    // The receiver is converted to pixels here through the current density, next to the result
    // computed from number.
    return rememberDensitySpPx(
        DimenCache.buildKey(modeValue, isLandscape, clamp, CalcType.DENSITY, currentQualifier,
            inverter, invert, valueType, limit),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        modeValue,
        config,
        currentQualifier,
        inverter,
        withScale,
        clamp,
        invert,
        limit,
        isDeviceMode,
        // 接收者原始值对应的像素值
        with(density) { this@dwspModePlainPx.toPx() }
    )
}

/**
 * 设备模式 (Plain) (默认 Width)
 */
@Composable
fun TextUnit.dwspModePlain(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    clamp: Boolean = false,
    invert: Boolean = false,
    limit: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // 检查是否处于设备模式
    val isDeviceMode = getCurrentUiModeType() == type

    val currentQualifier = qualifier ?: DpQualifier.WIDTH
    // The key is built from number alone. The receiver TextUnit is passed whole as the last
    // argument, alongside the mode flag.
    val modeValue = number.toFloat()
    // These are the TextUnit value types, distinct from the SP_PX_ types used by the pixel
    // variants.
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    return rememberDensitySp(
        DimenCache.buildKey(modeValue, isLandscape, clamp, CalcType.DENSITY, currentQualifier,
            inverter, invert, valueType, limit),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        modeValue,
        config,
        currentQualifier,
        inverter,
        withScale,
        clamp,
        invert,
        limit,
        isDeviceMode,
        this
    )
}

/**
 * 设备模式匹配时使用 number，否则使用接收者的 sp 数值 (默认 Width)
 */
@Composable
fun TextUnit.dwspMode(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    clamp: Boolean = false,
    invert: Boolean = false,
    limit: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isMatch = getCurrentUiModeType() == type

    // TextUnit.value is the bare number without its unit. On a mismatch, 14.sp feeds 14 into the
    // same scaling as number.
    val modeValue = if (isMatch) number.toFloat() else this.value

    val currentQualifier = qualifier ?: DpQualifier.WIDTH
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    return rememberDensitySp(
        DimenCache.buildKey(modeValue, isLandscape, clamp, CalcType.DENSITY, currentQualifier,
            inverter, invert, valueType, limit),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        modeValue,
        config,
        currentQualifier,
        inverter,
        withScale,
        clamp,
        invert,
        limit
    )
}

/**
 * 设备模式 (Plain, 像素值) (默认 Height)
 */
@Composable
fun TextUnit.dhspModePlainPx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    clamp: Boolean = false,
    invert: Boolean = false,
    limit: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // 检查是否处于设备模式
    val isDeviceMode = getCurrentUiModeType() == type

    // This variant defaults to HEIGHT where the other defaults to WIDTH.
    val currentQualifier = qualifier ?: DpQualifier.HEIGHT
    // As in the width variant, number feeds the key and the calculation in both modes. The
    // receiver only arrives as its pixel value.
    val modeValue = number.toFloat()
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    return rememberDensitySpPx(
        DimenCache.buildKey(modeValue, isLandscape, clamp, CalcType.DENSITY, currentQualifier,
            inverter, invert, valueType, limit),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        modeValue,
        config,
        currentQualifier,
        inverter,
        withScale,
        clamp,
        invert,
        limit,
        isDeviceMode,
        // 接收者原始值对应的像素值
        with(density) { this@dhspModePlainPx.toPx() }
    )
}

/**
 * 按限定符阈值在接收者数值与 largeValue 之间选择
 */
@Composable
fun Number.dsspQualifier(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    fallbackQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    clamp: Boolean = false,
    invert: Boolean = false,
    limit: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // 1. 决策：选择基础数值 (Small or Large)
    val isLargeQualifier = getQualifierValue(qualifier, config) >= threshold.toFloat()

    val baseNumber = if (isLargeQualifier) {
        largeValue.toFloat()
    } else {
        this.toFloat()
    }

    // 2. 决策：大屏幕区间使用 fallbackQualifier，其余情况使用最小宽度
    val appliedQualifier = if (isLargeQualifier && fallbackQualifier != null) {
        fallbackQualifier
    } else {
        DpQualifier.SMALL_WIDTH
    }

    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    return rememberDensitySp(
        DimenCache.buildKey(baseNumber, isLandscape, clamp, CalcType.DENSITY, appliedQualifier,
            inverter, invert, valueType, limit),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        baseNumber,
        config,
        appliedQualifier,
        inverter,
        withScale,
        clamp,
        invert,
        limit
    )
}
