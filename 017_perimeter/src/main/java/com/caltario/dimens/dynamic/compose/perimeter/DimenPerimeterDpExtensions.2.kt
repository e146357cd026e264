package com.caltario.dimens.dynamic.compose.perimeter

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType

// Dp and px helpers that pick a value by orientation, UI mode, qualifier, or a combination of them.
// getQualifierValue(qualifier, configuration) is declared in DimenPerimeterDp.kt.
@Composable
fun prwdpRotatePlain(defaultDp: Dp, altDp: Dp, orientation: Orientation = Orientation.LANDSCAPE): Dp {
    // Reading LocalConfiguration here ties the result to the current configuration, so a rotation
    // recomposes the caller and picks the other value.
    val configuration = LocalConfiguration.current
    // Only LANDSCAPE and PORTRAIT can select altDp. Any other Orientation value always yields
    // defaultDp.
    val isAltOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // altDp is used only when the device orientation equals the requested one. A configuration
    // reporting neither landscape nor portrait falls back to defaultDp.
    return if (isAltOrientation) altDp else defaultDp
}

/**
 * Pixel form of prwdpRotatePlain: the same choice, returned as a Float in pixels for the current
 * LocalDensity.
 */
@Composable
fun prwdpRotatePlainPx(defaultDp: Dp, altDp: Dp, orientation: Orientation = Orientation.LANDSCAPE): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isAltOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // toPx scales by density without rounding, so 10.dp at density 2.75 gives 27.5f.
    return with(density) { if (isAltOrientation) altDp.toPx() else defaultDp.toPx() }
}

// ==========================================
// 模式维度 (Mode Dimension) - UI 模式切换
// ==========================================

@Composable
fun prsdpModePlain(defaultDp: Dp, altDp: Dp, type: UiModeType): Dp {
    // altDp requires an exact match of the current UI mode type. Every other mode returns
    // defaultDp.
    val currentType = getCurrentUiModeType()
    return if (currentType == type) altDp else defaultDp
}

/**
 * This is the same choice as prsdpModePlain, converted to pixels with the current density.
 */
@Composable
fun prsdpModePlainPx(defaultDp: Dp, altDp: Dp, type: UiModeType): Float {
    val density = LocalDensity.current
    val currentType = getCurrentUiModeType()
    return with(density) { if (currentType == type) altDp.toPx() else defaultDp.toPx() }
}

/**
 * The body is identical to prsdpModePlain; only the name differs.
 */
@Composable
fun prhdpModePlain(defaultDp: Dp, altDp: Dp, type: UiModeType): Dp {
    val currentType = getCurrentUiModeType()
    return if (currentType == type) altDp else defaultDp
}

@Composable
fun prhdpModePlainPx(defaultDp: Dp, altDp: Dp, type: UiModeType): Float {
    val density = LocalDensity.current
    val currentType = getCurrentUiModeType()
    return with(density) { if (currentType == type) altDp.toPx() else defaultDp.toPx() }
}

/**
 * The body is identical to prsdpModePlain; only the name differs.
 */
@Composable
fun prwdpModePlain(defaultDp: Dp, altDp: Dp, type: UiModeType): Dp {
    val currentType = getCurrentUiModeType()
    return if (currentType == type) altDp else defaultDp
}

@Composable
fun prwdpModePlainPx(defaultDp: Dp, altDp: Dp, type: UiModeType): Float {
    val density = LocalDensity.current
    val currentType = getCurrentUiModeType()
    return with(density) { if (currentType == type) altDp.toPx() else defaultDp.toPx() }
}

// ==========================================
// 限定符维度 (Qualifier Dimension) - 大小分界线切换
// 逻辑：当前设备值 >= 预设阈值 ? altDp : defaultDp
// ==========================================

@Composable
fun prsdpQualifierPlain(defaultDp: Dp, altDp: Dp, qualifier: DpQualifier, threshold: Number): Dp {
    val configuration = LocalConfiguration.current
    val actualValue = getQualifierValue(qualifier, configuration)
    // The threshold is inclusive and is converted to Float whatever Number subtype is passed. With
    // threshold 600, an actual value of 600 picks altDp and 599 picks defaultDp.
    return if (actualValue >= threshold.toFloat()) altDp else defaultDp
}

@Composable
fun prsdpQualifierPlainPx(defaultDp: Dp, altDp: Dp, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val actualValue = getQualifierValue(qualifier, configuration)
    // This is the same inclusive test as prsdpQualifierPlain, and the chosen Dp is then turned
    // into pixels.
    return with(density) { if (actualValue >= threshold.toFloat()) altDp.toPx() else defaultDp.toPx() }
}

/**
 * The body is identical to prsdpQualifierPlain; only the name differs.
 */
