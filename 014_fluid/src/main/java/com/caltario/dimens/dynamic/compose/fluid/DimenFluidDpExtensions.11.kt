/*
 * Composable helpers that choose a base size by checking the current UI mode and a qualifier
 * reading against a threshold, then pass that size to a remembered fluid calculation. Each helper
 * reads the context and configuration from composition locals. It builds a DimenCache key from the
 * chosen value, orientation, flags, qualifier, inverter and value type, and supplies a stamp from
 * layoutRememberStamp, which the px variants wrap with density. The Number and Dp overloads differ
 * in how the receiver becomes a float and in how the target qualifier is picked. The Plain
 * variants always key on the custom value and also pass the match flag and the receiver. Because
 * they read Compose locals, all of these must be called during composition.
 */
package com.caltario.dimens.dynamic.compose.fluid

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

// Composable screen lookups that choose a dp or px value by UI mode and a qualifier threshold.
@Composable
fun Number.fwdpScreen(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    toQualifier: DpQualifier? = null,
    honorInsets: Boolean = false,
    keepAspect: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val ctx = LocalContext.current
    val config = LocalConfiguration.current
    // Both tests must pass to switch. The shared currentUiModeType must equal the requested mode,
    // and the qualifier reading must be at least qualifierValue. With qualifierValue 600, a
    // reading of 600 activates and 599 does not.
    val qualifierMatched = currentUiModeType == uiModeType
    val qualifierActivated = getQualifierValue(qualifier, config) >= qualifierValue.toFloat()
    val shouldFluid = qualifierMatched && qualifierActivated
    // With receiver 16 and customValue 24, a match gives 24 and no match gives 16.
    val resolvedValue = if (shouldFluid) customValue.toFloat() else this.toFloat()
    // Without a match this is always WIDTH, even if toQualifier is given. With a match it is
    // toQualifier, or WIDTH when that is null.
    val chosenQualifier = (if (shouldFluid) toQualifier else DpQualifier.WIDTH) ?: DpQualifier.WIDTH
    // Orientation goes into the key, so landscape and portrait results are cached under different
    // entries.
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The key identifies what is computed, and the layout stamp lets remembered results follow
    // configuration changes.
    return rememberFluidDp(
        DimenCache.buildKey(resolvedValue, isLandscape, honorInsets, DimenCache.CalcType.FLUID, chosenQualifier, inverter, keepAspect, DimenCache.ValueType.DP, customSensitivityK),
        layoutRememberStamp(config, ctx),
        ctx, resolvedValue, config, chosenQualifier, inverter,
        honorInsets, keepAspect, customSensitivityK
    )
}

@Composable
fun Number.fwdpScreenPx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    toQualifier: DpQualifier? = null,
    honorInsets: Boolean = false,
    keepAspect: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val ctx = LocalContext.current
    val config = LocalConfiguration.current
    // Density is read here because both the px stamp and the px result depend on it.
    val density = LocalDensity.current
    val qualifierMatched = currentUiModeType == uiModeType
    val qualifierActivated = getQualifierValue(qualifier, config) >= qualifierValue.toFloat()
    val shouldFluid = qualifierMatched && qualifierActivated
    val resolvedValue = if (shouldFluid) customValue.toFloat() else this.toFloat()
    val chosenQualifier = (if (shouldFluid) toQualifier else DpQualifier.WIDTH) ?: DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // pxRememberStamp combines the layout stamp with density, so a density change alone produces a
    // new stamp. ValueType.PX in the key keeps these entries apart from dp entries for the same
    // value.
    return rememberFluidPxFromDp(
        DimenCache.buildKey(resolvedValue, isLandscape, honorInsets, DimenCache.CalcType.FLUID, chosenQualifier, inverter, keepAspect, DimenCache.ValueType.PX, customSensitivityK),
        pxRememberStamp(layoutRememberStamp(config, ctx), density),
        ctx, density, resolvedValue, config, chosenQualifier, inverter,
        honorInsets, keepAspect, customSensitivityK
    )
}

