/*
 * Composable helpers that turn a text size into a density-scaled `sp` TextUnit or a pixel Float.
 * Each picks between two sizes by the device orientation, the current UI mode type, whether a
 * DpQualifier dimension reaches a threshold, or UI mode and threshold together. A scaled helper
 * reads the configuration, context and density from composition locals and chooses a base number
 * and a qualifier. It builds a DimenCache key from those with the landscape flag, two extra flags,
 * a value type and an optional limit, then passes that key, an sp stamp built on the layout stamp,
 * and the same inputs to rememberDensitySp or rememberDensitySpPx. Px forms mostly mirror the sp
 * forms but use the SP_PX value types and the pixel call. Plain helpers either return one of two
 * TextUnits directly (converted with Density.toPx for pixels), or always compute the alternate
 * value and hand the match flag plus the receiver, or its pixels, to the remember call; no helper
 * keeps state of its own.
 */
package com.caltario.dimens.dynamic.compose.density

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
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
    // The three locals are read on every call: the configuration drives both the orientation test
    // and the key's landscape flag, while the context and density feed the stamp and the
    // computation.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The flag is true only when the device orientation equals the requested one. With the default
    // LANDSCAPE, a landscape device gives true and a portrait device false. An undefined device
    // orientation never matches, and any other Orientation value falls to the else branch, so the
    // receiver is used.
    val invertByOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The base sp number is chosen here: 16.dsspRotate(20) gives a base of 20f on a landscape
    // device and 16f in portrait.
    val targetValue = if (invertByOrientation) {
        landscapeValue.toFloat()
    } else {
        this.toFloat()
    }

    // The caller's qualifier goes only with landscapeValue. When the receiver is used it is scaled
    // against SMALL_WIDTH, so the qualifier argument has no effect outside the matching
    // orientation.
    val effectiveQualifier = if (invertByOrientation) {
        qualifier
    } else {
        DpQualifier.SMALL_WIDTH
    }

    // withScale picks one of the two sp value types, and that choice enters the key, so scaled and
    // unscaled results for the same number get different key inputs.
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // The key gets the real landscape state of the device, not the match flag, together with the
    // chosen base and qualifier. Its inputs therefore differ between orientations even when both
    // sides pick the same number. The qualifier in the key and the one passed to the calculation
    // must stay the same effectiveQualifier, or the key would describe a different calculation
    // from the one run.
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
        spRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density,
        ),
        context = context,
        density = density,
        targetValue,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        withScale,
        withCircumscribedWidth,
        withCircumscribedHeight,
        limit,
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
    // Same choice as the Number sp form, ending in rememberDensitySpPx, so the result is a pixel
    // Float.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // With PORTRAIT, landscapeValue is the one used on a portrait device, whatever its name
    // suggests.
    val invertByOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // For example, 14.dsspRotatePx(18) gives a base of 18f on a landscape device and 14f in
    // portrait.
    val targetValue = if (invertByOrientation) {
        landscapeValue.toFloat()
    } else {
        this.toFloat()
    }

    // Off the requested orientation the receiver is scaled against SMALL_WIDTH whatever qualifier
    // was passed.
    val effectiveQualifier = if (invertByOrientation) {
        qualifier
    } else {
        DpQualifier.SMALL_WIDTH
    }

    // The SP_PX value types keep pixel results apart from sp results for the same number and
    // flags.
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // Arguments mirror the sp form one for one. When adding a flag, add it to both the key and the
    // call in matching positions.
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
        spRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density,
        ),
        context = context,
        density = density,
        targetValue,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        withScale,
        withCircumscribedWidth,
        withCircumscribedHeight,
        limit,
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
    // The receiver is a TextUnit here. Only its raw number is used; its unit is not checked.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val invertByOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // this.value gives 16f for 16.sp. An em receiver gives its raw number, and
    // TextUnit.Unspecified gives NaN, without any check.
    val targetValue = if (invertByOrientation) {
        landscapeValue.toFloat()
    } else {
        this.value
    }

    // The value type depends only on withScale, exactly as in the Number overload.
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // Unlike the Number overload, the qualifier is used in both orientations, so
    // 16.sp.dsspRotate(20, qualifier = DpQualifier.HEIGHT) also scales 16f by HEIGHT in portrait.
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
        spRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density,
        ),
        context = context,
        density = density,
        targetValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        withScale,
        withCircumscribedWidth,
        withCircumscribedHeight,
        limit,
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
    // Pixel twin of TextUnit.dsspRotate: the same base choice with an unconditional qualifier,
    // returning a Float.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val invertByOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // A match takes landscapeValue; otherwise the receiver's raw number is used, ignoring its
    // unit.
    val targetValue = if (invertByOrientation) {
        landscapeValue.toFloat()
    } else {
        this.value
    }

    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // qualifier is passed unchanged in both orientations, whereas Number.dsspRotatePx falls back
    // to SMALL_WIDTH off the target orientation.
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
        spRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density,
        ),
        context = context,
        density = density,
        targetValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        withScale,
        withCircumscribedWidth,
        withCircumscribedHeight,
        limit,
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
    // In this plain variant the scaled computation always runs on landscapeValue. The orientation
    // result does not pick the base here; it goes to rememberDensitySp as a flag next to the
    // receiver.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The result feeds only the trailing match argument, not the key or the base value.
    val invertByOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The base is landscapeValue in every orientation, so the only key input that changes with
    // rotation is the landscape flag.
    val targetValue = landscapeValue.toFloat()

    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // The receiver never enters the key, so two receivers with the same landscapeValue and flags
    // produce identical key inputs.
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
        spRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density,
        ),
        context = context,
        density = density,
        targetValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        withScale,
        withCircumscribedWidth,
        withCircumscribedHeight,
        limit,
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
    // Pixel form of the plain variant. The fallback handed over is the receiver already converted
    // to pixels.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val invertByOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // As in the sp plain form, the base is landscapeValue whatever the orientation.
    val targetValue = landscapeValue.toFloat()

    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // The fallback is converted with the current Density, so it follows density and font scale: at
    // density 2 and font scale 1, 14.sp becomes 28 px. Compose's toPx accepts only sp units, so an
    // em receiver fails at this conversion.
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
        spRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density,
        ),
        context = context,
        density = density,
        targetValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        withScale,
        withCircumscribedWidth,
        withCircumscribedHeight,
        limit,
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
    // No scaling takes place: one of the two TextUnits is returned as it is, so the result keeps
    // the unit of whichever argument is chosen.
    val configuration = LocalConfiguration.current
    val invertByOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // For example, 14.sp.dsspRotatePlain(18.sp) returns 18.sp on a landscape device and 14.sp in
    // portrait or when the orientation is undefined.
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
    // Only the configuration and density are read; no context, key or stamp is needed because
    // nothing goes through a remember call.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val invertByOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // this@dsspRotatePlainPx is needed because `this` inside `with` is the Density. Only the
    // chosen branch is converted, so an em value in the unused slot does no harm; at density 3 and
    // font scale 1, 16.sp gives 48 px.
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
    // Same selection as TextUnit.dsspRotatePlain with a TextUnit argument. No height qualifier is
    // involved, whatever the prefix suggests.
    val configuration = LocalConfiguration.current
    val invertByOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // With orientation = PORTRAIT, landscapeValue is returned on a portrait device and the
    // receiver in landscape.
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
    // Pixel form of dhspRotatePlain; the body matches dsspRotatePlainPx.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val invertByOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The chosen TextUnit must be in sp, since Compose's toPx rejects other units; the value that
    // is not chosen is never converted.
    return with(density) {
        if (invertByOrientation) landscapeValue.toPx() else this@dhspRotatePlainPx.toPx()
    }
}

// ── Orientation ───────────────────────────────────────────────────────────

/**
 * Returns [altValue] Sp when the current [orientation] matches, otherwise [defaultValue].
 *
 * ```
 * val fontSize = dwspRotatePlain(16.sp, 20.sp, Orientation.LANDSCAPE)
 * val titlePx  = dwspRotatePlainPx(14.sp, 18.sp, Orientation.PORTRAIT)
 * ```
 */
@Composable
fun dwspRotatePlain(
    defaultValue: TextUnit,
    altValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): TextUnit {
    // Top-level form that takes both values as arguments instead of a receiver. It reads only the
    // configuration and does no scaling.
    val configuration = LocalConfiguration.current

    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // dwspRotatePlain(16.sp, 20.sp) returns 20.sp on a landscape device and 16.sp in portrait or
    // with an undefined orientation.
    return if (isMatch) altValue else defaultValue
}

/**
 * Pixel version of dwspRotatePlain: it picks altValue on a match and converts the chosen TextUnit
 * with the current Density.
 */
@Composable
fun dwspRotatePlainPx(
    defaultValue: TextUnit,
    altValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Each branch opens its own Density scope, so only the chosen value is converted; at density 2
    // and font scale 1, altValue 20.sp gives 40 px.
    return if (isMatch) with(density) { altValue.toPx() }
    else with(density) { defaultValue.toPx() }
}

// ── UI mode type ──────────────────────────────────────────────────────────

@Composable
fun dsspModePlain(defaultValue: TextUnit, altValue: TextUnit, type: UiModeType): TextUnit {
    // getCurrentUiModeType() is compared with type by equality. altValue is returned only on an
    // exact match and defaultValue otherwise, with no scaling.
    return if (getCurrentUiModeType() == type) altValue else defaultValue
}

/**
 * Pixel form of dsspModePlain; the density is used only to convert the chosen TextUnit.
 */
@Composable
fun dsspModePlainPx(defaultValue: TextUnit, altValue: TextUnit, type: UiModeType): Float {
    val density = LocalDensity.current
    // With density 2 and font scale 1, altValue 20.sp gives 40 px when the mode matches, and
    // defaultValue 16.sp gives 32 px otherwise.
    return if (getCurrentUiModeType() == type) with(density) { altValue.toPx() }
    else with(density) { defaultValue.toPx() }
}

/**
 * Body identical to dsspModePlain; no height qualifier takes part despite the prefix.
 */
@Composable
fun dhspModePlain(defaultValue: TextUnit, altValue: TextUnit, type: UiModeType): TextUnit {
    return if (getCurrentUiModeType() == type) altValue else defaultValue
}

/**
 * Pixel form of dhspModePlain with the same body as dsspModePlainPx.
 */
@Composable
fun dhspModePlainPx(defaultValue: TextUnit, altValue: TextUnit, type: UiModeType): Float {
    val density = LocalDensity.current
    // Only the chosen value is converted, so the other may be in any unit.
    return if (getCurrentUiModeType() == type) with(density) { altValue.toPx() }
    else with(density) { defaultValue.toPx() }
}

/**
 * Body identical to dsspModePlain; the width prefix changes nothing here.
 */
@Composable
fun dwspModePlain(defaultValue: TextUnit, altValue: TextUnit, type: UiModeType): TextUnit {
    return if (getCurrentUiModeType() == type) altValue else defaultValue
}

/**
 * Pixel form of dwspModePlain, converting with the current Density.
 */
@Composable
fun dwspModePlainPx(defaultValue: TextUnit, altValue: TextUnit, type: UiModeType): Float {
    val density = LocalDensity.current
    // Both values are sp inputs, but only the selected one must be convertible.
    return if (getCurrentUiModeType() == type) with(density) { altValue.toPx() }
    else with(density) { defaultValue.toPx() }
}

// ── Qualifier ─────────────────────────────────────────────────────────────

@Composable
fun dsspQualifierPlain(
    defaultValue: TextUnit, altValue: TextUnit,
    qualifier: DpQualifier, number: Number
): TextUnit {
    // Threshold test without scaling: getQualifierValue for the qualifier on this configuration is
    // compared with number read as a Float.
    val configuration = LocalConfiguration.current
    // The test is >=, so equality already picks altValue: a qualifier value of 600 with number 600
    // returns altValue, and 599.5 returns defaultValue. A NaN number fails every comparison, so
    // defaultValue is returned.
    return if (getQualifierValue(qualifier, configuration) >= number.toFloat()) altValue else defaultValue
}

/**
 * Pixel form of dsspQualifierPlain: same threshold test, with the chosen TextUnit converted by the
 * current Density.
 */
@Composable
fun dsspQualifierPlainPx(
    defaultValue: TextUnit, altValue: TextUnit,
    qualifier: DpQualifier, number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Only the selected TextUnit is converted to pixels.
    return if (getQualifierValue(qualifier, configuration) >= number.toFloat()) with(density) { altValue.toPx() }
    else with(density) { defaultValue.toPx() }
}

/**
 * Body identical to dsspQualifierPlain. The qualifier argument alone decides which dimension is
 * tested, not the prefix.
 */
@Composable
fun dhspQualifierPlain(
    defaultValue: TextUnit, altValue: TextUnit,
    qualifier: DpQualifier, number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    // An equal qualifier value picks altValue, as in the other plain threshold helpers.
    return if (getQualifierValue(qualifier, configuration) >= number.toFloat()) altValue else defaultValue
}

/**
 * Pixel form of dhspQualifierPlain.
 */
@Composable
fun dhspQualifierPlainPx(
    defaultValue: TextUnit, altValue: TextUnit,
    qualifier: DpQualifier, number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // A value of 720 against a threshold of 600 converts altValue; 480 converts defaultValue.
    return if (getQualifierValue(qualifier, configuration) >= number.toFloat()) with(density) { altValue.toPx() }
    else with(density) { defaultValue.toPx() }
}

/**
 * Body identical to dsspQualifierPlain; the width prefix does not force a width qualifier.
 */
@Composable
fun dwspQualifierPlain(
    defaultValue: TextUnit, altValue: TextUnit,
    qualifier: DpQualifier, number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    // The tested dimension is whatever qualifier is passed, compared inclusively with number.
    return if (getQualifierValue(qualifier, configuration) >= number.toFloat()) altValue else defaultValue
}

/**
 * Pixel form of dwspQualifierPlain.
 */
