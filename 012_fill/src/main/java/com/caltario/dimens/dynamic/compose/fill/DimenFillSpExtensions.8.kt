package com.caltario.dimens.dynamic.compose.fill

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// Composable helpers that resolve a font-size value, in SP or in pixels, for a
// qualifier-based fill, and hand the result to the remembered fill calculation.
@Composable
fun Number.flhspQualifierPx(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    useScale: Boolean = true,
    clampToScreen: Boolean = false,
    round: Boolean = false,
    axisScreenMinus: Float? = null
): Float {
    // These locals are read on each composition. A configuration, context or density change
    // therefore reaches the key and the stamps below.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qualifierValue = getQualifierValue(qualifier, configuration)
    val shouldSatisfy = qualifierValue >= threshold.toFloat()
    // Equality counts as satisfied: with a qualifier value of 600 and a threshold of 600, `value`
    // is used; at 599 the receiver is used.
    val contextValue = if (shouldSatisfy) value.toFloat() else this.toFloat()
    // The `axis` override applies only when the qualifier is satisfied. The fallback always fills
    // along HEIGHT, even if `axis` was given.
    val targetAxis = if (shouldSatisfy) axis ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    // The PX value types keep pixel results apart in the cache from SP results for the same number
    // and axis.
    val valueType = if (useScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    // The key holds the value actually chosen, the landscape flag and every option. Two calls that
    // differ in any of these never share a cached result.
    val key = DimenCache.buildKey(contextValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, clampToScreen, DimenCache.CalcType.FILL, targetAxis, Inverter.DEFAULT, round, valueType, axisScreenMinus)
    val remember = layoutRememberStamp(configuration, context)
    // This stamp is built from the layout stamp plus the current density. A change in either
    // yields a new stamp and triggers a recalculation.
    val densityKey = spRememberStamp(remember, density)
    return rememberFillSpPx(
        key = key,
        densityKey = densityKey,
        context = context,
        density = density,
        contextValue = contextValue,
        configuration = configuration,
        targetAxis = targetAxis,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        clampToScreen = clampToScreen,
        round = round,
        axisScreenMinus = axisScreenMinus
    )
}

/**
 * This variant leaves the choice between `value` and the receiver to rememberFillSp. It passes
 * `shouldSatisfy` and the receiver as the default instead of choosing the value here.
 */
@Composable
fun TextUnit.flhspQualifierPlain(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    useScale: Boolean = true,
    clampToScreen: Boolean = false,
    round: Boolean = false,
    axisScreenMinus: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qualifierValue = getQualifierValue(qualifier, configuration)
    val valueFloat = value.toFloat()
    val shouldSatisfy = qualifierValue >= threshold.toFloat()
    // Always `value`, whether or not the qualifier is satisfied. The key below never contains the
    // receiver's number.
    val actualValue = valueFloat
    // Unlike the Number variants, `axis` is honoured here even when the qualifier is not
    // satisfied.
    val targetAxis = axis ?: DpQualifier.HEIGHT
    val valueType = if (useScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(actualValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, clampToScreen, DimenCache.CalcType.FILL, targetAxis, Inverter.DEFAULT, round, valueType, axisScreenMinus)
    val remember = layoutRememberStamp(configuration, context)
    val densityKey = spRememberStamp(remember, density)
    return rememberFillSp(
        key = key,
        densityKey = densityKey,
        context = context,
        density = density,
        contextValue = actualValue,
        configuration = configuration,
        targetAxis = targetAxis,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        clampToScreen = clampToScreen,
        round = round,
        axisScreenMinus = axisScreenMinus,
        shouldSatisfy = shouldSatisfy,
        defaultValueSp = this
    )
}

/**
 * Pixel counterpart of flhspQualifierPlain. The fallback is the receiver converted to pixels.
 */
@Composable
fun TextUnit.flhspQualifierPlainPx(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    useScale: Boolean = true,
    clampToScreen: Boolean = false,
    round: Boolean = false,
    axisScreenMinus: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qualifierValue = getQualifierValue(qualifier, configuration)
    val valueFloat = value.toFloat()
    val shouldSatisfy = qualifierValue >= threshold.toFloat()
    val actualValue = valueFloat
    val targetAxis = axis ?: DpQualifier.HEIGHT
    val valueType = if (useScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(actualValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, clampToScreen, DimenCache.CalcType.FILL, targetAxis, Inverter.DEFAULT, round, valueType, axisScreenMinus)
    val remember = layoutRememberStamp(configuration, context)
    val densityKey = spRememberStamp(remember, density)
    // The default is converted with the same density used for the result, so both branches return
    // pixels on the same scale.
    return rememberFillSpPx(
        key = key,
        densityKey = densityKey,
        context = context,
        density = density,
        contextValue = actualValue,
        configuration = configuration,
        targetAxis = targetAxis,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        clampToScreen = clampToScreen,
        round = round,
        axisScreenMinus = axisScreenMinus,
        shouldSatisfy = shouldSatisfy,
        defaultValuePx = with(density) { this@flhspQualifierPlainPx.toPx() }
    )
}

/**
 * Same as the height variants, but the fill defaults to the WIDTH axis.
 */
@Composable
fun Number.flwspQualifier(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    useScale: Boolean = true,
    clampToScreen: Boolean = false,
    round: Boolean = false,
    axisScreenMinus: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qualifierValue = getQualifierValue(qualifier, configuration)
    val shouldSatisfy = qualifierValue >= threshold.toFloat()
    val contextValue = if (shouldSatisfy) value.toFloat() else this.toFloat()
    // As with HEIGHT above, an `axis` override only takes effect when the qualifier is satisfied.
    // Otherwise WIDTH is used.
    val targetAxis = if (shouldSatisfy) axis ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val valueType = if (useScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(contextValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, clampToScreen, DimenCache.CalcType.FILL, targetAxis, Inverter.DEFAULT, round, valueType, axisScreenMinus)
    val remember = layoutRememberStamp(configuration, context)
    val densityKey = spRememberStamp(remember, density)
    return rememberFillSp(
        key = key,
        densityKey = densityKey,
        context = context,
        density = density,
        contextValue = contextValue,
        configuration = configuration,
        targetAxis = targetAxis,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        clampToScreen = clampToScreen,
        round = round,
        axisScreenMinus = axisScreenMinus
    )
}

@Composable
fun Number.flwspQualifierPx(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    useScale: Boolean = true,
    clampToScreen: Boolean = false,
    round: Boolean = false,
    axisScreenMinus: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qualifierValue = getQualifierValue(qualifier, configuration)
    val shouldSatisfy = qualifierValue >= threshold.toFloat()
    val contextValue = if (shouldSatisfy) value.toFloat() else this.toFloat()
    val targetAxis = if (shouldSatisfy) axis ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val valueType = if (useScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(contextValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, clampToScreen, DimenCache.CalcType.FILL, targetAxis, Inverter.DEFAULT, round, valueType, axisScreenMinus)
    val remember = layoutRememberStamp(configuration, context)
    val densityKey = spRememberStamp(remember, density)
    return rememberFillSpPx(
        key = key,
        densityKey = densityKey,
        context = context,
        density = density,
        contextValue = contextValue,
        configuration = configuration,
        targetAxis = targetAxis,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        clampToScreen = clampToScreen,
        round = round,
        axisScreenMinus = axisScreenMinus
    )
}

/**
 * Unlike the Number receivers, the fallback comes from the TextUnit's raw number.
 */
@Composable
fun TextUnit.flhspQualifier(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    useScale: Boolean = true,
    clampToScreen: Boolean = false,
    round: Boolean = false,
    axisScreenMinus: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qualifierValue = getQualifierValue(qualifier, configuration)
    val shouldSatisfy = qualifierValue >= threshold.toFloat()
    // `this.value` takes the bare number and drops the unit, so any unit on the receiver is read
    // as a plain number.
    val contextValue = if (shouldSatisfy) value.toFloat() else this.value
    // `axis` applies in both branches here. The Number variants drop it when the qualifier fails.
    val targetAxis = axis ?: DpQualifier.HEIGHT
    val valueType = if (useScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(contextValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, clampToScreen, DimenCache.CalcType.FILL, targetAxis, Inverter.DEFAULT, round, valueType, axisScreenMinus)
    val remember = layoutRememberStamp(configuration, context)
    val densityKey = spRememberStamp(remember, density)
    return rememberFillSp(
        key = key,
        densityKey = densityKey,
        context = context,
        density = density,
        contextValue = contextValue,
        configuration = configuration,
        targetAxis = targetAxis,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        clampToScreen = clampToScreen,
        round = round,
        axisScreenMinus = axisScreenMinus
    )
}

/**
 * Pixel counterpart of TextUnit.flhspQualifier, with the same fallback and axis rules.
 */
@Composable
fun TextUnit.flhspQualifierPx(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    useScale: Boolean = true,
    clampToScreen: Boolean = false,
    round: Boolean = false,
    axisScreenMinus: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qualifierValue = getQualifierValue(qualifier, configuration)
    val shouldSatisfy = qualifierValue >= threshold.toFloat()
    val contextValue = if (shouldSatisfy) value.toFloat() else this.value
    val targetAxis = axis ?: DpQualifier.HEIGHT
    val valueType = if (useScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(contextValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, clampToScreen, DimenCache.CalcType.FILL, targetAxis, Inverter.DEFAULT, round, valueType, axisScreenMinus)
    val remember = layoutRememberStamp(configuration, context)
    val densityKey = spRememberStamp(remember, density)
    return rememberFillSpPx(
        key = key,
        densityKey = densityKey,
        context = context,
        density = density,
        contextValue = contextValue,
        configuration = configuration,
        targetAxis = targetAxis,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        clampToScreen = clampToScreen,
        round = round,
        axisScreenMinus = axisScreenMinus
    )
}
