package com.caltario.dimens.dynamic.compose.diagonal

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

// ==================== 修饰符链：基于质变维度的大小 ====================

/**
 * 基于断点（WIDTH/HEIGHT/SMALL_WIDTH）阈值版本
 * 基于窗口容器的宽度，高度或最小宽度是否达到阈值差异化处理 Dp 距离
 * 未达到阈值时返回接收者 Dp
 * Dp
 */
@Composable
fun Dp.dgwdpQualifierPlain(
    targetValue: Number,
    qualifier: DpQualifier,
    threshold: Number, // 比如大于 400
    qualifierType: DpQualifier? = null, // 为空时使用 WIDTH
    inflationOverride: Boolean = false, // 本次调用是否强制放大，跳过 limitInflation 的限制
    limitInflation: Boolean = false,
    targetLimitingSide: Float? = null,
): Dp {
    // Reading these composition locals makes the caller recompose when the configuration changes,
    // which re-runs the threshold check.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // 实时判断当前容器是否达到阈值
    val currentVal = getQualifierValue(qualifier, configuration)
    // The threshold is inclusive. With a threshold of 400, a width of exactly 400 counts as met. A
    // NaN threshold makes the comparison false, so it is never met.
    val isQualifierMet = currentVal >= threshold.toFloat()

    val baseDpFloat = targetValue.toFloat()
    // The dimension that decides the threshold (qualifier) and the one that drives the diagonal
    // calculation (qualifierType) are separate. For example, the threshold can test HEIGHT while
    // scaling still uses WIDTH.
    val actualTargetQualifier = qualifierType ?: DpQualifier.WIDTH // diagonal dp 默认使用 width 计算
    // Orientation is part of the key, so portrait and landscape results are cached apart.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The key is built from targetValue even when the threshold is not met. The met flag and the
    // receiver are passed beside the key rather than folded into it.
    return rememberDiagonalDp(
        key = DimenCache.buildKey(
            value = baseDpFloat,
            isLandscape = isLandscape,
            inflationOverride = inflationOverride,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = actualTargetQualifier,
            inverter = Inverter.DEFAULT,
            limitInflation = limitInflation,
            valueKey = DimenCache.ValueType.DP,
            targetLimitingSide = targetLimitingSide,
        ),
        layoutStamp = layoutRememberStamp(configuration, context),
        context = context,
        baseDpFloat = baseDpFloat,
        configuration = configuration,
        targetQualifier = actualTargetQualifier,
        inverter = Inverter.DEFAULT,
        inflationOverride = inflationOverride,
        limitInflation = limitInflation,
        targetLimitingSide = targetLimitingSide,
        isQualifierMet = isQualifierMet,
        defaultValue = this,
    )
}

/**
 * 基于断点（WIDTH/HEIGHT/SMALL_WIDTH）阈值版本
 * 基于窗口容器的宽度，高度或最小宽度是否达到阈值差异化处理 Dp 距离
 * 未达到阈值时返回接收者 Dp 对应的像素
 * px
 */
@Composable
fun Dp.dgwdpQualifierPlainPx(
    targetValue: Number,
    qualifier: DpQualifier,
    threshold: Number, // 比如大于 400
    qualifierType: DpQualifier? = null, // 为空时使用 WIDTH
    inflationOverride: Boolean = false, // 本次调用是否强制放大，跳过 limitInflation 的限制
    limitInflation: Boolean = false,
    targetLimitingSide: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // The threshold is judged against the live configuration on every composition, not a value
    // cached at first use.
    val currentVal = getQualifierValue(qualifier, configuration)
    val isQualifierMet = currentVal >= threshold.toFloat()

    val baseDpFloat = targetValue.toFloat()
    // WIDTH is the default for the calculation dimension, not for the threshold dimension, which
    // the caller must always give.
    val actualTargetQualifier = qualifierType ?: DpQualifier.WIDTH // diagonal dp 默认使用 width 计算
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // fallback 为接收者 Dp 转换后的像素
    val fallbackPxVal = with(density) { this@dgwdpQualifierPlainPx.toPx() }

    return rememberDiagonalPxFromDp(
        key = DimenCache.buildKey(
            value = baseDpFloat,
            isLandscape = isLandscape,
            inflationOverride = inflationOverride,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = actualTargetQualifier,
            inverter = Inverter.DEFAULT,
            limitInflation = limitInflation,
            valueKey = DimenCache.ValueType.PX,
            targetLimitingSide = targetLimitingSide,
        ),
        pxStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseDpFloat = baseDpFloat,
        configuration = configuration,
        targetQualifier = actualTargetQualifier,
        inverter = Inverter.DEFAULT,
        inflationOverride = inflationOverride,
        limitInflation = limitInflation,
        targetLimitingSide = targetLimitingSide,
        isQualifierMet = isQualifierMet,
        defaultValue = fallbackPxVal,
    )
}

