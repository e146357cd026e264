package com.caltario.dimens.dynamic.compose.logarithmic

import android.annotation.SuppressLint
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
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
 * 宽度限定符扩展函数 - 达到限定值时使用 x90，否则使用 x4
 */
@SuppressLint("ComposableNaming")
@Composable
@ReadOnlyComposable
fun logsdpQualifier(
    x4: Number, //normal
    x90: Number, //width x90
    qualifier: DpQualifier,
    value: Number,
    outQualifier: DpQualifier? = null,
    isMax: Boolean = false,
    cacheBaseLogarithm: Boolean = false,
    specifyBaseLogarithm: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // The compared size comes from the qualifier argument, so the dimension tested depends on the
    // qualifier passed, not on this variable's name.
    val currentWidth = getQualifierValue(qualifier, configuration)
    // The comparison is inclusive, so a current value equal to the threshold already selects x90.
    // For example, with value 600, a width of exactly 600 gives x90 and 599.9 gives x4.
    val isTargetWidth = currentWidth >= value.toFloat()
    // Both Number inputs are turned into Float before use, so Int, Double or Long values all reach
    // the cache key as the same Float.
    val dp = if (isTargetWidth) x90.toFloat() else x4.toFloat()
    // Below the threshold, outQualifier is ignored and SMALL_WIDTH is used, so outQualifier only
    // takes effect together with x90.
    val realOutQualifier = if (isTargetWidth && outQualifier != null) outQualifier else DpQualifier.SMALL_WIDTH
    // Orientation reaches the key as a landscape flag, so portrait and landscape results are
    // cached apart. Orientations other than landscape share one key.
    val orientation = configuration.orientation

    // The key holds the chosen dp, output qualifier, orientation, isMax and the base-logarithm
    // options. The two threshold branches therefore never share an entry, and a DP value never
    // shares one with its PX counterpart.
    val key = DimenCache.buildKey(
        dp = dp,
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE,
        includeHeight = isMax,
        calcType = DimenCache.CalcType.LOGARITHMIC,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        cacheBaseLogarithm = cacheBaseLogarithm,
        valueType = DimenCache.ValueType.DP,
        specifyBaseLogarithm = specifyBaseLogarithm
    )

    // isMax is passed as includeHeight, both here and in the key, so the two always match.
    return rememberLogarithmicDp(
        key = key,
        stamp = layoutRememberStamp(configuration, context),
        context = context,
        dp = dp,
        configuration = configuration,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        includeHeight = isMax,
        cacheBaseLogarithm = cacheBaseLogarithm,
        specifyBaseLogarithm = specifyBaseLogarithm
    )
}

/**
 * 像素版本 - 直接输出px
 */
@SuppressLint("ComposableNaming")
@Composable
@ReadOnlyComposable
fun logsdpQualifierPx(
    x4: Number,
    x90: Number,
    qualifier: DpQualifier,
    value: Number,
    outQualifier: DpQualifier? = null,
    isMax: Boolean = false,
    cacheBaseLogarithm: Boolean = false,
    specifyBaseLogarithm: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentWidth = getQualifierValue(qualifier, configuration)
    val isTargetWidth = currentWidth >= value.toFloat()
    val dp = if (isTargetWidth) x90.toFloat() else x4.toFloat()
    val realOutQualifier = if (isTargetWidth && outQualifier != null) outQualifier else DpQualifier.SMALL_WIDTH
    val orientation = configuration.orientation

    // ValueType.PX keeps this entry separate from the dp result for the same inputs.
    val key = DimenCache.buildKey(
        dp = dp,
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE,
        includeHeight = isMax,
        calcType = DimenCache.CalcType.LOGARITHMIC,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        cacheBaseLogarithm = cacheBaseLogarithm,
        valueType = DimenCache.ValueType.PX,
        specifyBaseLogarithm = specifyBaseLogarithm
    )
    // The px stamp adds density to the layout stamp, so a remembered px value also depends on
    // density, while the dp variants use the layout stamp alone.
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberLogarithmicPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        dp = dp,
        configuration = configuration,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        includeHeight = isMax,
        cacheBaseLogarithm = cacheBaseLogarithm,
        specifyBaseLogarithm = specifyBaseLogarithm
    )
}

/**
 * 宽度限定符扩展函数 - Dp 输入版本
 */
