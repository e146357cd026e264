package com.caltario.dimens.dynamic.compose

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

// Composable helpers that pick a scaled dimension or pixel value according to
// the current UI mode and a screen qualifier threshold.

/* ==================== 公用：按UI模式与阈值选择 ==================== */

/**
 * A变体：dp（缩放）
 * - 当 UI 模式与限定符阈值都满足时使用 anotherNumber，否则使用接收者
 */
@Composable
fun Number.wdpScreen(
    // candidate used when UI mode and qualifier both match
    anotherNumber: Number,
    referNightUiModeType: UiModeType,
    referQualifierValue: DpQualifier,
    parameterNumber: Number,

    parameterQualifier: DpQualifier? = null, // used only when matched; otherwise DpQualifier.WIDTH
    isLandscapeInverted: Boolean = false,
    isMinimum: Boolean = false,
    fallbackStatus: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // This compares the current mode for equality with the referenced mode, so any UiModeType can
    // be the trigger, not only night.
    val isNight = getCurrentUiModeType() == referNightUiModeType
    // The threshold is inclusive. With a qualifier value of 600 and parameterNumber 600 the
    // candidate is chosen, while 599 keeps the receiver.
    val isQualifierMatch = getQualifierValue(referQualifierValue, configuration) >= parameterNumber.toFloat()
    // Both conditions must hold. A matching mode on a screen below the threshold still keeps the
    // receiver.
    val isNightQualifierRefer = isNight && isQualifierMatch
    val numberAfterNight = if (isNightQualifierRefer) anotherNumber.toFloat() else this.toFloat()
    // The custom qualifier applies only together with anotherNumber. When unmatched, the receiver
    // is always scaled against DpQualifier.WIDTH, even if parameterQualifier is given.
    val qualifierAfterNight = if (isNightQualifierRefer && parameterQualifier != null) parameterQualifier else DpQualifier.WIDTH
    // Only ORIENTATION_LANDSCAPE counts, so portrait, square and undefined orientations are all
    // treated as not landscape.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key carries the chosen number and qualifier, so the matched and unmatched results are
    // cached as separate entries.
    val cacheKey = DimenCache.buildKey(
        numberAfterNight,
        isLandscape,
        isLandscapeInverted,
        DimenCache.CalcType.SCALED,
        qualifierAfterNight,
        Inverter.DEFAULT,
        isMinimum,
        DimenCache.ValueType.DP,
        fallbackStatus
    )
    // The stamp comes from the configuration and context, so a configuration change recomputes the
    // remembered value.
    val stamp = layoutRememberStamp(configuration, context)
    return rememberScaledDp(
        cacheKey = cacheKey,
        stamp = stamp,
        context = context,
        refNumber = numberAfterNight, configuration = configuration,
        parameterQualifier = qualifierAfterNight,
        parameterInverter = Inverter.DEFAULT, parameterLandscapeInverted = isLandscapeInverted, parameterMinimum = isMinimum,
        fallbackStatus = fallbackStatus
    )
}


@Composable
fun Number.wdpScreenPx(
    // candidate used when UI mode and qualifier both match
    anotherNumber: Number,
    referNightUiModeType: UiModeType,
    referQualifierValue: DpQualifier,
    parameterNumber: Number,

    parameterQualifier: DpQualifier? = null, // used only when matched; otherwise DpQualifier.WIDTH
    isLandscapeInverted: Boolean = false,
    isMinimum: Boolean = false,
    fallbackStatus: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isNight = getCurrentUiModeType() == referNightUiModeType
    val isQualifierMatch = getQualifierValue(referQualifierValue, configuration) >= parameterNumber.toFloat()
    val isNightQualifierRefer = isNight && isQualifierMatch
    val numberAfterNight = if (isNightQualifierRefer) anotherNumber.toFloat() else this.toFloat()
    val qualifierAfterNight = if (isNightQualifierRefer && parameterQualifier != null) parameterQualifier else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.PX keeps pixel results apart from the dp results of the same number and qualifier.
    val cacheKey = DimenCache.buildKey(
        numberAfterNight,
        isLandscape,
        isLandscapeInverted,
        DimenCache.CalcType.SCALED,
        qualifierAfterNight,
        Inverter.DEFAULT,
        isMinimum,
        DimenCache.ValueType.PX,
        fallbackStatus
    )
    // The layout stamp is combined with density, so a density change alone also refreshes the
    // pixel value.
    val pxStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberScaledPxFromDp(
        cacheKey = cacheKey,
        pxStamp = pxStamp,
        context = context, density = density,
        refNumber = numberAfterNight, configuration = configuration,
        parameterQualifier = qualifierAfterNight, parameterInverter = Inverter.DEFAULT, parameterLandscapeInverted = isLandscapeInverted,
        parameterMinimum = isMinimum, fallbackStatus = fallbackStatus
    )
}

