/*
 * Resolves a dp amount into a screen-percentage size for Compose, as dp or as pixels, and switches
 * to an alternative amount when both the current UI mode and a configuration qualifier reach a
 * threshold. Each function reads the context, configuration and, for pixel results, density from
 * composition locals, then picks the amount and qualifier. It builds a cache key from every input
 * that affects the result and a remember stamp from the configuration. Both go to
 * rememberPercentDp or rememberPercentPxFromDp, which compute and keep the value. The Plain
 * variants always key on the matched amount and pass the match flag and receiver on, so the
 * fallback is chosen downstream.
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
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Screen-percentage dp helpers. They pick a value depending on the current UI mode
// and a qualifier threshold, then remember the result as dp or as pixels.
@Composable
public fun Number.pwdpScreen(whenMatchedDp: Number, uiModeType: UiModeType, qualifier: DpQualifier, value: Number, whenNotMatchedQualifier: DpQualifier? = null, isDivide: Boolean = false, isFillParentIfNegative: Boolean = false, customScale: Float? = null): Float {
    // These composition locals must be read inside composition, which is why every helper here is
    // @Composable.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Both the UI mode and the qualifier must match. For example, with the right mode but a
    // qualifier value of 500 against a threshold of 600, the receiver is used.
    val isMatchedUiMode = getCurrentUiModeType() == uiModeType
    // The comparison is inclusive, so a qualifier value of exactly 600 against a threshold of 600
    // counts as a match.
    val isMatchedQualifier = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val isTargetMatched = isMatchedUiMode && isMatchedQualifier
    // Example: receiver 20, whenMatchedDp 40; a match yields 40, otherwise 20.
    val realDpWithoutPercent = if (isTargetMatched) whenMatchedDp.toFloat() else this.toFloat()
    // On the Number receiver, whenNotMatchedQualifier applies only when the target matched; an
    // unmatched call always measures against WIDTH.
    val realQualifier = if (isTargetMatched) whenNotMatchedQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    // Orientation is part of the key, so portrait and landscape results are cached as separate
    // entries.
    val isTargetOrientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The value type DP in the key keeps this entry apart from the pixel variant built from the
    // same inputs.
    val key = DimenCache.buildKey(realDpWithoutPercent, isTargetOrientation, isDivide, CalcType.PERCENT, realQualifier, Inverter.DEFAULT, isFillParentIfNegative, DimenCache.ValueType.DP, customScale)
    // The stamp comes from the current configuration and context and is handed to the remember
    // helper along with the key.
    val layoutStamp = layoutRememberStamp(configuration, context)
    return rememberPercentDp(key, layoutStamp, context, realDpWithoutPercent, configuration, realQualifier, Inverter.DEFAULT, isDivide, isFillParentIfNegative, customScale)
}

@Composable
public fun Number.pwdpScreenPx(whenMatchedDp: Number, uiModeType: UiModeType, qualifier: DpQualifier, value: Number, whenNotMatchedQualifier: DpQualifier? = null, isDivide: Boolean = false, isFillParentIfNegative: Boolean = false, customScale: Float? = null): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Density is read here because the result is converted to pixels.
    val density = LocalDensity.current
    val isMatchedUiMode = getCurrentUiModeType() == uiModeType
    val isMatchedQualifier = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val isTargetMatched = isMatchedUiMode && isMatchedQualifier
    val realDpWithoutPercent = if (isTargetMatched) whenMatchedDp.toFloat() else this.toFloat()
    // Same qualifier choice as the dp version: WIDTH unless matched and whenNotMatchedQualifier is
    // given.
    val realQualifier = if (isTargetMatched) whenNotMatchedQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val isTargetOrientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // PX in the key separates this entry from the dp result for identical inputs.
    val key = DimenCache.buildKey(realDpWithoutPercent, isTargetOrientation, isDivide, CalcType.PERCENT, realQualifier, Inverter.DEFAULT, isFillParentIfNegative, DimenCache.ValueType.PX, customScale)
    // Density is folded into the layout stamp before it is handed to the remember helper, unlike
    // the dp variants.
    val layoutStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    // The amount is still in dp here; rememberPercentPxFromDp receives density alongside it to
    // produce the pixel Float.
    return rememberPercentPxFromDp(key, layoutStamp, context, density, realDpWithoutPercent, configuration, realQualifier, Inverter.DEFAULT, isDivide, isFillParentIfNegative, customScale)
}

@Composable
public fun Dp.pwdpScreen(whenMatchedDp: Number, uiModeType: UiModeType, qualifier: DpQualifier, value: Number, whenNotMatchedQualifier: DpQualifier? = null, isDivide: Boolean = false, isFillParentIfNegative: Boolean = false, customScale: Float? = null): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isMatchedUiMode = getCurrentUiModeType() == uiModeType
    val isMatchedQualifier = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val isTargetMatched = isMatchedUiMode && isMatchedQualifier
    // The Dp receiver supplies its raw value, so 16.dp falls back to 16f when not matched.
    val realDpWithoutPercent = if (isTargetMatched) whenMatchedDp.toFloat() else this.value
    // Unlike the Number overloads, the Dp overloads use whenNotMatchedQualifier, or WIDTH, whether
    // or not the target matched.
    val realQualifier = whenNotMatchedQualifier ?: DpQualifier.WIDTH
    val isTargetOrientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key uses the selected amount, so the matched and unmatched cases get different entries.
    val key = DimenCache.buildKey(realDpWithoutPercent, isTargetOrientation, isDivide, CalcType.PERCENT, realQualifier, Inverter.DEFAULT, isFillParentIfNegative, DimenCache.ValueType.DP, customScale)
    val layoutStamp = layoutRememberStamp(configuration, context)
    return rememberPercentDp(key, layoutStamp, context, realDpWithoutPercent, configuration, realQualifier, Inverter.DEFAULT, isDivide, isFillParentIfNegative, customScale)
}

@Composable
public fun Dp.pwdpScreenPx(whenMatchedDp: Number, uiModeType: UiModeType, qualifier: DpQualifier, value: Number, whenNotMatchedQualifier: DpQualifier? = null, isDivide: Boolean = false, isFillParentIfNegative: Boolean = false, customScale: Float? = null): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatchedUiMode = getCurrentUiModeType() == uiModeType
    val isMatchedQualifier = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val isTargetMatched = isMatchedUiMode && isMatchedQualifier
    // Same amount selection as Dp.pwdpScreen, using the receiver's raw dp value as the fallback.
    val realDpWithoutPercent = if (isTargetMatched) whenMatchedDp.toFloat() else this.value
    val realQualifier = whenNotMatchedQualifier ?: DpQualifier.WIDTH
    val isTargetOrientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Only the value type PX separates this key from Dp.pwdpScreen's key for the same inputs.
    val key = DimenCache.buildKey(realDpWithoutPercent, isTargetOrientation, isDivide, CalcType.PERCENT, realQualifier, Inverter.DEFAULT, isFillParentIfNegative, DimenCache.ValueType.PX, customScale)
    // Density is added to the stamp here as in the Number pixel variant.
    val layoutStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberPercentPxFromDp(key, layoutStamp, context, density, realDpWithoutPercent, configuration, realQualifier, Inverter.DEFAULT, isDivide, isFillParentIfNegative, customScale)
}

@Composable
public fun Dp.pwdpScreenPlain(whenMatchedDp: Number, uiModeType: UiModeType, qualifier: DpQualifier, value: Number, whenNotMatchedQualifier: DpQualifier? = null, isDivide: Boolean = false, isFillParentIfNegative: Boolean = false, customScale: Float? = null): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isMatchedUiMode = getCurrentUiModeType() == uiModeType
    val isMatchedQualifier = getQualifierValue(qualifier, configuration) >= value.toFloat()
    // The match result is not used to choose the amount here; it is passed to rememberPercentDp
    // instead.
    val matched = isMatchedUiMode && isMatchedQualifier
    // The key always carries whenMatchedDp, so matched and unmatched calls with the same arguments
    // share one key.
    val realDpWithoutPercent = whenMatchedDp.toFloat()
    val realQualifier = whenNotMatchedQualifier ?: DpQualifier.WIDTH
    val isTargetOrientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Orientation, divide and fill flags, and customScale remain in the key as in the other
    // variants.
    val key = DimenCache.buildKey(realDpWithoutPercent, isTargetOrientation, isDivide, CalcType.PERCENT, realQualifier, Inverter.DEFAULT, isFillParentIfNegative, DimenCache.ValueType.DP, customScale)
    val layoutStamp = layoutRememberStamp(configuration, context)
    // The receiver is kept as the plain value when the target is not matched.
    return rememberPercentDp(key, layoutStamp, context, realDpWithoutPercent, configuration, realQualifier, Inverter.DEFAULT, isDivide, isFillParentIfNegative, customScale, matched, this)
}

@Composable
public fun Dp.pwdpScreenPlainPx(whenMatchedDp: Number, uiModeType: UiModeType, qualifier: DpQualifier, value: Number, whenNotMatchedQualifier: DpQualifier? = null, isDivide: Boolean = false, isFillParentIfNegative: Boolean = false, customScale: Float? = null): Float {
    val context = LocalContext.current
    // Density is needed both for the pixel result and to turn the receiver into pixels as a
    // fallback.
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val isMatchedUiMode = getCurrentUiModeType() == uiModeType
    val isMatchedQualifier = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val matched = isMatchedUiMode && isMatchedQualifier
    // As in the dp Plain variant, the percentage amount is always whenMatchedDp and the receiver
    // stays out of the key.
    val realDpWithoutPercent = whenMatchedDp.toFloat()
    val realQualifier = whenNotMatchedQualifier ?: DpQualifier.WIDTH
    val isTargetOrientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(realDpWithoutPercent, isTargetOrientation, isDivide, CalcType.PERCENT, realQualifier, Inverter.DEFAULT, isFillParentIfNegative, DimenCache.ValueType.PX, customScale)
    // The stamp combines the layout stamp with density, as in the other pixel variants.
    val layoutStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    // The fallback receiver is converted with density.toPx, so at density 2 a receiver of 10.dp is
    // passed as 20 pixels.
    return rememberPercentPxFromDp(key, layoutStamp, context, density, realDpWithoutPercent, configuration, realQualifier, Inverter.DEFAULT, isDivide, isFillParentIfNegative, customScale, matched, (density.run { this@pwdpScreenPlainPx.toPx() }))
}
