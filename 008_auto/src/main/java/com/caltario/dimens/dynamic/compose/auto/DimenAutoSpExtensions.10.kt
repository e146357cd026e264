package com.caltario.dimens.dynamic.compose.auto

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

// The functions here compute a size from the current configuration and remember it.

@Composable
fun Number.asspScreenPx(
    customValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    resizedQualifier: DpQualifier? = null,
    scaleFontSize: Boolean = true,
    useConcave: Boolean = false,
    checkOrientation: Boolean = false,
    reverseScale: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentValue = this.toFloat()
    val currentUiModeType = getCurrentUiModeType()
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    // The custom value applies only when the current UI mode equals uiMode and the qualifier value
    // reaches the threshold (equal counts). For example, with threshold 600 and a smallest width
    // of 720 the custom value is used, and at 599 the receiver is used.
    val isOriginal =
        !(currentUiModeType == uiMode && currentQualifierValue >= threshold.toFloat())
    val dpValue =
        if (isOriginal)
            currentValue
        else
            customValue.toFloat()
    // resizedQualifier applies only to the custom value. The receiver is always resolved against
    // SMALL_WIDTH, and so is the custom value when resizedQualifier is null.
    val q = if (isOriginal || resizedQualifier == null) DpQualifier.SMALL_WIDTH else resizedQualifier
    val valueType = if (scaleFontSize)
        ValueType.SP_PX_WITH_SCALE
    else
        ValueType.SP_PX_NO_SCALE
    // Only ORIENTATION_LANDSCAPE counts as rotated. Portrait, square and undefined orientations
    // give false.
    val rotation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The stamp is built from the configuration and context, and is then passed to spRememberStamp
    // with the density. That result is what rememberAutoSpPx receives.
    val stampKey = layoutRememberStamp(configuration, context)
    // The cache key holds the chosen value, orientation, qualifier, value type and flags, so each
    // distinct input gets its own entry. Changing any argument here without changing buildKey lets
    // different inputs share one result.
    return rememberAutoSpPx(
        DimenCache.buildKey(
            value = dpValue,
            rotation = rotation,
            useConcave = useConcave,
            calcType = CalcType.AUTO,
            qualifier = q,
            inverter = Inverter.DEFAULT,
            checkOrientation = checkOrientation,
            valueType = valueType,
            reverseScale = reverseScale,
        ),
        spRememberStamp(stampKey, density),
        context, density, dpValue, configuration,
        q, Inverter.DEFAULT, scaleFontSize, useConcave, checkOrientation, reverseScale,
    )
}

/**
 * Same rule as the Number version, but for a TextUnit receiver and returning a TextUnit.
 */
@Composable
fun TextUnit.asspScreen(
    customValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    resizedQualifier: DpQualifier? = null,
    scaleFontSize: Boolean = true,
    useConcave: Boolean = false,
    checkOrientation: Boolean = false,
    reverseScale: Float? = null,
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiModeType = getCurrentUiModeType()
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    val isOriginal =
        !(currentUiModeType == uiMode && currentQualifierValue >= threshold.toFloat())
    val dpValue =
        if (isOriginal)
            // Only the receiver's number is kept, and its unit type is dropped. For example, 2.em
            // is handled the same as 2.
            this.value
        else
            customValue.toFloat()
    // Unlike the Number receiver version, resizedQualifier is used in both branches. When it is
    // null, SMALL_WIDTH is used.
    val q = resizedQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (scaleFontSize)
        ValueType.SP_WITH_SCALE
    else
        ValueType.SP_NO_SCALE
    val rotation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stampKey = layoutRememberStamp(configuration, context)
    return rememberAutoSp(
        DimenCache.buildKey(
            value = dpValue,
            rotation = rotation,
            useConcave = useConcave,
            calcType = CalcType.AUTO,
            qualifier = q,
            inverter = Inverter.DEFAULT,
            checkOrientation = checkOrientation,
            valueType = valueType,
            reverseScale = reverseScale,
        ),
        spRememberStamp(stampKey, density),
        context, density, dpValue, configuration,
        q, Inverter.DEFAULT, scaleFontSize, useConcave, checkOrientation, reverseScale,
    )
}

/**
 * Same selection as asspScreen, but the result is a pixel Float (SP_PX value types).
 */
@Composable
fun TextUnit.asspScreenPx(
    customValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    resizedQualifier: DpQualifier? = null,
    scaleFontSize: Boolean = true,
    useConcave: Boolean = false,
    checkOrientation: Boolean = false,
    reverseScale: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiModeType = getCurrentUiModeType()
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    val isOriginal =
        !(currentUiModeType == uiMode && currentQualifierValue >= threshold.toFloat())
    val dpValue =
        if (isOriginal)
            this.value
        else
            customValue.toFloat()
    val q = resizedQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (scaleFontSize)
        ValueType.SP_PX_WITH_SCALE
    else
        ValueType.SP_PX_NO_SCALE
    val rotation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stampKey = layoutRememberStamp(configuration, context)
    return rememberAutoSpPx(
        DimenCache.buildKey(
            value = dpValue,
            rotation = rotation,
            useConcave = useConcave,
            calcType = CalcType.AUTO,
            qualifier = q,
            inverter = Inverter.DEFAULT,
            checkOrientation = checkOrientation,
            valueType = valueType,
            reverseScale = reverseScale,
        ),
        spRememberStamp(stampKey, density),
        context, density, dpValue, configuration,
        q, Inverter.DEFAULT, scaleFontSize, useConcave, checkOrientation, reverseScale,
    )
}

