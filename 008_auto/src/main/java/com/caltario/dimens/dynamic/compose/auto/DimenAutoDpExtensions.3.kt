package com.caltario.dimens.dynamic.compose.auto

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * Returns [platformDp] in px when the current ui mode is [uiModeType] and the [screenPx]
 * qualifier value is at least [windowDp]; otherwise returns this dp in px.
 */
@Composable
fun Dp.awdpScreenPlainPx(
        platformDp: Dp,
        uiModeType: UiModeType,
        screenPx: DpQualifier,
        windowDp: Number,
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val type = getCurrentUiModeType()
    // The value compared depends on which dimension screenPx selects from the current
    // configuration.
    val width = getQualifierValue(screenPx, configuration)
    val typeSuppose = type == uiModeType
    // The threshold is inclusive: a qualifier value of exactly windowDp counts as wide enough.
    // windowDp may be any Number and is compared as a Float.
    val widthDp = width >= windowDp.toFloat()
    // Both the ui mode and the width test must pass to use platformDp. For example, at density 2.0
    // with this = 16.dp and platformDp = 24.dp, a match returns 48f; otherwise the result is 32f.
    return if (typeSuppose && widthDp) with(density) { platformDp.toPx() } else with(density) { this@awdpScreenPlainPx.toPx() }
}

/**
 * Dimension Auto Dp: uses [landscape] with [qualifier] when the device matches [orientation],
 * otherwise this value with [DpQualifier.HEIGHT].
 */
@Composable
fun Int.ahdpRotate(
        landscape: Number,
        qualifier: DpQualifier = DpQualifier.HEIGHT,
        orientation: Orientation = Orientation.LANDSCAPE,
        include24H: Boolean = false,
        isPx: Boolean = false,
        customQualifierValue: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Only LANDSCAPE and PORTRAIT can select the landscape value; any other Orientation always
    // keeps this value and DpQualifier.HEIGHT.
    val isLandscapeOrientation: Boolean = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // For example, 10.ahdpRotate(20) gives a fallback of 20 in a matching orientation and 10
    // otherwise. Because the key includes fallback and effectiveQualifier, the two branches never
    // share a cached entry.
    val fallback = if (isLandscapeOrientation) landscape.toFloat() else this.toFloat()
    // the given qualifier applies only in the matching orientation
    val effectiveQualifier = if (isLandscapeOrientation) qualifier else DpQualifier.HEIGHT

    // Every rotate variant uses Inverter.DEFAULT, and the same inverter goes into both the key and
    // the calculation so the two stay consistent.
    val inverter = Inverter.DEFAULT
    // The orientation flag in the key is the device's real orientation, not
    // isLandscapeOrientation. With orientation = PORTRAIT the two disagree: in portrait
    // isLandscapeOrientation is true while this flag is false.
    val key = DimenCache.buildKey(
            fallback,
            configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE,
            include24H,
            DimenCache.CalcType.AUTO,
            effectiveQualifier,
            inverter,
            isPx,
            DimenCache.ValueType.DP,
            customQualifierValue,
    )

    val stamp = layoutRememberStamp(configuration, context)

    // The orientation choice is already folded into fallback, so the flag passed here is false and
    // the extra dp is 0.dp.
    return rememberAutoDp(
            key,
            stamp,
            context,
            fallback,
            configuration,
            effectiveQualifier,
            inverter,
            include24H,
            isPx,
            customQualifierValue,
            false,
            0.dp,
    )
}

/**
 * Dimension Auto Dp (PX variant): uses [landscape] with [qualifier] when the device matches
 * [orientation], otherwise this value with [DpQualifier.HEIGHT], and returns px.
 */
@Composable
fun Int.ahdpRotatePx(
        landscape: Number,
        qualifier: DpQualifier = DpQualifier.HEIGHT,
        orientation: Orientation = Orientation.LANDSCAPE,
        include24H: Boolean = false,
        isPx: Boolean = false,
        customQualifierValue: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val fallback = if (isLandscape) landscape.toFloat() else this.toFloat()
    val effectiveQualifier = if (isLandscape) qualifier else DpQualifier.HEIGHT
    // Like the dp variant, the key records the real landscape state even when orientation is
    // PORTRAIT.
    val isConfigLandscape = configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // ValueType.PX keeps this px result apart in the cache from a dp result built from the same
    // inputs.
    val key = DimenCache.buildKey(
            fallback,
            isConfigLandscape,
            include24H,
            DimenCache.CalcType.AUTO,
            effectiveQualifier,
            inverter,
            isPx,
            DimenCache.ValueType.PX,
            customQualifierValue,
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    // The px stamp is built from the layout stamp and the current density, so a density change
    // alone also yields a new stamp.
    val pxStamp = pxRememberStamp(layoutStamp, density)
    return rememberAutoPxFromDp(
            key, pxStamp, context, density, fallback, configuration,
            effectiveQualifier, inverter, include24H, isPx, customQualifierValue,
            false, 0f,
    )
}

/**
 * Dimension Auto Dp: uses [landscape] when the device matches [orientation], otherwise this dp,
 * both with [qualifier].
 */
@Composable
fun Dp.ahdpRotate(
        landscape: Number,
        qualifier: DpQualifier = DpQualifier.HEIGHT,
        orientation: Orientation = Orientation.LANDSCAPE,
        include24H: Boolean = false,
        isPx: Boolean = false,
        customQualifierValue: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isLandscapeOrientation: Boolean = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Unlike the Int variants, qualifier applies in both branches. Only the number switches
    // between landscape and this dp's value.
    val fallback = if (isLandscapeOrientation) landscape.toFloat() else this.value

    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
            fallback,
            configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE,
            include24H,
            DimenCache.CalcType.AUTO,
            qualifier,
            inverter,
            isPx,
            DimenCache.ValueType.DP,
            customQualifierValue,
    )

    val stamp = layoutRememberStamp(configuration, context)

    return rememberAutoDp(
            key,
            stamp,
            context,
            fallback,
            configuration,
            qualifier,
            inverter,
            include24H,
            isPx,
            customQualifierValue,
            false,
            0.dp,
    )
}

