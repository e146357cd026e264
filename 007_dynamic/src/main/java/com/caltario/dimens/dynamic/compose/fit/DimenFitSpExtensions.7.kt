package com.caltario.dimens.dynamic.compose.fit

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
 * sp 双参数自适应
 * [qualifier1] 的当前值 >= [condition2] 时取 baseSize2，否则取 baseSize1
 * 满足条件且指定了 [qualifier2] 时按 [qualifier2] 计算，否则取 H
 */
@Composable
fun fthspQualifier(
    baseSize1: Number,
    baseSize2: Number,
    qualifier1: DpQualifier,
    condition2: Number,
    qualifier2: DpQualifier? = null,
    scale: Boolean = true,
    extraCache: Boolean = false,
    isRem: Boolean = false,
    padding: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val currentValue = getQualifierValue(qualifier1, config)
    // The comparison is inclusive. With a current qualifier value of 600 and a condition2 of 600,
    // baseSize2 is used.
    val isLarge = currentValue >= condition2.toFloat()

    val baseSize = if (isLarge) baseSize2.toFloat() else baseSize1.toFloat()
    // qualifier2 applies only on the large branch. Below the threshold, the length is always
    // measured on HEIGHT, even if qualifier2 is given.
    val lengthQualifier =
        if (isLarge && qualifier2 != null) qualifier2 else DpQualifier.HEIGHT

    // Scaled and unscaled sp use distinct value types, so the same size cached with and without
    // scale never shares an entry.
    val valueType = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // The key holds the chosen size, orientation, length qualifier, value type and padding.
    // Because of this, the large and small branches get separate cache entries, and so do
    // landscape and portrait.
    val key = DimenCache.buildKey(baseSize, config.orientation == Configuration.ORIENTATION_LANDSCAPE, extraCache, DimenCache.CalcType.FIT, lengthQualifier, Inverter.DEFAULT, isRem, valueType, padding)
    // The stamp is derived from configuration, context and density. A remembered result is
    // recomputed when any of them changes, not only when the key changes.
    val version = spRememberStamp(layoutRememberStamp(config, ctx), density)

    val sp = rememberFitSp(key, version, ctx, density,
        baseSize, config, lengthQualifier, Inverter.DEFAULT,
        scale, extraCache, isRem, padding)

    return sp
}

/**
 * spPx 双参数自适应（返回px Float）
 * [qualifier1] 的当前值 >= [condition2] 时取 baseSize2，否则取 baseSize1
 * 满足条件且指定了 [qualifier2] 时按 [qualifier2] 计算，否则取 H
 */
@Composable
fun fthspQualifierPx(
    baseSize1: Number,
    baseSize2: Number,
    qualifier1: DpQualifier,
    condition2: Number,
    qualifier2: DpQualifier? = null,
    scale: Boolean = true,
    extraCache: Boolean = false,
    isRem: Boolean = false,
    padding: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val currentValue = getQualifierValue(qualifier1, config)
    val isLarge = currentValue >= condition2.toFloat()

    val baseSize = if (isLarge) baseSize2.toFloat() else baseSize1.toFloat()
    val lengthQualifier =
        if (isLarge && qualifier2 != null) qualifier2 else DpQualifier.HEIGHT

    // The px value types keep these Float results apart from the TextUnit results of the sp
    // functions for the same size.
    val valueType = if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(baseSize, config.orientation == Configuration.ORIENTATION_LANDSCAPE, extraCache, DimenCache.CalcType.FIT, lengthQualifier, Inverter.DEFAULT, isRem, valueType, padding)
    val version = spRememberStamp(layoutRememberStamp(config, ctx), density)

    return rememberFitSpPx(key, version, ctx, density,
        baseSize, config, lengthQualifier, Inverter.DEFAULT,
        scale, extraCache, isRem, padding)
}

