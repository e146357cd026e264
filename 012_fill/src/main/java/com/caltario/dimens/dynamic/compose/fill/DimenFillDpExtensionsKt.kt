package com.caltario.dimens.dynamic.compose.fill

import android.content.res.Configuration

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// ── Composable-scoped fill helpers (CalcType.FILL) ────────────────────────────────────────────────
//
// When the value of [qualifier] reaches [relative], [qualifiedValue] replaces the receiver.

// ── flhdpQualifier ──────────────────────────────────────────────────────────────────────────────

/** Dp variant. Falls back to [DpQualifier.HEIGHT] when no fill qualifier is given. */
@Composable
fun Dp.flhdpQualifier(
    qualifiedValue: Number,
    qualifier: DpQualifier,
    relative: Number,
    inReverse: DpQualifier? = null,
    ignoreFontScale: Boolean = false,
    ignoreGuard: Boolean = false,
    responsive: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    // The comparison is inclusive, so reaching the threshold exactly already counts. With a
    // qualifier value of 600 and relative 600, qualifiedValue is used. A NaN on either side makes
    // the comparison false, so the receiver is kept.
    val redirect = qualifierValue >= relative.toFloat()
    val number: Float = if (redirect) {
        qualifiedValue.toFloat()
    } else {
        this.value
    }
    // Unlike the Number variants, this fill qualifier does not depend on redirect. inReverse
    // applies to the qualified value and to the receiver alike.
    val newQualifier: DpQualifier = inReverse ?: DpQualifier.HEIGHT

    // Orientation is part of the cache key
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key holds the chosen number, not the receiver, so crossing the threshold moves to a
    // different cache entry. The inverter in the key must stay the same as the one passed below,
    // or the key would describe a different calculation.
    return rememberFillDp(
        key = DimenCache.buildKey(
            number,
            isLandscape,
            ignoreFontScale,
            CalcType.FILL,
            newQualifier,
            Inverter.DEFAULT,
            ignoreGuard,
            ValueType.DP,
            responsive
        ),
        stamp = layoutRememberStamp(configuration, context),
        context = context,
        value = number, config = configuration, qualifier = newQualifier,
        inverter = Inverter.DEFAULT,
        ignoreFontScale = ignoreFontScale,
        ignoreGuard = ignoreGuard,
        responsive = responsive
    )
}

/** Pixel variant. */
@Composable
fun Dp.flhdpQualifierPx(
    qualifiedValue: Number,
    qualifier: DpQualifier,
    relative: Number,
    inReverse: DpQualifier? = null,
    ignoreFontScale: Boolean = false,
    ignoreGuard: Boolean = false,
    responsive: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Density is read here because both the pixel result and its stamp depend on it.
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val redirect = qualifierValue >= relative.toFloat()
    val number: Float = if (redirect) {
        qualifiedValue.toFloat()
    } else {
        this.value
    }
    val newQualifier: DpQualifier = inReverse ?: DpQualifier.HEIGHT

    // Orientation is part of the cache key
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.PX keeps pixel results apart from dp results for the same number. The stamp also
    // includes density, so a density change alone forces a recomputation.
    return rememberFillPxFromDp(
        key = DimenCache.buildKey(
            number,
            isLandscape,
            ignoreFontScale,
            CalcType.FILL,
            newQualifier,
            Inverter.DEFAULT,
            ignoreGuard,
            ValueType.PX,
            responsive
        ),
        stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = number, config = configuration, qualifier = newQualifier,
        inverter = Inverter.DEFAULT,
        ignoreFontScale = ignoreFontScale,
        ignoreGuard = ignoreGuard,
        responsive = responsive
    )
}

/**
 * Plain variant. Always computes from [qualifiedValue] and hands the qualifier check result
 * together with the receiver as [plain] value to the calculation.
 */
