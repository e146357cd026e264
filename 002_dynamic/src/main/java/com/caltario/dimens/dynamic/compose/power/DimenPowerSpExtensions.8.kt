package com.caltario.dimens.dynamic.compose.power

import android.content.res.Configuration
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

/* -------------------------- sp：高度（h）限定 -------------------------- */

/** 限定值达到 minValue 时取 largSw（可用 limitTo 指定计算维度），否则取接收者，按高度（h）计算（px） */
@Composable
fun Number.pwhspQualifierPx(
    largSw: Number,
    apply: DpQualifier,
    minValue: Number,
    limitTo: DpQualifier? = null,
    bpScale: Boolean = true,
    cache: Boolean = false,
    convert: Boolean = false,
    tag: Float? = null
) : Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The comparison is inclusive. With a qualifier value of 600 and a minValue of 600, largSw is
    // used.
    val matched = getQualifierValue(apply, configuration) >= minValue.toFloat()
    val value = if (matched) largSw.toFloat() else toFloat()
    // The dimension switches to limitTo only when the qualifier matched. An unmatched receiver is
    // always calculated by height, even if limitTo is given.
    val qualifier = if (matched && limitTo != null) limitTo else DpQualifier.HEIGHT
    val valueType = if (bpScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The key carries the chosen value, orientation and valueType, so sp and px results and
    // portrait and landscape results for the same number get separate entries. The stamp is
    // derived from configuration, context and density.
    return rememberPowerSpPx(
        DimenCache.buildKey(value, isLandscape, cache, CalcType.POWER, qualifier, inverter, convert, valueType, tag),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, qualifier, inverter, bpScale, cache, convert, tag
    )
}

/** 限定值达到 minValue 时取 largSw，否则取接收者的数值，按 limitTo（默认高度 h）计算（sp） */
@Composable
fun TextUnit.pwhspQualifier(
    largSw: Number,
    apply: DpQualifier,
    minValue: Number,
    limitTo: DpQualifier? = null,
    bpScale: Boolean = true,
    cache: Boolean = false,
    convert: Boolean = false,
    tag: Float? = null
) : TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // this.value takes only the number and drops the unit, so 14.sp becomes 14f before the power
    // calculation.
    val value = if (getQualifierValue(apply, configuration) >= minValue.toFloat()) largSw.toFloat() else this.value
    // Unlike the Number variant, limitTo applies whether or not the qualifier matched. Without
    // limitTo, the calculation always uses height.
    val qualifier = limitTo ?: DpQualifier.HEIGHT
    val valueType = if (bpScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberPowerSp(
        DimenCache.buildKey(value, isLandscape, cache, CalcType.POWER, qualifier, inverter, convert, valueType, tag),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, qualifier, inverter, bpScale, cache, convert, tag
    )
}

/** 限定值达到 minValue 时取 largSw，否则取接收者的数值，按 limitTo（默认高度 h）计算（px） */
@Composable
fun TextUnit.pwhspQualifierPx(
    largSw: Number,
    apply: DpQualifier,
    minValue: Number,
    limitTo: DpQualifier? = null,
    bpScale: Boolean = true,
    cache: Boolean = false,
    convert: Boolean = false,
    tag: Float? = null
) : Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Only the raw number of the receiver is used, as in pwhspQualifier. The px conversion happens
    // inside rememberPowerSpPx.
    val value = if (getQualifierValue(apply, configuration) >= minValue.toFloat()) largSw.toFloat() else this.value
    val qualifier = limitTo ?: DpQualifier.HEIGHT
    val valueType = if (bpScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberPowerSpPx(
        DimenCache.buildKey(value, isLandscape, cache, CalcType.POWER, qualifier, inverter, convert, valueType, tag),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, qualifier, inverter, bpScale, cache, convert, tag
    )
}

