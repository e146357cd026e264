package com.caltario.dimens.dynamic.compose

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

/**
 * Compose 专用：只在 Composable 中调用
 */
@Composable
fun TextUnit.sspModePlain(
    number: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    scale: Boolean = true,
    landscapeQualifier: Boolean = false,
    reverseValue: Boolean = false,
    customScale: Float? = null
): TextUnit {
    // Reading these locals ties the result to the current configuration, context and density, so a
    // change in any of them recomposes the caller.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // True only when the current UI mode equals the requested one; the receiver is then returned
    // in place of the scaled number.
    val isAlt = getCurrentUiModeType() == mode
    // Width-based sizing uses the smallest-width qualifier unless another is given.
    val resolvedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // Long or Double inputs are narrowed to Float, so very large or very precise values lose
    // precision here.
    val value = number.toFloat()

    // The scale flag selects a separate cache value type, so scaled and unscaled results for the
    // same number never share a key.
    val valueType = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // Only an explicit landscape orientation counts; square or undefined orientations are treated
    // as portrait.
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        value, isLandscape, landscapeQualifier,
        DimenCache.CalcType.SCALED, resolvedQualifier, Inverter.DEFAULT,
        reverseValue, valueType, customScale
    )

    // The receiver is handed over as the value for the matching mode.
    return rememberScaledSp(
        key,
        layoutRememberStamp(config, context).spRememberStamp(density),
        context,
        density,
        value,
        config,
        resolvedQualifier,
        Inverter.DEFAULT,
        scale,
        landscapeQualifier,
        reverseValue,
        customScale,
        isAlt,
        this
    )
}

@Composable
fun TextUnit.sspModePlainPx(
    number: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    scale: Boolean = true,
    landscapeQualifier: Boolean = false,
    reverseValue: Boolean = false,
    customScale: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isAlt = getCurrentUiModeType() == mode
    val resolvedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val value = number.toFloat()

    // The px value types differ from the sp ones, so a px and an sp result for the same input
    // never share a cache entry.
    val valueType = if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        value, isLandscape, landscapeQualifier,
        DimenCache.CalcType.SCALED, resolvedQualifier, Inverter.DEFAULT,
        reverseValue, valueType, customScale
    )

    // The receiver is converted to px even when the mode does not match, so it must be an sp unit;
    // Compose throws when converting em or unspecified units to px.
    return rememberScaledSpPx(
        key,
        layoutRememberStamp(config, context).spRememberStamp(density),
        context,
        density,
        value,
        config,
        resolvedQualifier,
        Inverter.DEFAULT,
        scale,
        landscapeQualifier,
        reverseValue,
        customScale,
        isAlt,
        with(density) { this@sspModePlainPx.toPx() }
    )
}

/**
 * No scaling happens here: the result is either altSize or the receiver, unchanged.
 */
@Composable
fun TextUnit.sspModePlain(
    altSize: TextUnit,
    mode: UiModeType
): TextUnit {
    // This is true for whichever mode is passed, not only one specific mode.
    val isNight = getCurrentUiModeType() == mode
    return if (isNight) altSize else this
}

@Composable
fun TextUnit.sspModePlainPx(
    altSize: TextUnit,
    mode: UiModeType
): Float {
    val density = LocalDensity.current
    val isNight = getCurrentUiModeType() == mode
    // Both sizes must be sp units, because converting em or unspecified units to px throws; the
    // current density and font scale apply.
    return if (isNight) with(density) { altSize.toPx() }
    else with(density) { this@sspModePlainPx.toPx() }
}

@Composable
fun Number.hspModePx(
    altNumber: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    scale: Boolean = true,
    landscapeQualifier: Boolean = false,
    reverseValue: Boolean = false,
    customScale: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isAlt = getCurrentUiModeType() == mode
    // The given qualifier only applies in the matching mode; otherwise HEIGHT is used.
    val resolvedQualifier = if (isAlt) qualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    // The number is chosen before the key is built, so each mode caches under its own value.
    val value = if (isAlt) altNumber.toFloat() else this.toFloat()

    val valueType = if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        value, isLandscape, landscapeQualifier,
        DimenCache.CalcType.SCALED, resolvedQualifier, Inverter.DEFAULT,
        reverseValue, valueType, customScale
    )

    // The mode has already been resolved into value and qualifier, so no receiver fallback is
    // passed.
    return rememberScaledSpPx(
        key,
        layoutRememberStamp(config, context).spRememberStamp(density),
        context,
        density,
        value,
        config,
        resolvedQualifier,
        Inverter.DEFAULT,
        scale,
        landscapeQualifier,
        reverseValue,
        customScale
    )
}

