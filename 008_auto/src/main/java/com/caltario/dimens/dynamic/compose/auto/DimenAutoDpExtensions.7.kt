package com.caltario.dimens.dynamic.compose.auto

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
 * 动态适配dp：当[qualifier]的当前取值大于等于[threshold]时使用[altValue]，否则使用当前的dp值。
 * @param qualifier 用于和[threshold]比较的限定维度，具体参考[DpQualifier]
 * @param threshold [qualifier]的限定值
 * @param fallbackQualifier 计算尺寸时使用的限定维度，为null时使用[DpQualifier.SMALL_WIDTH]
 */
@Composable
fun Dp.asdpQualifier(
    altValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    fallbackQualifier: DpQualifier? = null,
    enableRound: Boolean = false,
    enableClamp: Boolean = false,
    roundIntervalDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // The comparison is inclusive and done in Float. With a threshold of 600 and a current
    // qualifier value of 600, altValue is already chosen. An Int threshold is widened with toFloat
    // before the comparison.
    val useAlt = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // Only the size is swapped. For 16.dp with altValue 24 and the threshold met, 24 is the value
    // that gets scaled; otherwise 16 is used.
    val scaleFactor = if (useAlt) altValue.toFloat() else this.value
    // In the Dp variants, fallbackQualifier applies whether or not the threshold is met, unlike in
    // the Number variants.
    val qualifierArg = fallbackQualifier ?: DpQualifier.SMALL_WIDTH
    // The key is built from the chosen size, not the receiver, together with orientation,
    // qualifier and every flag. Each such combination gets its own DimenCache entry.
    val key = DimenCache.buildKey(
        scaleFactor,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableRound,
        DimenCache.CalcType.AUTO,
        qualifierArg,
        Inverter.DEFAULT,
        enableClamp,
        DimenCache.ValueType.DP,
        roundIntervalDp
    )
    // The stamp is derived from configuration and context and is passed alongside the key rather
    // than inside it.
    return rememberAutoDp(
        key,
        layoutRememberStamp(configuration, context),
        context,
        scaleFactor,
        configuration,
        qualifierArg,
        Inverter.DEFAULT,
        enableRound,
        enableClamp,
        roundIntervalDp
    )
}

/**
 * 动态适配px：当[qualifier]的当前取值大于等于[threshold]时使用[altValue]，否则使用当前的dp值，结果为px。
 * @param qualifier 用于和[threshold]比较的限定维度，具体参考[DpQualifier]
 * @param threshold [qualifier]的限定值
 * @param fallbackQualifier 计算尺寸时使用的限定维度，为null时使用[DpQualifier.SMALL_WIDTH]
 */
@Composable
fun Dp.asdpQualifierPx(
    altValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    fallbackQualifier: DpQualifier? = null,
    enableRound: Boolean = false,
    enableClamp: Boolean = false,
    roundIntervalDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useAlt = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val scaleFactor = if (useAlt) altValue.toFloat() else this.value
    val qualifierArg = fallbackQualifier ?: DpQualifier.SMALL_WIDTH
    // ValueType.PX keeps this px result apart from the dp result of otherwise identical inputs.
    val key = DimenCache.buildKey(
        scaleFactor,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableRound,
        DimenCache.CalcType.AUTO,
        qualifierArg,
        Inverter.DEFAULT,
        enableClamp,
        DimenCache.ValueType.PX,
        roundIntervalDp
    )
    // The px stamp combines the layout stamp with density, so the remembered px value also depends
    // on the current density. The same density is passed on for the dp-to-px conversion.
    return rememberAutoPxFromDp(
        key,
        pxRememberStamp(
            layoutRememberStamp(configuration, context),
            density
        ),
        context,
        density,
        scaleFactor,
        configuration,
        qualifierArg,
        Inverter.DEFAULT,
        enableRound,
        enableClamp,
        roundIntervalDp
    )
}

/**
 * 以数值为基础的dp版本：满足[threshold]时使用[aboveValue]和[fallbackQualifier]，
 * 否则使用当前数值和[DpQualifier.SMALL_WIDTH]
 */