/** 按 largSw 计算，限定判断结果与接收者原值一并交给 rememberPowerSp（sp） */
@Composable
fun TextUnit.pwhspQualifierPlain(
    largSw: Number,
    apply: DpQualifier,
    minValue: Number,
    limitTo: DpQualifier? = null,
    bpScale: Boolean = true,
    cache: Boolean = false,
    convert: Boolean = false,
    tag: Float? = null
) : TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The match is computed but not used to pick the value. It is passed on so rememberPowerSp can
    // choose between the calculated largSw and the untouched receiver.
    val matched = getQualifierValue(apply, configuration) >= minValue.toFloat()
    // The key is always built from largSw, never from the receiver.
    val value = largSw.toFloat()
    val qualifier = limitTo ?: DpQualifier.HEIGHT
    val valueType = if (bpScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The receiver is passed unchanged as the fallback result when the qualifier does not match.
    return rememberPowerSp(
        DimenCache.buildKey(value, isLandscape, cache, CalcType.POWER, qualifier, inverter, convert, valueType, tag),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, qualifier, inverter, bpScale, cache, convert, tag,
        matched, this
    )
}

/** 按 largSw 计算，限定判断结果与接收者原值（px）一并交给 rememberPowerSpPx（px） */
@Composable
fun TextUnit.pwhspQualifierPlainPx(
    largSw: Number,
    apply: DpQualifier,
    minValue: Number,
    limitTo: DpQualifier? = null,
    bpScale: Boolean = true,
    cache: Boolean = false,
    convert: Boolean = false,
    tag: Float? = null
) : Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // As in pwhspQualifierPlain, the match only travels to rememberPowerSpPx and does not change
    // the calculated value.
    val matched = getQualifierValue(apply, configuration) >= minValue.toFloat()
    val value = largSw.toFloat()
    val qualifier = limitTo ?: DpQualifier.HEIGHT
    val valueType = if (bpScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberPowerSpPx(
        DimenCache.buildKey(value, isLandscape, cache, CalcType.POWER, qualifier, inverter, convert, valueType, tag),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, qualifier, inverter, bpScale, cache, convert, tag,
        matched, with(density) { this@pwhspQualifierPlainPx.toPx() }
    )
}

/* -------------------------- sp：宽度（w）限定 -------------------------- */

/** 限定值达到 minValue 时取 largSw（可用 limitTo 指定计算维度），否则取接收者，按宽度（w）计算（sp） */
@Composable
fun Number.pwwspQualifier(
    largSw: Number,
    apply: DpQualifier,
    minValue: Number,
    limitTo: DpQualifier? = null,
    bpScale: Boolean = true,
    cache: Boolean = false,
    convert: Boolean = false,
    tag: Float? = null
) : TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val matched = getQualifierValue(apply, configuration) >= minValue.toFloat()
    val value = if (matched) largSw.toFloat() else toFloat()
    // Width is the default here. limitTo takes over only when the qualifier matched.
    val qualifier = if (matched && limitTo != null) limitTo else DpQualifier.WIDTH
    val valueType = if (bpScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberPowerSp(
        DimenCache.buildKey(value, isLandscape, cache, CalcType.POWER, qualifier, inverter, convert, valueType, tag),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, qualifier, inverter, bpScale, cache, convert, tag
    )
}

/** 限定值达到 minValue 时取 largSw（可用 limitTo 指定计算维度），否则取接收者，按宽度（w）计算（px） */
@Composable
fun Number.pwwspQualifierPx(
    largSw: Number,
    apply: DpQualifier,
    minValue: Number,
    limitTo: DpQualifier? = null,
    bpScale: Boolean = true,
    cache: Boolean = false,
    convert: Boolean = false,
    tag: Float? = null
) : Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val matched = getQualifierValue(apply, configuration) >= minValue.toFloat()
    val value = if (matched) largSw.toFloat() else toFloat()
    // Same rule as pwwspQualifier: an unmatched receiver is always calculated by width.
    val qualifier = if (matched && limitTo != null) limitTo else DpQualifier.WIDTH
    val valueType = if (bpScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberPowerSpPx(
        DimenCache.buildKey(value, isLandscape, cache, CalcType.POWER, qualifier, inverter, convert, valueType, tag),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, qualifier, inverter, bpScale, cache, convert, tag
    )
}
