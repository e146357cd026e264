package com.caltario.dimens.dynamic.code.perimeter

import android.content.Context
import android.content.res.Configuration
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache

/**
 * Base ratio step of 300 units.
 */
private const val BASE_RATIO_STEP = 300f

// ==================== Rotating API ====================

/**
 * Apply perimeter rotating for Number values.
 *
 * When the current orientation matches [orientation], [rotationValue] is calculated
 * with [finalQualifierResolver]; otherwise the receiver is calculated on sw.
 *
 * @param context Application or Activity context
 * @param rotationValue The value used when the orientation matches
 * @param finalQualifierResolver Destination dimension
 * @param orientation Target orientation (LANDSCAPE or PORTRAIT)
 * @param fontScale Whether to include font scaling
 * @param ignoreMultiWindows Ignore multi-window screen size
 * @param applyAspectRatio Whether to apply aspect ratio adjustment
 * @return Calculated dimension
 */
@JvmOverloads
fun Number.prsspRotate(
    context: Context,
    rotationValue: Number,
    finalQualifierResolver: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    // Only configuration.orientation is read. ORIENTATION_UNDEFINED or any other value matches
    // neither LANDSCAPE nor PORTRAIT, so it takes the else branch and the receiver is used.
    val currentOrientation = context.resources.configuration
    return when {
        (orientation == Orientation.LANDSCAPE && currentOrientation.orientation == Configuration.ORIENTATION_LANDSCAPE) ||
                (orientation == Orientation.PORTRAIT && currentOrientation.orientation == Configuration.ORIENTATION_PORTRAIT) -> {
            // When the orientation matches, rotationValue replaces the receiver and
            // finalQualifierResolver picks the axis. With default arguments that axis equals the
            // fallback axis, so only the value changes on rotation.
            rotationValue.toDynamicPerimeterSpPx(
                context = context,
                qualifier = finalQualifierResolver,
                fontScale = fontScale,
                ignoreMultiWindows = ignoreMultiWindows,
                applyAspectRatio = applyAspectRatio,
                customSensitivityK = customSensitivityK,
            )
        }

        else ->  toDynamicPerimeterSpPx(
            context = context,
            qualifier = DpQualifier.SMALL_WIDTH,
            fontScale = fontScale,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK,
        )
    }
}
/**
 * Apply perimeter rotating for Number values.
 *
 * When the current orientation matches [orientation], [rotationValue] is calculated
 * with [finalQualifierResolver]; otherwise the receiver is calculated on ph.
 *
 * @param context Application or Activity context
 * @param rotationValue The value used when the orientation matches
 * @param finalQualifierResolver Destination dimension
 * @param orientation Target orientation (LANDSCAPE or PORTRAIT)
 * @param fontScale Whether to include font scaling
 * @param ignoreMultiWindows Ignore multi-window screen size
 * @param applyAspectRatio Whether to apply aspect ratio adjustment
 * @return Calculated dimension
 */
@JvmOverloads
fun Number.prhspRotate(
    context: Context,
    rotationValue: Number,
    finalQualifierResolver: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    // Same rule as prsspRotate, with HEIGHT as both the default resolver and the fallback axis.
    // The fallback ignores finalQualifierResolver.
    val currentOrientation = context.resources.configuration
    return when {
        (orientation == Orientation.LANDSCAPE && currentOrientation.orientation == Configuration.ORIENTATION_LANDSCAPE) ||
                (orientation == Orientation.PORTRAIT&& currentOrientation.orientation == Configuration.ORIENTATION_PORTRAIT) -> {
            rotationValue.toDynamicPerimeterSpPx(
                context = context,
                qualifier = finalQualifierResolver,
                fontScale = fontScale,
                ignoreMultiWindows = ignoreMultiWindows,
                applyAspectRatio = applyAspectRatio,
                customSensitivityK = customSensitivityK,
            )
        }

        else ->  toDynamicPerimeterSpPx(
            context = context,
            qualifier = DpQualifier.HEIGHT,
            fontScale = fontScale,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK,
        )
    }
}

/**
 * Width form of prsspRotate. When the current orientation matches [orientation], rotationValue is
 * converted on finalQualifierResolver (WIDTH by default). Otherwise the receiver is converted on
 * WIDTH, whatever finalQualifierResolver is.
 */
@JvmOverloads
fun Number.prwspRotate(
    context: Context,
    rotationValue: Number,
    finalQualifierResolver: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    val currentOrientation = context.resources.configuration
    return when {
        (orientation == Orientation.LANDSCAPE && currentOrientation.orientation == Configuration.ORIENTATION_LANDSCAPE) ||
                (orientation == Orientation.PORTRAIT && currentOrientation.orientation == Configuration.ORIENTATION_PORTRAIT) -> {
            rotationValue.toDynamicPerimeterSpPx(
                context = context,
                qualifier = finalQualifierResolver,
                fontScale = fontScale,
                ignoreMultiWindows = ignoreMultiWindows,
                applyAspectRatio = applyAspectRatio,
                customSensitivityK = customSensitivityK,
            )
        }

        else -> toDynamicPerimeterSpPx(
            context = context,
            qualifier = DpQualifier.WIDTH,
            fontScale = fontScale,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK,
        )
    }
}

// ==================== Mode API ====================

/**
 * Apply perimeter mode for Number values.
 *
 * When the UI mode matches, [modeValue] is calculated with [finalQualifierResolver]
 * (sw if null); otherwise the receiver is calculated on sw.
 *
 * @param context Application or Activity context
 * @param modeValue Value to use for calculation
 * @param uiModeType Target UI mode type
 * @param finalQualifierResolver Destination dimension
 * @param fontScale Whether to include font scaling
 * @param ignoreMultiWindows Ignore multi-window screen size
 * @param applyAspectRatio Whether to apply aspect ratio adjustment
 * @return Calculated dimension
 */
