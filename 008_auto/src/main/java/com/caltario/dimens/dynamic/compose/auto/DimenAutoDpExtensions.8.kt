package com.caltario.dimens.dynamic.compose.auto

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/* ════════════════════════════════════════════════════════════════
 * Number 接收者版
 * ════════════════════════════════════════════════════════════════ */

/** 当 qualifier 对应的屏幕值 >= threshold 时用 ifHigh，否则用接收者；finalQualifier 仅在条件满足时生效，默认 HEIGHT */
@Composable
fun Number.ahdpQualifier(
    ifHigh: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    inverter: Boolean = false,
    disableAutoDp: Boolean = false,
    baselineOverride: Float? = null,
): Dp {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    // The comparison is inclusive: with threshold 600 and a qualifier value of exactly 600, ifHigh
    // is used.
    val useHigh = getQualifierValue(qualifier, cfg) >= threshold.toFloat()
    // toFloat() lets any Number receiver work, so Int 16 and Double 16.0 both give 16f and build
    // the same key.
    val conf = if (useHigh) ifHigh.toFloat() else toFloat()
    // When the threshold is not met, HEIGHT is used even if finalQualifier was given. The Dp
    // receiver overloads apply finalQualifier on both branches instead.
    val resolvedQualifier = if (useHigh) finalQualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key holds orientation, the chosen qualifier, the flags and ValueType.DP. The qualifier
    // and threshold that were tested are not in it. Only their outcome is, through conf and
    // resolvedQualifier.
    val key = DimenCache.buildKey(
        conf, isLandscape, inverter, CalcType.AUTO, resolvedQualifier, Inverter.DEFAULT,
        disableAutoDp, ValueType.DP, baselineOverride,
    )
    val stamp = layoutRememberStamp(cfg, ctx)
    return rememberAutoDp(
        key, stamp, ctx, conf, cfg, resolvedQualifier, Inverter.DEFAULT, inverter, disableAutoDp, baselineOverride,
    )
}

/** Px 版 */
@Composable
fun Number.ahdpQualifierPx(
    ifHigh: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    inverter: Boolean = false,
    disableAutoDp: Boolean = false,
    baselineOverride: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val useHigh = getQualifierValue(qualifier, cfg) >= threshold.toFloat()
    val conf = if (useHigh) ifHigh.toFloat() else toFloat()
    val resolvedQualifier = if (useHigh) finalQualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.PX keeps these entries apart from the DP entries built from the same inputs. The
    // stamp also takes density through pxRememberStamp, so px results are stamped with it.
    return rememberAutoPxFromDp(
        DimenCache.buildKey(
            conf, isLandscape, inverter, CalcType.AUTO, resolvedQualifier, Inverter.DEFAULT,
            disableAutoDp, ValueType.PX, baselineOverride,
        ),
        pxRememberStamp(layoutRememberStamp(cfg, ctx), density),
        ctx, density, conf, cfg, resolvedQualifier, Inverter.DEFAULT, inverter, disableAutoDp, baselineOverride,
    )
}

/** ★ w 链式: 当 qualifier 对应的屏幕值 >= threshold 时用 ifHigh，否则用接收者；finalQualifier 仅在条件满足时生效，默认 WIDTH */
@Composable
fun Number.awdpQualifier(
    ifHigh: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    inverter: Boolean = false,
    disableAutoDp: Boolean = false,
    baselineOverride: Float? = null,
): Dp {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val useHigh = getQualifierValue(qualifier, cfg) >= threshold.toFloat()
    val conf = if (useHigh) ifHigh.toFloat() else toFloat()
    // This is the same rule as the h version, but the fallback qualifier is WIDTH. finalQualifier
    // is ignored unless the threshold is met.
    val resolvedQualifier = if (useHigh) finalQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        conf, isLandscape, inverter, CalcType.AUTO, resolvedQualifier, Inverter.DEFAULT,
        disableAutoDp, ValueType.DP, baselineOverride,
    )
    val stamp = layoutRememberStamp(cfg, ctx)
    return rememberAutoDp(
        key, stamp, ctx, conf, cfg, resolvedQualifier, Inverter.DEFAULT, inverter, disableAutoDp, baselineOverride,
    )
}

/** ★ w 链式 px 版 */
@Composable
fun Number.awdpQualifierPx(
    ifHigh: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    inverter: Boolean = false,
    disableAutoDp: Boolean = false,
    baselineOverride: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val useHigh = getQualifierValue(qualifier, cfg) >= threshold.toFloat()
    val conf = if (useHigh) ifHigh.toFloat() else toFloat()
    val resolvedQualifier = if (useHigh) finalQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberAutoPxFromDp(
        DimenCache.buildKey(
            conf, isLandscape, inverter, CalcType.AUTO, resolvedQualifier, Inverter.DEFAULT,
            disableAutoDp, ValueType.PX, baselineOverride,
        ),
        pxRememberStamp(layoutRememberStamp(cfg, ctx), density),
        ctx, density, conf, cfg, resolvedQualifier, Inverter.DEFAULT, inverter, disableAutoDp, baselineOverride,
    )
}

