/*
 * Each resolver reads the configuration and context (and, for pixel forms, the density) from
 * composition locals, then decides whether an override applies. It does so by comparing a screen
 * qualifier reading against a threshold; the screen variants also require the current UI mode to
 * match a requested one. From that decision it picks the value and scaling qualifier, builds a
 * DimenCache key and a layout stamp, and hands everything to rememberFluidDp or
 * rememberFluidPxFromDp for the returned float. Dp and Px forms differ only in the key's value
 * type, the density-aware stamp and the density passed along.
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

// Composable fluid-dimension resolvers that turn a value, a qualifier and a
// threshold into a float, in dp or in pixels, with optional screen-mode matching.
@Composable
fun Dp.fwdpQualifierPlain(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    reversed: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null
): Float
{
    // The threshold test is inclusive: a qualifier reading of 600 against threshold 600 sets
    // isOverrideLogic. The flag does not swap the value or qualifier here. It is forwarded with
    // the receiver as originalDp, so rememberFluidDp chooses between value and receiver.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isOverrideLogic = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val valueFloat = value.toFloat()
    // Without calcQualifier, scaling is measured against WIDTH, whereas every screen variant
    // defaults to SMALL_WIDTH.
    val effectiveQualifier = calcQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The key combines value, orientation, reversal, FLUID calculation type, qualifier, inverter,
    // rounding, DP value type and fallback. A change in any of these yields a distinct entry, so
    // portrait and landscape results are kept apart.
    val rememberKey =  DimenCache.buildKey(
        originalValue = valueFloat,
        isLandscape = isLandscape,
        reversed = reversed,
        calcType = DimenCache.CalcType.FLUID,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        isRounded = rounded,
        valueType = DimenCache.ValueType.DP,
        fallback = fallback
    )
    // The stamp is derived from configuration and context and travels with the key into
    // rememberFluidDp.
    val layoutStamp = layoutRememberStamp(configuration, context)
    return rememberFluidDp(
        key = rememberKey,
        stamp = layoutStamp,
        context = context,
        originalValue = valueFloat,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        rounded = rounded,
        fallback = fallback,
        isOverrideLogic = isOverrideLogic,
        originalDp = this
    )
}

/**
 * Pixel counterpart of fwdpQualifierPlain, with the same inclusive threshold test and WIDTH
 * default. Its key uses the PX value type, so it never matches a DP entry built from the same
 * inputs.
 */
@Composable
fun Dp.fwdpQualifierPlainPx(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    reversed: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null
): Float
{
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isOverrideLogic = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val valueFloat = value.toFloat()
    val effectiveQualifier = calcQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val rememberKey =  DimenCache.buildKey(
        originalValue = valueFloat,
        isLandscape = isLandscape,
        reversed = reversed,
        calcType = DimenCache.CalcType.FLUID,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        isRounded = rounded,
        valueType = DimenCache.ValueType.PX,
        fallback = fallback
    )
    // The layout stamp is wrapped with density, so a density change alters the stamp even when the
    // layout configuration stays the same.
    val layoutStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    // The receiver is converted to pixels with the current density before being forwarded as
    // originalPx; for example, 10.dp at density 2.0 becomes 20f.
    return rememberFluidPxFromDp(
        key = rememberKey,
        stamp = layoutStamp,
        context = context,
        density = density,
        originalValue = valueFloat,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        rounded = rounded,
        fallback = fallback,
        isOverrideLogic = isOverrideLogic,
        originalPx = with(density) { this@fwdpQualifierPlainPx.toPx() }
    )
}

// Screen

@Composable
fun Number.fsdpScreen(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    reversed: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null,
): Float
{
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // The override needs both conditions: currentUiModeType must equal uiMode, and the qualifier
    // reading must reach threshold. Example: receiver 16, matchedValue 24, reading 600, threshold
    // 600 and matching mode gives 24f. With threshold 720, or with a different mode, the result
    // falls back to 16f.
    val isOverrideLogic = currentUiModeType == uiMode &&
            getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val originalValueFloat =
        if (isOverrideLogic)
            matchedValue.toFloat()
        else
            this.toFloat()
    // In this Number form, calcQualifier only takes effect together with the override. Otherwise
    // SMALL_WIDTH is used even when calcQualifier is supplied.
    val effectiveQualifier =
        if (isOverrideLogic && calcQualifier != null)
            calcQualifier
        else
            DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val rememberKey =  DimenCache.buildKey(
        originalValue = originalValueFloat,
        isLandscape = isLandscape,
        reversed = reversed,
        calcType = DimenCache.CalcType.FLUID,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        isRounded = rounded,
        valueType = DimenCache.ValueType.DP,
        fallback = fallback
    )
    // No override flag or original receiver is forwarded. The choice is already folded into
    // originalValueFloat and effectiveQualifier, and both are part of the key.
    val layoutStamp = layoutRememberStamp(configuration, context)
    return rememberFluidDp(
        key = rememberKey,
        stamp = layoutStamp,
        context = context,
        originalValue = originalValueFloat,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        rounded = rounded,
        fallback = fallback
    )
}

/**
 * Pixel form of Number.fsdpScreen, with identical value and qualifier selection. It passes density
 * so rememberFluidPxFromDp can yield pixels, and uses a PX key and a density-aware stamp.
 */