@Composable
fun dwspQualifierPlainPx(
    defaultValue: TextUnit, altValue: TextUnit,
    qualifier: DpQualifier, number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Only the chosen value reaches toPx.
    return if (getQualifierValue(qualifier, configuration) >= number.toFloat()) with(density) { altValue.toPx() }
    else with(density) { defaultValue.toPx() }
}

// ── UI mode type + qualifier ──────────────────────────────────────────────

@Composable
fun dsspScreenPlain(
    defaultValue: TextUnit, altValue: TextUnit,
    type: UiModeType, qualifier: DpQualifier, number: Number
): TextUnit {
    // Combines the UI mode test with the qualifier threshold test; neither value is scaled.
    val configuration = LocalConfiguration.current
    val isMode = getCurrentUiModeType() == type
    // Both tests are evaluated before the choice, so getQualifierValue runs even when the mode
    // already fails.
    val isQualifier = getQualifierValue(qualifier, configuration) >= number.toFloat()
    // Both conditions must hold: a matching mode with a qualifier value of 720 against 600 picks
    // altValue. The same mode at 480, or any other mode, returns defaultValue.
    return if (isMode && isQualifier) altValue else defaultValue
}

/**
 * Pixel form of dsspScreenPlain: same two tests, with the chosen TextUnit converted by the current
 * Density.
 */
@Composable
fun dsspScreenPlainPx(
    defaultValue: TextUnit, altValue: TextUnit,
    type: UiModeType, qualifier: DpQualifier, number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMode = getCurrentUiModeType() == type
    val isQualifier = getQualifierValue(qualifier, configuration) >= number.toFloat()
    // The chosen TextUnit is converted only after both conditions are known.
    return if (isMode && isQualifier) with(density) { altValue.toPx() }
    else with(density) { defaultValue.toPx() }
}

/**
 * Body identical to dsspScreenPlain; no height qualifier is applied.
 */
@Composable
fun dhspScreenPlain(
    defaultValue: TextUnit, altValue: TextUnit,
    type: UiModeType, qualifier: DpQualifier, number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val isMode = getCurrentUiModeType() == type
    val isQualifier = getQualifierValue(qualifier, configuration) >= number.toFloat()
    // altValue needs both the mode match and the threshold; otherwise defaultValue is returned
    // unchanged.
    return if (isMode && isQualifier) altValue else defaultValue
}

/**
 * Pixel form of dhspScreenPlain.
 */
@Composable
fun dhspScreenPlainPx(
    defaultValue: TextUnit, altValue: TextUnit,
    type: UiModeType, qualifier: DpQualifier, number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMode = getCurrentUiModeType() == type
    val isQualifier = getQualifierValue(qualifier, configuration) >= number.toFloat()
    // Only the chosen value is converted to pixels.
    return if (isMode && isQualifier) with(density) { altValue.toPx() }
    else with(density) { defaultValue.toPx() }
}

/**
 * Body identical to dsspScreenPlain; no width qualifier is applied.
 */
@Composable
fun dwspScreenPlain(
    defaultValue: TextUnit, altValue: TextUnit,
    type: UiModeType, qualifier: DpQualifier, number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val isMode = getCurrentUiModeType() == type
    val isQualifier = getQualifierValue(qualifier, configuration) >= number.toFloat()
    // With any other mode, defaultValue is returned even if the qualifier passes.
    return if (isMode && isQualifier) altValue else defaultValue
}

/**
 * Pixel form of dwspScreenPlain.
 */
@Composable
fun dwspScreenPlainPx(
    defaultValue: TextUnit, altValue: TextUnit,
    type: UiModeType, qualifier: DpQualifier, number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMode = getCurrentUiModeType() == type
    val isQualifier = getQualifierValue(qualifier, configuration) >= number.toFloat()
    // Each branch converts in its own Density scope.
    return if (isMode && isQualifier) with(density) { altValue.toPx() }
    else with(density) { defaultValue.toPx() }
}

/**
 * Compose-specific extension for getting dimension that changes based on device rotation (Density 方式, 像素版本)
 * 根据设备旋转状态返回不同的 sp 值（Density 方式）
 *
 * @param defaultSp Value used when the device is not in the target orientation
 * @param rotatedSp Value used when the device is in the target orientation
 * @param dpType The dp qualifier to use for base value calculation
 * @param orientation Target orientation (LANDSCAPE or PORTRAIT)
 * @param considerStatusBar Whether to apply the font scale
 * @param accountForRoot Whether to account for root view padding
 * @param considerRootPadding Whether to consider root view padding
 * @param textScale Optional custom text scale
 * @return Converted pixel value (plain version)
 */
@Composable
fun dhspRotatePlainPx(
    defaultSp: TextUnit,
    rotatedSp: Number,
    dpType: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    considerStatusBar: Boolean = true,
    accountForRoot: Boolean = false,
    considerRootPadding: Boolean = false,
    textScale: Float? = null,
): Float {
    // Plain pixel helper with a height default: rotatedSp is scaled, and defaultSp goes along as a
    // ready pixel fallback.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // The flag is true only when the device orientation equals the requested one; other
    // Orientation values never match.
    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The base is always rotatedSp; defaultSp enters neither the key nor the computation and
    // appears only as the pixel fallback.
    val inputValue = rotatedSp.toFloat()
    // dpType is used as given in both orientations.
    val useDpType = dpType
    // considerStatusBar selects the with-scale value type, the same flag passed as the scale
    // argument to rememberDensitySpPx below.
    val valueType = if (considerStatusBar) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // The named arguments show which slot each flag fills: accountForRoot goes to
    // ignoreMultiWindows, considerRootPadding to applyAspectRatio, and textScale to
    // customSensitivityK. The remember call takes the same three in the same order, so keep both
    // lists aligned when editing.
    val key = DimenCache.buildKey(
        baseValue = inputValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = accountForRoot,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = useDpType,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = considerRootPadding,
        valueType = valueType,
        customSensitivityK = textScale
    )
    // The stamp builds on the layout stamp of this configuration and context, combined with the
    // density.
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // The last two arguments are the orientation match and defaultSp converted with the current
    // Density; at density 2 and font scale 1, 14.sp is passed as 28 px.
    return rememberDensitySpPx(
        key, stamp, context, density,
        inputValue, configuration, useDpType, Inverter.DEFAULT,
        considerStatusBar, accountForRoot, considerRootPadding, textScale,
        isCurrentOrientation, with(density) { defaultSp.toPx() }
    )
}

/**
 * Compose-specific extension for getting sp unit that changes based on device rotation (Density 方式)
 * 根据设备旋转状态返回不同的 sp 值（Density 方式）
 */
