/*
 * Composable helpers that pick a base size from screen conditions and resolve it to a fluid dp or
 * px value through a remembered cache. Every variant reads the current configuration and builds
 * one match flag from two checks: the current UI mode must equal the requested one, and the chosen
 * qualifier's value must be at least the threshold. The non-plain variants switch the base to
 * `matched` when the flag holds. The Plain variants always keep `value` as the base and instead
 * pass the flag, plus the receiver if there is one, to the remembering call. A DimenCache key
 * built from the base, orientation, options and DP/PX type goes into rememberFluidDp or
 * rememberFluidPxFromDp, together with a stamp from configuration and context (and density for
 * px); the fhdp family falls back to the HEIGHT axis and the fsdp family to SMALL_WIDTH.
 */
package com.caltario.dimens.dynamic.compose.fluid

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * Resolves a fluid dp value whose base is the receiver, or `matched` when the UI mode equals
 * `uiMode` and the `qualifier` value is at least `threshold`. Example: 16.fhdpScreen(24, mode,
 * qualifier, 600) on a screen whose qualifier reads 600 in that mode uses base 24, because the
 * comparison is inclusive; at 599 it uses 16. A passed `axis` is honoured only on a match,
 * otherwise HEIGHT is used.
 */
@Composable
fun Number.fhdpScreen(
    matched: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null, // 插值轴，默认 HEIGHT
    reversed: Boolean = false,
    clamp: Boolean = false,
    fallback: Float? = null
): Float {
    // Both locals are CompositionLocal reads, so a configuration change recomposes the caller and
    // re-runs the whole selection.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // 1. uiMode 匹配？
    val matchesUiMode = getCurrentUiModeType() == uiMode

    // 2. 阈值匹配？（高级屏用 >=）
    val current = getQualifierValue(qualifier, configuration)
    // Both sides are Floats, so a threshold given as an Int, Long or Double is compared after
    // conversion, and fractional thresholds work as written.
    val matchesThreshold = current >= threshold.toFloat()

    // Both conditions must hold; a threshold that matches in the wrong UI mode still keeps the
    // receiver as the base.
    val matchedAll = matchesUiMode && matchesThreshold
    val baseValue = if (matchedAll) matched.toFloat() else this.toFloat()
    // Axis and base switch together: an unmatched call ignores a passed axis and interpolates on
    // HEIGHT.
    val effectiveAxis = if (matchedAll && axis != null) axis else DpQualifier.HEIGHT

    // The key holds the chosen base and axis, so matched and unmatched states get separate
    // entries; ValueType.DP keeps these apart from px results for the same base.
    val cacheKey = DimenCache.buildKey(
        baseValueDp = baseValue,
        landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed = reversed,
        calcType = CalcType.FLUID,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        clampToBase = clamp,
        valueType = ValueType.DP,
        customValue = fallback
    )

    // The stamp is derived from configuration and context and is passed along with the key, so the
    // remembered result is tied to the current layout state and not to the key alone.
    val currentStamp = layoutRememberStamp(configuration, context)

    // 非 Plain 版本：不传入高级屏判断
    return rememberFluidDp(
        baseValueDp = baseValue,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        clamp = clamp,
        fallback = fallback,
        cacheKey = cacheKey,
        currentStamp = currentStamp,
        context = context,
        configuration = configuration,
    )
}

/**
 * Px counterpart of Number.fhdpScreen: same choice of base and axis, but the result is in pixels
 * for the current density. Example: on a match with matched = 24, the base stays 24 dp and the px
 * conversion happens inside rememberFluidPxFromDp.
 */
@Composable
fun Number.fhdpScreenPx(
    matched: Number, // base 转换为 px
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    clamp: Boolean = false,
    fallback: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Density is read because the px result depends on it; it feeds both the stamp and the
    // conversion.
    val density = androidx.compose.ui.platform.LocalDensity.current

    // 1. uiMode 匹配？
    val matchesUiMode = getCurrentUiModeType() == uiMode

    // 2. 阈值匹配？（高级屏用 >=）
    val current = getQualifierValue(qualifier, configuration)
    val matchesThreshold = current >= threshold.toFloat()

    val matchedAll = matchesUiMode && matchesThreshold
    val baseValue = if (matchedAll) matched.toFloat() else this.toFloat()
    val effectiveAxis = if (matchedAll && axis != null) axis else DpQualifier.HEIGHT

    // Identical to the dp key except for ValueType.PX, so a dp request and a px request with the
    // same base never share an entry.
    val cacheKey = DimenCache.buildKey(
        baseValueDp = baseValue,
        landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed = reversed,
        calcType = CalcType.FLUID,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        clampToBase = clamp,
        valueType = ValueType.PX,
        customValue = fallback
    )
    // The layout stamp is wrapped with density, so a density change alone also separates px
    // results even when configuration and context are unchanged.
    val currentStamp = pxRememberStamp(
        layoutRememberStamp(configuration, context),
        density,
    )

    // baseValueDp is still in dp; only the callee turns it into px, using the density passed here.
    return rememberFluidPxFromDp(
        baseValueDp = baseValue,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        clamp = clamp,
        fallback = fallback,
        cacheKey = cacheKey,
        currentStamp = currentStamp,
        context = context,
        density = density,
        configuration = configuration,
    )
}