// ==================== 修饰符链：基于质变维度的大小 ====================
// ==================== 非修饰符链：配置类型、容器尺寸类型分支差异化处理 ====================

/**
 * Screen dgsd 绑定窗口 UiModeType 类型、断点阈值判断扩展函数
 * 根据当前 UI 模式类型是否符合指定类型
 * 同时根据当前窗口容器大小是否达到指定断点阈值差异化处理 Dp 距离
 *
 * px
 *
 * 接收者为未命中时使用的默认值
 *
 * @param targetValue  命中时使用的新值
 * @param targetUiType 目标适配的 UI 模式类型
 * @param targetQualifier 判定的尺寸类型，如：SMALL_WIDTH, WIDTH, HEIGHT
 * @param qualifierValue 基准断点阈值，如 320，对应 SW320, width520, height900 需要指定不同的基准尺寸
 * @param screenTypeQualifier 断点尺寸维度, 在 common 模块的 DpQualifier
 * @param inflationOverride 本次调用是否强制放大，跳过 limitInflation 的限制
 */
@Composable
fun Number.dgsdpScreenPx(
    targetValue: Number,
    targetUiType: UiModeType,
    targetQualifier: DpQualifier,
    qualifierValue: Number,
    screenTypeQualifier: DpQualifier? = null, // 窗口尺寸类型的临界点差异化处理
    inflationOverride: Boolean = false, // 本次调用是否强制放大，跳过 limitInflation 的限制
    limitInflation: Boolean = false,
    targetLimitingSide: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // 1. 判断是否命中了配置类型 和 断点阈值（例如当前是车载，且 WIDTH >= 400）
    val isTypeMet = getCurrentUiModeType() == targetUiType
    // Both the UI mode and the threshold must hold. A matching mode below the threshold, or a
    // large enough window in another mode, counts as a miss.
    val isQualifierMet = getQualifierValue(targetQualifier, configuration) >= qualifierValue.toFloat()
    val isSuccess = isTypeMet && isQualifierMet

    // 2. 为缓存 Key 准备好投喂的目标值（如果类型匹配成功就投 Success，失败就投 Default）
    val activeValue = if (isSuccess) targetValue.toFloat() else this.toFloat()

    // 3. 如果类型和断点都对上，就用用户带来的临界点分级；不满足时给个兜底 SW
    val actualTargetQualifier = if (isSuccess && screenTypeQualifier != null) {
        screenTypeQualifier
    } else {
        DpQualifier.SMALL_WIDTH // 兜底断点
    }
    // Orientation goes into the key along with the fed value and dimension, so the same input
    // after rotation gets its own entry.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberDiagonalPxFromDp(
        // 组装缓存 Key：要带上投喂进去的实际值和计算所使用的断点维度
        key = DimenCache.buildKey(
            value = activeValue,
            isLandscape = isLandscape,
            inflationOverride = inflationOverride,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = actualTargetQualifier,
            inverter = Inverter.DEFAULT,
            limitInflation = limitInflation,
            valueKey = DimenCache.ValueType.PX,
            targetLimitingSide = targetLimitingSide,
        ),
        pxStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseDpFloat = activeValue,
        configuration = configuration,
        targetQualifier = actualTargetQualifier,
        inverter = Inverter.DEFAULT,
        inflationOverride = inflationOverride,
        limitInflation = limitInflation,
        targetLimitingSide = targetLimitingSide,
    )
}

