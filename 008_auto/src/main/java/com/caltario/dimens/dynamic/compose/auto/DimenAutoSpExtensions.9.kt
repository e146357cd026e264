package com.caltario.dimens.dynamic.compose.auto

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

// ═══════════════════════════════════════════════════════════════════════
// 自由缩放模式：AutoSP/AutoSPPx 扩展函数
// ═══════════════════════════════════════════════════════════════════════

// --- single qualifier 自由缩放 SP ---

/**
 * 按单个限定符动态选择 SP px
 *
 * 当 qualifier 的值 >= threshold 时使用 largeValue，否则使用接收者数值。
 *
 * @param largeValue 满足条件时使用的 sp 数字
 * @param qualifier 判断用限定符（dp 语义）
 * @param threshold 切换阈值（dp 语义）
 * @param finalQualifier 满足条件时参与计算的限定符（未满足或为 null 时使用 WIDTH）
 * @param fontScale true = 跟随系统字体缩放
 */
@Composable
fun Number.awspQualifierPx(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyCustomDesign: Boolean = false,
    customDesignValue: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val screenDimension = getQualifierValue(qualifier, configuration)
    // The comparison is inclusive: with a threshold of 600, a qualifier value of exactly 600
    // counts as large and selects largeValue.
    val isLarge = screenDimension >= threshold.toFloat()

    val numberValue = if (isLarge) largeValue.toFloat() else this.toFloat()
    // Unlike the TextUnit variants, finalQualifier applies here only when isLarge is true. Below
    // the threshold the result is always computed against WIDTH, even if finalQualifier is set.
    val resolvedQualifier = if (isLarge && finalQualifier != null) finalQualifier else DpQualifier.WIDTH

    // The value type is part of the key, so px and TextUnit results, and scaled and unscaled
    // results, for the same number get separate cache entries.
    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    // Orientation goes into the key so that landscape and portrait results for the same number are
    // cached apart.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The inverter is fixed to DEFAULT in this mode but still goes into the key and the
    // computation.
    val inverter = Inverter.DEFAULT
    return run {
        val key = DimenCache.buildKey(
            numberValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.AUTO,
            resolvedQualifier, inverter, applyCustomDesign, valueType, customDesignValue,
        )
        // The remember stamp is built from configuration, context and density, so a change in any
        // of them leads to a new stamp for the remembered result.
        rememberAutoSpPx(
            key,
            spRememberStamp(layoutRememberStamp(configuration, context), density),
            context, density, numberValue, configuration, resolvedQualifier,
            inverter, fontScale, ignoreMultiWindows, applyCustomDesign, customDesignValue,
        )
    }
}

/**
 * 按单个限定符动态选择 SP
 *
 * 当 qualifier 的值 >= threshold 时使用 newValue，否则使用接收者 TextUnit 的数值。
 *
 * @param newValue 满足条件时使用的 sp 数字
 * @param qualifier 判断用限定符（dp 语义）
 * @param threshold 切换阈值（dp 语义）
 * @param finalQualifier 参与计算的限定符（为 null 时使用 WIDTH）
 * @param fontScale true = 跟随系统字体缩放
 */
@Composable
fun TextUnit.awspQualifier(
    newValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyCustomDesign: Boolean = false,
    customDesignValue: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val screenDimension = getQualifierValue(qualifier, configuration)
    val isLarge = screenDimension >= threshold.toFloat()

    // Only the numeric part of the receiver TextUnit is read; its unit type is not checked.
    val numberValue = if (isLarge) newValue.toFloat() else this.value
    // finalQualifier is used whether or not isLarge is true, so a small screen is still scaled
    // against finalQualifier when one is given.
    val resolvedQualifier = finalQualifier ?: DpQualifier.WIDTH

    val valueType = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return run {
        val key = DimenCache.buildKey(
            numberValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.AUTO,
            resolvedQualifier, inverter, applyCustomDesign, valueType, customDesignValue,
        )
        rememberAutoSp(
            key,
            spRememberStamp(layoutRememberStamp(configuration, context), density),
            context, density, numberValue, configuration, resolvedQualifier,
            inverter, fontScale, ignoreMultiWindows, applyCustomDesign, customDesignValue,
        )
    }
}

/**
 * 按单个限定符动态选择 SP px
 *
 * 当 qualifier 的值 >= threshold 时使用 newValue，否则使用接收者 TextUnit 的数值。
 */
@Composable
fun TextUnit.awspQualifierPx(
    newValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyCustomDesign: Boolean = false,
    customDesignValue: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val screenDimension = getQualifierValue(qualifier, configuration)
    val isLarge = screenDimension >= threshold.toFloat()

    val numberValue = if (isLarge) newValue.toFloat() else this.value
    val resolvedQualifier = finalQualifier ?: DpQualifier.WIDTH

    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return run {
        val key = DimenCache.buildKey(
            numberValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.AUTO,
            resolvedQualifier, inverter, applyCustomDesign, valueType, customDesignValue,
        )
        rememberAutoSpPx(
            key,
            spRememberStamp(layoutRememberStamp(configuration, context), density),
            context, density, numberValue, configuration, resolvedQualifier,
            inverter, fontScale, ignoreMultiWindows, applyCustomDesign, customDesignValue,
        )
    }
}