/**
 * sp 混合参数自适应：sp + 数字
 * [qualifier1] 的当前值 >= [condition2] 时取 [baseSizeNumber]，否则取 TextUnit 原值
 * 长度按 [qualifier2] 计算，未指定时取 H
 */
@Composable
fun fthspQualifier(
    baseSizeSp: TextUnit,
    baseSizeNumber: Number,
    qualifier1: DpQualifier,
    condition2: Number,
    qualifier2: DpQualifier? = null,
    scale: Boolean = true,
    extraCache: Boolean = false,
    isRem: Boolean = false,
    padding: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val currentQualifierValue = getQualifierValue(qualifier1, config)
    // isLarge only chooses the base size. The length qualifier below does not depend on it, unlike
    // the two-number variant.
    val isLarge = currentQualifierValue >= condition2.toFloat()

    // 大屏取 baseSizeNumber，小屏取 TextUnit 原值
    val baseSize = if (isLarge) baseSizeNumber.toFloat() else baseSizeSp.value
    // 未指定 qualifier2 时用 HEIGHT
    val lengthQualifier = qualifier2 ?: DpQualifier.HEIGHT

    val valueType = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(baseSize, config.orientation == Configuration.ORIENTATION_LANDSCAPE, extraCache, DimenCache.CalcType.FIT, lengthQualifier, Inverter.DEFAULT, isRem, valueType, padding)
    val version = spRememberStamp(layoutRememberStamp(config, ctx), density)

    return rememberFitSp(key, version, ctx, density,
        baseSize, config, lengthQualifier, Inverter.DEFAULT,
        scale, extraCache, isRem, padding)
}

/**
 * spPx 混合参数自适应：sp + 数字（返回 px Float）
 */
@Composable
fun fthspQualifierPx(
    baseSizeSp: TextUnit,
    baseSizeNumber: Number,
    qualifier1: DpQualifier,
    condition2: Number,
    qualifier2: DpQualifier? = null,
    scale: Boolean = true,
    extraCache: Boolean = false,
    isRem: Boolean = false,
    padding: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val currentQualifierValue = getQualifierValue(qualifier1, config)
    val isLarge = currentQualifierValue >= condition2.toFloat()

    // Below the threshold, baseSizeSp.value is taken as a bare number, so 14.sp becomes a base
    // size of 14.
    val baseSize = if (isLarge) baseSizeNumber.toFloat() else baseSizeSp.value
    // qualifier2 is used on both sides of the threshold here. Without it, HEIGHT is used on both
    // sides.
    val lengthQualifier = qualifier2 ?: DpQualifier.HEIGHT

    val valueType = if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(baseSize, config.orientation == Configuration.ORIENTATION_LANDSCAPE, extraCache, DimenCache.CalcType.FIT, lengthQualifier, Inverter.DEFAULT, isRem, valueType, padding)
    val version = spRememberStamp(layoutRememberStamp(config, ctx), density)

    return rememberFitSpPx(key, version, ctx, density,
        baseSize, config, lengthQualifier, Inverter.DEFAULT,
        scale, extraCache, isRem, padding)
}

/**
 * sp 混合参数自适应：数字 + sp
 * 以 baseSizeNumber（Number）为基准，[qualifier] >= [threshold] 的判断结果与 TextUnit（sp）一并交给 rememberFitSp
 * 长度按 [qualifier2] 计算，未指定时取 H
 */
