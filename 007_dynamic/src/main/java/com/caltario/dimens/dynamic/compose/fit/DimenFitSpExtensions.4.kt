package com.caltario.dimens.dynamic.compose.fit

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
 * 当前UI模式是[type]时使用[number]，否则使用原始sp值，按FIT方式计算适配后的sp
 * @param number 当前UI模式是[type]时使用的值
 * @param type 判断的UI模式
 * @param qualifier 基础限定符[DpQualifier]，为空时使用[DpQualifier.SMALL_WIDTH]
 * @param withScale 是否受系统字体影响
 *
 * 注意：
 * 该方法调用[getCurrentUiModeType]。
 *
 * @return sp值
 */
@Composable
fun TextUnit.ftsspMode(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepRatio: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // This is evaluated on every composition, so the chosen value follows the current UI mode
    // rather than the one seen when the call was first composed.
    val valueNotAble = getCurrentUiModeType() == type
    // A null qualifier means SMALL_WIDTH, and the resolved qualifier, not the argument, goes into
    // the key. Passing null and passing SMALL_WIDTH share one cache entry.
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // Outside the mode only the receiver's number is kept and its unit is dropped, so 2.em enters
    // as 2f just like 2.sp. TextUnit.Unspecified has NaN as its value, so NaN would enter both the
    // key and the calculation.
    val finalFloat = if (valueNotAble) number.toFloat() else value
    // The sp variants use SP_* value types and the px variants use SP_PX_* types. This keeps an sp
    // result and a px result for the same number under different keys.
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // Every function in this file uses FIT. The calc type is part of the key, so results from
    // other calc types are never reused here.
    val calcType = DimenCache.CalcType.FIT
    // The inverter is not a parameter and is always DEFAULT. It still goes into the key so entries
    // made with other inverters stay separate.
    val inverter = Inverter.DEFAULT

    // 屏幕方向参与缓存键，方向变化后重新计算
    val cacheKey = DimenCache.buildKey(
        value = finalFloat,
        isLandscape = (config.orientation == Configuration.ORIENTATION_LANDSCAPE),
        keepRatio = keepRatio,
        calcType = calcType,
        qualifier = finalQualifier,
        invert = inverter,
        coerceLimit = clamp,
        valueType = valueType,
        extraKey = extra
    )
    // All arguments that shaped the key are passed again, so the calculation uses the same inputs
    // the key describes.
    val result = rememberFitSp(
        cacheKey = cacheKey,
        stamp = spRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        value = finalFloat,
        withScale = withScale,
        keepRatio = keepRatio,
        clamp = clamp,
        extra = extra,
        configuration = config,
        qualifier = finalQualifier,
        inverter = inverter
    )

    return result
}

/**
 * 当前UI模式是[type]时使用[number]，否则使用原始sp值，按FIT方式计算适配后的像素值
 * @param number 当前UI模式是[type]时使用的值
 * @param type 判断的UI模式
 * @param qualifier 基础限定符[DpQualifier]，为空时使用[DpQualifier.SMALL_WIDTH]
 * @param withScale 是否受系统字体影响
 *
 * 注意：
 * 该方法调用[getCurrentUiModeType]。
 *
 * @return px值
 */
@Composable
fun TextUnit.ftsspModePx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepRatio: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Same mode check as ftsspMode. The result here is in pixels instead of sp.
    val valueNotAble = getCurrentUiModeType() == type
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val finalFloat = if (valueNotAble) number.toFloat() else value
    // The SP_PX_* value types keep pixel results apart from sp results that share the same value,
    // qualifier and flags.
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val calcType = DimenCache.CalcType.FIT
    val inverter = Inverter.DEFAULT

    // 屏幕方向参与缓存键，方向变化后重新计算
    val cacheKey = DimenCache.buildKey(
        value = finalFloat,
        isLandscape = (config.orientation == Configuration.ORIENTATION_LANDSCAPE),
        keepRatio = keepRatio,
        calcType = calcType,
        qualifier = finalQualifier,
        invert = inverter,
        coerceLimit = clamp,
        valueType = valueType,
        extraKey = extra
    )
    val result = rememberFitSpPx(
        cacheKey = cacheKey,
        stamp = spRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        value = finalFloat,
        withScale = withScale,
        keepRatio = keepRatio,
        clamp = clamp,
        extra = extra,
        configuration = config,
        qualifier = finalQualifier,
        inverter = inverter
    )

    return result
}

/**
 * 按FIT方式计算[number]适配后的sp，当前UI模式是否为[type]与原始sp值一并交给计算
 * @param number 参与计算的值
 * @param type 判断的UI模式
 * @param qualifier 基础限定符[DpQualifier]，为空时使用[DpQualifier.SMALL_WIDTH]
 * @param withScale 是否受系统字体影响
 *
 * 注意：
 * 该方法调用[getCurrentUiModeType]。
 *
 * @return sp值
 */
