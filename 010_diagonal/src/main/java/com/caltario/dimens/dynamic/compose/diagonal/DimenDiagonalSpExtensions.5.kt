package com.caltario.dimens.dynamic.compose.diagonal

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
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// Composable helpers that resolve diagonal sp sizes for a given UI mode, using the
// smallest-width qualifier (dgssp) or the height qualifier (dghsp) by default.

@Composable
fun TextUnit.dgsspModePx(
    modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    orientationSensitive: Boolean = false,
    forceNonNegative: Boolean = false,
    adapter: Float? = null,
): Float {
    // Reading these composition locals subscribes the caller to them. A configuration or density
    // change recomposes this helper and rebuilds both the key and the stamp.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val current = getCurrentUiModeType()

    // When the modes match, modeValue replaces the receiver. Otherwise only the receiver's number
    // is read, not its unit, so 14.sp and 14.em build the same key and the same result.
    val resolvedValue = if (current == type) modeValue.toFloat() else this.value
    // Smallest width is the dgssp default. An explicit qualifier applies whether or not the mode
    // matches.
    val resolvedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // ValueType is part of the key, so px and sp results for the same number never share an entry,
    // and neither do scaled and unscaled ones.
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Every helper in this file fixes Inverter.DEFAULT. No parameter lets a caller choose another.
    val inverter = Inverter.DEFAULT

    return rememberDiagonalSpPx(
        DimenCache.buildKey(
            resolvedValue, isLandscape, orientationSensitive, CalcType.DIAGONAL,
            resolvedQualifier, inverter, forceNonNegative, valueType, adapter
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        resolvedValue,
        configuration,
        resolvedQualifier,
        inverter,
        withScale,
        orientationSensitive,
        forceNonNegative,
        adapter,
    )
}

/**
 * This returns a TextUnit. The computed value comes from modeValue, and the receiver is handed
 * over as the result for other modes.
 */
@Composable
fun TextUnit.dgsspModePlain(
    modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    orientationSensitive: Boolean = false,
    forceNonNegative: Boolean = false,
    adapter: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val current = getCurrentUiModeType()

    // Unlike dgsspModePx, the key is built from modeValue whatever touching is. Touching only
    // decides, inside rememberDiagonalSp, whether the receiver is returned instead.
    val touching = current == type
    val resolvedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // Converting to Float loses precision for large Long or Double inputs. For example, 16777217
    // becomes 16777216.
    val resolvedValue = modeValue.toFloat()
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    // The receiver is used when the current UI mode differs from the requested one
    val touchingValue = rememberDiagonalSp(
        DimenCache.buildKey(
            resolvedValue, isLandscape, orientationSensitive, CalcType.DIAGONAL,
            resolvedQualifier, inverter, forceNonNegative, valueType, adapter
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        resolvedValue,
        configuration,
        resolvedQualifier,
        inverter,
        withScale,
        orientationSensitive,
        forceNonNegative,
        adapter,
        touching,
        this,
    )

    return touchingValue
}

/**
 * The receiver is converted to px on every call, even when the mode matches and that value goes
 * unused. Density.toPx accepts only sp units, so an em receiver throws here.
 */
@Composable
fun TextUnit.dgsspModePlainPx(
    modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    orientationSensitive: Boolean = false,
    forceNonNegative: Boolean = false,
    adapter: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val current = getCurrentUiModeType()

    val touching = current == type
    val resolvedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val resolvedValue = modeValue.toFloat()
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    // The receiver, in px, is used when the current UI mode differs from the requested one
    val touchingValuePx = rememberDiagonalSpPx(
        DimenCache.buildKey(
            resolvedValue, isLandscape, orientationSensitive, CalcType.DIAGONAL,
            resolvedQualifier, inverter, forceNonNegative, valueType, adapter
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        resolvedValue,
        configuration,
        resolvedQualifier,
        inverter,
        withScale,
        orientationSensitive,
        forceNonNegative,
        adapter,
        touching,
        with(density) { this@dgsspModePlainPx.toPx() },
    )

    return touchingValuePx
}

/**
 * The receiver is a plain Number with no unit. An Int, Long or Double is taken by its Float value.
 */
@Composable
fun Number.dghspModePx(
    modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    orientationSensitive: Boolean = false,
    forceNonNegative: Boolean = false,
    adapter: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val current = getCurrentUiModeType()

    val isTargetMode = current == type
    val resolvedValue = if (isTargetMode) modeValue.toFloat() else this.toFloat()
    // Outside the requested mode the base value always uses the height qualifier
    val resolvedQualifier = if (isTargetMode) qualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    return rememberDiagonalSpPx(
        DimenCache.buildKey(
            resolvedValue, isLandscape, orientationSensitive, CalcType.DIAGONAL,
            resolvedQualifier, inverter, forceNonNegative, valueType, adapter
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        resolvedValue,
        configuration,
        resolvedQualifier,
        inverter,
        withScale,
        orientationSensitive,
        forceNonNegative,
        adapter,
    )
}

/**
 * This resolves the same way as dgsspModePx, but defaults to the height qualifier and returns a
 * TextUnit.
 */
@Composable
fun TextUnit.dghspMode(
    modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    orientationSensitive: Boolean = false,
    forceNonNegative: Boolean = false,
    adapter: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val current = getCurrentUiModeType()

    val resolvedValue = if (current == type) modeValue.toFloat() else this.value
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    return rememberDiagonalSp(
        DimenCache.buildKey(
            resolvedValue, isLandscape, orientationSensitive, CalcType.DIAGONAL,
            resolvedQualifier, inverter, forceNonNegative, valueType, adapter
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        resolvedValue,
        configuration,
        resolvedQualifier,
        inverter,
        withScale,
        orientationSensitive,
        forceNonNegative,
        adapter,
    )
}

/**
 * This is the px variant of dghspMode. Unlike Number.dghspModePx, an explicit qualifier here also
 * applies outside the requested mode.
 */
@Composable
fun TextUnit.dghspModePx(
    modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    orientationSensitive: Boolean = false,
    forceNonNegative: Boolean = false,
    adapter: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val current = getCurrentUiModeType()

    val resolvedValue = if (current == type) modeValue.toFloat() else this.value
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    return rememberDiagonalSpPx(
        DimenCache.buildKey(
            resolvedValue, isLandscape, orientationSensitive, CalcType.DIAGONAL,
            resolvedQualifier, inverter, forceNonNegative, valueType, adapter
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        resolvedValue,
        configuration,
        resolvedQualifier,
        inverter,
        withScale,
        orientationSensitive,
        forceNonNegative,
        adapter,
    )
}

/**
 * This is the height-qualifier counterpart of dgsspModePlain. The key always uses modeValue, and
 * the receiver is passed along for other modes.
 */
@Composable
fun TextUnit.dghspModePlain(
    modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    orientationSensitive: Boolean = false,
    forceNonNegative: Boolean = false,
    adapter: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val current = getCurrentUiModeType()

    val touching = current == type
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val resolvedValue = modeValue.toFloat()
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    return rememberDiagonalSp(
        DimenCache.buildKey(
            resolvedValue, isLandscape, orientationSensitive, CalcType.DIAGONAL,
            resolvedQualifier, inverter, forceNonNegative, valueType, adapter
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        resolvedValue,
        configuration,
        resolvedQualifier,
        inverter,
        withScale,
        orientationSensitive,
        forceNonNegative,
        adapter,
        touching,
        this,
    )
}
