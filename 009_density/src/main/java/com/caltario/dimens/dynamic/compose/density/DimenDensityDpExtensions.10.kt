package com.caltario.dimens.dynamic.compose.density

import android.content.res.Configuration
import androidx.annotation.FloatRange
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * Returns a dp value. When the current UI mode equals uiMode and the dpQualifier screen value is
 * at least match, value is used in place of dp. The chosen number is then scaled by the density
 * calculation.
 */
@Composable
fun dhdpScreen(
    dp: Dp,
    @FloatRange(from = 0.0)
    value: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier,
    @FloatRange(from = 0.0)
    match: Number,
    matchQualifier: DpQualifier? = null,
    strict: Boolean = false,
    skipCache: Boolean = false,
    fontScale: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // Both conditions must hold. A mode match on a screen below the threshold keeps dp.
    val isOkMatchTypeUi = getCurrentUiModeType() == uiMode
    val dpValue = getQualifierValue(qualifier = dpQualifier, configuration = configuration)
    // The comparison is inclusive. With match = 600, a qualifier value of exactly 600 selects
    // value.
    val isOkMatchDpValue = dpValue >= match.toFloat()
    val isOkMatchTypeUiAndDpValue = isOkMatchTypeUi && isOkMatchDpValue
    // The substitution happens here, before keying and remembering. That is why the remember call
    // below receives shouldMatch = false and matchValue = 0f.
    val valueToApply = if (isOkMatchTypeUiAndDpValue) Dp(value.toFloat()) else dp

    // matchQualifier picks the scaling qualifier whether or not the match succeeded, and HEIGHT is
    // used when it is null. The defaultValue/expectValue overload applies it only on a match.
    var qualifierMedia = matchQualifier ?: DpQualifier.HEIGHT
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    // isLand is part of the key, so portrait and landscape results are cached separately for the
    // same value.
    val cacheKey = DimenCache.buildKey(
        value = valueToApply.value,
        qualifier = qualifierMedia,
        inverter = inverter,
        isLand = isLand,
        calcType = DimenCache.CalcType.DENSITY,
        valueType = DimenCache.ValueType.DP,
        strict = strict,
        skipCache = skipCache,
        fontScale = fontScale
    )

    // The stamp is derived from the current configuration and context. Reading LocalConfiguration
    // above also makes this composable recompose when the configuration changes.
    val remStamp = layoutRememberStamp(configuration, context)
    val resultDp = rememberDensityDp(
        key = cacheKey,
        remStamp = remStamp,
        context = context,
        value = valueToApply.value,
        configuration = configuration,
        qualifierMedia = qualifierMedia,
        inverter = inverter,
        strict = strict,
        skipCache = skipCache,
        forcedScale = fontScale,
        shouldMatch = false,
        matchValue = 0f
    )

    return resultDp
}


/**
 * Same selection as the Dp overload, but with two plain numbers. expectValue is used on a match,
 * defaultValue otherwise.
 */
@Composable
fun dhdpScreen(
    @FloatRange(from = 0.0)
    defaultValue: Number,
    @FloatRange(from = 0.0)
    expectValue: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier,
    @FloatRange(from = 0.0)
    match: Number,
    matchQualifier: DpQualifier? = null,
    strict: Boolean = false,
    skipCache: Boolean = false,
    fontScale: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val isOkMatchTypeUi = getCurrentUiModeType() == uiMode
    val widthOfQualifier = getQualifierValue(dpQualifier, configuration)
    val isOkMatchValue = widthOfQualifier >= match.toFloat()
    val isMatched = isOkMatchTypeUi && isOkMatchValue

    // Example: defaultValue = 16, expectValue = 24, match = 600. On a 720 qualifier value in the
    // right UI mode this gives 24. On 480 it gives 16.
    val valueToUse = if (isMatched) expectValue.toFloat() else defaultValue.toFloat()
    // matchQualifier only applies when the match succeeded. Otherwise scaling uses HEIGHT, even
    // when a qualifier was passed.
    var qualifierMedia = if (isMatched && matchQualifier != null) matchQualifier else DpQualifier.HEIGHT
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    val cacheKey = DimenCache.buildKey(
        value = valueToUse,
        qualifier = qualifierMedia,
        inverter = inverter,
        isLand = isLand,
        calcType = DimenCache.CalcType.DENSITY,
        valueType = DimenCache.ValueType.DP,
        strict = strict,
        skipCache = skipCache,
        fontScale = fontScale
    )

    val remStamp = layoutRememberStamp(configuration, context)
    val resultDp = rememberDensityDp(
        key = cacheKey,
        remStamp = remStamp,
        context = context,
        value = valueToUse,
        configuration = configuration,
        qualifierMedia = qualifierMedia,
        inverter = inverter,
        strict = strict,
        skipCache = skipCache,
        forcedScale = fontScale,
        shouldMatch = false,
        matchValue = 0f
    )

    return resultDp
}

