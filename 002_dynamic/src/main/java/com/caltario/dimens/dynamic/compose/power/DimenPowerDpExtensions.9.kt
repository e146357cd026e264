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

/**
 * Scales screenSecondValue when the current UI mode equals uiModeType and the qualifier reading is
 * at least number. Otherwise the receiver's own dp value is scaled. The given subQualifier applies
 * in both cases.
 */
@Composable
fun Dp.pwsdpScreen(
    screenSecondValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    number: Number,
    subQualifier: DpQualifier? = null,
    isAntiAliasing: Boolean = false,
    isIgnoreStatusBarHeight: Boolean = false,
    statusBarHeight: Float? = null
): Dp {
    val powerValue = this.value
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // Both conditions must hold. A matching size under a different UI mode still falls back to the
    // receiver.
    val uiModeMatch = getCurrentUiModeType() == uiModeType
    // The threshold is inclusive: a reading of 600 against a number of 600 counts as in range.
    val qualifierInRange = qualifier.getQualifierValue(configuration) >= number.toFloat()
    val useScreenValue = uiModeMatch && qualifierInRange
    val finalValue = when {
        useScreenValue -> screenSecondValue.toFloat()
        else -> powerValue
    }
    // A null subQualifier scales against smallest width.
    val finalSubQualifier = subQualifier ?: DpQualifier.SMALL_WIDTH
    val stamp = configuration.layoutRememberStamp(context)
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Orientation, anti-aliasing, the status bar inputs and the value type are all part of the
    // key. A dp result is never reused for a px request or for the other orientation.
    val cacheKey = DimenCache.buildKey(
        value = finalValue,
        isLandscape = isLandscape,
        isAntiAliasing = isAntiAliasing,
        calcType = DimenCache.CalcType.POWER,
        subQualifier = finalSubQualifier,
        inverter = Inverter.DEFAULT,
        isIgnoreStatusBarHeight = isIgnoreStatusBarHeight,
        valueType = DimenCache.ValueType.DP,
        statusBarHeight = statusBarHeight
    )
    return rememberPowerDp(
        cacheKey,
        stamp,
        context,
        finalValue,
        configuration,
        finalSubQualifier,
        Inverter.DEFAULT,
        isAntiAliasing,
        isIgnoreStatusBarHeight,
        statusBarHeight
    )
}

/**
 * Uses the same selection and subQualifier rule as the Dp overload above, but returns pixels.
 */
@Composable
fun Dp.pwsdpScreenPx(
    screenSecondValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    number: Number,
    subQualifier: DpQualifier? = null,
    isAntiAliasing: Boolean = false,
    isIgnoreStatusBarHeight: Boolean = false,
    statusBarHeight: Float? = null
): Float {
    val powerValue = this.value
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val uiModeMatch = getCurrentUiModeType() == uiModeType
    val qualifierInRange = qualifier.getQualifierValue(configuration) >= number.toFloat()
    val useScreenValue = uiModeMatch && qualifierInRange
    val finalValue = when {
        useScreenValue -> screenSecondValue.toFloat()
        else -> powerValue
    }
    val finalSubQualifier = subQualifier ?: DpQualifier.SMALL_WIDTH
    val stamp = configuration.layoutRememberStamp(context)
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val cacheKey = DimenCache.buildKey(
        value = finalValue,
        isLandscape = isLandscape,
        isAntiAliasing = isAntiAliasing,
        calcType = DimenCache.CalcType.POWER,
        subQualifier = finalSubQualifier,
        inverter = Inverter.DEFAULT,
        isIgnoreStatusBarHeight = isIgnoreStatusBarHeight,
        valueType = DimenCache.ValueType.PX,
        statusBarHeight = statusBarHeight
    )
    // Px results use a stamp that also takes the density, since the same dp maps to a different
    // pixel count at another density.
    return rememberPowerPxFromDp(
        cacheKey,
        stamp.pxRememberStamp(density),
        context,
        density,
        finalValue,
        configuration,
        finalSubQualifier,
        Inverter.DEFAULT,
        isAntiAliasing,
        isIgnoreStatusBarHeight,
        statusBarHeight
    )
}

/**
 * 环境判定同 [pwsdpScreen]，但参与计算的值始终为 [screenSecondValue]；
 * 是否满足条件与接收者 Dp 一并交给 [rememberPowerDp] 处理。
 */
