package com.caltario.dimens.dynamic.compose.fill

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

@Composable
fun TextUnit.flsspScreen(
    customValue: Number,
    uiMode: UiModeType,
    baseWidth: DpQualifier,
    baseDimen: Number,
    spanningMode: DpQualifier? = null,
    useScale: Boolean = true,
    invertQualifier: Boolean = false,
    expectQualifier: Boolean = false,
    scaleToShorterSide: Float? = null
): TextUnit {
    // 2. Get screen environment
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isMatchUiMode = getCurrentUiModeType() == uiMode
    // The custom value applies only when both the UI mode matches and the qualifier reading
    // reaches the threshold; for example, a reading of 720 against a baseDimen of 600 matches,
    // while 599 does not.
    val matchQualifierValue = getQualifierValue(baseWidth, configuration) >= baseDimen.toFloat()
    val actualBaseDp = if (isMatchUiMode && matchQualifierValue) {
        customValue.toFloat()
    } else {
        // Otherwise the receiver's raw number is used as the base, so the same receiver can give
        // different results depending on the mode and the screen.
        this.value // Use the receiver as the default
    }
    // A null spanning mode falls back to SMALL_WIDTH.
    val finalSpanningMode = spanningMode ?: DpQualifier.SMALL_WIDTH

    // 3. Set value type
    val valueType = if (useScale) {
        ValueType.SP_WITH_SCALE
    } else {
        ValueType.SP_NO_SCALE
    }

    // Determine device orientation (true for landscape, false for portrait)
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.FILL
    // 4. Build cache key
    val inverter = Inverter.DEFAULT
    // The key is built from the resolved base rather than from customValue, so a call that matches
    // and a call that does not get separate entries. The value type keeps scaled and unscaled
    // results apart.
    val cacheKey = DimenCache.buildKey(
        actualBaseDp, isLandscape, invertQualifier, calcType,
        finalSpanningMode, inverter, expectQualifier, valueType, scaleToShorterSide
    )

    // 5. Use remember to get cached TextUnit value
    val layoutStamp = spRememberStamp(
        layoutRememberStamp(
            configuration = configuration,
            context = context
        ),
        density
    )
    return rememberFillSp(
        cacheKey, layoutStamp, context, density, actualBaseDp, configuration, finalSpanningMode,
        inverter, useScale, invertQualifier, expectQualifier, scaleToShorterSide
    )
}

/**
 * Pixel-returning variant of [flsspScreen]; the pixel output is encoded in the
 * SP_PX value types of the cache key.
 */
@Composable
fun TextUnit.flsspScreenPx(
    customValue: Number,
    uiMode: UiModeType,
    baseWidth: DpQualifier,
    baseDimen: Number,
    spanningMode: DpQualifier? = null,
    useScale: Boolean = true,
    invertQualifier: Boolean = false,
    expectQualifier: Boolean = false,
    scaleToShorterSide: Float? = null
): Float {
    // 2. Get screen environment
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isMatchUiMode = getCurrentUiModeType() == uiMode
    val matchQualifierValue = getQualifierValue(baseWidth, configuration) >= baseDimen.toFloat()
    val actualBaseDp = if (isMatchUiMode && matchQualifierValue) {
        customValue.toFloat()
    } else {
        this.value
    }
    val finalSpanningMode = spanningMode ?: DpQualifier.SMALL_WIDTH

    // 3. Set value type (pixel output)
    val valueType = if (useScale) {
        // The PX value types keep pixel results out of the entries used by flsspScreen for the
        // same base and options.
        ValueType.SP_PX_WITH_SCALE
    } else {
        ValueType.SP_PX_NO_SCALE
    }

    // Determine device orientation (true for landscape, false for portrait)
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.FILL
    // 4. Build cache key
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        actualBaseDp, isLandscape, invertQualifier, calcType,
        finalSpanningMode, inverter, expectQualifier, valueType, scaleToShorterSide
    )

    val layoutStamp = spRememberStamp(
        layoutRememberStamp(
            configuration = configuration,
            context = context
        ),
        density
    )

    return rememberFillSpPx(
        cacheKey, layoutStamp, context, density, actualBaseDp, configuration, finalSpanningMode,
        inverter, useScale, invertQualifier, expectQualifier, scaleToShorterSide
    )
}