@Composable
fun Number.asdpQualifier(
    aboveValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    fallbackQualifier: DpQualifier? = null,
    enableRound: Boolean = false,
    enableClamp: Boolean = false,
    roundIntervalDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val useAlt = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // For 16.asdpQualifier(24, ...) the result is based on 24 when the threshold is met and on 16
    // otherwise.
    val targetValue = if (useAlt) aboveValue else this
    val targetValueFloat = targetValue.toFloat()
    // fallbackQualifier is honoured only when the threshold is met. Below the threshold the
    // calculation always uses SMALL_WIDTH, even if fallbackQualifier is set.
    val qualifierArg = if (useAlt) fallbackQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    val key = DimenCache.buildKey(
        targetValueFloat,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableRound,
        DimenCache.CalcType.AUTO,
        qualifierArg,
        Inverter.DEFAULT,
        enableClamp,
        DimenCache.ValueType.DP,
        roundIntervalDp
    )
    return rememberAutoDp(
        key,
        layoutRememberStamp(configuration, context),
        context,
        targetValueFloat,
        configuration,
        qualifierArg,
        Inverter.DEFAULT,
        enableRound,
        enableClamp,
        roundIntervalDp
    )
}

/**
 * 以数值为基础的px版本：满足[threshold]时使用[aboveValue]和[fallbackQualifier]，
 * 否则使用当前数值和[DpQualifier.SMALL_WIDTH]
 */
@Composable
fun Number.asdpQualifierPx(
    aboveValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    fallbackQualifier: DpQualifier? = null,
    enableRound: Boolean = false,
    enableClamp: Boolean = false,
    roundIntervalDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useAlt = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val targetValue = if (useAlt) aboveValue else this
    val targetValueFloat = targetValue.toFloat()
    // As in the dp version, fallbackQualifier counts only above the threshold; otherwise
    // SMALL_WIDTH is always used.
    val qualifierArg = if (useAlt) fallbackQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    val key = DimenCache.buildKey(
        targetValueFloat,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableRound,
        DimenCache.CalcType.AUTO,
        qualifierArg,
        Inverter.DEFAULT,
        enableClamp,
        DimenCache.ValueType.PX,
        roundIntervalDp
    )
    return rememberAutoPxFromDp(
        key,
        pxRememberStamp(
            layoutRememberStamp(configuration, context),
            density
        ),
        context,
        density,
        targetValueFloat,
        configuration,
        qualifierArg,
        Inverter.DEFAULT,
        enableRound,
        enableClamp,
        roundIntervalDp
    )
}

/**
 * dp版本：始终以[altValue]计算，是否满足[threshold]以及当前的dp值一并交给[rememberAutoDp]处理，
 * 计算维度默认使用[DpQualifier.SMALL_WIDTH]
 */
@Composable
fun Dp.asdpQualifierPlain(
    altValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    fallbackQualifier: DpQualifier? = null,
    enableRound: Boolean = false,
    enableClamp: Boolean = false,
    roundIntervalDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val useAlt = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // Plain variants always compute from altValue. The threshold result and the receiver are
    // handed to rememberAutoDp, which chooses between them.
    val scaleFactor = altValue.toFloat()
    val qualifierArg = fallbackQualifier ?: DpQualifier.SMALL_WIDTH
    val key = DimenCache.buildKey(
        scaleFactor,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableRound,
        DimenCache.CalcType.AUTO,
        qualifierArg,
        Inverter.DEFAULT,
        enableClamp,
        DimenCache.ValueType.DP,
        roundIntervalDp
    )
    return rememberAutoDp(
        key,
        layoutRememberStamp(configuration, context),
        context,
        scaleFactor,
        configuration,
        qualifierArg,
        Inverter.DEFAULT,
        enableRound,
        enableClamp,
        roundIntervalDp,
        useAlt,
        this
    )
}

/**
 * px版本：始终以[altValue]计算，是否满足[threshold]以及当前dp值换算后的px一并交给[rememberAutoPxFromDp]处理，
 * 计算维度默认使用[DpQualifier.SMALL_WIDTH]
 */