/**
 * Dimension Auto Dp (PX variant): uses [landscape] when the device matches [orientation],
 * otherwise this dp, both with [qualifier], and returns px.
 */
@Composable
fun Dp.ahdpRotatePx(
        landscape: Number,
        qualifier: DpQualifier = DpQualifier.HEIGHT,
        orientation: Orientation = Orientation.LANDSCAPE,
        include24H: Boolean = false,
        isPx: Boolean = false,
        customQualifierValue: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isLandscapeOrientation: Boolean = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val fallback = if (isLandscapeOrientation) landscape.toFloat() else this.value

    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
            fallback,
            configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE,
            include24H,
            DimenCache.CalcType.AUTO,
            qualifier,
            inverter,
            isPx,
            DimenCache.ValueType.PX,
            customQualifierValue,
    )

    // Same stamp chain as Int.ahdpRotatePx: the layout stamp combined with density.
    val pxStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberAutoPxFromDp(
            key, pxStamp, context, density, fallback, configuration,
            qualifier, inverter, include24H, isPx, customQualifierValue,
            false, 0f,
    )
}

/**
 * Dimension Auto Dp: scales [landscape] with [qualifier]; whether the device matches
 * [orientation] and this dp are passed on to the calculation.
 */
@Composable
fun Dp.ahdpRotatePlain(
        landscape: Number,
        qualifier: DpQualifier = DpQualifier.HEIGHT,
        orientation: Orientation = Orientation.LANDSCAPE,
        include24H: Boolean = false,
        isPx: Boolean = false,
        customQualifierValue: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isLandscapeOrientation: Boolean = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val landscapeValue = landscape.toFloat()

    val inverter = Inverter.DEFAULT
    // The key uses landscapeValue in every orientation. This dp and the orientation match are
    // handed to the calculation separately.
    val key = DimenCache.buildKey(
            landscapeValue,
            configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE,
            include24H,
            DimenCache.CalcType.AUTO,
            qualifier,
            inverter,
            isPx,
            DimenCache.ValueType.DP,
            customQualifierValue,
    )

    val stamp = layoutRememberStamp(configuration, context)

    // Here the orientation match and this dp go to the calculation instead of false and 0.dp. The
    // choice between the two values therefore happens inside rememberAutoDp.
    return rememberAutoDp(
            key,
            stamp,
            context,
            landscapeValue,
            configuration,
            qualifier,
            inverter,
            include24H,
            isPx,
            customQualifierValue,
            isLandscapeOrientation,
            this,
    )
}

/**
 * Dimension Auto Dp (PX variant): scales [landscape] with [qualifier]; whether the device
 * matches [orientation] and this dp in px are passed on to the calculation.
 */
@Composable
fun Dp.ahdpRotatePlainPx(
        landscape: Number,
        qualifier: DpQualifier = DpQualifier.HEIGHT,
        orientation: Orientation = Orientation.LANDSCAPE,
        include24H: Boolean = false,
        isPx: Boolean = false,
        customQualifierValue: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isLandscapeOrientation: Boolean = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val landscapeValue = landscape.toFloat()

    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
            landscapeValue,
            configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE,
            include24H,
            DimenCache.CalcType.AUTO,
            qualifier,
            inverter,
            isPx,
            DimenCache.ValueType.PX,
            customQualifierValue,
    )

    val pxStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    // This dp is converted to px with the current density before it is passed on, matching the px
    // result type.
    return rememberAutoPxFromDp(
            key, pxStamp, context, density, landscapeValue, configuration,
            qualifier, inverter, include24H, isPx, customQualifierValue,
            isLandscapeOrientation, with(density) { this@ahdpRotatePlainPx.toPx() },
    )
}

/**
 * Dimension Auto Dp: uses [landscape] with [qualifier] when the device matches [orientation],
 * otherwise this value with [DpQualifier.WIDTH].
 */
@Composable
fun Int.awdpRotate(
        landscape: Number,
        qualifier: DpQualifier = DpQualifier.WIDTH,
        orientation: Orientation = Orientation.LANDSCAPE,
        include24H: Boolean = false,
        isPx: Boolean = false,
        customQualifierValue: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isLandscapeOrientation: Boolean = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The width counterpart of Int.ahdpRotate. Outside the matching orientation, DpQualifier.WIDTH
    // replaces the given qualifier.
    val fallback = if (isLandscapeOrientation) landscape.toFloat() else this.toFloat()
    // the given qualifier applies only in the matching orientation
    val effectiveQualifier = if (isLandscapeOrientation) qualifier else DpQualifier.WIDTH

    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
            fallback,
            configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE,
            include24H,
            DimenCache.CalcType.AUTO,
            effectiveQualifier,
            inverter,
            isPx,
            DimenCache.ValueType.DP,
            customQualifierValue,
    )

    val stamp = layoutRememberStamp(configuration, context)

    return rememberAutoDp(
            key,
            stamp,
            context,
            fallback,
            configuration,
            effectiveQualifier,
            inverter,
            include24H,
            isPx,
            customQualifierValue,
            false,
            0.dp,
    )
}