/**
 * Variant of [flsspScreen] that always keys the calculation on the custom value and
 * hands the match result and the receiver to the remembered calculation.
 */
@Composable
fun TextUnit.flsspScreenPlain(
    customValue: Number,
    uiMode: UiModeType,
    baseWidth: DpQualifier,
    baseDimen: Number,
    spanningMode: DpQualifier? = null,
    useScale: Boolean = true,
    invertQualifier: Boolean = false,
    expectQualifier: Boolean = false,
    scaleToShorterSide: Float? = null
): TextUnit {
    // 2. Get screen environment
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isMatchUiMode = getCurrentUiModeType() == uiMode
    val matchQualifierValue = getQualifierValue(baseWidth, configuration) >= baseDimen.toFloat()
    val shouldScaleBaseDimen = isMatchUiMode && matchQualifierValue
    val finalSpanningMode = spanningMode ?: DpQualifier.SMALL_WIDTH
    val actualSpDimen = customValue.toFloat()

    // 3. Set value type and calculation input
    val valueType = if (useScale) {
        ValueType.SP_WITH_SCALE
    } else {
        ValueType.SP_NO_SCALE
    }

    // Determine device orientation (true for landscape, false for portrait)
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.FILL
    // 4. Build cache key
    val inverter = Inverter.DEFAULT
    // This key is the same whether or not the match holds, because it is built from customValue
    // alone. The match flag and the receiver are passed separately in the call below.
    val cacheKey = DimenCache.buildKey(
        actualSpDimen, isLandscape, invertQualifier, calcType,
        finalSpanningMode, inverter, expectQualifier, valueType, scaleToShorterSide
    )

    val layoutStamp = spRememberStamp(
        layoutRememberStamp(
            configuration = configuration,
            context = context
        ),
        density
    )
    // shouldScaleBaseDimen and the receiver are passed as extra arguments, so the calculation gets
    // both candidate values and the decision between them.
    return rememberFillSp(
        cacheKey, layoutStamp, context, density, actualSpDimen, configuration, finalSpanningMode,
        inverter, useScale, invertQualifier, expectQualifier, scaleToShorterSide,
        shouldScaleBaseDimen, this
    )
}

/**
 * Pixel-returning variant of [flsspScreenPlain]; the receiver is passed on converted to px.
 */
@Composable
fun TextUnit.flsspScreenPlainPx(
    customValue: Number,
    uiMode: UiModeType,
    baseWidth: DpQualifier,
    baseDimen: Number,
    spanningMode: DpQualifier? = null,
    useScale: Boolean = true,
    invertQualifier: Boolean = false,
    expectQualifier: Boolean = false,
    scaleToShorterSide: Float? = null
): Float {
    // 2. Get screen environment
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isMatchUiMode = getCurrentUiModeType() == uiMode
    val matchQualifierValue = getQualifierValue(baseWidth, configuration) >= baseDimen.toFloat()
    val shouldScaleBaseDimen = isMatchUiMode && matchQualifierValue
    val finalSpanningMode = spanningMode ?: DpQualifier.SMALL_WIDTH
    val actualSpDimen = customValue.toFloat()

    // 3. Set value type (pixel output)
    val valueType = if (useScale) {
        ValueType.SP_PX_WITH_SCALE
    } else {
        ValueType.SP_PX_NO_SCALE
    }

    // Determine device orientation (true for landscape, false for portrait)
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.FILL
    // 4. Build cache key
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        actualSpDimen, isLandscape, invertQualifier, calcType,
        finalSpanningMode, inverter, expectQualifier, valueType, scaleToShorterSide
    )

    val layoutStamp = spRememberStamp(
        layoutRememberStamp(
            configuration = configuration,
            context = context
        ),
        density
    )

    return rememberFillSpPx(
        cacheKey, layoutStamp, context, density, actualSpDimen, configuration, finalSpanningMode,
        inverter, useScale, invertQualifier, expectQualifier, scaleToShorterSide,
        shouldScaleBaseDimen, with(density) { this@flsspScreenPlainPx.toPx() }
    )
}

/**
 * Variant of [flsspScreen] for a [Number] receiver. It uses the [DpQualifier.HEIGHT]
 * qualifier unless the custom value applies and a spanning qualifier is given.
 */