/**
 * Px counterpart of the Dp overload. The cache key uses ValueType.PX, so it never shares an entry
 * with the dp result for the same number.
 */
@Composable
fun dhdpScreenPx(
    dp: Dp,
    @FloatRange(from = 0.0)
    value: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier,
    @FloatRange(from = 0.0)
    match: Number,
    matchQualifier: DpQualifier? = null,
    strict: Boolean = false,
    skipCache: Boolean = false,
    fontScale: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isOkMatchTypeUi = getCurrentUiModeType() == uiMode
    val dpValue = getQualifierValue(qualifier = dpQualifier, configuration = configuration)
    val isOkMatchDpValue = dpValue >= match.toFloat()
    val isOkMatchTypeUiAndDpValue = isOkMatchTypeUi && isOkMatchDpValue
    val valueToApply = if (isOkMatchTypeUiAndDpValue) Dp(value.toFloat()) else dp

    var qualifierMedia = matchQualifier ?: DpQualifier.HEIGHT
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    val cacheKey = DimenCache.buildKey(
        value = valueToApply.value,
        qualifier = qualifierMedia,
        inverter = inverter,
        isLand = isLand,
        calcType = DimenCache.CalcType.DENSITY,
        valueType = DimenCache.ValueType.PX,
        strict = strict,
        skipCache = skipCache,
        fontScale = fontScale
    )

    // Density is folded into the stamp because a pixel result depends on it, not only on the
    // configuration.
    val remStamp = pxRememberStamp(
        base = layoutRememberStamp(configuration, context),
        density = density
    )
    val resultPx = rememberDensityPxFromDp(
        key = cacheKey,
        remStamp = remStamp,
        context = context,
        density = density,
        value = valueToApply.value,
        configuration = configuration,
        qualifierMedia = qualifierMedia,
        inverter = inverter,
        strict = strict,
        skipCache = skipCache,
        forcedScale = fontScale,
        shouldMatch = false,
        matchValue = 0f
    )

    return resultPx
}

/**
 * Px counterpart of the defaultValue/expectValue overload. It has the same selection rules and the
 * same HEIGHT fallback when there is no match.
 */
@Composable
fun dhdpScreenPx(
    @FloatRange(from = 0.0)
    defaultValue: Number,
    @FloatRange(from = 0.0)
    expectValue: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier,
    @FloatRange(from = 0.0)
    match: Number,
    matchQualifier: DpQualifier? = null,
    strict: Boolean = false,
    skipCache: Boolean = false,
    fontScale: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isOkMatchTypeUi = getCurrentUiModeType() == uiMode
    val widthOfQualifier = getQualifierValue(dpQualifier, configuration)
    val isOkMatchValue = widthOfQualifier >= match.toFloat()
    val isMatched = isOkMatchTypeUi && isOkMatchValue

    val valueToUse = if (isMatched) expectValue.toFloat() else defaultValue.toFloat()
    val qualifierMedia = if (isMatched && matchQualifier != null) matchQualifier else DpQualifier.HEIGHT
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    val cacheKey = DimenCache.buildKey(
        value = valueToUse,
        qualifier = qualifierMedia,
        inverter = inverter,
        isLand = isLand,
        calcType = DimenCache.CalcType.DENSITY,
        valueType = DimenCache.ValueType.PX,
        strict = strict,
        skipCache = skipCache,
        fontScale = fontScale
    )

    val remStamp = pxRememberStamp(
        base = layoutRememberStamp(configuration, context),
        density = density
    )
    val resultPx = rememberDensityPxFromDp(
        key = cacheKey,
        remStamp = remStamp,
        context = context,
        density = density,
        value = valueToUse,
        configuration = configuration,
        qualifierMedia = qualifierMedia,
        inverter = inverter,
        strict = strict,
        skipCache = skipCache,
        forcedScale = fontScale,
        shouldMatch = false,
        matchValue = 0f
    )

    return resultPx
}

/**
 * Unlike dhdpScreenPx, value is always the number that gets scaled. The match result and dp are
 * passed on for the remember step to apply, instead of being substituted here.
 */
