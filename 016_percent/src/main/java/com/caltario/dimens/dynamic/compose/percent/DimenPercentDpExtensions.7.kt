/*
 * Composable helpers here turn a percent-style base number into a Float, picking between two base
 * values by comparing a qualifier value read from the current Configuration against a threshold.
 * Each one reads the composition locals, calls getQualifierValue, and decides the base value and
 * the criteria qualifier. It then builds a DimenCache key with CalcType.PERCENT and
 * Inverter.DEFAULT fixed, and passes the key, a remember stamp and the raw inputs to
 * rememberPercentDp or rememberPercentPxFromDp. The Px variants also read LocalDensity and fold it
 * into the stamp. The Plain variants pass the threshold outcome along instead of using it to pick
 * the base.
 */
package com.caltario.dimens.dynamic.compose.percent

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Once the current qualifier value reaches qualifierValue, targetValue and criteriaQualifier are used;
// otherwise the receiver is used with SMALL_WIDTH.
@Composable
fun Number.psdpQualifier(
    targetValue: Number,
    qualifier: DpQualifier,
    qualifierValue: Number,
    criteriaQualifier: DpQualifier? = null,
    useLayoutDirection: Boolean = false,
    scaleWithConfig: Boolean = false,
    maxPercent: Float? = null
): Float {
    // Reading LocalConfiguration.current here makes the function recompose when the configuration
    // changes, so the threshold test below is evaluated again after rotation or resizing.
    val conf = LocalConfiguration.current
    val ctx = LocalContext.current
    val qualifierCurrent = getQualifierValue(qualifier, conf)
    val qualifierTarget = qualifierValue.toFloat()
    // The threshold is inclusive: with qualifierValue 600, a current value of exactly 600 already
    // counts as over, as does 720, while 599 does not.
    val isOver = qualifierCurrent >= qualifierTarget

    // For example, 10.psdpQualifier(30, ...) yields base 30f when over the threshold and 10f
    // otherwise.
    val base = if (isOver) targetValue.toFloat() else this.toFloat()
    // criteriaQualifier only matters in the over branch; below the threshold SMALL_WIDTH is used
    // even when a criteriaQualifier was given.
    val cQualifier = if (isOver) criteriaQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH

    // Orientation is one of the key parts, so portrait and landscape results get distinct keys.
    val isLandscape = conf.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The key is built from the already chosen base and cQualifier, not from the receiver and
    // targetValue, so two calls that resolve to the same base and qualifier produce equal keys.
    // The same values are then passed again as separate arguments.
    return rememberPercentDp(
        DimenCache.buildKey(
            base,
            isLandscape,
            useLayoutDirection,
            DimenCache.CalcType.PERCENT,
            cQualifier,
            Inverter.DEFAULT,
            scaleWithConfig,
            DimenCache.ValueType.DP,
            maxPercent
        ),
        layoutRememberStamp(conf, ctx),
        ctx,
        base,
        conf,
        cQualifier,
        Inverter.DEFAULT,
        useLayoutDirection,
        scaleWithConfig,
        maxPercent
    )
}

/**
 * This is the pixel counterpart of Number.psdpQualifier, with the same threshold and qualifier
 * choice. Its key differs only in ValueType.PX.
 */
@Composable
fun Number.psdpQualifierPx(
    targetValue: Number,
    qualifier: DpQualifier,
    qualifierValue: Number,
    criteriaQualifier: DpQualifier? = null,
    useLayoutDirection: Boolean = false,
    scaleWithConfig: Boolean = false,
    maxPercent: Float? = null
): Float {
    val conf = LocalConfiguration.current
    val ctx = LocalContext.current
    // Density is read only in the Px variants; it is needed both for the stamp and for the
    // dp-to-px step inside rememberPercentPxFromDp.
    val density = LocalDensity.current

    val qualifierCurrent = getQualifierValue(qualifier, conf)
    val qualifierTarget = qualifierValue.toFloat()
    val isOver = qualifierCurrent >= qualifierTarget

    val base = if (isOver) targetValue.toFloat() else this.toFloat()
    val cQualifier = if (isOver) criteriaQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH

    val isLandscape = conf.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The stamp comes from pxRememberStamp, which takes the layout stamp together with density, so
    // a density change alone also changes the stamp passed here.
    return rememberPercentPxFromDp(
        DimenCache.buildKey(
            base,
            isLandscape,
            useLayoutDirection,
            DimenCache.CalcType.PERCENT,
            cQualifier,
            Inverter.DEFAULT,
            scaleWithConfig,
            DimenCache.ValueType.PX,
            maxPercent
        ),
        pxRememberStamp(layoutRememberStamp(conf, ctx), density),
        ctx,
        density,
        base,
        conf,
        cQualifier,
        Inverter.DEFAULT,
        useLayoutDirection,
        scaleWithConfig,
        maxPercent
    )
}

