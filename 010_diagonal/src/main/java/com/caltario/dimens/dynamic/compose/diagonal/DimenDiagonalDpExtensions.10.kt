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

// Composable resolvers for diagonal dp and px values. Each one checks the current UI mode
// and a screen qualifier threshold to decide which base value or preview value applies.

@Composable
fun Dp.dgsdpScreenPlainPx(
    value: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    usePreviewQualifier: DpQualifier? = null,
    reverse: Boolean = false,
    legacyWidthDp: Boolean = false,
    screenInches: Float? = null,
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    // Configuration supplies both the qualifier reading and the orientation used in the cache key.
    val configuration = LocalConfiguration.current

    val isPreview = getCurrentUiModeType() == type
    // Both the UI mode and the qualifier threshold must hold, and equality passes. A qualifier
    // reading of 600 against a qualifierValue of 600 enables the preview value, while 599 does
    // not.
    val isVersionMin = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val previewEnabled = isPreview && isVersionMin

    // The receiver is converted to pixels before it is passed as previewDp, so that argument is in
    // px despite its name. The cache key is built only from the value argument. The qualifier
    // defaults to SMALL_WIDTH here, while the other resolvers default to HEIGHT.
    return rememberDiagonalPxFromDp(
        cacheKey = DimenCache.buildKey(
            value.toFloat(),
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            reverse,
            DimenCache.CalcType.DIAGONAL,
            usePreviewQualifier ?: DpQualifier.SMALL_WIDTH,
            Inverter.DEFAULT,
            legacyWidthDp,
            DimenCache.ValueType.PX,
            screenInches,
        ),
        stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = value.toFloat(),
        configuration = configuration,
        usePreviewQualifier = usePreviewQualifier ?: DpQualifier.SMALL_WIDTH,
        inverter = Inverter.DEFAULT,
        reverse = reverse,
        legacyWidthDp = legacyWidthDp,
        isPreviewEnabled = previewEnabled,
        previewDp = with(density) { this@dgsdpScreenPlainPx.toPx() },
        screenInches = screenInches,
    )
}

/**
 * Resolves a diagonal dp size. The receiver is the size used by default, and value is the size
 * used when the current UI mode is type and the qualifier reaches qualifierValue.
 */
@Composable
fun Number.dghdpScreen(
    value: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    usePreviewQualifier: DpQualifier? = null,
    reverse: Boolean = false,
    legacyWidthDp: Boolean = false,
    screenInches: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val isPreview = getCurrentUiModeType() == type
    val isVersionMin = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val previewEnabled = isPreview && isVersionMin

    // The receiver is the default size, and value replaces it only when both checks pass. For
    // example, with receiver 16, value 24 and preview enabled, 24 is scaled and cached. When the
    // checks fail, 16 is used.
    val scaledDp = if (previewEnabled) value.toFloat() else this.toFloat()
    // The custom qualifier is only used together with the screen-specific value.
    val qual = if (previewEnabled) usePreviewQualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT

    // The landscape flag keeps portrait and landscape results apart in the cache. Because the key
    // uses scaledDp and qual, the preview and default choices are cached as separate entries.
    return rememberDiagonalDp(
        cacheKey = DimenCache.buildKey(
            scaledDp,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            reverse,
            DimenCache.CalcType.DIAGONAL,
            qual,
            Inverter.DEFAULT,
            legacyWidthDp,
            DimenCache.ValueType.DP,
            screenInches,
        ),
        stamp = layoutRememberStamp(configuration, context),
        context = context,
        value = scaledDp,
        configuration = configuration,
        usePreviewQualifier = qual,
        inverter = Inverter.DEFAULT,
        reverse = reverse,
        legacyWidthDp = legacyWidthDp,
        screenInches = screenInches,
    )
}

/**
 * This uses the same selection as Number.dghdpScreen but returns pixels, so density is read and
 * passed to the resolver.
 */
@Composable
fun Number.dghdpScreenPx(
    value: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    usePreviewQualifier: DpQualifier? = null,
    reverse: Boolean = false,
    legacyWidthDp: Boolean = false,
    screenInches: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isPreview = getCurrentUiModeType() == type
    val isVersionMin = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val previewEnabled = isPreview && isVersionMin

    val scaledDp = if (previewEnabled) value.toFloat() else this.toFloat()
    // The custom qualifier is only used together with the screen-specific value.
    val qual = if (previewEnabled) usePreviewQualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT

    // The pixel stamp wraps the layout stamp together with density, because the pixel result also
    // depends on density.
    return rememberDiagonalPxFromDp(
        cacheKey = DimenCache.buildKey(
            scaledDp,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            reverse,
            DimenCache.CalcType.DIAGONAL,
            qual,
            Inverter.DEFAULT,
            legacyWidthDp,
            DimenCache.ValueType.PX,
            screenInches,
        ),
        stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = scaledDp,
        configuration = configuration,
        usePreviewQualifier = qual,
        inverter = Inverter.DEFAULT,
        reverse = reverse,
        legacyWidthDp = legacyWidthDp,
        screenInches = screenInches,
    )
}

/**
 * This is the Dp receiver form of Number.dghdpScreen, with the same preview check but a qualifier
 * that does not depend on it.
 */
