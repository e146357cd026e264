package com.caltario.dimens.dynamic.compose.fill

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
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// ================== 填充模式 (currentConfig) ==================

// ----- Rotate (Orientation-aware) -----

@Composable
fun TextUnit.flwspRotate(
    rotateValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    withDensity: Boolean = false,
    withInverter: Boolean = false,
    extra: Float? = null
): TextUnit {
    val currentConfig = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // Use the rotate value only when the device is in the requested orientation
    val targetValue = when (orientation) {
        // Example: 16.sp.flwspRotate(20) gives a base of 20 in landscape and 16 in portrait. Any
        // other Orientation value always keeps the receiver's value.
        Orientation.LANDSCAPE -> if (currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) rotateValue.toFloat() else this.value
        Orientation.PORTRAIT -> if (currentConfig.orientation == Configuration.ORIENTATION_PORTRAIT) rotateValue.toFloat() else this.value
        else -> this.value
    }

    // The SP value types are kept apart from the SP_PX ones used by the Px variants, so a TextUnit
    // result and a pixel result for the same inputs get different cache keys.
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE

    // Orientation is part of the key, so the same base value gets separate cache entries in
    // landscape and portrait.
    val isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = CalcType.FILL
    // The calculation type and inverter are fixed here; only withInverter comes from the caller,
    // and it still goes into the key.
    val inv = Inverter.DEFAULT
    // Every input that changes the result goes into the key. A new parameter that affects the
    // calculation must be added here too, or cached entries would be shared wrongly.
    val key = DimenCache.buildKey(targetValue, isLandscape, withDensity, calc, qualifier, inv, withInverter, valueType, extra)
    val layoutStamp = layoutRememberStamp(currentConfig, context)
    // The memo stamp is built from the layout stamp and the current density, and both stamps are
    // passed on with the key.
    val memoStamp = spRememberStamp(layoutStamp, density)

    return rememberFillSp(
        key,
        memoStamp,
        context,
        density,
        targetValue,
        currentConfig,
        qualifier,
        inv,
        withScale,
        withDensity,
        withInverter,
        extra
    )
}


@Composable
fun TextUnit.flwspRotatePx(
    rotateValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    withDensity: Boolean = false,
    withInverter: Boolean = false,
    extra: Float? = null
): Float {
    val currentConfig = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // Use the rotate value only when the device is in the requested orientation
    val targetValue = when (orientation) {
        Orientation.LANDSCAPE -> if (currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) rotateValue.toFloat() else this.value
        Orientation.PORTRAIT -> if (currentConfig.orientation == Configuration.ORIENTATION_PORTRAIT) rotateValue.toFloat() else this.value
        else -> this.value
    }

    // Pixel variant: the SP_PX value types separate these entries from the TextUnit ones built
    // from the same numbers.
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE

    val isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = CalcType.FILL
    val inv = Inverter.DEFAULT
    val key = DimenCache.buildKey(targetValue, isLandscape, withDensity, calc, qualifier, inv, withInverter, valueType, extra)
    val layoutStamp = layoutRememberStamp(currentConfig, context)
    val memoStamp = spRememberStamp(layoutStamp, density)

    return rememberFillSpPx(
        key,
        memoStamp,
        context,
        density,
        targetValue,
        currentConfig,
        qualifier,
        inv,
        withScale,
        withDensity,
        withInverter,
        extra
    )
}
// ----- PlainRotate -----

@Composable
fun TextUnit.flwspRotatePlain(
    rotateValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    withDensity: Boolean = false,
    withInverter: Boolean = false,
    extra: Float? = null
): TextUnit {
    val currentConfig = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // Any Orientation other than LANDSCAPE or PORTRAIT never counts as the target, so the fallback
    // is always used.
    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> currentConfig.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Unlike flwspRotate, the base is always rotateValue. The receiver is passed only as the
    // fallback, so the key never depends on it.
    val baseSizeValue = rotateValue.toFloat()
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE

    val isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = CalcType.FILL
    val inv = Inverter.DEFAULT
    // The key is built from rotateValue even outside the target orientation, so it matches the
    // entry used when the orientation does match.
    val key = DimenCache.buildKey(baseSizeValue, isLandscape, withDensity, calc, qualifier, inv, withInverter, valueType, extra)
    val layoutStamp = layoutRememberStamp(currentConfig, context)
    val memoStamp = spRememberStamp(layoutStamp, density)

    // Outside the target orientation the receiver is returned as is
    return rememberFillSp(
        key,
        memoStamp,
        context,
        density,
        baseSizeValue,
        currentConfig,
        qualifier,
        inv,
        withScale,
        withDensity,
        withInverter,
        extra,
        isTargetOrientation,
        this
    )
}