@JvmOverloads
fun Number.prsspMode(
    context: Context,
    modeValue: Number,
    uiModeType: UiModeType,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    // The UI mode comes from DimenCache.getCachedUiModeType, not from
    // context.resources.configuration as in the orientation and qualifier checks.
    val currentUiMode = DimenCache.getCachedUiModeType(context)
    // Exact equality: only uiModeType itself selects modeValue. Every other mode converts the
    // receiver on SMALL_WIDTH, and finalQualifierResolver is then not used.
    val isTargetMode = currentUiMode == uiModeType
    return when {
        isTargetMode -> {
            // A null finalQualifierResolver gives the same axis as the fallback, so only the value
            // depends on the mode.
            modeValue.toDynamicPerimeterSpPx(
                context = context,
                qualifier = finalQualifierResolver ?: DpQualifier.SMALL_WIDTH,
                fontScale = fontScale,
                ignoreMultiWindows = ignoreMultiWindows,
                applyAspectRatio = applyAspectRatio,
                customSensitivityK = customSensitivityK,
            )
        }

        else -> toDynamicPerimeterSpPx(
            context = context,
            qualifier = DpQualifier.SMALL_WIDTH,
            fontScale = fontScale,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK,
        )
    }
}

/**
 * Height form of prsspMode. When the cached UI mode equals uiModeType, modeValue is converted on
 * finalQualifierResolver (HEIGHT when null). Otherwise the receiver is converted on HEIGHT.
 */
@JvmOverloads
fun Number.prhspMode(
    context: Context,
    modeValue: Number,
    uiModeType: UiModeType,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    val currentUiMode = DimenCache.getCachedUiModeType(context)
    val isTargetMode = currentUiMode == uiModeType
    return when {
        isTargetMode -> {
            modeValue.toDynamicPerimeterSpPx(
                context = context,
                qualifier = finalQualifierResolver ?: DpQualifier.HEIGHT,
                fontScale = fontScale,
                ignoreMultiWindows = ignoreMultiWindows,
                applyAspectRatio = applyAspectRatio,
                customSensitivityK = customSensitivityK,
            )
        }

        else -> toDynamicPerimeterSpPx(
            context = context,
            qualifier = DpQualifier.HEIGHT,
            fontScale = fontScale,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK,
        )
    }
}

/**
 * Width form of prsspMode. When the cached UI mode equals uiModeType, modeValue is converted on
 * finalQualifierResolver (WIDTH when null). Otherwise the receiver is converted on WIDTH.
 */
@JvmOverloads
fun Number.prwspMode(
    context: Context,
    modeValue: Number,
    uiModeType: UiModeType,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    val currentUiMode = DimenCache.getCachedUiModeType(context)
    val isTargetMode = currentUiMode == uiModeType
    return when {
        isTargetMode -> {
            modeValue.toDynamicPerimeterSpPx(
                context = context,
                qualifier = finalQualifierResolver ?: DpQualifier.WIDTH,
                fontScale = fontScale,
                ignoreMultiWindows = ignoreMultiWindows,
                applyAspectRatio = applyAspectRatio,
                customSensitivityK = customSensitivityK,
            )
        }

        else -> toDynamicPerimeterSpPx(
            context = context,
            qualifier = DpQualifier.WIDTH,
            fontScale = fontScale,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK,
        )
    }
}

// ==================== Basic Perimeter API ====================

/**
 * Apply Perimeter with sw→sw axis to Number value.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.prssp(context: Context): Float {
    // This differs from sei only in fontScale: this form multiplies by the configuration font
    // scale, and sei does not.
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = true)
}

/**
 * Suffix rule in this file: a trailing "a" sets applyAspectRatio, "i" sets ignoreMultiWindows, and
 * "ia" sets both. Every other argument matches the unsuffixed form.
 */
fun Number.prsspa(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = true, applyAspectRatio = true,)
}

