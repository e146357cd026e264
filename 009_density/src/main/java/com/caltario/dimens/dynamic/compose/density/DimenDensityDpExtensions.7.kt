package com.caltario.dimens.dynamic.compose.density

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

/**
 * 短边匹配的 fallback 方法之一：按 [qualifier] 与 [threshold] 的比较结果在 [small]/[large] 中二选一。
 *
 * 1. 当 [qualifier] >= [threshold] 时取 [large]，否则取 [small]
 * 2. 当 [qualifier] >= [threshold] 时使用 [calcQualifier] 参与相关计算，否则使用默认 [DpQualifier.SMALL_WIDTH] 参与相关计算
 *
 * @param qualifier 大小屏基准
 * @param threshold 边界值，当 [qualifier] 小于该值时使用 [small]
 * @param calcQualifier 条件满足时参与计算的基准，为 null 时使用 [DpQualifier.SMALL_WIDTH]
 *
 * @see dhdpQualifier
 */
@Composable
fun dsdpQualifier(
    small: Number,
    large: Number,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    invert: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val compareWith = getQualifierValue(qualifier, configuration)

    // The comparison is inclusive: with a qualifier value of 600 and a threshold of 600, the large
    // value is taken. The threshold is converted to Float, so an Int 600 and a Double 600.0 behave
    // the same.
    val condition = compareWith >= threshold.toFloat()
    val baseValue = if (condition) large.toFloat() else small.toFloat()
    // The caller's calcQualifier is honored only when the threshold is met. On the small branch
    // the calculation always falls back to SMALL_WIDTH, so the small and large values can be
    // scaled against different bases.
    val calcQualifier =
            if (condition && calcQualifier != null) calcQualifier else DpQualifier.SMALL_WIDTH
    // Orientation is part of the cache key, so portrait and landscape results are stored
    // separately even for the same base value.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The key is built from the already chosen baseValue and calcQualifier, so qualifier and
    // threshold only affect it through that choice. ValueType.DP keeps the entry apart from the px
    // variant with the same inputs.
    val key = DimenCache.buildKey(
        value = baseValue,
        isLandscape = isLandscape,
        invert = invert,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = calcQualifier,
        inverter = Inverter.DEFAULT,
        round = round,
        valueType = DimenCache.ValueType.DP,
        extra = extra,
    )

    return rememberDensityDp(key, layoutRememberStamp(configuration, context),
        context, baseValue, configuration, calcQualifier, Inverter.DEFAULT, invert, round, extra)
}

/**
 * 短边匹配的 fallback 方法之一。px 版，参见 [dsdpQualifier]。
 */
@Composable
fun dsdpQualifierPx(
    small: Number,
    large: Number,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    invert: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val compareWith = getQualifierValue(qualifier, configuration)

    val condition = compareWith >= threshold.toFloat()
    val baseValue = if (condition) large.toFloat() else small.toFloat()
    // This follows the same rule as the dp variant: calcQualifier counts only on the large branch,
    // and otherwise SMALL_WIDTH is used.
    val calcQualifier =
            if (condition && calcQualifier != null) calcQualifier else DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // ValueType.PX separates this entry from the dp result for the same base value and qualifier,
    // since the two hold values in different units.
    val key = DimenCache.buildKey(
        value = baseValue,
        isLandscape = isLandscape,
        invert = invert,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = calcQualifier,
        inverter = Inverter.DEFAULT,
        round = round,
        valueType = DimenCache.ValueType.PX,
        extra = extra,
    )

    // Px results also depend on screen density, so density is folded into the stamp on top of the
    // layout stamp that the dp variants use.
    return rememberDensityPxFromDp(
        key,
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, calcQualifier, Inverter.DEFAULT,
        invert, round, extra
    )
}

/**
 * 短边匹配的 fallback 方法之一：小屏默认值以 [smallDp] 给出。
 *
 * 参数：
 * - [threshold] 边界值
 * - [qualifier] 大小屏基准
 * - [large] 满足条件（qualifier >= threshold）时取该数值
 * - [smallDp] 不满足条件（qualifier < threshold）时取该默认值
 *
 * 与 [dsdpQualifier] 不同，[calcQualifier] 不论条件是否满足都会参与计算（为 null 时使用 [DpQualifier.SMALL_WIDTH]）。
 *
 * @see dsdpQualifier
 * @see dhdpQualifier
 */
@Composable
fun dsdpQualifier(
    smallDp: Dp,
    large: Number,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    invert: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val compareWith = getQualifierValue(qualifier, configuration)

    // smallDp.value is the raw dp number, so 12.dp contributes 12f, the same as passing 12 as
    // small to the Number overload.
    val baseValue = if (compareWith >= threshold.toFloat()) large.toFloat() else smallDp.value
    // Unlike the Number overload, the given calcQualifier applies on both branches. Only a null
    // falls back to SMALL_WIDTH.
    val calcQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        value = baseValue,
        isLandscape = isLandscape,
        invert = invert,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = calcQualifier,
        inverter = Inverter.DEFAULT,
        round = round,
        valueType = DimenCache.ValueType.DP,
        extra = extra,
    )

    return rememberDensityDp(key, layoutRememberStamp(configuration, context),
        context, baseValue, configuration, calcQualifier, Inverter.DEFAULT, invert, round, extra)
}

