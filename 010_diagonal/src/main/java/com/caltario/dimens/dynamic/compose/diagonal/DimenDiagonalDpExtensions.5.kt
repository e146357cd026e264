package com.caltario.dimens.dynamic.compose.diagonal

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * Composable extension: diagonal DP dimension that switches to [overrideValue]
 * while the current UI mode is [uiModeType].
 *
 * @param overrideValue Value used instead of the receiver when the current UI mode matches
 * @param uiModeType UI mode that activates [overrideValue]
 * @param qualifier Optional explicit DpQualifier, [DpQualifier.SMALL_WIDTH] when null
 * @param mirrored Forwarded to the cache key and the diagonal calculation
 * @param clamped Forwarded to the cache key and the diagonal calculation
 * @param extra Optional value forwarded to the cache key and the diagonal calculation
 */
@Composable
fun Dp.dgsdpMode(
    overrideValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // The mode is compared on every composition, so the chosen value follows the UI mode current
    // at that time.
    val isMatchingMode = getCurrentUiModeType() == uiModeType

    // A null qualifier falls back to SMALL_WIDTH in the dgsdp functions; the dghdp functions fall
    // back to HEIGHT instead.
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH

    // overrideValue is any Number and goes through toFloat, so a Long or Double beyond Float
    // precision is rounded. For example, with overrideValue 24 the result is built from 24f in the
    // matching mode, whatever the receiver is.
    val effectiveDefaultDp = if (isMatchingMode) overrideValue.toFloat() else this.value

    // The cache key holds the orientation, the flags, the qualifier and the chosen value, so each
    // combination is remembered on its own. The same values are passed again for the calculation
    // itself.
    return rememberDiagonalDp(
        cacheKey = DimenCache.buildKey(
            value = effectiveDefaultDp,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            mirrored = mirrored,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = finalQualifier,
            inverter = Inverter.DEFAULT,
            clamped = clamped,
            valueType = DimenCache.ValueType.DP,
            extra = extra,
        ),
        layoutStamp = layoutRememberStamp(config, context),
        context = context,
        number = effectiveDefaultDp,
        config = config,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        mirrored = mirrored,
        clamped = clamped,
        extra = extra,
    )
}

/**
 * Pixel counterpart of dgsdpMode. It has the same mode switch and SMALL_WIDTH default, but the
 * result is in pixels for the current density.
 */
@Composable
fun Dp.dgsdpModePx(
    overrideValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // Density feeds both the pixel conversion and the remember stamp, so a change in density alone
    // also changes the stamp.
    val density = LocalDensity.current
    val isMatchingMode = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val effectiveDefaultDp = if (isMatchingMode) overrideValue.toFloat() else this.value
    // ValueType.PX keeps pixel entries apart from DP entries built from the same number and flags.
    return rememberDiagonalPxFromDp(
        cacheKey = DimenCache.buildKey(
            value = effectiveDefaultDp,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            mirrored = mirrored,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = finalQualifier,
            inverter = Inverter.DEFAULT,
            clamped = clamped,
            valueType = DimenCache.ValueType.PX,
            extra = extra,
        ),
        layoutStamp = pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        number = effectiveDefaultDp,
        config = config,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        mirrored = mirrored,
        clamped = clamped,
        extra = extra,

        )
}

/**
 * In this variant the diagonal calculation is always set up from overrideValue. The receiver is
 * handed over as the base value, which is used while the UI mode matches.
 */
@Composable
fun Dp.dgsdpModePlain(
    overrideValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val isMatchingMode = getCurrentUiModeType() == uiModeType

    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH

    // Unlike dgsdpMode, this takes overrideValue in both modes. Which result is returned depends
    // on shouldUseBaseValue, not on the value in the key.
    val effectiveDefaultDp = overrideValue.toFloat()

    return rememberDiagonalDp(
        cacheKey = DimenCache.buildKey(
            value = effectiveDefaultDp,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            mirrored = mirrored,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = finalQualifier,
            inverter = Inverter.DEFAULT,
            clamped = clamped,
            valueType = DimenCache.ValueType.DP,
            extra = extra,
        ),
        layoutStamp = layoutRememberStamp(config, context),
        context = context,
        number = effectiveDefaultDp,
        config = config,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        mirrored = mirrored,
        clamped = clamped,
        // In the matching mode the receiver is returned as is
        shouldUseBaseValue = isMatchingMode,
        baseDpValue = this,
        extra = extra,
    )
}

/**
 * Pixel counterpart of dgsdpModePlain.
 */
