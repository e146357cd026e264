package com.caltario.dimens.dynamic.compose.power

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Top-level Compose helpers that return power-scaled screen dimensions in dp and px,
// choosing between values by UI mode and qualifier.

/**
 * 幂函数屏幕自适应 - 切图模式 dp 单位
 *
 * ## 核心参数
 * @param number0 未命中切图条件时使用的原始值
 * @param number1 命中切图条件时使用的原始值
 * @param type0 需要匹配的 UI 模式
 * @param unitSwitchWw 条件判断所用的参考系
 * @param switchWw 条件门槛 dp 值，参考值不小于该值才算命中
 * @param type1 命中时使用的计算参考系，未命中或为空时使用宽度
 */
@Composable
fun pwwdpScreen(
    number0: Number,
    number1: Number,
    type0: UiModeType,            // 需要匹配的 UI 模式
    unitSwitchWw: DpQualifier,    // 宽/短边条件参考系（对照切图设计稿的参考系）
    switchWw: Number,             // 用于比较的对照值（dp）
    type1: DpQualifier? = null,   // 命中时使用的计算参考系
    reduceWwl: Boolean = false,
    containImplement: Boolean = false,
    inverter: Float? = null
): Float {
    // Reading these composition locals here ties the result to the current configuration, so a
    // rotation or resize recomposes this call and picks the branch again.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // 1. 判断是否应用切图设计稿逻辑
    val currentMode = getCurrentUiModeType()
    // A hit needs both the matching UI mode and a reference value of at least switchWw. Equality
    // counts as a hit, so with switchWw = 600 a value of exactly 600 picks number1.
    val isModeMatch = currentMode == type0
    // switchWw is compared after toFloat(), so an Int 600 and a Double 600.0 give the same
    // threshold.
    val actualValue = getQualifierValue(unitSwitchWw, configuration)

    /**
     * 2. 确定逻辑使用的基准值
     */
    // 比较条件，如果执行切图且满足对照条件，选择基准值
    val applyImplementing = isModeMatch && (actualValue >= switchWw.toFloat())
    // 1. 根据实时配置数据校验动态数值
    val baseRaw = if (applyImplementing) number1.toFloat() else number0.toFloat()
    // 2. 确定计算参考系（命中且指定时使用 type1，否则使用宽度）
    val actualReduceWwl = if (applyImplementing && type1 != null) type1 else DpQualifier.WIDTH
    // 3. 普通参数校验
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The calculation type and the default inverter are fixed for every call in this file. Only
    // the nullable inverter argument varies between calls.
    val calcType = DimenCache.CalcType.POWER
    val defaultInverter = Inverter.DEFAULT
    // 1. 准备 Key（Dp 类型）
    val key = DimenCache.buildKey(
        baseRaw, isLand, reduceWwl, calcType, actualReduceWwl,
        defaultInverter, containImplement, DimenCache.ValueType.DP, inverter
    )
    // The stamp is built from the same configuration and context that decided the branch, so the
    // stamp and the chosen base describe one state.
    val layoutStamp = layoutRememberStamp(configuration, context)

    // Only baseRaw and the resolved qualifier reach the calculation. number0 and number1 never
    // appear in the key, so two calls that resolve to the same base and qualifier share one key.
    return rememberPowerDp(
        key,
        layoutStamp,
        context,
        baseRaw,
        configuration,
        actualReduceWwl,
        defaultInverter,
        reduceWwl,
        containImplement,
        inverter
    )
}

/**
 * 幂函数屏幕自适应 - 切图模式 px 单位
 *
 * ## 核心参数
 * @param number0 未命中切图条件时使用的原始值
 * @param number1 命中切图条件时使用的原始值
 * @param type0 需要匹配的 UI 模式
 * @param unitSwitchWw 条件判断所用的参考系
 * @param switchWw 条件门槛 dp 值，参考值不小于该值才算命中
 * @param type1 命中时使用的计算参考系，未命中或为空时使用宽度
 */