@Composable
fun Dp.fwdpScreen(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    toQualifier: DpQualifier? = null,
    honorInsets: Boolean = false,
    keepAspect: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val ctx = LocalContext.current
    val config = LocalConfiguration.current
    val qualifierMatched = currentUiModeType == uiModeType
    val qualifierActivated = getQualifierValue(qualifier, config) >= qualifierValue.toFloat()
    val shouldFluid = qualifierMatched && qualifierActivated
    // A Dp receiver contributes its raw value, so 16.dp becomes 16f.
    val resolvedValue = if (shouldFluid) customValue.toFloat() else this.value
    // Unlike the Number overloads, toQualifier applies whether or not the mode and threshold
    // match, and WIDTH is used only when it is null.
    val chosenQualifier = toQualifier ?: DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberFluidDp(
        DimenCache.buildKey(resolvedValue, isLandscape, honorInsets, DimenCache.CalcType.FLUID, chosenQualifier, inverter, keepAspect, DimenCache.ValueType.DP, customSensitivityK),
        layoutRememberStamp(config, ctx),
        ctx, resolvedValue, config, chosenQualifier, inverter,
        honorInsets, keepAspect, customSensitivityK
    )
}

@Composable
fun Dp.fwdpScreenPx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    toQualifier: DpQualifier? = null,
    honorInsets: Boolean = false,
    keepAspect: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val ctx = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val qualifierMatched = currentUiModeType == uiModeType
    val qualifierActivated = getQualifierValue(qualifier, config) >= qualifierValue.toFloat()
    val shouldFluid = qualifierMatched && qualifierActivated
    // As in the dp overload, the receiver's raw dp value is the fallback before the px
    // calculation.
    val resolvedValue = if (shouldFluid) customValue.toFloat() else this.value
    // The chosen qualifier ignores the match result here as well.
    val chosenQualifier = toQualifier ?: DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberFluidPxFromDp(
        DimenCache.buildKey(resolvedValue, isLandscape, honorInsets, DimenCache.CalcType.FLUID, chosenQualifier, inverter, keepAspect, DimenCache.ValueType.PX, customSensitivityK),
        pxRememberStamp(layoutRememberStamp(config, ctx), density),
        ctx, density, resolvedValue, config, chosenQualifier, inverter,
        honorInsets, keepAspect, customSensitivityK
    )
}

// Uses the fluid custom value when UI mode and qualifier match, otherwise the plain receiver.
@Composable
fun Dp.fwdpScreenPlain(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    toQualifier: DpQualifier? = null,
    honorInsets: Boolean = false,
    keepAspect: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val ctx = LocalContext.current
    val config = LocalConfiguration.current
    val qualifierMatched = currentUiModeType == uiModeType
    val qualifierActivated = getQualifierValue(qualifier, config) >= qualifierValue.toFloat()
    // The match result is not used to pick the keyed value. It is passed on as its own argument.
    val useFluid = qualifierMatched && qualifierActivated
    // The key is always built from customValue, whether or not the match holds. The receiver
    // reaches the calculation only as the final argument.
    val resolvedValue = customValue.toFloat()
    val chosenQualifier = toQualifier ?: DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The two extra trailing arguments, useFluid and the receiver, are what distinguish this call
    // from the non-Plain overloads.
    return rememberFluidDp(
        DimenCache.buildKey(resolvedValue, isLandscape, honorInsets, DimenCache.CalcType.FLUID, chosenQualifier, inverter, keepAspect, DimenCache.ValueType.DP, customSensitivityK),
        layoutRememberStamp(config, ctx),
        ctx, resolvedValue, config, chosenQualifier, inverter,
        honorInsets, keepAspect, customSensitivityK,
        useFluid, this
    )
}

// Uses the fluid custom value when UI mode and qualifier match, otherwise the plain receiver in px.
@Composable
fun Dp.fwdpScreenPlainPx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    toQualifier: DpQualifier? = null,
    honorInsets: Boolean = false,
    keepAspect: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val config = LocalConfiguration.current
    val qualifierMatched = currentUiModeType == uiModeType
    val qualifierActivated = getQualifierValue(qualifier, config) >= qualifierValue.toFloat()
    val useFluid = qualifierMatched && qualifierActivated
    // As in the dp Plain variant, the key always uses customValue.
    val resolvedValue = customValue.toFloat()
    val chosenQualifier = toQualifier ?: DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The fallback receiver is converted to px with the current density before it is passed on.
    // For example, 16.dp at density 2.0 becomes 32f.
    return rememberFluidPxFromDp(
        DimenCache.buildKey(resolvedValue, isLandscape, honorInsets, DimenCache.CalcType.FLUID, chosenQualifier, inverter, keepAspect, DimenCache.ValueType.PX, customSensitivityK),
        pxRememberStamp(layoutRememberStamp(config, ctx), density),
        ctx, density, resolvedValue, config, chosenQualifier, inverter,
        honorInsets, keepAspect, customSensitivityK,
        useFluid, with(density) { this@fwdpScreenPlainPx.toPx() }
    )
}
