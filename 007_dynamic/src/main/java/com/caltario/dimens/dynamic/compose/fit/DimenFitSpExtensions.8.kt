package com.caltario.dimens.dynamic.compose.fit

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
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

/**
 * Determine [condition], output the receiver or
 * [wideValue] after converting to px according to [basis].
 * - [withScale] is true, use user-set font scale (large font),
 * otherwise use system font scale.
 * - [roundTrip] is false, use "Direct Calculation",
 * true uses "Reverse Calculation".
 * - [clamp] is true, limit by min/max boundaries.
 * - [limit] is only used in "Direct Calculation" mode,
 * controls the length of results in specific environments.
 */
@Composable
fun Number.ftwspQualifierPx(
    wideValue: Number,
    qualifier: DpQualifier,
    condition: Number,
    basis: DpQualifier? = null,
    withScale: Boolean = true,
    roundTrip: Boolean = false,
    clamp: Boolean = false,
    limit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // This is read from the current Configuration, so the same call can choose a different branch
    // after rotation or resize.
    val qualifierValue = getQualifierValue(qualifier, configuration)
    // The comparison is inclusive. With the qualifier at 600 and condition 600, wideValue is used.
    // A qualifier of 599 keeps the receiver.
    val useWideValue = qualifierValue >= condition.toFloat()
    val autoScaledValue = if (useWideValue) wideValue.toFloat() else this.toFloat()
    // The basis argument applies only to wideValue. The receiver is always scaled by WIDTH, so one
    // basis never affects both branches.
    val scaleBasis = if (!useWideValue || basis == null) DpQualifier.WIDTH else basis

    // withScale selects a distinct ValueType. Scaled and unscaled results are therefore stored
    // under different keys.
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // This is fixed here but still part of the key. FIT entries must not collide with other
    // calculation types in DimenCache.
    val calcType = CalcType.FIT
    // This is fixed as well, but is passed both to the key and to the calculation so the two stay
    // consistent.
    val inverter = Inverter.DEFAULT

    // Every input that changes the result is in the key: value, orientation, roundTrip, calcType,
    // basis, inverter, clamp, valueType and limit. A new parameter that affects the output must be
    // added here too.
    val cacheKey = DimenCache.buildKey(
        autoScaledValue,
        isLandscape,
        roundTrip,
        calcType,
        scaleBasis,
        inverter,
        clamp,
        valueType,
        limit,
    )

    // The stamp is kept apart from the key. It tracks configuration and context so remembered
    // values refresh when the screen changes.
    val layoutStamp = layoutRememberStamp(configuration, context)
    // Density is layered onto the layout stamp because a Compose Density carries fontScale. A
    // font-size change alone must refresh sp results.
    val rememberStamp = spRememberStamp(layoutStamp, density)

    return rememberFitSpPx(
        cacheKey = cacheKey,
        stamp = rememberStamp,
        context = context,
        density = density,
        value = autoScaledValue,
        configuration = configuration,
        basis = scaleBasis,
        inverter = inverter,
        withScale = withScale,
        roundTrip = roundTrip,
        clamp = clamp,
        limit = limit,
    )
}

/**
 * Determine [condition], output [narrowValue] or
 * original Sp value after scaling according to [basis].
 * - [withScale] is true, use user-set font scale (large font),
 * otherwise use system font scale.
 * - [roundTrip] is false, use "Direct Calculation",
 * true uses "Reverse Calculation".
 * - [clamp] is true, limit by min/max boundaries.
 * - [limit] is only used in "Direct Calculation" mode,
 * controls the length of results in specific environments.
 */
@Composable
fun TextUnit.ftwspQualifier(
    narrowValue: Number,
    qualifier: DpQualifier,
    condition: Number,
    basis: DpQualifier? = null,
    withScale: Boolean = true,
    roundTrip: Boolean = false,
    clamp: Boolean = false,
    limit: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qualifierValue = getQualifierValue(qualifier, configuration)
    // narrowValue is taken when the qualifier meets or exceeds condition. Otherwise the receiver's
    // raw sp number is scaled.
    val autoScaledValue =
        if (qualifierValue >= condition.toFloat()) narrowValue.toFloat() else this.value
    // Here basis applies to whichever value was picked, not only the narrow one. This differs from
    // the Number receiver variants.
    val scaleBasis = basis ?: DpQualifier.WIDTH

    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.FIT
    val inverter = Inverter.DEFAULT

    val cacheKey = DimenCache.buildKey(
        autoScaledValue,
        isLandscape,
        roundTrip,
        calcType,
        scaleBasis,
        inverter,
        clamp,
        valueType,
        limit,
    )

    val layoutStamp = layoutRememberStamp(configuration, context)
    val rememberStamp = spRememberStamp(layoutStamp, density)

    return rememberFitSp(
        cacheKey = cacheKey,
        stamp = rememberStamp,
        context = context,
        density = density,
        value = autoScaledValue,
        configuration = configuration,
        basis = scaleBasis,
        inverter = inverter,
        withScale = withScale,
        roundTrip = roundTrip,
        clamp = clamp,
        limit = limit,
    )
}

