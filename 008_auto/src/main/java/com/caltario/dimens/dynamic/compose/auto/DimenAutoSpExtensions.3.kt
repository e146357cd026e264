package com.caltario.dimens.dynamic.compose.auto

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

// Uses altValue only when the UI mode matches and the qualifier reaches the given number.
@Composable
fun awspScreenPlainPx(
    value: TextUnit,
    altValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number,
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val orientationValue = getCurrentUiModeType()

    val isOrientationMatch = orientationValue == type
    val isMinSmallerThanNumber =
        getQualifierValue(qualifier, configuration) >= number.toFloat()

    // altValue is used only when the current UI mode equals type and the qualifier's value is at
    // least number. For example, a qualifier value of 600 with number 600 picks altValue, while
    // 599 picks value.
    return if (isOrientationMatch && isMinSmallerThanNumber) {
        // Both branches convert with the current density, so the result is in pixels for this
        // screen.
        with(density) { altValue.toPx() }
    } else {
        with(density) { value.toPx() }
    }
}

/**
 * Picks rotatedNumber and qualifier while the screen is in the given orientation. Otherwise it
 * scales number against HEIGHT and returns the result in pixels.
 */
@Composable
fun ahspRotatePx(
    number: Number,
    rotatedNumber: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    enableScale: Boolean = true,
    enableUiModeScale: Boolean = false,
    freezeWhenLargestFont: Boolean = false,
    largestFont: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The rotated value applies only while the screen is in the given orientation.
    val isRotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val valueNum = if (isRotate) rotatedNumber.toFloat() else number.toFloat()
    // The passed qualifier applies only while rotated. Otherwise HEIGHT is used whatever qualifier
    // was given.
    val valueDpQualifier = if (isRotate) qualifier else DpQualifier.HEIGHT
    val valueType = if (enableScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }

    val layoutRememberStamp = layoutRememberStamp(configuration, context)
    // The sp stamp builds on the layout stamp plus density. A change in either one makes the
    // remembered value recalculate.
    val spRememberStamp = spRememberStamp(layoutRememberStamp, density)
    // The key holds the chosen number, the qualifier and the value type. Rotated and unrotated
    // results therefore get separate entries, and so do scaled and unscaled ones.
    val cacheKey = DimenCache.buildKey(
        valueNum,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableUiModeScale,
        DimenCache.CalcType.AUTO,
        valueDpQualifier,
        Inverter.DEFAULT,
        freezeWhenLargestFont,
        valueType,
        largestFont,
    )
    return rememberAutoSpPx(
        cacheKey,
        spRememberStamp,
        context,
        density,
        valueNum,
        configuration,
        valueDpQualifier,
        Inverter.DEFAULT,
        enableScale,
        enableUiModeScale,
        freezeWhenLargestFont,
        largestFont,
    )
}

/**
 * While rotated, number is scaled. Otherwise the raw number inside value is scaled. Both go
 * through the same qualifier, and the result is a TextUnit.
 */
@Composable
fun ahspRotate(
    value: TextUnit,
    number: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    enableScale: Boolean = true,
    enableUiModeScale: Boolean = false,
    freezeWhenLargestFont: Boolean = false,
    largestFont: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isRotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // value.value is the bare number of the TextUnit, so a value of 14.sp feeds 14f into the same
    // auto scaling as number.
    val valueNum = if (isRotate) number.toFloat() else value.value
    val valueType = if (enableScale) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }

    val layoutRememberStamp = layoutRememberStamp(configuration, context)
    val spRememberStamp = spRememberStamp(layoutRememberStamp, density)
    val cacheKey = DimenCache.buildKey(
        valueNum,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableUiModeScale,
        DimenCache.CalcType.AUTO,
        qualifier,
        Inverter.DEFAULT,
        freezeWhenLargestFont,
        valueType,
        largestFont,
    )
    return rememberAutoSp(
        cacheKey,
        spRememberStamp,
        context,
        density,
        valueNum,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        enableScale,
        enableUiModeScale,
        freezeWhenLargestFont,
        largestFont,
    )
}

/**
 * This works the same as ahspRotate but returns pixels, using the SP_PX value types.
 */
