/*
 * Extension functions that choose a text size by whether the screen's current orientation matches
 * a requested one, then turn that size into a percent-based sp value or a pixel count through
 * DimenCache. Each percent variant reads configuration, context and density from the composition
 * locals. It builds a cache key from the chosen base value and the caller's options. It then
 * passes that key, with a stamp of layout and density state, to rememberPercentSp or
 * rememberPercentSpPx. The TextUnit-to-TextUnit Plain overloads do no percent calculation and only
 * return one of the two given sizes, or its pixel value.
 */
package com.caltario.dimens.dynamic.compose.percent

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
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// ── SP percent rotate ───────────────────────────────────────────────────────

@JvmOverloads
@Composable
fun Number.psspRotate(
    otherValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    round: Boolean = false,
    clamp: Boolean = false,
    fallbackMinLimit: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Any Orientation value other than LANDSCAPE or PORTRAIT never matches, so the receiver's
    // value is used for it.
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 16.psspRotate(24) in landscape uses 24 with the given qualifier; in portrait it
    // uses 16 with SMALL_WIDTH.
    val baseValue = if (isMatch) otherValue.toFloat() else this.toFloat()
    // The custom qualifier only applies while the requested orientation is active
    val effectiveQualifier = if (isMatch) qualifier else DpQualifier.SMALL_WIDTH
    // The withScale flag selects the cache value type and is also passed on separately to the
    // calculation.
    val type = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // The key records the device's actual landscape state, not isMatch, so results cached in each
    // rotation stay in separate entries even for the same base value.
    val key = DimenCache.buildKey(baseValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, round, DimenCache.CalcType.PERCENT, effectiveQualifier, Inverter.DEFAULT, clamp, type, fallbackMinLimit)
    // The stamp wraps the layout stamp for this configuration and context together with the
    // current density.
    return rememberPercentSp(key, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, baseValue, configuration, effectiveQualifier, Inverter.DEFAULT, withScale, round, clamp, fallbackMinLimit)
}

/**
 * Makes the same value and qualifier choice as Number.psspRotate but returns a Float of pixels.
 * Its SP_PX value types keep these cached results apart from TextUnit results built from identical
 * inputs.
 */
@JvmOverloads
@Composable
fun Number.psspRotatePx(
    otherValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    round: Boolean = false,
    clamp: Boolean = false,
    fallbackMinLimit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseValue = if (isMatch) otherValue.toFloat() else this.toFloat()
    // The custom qualifier only applies while the requested orientation is active
    val effectiveQualifier = if (isMatch) qualifier else DpQualifier.SMALL_WIDTH
    val type = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(baseValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, round, DimenCache.CalcType.PERCENT, effectiveQualifier, Inverter.DEFAULT, clamp, type, fallbackMinLimit)
    return rememberPercentSpPx(key, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, baseValue, configuration, effectiveQualifier, Inverter.DEFAULT, withScale, round, clamp, fallbackMinLimit)
}

/**
 * Unlike the Number overload, the caller's qualifier is used in both orientations rather than
 * falling back to SMALL_WIDTH when the orientation does not match.
 */
@JvmOverloads
@Composable
fun TextUnit.psspRotate(
    value: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    round: Boolean = false,
    clamp: Boolean = false,
    fallbackMinLimit: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // this.value is the receiver's raw number whatever its unit. Example: 14.sp gives 14f when the
    // orientation does not match.
    val baseValue = if (isMatch) value.toFloat() else this.value
    val type = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(baseValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, round, DimenCache.CalcType.PERCENT, qualifier, Inverter.DEFAULT, clamp, type, fallbackMinLimit)
    return rememberPercentSp(key, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, baseValue, configuration, qualifier, Inverter.DEFAULT, withScale, round, clamp, fallbackMinLimit)
}

/**
 * Pixel counterpart of TextUnit.psspRotate, with the same qualifier handling and SP_PX value
 * types.
 */
