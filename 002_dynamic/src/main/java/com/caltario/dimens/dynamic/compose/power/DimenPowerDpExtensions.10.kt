package com.caltario.dimens.dynamic.compose.power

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
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// ================================================================
//  Power sdp screen plain — Dp receiver (px)
// ================================================================

/**
 * **pwsdpScreenPlainPx** (Dp receiver) -- Power-mode px with responsive threshold.
 *
 * The power value is built from [powerDp] with [sizeQualifier] (smallest width when null).
 * Whether the current UI mode is [uiMode] and the [qualifier] value is >= [threshold] is handed
 * on together with the receiver in px, which serves as the plain value.
 */
@Composable
fun Dp.pwsdpScreenPlainPx(
    powerDp: Number, uiMode: UiModeType, qualifier: DpQualifier, threshold: Number,
    sizeQualifier: DpQualifier? = null, rounded: Boolean = false, clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    // Infix `and` does not short-circuit, so the qualifier value is always read, even when the UI
    // mode differs. The threshold is compared as a Float, e.g. threshold 600 and qualifier value
    // 600f count as a match.
    val matches = (currentUiModeType == uiMode) and
            (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    val baseValue = powerDp.toFloat()
    val actualSizeQualifier = sizeQualifier ?: DpQualifier.SMALL_WIDTH
    // Only LANDSCAPE counts here; portrait, square and undefined orientations all share the
    // non-landscape cache entry.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The key is built from powerDp alone. The match flag and the receiver in px travel as
    // separate arguments, not as part of the key.
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, rounded, DimenCache.CalcType.POWER, actualSizeQualifier, inverter, clamped, DimenCache.ValueType.PX, extra)
    val stamp = configuration.layoutRememberStamp(context)
    // The px stamp takes density in, since px results change with density even when the layout
    // stamp does not.
    val pxStamp = pxRememberStamp(stamp, density)
    // The receiver becomes px through the current density, e.g. 16.dp at density 2.625 gives 42f.
    return rememberPowerPxFromDp(cacheKey, pxStamp, context, density, baseValue, configuration, actualSizeQualifier, inverter, rounded, clamped, extra, matches, with(density) { this@pwsdpScreenPlainPx.toPx() })
}

// ================================================================
//  Power hdp screen — Number receiver
// ================================================================

/**
 * **pwhdpScreen** -- Power-mode dp; uses [matchedDp] with [sizeQualifier] when the current UI mode
 * is [uiMode] and the [qualifier] value is >= [threshold], otherwise the receiver with height.
 */
@Composable
fun Number.pwhdpScreen(
    matchedDp: Number, uiMode: UiModeType, qualifier: DpQualifier, threshold: Number,
    sizeQualifier: DpQualifier? = null, rounded: Boolean = false, clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Reading the composition locals above ties this call to configuration changes, so the match
    // is worked out again after rotation or resize.
    val isMatched = (currentUiModeType == uiMode) and
            (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    // For example, with receiver 20, matchedDp 32 and a match, the base is 32; without a match it
    // is 20.
    val baseValue = if (isMatched) matchedDp.toFloat() else this.toFloat()
    // Without a match, sizeQualifier is ignored and height is always used. The Dp receiver
    // variants apply sizeQualifier in both cases.
    val actualSizeQualifier = if (isMatched) sizeQualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // ValueType.DP keeps this entry apart from the px entry that pwhdpScreenPx builds for the same
    // base value.
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, rounded, DimenCache.CalcType.POWER, actualSizeQualifier, inverter, clamped, DimenCache.ValueType.DP, extra)
    val stamp = configuration.layoutRememberStamp(context)
    return rememberPowerDp(cacheKey, stamp, context, baseValue, configuration, actualSizeQualifier, inverter, rounded, clamped, extra)
}

/**
 * **pwhdpScreenPx** -- Px variant of [pwhdpScreen] for a Number receiver.
 */
@Composable
fun Number.pwhdpScreenPx(
    matchedDp: Number, uiMode: UiModeType, qualifier: DpQualifier, threshold: Number,
    sizeQualifier: DpQualifier? = null, rounded: Boolean = false, clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatched = (currentUiModeType == uiMode) and
            (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    val baseValue = if (isMatched) matchedDp.toFloat() else this.toFloat()
    val actualSizeQualifier = if (isMatched) sizeQualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // ValueType.PX separates this entry from the dp result for the same base, qualifier and flags.
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, rounded, DimenCache.CalcType.POWER, actualSizeQualifier, inverter, clamped, DimenCache.ValueType.PX, extra)
    val stamp = configuration.layoutRememberStamp(context)
    val pxStamp = pxRememberStamp(stamp, density)
    return rememberPowerPxFromDp(cacheKey, pxStamp, context, density, baseValue, configuration, actualSizeQualifier, inverter, rounded, clamped, extra)
}

