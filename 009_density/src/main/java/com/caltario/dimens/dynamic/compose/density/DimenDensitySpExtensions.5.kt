package com.caltario.dimens.dynamic.compose.density

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

/**
 * Returns pixels computed from target when the current UI mode is targetMode, and from this
 * TextUnit's number otherwise. Qualifier defaults to SMALL_WIDTH.
 */
@Composable
fun TextUnit.dsspModePx(
    target: Number,
    targetMode: UiModeType,
    qualifier: DpQualifier? = null,
    isSupportScale: Boolean = true,
    isSupportTwoDim: Boolean = false,
    isTwoStage: Boolean = false,
    aspectRatio: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val uiMode = currentUiModeType
    // TextUnit.value drops the unit, so 14.sp and 14.em both give 14f here.
    val active = if (uiMode == targetMode) target.toFloat() else this.value
    val resolvedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // The px and sp variants use distinct value types. That keeps 16 as pixels and 16 as sp in
    // separate cache entries.
    val valueType = if (isSupportScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // Orientation is part of the key, so portrait and landscape results are kept apart.
    val isLongMode = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    // Every input that shapes the result goes into the key: value, orientation, qualifier, value
    // type and the flags. A new input added to the calculation but not to the key would let an
    // entry computed for other inputs be reused.
    val cacheKey = DimenCache.buildKey(
        value = active,
        isLongType = isLongMode,
        isSupportTwoDim = isSupportTwoDim,
        calculateType = calcType,
        targetDimen = resolvedQualifier,
        inverter = inverter,
        isTwoStage = isTwoStage,
        valueType = valueType,
        aspectRatio = aspectRatio
    )
    // Density is folded into the stamp along with the configuration stamp. In Compose it carries
    // fontScale, which sp results depend on.
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)
    return rememberDensitySpPx(
        cacheKey,
        stamp,
        context,
        density,
        active,
        config,
        resolvedQualifier,
        inverter,
        isSupportScale,
        isSupportTwoDim,
        isTwoStage,
        aspectRatio
    )
}

/**
 * Returns a TextUnit computed from target, with SMALL_WIDTH as the default qualifier. The mode
 * match and the receiver travel to rememberDensitySp together.
 */
@Composable
fun TextUnit.dsspModePlain(
    target: Number,
    targetMode: UiModeType,
    qualifier: DpQualifier? = null,
    isSupportScale: Boolean = true,
    isSupportTwoDim: Boolean = false,
    isTwoStage: Boolean = false,
    aspectRatio: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val uiMode = currentUiModeType
    val bypass = uiMode == targetMode
    val resolvedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // Unlike dsspModePx, target feeds the key and the calculation in both modes. The bypass flag
    // and the receiver are handed to rememberDensitySp alongside it.
    val active = target.toFloat()
    val valueType = if (isSupportScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLongMode = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        value = active,
        isLongType = isLongMode,
        isSupportTwoDim = isSupportTwoDim,
        calculateType = calcType,
        targetDimen = resolvedQualifier,
        inverter = inverter,
        isTwoStage = isTwoStage,
        valueType = valueType,
        aspectRatio = aspectRatio
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)
    return rememberDensitySp(
        cacheKey,
        stamp,
        context,
        density,
        active,
        config,
        resolvedQualifier,
        inverter,
        isSupportScale,
        isSupportTwoDim,
        isTwoStage,
        aspectRatio,
        bypass,
        this
    )
}

/**
 * Pixel counterpart of dsspModePlain; the receiver is handed over already converted to pixels.
 */
@Composable
fun TextUnit.dsspModePlainPx(
    target: Number,
    targetMode: UiModeType,
    qualifier: DpQualifier? = null,
    isSupportScale: Boolean = true,
    isSupportTwoDim: Boolean = false,
    isTwoStage: Boolean = false,
    aspectRatio: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val uiMode = currentUiModeType
    val bypass = uiMode == targetMode
    val resolvedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // Target is used whichever mode is active. The receiver is passed on in pixels, next to
    // bypass.
    val active = target.toFloat()
    val valueType = if (isSupportScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLongMode = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        value = active,
        isLongType = isLongMode,
        isSupportTwoDim = isSupportTwoDim,
        calculateType = calcType,
        targetDimen = resolvedQualifier,
        inverter = inverter,
        isTwoStage = isTwoStage,
        valueType = valueType,
        aspectRatio = aspectRatio
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)
    return rememberDensitySpPx(
        cacheKey,
        stamp,
        context,
        density,
        active,
        config,
        resolvedQualifier,
        inverter,
        isSupportScale,
        isSupportTwoDim,
        isTwoStage,
        aspectRatio,
        bypass,
        with(density) { this@dsspModePlainPx.toPx() }
    )
}

/**
 * Returns pixels from nightNumber when the mode matches and from this number otherwise. Qualifier
 * defaults to HEIGHT.
 */