@Composable
fun dhspRotate(
    defaultSp: TextUnit,
    rotatedSp: Number,
    dpType: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    considerStatusBar: Boolean = true,
    accountForRoot: Boolean = false,
    considerRootPadding: Boolean = false,
    textScale: Float? = null,
): TextUnit {
    // Scaled sp helper with a height default that picks its base number by orientation.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // dhspRotate(14.sp, 18) scales 18f on a landscape device and 14f otherwise; defaultSp
    // contributes only its raw number.
    val inputValue = if (isCurrentOrientation) rotatedSp.toFloat() else defaultSp.value
    // dpType applies in both orientations, unlike the Number overload of dhspRotatePx, which
    // switches to HEIGHT off the target orientation.
    val useDpType = dpType
    // The value type reflects considerStatusBar, so toggling it changes the key inputs.
    val valueType = if (considerStatusBar) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(
        baseValue = inputValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = accountForRoot,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = useDpType,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = considerRootPadding,
        valueType = valueType,
        customSensitivityK = textScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // No trailing match flag or fallback is passed; the chosen base alone decides the result.
    return rememberDensitySp(
        key, stamp, context, density,
        inputValue, configuration, useDpType, Inverter.DEFAULT,
        considerStatusBar, accountForRoot, considerRootPadding, textScale
    )
}

/**
 * Compose-specific extension for getting sp in pixels that changes based on device rotation (Density 方式)
 * 根据设备旋转状态返回不同的 sp 值并转换为像素（Density 方式）
 */
@Composable
fun dhspRotatePx(
    defaultSp: TextUnit,
    rotatedSp: Number,
    dpType: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    considerStatusBar: Boolean = true,
    accountForRoot: Boolean = false,
    considerRootPadding: Boolean = false,
    textScale: Float? = null,
): Float {
    // Pixel form of dhspRotate with a TextUnit default.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // On a match the base is rotatedSp; otherwise it is defaultSp's raw number, whatever its unit.
    val inputValue = if (isCurrentOrientation) rotatedSp.toFloat() else defaultSp.value
    val useDpType = dpType
    // The SP_PX types separate this pixel result from the sp result of dhspRotate.
    val valueType = if (considerStatusBar) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(
        baseValue = inputValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = accountForRoot,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = useDpType,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = considerRootPadding,
        valueType = valueType,
        customSensitivityK = textScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // dpType is passed in both orientations, matching the key.
    return rememberDensitySpPx(
        key, stamp, context, density,
        inputValue, configuration, useDpType, Inverter.DEFAULT,
        considerStatusBar, accountForRoot, considerRootPadding, textScale
    )
}

/**
 * Compose-specific extension for getting dimension that changes based on device rotation
 * 根据设备旋转状态返回不同的 sp 值
 *
 * @param defaultSp Value used when the device is not in the target orientation
 * @param rotatedSp Value used when the device is in the target orientation
 * @param dpType The dp qualifier to use for base value calculation
 * @param orientation Target orientation (LANDSCAPE or PORTRAIT)
 * @param considerStatusBar Whether to apply the font scale
 * @param accountForRoot Whether to account for root view padding
 * @param considerRootPadding Whether to consider root view padding
 * @param textScale Optional custom text scale
 */
@Composable
fun dhspRotatePx(
    defaultSp: Number,
    rotatedSp: Number,
    dpType: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    considerStatusBar: Boolean = true,
    accountForRoot: Boolean = false,
    considerRootPadding: Boolean = false,
    textScale: Float? = null,
): Float {
    // Overload of dhspRotatePx that takes plain numbers on both sides.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // dhspRotatePx(14, 18) gives base 18f on a landscape device and 14f in portrait.
    val inputValue = if (isCurrentOrientation) rotatedSp.toFloat() else defaultSp.toFloat()
    // Outside the target orientation the height qualifier is always used
    val useDpType = if (isCurrentOrientation) dpType else DpQualifier.HEIGHT
    // The scale flag and value type come from considerStatusBar.
    val valueType = if (considerStatusBar) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // The qualifier in the key is useDpType, so with dpType = WIDTH the key holds WIDTH only in
    // the target orientation and HEIGHT otherwise.
    val key = DimenCache.buildKey(
        baseValue = inputValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = accountForRoot,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = useDpType,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = considerRootPadding,
        valueType = valueType,
        customSensitivityK = textScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // useDpType is passed as the qualifier, so key and calculation stay consistent.
    return rememberDensitySpPx(
        key, stamp, context, density,
        inputValue, configuration, useDpType, Inverter.DEFAULT,
        considerStatusBar, accountForRoot, considerRootPadding, textScale
    )
}

/**
 * Compose-specific extension for getting plain sp unit that changes based on device rotation (Density 方式)
 * 根据设备旋转状态返回不同的 plain sp 值（Density 方式）
 *
 * @param defaultSp Value used when the device is not in the target orientation
 * @param rotatedSp Value used when the device is in the target orientation
 * @param dpType The dp qualifier to use for base value calculation
 * @param orientation Target orientation (LANDSCAPE or PORTRAIT)
 * @param considerStatusBar Whether to apply the font scale
 * @param accountForRoot Whether to account for root view padding
 * @param considerRootPadding Whether to consider root view padding
 * @param textScale Optional custom text scale
 */
@Composable
fun dhspRotatePlain(
    defaultSp: TextUnit,
    rotatedSp: Number,
    dpType: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    considerStatusBar: Boolean = true,
    accountForRoot: Boolean = false,
    considerRootPadding: Boolean = false,
    textScale: Float? = null,
): TextUnit {
    // Plain variant with a height default: rotatedSp is always scaled, and the orientation match
    // and defaultSp are handed over for the final choice.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The base is rotatedSp in every orientation.
    val inputValue = rotatedSp.toFloat()
    val useDpType = dpType
    val valueType = if (considerStatusBar) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // defaultSp does not enter the key.
    val key = DimenCache.buildKey(
        baseValue = inputValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = accountForRoot,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = useDpType,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = considerRootPadding,
        valueType = valueType,
        customSensitivityK = textScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // The trailing arguments are the orientation flag and defaultSp itself, unconverted, since
    // this form returns a TextUnit.
    return rememberDensitySp(
        key, stamp, context, density,
        inputValue, configuration, useDpType, Inverter.DEFAULT,
        considerStatusBar, accountForRoot, considerRootPadding, textScale,
        isCurrentOrientation, defaultSp
    )
}

/**
 * Compose-specific extension for getting width-based dimension that changes based on device rotation
 * 根据设备旋转状态返回不同的 sp 值（宽度方式）
 *
 * @param defaultSp Value used when the device is not in the target orientation
 * @param rotatedSp Value used when the device is in the target orientation
 * @param dpType The dp qualifier to use for base value calculation
 * @param orientation Target orientation (LANDSCAPE or PORTRAIT)
 * @param considerStatusBar Whether to apply the font scale
 * @param accountForRoot Whether to account for root view padding
 * @param considerRootPadding Whether to consider root view padding
 * @param textScale Optional custom text scale
 */
@Composable
fun dwspRotatePx(
    defaultSp: Number,
    rotatedSp: Number,
    dpType: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    considerStatusBar: Boolean = true,
    accountForRoot: Boolean = false,
    considerRootPadding: Boolean = false,
    textScale: Float? = null,
): Float {
    // Pixel helper with a width default and plain numbers on both sides.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // dwspRotatePx(14, 18) gives base 18f in the target orientation and 14f otherwise.
    val inputValue = if (isCurrentOrientation) rotatedSp.toFloat() else defaultSp.toFloat()
    // Outside the target orientation the width qualifier is always used
    val useDpType = if (isCurrentOrientation) dpType else DpQualifier.WIDTH
    // considerStatusBar decides between the two pixel value types.
    val valueType = if (considerStatusBar) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(
        baseValue = inputValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = accountForRoot,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = useDpType,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = considerRootPadding,
        valueType = valueType,
        customSensitivityK = textScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // Off the target orientation WIDTH reaches both the key and the computation, even if dpType is
    // something else.
    return rememberDensitySpPx(
        key, stamp, context, density,
        inputValue, configuration, useDpType, Inverter.DEFAULT,
        considerStatusBar, accountForRoot, considerRootPadding, textScale
    )
}

/**
 * 方向旋转的SP获取，自动判断当前方向并使用对应的尺寸值
 * @receiver 默认的尺寸值（用于非目标方向）
 * @param orientationValue 目标方向的尺寸值（用于匹配方向时）
 * @param qualifier 参考尺寸类型
 * @param orientation 目标方向（LANDSCAPE或PORTRAIT）
 * @param dimenWithScale 是否使用系统缩放
 */
@Composable
fun TextUnit.dwspRotate(
    orientationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    dimenWithScale: Boolean = true,
    rtlMirror: Boolean = false,
    extended: Boolean = false,
    maxSp: Float? = null
): TextUnit {
    // Scaled sp helper with a width default: the receiver's raw number is the off-target value and
    // orientationValue the on-target one.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // True when the current configuration matches the requested orientation
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // 16.sp.dwspRotate(20) gives base 20f in the target orientation and 16f otherwise.
    val usedDimenValue = if (isOrientation) orientationValue.toFloat() else this.value

    // Inverter.DEFAULT is held in a local so the key and the calculation receive the same
    // inverter.
    val inverter = Inverter.DEFAULT

    // The arguments are positional. rtlMirror sits in the slot the named calls label
    // ignoreMultiWindows, extended in applyAspectRatio, and maxSp in customSensitivityK.
    val baseKey = DimenCache.buildKey(
        usedDimenValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        rtlMirror,
        DimenCache.CalcType.DENSITY,
        qualifier,
        inverter,
        extended,
        if (dimenWithScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
        maxSp
    )

    // The stamp is built in two steps: the layout stamp from this configuration and context, then
    // the sp stamp adding the density.
    val layoutStamp = layoutRememberStamp(config, context)
    val compositeStamp = spRememberStamp(layoutStamp, density)

    // qualifier is passed for both orientations, matching the key.
    return rememberDensitySp(
        baseKey,
        compositeStamp,
        context,
        density,
        usedDimenValue,
        config,
        qualifier,
        inverter,
        dimenWithScale,
        rtlMirror,
        extended,
        maxSp
    )

}


/**
 * 方向旋转的SP Px获取，自动判断当前方向并使用对应的尺寸值
 * @receiver 默认的尺寸值（用于非目标方向）
 * @param orientationValue 目标方向的尺寸值（用于匹配方向时）
 * @param qualifier 参考尺寸类型
 * @param orientation 目标方向（LANDSCAPE或PORTRAIT）
 * @param dimenWithScale 是否使用系统缩放
 */
@Composable
fun TextUnit.dwspRotatePx(
    orientationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    dimenWithScale: Boolean = true,
    rtlMirror: Boolean = false,
    extended: Boolean = false,
    maxSp: Float? = null
): Float {
    // Pixel form of TextUnit.dwspRotate.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // True when the current configuration matches the requested orientation
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The receiver's raw number is used off the target orientation, whatever its unit.
    val usedDimenValue = if (isOrientation) orientationValue.toFloat() else this.value

    val inverter = Inverter.DEFAULT

    // Only the value type differs from the sp form's key, using the SP_PX pair.
    val baseKey = DimenCache.buildKey(
        usedDimenValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        rtlMirror,
        DimenCache.CalcType.DENSITY,
        qualifier,
        inverter,
        extended,
        if (dimenWithScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
        maxSp
    )

    val layoutStamp = layoutRememberStamp(config, context)
    val compositeStamp = spRememberStamp(layoutStamp, density)

    // The flags follow the same order as in the key: rtlMirror, extended, then maxSp.
    return rememberDensitySpPx(
        baseKey,
        compositeStamp,
        context,
        density,
        usedDimenValue,
        config,
        qualifier,
        inverter,
        dimenWithScale,
        rtlMirror,
        extended,
        maxSp
    )
}

/**
 * 方向旋转的SP获取，以目标方向的尺寸值计算，并附带是否匹配目标方向及默认尺寸值
 * @receiver 默认的尺寸值
 * @param orientationValue 目标方向的尺寸值
 * @param qualifier 参考尺寸类型
 * @param orientation 目标方向（LANDSCAPE或PORTRAIT）
 * @param dimenWithScale 是否使用系统缩放
 */
@Composable
fun TextUnit.dwspRotatePlain(
    orientationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    dimenWithScale: Boolean = true,
    rtlMirror: Boolean = false,
    extended: Boolean = false,
    maxSp: Float? = null
): TextUnit {
    // Plain sp form: orientationValue is always scaled, and the orientation match and receiver are
    // passed for the final choice.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // True when the current configuration matches the requested orientation
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The base does not depend on orientation here.
    val usedDimenValue = orientationValue.toFloat()

    val inverter = Inverter.DEFAULT

    val baseKey = DimenCache.buildKey(
        usedDimenValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        rtlMirror,
        DimenCache.CalcType.DENSITY,
        qualifier,
        inverter,
        extended,
        if (dimenWithScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
        maxSp
    )

    val layoutStamp = layoutRememberStamp(config, context)
    val compositeStamp = spRememberStamp(layoutStamp, density)

    // The last two arguments are the match flag and the receiver itself.
    return rememberDensitySp(
        baseKey,
        compositeStamp,
        context,
        density,
        usedDimenValue,
        config,
        qualifier,
        inverter,
        dimenWithScale,
        rtlMirror,
        extended,
        maxSp,
        isOrientation,
        this
    )
}

/**
 * 方向旋转的SP Px获取，以目标方向的尺寸值计算，并附带是否匹配目标方向及默认尺寸的像素值
 * @receiver 默认的尺寸值
 * @param orientationValue 目标方向的尺寸值
 * @param qualifier 参考尺寸类型
 * @param orientation 目标方向（LANDSCAPE或PORTRAIT）
 * @param dimenWithScale 是否使用系统缩放
 */
@Composable
fun TextUnit.dwspRotatePlainPx(
    orientationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    dimenWithScale: Boolean = true,
    rtlMirror: Boolean = false,
    extended: Boolean = false,
    maxSp: Float? = null
): Float {
    // Plain pixel form: orientationValue is scaled, and the receiver's pixels go along as the
    // fallback.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // True when the current configuration matches the requested orientation
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The base is orientationValue in every orientation.
    val usedDimenValue = orientationValue.toFloat()

    val inverter = Inverter.DEFAULT

    val baseKey = DimenCache.buildKey(
        usedDimenValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        rtlMirror,
        DimenCache.CalcType.DENSITY,
        qualifier,
        inverter,
        extended,
        if (dimenWithScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
        maxSp
    )

    val layoutStamp = layoutRememberStamp(config, context)
    val compositeStamp = spRememberStamp(layoutStamp, density)

    // The fallback is converted with the current Density, so an em receiver fails here; at density
    // 2 and font scale 1, 12.sp becomes 24 px.
    return rememberDensitySpPx(
        baseKey,
        compositeStamp,
        context,
        density,
        usedDimenValue,
        config,
        qualifier,
        inverter,
        dimenWithScale,
        rtlMirror,
        extended,
        maxSp,
        isOrientation,
        with(density) { this@dwspRotatePlainPx.toPx() }
    )
}

/**
 * UI模式的SP获取，当前UI模式与目标模式一致时使用modeValue，否则使用接收者尺寸
 * @param modeValue 目标模式的尺寸值
 * @param type 目标UI模式
 * @param qualifier 参考尺寸类型（为空时使用SMALL_WIDTH）
 * @param dimenWithScale 是否使用系统缩放
 */
@Composable
fun TextUnit.dsspMode(
    modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    dimenWithScale: Boolean = true,
    rtlMirror: Boolean = false,
    extended: Boolean = false,
    maxSp: Float? = null
): TextUnit {
    // Scaled sp helper that picks its base number by UI mode type rather than orientation.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // Exact equality with type; every other mode uses the receiver.
    val isTargetMode = getCurrentUiModeType() == type

    // 14.sp.dsspMode(18, type) scales 18f in the matching mode and 14f otherwise.
    val usedDimenValue = if (isTargetMode) modeValue.toFloat() else this.value
    // A null qualifier becomes SMALL_WIDTH, and the result applies to both branches.
    val usedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH

    val inverter = Inverter.DEFAULT

    // The landscape flag still comes from the configuration, so a rotation changes the key inputs
    // even though the choice depends on the mode.
    val baseKey = DimenCache.buildKey(
        usedDimenValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        rtlMirror,
        DimenCache.CalcType.DENSITY,
        usedQualifier,
        inverter,
        extended,
        if (dimenWithScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
        maxSp
    )

    val layoutStamp = layoutRememberStamp(config, context)
    val compositeStamp = spRememberStamp(layoutStamp, density)

    // usedQualifier is passed here as in the key.
    return rememberDensitySp(
        baseKey,
        compositeStamp,
        context,
        density,
        usedDimenValue,
        config,
        usedQualifier,
        inverter,
        dimenWithScale,
        rtlMirror,
        extended,
        maxSp
    )
}

/**
 * UI模式的SP Px获取，当前UI模式与目标模式一致时使用modeValue，否则使用接收者尺寸
 * @param modeValue 目标模式的尺寸值
 * @param type 目标UI模式
 * @param qualifier 参考尺寸类型（为空或非目标模式时使用SMALL_WIDTH）
 * @param dimenWithScale 是否使用系统缩放
 */
@Composable
fun Number.dsspModePx(
    modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    dimenWithScale: Boolean = true,
    rtlMirror: Boolean = false,
    extended: Boolean = false,
    maxSp: Float? = null
): Float {
    // Pixel helper with a Number receiver that picks its base by UI mode type.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isTargetMode = getCurrentUiModeType() == type

    // 14.dsspModePx(18, type) gives base 18f in the matching mode and 14f otherwise.
    val usedDimenValue: Float = if (isTargetMode) modeValue.toFloat() else this.toFloat()
    // Outside the target mode the qualifier always falls back to SMALL_WIDTH
    val usedQualifier = if (isTargetMode) qualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH

    val inverter = Inverter.DEFAULT

    // The key holds usedQualifier, so with a non-null qualifier it differs between the matching
    // and non-matching modes.
    val baseKey = DimenCache.buildKey(
        usedDimenValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        rtlMirror,
        DimenCache.CalcType.DENSITY,
        usedQualifier,
        inverter,
        extended,
        if (dimenWithScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
        maxSp
    )

    val layoutStamp = layoutRememberStamp(config, context)
    val compositeStamp = spRememberStamp(layoutStamp, density)

    // The qualifier passed matches the one in the key.
    return rememberDensitySpPx(
        baseKey,
        compositeStamp,
        context,
        density,
        usedDimenValue,
        config,
        usedQualifier,
        inverter,
        dimenWithScale,
        rtlMirror,
        extended,
        maxSp
    )
}

/**
 * Pixel helper with a TextUnit receiver that picks its base by UI mode; it reads the mode through
 * the currentUiModeType property instead of getCurrentUiModeType().
 */
@Composable
fun TextUnit.dsspModePx(
    target: Number,
    targetMode: UiModeType,
    qualifier: DpQualifier? = null,
    isSupportScale: Boolean = true,
    isSupportTwoDim: Boolean = false,
    isTwoStage: Boolean = false,
    aspectRatio: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val uiMode = currentUiModeType
    // A match with targetMode uses target, otherwise the receiver's raw number.
    val active = if (uiMode == targetMode) target.toFloat() else this.value
    // A null qualifier becomes SMALL_WIDTH in both branches.
    val resolvedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (isSupportScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // isLongMode is only the device landscape flag.
    val isLongMode = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    // isSupportTwoDim fills ignoreMultiWindows, isTwoStage fills applyAspectRatio, and aspectRatio
    // fills customSensitivityK; the remember call takes them in the same order.
    val cacheKey = DimenCache.buildKey(
        baseValue = active,
        isLandscape = isLongMode,
        ignoreMultiWindows = isSupportTwoDim,
        calcType = calcType,
        qualifier = resolvedQualifier,
        inverter = inverter,
        applyAspectRatio = isTwoStage,
        valueType = valueType,
        customSensitivityK = aspectRatio
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)
    // No trailing match flag is passed; the chosen active value decides the result.
    return rememberDensitySpPx(
        cacheKey,
        stamp,
        context,
        density,
        active,
        config,
        resolvedQualifier,
        inverter,
        isSupportScale,
        isSupportTwoDim,
        isTwoStage,
        aspectRatio
    )
}

/**
 * Plain sp form for UI mode: target is always scaled, and the mode match and receiver are handed
 * over.
 */
@Composable
fun TextUnit.dsspModePlain(
    target: Number,
    targetMode: UiModeType,
    qualifier: DpQualifier? = null,
    isSupportScale: Boolean = true,
    isSupportTwoDim: Boolean = false,
    isTwoStage: Boolean = false,
    aspectRatio: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val uiMode = currentUiModeType
    // bypass is simply the mode match that travels as the trailing flag.
    val bypass = uiMode == targetMode
    val resolvedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // The base is target whatever the mode, so the key inputs do not change with the mode.
    val active = target.toFloat()
    val valueType = if (isSupportScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLongMode = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        baseValue = active,
        isLandscape = isLongMode,
        ignoreMultiWindows = isSupportTwoDim,
        calcType = calcType,
        qualifier = resolvedQualifier,
        inverter = inverter,
        applyAspectRatio = isTwoStage,
        valueType = valueType,
        customSensitivityK = aspectRatio
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)
    // The last two arguments are the mode match and the receiver.
    return rememberDensitySp(
        cacheKey,
        stamp,
        context,
        density,
        active,
        config,
        resolvedQualifier,
        inverter,
        isSupportScale,
        isSupportTwoDim,
        isTwoStage,
        aspectRatio,
        bypass,
        this
    )
}

/**
 * Plain pixel form for UI mode.
 */
@Composable
fun TextUnit.dsspModePlainPx(
    target: Number,
    targetMode: UiModeType,
    qualifier: DpQualifier? = null,
    isSupportScale: Boolean = true,
    isSupportTwoDim: Boolean = false,
    isTwoStage: Boolean = false,
    aspectRatio: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val uiMode = currentUiModeType
    // The match flag comes from the same currentUiModeType read as the other TextUnit mode
    // helpers.
    val bypass = uiMode == targetMode
    val resolvedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // The base stays target in every mode.
    val active = target.toFloat()
    val valueType = if (isSupportScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLongMode = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        baseValue = active,
        isLandscape = isLongMode,
        ignoreMultiWindows = isSupportTwoDim,
        calcType = calcType,
        qualifier = resolvedQualifier,
        inverter = inverter,
        applyAspectRatio = isTwoStage,
        valueType = valueType,
        customSensitivityK = aspectRatio
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)
    // The fallback is the receiver in pixels, converted with the current Density.
    return rememberDensitySpPx(
        cacheKey,
        stamp,
        context,
        density,
        active,
        config,
        resolvedQualifier,
        inverter,
        isSupportScale,
        isSupportTwoDim,
        isTwoStage,
        aspectRatio,
        bypass,
        with(density) { this@dsspModePlainPx.toPx() }
    )
}

/**
 * Pixel helper with a Number receiver and a height default that picks its base by UI mode.
 */
@Composable
fun Number.dhspModePx(
    nightNumber: Number,
    targetMode: UiModeType,
    qualifier: DpQualifier? = null,
    isSupportScale: Boolean = true,
    isSupportTwoDim: Boolean = false,
    isTwoStage: Boolean = false,
    aspectRatio: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val uiMode = currentUiModeType
    // isNightMode is true whenever the current mode equals targetMode, whichever mode that is.
    val isNightMode = uiMode == targetMode
    // A null qualifier becomes HEIGHT.
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val active = if (isNightMode) nightNumber.toFloat() else this.toFloat()
    // In a non-matching mode HEIGHT is used even if another qualifier was given; in the matching
    // mode resolvedQualifier is used.
    val baseQualifier = if (isNightMode) resolvedQualifier else DpQualifier.HEIGHT
    val valueType = if (isSupportScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLongMode = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        baseValue = active,
        isLandscape = isLongMode,
        ignoreMultiWindows = isSupportTwoDim,
        calcType = calcType,
        qualifier = baseQualifier,
        inverter = inverter,
        applyAspectRatio = isTwoStage,
        valueType = valueType,
        customSensitivityK = aspectRatio
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)
    // baseQualifier, not resolvedQualifier, reaches both the key and the calculation.
    return rememberDensitySpPx(
        cacheKey,
        stamp,
        context,
        density,
        active,
        config,
        baseQualifier,
        inverter,
        isSupportScale,
        isSupportTwoDim,
        isTwoStage,
        aspectRatio
    )
}

/**
 * Scaled sp helper with a TextUnit receiver and a height default that picks its base by UI mode.
 */
@Composable
fun TextUnit.dhspMode(
    target: Number,
    targetMode: UiModeType,
    qualifier: DpQualifier? = null,
    isSupportScale: Boolean = true,
    isSupportTwoDim: Boolean = false,
    isTwoStage: Boolean = false,
    aspectRatio: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val uiMode = currentUiModeType
    // A match uses target, otherwise the receiver's raw number.
    val active = if (uiMode == targetMode) target.toFloat() else this.value
    // Unlike Number.dhspModePx, the qualifier stays the same in both modes.
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val valueType = if (isSupportScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLongMode = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        baseValue = active,
        isLandscape = isLongMode,
        ignoreMultiWindows = isSupportTwoDim,
        calcType = calcType,
        qualifier = resolvedQualifier,
        inverter = inverter,
        applyAspectRatio = isTwoStage,
        valueType = valueType,
        customSensitivityK = aspectRatio
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)
    // resolvedQualifier reaches the calculation in both modes.
    return rememberDensitySp(
        cacheKey,
        stamp,
        context,
        density,
        active,
        config,
        resolvedQualifier,
        inverter,
        isSupportScale,
        isSupportTwoDim,
        isTwoStage,
        aspectRatio
    )
}

/**
 * Pixel form of TextUnit.dhspMode.
 */
@Composable
fun TextUnit.dhspModePx(target: Number,
                        targetMode: UiModeType,
                        qualifier: DpQualifier? = null,
                        isSupportScale: Boolean = true,
                        isSupportTwoDim: Boolean = false,
                        isTwoStage: Boolean = false,
                        aspectRatio: Float? = null): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val uiMode = currentUiModeType
    // Equality with targetMode, whichever mode it names.
    val isNightMode = uiMode == targetMode
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    // 12.sp.dhspModePx(16, mode) gives base 16f in the matching mode and 12f otherwise.
    val active = if (isNightMode) target.toFloat() else this.value
    val valueType = if (isSupportScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLongMode = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        baseValue = active,
        isLandscape = isLongMode,
        ignoreMultiWindows = isSupportTwoDim,
        calcType = calcType,
        qualifier = resolvedQualifier,
        inverter = inverter,
        applyAspectRatio = isTwoStage,
        valueType = valueType,
        customSensitivityK = aspectRatio
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)
    // The qualifier is the same in both modes, as in the sp form.
    return rememberDensitySpPx(
        cacheKey,
        stamp,
        context,
        density,
        active,
        config,
        resolvedQualifier,
        inverter,
        isSupportScale,
        isSupportTwoDim,
        isTwoStage,
        aspectRatio
    )
}

/**
 * Plain sp form with a height default: target is scaled, and the mode match and receiver are
 * handed over.
 */
@Composable
fun TextUnit.dhspModePlain(
    target: Number,
    targetMode: UiModeType,
    qualifier: DpQualifier? = null,
    isSupportScale: Boolean = true,
    isSupportTwoDim: Boolean = false,
    isTwoStage: Boolean = false,
    aspectRatio: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val uiMode = currentUiModeType
    // The flag goes only to the trailing argument.
    val isNightMode = uiMode == targetMode
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    // The base is target in every mode.
    val active = target.toFloat()
    val valueType = if (isSupportScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLongMode = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        baseValue = active,
        isLandscape = isLongMode,
        ignoreMultiWindows = isSupportTwoDim,
        calcType = calcType,
        qualifier = resolvedQualifier,
        inverter = inverter,
        applyAspectRatio = isTwoStage,
        valueType = valueType,
        customSensitivityK = aspectRatio
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)
    // The trailing arguments are the mode flag and the receiver, in that order.
    return rememberDensitySp(
        cacheKey,
        stamp,
        context,
        density,
        active,
        config,
        resolvedQualifier,
        inverter,
        isSupportScale,
        isSupportTwoDim,
        isTwoStage,
        aspectRatio,
        isNightMode,
        this
    )
}

// ==========================================
// SP维度扩展 (Density)
// ==========================================

/**
 * 设备模式匹配时使用 number，否则使用接收者的 sp 数值，返回像素值 (默认 Width)
 */
@Composable
fun TextUnit.dwspModePx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    clamp: Boolean = false,
    invert: Boolean = false,
    limit: Float? = null
): Float {
    // Pixel helper with a TextUnit receiver and a width default that picks its base by UI mode.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // Compared by equality with getCurrentUiModeType().
    val isMatch = getCurrentUiModeType() == type
    // 14.sp.dwspModePx(18, type) gives base 18f in the matching mode and 14f otherwise.
    val modeValue = if (isMatch) number.toFloat() else this.value

    // A null qualifier becomes WIDTH in both modes.
    val currentQualifier = qualifier ?: DpQualifier.WIDTH
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    // clamp is in the third key slot (ignoreMultiWindows in the named calls), invert in the
    // seventh (applyAspectRatio), and limit last; the remember call repeats that order.
    return rememberDensitySpPx(
        DimenCache.buildKey(modeValue, isLandscape, clamp, CalcType.DENSITY, currentQualifier,
            inverter, invert, valueType, limit),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        modeValue,
        config,
        currentQualifier,
        inverter,
        withScale,
        clamp,
        invert,
        limit
    )
}

/**
 * 设备模式匹配时使用 modeNumber，否则使用接收者数值，返回像素值
 * (不匹配时固定使用 DpQualifier.WIDTH)
 */
@Composable
fun Number.dwspModePx(
    modeNumber: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    clamp: Boolean = false,
    invert: Boolean = false,
    limit: Float? = null
): Float {
    // Pixel helper with a Number receiver and a width default.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isMatch = getCurrentUiModeType() == type
    // The receiver is read with toFloat, so an Int, Double or other Number works.
    val modeValue = if (isMatch) modeNumber.toFloat() else this.toFloat()

    // In the matching mode the qualifier, or WIDTH if it is null, is used; in any other mode it is
    // WIDTH.
    val currentQualifier = if (isMatch) qualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    // currentQualifier reaches both the key and the calculation.
    return rememberDensitySpPx(
        DimenCache.buildKey(modeValue, isLandscape, clamp, CalcType.DENSITY, currentQualifier,
            inverter, invert, valueType, limit),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        modeValue,
        config,
        currentQualifier,
        inverter,
        withScale,
        clamp,
        invert,
        limit
    )
}

/**
 * 设备模式 (Plain, 像素值) (默认 Width)
 */
@Composable
fun TextUnit.dwspModePlainPx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    clamp: Boolean = false,
    invert: Boolean = false,
    limit: Float? = null
): Float {
    // Plain pixel form with a width default: number is scaled, and the mode match and receiver
    // pixels are handed over.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // 检查是否处于设备模式
    val isDeviceMode = getCurrentUiModeType() == type

    val currentQualifier = qualifier ?: DpQualifier.WIDTH
    // The base is number in every mode.
    val modeValue = number.toFloat()
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    // The trailing arguments are the mode flag and the receiver converted with the current
    // Density.
    return rememberDensitySpPx(
        DimenCache.buildKey(modeValue, isLandscape, clamp, CalcType.DENSITY, currentQualifier,
            inverter, invert, valueType, limit),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        modeValue,
        config,
        currentQualifier,
        inverter,
        withScale,
        clamp,
        invert,
        limit,
        isDeviceMode,
        // 接收者原始值对应的像素值
        with(density) { this@dwspModePlainPx.toPx() }
    )
}

/**
 * 设备模式 (Plain) (默认 Width)
 */
@Composable
fun TextUnit.dwspModePlain(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    clamp: Boolean = false,
    invert: Boolean = false,
    limit: Float? = null
): TextUnit {
    // Plain sp form with a width default.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // 检查是否处于设备模式
    val isDeviceMode = getCurrentUiModeType() == type

    val currentQualifier = qualifier ?: DpQualifier.WIDTH
    // number is scaled regardless of the mode.
    val modeValue = number.toFloat()
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    // The receiver goes back unconverted as the trailing fallback.
    return rememberDensitySp(
        DimenCache.buildKey(modeValue, isLandscape, clamp, CalcType.DENSITY, currentQualifier,
            inverter, invert, valueType, limit),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        modeValue,
        config,
        currentQualifier,
        inverter,
        withScale,
        clamp,
        invert,
        limit,
        isDeviceMode,
        this
    )
}

/**
 * 设备模式匹配时使用 number，否则使用接收者的 sp 数值 (默认 Width)
 */
@Composable
fun TextUnit.dwspMode(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    clamp: Boolean = false,
    invert: Boolean = false,
    limit: Float? = null
): TextUnit {
    // Scaled sp helper with a TextUnit receiver and a width default.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isMatch = getCurrentUiModeType() == type

    // In the matching mode number is scaled; otherwise the receiver's raw number is scaled.
    val modeValue = if (isMatch) number.toFloat() else this.value

    // The qualifier, or WIDTH if it is null, applies in both modes.
    val currentQualifier = qualifier ?: DpQualifier.WIDTH
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    // No trailing arguments: the chosen modeValue alone drives the result.
    return rememberDensitySp(
        DimenCache.buildKey(modeValue, isLandscape, clamp, CalcType.DENSITY, currentQualifier,
            inverter, invert, valueType, limit),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        modeValue,
        config,
        currentQualifier,
        inverter,
        withScale,
        clamp,
        invert,
        limit
    )
}

/**
 * 设备模式 (Plain, 像素值) (默认 Height)
 */
@Composable
fun TextUnit.dhspModePlainPx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    clamp: Boolean = false,
    invert: Boolean = false,
    limit: Float? = null
): Float {
    // Plain pixel form with a height default.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // 检查是否处于设备模式
    val isDeviceMode = getCurrentUiModeType() == type

    // A null qualifier becomes HEIGHT.
    val currentQualifier = qualifier ?: DpQualifier.HEIGHT
    // The base is number whatever the mode.
    val modeValue = number.toFloat()
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    // The fallback is the receiver converted with the current Density.
    return rememberDensitySpPx(
        DimenCache.buildKey(modeValue, isLandscape, clamp, CalcType.DENSITY, currentQualifier,
            inverter, invert, valueType, limit),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        modeValue,
        config,
        currentQualifier,
        inverter,
        withScale,
        clamp,
        invert,
        limit,
        isDeviceMode,
        // 接收者原始值对应的像素值
        with(density) { this@dhspModePlainPx.toPx() }
    )
}

/**
 * 按限定符阈值在接收者数值与 largeValue 之间选择
 */
@Composable
fun Number.dsspQualifier(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    fallbackQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    clamp: Boolean = false,
    invert: Boolean = false,
    limit: Float? = null
): TextUnit {
    // Scaled sp helper with a Number receiver that picks its base by a qualifier threshold.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // 1. 决策：选择基础数值 (Small or Large)
    val isLargeQualifier = getQualifierValue(qualifier, config) >= threshold.toFloat()

    // The threshold test is inclusive: a qualifier value of 600 against threshold 600 takes
    // largeValue; 599 keeps the receiver.
    val baseNumber = if (isLargeQualifier) {
        largeValue.toFloat()
    } else {
        this.toFloat()
    }

    // 2. 决策：大屏幕区间使用 fallbackQualifier，其余情况使用最小宽度
    val appliedQualifier = if (isLargeQualifier && fallbackQualifier != null) {
        // fallbackQualifier applies only when the threshold is reached and it is non-null.
        fallbackQualifier
    } else {
        // Below the threshold, or without a fallbackQualifier, SMALL_WIDTH is used.
        DpQualifier.SMALL_WIDTH
    }

    // withScale picks the sp value type.
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    // clamp fills the third key slot and invert the seventh; the remember call gets them in the
    // same order.
    return rememberDensitySp(
        DimenCache.buildKey(baseNumber, isLandscape, clamp, CalcType.DENSITY, appliedQualifier,
            inverter, invert, valueType, limit),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        baseNumber,
        config,
        appliedQualifier,
        inverter,
        withScale,
        clamp,
        invert,
        limit
    )
}

// ========== 基于维度阈值的条件缩放API（文本尺寸：sp） ==========

/**
 * 基于 qualifier 阈值的sp尺寸条件缩放
 * 当设备指定维度值达到阈值时，使用 largeDp 计算，返回px值
 *
 * @receiver         未达到阈值时使用的值
 * @param largeDp    达到阈值时使用的值
 * @param qualifier  决定阈值判断基准的维度类型
 * @param threshold  触发 largeDp 的维度阈值
 * @param qualifierType 达到阈值时输出尺寸参考的维度类型，未达到阈值或为 null 时使用 SMALL_WIDTH
 * @param withScale  是否随字体缩放变化，默认 true
 * @param bounded    计算标志，默认 false
 * @param strict     计算标志，默认 false
 * @param reference  fontScale 计算参考值
 */
@Composable
fun Number.dsspQualifierPx(
    largeDp: Number,
    qualifier: DpQualifier, threshold: Number,
    qualifierType: DpQualifier? = null,
    withScale: Boolean = true,
    bounded: Boolean = false,
    strict: Boolean = false,
    reference: Float? = null
): Float {
    // Pixel helper with a Number receiver that picks its base by an inclusive qualifier threshold.
    val config  = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The test is >=, so a qualifier value equal to threshold selects largeDp.
    val useLarge = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // 14.dsspQualifierPx(18, q, 600) scales 18f when the value reaches 600 and 14f otherwise.
    val dp   = if (useLarge) largeDp.toFloat() else this.toFloat()
    // qualifierType applies only when the threshold is reached; otherwise SMALL_WIDTH is used.
    val q    = if (useLarge && qualifierType != null) qualifierType else DpQualifier.SMALL_WIDTH
    val type = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // bounded fills the third key slot and strict the seventh, and reference is last; the remember
    // call takes them in the same order.
    return rememberDensitySpPx(
        DimenCache.buildKey(dp, config.orientation == Configuration.ORIENTATION_LANDSCAPE, bounded, DimenCache.CalcType.DENSITY, q, Inverter.DEFAULT, strict, type, reference),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, dp,
        config,
        q,
        Inverter.DEFAULT,
        withScale, bounded, strict, reference,
    )
}

/**
 * 基于 qualifier 阈值的sp尺寸条件缩放
 * 当设备指定维度值达到阈值时，使用 largeSp 计算，返回sp值
 *
 * @receiver         未达到阈值时使用的sp值
 * @param largeSp    达到阈值时使用的值
 * @param qualifier  决定阈值判断基准的维度类型
 * @param threshold  触发 largeSp 的维度阈值
 * @param qualifierType 输出尺寸参考的维度类型，null 则使用 SMALL_WIDTH
 * @param withScale  是否随字体缩放变化，默认 true
 * @param bounded    计算标志，默认 false
 * @param strict     计算标志，默认 false
 * @param reference  fontScale 计算参考值
 */
@Composable
fun TextUnit.dsspQualifier(
    largeSp: Number,
    qualifier: DpQualifier, threshold: Number,
    qualifierType: DpQualifier? = null,
    withScale: Boolean = true,
    bounded: Boolean = false,
    strict: Boolean = false,
    reference: Float? = null
): TextUnit {
    // Scaled sp helper with a TextUnit receiver and an inclusive threshold.
    val config      = LocalConfiguration.current
    val context     = LocalContext.current
    val density     = LocalDensity.current
    // largeSp at or above the threshold, otherwise the receiver's raw number.
    val sp          = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) largeSp.toFloat() else this.value
    // Unlike the Number overload, qualifierType, or SMALL_WIDTH if it is null, applies on both
    // sides of the threshold.
    val q           = qualifierType ?: DpQualifier.SMALL_WIDTH
    val type        = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // q reaches both the key and the calculation.
    return rememberDensitySp(
        DimenCache.buildKey(sp, config.orientation == Configuration.ORIENTATION_LANDSCAPE, bounded, DimenCache.CalcType.DENSITY, q, Inverter.DEFAULT, strict, type, reference),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, sp,
        config,
        q,
        Inverter.DEFAULT,
        withScale, bounded, strict, reference,
    )
}

/**
 * 基于 qualifier 阈值的sp尺寸条件缩放
 * 当设备指定维度值达到阈值时，使用 largeSp 计算，返回px值
 *
 * @receiver         未达到阈值时使用的sp值
 * @param largeSp    达到阈值时使用的值
 * @param qualifier  决定阈值判断基准的维度类型
 * @param threshold  触发 largeSp 的维度阈值
 * @param qualifierType 输出尺寸参考的维度类型，null 则使用 SMALL_WIDTH
 * @param withScale  是否随字体缩放变化，默认 true
 * @param bounded    计算标志，默认 false
 * @param strict     计算标志，默认 false
 * @param reference  fontScale 计算参考值
 */
@Composable
fun TextUnit.dsspQualifierPx(
    largeSp: Number,
    qualifier: DpQualifier, threshold: Number,
    qualifierType: DpQualifier? = null,
    withScale: Boolean = true,
    bounded: Boolean = false,
    strict: Boolean = false,
    reference: Float? = null
): Float {
    // Pixel form of TextUnit.dsspQualifier.
    val config  = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // An equal qualifier value already selects largeSp.
    val sp      = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) largeSp.toFloat() else this.value
    val q       = qualifierType ?: DpQualifier.SMALL_WIDTH
    val type    = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // The SP_PX types separate this result from the sp form.
    return rememberDensitySpPx(
        DimenCache.buildKey(sp, config.orientation == Configuration.ORIENTATION_LANDSCAPE, bounded, DimenCache.CalcType.DENSITY, q, Inverter.DEFAULT, strict, type, reference),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, sp,
        config,
        q,
        Inverter.DEFAULT,
        withScale, bounded, strict, reference,
    )
}

/**
 * 基于 qualifier 阈值的sp尺寸条件缩放
 * 以 largeSp 计算，并把阈值判断结果与接收者sp值一并交给计算
 *
 * @receiver         与阈值判断结果一同传入的sp值
 * @param largeSp    参与计算的值
 * @param qualifier  决定阈值判断基准的维度类型
 * @param threshold  维度阈值
 * @param qualifierType 输出尺寸参考的维度类型，null 则使用 SMALL_WIDTH
 * @param withScale  是否随字体缩放变化，默认 true
 * @param bounded    计算标志，默认 false
 * @param strict     计算标志，默认 false
 * @param reference  fontScale 计算参考值
 */
@Composable
fun TextUnit.dsspQualifierPlain(
    largeSp: Number,
    qualifier: DpQualifier, threshold: Number,
    qualifierType: DpQualifier? = null,
    withScale: Boolean = true,
    bounded: Boolean = false,
    strict: Boolean = false,
    reference: Float? = null
): TextUnit {
    // Plain sp form: largeSp is always scaled, and the threshold result and receiver are handed
    // over.
    val config  = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // useLarge travels only as the trailing flag.
    val useLarge = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // The base is largeSp on both sides of the threshold.
    val sp      = largeSp.toFloat()
    val q       = qualifierType ?: DpQualifier.SMALL_WIDTH
    val type    = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // The last two arguments are the threshold flag and the receiver.
    return rememberDensitySp(
        DimenCache.buildKey(sp, config.orientation == Configuration.ORIENTATION_LANDSCAPE, bounded, DimenCache.CalcType.DENSITY, q, Inverter.DEFAULT, strict, type, reference),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, sp,
        config,
        q,
        Inverter.DEFAULT,
        withScale, bounded, strict, reference,
        useLarge, this
    )
}

/**
 * 基于 qualifier 阈值的sp尺寸条件缩放
 * 以 largeSp 计算，并把阈值判断结果与接收者sp值的px一并交给计算，返回px值
 *
 * @receiver         其px值与阈值判断结果一同传入的sp值
 * @param largeSp    参与计算的值
 * @param qualifier  决定阈值判断基准的维度类型
 * @param threshold  维度阈值
 * @param qualifierType 输出尺寸参考的维度类型，null 则使用 SMALL_WIDTH
 * @param withScale  是否随字体缩放变化，默认 true
 * @param bounded    计算标志，默认 false
 * @param strict     计算标志，默认 false
 * @param reference  fontScale 计算参考值
 */
@Composable
fun TextUnit.dsspQualifierPlainPx(
    largeSp: Number,
    qualifier: DpQualifier, threshold: Number,
    qualifierType: DpQualifier? = null,
    withScale: Boolean = true,
    bounded: Boolean = false,
    strict: Boolean = false,
    reference: Float? = null
): Float {
    // Plain pixel form of the threshold helper.
    val config  = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The comparison is inclusive, like the other threshold helpers.
    val useLarge = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val sp      = largeSp.toFloat()
    val q       = qualifierType ?: DpQualifier.SMALL_WIDTH
    val type    = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // The fallback is the receiver converted with the current Density; at density 2 and font scale
    // 1, 14.sp becomes 28 px.
    return rememberDensitySpPx(
        DimenCache.buildKey(sp, config.orientation == Configuration.ORIENTATION_LANDSCAPE, bounded, DimenCache.CalcType.DENSITY, q, Inverter.DEFAULT, strict, type, reference),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, sp,
        config,
        q,
        Inverter.DEFAULT,
        withScale, bounded, strict, reference,
        useLarge, with(density) { this@dsspQualifierPlainPx.toPx() }
    )
}

/**
 * 基于 qualifier 阈值的sp尺寸条件缩放，以高度为默认参考维度
 * 当设备指定维度值达到阈值时，使用 largeSp 计算，返回sp值
 *
 * @receiver         未达到阈值时使用的值
 * @param largeSp    达到阈值时使用的值
 * @param qualifier  决定阈值判断基准的维度类型
 * @param threshold  触发 largeSp 的维度阈值
 * @param qualifierType 达到阈值时输出尺寸参考的维度类型，未达到阈值或为 null 时使用 HEIGHT
 * @param withScale  是否随字体缩放变化，默认 true
 * @param bounded    计算标志，默认 false
 * @param strict     计算标志，默认 false
 * @param reference  fontScale 计算参考值
 */
@Composable
fun Number.dhspQualifier(
    largeSp: Number,
    qualifier: DpQualifier, threshold: Number,
    qualifierType: DpQualifier? = null,
    withScale: Boolean = true,
    bounded: Boolean = false,
    strict: Boolean = false,
    reference: Float? = null
): TextUnit {
    // Scaled sp helper with a Number receiver and a height default, using an inclusive threshold.
    val config  = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // getQualifierValue for the qualifier is compared with threshold as a Float.
    val useLarge = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // 14.dhspQualifier(18, q, 600) scales 18f at or above 600 and 14f below.
    val dp = if (useLarge) largeSp.toFloat() else this.toFloat()
    // Below the threshold, or when qualifierType is null, HEIGHT is used.
    val q       = if (useLarge && qualifierType != null) qualifierType else DpQualifier.HEIGHT
    val type    = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // q reaches both the key and the calculation.
    return rememberDensitySp(
        DimenCache.buildKey(dp, config.orientation == Configuration.ORIENTATION_LANDSCAPE, bounded, DimenCache.CalcType.DENSITY, q, Inverter.DEFAULT, strict, type, reference),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, dp,
        config,
        q,
        Inverter.DEFAULT,
        withScale, bounded, strict, reference,
    )
}

/**
 * Returns a pixel size for this number or for [value], scaled by the screen dimension.
 * If the current [qualifier] dimension is smaller than [triggerSize],
 * this number is scaled by height instead of [value].
 *
 * @receiver The plain SP number.
 * @param value The SP number used once the screen dimension reaches [triggerSize].
 * @param qualifier The screen dimension compared with [triggerSize].
 * @param triggerSize The screen dimension from which [value] is used.
 * @param scaleBy The screen dimension used to pick the scale factor once [triggerSize] is reached.
 * @return The scaled size in pixels.
 */
@Composable
fun Number.dhspQualifierPx(
    value: Number,
    qualifier: DpQualifier,
    triggerSize: Number,
    scaleBy: DpQualifier? = null,
    respectTextScale: Boolean = true,
    useCap: Boolean = false,
    useCenter: Boolean = false,
    textSizeSp: Float? = null,
): Float {
    // Pixel helper with a Number receiver and a height default, using an inclusive trigger size.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // A qualifier value of 896 with triggerSize 896 counts as triggered.
    val triggered = getQualifierValue(qualifier, configuration) >= triggerSize.toFloat()
    // A triggered test takes value, otherwise the receiver.
    val finalValue = if (triggered) value.toFloat() else this.toFloat()

    // scaleBy only applies once the trigger size is reached
    val key = if (triggered && scaleBy != null) scaleBy else DpQualifier.HEIGHT
    // respectTextScale decides between the two pixel value types.
    val valueType = if (respectTextScale) DimenCache.ValueType.SP_PX_WITH_SCALE
    else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // useCap fills the third slot, useCenter the seventh, and textSizeSp the last.
    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, useCap, DimenCache.CalcType.DENSITY, key,
        Inverter.DEFAULT, useCenter, valueType, textSizeSp
    )
    // The stamp combines the layout stamp of this configuration and context with the density.
    val densityKey = spRememberStamp(
        layoutRememberStamp(configuration, context), density
    )
    // key is the resolved qualifier, not the cache key, and is passed as the qualifier argument.
    return rememberDensitySpPx(
        cacheKey, densityKey, context, density, finalValue, configuration, key,
        Inverter.DEFAULT, respectTextScale, useCap, useCenter, textSizeSp
    )
}

/**
 * Returns a SP value for this plain size or for [value], scaled by the screen dimension [scaleBy].
 * If the current [qualifier] dimension is smaller than [triggerSize],
 * this function scales the plain size instead of [value].
 *
 * ```kt
 * @Composable
 * fun PlainText() {
 *     val adaptiveSize = 24.sp.dhspQualifier(value = 30, qualifier = DpQualifier.HEIGHT, triggerSize = 896)
 *     Text(
 *         text = "Example",
 *         fontSize = adaptiveSize
 *     )
 * }
 * ```
 *
 * @receiver The plain SP value.
 * @param value The SP number used once the screen dimension reaches [triggerSize].
 * @param qualifier The screen dimension compared with [triggerSize].
 * @param triggerSize The screen dimension from which [value] is used.
 * @param scaleBy The screen dimension used to pick the scale factor; height if null.
 * @return The scaled SP value.
 */
@Composable
fun TextUnit.dhspQualifier(
    value: Number,
    qualifier: DpQualifier,
    triggerSize: Number,
    scaleBy: DpQualifier? = null,
    respectTextScale: Boolean = true,
    useCap: Boolean = false,
    useCenter: Boolean = false,
    textSizeSp: Float? = null,
): TextUnit {
    // Scaled sp helper with a TextUnit receiver, an inclusive trigger size and a height default.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // For 24.sp.dhspQualifier(value = 30, triggerSize = 896), a qualifier value of 896 or more
    // scales 30f, otherwise 24f.
    val finalValue = if (getQualifierValue(qualifier, configuration) >= triggerSize.toFloat()) value.toFloat()
    else this.value
    // Unlike Number.dhspQualifierPx, scaleBy applies whether or not the trigger size is reached.
    val key = scaleBy ?: DpQualifier.HEIGHT
    val valueType = if (respectTextScale) DimenCache.ValueType.SP_WITH_SCALE
    else DimenCache.ValueType.SP_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, useCap, DimenCache.CalcType.DENSITY, key,
        Inverter.DEFAULT, useCenter, valueType, textSizeSp
    )
    val densityKey = spRememberStamp(
        layoutRememberStamp(configuration, context), density
    )
    // cacheKey and densityKey go first, then the chosen value and the resolved qualifier key.
    return rememberDensitySp(
        cacheKey, densityKey, context, density, finalValue, configuration, key,
        Inverter.DEFAULT, respectTextScale, useCap, useCenter, textSizeSp
    )
}

/**
 * Pixel form of TextUnit.dhspQualifier: scaleBy, or HEIGHT, applies in both cases.
 */
@Composable
fun TextUnit.dhspQualifierPx(
    value: Number, qualifier: DpQualifier,
    triggerSize: Number, scaleBy: DpQualifier? = null,
    respectTextScale: Boolean = true,
    useCap: Boolean = false,
    useCenter: Boolean = false,
    textSizeSp: Float? = null,
): Float {
    // Only the density, configuration and context are read; the mode plays no part.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // 1. Determine the final value based on the logic: Trigger size check
    val finalValue = if (getQualifierValue(qualifier, configuration) >= triggerSize.toFloat()) value.toFloat()
    else this.value

    // 2. Determine the key for caching (scaleBy or HEIGHT)
    val key = scaleBy ?: DpQualifier.HEIGHT
    // respectTextScale chooses between the pixel value types.
    val valueType = if (respectTextScale) DimenCache.ValueType.SP_PX_WITH_SCALE
    else DimenCache.ValueType.SP_PX_NO_SCALE
    // The landscape flag reflects the device, not the trigger test.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // 3. Build the cache key
    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, useCap, DimenCache.CalcType.DENSITY, key,
        Inverter.DEFAULT, useCenter, valueType, textSizeSp
    )

    // 4. Get the layout and density stamp for cache invalidation
    val densityKey = spRememberStamp(
        layoutRememberStamp(configuration, context), density
    )

    // 5. Call the low-level function to compute the pixel value
    return rememberDensitySpPx(
        cacheKey, densityKey, context, density, finalValue, configuration, key,
        Inverter.DEFAULT, respectTextScale, useCap, useCenter, textSizeSp
    )
}

/**
 * Plain sp form with a height default: value is scaled, and the trigger result and receiver are
 * handed over.
 */
@Composable
fun TextUnit.dhspQualifierPlain(
    value: Number,
    qualifier: DpQualifier,
    triggerSize: Number,
    scaleBy: DpQualifier? = null,
    respectTextScale: Boolean = true,
    useCap: Boolean = false,
    useCenter: Boolean = false,
    textSizeSp: Float? = null
): TextUnit {
    // The locals are read the same way as in the scaled form.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // 1. Determine if the plain value logic should be applied.
    val applyPlain = getQualifierValue(qualifier, configuration) >= triggerSize.toFloat()

    // 2. The base value is always the 'value'.
    val finalValue = value.toFloat()

    // 3. Use scaleBy if provided, otherwise use HEIGHT.
    val key = scaleBy ?: DpQualifier.HEIGHT

    // 4. Determine the types and cache key
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // respectTextScale picks the sp value type.
    val valueType = if (respectTextScale)
        DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    // The receiver never enters the key.
    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, useCap, DimenCache.CalcType.DENSITY, key,
        Inverter.DEFAULT, useCenter, valueType, textSizeSp
    )
    // The stamp ties the key to this configuration, context and density.
    val densityKey = spRememberStamp(
        layoutRememberStamp(configuration, context), density
    )

    // 5. Pass all parameters, including the plain value, to rememberDensitySp
    return rememberDensitySp(
        cacheKey, densityKey, context, density, finalValue, configuration, key,
        Inverter.DEFAULT, respectTextScale, useCap, useCenter, textSizeSp,
        applyPlain, this
    )
}

/**
 * Plain pixel form with a height default.
 */
@Composable
fun TextUnit.dhspQualifierPlainPx(
    value: Number,
    qualifier: DpQualifier,
    triggerSize: Number,
    scaleBy: DpQualifier? = null,
    respectTextScale: Boolean = true,
    useCap: Boolean = false,
    useCenter: Boolean = false,
    textSizeSp: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // The trigger test is inclusive.
    val applyPlain = getQualifierValue(qualifier, configuration) >= triggerSize.toFloat()
    // The base is value whether or not the trigger size is reached.
    val finalValue = value.toFloat()

    // Use scaleBy if provided, otherwise use HEIGHT.
    val key = scaleBy ?: DpQualifier.HEIGHT

    // Determine the types and cache key
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val valueType = if (respectTextScale)
        DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, useCap, DimenCache.CalcType.DENSITY, key,
        Inverter.DEFAULT, useCenter, valueType, textSizeSp
    )
    val densityKey = spRememberStamp(
        layoutRememberStamp(configuration, context), density
    )

    // The fallback is the receiver converted with the current Density.
    return rememberDensitySpPx(
        cacheKey, densityKey, context, density, finalValue, configuration, key,
        Inverter.DEFAULT, respectTextScale, useCap, useCenter, textSizeSp,
        applyPlain, with(density) { this@dhspQualifierPlainPx.toPx() }
    )
}

/**
 * Returns a SP value for this number or for [value], scaled by the screen dimension.
 * If the current [qualifier] dimension is smaller than [triggerSize],
 * this number is scaled by width instead of [value].
 *
 * ```kt
 * @Composable
 * fun PlainText() {
 *   Text(
 *     text = "Example",
 *     fontSize = 24.dwspQualifier(value = 30, qualifier = DpQualifier.WIDTH, triggerSize = 488, scaleBy = DpQualifier.SHORTEST_SIDE)
 *   )
 * }
 * ```
 *
 * @receiver The plain SP number.
 * @param value The SP number used once the screen dimension reaches [triggerSize].
 * @param qualifier The screen dimension compared with [triggerSize].
 * @param triggerSize The screen dimension from which [value] is used.
 * @param scaleBy The screen dimension used to pick the scale factor once [triggerSize] is reached.
 * @return The scaled SP value.
 *
 * @see [dhspQualifier]
 */
@Composable
fun Number.dwspQualifier(
    value: Number,
    qualifier: DpQualifier,
    triggerSize: Number,
    scaleBy: DpQualifier? = null,
    respectTextScale: Boolean = true,
    useCap: Boolean = false,
    useCenter: Boolean = false,
    textSizeSp: Float? = null
): TextUnit {
    // Scaled sp helper with a Number receiver and a width default, using an inclusive trigger
    // size.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // For 24.dwspQualifier(value = 30, triggerSize = 488), a qualifier value of 488 or more is
    // triggered.
    val triggered = getQualifierValue(qualifier, configuration) >= triggerSize.toFloat()
    // A triggered test scales value, otherwise the receiver.
    val finalValue = if (triggered) value.toFloat() else this.toFloat()

    // scaleBy only applies once the trigger size is reached
    val key = if (triggered && scaleBy != null) scaleBy else DpQualifier.WIDTH
    // respectTextScale picks between the sp value types.
    val valueType = if (respectTextScale) DimenCache.ValueType.SP_WITH_SCALE
    else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, useCap, DimenCache.CalcType.DENSITY, key,
        Inverter.DEFAULT, useCenter, valueType, textSizeSp
    )
    val densityKey = spRememberStamp(
        layoutRememberStamp(configuration, context), density
    )
    // The qualifier key and the cache key both reflect the trigger result.
    return rememberDensitySp(
        cacheKey, densityKey, context, density, finalValue, configuration, key,
        Inverter.DEFAULT, respectTextScale, useCap, useCenter, textSizeSp
    )
}

