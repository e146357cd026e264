/*
 * Composable helpers that turn a number into a text size scaled by screen percentage, in sp or in
 * px, after checking a condition. The condition is that the current UI mode equals `type` and the
 * value of `qualifier` in the current configuration is at least `threshold`. Each function reads
 * the composition locals, evaluates that condition, picks a value and a qualifier for the
 * calculation, and builds a `DimenCache` key from every input that shapes the result. It then
 * hands the key, a stamp made from configuration, context and density, and the same inputs to
 * `rememberPercentSp` or `rememberPercentSpPx`. All of them must run inside a composition.
 */
package com.caltario.dimens.dynamic.compose.percent

import android.annotation.SuppressLint
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// ==================== Compose 扩展函数 ====================

/**
 * Compose @Composable 根据百分比、UiModeType、qualifier、threshold 动态获取屏幕 sp
 */
@SuppressLint("ComposableNaming")
@Composable
fun psspScreen(
    defaultValue: Number,
    matchedValue: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    altQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    withOffset: Boolean = false,
    withRounding: Boolean = false,
    maxValue: Float? = null,
): TextUnit {
    // Reading these locals inside the composable means a configuration or density change
    // recomposes the caller, so the match and key are evaluated again.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Check UI mode and qualifier
    val uiModeMatch = getCurrentUiModeType() == type
    // This qualifier is used only for the threshold test. The qualifier used for the size
    // calculation is chosen separately below.
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    // Both parts must hold, and the comparison is inclusive. For example, with the right UI mode,
    // a threshold of 600 and a current value of 600, this matches, while 599.9 does not. With the
    // wrong UI mode, a value of 720 still fails.
    val match = uiModeMatch && currentQualifierValue >= threshold.toFloat()
    // With `defaultValue` 14 and `matchedValue` 18, a match yields 18f and no match yields 14f.
    // Either Number is narrowed to Float, so a Double loses precision here.
    val targetValue = (if (match) matchedValue else defaultValue).toFloat()
    // `altQualifier` is used only when the condition matched and it is non-null. In every other
    // case the percent is computed against `DpQualifier.SMALL_WIDTH`.
    val targetQualifier = if (match && altQualifier != null) altQualifier else DpQualifier.SMALL_WIDTH

    // Build cache key
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // The key combines value, orientation, percent calc type, qualifier, inverter, rounding, value
    // type and `maxValue`, with `withOffset` filling the `isNeg` slot. A new input that changes
    // the result would have to be added here as well. The call below passes `match = false` with
    // `TextUnit.Zero`, unlike the Plain variants, which forward their real match result and
    // default.
    val cacheKey = DimenCache.buildKey(
        value = targetValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isNeg = withOffset,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        withRounding = withRounding,
        valueType = valueType,
        maxValue = maxValue
    )

    // Get or create Dynamic instance
    return rememberPercentSp(
        cacheKey = cacheKey,
        cacheStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = targetValue,
        configuration = configuration,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        withOffset = withOffset,
        withRounding = withRounding,
        maxValue = maxValue,
        match = false,
        defaultUnit = TextUnit.Zero
    )
}

/**
 * Compose @Composable 根据百分比、UiModeType、qualifier、threshold 动态获取屏幕 px(sp)
 *
 * 返回 px 单位的 **float**。
 */
