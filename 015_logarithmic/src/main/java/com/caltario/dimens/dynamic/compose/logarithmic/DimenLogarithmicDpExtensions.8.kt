package com.caltario.dimens.dynamic.compose.logarithmic

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// ================================================================
// Height-based Qualifier Expressions
// ================================================================
// Picks [hUpper] when the value of [qualifier] reaches [threshold], otherwise [h],
// and scales the picked value logarithmically against [DpQualifier.HEIGHT] unless
// another reference qualifier is given.

/**
 * Returns a logarithmically scaled dp value, switching from the base value to the upper value
 * once the qualifier reaches the threshold.
 *
 * @param h         Base value used while the qualifier is below [threshold].
 * @param hUpper    Value used once the qualifier reaches [threshold].
 * @param qualifier The screen qualifier compared against [threshold].
 * @param threshold The qualifier value at which [hUpper] is used instead of [h].
 * @param baseRef   Reference qualifier for the scaling. Uses height by default.
 * @param inverse   Inverse flag forwarded to the cache key and the calculation.
 * @param clamp     Clamp flag forwarded to the cache key and the calculation.
 * @param refBase   Optional reference value forwarded to the cache key and the calculation.
 */
@Composable
fun loghdpQualifier(
    h: Dp,
    hUpper: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseRef: DpQualifier? = null,
    inverse: Boolean = false,
    clamp: Boolean = false,
    refBase: Float? = null
): Float {
    // Reading the composition locals here means a configuration change recomposes this call and
    // feeds the new screen values into the threshold check.
    val refConfiguration = LocalConfiguration.current
    val context = LocalContext.current

    // The check is >=, so a qualifier value equal to the threshold already picks hUpper. With
    // threshold 600, a value of 600 gives hUpper and 599 gives h. h is a Dp, so its raw value is
    // taken.
    val finalDp = if (getQualifierValue(qualifier, refConfiguration) >= threshold.toFloat()) hUpper.toFloat() else h.value
    val finalRef = baseRef ?: DpQualifier.HEIGHT

    // True only in landscape. It goes into the cache key, so portrait and landscape results are
    // cached apart even for the same value and reference.
    val isPOrientation = refConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Every input that changes the result is in the key, including ValueType.DP. A px call with
    // the same arguments gets a separate entry.
    val cacheKey = DimenCache.buildKey(finalDp, isPOrientation, inverse, DimenCache.CalcType.LOGARITHMIC, finalRef, Inverter.DEFAULT, clamp, DimenCache.ValueType.DP, refBase)
    // The remembered value is recomputed when this stamp of configuration and context changes, for
    // example on rotation or resize.
    val baseRemember = layoutRememberStamp(refConfiguration, context)
    return rememberLogarithmicDp(cacheKey, baseRemember, context, finalDp, refConfiguration, finalRef, Inverter.DEFAULT, inverse, clamp, refBase)
}

/**
 * Returns a logarithmically scaled px value, switching from the base value to the upper value
 * once the qualifier reaches the threshold.
 * Inputs are **DP** values which are converted to PX.
 *
 * @param h         Base value in dp, used while the qualifier is below [threshold].
 * @param hUpper    Value in dp, used once the qualifier reaches [threshold].
 * @param qualifier The screen qualifier compared against [threshold].
 * @param threshold The qualifier value at which [hUpper] is used instead of [h].
 * @param baseRef   Reference qualifier for the scaling. Uses height by default.
 * @param inverse   Inverse flag forwarded to the cache key and the calculation.
 * @param clamp     Clamp flag forwarded to the cache key and the calculation.
 * @param refBase   Optional reference value forwarded to the cache key and the calculation.
 */
