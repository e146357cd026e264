package com.caltario.dimens.dynamic.compose.density

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

/**
 * Returns an `sp` value using density-based scaling with rotate behavior.
 *
 * @param landscapeValue `sp` value applied when the current orientation matches [orientation].
 * @param qualifier Qualifier used when [landscapeValue] applies; otherwise `DpQualifier.SMALL_WIDTH` is used.
 * @param orientation Orientation that triggers [landscapeValue].
 * @param withScale When `true`, applies the global `sp` scale to the computed value.
 * @param withCircumscribedWidth When `true`, aligns the value to circumscribed width in the sp scale.
 * @param withCircumscribedHeight When `true`, aligns the value to circumscribed height in the sp scale.
 * @param limit Upper bound for circumscribed width or height when enabled.
 * @return Computed `sp` value for the current configuration.
 */
@Composable
fun Number.dsspRotate(
    landscapeValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    withCircumscribedWidth: Boolean = false,
    withCircumscribedHeight: Boolean = false,
    limit: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // When orientation is neither LANDSCAPE nor PORTRAIT, landscapeValue is never selected. A
    // configuration orientation that is undefined or square also selects the receiver.
    val invertByOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Example: 16.dsspRotate(20) gives 20 in landscape and 16 in portrait, each then scaled by the
    // density calculation.
    val targetValue = if (invertByOrientation) {
        landscapeValue.toFloat()
    } else {
        this.toFloat()
    }

    // The qualifier argument applies only together with landscapeValue. The receiver value is
    // always calculated with SMALL_WIDTH, so changing qualifier has no effect on that branch.
    val effectiveQualifier = if (invertByOrientation) {
        qualifier
    } else {
        DpQualifier.SMALL_WIDTH
    }

    // The value type is part of the cache key. It keeps sp and px results, and scaled and unscaled
    // results, for the same number from sharing an entry.
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // The key records whether the screen is landscape, not whether landscapeValue was chosen. Each
    // orientation therefore has its own entry even when both resolve to the same number.
    return rememberDensitySp(
        key = DimenCache.buildKey(
            targetValue,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            withCircumscribedWidth,
            CalcType.DENSITY,
            effectiveQualifier,
            Inverter.DEFAULT,
            withCircumscribedHeight,
            valueType,
            limit,
        ),
        layoutStamp = spRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density,
        ),
        context = context,
        density = density,
        targetSpValue = targetValue,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        withCircumscribedWidth = withCircumscribedWidth,
        withCircumscribedHeight = withCircumscribedHeight,
        circumscribedLimit = limit,
    )
}

/**
 * Returns a pixel-based `sp` value using density-based scaling with rotate behavior.
 *
 * @param landscapeValue `sp` value applied when the current orientation matches [orientation].
 * @param qualifier Qualifier used when [landscapeValue] applies; otherwise `DpQualifier.SMALL_WIDTH` is used.
 * @param orientation Orientation that triggers [landscapeValue].
 * @param withScale When `true`, applies the global `sp` scale to the computed value.
 * @param withCircumscribedWidth When `true`, aligns the value to circumscribed width in the sp scale.
 * @param withCircumscribedHeight When `true`, aligns the value to circumscribed height in the sp scale.
 * @param limit Upper bound for circumscribed width or height when enabled.
 * @return Computed pixel value (`px`) for the current configuration.
 */
@Composable
fun Number.dsspRotatePx(
    landscapeValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    withCircumscribedWidth: Boolean = false,
    withCircumscribedHeight: Boolean = false,
    limit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val invertByOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Both branches become Float through Number.toFloat. A Double or Long receiver loses precision
    // beyond Float range.
    val targetValue = if (invertByOrientation) {
        landscapeValue.toFloat()
    } else {
        this.toFloat()
    }

    // As in the sp variant, qualifier is honoured only when landscapeValue is chosen; otherwise
    // SMALL_WIDTH is forced.
    val effectiveQualifier = if (invertByOrientation) {
        qualifier
    } else {
        DpQualifier.SMALL_WIDTH
    }

    // The px value types differ from the sp ones, so this call never reuses a TextUnit result
    // cached by dsspRotate for the same input.
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    return rememberDensitySpPx(
        key = DimenCache.buildKey(
            targetValue,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            withCircumscribedWidth,
            CalcType.DENSITY,
            effectiveQualifier,
            Inverter.DEFAULT,
            withCircumscribedHeight,
            valueType,
            limit,
        ),
        layoutStamp = spRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density,
        ),
        context = context,
        density = density,
        targetSpValue = targetValue,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        withCircumscribedWidth = withCircumscribedWidth,
        withCircumscribedHeight = withCircumscribedHeight,
        circumscribedLimit = limit,
    )
}