@Composable
fun ahspRotatePx(
    value: TextUnit,
    number: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    enableScale: Boolean = true,
    enableUiModeScale: Boolean = false,
    freezeWhenLargestFont: Boolean = false,
    largestFont: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isRotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val valueNum = if (isRotate) number.toFloat() else value.value
    val valueType = if (enableScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }

    val layoutRememberStamp = layoutRememberStamp(configuration, context)
    val spRememberStamp = spRememberStamp(layoutRememberStamp, density)
    val cacheKey = DimenCache.buildKey(
        valueNum,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableUiModeScale,
        DimenCache.CalcType.AUTO,
        qualifier,
        Inverter.DEFAULT,
        freezeWhenLargestFont,
        valueType,
        largestFont,
    )
    return rememberAutoSpPx(
        cacheKey,
        spRememberStamp,
        context,
        density,
        valueNum,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        enableScale,
        enableUiModeScale,
        freezeWhenLargestFont,
        largestFont,
    )
}

/**
 * Only number is scaled and keyed. isRotate and the plain value are handed on to rememberAutoSp
 * along with it.
 */
@Composable
fun ahspRotatePlain(
    value: TextUnit,
    number: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    enableScale: Boolean = true,
    enableUiModeScale: Boolean = false,
    freezeWhenLargestFont: Boolean = false,
    largestFont: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isRotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // This is number even when the screen is not rotated. The choice against value is left to
    // rememberAutoSp through isRotate.
    val valueNum = number.toFloat()
    val valueType = if (enableScale) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }

    val layoutRememberStamp = layoutRememberStamp(configuration, context)
    val spRememberStamp = spRememberStamp(layoutRememberStamp, density)
    val cacheKey = DimenCache.buildKey(
        valueNum,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableUiModeScale,
        DimenCache.CalcType.AUTO,
        qualifier,
        Inverter.DEFAULT,
        freezeWhenLargestFont,
        valueType,
        largestFont,
    )
    return rememberAutoSp(
        cacheKey,
        spRememberStamp,
        context,
        density,
        valueNum,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        enableScale,
        enableUiModeScale,
        freezeWhenLargestFont,
        largestFont,
        isRotate,
        value,
    )
}

/**
 * This is the pixel form of ahspRotatePlain. The plain value is passed on already converted to
 * pixels.
 */
@Composable
fun ahspRotatePlainPx(
    value: TextUnit,
    number: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    enableScale: Boolean = true,
    enableUiModeScale: Boolean = false,
    freezeWhenLargestFont: Boolean = false,
    largestFont: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isRotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val valueNum = number.toFloat()
    val valueType = if (enableScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }

    val layoutRememberStamp = layoutRememberStamp(configuration, context)
    val spRememberStamp = spRememberStamp(layoutRememberStamp, density)
    val cacheKey = DimenCache.buildKey(
        valueNum,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableUiModeScale,
        DimenCache.CalcType.AUTO,
        qualifier,
        Inverter.DEFAULT,
        freezeWhenLargestFont,
        valueType,
        largestFont,
    )
    return rememberAutoSpPx(
        cacheKey,
        spRememberStamp,
        context,
        density,
        valueNum,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        enableScale,
        enableUiModeScale,
        freezeWhenLargestFont,
        largestFont,
        isRotate,
        with(density) {
            // The conversion uses the current density, which matches the units of the scaled
            // result.
            value.toPx()
        },
    )
}

/**
 * Picks rotatedNumber and qualifier while the screen is in the given orientation. Otherwise it
 * scales number against WIDTH and returns the result in pixels.
 */
@Composable
fun awspRotatePx(
    number: Number,
    rotatedNumber: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    enableScale: Boolean = true,
    enableUiModeScale: Boolean = false,
    freezeWhenLargestFont: Boolean = false,
    largestFont: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isRotate = when (orientation) {
        // Orientation values other than LANDSCAPE and PORTRAIT never count as rotated.
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val valueNum = if (isRotate) rotatedNumber.toFloat() else number.toFloat()
    // The passed qualifier applies only while rotated. Otherwise WIDTH is used whatever qualifier
    // was given.
    val valueDpQualifier = if (isRotate) qualifier else DpQualifier.WIDTH
    val valueType = if (enableScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }

    val layoutRememberStamp = layoutRememberStamp(configuration, context)
    val spRememberStamp = spRememberStamp(layoutRememberStamp, density)
    val cacheKey = DimenCache.buildKey(
        valueNum,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableUiModeScale,
        DimenCache.CalcType.AUTO,
        valueDpQualifier,
        Inverter.DEFAULT,
        freezeWhenLargestFont,
        valueType,
        largestFont,
    )
    return rememberAutoSpPx(
        cacheKey,
        spRememberStamp,
        context,
        density,
        valueNum,
        configuration,
        valueDpQualifier,
        Inverter.DEFAULT,
        enableScale,
        enableUiModeScale,
        freezeWhenLargestFont,
        largestFont,
    )
}
