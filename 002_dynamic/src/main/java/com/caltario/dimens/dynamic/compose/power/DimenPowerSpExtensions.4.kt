package com.caltario.dimens.dynamic.compose.power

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
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

/**
 * Scales a text size with the power calculation and uses the given value only while the screen is
 * in the requested orientation. In any other orientation the receiver's own size is used instead.
 */
@Suppress("unused")
@Composable
fun TextUnit.pwwspRotate(
    value: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    applyDensityScale: Boolean = true,
    enableLegacy: Boolean = false,
    enableExtent: Boolean = false,
    pixelsPerSpScale: Float? = null,
): TextUnit {
    val config = LocalConfiguration.current
    val adapter = LocalContext.current
    val currentDensity = LocalDensity.current

    // The rotated value is used only while the screen is in the requested orientation
    val w = when (orientation) {
        // When the screen is not in the requested orientation, the receiver's own size still goes
        // through the power calculation. The Plain variants hand it back untouched instead.
        Orientation.LANDSCAPE ->
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) value.toFloat() else this.value

        Orientation.PORTRAIT ->
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) value.toFloat() else this.value

        else -> this.value
    }

    // Scaled and unscaled requests get different value types, so the same size never shares a
    // cache entry across the two modes.
    val scaleType =
        if (applyDensityScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    // The key's orientationMatch records only whether the screen is landscape, whatever
    // orientation was requested. Because the key is built from w, the rotated size and the
    // fallback size are cached apart.
    val cacheKey = DimenCache.buildKey(
        w,
        orientationMatch = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        useLegacy = enableLegacy,
        calcType = CalcType.POWER,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        useExtent = enableExtent,
        valueType = scaleType, pixelsPerSpScale
    )

    // Combines the configuration's layout stamp with the current density. It is handed to the
    // remember helper together with the cache key.
    val rememberStamp = spRememberStamp(
        config
            .layoutRememberStamp(adapter), currentDensity
    )

    return rememberPowerSp(
        cacheKey, rememberStamp, adapter, currentDensity,
        w, config, qualifier, Inverter.DEFAULT, applyDensityScale, enableLegacy, enableExtent,
        pixelsPerSpScale
    )
}

@Suppress("unused")
@Composable
fun TextUnit.pwwspRotatePx(
    value: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    applyDensityScale: Boolean = true,
    enableLegacy: Boolean = false,
    enableExtent: Boolean = false,
    pixelsPerSpScale: Float? = null
): Float {
    val config = LocalConfiguration.current
    val adapter = LocalContext.current
    val currentDensity = LocalDensity.current

    // The rotated value is used only while the screen is in the requested orientation
    val w = when (orientation) {
        Orientation.LANDSCAPE ->
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) value.toFloat() else this.value

        Orientation.PORTRAIT ->
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) value.toFloat() else this.value

        else -> this.value
    }

    // The SP_PX value types keep pixel results apart from TextUnit results in the cache, even when
    // the input sizes are equal.
    val scaleType =
        if (applyDensityScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val cacheKey = DimenCache.buildKey(
        w,
        orientationMatch = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        useLegacy = enableLegacy,
        calcType = CalcType.POWER,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        useExtent = enableExtent,
        valueType = scaleType, pixelsPerSpScale
    )

    val rememberStamp = spRememberStamp(
        config
            .layoutRememberStamp(adapter), currentDensity
    )

    return rememberPowerSpPx(
        cacheKey, rememberStamp, adapter, currentDensity,
        w, config, qualifier, Inverter.DEFAULT, applyDensityScale, enableLegacy, enableExtent,
        pixelsPerSpScale
    )
}

