package com.caltario.dimens.dynamic.compose.auto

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

@Composable
fun Dp.awdpQualifierPlain(
    value: Number,
    thresholdQualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    ascending: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val qualifierValue = getQualifierValue(thresholdQualifier, configuration)
    // The comparison is inclusive, so a qualifier value of exactly the threshold counts as a
    // match. For example, 600 against a threshold of 600 matches.
    val isAwDpQualifier = qualifierValue >= threshold.toFloat()
    val floatValue = value.toFloat()
    // When calcQualifier is null, this form falls back to WIDTH. The asdp forms fall back to
    // SMALL_WIDTH instead.
    val safeQualifier = calcQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Both the calculation type and the inverter are fixed for every auto function in this file.
    // Callers cannot choose them.
    val calcType = DimenCache.CalcType.AUTO
    val safeInverter = Inverter.DEFAULT
    // The key includes orientation and the value type. This keeps portrait and landscape results
    // apart, and keeps DP results separate from PX results for the same inputs.
    val cacheKey = DimenCache.buildKey(
        floatValue, isLandscape, ascending, calcType, safeQualifier, safeInverter, rounded, DimenCache.ValueType.DP, fallback
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberAutoDp(
        cacheKey, stamp, context, floatValue, configuration, safeQualifier, safeInverter, ascending, rounded, fallback, isAwDpQualifier, this
    )
}

@Composable
fun Dp.awdpQualifierPlainPx(
    value: Number,
    thresholdQualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    ascending: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(thresholdQualifier, configuration)
    val isAwDpQualifier = qualifierValue >= threshold.toFloat()
    val floatValue = value.toFloat()
    val safeQualifier = calcQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val safeInverter = Inverter.DEFAULT
    // ValueType.PX keeps this entry separate from the Dp entry built from identical arguments.
    val cacheKey = DimenCache.buildKey(
        floatValue, isLandscape, ascending, calcType, safeQualifier, safeInverter, rounded, DimenCache.ValueType.PX, fallback
    )
    // The layout stamp is combined with density, because the px result depends on density and not
    // only on the configuration.
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    // The receiver is converted to pixels with the current density before being passed on. For
    // example, 10.dp at density 2.5 gives 25f.
    val dpAsPx = with(density) { this@awdpQualifierPlainPx.toPx() }
    return rememberAutoPxFromDp(
        cacheKey, stamp, context, density, floatValue, configuration, safeQualifier, safeInverter, ascending, rounded, fallback, isAwDpQualifier, dpAsPx
    )
}

/**
 * 计算默认值与适配值的区别
 *
 * @receiver 默认值
 * @param modeValue 适配值
 * @param uiMode 安卓模式系统
 * @param thresholdQualifier 基准限定词，约束是否进行适配
 * @param threshold 阈值，约束是否进行适配
 * @param calcQualifier 计算限定词
 * @param ascending 是否升序（值是否逐级增大）
 * @param rounded 是否取整
 * @return 最终转换后的值
 */
@Composable
fun Number.asdpScreen(
    modeValue: Number,
    uiMode: UiModeType,
    thresholdQualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    ascending: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // The current UI mode must equal uiMode exactly for adaptation to apply.
    val isModeMatched = (getCurrentUiModeType() == uiMode)
    val isQualifierMatched = getQualifierValue(thresholdQualifier, configuration) >= threshold.toFloat()
    // Adaptation requires both conditions. If the mode matches but the screen is below the
    // threshold, the receiver is used.
    val isAsDpScreen = isModeMatched && isQualifierMatched
    // With receiver 16 and modeValue 24, a full match yields 24. Otherwise it yields 16.
    val floatValue = if (isAsDpScreen) modeValue.toFloat() else this.toFloat()
    // The caller's calcQualifier applies only when both the UI mode and the threshold match. In
    // every other case SMALL_WIDTH is used, even if a qualifier was passed.
    val safeQualifier = if (isAsDpScreen && calcQualifier != null) calcQualifier else DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val safeInverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        floatValue, isLandscape, ascending, calcType, safeQualifier, safeInverter, rounded, DimenCache.ValueType.DP, fallback
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberAutoDp(
        cacheKey, stamp, context, floatValue, configuration, safeQualifier, safeInverter, ascending, rounded, fallback
    )
}

/**
 * 计算默认值与适配值的区别
 *
 * @receiver 默认值
 * @param modeValue 适配值
 * @param uiMode 安卓模式系统
 * @param thresholdQualifier 基准限定词，约束是否进行适配
 * @param threshold 阈值，约束是否进行适配
 * @param calcQualifier 计算限定词
 * @param ascending 是否升序（值是否逐级增大）
 * @param rounded 是否取整
 * @return 最终转换后的值
 */
@Composable
fun Number.asdpScreenPx(
    modeValue: Number,
    uiMode: UiModeType,
    thresholdQualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    ascending: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isModeMatched = (getCurrentUiModeType() == uiMode)
    val isQualifierMatched = getQualifierValue(thresholdQualifier, configuration) >= threshold.toFloat()
    val isAsDpScreen = isModeMatched && isQualifierMatched
    val floatValue = if (isAsDpScreen) modeValue.toFloat() else this.toFloat()
    val safeQualifier = if (isAsDpScreen && calcQualifier != null) calcQualifier else DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val safeInverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        floatValue, isLandscape, ascending, calcType, safeQualifier, safeInverter, rounded, DimenCache.ValueType.PX, fallback
    )
    // The px stamp wraps the layout stamp with the current density. A density change alone
    // therefore produces a new stamp, even when the configuration and context give the same layout
    // stamp.
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberAutoPxFromDp(
        cacheKey, stamp, context, density, floatValue, configuration, safeQualifier, safeInverter, ascending, rounded, fallback
    )
}

