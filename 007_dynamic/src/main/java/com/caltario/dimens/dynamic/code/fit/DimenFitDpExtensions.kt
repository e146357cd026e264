/*
 * Converts numbers written against a reference screen into scaled dp or px values for the current
 * Android configuration. Every public entry point ends in toDynamicFitPx or toDynamicFitDp. Those
 * build a DimenCache key, look it up in a partition chosen by the current metrics, and on a miss
 * call calculateFitDp, which scales against a 300 x 533 dp reference and can apply an aspect-ratio
 * multiplier. The rotate, mode, qualifier and screen variants only choose which of two input
 * numbers to convert. They decide from orientation, the cached UI mode or a dp breakpoint read
 * through getQualifierValue. Cache partitions, the metrics scope and the diagnostics counters all
 * live in DimenCache and are shared by every call.
 */
package com.caltario.dimens.dynamic.code.fit

import android.content.Context
import android.content.res.Configuration
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CacheEntry
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.DimenCalculationPlumbing
import kotlin.math.absoluteValue

/**
 * Returns [rotationValue] resolved with [finalQualifierResolver] when the device is in [orientation].
 * Otherwise resolves [this] against [DpQualifier.SMALL_WIDTH]. Returns Float (px).
 */
@JvmOverloads
fun Number.ftsdpRotate(
    context: Context,
    rotationValue: Number,
    finalQualifierResolver: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    // Orientation is read from the context's Configuration on every call, so the chosen branch
    // follows the resources the caller passes in.
    val config = context.resources.configuration
    // Only LANDSCAPE and PORTRAIT can match; any other Orientation value takes the else branch and
    // always selects the receiver. For example, a landscape device with orientation = PORTRAIT
    // converts this, not rotationValue.
    val shouldRotate = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    
    // Both branches pass the same flags and sensitivity through and use the default inverter. Only
    // the number and the qualifier differ, and the receiver branch always resolves against
    // SMALL_WIDTH whatever finalQualifierResolver is.
    return if (shouldRotate) {
        rotationValue.toDynamicFitPx(context, finalQualifierResolver, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Height counterpart of ftsdpRotate, with the same orientation test; both the default resolver and
 * the fallback qualifier are HEIGHT.
 */
@JvmOverloads
fun Number.fthdpRotate(
    context: Context,
    rotationValue: Number,
    finalQualifierResolver: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val config = context.resources.configuration
    val shouldRotate = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    
    return if (shouldRotate) {
        rotationValue.toDynamicFitPx(context, finalQualifierResolver, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicFitPx(context, DpQualifier.HEIGHT, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Width counterpart of ftsdpRotate, with WIDTH as both the default resolver and the fallback
 * qualifier.
 */
@JvmOverloads
fun Number.ftwdpRotate(
    context: Context,
    rotationValue: Number,
    finalQualifierResolver: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val config = context.resources.configuration
    val shouldRotate = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    
    return if (shouldRotate) {
        rotationValue.toDynamicFitPx(context, finalQualifierResolver, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicFitPx(context, DpQualifier.WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Converts modeValue when the UI mode type cached by DimenCache for this context equals
 * uiModeType, otherwise the receiver. A null finalQualifierResolver falls back to SMALL_WIDTH, the
 * same qualifier always used for the receiver.
 */
@JvmOverloads
fun Number.ftsdpMode(
    context: Context,
    modeValue: Number,
    uiModeType: UiModeType,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    // The mode comes from DimenCache rather than being read from the Configuration here, so the
    // match follows whatever value that cache currently holds.
    val currentMode = DimenCache.getCachedUiModeType(context)
    return if (currentMode == uiModeType) {
        modeValue.toDynamicFitPx(context, finalQualifierResolver ?: DpQualifier.SMALL_WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Height version of ftsdpMode; both a null resolver and the fallback branch use HEIGHT.
 */
@JvmOverloads
fun Number.fthdpMode(
    context: Context,
    modeValue: Number,
    uiModeType: UiModeType,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val currentMode = DimenCache.getCachedUiModeType(context)
    return if (currentMode == uiModeType) {
        modeValue.toDynamicFitPx(context, finalQualifierResolver ?: DpQualifier.HEIGHT, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicFitPx(context, DpQualifier.HEIGHT, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Width version of ftsdpMode; both a null resolver and the fallback branch use WIDTH.
 */
@JvmOverloads
fun Number.ftwdpMode(
    context: Context,
    modeValue: Number,
    uiModeType: UiModeType,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val currentMode = DimenCache.getCachedUiModeType(context)
    return if (currentMode == uiModeType) {
        modeValue.toDynamicFitPx(context, finalQualifierResolver ?: DpQualifier.WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicFitPx(context, DpQualifier.WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Maps a qualifier to the matching Configuration dimension in dp for the breakpoint tests below.
 * The when has no else branch, so it compiles only while these three cases cover every
 * DpQualifier; a new constant needs a branch here.
 */
fun getQualifierValue(qualifier: DpQualifier, config: Configuration): Float {
    return when (qualifier) {
        DpQualifier.SMALL_WIDTH -> config.smallestScreenWidthDp.toFloat()
        DpQualifier.HEIGHT -> config.screenHeightDp.toFloat()
        DpQualifier.WIDTH -> config.screenWidthDp.toFloat()
    }
}

// =========================================================================================
// SHORTCUTS
// =========================================================================================

/**
 * Shortcut for [toDynamicFitPx] with [DpQualifier.SMALL_WIDTH].
 */
fun Number.ftsdp(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH)

/**
 * Shortcut for [toDynamicFitPx] with [DpQualifier.SMALL_WIDTH] and [applyAspectRatio] = true.
 */
fun Number.ftsdpa(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, applyAspectRatio = true)

/**
 * Shortcut for [toDynamicFitPx] with [DpQualifier.SMALL_WIDTH] and [ignoreMultiWindows] = true.
 */
fun Number.ftsdpi(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, ignoreMultiWindows = true)

/**
 * Shortcut for [toDynamicFitPx] with [DpQualifier.SMALL_WIDTH], [ignoreMultiWindows] = true, and [applyAspectRatio] = true.
 */
fun Number.ftsdpia(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Shortcut for [toDynamicFitPx] with [DpQualifier.SMALL_WIDTH] and [Inverter.SW_TO_PH].
 */
fun Number.ftsdpPh(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_PH)

/**
 * Shortcut for [toDynamicFitPx] with [DpQualifier.SMALL_WIDTH], [Inverter.SW_TO_PH], and [applyAspectRatio] = true.
 */
fun Number.ftsdpPha(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_PH, applyAspectRatio = true)

/**
 * Shortcut for [toDynamicFitPx] with [DpQualifier.SMALL_WIDTH], [Inverter.SW_TO_PH], and [ignoreMultiWindows] = true.
 */
fun Number.ftsdpPhi(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_PH, ignoreMultiWindows = true)

/**
 * Shortcut for [toDynamicFitPx] with [DpQualifier.SMALL_WIDTH], [Inverter.SW_TO_PH], [ignoreMultiWindows] = true, and [applyAspectRatio] = true.
 */
fun Number.ftsdpPhia(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_PH, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Shortcut for [toDynamicFitPx] with [DpQualifier.SMALL_WIDTH] and [Inverter.SW_TO_LH].
 */
fun Number.ftsdpLh(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_LH)

/**
 * The shortcut suffixes follow one pattern: a trailing a sets applyAspectRatio, i sets
 * ignoreMultiWindows, and ia sets both. This group uses Inverter.SW_TO_LH.
 */
fun Number.ftsdpLha(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_LH, applyAspectRatio = true)

fun Number.ftsdpLhi(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_LH, ignoreMultiWindows = true)

fun Number.ftsdpLhia(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_LH, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Shortcut for [toDynamicFitPx] with [DpQualifier.SMALL_WIDTH] and [Inverter.SW_TO_PW].
 */
fun Number.ftsdpPw(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_PW)

/**
 * Same a, i, ia suffix pattern for SMALL_WIDTH with Inverter.SW_TO_PW.
 */
fun Number.ftsdpPwa(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_PW, applyAspectRatio = true)

fun Number.ftsdpPwi(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_PW, ignoreMultiWindows = true)

fun Number.ftsdpPwia(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_PW, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Shortcut for [toDynamicFitPx] with [DpQualifier.SMALL_WIDTH] and [Inverter.SW_TO_LW].
 */
fun Number.ftsdpLw(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_LW)

/**
 * Same a, i, ia suffix pattern for SMALL_WIDTH with Inverter.SW_TO_LW.
 */
fun Number.ftsdpLwa(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_LW, applyAspectRatio = true)

fun Number.ftsdpLwi(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_LW, ignoreMultiWindows = true)

fun Number.ftsdpLwia(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_LW, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Shortcut for [toDynamicFitPx] with [DpQualifier.HEIGHT].
 */
fun Number.fthdp(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.HEIGHT)

/**
 * HEIGHT shortcuts with the default inverter, following the a, i, ia suffix pattern.
 */
fun Number.fthdpa(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.HEIGHT, applyAspectRatio = true)

fun Number.fthdpi(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.HEIGHT, ignoreMultiWindows = true)

fun Number.fthdpia(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.HEIGHT, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Shortcut for [toDynamicFitPx] with [DpQualifier.HEIGHT] and [Inverter.PH_TO_LW].
 */
fun Number.fthdpLw(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.HEIGHT, Inverter.PH_TO_LW)

/**
 * HEIGHT with Inverter.PH_TO_LW, suffixes as above.
 */
fun Number.fthdpLwa(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.HEIGHT, Inverter.PH_TO_LW, applyAspectRatio = true)

fun Number.fthdpLwi(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.HEIGHT, Inverter.PH_TO_LW, ignoreMultiWindows = true)

fun Number.fthdpLwia(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.HEIGHT, Inverter.PH_TO_LW, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Shortcut for [toDynamicFitPx] with [DpQualifier.HEIGHT] and [Inverter.LH_TO_PW].
 */
fun Number.fthdpPw(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.HEIGHT, Inverter.LH_TO_PW)

/**
 * HEIGHT with Inverter.LH_TO_PW, suffixes as above.
 */
fun Number.fthdpPwa(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.HEIGHT, Inverter.LH_TO_PW, applyAspectRatio = true)

fun Number.fthdpPwi(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.HEIGHT, Inverter.LH_TO_PW, ignoreMultiWindows = true)

fun Number.fthdpPwia(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.HEIGHT, Inverter.LH_TO_PW, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Shortcut for [toDynamicFitPx] with [DpQualifier.WIDTH].
 */
fun Number.ftwdp(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.WIDTH)

/**
 * WIDTH shortcuts with the default inverter, following the a, i, ia suffix pattern.
 */
fun Number.ftwdpa(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.WIDTH, applyAspectRatio = true)

fun Number.ftwdpi(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.WIDTH, ignoreMultiWindows = true)

fun Number.ftwdpia(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.WIDTH, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Shortcut for [toDynamicFitPx] with [DpQualifier.WIDTH] and [Inverter.PW_TO_LH].
 */
fun Number.ftwdpLh(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.WIDTH, Inverter.PW_TO_LH)

/**
 * WIDTH with Inverter.PW_TO_LH, suffixes as above.
 */
fun Number.ftwdpLha(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.WIDTH, Inverter.PW_TO_LH, applyAspectRatio = true)

fun Number.ftwdpLhi(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.WIDTH, Inverter.PW_TO_LH, ignoreMultiWindows = true)

fun Number.ftwdpLhia(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.WIDTH, Inverter.PW_TO_LH, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Shortcut for [toDynamicFitPx] with [DpQualifier.WIDTH] and [Inverter.LW_TO_PH].
 */
fun Number.ftwdpPh(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.WIDTH, Inverter.LW_TO_PH)

/**
 * WIDTH with Inverter.LW_TO_PH, suffixes as above.
 */
fun Number.ftwdpPha(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.WIDTH, Inverter.LW_TO_PH, applyAspectRatio = true)

fun Number.ftwdpPhi(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.WIDTH, Inverter.LW_TO_PH, ignoreMultiWindows = true)

fun Number.ftwdpPhia(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.WIDTH, Inverter.LW_TO_PH, ignoreMultiWindows = true, applyAspectRatio = true)

// =========================================================================================
// CONDITIONAL FONCTIONS
// =========================================================================================

/**
 * Uses [qualifiedValue] if the current screen dimension [qualifierType] >= [qualifierValue].
 * Otherwise uses [this] as the default value.
 *
 * Example: `18f.ftsdpQualifier(context, 30f, DpQualifier.SMALL_WIDTH, 360f)` converts 30f if smallestScreenWidthDp >= 360f, else 18f.
 */
fun Number.ftsdpQualifier(
    context: Context, 
    qualifiedValue: Number, 
    qualifierType: DpQualifier, 
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val config = context.resources.configuration
    val currentVal = getQualifierValue(qualifierType, config)
    // The comparison is inclusive and done in Float. With qualifierType HEIGHT, screenHeightDp 640
    // and qualifierValue 640, the test 640f >= 640f holds and qualifiedValue is converted; at 639
    // the receiver is converted.
    return if (currentVal >= qualifierValue.toFloat()) {
        // Only the qualified branch honours finalQualifierResolver; the default branch always
        // resolves against SMALL_WIDTH.
        qualifiedValue.toDynamicFitPx(context, finalQualifierResolver ?: DpQualifier.SMALL_WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Height version of ftsdpQualifier. The breakpoint can still test any qualifierType, but both the
 * null-resolver fallback and the default branch use HEIGHT.
 */
fun Number.fthdpQualifier(
    context: Context, 
    qualifiedValue: Number, 
    qualifierType: DpQualifier, 
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val config = context.resources.configuration
    val currentVal = getQualifierValue(qualifierType, config)
    return if (currentVal >= qualifierValue.toFloat()) {
        qualifiedValue.toDynamicFitPx(context, finalQualifierResolver ?: DpQualifier.HEIGHT, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicFitPx(context, DpQualifier.HEIGHT, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Width version of ftsdpQualifier; both the null-resolver fallback and the default branch use
 * WIDTH.
 */
fun Number.ftwdpQualifier(
    context: Context, 
    qualifiedValue: Number, 
    qualifierType: DpQualifier, 
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val config = context.resources.configuration
    val currentVal = getQualifierValue(qualifierType, config)
    return if (currentVal >= qualifierValue.toFloat()) {
        qualifiedValue.toDynamicFitPx(context, finalQualifierResolver ?: DpQualifier.WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicFitPx(context, DpQualifier.WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Combined UIMode and Screen Breakpoint for SW.
 * Uses [screenValue] if BOTH [uiModeType] matches and [qualifierType] >= [qualifierValue].
 * Otherwise uses [this] as default.
 */
fun Number.ftsdpScreen(
    context: Context,
    screenValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val config = context.resources.configuration
    val modeMatch = DimenCache.getCachedUiModeType(context) == uiModeType
    // Both tests run on every call, and screenValue is used only when both hold. For example, a
    // matching mode with screenWidthDp 599 against a WIDTH breakpoint of 600 still returns the
    // receiver's conversion.
    val screenMatch = getQualifierValue(qualifierType, config) >= qualifierValue.toFloat()
    
    return if (modeMatch && screenMatch) {
        screenValue.toDynamicFitPx(context, finalQualifierResolver ?: DpQualifier.SMALL_WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Combined UIMode and Screen Breakpoint for HEIGHT.
 */
fun Number.fthdpScreen(
    context: Context,
    screenValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    // Same two-condition test as ftsdpScreen; both the resolver fallback and the default branch
    // use HEIGHT.
    val config = context.resources.configuration
    val modeMatch = DimenCache.getCachedUiModeType(context) == uiModeType
    val screenMatch = getQualifierValue(qualifierType, config) >= qualifierValue.toFloat()

    return if (modeMatch && screenMatch) {
        screenValue.toDynamicFitPx(context, finalQualifierResolver ?: DpQualifier.HEIGHT, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicFitPx(context, DpQualifier.HEIGHT, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Combined UIMode and Screen Breakpoint for WIDTH.
 */
fun Number.ftwdpScreen(
    context: Context,
    screenValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    // Same two-condition test as ftsdpScreen; both the resolver fallback and the default branch
    // use WIDTH.
    val config = context.resources.configuration
    val modeMatch = DimenCache.getCachedUiModeType(context) == uiModeType
    val screenMatch = getQualifierValue(qualifierType, config) >= qualifierValue.toFloat()

    return if (modeMatch && screenMatch) {
        screenValue.toDynamicFitPx(context, finalQualifierResolver ?: DpQualifier.WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicFitPx(context, DpQualifier.WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}


/**
 * Converts the receiver to pixels. It scales the value with calculateFitDp, multiplies by display
 * density, and memoises the result in the DimenCache partition for the current metrics. The cached
 * and uncached paths compute the same value and differ only in whether the cache is read and
 * written.
 */
@JvmOverloads
fun Number.toDynamicFitPx(
    context: Context,
    qualifier: DpQualifier,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val baseValue = this.toFloat()
    val config = context.resources.configuration
    // Density is applied after calculateFitDp, so a 12 dp result on a screen with density 2.75
    // returns 33 px.
    val density = context.resources.displayMetrics.density
    // Orientation is part of the key, so portrait and landscape results for the same input never
    // share an entry.
    val isLandscape = config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
    
    // ValueType.PX keeps this entry apart from the dp result of the same input, which
    // toDynamicFitDp stores under ValueType.DP.
    val key = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = isLandscape,
        ignoreMultiWindows = ignoreMultiWindows,
        calcType = CalcType.FIT,
        qualifier = qualifier,
        inverter = inverter,
        applyAspectRatio = applyAspectRatio,
        valueType = ValueType.PX,
        customSensitivityK = customSensitivityK
    )
    
    // Partitions are looked up by this metrics value, so a change in metrics selects a different
    // partition instead of reusing values computed for other metrics.
    val metrics = DimenCache.metricsFor(context)
    // The cache is skipped when it is disabled, or when DimenCache reports that the key has a
    // custom sensitivity or should bypass the cache; those calls recompute every time.
    val isCacheable = DimenCache.isEnabled && !DimenCache.hasCustomSensitivityKey(key) && !DimenCache.shouldBypassCache(key)
    
    return if (isCacheable) {
        // fastPartition remembers the last metrics and partition pair, so repeated calls under the
        // same metrics skip cacheFor. A call under different metrics replaces the pair.
        var partition = DimenCache.fastPartition?.takeIf { it.first == metrics }?.second
        if (partition == null) {
            partition = DimenCache.cacheFor(metrics)
            DimenCache.fastPartition = metrics to partition
        }
        
        // Each key maps to a single slot, so two keys that share a slot overwrite each other.
        val idx = DimenCache.slotFor(key)
        
        val entry = partition.entries.get(idx)
        // A filled slot is a hit only when the stored key is equal; an entry written by a
        // colliding key is treated as a miss.
        if (entry != null && entry.key == key) {
            if (DimenCache.diagnosticsEnabled) DimenCache.hitCount.increment()
            // Values are stored as raw Float bits, so decoding returns exactly the float written
            // on the miss path.
            return Float.fromBits(entry.valueBits)
        }
        
        if (DimenCache.diagnosticsEnabled) DimenCache.missCount.increment()
        // The calculation runs with DimenCache.metricsScope set to this call's metrics. The scope
        // is changed only when it differs, and finally restores the previous value even if
        // calculateFitDp throws.
        val currentMetrics = DimenCache.metricsScope.get()
        val dpValue = if (currentMetrics == metrics) {
            calculateFitDp(baseValue, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context) * density
        } else {
            DimenCache.metricsScope.set(metrics)
            try {
                calculateFitDp(baseValue, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context) * density
            } finally {
                DimenCache.metricsScope.set(currentMetrics)
            }
        }
        
        // Only finite results are stored in the cache
        if (dpValue.absoluteValue <= Float.MAX_VALUE) {
            // NaN fails the <= test and infinity exceeds MAX_VALUE, so neither is written. Any
            // entry already in the slot was read with a different key, so overwriting it is
            // counted as an eviction.
            if (DimenCache.diagnosticsEnabled && entry != null) DimenCache.evictionCount.increment()
            // The variable named dpValue already holds pixels here, because density was applied in
            // the calculation above.
            partition.entries.set(idx, CacheEntry(key, dpValue.toRawBits()))
        }
        // A non-finite result is still returned to the caller; it is only left out of the cache.
        dpValue
    } else {
        // Uncached path, with the same metrics scoping and calculation but no lookup, no write and
        // no diagnostics counters.
        val currentMetrics = DimenCache.metricsScope.get()
        if (currentMetrics == metrics) {
            calculateFitDp(baseValue, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context) * density
        } else {
            DimenCache.metricsScope.set(metrics)
            try {
                calculateFitDp(baseValue, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context) * density
            } finally {
                DimenCache.metricsScope.set(currentMetrics)
            }
        }
    }
}

/**
 * Returns the scaled dp value for baseValue, without density. Unless the layout is multi-window
 * constrained, it multiplies by min(smallest side / 300, largest side / 533) and then optionally
 * by an aspect-ratio multiplier. On an 800 x 1280 dp screen the ratios are 2.667 and 2.402, so 10
 * becomes about 24.02 dp; on 360 x 640 they are 1.2 and 1.2008, so 10 becomes 12.
 */
fun calculateFitDp(
    baseValue: Float,
    config: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?,
    context: Context? = null
): Float {
    // When the plumbing reports a multi-window constraint, given ignoreMultiWindows and the
    // optional context, the input comes back unscaled and no aspect-ratio multiplier is applied.
    if (DimenCalculationPlumbing.isMultiWindowConstrained(config, ignoreMultiWindows, context)) return baseValue
    
    // Scale against a 300 x 533 dp reference screen, using the more constrained side
    val swRatio = DimenCalculationPlumbing.smallestSideDp(config) / 300f
    // The side that is smaller relative to its reference limits the scale. On a 400 x 600 dp
    // screen the ratios are 1.333 and 1.126, so 1.126 is used.
    val wRatio = DimenCalculationPlumbing.largestSideDp(config) / 533f
    var scaled = minOf(swRatio, wRatio) * baseValue
    
    if (applyAspectRatio) {
        // Without a custom k, the shared DimenCache.currentAspectRatioMul is used. With one, the
        // multiplier is 1 + k * currentLogNormalizedAr: k = 0.5 with 0.2 gives 1.1, and k = 0
        // leaves the value unchanged.
        val arMultiplier = if (customSensitivityK == null) {
            DimenCache.currentAspectRatioMul
        } else {
            1f + (customSensitivityK * DimenCache.currentLogNormalizedAr)
        }
        scaled *= arMultiplier
    }
    
    return scaled
}

/**
 * Dp counterpart of toDynamicFitPx. It builds the key with ValueType.DP and uses the same
 * partitioning and metrics scoping, but returns the calculateFitDp result without multiplying by
 * density.
 */
@JvmOverloads
fun Number.toDynamicFitDp(
    context: Context,
    qualifier: DpQualifier,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val baseValue = this.toFloat()
    val config = context.resources.configuration
    // Orientation is part of the key here too, so each orientation gets its own cache entry.
    val isLandscape = config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
    
    val key = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = isLandscape,
        ignoreMultiWindows = ignoreMultiWindows,
        calcType = CalcType.FIT,
        qualifier = qualifier,
        inverter = inverter,
        applyAspectRatio = applyAspectRatio,
        valueType = ValueType.DP,
        customSensitivityK = customSensitivityK
    )
    
    val metrics = DimenCache.metricsFor(context)
    val isCacheable = DimenCache.isEnabled && !DimenCache.hasCustomSensitivityKey(key) && !DimenCache.shouldBypassCache(key)
    
    return if (isCacheable) {
        // Uses the same fastPartition as toDynamicFitPx. The differing ValueType in the key stops
        // dp and px entries from matching each other, even in the same slot.
        var partition = DimenCache.fastPartition?.takeIf { it.first == metrics }?.second
        if (partition == null) {
            partition = DimenCache.cacheFor(metrics)
            DimenCache.fastPartition = metrics to partition
        }
        
        val idx = DimenCache.slotFor(key)
        
        val entry = partition.entries.get(idx)
        // A hit needs an equal key, not just a filled slot, exactly as in the px path.
        if (entry != null && entry.key == key) {
            if (DimenCache.diagnosticsEnabled) DimenCache.hitCount.increment()
            return Float.fromBits(entry.valueBits)
        }
        
        if (DimenCache.diagnosticsEnabled) DimenCache.missCount.increment()
        // Scopes the calculation to this call's metrics and restores the previous scope in
        // finally, as in the px path.
        val currentMetrics = DimenCache.metricsScope.get()
        val dpValue = if (currentMetrics == metrics) {
            calculateFitDp(baseValue, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
        } else {
            DimenCache.metricsScope.set(metrics)
            try {
                calculateFitDp(baseValue, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
            } finally {
                DimenCache.metricsScope.set(currentMetrics)
            }
        }
        
        // Only finite results are stored in the cache
        if (dpValue.absoluteValue <= Float.MAX_VALUE) {
            // Only finite values are stored, and overwriting an entry with a different key counts
            // as an eviction.
            if (DimenCache.diagnosticsEnabled && entry != null) DimenCache.evictionCount.increment()
            partition.entries.set(idx, CacheEntry(key, dpValue.toRawBits()))
        }
        dpValue
    } else {
        // Uncached path: it computes the dp value with metrics scoping only, with no cache access
        // or counters.
        val currentMetrics = DimenCache.metricsScope.get()
        if (currentMetrics == metrics) {
            calculateFitDp(baseValue, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
        } else {
            DimenCache.metricsScope.set(metrics)
            try {
                calculateFitDp(baseValue, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
            } finally {
                DimenCache.metricsScope.set(currentMetrics)
            }
        }
    }
}
