package com.caltario.dimens.dynamic.compose.logarithmic

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * 当前 UI 模式为 [type] 且 [qualifier] 的屏幕值不小于 [number] 时返回 [extra] 的 px，否则返回 [base] 的 px。
 */
@Composable
fun logwdpScreenPlainPx(
    base: Dp,
    extra: Dp,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number,
): Float {
    // Configuration and density are read at composition; a change in either recomposes the caller
    // and recomputes the px value.
    val cfg = LocalConfiguration.current
    val d = LocalDensity.current
    // Both the UI mode and the threshold must hold, and a value equal to number counts as reaching
    // it; e.g. number 600 with a qualifier value of 600 returns extra.
    return if (currentUiModeType == type &&
        getQualifierValue(qualifier, cfg) >= number.toFloat()
    ) d.run { extra.toPx() } else d.run { base.toPx() }
}

/**
 * Logarithmic height dp with rotation support. When the current orientation matches [orientation],
 * [number] is used with [qualifier]; otherwise the receiver is used with [DpQualifier.HEIGHT].
 */
@Composable
fun Int.loghdpRotate(
    /** 旋转屏的替代值。 / Alternate value for rotated screen. */
    number: Number,
    /** 限定符。 / Qualifier. */
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    /** 目标旋转方向。 / Target rotation. */
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    strict: Boolean = false,
    extra: Float? = null,
): Dp {
    // Configuration and Context together feed layoutRememberStamp, so a configuration change
    // invalidates the remembered value.
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    // 仅当当前屏幕方向与 [orientation] 一致时视为匹配。
    val matched = when (orientation) {
        // Any other Orientation value never matches, and neither does a configuration whose
        // orientation is neither landscape nor portrait; both fall back to the receiver with
        // HEIGHT.
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 10.loghdpRotate(20, WIDTH) computes 20 against WIDTH in landscape, and 10 against
    // HEIGHT in portrait; the passed qualifier is ignored when unmatched.
    val v = if (matched) number.toFloat() else toFloat()
    val q = if (matched) qualifier else DpQualifier.HEIGHT
    // isLandscape reflects the actual screen orientation, not whether it matched the target, so
    // the cache key still separates landscape from portrait when the target is PORTRAIT.
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key is built from the selected v and q, so the matched and unmatched results are cached
    // under separate entries.
    return rememberLogarithmicDp(
        DimenCache.buildKey(v, isLandscape, reversed, DimenCache.CalcType.LOGARITHMIC, q, Inverter.DEFAULT, strict, DimenCache.ValueType.DP, extra),
        layoutRememberStamp(cfg, ctx),
        ctx,
        v,
        cfg,
        q,
        Inverter.DEFAULT,
        reversed,
        strict,
        extra,
    )
}


/**
 * Px (Float) counterpart of [Int.loghdpRotate]: the same rotation rule, with the result returned in px.
 */
@Composable
fun Int.loghdpRotatePx(
    number: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    strict: Boolean = false,
    extra: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    // Density is needed both for the px conversion and for the remember stamp.
    val d = LocalDensity.current
    // 仅当当前屏幕方向与 [orientation] 一致时视为匹配。
    val matched = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // number and the receiver go through toFloat, so large Long or Double inputs may lose
    // precision before caching.
    val v = if (matched) number.toFloat() else toFloat()
    val q = if (matched) qualifier else DpQualifier.HEIGHT
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.PX keeps px entries apart from dp entries with the same inputs, and the stamp
    // wraps the layout stamp with density so a density change yields a fresh value.
    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(v, isLandscape, reversed, DimenCache.CalcType.LOGARITHMIC, q, Inverter.DEFAULT, strict, DimenCache.ValueType.PX, extra),
        pxRememberStamp(layoutRememberStamp(cfg, ctx), d),
        ctx,
        d,
        v,
        cfg,
        q,
        Inverter.DEFAULT,
        reversed,
        strict,
        extra,
    )
}


/**
 * 对数旋转屏适配 Dp 版本：当前屏幕方向与 [orientation] 一致时使用 [base] 作为数值，
 * 否则使用接收者的数值，均以 [qualifier] 为限定符计算。
 */
@Composable
fun Dp.loghdpRotate(
    /** 旋转屏的替代值。 / Alternate value for rotated screen. */
    base: Number,
    /** 限定符。 / Qualifier. */
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    /** 目标旋转方向（默认 [Orientation.LANDSCAPE]）。 / Target orientation (default [Orientation.LANDSCAPE]). */
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    strict: Boolean = false,
    extra: Float? = null,
): Dp {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    // 仅当当前屏幕方向与 [orientation] 一致时视为匹配。
    val roted = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Unlike the Int variant, qualifier is used in both branches; only the numeric value switches,
    // with base read as dp.
    val dpValue = if (roted) base.toFloat().dp else this
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberLogarithmicDp(
        DimenCache.buildKey(dpValue.value, isLandscape, reversed, DimenCache.CalcType.LOGARITHMIC, qualifier, Inverter.DEFAULT, strict, DimenCache.ValueType.DP, extra),
        layoutRememberStamp(cfg, ctx),
        ctx,
        dpValue.value,
        cfg,
        qualifier,
        Inverter.DEFAULT,
        reversed,
        strict,
        extra,
    )
}


