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

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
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

/*
 * Picks between a receiver text size and an alternative size inside Compose. The choice rests on
 * the current screen orientation, the UI mode type, a qualifier measurement checked against a
 * threshold, or UI mode and qualifier together. Each rule has a plain form that returns the chosen
 * TextUnit and a Px form that converts the chosen size to pixels with the current LocalDensity.
 * Conditions are read from composition locals and getCurrentUiModeType at call time, so a
 * configuration change recomposes callers and can flip the choice. The psp, phsp and pwsp groups
 * repeat the same selection logic under different names.
 */

// --- 1. psp (旋转) ---
@Composable
fun TextUnit.pwspRotatePlain(altValue: TextUnit, orientation: Orientation = Orientation.LANDSCAPE): TextUnit {
    val configuration = LocalConfiguration.current
    // Orientation values other than LANDSCAPE and PORTRAIT never match, so the receiver is kept.
    // An undefined configuration orientation likewise fails both branches.
    val matched = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (matched) altValue else this
}

/**
 * Same orientation test as pwspRotatePlain, but the winner is converted to pixels. For example,
 * with density 2 and font scale 1, an alt of 20.sp in landscape yields 40f.
 */
@Composable
fun TextUnit.pwspRotatePlainPx(altValue: TextUnit, orientation: Orientation = Orientation.LANDSCAPE): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val matched = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The labelled this is needed because inside with(density) a bare this is the Density, not the
    // receiver TextUnit. Both sizes must be sp-based for toPx to accept them.
    return with(density) { if (matched) altValue.toPx() else this@pwspRotatePlainPx.toPx() }
}
// --- 2. psp (UI模式) ---
@Composable
fun TextUnit.psspModePlain(altValue: TextUnit, type: UiModeType): TextUnit {
    // The whole UiModeType is compared with equality, so only an exact mode match selects
    // altValue.
    return if (getCurrentUiModeType() == type) altValue else this
}

@Composable
fun TextUnit.psspModePlainPx(altValue: TextUnit, type: UiModeType): Float {
    val density = LocalDensity.current
    return with(density) {
        if (getCurrentUiModeType() == type) altValue.toPx()
        else this@psspModePlainPx.toPx()
    }
}
// --- 3. psp (属性解析 Qualifier) ---
@Composable
fun TextUnit.psspQualifierPlain(altValue: TextUnit, qualifier: DpQualifier, threshold: Number): TextUnit {
    val configuration = LocalConfiguration.current
    // threshold takes any Number and is compared as a Float, and the test is inclusive. A
    // qualifier value of 600 with threshold 600 selects altValue, while 599.5 keeps the receiver.
    return if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) altValue
    else this
}

@Composable
fun TextUnit.psspQualifierPlainPx(altValue: TextUnit, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        // Only the chosen size is converted, so the other TextUnit never goes through toPx.
        if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) altValue.toPx()
        else this@psspQualifierPlainPx.toPx()
    }
}

// --- phsp ---
@Composable
fun TextUnit.phspModePlain(altValue: TextUnit, type: UiModeType): TextUnit {
    // Same rule as psspModePlain; the ph prefix does not change how the size is selected.
    return if (getCurrentUiModeType() == type) altValue else this
}

@Composable
fun TextUnit.phspModePlainPx(altValue: TextUnit, type: UiModeType): Float {
    val density = LocalDensity.current
    return with(density) {
        if (getCurrentUiModeType() == type) altValue.toPx()
        else this@phspModePlainPx.toPx()
    }
}

@Composable
fun TextUnit.phspQualifierPlain(altValue: TextUnit, qualifier: DpQualifier, threshold: Number): TextUnit {
    val configuration = LocalConfiguration.current
    // Same inclusive threshold comparison as psspQualifierPlain.
    return if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) altValue
    else this
}

@Composable
fun TextUnit.phspQualifierPlainPx(altValue: TextUnit, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) altValue.toPx()
        else this@phspQualifierPlainPx.toPx()
    }
}

// --- pwsp ---
@Composable
fun TextUnit.pwspModePlain(altValue: TextUnit, type: UiModeType): TextUnit {
    // Same rule as psspModePlain, under the pwsp name.
    return if (getCurrentUiModeType() == type) altValue else this
}

@Composable
fun TextUnit.pwspModePlainPx(altValue: TextUnit, type: UiModeType): Float {
    val density = LocalDensity.current
    return with(density) {
        if (getCurrentUiModeType() == type) altValue.toPx()
        else this@pwspModePlainPx.toPx()
    }
}

@Composable
fun TextUnit.pwspQualifierPlain(altValue: TextUnit, qualifier: DpQualifier, threshold: Number): TextUnit {
    val configuration = LocalConfiguration.current
    // Same inclusive threshold comparison as psspQualifierPlain.
    return if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) altValue
    else this
}

@Composable
fun TextUnit.pwspQualifierPlainPx(altValue: TextUnit, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        if (getQualifierValue(qualifier, configuration) >= threshold.toFloat()) altValue.toPx()
        else this@pwspQualifierPlainPx.toPx()
    }
}

// --- 4. psp (UI模式 + Qualifier, 两者都须匹配) ---
@Composable
fun TextUnit.psspScreenPlain(altValue: TextUnit, type: UiModeType, qualifier: DpQualifier, threshold: Number): TextUnit {
    val configuration = LocalConfiguration.current
    // Both conditions are computed before they are combined, so getQualifierValue always runs,
    // even when the mode already fails.
    val matchMode = getCurrentUiModeType() == type
    val matchQualifier = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // altValue needs both checks to pass. A matching mode with a qualifier value of 500 against
    // threshold 600 keeps the receiver.
    return if (matchMode && matchQualifier) altValue else this
}

@Composable
fun TextUnit.psspScreenPlainPx(altValue: TextUnit, type: UiModeType, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // The matches are resolved outside with(density), so the density scope only affects the final
    // conversion.
    val matchMode = getCurrentUiModeType() == type
    val matchQualifier = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    return with(density) {
        if (matchMode && matchQualifier) altValue.toPx()
        else this@psspScreenPlainPx.toPx()
    }
}

@Composable
fun TextUnit.phspScreenPlain(altValue: TextUnit, type: UiModeType, qualifier: DpQualifier, threshold: Number): TextUnit {
    val configuration = LocalConfiguration.current
    val matchMode = getCurrentUiModeType() == type
    val matchQualifier = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    return if (matchMode && matchQualifier) altValue else this
}

@Composable
fun TextUnit.phspScreenPlainPx(altValue: TextUnit, type: UiModeType, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val matchMode = getCurrentUiModeType() == type
    val matchQualifier = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    return with(density) {
        if (matchMode && matchQualifier) altValue.toPx()
        else this@phspScreenPlainPx.toPx()
    }
}

/**
 * Plain screen rule for pwsp. It returns a TextUnit and does no pixel conversion.
 */
@Composable
fun TextUnit.pwspScreenPlain(altValue: TextUnit, type: UiModeType, qualifier: DpQualifier, threshold: Number): TextUnit {
    val configuration = LocalConfiguration.current
    val matchMode = getCurrentUiModeType() == type
    val matchQualifier = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    return if (matchMode && matchQualifier) altValue else this
}

/*
 * Compose helpers that produce text sizes, either as TextUnit or as pixel Floats, from a design
 * value and the current screen. Each function reads LocalConfiguration, and where needed
 * LocalContext and LocalDensity, on every recomposition. It then picks which number or TextUnit
 * applies by one of three tests: getQualifierValue for a DpQualifier against a threshold, the UI
 * mode, or the device orientation. The choice is either returned directly or handed to
 * rememberPercentSp or rememberPercentSpPx. The rotate variants build a DimenCache key and the
 * remember-call arguments from the same locals, plus a stamp from spRememberStamp over
 * layoutRememberStamp. Because they read composition locals, all of these functions must be called
 * during composition.
 */

/**
 * Compose-friendly helpers that wrap [TextUnit]/percent dispatchers while caching results by layout stamps.
 */
@Composable
fun Number.pwsp(
    qualifier: DpQualifier = DpQualifier.WIDTH,
    inverter: Inverter = Inverter.DEFAULT,
    isDesignForWidth: Boolean = true,
    isDesignForPortrait: Boolean = false,
    baselineDp: Float? = null
): TextUnit {
    // The safe cast keeps a Float receiver as it is, and any other Number goes through toFloat. So
    // an Int 16 becomes 16f and a Double 14.5 becomes 14.5f, with Double precision narrowed to
    // Float.
    val baseline = (this as? Float) ?: this.toFloat()
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val key = DimenCache.buildKey(
        baseline, cfg.orientation == Configuration.ORIENTATION_LANDSCAPE, isDesignForPortrait, CalcType.PERCENT,
        qualifier, inverter, false, if (isDesignForWidth) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE, baselineDp
    )
    val stamp = spRememberStamp(layoutRememberStamp(cfg, ctx), density)
    // The receiver value is the percent baseline. isDesignForWidth is passed as
    // isDesignForLandscape and isDesignForPortrait as isOriginXMid, while isOriginYMid is always
    // false in this call.
    return rememberPercentSp(
        key = key,
        stamp = stamp,
        context = ctx,
        density = density,
        baseline = baseline,
        configuration = cfg,
        qualifier = qualifier,
        inverter = inverter,
        isDesignForLandscape = isDesignForWidth,
        isOriginXMid = isDesignForPortrait,
        isOriginYMid = false,
        baselineDp = baselineDp
    )
}

/**
 * Height-oriented counterpart of Number.pwsp, with the same conversion and forwarding. It defaults
 * to DpQualifier.HEIGHT with isDesignForWidth false and isDesignForPortrait true, so by default
 * isOriginXMid arrives as true.
 */
@Composable
fun Number.phsp(
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    inverter: Inverter = Inverter.DEFAULT,
    isDesignForWidth: Boolean = false,
    isDesignForPortrait: Boolean = true,
    baselineDp: Float? = null
): TextUnit {
    val baseline = (this as? Float) ?: this.toFloat()
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val key = DimenCache.buildKey(
        baseline, cfg.orientation == Configuration.ORIENTATION_LANDSCAPE, isDesignForPortrait, CalcType.PERCENT,
        qualifier, inverter, false, if (isDesignForWidth) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE, baselineDp
    )
    val stamp = spRememberStamp(layoutRememberStamp(cfg, ctx), density)
    return rememberPercentSp(
        key = key,
        stamp = stamp,
        context = ctx,
        density = density,
        baseline = baseline,
        configuration = cfg,
        qualifier = qualifier,
        inverter = inverter,
        isDesignForLandscape = isDesignForWidth,
        isOriginXMid = isDesignForPortrait,
        isOriginYMid = false,
        baselineDp = baselineDp
    )
}

/**
 * Picks between two fixed TextUnits by screen size. When getQualifierValue for qualifier reaches
 * baseline, alternate is forwarded, otherwise base. In both cases rememberPercentSp gets a 0f
 * baseline and isDirectValue true, so the chosen TextUnit travels as plainValue instead of a
 * number to scale.
 */
@Composable
@SuppressLint("ComposableNaming")
fun pwsp(
    base: TextUnit,
    alternate: TextUnit,
    baseline: Float,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    inverter: Inverter = Inverter.DEFAULT,
    isDesignForWidth: Boolean = true,
    isDesignForPortrait: Boolean = false,
    baselineDp: Float? = null
): TextUnit {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val key = DimenCache.buildKey(
        0f, cfg.orientation == Configuration.ORIENTATION_LANDSCAPE, isDesignForPortrait, CalcType.PERCENT,
        qualifier, inverter, false, if (isDesignForWidth) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE, baselineDp
    )
    val stamp = spRememberStamp(layoutRememberStamp(cfg, ctx), density)
    // The comparison is inclusive. With a qualifier value of 600 and a baseline of 600, choose is
    // true and alternate wins; at 599, base wins.
    val choose = getQualifierValue(qualifier, cfg) >= baseline
    return if (choose) {
        rememberPercentSp(
            key = key,
            stamp = stamp,
            context = ctx,
            density = density,
            baseline = 0f,
            configuration = cfg,
            qualifier = qualifier,
            inverter = inverter,
            isDesignForLandscape = isDesignForWidth,
            isOriginXMid = isDesignForPortrait,
            isOriginYMid = false,
            baselineDp = baselineDp,
            plainValue = alternate,
            isDirectValue = true
        )
    } else {
        // This branch differs from the one above only in plainValue. Every other argument is
        // identical, so the threshold decides nothing but which TextUnit is passed on.
        rememberPercentSp(
            key = key,
            stamp = stamp,
            context = ctx,
            density = density,
            baseline = 0f,
            configuration = cfg,
            qualifier = qualifier,
            inverter = inverter,
            isDesignForLandscape = isDesignForWidth,
            isOriginXMid = isDesignForPortrait,
            isOriginYMid = false,
            baselineDp = baselineDp,
            plainValue = base,
            isDirectValue = true
        )
    }
}

/**
 * Height counterpart of the threshold overload of pwsp, defaulting to DpQualifier.HEIGHT, with the
 * same inclusive >= test and the same two calls that differ only in plainValue.
 */
@Composable
@SuppressLint("ComposableNaming")
fun phsp(
    base: TextUnit,
    alternate: TextUnit,
    baseline: Float,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    inverter: Inverter = Inverter.DEFAULT,
    isDesignForWidth: Boolean = false,
    isDesignForPortrait: Boolean = true,
    baselineDp: Float? = null
): TextUnit {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val key = DimenCache.buildKey(
        0f, cfg.orientation == Configuration.ORIENTATION_LANDSCAPE, isDesignForPortrait, CalcType.PERCENT,
        qualifier, inverter, false, if (isDesignForWidth) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE, baselineDp
    )
    val stamp = spRememberStamp(layoutRememberStamp(cfg, ctx), density)
    val choose = getQualifierValue(qualifier, cfg) >= baseline
    return if (choose) {
        rememberPercentSp(
            key = key,
            stamp = stamp,
            context = ctx,
            density = density,
            baseline = 0f,
            configuration = cfg,
            qualifier = qualifier,
            inverter = inverter,
            isDesignForLandscape = isDesignForWidth,
            isOriginXMid = isDesignForPortrait,
            isOriginYMid = false,
            baselineDp = baselineDp,
            plainValue = alternate,
            isDirectValue = true
        )
    } else {
        rememberPercentSp(
            key = key,
            stamp = stamp,
            context = ctx,
            density = density,
            baseline = 0f,
            configuration = cfg,
            qualifier = qualifier,
            inverter = inverter,
            isDesignForLandscape = isDesignForWidth,
            isOriginXMid = isDesignForPortrait,
            isOriginYMid = false,
            baselineDp = baselineDp,
            plainValue = base,
            isDirectValue = true
        )
    }
}

// 边界条件  plain  ------------------------
@Composable
@SuppressLint("ComposableNaming")
fun pwsp(
    base: TextUnit,
    alternate: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    // No remember call and no scaling happen here. The result is one of the two TextUnits
    // unchanged, re-evaluated on each recomposition from the current configuration.
    val configuration = LocalConfiguration.current
    // Both conditions must hold for alternate: the mode from getCurrentUiModeType must equal type,
    // and the qualifier value must reach number. With a matching mode but a qualifier value of 500
    // against a number of 600, base is returned.
    val isSplit = getCurrentUiModeType() == type
    val ok = getQualifierValue(qualifier, configuration) >= number.toFloat()
    val result = if (isSplit && ok) {
        alternate
    } else {
        base
    }
    return result
}

/**
 * Same rule as the UI-mode overload of pwsp, with an identical body. Only the caller-supplied
 * qualifier decides which screen value is compared, not the function name.
 */
@Composable
@SuppressLint("ComposableNaming")
fun phsp(
    base: TextUnit,
    alternate: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val isSplit = getCurrentUiModeType() == type
    val ok = getQualifierValue(qualifier, configuration) >= number.toFloat()
    val result = if (isSplit && ok) {
        alternate
    } else {
        base
    }
    return result
}

/**
 * Pixel value of [alternate] when the UI mode is [type] and the qualifier value reaches [number],
 * otherwise the pixel value of [base].
 */
@Composable
@SuppressLint("ComposableNaming")
fun pwspScreenPlainPx(
    base: TextUnit,
    alternate: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Same two-part test as the UI-mode overloads of pwsp and phsp; only the conversion of the
    // winner to pixels differs.
    val isSplit = getCurrentUiModeType() == type
    val ok = getQualifierValue(qualifier, configuration) >= number.toFloat()
    val result = if (isSplit && ok) {
        // Conversion uses the current Density, so 16.sp with density 2 and fontScale 1 gives 32f.
        // Compose only converts sp this way and throws for em or Unspecified values.
        with(density) { alternate.toPx() }
    } else {
        with(density) { base.toPx() }
    }
    return result
}


