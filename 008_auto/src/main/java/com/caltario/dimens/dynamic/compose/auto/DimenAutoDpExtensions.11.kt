package com.caltario.dimens.dynamic.compose.auto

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
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Screen-based awdp functions: the value is picked from the current UI mode
// and a qualifier threshold, then computed as an automatic dp or pixel value.

@Composable
fun Number.awdpScreen(
    default: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    refQualifier: DpQualifier? = null,
    isCrop: Boolean = false,
    unCalcMax: Boolean = false,
    uiRef: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val modeMatched = currentUiModeType == uiModeType
    // The threshold is inclusive: a qualifier value of exactly 600 against a qualifierValue of 600
    // counts as a match.
    val qualifierMatched = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    // Both the UI mode and the qualifier threshold have to match to use the alternative value
    val matched = modeMatched && qualifierMatched
    // For example, 16.awdpScreen(24, ...) computes from 24f when both conditions match, and from
    // the receiver's 16f otherwise.
    val baseValue = if (matched) default.toFloat() else toFloat()
    // refQualifier is only honoured for the matched value. An unmatched value is always scaled
    // against WIDTH, whatever refQualifier says.
    val actualQualifier = if (matched) refQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    // ValueType.DP keeps this entry apart from the PX entry built from the same inputs, so dp and
    // pixel results never share a cached value.
    val key = DimenCache.buildKey(
        baseValue,
        isLandscape,
        isCrop,
        calcType,
        actualQualifier,
        inverter,
        unCalcMax,
        DimenCache.ValueType.DP,
        uiRef
    )
    // The stamp comes from the configuration and context, so a configuration change yields a new
    // stamp for the remembered value.
    val stamp = layoutRememberStamp(configuration, context)
    return rememberAutoDp(
        key,
        stamp,
        context,
        baseValue,
        configuration,
        actualQualifier,
        inverter,
        isCrop,
        unCalcMax,
        uiRef
    )
}

/**
 * Pixel counterpart of Number.awdpScreen, with the same matching and qualifier rules. The result
 * is a Float in pixels for the current LocalDensity.
 */
@Composable
fun Number.awdpScreenPx(
    default: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    refQualifier: DpQualifier? = null,
    isCrop: Boolean = false,
    unCalcMax: Boolean = false,
    uiRef: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val localDensity = LocalDensity.current
    val modeMatched = currentUiModeType == uiModeType
    val qualifierMatched = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val matched = modeMatched && qualifierMatched
    val baseValue = if (matched) default.toFloat() else toFloat()
    val actualQualifier = if (matched) refQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    // The stamp wraps the layout stamp with the current density, so the pixel result also depends
    // on density and not only on layout.
    return rememberAutoPxFromDp(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            isCrop,
            calcType,
            actualQualifier,
            inverter,
            unCalcMax,
            DimenCache.ValueType.PX,
            uiRef
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), localDensity),
        context,
        localDensity,
        baseValue,
        configuration,
        actualQualifier,
        inverter,
        isCrop,
        unCalcMax,
        uiRef
    )
}


/**
 * Dp receiver variant. Unlike the Number variant, refQualifier, or WIDTH when it is null, applies
 * whether or not the condition matches.
 */
