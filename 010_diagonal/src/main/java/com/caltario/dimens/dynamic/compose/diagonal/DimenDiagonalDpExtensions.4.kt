package com.caltario.dimens.dynamic.compose.diagonal

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Composable overloads that resolve a dp or px value for the current orientation
// or UI mode and hand it to the diagonal remember functions.
@Composable
fun Int.dgwdpRotatePx(
    number: Number,
    cxtType: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    forced: Boolean = false,
    maxDp: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // This is true only when the device is in the requested orientation. Any other Orientation
    // value falls to false, so the receiver value is used.
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // For example, 16.dgwdpRotatePx(24) scales 24 in landscape and 16 otherwise.
    val number1 = if (isLandscape) number.toFloat() else this.toFloat()
    // The receiver fallback is always scaled by WIDTH, whatever cxtType was given. The key and the
    // remember call both use this same qualifier, so the cached value matches the computed one.
    val actualCxtType = if (isLandscape) cxtType else DpQualifier.WIDTH
    // The key records the real device orientation, not isLandscape, so landscape and portrait
    // results never share an entry, even when number1 is equal.
    val key = DimenCache.buildKey(
        number1,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverted,
        DimenCache.CalcType.DIAGONAL,
        actualCxtType,
        Inverter.DEFAULT,
        forced,
        DimenCache.ValueType.PX,
        maxDp
    )
    // The px stamp folds density into the layout stamp, so a density change recomputes pixels even
    // when the layout is unchanged.
    val px = rememberDiagonalPxFromDp(
        key = key,
        dimensRev = pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        number1 = number1,
        config = config,
        cxtType = actualCxtType,
        invert = Inverter.DEFAULT,
        inverted = inverted,
        forced = forced,
        maxDP = maxDp
    )
    return px
}

@Composable
fun Dp.dgwdpRotate(
    number: Number,
    cxtType: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    forced: Boolean = false,
    maxDp: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Unlike the Int overload, the fallback here keeps the caller's cxtType.
    val number1 = if (isLandscape) number.toFloat() else this.value
    val key = DimenCache.buildKey(
        number1,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverted,
        DimenCache.CalcType.DIAGONAL,
        cxtType,
        Inverter.DEFAULT,
        forced,
        DimenCache.ValueType.DP,
        maxDp
    )
    // DP results carry no density in their stamp, because they stay in dp.
    val rev = layoutRememberStamp(config, context)
    return rememberDiagonalDp(
        key = key,
        dimensRev = rev,
        context = context,
        number1 = number1,
        config = config,
        cxtType = cxtType,
        invert = Inverter.DEFAULT,
        inverted = inverted,
        forced = forced,
        maxDP = maxDp
    )
}

@Composable
fun Dp.dgwdpRotatePx(
    number: Number,
    cxtType: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    forced: Boolean = false,
    maxDp: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val number1 = if (isLandscape) number.toFloat() else this.value
    // ValueType.PX keeps this entry apart from the DP entry built from the same inputs.
    val key = DimenCache.buildKey(
        number1,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverted,
        DimenCache.CalcType.DIAGONAL,
        cxtType,
        Inverter.DEFAULT,
        forced,
        DimenCache.ValueType.PX,
        maxDp
    )
    val px = rememberDiagonalPxFromDp(
        key = key,
        dimensRev = pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        number1 = number1,
        config = config,
        cxtType = cxtType,
        invert = Inverter.DEFAULT,
        inverted = inverted,
        forced = forced,
        maxDP = maxDp
    )
    return px
}

@Composable
fun Dp.dgwdpRotatePlain(
    number: Number,
    cxtType: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    forced: Boolean = false,
    maxDp: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The number is always scaled here. The receiver goes down as defaultDp, together with
    // isCurrentOrient, so the fallback is chosen in rememberDiagonalDp rather than in this
    // function.
    val number1 = number.toFloat()
    val key = DimenCache.buildKey(
        number1,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverted,
        DimenCache.CalcType.DIAGONAL,
        cxtType,
        Inverter.DEFAULT,
        forced,
        DimenCache.ValueType.DP,
        maxDp
    )
    val rev = layoutRememberStamp(config, context)
    return rememberDiagonalDp(
        key = key,
        dimensRev = rev,
        context = context,
        number1 = number1,
        config = config,
        cxtType = cxtType,
        invert = Inverter.DEFAULT,
        inverted = inverted,
        forced = forced,
        maxDP = maxDp,
        isCurrentOrient = isLandscape,
        defaultDp = this
    )
}

