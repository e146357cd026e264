package com.caltario.dimens.dynamic.compose.fit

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

// Composable helpers that pick a value by UI mode and screen qualifier, then remember
// a fitted sp or px size.

/**
 * Composable - 返回经屏幕适配计算后的px值(Float)，支持像素比对模式选择值
 *
 * 指定UI模式和qualifier对应的阈值，
 * - 屏幕校验成功 -> 使用 matchValue
 * - 校验失败 -> 使用 value
 *
 * @receiver value 原始值
 *
 * @param matchValue 校验成功时替换的原始值
 * @param uiMode 需要进行适配计算的UI模式
 * @param qualifier 筛选条件，满足时使用 matchValue，否则使用 value
 * @param threshold 阈值
 * @param fitQualifier 校验成功时用于缩放计算的百分比计算属性 (默认 SMALL_WIDTH)
 * @param withScale 是否计算字体缩放(默认true)
 * @param useCache 是否使用缓存(默认false)
 * @param inverted 是否取反
 *
 * 注意：本质为remember的封装
 * 注意：该扩展函数返回值可能带有字体缩放
 *
 * @return 计算后的px值
 */
@Composable
fun Number.ftsspScreenPx(
    matchValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    fitQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    inverted: Boolean = false,
    factor: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiModeType = getCurrentUiModeType()
    // Both conditions must hold. The UI mode must equal uiMode, and the qualifier value must reach
    // threshold inclusively. For example, a qualifier value of 600 against a threshold of 600
    // matches, while 599 does not.
    val useMatchValue =
        currentUiModeType == uiMode && (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    val text = if (useMatchValue) matchValue else this
    // This qualifier shadows the parameter. fitQualifier applies only when the match succeeds.
    // Otherwise the fit always uses SMALL_WIDTH, even if fitQualifier was given.
    val qualifier = if (!useMatchValue || fitQualifier == null) DpQualifier.SMALL_WIDTH else fitQualifier
    // The value type is part of the cache key, so results with and without font scale are kept
    // apart. Its PX variants mark a px result.
    val vt = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // Orientation goes into the key, so portrait and landscape results for the same value do not
    // collide.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key holds the same text, qualifier, inverted, factor and value type that are passed to
    // the calculation. If a key field and its argument diverge, a cached result would belong to
    // other inputs. The stamp is built from configuration, context and density, so a change in any
    // of them recomputes the value inside remember.
    return rememberFitSpPx(
        DimenCache.buildKey(
            text.toFloat(),
            isLandscape,
            useCache,
            CalcType.FIT,
            qualifier,
            Inverter.DEFAULT,
            inverted,
            vt,
            factor
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        text.toFloat(),
        configuration,
        qualifier,
        Inverter.DEFAULT,
        withScale,
        useCache,
        inverted,
        factor
    )
}

/**
 * Composable - 返回经屏幕适配计算后的sp值(TextUnit)
 *
 * 指定UI模式和qualifier对应的阈值，
 * - 屏幕校验成功 -> 使用 value
 * - 校验失败 -> 使用 textSize
 *
 * @receiver textSize 原始sp值
 *
 * @param value 校验成功时替换的原始值
 * @param uiMode 需要进行适配计算的UI模式
 * @param qualifier 筛选条件，满足时使用 value，否则使用 textSize
 * @param threshold 阈值
 * @param fitQualifier 用于缩放计算的百分比计算属性 (默认 SMALL_WIDTH)
 * @param withScale 是否计算字体缩放(默认true)
 * @param inverted 是否取反
 *
 * 注意：本质为remember的封装
 * 注意：该扩展函数返回值可能带有字体缩放
 *
 * @return 计算后的sp值
 */
@Composable
fun TextUnit.ftsspScreen(
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    fitQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    inverted: Boolean = false,
    factor: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiModeType = getCurrentUiModeType()
    // This uses the same inclusive rule: the UI mode must match and the qualifier value must be at
    // or above threshold.
    val useValues =
        currentUiModeType == uiMode && (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    // Only the numeric part of the receiver is used, and its unit is dropped before the fit.
    val text = if (useValues) value else this.value
    // Unlike Number.ftsspScreenPx, fitQualifier here applies whether or not the match succeeded,
    // and SMALL_WIDTH is used only when it is null.
    val qualifier = fitQualifier ?: DpQualifier.SMALL_WIDTH
    val vt = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key and the arguments must stay in step, as in ftsspScreenPx. The stamp ties
    // recomputation to changes in configuration, context and density.
    return rememberFitSp(
        DimenCache.buildKey(
            text.toFloat(),
            isLandscape,
            useCache,
            CalcType.FIT,
            qualifier,
            Inverter.DEFAULT,
            inverted,
            vt,
            factor
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        text.toFloat(),
        configuration,
        qualifier,
        Inverter.DEFAULT,
        withScale,
        useCache,
        inverted,
        factor
    )
}

/**
 * Composable - 返回经屏幕适配计算后的px值(Float)
 *
 * 指定UI模式和qualifier对应的阈值，
 * - 屏幕校验成功 -> 使用 value
 * - 校验失败 -> 使用 textSize
 *
 * @receiver textSize 原始sp值
 *
 * @param value 校验成功时替换的原始值
 * @param uiMode 需要进行适配计算的UI模式
 * @param qualifier 筛选条件，满足时使用 value，否则使用 textSize
 * @param threshold 阈值
 * @param fitQualifier 用于缩放计算的百分比计算属性 (默认 SMALL_WIDTH)
 * @param withScale 是否计算字体缩放(默认true)
 * @param inverted 是否取反
 *
 * 注意：本质为remember的封装
 * 注意：该扩展函数返回值可能带有字体缩放
 *
 * @return 计算后的px值
 */
@Composable
fun TextUnit.ftsspScreenPx(
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    fitQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    inverted: Boolean = false,
    factor: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiModeType = getCurrentUiModeType()
    val useValues =
        currentUiModeType == uiMode && (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    val text = if (useValues) value else this.value
    // fitQualifier applies on both branches, the same as ftsspScreen on TextUnit.
    val qualifier = fitQualifier ?: DpQualifier.SMALL_WIDTH
    val vt = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFitSpPx(
        DimenCache.buildKey(
            text.toFloat(),
            isLandscape,
            useCache,
            CalcType.FIT,
            qualifier,
            Inverter.DEFAULT,
            inverted,
            vt,
            factor
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        text.toFloat(),
        configuration,
        qualifier,
        Inverter.DEFAULT,
        withScale,
        useCache,
        inverted,
        factor
    )

}

/**
 * Composable - 返回经屏幕适配计算后的sp值(TextUnit)，支持比对模式选择朴素的值
 *
 * 以 value 进行适配计算；指定UI模式和qualifier对应的阈值，
 * - 屏幕校验成功 -> 启用朴素值 textSize
 * - 校验失败 -> 不启用朴素值
 *
 * @receiver textSize 朴素的sp值
 *
 * @param value 用于适配计算的原始值
 * @param uiMode 需要进行适配计算的UI模式
 * @param qualifier 筛选条件，满足时启用朴素值
 * @param threshold 阈值
 * @param fitQualifier 用于缩放计算的百分比计算属性 (默认 SMALL_WIDTH)
 * @param withScale 是否计算字体缩放(默认true)
 * @param inverted 是否取反
 *
 * 注意：本质为remember的封装
 * 注意：该扩展函数返回值可能带有字体缩放
 *
 * @return 计算后的sp值
 */
@Composable
fun TextUnit.ftsspScreenPlain(
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    fitQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    inverted: Boolean = false,
    factor: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiModeType = getCurrentUiModeType()
    // Here the match does not change the value being fitted. It only decides whether the plain
    // receiver replaces the fitted result.
    val useMatchValue =
        currentUiModeType == uiMode && (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    // The receiver is passed through untouched as the plain result, so it gets no fit and no
    // scaling here.
    val plainValue = this
    val qualifier = fitQualifier ?: DpQualifier.SMALL_WIDTH
    // The fit is always computed from value, so the key and the result change only with value,
    // never with the receiver.
    val text = value
    val vt = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // plain and plainValue are not part of the key. Only the choice between the fitted value and
    // plainValue depends on them.
    return rememberFitSp(
        DimenCache.buildKey(
            text.toFloat(),
            isLandscape,
            useCache,
            CalcType.FIT,
            qualifier,
            Inverter.DEFAULT,
            inverted,
            vt,
            factor
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        text.toFloat(),
        configuration,
        qualifier,
        Inverter.DEFAULT,
        withScale,
        useCache,
        inverted,
        factor,
        plain = useMatchValue,
        plainValue = plainValue
    )
}

/**
 * Composable - 返回经屏幕适配计算后的px值(Float)，支持比对模式选择朴素的值
 *
 * 以 value 进行适配计算；指定UI模式和qualifier对应的阈值，
 * - 屏幕校验成功 -> 启用朴素值 textSize
 * - 校验失败 -> 不启用朴素值
 *
 * @receiver textSize 朴素的sp值
 *
 * @param value 用于适配计算的原始值
 * @param uiMode 需要进行适配计算的UI模式
 * @param qualifier 筛选条件，满足时启用朴素值
 * @param threshold 阈值
 * @param fitQualifier 用于缩放计算的百分比计算属性 (默认 SMALL_WIDTH)
 * @param withScale 是否计算字体缩放(默认true)
 * @param inverted 是否取反
 *
 * 注意：本质为remember的封装
 * 注意：该扩展函数返回值可能带有字体缩放
 *
 * @return 计算后的px值
 */
@Composable
fun TextUnit.ftsspScreenPlainPx(
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    fitQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    inverted: Boolean = false,
    factor: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiModeType = getCurrentUiModeType()
    val useMatchValue =
        currentUiModeType == uiMode && (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    // The receiver is kept as the plain value and is converted to px further down, so that it
    // matches the px result type.
    val plainValue = this
    val qualifier = fitQualifier ?: DpQualifier.SMALL_WIDTH
    val text = value
    val vt = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFitSpPx(
        DimenCache.buildKey(
            text.toFloat(),
            isLandscape,
            useCache,
            CalcType.FIT,
            qualifier,
            Inverter.DEFAULT,
            inverted,
            vt,
            factor
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        text.toFloat(),
        configuration,
        qualifier,
        Inverter.DEFAULT,
        withScale,
        useCache,
        inverted,
        factor,
        plain = useMatchValue,
        plainValue = with(density) {
            // Since the result is in px, the plain value must be in px as well. Compose's
            // TextUnit.toPx expects an sp receiver.
            plainValue.toPx()
        }
    )
}

/**
 * Composable - 返回经屏幕适配计算后的sp值(TextUnit)，按高度适配，支持像素比对模式选择值
 *
 * 指定UI模式和qualifier对应的阈值，
 * - 屏幕校验成功 -> 使用 matchValue
 * - 校验失败 -> 使用 value
 *
 * @receiver value 原始值
 *
 * @param matchValue 校验成功时替换的原始值
 * @param uiMode 需要进行适配计算的UI模式
 * @param qualifier 筛选条件，满足时使用 matchValue，否则使用 value
 * @param threshold 阈值
 * @param fitQualifier 校验成功时用于缩放计算的百分比计算属性 (默认 HEIGHT)
 * @param withScale 是否计算字体缩放(默认true)
 * @param useCache 是否使用缓存(默认false)
 * @param inverted 是否取反
 *
 * 注意：本质为remember的封装
 * 注意：该扩展函数返回值可能带有字体缩放
 *
 * @return 计算后的sp值
 */
@Composable
fun Number.fthspScreen(
    matchValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    fitQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    inverted: Boolean = false,
    factor: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiModeType = getCurrentUiModeType()
    val useMatchValue =
        currentUiModeType == uiMode && (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    val text = if (useMatchValue) matchValue else this
    // fitQualifier applies only when the match succeeds. Otherwise the fit falls back to HEIGHT,
    // so a failed match scales by height no matter what fitQualifier is.
    val qualifier = if (!useMatchValue || fitQualifier == null) DpQualifier.HEIGHT else fitQualifier
    val vt = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key records the resolved qualifier, so a height-based fit and a width-based fit of the
    // same value are cached separately.
    return rememberFitSp(
        DimenCache.buildKey(
            text.toFloat(),
            isLandscape,
            useCache,
            CalcType.FIT,
            qualifier,
            Inverter.DEFAULT,
            inverted,
            vt,
            factor
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        text.toFloat(),
        configuration,
        qualifier,
        Inverter.DEFAULT,
        withScale,
        useCache,
        inverted,
        factor
    )
}