@Composable
fun Dp.flhdpQualifierPlain(
    qualifiedValue: Number,
    qualifier: DpQualifier,
    relative: Number,
    inReverse: DpQualifier? = null,
    ignoreFontScale: Boolean = false,
    ignoreGuard: Boolean = false,
    responsive: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val redirect = qualifierValue >= relative.toFloat()
    // The qualified value is always the computed number here. The threshold result only travels as
    // hasPlainCache, so the key stays the same on both sides of the threshold.
    val number: Float = qualifiedValue.toFloat()
    val newQualifier: DpQualifier = inReverse ?: DpQualifier.HEIGHT

    // Orientation is part of the cache key
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The receiver goes in as plain in dp, untouched by the qualifier check. The calculation
    // decides through hasPlainCache whether it is used.
    return rememberFillDp(
        key = DimenCache.buildKey(
            number,
            isLandscape,
            ignoreFontScale,
            CalcType.FILL,
            newQualifier,
            Inverter.DEFAULT,
            ignoreGuard,
            ValueType.DP,
            responsive
        ),
        stamp = layoutRememberStamp(configuration, context),
        context = context,
        value = number, config = configuration, qualifier = newQualifier,
        inverter = Inverter.DEFAULT,
        ignoreFontScale = ignoreFontScale,
        ignoreGuard = ignoreGuard,
        responsive = responsive,
        hasPlainCache = redirect,
        plain = this
    )
}

/** Plain pixel variant. The receiver is converted to pixels as [plain] value. */
@Composable
fun Dp.flhdpQualifierPlainPx(
    qualifiedValue: Number,
    qualifier: DpQualifier,
    relative: Number,
    inReverse: DpQualifier? = null,
    ignoreFontScale: Boolean = false,
    ignoreGuard: Boolean = false,
    responsive: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val redirect = qualifierValue >= relative.toFloat()
    // As in the dp plain variant, the number never switches to the receiver.
    val number: Float = qualifiedValue.toFloat()
    val newQualifier: DpQualifier = inReverse ?: DpQualifier.HEIGHT

    // Orientation is part of the cache key
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // plain is the receiver converted with the current density, so it is in the same unit as the
    // pixel result. For example, 16.dp at density 2.0 gives 32f.
    return rememberFillPxFromDp(
        key = DimenCache.buildKey(
            number,
            isLandscape,
            ignoreFontScale,
            CalcType.FILL,
            newQualifier,
            Inverter.DEFAULT,
            ignoreGuard,
            ValueType.PX,
            responsive
        ),
        stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = number, config = configuration, qualifier = newQualifier,
        inverter = Inverter.DEFAULT,
        ignoreFontScale = ignoreFontScale,
        ignoreGuard = ignoreGuard,
        responsive = responsive,
        hasPlainCache = redirect,
        plain = with(density) { this@flhdpQualifierPlainPx.toPx() }
    )
}

// ── flwdpQualifier ──────────────────────────────────────────────────────────────────────────────

/** Dp variant on a number. Falls back to [DpQualifier.WIDTH]. */
@Composable
fun Number.flwdpQualifier(
    qualifiedValue: Number,
    qualifier: DpQualifier,
    relative: Number,
    inReverse: DpQualifier? = null,
    ignoreFontScale: Boolean = false,
    ignoreGuard: Boolean = false,
    responsive: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    // This uses the same inclusive threshold as the Dp variants. Here the result also decides
    // whether inReverse is honoured at all.
    val flag = qualifierValue >= relative.toFloat()

    val number: Float = if (flag) {
        qualifiedValue.toFloat()
    } else {
        // Number.toFloat rounds large Long or Double receivers to Float precision, and that
        // rounded value is what gets cached.
        this.toFloat()
    }

    // The fill qualifier only applies to the qualified value
    val newQualifier: DpQualifier = if (flag) inReverse ?: DpQualifier.WIDTH else DpQualifier.WIDTH

    // Orientation is part of the cache key
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key holds the qualifier actually chosen. Without a redirect it is always WIDTH, so one
    // receiver shares a cache entry whatever inReverse is.
    return rememberFillDp(
        key = DimenCache.buildKey(
            number,
            isLandscape,
            ignoreFontScale,
            CalcType.FILL,
            newQualifier,
            Inverter.DEFAULT,
            ignoreGuard,
            ValueType.DP,
            responsive
        ),
        stamp = layoutRememberStamp(configuration, context),
        context = context,
        value = number,
        config = configuration,
        qualifier = newQualifier,
        inverter = Inverter.DEFAULT,
        ignoreFontScale = ignoreFontScale,
        ignoreGuard = ignoreGuard,
        responsive = responsive
    )
}