@SuppressLint("ComposableNaming")
@Composable
@ReadOnlyComposable
fun logsdpQualifier(
    dp: Dp,
    x90: Number, //width x90
    qualifier: DpQualifier,
    value: Number,
    outQualifier: DpQualifier? = null,
    isMax: Boolean = false,
    cacheBaseLogarithm: Boolean = false,
    specifyBaseLogarithm: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val currentWidth = getQualifierValue(qualifier, configuration)
    val isTargetWidth = currentWidth >= value.toFloat()
    // Below the threshold, the raw number of the Dp is used as the dp value.
    val finalDp = if (isTargetWidth) x90.toFloat() else dp.value
    // Unlike the Number overload, outQualifier is used whether or not the threshold is met;
    // SMALL_WIDTH applies only when it is null.
    val realOutQualifier = outQualifier ?: DpQualifier.SMALL_WIDTH
    val orientation = configuration.orientation

    val key = DimenCache.buildKey(
        dp = finalDp,
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE,
        includeHeight = isMax,
        calcType = DimenCache.CalcType.LOGARITHMIC,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        cacheBaseLogarithm = cacheBaseLogarithm,
        valueType = DimenCache.ValueType.DP,
        specifyBaseLogarithm = specifyBaseLogarithm
    )

    return rememberLogarithmicDp(
        key = key,
        stamp = layoutRememberStamp(configuration, context),
        context = context,
        dp = finalDp,
        configuration = configuration,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        includeHeight = isMax,
        cacheBaseLogarithm = cacheBaseLogarithm,
        specifyBaseLogarithm = specifyBaseLogarithm
    )
}

/**
 * 常用宽度限定符扩展函数 - 像素版本
 */
@SuppressLint("ComposableNaming")
@Composable
@ReadOnlyComposable
fun logsdpQualifierPx(
    dp: Dp,
    x90: Number,
    qualifier: DpQualifier,
    value: Number,
    outQualifier: DpQualifier? = null,
    isMax: Boolean = false,
    cacheBaseLogarithm: Boolean = false,
    specifyBaseLogarithm: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentWidth = getQualifierValue(qualifier, configuration)
    val isTargetWidth = currentWidth >= value.toFloat()
    val finalDp = if (isTargetWidth) x90.toFloat() else dp.value
    val realOutQualifier = outQualifier ?: DpQualifier.SMALL_WIDTH
    val orientation = configuration.orientation

    val key = DimenCache.buildKey(
        dp = finalDp,
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE,
        includeHeight = isMax,
        calcType = DimenCache.CalcType.LOGARITHMIC,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        cacheBaseLogarithm = cacheBaseLogarithm,
        valueType = DimenCache.ValueType.PX,
        specifyBaseLogarithm = specifyBaseLogarithm
    )
    // The stamp includes density as well as layout, because the px output changes with density
    // even when the dp value does not.
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberLogarithmicPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        dp = finalDp,
        configuration = configuration,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        includeHeight = isMax,
        cacheBaseLogarithm = cacheBaseLogarithm,
        specifyBaseLogarithm = specifyBaseLogarithm
    )
}

/**
 * 常用宽度限定符扩展函数 - dp 快速路径
 */
@SuppressLint("ComposableNaming")
@Composable
@ReadOnlyComposable
fun logsdpQualifierPlain(
    dp: Dp,
    x90: Number,
    qualifier: DpQualifier,
    value: Number,
    outQualifier: DpQualifier? = null,
    isMax: Boolean = false,
    cacheBaseLogarithm: Boolean = false,
    specifyBaseLogarithm: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val currentWidth = getQualifierValue(qualifier, configuration)
    val isTargetWidth = currentWidth >= value.toFloat()
    // x90 is converted once and used for both the key and the calculation, so they always agree.
    val x90Float = x90.toFloat()
    val realOutQualifier = outQualifier ?: DpQualifier.SMALL_WIDTH
    val orientation = configuration.orientation

    // The key is always built from x90, even below the threshold, so the Dp fallback is not part
    // of the key; the below-threshold choice reaches the calculation only through fastPath and
    // fallbackDp.
    val key = DimenCache.buildKey(
        dp = x90Float,
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE,
        includeHeight = isMax,
        calcType = DimenCache.CalcType.LOGARITHMIC,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        cacheBaseLogarithm = cacheBaseLogarithm,
        valueType = DimenCache.ValueType.DP,
        specifyBaseLogarithm = specifyBaseLogarithm
    )

    return rememberLogarithmicDp(
        key = key,
        stamp = layoutRememberStamp(configuration, context),
        context = context,
        dp = x90Float,
        configuration = configuration,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        includeHeight = isMax,
        cacheBaseLogarithm = cacheBaseLogarithm,
        specifyBaseLogarithm = specifyBaseLogarithm,
        fastPath = isTargetWidth,
        fallbackDp = dp
    )
}

/**
 * 常用宽度限定符扩展函数 - px 快速路径
 */
