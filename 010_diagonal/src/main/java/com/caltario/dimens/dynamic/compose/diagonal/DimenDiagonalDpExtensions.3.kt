package com.caltario.dimens.dynamic.compose.diagonal

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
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

// This file holds one section of the diagonal dimension extensions. It covers the
// rotate and plain helpers that turn a number into a dp or px value for the current
// configuration. The helpers it calls (getQualifierValue, rememberDiagonalDp and
// rememberDiagonalPxFromDp) are declared in DimenDiagonalDp.kt, in the same package.

/**
 * 当前 UI 模式为 [designMode] 且 [dpSwitch] 对应的屏幕尺寸大于等于 [originalDiagonal] 时，
 * 返回 [originalDiagonalNight] 的像素值，否则返回 [width] 的像素值。
 *
 * @param width 默认尺寸（单位 dp）
 * @param originalDiagonalNight 条件满足时使用的尺寸（单位 dp）
 * @param designMode 目标 UI 模式类型
 * @param dpSwitch 用于比较的屏幕尺寸限定符
 * @param originalDiagonal 屏幕尺寸阈值
 * @return 以 px 为单位的结果
 */
@Composable
@Stable
fun dgwdpScreenPlainPx(
    width: Dp,
    originalDiagonalNight: Dp,
    designMode: UiModeType,
    dpSwitch: DpQualifier,
    originalDiagonal: Number,
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    // Both conditions must hold. In any other UI mode, or below the threshold, the default width
    // is the one converted.
    val isNightOrientation = getCurrentUiModeType() == designMode
    // The comparison is inclusive. With a threshold of 600 and a qualifier value of exactly 600,
    // originalDiagonalNight is used.
    val isTargetRange = getQualifierValue(dpSwitch, config) >= originalDiagonal.toFloat()
    return if (isNightOrientation && isTargetRange)
        with(density) { originalDiagonalNight.toPx() }
    else
        with(density) { width.toPx() }
}


/**
 * Returns a diagonal dp value whose input swaps with orientation. With originalWidth 100 and
 * originalDiagonal 200, a matching orientation computes from 200 with dpw, and any other
 * orientation computes from 100 with HEIGHT.
 */
@Composable
@Stable
fun dghdpRotate(
    originalWidth: Int,
    originalDiagonal: Number,
    dpw: DpQualifier = DpQualifier.HEIGHT,
    landscape: Orientation = Orientation.LANDSCAPE,
    switchDiagonal: Boolean = false,
    diagonalDp: Boolean = false,
    diagonalAngle: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current

    // isLandscape means the current orientation matches the landscape argument, so with
    // Orientation.PORTRAIT it is true in portrait. Any other Orientation value never matches.
    val isLandscape = when (landscape) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // 根据当前是竖屏还是横屏，自动切换目标 N 与原始值 I 进行交换
    val targetWidth = if (isLandscape) originalDiagonal.toFloat() else originalWidth.toFloat()
    // 方向不一致时，尺寸限定符重置为 HEIGHT
    val actualDpState = if (isLandscape) dpw else DpQualifier.HEIGHT

    // The key holds the real landscape flag along with the chosen number and qualifier, so results
    // from the two orientations stay in separate entries.
    val calculatedDiagonal = rememberDiagonalDp(
        DimenCache.buildKey(
            targetWidth,
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            switchDiagonal,
            CalcType.DIAGONAL,
            actualDpState,
            Inverter.DEFAULT,
            diagonalDp,
            ValueType.DP,
            diagonalAngle
        ),
        layoutRememberStamp(config, context),
        context,
        targetWidth,
        config,
        actualDpState, Inverter.DEFAULT, switchDiagonal, diagonalDp, diagonalAngle
    )
    return calculatedDiagonal
}
/**
 * Same selection as the Int dp overload, but the result is in px. ValueType.PX in the key keeps
 * these entries apart from the dp ones.
 */
