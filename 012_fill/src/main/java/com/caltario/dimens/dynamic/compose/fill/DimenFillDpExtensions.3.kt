package com.caltario.dimens.dynamic.compose.fill

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * Returns [screenValue] in px when the current UI mode is [uiModeType] and the
 * [qualifier] value reaches [qualifierValue]; otherwise this value in px.
 */
@Composable
fun Dp.flwdpScreenPlainPx(
    screenValue: Dp,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isUiModeMatch = currentUiModeType == uiModeType
    // Inclusive threshold: a qualifier value of exactly 600 with qualifierValue 600 counts as a
    // match. Both this and the UI mode must match before screenValue is used.
    val isQualifierMatch = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()

    return with(density) {
        if (isUiModeMatch && isQualifierMatch) {
            screenValue.toPx()
        } else {
            // Converted with the current density, so 16.dp at density 2.0 gives 32f.
            this@flwdpScreenPlainPx.toPx()
        }
    }
}

/**
 * Uses [defaultValue] with [base] when the device is in [orientation],
 * otherwise this value with DpQualifier.HEIGHT.
 */
@Composable
fun Int.flhdpRotate(
    defaultValue: Number,
    base: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    expectMatchAll: Boolean = false,
    disableCache: Boolean = false,
    autoCorrection: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // True whenever the device is in the requested orientation, including PORTRAIT, not only
    // landscape. Any other Orientation value never matches, so the receiver value is used.
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val width = if (isLandscape) {
        defaultValue.toFloat()
    } else {
        this.toFloat()
    }

    // When the orientation does not match, the qualifier is forced to HEIGHT and base is ignored.
    // The Dp receiver variants keep base in both cases.
    val qualifier = if (isLandscape) {
        base
    } else {
        DpQualifier.HEIGHT
    }

    // This is the device's actual orientation, independent of the orientation argument. Keying on
    // it keeps results for the two rotations in separate cache entries even when width and
    // qualifier are equal.
    val currentLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The key must list every input that changes the result: width, the effective qualifier, the
    // flags and autoCorrection. A missing input would let two different calls share one cached
    // value.
    val buildKey = DimenCache.buildKey(
        width,
        currentLandscape,
        expectMatchAll,
        DimenCache.CalcType.FILL,
        qualifier,
        Inverter.DEFAULT,
        disableCache,
        DimenCache.ValueType.DP,
        autoCorrection
    )

    // Keyed on configuration and context, so the remembered result is recomputed when the layout
    // stamp changes rather than on every recomposition.
    val layoutStamp = layoutRememberStamp(configuration, context)

    return rememberFillDp(
        buildKey = buildKey,
        layoutStamp = layoutStamp,
        context = context,
        width = width,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        expectMatchAll = expectMatchAll,
        disableCache = disableCache,
        autoCorrection = autoCorrection
    )
}

/**
 * Px counterpart of Int.flhdpRotate with the same orientation and qualifier rules. The result is
 * in px, and ValueType.PX keeps its cache entries apart from the Dp ones.
 */
@Composable
fun Int.flhdpRotatePx(
    defaultValue: Number,
    base: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    expectMatchAll: Boolean = false,
    disableCache: Boolean = false,
    autoCorrection: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val width = if (isLandscape) {
        defaultValue.toFloat()
    } else {
        this.toFloat()
    }

    val qualifier = if (isLandscape) {
        base
    } else {
        DpQualifier.HEIGHT
    }

    val currentLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val buildKey = DimenCache.buildKey(
        width,
        currentLandscape,
        expectMatchAll,
        DimenCache.CalcType.FILL,
        qualifier,
        Inverter.DEFAULT,
        disableCache,
        DimenCache.ValueType.PX,
        autoCorrection
    )

    val layoutStamp = layoutRememberStamp(configuration, context)
    // Built on top of the layout stamp and also takes density, because a px value depends on
    // density while the dp value does not.
    val pxStamp = pxRememberStamp(layoutStamp, density)

    return rememberFillPxFromDp(
        buildKey = buildKey,
        pxStamp = pxStamp,
        context = context,
        density = density,
        width = width,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        expectMatchAll = expectMatchAll,
        disableCache = disableCache,
        autoCorrection = autoCorrection
    )
}

/**
 * Uses [defaultValue] when the device is in [orientation], otherwise this value;
 * [base] is kept in both cases.
 */
@Composable
fun Dp.flhdpRotate(
    defaultValue: Number,
    base: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    expectMatchAll: Boolean = false,
    disableCache: Boolean = false,
    autoCorrection: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val width = if (isLandscape) {
        defaultValue.toFloat()
    } else {
        // The raw dp number is used as the fill width, so 24.dp contributes 24f, the same as the
        // Int variant's toFloat().
        this.value
    }

    val currentLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Here base is always the qualifier, unlike the Int variant, which switches to HEIGHT on a
    // mismatch.
    val buildKey = DimenCache.buildKey(
        width,
        currentLandscape,
        expectMatchAll,
        DimenCache.CalcType.FILL,
        base,
        Inverter.DEFAULT,
        disableCache,
        DimenCache.ValueType.DP,
        autoCorrection
    )

    val layoutStamp = layoutRememberStamp(configuration, context)

    return rememberFillDp(
        buildKey = buildKey,
        layoutStamp = layoutStamp,
        context = context,
        width = width,
        configuration = configuration,
        qualifier = base,
        inverter = Inverter.DEFAULT,
        expectMatchAll = expectMatchAll,
        disableCache = disableCache,
        autoCorrection = autoCorrection
    )
}

