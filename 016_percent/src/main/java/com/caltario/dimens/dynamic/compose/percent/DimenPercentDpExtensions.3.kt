/*
 * Turns percentage-style size requests into Dp or pixel Float values for Compose, switching
 * between a base value and an alternate value by orientation or UI mode. Each rotate helper reads
 * Configuration, Context and, for pixels, Density from composition locals. It then decides whether
 * the requested orientation is active and picks the percent and qualifier. Those choices, plus
 * every flag, go into a DimenCache key. A layout stamp from configuration and context, and for
 * pixels a second stamp that adds density, travel with the key to a remember function that
 * produces the value.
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
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Compose helpers that turn percent-based dp and px values into sizes for the
// current screen configuration, orientation and UI mode.

@Composable
fun pwdpScreenPlainPx(defaultDp: Dp, alternateDp: Dp, type: UiModeType, qualifier: DpQualifier, scale: Number): Float {
    // Returns the alternate size in pixels only when the current UI mode equals type and the
    // configuration's qualifier value reaches scale; if either test fails, defaultDp is converted
    // instead.
    val configuration = LocalConfiguration.current
    // toPx runs inside the density scope, so the pixel count follows the current screen density
    // rather than a fixed factor.
    return with(LocalDensity.current) {
        val isUiModeMatch = currentUiModeType == type
        // The test is inclusive: with scale 600, a qualifier value of exactly 600 picks
        // alternateDp, while 599.5 falls back to defaultDp. Scale may be any Number and is widened
        // to Float before comparing.
        val isQualifierMet = getQualifierValue(qualifier, configuration) >= scale.toFloat()
        (if (isUiModeMatch && isQualifierMet) alternateDp else defaultDp).toPx()
    }
}
// Outside the target orientation the base percent and the default qualifier are used.
@Composable fun phdpRotate(hPercent: Int, scale: Number, qualifier: DpQualifier = DpQualifier.HEIGHT, orientation: Orientation = Orientation.LANDSCAPE, pageUsesImperialBaseline: Boolean = false, userBiasLeans24Zone: Boolean = false, breakpointOverride: Float? = null): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Only LANDSCAPE and PORTRAIT can ever match. Any other Orientation value always takes the
    // hPercent branch, and so does a configuration orientation that is neither landscape nor
    // portrait.
    val isTargetOrientation = when (orientation) { Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE; Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT; else -> false }
    // Example: hPercent 30, scale 50, LANDSCAPE target. On a landscape device the percent is 50
    // with the caller's qualifier; after rotating to portrait it becomes 30 with HEIGHT.
    val pickedHPercent = if (isTargetOrientation) scale.toFloat() else hPercent.toFloat(); val pickedQualifier = if (isTargetOrientation) qualifier else DpQualifier.HEIGHT
    // The key records the device's actual landscape state, not whether the target matched, plus
    // every input that shapes the result. Each orientation and each dp or px request therefore
    // gets its own entry.
    val cacheKey = DimenCache.buildKey(pickedHPercent, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, pageUsesImperialBaseline, CalcType.PERCENT, pickedQualifier, Inverter.DEFAULT, userBiasLeans24Zone, ValueType.DP, breakpointOverride)
    val layoutRememberStamp = layoutRememberStamp(configuration, context)
    // The same picked percent and qualifier that built the key are forwarded here, so the cached
    // entry and the computation it stands for always describe the same request.
    return rememberPercentDp(cacheKey, layoutRememberStamp, context, pickedHPercent, configuration, pickedQualifier, Inverter.DEFAULT, pageUsesImperialBaseline, userBiasLeans24Zone, breakpointOverride)
}
/**
 * Pixel twin of the Int phdpRotate, with the same orientation choice and fallback to HEIGHT. The
 * key is tagged ValueType.PX, and the Float comes from rememberPercentPxFromDp.
 */
