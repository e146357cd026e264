/*
 * Resolves percent-based dp and pixel sizes inside composition from a base size and an alternative
 * "landscape" size. Each function reads the current context, configuration and, for pixel results,
 * density, then checks whether the UI mode and a screen-size qualifier both match the requested
 * variant. That check picks the input size and the reference qualifier. The function then builds a
 * DimenCache key from the chosen size, orientation and flags and passes everything to
 * rememberPercentDp or rememberPercentPxFromDp, which do the calculation. Dp results carry a
 * layout stamp, and pixel results carry a stamp that also folds in density.
 */
package com.caltario.dimens.dynamic.compose.percent

import android.content.res.Configuration.ORIENTATION_LANDSCAPE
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

// Percent-based dimension helpers that resolve Compose-scoped dp and pixel values
// from the current context, density and configuration, with a cache key built
// from the inputs.

@Composable
fun Dp.psdpScreenPlainPx(
    landscape: Number,
    currentMode: UiModeType,
    smallWidthCmp: DpQualifier,
    smallWidthDp: Number,
    devQualifier: DpQualifier? = null,
    limitWidth: Boolean = false,
    usePercent: Boolean = false,
    ratio: Float? = null
): Float {
    // Unlike the ph functions, this one defaults the reference qualifier to smallest width. It
    // also always uses landscape as the input, while the receiver travels only as originalDp
    // together with the match flag, so rememberPercentPxFromDp makes the final choice between
    // them.
    val context = LocalContext.current
    val density = LocalDensity.current
    val config = LocalConfiguration.current
    // Both tests must pass for the variant to apply: the UI mode must equal currentMode, and the
    // qualifier value read from the configuration must be at least smallWidthDp. For example, a
    // value of 411 against a threshold of 600 fails, so isQualifierVariant is false even when the
    // mode matches.
    val isCorrectUiMode = getCurrentUiModeType() == currentMode
    val isCorrectSw =
        getQualifierValue(smallWidthCmp, config) >= smallWidthDp.toFloat()
    val isQualifierVariant = isCorrectUiMode && isCorrectSw
    val px = landscape.toFloat()
    val dpQualifier =
        devQualifier ?: DpQualifier.SMALL_WIDTH
    // The orientation goes into the key as longSide, so portrait and landscape results get
    // separate cache entries.
    val isLandscape = config.orientation == ORIENTATION_LANDSCAPE
    // ValueType.PX keeps this entry apart from a dp entry built from the same size and flags. The
    // stamp combines the layout stamp with density because a pixel result also depends on density.
    return rememberPercentPxFromDp(
        DimenCache.buildKey(
            px = px,
            longSide = isLandscape,
            limitWidth = limitWidth,
            calc = DimenCache.CalcType.PERCENT,
            mainQualifier = dpQualifier,
            inverter = Inverter.DEFAULT,
            percent = usePercent,
            type = DimenCache.ValueType.PX,
            ratio = ratio
        ),
        pxRememberStamp = pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        px = px,
        config = config,
        devQualifier = dpQualifier,
        inverter = Inverter.DEFAULT,
        limitWidth = limitWidth,
        isPercent = usePercent,
        ratio = ratio,
        isQualifierVariant = isQualifierVariant,
        originalDp = with(density) { this@psdpScreenPlainPx.toPx() }
    )
}

/**
 * Returns a percent-based dp from a plain number, using landscape in place of the receiver when
 * both mode and qualifier match. Example: 50.phdpScreen(landscape = 30, ...) in the matching mode
 * with a qualifier value of 720 against smallWidthDp 600 gives px = 30 and devQualifier (or
 * HEIGHT). With a qualifier value of 411 it gives px = 50 and HEIGHT, and the caller's
 * devQualifier is ignored.
 */
@Composable
fun Number.phdpScreen(
    landscape: Number,
    currentMode: UiModeType,
    smallWidthCmp: DpQualifier,
    smallWidthDp: Number,
    devQualifier: DpQualifier? = null,
    limitWidth: Boolean = false,
    usePercent: Boolean = false,
    ratio: Float? = null
): Dp {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    // The same two-part check as the other functions: mode equality and a qualifier value at or
    // above smallWidthDp.
    val isCorrectUiMode = getCurrentUiModeType() == currentMode
    val isCorrectSw = getQualifierValue(smallWidthCmp, config) >= smallWidthDp.toFloat()

    val isQualifierVariant = isCorrectUiMode && isCorrectSw
    // px is the size fed to the key and the calculator; it holds the chosen number as given, not a
    // converted pixel count.
    val px = if (isQualifierVariant) landscape.toFloat() else this.toFloat()
    // Outside the qualifier variant the height is always the reference
    val dpQualifier =
        if (isQualifierVariant) devQualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT

    val isLandscape = config.orientation == ORIENTATION_LANDSCAPE

    // Both the key and the stamp are built from the already chosen px and qualifier, so no match
    // flag or originalDp is passed here.
    return rememberPercentDp(
        key = DimenCache.buildKey(
            px = px,
            longSide = isLandscape,
            limitWidth = limitWidth,
            calc = DimenCache.CalcType.PERCENT,
            mainQualifier = dpQualifier,
            inverter = Inverter.DEFAULT,
            percent = usePercent,
            type = DimenCache.ValueType.DP,
            ratio = ratio
        ),
        layoutStamp = layoutRememberStamp(config, context),
        context = context,
        px = px,
        config = config,
        devQualifier = dpQualifier,
        inverter = Inverter.DEFAULT,
        limitWidth = limitWidth,
        isPercent = usePercent,
        ratio = ratio
    )
}