@Composable
fun TextUnit.hspMode(
    altNumber: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    scale: Boolean = true,
    landscapeQualifier: Boolean = false,
    reverseValue: Boolean = false,
    customScale: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isAlt = getCurrentUiModeType() == mode
    // Only the receiver's raw number is used; its unit is not checked.
    val value = if (isAlt) altNumber.toFloat() else this.value
    // Height-based sizing uses the height qualifier unless another is given, in either mode.
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT

    val valueType = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        value, isLandscape, landscapeQualifier,
        DimenCache.CalcType.SCALED, resolvedQualifier, Inverter.DEFAULT,
        reverseValue, valueType, customScale
    )

    return rememberScaledSp(
        key,
        layoutRememberStamp(config, context).spRememberStamp(density),
        context,
        density,
        value,
        config,
        resolvedQualifier,
        Inverter.DEFAULT,
        scale,
        landscapeQualifier,
        reverseValue,
        customScale
    )
}

@Composable
fun TextUnit.hspModePx(
    altNumber: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    scale: Boolean = true,
    landscapeQualifier: Boolean = false,
    reverseValue: Boolean = false,
    customScale: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isAlt = getCurrentUiModeType() == mode
    // As in hspMode, the receiver contributes only its raw number, while the result is returned in
    // px.
    val value = if (isAlt) altNumber.toFloat() else this.value
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT

    val valueType = if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        value, isLandscape, landscapeQualifier,
        DimenCache.CalcType.SCALED, resolvedQualifier, Inverter.DEFAULT,
        reverseValue, valueType, customScale
    )

    return rememberScaledSpPx(
        key,
        layoutRememberStamp(config, context).spRememberStamp(density),
        context,
        density,
        value,
        config,
        resolvedQualifier,
        Inverter.DEFAULT,
        scale,
        landscapeQualifier,
        reverseValue,
        customScale
    )
}

@Composable
fun TextUnit.hspModePlain(
    number: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    scale: Boolean = true,
    landscapeQualifier: Boolean = false,
    reverseValue: Boolean = false,
    customScale: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // The scaled number is used unless the mode matches, in which case the receiver is returned.
    val currentModeType = getCurrentUiModeType()
    val isAlt = currentModeType == mode

    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val value = number.toFloat()

    val valueType = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        value, isLandscape, landscapeQualifier,
        DimenCache.CalcType.SCALED, resolvedQualifier, Inverter.DEFAULT,
        reverseValue, valueType, customScale
    )

    return rememberScaledSp(
        key,
        layoutRememberStamp(config, context).spRememberStamp(density),
        context,
        density,
        value,
        config,
        resolvedQualifier,
        Inverter.DEFAULT,
        scale,
        landscapeQualifier,
        reverseValue,
        customScale,
        isAlt,
        this
    )
}

@Composable
fun TextUnit.hspModePlainPx(
    number: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    scale: Boolean = true,
    landscapeQualifier: Boolean = false,
    reverseValue: Boolean = false,
    customScale: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentModeType = getCurrentUiModeType()
    val isAlt = currentModeType == mode

    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val value = number.toFloat()

    val valueType = if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        value, isLandscape, landscapeQualifier,
        DimenCache.CalcType.SCALED, resolvedQualifier, Inverter.DEFAULT,
        reverseValue, valueType, customScale
    )

    // The receiver is converted to px whether or not the mode matches, so it must be an sp unit.
    return rememberScaledSpPx(
        key,
        layoutRememberStamp(config, context).spRememberStamp(density),
        context,
        density,
        value,
        config,
        resolvedQualifier,
        Inverter.DEFAULT,
        scale,
        landscapeQualifier,
        reverseValue,
        customScale,
        isAlt,
        with(density) { this@hspModePlainPx.toPx() }
    )
}

@Composable
fun TextUnit.hspModePlain(
    altSize: TextUnit,
    mode: UiModeType
): TextUnit {
    // The receiver or altSize is returned unscaled, and the qualifier and scaling options do not
    // apply.
    val isNight = getCurrentUiModeType() == mode
    return if (isNight) altSize else this
}
