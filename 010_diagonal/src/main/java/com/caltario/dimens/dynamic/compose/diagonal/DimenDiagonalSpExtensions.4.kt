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
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// Diagonal sp helpers that choose a remembered value from the current configuration,
// orientation and UI mode.
// They rely on rememberDiagonalSp and rememberDiagonalSpPx from the same package.

@Composable
fun TextUnit.dgwspRotate(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    baseOrientation: Orientation = Orientation.LANDSCAPE,
    txtSclae: Boolean = true,
    ignoreDarkMode: Boolean = false,
    hasOrientation: Boolean = false,
    scaleFactor: Float? = null,
): TextUnit {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    // Picks rotationValue only when the current orientation equals baseOrientation, otherwise the
    // receiver's raw number. Any other Orientation value never matches. Example:
    // 16.sp.dgwspRotate(20) gives metric 20f in landscape and 16f in portrait.
    val metricPx = if (
        when (baseOrientation) {
            Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
            Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
            else -> false
        }
    ) {
        rotationValue.toFloat()
    } else {
        value
    }

    val valueType = if (txtSclae) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }

    // Every field here must mirror an argument given to rememberDiagonalSp below, including
    // Inverter.DEFAULT, or a cached entry could be reused for a call computed with different
    // inputs. metricPx and isLandscape are both in the key, so each orientation keeps its own
    // entry.
    val key = DimenCache.buildKey(
        metricValue = metricPx,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreDarkMode = ignoreDarkMode,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        hasOrientation = hasOrientation,
        valueType = valueType,
        scaleFactor = scaleFactor,
    )

    // The stamp combines the layout stamp with density, so the result is tied to density as well
    // as to configuration and context.
    return rememberDiagonalSp(
        key = key,
        stamp = spRememberStamp(
            layoutRememberStamp(config, ctx),
            density,
        ),
        ctx = ctx,
        density = density,
        metricPx = metricPx,
        config = config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        txtScale = txtSclae,
        ignoreDarkMode = ignoreDarkMode,
        hasOrientation = hasOrientation,
        scaleFactor = scaleFactor,
    )
}

@Composable
fun TextUnit.dgwspRotatePx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    baseOrientation: Orientation = Orientation.LANDSCAPE,
    txtSclae: Boolean = true,
    ignoreDarkMode: Boolean = false,
    hasOrientation: Boolean = false,
    scaleFactor: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val metricPx = if (
        when (baseOrientation) {
            Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
            Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
            else -> false
        }
    ) {
        rotationValue.toFloat()
    } else {
        value
    }

    // The Px variants use SP_PX value types, so a Float result never shares a cache key with a
    // TextUnit result of the same metric.
    val valueType = if (txtSclae) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }

    val key = DimenCache.buildKey(
        metricValue = metricPx,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreDarkMode = ignoreDarkMode,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        hasOrientation = hasOrientation,
        valueType = valueType,
        scaleFactor = scaleFactor,
    )

    return rememberDiagonalSpPx(
        key = key,
        stamp = spRememberStamp(
            layoutRememberStamp(config, ctx),
            density,
        ),
        ctx = ctx,
        density = density,
        metricPx = metricPx,
        config = config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        txtScale = txtSclae,
        ignoreDarkMode = ignoreDarkMode,
        hasOrientation = hasOrientation,
        scaleFactor = scaleFactor,
    )
}

@Composable
fun TextUnit.dgwspRotatePlain(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    baseOrientation: Orientation = Orientation.LANDSCAPE,
    txtSclae: Boolean = true,
    ignoreDarkMode: Boolean = false,
    hasOrientation: Boolean = false,
    scaleFactor: Float? = null,
): TextUnit {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    // Unlike dgwspRotate, the metric is always rotationValue. The orientation match and the
    // receiver go to the remember call as hasOrientationFix and base instead of choosing the
    // metric here.
    val metricPx = rotationValue.toFloat()
    // Evaluates to false for any baseOrientation other than PORTRAIT or LANDSCAPE.
    val hasOrientationMatch = when (baseOrientation) {
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        else -> false
    }

    val valueType = if (txtSclae) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }

    val key = DimenCache.buildKey(
        metricValue = metricPx,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreDarkMode = ignoreDarkMode,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        hasOrientation = hasOrientation,
        valueType = valueType,
        scaleFactor = scaleFactor,
    )

    return rememberDiagonalSp(
        key = key,
        stamp = spRememberStamp(
            layoutRememberStamp(config, ctx),
            density,
        ),
        ctx = ctx,
        density = density,
        metricPx = metricPx,
        config = config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        txtScale = txtSclae,
        ignoreDarkMode = ignoreDarkMode,
        hasOrientation = hasOrientation,
        scaleFactor = scaleFactor,
        hasOrientationFix = hasOrientationMatch,
        base = this,
    )
}

