package com.caltario.dimens.dynamic.compose.fill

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

// Functions that compute fill dp and px values for screen-based qualifiers.
// The helpers they call, such as getQualifierValue, rememberFillDp and
// rememberFillPxFromDp, are declared in the same package elsewhere.

@Composable
fun flwdpScreen(
    dp: Number,
    altDp: Number,
    uiMode: UiModeType,
    qualifierType: DpQualifier, // 限定符类型
    threshold: Number, // 限定符阈值
    fillQualifier: DpQualifier? = null,
    inverse: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val currentUiMode = getCurrentUiModeType()
    val isUiModeMatch = currentUiMode == uiMode
    val qualifierValue = getQualifierValue(qualifierType, configuration)
    // The comparison is inclusive, so a threshold of 600 matches a qualifier value of exactly 600.
    // Both sides are compared as Float, so Long or Double thresholds are first converted with
    // toFloat and may be rounded.
    val isThresholdMatched = qualifierValue >= threshold.toFloat()

    // altDp is chosen only when the ui mode and the threshold both match. If either one fails, dp
    // is used.
    val isConditionMatched = isUiModeMatch && isThresholdMatched
    val finalValue = if (isConditionMatched) altDp.toFloat() else dp.toFloat()
    // When the condition fails, the qualifier is always WIDTH and fillQualifier is ignored. When
    // it holds, a null fillQualifier also falls back to WIDTH.
    val finalFillQualifier = when {
        !isConditionMatched -> DpQualifier.WIDTH
        else                -> fillQualifier ?: DpQualifier.WIDTH
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val calcType = DimenCache.CalcType.FILL
    val type = DimenCache.ValueType.DP
    // The key is built from the resolved value and qualifier, not from the raw dp and altDp. It
    // also carries orientation, inverse, rounding, extra and the DP value type.
    val key = DimenCache.buildKey(
        finalValue,
        isLandscape,
        inverse,
        calcType,
        finalFillQualifier,
        inverter,
        round,
        type,
        extra,
    )
    // The layout stamp is derived from the configuration and the context. It is passed to
    // rememberFillDp next to the key.
    val layoutStamp = layoutRememberStamp(configuration, context)
    return rememberFillDp(
        key,
        layoutStamp,
        context,
        finalValue,
        configuration,
        finalFillQualifier,
        inverter,
        inverse,
        round,
        extra,
    )
}

/**
 * This overload makes the same dp/altDp and qualifier choice as flwdpScreen. The result comes from
 * rememberFillPxFromDp, which also gets the current density.
 */
@Composable
fun flwdpScreenPx(
    dp: Number,
    altDp: Number,
    uiMode: UiModeType,
    qualifierType: DpQualifier,
    threshold: Number,
    fillQualifier: DpQualifier? = null,
    inverse: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()
    val isUiModeMatch = currentUiMode == uiMode
    val qualifierValue = getQualifierValue(qualifierType, configuration)
    val isThresholdMatched = qualifierValue >= threshold.toFloat()

    val isConditionMatched = isUiModeMatch && isThresholdMatched
    val finalValue = if (isConditionMatched) altDp.toFloat() else dp.toFloat()
    val finalFillQualifier = when {
        !isConditionMatched -> DpQualifier.WIDTH
        else                -> fillQualifier ?: DpQualifier.WIDTH
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val calcType = DimenCache.CalcType.FILL
    val type = DimenCache.ValueType.PX
    val key = DimenCache.buildKey(
        finalValue,
        isLandscape,
        inverse,
        calcType,
        finalFillQualifier,
        inverter,
        round,
        type,
        extra,
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    // The px stamp combines the layout stamp with the current density. The dp variants never read
    // density.
    val pxStamp = pxRememberStamp(layoutStamp, density)
    return rememberFillPxFromDp(
        key,
        pxStamp,
        context,
        density,
        finalValue,
        configuration,
        finalFillQualifier,
        inverter,
        inverse,
        round,
        extra,
    )
}

/**
 * In this overload dp is a Dp, so the fallback value is its raw dp.value.
 */
@Composable
fun flwdpScreen(
    dp: Dp,
    altDp: Number,
    uiMode: UiModeType,
    qualifierType: DpQualifier, // 限定符类型
    threshold: Number, // 限定符阈值
    fillQualifier: DpQualifier? = null,
    inverse: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val currentUiMode = getCurrentUiModeType()
    val isUiModeMatch = currentUiMode == uiMode
    val qualifierValue = getQualifierValue(qualifierType, configuration)
    val isThresholdMatched = qualifierValue >= threshold.toFloat()

    val isConditionMatched = isUiModeMatch && isThresholdMatched
    val finalValue = if (isConditionMatched) altDp.toFloat() else dp.value
    // Unlike the Number overloads, fillQualifier applies whether or not the condition matched.
    // Null still means WIDTH.
    val finalFillQualifier = fillQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val calcType = DimenCache.CalcType.FILL
    val type = DimenCache.ValueType.DP
    val key = DimenCache.buildKey(
        finalValue,
        isLandscape,
        inverse,
        calcType,
        finalFillQualifier,
        inverter,
        round,
        type,
        extra,
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    return rememberFillDp(
        key,
        layoutStamp,
        context,
        finalValue,
        configuration,
        finalFillQualifier,
        inverter,
        inverse,
        round,
        extra,
    )
}

@Composable
fun flwdpScreenPx(
    dp: Dp,
    altDp: Number,
    uiMode: UiModeType,
    qualifierType: DpQualifier,
    threshold: Number,
    fillQualifier: DpQualifier? = null,
    inverse: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()
    val isUiModeMatch = currentUiMode == uiMode
    val qualifierValue = getQualifierValue(qualifierType, configuration)
    val isThresholdMatched = qualifierValue >= threshold.toFloat()

    val isConditionMatched = isUiModeMatch && isThresholdMatched
    val finalValue = if (isConditionMatched) altDp.toFloat() else dp.value
    // As in the Dp overload of flwdpScreen, the qualifier does not depend on the match, and null
    // means WIDTH.
    val finalFillQualifier = fillQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val calcType = DimenCache.CalcType.FILL
    val type = DimenCache.ValueType.PX
    val key = DimenCache.buildKey(
        finalValue,
        isLandscape,
        inverse,
        calcType,
        finalFillQualifier,
        inverter,
        round,
        type,
        extra,
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    val pxStamp = pxRememberStamp(layoutStamp, density)
    return rememberFillPxFromDp(
        key,
        pxStamp,
        context,
        density,
        finalValue,
        configuration,
        finalFillQualifier,
        inverter,
        inverse,
        round,
        extra,
    )
}

/**
 * This variant takes the same inputs as flwdpScreen with a Dp. It hands the match result and the
 * dp fallback to rememberFillDp instead of choosing one value itself.
 */
@Composable
fun flwdpScreenPlain(
    dp: Dp,
    altDp: Number,
    uiMode: UiModeType,
    qualifierType: DpQualifier,
    threshold: Number,
    fillQualifier: DpQualifier? = null,
    inverse: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val currentUiMode = getCurrentUiModeType()
    val isUiModeMatch = currentUiMode == uiMode
    val qualifierValue = getQualifierValue(qualifierType, configuration)
    val isThresholdMatched = qualifierValue >= threshold.toFloat()

    val isConditionMatched = isUiModeMatch && isThresholdMatched
    // The value and the key always use altDp, whatever the ui mode or threshold.
    // isConditionMatched is computed here only so it can be passed on.
    val finalValue = altDp.toFloat()
    val finalFillQualifier = fillQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val calcType = DimenCache.CalcType.FILL
    val type = DimenCache.ValueType.DP
    val key = DimenCache.buildKey(
        finalValue,
        isLandscape,
        inverse,
        calcType,
        finalFillQualifier,
        inverter,
        round,
        type,
        extra,
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    return rememberFillDp(
        key,
        layoutStamp,
        context,
        finalValue,
        configuration,
        finalFillQualifier,
        inverter,
        inverse,
        round,
        extra,
        isConditionMatched,
        dp,
    )
}

/**
 * This is the px counterpart of flwdpScreenPlain. It resolves through rememberFillPxFromDp using a
 * density-aware stamp.
 */
@Composable
fun flwdpScreenPlainPx(
    dp: Dp,
    altDp: Number,
    uiMode: UiModeType,
    qualifierType: DpQualifier,
    threshold: Number,
    fillQualifier: DpQualifier? = null,
    inverse: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val currentUiMode = getCurrentUiModeType()
    val isUiModeMatch = currentUiMode == uiMode
    val qualifierValue = getQualifierValue(qualifierType, configuration)
    val isThresholdMatched = qualifierValue >= threshold.toFloat()

    val isConditionMatched = isUiModeMatch && isThresholdMatched
    // As in flwdpScreenPlain, altDp is used unconditionally for the value and the key.
    val finalValue = altDp.toFloat()
    val finalFillQualifier = fillQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val calcType = DimenCache.CalcType.FILL
    val type = DimenCache.ValueType.PX
    val key = DimenCache.buildKey(
        finalValue,
        isLandscape,
        inverse,
        calcType,
        finalFillQualifier,
        inverter,
        round,
        type,
        extra,
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    val pxStamp = pxRememberStamp(layoutStamp, density)
    // The dp fallback is converted to px with the current density before it is passed. finalValue
    // is passed unconverted, together with density.
    return rememberFillPxFromDp(
        key,
        pxStamp,
        context,
        density,
        finalValue,
        configuration,
        finalFillQualifier,
        inverter,
        inverse,
        round,
        extra,
        isConditionMatched,
        with(density) { dp.toPx() },
    )
}
