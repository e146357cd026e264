package com.caltario.dimens.dynamic.compose

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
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
 * Combined function for hdpScreen - returns the scaled dp of [hdpDp] when the UI mode and qualifier
 * condition match, otherwise the scaled dp of the receiver
 * REACTIVE VERSION: Includes LocalConfiguration reference to trigger recomposition on config changes
 */
@Composable
@Suppress("UNUSED_PARAMETER")
@NonRestartableComposable
fun Number.hdpScreen(
    hdpDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    largerThan: Number,
    hdpQualifier: DpQualifier? = null,
    useSecondScaling: Boolean = false,
    useRoundScaling: Boolean = false,
    ignoreOverride: Float? = null,
): Dp {
    // The context is needed both for the layout stamp and for the scaling calculation.
    val context = LocalContext.current

    // CRITICAL: Read configuration reactively - triggers recomposition when orientation/size changes
    val configuration = LocalConfiguration.current

    val currentUiMode = getCurrentUiModeType()
    // largerThan is compared as a Float, so Int, Long or Double limits are accepted. A very large
    // Long may lose precision in that conversion.
    val configValue = getQualifierValue(qualifier, configuration)

    // Both conditions must hold, and equality counts as a match. With largerThan = 600 and a
    // qualifier value of 600, hdpDp is chosen. A value of 599.9 or a different UI mode falls back
    // to the receiver.
    val targetValue = if (currentUiMode == uiModeType && configValue >= largerThan.toFloat()) {
        hdpDp.toFloat()
    } else {
        this.toFloat()
    }

    // The hdpQualifier replaces HEIGHT only when the same condition that picked hdpDp holds. When
    // the receiver's value is used, it is always scaled against HEIGHT.
    val targetQualifier = if (currentUiMode == uiModeType && configValue >= largerThan.toFloat() && hdpQualifier != null) {
        hdpQualifier
    } else {
        DpQualifier.HEIGHT
    }

    // SCALED goes into the cache key only. The qualifier is what is passed as jetpackType to the
    // calculation below.
    val jetpackType = DimenCache.CalcType.SCALED
    val jetpackInverter = Inverter.DEFAULT
    // Orientation is part of the cache key, so portrait and landscape results are kept apart.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE


    // Generate cache key
    val cacheKey = DimenCache.buildKey(targetValue,isLandscape,useSecondScaling,jetpackType,targetQualifier,jetpackInverter,useRoundScaling,
        DimenCache.ValueType.DP,ignoreOverride)

    // Remember stamp derived from configuration and context
    val configStamp = layoutRememberStamp(configuration, context)

    // Passing both the key and the stamp ties the remembered result to its inputs and to the
    // current configuration and context.
    return rememberScaledDp(
        key = cacheKey,
        configStamp = configStamp,
        context = context,
        defaultValue = targetValue,
        configuration = configuration,
        jetpackType = targetQualifier,
        jetpackInverter = jetpackInverter,
        useSecondScaling = useSecondScaling,
        useDash = useRoundScaling,
        ignoreOverride = ignoreOverride
    )
}

/**
 * Combined function for hdpScreenPlain - returns [hdpDp] when the UI mode and qualifier
 * condition match, otherwise the receiver, without scaling
 * REACTIVE VERSION: Includes LocalConfiguration reference to trigger recomposition on config changes
 */
@Composable
@Suppress("UNUSED_PARAMETER")
@NonRestartableComposable
fun Dp.hdpScreenPlain(
    hdpDp: Dp,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    largerThan: Number,
): Dp {
    // CRITICAL: Read configuration reactively - triggers recomposition when orientation/size changes
    val configuration = LocalConfiguration.current


    // This overload does no scaling and no caching. It only selects between two Dp values, so
    // reading the configuration is enough to react to size or orientation changes.
    val currentUiMode = getCurrentUiModeType()
    val configValue = getQualifierValue(qualifier, configuration)

    val targetDpValue = if (currentUiMode == uiModeType && configValue >= largerThan.toFloat()) {
        hdpDp
    } else {
        this
    }

    // The chosen Dp is returned exactly as given.
    return targetDpValue
}

