package com.caltario.dimens.dynamic.compose.logarithmic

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
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Composable functions that resolve dp and px values from a qualifier, a threshold and the
// current screen state, and pass them to the remembered logarithmic calculation.

@Composable
fun Dp.logwdpQualifierPlain(
    defaultDp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    targetQualifier: DpQualifier? = null,
    isInvert: Boolean = false,
    includeLandscapeEdges: Boolean = false,
    orientation: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current

    // isApply is true only when the qualifier value reaches the threshold. An equal value counts,
    // so with threshold 600 and a current value of 600 it applies.
    var isApply = false
    val current = getQualifierValue(qualifier, config)
    if (current >= threshold.toFloat()) {
        isApply = true
    }
    // The key repeats the base value, landscape flag, target, inverter and options given to the
    // calculation, so change them together. The target falls back to WIDTH when none is given, and
    // isApply and the receiver Dp are passed last.
    return rememberLogarithmicDp(
        DimenCache.buildKey(
            defaultDp.toFloat(),
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isInvert,
            CalcType.LOGARITHMIC,
            targetQualifier ?: DpQualifier.WIDTH,
            Inverter.DEFAULT,
            includeLandscapeEdges,
            ValueType.DP,
            orientation,
        ),
        layoutRememberStamp(config, context),
        context,
        defaultDp.toFloat(),
        config,
        targetQualifier ?: DpQualifier.WIDTH,
        Inverter.DEFAULT,
        isInvert,
        includeLandscapeEdges,
        orientation,
        isApply, this
    )
}

/**
 * Same threshold check as logwdpQualifierPlain, but the result is in pixels and the key is built
 * with ValueType.PX.
 */
@Composable
fun Dp.logwdpQualifierPlainPx(
    defaultDp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    targetQualifier: DpQualifier? = null,
    isInvert: Boolean = false,
    includeLandscapeEdges: Boolean = false,
    orientation: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    var isApply = false
    val current = getQualifierValue(qualifier, config)
    if (current >= threshold.toFloat()) {
        isApply = true
    }
    // pxRememberStamp adds density to the layout stamp, so a density change alone also gives a new
    // value. The receiver is turned into px with the current density before it is passed.
    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(
            defaultDp.toFloat(),
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isInvert,
            CalcType.LOGARITHMIC,
            targetQualifier ?: DpQualifier.WIDTH,
            Inverter.DEFAULT,
            includeLandscapeEdges,
            ValueType.PX,
            orientation,
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        defaultDp.toFloat(),
        config,
        targetQualifier ?: DpQualifier.WIDTH,
        Inverter.DEFAULT,
        isInvert,
        includeLandscapeEdges,
        orientation,
        isApply, density.run { this@logwdpQualifierPlainPx.toPx() }
    )
}


/**
 * uiModeDp is the base only when the current UI mode equals uiModeType and the qualifier value
 * reaches the threshold. Otherwise the receiver is the base and SMALL_WIDTH is the target,
 * whatever targetQualifier is.
 */
@Composable
fun Number.logsdpScreen(
    uiModeDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    targetQualifier: DpQualifier? = null,
    isInvert: Boolean = false,
    includeLandscapeEdges: Boolean = false,
    orientation: Float? = null,
): Float {
    val context = LocalContext.current
    val config = LocalConfiguration.current

    var isApply = false
    val currentUiModeType = getCurrentUiModeType()
    // The qualifier is read only for a matching UI mode. A different mode leaves isApply false
    // whatever the screen size.
    if (currentUiModeType == uiModeType) {

        val currUi = getQualifierValue(qualifier, config)
        if (currUi >= threshold.toFloat()) {
            isApply = true
        }
    }
    // The key and the calculation use the same conditional base and target. Entries for the two
    // cases therefore differ whenever uiModeDp and the receiver differ.
    return rememberLogarithmicDp(
        DimenCache.buildKey(
            if (isApply) uiModeDp.toFloat() else this.toFloat(),
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isInvert,
            CalcType.LOGARITHMIC,
            if (isApply) (targetQualifier ?: DpQualifier.SMALL_WIDTH) else DpQualifier.SMALL_WIDTH,
            Inverter.DEFAULT,
            includeLandscapeEdges,
            ValueType.DP,
            orientation,
        ),
        layoutRememberStamp(config, context),
        context,
        if (isApply) uiModeDp.toFloat() else this.toFloat(),
        config,
        if (isApply) targetQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH,
        Inverter.DEFAULT,
        isInvert,
        includeLandscapeEdges,
        orientation,
    )
}

/**
 * Pixel form of Number.logsdpScreen. Density is part of the stamp, so a density change gives a new
 * value.
 */