@Composable
fun loghdpQualifierPx(
    h: Dp,
    hUpper: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseRef: DpQualifier? = null,
    inverse: Boolean = false,
    clamp: Boolean = false,
    refBase: Float? = null
): Float {
    val refConfiguration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // Same >= rule as the dp variant. finalDp is still in dp here and is turned into px by the
    // callee.
    val finalDp = if (getQualifierValue(qualifier, refConfiguration) >= threshold.toFloat()) hUpper.toFloat() else h.value
    val finalRef = baseRef ?: DpQualifier.HEIGHT

    val isPOrientation = refConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.PX keeps this entry apart from the dp result of the same value.
    val cacheKey = DimenCache.buildKey(finalDp, isPOrientation, inverse, DimenCache.CalcType.LOGARITHMIC, finalRef, Inverter.DEFAULT, clamp, DimenCache.ValueType.PX, refBase)
    // The px stamp wraps the layout stamp with density, so a density change alone also invalidates
    // the remembered px value.
    val baseRemember = pxRememberStamp(layoutRememberStamp(refConfiguration, context), density)
    return rememberLogarithmicPxFromDp(cacheKey, baseRemember, context, density, finalDp, refConfiguration, finalRef, Inverter.DEFAULT, inverse, clamp, refBase)
}

/**
 * Returns a logarithmically scaled dp value of [hUpper], together with whether the qualifier
 * reached the threshold and the plain base value [h] for the case where it did not.
 *
 * @param h         Plain base value handed over for the case below [threshold].
 * @param hUpper    Value that is scaled logarithmically.
 * @param qualifier The screen qualifier compared against [threshold].
 * @param threshold The qualifier value that is compared against.
 * @param baseRef   Reference qualifier for the scaling. Uses height by default.
 * @param inverse   Inverse flag forwarded to the cache key and the calculation.
 * @param clamp     Clamp flag forwarded to the cache key and the calculation.
 * @param refBase   Optional reference value forwarded to the cache key and the calculation.
 */
@Composable
fun loghdpQualifierPlain(
    h: Dp,
    hUpper: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseRef: DpQualifier? = null,
    inverse: Boolean = false,
    clamp: Boolean = false,
    refBase: Float? = null
): Float {
    val refConfiguration = LocalConfiguration.current
    val context = LocalContext.current

    // Only evaluated, not applied. The dp result stays the scaled hUpper, and condPred goes with
    // it.
    val condPred = getQualifierValue(qualifier, refConfiguration) >= threshold.toFloat()
    // Always hUpper, whatever condPred is. The cache key and the scaling see only hUpper, and the
    // choice against h is left to the callee through condPred and h.
    val finalDp = hUpper.toFloat()
    val finalRef = baseRef ?: DpQualifier.HEIGHT

    val isPOrientation = refConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(finalDp, isPOrientation, inverse, DimenCache.CalcType.LOGARITHMIC, finalRef, Inverter.DEFAULT, clamp, DimenCache.ValueType.DP, refBase)
    val baseRemember = layoutRememberStamp(refConfiguration, context)
    return rememberLogarithmicDp(cacheKey, baseRemember, context, finalDp, refConfiguration, finalRef,
        Inverter.DEFAULT, inverse, clamp, refBase, condPred, h)
}

/**
 * Returns a logarithmically scaled px value of [hUpper], together with whether the qualifier
 * reached the threshold and the plain base value [h] in px for the case where it did not.
 *
 * @param h         Plain base value in dp, handed over in px for the case below [threshold].
 * @param hUpper    Value in dp that is scaled logarithmically.
 * @param qualifier The screen qualifier compared against [threshold].
 * @param threshold The qualifier value that is compared against.
 * @param baseRef   Reference qualifier for the scaling. Uses height by default.
 * @param inverse   Inverse flag forwarded to the cache key and the calculation.
 * @param clamp     Clamp flag forwarded to the cache key and the calculation.
 * @param refBase   Optional reference value forwarded to the cache key and the calculation.
 */