/** Pixel variant on a number. */
@Composable
fun Number.flwdpQualifierPx(
    qualifiedValue: Number,
    qualifier: DpQualifier,
    relative: Number,
    inReverse: DpQualifier? = null,
    ignoreFontScale: Boolean = false,
    ignoreGuard: Boolean = false,
    responsive: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    // The check is inclusive: a qualifier value equal to relative already selects qualifiedValue
    // and allows inReverse.
    val flag = qualifierValue >= relative.toFloat()
    val number: Float = if (flag) {
        qualifiedValue.toFloat()
    } else {
        this.toFloat()
    }

    // The fill qualifier only applies to the qualified value
    val newQualifier: DpQualifier = if (flag) inReverse ?: DpQualifier.WIDTH else DpQualifier.WIDTH

    // Orientation is part of the cache key
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Both the qualifier choice and the number feed the key, so a redirect changes the cache entry
    // even when qualifiedValue equals the receiver.
    return rememberFillPxFromDp(
        key = DimenCache.buildKey(
            number,
            isLandscape,
            ignoreFontScale,
            CalcType.FILL,
            newQualifier,
            Inverter.DEFAULT,
            ignoreGuard,
            ValueType.PX,
            responsive
        ),
        stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = number,
        config = configuration,
        qualifier = newQualifier,
        inverter = Inverter.DEFAULT,
        ignoreFontScale = ignoreFontScale,
        ignoreGuard = ignoreGuard,
        responsive = responsive
    )
}

/** Dp variant. Falls back to [DpQualifier.WIDTH] when no fill qualifier is given. */
@Composable
fun Dp.flwdpQualifier(
    qualifiedValue: Number,
    qualifier: DpQualifier,
    relative: Number,
    inReverse: DpQualifier? = null,
    ignoreFontScale: Boolean = false,
    ignoreGuard: Boolean = false,
    responsive: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    // The same inclusive check applies, but the fill qualifier below is chosen without looking at
    // it.
    val redirect = qualifierValue >= relative.toFloat()
    val number: Float = if (redirect) {
        qualifiedValue.toFloat()
    } else {
        this.value
    }
    val newQualifier: DpQualifier = inReverse ?: DpQualifier.WIDTH

    // Orientation is part of the cache key
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The receiver's dp value and qualifiedValue are cached under one scheme, so a receiver equal
    // to qualifiedValue shares its entry whichever branch chose it.
    return rememberFillDp(
        key = DimenCache.buildKey(
            number,
            isLandscape,
            ignoreFontScale,
            CalcType.FILL,
            newQualifier,
            Inverter.DEFAULT,
            ignoreGuard,
            ValueType.DP,
            responsive
        ),
        stamp = layoutRememberStamp(configuration, context),
        context = context,
        value = number, config = configuration, qualifier = newQualifier,
        inverter = Inverter.DEFAULT,
        ignoreFontScale = ignoreFontScale,
        ignoreGuard = ignoreGuard,
        responsive = responsive
    )
}

/** Pixel variant. */
@Composable
fun Dp.flwdpQualifierPx(
    qualifiedValue: Number,
    qualifier: DpQualifier,
    relative: Number,
    inReverse: DpQualifier? = null,
    ignoreFontScale: Boolean = false,
    ignoreGuard: Boolean = false,
    responsive: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    // NaN in the qualifier value or relative leaves the receiver in place, because every
    // comparison with NaN is false.
    val redirect = qualifierValue >= relative.toFloat()
    val number: Float = if (redirect) {
        qualifiedValue.toFloat()
    } else {
        this.value
    }
    val newQualifier: DpQualifier = inReverse ?: DpQualifier.WIDTH

    // Orientation is part of the cache key
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The pixel stamp wraps the layout stamp, so a configuration change and a density change each
    // invalidate the remembered value.
    return rememberFillPxFromDp(
        key = DimenCache.buildKey(
            number,
            isLandscape,
            ignoreFontScale,
            CalcType.FILL,
            newQualifier,
            Inverter.DEFAULT,
            ignoreGuard,
            ValueType.PX,
            responsive
        ),
        stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = number, config = configuration, qualifier = newQualifier,
        inverter = Inverter.DEFAULT,
        ignoreFontScale = ignoreFontScale,
        ignoreGuard = ignoreGuard,
        responsive = responsive
    )
}