/**
 * Dp receiver version of fhdpScreen: on a miss the base is the receiver's raw dp value. Unlike the
 * Number version, a passed axis is used whether or not the conditions match, and only a null axis
 * becomes HEIGHT.
 */
@Composable
fun Dp.fhdpScreen(
    matched: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null, // 插值轴，默认 HEIGHT
    reversed: Boolean = false,
    clamp: Boolean = false,
    fallback: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // 1. uiMode 匹配？
    val matchesUiMode = getCurrentUiModeType() == uiMode

    // 2. 阈值匹配？（高级屏用 >=）
    val current = getQualifierValue(qualifier, configuration)
    val matchesThreshold = current >= threshold.toFloat()

    val matchedAll = matchesUiMode && matchesThreshold
    // Dp.value is the plain dp float, so a receiver of 16.dp yields base 16f on a miss.
    val baseValue = if (matchedAll) matched.toFloat() else this.value
    val effectiveAxis = axis ?: DpQualifier.HEIGHT

    val cacheKey = DimenCache.buildKey(
        baseValueDp = baseValue,
        landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed = reversed,
        calcType = CalcType.FLUID,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        clampToBase = clamp,
        valueType = ValueType.DP,
        customValue = fallback
    )

    val currentStamp = layoutRememberStamp(configuration, context)

    // 非 Plain 版本：不传入高级屏判断
    return rememberFluidDp(
        baseValueDp = baseValue,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        clamp = clamp,
        fallback = fallback,
        cacheKey = cacheKey,
        currentStamp = currentStamp,
        context = context,
        configuration = configuration,
    )
}

/**
 * Px variant of Dp.fhdpScreen; base and axis are picked the same way, with a passed axis applied
 * regardless of the match.
 */
@Composable
fun Dp.fhdpScreenPx(
    matched: Number, // base 转换为 px
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    clamp: Boolean = false,
    fallback: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = androidx.compose.ui.platform.LocalDensity.current

    // 1. uiMode 匹配？
    val matchesUiMode = getCurrentUiModeType() == uiMode

    // 2. 阈值匹配？（高级屏用 >=）
    val current = getQualifierValue(qualifier, configuration)
    val matchesThreshold = current >= threshold.toFloat()

    val matchedAll = matchesUiMode && matchesThreshold
    val baseValue = if (matchedAll) matched.toFloat() else this.value
    // The axis does not depend on matchedAll here, unlike in the Number receiver variants.
    val effectiveAxis = axis ?: DpQualifier.HEIGHT

    val cacheKey = DimenCache.buildKey(
        baseValueDp = baseValue,
        landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed = reversed,
        calcType = CalcType.FLUID,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        clampToBase = clamp,
        valueType = ValueType.PX,
        customValue = fallback
    )
    val currentStamp = pxRememberStamp(
        layoutRememberStamp(configuration, context),
        density,
    )

    return rememberFluidPxFromDp(
        baseValueDp = baseValue,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        clamp = clamp,
        fallback = fallback,
        cacheKey = cacheKey,
        currentStamp = currentStamp,
        context = context,
        density = density,
        configuration = configuration,
    )
}

/**
 * Plain variant: the base is always `value`, and the match flag does not swap it. Instead the flag
 * goes to rememberFluidDp as isAdvanced, together with the receiver as plainValue, and the callee
 * chooses between them.
 */