/**
 * 小屏默认值以 [smallDp] 给出的 [dsdpQualifier]。px 版，额外参数 [smallDp] 的语义一致。
 */
@Composable
fun dsdpQualifierPx(
    smallDp: Dp,
    large: Number,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    invert: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val compareWith = getQualifierValue(qualifier, configuration)

    val baseValue = if (compareWith >= threshold.toFloat()) large.toFloat() else smallDp.value
    val calcQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        value = baseValue,
        isLandscape = isLandscape,
        invert = invert,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = calcQualifier,
        inverter = Inverter.DEFAULT,
        round = round,
        valueType = DimenCache.ValueType.PX,
        extra = extra,
    )

    return rememberDensityPxFromDp(
        key, pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, calcQualifier, Inverter.DEFAULT,
        invert, round, extra
    )
}

/**
 * 短边匹配系列函数——以 [value] 作为换算基准值，同时把 [qualifier] >= [threshold] 的比较结果
 * 与固定值 [plain] 一并交给计算，返回 dp 数值。
 *
 * [calcQualifier] 为 null 时使用 [DpQualifier.SMALL_WIDTH]。
 *
 * @see dsdpQualifier
 */
@Composable
fun dsdpQualifierPlain(
    plain: Dp,
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    invert: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // Here the comparison does not pick the base value. value is always the base, and the
    // condition is passed on together with plain for the calculation to use.
    val condition = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val baseValue = value.toFloat()
    // calcQualifier applies regardless of the condition, as in the Dp overload of dsdpQualifier.
    val calcQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        value = baseValue,
        isLandscape = isLandscape,
        invert = invert,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = calcQualifier,
        inverter = Inverter.DEFAULT,
        round = round,
        valueType = DimenCache.ValueType.DP,
        extra = extra,
    )

    return rememberDensityDp(key, layoutRememberStamp(configuration, context),
        context, baseValue, configuration, calcQualifier, Inverter.DEFAULT, invert, round, extra,
        condition, plain)
}

/**
 * [dsdpQualifierPlain] 的 px 版，固定值 [plain] 先按当前 density 转为 px。
 */
@Composable
fun dsdpQualifierPlainPx(
    plain: Dp,
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    invert: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val condition = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val baseValue = value.toFloat()
    val calcQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        value = baseValue,
        isLandscape = isLandscape,
        invert = invert,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = calcQualifier,
        inverter = Inverter.DEFAULT,
        round = round,
        valueType = DimenCache.ValueType.PX,
        extra = extra,
    )

    // plain is converted with the current density before the call. For example, 16.dp at density
    // 2.75 becomes 44px, so plain arrives in the same unit as the px result.
    return rememberDensityPxFromDp(
        key, pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, calcQualifier, Inverter.DEFAULT,
        invert, round, extra, condition, with(density) { plain.toPx() }
    )
}

/**
 * 按高度匹配的 [dsdpQualifier]，条件不满足或 [calcQualifier] 为 null 时使用 [DpQualifier.HEIGHT] 参与计算。
 */
@Composable
fun dhdpQualifier(
    small: Number,
    large: Number,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    invert: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val compareWith = getQualifierValue(qualifier, configuration)

    val condition = compareWith >= threshold.toFloat()
    val baseValue = if (condition) large.toFloat() else small.toFloat()
    // This uses the same selection rule as dsdpQualifier, but the fallback base is HEIGHT instead
    // of SMALL_WIDTH, on the small branch as well as when calcQualifier is null.
    val calcQualifier = if (condition && calcQualifier != null) calcQualifier else DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        value = baseValue,
        isLandscape = isLandscape,
        invert = invert,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = calcQualifier,
        inverter = Inverter.DEFAULT,
        round = round,
        valueType = DimenCache.ValueType.DP,
        extra = extra,
    )

    return rememberDensityDp(key, layoutRememberStamp(configuration, context),
        context, baseValue, configuration, calcQualifier, Inverter.DEFAULT, invert, round, extra)
}

/**
 * 按高度匹配的 fallback 方法之一 px 版，参见 [dhdpQualifier]。
 */
@Composable
fun dhdpQualifierPx(
    small: Number,
    large: Number,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    invert: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val compareWith = getQualifierValue(qualifier, configuration)

    val condition = compareWith >= threshold.toFloat()
    val baseValue = if (condition) large.toFloat() else small.toFloat()
    // As in dhdpQualifier, HEIGHT is used whenever the threshold is not met or no calcQualifier is
    // given.
    val calcQualifier = if (condition && calcQualifier != null) calcQualifier else DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        value = baseValue,
        isLandscape = isLandscape,
        invert = invert,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = calcQualifier,
        inverter = Inverter.DEFAULT,
        round = round,
        valueType = DimenCache.ValueType.PX,
        extra = extra,
    )

    return rememberDensityPxFromDp(
        key,
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, calcQualifier, Inverter.DEFAULT,
        invert, round, extra
    )
}
