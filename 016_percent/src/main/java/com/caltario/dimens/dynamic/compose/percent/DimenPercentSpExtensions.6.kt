/*
 * Composable helpers that turn a percentage of a screen dimension into a text size, returned
 * either as a Compose TextUnit or as a pixel Float. Each function reads configuration, context and
 * density from composition locals. It then picks the value and DpQualifier to use, based on
 * whether getCurrentUiModeType() matches forceMode or, in psspQualifier, whether a measured
 * dimension reaches a threshold. From these it builds a DimenCache key and passes the key and a
 * remember stamp to rememberPercentSp or rememberPercentSpPx, which produce the result. TextUnit
 * variants use the SP_* value types and pixel variants the SP_PX_* ones, each split by whether
 * font scale applies.
 */
package com.caltario.dimens.dynamic.compose.percent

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
 * Returns pixels for a text size whose percentage depends on the UI mode. When the current mode
 * equals forceMode, it uses forceModePercentage against forceModeQualifier (WIDTH when null);
 * otherwise it uses percentage against WIDTH. For example, with percentage 0.04,
 * forceModePercentage 0.06 and forceModeQualifier HEIGHT, a screen in the forced mode uses 0.06 on
 * the HEIGHT basis, and any other mode uses 0.04 on the WIDTH basis.
 */
@Composable
fun pwspModePx(
    /**
     * 屏幕宽度方向上的百分比
     * 范围：0-1 或 0-100
     */
    percentage: Number,
    /**
     * 强制模式下的百分比
     * 范围：0-1 或 0-100
     */
    forceModePercentage: Number,
    /**
     * 强制模式
     */
    forceMode: UiModeType,
    /**
     * 强制模式时的基准维度，默认宽
     */
    forceModeQualifier: DpQualifier? = null,
    /**
     * 是否根据字体缩放系数进行缩放
     */
    withFontScale: Boolean = true,
    /**
     * 是否使用反向适配器
     */
    usePowerInverter: Boolean = false,
    /**
     * 是否对px取整
     */
    ceilPx: Boolean = false,
    /**
     * px值的上限
     */
    max: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The mode check is evaluated during composition, so entering or leaving forceMode changes
    // both the percentage and the qualifier that feed the key.
    val isForceMode = getCurrentUiModeType() == forceMode
    // The defaulted qualifier is only used in forced mode; outside it the basis is always WIDTH,
    // so forceModeQualifier has no effect there.
    val qualifier = forceModeQualifier ?: DpQualifier.WIDTH

    val actualPercentage = when {
        isForceMode -> forceModePercentage.toFloat()
        else -> percentage.toFloat()
    }

    val finalQualifier = when {
        isForceMode -> qualifier
        else -> DpQualifier.WIDTH
    }

    // Font scaling is encoded in the value type, so scaled and unscaled results for the same
    // percentage get different cache keys.
    val valueType = if (withFontScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }

    // Orientation is part of the key, so portrait and landscape results for otherwise equal inputs
    // are cached apart.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.PERCENT
    // The inverter is always DEFAULT in this file; usePowerInverter is passed separately to both
    // the key and the calculation.
    val inverter = Inverter.DEFAULT

    // Every input that shapes the result goes into the key: value, orientation, inverter flag,
    // calculation type, qualifier, inverter, rounding, value type and cap. An input left out here
    // would let different sizes share one cached entry.
    val key = DimenCache.buildKey(
        actualPercentage,
        isLandscape,
        usePowerInverter,
        calcType,
        finalQualifier,
        inverter,
        ceilPx,
        valueType,
        max
    )

    // The stamp wraps the layout stamp from configuration and context with the density. It is
    // passed next to the key, so the remembered value is tied to the current screen state as well
    // as to the key.
    return rememberPercentSpPx(
        key,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        actualPercentage,
        configuration,
        finalQualifier,
        inverter,
        withFontScale,
        usePowerInverter,
        ceilPx,
        max
    )
}

/**
 * 计算sp值，原始设计稿上的百分比强制模式计算文本大小
 * 生成的尺寸，会因为qualifier对应的维度改变而变化，长度受百分比影响
 *
 *  percentage 当前处于强制模式则取percentage，否则取sp的数值
 *  forceMode 强制模式
 *  forceModeQualifier 参照的尺寸基准
 *  withFontScale 是否有sp的转换比率
 *
 */