/**
 * Combined function for hdpScreen - returns the scaled dp of [hdpDp] when the UI mode and qualifier
 * condition match, otherwise the scaled dp of the receiver
 * REACTIVE VERSION: Includes LocalConfiguration reference to trigger recomposition on config changes
 */
@Composable
@Suppress("UNUSED_PARAMETER")
@NonRestartableComposable
fun Dp.hdpScreen(
    hdpDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    largerThan: Number,
    hdpQualifier: DpQualifier? = null,
    useSecondScaling: Boolean = false,
    useRoundScaling: Boolean = false,
    ignoreOverride: Float? = null,
): Dp {
    val context = LocalContext.current

    // CRITICAL: Read configuration reactively - triggers recomposition when orientation/size changes
    val configuration = LocalConfiguration.current

    val currentUiMode = getCurrentUiModeType()
    val configValue = getQualifierValue(qualifier, configuration)

    val targetValue = if (currentUiMode == uiModeType && configValue >= largerThan.toFloat()) {
        hdpDp.toFloat()
    } else {
        // Dp.value is the raw dp number. For example, 16.dp gives 16f, which is then scaled like a
        // Number receiver.
        this.value
    }

    // Unlike the Number receiver overload, hdpQualifier applies whether or not the condition
    // matched. So the receiver's dp value is also scaled against it when one is given.
    val targetQualifier = hdpQualifier ?: DpQualifier.HEIGHT

    val jetpackType = DimenCache.CalcType.SCALED
    val jetpackInverter = Inverter.DEFAULT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Generate cache key
    val cacheKey = DimenCache.buildKey(targetValue,isLandscape,useSecondScaling,jetpackType,targetQualifier,jetpackInverter,
        useRoundScaling,DimenCache.ValueType.DP,ignoreOverride)

    // Remember stamp derived from configuration and context
    val configStamp = layoutRememberStamp(configuration, context)

    return rememberScaledDp(
        key = cacheKey,
        configStamp = configStamp,
        context = context,
        defaultValue = targetValue,
        configuration = configuration,
        jetpackType = targetQualifier,
        jetpackInverter = jetpackInverter,
        useSecondScaling = useSecondScaling,
        useDash = useRoundScaling,
        ignoreOverride = ignoreOverride
    )
}

/**
 * Combined function for hdpScreenPx - returns the scaled px of [hdpDp] when the UI mode and qualifier
 * condition match, otherwise the scaled px of the receiver
 * REACTIVE VERSION: Includes both density and LocalConfiguration references to trigger recomposition
 */
@Composable
@Suppress("UNUSED_PARAMETER")
@NonRestartableComposable
fun Dp.hdpScreenPx(
    hdpDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    largerThan: Number,
    hdpQualifier: DpQualifier? = null,
    useSecondScaling: Boolean = false,
    useRoundScaling: Boolean = false,
    ignoreOverride: Float? = null,
): Float {
    val context = LocalContext.current

    // CRITICAL: Read both density and configuration reactively - triggers recomposition when either changes
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current


    val currentUiMode = getCurrentUiModeType()
    val configValue = getQualifierValue(qualifier, configuration)

    val targetValue = if (currentUiMode == uiModeType && configValue >= largerThan.toFloat()) {
        hdpDp.toFloat()
    } else {
        // Dp.value is the raw dp number, and it is scaled before being converted to px.
        this.value
    }

    // As in the Dp overload above, hdpQualifier applies to both branches, not only to hdpDp.
    val targetQualifier = hdpQualifier ?: DpQualifier.HEIGHT

    val jetpackType = DimenCache.CalcType.SCALED
    val jetpackInverter = Inverter.DEFAULT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE


    // Generate cache key (with PX value type)
    val cacheKey = DimenCache.buildKey(targetValue,isLandscape,useSecondScaling,jetpackType,targetQualifier,
        jetpackInverter,useRoundScaling,DimenCache.ValueType.PX,ignoreOverride)

    // Remember stamp derived from configuration, context and density
    val configStamp = layoutRememberStamp(configuration, context)
    // The px stamp adds density on top of the layout stamp. A density change then yields a new
    // stamp even when the configuration stamp is unchanged.
    val stamp = pxRememberStamp(configStamp, density)

    // The PX value type in the key keeps this result apart from a DP result built from the same
    // inputs.
    return rememberScaledPxFromDp(
        key = cacheKey,
        stamp = stamp,
        context = context,
        density = density,
        defaultValue = targetValue,
        configuration = configuration,
        jetpackType = targetQualifier,
        jetpackInverter = jetpackInverter,
        useSecondScaling = useSecondScaling,
        useDash = useRoundScaling,
        ignoreOverride = ignoreOverride
    )
}

