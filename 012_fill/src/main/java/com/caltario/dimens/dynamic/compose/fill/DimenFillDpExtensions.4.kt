package com.caltario.dimens.dynamic.compose.fill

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

    // ==========================================
    // 核心旋转视图扩展函数 (FullLineWidth (rotationWidth))
    // ==========================================

    /** 结果类型为 Dp (Float) */
    // 1. 核心 Dp 转换
        @Composable
        fun Dp.flwdpRotate(rotation: Number, qualifier: DpQualifier = DpQualifier.WIDTH, orientationType: Orientation = Orientation.LANDSCAPE, isFix: Boolean = false, isSDp: Boolean = false, maxDp: Float? = null): Float {
            val configuration = LocalConfiguration.current
            val context = LocalContext.current
            // Only the orientation named by orientationType triggers the rotated value. Any other
            // Orientation value is never treated as rotated.
            val isRotate = when (orientationType) {
             Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
             Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                else -> false

            }
            // For example, 16.dp.flwdpRotate(24) starts from 24 in landscape and from 16
            // otherwise. Number.toFloat can lose precision for large Long or Double arguments.
            val initialValue =
                if (isRotate) { rotation.toFloat() } else { this.value }
            // This is true only in landscape. Portrait, square and undefined orientations all give
            // false, and the flag is part of the key.
            val isLandOrPort = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            val calcType = CalcType.FILL
            val inverter = Inverter.DEFAULT
            val valueType = ValueType.DP
            // The key receives every input the calculation uses. valueType is DP here and PX in
            // the px variants, so the two result units are told apart.
            val key = DimenCache.buildKey(
                value = initialValue,
                isLandOrPort = isLandOrPort,
                isFix = isFix,
                calcType = calcType,
                qualifier = qualifier,
                inverter = inverter,
                isSDp = isSDp,
                valueType = valueType,
                maxDp = maxDp
            )
            // The stamp is built from the configuration and context and passed with the key, so
            // remembered results follow configuration changes.
            val stamp = layoutRememberStamp(configuration, context)
            return rememberFillDp(
                key = key,
                stamp = stamp,
                context = context,
                value = initialValue,
                configuration = configuration,
                qualifier = qualifier,
                inverter = inverter,
                isFix = isFix,
                isSDp = isSDp,
                maxDp = maxDp
            )
        }

        /** 结果类型为 直接返回 px (Float) */
        // 2. 核心 Px 转换
            @Composable
        fun Int.flwdpRotatePx(rotation: Number, qualifier: DpQualifier = DpQualifier.WIDTH, orientationType: Orientation = Orientation.LANDSCAPE, isFix: Boolean = false, isSDp: Boolean = false, maxDp: Float? = null): Float {
            val configuration = LocalConfiguration.current
            val context = LocalContext.current
            // Density is read only in the px variants, because the result has to be converted into
            // pixels.
            val density = LocalDensity.current

            val isRotate = when (orientationType) {
             Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
             Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                else -> false
            }

            val initialValue =
                if (isRotate) { rotation.toFloat() } else { this.toFloat() }
            // When the orientation does not match, the caller's qualifier is dropped and WIDTH is
            // used, so the qualifier applies only to the rotated value.
            val initialQualifier =
                if (isRotate) { qualifier } else { DpQualifier.WIDTH }
            val isLandOrPort = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            val calcType = CalcType.FILL
            val inverter = Inverter.DEFAULT
            val valueType = ValueType.PX
            val key = DimenCache.buildKey(
                value = initialValue,
                isLandOrPort = isLandOrPort,
                isFix = isFix,
                calcType = calcType,
                qualifier = initialQualifier,
                inverter = inverter,
                isSDp = isSDp,
                valueType = valueType,
                maxDp = maxDp
            )

            val stamp = layoutRememberStamp(configuration, context)
            // A px result also depends on density, so the layout stamp is combined with the
            // current density before it is used.
            val pxStamp = pxRememberStamp(stamp, density)

            return rememberFillPxFromDp(
                key = key,
                stamp = pxStamp,
                context = context,
                density = density,
                value = initialValue,
                configuration = configuration,
                qualifier = initialQualifier,
                inverter = inverter,
                isFix = isFix,
                isSDp = isSDp,
                maxDp = maxDp
            )
        }

        /** 结果类型为 直接返回 px (Float) */
        @Composable
        fun Dp.flwdpRotatePx(rotation: Number, qualifier: DpQualifier = DpQualifier.WIDTH, orientationType: Orientation = Orientation.LANDSCAPE, isFix: Boolean = false, isSDp: Boolean = false, maxDp: Float? = null): Float {
            // Unlike the Int version, this one keeps the caller's qualifier even when the
            // orientation does not match.
            val configuration = LocalConfiguration.current
            val context = LocalContext.current
            val density = LocalDensity.current

            val isRotate = when (orientationType) {
             Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
             Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                else -> false
            }

            val initialValue =
                if (isRotate) { rotation.toFloat() } else { this.value }
            val isLandOrPort = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            val calcType = CalcType.FILL
            val inverter = Inverter.DEFAULT
            val valueType = ValueType.PX
            val key = DimenCache.buildKey(
                value = initialValue,
                isLandOrPort = isLandOrPort,
                isFix = isFix,
                calcType = calcType,
                qualifier = qualifier,
                inverter = inverter,
                isSDp = isSDp,
                valueType = valueType,
                maxDp = maxDp
            )

            val stamp = layoutRememberStamp(configuration, context)
            val pxStamp = pxRememberStamp(stamp, density)

            return rememberFillPxFromDp(
                key = key,
                stamp = pxStamp,
                context = context,
                density = density,
                value = initialValue,
                configuration = configuration,
                qualifier = qualifier,
                inverter = inverter,
                isFix = isFix,
                isSDp = isSDp,
                maxDp = maxDp
            )
        }

        /** 结果类型为 Dp (Float)  适用于外层已经算过 Dp的情况*/
        // 3. Plain 版本
        @Composable
        fun Dp.flwdpRotatePlain(rotation: Number, qualifier: DpQualifier = DpQualifier.WIDTH, orientationType: Orientation = Orientation.LANDSCAPE, isFix: Boolean = false, isSDp: Boolean = false, maxDp: Float? = null): Float {
            // This variant expects a receiver that has already been adapted. The receiver is not
            // put in the key; it is handed on separately as the base for the rotated case.
            val configuration = LocalConfiguration.current
            val context = LocalContext.current

            val isRotate = when (orientationType) {
             Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
             Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                else -> false
            }
            // The key and the calculation always start from rotation, whether or not the
            // orientation matches. The receiver reaches the calculation only as rotatedBaseSource,
            // together with isRotate.
            val initialValue = rotation.toFloat()
            val isLandOrPort = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            val calcType = CalcType.FILL
            val inverter = Inverter.DEFAULT
            val valueType = ValueType.DP
            val key = DimenCache.buildKey(
                value = initialValue,
                isLandOrPort = isLandOrPort,
                isFix = isFix,
                calcType = calcType,
                qualifier = qualifier,
                inverter = inverter,
                isSDp = isSDp,
                valueType = valueType,
                maxDp = maxDp
            )

            val stamp = layoutRememberStamp(configuration, context)

            // 关键点：传入 isRotate，rotatedBaseSource = 接收者的 dp 值
            return rememberFillDp(
                key = key, stamp = stamp, context = context, value = initialValue, configuration = configuration,
                qualifier = qualifier, inverter = inverter, isFix = isFix, isSDp = isSDp, maxDp = maxDp,
                isRotate = isRotate, rotatedBaseSource = this.value
            )
        }



        /** 结果类型为 Px (Float)  适用于外层已经算过 Dp的情况*/
       // 4. Plain 版本 (Px)
       @Composable
        fun Dp.flwdpRotatePlainPx(rotation: Number, qualifier: DpQualifier = DpQualifier.WIDTH, orientationType: Orientation = Orientation.LANDSCAPE, isFix: Boolean = false, isSDp: Boolean = false, maxDp: Float? = null): Float {
            val configuration = LocalConfiguration.current
            val context = LocalContext.current
            val density = LocalDensity.current

            val isRotate = when (orientationType) {
                Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                else -> false
            }

            // As in the dp Plain version, the key is built from rotation alone and not from the
            // receiver.
            val initialValue =  rotation.toFloat()
            val isLandOrPort = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            val calcType = CalcType.FILL
            val inverter = Inverter.DEFAULT
            val valueType = ValueType.PX
            val key = DimenCache.buildKey(
                value = initialValue,
                isLandOrPort = isLandOrPort,
                isFix = isFix,
                calcType = calcType,
                qualifier = qualifier,
                inverter = inverter,
                isSDp = isSDp,
                valueType = valueType,
                maxDp = maxDp
            )

            val stamp = layoutRememberStamp(configuration, context)
            val pxStamp = pxRememberStamp(stamp, density)

            // rotatedBaseSource is the receiver converted to px with the current density, so it is
            // in the same unit as the result. For example, 10.dp at density 2.75 gives 27.5.
            return rememberFillPxFromDp(
                key = key, stamp = pxStamp, context = context, density = density, value = initialValue, configuration = configuration,
                qualifier = qualifier, inverter = inverter, isFix = isFix, isSDp = isSDp, maxDp = maxDp,
                isRotate = isRotate, rotatedBaseSource = with(density) { this@flwdpRotatePlainPx.toPx() }
            )
        }