/* ════════════════════════════════════════════════════════════════
 * Dp 接收者版 —— 条件满足时改用 ifHigh，finalQualifier 始终生效
 * ════════════════════════════════════════════════════════════════ */

@Composable
fun Dp.ahdpQualifier(
    ifHigh: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    inverter: Boolean = false,
    disableAutoDp: Boolean = false,
    baselineOverride: Float? = null,
): Dp {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    // value is the receiver's raw dp number, so 12.dp contributes 12f, the same as Number 12
    // would.
    val conf = if (getQualifierValue(qualifier, cfg) >= threshold.toFloat()) ifHigh.toFloat() else value
    // Unlike the Number receiver overload, finalQualifier applies whether or not the threshold is
    // met.
    val resolvedQualifier = finalQualifier ?: DpQualifier.HEIGHT
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        conf, isLandscape, inverter, CalcType.AUTO, resolvedQualifier, Inverter.DEFAULT,
        disableAutoDp, ValueType.DP, baselineOverride,
    )
    val stamp = layoutRememberStamp(cfg, ctx)
    return rememberAutoDp(
        key, stamp, ctx, conf, cfg, resolvedQualifier, Inverter.DEFAULT, inverter, disableAutoDp, baselineOverride,
    )
}

/**
 * Px counterpart of Dp.ahdpQualifier, returning a Float. finalQualifier always applies and
 * defaults to HEIGHT.
 */
@Composable
fun Dp.ahdpQualifierPx(
    ifHigh: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    inverter: Boolean = false,
    disableAutoDp: Boolean = false,
    baselineOverride: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val conf = if (getQualifierValue(qualifier, cfg) >= threshold.toFloat()) ifHigh.toFloat() else value
    val resolvedQualifier = finalQualifier ?: DpQualifier.HEIGHT
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberAutoPxFromDp(
        DimenCache.buildKey(
            conf, isLandscape, inverter, CalcType.AUTO, resolvedQualifier, Inverter.DEFAULT,
            disableAutoDp, ValueType.PX, baselineOverride,
        ),
        pxRememberStamp(layoutRememberStamp(cfg, ctx), density),
        ctx, density, conf, cfg, resolvedQualifier, Inverter.DEFAULT, inverter, disableAutoDp, baselineOverride,
    )
}

/** ★ w 链式版 */
@Composable
fun Dp.awdpQualifier(
    ifHigh: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    inverter: Boolean = false,
    disableAutoDp: Boolean = false,
    baselineOverride: Float? = null,
): Dp {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val conf = if (getQualifierValue(qualifier, cfg) >= threshold.toFloat()) ifHigh.toFloat() else value
    // finalQualifier applies on both branches here and defaults to WIDTH.
    val resolvedQualifier = finalQualifier ?: DpQualifier.WIDTH
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        conf, isLandscape, inverter, CalcType.AUTO, resolvedQualifier, Inverter.DEFAULT,
        disableAutoDp, ValueType.DP, baselineOverride,
    )
    val stamp = layoutRememberStamp(cfg, ctx)
    return rememberAutoDp(
        key, stamp, ctx, conf, cfg, resolvedQualifier, Inverter.DEFAULT, inverter, disableAutoDp, baselineOverride,
    )
}

/** ★ w 链式 px */
@Composable
fun Dp.awdpQualifierPx(
    ifHigh: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    inverter: Boolean = false,
    disableAutoDp: Boolean = false,
    baselineOverride: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val conf = if (getQualifierValue(qualifier, cfg) >= threshold.toFloat()) ifHigh.toFloat() else value
    val resolvedQualifier = finalQualifier ?: DpQualifier.WIDTH
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberAutoPxFromDp(
        DimenCache.buildKey(
            conf, isLandscape, inverter, CalcType.AUTO, resolvedQualifier, Inverter.DEFAULT,
            disableAutoDp, ValueType.PX, baselineOverride,
        ),
        pxRememberStamp(layoutRememberStamp(cfg, ctx), density),
        ctx, density, conf, cfg, resolvedQualifier, Inverter.DEFAULT, inverter, disableAutoDp, baselineOverride,
    )
}

/* ════════════════════════════════════════════════════════════════
 * Plain 版 —— 条件满足时返回 ifHigh 的自适应值，否则原样返回接收者
 * ════════════════════════════════════════════════════════════════ */