/**
 * Combined function for hdpScreenPx - returns the scaled px of [hdpDp] when the UI mode and qualifier
 * condition match, otherwise the scaled px of the receiver
 * REACTIVE VERSION: Includes both density and LocalConfiguration references to trigger recomposition
 */
@Composable
@Suppress("UNUSED_PARAMETER")
@NonRestartableComposable
fun Number.hdpScreenPx(
    hdpDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    largerThan: Number,
    hdpQualifier: DpQualifier? = null,
    useSecondScaling: Boolean = false,
    useRoundScaling: Boolean = false,
    ignoreOverride: Float? = null,
): Float {
    // The context is needed for both the layout stamp and the scaling calculation.
    val context = LocalContext.current

    // CRITICAL: Read both density and configuration reactively - triggers recomposition when either changes
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current


    val currentUiMode = getCurrentUiModeType()
    val configValue = getQualifierValue(qualifier, configuration)

    val targetValue = if (currentUiMode == uiModeType && configValue >= largerThan.toFloat()) {
        hdpDp.toFloat()
    } else {
        this.toFloat()
    }

    val targetQualifier = if (currentUiMode == uiModeType && configValue >= largerThan.toFloat() && hdpQualifier != null) {
        hdpQualifier
    } else {
        DpQualifier.HEIGHT
    }

    val jetpackType = DimenCache.CalcType.SCALED
    val jetpackInverter = Inverter.DEFAULT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE


    // Generate cache key (with PX value type)
    val cacheKey = DimenCache.buildKey(targetValue,isLandscape,useSecondScaling,jetpackType,targetQualifier,
        jetpackInverter,useRoundScaling,DimenCache.ValueType.PX,ignoreOverride)

    // Remember stamp derived from configuration, context and density
    val configStamp = layoutRememberStamp(configuration, context)
    // Density is folded into the stamp because the px result depends on it, unlike the dp result.
    val stamp = pxRememberStamp(configStamp, density)

    return rememberScaledPxFromDp(
        key = cacheKey,
        stamp = stamp,
        context = context,
        density = density,
        defaultValue = targetValue,
        configuration = configuration,
        jetpackType = targetQualifier,
        jetpackInverter = jetpackInverter,
        useSecondScaling = useSecondScaling,
        useDash = useRoundScaling,
        ignoreOverride = ignoreOverride
    )
}

/**
 * Combined function for hdpScreenPlain - scales [hdpDp] when the UI mode and qualifier condition
 * match, otherwise passes the receiver through unscaled
 * REACTIVE VERSION: Includes LocalConfiguration reference to trigger recomposition on config changes
 */
@Composable
@Suppress("UNUSED_PARAMETER")
@NonRestartableComposable
fun Dp.hdpScreenPlain(
    hdpDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    largerThan: Number,
    hdpQualifier: DpQualifier? = null,
    useSecondScaling: Boolean = false,
    useRoundScaling: Boolean = false,
    ignoreOverride: Float? = null,
): Dp {
    val context = LocalContext.current

    // CRITICAL: Read configuration reactively - triggers recomposition when orientation/size changes
    val configuration = LocalConfiguration.current

    val currentUiMode = getCurrentUiModeType()
    val configValue = getQualifierValue(qualifier, configuration)

    // This flag, not the cache key, decides between the scaled hdpDp and the plain receiver. The
    // key below is built from hdpDp alone.
    val useHdp = currentUiMode == uiModeType && configValue >= largerThan.toFloat()

    // The value that gets scaled is always hdpDp. The receiver is never scaled here, only passed
    // through when useHdp is false.
    val targetValue = hdpDp.toFloat()

    val targetQualifier = hdpQualifier ?: DpQualifier.HEIGHT

    val jetpackType = DimenCache.CalcType.SCALED
    val jetpackInverter = Inverter.DEFAULT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Generate cache key
    val cacheKey = DimenCache.buildKey(targetValue,isLandscape,useSecondScaling,jetpackType,targetQualifier,jetpackInverter,
        useRoundScaling,DimenCache.ValueType.DP,ignoreOverride)

    // Remember stamp derived from configuration and context
    val configStamp = layoutRememberStamp(configuration, context)

    // The receiver is handed over as the plain value used when the condition does not match
    return rememberScaledDp(
        cacheKey,
        configStamp,
        context,
        targetValue,
        configuration,
        targetQualifier,
        jetpackInverter,
        useSecondScaling,
        useRoundScaling,
        ignoreOverride,
        useHdp,
        this
    )
}