@Composable
fun Dp.fhdpScreenPlain(
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    clamp: Boolean = false,
    fallback: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // 1. uiMode 匹配？
    val matchesUiMode = getCurrentUiModeType() == uiMode

    // 2. 阈值匹配？（高级屏用 >=）
    val current = getQualifierValue(qualifier, configuration)
    val matchesThreshold = current >= threshold.toFloat()

    // The flag is still computed even though the base ignores it, because it is passed on as
    // isAdvanced.
    val matchedAll = matchesUiMode && matchesThreshold
    // The receiver is never the base here; for example, 12.dp.fhdpScreenPlain(20, ...) always
    // builds its key from 20.
    val baseValue = value.toFloat()
    val effectiveAxis = axis ?: DpQualifier.HEIGHT

    val cacheKey = DimenCache.buildKey(
        baseValueDp = baseValue,
        landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed = reversed,
        calcType = CalcType.FLUID,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        clampToBase = clamp,
        valueType = ValueType.DP,
        customValue = fallback
    )

    // The cache key built above has no match flag in it, so isAdvanced reaches the callee only as
    // a separate argument.
    val currentStamp = layoutRememberStamp(configuration, context)

    // value-mode: 使用 uiMode 与阈值的匹配结果作为高级屏判断，并传入接收者的 Dp 值
    return rememberFluidDp(
        baseValueDp = baseValue,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        clamp = clamp,
        fallback = fallback,
        cacheKey = cacheKey,
        currentStamp = currentStamp,
        context = context,
        configuration = configuration,
        isAdvanced = matchedAll,
        plainValue = this
    )
}

/**
 * Px form of Dp.fhdpScreenPlain: the flag and base are the same, but the receiver is passed
 * already converted to pixels.
 */
@Composable
fun Dp.fhdpScreenPlainPx(
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    clamp: Boolean = false,
    fallback: Float? = null
): Float {
    val context = LocalContext.current
    val density = androidx.compose.ui.platform.LocalDensity.current
    val configuration = LocalConfiguration.current

    val matchesUiMode = getCurrentUiModeType() == uiMode
    val current = getQualifierValue(qualifier, configuration)
    val matchesThreshold = current >= threshold.toFloat()
    val matchedAll = matchesUiMode && matchesThreshold

    // As in the other Plain variants, the base comes from `value` and never from the receiver.
    val baseValue = value.toFloat()
    val effectiveAxis = axis ?: DpQualifier.HEIGHT

    val cacheKey = DimenCache.buildKey(
        baseValueDp = baseValue,
        landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed = reversed,
        calcType = CalcType.FLUID,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        clampToBase = clamp,
        valueType = ValueType.PX,
        customValue = fallback
    )

    val currentStamp = pxRememberStamp(
        layoutRememberStamp(configuration, context),
        density,
    )

    // The receiver is converted with the current density through Dp.toPx before the call, so
    // plainValuePx is in pixels; for example, 10.dp at density 2 becomes 20f.
    return rememberFluidPxFromDp(
        baseValueDp = baseValue,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        clamp = clamp,
        fallback = fallback,
        cacheKey = cacheKey,
        currentStamp = currentStamp,
        context = context,
        density = density,
        configuration = configuration,
        isAdvanced = matchedAll,
        plainValuePx = with(density) { this@fhdpScreenPlainPx.toPx() }
    )
}

/**
 * Same as Dp.fhdpScreenPlainPx except that without an explicit axis it interpolates on SMALL_WIDTH
 * instead of HEIGHT.
 */
@Composable
fun Dp.fsdpScreenPlainPx(
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    clamp: Boolean = false,
    fallback: Float? = null
): Float {
    val context = LocalContext.current
    val density = androidx.compose.ui.platform.LocalDensity.current
    val configuration = LocalConfiguration.current

    // 1. uiMode 匹配？
    val matchesUiMode = getCurrentUiModeType() == uiMode

    // 2. 阈值匹配？（高级屏用 >=）
    val current = getQualifierValue(qualifier, configuration)
    val matchesThreshold = current >= threshold.toFloat()

    val matchedAll = matchesUiMode && matchesThreshold
    val baseValue = value.toFloat()
    // A non-null axis is used as given whatever the match result; only null falls back to
    // SMALL_WIDTH.
    val effectiveAxis = axis ?: DpQualifier.SMALL_WIDTH

    val cacheKey = DimenCache.buildKey(
        baseValueDp = baseValue,
        landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed = reversed,
        calcType = CalcType.FLUID,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        clampToBase = clamp,
        valueType = ValueType.PX,
        customValue = fallback
    )

    val currentStamp = pxRememberStamp(
        layoutRememberStamp(configuration, context),
        density,
    )

    return rememberFluidPxFromDp(
        baseValueDp = baseValue,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        clamp = clamp,
        fallback = fallback,
        cacheKey = cacheKey,
        currentStamp = currentStamp,
        context = context,
        density = density,
        configuration = configuration,
        isAdvanced = matchedAll,
        plainValuePx = with(density) { this@fsdpScreenPlainPx.toPx() }
    )
}

/**
 * Plain dp variant without a receiver: the base is always `value` and the match flag is passed as
 * isAdvanced. No plain value is supplied, so rememberFluidDp receives only the flag. A null axis
 * defaults to SMALL_WIDTH.
 */
