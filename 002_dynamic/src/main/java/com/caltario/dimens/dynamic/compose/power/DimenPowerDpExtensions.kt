package com.caltario.dimens.dynamic.compose.power

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * 横竖屏旋转的动态尺寸扩展函数
 *
 * 当前屏幕方向与 orientation 一致时使用 landscapeValue 计算，否则使用接收者的值
 *
 * 使用示例：
 * ```kotlin
 * Box(modifier = Modifier.size(
 *     100.pwsdpRotate(200, orientation = Orientation.LANDSCAPE) // 竖屏用100，横屏用200
 * ))
 * ```
 *
 * @param landscapeValue 处于目标方向时使用的值
 * @param qualifier 屏幕限定符，默认为 SmallWidth
 * @param orientation 目标方向，默认为 LANDSCAPE
 * @return 适配后的 dp 尺寸
 */
@Composable
fun Int.pwsdpRotate(landscapeValue: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, forceCalc: Boolean = false, roundUp: Boolean = false, extra: Float? = null): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Only a match with the device orientation selects landscapeValue. Any other Orientation
    // value, or an undefined or square configuration, falls through to false and keeps the
    // receiver.
    val useRotateValue = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 100.pwsdpRotate(200) computes from 200f with the given qualifier in landscape, and
    // from 100f with SMALL_WIDTH in portrait.
    val srcValue = if (useRotateValue) landscapeValue.toFloat() else this.toFloat()
    // 不在目标方向时固定按 SMALL_WIDTH 计算
    val srcQualifier = if (useRotateValue) qualifier else DpQualifier.SMALL_WIDTH
    // The landscape flag in the key comes from the device orientation, not from useRotateValue.
    // The value and qualifier actually used are also in the key, so 100 in portrait and 200 in
    // landscape cache as separate entries. The stamp comes from the configuration, so a rotation
    // changes both the key and the stamp.
    return rememberPowerDp(DimenCache.buildKey(srcValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, forceCalc, CalcType.POWER, srcQualifier, Inverter.DEFAULT, roundUp, ValueType.DP, extra), layoutRememberStamp(configuration, context), context, srcValue, configuration, srcQualifier, Inverter.DEFAULT, forceCalc, roundUp, extra)
}

/**
 * 横竖屏旋转的动态像素尺寸扩展函数
 *
 * 当前屏幕方向与 orientation 一致时使用 landscapeValue 计算，否则使用接收者的值，并返回 px 值
 *
 * 使用示例：
 * ```kotlin
 * val strokeWidth = 1.pwsdpRotatePx(2)
 * ```
 *
 * @param landscapeValue 处于目标方向时使用的值（dp 值）
 * @param qualifier 屏幕限定符，默认为 SmallWidth
 * @param orientation 目标方向，默认为 LANDSCAPE
 * @return 适配到当前屏幕后的 px 尺寸
 */
@Composable
fun Int.pwsdpRotatePx(landscapeValue: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, forceCalc: Boolean = false, roundUp: Boolean = false, extra: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useRotateValue = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val srcValue = if (useRotateValue) landscapeValue.toFloat() else this.toFloat()
    // 不在目标方向时固定按 SMALL_WIDTH 计算
    val srcQualifier = if (useRotateValue) qualifier else DpQualifier.SMALL_WIDTH
    // The key uses ValueType.PX, so it never collides with the Dp variant for the same input. The
    // layout stamp is wrapped with density, so a density change alone also forces a recompute.
    return rememberPowerPxFromDp(DimenCache.buildKey(srcValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, forceCalc, CalcType.POWER, srcQualifier, Inverter.DEFAULT, roundUp, ValueType.PX, extra), pxRememberStamp(layoutRememberStamp(configuration, context), density), context, density, srcValue, configuration, srcQualifier, Inverter.DEFAULT, forceCalc, roundUp, extra)
}