@Composable
fun prhdpQualifierPlain(defaultDp: Dp, altDp: Dp, qualifier: DpQualifier, threshold: Number): Dp {
    val configuration = LocalConfiguration.current
    val actualValue = getQualifierValue(qualifier, configuration)
    return if (actualValue >= threshold.toFloat()) altDp else defaultDp
}

@Composable
fun prhdpQualifierPlainPx(defaultDp: Dp, altDp: Dp, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val actualValue = getQualifierValue(qualifier, configuration)
    return with(density) { if (actualValue >= threshold.toFloat()) altDp.toPx() else defaultDp.toPx() }
}

/**
 * The body is identical to prsdpQualifierPlain; only the name differs.
 */
@Composable
fun prwdpQualifierPlain(defaultDp: Dp, altDp: Dp, qualifier: DpQualifier, threshold: Number): Dp {
    val configuration = LocalConfiguration.current
    val actualValue = getQualifierValue(qualifier, configuration)
    return if (actualValue >= threshold.toFloat()) altDp else defaultDp
}

@Composable
fun prwdpQualifierPlainPx(defaultDp: Dp, altDp: Dp, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val actualValue = getQualifierValue(qualifier, configuration)
    return with(density) { if (actualValue >= threshold.toFloat()) altDp.toPx() else defaultDp.toPx() }
}

// ==========================================
// 混合维度 (Screen Dimension) - 模式切换 且 限定符大小分界线
// 逻辑：只有 (模式吻合) 且 (尺寸达标) 时，才切入大盘参数
// ==========================================

@Composable
fun prsdpScreenPlain(defaultDp: Dp, altDp: Dp, type: UiModeType, qualifier: DpQualifier, threshold: Number): Dp {
    val configuration = LocalConfiguration.current
    val currentType = getCurrentUiModeType()
    // Both the mode and the qualifier value are computed on every call. The && below does not skip
    // either lookup.
    val actualValue = getQualifierValue(qualifier, configuration)

    val isModeHit = currentType == type
    val isQualifierHit = actualValue >= threshold.toFloat()

    // altDp needs both conditions at once. A mode match alone, or a size match alone, returns
    // defaultDp.
    return if (isModeHit && isQualifierHit) altDp else defaultDp
}

@Composable
fun prsdpScreenPlainPx(defaultDp: Dp, altDp: Dp, type: UiModeType, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentType = getCurrentUiModeType()
    val actualValue = getQualifierValue(qualifier, configuration)

    val isModeHit = currentType == type
    val isQualifierHit = actualValue >= threshold.toFloat()

    // This is the same two-condition choice as prsdpScreenPlain, returned in pixels for the
    // current density.
    return with(density) { if (isModeHit && isQualifierHit) altDp.toPx() else defaultDp.toPx() }
}

/**
 * The body is identical to prsdpScreenPlain; only the name differs.
 */
@Composable
fun prhdpScreenPlain(defaultDp: Dp, altDp: Dp, type: UiModeType, qualifier: DpQualifier, threshold: Number): Dp {
    val configuration = LocalConfiguration.current
    val currentType = getCurrentUiModeType()
    val actualValue = getQualifierValue(qualifier, configuration)

    val isModeHit = currentType == type
    val isQualifierHit = actualValue >= threshold.toFloat()

    return if (isModeHit && isQualifierHit) altDp else defaultDp
}

@Composable
fun prhdpScreenPlainPx(defaultDp: Dp, altDp: Dp, type: UiModeType, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentType = getCurrentUiModeType()
    val actualValue = getQualifierValue(qualifier, configuration)

    val isModeHit = currentType == type
    val isQualifierHit = actualValue >= threshold.toFloat()

    return with(density) { if (isModeHit && isQualifierHit) altDp.toPx() else defaultDp.toPx() }
}

/**
 * The body is identical to prsdpScreenPlain; only the name differs.
 */
@Composable
fun prwdpScreenPlain(defaultDp: Dp, altDp: Dp, type: UiModeType, qualifier: DpQualifier, threshold: Number): Dp {
    val configuration = LocalConfiguration.current
    val currentType = getCurrentUiModeType()
    val actualValue = getQualifierValue(qualifier, configuration)

    val isModeHit = currentType == type
    val isQualifierHit = actualValue >= threshold.toFloat()

    return if (isModeHit && isQualifierHit) altDp else defaultDp
}

@Composable
fun prwdpScreenPlainPx(defaultDp: Dp, altDp: Dp, type: UiModeType, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentType = getCurrentUiModeType()
    val actualValue = getQualifierValue(qualifier, configuration)

    val isModeHit = currentType == type
    val isQualifierHit = actualValue >= threshold.toFloat()

    return with(density) { if (isModeHit && isQualifierHit) altDp.toPx() else defaultDp.toPx() }
}
