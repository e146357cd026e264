package com.caltario.dimens.dynamic.compose.perimeter

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// The receiver is the fallback used when the qualifier threshold is not met.
@Composable
fun Dp.prwdpQualifierPlain(
    value: Number, qualifier: DpQualifier, threshold: Number,
    calcQualifier: DpQualifier? = null,
    flipped: Boolean = false, exact: Boolean = false, extra: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // The comparison is inclusive, so a qualifier value of 600 meets a threshold of 600.
    val shouldUseValue = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // Defaults to WIDTH, while the prsdp* functions default to SMALL_WIDTH.
    val calculatedQualifier = calcQualifier ?: DpQualifier.WIDTH
    // The key holds the value, orientation, flags, qualifier and extra but not the threshold
    // outcome. The stamp is derived from the configuration and context.
    return rememberPerimeterDp(
        DimenCache.buildKey(
            value = value.toFloat(),
            isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            flipped = flipped, calcType = DimenCache.CalcType.PERIMETER,
            qualifier = calculatedQualifier, dpixel = Inverter.DEFAULT, exact = exact,
            valueType = DimenCache.ValueType.DP, alpha = extra
        ), layoutRememberStamp(configuration, context), context, value.toFloat(), configuration,
        calculatedQualifier, Inverter.DEFAULT, flipped, exact, extra, shouldUseValue, this
    )
}

@Composable
fun Dp.prwdpQualifierPlainPx(
    value: Number, qualifier: DpQualifier, threshold: Number,
    calcQualifier: DpQualifier? = null,
    flipped: Boolean = false, exact: Boolean = false, extra: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val shouldUseValue = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val calculatedQualifier = calcQualifier ?: DpQualifier.WIDTH

    // Keyed as PX, so the same dp input never shares a cache entry with the DP variant.
    return rememberPerimeterPxFromDp(
        DimenCache.buildKey(
            value = value.toFloat(),
            isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            flipped = flipped, calcType = DimenCache.CalcType.PERIMETER,
            qualifier = calculatedQualifier, dpixel = Inverter.DEFAULT, exact = exact,
            valueType = DimenCache.ValueType.PX, alpha = extra
        ), pxRememberStamp(layoutRememberStamp(configuration, context), density), context, density, value.toFloat(),
        configuration, calculatedQualifier, Inverter.DEFAULT, flipped, exact, extra, shouldUseValue,
        with(density) { this@prwdpQualifierPlainPx.toPx() }
    )
}

// Uses altValue only when both the UI mode and the qualifier threshold match; otherwise the receiver.
@Composable
fun Number.prsdpScreen(
    altValue: Number, type: UiModeType,
    qualifier: DpQualifier, threshold: Number, calcQualifier: DpQualifier? = null,
    flipped: Boolean = false, exact: Boolean = false, extra: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isCurrentUiMode = getCurrentUiModeType() == type
    val meetsQualifierThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // Both conditions must hold. A matching UI mode below the threshold still takes the receiver.
    val shouldUseAlt = isCurrentUiMode && meetsQualifierThreshold

    val value = if (shouldUseAlt) altValue else this
    // Unlike Dp.prsdpScreen, calcQualifier is honoured only when the alternate value wins;
    // otherwise SMALL_WIDTH is used even if calcQualifier was passed.
    val calculatedQualifier =
        if (shouldUseAlt && calcQualifier != null) calcQualifier else DpQualifier.SMALL_WIDTH
    return rememberPerimeterDp(
        DimenCache.buildKey(
            value.toFloat(), configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            flipped, DimenCache.CalcType.PERIMETER, calculatedQualifier, Inverter.DEFAULT, exact,
            DimenCache.ValueType.DP, extra
        ),
        layoutRememberStamp(configuration, context), context, value.toFloat(), configuration,
        calculatedQualifier, Inverter.DEFAULT, flipped, exact, extra, false, 0f
    )
}

