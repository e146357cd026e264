/*
 * Turns a number into a screen-fitted pixel or dp value. The public extensions choose which value
 * and which DpQualifier to use from the orientation, the UI mode or a configuration threshold,
 * then pass them to toDynamicFitPx or toDynamicFitDp. Those two build a 64-bit key with
 * DimenCache.buildKey and read its bit fields to decide whether to skip the cache. Otherwise they
 * look the key up in one of four direct-mapped shards of 512 slots, and on a miss they compute
 * with calculateFitDp and store the result as raw float bits. Cache slots, counters and the enable
 * flag all live in DimenCache, so every caller in the process shares them.
 */
package com.caltario.dimens.dynamic.code.fit

import android.content.Context
import android.content.res.Configuration
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCalculationPlumbing

/**
 * Divisor for the smallest screen side in calculateFitDp: a smallest side of 300 dp gives a width
 * ratio of 1.0, and 450 dp gives 1.5.
 */
private const val BASE_RATIO_STEP = 300f

// --- PUBLIC EXTENSIONS ---

// --- ROTATION EXTENSIONS ---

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
    // Picks one of two values by the current orientation. When the configuration matches the
    // requested Orientation, rotationValue is converted with finalQualifierResolver. Otherwise the
    // receiver is converted with SMALL_WIDTH, whatever resolver was passed.
    val config = context.resources.configuration
    // An Orientation other than LANDSCAPE or PORTRAIT never matches. A configuration orientation
    // that is neither landscape nor portrait, such as undefined, also matches neither, so both
    // cases fall through to the receiver.
    val targetRotation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    
    return if (targetRotation) {
        rotationValue.toDynamicFitPx(context, finalQualifierResolver, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        // The three tuning flags are forwarded unchanged on both branches, so only the value and
        // the qualifier differ between them.
        this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Same selection as ftsdpRotate, but HEIGHT is both the default resolver and the fallback
 * qualifier. With the default LANDSCAPE, 16.fthdpRotate(ctx, 24) converts 16 in portrait and 24 in
 * landscape, both with HEIGHT.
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
    val targetRotation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    
    return if (targetRotation) {
        rotationValue.toDynamicFitPx(context, finalQualifierResolver, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicFitPx(context, DpQualifier.HEIGHT, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Same selection as ftsdpRotate, with WIDTH as both the default resolver and the fallback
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
    val targetRotation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    
    return if (targetRotation) {
        rotationValue.toDynamicFitPx(context, finalQualifierResolver, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicFitPx(context, DpQualifier.WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

// --- MODE EXTENSIONS ---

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
    // Compares against the UI mode type cached by DimenCache rather than reading the
    // configuration's uiMode, so the result follows whatever DimenCache last stored for this
    // context.
    val currentMode = DimenCache.getCachedUiModeType(context)
    return if (currentMode == uiModeType) {
        // A null resolver falls back to SMALL_WIDTH, so with the defaults both branches use the
        // same qualifier and only the value being converted changes.
        modeValue.toDynamicFitPx(context, finalQualifierResolver ?: DpQualifier.SMALL_WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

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
    // Same mode switch as ftsdpMode, with HEIGHT used for the fallback and for a null resolver.
    val currentMode = DimenCache.getCachedUiModeType(context)
    return if (currentMode == uiModeType) {
        modeValue.toDynamicFitPx(context, finalQualifierResolver ?: DpQualifier.HEIGHT, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicFitPx(context, DpQualifier.HEIGHT, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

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
    // Same mode switch as ftsdpMode, with WIDTH used for the fallback and for a null resolver.
    val currentMode = DimenCache.getCachedUiModeType(context)
    return if (currentMode == uiModeType) {
        modeValue.toDynamicFitPx(context, finalQualifierResolver ?: DpQualifier.WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicFitPx(context, DpQualifier.WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

// --- QUALIFIER EXTENSIONS ---

fun getQualifierValue(qualifier: DpQualifier, configuration: Configuration): Float = when (qualifier) {
    // The when has no else branch, so it compiles only while these three entries cover
    // DpQualifier; adding an enum entry forces a new branch here. The values are Configuration's
    // whole-number dp sizes converted to Float.
    DpQualifier.SMALL_WIDTH -> configuration.smallestScreenWidthDp.toFloat()
    DpQualifier.HEIGHT -> configuration.screenHeightDp.toFloat()
    DpQualifier.WIDTH -> configuration.screenWidthDp.toFloat()
}

/**
 * Fixed-argument shorthands over toDynamicFitPx. Within each group of four, the variants differ
 * only in whether ignoreMultiWindows and applyAspectRatio are set. None of them passes
 * customSensitivityK, so their aspect-ratio path multiplies by DimenCache.currentAspectRatioMul.
 */
fun Number.ftsdp(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH)
fun Number.ftsdpa(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, applyAspectRatio = true)
fun Number.ftsdpi(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, ignoreMultiWindows = true)
fun Number.ftsdpia(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * These groups add an Inverter, which is passed to buildKey and to calculateFitDp; the qualifier
 * stays SMALL_WIDTH.
 */
fun Number.ftsdpPh(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_PH)
fun Number.ftsdpPha(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_PH, applyAspectRatio = true)
fun Number.ftsdpPhi(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_PH, ignoreMultiWindows = true)
fun Number.ftsdpPhia(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_PH, ignoreMultiWindows = true, applyAspectRatio = true)

fun Number.ftsdpLh(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_LH)
fun Number.ftsdpLha(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_LH, applyAspectRatio = true)
fun Number.ftsdpLhi(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_LH, ignoreMultiWindows = true)
fun Number.ftsdpLhia(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_LH, ignoreMultiWindows = true, applyAspectRatio = true)

fun Number.ftsdpPw(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_PW)
fun Number.ftsdpPwa(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_PW, applyAspectRatio = true)
fun Number.ftsdpPwi(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_PW, ignoreMultiWindows = true)
fun Number.ftsdpPwia(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_PW, ignoreMultiWindows = true, applyAspectRatio = true)

fun Number.ftsdpLw(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_LW)
fun Number.ftsdpLwa(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_LW, applyAspectRatio = true)
fun Number.ftsdpLwi(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_LW, ignoreMultiWindows = true)
fun Number.ftsdpLwia(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_LW, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * The HEIGHT groups mirror the SMALL_WIDTH ones, with two inverter groups instead of four.
 */
fun Number.fthdp(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.HEIGHT)
fun Number.fthdpa(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.HEIGHT, applyAspectRatio = true)
fun Number.fthdpi(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.HEIGHT, ignoreMultiWindows = true)
fun Number.fthdpia(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.HEIGHT, ignoreMultiWindows = true, applyAspectRatio = true)

fun Number.fthdpLw(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.HEIGHT, Inverter.PH_TO_LW)
fun Number.fthdpLwa(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.HEIGHT, Inverter.PH_TO_LW, applyAspectRatio = true)
fun Number.fthdpLwi(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.HEIGHT, Inverter.PH_TO_LW, ignoreMultiWindows = true)
fun Number.fthdpLwia(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.HEIGHT, Inverter.PH_TO_LW, ignoreMultiWindows = true, applyAspectRatio = true)

fun Number.fthdpPw(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.HEIGHT, Inverter.LH_TO_PW)
fun Number.fthdpPwa(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.HEIGHT, Inverter.LH_TO_PW, applyAspectRatio = true)
fun Number.fthdpPwi(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.HEIGHT, Inverter.LH_TO_PW, ignoreMultiWindows = true)
fun Number.fthdpPwia(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.HEIGHT, Inverter.LH_TO_PW, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * The WIDTH groups follow the same pattern, also with two inverter groups.
 */
fun Number.ftwdp(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.WIDTH)
fun Number.ftwdpa(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.WIDTH, applyAspectRatio = true)
fun Number.ftwdpi(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.WIDTH, ignoreMultiWindows = true)
fun Number.ftwdpia(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.WIDTH, ignoreMultiWindows = true, applyAspectRatio = true)

fun Number.ftwdpLh(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.WIDTH, Inverter.PW_TO_LH)
fun Number.ftwdpLha(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.WIDTH, Inverter.PW_TO_LH, applyAspectRatio = true)
fun Number.ftwdpLhi(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.WIDTH, Inverter.PW_TO_LH, ignoreMultiWindows = true)
fun Number.ftwdpLhia(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.WIDTH, Inverter.PW_TO_LH, ignoreMultiWindows = true, applyAspectRatio = true)

fun Number.ftwdpPh(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.WIDTH, Inverter.LW_TO_PH)
fun Number.ftwdpPha(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.WIDTH, Inverter.LW_TO_PH, applyAspectRatio = true)
fun Number.ftwdpPhi(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.WIDTH, Inverter.LW_TO_PH, ignoreMultiWindows = true)
fun Number.ftwdpPhia(context: Context): Float = this.toDynamicFitPx(context, DpQualifier.WIDTH, Inverter.LW_TO_PH, ignoreMultiWindows = true, applyAspectRatio = true)

// --- QUALIFIER EXTENSIONS ---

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
    // The threshold test is inclusive. With smallestScreenWidthDp 600 and qualifierType
    // SMALL_WIDTH, a qualifierValue of 600 selects qualifiedValue, while 601 falls back to the
    // receiver. qualifierType only chooses what is measured, not the qualifier used for
    // conversion.
    val isTrue = getQualifierValue(qualifierType, config) >= qualifierValue.toFloat()
    // The resolver applies only to the qualified branch; the fallback always converts with
    // SMALL_WIDTH.
    val targetQualifier = finalQualifierResolver ?: DpQualifier.SMALL_WIDTH

    return if (isTrue) {
        qualifiedValue.toDynamicFitPx(context, targetQualifier, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Same threshold switch as ftsdpQualifier, with HEIGHT for the fallback and for a null resolver.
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
    val isTrue = getQualifierValue(qualifierType, config) >= qualifierValue.toFloat()
    val targetQualifier = finalQualifierResolver ?: DpQualifier.HEIGHT

    return if (isTrue) {
        qualifiedValue.toDynamicFitPx(context, targetQualifier, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicFitPx(context, DpQualifier.HEIGHT, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Same threshold switch as ftsdpQualifier, with WIDTH for the fallback and for a null resolver.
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
    val isTrue = getQualifierValue(qualifierType, config) >= qualifierValue.toFloat()
    val targetQualifier = finalQualifierResolver ?: DpQualifier.WIDTH

    return if (isTrue) {
        qualifiedValue.toDynamicFitPx(context, targetQualifier, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicFitPx(context, DpQualifier.WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

// --- SCREEN EXTENSIONS ---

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
    // Both the cached UI mode and the threshold must hold. Because && short-circuits, a mode
    // mismatch skips reading the qualifier value. If the mode matches but screenHeightDp is 700
    // against a qualifierValue of 720, the receiver converted with SMALL_WIDTH is still returned.
    val isTrue = DimenCache.getCachedUiModeType(context) == uiModeType &&
                 getQualifierValue(qualifierType, config) >= qualifierValue.toFloat()
    val targetQualifier = finalQualifierResolver ?: DpQualifier.SMALL_WIDTH

    return if (isTrue) {
        screenValue.toDynamicFitPx(context, targetQualifier, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicFitPx(context, DpQualifier.SMALL_WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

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
    // Same combined mode and threshold test as ftsdpScreen, with HEIGHT for the fallback and for a
    // null resolver.
    val config = context.resources.configuration
    val isTrue = DimenCache.getCachedUiModeType(context) == uiModeType &&
                 getQualifierValue(qualifierType, config) >= qualifierValue.toFloat()
    val targetQualifier = finalQualifierResolver ?: DpQualifier.HEIGHT

    return if (isTrue) {
        screenValue.toDynamicFitPx(context, targetQualifier, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicFitPx(context, DpQualifier.HEIGHT, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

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
    // Same combined mode and threshold test as ftsdpScreen, with WIDTH for the fallback and for a
    // null resolver.
    val config = context.resources.configuration
    val isTrue = DimenCache.getCachedUiModeType(context) == uiModeType &&
                 getQualifierValue(qualifierType, config) >= qualifierValue.toFloat()
    val targetQualifier = finalQualifierResolver ?: DpQualifier.WIDTH

    return if (isTrue) {
        screenValue.toDynamicFitPx(context, targetQualifier, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicFitPx(context, DpQualifier.WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}



/**
 * Calculates the final pixel value using our FIT algorithm.
 * Results are cached in DimenCache unless caching is disabled or bypassed.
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
    // Builds the key, then recomputes if the bypass test holds. Otherwise it looks up the slot and
    // returns a hit, or on a miss computes, stores and persists. Every computed path returns
    // calculateFitDp's dp result times display density.
    val base = this.toFloat()
    val res = context.resources
    val config = res.configuration
    // Density multiplies the result on the bypass and miss paths only; a cached hit is already in
    // px and is returned as stored.
    val scale = res.displayMetrics.density
    
    // Orientation reaches buildKey only as a landscape boolean, next to the flags, FIT, the
    // qualifier, the inverter and ValueType.PX.
    val key = DimenCache.buildKey(
        base, config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows, DimenCache.CalcType.FIT, qualifier, inverter,
        applyAspectRatio, DimenCache.ValueType.PX, customSensitivityK
    )

    // Bypass check (Inlined)
    if (!DimenCache.isEnabled || run {
        // Reads four bits starting at bit 27 as the calc-type code, giving 0..15, which is
        // compared with DimenCache's CT_ constants.
        val ct = ((key ushr 27) and 0xFL).toInt()
        // For fallback types (%, sc, etc.), we always bypass caching on non-negative keys.
        val isFallback = ct == DimenCache.CT_PERCENT || ct == DimenCache.CT_SCALED || ct == DimenCache.CT_DENSITY ||
               ct == DimenCache.CT_DIAGONAL || ct == DimenCache.CT_INTERPOLATED || ct == DimenCache.CT_PERIMETER
        // For normalization types (power, log), we bypass only for the smallest-width / default-inverter case
        val isRedundant = ct == DimenCache.CT_POWER || ct == DimenCache.CT_LOGARITHMIC
        
        // A key whose type is in neither set never bypasses, so while the cache is enabled it
        // always goes to the shards.
        if (isFallback || isRedundant) {
            // Check bits 2-5 (inverter) and 6-7 (qualifier)
            val q = ((key ushr 6) and 0x3L).toInt()
            // Together with q, this tests for SMALL_WIDTH and Inverter.DEFAULT by ordinal, so
            // reordering either enum changes which keys bypass.
            val inv = ((key ushr 2) and 0xFL).toInt()
            val isDefaultCase = q == DpQualifier.SMALL_WIDTH.ordinal && inv == Inverter.DEFAULT.ordinal
            // The sign bit splits the rule. For a non-negative key, a fallback type always
            // bypasses, and a normalization type bypasses only in the default case.
            if (key >= 0L) {
                if (isFallback) true else isDefaultCase
            } else {
                // Negative keys additionally need bits 8-23 all set
                isDefaultCase && ((key ushr 8) and 0xFFFFL) == 0xFFFFL
            }
        } else false
    }) return calculateFitDp(base, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context) * scale

    // Initialization comes after the bypass test, so calls that bypass or run with the cache
    // disabled never trigger DimenCache.init.
    if (!DimenCache.isInitializedFast) DimenCache.init(context)
    
    // Folds the upper 32 bits into the lower, then the upper 16 of that into the lower 16, so high
    // key bits still affect which slot is chosen.
    val h = (key xor (key ushr 32)).toInt()
    val h2 = h xor (h ushr 16)
    // Bits 9-10 of the folded hash choose one of four shards and bits 0-8 one of 512 slots. The
    // masks keep both indices non-negative even when h2 is negative, and each shard's arrays must
    // hold at least 512 entries. For h2 = 0xA05, the shard is (0xA05 ushr 9) and 3 = 5 and 3 = 1,
    // and the slot is 5.
    val selectedShard = DimenCache.shards[(h2 ushr 9) and 3]
    val idx = h2 and 0x1FF
    // Direct-mapped: each slot holds one key, so two keys that land on the same slot displace each
    // other.
    val existingKey = selectedShard.keys[idx]
    
    // The key is read without the lock as a cheap filter, then rechecked under the lock. The
    // returned value therefore belongs to this key even if another thread rewrote the slot in
    // between; such a change counts as a miss.
    val hitBits = if (existingKey == key) synchronized(selectedShard) {
        if (selectedShard.keys[idx] == key) selectedShard.values[idx] else null
    } else null
    if (hitBits != null) {
        if (DimenCache.diagnosticsEnabled) DimenCache.hitCount.increment()
        // Values are stored as the Float's raw Int bits, and fromBits restores the exact stored
        // value.
        return Float.fromBits(hitBits)
    }

    // Hit and miss counters are touched only while diagnostics are enabled.
    if (DimenCache.diagnosticsEnabled) DimenCache.missCount.increment()
    // Computed outside any lock, so concurrent misses on the same key may each compute and write
    // the same result.
    val result = calculateFitDp(base, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context) * scale

    // An aspect-ratio entry is only replaced by another aspect-ratio entry.
    val ct = ((key ushr 27) and 0xFL).toInt()
    // existingKey is the unlocked snapshot taken before the lookup, and the replacement rule is
    // judged against it. A zero key marks an empty slot.
    val existingCt = ((existingKey ushr 27) and 0xFL).toInt()
    // Overwrites when the new key is an aspect-ratio type, the slot is empty, or the occupant is
    // not an aspect-ratio type. A non-aspect-ratio miss that lands on an aspect-ratio slot is
    // returned but not stored.
    if (ct == DimenCache.CT_ASPECT_RATIO ||
        existingKey == 0L ||
        existingCt != DimenCache.CT_ASPECT_RATIO) {
        
        // Only replacing an occupied slot counts as an eviction, not the first fill of an empty
        // one.
        if (DimenCache.diagnosticsEnabled && existingKey != 0L) {
            DimenCache.evictionCount.increment()
        }
        // Value and key are written together under the shard lock, so a locked reader that sees
        // the new key also sees its value.
        synchronized(selectedShard) {
            selectedShard.values[idx] = result.toRawBits()
            selectedShard.keys[idx] = key
        }
        // Called after every store and only when a store happened; what it does and what it costs
        // is up to DimenCache.
        DimenCache.saveToPersistence(context)
    }
    
    return result
}

/**
 * Shared FIT calculation engine for both PX and DP.
 */
fun calculateFitDp(
    baseValue: Float,
    configuration: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?,
    context: Context? = null
): Float {
    // When DimenCalculationPlumbing reports a multi-window constraint, the base value is returned
    // unscaled and the aspect-ratio factor is skipped; toDynamicFitPx still multiplies by density.
    if (DimenCalculationPlumbing.isMultiWindowConstrained(configuration, ignoreMultiWindows, context)) return baseValue
    val sw = DimenCalculationPlumbing.smallestSideDp(configuration)
    val lw = DimenCalculationPlumbing.largestSideDp(configuration)
    // Example: sw 411 and lw 914 give ratioW 1.37 and ratioH about 1.715. The smaller wins, so a
    // base of 16 becomes 21.92 dp, and at density 2.625 toDynamicFitPx returns about 57.54 px.
    val ratioW = sw / BASE_RATIO_STEP
    val ratioH = lw / 533f
    // The minimum stops a short, wide screen from growing by width alone. sw 360 with lw 600 gives
    // ratioW 1.2 but ratioH about 1.126, so 10 becomes about 11.26.
    var res = baseValue * minOf(ratioW, ratioH)
    if (applyAspectRatio) {
        // Without customSensitivityK, DimenCache.currentAspectRatioMul is used as is. With it, the
        // factor is 1 + k times DimenCache.currentLogNormalizedAr: k 0 gives 1.0, and k 0.1 with a
        // stored 0.5 gives 1.05. customSensitivityK has no effect when applyAspectRatio is false.
        res *= if (customSensitivityK == null) DimenCache.currentAspectRatioMul
        else 1.0f + (customSensitivityK * DimenCache.currentLogNormalizedAr)
    }
    return res
}

/**
 * DP calculation with the same DimenCache handling as [toDynamicFitPx].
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
    // Mirrors toDynamicFitPx step for step, but never reads display density and passes
    // ValueType.DP to buildKey, so its results stay in dp.
    val base = this.toFloat()
    val config = context.resources.configuration
    
    val key = DimenCache.buildKey(
        base, config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows, DimenCache.CalcType.FIT, qualifier, inverter,
        applyAspectRatio, DimenCache.ValueType.DP, customSensitivityK
    )

    // Bypass check
     if (!DimenCache.isEnabled || run {
        // Same calc-type, qualifier and inverter bit tests as toDynamicFitPx; a change to the
        // bypass rule has to be made in both functions for them to agree.
        val ct = ((key ushr 27) and 0xFL).toInt()
        val isFallback = ct == DimenCache.CT_PERCENT || ct == DimenCache.CT_SCALED || ct == DimenCache.CT_DENSITY ||
               ct == DimenCache.CT_DIAGONAL || ct == DimenCache.CT_INTERPOLATED || ct == DimenCache.CT_PERIMETER
        val isRedundant = ct == DimenCache.CT_POWER || ct == DimenCache.CT_LOGARITHMIC
        
        if (isFallback || isRedundant) {
            val q = ((key ushr 6) and 0x3L).toInt()
            val inv = ((key ushr 2) and 0xFL).toInt()
            val isDefaultCase = q == DpQualifier.SMALL_WIDTH.ordinal && inv == Inverter.DEFAULT.ordinal
            if (key >= 0L) {
                if (isFallback) true else isDefaultCase
            } else {
                isDefaultCase && ((key ushr 8) and 0xFFFFL) == 0xFFFFL
            }
        } else false
    }) {
        // The bypass result is calculateFitDp's dp value with no density factor.
        return calculateFitDp(base, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
    }

    if (!DimenCache.isInitializedFast) DimenCache.init(context)
    // Same two-step hash fold as toDynamicFitPx, so a given key always maps to the same shard and
    // slot in both functions.
    val h = (key xor (key ushr 32)).toInt(); val h2 = h xor (h ushr 16)
    val selectedShard = DimenCache.shards[(h2 ushr 9) and 3]; val idx = h2 and 0x1FF
    val existingKey = selectedShard.keys[idx]
    // Unlocked key filter, then a locked recheck before reading the value, as in toDynamicFitPx.
    val hitBits = if (existingKey == key) synchronized(selectedShard) {
        if (selectedShard.keys[idx] == key) selectedShard.values[idx] else null
    } else null
    if (hitBits != null) {
        if (DimenCache.diagnosticsEnabled) DimenCache.hitCount.increment()
        return Float.fromBits(hitBits)
    }

    if (DimenCache.diagnosticsEnabled) DimenCache.missCount.increment()
    // On a miss the dp result is computed outside the lock and stored without any density factor.
    val result = calculateFitDp(base, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
    
    val ct = ((key ushr 27) and 0xFL).toInt()
    // An empty slot gets -1, which matches no calc-type code, so only a real occupant's type is
    // compared with CT_ASPECT_RATIO.
    val existingCt = if (existingKey != 0L) ((existingKey ushr 27) and 0xFL).toInt() else -1
    // Same replacement rule as toDynamicFitPx: an aspect-ratio occupant is overwritten only by
    // another aspect-ratio key.
    if (ct == DimenCache.CT_ASPECT_RATIO || existingKey == 0L || existingCt != DimenCache.CT_ASPECT_RATIO) {
        if (DimenCache.diagnosticsEnabled && existingKey != 0L) {
            DimenCache.evictionCount.increment()
        }
        synchronized(selectedShard) {
            // The value is written before the key inside the lock, matching the order used by
            // toDynamicFitPx.
            selectedShard.values[idx] = result.toRawBits()
            selectedShard.keys[idx] = key
        }
        // Persistence is requested after each stored dp result, as on the px path.
        DimenCache.saveToPersistence(context)
    }
    return result
}
