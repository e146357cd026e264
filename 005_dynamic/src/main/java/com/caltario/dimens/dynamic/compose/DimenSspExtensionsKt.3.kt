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

// Composable sp-scaling helpers that pick a value by UI mode and qualifier threshold,
// then return a remembered scaled size in sp or px.

/**
 * 将当前 Configuration 的参数封装为 ConfigSnapshot
 */
@Composable
fun ConfigSnapshot.Companion.remember(configuration: Configuration): ConfigSnapshot {
    // This builds a fresh snapshot from seven Configuration fields every time it runs.
    return ConfigSnapshot(
        screenWidthDp  = configuration.screenWidthDp,
        screenHeightDp = configuration.screenHeightDp,
        smallestScreenWidthDp = configuration.smallestScreenWidthDp,
        densityDpi     = configuration.densityDpi,
        fontScale      = configuration.fontScale,
        orientation    = configuration.orientation,
        uiMode         = configuration.uiMode,
    )
}

//region Compose 组合函数 — 按 UiModeType 切换不同的 SSP 值

// ── wspScreen / wspScreenPx Composable 版本 ─────────────────────────────────────────────────

@Composable
fun Number.wspScreenPx(
        matchedValue: Number, uiModeType: UiModeType, qualifier: DpQualifier, threshold: Number,
        scaleQualifier: DpQualifier? = null, addScale: Boolean = true, enableCacheOverride: Boolean = false,
        neverCompose: Boolean = false, dimenSaleSuffix: Float? = null
): Float {

    // Reading these composition locals ties the result to them. A change in configuration or
    // density recomposes this call and recomputes the key.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Both conditions must hold. The qualifier value is compared inclusively as a float, so a
    // threshold of 600 matches a value of exactly 600.
    val matched = getCurrentUiModeType() == uiModeType && getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    val scale = if (matched) matchedValue.toFloat() else this.toFloat()
    // The caller's scaleQualifier is applied only when the mode and threshold match. Otherwise
    // WIDTH is used, so an unmatched call scales exactly like the receiver would without
    // overrides.
    val targetScaleQualifier = if (matched && scaleQualifier != null) scaleQualifier else DpQualifier.WIDTH

    // The px and sp value types are kept distinct in the key. This stops a px result and an sp
    // result for the same number from sharing one entry.
    val valType = if (addScale) DimenCache.ValueType.SP_PX_WITH_SCALE
    else DimenCache.ValueType.SP_PX_NO_SCALE

    // The key is built from the chosen scale, not the receiver. Matched and unmatched results
    // therefore get separate entries, and so do portrait and landscape.
    val cacheKey: Long = DimenCache.buildKey(
        value = scale,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        cacheable = enableCacheOverride,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = targetScaleQualifier,
        inverter = Inverter.DEFAULT,
        neverCompose = neverCompose,
        valueType = valType,
        dimenSaleSuffix = dimenSaleSuffix
    )

    // 创建基于特殊多维度Compose函数记忆的记忆空位点
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberScaledSpPx(
        cacheKey,
        stamp,
        context,
        density,
        scale,
        configuration,
        targetScaleQualifier,
        Inverter.DEFAULT,
        addScale,
        enableCacheOverride,
        neverCompose,
        dimenSaleSuffix
    )
}

@Composable
fun TextUnit.wspScreenPx(
    matchedValue: Number, uiModeType: UiModeType, qualifier: DpQualifier, threshold: Number,
    scaleQualifier: DpQualifier? = null, addScale: Boolean = true, enableCacheOverride: Boolean = false,
    neverCompose: Boolean = false, dimenSaleSuffix: Float? = null
): Float {

    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val matched = getCurrentUiModeType() == uiModeType && getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    // Only the receiver's number is kept and its unit is dropped, so 14.sp becomes 14f before
    // scaling.
    val scale = if (matched) matchedValue.toFloat() else this.value
    val targetScaleQualifier = scaleQualifier ?: DpQualifier.WIDTH

    val valType = if (addScale) DimenCache.ValueType.SP_PX_WITH_SCALE
    else DimenCache.ValueType.SP_PX_NO_SCALE

    val cacheKey: Long = DimenCache.buildKey(
        value = scale,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        cacheable = enableCacheOverride,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = targetScaleQualifier,
        inverter = Inverter.DEFAULT,
        neverCompose = neverCompose,
        valueType = valType,
        dimenSaleSuffix = dimenSaleSuffix
    )

    // 创建基于特殊多维度Compose函数记忆的记忆空位点
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberScaledSpPx(
        cacheKey,
        stamp,
        context,
        density,
        scale,
        configuration,
        targetScaleQualifier,
        Inverter.DEFAULT,
        addScale,
        enableCacheOverride,
        neverCompose,
        dimenSaleSuffix
    )
}

