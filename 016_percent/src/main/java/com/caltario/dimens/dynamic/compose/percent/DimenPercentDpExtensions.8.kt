/*
 * Composable extensions that turn a dp value or a plain number into a percent-based dimension,
 * choosing the input by a screen condition. Each one reads the current Configuration and Context,
 * plus LocalDensity in the Px forms, and compares getQualifierValue for dpQualifier against a
 * threshold. It then picks the number to convert and the DpQualifier axis, and builds a DimenCache
 * key with CalcType.PERCENT and the matching ValueType. The key and a stamp from
 * layoutRememberStamp, wrapped by pxRememberStamp in the Px forms, go to rememberPercentDp or
 * rememberPercentPxFromDp together with the same settings. The Plain forms always convert
 * qualifiedValue and pass the test result and the receiver as extra arguments instead of switching
 * inputs.
 */
package com.caltario.dimens.dynamic.compose.percent

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * 根据百分比，内容限制，重新计算结果
 * 满足条件时使用 qualifiedValue，否则使用当前值，默认按高度换算
 */
@Composable
public fun Dp.phdpQualifier(
    qualifiedValue: Number,
    dpQualifier: DpQualifier,
    qualifierValue: Number,
    qualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    maxValue: Float? = null
): Float {
    // These are composition locals, so the function must run inside a composition; the values
    // reflect the configuration and context of the current composition.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val configHeight = getQualifierValue(dpQualifier, configuration)
    // The threshold test is inclusive. If getQualifierValue gives 600 and qualifierValue is 600,
    // target becomes qualifiedValue, so 24 gives 24f. At 599 the receiver's raw dp number is used,
    // so 16.dp gives 16f.
    val target = if (configHeight >= qualifierValue.toFloat()) qualifiedValue.toFloat() else this@phdpQualifier.value
    // The conversion axis defaults to HEIGHT and does not depend on dpQualifier, which only drives
    // the threshold test above.
    val dimensionValue = qualifier ?: DpQualifier.HEIGHT
    // Orientation enters the key only as the rotation flag; the calculation itself receives the
    // whole configuration.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The inverter is fixed to DEFAULT here; callers cannot pick it, yet it is still written into
    // the key and passed to the calculation.
    val inverter = Inverter.DEFAULT
    // The dp path's stamp is built from configuration and context only; density plays no part in
    // it.
    val stamp = layoutRememberStamp(configuration, context)
    // The key uses the same target, axis, inverter, reverse, clamp and maxValue that are passed
    // below as named arguments, with ValueType.DP marking a dp result. The stamp is passed
    // positionally as the second argument.
    return rememberPercentDp(
        DimenCache.buildKey(
            value = target,
            rotation = isLandscape,
            reverse = reverse,
            calcType = DimenCache.CalcType.PERCENT,
            qualifier = dimensionValue,
            inverter = inverter,
            isClamp = clamp,
            valueType = DimenCache.ValueType.DP,
            maxValue = maxValue,
        ),
        stamp,
        context = context,
        num = target,
        configuration = configuration,
        qualifier = dimensionValue,
        inverter = inverter,
        reverse = reverse,
        clamp = clamp,
        maxValue = maxValue
    )
}

/**
 * 根据百分比，内容限制，重新计算结果（像素）
 * 满足条件时使用 qualifiedValue，否则使用当前值，默认按高度换算
 */
