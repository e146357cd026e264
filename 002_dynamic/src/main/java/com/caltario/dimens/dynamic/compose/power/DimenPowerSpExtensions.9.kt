package com.caltario.dimens.dynamic.compose.power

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
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

/**
 * 以TextUnit为单位的动态sp缓存计算，限定符值大于等于临界值时使用value，否则使用原值
 * @receiver TextUnit
 * @param value T
 * @param qualifier DpQualifier
 * @param criticalValue T
 * @param refQualifier DpQualifier? 为空时使用WIDTH
 * @param useScale Boolean
 * @param cached Boolean
 * @param fixedValue Boolean
 * @param scale Float?
 * @return TextUnit
 */
@Composable
fun <T : Number> TextUnit.pwwspQualifier(
    value: T,
    qualifier: DpQualifier,
    criticalValue: T,
    refQualifier: DpQualifier? = null,
    useScale: Boolean = true,
    cached: Boolean = false,
    fixedValue: Boolean = false,
    scale: Float? = null
): TextUnit {
    // The stamp passed below is derived from configuration, context and density, so a change in
    // any of them gives a new stamp for the remembered result.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The comparison is inclusive: with a qualifier value of 600 and a criticalValue of 600, value
    // is used. criticalValue is widened to Float, so Int 600 and Double 600.0 compare the same.
    val baseValue = if (getQualifierValue(qualifier, configuration) >= criticalValue.toFloat()) {
        value.toFloat()
    } else {
        // .value drops the unit, so a 14.sp receiver contributes 14f as the base.
        this.value
    }
    // Defaults to WIDTH here, while the screen variants below default to SMALL_WIDTH.
    val finalQualifier = refQualifier ?: DpQualifier.WIDTH
    // The SP and SP_PX value types keep TextUnit results and pixel results for the same number
    // apart in the cache.
    val valueType = if (useScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // Orientation is part of the key, so portrait and landscape results never share an entry.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.POWER
    val inverter = Inverter.DEFAULT
    // baseValue is part of the key, so the above-threshold and below-threshold results are cached
    // as separate entries.
    return rememberPowerSp(
        DimenCache.buildKey(baseValue, isLandscape, cached, calcType, finalQualifier, inverter, fixedValue, valueType, scale),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        useScale,
        cached,
        fixedValue,
        scale
    )
}

/**
 * 以TextUnit为单位的动态sp像素缓存计算，限定符值大于等于临界值时使用value，否则使用原值
 * @receiver TextUnit
 * @param value T
 * @param qualifier DpQualifier
 * @param criticalValue T
 * @param refQualifier DpQualifier? 为空时使用WIDTH
 * @param useScale Boolean
 * @param cached Boolean
 * @param fixedValue Boolean
 * @param scale Float?
 * @return Float
 */
@Composable
fun <T : Number> TextUnit.pwwspQualifierPx(
    value: T,
    qualifier: DpQualifier,
    criticalValue: T,
    refQualifier: DpQualifier? = null,
    useScale: Boolean = true,
    cached: Boolean = false,
    fixedValue: Boolean = false,
    scale: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Same inclusive threshold as pwwspQualifier. Only the value type and return type differ.
    val baseValue = if (getQualifierValue(qualifier, configuration) >= criticalValue.toFloat()) {
        value.toFloat()
    } else {
        this.value
    }
    val finalQualifier = refQualifier ?: DpQualifier.WIDTH
    // Pixel value types keep these entries apart from the TextUnit variant's.
    val valueType = if (useScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.POWER
    val inverter = Inverter.DEFAULT
    return rememberPowerSpPx(
        DimenCache.buildKey(baseValue, isLandscape, cached, calcType, finalQualifier, inverter, fixedValue, valueType, scale),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        useScale,
        cached,
        fixedValue,
        scale
    )
}

/**
 * 以TextUnit为单位的动态sp缓存计算，限定符值大于等于临界值时使用value的计算结果，否则使用原值
 * @receiver TextUnit
 * @param value T
 * @param qualifier DpQualifier
 * @param criticalValue T
 * @param refQualifier DpQualifier? 为空时使用WIDTH
 * @param useScale Boolean
 * @param cached Boolean
 * @param fixedValue Boolean
 * @param scale Float?
 * @return TextUnit
 */
@Composable
fun <T : Number> TextUnit.pwwspQualifierPlain(
    value: T,
    qualifier: DpQualifier,
    criticalValue: T,
    refQualifier: DpQualifier? = null,
    useScale: Boolean = true,
    cached: Boolean = false,
    fixedValue: Boolean = false,
    scale: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // This is only a flag. The choice between the computed value and the receiver is made inside
    // rememberPowerSp.
    val useDimenCompare = getQualifierValue(qualifier, configuration) >= criticalValue.toFloat()
    // Unlike pwwspQualifier, the computed base is always value. The threshold result and the
    // receiver travel separately, and the cache key is built from value alone.
    val baseValue = value.toFloat()
    val finalQualifier = refQualifier ?: DpQualifier.WIDTH
    val valueType = if (useScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.POWER
    val inverter = Inverter.DEFAULT
    return rememberPowerSp(
        DimenCache.buildKey(baseValue, isLandscape, cached, calcType, finalQualifier, inverter, fixedValue, valueType, scale),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        useScale,
        cached,
        fixedValue,
        scale,
        useDimenCompare,
        this
    )
}

/**
 * 以TextUnit为单位的动态sp像素缓存计算，限定符值大于等于临界值时使用value的计算结果，否则使用原值的像素值
 * @receiver TextUnit
 * @param value T
 * @param qualifier DpQualifier
 * @param criticalValue T
 * @param refQualifier DpQualifier? 为空时使用WIDTH
 * @param useScale Boolean
 * @param cached Boolean
 * @param fixedValue Boolean
 * @param scale Float?
 * @return Float
 */
@Composable
fun <T : Number> TextUnit.pwwspQualifierPlainPx(
    value: T,
    qualifier: DpQualifier,
    criticalValue: T,
    refQualifier: DpQualifier? = null,
    useScale: Boolean = true,
    cached: Boolean = false,
    fixedValue: Boolean = false,
    scale: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The fallback handed over with this flag is the receiver already converted to pixels.
    val useDimenCompare = getQualifierValue(qualifier, configuration) >= criticalValue.toFloat()
    // The key is always built from value, even when the receiver will be the result, so the key
    // does not change when the threshold result flips.
    val baseValue = value.toFloat()
    val finalQualifier = refQualifier ?: DpQualifier.WIDTH
    val valueType = if (useScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.POWER
    val inverter = Inverter.DEFAULT
    return rememberPowerSpPx(
        DimenCache.buildKey(baseValue, isLandscape, cached, calcType, finalQualifier, inverter, fixedValue, valueType, scale),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        useScale,
        cached,
        fixedValue,
        scale,
        useDimenCompare,
        with(density) {
            // TextUnit.toPx only accepts an sp receiver, so this requires one. Converting here
            // keeps the fallback in pixels, the same unit as the Float this function returns.
            this@pwwspQualifierPlainPx.toPx()
        }
    )
}

/**
 * 以sp为单位的动态缓存计算，UI模式匹配且限定符值大于等于临界值时使用refValue，否则使用原值
 * @receiver T
 * @param refValue T
 * @param uiModeType UiModeType
 * @param qualifier DpQualifier
 * @param criticalValue T
 * @param refQualifier DpQualifier? 仅在使用refValue时生效，否则使用SMALL_WIDTH
 * @param useScale Boolean
 * @param cached Boolean
 * @param fixedValue Boolean
 * @param scale Float?
 * @return TextUnit
 */
@Composable
fun <T : Number> T.pwsspScreen(
    refValue: T,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    criticalValue: T,
    refQualifier: DpQualifier? = null,
    useScale: Boolean = true,
    cached: Boolean = false,
    fixedValue: Boolean = false,
    scale: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // The UI mode is read from the current mode, not from configuration.
    val isUiModeMatched = getCurrentUiModeType() == uiModeType
    // Computed even when the UI mode does not match, because it is not short-circuited.
    val isQualifierMatched = getQualifierValue(qualifier, configuration) >= criticalValue.toFloat()
    // Both checks must hold. A matching UI mode below the threshold, or the reverse, falls back to
    // the receiver.
    val isRefDimen = isUiModeMatched && isQualifierMatched
    val baseValue = if (isRefDimen) {
        refValue.toFloat()
    } else {
        this.toFloat()
    }
    // refQualifier is honoured only on the reference branch. Otherwise SMALL_WIDTH is used even
    // when a refQualifier was passed.
    val finalQualifier = if (isRefDimen) refQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    // The screen variants always use the POWER calculation with the default inverter, so neither
    // can be chosen by the caller.
    val valueType = if (useScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.POWER
    val inverter = Inverter.DEFAULT
    return rememberPowerSp(
        DimenCache.buildKey(baseValue, isLandscape, cached, calcType, finalQualifier, inverter, fixedValue, valueType, scale),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        useScale,
        cached,
        fixedValue,
        scale
    )
}

/**
 * 以sp为单位的动态像素缓存计算，UI模式匹配且限定符值大于等于临界值时使用refValue，否则使用原值
 * @receiver T
 * @param refValue T
 * @param uiModeType UiModeType
 * @param qualifier DpQualifier
 * @param criticalValue T
 * @param refQualifier DpQualifier? 仅在使用refValue时生效，否则使用SMALL_WIDTH
 * @param useScale Boolean
 * @param cached Boolean
 * @param fixedValue Boolean
 * @param scale Float?
 * @return Float
 */
@Composable
fun <T : Number> T.pwsspScreenPx(
    refValue: T,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    criticalValue: T,
    refQualifier: DpQualifier? = null,
    useScale: Boolean = true,
    cached: Boolean = false,
    fixedValue: Boolean = false,
    scale: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeMatched = getCurrentUiModeType() == uiModeType
    val isQualifierMatched = getQualifierValue(qualifier, configuration) >= criticalValue.toFloat()
    val isRefDimen = isUiModeMatched && isQualifierMatched
    val baseValue = if (isRefDimen) {
        refValue.toFloat()
    } else {
        this.toFloat()
    }
    // Same fallback rule as pwsspScreen: SMALL_WIDTH unless the reference branch is taken.
    val finalQualifier = if (isRefDimen) refQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    val valueType = if (useScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.POWER
    val inverter = Inverter.DEFAULT
    return rememberPowerSpPx(
        DimenCache.buildKey(baseValue, isLandscape, cached, calcType, finalQualifier, inverter, fixedValue, valueType, scale),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        useScale,
        cached,
        fixedValue,
        scale
    )
}