@Composable fun phdpRotatePx(hPercent: Int, scale: Number, qualifier: DpQualifier = DpQualifier.HEIGHT, orientation: Orientation = Orientation.LANDSCAPE, pageUsesImperialBaseline: Boolean = false, userBiasLeans24Zone: Boolean = false, breakpointOverride: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val pickedPercentagePoints = if (isTargetOrientation) scale.toFloat() else hPercent.toFloat()
    val pickedDpQualifier = if (isTargetOrientation) qualifier else DpQualifier.HEIGHT
    // ValueType.PX keeps these entries apart from the Dp results produced with otherwise identical
    // arguments.
    val cacheKey = DimenCache.buildKey(
        pickedPercentagePoints,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        pageUsesImperialBaseline,
        CalcType.PERCENT,
        pickedDpQualifier,
        Inverter.DEFAULT,
        userBiasLeans24Zone,
        ValueType.PX,
        breakpointOverride,
    )
    val layoutRememberStamp = layoutRememberStamp(configuration, context)
    // The pixel stamp is built from the layout stamp together with the current density, so pixel
    // results depend on density as well as on layout.
    val pxRememberStamp = pxRememberStamp(layoutRememberStamp, density)
    return rememberPercentPxFromDp(
        cacheKey,
        pxRememberStamp,
        context,
        density,
        pickedPercentagePoints,
        configuration,
        pickedDpQualifier,
        Inverter.DEFAULT,
        pageUsesImperialBaseline,
        userBiasLeans24Zone,
        breakpointOverride,
    )
}
/**
 * In this overload, hPercent's raw number is read as the base percent rather than as a length, so
 * 25.dp means 25 percent. Unlike the Int overload, the caller's qualifier is used in both
 * orientations; only the percent switches.
 */
@Composable
fun phdpRotate(
    hPercent: Dp,
    scale: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    pageUsesImperialBaseline: Boolean = false,
    userBiasLeans24Zone: Boolean = false,
    breakpointOverride: Float? = null,
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: hPercent 40.dp, scale 60, PORTRAIT target. A portrait device yields a percent of
    // 60, and landscape yields 40, both with the same qualifier.
    val effectivePercent = if (isTargetOrientation) scale.toFloat() else hPercent.value

    val cacheKey = DimenCache.buildKey(
        effectivePercent,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        pageUsesImperialBaseline,
        CalcType.PERCENT,
        qualifier,
        Inverter.DEFAULT,
        userBiasLeans24Zone,
        ValueType.DP,
        breakpointOverride,
    )

    val layoutRememberStamp = layoutRememberStamp(configuration, context)

    return rememberPercentDp(
        cacheKey,
        layoutRememberStamp,
        context,
        effectivePercent,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        pageUsesImperialBaseline,
        userBiasLeans24Zone,
        breakpointOverride,
    )
}

/**
 * Pixel form of the Dp overload, with the same percent choice and unchanged qualifier. Density is
 * passed through so the result comes back as a Float in pixels.
 */
@Composable
fun phdpRotatePx(
    hPercent: Dp,
    scale: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    pageUsesImperialBaseline: Boolean = false,
    userBiasLeans24Zone: Boolean = false,
    breakpointOverride: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val effectivePercent = if (isTargetOrientation) scale.toFloat() else hPercent.value
    val cacheKey =
        DimenCache.buildKey(
            effectivePercent,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            pageUsesImperialBaseline,
            CalcType.PERCENT,
            qualifier,
            Inverter.DEFAULT,
            userBiasLeans24Zone,
            ValueType.PX,
            breakpointOverride,
        )

    val layoutRememberStamp = layoutRememberStamp(configuration, context)
    val pxRememberStamp = pxRememberStamp(layoutRememberStamp, density)
    return rememberPercentPxFromDp(
        cacheKey,
        pxRememberStamp,
        context,
        density,
        effectivePercent,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        pageUsesImperialBaseline,
        userBiasLeans24Zone,
        breakpointOverride,
    )
}

/**
 * Always uses scale as the percent. The orientation match and hPercent are not resolved here; both
 * are forwarded to rememberPercentDp, which is left to decide any use of them.
 */