@Composable
fun TextUnit.ftsspModePlain(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepRatio: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueNotAble = getCurrentUiModeType() == type
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // The key and the calculation always take number here, whatever the mode. The receiver reaches
    // the calculation only as outOfUse, and use (true when the current mode equals type) tells it
    // which one applies.
    val finalFloat = number.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val calcType = DimenCache.CalcType.FIT
    val inverter = Inverter.DEFAULT

    // 屏幕方向参与缓存键，方向变化后重新计算
    val cacheKey = DimenCache.buildKey(
        value = finalFloat,
        isLandscape = (config.orientation == Configuration.ORIENTATION_LANDSCAPE),
        keepRatio = keepRatio,
        calcType = calcType,
        qualifier = finalQualifier,
        invert = inverter,
        coerceLimit = clamp,
        valueType = valueType,
        extraKey = extra
    )
    // outOfUse is the receiver TextUnit passed unchanged, so its unit goes along with its number.
    val result = rememberFitSp(
        cacheKey = cacheKey,
        stamp = spRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        value = finalFloat,
        withScale = withScale,
        keepRatio = keepRatio,
        clamp = clamp,
        extra = extra,
        configuration = config,
        qualifier = finalQualifier,
        inverter = inverter,
        use = valueNotAble,
        outOfUse = this
    )

    return result
}

/**
 * 按FIT方式计算[number]适配后的像素值，当前UI模式是否为[type]与原始sp换算的像素值一并交给计算
 * @param number 参与计算的值
 * @param type 判断的UI模式
 * @param qualifier 基础限定符[DpQualifier]，为空时使用[DpQualifier.SMALL_WIDTH]
 * @param withScale 是否受系统字体影响
 *
 * 注意：
 * 该方法调用[getCurrentUiModeType]。
 *
 * @return px值
 */
@Composable
fun TextUnit.ftsspModePlainPx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepRatio: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // use is passed through rather than used to pick the value, so the keyed value stays number in
    // both modes.
    val valueNotAble = getCurrentUiModeType() == type
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // As in ftsspModePlain, number is always the keyed value. The receiver only goes in through
    // outOfUse, already converted to pixels.
    val finalFloat = number.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val calcType = DimenCache.CalcType.FIT
    val inverter = Inverter.DEFAULT

    // 屏幕方向参与缓存键，方向变化后重新计算
    val cacheKey = DimenCache.buildKey(
        value = finalFloat,
        isLandscape = (config.orientation == Configuration.ORIENTATION_LANDSCAPE),
        keepRatio = keepRatio,
        calcType = calcType,
        qualifier = finalQualifier,
        invert = inverter,
        coerceLimit = clamp,
        valueType = valueType,
        extraKey = extra
    )
    // outOfUse is the receiver turned into pixels with the current density, so it has the same
    // unit as the Float result. Compose's Density.toPx on a TextUnit needs an sp unit, so an em or
    // Unspecified receiver fails here.
    val result = rememberFitSpPx(
        cacheKey = cacheKey,
        stamp = spRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        value = finalFloat,
        withScale = withScale,
        keepRatio = keepRatio,
        clamp = clamp,
        extra = extra,
        configuration = config,
        qualifier = finalQualifier,
        inverter = inverter,
        use = valueNotAble,
        outOfUse = with(density) { this@ftsspModePlainPx.toPx() }
    )

    return result
}

/**
 * 当前UI模式是[type]时使用[sh]，否则使用接收者的值并固定使用[DpQualifier.HEIGHT]，按FIT方式计算适配后的像素值
 * @param sh 当前UI模式是[type]时使用的值
 * @param type 判断的UI模式
 * @param qualifier 基础限定符[DpQualifier]，仅在当前UI模式是[type]时生效，为空时使用[DpQualifier.HEIGHT]
 * @param withScale 是否受系统字体影响
 *
 * 注意：
 * 该方法调用[getCurrentUiModeType]。
 *
 * @return px值
 */
