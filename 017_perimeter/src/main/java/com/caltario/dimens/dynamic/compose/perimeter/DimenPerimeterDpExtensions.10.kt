package com.caltario.dimens.dynamic.compose.perimeter

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.DpQualifier.HEIGHT
import com.caltario.dimens.dynamic.common.DpQualifier.SMALL_WIDTH
import com.caltario.dimens.dynamic.common.Inverter.DEFAULT
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType.PERIMETER
import com.caltario.dimens.dynamic.core.DimenCache.ValueType.DP
import com.caltario.dimens.dynamic.core.DimenCache.ValueType.PX
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * 周长适配(像素值)，plain 版本：始终以 anotherDp 计算，并传入是否满足条件及本 Dp 的像素值 */
@Composable
fun Dp.prsdpScreenPlainPx(
    anotherDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    extraKey: Float? = null
): Float {
    /* 状态信息 */
    val ctx = LocalContext.current
    // Density feeds densityStamp and the px conversion, so px results depend on density as well as
    // on the layout stamp.
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val isUi = getCurrentUiModeType() == uiModeType
    // The comparison is inclusive, so a qualifier value exactly equal to threshold counts as met.
    // Adaptation also needs the UI mode check to pass.
    val isDpOk = getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    /* 计算条件 */
    val shouldAdaptAndSurpassQualifier = isUi && isDpOk
    // In this plain variant the seed is always anotherDp, whatever the condition. The condition
    // and the receiver in px go to rememberPerimeterPxFromDp as the last two arguments instead of
    // choosing the seed here. For example, 10.dp at density 2.0 is passed as 20f.
    val originValue = anotherDp.toFloat()
    // Defaults to SMALL_WIDTH when valueQualifier is null, while every other function in this file
    // defaults to HEIGHT. Changing it changes both the cache key and the result.
    val actualValueQualifier = valueQualifier ?: SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = PERIMETER
    val inverter = DEFAULT

    /* 缓存 Key */
    val requestKey =
        DimenCache.buildKey(
            value = originValue, isLandscape = isLandscape, isInverted = isInverted,
            calcType = calcType,
            valueQualifier = actualValueQualifier, inverter = inverter, isCached = isCached,
            valueType = PX, extraKey = extraKey
        )
    /* 状态1：状态母体 */
    val rememberStamp = layoutRememberStamp(configuration, ctx)
    // --- 缓存stamp ---
    val densityStamp = pxRememberStamp(rememberStamp, density)

    /* [Step1] 记忆化启动模式计算 */
    return rememberPerimeterPxFromDp(
        requestKey, densityStamp, ctx, density,
        originValue, configuration, actualValueQualifier, inverter, isInverted, isCached,
        extraKey, shouldAdaptAndSurpassQualifier, with(density) { this@prsdpScreenPlainPx.toPx() },
    )
}



/* [Step1-Composable]-step1*/
@Composable
fun Number.prhdpScreen(
    anotherDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    extraKey: Float? = null

): Float {
    /* 状态信息 */
    val ctx = LocalContext.current
    val configuration = LocalConfiguration.current
    // If the current UI mode differs from uiModeType, adaptation is off whatever the qualifier
    // value is.
    val isUi = getCurrentUiModeType() == uiModeType
    val isDpOk = getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    /* 计算条件 */
    val shouldAdaptAndSurpassQualifier = isUi && isDpOk
    val originValue = this.toFloat() // 可能是原始值，也可能是适配后的期望值
    // For example, 16.prhdpScreen(24, ...) seeds with 24 when the UI mode matches and the
    // qualifier meets threshold, and with 16 otherwise. The seed is the key's value, so the two
    // outcomes are cached under different keys.
    val seedDpValue = if (shouldAdaptAndSurpassQualifier) anotherDp.toFloat() else originValue
    // 不满足条件时固定使用 HEIGHT
    val actualValueQualifier = if (shouldAdaptAndSurpassQualifier) valueQualifier ?: HEIGHT else HEIGHT
    // Orientation is part of the key, so portrait and landscape results are cached apart.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = PERIMETER
    val inverter = DEFAULT

    /* 缓存 Key */
    val requestKey =
        DimenCache.buildKey(
            value = seedDpValue, isLandscape = isLandscape, isInverted = isInverted,
            calcType = calcType,
            valueQualifier = actualValueQualifier, inverter = inverter, isCached = isCached,
            valueType = DP, extraKey = extraKey
        )
    /* 状态1：状态母体 */
    val rememberStamp = layoutRememberStamp(configuration, ctx)

    /* [Step1] 记忆化启动模式计算 */
    return rememberPerimeterDp(
        requestKey, rememberStamp, ctx, seedDpValue,
        configuration, actualValueQualifier, inverter, isInverted, isCached, extraKey
    )
}