// The base Dp is replaced by targetValue once the current qualifier value reaches qualifierValue.
@Composable
fun psdpQualifier(
    baseValue: Dp,
    targetValue: Number,
    qualifier: DpQualifier,
    qualifierValue: Number,
    criteriaQualifier: DpQualifier? = null,
    useLayoutDirection: Boolean = false,
    scaleWithConfig: Boolean = false,
    maxPercent: Float? = null,
): Float {
    val conf = LocalConfiguration.current
    val ctx = LocalContext.current

    val qualifierCurrent = getQualifierValue(qualifier, conf)
    val qualifierTarget = qualifierValue.toFloat()
    // Below the threshold the raw number inside the Dp is used, so baseValue 16.dp with a current
    // value under the threshold gives base 16f.
    val base = if (qualifierCurrent >= qualifierTarget) targetValue.toFloat() else baseValue.value
    // Unlike the Number receiver variants, criteriaQualifier here applies in both branches,
    // falling back to SMALL_WIDTH only when it is null.
    val cQualifier = criteriaQualifier ?: DpQualifier.SMALL_WIDTH

    val isLandscape = conf.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberPercentDp(
        DimenCache.buildKey(
            base,
            isLandscape,
            useLayoutDirection,
            DimenCache.CalcType.PERCENT,
            cQualifier,
            Inverter.DEFAULT,
            scaleWithConfig,
            DimenCache.ValueType.DP,
            maxPercent
        ),
        layoutRememberStamp(conf, ctx),
        ctx,
        base,
        conf,
        cQualifier,
        Inverter.DEFAULT,
        useLayoutDirection,
        scaleWithConfig,
        maxPercent
    )
}

/**
 * This is the pixel counterpart of the Dp-based psdpQualifier, with identical base and qualifier
 * selection and ValueType.PX in the key.
 */
@Composable
fun psdpQualifierPx(
    baseValue: Dp,
    targetValue: Number,
    qualifier: DpQualifier,
    qualifierValue: Number,
    criteriaQualifier: DpQualifier? = null,
    useLayoutDirection: Boolean = false,
    scaleWithConfig: Boolean = false,
    maxPercent: Float? = null,
): Float {
    val conf = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val qualifierCurrent = getQualifierValue(qualifier, conf)
    val qualifierTarget = qualifierValue.toFloat()
    val base = if (qualifierCurrent >= qualifierTarget) targetValue.toFloat() else baseValue.value
    val cQualifier = criteriaQualifier ?: DpQualifier.SMALL_WIDTH

    val isLandscape = conf.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberPercentPxFromDp(
        DimenCache.buildKey(
            base,
            isLandscape,
            useLayoutDirection,
            DimenCache.CalcType.PERCENT,
            cQualifier,
            Inverter.DEFAULT,
            scaleWithConfig,
            DimenCache.ValueType.PX,
            maxPercent
        ),
        pxRememberStamp(layoutRememberStamp(conf, ctx), density),
        ctx,
        density,
        base,
        conf,
        cQualifier,
        Inverter.DEFAULT,
        useLayoutDirection,
        scaleWithConfig,
        maxPercent
    )
}

// The percent of targetValue is computed, and the base Dp is passed on together with
// whether the current qualifier value reaches qualifierValue.
@Composable
fun psdpQualifierPlain(
    baseValue: Dp,
    targetValue: Number,
    qualifier: DpQualifier,
    qualifierValue: Number,
    criteriaQualifier: DpQualifier? = null,
    useLayoutDirection: Boolean = false,
    scaleWithConfig: Boolean = false,
    maxPercent: Float? = null,
): Float {
    val conf = LocalConfiguration.current
    val ctx = LocalContext.current

    val qualifierCurrent = getQualifierValue(qualifier, conf)
    val qualifierTarget = qualifierValue.toFloat()
    // Here the threshold outcome is not used to choose the base. It is handed to rememberPercentDp
    // as a trailing argument together with baseValue.
    val isOverLimit = qualifierCurrent >= qualifierTarget
    // The base is always targetValue, so the key is built from targetValue alone; isOverLimit and
    // baseValue are not parts of the key.
    val base = targetValue.toFloat()
    val cQualifier = criteriaQualifier ?: DpQualifier.SMALL_WIDTH

    val isLandscape = conf.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberPercentDp(
        DimenCache.buildKey(
            base,
            isLandscape,
            useLayoutDirection,
            DimenCache.CalcType.PERCENT,
            cQualifier,
            Inverter.DEFAULT,
            scaleWithConfig,
            DimenCache.ValueType.DP,
            maxPercent
        ),
        layoutRememberStamp(conf, ctx),
        ctx,
        base,
        conf,
        cQualifier,
        Inverter.DEFAULT,
        useLayoutDirection,
        scaleWithConfig,
        maxPercent,
        isOverLimit,
        baseValue
    )
}

/**
 * This mirrors psdpQualifierPlain for pixels. The one extra step is that baseValue is converted
 * with the current density before it is passed, whereas the Dp variant passes the Dp unchanged.
 */
