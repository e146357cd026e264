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

// Sp density helpers: each function picks a value by a qualifier threshold
// and remembers its density-based result for the current configuration.

/**
 * Convert to px Density Value
 */
@Composable
fun Number.dwspQualifierPx(
    qualifiedValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    sizeQualifier: DpQualifier? = null,
    scaled: Boolean = true,
    roundValue: Boolean = false,
    clampMax: Boolean = false,
    fontScale: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Matching is inclusive: a qualifier value of 600 against a threshold of 600 selects
    // qualifiedValue, while 599 keeps the receiver's own number.
    val matched = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val value = if (matched) qualifiedValue.toFloat() else this.toFloat()
    // sizeQualifier only takes effect when the threshold matched. An unmatched call always scales
    // by WIDTH, even when a sizeQualifier was given.
    val actualQualifier = if (matched && sizeQualifier != null) sizeQualifier else DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key holds the chosen value and every option that alters the result. The SP_PX value
    // types keep these px results apart from the TextUnit results built from the same number.
    val key = DimenCache.buildKey(
        value, isLandscape, roundValue, CalcType.DENSITY,
        actualQualifier, Inverter.DEFAULT,
        clampMax,
        if (scaled) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE,
        fontScale,
    )
    // The stamp is built from configuration, context and the current density, so the remembered
    // result follows changes to any of them even when the key stays the same.
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)

    return rememberDensitySpPx(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        value = value,
        config = config,
        sizeQualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        scaled = scaled,
        roundValue = roundValue,
        clampMax = clampMax,
        fontScale = fontScale,
    )
}

/**
 * Returns sp instead of px. Unlike the Number variant, sizeQualifier is used whether or not the
 * threshold matched.
 */
@Composable
fun TextUnit.dwspQualifier(
    qualifiedValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    sizeQualifier: DpQualifier? = null,
    scaled: Boolean = true,
    roundValue: Boolean = false,
    clampMax: Boolean = false,
    fontScale: Float? = null,
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val matched = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // 未匹配时使用 TextUnit 自身的数值
    val value = if (matched) qualifiedValue.toFloat() else this.value
    val actualQualifier = sizeQualifier ?: DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value, isLandscape, roundValue, CalcType.DENSITY,
        actualQualifier, Inverter.DEFAULT,
        clampMax,
        if (scaled) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE,
        fontScale,
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)

    return rememberDensitySp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        value = value,
        config = config,
        sizeQualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        scaled = scaled,
        roundValue = roundValue,
        clampMax = clampMax,
        fontScale = fontScale,
    )
}

/**
 * Convert to px Density Value
 */
@Composable
fun TextUnit.dwspQualifierPx(
    qualifiedValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    sizeQualifier: DpQualifier? = null,
    scaled: Boolean = true,
    roundValue: Boolean = false,
    clampMax: Boolean = false,
    fontScale: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val matched = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // Only the receiver's raw number is kept. Its unit is not checked here.
    val value = if (matched) qualifiedValue.toFloat() else this.value
    val actualQualifier = sizeQualifier ?: DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value, isLandscape, roundValue, CalcType.DENSITY,
        actualQualifier, Inverter.DEFAULT,
        clampMax,
        if (scaled) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE,
        fontScale,
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)

    return rememberDensitySpPx(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        value = value,
        config = config,
        sizeQualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        scaled = scaled,
        roundValue = roundValue,
        clampMax = clampMax,
        fontScale = fontScale,
    )
}

/**
 * Roles are reversed from dwspQualifier. The key and base value come from defaultValue, and the
 * receiver is passed as qualifiedValue together with the match flag.
 */
