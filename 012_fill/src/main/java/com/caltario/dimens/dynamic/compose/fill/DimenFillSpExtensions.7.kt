package com.caltario.dimens.dynamic.compose.fill

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit

import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

/**
 * qualifier 范围填充 (sp): 屏幕 [qualifier] 值大于等于 [value] 时以 [inRangeValue] 计算, 否则以本 sp 值计算.
 * 参考 qualifier 为 [referenceQualifier], 未指定时为 smallWidth.
 */
@Composable
fun TextUnit.flsspQualifier(
    inRangeValue: Number,
    qualifier: DpQualifier,
    value: Number,
    referenceQualifier: DpQualifier? = null,
    withFontScale: Boolean = true,
    overflowWrap: Boolean = false,
    widthOnly: Boolean = false,
    minRealSp: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val screenQualifierValue = getQualifierValue(qualifier, configuration)
    // The threshold is inclusive: with value = 600 and a screen qualifier of exactly 600,
    // inRangeValue is used. Below 600, this sp's own number is used.
    val isOutBigQualifierRange = screenQualifierValue >= value.toFloat()
    // this.value is the raw number of the TextUnit. Its unit is not checked here.
    val sourceValue = if (isOutBigQualifierRange) inRangeValue.toFloat() else this.value
    // The reference qualifier does not depend on the range check. It is referenceQualifier in both
    // branches, falling back to smallWidth.
    val targetReferenceQualifier = referenceQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType =
        if (withFontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // Only landscape versus any other orientation goes into the key.
    val orientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key is built from the source value chosen by the range check, so the two branches cache
    // separately.
    val cacheKey = DimenCache.buildKey(
        sourceValue, orientation, overflowWrap, DimenCache.CalcType.FILL,
        targetReferenceQualifier, Inverter.DEFAULT, widthOnly, valueType, minRealSp
    )
    // The stamp is built from configuration, context and density, which are the inputs the
    // remembered size reads.
    val providerStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // minRealSp is passed on as the minimum under the parameter name minRealDp.
    return rememberFillSp(
        cacheKey = cacheKey,
        providerStamp = providerStamp,
        context = context,
        density = density,
        sourceValue = sourceValue,
        configuration = configuration,
        targetReferenceQualifier = targetReferenceQualifier,
        inverter = Inverter.DEFAULT,
        withFontScale = withFontScale,
        overflowWrap = overflowWrap,
        widthOnly = widthOnly,
        minRealDp = minRealSp
    )
}

/**
 * qualifier 范围填充 (sp): 始终以 [inRangeValue] 计算, 是否超出范围与本 sp 值一并交给 [rememberFillSp].
 */
@Composable
fun TextUnit.flsspQualifierPlain(
    inRangeValue: Number,
    qualifier: DpQualifier,
    value: Number,
    referenceQualifier: DpQualifier? = null,
    withFontScale: Boolean = true,
    overflowWrap: Boolean = false,
    widthOnly: Boolean = false,
    minRealSp: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val screenQualifierValue = getQualifierValue(qualifier, configuration)
    val isOutBigQualifierRange = screenQualifierValue >= value.toFloat()
    // inRangeValue is always the source value here. The range result and this sp are passed along
    // instead of being chosen here.
    val sourceValue = inRangeValue.toFloat()
    val targetReferenceQualifier = referenceQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType =
        if (withFontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val orientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key is built from inRangeValue only. Neither isOutBigQualifierRange nor this sp goes
    // into it.
    val cacheKey = DimenCache.buildKey(
        sourceValue, orientation, overflowWrap, DimenCache.CalcType.FILL,
        targetReferenceQualifier, Inverter.DEFAULT, widthOnly, valueType, minRealSp
    )
    val providerStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillSp(
        cacheKey = cacheKey,
        providerStamp = providerStamp,
        context = context,
        density = density,
        sourceValue = sourceValue,
        configuration = configuration,
        targetReferenceQualifier = targetReferenceQualifier,
        inverter = Inverter.DEFAULT,
        withFontScale = withFontScale,
        overflowWrap = overflowWrap,
        widthOnly = widthOnly,
        minRealDp = minRealSp,
        isOutBigQualifierRange = isOutBigQualifierRange,
        size = this
    )
}

/**
 * [flsspQualifierPlain] 的 px 回传变体, 本 sp 值按 [LocalDensity] 换算为 px 后传入.
 */
@Composable
fun TextUnit.flsspQualifierPlainPx(
    inRangeValue: Number,
    qualifier: DpQualifier,
    value: Number,
    referenceQualifier: DpQualifier? = null,
    withFontScale: Boolean = true,
    overflowWrap: Boolean = false,
    widthOnly: Boolean = false,
    minRealSp: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val screenQualifierValue = getQualifierValue(qualifier, configuration)
    val isOutBigQualifierRange = screenQualifierValue >= value.toFloat()
    val sourceValue = inRangeValue.toFloat()
    val targetReferenceQualifier = referenceQualifier ?: DpQualifier.SMALL_WIDTH
    // withFontScale selects the px value types here, so px results are keyed apart from the
    // TextUnit-returning variants.
    val valueType =
        if (withFontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val orientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        sourceValue, orientation, overflowWrap, DimenCache.CalcType.FILL,
        targetReferenceQualifier, Inverter.DEFAULT, widthOnly, valueType, minRealSp
    )
    val providerStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillSpPx(
        cacheKey = cacheKey,
        providerStamp = providerStamp,
        context = context,
        density = density,
        sourceValue = sourceValue,
        configuration = configuration,
        targetReferenceQualifier = targetReferenceQualifier,
        inverter = Inverter.DEFAULT,
        withFontScale = withFontScale,
        overflowWrap = overflowWrap,
        widthOnly = widthOnly,
        minRealDp = minRealSp,
        isOutBigQualifierRange = isOutBigQualifierRange,
        size = with(density) { this@flsspQualifierPlainPx.toPx() }
    )
}

// ── px 回传变体 ─────────────────────────────────────────────────────────────

/**
 * 数值版 qualifier 范围填充的 px 回传: 超出范围时以 [inRangeValue] 及 [referenceQualifier] 计算,
 * 否则以本数值及 smallWidth 计算.
 */
@Composable
fun Number.flsspQualifierPx(
    inRangeValue: Number,
    qualifier: DpQualifier,
    value: Number,
    referenceQualifier: DpQualifier? = null,
    withFontScale: Boolean = true,
    overflowWrap: Boolean = false,
    widthOnly: Boolean = false,
    minRealSp: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val screenQualifierValue = getQualifierValue(qualifier, configuration)
    val isOutBigQualifierRange = screenQualifierValue >= value.toFloat()
    // On a Number receiver, the fallback is the receiver's own number.
    val sourceValue = if (isOutBigQualifierRange) inRangeValue.toFloat() else toFloat()
    val targetReferenceQualifier =
        (if (isOutBigQualifierRange) referenceQualifier else null) ?: DpQualifier.SMALL_WIDTH
    val valueType =
        if (withFontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val orientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        sourceValue, orientation, overflowWrap, DimenCache.CalcType.FILL,
        targetReferenceQualifier, Inverter.DEFAULT, widthOnly, valueType, minRealSp
    )
    val providerStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillSpPx(
        cacheKey = cacheKey,
        providerStamp = providerStamp,
        context = context,
        density = density,
        sourceValue = sourceValue,
        configuration = configuration,
        targetReferenceQualifier = targetReferenceQualifier,
        inverter = Inverter.DEFAULT,
        withFontScale = withFontScale,
        overflowWrap = overflowWrap,
        widthOnly = widthOnly,
        minRealDp = minRealSp
    )
}

/**
 * [flsspQualifier] 的 px 回传变体.
 */
@Composable
fun TextUnit.flsspQualifierPx(
    inRangeValue: Number,
    qualifier: DpQualifier,
    value: Number,
    referenceQualifier: DpQualifier? = null,
    withFontScale: Boolean = true,
    overflowWrap: Boolean = false,
    widthOnly: Boolean = false,
    minRealSp: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val screenQualifierValue = getQualifierValue(qualifier, configuration)
    val isOutBigQualifierRange = screenQualifierValue >= value.toFloat()
    // This matches flsspQualifier, including the reference qualifier being used in both branches,
    // but it returns px.
    val sourceValue = if (isOutBigQualifierRange) inRangeValue.toFloat() else this.value
    val targetReferenceQualifier = referenceQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType =
        if (withFontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val orientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        sourceValue, orientation, overflowWrap, DimenCache.CalcType.FILL,
        targetReferenceQualifier, Inverter.DEFAULT, widthOnly, valueType, minRealSp
    )
    val providerStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillSpPx(
        cacheKey = cacheKey,
        providerStamp = providerStamp,
        context = context,
        density = density,
        sourceValue = sourceValue,
        configuration = configuration,
        targetReferenceQualifier = targetReferenceQualifier,
        inverter = Inverter.DEFAULT,
        withFontScale = withFontScale,
        overflowWrap = overflowWrap,
        widthOnly = widthOnly,
        minRealDp = minRealSp
    )
}

// ── 高度 (h) 变体 ─────────────────────────────────────────────────────────
// "h" 版本默认使用 height 作为参考 qualifier.

/**
 * 高度版数值 qualifier 范围填充 (sp): 超出范围时以 [inRangeValue] 及 [referenceQualifier] 计算,
 * 否则以本数值及 height 计算. [value] 为 qualifier 阈值.
 */
@Composable
fun Number.flhspQualifier(
    inRangeValue: Number,
    qualifier: DpQualifier,
    value: Number,
    referenceQualifier: DpQualifier? = null,
    withFontScale: Boolean = true,
    overflowWrap: Boolean = false,
    widthOnly: Boolean = false,
    minRealSp: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val screenQualifierValue = getQualifierValue(qualifier, configuration)
    // Inclusive threshold: a screen qualifier equal to value takes inRangeValue.
    val isOutBigQualifierRange = screenQualifierValue >= value.toFloat()
    val sourceValue = if (isOutBigQualifierRange) inRangeValue.toFloat() else toFloat()
    // Below the threshold, height is always the reference, and a given referenceQualifier is
    // ignored. At or above it, referenceQualifier is used, falling back to height when it is null.
    val targetReferenceQualifier =
        (if (isOutBigQualifierRange) referenceQualifier else null) ?: DpQualifier.HEIGHT
    // An sp type is used here, not the px types, because this variant returns a TextUnit.
    val valueType =
        if (withFontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val orientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        sourceValue, orientation, overflowWrap, DimenCache.CalcType.FILL,
        targetReferenceQualifier, Inverter.DEFAULT, widthOnly, valueType, minRealSp
    )
    val providerStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillSp(
        cacheKey = cacheKey,
        providerStamp = providerStamp,
        context = context,
        density = density,
        sourceValue = sourceValue,
        configuration = configuration,
        targetReferenceQualifier = targetReferenceQualifier,
        inverter = Inverter.DEFAULT,
        withFontScale = withFontScale,
        overflowWrap = overflowWrap,
        widthOnly = widthOnly,
        minRealDp = minRealSp
    )
}