@Composable
fun pwspMode(
    /**
     * 直接使用Compose的sp单位
     */
    sp: TextUnit,
    /**
     * 屏幕宽度方向上的百分比
     * 范围：0-1 或 0-100
     */
    percentage: Number,
    /**
     * 强制模式
     */
    forceMode: UiModeType,
    /**
     * 强制模式时的基准维度，默认宽
     */
    forceModeQualifier: DpQualifier? = null,
    /**
     * 是否根据字体缩放系数进行缩放
     */
    withFontScale: Boolean = true,
    /**
     * 是否使用反向适配器
     */
    usePowerInverter: Boolean = false,
    /**
     * 是否对px取整
     */
    ceilPx: Boolean = false,
    /**
     * px值的上限
     */
    max: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // 取Percentage
    val actualValue = if (getCurrentUiModeType() == forceMode) {
        percentage.toFloat()
    } else {
        // Outside forced mode, the raw number of sp is passed on as the value (e.g. 14.sp gives
        // 14f). It runs through the same PERCENT calculation and key as a percentage would.
        sp.value
    }
    // Unlike the two-percentage pwspModePx, this qualifier applies in both modes. So
    // forceModeQualifier also sets the basis for the sp value outside forced mode.
    val qualifier = forceModeQualifier ?: DpQualifier.WIDTH
    // SP_* value types mark a TextUnit result, while the pixel variants use SP_PX_*, so the two
    // result kinds never share a cache entry.
    val type = if (withFontScale) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    // 计算参数
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.PERCENT
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        actualValue,
        isLandscape,
        usePowerInverter,
        calcType,
        qualifier,
        inverter,
        ceilPx,
        type,
        max
    )
    // The key and stamp are built from the same inputs passed after them, so any new parameter
    // must be added to both buildKey and this call.
    return rememberPercentSp(
        key, // 构建key
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        actualValue,
        configuration,
        qualifier,
        inverter,
        withFontScale,
        usePowerInverter,
        ceilPx,
        max
    )
}

/**
 * 计算sp值，原始设计稿上的百分比强制模式计算文本大小
 * 生成的尺寸，会因为qualifier对应的维度改变而变化，长度受百分比影响
 *
 *  percentage 当前处于强制模式则取percentage，否则取sp的数值
 *  forceMode 强制模式
 *  forceModeQualifier 参照的尺寸基准
 *  withFontScale 是否有sp的转换比率
 *
 */
@Composable
fun pwspModePx(
    /**
     * 直接使用Compose的sp单位
     */
    sp: TextUnit,
    /**
     * 屏幕宽度方向上的百分比
     * 范围：0-1 或 0-100
     */
    percentage: Number,
    /**
     * 强制模式
     */
    forceMode: UiModeType,
    /**
     * 强制模式时的基准维度，默认宽
     */
    forceModeQualifier: DpQualifier? = null,
    /**
     * 是否根据字体缩放系数进行缩放
     */
    withFontScale: Boolean = true,
    /**
     * 是否使用反向适配器
     */
    usePowerInverter: Boolean = false,
    /**
     * 是否对px取整
     */
    ceilPx: Boolean = false,
    /**
     * px值的上限
     */
    max: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // 取Percentage
    val actualValue = if (getCurrentUiModeType() == forceMode) {
        percentage.toFloat()
    } else {
        // Selection matches pwspMode: forced mode uses percentage, and any other mode uses the sp
        // number as the value.
        sp.value
    }
    val qualifier = forceModeQualifier ?: DpQualifier.WIDTH
    val type = if (withFontScale) {
        // Only the value type differs from pwspMode, so rememberPercentSpPx yields a pixel Float
        // for the same inputs instead of a TextUnit.
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    // 计算参数
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.PERCENT
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        actualValue,
        isLandscape,
        usePowerInverter,
        calcType,
        qualifier,
        inverter,
        ceilPx,
        type,
        max
    )
    val px = rememberPercentSpPx(
        key, // 构建key
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        actualValue,
        configuration,
        qualifier,
        inverter,
        withFontScale,
        usePowerInverter,
        ceilPx,
        max
    )
    return px
}

/**
 * 原始设计稿上的百分比强制模式计算文本大小
 * 生成的尺寸，会因为qualifier对应的维度改变而变化，长度受百分比影响
 *
 *  percentage 百分比
 *  forceMode 强制模式
 *  forceModeQualifier 参照的尺寸基准
 *  withFontScale 是否有sp的转换比率
 *  sp 不处于强制模式时传入的Compose尺寸
 *
 */
