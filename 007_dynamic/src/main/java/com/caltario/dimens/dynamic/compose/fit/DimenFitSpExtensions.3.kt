package com.caltario.dimens.dynamic.compose.fit

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

/**
 * FitByHeight/FitByWidth 的组合扩展
 */

/**
 * 当前 UiModeType 与 [uitype] 一致且屏幕的指定维度大于等于 [value] 时，返回 [target]，否则返回 [number]。
 */
@Composable
fun ftwspScreenPlain(
    number: TextUnit,
    target: TextUnit,
    uitype: UiModeType,
    qualifier: DpQualifier,
    value: Number
): TextUnit {
    val plan = LocalConfiguration.current
    // Both conditions must hold. A matching dimension under another ui mode still returns number.
    val isCurrentUiModeType = getCurrentUiModeType() == uitype
    // The comparison is inclusive. With value 600 and a qualifier dimension of exactly 600, target
    // is returned.
    val qualifierValue = getQualifierValue(qualifier, plan) >= value.toFloat()
    return if (isCurrentUiModeType && qualifierValue) target else number
}

@Composable
fun ftwspScreenPlainPx(
    number: TextUnit,
    target: TextUnit,
    uitype: UiModeType,
    qualifier: DpQualifier,
    value: Number
): Float {
    val plan = LocalConfiguration.current
    val density = LocalDensity.current
    val isCurrentUiModeType = getCurrentUiModeType() == uitype
    val qualifierValue = getQualifierValue(qualifier, plan) >= value.toFloat()
    // The branch is chosen first and only the chosen TextUnit is converted with the current
    // density.
    return if (isCurrentUiModeType && qualifierValue) with(density) { target.toPx() } else with(density) {
        number.toPx()
    }
}


// ============ 横竖屏切换方法 ============
// 当前屏幕方向与 orientation 一致时使用 wValue，否则使用接收者的值