@SuppressLint("ComposableNaming")
@Composable
@ReadOnlyComposable
fun logsdpQualifierPlainPx(
    dp: Dp,
    x90: Number,
    qualifier: DpQualifier,
    value: Number,
    outQualifier: DpQualifier? = null,
    isMax: Boolean = false,
    cacheBaseLogarithm: Boolean = false,
    specifyBaseLogarithm: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentWidth = getQualifierValue(qualifier, configuration)
    val isTargetWidth = currentWidth >= value.toFloat()
    val x90Float = x90.toFloat()
    val realOutQualifier = outQualifier ?: DpQualifier.SMALL_WIDTH
    val orientation = configuration.orientation

    // As in the dp version, the key always uses x90; the below-threshold case is carried by
    // fastPath and fallbackPx, not by the key.
    val key = DimenCache.buildKey(
        dp = x90Float,
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE,
        includeHeight = isMax,
        calcType = DimenCache.CalcType.LOGARITHMIC,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        cacheBaseLogarithm = cacheBaseLogarithm,
        valueType = DimenCache.ValueType.PX,
        specifyBaseLogarithm = specifyBaseLogarithm
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberLogarithmicPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        dp = x90Float,
        configuration = configuration,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        includeHeight = isMax,
        cacheBaseLogarithm = cacheBaseLogarithm,
        specifyBaseLogarithm = specifyBaseLogarithm,
        fastPath = isTargetWidth,
        fallbackPx = with(density) { dp.toPx() }
    )
}

/**
 * 常用高度限定符扩展函数
 */
@SuppressLint("ComposableNaming")
@Composable
@ReadOnlyComposable
fun loghdpQualifier(
    x90: Number,
    x90Height: Number,
    qualifier: DpQualifier,
    value: Number,
    outQualifier: DpQualifier? = null,
    isMax: Boolean = false,
    cacheBaseLogarithm: Boolean = false,
    specifyBaseLogarithm: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // The compared size comes from the qualifier argument, so the dimension tested depends on the
    // qualifier passed, not on the height in this variable's name.
    val currentHeight = getQualifierValue(qualifier, configuration)
    val isTargetHeight = currentHeight >= value.toFloat()
    val dp = if (isTargetHeight) x90Height.toFloat() else x90.toFloat()
    // When the threshold is not met, or outQualifier is null, the result is scaled by HEIGHT
    // rather than SMALL_WIDTH, unlike the width functions.
    val realOutQualifier = if (isTargetHeight && outQualifier != null) outQualifier else DpQualifier.HEIGHT
    val orientation = configuration.orientation

    val key = DimenCache.buildKey(
        dp = dp,
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE,
        includeHeight = isMax,
        calcType = DimenCache.CalcType.LOGARITHMIC,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        cacheBaseLogarithm = cacheBaseLogarithm,
        valueType = DimenCache.ValueType.DP,
        specifyBaseLogarithm = specifyBaseLogarithm
    )

    // The dp chosen above is used for both the key and the calculation, so the cached value
    // matches the branch taken.
    return rememberLogarithmicDp(
        key = key,
        stamp = layoutRememberStamp(configuration, context),
        context = context,
        dp = dp,
        configuration = configuration,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        includeHeight = isMax,
        cacheBaseLogarithm = cacheBaseLogarithm,
        specifyBaseLogarithm = specifyBaseLogarithm
    )
}

/**
 * 高度限定符像素版本
 */
@SuppressLint("ComposableNaming")
@Composable
@ReadOnlyComposable
fun loghdpQualifierPx(
    x90: Number,
    x90Height: Number,
    qualifier: DpQualifier,
    value: Number,
    outQualifier: DpQualifier? = null,
    isMax: Boolean = false,
    cacheBaseLogarithm: Boolean = false,
    specifyBaseLogarithm: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentHeight = getQualifierValue(qualifier, configuration)
    val isTargetHeight = currentHeight >= value.toFloat()
    val dp = if (isTargetHeight) x90Height.toFloat() else x90.toFloat()
    val realOutQualifier = if (isTargetHeight && outQualifier != null) outQualifier else DpQualifier.HEIGHT
    val orientation = configuration.orientation

    val key = DimenCache.buildKey(
        dp = dp,
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE,
        includeHeight = isMax,
        calcType = DimenCache.CalcType.LOGARITHMIC,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        cacheBaseLogarithm = cacheBaseLogarithm,
        valueType = DimenCache.ValueType.PX,
        specifyBaseLogarithm = specifyBaseLogarithm
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberLogarithmicPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        dp = dp,
        configuration = configuration,
        qualifier = realOutQualifier,
        inverter = Inverter.DEFAULT,
        includeHeight = isMax,
        cacheBaseLogarithm = cacheBaseLogarithm,
        specifyBaseLogarithm = specifyBaseLogarithm
    )
}