@Composable
fun pwspModePlainPx(
    /**
     * 直接使用Compose的sp单位
     */
    sp: TextUnit,
    /**
     * 屏幕宽度方向上的百分比
     * 范围：0-1 或 0-100
     */
    percentage: Number,
    /**
     * 强制模式
     */
    forceMode: UiModeType,
    /**
     * 强制模式时的基准维度，默认宽
     */
    forceModeQualifier: DpQualifier? = null,
    /**
     * 是否根据字体缩放系数进行缩放
     */
    withFontScale: Boolean = true,
    /**
     * 是否使用反向适配器
     */
    usePowerInverter: Boolean = false,
    /**
     * 是否对px取整
     */
    ceilPx: Boolean = false,
    /**
     * px值的上限
     */
    max: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // 取Percentage
    val isForceMode = getCurrentUiModeType() == forceMode
    // The qualifier defaults to WIDTH and, unlike in the two-percentage pwspModePx, is used
    // whether or not the mode is forced.
    val qualifier = forceModeQualifier ?: DpQualifier.WIDTH
    // The key is always built from percentage, whatever the mode. The mode result and the sp
    // fallback travel as the last two arguments rather than changing the value.
    val actualValue = percentage.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val type = if (withFontScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val calcType = DimenCache.CalcType.PERCENT
    val qualifierForKey = qualifier
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        actualValue,
        isLandscape,
        usePowerInverter,
        calcType,
        qualifierForKey,
        inverter,
        ceilPx,
        type,
        max
    )
    // The fallback sp is converted to pixels with the current density and font scale, e.g. 16.sp
    // at density 2 and font scale 1 gives 32f. This lets the pixel result and the fallback share
    // one unit.
    return rememberPercentSpPx(
        key, // 构建key
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        actualValue,
        configuration,
        qualifier,
        inverter,
        withFontScale,
        usePowerInverter,
        ceilPx,
        max,
        isForceMode,
        with(density) { sp.toPx() }
    )
}

/**
 * 原始设计稿上的百分比强制模式计算文本大小
 * 生成的尺寸，会因为qualifier对应的维度改变而变化，长度受百分比影响
 *
 *  percentage 百分比
 *  forceMode 强制模式
 *  forceModeQualifier 参照的尺寸基准
 *  withFontScale 是否有sp的转换比率
 *  sp 不处于强制模式时传入的Compose尺寸
 *
 */
@Composable
fun pwspModePlain(
    /**
     * 直接使用Compose的sp单位
     */
    sp: TextUnit,
    /**
     * 屏幕宽度方向上的百分比
     * 范围：0-1 或 0-100
     */
    percentage: Number,
    /**
     * 强制模式
     */
    forceMode: UiModeType,
    /**
     * 强制模式时的基准维度，默认宽
     */
    forceModeQualifier: DpQualifier? = null,
    /**
     * 是否根据字体缩放系数进行缩放
     */
    withFontScale: Boolean = true,
    /**
     * 是否使用反向适配器
     */
    usePowerInverter: Boolean = false,
    /**
     * 是否对px取整
     */
    ceilPx: Boolean = false,
    /**
     * px值的上限
     */
    max: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // 取Percentage
    val isForceMode = getCurrentUiModeType() == forceMode
    val qualifier = forceModeQualifier ?: DpQualifier.WIDTH
    // As in pwspModePlainPx, the value is always percentage; the sp is not mixed into the key.
    val actualValue = percentage.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val type = if (withFontScale) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    val calcType = DimenCache.CalcType.PERCENT
    val qualifierForKey = qualifier
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        actualValue,
        isLandscape,
        usePowerInverter,
        calcType,
        qualifierForKey,
        inverter,
        ceilPx,
        type,
        max
    )
    // The fallback is passed as the TextUnit itself, without conversion, because this variant
    // returns a TextUnit too.
    return rememberPercentSp(
        key, // 构建key
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        actualValue,
        configuration,
        qualifier,
        inverter,
        withFontScale,
        usePowerInverter,
        ceilPx,
        max,
        isForceMode,
        sp
    )
}

/**
 * Height counterpart of pwspModePlainPx, with the same flow. Here forceModeQualifier defaults to
 * HEIGHT, and the sp fallback is handed over in pixels for use together with isForceMode.
 */
