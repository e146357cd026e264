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
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

/**
 * Compose-specific extension for getting plain sp unit with dp override and pixel conversion.
 * 根据屏幕条件返回不同的 plain sp 值（Density 方式）并自动转换为像素
 *
 * @param fallbackSp Fallback sp value if condition is not met
 * @param targetSp Target sp value if condition is met
 * @param uiModeType The required UI mode type
 * @param dpType The dp qualifier type to check
 * @param dpValue The minimum dp value to satisfy the condition
 * @return Converted pixel value (plain version)
 */
@Composable
fun dwspScreenPlainPx(
    fallbackSp: TextUnit,
    targetSp: TextUnit,
    uiModeType: UiModeType,
    dpType: DpQualifier,
    dpValue: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Both the UI mode and the dp threshold must hold. If either one fails, fallbackSp is used.
    val isUiModeMatch = getCurrentUiModeType() == uiModeType
    // The comparison is inclusive, so a qualifier value equal to dpValue already selects targetSp.
    // dpValue is compared as a Float, so 600 and 600.0 behave the same.
    val isDpValueReached = getQualifierValue(dpType, configuration) >= dpValue.toFloat()

    return if (isUiModeMatch && isDpValueReached) {
        // Conversion uses the current density and its font scale. For example, at density 2 and
        // font scale 1, 16.sp becomes 32f.
        with(density) { targetSp.toPx() }
    } else {
        with(density) { fallbackSp.toPx() }
    }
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
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // This is false for any Orientation other than LANDSCAPE or PORTRAIT. It is also false when
    // the configuration reports an undefined orientation, so the default value wins in those
    // cases.
    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The key and the calculation are always built from rotatedSp, even when defaultSp ends up
    // being returned. The choice between them is made inside the helper from isCurrentOrientation.
    val inputValue = rotatedSp.toFloat()
    val useDpType = dpType
    // considerStatusBar selects the scaled or unscaled pixel value type and is also passed to the
    // calculation. Changing it changes both the key and the result.
    val valueType = if (considerStatusBar) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // isLand records the actual device orientation, not the target one. The same input therefore
    // gets separate cache entries in portrait and landscape. The font inverter is fixed to DEFAULT
    // for every density sp variant.
    val key = DimenCache.buildKey(
        value = inputValue,
        isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        accountForRoot = accountForRoot,
        calcType = DimenCache.CalcType.DENSITY,
        dpType = useDpType,
        fontInverter = Inverter.DEFAULT,
        considerRootPadding = considerRootPadding,
        valueType = valueType,
        textScale = textScale
    )
    // The stamp combines the layout stamp from configuration and context with the current density.
    // It is handed to the remember helper together with the key.
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // The last two arguments let the helper return the default directly. That default is already
    // converted to pixels here with the current density, so it never goes through the
    // rotated-value calculation.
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
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Whichever value is chosen, it goes through the same density calculation, unlike
    // dhspRotatePlain, which returns defaultSp unchanged. Only the number of defaultSp is read, so
    // 14.sp contributes 14f.
    val inputValue = if (isCurrentOrientation) rotatedSp.toFloat() else defaultSp.value
    // Here the caller's dpType is kept in both orientations, unlike the Number overload of
    // dhspRotatePx.
    val useDpType = dpType
    val valueType = if (considerStatusBar) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(
        value = inputValue,
        isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        accountForRoot = accountForRoot,
        calcType = DimenCache.CalcType.DENSITY,
        dpType = useDpType,
        fontInverter = Inverter.DEFAULT,
        considerRootPadding = considerRootPadding,
        valueType = valueType,
        textScale = textScale
    )
    // A change in layout or density produces a different stamp than the key alone would reflect.
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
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
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Only the numeric part of defaultSp is used, so the default is scaled by the density
    // calculation rather than converted with toPx.
    val inputValue = if (isCurrentOrientation) rotatedSp.toFloat() else defaultSp.value
    val useDpType = dpType
    val valueType = if (considerStatusBar) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(
        value = inputValue,
        isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        accountForRoot = accountForRoot,
        calcType = DimenCache.CalcType.DENSITY,
        dpType = useDpType,
        fontInverter = Inverter.DEFAULT,
        considerRootPadding = considerRootPadding,
        valueType = valueType,
        textScale = textScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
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
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // For example, with the LANDSCAPE target on a portrait device, defaultSp is used with the
    // height qualifier, whatever dpType was passed.
    val inputValue = if (isCurrentOrientation) rotatedSp.toFloat() else defaultSp.toFloat()
    // Outside the target orientation the height qualifier is always used
    val useDpType = if (isCurrentOrientation) dpType else DpQualifier.HEIGHT
    val valueType = if (considerStatusBar) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(
        value = inputValue,
        isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        accountForRoot = accountForRoot,
        calcType = DimenCache.CalcType.DENSITY,
        dpType = useDpType,
        fontInverter = Inverter.DEFAULT,
        considerRootPadding = considerRootPadding,
        valueType = valueType,
        textScale = textScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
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
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The key is built from rotatedSp in both orientations. defaultSp is handed over unchanged and
    // returned as is when the orientation does not match.
    val inputValue = rotatedSp.toFloat()
    val useDpType = dpType
    val valueType = if (considerStatusBar) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(
        value = inputValue,
        isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        accountForRoot = accountForRoot,
        calcType = DimenCache.CalcType.DENSITY,
        dpType = useDpType,
        fontInverter = Inverter.DEFAULT,
        considerRootPadding = considerRootPadding,
        valueType = valueType,
        textScale = textScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // The last two arguments let the helper skip the calculated value and return defaultSp outside
    // the target orientation.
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
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Both numbers are plain values, so the default is scaled exactly like the rotated value.
    val inputValue = if (isCurrentOrientation) rotatedSp.toFloat() else defaultSp.toFloat()
    // Outside the target orientation the width qualifier is always used
    val useDpType = if (isCurrentOrientation) dpType else DpQualifier.WIDTH
    // Pixel value types are used here, so the key never collides with the sp-returning variants
    // for the same input.
    val valueType = if (considerStatusBar) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(
        value = inputValue,
        isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        accountForRoot = accountForRoot,
        calcType = DimenCache.CalcType.DENSITY,
        dpType = useDpType,
        fontInverter = Inverter.DEFAULT,
        considerRootPadding = considerRootPadding,
        valueType = valueType,
        textScale = textScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberDensitySpPx(
        key, stamp, context, density,
        inputValue, configuration, useDpType, Inverter.DEFAULT,
        considerStatusBar, accountForRoot, considerRootPadding, textScale
    )
}
