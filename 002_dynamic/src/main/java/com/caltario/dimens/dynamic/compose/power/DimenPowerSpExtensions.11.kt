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
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// Power-sp composable extensions: they read the current context, configuration
// and density, resolve the qualifier and scale choice, and return remembered sp sizes.
// ─────────────────────────────────────────────────────────────
// 4. TextUnit（sp）扩展
// ─────────────────────────────────────────────────────────────

// ── Screen ──────────────────────────────────────────────────
@Composable
fun TextUnit.pwhspScreen(matchedValue: Number, uiModeType: UiModeType, qualifier: DpQualifier, thresholdValue: Number, refQualifier: DpQualifier? = null, scale: Boolean = true, forceHorizontal: Boolean = false, exactMatch: Boolean = false, upperBound: Float? = null): TextUnit {
    val context = LocalContext.current; val configuration = LocalConfiguration.current; val density = LocalDensity.current
    val sp = this
    val uiOk  = getCurrentUiModeType() == uiModeType
    // A qualifier value equal to the threshold counts as a match, e.g. threshold 600 with a
    // current value of 600 gives true.
    val pwrOk = getQualifierValue(qualifier, configuration) >= thresholdValue.toFloat()
    // On a match the matched value is used, otherwise the receiver's own sp value
    val dp   = if (uiOk && pwrOk) matchedValue.toFloat() else sp.value
    // Without an explicit refQualifier, height is the reference in both the matched and fallback
    // case.
    val refQ = refQualifier ?: DpQualifier.HEIGHT
    val typ  = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // Only ORIENTATION_LANDSCAPE counts as horizontal; portrait and undefined orientations give
    // false.
    val hor  = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key carries the value type, so scaled and unscaled results for the same dp keep separate
    // cache entries.
    val key  = DimenCache.buildKey(dp, hor, forceHorizontal, DimenCache.CalcType.POWER, refQ, Inverter.DEFAULT, exactMatch, typ, upperBound)
    // The stamp is built from configuration, context and density, and is passed to the remember
    // call together with the key.
    return rememberPowerSp(key, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, dp, configuration, refQ, Inverter.DEFAULT, scale, forceHorizontal, exactMatch, upperBound)
}

/**
 * Same selection as pwhspScreen, but it returns pixels and keys under the SP_PX value types, so
 * pixel and sp results never share a key.
 */
@Composable
fun TextUnit.pwhspScreenPx(matchedValue: Number, uiModeType: UiModeType, qualifier: DpQualifier, thresholdValue: Number, refQualifier: DpQualifier? = null, scale: Boolean = true, forceHorizontal: Boolean = false, exactMatch: Boolean = false, upperBound: Float? = null): Float {
    val context = LocalContext.current; val configuration = LocalConfiguration.current; val density = LocalDensity.current
    val sp = this
    val uiOk  = getCurrentUiModeType() == uiModeType
    val pwrOk = getQualifierValue(qualifier, configuration) >= thresholdValue.toFloat()
    val dp   = if (uiOk && pwrOk) matchedValue.toFloat() else sp.value
    val refQ = refQualifier ?: DpQualifier.HEIGHT
    val typ  = if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val hor  = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key  = DimenCache.buildKey(dp, hor, forceHorizontal, DimenCache.CalcType.POWER, refQ, Inverter.DEFAULT, exactMatch, typ, upperBound)
    return rememberPowerSpPx(key, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, dp, configuration, refQ, Inverter.DEFAULT, scale, forceHorizontal, exactMatch, upperBound)
}

// ── Plain ───────────────────────────────────────────────────
@Composable
fun TextUnit.pwhspScreenPlain(matchedValue: Number, uiModeType: UiModeType, qualifier: DpQualifier, thresholdValue: Number, refQualifier: DpQualifier? = null, scale: Boolean = true, forceHorizontal: Boolean = false, exactMatch: Boolean = false, upperBound: Float? = null): TextUnit {
    val context = LocalContext.current; val configuration = LocalConfiguration.current; val density = LocalDensity.current
    val sp = this
    val uiOk  = getCurrentUiModeType() == uiModeType
    val pwrOk = getQualifierValue(qualifier, configuration) >= thresholdValue.toFloat()
    // Unlike pwhspScreen, the match result is not folded into dp; it goes to rememberPowerSp
    // together with the receiver as the fallback value.
    val match = uiOk && pwrOk
    val refQ = refQualifier ?: DpQualifier.HEIGHT
    // dp is always matchedValue here, so the cache key is the same whether or not the mode and
    // threshold conditions hold.
    val dp   = matchedValue.toFloat()
    val typ  = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val hor  = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key  = DimenCache.buildKey(dp, hor, forceHorizontal, DimenCache.CalcType.POWER, refQ, Inverter.DEFAULT, exactMatch, typ, upperBound)
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberPowerSp(key, stamp, context, density, dp, configuration, refQ, Inverter.DEFAULT, scale, forceHorizontal, exactMatch, upperBound, match, sp)
}

