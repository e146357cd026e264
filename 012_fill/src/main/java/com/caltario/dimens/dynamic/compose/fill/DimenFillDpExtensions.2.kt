package com.caltario.dimens.dynamic.compose.fill

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType

// 按屏幕横竖屏（Orientation）取值的 Compose API。
// 当前方向与 orientation 一致时取 rotateDp，否则取接收者本身。
@Composable
fun Dp.flwdpRotatePlain(rotateDp: Dp, orientation: Orientation = Orientation.LANDSCAPE): Dp {
    // Reading LocalConfiguration.current makes the caller recompose when the configuration
    // changes, so the choice follows rotation.
    val config = LocalConfiguration.current
    // Only an exact match selects rotateDp. Any other Orientation value, and an undefined or
    // square configuration, falls back to the receiver.
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT  -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isMatch) rotateDp else this
}

/**
 * Returns pixels for the chosen Dp at the current density; for example, rotateDp 16.dp at density
 * 2.0 gives 32f.
 */
@Composable
fun Dp.flwdpRotatePlainPx(rotateDp: Dp, orientation: Orientation = Orientation.LANDSCAPE): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT  -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Inside with(density), plain this is the Density, so the labelled receiver is needed to pick
    // the original Dp before converting.
    return with(density) { (if (isMatch) rotateDp else this@flwdpRotatePlainPx).toPx() }
}

// ═══════════════════════════════════════════════
// UiMode 系列 Compose API（响应式）
@Composable
fun Dp.flsdpModePlain(uiModeDp: Dp, modeType: UiModeType): Dp {
    // This is a strict equality check: uiModeDp is used only when the current UiModeType equals
    // modeType, and the receiver is returned unchanged otherwise.
    val currentMode = getCurrentUiModeType()
    return if (currentMode == modeType) uiModeDp else this
}

@Composable
fun Dp.flsdpModePlainPx(uiModeDp: Dp, modeType: UiModeType): Float {
    val density = LocalDensity.current
    val currentMode = getCurrentUiModeType()
    return with(density) { (if (currentMode == modeType) uiModeDp else this@flsdpModePlainPx).toPx() }
}

/**
 * This has the same selection rule as flsdpModePlain; in this file the variants differ only by
 * name.
 */
@Composable
fun Dp.flhdpModePlain(uiModeDp: Dp, modeType: UiModeType): Dp {
    val currentMode = getCurrentUiModeType()
    return if (currentMode == modeType) uiModeDp else this
}

@Composable
fun Dp.flhdpModePlainPx(uiModeDp: Dp, modeType: UiModeType): Float {
    val density = LocalDensity.current
    val currentMode = getCurrentUiModeType()
    return with(density) { (if (currentMode == modeType) uiModeDp else this@flhdpModePlainPx).toPx() }
}

@Composable
fun Dp.flwdpModePlain(uiModeDp: Dp, modeType: UiModeType): Dp {
    val currentMode = getCurrentUiModeType()
    return if (currentMode == modeType) uiModeDp else this
}

@Composable
fun Dp.flwdpModePlainPx(uiModeDp: Dp, modeType: UiModeType): Float {
    val density = LocalDensity.current
    val currentMode = getCurrentUiModeType()
    return with(density) { (if (currentMode == modeType) uiModeDp else this@flwdpModePlainPx).toPx() }
}

// ═══════════════════════════════════════════════
// Qualifier 系列 Compose API（响应式）
@Composable
fun Dp.flsdpQualifierPlain(qualifierDp: Dp, qualifier: DpQualifier, threshold: Number): Dp {
    val config = LocalConfiguration.current
    // The threshold is inclusive and compared as Float, so a qualifier value of 600 with threshold
    // 600 selects qualifierDp. Large Long or Double thresholds can lose precision in toFloat.
    return if (getQualifierValue(qualifier, config) >= threshold.toFloat()) qualifierDp else this
}