/**
 * Pixel helper that combines a UI mode test with an inclusive qualifier threshold over two plain
 * numbers.
 */
@Composable
fun dsspScreenPx(
    pxLandscape: Number,
    pxPortrait: Number,
    chtUiMode: UiModeType,
    chtQualifier: DpQualifier,
    chtDp: Number,
    xhdpi18Qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    limitHorizontal: Boolean = false,
    isLeanbackPlus: Boolean = false,
    maxVDpOverride: Float? = null,
): Float {
	val context = LocalContext.current
	val configuration = LocalConfiguration.current
	val density = LocalDensity.current
	// Exact equality with chtUiMode.
	val isUiMode = getCurrentUiModeType() == chtUiMode
	// A qualifier value of chtDp or more passes.
	val expandedDp = getQualifierValue(chtQualifier, configuration) >= chtDp.toFloat()
	val isValid = isUiMode && expandedDp
	// When both pass, pxPortrait is scaled; otherwise pxLandscape is. The names do not reflect the
	// device orientation.
	val value =
		if (isValid) pxPortrait.toFloat() else pxLandscape.toFloat()
	// xhdpi18Qualifier applies only when both tests pass and it is non-null; otherwise SMALL_WIDTH
	// is used.
	val qualifierToUse =
		if (isValid && xhdpi18Qualifier != null) xhdpi18Qualifier
		else DpQualifier.SMALL_WIDTH

	// limitHorizontal fills the third slot, isLeanbackPlus the seventh, and maxVDpOverride the
	// last.
	val baseKey = DimenCache.buildKey(
		value,
		configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
		limitHorizontal,
		DimenCache.CalcType.DENSITY,
		qualifierToUse,
		Inverter.DEFAULT,
		isLeanbackPlus,
		if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
		maxVDpOverride,
	)
	// The same qualifierToUse reaches the calculation.
	return rememberDensitySpPx(
		baseKey, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, value,
		configuration, qualifierToUse, Inverter.DEFAULT, withScale, limitHorizontal, isLeanbackPlus, maxVDpOverride,
	)
}

