package com.caltario.dimens.dynamic.compose.power

import android.annotation.SuppressLint
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// ===================== 支持数值型限定符的 dpQualifier =====================

/**
 * 支持限定符分级的 Power dp 扩展（数值型限定符版本）。
 *
 * 当 [qualifier] 对应的屏幕数值达到 [threshold] 时使用 [largeRatio]，否则使用接收者本身的数值。
 *
 * @param largeRatio 满足条件时使用的数值
 * @param qualifier 用于判断的维度限定符
 * @param threshold 判断阈值
 * @param baseQualifier 满足条件时参与计算的基准限定符；为空或不满足条件时使用 [DpQualifier.SMALL_WIDTH]
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Number.pwsdpQualifier(
    largeRatio: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    allowMinus: Boolean = false,
    multDecorate: Boolean = false,
    decorateDirect: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // Matching uses >=, so a value equal to the threshold counts. With receiver 16, largeRatio 24
    // and threshold 600, a qualifier value of 600 picks 24 and a value of 599 keeps 16.
    val matched = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val ratioToUse = if (matched) largeRatio.toFloat() else this.toFloat()
    // baseQualifier applies only when the threshold is met. Otherwise the base falls back to
    // SMALL_WIDTH even if a caller passed one, so the small value is always measured against
    // smallest width.
    val baseQ = if (matched) baseQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    // Orientation is part of the cache key, so portrait and landscape results are cached apart.
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = DimenCache.CalcType.POWER
    val inv = Inverter.DEFAULT
    // The key carries the chosen ratio and base, not the receiver or threshold. Crossing the
    // threshold therefore selects a different entry rather than reusing the old one.
    val key = DimenCache.buildKey(
        ratioToUse,
        isLand,
        allowMinus,
        calc,
        baseQ,
        inv,
        multDecorate,
        DimenCache.ValueType.DP,
        decorateDirect
    )
    // The stamp follows configuration and context, so a layout change makes the remembered value
    // recompute under the same key.
    val stamp = layoutRememberStamp(config, context)
    return rememberPowerDp(
        key, stamp, context, ratioToUse, config, baseQ, inv, allowMinus, multDecorate, decorateDirect
    )
}

/**
 * 支持限定符分级的 Power Px 扩展（数值型限定符版本）。
 *
 * 与 [pwsdpQualifier] 的取值规则相同，返回 px 值。
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Number.pwsdpQualifierPx(
    largeRatio: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    allowMinus: Boolean = false,
    multDecorate: Boolean = false,
    decorateDirect: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val matched = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val ratioToUse = if (matched) largeRatio.toFloat() else this.toFloat()
    val baseQ = if (matched) baseQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = DimenCache.CalcType.POWER
    val inv = Inverter.DEFAULT
    // ValueType.PX keeps px results apart from the dp results built from the same inputs.
    val key = DimenCache.buildKey(
        ratioToUse,
        isLand,
        allowMinus,
        calc,
        baseQ,
        inv,
        multDecorate,
        DimenCache.ValueType.PX,
        decorateDirect
    )
    // Density is folded into the stamp because the px result depends on it. A density change with
    // identical layout then still recomputes.
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    return rememberPowerPxFromDp(
        key, stamp, context, density, ratioToUse, config, baseQ, inv, allowMinus, multDecorate, decorateDirect
    )
}

/**
 * Dp 重载（数值型限定符）。
 *
 * 满足阈值时使用 [largeRatio]，否则使用接收者的 dp 数值；基准限定符为空时使用 [DpQualifier.SMALL_WIDTH]。
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Dp.pwsdpQualifier(
    largeRatio: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    allowMinus: Boolean = false,
    multDecorate: Boolean = false,
    decorateDirect: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // Unlike the Number overloads, the fallback here is the receiver's dp value, read via
    // Dp.value.
    val ratioToUse = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) largeRatio.toFloat() else this.value
    // Here baseQualifier is used whether or not the threshold is met. Only a null base falls back
    // to SMALL_WIDTH.
    val baseQ = baseQualifier ?: DpQualifier.SMALL_WIDTH
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = DimenCache.CalcType.POWER
    val inv = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        ratioToUse,
        isLand,
        allowMinus,
        calc,
        baseQ,
        inv,
        multDecorate,
        DimenCache.ValueType.DP,
        decorateDirect
    )
    val stamp = layoutRememberStamp(config, context)
    return rememberPowerDp(
        key, stamp, context, ratioToUse, config, baseQ, inv, allowMinus, multDecorate, decorateDirect
    )
}

/** Dp 重载 + Px（数值型限定符）。 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Dp.pwsdpQualifierPx(
    largeRatio: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    allowMinus: Boolean = false,
    multDecorate: Boolean = false,
    decorateDirect: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val ratioToUse = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) largeRatio.toFloat() else this.value
    val baseQ = baseQualifier ?: DpQualifier.SMALL_WIDTH
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = DimenCache.CalcType.POWER
    val inv = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        ratioToUse,
        isLand,
        allowMinus,
        calc,
        baseQ,
        inv,
        multDecorate,
        DimenCache.ValueType.PX,
        decorateDirect
    )
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    return rememberPowerPxFromDp(
        key, stamp, context, density, ratioToUse, config, baseQ, inv, allowMinus, multDecorate, decorateDirect
    )
}

/**
 * Plain 重载（数值型限定符）。
 *
 * 始终以 [largeRatio] 计算；是否满足阈值与接收者 dp 一并交给计算。
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Dp.pwsdpQualifierPlain(
    largeRatio: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    allowMinus: Boolean = false,
    multDecorate: Boolean = false,
    decorateDirect: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // The match result is not used to pick the ratio here. It is handed to the calculation
    // together with the receiver.
    val matched = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // largeRatio is used in both branches, so the key's ratio never changes with the threshold.
    val ratioToUse = largeRatio.toFloat()
    val baseQ = baseQualifier ?: DpQualifier.SMALL_WIDTH
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = DimenCache.CalcType.POWER
    val inv = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        ratioToUse,
        isLand,
        allowMinus,
        calc,
        baseQ,
        inv,
        multDecorate,
        DimenCache.ValueType.DP,
        decorateDirect
    )
    val stamp = layoutRememberStamp(config, context)
    // The trailing matched flag and receiver Dp select the Plain path of rememberPowerDp.
    return rememberPowerDp(
        key, stamp, context, ratioToUse, config, baseQ, inv, allowMinus, multDecorate, decorateDirect, matched, this
    )
}

/** Plain 重载 + Px（数值型限定符）。接收者 dp 先换算为 px 再参与计算。 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Dp.pwsdpQualifierPlainPx(
    largeRatio: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    allowMinus: Boolean = false,
    multDecorate: Boolean = false,
    decorateDirect: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Same threshold rule as pwsdpQualifierPlain, computed before the stamp so it reflects the
    // current configuration.
    val matched = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val ratioToUse = largeRatio.toFloat()
    val baseQ = baseQualifier ?: DpQualifier.SMALL_WIDTH
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = DimenCache.CalcType.POWER
    val inv = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        ratioToUse,
        isLand,
        allowMinus,
        calc,
        baseQ,
        inv,
        multDecorate,
        DimenCache.ValueType.PX,
        decorateDirect
    )
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    // The receiver is converted to px with the current density before being passed. The
    // calculation then gets a px value alongside the px-typed key.
    return rememberPowerPxFromDp(
        key, stamp, context, density, ratioToUse, config, baseQ, inv, allowMinus, multDecorate, decorateDirect,
        matched, with(density) { this@pwsdpQualifierPlainPx.toPx() }
    )
}

/**
 * 支持限定符分级的 Power dp 扩展（数值型限定符 · whdp）。
 *
 * 取值规则同 [pwsdpQualifier]，默认基准限定符为 [DpQualifier.HEIGHT]。
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Number.pwhdpQualifier(
    largeRatio: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    allowMinus: Boolean = false,
    multDecorate: Boolean = false,
    decorateDirect: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val matched = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val ratioToUse = if (matched) largeRatio.toFloat() else this.toFloat()
    // Same rule as the SMALL_WIDTH variant, but the fallback base is HEIGHT. A caller's
    // baseQualifier is ignored when the threshold is not met.
    val baseQ = if (matched) baseQualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = DimenCache.CalcType.POWER
    val inv = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        ratioToUse,
        isLand,
        allowMinus,
        calc,
        baseQ,
        inv,
        multDecorate,
        DimenCache.ValueType.DP,
        decorateDirect
    )
    val stamp = layoutRememberStamp(config, context)
    return rememberPowerDp(
        key, stamp, context, ratioToUse, config, baseQ, inv, allowMinus, multDecorate, decorateDirect
    )
}

/**
 * 支持限定符分级的 Power Px 扩展（数值型限定符 · whdp）。
 *
 * 与 [pwhdpQualifier] 的取值规则相同，返回 px 值。
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun Number.pwhdpQualifierPx(
    largeRatio: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    allowMinus: Boolean = false,
    multDecorate: Boolean = false,
    decorateDirect: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val matched = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val ratioToUse = if (matched) largeRatio.toFloat() else this.toFloat()
    // Mirrors pwhdpQualifier. Only the value type in the key and the density in the stamp differ,
    // so the dp and px results stay consistent.
    val baseQ = if (matched) baseQualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = DimenCache.CalcType.POWER
    val inv = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        ratioToUse,
        isLand,
        allowMinus,
        calc,
        baseQ,
        inv,
        multDecorate,
        DimenCache.ValueType.PX,
        decorateDirect
    )
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    return rememberPowerPxFromDp(
        key, stamp, context, density, ratioToUse, config, baseQ, inv, allowMinus, multDecorate, decorateDirect
    )
}
