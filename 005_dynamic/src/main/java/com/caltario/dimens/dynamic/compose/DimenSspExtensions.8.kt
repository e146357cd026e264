package com.caltario.dimens.dynamic.compose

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
 * 统一的尺寸计算入口。
 */
@Composable
fun TextUnit.hspScreen(
    other: Number,
    uiMode: UiModeType,
    base: DpQualifier,
    value: Number,
    adjustQualifier: DpQualifier? = null,
    canBeScaled: Boolean = true,
    noUncutPort: Boolean = false,
    precise: Boolean = false,
    favoriteDp: Float? = null,
): TextUnit {
    val ctx = LocalContext.current
    val conf = LocalConfiguration.current
    val density = LocalDensity.current
    val actualUiMatch = getCurrentUiModeType() == uiMode
    // The comparison is inclusive, so a qualifier value exactly equal to the threshold counts as
    // sufficient. For example, with value 600, a reading of 600 passes.
    val baseSufficient = getQualifierValue(base, conf) >= value.toFloat()
    // When either check fails, the receiver's bare number is scaled instead and its unit is
    // dropped. So 14.sp falls back to a core size of 14.
    val size = if (actualUiMatch && baseSufficient) other.toFloat() else this.value
    // HEIGHT is the default axis for the h-prefixed functions. wspScreen defaults to WIDTH
    // instead.
    val adjustmentDimension = adjustQualifier ?: DpQualifier.HEIGHT
    // Every input that changes the result is part of the cache key. The density stamp is keyed
    // separately, so configuration or density changes recompute the value instead of reusing a
    // stale one.
    val result = rememberScaledSp(
        cacheKey = DimenCache.buildKey(
            size,
            conf.orientation == Configuration.ORIENTATION_LANDSCAPE,
            noUncutPort,
            DimenCache.CalcType.SCALED,
            adjustmentDimension,
            Inverter.DEFAULT,
            precise,
            if (canBeScaled) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
            favoriteDp
        ),
        densityCacheKey = spRememberStamp(
            layoutRememberStamp(conf, ctx),
            density = density
        ),
        context = ctx,
        density = density,
        coreFloat = size,
        config = conf,
        adjustmentDimension = adjustmentDimension,
        inverter = Inverter.DEFAULT,
        canBeScaled = canBeScaled,
        noUncutPort = noUncutPort,
        precise = precise,
        favoriteDp = favoriteDp
    )

    return result
}

/**
 * This is the same selection and scaling as hspScreen, but the result is in pixels. The PX value
 * types keep its cache entries apart from the sp results for the same size.
 */
@Composable
fun TextUnit.hspScreenPx(
    other: Number,
    uiMode: UiModeType,
    base: DpQualifier,
    value: Number,
    adjustQualifier: DpQualifier? = null,
    canBeScaled: Boolean = true,
    noUncutPort: Boolean = false,
    precise: Boolean = false,
    favoriteDp: Float? = null,
): Float {
    val ctx = LocalContext.current
    val conf = LocalConfiguration.current
    val density = LocalDensity.current
    val actualUiMatch = getCurrentUiModeType() == uiMode
    val baseSufficient = getQualifierValue(base, conf) >= value.toFloat()
    val size = if (actualUiMatch && baseSufficient) other.toFloat() else this.value
    val adjustmentDimension = adjustQualifier ?: DpQualifier.HEIGHT
    val result = rememberScaledSpPx(
        cacheKey = DimenCache.buildKey(
            size,
            conf.orientation == Configuration.ORIENTATION_LANDSCAPE,
            noUncutPort,
            DimenCache.CalcType.SCALED,
            adjustmentDimension,
            Inverter.DEFAULT,
            precise,
            if (canBeScaled) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
            favoriteDp
        ),
        densityCacheKey = spRememberStamp(
            layoutRememberStamp(conf, ctx),
            density = density
        ),
        context = ctx,
        density = density,
        coreFloat = size,
        config = conf,
        adjustmentDimension = adjustmentDimension,
        inverter = Inverter.DEFAULT,
        canBeScaled = canBeScaled,
        noUncutPort = noUncutPort,
        precise = precise,
        favoriteDp = favoriteDp
    )

    return result
}

