package com.caltario.dimens.dynamic.compose

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// --- Mode-specific Dimension Functions ---

/**
 * Calculates and remembers an sdp value in px for a specific UI mode (e.g., TV mode).
 */
@Composable
fun sdpModePx(
    @SpUnit value: Int,
    @SpUnit modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    scaled: Boolean = false,
    inverted: Boolean = false,
    sizeInDp: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentType = getCurrentUiModeType()
    val isTargetMode = currentType == type
    val effectiveQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // Int and Number are both widened to Float for the key and the calculation; 12 becomes 12f
    // whichever branch wins.
    val effectiveValue = if (isTargetMode) modeValue.toFloat() else value.toFloat()
    // Outside the target mode the caller's qualifier is ignored and SMALL_WIDTH is used, so
    // qualifier only affects the modeValue branch here.
    val effectiveQualifierForMode = if (isTargetMode) effectiveQualifier else DpQualifier.SMALL_WIDTH
    val valueNum = effectiveValue
    val qualifierVal = effectiveQualifierForMode
    // Orientation is part of the cache key, so portrait and landscape results for the same value
    // are stored under separate entries.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Calculation type and inverter are fixed for every mode function, but they still go into the
    // key so these entries stay apart from other calculation types.
    val calcTypeVal = DimenCache.CalcType.SCALED
    val inverterVal = Inverter.DEFAULT
    // ValueType.PX keeps this entry apart from the DP entry built for the same value, qualifier
    // and flags.
    val cacheKey = DimenCache.buildKey(
        valueNum, isLandscape, scaled, calcTypeVal,
        qualifierVal, inverterVal, inverted, DimenCache.ValueType.PX, sizeInDp
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    // The px stamp takes density as well as the layout stamp, because a px result depends on
    // density while the dp path uses only layoutStamp.
    val pxStamp = pxRememberStamp(layoutStamp, density)
    // Passing false and 0f means no plain fallback value is supplied; the result always comes from
    // valueNum.
    return rememberScaledPxFromDp(
        cacheKey,
        pxStamp,
        context,
        density,
        valueNum,
        configuration,
        qualifierVal,
        inverterVal,
        scaled,
        inverted,
        sizeInDp,
        false,
        0f,
    )
}

/**
 * Calculates and remembers an sdp value for a specific UI mode (e.g., TV mode).
 */
@Composable
fun sdpMode(
    @SpUnit value: Dp,
    @SpUnit modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    scaled: Boolean = false,
    inverted: Boolean = false,
    sizeInDp: Float? = null,
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val currentType = getCurrentUiModeType()
    val isTargetMode = currentType == type
    val effectiveQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // value.value is the raw dp float, so 16.dp contributes 16f when the target mode is not
    // active.
    val effectiveValue = if (isTargetMode) modeValue.toFloat() else value.value
    val valueNum = effectiveValue
    val qualifierVal = effectiveQualifier
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcTypeVal = DimenCache.CalcType.SCALED
    val inverterVal = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        valueNum, isLandscape, scaled, calcTypeVal,
        qualifierVal, inverterVal, inverted, DimenCache.ValueType.DP, sizeInDp
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    return rememberScaledDp(
        cacheKey,
        layoutStamp,
        context,
        valueNum,
        configuration,
        qualifierVal,
        inverterVal,
        scaled,
        inverted,
        sizeInDp,
        false,
        0.dp,
    )
}

/**
 * Calculates and remembers an sdp value in px for a specific UI mode (e.g., TV mode).
 */
@Composable
fun sdpModePx(
    @SpUnit value: Dp,
    @SpUnit modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    scaled: Boolean = false,
    inverted: Boolean = false,
    sizeInDp: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentType = getCurrentUiModeType()
    val isTargetMode = currentType == type
    val effectiveQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val effectiveValue = if (isTargetMode) modeValue.toFloat() else value.value
    // Unlike the Int overload, the caller's qualifier applies in both modes here.
    val effectiveQualifierForMode = effectiveQualifier
    val valueNum = effectiveValue
    val qualifierVal = effectiveQualifierForMode
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcTypeVal = DimenCache.CalcType.SCALED
    val inverterVal = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        valueNum, isLandscape, scaled, calcTypeVal,
        qualifierVal, inverterVal, inverted, DimenCache.ValueType.PX, sizeInDp
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    val pxStamp = pxRememberStamp(layoutStamp, density)
    return rememberScaledPxFromDp(
        cacheKey,
        pxStamp,
        context,
        density,
        valueNum,
        configuration,
        qualifierVal,
        inverterVal,
        scaled,
        inverted,
        sizeInDp,
        false,
        0f,
    )
}

/**
 * Calculates and remembers an sdp value for a specific UI mode (e.g., TV mode).
 */
@Composable
fun sdpModePlain(
    value: Dp,
    @SpUnit modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    scaled: Boolean = false,
    inverted: Boolean = false,
    sizeInDp: Float? = null,
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val currentType = getCurrentUiModeType()
    val isTargetMode = currentType == type

    val effectiveQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val effectiveQualifierForMode = effectiveQualifier

    // valueNum is always modeValue, whatever the current mode, so the cache key never depends on
    // value or on isTargetMode.
    val valueNum = modeValue.toFloat()
    val qualifierVal = effectiveQualifierForMode
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcTypeVal = DimenCache.CalcType.SCALED
    val inverterVal = Inverter.DEFAULT

    val cacheKey = DimenCache.buildKey(
        valueNum,
        isLandscape,
        scaled,
        calcTypeVal,
        qualifierVal,
        inverterVal,
        inverted,
        DimenCache.ValueType.DP,
        sizeInDp,
    )
    val layoutStamp = layoutRememberStamp(configuration, context)

    // isTargetMode and value reach rememberScaledDp only through these trailing arguments; they
    // are not part of cacheKey.
    return rememberScaledDp(
        cacheKey,
        layoutStamp,
        context,
        valueNum,
        configuration,
        qualifierVal,
        inverterVal,
        scaled,
        inverted,
        sizeInDp,
        isTargetMode,
        value,
    )
}

/**
 * Calculates and remembers an sdp value in px for a specific UI mode (e.g., TV mode).
 */
@Composable
fun sdpModePlainPx(
    @SpUnit value: Dp,
    @SpUnit modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    scaled: Boolean = false,
    inverted: Boolean = false,
    sizeInDp: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentType = getCurrentUiModeType()
    val isTargetMode = currentType == type

    val effectiveQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val effectiveQualifierForMode = effectiveQualifier

    // As in sdpModePlain, the key is built from modeValue alone, even when the mode does not
    // match.
    val valueNum = modeValue.toFloat()
    val qualifierVal = effectiveQualifierForMode
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcTypeVal = DimenCache.CalcType.SCALED
    val inverterVal = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        valueNum, isLandscape, scaled, calcTypeVal,
        qualifierVal, inverterVal, inverted, DimenCache.ValueType.PX, sizeInDp
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    val pxStamp = pxRememberStamp(layoutStamp, density)
    // The fallback is value converted to px with the current density, for example 16.dp at density
    // 2 gives 32f.
    return rememberScaledPxFromDp(
        cacheKey,
        pxStamp,
        context,
        density,
        valueNum,
        configuration,
        qualifierVal,
        inverterVal,
        scaled,
        inverted,
        sizeInDp,
        isTargetMode,
        density.run { value.toPx() },
    )
}

/**
 * Returns modeValue when in the target mode, otherwise returns value directly.
 */
@Composable
fun sdpModePlain(
    @SpUnit value: Dp,
    @SpUnit modeValue: Dp,
    type: UiModeType
): Dp = if (getCurrentUiModeType() == type) modeValue else value

/**
 * Returns modeValue when in the target mode, otherwise value, converted from dp to px using current density.
 */
@Composable
fun sdpModePlainPx(
    @SpUnit value: Dp,
    @SpUnit modeValue: Dp,
    type: UiModeType
): Float {
    val density = LocalDensity.current
    // Both branches convert with the same density, for example 10.dp at density 2.75 gives 27.5f.
    // No scaling or caching is applied.
    return if (getCurrentUiModeType() == type) density.run { modeValue.toPx() } else density.run { value.toPx() }
}

/**
 * Returns modeValue when in the target mode, otherwise returns value directly.
 */
@Composable
fun hdpModePlain(
    @DpUnit value: Dp,
    @DpUnit modeValue: Dp,
    type: UiModeType
): Dp = if (getCurrentUiModeType() == type) modeValue else value

/**
 * Returns modeValue when in the target mode, otherwise value, converted from dp to px using current density.
 */
@Composable
fun hdpModePlainPx(
    @DpUnit value: Dp,
    @DpUnit modeValue: Dp,
    type: UiModeType
): Float {
    val density = LocalDensity.current
    return if (getCurrentUiModeType() == type) density.run { modeValue.toPx() } else density.run { value.toPx() }
}

/**
 * Returns modeValue when in the target mode, otherwise returns value directly.
 */
@Composable
fun wdpModePlain(
    @DpUnit value: Dp,
    @DpUnit modeValue: Dp,
    type: UiModeType
): Dp = if (getCurrentUiModeType() == type) modeValue else value

/**
 * Returns modeValue when in the target mode, otherwise value, converted from dp to px using current density.
 */
@Composable
fun wdpModePlainPx(
    @DpUnit value: Dp,
    @DpUnit modeValue: Dp,
    type: UiModeType
): Float {
    val density = LocalDensity.current
    return if (getCurrentUiModeType() == type) density.run { modeValue.toPx() } else density.run { value.toPx() }
}

/**
 * Calculates and remembers an hdp value for a specific UI mode (e.g., TV mode).
 */
@Composable
fun hdpMode(
    @DpUnit value: Int,
    @DpUnit modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    scaled: Boolean = false,
    inverted: Boolean = false,
    sizeInDp: Float? = null,
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val currentType = getCurrentUiModeType()

    val isTargetMode = currentType == type
    // Height-based functions default to the HEIGHT qualifier instead of SMALL_WIDTH.
    val effectiveQualifier = qualifier ?: DpQualifier.HEIGHT
    // Outside the target mode HEIGHT is always used, so a custom qualifier only affects modeValue.
    val effectiveQualifierForMode = if (isTargetMode) effectiveQualifier else DpQualifier.HEIGHT

    val valueNum = if (isTargetMode) modeValue.toFloat() else value.toFloat()
    val qualifierVal = effectiveQualifierForMode
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcTypeVal = DimenCache.CalcType.SCALED
    val inverterVal = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        valueNum, isLandscape, scaled, calcTypeVal,
        qualifierVal, inverterVal, inverted, DimenCache.ValueType.DP, sizeInDp
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    // The last two arguments are false and 0.dp, so no plain fallback value is passed and valueNum
    // alone determines the result.
    return rememberScaledDp(
        cacheKey,
        layoutStamp,
        context,
        valueNum,
        configuration,
        qualifierVal,
        inverterVal,
        scaled,
        inverted,
        sizeInDp,
        false,
        0.dp,
    )
}