/**
 * 横竖屏旋转的动态尺寸扩展函数（Dp 类型）
 *
 * 当前屏幕方向与 orientation 一致时使用 landscapeValue 计算，否则使用接收者的值
 *
 * 使用示例：
 * ```kotlin
 * val width = 100.dp.pwsdpRotate(200) // 竖屏用100，横屏用200
 * ```
 *
 * @param landscapeValue 处于目标方向时使用的值
 * @param qualifier 屏幕限定符，默认为 SmallWidth
 * @param orientation 目标方向，默认为 LANDSCAPE
 * @return 适配后的 dp 尺寸
 */
@Composable
fun Dp.pwsdpRotate(landscapeValue: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, forceCalc: Boolean = false, roundUp: Boolean = false, extra: Float? = null): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val useRotateValue = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Unlike the Int receiver, the Dp receiver passes qualifier through in both orientations. The
    // qualifier is not forced to SMALL_WIDTH when off the target orientation.
    val srcValue = if (useRotateValue) landscapeValue.toFloat() else this.value
    return rememberPowerDp(DimenCache.buildKey(srcValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, forceCalc, CalcType.POWER, qualifier, Inverter.DEFAULT, roundUp, ValueType.DP, extra), layoutRememberStamp(configuration, context), context, srcValue, configuration, qualifier, Inverter.DEFAULT, forceCalc, roundUp, extra)
}

/**
 * 横竖屏旋转的动态像素尺寸扩展函数（Dp 类型）
 *
 * 当前屏幕方向与 orientation 一致时使用 landscapeValue 计算，否则使用接收者的值，并返回 px 值
 *
 * 使用示例：
 * ```kotlin
 * val strokeWidth = 1.dp.pwsdpRotatePx(2)
 * ```
 *
 * @param landscapeValue 处于目标方向时使用的值（dp 值）
 * @param qualifier 屏幕限定符，默认为 SmallWidth
 * @param orientation 目标方向，默认为 LANDSCAPE
 * @return 适配到当前屏幕后的px尺寸
 */
@Composable
fun Dp.pwsdpRotatePx(landscapeValue: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, forceCalc: Boolean = false, roundUp: Boolean = false, extra: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useRotateValue = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val srcValue = if (useRotateValue) landscapeValue.toFloat() else this.value
    // The density joins the stamp for the same reason as the px variant above. Without it, a stale
    // px value could survive a density-only change.
    return rememberPowerPxFromDp(DimenCache.buildKey(srcValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, forceCalc, CalcType.POWER, qualifier, Inverter.DEFAULT, roundUp, ValueType.PX, extra), pxRememberStamp(layoutRememberStamp(configuration, context), density), context, density, srcValue, configuration, qualifier, Inverter.DEFAULT, forceCalc, roundUp, extra)
}

/**
 * 横竖屏旋转的动态尺寸扩展函数（Plain 版本）
 *
 * landscapeValue 参与计算，是否处于目标方向与接收者的值一并交给 rememberPowerDp
 *
 * @param landscapeValue 参与计算的值
 * @param qualifier 屏幕限定符，默认为 SmallWidth
 * @param orientation 目标方向，默认为 LANDSCAPE
 * @return 适配后的 dp 尺寸
 */
@Composable
fun Dp.pwsdpRotatePlain(landscapeValue: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, forceCalc: Boolean = false, roundUp: Boolean = false, extra: Float? = null): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val useRotateValue = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The computed value always starts from landscapeValue here. The choice between it and the
    // receiver is left to rememberPowerDp, which gets useRotateValue and this.
    val srcValue = landscapeValue.toFloat()
    // The key does not contain the receiver. Two calls that differ only in receiver share one key,
    // and only the stamp and arguments tell them apart.
    return rememberPowerDp(DimenCache.buildKey(srcValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, forceCalc, CalcType.POWER, qualifier, Inverter.DEFAULT, roundUp, ValueType.DP, extra), layoutRememberStamp(configuration, context), context, srcValue, configuration, qualifier, Inverter.DEFAULT, forceCalc, roundUp, extra, useRotateValue, this)
}

/**
 * 横竖屏旋转的动态像素尺寸扩展函数（Plain 版本）
 *
 * landscapeValue 参与计算，是否处于目标方向与接收者换算后的 px 值一并交给 rememberPowerPxFromDp
 *
 * @param landscapeValue 参与计算的值（dp 值）
 * @param qualifier 屏幕限定符，默认为 SmallWidth
 * @param orientation 目标方向，默认为 LANDSCAPE
 * @return 适配到当前屏幕后的 px 尺寸
 */