@SuppressLint("ComposableNaming")
@Composable
fun psspScreenPx(
    defaultValue: Number,
    matchedValue: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    altQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    withOffset: Boolean = false,
    withRounding: Boolean = false,
    maxValue: Float? = null,
): Float {
    // Same flow as the Number overload of `psspScreen`, but the result is a Float in px rather
    // than a `TextUnit`.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Check UI mode and qualifier
    val uiModeMatch = getCurrentUiModeType() == type
    // The current value of `qualifier` must reach `threshold` (inclusive) while the UI mode equals
    // `type` for `matchedValue` to win.
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    val match = uiModeMatch && currentQualifierValue >= threshold.toFloat()
    val targetValue = (if (match) matchedValue else defaultValue).toFloat()
    // As in `psspScreen`, `altQualifier` replaces `SMALL_WIDTH` only on a match.
    val targetQualifier = if (match && altQualifier != null) altQualifier else DpQualifier.SMALL_WIDTH

    // Build cache key
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // The `SP_PX_*` value types are passed to the key, so a px lookup is keyed apart from an sp
    // lookup with otherwise identical inputs. `rememberPercentSpPx` then receives no match flag or
    // default.
    val cacheKey = DimenCache.buildKey(
        value = targetValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isNeg = withOffset,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        withRounding = withRounding,
        valueType = valueType,
        maxValue = maxValue
    )

    // Get or create Dynamic instance (returning px as Float)
    return rememberPercentSpPx(
        cacheKey = cacheKey,
        cacheStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = targetValue,
        configuration = configuration,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        withOffset = withOffset,
        withRounding = withRounding,
        maxValue = maxValue
    )
}

/**
 * Compose @Composable 以 TextUnit 作为默认值，根据 UiModeType、qualifier、threshold 动态获取屏幕 sp
 *
 * 未匹配时使用 `defaultValue` 的数值。
 */
@SuppressLint("ComposableNaming")
@Composable
fun psspScreen(
    defaultValue: TextUnit,
    matchedValue: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    altQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    withOffset: Boolean = false,
    withRounding: Boolean = false,
    maxValue: Float? = null,
): TextUnit {
    // Overload taking a `TextUnit` default. The flow matches the Number version except for how the
    // value and qualifier are chosen.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Check UI mode and qualifier
    val uiModeMatch = getCurrentUiModeType() == type
    // The threshold test is identical to the Number overload: matching UI mode and a qualifier
    // value greater than or equal to `threshold`.
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    val match = uiModeMatch && currentQualifierValue >= threshold.toFloat()
    // Without a match, only the raw number inside the `TextUnit` is used, and its unit is not
    // checked. For example, 16.sp yields 16f, and 1.2.em yields 1.2f, which is then treated like
    // an sp number.
    val targetValue = if (match) matchedValue.toFloat() else defaultValue.value
    // Unlike the Number overload, `altQualifier` is applied whether or not the condition matched.
    // `SMALL_WIDTH` is used only when it is null.
    val targetQualifier = altQualifier ?: DpQualifier.SMALL_WIDTH

    // Build cache key
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // No `match` or `defaultUnit` is passed below, so `rememberPercentSp` uses its own parameter
    // defaults for them.
    val cacheKey = DimenCache.buildKey(
        value = targetValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isNeg = withOffset,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        withRounding = withRounding,
        valueType = valueType,
        maxValue = maxValue
    )

    // Get or create Dynamic instance
    return rememberPercentSp(
        cacheKey = cacheKey,
        cacheStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = targetValue,
        configuration = configuration,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        withOffset = withOffset,
        withRounding = withRounding,
        maxValue = maxValue
    )
}

/**
 * Compose @Composable 以 TextUnit 作为默认值，根据 UiModeType、qualifier、threshold 动态获取屏幕 px(sp)
 *
 * 未匹配时使用 `defaultValue` 的数值，返回 px 单位的 **float**。
 */
