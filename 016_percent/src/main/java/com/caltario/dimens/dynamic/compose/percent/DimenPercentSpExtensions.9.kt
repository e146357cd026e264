/*
 * Each function reads the current configuration, context and density, compares one screen
 * qualifier against a threshold, and picks the number to scale and the qualifier it scales by. It
 * then builds a DimenCache key of calc type PERCENT with the default inverter and passes that key,
 * a stamp and the same inputs to rememberPercentSp (which returns a TextUnit) or
 * rememberPercentSpPx (which returns pixels as Float). keepSpWithScale selects the WITH_SCALE or
 * NO_SCALE value type. The Plain variants always compute from valueAbove and forward the threshold
 * outcome with a fallback result. psspScreen also requires the current UI mode to match.
 */
package com.caltario.dimens.dynamic.compose.percent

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
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// Composable functions that pick a percent-scaled sp or px value
// from the current configuration, density and qualifier, and remember the result.

/**
 * 带限制条件的 sp
 */
@Composable
fun Number.pwspQualifierPx(
    valueAbove: Number,
    qualifier: DpQualifier,
    qualifierThreshold: Number,
    qualifierOfValue: DpQualifier? = null,
    keepSpWithScale: Boolean = true,
    keepRatio: Boolean = false,
    outsideDesign: Boolean = false,
    negative: Float? = null
): Float {
    // Reading these composition locals makes the call depend on the current configuration, context
    // and density, so a change to any of them recomposes it.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The comparison is inclusive: if getQualifierValue returns 600 for the chosen qualifier and
    // qualifierThreshold is 600, the threshold counts as reached.
    val qualifierAbove = getQualifierValue(qualifier, configuration) >= qualifierThreshold.toFloat()

    // At or above the threshold, valueAbove is scaled; below it, the receiver number is scaled.
    val valueInput = if (qualifierAbove) valueAbove.toFloat() else this.toFloat()
    // qualifierOfValue only applies when the threshold is reached; below it the qualifier is
    // always WIDTH, even when qualifierOfValue is given.
    val qualifierInput = if (qualifierAbove) qualifierOfValue ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    // The SP_PX types mark this key as a pixel result, so it stays separate from the TextUnit
    // results of the same value.
    val valueType =
        if (keepSpWithScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // Orientation is part of the key, so portrait and landscape results for the same value are
    // stored apart.
    val landscapeInput = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.PERCENT
    // The key is built from the same valueInput, qualifierInput, inverter, flags and negative that
    // are passed below, so the key always describes the value being computed.
    val key = DimenCache.buildKey(
        valueInput, landscapeInput, keepRatio, calcType, qualifier = qualifierInput,
        inverter = Inverter.DEFAULT, outsideDesign = outsideDesign,
        valueType = valueType, negative = negative
    )
    // The stamp combines a layout stamp from configuration and context with density, and it
    // travels with the key into the remember helper.
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberPercentSpPx(
        key, rememberStamp, context, density,
        valueInput, configuration, qualifierInput, Inverter.DEFAULT,
        keepSpWithScale, keepRatio, outsideDesign, negative
    )
}


/**
 * 带限制条件的 sp
 */
@Composable
fun TextUnit.pwspQualifier(
    valueAbove: Number,
    qualifier: DpQualifier,
    qualifierThreshold: Number,
    qualifierOfValue: DpQualifier? = null,
    keepSpWithScale: Boolean = true,
    keepRatio: Boolean = false,
    outsideDesign: Boolean = false,
    negative: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Despite its name, valueBelow is true when the qualifier reaches or exceeds the threshold,
    // and that case selects valueAbove.
    val valueBelow = getQualifierValue(qualifier, configuration) >= qualifierThreshold.toFloat()
    // Below the threshold, the receiver's raw sp number is used: this.value for 16.sp is 16f.
    val valueInput = if (valueBelow) valueAbove.toFloat() else this.value

    // Unlike the Number receiver version, qualifierOfValue applies on both sides of the threshold
    // here, and WIDTH is used only when it is null.
    val qualifierInput = qualifierOfValue ?: DpQualifier.WIDTH
    val valueType =
        if (keepSpWithScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val landscapeInput = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.PERCENT
    val key = DimenCache.buildKey(
        valueInput, landscapeInput, keepRatio, calcType, qualifier = qualifierInput,
        inverter = Inverter.DEFAULT, outsideDesign = outsideDesign,
        valueType = valueType, negative = negative
    )
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // Returns a TextUnit whose value type depends on keepSpWithScale.
    return rememberPercentSp(
        key, rememberStamp, context, density,
        valueInput, configuration, qualifierInput, Inverter.DEFAULT,
        keepSpWithScale, keepRatio, outsideDesign, negative
    )
}

/**
 * 带限制条件的 sp
 */
@Composable
fun TextUnit.pwspQualifierPx(
    valueAbove: Number,
    qualifier: DpQualifier,
    qualifierThreshold: Number,
    qualifierOfValue: DpQualifier? = null,
    keepSpWithScale: Boolean = true,
    keepRatio: Boolean = false,
    outsideDesign: Boolean = false,
    negative: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // True when the qualifier is at or above the threshold, the same as in the TextUnit variant
    // above.
    val valueBelow = getQualifierValue(qualifier, configuration) >= qualifierThreshold.toFloat()

    val valueInput = if (valueBelow) valueAbove.toFloat() else this.value

    val qualifierInput = qualifierOfValue ?: DpQualifier.WIDTH
    // The pixel value types are used here because the result is a Float in px.
    val valueType =
        if (keepSpWithScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val landscapeInput = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.PERCENT
    val key = DimenCache.buildKey(
        valueInput, landscapeInput, keepRatio, calcType, qualifier = qualifierInput,
        inverter = Inverter.DEFAULT, outsideDesign = outsideDesign,
        valueType = valueType, negative = negative
    )
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // Same inputs as pwspQualifier, but the helper returns pixels instead of a TextUnit.
    return rememberPercentSpPx(
        key, rememberStamp, context, density,
        valueInput, configuration, qualifierInput, Inverter.DEFAULT,
        keepSpWithScale, keepRatio, outsideDesign, negative
    )
}

/**
 * 带限制条件的 sp
 */
@Composable
fun TextUnit.pwspQualifierPlain(
    valueAbove: Number,
    qualifier: DpQualifier,
    qualifierThreshold: Number,
    qualifierOfValue: DpQualifier? = null,
    keepSpWithScale: Boolean = true,
    keepRatio: Boolean = false,
    outsideDesign: Boolean = false,
    negative: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // This outcome does not choose the value here; it is only passed on as thresholdReached.
    val qualifierAbove = getQualifierValue(qualifier, configuration) >= qualifierThreshold.toFloat()

    // valueAbove is scaled whether or not the threshold is reached, so the key and the computed
    // value always describe valueAbove.
    val valueInput = valueAbove.toFloat()
    val qualifierInput = qualifierOfValue ?: DpQualifier.WIDTH
    val valueType =
        if (keepSpWithScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val landscapeInput = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.PERCENT
    val key = DimenCache.buildKey(
        valueInput, landscapeInput, keepRatio, calcType, qualifier = qualifierInput,
        inverter = Inverter.DEFAULT, outsideDesign = outsideDesign,
        valueType = valueType, negative = negative
    )
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // The receiver TextUnit is handed over unchanged as defaultResult, together with the threshold
    // outcome.
    return rememberPercentSp(
        key, rememberStamp, context, density,
        valueInput, configuration, qualifierInput, Inverter.DEFAULT,
        keepSpWithScale, keepRatio, outsideDesign, negative,
        thresholdReached = qualifierAbove, defaultResult = this
    )
}

/**
 * 带限制条件的 sp
 */
@Composable
fun TextUnit.pwspQualifierPlainPx(
    valueAbove: Number,
    qualifier: DpQualifier,
    qualifierThreshold: Number,
    qualifierOfValue: DpQualifier? = null,
    keepSpWithScale: Boolean = true,
    keepRatio: Boolean = false,
    outsideDesign: Boolean = false,
    negative: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierAbove = getQualifierValue(qualifier, configuration) >= qualifierThreshold.toFloat()

    // As in pwspQualifierPlain, the computed value always comes from valueAbove.
    val valueInput = valueAbove.toFloat()
    val qualifierInput = qualifierOfValue ?: DpQualifier.WIDTH
    val valueType =
        if (keepSpWithScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val landscapeInput = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.PERCENT
    val key = DimenCache.buildKey(
        valueInput, landscapeInput, keepRatio, calcType, qualifier = qualifierInput,
        inverter = Inverter.DEFAULT, outsideDesign = outsideDesign,
        valueType = valueType, negative = negative
    )
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // defaultResult converts the receiver to pixels with the current density: with density 2 and
    // font scale 1, 14.sp gives 28f.
    return rememberPercentSpPx(
        key, rememberStamp, context, density,
        valueInput, configuration, qualifierInput, Inverter.DEFAULT,
        keepSpWithScale, keepRatio, outsideDesign, negative,
        thresholdReached = qualifierAbove,
        defaultResult = with(density) { this@pwspQualifierPlainPx.toPx() }
    )
}

/**
 * Like pwspQualifier, but valueOther is chosen only when the current UI mode equals uiModeType and
 * the qualifier threshold is also met; otherwise the receiver is scaled by SMALL_WIDTH.
 */
@Composable
internal fun Number.psspScreen(
    valueOther: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierThreshold: Number,
    qualifierOfValue: DpQualifier? = null,
    keepSpWithScale: Boolean = true,
    keepRatio: Boolean = false,
    outsideDesign: Boolean = false,
    negative: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // getCurrentUiModeType takes no arguments, so the UI mode is not read from the configuration
    // local above.
    val satisfyUiMode = getCurrentUiModeType() == uiModeType
    val qualifierAbove = getQualifierValue(qualifier, configuration) >= qualifierThreshold.toFloat()
    // Both conditions must hold: a matching UI mode below the threshold still falls back to the
    // receiver value.
    val satisfyCondition = satisfyUiMode && qualifierAbove

    val valueInput = if (satisfyCondition) valueOther.toFloat() else this.toFloat()
    // SMALL_WIDTH is the default qualifier in this function, where the functions above use WIDTH.
    val qualifierInput =
        if (satisfyCondition) qualifierOfValue ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    val valueType =
        if (keepSpWithScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // As above, orientation keeps landscape and portrait results apart in the key.
    val landscapeInput = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.PERCENT
    val key = DimenCache.buildKey(
        valueInput, landscapeInput, keepRatio, calcType, qualifier = qualifierInput,
        inverter = Inverter.DEFAULT, outsideDesign = outsideDesign,
        valueType = valueType, negative = negative
    )
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // Returns a TextUnit built from either valueOther or the receiver.
    return rememberPercentSp(
        key, rememberStamp, context, density,
        valueInput, configuration, qualifierInput, Inverter.DEFAULT,
        keepSpWithScale, keepRatio, outsideDesign, negative
    )
}