@Composable
fun pwwdpScreenPx(
    number0: Number,
    number1: Number,
    type0: UiModeType,            // 需要匹配的 UI 模式
    unitSwitchWw: DpQualifier,    // 宽/短边条件参考系（对照切图设计稿的参考系）
    switchWw: Number,             // 用于比较的对照值（dp）
    type1: DpQualifier? = null,   // 命中时使用的计算参考系
    reduceWwl: Boolean = false,
    containImplement: Boolean = false,
    inverter: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Density is read only on the px path. The dp overloads never use it.
    val density = LocalDensity.current

    // 1. 判断是否应用切图设计稿逻辑
    val currentMode = getCurrentUiModeType()
    val isModeMatch = currentMode == type0
    val actualValue = getQualifierValue(unitSwitchWw, configuration)

    /**
     * 2. 确定逻辑使用的基准值
     */
    // 比较条件，如果执行切图且满足对照条件，选择基准值
    val applyImplementing = isModeMatch && (actualValue >= switchWw.toFloat())
    // 1. 根据实时配置数据校验动态数值
    val baseRaw = if (applyImplementing) number1.toFloat() else number0.toFloat()
    // 2. 确定计算参考系（命中且指定时使用 type1，否则使用宽度）
    val actualReduceWwl = if (applyImplementing && type1 != null) type1 else DpQualifier.WIDTH
    // 3. 普通参数校验
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.PX in the key keeps px results apart from dp results for the same base value and
    // qualifier.
    val calcTypeDp = DimenCache.CalcType.POWER
    val defaultInverterDp = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        baseRaw, isLand, reduceWwl, calcTypeDp, actualReduceWwl,
        defaultInverterDp, containImplement, DimenCache.ValueType.PX, inverter
    )
    // 3. 构建 Px 专用 RememberStamp
    val baseStamp = layoutRememberStamp(configuration, context)
    // The px stamp adds density to the layout stamp. The same dp layout yields a different px
    // value when only the density changes.
    val pxRememberStamp = pxRememberStamp(baseStamp, density)

    return rememberPowerPxFromDp(
        key,
        pxRememberStamp,
        context,
        density,
        baseRaw,
        configuration,
        actualReduceWwl,
        defaultInverterDp,
        reduceWwl,
        containImplement,
        inverter
    )
}

/**
 * 幂函数屏幕自适应 - 切图模式 dp 单位
 *
 * ## 核心参数
 * @param initUnit 未命中切图条件时使用的初始值
 * @param number 命中切图条件时使用的原始值
 * @param type0 需要匹配的 UI 模式
 * @param unitSwitchWw 条件判断所用的参考系
 * @param switchWw 条件门槛 dp 值，参考值不小于该值才算命中
 * @param type1 计算参考系，为空时使用宽度
 */
@Composable
fun pwwdpScreen(
    initUnit: Dp,
    number: Number,
    type0: UiModeType,            // 需要匹配的 UI 模式
    unitSwitchWw: DpQualifier,    // 宽/短边条件参考系（对照切图设计稿的参考系）
    switchWw: Number,             // 用于比较的对照值（dp）
    type1: DpQualifier? = null,   // 计算参考系
    reduceWwl: Boolean = false,
    containImplement: Boolean = false,
    inverter: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // 1. 判断是否应用切图设计稿逻辑
    val currentMode = getCurrentUiModeType()
    // On a miss the base is initUnit.value, the raw dp number. For example, 24.dp gives 24f, with
    // no density applied.
    val isModeMatch = currentMode == type0
    val actualValue = getQualifierValue(unitSwitchWw, configuration)

    /**
     * 2. 确定逻辑使用的基准值
     */
    // 比较条件，如果执行切图且满足对照条件，选择基准值，否则使用初始值
    val applyImplementing = isModeMatch && (actualValue >= switchWw.toFloat())
    // 1. 根据实时配置数据校验动态数值 根据实时配置动态选择基准值
    val baseRaw =
        if (applyImplementing) number.toFloat() else initUnit.value
    // 2. 确定计算参考系（为空时使用宽度）
    val actualReduceWwl = type1 ?: DpQualifier.WIDTH
    // 3. 普通参数校验
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Here the qualifier comes from type1 whether or not the condition hit. In the number0/number1
    // overloads, type1 is used only on a hit.
    val calcType = DimenCache.CalcType.POWER
    val defaultInverter = Inverter.DEFAULT
    // 1. 准备 Key（Dp 类型）
    val key = DimenCache.buildKey(
        baseRaw, isLand, reduceWwl, calcType, actualReduceWwl,
        defaultInverter, containImplement, DimenCache.ValueType.DP, inverter
    )

    val layoutStamp = layoutRememberStamp(configuration, context)

    return rememberPowerDp(
        key,
        layoutStamp,
        context,
        baseRaw,
        configuration,
        actualReduceWwl,
        defaultInverter,
        reduceWwl,
        containImplement,
        inverter
    )
}