/**
 * Pixel form of pwhspScreenPlain, with the same fixed key and separate match flag.
 */
@Composable
fun TextUnit.pwhspScreenPlainPx(matchedValue: Number, uiModeType: UiModeType, qualifier: DpQualifier, thresholdValue: Number, refQualifier: DpQualifier? = null, scale: Boolean = true, forceHorizontal: Boolean = false, exactMatch: Boolean = false, upperBound: Float? = null): Float {
    val context = LocalContext.current; val configuration = LocalConfiguration.current; val density = LocalDensity.current
    val sp = this
    val uiOk  = getCurrentUiModeType() == uiModeType
    val pwrOk = getQualifierValue(qualifier, configuration) >= thresholdValue.toFloat()
    val match = uiOk && pwrOk
    val refQ = refQualifier ?: DpQualifier.HEIGHT
    val dp   = matchedValue.toFloat()
    val typ  = if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val hor  = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key  = DimenCache.buildKey(dp, hor, forceHorizontal, DimenCache.CalcType.POWER, refQ, Inverter.DEFAULT, exactMatch, typ, upperBound)
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // The fallback is converted to pixels with the current density, so it is in the same unit as
    // the Float result.
    return rememberPowerSpPx(key, stamp, context, density, dp, configuration, refQ, Inverter.DEFAULT, scale, forceHorizontal, exactMatch, upperBound, match, with(density) { sp.toPx() })
}

// ── pwwsp（Screen）───────────────────────────────────────────
// On a match targetSp is used with refQualifier (WIDTH if none), otherwise the receiver with WIDTH.
@Composable
fun Number.pwwspScreen(targetSp: Number, uiModeType: UiModeType, qualifier: DpQualifier, thresholdValue: Number, refQualifier: DpQualifier? = null, scale: Boolean = true, forceHorizontal: Boolean = false, exactMatch: Boolean = false, upperBound: Float? = null): TextUnit {
    val context = LocalContext.current; val configuration = LocalConfiguration.current; val density = LocalDensity.current
    val base = this
    val uiOk  = getCurrentUiModeType() == uiModeType
    val pwrOk = getQualifierValue(qualifier, configuration) >= thresholdValue.toFloat()
    val match = uiOk && pwrOk
    // A given refQualifier applies only on a match; the fallback always measures against WIDTH.
    val refQ = if (match && refQualifier != null) refQualifier else DpQualifier.WIDTH
    // The receiver Number is the fallback sp value, e.g. 14.pwwspScreen(18, ...) uses 18 on a
    // match and 14 otherwise.
    val dp   = if (match) targetSp.toFloat() else base.toFloat()
    val typ  = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val hor  = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key  = DimenCache.buildKey(dp, hor, forceHorizontal, DimenCache.CalcType.POWER, refQ, Inverter.DEFAULT, exactMatch, typ, upperBound)
    return rememberPowerSp(key, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, dp, configuration, refQ, Inverter.DEFAULT, scale, forceHorizontal, exactMatch, upperBound)
}

/**
 * Pixel form of pwwspScreen, with the same reference-qualifier rules.
 */
@Composable
fun Number.pwwspScreenPx(targetSp: Number, uiModeType: UiModeType, qualifier: DpQualifier, thresholdValue: Number, refQualifier: DpQualifier? = null, scale: Boolean = true, forceHorizontal: Boolean = false, exactMatch: Boolean = false, upperBound: Float? = null): Float {
    val context = LocalContext.current; val configuration = LocalConfiguration.current; val density = LocalDensity.current
    val base = this
    val uiOk  = getCurrentUiModeType() == uiModeType
    val pwrOk = getQualifierValue(qualifier, configuration) >= thresholdValue.toFloat()
    val match = uiOk && pwrOk
    val refQ = if (match && refQualifier != null) refQualifier else DpQualifier.WIDTH
    val dp   = if (match) targetSp.toFloat() else base.toFloat()
    val typ  = if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val hor  = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key  = DimenCache.buildKey(dp, hor, forceHorizontal, DimenCache.CalcType.POWER, refQ, Inverter.DEFAULT, exactMatch, typ, upperBound)
    return rememberPowerSpPx(key, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, dp, configuration, refQ, Inverter.DEFAULT, scale, forceHorizontal, exactMatch, upperBound)
}