// ================================================================
//  Power hdp screen — Dp receiver
// ================================================================

/**
 * **pwhdpScreen** (Dp receiver) -- Uses [matchedDp] when the current UI mode is [uiMode] and the
 * [qualifier] value is >= [threshold], otherwise the receiver; [sizeQualifier] defaults to height.
 */
@Composable
fun Dp.pwhdpScreen(
    matchedDp: Number, uiMode: UiModeType, qualifier: DpQualifier, threshold: Number,
    sizeQualifier: DpQualifier? = null, rounded: Boolean = false, clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isMatched = (currentUiModeType == uiMode) and
            (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    // For a Dp receiver, the plain base is its raw dp value, not px.
    val baseValue = if (isMatched) matchedDp.toFloat() else this.value
    // Unlike the Number receiver, sizeQualifier applies here whether or not the threshold matched.
    val actualSizeQualifier = sizeQualifier ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // isLandscape is part of the key, so each orientation keeps its own cached result.
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, rounded, DimenCache.CalcType.POWER, actualSizeQualifier, inverter, clamped, DimenCache.ValueType.DP, extra)
    val stamp = configuration.layoutRememberStamp(context)
    return rememberPowerDp(cacheKey, stamp, context, baseValue, configuration, actualSizeQualifier, inverter, rounded, clamped, extra)
}

/**
 * **pwhdpScreenPx** (Dp receiver) -- Px variant of [pwhdpScreen] for a Dp receiver.
 */
@Composable
fun Dp.pwhdpScreenPx(
    matchedDp: Number, uiMode: UiModeType, qualifier: DpQualifier, threshold: Number,
    sizeQualifier: DpQualifier? = null, rounded: Boolean = false, clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatched = (currentUiModeType == uiMode) and
            (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    val baseValue = if (isMatched) matchedDp.toFloat() else this.value
    val actualSizeQualifier = sizeQualifier ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, rounded, DimenCache.CalcType.POWER, actualSizeQualifier, inverter, clamped, DimenCache.ValueType.PX, extra)
    val stamp = configuration.layoutRememberStamp(context)
    // The density-aware stamp lets the cached px value follow a density change.
    val pxStamp = pxRememberStamp(stamp, density)
    return rememberPowerPxFromDp(cacheKey, pxStamp, context, density, baseValue, configuration, actualSizeQualifier, inverter, rounded, clamped, extra)
}

// ================================================================
//  Power hdp screen plain — Dp receiver
// ================================================================

/**
 * **pwhdpScreenPlain** (Dp receiver) -- Power value from [powerDp] with [sizeQualifier] (height when
 * null); the threshold match and the receiver as the plain value are handed on.
 */
@Composable
fun Dp.pwhdpScreenPlain(
    powerDp: Number, uiMode: UiModeType, qualifier: DpQualifier, threshold: Number,
    sizeQualifier: DpQualifier? = null, rounded: Boolean = false, clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // The match result is not used to pick the base here. It is handed on together with the
    // receiver, and the callee chooses between them.
    val matches = (currentUiModeType == uiMode) and
            (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    val baseValue = powerDp.toFloat()
    val actualSizeQualifier = sizeQualifier ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, rounded, DimenCache.CalcType.POWER, actualSizeQualifier, inverter, clamped, DimenCache.ValueType.DP, extra)
    val stamp = configuration.layoutRememberStamp(context)
    // The receiver is passed unconverted as the plain dp value.
    return rememberPowerDp(cacheKey, stamp, context, baseValue, configuration, actualSizeQualifier, inverter, rounded, clamped, extra, matches, this)
}

/**
 * **pwhdpScreenPlainPx** (Dp receiver) -- Px variant of [pwhdpScreenPlain]; the receiver in px is
 * the plain value.
 */
@Composable
fun Dp.pwhdpScreenPlainPx(
    powerDp: Number, uiMode: UiModeType, qualifier: DpQualifier, threshold: Number,
    sizeQualifier: DpQualifier? = null, rounded: Boolean = false, clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val matches = (currentUiModeType == uiMode) and
            (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    val baseValue = powerDp.toFloat()
    val actualSizeQualifier = sizeQualifier ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The key uses ValueType.PX, while pwhdpScreenPlain uses DP, so the two never share an entry.
    val cacheKey = DimenCache.buildKey(baseValue, isLandscape, rounded, DimenCache.CalcType.POWER, actualSizeQualifier, inverter, clamped, DimenCache.ValueType.PX, extra)
    val stamp = configuration.layoutRememberStamp(context)
    val pxStamp = pxRememberStamp(stamp, density)
    // The plain value is the receiver in px under the same density as the power value, so both are
    // in the same unit.
    return rememberPowerPxFromDp(cacheKey, pxStamp, context, density, baseValue, configuration, actualSizeQualifier, inverter, rounded, clamped, extra, matches, with(density) { this@pwhdpScreenPlainPx.toPx() })
}
