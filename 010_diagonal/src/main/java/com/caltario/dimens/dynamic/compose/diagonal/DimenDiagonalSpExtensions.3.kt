package com.caltario.dimens.dynamic.compose.diagonal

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
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// Uses screenValue when the UI mode matches and the qualifier reaches the threshold,
// otherwise the receiver, both converted to px.
@Composable
fun TextUnit.dgwspScreenPlainPx(
    screenValue: TextUnit,
    targetUiModeType: UiModeType,
    qualifier: DpQualifier,
    minQualifierThreshold: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isUiModeMatch = currentUiModeType == targetUiModeType
    // Example: a threshold of 600 matches a qualifier value of exactly 600. Any Number threshold
    // is compared as Float.
    val isQualifierMatch = getQualifierValue(qualifier, configuration) >= minQualifierThreshold.toFloat()

    return with(density) {
        // screenValue is used only when both conditions hold. If either fails, the receiver is
        // converted instead.
        if (isUiModeMatch && isQualifierMatch) screenValue.toPx()
        else this@dgwspScreenPlainPx.toPx()
    }
}

@Composable
fun Number.dghspRotatePx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    isClamp: Boolean = false,
    isRoundLimit: Boolean = false,
    intelligentRoundingThreshold: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // Rotation applies when the current screen orientation matches the requested one
    val needRotate = when (orientation) {
        // Any Orientation other than LANDSCAPE or PORTRAIT falls to else and disables rotation.
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Example: 16.dghspRotatePx(20) computes from 20 in landscape and from 16 otherwise.
    val compensatedSpValue = if (needRotate) rotationValue.toFloat() else this.toFloat()

    // When no rotation applies, the qualifier passed in is ignored and HEIGHT is used, so only the
    // rotated value honours a custom qualifier.
    val qualifierToUse = if (needRotate) qualifier else DpQualifier.HEIGHT

    // Px-returning functions use the SP_PX types. This keeps their cache entries apart from
    // TextUnit results for the same number.
    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    // The inverter is fixed here, yet it is still part of the key and the calculation.
    val inverter = Inverter.DEFAULT

    // The key carries the actual landscape flag, the effective value and the effective qualifier,
    // so rotated and unrotated results never share a cache entry.
    val key = DimenCache.buildKey(
        compensatedSpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isClamp,
        DimenCache.CalcType.DIAGONAL,
        qualifierToUse,
        inverter,
        isRoundLimit,
        valueType,
        intelligentRoundingThreshold
    )

    // The stamp is built from configuration, context and density and passed with the key. The
    // remembered result is therefore tied to those inputs as well as to the key.
    val spStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberDiagonalSpPx(
        key, spStamp, context, density, compensatedSpValue,
        configuration, qualifierToUse, inverter,
        fontScale, isClamp, isRoundLimit, intelligentRoundingThreshold
    )
}

@Composable
fun TextUnit.dghspRotate(
    value: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    isClamp: Boolean = false,
    isRoundLimit: Boolean = false,
    intelligentRoundingThreshold: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // Same rule as the Number overload. An undefined configuration orientation matches neither
    // case, so it never rotates.
    val needRotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Only the numeric part of the receiver is read, and its unit is dropped. Example: with no
    // rotation, 14.sp feeds 14 into the calculation.
    val compensatedSpValue = if (needRotate) value.toFloat() else this.value

    // TextUnit-returning functions use the SP types, which keeps them apart from the px results.
    val valueType = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val inverter = Inverter.DEFAULT

    // Unlike the Number overload, the qualifier is not reset to HEIGHT when no rotation applies.
    // It is keyed as passed in both orientations.
    val key = DimenCache.buildKey(
        compensatedSpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isClamp,
        DimenCache.CalcType.DIAGONAL,
        qualifier,
        inverter,
        isRoundLimit,
        valueType,
        intelligentRoundingThreshold
    )

    val spStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberDiagonalSp(
        key, spStamp, context, density, compensatedSpValue,
        configuration, qualifier, inverter,
        fontScale, isClamp, isRoundLimit, intelligentRoundingThreshold
    )
}

