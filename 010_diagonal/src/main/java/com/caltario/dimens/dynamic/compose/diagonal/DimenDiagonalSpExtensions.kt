package com.caltario.dimens.dynamic.compose.diagonal

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// Composable helpers that turn a diagonal-based sp or px size into a value for the current configuration.
@Composable
fun Number.dgsspRotatePx(
    rotatedSp: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    cached: Boolean = false,
    fixed: Boolean = false,
    extra: Float? = null
): Float {
    // Reading these composition locals ties the result to recomposition when configuration or
    // density changes.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Any Orientation other than LANDSCAPE or PORTRAIT never counts as current, so the receiver's
    // own size is used.
    val current = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 16.dgsspRotatePx(20) computes from 20 in landscape and from 16 in portrait, with
    // the default orientation.
    val number = if (current) rotatedSp.toFloat() else toFloat()
    // Off the requested orientation, the qualifier falls back to SMALL_WIDTH, so the argument only
    // applies to the rotated size. The TextUnit overloads keep the caller's qualifier in both
    // orientations.
    val actualQualifier = if (current) qualifier else DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.DIAGONAL
    val inverter = Inverter.DEFAULT
    // The key records the real device orientation in isLandscape, not the requested one. A
    // PORTRAIT request therefore still gets separate cache entries per rotation. The stamp is
    // built from configuration, context and density.
    val remember = rememberDiagonalSpPx(
        DimenCache.buildKey(number, isLandscape, cached, calcType, actualQualifier, inverter, fixed, valueType, extra),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        number,
        configuration,
        actualQualifier, inverter, withScale, cached, fixed, extra
    )
    return remember
}

@Composable
fun TextUnit.dgsspRotate(
    sp: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    cached: Boolean = false,
    fixed: Boolean = false,
    extra: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val current = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Only the numeric part of the receiver is taken. Its unit type (sp or em) is not checked.
    val number = if (current) sp.toFloat() else value
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.DIAGONAL
    val inverter = Inverter.DEFAULT
    val remember = rememberDiagonalSp(
        DimenCache.buildKey(number, isLandscape, cached, calcType, qualifier, inverter, fixed, valueType, extra),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        number,
        configuration,
        qualifier, inverter, withScale, cached, fixed, extra
    )
    return remember
}

@Composable
fun TextUnit.dgsspRotatePx(
    sp: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    cached: Boolean = false,
    fixed: Boolean = false,
    extra: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val current = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // With the rotated sp used only in the matching orientation, the px value comes from the
    // receiver's number otherwise.
    val number = if (current) sp.toFloat() else value
    val valueType = if (withScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.DIAGONAL
    val inverter = Inverter.DEFAULT
    val remember = rememberDiagonalSpPx(
        DimenCache.buildKey(number, isLandscape, cached, calcType, qualifier, inverter, fixed, valueType, extra),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        number,
        configuration,
        qualifier, inverter, withScale, cached, fixed, extra
    )
    return remember
}

@Composable
fun TextUnit.dgsspRotatePlain(
    sp: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    cached: Boolean = false,
    fixed: Boolean = false,
    extra: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val current = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Plain variants always compute from sp. The receiver is not converted here; it is passed on
    // as currentSize, together with current, for the remember call to use.
    val number = sp.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.DIAGONAL
    val inverter = Inverter.DEFAULT
    val currentSize = this
    val remember = rememberDiagonalSp(
        DimenCache.buildKey(number, isLandscape, cached, calcType, qualifier, inverter, fixed, valueType, extra),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        number,
        configuration,
        qualifier, inverter, withScale, cached, fixed, extra, current, currentSize
    )
    return remember
}

@Composable
fun TextUnit.dgsspRotatePlainPx(
    sp: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    cached: Boolean = false,
    fixed: Boolean = false,
    extra: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val current = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val number = sp.toFloat()
    val valueType = if (withScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.DIAGONAL
    val inverter = Inverter.DEFAULT
    // The receiver is turned into px with the current density so currentSize matches the Float
    // result. Density.toPx accepts only sp units, so an em receiver throws here.
    val currentSize = with(density) { this@dgsspRotatePlainPx.toPx() }
    val remember = rememberDiagonalSpPx(
        DimenCache.buildKey(number, isLandscape, cached, calcType, qualifier, inverter, fixed, valueType, extra),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        number,
        configuration,
        qualifier, inverter, withScale, cached, fixed, extra, current, currentSize
    )
    return remember
}

@Composable
fun TextUnit.dgsspRotatePlain(
    rotatedSp: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): TextUnit {
    val configuration = LocalConfiguration.current
    // Despite the name, this is true in portrait when PORTRAIT is requested. It means "device
    // matches the requested orientation".
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // No diagonal calculation happens here. One of the two TextUnits is returned unchanged, unit
    // included.
    return if (isLandscape) rotatedSp else this
}

@Composable
fun TextUnit.dgsspRotatePlainPx(
    rotatedSp: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Both sizes go through the same density, so the px result follows font scale and screen
    // density.
    return with(density) { if (isLandscape) rotatedSp.toPx() else this@dgsspRotatePlainPx.toPx() }
}

@Composable
fun TextUnit.dghspRotatePlain(
    rotatedSp: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): TextUnit {
    val configuration = LocalConfiguration.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // This has the same behaviour as dgsspRotatePlain: a plain switch between two given sizes,
    // with no scaling.
    return if (isLandscape) rotatedSp else this
}

@Composable
fun TextUnit.dghspRotatePlainPx(
    rotatedSp: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // This converts whichever size is selected to px, with the same sp-only rule as toPx
    // elsewhere.
    return with(density) { if (isLandscape) rotatedSp.toPx() else this@dghspRotatePlainPx.toPx() }
}