@Composable
fun Dp.dgsdpModePlainPx(
    overrideValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isMatchingMode = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val effectiveDefaultDp = overrideValue.toFloat()
    // basePxValue is the receiver converted with the current density. For example, 10.dp at
    // density 2.0 gives 20f.
    return rememberDiagonalPxFromDp(
        cacheKey = DimenCache.buildKey(
            value = effectiveDefaultDp,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            mirrored = mirrored,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = finalQualifier,
            inverter = Inverter.DEFAULT,
            clamped = clamped,
            valueType = DimenCache.ValueType.PX,
            extra = extra,
        ),
        layoutStamp = pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        number = effectiveDefaultDp,
        config = config,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        mirrored = mirrored,
        clamped = clamped,
        shouldUseBaseValue = isMatchingMode,
        basePxValue = with(density) { this@dgsdpModePlainPx.toPx() },
        extra = extra,
    )
}

/**
 * Int receiver read as a dp count, with the qualifier defaulting to HEIGHT. The caller's qualifier
 * only applies while the UI mode matches.
 */
@Composable
fun Int.dghdpMode(
    overrideValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val isMatchingMode = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.HEIGHT

    // For example, receiver 16 outside the matching mode gives 16f with HEIGHT. With overrideValue
    // 24 in the matching mode, it gives 24f with the given qualifier.
    val effectiveDefaultDp = if (isMatchingMode) overrideValue.toFloat() else toFloat()
    // Outside the matching mode the height qualifier is always used
    val effectiveQualifier = if (isMatchingMode) finalQualifier else DpQualifier.HEIGHT

    return rememberDiagonalDp(
        cacheKey = DimenCache.buildKey(
            value = effectiveDefaultDp,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            mirrored = mirrored,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = effectiveQualifier,
            inverter = Inverter.DEFAULT,
            clamped = clamped,
            valueType = DimenCache.ValueType.DP,
            extra = extra,
        ),
        layoutStamp = layoutRememberStamp(config, context),
        context = context,
        number = effectiveDefaultDp,
        config = config,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        mirrored = mirrored,
        clamped = clamped,
        extra = extra,
    )
}

/**
 * Pixel counterpart of Int.dghdpMode.
 */
@Composable
fun Int.dghdpModePx(
    overrideValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isMatchingMode = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.HEIGHT
    val effectiveDefaultDp = if (isMatchingMode) overrideValue.toFloat() else toFloat()
    // As in Int.dghdpMode, the caller's qualifier is ignored outside the matching mode. The key is
    // built from effectiveQualifier, so the two cases get different keys.
    val effectiveQualifier = if (isMatchingMode) finalQualifier else DpQualifier.HEIGHT
    return rememberDiagonalPxFromDp(
        cacheKey = DimenCache.buildKey(
            value = effectiveDefaultDp,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            mirrored = mirrored,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = effectiveQualifier,
            inverter = Inverter.DEFAULT,
            clamped = clamped,
            valueType = DimenCache.ValueType.PX,
            extra = extra,
        ),
        layoutStamp = pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        number = effectiveDefaultDp,
        config = config,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        mirrored = mirrored,
        clamped = clamped,
        extra = extra,
    )
}

/**
 * Height-based variant for a Dp receiver. Unlike Int.dghdpMode, the given qualifier applies in
 * both modes and only the value switches.
 */
@Composable
fun Dp.dghdpMode(
    overrideValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val isMatchingMode = getCurrentUiModeType() == uiModeType

    val finalQualifier = qualifier ?: DpQualifier.HEIGHT

    val effectiveDefaultDp = if (isMatchingMode) overrideValue.toFloat() else this.value

    return rememberDiagonalDp(
        cacheKey = DimenCache.buildKey(
            value = effectiveDefaultDp,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            mirrored = mirrored,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = finalQualifier,
            inverter = Inverter.DEFAULT,
            clamped = clamped,
            valueType = DimenCache.ValueType.DP,
            extra = extra,
        ),
        layoutStamp = layoutRememberStamp(config, context),
        context = context,
        number = effectiveDefaultDp,
        config = config,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        mirrored = mirrored,
        clamped = clamped,
        extra = extra,
    )
}

/**
 * Pixel counterpart of Dp.dghdpMode.
 */
@Composable
fun Dp.dghdpModePx(
    overrideValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    mirrored: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isMatchingMode = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.HEIGHT
    val effectiveDefaultDp = if (isMatchingMode) overrideValue.toFloat() else this.value
    return rememberDiagonalPxFromDp(
        cacheKey = DimenCache.buildKey(
            value = effectiveDefaultDp,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            mirrored = mirrored,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = finalQualifier,
            inverter = Inverter.DEFAULT,
            clamped = clamped,
            valueType = DimenCache.ValueType.PX,
            extra = extra,
        ),
        layoutStamp = pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        number = effectiveDefaultDp,
        config = config,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        mirrored = mirrored,
        clamped = clamped,
        extra = extra,
    )
}
