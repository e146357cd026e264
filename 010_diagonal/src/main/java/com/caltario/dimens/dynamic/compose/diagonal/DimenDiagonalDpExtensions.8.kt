package com.caltario.dimens.dynamic.compose.diagonal

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * Picks largeValue or defaultValue here, defaulting the axis to HEIGHT. It then passes
 * isAboveThreshold = false and defaultValue = 0.dp, so the value chosen here is the one sent to
 * rememberDiagonalDp.
 */
@Composable
fun dghdpQualifier(
    defaultValue: Dp, largeValue: Number,
    qualifier: DpQualifier, threshold: Number,
    axis: DpQualifier? = null, applySystemBarsOffset: Boolean = false,
    applyParentSize: Boolean = false, scale: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // The comparison is inclusive. With qualifier = screen width, a width of 600 and threshold =
    // 600 select largeValue.
    val isAboveThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val targetValue = if (isAboveThreshold) largeValue.toFloat() else defaultValue.value
    val finalAxis = axis ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key holds the selected value, orientation, axis and flags, so each combination gets its
    // own cache entry. valueType DP keeps these entries apart from the PX entries built from the
    // same input.
    val buildKey = DimenCache.buildKey(
        dimen = targetValue,
        isLandscape = isLandscape,
        applySystemBarsOffset = applySystemBarsOffset,
        calcType = DimenCache.CalcType.DIAGONAL,
        axis = finalAxis,
        inverter = Inverter.DEFAULT,
        applyParentSize = applyParentSize,
        valueType = DimenCache.ValueType.DP,
        scale = scale
    )
    // The stamp comes from the current configuration and context. It is read on every call, after
    // the key, and passed alongside it.
    val rememberStamp = layoutRememberStamp(configuration, context)
    return rememberDiagonalDp(
        key = buildKey,
        rememberStamp = rememberStamp,
        context = context,
        value = targetValue,
        configuration = configuration,
        axis = finalAxis,
        inverter = Inverter.DEFAULT,
        applySystemBarsOffset = applySystemBarsOffset,
        applyParentSize = applyParentSize,
        scale = scale,
        isAboveThreshold = false,
        defaultValue = 0.dp
    )
}

/**
 * Px twin of dghdpQualifier. The value is chosen here, and rememberDiagonalPxFromDp gets
 * isAboveThreshold = false and a 0f default.
 */
@Composable
fun dghdpQualifierPx(
    defaultValue: Dp, largeValue: Number,
    qualifier: DpQualifier, threshold: Number,
    axis: DpQualifier? = null, applySystemBarsOffset: Boolean = false,
    applyParentSize: Boolean = false, scale: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isAboveThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val targetValue = if (isAboveThreshold) largeValue.toFloat() else defaultValue.value
    val finalAxis = axis ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val buildKey = DimenCache.buildKey(
        dimen = targetValue,
        isLandscape = isLandscape,
        applySystemBarsOffset = applySystemBarsOffset,
        calcType = DimenCache.CalcType.DIAGONAL,
        axis = finalAxis,
        applyParentSize = applyParentSize,
        inverter = Inverter.DEFAULT,
        valueType = DimenCache.ValueType.PX,
        scale = scale
    )
    val rememberStamp = layoutRememberStamp(configuration, context)
    // The px stamp combines the layout stamp with density, because a px result also depends on
    // density.
    val pxStamp = pxRememberStamp(layoutRememberStamp = rememberStamp, density = density)
    return rememberDiagonalPxFromDp(
        key = buildKey,
        pxStamp = pxStamp,
        context = context,
        density = density,
        value = targetValue,
        configuration = configuration,
        axis = finalAxis,
        inverter = Inverter.DEFAULT,
        applySystemBarsOffset = applySystemBarsOffset,
        applyParentSize = applyParentSize,
        scale = scale,
        isAboveThreshold = false,
        defaultValue = 0f
    )
}

/**
 * Unlike dghdpQualifier, this always sends largeValue as the value. It forwards isAboveThreshold
 * and the raw defaultValue, leaving the choice to rememberDiagonalDp.
 */
