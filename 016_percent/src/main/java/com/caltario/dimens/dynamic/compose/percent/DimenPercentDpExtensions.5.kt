/*
 * Composable helpers that compute a percentage-based size from either the receiver or an alternate
 * number, depending on whether the current UI mode equals the requested one. Each function reads
 * configuration and context from composition locals, and the Px variants also read density. It
 * then settles a qualifier and a value, builds a DimenCache key from them plus orientation and
 * flags, and makes a remember stamp. Finally it hands off to rememberPercentDp or
 * rememberPercentPxFromDp. The psdp functions default to DpQualifier.SMALL_WIDTH and the phdp
 * functions default to DpQualifier.HEIGHT.
 */
package com.caltario.dimens.dynamic.compose.percent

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
 * When the current mode matches, the result is computed from effectiveResourceMode instead of the
 * receiver. For example, 16.dp.psdpMode(24, m) computes from 24 while the current mode is m and
 * from 16 otherwise; a null qualifier means SMALL_WIDTH in both cases.
 */
@Composable
fun Dp.psdpMode(
    effectiveResourceMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    afterScreenDecor: Boolean = false,
    forceInvert: Boolean = false,
    targetDpValue: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // The match is checked on every call against getCurrentUiModeType(), so a mode change switches
    // which number is used the next time this runs.
    val effectiveMode = getCurrentUiModeType() == mode
    val effectiveQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val effectiveValue = if (effectiveMode) effectiveResourceMode.toFloat() else this.value
    // Every input that shapes the result goes into the key, including whether the device is in
    // landscape, the fixed PERCENT calc type, Inverter.DEFAULT and ValueType.DP. Changing any of
    // these therefore changes the key passed on.
    val key = DimenCache.buildKey(
        effectiveValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        afterScreenDecor, DimenCache.CalcType.PERCENT, effectiveQualifier,
        Inverter.DEFAULT, forceInvert, DimenCache.ValueType.DP, targetDpValue
    )
    // The stamp is built from the same configuration and context that were read above and travels
    // with the key into rememberPercentDp.
    val stamp = layoutRememberStamp(config, context)
    return rememberPercentDp(key, stamp, context, effectiveValue, config, effectiveQualifier, Inverter.DEFAULT, afterScreenDecor, forceInvert, targetDpValue)
}

/**
 * This is the pixel form of psdpMode: it selects the value in the same way, but its key uses
 * ValueType.PX and it returns a Float in pixels.
 */
@Composable
fun Dp.psdpModePx(
    effectiveResourceMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    afterScreenDecor: Boolean = false,
    forceInvert: Boolean = false,
    targetDpValue: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // Density is read only by the Px variants, because both the stamp and the conversion to pixels
    // depend on it.
    val density = LocalDensity.current
    val effectiveMode = getCurrentUiModeType() == mode
    val effectiveQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val effectiveValue = if (effectiveMode) effectiveResourceMode.toFloat() else this.value
    val key = DimenCache.buildKey(
        effectiveValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        afterScreenDecor, DimenCache.CalcType.PERCENT, effectiveQualifier,
        Inverter.DEFAULT, forceInvert, DimenCache.ValueType.PX, targetDpValue
    )
    // The layout stamp is wrapped with the current density through pxRememberStamp, so the pixel
    // result is tied to density as well as layout.
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    return rememberPercentPxFromDp(key, stamp, context, density, effectiveValue, config, effectiveQualifier, Inverter.DEFAULT, afterScreenDecor, forceInvert, targetDpValue)
}

// The plain variants always compute from the given value and hand the receiver over
// as the result to use when the current UI mode does not match.
@Composable
fun Dp.psdpModePlain(
    effectiveResourceMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    afterScreenDecor: Boolean = false,
    forceInvert: Boolean = false,
    targetDpValue: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val effectiveMode = getCurrentUiModeType() == mode
    val effectiveQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // Unlike psdpMode, the receiver never enters the value or the key; the receiver's only role is
    // as the fallback passed below.
    val effectiveValue = effectiveResourceMode.toFloat()
    val key = DimenCache.buildKey(
        effectiveValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        afterScreenDecor, DimenCache.CalcType.PERCENT, effectiveQualifier,
        Inverter.DEFAULT, forceInvert, DimenCache.ValueType.DP, targetDpValue
    )
    val stamp = layoutRememberStamp(config, context)
    // The mode-match flag and the receiver are passed as the last two arguments, so
    // rememberPercentDp receives both the computed input and the Dp to fall back on.
    return rememberPercentDp(key, stamp, context, effectiveValue, config, effectiveQualifier, Inverter.DEFAULT, afterScreenDecor, forceInvert, targetDpValue, effectiveMode, this)
}

