package com.caltario.dimens.dynamic.compose.logarithmic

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
 * Returns a logarithmically scaled dp size. It swaps in another base size when the current device
 * type matches and the chosen qualifier reaches the threshold.
 */
@Composable
fun Number.loghdpScreen(
    other: Number, // 其他设备
    type: UiModeType, // 目标设备类型
    qualifier: DpQualifier, // 限定符
    value: Number, // 阈值
    qualifier2: DpQualifier? =null, // 限定符2
    inverse: Boolean = false,
    fixed: Boolean = false, // 固定尺寸
    extraSp: Float? = null // 特殊尺寸
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isCurrentDeviceType = getCurrentUiModeType() == type
    // The threshold is inclusive. With value 600, a qualifier reading of exactly 600 counts as a
    // match.
    val isTargetQualifierValue = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val condition = isCurrentDeviceType && isTargetQualifierValue
    // Example: receiver 16, other 24, value 600. On the matching device type, a reading of 720
    // gives time 24. A reading of 599 gives 16, and so does any other device type.
    val time = if (condition) other.toFloat() else toFloat()
    // qualifier2 takes effect only when both checks pass. In every other case the calculation
    // measures against HEIGHT.
    val calcQualifier = if (condition && qualifier2 != null) qualifier2 else DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key carries orientation, the qualifier, fixed, extraSp and ValueType.DP. This separates
    // it from the Px variants' keys built from the same size.
    return rememberLogarithmicDp(
        DimenCache.buildKey(
            time, isLandscape, inverse, DimenCache.CalcType.LOGARITHMIC,
            calcQualifier, Inverter.DEFAULT, fixed, DimenCache.ValueType.DP, extraSp
        ),
        layoutRememberStamp(configuration, context),
        context,
        time,
        configuration,
        calcQualifier,
        Inverter.DEFAULT,
        inverse,
        fixed,
        extraSp
    )
}

/**
 * Same selection as the dp version, but the result is in pixels and depends on LocalDensity.
 */
@Composable
fun Number.loghdpScreenPx(
    other: Number, // 其他设备
    type: UiModeType, // 目标设备类型
    qualifier: DpQualifier, // 限定符
    value: Number, // 阈值
    qualifier2: DpQualifier? =null, // 限定符2
    inverse: Boolean = false,
    fixed: Boolean = false, // 固定尺寸
    extraSp: Float? = null // 特殊尺寸
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isCurrentDeviceType = getCurrentUiModeType() == type
    val isTargetQualifierValue = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val condition = isCurrentDeviceType && isTargetQualifierValue
    val time = if (condition) other.toFloat() else toFloat()
    val calcQualifier = if (condition && qualifier2 != null) qualifier2 else DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The stamp folds the current density into the layout stamp, so a density change alone also
    // refreshes the pixel result.
    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(
            time, isLandscape, inverse, DimenCache.CalcType.LOGARITHMIC,
            calcQualifier, Inverter.DEFAULT, fixed, DimenCache.ValueType.PX, extraSp
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        time,
        configuration,
        calcQualifier,
        Inverter.DEFAULT,
        inverse,
        fixed,
        extraSp
    )
}

@Composable
fun Dp.loghdpScreen(
    other: Number, // 其他设备
    type: UiModeType, // 目标设备类型
    qualifier: DpQualifier, // 限定符
    value: Number, // 阈值
    qualifier2: DpQualifier? =null, // 限定符2
    inverse: Boolean = false,
    fixed: Boolean = false, // 固定尺寸
    extraSp: Float? = null // 特殊尺寸
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isCurrentDeviceType = getCurrentUiModeType() == type
    val isTargetQualifierValue = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val condition = isCurrentDeviceType && isTargetQualifierValue
    // value is the raw dp number, so 16.dp picks the same time as the Number receiver 16.
    val time = if (condition) other.toFloat() else this.value
    // Unlike the Number overload, qualifier2 is used here whether or not the condition holds. Only
    // a null qualifier2 falls back to HEIGHT.
    val calcQualifier = qualifier2 ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberLogarithmicDp(
        DimenCache.buildKey(
            time, isLandscape, inverse, DimenCache.CalcType.LOGARITHMIC,
            calcQualifier, Inverter.DEFAULT, fixed, DimenCache.ValueType.DP, extraSp
        ),
        layoutRememberStamp(configuration, context),
        context,
        time,
        configuration,
        calcQualifier,
        Inverter.DEFAULT,
        inverse,
        fixed,
        extraSp
    )
}

