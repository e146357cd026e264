package com.caltario.dimens.dynamic.compose.perimeter

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp


/**
 * perimeterRotatePx 的简化扩展函数，用于快速使用 Rotate .px 适配系数。
 *
 * 适用于 rotate 场景：期望用户自行对 px 值进行流式布局
 */
@Composable
fun Int.prwdpRotatePx(
    rotateValue: Number,
    dpQualifier: DpQualifier = DpQualifier.WIDTH,
    rotateOrientation: Orientation = Orientation.LANDSCAPE,
    withinMaxRange: Boolean = false,
    resetContentScale: Boolean = false,
    maxRange: Float? = null
): Float {
    // 计算 值
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Any orientation other than LANDSCAPE or PORTRAIT never counts as rotated, so the receiver
    // value is used.
    val isRotate = when (rotateOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // 未处于旋转方向时使用接收者的值，并固定按宽度计算
    val dpValue: Float = if (!isRotate) this.toFloat() else rotateValue.toFloat()
    // When the current orientation does not match rotateOrientation, the dpQualifier argument is
    // ignored and width is used. The qualifier therefore applies only to rotateValue. The Dp
    // receiver overloads keep dpQualifier in both cases.
    @Suppress("NAME_SHADOWING") val dpQualifier = if (!isRotate) DpQualifier.WIDTH else dpQualifier
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType: CalcType = CalcType.PERIMETER
    val valueType: ValueType = ValueType.PX
    val inverter: Inverter = Inverter.DEFAULT
    // The store key is built from the resolved dpValue and qualifier, so the receiver value and
    // rotateValue land in separate entries. isLandscape keeps the same dp apart per orientation.
    val keyForStore = DimenCache.buildKey(dpValue, isLandscape, withinMaxRange, calcType, dpQualifier, inverter, resetContentScale, valueType, maxRange)
    // Px results depend on density as well as layout, so density is folded into the remember stamp
    // and the stamp changes when density does.
    val keyForRemember = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    // 调用
    return rememberPerimeterPxFromDp(
        keyForStore,
        keyForRemember,
        context,
        density,
        dpValue,
        configuration,
        dpQualifier,
        inverter,
        withinMaxRange,
        resetContentScale,
        maxRange
    )
}


/**
 * Dp result of the rotate adapter. The receiver's dp is used unless the current orientation
 * matches rotateOrientation, in which case rotateValue replaces it. dpQualifier applies either
 * way. For example, 16.dp with rotateValue 24 in landscape computes from 24, and in portrait from
 * 16.
 */
@Composable
fun Dp.prwdpRotate(
    rotateValue: Number,
    dpQualifier: DpQualifier = DpQualifier.WIDTH,
    rotateOrientation: Orientation = Orientation.LANDSCAPE,
    withinMaxRange: Boolean = false,
    resetContentScale: Boolean = false,
    maxRange: Float? = null
): Dp {
    // 计算 值
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    var dpValue = this.value
    val isRotate = when (rotateOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    if (isRotate) {
        dpValue = rotateValue.toFloat()
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType: CalcType = CalcType.PERIMETER
    val valueType: ValueType = ValueType.DP
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(dpValue, isLandscape, withinMaxRange, calcType, dpQualifier, inverter, resetContentScale, valueType, maxRange)
    // The result stays in dp, so unlike the px variants the remember stamp covers layout only and
    // leaves out density.
    val valueForRemember = layoutRememberStamp(configuration, context)

    // 调用
    return rememberPerimeterDp(
        key,
        valueForRemember,
        context,
        dpValue,
        configuration,
        dpQualifier,
        inverter,
        withinMaxRange,
        resetContentScale,
        maxRange
    )
}


/**
 * perimeterRotatePx 的简化扩展函数，用于快速使用 Rotate .px 适配系数。
 *
 * 适用于 rotate 场景：期望用户自行对 px 值进行流式布局
 */
@Composable
fun Dp.prwdpRotatePx(
    rotateValue: Number,
    dpQualifier: DpQualifier = DpQualifier.WIDTH,
    rotateOrientation: Orientation = Orientation.LANDSCAPE,
    withinMaxRange: Boolean = false,
    resetContentScale: Boolean = false,
    maxRange: Float? = null
): Float {
    // 计算 值
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Starts from the receiver's dp value and is replaced by rotateValue only when rotated. Unlike
    // the Int overload, the caller's dpQualifier is kept when not rotated.
    var dpValue = this.value
    val isRotate = when (rotateOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    if (isRotate) {
        dpValue = rotateValue.toFloat()
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType: CalcType = CalcType.PERIMETER
    val valueType: ValueType = ValueType.PX
    val inverter = Inverter.DEFAULT
    val keyForStore = DimenCache.buildKey(dpValue, isLandscape, withinMaxRange, calcType, dpQualifier, inverter, resetContentScale, valueType, maxRange)
    // As with the Int overload, density joins the layout stamp because the result is in px.
    val keyForRemember = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    // 调用
    return rememberPerimeterPxFromDp(
        keyForStore,
        keyForRemember,
        context,
        density,
        dpValue,
        configuration,
        dpQualifier,
        inverter,
        withinMaxRange,
        resetContentScale,
        maxRange
    )
}


/**
 * 非规则的兼容处理 Perimeter dp
 *
 * 当面未做流式布局到并且不想直接使用 px 时可以使用这种方案，
 * 例如某些插件控件要求传入 x,y 坐标这个时候能通过这个获取的 dp 进行转换到 px 实现需求
 *
 * 适用于 plain 的场景，期望使用源生单位，例如 dp 然后解析为 px 使用时
 *
 */
@Composable
fun Dp.prwdpRotatePlain(
    rotateValue: Number,
    dpQualifier: DpQualifier = DpQualifier.WIDTH,
    rotateOrientation: Orientation = Orientation.LANDSCAPE,
    withinMaxRange: Boolean = false,
    resetContentScale: Boolean = false,
    maxRange: Float? = null
): Dp {
    // 计算 值
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isRotate = when (rotateOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Unlike prwdpRotate, the choice between rotateValue and the receiver is not made here.
    // dpValue is always rotateValue, and both isRotate and the receiver go to rememberPerimeterDp.
    val dpValue = rotateValue.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType: CalcType = CalcType.PERIMETER
    val valueType: ValueType = ValueType.DP
    val inverter = Inverter.DEFAULT
    val keyForStore = DimenCache.buildKey(dpValue, isLandscape, withinMaxRange, calcType, dpQualifier, inverter, resetContentScale, valueType, maxRange)
    // Layout-only stamp, because the plain variant returns dp.
    val keyForRemember = layoutRememberStamp(configuration, context)

    // 调用：接收者的值作为旋转时使用的值传入
    return rememberPerimeterDp(
        keyForStore,
        keyForRemember,
        context,
        dpValue,
        configuration,
        dpQualifier,
        inverter,
        withinMaxRange,
        resetContentScale,
        maxRange,
        isRotate,
        this
    )
}


/**
 * 非规则的兼容处理 Perimeter dp.px
 *
 * 按照 inPxDp 值方式处理，但进行了一次 dp 解析为 px 的转换
 *
 */
@Composable
fun Dp.prwdpRotatePlainPx(
    rotateValue: Number,
    dpQualifier: DpQualifier = DpQualifier.WIDTH,
    rotateOrientation: Orientation = Orientation.LANDSCAPE,
    withinMaxRange: Boolean = false,
    resetContentScale: Boolean = false,
    maxRange: Float? = null
): Float {
    // 计算 值
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isRotate = when (rotateOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // dpValue is always rotateValue. The receiver is converted to px with the current density
    // before it is passed on with isRotate, so it follows the same density that keyForRemember is
    // stamped with.
    val dpValue = rotateValue.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType: CalcType = CalcType.PERIMETER
    val valueType: ValueType = ValueType.PX
    val inverter = Inverter.DEFAULT
    val keyForStore = DimenCache.buildKey(dpValue, isLandscape, withinMaxRange, calcType, dpQualifier, inverter, resetContentScale, valueType, maxRange)
    val keyForRemember = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    // 调用：接收者的值转换为 px 后作为旋转时使用的值传入
    return rememberPerimeterPxFromDp(
        keyForStore,
        keyForRemember,
        context,
        density,
        dpValue,
        configuration,
        dpQualifier,
        inverter,
        withinMaxRange,
        resetContentScale,
        maxRange,
        isRotate,
        with(density) { this@prwdpRotatePlainPx.toPx() }
    )
}


/**
 * 时尚单位的适配器 Pro
 *
 *
 */
@Composable
fun Int.prsdpMode(
    rotateValue: Number,
    uiModeType: UiModeType,
    dpQualifier: DpQualifier? = null,
    withinMaxRange: Boolean = false,
    resetContentScale: Boolean = false,
    maxRange: Float? = null
): Dp {
    // 计算 值
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // Here rotation means that the current UI mode type equals uiModeType; screen orientation does
    // not decide it. Orientation only enters the store key through isLandscape.
    val isRotate = getCurrentUiModeType() == uiModeType
    // A null dpQualifier, or a mode that does not match, falls back to SMALL_WIDTH. A passed
    // qualifier is used only when the mode matches.
    @Suppress("NAME_SHADOWING") val dpQualifier = if (isRotate) dpQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    val dpValue = if (isRotate) rotateValue.toFloat() else this.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType: CalcType = CalcType.PERIMETER
    val valueType: ValueType = ValueType.DP
    val inverter = Inverter.DEFAULT
    val keyForStore = DimenCache.buildKey(dpValue, isLandscape, withinMaxRange, calcType, dpQualifier, inverter, resetContentScale, valueType, maxRange)
    // Layout-only stamp, because the result is dp.
    val keyForRemember = layoutRememberStamp(configuration, context)

    // 调用
    return rememberPerimeterDp(
        keyForStore,
        keyForRemember,
        context,
        dpValue,
        configuration,
        dpQualifier,
        inverter,
        withinMaxRange,
        resetContentScale,
        maxRange
    )
}


/**
 * 时尚单位的适配器 Pro
 *
 *
 */
@Composable
fun Int.prsdpModePx(
    rotateValue: Number,
    uiModeType: UiModeType,
    dpQualifier: DpQualifier? = null,
    withinMaxRange: Boolean = false,
    resetContentScale: Boolean = false,
    maxRange: Float? = null
): Float {
    // 计算 值
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isRotate = getCurrentUiModeType() == uiModeType
    // Same fallback as prsdpMode: SMALL_WIDTH unless the mode matches and a qualifier is given.
    @Suppress("NAME_SHADOWING") val dpQualifier = if (isRotate) dpQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    val dpValue = if (isRotate) rotateValue.toFloat() else this.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType: CalcType = CalcType.PERIMETER
    val valueType: ValueType = ValueType.PX
    val inverter = Inverter.DEFAULT
    val keyForStore = DimenCache.buildKey(dpValue, isLandscape, withinMaxRange, calcType, dpQualifier, inverter, resetContentScale, valueType, maxRange)
    // Density is part of the stamp because the result is in px.
    val keyForRemember = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    // 调用
    return rememberPerimeterPxFromDp(
        keyForStore,
        keyForRemember,
        context,
        density,
        dpValue,
        configuration,
        dpQualifier,
        inverter,
        withinMaxRange,
        resetContentScale,
        maxRange
    )
}