/**
 * The key is always built from customValue, so only the custom size is cached. Whether it is
 * returned depends on isCustom.
 */
@Composable
fun TextUnit.asspScreenPlain(
    customValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    resizedQualifier: DpQualifier? = null,
    scaleFontSize: Boolean = true,
    useConcave: Boolean = false,
    checkOrientation: Boolean = false,
    reverseScale: Float? = null,
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiModeType = getCurrentUiModeType()
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    // This is the positive form of the isOriginal check in the other functions: the mode must
    // match and the threshold must be reached.
    val isCustom =
        currentUiModeType == uiMode && currentQualifierValue >= threshold.toFloat()
    val q = resizedQualifier ?: DpQualifier.SMALL_WIDTH
    // Here customValue is the value to scale, and the receiver is not scaled at all.
    val currentValue = customValue.toFloat()
    val valueType = if (scaleFontSize)
        ValueType.SP_WITH_SCALE
    else
        ValueType.SP_NO_SCALE
    val rotation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stampKey = layoutRememberStamp(configuration, context)
    // When the condition does not match, the receiver is returned as is.
    return rememberAutoSp(
        DimenCache.buildKey(
            value = currentValue,
            rotation = rotation,
            useConcave = useConcave,
            calcType = CalcType.AUTO,
            qualifier = q,
            inverter = Inverter.DEFAULT,
            checkOrientation = checkOrientation,
            valueType = valueType,
            reverseScale = reverseScale,
        ),
        spRememberStamp(stampKey, density),
        context, density, currentValue, configuration,
        q, Inverter.DEFAULT, scaleFontSize, useConcave, checkOrientation, reverseScale,
        isCustom, this,
    )
}

/**
 * Px counterpart of asspScreenPlain. The fallback is the receiver converted to pixels with the
 * current density, not scaled.
 */
@Composable
fun TextUnit.asspScreenPlainPx(
    customValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    resizedQualifier: DpQualifier? = null,
    scaleFontSize: Boolean = true,
    useConcave: Boolean = false,
    checkOrientation: Boolean = false,
    reverseScale: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiModeType = getCurrentUiModeType()
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    val isCustom =
        currentUiModeType == uiMode && currentQualifierValue >= threshold.toFloat()
    val q = resizedQualifier ?: DpQualifier.SMALL_WIDTH
    val currentValue = customValue.toFloat()
    val valueType = if (scaleFontSize)
        ValueType.SP_PX_WITH_SCALE
    else
        ValueType.SP_PX_NO_SCALE
    val rotation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The fallback conversion below runs on every call, even when isCustom is true. Compose's
    // Density.toPx for TextUnit accepts only sp, so an em or unspecified receiver fails here.
    val stampKey = layoutRememberStamp(configuration, context)
    // When the condition does not match, the receiver converted to px is returned.
    return rememberAutoSpPx(
        DimenCache.buildKey(
            value = currentValue,
            rotation = rotation,
            useConcave = useConcave,
            calcType = CalcType.AUTO,
            qualifier = q,
            inverter = Inverter.DEFAULT,
            checkOrientation = checkOrientation,
            valueType = valueType,
            reverseScale = reverseScale,
        ),
        spRememberStamp(stampKey, density),
        context, density, currentValue, configuration,
        q, Inverter.DEFAULT, scaleFontSize, useConcave, checkOrientation, reverseScale,
        isCustom,
        with(density) { this@asspScreenPlainPx.toPx() },
    )
}

// =============================================================================
// [h] - autoSize, sp, resolved against the screen height by default
// =============================================================================

@Composable
fun Number.ahspScreen(
    customValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    resizedQualifier: DpQualifier? = null,
    scaleFontSize: Boolean = true,
    useConcave: Boolean = false,
    checkOrientation: Boolean = false,
    reverseScale: Float? = null,
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentValue = this.toFloat()
    val currentUiModeType = getCurrentUiModeType()
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    val isOriginal =
        !(currentUiModeType == uiMode && currentQualifierValue >= threshold.toFloat())
    val dpValue = if (isOriginal) currentValue else customValue.toFloat()
    // The [h] variants fall back to HEIGHT instead of SMALL_WIDTH. As in Number.asspScreenPx,
    // resizedQualifier applies only to the custom value.
    val q = if (isOriginal || resizedQualifier == null) DpQualifier.HEIGHT else resizedQualifier
    // The WITH_SCALE types are chosen when scaleFontSize is true, and the NO_SCALE types
    // otherwise. This flag is also part of the cache key, so the two results never share an entry.
    val valueType = if (scaleFontSize) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val rotation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stampKey = layoutRememberStamp(configuration, context)
    return rememberAutoSp(
        DimenCache.buildKey(
            value = dpValue, rotation = rotation, useConcave = useConcave,
            calcType = CalcType.AUTO, qualifier = q, inverter = Inverter.DEFAULT,
            checkOrientation = checkOrientation, valueType = valueType, reverseScale = reverseScale,
        ),
        spRememberStamp(stampKey, density),
        context, density, dpValue, configuration, q, Inverter.DEFAULT,
        scaleFontSize, useConcave, checkOrientation, reverseScale,
    )
}
