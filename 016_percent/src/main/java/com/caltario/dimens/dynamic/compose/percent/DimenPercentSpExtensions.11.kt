/*
 * Resolves screen-percentage text sizes in Compose, returning either a TextUnit or a pixel Float.
 * Every function reads the current context, configuration and density, then checks a condition:
 * the UI mode must equal the given one and the chosen screen qualifier must reach a threshold.
 * That check picks a base value and a measuring qualifier. Every input that shapes the size goes
 * into a DimenCache key, and the key is passed with a density stamp to rememberPercentSp or
 * rememberPercentSpPx, which produce the result. The ph functions measure against height by
 * default, and pwspScreen measures against width.
 */
package com.caltario.dimens.dynamic.compose.percent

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

/**
 * phsp 正式接口：指定默认 baseValue、UiModeType 与 qualifier/threshold，可选 qualifierOverride
 */
@Composable
fun phspScreen(
    defaultValue: Number,
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    qualifierOverride: DpQualifier? = null,
    withScale: Boolean = true,
    roundUp: Boolean = false,
    clampValue: Boolean = false,
    limit: Float? = null
): TextUnit {
    // Composition locals are read first, and the condition, key and stamps below are all built
    // from these three values.
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    // Both conditions must hold. A UI-mode mismatch alone selects defaultValue even when the
    // qualifier check passes.
    val modeMatch = getCurrentUiModeType() == uiMode
    // The comparison is inclusive: with threshold 600, a qualifier value of 600 matches and 599.5
    // does not. An Int threshold is converted to Float before comparing.
    val qualifierMatch = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val isMatch = modeMatch && qualifierMatch
    // target is the base value that the percentage calculation scales. With default 14 and matched
    // 18, the base is 18 only when both conditions hold.
    val target = if (isMatch) matchedValue.toFloat() else defaultValue.toFloat()
    // The override is used only on a match. Otherwise the percentage is always taken against
    // height, even when qualifierOverride is set.
    val useQualifier = if (isMatch && qualifierOverride != null) qualifierOverride else DpQualifier.HEIGHT
    // withScale selects the value type, and that type goes into the key, so scaled and unscaled
    // requests for the same base produce different keys.
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Base, orientation, rounding, percent mode, qualifier, inverter, clamp, value type and limit
    // all go into the key, so a change to any of them changes the key.
    val key = DimenCache.buildKey(
        base = target,
        landscape = isLandscape,
        roundUp = roundUp,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = useQualifier,
        inverter = Inverter.DEFAULT,
        clamp = clampValue,
        valueType = valueType,
        limit = limit
    )
    // The density stamp is derived from the layout stamp, so the layout stamp has to be computed
    // first. Only the density stamp is passed to the remember helper.
    val layoutStamp = layoutRememberStamp(config, context)
    val densityStamp = spRememberStamp(layoutStamp, density)
    // The resolved target and qualifier are passed alongside the key, and Inverter.DEFAULT here is
    // the same inverter the key records.
    return rememberPercentSp(key, densityStamp, context, density, target, config, useQualifier, Inverter.DEFAULT, withScale, roundUp, clampValue, limit)
}

/**
 * phsp 正式接口 Px 版本：接收者为默认 baseValue，条件匹配时使用 matchedValue，返回像素值
 */
@Composable
fun Number.phspScreenPx(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    qualifierOverride: DpQualifier? = null,
    withScale: Boolean = true,
    roundUp: Boolean = false,
    clampValue: Boolean = false,
    limit: Float? = null
): Float {
    // This makes the same decision as phspScreen, but the receiver number is the default base and
    // the result is in pixels.
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val modeMatch = getCurrentUiModeType() == uiMode
    val qualifierMatch = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val isMatch = modeMatch && qualifierMatch
    // This is the receiver's toFloat(), so 14.phspScreenPx(18, ...) yields a base of 14f unless
    // the mode and qualifier both match.
    val target = if (isMatch) matchedValue.toFloat() else toFloat()
    // As in phspScreen, qualifierOverride applies only on a match, and height is used otherwise.
    val useQualifier = if (isMatch && qualifierOverride != null) qualifierOverride else DpQualifier.HEIGHT
    // The pixel value types differ from the sp ones, so a pixel request and an sp request for the
    // same base get different keys.
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        base = target,
        landscape = isLandscape,
        roundUp = roundUp,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = useQualifier,
        inverter = Inverter.DEFAULT,
        clamp = clampValue,
        valueType = valueType,
        limit = limit
    )
    val layoutStamp = layoutRememberStamp(config, context)
    val densityStamp = spRememberStamp(layoutStamp, density)
    // rememberPercentSpPx returns a pixel Float instead of a TextUnit.
    return rememberPercentSpPx(key, densityStamp, context, density, target, config, useQualifier, Inverter.DEFAULT, withScale, roundUp, clampValue, limit)
}