/** B变体：dp（缩放） */
@Composable
fun Dp.wdpScreen(
    anotherNumber: Number,
    referNightUiModeType: UiModeType,
    referQualifierValue: DpQualifier,
    parameterNumber: Number,
    parameterQualifier: DpQualifier? = null,
    isLandscapeInverted: Boolean = false,
    isMinimum: Boolean = false,
    fallbackStatus: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val isNight = getCurrentUiModeType() == referNightUiModeType
    val isQualifierMatch = getQualifierValue(referQualifierValue, configuration) >= parameterNumber.toFloat()
    val isNightQualifierRefer = isNight && isQualifierMatch
    // A Dp receiver contributes its dp count. For example, 16.dp is scaled as the number 16.
    val numberAfterNight = if (isNightQualifierRefer) anotherNumber.toFloat() else this@wdpScreen.value
    // Unlike the Number variants, parameterQualifier is used whether or not the condition matched.
    // It falls back to DpQualifier.WIDTH only when null.
    val qualifierAfterNight = parameterQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        numberAfterNight,
        isLandscape,
        isLandscapeInverted,
        DimenCache.CalcType.SCALED,
        qualifierAfterNight,
        Inverter.DEFAULT,
        isMinimum,
        DimenCache.ValueType.DP,
        fallbackStatus
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberScaledDp(
        cacheKey = cacheKey,
        stamp = stamp,
        context = context,
        refNumber = numberAfterNight, configuration = configuration,
        parameterQualifier = qualifierAfterNight,
        parameterInverter = Inverter.DEFAULT, parameterLandscapeInverted = isLandscapeInverted, parameterMinimum = isMinimum,
        fallbackStatus = fallbackStatus
    )
}

@Composable
fun Dp.wdpScreenPx(
    anotherNumber: Number,
    referNightUiModeType: UiModeType,
    referQualifierValue: DpQualifier,
    parameterNumber: Number,
    parameterQualifier: DpQualifier? = null,
    isLandscapeInverted: Boolean = false,
    isMinimum: Boolean = false,
    fallbackStatus: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isNight = getCurrentUiModeType() == referNightUiModeType
    val isQualifierMatch = getQualifierValue(referQualifierValue, configuration) >= parameterNumber.toFloat()
    val isNightQualifierRefer = isNight && isQualifierMatch
    // The receiver's dp count is the unmatched number here, for example 16.dp scales as 16.
    val numberAfterNight = if (isNightQualifierRefer) anotherNumber.toFloat() else this@wdpScreenPx.value
    // The qualifier is chosen independently of the match, so it also applies to the receiver.
    val qualifierAfterNight = parameterQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        numberAfterNight,
        isLandscape,
        isLandscapeInverted,
        DimenCache.CalcType.SCALED,
        qualifierAfterNight,
        Inverter.DEFAULT,
        isMinimum,
        DimenCache.ValueType.PX,
        fallbackStatus
    )
    val pxStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberScaledPxFromDp(
        cacheKey = cacheKey,
        pxStamp = pxStamp,
        context = context, density = density,
        refNumber = numberAfterNight, configuration = configuration,
        parameterQualifier = qualifierAfterNight, parameterInverter = Inverter.DEFAULT, parameterLandscapeInverted = isLandscapeInverted,
        parameterMinimum = isMinimum, fallbackStatus = fallbackStatus
    )
}