@Composable
fun dghdpQualifierPlain(
    defaultValue: Dp, largeValue: Number,
    qualifier: DpQualifier, threshold: Number,
    axis: DpQualifier? = null, applySystemBarsOffset: Boolean = false,
    applyParentSize: Boolean = false, scale: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isAboveThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // The key is built from largeValue even when the threshold is not met, so it does not change
    // with defaultValue.
    val targetValue = largeValue.toFloat()
    val finalAxis = axis ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val buildKey = DimenCache.buildKey(
        dimen = targetValue,
        isLandscape = isLandscape,
        applySystemBarsOffset = applySystemBarsOffset,
        calcType = DimenCache.CalcType.DIAGONAL,
        axis = finalAxis,
        inverter = Inverter.DEFAULT,
        applyParentSize = applyParentSize,
        valueType = DimenCache.ValueType.DP,
        scale = scale
    )
    val rememberStamp = layoutRememberStamp(configuration, context)
    return rememberDiagonalDp(
        key = buildKey,
        rememberStamp = rememberStamp,
        context = context,
        value = targetValue,
        configuration = configuration,
        axis = finalAxis,
        inverter = Inverter.DEFAULT,
        applySystemBarsOffset = applySystemBarsOffset,
        applyParentSize = applyParentSize,
        scale = scale,
        isAboveThreshold = isAboveThreshold,
        defaultValue = defaultValue
    )
}

/**
 * Px form of dghdpQualifierPlain. largeValue is the value, and the threshold result is forwarded.
 */
@Composable
fun dghdpQualifierPlainPx(
    defaultValue: Dp, largeValue: Number,
    qualifier: DpQualifier, threshold: Number,
    axis: DpQualifier? = null, applySystemBarsOffset: Boolean = false,
    applyParentSize: Boolean = false, scale: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isAboveThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // As in dghdpQualifierPlain, the key always uses largeValue and never defaultValue.
    val targetValue = largeValue.toFloat()
    val finalAxis = axis ?: DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val buildKey = DimenCache.buildKey(
        dimen = targetValue,
        isLandscape = isLandscape,
        applySystemBarsOffset = applySystemBarsOffset,
        calcType = DimenCache.CalcType.DIAGONAL,
        axis = finalAxis,
        applyParentSize = applyParentSize,
        inverter = Inverter.DEFAULT,
        valueType = DimenCache.ValueType.PX,
        scale = scale
    )
    val rememberStamp = layoutRememberStamp(configuration, context)
    val pxStamp = pxRememberStamp(layoutRememberStamp = rememberStamp, density = density)
    return rememberDiagonalPxFromDp(
        key = buildKey,
        pxStamp = pxStamp,
        context = context,
        density = density,
        value = targetValue,
        configuration = configuration,
        axis = finalAxis,
        inverter = Inverter.DEFAULT,
        applySystemBarsOffset = applySystemBarsOffset,
        applyParentSize = applyParentSize,
        scale = scale,
        isAboveThreshold = isAboveThreshold,
        defaultValue = with(density) { defaultValue.toPx() }
    )
}

/**
 * This is the Number overload. defaultValue is a plain number read as dp, and both branches go
 * through toFloat(). Unlike the Dp overload below, it ignores a custom axis unless the threshold
 * is met.
 */
@Composable
fun dgwdpQualifier(
    defaultValue: Number, largeValue: Number, qualifier: DpQualifier, threshold: Number,
    axis: DpQualifier? = null, applySystemBarsOffset: Boolean = false,
    applyParentSize: Boolean = false, scale: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isAboveThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // Conversion happens after the branch, so an Int or Double default is handled the same way as
    // largeValue.
    val targetValue = (if (isAboveThreshold) largeValue else defaultValue).toFloat()
    // The custom axis only applies while the qualifier threshold is met
    val finalAxis = if (isAboveThreshold && axis != null) axis else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val buildKey = DimenCache.buildKey(
        dimen = targetValue,
        isLandscape = isLandscape,
        applySystemBarsOffset = applySystemBarsOffset,
        calcType = DimenCache.CalcType.DIAGONAL,
        axis = finalAxis,
        inverter = Inverter.DEFAULT,
        applyParentSize = applyParentSize,
        valueType = DimenCache.ValueType.DP,
        scale = scale
    )
    val rememberStamp = layoutRememberStamp(configuration, context)
    return rememberDiagonalDp(
        key = buildKey,
        rememberStamp = rememberStamp,
        context = context,
        value = targetValue,
        configuration = configuration,
        axis = finalAxis,
        inverter = Inverter.DEFAULT,
        applySystemBarsOffset = applySystemBarsOffset,
        applyParentSize = applyParentSize,
        scale = scale,
        isAboveThreshold = false,
        defaultValue = 0.dp
    )
}

/**
 * Px form of the Number overload. It uses the same threshold-gated axis rule and passes a 0f
 * default with isAboveThreshold = false.
 */