@Composable
fun Number.logsdpScreenPx(
    uiModeDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    targetQualifier: DpQualifier? = null,
    isInvert: Boolean = false,
    includeLandscapeEdges: Boolean = false,
    orientation: Float? = null,
): Float {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current

    var isApply = false
    val currentUiModeType = getCurrentUiModeType()
    if (currentUiModeType == uiModeType) {

        val currUi = getQualifierValue(qualifier, config)
        if (currUi >= threshold.toFloat()) {
            isApply = true
        }
    }
    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(
            if (isApply) uiModeDp.toFloat() else this.toFloat(),
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isInvert,
            CalcType.LOGARITHMIC,
            if (isApply) (targetQualifier ?: DpQualifier.SMALL_WIDTH) else DpQualifier.SMALL_WIDTH,
            Inverter.DEFAULT,
            includeLandscapeEdges,
            ValueType.PX,
            orientation,
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        if (isApply) uiModeDp.toFloat() else this.toFloat(),
        config,
        if (isApply) targetQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH,
        Inverter.DEFAULT,
        isInvert,
        includeLandscapeEdges,
        orientation,
    )
}

/**
 * Unlike the Number receiver, this honours targetQualifier in both cases, with SMALL_WIDTH as the
 * fallback. isApply only chooses between uiModeDp and the receiver's dp value.
 */
@Composable
fun Dp.logsdpScreen(
    uiModeDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    targetQualifier: DpQualifier? = null,
    isInvert: Boolean = false,
    includeLandscapeEdges: Boolean = false,
    orientation: Float? = null,
): Float {
    val context = LocalContext.current
    val config = LocalConfiguration.current

    var isApply = false
    val currentUiModeType = getCurrentUiModeType()
    if (currentUiModeType == uiModeType) {

        val currUi = getQualifierValue(qualifier, config)
        if (currUi >= threshold.toFloat()) {
            isApply = true
        }
    }
    return rememberLogarithmicDp(
        DimenCache.buildKey(
            if (isApply) uiModeDp.toFloat() else this.value,
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isInvert,
            CalcType.LOGARITHMIC,
            if (isApply) (targetQualifier ?: DpQualifier.SMALL_WIDTH) else (targetQualifier ?: DpQualifier.SMALL_WIDTH),
            Inverter.DEFAULT,
            includeLandscapeEdges,
            ValueType.DP,
            orientation,
        ),
        layoutRememberStamp(config, context),
        context,
        if (isApply) uiModeDp.toFloat() else this.value,
        config,
        targetQualifier ?: DpQualifier.SMALL_WIDTH,
        Inverter.DEFAULT,
        isInvert,
        includeLandscapeEdges,
        orientation,
    )
}

/**
 * Pixel form of Dp.logsdpScreen, with the same target rule and a density-aware stamp.
 */
@Composable
fun Dp.logsdpScreenPx(
    uiModeDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    targetQualifier: DpQualifier? = null,
    isInvert: Boolean = false,
    includeLandscapeEdges: Boolean = false,
    orientation: Float? = null,
): Float {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current

    var isApply = false
    val currentUiModeType = getCurrentUiModeType()
    if (currentUiModeType == uiModeType) {

        val currUi = getQualifierValue(qualifier, config)
        if (currUi >= threshold.toFloat()) {
            isApply = true
        }
    }
    return rememberLogarithmicPxFromDp(
        DimenCache.buildKey(
            if (isApply) uiModeDp.toFloat() else this.value,
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isInvert,
            CalcType.LOGARITHMIC,
            if (isApply) (targetQualifier ?: DpQualifier.SMALL_WIDTH) else (targetQualifier ?: DpQualifier.SMALL_WIDTH),
            Inverter.DEFAULT,
            includeLandscapeEdges,
            ValueType.PX,
            orientation,
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        if (isApply) uiModeDp.toFloat() else this.value,
        config,
        targetQualifier ?: DpQualifier.SMALL_WIDTH,
        Inverter.DEFAULT,
        isInvert,
        includeLandscapeEdges,
        orientation,
    )
}

/**
 * The base given to the key and the calculation is always uiModeDp. isApply and the receiver are
 * passed along rather than choosing the base here.
 */
@Composable
fun Dp.logsdpScreenPlain(
    uiModeDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    targetQualifier: DpQualifier? = null,
    isInvert: Boolean = false,
    includeLandscapeEdges: Boolean = false,
    orientation: Float? = null,
): Float {
    val context = LocalContext.current
    val config = LocalConfiguration.current

    var isApply = false
    val currentUiModeType = getCurrentUiModeType()
    if (currentUiModeType == uiModeType) {

        val currUi = getQualifierValue(qualifier, config)
        if (currUi >= threshold.toFloat()) {
            isApply = true
        }
    }
    return rememberLogarithmicDp(
        DimenCache.buildKey(
            uiModeDp.toFloat(),
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isInvert,
            CalcType.LOGARITHMIC,
            targetQualifier ?: DpQualifier.SMALL_WIDTH,
            Inverter.DEFAULT,
            includeLandscapeEdges,
            ValueType.DP,
            orientation,
        ),
        layoutRememberStamp(config, context),
        context,
        uiModeDp.toFloat(),
        config,
        targetQualifier ?: DpQualifier.SMALL_WIDTH,
        Inverter.DEFAULT,
        isInvert,
        includeLandscapeEdges,
        orientation,
        isApply,
        this
    )
}
