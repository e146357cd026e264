package com.caltario.dimens.dynamic.compose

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
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// Uses [landSize] instead of this value when the UI mode matches and the qualifier reaches [dpValue];
// the result is scaled and returned in px.
@Composable
fun TextUnit.sspScreenPx(
    landSize: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    dpValue: Number,
    qualifierGroup: DpQualifier? = null,
    isScale: Boolean = true,
    isCache: Boolean = false,
    isCacheWrap: Boolean = false,
    additionRatio: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isDesignUi = getCurrentUiModeType() == uiModeType

    val currentDp = getQualifierValue(qualifier, configuration)
    // Inclusive comparison: with a qualifier value of 600 and a dpValue of 600, landSize is used.
    // At 599.9, this value stays.
    val meetThreshold = currentDp >= dpValue.toFloat()
    val actualDimens = if (isDesignUi && meetThreshold) {
        landSize.toFloat()
    } else {
        this.value
    }

    // The key and the call must get the same value, orientation flag and qualifier group.
    // Landscape and portrait results get separate keys, and switching between this value and
    // landSize also gives a new key.
    return rememberScaledSpPx(
        DimenCache.buildKey(
            actualDimens,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isCache,
            DimenCache.CalcType.SCALED,
            qualifierGroup ?: DpQualifier.SMALL_WIDTH,
            Inverter.DEFAULT,
            isCacheWrap,
            if (isScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
            additionRatio
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        actualDimens,
        configuration,
        qualifierGroup ?: DpQualifier.SMALL_WIDTH,
        Inverter.DEFAULT,
        isScale,
        isCache,
        isCacheWrap,
        additionRatio
    )
}

// Scales [landSize] only when the UI mode matches and the qualifier reaches [dpValue];
// otherwise this value is returned as it is.
@Composable
fun TextUnit.sspScreenPlain(
    landSize: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    dpValue: Number,
    qualifierGroup: DpQualifier? = null,
    isScale: Boolean = true,
    isCache: Boolean = false,
    isCacheWrap: Boolean = false,
    additionRatio: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isDesignUi = getCurrentUiModeType() == uiModeType

    val currentDp = getQualifierValue(qualifier, configuration)
    val meetThreshold = currentDp >= dpValue.toFloat()
    val isDesignUiQualifier = isDesignUi && meetThreshold
    // Only landSize is scaled here. Whether it is used is left to rememberScaledSp through
    // isDesignUiQualifier, with this value as the unscaled fallback.
    val actualDimens = landSize.toFloat()

    // The key is built from landSize alone, so both outcomes of the threshold test share one key.
    return rememberScaledSp(
        DimenCache.buildKey(
            actualDimens,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isCache,
            DimenCache.CalcType.SCALED,
            qualifierGroup ?: DpQualifier.SMALL_WIDTH,
            Inverter.DEFAULT,
            isCacheWrap,
            if (isScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
            additionRatio
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        actualDimens,
        configuration,
        qualifierGroup ?: DpQualifier.SMALL_WIDTH,
        Inverter.DEFAULT,
        isScale,
        isCache,
        isCacheWrap,
        additionRatio,
        isDesignUiQualifier,
        this
    )
}

// Px variant of [sspScreenPlain]; the fallback is this value converted to px.
@Composable
fun TextUnit.sspScreenPlainPx(
    landSize: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    dpValue: Number,
    qualifierGroup: DpQualifier? = null,
    isScale: Boolean = true,
    isCache: Boolean = false,
    isCacheWrap: Boolean = false,
    additionRatio: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isDesignUi = getCurrentUiModeType() == uiModeType

    val currentDp = getQualifierValue(qualifier, configuration)
    val meetThreshold = currentDp >= dpValue.toFloat()
    // As in the TextUnit overload, the flag and the fallback are passed apart from the value to be
    // scaled.
    val isDesignUiQualifier = isDesignUi && meetThreshold
    val actualDimens = landSize.toFloat()

    // The fallback is converted with the current density before the call. Compose's TextUnit.toPx
    // accepts only sp units, so an em receiver fails here.
    return rememberScaledSpPx(
        DimenCache.buildKey(
            actualDimens,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isCache,
            DimenCache.CalcType.SCALED,
            qualifierGroup ?: DpQualifier.SMALL_WIDTH,
            Inverter.DEFAULT,
            isCacheWrap,
            if (isScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
            additionRatio
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        actualDimens,
        configuration,
        qualifierGroup ?: DpQualifier.SMALL_WIDTH,
        Inverter.DEFAULT,
        isScale,
        isCache,
        isCacheWrap,
        additionRatio,
        isDesignUiQualifier,
        with(density) { this@sspScreenPlainPx.toPx() }
    )
}

/**
 * Overload for a ready TextUnit landSize: no scaling or caching, only a choice between the two
 * values by UI mode and threshold.
 */
@Composable
fun TextUnit.sspScreenPlain(
    landSize: TextUnit,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    dpValue: Number,
): TextUnit {
    val configuration = LocalConfiguration.current
    val isDesignUi = getCurrentUiModeType() == uiModeType

    val currentDp = getQualifierValue(qualifier, configuration)
    val meetThreshold = currentDp >= dpValue.toFloat()
    return if (isDesignUi && meetThreshold) landSize else this
}

/**
 * Px form of the overload above. Both candidates go through the current density, so each must be
 * in sp, because TextUnit.toPx rejects other unit types.
 */
@Composable
fun TextUnit.sspScreenPlainPx(
    landSize: TextUnit,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    dpValue: Number,
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isDesignUi = getCurrentUiModeType() == uiModeType

    val currentDp = getQualifierValue(qualifier, configuration)
    val meetThreshold = currentDp >= dpValue.toFloat()
    return with(density) {
        if (isDesignUi && meetThreshold) landSize.toPx() else this@sspScreenPlainPx.toPx()
    }
}

// Height-based variant: the group qualifier is only used together with the custom value,
// otherwise the height qualifier applies.
@Composable
fun Number.hspScreen(
    landSize: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    dpValue: Number,
    qualifierGroup: DpQualifier? = null,
    isScale: Boolean = true,
    isCache: Boolean = false,
    isCacheWrap: Boolean = false,
    additionRatio: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isDesignUi = getCurrentUiModeType() == uiModeType

    val currentDp = getQualifierValue(qualifier, configuration)
    val meetThreshold = currentDp >= dpValue.toFloat()
    val isDesignUiQualifier = isDesignUi && meetThreshold
    // The receiver is a plain number here, so the fallback is scaled like landSize instead of
    // being passed through unchanged.
    val actualDimens = if (isDesignUiQualifier) {
        landSize.toFloat()
    } else {
        this.toFloat()
    }

    // qualifierGroup counts only when landSize was chosen. Otherwise the value always scales by
    // HEIGHT, even if a group is given. The two copies of this choice, in the key and in the call,
    // must stay identical.
    return rememberScaledSp(
        DimenCache.buildKey(
            actualDimens,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isCache,
            DimenCache.CalcType.SCALED,
            if (isDesignUiQualifier && qualifierGroup != null) qualifierGroup else DpQualifier.HEIGHT,
            Inverter.DEFAULT,
            isCacheWrap,
            if (isScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
            additionRatio
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        actualDimens,
        configuration,
        if (isDesignUiQualifier && qualifierGroup != null) qualifierGroup else DpQualifier.HEIGHT,
        Inverter.DEFAULT,
        isScale,
        isCache,
        isCacheWrap,
        additionRatio
    )
}

@Composable
fun Number.hspScreenPx(
    landSize: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    dpValue: Number,
    qualifierGroup: DpQualifier? = null,
    isScale: Boolean = true,
    isCache: Boolean = false,
    isCacheWrap: Boolean = false,
    additionRatio: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isDesignUi = getCurrentUiModeType() == uiModeType

    val currentDp = getQualifierValue(qualifier, configuration)
    val meetThreshold = currentDp >= dpValue.toFloat()
    val isDesignUiQualifier = isDesignUi && meetThreshold
    val actualDimens = if (isDesignUiQualifier) {
        landSize.toFloat()
    } else {
        this.toFloat()
    }

    // Same qualifier rule as hspScreen, returned in px through rememberScaledSpPx.
    return rememberScaledSpPx(
        DimenCache.buildKey(
            actualDimens,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isCache,
            DimenCache.CalcType.SCALED,
            if (isDesignUiQualifier && qualifierGroup != null) qualifierGroup else DpQualifier.HEIGHT,
            Inverter.DEFAULT,
            isCacheWrap,
            if (isScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
            additionRatio
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        actualDimens,
        configuration,
        if (isDesignUiQualifier && qualifierGroup != null) qualifierGroup else DpQualifier.HEIGHT,
        Inverter.DEFAULT,
        isScale,
        isCache,
        isCacheWrap,
        additionRatio
    )
}
