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

/**
 * Picks the receiver or highValue by the qualifier threshold, then scales it and returns pixels.
 */
@Composable
fun Number.sspQualifierPx(
    highValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    highQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    rejectNegative: Boolean = false,
    minValue: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, config)
    // The comparison is inclusive. With a threshold of 600 and a qualifier value of exactly 600,
    // highValue is used; at 599 the receiver is used.
    val that = if (qualifierValue >= threshold.toFloat()) {
        highValue.toFloat()
    } else {
        this.toFloat()
    }
    // The given qualifier only applies once the threshold is met
    val actualQualifier = if (qualifierValue >= threshold.toFloat() && highQualifier != null) {
        highQualifier
    } else {
        // When the threshold is met but highQualifier is null, SMALL_WIDTH is still used.
        DpQualifier.SMALL_WIDTH
    }
    // valueType keeps px and TextUnit results, and scaled and unscaled ones, under separate cache
    // keys for the same number.
    return rememberScaledSpPx(
        DimenCache.buildKey(
            that = that,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            withRound = round,
            calcType = DimenCache.CalcType.SCALED,
            qualifier = actualQualifier,
            inverter = Inverter.DEFAULT,
            rejectNegative = rejectNegative,
            valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
            limit = minValue
        ),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        that,
        config,
        actualQualifier,
        Inverter.DEFAULT,
        withScale,
        round,
        rejectNegative,
        minValue
    )
}

/**
 * Picks the receiver's number or value by the threshold, then scales it as a TextUnit.
 */
@Composable
fun TextUnit.sspQualifier(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    rejectNegative: Boolean = false,
    minValue: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val that = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) {
        value.toFloat()
    } else {
        // Only the receiver's bare number is taken and its unit is not consulted. A receiver of
        // 1.5.em below the threshold is scaled as the number 1.5.
        this.value
    }
    // Unlike the Number variants, valueQualifier applies whether or not the threshold is met. Only
    // the numeric value switches, and SMALL_WIDTH is used when valueQualifier is null.
    val actualQualifier = valueQualifier ?: DpQualifier.SMALL_WIDTH
    return rememberScaledSp(
        DimenCache.buildKey(
            that = that,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            withRound = round,
            calcType = DimenCache.CalcType.SCALED,
            qualifier = actualQualifier,
            inverter = Inverter.DEFAULT,
            rejectNegative = rejectNegative,
            valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
            limit = minValue
        ),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        that,
        config,
        actualQualifier,
        Inverter.DEFAULT,
        withScale,
        round,
        rejectNegative,
        minValue
    )
}

/**
 * Same selection as sspQualifier, but the result is in pixels.
 */
@Composable
fun TextUnit.sspQualifierPx(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    rejectNegative: Boolean = false,
    minValue: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val that = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) {
        value.toFloat()
    } else {
        this.value
    }
    val actualQualifier = valueQualifier ?: DpQualifier.SMALL_WIDTH
    return rememberScaledSpPx(
        DimenCache.buildKey(
            that = that,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            withRound = round,
            calcType = DimenCache.CalcType.SCALED,
            qualifier = actualQualifier,
            inverter = Inverter.DEFAULT,
            rejectNegative = rejectNegative,
            valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
            limit = minValue
        ),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        that,
        config,
        actualQualifier,
        Inverter.DEFAULT,
        withScale,
        round,
        rejectNegative,
        minValue
    )
}

/**
 * Passes both value and the receiver on, together with the threshold outcome, instead of choosing
 * between them here.
 */
@Composable
fun TextUnit.sspQualifierPlain(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    rejectNegative: Boolean = false,
    minValue: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, config)
    val useAbove = qualifierValue >= threshold.toFloat()
    // The cache key is built from value on both sides of the threshold. useAbove and the receiver
    // are passed separately, so the key does not record which side applied.
    val actualQualifier = valueQualifier ?: DpQualifier.SMALL_WIDTH
    return rememberScaledSp(
        DimenCache.buildKey(
            that = value.toFloat(),
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            withRound = round,
            calcType = DimenCache.CalcType.SCALED,
            qualifier = actualQualifier,
            inverter = Inverter.DEFAULT,
            rejectNegative = rejectNegative,
            valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
            limit = minValue
        ),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        value.toFloat(),
        config,
        actualQualifier,
        Inverter.DEFAULT,
        withScale,
        round,
        rejectNegative,
        minValue,
        useAbove,
        this
    )
}