/**
 * Scaled sp helper that combines a UI mode test with a threshold, taking a TextUnit on one side.
 */
@Composable
fun dsspScreen(
    spLandscape: TextUnit,
    spPortrait: Number,
    chkUiMode: UiModeType,
    chkQualifier: DpQualifier,
    chkDp: Number,
    xhdpi18Qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    limitHorizontal: Boolean = false,
    isLeanbackPlus: Boolean = false,
    maxVSpOverride: Float? = null,
): TextUnit {
	val context = LocalContext.current
	val configuration = LocalConfiguration.current
	val density = LocalDensity.current
	val isUiMode = getCurrentUiModeType() == chkUiMode
	val isQualified = getQualifierValue(chkQualifier, configuration) >= chkDp.toFloat()
	val isValid = isUiMode && isQualified
	// Both tests passing scales spPortrait; otherwise spLandscape's raw number is used.
	val value = if (isValid) spPortrait.toFloat() else spLandscape.value

	// Unlike the pixel overload with two numbers, xhdpi18Qualifier applies whether or not the
	// tests pass.
	val qualifierToUse = xhdpi18Qualifier ?: DpQualifier.SMALL_WIDTH
	val baseKey = DimenCache.buildKey(
		value,
		configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
		limitHorizontal,
		DimenCache.CalcType.DENSITY,
		qualifierToUse,
		Inverter.DEFAULT,
		isLeanbackPlus,
		if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
		maxVSpOverride,
	)
	// No trailing match flag is passed.
	return rememberDensitySp(
		baseKey, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, value,
		configuration, qualifierToUse, Inverter.DEFAULT, withScale, limitHorizontal, isLeanbackPlus, maxVSpOverride
	)
}