@Composable
fun Number.fsdpScreenPx(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    reversed: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null
): Float
{
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Same two-part test as the dp form: with a mismatched mode the threshold is irrelevant and
    // the receiver's number is used.
    val isOverrideLogic = currentUiModeType == uiMode &&
            getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val originalValueFloat =
        if (isOverrideLogic)
            matchedValue.toFloat()
        else
            this.toFloat()
    val effectiveQualifier =
        if (isOverrideLogic && calcQualifier != null)
            calcQualifier
        else
            DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val rememberKey =  DimenCache.buildKey(
        originalValue = originalValueFloat,
        isLandscape = isLandscape,
        reversed = reversed,
        calcType = DimenCache.CalcType.FLUID,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        isRounded = rounded,
        valueType = DimenCache.ValueType.PX,
        fallback = fallback
    )
    // Density is folded into the stamp so pixel results are tied to the density they were computed
    // with.
    val layoutStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFluidPxFromDp(
        key = rememberKey,
        stamp = layoutStamp,
        context = context,
        density = density,
        originalValue = originalValueFloat,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        rounded = rounded,
        fallback = fallback
    )
}

/**
 * Dp-receiver form of the screen resolver. Without an override it uses the receiver's raw dp
 * number. It applies calcQualifier whenever that is non-null, regardless of isOverrideLogic, which
 * differs from the Number form.
 */
@Composable
fun Dp.fsdpScreen(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    reversed: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null
): Float
{
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val isOverrideLogic = currentUiModeType == uiMode &&
            getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // With no override, 12.dp contributes 12f as the original value; with an override,
    // matchedValue replaces it entirely.
    val originalValueFloat =
        if (isOverrideLogic)
            matchedValue.toFloat()
        else
            this.value
    // Because this ignores isOverrideLogic, a non-null calcQualifier also changes the scaling
    // basis when the mode or threshold check fails.
    val effectiveQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val rememberKey =  DimenCache.buildKey(
        originalValue = originalValueFloat,
        isLandscape = isLandscape,
        reversed = reversed,
        calcType = DimenCache.CalcType.FLUID,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        isRounded = rounded,
        valueType = DimenCache.ValueType.DP,
        fallback = fallback
    )
    // The same stamp recipe as the other dp resolvers, so all DP entries share invalidation on
    // configuration changes.
    val layoutStamp = layoutRememberStamp(configuration, context)
    return rememberFluidDp(
        key = rememberKey,
        stamp = layoutStamp,
        context = context,
        originalValue = originalValueFloat,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        rounded = rounded,
        fallback = fallback
    )
}

/**
 * Pixel form of Dp.fsdpScreen: the same selection rules, including calcQualifier applying without
 * the override. It uses a PX key, a density-wrapped stamp and forwards density.
 */
@Composable
fun Dp.fsdpScreenPx(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    reversed: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null
): Float
{
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isOverrideLogic = currentUiModeType == uiMode &&
            getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // The receiver enters as its dp number, not as pixels; conversion to pixels is left to
    // rememberFluidPxFromDp via the passed density.
    val originalValueFloat =
        if (isOverrideLogic)
            matchedValue.toFloat()
        else
            this.value
    val effectiveQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val rememberKey =  DimenCache.buildKey(
        originalValue = originalValueFloat,
        isLandscape = isLandscape,
        reversed = reversed,
        calcType = DimenCache.CalcType.FLUID,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        isRounded = rounded,
        valueType = DimenCache.ValueType.PX,
        fallback = fallback
    )
    // Wrapping the layout stamp with density keeps the dp and px stamps distinct for the same
    // configuration.
    val layoutStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFluidPxFromDp(
        key = rememberKey,
        stamp = layoutStamp,
        context = context,
        density = density,
        originalValue = originalValueFloat,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        rounded = rounded,
        fallback = fallback
    )
}

/**
 * Plain screen form: it applies the same mode-and-threshold test as fsdpScreen. Like
 * fwdpQualifierPlain, it keeps value as the original value and forwards isOverrideLogic and the
 * receiver as originalDp. The choice between them is left to rememberFluidDp.
 */
@Composable
fun Dp.fsdpScreenPlain(
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    reversed: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null,
): Float
{
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // Both conditions are needed here too. A matching mode with reading 480 against threshold 600
    // leaves the flag false.
    val isOverrideLogic = currentUiModeType == uiMode &&
            getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val valueFloat = value.toFloat()
    // Unlike fwdpQualifierPlain, the default basis here is SMALL_WIDTH.
    val effectiveQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val rememberKey =  DimenCache.buildKey(
        originalValue = valueFloat,
        isLandscape = isLandscape,
        reversed = reversed,
        calcType = DimenCache.CalcType.FLUID,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        isRounded = rounded,
        valueType = DimenCache.ValueType.DP,
        fallback = fallback
    )
    // The key reflects only value, not the receiver, while the receiver still reaches
    // rememberFluidDp through originalDp.
    val layoutStamp = layoutRememberStamp(configuration, context)
    return rememberFluidDp(
        key = rememberKey,
        stamp = layoutStamp,
        context = context,
        originalValue = valueFloat,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        reversed = reversed,
        rounded = rounded,
        fallback = fallback,
        isOverrideLogic = isOverrideLogic,
        originalDp = this
    )
}