/**
 * Apply Perimeter with sw→sw axis, ignoring multi-window mode.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.prsspi(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = true, ignoreMultiWindows = true)
}

fun Number.prsspia(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = true, ignoreMultiWindows = true, applyAspectRatio = true)
}

// ==================== Perimeter Inverter ====================

/**
 * Apply Perimeter with sw→ph axis.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.prsspPh(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_PH)
}

fun Number.prsspPha(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_PH,
        applyAspectRatio = true)
}

/**
 * Apply Perimeter with sw→ph axis, ignoring multi-window mode.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.prsspPhi(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_PH,
        ignoreMultiWindows = true)
}

fun Number.prsspPhia(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_PH,
        ignoreMultiWindows = true, applyAspectRatio = true)
}

/**
 * Apply Perimeter with sw→lh axis.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.prsspLh(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_LH)
}

fun Number.prsspLha(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_LH,
        applyAspectRatio = true)
}

/**
 * Apply Perimeter with sw→lh axis, ignoring multi-window mode.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.prsspLhi(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_LH,
        ignoreMultiWindows = true)
}

fun Number.prsspLhia(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_LH,
        ignoreMultiWindows = true, applyAspectRatio = true)
}

/**
 * Apply Perimeter with sw→pw axis.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.prsspPw(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_PW)
}

fun Number.prsspPwa(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_PW,
        applyAspectRatio = true)
}

/**
 * Apply Perimeter with sw→pw axis, ignoring multi-window mode.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.prsspPwi(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_PW,
        ignoreMultiWindows = true)
}

fun Number.prsspPwia(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_PW,
        ignoreMultiWindows = true, applyAspectRatio = true)
}

/**
 * Apply Perimeter with sw→lw axis.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.prsspLw(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_LW)
}

fun Number.prsspLwa(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_LW,
        applyAspectRatio = true)
}

/**
 * Apply Perimeter with sw→lw axis, ignoring multi-window mode.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.prsspLwi(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_LW,
        ignoreMultiWindows = true)
}

fun Number.prsspLwia(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_LW,
        ignoreMultiWindows = true, applyAspectRatio = true)
}

// ==================== prhsp API (using ph base) ====================

/**
 * Apply Perimeter with ph→ph axis.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.prhsp(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.HEIGHT, fontScale = true)
}

fun Number.prhspa(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.HEIGHT, fontScale = true, applyAspectRatio = true)
}

/**
 * Apply Perimeter with ph→ph axis, ignoring multi-window mode.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.prhspi(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.HEIGHT, fontScale = true, ignoreMultiWindows = true)
}

fun Number.prhspia(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.HEIGHT, fontScale = true, ignoreMultiWindows = true, applyAspectRatio = true)
}

/**
 * Apply Perimeter with ph→lw axis.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.prhspLw(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.HEIGHT, fontScale = true, inverter = Inverter.PH_TO_LW)
}

fun Number.prhspLwa(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.HEIGHT, fontScale = true, inverter = Inverter.PH_TO_LW
        ,applyAspectRatio = true)
}

/**
 * Apply Perimeter with ph→lw axis, ignoring multi-window mode.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.prhspLwi(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.HEIGHT, fontScale = true, inverter = Inverter.PH_TO_LW, ignoreMultiWindows = true)
}

fun Number.prhspLwia(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.HEIGHT, fontScale = true, inverter = Inverter.PH_TO_LW
        , ignoreMultiWindows = true, applyAspectRatio = true)
}

/**
 * Apply Perimeter with lh→pw axis.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.prhspPw(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.HEIGHT, fontScale = true, inverter = Inverter.LH_TO_PW)
}

fun Number.prhspPwa(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.HEIGHT, fontScale = true, inverter = Inverter.LH_TO_PW,
        applyAspectRatio = true)
}

/**
 * Apply Perimeter with lh→pw axis, ignoring multi-window mode.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.prhspPwi(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.HEIGHT, fontScale = true, inverter = Inverter.LH_TO_PW,
        ignoreMultiWindows = true)
}

fun Number.prhspPwia(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.HEIGHT, fontScale = true, inverter = Inverter.LH_TO_PW, ignoreMultiWindows = true, applyAspectRatio = true)
}

// ==================== prwsp API (using lw base) ====================

/**
 * Apply Perimeter with lw→lw axis.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.prwsp(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.WIDTH, fontScale = true)
}

fun Number.prwspa(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.WIDTH, fontScale = true, applyAspectRatio = true)
}

/**
 * Apply Perimeter with lw→lw axis, ignoring multi-window mode.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.prwspi(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.WIDTH, fontScale = true, ignoreMultiWindows = true)
}

fun Number.prwspia(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.WIDTH, fontScale = true, ignoreMultiWindows = true, applyAspectRatio = true)
}

/**
 * Apply Perimeter with pw→lh axis.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.prwspLh(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.WIDTH, fontScale = true, inverter = Inverter.PW_TO_LH)
}

fun Number.prwspLha(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.WIDTH, fontScale = true, inverter = Inverter.PW_TO_LH,
        applyAspectRatio = true)
}

/**
 * Apply Perimeter with pw→lh axis, ignoring multi-window mode.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.prwspLhi(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.WIDTH, fontScale = true, inverter = Inverter.PW_TO_LH,
        ignoreMultiWindows = true)
}

fun Number.prwspLhia(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.WIDTH, fontScale = true, inverter = Inverter.PW_TO_LH,
        ignoreMultiWindows = true, applyAspectRatio = true)
}

/**
 * Apply Perimeter with lw→ph axis.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.prwspPh(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.WIDTH, fontScale = true, inverter = Inverter.LW_TO_PH)
}

fun Number.prwspPha(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.WIDTH, fontScale = true, inverter = Inverter.LW_TO_PH,
        applyAspectRatio = true)
}

/**
 * Apply Perimeter with lw→ph axis, ignoring multi-window mode.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.prwspPhi(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.WIDTH, fontScale = true, inverter = Inverter.LW_TO_PH,
        ignoreMultiWindows = true)
}

fun Number.prwspPhia(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.WIDTH, fontScale = true, inverter = Inverter.LW_TO_PH,
        ignoreMultiWindows = true, applyAspectRatio = true)
}

// ==================== Without font scale (sw base) ====================

/**
 * Apply Perimeter with sw→sw axis, without font scaling.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.sei(context: Context): Float {
    // The sei, sem, hei, hem, wei, wem and prwem forms pass fontScale = false. Otherwise each
    // matches the fontScale = true form with the same axis and inverter.
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false)
}

fun Number.seia(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, applyAspectRatio = true)
}

fun Number.seii(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, ignoreMultiWindows = true)
}

fun Number.seiia(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, ignoreMultiWindows = true, applyAspectRatio = true)
}

/**
 * Apply Perimeter with sw→ph axis, without font scaling.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.semPh(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_PH)
}

fun Number.semPha(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_PH,
        applyAspectRatio = true)
}

fun Number.semPhi(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_PH,
        ignoreMultiWindows = true)
}

fun Number.semPhia(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_PH,
        ignoreMultiWindows = true, applyAspectRatio = true)
}

/**
 * Apply Perimeter with sw→lh axis, without font scaling.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.semLh(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_LH)
}

fun Number.semLha(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_LH,
        applyAspectRatio = true)
}

fun Number.semLhi(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_LH,
        ignoreMultiWindows = true)
}

fun Number.semLhia(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_LH,
        ignoreMultiWindows = true, applyAspectRatio = true)
}

/**
 * Apply Perimeter with sw→pw axis, without font scaling.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.semPw(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_PW)
}

fun Number.semPwa(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_PW,
        applyAspectRatio = true)
}

fun Number.semPwi(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_PW,
        ignoreMultiWindows = true)
}

fun Number.semPwia(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_PW,
        ignoreMultiWindows = true, applyAspectRatio = true)
}

/**
 * Apply Perimeter with sw→lw axis, without font scaling.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.semLw(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_LW)
}

fun Number.semLwa(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_LW,
        applyAspectRatio = true)
}

fun Number.semLwi(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_LW,
        ignoreMultiWindows = true)
}

fun Number.semLwia(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_LW,
        ignoreMultiWindows = true, applyAspectRatio = true)
}

// ==================== Without font scale (ph base) ====================

/**
 * Apply Perimeter with ph→ph axis, without font scaling.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.hei(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.HEIGHT, fontScale = false)
}

fun Number.heia(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.HEIGHT, fontScale = false, applyAspectRatio = true)
}

fun Number.heii(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.HEIGHT, fontScale = false, ignoreMultiWindows = true)
}

fun Number.heiia(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.HEIGHT, fontScale = false, ignoreMultiWindows = true, applyAspectRatio = true)
}

/**
 * Apply Perimeter with ph→lw axis, without font scaling.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.hemLw(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.HEIGHT, fontScale = false, inverter = Inverter.PH_TO_LW)
}

fun Number.hemLwa(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.HEIGHT, fontScale = false, inverter = Inverter.PH_TO_LW,
        applyAspectRatio = true)
}

fun Number.hemLwi(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.HEIGHT, fontScale = false, inverter = Inverter.PH_TO_LW,
        ignoreMultiWindows = true)
}

fun Number.hemLwia(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.HEIGHT, fontScale = false, inverter = Inverter.PH_TO_LW,
        ignoreMultiWindows = true, applyAspectRatio = true)
}

/**
 * Apply Perimeter with lh→pw axis, without font scaling.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.hemPw(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.HEIGHT, fontScale = false, inverter = Inverter.LH_TO_PW)
}

fun Number.hemPwa(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.HEIGHT, fontScale = false, inverter = Inverter.LH_TO_PW,
        applyAspectRatio = true)
}

fun Number.hemPwi(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.HEIGHT, fontScale = false, inverter = Inverter.LH_TO_PW,
        ignoreMultiWindows = true)
}

fun Number.hemPwia(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.HEIGHT, fontScale = false, inverter = Inverter.LH_TO_PW,
        ignoreMultiWindows = true, applyAspectRatio = true)
}

// ==================== Without font scale (lw base) ====================

/**
 * Apply Perimeter with lw→lw axis, without font scaling.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.wei(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.WIDTH, fontScale = false)
}

fun Number.weia(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.WIDTH, fontScale = false, applyAspectRatio = true)
}

fun Number.weii(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.WIDTH, fontScale = false, ignoreMultiWindows = true)
}

fun Number.weiia(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.WIDTH, fontScale = false, ignoreMultiWindows = true, applyAspectRatio = true)
}

/**
 * Apply Perimeter with pw→lh axis, without font scaling.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.wemLh(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.WIDTH, fontScale = false, inverter = Inverter.PW_TO_LH)
}

fun Number.wemLha(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.WIDTH, fontScale = false, inverter = Inverter.PW_TO_LH,
        applyAspectRatio = true)
}

fun Number.wemLhi(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.WIDTH, fontScale = false, inverter = Inverter.PW_TO_LH,
        ignoreMultiWindows = true)
}

fun Number.wemLhia(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.WIDTH, fontScale = false, inverter = Inverter.PW_TO_LH,
        ignoreMultiWindows = true, applyAspectRatio = true)
}

/**
 * Apply Perimeter with lw→ph axis, without font scaling.
 *
 * @param context Application or Activity context
 * @return Calculated dimension
 */
