package com.caltario.dimens.dynamic.compose.diagonal

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

/**
 * 根据设备对角线对屏幕尺寸进行适配
 */
@Composable
fun Number.dgsspScreenPx(
    default: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    specified: Number,
    specifiedQualifier: DpQualifier? = null,
    isScale: Boolean = true,
    isLandscape: Boolean = false,
    isDashboardSpace: Boolean = false,
    customScreenInch: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // The stamp combines the layout stamp with the current density and is passed next to the key,
    // so a configuration or density change gives a different stamp.
    val stamp = spRememberStamp(configuration.layoutRememberStamp(context), density)
    val targetUiMode = uiModeType == getCurrentUiModeType()
    // Uses >=, so a qualifier value equal to the threshold counts as a match. For example, a value
    // of 600 with specified 600 selects default.
    val targetWidth = getQualifierValue(qualifier, configuration) >= specified.toFloat()
    // Only a matching UI mode together with a matching width selects default. Otherwise the
    // receiver's own number is adapted.
    val calcValue = if (targetUiMode && targetWidth) {
        default.toFloat()
    } else {
        this.toFloat()
    }
    // Outside the target screen the specified qualifier is ignored
    val finalSpecifiedQualifier = if (targetUiMode && targetWidth) {
        // A null specified qualifier falls back to SMALL_WIDTH.
        specifiedQualifier ?: DpQualifier.SMALL_WIDTH
    } else {
        DpQualifier.SMALL_WIDTH
    }
    // The value type is part of the cache key, so scaled, unscaled, sp and px results are cached
    // under separate keys.
    val valueType = if (isScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isOrientationLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The key holds both the device's actual orientation and the isLandscape request, so each
    // combination is cached separately.
    return rememberDiagonalSpPx(
        key = DimenCache.buildKey(
            calcValue, isOrientationLandscape, isLandscape, CalcType.DIAGONAL,
            finalSpecifiedQualifier, Inverter.DEFAULT, isDashboardSpace, valueType, customScreenInch
        ),
        stamp, context, density, calcValue, configuration, finalSpecifiedQualifier,
        Inverter.DEFAULT, isScale, isLandscape, isDashboardSpace, customScreenInch
    )
}

/**
 * 根据设备对角线对屏幕尺寸进行适配
 */
@Composable
fun TextUnit.dgsspScreen(
    default: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    specified: Number,
    specifiedQualifier: DpQualifier? = null,
    isScale: Boolean = true,
    isLandscape: Boolean = false,
    isDashboardSpace: Boolean = false,
    customScreenInch: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val stamp = spRememberStamp(configuration.layoutRememberStamp(context), density)
    val targetUiMode = uiModeType == getCurrentUiModeType()
    val targetWidth = getQualifierValue(qualifier, configuration) >= specified.toFloat()
    val calcValue = if (targetUiMode && targetWidth) {
        default.toFloat()
    } else {
        // Only the TextUnit's raw number is used, and its unit is dropped. For example, 14.sp and
        // 14.em both give 14f.
        value
    }
    // Unlike the Number variant, the specified qualifier applies even when the screen is not the
    // target.
    val finalSpecifiedQualifier = specifiedQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (isScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isOrientationLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberDiagonalSp(
        key = DimenCache.buildKey(
            calcValue, isOrientationLandscape, isLandscape, CalcType.DIAGONAL,
            finalSpecifiedQualifier, Inverter.DEFAULT, isDashboardSpace, valueType, customScreenInch
        ),
        stamp, context, density, calcValue, configuration, finalSpecifiedQualifier,
        Inverter.DEFAULT, isScale, isLandscape, isDashboardSpace, customScreenInch
    )
}

/**
 * 根据设备对角线对屏幕尺寸进行适配
 */
@Composable
fun TextUnit.dgsspScreenPx(
    default: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    specified: Number,
    specifiedQualifier: DpQualifier? = null,
    isScale: Boolean = true,
    isLandscape: Boolean = false,
    isDashboardSpace: Boolean = false,
    customScreenInch: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val stamp = spRememberStamp(configuration.layoutRememberStamp(context), density)
    val targetUiMode = uiModeType == getCurrentUiModeType()
    val targetWidth = getQualifierValue(qualifier, configuration) >= specified.toFloat()
    val calcValue = if (targetUiMode && targetWidth) {
        default.toFloat()
    } else {
        value
    }
    // Here too the specified qualifier applies whether or not the screen is the target.
    val finalSpecifiedQualifier = specifiedQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (isScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isOrientationLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberDiagonalSpPx(
        key = DimenCache.buildKey(
            calcValue, isOrientationLandscape, isLandscape, CalcType.DIAGONAL,
            finalSpecifiedQualifier, Inverter.DEFAULT, isDashboardSpace, valueType, customScreenInch
        ),
        stamp, context, density, calcValue, configuration, finalSpecifiedQualifier,
        Inverter.DEFAULT, isScale, isLandscape, isDashboardSpace, customScreenInch
    )
}

/**
 * 根据设备对角线对屏幕尺寸进行适配
 */
@Composable
fun TextUnit.dgsspScreenPlain(
    default: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    specified: Number,
    specifiedQualifier: DpQualifier? = null,
    isScale: Boolean = true,
    isLandscape: Boolean = false,
    isDashboardSpace: Boolean = false,
    customScreenInch: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val stamp = spRememberStamp(configuration.layoutRememberStamp(context), density)
    val targetUiMode = uiModeType == getCurrentUiModeType()
    val targetWidth = getQualifierValue(qualifier, configuration) >= specified.toFloat()
    // The target check is passed on instead of choosing calcValue here. The final pick between
    // default and the receiver happens inside rememberDiagonalSp.
    val isTarget = targetUiMode && targetWidth
    val finalSpecifiedQualifier = specifiedQualifier ?: DpQualifier.SMALL_WIDTH
    // calcValue and the cache key always come from default, never from the receiver. The receiver
    // reaches the callee only as the last argument.
    val calcValue = default.toFloat()
    val valueType = if (isScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isOrientationLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberDiagonalSp(
        key = DimenCache.buildKey(
            calcValue, isOrientationLandscape, isLandscape, CalcType.DIAGONAL,
            finalSpecifiedQualifier, Inverter.DEFAULT, isDashboardSpace, valueType, customScreenInch
        ),
        stamp, context, density, calcValue, configuration, finalSpecifiedQualifier,
        Inverter.DEFAULT, isScale, isLandscape, isDashboardSpace, customScreenInch,
        isTarget, this
    )
}

/**
 * 根据设备对角线对屏幕尺寸进行适配
 */
@Composable
fun TextUnit.dgsspScreenPlainPx(
    default: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    specified: Number,
    specifiedQualifier: DpQualifier? = null,
    isScale: Boolean = true,
    isLandscape: Boolean = false,
    isDashboardSpace: Boolean = false,
    customScreenInch: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val stamp = spRememberStamp(configuration.layoutRememberStamp(context), density)
    val targetUiMode = uiModeType == getCurrentUiModeType()
    val targetWidth = getQualifierValue(qualifier, configuration) >= specified.toFloat()
    // The result of the target check is passed on, and the receiver below is the fallback value.
    val isTarget = targetUiMode && targetWidth
    val finalSpecifiedQualifier = specifiedQualifier ?: DpQualifier.SMALL_WIDTH
    // As in dgsspScreenPlain, the key is built from default only.
    val calcValue = default.toFloat()
    val valueType = if (isScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isOrientationLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The fallback receiver is converted to pixels with the current density. Compose's
    // TextUnit.toPx accepts only sp units and throws for em or unspecified units.
    return rememberDiagonalSpPx(
        key = DimenCache.buildKey(
            calcValue, isOrientationLandscape, isLandscape, CalcType.DIAGONAL,
            finalSpecifiedQualifier, Inverter.DEFAULT, isDashboardSpace, valueType, customScreenInch
        ),
        stamp, context, density, calcValue, configuration, finalSpecifiedQualifier,
        Inverter.DEFAULT, isScale, isLandscape, isDashboardSpace, customScreenInch,
        isTarget, with(density) { this@dgsspScreenPlainPx.toPx() }
    )
}

/**
 * 根据设备对角线对屏幕尺寸进行适配
 */
@Composable
fun Number.dghspScreen(
    default: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    specified: Number,
    specifiedQualifier: DpQualifier? = null,
    isScale: Boolean = true,
    isLandscape: Boolean = false,
    isDashboardSpace: Boolean = false,
    customScreenInch: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val stamp = spRememberStamp(configuration.layoutRememberStamp(context), density)
    val targetUiMode = uiModeType == getCurrentUiModeType()
    val targetWidth = getQualifierValue(qualifier, configuration) >= specified.toFloat()
    val calcValue = if (targetUiMode && targetWidth) {
        default.toFloat()
    } else {
        this.toFloat()
    }
    // Outside the target screen the specified qualifier is ignored
    val finalSpecifiedQualifier = if (targetUiMode && targetWidth) {
        // This height variant falls back to HEIGHT instead of SMALL_WIDTH when no specified
        // qualifier is given.
        specifiedQualifier ?: DpQualifier.HEIGHT
    } else {
        // Outside the target screen the height qualifier is always used.
        DpQualifier.HEIGHT
    }
    val valueType = if (isScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isOrientationLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberDiagonalSp(
        key = DimenCache.buildKey(
            calcValue, isOrientationLandscape, isLandscape, CalcType.DIAGONAL,
            finalSpecifiedQualifier, Inverter.DEFAULT, isDashboardSpace, valueType, customScreenInch
        ),
        stamp, context, density, calcValue, configuration, finalSpecifiedQualifier,
        Inverter.DEFAULT, isScale, isLandscape, isDashboardSpace, customScreenInch
    )
}
