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
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// Power-sp screen and rotation helpers. Each one reads the current configuration
// and density; the rotation helpers delegate the cached remembered value to the
// shared power helpers.

/**
 * Returns [range] in px when the current UI mode is [uiModeType] and the
 * [qualifier] value reaches [minValue]; otherwise the receiver in px.
 */
@Composable
fun TextUnit.pwwspScreenPlainPx(
    range: TextUnit,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    minValue: Number
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    // Both the UI mode match and the qualifier threshold must hold. If either fails, the receiver
    // is returned instead of range.
    val inRange = getCurrentUiModeType() == uiModeType
    // The threshold is inclusive, so a qualifier value of exactly 600 with minValue 600 selects
    // range.
    val condition = qualifier.getQualifierValue(config) >= minValue.toFloat()

    // Density.toPx only accepts sp units, so both range and the receiver must be sp here.
    return with(density) {
        if (inRange && condition) range.toPx() else this@pwwspScreenPlainPx.toPx()
    }
}

/**
 * ⚠️ 扩展函数
 * SP 旋转版，返回 Px
 */
@Composable
fun Number.pwhspRotatePx(
    p: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isExecuteScale: Boolean = true,
    isExecuteOrientation: Boolean = false,
    isExecuteUiMode: Boolean = false,
    scale: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val orientationInt = config.orientation
    val isLandscape = orientationInt == Configuration.ORIENTATION_LANDSCAPE
    // Combines the layout stamp of config and context with density. It goes to the remembered
    // helper as stampSignature, separate from the cache key.
    val cacheStamp = spRememberStamp(layoutRememberStamp(config, context), density)

    // Only LANDSCAPE and PORTRAIT can match. Any other Orientation value, or a configuration
    // orientation that is neither, leaves the receiver in effect.
    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> orientationInt == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> orientationInt == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    return with(density) {
        // In the target orientation p is the base, otherwise the receiver is. For example,
        // 14.pwhspRotatePx(20) uses 20f in landscape and 14f in portrait.
        val baseDpF = if (isTargetOrientation) p.toFloat() else this@pwhspRotatePx.toFloat()
        // Outside the target orientation the qualifier falls back to HEIGHT, so the caller's
        // qualifier applies only together with p.
        val targetQualifier = if (isTargetOrientation) qualifier else DpQualifier.HEIGHT
        // The value type keeps the px and scale variants apart in the key, so pwhspRotate and
        // pwhspRotatePx on the same base do not share an entry.
        val valueType = if (isExecuteScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

        // isLandscape is keyed separately because the same base and qualifier can arise in either
        // orientation.
        val cacheKey = DimenCache.buildKey(
            baseDpF, isLandscape, isExecuteOrientation, DimenCache.CalcType.POWER, targetQualifier,
            Inverter.DEFAULT, isExecuteUiMode, valueType, scale,
        )

        rememberPowerSpPx(
            cacheKey = cacheKey,
            stampSignature = cacheStamp,
            context = context,
            density = density,
            baseDpF = baseDpF,
            config = config,
            qualifier = targetQualifier,
            inverter = Inverter.DEFAULT,
            isExecuteScale = isExecuteScale,
            isExecuteOrientation = isExecuteOrientation,
            isExecuteUiMode = isExecuteUiMode,
            manualDensityScale = scale
        )
    }
}

/**
 * ⚠️ 扩展函数
 * SP 旋转版
 */
@Composable
fun TextUnit.pwhspRotate(
    p: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isExecuteScale: Boolean = true,
    isExecuteOrientation: Boolean = false,
    isExecuteUiMode: Boolean = false,
    scale: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val orientationInt = config.orientation
    val isLandscape = orientationInt == Configuration.ORIENTATION_LANDSCAPE
    val cacheStamp = spRememberStamp(layoutRememberStamp(config, context), density)

    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> orientationInt == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> orientationInt == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Only the numeric part of the receiver is read, so 14.sp contributes 14f.
    val baseDpF = if (isTargetOrientation) p.toFloat() else this.value
    val valueType = if (isExecuteScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    // The caller's qualifier is used in both orientations here, unlike the Number variants, which
    // switch to HEIGHT outside the target orientation.
    val cacheKey = DimenCache.buildKey(
        baseDpF, isLandscape, isExecuteOrientation, DimenCache.CalcType.POWER, qualifier,
        Inverter.DEFAULT, isExecuteUiMode, valueType, scale,
    )

    return rememberPowerSp(
        cacheKey = cacheKey,
        stampSignature = cacheStamp,
        context = context,
        density = density,
        baseDpF = baseDpF,
        config = config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        isExecuteScale = isExecuteScale,
        isExecuteOrientation = isExecuteOrientation,
        isExecuteUiMode = isExecuteUiMode,
        manualDensityScale = scale
    )
}

@Composable
fun TextUnit.pwhspRotatePx(
    p: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isExecuteScale: Boolean = true,
    isExecuteOrientation: Boolean = false,
    isExecuteUiMode: Boolean = false,
    scale: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val orientationInt = config.orientation
    val isLandscape = orientationInt == Configuration.ORIENTATION_LANDSCAPE
    val cacheStamp = spRememberStamp(layoutRememberStamp(config, context), density)

    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> orientationInt == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> orientationInt == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Same choice of base as pwhspRotate, but with the px value types, so the result is in px.
    val baseDpF = if (isTargetOrientation) p.toFloat() else this.value
    val valueType = if (isExecuteScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val cacheKey = DimenCache.buildKey(
        baseDpF, isLandscape, isExecuteOrientation, DimenCache.CalcType.POWER, qualifier,
        Inverter.DEFAULT, isExecuteUiMode, valueType, scale,
    )

    return rememberPowerSpPx(
        cacheKey = cacheKey,
        stampSignature = cacheStamp,
        context = context,
        density = density,
        baseDpF = baseDpF,
        config = config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        isExecuteScale = isExecuteScale,
        isExecuteOrientation = isExecuteOrientation,
        isExecuteUiMode = isExecuteUiMode,
        manualDensityScale = scale
    )
}

@Composable
fun TextUnit.pwhspRotatePlain(
    p: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isExecuteScale: Boolean = true,
    isExecuteOrientation: Boolean = false,
    isExecuteUiMode: Boolean = false,
    scale: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val orientationInt = config.orientation
    val isLandscape = orientationInt == Configuration.ORIENTATION_LANDSCAPE
    val cacheStamp = spRememberStamp(layoutRememberStamp(config, context), density)

    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> orientationInt == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> orientationInt == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The base is always p. The receiver is not part of the key and reaches the helper only as
    // defaultX.
    val baseDpF = p.toFloat()
    val valueType = if (isExecuteScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val cacheKey = DimenCache.buildKey(
        baseDpF, isLandscape, isExecuteOrientation, DimenCache.CalcType.POWER, qualifier,
        Inverter.DEFAULT, isExecuteUiMode, valueType, scale,
    )

    // isPlain carries whether the target orientation is active. The key records only isLandscape,
    // so the requested orientation itself is not part of it.
    return rememberPowerSp(
        cacheKey = cacheKey,
        stampSignature = cacheStamp,
        context = context,
        density = density,
        baseDpF = baseDpF,
        config = config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        isExecuteScale = isExecuteScale,
        isExecuteOrientation = isExecuteOrientation,
        isExecuteUiMode = isExecuteUiMode,
        manualDensityScale = scale,
        isPlain = isTargetOrientation,
        defaultX = this
    )
}

@Composable
fun TextUnit.pwhspRotatePlainPx(
    p: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isExecuteScale: Boolean = true,
    isExecuteOrientation: Boolean = false,
    isExecuteUiMode: Boolean = false,
    scale: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val orientationInt = config.orientation
    val isLandscape = orientationInt == Configuration.ORIENTATION_LANDSCAPE
    val cacheStamp = spRememberStamp(layoutRememberStamp(config, context), density)

    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> orientationInt == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> orientationInt == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val baseDpF = p.toFloat()
    // The fallback is converted up front with the current density. For example, 16.sp at density 2
    // and font scale 1 gives 32f.
    val defaultPx = with(density) { this@pwhspRotatePlainPx.toPx() }
    val valueType = if (isExecuteScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val cacheKey = DimenCache.buildKey(
        baseDpF, isLandscape, isExecuteOrientation, DimenCache.CalcType.POWER, qualifier,
        Inverter.DEFAULT, isExecuteUiMode, valueType, scale,
    )

    // Same key shape as pwhspRotatePlain, but with the px value types, so the two never collide
    // for one base.
    return rememberPowerSpPx(
        cacheKey = cacheKey,
        stampSignature = cacheStamp,
        context = context,
        density = density,
        baseDpF = baseDpF,
        config = config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        isExecuteScale = isExecuteScale,
        isExecuteOrientation = isExecuteOrientation,
        isExecuteUiMode = isExecuteUiMode,
        manualDensityScale = scale,
        isPlain = isTargetOrientation,
        defaultX = defaultPx
    )
}

/**
 * ⚠️ 扩展函数
 * SP 旋转版，返回 Px
 */
@Composable
fun Number.pwwspRotatePx(
    p: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isExecuteScale: Boolean = true,
    isExecuteOrientation: Boolean = false,
    isExecuteUiMode: Boolean = false,
    scale: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val orientationInt = config.orientation
    val isLandscape = orientationInt == Configuration.ORIENTATION_LANDSCAPE
    val cacheStamp = spRememberStamp(layoutRememberStamp(config, context), density)

    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> orientationInt == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> orientationInt == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    return with(density) {
        val baseDpF = if (isTargetOrientation) p.toFloat() else this@pwwspRotatePx.toFloat()
        // Mirrors the Number height variant, with WIDTH as both the default and the fallback
        // qualifier.
        val targetQualifier = if (isTargetOrientation) qualifier else DpQualifier.WIDTH
        val valueType = if (isExecuteScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

        val cacheKey = DimenCache.buildKey(
            baseDpF, isLandscape, isExecuteOrientation, DimenCache.CalcType.POWER, targetQualifier,
            Inverter.DEFAULT, isExecuteUiMode, valueType, scale,
        )

        rememberPowerSpPx(
            cacheKey = cacheKey,
            stampSignature = cacheStamp,
            context = context,
            density = density,
            baseDpF = baseDpF,
            config = config,
            qualifier = targetQualifier,
            inverter = Inverter.DEFAULT,
            isExecuteScale = isExecuteScale,
            isExecuteOrientation = isExecuteOrientation,
            isExecuteUiMode = isExecuteUiMode,
            manualDensityScale = scale
        )
    }
}
