package com.caltario.dimens.dynamic.compose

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
 * Returns a scaled dp value. number replaces dp only while the device is in the requested
 * orientation; otherwise dp is scaled by WIDTH. Any Orientation other than LANDSCAPE or PORTRAIT
 * always keeps dp.
 */
@Composable
fun wdpRotate(
    dp: Int,
    number: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    flip: Boolean = false,
    round: Boolean = false,
    variantTag: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // The rotated value applies only while the device is in the requested orientation.
    val useNumber = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Number.toFloat can lose precision for large Long or Double inputs, so two such numbers may
    // share one cache entry.
    val chosen = if (useNumber) number.toFloat() else dp.toFloat()
    // Outside the requested orientation the caller's qualifier is dropped and WIDTH is used, so
    // qualifier only shapes the rotated value.
    val effectiveQualifier = if (useNumber) qualifier else DpQualifier.WIDTH

    // The key carries the chosen value and qualifier, so each orientation branch is cached
    // separately. isLandscape reflects the actual configuration, not the requested orientation.
    val key = DimenCache.buildKey(
        dp = chosen,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flipLandscape = flip,
        type = DimenCache.CalcType.SCALED,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        round = round,
        valueType = DimenCache.ValueType.DP,
        extra = variantTag
    )
    return rememberScaledDp(
        key = key,
        layoutStamp = layoutRememberStamp(configuration, context),
        context = context,
        dp = chosen,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        flipLandscape = flip,
        round = round,
        extra = variantTag,
    )
}

/**
 * Same selection as the Int wdpRotate, with the result in pixels.
 */
@Composable
fun wdpRotatePx(
    dp: Int,
    number: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    flip: Boolean = false,
    round: Boolean = false,
    variantTag: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val useNumber = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val chosen = if (useNumber) number.toFloat() else dp.toFloat()
    val effectiveQualifier = if (useNumber) qualifier else DpQualifier.WIDTH

    // valueType PX keeps pixel results apart from dp results built from the same inputs.
    val key = DimenCache.buildKey(
        dp = chosen,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flipLandscape = flip,
        type = DimenCache.CalcType.SCALED,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        round = round,
        valueType = DimenCache.ValueType.PX,
        extra = variantTag
    )

    // pxStamp is derived from the layout stamp and the current density, so a density change on its
    // own yields a new remembered value.
    return rememberScaledPxFromDp(
        key = key,
        pxStamp = layoutRememberStamp(configuration, context).pxRememberStamp(density),
        context = context,
        density = density,
        dp = chosen,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        flipLandscape = flip,
        round = round,
        extra = variantTag,
    )
}

/**
 * Unlike the Int overload, the caller's qualifier applies in both orientations, not only the
 * rotated one.
 */
@Composable
fun wdpRotate(
    dp: Dp,
    number: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    flip: Boolean = false,
    round: Boolean = false,
    variantTag: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val useNumber = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // dp.value is the raw dp count, so 16.dp gives 16f.
    val chosen = if (useNumber) number.toFloat() else dp.value
    val effectiveQualifier = qualifier

    val key = DimenCache.buildKey(
        dp = chosen,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flipLandscape = flip,
        type = DimenCache.CalcType.SCALED,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        round = round,
        valueType = DimenCache.ValueType.DP,
        extra = variantTag
    )
    return rememberScaledDp(
        key = key,
        layoutStamp = layoutRememberStamp(configuration, context),
        context = context,
        dp = chosen,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        flipLandscape = flip,
        round = round,
        extra = variantTag,
    )
}

@Composable
fun wdpRotatePx(
    dp: Dp,
    number: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    flip: Boolean = false,
    round: Boolean = false,
    variantTag: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val useNumber = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val chosen = if (useNumber) number.toFloat() else dp.value
    val effectiveQualifier = qualifier

    val key = DimenCache.buildKey(
        dp = chosen,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flipLandscape = flip,
        type = DimenCache.CalcType.SCALED,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        round = round,
        valueType = DimenCache.ValueType.PX,
        extra = variantTag
    )

    return rememberScaledPxFromDp(
        key = key,
        pxStamp = layoutRememberStamp(configuration, context).pxRememberStamp(density),
        context = context,
        density = density,
        dp = chosen,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        flipLandscape = flip,
        round = round,
        extra = variantTag,
    )
}

/**
 * The scaled input is always number. Whether the orientation matches, and the unscaled dp, go
 * along as usePlain and plainValue.
 */
@Composable
fun wdpRotatePlain(
    dp: Dp,
    number: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    flip: Boolean = false,
    round: Boolean = false,
    variantTag: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val useNumber = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // number is used even outside the requested orientation. The orientation result reaches the
    // calculation only through usePlain.
    val chosen = number.toFloat()
    val effectiveQualifier = qualifier

    val key = DimenCache.buildKey(
        dp = chosen,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flipLandscape = flip,
        type = DimenCache.CalcType.SCALED,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        round = round,
        valueType = DimenCache.ValueType.DP,
        extra = variantTag
    )
    return rememberScaledDp(
        key = key,
        layoutStamp = layoutRememberStamp(configuration, context),
        context = context,
        dp = chosen,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        flipLandscape = flip,
        round = round,
        extra = variantTag,
        usePlain = useNumber,
        plainValue = dp,
    )
}

/**
 * Pixel form of wdpRotatePlain. Both the scaled value and the plain value are in pixels.
 */
@Composable
fun wdpRotatePlainPx(
    dp: Dp,
    number: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    flip: Boolean = false,
    round: Boolean = false,
    variantTag: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val useNumber = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val chosen = number.toFloat()
    val effectiveQualifier = qualifier

    val key = DimenCache.buildKey(
        dp = chosen,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flipLandscape = flip,
        type = DimenCache.CalcType.SCALED,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        round = round,
        valueType = DimenCache.ValueType.PX,
        extra = variantTag
    )

    // plainValue is dp converted with the current density. For example, 16.dp at density 2.625
    // gives 42f.
    return rememberScaledPxFromDp(
        key = key,
        pxStamp = layoutRememberStamp(configuration, context).pxRememberStamp(density),
        context = context,
        density = density,
        dp = chosen,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        flipLandscape = flip,
        round = round,
        extra = variantTag,
        usePlain = useNumber,
        plainValue = with(density) { dp.toPx() },
    )
}

/**
 * Picks number when the current UI mode equals type, otherwise scales dp by SMALL_WIDTH.
 * Orientation does not affect the choice, only the cache key.
 */
@Composable
fun sdpMode(
    dp: Int,
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    flip: Boolean = false,
    round: Boolean = false,
    variantTag: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val useNumber = currentUiModeType == type

    val chosen = if (useNumber) number.toFloat() else dp.toFloat()
    // A null qualifier falls back to SMALL_WIDTH. Outside the matching mode, SMALL_WIDTH is always
    // used whatever qualifier holds.
    val effectiveQualifier = if (useNumber) qualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH

    val key = DimenCache.buildKey(
        dp = chosen,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flipLandscape = flip,
        type = DimenCache.CalcType.SCALED,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        round = round,
        valueType = DimenCache.ValueType.DP,
        extra = variantTag
    )
    return rememberScaledDp(
        key = key,
        layoutStamp = layoutRememberStamp(configuration, context),
        context = context,
        dp = chosen,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        flipLandscape = flip,
        round = round,
        extra = variantTag,
    )
}