@Composable
fun Dp.loghdpScreenPx(
    other: Number, // 其他设备
    type: UiModeType, // 目标设备类型
    qualifier: DpQualifier, // 限定符
    value: Number, // 阈值
    qualifier2: DpQualifier? =null, // 限定符2
    inverse: Boolean = false,
    fixed: Boolean = false, // 固定尺寸
    extraSp: Float? = null // 特殊尺寸
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isCurrentDeviceType = getCurrentUiModeType() == type
    val isTargetQualifierValue = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val condition = isCurrentDeviceType && isTargetQualifierValue
    val time = if (condition) other.toFloat() else this.value
    val calcQualifier = qualifier2 ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(
            time, isLandscape, inverse, DimenCache.CalcType.LOGARITHMIC,
            calcQualifier, Inverter.DEFAULT, fixed, DimenCache.ValueType.PX, extraSp
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        time,
        configuration,
        calcQualifier,
        Inverter.DEFAULT,
        inverse,
        fixed,
        extraSp
    )
}

// region composable screen-size helpers

@Composable
fun Dp.logsdpScreenPlainPx(
    other: Number, // 其他设备
    type: UiModeType, // 目标设备类型
    qualifier: DpQualifier, // 限定符
    value: Number, // 阈值
    qualifier2: DpQualifier? =null, // 限定符2
    inverse: Boolean = false,
    fixed: Boolean = false, // 固定尺寸
    extraSp: Float? = null // 特殊尺寸
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current

    val isCurrentDeviceType = getCurrentUiModeType() == type
    val isTargetQualifierValue = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val condition = isCurrentDeviceType && isTargetQualifierValue
    // In the Plain variants time is always other. The receiver size and the condition are passed
    // to the remember call separately, so the choice between them is made there, not here.
    val time = other.toFloat()
    // Only this variant falls back to SMALL_WIDTH instead of HEIGHT.
    val calcQualifier = qualifier2 ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The last argument is the receiver converted to pixels with the current density, to match the
    // PX result type.
    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(
            time, isLandscape, inverse, DimenCache.CalcType.LOGARITHMIC,
            calcQualifier, Inverter.DEFAULT, fixed, DimenCache.ValueType.PX, extraSp
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        time,
        configuration,
        calcQualifier,
        Inverter.DEFAULT,
        inverse,
        fixed,
        extraSp,
        condition,
        with(density) { this@logsdpScreenPlainPx.toPx() }
    )
}

/**
 * Unlike loghdpScreen, time here never takes the receiver's size. That size is forwarded together
 * with the condition instead.
 */
@Composable
fun Dp.loghdpScreenPlain(
    other: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    value: Number,
    qualifier2: DpQualifier? =null,
    inverse: Boolean = false,
    fixed: Boolean = false,
    extraSp: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isCurrentDeviceType = getCurrentUiModeType() == type
    val isTargetQualifierValue = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val condition = isCurrentDeviceType && isTargetQualifierValue
    val time = other.toFloat()
    val calcQualifier = qualifier2 ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The receiver Dp itself is passed as the last argument, alongside the condition, for the
    // remember call to use.
    return rememberLogarithmicDp(
        DimenCache.buildKey(
            time, isLandscape, inverse, DimenCache.CalcType.LOGARITHMIC,
            calcQualifier, Inverter.DEFAULT, fixed, DimenCache.ValueType.DP, extraSp
        ),
        layoutRememberStamp(configuration, context),
        context,
        time,
        configuration,
        calcQualifier,
        Inverter.DEFAULT,
        inverse,
        fixed,
        extraSp,
        condition,
        this@loghdpScreenPlain
    )
}

@Composable
fun Dp.loghdpScreenPlainPx(
    other: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    value: Number,
    qualifier2: DpQualifier? =null,
    inverse: Boolean = false,
    fixed: Boolean = false,
    extraSp: Float? = null
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val isCurrentDeviceType = getCurrentUiModeType() == type
    val isTargetQualifierValue = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val condition = isCurrentDeviceType && isTargetQualifierValue
    val time = other.toFloat()
    val calcQualifier = qualifier2 ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(
            time, isLandscape, inverse, DimenCache.CalcType.LOGARITHMIC,
            calcQualifier, Inverter.DEFAULT, fixed, DimenCache.ValueType.PX, extraSp
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        time,
        configuration,
        calcQualifier,
        Inverter.DEFAULT,
        inverse,
        fixed,
        extraSp,
        condition,
        with(density) { this@loghdpScreenPlainPx.toPx() }
    )
}
// endregion
