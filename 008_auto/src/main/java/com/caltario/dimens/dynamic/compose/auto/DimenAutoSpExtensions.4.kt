package com.caltario.dimens.dynamic.compose.auto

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

// Compose helpers that resolve auto-sized text and pixel dimensions. The functions here
// choose a base value by orientation or UI mode and remember the computed result.
@Composable
fun TextUnit.awspRotate(
    baseValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isFontScaled: Boolean = true,
    useCeil: Boolean = false,
    allowZero: Boolean = false,
    fallback: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // Any Orientation other than LANDSCAPE and PORTRAIT never matches, so the receiver's value is
    // always used for it.
    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Only the requested orientation uses baseValue. Otherwise the receiver's raw number is kept,
    // so 14.sp.awspRotate(18) starts from 18 in landscape and from 14 in portrait.
    val actualValue = if (isTargetOrientation) baseValue.toFloat() else this.value

    // Font-scaled and unscaled results get different value types, so they never share a cache key.
    val valueType = if (isFontScaled) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // This is taken from the real configuration, not from isTargetOrientation, so the key records
    // the actual orientation even when the receiver's value was chosen.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    
    // The key holds every input the calculation uses, so each orientation, rounding and scale
    // choice gets its own entry. The stamp ties the remembered result to the configuration,
    // context and density.
    return rememberAutoSp(
        key = DimenCache.buildKey(actualValue, isLandscape, useCeil, calcType, qualifier, Inverter.DEFAULT, allowZero, valueType, fallback),
        layoutMode = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseValue = actualValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        isFontScaled = isFontScaled,
        useCeil = useCeil,
        allowZero = allowZero,
        fallback = fallback
    )
}

/**
 * 横竖屏切换时的自动缩放 Compose SP 自适应，但输出为 Float 像素。
 */
@Composable
fun TextUnit.awspRotatePx(
    baseValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isFontScaled: Boolean = true,
    useCeil: Boolean = false,
    allowZero: Boolean = false,
    fallback: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val actualValue = if (isTargetOrientation) baseValue.toFloat() else this.value

    // The PX value types keep pixel results apart from TextUnit results built from the same
    // number.
    val valueType = if (isFontScaled) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    
    return rememberAutoSpPx(
        key = DimenCache.buildKey(actualValue, isLandscape, useCeil, calcType, qualifier, Inverter.DEFAULT, allowZero, valueType, fallback),
        layoutMode = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseValue = actualValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        isFontScaled = isFontScaled,
        useCeil = useCeil,
        allowZero = allowZero,
        fallback = fallback
    )
}

/**
 * 横竖屏切换时，只将指定模式的字体大小作为缩放基准，其他情况原样输出。
 */
@Composable
fun TextUnit.awspRotatePlain(
    baseValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isFontScaled: Boolean = true,
    useCeil: Boolean = false,
    allowZero: Boolean = false,
    fallback: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Plain variants always take baseValue as the scaling base. Whether the receiver is returned
    // unchanged is passed on through rotateOnly and baseDp.
    val actualValue = baseValue.toFloat()
    val baseDp = this

    val valueType = if (isFontScaled) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    
    return rememberAutoSp(
        key = DimenCache.buildKey(actualValue, isLandscape, useCeil, calcType, qualifier, Inverter.DEFAULT, allowZero, valueType, fallback),
        layoutMode = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseValue = actualValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        isFontScaled = isFontScaled,
        useCeil = useCeil,
        allowZero = allowZero,
        fallback = fallback,
        rotateOnly = isTargetOrientation,
        baseDp = baseDp
    )
}

/**
 * Plain 模式版本。
 */
@Composable
fun TextUnit.awspRotatePlainPx(
    baseValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isFontScaled: Boolean = true,
    useCeil: Boolean = false,
    allowZero: Boolean = false,
    fallback: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val actualValue = baseValue.toFloat()
    // The receiver is passed on as the value to use outside the matching orientation.
    val baseDp = this

    val valueType = if (isFontScaled) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    
    // baseDp is converted to pixels here with density and font scale. For example, 14.sp at
    // density 2 and font scale 1 becomes 28f. The conversion expects an sp unit.
    return rememberAutoSpPx(
        key = DimenCache.buildKey(actualValue, isLandscape, useCeil, calcType, qualifier, Inverter.DEFAULT, allowZero, valueType, fallback),
        layoutMode = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseValue = actualValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        isFontScaled = isFontScaled,
        useCeil = useCeil,
        allowZero = allowZero,
        fallback = fallback,
        rotateOnly = isTargetOrientation,
        baseDp = with(density) { baseDp.toPx() }
    )
}

/**
 * UI 模式切换时的 SP 自适应，输出为 Float 像素。
 */
@Composable
fun Number.asspModePx(
    modeValue: Number,
    uiMode: UiModeType,
    qualifierOverride: DpQualifier? = null,
    isFontScaled: Boolean = true,
    useCeil: Boolean = false,
    allowZero: Boolean = false,
    fallback: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // The target value applies only when the current UI mode equals uiMode exactly.
    val isTargetMode = currentUiModeType == uiMode
    // The receiver is a plain Number here, so its value is used as-is with no unit.
    val actualValue = if (isTargetMode) modeValue.toFloat() else this.toFloat()
    val assignedQualifier = when {
        qualifierOverride != null -> qualifierOverride
        else -> DpQualifier.SMALL_WIDTH
    }
    // The override only applies in the target mode. In every other mode SMALL_WIDTH is used, even
    // when an override is given.
    val actualQualifier = if (isTargetMode) assignedQualifier else DpQualifier.SMALL_WIDTH

    val valueType = if (isFontScaled) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    
    return rememberAutoSpPx(
        key = DimenCache.buildKey(actualValue, isLandscape, useCeil, calcType, actualQualifier, Inverter.DEFAULT, allowZero, valueType, fallback),
        layoutMode = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseValue = actualValue,
        configuration = configuration,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        isFontScaled = isFontScaled,
        useCeil = useCeil,
        allowZero = allowZero,
        fallback = fallback
    )
}

/**
 * UI 模式自适应 TextUnit 版本。
 */
@Composable
fun TextUnit.asspMode(
    modeValue: Number,
    uiMode: UiModeType,
    qualifierOverride: DpQualifier? = null,
    isFontScaled: Boolean = true,
    useCeil: Boolean = false,
    allowZero: Boolean = false,
    fallback: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isTargetMode = currentUiModeType == uiMode
    val actualValue = if (isTargetMode) modeValue.toFloat() else this.value
    // Here the override applies in every UI mode, unlike asspModePx, which only uses it in the
    // target mode.
    val actualQualifier = qualifierOverride ?: DpQualifier.SMALL_WIDTH

    val valueType = if (isFontScaled) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    
    return rememberAutoSp(
        key = DimenCache.buildKey(actualValue, isLandscape, useCeil, calcType, actualQualifier, Inverter.DEFAULT, allowZero, valueType, fallback),
        layoutMode = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseValue = actualValue,
        configuration = configuration,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        isFontScaled = isFontScaled,
        useCeil = useCeil,
        allowZero = allowZero,
        fallback = fallback
    )
}