/**
 * 对数旋转屏适配 Dp 版本（规则同 [Dp.loghdpRotate]），返回 px Float。
 */
@Composable
fun Dp.loghdpRotatePx(
    /** 旋转屏的替代值。 / Alternate value for rotated screen. */
    base: Number,
    /** 限定符。 / Qualifier. */
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    /** 目标旋转方向（默认 [Orientation.LANDSCAPE]）。 / Target orientation (default [Orientation.LANDSCAPE]). */
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    strict: Boolean = false,
    extra: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val d = LocalDensity.current
    // 仅当当前屏幕方向与 [orientation] 一致时视为匹配。
    val roted = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val dpValue = if (roted) base.toFloat().dp else this
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(dpValue.value, isLandscape, reversed, DimenCache.CalcType.LOGARITHMIC, qualifier, Inverter.DEFAULT, strict, DimenCache.ValueType.PX, extra),
        pxRememberStamp(layoutRememberStamp(cfg, ctx), d),
        ctx,
        d,
        dpValue.value,
        cfg,
        qualifier,
        Inverter.DEFAULT,
        reversed,
        strict,
        extra,
    )
}


/**
 * Plain rotation variant of [Dp.loghdpRotate]: [number] is always the calculated value, and the receiver
 * is passed along as the base together with whether the current orientation matches [orientation].
 */
@Composable
fun Dp.loghdpRotatePlain(
    number: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    strict: Boolean = false,
    extra: Float? = null,
): Dp {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    // 仅当当前屏幕方向与 [orientation] 一致时视为匹配。
    val matched = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // number is the calculated value whether or not the orientation matches; matched and the
    // receiver are passed as trailing arguments, and the key is built without either of them.
    val v = number.toFloat()
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberLogarithmicDp(
        DimenCache.buildKey(v, isLandscape, reversed, DimenCache.CalcType.LOGARITHMIC, qualifier, Inverter.DEFAULT, strict, DimenCache.ValueType.DP, extra),
        layoutRememberStamp(cfg, ctx),
        ctx,
        v,
        cfg,
        qualifier,
        Inverter.DEFAULT,
        reversed,
        strict,
        extra,
        matched,
        this,
    )
}


/**
 * Px (Float) counterpart of [Dp.loghdpRotatePlain]; the receiver is passed as the base converted to px.
 */
@Composable
fun Dp.loghdpRotatePlainPx(
    number: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    strict: Boolean = false,
    extra: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val d = LocalDensity.current
    val matched = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Same as the dp Plain variant, but the receiver is converted to px with the current density
    // before being passed on.
    val v = number.toFloat()
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(v, isLandscape, reversed, DimenCache.CalcType.LOGARITHMIC, qualifier, Inverter.DEFAULT, strict, DimenCache.ValueType.PX, extra),
        pxRememberStamp(layoutRememberStamp(cfg, ctx), d),
        ctx,
        d,
        v,
        cfg,
        qualifier,
        Inverter.DEFAULT,
        reversed,
        strict,
        extra,
        matched,
        d.run { this@loghdpRotatePlainPx.toPx() },
    )
}


/**
 * Logarithmic width dp with rotation support. When the current orientation matches [orientation],
 * [base] is used with [qualifier]; otherwise the receiver is used with [DpQualifier.WIDTH].
 */
@Composable
fun Int.logwdpRotate(
    base: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    strict: Boolean = false,
    extra: Float? = null,
): Dp {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    // 仅当当前屏幕方向与 [orientation] 一致时视为匹配。
    val matched = when (orientation) {
        Orientation.LANDSCAPE -> cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Mirrors Int.loghdpRotate, except the unmatched branch falls back to WIDTH instead of HEIGHT.
    val v = if (matched) base.toFloat() else this.toFloat()
    val q = if (matched) qualifier else DpQualifier.WIDTH
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberLogarithmicDp(
        DimenCache.buildKey(v, isLandscape, reversed, DimenCache.CalcType.LOGARITHMIC, q, Inverter.DEFAULT, strict, DimenCache.ValueType.DP, extra),
        layoutRememberStamp(cfg, ctx),
        ctx,
        v,
        cfg,
        q,
        Inverter.DEFAULT,
        reversed,
        strict,
        extra,
    )
}