@Composable
fun Dp.pwsdpRotatePlainPx(landscapeValue: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, forceCalc: Boolean = false, roundUp: Boolean = false, extra: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useRotateValue = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val srcValue = landscapeValue.toFloat()
    // The receiver is handed over already in px at the current density, while srcValue stays in
    // dp.
    return rememberPowerPxFromDp(DimenCache.buildKey(srcValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, forceCalc, CalcType.POWER, qualifier, Inverter.DEFAULT, roundUp, ValueType.PX, extra), pxRememberStamp(layoutRememberStamp(configuration, context), density), context, density, srcValue, configuration, qualifier, Inverter.DEFAULT, forceCalc, roundUp, extra, useRotateValue, with(density) { this@pwsdpRotatePlainPx.toPx() })
}

/**
 * 横竖屏旋转的尺寸扩展函数（不做适配计算）
 *
 * 当前屏幕方向与 orientation 一致时返回 landscapeValue，否则返回接收者的值
 *
 * @param landscapeValue 处于目标方向时使用的值
 * @param orientation 目标方向，默认为 LANDSCAPE
 * @return 选中的 dp 尺寸
 */
@Composable
fun Dp.pwsdpRotatePlain(landscapeValue: Dp, orientation: Orientation = Orientation.LANDSCAPE): Dp {
    // This overload takes a Dp landscapeValue and performs no adaptation or caching. It only picks
    // one of the two values as given.
    val configuration = LocalConfiguration.current
    val useRotateValue = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The result tracks orientation changes only because LocalConfiguration is read during
    // composition.
    return if (useRotateValue) landscapeValue else this
}

/**
 * 横竖屏旋转的像素尺寸扩展函数（不做适配计算）
 *
 * 当前屏幕方向与 orientation 一致时返回 landscapeValue 的 px 值，否则返回接收者的 px 值
 *
 * @param landscapeValue 处于目标方向时使用的值
 * @param orientation 目标方向，默认为 LANDSCAPE
 * @return 选中尺寸的 px 值
 */
@Composable
fun Dp.pwsdpRotatePlainPx(landscapeValue: Dp, orientation: Orientation = Orientation.LANDSCAPE): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val useRotateValue = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The conversion uses the current LocalDensity each time and is not remembered. For example,
    // 2.dp at density 3 gives 6f.
    return with(density) { if (useRotateValue) landscapeValue.toPx() else this@pwsdpRotatePlainPx.toPx() }
}

/**
 * 横竖屏旋转的尺寸扩展函数（不做适配计算）
 *
 * 当前屏幕方向与 orientation 一致时返回 landscapeValue，否则返回接收者的值
 *
 * @param landscapeValue 处于目标方向时使用的值
 * @param orientation 目标方向，默认为 LANDSCAPE
 * @return 选中的 dp 尺寸
 */
@Composable
fun Dp.pwhdpRotatePlain(landscapeValue: Dp, orientation: Orientation = Orientation.LANDSCAPE): Dp {
    val configuration = LocalConfiguration.current
    val useRotateValue = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The body is identical to pwsdpRotatePlain, so the selection rule is the same.
    return if (useRotateValue) landscapeValue else this
}

/**
 * 横竖屏旋转的像素尺寸扩展函数（不做适配计算）
 *
 * 当前屏幕方向与 orientation 一致时返回 landscapeValue 的 px 值，否则返回接收者的 px 值
 *
 * @param landscapeValue 处于目标方向时使用的值
 * @param orientation 目标方向，默认为 LANDSCAPE
 * @return 选中尺寸的 px 值
 */
@Composable
fun Dp.pwhdpRotatePlainPx(landscapeValue: Dp, orientation: Orientation = Orientation.LANDSCAPE): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val useRotateValue = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The px value is computed on every recomposition with the current density.
    return with(density) { if (useRotateValue) landscapeValue.toPx() else this@pwhdpRotatePlainPx.toPx() }
}