@Composable
fun Number.fthspRotatePx(
    wValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isScale: Boolean = true,
    isFloatSpNoRound: Boolean = false,
    isSuppressError: Boolean = false,
    clampMax: Float? = null
): Float {
    val count = LocalConfiguration.current
    val ctx = LocalContext.current
    val tDensity = LocalDensity.current
    // Any Orientation other than LANDSCAPE or PORTRAIT never matches, so the receiver is always
    // used.
    val isTargetOri = when (orientation) {
        Orientation.LANDSCAPE -> count.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> count.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The receiver is read only when the screen is off the requested orientation.
    val number = if (isTargetOri) wValue.toFloat() else this.toFloat()
    // The receiver side always fits by HEIGHT, whatever qualifier was passed. For example, with
    // orientation LANDSCAPE, a PORTRAIT screen and qualifier WIDTH, this still uses HEIGHT. Only
    // wValue honours the qualifier argument.
    val mQua = if (isTargetOri) qualifier else DpQualifier.HEIGHT
    val valueType = if (isScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // This follows the actual screen, not the requested orientation, so results computed in
    // landscape and portrait get different cache keys.
    val isLandscape = count.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The key includes the value type, so sp and px results, or scaled and unscaled ones, for the
    // same number never share an entry.
    val key = DimenCache.buildKey(
        number, isLandscape, isFloatSpNoRound, DimenCache.CalcType.FIT, mQua, Inverter.DEFAULT,
        isSuppressError, valueType, clampMax
    )
    // The stamp is derived from the configuration, context and density, so all three feed what is
    // remembered.
    return rememberFitSpPx(
        key, spRememberStamp(layoutRememberStamp(count, ctx), tDensity), ctx, tDensity,
        number, count, mQua, Inverter.DEFAULT,
        isScale, isFloatSpNoRound, isSuppressError,
        clampMax
    )
}

@Composable
fun TextUnit.fthspRotate(
    wValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isScale: Boolean = true,
    isFloatSpNoRound: Boolean = false,
    isSuppressError: Boolean = false,
    clampMax: Float? = null
): TextUnit {
    val count = LocalConfiguration.current
    val ctx = LocalContext.current
    val tDensity = LocalDensity.current
    val isTargetOri = when (orientation) {
        Orientation.LANDSCAPE -> count.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> count.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val number = if (isTargetOri) wValue.toFloat() else this.value
    // Unlike the Number variant, the qualifier is kept for both branches, so the receiver is
    // fitted along the same dimension as wValue.
    val mQua = qualifier
    val valueType = if (isScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = count.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        number, isLandscape, isFloatSpNoRound, DimenCache.CalcType.FIT, mQua, Inverter.DEFAULT,
        isSuppressError, valueType, clampMax
    )
    return rememberFitSp(
        key, spRememberStamp(layoutRememberStamp(count, ctx), tDensity), ctx, tDensity,
        number, count, mQua, Inverter.DEFAULT,
        isScale, isFloatSpNoRound, isSuppressError,
        clampMax
    )
}

@Composable
fun TextUnit.fthspRotatePx(
    wValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isScale: Boolean = true,
    isFloatSpNoRound: Boolean = false,
    isSuppressError: Boolean = false,
    clampMax: Float? = null
): Float {
    val count = LocalConfiguration.current
    val ctx = LocalContext.current
    val tDensity = LocalDensity.current
    val isTargetOri = when (orientation) {
        Orientation.LANDSCAPE -> count.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> count.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val number = if (isTargetOri) wValue.toFloat() else this.value
    val mQua = qualifier
    val valueType = if (isScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = count.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        number, isLandscape, isFloatSpNoRound, DimenCache.CalcType.FIT, mQua, Inverter.DEFAULT,
        isSuppressError, valueType, clampMax
    )
    return rememberFitSpPx(
        key, spRememberStamp(layoutRememberStamp(count, ctx), tDensity), ctx, tDensity,
        number, count, mQua, Inverter.DEFAULT,
        isScale, isFloatSpNoRound, isSuppressError,
        clampMax
    )
}

/** 方向一致时按 [wValue] 适配，否则直接返回接收者的原始值。 */
@Composable
fun TextUnit.fthspRotatePlain(
    wValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isScale: Boolean = true,
    isFloatSpNoRound: Boolean = false,
    isSuppressError: Boolean = false,
    clampMax: Float? = null
): TextUnit {
    val count = LocalConfiguration.current
    val ctx = LocalContext.current
    val tDensity = LocalDensity.current
    val isTargetOri = when (orientation) {
        Orientation.LANDSCAPE -> count.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> count.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The number is always wValue, even off-orientation. The receiver is not fitted here;
    // isTargetOri and the receiver are passed on so it can be returned as is.
    val number = wValue.toFloat()
    val mQua = qualifier
    val valueType = if (isScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = count.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        number, isLandscape, isFloatSpNoRound, DimenCache.CalcType.FIT, mQua, Inverter.DEFAULT,
        isSuppressError, valueType, clampMax
    )
    return rememberFitSp(
        key, spRememberStamp(layoutRememberStamp(count, ctx), tDensity), ctx, tDensity,
        number, count, mQua, Inverter.DEFAULT,
        isScale, isFloatSpNoRound, isSuppressError,
        clampMax, isTargetOri, this
    )
}

/** 方向一致时按 [wValue] 适配，否则直接返回接收者的原始 px 值。 */
@Composable
fun TextUnit.fthspRotatePlainPx(
    wValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isScale: Boolean = true,
    isFloatSpNoRound: Boolean = false,
    isSuppressError: Boolean = false,
    clampMax: Float? = null
): Float {
    val count = LocalConfiguration.current
    val ctx = LocalContext.current
    val tDensity = LocalDensity.current
    val isTargetOri = when (orientation) {
        Orientation.LANDSCAPE -> count.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> count.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The number is always wValue. The receiver only goes in as a ready-made px fallback, chosen
    // when isTargetOri is false.
    val number = wValue.toFloat()
    val mQua = qualifier
    val valueType = if (isScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = count.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        number, isLandscape, isFloatSpNoRound, DimenCache.CalcType.FIT, mQua, Inverter.DEFAULT,
        isSuppressError, valueType, clampMax
    )
    return rememberFitSpPx(
        key, spRememberStamp(layoutRememberStamp(count, ctx), tDensity), ctx, tDensity,
        number, count, mQua, Inverter.DEFAULT,
        isScale, isFloatSpNoRound, isSuppressError,
        clampMax, isTargetOri, with(tDensity) { this@fthspRotatePlainPx.toPx() }
    )
}
