package com.caltario.dimens.dynamic.compose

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

// Composable helpers that resolve scaled sp and px sizes for a qualifier,
// in height and width variants, both with and without a plain value and in
// their px forms.
@Composable
fun TextUnit.hspQualifier(
    logicValue: Number,
    baseQualifier: DpQualifier,
    baseQualifierBaseline: Number,
    scaleQualifier: DpQualifier? = null,
    preferScaleSp: Boolean = true,
    fixScale: Boolean = false,
    isCenter: Boolean = false,
    optionalRatio: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The qualifier value is compared with the baseline as a Float, and being equal counts as
    // reaching it. With a baseline of 600, a current value of 600 picks logicValue, while 599
    // picks the receiver's raw number, whatever its unit.
    val processed = if (getQualifierValue(baseQualifier, configuration) >= baseQualifierBaseline.toFloat()) logicValue.toFloat() else this.value
    // Without a scaleQualifier the height variants scale along HEIGHT.
    val quality = scaleQualifier ?: DpQualifier.HEIGHT
    val valueType = if (preferScaleSp) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // Orientation is used only in the cache key, so portrait and landscape results are remembered
    // apart.
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    // The key is built from the same value, qualifier, inverter, flags and ratio that go to the
    // calculation, plus orientation and the value type. A stamp from configuration, context and
    // density is passed as well.
    return rememberScaledSp(
        DimenCache.buildKey(processed, isLand, fixScale, calcType, quality, Inverter.DEFAULT, isCenter, valueType, optionalRatio),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, processed, configuration, quality, Inverter.DEFAULT,
        preferScaleSp, fixScale, isCenter, optionalRatio
    )
}

/**
 * Picks the value the same way as hspQualifier, but resolves to px and uses the px value types in
 * the key.
 */
@Composable
fun TextUnit.hspQualifierPx(
    logicValue: Number,
    baseQualifier: DpQualifier,
    baseQualifierBaseline: Number,
    scaleQualifier: DpQualifier? = null,
    preferScaleSp: Boolean = true,
    fixScale: Boolean = false,
    isCenter: Boolean = false,
    optionalRatio: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val processed = if (getQualifierValue(baseQualifier, configuration) >= baseQualifierBaseline.toFloat()) logicValue.toFloat() else this.value
    val quality = scaleQualifier ?: DpQualifier.HEIGHT
    val valueType = if (preferScaleSp) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    return rememberScaledSpPx(
        DimenCache.buildKey(processed, isLand, fixScale, calcType, quality, Inverter.DEFAULT, isCenter, valueType, optionalRatio),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, processed, configuration, quality, Inverter.DEFAULT,
        preferScaleSp, fixScale, isCenter, optionalRatio
    )
}

/**
 * logicValue is always the scaled value, so the cache key never depends on the receiver. The
 * comparison result and the receiver are passed on for the calculation to choose between, rather
 * than being chosen here.
 */
@Composable
fun TextUnit.hspQualifierPlain(
    logicValue: Number,
    baseQualifier: DpQualifier,
    baseQualifierBaseline: Number,
    scaleQualifier: DpQualifier? = null,
    preferScaleSp: Boolean = true,
    fixScale: Boolean = false,
    isCenter: Boolean = false,
    optionalRatio: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLargeConfig = getQualifierValue(baseQualifier, configuration) >= baseQualifierBaseline.toFloat()
    val processed = logicValue.toFloat()
    val quality = scaleQualifier ?: DpQualifier.HEIGHT
    val valueType = if (preferScaleSp) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    // The receiver is handed over as the plain value together with the qualifier result.
    return rememberScaledSp(
        DimenCache.buildKey(processed, isLand, fixScale, calcType, quality, Inverter.DEFAULT, isCenter, valueType, optionalRatio),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, processed, configuration, quality, Inverter.DEFAULT,
        preferScaleSp, fixScale, isCenter, optionalRatio, isLargeConfig, this
    )
}

/**
 * Works like hspQualifierPlain, but the receiver is turned into px with the current density first.
 * For example, 12.sp at density 2 and font scale 1 becomes 24px.
 */
@Composable
fun TextUnit.hspQualifierPlainPx(
    logicValue: Number,
    baseQualifier: DpQualifier,
    baseQualifierBaseline: Number,
    scaleQualifier: DpQualifier? = null,
    preferScaleSp: Boolean = true,
    fixScale: Boolean = false,
    isCenter: Boolean = false,
    optionalRatio: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLargeConfig = getQualifierValue(baseQualifier, configuration) >= baseQualifierBaseline.toFloat()
    val processed = logicValue.toFloat()
    val quality = scaleQualifier ?: DpQualifier.HEIGHT
    val valueType = if (preferScaleSp) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    // The receiver, converted to px, is handed over as the plain value together with the qualifier result.
    return rememberScaledSpPx(
        DimenCache.buildKey(processed, isLand, fixScale, calcType, quality, Inverter.DEFAULT, isCenter, valueType, optionalRatio),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, processed, configuration, quality, Inverter.DEFAULT,
        preferScaleSp, fixScale, isCenter, optionalRatio, isLargeConfig,
        with(density) { this@hspQualifierPlainPx.toPx() }
    )
}

