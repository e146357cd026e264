package com.caltario.dimens.dynamic.compose.logarithmic

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.DpQualifier.SMALL_WIDTH
import com.caltario.dimens.dynamic.common.Inverter.DEFAULT
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType.LOGARITHMIC
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// File-level logarithmic dp helpers: rotation-aware and UI-mode-aware functions
// that resolve a dp or px value from the current configuration.

@Composable
fun Int.logwdpRotatePx(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isForcePx: Boolean = false,
    absolutePositiveValue: Boolean = false,
    extraSeed: Float? = null
): Float {
    // Int receiver with a px result. It uses the landscape value when the current orientation
    // matches `orientation`, otherwise the receiver, then scales it logarithmically and caches it.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val t = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val target = if (t) landscape.toFloat() else this.toFloat()
    // Unlike the Dp overloads, this one drops the caller's qualifier when the orientation does not
    // match and falls back to WIDTH, so a SMALL_WIDTH request applies only to the rotated value.
    val targetQualifier = if (t.not()) DpQualifier.WIDTH else qualifier
    // isLandscape records the actual orientation, not the match flag, so with Orientation.PORTRAIT
    // the same target still gets separate cache entries per rotation.
    val cacheKey = DimenCache.buildKey(
        baseValue = target,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isPx = isForcePx,
        calcType = LOGARITHMIC,
        qualifier = targetQualifier,
        inverter = DEFAULT,
        absPositive = absolutePositiveValue,
        valueType = ValueType.PX,
        extraSeed = extraSeed,
    )
    // The px stamp wraps the layout stamp together with density, so a density change alone also
    // gives a new stamp.
    return rememberLogarithmicPxFromDp(
        cacheKey = cacheKey,
        remember = pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseDp = target,
        configuration = configuration,
        qualifier = targetQualifier,
        inverter = DEFAULT,
        isForcePx = isForcePx,
        absolutePositiveValue = absolutePositiveValue,
        extraSeed = extraSeed,
        onlyFixedValue = false,
        fixedValue = 0f
    )
}

/**
 * Dp variant of the rotation helper. It returns the scaled value as a Float dp amount, not a Dp,
 * and keeps the caller's qualifier in both orientations.
 */
@Composable
fun Dp.logwdpRotate(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isForcePx: Boolean = false,
    absolutePositiveValue: Boolean = false,
    extraSeed: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val t = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val target = if (t) landscape.toFloat() else this.value
    val cacheKey = DimenCache.buildKey(
        baseValue = target,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isPx = isForcePx,
        calcType = LOGARITHMIC,
        qualifier = qualifier,
        inverter = DEFAULT,
        absPositive = absolutePositiveValue,
        valueType = ValueType.DP,
        extraSeed = extraSeed,
    )
    return rememberLogarithmicDp(
        cacheKey = cacheKey,
        remember = layoutRememberStamp(configuration, context),
        context = context,
        valuePx = target,
        configuration = configuration,
        qualifier = qualifier,
        inverter = DEFAULT,
        isForcePx = isForcePx,
        absolutePositiveValue = absolutePositiveValue,
        extraSeed = extraSeed,
        onlyFixedValue = false,
        fixedValue = 0.dp
    )
}

/**
 * Same as the Dp rotation helper but resolved to px. The stamp and the key use PX so dp and px
 * results are not mixed.
 */
@Composable
fun Dp.logwdpRotatePx(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isForcePx: Boolean = false,
    absolutePositiveValue: Boolean = false,
    extraSeed: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val t = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val target = if (t) landscape.toFloat() else this.value
    val cacheKey = DimenCache.buildKey(
        baseValue = target,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isPx = isForcePx,
        calcType = LOGARITHMIC,
        qualifier = qualifier,
        inverter = DEFAULT,
        absPositive = absolutePositiveValue,
        valueType = ValueType.PX,
        extraSeed = extraSeed,
    )
    return rememberLogarithmicPxFromDp(
        cacheKey = cacheKey,
        remember = pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseDp = target,
        configuration = configuration,
        qualifier = qualifier,
        inverter = DEFAULT,
        isForcePx = isForcePx,
        absolutePositiveValue = absolutePositiveValue,
        extraSeed = extraSeed,
        onlyFixedValue = false,
        fixedValue = 0f
    )
}

/**
 * Scales baseValue and uses the receiver as a fixed value. Note the parameter meaning differs from
 * the rotation helpers, where the receiver is the scaled default.
 */