@Composable
fun dhdpScreenPlainPx(
    dp: Dp,
    @FloatRange(from = 0.0)
    value: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier,
    @FloatRange(from = 0.0)
    match: Number,
    matchQualifier: DpQualifier? = null,
    strict: Boolean = false,
    skipCache: Boolean = false,
    fontScale: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isOkMatchTypeUi = getCurrentUiModeType() == uiMode
    val dpValue = getQualifierValue(qualifier = dpQualifier, configuration = configuration)
    val isOkMatchDpValue = dpValue >= match.toFloat()
    val isOkMatchTypeUiAndDpValue = isOkMatchTypeUi && isOkMatchDpValue
    // The match outcome does not change this value or the cache key. Only shouldMatch below
    // carries it.
    val valueToApply = value.toFloat()

    var qualifierMedia = matchQualifier ?: DpQualifier.HEIGHT
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    val cacheKey = DimenCache.buildKey(
        value = valueToApply,
        qualifier = qualifierMedia,
        inverter = inverter,
        isLand = isLand,
        calcType = DimenCache.CalcType.DENSITY,
        valueType = DimenCache.ValueType.PX,
        strict = strict,
        skipCache = skipCache,
        fontScale = fontScale
    )

    val remStamp = pxRememberStamp(
        base = layoutRememberStamp(configuration, context),
        density = density
    )
    val resultPx = rememberDensityPxFromDp(
        key = cacheKey,
        remStamp = remStamp,
        context = context,
        density = density,
        value = valueToApply,
        configuration = configuration,
        qualifierMedia = qualifierMedia,
        inverter = inverter,
        strict = strict,
        skipCache = skipCache,
        forcedScale = fontScale,
        shouldMatch = isOkMatchTypeUiAndDpValue,
        matchValue = with(density) { dp.toPx() }
    )

    return resultPx
}

/**
 * Dp version of dhdpScreenPlainPx. The override is handed over as raw dp units, with no pixel
 * conversion.
 */
@Composable
fun dhdpScreenPlain(
    dp: Dp,
    @FloatRange(from = 0.0)
    value: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier,
    @FloatRange(from = 0.0)
    match: Number,
    matchQualifier: DpQualifier? = null,
    strict: Boolean = false,
    skipCache: Boolean = false,
    fontScale: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val isOkMatchTypeUi = getCurrentUiModeType() == uiMode
    val dpValue = getQualifierValue(qualifier = dpQualifier, configuration = configuration)
    val isOkMatchDpValue = dpValue >= match.toFloat()
    val isOkMatchTypeUiAndDpValue = isOkMatchTypeUi && isOkMatchDpValue
    val valueToApply = value.toFloat()

    var qualifierMedia = matchQualifier ?: DpQualifier.HEIGHT
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    val cacheKey = DimenCache.buildKey(
        value = valueToApply,
        qualifier = qualifierMedia,
        inverter = inverter,
        isLand = isLand,
        calcType = DimenCache.CalcType.DENSITY,
        valueType = DimenCache.ValueType.DP,
        strict = strict,
        skipCache = skipCache,
        fontScale = fontScale
    )


    val remStamp = layoutRememberStamp(configuration, context)
    val resultDp = rememberDensityDp(
        key = cacheKey,
        remStamp = remStamp,
        context = context,
        value = valueToApply,
        configuration = configuration,
        qualifierMedia = qualifierMedia,
        inverter = inverter,
        strict = strict,
        skipCache = skipCache,
        forcedScale = fontScale,
        shouldMatch = isOkMatchTypeUiAndDpValue,
        matchValue = dp.value
    )

    return resultDp
}

/**
 * Same flow as dhdpScreenPlainPx, but scaling falls back to SMALL_WIDTH instead of HEIGHT when
 * matchQualifier is null.
 */
@Composable
fun dsdpScreenPlainPx(
    dp: Dp,
    @FloatRange(from = 0.0)
    value: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier,
    @FloatRange(from = 0.0)
    match: Number,
    matchQualifier: DpQualifier? = null,
    strict: Boolean = false,
    skipCache: Boolean = false,
    fontScale: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isOkMatchTypeUi = getCurrentUiModeType() == uiMode
    val screenValue = getQualifierValue(qualifier = dpQualifier, configuration = configuration)
    val isOkScreenValue = screenValue >= match.toFloat()
    val isOkMatchTypeUiAndScreenValue = isOkMatchTypeUi && isOkScreenValue
    val valueToApply = value.toFloat()

    // SMALL_WIDTH here differs from the HEIGHT default used by the dhdp functions above. Callers
    // relying on the fallback get a different scaling axis.
    val qualifierMedia = matchQualifier ?: DpQualifier.SMALL_WIDTH
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    val cacheKey = DimenCache.buildKey(
        value = valueToApply,
        qualifier = qualifierMedia,
        inverter = inverter,
        isLand = isLand,
        calcType = DimenCache.CalcType.DENSITY,
        valueType = DimenCache.ValueType.PX,
        strict = strict,
        skipCache = skipCache,
        fontScale = fontScale
    )

    val remStamp = pxRememberStamp(
        base = layoutRememberStamp(configuration, context),
        density = density
    )
    val resultPx = rememberDensityPxFromDp(
        key = cacheKey,
        remStamp = remStamp,
        context = context,
        density = density,
        value = valueToApply,
        configuration = configuration,
        qualifierMedia = qualifierMedia,
        inverter = inverter,
        strict = strict,
        skipCache = skipCache,
        forcedScale = fontScale,
        shouldMatch = isOkMatchTypeUiAndScreenValue,
        matchValue = with(density) { dp.toPx() }
    )

    return resultPx
}
