package com.caltario.dimens.dynamic.compose

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Composable sdp and hdp helpers that choose a value from the current screen
// orientation and return the scaled dp or pixel result.
@Composable
fun Int.sdpRotate(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // Orientation values other than LANDSCAPE and PORTRAIT never count as rotated, so the receiver
    // is used.
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 16.sdpRotate(24) scales 24 with the given qualifier in landscape, and 16 with
    // SMALL_WIDTH in portrait.
    val rawPlain = if (isRotated) rotationValue.toFloat() else this.toFloat()
    // The qualifier applies only to the rotated value. The unrotated Int path always uses
    // SMALL_WIDTH, unlike the Dp variants.
    val targetQ = if (isRotated) qualifier else DpQualifier.SMALL_WIDTH
    // Keyed on the actual landscape state, not on the requested orientation, so portrait and
    // landscape results get separate cache entries.
    val orientationKey = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Every argument that changes the result goes into the key: raw value, flags, qualifier, extra
    // and value type. Reusing a key with different inputs would return a stale value.
    val cacheKey = DimenCache.buildKey(rawPlain, orientationKey, mirrored, CalcType.SCALED, targetQ, Inverter.DEFAULT, clamped, ValueType.DP, extra)
    // This stamp ties the remembered result to the configuration and context, so the value is
    // recomputed when they change.
    val layoutRemember = layoutRememberStamp(config, context)
    return rememberScaledDp(
        cacheKey, layoutRemember, context, rawPlain, config, targetQ,
        Inverter.DEFAULT, mirrored, clamped, extra, false, 0.dp
    )
}

@Composable
fun Int.sdpRotatePx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val rawPlain = if (isRotated) rotationValue.toFloat() else this.toFloat()
    val targetQ = if (isRotated) qualifier else DpQualifier.SMALL_WIDTH
    val orientationKey = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.PX keeps pixel results apart from dp results for the same input.
    val cacheKey = DimenCache.buildKey(rawPlain, orientationKey, mirrored, CalcType.SCALED, targetQ, Inverter.DEFAULT, clamped, ValueType.PX, extra)
    // Density is folded into the stamp because a pixel result depends on it even when the dp
    // layout stamp is unchanged.
    val layoutRemember = pxRememberStamp(layoutRememberStamp(config, context), density)
    return rememberScaledPxFromDp(
        cacheKey, layoutRemember, context, density, rawPlain, config, targetQ,
        Inverter.DEFAULT, mirrored, clamped, extra, false, 0f
    )
}

@Composable
fun Dp.sdpRotate(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The Dp receiver's value is scaled as is. Unlike the Int variant, the caller's qualifier is
    // kept in both orientations.
    val rawPlain = if (isRotated) rotationValue.toFloat() else this.value
    val orientationKey = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(rawPlain, orientationKey, mirrored, CalcType.SCALED, qualifier, Inverter.DEFAULT, clamped, ValueType.DP, extra)
    val layoutRemember = layoutRememberStamp(config, context)
    return rememberScaledDp(
        cacheKey, layoutRemember, context, rawPlain, config, qualifier,
        Inverter.DEFAULT, mirrored, clamped, extra, false, 0.dp
    )
}

@Composable
fun Dp.sdpRotatePx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val rawPlain = if (isRotated) rotationValue.toFloat() else this.value
    val orientationKey = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(rawPlain, orientationKey, mirrored, CalcType.SCALED, qualifier, Inverter.DEFAULT, clamped, ValueType.PX, extra)
    val layoutRemember = pxRememberStamp(layoutRememberStamp(config, context), density)
    return rememberScaledPxFromDp(
        cacheKey, layoutRemember, context, density, rawPlain, config, qualifier,
        Inverter.DEFAULT, mirrored, clamped, extra, false, 0f
    )
}

@Composable
fun Dp.sdpRotatePlain(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The key and base value always come from rotationValue, whichever orientation is current.
    val baseValue = rotationValue.toFloat()
    val orientationKey = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(baseValue, orientationKey, mirrored, CalcType.SCALED, qualifier, Inverter.DEFAULT, clamped, ValueType.DP, extra)
    val layoutRemember = layoutRememberStamp(config, context)
    // Only the Plain variants pass isRotated and the receiver to the helper. The scaled variants
    // pass false with a zero fallback.
    return rememberScaledDp(
        cacheKey, layoutRemember, context, baseValue, config, qualifier,
        Inverter.DEFAULT, mirrored, clamped, extra, isRotated, this
    )
}

@Composable
fun Dp.sdpRotatePlainPx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseValue = rotationValue.toFloat()
    val orientationKey = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(baseValue, orientationKey, mirrored, CalcType.SCALED, qualifier, Inverter.DEFAULT, clamped, ValueType.PX, extra)
    val layoutRemember = pxRememberStamp(layoutRememberStamp(config, context), density)
    // The receiver is converted to pixels with the current density before it is handed over,
    // matching the pixel result type.
    return rememberScaledPxFromDp(
        cacheKey, layoutRemember, context, density, baseValue, config, qualifier,
        Inverter.DEFAULT, mirrored, clamped, extra, isRotated, with(density) { this@sdpRotatePlainPx.toPx() }
    )
}

@Composable
fun Dp.sdpRotatePlain(rotatedPlainValue: Dp, orientation: Orientation = Orientation.LANDSCAPE): Dp {
    val config = LocalConfiguration.current
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // No scaling happens here. This only picks one of two fixed Dp values by orientation.
    return if (isRotated) rotatedPlainValue else this
}

@Composable
fun Dp.sdpRotatePlainPx(rotatedPlainValue: Dp, orientation: Orientation = Orientation.LANDSCAPE): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Whichever Dp is chosen is converted with the current density. Example: 10.dp at density 2.0
    // gives 20f.
    return if (isRotated) with(density) { rotatedPlainValue.toPx() } else with(density) { this@sdpRotatePlainPx.toPx() }
}

@Composable
fun Dp.hdpRotatePlain(
    rotatedPlainVerticalValue: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Dp {
    val config = LocalConfiguration.current
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Same selection as sdpRotatePlain. The vertical naming does not change the logic here.
    return if (isRotated) rotatedPlainVerticalValue else this
}

@Composable
fun Dp.hdpRotatePlainPx(
    rotatedPlainVerticalValue: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isRotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isRotated) with(density) { rotatedPlainVerticalValue.toPx() } else with(density) { this@hdpRotatePlainPx.toPx() }
}