/**
 * Returns an `sp` value using density-based scaling with rotate behavior.
 *
 * @param landscapeValue `sp` value applied when the current orientation matches [orientation].
 * @param qualifier Qualifier used for the calculation.
 * @param orientation Orientation that triggers [landscapeValue].
 * @param withScale When `true`, applies the global `sp` scale to the computed value.
 * @param withCircumscribedWidth When `true`, aligns the value to circumscribed width in the sp scale.
 * @param withCircumscribedHeight When `true`, aligns the value to circumscribed height in the sp scale.
 * @param limit Upper bound for circumscribed width or height when enabled.
 * @return Computed `sp` value for the current configuration.
 */
@Composable
fun TextUnit.dsspRotate(
    landscapeValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    withCircumscribedWidth: Boolean = false,
    withCircumscribedHeight: Boolean = false,
    limit: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val invertByOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Only the number of the receiver is taken. Its unit is not read, so an em receiver is treated
    // as that many sp.
    val targetValue = if (invertByOrientation) {
        landscapeValue.toFloat()
    } else {
        this.value
    }

    // Unlike the Number overloads, qualifier applies to both branches here, because the receiver
    // path does not switch to SMALL_WIDTH.
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    return rememberDensitySp(
        key = DimenCache.buildKey(
            targetValue,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            withCircumscribedWidth,
            CalcType.DENSITY,
            qualifier,
            Inverter.DEFAULT,
            withCircumscribedHeight,
            valueType,
            limit,
        ),
        layoutStamp = spRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density,
        ),
        context = context,
        density = density,
        targetSpValue = targetValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        withCircumscribedWidth = withCircumscribedWidth,
        withCircumscribedHeight = withCircumscribedHeight,
        circumscribedLimit = limit,
    )
}

/**
 * Returns a pixel-based `sp` value using density-based scaling with rotate behavior.
 *
 * @param landscapeValue `sp` value applied when the current orientation matches [orientation].
 * @param qualifier Qualifier used for the calculation.
 * @param orientation Orientation that triggers [landscapeValue].
 * @param withScale When `true`, applies the global `sp` scale to the computed value.
 * @param withCircumscribedWidth When `true`, aligns the value to circumscribed width in the sp scale.
 * @param withCircumscribedHeight When `true`, aligns the value to circumscribed height in the sp scale.
 * @param limit Upper bound for circumscribed width or height when enabled.
 * @return Computed pixel value (`px`) for the current configuration.
 */
@Composable
fun TextUnit.dsspRotatePx(
    landscapeValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    withCircumscribedWidth: Boolean = false,
    withCircumscribedHeight: Boolean = false,
    limit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val invertByOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // As in TextUnit.dsspRotate, the receiver contributes its number only, and qualifier applies
    // whichever value is chosen.
    val targetValue = if (invertByOrientation) {
        landscapeValue.toFloat()
    } else {
        this.value
    }

    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    return rememberDensitySpPx(
        key = DimenCache.buildKey(
            targetValue,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            withCircumscribedWidth,
            CalcType.DENSITY,
            qualifier,
            Inverter.DEFAULT,
            withCircumscribedHeight,
            valueType,
            limit,
        ),
        layoutStamp = spRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density,
        ),
        context = context,
        density = density,
        targetSpValue = targetValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        withCircumscribedWidth = withCircumscribedWidth,
        withCircumscribedHeight = withCircumscribedHeight,
        circumscribedLimit = limit,
    )
}

/**
 * Returns an `sp` value computed from [landscapeValue] when the current orientation matches
 * [orientation]; otherwise the receiver is used as the plain fallback.
 *
 * @param landscapeValue `sp` value applied when the current orientation matches [orientation].
 * @param qualifier Qualifier used for the calculation.
 * @param orientation Orientation that triggers [landscapeValue].
 * @param withScale When `true`, applies the global `sp` scale to the computed value.
 * @param withCircumscribedWidth When `true`, aligns the value to circumscribed width in the sp scale.
 * @param withCircumscribedHeight When `true`, aligns the value to circumscribed height in the sp scale.
 * @param limit Upper bound for circumscribed width or height when enabled.
 * @return Computed `sp` value for the current configuration.
 */