@JvmOverloads
@Composable
fun TextUnit.psspRotatePx(
    value: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    round: Boolean = false,
    clamp: Boolean = false,
    fallbackMinLimit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseValue = if (isMatch) value.toFloat() else this.value
    val type = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(baseValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, round, DimenCache.CalcType.PERCENT, qualifier, Inverter.DEFAULT, clamp, type, fallbackMinLimit)
    return rememberPercentSpPx(key, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, baseValue, configuration, qualifier, Inverter.DEFAULT, withScale, round, clamp, fallbackMinLimit)
}

// ── Plain PS / PH ───────────────────────────────────────────────────────────

@JvmOverloads
@Composable
fun TextUnit.psspRotatePlain(
    value: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    round: Boolean = false,
    clamp: Boolean = false,
    fallbackMinLimit: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Example: 14.sp.psspRotatePlain(20) keys on 20f in both orientations; only isMatch and the
    // receiver differ between them.
    val baseValue = value.toFloat()

    val type = if (withScale) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }

    val key = DimenCache.buildKey(
        baseValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        round,
        DimenCache.CalcType.PERCENT,
        qualifier,
        Inverter.DEFAULT,
        clamp,
        type,
        fallbackMinLimit,
    )

    // This overload of rememberPercentSp also receives isMatch and the receiver TextUnit after the
    // usual percent arguments.
    return rememberPercentSp(
        key,
        spRememberStamp(
            layoutRememberStamp(configuration, context),
            density
        ),
        context,
        density,
        baseValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        withScale,
        round,
        clamp,
        fallbackMinLimit,
        isMatch,
        this,
    )
}

/**
 * Pixel counterpart of the numeric psspRotatePlain, forwarding the receiver already converted to
 * pixels.
 */
@JvmOverloads
@Composable
fun TextUnit.psspRotatePlainPx(
    value: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    round: Boolean = false,
    clamp: Boolean = false,
    fallbackMinLimit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val baseValue = value.toFloat()

    val type = if (withScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }

    val key = DimenCache.buildKey(
        baseValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        round,
        DimenCache.CalcType.PERCENT,
        qualifier,
        Inverter.DEFAULT,
        clamp,
        type,
        fallbackMinLimit,
    )

    // The with(density) block makes TextUnit.toPx available. Compose's Density.toPx accepts only
    // sp units, so a non-sp receiver throws here.
    return with(density) {
        rememberPercentSpPx(
            key,
            spRememberStamp(
                layoutRememberStamp(configuration, context),
                density
            ),
            context,
            density,
            baseValue,
            configuration,
            qualifier,
            Inverter.DEFAULT,
            withScale,
            round,
            clamp,
            fallbackMinLimit,
            isMatch,
            this@psspRotatePlainPx.toPx(),
        )
    }
}

/**
 * Pure selection with no cache, scaling or qualifier: it returns otherValue when the orientation
 * matches, otherwise the receiver unchanged.
 */
@Composable
fun TextUnit.psspRotatePlain(
    otherValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): TextUnit {
    val configuration = LocalConfiguration.current
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isMatch) otherValue else this
}

/**
 * Selects like psspRotatePlain(TextUnit) and converts the chosen size with the current density.
 * Whichever size is chosen must be in sp, since Density.toPx rejects other TextUnit types.
 */
@Composable
fun TextUnit.psspRotatePlainPx(
    otherValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return with(density) {
        if (isMatch) otherValue.toPx() else this@psspRotatePlainPx.toPx()
    }
}

/**
 * Its body is the same as psspRotatePlain(TextUnit, Orientation), so both return identical results
 * for identical arguments.
 */
@Composable
fun TextUnit.phspRotatePlain(
    otherValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): TextUnit {
    val configuration = LocalConfiguration.current
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isMatch) otherValue else this
}

/**
 * Same selection and density conversion as psspRotatePlainPx(TextUnit, Orientation), with the same
 * sp-only requirement on whichever size is chosen.
 */
@Composable
fun TextUnit.phspRotatePlainPx(
    otherValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return with(density) {
        if (isMatch) otherValue.toPx() else this@phspRotatePlainPx.toPx()
    }
}