/**
 * Combined function for hdpScreenPlainPx - returns [hdpDp] in px when the UI mode and qualifier
 * condition match, otherwise the receiver in px, without scaling
 * REACTIVE VERSION: Includes both density and LocalConfiguration references to trigger recomposition
 */
@Composable
@Suppress("UNUSED_PARAMETER")
@NonRestartableComposable
fun Dp.hdpScreenPlainPx(
    hdpDp: Dp,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    largerThan: Number,
): Float {
    // CRITICAL: Read both density and configuration reactively - triggers recomposition when either changes
    val configuration = LocalConfiguration.current
    // Density is read here so the px result is recomputed when density changes, even though no
    // scaling is applied.
    val density = LocalDensity.current


    val currentUiMode = getCurrentUiModeType()
    val configValue = getQualifierValue(qualifier, configuration)

    val targetDpValue = if (currentUiMode == uiModeType && configValue >= largerThan.toFloat()) {
        hdpDp
    } else {
        this
    }

    // This is a plain density conversion. For example, 16.dp at density 2.0 gives 32f.
    return with(density) { targetDpValue.toPx() }
}

/**
 * Combined function for hdpScreenPlainPx - scales [hdpDp] to px when the UI mode and qualifier
 * condition match, otherwise returns the receiver converted to px
 * REACTIVE VERSION: Includes both density and LocalConfiguration references to trigger recomposition
 */
@Composable
@Suppress("UNUSED_PARAMETER")
@NonRestartableComposable
fun Dp.hdpScreenPlainPx(
    hdpDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    largerThan: Number,
    hdpQualifier: DpQualifier? = null,
    useSecondScaling: Boolean = false,
    useRoundScaling: Boolean = false,
    ignoreOverride: Float? = null,
): Float {
    val context = LocalContext.current

    // CRITICAL: Read both density and configuration reactively - triggers recomposition when either changes
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current


    val currentUiMode = getCurrentUiModeType()
    val configValue = getQualifierValue(qualifier, configuration)

    // This flag, not the cache key, decides between the scaled hdpDp and the receiver's plain px.
    // The key below does not include the receiver.
    val useHdp = currentUiMode == uiModeType && configValue >= largerThan.toFloat()

    // Only hdpDp is scaled. The receiver bypasses scaling and is converted to px directly with the
    // current density.
    val targetDpValue = hdpDp.toFloat()

    val targetQualifier = hdpQualifier ?: DpQualifier.HEIGHT

    val jetpackType = DimenCache.CalcType.SCALED
    val jetpackInverter = Inverter.DEFAULT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE


    // Generate cache key (with PX value type)
    val cacheKey = DimenCache.buildKey(
        targetDpValue, isLandscape, useSecondScaling,
        jetpackType, targetQualifier, jetpackInverter, useRoundScaling, DimenCache.ValueType.PX, ignoreOverride
    )

    // Remember stamp derived from configuration, context and density
    val configStamp = layoutRememberStamp(configuration, context)
    // The stamp includes density so the remembered px value, including the receiver's px fallback,
    // follows density changes.
    val stamp = pxRememberStamp(configStamp, density)

    // The receiver in px is handed over as the plain value used when the condition does not match
    return rememberScaledPxFromDp(
        cacheKey,
        stamp,
        context,
        density,
        targetDpValue,
        configuration,
        targetQualifier,
        jetpackInverter,
        useSecondScaling,
        useRoundScaling,
        ignoreOverride,
        useHdp,
        with(density) { this@hdpScreenPlainPx.toPx() }
    )
}
