package com.caltario.dimens.dynamic.compose.logarithmic

import android.content.res.Configuration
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
 * 根据 [targetUiModeType] 转换型号的宽度, 返回一个略小于 `dp` 的 `dp` 值
 */
@Composable
fun Dp.logsdpMode(dp: Number, targetUiModeType: UiModeType, qualifier: DpQualifier? = null, isUseSWLimit: Boolean = false, isUseSHLimit: Boolean = false, tabletBase: Float? = null): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isModeMatched = getCurrentUiModeType() == targetUiModeType
    // Width variants fall back to smallest-width scaling when no qualifier is given.
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // In the target mode `dp` is used, otherwise the receiver's own value. For example,
    // 24.dp.logsdpMode(32, mode) keys on 32f in that mode and 24f in any other.
    val baseValue = if (isModeMatched) dp.toFloat() else value
    // Orientation is part of the key, so landscape and portrait results are cached separately.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key holds orientation, both limit flags, qualifier, inverter, value type and tabletBase.
    // Two calls share a cached result only if all of these agree. The inverter is always DEFAULT
    // here.
    val cacheKey = DimenCache.buildKey(
        baseValue,
        isLandscape,
        isUseSWLimit,
        DimenCache.CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        isUseSHLimit,
        DimenCache.ValueType.DP,
        tabletBase
    )
    // The stamp is derived from configuration and context and is handed on together with the key.
    val rememberStamp = layoutRememberStamp(configuration, context)
    return rememberLogarithmicDp(cacheKey, rememberStamp, context, baseValue, configuration, finalQualifier, Inverter.DEFAULT, isUseSWLimit, isUseSHLimit, tabletBase)
}

/**
 * 根据 [targetUiModeType] 转换型号的宽度, 返回一个略小于 `dp` 的 `px` 值
 */
@Composable
fun Dp.logsdpModePx(dp: Number, targetUiModeType: UiModeType, qualifier: DpQualifier? = null, isUseSWLimit: Boolean = false, isUseSHLimit: Boolean = false, tabletBase: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isModeMatched = getCurrentUiModeType() == targetUiModeType
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val baseValue = if (isModeMatched) dp.toFloat() else value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType PX keeps this entry apart from the dp result that logsdpMode would cache for the
    // same inputs.
    val cacheKey = DimenCache.buildKey(
        baseValue,
        isLandscape,
        isUseSWLimit,
        DimenCache.CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        isUseSHLimit,
        DimenCache.ValueType.PX,
        tabletBase
    )
    // The px stamp combines the layout stamp with density, so a density change alone yields a
    // different stamp.
    val rememberStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberLogarithmicPxFromDp(cacheKey, rememberStamp, context, density, baseValue, configuration, finalQualifier, Inverter.DEFAULT, isUseSWLimit, isUseSHLimit, tabletBase)
}

// -----------------------

/**
 * 根据 [targetUiModeType] 转换型号的宽度, 返回一个略小于 `dp` 的 `dp` 值
 */
@Composable
fun Dp.logsdpModePlain(dp: Number, targetUiModeType: UiModeType, qualifier: DpQualifier? = null, isUseSWLimit: Boolean = false, isUseSHLimit: Boolean = false, tabletBase: Float? = null): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isModeMatched = getCurrentUiModeType() == targetUiModeType
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // The key is always built from `dp`, even outside the target mode, so this cache entry never
    // depends on the receiver's value.
    val baseValue = dp.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        baseValue,
        isLandscape,
        isUseSWLimit,
        DimenCache.CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        isUseSHLimit,
        DimenCache.ValueType.DP,
        tabletBase
    )
    val rememberStamp = layoutRememberStamp(configuration, context)
    // Unlike logsdpMode, no mode choice is made before keying. The match flag and the receiver
    // itself are handed on, so picking between `dp` and the receiver happens in the remember
    // helper.
    return rememberLogarithmicDp(cacheKey, rememberStamp, context, baseValue, configuration, finalQualifier, Inverter.DEFAULT, isUseSWLimit, isUseSHLimit, tabletBase, isModeMatched, this)
}

/**
 * 根据 [targetUiModeType] 转换型号的宽度, 返回一个略小于 `dp` 的 `px` 值
 */
@Composable
fun Dp.logsdpModePlainPx(dp: Number, targetUiModeType: UiModeType, qualifier: DpQualifier? = null, isUseSWLimit: Boolean = false, isUseSHLimit: Boolean = false, tabletBase: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isModeMatched = getCurrentUiModeType() == targetUiModeType
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // As in logsdpModePlain, `dp` feeds the key whether or not the mode matches.
    val baseValue = dp.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        baseValue,
        isLandscape,
        isUseSWLimit,
        DimenCache.CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        isUseSHLimit,
        DimenCache.ValueType.PX,
        tabletBase
    )
    val rememberStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    // The receiver is handed on already converted to px with the current density, in the same unit
    // as the returned value.
    return rememberLogarithmicPxFromDp(cacheKey, rememberStamp, context, density, baseValue, configuration, finalQualifier, Inverter.DEFAULT, isUseSWLimit, isUseSHLimit, tabletBase, isModeMatched, with(density) { this@logsdpModePlainPx.toPx() })
}