/**
 * 幂函数屏幕自适应 - 切图模式 px 单位
 *
 * ## 核心参数
 * @param initUnit 未命中切图条件时使用的初始值
 * @param number 命中切图条件时使用的原始值
 * @param type0 需要匹配的 UI 模式
 * @param unitSwitchWw 条件判断所用的参考系
 * @param switchWw 条件门槛 dp 值，参考值不小于该值才算命中
 * @param type1 计算参考系，为空时使用宽度
 */
@Composable
fun pwwdpScreenPx(
    initUnit: Dp,
    number: Number,
    type0: UiModeType,            // 需要匹配的 UI 模式
    unitSwitchWw: DpQualifier,    // 宽/短边条件参考系（对照切图设计稿的参考系）
    switchWw: Number,             // 用于比较的对照值（dp）
    type1: DpQualifier? = null,   // 计算参考系
    reduceWwl: Boolean = false,
    containImplement: Boolean = false,
    inverter: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // 1. 判断是否应用切图设计稿逻辑
    val currentMode = getCurrentUiModeType()
    val isModeMatch = currentMode == type0
    val actualValue = getQualifierValue(unitSwitchWw, configuration)

    /**
     * 2. 确定逻辑使用的基准值
     */
    // 比较条件，如果执行切图且满足对照条件，选择基准值，否则使用初始值
    val applyImplementing = isModeMatch && (actualValue >= switchWw.toFloat())
    // 1. 根据实时配置数据校验动态数值 根据实时配置动态选择基准值
    val baseRaw =
        if (applyImplementing) number.toFloat() else initUnit.value
    // 2. 确定计算参考系（为空时使用宽度）
    val actualReduceWwl = type1 ?: DpQualifier.WIDTH
    // 3. 普通参数校验
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // As in the dp overload, type1 sets the qualifier on both hit and miss. The base on a miss is
    // the raw dp number of initUnit.
    val calcTypeDp = DimenCache.CalcType.POWER
    val defaultInverterDp = Inverter.DEFAULT

    val key = DimenCache.buildKey(
        baseRaw, isLand, reduceWwl, calcTypeDp, actualReduceWwl,
        defaultInverterDp, containImplement, DimenCache.ValueType.PX, inverter
    )
    val baseStamp = layoutRememberStamp(configuration, context)
    // Density joins the stamp because this overload returns px.
    val pxRememberStamp = pxRememberStamp(baseStamp, density)

    return rememberPowerPxFromDp(
        key,
        pxRememberStamp,
        context,
        density,
        baseRaw,
        configuration,
        actualReduceWwl,
        defaultInverterDp,
        reduceWwl,
        containImplement,
        inverter
    )
}

/**
 * 幂函数屏幕自适应 - 切图模式 dp 单位
 *
 * ## 核心参数
 * @param initUnit 与命中结果一起交给计算的切图值
 * @param number0 基准原始值
 * @param type0 需要匹配的 UI 模式
 * @param unitSwitchWw 条件判断所用的参考系
 * @param switchWw 条件门槛 dp 值，参考值不小于该值才算命中
 * @param type1 计算参考系，为空时使用宽度
 */