@Composable
fun Dp.dghdpScreen(
    value: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    usePreviewQualifier: DpQualifier? = null,
    reverse: Boolean = false,
    legacyWidthDp: Boolean = false,
    screenInches: Float? = null,
): Float {

    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val isPreview = getCurrentUiModeType() == type
    val isVersionMin = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val previewEnabled = isPreview && isVersionMin

    // Dp.value gives the raw dp number, so a receiver of 12.dp scales the same way as a Number
    // receiver of 12.
    val scaledDp = if (previewEnabled) value.toFloat() else this.value
    // Unlike the Number receiver variants, usePreviewQualifier applies even when the receiver's
    // own dp value is scaled.
    val qual = usePreviewQualifier ?: DpQualifier.HEIGHT

    return rememberDiagonalDp(
        cacheKey = DimenCache.buildKey(
            scaledDp,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            reverse,
            DimenCache.CalcType.DIAGONAL,
            qual,
            Inverter.DEFAULT,
            legacyWidthDp,
            DimenCache.ValueType.DP,
            screenInches,
        ),
        stamp = layoutRememberStamp(configuration, context),
        context = context,
        value = scaledDp,
        configuration = configuration,
        usePreviewQualifier = qual,
        inverter = Inverter.DEFAULT,
        reverse = reverse,
        legacyWidthDp = legacyWidthDp,
        screenInches = screenInches,
    )
}

/**
 * This is the pixel form of Dp.dghdpScreen. Density is read so the pixel result and its stamp
 * follow the current density.
 */
@Composable
fun Dp.dghdpScreenPx(
    value: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    usePreviewQualifier: DpQualifier? = null,
    reverse: Boolean = false,
    legacyWidthDp: Boolean = false,
    screenInches: Float? = null,
): Float {

    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isPreview = getCurrentUiModeType() == type
    val isVersionMin = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val previewEnabled = isPreview && isVersionMin

    val scaledDp = if (previewEnabled) value.toFloat() else this.value
    // As in Dp.dghdpScreen, usePreviewQualifier applies whether or not the preview value was
    // chosen.
    val qual = usePreviewQualifier ?: DpQualifier.HEIGHT

    return rememberDiagonalPxFromDp(
        cacheKey = DimenCache.buildKey(
            scaledDp,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            reverse,
            DimenCache.CalcType.DIAGONAL,
            qual,
            Inverter.DEFAULT,
            legacyWidthDp,
            DimenCache.ValueType.PX,
            screenInches,
        ),
        stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = scaledDp,
        configuration = configuration,
        usePreviewQualifier = qual,
        inverter = Inverter.DEFAULT,
        reverse = reverse,
        legacyWidthDp = legacyWidthDp,
        screenInches = screenInches,
    )
}

/**
 * This is the plain form, where the receiver is the preview size and value is the default size
 * that is always scaled.
 */
@Composable
fun Dp.dghdpScreenPlain(
    value: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    usePreviewQualifier: DpQualifier? = null,
    reverse: Boolean = false,
    legacyWidthDp: Boolean = false,
    screenInches: Float? = null,
): Float {

    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val isPreview = getCurrentUiModeType() == type
    val isVersionMin = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val previewEnabled = isPreview && isVersionMin

    // The choice between sizes is not made here. The value argument is always scaled, the receiver
    // goes in as previewDp, and the resolver picks one of them from isPreviewEnabled.
    val scaledDp = value.toFloat()
    val qual = usePreviewQualifier ?: DpQualifier.HEIGHT

    return rememberDiagonalDp(
        cacheKey = DimenCache.buildKey(
            scaledDp,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            reverse,
            DimenCache.CalcType.DIAGONAL,
            qual,
            Inverter.DEFAULT,
            legacyWidthDp,
            DimenCache.ValueType.DP,
            screenInches,
        ),
        stamp = layoutRememberStamp(configuration, context),
        context = context,
        value = scaledDp,
        configuration = configuration,
        usePreviewQualifier = qual,
        inverter = Inverter.DEFAULT,
        reverse = reverse,
        legacyWidthDp = legacyWidthDp,
        isPreviewEnabled = previewEnabled,
        previewDp = this,
        screenInches = screenInches,
    )
}

/**
 * This is the pixel form of Dp.dghdpScreenPlain. The receiver is converted with the current
 * density before it becomes previewDp.
 */
@Composable
fun Dp.dghdpScreenPlainPx(
    value: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    usePreviewQualifier: DpQualifier? = null,
    reverse: Boolean = false,
    legacyWidthDp: Boolean = false,
    screenInches: Float? = null,
): Float {

    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current

    val isPreview = getCurrentUiModeType() == type
    val isVersionMin = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val previewEnabled = isPreview && isVersionMin
    val scaledDp = value.toFloat()
    val qual = usePreviewQualifier ?: DpQualifier.HEIGHT

    return rememberDiagonalPxFromDp(
        cacheKey = DimenCache.buildKey(
            scaledDp,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            reverse,
            DimenCache.CalcType.DIAGONAL,
            qual,
            Inverter.DEFAULT,
            legacyWidthDp,
            DimenCache.ValueType.PX,
            screenInches,
        ),
        stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = scaledDp,
        configuration = configuration,
        usePreviewQualifier = qual,
        inverter = Inverter.DEFAULT,
        reverse = reverse,
        legacyWidthDp = legacyWidthDp,
        isPreviewEnabled = previewEnabled,
        previewDp = with(density) { this@dghdpScreenPlainPx.toPx() },
        screenInches = screenInches,
    )
}