@Composable
fun Number.dhspModePx(
    nightNumber: Number,
    targetMode: UiModeType,
    qualifier: DpQualifier? = null,
    isSupportScale: Boolean = true,
    isSupportTwoDim: Boolean = false,
    isTwoStage: Boolean = false,
    aspectRatio: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val uiMode = currentUiModeType
    // This is true whenever the current mode equals targetMode, whichever mode that is.
    val isNightMode = uiMode == targetMode
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    // Number.toFloat() narrows, so a Double such as 0.1 or a large Long is rounded to the nearest
    // Float.
    val active = if (isNightMode) nightNumber.toFloat() else this.toFloat()
    // Only a matching mode uses the qualifier; otherwise HEIGHT is used whatever was passed. With
    // qualifier = SMALL_WIDTH and no match, this number is computed against HEIGHT. The key below
    // uses the same choice, so the two cases never share an entry.
    val baseQualifier = if (isNightMode) resolvedQualifier else DpQualifier.HEIGHT
    val valueType = if (isSupportScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLongMode = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        value = active,
        isLongType = isLongMode,
        isSupportTwoDim = isSupportTwoDim,
        calculateType = calcType,
        targetDimen = baseQualifier,
        inverter = inverter,
        isTwoStage = isTwoStage,
        valueType = valueType,
        aspectRatio = aspectRatio
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)
    return rememberDensitySpPx(
        cacheKey,
        stamp,
        context,
        density,
        active,
        config,
        baseQualifier,
        inverter,
        isSupportScale,
        isSupportTwoDim,
        isTwoStage,
        aspectRatio
    )
}

/**
 * Returns a TextUnit from target when the mode matches and from this value otherwise. Qualifier
 * defaults to HEIGHT.
 */
@Composable
fun TextUnit.dhspMode(
    target: Number,
    targetMode: UiModeType,
    qualifier: DpQualifier? = null,
    isSupportScale: Boolean = true,
    isSupportTwoDim: Boolean = false,
    isTwoStage: Boolean = false,
    aspectRatio: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val uiMode = currentUiModeType
    val active = if (uiMode == targetMode) target.toFloat() else this.value
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val valueType = if (isSupportScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLongMode = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        value = active,
        isLongType = isLongMode,
        isSupportTwoDim = isSupportTwoDim,
        calculateType = calcType,
        targetDimen = resolvedQualifier,
        inverter = inverter,
        isTwoStage = isTwoStage,
        valueType = valueType,
        aspectRatio = aspectRatio
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)
    return rememberDensitySp(
        cacheKey,
        stamp,
        context,
        density,
        active,
        config,
        resolvedQualifier,
        inverter,
        isSupportScale,
        isSupportTwoDim,
        isTwoStage,
        aspectRatio
    )
}

/**
 * Pixel counterpart of dhspMode, with the same choice of value and the same HEIGHT default.
 */
@Composable
fun TextUnit.dhspModePx(target: Number,
                        targetMode: UiModeType,
                        qualifier: DpQualifier? = null,
                        isSupportScale: Boolean = true,
                        isSupportTwoDim: Boolean = false,
                        isTwoStage: Boolean = false,
                        aspectRatio: Float? = null): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val uiMode = currentUiModeType
    val isNightMode = uiMode == targetMode
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val active = if (isNightMode) target.toFloat() else this.value
    val valueType = if (isSupportScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLongMode = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        value = active,
        isLongType = isLongMode,
        isSupportTwoDim = isSupportTwoDim,
        calculateType = calcType,
        targetDimen = resolvedQualifier,
        inverter = inverter,
        isTwoStage = isTwoStage,
        valueType = valueType,
        aspectRatio = aspectRatio
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)
    return rememberDensitySpPx(
        cacheKey,
        stamp,
        context,
        density,
        active,
        config,
        resolvedQualifier,
        inverter,
        isSupportScale,
        isSupportTwoDim,
        isTwoStage,
        aspectRatio
    )
}

/**
 * Same as dsspModePlain but with HEIGHT as the default qualifier. Target is always the value
 * computed.
 */
@Composable
fun TextUnit.dhspModePlain(
    target: Number,
    targetMode: UiModeType,
    qualifier: DpQualifier? = null,
    isSupportScale: Boolean = true,
    isSupportTwoDim: Boolean = false,
    isTwoStage: Boolean = false,
    aspectRatio: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val uiMode = currentUiModeType
    val isNightMode = uiMode == targetMode
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val active = target.toFloat()
    val valueType = if (isSupportScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLongMode = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        value = active,
        isLongType = isLongMode,
        isSupportTwoDim = isSupportTwoDim,
        calculateType = calcType,
        targetDimen = resolvedQualifier,
        inverter = inverter,
        isTwoStage = isTwoStage,
        valueType = valueType,
        aspectRatio = aspectRatio
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)
    return rememberDensitySp(
        cacheKey,
        stamp,
        context,
        density,
        active,
        config,
        resolvedQualifier,
        inverter,
        isSupportScale,
        isSupportTwoDim,
        isTwoStage,
        aspectRatio,
        isNightMode,
        this
    )
}