@Composable
fun psdpQualifierPlainPx(
    baseValue: Dp,
    targetValue: Number,
    qualifier: DpQualifier,
    qualifierValue: Number,
    criteriaQualifier: DpQualifier? = null,
    useLayoutDirection: Boolean = false,
    scaleWithConfig: Boolean = false,
    maxPercent: Float? = null,
): Float {
    val conf = LocalConfiguration.current
    val ctx = LocalContext.current
    // Density serves the stamp, the remember call and the baseValue.toPx() conversion in the last
    // argument.
    val density = LocalDensity.current

    val qualifierCurrent = getQualifierValue(qualifier, conf)
    val qualifierTarget = qualifierValue.toFloat()
    val isOverLimit = qualifierCurrent >= qualifierTarget
    val base = targetValue.toFloat()
    val cQualifier = criteriaQualifier ?: DpQualifier.SMALL_WIDTH

    val isLandscape = conf.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberPercentPxFromDp(
        DimenCache.buildKey(
            base,
            isLandscape,
            useLayoutDirection,
            DimenCache.CalcType.PERCENT,
            cQualifier,
            Inverter.DEFAULT,
            scaleWithConfig,
            DimenCache.ValueType.PX,
            maxPercent
        ),
        pxRememberStamp(layoutRememberStamp(conf, ctx), density),
        ctx,
        density,
        base,
        conf,
        cQualifier,
        Inverter.DEFAULT,
        useLayoutDirection,
        scaleWithConfig,
        maxPercent,
        isOverLimit,
        with(density) { baseValue.toPx() }
    )
}

// Once the current qualifier value reaches qualifierValue, targetValue and criteriaQualifier are used;
// otherwise the receiver is used with HEIGHT.
@Composable
fun Number.phdpQualifier(
    targetValue: Number,
    qualifier: DpQualifier,
    qualifierValue: Number,
    criteriaQualifier: DpQualifier? = null,
    useLayoutDirection: Boolean = false,
    scaleWithConfig: Boolean = false,
    maxPercent: Float? = null
): Float {
    val conf = LocalConfiguration.current
    val ctx = LocalContext.current

    val qualifierCurrent = getQualifierValue(qualifier, conf)
    val qualifierTarget = qualifierValue.toFloat()
    val isOver = qualifierCurrent >= qualifierTarget

    val base = if (isOver) targetValue.toFloat() else this.toFloat()
    // With qualifierValue 600 and a current value of 720, criteriaQualifier (or HEIGHT if it is
    // null) is used with targetValue; at 500, HEIGHT and the receiver are used.
    val cQualifier = if (isOver) {
        criteriaQualifier ?: DpQualifier.HEIGHT
    } else {
        DpQualifier.HEIGHT
    }

    val isLandscape = conf.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberPercentDp(
        DimenCache.buildKey(
            base,
            isLandscape,
            useLayoutDirection,
            DimenCache.CalcType.PERCENT,
            cQualifier,
            Inverter.DEFAULT,
            scaleWithConfig,
            DimenCache.ValueType.DP,
            maxPercent
        ),
        layoutRememberStamp(conf, ctx),
        ctx,
        base,
        conf,
        cQualifier,
        Inverter.DEFAULT,
        useLayoutDirection,
        scaleWithConfig,
        maxPercent
    )
}

/**
 * This is the pixel counterpart of Number.phdpQualifier: the same HEIGHT fallback, plus density in
 * the stamp and ValueType.PX in the key.
 */
@Composable
fun Number.phdpQualifierPx(
    targetValue: Number,
    qualifier: DpQualifier,
    qualifierValue: Number,
    criteriaQualifier: DpQualifier? = null,
    useLayoutDirection: Boolean = false,
    scaleWithConfig: Boolean = false,
    maxPercent: Float? = null
): Float {
    val conf = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val qualifierCurrent = getQualifierValue(qualifier, conf)
    val qualifierTarget = qualifierValue.toFloat()
    val isOver = qualifierCurrent >= qualifierTarget

    val base = if (isOver) targetValue.toFloat() else this.toFloat()
    val cQualifier = if (isOver) {
        criteriaQualifier ?: DpQualifier.HEIGHT
    } else {
        DpQualifier.HEIGHT
    }

    val isLandscape = conf.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberPercentPxFromDp(
        DimenCache.buildKey(
            base,
            isLandscape,
            useLayoutDirection,
            DimenCache.CalcType.PERCENT,
            cQualifier,
            Inverter.DEFAULT,
            scaleWithConfig,
            DimenCache.ValueType.PX,
            maxPercent
        ),
        pxRememberStamp(layoutRememberStamp(conf, ctx), density),
        ctx,
        density,
        base,
        conf,
        cQualifier,
        Inverter.DEFAULT,
        useLayoutDirection,
        scaleWithConfig,
        maxPercent
    )
}