fun Number.prwemPh(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.WIDTH, fontScale = false, inverter = Inverter.LW_TO_PH)
}

fun Number.prwemPha(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.WIDTH, fontScale = false, inverter = Inverter.LW_TO_PH,
        applyAspectRatio = true)
}

fun Number.prwemPhi(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.WIDTH, fontScale = false, inverter = Inverter.LW_TO_PH,
        ignoreMultiWindows = true)
}

fun Number.prwemPhia(context: Context): Float {
    return toDynamicPerimeterSpPx(context, DpQualifier.WIDTH, fontScale = false, inverter = Inverter.LW_TO_PH,
        ignoreMultiWindows = true, applyAspectRatio = true)
}

// ==================== Static Qualifier API ====================

/**
 * Apply Perimeter to qualifiedValue only if qualifier value >= threshold,
 * otherwise to the receiver with sw→sw axis.
 *
 * @param context Application or Activity context
 * @param qualifiedValue Value used when the qualifier matches
 * @param qualifierType Qualifier to check
 * @param qualifierValue Minimum qualifier value
 * @param finalQualifierResolver Calculation axis
 * @param fontScale Include font scaling
 * @param ignoreMultiWindows Ignore multi-window mode
 * @param applyAspectRatio Whether to apply aspect ratio adjustment
 * @return Calculated dimension
 */
fun Number.prsspQualifier(
    context: Context,
    qualifiedValue: Number,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    val configuration = context.resources.configuration
    val currentValue = getQualifierValue(qualifierType, configuration)
    // The threshold is inclusive: with qualifierValue 600, a current value of exactly 600 uses
    // qualifiedValue and 599 falls back. qualifierValue goes through toFloat, so a NaN threshold
    // never matches.
    val hasRequiredQualifier = currentValue >= qualifierValue.toFloat()
    return when {
        hasRequiredQualifier -> {
            // finalQualifierResolver applies only to qualifiedValue; the fallback always uses
            // SMALL_WIDTH.
            qualifiedValue.toDynamicPerimeterSpPx(
                context = context,
                qualifier = finalQualifierResolver ?: DpQualifier.SMALL_WIDTH,
                fontScale = fontScale,
                ignoreMultiWindows = ignoreMultiWindows,
                applyAspectRatio = applyAspectRatio,
                customSensitivityK = customSensitivityK,
            )
        }

        else -> toDynamicPerimeterSpPx(
            context = context,
            qualifier = DpQualifier.SMALL_WIDTH,
            fontScale = fontScale,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK,
        )
    }
}