@Composable
fun loghdpQualifierPlainPx(
    h: Dp,
    hUpper: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseRef: DpQualifier? = null,
    inverse: Boolean = false,
    clamp: Boolean = false,
    refBase: Float? = null
): Float {
    val refConfiguration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val condPred = getQualifierValue(qualifier, refConfiguration) >= threshold.toFloat()
    // The key is built from hUpper only, so both outcomes of condPred share one cache entry per
    // hUpper.
    val finalDp = hUpper.toFloat()
    val finalRef = baseRef ?: DpQualifier.HEIGHT

    val isPOrientation = refConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(finalDp, isPOrientation, inverse, DimenCache.CalcType.LOGARITHMIC, finalRef, Inverter.DEFAULT, clamp, DimenCache.ValueType.PX, refBase)
    val baseRemember = pxRememberStamp(layoutRememberStamp(refConfiguration, context), density)
    // with(density) is needed for h.toPx(). h goes over already in px, while hUpper stays in dp
    // for the callee to convert.
    return with(density) { rememberLogarithmicPxFromDp(cacheKey, baseRemember, context, density, finalDp, refConfiguration, finalRef,
        Inverter.DEFAULT, inverse, clamp, refBase, condPred, h.toPx()) }
}

// ================================================================
// Width-based Qualifier Expressions
// ================================================================

/**
 * Returns a logarithmically scaled dp value, switching from the base value to the upper value
 * once the qualifier reaches the threshold.
 *
 * @param h         Base value used while the qualifier is below [threshold].
 * @param hUpper    Value used once the qualifier reaches [threshold].
 * @param qualifier The screen qualifier compared against [threshold].
 * @param threshold The qualifier value at which [hUpper] is used instead of [h].
 * @param baseRef   Reference qualifier for the scaling, only used once [threshold] is reached.
 *                  Otherwise width is used.
 * @param inverse   Inverse flag forwarded to the cache key and the calculation.
 * @param clamp     Clamp flag forwarded to the cache key and the calculation.
 * @param refBase   Optional reference value forwarded to the cache key and the calculation.
 */
@Composable
fun logwdpQualifier(
    h: Number,
    hUpper: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseRef: DpQualifier? = null,
    inverse: Boolean = false,
    clamp: Boolean = false,
    refBase: Float? = null
): Float {
    val refConfiguration = LocalConfiguration.current
    val context = LocalContext.current
    // condPred drives both the value and the reference below, so both switch at the same
    // threshold.
    val condPred = getQualifierValue(qualifier, refConfiguration) >= threshold.toFloat()
    val finalDp = if (condPred) hUpper.toFloat() else h.toFloat()
    // baseRef only applies once the threshold is reached. Below it, width is always the reference,
    // even when baseRef is given. The Dp overload below uses baseRef on both sides.
    val finalRef = if (condPred && baseRef != null) baseRef else DpQualifier.WIDTH
    
    // Same landscape-only flag as the height variants, used only as part of the cache key here.
    val isPOrientation = refConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(finalDp, isPOrientation, inverse, DimenCache.CalcType.LOGARITHMIC, finalRef, Inverter.DEFAULT, clamp, DimenCache.ValueType.DP, refBase)
    val baseRemember = layoutRememberStamp(refConfiguration, context)
    return rememberLogarithmicDp(cacheKey, baseRemember, context, finalDp, refConfiguration, finalRef,
        Inverter.DEFAULT, inverse, clamp, refBase)
}

/**
 * Returns a logarithmically scaled px value, switching from the base value to the upper value
 * once the qualifier reaches the threshold.
 * Inputs are **DP** values which are converted to PX.
 *
 * @param h         Base value in dp, used while the qualifier is below [threshold].
 * @param hUpper    Value in dp, used once the qualifier reaches [threshold].
 * @param qualifier The screen qualifier compared against [threshold].
 * @param threshold The qualifier value at which [hUpper] is used instead of [h].
 * @param baseRef   Reference qualifier for the scaling, only used once [threshold] is reached.
 *                  Otherwise width is used.
 * @param inverse   Inverse flag forwarded to the cache key and the calculation.
 * @param clamp     Clamp flag forwarded to the cache key and the calculation.
 * @param refBase   Optional reference value forwarded to the cache key and the calculation.
 */