/* [Step1-Composable]-step1*/
@Composable
fun Number.prhdpScreenPx(
    anotherDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    extraKey: Float? = null

): Float {
    /* 状态信息 */
    val ctx = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUi = getCurrentUiModeType() == uiModeType
    val isDpOk = getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    /* 计算条件 */
    val shouldAdaptAndSurpassQualifier = isUi && isDpOk
    val originValue = this.toFloat() // 可能是原始值，也可能是适配后的期望值
    // The seed rule matches Number.prhdpScreen, but the key is typed PX and the result goes
    // through the density-aware remember path. A DP key and a PX key for the same seed never
    // collide.
    val seedDpValue = if (shouldAdaptAndSurpassQualifier) anotherDp.toFloat() else originValue
    // 不满足条件时固定使用 HEIGHT
    val actualValueQualifier = if (shouldAdaptAndSurpassQualifier) valueQualifier ?: HEIGHT else HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = PERIMETER
    val inverter = DEFAULT

    /* 缓存 Key */
    val requestKey =
        DimenCache.buildKey(
            value = seedDpValue, isLandscape = isLandscape, isInverted = isInverted,
            calcType = calcType,
            valueQualifier = actualValueQualifier, inverter = inverter, isCached = isCached,
            valueType = PX, extraKey = extraKey
        )
    /* 状态1：状态母体 */
    val rememberStamp = layoutRememberStamp(configuration, ctx)
    // --- 缓存stamp ---
    val densityStamp = pxRememberStamp(rememberStamp, density)
    /* [Step1] 记忆化启动模式计算 */
    return rememberPerimeterPxFromDp(
        requestKey, densityStamp, ctx, density,
        seedDpValue, configuration, actualValueQualifier, inverter, isInverted, isCached, extraKey
    )
}


/* [Step1-Composable]-step1*/
@Composable
fun Dp.prhdpScreen(
    anotherDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    extraKey: Float? = null

): Float {
    /* 状态信息 */
    val ctx = LocalContext.current
    val configuration = LocalConfiguration.current
    val isUi = getCurrentUiModeType() == uiModeType
    val isDpOk = getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    /* 计算条件 */
    val shouldAdaptAndSurpassQualifier = isUi && isDpOk
    // The Dp's raw value is used as a Float, with no density conversion, because the key is typed
    // DP.
    val originValue = this.value // 可能是原始值，也可能是适配后的期望值
    val seedDpValue = if (shouldAdaptAndSurpassQualifier) anotherDp.toFloat() else originValue
    // Unlike the Number variants, valueQualifier is honoured even when the condition fails. HEIGHT
    // is used only when it is null.
    val actualValueQualifier = valueQualifier ?: HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = PERIMETER
    val inverter = DEFAULT

    /* 缓存 Key */
    val requestKey =
        DimenCache.buildKey(
            value = seedDpValue, isLandscape = isLandscape, isInverted = isInverted,
            calcType = calcType,
            valueQualifier = actualValueQualifier, inverter = inverter, isCached = isCached,
            valueType = DP, extraKey = extraKey
        )
    /* 状态1：状态母体 */
    val rememberStamp = layoutRememberStamp(configuration, ctx)

    /* [Step1] 记忆化启动模式计算 */
    return rememberPerimeterDp(
        requestKey, rememberStamp, ctx, seedDpValue,
        configuration, actualValueQualifier, inverter, isInverted, isCached, extraKey
    )
}