/**
 * Apply Perimeter to qualifiedValue only if qualifier value >= threshold,
 * otherwise to the receiver with ph→ph axis.
 *
 * @param context Application or Activity context
 * @param qualifiedValue Value used when the qualifier matches
 * @param qualifierType Qualifier to check
 * @param qualifierValue Minimum qualifier value
 * @param finalQualifierResolver Calculation axis
 * @param fontScale Include font scaling
 * @param ignoreMultiWindows Ignore multi-window mode
 * @param applyAspectRatio Whether to apply aspect ratio adjustment
 * @return Calculated dimension
 */
fun Number.prhspQualifier(
    context: Context,
    qualifiedValue: Number,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    val configuration = context.resources.configuration
    val currentValue = getQualifierValue(qualifierType, configuration)
    // Same inclusive threshold as prsspQualifier; the fallback axis is HEIGHT regardless of
    // finalQualifierResolver.
    val hasRequiredQualifier = currentValue >= qualifierValue.toFloat()
    return when {
        hasRequiredQualifier -> {
            qualifiedValue.toDynamicPerimeterSpPx(
                context = context,
                qualifier = finalQualifierResolver ?: DpQualifier.HEIGHT,
                fontScale = fontScale,
                ignoreMultiWindows = ignoreMultiWindows,
                applyAspectRatio = applyAspectRatio,
                customSensitivityK = customSensitivityK,
            )
        }

        else -> toDynamicPerimeterSpPx(
            context = context,
            qualifier = DpQualifier.HEIGHT,
            fontScale = fontScale,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK,
        )
    }
}

/**
 * Apply Perimeter to qualifiedValue only if qualifier value >= threshold,
 * otherwise to the receiver with lw→lw axis.
 *
 * @param context Application or Activity context
 * @param qualifiedValue Value used when the qualifier matches
 * @param qualifierType Qualifier to check
 * @param qualifierValue Minimum qualifier value
 * @param finalQualifierResolver Calculation axis
 * @param fontScale Include font scaling
 * @param ignoreMultiWindows Ignore multi-window mode
 * @param applyAspectRatio Whether to apply aspect ratio adjustment
 * @return Calculated dimension
 */
fun Number.prwspQualifier(
    context: Context,
    qualifiedValue: Number,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    val configuration = context.resources.configuration
    val currentValue = getQualifierValue(qualifierType, configuration)
    // Same inclusive threshold as prsspQualifier; the fallback axis is WIDTH regardless of
    // finalQualifierResolver.
    val hasRequiredQualifier = currentValue >= qualifierValue.toFloat()
    return when {
        hasRequiredQualifier -> {
            qualifiedValue.toDynamicPerimeterSpPx(
                context = context,
                qualifier = finalQualifierResolver ?: DpQualifier.WIDTH,
                fontScale = fontScale,
                ignoreMultiWindows = ignoreMultiWindows,
                applyAspectRatio = applyAspectRatio,
                customSensitivityK = customSensitivityK,
            )
        }

        else -> toDynamicPerimeterSpPx(
            context = context,
            qualifier = DpQualifier.WIDTH,
            fontScale = fontScale,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK,
        )
    }
}

// ==================== Combined API ====================

/**
 * Apply Perimeter to screenValue only if UI mode matches AND qualifier value >= threshold,
 * otherwise to the receiver with sw→sw axis.
 *
 * @param context Application or Activity context
 * @param screenValue Value used when both conditions match
 * @param uiModeType Target UI mode type
 * @param qualifierType Qualifier to check
 * @param qualifierValue Minimum qualifier value
 * @param finalQualifierResolver Calculation axis
 * @param fontScale Include font scaling
 * @param ignoreMultiWindows Ignore multi-window mode
 * @param applyAspectRatio Whether to apply aspect ratio adjustment
 * @return Calculated dimension
 */
fun Number.prsspScreen(
    context: Context,
    screenValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    val configuration = context.resources.configuration
    val currentUiMode = DimenCache.getCachedUiModeType(context)
    val isTargetMode = currentUiMode == uiModeType
    val currentValue = getQualifierValue(qualifierType, configuration)
    // Both conditions are computed before the when, so getQualifierValue runs even when the UI
    // mode does not match.
    val hasRequiredQualifier = currentValue >= qualifierValue.toFloat()
    return when {
        // Both conditions must hold. If either fails, the receiver is converted on SMALL_WIDTH and
        // finalQualifierResolver is ignored.
        isTargetMode && hasRequiredQualifier -> {
            screenValue.toDynamicPerimeterSpPx(
                context = context,
                qualifier = finalQualifierResolver ?: DpQualifier.SMALL_WIDTH,
                fontScale = fontScale,
                ignoreMultiWindows = ignoreMultiWindows,
                applyAspectRatio = applyAspectRatio,
                customSensitivityK = customSensitivityK,
            )
        }

        else -> toDynamicPerimeterSpPx(
            context = context,
            qualifier = DpQualifier.SMALL_WIDTH,
            fontScale = fontScale,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK,
        )
    }
}

/**
 * Apply Perimeter to screenValue only if UI mode matches AND qualifier value >= threshold,
 * otherwise to the receiver with ph→ph axis.
 *
 * @param context Application or Activity context
 * @param screenValue Value used when both conditions match
 * @param uiModeType Target UI mode type
 * @param qualifierType Qualifier to check
 * @param qualifierValue Minimum qualifier value
 * @param finalQualifierResolver Calculation axis
 * @param fontScale Include font scaling
 * @param ignoreMultiWindows Ignore multi-window mode
 * @param applyAspectRatio Whether to apply aspect ratio adjustment
 * @return Calculated dimension
 */