/**
 * Determine [condition], output [narrowValue] or
 * original Sp value after converting to px according to [basis].
 * - [withScale] is true, use user-set font scale (large font),
 * otherwise use system font scale.
 * - [roundTrip] is false, use "Direct Calculation",
 * true uses "Reverse Calculation".
 * - [clamp] is true, limit by min/max boundaries.
 * - [limit] is only used in "Direct Calculation" mode,
 * controls the length of results in specific environments.
 */
@Composable
fun TextUnit.ftwspQualifierPx(
    narrowValue: Number,
    qualifier: DpQualifier,
    condition: Number,
    basis: DpQualifier? = null,
    withScale: Boolean = true,
    roundTrip: Boolean = false,
    clamp: Boolean = false,
    limit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qualifierValue = getQualifierValue(qualifier, configuration)
    val autoScaledValue =
        if (qualifierValue >= condition.toFloat()) narrowValue.toFloat() else this.value
    val scaleBasis = basis ?: DpQualifier.WIDTH

    // The px value types keep px results apart from sp results computed for the same number.
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.FIT
    val inverter = Inverter.DEFAULT

    val cacheKey = DimenCache.buildKey(
        autoScaledValue,
        isLandscape,
        roundTrip,
        calcType,
        scaleBasis,
        inverter,
        clamp,
        valueType,
        limit,
    )

    val layoutStamp = layoutRememberStamp(configuration, context)
    val rememberStamp = spRememberStamp(layoutStamp, density)

    return rememberFitSpPx(
        cacheKey = cacheKey,
        stamp = rememberStamp,
        context = context,
        density = density,
        value = autoScaledValue,
        configuration = configuration,
        basis = scaleBasis,
        inverter = inverter,
        withScale = withScale,
        roundTrip = roundTrip,
        clamp = clamp,
        limit = limit,
    )
}

/**
 * Determine [condition], output fixed [narrowValue]
 * scaled according to [basis], or the receiver when [condition] is met.
 * - [withScale] is true, use user-set font scale (large font),
 * otherwise use system font scale.
 * - [roundTrip] is false, use "Direct Calculation",
 * true uses "Reverse Calculation".
 * - [clamp] is true, limit by min/max boundaries.
 * - [limit] is only used in "Direct Calculation" mode,
 * controls the length of results in specific environments.
 */
@Composable
fun TextUnit.ftwspQualifierPlain(
    narrowValue: Number,
    qualifier: DpQualifier,
    condition: Number,
    basis: DpQualifier? = null,
    withScale: Boolean = true,
    roundTrip: Boolean = false,
    clamp: Boolean = false,
    limit: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // The choice between narrowValue and the receiver does not enter the cache key. It is passed
    // as useDefault together with the receiver as defaultSize.
    val useNarrowValue = getQualifierValue(qualifier, configuration) >= condition.toFloat()
    // The value is converted once to Float, and this same number feeds both the key and the
    // calculation.
    val fixedValue = narrowValue.toFloat()
    val scaleBasis = basis ?: DpQualifier.WIDTH

    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.FIT
    val inverter = Inverter.DEFAULT

    // The key is built from narrowValue alone. Receivers of different sizes that share the same
    // arguments therefore map to one cache entry.
    val cacheKey = DimenCache.buildKey(
        fixedValue,
        isLandscape,
        roundTrip,
        calcType,
        scaleBasis,
        inverter,
        clamp,
        valueType,
        limit,
    )

    val layoutStamp = layoutRememberStamp(configuration, context)
    val rememberStamp = spRememberStamp(layoutStamp, density)

    return rememberFitSp(
        cacheKey = cacheKey,
        stamp = rememberStamp,
        context = context,
        density = density,
        value = fixedValue,
        configuration = configuration,
        basis = scaleBasis,
        inverter = inverter,
        withScale = withScale,
        roundTrip = roundTrip,
        clamp = clamp,
        limit = limit,
        useDefault = useNarrowValue,
        defaultSize = this,
    )
}