/**
 * 按单个限定符动态选择 SP — 纯值形式
 *
 * 始终以 newValue 计算缓存键；条件结果与接收者 TextUnit 一并交给 rememberAutoSp。
 */
@Composable
fun TextUnit.awspQualifierPlain(
    newValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyCustomDesign: Boolean = false,
    customDesignValue: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val screenDimension = getQualifierValue(qualifier, configuration)
    val isLarge = screenDimension >= threshold.toFloat()

    // The cache key is always built from newValue, so the small and large outcomes share one key.
    // isLarge and the receiver are passed separately to rememberAutoSp, which picks the value.
    val numberValue = newValue.toFloat()
    val resolvedQualifier = finalQualifier ?: DpQualifier.WIDTH

    val valueType = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return run {
        val key = DimenCache.buildKey(
            numberValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.AUTO,
            resolvedQualifier, inverter, applyCustomDesign, valueType, customDesignValue,
        )
        rememberAutoSp(
            key,
            spRememberStamp(layoutRememberStamp(configuration, context), density),
            context, density, numberValue, configuration, resolvedQualifier,
            inverter, fontScale, ignoreMultiWindows, applyCustomDesign, customDesignValue,
            isLarge, this@awspQualifierPlain,
        )
    }
}

/**
 * 按单个限定符动态选择 SP px — 纯值形式
 *
 * 接收者 TextUnit 先按当前 density 转为 px 再交给 rememberAutoSpPx。
 */
@Composable
fun TextUnit.awspQualifierPlainPx(
    newValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyCustomDesign: Boolean = false,
    customDesignValue: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val screenDimension = getQualifierValue(qualifier, configuration)
    val isLarge = screenDimension >= threshold.toFloat()

    // As in awspQualifierPlain, the key comes from newValue alone. The receiver reaches
    // rememberAutoSpPx only as px through the final argument.
    val numberValue = newValue.toFloat()
    val resolvedQualifier = finalQualifier ?: DpQualifier.WIDTH

    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return run {
        val key = DimenCache.buildKey(
            numberValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.AUTO,
            resolvedQualifier, inverter, applyCustomDesign, valueType, customDesignValue,
        )
        // The receiver is converted to px with the current density before this call, so it
        // reflects the density at this composition.
        rememberAutoSpPx(
            key,
            spRememberStamp(layoutRememberStamp(configuration, context), density),
            context, density, numberValue, configuration, resolvedQualifier,
            inverter, fontScale, ignoreMultiWindows, applyCustomDesign, customDesignValue,
            isLarge, with(density) { this@awspQualifierPlainPx.toPx() },
        )
    }
}

// --- 屏幕类型限定 ---

/**
 * 按屏幕类型与限定符动态选择 SP
 *
 * 当前 UI 模式为 screenMode 且 qualifier 的值 >= threshold 时使用 screenModeValue，
 * 否则使用接收者数值。
 *
 * ```kotlin
 * FontSize = 14.asspScreen(18, UiModeType.TV, DpQualifier.SMALL_WIDTH, 600)
 * ```
 *
 * @param finalQualifier 满足条件时参与计算的限定符（未满足或为 null 时使用 SMALL_WIDTH）
 */
@Composable
fun Number.asspScreen(
    screenModeValue: Number,
    screenMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyCustomDesign: Boolean = false,
    customDesignValue: Float? = null,
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Unlike the qualifier check, the UI mode is read through getCurrentUiModeType() rather than
    // from the local configuration.
    val isScreenMode = getCurrentUiModeType() == screenMode
    val isLarge = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // Both conditions must hold. For example, in TV mode with a qualifier value of 500 and a
    // threshold of 600, the receiver value is used with SMALL_WIDTH.
    val impact = isScreenMode && isLarge
    val numberValue = if (impact) screenModeValue.toFloat() else this.toFloat()
    // The fallback here is SMALL_WIDTH, not WIDTH as in the awsp functions. finalQualifier is used
    // only when both the UI mode and the threshold match.
    val resolvedQualifier = if (impact && finalQualifier != null) finalQualifier else DpQualifier.SMALL_WIDTH

    val valueType = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return run {
        val key = DimenCache.buildKey(
            numberValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.AUTO,
            resolvedQualifier, inverter, applyCustomDesign, valueType, customDesignValue,
        )
        rememberAutoSp(
            key,
            spRememberStamp(layoutRememberStamp(configuration, context), density),
            context, density, numberValue, configuration, resolvedQualifier,
            inverter, fontScale, ignoreMultiWindows, applyCustomDesign, customDesignValue,
        )
    }
}