@Composable
fun Dp.psdpModePlainPx(
    effectiveResourceMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    afterScreenDecor: Boolean = false,
    forceInvert: Boolean = false,
    targetDpValue: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The match flag is computed here but never changes the value or key; it is only forwarded to
    // rememberPercentPxFromDp.
    val effectiveMode = getCurrentUiModeType() == mode
    val effectiveQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val effectiveValue = effectiveResourceMode.toFloat()
    val key = DimenCache.buildKey(
        effectiveValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        afterScreenDecor, DimenCache.CalcType.PERCENT, effectiveQualifier,
        Inverter.DEFAULT, forceInvert, DimenCache.ValueType.PX, targetDpValue
    )
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    // The fallback receiver is converted to pixels using the current density, so it is in the same
    // unit as the Px result. For example, 10.dp at a density of 2.0 becomes 20f.
    return rememberPercentPxFromDp(key, stamp, context, density, effectiveValue, config, effectiveQualifier, Inverter.DEFAULT, afterScreenDecor, forceInvert, targetDpValue, effectiveMode, with(density) { this@psdpModePlainPx.toPx() })
}

/**
 * The Int receiver is read as a plain dp count and becomes a Float value only when the mode does
 * not match.
 */
@Composable
fun Int.phdpMode(
    effectiveResourceMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    afterScreenDecor: Boolean = false,
    forceInvert: Boolean = false,
    targetDpValue: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val effectiveMode = getCurrentUiModeType() == mode
    // A supplied qualifier is honored only when the mode matches; otherwise HEIGHT is forced
    // regardless of the argument. The Dp overload below instead applies the argument in both
    // cases.
    val effectiveQualifier = if (effectiveMode) qualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val effectiveValue = if (effectiveMode) effectiveResourceMode.toFloat() else this.toFloat()
    val key = DimenCache.buildKey(
        effectiveValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        afterScreenDecor, DimenCache.CalcType.PERCENT, effectiveQualifier,
        Inverter.DEFAULT, forceInvert, DimenCache.ValueType.DP, targetDpValue
    )
    val stamp = layoutRememberStamp(config, context)
    return rememberPercentDp(key, stamp, context, effectiveValue, config, effectiveQualifier, Inverter.DEFAULT, afterScreenDecor, forceInvert, targetDpValue)
}

@Composable
fun Int.phdpModePx(
    effectiveResourceMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    afterScreenDecor: Boolean = false,
    forceInvert: Boolean = false,
    targetDpValue: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val effectiveMode = getCurrentUiModeType() == mode
    // The qualifier is chosen the same way as in Int.phdpMode, so a non-matching mode always
    // computes against HEIGHT.
    val effectiveQualifier = if (effectiveMode) qualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val effectiveValue = if (effectiveMode) effectiveResourceMode.toFloat() else this.toFloat()
    val key = DimenCache.buildKey(
        effectiveValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        afterScreenDecor, DimenCache.CalcType.PERCENT, effectiveQualifier,
        Inverter.DEFAULT, forceInvert, DimenCache.ValueType.PX, targetDpValue
    )
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    return rememberPercentPxFromDp(key, stamp, context, density, effectiveValue, config, effectiveQualifier, Inverter.DEFAULT, afterScreenDecor, forceInvert, targetDpValue)
}

/**
 * This has the same flow as Dp.psdpMode, except that a null qualifier falls back to HEIGHT rather
 * than SMALL_WIDTH.
 */
@Composable
fun Dp.phdpMode(
    effectiveResourceMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    afterScreenDecor: Boolean = false,
    forceInvert: Boolean = false,
    targetDpValue: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val effectiveMode = getCurrentUiModeType() == mode
    val effectiveQualifier = qualifier ?: DpQualifier.HEIGHT
    val effectiveValue = if (effectiveMode) effectiveResourceMode.toFloat() else this.value
    val key = DimenCache.buildKey(
        effectiveValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        afterScreenDecor, DimenCache.CalcType.PERCENT, effectiveQualifier,
        Inverter.DEFAULT, forceInvert, DimenCache.ValueType.DP, targetDpValue
    )
    val stamp = layoutRememberStamp(config, context)
    return rememberPercentDp(key, stamp, context, effectiveValue, config, effectiveQualifier, Inverter.DEFAULT, afterScreenDecor, forceInvert, targetDpValue)
}

/**
 * This is the pixel form of Dp.phdpMode: it uses the same value and qualifier rules, a PX-typed
 * key and a density-aware stamp, and it returns a Float.
 */
@Composable
fun Dp.phdpModePx(
    effectiveResourceMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    afterScreenDecor: Boolean = false,
    forceInvert: Boolean = false,
    targetDpValue: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val effectiveMode = getCurrentUiModeType() == mode
    val effectiveQualifier = qualifier ?: DpQualifier.HEIGHT
    val effectiveValue = if (effectiveMode) effectiveResourceMode.toFloat() else this.value
    val key = DimenCache.buildKey(
        effectiveValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        afterScreenDecor, DimenCache.CalcType.PERCENT, effectiveQualifier,
        Inverter.DEFAULT, forceInvert, DimenCache.ValueType.PX, targetDpValue
    )
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    return rememberPercentPxFromDp(key, stamp, context, density, effectiveValue, config, effectiveQualifier, Inverter.DEFAULT, afterScreenDecor, forceInvert, targetDpValue)
}
