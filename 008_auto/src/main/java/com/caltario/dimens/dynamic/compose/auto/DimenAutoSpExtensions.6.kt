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

@Composable
fun TextUnit.ahspModePlainPx(
    modeValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepValue: Boolean = false,
    roundUp: Boolean = false,
    maxValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    //是否为指定 ui mode
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    // Unlike the other functions in this file, the default qualifier here is HEIGHT, not WIDTH.
    val minQualifier = qualifier ?: DpQualifier.HEIGHT
    // modeValue is used whether or not the mode matches, so the receiver never enters the cache
    // key. It reaches the calculation only as px through extra, along with uiModeMatches.
    val value = modeValue.toFloat()
    // The PX value types keep px results apart from TextUnit results of the same number, so the
    // two never share a cache entry.
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // Orientation, keepValue, roundUp, the value type and maxValue are all part of the key.
    // Changing any of them gives a separate cache entry instead of reusing a result.
    val key = DimenCache.buildKey(
        value,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepValue,
        CalcType.AUTO,
        minQualifier,
        Inverter.DEFAULT,
        roundUp,
        valueType,
        maxValue
    )
    // extra is the receiver converted with the current density, so it changes whenever density
    // changes, even though the key does not include density.
    return rememberAutoSpPx(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = value,
        configuration = configuration,
        qualifier = minQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        keepValue = keepValue,
        roundUp = roundUp,
        maxValue = maxValue,
        uiModeMatches = uiModeMatches,
        extra = with(density) { this@ahspModePlainPx.toPx() }
    )
}

@Composable
fun Number.awspModePx(
    modeValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepValue: Boolean = false,
    roundUp: Boolean = false,
    maxValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    //是否为指定 ui mode
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    //获取 ui mode 对应 value 和 qualifier， 否则使用默认值
    val value = if (uiModeMatches) modeValue.toFloat() else toFloat()
    // A given qualifier applies only while the mode matches; otherwise WIDTH is used even if one
    // was passed. The TextUnit variants below apply the qualifier regardless of mode.
    val minQualifier = if (uiModeMatches && qualifier != null) qualifier else DpQualifier.WIDTH
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(
        value,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepValue,
        CalcType.AUTO,
        minQualifier,
        Inverter.DEFAULT,
        roundUp,
        valueType,
        maxValue
    )
    return rememberAutoSpPx(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = value,
        configuration = configuration,
        qualifier = minQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        keepValue = keepValue,
        roundUp = roundUp,
        maxValue = maxValue
    )
}

@Composable
fun TextUnit.awspMode(
    modeValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepValue: Boolean = false,
    roundUp: Boolean = false,
    maxValue: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    // TextUnit.value is the bare number, so 14.sp and 14.em give the same value here, and the unit
    // is not part of the key.
    val value = if (uiModeMatches) modeValue.toFloat() else this.value
    val minQualifier = qualifier ?: DpQualifier.WIDTH
    // SP value types are used here. The Px variants below use SP_PX types, so the same value does
    // not collide across them.
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(
        value,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepValue,
        CalcType.AUTO,
        minQualifier,
        Inverter.DEFAULT,
        roundUp,
        valueType,
        maxValue
    )
    return rememberAutoSp(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = value,
        configuration = configuration,
        qualifier = minQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        keepValue = keepValue,
        roundUp = roundUp,
        maxValue = maxValue
    )
}

@Composable
fun TextUnit.awspModePx(
    modeValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepValue: Boolean = false,
    roundUp: Boolean = false,
    maxValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    val value = if (uiModeMatches) modeValue.toFloat() else this.value
    val minQualifier = qualifier ?: DpQualifier.WIDTH
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(
        value,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepValue,
        CalcType.AUTO,
        minQualifier,
        Inverter.DEFAULT,
        roundUp,
        valueType,
        maxValue
    )
    return rememberAutoSpPx(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = value,
        configuration = configuration,
        qualifier = minQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        keepValue = keepValue,
        roundUp = roundUp,
        maxValue = maxValue
    )
}

@Composable
fun TextUnit.awspModePlain(
    modeValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepValue: Boolean = false,
    roundUp: Boolean = false,
    maxValue: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    val minQualifier = qualifier ?: DpQualifier.WIDTH
    // The key is built from modeValue alone. The receiver TextUnit and the match flag reach the
    // calculation only through extra and uiModeMatches.
    val value = modeValue.toFloat()
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(
        value,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepValue,
        CalcType.AUTO,
        minQualifier,
        Inverter.DEFAULT,
        roundUp,
        valueType,
        maxValue
    )
    return rememberAutoSp(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = value,
        configuration = configuration,
        qualifier = minQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        keepValue = keepValue,
        roundUp = roundUp,
        maxValue = maxValue,
        uiModeMatches = uiModeMatches,
        extra = this
    )
}

@Composable
fun TextUnit.awspModePlainPx(
    modeValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepValue: Boolean = false,
    roundUp: Boolean = false,
    maxValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    val minQualifier = qualifier ?: DpQualifier.WIDTH
    // As in awspModePlain, modeValue is always the keyed value. The receiver is converted to px
    // with the current density and passed as extra.
    val value = modeValue.toFloat()
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(
        value,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepValue,
        CalcType.AUTO,
        minQualifier,
        Inverter.DEFAULT,
        roundUp,
        valueType,
        maxValue
    )
    return rememberAutoSpPx(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = value,
        configuration = configuration,
        qualifier = minQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        keepValue = keepValue,
        roundUp = roundUp,
        maxValue = maxValue,
        uiModeMatches = uiModeMatches,
        extra = with(density) { this@awspModePlainPx.toPx() }
    )
}

// Uses the qualified value once the qualifier reaches the threshold, otherwise the receiver.
@Composable
fun Number.asspQualifier(
    qualifiedValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepValue: Boolean = false,
    roundUp: Boolean = false,
    maxValue: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The comparison is inclusive. With threshold 600, a qualifier value of 600 selects
    // qualifiedValue, while 599.9 keeps the receiver.
    val qualified = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val value = if (qualified) qualifiedValue.toFloat() else toFloat()
    // valueQualifier is used only in the qualified branch. Below the threshold, SMALL_WIDTH
    // applies even if one was passed.
    val minQualifier = if (qualified && valueQualifier != null) valueQualifier else DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(
        value,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepValue,
        CalcType.AUTO,
        minQualifier,
        Inverter.DEFAULT,
        roundUp,
        valueType,
        maxValue
    )
    return rememberAutoSp(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = value,
        configuration = configuration,
        qualifier = minQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        keepValue = keepValue,
        roundUp = roundUp,
        maxValue = maxValue
    )
}
