package com.caltario.dimens.dynamic.compose.fill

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
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// Compose 的 flssp / flhsp 等系列扩展（按当前 UiModeType 选择取值）。

@Composable
fun TextUnit.flsspModePx(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    cached: Boolean = false,
    clamped: Boolean = false,
    scale: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == uiModeType
    // Outside the matching mode the receiver's own number is used. For example, 14.sp with value
    // 16 computes from 16 in the mode and from 14 otherwise. TextUnit.value ignores the unit, so
    // an em receiver contributes its em number.
    val sizeSp = if (isUiMode) value.toFloat() else this.value
    // The width-based extensions default to SMALL_WIDTH, and the height-based ones below default
    // to HEIGHT.
    val qual = qualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    // The key carries every input that affects the result, including orientation, qualifier,
    // clamping and scale. Calls that differ in any one of them never share a cached entry. The
    // stamp is built from configuration, context and density and is passed separately.
    return rememberFillSpPx(
        DimenCache.buildKey(sizeSp, isLandscape, cached, calcType, qual, inverter, clamped, valueType, scale),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, sizeSp, configuration, qual, inverter, withScale, cached, clamped, scale,
    )
}

/**
 * Unlike flsspModePx, the key is always built from value. The mode match and the receiver are
 * passed on separately instead of swapping sizeSp.
 */
@Composable
fun TextUnit.flsspModePlain(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    cached: Boolean = false,
    clamped: Boolean = false,
    scale: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == uiModeType
    val qual = qualifier ?: DpQualifier.SMALL_WIDTH
    // This stays value even when the mode does not match, so the key does not depend on the
    // receiver.
    val sizeSp = value.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    return rememberFillSp(
        DimenCache.buildKey(sizeSp, isLandscape, cached, calcType, qual, inverter, clamped, valueType, scale),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, sizeSp, configuration, qual, inverter, withScale, cached, clamped, scale,
        isUiMode, this,
    )
}

/**
 * This works like flsspModePlain, but the receiver is passed on already converted to pixels.
 */
@Composable
fun TextUnit.flsspModePlainPx(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    cached: Boolean = false,
    clamped: Boolean = false,
    scale: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == uiModeType
    val qual = qualifier ?: DpQualifier.SMALL_WIDTH
    val sizeSp = value.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    // The density scope is needed for TextUnit.toPx. Inside it, this refers to the Density, hence
    // the labelled receiver. Compose's toPx accepts only sp units, so an em receiver fails here.
    return with(density) {
        rememberFillSpPx(
            DimenCache.buildKey(sizeSp, isLandscape, cached, calcType, qual, inverter, clamped, valueType, scale),
            spRememberStamp(layoutRememberStamp(configuration, context), density),
            context, density, sizeSp, configuration, qual, inverter, withScale, cached, clamped, scale,
            isUiMode, this@flsspModePlainPx.toPx(),
        )
    }
}

/**
 * This takes a Number receiver. When the mode does not match, the caller's qualifier is also
 * overridden, which the TextUnit variants do not do.
 */
@Composable
fun Number.flhspModePx(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    cached: Boolean = false,
    clamped: Boolean = false,
    scale: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == uiModeType
    val qual = qualifier ?: DpQualifier.HEIGHT
    // 非当前模式时取接收者的数值，并固定按 HEIGHT 计算
    val sizeSp = if (isUiMode) value.toFloat() else this.toFloat()
    val actualQualifier = if (isUiMode) qual else DpQualifier.HEIGHT
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    // The key uses actualQualifier, so the forced HEIGHT path never reuses entries stored under
    // the caller's qualifier.
    return rememberFillSpPx(
        DimenCache.buildKey(sizeSp, isLandscape, cached, calcType, actualQualifier, inverter, clamped, valueType, scale),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, sizeSp, configuration, actualQualifier, inverter, withScale, cached, clamped, scale,
    )
}

/**
 * Outside the matching mode this falls back to the receiver's number but keeps the caller's
 * qualifier, defaulting to HEIGHT.
 */
@Composable
fun TextUnit.flhspMode(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    cached: Boolean = false,
    clamped: Boolean = false,
    scale: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == uiModeType
    val sizeSp = if (isUiMode) value.toFloat() else this.value
    val qual = qualifier ?: DpQualifier.HEIGHT
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    return rememberFillSp(
        DimenCache.buildKey(sizeSp, isLandscape, cached, calcType, qual, inverter, clamped, valueType, scale),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, sizeSp, configuration, qual, inverter, withScale, cached, clamped, scale,
    )
}

@Composable
fun TextUnit.flhspModePx(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    cached: Boolean = false,
    clamped: Boolean = false,
    scale: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == uiModeType
    val sizeSp = if (isUiMode) value.toFloat() else this.value
    val qual = qualifier ?: DpQualifier.HEIGHT
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    return rememberFillSpPx(
        DimenCache.buildKey(sizeSp, isLandscape, cached, calcType, qual, inverter, clamped, valueType, scale),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, sizeSp, configuration, qual, inverter, withScale, cached, clamped, scale,
    )
}

/**
 * This is the height counterpart of flsspModePlain. The key is always built from value, and the
 * mode match and the receiver are passed on for the fallback.
 */
@Composable
fun TextUnit.flhspModePlain(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    cached: Boolean = false,
    clamped: Boolean = false,
    scale: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == uiModeType
    val qual = qualifier ?: DpQualifier.HEIGHT
    val sizeSp = value.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    return rememberFillSp(
        DimenCache.buildKey(sizeSp, isLandscape, cached, calcType, qual, inverter, clamped, valueType, scale),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, sizeSp, configuration, qual, inverter, withScale, cached, clamped, scale,
        isUiMode, this,
    )
}