@Composable
fun Dp.awdpScreen(
    default: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    refQualifier: DpQualifier? = null,
    isCrop: Boolean = false,
    unCalcMax: Boolean = false,
    uiRef: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val modeMatched = currentUiModeType == uiModeType
    val qualifierMatched = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    // The alternative value is read as a raw dp number: default 24 becomes 24.dp.
    val baseValue = if (modeMatched && qualifierMatched) Dp(default.toFloat()) else this
    val actualQualifier = refQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    // The key holds the raw dp number, so 24.dp and the Number 24 build the same key for otherwise
    // equal arguments.
    val key = DimenCache.buildKey(
        baseValue.value,
        isLandscape,
        isCrop,
        calcType,
        actualQualifier,
        inverter,
        unCalcMax,
        DimenCache.ValueType.DP,
        uiRef
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberAutoDp(
        key,
        stamp,
        context,
        baseValue.value,
        configuration,
        actualQualifier,
        inverter,
        isCrop,
        unCalcMax,
        uiRef
    )
}

/**
 * Pixel counterpart of Dp.awdpScreen. refQualifier applies regardless of the match, as in the dp
 * version.
 */
@Composable
fun Dp.awdpScreenPx(
    default: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    refQualifier: DpQualifier? = null,
    isCrop: Boolean = false,
    unCalcMax: Boolean = false,
    uiRef: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val localDensity = LocalDensity.current
    val modeMatched = currentUiModeType == uiModeType
    val qualifierMatched = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val baseValue = if (modeMatched && qualifierMatched) Dp(default.toFloat()) else this
    val actualQualifier = refQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    return rememberAutoPxFromDp(
        DimenCache.buildKey(
            baseValue.value,
            isLandscape,
            isCrop,
            calcType,
            actualQualifier,
            inverter,
            unCalcMax,
            DimenCache.ValueType.PX,
            uiRef
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), localDensity),
        context,
        localDensity,
        baseValue.value,
        configuration,
        actualQualifier,
        inverter,
        isCrop,
        unCalcMax,
        uiRef
    )
}
// ==================== awdp 函数（Plain 版）====================

/**
 * awdp Plain 版：Dp.awdpScreenPlain()
 * 计算基于 default，条件匹配时交由 remember 函数使用接收者的值
 */
@Composable
fun Dp.awdpScreenPlain(
    default: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    refQualifier: DpQualifier? = null,
    isCrop: Boolean = false,
    unCalcMax: Boolean = false,
    uiRef: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val modeMatched = currentUiModeType == uiModeType
    val qualifierMatched = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    // usePlain is handed to rememberAutoDp together with the receiver, so the choice between the
    // computed and the plain value happens there.
    val usePlain = modeMatched && qualifierMatched
    // Unlike the non-Plain variants, the computed base is always default, never the receiver.
    val baseValue = default.toFloat()
    val actualQualifier = refQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    // The key is built from default and the call arguments alone. Neither usePlain nor the
    // receiver is part of it.
    val key = DimenCache.buildKey(
        baseValue,
        isLandscape,
        isCrop,
        calcType,
        actualQualifier,
        inverter,
        unCalcMax,
        DimenCache.ValueType.DP,
        uiRef
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberAutoDp(
        key,
        stamp,
        context,
        baseValue,
        configuration,
        actualQualifier,
        inverter,
        isCrop,
        unCalcMax,
        uiRef,
        usePlain,
        this
    )
}

/**
 * Pixel counterpart of Dp.awdpScreenPlain. The base is always default, and the receiver is
 * converted to pixels at the current density before it is passed on.
 */
@Composable
fun Dp.awdpScreenPlainPx(
    default: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    refQualifier: DpQualifier? = null,
    isCrop: Boolean = false,
    unCalcMax: Boolean = false,
    uiRef: Float? = null
): Float {
    val context = LocalContext.current
    val localDensity = LocalDensity.current
    val configuration = LocalConfiguration.current
    val modeMatched = currentUiModeType == uiModeType
    val qualifierMatched = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val usePlain = modeMatched && qualifierMatched
    val baseValue = default.toFloat()
    val actualQualifier = refQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    // The receiver is converted with the same LocalDensity that feeds the stamp, so the plain
    // value and the computed value are in the same pixel scale.
    return rememberAutoPxFromDp(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            isCrop,
            calcType,
            actualQualifier,
            inverter,
            unCalcMax,
            DimenCache.ValueType.PX,
            uiRef
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), localDensity),
        context,
        localDensity,
        baseValue,
        configuration,
        actualQualifier,
        inverter,
        isCrop,
        unCalcMax,
        uiRef,
        usePlain,
        with(localDensity) { this@awdpScreenPlainPx.toPx() }
    )
}