/**
 * Pixel counterpart of Number.phdpScreen, with the same choice of input size and qualifier,
 * returning a Float from rememberPercentPxFromDp. Unlike the Plain forms, it passes no originalDp
 * or match flag.
 */
@Composable
fun Number.phdpScreenPx(
    landscape: Number,
    currentMode: UiModeType,
    smallWidthCmp: DpQualifier,
    smallWidthDp: Number,
    devQualifier: DpQualifier? = null,
    limitWidth: Boolean = false,
    usePercent: Boolean = false,
    ratio: Float? = null
): Float {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    // Density is read only here among the Number forms, because the pixel stamp needs it.
    val density = LocalDensity.current
    val isCorrectUiMode = getCurrentUiModeType() == currentMode
    val isCorrectSw = getQualifierValue(smallWidthCmp, config) >= smallWidthDp.toFloat()

    val isQualifierVariant = isCorrectUiMode && isCorrectSw
    val px = if (isQualifierVariant) landscape.toFloat() else this.toFloat()
    // Outside the qualifier variant the height is always the reference
    val dpQualifier =
        if (isQualifierVariant) devQualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT

    val isLandscape = config.orientation == ORIENTATION_LANDSCAPE

    // The key uses ValueType.PX, and the stamp wraps the layout stamp with density, so a density
    // change alters the stamp even when the layout stamp stays the same.
    return rememberPercentPxFromDp(
        DimenCache.buildKey(
            px = px,
            longSide = isLandscape,
            limitWidth = limitWidth,
            calc = DimenCache.CalcType.PERCENT,
            mainQualifier = dpQualifier,
            inverter = Inverter.DEFAULT,
            percent = usePercent,
            type = DimenCache.ValueType.PX,
            ratio = ratio
        ),
        pxRememberStamp = pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        px = px,
        config = config,
        devQualifier = dpQualifier,
        inverter = Inverter.DEFAULT,
        limitWidth = limitWidth,
        isPercent = usePercent,
        ratio = ratio
    )
}

/**
 * Uses the same mode and qualifier check as Number.phdpScreen, but falls back to the receiver's dp
 * value. It also uses devQualifier whether or not the variant matches, and uses HEIGHT only when
 * devQualifier is null.
 */
@Composable
fun Dp.phdpScreen(
    landscape: Number,
    currentMode: UiModeType,
    smallWidthCmp: DpQualifier,
    smallWidthDp: Number,
    devQualifier: DpQualifier? = null,
    limitWidth: Boolean = false,
    usePercent: Boolean = false,
    ratio: Float? = null
): Dp {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val isCorrectUiMode = getCurrentUiModeType() == currentMode
    val isCorrectSw = getQualifierValue(smallWidthCmp, config) >= smallWidthDp.toFloat()

    val isQualifierVariant = isCorrectUiMode && isCorrectSw
    // this.value is the raw dp number, so 16.dp falls back to an input of 16f when the variant
    // does not match.
    val px = if (isQualifierVariant) landscape.toFloat() else this.value
    // Unlike the Number forms, the qualifier here does not depend on isQualifierVariant.
    val dpQualifier =
        devQualifier ?: DpQualifier.HEIGHT

    val isLandscape = config.orientation == ORIENTATION_LANDSCAPE

    return rememberPercentDp(
        key = DimenCache.buildKey(
            px = px,
            longSide = isLandscape,
            limitWidth = limitWidth,
            calc = DimenCache.CalcType.PERCENT,
            mainQualifier = dpQualifier,
            inverter = Inverter.DEFAULT,
            percent = usePercent,
            type = DimenCache.ValueType.DP,
            ratio = ratio
        ),
        layoutStamp = layoutRememberStamp(config, context),
        context = context,
        px = px,
        config = config,
        devQualifier = dpQualifier,
        inverter = Inverter.DEFAULT,
        limitWidth = limitWidth,
        isPercent = usePercent,
        ratio = ratio
    )
}

/**
 * Always uses landscape as the input and passes the receiver unchanged as originalDp together with
 * the match flag, so rememberPercentDp decides which of the two applies.
 */