@Composable
fun Number.flhspScreen(
    baseDpH: Number,
    expectQualifier: UiModeType,
    baseWidthDp: DpQualifier,
    baseLandscapeDpH: Number,
    spanningMode: DpQualifier? = null,
    useScale: Boolean = true,
    invertQualifier: Boolean = false,
    scaleToShorterSide: Boolean = false,
    scaleToShorterSideDp: Float? = null
): TextUnit {
    // Get screen environment
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatchUiMode = getCurrentUiModeType() == expectQualifier
    val matchQualifierValue =
        getQualifierValue(baseWidthDp, configuration) >= baseLandscapeDpH.toFloat()
    val useQualifier = isMatchUiMode && matchQualifierValue
    val actualBaseDp = if (useQualifier) {
        baseDpH.toFloat()
    } else {
        this.toFloat()
    }
    // A given spanningMode is used only when the custom value applies. In every other case HEIGHT
    // is used, even if spanningMode is not null. This differs from flsspScreen, which defaults to
    // SMALL_WIDTH.
    val finalSpanningMode = if (useQualifier && spanningMode != null) {
        spanningMode
    } else {
        DpQualifier.HEIGHT
    }

    // Set value type
    val valueType = if (useScale) {
        ValueType.SP_WITH_SCALE
    } else {
        ValueType.SP_NO_SCALE
    }
    // Determine device orientation (true for landscape, false for portrait)
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.FILL
    // Build cache key
    val inverter = Inverter.DEFAULT
    // The Boolean scaleToShorterSide takes the place that flsspScreen fills with expectQualifier,
    // and scaleToShorterSideDp takes the place of the Float. The same order is used in the call
    // below.
    val cacheKey = DimenCache.buildKey(
        actualBaseDp, isLandscape, invertQualifier, calcType,
        finalSpanningMode, inverter, scaleToShorterSide, valueType, scaleToShorterSideDp
    )

    // Use remember to get cached TextUnit value
    val layoutStamp = spRememberStamp(
        layoutRememberStamp(
            configuration = configuration,
            context = context
        ),
        density
    )
    // scaleToShorterSide and scaleToShorterSideDp are passed in the expectQualifier and
    // scaleToShorterSide positions, matching the key.
    return rememberFillSp(
        cacheKey, layoutStamp, context, density, actualBaseDp, configuration, finalSpanningMode,
        inverter, useScale, invertQualifier, scaleToShorterSide, scaleToShorterSideDp
    )
}

/** Pixel-returning variant of [flhspScreen]. */
@Composable
fun Number.flhspScreenPx(
    baseDpH: Number,
    expectQualifier: UiModeType,
    baseWidthDp: DpQualifier,
    baseLandscapeDpH: Number,
    spanningMode: DpQualifier? = null,
    useScale: Boolean = true,
    invertQualifier: Boolean = false,
    scaleToShorterSide: Boolean = false,
    scaleToShorterSideDp: Float? = null
): Float {
    // Get screen environment
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatchUiMode = getCurrentUiModeType() == expectQualifier
    val matchQualifierValue =
        getQualifierValue(baseWidthDp, configuration) >= baseLandscapeDpH.toFloat()
    val useQualifier = isMatchUiMode && matchQualifierValue
    val actualBaseDp = if (useQualifier) {
        baseDpH.toFloat()
    } else {
        this.toFloat()
    }
    // As in flhspScreen, spanningMode is used only when the custom value applies, and HEIGHT is
    // used otherwise.
    val finalSpanningMode = if (useQualifier && spanningMode != null) {
        spanningMode
    } else {
        DpQualifier.HEIGHT
    }

    // Set value type
    val valueType = if (useScale) {
        ValueType.SP_PX_WITH_SCALE
    } else {
        ValueType.SP_PX_NO_SCALE
    }
    // Determine device orientation (true for landscape, false for portrait)
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.FILL
    // Build cache key
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        actualBaseDp, isLandscape, invertQualifier, calcType,
        finalSpanningMode, inverter, scaleToShorterSide, valueType, scaleToShorterSideDp
    )

    // Use remember to get cached px value
    val layoutStamp = spRememberStamp(
        layoutRememberStamp(
            configuration = configuration,
            context = context
        ),
        density
    )
    return rememberFillSpPx(
        cacheKey, layoutStamp, context, density, actualBaseDp, configuration, finalSpanningMode,
        inverter, useScale, invertQualifier, scaleToShorterSide, scaleToShorterSideDp
    )
}