@Composable
fun Number.prsdpScreenPx(
    altValue: Number, type: UiModeType,
    qualifier: DpQualifier, threshold: Number, calcQualifier: DpQualifier? = null,
    flipped: Boolean = false, exact: Boolean = false, extra: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isCurrentUiMode = getCurrentUiModeType() == type
    val meetsQualifierThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUseAlt = isCurrentUiMode && meetsQualifierThreshold

    val value = if (shouldUseAlt) altValue else this
    val calculatedQualifier =
        if (shouldUseAlt && calcQualifier != null) calcQualifier else DpQualifier.SMALL_WIDTH
    // Same selection as Number.prsdpScreen, keyed as PX and stamped with density.
    return rememberPerimeterPxFromDp(
        DimenCache.buildKey(
            value.toFloat(), configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            flipped, DimenCache.CalcType.PERIMETER, calculatedQualifier, Inverter.DEFAULT, exact,
            DimenCache.ValueType.PX, extra
        ), pxRememberStamp(layoutRememberStamp(configuration, context), density), context, density, value.toFloat(),
        configuration,
        calculatedQualifier, Inverter.DEFAULT, flipped, exact, extra, false, 0f
    )
}

@Composable
fun Dp.prsdpScreen(
    altValue: Number, type: UiModeType,
    qualifier: DpQualifier, threshold: Number, calcQualifier: DpQualifier? = null,
    flipped: Boolean = false, exact: Boolean = false, extra: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isCurrentUiMode = getCurrentUiModeType() == type
    val meetsQualifierThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUseAlt = isCurrentUiMode && meetsQualifierThreshold

    // The receiver contributes its raw dp number, so 16.dp enters the key as 16f.
    val value = if (shouldUseAlt) altValue.toFloat() else this.value
    // calcQualifier applies whether or not the alternate value is chosen, unlike
    // Number.prsdpScreen, which ignores it on the receiver path.
    val calculatedQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH
    return rememberPerimeterDp(
        DimenCache.buildKey(
            value.toFloat(), configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            flipped, DimenCache.CalcType.PERIMETER, calculatedQualifier, Inverter.DEFAULT, exact,
            DimenCache.ValueType.DP, extra
        ),
        layoutRememberStamp(configuration, context), context, value.toFloat(), configuration,
        calculatedQualifier, Inverter.DEFAULT, flipped, exact, extra, false, 0f
    )
}

@Composable
fun Dp.prsdpScreenPx(
    altValue: Number, type: UiModeType,
    qualifier: DpQualifier, threshold: Number, calcQualifier: DpQualifier? = null,
    flipped: Boolean = false, exact: Boolean = false, extra: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isCurrentUiMode = getCurrentUiModeType() == type
    val meetsQualifierThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUseAlt = isCurrentUiMode && meetsQualifierThreshold
    val value = if (shouldUseAlt) altValue.toFloat() else this.value

    val calculatedQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH

    // Same selection as Dp.prsdpScreen, keyed as PX and stamped with density.
    return rememberPerimeterPxFromDp(
        DimenCache.buildKey(
            value = value.toFloat(),
            isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            flipped = flipped, calcType = DimenCache.CalcType.PERIMETER,
            qualifier = calculatedQualifier, dpixel = Inverter.DEFAULT, exact = exact,
            valueType = DimenCache.ValueType.PX, alpha = extra
        ), pxRememberStamp(layoutRememberStamp(configuration, context), density), context, density,
        value.toFloat(), configuration, calculatedQualifier, Inverter.DEFAULT,
        flipped, exact, extra, false, 0f
    )
}

@Composable
fun Dp.prsdpScreenPlain(
    value: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    flipped: Boolean = false,
    exact: Boolean = false,
    extra: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val isCurrentUiMode = getCurrentUiModeType() == type
    val meetsQualifierThreshold =
        getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // Requires both the UI mode and the threshold, unlike prwdpQualifierPlain, which checks only
    // the threshold.
    val shouldUseValue = isCurrentUiMode && meetsQualifierThreshold

    // The key is always built from value, whatever shouldUseValue is. The receiver reaches the
    // call only as the trailing argument.
    val finalDpValue = value.toFloat()
    val calculatedQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val percentKey = DimenCache.buildKey(
        value = finalDpValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flipped = flipped,
        calcType = DimenCache.CalcType.PERIMETER,
        qualifier = calculatedQualifier,
        dpixel = Inverter.DEFAULT,
        exact = exact,
        valueType = DimenCache.ValueType.DP,
        alpha = extra
    )

    return rememberPerimeterDp(
        percentKey, layoutRememberStamp(configuration, context), context, finalDpValue, configuration,
        calculatedQualifier, Inverter.DEFAULT,
        flipped, exact, extra, shouldUseValue, this
    )
}