/**
 * Pixel counterpart of sspQualifierPlain. The receiver is handed over already converted to pixels.
 */
@Composable
fun TextUnit.sspQualifierPlainPx(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    rejectNegative: Boolean = false,
    minValue: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, config)
    val useAbove = qualifierValue >= threshold.toFloat()
    val actualQualifier = valueQualifier ?: DpQualifier.SMALL_WIDTH
    return rememberScaledSpPx(
        DimenCache.buildKey(
            that = value.toFloat(),
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            withRound = round,
            calcType = DimenCache.CalcType.SCALED,
            qualifier = actualQualifier,
            inverter = Inverter.DEFAULT,
            rejectNegative = rejectNegative,
            valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
            limit = minValue
        ),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        value.toFloat(),
        config,
        actualQualifier,
        Inverter.DEFAULT,
        withScale,
        round,
        rejectNegative,
        minValue,
        useAbove,
        with(density) {
            this@sspQualifierPlainPx.toPx()
        }
    )
}

/**
 * No scaling or caching happens here. Either value or the receiver is returned as it is.
 */
@Composable
fun TextUnit.sspQualifierPlain(
    value: TextUnit,
    qualifier: DpQualifier,
    threshold: Number
): TextUnit {
    val config = LocalConfiguration.current
    return if (getQualifierValue(qualifier, config) >= threshold.toFloat()) value else this
}

/**
 * Both branches use the same density, so font scale applies whichever side of the threshold is
 * taken.
 */
@Composable
fun TextUnit.sspQualifierPlainPx(
    value: TextUnit,
    qualifier: DpQualifier,
    threshold: Number
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    return if (getQualifierValue(qualifier, config) >= threshold.toFloat()) {
        with(density) { value.toPx() }
    } else {
        with(density) { this@sspQualifierPlainPx.toPx() }
    }
}

/**
 * Height-based counterpart of the ssp selection, returning a TextUnit.
 */
@Composable
fun Number.hspQualifier(
    highValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    highQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    rejectNegative: Boolean = false,
    minValue: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, config)
    val that = if (qualifierValue >= threshold.toFloat()) highValue.toFloat() else this.toFloat()
    // The given qualifier only applies once the threshold is met
    val actualQualifier = if (qualifierValue >= threshold.toFloat() && highQualifier != null) {
        highQualifier
    } else {
        // The height fallback is what separates the hsp variants from the ssp ones, which fall
        // back to SMALL_WIDTH.
        DpQualifier.HEIGHT
    }
    return rememberScaledSp(
        DimenCache.buildKey(
            that = that,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            withRound = round,
            calcType = DimenCache.CalcType.SCALED,
            qualifier = actualQualifier,
            inverter = Inverter.DEFAULT,
            rejectNegative = rejectNegative,
            valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
            limit = minValue
        ),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        that,
        config,
        actualQualifier,
        Inverter.DEFAULT,
        withScale,
        round,
        rejectNegative,
        minValue
    )
}

/**
 * Pixel form of hspQualifier, with the same height fallback.
 */
@Composable
fun Number.hspQualifierPx(
    highValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    highQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    rejectNegative: Boolean = false,
    minValue: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, config)
    val that = if (qualifierValue >= threshold.toFloat()) highValue.toFloat() else this.toFloat()
    // The given qualifier only applies once the threshold is met
    val actualQualifier = if (qualifierValue >= threshold.toFloat() && highQualifier != null) {
        highQualifier
    } else {
        DpQualifier.HEIGHT
    }
    return rememberScaledSpPx(
        DimenCache.buildKey(
            that = that,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            withRound = round,
            calcType = DimenCache.CalcType.SCALED,
            qualifier = actualQualifier,
            inverter = Inverter.DEFAULT,
            rejectNegative = rejectNegative,
            valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
            limit = minValue
        ),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        that,
        config,
        actualQualifier,
        Inverter.DEFAULT,
        withScale,
        round,
        rejectNegative,
        minValue
    )
}
