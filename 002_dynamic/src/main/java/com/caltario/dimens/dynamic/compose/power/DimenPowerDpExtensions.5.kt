package com.caltario.dimens.dynamic.compose.power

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

// Power-scaled dp and pixel helpers. Each function resolves the current configuration,
// context and density, picks the number to use for the matching UI mode, and returns the
// remembered power value in dp or pixels.

@Composable
fun Dp.pwsdpMode(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    force: Boolean = false,
    delay: Boolean = false,
    baseScreen: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val currentType = getCurrentUiModeType()
    val isFitCurrentType = currentType == type
    // A null qualifier defaults to SMALL_WIDTH for the pwsdp family and to HEIGHT for the pwhdp
    // family.
    val realQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // Picks the dp to scale: number when the current UI mode equals type, otherwise the receiver.
    // Example: 16.dp.pwsdpMode(24, type) gives 24f under a matching mode and 16f otherwise.
    val realDp = if (isFitCurrentType) number.toFloat() else this.value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key carries orientation, qualifier, inverter and value type, so the same dp in landscape
    // and portrait, or as dp and as px, never shares an entry; the arguments after it must match
    // what went into the key.
    return rememberPowerDp(
        cacheKey = DimenCache.buildKey(
            realDp,
            isLandscape,
            force,
            CalcType.POWER,
            realQualifier,
            Inverter.DEFAULT,
            delay,
            ValueType.DP,
            baseScreen
        ),
        rememberResultRev = layoutRememberStamp(configuration, context),
        context = context,
        realDpVal = realDp,
        configuration = configuration,
        qualifier = realQualifier,
        inverter = Inverter.DEFAULT,
        force = force,
        delay = delay,
        baseScreen = baseScreen,
    )
}

/**
 * Same selection as pwsdpMode, but the result is returned in pixels.
 */
@Composable
fun Dp.pwsdpModePx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    force: Boolean = false,
    delay: Boolean = false,
    baseScreen: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentType = getCurrentUiModeType()
    val isFitCurrentType = currentType == type
    val realQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val realDp = if (isFitCurrentType) number.toFloat() else this.value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.PX keeps pixel results apart from dp results computed for the same realDp.
    return rememberPowerPxFromDp(
        cacheKey = DimenCache.buildKey(
            realDp,
            isLandscape,
            force,
            CalcType.POWER,
            realQualifier,
            Inverter.DEFAULT,
            delay,
            ValueType.PX,
            baseScreen
        ),
        rememberResultRev = pxRememberStamp(
            layoutRememberStamp(configuration, context),
            density
        ),
        context = context,
        density = density,
        realDpVal = realDp,
        configuration = configuration,
        qualifier = realQualifier,
        inverter = Inverter.DEFAULT,
        force = force,
        delay = delay,
        baseScreen = baseScreen,
    )
}

/**
 * Scales number with the default SMALL_WIDTH qualifier, handing the receiver and the mode match to
 * the remember call instead of choosing between them here.
 */
@Composable
fun Dp.pwsdpModePlain(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    force: Boolean = false,
    delay: Boolean = false,
    baseScreen: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val currentType = getCurrentUiModeType()
    val isFitCurrentType = currentType == type
    val realQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // Unlike pwsdpMode, the cache key is always built from number, whatever the current mode; the
    // receiver and the match flag travel separately to rememberPowerDp below.
    val realDp = number.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // isFitCurrentType and currentDp are passed so the remembered value can depend on the mode
    // match even though realDp does not.
    return rememberPowerDp(
        cacheKey = DimenCache.buildKey(
            realDp,
            isLandscape,
            force,
            CalcType.POWER,
            realQualifier,
            Inverter.DEFAULT,
            delay,
            ValueType.DP,
            baseScreen
        ),
        rememberResultRev = layoutRememberStamp(configuration, context),
        context = context,
        realDpVal = realDp,
        configuration = configuration,
        qualifier = realQualifier,
        inverter = Inverter.DEFAULT,
        force = force,
        delay = delay,
        baseScreen = baseScreen,
        isFitCurrentType = isFitCurrentType,
        currentDp = this
    )
}

/**
 * Pixel form of pwsdpModePlain; the receiver is supplied in pixels.
 */
@Composable
fun Dp.pwsdpModePlainPx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    force: Boolean = false,
    delay: Boolean = false,
    baseScreen: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentType = getCurrentUiModeType()
    val isFitCurrentType = currentType == type
    val realQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val realDp = number.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The receiver is converted to pixels with the current density before being passed as
    // currentDp, so this value is in px while pwsdpModePlain passes a Dp.
    return rememberPowerPxFromDp(
        cacheKey = DimenCache.buildKey(
            realDp,
            isLandscape,
            force,
            CalcType.POWER,
            realQualifier,
            Inverter.DEFAULT,
            delay,
            ValueType.PX,
            baseScreen
        ),
        rememberResultRev = pxRememberStamp(
            layoutRememberStamp(configuration, context),
            density
        ),
        context = context,
        density = density,
        realDpVal = realDp,
        configuration = configuration,
        qualifier = realQualifier,
        inverter = Inverter.DEFAULT,
        force = force,
        delay = delay,
        baseScreen = baseScreen,
        isFitCurrentType = isFitCurrentType,
        currentDp = with(density) { this@pwsdpModePlainPx.toPx() }
    )
}