/**
 * 模式切换扩展函数 (直接在 dp 维度进行比较与适配)
 */
//5.
// 请确保你引入的是我们定义的 UiModeType
@Composable
fun Int.flsdpMode(modeDp: Number, type: UiModeType, qualifier: DpQualifier? = null, isFix: Boolean = false, isSDp: Boolean = false, maxDp: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // The mode is compared by equality, so only the one given UiModeType selects modeDp. Every
    // other mode keeps the receiver.
    val isMatched = currentUiModeType == type
    // For example, 12.flsdpMode(20, type) adapts 20 while the device is in that mode and 12
    // otherwise.
    val initialValue =
        if (isMatched) { modeDp.toFloat() } else { this.toFloat() }
    // When the mode matches, a null qualifier falls back to SMALL_WIDTH. When it does not match,
    // SMALL_WIDTH is always used and the passed qualifier is ignored.
    val initialQualifier =
        if (isMatched) { qualifier ?: DpQualifier.SMALL_WIDTH } else { DpQualifier.SMALL_WIDTH }

    val isLandOrPort = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.FILL
    val inverter = Inverter.DEFAULT
    val valueType = ValueType.DP
    val key = DimenCache.buildKey(
        value = initialValue,
        isLandOrPort = isLandOrPort,
        isFix = isFix,
        calcType = calcType,
        qualifier = initialQualifier,
        inverter = inverter,
        isSDp = isSDp,
        valueType = valueType,
        maxDp = maxDp
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberFillDp(
        key = key,
        stamp = stamp,
        context = context,
        value = initialValue,
        configuration = configuration,
        qualifier = initialQualifier,
        inverter = inverter,
        isFix = isFix,
        isSDp = isSDp,
        maxDp = maxDp
    )
}

        @Composable
        fun Int.flsdpModePx(modeDp: Number, type: UiModeType, qualifier: DpQualifier? = null, isFix: Boolean = false, isSDp: Boolean = false, maxDp: Float? = null): Float {
            // This is the px counterpart of flsdpMode. It has the same value and qualifier choice,
            // but its stamp also depends on density.
            val configuration = LocalConfiguration.current
            val context = LocalContext.current
            val density = LocalDensity.current

            val isMatched = currentUiModeType == type
            val initialValue =
                if (isMatched) { modeDp.toFloat() } else { this.toFloat() }
             // Same qualifier fallback as flsdpMode, so both variants build their keys the same
             // way.
             val initialQualifier =
                if (isMatched) { qualifier ?: DpQualifier.SMALL_WIDTH } else { DpQualifier.SMALL_WIDTH }

            val isLandOrPort = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            val calcType = CalcType.FILL
            val inverter = Inverter.DEFAULT
            val valueType = ValueType.PX
            val key = DimenCache.buildKey(
                value = initialValue,
                isLandOrPort = isLandOrPort,
                isFix = isFix,
                calcType = calcType,
                qualifier = initialQualifier,
                inverter = inverter,
                isSDp = isSDp,
                valueType = valueType,
                maxDp = maxDp
            )

            val stamp = layoutRememberStamp(configuration, context)
            val pxStamp = pxRememberStamp(stamp, density)

            return rememberFillPxFromDp(
                key = key,
                stamp = pxStamp,
                context = context,
                density = density,
                value = initialValue,
                configuration = configuration,
                qualifier = initialQualifier,
                inverter = inverter,
                isFix = isFix,
                isSDp = isSDp,
                maxDp = maxDp
            )
        }