/**
 * Nothing is scaled here. The result is qualifierGte once the qualifier value reaches the
 * baseline, and the receiver unchanged otherwise.
 */
@Composable
fun TextUnit.hspQualifierPlain(
    qualifierGte: TextUnit,
    baseQualifier: DpQualifier,
    baseQualifierBaseline: Number
): TextUnit = if (getQualifierValue(baseQualifier, LocalConfiguration.current) >= baseQualifierBaseline.toFloat()) qualifierGte else this

/**
 * Both branches convert with the current density, so the result is in px whichever TextUnit is
 * chosen.
 */
@Composable
fun TextUnit.hspQualifierPlainPx(
    qualifierGte: TextUnit,
    baseQualifier: DpQualifier,
    baseQualifierBaseline: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return if (getQualifierValue(baseQualifier, configuration) >= baseQualifierBaseline.toFloat()) {
        with(density) { qualifierGte.toPx() }
    } else {
        with(density) { this@hspQualifierPlainPx.toPx() }
    }
}

/**
 * This width variant takes a plain Number, so the receiver carries no unit of its own.
 */
@Composable
fun Number.wspQualifier(
    logicValue: Number,
    baseQualifier: DpQualifier,
    baseQualifierBaseline: Number,
    scaleQualifier: DpQualifier? = null,
    preferScaleSp: Boolean = true,
    fixScale: Boolean = false,
    isCenter: Boolean = false,
    optionalRatio: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLargeConfig = getQualifierValue(baseQualifier, configuration) >= baseQualifierBaseline.toFloat()
    val processed = if (isLargeConfig) logicValue.toFloat() else this.toFloat()
    // Below the baseline the receiver is always scaled along WIDTH and scaleQualifier is ignored.
    // Only at or above the baseline does scaleQualifier apply, and it falls back to WIDTH when
    // null.
    val quality = if (isLargeConfig) scaleQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val valueType = if (preferScaleSp) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    return rememberScaledSp(
        DimenCache.buildKey(processed, isLand, fixScale, calcType, quality, Inverter.DEFAULT, isCenter, valueType, optionalRatio),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, processed, configuration, quality, Inverter.DEFAULT,
        preferScaleSp, fixScale, isCenter, optionalRatio
    )
}

@Composable
fun Number.wspQualifierPx(
    logicValue: Number,
    baseQualifier: DpQualifier,
    baseQualifierBaseline: Number,
    scaleQualifier: DpQualifier? = null,
    preferScaleSp: Boolean = true,
    fixScale: Boolean = false,
    isCenter: Boolean = false,
    optionalRatio: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLargeConfig = getQualifierValue(baseQualifier, configuration) >= baseQualifierBaseline.toFloat()
    val processed = if (isLargeConfig) logicValue.toFloat() else this.toFloat()
    // The qualifier rule is the same as in wspQualifier: WIDTH below the baseline, and
    // scaleQualifier or WIDTH at or above it.
    val quality = if (isLargeConfig) scaleQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val valueType = if (preferScaleSp) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    return rememberScaledSpPx(
        DimenCache.buildKey(processed, isLand, fixScale, calcType, quality, Inverter.DEFAULT, isCenter, valueType, optionalRatio),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, processed, configuration, quality, Inverter.DEFAULT,
        preferScaleSp, fixScale, isCenter, optionalRatio
    )
}

@Composable
fun TextUnit.wspQualifier(
    logicValue: Number,
    baseQualifier: DpQualifier,
    baseQualifierBaseline: Number,
    scaleQualifier: DpQualifier? = null,
    preferScaleSp: Boolean = true,
    fixScale: Boolean = false,
    isCenter: Boolean = false,
    optionalRatio: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val processed = if (getQualifierValue(baseQualifier, configuration) >= baseQualifierBaseline.toFloat()) logicValue.toFloat() else this.value
    // Unlike Number.wspQualifier, scaleQualifier applies here on both sides of the baseline, and
    // falls back to WIDTH.
    val quality = scaleQualifier ?: DpQualifier.WIDTH
    val valueType = if (preferScaleSp) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    return rememberScaledSp(
        DimenCache.buildKey(processed, isLand, fixScale, calcType, quality, Inverter.DEFAULT, isCenter, valueType, optionalRatio),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, processed, configuration, quality, Inverter.DEFAULT,
        preferScaleSp, fixScale, isCenter, optionalRatio
    )
}