/**
 * Unlike hspScreen, this always scales other. The receiver is handed over unscaled as defaultSize
 * together with the match result.
 */
@Composable
fun TextUnit.hspScreenPlain(
    other: Number,
    uiMode: UiModeType,
    base: DpQualifier,
    value: Number,
    adjustQualifier: DpQualifier? = null,
    canBeScaled: Boolean = true,
    noUncutPort: Boolean = false,
    precise: Boolean = false,
    favoriteDp: Float? = null,
): TextUnit {
    val ctx = LocalContext.current
    val conf = LocalConfiguration.current
    val density = LocalDensity.current
    val inverter = Inverter.DEFAULT
    val actualUiMatch = getCurrentUiModeType() == uiMode
    val baseSufficient = getQualifierValue(base, conf) >= value.toFloat()
    // Whether the condition matched goes along with the receiver as the fallback size.
    val conditionMet = actualUiMatch && baseSufficient
    val adjustmentDimension = adjustQualifier ?: DpQualifier.HEIGHT
    // The cache key is built from other whatever the condition evaluates to. The receiver reaches
    // rememberScaledSp only through defaultSize.
    val size = other.toFloat()
    val result = rememberScaledSp(
        cacheKey = DimenCache.buildKey(
            size,
            conf.orientation == Configuration.ORIENTATION_LANDSCAPE,
            noUncutPort,
            DimenCache.CalcType.SCALED,
            adjustmentDimension,
            inverter,
            precise,
            if (canBeScaled) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
            favoriteDp
        ),
        densityCacheKey = spRememberStamp(
            layoutRememberStamp(conf, ctx),
            density = density
        ),
        context = ctx,
        density = density,
        coreFloat = size,
        config = conf,
        adjustmentDimension = adjustmentDimension,
        inverter = inverter,
        canBeScaled = canBeScaled,
        noUncutPort = noUncutPort,
        precise = precise,
        favoriteDp = favoriteDp,
        isDefaultSize = conditionMet,
        defaultSize = this
    )

    return result
}

/**
 * This is the pixel form of hspScreenPlain.
 */
@Composable
fun TextUnit.hspScreenPlainPx(
    other: Number,
    uiMode: UiModeType,
    base: DpQualifier,
    value: Number,
    adjustQualifier: DpQualifier? = null,
    canBeScaled: Boolean = true,
    noUncutPort: Boolean = false,
    precise: Boolean = false,
    favoriteDp: Float? = null,
): Float {
    val ctx = LocalContext.current
    val conf = LocalConfiguration.current
    val density = LocalDensity.current
    val inverter = Inverter.DEFAULT
    val actualUiMatch = getCurrentUiModeType() == uiMode
    val baseSufficient = getQualifierValue(base, conf) >= value.toFloat()
    // Whether the condition matched goes along with the receiver in pixels as the fallback size.
    val conditionMet = actualUiMatch && baseSufficient
    val adjustmentDimension = adjustQualifier ?: DpQualifier.HEIGHT
    val size = other.toFloat()
    val result = rememberScaledSpPx(
        cacheKey = DimenCache.buildKey(
            size,
            conf.orientation == Configuration.ORIENTATION_LANDSCAPE,
            noUncutPort,
            DimenCache.CalcType.SCALED,
            adjustmentDimension,
            inverter,
            precise,
            if (canBeScaled) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
            favoriteDp
        ),
        densityCacheKey = spRememberStamp(
            layoutRememberStamp(conf, ctx),
            density = density
        ),
        context = ctx,
        density = density,
        coreFloat = size,
        config = conf,
        adjustmentDimension = adjustmentDimension,
        inverter = inverter,
        canBeScaled = canBeScaled,
        noUncutPort = noUncutPort,
        precise = precise,
        favoriteDp = favoriteDp,
        isDefaultSize = conditionMet,
        defaultSize = with(density) { this@hspScreenPlainPx.toPx() }
    )

    return result
}

