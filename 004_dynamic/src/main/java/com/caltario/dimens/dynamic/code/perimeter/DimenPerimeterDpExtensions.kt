package com.caltario.dimens.dynamic.code.perimeter

import android.content.Context
import android.content.res.Configuration
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCalculationPlumbing
import com.caltario.dimens.dynamic.perimeter.PerimeterFactors

private const val BASE_RATIO_STEP = 300f

/**
 * Perimeter px that switches to [rotationValue] when the device is in [orientation].
 *
 * On a match [rotationValue] is scaled with [finalQualifierResolver]; otherwise the receiver
 * is scaled on the smallest width.
 *
 * @receiver The fallback value in dp.
 * @param context Context used to read the configuration.
 * @param rotationValue Value used when the orientation matches.
 * @param finalQualifierResolver Qualifier used for [rotationValue].
 * @param orientation Orientation that selects [rotationValue].
 * @param ignoreMultiWindows Whether multi-window constraints are ignored.
 * @param applyAspectRatio Whether the aspect-ratio adjustment is applied.
 * @param customSensitivityK Optional sensitivity for the aspect-ratio adjustment.
 * @return The scaled value in px.
 */
@JvmOverloads
fun Number.prsdpRotate(
    context: Context,
    rotationValue: Number,
    finalQualifierResolver: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    // Orientation is read from the live configuration on each call; it is not cached.
    val currentOrientation = context.resources.configuration.orientation
    // Any Orientation other than LANDSCAPE or PORTRAIT never matches, so rotationValue is then
    // never used.
    val isMatchingRotation = when (orientation) {
        // An undefined device orientation equals neither constant, so it always selects the
        // receiver.
        Orientation.LANDSCAPE -> currentOrientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> currentOrientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isMatchingRotation) {
        // finalQualifierResolver applies only to rotationValue; the fallback branch always uses
        // smallest width.
        rotationValue.toDynamicPerimeterPx(context, finalQualifierResolver, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicPerimeterPx(context, DpQualifier.SMALL_WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Perimeter px that switches to [rotationValue] when the device is in [orientation].
 *
 * On a match [rotationValue] is scaled with [finalQualifierResolver]; otherwise the receiver
 * is scaled on the height.
 *
 * @receiver The fallback value in dp.
 * @param context Context used to read the configuration.
 * @param rotationValue Value used when the orientation matches.
 * @param finalQualifierResolver Qualifier used for [rotationValue].
 * @param orientation Orientation that selects [rotationValue].
 * @param ignoreMultiWindows Whether multi-window constraints are ignored.
 * @param applyAspectRatio Whether the aspect-ratio adjustment is applied.
 * @param customSensitivityK Optional sensitivity for the aspect-ratio adjustment.
 * @return The scaled value in px.
 */
@JvmOverloads
fun Number.prhdpRotate(
    context: Context,
    rotationValue: Number,
    finalQualifierResolver: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val currentOrientation = context.resources.configuration.orientation
    // Any Orientation other than LANDSCAPE or PORTRAIT never matches, and the fallback always uses
    // height.
    val isMatchingRotation = when (orientation) {
        Orientation.LANDSCAPE -> currentOrientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> currentOrientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isMatchingRotation) {
        rotationValue.toDynamicPerimeterPx(context, finalQualifierResolver, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicPerimeterPx(context, DpQualifier.HEIGHT, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Perimeter px that switches to [rotationValue] when the device is in [orientation].
 *
 * On a match [rotationValue] is scaled with [finalQualifierResolver]; otherwise the receiver
 * is scaled on the width.
 *
 * @receiver The fallback value in dp.
 * @param context Context used to read the configuration.
 * @param rotationValue Value used when the orientation matches.
 * @param finalQualifierResolver Qualifier used for [rotationValue].
 * @param orientation Orientation that selects [rotationValue].
 * @param ignoreMultiWindows Whether multi-window constraints are ignored.
 * @param applyAspectRatio Whether the aspect-ratio adjustment is applied.
 * @param customSensitivityK Optional sensitivity for the aspect-ratio adjustment.
 * @return The scaled value in px.
 */
@JvmOverloads
fun Number.prwdpRotate(
    context: Context,
    rotationValue: Number,
    finalQualifierResolver: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val currentOrientation = context.resources.configuration.orientation
    // Any Orientation other than LANDSCAPE or PORTRAIT never matches, and the fallback always uses
    // width.
    val isMatchingRotation = when (orientation) {
        Orientation.LANDSCAPE -> currentOrientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> currentOrientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isMatchingRotation) {
        rotationValue.toDynamicPerimeterPx(context, finalQualifierResolver, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicPerimeterPx(context, DpQualifier.WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Perimeter px that switches to [modeValue] when the current UI mode is [uiModeType].
 *
 * On a match [modeValue] is scaled with [finalQualifierResolver] (smallest width if null);
 * otherwise the receiver is scaled on the smallest width.
 *
 * @receiver The fallback value in dp.
 * @param context Context used to read the UI mode.
 * @param modeValue Value used when the UI mode matches.
 * @param uiModeType UI mode that selects [modeValue].
 * @param finalQualifierResolver Qualifier used for [modeValue].
 * @param ignoreMultiWindows Whether multi-window constraints are ignored.
 * @param applyAspectRatio Whether the aspect-ratio adjustment is applied.
 * @param customSensitivityK Optional sensitivity for the aspect-ratio adjustment.
 * @return The scaled value in px.
 */
@JvmOverloads
fun Number.prsdpMode(
    context: Context,
    modeValue: Number,
    uiModeType: UiModeType,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    // The UI mode comes from DimenCache's cached value rather than the configuration, compared by
    // plain equality with uiModeType.
    val predicateMatched = DimenCache.getCachedUiModeType(context) == uiModeType
    return if (predicateMatched) {
        // A null finalQualifierResolver falls back to smallest width, the same qualifier as the
        // non-matching branch.
        modeValue.toDynamicPerimeterPx(context, finalQualifierResolver ?: DpQualifier.SMALL_WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicPerimeterPx(context, DpQualifier.SMALL_WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Perimeter px that switches to [modeValue] when the current UI mode is [uiModeType].
 *
 * On a match [modeValue] is scaled with [finalQualifierResolver] (height if null);
 * otherwise the receiver is scaled on the height.
 *
 * @receiver The fallback value in dp.
 * @param context Context used to read the UI mode.
 * @param modeValue Value used when the UI mode matches.
 * @param uiModeType UI mode that selects [modeValue].
 * @param finalQualifierResolver Qualifier used for [modeValue].
 * @param ignoreMultiWindows Whether multi-window constraints are ignored.
 * @param applyAspectRatio Whether the aspect-ratio adjustment is applied.
 * @param customSensitivityK Optional sensitivity for the aspect-ratio adjustment.
 * @return The scaled value in px.
 */
@JvmOverloads
fun Number.prhdpMode(
    context: Context,
    modeValue: Number,
    uiModeType: UiModeType,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val predicateMatched = DimenCache.getCachedUiModeType(context) == uiModeType
    return if (predicateMatched) {
        // A null finalQualifierResolver falls back to height, matching the fallback branch.
        modeValue.toDynamicPerimeterPx(context, finalQualifierResolver ?: DpQualifier.HEIGHT, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicPerimeterPx(context, DpQualifier.HEIGHT, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Perimeter px that switches to [modeValue] when the current UI mode is [uiModeType].
 *
 * On a match [modeValue] is scaled with [finalQualifierResolver] (width if null);
 * otherwise the receiver is scaled on the width.
 *
 * @receiver The fallback value in dp.
 * @param context Context used to read the UI mode.
 * @param modeValue Value used when the UI mode matches.
 * @param uiModeType UI mode that selects [modeValue].
 * @param finalQualifierResolver Qualifier used for [modeValue].
 * @param ignoreMultiWindows Whether multi-window constraints are ignored.
 * @param applyAspectRatio Whether the aspect-ratio adjustment is applied.
 * @param customSensitivityK Optional sensitivity for the aspect-ratio adjustment.
 * @return The scaled value in px.
 */
@JvmOverloads
fun Number.prwdpMode(
    context: Context,
    modeValue: Number,
    uiModeType: UiModeType,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val predicateMatched = DimenCache.getCachedUiModeType(context) == uiModeType
    return if (predicateMatched) {
        // A null finalQualifierResolver falls back to width, matching the fallback branch.
        modeValue.toDynamicPerimeterPx(context, finalQualifierResolver ?: DpQualifier.WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicPerimeterPx(context, DpQualifier.WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Returns the smallest width, height or width in dp from [configuration], depending on [qualifier].
 */
fun getQualifierValue(qualifier: DpQualifier, configuration: android.content.res.Configuration): Float {
    // The when is exhaustive over DpQualifier, so a new qualifier value will not compile until a
    // branch is added. Configuration reports an undefined dimension as 0, which fails any positive
    // threshold in the qualifier functions.
    return when (qualifier) {
        DpQualifier.SMALL_WIDTH -> configuration.smallestScreenWidthDp.toFloat()
        DpQualifier.HEIGHT -> configuration.screenHeightDp.toFloat()
        DpQualifier.WIDTH -> configuration.screenWidthDp.toFloat()
    }
}

/**
 * Perimeter px on the smallest width.
 */
fun Number.prsdp(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.SMALL_WIDTH)

/**
 * Perimeter px on the smallest width with aspect-ratio adjustment.
 */
fun Number.prsdpa(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.SMALL_WIDTH, applyAspectRatio = true)

/**
 * Perimeter px on the smallest width, ignoring multi-window constraints.
 */
fun Number.prsdpi(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.SMALL_WIDTH, ignoreMultiWindows = true)

/**
 * Perimeter px on the smallest width, ignoring multi-window constraints, with aspect-ratio adjustment.
 */
fun Number.prsdpia(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.SMALL_WIDTH, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Perimeter px on the smallest width with the SW_TO_PH inverter.
 */
fun Number.prsdpPh(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_PH)

/**
 * Perimeter px on the smallest width with the SW_TO_PH inverter and aspect-ratio adjustment.
 */
fun Number.prsdpPha(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_PH, applyAspectRatio = true)

/**
 * Perimeter px on the smallest width with the SW_TO_PH inverter, ignoring multi-window constraints.
 */
fun Number.prsdpPhi(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_PH, ignoreMultiWindows = true)

/**
 * Perimeter px on the smallest width with the SW_TO_PH inverter, ignoring multi-window constraints, with aspect-ratio adjustment.
 */
fun Number.prsdpPhia(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_PH, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Perimeter px on the smallest width with the SW_TO_LH inverter.
 */
fun Number.prsdpLh(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_LH)

/**
 * Perimeter px on the smallest width with the SW_TO_LH inverter and aspect-ratio adjustment.
 */
fun Number.prsdpLha(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_LH, applyAspectRatio = true)

/**
 * Perimeter px on the smallest width with the SW_TO_LH inverter, ignoring multi-window constraints.
 */
fun Number.prsdpLhi(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_LH, ignoreMultiWindows = true)

/**
 * Perimeter px on the smallest width with the SW_TO_LH inverter, ignoring multi-window constraints, with aspect-ratio adjustment.
 */
fun Number.prsdpLhia(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_LH, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Perimeter px on the smallest width with the SW_TO_PW inverter.
 */
fun Number.prsdpPw(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_PW)

/**
 * Perimeter px on the smallest width with the SW_TO_PW inverter and aspect-ratio adjustment.
 */
fun Number.prsdpPwa(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_PW, applyAspectRatio = true)

/**
 * Perimeter px on the smallest width with the SW_TO_PW inverter, ignoring multi-window constraints.
 */
fun Number.prsdpPwi(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_PW, ignoreMultiWindows = true)

/**
 * Perimeter px on the smallest width with the SW_TO_PW inverter, ignoring multi-window constraints, with aspect-ratio adjustment.
 */
fun Number.prsdpPwia(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_PW, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Perimeter px on the smallest width with the SW_TO_LW inverter.
 */
fun Number.prsdpLw(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_LW)

/**
 * Perimeter px on the smallest width with the SW_TO_LW inverter and aspect-ratio adjustment.
 */
fun Number.prsdpLwa(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_LW, applyAspectRatio = true)

/**
 * Perimeter px on the smallest width with the SW_TO_LW inverter, ignoring multi-window constraints.
 */
fun Number.prsdpLwi(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_LW, ignoreMultiWindows = true)

/**
 * Perimeter px on the smallest width with the SW_TO_LW inverter, ignoring multi-window constraints, with aspect-ratio adjustment.
 */
fun Number.prsdpLwia(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.SMALL_WIDTH, inverter = Inverter.SW_TO_LW, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Perimeter px on the height.
 */
fun Number.prhdp(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.HEIGHT)

/**
 * Perimeter px on the height with aspect-ratio adjustment.
 */
fun Number.prhdpa(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.HEIGHT, applyAspectRatio = true)

/**
 * Perimeter px on the height, ignoring multi-window constraints.
 */
fun Number.prhdpi(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.HEIGHT, ignoreMultiWindows = true)

/**
 * Perimeter px on the height, ignoring multi-window constraints, with aspect-ratio adjustment.
 */
fun Number.prhdpia(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.HEIGHT, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Perimeter px on the height with the PH_TO_LW inverter.
 */
fun Number.prhdpLw(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.HEIGHT, inverter = Inverter.PH_TO_LW)

/**
 * Perimeter px on the height with the PH_TO_LW inverter and aspect-ratio adjustment.
 */
fun Number.prhdpLwa(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.HEIGHT, inverter = Inverter.PH_TO_LW, applyAspectRatio = true)

/**
 * Perimeter px on the height with the PH_TO_LW inverter, ignoring multi-window constraints.
 */
fun Number.prhdpLwi(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.HEIGHT, inverter = Inverter.PH_TO_LW, ignoreMultiWindows = true)

/**
 * Perimeter px on the height with the PH_TO_LW inverter, ignoring multi-window constraints, with aspect-ratio adjustment.
 */
fun Number.prhdpLwia(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.HEIGHT, inverter = Inverter.PH_TO_LW, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Perimeter px on the height with the LH_TO_PW inverter.
 */
fun Number.prhdpPw(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.HEIGHT, inverter = Inverter.LH_TO_PW)

/**
 * Perimeter px on the height with the LH_TO_PW inverter and aspect-ratio adjustment.
 */
fun Number.prhdpPwa(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.HEIGHT, inverter = Inverter.LH_TO_PW, applyAspectRatio = true)

/**
 * Perimeter px on the height with the LH_TO_PW inverter, ignoring multi-window constraints.
 */
fun Number.prhdpPwi(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.HEIGHT, inverter = Inverter.LH_TO_PW, ignoreMultiWindows = true)

/**
 * Perimeter px on the height with the LH_TO_PW inverter, ignoring multi-window constraints, with aspect-ratio adjustment.
 */
fun Number.prhdpPwia(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.HEIGHT, inverter = Inverter.LH_TO_PW, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Perimeter px on the width.
 */
fun Number.prwdp(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.WIDTH)

/**
 * Perimeter px on the width with aspect-ratio adjustment.
 */
fun Number.prwdpa(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.WIDTH, applyAspectRatio = true)

/**
 * Perimeter px on the width, ignoring multi-window constraints.
 */
fun Number.prwdpi(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.WIDTH, ignoreMultiWindows = true)

/**
 * Perimeter px on the width, ignoring multi-window constraints, with aspect-ratio adjustment.
 */
fun Number.prwdpia(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.WIDTH, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Perimeter px on the width with the PW_TO_LH inverter.
 */
fun Number.prwdpLh(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.WIDTH, inverter = Inverter.PW_TO_LH)

/**
 * Perimeter px on the width with the PW_TO_LH inverter and aspect-ratio adjustment.
 */
fun Number.prwdpLha(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.WIDTH, inverter = Inverter.PW_TO_LH, applyAspectRatio = true)

/**
 * Perimeter px on the width with the PW_TO_LH inverter, ignoring multi-window constraints.
 */
fun Number.prwdpLhi(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.WIDTH, inverter = Inverter.PW_TO_LH, ignoreMultiWindows = true)

/**
 * Perimeter px on the width with the PW_TO_LH inverter, ignoring multi-window constraints, with aspect-ratio adjustment.
 */
fun Number.prwdpLhia(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.WIDTH, inverter = Inverter.PW_TO_LH, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Perimeter px on the width with the LW_TO_PH inverter.
 */
fun Number.prwdpPh(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.WIDTH, inverter = Inverter.LW_TO_PH)

/**
 * Perimeter px on the width with the LW_TO_PH inverter and aspect-ratio adjustment.
 */
fun Number.prwdpPha(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.WIDTH, inverter = Inverter.LW_TO_PH, applyAspectRatio = true)

/**
 * Perimeter px on the width with the LW_TO_PH inverter, ignoring multi-window constraints.
 */
fun Number.prwdpPhi(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.WIDTH, inverter = Inverter.LW_TO_PH, ignoreMultiWindows = true)

/**
 * Perimeter px on the width with the LW_TO_PH inverter, ignoring multi-window constraints, with aspect-ratio adjustment.
 */
fun Number.prwdpPhia(context: Context): Float = this.toDynamicPerimeterPx(context, DpQualifier.WIDTH, inverter = Inverter.LW_TO_PH, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Perimeter px that switches to [qualifiedValue] when the [qualifierType] dimension is at least [qualifierValue] dp;
 * otherwise the receiver is scaled on the smallest width.
 */
fun Number.prsdpQualifier(
    context: Context,
    qualifiedValue: Number,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    // availableWidth holds whichever dimension qualifierType selects, not always the width. The
    // test is inclusive: with screenWidthDp 600 and qualifierValue 600 the qualified value is
    // used, and at 599 the receiver is.
    val availableWidth = getQualifierValue(qualifierType, context.resources.configuration)
    return if (availableWidth >= qualifierValue.toFloat()) {
        qualifiedValue.toDynamicPerimeterPx(context, finalQualifierResolver ?: DpQualifier.SMALL_WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicPerimeterPx(context, DpQualifier.SMALL_WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Perimeter px that switches to [qualifiedValue] when the [qualifierType] dimension is at least [qualifierValue] dp;
 * otherwise the receiver is scaled on the height.
 */
fun Number.prhdpQualifier(
    context: Context,
    qualifiedValue: Number,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    // availableWidth holds the dimension chosen by qualifierType, and the comparison is inclusive.
    val availableWidth = getQualifierValue(qualifierType, context.resources.configuration)
    return if (availableWidth >= qualifierValue.toFloat()) {
        qualifiedValue.toDynamicPerimeterPx(context, finalQualifierResolver ?: DpQualifier.HEIGHT, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicPerimeterPx(context, DpQualifier.HEIGHT, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Perimeter px that switches to [qualifiedValue] when the [qualifierType] dimension is at least [qualifierValue] dp;
 * otherwise the receiver is scaled on the width.
 */
fun Number.prwdpQualifier(
    context: Context,
    qualifiedValue: Number,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    // availableWidth holds the dimension chosen by qualifierType, and the comparison is inclusive.
    val availableWidth = getQualifierValue(qualifierType, context.resources.configuration)
    return if (availableWidth >= qualifierValue.toFloat()) {
        qualifiedValue.toDynamicPerimeterPx(context, finalQualifierResolver ?: DpQualifier.WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicPerimeterPx(context, DpQualifier.WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Perimeter px that switches to [screenValue] when both the UI mode is [uiModeType] and the
 * [qualifierType] dimension is at least [qualifierValue] dp; otherwise the receiver is scaled on the smallest width.
 */
fun Number.prsdpScreen(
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
    val predicateMatched = DimenCache.getCachedUiModeType(context) == uiModeType
    val availableWidth = getQualifierValue(qualifierType, context.resources.configuration)
    // Both the UI mode and the threshold must hold; if either fails, the receiver is scaled
    // instead.
    return if (predicateMatched && availableWidth >= qualifierValue.toFloat()) {
        screenValue.toDynamicPerimeterPx(context, finalQualifierResolver ?: DpQualifier.SMALL_WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicPerimeterPx(context, DpQualifier.SMALL_WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Perimeter px that switches to [screenValue] when both the UI mode is [uiModeType] and the
 * [qualifierType] dimension is at least [qualifierValue] dp; otherwise the receiver is scaled on the height.
 */
fun Number.prhdpScreen(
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
    val predicateMatched = DimenCache.getCachedUiModeType(context) == uiModeType
    val availableWidth = getQualifierValue(qualifierType, context.resources.configuration)
    // Both the UI mode and the inclusive threshold must hold, or the receiver is used.
    return if (predicateMatched && availableWidth >= qualifierValue.toFloat()) {
        screenValue.toDynamicPerimeterPx(context, finalQualifierResolver ?: DpQualifier.HEIGHT, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicPerimeterPx(context, DpQualifier.HEIGHT, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Perimeter px that switches to [screenValue] when both the UI mode is [uiModeType] and the
 * [qualifierType] dimension is at least [qualifierValue] dp; otherwise the receiver is scaled on the width.
 */
fun Number.prwdpScreen(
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
    val predicateMatched = DimenCache.getCachedUiModeType(context) == uiModeType
    val availableWidth = getQualifierValue(qualifierType, context.resources.configuration)
    // Both the UI mode and the inclusive threshold must hold, or the receiver is used.
    return if (predicateMatched && availableWidth >= qualifierValue.toFloat()) {
        screenValue.toDynamicPerimeterPx(context, finalQualifierResolver ?: DpQualifier.WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    } else {
        this.toDynamicPerimeterPx(context, DpQualifier.WIDTH, ignoreMultiWindows = ignoreMultiWindows, applyAspectRatio = applyAspectRatio, customSensitivityK = customSensitivityK)
    }
}

/**
 * Perimeter-scaled value in px.
 *
 * The value is multiplied by [PerimeterFactors.scale], optionally adjusted for the aspect ratio,
 * and converted to px with the display density. Results go through [DimenCache] when it is enabled.
 *
 * @receiver The base value in dp.
 */
@JvmOverloads
fun Number.toDynamicPerimeterPx(
    context: Context,
    qualifier: DpQualifier,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val value = this.toFloat()
    val configuration = context.resources.configuration
    // Density is read on every call, but on a cache hit the stored px value is returned without
    // using it.
    val displayDensity = context.resources.displayMetrics.density
    val isLandscape = configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE

    // Build the cache key
    val key = DimenCache.buildKey(
        value, isLandscape, ignoreMultiWindows,
        DimenCache.CalcType.PERIMETER, qualifier, inverter, applyAspectRatio,
        DimenCache.ValueType.PX, customSensitivityK
    )

    // Short-circuit disabled caches
    if (!DimenCache.isEnabled) {
        // With the cache disabled, nothing is read or written and no counters change.
        return calculatePerimeterDp(value, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context) * displayDensity
    }

    // Some calculation types bypass the cache, always or only for default parameters
    val calcTypeOrd = (key ushr 27).toInt() and 0xF
    // The calculation type sits in bits 27–30 of the key. toInt keeps the low 32 bits and the mask
    // keeps four, so at most sixteen types can be told apart.
    val isGuaranteedBypassType = calcTypeOrd == DimenCache.CT_PERCENT ||
            calcTypeOrd == DimenCache.CT_SCALED ||
            calcTypeOrd == DimenCache.CT_DENSITY ||
            calcTypeOrd == DimenCache.CT_DIAGONAL ||
            calcTypeOrd == DimenCache.CT_INTERPOLATED ||
            calcTypeOrd == DimenCache.CT_PERIMETER

    val isConditionalBypassType = calcTypeOrd == DimenCache.CT_POWER ||
            calcTypeOrd == DimenCache.CT_LOGARITHMIC

    // A key whose type is in neither bypass group always uses the cache, whatever its sign bit.
    val shouldBypassCache = if (!isGuaranteedBypassType && !isConditionalBypassType) {
        false
    } else if (key >= 0L) {
        if (isGuaranteedBypassType) {
            true
        } else {
            // Bits 6–7 of the key hold the qualifier ordinal, with room for four values. Bits 2–5
            // hold the inverter ordinal, with room for sixteen. A power or logarithmic key with
            // the sign bit clear skips the cache only for smallest width with the default
            // inverter.
            val keyQualifierOrd = ((key ushr 6) and 0x3L).toInt()
            val keyInverterOrd = ((key ushr 2) and 0xFL).toInt()
            keyQualifierOrd == DpQualifier.SMALL_WIDTH.ordinal &&
                    keyInverterOrd == Inverter.DEFAULT.ordinal
        }
    } else {
        val keyQualifierOrd = ((key ushr 6) and 0x3L).toInt()
        val keyInverterOrd = ((key ushr 2) and 0xFL).toInt()
        // A negative key, with bit 63 set, is read differently. Every bypass type, guaranteed or
        // conditional, then skips the cache only when the qualifier is smallest width, the
        // inverter is default and the 16-bit field in bits 8–23 is all ones.
        val sensitivityBits = (key ushr 8) and 0xFFFFL
        keyQualifierOrd == DpQualifier.SMALL_WIDTH.ordinal &&
                keyInverterOrd == Inverter.DEFAULT.ordinal &&
                sensitivityBits == 0xFFFFL
    }
    // A bypassed call computes directly and changes no hit, miss or eviction counter.
    if (shouldBypassCache) {
        return calculatePerimeterDp(value, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context) * displayDensity
    }

    // Initialisation happens only on the caching path. Disabled-cache and bypass calls return
    // before this point and never initialise DimenCache.
    if (!DimenCache.isInitializedFast) {
        DimenCache.init(context)
    }
    // The high 32 bits are folded into the low 32, then the upper half of that into the lower
    // half, so bits from the whole key reach the slot choice. Bits 9–10 of the result pick one of
    // four shards and bits 0–8 one of 512 slots. For example, mixed 0xA05 gives shard 1, slot 5.
    val h = (key xor (key ushr 32)).toInt()
    var mixed = h
    mixed = mixed xor (mixed ushr 16)
    val shard = DimenCache.shards[(mixed ushr 9) and 3]
    val index = mixed and 0x1FF

    val cachedKey = shard.keys[index]
    // Each slot holds one entry and the full 64-bit key is compared. Two keys that land in the
    // same slot therefore never return each other's value; they just keep replacing one another.
    val hitBits = if (cachedKey == key) synchronized(shard) {
        if (shard.keys[index] == key) shard.values[index] else null
    } else null
    if (hitBits != null) {
        if (DimenCache.diagnosticsEnabled) DimenCache.hitCount.increment()
        // Values are kept as raw float bits in an int array, so the read returns exactly the float
        // that was written.
        return Float.fromBits(hitBits)
    }

    if (DimenCache.diagnosticsEnabled) DimenCache.missCount.increment()
    // Example: 16 dp with a PerimeterFactors.scale of 1.2 and density 2.75 gives 16 × 1.2 × 2.75 =
    // 52.8 px, and that px value is what gets cached.
    val resultPx = calculatePerimeterDp(value, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context) * displayDensity

    // Store and persist, unless that would replace an aspect-ratio entry with a non-aspect-ratio one
    val currentCalcType = (key ushr 27).toInt() and 0xF
    val prevCalcType = if (cachedKey != 0L) (cachedKey ushr 27).toInt() and 0xF else -1
    val isNewAr = currentCalcType == DimenCache.CT_ASPECT_RATIO
    val isOldAr = cachedKey != 0L && prevCalcType == DimenCache.CT_ASPECT_RATIO

    // The slot is overwritten when its key is 0, when its current entry is not an aspect-ratio
    // entry, or when the new entry is one. An aspect-ratio entry is only ever replaced by another
    // aspect-ratio entry. When the store is skipped, the result is still returned but is neither
    // cached nor persisted.
    if (cachedKey == 0L || !isOldAr || isNewAr) {
        // Only replacing a nonzero key counts as an eviction; filling a slot whose key is 0 does
        // not.
        if (DimenCache.diagnosticsEnabled && cachedKey != 0L) {
            DimenCache.evictionCount.increment()
        }
        synchronized(shard) {
            shard.values[index] = resultPx.toRawBits()
            shard.keys[index] = key
        }
        // A save is requested after every store, so each miss that writes a slot also triggers
        // persistence.
        DimenCache.saveToPersistence(context)
    }

    return resultPx
}

/**
 * Scales [value] by [PerimeterFactors.scale], with optional aspect-ratio adjustment.
 * Returns [value] unchanged when the window is multi-window constrained.
 */
fun calculatePerimeterDp(
    value: Float,
    configuration: android.content.res.Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?,
    context: android.content.Context? = null
): Float {
    // If the window is multi-window constrained, return the base value
    if (DimenCalculationPlumbing.isMultiWindowConstrained(configuration, ignoreMultiWindows, context)) {
        // A multi-window constrained window gets the value unscaled and without aspect-ratio
        // adjustment. The px variant still multiplies by density, so 16 dp at density 2 becomes 32
        // px.
        return value
    }

    // 1. Scaled value using the perimeter scale factor
    var result = value * PerimeterFactors.scale

    // 2. Optional aspect ratio compensation scale factor
    if (applyAspectRatio) {
        // With a custom sensitivity k, the factor is 1 + k × currentLogNormalizedAr; for example,
        // k 0.1 with a log term of 0.5 gives 1.05. A k of 0 leaves the value unchanged, and
        // currentAspectRatioMul is used only when k is null. If k times the log term is -1 or
        // less, the factor, and so the result, becomes zero or negative.
        result *= if (customSensitivityK != null) {
            1.0f + (customSensitivityK * DimenCache.currentLogNormalizedAr)
        } else {
            DimenCache.currentAspectRatioMul
        }
    }
    return result
}

/**
 * Perimeter-scaled value in dp, cached like [toDynamicPerimeterPx].
 */
@JvmOverloads
fun Number.toDynamicPerimeterDp(
    context: Context,
    qualifier: DpQualifier,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val value = this.toFloat()
    val configuration = context.resources.configuration
    val isLandscape = configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE

    // The only key input that differs from the px variant is ValueType.DP instead of PX.
    val key = DimenCache.buildKey(
        value, isLandscape, ignoreMultiWindows,
        DimenCache.CalcType.PERIMETER, qualifier, inverter, applyAspectRatio,
        DimenCache.ValueType.DP, customSensitivityK
    )

    if (!DimenCache.isEnabled) {
        return calculatePerimeterDp(value, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
    }

    val calcTypeOrd = (key ushr 27).toInt() and 0xF
    val isGuaranteedBypassType = calcTypeOrd == DimenCache.CT_PERCENT ||
            calcTypeOrd == DimenCache.CT_SCALED ||
            calcTypeOrd == DimenCache.CT_DENSITY ||
            calcTypeOrd == DimenCache.CT_DIAGONAL ||
            calcTypeOrd == DimenCache.CT_INTERPOLATED ||
            calcTypeOrd == DimenCache.CT_PERIMETER

    val isConditionalBypassType = calcTypeOrd == DimenCache.CT_POWER ||
            calcTypeOrd == DimenCache.CT_LOGARITHMIC

    val shouldBypassCache = if (!isGuaranteedBypassType && !isConditionalBypassType) {
        false
    } else if (key >= 0L) {
        if (isGuaranteedBypassType) {
            true
        } else {
            val keyQualifierOrd = ((key ushr 6) and 0x3L).toInt()
            val keyInverterOrd = ((key ushr 2) and 0xFL).toInt()
            keyQualifierOrd == DpQualifier.SMALL_WIDTH.ordinal &&
                    keyInverterOrd == Inverter.DEFAULT.ordinal
        }
    } else {
        val keyQualifierOrd = ((key ushr 6) and 0x3L).toInt()
        val keyInverterOrd = ((key ushr 2) and 0xFL).toInt()
        val sensitivityBits = (key ushr 8) and 0xFFFFL
        keyQualifierOrd == DpQualifier.SMALL_WIDTH.ordinal &&
                keyInverterOrd == Inverter.DEFAULT.ordinal &&
                sensitivityBits == 0xFFFFL
    }
    if (shouldBypassCache) {
        return calculatePerimeterDp(value, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)
    }

    if (!DimenCache.isInitializedFast) {
        DimenCache.init(context)
    }
    // Same shard and slot selection as the px variant: bits 9–10 choose the shard and bits 0–8 the
    // slot.
    val h = (key xor (key ushr 32)).toInt()
    var mixed = h
    mixed = mixed xor (mixed ushr 16)
    val shard = DimenCache.shards[(mixed ushr 9) and 3]
    val index = mixed and 0x1FF

    val cachedKey = shard.keys[index]
    val hitBits = if (cachedKey == key) synchronized(shard) {
        if (shard.keys[index] == key) shard.values[index] else null
    } else null
    if (hitBits != null) {
        if (DimenCache.diagnosticsEnabled) DimenCache.hitCount.increment()
        return Float.fromBits(hitBits)
    }

    if (DimenCache.diagnosticsEnabled) DimenCache.missCount.increment()
    // No density multiplication here, so the cached value is in dp.
    val resultDp = calculatePerimeterDp(value, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, context)

    val currentCalcType = (key ushr 27).toInt() and 0xF
    val prevCalcType = if (cachedKey != 0L) (cachedKey ushr 27).toInt() and 0xF else -1
    val isNewAr = currentCalcType == DimenCache.CT_ASPECT_RATIO
    val isOldAr = cachedKey != 0L && prevCalcType == DimenCache.CT_ASPECT_RATIO

    // Same replacement rule as the px variant: an aspect-ratio entry is replaced only by another
    // aspect-ratio entry.
    if (cachedKey == 0L || !isOldAr || isNewAr) {
        if (DimenCache.diagnosticsEnabled && cachedKey != 0L) {
            DimenCache.evictionCount.increment()
        }
        synchronized(shard) {
            shard.values[index] = resultDp.toRawBits()
            shard.keys[index] = key
        }
        DimenCache.saveToPersistence(context)
    }

    return resultDp
}