/**
 * 计算默认值与适配值的区别
 *
 * @receiver 默认值
 * @param modeValue 适配值
 * @param uiMode 安卓模式系统
 * @param thresholdQualifier 基准限定词，约束是否进行适配
 * @param threshold 阈值，约束是否进行适配
 * @param calcQualifier 计算限定词
 * @param ascending 是否升序（值是否逐级增大）
 * @param rounded 是否取整
 * @return 最终转换后的值
 */
@Composable
fun Dp.asdpScreen(
    modeValue: Number,
    uiMode: UiModeType,
    thresholdQualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    ascending: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isModeMatched = (getCurrentUiModeType() == uiMode)
    val isQualifierMatched = getQualifierValue(thresholdQualifier, configuration) >= threshold.toFloat()
    val isAsDpScreen = isModeMatched && isQualifierMatched
    // The receiver Dp is returned unchanged when the conditions do not both match. On a match,
    // modeValue is read as a dp amount.
    val dpValue = if (isAsDpScreen) modeValue.toFloat().dp else this
    // Unlike Number.asdpScreen, a non-null calcQualifier is used whether or not the mode and
    // threshold match. Only a null calcQualifier falls back to SMALL_WIDTH.
    val safeQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val safeInverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        dpValue.value, isLandscape, ascending, calcType, safeQualifier, safeInverter, rounded, DimenCache.ValueType.DP, fallback
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberAutoDp(
        cacheKey, stamp, context, dpValue.value, configuration, safeQualifier, safeInverter, ascending, rounded, fallback
    )
}

/**
 * 计算默认值与适配值的区别
 *
 * @receiver 默认值
 * @param modeValue 适配值
 * @param uiMode 安卓模式系统
 * @param thresholdQualifier 基准限定词，约束是否进行适配
 * @param threshold 阈值，约束是否进行适配
 * @param calcQualifier 计算限定词
 * @param ascending 是否升序（值是否逐级增大）
 * @param rounded 是否取整
 * @return 最终转换后的值
 */
@Composable
fun Dp.asdpScreenPx(
    modeValue: Number,
    uiMode: UiModeType,
    thresholdQualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    ascending: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isModeMatched = (getCurrentUiModeType() == uiMode)
    val isQualifierMatched = getQualifierValue(thresholdQualifier, configuration) >= threshold.toFloat()
    val isAsDpScreen = isModeMatched && isQualifierMatched
    val dpValue = if (isAsDpScreen) modeValue.toFloat().dp else this
    val safeQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val safeInverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        dpValue.value, isLandscape, ascending, calcType, safeQualifier, safeInverter, rounded, DimenCache.ValueType.PX, fallback
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberAutoPxFromDp(
        cacheKey, stamp, context, density, dpValue.value, configuration, safeQualifier, safeInverter, ascending, rounded, fallback
    )
}

/**
 * 计算默认值与适配值的区别(纯数值形式)
 *
 * @receiver 锁定Dp形式
 * @param value 默认值
 * @param uiMode 安卓模式系统
 * @param thresholdQualifier 基准限定词，约束是否进行适配
 * @param threshold 阈值，约束是否进行适配
 * @param calcQualifier 计算限定词
 * @param ascending 是否升序（值是否逐级增大）
 * @param rounded 是否取整
 * @return 最终转换后的值
 */
@Composable
fun Dp.asdpScreenPlain(
    value: Number,
    uiMode: UiModeType,
    thresholdQualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    ascending: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isModeMatched = (getCurrentUiModeType() == uiMode)
    val isQualifierMatched = getQualifierValue(thresholdQualifier, configuration) >= threshold.toFloat()
    val isAsDpScreen = isModeMatched && isQualifierMatched
    // The plain form always computes from value. The match result and the receiver are handed to
    // rememberAutoDp rather than choosing the value here.
    val floatValue = value.toFloat()
    val safeQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val safeInverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        floatValue, isLandscape, ascending, calcType, safeQualifier, safeInverter, rounded, DimenCache.ValueType.DP, fallback
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberAutoDp(
        cacheKey, stamp, context, floatValue, configuration, safeQualifier, safeInverter, ascending, rounded, fallback, isAsDpScreen, this
    )
}