@Composable
public fun Dp.phdpQualifierPx(
    qualifiedValue: Number,
    dpQualifier: DpQualifier,
    qualifierValue: Number,
    qualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    maxValue: Float? = null
): Float {
    // The pixel form reads density as well, because it needs density both for its stamp and for
    // the call that produces pixels.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val configurationHeight = getQualifierValue(dpQualifier, configuration)
    // Same inclusive test as phdpQualifier. A reading at or above qualifierValue selects
    // qualifiedValue; otherwise the receiver's dp number is converted.
    val targetValue = if (configurationHeight >= qualifierValue.toFloat()) {
        qualifiedValue.toFloat()
    } else {
        this@phdpQualifierPx.value
    }

    // From here on the name qualifierValue shadows the threshold parameter and means the resolved
    // axis. This only works because the threshold was already consumed in the comparison above, so
    // the comparison must stay before this line.
    val qualifierValue = qualifier ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // pxRememberStamp wraps the layout stamp together with density, so the pixel path's stamp
    // takes in density as well as configuration and context.
    val stamp = pxRememberStamp(
        layoutRememberStamp(configuration, context),
        density
    )
    // The key has the same shape as in the dp form except for ValueType.PX; density is also handed
    // to rememberPercentPxFromDp.
    return rememberPercentPxFromDp(
        DimenCache.buildKey(
            value = targetValue,
            rotation = isLandscape,
            reverse = reverse,
            calcType = DimenCache.CalcType.PERCENT,
            qualifier = qualifierValue,
            inverter = inverter,
            isClamp = clamp,
            valueType = DimenCache.ValueType.PX,
            maxValue = maxValue
        ),
        stamp,
        context = context,
        density = density,
        num = targetValue,
        configuration = configuration,
        qualifier = qualifierValue,
        inverter = inverter,
        reverse = reverse,
        clamp = clamp,
        maxValue = maxValue,
    )
}


/**
 * 根据百分比，内容限制，重新计算结果
 * 按 qualifiedValue 换算，满足条件时将当前值作为附加值一并传入
 */
@Composable
public fun Dp.phdpQualifierPlain(
    qualifiedValue: Number,
    dpQualifier: DpQualifier,
    qualifierValue: Number,
    qualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    maxValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val configHeight = getQualifierValue(dpQualifier, configuration)
    // The test result is kept as a flag here rather than used to choose which number to convert.
    val hasQualifierValue = configHeight >= qualifierValue.toFloat()
    // Unlike phdpQualifier, the number converted is always qualifiedValue, whatever the test says.
    val targetValue = qualifiedValue.toFloat()
    val qualifierValue = qualifier ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val stamp = layoutRememberStamp(configuration, context)
    // The key holds qualifiedValue and the settings. hasQualifierValue and overValue, the receiver
    // itself as a Dp, travel only as arguments to rememberPercentDp.
    return rememberPercentDp(
        DimenCache.buildKey(
            value = targetValue,
            rotation = isLandscape,
            reverse = reverse,
            calcType = DimenCache.CalcType.PERCENT,
            qualifier = qualifierValue,
            inverter = inverter,
            isClamp = clamp,
            valueType = DimenCache.ValueType.DP,
            maxValue = maxValue,
        ),
        stamp,
        context = context,
        num = targetValue,
        configuration = configuration,
        qualifier = qualifierValue,
        inverter = inverter,
        reverse = reverse,
        clamp = clamp,
        maxValue = maxValue,
        hasQualifierValue = hasQualifierValue,
        overValue = this@phdpQualifierPlain,
    )
}


/**
 * 根据百分比，内容限制，重新计算结果（像素）
 * 按 qualifiedValue 换算，满足条件时将当前值换算为像素后一并传入
 */