@Composable
fun Dp.dgwdpRotatePlainPx(
    number: Number,
    cxtType: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    forced: Boolean = false,
    maxDp: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val number1 = number.toFloat()
    val key = DimenCache.buildKey(
        number1,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverted,
        DimenCache.CalcType.DIAGONAL,
        cxtType,
        Inverter.DEFAULT,
        forced,
        DimenCache.ValueType.PX,
        maxDp
    )
    // The receiver fallback is converted to px with the current density, so it has the same unit
    // as the returned value.
    val px = rememberDiagonalPxFromDp(
        key = key,
        dimensRev = pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        number1 = number1,
        config = config,
        cxtType = cxtType,
        invert = Inverter.DEFAULT,
        inverted = inverted,
        forced = forced,
        maxDP = maxDp,
        isCurrentOrient = isLandscape,
        defaultDp = with(density) { this@dgwdpRotatePlainPx.toPx() }
    )
    return px
}

@Composable
fun Int.dgsdpMode(
    number: Number,
    mode: UiModeType,
    cxtType: DpQualifier? = null,
    inverted: Boolean = false,
    forced: Boolean = false,
    maxDp: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val currentUiModeType = getCurrentUiModeType()
    val isCurrentMode = currentUiModeType == mode
    // A null cxtType means SMALL_WIDTH.
    val actualCxtType = cxtType ?: DpQualifier.SMALL_WIDTH
    // Outside the requested UI mode, the receiver is scaled instead. That fallback always uses
    // SMALL_WIDTH, whatever cxtType was given.
    val number1 = if (isCurrentMode) number.toFloat() else this.toFloat()
    // This qualifier expression must stay identical to the one passed to rememberDiagonalDp.
    // Otherwise the cache key would describe a different calculation from the one stored under it.
    val key = DimenCache.buildKey(
        number1,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverted,
        DimenCache.CalcType.DIAGONAL,
        if (isCurrentMode) actualCxtType else DpQualifier.SMALL_WIDTH,
        Inverter.DEFAULT,
        forced,
        DimenCache.ValueType.DP,
        maxDp
    )
    val rev = layoutRememberStamp(config, context)
    return rememberDiagonalDp(
        key = key,
        dimensRev = rev,
        context = context,
        number1 = number1,
        config = config,
        cxtType = if (isCurrentMode) actualCxtType else DpQualifier.SMALL_WIDTH,
        invert = Inverter.DEFAULT,
        inverted = inverted,
        forced = forced,
        maxDP = maxDp
    )
}

@Composable
fun Int.dgsdpModePx(
    number: Number,
    mode: UiModeType,
    cxtType: DpQualifier? = null,
    inverted: Boolean = false,
    forced: Boolean = false,
    maxDp: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentUiModeType = getCurrentUiModeType()
    val isCurrentMode = currentUiModeType == mode
    val actualCxtType = cxtType ?: DpQualifier.SMALL_WIDTH
    val number1 = if (isCurrentMode) number.toFloat() else this.toFloat()
    val key = DimenCache.buildKey(
        number1,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverted,
        DimenCache.CalcType.DIAGONAL,
        if (isCurrentMode) actualCxtType else DpQualifier.SMALL_WIDTH,
        Inverter.DEFAULT,
        forced,
        DimenCache.ValueType.PX,
        maxDp
    )
    // This uses the same density-aware stamp as the other px overloads.
    val px = rememberDiagonalPxFromDp(
        key = key,
        dimensRev = pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        number1 = number1,
        config = config,
        cxtType = if (isCurrentMode) actualCxtType else DpQualifier.SMALL_WIDTH,
        invert = Inverter.DEFAULT,
        inverted = inverted,
        forced = forced,
        maxDP = maxDp
    )
    return px
}