@SuppressLint("ComposableNaming")
@Composable
fun psspScreenPx(
    defaultValue: TextUnit,
    matchedValue: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    altQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    withOffset: Boolean = false,
    withRounding: Boolean = false,
    maxValue: Float? = null,
): Float {
    // Px counterpart of the `TextUnit`-default `psspScreen`. It returns a Float in px.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Check UI mode and qualifier
    val uiModeMatch = getCurrentUiModeType() == type
    // Same inclusive threshold test against the current value of `qualifier`, combined with the UI
    // mode check.
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    val match = uiModeMatch && currentQualifierValue >= threshold.toFloat()
    // The `TextUnit` default contributes only its numeric value. For example, 12.sp without a
    // match gives 12f.
    val targetValue = if (match) matchedValue.toFloat() else defaultValue.value
    // `altQualifier` takes effect even without a match, as in the sp version of this overload.
    val targetQualifier = altQualifier ?: DpQualifier.SMALL_WIDTH

    // Build cache key
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // The px value types go into the key, and `rememberPercentSpPx` receives neither a match flag
    // nor a default.
    val cacheKey = DimenCache.buildKey(
        value = targetValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isNeg = withOffset,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        withRounding = withRounding,
        valueType = valueType,
        maxValue = maxValue
    )

    // Get or create Dynamic instance (returning px as Float)
    return rememberPercentSpPx(
        cacheKey = cacheKey,
        cacheStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = targetValue,
        configuration = configuration,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        withOffset = withOffset,
        withRounding = withRounding,
        maxValue = maxValue
    )
}

// -------------------- Plain variants --------------------
// The following variants compute from `matchedValue` and pass the match
// result together with the caller's `TextUnit` default to the remember layer.

/**
 * Plain 变体：按 `matchedValue` 计算 sp，匹配结果与 `defaultTextSize` 一并交给 remember 层。
 */
@SuppressLint("ComposableNaming")
@Composable
fun psspScreenPlain(
    /** The default sp value */
    defaultTextSize: TextUnit,
    /** The matched number to use when condition is met */
    matchedValue: Number,
    /** The UI mode type to check */
    type: UiModeType,
    /** The qualifier to compare */
    qualifier: DpQualifier,
    /** The threshold value for comparison */
    threshold: Number,
    /** The alternative qualifier to use */
    altQualifier: DpQualifier? = null,
    /** Whether to apply the scaling factor from arguments */
    withScale: Boolean = true,
    /** Whether the value is negative */
    withOffset: Boolean = false,
    /** Whether to enable auto-rounding */
    withRounding: Boolean = false,
    /** Maximum value limit for scaling - scaled result will not exceed this value */
    maxValue: Float? = null,
): TextUnit {
    // Plain variant. The size is always computed from `matchedValue`, and the decision between
    // that and `defaultTextSize` is left to the remember layer.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Check UI mode and qualifier
    val uiModeMatch = getCurrentUiModeType() == type
    // The threshold test is evaluated here, but it is not used to pick the value. It only travels
    // to `rememberPercentSp` as `match`.
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    val match = uiModeMatch && currentQualifierValue >= threshold.toFloat()
    // `altQualifier` applies regardless of the match, falling back to `SMALL_WIDTH` when it is
    // null.
    val targetQualifier = altQualifier ?: DpQualifier.SMALL_WIDTH

    // Value taken from matchedValue
    val unSpppValue = matchedValue.toFloat()

    // Build cache key
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // The key is built from `matchedValue` alone. Neither the match result nor `defaultTextSize`
    // is a key input, and both go straight to `rememberPercentSp` as `match` and `defaultUnit`.
    val cacheKey = DimenCache.buildKey(
        value = unSpppValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isNeg = withOffset,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        withRounding = withRounding,
        valueType = valueType,
        maxValue = maxValue
    )

    // Get or create Dynamic instance; the match flag and the caller's defaultTextSize are passed along
    return rememberPercentSp(
        cacheKey = cacheKey,
        cacheStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = unSpppValue,
        configuration = configuration,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        withOffset = withOffset,
        withRounding = withRounding,
        maxValue = maxValue,
        match = match,
        defaultUnit = defaultTextSize
    )
}

/**
 * Plain 变体的 px 版本：`defaultTextSize` 经 density 转为 px 后作为默认值。
 */