@Composable
public fun Dp.phdpQualifierPlainPx(
    qualifiedValue: Number,
    dpQualifier: DpQualifier,
    qualifierValue: Number,
    qualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    maxValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val configurationHeight = getQualifierValue(dpQualifier, configuration)
    // Inclusive threshold test, stored as a flag for the call below.
    val hasQualifierValue = configurationHeight >= qualifierValue.toFloat()
    // As in phdpQualifierPlain, the converted number is qualifiedValue no matter how the threshold
    // test comes out.
    val targetValue = qualifiedValue.toFloat()
    val qualifierValue = qualifier ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val stamp = pxRememberStamp(
        layoutRememberStamp(configuration, context),
        density
    )
    // overValue is the receiver converted to pixels with the current density, so 10.dp at density
    // 2.0 gives 20f. hasQualifierValue travels with it as an argument and is not part of the key.
    return rememberPercentPxFromDp(
        DimenCache.buildKey(
            value = targetValue,
            rotation = isLandscape,
            reverse = reverse,
            calcType = DimenCache.CalcType.PERCENT,
            qualifier = qualifierValue,
            inverter = inverter,
            isClamp = clamp,
            valueType = DimenCache.ValueType.PX,
            maxValue = maxValue
        ),
        stamp,
        context = context,
        density = density,
        num = targetValue,
        configuration = configuration,
        qualifier = qualifierValue,
        inverter = inverter,
        reverse = reverse,
        clamp = clamp,
        maxValue = maxValue,
        hasQualifierValue = hasQualifierValue,
        overValue = with(density) { this@phdpQualifierPlainPx.toPx() },
    )
}

/**
 * 根据百分比，内容限制，重新计算结果
 * 满足条件时使用 aboveValue 及指定的限定符，否则使用当前值并按宽度换算
 */
@Composable
public fun Number.pwdpQualifier(
    aboveValue: Number,
    dpQualifier: DpQualifier,
    qualifierValue: Number,
    qualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    maxValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // The receiver is a plain Number, not a Dp. The threshold test is inclusive, so a reading
    // equal to qualifierValue counts as met.
    val hasQualifierValue = getQualifierValue(dpQualifier, configuration) >= qualifierValue.toFloat()
    // When the test holds, aboveValue is converted; otherwise the receiver is used, so
    // 50.pwdpQualifier(80, ...) yields target 80f or 50f.
    val targetValue = if (hasQualifierValue) aboveValue.toFloat() else this@pwdpQualifier.toFloat()
    // A custom qualifier applies only when the test holds. If qualifier = HEIGHT but the test
    // fails, the receiver is still converted along WIDTH.
    val qualifierValue = if (hasQualifierValue && qualifier != null) qualifier else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The dp path needs no density, so the stamp comes from configuration and context alone.
    val stamp = layoutRememberStamp(configuration, context)
    return rememberPercentDp(
        DimenCache.buildKey(
            value = targetValue,
            rotation = isLandscape,
            reverse = reverse,
            calcType = DimenCache.CalcType.PERCENT,
            qualifier = qualifierValue,
            inverter = inverter,
            isClamp = clamp,
            valueType = DimenCache.ValueType.DP,
            maxValue = maxValue,
        ),
        stamp,
        context = context,
        num = targetValue,
        configuration = configuration,
        qualifier = qualifierValue,
        inverter = inverter,
        reverse = reverse,
        clamp = clamp,
        maxValue = maxValue,
    )
}

/**
 * 根据百分比，内容限制，重新计算结果（像素）
 * 满足条件时使用 aboveValue 及指定的限定符，否则使用当前值并按宽度换算
 */
@Composable
public fun Number.pwdpQualifierPx(
    aboveValue: Number,
    dpQualifier: DpQualifier,
    qualifierValue: Number,
    qualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    maxValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val hasQualifierValue =
        getQualifierValue(dpQualifier, configuration) >= qualifierValue.toFloat()
    // Same choice as Number.pwdpQualifier: aboveValue when the inclusive test holds, otherwise the
    // receiver as a float.
    val targetValue = if (hasQualifierValue) aboveValue.toFloat() else this@pwdpQualifierPx.toFloat()
    // Here too a custom qualifier only overrides WIDTH when the test holds, which keeps the pixel
    // form matched to the dp form.
    val qualifierValue = if (hasQualifierValue && qualifier != null) qualifier else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val stamp = pxRememberStamp(
        layoutRememberStamp(configuration, context),
        density
    )
    // The pixel key differs from the dp one only in ValueType.PX, and density is passed alongside
    // for the pixel calculation.
    return rememberPercentPxFromDp(
        DimenCache.buildKey(
            value = targetValue,
            rotation = isLandscape,
            reverse = reverse,
            calcType = DimenCache.CalcType.PERCENT,
            qualifier = qualifierValue,
            inverter = inverter,
            isClamp = clamp,
            valueType = DimenCache.ValueType.PX,
            maxValue = maxValue
        ),
        stamp,
        context = context,
        density = density,
        num = targetValue,
        configuration = configuration,
        qualifier = qualifierValue,
        inverter = inverter,
        reverse = reverse,
        clamp = clamp,
        maxValue = maxValue,
    )
}