// Plain 变体：满足条件时直接使用接收者，否则缩放 anotherNumber
@Composable
fun Dp.wdpScreenPlain(
    anotherNumber: Number,
    referNightUiModeType: UiModeType,
    referQualifierValue: DpQualifier,
    parameterNumber: Number,
    parameterQualifier: DpQualifier? = null,
    isLandscapeInverted: Boolean = false,
    isMinimum: Boolean = false,
    fallbackStatus: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isNight = getCurrentUiModeType() == referNightUiModeType
    val isQualifierMatch = getQualifierValue(referQualifierValue, configuration) >= parameterNumber.toFloat()
    val isNightQualifierRefer = isNight && isQualifierMatch
    // The scaled candidate is always anotherNumber. The receiver is never scaled here and only
    // travels as plainDimen.
    val refNumber = anotherNumber.toFloat()
    val qualifierAfterNight = parameterQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key is built from anotherNumber alone. The match flag and the receiver are not part of
    // it.
    val cacheKey = DimenCache.buildKey(
        refNumber,
        isLandscape,
        isLandscapeInverted,
        DimenCache.CalcType.SCALED,
        qualifierAfterNight,
        Inverter.DEFAULT,
        isMinimum,
        DimenCache.ValueType.DP,
        fallbackStatus
    )
    val stamp = layoutRememberStamp(configuration, context)
    // The match flag and the receiver are forwarded, so rememberScaledDp decides between the
    // unscaled receiver and the scaled anotherNumber.
    return rememberScaledDp(
        cacheKey = cacheKey,
        stamp = stamp,
        context = context,
        refNumber = refNumber, configuration = configuration,
        parameterQualifier = qualifierAfterNight,
        parameterInverter = Inverter.DEFAULT, parameterLandscapeInverted = isLandscapeInverted, parameterMinimum = isMinimum,
        fallbackStatus = fallbackStatus, isReferPlain = isNightQualifierRefer, plainDimen = this
    )
}
@Composable
fun Dp.wdpScreenPlainPx(
    anotherNumber: Number,
    referNightUiModeType: UiModeType,
    referQualifierValue: DpQualifier,
    parameterNumber: Number,
    parameterQualifier: DpQualifier? = null,
    isLandscapeInverted: Boolean = false,
    isMinimum: Boolean = false,
    fallbackStatus: Float? = null
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val isNight = getCurrentUiModeType() == referNightUiModeType
    val isQualifierMatch = getQualifierValue(referQualifierValue, configuration) >= parameterNumber.toFloat()
    val isNightQualifierRefer = isNight && isQualifierMatch
    // As in the Dp variant, only anotherNumber is scaled. The receiver is passed through as a
    // plain value.
    val refNumber = anotherNumber.toFloat()
    val qualifierAfterNight = parameterQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        refNumber,
        isLandscape,
        isLandscapeInverted,
        DimenCache.CalcType.SCALED,
        qualifierAfterNight,
        Inverter.DEFAULT,
        isMinimum,
        DimenCache.ValueType.PX,
        fallbackStatus
    )
    // Density feeds both the stamp and the plainDimen conversion below, so both follow a density
    // change.
    val pxStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberScaledPxFromDp(
        cacheKey = cacheKey,
        pxStamp = pxStamp,
        context = context, density = density,
        refNumber = refNumber, configuration = configuration,
        parameterQualifier = qualifierAfterNight, parameterInverter = Inverter.DEFAULT, parameterLandscapeInverted = isLandscapeInverted,
        parameterMinimum = isMinimum, fallbackStatus = fallbackStatus, isReferPlain = isNightQualifierRefer,
        plainDimen = with(density) { this@wdpScreenPlainPx.toPx() }
    )
}

// Plain 变体：在两个固定 Dp 之间选择
@Composable
fun Dp.wdpScreenPlain(
    anotherDp: Dp,
    referNightUiModeType: UiModeType,
    referQualifierValue: DpQualifier,
    parameterNumber: Number
): Dp {
    // This overload does no scaling and no caching, and only picks between two fixed Dp values.
    val configuration = LocalConfiguration.current
    val isNight = getCurrentUiModeType() == referNightUiModeType
    val isQualifierMatch = getQualifierValue(referQualifierValue, configuration) >= parameterNumber.toFloat()
    val isNightQualifierRefer = isNight && isQualifierMatch
    // When the condition does not match, the receiver is returned exactly as given.
    return if (isNightQualifierRefer) anotherDp else this@wdpScreenPlain
}
@Composable
fun Dp.wdpScreenPlainPx(
    anotherDp: Dp,
    referNightUiModeType: UiModeType,
    referQualifierValue: DpQualifier,
    parameterNumber: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isNight = getCurrentUiModeType() == referNightUiModeType
    val isQualifierMatch = getQualifierValue(referQualifierValue, configuration) >= parameterNumber.toFloat()
    val isNightQualifierRefer = isNight && isQualifierMatch
    // The chosen Dp is converted with the current density. For example, 16.dp at density 2.0 gives
    // 32f.
    return with(density) {
        if (isNightQualifierRefer) anotherDp.toPx() else this@wdpScreenPlainPx.toPx()
    }
}
