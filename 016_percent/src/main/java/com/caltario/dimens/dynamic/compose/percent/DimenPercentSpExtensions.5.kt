/*
 * Composable extensions that turn a text size into a percent-based size, choosing the input number
 * by whether the current UI mode equals a requested UiModeType. Each function reads configuration,
 * context and density from the composition and resolves the number, qualifier and value type. It
 * then builds a DimenCache key and a remember stamp from those same inputs and hands everything to
 * rememberPercentSp, which returns a TextUnit, or rememberPercentSpPx, which returns pixels as a
 * Float. The pssp variants default to the smallest-width qualifier and the phsp variants to
 * height. The Plain variants always calculate from numberValue and also pass the mode-match flag
 * and the receiver as plainSp and plainSpVal.
 */
package com.caltario.dimens.dynamic.compose.percent

import android.content.Context
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

/**
 * Returns a pixel size for the receiver. When currentUiModeType equals uiModeType the percent
 * calculation starts from numberValue; otherwise it starts from the receiver's raw value. The
 * qualifier is smallest width unless one is given. Example: 14.sp.psspModePx(20, mode) calculates
 * from 20 in that mode and from 14 in every other mode.
 */
@Composable
fun TextUnit.psspModePx(
    numberValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    clamp: Boolean = false,
    decimalPlacesCount: Float? = null,
): Float {
    // Reading these composition locals makes the call recompose when configuration, context or
    // density change, so a rotation or density change feeds new values into the key and stamp
    // below.
    val currentConfig: Configuration = LocalConfiguration.current
    val context: Context = LocalContext.current
    val density: Density = LocalDensity.current
    // value is the receiver's bare number whatever its unit type, so only the number, not the
    // unit, takes part in the calculation.
    val number: Float = if (currentUiModeType == uiModeType) numberValue.toFloat() else value
    val actualQualifier: DpQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // The PX value types match the Float pixel result. withScale picks the scaled or unscaled
    // variant, and the same flag is also passed as withScale to the calculation.
    val valueType: ValueType =
        if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // The cache key and the calculation arguments repeat the same number, qualifier, inverter,
    // clamp and decimal settings. Changing one without the other would let a cached entry stand
    // for a different calculation. Orientation is part of the key, so portrait and landscape
    // results are stored apart.
    return rememberPercentSpPx(
        spCacheKey = DimenCache.buildKey(
            centralDpValue = number,
            isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE,
            useCache = useCache,
            calcType = CalcType.PERCENT,
            dpQualifier = actualQualifier,
            inverter = Inverter.DEFAULT,
            clamp = clamp,
            valueType = valueType,
            decimalPlacesCount = decimalPlacesCount,
        ),
        spCompositeKey = spRememberStamp(
            layoutStamp = layoutRememberStamp(currentConfig, context),
            densityRef = density,
        ),
        context = context,
        density = density,
        centralDpValue = number,
        config = currentConfig,
        dpQualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        useCache = useCache,
        clamp = clamp,
        decimalPlacesCount = decimalPlacesCount
    )
}

/**
 * Returns a TextUnit calculated from numberValue with the smallest-width qualifier in every UI
 * mode. Unlike psspModePx, the receiver never replaces the input; it travels as plainSpVal, with
 * plainSp true only when currentUiModeType equals uiModeType.
 */
@Composable
fun TextUnit.psspModePlain(
    numberValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    clamp: Boolean = false,
    decimalPlacesCount: Float? = null,
): TextUnit {
    val currentConfig: Configuration = LocalConfiguration.current
    val context: Context = LocalContext.current
    val density: Density = LocalDensity.current
    // This flag does not go into the cache key; it reaches the calculation only as plainSp.
    val plainMode: Boolean =  currentUiModeType == uiModeType
    val actualQualifier: DpQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // The non-PX value types match the TextUnit return type, unlike the PX types used by the pixel
    // variants.
    val valueType: ValueType =
        if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // The receiver is passed unchanged as plainSpVal, so its unit type reaches the calculation as
    // given.
    return rememberPercentSp(
        spCacheKey = DimenCache.buildKey(
            centralDpValue = numberValue.toFloat(),
            isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE,
            useCache = useCache,
            calcType = CalcType.PERCENT,
            dpQualifier = actualQualifier,
            inverter = Inverter.DEFAULT,
            clamp = clamp,
            valueType = valueType,
            decimalPlacesCount = decimalPlacesCount,
        ),
        spCompositeKey = spRememberStamp(
            layoutStamp = layoutRememberStamp(currentConfig, context),
            densityRef = density,
        ),
        context = context,
        density = density,
        centralDpValue = numberValue.toFloat(),
        config = currentConfig,
        dpQualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        useCache = useCache,
        clamp = clamp,
        plainSp = plainMode,
        plainSpVal = this,
        decimalPlacesCount = decimalPlacesCount
    )
}