/**
 * 在不同分辨率下采取不同的布局，同时也使用不同的大小<br></br>
 *
 * @param chkDp  分界值，限定符的值大于等于该值则是true否则为false
 */
@Composable
fun dsspScreenPx(
    pxLandscape: TextUnit,
    pxPortrait: Number,
    chkUiMode: UiModeType,
    chkQualifier: DpQualifier,
    chkDp: Number,
    xhdpi18Qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    limitHorizontal: Boolean = false,
    isLeanbackPlus: Boolean = false,
    maxVSpOverride: Float? = null,
): Float {
	// Pixel form of dsspScreen with a TextUnit on one side.
	val context = LocalContext.current
	val configuration = LocalConfiguration.current
	val density = LocalDensity.current
	val isUiMode = getCurrentUiModeType() == chkUiMode
	val isQualified = getQualifierValue(chkQualifier, configuration) >= chkDp.toFloat()
	val isValid = isUiMode && isQualified
	// pxLandscape contributes only its raw number when the tests fail.
	val value = if (isValid) pxPortrait.toFloat() else pxLandscape.value

	// The qualifier does not depend on the test result.
	val qualifierToUse = xhdpi18Qualifier ?: DpQualifier.SMALL_WIDTH
	val baseKey = DimenCache.buildKey(
		value,
		configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
		limitHorizontal,
		DimenCache.CalcType.DENSITY,
		qualifierToUse,
		Inverter.DEFAULT,
		isLeanbackPlus,
		if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
		maxVSpOverride,
	)
	// The flags follow the key's order.
	return rememberDensitySpPx(
		baseKey, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, value,
		configuration, qualifierToUse, Inverter.DEFAULT, withScale, limitHorizontal, isLeanbackPlus, maxVSpOverride
	)
}