// -----------------------

/**
 * 根据 [targetUiModeType] 转换型号的高度, 返回一个略小于 `dp` 的 `dp` 值
 */
@Composable
fun Int.loghdpMode(hdp: Number, targetUiModeType: UiModeType, qualifier: DpQualifier? = null, isUseSWLimit: Boolean = false, isUseSHLimit: Boolean = false, tabletBase: Float? = null): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isModeMatched = getCurrentUiModeType() == targetUiModeType
    // Outside the target mode the caller's qualifier is ignored and HEIGHT always applies.
    // Dp.loghdpMode instead keeps the caller's qualifier in both cases.
    val finalQualifier = if (isModeMatched) qualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    // The Int receiver is the fallback. For example, 12.loghdpMode(16, mode) keys on 16f in that
    // mode and 12f elsewhere.
    val baseValue = if (isModeMatched) hdp.toFloat() else toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        baseValue,
        isLandscape,
        isUseSWLimit,
        DimenCache.CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        isUseSHLimit,
        DimenCache.ValueType.DP,
        tabletBase
    )
    val rememberStamp = layoutRememberStamp(configuration, context)
    return rememberLogarithmicDp(cacheKey, rememberStamp, context, baseValue, configuration, finalQualifier, Inverter.DEFAULT, isUseSWLimit, isUseSHLimit, tabletBase)
}

/**
 * 根据 [targetUiModeType] 转换型号的高度, 返回一个略小于 `dp` 的 `px` 值
 */
@Composable
fun Int.loghdpModePx(hdp: Number, targetUiModeType: UiModeType, qualifier: DpQualifier? = null, isUseSWLimit: Boolean = false, isUseSHLimit: Boolean = false, tabletBase: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isModeMatched = getCurrentUiModeType() == targetUiModeType
    // This follows the same rule as Int.loghdpMode: outside the target mode only HEIGHT is used.
    val finalQualifier = if (isModeMatched) qualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val baseValue = if (isModeMatched) hdp.toFloat() else toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        baseValue,
        isLandscape,
        isUseSWLimit,
        DimenCache.CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        isUseSHLimit,
        DimenCache.ValueType.PX,
        tabletBase
    )
    val rememberStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberLogarithmicPxFromDp(cacheKey, rememberStamp, context, density, baseValue, configuration, finalQualifier, Inverter.DEFAULT, isUseSWLimit, isUseSHLimit, tabletBase)
}

// -----------------------

/**
 * 根据 [targetUiModeType] 转换型号的高度, 返回一个略小于 `dp` 的 `dp` 值
 */
@Composable
fun Dp.loghdpMode(hdp: Number, targetUiModeType: UiModeType, qualifier: DpQualifier? = null, isUseSWLimit: Boolean = false, isUseSHLimit: Boolean = false, tabletBase: Float? = null): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isModeMatched = getCurrentUiModeType() == targetUiModeType
    // The caller's qualifier applies whether or not the mode matches, and HEIGHT is only the
    // default.
    val finalQualifier = qualifier ?: DpQualifier.HEIGHT
    val baseValue = if (isModeMatched) hdp.toFloat() else value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        baseValue,
        isLandscape,
        isUseSWLimit,
        DimenCache.CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        isUseSHLimit,
        DimenCache.ValueType.DP,
        tabletBase
    )
    val rememberStamp = layoutRememberStamp(configuration, context)
    return rememberLogarithmicDp(cacheKey, rememberStamp, context, baseValue, configuration, finalQualifier, Inverter.DEFAULT, isUseSWLimit, isUseSHLimit, tabletBase)
}

/**
 * 根据 [targetUiModeType] 转换型号的高度, 返回一个略小于 `dp` 的 `px` 值
 */
@Composable
fun Dp.loghdpModePx(hdp: Number, targetUiModeType: UiModeType, qualifier: DpQualifier? = null, isUseSWLimit: Boolean = false, isUseSHLimit: Boolean = false, tabletBase: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isModeMatched = getCurrentUiModeType() == targetUiModeType
    val finalQualifier = qualifier ?: DpQualifier.HEIGHT
    val baseValue = if (isModeMatched) hdp.toFloat() else value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        baseValue,
        isLandscape,
        isUseSWLimit,
        DimenCache.CalcType.LOGARITHMIC,
        finalQualifier,
        Inverter.DEFAULT,
        isUseSHLimit,
        DimenCache.ValueType.PX,
        tabletBase
    )
    // Density is folded into the stamp here as well, since the px result depends on it.
    val rememberStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberLogarithmicPxFromDp(cacheKey, rememberStamp, context, density, baseValue, configuration, finalQualifier, Inverter.DEFAULT, isUseSWLimit, isUseSHLimit, tabletBase)
}
// -----------------------