/**
 * There is no scaling or caching here. The function returns one of the two TextUnits unchanged,
 * keeping its original unit.
 */
@Composable
fun TextUnit.hspScreenPlain(
    other: TextUnit,
    uiMode: UiModeType,
    base: DpQualifier,
    value: Number,
): TextUnit {
    val conf = LocalConfiguration.current
    val currentUiType = getCurrentUiModeType()

    val actualUiMatch = currentUiType == uiMode
    val actualBase = getQualifierValue(base, conf)
    val baseSufficient = actualBase >= value.toFloat()
    val size = if (actualUiMatch && baseSufficient) other else this

    return size
}

/**
 * Like the TextUnit overload of hspScreenPlain, this only chooses between the two values and then
 * converts the chosen one with the current density.
 */
@Composable
fun TextUnit.hspScreenPlainPx(
    other: TextUnit,
    uiMode: UiModeType,
    base: DpQualifier,
    value: Number,
): Float {
    val conf = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiType = getCurrentUiModeType()

    val actualUiMatch = currentUiType == uiMode
    val actualBase = getQualifierValue(base, conf)
    val baseSufficient = actualBase >= value.toFloat()
    val size = if (actualUiMatch && baseSufficient) other else this
    // The chosen TextUnit must be sp-typed, because Compose refuses to convert other units to
    // pixels.
    val px = with(density) { size.toPx() }

    return px
}

/**
 * This is the width-based counterpart of hspScreen, taking a plain number as the fallback size. It
 * yields sp scaled along WIDTH unless a matching condition supplies another axis.
 */
@Composable
fun Number.wspScreen(
    other: Number,
    uiMode: UiModeType,
    base: DpQualifier,
    value: Number,
    adjustQualifier: DpQualifier? = null,
    canBeScaled: Boolean = true,
    noUncutPort: Boolean = false,
    precise: Boolean = false,
    favoriteDp: Float? = null,
): TextUnit {
    val ctx = LocalContext.current
    val conf = LocalConfiguration.current
    val density = LocalDensity.current
    val inverter = Inverter.DEFAULT
    val actualUiMatch = getCurrentUiModeType() == uiMode
    val baseSufficient = getQualifierValue(base, conf) >= value.toFloat()
    val conditionMet = actualUiMatch && baseSufficient
    // When the condition fails, this receiver number is used as the core size. For example,
    // 16.wspScreen(20, …) scales 20 on a match and 16 otherwise.
    val size = if (conditionMet) other.toFloat() else this.toFloat()
    // A custom adjust qualifier only applies when the condition matched; otherwise WIDTH is used.
    val adjustmentDimension = if (conditionMet) adjustQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    // The adjustment axis is part of the key. A matched and an unmatched call with equal sizes
    // therefore never share a cache entry when adjustQualifier differs from WIDTH.
    val result = rememberScaledSp(
        cacheKey = DimenCache.buildKey(
            size,
            conf.orientation == Configuration.ORIENTATION_LANDSCAPE,
            noUncutPort,
            DimenCache.CalcType.SCALED,
            adjustmentDimension,
            inverter,
            precise,
            if (canBeScaled) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
            favoriteDp
        ),
        densityCacheKey = spRememberStamp(
            layoutRememberStamp(conf, ctx),
            density = density
        ),
        context = ctx,
        density = density,
        coreFloat = size,
        config = conf,
        adjustmentDimension = adjustmentDimension,
        inverter = inverter,
        canBeScaled = canBeScaled,
        noUncutPort = noUncutPort,
        precise = precise,
        favoriteDp = favoriteDp
    )

    return result
}