/**
 * Plain sp form: spPortrait is always scaled, and the combined test result and spLandscape are
 * handed over.
 */
@Composable
fun dsspScreenPlain(
    spLandscape: TextUnit,
    spPortrait: Number,
    chkUiMode: UiModeType,
    chkQualifier: DpQualifier,
    chkDp: Number,
    xhdpi18Qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    limitHorizontal: Boolean = false,
    isLeanbackPlus: Boolean = false,
    maxVSpOverride: Float? = null,
): TextUnit {
	val context = LocalContext.current
	val configuration = LocalConfiguration.current
	val density = LocalDensity.current
	val isUiMode = getCurrentUiModeType() == chkUiMode
	val isQualified = getQualifierValue(chkQualifier, configuration) >= chkDp.toFloat()
	// isValid needs both the mode and the threshold.
	val isValid = isUiMode && isQualified

	val qualifierToUse = xhdpi18Qualifier ?: DpQualifier.SMALL_WIDTH
	// spPortrait alone forms the key's base.
	val baseKey = DimenCache.buildKey(
		spPortrait.toFloat(),
		configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
		limitHorizontal,
		DimenCache.CalcType.DENSITY,
		qualifierToUse,
		Inverter.DEFAULT,
		isLeanbackPlus,
		if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
		maxVSpOverride,
	)
	// The trailing arguments are isValid and spLandscape unconverted.
	return rememberDensitySp(
		baseKey, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density,
		spPortrait.toFloat(), configuration, qualifierToUse, Inverter.DEFAULT, withScale,
		limitHorizontal, isLeanbackPlus, maxVSpOverride, isValid, spLandscape
	)
}

/**
 * 在不同分辨率下采取不同的布局<br></br>
 *
 * @param chkDp  分界值，限定符的值大于等于该值则是true否则为false
 */
@Composable
fun dsspScreenPlainPx(
    pxLandscape: TextUnit,
    pxPortrait: Number,
    chkUiMode: UiModeType,
    chkQualifier: DpQualifier,
    chkDp: Number,
    xhdpi18Qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    limitHorizontal: Boolean = false,
    isLeanbackPlus: Boolean = false,
    maxVSpOverride: Float? = null,
): Float {
	// Plain pixel form of the mode-and-threshold helper.
	val context = LocalContext.current
	val configuration = LocalConfiguration.current
	val density = LocalDensity.current
	val isUiMode = getCurrentUiModeType() == chkUiMode
	val isQualified = getQualifierValue(chkQualifier, configuration) >= chkDp.toFloat()
	// Both tests are evaluated before the flag is formed.
	val isValid = isUiMode && isQualified

	val qualifierToUse = xhdpi18Qualifier ?: DpQualifier.SMALL_WIDTH
	val baseKey = DimenCache.buildKey(
		pxPortrait.toFloat(),
		configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
		limitHorizontal,
		DimenCache.CalcType.DENSITY,
		qualifierToUse,
		Inverter.DEFAULT,
		isLeanbackPlus,
		if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
		maxVSpOverride,
	)
	// The fallback is pxLandscape converted with the current Density; it must be in sp.
	return rememberDensitySpPx(
		baseKey, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density,
		pxPortrait.toFloat(), configuration, qualifierToUse, Inverter.DEFAULT, withScale,
		limitHorizontal, isLeanbackPlus, maxVSpOverride, isValid, with(density) { pxLandscape.toPx() }
	)
}

/**
 * 在不同分辨率下采取不同的布局<br></br>
 *
 * @param chkDp  分界值，限定符的值大于等于该值则是true否则为false
 */
@Composable
fun dhspScreen(
    spLandscape: Number,
    spPortrait: Number,
    chkUiMode: UiModeType,
    chkQualifier: DpQualifier,
    chkDp: Number,
    xhdpi18Qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    limitHorizontal: Boolean = false,
    isLeanbackPlus: Boolean = false,
    maxVSpOverride: Float? = null,
): TextUnit {
	// Scaled sp helper with a height default and plain numbers on both sides.
	val context = LocalContext.current
	val configuration = LocalConfiguration.current
	val density = LocalDensity.current
	val isUiMode = getCurrentUiModeType() == chkUiMode
	val isQualified = getQualifierValue(chkQualifier, configuration) >= chkDp.toFloat()
	val isValid = isUiMode && isQualified
	// When both tests pass, spPortrait is scaled; otherwise spLandscape is.
	val value = if (isValid) spPortrait.toFloat() else spLandscape.toFloat()
	// xhdpi18Qualifier applies only when both pass; otherwise HEIGHT is used.
	val qualifierToUse =
		if (isValid && xhdpi18Qualifier != null) xhdpi18Qualifier
		else DpQualifier.HEIGHT
	val baseKey = DimenCache.buildKey(
		value,
		configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
		limitHorizontal,
		DimenCache.CalcType.DENSITY,
		qualifierToUse,
		Inverter.DEFAULT,
		isLeanbackPlus,
		if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
		maxVSpOverride,
	)
	// qualifierToUse reaches both the key and the calculation.
	return rememberDensitySp(
		baseKey, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, value,
		configuration, qualifierToUse, Inverter.DEFAULT, withScale, limitHorizontal, isLeanbackPlus, maxVSpOverride
	)
}

// --- Screen Functions ---
@Composable
fun TextUnit.dhspScreen(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    keepLandscape: Boolean = false,
    useCustomStem: Boolean = false,
    customStem: Float? = null
): TextUnit {
    // Scaled sp helper with a TextUnit receiver that combines a UI mode test with an inclusive
    // threshold.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()

    // `and` does not short-circuit, so getQualifierValue runs even when the mode differs.
    val shouldUseMatched = (currentUiMode == uiMode) and (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    // `value` is the receiver's raw number.
    val finalValue = if (shouldUseMatched) matchedValue.toFloat() else value

    // The axis, or HEIGHT, applies in both cases.
    val resolvedAxis = axis ?: DpQualifier.HEIGHT

    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        finalValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepLandscape,
        CalcType.DENSITY,
        resolvedAxis,
        Inverter.DEFAULT,
        useCustomStem,
        valueType,
        customStem
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // keepLandscape fills the third slot of the key and the matching argument here.
    return rememberDensitySp(
        cacheKey,
        stamp,
        context,
        density,
        finalValue,
        configuration,
        resolvedAxis,
        Inverter.DEFAULT,
        withScale,
        keepLandscape,
        useCustomStem,
        customStem
    )
}

/**
 * Pixel helper with a Number receiver that uses the combined mode-and-threshold test.
 */
@Composable
fun Number.dhspScreenPx(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    keepLandscape: Boolean = false,
    useCustomStem: Boolean = false,
    customStem: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()

    // Both operands are always evaluated because `and` is not short-circuiting.
    val shouldUseMatched = (currentUiMode == uiMode) and (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    // The unqualified toFloat() is called on the receiver.
    val finalValue = if (shouldUseMatched) matchedValue.toFloat() else toFloat()

    // 确定要监听的维度
    val resolvedAxis = if (shouldUseMatched) axis ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT

    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        finalValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepLandscape,
        CalcType.DENSITY,
        resolvedAxis,
        Inverter.DEFAULT,
        useCustomStem,
        valueType,
        customStem
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // resolvedAxis depends on the match: the axis or HEIGHT when matched, HEIGHT otherwise.
    return rememberDensitySpPx(
        cacheKey,
        stamp,
        context,
        density,
        finalValue,
        configuration,
        resolvedAxis,
        Inverter.DEFAULT,
        withScale,
        keepLandscape,
        useCustomStem,
        customStem
    )
}

/**
 * Pixel form of TextUnit.dhspScreen.
 */
@Composable
fun TextUnit.dhspScreenPx(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    keepLandscape: Boolean = false,
    useCustomStem: Boolean = false,
    customStem: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()

    // Both tests are evaluated every time.
    val shouldUseMatched = (currentUiMode == uiMode) and (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    // `value` is the receiver's raw number.
    val finalValue = if (shouldUseMatched) matchedValue.toFloat() else value

    // 确定要监听的维度
    val resolvedAxis = axis ?: DpQualifier.HEIGHT

    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        finalValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepLandscape,
        CalcType.DENSITY,
        resolvedAxis,
        Inverter.DEFAULT,
        useCustomStem,
        valueType,
        customStem
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // The axis is the same whether or not the tests match.
    return rememberDensitySpPx(
        cacheKey,
        stamp,
        context,
        density,
        finalValue,
        configuration,
        resolvedAxis,
        Inverter.DEFAULT,
        withScale,
        keepLandscape,
        useCustomStem,
        customStem
    )
}

// --- Plain Functions (无条件判断) ---
@Composable
fun TextUnit.dhspScreenPlain(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    keepLandscape: Boolean = false,
    useCustomStem: Boolean = false,
    customStem: Float? = null
): TextUnit {
    // Plain sp form: matchedValue is always scaled, and the combined test result and receiver are
    // handed over.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()

    // The result serves only as the trailing flag.
    val shouldUseMatched = (currentUiMode == uiMode) and (getQualifierValue(qualifier, configuration) >= threshold.toFloat())

    val resolvedAxis = axis ?: DpQualifier.HEIGHT
    // The base does not depend on the tests.
    val finalValue = matchedValue.toFloat() // Plain
    // needRemember is only another name for the match flag.
    val needRemember = shouldUseMatched
    // rememberValue is the receiver, passed unconverted.
    val rememberValue = this

    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        finalValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepLandscape,
        CalcType.DENSITY,
        resolvedAxis,
        Inverter.DEFAULT,
        useCustomStem,
        valueType,
        customStem
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // The flag and the receiver come last.
    return rememberDensitySp(
        cacheKey,
        stamp,
        context,
        density,
        finalValue,
        configuration,
        resolvedAxis,
        Inverter.DEFAULT,
        withScale,
        keepLandscape,
        useCustomStem,
        customStem,
        needRemember,
        rememberValue
    )
}

/**
 * Plain pixel form of dhspScreenPlain.
 */
@Composable
fun TextUnit.dhspScreenPlainPx(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    keepLandscape: Boolean = false,
    useCustomStem: Boolean = false,
    customStem: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()

    // Both operands of `and` are always evaluated.
    val shouldUseMatched = (currentUiMode == uiMode) and (getQualifierValue(qualifier, configuration) >= threshold.toFloat())

    val resolvedAxis = axis ?: DpQualifier.HEIGHT
    val finalValue = matchedValue.toFloat() // Plain
    val needRemember = shouldUseMatched
    // The receiver is converted with the current Density; at density 2 and font scale 1, 15.sp
    // gives 30 px.
    val rememberValue = with(density) { this@dhspScreenPlainPx.toPx() }

    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        finalValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepLandscape,
        CalcType.DENSITY,
        resolvedAxis,
        Inverter.DEFAULT,
        useCustomStem,
        valueType,
        customStem
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // The pixel fallback goes last.
    return rememberDensitySpPx(
        cacheKey,
        stamp,
        context,
        density,
        finalValue,
        configuration,
        resolvedAxis,
        Inverter.DEFAULT,
        withScale,
        keepLandscape,
        useCustomStem,
        customStem,
        needRemember,
        rememberValue
    )
}

/**
 * Scaled sp helper with a Number receiver and a width default, using the combined test.
 */
@Composable
fun Number.dwspScreen(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    keepLandscape: Boolean = false,
    useCustomStem: Boolean = false,
    customStem: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()

    val shouldUseMatched = (currentUiMode == uiMode) and (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    // A match scales matchedValue; otherwise the receiver is scaled.
    val finalValue = if (shouldUseMatched) matchedValue.toFloat() else toFloat()

    // The axis applies only on a match; otherwise WIDTH is used.
    val resolvedAxis = if (shouldUseMatched) axis ?: DpQualifier.WIDTH else DpQualifier.WIDTH

    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        finalValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepLandscape,
        CalcType.DENSITY,
        resolvedAxis,
        Inverter.DEFAULT,
        useCustomStem,
        valueType,
        customStem
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // resolvedAxis reaches both the key and the calculation.
    return rememberDensitySp(
        cacheKey,
        stamp,
        context,
        density,
        finalValue,
        configuration,
        resolvedAxis,
        Inverter.DEFAULT,
        withScale,
        keepLandscape,
        useCustomStem,
        customStem
    )
}

// Composable sp-size helpers that resolve a density-based value from the
// current context, configuration and density.
@Stable
@Composable
fun dwspScreenPx(
    value: Number,
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    sizeQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepFraction: Boolean = false,
    roundResult: Boolean = false,
    limit: Float? = null,
): Float {
    // Pixel helper that takes both numbers as arguments and reads the mode through the
    // currentUiModeType property.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // This extension-call form of getQualifierValue gives the dimension compared with threshold.
    val threshHoldValue = qualifier.getQualifierValue(configuration)
    // The threshold is checked only when the mode matches; otherwise matches is false.
    val matches = if (currentUiModeType == uiMode) threshHoldValue >= threshold.toFloat() else false

    // On a match matchedValue is scaled; otherwise value is.
    val sourceValue = if (matches) matchedValue.toFloat() else value.toFloat()
    // The size qualifier only applies when the ui mode and threshold match
    val qualifier = if (matches) sizeQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // From here on, qualifier means the size qualifier declared just above, which shadows the
    // parameter used for the threshold; editing code below with the parameter in mind would mix
    // them up.
    val key = DimenCache.buildKey(
        sourceValue,
        isLandscape,
        keepFraction,
        calcType,
        qualifier,
        inverter,
        roundResult,
        valueType,
        limit,
    )

    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // The branches differ only in the literal scale flag, which equals withScale in each.
    return if (withScale) {
        // false and 0f fill the trailing match flag and fallback slots.
        rememberDensitySpPx(key, rememberStamp, context, density, sourceValue, configuration, qualifier, inverter, true, keepFraction, roundResult, limit, false, 0f)
    } else {
        rememberDensitySpPx(key, rememberStamp, context, density, sourceValue, configuration, qualifier, inverter, false, keepFraction, roundResult, limit, false, 0f)
    }
}

/**
 * Scaled sp helper that takes a TextUnit and a number, using the mode-and-threshold test.
 */
@Composable
fun dwspScreen(
    textSize: TextUnit,
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    sizeQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepFraction: Boolean = false,
    roundResult: Boolean = false,
    limit: Float? = null,
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // The tested dimension is read before qualifier is shadowed below.
    val threshHoldValue = qualifier.getQualifierValue(configuration)

    // The threshold counts only when the mode matches.
    val matches = if (currentUiModeType == uiMode) {
        threshHoldValue >= threshold.toFloat()
    } else {
        false
    }
    // On a match value is scaled; otherwise textSize's raw number is.
    val sourceValue = if (matches) value.toFloat() else textSize.value
    // The sizeQualifier, or WIDTH, applies in both cases and shadows the parameter named
    // qualifier.
    val qualifier = sizeQualifier ?: DpQualifier.WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        sourceValue,
        isLandscape,
        keepFraction,
        calcType,
        qualifier,
        inverter,
        roundResult,
        valueType,
        limit,
    )

    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // Both branches pass withScale's value as the scale flag.
    return if (withScale) {
        rememberDensitySp(key, rememberStamp, context, density, sourceValue, configuration, qualifier, inverter, true, keepFraction, roundResult, limit)
    } else {
        rememberDensitySp(key, rememberStamp, context, density, sourceValue, configuration, qualifier, inverter, false, keepFraction, roundResult, limit)
    }
}

/**
 * Pixel form of dwspScreen.
 */
@Stable
@Composable
fun dwspScreenPx(
    textSize: TextUnit,
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    sizeQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepFraction: Boolean = false,
    roundResult: Boolean = false,
    limit: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val threshHoldValue = qualifier.getQualifierValue(configuration)
    // A non-matching mode gives false without reading the threshold.
    val matches = if (currentUiModeType == uiMode) threshHoldValue >= threshold.toFloat() else false

    // textSize contributes its raw number when there is no match.
    val sourceValue = if (matches) value.toFloat() else textSize.value
    // This shadows the parameter qualifier; later references mean the size qualifier.
    val qualifier = sizeQualifier ?: DpQualifier.WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        sourceValue,
        isLandscape,
        keepFraction,
        calcType,
        qualifier,
        inverter,
        roundResult,
        valueType,
        limit,
    )

    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // The trailing false and 0f are passed in both branches.
    return if (withScale) {
        rememberDensitySpPx(key, rememberStamp, context, density, sourceValue, configuration, qualifier, inverter, true, keepFraction, roundResult, limit, false, 0f)
    } else {
        rememberDensitySpPx(key, rememberStamp, context, density, sourceValue, configuration, qualifier, inverter, false, keepFraction, roundResult, limit, false, 0f)
    }
}

/**
 * Plain sp form: value is always scaled, and the test result and textSize are handed over.
 */
@Composable
fun dwspScreenPlain(
    textSize: TextUnit,
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    sizeQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepFraction: Boolean = false,
    roundResult: Boolean = false,
    limit: Float? = null,
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val threshHoldValue = qualifier.getQualifierValue(configuration)
    // matches goes only to the trailing argument.
    val matches = if (currentUiModeType == uiMode) threshHoldValue >= threshold.toFloat() else false

    // This shadows the threshold qualifier.
    val qualifier = sizeQualifier ?: DpQualifier.WIDTH
    // The base is value in every case.
    val sourceValue = value.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        sourceValue,
        isLandscape,
        keepFraction,
        calcType,
        qualifier,
        inverter,
        roundResult,
        valueType,
        limit,
    )

    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // textSize is the unconverted fallback.
    return if (withScale) {
        rememberDensitySp(key, rememberStamp, context, density, sourceValue, configuration, qualifier, inverter, true, keepFraction, roundResult, limit, matches, textSize)
    } else {
        rememberDensitySp(key, rememberStamp, context, density, sourceValue, configuration, qualifier, inverter, false, keepFraction, roundResult, limit, matches, textSize)
    }
}

/**
 * Plain pixel form of dwspScreenPlain.
 */
@Stable
@Composable
fun dwspScreenPlainPx(
    textSize: TextUnit,
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    sizeQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepFraction: Boolean = false,
    roundResult: Boolean = false,
    limit: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val threshHoldValue = qualifier.getQualifierValue(configuration)
    // The threshold counts only in the matching mode.
    val matches = if (currentUiModeType == uiMode) threshHoldValue >= threshold.toFloat() else false

    val qualifier = sizeQualifier ?: DpQualifier.WIDTH
    // The base is value whatever the tests.
    val sourceValue = value.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        sourceValue,
        isLandscape,
        keepFraction,
        calcType,
        qualifier,
        inverter,
        roundResult,
        valueType,
        limit,
    )

    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // The fallback is textSize converted with the current Density.
    return if (withScale) {
        rememberDensitySpPx(key, rememberStamp, context, density, sourceValue, configuration, qualifier, inverter, true, keepFraction, roundResult, limit, matches, with(density) { textSize.toPx() })
    } else {
        rememberDensitySpPx(key, rememberStamp, context, density, sourceValue, configuration, qualifier, inverter, false, keepFraction, roundResult, limit, matches, with(density) { textSize.toPx() })
    }
}

