package com.caltario.dimens.dynamic.compose.fit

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

/**
 * Returns px for the receiver, or for rotateValue when the current orientation matches
 * `orientation`. The same orientation check drives both the value and the qualifier choice.
 */
@Composable
public fun Number.ftwspRotatePx(
    rotateValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    emitFont: Boolean = true,
    autoFlip: Boolean = false,
    allowMinus: Boolean = false,
    systemFontScale: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // True when the current screen orientation matches the requested one
    val isRotate = when (orientation) {
        // Any other Orientation value counts as no match, so the receiver and WIDTH are used.
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // With 14.ftwspRotatePx(18), landscape gives 18f with the given qualifier, and portrait gives
    // 14f with WIDTH.
    val baseVal = if (isRotate) rotateValue.toFloat() else toFloat()
    // The given qualifier only applies to the rotated value
    val effQualifier = if (isRotate) qualifier else DpQualifier.WIDTH
    // emitFont is part of the cache key through the value type, so scaled and unscaled results
    // never share an entry.
    val valType = if (emitFont) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    // isLandscape comes from the real configuration, not from the match flag, so each actual
    // orientation gets its own cache entry.
    val key = DimenCache.buildKey(
        rawValue = baseVal,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        autoFlip = autoFlip,
        calcType = DimenCache.CalcType.FIT,
        qualifier = effQualifier,
        inverter = Inverter.DEFAULT,
        allowMinus = allowMinus,
        valueType = valType,
        systemFontScale = systemFontScale
    )
    // The stamp combines the layout stamp from the configuration and context with the density, so
    // a density change alone still gives a new stamp.
    val stamp = spRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberFitSpPx(
        cacheKey = key,
        stamp = stamp,
        context = ctx,
        density = density,
        baseVal = baseVal,
        config = config,
        qualifier = effQualifier,
        inverter = Inverter.DEFAULT,
        emitFont = emitFont,
        autoFlip = autoFlip,
        allowMinus = allowMinus,
        systemFontScale = systemFontScale,
    )
}
/**
 * Returns a TextUnit. Unlike the Number variant, the given qualifier is used whether or not the
 * orientation matches.
 */
@Composable
public fun TextUnit.ftwspRotate(
    rotateValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    emitFont: Boolean = true,
    autoFlip: Boolean = false,
    allowMinus: Boolean = false,
    systemFontScale: Float? = null,
): TextUnit {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // True when the current screen orientation matches the requested one
    val isRotate = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Only the numeric part of the receiver is read. Its unit type is not checked here.
    val baseVal = if (isRotate) rotateValue.toFloat() else this.value
    val valType = if (emitFont) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(
        rawValue = baseVal,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        autoFlip = autoFlip,
        calcType = DimenCache.CalcType.FIT,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        allowMinus = allowMinus,
        valueType = valType,
        systemFontScale = systemFontScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberFitSp(
        cacheKey = key,
        stamp = stamp,
        context = ctx,
        density = density,
        baseVal = baseVal,
        config = config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        emitFont = emitFont,
        autoFlip = autoFlip,
        allowMinus = allowMinus,
        systemFontScale = systemFontScale,
    )
}
/**
 * Same selection as ftwspRotate, with px as the result and the px value types in the key.
 */
@Composable
public fun TextUnit.ftwspRotatePx(
    rotateValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    emitFont: Boolean = true,
    autoFlip: Boolean = false,
    allowMinus: Boolean = false,
    systemFontScale: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // True when the current screen orientation matches the requested one
    val isRotate = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val baseVal = if (isRotate) rotateValue.toFloat() else this.value
    val valType = if (emitFont) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(
        rawValue = baseVal,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        autoFlip = autoFlip,
        calcType = DimenCache.CalcType.FIT,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        allowMinus = allowMinus,
        valueType = valType,
        systemFontScale = systemFontScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberFitSpPx(
        cacheKey = key,
        stamp = stamp,
        context = ctx,
        density = density,
        baseVal = baseVal,
        config = config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        emitFont = emitFont,
        autoFlip = autoFlip,
        allowMinus = allowMinus,
        systemFontScale = systemFontScale,
    )
}
/**
 * The result is always computed from `value`. The receiver is only handed over as explicitSp,
 * together with the orientation-match flag as passthrough.
 */
@Composable
public fun TextUnit.ftwspRotatePlain(
    value: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    emitFont: Boolean = true,
    autoFlip: Boolean = false,
    allowMinus: Boolean = false,
    systemFontScale: Float? = null,
): TextUnit {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // Despite its name, this is true for any orientation match, including PORTRAIT matching a
    // portrait screen.
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Unlike ftwspRotate, the receiver never becomes the base value.
    val baseVal = value.toFloat()
    val valType = if (emitFont) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(
        rawValue = baseVal,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        autoFlip = autoFlip,
        calcType = DimenCache.CalcType.FIT,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        allowMinus = allowMinus,
        valueType = valType,
        systemFontScale = systemFontScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, ctx), density)
    // The key does not include passthrough, so two calls that differ only in the match flag build
    // the same key.
    return rememberFitSp(
        cacheKey = key,
        stamp = stamp,
        context = ctx,
        density = density,
        baseVal = baseVal,
        config = config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        emitFont = emitFont,
        autoFlip = autoFlip,
        allowMinus = allowMinus,
        systemFontScale = systemFontScale,
        passthrough = isLandscape,
        explicitSp = this,
    )
}
/**
 * Px form of ftwspRotatePlain. The receiver is converted to px with the current density and passed
 * as explicitPx.
 */
@Composable
public fun TextUnit.ftwspRotatePlainPx(
    value: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    emitFont: Boolean = true, //是否随系统字体缩放
    autoFlip: Boolean = false,
    allowMinus: Boolean = false,
    systemFontScale: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val baseVal = value.toFloat()
    val valType = if (emitFont) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(
        rawValue = baseVal,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        autoFlip = autoFlip,
        calcType = DimenCache.CalcType.FIT,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        allowMinus = allowMinus,
        valueType = valType,
        systemFontScale = systemFontScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, ctx), density)
    // explicitPx is computed on every call, even when passthrough is false. Compose's
    // TextUnit.toPx only accepts sp units, so an em receiver fails here.
    return rememberFitSpPx(
        cacheKey = key,
        stamp = stamp,
        context = ctx,
        density = density,
        baseVal = baseVal,
        config = config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        emitFont = emitFont,
        autoFlip = autoFlip,
        allowMinus = allowMinus,
        systemFontScale = systemFontScale,
        passthrough = isLandscape,
        explicitPx = with(density) { this@ftwspRotatePlainPx.toPx() },
    )
}
/**
 * Uses modeValue when getCurrentUiModeType() equals `mode`, and the receiver otherwise.
 */
@Composable
public fun Number.ftsspModePx(
    modeValue: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    modeAware: Boolean = true,
    autoFlip: Boolean = false,
    allowMinus: Boolean = false,
    systemFontScale: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val isTargetMode = getCurrentUiModeType() == mode
    // A null qualifier in the target mode, and any qualifier outside it, falls back to
    // SMALL_WIDTH.
    val effQualifier = if (isTargetMode) qualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    val baseVal = if (isTargetMode) modeValue.toFloat() else this.toFloat()
    // modeAware drives both the key's value type and emitFont, so the two always agree.
    val valType = if (modeAware) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(
        rawValue = baseVal,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        autoFlip = autoFlip,
        calcType = DimenCache.CalcType.FIT,
        qualifier = effQualifier,
        inverter = Inverter.DEFAULT,
        allowMinus = allowMinus,
        valueType = valType,
        systemFontScale = systemFontScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberFitSpPx(
        cacheKey = key,
        stamp = stamp,
        context = ctx,
        density = density,
        baseVal = baseVal,
        config = config,
        qualifier = effQualifier,
        inverter = Inverter.DEFAULT,
        emitFont = modeAware,
        autoFlip = autoFlip,
        allowMinus = allowMinus,
        systemFontScale = systemFontScale,
    )
}