/**
 * Screen dgsd 绑定窗口 UiModeType 类型、断点阈值判断扩展函数
 * 根据当前 UI 模式类型是否符合指定类型
 * 同时根据当前窗口容器大小是否达到指定断点阈值差异化处理 Dp 距离
 *
 * dp
 *
 * 接收者为未命中时使用的默认值
 *
 * @param targetValue  命中时使用的新值
 * @param targetUiType 目标适配的 UI 模式类型
 * @param targetQualifier 判定的尺寸类型，如：SMALL_WIDTH, WIDTH, HEIGHT
 * @param qualifierValue 基准断点阈值，如 320，对应 SW320, width520, height900 需要指定不同的基准尺寸
 * @param screenTypeQualifier 断点尺寸维度, 在 common 模块的 DpQualifier
 * @param inflationOverride 本次调用是否强制放大，跳过 limitInflation 的限制
 */
@Composable
fun Number.dgsdpScreen(
    targetValue: Number,
    targetUiType: UiModeType,
    targetQualifier: DpQualifier,
    qualifierValue: Number,
    screenTypeQualifier: DpQualifier? = null, // 窗口尺寸类型的临界点差异化处理
    inflationOverride: Boolean = false, // 本次调用是否强制放大，跳过 limitInflation 的限制
    limitInflation: Boolean = false,
    targetLimitingSide: Float? = null,
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val isTypeMet = getCurrentUiModeType() == targetUiType
    val isQualifierMet = getQualifierValue(targetQualifier, configuration) >= qualifierValue.toFloat()
    val isSuccess = isTypeMet && isQualifierMet
    // The receiver's number is treated as dp here, so a value of 16 is handled as 16 dp.
    val activeValue = if (isSuccess) targetValue.toFloat() else this.toFloat()
    // Unlike the Number variants, this Dp variant uses screenTypeQualifier whether or not the
    // check succeeded. Only a null screenTypeQualifier falls back to SMALL_WIDTH.
    val actualTargetQualifier = if (isSuccess && screenTypeQualifier != null) {
        screenTypeQualifier
    } else {
        DpQualifier.SMALL_WIDTH
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberDiagonalDp(
        // 组装缓存 Key：要带上投喂进去的实际值和计算所使用的断点维度
        key = DimenCache.buildKey(
            value = activeValue,
            isLandscape = isLandscape,
            inflationOverride = inflationOverride,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = actualTargetQualifier,
            inverter = Inverter.DEFAULT,
            limitInflation = limitInflation,
            valueKey = DimenCache.ValueType.DP,
            targetLimitingSide = targetLimitingSide,
        ),
        layoutStamp = layoutRememberStamp(configuration, context),
        context = context,
        baseDpFloat = activeValue,
        configuration = configuration,
        targetQualifier = actualTargetQualifier,
        inverter = Inverter.DEFAULT,
        inflationOverride = inflationOverride,
        limitInflation = limitInflation,
        targetLimitingSide = targetLimitingSide,
    )
}

/**
 * Screen dgsd 绑定窗口 UiModeType 类型、断点阈值判断扩展函数
 * 根据当前 UI 模式类型是否符合指定类型
 * 同时根据当前窗口容器大小是否达到指定断点阈值差异化处理 Dp 距离
 *
 * dp
 *
 * 接收者 Dp 为未命中时使用的默认值
 *
 * @param targetValue  命中时使用的新值
 * @param targetUiType 目标适配的 UI 模式类型
 * @param targetQualifier 判定的尺寸类型，如：SMALL_WIDTH, WIDTH, HEIGHT
 * @param qualifierValue 基准断点阈值，如 320，对应 SW320, width520, height900 需要指定不同的基准尺寸
 * @param screenTypeQualifier 断点尺寸维度, 在 common 模块的 DpQualifier
 * @param inflationOverride 本次调用是否强制放大，跳过 limitInflation 的限制
 */
@Composable
fun Dp.dgsdpScreen(
    targetValue: Number,
    targetUiType: UiModeType,
    targetQualifier: DpQualifier,
    qualifierValue: Number,
    screenTypeQualifier: DpQualifier? = null, // 窗口尺寸类型的临界点差异化处理
    inflationOverride: Boolean = false, // 本次调用是否强制放大，跳过 limitInflation 的限制
    limitInflation: Boolean = false,
    targetLimitingSide: Float? = null,
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // 1. 判断是否命中了配置类型 和 断点阈值（例如当前是车载，且 WIDTH >= 400）
    val isTypeMet = getCurrentUiModeType() == targetUiType
    val isQualifierMet = getQualifierValue(targetQualifier, configuration) >= qualifierValue.toFloat()
    val isSuccess = isTypeMet && isQualifierMet

    // 2. 为缓存 Key 准备好投喂的目标值（如果类型匹配成功就投 Success，失败就投 Default）
    val activeValue = if (isSuccess) targetValue.toFloat() else this.value

    // 3. 未指定临界点分级时给个兜底 SW
    val actualTargetQualifier = screenTypeQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberDiagonalDp(
        // 组装缓存 Key：要带上投喂进去的实际值和计算所使用的断点维度
        key = DimenCache.buildKey(
            value = activeValue,
            isLandscape = isLandscape,
            inflationOverride = inflationOverride,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = actualTargetQualifier,
            inverter = Inverter.DEFAULT,
            limitInflation = limitInflation,
            valueKey = DimenCache.ValueType.DP,
            targetLimitingSide = targetLimitingSide,
        ),
        layoutStamp = layoutRememberStamp(configuration, context),
        context = context,
        baseDpFloat = activeValue,
        configuration = configuration,
        targetQualifier = actualTargetQualifier,
        inverter = Inverter.DEFAULT,
        inflationOverride = inflationOverride,
        limitInflation = limitInflation,
        targetLimitingSide = targetLimitingSide,
    )
}

/**
 * Screen dgsd 绑定窗口 UiModeType 类型、断点阈值判断扩展函数
 * 根据当前 UI 模式类型是否符合指定类型
 * 同时根据当前窗口容器大小是否达到指定断点阈值差异化处理 Dp 距离
 *
 * px
 *
 * 接收者 Dp 为未命中时使用的默认值
 *
 * @param targetValue  命中时使用的新值
 * @param targetUiType 目标适配的 UI 模式类型
 * @param targetQualifier 判定的尺寸类型，如：SMALL_WIDTH, WIDTH, HEIGHT
 * @param qualifierValue 基准断点阈值，如 320，对应 SW320, width520, height900 需要指定不同的基准尺寸
 * @param screenTypeQualifier 断点尺寸维度, 在 common 模块的 DpQualifier
 * @param inflationOverride 本次调用是否强制放大，跳过 limitInflation 的限制
 */
@Composable
fun Dp.dgsdpScreenPx(
    targetValue: Number,
    targetUiType: UiModeType,
    targetQualifier: DpQualifier,
    qualifierValue: Number,
    screenTypeQualifier: DpQualifier? = null, // 窗口尺寸类型的临界点差异化处理
    inflationOverride: Boolean = false, // 本次调用是否强制放大，跳过 limitInflation 的限制
    limitInflation: Boolean = false,
    targetLimitingSide: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // 1. 判断是否命中了配置类型 和 断点阈值（例如当前是车载，且 WIDTH >= 400）
    val isTypeMet = getCurrentUiModeType() == targetUiType
    val isQualifierMet = getQualifierValue(targetQualifier, configuration) >= qualifierValue.toFloat()
    val isSuccess = isTypeMet && isQualifierMet

    // 2. 为缓存 Key 准备好投喂的目标值（如果类型匹配成功就投 Success，失败就投 Default）
    val activeValue = if (isSuccess) targetValue.toFloat() else this.value

    // 3. 未指定临界点分级时给个兜底 SW
    val actualTargetQualifier = screenTypeQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberDiagonalPxFromDp(
        // 组装缓存 Key：要带上投喂进去的实际值和计算所使用的断点维度
        key = DimenCache.buildKey(
            value = activeValue,
            isLandscape = isLandscape,
            inflationOverride = inflationOverride,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = actualTargetQualifier,
            inverter = Inverter.DEFAULT,
            limitInflation = limitInflation,
            valueKey = DimenCache.ValueType.PX,
            targetLimitingSide = targetLimitingSide,
        ),
        pxStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseDpFloat = activeValue,
        configuration = configuration,
        targetQualifier = actualTargetQualifier,
        inverter = Inverter.DEFAULT,
        inflationOverride = inflationOverride,
        limitInflation = limitInflation,
        targetLimitingSide = targetLimitingSide,
    )
}

/**
 * Screen dgsd 绑定窗口 UiModeType 类型、断点阈值判断扩展函数
 * 根据当前 UI 模式类型是否符合指定类型
 * 同时根据当前窗口容器大小是否达到指定断点阈值差异化处理 Dp 距离
 *
 * dp，未命中时直接返回接收者 Dp
 *
 * @param targetValue  命中时使用的新值
 * @param targetUiType 目标适配的 UI 模式类型
 * @param targetQualifier 判定的尺寸类型，如：SMALL_WIDTH, WIDTH, HEIGHT
 * @param qualifierValue 基准断点阈值，如 320，对应 SW320, width520, height900 需要指定不同的基准尺寸
 * @param screenTypeQualifier 断点尺寸维度, 在 common 模块的 DpQualifier
 * @param inflationOverride 本次调用是否强制放大，跳过 limitInflation 的限制
 */
@Composable
fun Dp.dgsdpScreenPlain(
    targetValue: Number,
    targetUiType: UiModeType,
    targetQualifier: DpQualifier,
    qualifierValue: Number,
    screenTypeQualifier: DpQualifier? = null, // 窗口尺寸类型的临界点差异化处理
    inflationOverride: Boolean = false, // 本次调用是否强制放大，跳过 limitInflation 的限制
    limitInflation: Boolean = false,
    targetLimitingSide: Float? = null,
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // 1. 判断是否命中了配置类型 和 断点阈值（例如当前是车载，且 WIDTH >= 400）
    val isTypeMet = getCurrentUiModeType() == targetUiType
    // A mismatched UI mode also counts as a miss, so the receiver is returned even when the window
    // is wide enough.
    val isQualifierMet = getQualifierValue(targetQualifier, configuration) >= qualifierValue.toFloat()
    val isSuccess = isTypeMet && isQualifierMet

    // 2. 缓存 Key 始终使用目标值，是否命中交给计算函数处理
    val activeValue = targetValue.toFloat()

    // 3. 未指定临界点分级时给个兜底 SW
    val actualTargetQualifier = screenTypeQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberDiagonalDp(
        // 组装缓存 Key：要带上投喂进去的实际值和计算所使用的断点维度
        key = DimenCache.buildKey(
            value = activeValue,
            isLandscape = isLandscape,
            inflationOverride = inflationOverride,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = actualTargetQualifier,
            inverter = Inverter.DEFAULT,
            limitInflation = limitInflation,
            valueKey = DimenCache.ValueType.DP,
            targetLimitingSide = targetLimitingSide,
        ),
        layoutStamp = layoutRememberStamp(configuration, context),
        context = context,
        baseDpFloat = activeValue,
        configuration = configuration,
        targetQualifier = actualTargetQualifier,
        inverter = Inverter.DEFAULT,
        inflationOverride = inflationOverride,
        limitInflation = limitInflation,
        targetLimitingSide = targetLimitingSide,
        isQualifierMet = isSuccess,
        defaultValue = this,
    )
}

// ==================== 非修饰符链：配置类型、容器尺寸类型分支差异化处理 ====================