@Composable
fun phdpRotatePlain(
    hPercent: Dp,
    scale: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    pageUsesImperialBaseline: Boolean = false,
    userBiasLeans24Zone: Boolean = false,
    breakpointOverride: Float? = null,
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Because the percent ignores orientation, only the landscape flag inside the key separates
    // the entries for the two orientations.
    val effectivePercent = scale.toFloat()

    val cacheKey = DimenCache.buildKey(
        effectivePercent,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        pageUsesImperialBaseline,
        CalcType.PERCENT,
        qualifier,
        Inverter.DEFAULT,
        userBiasLeans24Zone,
        ValueType.DP,
        breakpointOverride,
    )

    val layoutRememberStamp = layoutRememberStamp(configuration, context)

    return rememberPercentDp(
        cacheKey,
        layoutRememberStamp,
        context,
        effectivePercent,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        pageUsesImperialBaseline,
        userBiasLeans24Zone,
        breakpointOverride,
        isTargetOrientation,
        hPercent,
    )
}

/**
 * Pixel form of phdpRotatePlain. hPercent is converted to pixels with the current density before
 * it is forwarded, so it arrives in the same unit as the Float result.
 */
@Composable
fun phdpRotatePlainPx(
    hPercent: Dp,
    scale: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    pageUsesImperialBaseline: Boolean = false,
    userBiasLeans24Zone: Boolean = false,
    breakpointOverride: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // As in the Dp variant, scale is the percent whatever the orientation; the match flag travels
    // separately as an argument.
    val effectivePercent = scale.toFloat()
    val cacheKey =
        DimenCache.buildKey(
            effectivePercent,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            pageUsesImperialBaseline,
            CalcType.PERCENT,
            qualifier,
            Inverter.DEFAULT,
            userBiasLeans24Zone,
            ValueType.PX,
            breakpointOverride,
        )

    val layoutRememberStamp = layoutRememberStamp(configuration, context)
    val pxRememberStamp = pxRememberStamp(layoutRememberStamp, density)
    return rememberPercentPxFromDp(
        cacheKey,
        pxRememberStamp,
        context,
        density,
        effectivePercent,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        pageUsesImperialBaseline,
        userBiasLeans24Zone,
        breakpointOverride,
        isTargetOrientation,
        with(density) { hPercent.toPx() },
    )
}

/**
 * Width counterpart of the Int phdpRotate. In the target orientation it uses scale and the given
 * qualifier; otherwise it uses wPercent with DpQualifier.WIDTH, which is also the default
 * qualifier.
 */
@Composable
fun pwdpRotate(wPercent: Int, scale: Number, qualifier: DpQualifier = DpQualifier.WIDTH, orientation: Orientation = Orientation.LANDSCAPE, pageUsesImperialBaseline: Boolean = false, userBiasLeans24Zone: Boolean = false, breakpointOverride: Float? = null): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isTargetOrientation = when (orientation) { Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE; Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT; else -> false }
    // Example: wPercent 80, scale 45, LANDSCAPE target. In landscape the percent is 45 with the
    // caller's qualifier; in portrait it is 80 with WIDTH.
    val pickedWPercent = if (isTargetOrientation) scale.toFloat() else wPercent.toFloat(); val pickedQualifier = if (isTargetOrientation) qualifier else DpQualifier.WIDTH
    // Built from the picked values, not the raw arguments, so width requests that resolve to the
    // same percent and qualifier share one cache entry.
    val cacheKey = DimenCache.buildKey(pickedWPercent, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, pageUsesImperialBaseline, CalcType.PERCENT, pickedQualifier, Inverter.DEFAULT, userBiasLeans24Zone, ValueType.DP, breakpointOverride)
    val layoutRememberStamp = layoutRememberStamp(configuration, context)
    return rememberPercentDp(cacheKey, layoutRememberStamp, context, pickedWPercent, configuration, pickedQualifier, Inverter.DEFAULT, pageUsesImperialBaseline, userBiasLeans24Zone, breakpointOverride)
}