/**
 * Chooses between two plain numbers by orientation and scales the chosen one as a percent value
 * with ValueType.SP_WITH_SCALE or SP_NO_SCALE as isDesignForLandscape selects, returning a
 * TextUnit from rememberPercentSp.
 */
@Composable
@SuppressLint("ComposableNaming")
fun phspRotate(
    normal: Number,
    alternate: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isDesignForLandscape: Boolean = true,
    isOriginXMid: Boolean = false,
    isOriginYMid: Boolean = false,
    startExcluded: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // landFlag is true only when the device orientation equals the requested one, so with the
    // default LANDSCAPE a portrait device yields false, and so does Orientation.DEFAULT.
    val landFlag = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // When the flag is set, alternate is the baseline and the caller's qualifier applies.
    // Otherwise normal is used and the qualifier is forced to DpQualifier.HEIGHT. Example: normal
    // 14, alternate 18, qualifier WIDTH gives 18 against WIDTH on a landscape device and 14
    // against HEIGHT on a portrait one.
    val baseValue = if (landFlag) alternate.toFloat() else normal.toFloat()
    val chosenQualifier = if (landFlag) qualifier else DpQualifier.HEIGHT
    // The stamp combines the layout stamp for this configuration and context with the current
    // density, and is passed as canvasDesignStamp next to the key.
    val stampedDesign = spRememberStamp(
        layoutRememberStamp(configuration, ctx),
        density
    )
    // The key and the arguments share baseValue, chosenQualifier, both origin flags and
    // startExcluded, so the key changes whenever any of them does. plainValue 0.sp with
    // isDirectValue false means the number is what gets scaled, not a fixed TextUnit.
    val percentSp = rememberPercentSp(
        DimenCache.buildKey(
            baseValue,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isOriginXMid,
            CalcType.PERCENT,
            chosenQualifier,
            Inverter.DEFAULT,
            isOriginYMid,
            if (isDesignForLandscape) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE,
            startExcluded
        ),
        stampedDesign,
        ctx,
        density,
        baseValue,
        configuration,
        chosenQualifier,
        Inverter.DEFAULT,
        isDesignForLandscape,
        isOriginXMid,
        isOriginYMid,
        startExcluded,
        false,
        0.sp
    )
    return percentSp
}

/**
 * Pixel form of phspRotate with the receiver as the normal value, keeping the orientation test and
 * the HEIGHT fallback. fontScale chooses between SP_PX_WITH_SCALE and SP_PX_NO_SCALE and is also
 * forwarded, and rememberPercentSpPx returns a Float.
 */
@Composable
@SuppressLint("ComposableNaming")
fun Number.phspRotatePx(
    alternate: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    isOriginXMid: Boolean = false,
    isOriginYMid: Boolean = false,
    startExcluded: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val landFlag = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseValue = if (landFlag) alternate.toFloat() else this.toFloat()
    val chosenQualifier = if (landFlag) qualifier else DpQualifier.HEIGHT
    val valueType = if (fontScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // isLandscape reflects the device alone, regardless of the orientation parameter. With
    // orientation PORTRAIT on a portrait device, landFlag is true while isLandscape is false.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stampedDesign = spRememberStamp(
        layoutRememberStamp(configuration, ctx),
        density
    )
    // Arguments to buildKey and rememberPercentSpPx are positional here. Their order must follow
    // the parameter lists of those functions exactly, or flags of the same type land in the wrong
    // slot without any compile error.
    return rememberPercentSpPx(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            isOriginXMid,
            CalcType.PERCENT,
            chosenQualifier,
            Inverter.DEFAULT,
            isOriginYMid,
            valueType,
            startExcluded
        ),
        stampedDesign,
        ctx,
        density,
        baseValue,
        configuration,
        chosenQualifier,
        Inverter.DEFAULT,
        fontScale,
        isOriginXMid,
        isOriginYMid,
        startExcluded
    )
}

/**
 * Variant with a TextUnit receiver. Outside the matching orientation, the receiver's numeric value
 * is the baseline whatever its unit. The caller's qualifier is kept in both cases instead of
 * falling back to HEIGHT. Example: 16.sp.phspRotate(20) uses baseline 20 on a landscape device and
 * 16 on a portrait one.
 */
@Composable
@SuppressLint("ComposableNaming")
fun TextUnit.phspRotate(
    alternate: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    isOriginXMid: Boolean = false,
    isOriginYMid: Boolean = false,
    startExcluded: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val landFlag = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseValue = if (landFlag) alternate.toFloat() else this.value
    // fontScale picks SP_WITH_SCALE or SP_NO_SCALE for the key and is forwarded too, so scaled and
    // unscaled requests for the same size get different keys.
    val valueType = if (fontScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stampedDesign = spRememberStamp(
        layoutRememberStamp(configuration, ctx),
        density
    )
    return rememberPercentSp(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            isOriginXMid,
            CalcType.PERCENT,
            qualifier,
            Inverter.DEFAULT,
            isOriginYMid,
            valueType,
            startExcluded
        ),
        stampedDesign,
        ctx,
        density,
        baseValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        fontScale,
        isOriginXMid,
        isOriginYMid,
        startExcluded
    )
}

/**
 * Pixel twin of TextUnit.phspRotate. It makes the same baseline choice from alternate or the
 * receiver's value, with no qualifier fallback, uses the SP_PX value types, and returns a Float
 * from rememberPercentSpPx.
 */
@Composable
@SuppressLint("ComposableNaming")
fun TextUnit.phspRotatePx(
    alternate: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    isOriginXMid: Boolean = false,
    isOriginYMid: Boolean = false,
    startExcluded: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val landFlag = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseValue = if (landFlag) alternate.toFloat() else this.value
    val valueType = if (fontScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stampedDesign = spRememberStamp(
        layoutRememberStamp(configuration, ctx),
        density
    )
    return rememberPercentSpPx(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            isOriginXMid,
            CalcType.PERCENT,
            qualifier,
            Inverter.DEFAULT,
            isOriginYMid,
            valueType,
            startExcluded
        ),
        stampedDesign,
        ctx,
        density,
        baseValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        fontScale,
        isOriginXMid,
        isOriginYMid,
        startExcluded
    )
}

/**
 * Width counterpart of phspRotate, with the same orientation test and argument layout. The default
 * qualifier and the fallback outside the matching orientation are DpQualifier.WIDTH, and
 * isDesignForLandscape selects the SP_WITH_SCALE or SP_NO_SCALE value type.
 */
@Composable
@SuppressLint("ComposableNaming")
fun pwspRotate(
    normal: Number,
    alternate: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isDesignForLandscape: Boolean = true,
    isOriginXMid: Boolean = false,
    isOriginYMid: Boolean = false,
    startExcluded: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val landFlag = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseValue = if (landFlag) alternate.toFloat() else normal.toFloat()
    // Example: normal 14, alternate 18, qualifier HEIGHT scales 18 against HEIGHT on a landscape
    // device and 14 against WIDTH on a portrait one.
    val chosenQualifier = if (landFlag) qualifier else DpQualifier.WIDTH
    val stampedDesign = spRememberStamp(
        layoutRememberStamp(configuration, ctx),
        density
    )
    return rememberPercentSp(
        DimenCache.buildKey(
            baseValue,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isOriginXMid,
            CalcType.PERCENT,
            chosenQualifier,
            Inverter.DEFAULT,
            isOriginYMid,
            if (isDesignForLandscape) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE,
            startExcluded
        ),
        stampedDesign,
        ctx,
        density,
        baseValue,
        configuration,
        chosenQualifier,
        Inverter.DEFAULT,
        isDesignForLandscape,
        isOriginXMid,
        isOriginYMid,
        startExcluded,
        false,
        0.sp
    )
}

/**
 * Pixel form of pwspRotate with the receiver as the normal value. WIDTH is the fallback qualifier,
 * and fontScale chooses between the SP_PX value types and is forwarded as well.
 */
@Composable
@SuppressLint("ComposableNaming")
fun Number.pwspRotatePx(
    alternate: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    isOriginXMid: Boolean = false,
    isOriginYMid: Boolean = false,
    startExcluded: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val landFlag = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseValue = if (landFlag) alternate.toFloat() else this.toFloat()
    val chosenQualifier = if (landFlag) qualifier else DpQualifier.WIDTH
    val valueType = if (fontScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stampedDesign = spRememberStamp(
        layoutRememberStamp(configuration, ctx),
        density
    )
    return rememberPercentSpPx(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            isOriginXMid,
            CalcType.PERCENT,
            chosenQualifier,
            Inverter.DEFAULT,
            isOriginYMid,
            valueType,
            startExcluded
        ),
        stampedDesign,
        ctx,
        density,
        baseValue,
        configuration,
        chosenQualifier,
        Inverter.DEFAULT,
        fontScale,
        isOriginXMid,
        isOriginYMid,
        startExcluded
    )
}

/**
 * Unlike the other rotate helpers, the baseline is always normal in either orientation and the
 * qualifier is never swapped. The orientation only reaches rememberPercentSp as the match flag,
 * together with the receiver as a fixed TextUnit.
 */
@Composable
@SuppressLint("ComposableNaming")
fun TextUnit.phspRotatePlain(
    normal: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    isOriginXMid: Boolean = false,
    isOriginYMid: Boolean = false,
    startExcluded: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // Whether the current orientation matches [orientation]; forwarded together with the plain receiver value
    val portrait = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseValue = normal.toFloat()
    val valueType = if (fontScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stampedDesign = spRememberStamp(
        layoutRememberStamp(configuration, ctx),
        density
    )
    // The last two positional arguments are the match flag and the receiver. Neither appears in
    // the cache key, which is built only from baseValue, isLandscape, the origin flags, qualifier,
    // inverter, valueType and startExcluded.
    return rememberPercentSp(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            isOriginXMid,
            CalcType.PERCENT,
            qualifier,
            Inverter.DEFAULT,
            isOriginYMid,
            valueType,
            startExcluded
        ),
        stampedDesign,
        ctx,
        density,
        baseValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        fontScale,
        isOriginXMid,
        isOriginYMid,
        startExcluded,
        portrait,
        this
    )
}

/**
 * Pixel form of phspRotatePlain. It builds the same baseline and key with the SP_PX value types,
 * and converts the receiver to pixels before forwarding it.
 */
@Composable
@SuppressLint("ComposableNaming")
fun TextUnit.phspRotatePlainPx(
    normal: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    isOriginXMid: Boolean = false,
    isOriginYMid: Boolean = false,
    startExcluded: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // Whether the current orientation matches [orientation]; forwarded together with the plain receiver value
    val portrait = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseValue = normal.toFloat()
    val valueType = if (fontScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stampedDesign = spRememberStamp(
        layoutRememberStamp(configuration, ctx),
        density
    )
    // The receiver is converted through the current Density, so 12.sp at density 3 with fontScale
    // 1 arrives as 36f. A receiver that is not in sp makes the conversion throw.
    return rememberPercentSpPx(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            isOriginXMid,
            CalcType.PERCENT,
            qualifier,
            Inverter.DEFAULT,
            isOriginYMid,
            valueType,
            startExcluded
        ),
        stampedDesign,
        ctx,
        density,
        baseValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        fontScale,
        isOriginXMid,
        isOriginYMid,
        startExcluded,
        portrait,
        with(density) { this@phspRotatePlainPx.toPx() }
    )
}

/*
 * Composable helpers that compute a percentage-based text size, either as a TextUnit or as a pixel
 * Float, choosing between two input numbers by device orientation or by the current UI mode. Each
 * one reads configuration, context and density from composition locals and settles on a base float
 * and a DpQualifier. It then builds a DimenCache key from those same arguments and hands the key
 * to rememberPercentSp or rememberPercentSpPx, together with a stamp derived from the layout
 * configuration and density. The Rotate variants pick the base number themselves. The Plain
 * variants always pass value and leave the choice to the remember function through shouldRotate
 * and fallbackValue.
 */

/**
 * Returns a percent sp computed from value when the configuration orientation matches orientation,
 * and from the raw number of size otherwise. For example, size = 16.sp, value = 20, orientation =
 * LANDSCAPE on a portrait device gives base 16f. The same base goes both into the cache key and
 * into the calculation.
 */