@Composable
fun Dp.phdpScreenPlain(
    landscape: Number,
    currentMode: UiModeType,
    smallWidthCmp: DpQualifier,
    smallWidthDp: Number,
    devQualifier: DpQualifier? = null,
    limitWidth: Boolean = false,
    usePercent: Boolean = false,
    ratio: Float? = null
): Dp {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val isCorrectUiMode = getCurrentUiModeType() == currentMode
    val isCorrectSw = getQualifierValue(smallWidthCmp, config) >= smallWidthDp.toFloat()
    val isQualifierVariant = isCorrectUiMode && isCorrectSw
    // Unlike phdpScreen, px here does not depend on isQualifierVariant; the flag is only
    // forwarded.
    val px = landscape.toFloat()

    val dpQualifier =
        devQualifier ?: DpQualifier.HEIGHT

    val isLandscape = config.orientation == ORIENTATION_LANDSCAPE

    // The key carries ValueType.DP and the layout stamp only, since a dp result has no density
    // input here.
    return rememberPercentDp(
        key = DimenCache.buildKey(
            px = px,
            longSide = isLandscape,
            limitWidth = limitWidth,
            calc = DimenCache.CalcType.PERCENT,
            mainQualifier = dpQualifier,
            inverter = Inverter.DEFAULT,
            percent = usePercent,
            type = DimenCache.ValueType.DP,
            ratio = ratio
        ),
        layoutStamp = layoutRememberStamp(config, context),
        context = context,
        px = px,
        config = config,
        devQualifier = dpQualifier,
        inverter = Inverter.DEFAULT,
        limitWidth = limitWidth,
        isPercent = usePercent,
        ratio = ratio,
        isQualifierVariant = isQualifierVariant,
        originalDp = this
    )
}

/**
 * Pixel counterpart of Dp.phdpScreen: the fallback input is the receiver's dp value, the reference
 * is devQualifier or HEIGHT, and the result is a Float.
 */
@Composable
fun Dp.phdpScreenPx(
    landscape: Number,
    currentMode: UiModeType,
    smallWidthCmp: DpQualifier,
    smallWidthDp: Number,
    devQualifier: DpQualifier? = null,
    limitWidth: Boolean = false,
    usePercent: Boolean = false,
    ratio: Float? = null
): Float {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isCorrectUiMode = getCurrentUiModeType() == currentMode
    val isCorrectSw = getQualifierValue(smallWidthCmp, config) >= smallWidthDp.toFloat()

    val isQualifierVariant = isCorrectUiMode && isCorrectSw
    // When the variant does not match, px is the raw dp number of the receiver, for example 24f
    // for 24.dp.
    val px = if (isQualifierVariant) landscape.toFloat() else this.value
    val dpQualifier =
        devQualifier ?: DpQualifier.HEIGHT

    val isLandscape = config.orientation == ORIENTATION_LANDSCAPE

    // The stamp combines the layout stamp with density because the returned pixels scale with it.
    return rememberPercentPxFromDp(
        DimenCache.buildKey(
            px = px,
            longSide = isLandscape,
            limitWidth = limitWidth,
            calc = DimenCache.CalcType.PERCENT,
            mainQualifier = dpQualifier,
            inverter = Inverter.DEFAULT,
            percent = usePercent,
            type = DimenCache.ValueType.PX,
            ratio = ratio
        ),
        pxRememberStamp = pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        px = px,
        config = config,
        devQualifier = dpQualifier,
        inverter = Inverter.DEFAULT,
        limitWidth = limitWidth,
        isPercent = usePercent,
        ratio = ratio
    )
}

/**
 * Behaves like psdpScreenPlainPx except that the reference qualifier defaults to HEIGHT instead of
 * smallest width.
 */
@Composable
fun Dp.phdpScreenPlainPx(
    landscape: Number,
    currentMode: UiModeType,
    smallWidthCmp: DpQualifier,
    smallWidthDp: Number,
    devQualifier: DpQualifier? = null,
    limitWidth: Boolean = false,
    usePercent: Boolean = false,
    ratio: Float? = null
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val config = LocalConfiguration.current
    val isCorrectUiMode = getCurrentUiModeType() == currentMode
    val isCorrectSw = getQualifierValue(smallWidthCmp, config) >= smallWidthDp.toFloat()

    val isQualifierVariant = isCorrectUiMode && isCorrectSw
    // landscape is always the input, and the match flag travels separately to
    // rememberPercentPxFromDp.
    val px = landscape.toFloat()
    val dpQualifier =
        devQualifier ?: DpQualifier.HEIGHT
    val isLandscape = config.orientation == ORIENTATION_LANDSCAPE

    // originalDp is converted to pixels with the current density before it is passed, so 10.dp at
    // a density of 2.75 arrives as 27.5f.
    return rememberPercentPxFromDp(
        DimenCache.buildKey(
            px = px,
            longSide = isLandscape,
            limitWidth = limitWidth,
            calc = DimenCache.CalcType.PERCENT,
            mainQualifier = dpQualifier,
            inverter = Inverter.DEFAULT,
            percent = usePercent,
            type = DimenCache.ValueType.PX,
            ratio = ratio
        ),
        pxRememberStamp = pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        px = px,
        config = config,
        devQualifier = dpQualifier,
        inverter = Inverter.DEFAULT,
        limitWidth = limitWidth,
        isPercent = usePercent,
        ratio = ratio,
        isQualifierVariant = isQualifierVariant,
        originalDp = with(density) { this@phdpScreenPlainPx.toPx() }
    )
}
