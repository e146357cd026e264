/*
 * Composable helpers that pick one of two dimension inputs based on the current screen orientation
 * or UI mode, then resolve it as a percentage-based DP or PX size through a shared cache. Each
 * function reads the configuration, the context and, for PX results, the density from composition
 * locals, and chooses the effective value and qualifier. It builds a DimenCache key from that
 * value, the actual landscape flag, the PERCENT calc type, the default inverter and the
 * plain/offset options. A stamp from layoutRememberStamp is passed with the key to
 * rememberPercentDp or rememberPercentPxFromDp; for PX results the stamp is first wrapped by
 * pxRememberStamp with the density.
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
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * PX version: uses [number] when the device is in [targetOrientation],
 * otherwise [value] with the width qualifier.
 */
@Composable
fun pwdpRotatePx(
    value: Int,
    number: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    targetOrientation: Orientation = Orientation.LANDSCAPE,
    enablePlainPost: Boolean = false,
    enablePlainPre: Boolean = false,
    preOffsetDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Any targetOrientation other than LANDSCAPE or PORTRAIT falls to the else branch and yields
    // false, so [value] is always used for it.
    val isTargetOrientation = when (targetOrientation) {
        Orientation.LANDSCAPE -> {
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }

        Orientation.PORTRAIT -> {
            configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        }
        else-> false

    }
    // For example, with value = 100 and number = 50, a device in the target orientation resolves
    // 50f, and otherwise resolves 100f.
    val internalValue = if (isTargetOrientation) number.toFloat() else value.toFloat()
    // Outside the target orientation, the caller's qualifier is dropped and WIDTH is forced, so
    // [qualifier] only affects the result in the target orientation.
    val internalQualifier = if (isTargetOrientation) qualifier else DpQualifier.WIDTH
    // The key records the device's actual orientation, not whether it matches the target, so
    // landscape and portrait results get separate cache entries even for the same value.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(configuration, context)
    // The PX stamp combines the layout stamp with the density, so the pixel result is tied to both
    // layout and density inputs.
    val stamp = pxRememberStamp(layoutStamp, density)
    // The key is built from the same chosen value and qualifier that are passed to the resolver
    // below, with ValueType.PX marking it as a pixel entry.
    val key = DimenCache.buildKey(
        value = internalValue,
        isLandscape = isLandscape,
        enablePlainPost = enablePlainPost,
        calcType = CalcType.PERCENT,
        qualifier = internalQualifier,
        inverter = Inverter.DEFAULT,
        enablePlainPre = enablePlainPre,
        valueType = ValueType.PX,
        preOffsetDp = preOffsetDp
    )
    return rememberPercentPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        value = internalValue,
        configuration = configuration,
        qualifier = internalQualifier,
        inverter = Inverter.DEFAULT,
        enablePlainPost = enablePlainPost,
        enablePlainPre = enablePlainPre,
        preOffsetDp = preOffsetDp,
    )
}

/**
 * DP counterpart of the Int-based PX variant, taking a Dp. The chosen value is resolved with
 * rememberPercentDp against a layout-only stamp. Unlike the Int PX variant, [qualifier] is applied
 * in both orientations.
 */
@Composable
fun pwdpRotate(
    value: Dp,
    number: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    targetOrientation: Orientation = Orientation.LANDSCAPE,
    enablePlainPost: Boolean = false,
    enablePlainPre: Boolean = false,
    preOffsetDp: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val orientation = when (targetOrientation) {
        Orientation.LANDSCAPE -> {
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }

        Orientation.PORTRAIT -> {
            configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        }
        else-> false

    }

    // The Dp input contributes only its raw float (value.value). For example, 24.dp outside the
    // target orientation becomes 24f, while inside it [number] replaces it.
    val firstValue = if (orientation) {
        number.toFloat()
    } else {
        value.value
    }

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value = firstValue,
        isLandscape = isLandscape,
        enablePlainPost = enablePlainPost,
        calcType = CalcType.PERCENT,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        enablePlainPre = enablePlainPre,
        valueType = ValueType.DP,
        preOffsetDp = preOffsetDp
    )

    // DP results do not depend on density, so only the layout stamp is used here and
    // pxRememberStamp is not applied.
    val stamp = layoutRememberStamp(configuration, context)

    return rememberPercentDp(
        key = key,
        stamp = stamp,
        context = context,
        value = firstValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        enablePlainPost = enablePlainPost,
        enablePlainPre = enablePlainPre,
        preOffsetDp = preOffsetDp,
    )
}