@Composable
fun pwspRotate(
    size: TextUnit,
    value: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    scaled: Boolean = true,
    clamp: Boolean = false,
    round: Boolean = false,
    limit: Float? = null
): TextUnit {
    // Reading these composition locals ties the result to the current configuration, context and
    // density, so a change in any of them recomposes the caller and the key and stamp are rebuilt.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The rotated value applies only while the device is in the requested orientation
    val rotate = when (orientation) {
        // Only an exact match with the platform orientation counts, and any other Orientation
        // value falls to the else branch, which always keeps size.
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // size.value is the bare number of the TextUnit, so 16.sp contributes 16f and is treated on
    // the same scale as value.
    val floatValue = if (rotate) value.toFloat() else size.value
    // scaled picks between the two sp value types, and the choice is written into the key, so
    // scaled and unscaled results of the same base never share a cache entry.
    val valueType = if (scaled) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // isLand records the actual device orientation independently of which branch chose the base,
    // so the same base is cached separately per orientation.
    return rememberPercentSp(
        DimenCache.buildKey(
            floatValue,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            clamp,
            CalcType.PERCENT,
            qualifier = qualifier,
            inverter = Inverter.DEFAULT,
            round,
            valueType = valueType,
            limit
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        floatValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        scaled,
        clamp,
        round,
        limit
    )
}

/**
 * Same selection as pwspRotate but returns pixels through rememberPercentSpPx. The SP_PX value
 * types keep pixel results in different cache entries from TextUnit results built on the same
 * base.
 */
@Composable
fun pwspRotatePx(
    size: TextUnit,
    value: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    scaled: Boolean = true,
    clamp: Boolean = false,
    round: Boolean = false,
    limit: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The rotated value applies only while the device is in the requested orientation
    val rotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val floatValue = if (rotate) value.toFloat() else size.value
    val valueType = if (scaled) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    return rememberPercentSpPx(
        DimenCache.buildKey(
            floatValue,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            clamp,
            CalcType.PERCENT,
            qualifier = qualifier,
            inverter = Inverter.DEFAULT,
            round,
            valueType = valueType,
            limit
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        floatValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        scaled,
        clamp,
        round,
        limit
    )
}

/**
 * Unlike pwspRotate, the base is always value, and the orientation decision is passed on as
 * shouldRotate with size as fallbackValue, so rememberPercentSp decides which of the two the
 * caller receives.
 */
@Composable
fun pwspRotatePlain(
    size: TextUnit,
    value: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    scaled: Boolean = true,
    clamp: Boolean = false,
    round: Boolean = false,
    limit: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The rotated value applies only while the device is in the requested orientation
    val rotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // No branch on rotate here, so the key's base is value.toFloat() in both orientations.
    val floatValue = value.toFloat()
    val valueType = if (scaled) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    return rememberPercentSp(
        DimenCache.buildKey(
            floatValue,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            clamp,
            CalcType.PERCENT,
            qualifier = qualifier,
            inverter = Inverter.DEFAULT,
            round,
            valueType = valueType,
            limit
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        floatValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        scaled,
        clamp,
        round,
        limit,
        rotate,
        size
    )
}

/**
 * Pixel counterpart of pwspRotatePlain, passing value as the base and deferring the orientation
 * choice to rememberPercentSpPx.
 */
@Composable
fun pwspRotatePlainPx(
    size: TextUnit,
    value: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    scaled: Boolean = true,
    clamp: Boolean = false,
    round: Boolean = false,
    limit: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The rotated value applies only while the device is in the requested orientation
    val rotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val floatValue = value.toFloat()
    val valueType = if (scaled) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    return rememberPercentSpPx(
        DimenCache.buildKey(
            floatValue,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            clamp,
            CalcType.PERCENT,
            qualifier = qualifier,
            inverter = Inverter.DEFAULT,
            round,
            valueType = valueType,
            limit
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        floatValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        scaled,
        clamp,
        round,
        limit,
        rotate,
        with(density) { size.toPx() }
    )
}

/**
 * Returns pixels based on altValue when the current UI mode equals type, and on value otherwise.
 * The supplied qualifier is honoured only while the mode is active: with qualifier = WIDTH and the
 * mode inactive, the calculation still uses SMALL_WIDTH and value.
 */
@Composable
fun psspModePx(
    value: Number,
    altValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    scaled: Boolean = true,
    clamp: Boolean = false,
    round: Boolean = false,
    limit: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isModeActive = getCurrentUiModeType() == type
    // A null qualifier falls back to SMALL_WIDTH even while the mode is active, so SMALL_WIDTH is
    // the default in every case.
    val realQualifier: DpQualifier = if (isModeActive) qualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    // The chosen number is also the key's base, so the two modes produce separate cache entries.
    val floatValue = if (isModeActive) altValue.toFloat() else value.toFloat()
    val valueType = if (scaled) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    return rememberPercentSpPx(
        DimenCache.buildKey(
            floatValue,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            clamp,
            CalcType.PERCENT,
            qualifier = realQualifier,
            inverter = Inverter.DEFAULT,
            round,
            valueType = valueType,
            limit
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        floatValue,
        configuration,
        realQualifier,
        Inverter.DEFAULT,
        scaled,
        clamp,
        round,
        limit
    )
}

/**
 * TextUnit counterpart with the roles reversed: value is the alternate number used while the UI
 * mode equals type, and size supplies the default through its bare number. Unlike psspModePx, the
 * given qualifier applies whether or not the mode is active.
 */
@Composable
fun psspMode(
    size: TextUnit,
    value: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    scaled: Boolean = true,
    clamp: Boolean = false,
    round: Boolean = false,
    limit: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isModeActive = getCurrentUiModeType() == type
    val floatValue = if (isModeActive) value.toFloat() else size.value
    // A null qualifier means SMALL_WIDTH, and the resolved qualifier is used for both the key and
    // the calculation so the two always agree.
    val realQualifier: DpQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // scaled chooses between scaled and unscaled sp in the same way as the rotation helpers, which
    // keeps the two cached apart.
    val valueType = if (scaled) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    return rememberPercentSp(
        DimenCache.buildKey(
            floatValue,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            clamp,
            CalcType.PERCENT,
            qualifier = realQualifier,
            inverter = Inverter.DEFAULT,
            round,
            valueType = valueType,
            limit
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        floatValue,
        configuration,
        realQualifier,
        Inverter.DEFAULT,
        scaled,
        clamp,
        round,
        limit
    )
}

/*
 * Composable extensions that turn a text size into a percent-based size, choosing the input number
 * by whether the current UI mode equals a requested UiModeType. Each function reads configuration,
 * context and density from the composition and resolves the number, qualifier and value type. It
 * then builds a DimenCache key and a remember stamp from those same inputs and hands everything to
 * rememberPercentSp, which returns a TextUnit, or rememberPercentSpPx, which returns pixels as a
 * Float. The pssp variants default to the smallest-width qualifier and the phsp variants to
 * height. The Plain variants always calculate from numberValue and also pass the mode-match flag
 * and the receiver as plainSp and plainSpVal.
 */

/**
 * Returns a pixel size for the receiver. When currentUiModeType equals uiModeType the percent
 * calculation starts from numberValue; otherwise it starts from the receiver's raw value. The
 * qualifier is smallest width unless one is given. Example: 14.sp.psspModePx(20, mode) calculates
 * from 20 in that mode and from 14 in every other mode.
 */
@Composable
fun TextUnit.psspModePx(
    numberValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    clamp: Boolean = false,
    decimalPlacesCount: Float? = null,
): Float {
    // Reading these composition locals makes the call recompose when configuration, context or
    // density change, so a rotation or density change feeds new values into the key and stamp
    // below.
    val currentConfig: Configuration = LocalConfiguration.current
    val context: Context = LocalContext.current
    val density: Density = LocalDensity.current
    // value is the receiver's bare number whatever its unit type, so only the number, not the
    // unit, takes part in the calculation.
    val number: Float = if (currentUiModeType == uiModeType) numberValue.toFloat() else value
    val actualQualifier: DpQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // The PX value types match the Float pixel result. withScale picks the scaled or unscaled
    // variant, and the same flag is also passed as withScale to the calculation.
    val valueType: ValueType =
        if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // The cache key and the calculation arguments repeat the same number, qualifier, inverter,
    // clamp and decimal settings. Changing one without the other would let a cached entry stand
    // for a different calculation. Orientation is part of the key, so portrait and landscape
    // results are stored apart.
    return rememberPercentSpPx(
        DimenCache.buildKey(
            number,
            isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE,
            useCache,
            calcType = CalcType.PERCENT,
            actualQualifier,
            inverter = Inverter.DEFAULT,
            clamp,
            valueType = valueType,
            decimalPlacesCount,
        ),
        spRememberStamp(
            layoutStamp = layoutRememberStamp(currentConfig, context),
            density = density,
        ),
        context,
        density,
        number,
        currentConfig,
        actualQualifier,
        Inverter.DEFAULT,
        withScale,
        useCache,
        clamp,
        decimalPlacesCount
    )
}

/**
 * Returns a TextUnit calculated from numberValue with the smallest-width qualifier in every UI
 * mode. Unlike psspModePx, the receiver never replaces the input; it travels as plainSpVal, with
 * plainSp true only when currentUiModeType equals uiModeType.
 */
@Composable
fun TextUnit.psspModePlain(
    numberValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    clamp: Boolean = false,
    decimalPlacesCount: Float? = null,
): TextUnit {
    val currentConfig: Configuration = LocalConfiguration.current
    val context: Context = LocalContext.current
    val density: Density = LocalDensity.current
    // This flag does not go into the cache key; it reaches the calculation only as plainSp.
    val plainMode: Boolean =  currentUiModeType == uiModeType
    val actualQualifier: DpQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // The non-PX value types match the TextUnit return type, unlike the PX types used by the pixel
    // variants.
    val valueType: ValueType =
        if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // The receiver is passed unchanged as plainSpVal, so its unit type reaches the calculation as
    // given.
    return rememberPercentSp(
        DimenCache.buildKey(
            numberValue.toFloat(),
            isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE,
            useCache,
            calcType = CalcType.PERCENT,
            actualQualifier,
            inverter = Inverter.DEFAULT,
            clamp,
            valueType = valueType,
            decimalPlacesCount,
        ),
        spRememberStamp(
            layoutStamp = layoutRememberStamp(currentConfig, context),
            density = density,
        ),
        context,
        density,
        numberValue.toFloat(),
        currentConfig,
        actualQualifier,
        Inverter.DEFAULT,
        withScale,
        useCache,
        clamp,
        decimalPlacesCount,
        plainMode,
        this
    )
}

/**
 * Pixel counterpart of psspModePlain. It uses the same smallest-width default and the same
 * numberValue input, but the receiver is converted to pixels before it is handed over as
 * plainSpVal.
 */
@Composable
fun TextUnit.psspModePlainPx(
    numberValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    clamp: Boolean = false,
    decimalPlacesCount: Float? = null,
): Float {
    val currentConfig: Configuration = LocalConfiguration.current
    val context: Context = LocalContext.current
    // This one density value serves both the pixel conversion of the receiver and the remember
    // stamp, so the two always agree.
    val density: Density = LocalDensity.current
    val plainMode: Boolean =  currentUiModeType == uiModeType
    val actualQualifier: DpQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val valueType: ValueType =
        if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // plainSpVal is converted with the current density on every call, whether or not plainMode is
    // true. Compose's Density conversion of a TextUnit to pixels accepts only sp units, so the
    // receiver needs to be in sp.
    return rememberPercentSpPx(
        DimenCache.buildKey(
            numberValue.toFloat(),
            isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE,
            useCache,
            calcType = CalcType.PERCENT,
            actualQualifier,
            inverter = Inverter.DEFAULT,
            clamp,
            valueType = valueType,
            decimalPlacesCount,
        ),
        spRememberStamp(
            layoutStamp = layoutRememberStamp(currentConfig, context),
            density = density,
        ),
        context,
        density,
        numberValue.toFloat(),
        currentConfig,
        actualQualifier,
        Inverter.DEFAULT,
        withScale,
        useCache,
        clamp,
        decimalPlacesCount,
        plainMode,
        with(density) { this@psspModePlainPx.toPx() }
    )
}

/**
 * Pixel size for a plain number receiver using the height-based percent calculation. In the
 * matching UI mode it calculates from numberValue with the given qualifier or HEIGHT. In any other
 * mode it calculates from the receiver with HEIGHT. Example: 12.phspModePx(18, mode,
 * DpQualifier.SMALL_WIDTH) uses 18 under SMALL_WIDTH in that mode and 12 under HEIGHT elsewhere.
 */
@Composable
fun Number.phspModePx(
    numberValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    clamp: Boolean = false,
    decimalPlacesCount: Float? = null,
): Float {
    val currentConfig: Configuration = LocalConfiguration.current
    val context: Context = LocalContext.current
    val density: Density = LocalDensity.current
    val plainMode: Boolean =  currentUiModeType == uiModeType
    // Outside the matching UI mode the height qualifier is always used
    val actualQualifier: DpQualifier = if (plainMode) {
        qualifier ?: DpQualifier.HEIGHT
    } else {
        DpQualifier.HEIGHT
    }
    // The toFloat() in the else branch is called on the receiver, so the fallback is the number
    // the function was called on.
    val number: Float = if (plainMode) {
        numberValue.toFloat()
    } else {
        toFloat()
    }
    // The PX value types are chosen because this variant returns pixels rather than a TextUnit.
    val valueType: ValueType =
        if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    return rememberPercentSpPx(
        DimenCache.buildKey(
            number,
            isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE,
            useCache,
            calcType = CalcType.PERCENT,
            actualQualifier,
            inverter = Inverter.DEFAULT,
            clamp,
            valueType = valueType,
            decimalPlacesCount,
        ),
        spRememberStamp(
            layoutStamp = layoutRememberStamp(currentConfig, context),
            density = density,
        ),
        context,
        density,
        number,
        currentConfig,
        actualQualifier,
        Inverter.DEFAULT,
        withScale,
        useCache,
        clamp,
        decimalPlacesCount
    )
}

/**
 * Returns a TextUnit by the height-based percent calculation. It starts from numberValue in the
 * matching UI mode and from the receiver's raw value otherwise. Unlike Number.phspModePx, a
 * supplied qualifier is honoured in both modes.
 */
@Composable
fun TextUnit.phspMode(
    numberValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    clamp: Boolean = false,
    decimalPlacesCount: Float? = null,
): TextUnit {
    val currentConfig: Configuration = LocalConfiguration.current
    val context: Context = LocalContext.current
    val density: Density = LocalDensity.current
    val plainMode: Boolean =  currentUiModeType == uiModeType
    val number: Float = if (plainMode) {
        numberValue.toFloat()
    } else {
        value
    }
    // HEIGHT is only the default here; a qualifier passed by the caller wins in either mode.
    val actualQualifier: DpQualifier = qualifier ?: DpQualifier.HEIGHT
    val valueType: ValueType =
        if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // The same number and qualifier go into both the key and the calculation, so a cached TextUnit
    // always matches the inputs it was computed from.
    return rememberPercentSp(
        DimenCache.buildKey(
            number,
            isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE,
            useCache,
            calcType = CalcType.PERCENT,
            actualQualifier,
            inverter = Inverter.DEFAULT,
            clamp,
            valueType = valueType,
            decimalPlacesCount,
        ),
        spRememberStamp(
            layoutStamp = layoutRememberStamp(currentConfig, context),
            density = density,
        ),
        context,
        density,
        number,
        currentConfig,
        actualQualifier,
        Inverter.DEFAULT,
        withScale,
        useCache,
        clamp,
        decimalPlacesCount
    )
}

/**
 * Uses the same mode and qualifier selection as phspMode, but the PX value types and
 * rememberPercentSpPx return pixels as a Float.
 */
@Composable
fun TextUnit.phspModePx(
    numberValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    clamp: Boolean = false,
    decimalPlacesCount: Float? = null,
): Float {
    val currentConfig: Configuration = LocalConfiguration.current
    val context: Context = LocalContext.current
    val density: Density = LocalDensity.current
    val plainMode: Boolean =  currentUiModeType == uiModeType
    // Example: with receiver 16.sp and numberValue 22, the calculation input is 22 in the matching
    // mode and 16 elsewhere, both under the same qualifier.
    val number: Float = if (plainMode) {
        numberValue.toFloat()
    } else {
        value
    }
    val actualQualifier: DpQualifier = qualifier ?: DpQualifier.HEIGHT
    val valueType: ValueType =
        if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    return rememberPercentSpPx(
        DimenCache.buildKey(
            number,
            isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE,
            useCache,
            calcType = CalcType.PERCENT,
            actualQualifier,
            inverter = Inverter.DEFAULT,
            clamp,
            valueType = valueType,
            decimalPlacesCount,
        ),
        spRememberStamp(
            layoutStamp = layoutRememberStamp(currentConfig, context),
            density = density,
        ),
        context,
        density,
        number,
        currentConfig,
        actualQualifier,
        Inverter.DEFAULT,
        withScale,
        useCache,
        clamp,
        decimalPlacesCount
    )
}

/**
 * Height-default twin of psspModePlain. numberValue is always the calculation input and the key
 * value. The mode-match flag and the unchanged receiver go along as plainSp and plainSpVal.
 */
@Composable
fun TextUnit.phspModePlain(
    numberValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    clamp: Boolean = false,
    decimalPlacesCount: Float? = null,
): TextUnit {
    val currentConfig: Configuration = LocalConfiguration.current
    val context: Context = LocalContext.current
    val density: Density = LocalDensity.current
    // Like the other Plain variants, this flag stays out of the cache key and reaches the
    // calculation only as plainSp.
    val plainMode: Boolean =  currentUiModeType == uiModeType
    val actualQualifier: DpQualifier = qualifier ?: DpQualifier.HEIGHT
    val valueType: ValueType =
        if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // Both the key and centralDpValue use numberValue, so the receiver can affect the result only
    // through plainSpVal.
    return rememberPercentSp(
        DimenCache.buildKey(
            numberValue.toFloat(),
            isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE,
            useCache,
            calcType = CalcType.PERCENT,
            actualQualifier,
            inverter = Inverter.DEFAULT,
            clamp,
            valueType = valueType,
            decimalPlacesCount,
        ),
        spRememberStamp(
            layoutStamp = layoutRememberStamp(currentConfig, context),
            density = density,
        ),
        context,
        density,
        numberValue.toFloat(),
        currentConfig,
        actualQualifier,
        Inverter.DEFAULT,
        withScale,
        useCache,
        clamp,
        decimalPlacesCount,
        plainMode,
        this
    )
}

/*
 * Composable helpers that turn a percentage of a screen dimension into a text size, returned
 * either as a Compose TextUnit or as a pixel Float. Each function reads configuration, context and
 * density from composition locals. It then picks the value and DpQualifier to use, based on
 * whether getCurrentUiModeType() matches forceMode or, in psspQualifier, whether a measured
 * dimension reaches a threshold. From these it builds a DimenCache key and passes the key and a
 * remember stamp to rememberPercentSp or rememberPercentSpPx, which produce the result. TextUnit
 * variants use the SP_* value types and pixel variants the SP_PX_* ones, each split by whether
 * font scale applies.
 */

/**
 * Returns pixels for a text size whose percentage depends on the UI mode. When the current mode
 * equals forceMode, it uses forceModePercentage against forceModeQualifier (WIDTH when null);
 * otherwise it uses percentage against WIDTH. For example, with percentage 0.04,
 * forceModePercentage 0.06 and forceModeQualifier HEIGHT, a screen in the forced mode uses 0.06 on
 * the HEIGHT basis, and any other mode uses 0.04 on the WIDTH basis.
 */
@Composable
fun pwspModePx(
    /**
     * 屏幕宽度方向上的百分比
     * 范围：0-1 或 0-100
     */
    percentage: Number,
    /**
     * 强制模式下的百分比
     * 范围：0-1 或 0-100
     */
    forceModePercentage: Number,
    /**
     * 强制模式
     */
    forceMode: UiModeType,
    /**
     * 强制模式时的基准维度，默认宽
     */
    forceModeQualifier: DpQualifier? = null,
    /**
     * 是否根据字体缩放系数进行缩放
     */
    withFontScale: Boolean = true,
    /**
     * 是否使用反向适配器
     */
    usePowerInverter: Boolean = false,
    /**
     * 是否对px取整
     */
    ceilPx: Boolean = false,
    /**
     * px值的上限
     */
    max: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The mode check is evaluated during composition, so entering or leaving forceMode changes
    // both the percentage and the qualifier that feed the key.
    val isForceMode = getCurrentUiModeType() == forceMode
    // The defaulted qualifier is only used in forced mode; outside it the basis is always WIDTH,
    // so forceModeQualifier has no effect there.
    val qualifier = forceModeQualifier ?: DpQualifier.WIDTH

    val actualPercentage = when {
        isForceMode -> forceModePercentage.toFloat()
        else -> percentage.toFloat()
    }

    val finalQualifier = when {
        isForceMode -> qualifier
        else -> DpQualifier.WIDTH
    }

    // Font scaling is encoded in the value type, so scaled and unscaled results for the same
    // percentage get different cache keys.
    val valueType = if (withFontScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }

    // Orientation is part of the key, so portrait and landscape results for otherwise equal inputs
    // are cached apart.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.PERCENT
    // The inverter is always DEFAULT in this file; usePowerInverter is passed separately to both
    // the key and the calculation.
    val inverter = Inverter.DEFAULT

    // Every input that shapes the result goes into the key: value, orientation, inverter flag,
    // calculation type, qualifier, inverter, rounding, value type and cap. An input left out here
    // would let different sizes share one cached entry.
    val key = DimenCache.buildKey(
        actualPercentage,
        isLandscape,
        usePowerInverter,
        calcType,
        finalQualifier,
        inverter,
        ceilPx,
        valueType,
        max
    )

    // The stamp wraps the layout stamp from configuration and context with the density. It is
    // passed next to the key, so the remembered value is tied to the current screen state as well
    // as to the key.
    return rememberPercentSpPx(
        key,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        actualPercentage,
        configuration,
        finalQualifier,
        inverter,
        withFontScale,
        usePowerInverter,
        ceilPx,
        max
    )
}

/**
 * 计算sp值，原始设计稿上的百分比强制模式计算文本大小
 * 生成的尺寸，会因为qualifier对应的维度改变而变化，长度受百分比影响
 *
 *  percentage 当前处于强制模式则取percentage，否则取sp的数值
 *  forceMode 强制模式
 *  forceModeQualifier 参照的尺寸基准
 *  withFontScale 是否有sp的转换比率
 *
 */
@Composable
fun pwspMode(
    /**
     * 直接使用Compose的sp单位
     */
    sp: TextUnit,
    /**
     * 屏幕宽度方向上的百分比
     * 范围：0-1 或 0-100
     */
    percentage: Number,
    /**
     * 强制模式
     */
    forceMode: UiModeType,
    /**
     * 强制模式时的基准维度，默认宽
     */
    forceModeQualifier: DpQualifier? = null,
    /**
     * 是否根据字体缩放系数进行缩放
     */
    withFontScale: Boolean = true,
    /**
     * 是否使用反向适配器
     */
    usePowerInverter: Boolean = false,
    /**
     * 是否对px取整
     */
    ceilPx: Boolean = false,
    /**
     * px值的上限
     */
    max: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // 取Percentage
    val actualValue = if (getCurrentUiModeType() == forceMode) {
        percentage.toFloat()
    } else {
        // Outside forced mode, the raw number of sp is passed on as the value (e.g. 14.sp gives
        // 14f). It runs through the same PERCENT calculation and key as a percentage would.
        sp.value
    }
    // Unlike the two-percentage pwspModePx, this qualifier applies in both modes. So
    // forceModeQualifier also sets the basis for the sp value outside forced mode.
    val qualifier = forceModeQualifier ?: DpQualifier.WIDTH
    // SP_* value types mark a TextUnit result, while the pixel variants use SP_PX_*, so the two
    // result kinds never share a cache entry.
    val type = if (withFontScale) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    // 计算参数
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.PERCENT
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        actualValue,
        isLandscape,
        usePowerInverter,
        calcType,
        qualifier,
        inverter,
        ceilPx,
        type,
        max
    )
    // The key and stamp are built from the same inputs passed after them, so any new parameter
    // must be added to both buildKey and this call.
    return rememberPercentSp(
        key, // 构建key
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        actualValue,
        configuration,
        qualifier,
        inverter,
        withFontScale,
        usePowerInverter,
        ceilPx,
        max
    )
}

/**
 * 计算sp值，原始设计稿上的百分比强制模式计算文本大小
 * 生成的尺寸，会因为qualifier对应的维度改变而变化，长度受百分比影响
 *
 *  percentage 当前处于强制模式则取percentage，否则取sp的数值
 *  forceMode 强制模式
 *  forceModeQualifier 参照的尺寸基准
 *  withFontScale 是否有sp的转换比率
 *
 */
@Composable
fun pwspModePx(
    /**
     * 直接使用Compose的sp单位
     */
    sp: TextUnit,
    /**
     * 屏幕宽度方向上的百分比
     * 范围：0-1 或 0-100
     */
    percentage: Number,
    /**
     * 强制模式
     */
    forceMode: UiModeType,
    /**
     * 强制模式时的基准维度，默认宽
     */
    forceModeQualifier: DpQualifier? = null,
    /**
     * 是否根据字体缩放系数进行缩放
     */
    withFontScale: Boolean = true,
    /**
     * 是否使用反向适配器
     */
    usePowerInverter: Boolean = false,
    /**
     * 是否对px取整
     */
    ceilPx: Boolean = false,
    /**
     * px值的上限
     */
    max: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // 取Percentage
    val actualValue = if (getCurrentUiModeType() == forceMode) {
        percentage.toFloat()
    } else {
        // Selection matches pwspMode: forced mode uses percentage, and any other mode uses the sp
        // number as the value.
        sp.value
    }
    val qualifier = forceModeQualifier ?: DpQualifier.WIDTH
    val type = if (withFontScale) {
        // Only the value type differs from pwspMode, so rememberPercentSpPx yields a pixel Float
        // for the same inputs instead of a TextUnit.
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    // 计算参数
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.PERCENT
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        actualValue,
        isLandscape,
        usePowerInverter,
        calcType,
        qualifier,
        inverter,
        ceilPx,
        type,
        max
    )
    val px = rememberPercentSpPx(
        key, // 构建key
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        actualValue,
        configuration,
        qualifier,
        inverter,
        withFontScale,
        usePowerInverter,
        ceilPx,
        max
    )
    return px
}

/**
 * 原始设计稿上的百分比强制模式计算文本大小
 * 生成的尺寸，会因为qualifier对应的维度改变而变化，长度受百分比影响
 *
 *  percentage 百分比
 *  forceMode 强制模式
 *  forceModeQualifier 参照的尺寸基准
 *  withFontScale 是否有sp的转换比率
 *  sp 不处于强制模式时传入的Compose尺寸
 *
 */
@Composable
fun pwspModePlainPx(
    /**
     * 直接使用Compose的sp单位
     */
    sp: TextUnit,
    /**
     * 屏幕宽度方向上的百分比
     * 范围：0-1 或 0-100
     */
    percentage: Number,
    /**
     * 强制模式
     */
    forceMode: UiModeType,
    /**
     * 强制模式时的基准维度，默认宽
     */
    forceModeQualifier: DpQualifier? = null,
    /**
     * 是否根据字体缩放系数进行缩放
     */
    withFontScale: Boolean = true,
    /**
     * 是否使用反向适配器
     */
    usePowerInverter: Boolean = false,
    /**
     * 是否对px取整
     */
    ceilPx: Boolean = false,
    /**
     * px值的上限
     */
    max: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // 取Percentage
    val isForceMode = getCurrentUiModeType() == forceMode
    // The qualifier defaults to WIDTH and, unlike in the two-percentage pwspModePx, is used
    // whether or not the mode is forced.
    val qualifier = forceModeQualifier ?: DpQualifier.WIDTH
    // The key is always built from percentage, whatever the mode. The mode result and the sp
    // fallback travel as the last two arguments rather than changing the value.
    val actualValue = percentage.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val type = if (withFontScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val calcType = DimenCache.CalcType.PERCENT
    val qualifierForKey = qualifier
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        actualValue,
        isLandscape,
        usePowerInverter,
        calcType,
        qualifierForKey,
        inverter,
        ceilPx,
        type,
        max
    )
    // The fallback sp is converted to pixels with the current density and font scale, e.g. 16.sp
    // at density 2 and font scale 1 gives 32f. This lets the pixel result and the fallback share
    // one unit.
    return rememberPercentSpPx(
        key, // 构建key
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        actualValue,
        configuration,
        qualifier,
        inverter,
        withFontScale,
        usePowerInverter,
        ceilPx,
        max,
        isForceMode,
        with(density) { sp.toPx() }
    )
}

/**
 * 原始设计稿上的百分比强制模式计算文本大小
 * 生成的尺寸，会因为qualifier对应的维度改变而变化，长度受百分比影响
 *
 *  percentage 百分比
 *  forceMode 强制模式
 *  forceModeQualifier 参照的尺寸基准
 *  withFontScale 是否有sp的转换比率
 *  sp 不处于强制模式时传入的Compose尺寸
 *
 */
@Composable
fun pwspModePlain(
    /**
     * 直接使用Compose的sp单位
     */
    sp: TextUnit,
    /**
     * 屏幕宽度方向上的百分比
     * 范围：0-1 或 0-100
     */
    percentage: Number,
    /**
     * 强制模式
     */
    forceMode: UiModeType,
    /**
     * 强制模式时的基准维度，默认宽
     */
    forceModeQualifier: DpQualifier? = null,
    /**
     * 是否根据字体缩放系数进行缩放
     */
    withFontScale: Boolean = true,
    /**
     * 是否使用反向适配器
     */
    usePowerInverter: Boolean = false,
    /**
     * 是否对px取整
     */
    ceilPx: Boolean = false,
    /**
     * px值的上限
     */
    max: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // 取Percentage
    val isForceMode = getCurrentUiModeType() == forceMode
    val qualifier = forceModeQualifier ?: DpQualifier.WIDTH
    // As in pwspModePlainPx, the value is always percentage; the sp is not mixed into the key.
    val actualValue = percentage.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val type = if (withFontScale) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    val calcType = DimenCache.CalcType.PERCENT
    val qualifierForKey = qualifier
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        actualValue,
        isLandscape,
        usePowerInverter,
        calcType,
        qualifierForKey,
        inverter,
        ceilPx,
        type,
        max
    )
    // The fallback is passed as the TextUnit itself, without conversion, because this variant
    // returns a TextUnit too.
    return rememberPercentSp(
        key, // 构建key
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        actualValue,
        configuration,
        qualifier,
        inverter,
        withFontScale,
        usePowerInverter,
        ceilPx,
        max,
        isForceMode,
        sp
    )
}

/**
 * Height counterpart of pwspModePlainPx, with the same flow. Here forceModeQualifier defaults to
 * HEIGHT, and the sp fallback is handed over in pixels for use together with isForceMode.
 */
@Composable
fun phspModePlainPx(
    /**
     * 直接使用Compose的sp单位
     */
    sp: TextUnit,
    /**
     * 屏幕高度方向上的百分比
     * 范围：0-1 或 0-100
     */
    percentage: Number,
    /**
     * 强制模式
     */
    forceMode: UiModeType,
    /**
     * 强制模式时的基准维度，默认高
     */
    forceModeQualifier: DpQualifier? = null,
    /**
     * 是否根据字体缩放系数进行缩放
     */
    withFontScale: Boolean = true,
    /**
     * 是否使用反向适配器
     */
    usePowerInverter: Boolean = false,
    /**
     * 是否对px取整
     */
    ceilPx: Boolean = false,
    /**
     * px值的上限
     */
    max: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // 取Percentage
    val isForceMode = getCurrentUiModeType() == forceMode
    // Defaulting to HEIGHT is the only logic difference from the width variant; the rest of the
    // key and the call are the same.
    val qualifier = forceModeQualifier ?: DpQualifier.HEIGHT
    val actualValue = percentage.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val type = if (withFontScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val calcType = DimenCache.CalcType.PERCENT
    val qualifierForKey = qualifier
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        actualValue,
        isLandscape,
        usePowerInverter,
        calcType,
        qualifierForKey,
        inverter,
        ceilPx,
        type,
        max
    )
    return rememberPercentSpPx(
        key, // 构建key
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        actualValue,
        configuration,
        qualifier,
        inverter,
        withFontScale,
        usePowerInverter,
        ceilPx,
        max,
        isForceMode,
        with(density) { sp.toPx() }
    )
}

/**
 * 生成的尺寸大小，会因为qualifier对应的维度改变而变化，和percentage和altPercentage有关
 * 当前配置qualifier对应的维度大于等于qualifierThreshold时，使用altPercentage，
 * 并以altQualifier（未设定时为SMALL_WIDTH）为基准；否则使用percentage，以SMALL_WIDTH为基准。
 *
 *  percentage 基础的百分比
 *  altPercentage qualifier对应维度大于等于阈值时的百分比
 *  qualifier 用于与阈值比较的屏幕维度
 *  altQualifier qualifier对应维度大于等于阈值时的基准维度
 *  qualifierThreshold 阈值
 */
@Composable
fun psspQualifier(
    /**
     * 百分比
     * 范围：0-1 或 0-100
     */
    percentage: Number,
    /**
     * 百分比（当前配置qualifier对应的维度大于等于threshold），
     * 范围：0-1 或 0-100
     */
    altPercentage: Number,
    /**
     * 基准维度
     */
    qualifier: DpQualifier,
    /**
     * 阈值
     */
    qualifierThreshold: Number,
    /**
     * 当基准维度传入(qualifier)对应的尺寸大于等于阈值(qualifierThreshold)时，新的基准尺寸
     */
    altQualifier: DpQualifier? = null,
    /**
     * 是否根据字体缩放系数进行缩放
     */
    withFontScale: Boolean = true,
    /**
     * 是否使用反向适配器
     */
    usePowerInverter: Boolean = false,
    /**
     * 是否对px取整
     */
    ceilPx: Boolean = false,
    /**
     * px值的上限
     */
    max: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The qualifier here only measures the current screen for the threshold test; the basis for
    // the size is finalQualifier below.
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    // The comparison is inclusive. With threshold 600, a measured value of 600 or 720 selects
    // altPercentage, while 599 selects percentage.
    val isLargeScreen = currentQualifierValue >= qualifierThreshold.toFloat()
    val actualPercentage = when {
        isLargeScreen -> altPercentage.toFloat()
        else -> percentage.toFloat()
    }
    val finalQualifier = when {
        // Below the threshold the basis is always SMALL_WIDTH, whatever qualifier was measured. At
        // or above it, altQualifier applies, falling back to SMALL_WIDTH when null.
        isLargeScreen -> altQualifier ?: DpQualifier.SMALL_WIDTH
        else -> DpQualifier.SMALL_WIDTH
    }
    val valueType = if (withFontScale) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.PERCENT
    val inverter = Inverter.DEFAULT

    // The key uses the chosen percentage and basis, so crossing the threshold produces a different
    // key rather than reusing the earlier entry.
    val key = DimenCache.buildKey(
        actualPercentage,
        isLandscape,
        usePowerInverter,
        calcType,
        finalQualifier,
        inverter,
        ceilPx,
        valueType,
        max
    )
    // This variant passes no fallback, so only the chosen percentage and basis reach
    // rememberPercentSp, returning a TextUnit scaled per withFontScale.
    return rememberPercentSp(
        key,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        actualPercentage,
        configuration,
        finalQualifier,
        inverter,
        withFontScale,
        usePowerInverter,
        ceilPx,
        max
    )
}

/*
 * Provides composable font-size helpers that switch between two sizes depending on whether a
 * screen qualifier reading reaches a threshold. Every function follows the same path. It reads the
 * configuration, context and density from the composition, then runs getQualifierValue against
 * qualifierSize to pick the size. Next it chooses a ValueType from withScale and a scaling
 * qualifier, and builds a DimenCache key plus a stamp from those inputs. Finally it hands
 * everything to rememberPercentSp for a TextUnit result or to rememberPercentSpPx for a px Float.
 * The Plain variants always compute from size and pass the threshold result separately, together
 * with the receiver as a fallback.
 */

// Qualifier-driven variants of the sp and px percent functions: each compares a qualifier
// against a threshold to decide which value to use.

/// 满足 qualifier 条件时使用 size，否则使用接收者的值；结果为 px
@Composable
fun Number.psspQualifierPx(
    size: Number,
    qualifier: DpQualifier,
    qualifierSize: Number,
    qualifier4Qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    withOffset: Boolean = false,
    clip:Boolean = false,
    fontShape : Float? = null,
): Float {
    // All three locals are read in composition, so the result is recomputed against whichever
    // configuration, context and density are current.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The comparison uses >=, so reaching the threshold exactly counts as a match. With
    // qualifierSize 600, a reading of 600 or 720 selects size, while 599 falls back to the
    // receiver.
    val realSize = getQualifierValue(qualifier, configuration) >= qualifierSize.toFloat()
    val realSizeF = if(realSize) size.toFloat() else this.toFloat()
    // The SP_PX variants are passed to buildKey and stand for a px result. withScale selects
    // between the scaled and the unscaled form.
    val fontShapeType = if(withScale) {
        ValueType.SP_PX_WITH_SCALE
    } else {
        ValueType.SP_PX_NO_SCALE
    }
    // The optional qualifier4Qualifier is honoured only when the threshold is met, falling back to
    // SMALL_WIDTH when it is null. When the threshold is missed, the computation always uses
    // SMALL_WIDTH, whatever was passed.
    val reQualifier4Qualifier =
        if (realSize) qualifier4Qualifier
            ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    // The stamp is built from the configuration, context and density and is handed to the remember
    // helper next to the key.
    val remember2stamp =
        spRememberStamp(layoutRememberStamp(configuration, context), density)
    // isWidth is true only in landscape orientation. Portrait and undefined orientations both give
    // false.
    val key = DimenCache.buildKey(
        realSizeF,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        withOffset,
        calcType = CalcType.PERCENT,
        qualifier = reQualifier4Qualifier,
        inverter = Inverter.DEFAULT,
        clip,
        valueType = fontShapeType,
        fontShape
    )

    // The arguments repeat the inputs used for the key, including clip as limit and fontShape as
    // precisionDp, which may be null.
    return rememberPercentSpPx(
        key = key,
        remember2stamp,
        context = context,
        density = density,
        realSizeF,
        configuration = configuration,
        qualifier = reQualifier4Qualifier,
        inverter = Inverter.DEFAULT,
        withScale,
        withOffset,
        clip,
        fontShape
    )
}

/// TextUnit 版本：满足条件时使用 size，否则使用接收者的 sp 值
@Composable
fun TextUnit.psspQualifier(
    size: Number,
    qualifier: DpQualifier,
    qualifierSize: Number,
    qualifier4Qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    withOffset: Boolean = false,
    clip:Boolean = false,
    fontShape : Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val realSize = getQualifierValue(qualifier, configuration) >= qualifierSize.toFloat()
    // The receiver's raw value is taken without checking its unit, so 14.sp contributes 14f.
    val realSizeF = if(realSize) size.toFloat() else this.value
    val fontShapeType = if(withScale) {
        ValueType.SP_WITH_SCALE
    } else {
        ValueType.SP_NO_SCALE
    }
    // Unlike the Number receivers, this picks qualifier4Qualifier (or SMALL_WIDTH) whether or not
    // the threshold was met.
    val reQualifier4Qualifier = qualifier4Qualifier ?: DpQualifier.SMALL_WIDTH

    val remember2stamp =
        spRememberStamp(layoutRememberStamp(configuration, context), density)
    val key = DimenCache.buildKey(
        realSizeF,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        withOffset,
        calcType = CalcType.PERCENT,
        qualifier = reQualifier4Qualifier,
        inverter = Inverter.DEFAULT,
        clip,
        valueType = fontShapeType,
        fontShape
    )

    // Returns a TextUnit, in contrast to the Px variants, which return a Float.
    return rememberPercentSp(
        key = key,
        remember2stamp,
        context = context,
        density = density,
        realSizeF,
        configuration = configuration,
        qualifier = reQualifier4Qualifier,
        inverter = Inverter.DEFAULT,
        withScale,
        withOffset,
        clip,
        fontShape
    )
}

/// TextUnit 版本，结果为 px
@Composable
fun TextUnit.psspQualifierPx(
    size: Number,
    qualifier: DpQualifier,
    qualifierSize: Number,
    qualifier4Qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    withOffset: Boolean = false,
    clip:Boolean = false,
    fontShape : Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val realSize = getQualifierValue(qualifier, configuration) >= qualifierSize.toFloat()
    // The receiver's raw value is used as the fallback, the same as in the TextUnit overload that
    // returns sp.
    val realSizeF = if(realSize) size.toFloat() else this.value
    val fontShapeType = if(withScale) {
        ValueType.SP_PX_WITH_SCALE
    } else {
        ValueType.SP_PX_NO_SCALE
    }
    // The scaling qualifier does not depend on the threshold result here either.
    val reQualifier4Qualifier = qualifier4Qualifier ?: DpQualifier.SMALL_WIDTH
    val remember2stamp =
        spRememberStamp(layoutRememberStamp(configuration, context), density)
    val key = DimenCache.buildKey(
        realSizeF,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        withOffset,
        calcType = CalcType.PERCENT,
        qualifier = reQualifier4Qualifier,
        inverter = Inverter.DEFAULT,
        clip,
        valueType = fontShapeType,
        fontShape
    )

    // Same inputs as the TextUnit version, but the ValueType is the px one and the result is a
    // Float.
    return rememberPercentSpPx(
        key = key,
        remember2stamp,
        context = context,
        density = density,
        realSizeF,
        configuration = configuration,
        qualifier = reQualifier4Qualifier,
        inverter = Inverter.DEFAULT,
        withScale,
        withOffset,
        clip,
        fontShape
    )
}

/// 满足条件时直接使用接收者的 TextUnit，否则按 size 计算百分比
@Composable
fun TextUnit.psspQualifierPlain(
    size: Number,
    qualifier: DpQualifier,
    qualifierSize: Number,
    qualifier4Qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    withOffset: Boolean = false,
    clip:Boolean = false,
    fontShape : Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Here the threshold result does not choose the size. It is passed on as isplain so the
    // remember helper can decide whether to return the receiver.
    val realSize = getQualifierValue(qualifier, configuration) >= qualifierSize.toFloat()
    // The key is always built from size, even when the receiver itself may be returned.
    val realSizeF = size.toFloat()
    val fontShapeType = if(withScale) {
        ValueType.SP_WITH_SCALE
    } else {
        ValueType.SP_NO_SCALE
    }
    val reQualifier4Qualifier = qualifier4Qualifier ?: DpQualifier.SMALL_WIDTH

    val remember2stamp =
        spRememberStamp(layoutRememberStamp(configuration, context), density)
    val key = DimenCache.buildKey(
        realSizeF,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        withOffset,
        calcType = CalcType.PERCENT,
        qualifier = reQualifier4Qualifier,
        inverter = Inverter.DEFAULT,
        clip,
        valueType = fontShapeType,
        fontShape
    )

    // isplain carries the threshold result and plain carries the receiver unchanged. On a match
    // the receiver is the intended result, and otherwise size is turned into a percentage.
    return rememberPercentSp(
        key = key,
        remember2stamp,
        context = context,
        density = density,
        realSizeF,
        configuration = configuration,
        qualifier = reQualifier4Qualifier,
        inverter = Inverter.DEFAULT,
        withScale,
        withOffset,
        clip,
        fontShape,
        realSize,
        this
    )
}

/// 满足条件时直接使用接收者换算后的 px，否则按 size 计算百分比
@Composable
fun TextUnit.psspQualifierPlainPx(
    size: Number,
    qualifier: DpQualifier,
    qualifierSize: Number,
    qualifier4Qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    withOffset: Boolean = false,
    clip:Boolean = false,
    fontShape : Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val realSize = getQualifierValue(qualifier, configuration) >= qualifierSize.toFloat()
    // The computation value is always size. The receiver only enters as the plain px value.
    val realSizeF = size.toFloat()
    val fontShapeType = if(withScale) {
        ValueType.SP_PX_WITH_SCALE
    } else {
        ValueType.SP_PX_NO_SCALE
    }
    // qualifier4Qualifier applies regardless of the threshold result, with SMALL_WIDTH as the
    // default.
    val reQualifier4Qualifier = qualifier4Qualifier ?: DpQualifier.SMALL_WIDTH
    val remember2stamp =
        spRememberStamp(layoutRememberStamp(configuration, context), density)
    val key = DimenCache.buildKey(
        realSizeF,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        withOffset,
        calcType = CalcType.PERCENT,
        qualifier = reQualifier4Qualifier,
        inverter = Inverter.DEFAULT,
        clip,
        valueType = fontShapeType,
        fontShape
    )

    // plain is the receiver converted to px with the current Density. That conversion runs on
    // every call, even when the threshold is missed, and Compose's Density.toPx only accepts
    // sp-typed TextUnits.
    return rememberPercentSpPx(
        key = key,
        remember2stamp,
        context = context,
        density = density,
        realSizeF,
        configuration = configuration,
        qualifier = reQualifier4Qualifier,
        inverter = Inverter.DEFAULT,
        withScale,
        withOffset,
        clip,
        fontShape,
        realSize,
        with(density) { this@psspQualifierPlainPx.toPx() }
    )
}

/// 以高度为默认限定符：满足条件时使用 size，否则使用接收者的值
@Composable
fun Number.phspQualifier(
    size: Number,
    qualifier: DpQualifier,
    qualifierSize: Number,
    qualifier4Qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    withOffset: Boolean = false,
    clip:Boolean = false,
    fontShape : Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The same >= threshold test as the width-based helpers. For example, a reading of 800 against
    // qualifierSize 640 selects size.
    val realSize = getQualifierValue(qualifier, configuration) >= qualifierSize.toFloat()
    val realSizeF = if(realSize) size.toFloat() else this.toFloat()
    val fontShapeType = if(withScale) {
        ValueType.SP_WITH_SCALE
    } else {
        ValueType.SP_NO_SCALE
    }
    // HEIGHT takes the place of SMALL_WIDTH as the default. When the threshold is met, a non-null
    // qualifier4Qualifier overrides it, and when it is missed, HEIGHT is always used.
    val reQualifier4Qualifier =
        if (realSize) qualifier4Qualifier
            ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT

    val remember2stamp =
        spRememberStamp(layoutRememberStamp(configuration, context), density)
    val key = DimenCache.buildKey(
        realSizeF,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        withOffset,
        calcType = CalcType.PERCENT,
        qualifier = reQualifier4Qualifier,
        inverter = Inverter.DEFAULT,
        clip,
        valueType = fontShapeType,
        fontShape
    )

    // Returns sp as a TextUnit via rememberPercentSp, with the same fixed Inverter.DEFAULT as the
    // other helpers.
    return rememberPercentSp(
        key = key,
        remember2stamp,
        context = context,
        density = density,
        realSizeF,
        configuration = configuration,
        qualifier = reQualifier4Qualifier,
        inverter = Inverter.DEFAULT,
        withScale,
        withOffset,
        clip,
        fontShape
    )
}

/*
 * Composable extensions that pick a base size by comparing one screen measurement, read through
 * getQualifierValue from the current Configuration, against a threshold, and then hand that base
 * to the percent SP calculation. Every function runs the same steps in order. It reads
 * configuration, context and density from composition locals, picks the base value and the axis,
 * builds a DimenCache key from every input that shapes the result, layers a density stamp over the
 * layout stamp, and passes all of it to rememberPercentSp or rememberPercentSpPx. TextUnit results
 * come back in sp and Px results come back as a Float in pixels. Plain variants always use the
 * explicit value and pass the threshold outcome and the receiver on instead.
 */

//region SpQualifier

/**
 * **Px SP Qualifier** — Picks one of two values based on a screen qualifier threshold,
 * then returns the responsive SP size in pixels.
 */
@Composable
fun Number.phspQualifierPx(
    aboveNum: Number,
    qualifier: DpQualifier,
    reference: Number,
    axis: DpQualifier? = null,
    scale: Boolean = true,
    minStrict: Boolean = false,
    multiplerStrict: Boolean = false,
    limitMin: Float? = null
): Float {
    // Reading these composition locals ties the call to the current configuration, context and
    // density, so a change in any of them recomposes it with fresh inputs.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val value = this.toFloat()
    // The measurement named by qualifier is compared with reference, and equality counts as
    // crossed: a width of 600 against a reference of 600 selects aboveNum.
    val actual = getQualifierValue(qualifier, config)
    // Example: with receiver 14, aboveNum 18 and reference 600, a reading of 599 keeps 14 and a
    // reading of 600 or more gives 18.
    val target = if (actual >= reference.toFloat()) aboveNum.toFloat() else value
    // The caller's axis applies only once the threshold is crossed; below it, or when axis is
    // null, the calculation uses HEIGHT.
    val targetAxis = if (actual >= reference.toFloat() && axis != null) axis else DpQualifier.HEIGHT
    // Scaled and unscaled pixel results get different value types, so their keys never coincide.
    val valueType = if (scale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE

    // Every input that changes the result goes into the key, including the landscape flag and
    // limitMin, so calls that differ only in orientation or scale get distinct keys.
    val key = DimenCache.buildKey(
        target, config.orientation == Configuration.ORIENTATION_LANDSCAPE, minStrict,
        CalcType.PERCENT, targetAxis, Inverter.DEFAULT, multiplerStrict, valueType, limitMin
    )
    // The stamp wraps the layout stamp of configuration and context with density, and it travels
    // separately from the key.
    val extra = spRememberStamp(layoutRememberStamp(config, context), density)

    // The remembered calculation receives the chosen target and axis, never the raw receiver.
    return rememberPercentSpPx(
        key, extra, context, density, target,
        config, targetAxis, Inverter.DEFAULT,
        scale, minStrict, multiplerStrict, limitMin
    )
}

/**
 * **SP Qualifier** — Picks one of two values based on a screen qualifier threshold,
 * then calculates the responsive SP size.
 *
 * ```kotlin
 * // If width >= 600dp, use 18 as base; otherwise use 14 as base
 * val fontSize = 14.pwspQualifier(18, DpQualifier.WIDTH, 600)
 * Text(text = "Hello", fontSize = fontSize)
 * ```
 *
 * @param aboveNum Value to use (in SP) when qualifier >= reference.
 * @param qualifier Which screen dimension to compare (e.g. WIDTH).
 * @param reference The threshold value.
 * @param axis Axis for the result after threshold is crossed (e.g. HEIGHT).
 * @param scale If `true`, applies font scale.
 * @param minStrict Strict clamping mode.
 * @param multiplerStrict Regulates the extent of size scaling via the user's physical display density.
 * @param limitMin Absolute minimum size in SP.
 * @return A responsive [TextUnit] in SP.
 */
@Composable
fun Number.pwspQualifier(
    aboveNum: Number,
    qualifier: DpQualifier,
    reference: Number,
    axis: DpQualifier? = null,
    scale: Boolean = true,
    minStrict: Boolean = false,
    multiplerStrict: Boolean = false,
    limitMin: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val value = this.toFloat()
    // Same inclusive comparison as above: a reading equal to reference counts as crossed.
    val actual = getQualifierValue(qualifier, config)
    val target = if (actual >= reference.toFloat()) aboveNum.toFloat() else value
    // Unlike the Px version above, the fallback axis here is WIDTH, so below the threshold, or
    // with no axis, the result is a width percentage.
    val targetAxis = if (actual >= reference.toFloat() && axis != null) axis else DpQualifier.WIDTH
    // TextUnit results use the SP value types, which keeps their keys apart from the pixel types
    // built for the same input.
    val valueType = if (scale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(
        target, config.orientation == Configuration.ORIENTATION_LANDSCAPE, minStrict,
        CalcType.PERCENT, targetAxis, Inverter.DEFAULT, multiplerStrict, valueType, limitMin
    )
    // Density is layered on the layout stamp the same way in every function of this file.
    val extra = spRememberStamp(layoutRememberStamp(config, context), density)

    return rememberPercentSp(
        key, extra, context, density, target,
        config, targetAxis, Inverter.DEFAULT,
        scale, minStrict, multiplerStrict, limitMin
    )
}

/**
 * **SP Qualifier** for the receiver value — Picks between explicit [aboveNum] and
 * the receiver’s value based on screen qualifier threshold, then calculates responsive SP.
 *
 * ```kotlin
 * // If width >= 600dp, use 18 as base; otherwise use the receiver value (14.sp)
 * val fontSize = 14.sp.phspQualifier(18, DpQualifier.WIDTH, 600)
 * ```
 *
 * @param aboveNum Value to use (in SP) when qualifier >= reference.
 * @param qualifier Which screen dimension to compare (e.g. WIDTH).
 * @param reference The threshold value.
 * @param axis Axis for the result (e.g. HEIGHT).
 * @param scale If `true`, applies font scale.
 * @param minStrict Strict clamping mode.
 * @param multiplerStrict Regulates the extent of size scaling via the user's physical display density.
 * @param limitMin Absolute minimum size in SP.
 * @return A responsive [TextUnit] in SP.
 */
@Composable
fun TextUnit.phspQualifier(
    aboveNum: Number,
    qualifier: DpQualifier,
    reference: Number,
    axis: DpQualifier? = null,
    scale: Boolean = true,
    minStrict: Boolean = false,
    multiplerStrict: Boolean = false,
    limitMin: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // For a TextUnit receiver, the bare sp number is the below-threshold base; 14.sp gives 14.
    val selfVal = this.value
    val actual = getQualifierValue(qualifier, config)
    val target = if (actual >= reference.toFloat()) aboveNum.toFloat() else selfVal
    // Here axis applies whether or not the threshold is crossed, and only a null axis falls back
    // to HEIGHT.
    val targetAxis = axis ?: DpQualifier.HEIGHT
    // The result is a TextUnit, so the SP types are used rather than the SP_PX types.
    val valueType = if (scale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(
        target, config.orientation == Configuration.ORIENTATION_LANDSCAPE, minStrict,
        CalcType.PERCENT, targetAxis, Inverter.DEFAULT, multiplerStrict, valueType, limitMin
    )
    val extra = spRememberStamp(layoutRememberStamp(config, context), density)

    return rememberPercentSp(
        key, extra, context, density, target,
        config, targetAxis, Inverter.DEFAULT,
        scale, minStrict, multiplerStrict, limitMin
    )
}

/**
 * **Px SP Qualifier** for the receiver value — Returns raw pixels instead of [TextUnit].
 * Useful when you need a raw float for Canvas operations.
 */
@Composable
fun TextUnit.phspQualifierPx(
    aboveNum: Number,
    qualifier: DpQualifier,
    reference: Number,
    axis: DpQualifier? = null,
    scale: Boolean = true,
    minStrict: Boolean = false,
    multiplerStrict: Boolean = false,
    limitMin: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // The receiver's sp number is the fallback base, exactly as in the TextUnit version above, but
    // the result comes back in pixels.
    val selfVal = this.value
    val actual = getQualifierValue(qualifier, config)
    val target = if (actual >= reference.toFloat()) aboveNum.toFloat() else selfVal
    // Axis selection ignores the threshold, matching the TextUnit variant rather than the Number
    // one.
    val targetAxis = axis ?: DpQualifier.HEIGHT
    // The SP_PX types keep this pixel result keyed apart from the sp result of the same target.
    val valueType = if (scale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(
        target, config.orientation == Configuration.ORIENTATION_LANDSCAPE, minStrict,
        CalcType.PERCENT, targetAxis, Inverter.DEFAULT, multiplerStrict, valueType, limitMin
    )
    val extra = spRememberStamp(layoutRememberStamp(config, context), density)

    return rememberPercentSpPx(
        key, extra, context, density, target,
        config, targetAxis, Inverter.DEFAULT,
        scale, minStrict, multiplerStrict, limitMin
    )
}

/**
 * Like [phspQualifier], but always calculates from [value]; the threshold result and
 * the receiver are handed on to the remembered calculation.
 */
@Composable
fun TextUnit.phspQualifierPlain(
    value: Number,
    qualifier: DpQualifier,
    reference: Number,
    axis: DpQualifier? = null,
    scale: Boolean = true,
    minStrict: Boolean = false,
    multiplerStrict: Boolean = false,
    limitMin: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val actual = getQualifierValue(qualifier, config)
    // The threshold outcome does not pick the base here; it is handed on as hasKey instead.
    val hasKey = actual >= reference.toFloat()
    // Target is value on both sides of the threshold, so the key built below does not change when
    // the threshold is crossed.
    val target = value.toFloat()
    val targetAxis = axis ?: DpQualifier.HEIGHT
    val valueType = if (scale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(
        target, config.orientation == Configuration.ORIENTATION_LANDSCAPE, minStrict,
        CalcType.PERCENT, targetAxis, Inverter.DEFAULT, multiplerStrict, valueType, limitMin
    )
    val extra = spRememberStamp(layoutRememberStamp(config, context), density)

    // Beyond the usual arguments, hasKey and the unchanged receiver are appended to the call.
    return rememberPercentSp(
        key, extra, context, density, target,
        config, targetAxis, Inverter.DEFAULT,
        scale, minStrict, multiplerStrict, limitMin, hasKey, this
    )
}

/** Px variant of [phspQualifierPlain]. */
@Composable
fun TextUnit.phspQualifierPlainPx(
    value: Number,
    qualifier: DpQualifier,
    reference: Number,
    axis: DpQualifier? = null,
    scale: Boolean = true,
    minStrict: Boolean = false,
    multiplerStrict: Boolean = false,
    limitMin: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val actual = getQualifierValue(qualifier, config)
    // Same inclusive comparison as the other variants: a reading equal to reference counts as
    // crossed.
    val hasKey = actual >= reference.toFloat()
    // As in the TextUnit plain variant, the explicit value is the base regardless of the
    // threshold.
    val target = value.toFloat()
    val targetAxis = axis ?: DpQualifier.HEIGHT
    // Pixel value types are used here because this variant returns a Float.
    val valueType = if (scale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(
        target, config.orientation == Configuration.ORIENTATION_LANDSCAPE, minStrict,
        CalcType.PERCENT, targetAxis, Inverter.DEFAULT, multiplerStrict, valueType, limitMin
    )
    val extra = spRememberStamp(layoutRememberStamp(config, context), density)

    // The receiver is converted to pixels with the current density before it is passed; for
    // example, 10.sp at density 2 with font scale 1 becomes 20f.
    return rememberPercentSpPx(
        key, extra, context, density, target,
        config, targetAxis, Inverter.DEFAULT,
        scale, minStrict, multiplerStrict, limitMin, hasKey,
        with(density) { this@phspQualifierPlainPx.toPx() }
    )
}
//endregion

/*
 * Each function reads the current configuration, context and density, compares one screen
 * qualifier against a threshold, and picks the number to scale and the qualifier it scales by. It
 * then builds a DimenCache key of calc type PERCENT with the default inverter and passes that key,
 * a stamp and the same inputs to rememberPercentSp (which returns a TextUnit) or
 * rememberPercentSpPx (which returns pixels as Float). keepSpWithScale selects the WITH_SCALE or
 * NO_SCALE value type. The Plain variants always compute from valueAbove and forward the threshold
 * outcome with a fallback result. psspScreen also requires the current UI mode to match.
 */

// Composable functions that pick a percent-scaled sp or px value
// from the current configuration, density and qualifier, and remember the result.

/**
 * 带限制条件的 sp
 */
@Composable
fun Number.pwspQualifierPx(
    valueAbove: Number,
    qualifier: DpQualifier,
    qualifierThreshold: Number,
    qualifierOfValue: DpQualifier? = null,
    keepSpWithScale: Boolean = true,
    keepRatio: Boolean = false,
    outsideDesign: Boolean = false,
    negative: Float? = null
): Float {
    // Reading these composition locals makes the call depend on the current configuration, context
    // and density, so a change to any of them recomposes it.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The comparison is inclusive: if getQualifierValue returns 600 for the chosen qualifier and
    // qualifierThreshold is 600, the threshold counts as reached.
    val qualifierAbove = getQualifierValue(qualifier, configuration) >= qualifierThreshold.toFloat()

    // At or above the threshold, valueAbove is scaled; below it, the receiver number is scaled.
    val valueInput = if (qualifierAbove) valueAbove.toFloat() else this.toFloat()
    // qualifierOfValue only applies when the threshold is reached; below it the qualifier is
    // always WIDTH, even when qualifierOfValue is given.
    val qualifierInput = if (qualifierAbove) qualifierOfValue ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    // The SP_PX types mark this key as a pixel result, so it stays separate from the TextUnit
    // results of the same value.
    val valueType =
        if (keepSpWithScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // Orientation is part of the key, so portrait and landscape results for the same value are
    // stored apart.
    val landscapeInput = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.PERCENT
    // The key is built from the same valueInput, qualifierInput, inverter, flags and negative that
    // are passed below, so the key always describes the value being computed.
    val key = DimenCache.buildKey(
        valueInput, landscapeInput, keepRatio, calcType, qualifier = qualifierInput,
        inverter = Inverter.DEFAULT, outsideDesign,
        valueType = valueType, negative
    )
    // The stamp combines a layout stamp from configuration and context with density, and it
    // travels with the key into the remember helper.
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberPercentSpPx(
        key, rememberStamp, context, density,
        valueInput, configuration, qualifierInput, Inverter.DEFAULT,
        keepSpWithScale, keepRatio, outsideDesign, negative
    )
}


/**
 * 带限制条件的 sp
 */
@Composable
fun TextUnit.pwspQualifier(
    valueAbove: Number,
    qualifier: DpQualifier,
    qualifierThreshold: Number,
    qualifierOfValue: DpQualifier? = null,
    keepSpWithScale: Boolean = true,
    keepRatio: Boolean = false,
    outsideDesign: Boolean = false,
    negative: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Despite its name, valueBelow is true when the qualifier reaches or exceeds the threshold,
    // and that case selects valueAbove.
    val valueBelow = getQualifierValue(qualifier, configuration) >= qualifierThreshold.toFloat()
    // Below the threshold, the receiver's raw sp number is used: this.value for 16.sp is 16f.
    val valueInput = if (valueBelow) valueAbove.toFloat() else this.value

    // Unlike the Number receiver version, qualifierOfValue applies on both sides of the threshold
    // here, and WIDTH is used only when it is null.
    val qualifierInput = qualifierOfValue ?: DpQualifier.WIDTH
    val valueType =
        if (keepSpWithScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val landscapeInput = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.PERCENT
    val key = DimenCache.buildKey(
        valueInput, landscapeInput, keepRatio, calcType, qualifier = qualifierInput,
        inverter = Inverter.DEFAULT, outsideDesign,
        valueType = valueType, negative
    )
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // Returns a TextUnit whose value type depends on keepSpWithScale.
    return rememberPercentSp(
        key, rememberStamp, context, density,
        valueInput, configuration, qualifierInput, Inverter.DEFAULT,
        keepSpWithScale, keepRatio, outsideDesign, negative
    )
}

/**
 * 带限制条件的 sp
 */
@Composable
fun TextUnit.pwspQualifierPx(
    valueAbove: Number,
    qualifier: DpQualifier,
    qualifierThreshold: Number,
    qualifierOfValue: DpQualifier? = null,
    keepSpWithScale: Boolean = true,
    keepRatio: Boolean = false,
    outsideDesign: Boolean = false,
    negative: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // True when the qualifier is at or above the threshold, the same as in the TextUnit variant
    // above.
    val valueBelow = getQualifierValue(qualifier, configuration) >= qualifierThreshold.toFloat()

    val valueInput = if (valueBelow) valueAbove.toFloat() else this.value

    val qualifierInput = qualifierOfValue ?: DpQualifier.WIDTH
    // The pixel value types are used here because the result is a Float in px.
    val valueType =
        if (keepSpWithScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val landscapeInput = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.PERCENT
    val key = DimenCache.buildKey(
        valueInput, landscapeInput, keepRatio, calcType, qualifier = qualifierInput,
        inverter = Inverter.DEFAULT, outsideDesign,
        valueType = valueType, negative
    )
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // Same inputs as pwspQualifier, but the helper returns pixels instead of a TextUnit.
    return rememberPercentSpPx(
        key, rememberStamp, context, density,
        valueInput, configuration, qualifierInput, Inverter.DEFAULT,
        keepSpWithScale, keepRatio, outsideDesign, negative
    )
}

/**
 * 带限制条件的 sp
 */
@Composable
fun TextUnit.pwspQualifierPlain(
    valueAbove: Number,
    qualifier: DpQualifier,
    qualifierThreshold: Number,
    qualifierOfValue: DpQualifier? = null,
    keepSpWithScale: Boolean = true,
    keepRatio: Boolean = false,
    outsideDesign: Boolean = false,
    negative: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // This outcome does not choose the value here; it is only passed on as thresholdReached.
    val qualifierAbove = getQualifierValue(qualifier, configuration) >= qualifierThreshold.toFloat()

    // valueAbove is scaled whether or not the threshold is reached, so the key and the computed
    // value always describe valueAbove.
    val valueInput = valueAbove.toFloat()
    val qualifierInput = qualifierOfValue ?: DpQualifier.WIDTH
    val valueType =
        if (keepSpWithScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val landscapeInput = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.PERCENT
    val key = DimenCache.buildKey(
        valueInput, landscapeInput, keepRatio, calcType, qualifier = qualifierInput,
        inverter = Inverter.DEFAULT, outsideDesign,
        valueType = valueType, negative
    )
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // The receiver TextUnit is handed over unchanged as defaultResult, together with the threshold
    // outcome.
    return rememberPercentSp(
        key, rememberStamp, context, density,
        valueInput, configuration, qualifierInput, Inverter.DEFAULT,
        keepSpWithScale, keepRatio, outsideDesign, negative,
        qualifierAbove, this
    )
}

/**
 * 带限制条件的 sp
 */
@Composable
fun TextUnit.pwspQualifierPlainPx(
    valueAbove: Number,
    qualifier: DpQualifier,
    qualifierThreshold: Number,
    qualifierOfValue: DpQualifier? = null,
    keepSpWithScale: Boolean = true,
    keepRatio: Boolean = false,
    outsideDesign: Boolean = false,
    negative: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierAbove = getQualifierValue(qualifier, configuration) >= qualifierThreshold.toFloat()

    // As in pwspQualifierPlain, the computed value always comes from valueAbove.
    val valueInput = valueAbove.toFloat()
    val qualifierInput = qualifierOfValue ?: DpQualifier.WIDTH
    val valueType =
        if (keepSpWithScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val landscapeInput = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.PERCENT
    val key = DimenCache.buildKey(
        valueInput, landscapeInput, keepRatio, calcType, qualifier = qualifierInput,
        inverter = Inverter.DEFAULT, outsideDesign,
        valueType = valueType, negative
    )
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // defaultResult converts the receiver to pixels with the current density: with density 2 and
    // font scale 1, 14.sp gives 28f.
    return rememberPercentSpPx(
        key, rememberStamp, context, density,
        valueInput, configuration, qualifierInput, Inverter.DEFAULT,
        keepSpWithScale, keepRatio, outsideDesign, negative,
        qualifierAbove,
        with(density) { this@pwspQualifierPlainPx.toPx() }
    )
}

/**
 * Like pwspQualifier, but valueOther is chosen only when the current UI mode equals uiModeType and
 * the qualifier threshold is also met; otherwise the receiver is scaled by SMALL_WIDTH.
 */
@Composable
@JvmName("psspScreenOf")
internal fun Number.psspScreen(
    valueOther: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierThreshold: Number,
    qualifierOfValue: DpQualifier? = null,
    keepSpWithScale: Boolean = true,
    keepRatio: Boolean = false,
    outsideDesign: Boolean = false,
    negative: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // getCurrentUiModeType takes no arguments, so the UI mode is not read from the configuration
    // local above.
    val satisfyUiMode = getCurrentUiModeType() == uiModeType
    val qualifierAbove = getQualifierValue(qualifier, configuration) >= qualifierThreshold.toFloat()
    // Both conditions must hold: a matching UI mode below the threshold still falls back to the
    // receiver value.
    val satisfyCondition = satisfyUiMode && qualifierAbove

    val valueInput = if (satisfyCondition) valueOther.toFloat() else this.toFloat()
    // SMALL_WIDTH is the default qualifier in this function, where the functions above use WIDTH.
    val qualifierInput =
        if (satisfyCondition) qualifierOfValue ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    val valueType =
        if (keepSpWithScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // As above, orientation keeps landscape and portrait results apart in the key.
    val landscapeInput = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.PERCENT
    val key = DimenCache.buildKey(
        valueInput, landscapeInput, keepRatio, calcType, qualifier = qualifierInput,
        inverter = Inverter.DEFAULT, outsideDesign,
        valueType = valueType, negative
    )
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // Returns a TextUnit built from either valueOther or the receiver.
    return rememberPercentSp(
        key, rememberStamp, context, density,
        valueInput, configuration, qualifierInput, Inverter.DEFAULT,
        keepSpWithScale, keepRatio, outsideDesign, negative
    )
}

/*
 * Composable helpers that turn a number into a text size scaled by screen percentage, in sp or in
 * px, after checking a condition. The condition is that the current UI mode equals `type` and the
 * value of `qualifier` in the current configuration is at least `threshold`. Each function reads
 * the composition locals, evaluates that condition, picks a value and a qualifier for the
 * calculation, and builds a `DimenCache` key from every input that shapes the result. It then
 * hands the key, a stamp made from configuration, context and density, and the same inputs to
 * `rememberPercentSp` or `rememberPercentSpPx`. All of them must run inside a composition.
 */

// ==================== Compose 扩展函数 ====================

/**
 * Compose @Composable 根据百分比、UiModeType、qualifier、threshold 动态获取屏幕 sp
 */
@SuppressLint("ComposableNaming")
@Composable
fun psspScreen(
    defaultValue: Number,
    matchedValue: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    altQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    withOffset: Boolean = false,
    withRounding: Boolean = false,
    maxValue: Float? = null,
): TextUnit {
    // Reading these locals inside the composable means a configuration or density change
    // recomposes the caller, so the match and key are evaluated again.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Check UI mode and qualifier
    val uiModeMatch = getCurrentUiModeType() == type
    // This qualifier is used only for the threshold test. The qualifier used for the size
    // calculation is chosen separately below.
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    // Both parts must hold, and the comparison is inclusive. For example, with the right UI mode,
    // a threshold of 600 and a current value of 600, this matches, while 599.9 does not. With the
    // wrong UI mode, a value of 720 still fails.
    val match = uiModeMatch && currentQualifierValue >= threshold.toFloat()
    // With `defaultValue` 14 and `matchedValue` 18, a match yields 18f and no match yields 14f.
    // Either Number is narrowed to Float, so a Double loses precision here.
    val targetValue = (if (match) matchedValue else defaultValue).toFloat()
    // `altQualifier` is used only when the condition matched and it is non-null. In every other
    // case the percent is computed against `DpQualifier.SMALL_WIDTH`.
    val targetQualifier = if (match && altQualifier != null) altQualifier else DpQualifier.SMALL_WIDTH

    // Build cache key
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // The key combines value, orientation, percent calc type, qualifier, inverter, rounding, value
    // type and `maxValue`, with `withOffset` filling the `isNeg` slot. A new input that changes
    // the result would have to be added here as well. The call below passes `match = false` with
    // `0.sp`, unlike the Plain variants, which forward their real match result and
    // default.
    val cacheKey = DimenCache.buildKey(
        targetValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        withOffset,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        withRounding,
        valueType = valueType,
        maxValue
    )

    // Get or create Dynamic instance
    return rememberPercentSp(
        cacheKey,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        targetValue,
        configuration,
        targetQualifier,
        Inverter.DEFAULT,
        withScale,
        withOffset,
        withRounding,
        maxValue,
        false,
        0.sp
    )
}

/**
 * Compose @Composable 根据百分比、UiModeType、qualifier、threshold 动态获取屏幕 px(sp)
 *
 * 返回 px 单位的 **float**。
 */
@SuppressLint("ComposableNaming")
@Composable
fun psspScreenPx(
    defaultValue: Number,
    matchedValue: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    altQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    withOffset: Boolean = false,
    withRounding: Boolean = false,
    maxValue: Float? = null,
): Float {
    // Same flow as the Number overload of `psspScreen`, but the result is a Float in px rather
    // than a `TextUnit`.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Check UI mode and qualifier
    val uiModeMatch = getCurrentUiModeType() == type
    // The current value of `qualifier` must reach `threshold` (inclusive) while the UI mode equals
    // `type` for `matchedValue` to win.
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    val match = uiModeMatch && currentQualifierValue >= threshold.toFloat()
    val targetValue = (if (match) matchedValue else defaultValue).toFloat()
    // As in `psspScreen`, `altQualifier` replaces `SMALL_WIDTH` only on a match.
    val targetQualifier = if (match && altQualifier != null) altQualifier else DpQualifier.SMALL_WIDTH

    // Build cache key
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // The `SP_PX_*` value types are passed to the key, so a px lookup is keyed apart from an sp
    // lookup with otherwise identical inputs. `rememberPercentSpPx` then receives no match flag or
    // default.
    val cacheKey = DimenCache.buildKey(
        targetValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        withOffset,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        withRounding,
        valueType = valueType,
        maxValue
    )

    // Get or create Dynamic instance (returning px as Float)
    return rememberPercentSpPx(
        cacheKey,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        targetValue,
        configuration = configuration,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        withScale,
        withOffset,
        withRounding,
        maxValue
    )
}

/**
 * Compose @Composable 以 TextUnit 作为默认值，根据 UiModeType、qualifier、threshold 动态获取屏幕 sp
 *
 * 未匹配时使用 `defaultValue` 的数值。
 */
@SuppressLint("ComposableNaming")
@Composable
fun psspScreen(
    defaultValue: TextUnit,
    matchedValue: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    altQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    withOffset: Boolean = false,
    withRounding: Boolean = false,
    maxValue: Float? = null,
): TextUnit {
    // Overload taking a `TextUnit` default. The flow matches the Number version except for how the
    // value and qualifier are chosen.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Check UI mode and qualifier
    val uiModeMatch = getCurrentUiModeType() == type
    // The threshold test is identical to the Number overload: matching UI mode and a qualifier
    // value greater than or equal to `threshold`.
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    val match = uiModeMatch && currentQualifierValue >= threshold.toFloat()
    // Without a match, only the raw number inside the `TextUnit` is used, and its unit is not
    // checked. For example, 16.sp yields 16f, and 1.2.em yields 1.2f, which is then treated like
    // an sp number.
    val targetValue = if (match) matchedValue.toFloat() else defaultValue.value
    // Unlike the Number overload, `altQualifier` is applied whether or not the condition matched.
    // `SMALL_WIDTH` is used only when it is null.
    val targetQualifier = altQualifier ?: DpQualifier.SMALL_WIDTH

    // Build cache key
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // No `match` or `defaultUnit` is passed below, so `rememberPercentSp` uses its own parameter
    // defaults for them.
    val cacheKey = DimenCache.buildKey(
        targetValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        withOffset,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        withRounding,
        valueType = valueType,
        maxValue
    )

    // Get or create Dynamic instance
    return rememberPercentSp(
        cacheKey,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        targetValue,
        configuration = configuration,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        withScale,
        withOffset,
        withRounding,
        maxValue
    )
}

/**
 * Compose @Composable 以 TextUnit 作为默认值，根据 UiModeType、qualifier、threshold 动态获取屏幕 px(sp)
 *
 * 未匹配时使用 `defaultValue` 的数值，返回 px 单位的 **float**。
 */
@SuppressLint("ComposableNaming")
@Composable
fun psspScreenPx(
    defaultValue: TextUnit,
    matchedValue: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    altQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    withOffset: Boolean = false,
    withRounding: Boolean = false,
    maxValue: Float? = null,
): Float {
    // Px counterpart of the `TextUnit`-default `psspScreen`. It returns a Float in px.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Check UI mode and qualifier
    val uiModeMatch = getCurrentUiModeType() == type
    // Same inclusive threshold test against the current value of `qualifier`, combined with the UI
    // mode check.
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    val match = uiModeMatch && currentQualifierValue >= threshold.toFloat()
    // The `TextUnit` default contributes only its numeric value. For example, 12.sp without a
    // match gives 12f.
    val targetValue = if (match) matchedValue.toFloat() else defaultValue.value
    // `altQualifier` takes effect even without a match, as in the sp version of this overload.
    val targetQualifier = altQualifier ?: DpQualifier.SMALL_WIDTH

    // Build cache key
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // The px value types go into the key, and `rememberPercentSpPx` receives neither a match flag
    // nor a default.
    val cacheKey = DimenCache.buildKey(
        targetValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        withOffset,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        withRounding,
        valueType = valueType,
        maxValue
    )

    // Get or create Dynamic instance (returning px as Float)
    return rememberPercentSpPx(
        cacheKey,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        targetValue,
        configuration = configuration,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        withScale,
        withOffset,
        withRounding,
        maxValue
    )
}

// -------------------- Plain variants --------------------
// The following variants compute from `matchedValue` and pass the match
// result together with the caller's `TextUnit` default to the remember layer.

/**
 * Plain 变体：按 `matchedValue` 计算 sp，匹配结果与 `defaultTextSize` 一并交给 remember 层。
 */
@SuppressLint("ComposableNaming")
@Composable
fun psspScreenPlain(
    /** The default sp value */
    defaultTextSize: TextUnit,
    /** The matched number to use when condition is met */
    matchedValue: Number,
    /** The UI mode type to check */
    type: UiModeType,
    /** The qualifier to compare */
    qualifier: DpQualifier,
    /** The threshold value for comparison */
    threshold: Number,
    /** The alternative qualifier to use */
    altQualifier: DpQualifier? = null,
    /** Whether to apply the scaling factor from arguments */
    withScale: Boolean = true,
    /** Whether the value is negative */
    withOffset: Boolean = false,
    /** Whether to enable auto-rounding */
    withRounding: Boolean = false,
    /** Maximum value limit for scaling - scaled result will not exceed this value */
    maxValue: Float? = null,
): TextUnit {
    // Plain variant. The size is always computed from `matchedValue`, and the decision between
    // that and `defaultTextSize` is left to the remember layer.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Check UI mode and qualifier
    val uiModeMatch = getCurrentUiModeType() == type
    // The threshold test is evaluated here, but it is not used to pick the value. It only travels
    // to `rememberPercentSp` as `match`.
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    val match = uiModeMatch && currentQualifierValue >= threshold.toFloat()
    // `altQualifier` applies regardless of the match, falling back to `SMALL_WIDTH` when it is
    // null.
    val targetQualifier = altQualifier ?: DpQualifier.SMALL_WIDTH

    // Value taken from matchedValue
    val unSpppValue = matchedValue.toFloat()

    // Build cache key
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // The key is built from `matchedValue` alone. Neither the match result nor `defaultTextSize`
    // is a key input, and both go straight to `rememberPercentSp` as `match` and `defaultUnit`.
    val cacheKey = DimenCache.buildKey(
        unSpppValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        withOffset,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        withRounding,
        valueType = valueType,
        maxValue
    )

    // Get or create Dynamic instance; the match flag and the caller's defaultTextSize are passed along
    return rememberPercentSp(
        cacheKey,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        unSpppValue,
        configuration = configuration,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        withScale,
        withOffset,
        withRounding,
        maxValue,
        match,
        defaultTextSize
    )
}

/**
 * Plain 变体的 px 版本：`defaultTextSize` 经 density 转为 px 后作为默认值。
 */
@SuppressLint("ComposableNaming")
@Composable
fun psspScreenPlainPx(
    /** The default sp value */
    defaultTextSize: TextUnit,
    /** The matched number to use when condition is met */
    matchedValue: Number,
    /** The UI mode type to check */
    type: UiModeType,
    /** The qualifier to compare */
    qualifier: DpQualifier,
    /** The threshold value for comparison */
    threshold: Number,
    /** The alternative qualifier to use */
    altQualifier: DpQualifier? = null,
    /** Whether to apply the scaling factor from arguments */
    withScale: Boolean = true,
    /** Whether the value is negative */
    withOffset: Boolean = false,
    /** Whether to enable auto-rounding */
    withRounding: Boolean = false,
    /** Maximum value limit for scaling - scaled result will not exceed this value */
    maxValue: Float? = null,
): Float {
    // Px form of the Plain variant. It returns a Float in px and passes its default in px as well.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Check UI mode and qualifier
    val uiModeMatch = getCurrentUiModeType() == type
    // The inclusive threshold test combined with the UI mode check. The result is forwarded as
    // `match` rather than used to pick a value.
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    val match = uiModeMatch && currentQualifierValue >= threshold.toFloat()
    // The qualifier choice does not depend on the match. `altQualifier` is used if it is given,
    // otherwise `SMALL_WIDTH`.
    val targetQualifier = altQualifier ?: DpQualifier.SMALL_WIDTH

    // Value taken from matchedValue
    val unSpppValue = matchedValue.toFloat()

    // Build cache key
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // The key covers only the `matchedValue` calculation. Below, `defaultTextSize` is converted
    // with the current density, so 14.sp at density 2 with font scale 1 becomes 28f. Compose's
    // `toPx` accepts only sp-typed `TextUnit`s, so an em default fails during that conversion.
    val cacheKey = DimenCache.buildKey(
        unSpppValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        withOffset,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        withRounding,
        valueType = valueType,
        maxValue
    )

    // Get or create Dynamic instance (returning px as Float)
    return rememberPercentSpPx(
        cacheKey,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        unSpppValue,
        configuration = configuration,
        qualifier = targetQualifier,
        inverter = Inverter.DEFAULT,
        withScale,
        withOffset,
        withRounding,
        maxValue,
        match,
        with(density) { defaultTextSize.toPx() }
    )
}

/*
 * Resolves screen-percentage text sizes in Compose, returning either a TextUnit or a pixel Float.
 * Every function reads the current context, configuration and density, then checks a condition:
 * the UI mode must equal the given one and the chosen screen qualifier must reach a threshold.
 * That check picks a base value and a measuring qualifier. Every input that shapes the size goes
 * into a DimenCache key, and the key is passed with a density stamp to rememberPercentSp or
 * rememberPercentSpPx, which produce the result. The ph functions measure against height by
 * default, and pwspScreen measures against width.
 */

/**
 * phsp 正式接口：指定默认 baseValue、UiModeType 与 qualifier/threshold，可选 qualifierOverride
 */
@Composable
fun phspScreen(
    defaultValue: Number,
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    qualifierOverride: DpQualifier? = null,
    withScale: Boolean = true,
    roundUp: Boolean = false,
    clampValue: Boolean = false,
    limit: Float? = null
): TextUnit {
    // Composition locals are read first, and the condition, key and stamps below are all built
    // from these three values.
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    // Both conditions must hold. A UI-mode mismatch alone selects defaultValue even when the
    // qualifier check passes.
    val modeMatch = getCurrentUiModeType() == uiMode
    // The comparison is inclusive: with threshold 600, a qualifier value of 600 matches and 599.5
    // does not. An Int threshold is converted to Float before comparing.
    val qualifierMatch = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val isMatch = modeMatch && qualifierMatch
    // target is the base value that the percentage calculation scales. With default 14 and matched
    // 18, the base is 18 only when both conditions hold.
    val target = if (isMatch) matchedValue.toFloat() else defaultValue.toFloat()
    // The override is used only on a match. Otherwise the percentage is always taken against
    // height, even when qualifierOverride is set.
    val useQualifier = if (isMatch && qualifierOverride != null) qualifierOverride else DpQualifier.HEIGHT
    // withScale selects the value type, and that type goes into the key, so scaled and unscaled
    // requests for the same base produce different keys.
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Base, orientation, rounding, percent mode, qualifier, inverter, clamp, value type and limit
    // all go into the key, so a change to any of them changes the key.
    val key = DimenCache.buildKey(
        target,
        isLandscape,
        roundUp,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = useQualifier,
        inverter = Inverter.DEFAULT,
        clampValue,
        valueType = valueType,
        limit
    )
    // The density stamp is derived from the layout stamp, so the layout stamp has to be computed
    // first. Only the density stamp is passed to the remember helper.
    val layoutStamp = layoutRememberStamp(config, context)
    val densityStamp = spRememberStamp(layoutStamp, density)
    // The resolved target and qualifier are passed alongside the key, and Inverter.DEFAULT here is
    // the same inverter the key records.
    return rememberPercentSp(key, densityStamp, context, density, target, config, useQualifier, Inverter.DEFAULT, withScale, roundUp, clampValue, limit)
}

/**
 * phsp 正式接口 Px 版本：接收者为默认 baseValue，条件匹配时使用 matchedValue，返回像素值
 */
@Composable
fun Number.phspScreenPx(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    qualifierOverride: DpQualifier? = null,
    withScale: Boolean = true,
    roundUp: Boolean = false,
    clampValue: Boolean = false,
    limit: Float? = null
): Float {
    // This makes the same decision as phspScreen, but the receiver number is the default base and
    // the result is in pixels.
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val modeMatch = getCurrentUiModeType() == uiMode
    val qualifierMatch = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val isMatch = modeMatch && qualifierMatch
    // This is the receiver's toFloat(), so 14.phspScreenPx(18, ...) yields a base of 14f unless
    // the mode and qualifier both match.
    val target = if (isMatch) matchedValue.toFloat() else toFloat()
    // As in phspScreen, qualifierOverride applies only on a match, and height is used otherwise.
    val useQualifier = if (isMatch && qualifierOverride != null) qualifierOverride else DpQualifier.HEIGHT
    // The pixel value types differ from the sp ones, so a pixel request and an sp request for the
    // same base get different keys.
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        target,
        isLandscape,
        roundUp,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = useQualifier,
        inverter = Inverter.DEFAULT,
        clampValue,
        valueType = valueType,
        limit
    )
    val layoutStamp = layoutRememberStamp(config, context)
    val densityStamp = spRememberStamp(layoutStamp, density)
    // rememberPercentSpPx returns a pixel Float instead of a TextUnit.
    return rememberPercentSpPx(key, densityStamp, context, density, target, config, useQualifier, Inverter.DEFAULT, withScale, roundUp, clampValue, limit)
}

/**
 * phsp 普通重载：TextUnit 接收者作为默认，UiModeType 与 qualifier/threshold 判断，可选 qualifierOverride
 */
@Composable
fun TextUnit.phspScreen(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    qualifierOverride: DpQualifier? = null,
    withScale: Boolean = true,
    roundUp: Boolean = false,
    clampValue: Boolean = false,
    limit: Float? = null
): TextUnit {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    // A UI-mode mismatch keeps the receiver's value regardless of the qualifier check.
    val modeMatch = getCurrentUiModeType() == uiMode
    val qualifierMatch = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val isMatch = modeMatch && qualifierMatch
    // The fallback base is the receiver's number without its unit, so 16.sp contributes 16f.
    val target = if (isMatch) matchedValue.toFloat() else value
    // Unlike the Number receivers, this applies the override whether or not the condition matched.
    // Only a null override falls back to height.
    val useQualifier = qualifierOverride ?: DpQualifier.HEIGHT
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        target,
        isLandscape,
        roundUp,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = useQualifier,
        inverter = Inverter.DEFAULT,
        clampValue,
        valueType = valueType,
        limit
    )
    val layoutStamp = layoutRememberStamp(config, context)
    val densityStamp = spRememberStamp(layoutStamp, density)
    // Both stamps are passed to the same sp helper the Number overloads use.
    return rememberPercentSp(key, densityStamp, context, density, target, config, useQualifier, Inverter.DEFAULT, withScale, roundUp, clampValue, limit)
}

/**
 * phsp 普通重载 Px：TextUnit 接收者作为默认，返回像素值
 */
@Composable
fun TextUnit.phspScreenPx(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    qualifierOverride: DpQualifier? = null,
    withScale: Boolean = true,
    roundUp: Boolean = false,
    clampValue: Boolean = false,
    limit: Float? = null
): Float {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    // This follows the same matching rule as TextUnit.phspScreen, and only the value type and
    // helper differ.
    val modeMatch = getCurrentUiModeType() == uiMode
    val qualifierMatch = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val isMatch = modeMatch && qualifierMatch
    // The receiver's unitless number is the default base, just as in the TextUnit overload above.
    val target = if (isMatch) matchedValue.toFloat() else value
    // Here too the override is applied without checking isMatch.
    val useQualifier = qualifierOverride ?: DpQualifier.HEIGHT
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        target,
        isLandscape,
        roundUp,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = useQualifier,
        inverter = Inverter.DEFAULT,
        clampValue,
        valueType = valueType,
        limit
    )
    val layoutStamp = layoutRememberStamp(config, context)
    val densityStamp = spRememberStamp(layoutStamp, density)
    // The result is a pixel Float, built from the same key fields as the sp variant except for the
    // value type.
    return rememberPercentSpPx(key, densityStamp, context, density, target, config, useQualifier, Inverter.DEFAULT, withScale, roundUp, clampValue, limit)
}

/**
 * phsp Plain 重载：按 baseValue 计算，UiModeType 与 qualifier/threshold 匹配时传入 TextUnit 接收者作为回退值
 */
@Composable
fun TextUnit.phspScreenPlain(
    baseValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    qualifierOverride: DpQualifier? = null,
    withScale: Boolean = true,
    roundUp: Boolean = false,
    clampValue: Boolean = false,
    limit: Float? = null
): TextUnit {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val modeMatch = getCurrentUiModeType() == uiMode
    val qualifierMatch = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // isMatch does not change the base here. It is passed on further down as useFallback.
    val isMatch = modeMatch && qualifierMatch
    val useQualifier = qualifierOverride ?: DpQualifier.HEIGHT
    // The base is always baseValue, matched or not, so the key is identical for both outcomes of
    // the condition.
    val target = baseValue.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        target,
        isLandscape,
        roundUp,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = useQualifier,
        inverter = Inverter.DEFAULT,
        clampValue,
        valueType = valueType,
        limit
    )
    // The stamps are built in the same order as in the other overloads.
    val layoutStamp = layoutRememberStamp(config, context)
    val densityStamp = spRememberStamp(layoutStamp, density)
    // useFallback is true exactly when the mode and qualifier both match, and the receiver
    // TextUnit is the fallback supplied for that case.
    return rememberPercentSp(
        key,
        densityStamp,
        context,
        density,
        target,
        config,
        useQualifier,
        Inverter.DEFAULT,
        withScale,
        roundUp,
        clampValue,
        limit,
        isMatch,
        this
    )
}

/**
 * phsp Plain 重载 Px：同 phspScreenPlain，回退值为接收者的像素值，返回像素值
 */
@Composable
fun TextUnit.phspScreenPlainPx(
    baseValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    qualifierOverride: DpQualifier? = null,
    withScale: Boolean = true,
    roundUp: Boolean = false,
    clampValue: Boolean = false,
    limit: Float? = null
): Float {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val modeMatch = getCurrentUiModeType() == uiMode
    val qualifierMatch = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // As in phspScreenPlain, the match result only decides whether the fallback is requested.
    val isMatch = modeMatch && qualifierMatch
    val useQualifier = qualifierOverride ?: DpQualifier.HEIGHT
    // The base always comes from baseValue, and the receiver serves only as the fallback.
    val target = baseValue.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        target,
        isLandscape,
        roundUp,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = useQualifier,
        inverter = Inverter.DEFAULT,
        clampValue,
        valueType = valueType,
        limit
    )
    val layoutStamp = layoutRememberStamp(config, context)
    val densityStamp = spRememberStamp(layoutStamp, density)
    // The receiver is converted to pixels with the current density before the call, because the
    // pixel helper takes a Float fallback. For example, 16.sp at density 2 and font scale 1 gives
    // 32f.
    val currentTextSizePx = with(density) { this@phspScreenPlainPx.toPx() }
    // The fallback pixel value is not part of the key. The key is built only from baseValue and
    // the other calculation inputs.
    return rememberPercentSpPx(
        key,
        densityStamp,
        context,
        density,
        target,
        config,
        useQualifier,
        Inverter.DEFAULT,
        withScale,
        roundUp,
        clampValue,
        limit,
        isMatch,
        currentTextSizePx
    )
}

/**
 * pwsp 正式接口：根据 qualifier/threshold 决定目标基准值
 */
@Composable
fun Number.pwspScreen(
    matchedValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    qualifierOverride: DpQualifier? = null,
    withScale: Boolean = true,
    roundUp: Boolean = false,
    clampValue: Boolean = false,
    limit: Float? = null
): TextUnit {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val modeMatch = getCurrentUiModeType() == uiMode
    val qualifierMatch = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // The matching rule is the same as in the ph functions, and only the default qualifier
    // differs.
    val isMatch = modeMatch && qualifierMatch
    // The receiver number is the default base, and matchedValue replaces it only on a full match.
    val target = if (isMatch) matchedValue.toFloat() else toFloat()
    // Width replaces height as the default qualifier. As with the Number ph functions, the
    // override takes effect only on a match.
    val useQualifier = if (isMatch && qualifierOverride != null) qualifierOverride else DpQualifier.WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The width-based qualifier goes into the key, so it never collides with a height-based
    // request for the same base.
    val key = DimenCache.buildKey(
        target,
        isLandscape,
        roundUp,
        calcType = DimenCache.CalcType.PERCENT,
        qualifier = useQualifier,
        inverter = Inverter.DEFAULT,
        clampValue,
        valueType = valueType,
        limit
    )
    val layoutStamp = layoutRememberStamp(config, context)
    val densityStamp = spRememberStamp(layoutStamp, density)
    // This returns the sp TextUnit from the shared helper, passing the width-based qualifier
    // chosen above.
    return rememberPercentSp(key, densityStamp, context, density, target, config, useQualifier, Inverter.DEFAULT, withScale, roundUp, clampValue, limit)
}

/*
 * Composable helpers that choose a font size for a percent-based scaling calculation and return it
 * either as a TextUnit or as pixels. Each function reads context, configuration and density from
 * composition locals. It then tests whether the current UI mode type is the given one and whether
 * the qualifier value reaches the threshold, and picks the sp value and base qualifier. From these
 * it builds a DimenCache key out of the sp value, orientation, rounding, calc type, base
 * qualifier, inverter, safe-compute flag, value category and edge threshold. Key, stamp and all
 * inputs then go to rememberPercentSp or rememberPercentSpPx; the plain variants pass the match
 * result and default size onward instead of choosing here.
 */

/**
 * Percent sp in px: uses [matchedSize] and [baseQualifier] when the current UI mode is [type] and the
 * [qualifier] value reaches [threshold]; otherwise uses [defaultSize] with width as base.
 */
@Composable
fun pwspScreenPx(
    defaultSize: Number,
    matchedSize: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    enableDpOnlyWidth: Boolean = true,
    enableRound: Boolean = false,
    enableSafeCompute: Boolean = false,
    edgeFullSideThreshold: Float? = null
): Float {
    // All three locals are read during composition, so this must be called from a composable; the
    // same context, configuration and density feed the key, the stamp and the calculation.
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    // Compares by reference identity with currentUiModeType, so the mode counts as matched only
    // when both refer to the same instance.
    val matchedType = currentUiModeType === type
    // Inclusive test after converting any Number to Float: with threshold 600, a qualifier value
    // of exactly 600 matches and 599.5 does not.
    val matchedThreshold = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // Both conditions must hold; the right mode with a qualifier value below the threshold still
    // falls back to defaultSize.
    val targetSp = if (matchedType && matchedThreshold) matchedSize.toFloat() else defaultSize.toFloat()
    // Unlike the TextUnit overloads, baseQualifier applies only on a match; on a miss the base is
    // always WIDTH, even when baseQualifier is given.
    val targetQualifier = if (matchedType && matchedThreshold) (baseQualifier ?: DpQualifier.WIDTH) else DpQualifier.WIDTH
    // enableDpOnlyWidth picks the px category with or without scale, so results computed with and
    // without it get different keys; the same flag is also passed to the calculation.
    val valueType = if (enableDpOnlyWidth) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // Only ORIENTATION_LANDSCAPE gives true; portrait and undefined both count as not landscape in
    // the key.
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Calc type and inverter are fixed, so these key entries are the same for every call in this
    // file.
    val cacheType = DimenCache.CalcType.PERCENT
    val inverter = Inverter.DEFAULT
    // The key goes first, then the stamp, which nests layoutRememberStamp (configuration and
    // context) inside spRememberStamp (adding density); the remaining arguments repeat the values
    // that built the key.
    return rememberPercentSpPx(
        DimenCache.buildKey(targetSp, isLandscape, enableRound, cacheType, targetQualifier, inverter, enableSafeCompute, valueType, edgeFullSideThreshold),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, targetSp, config, targetQualifier, inverter, enableDpOnlyWidth, enableRound, enableSafeCompute, edgeFullSideThreshold
    )
}

/**
 * Percent sp: uses [matchedSize] when the current UI mode is [type] and the [qualifier] value reaches
 * [threshold]; otherwise uses [defaultSize]. [baseQualifier] (width if null) is the base in both cases.
 */
@Composable
fun pwspScreen(
    defaultSize: TextUnit,
    matchedSize: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    enableDpOnlyWidth: Boolean = true,
    enableRound: Boolean = false,
    enableSafeCompute: Boolean = false,
    edgeFullSideThreshold: Float? = null
): TextUnit {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val matchedType = currentUiModeType === type
    val matchedThreshold = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // Only the number of defaultSize is taken: 14.sp gives 14f.
    val targetSp = if (matchedType && matchedThreshold) matchedSize.toFloat() else defaultSize.value
    // The base does not depend on the match: a non-null baseQualifier is used for both matched and
    // default sizes, and null means WIDTH.
    val targetQualifier = baseQualifier ?: DpQualifier.WIDTH
    // The non-px categories keep TextUnit results apart from px results in the cache key.
    val valueType = if (enableDpOnlyWidth) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheType = DimenCache.CalcType.PERCENT
    val inverter = Inverter.DEFAULT
    // Yields a TextUnit, while the Px variants yield a Float.
    return rememberPercentSp(
        DimenCache.buildKey(targetSp, isLandscape, enableRound, cacheType, targetQualifier, inverter, enableSafeCompute, valueType, edgeFullSideThreshold),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, targetSp, config, targetQualifier, inverter, enableDpOnlyWidth, enableRound, enableSafeCompute, edgeFullSideThreshold
    )
}

/**
 * Px version of [pwspScreen].
 */
@Composable
fun pwspScreenPx(
    defaultSize: TextUnit,
    matchedSize: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    enableDpOnlyWidth: Boolean = true,
    enableRound: Boolean = false,
    enableSafeCompute: Boolean = false,
    edgeFullSideThreshold: Float? = null
): Float {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val matchedType = currentUiModeType === type
    val matchedThreshold = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // As in pwspScreen, the default size contributes only its numeric value.
    val targetSp = if (matchedType && matchedThreshold) matchedSize.toFloat() else defaultSize.value
    // Base qualifier applies in both branches here, unlike the Number overload of pwspScreenPx.
    val targetQualifier = baseQualifier ?: DpQualifier.WIDTH
    // Px categories, so this key never matches one built by pwspScreen for the same size.
    val valueType = if (enableDpOnlyWidth) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheType = DimenCache.CalcType.PERCENT
    val inverter = Inverter.DEFAULT
    return rememberPercentSpPx(
        DimenCache.buildKey(targetSp, isLandscape, enableRound, cacheType, targetQualifier, inverter, enableSafeCompute, valueType, edgeFullSideThreshold),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, targetSp, config, targetQualifier, inverter, enableDpOnlyWidth, enableRound, enableSafeCompute, edgeFullSideThreshold
    )
}

/**
 * Plain variant of [pwspScreen]: always computes from [matchedSize] and hands the match result of
 * [type] and [qualifier], together with [defaultSize], to the remembered calculation.
 */
@Composable
fun pwspScreenPlain(
    defaultSize: TextUnit,
    matchedSize: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    enableDpOnlyWidth: Boolean = true,
    enableRound: Boolean = false,
    enableSafeCompute: Boolean = false,
    edgeFullSideThreshold: Float? = null
): TextUnit {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val matchedType = currentUiModeType === type
    val matchedThreshold = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // The match result does not pick a size here; it is handed, with defaultSize, to
    // rememberPercentSp as its last two arguments.
    val reverseConditionHit = matchedType && matchedThreshold
    // Always matchedSize; only this value, not defaultSize or the match result, enters the cache
    // key.
    val targetSp = matchedSize.toFloat()
    val targetQualifier = baseQualifier ?: DpQualifier.WIDTH
    val valueType = if (enableDpOnlyWidth) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheType = DimenCache.CalcType.PERCENT
    val inverter = Inverter.DEFAULT
    // Same key and stamp construction as pwspScreen, plus the two trailing arguments.
    return rememberPercentSp(
        DimenCache.buildKey(targetSp, isLandscape, enableRound, cacheType, targetQualifier, inverter, enableSafeCompute, valueType, edgeFullSideThreshold),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, targetSp, config, targetQualifier, inverter, enableDpOnlyWidth, enableRound, enableSafeCompute, edgeFullSideThreshold,
        reverseConditionHit, defaultSize
    )
}

/**
 * Px version of [pwspScreenPlain]; [defaultSize] is handed over already converted to px.
 */
@Composable
fun pwspScreenPlainPx(
    defaultSize: TextUnit,
    matchedSize: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    enableDpOnlyWidth: Boolean = true,
    enableRound: Boolean = false,
    enableSafeCompute: Boolean = false,
    edgeFullSideThreshold: Float? = null
): Float {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val matchedType = currentUiModeType === type
    val matchedThreshold = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // Computed exactly as in pwspScreenPlain and passed onward rather than used to choose a size.
    val reverseConditionHit = matchedType && matchedThreshold
    // matchedSize is the only size in the key here as well.
    val targetSp = matchedSize.toFloat()
    val targetQualifier = baseQualifier ?: DpQualifier.WIDTH
    val valueType = if (enableDpOnlyWidth) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheType = DimenCache.CalcType.PERCENT
    val inverter = Inverter.DEFAULT
    // defaultSize is converted to px with the current density before the call; Compose's
    // TextUnit.toPx accepts only sp units, so an em or unspecified size fails there.
    return rememberPercentSpPx(
        DimenCache.buildKey(targetSp, isLandscape, enableRound, cacheType, targetQualifier, inverter, enableSafeCompute, valueType, edgeFullSideThreshold),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, targetSp, config, targetQualifier, inverter, enableDpOnlyWidth, enableRound, enableSafeCompute, edgeFullSideThreshold,
        reverseConditionHit, with(density) { defaultSize.toPx() }
    )
}