@Composable
fun Dp.ahdpQualifierPlain(
    ifHigh: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    inverter: Boolean = false,
    disableAutoDp: Boolean = false,
    baselineOverride: Float? = null,
): Dp {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val shouldUseHigh = getQualifierValue(qualifier, cfg) >= threshold.toFloat()
    // conf is always ifHigh, so the key is identical on both sides of the threshold. The threshold
    // outcome reaches rememberAutoDp only as shouldUseHigh, passed with the receiver as the
    // fallback.
    val conf = ifHigh.toFloat()
    val resolvedQualifier = finalQualifier ?: DpQualifier.HEIGHT
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberAutoDp(
        DimenCache.buildKey(
            conf, isLandscape, inverter, CalcType.AUTO, resolvedQualifier, Inverter.DEFAULT,
            disableAutoDp, ValueType.DP, baselineOverride,
        ),
        layoutRememberStamp(cfg, ctx),
        ctx, conf, cfg, resolvedQualifier, Inverter.DEFAULT, inverter, disableAutoDp, baselineOverride,
        shouldUseHigh, this,
    )
}

/**
 * Px counterpart of Dp.ahdpQualifierPlain, returning a Float. finalQualifier always applies and
 * defaults to HEIGHT.
 */
@Composable
fun Dp.ahdpQualifierPlainPx(
    ifHigh: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    inverter: Boolean = false,
    disableAutoDp: Boolean = false,
    baselineOverride: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val shouldUseHigh = getQualifierValue(qualifier, cfg) >= threshold.toFloat()
    val conf = ifHigh.toFloat()
    val resolvedQualifier = finalQualifier ?: DpQualifier.HEIGHT
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The fallback receiver is converted to px with the current density, so 10.dp at density 2.0
    // is passed as 20f. As with the dp Plain version, shouldUseHigh is not part of the key.
    return rememberAutoPxFromDp(
        DimenCache.buildKey(
            conf, isLandscape, inverter, CalcType.AUTO, resolvedQualifier, Inverter.DEFAULT,
            disableAutoDp, ValueType.PX, baselineOverride,
        ),
        pxRememberStamp(layoutRememberStamp(cfg, ctx), density),
        ctx, density, conf, cfg, resolvedQualifier, Inverter.DEFAULT, inverter, disableAutoDp, baselineOverride,
        shouldUseHigh, with(density) { this@ahdpQualifierPlainPx.toPx() },
    )
}

/** ★ w 链式 Plain 版 */
@Composable
fun Dp.awdpQualifierPlain(
    ifHigh: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    inverter: Boolean = false,
    disableAutoDp: Boolean = false,
    baselineOverride: Float? = null,
): Dp {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val shouldUseHigh = getQualifierValue(qualifier, cfg) >= threshold.toFloat()
    // The key is built from ifHigh whatever the threshold outcome. The receiver and shouldUseHigh
    // are passed separately at the end.
    val conf = ifHigh.toFloat()
    val resolvedQualifier = finalQualifier ?: DpQualifier.WIDTH
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberAutoDp(
        DimenCache.buildKey(
            conf, isLandscape, inverter, CalcType.AUTO, resolvedQualifier, Inverter.DEFAULT,
            disableAutoDp, ValueType.DP, baselineOverride,
        ),
        layoutRememberStamp(cfg, ctx),
        ctx, conf, cfg, resolvedQualifier, Inverter.DEFAULT, inverter, disableAutoDp, baselineOverride,
        shouldUseHigh, this,
    )
}

/**
 * Px counterpart of Dp.awdpQualifierPlain, returning a Float. finalQualifier always applies and
 * defaults to WIDTH. The receiver is converted to px with the current density before it is passed
 * as the fallback.
 */
@Composable
fun Dp.awdpQualifierPlainPx(
    ifHigh: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    inverter: Boolean = false,
    disableAutoDp: Boolean = false,
    baselineOverride: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val shouldUseHigh = getQualifierValue(qualifier, cfg) >= threshold.toFloat()
    val conf = ifHigh.toFloat()
    val resolvedQualifier = finalQualifier ?: DpQualifier.WIDTH
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberAutoPxFromDp(
        DimenCache.buildKey(
            conf, isLandscape, inverter, CalcType.AUTO, resolvedQualifier, Inverter.DEFAULT,
            disableAutoDp, ValueType.PX, baselineOverride,
        ),
        pxRememberStamp(layoutRememberStamp(cfg, ctx), density),
        ctx, density, conf, cfg, resolvedQualifier, Inverter.DEFAULT, inverter, disableAutoDp, baselineOverride,
        shouldUseHigh, with(density) { this@awdpQualifierPlainPx.toPx() },
    )
}