@Composable
fun TextUnit.dwspQualifierPlain(
    defaultValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    sizeQualifier: DpQualifier? = null,
    scaled: Boolean = true,
    roundValue: Boolean = false,
    clampMax: Boolean = false,
    fontScale: Float? = null,
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val plainValue: Float = defaultValue.toFloat()
    val actualQualifier = sizeQualifier ?: DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Unlike the non-plain variants, the match result does not pick the value or the key. It is
    // handed to the remember call as isQualifiedValue.
    val isValue = getQualifierValue(qualifier, config) >= threshold.toFloat()

    val key = DimenCache.buildKey(
        plainValue,
        isLandscape,
        roundValue,
        CalcType.DENSITY,
        actualQualifier,
        Inverter.DEFAULT,
        clampMax,
        if (scaled) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE,
        fontScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)

    return rememberDensitySp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        value = plainValue,
        config = config,
        sizeQualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        scaled = scaled,
        roundValue = roundValue,
        clampMax = clampMax,
        fontScale = fontScale,
        isQualifiedValue = isValue,
        qualifiedValue = this,
    )
}

/**
 * This is the px form of dwspQualifierPlain. The SP_PX value types keep its cache entries apart
 * from the TextUnit form.
 */
@Composable
fun TextUnit.dwspQualifierPlainPx(
    defaultValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    sizeQualifier: DpQualifier? = null,
    scaled: Boolean = true,
    roundValue: Boolean = false,
    clampMax: Boolean = false,
    fontScale: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val plainValue: Float = defaultValue.toFloat()
    val actualQualifier = sizeQualifier ?: DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val isValue = getQualifierValue(qualifier, config) >= threshold.toFloat()

    val key = DimenCache.buildKey(
        plainValue,
        isLandscape,
        roundValue,
        CalcType.DENSITY,
        actualQualifier,
        Inverter.DEFAULT,
        clampMax,
        if (scaled) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE,
        fontScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)

    // The receiver is turned into px with the current density before it is passed. Density.toPx on
    // a TextUnit accepts only sp, so an em or unspecified receiver fails at that conversion.
    return rememberDensitySpPx(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        value = plainValue,
        config = config,
        sizeQualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        scaled = scaled,
        roundValue = roundValue,
        clampMax = clampMax,
        fontScale = fontScale,
        isQualifiedValue = isValue,
        qualifiedValue = with(density) { this@dwspQualifierPlainPx.toPx() },
    )
}

// ============================= UiModeType+Qualifier 精准组合 =============================

/**
 * sp 版屏幕组合：在限定符判断外层叠加 UiModeType 判断。
 * UiModeType 与限定符双条件都匹配时输出 [qualifiedValue]；否则输出 self 的默认值。
 */
@Composable
fun Number.dsspScreen(
    qualifiedValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    sizeQualifier: DpQualifier? = null,
    scaled: Boolean = true,
    roundValue: Boolean = false,
    clampMax: Boolean = false,
    fontScale: Float? = null,
): TextUnit {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    // Both the UI mode and the qualifier threshold must match. When the UI mode differs, && skips
    // the qualifier lookup entirely.
    val matched = getCurrentUiModeType() == uiModeType &&
        getQualifierValue(qualifier, config) >= threshold.toFloat()
    val value = if (matched) qualifiedValue.toFloat() else this.toFloat()
    // When unmatched, or when no sizeQualifier is given, this falls back to SMALL_WIDTH rather
    // than the WIDTH used by the dwsp functions.
    val actualQualifier = if (matched && sizeQualifier != null) sizeQualifier else DpQualifier.SMALL_WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The key carries only the chosen value, so a matched and an unmatched call that end up with
    // the same number and options share one cache entry.
    val key = DimenCache.buildKey(
        value, isLandscape, roundValue, CalcType.DENSITY,
        actualQualifier, Inverter.DEFAULT,
        clampMax,
        if (scaled) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE,
        fontScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)

    return rememberDensitySp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        value = value,
        config = config,
        sizeQualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        scaled = scaled,
        roundValue = roundValue,
        clampMax = clampMax,
        fontScale = fontScale,
    )
}