/**
 * PX version of [pwdpRotate]: resolves the value with the current density.
 */
@Composable
fun pwdpRotatePx(
    value: Dp,
    number: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    targetOrientation: Orientation = Orientation.LANDSCAPE,
    enablePlainPost: Boolean = false,
    enablePlainPre: Boolean = false,
    preOffsetDp: Float? = null,
): Float {
    // Same selection as the DP variant, with the density added so the result comes back in pixels.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val orientation = when (targetOrientation) {
        Orientation.LANDSCAPE -> {
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }

        Orientation.PORTRAIT -> {
            configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        }
        else-> false

    }

    val firstValue = if (orientation) {
        number.toFloat()
    } else {
        value.value
    }

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.PX keeps this entry apart from a DP entry that has the same value, qualifier and
    // orientation.
    val key = DimenCache.buildKey(
        value = firstValue,
        isLandscape = isLandscape,
        enablePlainPost = enablePlainPost,
        calcType = CalcType.PERCENT,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        enablePlainPre = enablePlainPre,
        valueType = ValueType.PX,
        preOffsetDp = preOffsetDp
    )

    // The layout stamp is computed before being wrapped with the density, because pxRememberStamp
    // takes it as input.
    val layoutStamp = layoutRememberStamp(configuration, context)
    val stamp = pxRememberStamp(layoutStamp, density)

    return rememberPercentPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        value = firstValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        enablePlainPost = enablePlainPost,
        enablePlainPre = enablePlainPre,
        preOffsetDp = preOffsetDp,
    )
}

/**
 * Unlike pwdpRotate, the key is always built from [number]. The orientation flag and the original
 * Dp are handed to rememberPercentDp as extra arguments, which decide between them.
 */
@Composable
fun pwdpRotatePlain(
    value: Dp,
    number: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    targetOrientation: Orientation = Orientation.LANDSCAPE,
    enablePlainPost: Boolean = false,
    enablePlainPre: Boolean = false,
    preOffsetDp: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val orientation = when (targetOrientation) {
        Orientation.LANDSCAPE -> {
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }

        Orientation.PORTRAIT -> {
            configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        }
        else-> false

    }
    // As in the other helpers, this is the device's real orientation and is independent of
    // [targetOrientation].
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Shadows the Number parameter with its Float form, so every later use of number in this
    // function refers to the converted value.
    val number = number.toFloat()
    // Because the key depends only on [number] and not on [value], two calls that differ only in
    // [value] produce the same key.
    val key = DimenCache.buildKey(
        value = number,
        isLandscape = isLandscape,
        enablePlainPost = enablePlainPost,
        calcType = CalcType.PERCENT,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        enablePlainPre = enablePlainPre,
        valueType = ValueType.DP,
        preOffsetDp = preOffsetDp
    )
    val stamp = layoutRememberStamp(configuration, context)
    // The plain value is used as-is when the device is in the target orientation
    return rememberPercentDp(
        key,
        stamp=stamp,
        context,number,configuration,qualifier,
        Inverter.DEFAULT,enablePlainPost,enablePlainPre,preOffsetDp,orientation,value,)

}


/**
 * Pixel form of pwdpRotatePlain. The fallback Dp is converted to pixels here, before the call,
 * instead of being passed as a raw float.
 */
