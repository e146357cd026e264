package com.caltario.dimens.dynamic.compose.perimeter

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * Perimeter-based dp of this value, or of [p80] (with [p30] as qualifier) once the value of
 * [qualifier] reaches [threshold].
 */
@Composable
@NonRestartableComposable
public fun Number.prsdpQualifier(
    p80: Number,
    qualifier: DpQualifier,
    threshold: Number,
    p30: DpQualifier? = null,
    returnInt: Boolean = false,
    isReverse: Boolean = false,
    baseScreenWidth: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val valueOfQualifier = getQualifierValue(qualifier, configuration)
    // A qualifier value equal to the threshold picks p80. With threshold 600, a value of 600 uses
    // p80 and 599.9 uses this value. Both sides are compared as Float.
    val useLargeValue = valueOfQualifier >= threshold.toFloat()
    val currentValueP = if (useLargeValue) p80.toFloat() else this.toFloat()
    // Below the threshold the qualifier is always SMALL_WIDTH, even when p30 is set. p30 only
    // applies once p80 is chosen, and a null p30 also falls back to SMALL_WIDTH.
    val actualQualifier = if (useLargeValue) (p30 ?: DpQualifier.SMALL_WIDTH) else DpQualifier.SMALL_WIDTH

    // Orientation is in the key so portrait and landscape results are cached separately.
    val isLandscape = (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

    // Every input that changes the result is part of the key: value, orientation, rounding,
    // qualifier, inverter, reverse flag, unit and base width. Calls that differ in any of them do
    // not share a cache entry.
    val key = DimenCache.buildKey(
        currentValueP,
        isLandscape,
        returnInt,
        DimenCache.CalcType.PERIMETER,
        actualQualifier,
        Inverter.DEFAULT,
        isReverse,
        DimenCache.ValueType.DP,
        baseScreenWidth
    )
    // The stamp comes from the configuration and context. When it changes, the remembered value is
    // recomputed rather than reused.
    val layoutStamp = layoutRememberStamp(configuration, context)

    return rememberPerimeterDp(
        key = key,
        stamp = layoutStamp,
        context = context,
        valueP = currentValueP,
        configuration = configuration,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        returnInt = returnInt,
        isReverse = isReverse,
        baseScreenWidth = baseScreenWidth,
    )
}

/** Density-stamped variant of [prsdpQualifier] — returns device pixels. */
@Composable
@NonRestartableComposable
public fun Number.prsdpQualifierPx(
    p80: Number,
    qualifier: DpQualifier,
    threshold: Number,
    p30: DpQualifier? = null,
    returnInt: Boolean = false,
    isReverse: Boolean = false,
    baseScreenWidth: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Identical selection to prsdpQualifier. The two must stay in step or dp and pixel results
    // will diverge.
    val valueOfQualifier = getQualifierValue(qualifier, configuration)
    val useLargeValue = valueOfQualifier >= threshold.toFloat()
    val currentValueP = if (useLargeValue) p80.toFloat() else this.toFloat()
    val actualQualifier = if (useLargeValue) (p30 ?: DpQualifier.SMALL_WIDTH) else DpQualifier.SMALL_WIDTH

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // ValueType.PX keeps pixel results apart from dp results for the same value and qualifier.
    val key = DimenCache.buildKey(
        currentValueP,
        isLandscape,
        returnInt,
        DimenCache.CalcType.PERIMETER,
        actualQualifier,
        Inverter.DEFAULT,
        isReverse,
        DimenCache.ValueType.PX,
        baseScreenWidth,
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    // The pixel stamp also includes density. A density change with no other layout change still
    // invalidates the remembered pixel value.
    val stamp = pxRememberStamp(layoutStamp, density)

    return rememberPerimeterPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        valueP = currentValueP,
        configuration = configuration,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        returnInt = returnInt,
        isReverse = isReverse,
        baseScreenWidth = baseScreenWidth,
    )
}

/** Dp-receiver variant of [prsdpQualifier]; [p30] is used whenever it is set. */
@Composable
@NonRestartableComposable
public fun Dp.prsdpQualifier(
    p80: Number,
    qualifier: DpQualifier,
    threshold: Number,
    p30: DpQualifier? = null,
    returnInt: Boolean = false,
    isReverse: Boolean = false,
    baseScreenWidth: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val valueOfQualifier = getQualifierValue(qualifier, configuration)
    // this.value is the raw dp number of the receiver, so a Dp of 16.dp contributes 16f.
    val currentValueP = if (valueOfQualifier >= threshold.toFloat()) p80.toFloat() else this.value
    // Unlike the Number receiver, p30 applies in both branches here, so the small value is also
    // measured against p30 when it is set.
    val actualQualifier = p30 ?: DpQualifier.SMALL_WIDTH

    val isLandscape = (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

    val key = DimenCache.buildKey(
        currentValueP,
        isLandscape,
        returnInt,
        DimenCache.CalcType.PERIMETER,
        actualQualifier,
        Inverter.DEFAULT,
        isReverse,
        DimenCache.ValueType.DP,
        baseScreenWidth
    )
    val layoutStamp = layoutRememberStamp(configuration, context)

    return rememberPerimeterDp(
        key = key,
        stamp = layoutStamp,
        context = context,
        valueP = currentValueP,
        configuration = configuration,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        returnInt = returnInt,
        isReverse = isReverse,
        baseScreenWidth = baseScreenWidth,
    )
}

/** Dp-receiver variant of [prsdpQualifierPx] — returns device pixels. */
@Composable
@NonRestartableComposable
public fun Dp.prsdpQualifierPx(
    p80: Number,
    qualifier: DpQualifier,
    threshold: Number,
    p30: DpQualifier? = null,
    returnInt: Boolean = false,
    isReverse: Boolean = false,
    baseScreenWidth: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueOfQualifier = getQualifierValue(qualifier, configuration)
    // Same selection as the dp variant. The pixel conversion happens inside
    // rememberPerimeterPxFromDp, not here.
    val currentValueP = if (valueOfQualifier >= threshold.toFloat()) p80.toFloat() else this.value
    val actualQualifier = p30 ?: DpQualifier.SMALL_WIDTH

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        currentValueP,
        isLandscape,
        returnInt,
        DimenCache.CalcType.PERIMETER,
        actualQualifier,
        Inverter.DEFAULT,
        isReverse,
        DimenCache.ValueType.PX,
        baseScreenWidth,
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    // Density is folded into the stamp here because pixel output depends on it while dp output
    // does not.
    val stamp = pxRememberStamp(layoutStamp, density)

    return rememberPerimeterPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        valueP = currentValueP,
        configuration = configuration,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        returnInt = returnInt,
        isReverse = isReverse,
        baseScreenWidth = baseScreenWidth,
    )
}

/**
 * Perimeter-based dp of [p80] when the value of [qualifier] reaches [threshold]; otherwise this
 * Dp is returned unchanged.
 */
@Composable
@NonRestartableComposable
public fun Dp.prsdpQualifierPlain(
    p80: Number,
    qualifier: DpQualifier,
    threshold: Number,
    p30: DpQualifier? = null,
    returnInt: Boolean = false,
    isReverse: Boolean = false,
    baseScreenWidth: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val valueOfQualifier = getQualifierValue(qualifier, configuration)
    val fallback = valueOfQualifier >= threshold.toFloat()
    // The key and calculation always use p80, even below the threshold. The threshold result goes
    // through fallback, and this Dp is passed as defaultWhenPlain for the other case.
    val currentValueP = p80.toFloat()
    val actualQualifier = p30 ?: DpQualifier.SMALL_WIDTH

    val isLandscape = (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

    val key = DimenCache.buildKey(
        currentValueP,
        isLandscape,
        returnInt,
        DimenCache.CalcType.PERIMETER,
        actualQualifier,
        Inverter.DEFAULT,
        isReverse,
        DimenCache.ValueType.DP,
        baseScreenWidth
    )
    val layoutStamp = layoutRememberStamp(configuration, context)

    return rememberPerimeterDp(
        key = key,
        stamp = layoutStamp,
        context = context,
        valueP = currentValueP,
        configuration = configuration,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        returnInt = returnInt,
        isReverse = isReverse,
        baseScreenWidth = baseScreenWidth,
        fallback = fallback,
        defaultWhenPlain = this,
    )
}

/** Density-stamped variant of [prsdpQualifierPlain] — returns device pixels. */
@Composable
@NonRestartableComposable
public fun Dp.prsdpQualifierPlainPx(
    p80: Number,
    qualifier: DpQualifier,
    threshold: Number,
    p30: DpQualifier? = null,
    returnInt: Boolean = false,
    isReverse: Boolean = false,
    baseScreenWidth: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueOfQualifier = getQualifierValue(qualifier, configuration)
    // true once the qualifier value reaches the threshold. It decides between the computed result
    // and the plain default.
    val fallback = valueOfQualifier >= threshold.toFloat()
    // As in the dp variant, p80 always drives the key. The plain default is converted to pixels
    // with the current density, so it is in the same unit as the result.
    val currentValueP = p80.toFloat()
    val actualQualifier = p30 ?: DpQualifier.SMALL_WIDTH

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        currentValueP,
        isLandscape,
        returnInt,
        DimenCache.CalcType.PERIMETER,
        actualQualifier,
        Inverter.DEFAULT,
        isReverse,
        DimenCache.ValueType.PX,
        baseScreenWidth,
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    // The pixel default also depends on density, so the density-aware stamp covers it.
    val stamp = pxRememberStamp(layoutStamp, density)

    return rememberPerimeterPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        valueP = currentValueP,
        configuration = configuration,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        returnInt = returnInt,
        isReverse = isReverse,
        baseScreenWidth = baseScreenWidth,
        fallback = fallback,
        defaultWhenPlain = with(density) { this@prsdpQualifierPlainPx.toPx() },
    )
}

/** Height-based counterpart of [prsdpQualifier]. */
@Composable
@NonRestartableComposable
public fun Number.prhdpQualifier(
    p80: Number,
    qualifier: DpQualifier,
    threshold: Number,
    p30: DpQualifier? = null,
    returnInt: Boolean = false,
    isReverse: Boolean = false,
    baseScreenHeight: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val valueOfQualifier = getQualifierValue(qualifier, configuration)
    // Same threshold rule as the width variant: equal to the threshold counts as reached.
    val useLargeValue = valueOfQualifier >= threshold.toFloat()
    val currentValueP = if (useLargeValue) p80.toFloat() else this.toFloat()
    // HEIGHT replaces SMALL_WIDTH as the default qualifier. p30 still applies only when p80 is
    // chosen.
    val actualQualifier = if (useLargeValue) (p30 ?: DpQualifier.HEIGHT) else DpQualifier.HEIGHT

    val isLandscape = (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

    val key = DimenCache.buildKey(
        currentValueP,
        isLandscape,
        returnInt,
        DimenCache.CalcType.PERIMETER,
        actualQualifier,
        Inverter.DEFAULT,
        isReverse,
        DimenCache.ValueType.DP,
        baseScreenHeight
    )
    val layoutStamp = layoutRememberStamp(configuration, context)

    // The height base goes in through the baseScreenWidth parameter. The key above already
    // includes it, so different heights get different cache entries.
    return rememberPerimeterDp(
        key = key,
        stamp = layoutStamp,
        context = context,
        valueP = currentValueP,
        configuration = configuration,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        returnInt = returnInt,
        isReverse = isReverse,
        baseScreenWidth = baseScreenHeight,
    )
}

/** Density-stamped variant of [prhdpQualifier] — returns device pixels. */
@Composable
@NonRestartableComposable
public fun Number.prhdpQualifierPx(
    p80: Number,
    qualifier: DpQualifier,
    threshold: Number,
    p30: DpQualifier? = null,
    returnInt: Boolean = false,
    isReverse: Boolean = false,
    baseScreenHeight: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueOfQualifier = getQualifierValue(qualifier, configuration)
    val useLargeValue = valueOfQualifier >= threshold.toFloat()
    val currentValueP = if (useLargeValue) p80.toFloat() else this.toFloat()
    // Same qualifier rule as prhdpQualifier, so the dp and pixel variants agree for the same
    // inputs.
    val actualQualifier = if (useLargeValue) (p30 ?: DpQualifier.HEIGHT) else DpQualifier.HEIGHT

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        currentValueP,
        isLandscape,
        returnInt,
        DimenCache.CalcType.PERIMETER,
        actualQualifier,
        Inverter.DEFAULT,
        isReverse,
        DimenCache.ValueType.PX,
        baseScreenHeight,
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    val stamp = pxRememberStamp(layoutStamp, density)

    return rememberPerimeterPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        valueP = currentValueP,
        configuration = configuration,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        returnInt = returnInt,
        isReverse = isReverse,
        baseScreenWidth = baseScreenHeight,
    )
}