@Composable
fun logwdpQualifierPx(
    h: Number,
    hUpper: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseRef: DpQualifier? = null,
    inverse: Boolean = false,
    clamp: Boolean = false,
    refBase: Float? = null
): Float {
    val refConfiguration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val condPred = getQualifierValue(qualifier, refConfiguration) >= threshold.toFloat()
    val finalDp = if (condPred) hUpper.toFloat() else h.toFloat()
    // Same rule as the dp variant: baseRef counts only when condPred is true, otherwise width is
    // used.
    val finalRef = if (condPred && baseRef != null) baseRef else DpQualifier.WIDTH
    
    val isPOrientation = refConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(finalDp, isPOrientation, inverse, DimenCache.CalcType.LOGARITHMIC, finalRef, Inverter.DEFAULT, clamp, DimenCache.ValueType.PX, refBase)
    val baseRemember = pxRememberStamp(layoutRememberStamp(refConfiguration, context), density)
    // The px call returns px converted from finalDp. h and hUpper are read as dp, not px.
    return rememberLogarithmicPxFromDp(cacheKey, baseRemember, context, density, finalDp, refConfiguration, finalRef,
        Inverter.DEFAULT, inverse, clamp, refBase)
}

// ================================================================
// Dp overloads
// ================================================================

@Composable
fun logwdpQualifier(
    h: Dp,
    hUpper: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseRef: DpQualifier? = null,
    inverse: Boolean = false,
    clamp: Boolean = false,
    refBase: Float? = null
): Float {
    val refConfiguration = LocalConfiguration.current
    val context = LocalContext.current

    val finalDp = if (getQualifierValue(qualifier, refConfiguration) >= threshold.toFloat()) hUpper.toFloat() else h.value
    // Unlike the Number overload, baseRef is used on both sides of the threshold and width is only
    // the fallback for null.
    val finalRef = baseRef ?: DpQualifier.WIDTH

    val isP = refConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(finalDp, isP, inverse, DimenCache.CalcType.LOGARITHMIC, finalRef, Inverter.DEFAULT, clamp, DimenCache.ValueType.DP, refBase)
    val baseRemember = layoutRememberStamp(refConfiguration, context)
    return rememberLogarithmicDp(cacheKey, baseRemember, context, finalDp, refConfiguration, finalRef,
        Inverter.DEFAULT, inverse, clamp, refBase)
}

/**
 * The Dp overload takes h.value as dp. It resolves the reference as baseRef or width, independent
 * of the threshold.
 */
@Composable
fun logwdpQualifierPx(
    h: Dp,
    hUpper: Number,
    qualifier: DpQualifier,
    threshold: Number,
    baseRef: DpQualifier? = null,
    inverse: Boolean = false,
    clamp: Boolean = false,
    refBase: Float? = null
): Float {
    val refConfiguration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val finalDp = if (getQualifierValue(qualifier, refConfiguration) >= threshold.toFloat()) hUpper.toFloat() else h.value
    val finalRef = baseRef ?: DpQualifier.WIDTH

    // True only in landscape, and keyed the same way as isPOrientation.
    val isP = refConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key has the same shape as the Number overload, so equal dp values and references share
    // entries across both overloads.
    val cacheKey = DimenCache.buildKey(finalDp, isP, inverse, DimenCache.CalcType.LOGARITHMIC, finalRef, Inverter.DEFAULT, clamp, DimenCache.ValueType.PX, refBase)
    val baseRemember = pxRememberStamp(layoutRememberStamp(refConfiguration, context), density)
    return rememberLogarithmicPxFromDp(cacheKey, baseRemember, context, density, finalDp, refConfiguration, finalRef,
        Inverter.DEFAULT, inverse, clamp, refBase)
}
