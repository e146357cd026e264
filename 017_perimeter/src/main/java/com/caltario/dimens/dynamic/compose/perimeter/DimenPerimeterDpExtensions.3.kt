package com.caltario.dimens.dynamic.compose.perimeter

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

/**
 * Returns alternateDp in pixels only when the UI mode type matches and the qualifier value is at
 * least number. Otherwise it returns the receiver in pixels. Nothing is remembered, so it is
 * recomputed on every composition.
 */
@Composable
fun Dp.prwdpScreenPlainPx(
    alternateDp: Dp,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number,
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isRightQualifier = getCurrentUiModeType() == type
    // number is widened to Float, so an Int or Double threshold compares the same way. For
    // example, 600 and 600.0 behave alike.
    val isRightNumber = getQualifierValue(qualifier, config) >= number.toFloat()
    return if (isRightQualifier && isRightNumber) {
        with(density) { alternateDp.toPx() }
    } else {
        with(density) { this@prwdpScreenPlainPx.toPx() }
    }
}

// When the current orientation matches, the rotation value and the given qualifier are used;
// otherwise the receiver is used with the height qualifier.
@Composable
fun Int.prhdpRotate(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Any other Orientation value never matches, so the receiver is used.
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // For example, 16.prhdpRotate(24) gives 24 with the given qualifier in landscape. In portrait
    // it gives 16 with HEIGHT.
    val dpValue = if (isMatch) rotationValue.toFloat() else this.toFloat()
    // The caller's qualifier applies only to the rotation value. The receiver always falls back to
    // HEIGHT.
    val dpQualifier = if (isMatch) qualifier else DpQualifier.HEIGHT
    // The key holds the chosen value and qualifier, so each orientation caches its own result. The
    // boolean is plain landscape-ness, not the match against the orientation parameter.
    val rememberKey = DimenCache.buildKey(
        dpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed,
        DimenCache.CalcType.PERIMETER,
        dpQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.DP,
        extra
    )
    // The stamp comes from the configuration and context, so a change there drops the remembered
    // value.
    val layoutStamp = layoutRememberStamp(configuration, context)
    // The last two arguments are the plain-fallback pair used by prhdpRotatePlain. Here they are
    // false and 0.0f.
    return rememberPerimeterDp(
        rememberKey,
        layoutStamp,
        context,
        dpValue,
        configuration,
        dpQualifier,
        Inverter.DEFAULT,
        reversed,
        clamped,
        extra,
        false,
        0.0f
    )
}

/**
 * This is the pixel form of Int.prhdpRotate. It keeps the same choice of value and HEIGHT
 * fallback.
 */
@Composable
fun Int.prhdpRotatePx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val dpValue = if (isMatch) rotationValue.toFloat() else this.toFloat()
    val dpQualifier = if (isMatch) qualifier else DpQualifier.HEIGHT
    // ValueType.PX keeps pixel results apart from dp results that share the other key fields.
    val rememberKey = DimenCache.buildKey(
        dpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed,
        DimenCache.CalcType.PERIMETER,
        dpQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.PX,
        extra
    )
    val baseStamp = layoutRememberStamp(configuration, context)
    // Density is folded into the stamp, so a density change recomputes the pixel value even when
    // the layout is unchanged.
    val layoutStamp = pxRememberStamp(baseStamp, density)
    return rememberPerimeterPxFromDp(
        rememberKey,
        layoutStamp,
        context,
        density,
        dpValue,
        configuration,
        dpQualifier,
        Inverter.DEFAULT,
        reversed,
        clamped,
        extra,
        false,
        0.0f
    )
}

/**
 * Unlike the Int overload, the given qualifier is used in both branches, not replaced by HEIGHT.
 */
@Composable
fun Dp.prhdpRotate(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The receiver's dp value is read directly, with no conversion.
    val dpValue = if (isMatch) rotationValue.toFloat() else this.value
    val rememberKey = DimenCache.buildKey(
        dpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed,
        DimenCache.CalcType.PERIMETER,
        qualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.DP,
        extra
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    return rememberPerimeterDp(
        rememberKey,
        layoutStamp,
        context,
        dpValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        reversed,
        clamped,
        extra,
        false,
        0.0f
    )
}

/**
 * This is the pixel form of Dp.prhdpRotate. The qualifier is kept in both branches here too.
 */
@Composable
fun Dp.prhdpRotatePx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val dpValue = if (isMatch) rotationValue.toFloat() else this.value
    val rememberKey = DimenCache.buildKey(
        dpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed,
        DimenCache.CalcType.PERIMETER,
        qualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.PX,
        extra
    )
    val baseStamp = layoutRememberStamp(configuration, context)
    val layoutStamp = pxRememberStamp(baseStamp, density)
    return rememberPerimeterPxFromDp(
        rememberKey,
        layoutStamp,
        context,
        density,
        dpValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        reversed,
        clamped,
        extra,
        false,
        0.0f
    )
}

// The rotation value is always the base; the orientation match and the receiver are passed on
// as the plain fallback.
@Composable
fun Dp.prhdpRotatePlain(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The key is always built from the rotation value, whatever the orientation.
    val dp = rotationValue.toFloat()
    val rememberKey = DimenCache.buildKey(
        dp,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed,
        DimenCache.CalcType.PERIMETER,
        qualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.DP,
        extra
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    // isMatch and the receiver's dp value go in as the plain fallback pair.
    return rememberPerimeterDp(
        rememberKey,
        layoutStamp,
        context,
        dp,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        reversed,
        clamped,
        extra,
        isMatch,
        this.value
    )
}

/**
 * This is the pixel form of prhdpRotatePlain. The key uses ValueType.PX and a density-aware stamp.
 */
@Composable
fun Dp.prhdpRotatePlainPx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val dp = rotationValue.toFloat()
    val rememberKey = DimenCache.buildKey(
        dp,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed,
        DimenCache.CalcType.PERIMETER,
        qualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.PX,
        extra
    )
    val baseStamp = layoutRememberStamp(configuration, context)
    val layoutStamp = pxRememberStamp(baseStamp, density)
    return rememberPerimeterPxFromDp(
        rememberKey,
        layoutStamp,
        context,
        density,
        dp,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        reversed,
        clamped,
        extra,
        isMatch,
        with(density) { this@prhdpRotatePlainPx.toPx() }
    )
}

/**
 * This mirrors Int.prhdpRotate along the width. Without a match it uses the receiver with WIDTH.
 */
@Composable
fun Int.prwdpRotate(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val dpValue = if (isMatch) rotationValue.toFloat() else this.toFloat()
    // The caller's qualifier applies only to the rotation value. The receiver always falls back to
    // WIDTH.
    val dpQualifier = if (isMatch) qualifier else DpQualifier.WIDTH
    val rememberKey = DimenCache.buildKey(
        dpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed,
        DimenCache.CalcType.PERIMETER,
        dpQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.DP,
        extra
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    return rememberPerimeterDp(
        rememberKey,
        layoutStamp,
        context,
        dpValue,
        configuration,
        dpQualifier,
        Inverter.DEFAULT,
        reversed,
        clamped,
        extra,
        false,
        0.0f
    )
}