/**
 * Determine [condition], output fixed [narrowValue]
 * and convert to px according to [basis], or the receiver in px
 * when [condition] is met.
 * - [withScale] is true, use user-set font scale (large font),
 * otherwise use system font scale.
 * - [roundTrip] is false, use "Direct Calculation",
 * true uses "Reverse Calculation".
 * - [clamp] is true, limit by min/max boundaries.
 * - [limit] is only used in "Direct Calculation" mode,
 * controls the length of results in specific environments.
 */
@Composable
fun TextUnit.ftwspQualifierPlainPx(
    narrowValue: Number,
    qualifier: DpQualifier,
    condition: Number,
    basis: DpQualifier? = null,
    withScale: Boolean = true,
    roundTrip: Boolean = false,
    clamp: Boolean = false,
    limit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // Same inclusive test as the TextUnit variants. When it holds, useDefault is true and the
    // receiver in px is handed over as defaultSize.
    val useNarrowValue = getQualifierValue(qualifier, configuration) >= condition.toFloat()
    // A Long or Double narrowValue loses precision in this Float conversion. The key and the
    // result still agree because both use fixedValue.
    val fixedValue = narrowValue.toFloat()
    val scaleBasis = basis ?: DpQualifier.WIDTH

    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.FIT
    val inverter = Inverter.DEFAULT

    val cacheKey = DimenCache.buildKey(
        fixedValue,
        isLandscape,
        roundTrip,
        calcType,
        scaleBasis,
        inverter,
        clamp,
        valueType,
        limit,
    )

    val layoutStamp = layoutRememberStamp(configuration, context)
    val rememberStamp = spRememberStamp(layoutStamp, density)

    // defaultSize is the receiver converted with the current density, so it is in px like the
    // computed result.
    return rememberFitSpPx(
        cacheKey = cacheKey,
        stamp = rememberStamp,
        context = context,
        density = density,
        value = fixedValue,
        configuration = configuration,
        basis = scaleBasis,
        inverter = inverter,
        withScale = withScale,
        roundTrip = roundTrip,
        clamp = clamp,
        limit = limit,
        useDefault = useNarrowValue,
        defaultSize = with(density) { this@ftwspQualifierPlainPx.toPx() },
    )
}

/**
 * Determine [uiModeType] and [condition], output the receiver or
 * [wideValue] after scaling according to [basis].
 * - [withScale] is true, use user-set font scale (large font),
 * otherwise use system font scale.
 * - [roundTrip] is false, use "Direct Calculation",
 * true uses "Reverse Calculation".
 * - [clamp] is true, limit by min/max boundaries.
 * - [limit] is only used in "Direct Calculation" mode,
 * controls the length of results in specific environments.
 */
@Composable
fun Number.ftsspScreen(
    wideValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    condition: Number,
    basis: DpQualifier? = null,
    withScale: Boolean = true,
    roundTrip: Boolean = false,
    clamp: Boolean = false,
    limit: Float? = null,
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Both tests must pass for wideValue. Because && short-circuits, the qualifier is read only
    // when the current UI mode equals uiModeType.
    val useWideValue =
        getCurrentUiModeType() == uiModeType &&
                getQualifierValue(qualifier, configuration) >= condition.toFloat()
    val autoScaledValue = if (useWideValue) wideValue.toFloat() else this.toFloat()
    // This defaults to SMALL_WIDTH rather than WIDTH, unlike the qualifier-only variants. The
    // receiver branch and a null basis both scale by the smallest width.
    val scaleBasis = if (!useWideValue || basis == null) DpQualifier.SMALL_WIDTH else basis

    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.FIT
    val inverter = Inverter.DEFAULT

    val cacheKey = DimenCache.buildKey(
        autoScaledValue,
        isLandscape,
        roundTrip,
        calcType,
        scaleBasis,
        inverter,
        clamp,
        valueType,
        limit,
    )

    val layoutStamp = layoutRememberStamp(configuration, context)
    val rememberStamp = spRememberStamp(layoutStamp, density)

    return rememberFitSp(
        cacheKey = cacheKey,
        stamp = rememberStamp,
        context = context,
        density = density,
        value = autoScaledValue,
        configuration = configuration,
        basis = scaleBasis,
        inverter = inverter,
        withScale = withScale,
        roundTrip = roundTrip,
        clamp = clamp,
        limit = limit,
    )
}