@Composable
fun Dp.asdpQualifierPlainPx(
    altValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    fallbackQualifier: DpQualifier? = null,
    enableRound: Boolean = false,
    enableClamp: Boolean = false,
    roundIntervalDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useAlt = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // As in the dp plain variant, the computation starts from altValue, and the choice between the
    // two candidates happens downstream.
    val scaleFactor = altValue.toFloat()
    val qualifierArg = fallbackQualifier ?: DpQualifier.SMALL_WIDTH
    val key = DimenCache.buildKey(
        scaleFactor,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableRound,
        DimenCache.CalcType.AUTO,
        qualifierArg,
        Inverter.DEFAULT,
        enableClamp,
        DimenCache.ValueType.PX,
        roundIntervalDp
    )
    // The receiver is converted to px with the current density before it is handed over, so both
    // candidates reach rememberAutoPxFromDp in px.
    return rememberAutoPxFromDp(
        key,
        pxRememberStamp(
            layoutRememberStamp(configuration, context),
            density
        ),
        context,
        density,
        scaleFactor,
        configuration,
        qualifierArg,
        Inverter.DEFAULT,
        enableRound,
        enableClamp,
        roundIntervalDp,
        useAlt,
        with(density) { this@asdpQualifierPlainPx.toPx() }
    )
}

/**
 * 动态适配dp，计算维度默认使用[DpQualifier.HEIGHT]：满足[threshold]时使用[aboveValue]和[fallbackQualifier]，
 * 否则使用当前数值和[DpQualifier.HEIGHT]
 */
@Composable
fun Number.ahdpQualifier(
    aboveValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    fallbackQualifier: DpQualifier? = null,
    enableRound: Boolean = false,
    enableClamp: Boolean = false,
    roundIntervalDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val useAlt = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val targetValue = if (useAlt) aboveValue else this
    val targetValueFloat = targetValue.toFloat()
    // Same rule as the SMALL_WIDTH variants, with HEIGHT as both the default fallback and the
    // below-threshold qualifier.
    val qualifierArg = if (useAlt) fallbackQualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val key = DimenCache.buildKey(
        targetValueFloat,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableRound,
        DimenCache.CalcType.AUTO,
        qualifierArg,
        Inverter.DEFAULT,
        enableClamp,
        DimenCache.ValueType.DP,
        roundIntervalDp
    )
    return rememberAutoDp(
        key,
        layoutRememberStamp(configuration, context),
        context,
        targetValueFloat,
        configuration,
        qualifierArg,
        Inverter.DEFAULT,
        enableRound,
        enableClamp,
        roundIntervalDp
    )
}

/**
 * 动态适配px，计算维度默认使用[DpQualifier.HEIGHT]：满足[threshold]时使用[aboveValue]和[fallbackQualifier]，
 * 否则使用当前数值和[DpQualifier.HEIGHT]
 */
@Composable
fun Number.ahdpQualifierPx(
    aboveValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    fallbackQualifier: DpQualifier? = null,
    enableRound: Boolean = false,
    enableClamp: Boolean = false,
    roundIntervalDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useAlt = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val targetValue = if (useAlt) aboveValue else this
    val targetValueFloat = targetValue.toFloat()
    // HEIGHT is forced below the threshold; fallbackQualifier, or HEIGHT when it is null, is used
    // above it.
    val qualifierArg = if (useAlt) fallbackQualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val key = DimenCache.buildKey(
        targetValueFloat,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableRound,
        DimenCache.CalcType.AUTO,
        qualifierArg,
        Inverter.DEFAULT,
        enableClamp,
        DimenCache.ValueType.PX,
        roundIntervalDp
    )
    return rememberAutoPxFromDp(
        key,
        pxRememberStamp(
            layoutRememberStamp(configuration, context),
            density
        ),
        context,
        density,
        targetValueFloat,
        configuration,
        qualifierArg,
        Inverter.DEFAULT,
        enableRound,
        enableClamp,
        roundIntervalDp
    )
}