/**
 * Px counterpart of Dp.flhdpRotate. It keeps base as the qualifier in both orientations.
 */
@Composable
fun Dp.flhdpRotatePx(
    defaultValue: Number,
    base: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    expectMatchAll: Boolean = false,
    disableCache: Boolean = false,
    autoCorrection: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val width = if (isLandscape) {
        defaultValue.toFloat()
    } else {
        this.value
    }

    val currentLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val buildKey = DimenCache.buildKey(
        width,
        currentLandscape,
        expectMatchAll,
        DimenCache.CalcType.FILL,
        base,
        Inverter.DEFAULT,
        disableCache,
        DimenCache.ValueType.PX,
        autoCorrection
    )

    val layoutStamp = layoutRememberStamp(configuration, context)
    val pxStamp = pxRememberStamp(layoutStamp, density)

    return rememberFillPxFromDp(
        buildKey = buildKey,
        pxStamp = pxStamp,
        context = context,
        density = density,
        width = width,
        configuration = configuration,
        qualifier = base,
        inverter = Inverter.DEFAULT,
        expectMatchAll = expectMatchAll,
        disableCache = disableCache,
        autoCorrection = autoCorrection
    )
}

/**
 * Fills [defaultValue]; when the device is in [orientation], this value is used as the plain result.
 */
@Composable
fun Dp.flhdpRotatePlain(
    defaultValue: Number,
    base: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    expectMatchAll: Boolean = false,
    disableCache: Boolean = false,
    autoCorrection: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The width is always defaultValue. The orientation only decides whether the plain receiver
    // value replaces the computed result.
    val width = defaultValue.toFloat()

    val currentLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val buildKey = DimenCache.buildKey(
        width,
        currentLandscape,
        expectMatchAll,
        DimenCache.CalcType.FILL,
        base,
        Inverter.DEFAULT,
        disableCache,
        DimenCache.ValueType.DP,
        autoCorrection
    )

    val layoutStamp = layoutRememberStamp(configuration, context)

    // When purePx is true, the receiver Dp is handed over as the plain value. The cache key does
    // not include the receiver, so the key alone does not separate calls that differ only in it.
    return rememberFillDp(
        buildKey = buildKey,
        layoutStamp = layoutStamp,
        context = context,
        width = width,
        configuration = configuration,
        qualifier = base,
        inverter = Inverter.DEFAULT,
        expectMatchAll = expectMatchAll,
        disableCache = disableCache,
        autoCorrection = autoCorrection,
        purePx = isLandscape,
        purePxDensityDp = this
    )
}

/**
 * Px counterpart of Dp.flhdpRotatePlain.
 */
@Composable
fun Dp.flhdpRotatePlainPx(
    defaultValue: Number,
    base: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    expectMatchAll: Boolean = false,
    disableCache: Boolean = false,
    autoCorrection: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val width = defaultValue.toFloat()

    val currentLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val buildKey = DimenCache.buildKey(
        width,
        currentLandscape,
        expectMatchAll,
        DimenCache.CalcType.FILL,
        base,
        Inverter.DEFAULT,
        disableCache,
        DimenCache.ValueType.PX,
        autoCorrection
    )

    val layoutStamp = layoutRememberStamp(configuration, context)
    val pxStamp = pxRememberStamp(layoutStamp, density)

    // The receiver is converted to px here because the px path expects a px plain value, not a Dp.
    // For example, 10.dp at density 3.0 gives 30f.
    val flhdpPx = with(density) { this@flhdpRotatePlainPx.toPx() }

    return rememberFillPxFromDp(
        buildKey = buildKey,
        pxStamp = pxStamp,
        context = context,
        density = density,
        width = width,
        configuration = configuration,
        qualifier = base,
        inverter = Inverter.DEFAULT,
        expectMatchAll = expectMatchAll,
        disableCache = disableCache,
        autoCorrection = autoCorrection,
        purePx = isLandscape,
        purePxDensityDp = flhdpPx
    )
}

/**
 * Uses [defaultValue] with [base] when the device is in [orientation],
 * otherwise this value with DpQualifier.WIDTH.
 */
@Composable
fun Int.flwdpRotate(
    defaultValue: Number,
    base: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    expectMatchAll: Boolean = false,
    disableCache: Boolean = false,
    autoCorrection: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val width = if (isLandscape) {
        defaultValue.toFloat()
    } else {
        this.toFloat()
    }

    // As in Int.flhdpRotate, a mismatch forces a fixed qualifier, here WIDTH, in place of base.
    val qualifier = if (isLandscape) {
        base
    } else {
        DpQualifier.WIDTH
    }

    val currentLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val buildKey = DimenCache.buildKey(
        width,
        currentLandscape,
        expectMatchAll,
        DimenCache.CalcType.FILL,
        qualifier,
        Inverter.DEFAULT,
        disableCache,
        DimenCache.ValueType.DP,
        autoCorrection
    )

    val layoutStamp = layoutRememberStamp(configuration, context)

    return rememberFillDp(
        buildKey = buildKey,
        layoutStamp = layoutStamp,
        context = context,
        width = width,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        expectMatchAll = expectMatchAll,
        disableCache = disableCache,
        autoCorrection = autoCorrection
    )
}