@Composable
fun pwdpRotatePlainPx(
    value: Dp,
    number: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    targetOrientation: Orientation = Orientation.LANDSCAPE,
    enablePlainPost: Boolean = false,
    enablePlainPre: Boolean = false,
    preOffsetDp: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val orientation = when (targetOrientation) {
        Orientation.LANDSCAPE -> {
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }

        Orientation.PORTRAIT -> {
            configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        }
        else-> false
    }
    // The converted number feeds both the key and the resolver's value argument.
    val number = number.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(configuration, context)
    val stamp = pxRememberStamp(layoutStamp, density)
    val key = DimenCache.buildKey(
        value = number,
        isLandscape = isLandscape,
        enablePlainPost = enablePlainPost,
        calcType = CalcType.PERCENT,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        enablePlainPre = enablePlainPre,
        valueType = ValueType.PX,
        preOffsetDp = preOffsetDp
    )
    // Arguments after the named stamp are positional and follow the resolver's parameter order:
    // context, density, value, configuration, qualifier, inverter, the two plain flags, the
    // offset, the orientation flag and the pixel fallback.
    return rememberPercentPxFromDp(
        key,
        stamp = stamp,
        context,
        density,
        number,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        enablePlainPost,
        enablePlainPre,
        preOffsetDp,
        orientation,
        with(density){
            // Density.toPx multiplies the dp by the screen density, so 16.dp at density 2.0
            // becomes 32f.
            value.toPx()
        },
    )

}

/**
 * Takes [number] when the current UI mode type equals [targetUiModeType], and [value] otherwise.
 * The result is resolved as a percentage-based DP.
 */
@Composable
fun psdpMode(
    value: Int,
    number: Number,
    targetUiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    enablePlainPost: Boolean = false,
    enablePlainPre: Boolean = false,
    preOffsetDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val uiMode = getCurrentUiModeType()
    val isCurrentMode = uiMode == targetUiModeType
    // A null [qualifier] defaults to SMALL_WIDTH.
    val internalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // For example, with value = 20 and number = 40, a matching UI mode resolves 40f and any other
    // mode resolves 20f.
    val internalValue = if (isCurrentMode) number.toFloat() else value.toFloat()
    // Outside the target mode, the qualifier is always SMALL_WIDTH, whatever the caller passed.
    // The caller's qualifier only matters while the mode matches.
    val internalQualifierFinal = if (isCurrentMode) internalQualifier else DpQualifier.SMALL_WIDTH
    // Orientation does not affect which value is chosen here, but it still goes into the key, so
    // each orientation gets its own cache entry.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(configuration, context)
    val key = DimenCache.buildKey(
        value = internalValue,
        isLandscape = isLandscape,
        enablePlainPost = enablePlainPost,
        calcType = CalcType.PERCENT,
        qualifier = internalQualifierFinal,
        inverter = Inverter.DEFAULT,
        enablePlainPre = enablePlainPre,
        valueType = ValueType.DP,
        preOffsetDp = preOffsetDp
    )
    return rememberPercentDp(
        key,
        stamp = layoutStamp,
        context,
        internalValue,
        configuration,
        internalQualifierFinal,
        Inverter.DEFAULT,
        enablePlainPost,
        enablePlainPre,
        preOffsetDp,
    )

}

/**
 * Pixel form of psdpMode, with the same mode and qualifier selection. The density is added both to
 * the stamp and to the resolver call.
 */
@Composable
fun psdpModePx(
    value: Int,
    number: Number,
    targetUiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    enablePlainPost: Boolean = false,
    enablePlainPre: Boolean = false,
    preOffsetDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val uiMode = getCurrentUiModeType()
    // The mode is read again on each recomposition through getCurrentUiModeType, so the chosen
    // value follows the current mode on every call.
    val isCurrentMode = uiMode == targetUiModeType
    val internalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val internalValue = if (isCurrentMode) number.toFloat() else value.toFloat()
    val internalQualifierFinal = if (isCurrentMode) internalQualifier else DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(configuration, context)
    // Wrapping the layout stamp with the density gives the PX result a stamp tied to both layout
    // and density inputs.
    val stamp = pxRememberStamp(layoutStamp, density)
    val key = DimenCache.buildKey(
        value = internalValue,
        isLandscape = isLandscape,
        enablePlainPost = enablePlainPost,
        calcType = CalcType.PERCENT,
        qualifier = internalQualifierFinal,
        inverter = Inverter.DEFAULT,
        enablePlainPre = enablePlainPre,
        valueType = ValueType.PX,
        preOffsetDp = preOffsetDp
    )
    // The value and qualifier chosen above are the same ones used in the key, so the cached entry
    // matches its inputs.
    return rememberPercentPxFromDp(
        key,
        stamp = stamp,
        context,
        density,
        internalValue,
        configuration,
        internalQualifierFinal,
        Inverter.DEFAULT,
        enablePlainPost,
        enablePlainPre,
        preOffsetDp,
    )

}