@Composable
fun Dp.flsdpQualifierPlainPx(qualifierDp: Dp, qualifier: DpQualifier, threshold: Number): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        (if (getQualifierValue(qualifier, config) >= threshold.toFloat()) qualifierDp else this@flsdpQualifierPlainPx).toPx()
    }
}

/**
 * This has the same inclusive, Float-based threshold rule as flsdpQualifierPlain.
 */
@Composable
fun Dp.flhdpQualifierPlain(qualifierDp: Dp, qualifier: DpQualifier, threshold: Number): Dp {
    val config = LocalConfiguration.current
    return if (getQualifierValue(qualifier, config) >= threshold.toFloat()) qualifierDp else this
}

@Composable
fun Dp.flhdpQualifierPlainPx(qualifierDp: Dp, qualifier: DpQualifier, threshold: Number): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        (if (getQualifierValue(qualifier, config) >= threshold.toFloat()) qualifierDp else this@flhdpQualifierPlainPx).toPx()
    }
}

@Composable
fun Dp.flwdpQualifierPlain(qualifierDp: Dp, qualifier: DpQualifier, threshold: Number): Dp {
    val config = LocalConfiguration.current
    return if (getQualifierValue(qualifier, config) >= threshold.toFloat()) qualifierDp else this
}

@Composable
fun Dp.flwdpQualifierPlainPx(qualifierDp: Dp, qualifier: DpQualifier, threshold: Number): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        (if (getQualifierValue(qualifier, config) >= threshold.toFloat()) qualifierDp else this@flwdpQualifierPlainPx).toPx()
    }
}

// ═══════════════════════════════════════════════
// Screen 系列 Compose API（UiMode + Qualifier 双条件）
@Composable
fun Dp.flsdpScreenPlain(modeDp: Dp, modeType: UiModeType, qualifier: DpQualifier, threshold: Number): Dp {
    val config = LocalConfiguration.current
    // Both conditions are computed every time. modeDp is returned only when the mode matches and
    // the qualifier reaches the threshold; otherwise the receiver is returned.
    val isModeMatch = getCurrentUiModeType() == modeType
    val isQualifierMatch = getQualifierValue(qualifier, config) >= threshold.toFloat()
    return if (isModeMatch && isQualifierMatch) modeDp else this
}

@Composable
fun Dp.flsdpScreenPlainPx(modeDp: Dp, modeType: UiModeType, qualifier: DpQualifier, threshold: Number): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isModeMatch = getCurrentUiModeType() == modeType
    val isQualifierMatch = getQualifierValue(qualifier, config) >= threshold.toFloat()
    return with(density) { (if (isModeMatch && isQualifierMatch) modeDp else this@flsdpScreenPlainPx).toPx() }
}

@Composable
fun Dp.flhdpScreenPlain(modeDp: Dp, modeType: UiModeType, qualifier: DpQualifier, threshold: Number): Dp {
    val config = LocalConfiguration.current
    val isModeMatch = getCurrentUiModeType() == modeType
    val isQualifierMatch = getQualifierValue(qualifier, config) >= threshold.toFloat()
    return if (isModeMatch && isQualifierMatch) modeDp else this
}

@Composable
fun Dp.flhdpScreenPlainPx(modeDp: Dp, modeType: UiModeType, qualifier: DpQualifier, threshold: Number): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isModeMatch = getCurrentUiModeType() == modeType
    val isQualifierMatch = getQualifierValue(qualifier, config) >= threshold.toFloat()
    return with(density) { (if (isModeMatch && isQualifierMatch) modeDp else this@flhdpScreenPlainPx).toPx() }
}

@Composable
fun Dp.flwdpScreenPlain(modeDp: Dp, modeType: UiModeType, qualifier: DpQualifier, threshold: Number): Dp {
    val config = LocalConfiguration.current
    val isModeMatch = getCurrentUiModeType() == modeType
    val isQualifierMatch = getQualifierValue(qualifier, config) >= threshold.toFloat()
    return if (isModeMatch && isQualifierMatch) modeDp else this
}
