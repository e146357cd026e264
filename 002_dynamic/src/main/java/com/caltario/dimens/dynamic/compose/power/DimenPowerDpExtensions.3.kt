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
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * 当前 UI 模式为 type 且设定维度的值达到临界值时使用 altDp，否则使用 dp，直接转换为 px
 * @param dp 标注dp
 * @param altDp 替代dp
 * @param type 生效的 UI 模式
 * @param qualifier 设定维度
 * @param number 临界值
 */
@Composable
fun pwwdpScreenPlainPx(dp: Dp, altDp: Dp, type: UiModeType, qualifier: DpQualifier, number: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiMode = currentUiModeType == type
    // The comparison is inclusive: with a WIDTH qualifier at 600 and number 600, altDp is chosen.
    val reachesThreshold = getQualifierValue(qualifier, configuration) >= number.toFloat()
    // altDp needs both the matching UI mode and the threshold. The result is not cached and is
    // recomputed on each call.
    return with(density) { (if (isUiMode && reachesThreshold) altDp else dp).toPx() }
}

/**
 * Power dp value: number with qualifier while in dpOrientation, otherwise the receiver with
 * HEIGHT.
 */
@Composable
fun Int.pwhdpRotate(number: Number, qualifier: DpQualifier = DpQualifier.HEIGHT, dpOrientation: Orientation = Orientation.LANDSCAPE, unAutoFitPx: Boolean = false, justSetOnlyPx: Boolean = false, customBaseDimenIndex: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Any Orientation value other than LANDSCAPE or PORTRAIT never rotates, so the receiver value
    // is used.
    val rotate = when (dpOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val value = if (rotate) number.toFloat() else this.toFloat()
    // When not rotated, the caller's qualifier is dropped and HEIGHT is used. In the other
    // orientation this then behaves as a plain height-based power value of the receiver. The Dp
    // overloads keep the caller's qualifier in both cases.
    val finalQualifier = if (rotate) qualifier else DpQualifier.HEIGHT
    // The key holds the resolved value and qualifier, not the receiver and number separately.
    // Calls that resolve to the same pair share one entry, and the DP and PX value types keep the
    // dp and px results apart.
    return rememberPowerDp(
        DimenCache.buildKey(
            value,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            unAutoFitPx,
            CalcType.POWER,
            finalQualifier,
            Inverter.DEFAULT,
            justSetOnlyPx,
            ValueType.DP,
            customBaseDimenIndex
        ),
        layoutRememberStamp(configuration, context),
        context,
        value,
        configuration,
        finalQualifier,
        Inverter.DEFAULT,
        unAutoFitPx,
        justSetOnlyPx,
        customBaseDimenIndex
    )
}

/**
 * Same selection as Int.pwhdpRotate, but the result is in px and cached under a PX key.
 */
@Composable
fun Int.pwhdpRotatePx(number: Number, qualifier: DpQualifier = DpQualifier.HEIGHT, dpOrientation: Orientation = Orientation.LANDSCAPE, unAutoFitPx: Boolean = false, justSetOnlyPx: Boolean = false, customBaseDimenIndex: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val rotate = when (dpOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val value = if (rotate) number.toFloat() else this.toFloat()
    val finalQualifier = if (rotate) qualifier else DpQualifier.HEIGHT
    return rememberPowerPxFromDp(
        DimenCache.buildKey(
            value,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            unAutoFitPx,
            CalcType.POWER,
            finalQualifier,
            Inverter.DEFAULT,
            justSetOnlyPx,
            ValueType.PX,
            customBaseDimenIndex
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        value,
        configuration,
        finalQualifier,
        Inverter.DEFAULT,
        unAutoFitPx,
        justSetOnlyPx,
        customBaseDimenIndex
    )
}

/**
 * Power dp value: number while in dpOrientation, otherwise the receiver's dp value, with qualifier
 * in both cases.
 */
@Composable
fun Dp.pwhdpRotate(number: Number, qualifier: DpQualifier = DpQualifier.HEIGHT, dpOrientation: Orientation = Orientation.LANDSCAPE, unAutoFitPx: Boolean = false, justSetOnlyPx: Boolean = false, customBaseDimenIndex: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Unlike the Int overload, only the value switches with orientation. The qualifier passed in
    // is used in both orientations.
    val value = when (dpOrientation) {
        Orientation.LANDSCAPE -> if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) number.toFloat() else this.value
        Orientation.PORTRAIT -> if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) number.toFloat() else this.value
        else -> this.value
    }
    return rememberPowerDp(
        DimenCache.buildKey(
            value,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            unAutoFitPx,
            CalcType.POWER,
            qualifier,
            Inverter.DEFAULT,
            justSetOnlyPx,
            ValueType.DP,
            customBaseDimenIndex
        ),
        layoutRememberStamp(configuration, context),
        context,
        value,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        unAutoFitPx,
        justSetOnlyPx,
        customBaseDimenIndex
    )
}

/**
 * Px form of Dp.pwhdpRotate, with density taken into both the stamp and the conversion.
 */
@Composable
fun Dp.pwhdpRotatePx(number: Number, qualifier: DpQualifier = DpQualifier.HEIGHT, dpOrientation: Orientation = Orientation.LANDSCAPE, unAutoFitPx: Boolean = false, justSetOnlyPx: Boolean = false, customBaseDimenIndex: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val value = when (dpOrientation) {
        Orientation.LANDSCAPE -> if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) number.toFloat() else this.value
        Orientation.PORTRAIT -> if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) number.toFloat() else this.value
        else -> this.value
    }
    return rememberPowerPxFromDp(
        DimenCache.buildKey(
            value,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            unAutoFitPx,
            CalcType.POWER,
            qualifier,
            Inverter.DEFAULT,
            justSetOnlyPx,
            ValueType.PX,
            customBaseDimenIndex
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        value,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        unAutoFitPx,
        justSetOnlyPx,
        customBaseDimenIndex
    )
}