fun Number.prhspScreen(
    context: Context,
    screenValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    val configuration = context.resources.configuration
    val currentUiMode = DimenCache.getCachedUiModeType(context)
    val isTargetMode = currentUiMode == uiModeType
    val currentValue = getQualifierValue(qualifierType, configuration)
    // Same two-condition rule as prsspScreen; the fallback axis is HEIGHT.
    val hasRequiredQualifier = currentValue >= qualifierValue.toFloat()
    return when {
        isTargetMode && hasRequiredQualifier -> {
            screenValue.toDynamicPerimeterSpPx(
                context = context,
                qualifier = finalQualifierResolver ?: DpQualifier.HEIGHT,
                fontScale = fontScale,
                ignoreMultiWindows = ignoreMultiWindows,
                applyAspectRatio = applyAspectRatio,
                customSensitivityK = customSensitivityK,
            )
        }

        else -> toDynamicPerimeterSpPx(
            context = context,
            qualifier = DpQualifier.HEIGHT,
            fontScale = fontScale,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK,
        )
    }
}

/**
 * Apply Perimeter to screenValue only if UI mode matches AND qualifier value >= threshold,
 * otherwise to the receiver with lw→lw axis.
 *
 * @param context Application or Activity context
 * @param screenValue Value used when both conditions match
 * @param uiModeType Target UI mode type
 * @param qualifierType Qualifier to check
 * @param qualifierValue Minimum qualifier value
 * @param finalQualifierResolver Calculation axis
 * @param fontScale Include font scaling
 * @param ignoreMultiWindows Ignore multi-window mode
 * @param applyAspectRatio Whether to apply aspect ratio adjustment
 * @return Calculated dimension
 */
fun Number.prwspScreen(
    context: Context,
    screenValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    val configuration = context.resources.configuration
    val currentUiMode = DimenCache.getCachedUiModeType(context)
    val isTargetMode = currentUiMode == uiModeType
    val currentValue = getQualifierValue(qualifierType, configuration)
    // Same two-condition rule as prsspScreen; the fallback axis is WIDTH.
    val hasRequiredQualifier = currentValue >= qualifierValue.toFloat()
    return when {
        isTargetMode && hasRequiredQualifier -> {
            screenValue.toDynamicPerimeterSpPx(
                context = context,
                qualifier = finalQualifierResolver ?: DpQualifier.WIDTH,
                fontScale = fontScale,
                ignoreMultiWindows = ignoreMultiWindows,
                applyAspectRatio = applyAspectRatio,
                customSensitivityK = customSensitivityK,
            )
        }

        else -> toDynamicPerimeterSpPx(
            context = context,
            qualifier = DpQualifier.WIDTH,
            fontScale = fontScale,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK,
        )
    }
}

// ==================== Main Conversion Functions ====================

/**
 * Convert Number to Perimeter weighted SP in pixels.
 *
 * The result is multiplied by the display density and, when [fontScale] is true,
 * by the configuration font scale.
 *
 * @param context Application or Activity context
 * @param qualifier Destination dimension qualifier
 * @param fontScale Whether to include font scaling
 * @return Calculated dimension in pixels
 */
