package com.caltario.dimens.dynamic.compose.auto

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// ═══════════════════════════════════════════════════════════
// 限定条件字号扩展函数（Qualifier Sp）
// ═══════════════════════════════════════════════════════════

/**
 * 按限定条件选择字号（返回 PX，以 HEIGHT 为参考方向）
 *
 * 当 qualifierType 对应的屏幕值 >= qualifierValue 时使用 qualifiedValue，
 * 并以 finalQualifierResolver（为空时为 HEIGHT）作为参考方向；否则使用接收者的值与 HEIGHT。
 *
 * @param qualifiedValue         满足条件时使用的字号
 * @param qualifierType          判断条件所用的方向
 * @param qualifierValue         条件阈值
 * @param finalQualifierResolver 满足条件时的参考方向（为空时为 HEIGHT）
 * @param fontScale              是否跟随系统字体缩放
 * @param ignoreMultiWindows     参与缓存键与计算的开关
 * @param applyAspectRatio       参与缓存键与计算的开关
 * @param customSensitivityK     自定义系数
 */
@Composable
fun Number.ahspQualifierPx(
    qualifiedValue: Number,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The comparison is inclusive. With qualifierValue 600, a screen value of 600 selects
    // qualifiedValue, while 599 falls back to the receiver.
    val isMatched = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    // The chosen size, not the receiver, goes into the key, so matched and unmatched sizes are
    // cached under different entries.
    val baseValue = if (isMatched) qualifiedValue.toFloat() else this.toFloat()
    // 未满足条件时始终使用 HEIGHT
    val resolvedQualifier = if (isMatched) finalQualifierResolver ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    // The value type is part of the cache key, so PX results with and without font scaling never
    // share an entry with each other or with TextUnit results.
    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // Orientation goes into the key, so portrait and landscape keep separate cached values.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    // The stamp is built from the same configuration, context and density read above, and it is
    // passed alongside the key.
    return rememberAutoSpPx(
        DimenCache.buildKey(
            baseValue, isLandscape, ignoreMultiWindows, calcType,
            resolvedQualifier, inverter, applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, resolvedQualifier, inverter,
        fontScale, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

/**
 * 按限定条件选择字号（TextUnit 接收者，以 HEIGHT 为参考方向）
 *
 * 当 qualifierType 对应的屏幕值 >= qualifierValue 时使用 qualifiedValue，否则使用接收者的数值。
 * 参考方向为 finalQualifierResolver（为空时为 HEIGHT）。
 */
@Composable
fun TextUnit.ahspQualifier(
    qualifiedValue: Number,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The screen value and the threshold are compared as Float, and an equal value counts as
    // matched.
    val baseValue = if (getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()) {
        qualifiedValue.toFloat()
    } else {
        // Only the numeric part of the TextUnit is taken, so its unit is not checked here.
        this.value
    }
    // Unlike the Number receivers, the reference direction here is finalQualifierResolver whether
    // or not the condition matched. HEIGHT applies only when it is null.
    val resolvedQualifier = finalQualifierResolver ?: DpQualifier.HEIGHT
    val valueType = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    return rememberAutoSp(
        DimenCache.buildKey(
            baseValue, isLandscape, ignoreMultiWindows, calcType,
            resolvedQualifier, inverter, applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, resolvedQualifier, inverter,
        fontScale, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

/**
 * 按限定条件选择字号（TextUnit 接收者，返回 PX，以 HEIGHT 为参考方向）
 */
@Composable
fun TextUnit.ahspQualifierPx(
    qualifiedValue: Number,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The same inclusive Float comparison decides between qualifiedValue and the receiver.
    val baseValue = if (getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()) {
        qualifiedValue.toFloat()
    } else {
        // Only the numeric part of the TextUnit is used, whatever its unit.
        this.value
    }
    // As above, finalQualifierResolver is used on both branches, not only when matched.
    val resolvedQualifier = finalQualifierResolver ?: DpQualifier.HEIGHT
    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    return rememberAutoSpPx(
        DimenCache.buildKey(
            baseValue, isLandscape, ignoreMultiWindows, calcType,
            resolvedQualifier, inverter, applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, resolvedQualifier, inverter,
        fontScale, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

/**
 * 按限定条件计算字号（TextUnit 接收者，以 HEIGHT 为参考方向）
 *
 * 始终以 qualifiedValue 计算，条件判断结果与接收者原值一并交给 rememberAutoSp 处理。
 */
@Composable
fun TextUnit.ahspQualifierPlain(
    qualifiedValue: Number,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isMatched = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    // This is always qualifiedValue, even when unmatched. The cache key therefore does not vary
    // with isMatched or the receiver, which are passed only as trailing arguments.
    val baseValue = qualifiedValue.toFloat()
    val resolvedQualifier = finalQualifierResolver ?: DpQualifier.HEIGHT
    val valueType = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    return rememberAutoSp(
        DimenCache.buildKey(
            baseValue, isLandscape, ignoreMultiWindows, calcType,
            resolvedQualifier, inverter, applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, resolvedQualifier, inverter,
        fontScale, ignoreMultiWindows, applyAspectRatio, customSensitivityK,
        isMatched, this
    )
}

/**
 * 按限定条件计算字号（TextUnit 接收者，返回 PX，以 HEIGHT 为参考方向）
 *
 * 接收者原值按当前 Density 转为 PX 后交给 rememberAutoSpPx。
 */
@Composable
fun TextUnit.ahspQualifierPlainPx(
    qualifiedValue: Number,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isMatched = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    // As in the TextUnit variant, the key is built from qualifiedValue alone. isMatched and the
    // receiver's PX value are passed separately.
    val baseValue = qualifiedValue.toFloat()
    val resolvedQualifier = finalQualifierResolver ?: DpQualifier.HEIGHT
    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    // The receiver is converted with the current Density, so 16.sp at density 2 and fontScale 1
    // gives 32 px. Compose's TextUnit.toPx accepts only sp units.
    return rememberAutoSpPx(
        DimenCache.buildKey(
            baseValue, isLandscape, ignoreMultiWindows, calcType,
            resolvedQualifier, inverter, applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, resolvedQualifier, inverter,
        fontScale, ignoreMultiWindows, applyAspectRatio, customSensitivityK,
        isMatched, with(density) { this@ahspQualifierPlainPx.toPx() }
    )
}

/**
 * 按限定条件选择字号（以 WIDTH 为参考方向）
 *
 * 当 qualifierType 对应的屏幕值 >= qualifierValue 时使用 qualifiedValue，
 * 并以 finalQualifierResolver（为空时为 WIDTH）作为参考方向；否则使用接收者的值与 WIDTH。
 */
@Composable
fun Number.awspQualifier(
    qualifiedValue: Number,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Inclusive as well: a screen value equal to qualifierValue counts as matched.
    val isMatched = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    val baseValue = if (isMatched) qualifiedValue.toFloat() else this.toFloat()
    // 未满足条件时始终使用 WIDTH
    val resolvedQualifier = if (isMatched) finalQualifierResolver ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    // Sp and PX value types are kept apart in the key, so this TextUnit result never reuses a PX
    // entry.
    val valueType = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    return rememberAutoSp(
        DimenCache.buildKey(
            baseValue, isLandscape, ignoreMultiWindows, calcType,
            resolvedQualifier, inverter, applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, resolvedQualifier, inverter,
        fontScale, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}