/**
 * phsp 普通重载：TextUnit 接收者作为默认，UiModeType 与 qualifier/threshold 判断，可选 qualifierOverride
 */
@Composable
fun TextUnit.phspScreen(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    qualifierOverride: DpQualifier? = null,
    withScale: Boolean = true,
    roundUp: Boolean = false,
    clampValue: Boolean = false,
    limit: Float? = null
): TextUnit {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    // A UI-mode mismatch keeps the receiver's value regardless of the qualifier check.
    val modeMatch = getCurrentUiModeType() == uiMode
    val qualifierMatch = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val isMatch = modeMatch && qualifierMatch
    // The fallback base is the receiver's number without its unit, so 16.sp contributes 16f.
    val target = if (isMatch) matchedValue.toFloat() else value
    // Unlike the Number receivers, this applies the override whether or not the condition matched.
    // Only a null override falls back to height.
    val useQualifier = qualifierOverride ?: DpQualifier.HEIGHT
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        base = target,
        landscape = isLandscape,
        roundUp = roundUp,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = useQualifier,
        inverter = Inverter.DEFAULT,
        clamp = clampValue,
        valueType = valueType,
        limit = limit
    )
    val layoutStamp = layoutRememberStamp(config, context)
    val densityStamp = spRememberStamp(layoutStamp, density)
    // Both stamps are passed to the same sp helper the Number overloads use.
    return rememberPercentSp(key, densityStamp, context, density, target, config, useQualifier, Inverter.DEFAULT, withScale, roundUp, clampValue, limit)
}

/**
 * phsp 普通重载 Px：TextUnit 接收者作为默认，返回像素值
 */
@Composable
fun TextUnit.phspScreenPx(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    qualifierOverride: DpQualifier? = null,
    withScale: Boolean = true,
    roundUp: Boolean = false,
    clampValue: Boolean = false,
    limit: Float? = null
): Float {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    // This follows the same matching rule as TextUnit.phspScreen, and only the value type and
    // helper differ.
    val modeMatch = getCurrentUiModeType() == uiMode
    val qualifierMatch = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val isMatch = modeMatch && qualifierMatch
    // The receiver's unitless number is the default base, just as in the TextUnit overload above.
    val target = if (isMatch) matchedValue.toFloat() else value
    // Here too the override is applied without checking isMatch.
    val useQualifier = qualifierOverride ?: DpQualifier.HEIGHT
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        base = target,
        landscape = isLandscape,
        roundUp = roundUp,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = useQualifier,
        inverter = Inverter.DEFAULT,
        clamp = clampValue,
        valueType = valueType,
        limit = limit
    )
    val layoutStamp = layoutRememberStamp(config, context)
    val densityStamp = spRememberStamp(layoutStamp, density)
    // The result is a pixel Float, built from the same key fields as the sp variant except for the
    // value type.
    return rememberPercentSpPx(key, densityStamp, context, density, target, config, useQualifier, Inverter.DEFAULT, withScale, roundUp, clampValue, limit)
}

/**
 * phsp Plain 重载：按 baseValue 计算，UiModeType 与 qualifier/threshold 匹配时传入 TextUnit 接收者作为回退值
 */
