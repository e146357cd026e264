package com.caltario.dimens.dynamic.code

import android.content.Context
import android.content.res.Configuration
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.compose.getQualifierValue
import com.caltario.dimens.dynamic.core.DimenCalculationPlumbing

/**
 * Scales this value against the smallest screen width and returns it in physical pixels (px),
 * including the display density and the user's font scale preference.
 *
 * @return The scaled pixel size accounting for both system DPI density and user font preferences.
 */
fun Number.ssp(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH)

/**
 * The suffix "a" turns on aspect-ratio scaling with the default sensitivity.
 */
fun Number.sspa(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, applyAspectRatio = true)

/**
 * The suffix "i" passes ignoreMultiWindows, which returns the unscaled value while the window is
 * reported as multi-window constrained.
 */
fun Number.sspi(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, ignoreMultiWindows = true)

fun Number.sspia(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, ignoreMultiWindows = true, applyAspectRatio = true)

// Inverters
fun Number.sspPh(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_PH)
/**
 * SW_TO_PH scales against screen height in portrait; in landscape it keeps the smallest width.
 */
fun Number.sspPha(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_PH, applyAspectRatio = true)
fun Number.sspPhi(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_PH, ignoreMultiWindows = true)
fun Number.sspPhia(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_PH, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * SW_TO_LH scales against screen height in landscape; in portrait it keeps the smallest width.
 */
fun Number.sspLh(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_LH)
fun Number.sspLha(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_LH, applyAspectRatio = true)
fun Number.sspLhi(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_LH, ignoreMultiWindows = true)
fun Number.sspLhia(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_LH, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * SW_TO_PW scales against screen width in portrait; in landscape it keeps the smallest width.
 */
fun Number.sspPw(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_PW)
fun Number.sspPwa(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_PW, applyAspectRatio = true)
fun Number.sspPwi(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_PW, ignoreMultiWindows = true)
fun Number.sspPwia(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_PW, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * SW_TO_LW scales against screen width in landscape; in portrait it keeps the smallest width.
 */
fun Number.sspLw(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_LW)
fun Number.sspLwa(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_LW, applyAspectRatio = true)
fun Number.sspLwi(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_LW, ignoreMultiWindows = true)
fun Number.sspLwia(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_LW, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * HEIGHT reads screenHeightDp, so the result changes when the device rotates.
 */
fun Number.hsp(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.HEIGHT)
fun Number.hspa(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.HEIGHT, applyAspectRatio = true)
fun Number.hspi(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.HEIGHT, ignoreMultiWindows = true)
fun Number.hspia(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.HEIGHT, ignoreMultiWindows = true, applyAspectRatio = true)

// hsp Inverters
fun Number.hspLw(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.HEIGHT, inverter = Inverter.PH_TO_LW)
/**
 * PH_TO_LW switches height to width in landscape only.
 */
fun Number.hspLwa(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.HEIGHT, inverter = Inverter.PH_TO_LW, applyAspectRatio = true)
fun Number.hspLwi(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.HEIGHT, inverter = Inverter.PH_TO_LW, ignoreMultiWindows = true)
fun Number.hspLwia(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.HEIGHT, inverter = Inverter.PH_TO_LW, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * LH_TO_PW switches height to width in portrait only.
 */
fun Number.hspPw(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.HEIGHT, inverter = Inverter.LH_TO_PW)
fun Number.hspPwa(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.HEIGHT, inverter = Inverter.LH_TO_PW, applyAspectRatio = true)
fun Number.hspPwi(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.HEIGHT, inverter = Inverter.LH_TO_PW, ignoreMultiWindows = true)
fun Number.hspPwia(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.HEIGHT, inverter = Inverter.LH_TO_PW, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * WIDTH reads screenWidthDp, so the result changes when the device rotates.
 */
fun Number.wsp(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.WIDTH)
fun Number.wspa(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.WIDTH, applyAspectRatio = true)
fun Number.wspi(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.WIDTH, ignoreMultiWindows = true)
fun Number.wspia(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.WIDTH, ignoreMultiWindows = true, applyAspectRatio = true)

// wsp Inverters
fun Number.wspLh(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.WIDTH, inverter = Inverter.PW_TO_LH)
/**
 * PW_TO_LH switches width to height in landscape only.
 */
fun Number.wspLha(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.WIDTH, inverter = Inverter.PW_TO_LH, applyAspectRatio = true)
fun Number.wspLhi(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.WIDTH, inverter = Inverter.PW_TO_LH, ignoreMultiWindows = true)
fun Number.wspLhia(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.WIDTH, inverter = Inverter.PW_TO_LH, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * LW_TO_PH switches width to height in portrait only.
 */
fun Number.wspPh(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.WIDTH, inverter = Inverter.LW_TO_PH)
fun Number.wspPha(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.WIDTH, inverter = Inverter.LW_TO_PH, applyAspectRatio = true)
fun Number.wspPhi(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.WIDTH, inverter = Inverter.LW_TO_PH, ignoreMultiWindows = true)
fun Number.wspPhia(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.WIDTH, inverter = Inverter.LW_TO_PH, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Scales this value against the smallest screen width and returns it in physical pixels (px),
 * including the display density but without the user's font scale preference.
 *
 * @return The scaled pixel size accounting for system DPI density only.
 */
fun Number.sei(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false)

/**
 * Same as sei, plus aspect-ratio scaling; the user's font scale is never applied.
 */
fun Number.seia(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, applyAspectRatio = true)

fun Number.seii(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, ignoreMultiWindows = true)

fun Number.seiia(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, ignoreMultiWindows = true, applyAspectRatio = true)

// sei Inverters
fun Number.semPh(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_PH)
fun Number.semPha(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_PH, applyAspectRatio = true)
fun Number.semPhi(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_PH, ignoreMultiWindows = true)
fun Number.semPhia(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_PH, ignoreMultiWindows = true, applyAspectRatio = true)

fun Number.semLh(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_LH)
fun Number.semLha(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_LH, applyAspectRatio = true)
fun Number.semLhi(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_LH, ignoreMultiWindows = true)
fun Number.semLhia(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_LH, ignoreMultiWindows = true, applyAspectRatio = true)

fun Number.semPw(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_PW)
fun Number.semPwa(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_PW, applyAspectRatio = true)
fun Number.semPwi(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_PW, ignoreMultiWindows = true)
fun Number.semPwia(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_PW, ignoreMultiWindows = true, applyAspectRatio = true)

fun Number.semLw(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_LW)
fun Number.semLwa(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_LW, applyAspectRatio = true)
fun Number.semLwi(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_LW, ignoreMultiWindows = true)
fun Number.semLwia(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, fontScale = false, inverter = Inverter.SW_TO_LW, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Height-based px without the user's font scale: density only.
 */
fun Number.hei(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.HEIGHT, fontScale = false)
fun Number.heia(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.HEIGHT, fontScale = false, applyAspectRatio = true)
fun Number.heii(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.HEIGHT, fontScale = false, ignoreMultiWindows = true)
fun Number.heiia(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.HEIGHT, fontScale = false, ignoreMultiWindows = true, applyAspectRatio = true)

// hei Inverters
fun Number.hemLw(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.HEIGHT, fontScale = false, inverter = Inverter.PH_TO_LW)
fun Number.hemLwa(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.HEIGHT, fontScale = false, inverter = Inverter.PH_TO_LW, applyAspectRatio = true)
fun Number.hemLwi(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.HEIGHT, fontScale = false, inverter = Inverter.PH_TO_LW, ignoreMultiWindows = true)
fun Number.hemLwia(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.HEIGHT, fontScale = false, inverter = Inverter.PH_TO_LW, ignoreMultiWindows = true, applyAspectRatio = true)

fun Number.hemPw(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.HEIGHT, fontScale = false, inverter = Inverter.LH_TO_PW)
fun Number.hemPwa(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.HEIGHT, fontScale = false, inverter = Inverter.LH_TO_PW, applyAspectRatio = true)
fun Number.hemPwi(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.HEIGHT, fontScale = false, inverter = Inverter.LH_TO_PW, ignoreMultiWindows = true)
fun Number.hemPwia(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.HEIGHT, fontScale = false, inverter = Inverter.LH_TO_PW, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Width-based px without the user's font scale: density only.
 */
fun Number.wei(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.WIDTH, fontScale = false)
fun Number.weia(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.WIDTH, fontScale = false, applyAspectRatio = true)
fun Number.weii(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.WIDTH, fontScale = false, ignoreMultiWindows = true)
fun Number.weiia(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.WIDTH, fontScale = false, ignoreMultiWindows = true, applyAspectRatio = true)

// wei Inverters
fun Number.wemLh(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.WIDTH, fontScale = false, inverter = Inverter.PW_TO_LH)
fun Number.wemLha(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.WIDTH, fontScale = false, inverter = Inverter.PW_TO_LH, applyAspectRatio = true)
fun Number.wemLhi(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.WIDTH, fontScale = false, inverter = Inverter.PW_TO_LH, ignoreMultiWindows = true)
fun Number.wemLhia(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.WIDTH, fontScale = false, inverter = Inverter.PW_TO_LH, ignoreMultiWindows = true, applyAspectRatio = true)

fun Number.wemPh(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.WIDTH, fontScale = false, inverter = Inverter.LW_TO_PH)
fun Number.wemPha(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.WIDTH, fontScale = false, inverter = Inverter.LW_TO_PH, applyAspectRatio = true)
fun Number.wemPhi(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.WIDTH, fontScale = false, inverter = Inverter.LW_TO_PH, ignoreMultiWindows = true)
fun Number.wemPhia(context: Context): Float = toDynamicScaledSpPx(context, DpQualifier.WIDTH, fontScale = false, inverter = Inverter.LW_TO_PH, ignoreMultiWindows = true, applyAspectRatio = true)

// ------------------------------------------------------------------------------------------------
// Screen Orientation
// ------------------------------------------------------------------------------------------------

/**
 * Scales the receiver value based on screen orientation (rotation).
 *
 * @param context The Context.
 * @param rotationValue The value to scale for the matching orientation.
 * @param finalQualifierResolver The qualifier to use for the matching orientation. Defaults to [DpQualifier.SMALL_WIDTH].
 * @param orientation The orientation to check (LANDSCAPE or PORTRAIT).
 * @param fontScale Whether to apply font scale.
 * @param ignoreMultiWindows Whether to ignore multi-window.
 * @param applyAspectRatio Whether to apply aspect ratio scaling.
 * @param customSensitivityK If [applyAspectRatio] is true, sets a custom multiplier for the normalized aspect ratio term. Defaults to 0.0026666666 if null.
 * @return The scaled pixel size.
 */
@JvmOverloads
fun Number.sspRotate(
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
    // Any orientation other than LANDSCAPE or PORTRAIT never matches, so the receiver value is
    // used.
    val isTarget = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isTarget) {
        rotationValue.toDynamicScaledSpPx(context, finalQualifierResolver, fontScale, Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    } else {
        // The fallback always scales against SMALL_WIDTH; finalQualifierResolver applies only to
        // rotationValue when the orientation matches.
        this.toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, fontScale, Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }
}

@JvmOverloads
fun Number.hspRotate(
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
    val isTarget = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isTarget) {
        rotationValue.toDynamicScaledSpPx(context, finalQualifierResolver, fontScale, Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    } else {
        // The fallback always uses HEIGHT, regardless of finalQualifierResolver.
        this.toDynamicScaledSpPx(context, DpQualifier.HEIGHT, fontScale, Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }
}

@JvmOverloads
fun Number.wspRotate(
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
    val isTarget = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isTarget) {
        rotationValue.toDynamicScaledSpPx(context, finalQualifierResolver, fontScale, Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    } else {
        // The fallback always uses WIDTH, regardless of finalQualifierResolver.
        this.toDynamicScaledSpPx(context, DpQualifier.WIDTH, fontScale, Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }
}

// ------------------------------------------------------------------------------------------------
// UI Mode
// ------------------------------------------------------------------------------------------------

/**
 * Scales the receiver value based on the current UI mode type.
 *
 * @param context The Context.
 * @param modeValue The value to scale for the matching UI mode.
 * @param uiModeType The UI mode type to check.
 * @param finalQualifierResolver The qualifier to use for the matching UI mode. Defaults to [DpQualifier.SMALL_WIDTH].
 * @param fontScale Whether to apply font scale.
 * @param ignoreMultiWindows Whether to ignore multi-window.
 * @param applyAspectRatio Whether to apply aspect ratio scaling.
 * @param customSensitivityK If [applyAspectRatio] is true, sets a custom multiplier for the normalized aspect ratio term. Defaults to 0.0026666666 if null.
 * @return The scaled pixel size.
 */
@JvmOverloads
fun Number.sspMode(
    context: Context,
    modeValue: Number,
    uiModeType: UiModeType,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    // The UI mode comes from DimenCache's cached lookup rather than from the configuration read at
    // call time.
    val currentMode = DimenCache.getCachedUiModeType(context)
    return if (currentMode == uiModeType) {
        // A null resolver means the matching value is scaled against SMALL_WIDTH, the same axis as
        // the fallback.
        modeValue.toDynamicScaledSpPx(context, finalQualifierResolver ?: DpQualifier.SMALL_WIDTH, fontScale, Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    } else {
        this.toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, fontScale, Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }
}

@JvmOverloads
fun Number.hspMode(
    context: Context,
    modeValue: Number,
    uiModeType: UiModeType,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val currentMode = DimenCache.getCachedUiModeType(context)
    return if (currentMode == uiModeType) {
        modeValue.toDynamicScaledSpPx(context, finalQualifierResolver ?: DpQualifier.HEIGHT, fontScale, Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    } else {
        this.toDynamicScaledSpPx(context, DpQualifier.HEIGHT, fontScale, Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }
}

@JvmOverloads
fun Number.wspMode(
    context: Context,
    modeValue: Number,
    uiModeType: UiModeType,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val currentMode = DimenCache.getCachedUiModeType(context)
    return if (currentMode == uiModeType) {
        modeValue.toDynamicScaledSpPx(context, finalQualifierResolver ?: DpQualifier.WIDTH, fontScale, Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    } else {
        this.toDynamicScaledSpPx(context, DpQualifier.WIDTH, fontScale, Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }
}
// ------------------------------------------------------------------------------------------------
// SdpQualifier
// ------------------------------------------------------------------------------------------------

/**
 * Scales the receiver value based on a dp qualifier (smallestScreenWidthDp, screenWidthDp, or screenHeightDp).
 *
 * @param context The Context.
 * @param qualifiedValue The value to scale when the current qualifier value reaches [qualifierValue].
 * @param qualifierType The qualifier type (sw, w, or h).
 * @param qualifierValue The minimum dp qualifier value.
 * @param finalQualifierResolver The qualifier to use if the condition matches. Defaults to [DpQualifier.SMALL_WIDTH].
 * @param fontScale Whether to apply font scale.
 * @param ignoreMultiWindows Whether to ignore multi-window.
 * @param applyAspectRatio Whether to apply aspect ratio scaling.
 * @param customSensitivityK If [applyAspectRatio] is true, sets a custom multiplier for the normalized aspect ratio term. Defaults to 0.0026666666 if null.
 * @return The scaled pixel size.
 */
fun Number.sspQualifier(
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
    val currentQualifierValue = getQualifierValue(qualifierType, config)
    // The comparison is inclusive: with qualifierValue 600 and a current value of 600,
    // qualifiedValue is used.
    return if (currentQualifierValue >= qualifierValue.toFloat()) {
        qualifiedValue.toDynamicScaledSpPx(context, finalQualifierResolver ?: DpQualifier.SMALL_WIDTH, fontScale, Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    } else {
        this.toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, fontScale, Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }
}

fun Number.hspQualifier(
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
    val currentQualifierValue = getQualifierValue(qualifierType, config)
    return if (currentQualifierValue >= qualifierValue.toFloat()) {
        qualifiedValue.toDynamicScaledSpPx(context, finalQualifierResolver ?: DpQualifier.HEIGHT, fontScale, Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    } else {
        this.toDynamicScaledSpPx(context, DpQualifier.HEIGHT, fontScale, Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }
}

fun Number.wspQualifier(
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
    val currentQualifierValue = getQualifierValue(qualifierType, config)
    return if (currentQualifierValue >= qualifierValue.toFloat()) {
        qualifiedValue.toDynamicScaledSpPx(context, finalQualifierResolver ?: DpQualifier.WIDTH, fontScale, Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    } else {
        this.toDynamicScaledSpPx(context, DpQualifier.WIDTH, fontScale, Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }
}

// ------------------------------------------------------------------------------------------------
// Combined Screen + Qualifier
// ------------------------------------------------------------------------------------------------

/**
 * Scales the receiver value based on BOTH UI Mode and a dp qualifier.
 *
 * @param context The Context.
 * @param screenValue The value to scale if BOTH conditions are met.
 * @param uiModeType The required UI mode.
 * @param qualifierType The qualifier type (sw, w, or h).
 * @param qualifierValue The minimum dp qualifier value.
 * @param finalQualifierResolver The qualifier to use if BOTH conditions match. Defaults to [DpQualifier.SMALL_WIDTH].
 * @param fontScale Whether to apply font scale.
 * @param ignoreMultiWindows Whether to ignore multi-window.
 * @param applyAspectRatio Whether to apply aspect ratio scaling.
 * @param customSensitivityK If [applyAspectRatio] is true, sets a custom multiplier for the normalized aspect ratio term. Defaults to 0.0026666666 if null.
 * @return The scaled pixel size.
 */
fun Number.sspScreen(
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
    val isModeMatch = DimenCache.getCachedUiModeType(context) == uiModeType
    // Both checks are always evaluated. qualifiedValue applies only when the UI mode and the
    // qualifier threshold both match; otherwise the receiver is scaled.
    val isQualifierMatch = getQualifierValue(qualifierType, config) >= qualifierValue.toFloat()
    return if (isModeMatch && isQualifierMatch) {
        screenValue.toDynamicScaledSpPx(context, finalQualifierResolver ?: DpQualifier.SMALL_WIDTH, fontScale, Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    } else {
        this.toDynamicScaledSpPx(context, DpQualifier.SMALL_WIDTH, fontScale, Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }
}

fun Number.hspScreen(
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
    val isModeMatch = DimenCache.getCachedUiModeType(context) == uiModeType
    val isQualifierMatch = getQualifierValue(qualifierType, config) >= qualifierValue.toFloat()
    return if (isModeMatch && isQualifierMatch) {
        screenValue.toDynamicScaledSpPx(context, finalQualifierResolver ?: DpQualifier.HEIGHT, fontScale, Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    } else {
        this.toDynamicScaledSpPx(context, DpQualifier.HEIGHT, fontScale, Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }
}

fun Number.wspScreen(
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
    val isModeMatch = DimenCache.getCachedUiModeType(context) == uiModeType
    val isQualifierMatch = getQualifierValue(qualifierType, config) >= qualifierValue.toFloat()
    return if (isModeMatch && isQualifierMatch) {
        screenValue.toDynamicScaledSpPx(context, finalQualifierResolver ?: DpQualifier.WIDTH, fontScale, Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    } else {
        this.toDynamicScaledSpPx(context, DpQualifier.WIDTH, fontScale, Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }
}

internal fun calculateScaledSp(
    value: Float,
    config: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?,
    context: Context
): Float {
    val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val isPort = config.orientation == Configuration.ORIENTATION_PORTRAIT

    // Each inverter swaps the axis only in its own orientation and only when the incoming
    // qualifier matches its source axis. Otherwise the qualifier passes through unchanged, for
    // example SW_TO_PH in landscape keeps SMALL_WIDTH.
    val q = when (inverter) {
        Inverter.PH_TO_LW -> if (isLand && qualifier == DpQualifier.HEIGHT) DpQualifier.WIDTH else qualifier
        Inverter.PW_TO_LH -> if (isLand && qualifier == DpQualifier.WIDTH) DpQualifier.HEIGHT else qualifier
        Inverter.LH_TO_PW -> if (isPort && qualifier == DpQualifier.HEIGHT) DpQualifier.WIDTH else qualifier
        Inverter.LW_TO_PH -> if (isPort && qualifier == DpQualifier.WIDTH) DpQualifier.HEIGHT else qualifier
        Inverter.SW_TO_LH -> if (isLand && qualifier == DpQualifier.SMALL_WIDTH) DpQualifier.HEIGHT else qualifier
        Inverter.SW_TO_LW -> if (isLand && qualifier == DpQualifier.SMALL_WIDTH) DpQualifier.WIDTH else qualifier
        Inverter.SW_TO_PH -> if (isPort && qualifier == DpQualifier.SMALL_WIDTH) DpQualifier.HEIGHT else qualifier
        Inverter.SW_TO_PW -> if (isPort && qualifier == DpQualifier.SMALL_WIDTH) DpQualifier.WIDTH else qualifier
        Inverter.DEFAULT -> qualifier
    }

    // When the multi-window check reports the window as constrained, the raw value is returned
    // with no screen scaling. Callers still multiply it by density and, for px with font scale, by
    // font scale.
    if (ignoreMultiWindows) {
        if (DimenCalculationPlumbing.isMultiWindowConstrained(config, ignoreMultiWindows, context)) {
            return value
        }
    }
    
    // The plain smallest-width case is delegated to DimenCache
    if (q == DpQualifier.SMALL_WIDTH && inverter == Inverter.DEFAULT && customSensitivityK == null) {
        // Null is passed for the sensitivity because the condition above has already required
        // customSensitivityK to be null.
        return DimenCache.calculateRawScaling(value, applyAspectRatio, null)
    }

    // Any qualifier other than HEIGHT or WIDTH reads smallestScreenWidthDp.
    val currentValue = when (q) {
        DpQualifier.HEIGHT -> config.screenHeightDp.toFloat()
        DpQualifier.WIDTH -> config.screenWidthDp.toFloat()
        else -> config.smallestScreenWidthDp.toFloat()
    }

    // The reference width is 300 dp, so a value scales linearly with the chosen axis. For example
    // 16 at 360 dp gives 16 * 1.2 = 19.2, and at 300 dp it stays 16. The result is in dp-like
    // units; callers apply density and font scale afterwards.
    val mobileScaleFactor = currentValue * (1f / 300f)
    if (applyAspectRatio) {
        val k = customSensitivityK ?: 0.0026666666f
        // Aspect-ratio form is ((logAr * k + 1/300) * (currentValue - 300) + 1) * value. With a
        // log-normalized ratio of 0 it equals the plain value * currentValue / 300, for example 16
        // at 360 dp gives (0.2 + 1) * 16 = 19.2. A nonzero ratio adds logAr * k * (currentValue -
        // 300) * value on top. At exactly 300 dp the result is always the unscaled value.
        return ((DimenCache.currentLogNormalizedAr * k + 1f / 300f) * (currentValue - 300f) + 1f) * value
    }

    val currentScaledPx = value * mobileScaleFactor
    return currentScaledPx
}

// ------------------------------------------------------------------------------------------------
// Unified Core Scaling Function
// ------------------------------------------------------------------------------------------------

/**
 * Scales this value against the given qualifier and returns it in physical pixels (px).
 *
 * @param context The context for screen metrics.
 * @param qualifier The dimension axis (WIDTH, HEIGHT, etc.) to scale against.
 * @param fontScale Whether the user's font scale is applied on top of the display density.
 * @param inverter Optional inverter to swap axes based on orientation.
 * @param ignoreMultiWindows If true, freezes scaling in multi-window mode.
 * @param applyAspectRatio If true, applies aspect ratio scaling.
 * @param customSensitivityK If [applyAspectRatio] is true, sets a custom multiplier for the normalized aspect ratio term. Defaults to 0.0026666666 if null.
 * @return The scaled float (in pixels) value.
 */
@JvmOverloads
fun Number.toDynamicScaledSpPx(
    context: Context,
    qualifier: DpQualifier,
    fontScale: Boolean = true,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val value = this.toFloat()
    val resources = context.resources
    val config = resources.configuration

    val density = resources.displayMetrics.density

    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The key carries value, orientation, multi-window flag, qualifier, inverter, aspect flag,
    // value type and k. It does not carry density or font scale values, so those depend on the
    // partition chosen per activeMetrics below.
    val key = DimenCache.buildKey(
        value, isLandscape, ignoreMultiWindows,
        DimenCache.CalcType.SCALED, qualifier, inverter,
        applyAspectRatio, valueType, customSensitivityK
    )

    // activeMetrics selects both the cache partition and the metrics scope, so results for
    // different metrics never share a partition.
    val activeMetrics = DimenCache.metricsFor(context)

    // Disabled cache, keys holding a custom k, and keys flagged for bypass are computed directly
    // and never stored.
    if (!DimenCache.isEnabled || DimenCache.hasCustomSensitivityKey(key) || DimenCache.shouldBypassCache(key)) {
        val currentMetricsScope = DimenCache.metricsScope.get()
        // metricsScope is switched to activeMetrics only for the duration of the calculation and
        // restored in finally. A throwing calculation therefore still leaves the caller's scope in
        // place. When it already matches, the set and restore are skipped.
        return if (currentMetricsScope === activeMetrics) {
            // A non-positive font scale is treated as 1 so the result is never zeroed or flipped
            // in sign by it.
            calculateScaledSp(value, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context).let { if (fontScale) it * density * config.fontScale.let { s -> if (s > 0f) s else 1f } else it * density }
        } else {
            DimenCache.metricsScope.set(activeMetrics)
            try {
                calculateScaledSp(value, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context).let { if (fontScale) it * density * config.fontScale.let { s -> if (s > 0f) s else 1f } else it * density }
            } finally {
                DimenCache.metricsScope.set(currentMetricsScope)
            }
        }
    }

    // Reuse the fast partition only while it belongs to the current metrics
    var partition = DimenCache.fastPartition?.takeIf { it.first === activeMetrics }?.second
    // The fast partition is reused only while its metrics are the same instance as
    // activeMetrics. Otherwise the partition for these metrics is looked up and the pair is
    // replaced.
    if (partition == null) {
        partition = DimenCache.cacheFor(activeMetrics)
        DimenCache.fastPartition = activeMetrics to partition
    }
    // Slots are direct-mapped. Two keys can share one slot, so a stored entry counts as a hit only
    // when its key is equal.
    val currentSlot = DimenCache.slotFor(key)

    var entry = partition.entries.get(currentSlot)

    // A null entry or one holding another key is a miss. Storing the new result overwrites the
    // other key, and that overwrite is what gets counted as an eviction.
    if (entry == null || entry.key != key) {
        if (DimenCache.diagnosticsEnabled) DimenCache.missCount.increment()
        val currentMetricsScope = DimenCache.metricsScope.get()
        val scaledResult = if (currentMetricsScope === activeMetrics) {
            val rawScaledSp = calculateScaledSp(value, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
            if (fontScale) {
                val systemFontScale = config.fontScale
                // Guards against a zero or negative font scale, falling back to 1 (no user
                // scaling).
                val safeFontScale = if (systemFontScale > 0f) systemFontScale else 1f
                rawScaledSp * density * safeFontScale
            } else {
                rawScaledSp * density
            }
        } else {
            DimenCache.metricsScope.set(activeMetrics)
            try {
                val rawScaledSp = calculateScaledSp(value, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
                if (fontScale) {
                    val systemFontScale = config.fontScale
                    val safeFontScale = if (systemFontScale > 0f) systemFontScale else 1f
                    rawScaledSp * density * safeFontScale
                } else {
                    rawScaledSp * density
                }
            } finally {
                DimenCache.metricsScope.set(currentMetricsScope)
            }
        }

        // NaN or infinite results are returned to the caller but never stored, so a bad input is
        // recomputed on every call instead of being served from the cache.
        if (scaledResult.isFinite()) {
            if (DimenCache.diagnosticsEnabled && entry != null) {
                DimenCache.evictionCount.increment()
            }
            // The float is kept as raw bits and restored with Float.fromBits on a hit, so the
            // stored value comes back bit for bit.
            entry = DimenCache.CacheEntry(key, scaledResult.toRawBits())
            partition.entries.set(currentSlot, entry)
        }

        return scaledResult
    } else {
        // Hit and miss counters are touched only when diagnostics are on, so the normal path does
        // no counting.
        if (DimenCache.diagnosticsEnabled) DimenCache.hitCount.increment()
        return Float.fromBits(entry.valueBits)
    }
}

// ------------------------------------------------------------------------------------------------
// SP to SP (User Scalable Fonts)
// ------------------------------------------------------------------------------------------------

/**
 * Scales this value in scale-independent pixels (sp) against the given qualifier.
 *
 * When [fontScale] is `false`, the user's font scale is divided out of the result so that the
 * system's own sp scaling leaves the size unchanged.
 *
 * @param context The active UI `Context`.
 * @param qualifier The [DpQualifier] (e.g., SW, H, W) to base the calculation on.
 * @param fontScale Whether to keep the user's system font size preference.
 * @param inverter Optional inverter to swap axes based on orientation.
 * @param ignoreMultiWindows If true, freezes scaling in multi-window mode.
 * @param applyAspectRatio If true, applies aspect ratio scaling.
 * @param customSensitivityK If [applyAspectRatio] is true, sets a custom multiplier for the normalized aspect ratio term. Defaults to 0.0026666666 if null.
 * @return The scaled scale-independent pixel size.
 */
@JvmOverloads
fun Number.toDynamicScaledSp(
    context: Context,
    qualifier: DpQualifier,
    fontScale: Boolean = true,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    // This variant returns sp, not px: no density factor is applied here, since the system's sp
    // conversion supplies it.
    val value = this.toFloat()
    val config = context.resources.configuration

    // Distinct value types keep sp results apart from the px results of toDynamicScaledSpPx, even
    // when every other key field matches.
    val valueType = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        value, isLandscape, ignoreMultiWindows,
        DimenCache.CalcType.SCALED, qualifier, inverter,
        applyAspectRatio, valueType, customSensitivityK
    )

    val activeMetrics = DimenCache.metricsFor(context)

    if (!DimenCache.isEnabled || DimenCache.hasCustomSensitivityKey(key) || DimenCache.shouldBypassCache(key)) {
        val currentMetricsScope = DimenCache.metricsScope.get()
        return if (currentMetricsScope === activeMetrics) {
            val rawScaledSp = calculateScaledSp(value, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
            val systemFontScale = config.fontScale
            // Without font scale, the result is divided by the user's font scale so the system's
            // own sp multiplication cancels out. For example 19.2 with a scale of 1.3 becomes
            // about 14.77 sp, which renders as 19.2 dp. A non-positive scale skips the division
            // and avoids dividing by zero.
            if (!fontScale && systemFontScale > 0f) rawScaledSp / systemFontScale else rawScaledSp
        } else {
            DimenCache.metricsScope.set(activeMetrics)
            try {
                val rawScaledSp = calculateScaledSp(value, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
                val systemFontScale = config.fontScale
                if (!fontScale && systemFontScale > 0f) rawScaledSp / systemFontScale else rawScaledSp
            } finally {
                DimenCache.metricsScope.set(currentMetricsScope)
            }
        }
    }

    // Reuse the fast partition only while it belongs to the current metrics
    var partition = DimenCache.fastPartition?.takeIf { it.first === activeMetrics }?.second
    if (partition == null) {
        partition = DimenCache.cacheFor(activeMetrics)
        DimenCache.fastPartition = activeMetrics to partition
    }
    val currentSlot = DimenCache.slotFor(key)

    var entry = partition.entries.get(currentSlot)

    if (entry == null || entry.key != key) {
        if (DimenCache.diagnosticsEnabled) DimenCache.missCount.increment()
        val currentMetricsScope = DimenCache.metricsScope.get()
        val scaledResult = if (currentMetricsScope === activeMetrics) {
            val rawScaledSp = calculateScaledSp(value, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
            val systemFontScale = config.fontScale
            // Same font-scale cancellation as the bypass path. Both paths must stay identical, or
            // cached and uncached results for one key would differ.
            if (!fontScale && systemFontScale > 0f) rawScaledSp / systemFontScale else rawScaledSp
        } else {
            DimenCache.metricsScope.set(activeMetrics)
            try {
                val rawScaledSp = calculateScaledSp(value, config, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
                val systemFontScale = config.fontScale
                if (!fontScale && systemFontScale > 0f) rawScaledSp / systemFontScale else rawScaledSp
            } finally {
                DimenCache.metricsScope.set(currentMetricsScope)
            }
        }

        // Non-finite sp results are returned but not cached, matching the px variant.
        if (scaledResult.isFinite()) {
            if (DimenCache.diagnosticsEnabled && entry != null) {
                DimenCache.evictionCount.increment()
            }
            entry = DimenCache.CacheEntry(key, scaledResult.toRawBits())
            partition.entries.set(currentSlot, entry)
        }

        return scaledResult
    } else {
        if (DimenCache.diagnosticsEnabled) DimenCache.hitCount.increment()
        return Float.fromBits(entry.valueBits)
    }
}