/**
 * Int receiver form of the height-based helper; when the mode does not match, the receiver is
 * scaled as a dp count.
 */
@Composable
fun Int.pwhdpMode(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    force: Boolean = false,
    delay: Boolean = false,
    baseScreen: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val currentType = getCurrentUiModeType()
    val isFitCurrentType = currentType == type
    val realQualifier = qualifier ?: DpQualifier.HEIGHT
    val realDp = if (isFitCurrentType) number.toFloat() else this.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // When the mode does not match, the qualifier falls back to HEIGHT even if one was passed, so
    // a custom qualifier only takes effect for the matching mode; the key and the call both use
    // realWHD so they stay in step.
    val realWHD = if (isFitCurrentType) realQualifier else DpQualifier.HEIGHT
    return rememberPowerDp(
        cacheKey = DimenCache.buildKey(
            realDp,
            isLandscape,
            force,
            CalcType.POWER,
            realWHD,
            Inverter.DEFAULT,
            delay,
            ValueType.DP,
            baseScreen
        ),
        rememberResultRev = layoutRememberStamp(configuration, context),
        context = context,
        realDpVal = realDp,
        configuration = configuration,
        qualifier = realWHD,
        inverter = Inverter.DEFAULT,
        force = force,
        delay = delay,
        baseScreen = baseScreen,
    )
}

/**
 * Pixel form of Int.pwhdpMode with the same HEIGHT fallback for a non-matching mode.
 */
@Composable
fun Int.pwhdpModePx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    force: Boolean = false,
    delay: Boolean = false,
    baseScreen: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentType = getCurrentUiModeType()
    val isFitCurrentType = currentType == type
    val realQualifier = qualifier ?: DpQualifier.HEIGHT
    val realDp = if (isFitCurrentType) number.toFloat() else this.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val realWHD = if (isFitCurrentType) realQualifier else DpQualifier.HEIGHT
    return rememberPowerPxFromDp(
        cacheKey = DimenCache.buildKey(
            realDp,
            isLandscape,
            force,
            CalcType.POWER,
            realWHD,
            Inverter.DEFAULT,
            delay,
            ValueType.PX,
            baseScreen
        ),
        rememberResultRev = pxRememberStamp(
            layoutRememberStamp(configuration, context),
            density
        ),
        context = context,
        density = density,
        realDpVal = realDp,
        configuration = configuration,
        qualifier = realWHD,
        inverter = Inverter.DEFAULT,
        force = force,
        delay = delay,
        baseScreen = baseScreen,
    )
}

/**
 * Dp receiver form of the height-based helper; here the given qualifier is used whether or not the
 * mode matches.
 */
@Composable
fun Dp.pwhdpMode(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    force: Boolean = false,
    delay: Boolean = false,
    baseScreen: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val currentType = getCurrentUiModeType()
    val isFitCurrentType = currentType == type
    val realQualifier = qualifier ?: DpQualifier.HEIGHT
    val realDp = if (isFitCurrentType) number.toFloat() else this.value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberPowerDp(
        cacheKey = DimenCache.buildKey(
            realDp,
            isLandscape,
            force,
            CalcType.POWER,
            realQualifier,
            Inverter.DEFAULT,
            delay,
            ValueType.DP,
            baseScreen
        ),
        rememberResultRev = layoutRememberStamp(configuration, context),
        context = context,
        realDpVal = realDp,
        configuration = configuration,
        qualifier = realQualifier,
        inverter = Inverter.DEFAULT,
        force = force,
        delay = delay,
        baseScreen = baseScreen,
    )
}

/**
 * Pixel form of Dp.pwhdpMode.
 */
@Composable
fun Dp.pwhdpModePx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    force: Boolean = false,
    delay: Boolean = false,
    baseScreen: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentType = getCurrentUiModeType()
    val isFitCurrentType = currentType == type
    val realQualifier = qualifier ?: DpQualifier.HEIGHT
    val realDp = if (isFitCurrentType) number.toFloat() else this.value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberPowerPxFromDp(
        cacheKey = DimenCache.buildKey(
            realDp,
            isLandscape,
            force,
            CalcType.POWER,
            realQualifier,
            Inverter.DEFAULT,
            delay,
            ValueType.PX,
            baseScreen
        ),
        rememberResultRev = pxRememberStamp(
            layoutRememberStamp(configuration, context),
            density
        ),
        context = context,
        density = density,
        realDpVal = realDp,
        configuration = configuration,
        qualifier = realQualifier,
        inverter = Inverter.DEFAULT,
        force = force,
        delay = delay,
        baseScreen = baseScreen,
    )
}