@Composable
fun Dp.pwsdpScreenPlain(
    screenSecondValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    number: Number,
    subQualifier: DpQualifier? = null,
    isAntiAliasing: Boolean = false,
    isIgnoreStatusBarHeight: Boolean = false,
    statusBarHeight: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val uiModeMatch = getCurrentUiModeType() == uiModeType
    val qualifierInRange = qualifier.getQualifierValue(configuration) >= number.toFloat()
    val useScreenValue = uiModeMatch && qualifierInRange
    // The key and the computation always use screenSecondValue, even when the condition fails. The
    // receiver reaches rememberPowerDp only as the alternative selected by useScreenValue.
    val finalValue = screenSecondValue.toFloat()
    val finalSubQualifier = subQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The key is built from screenSecondValue alone and includes neither useScreenValue nor the
    // receiver's value.
    val cacheKey = DimenCache.buildKey(
        value = finalValue,
        isLandscape = isLandscape,
        isAntiAliasing = isAntiAliasing,
        calcType = DimenCache.CalcType.POWER,
        subQualifier = finalSubQualifier,
        inverter = Inverter.DEFAULT,
        isIgnoreStatusBarHeight = isIgnoreStatusBarHeight,
        valueType = DimenCache.ValueType.DP,
        statusBarHeight = statusBarHeight
    )
    val stamp = configuration.layoutRememberStamp(context)
    return rememberPowerDp(
        cacheKey,
        stamp,
        context,
        finalValue,
        configuration,
        finalSubQualifier,
        Inverter.DEFAULT,
        isAntiAliasing,
        isIgnoreStatusBarHeight,
        statusBarHeight,
        useScreenValue,
        this,
    )
}

/**
 * The receiver is read as a raw dp value.
 */
@Composable
fun Number.pwsdpScreen(
    screenSecondValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    number: Number,
    subQualifier: DpQualifier? = null,
    isAntiAliasing: Boolean = false,
    isIgnoreStatusBarHeight: Boolean = false,
    statusBarHeight: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val uiModeMatch = getCurrentUiModeType() == uiModeType
    val qualifierInRange = qualifier.getQualifierValue(configuration) >= number.toFloat()
    val useScreenValue = uiModeMatch && qualifierInRange
    val finalValue = if (useScreenValue) {
        screenSecondValue.toFloat()
    } else {
        this.toFloat()
    }
    // Unlike the Dp overload, a caller's subQualifier is honoured only when the screen value is
    // chosen. The fallback path always scales against smallest width, whatever was passed.
    val finalSubQualifier = subQualifier.takeIf { useScreenValue }
        ?: DpQualifier.SMALL_WIDTH
    val stamp = configuration.layoutRememberStamp(context)

    val cacheKey = DimenCache.buildKey(
        value = finalValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isAntiAliasing = isAntiAliasing,
        calcType = DimenCache.CalcType.POWER,
        subQualifier = finalSubQualifier,
        inverter = Inverter.DEFAULT,
        isIgnoreStatusBarHeight = isIgnoreStatusBarHeight,
        valueType = DimenCache.ValueType.DP,
        statusBarHeight = statusBarHeight
    )
    return rememberPowerDp(
        cacheKey,
        stamp,
        context,
        finalValue,
        configuration,
        finalSubQualifier,
        Inverter.DEFAULT,
        isAntiAliasing,
        isIgnoreStatusBarHeight,
        statusBarHeight
    )
}

/**
 * Pixel counterpart of the Number overload above, with the same subQualifier rule.
 */