// Sp density helpers: each function picks a value by a qualifier threshold
// and remembers its density-based result for the current configuration.

/**
 * Convert to px Density Value
 */
@Composable
fun Number.dwspQualifierPx(
    qualifiedValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    sizeQualifier: DpQualifier? = null,
    scaled: Boolean = true,
    roundValue: Boolean = false,
    clampMax: Boolean = false,
    fontScale: Float? = null,
): Float {
    // Pixel helper with a Number receiver and a width default, using an inclusive threshold.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // An equal value passes.
    val matched = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // A match takes qualifiedValue; otherwise the receiver is used.
    val value = if (matched) qualifiedValue.toFloat() else this.toFloat()
    // sizeQualifier applies only on a match.
    val actualQualifier = if (matched && sizeQualifier != null) sizeQualifier else DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // roundValue fills the third slot, clampMax the seventh, and fontScale the last.
    val key = DimenCache.buildKey(
        value, isLandscape, roundValue, CalcType.DENSITY,
        actualQualifier, Inverter.DEFAULT,
        clampMax,
        if (scaled) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE,
        fontScale,
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)

    // The named and positional arguments follow the key's order.
    return rememberDensitySpPx(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        value = value,
        config,
        actualQualifier,
        inverter = Inverter.DEFAULT,
        scaled,
        roundValue,
        clampMax,
        fontScale,
    )
}

/**
 * Scaled sp helper with a TextUnit receiver.
 */
@Composable
fun TextUnit.dwspQualifier(
    qualifiedValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    sizeQualifier: DpQualifier? = null,
    scaled: Boolean = true,
    roundValue: Boolean = false,
    clampMax: Boolean = false,
    fontScale: Float? = null,
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The test is inclusive.
    val matched = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // 未匹配时使用 TextUnit 自身的数值
    val value = if (matched) qualifiedValue.toFloat() else this.value
    // sizeQualifier, or WIDTH, applies in both cases.
    val actualQualifier = sizeQualifier ?: DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value, isLandscape, roundValue, CalcType.DENSITY,
        actualQualifier, Inverter.DEFAULT,
        clampMax,
        if (scaled) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE,
        fontScale,
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)

    // The flags follow the key's order.
    return rememberDensitySp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        value = value,
        config,
        actualQualifier,
        inverter = Inverter.DEFAULT,
        scaled,
        roundValue,
        clampMax,
        fontScale,
    )
}

/**
 * Convert to px Density Value
 */
@Composable
fun TextUnit.dwspQualifierPx(
    qualifiedValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    sizeQualifier: DpQualifier? = null,
    scaled: Boolean = true,
    roundValue: Boolean = false,
    clampMax: Boolean = false,
    fontScale: Float? = null,
): Float {
    // Pixel form of TextUnit.dwspQualifier.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val matched = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val value = if (matched) qualifiedValue.toFloat() else this.value
    // The qualifier is the same whether or not the threshold is reached.
    val actualQualifier = sizeQualifier ?: DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value, isLandscape, roundValue, CalcType.DENSITY,
        actualQualifier, Inverter.DEFAULT,
        clampMax,
        if (scaled) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE,
        fontScale,
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)

    // The value type is the pixel pair.
    return rememberDensitySpPx(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        value = value,
        config,
        actualQualifier,
        inverter = Inverter.DEFAULT,
        scaled,
        roundValue,
        clampMax,
        fontScale,
    )
}

/**
 * Plain sp form: defaultValue is always scaled, and the threshold result and receiver are handed
 * over.
 */
@Composable
fun TextUnit.dwspQualifierPlain(
    defaultValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    sizeQualifier: DpQualifier? = null,
    scaled: Boolean = true,
    roundValue: Boolean = false,
    clampMax: Boolean = false,
    fontScale: Float? = null,
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The base is defaultValue whatever the threshold.
    val plainValue: Float = defaultValue.toFloat()
    val actualQualifier = sizeQualifier ?: DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // isValue is used only as the trailing flag.
    val isValue = getQualifierValue(qualifier, config) >= threshold.toFloat()

    // The receiver is not part of the key.
    val key = DimenCache.buildKey(
        plainValue,
        isLandscape,
        roundValue,
        CalcType.DENSITY,
        actualQualifier,
        Inverter.DEFAULT,
        clampMax,
        if (scaled) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE,
        fontScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)

    // The trailing arguments are the threshold result and the receiver.
    return rememberDensitySp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        value = plainValue,
        config,
        actualQualifier,
        inverter = Inverter.DEFAULT,
        scaled,
        roundValue,
        clampMax,
        fontScale,
        isValue,
        this,
    )
}

/**
 * Plain pixel form of dwspQualifierPlain.
 */
@Composable
fun TextUnit.dwspQualifierPlainPx(
    defaultValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    sizeQualifier: DpQualifier? = null,
    scaled: Boolean = true,
    roundValue: Boolean = false,
    clampMax: Boolean = false,
    fontScale: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The base does not depend on the threshold.
    val plainValue: Float = defaultValue.toFloat()
    val actualQualifier = sizeQualifier ?: DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The comparison is inclusive.
    val isValue = getQualifierValue(qualifier, config) >= threshold.toFloat()

    val key = DimenCache.buildKey(
        plainValue,
        isLandscape,
        roundValue,
        CalcType.DENSITY,
        actualQualifier,
        Inverter.DEFAULT,
        clampMax,
        if (scaled) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE,
        fontScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)

    // The fallback is the receiver converted with the current Density.
    return rememberDensitySpPx(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        value = plainValue,
        config,
        actualQualifier,
        inverter = Inverter.DEFAULT,
        scaled,
        roundValue,
        clampMax,
        fontScale,
        isValue,
        with(density) { this@dwspQualifierPlainPx.toPx() },
    )
}

// ============================= UiModeType+Qualifier 精准组合 =============================

/**
 * sp 版屏幕组合：在限定符判断外层叠加 UiModeType 判断。
 * UiModeType 与限定符双条件都匹配时输出 [qualifiedValue]；否则输出 self 的默认值。
 */
@Composable
fun Number.dsspScreen(
    qualifiedValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    sizeQualifier: DpQualifier? = null,
    scaled: Boolean = true,
    roundValue: Boolean = false,
    clampMax: Boolean = false,
    fontScale: Float? = null,
): TextUnit {
    // Scaled sp helper with a Number receiver that combines a mode test and an inclusive threshold
    // using `&&`.
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    // `&&` short-circuits, so the threshold is not read when the mode differs.
    val matched = getCurrentUiModeType() == uiModeType &&
        getQualifierValue(qualifier, config) >= threshold.toFloat()
    // A match takes qualifiedValue; otherwise the receiver is used.
    val value = if (matched) qualifiedValue.toFloat() else this.toFloat()
    // sizeQualifier applies only on a match; otherwise SMALL_WIDTH is used.
    val actualQualifier = if (matched && sizeQualifier != null) sizeQualifier else DpQualifier.SMALL_WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        value, isLandscape, roundValue, CalcType.DENSITY,
        actualQualifier, Inverter.DEFAULT,
        clampMax,
        if (scaled) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE,
        fontScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)

    // The flags follow the key's order: roundValue, clampMax, then fontScale.
    return rememberDensitySp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        value = value,
        config,
        actualQualifier,
        inverter = Inverter.DEFAULT,
        scaled,
        roundValue,
        clampMax,
        fontScale,
    )
}