@Composable
fun Number.fthspModePx(
    sh: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepRatio: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null
): Float {
    // The receiver is a plain Number, so outside the mode it is read as an sp amount with no unit
    // check.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueNotAble = getCurrentUiModeType() == type
    // Outside the mode the qualifier argument is ignored and HEIGHT is always used. Inside the
    // mode a null qualifier also falls back to HEIGHT.
    val finalQualifier = if (valueNotAble) (qualifier ?: DpQualifier.HEIGHT) else DpQualifier.HEIGHT
    // Number.toFloat keeps about 24 bits of precision. For example, 16777217L becomes 16777216f,
    // so two nearby Long inputs can share one cache key.
    val finalFloat = if (valueNotAble) sh.toFloat() else this.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val calcType = DimenCache.CalcType.FIT
    val inverter = Inverter.DEFAULT

    // 屏幕方向参与缓存键，方向变化后重新计算
    val cacheKey = DimenCache.buildKey(
        value = finalFloat,
        isLandscape = (config.orientation == Configuration.ORIENTATION_LANDSCAPE),
        keepRatio = keepRatio,
        calcType = calcType,
        qualifier = finalQualifier,
        invert = inverter,
        coerceLimit = clamp,
        valueType = valueType,
        extraKey = extra
    )
    val result = rememberFitSpPx(
        cacheKey = cacheKey,
        stamp = spRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        value = finalFloat,
        withScale = withScale,
        keepRatio = keepRatio,
        clamp = clamp,
        extra = extra,
        configuration = config,
        qualifier = finalQualifier,
        inverter = inverter
    )

    return result
}

/**
 * 当前UI模式是[type]时使用[sw]，否则使用原始sp值，按FIT方式计算适配后的sp
 * @param sw 当前UI模式是[type]时使用的值
 * @param type 判断的UI模式
 * @param qualifier 基础限定符[DpQualifier]，为空时使用[DpQualifier.HEIGHT]
 * @param withScale 是否受系统字体影响
 *
 * 注意：
 * 该方法调用[getCurrentUiModeType]。
 *
 * @return sp值
 */
@Composable
fun TextUnit.fthspMode(
    sw: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepRatio: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null
): TextUnit {
    // The parameter is named sw, yet the default qualifier is HEIGHT.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueNotAble = getCurrentUiModeType() == type
    // Both branches give HEIGHT, so the mode never changes the qualifier here. A non-null
    // qualifier wins in either mode.
    val finalQualifier = qualifier ?: if (valueNotAble) DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val finalFloat = if (valueNotAble) sw.toFloat() else value
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val calcType = DimenCache.CalcType.FIT
    val inverter = Inverter.DEFAULT

    // 屏幕方向参与缓存键，方向变化后重新计算
    val cacheKey = DimenCache.buildKey(
        value = finalFloat,
        isLandscape = (config.orientation == Configuration.ORIENTATION_LANDSCAPE),
        keepRatio = keepRatio,
        calcType = calcType,
        qualifier = finalQualifier,
        invert = inverter,
        coerceLimit = clamp,
        valueType = valueType,
        extraKey = extra
    )
    val result = rememberFitSp(
        cacheKey = cacheKey,
        stamp = spRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        value = finalFloat,
        withScale = withScale,
        keepRatio = keepRatio,
        clamp = clamp,
        extra = extra,
        configuration = config,
        qualifier = finalQualifier,
        inverter = inverter
    )

    return result
}

/**
 * 当前UI模式是[type]时使用[number]，否则使用原始sp值，按FIT方式计算适配后的像素值
 * @param number 当前UI模式是[type]时使用的值
 * @param type 判断的UI模式
 * @param qualifier 基础限定符[DpQualifier]，为空时使用[DpQualifier.HEIGHT]
 * @param withScale 是否受系统字体影响
 *
 * 注意：
 * 该方法调用[getCurrentUiModeType]。
 *
 * @return px值
 */
@Composable
fun TextUnit.fthspModePx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepRatio: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueNotAble = getCurrentUiModeType() == type
    // Unlike Number.fthspModePx, the qualifier argument applies whether or not the current mode
    // matches type.
    val finalQualifier = qualifier ?: DpQualifier.HEIGHT
    val finalFloat = if (valueNotAble) number.toFloat() else value
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val calcType = DimenCache.CalcType.FIT
    val inverter = Inverter.DEFAULT

    // 屏幕方向参与缓存键，方向变化后重新计算
    val cacheKey = DimenCache.buildKey(
        value = finalFloat,
        isLandscape = (config.orientation == Configuration.ORIENTATION_LANDSCAPE),
        keepRatio = keepRatio,
        calcType = calcType,
        qualifier = finalQualifier,
        invert = inverter,
        coerceLimit = clamp,
        valueType = valueType,
        extraKey = extra
    )
    val result = rememberFitSpPx(
        cacheKey = cacheKey,
        stamp = spRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        value = finalFloat,
        withScale = withScale,
        keepRatio = keepRatio,
        clamp = clamp,
        extra = extra,
        configuration = config,
        qualifier = finalQualifier,
        inverter = inverter
    )

    return result
}