@Composable
fun TextUnit.flwspRotatePlainPx(
    rotateValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    withDensity: Boolean = false,
    withInverter: Boolean = false,
    extra: Float? = null
): Float {
    val currentConfig = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> currentConfig.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The fallback is the receiver converted to pixels with the current LocalDensity. It is not
    // scaled by the fill calculation.
    val baseSizeValue = rotateValue.toFloat()
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE

    val isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = CalcType.FILL
    val inv = Inverter.DEFAULT
    val key = DimenCache.buildKey(baseSizeValue, isLandscape, withDensity, calc, qualifier, inv, withInverter, valueType, extra)
    val layoutStamp = layoutRememberStamp(currentConfig, context)
    val memoStamp = spRememberStamp(layoutStamp, density)

    // Outside the target orientation the receiver's plain pixel size is returned
    return rememberFillSpPx(
        key,
        memoStamp,
        context,
        density,
        baseSizeValue,
        currentConfig,
        qualifier,
        inv,
        withScale,
        withDensity,
        withInverter,
        extra,
        isTargetOrientation,
        with(density) { this@flwspRotatePlainPx.toPx() }
    )
}
// ----- UiMode adaptive (flsspModePx/flsspMode) -----

@Composable
fun Number.flsspModePx(
    uiModeValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    withDensity: Boolean = false,
    withInverter: Boolean = false,
    extra: Float? = null
): Float {
    val currentConfig = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // The ui mode comes from getCurrentUiModeType() and not from currentConfig, yet only the
    // config and density feed the stamps.
    val isTargetUiMode = getCurrentUiModeType() == uiModeType

    var baseSizeValue: Float
    // A null qualifier means SMALL_WIDTH. A qualifier the caller does give is kept only while the
    // ui mode matches.
    var finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    if (isTargetUiMode) {
        baseSizeValue = uiModeValue.toFloat()
    } else {
        baseSizeValue = this.toFloat()
    }
    // The base value always uses the smallest-width qualifier
    if (!isTargetUiMode) {
        // Example: with qualifier = WIDTH, a matching mode calculates uiModeValue against WIDTH,
        // and any other mode calculates the receiver against SMALL_WIDTH.
        finalQualifier = DpQualifier.SMALL_WIDTH
    }

    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE

    val isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = CalcType.FILL
    val inv = Inverter.DEFAULT
    val key = DimenCache.buildKey(baseSizeValue, isLandscape, withDensity, calc, finalQualifier, inv, withInverter, valueType, extra)
    val layoutStamp = layoutRememberStamp(currentConfig, context)
    val memoStamp = spRememberStamp(layoutStamp, density)

    return rememberFillSpPx(
        key,
        memoStamp,
        context,
        density,
        baseSizeValue,
        currentConfig,
        finalQualifier,
        inv,
        withScale,
        withDensity,
        withInverter,
        extra
    )
}


@Composable
fun TextUnit.flsspMode(
    uiModeValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    withDensity: Boolean = false,
    withInverter: Boolean = false,
    extra: Float? = null
): TextUnit {
    val currentConfig = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val baseUiMode = getCurrentUiModeType()
    // This takes the receiver's raw number and ignores its unit, so 14.sp contributes 14.
    val baseSizeValue = if (baseUiMode == uiModeType) uiModeValue.toFloat() else this.value
    // Unlike flsspModePx, the caller's qualifier is kept here whether or not the ui mode matches.
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE

    val isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = CalcType.FILL
    val inv = Inverter.DEFAULT
    val key = DimenCache.buildKey(baseSizeValue, isLandscape, withDensity, calc, finalQualifier, inv, withInverter, valueType, extra)
    val layoutStamp = layoutRememberStamp(currentConfig, context)
    val memoStamp = spRememberStamp(layoutStamp, density)

    return rememberFillSp(
        key,
        memoStamp,
        context,
        density,
        baseSizeValue,
        currentConfig,
        finalQualifier,
        inv,
        withScale,
        withDensity,
        withInverter,
        extra
    )
}
