package com.caltario.dimens.dynamic.compose.auto

import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

/**
 * Picks between [width] and the receiver by a threshold, then resolves the chosen value to pixels.
 * The comparison is inclusive: with limit 600 and a qualifier value of 600, [width] is used.
 */
@Composable
fun Number.asspQualifierPx(
    width: Number,
    qualifier: DpQualifier,
    limit: Number,
    calcQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    clamp: Boolean = false,
    fontScale: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useWidth = qualifier.getQualifierValue(configuration) >= limit.toFloat()
    val raw = if (useWidth) width.toFloat() else this.toFloat()
    // [calcQualifier] applies only once the threshold is reached. Below it, SMALL_WIDTH is used
    // even if a qualifier was passed.
    val calcQ = if (useWidth && calcQualifier != null) calcQualifier else DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // The key holds every input that changes the result, including orientation and fontScale. This
    // keeps portrait and landscape values apart in DimenCache.
    val key = DimenCache.buildKey(raw, configuration.orientation == ORIENTATION_LANDSCAPE, round, CalcType.AUTO, calcQ, Inverter.DEFAULT, clamp, valueType, fontScale)
    // The stamp wraps the layout stamp with density. A configuration, context or density change
    // then recomputes the value.
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberAutoSpPx(key, stamp, context, density, raw, configuration, calcQ, Inverter.DEFAULT, withScale, round, clamp, fontScale)
}

/**
 * Unlike the Number variant, [calcQualifier] applies whether or not the threshold is reached.
 * SMALL_WIDTH is the fallback only when it is null.
 */
@Composable
fun TextUnit.asspQualifier(
    width: Number,
    qualifier: DpQualifier,
    limit: Number,
    calcQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    clamp: Boolean = false,
    fontScale: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Below the threshold, the receiver's numeric value is used as-is, without any unit
    // conversion.
    val raw = if (qualifier.getQualifierValue(configuration) >= limit.toFloat()) width.toFloat() else this.value
    val calcQ = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(raw, configuration.orientation == ORIENTATION_LANDSCAPE, round, CalcType.AUTO, calcQ, Inverter.DEFAULT, clamp, valueType, fontScale)
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberAutoSp(key, stamp, context, density, raw, configuration, calcQ, Inverter.DEFAULT, withScale, round, clamp, fontScale)
}

@Composable
fun TextUnit.asspQualifierPx(
    width: Number,
    qualifier: DpQualifier,
    limit: Number,
    calcQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    clamp: Boolean = false,
    fontScale: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val raw = if (qualifier.getQualifierValue(configuration) >= limit.toFloat()) width.toFloat() else this.value
    val calcQ = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(raw, configuration.orientation == ORIENTATION_LANDSCAPE, round, CalcType.AUTO, calcQ, Inverter.DEFAULT, clamp, valueType, fontScale)
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberAutoSpPx(key, stamp, context, density, raw, configuration, calcQ, Inverter.DEFAULT, withScale, round, clamp, fontScale)
}

/**
 * The key is always built from [width], whatever the threshold result. The threshold result and
 * the receiver go to rememberAutoSp separately, so the receiver is never part of the key.
 */
@Composable
fun TextUnit.asspQualifierPlain(
    width: Number,
    qualifier: DpQualifier,
    limit: Number,
    calcQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    clamp: Boolean = false,
    fontScale: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // This threshold result is not part of the key. It is only forwarded to rememberAutoSp.
    val useWidth = qualifier.getQualifierValue(configuration) >= limit.toFloat()
    val raw = width.toFloat()
    val calcQ = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(raw, configuration.orientation == ORIENTATION_LANDSCAPE, round, CalcType.AUTO, calcQ, Inverter.DEFAULT, clamp, valueType, fontScale)
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberAutoSp(key, stamp, context, density, raw, configuration, calcQ, Inverter.DEFAULT, withScale, round, clamp, fontScale, useWidth, this)
}

@Composable
fun TextUnit.asspQualifierPlainPx(
    width: Number,
    qualifier: DpQualifier,
    limit: Number,
    calcQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    clamp: Boolean = false,
    fontScale: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useWidth = qualifier.getQualifierValue(configuration) >= limit.toFloat()
    val raw = width.toFloat()
    val calcQ = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(raw, configuration.orientation == ORIENTATION_LANDSCAPE, round, CalcType.AUTO, calcQ, Inverter.DEFAULT, clamp, valueType, fontScale)
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // The receiver is converted to pixels with the current density first. This matches the Float
    // result of the width branch.
    return rememberAutoSpPx(key, stamp, context, density, raw, configuration, calcQ, Inverter.DEFAULT, withScale, round, clamp, fontScale, useWidth, with(density) { this@asspQualifierPlainPx.toPx() })
}

/** 达到阈值时使用 [width]，否则使用自身数值；未指定 [calcQualifier] 或未达阈值时按 HEIGHT 计算。 */
@Composable
fun Number.ahspQualifier(
    width: Number,
    qualifier: DpQualifier,
    limit: Number,
    calcQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    clamp: Boolean = false,
    fontScale: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useWidth = qualifier.getQualifierValue(configuration) >= limit.toFloat()
    val raw = if (useWidth) width.toFloat() else this.toFloat()
    // This is the height-based counterpart. HEIGHT is used below the threshold, or when no
    // [calcQualifier] is given.
    val calcQ = if (useWidth && calcQualifier != null) calcQualifier else DpQualifier.HEIGHT
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(raw, configuration.orientation == ORIENTATION_LANDSCAPE, round, CalcType.AUTO, calcQ, Inverter.DEFAULT, clamp, valueType, fontScale)
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberAutoSp(key, stamp, context, density, raw, configuration, calcQ, Inverter.DEFAULT, withScale, round, clamp, fontScale)
}