@SuppressLint("ComposableNaming")
@Composable
fun psspScreenPlainPx(
    /** The default sp value */
    defaultTextSize: TextUnit,
    /** The matched number to use when condition is met */
    matchedValue: Number,
    /** The UI mode type to check */
    type: UiModeType,
    /** The qualifier to compare */
    qualifier: DpQualifier,
    /** The threshold value for comparison */
    threshold: Number,
    /** The alternative qualifier to use */
    altQualifier: DpQualifier? = null,
    /** Whether to apply the scaling factor from arguments */
    withScale: Boolean = true,
    /** Whether the value is negative */
    withOffset: Boolean = false,
    /** Whether to enable auto-rounding */
    withRounding: Boolean = false,
    /** Maximum value limit for scaling - scaled result will not exceed this value */
    maxValue: Float? = null,
): Float {
    // Px form of the Plain variant. It returns a Float in px and passes its default in px as well.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Check UI mode and qualifier
    val uiModeMatch = getCurrentUiModeType() == type
    // The inclusive threshold test combined with the UI mode check. The result is forwarded as
    // `match` rather than used to pick a value.
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    val match = uiModeMatch && currentQualifierValue >= threshold.toFloat()
    // The qualifier choice does not depend on the match. `altQualifier` is used if it is given,
    // otherwise `SMALL_WIDTH`.
    val targetQualifier = altQualifier ?: DpQualifier.SMALL_WIDTH

    // Value taken from matchedValue
    val unSpppValue = matchedValue.toFloat()

    // Build cache key
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // The key covers only the `matchedValue` calculation. Below, `defaultTextSize` is converted
    // with the current density, so 14.sp at density 2 with font scale 1 becomes 28f. Compose's
    // `toPx` accepts only sp-typed `TextUnit`s, so an em default fails during that conversion.
    val cacheKey = DimenCache.buildKey(
        value = unSpppValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isNeg = withOffset,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        withRounding = withRounding,
        valueType = valueType,
        maxValue = maxValue
    )

    // Get or create Dynamic instance (returning px as Float)
    return rememberPercentSpPx(
        cacheKey = cacheKey,
        cacheStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = unSpppValue,
        configuration = configuration,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        withOffset = withOffset,
        withRounding = withRounding,
        maxValue = maxValue,
        match = match,
        defaultSpPx = with(density) { defaultTextSize.toPx() }
    )
}

/**
 * Compose @Composable 根据百分比、UiModeType、qualifier、threshold 动态获取屏幕 h*sp
 */
@SuppressLint("ComposableNaming")
@Composable
fun phspScreen(
    defaultValue: Number,
    matchedValue: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    altQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    withOffset: Boolean = false,
    withRounding: Boolean = false,
    maxValue: Float? = null,
): TextUnit {
    // Same flow as the Number overload of `psspScreen`, except that the fallback qualifier is
    // `HEIGHT` instead of `SMALL_WIDTH`.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Check UI mode and qualifier
    val uiModeMatch = getCurrentUiModeType() == type
    // The threshold test still uses `qualifier`, independent of the `HEIGHT` fallback used for the
    // calculation.
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    val match = uiModeMatch && currentQualifierValue >= threshold.toFloat()
    val targetValue = (if (match) matchedValue else defaultValue).toFloat()
    // Without a match, or without `altQualifier`, the percent is taken against
    // `DpQualifier.HEIGHT`. This is the only difference from `psspScreen`'s qualifier choice.
    val targetQualifier = if (match && altQualifier != null) altQualifier else DpQualifier.HEIGHT

    // Build cache key
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // `HEIGHT` enters the key through `qualifier`, keeping these results apart from width-based
    // ones. As in `psspScreen`, no match flag or default is forwarded to `rememberPercentSp`.
    val cacheKey = DimenCache.buildKey(
        value = targetValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isNeg = withOffset,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        withRounding = withRounding,
        valueType = valueType,
        maxValue = maxValue
    )

    // Get or create Dynamic instance
    return rememberPercentSp(
        cacheKey = cacheKey,
        cacheStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = targetValue,
        configuration = configuration,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        withOffset = withOffset,
        withRounding = withRounding,
        maxValue = maxValue
    )
}