@Composable
fun pwwdpScreenPlain(
    initUnit: Dp,
    number0: Number,
    type0: UiModeType,            // 需要匹配的 UI 模式
    unitSwitchWw: DpQualifier,    // 宽/短边条件参考系（对照切图设计稿的参考系）
    switchWw: Number,             // 用于比较的对照值（dp）
    type1: DpQualifier? = null,   // 计算参考系
    reduceWwl: Boolean = false,
    containImplement: Boolean = false,
    inverter: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // 1. 判断是否应用切图设计稿逻辑
    val currentMode = getCurrentUiModeType()
    // In this overload the hit flag does not change baseRaw, which is always number0. The flag and
    // initUnit are handed to the calculation instead.
    val isModeMatch = currentMode == type0
    val actualValue = getQualifierValue(unitSwitchWw, configuration)

    /**
     * 2. 确定逻辑使用的基准值
     */
    // 判断是否在执行切图区域：UI 模式匹配且满足对照条件
    val applyImplementing = isModeMatch && (actualValue >= switchWw.toFloat())
    // 1. 基准值固定使用 number0
    val baseRaw = number0.toFloat()
    // 2. 确定计算参考系（为空时使用宽度）
    val actualReduceWwl = type1 ?: DpQualifier.WIDTH
    // 3. 普通参数校验
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val defaultInverter = Inverter.DEFAULT
    // 1. 准备 Key（Dp 类型）
    val key = DimenCache.buildKey(
        baseRaw, isLand, reduceWwl, calcType, actualReduceWwl,
        defaultInverter, containImplement, DimenCache.ValueType.DP, inverter
    )
    // The key is built from number0 and does not include the hit flag or initUnit.
    val layoutStamp = layoutRememberStamp(configuration, context)

    return rememberPowerDp(
        key,
        layoutStamp,
        context,
        baseRaw,
        configuration,
        actualReduceWwl,
        defaultInverter,
        reduceWwl,
        containImplement,
        inverter,
        applyImplementing,
        initUnit
    )
}

/**
 * 幂函数屏幕自适应 - 切图模式 px 单位
 *
 * ## 核心参数
 * @param initUnit 与命中结果一起交给计算的切图值（按当前密度换算为 px）
 * @param number0 基准原始值
 * @param type0 需要匹配的 UI 模式
 * @param unitSwitchWw 条件判断所用的参考系
 * @param switchWw 条件门槛 dp 值，参考值不小于该值才算命中
 * @param type1 计算参考系，为空时使用宽度
 */
@Composable
fun pwwdpScreenPlainPx(
    initUnit: Dp,
    number0: Number,
    type0: UiModeType,            // 需要匹配的 UI 模式
    unitSwitchWw: DpQualifier,    // 宽/短边条件参考系（对照切图设计稿的参考系）
    switchWw: Number,             // 用于比较的对照值（dp）
    type1: DpQualifier? = null,   // 计算参考系
    reduceWwl: Boolean = false,
    containImplement: Boolean = false,
    inverter: Float? = null
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current

    // 1. 判断是否应用切图设计稿逻辑
    val currentMode = getCurrentUiModeType()
    // As in pwwdpScreenPlain, baseRaw stays number0 on both branches. The hit flag is passed on
    // separately.
    val isModeMatch = currentMode == type0
    val actualValue = getQualifierValue(unitSwitchWw, configuration)

    /**
     * 2. 确定逻辑使用的基准值
     */
    // 判断是否在执行切图区域：UI 模式匹配且满足对照条件
    val applyImplementing = isModeMatch && (actualValue >= switchWw.toFloat())
    // 1. 基准值固定使用 number0
    val baseRaw = number0.toFloat()
    // 2. 确定计算参考系（为空时使用宽度）
    val actualReduceWwl = type1 ?: DpQualifier.WIDTH
    // 3. 普通参数校验
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcTypeDp = DimenCache.CalcType.POWER
    val defaultInverterDp = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        baseRaw, isLand, reduceWwl, calcTypeDp, actualReduceWwl,
        defaultInverterDp, containImplement, DimenCache.ValueType.PX, inverter
    )
    // 3. 构建 Px 专用 RememberStamp
    val baseStamp = layoutRememberStamp(configuration, context)
    // The px stamp tracks density as well as layout, matching the px value this call returns.
    val pxRememberStamp = pxRememberStamp(baseStamp, density)

    // Unlike the dp overload, initUnit is converted to px with the current density before it is
    // passed on. For example, 16.dp at density 2.0 becomes 32f.
    return rememberPowerPxFromDp(
        key,
        pxRememberStamp,
        context,
        density,
        baseRaw,
        configuration,
        actualReduceWwl,
        defaultInverterDp,
        reduceWwl,
        containImplement,
        inverter,
        applyImplementing,
        with(density) { initUnit.toPx() }
    )
}