@Composable
fun TextUnit.dsspRotatePlain(
    landscapeValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    withCircumscribedWidth: Boolean = false,
    withCircumscribedHeight: Boolean = false,
    limit: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val invertByOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The calculated value always starts from landscapeValue, whatever the orientation. The
    // receiver is not scaled; it is passed through unchanged as the fallback.
    val targetValue = landscapeValue.toFloat()

    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // The key is built from landscapeValue only. The receiver and the selection flag are not part
    // of it, so they travel as the two trailing arguments.
    return rememberDensitySp(
        key = DimenCache.buildKey(
            targetValue,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            withCircumscribedWidth,
            CalcType.DENSITY,
            qualifier,
            Inverter.DEFAULT,
            withCircumscribedHeight,
            valueType,
            limit,
        ),
        layoutStamp = spRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density,
        ),
        context = context,
        density = density,
        targetSpValue = targetValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        withCircumscribedWidth = withCircumscribedWidth,
        withCircumscribedHeight = withCircumscribedHeight,
        circumscribedLimit = limit,
        // Whether the computed value applies, and the plain value used otherwise
        invertByOrientation,
        this,
    )
}

/**
 * Returns a pixel-based `sp` value computed from [landscapeValue] when the current orientation
 * matches [orientation]; otherwise the receiver converted to pixels is used as the plain fallback.
 *
 * @param landscapeValue `sp` value applied when the current orientation matches [orientation].
 * @param qualifier Qualifier used for the calculation.
 * @param orientation Orientation that triggers [landscapeValue].
 * @param withScale When `true`, applies the global `sp` scale to the computed value.
 * @param withCircumscribedWidth When `true`, aligns the value to circumscribed width in the sp scale.
 * @param withCircumscribedHeight When `true`, aligns the value to circumscribed height in the sp scale.
 * @param limit Upper bound for circumscribed width or height when enabled.
 * @return Computed pixel value (`px`) for the current configuration.
 */
@Composable
fun TextUnit.dsspRotatePlainPx(
    landscapeValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    withCircumscribedWidth: Boolean = false,
    withCircumscribedHeight: Boolean = false,
    limit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val invertByOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // As in dsspRotatePlain, only landscapeValue is calculated, and the receiver serves as the
    // unscaled fallback.
    val targetValue = landscapeValue.toFloat()

    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // The fallback pixel value is computed before this call on every composition, even when the
    // calculated value will be used.
    return rememberDensitySpPx(
        key = DimenCache.buildKey(
            targetValue,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            withCircumscribedWidth,
            CalcType.DENSITY,
            qualifier,
            Inverter.DEFAULT,
            withCircumscribedHeight,
            valueType,
            limit,
        ),
        layoutStamp = spRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density,
        ),
        context = context,
        density = density,
        targetSpValue = targetValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        withCircumscribedWidth = withCircumscribedWidth,
        withCircumscribedHeight = withCircumscribedHeight,
        circumscribedLimit = limit,
        // Whether the computed value applies, and the plain pixel value used otherwise
        invertByOrientation,
        with(density) { this@dsspRotatePlainPx.toPx() },
    )
}

/**
 * Returns [landscapeValue] when the current orientation matches [orientation]; otherwise the receiver.
 */
@Composable
fun TextUnit.dsspRotatePlain(
    landscapeValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): TextUnit {
    // This overload does no scaling and touches no cache. It only picks one of two TextUnits by
    // orientation.
    val configuration = LocalConfiguration.current
    val invertByOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The chosen value is returned as given, keeping its own unit.
    return if (invertByOrientation) landscapeValue else this
}

/**
 * Returns [landscapeValue] in pixels when the current orientation matches [orientation];
 * otherwise the receiver in pixels.
 */
@Composable
fun TextUnit.dsspRotatePlainPx(
    landscapeValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): Float {
    // No calculation is done; the chosen TextUnit is converted with the current density and font
    // scale.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val invertByOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Density.toPx on a TextUnit requires an sp unit and fails otherwise. Only the chosen value is
    // converted, so the other one may be in any unit.
    return with(density) {
        if (invertByOrientation) landscapeValue.toPx() else this@dsspRotatePlainPx.toPx()
    }
}

/**
 * Returns [landscapeValue] when the current orientation matches [orientation]; otherwise the receiver.
 */
@Composable
fun TextUnit.dhspRotatePlain(
    landscapeValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): TextUnit {
    // This behaves the same as dsspRotatePlain with a TextUnit argument: a pure orientation switch
    // with no scaling.
    val configuration = LocalConfiguration.current
    val invertByOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (invertByOrientation) landscapeValue else this
}

/**
 * Returns [landscapeValue] in pixels when the current orientation matches [orientation];
 * otherwise the receiver in pixels.
 */
@Composable
fun TextUnit.dhspRotatePlainPx(
    landscapeValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): Float {
    // This behaves the same as dsspRotatePlainPx with a TextUnit argument. The chosen value must
    // be in sp for the conversion to succeed.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val invertByOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return with(density) {
        if (invertByOrientation) landscapeValue.toPx() else this@dhspRotatePlainPx.toPx()
    }
}