@Composable
fun dgwdpQualifierPx(
    defaultValue: Number, largeValue: Number, qualifier: DpQualifier, threshold: Number,
    axis: DpQualifier? = null, applySystemBarsOffset: Boolean = false,
    applyParentSize: Boolean = false, scale: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isAboveThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val targetValue = (if (isAboveThreshold) largeValue else defaultValue).toFloat()
    // The custom axis only applies while the qualifier threshold is met
    val finalAxis = if (isAboveThreshold && axis != null) axis else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val buildKey = DimenCache.buildKey(
        dimen = targetValue,
        isLandscape = isLandscape,
        applySystemBarsOffset = applySystemBarsOffset,
        calcType = DimenCache.CalcType.DIAGONAL,
        axis = finalAxis,
        applyParentSize = applyParentSize,
        inverter = Inverter.DEFAULT,
        valueType = DimenCache.ValueType.PX,
        scale = scale
    )
    val rememberStamp = layoutRememberStamp(configuration, context)
    val pxStamp = pxRememberStamp(layoutRememberStamp = rememberStamp, density = density)
    return rememberDiagonalPxFromDp(
        key = buildKey,
        pxStamp = pxStamp,
        context = context,
        density = density,
        value = targetValue,
        configuration = configuration,
        axis = finalAxis,
        inverter = Inverter.DEFAULT,
        applySystemBarsOffset = applySystemBarsOffset,
        applyParentSize = applyParentSize,
        scale = scale,
        isAboveThreshold = false,
        defaultValue = 0f
    )
}

/**
 * 【DIAGONAL: qualifier-based retrieval】Requests the corresponding dp via [qualifier]-based logic (e.g. screenWidthDp).
 */
@Composable
fun dgwdpQualifier(
    defaultValue: Dp, largeValue: Number, qualifier: DpQualifier, threshold: Number,
    axis: DpQualifier? = null, applySystemBarsOffset: Boolean = false,
    applyParentSize: Boolean = false, scale: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isAboveThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // Dp.value is the raw dp number, so 12.dp gives 12f. It matches largeValue, which is also read
    // as dp.
    val targetValue = if (isAboveThreshold) largeValue.toFloat() else defaultValue.value
    // In this Dp overload a supplied axis applies whether or not the threshold is met. The Number
    // overload falls back to WIDTH below the threshold.
    val finalAxis = axis ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val buildKey = DimenCache.buildKey(
        dimen = targetValue,
        isLandscape = isLandscape,
        applySystemBarsOffset = applySystemBarsOffset,
        calcType = DimenCache.CalcType.DIAGONAL,
        axis = finalAxis,
        inverter = Inverter.DEFAULT,
        applyParentSize = applyParentSize,
        valueType = DimenCache.ValueType.DP,
        scale = scale
    )
    val rememberStamp = layoutRememberStamp(configuration, context)
    return rememberDiagonalDp(
        key = buildKey,
        rememberStamp = rememberStamp,
        context = context,
        value = targetValue,
        configuration = configuration,
        axis = finalAxis,
        inverter = Inverter.DEFAULT,
        applySystemBarsOffset = applySystemBarsOffset,
        applyParentSize = applyParentSize,
        scale = scale,
        isAboveThreshold = false,
        defaultValue = 0.dp
    )
}

/**
 * 【DIAGONAL: qualifier-based pixel retrieval】Retrieves the corresponding pixel (px) value via [qualifier]-based logic.
 */
@Composable
fun dgwdpQualifierPx(
    defaultValue: Dp, largeValue: Number, qualifier: DpQualifier, threshold: Number,
    axis: DpQualifier? = null, applySystemBarsOffset: Boolean = false,
    applyParentSize: Boolean = false, scale: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isAboveThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val targetValue = if (isAboveThreshold) largeValue.toFloat() else defaultValue.value
    // Same axis rule as the Dp overload above: a supplied axis is used regardless of the
    // threshold, and WIDTH only when none is given.
    val finalAxis = axis ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // valueType PX separates this entry from the DP result of dgwdpQualifier for the same value,
    // axis and flags.
    val buildKey = DimenCache.buildKey(
        dimen = targetValue,
        isLandscape = isLandscape,
        applySystemBarsOffset = applySystemBarsOffset,
        calcType = DimenCache.CalcType.DIAGONAL,
        axis = finalAxis,
        applyParentSize = applyParentSize,
        inverter = Inverter.DEFAULT,
        valueType = DimenCache.ValueType.PX,
        scale = scale
    )
    val rememberStamp = layoutRememberStamp(configuration, context)
    val pxStamp = pxRememberStamp(layoutRememberStamp = rememberStamp, density = density)
    return rememberDiagonalPxFromDp(
        key = buildKey,
        pxStamp = pxStamp,
        context = context,
        density = density,
        value = targetValue,
        configuration = configuration,
        axis = finalAxis,
        inverter = Inverter.DEFAULT,
        applySystemBarsOffset = applySystemBarsOffset,
        applyParentSize = applyParentSize,
        scale = scale,
        isAboveThreshold = false,
        defaultValue = 0f
    )
}