/**
 * Pixel counterpart of psspModePlain. It uses the same smallest-width default and the same
 * numberValue input, but the receiver is converted to pixels before it is handed over as
 * plainSpVal.
 */
@Composable
fun TextUnit.psspModePlainPx(
    numberValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    clamp: Boolean = false,
    decimalPlacesCount: Float? = null,
): Float {
    val currentConfig: Configuration = LocalConfiguration.current
    val context: Context = LocalContext.current
    // This one density value serves both the pixel conversion of the receiver and the remember
    // stamp, so the two always agree.
    val density: Density = LocalDensity.current
    val plainMode: Boolean =  currentUiModeType == uiModeType
    val actualQualifier: DpQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val valueType: ValueType =
        if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // plainSpVal is converted with the current density on every call, whether or not plainMode is
    // true. Compose's Density conversion of a TextUnit to pixels accepts only sp units, so the
    // receiver needs to be in sp.
    return rememberPercentSpPx(
        spCacheKey = DimenCache.buildKey(
            centralDpValue = numberValue.toFloat(),
            isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE,
            useCache = useCache,
            calcType = CalcType.PERCENT,
            dpQualifier = actualQualifier,
            inverter = Inverter.DEFAULT,
            clamp = clamp,
            valueType = valueType,
            decimalPlacesCount = decimalPlacesCount,
        ),
        spCompositeKey = spRememberStamp(
            layoutStamp = layoutRememberStamp(currentConfig, context),
            densityRef = density,
        ),
        context = context,
        density = density,
        centralDpValue = numberValue.toFloat(),
        config = currentConfig,
        dpQualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        useCache = useCache,
        clamp = clamp,
        plainSp = plainMode,
        plainSpVal = with(density) { this@psspModePlainPx.toPx() },
        decimalPlacesCount = decimalPlacesCount
    )
}

/**
 * Pixel size for a plain number receiver using the height-based percent calculation. In the
 * matching UI mode it calculates from numberValue with the given qualifier or HEIGHT. In any other
 * mode it calculates from the receiver with HEIGHT. Example: 12.phspModePx(18, mode,
 * DpQualifier.SMALL_WIDTH) uses 18 under SMALL_WIDTH in that mode and 12 under HEIGHT elsewhere.
 */
@Composable
fun Number.phspModePx(
    numberValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    clamp: Boolean = false,
    decimalPlacesCount: Float? = null,
): Float {
    val currentConfig: Configuration = LocalConfiguration.current
    val context: Context = LocalContext.current
    val density: Density = LocalDensity.current
    val plainMode: Boolean =  currentUiModeType == uiModeType
    // Outside the matching UI mode the height qualifier is always used
    val actualQualifier: DpQualifier = if (plainMode) {
        qualifier ?: DpQualifier.HEIGHT
    } else {
        DpQualifier.HEIGHT
    }
    // The toFloat() in the else branch is called on the receiver, so the fallback is the number
    // the function was called on.
    val number: Float = if (plainMode) {
        numberValue.toFloat()
    } else {
        toFloat()
    }
    // The PX value types are chosen because this variant returns pixels rather than a TextUnit.
    val valueType: ValueType =
        if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    return rememberPercentSpPx(
        spCacheKey = DimenCache.buildKey(
            centralDpValue = number,
            isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE,
            useCache = useCache,
            calcType = CalcType.PERCENT,
            dpQualifier = actualQualifier,
            inverter = Inverter.DEFAULT,
            clamp = clamp,
            valueType = valueType,
            decimalPlacesCount = decimalPlacesCount,
        ),
        spCompositeKey = spRememberStamp(
            layoutStamp = layoutRememberStamp(currentConfig, context),
            densityRef = density,
        ),
        context = context,
        density = density,
        centralDpValue = number,
        config = currentConfig,
        dpQualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        useCache = useCache,
        clamp = clamp,
        decimalPlacesCount = decimalPlacesCount
    )
}

/**
 * Returns a TextUnit by the height-based percent calculation. It starts from numberValue in the
 * matching UI mode and from the receiver's raw value otherwise. Unlike Number.phspModePx, a
 * supplied qualifier is honoured in both modes.
 */