@Composable
fun TextUnit.dgwspRotatePlainPx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    baseOrientation: Orientation = Orientation.LANDSCAPE,
    txtSclae: Boolean = true,
    ignoreDarkMode: Boolean = false,
    hasOrientation: Boolean = false,
    scaleFactor: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    // Same rule as dgwspRotatePlain: the metric is always rotationValue, and the orientation
    // result travels as hasOrientationFix.
    val metricPx = rotationValue.toFloat()
    val hasOrientationMatch = when (baseOrientation) {
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        else -> false
    }

    val valueType = if (txtSclae) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }

    val key = DimenCache.buildKey(
        metricValue = metricPx,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreDarkMode = ignoreDarkMode,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        hasOrientation = hasOrientation,
        valueType = valueType,
        scaleFactor = scaleFactor,
    )

    // base is the receiver converted to pixels with the current density. Compose's TextUnit.toPx
    // accepts only sp units, so an em or unspecified receiver fails here.
    return rememberDiagonalSpPx(
        key = key,
        stamp = spRememberStamp(
            layoutRememberStamp(config, ctx),
            density,
        ),
        ctx = ctx,
        density = density,
        metricPx = metricPx,
        config = config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        txtScale = txtSclae,
        ignoreDarkMode = ignoreDarkMode,
        hasOrientation = hasOrientation,
        scaleFactor = scaleFactor,
        hasOrientationFix = hasOrientationMatch,
        base = with(density) { this@dgwspRotatePlainPx.toPx() },
    )
}

@Composable
fun Number.dgsspModePx(
    night: Number,
    mode: UiModeType,
    scQualifier: DpQualifier? = null,
    txtSclae: Boolean = true,
    ignoreDarkMode: Boolean = false,
    hasOrientation: Boolean = false,
    scaleFactor: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    // True whenever the current UI mode equals the requested mode, whatever that mode is.
    val nightMode = getCurrentUiModeType() == mode
    // The custom qualifier only applies while the requested UI mode is active.
    val resolvedQualifier = if (nightMode) scQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    // The receiver is the value outside the mode and night is the value inside it. Example:
    // 14.dgsspModePx(18, mode) gives metric 18f while mode is active, else 14f.
    val metricPx = if (nightMode) night.toFloat() else toFloat()

    val valueType = if (txtSclae) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }

    // resolvedQualifier, not scQualifier, goes into the key so the cached entry matches the
    // qualifier actually used.
    val key = DimenCache.buildKey(
        metricValue = metricPx,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreDarkMode = ignoreDarkMode,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = resolvedQualifier,
        inverter = Inverter.DEFAULT,
        hasOrientation = hasOrientation,
        valueType = valueType,
        scaleFactor = scaleFactor,
    )

    return rememberDiagonalSpPx(
        key = key,
        stamp = spRememberStamp(
            layoutRememberStamp(config, ctx),
            density,
        ),
        ctx = ctx,
        density = density,
        metricPx = metricPx,
        config = config,
        qualifier = resolvedQualifier,
        inverter = Inverter.DEFAULT,
        txtScale = txtSclae,
        ignoreDarkMode = ignoreDarkMode,
        hasOrientation = hasOrientation,
        scaleFactor = scaleFactor,
    )
}

@Composable
fun TextUnit.dgsspMode(
    night: Number,
    mode: UiModeType,
    scQualifier: DpQualifier? = null,
    txtSclae: Boolean = true,
    ignoreDarkMode: Boolean = false,
    hasOrientation: Boolean = false,
    scaleFactor: Float? = null,
): TextUnit {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    // True whenever the current UI mode equals the requested mode, whatever that mode is.
    val nightMode = getCurrentUiModeType() == mode
    // Here scQualifier applies whether or not the mode is active, unlike dgsspModePx, where it
    // applies only while the mode is active. A null falls back to SMALL_WIDTH.
    val resolvedQualifier = scQualifier ?: DpQualifier.SMALL_WIDTH
    // Outside the mode the receiver's raw number is used without looking at its unit.
    val metricPx = if (nightMode) night.toFloat() else value

    val valueType = if (txtSclae) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }

    val key = DimenCache.buildKey(
        metricValue = metricPx,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreDarkMode = ignoreDarkMode,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = resolvedQualifier,
        inverter = Inverter.DEFAULT,
        hasOrientation = hasOrientation,
        valueType = valueType,
        scaleFactor = scaleFactor,
    )

    return rememberDiagonalSp(
        key = key,
        stamp = spRememberStamp(
            layoutRememberStamp(config, ctx),
            density,
        ),
        ctx = ctx,
        density = density,
        metricPx = metricPx,
        config = config,
        qualifier = resolvedQualifier,
        inverter = Inverter.DEFAULT,
        txtScale = txtSclae,
        ignoreDarkMode = ignoreDarkMode,
        hasOrientation = hasOrientation,
        scaleFactor = scaleFactor,
    )
}
