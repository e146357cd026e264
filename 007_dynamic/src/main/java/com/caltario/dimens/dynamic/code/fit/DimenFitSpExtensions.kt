/*
 * Converts a numeric size into a scaled text size, returned either in pixels or in sp. Every
 * public function here ends in toDynamicFitSpPx or toDynamicFitSp. Those two build a cache key,
 * read or fill a per-metrics partition of DimenCache, and delegate the math to calculateFitDp. The
 * conditional variants (Rotate, Mode, Qualifier, Screen) look at the current configuration first.
 * They then choose between the receiver with a default qualifier and an alternate value with an
 * optional qualifier. The short variants fix the qualifier, the fontScale flag, the inverter and
 * the two boolean options, so each one is a single preset call.
 */
package com.caltario.dimens.dynamic.code.fit

import android.content.Context
import android.content.res.Configuration
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache

@JvmOverloads
fun Number.ftsspRotate(
    context: Context,
    rotationValue: Number,
    finalQualifierResolver: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val config = context.resources.configuration
    // Any Orientation constant other than LANDSCAPE or PORTRAIT never matches, so the receiver and
    // the SMALL_WIDTH fallback are used.
    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The fallback qualifier is fixed to SMALL_WIDTH, even when finalQualifierResolver names
    // another axis. The resolver only takes effect in the matching orientation.
    val qualifier = if (isTargetOrientation) finalQualifierResolver else DpQualifier.SMALL_WIDTH
    val value = if (isTargetOrientation) rotationValue.toFloat() else this.toFloat()
    
    // The inverter is not passed, so Inverter.DEFAULT applies to every rotation variant.
    return value.toDynamicFitSpPx(context, qualifier, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
}

/**
 * Same selection as ftsspRotate, but both the default resolver and the non-matching fallback are
 * HEIGHT.
 */
@JvmOverloads
fun Number.fthspRotate(
    context: Context,
    rotationValue: Number,
    finalQualifierResolver: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val config = context.resources.configuration
    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // In the non-matching orientation HEIGHT is always used, whatever resolver was passed.
    val qualifier = if (isTargetOrientation) finalQualifierResolver else DpQualifier.HEIGHT
    val value = if (isTargetOrientation) rotationValue.toFloat() else this.toFloat()
    
    return value.toDynamicFitSpPx(context, qualifier, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
}

/**
 * Same selection as ftsspRotate, with WIDTH as both the default resolver and the fallback.
 */
@JvmOverloads
fun Number.ftwspRotate(
    context: Context,
    rotationValue: Number,
    finalQualifierResolver: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val config = context.resources.configuration
    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val qualifier = if (isTargetOrientation) finalQualifierResolver else DpQualifier.WIDTH
    val value = if (isTargetOrientation) rotationValue.toFloat() else this.toFloat()
    
    return value.toDynamicFitSpPx(context, qualifier, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
}

/**
 * Chooses modeValue when the UI mode type cached by DimenCache equals uiModeType, and otherwise
 * the receiver. The qualifier falls back to SMALL_WIDTH when no resolver is given or the mode does
 * not match.
 */
@JvmOverloads
fun Number.ftsspMode(
    context: Context,
    modeValue: Number,
    uiModeType: UiModeType,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    // The mode comes from DimenCache's cached value rather than a fresh read of the configuration,
    // so it reflects whatever DimenCache last stored for this context.
    val isTargetMode = DimenCache.getCachedUiModeType(context) == uiModeType
    // The elvis operator sits inside the true branch: a matching mode with a null resolver still
    // yields SMALL_WIDTH, and a non-matching mode always yields SMALL_WIDTH.
    val qualifier = if (isTargetMode) finalQualifierResolver ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    val value = if (isTargetMode) modeValue.toFloat() else this.toFloat()
    
    return value.toDynamicFitSpPx(context, qualifier, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
}

/**
 * Mode-based selection like ftsspMode, with HEIGHT as the default and fallback qualifier.
 */
@JvmOverloads
fun Number.fthspMode(
    context: Context,
    modeValue: Number,
    uiModeType: UiModeType,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val isTargetMode = DimenCache.getCachedUiModeType(context) == uiModeType
    val qualifier = if (isTargetMode) finalQualifierResolver ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val value = if (isTargetMode) modeValue.toFloat() else this.toFloat()

    return value.toDynamicFitSpPx(context, qualifier, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
}

/**
 * Mode-based selection like ftsspMode, with WIDTH as the default and fallback qualifier.
 */
@JvmOverloads
fun Number.ftwspMode(
    context: Context,
    modeValue: Number,
    uiModeType: UiModeType,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val isTargetMode = DimenCache.getCachedUiModeType(context) == uiModeType
    val qualifier = if (isTargetMode) finalQualifierResolver ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val value = if (isTargetMode) modeValue.toFloat() else this.toFloat()

    return value.toDynamicFitSpPx(context, qualifier, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
}

/**
 * Preset: SMALL_WIDTH qualifier, fontScale on, default inverter, no multi-window override, no
 * aspect-ratio adjustment. The result is in pixels.
 */
fun Number.ftssp(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, true, ignoreMultiWindows = false, applyAspectRatio = false, customSensitivityK = null)

/**
 * Same as ftssp, with applyAspectRatio set to true.
 */
fun Number.ftsspa(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, true, ignoreMultiWindows = false, applyAspectRatio = true, customSensitivityK = null)

/**
 * Same as ftssp, with ignoreMultiWindows set to true.
 */
fun Number.ftsspi(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, true, ignoreMultiWindows = true, applyAspectRatio = false, customSensitivityK = null)

/**
 * Same as ftssp, with both ignoreMultiWindows and applyAspectRatio set to true.
 */
fun Number.ftsspia(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, true, ignoreMultiWindows = true, applyAspectRatio = true, customSensitivityK = null)

/**
 * Positional arguments here follow the parameter order: fontScale, inverter, ignoreMultiWindows,
 * applyAspectRatio, customSensitivityK. This preset passes SW_TO_PH with both flags off.
 */
fun Number.ftsspPh(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_PH, false, false, null)

/**
 * SW_TO_PH inverter with applyAspectRatio on.
 */
fun Number.ftsspPha(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_PH, false, true, null)

/**
 * SW_TO_PH inverter with ignoreMultiWindows on.
 */
fun Number.ftsspPhi(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_PH, true, false, null)

/**
 * SW_TO_PH inverter with both flags on.
 */
fun Number.ftsspPhia(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_PH, true, true, null)

/**
 * The SMALL_WIDTH presets with SW_TO_LH follow the same four-way flag pattern as the SW_TO_PH
 * group above.
 */
fun Number.ftsspLh(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_LH, false, false, null)

fun Number.ftsspLha(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_LH, false, true, null)

fun Number.ftsspLhi(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_LH, true, false, null)

fun Number.ftsspLhia(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_LH, true, true, null)

/**
 * SW_TO_PW group, same flag pattern: none, aspect ratio, multi-window, both.
 */
fun Number.ftsspPw(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_PW, false, false, null)

fun Number.ftsspPwa(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_PW, false, true, null)

fun Number.ftsspPwi(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_PW, true, false, null)

fun Number.ftsspPwia(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_PW, true, true, null)

/**
 * SW_TO_LW group, same flag pattern.
 */
fun Number.ftsspLw(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_LW, false, false, null)

fun Number.ftsspLwa(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_LW, false, true, null)

fun Number.ftsspLwi(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_LW, true, false, null)

fun Number.ftsspLwia(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, true, Inverter.SW_TO_LW, true, true, null)

/**
 * HEIGHT counterparts of the plain presets, fontScale on and default inverter, in the same flag
 * order.
 */
fun Number.fthsp(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.HEIGHT, true, ignoreMultiWindows = false, applyAspectRatio = false, customSensitivityK = null)

fun Number.fthspa(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.HEIGHT, true, ignoreMultiWindows = false, applyAspectRatio = true, customSensitivityK = null)

fun Number.fthspi(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.HEIGHT, true, ignoreMultiWindows = true, applyAspectRatio = false, customSensitivityK = null)

fun Number.fthspia(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.HEIGHT, true, ignoreMultiWindows = true, applyAspectRatio = true, customSensitivityK = null)

/**
 * HEIGHT with PH_TO_LW, in the four flag combinations.
 */
fun Number.fthspLw(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.HEIGHT, true, Inverter.PH_TO_LW, false, false, null)

fun Number.fthspLwa(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.HEIGHT, true, Inverter.PH_TO_LW, false, true, null)

fun Number.fthspLwi(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.HEIGHT, true, Inverter.PH_TO_LW, true, false, null)

fun Number.fthspLwia(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.HEIGHT, true, Inverter.PH_TO_LW, true, true, null)

/**
 * HEIGHT with LH_TO_PW, in the four flag combinations.
 */
fun Number.fthspPw(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.HEIGHT, true, Inverter.LH_TO_PW, false, false, null)

fun Number.fthspPwa(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.HEIGHT, true, Inverter.LH_TO_PW, false, true, null)

fun Number.fthspPwi(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.HEIGHT, true, Inverter.LH_TO_PW, true, false, null)

fun Number.fthspPwia(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.HEIGHT, true, Inverter.LH_TO_PW, true, true, null)

/**
 * WIDTH counterparts of the plain presets, fontScale on and default inverter.
 */
fun Number.ftwsp(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.WIDTH, true, ignoreMultiWindows = false, applyAspectRatio = false, customSensitivityK = null)

fun Number.ftwspa(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.WIDTH, true, ignoreMultiWindows = false, applyAspectRatio = true, customSensitivityK = null)

fun Number.ftwspi(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.WIDTH, true, ignoreMultiWindows = true, applyAspectRatio = false, customSensitivityK = null)

fun Number.ftwspia(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.WIDTH, true, ignoreMultiWindows = true, applyAspectRatio = true, customSensitivityK = null)

/**
 * WIDTH with PW_TO_LH, in the four flag combinations.
 */
fun Number.ftwspLh(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.WIDTH, true, Inverter.PW_TO_LH, false, false, null)

fun Number.ftwspLha(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.WIDTH, true, Inverter.PW_TO_LH, false, true, null)

fun Number.ftwspLhi(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.WIDTH, true, Inverter.PW_TO_LH, true, false, null)

fun Number.ftwspLhia(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.WIDTH, true, Inverter.PW_TO_LH, true, true, null)

/**
 * WIDTH with LW_TO_PH, in the four flag combinations.
 */
fun Number.ftwspPh(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.WIDTH, true, Inverter.LW_TO_PH, false, false, null)

fun Number.ftwspPha(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.WIDTH, true, Inverter.LW_TO_PH, false, true, null)

fun Number.ftwspPhi(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.WIDTH, true, Inverter.LW_TO_PH, true, false, null)

fun Number.ftwspPhia(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.WIDTH, true, Inverter.LW_TO_PH, true, true, null)

/**
 * From here on the presets pass fontScale = false. The pixel result is dp times density only, with
 * the system font scale ignored, and the key uses SP_PX_NO_SCALE.
 */
fun Number.sei(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, false, ignoreMultiWindows = false, applyAspectRatio = false, customSensitivityK = null)

fun Number.seia(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, false, ignoreMultiWindows = false, applyAspectRatio = true, customSensitivityK = null)

fun Number.seii(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, false, ignoreMultiWindows = true, applyAspectRatio = false, customSensitivityK = null)

fun Number.seiia(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, false, ignoreMultiWindows = true, applyAspectRatio = true, customSensitivityK = null)

/**
 * No-font-scale SMALL_WIDTH with SW_TO_PH, in the four flag combinations. The SW_TO_LH, SW_TO_PW
 * and SW_TO_LW groups below repeat the pattern.
 */
fun Number.semPh(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, false, Inverter.SW_TO_PH, false, false, null)

fun Number.semPha(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, false, Inverter.SW_TO_PH, false, true, null)

fun Number.semPhi(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, false, Inverter.SW_TO_PH, true, false, null)

fun Number.semPhia(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, false, Inverter.SW_TO_PH, true, true, null)

fun Number.semLh(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, false, Inverter.SW_TO_LH, false, false, null)

fun Number.semLha(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, false, Inverter.SW_TO_LH, false, true, null)

fun Number.semLhi(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, false, Inverter.SW_TO_LH, true, false, null)

fun Number.semLhia(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, false, Inverter.SW_TO_LH, true, true, null)

fun Number.semPw(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, false, Inverter.SW_TO_PW, false, false, null)

fun Number.semPwa(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, false, Inverter.SW_TO_PW, false, true, null)

fun Number.semPwi(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, false, Inverter.SW_TO_PW, true, false, null)

fun Number.semPwia(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, false, Inverter.SW_TO_PW, true, true, null)

fun Number.semLw(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, false, Inverter.SW_TO_LW, false, false, null)

fun Number.semLwa(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, false, Inverter.SW_TO_LW, false, true, null)

fun Number.semLwi(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, false, Inverter.SW_TO_LW, true, false, null)

fun Number.semLwia(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.SMALL_WIDTH, false, Inverter.SW_TO_LW, true, true, null)

/**
 * No-font-scale HEIGHT presets with the default inverter.
 */
fun Number.hei(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.HEIGHT, false, ignoreMultiWindows = false, applyAspectRatio = false, customSensitivityK = null)

fun Number.heia(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.HEIGHT, false, ignoreMultiWindows = false, applyAspectRatio = true, customSensitivityK = null)

fun Number.heii(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.HEIGHT, false, ignoreMultiWindows = true, applyAspectRatio = false, customSensitivityK = null)

fun Number.heiia(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.HEIGHT, false, ignoreMultiWindows = true, applyAspectRatio = true, customSensitivityK = null)

/**
 * No-font-scale HEIGHT with PH_TO_LW, in the four flag combinations.
 */
fun Number.hemLw(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.HEIGHT, false, Inverter.PH_TO_LW, false, false, null)

fun Number.hemLwa(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.HEIGHT, false, Inverter.PH_TO_LW, false, true, null)

fun Number.hemLwi(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.HEIGHT, false, Inverter.PH_TO_LW, true, false, null)

fun Number.hemLwia(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.HEIGHT, false, Inverter.PH_TO_LW, true, true, null)

/**
 * No-font-scale HEIGHT with LH_TO_PW, in the four flag combinations.
 */
fun Number.hemPw(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.HEIGHT, false, Inverter.LH_TO_PW, false, false, null)

fun Number.hemPwa(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.HEIGHT, false, Inverter.LH_TO_PW, false, true, null)

fun Number.hemPwi(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.HEIGHT, false, Inverter.LH_TO_PW, true, false, null)

fun Number.hemPwia(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.HEIGHT, false, Inverter.LH_TO_PW, true, true, null)

/**
 * No-font-scale WIDTH presets with the default inverter.
 */
fun Number.wei(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.WIDTH, false, ignoreMultiWindows = false, applyAspectRatio = false, customSensitivityK = null)

fun Number.weia(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.WIDTH, false, ignoreMultiWindows = false, applyAspectRatio = true, customSensitivityK = null)

fun Number.weii(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.WIDTH, false, ignoreMultiWindows = true, applyAspectRatio = false, customSensitivityK = null)

fun Number.weiia(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.WIDTH, false, ignoreMultiWindows = true, applyAspectRatio = true, customSensitivityK = null)

/**
 * No-font-scale WIDTH with PW_TO_LH, in the four flag combinations.
 */
fun Number.wemLh(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.WIDTH, false, Inverter.PW_TO_LH, false, false, null)

fun Number.wemLha(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.WIDTH, false, Inverter.PW_TO_LH, false, true, null)

fun Number.wemLhi(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.WIDTH, false, Inverter.PW_TO_LH, true, false, null)

fun Number.wemLhia(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.WIDTH, false, Inverter.PW_TO_LH, true, true, null)

/**
 * No-font-scale WIDTH with LW_TO_PH, in the four flag combinations.
 */
fun Number.ftwemPh(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.WIDTH, false, Inverter.LW_TO_PH, false, false, null)

fun Number.ftwemPha(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.WIDTH, false, Inverter.LW_TO_PH, false, true, null)

fun Number.ftwemPhi(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.WIDTH, false, Inverter.LW_TO_PH, true, false, null)

fun Number.ftwemPhia(context: Context): Float =
    toDynamicFitSpPx(context, DpQualifier.WIDTH, false, Inverter.LW_TO_PH, true, true, null)

fun Number.ftsspQualifier(
    context: Context,
    qualifiedValue: Number,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val config = context.resources.configuration
    // getQualifierValue reads the measure that qualifierType selects from the current
    // Configuration, and the result is compared as a Float.
    val configValue = getQualifierValue(qualifierType, config)
    val targetValue = qualifierValue.toFloat()
    // The comparison is inclusive: a configValue of 600 against a qualifierValue of 600 selects
    // qualifiedValue, while 599 keeps the receiver.
    val isTargetQualifier = configValue >= targetValue
    val qualifier = if (isTargetQualifier) {
        finalQualifierResolver ?: DpQualifier.SMALL_WIDTH
    } else {
        DpQualifier.SMALL_WIDTH
    }
    val value = if (isTargetQualifier) qualifiedValue.toFloat() else this.toFloat()
    
    return value.toDynamicFitSpPx(context, qualifier, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
}

/**
 * Threshold selection like ftsspQualifier, with HEIGHT as the default and fallback qualifier.
 */
fun Number.fthspQualifier(
    context: Context,
    qualifiedValue: Number,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val config = context.resources.configuration
    val configValue = getQualifierValue(qualifierType, config)
    val targetValue = qualifierValue.toFloat()
    val isTargetQualifier = configValue >= targetValue
    val qualifier = if (isTargetQualifier) {
        finalQualifierResolver ?: DpQualifier.HEIGHT
    } else {
        DpQualifier.HEIGHT
    }
    val value = if (isTargetQualifier) qualifiedValue.toFloat() else this.toFloat()
    
    return value.toDynamicFitSpPx(context, qualifier, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
}

/**
 * Threshold selection like ftsspQualifier, with WIDTH as the default and fallback qualifier.
 */
fun Number.ftwspQualifier(
    context: Context,
    qualifiedValue: Number,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val config = context.resources.configuration
    val configValue = getQualifierValue(qualifierType, config)
    val targetValue = qualifierValue.toFloat()
    val isTargetQualifier = configValue >= targetValue
    val qualifier = if (isTargetQualifier) {
        finalQualifierResolver ?: DpQualifier.WIDTH
    } else {
        DpQualifier.WIDTH
    }
    val value = if (isTargetQualifier) qualifiedValue.toFloat() else this.toFloat()
    
    return value.toDynamicFitSpPx(context, qualifier, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
}

/**
 * Combines the mode and threshold checks. screenValue is used only when the cached UI mode equals
 * uiModeType and the qualifier measure is at least qualifierValue; any other case uses the
 * receiver with SMALL_WIDTH.
 */
fun Number.ftsspScreen(
    context: Context,
    screenValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val config = context.resources.configuration
    // Both checks are evaluated every time. The qualifier lookup runs even when the mode already
    // fails.
    val isTargetMode = DimenCache.getCachedUiModeType(context) == uiModeType
    val configValue = getQualifierValue(qualifierType, config)
    val targetValue = qualifierValue.toFloat()
    val isTargetQualifier = configValue >= targetValue
    // Example: a matching mode with a configValue of 480 against 600 gives false, so the receiver
    // and SMALL_WIDTH are used.
    val isTargetCondition = isTargetMode && isTargetQualifier
    val qualifier = if (isTargetCondition) {
        finalQualifierResolver ?: DpQualifier.SMALL_WIDTH
    } else {
        DpQualifier.SMALL_WIDTH
    }
    val value = if (isTargetCondition) screenValue.toFloat() else this.toFloat()
    
    return value.toDynamicFitSpPx(context, qualifier, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
}

/**
 * Combined mode and threshold selection like ftsspScreen, with HEIGHT as the default and fallback
 * qualifier.
 */
fun Number.fthspScreen(
    context: Context,
    screenValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val config = context.resources.configuration
    val isTargetMode = DimenCache.getCachedUiModeType(context) == uiModeType
    val configValue = getQualifierValue(qualifierType, config)
    val targetValue = qualifierValue.toFloat()
    val isTargetQualifier = configValue >= targetValue
    val isTargetCondition = isTargetMode && isTargetQualifier
    val qualifier = if (isTargetCondition) {
        finalQualifierResolver ?: DpQualifier.HEIGHT
    } else {
        DpQualifier.HEIGHT
    }
    val value = if (isTargetCondition) screenValue.toFloat() else this.toFloat()
    
    return value.toDynamicFitSpPx(context, qualifier, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
}

/**
 * Combined mode and threshold selection like ftsspScreen, with WIDTH as the default and fallback
 * qualifier.
 */
fun Number.ftwspScreen(
    context: Context,
    screenValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val config = context.resources.configuration
    val isTargetMode = DimenCache.getCachedUiModeType(context) == uiModeType
    val configValue = getQualifierValue(qualifierType, config)
    val targetValue = qualifierValue.toFloat()
    val isTargetQualifier = configValue >= targetValue
    val isTargetCondition = isTargetMode && isTargetQualifier
    val qualifier = if (isTargetCondition) {
        finalQualifierResolver ?: DpQualifier.WIDTH
    } else {
        DpQualifier.WIDTH
    }
    val value = if (isTargetCondition) screenValue.toFloat() else this.toFloat()
    
    return value.toDynamicFitSpPx(context, qualifier, fontScale, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
}


/**
 * Core pixel conversion. It gets a fit value in dp from calculateFitDp, multiplies it by display
 * density, and, when fontScale is true, also multiplies by the configuration's font scale. The
 * result is memoised in a per-metrics cache slot unless caching is disabled or bypassed for this
 * key.
 */
@JvmOverloads
fun Number.toDynamicFitSpPx(
    context: Context,
    qualifier: DpQualifier,
    fontScale: Boolean = true,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    // Every Number subtype is reduced to Float here. The key and the calculation therefore see the
    // same value, and Long or Double precision beyond Float is lost.
    val baseValue = this.toFloat()
    val res = context.resources
    val config = res.configuration
    val density = res.displayMetrics.density
    // The value type is part of the key, so scaled and unscaled pixel results, and the sp results
    // of toDynamicFitSp, never share an entry.
    val typeId = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // The key covers the value, the landscape flag and every calculation option. A rotation
    // therefore produces a different key rather than reusing the other orientation's result.
    val key = DimenCache.buildKey(
        baseValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows,
        DimenCache.CalcType.FIT,
        qualifier,
        inverter,
        applyAspectRatio,
        typeId,
        customSensitivityK
    )
    // The metrics object selects the cache partition and also acts as the scope marker for
    // calculateFitDp.
    val metrics = DimenCache.metricsFor(context)
    // Caching is skipped when it is globally off, when the key carries a custom sensitivity, or
    // when DimenCache reports that this key should bypass the cache.
    val shouldEnableCache = DimenCache.isEnabled
            && !DimenCache.hasCustomSensitivityKey(key)
            && !DimenCache.shouldBypassCache(key)

    if (!shouldEnableCache) {
        // If the current scope already holds these metrics, the calculation runs directly. The
        // scope is left untouched so an enclosing call keeps its own setting.
        val metricsScopeValue = DimenCache.metricsScope.get()
        if (metricsScopeValue == metrics) {
            val dp = calculateFitDp(baseValue, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
            return if (fontScale) {
                // A non-positive font scale is treated as 1. Example: a dp of 16, density 2.0 and
                // fontScale 1.3 give 41.6 px, and with fontScale false they give 32 px.
                val fs = config.fontScale; dp * density * (if (fs > 0f) fs else 1f)
            } else {
                dp * density
            }
        }
        // Publishes these metrics as the active scope while calculateFitDp runs, presumably so
        // that nested lookups inside it resolve against the same metrics.
        DimenCache.metricsScope.set(metrics)
        try {
            val dp = calculateFitDp(baseValue, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
            return if (fontScale) {
                val fs = config.fontScale; dp * density * (if (fs > 0f) fs else 1f)
            } else {
                dp * density
            }
        } finally {
            // The previous scope value is restored in finally, so an exception from calculateFitDp
            // does not leave the wrong metrics installed.
            DimenCache.metricsScope.set(metricsScopeValue)
        }
    }

    // fastPartition remembers the last partition together with its metrics, so repeated calls with
    // equal metrics skip cacheFor. A call with other metrics replaces the pair.
    var cache = DimenCache.fastPartition?.takeIf { it.first == metrics }?.second
    // On a miss of the remembered pair, the partition is fetched from DimenCache and remembered
    // for the next call.
    if (cache == null) {
        cache = DimenCache.cacheFor(metrics)
        DimenCache.fastPartition = metrics to cache
    }
    // A key maps to one slot, and each slot holds a single entry. Different keys can land on the
    // same slot and overwrite each other.
    val slot = DimenCache.slotFor(key)
    val cached = cache.entries.get(slot)
    // The stored key is compared in full, because a slot match alone may belong to another key.
    if (cached != null && cached.key == key) {
        if (DimenCache.diagnosticsEnabled) DimenCache.hitCount.increment()
        // Values are stored as raw Float bits and decoded with Float.fromBits, so the returned
        // float has exactly the bits that were stored.
        return Float.fromBits(cached.valueBits)
    }
    // The hit, miss and eviction counters are touched only when diagnostics are on.
    if (DimenCache.diagnosticsEnabled) DimenCache.missCount.increment()

    val result: Float
    // Same scope handling as the uncached path: compute directly when already scoped, otherwise
    // set the scope and restore it in finally. Here only the dp step sits inside try, and the
    // pixel conversion follows it.
    val metricsScopeValue = DimenCache.metricsScope.get()
    if (metricsScopeValue == metrics) {
        val dp = calculateFitDp(baseValue, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
        result = if (fontScale) {
            val fs = config.fontScale; dp * density * (if (fs > 0f) fs else 1f)
        } else {
            dp * density
        }
    } else {
        DimenCache.metricsScope.set(metrics)
        val dp = try {
            calculateFitDp(baseValue, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
        } finally {
            DimenCache.metricsScope.set(metricsScopeValue)
        }
        result = if (fontScale) {
            val fs = config.fontScale; dp * density * (if (fs > 0f) fs else 1f)
        } else {
            dp * density
        }
    }

    // Only finite results are stored in the cache slot
    if (!(kotlin.math.abs(result) <= Float.MAX_VALUE)) return result
    // Replacing an occupied slot that held a different key is counted as an eviction.
    if (DimenCache.diagnosticsEnabled && cached != null) DimenCache.evictionCount.increment()
    // The new entry overwrites the slot regardless of what was there.
    cache.entries.set(slot, DimenCache.CacheEntry(key, result.toRawBits()))
    return result
}

/**
 * Same cache and scope flow as toDynamicFitSpPx, but the result stays in sp-like units instead of
 * being multiplied by density. With fontScale true the dp value is returned as is. With fontScale
 * false it is divided by the configuration's font scale.
 */
@JvmOverloads
fun Number.toDynamicFitSp(
    context: Context,
    qualifier: DpQualifier,
    fontScale: Boolean = true,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val baseValue = this.toFloat()
    val config = context.resources.configuration
    // SP_WITH_SCALE and SP_NO_SCALE keep these results apart from the pixel variants, which use
    // the SP_PX_* types for the same value and options.
    val typeId = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(
        baseValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows,
        DimenCache.CalcType.FIT,
        qualifier,
        inverter,
        applyAspectRatio,
        typeId,
        customSensitivityK
    )
    val metrics = DimenCache.metricsFor(context)
    val shouldEnableCache = DimenCache.isEnabled
            && !DimenCache.hasCustomSensitivityKey(key)
            && !DimenCache.shouldBypassCache(key)

    if (!shouldEnableCache) {
        val metricsScopeValue = DimenCache.metricsScope.get()
        if (metricsScopeValue == metrics) {
            val dp = calculateFitDp(baseValue, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
            return if (fontScale) dp else {
                // Dividing by fontScale offsets a later conversion that multiplies by it. Example:
                // a dp of 20 with fontScale 1.25 returns 16. A non-positive fontScale leaves the
                // value unchanged.
                val fs = config.fontScale; if (fs > 0f) dp / fs else dp
            }
        }
        DimenCache.metricsScope.set(metrics)
        try {
            val dp = calculateFitDp(baseValue, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
            return if (fontScale) dp else {
                val fs = config.fontScale; if (fs > 0f) dp / fs else dp
            }
        } finally {
            DimenCache.metricsScope.set(metricsScopeValue)
        }
    }

    // Shares fastPartition with toDynamicFitSpPx, so calls to either function with equal metrics
    // reuse the same remembered partition.
    var cache = DimenCache.fastPartition?.takeIf { it.first == metrics }?.second
    if (cache == null) {
        cache = DimenCache.cacheFor(metrics)
        DimenCache.fastPartition = metrics to cache
    }
    val slot = DimenCache.slotFor(key)
    val cached = cache.entries.get(slot)
    if (cached != null && cached.key == key) {
        if (DimenCache.diagnosticsEnabled) DimenCache.hitCount.increment()
        return Float.fromBits(cached.valueBits)
    }
    if (DimenCache.diagnosticsEnabled) DimenCache.missCount.increment()

    val result: Float
    val metricsScopeValue = DimenCache.metricsScope.get()
    if (metricsScopeValue == metrics) {
        val dp = calculateFitDp(baseValue, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
        // The fontScale branch mirrors the uncached path. The result must match what the uncached
        // path would return for the same inputs, because that is what gets cached.
        result = if (fontScale) dp else {
            val fs = config.fontScale; if (fs > 0f) dp / fs else dp
        }
    } else {
        DimenCache.metricsScope.set(metrics)
        val dp = try {
            calculateFitDp(baseValue, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
        } finally {
            DimenCache.metricsScope.set(metricsScopeValue)
        }
        result = if (fontScale) dp else {
            val fs = config.fontScale; if (fs > 0f) dp / fs else dp
        }
    }

    // Only finite results are stored in the cache slot
    if (!(kotlin.math.abs(result) <= Float.MAX_VALUE)) return result
    if (DimenCache.diagnosticsEnabled && cached != null) DimenCache.evictionCount.increment()
    // Only finite values reach this line. The slot is overwritten with the new key and value bits,
    // and any previous occupant is replaced.
    cache.entries.set(slot, DimenCache.CacheEntry(key, result.toRawBits()))
    return result
}