/* [Step1-Composable]-step1*/
@Composable
fun Dp.prhdpScreenPx(
    anotherDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    extraKey: Float? = null

): Float {
    /* 状态信息 */
    val ctx = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUi = getCurrentUiModeType() == uiModeType
    val isDpOk = getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    /* 计算条件 */
    val shouldAdaptAndSurpassQualifier = isUi && isDpOk
    val originValue = this.value // 可能是原始值，也可能是适配后的期望值
    val seedDpValue = if (shouldAdaptAndSurpassQualifier) anotherDp.toFloat() else originValue
    // As in Dp.prhdpScreen, valueQualifier applies whether or not the condition holds, with HEIGHT
    // as the null fallback.
    val actualValueQualifier = valueQualifier ?: HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = PERIMETER
    val inverter = DEFAULT

    /* 缓存 Key */
    val requestKey =
        DimenCache.buildKey(
            value = seedDpValue, isLandscape = isLandscape, isInverted = isInverted,
            calcType = calcType,
            valueQualifier = actualValueQualifier, inverter = inverter, isCached = isCached,
            valueType = PX, extraKey = extraKey
        )
    /* 状态1：状态母体 */
    val rememberStamp = layoutRememberStamp(configuration, ctx)
    // --- 缓存stamp ---
    val densityStamp = pxRememberStamp(rememberStamp, density)

    /* [Step1] 记忆化启动模式计算 */
    return rememberPerimeterPxFromDp(
        requestKey, densityStamp, ctx, density,
        seedDpValue, configuration, actualValueQualifier, inverter, isInverted, isCached, extraKey
    )
}

/* [Step1-Composable]-step1*/
/**
 * plain 版本：始终以 anotherDp 计算，并传入是否满足条件及本 Dp 值 */
@Composable
fun Dp.prhdpScreenPlain(
    anotherDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    extraKey: Float? = null

): Float {
    /* 状态信息 */
    val ctx = LocalContext.current
    val configuration = LocalConfiguration.current
    val isUi = getCurrentUiModeType() == uiModeType
    val isDpOk = getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    /* 计算条件 */
    val shouldAdaptAndSurpassQualifier = isUi && isDpOk
    // The seed is always anotherDp. The condition result and the receiver Dp are passed unchanged
    // to rememberPerimeterDp and are not part of requestKey.
    val seedDpValue = anotherDp.toFloat()
    val actualValueQualifier = valueQualifier ?: HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = PERIMETER
    val inverter = DEFAULT

    /* 缓存 Key */
    val requestKey =
        DimenCache.buildKey(
            value = seedDpValue, isLandscape = isLandscape, isInverted = isInverted,
            calcType = calcType,
            valueQualifier = actualValueQualifier, inverter = inverter, isCached = isCached,
            valueType = DP, extraKey = extraKey
        )
    /* 状态1：状态母体 */
    val rememberStamp = layoutRememberStamp(configuration, ctx)

    /* [Step1] 记忆化启动模式计算 */
    return rememberPerimeterDp(
        requestKey, rememberStamp, ctx, seedDpValue,
        configuration, actualValueQualifier, inverter, isInverted, isCached, extraKey,
        shouldAdaptAndSurpassQualifier, this
    )
}



/* [Step1-Composable]-step1*/
@Composable
fun Dp.prhdpScreenPlainPx(
    anotherDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    extraKey: Float? = null

): Float {
    /* 状态信息 */
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val isUi = getCurrentUiModeType() == uiModeType
    val isDpOk = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    /* 计算条件 */
    val shouldAdaptAndSurpassQualifier = isUi && isDpOk
    // This is the same as prhdpScreenPlain, but the key is typed PX and the receiver is handed
    // over in px at the current density.
    val seedDpValue = anotherDp.toFloat()
    val actualValueQualifier = valueQualifier ?: HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = PERIMETER
    val inverter = DEFAULT
    /* 缓存 Key */
    val requestKey =
        DimenCache.buildKey(
            value = seedDpValue, isLandscape = isLandscape, isInverted = isInverted,
            calcType = calcType,
            valueQualifier = actualValueQualifier, inverter = inverter, isCached = isCached,
            valueType = PX, extraKey = extraKey
        )
    /* 状态1：状态母体 */
    val rememberStamp = layoutRememberStamp(configuration, ctx)
    // --- 缓存stamp ---
    val densityStamp = pxRememberStamp(rememberStamp, density)
    /* [Step1] 记忆化启动模式计算 */
    return rememberPerimeterPxFromDp(
        requestKey, densityStamp, ctx, density,
        seedDpValue, configuration, actualValueQualifier, inverter, isInverted, isCached, extraKey,
        shouldAdaptAndSurpassQualifier, with(density) { this@prhdpScreenPlainPx.toPx() }
    )
}
