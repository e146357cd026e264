package com.caltario.dimens.dynamic.compose.fit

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
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// Extension functions that resolve fitted sp sizes from screen qualifiers:
// the screen-size variants of the fit helpers.

/** 当前 uiMode 与 qualifier 同时匹配时使用 [baseValue] 缩放，否则使用接收者的值。 */
@Composable
fun Number.ftwspScreenPx(
    baseValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    minQualifier: Number,
    fallbackQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepAspect: Boolean = false,
    strict: Boolean = false,
    limit: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Both the uiMode and the qualifier must match before baseValue replaces the receiver.
    val matchUiMode = currentUiModeType == uiModeType
    // The bound is inclusive and compared as Float: a qualifier value of 600 with minQualifier 600
    // matches, while 599.5 does not.
    val matchQualifier = qualifier.getQualifierValue(configuration) >= minQualifier.toFloat()

    val realValue = if (matchUiMode && matchQualifier) baseValue.toFloat() else this.toFloat()
    // The fallback qualifier is used only when both the uiMode and the qualifier match; otherwise
    // width is measured. The TextUnit variants below use the fallback whatever the match.
    val realQualifier = if (matchUiMode && matchQualifier && fallbackQualifier != null) fallbackQualifier else DpQualifier.WIDTH
    // The px and sp value types are kept apart in the key, so equal numbers for the two return
    // kinds do not share an entry.
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // Any orientation other than landscape, including undefined, is keyed as not landscape.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key holds the chosen value with the orientation, qualifier, flags and limit, so base and
    // receiver values get separate entries. The stamp is built from configuration, context and
    // density.
    return rememberFitSpPx(
        DimenCache.buildKey(realValue, isLandscape, keepAspect, DimenCache.CalcType.FIT, realQualifier, Inverter.DEFAULT, strict, valueType, limit),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, realValue, configuration, realQualifier, Inverter.DEFAULT,
        withScale, keepAspect, strict, limit
    )
}

/**
 * Sp form of the screen fit: uses baseValue on a match, else the receiver's number.
 */
@Composable
fun TextUnit.ftwspScreen(
    baseValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    minQualifier: Number,
    fallbackQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepAspect: Boolean = false,
    strict: Boolean = false,
    limit: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val matchUiMode = currentUiModeType == uiModeType
    val matchQualifier = qualifier.getQualifierValue(configuration) >= minQualifier.toFloat()

    // TextUnit.value drops the unit, so an em receiver is read as the same plain number.
    val realValue = if (matchUiMode && matchQualifier) baseValue.toFloat() else this.value
    val realQualifier = fallbackQualifier ?: DpQualifier.WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFitSp(
        DimenCache.buildKey(realValue, isLandscape, keepAspect, DimenCache.CalcType.FIT, realQualifier, Inverter.DEFAULT, strict, valueType, limit),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, realValue, configuration, realQualifier, Inverter.DEFAULT,
        withScale, keepAspect, strict, limit
    )
}

/**
 * Px form of ftwspScreen, returning a Float in pixels.
 */
@Composable
fun TextUnit.ftwspScreenPx(
    baseValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    minQualifier: Number,
    fallbackQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepAspect: Boolean = false,
    strict: Boolean = false,
    limit: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val matchUiMode = currentUiModeType == uiModeType
    val matchQualifier = qualifier.getQualifierValue(configuration) >= minQualifier.toFloat()

    val realValue = if (matchUiMode && matchQualifier) baseValue.toFloat() else this.value
    val realQualifier = fallbackQualifier ?: DpQualifier.WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFitSpPx(
        DimenCache.buildKey(realValue, isLandscape, keepAspect, DimenCache.CalcType.FIT, realQualifier, Inverter.DEFAULT, strict, valueType, limit),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, realValue, configuration, realQualifier, Inverter.DEFAULT,
        withScale, keepAspect, strict, limit
    )
}

/**
 * The key is always built from realValue; the match result and the receiver are passed on together
 * rather than choosing a value here.
 */
@Composable
fun TextUnit.ftwspScreenPlain(
    realValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    minQualifier: Number,
    fallbackQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepAspect: Boolean = false,
    strict: Boolean = false,
    limit: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val matchUiMode = currentUiModeType == uiModeType
    val matchQualifier = qualifier.getQualifierValue(configuration) >= minQualifier.toFloat()

    val allowReal = matchUiMode && matchQualifier
    val realQualifier = fallbackQualifier ?: DpQualifier.WIDTH
    val value = realValue.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFitSp(
        DimenCache.buildKey(value, isLandscape, keepAspect, DimenCache.CalcType.FIT, realQualifier, Inverter.DEFAULT, strict, valueType, limit),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, realQualifier, Inverter.DEFAULT,
        withScale, keepAspect, strict, limit,
        allowReal, this
    )
}

/**
 * Px form of ftwspScreenPlain; the receiver is converted to px up front as the alternative value.
 */
@Composable
fun TextUnit.ftwspScreenPlainPx(
    realValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    minQualifier: Number,
    fallbackQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepAspect: Boolean = false,
    strict: Boolean = false,
    limit: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val matchUiMode = currentUiModeType == uiModeType
    val matchQualifier = qualifier.getQualifierValue(configuration) >= minQualifier.toFloat()

    val allowReal = matchUiMode && matchQualifier
    val realQualifier = fallbackQualifier ?: DpQualifier.WIDTH
    val value = realValue.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Density.toPx on a TextUnit accepts only sp, so an em receiver throws here even when the
    // screen matches.
    return rememberFitSpPx(
        DimenCache.buildKey(value, isLandscape, keepAspect, DimenCache.CalcType.FIT, realQualifier, Inverter.DEFAULT, strict, valueType, limit),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, realQualifier, Inverter.DEFAULT,
        withScale, keepAspect, strict, limit,
        allowReal, density.run { this@ftwspScreenPlainPx.toPx() }
    )
}