@Composable
fun TextUnit.wspScreen(
    matchedValue: Number, uiModeType: UiModeType, qualifier: DpQualifier, threshold: Number,
    scaleQualifier: DpQualifier? = null, addScale: Boolean = true, enableCacheOverride: Boolean = false,
    neverCompose: Boolean = false, dimenSaleSuffix: Float? = null
): TextUnit {

    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val matched = getCurrentUiModeType() == uiModeType && getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    // When matched, matchedValue is read as a plain number in the same units as the receiver's
    // value.
    val scale = if (matched) matchedValue.toFloat() else this.value
    val targetScaleQualifier = scaleQualifier ?: DpQualifier.WIDTH

    val valType = if (addScale) DimenCache.ValueType.SP_WITH_SCALE
    else DimenCache.ValueType.SP_NO_SCALE

    val cacheKey: Long = DimenCache.buildKey(
        value = scale,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        cacheable = enableCacheOverride,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = targetScaleQualifier,
        inverter = Inverter.DEFAULT,
        neverCompose = neverCompose,
        valueType = valType,
        dimenSaleSuffix = dimenSaleSuffix
    )

    // 创建基于特殊多维度Compose函数记忆的记忆空位点
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberScaledSp(
        cacheKey,
        stamp,
        context,
        density,
        scale,
        configuration,
        targetScaleQualifier,
        Inverter.DEFAULT,
        addScale,
        enableCacheOverride,
        neverCompose,
        dimenSaleSuffix
    )
}

// ── wspScreenPlain Composable 版本 ──────────────────────────────────────────────────────

@Composable
fun TextUnit.wspScreenPlain(
        value: Number, uiModeType: UiModeType, qualifier: DpQualifier, threshold: Number,
        scaleQualifier: DpQualifier? = null, addScale: Boolean = true, enableCacheOverride: Boolean = false,
        neverCompose: Boolean = false, dimenSaleSuffix: Float? = null
): TextUnit {

    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val matched = getCurrentUiModeType() == uiModeType && getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    // The scale always comes from value, whether or not the mode matched. The match result goes to
    // rememberScaledSp as fallback, together with the receiver as size.
    val scaleQualifier = scaleQualifier ?: DpQualifier.WIDTH
    val scale = value.toFloat()
    val valType = if (addScale) DimenCache.ValueType.SP_WITH_SCALE
    else DimenCache.ValueType.SP_NO_SCALE

    val cacheKey: Long = DimenCache.buildKey(
        value = scale,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        cacheable = enableCacheOverride,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = scaleQualifier,
        inverter = Inverter.DEFAULT,
        neverCompose = neverCompose,
        valueType = valType,
        dimenSaleSuffix = dimenSaleSuffix
    )

    // 创建基于特殊多维度Compose函数记忆的记忆空位点
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberScaledSp(
        cacheKey,
        stamp,
        context,
        density,
        scale,
        configuration,
        scaleQualifier,
        Inverter.DEFAULT,
        addScale,
        enableCacheOverride,
        neverCompose,
        dimenSaleSuffix,
        fallback = matched,
        size = this
    )
}

@Composable
fun TextUnit.wspScreenPlainPx(
        value: Number, uiModeType: UiModeType, qualifier: DpQualifier, threshold: Number,
        scaleQualifier: DpQualifier? = null, addScale: Boolean = true, enableCacheOverride: Boolean = false,
        neverCompose: Boolean = false, dimenSaleSuffix: Float? = null
): Float {

    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val matched = getCurrentUiModeType() == uiModeType && getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    val scaleQualifier = scaleQualifier ?: DpQualifier.WIDTH
    // As in the TextUnit variant, the scale ignores the match. Here the receiver is turned into
    // pixels with the current density, so that size is in px like the return value.
    val scale = value.toFloat()
    val valType = if (addScale) DimenCache.ValueType.SP_PX_WITH_SCALE
    else DimenCache.ValueType.SP_PX_NO_SCALE

    val cacheKey: Long = DimenCache.buildKey(
        value = scale,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        cacheable = enableCacheOverride,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = scaleQualifier,
        inverter = Inverter.DEFAULT,
        neverCompose = neverCompose,
        valueType = valType,
        dimenSaleSuffix = dimenSaleSuffix
    )

    // 创建基于特殊多维度Compose函数记忆的记忆空位点
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // Density.toPx on a TextUnit accepts only sp, so an em receiver fails here.
    return rememberScaledSpPx(
        cacheKey,
        stamp,
        context,
        density,
        scale,
        configuration,
        scaleQualifier,
        Inverter.DEFAULT,
        addScale,
        enableCacheOverride,
        neverCompose,
        dimenSaleSuffix,
        fallback = matched,
        size = with(density) { this@wspScreenPlainPx.toPx() }
    )
}

/**
 * Composable 上下文专用：根据当前 UiModeType 和 DpQualifier 阈值，
 * 在接收者 TextUnit 和 matchedSize 之间选择 TextUnit，无 float scale 计算。
 *
 * 适用于使用 SP 单位（自动跟随系统字体缩放）且无需 Inverter 的字号选择。
 */
@Composable
fun TextUnit.wspScreenPlain(
    matchedSize: TextUnit,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number
): TextUnit {

    val configuration = LocalConfiguration.current

    // Nothing is scaled here. The chosen TextUnit keeps its own unit and is returned as given.
    val matched = getCurrentUiModeType() == uiModeType &&
            getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    // matched 发生变化时 Compose 自动重组，无需持久化缓存 Map
    return if (matched) matchedSize else this
}

@Composable
fun TextUnit.wspScreenPlainPx(
    matchedSize: TextUnit,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number
): Float {

    // The density is needed only to turn whichever size is picked into pixels.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val matched = getCurrentUiModeType() == uiModeType &&
            getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    // Both branches convert through the same density, so the sp-to-px step follows the font scale
    // in effect. For example, 16.sp at a density of 2 and a font scale of 1 gives 32f.
    return with(density) {
        if (matched) matchedSize.toPx() else this@wspScreenPlainPx.toPx()
    }
}

//endregion
