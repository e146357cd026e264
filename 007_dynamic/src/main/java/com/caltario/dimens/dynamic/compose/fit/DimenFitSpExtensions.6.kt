package com.caltario.dimens.dynamic.compose.fit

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

// Composable functions that resolve a scalable text size from the current
// configuration, in both scaled and pixel forms.

@Composable
fun Number.ftsspQualifier(
    otherSp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    thresholdQualifier: DpQualifier? = null,
    allowScale: Boolean = true,
    inverseFix: Boolean = false,
    isSideEffect: Boolean = false,
    baseDp: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueAsSp = getQualifierValue(qualifier, config).toFloat()
    // The comparison is inclusive: with a qualifier value of 600 and a threshold of 600, otherSp
    // is used instead of the receiver.
    val useDp = valueAsSp >= threshold.toFloat()
    val baseValue = if (useDp) otherSp.toFloat() else toFloat()
    // Unlike the TextUnit overloads, thresholdQualifier is used only once the threshold is
    // reached; below it the result always resolves against SMALL_WIDTH.
    val finalQualifier = if (useDp && thresholdQualifier != null) thresholdQualifier else DpQualifier.SMALL_WIDTH
    val valueType = if (allowScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // The key is built from the chosen base value and orientation, so portrait and landscape
    // results are cached apart, and otherSp and a receiver with the same number share an entry.
    val key = DimenCache.buildKey(baseValue, config.orientation == Configuration.ORIENTATION_LANDSCAPE, inverseFix, DimenCache.CalcType.FIT, finalQualifier, Inverter.DEFAULT, isSideEffect, valueType, baseDp)
    // The layout stamp is folded into the sp stamp, so both configuration and density feed the
    // single stamp passed with the key.
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)

    return rememberFitSp(key, stamp, context, density, baseValue, config, finalQualifier, Inverter.DEFAULT, allowScale, inverseFix, isSideEffect, baseDp)
}

@Composable
fun Number.ftsspQualifierPx(
    otherSp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    thresholdQualifier: DpQualifier? = null,
    allowScale: Boolean = true,
    inverseFix: Boolean = false,
    isSideEffect: Boolean = false,
    baseDp: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueAsSp = getQualifierValue(qualifier, config)
    val useDp = valueAsSp >= threshold.toFloat()
    val baseValue = if (useDp) otherSp.toFloat() else toFloat()
    val finalQualifier = if (useDp && thresholdQualifier != null) thresholdQualifier else DpQualifier.SMALL_WIDTH

    // Pixel value types are kept apart from the sp ones, so a Float result and a TextUnit result
    // with the same inputs never share a cache entry.
    val valueType = if (allowScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(baseValue, config.orientation == Configuration.ORIENTATION_LANDSCAPE, inverseFix, DimenCache.CalcType.FIT, finalQualifier, Inverter.DEFAULT, isSideEffect, valueType, baseDp)
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)

    return rememberFitSpPx(key, stamp, context, density, baseValue, config, finalQualifier, Inverter.DEFAULT, allowScale, inverseFix, isSideEffect, baseDp)
}

@Composable
fun TextUnit.ftsspQualifier(
    otherSp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    thresholdQualifier: DpQualifier? = null,
    allowScale: Boolean = true,
    inverseFix: Boolean = false,
    isSideEffect: Boolean = false,
    baseDp: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueAsSp = getQualifierValue(qualifier, config)
    val useDp = valueAsSp >= threshold.toFloat()
    // Only the bare number of the receiver is read, so its unit plays no part in the result.
    val baseValue = if (useDp) otherSp.toFloat() else value
    // thresholdQualifier applies whether or not the threshold is reached, unlike the Number
    // overloads, which fall back to SMALL_WIDTH below it.
    val finalQualifier = thresholdQualifier ?: DpQualifier.SMALL_WIDTH

    val valueType = if (allowScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(baseValue, config.orientation == Configuration.ORIENTATION_LANDSCAPE, inverseFix, DimenCache.CalcType.FIT, finalQualifier, Inverter.DEFAULT, isSideEffect, valueType, baseDp)
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)

    return rememberFitSp(key, stamp, context, density, baseValue, config, finalQualifier, Inverter.DEFAULT, allowScale, inverseFix, isSideEffect, baseDp)
}

@Composable
fun TextUnit.ftsspQualifierPx(
    otherSp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    thresholdQualifier: DpQualifier? = null,
    allowScale: Boolean = true,
    inverseFix: Boolean = false,
    isSideEffect: Boolean = false,
    baseDp: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueAsSp = getQualifierValue(qualifier, config)
    val useDp = valueAsSp >= threshold.toFloat()
    val baseValue = if (useDp) otherSp.toFloat() else value
    val finalQualifier = thresholdQualifier ?: DpQualifier.SMALL_WIDTH

    val valueType = if (allowScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(baseValue, config.orientation == Configuration.ORIENTATION_LANDSCAPE, inverseFix, DimenCache.CalcType.FIT, finalQualifier, Inverter.DEFAULT, isSideEffect, valueType, baseDp)
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)

    return rememberFitSpPx(key, stamp, context, density, baseValue, config, finalQualifier, Inverter.DEFAULT, allowScale, inverseFix, isSideEffect, baseDp)
}

@Composable
fun TextUnit.ftsspQualifierPlain(
    sw360DpFontSp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    thresholdQualifier: DpQualifier? = null,
    allowScale: Boolean = true,
    inverseFix: Boolean = false,
    isSideEffect: Boolean = false,
    baseDp: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val cfgQualifierValue = getQualifierValue(qualifier, config)
    val useDp = cfgQualifierValue >= threshold.toFloat()
    val finalQualifier = thresholdQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (allowScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // The key is always built from sw360DpFontSp, even when the threshold is not reached and the
    // receiver is the value handed over.
    val key = DimenCache.buildKey(sw360DpFontSp.toFloat(), config.orientation == Configuration.ORIENTATION_LANDSCAPE, inverseFix, DimenCache.CalcType.FIT, finalQualifier, Inverter.DEFAULT, isSideEffect, valueType, baseDp)
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)

    // The receiver is handed over as the value to use when the threshold is not reached
    return rememberFitSp(key, stamp, context, density, sw360DpFontSp.toFloat(), config, finalQualifier, Inverter.DEFAULT, allowScale, inverseFix, isSideEffect, baseDp, useDp, this)
}

@Composable
fun TextUnit.ftsspQualifierPlainPx(
    sw360DpFontSp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    thresholdQualifier: DpQualifier? = null,
    allowScale: Boolean = true,
    inverseFix: Boolean = false,
    isSideEffect: Boolean = false,
    baseDp: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val cfgQualifierValue = getQualifierValue(qualifier, config)
    val useDp = cfgQualifierValue >= threshold.toFloat()
    val finalQualifier = thresholdQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (allowScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(sw360DpFontSp.toFloat(), config.orientation == Configuration.ORIENTATION_LANDSCAPE, inverseFix, DimenCache.CalcType.FIT, finalQualifier, Inverter.DEFAULT, isSideEffect, valueType, baseDp)
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)

    // The receiver is converted with the current density so the fallback is in pixels, the same
    // unit as the returned Float.
    return rememberFitSpPx(key, stamp, context, density, sw360DpFontSp.toFloat(), config, finalQualifier, Inverter.DEFAULT, allowScale, inverseFix, isSideEffect, baseDp, useDp, with(density) { this@ftsspQualifierPlainPx.toPx() })
}