@JvmOverloads
fun Number.toDynamicPerimeterSpPx(
    context: Context,
    qualifier: DpQualifier,
    fontScale: Boolean = true,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    // A Long or Double receiver is rounded to Float before both the key and the calculation, so
    // inputs that round to the same Float share one cache entry.
    val baseValue = this.toFloat()
    val resources = context.resources
    val config = resources.configuration
    val density = resources.displayMetrics.density

    // valueType goes into the key, because the result differs by the font-scale factor between the
    // two types.
    val valueType = if (fontScale)
        DimenCache.ValueType.SP_PX_WITH_SCALE
    else
        DimenCache.ValueType.SP_PX_NO_SCALE

    // The key is built from these arguments only; density and config.fontScale are not among them.
    // isLandscape puts the current orientation into the key.
    val key = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = ignoreMultiWindows,
        calcType = DimenCache.CalcType.PERIMETER,
        qualifier = qualifier,
        inverter = inverter,
        applyAspectRatio = applyAspectRatio,
        valueType = valueType,
        customSensitivityK = customSensitivityK,
    )

    // Fast path: cache disabled
    if (!DimenCache.isEnabled) {
        // With the cache disabled the result is computed as on a miss, but nothing is read,
        // written, initialised or persisted.
        val spValue = calculatePerimeterSp(baseValue, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
        if (fontScale) {
            val scale = config.fontScale
            // A zero, negative or NaN fontScale is treated as 1, so the pixel result is never
            // zeroed or sign-flipped. Example: spValue 16, density 2.75 and fontScale 1.3 give 16
            // × 2.75 × 1.3 = 57.2 px; with fontScale false the result is 44 px.
            val safeScale = if (scale > 0) scale else 1f
            return spValue * density * safeScale
        }
        return spValue * density
    }

    // Unified bypass check
    val calcTypeOrd = ((key ushr 27) and 0xF).toInt()
    // Key layout read here and below: bits 27–30 hold the calculation type ordinal, bits 6–7 the
    // qualifier ordinal, bits 2–5 the inverter ordinal, bits 8–23 a 16-bit field compared with
    // 0xFFFF, and bit 63 is the sign tested next. Example: a key of 0x4000_0000 decodes to type
    // (0x4000_0000 ushr 27) and 0xF = 8. These shifts must match DimenCache.buildKey. A 2-bit
    // qualifier field only holds ordinals 0–3, and a 4-bit inverter field only holds 0–15.
    val isAlwaysBypassType = calcTypeOrd == DimenCache.CT_PERCENT || calcTypeOrd == DimenCache.CT_SCALED ||
        calcTypeOrd == DimenCache.CT_DENSITY || calcTypeOrd == DimenCache.CT_DIAGONAL ||
        calcTypeOrd == DimenCache.CT_INTERPOLATED || calcTypeOrd == DimenCache.CT_PERIMETER
    // POWER and LOGARITHMIC bypass only for the SMALL_WIDTH qualifier with the DEFAULT inverter;
    // every other qualifier or inverter with those types goes through the cache.
    val isConditionalBypassType = calcTypeOrd == DimenCache.CT_POWER || calcTypeOrd == DimenCache.CT_LOGARITHMIC

    // Rule by sign of the key. For a non-negative key, always-bypass types skip the cache, and
    // conditional types skip it only for SMALL_WIDTH with DEFAULT. For a negative key, either
    // group skips it only for SMALL_WIDTH with DEFAULT and a 16-bit field of 0xFFFF. Any type in
    // neither group is never bypassed.
    val shouldBypassCache = if (isAlwaysBypassType || isConditionalBypassType) {
        if (key >= 0L) {
            if (isAlwaysBypassType) true
            else {
                val keyQualifierOrd = ((key ushr 6) and 0x3).toInt()
                val keyInverterOrd = ((key ushr 2) and 0xF).toInt()
                (keyQualifierOrd == DpQualifier.SMALL_WIDTH.ordinal && keyInverterOrd == Inverter.DEFAULT.ordinal)
            }
        } else {
            val keyQualifierOrd = ((key ushr 6) and 0x3).toInt()
            val keyInverterOrd = ((key ushr 2) and 0xF).toInt()
            // 0xFFFF means all sixteen bits 8–23 are set. Any other value there keeps a negative
            // key on the cached path, even for an always-bypass type.
            val ci = ((key ushr 8) and 0xFFFF)
            (keyQualifierOrd == DpQualifier.SMALL_WIDTH.ordinal && keyInverterOrd == Inverter.DEFAULT.ordinal && ci == 0xFFFFL)
        }
    } else {
        false
    }

    // Bypass: compute directly without reading the cache
    if (shouldBypassCache) {
        // Bypassed results are neither looked up nor stored, and DimenCache.init is never reached
        // on this path.
        val spValue = calculatePerimeterSp(baseValue, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
        if (fontScale) {
            val scale = config.fontScale
            val safeScale = if (scale > 0) scale else 1f
            return spValue * density * safeScale
        }
        return spValue * density
    }

    // Initialisation is deferred until a key needs the shards; the disabled and bypass paths
    // return before this point.
    if (!DimenCache.isInitializedFast) {
        DimenCache.init(context)
    }

    // Cache lookup: shard and slot come from the mixed key hash
    val hash = (key xor (key ushr 32)).toInt()
    // The high 32 bits are folded into the low 32, then the upper 16 into the lower 16, so high
    // key bits can reach the shard and slot bits. Example: key 0x0000_0001_0000_0A04 gives hash
    // 0xA05 and mixed 0xA05, so shard (0xA05 ushr 9) and 3 = 1 and index 0xA05 and 0x1FF = 5.
    val mixed = hash xor (hash ushr 16)
    // Bits 9–10 of mixed choose one of four shards, so DimenCache.shards needs at least four
    // entries.
    val shard = DimenCache.shards[(mixed ushr 9) and 3]
    // Bits 0–8 give a slot from 0 to 511, so each shard's keys and values need at least 512
    // entries. Each slot holds one key, and a different key that maps to the same slot replaces
    // it.
    val index = mixed and 0x1FF

    // A stored key of 0 is treated as an empty slot: it is always overwritten and never counted as
    // an eviction.
    val storedKey = shard.keys.get(index)

    // Cache hit: return stored value
    val hitBits = if (storedKey == key) synchronized(shard) {
        if (shard.keys.get(index) == key) shard.values.get(index) else null
    } else null
    if (hitBits != null) {
        // Counters change only while diagnostics are on, so hit, miss and eviction counts cover
        // only those calls.
        if (DimenCache.diagnosticsEnabled) {
            DimenCache.hitCount.increment()
        }
        // Values are kept as the Float's raw int bits, so a hit returns exactly the Float that was
        // written, NaN payloads included.
        return Float.fromBits(hitBits)
    }

    // Cache miss
    if (DimenCache.diagnosticsEnabled) {
        DimenCache.missCount.increment()
    }

    // Calculate result
    val spValue = calculatePerimeterSp(baseValue, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
    // Same scaling and fontScale guard as the disabled and bypass paths, so stored and uncached
    // results agree.
    val result = if (fontScale) {
        val scale = config.fontScale
        val safeScale = if (scale > 0) scale else 1f
        spValue * density * safeScale
    } else {
        spValue * density
    }

    // Write to cache and persist (protect AR cache from normal overwrite)
    val calcTypeOrdinal = ((key ushr 27) and 0xF).toInt()
    // Type of the entry about to be replaced, decoded with the same bit positions as the bypass
    // check.
    val existingTypeOrdinal = ((storedKey ushr 27) and 0xF).toInt()
    val isNewAspectRatio = calcTypeOrdinal == DimenCache.CT_ASPECT_RATIO
    // The storedKey != 0L test keeps an empty slot from being read as an aspect-ratio entry.
    val isOldAspectRatio = storedKey != 0L && existingTypeOrdinal == DimenCache.CT_ASPECT_RATIO

    // An aspect-ratio entry is replaced only by another aspect-ratio entry. Any other key that
    // maps onto its slot is computed but not stored, and is recomputed on every call while that
    // entry stays.
    val shouldWrite = storedKey == 0L || !isOldAspectRatio || isNewAspectRatio
    if (shouldWrite) {
        // Only overwrites of a non-empty slot count as evictions; first fills do not.
        if (DimenCache.diagnosticsEnabled && storedKey != 0L) {
            DimenCache.evictionCount.increment()
        }
        // The value is set before the key, and lookups compare the key before reading the value,
        // so the key write is what makes the entry visible. Keep this order.
        synchronized(shard) {
            shard.values.set(index, result.toRawBits())
            shard.keys.set(index, key)
        }
        // Persistence runs on every stored miss, after both writes, so the new entry is already in
        // the shard when it is called.
        DimenCache.saveToPersistence(context)
    }

    // The result is returned whether or not the slot was written.
    return result
}
/**
 * Convert Number to Perimeter weighted SP.
 *
 * When [fontScale] is false, the result is divided by the configuration font scale.
 *
 * @param context Application or Activity context
 * @param qualifier Destination dimension qualifier
 * @param fontScale Whether to include font scaling
 * @return Calculated dimension in SP
 */
@JvmOverloads
fun  Number.toDynamicPerimeterSp(
    context: Context,
    qualifier: DpQualifier,
    fontScale: Boolean = true,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    val baseValue = this.toFloat()
    // There is no density factor in this function; it returns SP, not pixels.
    val config = context.resources.configuration

    val valueType = if (fontScale)
        DimenCache.ValueType.SP_WITH_SCALE
    else
        DimenCache.ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = ignoreMultiWindows,
        calcType = DimenCache.CalcType.PERIMETER,
        qualifier = qualifier,
        inverter = inverter,
        applyAspectRatio = applyAspectRatio,
        valueType = valueType,
        customSensitivityK = customSensitivityK,
    )

    // Fast path: cache disabled
    if (!DimenCache.isEnabled) {
        val spValue = calculatePerimeterSp(baseValue, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
        if (fontScale) {
            // With fontScale true the raw value is returned; this function never multiplies by the
            // font scale.
            return spValue
        }
        val scale = config.fontScale
        // With fontScale false the value is divided by the font scale, so a later multiplication
        // by the same scale cancels it. Example: spValue 20 with fontScale 1.25 gives 16. A zero,
        // negative or NaN scale leaves the value undivided, which avoids division by zero.
        return if (scale > 0) spValue / scale else spValue
    }

    // Unified bypass check
    val calcTypeOrd = ((key ushr 27) and 0xF).toInt()
    // Same bypass rule and bit positions as in toDynamicPerimeterSpPx.
    val isAlwaysBypassType = calcTypeOrd == DimenCache.CT_PERCENT || calcTypeOrd == DimenCache.CT_SCALED ||
        calcTypeOrd == DimenCache.CT_DENSITY || calcTypeOrd == DimenCache.CT_DIAGONAL ||
        calcTypeOrd == DimenCache.CT_INTERPOLATED || calcTypeOrd == DimenCache.CT_PERIMETER
    val isConditionalBypassType = calcTypeOrd == DimenCache.CT_POWER || calcTypeOrd == DimenCache.CT_LOGARITHMIC

    val shouldBypassCache = if (isAlwaysBypassType || isConditionalBypassType) {
        if (key >= 0L) {
            if (isAlwaysBypassType) true
            else {
                val keyQualifierOrd = ((key ushr 6) and 0x3).toInt()
                val keyInverterOrd = ((key ushr 2) and 0xF).toInt()
                (keyQualifierOrd == DpQualifier.SMALL_WIDTH.ordinal && keyInverterOrd == Inverter.DEFAULT.ordinal)
            }
        } else {
            val keyQualifierOrd = ((key ushr 6) and 0x3).toInt()
            val keyInverterOrd = ((key ushr 2) and 0xF).toInt()
            val ci = ((key ushr 8) and 0xFFFF)
            (keyQualifierOrd == DpQualifier.SMALL_WIDTH.ordinal && keyInverterOrd == Inverter.DEFAULT.ordinal && ci == 0xFFFFL)
        }
    } else {
        false
    }

    // Bypass: compute directly without reading the cache
    if (shouldBypassCache) {
        val spValue = calculatePerimeterSp(baseValue, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
        if (fontScale) {
            return spValue
        }
        val scale = config.fontScale
        return if (scale > 0) spValue / scale else spValue
    }

    // Initialisation is reached only by keys that are not bypassed.
    if (!DimenCache.isInitializedFast) {
        DimenCache.init(context)
    }

    // Cache lookup: shard and slot come from the mixed key hash
    val hash = (key xor (key ushr 32)).toInt()
    // Same shard and slot derivation as toDynamicPerimeterSpPx: four shards of 512 slots each.
    val mixed = hash xor (hash ushr 16)
    val shard = DimenCache.shards[(mixed ushr 9) and 3]
    val index = mixed and 0x1FF

    val storedKey = shard.keys.get(index)

    // Cache hit: return stored value
    val hitBits = if (storedKey == key) synchronized(shard) {
        if (shard.keys.get(index) == key) shard.values.get(index) else null
    } else null
    if (hitBits != null) {
        if (DimenCache.diagnosticsEnabled) {
            DimenCache.hitCount.increment()
        }
        return Float.fromBits(hitBits)
    }

    // Cache miss
    if (DimenCache.diagnosticsEnabled) {
        DimenCache.missCount.increment()
    }

    // Calculate result
    val spValue = calculatePerimeterSp(baseValue, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
    val result = if (fontScale) {
        spValue
    } else {
        val scale = config.fontScale
        // Same fontScale guard as the uncached paths above, so the stored value matches what they
        // return.
        if (scale > 0) spValue / scale else spValue
    }

    // Write to cache and persist (protect AR cache from normal overwrite)
    val calcTypeOrdinal = ((key ushr 27) and 0xF).toInt()
    val existingTypeOrdinal = ((storedKey ushr 27) and 0xF).toInt()
    val isNewAspectRatio = calcTypeOrdinal == DimenCache.CT_ASPECT_RATIO
    val isOldAspectRatio = storedKey != 0L && existingTypeOrdinal == DimenCache.CT_ASPECT_RATIO

    // Same aspect-ratio protection rule as in toDynamicPerimeterSpPx.
    val shouldWrite = storedKey == 0L || !isOldAspectRatio || isNewAspectRatio
    if (shouldWrite) {
        if (DimenCache.diagnosticsEnabled && storedKey != 0L) {
            DimenCache.evictionCount.increment()
        }
        // Value before key, for the same reason as in the pixel form.
        synchronized(shard) {
            shard.values.set(index, result.toRawBits())
            shard.keys.set(index, key)
        }
        DimenCache.saveToPersistence(context)
    }

    return result
}

/**
 * Internal calculation of Perimeter weighted SP (no cache).
 */
private fun calculatePerimeterSp(
    baseValue: Float,
    config: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?,
    context: Context
): Float {
    // The SP value is the DP calculation unchanged; density and font scale are applied only by the
    // callers.
    return calculatePerimeterDp(baseValue, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
}