@Composable
fun Dp.logwdpRotatePlain(
    baseValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isForcePx: Boolean = false,
    absolutePositiveValue: Boolean = false,
    extraSeed: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val t = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The target is always baseValue. The orientation match only selects the fixed-value path
    // below.
    val target = baseValue.toFloat()
    val cacheKey = DimenCache.buildKey(
        baseValue = target,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isPx = isForcePx,
        calcType = LOGARITHMIC,
        qualifier = qualifier,
        inverter = DEFAULT,
        absPositive = absolutePositiveValue,
        valueType = ValueType.DP,
        extraSeed = extraSeed,
    )
    // The receiver is passed as the fixed value and the orientation match as the flag, so the
    // receiver is the value used for the matching orientation and baseValue for the other.
    return rememberLogarithmicDp(
        cacheKey = cacheKey,
        remember = layoutRememberStamp(configuration, context),
        context = context,
        valuePx = target,
        configuration = configuration,
        qualifier = qualifier,
        inverter = DEFAULT,
        isForcePx = isForcePx,
        absolutePositiveValue = absolutePositiveValue,
        extraSeed = extraSeed,
        onlyFixedValue = t,
        fixedValue = this
    )
}

/**
 * Px form of the plain helper. Both the scaled baseValue and the fixed receiver end up in px.
 */
@Composable
fun Dp.logwdpRotatePlainPx(
    baseValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isForcePx: Boolean = false,
    absolutePositiveValue: Boolean = false,
    extraSeed: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val t = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val target = baseValue.toFloat()
    val cacheKey = DimenCache.buildKey(
        baseValue = target,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isPx = isForcePx,
        calcType = LOGARITHMIC,
        qualifier = qualifier,
        inverter = DEFAULT,
        absPositive = absolutePositiveValue,
        valueType = ValueType.PX,
        extraSeed = extraSeed,
    )
    return rememberLogarithmicPxFromDp(
        cacheKey = cacheKey,
        remember = pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseDp = target,
        configuration = configuration,
        qualifier = qualifier,
        inverter = DEFAULT,
        isForcePx = isForcePx,
        absolutePositiveValue = absolutePositiveValue,
        extraSeed = extraSeed,
        onlyFixedValue = t,
        fixedValue = with(density) { this@logwdpRotatePlainPx.toPx() }
    )
}

/**
 * Picks modeValue when the current UI mode equals uiModeType, otherwise the receiver, and scales
 * it logarithmically as dp.
 */
@Composable
fun Int.logsdpMode(
    modeValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    isForcePx: Boolean = false,
    absolutePositiveValue: Boolean = false,
    extraSeed: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val t = getCurrentUiModeType() == uiModeType
    // A null qualifier means SMALL_WIDTH, and on a non-matching mode the caller's qualifier is
    // ignored. For example, with mode TV requested on a phone and qualifier HEIGHT, the base Int
    // is scaled by SMALL_WIDTH.
    val targetQualifier = if (t) qualifier ?: SMALL_WIDTH else SMALL_WIDTH
    val target = if (t) modeValue.toFloat() else this.toFloat()
    val cacheKey = DimenCache.buildKey(
        baseValue = target,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isPx = isForcePx,
        calcType = LOGARITHMIC,
        qualifier = targetQualifier,
        inverter = DEFAULT,
        absPositive = absolutePositiveValue,
        valueType = ValueType.DP,
        extraSeed = extraSeed,
    )
    return rememberLogarithmicDp(
        cacheKey = cacheKey,
        remember = layoutRememberStamp(configuration, context),
        context = context,
        valuePx = target,
        configuration = configuration,
        qualifier = targetQualifier,
        inverter = DEFAULT,
        isForcePx = isForcePx,
        absolutePositiveValue = absolutePositiveValue,
        extraSeed = extraSeed,
        onlyFixedValue = false,
        fixedValue = 0.dp
    )
}

/**
 * Px form of logsdpMode with the same qualifier and value selection, keyed as PX.
 */
@Composable
fun Int.logsdpModePx(
    modeValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    isForcePx: Boolean = false,
    absolutePositiveValue: Boolean = false,
    extraSeed: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val t = getCurrentUiModeType() == uiModeType
    val targetQualifier = if (t) qualifier ?: SMALL_WIDTH else SMALL_WIDTH
    val target = if (t) modeValue.toFloat() else this.toFloat()
    val cacheKey = DimenCache.buildKey(
        baseValue = target,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isPx = isForcePx,
        calcType = LOGARITHMIC,
        qualifier = targetQualifier,
        inverter = DEFAULT,
        absPositive = absolutePositiveValue,
        valueType = ValueType.PX,
        extraSeed = extraSeed,
    )
    return rememberLogarithmicPxFromDp(
        cacheKey = cacheKey,
        remember = pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseDp = target,
        configuration = configuration,
        qualifier = targetQualifier,
        inverter = DEFAULT,
        isForcePx = isForcePx,
        absolutePositiveValue = absolutePositiveValue,
        extraSeed = extraSeed,
        onlyFixedValue = false,
        fixedValue = 0f
    )
}