/**
 * 按 number 计算；处于指定方向时以纯屏方式传入接收者 dp
 */
@Composable
fun Dp.pwhdpRotatePlain(number: Number, qualifier: DpQualifier = DpQualifier.HEIGHT, dpOrientation: Orientation = Orientation.LANDSCAPE, unAutoFitPx: Boolean = false, justSetOnlyPx: Boolean = false, customBaseDimenIndex: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val plain = when (dpOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The computed value is always number. Orientation only sets the plain flag, and the receiver
    // dp is passed along for the plain path.
    val value = number.toFloat()
    return rememberPowerDp(
        DimenCache.buildKey(
            value,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            unAutoFitPx,
            CalcType.POWER,
            qualifier,
            Inverter.DEFAULT,
            justSetOnlyPx,
            ValueType.DP,
            customBaseDimenIndex
        ),
        layoutRememberStamp(configuration, context),
        context,
        value,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        unAutoFitPx,
        justSetOnlyPx,
        customBaseDimenIndex,
        plain,
        this
    )
}

/**
 * Px form of pwhdpRotatePlain. The plain amount is passed as px.
 */
@Composable
fun Dp.pwhdpRotatePlainPx(number: Number, qualifier: DpQualifier = DpQualifier.HEIGHT, dpOrientation: Orientation = Orientation.LANDSCAPE, unAutoFitPx: Boolean = false, justSetOnlyPx: Boolean = false, customBaseDimenIndex: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val plain = when (dpOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val value = number.toFloat()
    return rememberPowerPxFromDp(
        DimenCache.buildKey(
            value,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            unAutoFitPx,
            CalcType.POWER,
            qualifier,
            Inverter.DEFAULT,
            justSetOnlyPx,
            ValueType.PX,
            customBaseDimenIndex
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        value,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        unAutoFitPx,
        justSetOnlyPx,
        customBaseDimenIndex,
        plain,
        with(density) { this@pwhdpRotatePlainPx.toPx() }
    )
}

/**
 * Width counterpart of Int.pwhdpRotate. Outside dpOrientation it uses the receiver with WIDTH.
 */
@Composable
fun Int.pwwdpRotate(number: Number, qualifier: DpQualifier = DpQualifier.WIDTH, dpOrientation: Orientation = Orientation.LANDSCAPE, unAutoFitPx: Boolean = false, justSetOnlyPx: Boolean = false, customBaseDimenIndex: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val rotate = when (dpOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val value = if (rotate) number.toFloat() else this.toFloat()
    // The fallback is WIDTH here, matching this function's default qualifier.
    val finalQualifier = if (rotate) qualifier else DpQualifier.WIDTH
    return rememberPowerDp(
        DimenCache.buildKey(
            value,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            unAutoFitPx,
            CalcType.POWER,
            finalQualifier,
            Inverter.DEFAULT,
            justSetOnlyPx,
            ValueType.DP,
            customBaseDimenIndex
        ),
        layoutRememberStamp(configuration, context),
        context,
        value,
        configuration,
        finalQualifier,
        Inverter.DEFAULT,
        unAutoFitPx,
        justSetOnlyPx,
        customBaseDimenIndex
    )
}