@Composable
fun TextUnit.phspMode(
    numberValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    clamp: Boolean = false,
    decimalPlacesCount: Float? = null,
): TextUnit {
    val currentConfig: Configuration = LocalConfiguration.current
    val context: Context = LocalContext.current
    val density: Density = LocalDensity.current
    val plainMode: Boolean =  currentUiModeType == uiModeType
    val number: Float = if (plainMode) {
        numberValue.toFloat()
    } else {
        value
    }
    // HEIGHT is only the default here; a qualifier passed by the caller wins in either mode.
    val actualQualifier: DpQualifier = qualifier ?: DpQualifier.HEIGHT
    val valueType: ValueType =
        if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // The same number and qualifier go into both the key and the calculation, so a cached TextUnit
    // always matches the inputs it was computed from.
    return rememberPercentSp(
        spCacheKey = DimenCache.buildKey(
            centralDpValue = number,
            isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE,
            useCache = useCache,
            calcType = CalcType.PERCENT,
            dpQualifier = actualQualifier,
            inverter = Inverter.DEFAULT,
            clamp = clamp,
            valueType = valueType,
            decimalPlacesCount = decimalPlacesCount,
        ),
        spCompositeKey = spRememberStamp(
            layoutStamp = layoutRememberStamp(currentConfig, context),
            densityRef = density,
        ),
        context = context,
        density = density,
        centralDpValue = number,
        config = currentConfig,
        dpQualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        useCache = useCache,
        clamp = clamp,
        decimalPlacesCount = decimalPlacesCount
    )
}

/**
 * Uses the same mode and qualifier selection as phspMode, but the PX value types and
 * rememberPercentSpPx return pixels as a Float.
 */
@Composable
fun TextUnit.phspModePx(
    numberValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    clamp: Boolean = false,
    decimalPlacesCount: Float? = null,
): Float {
    val currentConfig: Configuration = LocalConfiguration.current
    val context: Context = LocalContext.current
    val density: Density = LocalDensity.current
    val plainMode: Boolean =  currentUiModeType == uiModeType
    // Example: with receiver 16.sp and numberValue 22, the calculation input is 22 in the matching
    // mode and 16 elsewhere, both under the same qualifier.
    val number: Float = if (plainMode) {
        numberValue.toFloat()
    } else {
        value
    }
    val actualQualifier: DpQualifier = qualifier ?: DpQualifier.HEIGHT
    val valueType: ValueType =
        if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    return rememberPercentSpPx(
        spCacheKey = DimenCache.buildKey(
            centralDpValue = number,
            isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE,
            useCache = useCache,
            calcType = CalcType.PERCENT,
            dpQualifier = actualQualifier,
            inverter = Inverter.DEFAULT,
            clamp = clamp,
            valueType = valueType,
            decimalPlacesCount = decimalPlacesCount,
        ),
        spCompositeKey = spRememberStamp(
            layoutStamp = layoutRememberStamp(currentConfig, context),
            densityRef = density,
        ),
        context = context,
        density = density,
        centralDpValue = number,
        config = currentConfig,
        dpQualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        useCache = useCache,
        clamp = clamp,
        decimalPlacesCount = decimalPlacesCount
    )
}

/**
 * Height-default twin of psspModePlain. numberValue is always the calculation input and the key
 * value. The mode-match flag and the unchanged receiver go along as plainSp and plainSpVal.
 */
@Composable
fun TextUnit.phspModePlain(
    numberValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    clamp: Boolean = false,
    decimalPlacesCount: Float? = null,
): TextUnit {
    val currentConfig: Configuration = LocalConfiguration.current
    val context: Context = LocalContext.current
    val density: Density = LocalDensity.current
    // Like the other Plain variants, this flag stays out of the cache key and reaches the
    // calculation only as plainSp.
    val plainMode: Boolean =  currentUiModeType == uiModeType
    val actualQualifier: DpQualifier = qualifier ?: DpQualifier.HEIGHT
    val valueType: ValueType =
        if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // Both the key and centralDpValue use numberValue, so the receiver can affect the result only
    // through plainSpVal.
    return rememberPercentSp(
        spCacheKey = DimenCache.buildKey(
            centralDpValue = numberValue.toFloat(),
            isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE,
            useCache = useCache,
            calcType = CalcType.PERCENT,
            dpQualifier = actualQualifier,
            inverter = Inverter.DEFAULT,
            clamp = clamp,
            valueType = valueType,
            decimalPlacesCount = decimalPlacesCount,
        ),
        spCompositeKey = spRememberStamp(
            layoutStamp = layoutRememberStamp(currentConfig, context),
            densityRef = density,
        ),
        context = context,
        density = density,
        centralDpValue = numberValue.toFloat(),
        config = currentConfig,
        dpQualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        useCache = useCache,
        clamp = clamp,
        plainSp = plainMode,
        plainSpVal = this,
        decimalPlacesCount = decimalPlacesCount
    )
}