@Composable
fun Number.pwsdpScreenPx(
    screenSecondValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    number: Number,
    subQualifier: DpQualifier? = null,
    isAntiAliasing: Boolean = false,
    isIgnoreStatusBarHeight: Boolean = false,
    statusBarHeight: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val uiModeMatch = getCurrentUiModeType() == uiModeType
    val qualifierInRange = qualifier.getQualifierValue(configuration) >= number.toFloat()
    val useScreenValue = uiModeMatch && qualifierInRange
    val finalValue = if (useScreenValue) {
        screenSecondValue.toFloat()
    } else {
        this.toFloat()
    }
    val finalSubQualifier = subQualifier.takeIf { useScreenValue }
        ?: DpQualifier.SMALL_WIDTH
    val stamp = configuration.layoutRememberStamp(context)

    val cacheKey = DimenCache.buildKey(
        value = finalValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isAntiAliasing = isAntiAliasing,
        calcType = DimenCache.CalcType.POWER,
        subQualifier = finalSubQualifier,
        inverter = Inverter.DEFAULT,
        isIgnoreStatusBarHeight = isIgnoreStatusBarHeight,
        valueType = DimenCache.ValueType.PX,
        statusBarHeight = statusBarHeight
    )
    return rememberPowerPxFromDp(
        cacheKey,
        stamp.pxRememberStamp(density),
        context,
        density,
        finalValue,
        configuration,
        finalSubQualifier,
        Inverter.DEFAULT,
        isAntiAliasing,
        isIgnoreStatusBarHeight,
        statusBarHeight
    )
}

/**
 * 环境判定按完整 qualifier（[qualifierValue] 取值 [qualifier]），
 * 计算按子限定符 [subQualifier]。
 */
@Composable
fun Dp.pwwdpQualifierPlain(
    sw: Number,
    qualifier: DpQualifier,
    qualifierValue: Number,
    subQualifier: DpQualifier? = null,
    isAntiAliasing: Boolean = false,
    isIgnoreStatusBarHeight: Boolean = false,
    statusBarHeight: Float? = null,
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // The comparison is inclusive like the screen variants, but no UI mode is checked.
    val inRange = qualifier.getQualifierValue(configuration) >= qualifierValue.toFloat()
    val powerValue = sw.toFloat()
    // A null subQualifier defaults to WIDTH here, not to SMALL_WIDTH as in the screen variants.
    val resolvedSubQualifier = subQualifier ?: DpQualifier.WIDTH
    val stamp = configuration.layoutRememberStamp(context)

    val cacheKey = DimenCache.buildKey(
        value = powerValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isAntiAliasing = isAntiAliasing,
        calcType = DimenCache.CalcType.POWER,
        subQualifier = resolvedSubQualifier,
        inverter = Inverter.DEFAULT,
        isIgnoreStatusBarHeight = isIgnoreStatusBarHeight,
        valueType = DimenCache.ValueType.DP,
        statusBarHeight = statusBarHeight,
    )
    return rememberPowerDp(
        cacheKey,
        stamp,
        context,
        powerValue,
        configuration,
        resolvedSubQualifier,
        Inverter.DEFAULT,
        isAntiAliasing,
        isIgnoreStatusBarHeight,
        statusBarHeight,
        inRange,
        this,
    )
}

/**
 * Pixel counterpart of pwwdpQualifierPlain: sw is always scaled, and inRange decides between that
 * result and the receiver.
 */
@Composable
fun Dp.pwwdpQualifierPlainPx(
    sw: Number,
    qualifier: DpQualifier,
    qualifierValue: Number,
    subQualifier: DpQualifier? = null,
    isAntiAliasing: Boolean = false,
    isIgnoreStatusBarHeight: Boolean = false,
    statusBarHeight: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val inRange = qualifier.getQualifierValue(configuration) >= qualifierValue.toFloat()
    val powerValue = sw.toFloat()
    val resolvedSubQualifier = subQualifier ?: DpQualifier.WIDTH
    val stamp = configuration.layoutRememberStamp(context)

    val cacheKey = DimenCache.buildKey(
        value = powerValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isAntiAliasing = isAntiAliasing,
        calcType = DimenCache.CalcType.POWER,
        subQualifier = resolvedSubQualifier,
        inverter = Inverter.DEFAULT,
        isIgnoreStatusBarHeight = isIgnoreStatusBarHeight,
        valueType = DimenCache.ValueType.PX,
        statusBarHeight = statusBarHeight,
    )
    // The receiver Dp is converted to px with the current density before it is handed over, so
    // both branches yield pixels.
    return rememberPowerPxFromDp(
        cacheKey,
        stamp.pxRememberStamp(density),
        context,
        density,
        powerValue,
        configuration,
        resolvedSubQualifier,
        Inverter.DEFAULT,
        isAntiAliasing,
        isIgnoreStatusBarHeight,
        statusBarHeight,
        inRange,
        with(density) { this@pwwdpQualifierPlainPx.toPx() },
    )
}