@Composable
fun TextUnit.dghspRotatePx(
    value: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    isClamp: Boolean = false,
    isRoundLimit: Boolean = false,
    intelligentRoundingThreshold: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val needRotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val compensatedSpValue = if (needRotate) value.toFloat() else this.value

    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val inverter = Inverter.DEFAULT

    val key = DimenCache.buildKey(
        compensatedSpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isClamp,
        DimenCache.CalcType.DIAGONAL,
        qualifier,
        inverter,
        isRoundLimit,
        valueType,
        intelligentRoundingThreshold
    )

    val spStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberDiagonalSpPx(
        key, spStamp, context, density, compensatedSpValue,
        configuration, qualifier, inverter,
        fontScale, isClamp, isRoundLimit, intelligentRoundingThreshold
    )
}

// When the orientation matches, the receiver is returned as is instead of the scaled value.
@Composable
fun TextUnit.dghspRotatePlain(
    value: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    isClamp: Boolean = false,
    isRoundLimit: Boolean = false,
    intelligentRoundingThreshold: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val needRotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The scaled value is always computed from value. needRotate and the receiver go to
    // rememberDiagonalSp, which picks between them.
    val compensatedSpValue = value.toFloat()

    val valueType = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val inverter = Inverter.DEFAULT

    val key = DimenCache.buildKey(
        compensatedSpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isClamp,
        DimenCache.CalcType.DIAGONAL,
        qualifier,
        inverter,
        isRoundLimit,
        valueType,
        intelligentRoundingThreshold
    )

    val spStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberDiagonalSp(
        key, spStamp, context, density, compensatedSpValue,
        configuration, qualifier, inverter,
        fontScale, isClamp, isRoundLimit, intelligentRoundingThreshold,
        needRotate, this
    )
}

// When the orientation matches, the receiver converted to px is returned instead of the scaled value.
@Composable
fun TextUnit.dghspRotatePlainPx(
    value: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    isClamp: Boolean = false,
    isRoundLimit: Boolean = false,
    intelligentRoundingThreshold: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val needRotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val compensatedSpValue = value.toFloat()

    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val inverter = Inverter.DEFAULT

    val key = DimenCache.buildKey(
        compensatedSpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isClamp,
        DimenCache.CalcType.DIAGONAL,
        qualifier,
        inverter,
        isRoundLimit,
        valueType,
        intelligentRoundingThreshold
    )

    val spStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberDiagonalSpPx(
        key, spStamp, context, density, compensatedSpValue,
        configuration, qualifier, inverter,
        fontScale, isClamp, isRoundLimit, intelligentRoundingThreshold,
        needRotate, with(density) { this@dghspRotatePlainPx.toPx() }
    )
}

@Composable
fun Number.dgwspRotatePx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    isClamp: Boolean = false,
    isRoundLimit: Boolean = false,
    intelligentRoundingThreshold: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val needRotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val compensatedSpValue = if (needRotate) rotationValue.toFloat() else this.toFloat()

    // Same fallback as the height variant, but to WIDTH: a custom qualifier only takes effect
    // while rotated.
    val qualifierToUse = if (needRotate) qualifier else DpQualifier.WIDTH

    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val inverter = Inverter.DEFAULT

    val key = DimenCache.buildKey(
        compensatedSpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isClamp,
        DimenCache.CalcType.DIAGONAL,
        qualifierToUse,
        inverter,
        isRoundLimit,
        valueType,
        intelligentRoundingThreshold
    )

    val spStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberDiagonalSpPx(
        key, spStamp, context, density, compensatedSpValue,
        configuration, qualifierToUse, inverter,
        fontScale, isClamp, isRoundLimit, intelligentRoundingThreshold
    )
}
