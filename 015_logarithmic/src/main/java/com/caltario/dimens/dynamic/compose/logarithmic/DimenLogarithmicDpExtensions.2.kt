package com.caltario.dimens.dynamic.compose.logarithmic

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType

// Composable helpers that pick between two dp or px values by orientation, UI mode,
// or a qualifier threshold. getQualifierValue comes from DimenLogarithmicDp.kt in
// this package.
///////////////////////////////////////////////////////////////////////////////////////////////
// 纯Plain取值函数
///////////////////////////////////////////////////////////////////////////////////////////////

/**
 * Plain取值函数 - 根据屏幕旋转方向选择值（直接传入Dp值）
 */
@Composable
fun logwdpRotatePlain(
    default: Dp,
    value: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Dp {
    // Reading LocalConfiguration.current ties this call to configuration changes, so a rotation
    // recomposes it and the choice is made again.
    val configuration = LocalConfiguration.current
    // Any other Orientation value never matches, and neither does a configuration orientation that
    // is neither landscape nor portrait, such as undefined. In those cases the result falls back
    // to default.
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Both inputs are returned exactly as passed, with no scaling applied here.
    return if (isMatch) value else default
}

/**
 * Plain取值函数 - 根据屏幕旋转方向选择值（直接传入Dp值，返回像素值）
 */
@Composable
fun logwdpRotatePlainPx(
    default: Dp,
    value: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val configuration = LocalConfiguration.current
    // Density comes from the composition, so pixel results follow the density of the screen being
    // composed.
    val density = LocalDensity.current

    return with(density) {
        val isMatch = when (orientation) {
            Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            else -> false
        }

        // toPx multiplies by the current density without rounding. For example, 16.dp at density
        // 2.75 gives 44.0f.
        if (isMatch) value.toPx() else default.toPx()
    }
}

/**
 * Plain取值函数 - 根据UI模式选择值（直接传入Dp值）
 */
@Composable
fun logsdpModePlain(
    default: Dp,
    value: Dp,
    mode: UiModeType
): Dp {
    // This is exact enum equality, so only the mode passed in selects value; every other mode
    // yields default.
    val isMatch = getCurrentUiModeType() == mode
    return if (isMatch) value else default
}

/**
 * Plain取值函数 - 根据UI模式选择值（直接传入Dp值，返回像素值）
 */
@Composable
fun logsdpModePlainPx(
    default: Dp,
    value: Dp,
    mode: UiModeType
): Float {
    val density = LocalDensity.current

    return with(density) {
        val isMatch = getCurrentUiModeType() == mode
        if (isMatch) value.toPx() else default.toPx()
    }
}

/**
 * Plain取值函数 - 根据UI模式选择值（直接传入Dp值）
 */
@Composable
fun loghdpModePlain(
    default: Dp,
    value: Dp,
    mode: UiModeType
): Dp {
    // This uses the same selection rule as logsdpModePlain.
    val isMatch = getCurrentUiModeType() == mode
    return if (isMatch) value else default
}

/**
 * Plain取值函数 - 根据UI模式选择值（直接传入Dp值，返回像素值）
 */
@Composable
fun loghdpModePlainPx(
    default: Dp,
    value: Dp,
    mode: UiModeType
): Float {
    val density = LocalDensity.current

    return with(density) {
        val isMatch = getCurrentUiModeType() == mode
        if (isMatch) value.toPx() else default.toPx()
    }
}

/**
 * Plain取值函数 - 根据UI模式选择值（直接传入Dp值）
 */
@Composable
fun logwdpModePlain(
    default: Dp,
    value: Dp,
    mode: UiModeType
): Dp {
    // This uses the same selection rule as logsdpModePlain.
    val isMatch = getCurrentUiModeType() == mode
    return if (isMatch) value else default
}

/**
 * Plain取值函数 - 根据UI模式选择值（直接传入Dp值，返回像素值）
 */
@Composable
fun logwdpModePlainPx(
    default: Dp,
    value: Dp,
    mode: UiModeType
): Float {
    val density = LocalDensity.current

    return with(density) {
        val isMatch = getCurrentUiModeType() == mode
        if (isMatch) value.toPx() else default.toPx()
    }
}

/**
 * Plain取值函数 - 根据限定符选择值（直接传入Dp值）
 */
@Composable
fun logsdpQualifierPlain(
    default: Dp,
    value: Dp,
    qualifier: DpQualifier,
    condition: Number
): Dp {
    val configuration = LocalConfiguration.current
    val actualValue = getQualifierValue(qualifier, configuration)
    // The threshold is inclusive: with condition 600 and an actual value of 600, value is chosen.
    // condition is widened to Float first, so Int, Long and Double are all accepted. Very large
    // Long or fine Double values can lose precision, and a NaN condition never matches.
    val isMatch = actualValue >= condition.toFloat()

    return if (isMatch) value else default
}

/**
 * Plain取值函数 - 根据限定符选择值（直接传入Dp值，返回像素值）
 */
@Composable
fun logsdpQualifierPlainPx(
    default: Dp,
    value: Dp,
    qualifier: DpQualifier,
    condition: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    return with(density) {
        val actualValue = getQualifierValue(qualifier, configuration)
        // This applies the same inclusive >= threshold as logsdpQualifierPlain, and conversion to
        // pixels happens only after the choice is made.
        val isMatch = actualValue >= condition.toFloat()

        if (isMatch) value.toPx() else default.toPx()
    }
}

/**
 * Plain取值函数 - 根据限定符选择值（直接传入Dp值）
 */
@Composable
fun loghdpQualifierPlain(
    default: Dp,
    value: Dp,
    qualifier: DpQualifier,
    condition: Number
): Dp {
    val configuration = LocalConfiguration.current
    val actualValue = getQualifierValue(qualifier, configuration)
    // This applies the same inclusive threshold and Float widening of condition as
    // logsdpQualifierPlain.
    val isMatch = actualValue >= condition.toFloat()

    return if (isMatch) value else default
}

/**
 * Plain取值函数 - 根据限定符选择值（直接传入Dp值，返回像素值）
 */
@Composable
fun loghdpQualifierPlainPx(
    default: Dp,
    value: Dp,
    qualifier: DpQualifier,
    condition: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    return with(density) {
        val actualValue = getQualifierValue(qualifier, configuration)
        val isMatch = actualValue >= condition.toFloat()

        if (isMatch) value.toPx() else default.toPx()
    }
}

/**
 * Plain取值函数 - 根据限定符选择值（直接传入Dp值）
 */
@Composable
fun logwdpQualifierPlain(
    default: Dp,
    value: Dp,
    qualifier: DpQualifier,
    condition: Number
): Dp {
    val configuration = LocalConfiguration.current
    val actualValue = getQualifierValue(qualifier, configuration)
    // This applies the same inclusive threshold and Float widening of condition as
    // logsdpQualifierPlain.
    val isMatch = actualValue >= condition.toFloat()

    return if (isMatch) value else default
}

/**
 * Plain取值函数 - 根据限定符选择值（直接传入Dp值，返回像素值）
 */
@Composable
fun logwdpQualifierPlainPx(
    default: Dp,
    value: Dp,
    qualifier: DpQualifier,
    condition: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    return with(density) {
        val actualValue = getQualifierValue(qualifier, configuration)
        val isMatch = actualValue >= condition.toFloat()

        if (isMatch) value.toPx() else default.toPx()
    }
}

/**
 * Plain取值函数 - 根据UI模式和限定符选择值（直接传入Dp值）
 */
@Composable
fun logsdpScreenPlain(
    default: Dp,
    value: Dp,
    mode: UiModeType,
    qualifier: DpQualifier,
    condition: Number
): Dp {
    val configuration = LocalConfiguration.current
    val actualMode = getCurrentUiModeType()
    val modeMatch = actualMode == mode
    val actualValue = getQualifierValue(qualifier, configuration)
    val qualifierMatch = actualValue >= condition.toFloat()

    // Both tests must pass. A qualifier that meets the threshold under a different UI mode still
    // yields default.
    return if (modeMatch && qualifierMatch) value else default
}

/**
 * Plain取值函数 - 根据UI模式和限定符选择值（直接传入Dp值，返回像素值）
 */
@Composable
fun logsdpScreenPlainPx(
    default: Dp,
    value: Dp,
    mode: UiModeType,
    qualifier: DpQualifier,
    condition: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    return with(density) {
        val actualMode = getCurrentUiModeType()
        val modeMatch = actualMode == mode
        val actualValue = getQualifierValue(qualifier, configuration)
        val qualifierMatch = actualValue >= condition.toFloat()

        // Only the chosen Dp is converted, so the pixel result follows the same mode-and-qualifier
        // rule as logsdpScreenPlain.
        if (modeMatch && qualifierMatch) value.toPx() else default.toPx()
    }
}

/**
 * Plain取值函数 - 根据UI模式和限定符选择值（直接传入Dp值）
 */
@Composable
fun loghdpScreenPlain(
    default: Dp,
    value: Dp,
    mode: UiModeType,
    qualifier: DpQualifier,
    condition: Number
): Dp {
    val configuration = LocalConfiguration.current
    val actualMode = getCurrentUiModeType()
    val modeMatch = actualMode == mode
    val actualValue = getQualifierValue(qualifier, configuration)
    val qualifierMatch = actualValue >= condition.toFloat()

    // Both the mode and the qualifier threshold must match before value is used.
    return if (modeMatch && qualifierMatch) value else default
}

/**
 * Plain取值函数 - 根据UI模式和限定符选择值（直接传入Dp值，返回像素值）
 */
@Composable
fun loghdpScreenPlainPx(
    default: Dp,
    value: Dp,
    mode: UiModeType,
    qualifier: DpQualifier,
    condition: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    return with(density) {
        val actualMode = getCurrentUiModeType()
        val modeMatch = actualMode == mode
        val actualValue = getQualifierValue(qualifier, configuration)
        val qualifierMatch = actualValue >= condition.toFloat()

        if (modeMatch && qualifierMatch) value.toPx() else default.toPx()
    }
}

/**
 * Plain取值函数 - 根据UI模式和限定符选择值（直接传入Dp值）
 */
@Composable
fun logwdpScreenPlain(
    default: Dp,
    value: Dp,
    mode: UiModeType,
    qualifier: DpQualifier,
    condition: Number
): Dp {
    val configuration = LocalConfiguration.current
    val actualMode = getCurrentUiModeType()
    val modeMatch = actualMode == mode
    val actualValue = getQualifierValue(qualifier, configuration)
    val qualifierMatch = actualValue >= condition.toFloat()

    // Both the mode and the qualifier threshold must match before value is used.
    return if (modeMatch && qualifierMatch) value else default
}