@Composable
@Stable
fun dghdpRotatePx(
    originalWidth: Int,
    originalDiagonal: Number,
    dpw: DpQualifier = DpQualifier.HEIGHT,
    landscape: Orientation = Orientation.LANDSCAPE,
    switchDiagonal: Boolean = false,
    diagonalDp: Boolean = false,
    diagonalAngle: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isLandscape = when (landscape) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // 根据当前是竖屏还是横屏，自动切换目标 N 与原始值 I 进行交换
    val targetWidth = if (isLandscape) originalDiagonal.toFloat() else originalWidth.toFloat()
    // 方向不一致时，尺寸限定符重置为 HEIGHT
    val actualDpState = if (isLandscape) dpw else DpQualifier.HEIGHT

    // The stamp combines the layout stamp with density, so the px result is tied to density as
    // well as to layout.
    val calculatedDiagonalPx = rememberDiagonalPxFromDp(
        DimenCache.buildKey(
            targetWidth,
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            switchDiagonal,
            CalcType.DIAGONAL,
            actualDpState,
            Inverter.DEFAULT,
            diagonalDp,
            ValueType.PX,
            diagonalAngle
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        targetWidth,
        config,
        actualDpState, Inverter.DEFAULT, switchDiagonal, diagonalDp, diagonalAngle
    )
    return calculatedDiagonalPx
}
/**
 * Uses the dp number of originalWidth. Unlike the Int overload, dpw is kept in both orientations,
 * and only the number swaps.
 */
@Composable
@Stable
fun dghdpRotate(
    originalWidth: Dp,
    originalDiagonal: Number,
    dpw: DpQualifier = DpQualifier.HEIGHT,
    landscape: Orientation = Orientation.LANDSCAPE,
    switchDiagonal: Boolean = false,
    diagonalDp: Boolean = false,
    diagonalAngle: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current

    val isLandscape = when (landscape) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // 根据当前是竖屏还是横屏，自动切换目标 N 与原始值 I 进行交换
    val targetWidth = if (isLandscape) originalDiagonal.toFloat() else originalWidth.value

    // The key takes dpw as given, so it matches the qualifier passed to the calculation in both
    // orientations.
    val calculatedDiagonal = rememberDiagonalDp(
        DimenCache.buildKey(
            width = targetWidth,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            diagonalSwitch = switchDiagonal,
            calcType = CalcType.DIAGONAL,
            dp = dpw,
            inverter = Inverter.DEFAULT,
            dpSwitch = diagonalDp,
            valueType = ValueType.DP,
            rotateAngle = diagonalAngle
        ),
        layoutRememberStamp(config, context),
        context,
        targetWidth,
        config,
        dpw, Inverter.DEFAULT, switchDiagonal, diagonalDp, diagonalAngle
    )
    return calculatedDiagonal
}

/**
 * Px form of the Dp overload. As there, dpw is kept in both orientations and only the number
 * swaps.
 */
@Composable
@Stable
fun dghdpRotatePx(
    originalWidth: Dp,
    originalDiagonal: Number,
    dpw: DpQualifier = DpQualifier.HEIGHT,
    landscape: Orientation = Orientation.LANDSCAPE,
    switchDiagonal: Boolean = false,
    diagonalDp: Boolean = false,
    diagonalAngle: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isLandscape = when (landscape) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // 根据当前是竖屏还是横屏，自动切换目标 N 与原始值 I 进行交换
    val targetWidth = if (isLandscape) originalDiagonal.toFloat() else originalWidth.value

    // Density enters through pxRememberStamp as well as being passed directly, so the key and the
    // stamp both separate this from the dp result.
    val calculatedDiagonalPx = rememberDiagonalPxFromDp(
        DimenCache.buildKey(
            targetWidth,
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            switchDiagonal,
            CalcType.DIAGONAL,
            dpw,
            Inverter.DEFAULT,
            diagonalDp,
            ValueType.PX,
            diagonalAngle
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        targetWidth,
        config,
        dpw, Inverter.DEFAULT, switchDiagonal, diagonalDp, diagonalAngle
    )
    return calculatedDiagonalPx
}

/**
 * Unlike the Rotate overloads, the number is not swapped here. The orientation match and
 * originalWidth are passed on as extra arguments.
 */
@Composable
@Stable
fun dghdpRotatePlain(
    originalWidth: Dp,
    originalDiagonal: Number,
    dpw: DpQualifier = DpQualifier.HEIGHT,
    landscape: Orientation = Orientation.LANDSCAPE,
    switchDiagonal: Boolean = false,
    diagonalDp: Boolean = false,
    diagonalAngle: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current

    val isLandscape = when (landscape) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The cache key is built from originalDiagonal alone, even when the orientation does not
    // match.
    val targetWidth = originalDiagonal.toFloat()

    // 方向是否一致与 originalWidth 一并交给 rememberDiagonalDp
    val calculatedDiagonal = rememberDiagonalDp(
        DimenCache.buildKey(
            targetWidth,
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            switchDiagonal,
            CalcType.DIAGONAL,
            dpw,
            Inverter.DEFAULT,
            diagonalDp,
            ValueType.DP,
            diagonalAngle
        ),
        layoutRememberStamp(config, context),
        context,
        targetWidth,
        config,
        dpw, Inverter.DEFAULT, switchDiagonal, diagonalDp, diagonalAngle,isLandscape,originalWidth
    )
    return calculatedDiagonal
}

/**
 * Px form of dghdpRotatePlain, with the same unswapped number and the same extra arguments.
 */
@Composable
@Stable
fun dghdpRotatePlainPx(
    originalWidth: Dp,
    originalDiagonal: Number,
    dpw: DpQualifier = DpQualifier.HEIGHT,
    landscape: Orientation = Orientation.LANDSCAPE,
    switchDiagonal: Boolean = false,
    diagonalDp: Boolean = false,
    diagonalAngle: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isLandscape = when (landscape) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The key is built from originalDiagonal alone, as in the dp variant.
    val targetWidth = originalDiagonal.toFloat()

    // 方向是否一致与 originalWidth 的像素值一并交给 rememberDiagonalPxFromDp
    val calculatedDiagonalPx = rememberDiagonalPxFromDp(
        DimenCache.buildKey(
            targetWidth,
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            switchDiagonal,
            CalcType.DIAGONAL,
            dpw,
            Inverter.DEFAULT,
            diagonalDp,
            ValueType.PX,
            diagonalAngle
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        targetWidth,
        config,
        dpw, Inverter.DEFAULT, switchDiagonal, diagonalDp, diagonalAngle,isLandscape,with(density) { originalWidth.toPx() }
    )
    return calculatedDiagonalPx
}

/**
 * 当前屏幕方向与 [landscape] 一致时使用 [originalDiagonal] 与 [dpw]，
 * 否则使用 [originalWidth] 与 [DpQualifier.WIDTH]。
 *
 * @param originalWidth 方向不一致时使用的尺寸
 * @param originalDiagonal 方向一致时使用的尺寸
 * @param dpw 方向一致时使用的尺寸限定符
 * @param landscape 触发替换的屏幕方向
 * @return 以 dp 为单位的结果
 */
@Composable
@Stable
fun dgwdpRotate(
    originalWidth: Int,
    originalDiagonal: Number,
    dpw: DpQualifier = DpQualifier.WIDTH,
    landscape: Orientation = Orientation.LANDSCAPE,
    switchDiagonal: Boolean = false,
    diagonalDp: Boolean = false,
    diagonalAngle: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current

    // True only when the current orientation equals the landscape argument. The Orientation values
    // other than LANDSCAPE and PORTRAIT always give false.
    val isLandscape = when (landscape) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // 根据当前是竖屏还是横屏，自动切换目标 N 与原始值 I 进行交换
    val targetWidth = if (isLandscape) originalDiagonal.toFloat() else originalWidth.toFloat()
    // 方向不一致时，尺寸限定符重置为 WIDTH
    val actualDpState = if (isLandscape) dpw else DpQualifier.WIDTH

    // The key carries the real landscape flag together with the chosen number and qualifier, so
    // the two branches do not share cache entries.
    val calculatedDiagonal = rememberDiagonalDp(
        DimenCache.buildKey(
            targetWidth,
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            switchDiagonal,
            CalcType.DIAGONAL,
            actualDpState,
            Inverter.DEFAULT,
            diagonalDp,
            ValueType.DP,
            diagonalAngle
        ),
        layoutRememberStamp(config, context),
        context,
        targetWidth,
        config,
        actualDpState, Inverter.DEFAULT, switchDiagonal, diagonalDp, diagonalAngle
    )
    return calculatedDiagonal
}