/**
 * 根据百分比，内容限制，重新计算结果
 * 满足条件时使用 totalValue，否则使用当前值，默认按宽度换算
 */
@Composable
public fun Dp.pwdpQualifier(
    totalValue: Number,
    dpQualifier: DpQualifier,
    compareValue: Number,
    qualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    maxValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // In this Dp overload the threshold parameter is named compareValue, so the qualifierValue
    // local below shadows nothing.
    val hasQualifierValue = getQualifierValue(dpQualifier, configuration) >= compareValue.toFloat()
    // For example, 12.dp.pwdpQualifier(20, ..., 600) gives target 20f when the reading is at least
    // 600 and 12f otherwise.
    val targetValue = if (hasQualifierValue) totalValue.toFloat() else this@pwdpQualifier.value
    // Unlike the Number overload, a given qualifier replaces WIDTH whether or not the threshold
    // holds.
    val qualifierValue = qualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val stamp = layoutRememberStamp(configuration, context)
    return rememberPercentDp(
        DimenCache.buildKey(
            value = targetValue,
            rotation = isLandscape,
            reverse = reverse,
            calcType = DimenCache.CalcType.PERCENT,
            qualifier = qualifierValue,
            inverter = inverter,
            isClamp = clamp,
            valueType = DimenCache.ValueType.DP,
            maxValue = maxValue,
        ),
        stamp,
        context = context,
        num = targetValue,
        configuration = configuration,
        qualifier = qualifierValue,
        inverter = inverter,
        reverse = reverse,
        clamp = clamp,
        maxValue = maxValue,
    )
}

/**
 * 根据百分比，内容限制，重新计算结果（像素）
 * 满足条件时使用 totalValue，否则使用当前值，默认按宽度换算
 */
@Composable
public fun Dp.pwdpQualifierPx(
    totalValue: Number,
    dpQualifier: DpQualifier,
    compareValue: Number,
    qualifier: DpQualifier? = null,
    reverse: Boolean = false,
    clamp: Boolean = false,
    maxValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val hasQualifierValue =
        getQualifierValue(dpQualifier, configuration) >= compareValue.toFloat()
    // Inclusive test: totalValue when the reading reaches compareValue, otherwise the receiver's
    // dp number.
    val targetValue = if (hasQualifierValue) totalValue.toFloat() else this@pwdpQualifierPx.value
    // As in Dp.pwdpQualifier, the axis is the given qualifier if present, whatever the test
    // result, and WIDTH only when qualifier is null.
    val qualifierValue = qualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The stamp combines the layout stamp with density, as in the other Px forms.
    val stamp = pxRememberStamp(
        layoutRememberStamp(configuration, context),
        density
    )
    // The key matches the dp overload except for ValueType.PX, and density is forwarded so
    // rememberPercentPxFromDp can produce pixels.
    return rememberPercentPxFromDp(
        DimenCache.buildKey(
            value = targetValue,
            rotation = isLandscape,
            reverse = reverse,
            calcType = DimenCache.CalcType.PERCENT,
            qualifier = qualifierValue,
            inverter = inverter,
            isClamp = clamp,
            valueType = DimenCache.ValueType.PX,
            maxValue = maxValue
        ),
        stamp,
        context = context,
        density = density,
        num = targetValue,
        configuration = configuration,
        qualifier = qualifierValue,
        inverter = inverter,
        reverse = reverse,
        clamp = clamp,
        maxValue = maxValue,
    )
}