@Suppress("unused")
@Composable
fun TextUnit.pwwspRotatePlain(
    value: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    applyDensityScale: Boolean = true,
    enableLegacy: Boolean = false,
    enableExtent: Boolean = false,
    pixelsPerSpScale: Float? = null,
): TextUnit {
    val config = LocalConfiguration.current
    val adapter = LocalContext.current
    val currentDensity = LocalDensity.current

    // Orientations other than LANDSCAPE and PORTRAIT never count as a match.
    val orientationMatch = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Unlike pwwspRotate, w is always the requested size here. Whether it or the receiver wins is
    // decided by orientationMatch, not by w.
    val w = value.toFloat()

    val scaleType =
        if (applyDensityScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val cacheKey = DimenCache.buildKey(
        w,
        orientationMatch = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        useLegacy = enableLegacy,
        calcType = CalcType.POWER,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        useExtent = enableExtent,
        valueType = scaleType, pixelsPerSpScale
    )

    val rememberStamp = spRememberStamp(
        config
            .layoutRememberStamp(adapter), currentDensity
    )

    // Outside the requested orientation the original text size is kept as is
    return rememberPowerSp(
        cacheKey, rememberStamp, adapter, currentDensity,
        w, config, qualifier, Inverter.DEFAULT, applyDensityScale, enableLegacy, enableExtent,
        pixelsPerSpScale, orientationMatch, this
    )
}

@Suppress("unused")
@Composable
fun TextUnit.pwwspRotatePlainPx(
    value: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    applyDensityScale: Boolean = true,
    enableLegacy: Boolean = false,
    enableExtent: Boolean = false,
    pixelsPerSpScale: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val adapter = LocalContext.current
    val currentDensity = LocalDensity.current

    val orientationMatch = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The fallback is the receiver converted with the current density. For example, 16.sp at
    // density 2 and font scale 1 gives 32 px. Compose's toPx accepts only sp here, so an em
    // receiver throws.
    val w = value.toFloat()

    val scaleType =
        if (applyDensityScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val cacheKey = DimenCache.buildKey(
        w,
        orientationMatch = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        useLegacy = enableLegacy,
        calcType = CalcType.POWER,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        useExtent = enableExtent,
        valueType = scaleType, pixelsPerSpScale
    )

    val rememberStamp = spRememberStamp(
        config
            .layoutRememberStamp(adapter), currentDensity
    )

    // Outside the requested orientation the original text size in pixels is kept as is
    return rememberPowerSpPx(
        cacheKey, rememberStamp, adapter, currentDensity,
        w, config, qualifier, Inverter.DEFAULT, applyDensityScale, enableLegacy, enableExtent,
        pixelsPerSpScale, orientationMatch, with(currentDensity) { this@pwwspRotatePlainPx.toPx() }
    )
}

/**
 * Returns pixels for the receiver number as sp, or for uiModeTextSp when the current ui mode
 * equals uiModeType.
 */
@Suppress("unused")
@Composable
fun Number.pwsspModePx(
    uiModeTextSp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    applyDensityScale: Boolean = true,
    enableLegacy: Boolean = false,
    enableExtent: Boolean = false,
    pixelsPerSpScale: Float? = null
): Float {
    val config = LocalConfiguration.current
    val adapter = LocalContext.current
    val currentDensity = LocalDensity.current

    val isUiMode = getCurrentUiModeType() == uiModeType

    // Outside the matching ui mode, the receiver number itself is the sp input.
    val f = when (isUiMode) {
        true -> uiModeTextSp.toFloat()
        false -> toFloat()
    }

    // The qualifier is honoured only in the matching ui mode. Otherwise SMALL_WIDTH is used even
    // if a qualifier was passed. The same null check also falls back to SMALL_WIDTH.
    val w = when (isUiMode) {
        true -> when (qualifier == null) {
            true -> DpQualifier.SMALL_WIDTH
            false -> qualifier
        }

        false -> DpQualifier.SMALL_WIDTH
    }

    val scaleType = when (applyDensityScale) {
        true -> DimenCache.ValueType.SP_PX_WITH_SCALE
        false -> DimenCache.ValueType.SP_PX_NO_SCALE
    }

    val cacheKey = DimenCache.buildKey(
        f,
        orientationMatch = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        useLegacy = enableLegacy,
        calcType = CalcType.POWER,
        qualifier = w,
        inverter = Inverter.DEFAULT,
        useExtent = enableExtent,
        valueType = scaleType,
        pixelsPerSpScale
    )

    val rememberStamp = spRememberStamp(
        config.layoutRememberStamp(adapter), currentDensity
    )

    return rememberPowerSpPx(
        cacheKey, rememberStamp, adapter, currentDensity,
        f,
        config,
        w,
        Inverter.DEFAULT,
        applyDensityScale,
        enableLegacy,
        enableExtent,
        pixelsPerSpScale
    )
}

/**
 * Returns a TextUnit from the receiver's value, or from uiModeTextSp when the current ui mode
 * equals uiModeType.
 */
@Suppress("unused")
@Composable
fun TextUnit.pwsspMode(
    uiModeTextSp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    applyDensityScale: Boolean = true,
    enableLegacy: Boolean = false,
    enableExtent: Boolean = false,
    pixelsPerSpScale: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val adapter = LocalContext.current
    val currentDensity = LocalDensity.current

    val f = when (getCurrentUiModeType() == uiModeType) {
        true -> uiModeTextSp.toFloat()
        false -> this.value
    }

    // Unlike pwsspModePx, the qualifier here applies in every ui mode, with SMALL_WIDTH when it is
    // null.
    val w = when (qualifier == null) {
        true -> DpQualifier.SMALL_WIDTH
        false -> qualifier
    }

    val scaleType = when (applyDensityScale) {
        true -> DimenCache.ValueType.SP_WITH_SCALE
        false -> DimenCache.ValueType.SP_NO_SCALE
    }

    val cacheKey = DimenCache.buildKey(
        f,
        orientationMatch = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        useLegacy = enableLegacy,
        calcType = CalcType.POWER,
        qualifier = w,
        inverter = Inverter.DEFAULT,
        useExtent = enableExtent,
        valueType = scaleType,
        pixelsPerSpScale
    )

    val rememberStamp = spRememberStamp(
        config.layoutRememberStamp(adapter), currentDensity
    )

    return rememberPowerSp(
        cacheKey, rememberStamp, adapter, currentDensity,
        f,
        config,
        w,
        Inverter.DEFAULT,
        applyDensityScale,
        enableLegacy,
        enableExtent,
        pixelsPerSpScale,
    )
}