@Composable
fun fthspQualifierPlain(
    baseSizeSp: TextUnit,
    baseSizeNumber: Number,
    qualifier: DpQualifier,
    threshold: Number,
    qualifier2: DpQualifier? = null,
    scale: Boolean = true,
    extraCache: Boolean = false,
    isRem: Boolean = false,
    padding: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val conditionValue = getQualifierValue(qualifier, config)
    // Here isLarge does not choose the base size. It is handed to rememberFitSp together with
    // baseSizeSp.
    val isLarge = conditionValue >= threshold.toFloat()

    // 基准值取 baseSizeNumber
    val baseSize = baseSizeNumber.toFloat()
    // 未指定 qualifier2 时用 HEIGHT
    val lengthQualifier = qualifier2 ?: DpQualifier.HEIGHT

    val valueType = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // The key is built from baseSizeNumber alone. isLarge and baseSizeSp are not part of it and
    // reach rememberFitSp only as separate arguments.
    val key = DimenCache.buildKey(baseSize, config.orientation == Configuration.ORIENTATION_LANDSCAPE, extraCache, DimenCache.CalcType.FIT, lengthQualifier, Inverter.DEFAULT, isRem, valueType, padding)
    val version = spRememberStamp(layoutRememberStamp(config, ctx), density)

    return rememberFitSp(key, version, ctx, density,
        baseSize, config, lengthQualifier, Inverter.DEFAULT,
        scale, extraCache, isRem, padding, isLarge, baseSizeSp)
}

/**
 * spPx 混合参数自适应：数字 + sp（返回 px Float）
 */
@Composable
fun fthspQualifierPlainPx(
    baseSizeSp: TextUnit,
    baseSizeNumber: Number,
    qualifier: DpQualifier,
    threshold: Number,
    qualifier2: DpQualifier? = null,
    scale: Boolean = true,
    extraCache: Boolean = false,
    isRem: Boolean = false,
    padding: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val conditionValue = getQualifierValue(qualifier, config)
    // Same rule as the sp variant. The base size is always baseSizeNumber, and isLarge is passed
    // on rather than used here.
    val isLarge = conditionValue >= threshold.toFloat()

    val baseSize = baseSizeNumber.toFloat()
    val lengthQualifier = qualifier2 ?: DpQualifier.HEIGHT

    val valueType = if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(baseSize, config.orientation == Configuration.ORIENTATION_LANDSCAPE, extraCache, DimenCache.CalcType.FIT, lengthQualifier, Inverter.DEFAULT, isRem, valueType, padding)
    val version = spRememberStamp(layoutRememberStamp(config, ctx), density)

    // baseSizeSp is converted to px with the current density before it is passed on, so it arrives
    // in the same unit as the Float result. At density 2 and font scale 1, 14.sp becomes 28 px.
    return rememberFitSpPx(key, version, ctx, density,
        baseSize, config, lengthQualifier, Inverter.DEFAULT,
        scale, extraCache, isRem, padding, isLarge, with(density) { baseSizeSp.toPx() })
}

/**
 * sp 双参数自适应（W 版本）
 * [qualifier1] 的当前值 >= [condition2] 时取 baseSize2，否则取 baseSize1
 * 满足条件且指定了 [qualifier2] 时按 [qualifier2] 计算，否则取 W
 */
@Composable
fun ftwspQualifier(
    baseSize1: Number,
    baseSize2: Number,
    qualifier1: DpQualifier,
    condition2: Number,
    qualifier2: DpQualifier? = null,
    scale: Boolean = true,
    extraCache: Boolean = false,
    isRem: Boolean = false,
    padding: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val currentValue = getQualifierValue(qualifier1, config)
    val isLarge = currentValue >= condition2.toFloat()

    val baseSize = if (isLarge) baseSize2.toFloat() else baseSize1.toFloat()
    // Same rule as the H version, except that the fallback length is WIDTH. Below the threshold,
    // WIDTH is used even if qualifier2 is given.
    val lengthQualifier =
        if (isLarge && qualifier2 != null) qualifier2 else DpQualifier.WIDTH

    val valueType = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(baseSize, config.orientation == Configuration.ORIENTATION_LANDSCAPE, extraCache, DimenCache.CalcType.FIT, lengthQualifier, Inverter.DEFAULT, isRem, valueType, padding)
    val version = spRememberStamp(layoutRememberStamp(config, ctx), density)

    val sp = rememberFitSp(key, version, ctx, density,
        baseSize, config, lengthQualifier, Inverter.DEFAULT,
        scale, extraCache, isRem, padding)

    return sp
}
