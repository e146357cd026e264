package com.caltario.dimens.dynamic.compose

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// Composable helpers that resolve scaled sp and px sizes for the current
// configuration, orientation and UI mode.
@Composable
fun TextUnit.wspRotatePx(
    base: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    baseOrientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    forbidResum: Boolean = false,
    autoDetect: Boolean = false,
    baseValueInDp: Float? = null,
): Float {
    // Scales base when the device is in baseOrientation, and the receiver's own value otherwise.
    // With 14.sp.wspRotatePx(18) and the LANDSCAPE default, landscape scales 18 and portrait
    // scales 14. Reading these CompositionLocals makes the caller recompose when configuration or
    // density changes.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Only LANDSCAPE and PORTRAIT can match the configuration. Any other Orientation never selects
    // base.
    val isRotate = when (baseOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val currentValue = if (isRotate) base.toFloat() else this.value
    // The value type must match the return type. This function returns px, so it uses the SP_PX
    // variants. The TextUnit-returning functions use the SP variants, so their cache keys do not
    // collide.
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // The key records the actual orientation, separately from isRotate. This keeps landscape and
    // portrait entries for the same number and options apart.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        number = currentValue,
        isLandscape = isLandscape,
        forbidResum = forbidResum,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        autoDetect = autoDetect,
        valueType = valueType,
        baseValueInDp = baseValueInDp
    )
    // The sp stamp is built from the layout stamp plus density. A change in the configuration, the
    // context or the density therefore feeds into the remembered result.
    val layoutStamp = layoutRememberStamp(configuration, context)
    val pxStamp = spRememberStamp(layoutStamp, density)
    return rememberScaledSpPx(
        key, pxStamp, context, density, currentValue, configuration,
        qualifier, Inverter.DEFAULT, withScale, forbidResum, autoDetect,
        baseValueInDp
    )
}

@Composable
fun TextUnit.wspRotatePlain(
    base: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    baseOrientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    forbidResum: Boolean = false,
    autoDetect: Boolean = false,
    baseValueInDp: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isRotate = when (baseOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Unlike wspRotatePx, the key and the scaled value always start from base. The choice between
    // the scaled base and the receiver is left to rememberScaledSp through isRotate and this.
    val currentValue = base.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        number = currentValue,
        isLandscape = isLandscape,
        forbidResum = forbidResum,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        autoDetect = autoDetect,
        valueType = valueType,
        baseValueInDp = baseValueInDp
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    return rememberScaledSp(
        key, spStamp, context, density, currentValue, configuration,
        qualifier, Inverter.DEFAULT, withScale, forbidResum, autoDetect,
        baseValueInDp, isRotate, this
    )
}

@Composable
fun TextUnit.wspRotatePlainPx(
    base: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    baseOrientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    forbidResum: Boolean = false,
    autoDetect: Boolean = false,
    baseValueInDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isRotate = when (baseOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val currentValue = base.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        number = currentValue,
        isLandscape = isLandscape,
        forbidResum = forbidResum,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        autoDetect = autoDetect,
        valueType = valueType,
        baseValueInDp = baseValueInDp
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    val pxStamp = spRememberStamp(layoutStamp, density)
    // The receiver is converted to px here with the current density, without scaling, and passed
    // on with isRotate for the non-rotated case. TextUnit.toPx only accepts sp, so an em or
    // Unspecified receiver throws here.
    val initialPx = with(density) { this@wspRotatePlainPx.toPx() }
    return rememberScaledSpPx(
        key, pxStamp, context, density, currentValue, configuration,
        qualifier, Inverter.DEFAULT, withScale, forbidResum, autoDetect,
        baseValueInDp, isRotate, initialPx
    )
}

/**
 * This overload does no scaling. It returns base or the receiver unchanged, picked by the current
 * orientation.
 */
@Composable
fun TextUnit.wspRotatePlain(
    base: TextUnit,
    baseOrientation: Orientation = Orientation.LANDSCAPE
): TextUnit {
    val configuration = LocalConfiguration.current
    val isRotate = when (baseOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isRotate) base else this
}

@Composable
fun TextUnit.wspRotatePlainPx(
    base: TextUnit,
    baseOrientation: Orientation = Orientation.LANDSCAPE
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isRotate = when (baseOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val target = if (isRotate) base else this
    // With fontScale 1 and density 2, 16.sp gives 32 px. As with any TextUnit.toPx, a non-sp
    // target throws.
    return with(density) { target.toPx() }
}

@Composable
fun sspModePx(
    light: Number,
    dark: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    forbidReSum: Boolean = false,
    autoDetect: Boolean = false,
    baseValueInDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The mode is read from currentUiModeType, not from configuration, so this comparison alone
    // decides between light and dark.
    val isTargetMode = currentUiModeType == mode
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val rawValue = if (isTargetMode) dark.toFloat() else light.toFloat()
    // The qualifier argument applies only in the target mode. The light value always uses
    // SMALL_WIDTH. A null qualifier also falls back to SMALL_WIDTH.
    val appliedQualifier = if (isTargetMode) finalQualifier else DpQualifier.SMALL_WIDTH
    val valueType =
        if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        number = rawValue,
        isLandscape = isLandscape,
        forbidResum = forbidReSum,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = appliedQualifier,
        inverter = Inverter.DEFAULT,
        autoDetect = autoDetect,
        valueType = valueType,
        baseValueInDp = baseValueInDp
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    val pxStamp = spRememberStamp(layoutStamp, density)
    return rememberScaledSpPx(
        key, pxStamp, context, density, rawValue, configuration,
        appliedQualifier, Inverter.DEFAULT, withScale, forbidReSum, autoDetect,
        baseValueInDp
    )
}

@Composable
fun TextUnit.sspMode(
    dark: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    forbidReSum: Boolean = false,
    autoDetect: Boolean = false,
    baseValueInDp: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isTargetMode = currentUiModeType == mode
    val rawValue = if (isTargetMode) dark.toFloat() else this.value
    // Here the qualifier, or SMALL_WIDTH when it is null, applies in both modes. Outside the
    // target mode the receiver's value is scaled instead of dark.
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val valueType =
        if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        number = rawValue,
        isLandscape = isLandscape,
        forbidResum = forbidReSum,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        autoDetect = autoDetect,
        valueType = valueType,
        baseValueInDp = baseValueInDp
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    return rememberScaledSp(
        key, spStamp, context, density, rawValue, configuration,
        finalQualifier, Inverter.DEFAULT, withScale, forbidReSum, autoDetect,
        baseValueInDp
    )
}

@Composable
fun TextUnit.sspModePx(
    dark: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    forbidReSum: Boolean = false,
    autoDetect: Boolean = false,
    baseValueInDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isTargetMode = currentUiModeType == mode
    val rawValue = if (isTargetMode) dark.toFloat() else this.value
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val valueType =
        if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        number = rawValue,
        isLandscape = isLandscape,
        forbidResum = forbidReSum,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        autoDetect = autoDetect,
        valueType = valueType,
        baseValueInDp = baseValueInDp
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    return rememberScaledSpPx(
        key, spStamp, context, density, rawValue, configuration,
        finalQualifier, Inverter.DEFAULT, withScale, forbidReSum, autoDetect,
        baseValueInDp
    )
}