@Composable
fun fsdpScreenPlain(
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    clamp: Boolean = false,
    fallback: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // 1. uiMode 匹配？
    val matchesUiMode = getCurrentUiModeType() == uiMode

    // 2. 阈值匹配？（高级屏用 >=）
    val current = getQualifierValue(qualifier, configuration)
    val matchesThreshold = current >= threshold.toFloat()

    val matchedAll = matchesUiMode && matchesThreshold
    val baseValue = value.toFloat()
    val effectiveAxis = axis ?: DpQualifier.SMALL_WIDTH

    val cacheKey = DimenCache.buildKey(
        baseValueDp = baseValue,
        landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed = reversed,
        calcType = CalcType.FLUID,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        clampToBase = clamp,
        valueType = ValueType.DP,
        customValue = fallback
    )

    val currentStamp = layoutRememberStamp(configuration, context)

    // value-mode: 使用 uiMode 与阈值的匹配结果作为高级屏判断
    return rememberFluidDp(
        baseValueDp = baseValue,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        clamp = clamp,
        fallback = fallback,
        cacheKey = cacheKey,
        currentStamp = currentStamp,
        context = context,
        configuration = configuration,
        isAdvanced = matchedAll
    )
}

/**
 * Takes the unmatched size as the `dp` parameter instead of a receiver and returns pixels. The
 * base becomes `matched` only when both the UI mode and the threshold conditions hold.
 */
@Composable
fun fsdpScreenPx(
    dp: Dp,
    matched: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    clamp: Boolean = false,
    fallback: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = androidx.compose.ui.platform.LocalDensity.current

    // 1. uiMode 匹配？
    val matchesUiMode = getCurrentUiModeType() == uiMode

    // 2. 阈值匹配？（高级屏用 >=）
    val current = getQualifierValue(qualifier, configuration)
    val matchesThreshold = current >= threshold.toFloat()

    val matchedAll = matchesUiMode && matchesThreshold
    val baseValue = if (matchedAll) matched.toFloat() else dp.value
    // As in the Number variants, a passed axis counts only on a match; otherwise SMALL_WIDTH is
    // used even when an axis was given.
    val effectiveAxis = if (matchedAll && axis != null) axis else DpQualifier.SMALL_WIDTH

    val cacheKey = DimenCache.buildKey(
        baseValueDp = baseValue,
        landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed = reversed,
        calcType = CalcType.FLUID,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        clampToBase = clamp,
        valueType = ValueType.PX,
        customValue = fallback
    )
    val currentStamp = pxRememberStamp(
        layoutRememberStamp(configuration, context),
        density,
    )

    return rememberFluidPxFromDp(
        baseValueDp = baseValue,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        clamp = clamp,
        fallback = fallback,
        cacheKey = cacheKey,
        currentStamp = currentStamp,
        context = context,
        density = density,
        configuration = configuration,
    )
}

/**
 * Dp-result counterpart of fsdpScreenPx: the same choice of base and axis, with a stamp that has
 * no density. Example: fsdpScreen(16.dp, 24, mode, qualifier, 600) gives base 24 when the
 * qualifier reads 600 or more in that mode; otherwise it gives base 16 on SMALL_WIDTH.
 */
@Composable
fun fsdpScreen(
    dp: Dp,
    matched: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null, // 插值轴，默认 SMALL_WIDTH
    reversed: Boolean = false,
    clamp: Boolean = false,
    fallback: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // 1. uiMode 匹配？
    val matchesUiMode = getCurrentUiModeType() == uiMode

    // 2. 阈值匹配？（高级屏用 >=）
    val current = getQualifierValue(qualifier, configuration)
    val matchesThreshold = current >= threshold.toFloat()

    val matchedAll = matchesUiMode && matchesThreshold
    val baseValue = if (matchedAll) matched.toFloat() else dp.value
    val effectiveAxis = if (matchedAll && axis != null) axis else DpQualifier.SMALL_WIDTH

    val cacheKey = DimenCache.buildKey(
        baseValueDp = baseValue,
        landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed = reversed,
        calcType = CalcType.FLUID,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        clampToBase = clamp,
        valueType = ValueType.DP,
        customValue = fallback
    )

    // No density is needed here, because the dp result depends only on the layout stamp.
    val currentStamp = layoutRememberStamp(configuration, context)

    // 非 Plain 版本：不传入高级屏判断
    return rememberFluidDp(
        baseValueDp = baseValue,
        axis = effectiveAxis,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        clamp = clamp,
        fallback = fallback,
        cacheKey = cacheKey,
        currentStamp = currentStamp,
        context = context,
        configuration = configuration,
    )
}