@Composable
fun phspModePlainPx(
    /**
     * 直接使用Compose的sp单位
     */
    sp: TextUnit,
    /**
     * 屏幕高度方向上的百分比
     * 范围：0-1 或 0-100
     */
    percentage: Number,
    /**
     * 强制模式
     */
    forceMode: UiModeType,
    /**
     * 强制模式时的基准维度，默认高
     */
    forceModeQualifier: DpQualifier? = null,
    /**
     * 是否根据字体缩放系数进行缩放
     */
    withFontScale: Boolean = true,
    /**
     * 是否使用反向适配器
     */
    usePowerInverter: Boolean = false,
    /**
     * 是否对px取整
     */
    ceilPx: Boolean = false,
    /**
     * px值的上限
     */
    max: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // 取Percentage
    val isForceMode = getCurrentUiModeType() == forceMode
    // Defaulting to HEIGHT is the only logic difference from the width variant; the rest of the
    // key and the call are the same.
    val qualifier = forceModeQualifier ?: DpQualifier.HEIGHT
    val actualValue = percentage.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val type = if (withFontScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val calcType = DimenCache.CalcType.PERCENT
    val qualifierForKey = qualifier
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        actualValue,
        isLandscape,
        usePowerInverter,
        calcType,
        qualifierForKey,
        inverter,
        ceilPx,
        type,
        max
    )
    return rememberPercentSpPx(
        key, // 构建key
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        actualValue,
        configuration,
        qualifier,
        inverter,
        withFontScale,
        usePowerInverter,
        ceilPx,
        max,
        isForceMode,
        with(density) { sp.toPx() }
    )
}

/**
 * 生成的尺寸大小，会因为qualifier对应的维度改变而变化，和percentage和altPercentage有关
 * 当前配置qualifier对应的维度大于等于qualifierThreshold时，使用altPercentage，
 * 并以altQualifier（未设定时为SMALL_WIDTH）为基准；否则使用percentage，以SMALL_WIDTH为基准。
 *
 *  percentage 基础的百分比
 *  altPercentage qualifier对应维度大于等于阈值时的百分比
 *  qualifier 用于与阈值比较的屏幕维度
 *  altQualifier qualifier对应维度大于等于阈值时的基准维度
 *  qualifierThreshold 阈值
 */
@Composable
fun psspQualifier(
    /**
     * 百分比
     * 范围：0-1 或 0-100
     */
    percentage: Number,
    /**
     * 百分比（当前配置qualifier对应的维度大于等于threshold），
     * 范围：0-1 或 0-100
     */
    altPercentage: Number,
    /**
     * 基准维度
     */
    qualifier: DpQualifier,
    /**
     * 阈值
     */
    qualifierThreshold: Number,
    /**
     * 当基准维度传入(qualifier)对应的尺寸大于等于阈值(qualifierThreshold)时，新的基准尺寸
     */
    altQualifier: DpQualifier? = null,
    /**
     * 是否根据字体缩放系数进行缩放
     */
    withFontScale: Boolean = true,
    /**
     * 是否使用反向适配器
     */
    usePowerInverter: Boolean = false,
    /**
     * 是否对px取整
     */
    ceilPx: Boolean = false,
    /**
     * px值的上限
     */
    max: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The qualifier here only measures the current screen for the threshold test; the basis for
    // the size is finalQualifier below.
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    // The comparison is inclusive. With threshold 600, a measured value of 600 or 720 selects
    // altPercentage, while 599 selects percentage.
    val isLargeScreen = currentQualifierValue >= qualifierThreshold.toFloat()
    val actualPercentage = when {
        isLargeScreen -> altPercentage.toFloat()
        else -> percentage.toFloat()
    }
    val finalQualifier = when {
        // Below the threshold the basis is always SMALL_WIDTH, whatever qualifier was measured. At
        // or above it, altQualifier applies, falling back to SMALL_WIDTH when null.
        isLargeScreen -> altQualifier ?: DpQualifier.SMALL_WIDTH
        else -> DpQualifier.SMALL_WIDTH
    }
    val valueType = if (withFontScale) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.PERCENT
    val inverter = Inverter.DEFAULT

    // The key uses the chosen percentage and basis, so crossing the threshold produces a different
    // key rather than reusing the earlier entry.
    val key = DimenCache.buildKey(
        actualPercentage,
        isLandscape,
        usePowerInverter,
        calcType,
        finalQualifier,
        inverter,
        ceilPx,
        valueType,
        max
    )
    // This variant passes no fallback, so only the chosen percentage and basis reach
    // rememberPercentSp, returning a TextUnit scaled per withFontScale.
    return rememberPercentSp(
        key,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        actualPercentage,
        configuration,
        finalQualifier,
        inverter,
        withFontScale,
        usePowerInverter,
        ceilPx,
        max
    )
}