@Composable
fun TextUnit.phspScreenPlain(
    baseValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    qualifierOverride: DpQualifier? = null,
    withScale: Boolean = true,
    roundUp: Boolean = false,
    clampValue: Boolean = false,
    limit: Float? = null
): TextUnit {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val modeMatch = getCurrentUiModeType() == uiMode
    val qualifierMatch = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // isMatch does not change the base here. It is passed on further down as useFallback.
    val isMatch = modeMatch && qualifierMatch
    val useQualifier = qualifierOverride ?: DpQualifier.HEIGHT
    // The base is always baseValue, matched or not, so the key is identical for both outcomes of
    // the condition.
    val target = baseValue.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        base = target,
        landscape = isLandscape,
        roundUp = roundUp,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = useQualifier,
        inverter = Inverter.DEFAULT,
        clamp = clampValue,
        valueType = valueType,
        limit = limit
    )
    // The stamps are built in the same order as in the other overloads.
    val layoutStamp = layoutRememberStamp(config, context)
    val densityStamp = spRememberStamp(layoutStamp, density)
    // useFallback is true exactly when the mode and qualifier both match, and the receiver
    // TextUnit is the fallback supplied for that case.
    return rememberPercentSp(
        key,
        densityStamp,
        context,
        density,
        target,
        config,
        useQualifier,
        Inverter.DEFAULT,
        withScale,
        roundUp,
        clampValue,
        limit,
        useFallback = isMatch,
        fallbackTextUnit = this
    )
}

/**
 * phsp Plain 重载 Px：同 phspScreenPlain，回退值为接收者的像素值，返回像素值
 */
@Composable
fun TextUnit.phspScreenPlainPx(
    baseValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    qualifierOverride: DpQualifier? = null,
    withScale: Boolean = true,
    roundUp: Boolean = false,
    clampValue: Boolean = false,
    limit: Float? = null
): Float {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val modeMatch = getCurrentUiModeType() == uiMode
    val qualifierMatch = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // As in phspScreenPlain, the match result only decides whether the fallback is requested.
    val isMatch = modeMatch && qualifierMatch
    val useQualifier = qualifierOverride ?: DpQualifier.HEIGHT
    // The base always comes from baseValue, and the receiver serves only as the fallback.
    val target = baseValue.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        base = target,
        landscape = isLandscape,
        roundUp = roundUp,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = useQualifier,
        inverter = Inverter.DEFAULT,
        clamp = clampValue,
        valueType = valueType,
        limit = limit
    )
    val layoutStamp = layoutRememberStamp(config, context)
    val densityStamp = spRememberStamp(layoutStamp, density)
    // The receiver is converted to pixels with the current density before the call, because the
    // pixel helper takes a Float fallback. For example, 16.sp at density 2 and font scale 1 gives
    // 32f.
    val currentTextSizePx = with(density) { this@phspScreenPlainPx.toPx() }
    // The fallback pixel value is not part of the key. The key is built only from baseValue and
    // the other calculation inputs.
    return rememberPercentSpPx(
        key,
        densityStamp,
        context,
        density,
        target,
        config,
        useQualifier,
        Inverter.DEFAULT,
        withScale,
        roundUp,
        clampValue,
        limit,
        useFallback = isMatch,
        fallbackDimen = currentTextSizePx
    )
}

/**
 * pwsp 正式接口：根据 qualifier/threshold 决定目标基准值
 */
@Composable
fun Number.pwspScreen(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    qualifierOverride: DpQualifier? = null,
    withScale: Boolean = true,
    roundUp: Boolean = false,
    clampValue: Boolean = false,
    limit: Float? = null
): TextUnit {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val modeMatch = getCurrentUiModeType() == uiMode
    val qualifierMatch = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // The matching rule is the same as in the ph functions, and only the default qualifier
    // differs.
    val isMatch = modeMatch && qualifierMatch
    // The receiver number is the default base, and matchedValue replaces it only on a full match.
    val target = if (isMatch) matchedValue.toFloat() else toFloat()
    // Width replaces height as the default qualifier. As with the Number ph functions, the
    // override takes effect only on a match.
    val useQualifier = if (isMatch && qualifierOverride != null) qualifierOverride else DpQualifier.WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The width-based qualifier goes into the key, so it never collides with a height-based
    // request for the same base.
    val key = DimenCache.buildKey(
        base = target,
        landscape = isLandscape,
        roundUp = roundUp,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = useQualifier,
        inverter = Inverter.DEFAULT,
        clamp = clampValue,
        valueType = valueType,
        limit = limit
    )
    val layoutStamp = layoutRememberStamp(config, context)
    val densityStamp = spRememberStamp(layoutStamp, density)
    // This returns the sp TextUnit from the shared helper, passing the width-based qualifier
    // chosen above.
    return rememberPercentSp(key, densityStamp, context, density, target, config, useQualifier, Inverter.DEFAULT, withScale, roundUp, clampValue, limit)
}
