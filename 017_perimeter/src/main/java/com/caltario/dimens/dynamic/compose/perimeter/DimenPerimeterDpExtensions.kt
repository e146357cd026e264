package com.caltario.dimens.dynamic.compose.perimeter

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.DpQualifier.HEIGHT
import com.caltario.dimens.dynamic.common.DpQualifier.SMALL_WIDTH
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Inverter.DEFAULT
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.CalcType.PERIMETER
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType.DP
import com.caltario.dimens.dynamic.core.DimenCache.ValueType.PX
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * Selects a base size by orientation, then scales to that selected size's perimeter.
 * When the orientation does not match, the smallest-width qualifier is used.
 */
@Composable
fun Int.`prsdpRotate`(
    size: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    designedDp: Float? = null
): Dp {
    // Configuration and context are read once and reused for the match test, the landscape flag in
    // the key and the stamp, so all three see the same configuration during this call.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // True only when the configuration matches the requested orientation, so with orientation =
    // PORTRAIT it is true in portrait. Any Orientation value other than LANDSCAPE or PORTRAIT
    // reaches else and never matches, which selects the receiver.
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example with the default LANDSCAPE request: 16.prsdpRotate(24) uses 24f and the given
    // qualifier in landscape, and 16f with SMALL_WIDTH in portrait.
    val selectedDp = if (isLandscape) size.toFloat() else this.toFloat()
    val effectiveQualifier = if (isLandscape) qualifier else DpQualifier.SMALL_WIDTH
    // The key gets the real landscape state, not the match result, so a PORTRAIT request made in
    // portrait still keys on landscape = false.
    val isConfigLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // Every input that feeds the calculation goes into the key, and ValueType.DP marks a Dp
    // result. When a parameter is added, the key and the call below must both receive it.
    val key = DimenCache.buildKey(
        selectedDp, isConfigLandscape, isInverted, CalcType.PERIMETER, effectiveQualifier, inverter,
        isCached, ValueType.DP, designedDp
    )
    // rememberPerimeterDp receives the key, the layout stamp, and again the same selected value,
    // qualifier, inverter and flags as separate arguments. No trailing fallback pair is passed
    // here.
    return rememberPerimeterDp(
        key,
        layoutRememberStamp(configuration, context),
        context,
        selectedDp,
        configuration,
        effectiveQualifier,
        inverter,
        isInverted,
        isCached,
        designedDp
    )
}

/**
 * Selects a base size by orientation, then returns that selected size's perimeter scaling in pixels.
 * When the orientation does not match, the smallest-width qualifier is used.
 */
@Composable
fun Int.`prsdpRotatePx`(
    size: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    designedDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Density is needed only for the pixel result. It goes into pxRememberStamp and is also passed
    // to rememberPerimeterPxFromDp right after the context.
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Same choice as the Dp-returning Int variant. For example, 16.prsdpRotatePx(24) in portrait
    // under the default LANDSCAPE request computes from 16f with SMALL_WIDTH.
    val selectedDp = if (isLandscape) size.toFloat() else this.toFloat()
    val effectiveQualifier = if (isLandscape) qualifier else DpQualifier.SMALL_WIDTH
    val isConfigLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The key is built inline with ValueType.PX instead of DP, and the stamp is the layout stamp
    // wrapped with density. Otherwise the argument list matches Int.prsdpRotate one for one.
    return rememberPerimeterPxFromDp(
        DimenCache.buildKey(
            selectedDp, isConfigLandscape, isInverted, CalcType.PERIMETER, effectiveQualifier, inverter,
            isCached, ValueType.PX, designedDp
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        selectedDp,
        configuration,
        effectiveQualifier,
        inverter,
        isInverted,
        isCached,
        designedDp
    )
}

/**
 * Selects a base size by orientation, then scales to that selected size's perimeter.
 */
@Composable
fun Dp.`prsdpRotate`(
    size: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    designedDp: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The Dp receiver contributes its raw dp number: 12.dp.prsdpRotate(20) computes from 20f in a
    // matching orientation and from 12f otherwise.
    val selectedDp = if (isLandscape) size.toFloat() else this.value
    val isConfigLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // Unlike the Int receiver, the qualifier passed in is used in both branches. A mismatch
    // changes only the value, not the qualifier.
    val key = DimenCache.buildKey(
        selectedDp, isConfigLandscape, isInverted, CalcType.PERIMETER, qualifier, inverter,
        isCached, ValueType.DP, designedDp
    )
    return rememberPerimeterDp(
        key,
        layoutRememberStamp(configuration, context),
        context,
        selectedDp,
        configuration,
        qualifier,
        inverter,
        isInverted,
        isCached,
        designedDp
    )
}

/**
 * Selects a base size by orientation, then returns that selected size's perimeter scaling in pixels.
 */
@Composable
fun Dp.`prsdpRotatePx`(
    size: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    designedDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Density feeds both the pixel stamp and the pixel call; the dp variant above reads no density
    // at all.
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 12.dp.prsdpRotatePx(20, orientation = Orientation.PORTRAIT) in portrait computes
    // from 20f and keeps the given qualifier.
    val selectedDp = if (isLandscape) size.toFloat() else this.value
    val isConfigLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // Apart from ValueType.PX and the density-wrapped stamp, the arguments match Dp.prsdpRotate
    // one for one, so the two stay aligned only if edited together.
    return rememberPerimeterPxFromDp(
        DimenCache.buildKey(
            selectedDp, isConfigLandscape, isInverted, CalcType.PERIMETER, qualifier, inverter,
            isCached, ValueType.PX, designedDp
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        selectedDp,
        configuration,
        qualifier,
        inverter,
        isInverted,
        isCached,
        designedDp
    )
}

/**
 * Scales [size] to its perimeter; when the orientation matches, the receiver is handed on
 * as the plain value to use instead.
 */
@Composable
fun Dp.`prsdpRotatePlain`(
    size: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    designedDp: Float? = null
): Dp {
    // A call whose size is a Number resolves to this perimeter overload. Passing a Dp size
    // resolves to the selection-only prsdpRotatePlain(size: Dp) further down, which returns one of
    // the two Dp values unscaled.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // The match result does not pick the value here; it only travels to rememberPerimeterDp as the
    // first element of the trailing pair.
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The key and the computed value come from size alone, so the receiver never enters the key.
    // Two receivers with the same size therefore pass identical key inputs.
    val selectedDp = size.toFloat()
    val isConfigLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The trailing pair is the orientation match and the receiver Dp. For example,
    // 8.dp.prsdpRotatePlain(12) in landscape passes true with 8.dp alongside a value computed from
    // 12f.
    return rememberPerimeterDp(
        DimenCache.buildKey(
            selectedDp, isConfigLandscape, isInverted, CalcType.PERIMETER, qualifier, inverter,
            isCached, ValueType.DP, designedDp
        ),
        layoutRememberStamp(configuration, context),
        context,
        selectedDp,
        configuration,
        qualifier,
        inverter,
        isInverted,
        isCached,
        designedDp,
        isLandscape,
        this
    )
}

/**
 * Scales [size] to its perimeter in pixels; when the orientation matches, the receiver in pixels
 * is handed on as the plain value to use instead.
 */
@Composable
fun Dp.`prsdpRotatePlainPx`(
    size: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    designedDp: Float? = null
): Float {
    // Pixel form of the Number-size Plain overload; a Dp size resolves instead to the
    // selection-only prsdpRotatePlainPx(size: Dp) below.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // dp is size as a Float. The receiver is kept out of the key and only reaches the trailing
    // pixel argument.
    val dp = size.toFloat()
    val isConfigLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The receiver is converted with the current density before it is passed, so the trailing
    // value is already in pixels. For example, 8.dp at density 2.5 passes 20f.
    return rememberPerimeterPxFromDp(
        DimenCache.buildKey(
            dp, isConfigLandscape, isInverted, CalcType.PERIMETER, qualifier, inverter,
            isCached, ValueType.PX, designedDp
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        dp,
        configuration,
        qualifier,
        inverter,
        isInverted,
        isCached,
        designedDp,
        isLandscape,
        with(density) { this@prsdpRotatePlainPx.toPx() }
    )
}

/** Selects a base size by orientation without applying perimeter scaling. */
@Composable
fun Dp.prsdpRotatePlain(
    size: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Dp {
    // Selection only: no context, cache key or stamp is built, nothing is remembered, and the
    // result is one of the two Dp values unchanged.
    val configuration = LocalConfiguration.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 8.dp.prsdpRotatePlain(12.dp) returns 12.dp in landscape and 8.dp in portrait; with
    // orientation = PORTRAIT the two results swap.
    return if (isLandscape) size else this
}

/** Selects a base size by orientation without applying perimeter scaling, in pixels. */
@Composable
fun Dp.prsdpRotatePlainPx(
    size: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    // Reads density only to convert whichever Dp is picked. No cache or stamp is involved.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Only the chosen Dp is converted. For example, size 12.dp at density 2.0 gives 24f when the
    // orientation matches, and a receiver of 8.dp gives 16f otherwise.
    return if (isLandscape) {
        with(density) { size.toPx() }
    } else {
        with(density) { this@prsdpRotatePlainPx.toPx() }
    }
}

/** Selects a base size by orientation without applying perimeter scaling. */
@Composable
fun Dp.`prhdpRotatePlain`(
    size: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Dp {
    // This Dp-size overload returns Dp and makes the same choice as prsdpRotatePlain(size: Dp). A
    // Number argument resolves instead to the Float-returning prhdpRotatePlain declared later.
    val configuration = LocalConfiguration.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // No qualifier is read, so nothing here depends on a screen measure; the result is one of the
    // two Dp values as given.
    return if (isLandscape) size else this
}

/** Selects a base size by orientation without applying perimeter scaling, in pixels. */
@Composable
fun Dp.`prhdpRotatePlainPx`(
    size: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    // Pixel form of the overload above. A Number argument resolves instead to the perimeter-based
    // prhdpRotatePlainPx declared later.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 6.dp.prhdpRotatePlainPx(10.dp) at density 3.0 gives 30f in landscape and 18f in
    // portrait.
    return if (isLandscape) {
        with(density) { size.toPx() }
    } else {
        with(density) { this@prhdpRotatePlainPx.toPx() }
    }
}

// Dp and px helpers that pick a value by orientation, UI mode, qualifier, or a combination of them.
// getQualifierValue(qualifier, configuration) is declared in DimenPerimeterDp.kt.
@Composable
fun prwdpRotatePlain(defaultDp: Dp, altDp: Dp, orientation: Orientation = Orientation.LANDSCAPE): Dp {
    val configuration = LocalConfiguration.current
    // altDp is returned only on a match. For example, prwdpRotatePlain(10.dp, 14.dp) gives 14.dp
    // in landscape and 10.dp in portrait, and an Orientation other than the two checked always
    // gives defaultDp.
    val isAltOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isAltOrientation) altDp else defaultDp
}

/**
 * Pixel form of prwdpRotatePlain: the same match test, then the chosen Dp is converted inside one
 * with(density) block.
 */
@Composable
fun prwdpRotatePlainPx(defaultDp: Dp, altDp: Dp, orientation: Orientation = Orientation.LANDSCAPE): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isAltOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: defaultDp 10.dp and altDp 14.dp at density 2.0 give 28f on a match and 20f
    // otherwise.
    return with(density) { if (isAltOrientation) altDp.toPx() else defaultDp.toPx() }
}

// ==========================================
// 模式维度 (Mode Dimension) - UI 模式切换
// ==========================================

@Composable
fun prsdpModePlain(defaultDp: Dp, altDp: Dp, type: UiModeType): Dp {
    // The mode comes from getCurrentUiModeType() and is compared by equality with type, so only an
    // exact match selects altDp. No configuration, context or cache is involved.
    val currentType = getCurrentUiModeType()
    return if (currentType == type) altDp else defaultDp
}

/**
 * Pixel form of prsdpModePlain; density converts only the chosen Dp, e.g. 12.dp at density 1.5
 * gives 18f.
 */
@Composable
fun prsdpModePlainPx(defaultDp: Dp, altDp: Dp, type: UiModeType): Float {
    val density = LocalDensity.current
    val currentType = getCurrentUiModeType()
    return with(density) { if (currentType == type) altDp.toPx() else defaultDp.toPx() }
}

/**
 * Same body as prsdpModePlain and prwdpModePlain, so all three return the same Dp for the same
 * arguments.
 */
@Composable
fun prhdpModePlain(defaultDp: Dp, altDp: Dp, type: UiModeType): Dp {
    val currentType = getCurrentUiModeType()
    return if (currentType == type) altDp else defaultDp
}

/**
 * Same body as prsdpModePlainPx; only the chosen Dp is converted to pixels.
 */
@Composable
fun prhdpModePlainPx(defaultDp: Dp, altDp: Dp, type: UiModeType): Float {
    val density = LocalDensity.current
    val currentType = getCurrentUiModeType()
    return with(density) { if (currentType == type) altDp.toPx() else defaultDp.toPx() }
}

/**
 * Identical selection to prsdpModePlain and prhdpModePlain.
 */
@Composable
fun prwdpModePlain(defaultDp: Dp, altDp: Dp, type: UiModeType): Dp {
    val currentType = getCurrentUiModeType()
    return if (currentType == type) altDp else defaultDp
}

/**
 * Identical to prsdpModePlainPx and prhdpModePlainPx.
 */
@Composable
fun prwdpModePlainPx(defaultDp: Dp, altDp: Dp, type: UiModeType): Float {
    val density = LocalDensity.current
    val currentType = getCurrentUiModeType()
    return with(density) { if (currentType == type) altDp.toPx() else defaultDp.toPx() }
}

// ==========================================
// 限定符维度 (Qualifier Dimension) - 大小分界线切换
// 逻辑：当前设备值 >= 预设阈值 ? altDp : defaultDp
// ==========================================

@Composable
fun prsdpQualifierPlain(defaultDp: Dp, altDp: Dp, qualifier: DpQualifier, threshold: Number): Dp {
    val configuration = LocalConfiguration.current
    // getQualifierValue reads the number for qualifier from the configuration. The test is
    // inclusive: with threshold 600, a value of exactly 600 selects altDp and 599.5 selects
    // defaultDp.
    val actualValue = getQualifierValue(qualifier, configuration)
    // threshold is converted with toFloat, so Int, Long and Double thresholds all compare as
    // Float.
    return if (actualValue >= threshold.toFloat()) altDp else defaultDp
}

/**
 * Pixel form of prsdpQualifierPlain. The threshold test is the same, and only the chosen Dp is
 * converted.
 */
@Composable
fun prsdpQualifierPlainPx(defaultDp: Dp, altDp: Dp, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val actualValue = getQualifierValue(qualifier, configuration)
    return with(density) { if (actualValue >= threshold.toFloat()) altDp.toPx() else defaultDp.toPx() }
}

/**
 * Same body as prsdpQualifierPlain and prwdpQualifierPlain; the qualifier argument, not the
 * function name, decides which configuration value is compared.
 */
@Composable
fun prhdpQualifierPlain(defaultDp: Dp, altDp: Dp, qualifier: DpQualifier, threshold: Number): Dp {
    val configuration = LocalConfiguration.current
    val actualValue = getQualifierValue(qualifier, configuration)
    return if (actualValue >= threshold.toFloat()) altDp else defaultDp
}

/**
 * Same body as prsdpQualifierPlainPx.
 */
@Composable
fun prhdpQualifierPlainPx(defaultDp: Dp, altDp: Dp, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val actualValue = getQualifierValue(qualifier, configuration)
    return with(density) { if (actualValue >= threshold.toFloat()) altDp.toPx() else defaultDp.toPx() }
}

/**
 * Same body as prsdpQualifierPlain.
 */
@Composable
fun prwdpQualifierPlain(defaultDp: Dp, altDp: Dp, qualifier: DpQualifier, threshold: Number): Dp {
    val configuration = LocalConfiguration.current
    val actualValue = getQualifierValue(qualifier, configuration)
    return if (actualValue >= threshold.toFloat()) altDp else defaultDp
}

/**
 * Same body as prsdpQualifierPlainPx.
 */
@Composable
fun prwdpQualifierPlainPx(defaultDp: Dp, altDp: Dp, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val actualValue = getQualifierValue(qualifier, configuration)
    return with(density) { if (actualValue >= threshold.toFloat()) altDp.toPx() else defaultDp.toPx() }
}

// ==========================================
// 混合维度 (Screen Dimension) - 模式切换 且 限定符大小分界线
// 逻辑：只有 (模式吻合) 且 (尺寸达标) 时，才切入大盘参数
// ==========================================

@Composable
fun prsdpScreenPlain(defaultDp: Dp, altDp: Dp, type: UiModeType, qualifier: DpQualifier, threshold: Number): Dp {
    val configuration = LocalConfiguration.current
    val currentType = getCurrentUiModeType()
    // Both the mode and the qualifier value are read before the && below, so getQualifierValue
    // runs even when the mode already fails.
    val actualValue = getQualifierValue(qualifier, configuration)

    val isModeHit = currentType == type
    val isQualifierHit = actualValue >= threshold.toFloat()

    // Example: a matching mode with a qualifier value of 500 against threshold 600 returns
    // defaultDp. altDp needs the mode to match and the value to be at least 600.
    return if (isModeHit && isQualifierHit) altDp else defaultDp
}

/**
 * Pixel form of prsdpScreenPlain. Both conditions are checked the same way, then one conversion is
 * done.
 */
@Composable
fun prsdpScreenPlainPx(defaultDp: Dp, altDp: Dp, type: UiModeType, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentType = getCurrentUiModeType()
    val actualValue = getQualifierValue(qualifier, configuration)

    val isModeHit = currentType == type
    val isQualifierHit = actualValue >= threshold.toFloat()

    return with(density) { if (isModeHit && isQualifierHit) altDp.toPx() else defaultDp.toPx() }
}

/**
 * Same body as prsdpScreenPlain and prwdpScreenPlain.
 */
@Composable
fun prhdpScreenPlain(defaultDp: Dp, altDp: Dp, type: UiModeType, qualifier: DpQualifier, threshold: Number): Dp {
    val configuration = LocalConfiguration.current
    val currentType = getCurrentUiModeType()
    val actualValue = getQualifierValue(qualifier, configuration)

    val isModeHit = currentType == type
    val isQualifierHit = actualValue >= threshold.toFloat()

    return if (isModeHit && isQualifierHit) altDp else defaultDp
}

/**
 * Same body as prsdpScreenPlainPx.
 */
@Composable
fun prhdpScreenPlainPx(defaultDp: Dp, altDp: Dp, type: UiModeType, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentType = getCurrentUiModeType()
    val actualValue = getQualifierValue(qualifier, configuration)

    val isModeHit = currentType == type
    val isQualifierHit = actualValue >= threshold.toFloat()

    return with(density) { if (isModeHit && isQualifierHit) altDp.toPx() else defaultDp.toPx() }
}

/**
 * Same body as prsdpScreenPlain.
 */
@Composable
fun prwdpScreenPlain(defaultDp: Dp, altDp: Dp, type: UiModeType, qualifier: DpQualifier, threshold: Number): Dp {
    val configuration = LocalConfiguration.current
    val currentType = getCurrentUiModeType()
    val actualValue = getQualifierValue(qualifier, configuration)

    val isModeHit = currentType == type
    val isQualifierHit = actualValue >= threshold.toFloat()

    return if (isModeHit && isQualifierHit) altDp else defaultDp
}

/**
 * Same body as prsdpScreenPlainPx.
 */
@Composable
fun prwdpScreenPlainPx(defaultDp: Dp, altDp: Dp, type: UiModeType, qualifier: DpQualifier, threshold: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentType = getCurrentUiModeType()
    val actualValue = getQualifierValue(qualifier, configuration)

    val isModeHit = currentType == type
    val isQualifierHit = actualValue >= threshold.toFloat()

    return with(density) { if (isModeHit && isQualifierHit) altDp.toPx() else defaultDp.toPx() }
}

// When the current orientation matches, the rotation value and the given qualifier are used;
// otherwise the receiver is used with the height qualifier.
@Composable
fun Int.prhdpRotate(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    // Returns Float even though rememberPerimeterDp yields a Dp. The .value at the end hands back
    // the dp number of that Dp, not a pixel count.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // True only when the configuration matches the requested orientation; an Orientation other
    // than the two checked counts as no match.
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example with the default LANDSCAPE request: 24.prhdpRotate(32) in portrait computes from 24f
    // with HEIGHT, and in landscape from 32f with the given qualifier.
    val dpValue = if (isMatch) rotationValue.toFloat() else this.toFloat()
    val dpQualifier = if (isMatch) qualifier else DpQualifier.HEIGHT
    // The second key argument is the real landscape state, independent of which orientation was
    // requested.
    val rememberKey = DimenCache.buildKey(
        dpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed,
        DimenCache.CalcType.PERIMETER,
        dpQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.DP,
        extra
    )
    // The stamp depends on configuration and context only; this dp path reads no density.
    val layoutStamp = layoutRememberStamp(configuration, context)
    // The last two arguments are the plain-fallback pair used by prhdpRotatePlain. Here they are
    // false and 0.dp.
    return rememberPerimeterDp(
        rememberKey,
        layoutStamp,
        context,
        dpValue,
        configuration,
        dpQualifier,
        Inverter.DEFAULT,
        reversed,
        clamped,
        extra,
        false,
        0.dp
    ).value
}

/**
 * Pixel counterpart of Int.prhdpRotate with the same value and qualifier choice. The key uses
 * ValueType.PX, the stamp is wrapped with density, and the trailing pair is false with 0.0f, the
 * pixel-typed form of the 0.dp that the dp variant passes.
 */
@Composable
fun Int.prhdpRotatePx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 24.prhdpRotatePx(32) in landscape computes from 32f with the given qualifier. The
    // Float from rememberPerimeterPxFromDp is returned as is, with no .value unwrap.
    val dpValue = if (isMatch) rotationValue.toFloat() else this.toFloat()
    val dpQualifier = if (isMatch) qualifier else DpQualifier.HEIGHT
    val rememberKey = DimenCache.buildKey(
        dpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed,
        DimenCache.CalcType.PERIMETER,
        dpQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.PX,
        extra
    )
    val baseStamp = layoutRememberStamp(configuration, context)
    // layoutStamp here is the density-wrapped stamp built from baseStamp, not the plain layout
    // stamp the dp variant uses.
    val layoutStamp = pxRememberStamp(baseStamp, density)
    return rememberPerimeterPxFromDp(
        rememberKey,
        layoutStamp,
        context,
        density,
        dpValue,
        configuration,
        dpQualifier,
        Inverter.DEFAULT,
        reversed,
        clamped,
        extra,
        false,
        0.0f
    )
}

/**
 * The Dp receiver changes only the value on a mismatch. The given qualifier, HEIGHT by default,
 * applies in both branches, and .value returns the dp number of the result.
 */
@Composable
fun Dp.prhdpRotate(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 20.dp.prhdpRotate(28) computes from 28f on a match and from 20f otherwise.
    val dpValue = if (isMatch) rotationValue.toFloat() else this.value
    val rememberKey = DimenCache.buildKey(
        dpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed,
        DimenCache.CalcType.PERIMETER,
        qualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.DP,
        extra
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    return rememberPerimeterDp(
        rememberKey,
        layoutStamp,
        context,
        dpValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        reversed,
        clamped,
        extra,
        false,
        0.dp
    ).value
}

/**
 * Pixel form of Dp.prhdpRotate: same value choice and caller qualifier, ValueType.PX in the key,
 * density in the stamp, and false with 0.0f as the trailing pair.
 */
@Composable
fun Dp.prhdpRotatePx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // dpValue falls back to the receiver's dp number, not its pixel size, so density only enters
    // through the stamp and the call below.
    val dpValue = if (isMatch) rotationValue.toFloat() else this.value
    val rememberKey = DimenCache.buildKey(
        dpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed,
        DimenCache.CalcType.PERIMETER,
        qualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.PX,
        extra
    )
    val baseStamp = layoutRememberStamp(configuration, context)
    val layoutStamp = pxRememberStamp(baseStamp, density)
    return rememberPerimeterPxFromDp(
        rememberKey,
        layoutStamp,
        context,
        density,
        dpValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        reversed,
        clamped,
        extra,
        false,
        0.0f
    )
}

// The rotation value is always the base; the orientation match and the receiver are passed on
// as the plain fallback.
@Composable
fun Dp.prhdpRotatePlain(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // isMatch does not choose the value; it is passed on with the receiver as the trailing pair.
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The key is built from rotationValue alone, so calls on different receivers with the same
    // arguments pass identical key inputs.
    val dp = rotationValue.toFloat()
    val rememberKey = DimenCache.buildKey(
        dp,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed,
        DimenCache.CalcType.PERIMETER,
        qualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.DP,
        extra
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    // This Number overload returns Float through .value, while the Dp-argument prhdpRotatePlain
    // earlier returns a Dp. Which one runs depends only on the type of the first argument.
    return rememberPerimeterDp(
        rememberKey,
        layoutStamp,
        context,
        dp,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        reversed,
        clamped,
        extra,
        isMatch,
        this
    ).value
}

/**
 * Pixel form of Dp.prhdpRotatePlain. The key uses rotationValue with ValueType.PX, and the
 * trailing pair is the match with the receiver converted to pixels. A Dp argument resolves to the
 * selection-only overload instead.
 */
@Composable
fun Dp.prhdpRotatePlainPx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The receiver is kept out of the key; only its pixel size reaches the trailing argument
    // below.
    val dp = rotationValue.toFloat()
    val rememberKey = DimenCache.buildKey(
        dp,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed,
        DimenCache.CalcType.PERIMETER,
        qualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.PX,
        extra
    )
    val baseStamp = layoutRememberStamp(configuration, context)
    val layoutStamp = pxRememberStamp(baseStamp, density)
    return rememberPerimeterPxFromDp(
        rememberKey,
        layoutStamp,
        context,
        density,
        dp,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        reversed,
        clamped,
        extra,
        isMatch,
        with(density) { this@prhdpRotatePlainPx.toPx() }
    )
}

/**
 * WIDTH replaces the HEIGHT of the prhdp family here, both as the default qualifier and as the
 * forced qualifier on a mismatch. .value returns the dp number.
 */
@Composable
fun Int.prwdpRotate(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    reversed: Boolean = false,
    clamped: Boolean = false,
    extra: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isMatch = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 100.prwdpRotate(160) computes from 160f with the given qualifier in landscape, and
    // from 100f with WIDTH in portrait.
    val dpValue = if (isMatch) rotationValue.toFloat() else this.toFloat()
    val dpQualifier = if (isMatch) qualifier else DpQualifier.WIDTH
    val rememberKey = DimenCache.buildKey(
        dpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        reversed,
        DimenCache.CalcType.PERIMETER,
        dpQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.DP,
        extra
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    return rememberPerimeterDp(
        rememberKey,
        layoutStamp,
        context,
        dpValue,
        configuration,
        dpQualifier,
        Inverter.DEFAULT,
        reversed,
        clamped,
        extra,
        false,
        0.dp
    ).value
}

/**
 * perimeterRotatePx 的简化扩展函数，用于快速使用 Rotate .px 适配系数。
 *
 * 适用于 rotate 场景：期望用户自行对 px 值进行流式布局
 */
@Composable
fun Int.prwdpRotatePx(
    rotateValue: Number,
    dpQualifier: DpQualifier = DpQualifier.WIDTH,
    rotateOrientation: Orientation = Orientation.LANDSCAPE,
    withinMaxRange: Boolean = false,
    resetContentScale: Boolean = false,
    maxRange: Float? = null
): Float {
    // 计算 值
    val configuration = LocalConfiguration.current
    // The parameter names differ from the other families, but the positions match. withinMaxRange
    // fills the negate slot, resetContentScale fills the cache slot, and maxRange fills the
    // extraValue slot, in both the key and the call.
    val context = LocalContext.current
    val density = LocalDensity.current
    // isRotate is the orientation match; the real landscape state is computed separately further
    // down for the key.
    val isRotate = when (rotateOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // 未处于旋转方向时使用接收者的值，并固定按宽度计算
    val dpValue: Float = if (!isRotate) this.toFloat() else rotateValue.toFloat()
    // Shadowing replaces the dpQualifier parameter for the rest of the function, so the key and
    // the call both see the effective qualifier rather than the caller's argument.
    @Suppress("NAME_SHADOWING") val dpQualifier = if (!isRotate) DpQualifier.WIDTH else dpQualifier
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // calcType, valueType and inverter are fixed locals; they hold the same values on every call.
    val calcType: CalcType = CalcType.PERIMETER
    val valueType: ValueType = ValueType.PX
    val inverter: Inverter = Inverter.DEFAULT
    val keyForStore = DimenCache.buildKey(dpValue, isLandscape, withinMaxRange, calcType, dpQualifier, inverter, resetContentScale, valueType, maxRange)
    // keyForStore is the cache key and keyForRemember is the density-wrapped stamp. No trailing
    // fallback pair is passed, unlike the Plain forms.
    val keyForRemember = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    // 调用
    return rememberPerimeterPxFromDp(
        keyForStore,
        keyForRemember,
        context,
        density,
        dpValue,
        configuration,
        dpQualifier,
        inverter,
        withinMaxRange,
        resetContentScale,
        maxRange
    )
}


/**
 * dpValue starts as the receiver and is overwritten only on a match. The dpQualifier argument is
 * used in both branches, unlike the Int form, which forces WIDTH on a mismatch.
 */
@Composable
fun Dp.prwdpRotate(
    rotateValue: Number,
    dpQualifier: DpQualifier = DpQualifier.WIDTH,
    rotateOrientation: Orientation = Orientation.LANDSCAPE,
    withinMaxRange: Boolean = false,
    resetContentScale: Boolean = false,
    maxRange: Float? = null
): Dp {
    // 计算 值
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    var dpValue = this.value
    val isRotate = when (rotateOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Example: 40.dp.prwdpRotate(56) in landscape under the default request computes from 56f; in
    // portrait it stays at 40f.
    if (isRotate) {
        dpValue = rotateValue.toFloat()
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType: CalcType = CalcType.PERIMETER
    val valueType: ValueType = ValueType.DP
    val inverter = Inverter.DEFAULT
    // Same positional mapping as the Int variants: withinMaxRange, resetContentScale and maxRange
    // occupy the negate, cache and extraValue slots.
    val key = DimenCache.buildKey(dpValue, isLandscape, withinMaxRange, calcType, dpQualifier, inverter, resetContentScale, valueType, maxRange)
    // The stamp is the plain layout stamp because the result is a Dp and no density is read.
    val valueForRemember = layoutRememberStamp(configuration, context)

    // 调用
    return rememberPerimeterDp(
        key,
        valueForRemember,
        context,
        dpValue,
        configuration,
        dpQualifier,
        inverter,
        withinMaxRange,
        resetContentScale,
        maxRange
    )
}


/**
 * perimeterRotatePx 的简化扩展函数，用于快速使用 Rotate .px 适配系数。
 *
 * 适用于 rotate 场景：期望用户自行对 px 值进行流式布局
 */
@Composable
fun Dp.prwdpRotatePx(
    rotateValue: Number,
    dpQualifier: DpQualifier = DpQualifier.WIDTH,
    rotateOrientation: Orientation = Orientation.LANDSCAPE,
    withinMaxRange: Boolean = false,
    resetContentScale: Boolean = false,
    maxRange: Float? = null
): Float {
    // 计算 值
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Starts from the receiver's dp number. The match below may replace it with rotateValue, so
    // that reassignment must stay ahead of buildKey or the key would describe the wrong value.
    var dpValue = this.value
    val isRotate = when (rotateOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    if (isRotate) {
        dpValue = rotateValue.toFloat()
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType: CalcType = CalcType.PERIMETER
    val valueType: ValueType = ValueType.PX
    val inverter = Inverter.DEFAULT
    // ValueType.PX marks the pixel result. The caller's qualifier is used in both branches.
    val keyForStore = DimenCache.buildKey(dpValue, isLandscape, withinMaxRange, calcType, dpQualifier, inverter, resetContentScale, valueType, maxRange)
    // keyForRemember adds density to the layout stamp, since a pixel size varies with density.
    val keyForRemember = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    // 调用
    return rememberPerimeterPxFromDp(
        keyForStore,
        keyForRemember,
        context,
        density,
        dpValue,
        configuration,
        dpQualifier,
        inverter,
        withinMaxRange,
        resetContentScale,
        maxRange
    )
}


/**
 * 非规则的兼容处理 Perimeter dp
 *
 * 当面未做流式布局到并且不想直接使用 px 时可以使用这种方案，
 * 例如某些插件控件要求传入 x,y 坐标这个时候能通过这个获取的 dp 进行转换到 px 实现需求
 *
 * 适用于 plain 的场景，期望使用源生单位，例如 dp 然后解析为 px 使用时
 *
 */
@Composable
fun Dp.prwdpRotatePlain(
    rotateValue: Number,
    dpQualifier: DpQualifier = DpQualifier.WIDTH,
    rotateOrientation: Orientation = Orientation.LANDSCAPE,
    withinMaxRange: Boolean = false,
    resetContentScale: Boolean = false,
    maxRange: Float? = null
): Dp {
    // 计算 值
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // isRotate is passed on as the trailing flag rather than used to choose the value.
    val isRotate = when (rotateOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The key and the computed value come from rotateValue only; the receiver reaches the call
    // solely through the trailing argument.
    val dpValue = rotateValue.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType: CalcType = CalcType.PERIMETER
    val valueType: ValueType = ValueType.DP
    val inverter = Inverter.DEFAULT
    // Same positional mapping as the other rotate variants, with ValueType.DP for the Dp result.
    val keyForStore = DimenCache.buildKey(dpValue, isLandscape, withinMaxRange, calcType, dpQualifier, inverter, resetContentScale, valueType, maxRange)
    val keyForRemember = layoutRememberStamp(configuration, context)

    // 调用：接收者的值作为旋转时使用的值传入
    return rememberPerimeterDp(
        keyForStore,
        keyForRemember,
        context,
        dpValue,
        configuration,
        dpQualifier,
        inverter,
        withinMaxRange,
        resetContentScale,
        maxRange,
        isRotate,
        this
    )
}


/**
 * 非规则的兼容处理 Perimeter dp.px
 *
 * 按照 inPxDp 值方式处理，但进行了一次 dp 解析为 px 的转换
 *
 */
@Composable
fun Dp.prwdpRotatePlainPx(
    rotateValue: Number,
    dpQualifier: DpQualifier = DpQualifier.WIDTH,
    rotateOrientation: Orientation = Orientation.LANDSCAPE,
    withinMaxRange: Boolean = false,
    resetContentScale: Boolean = false,
    maxRange: Float? = null
): Float {
    // 计算 值
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Density is needed both for the wrapped stamp and to convert the receiver for the trailing
    // argument.
    val density = LocalDensity.current

    val isRotate = when (rotateOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // rotateValue alone feeds the key, so receivers that differ only in size pass identical key
    // inputs.
    val dpValue = rotateValue.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType: CalcType = CalcType.PERIMETER
    val valueType: ValueType = ValueType.PX
    val inverter = Inverter.DEFAULT
    val keyForStore = DimenCache.buildKey(dpValue, isLandscape, withinMaxRange, calcType, dpQualifier, inverter, resetContentScale, valueType, maxRange)
    // The stamp includes density, and the receiver is converted with the same density object
    // inside the call arguments.
    val keyForRemember = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    // 调用：接收者的值转换为 px 后作为旋转时使用的值传入
    return rememberPerimeterPxFromDp(
        keyForStore,
        keyForRemember,
        context,
        density,
        dpValue,
        configuration,
        dpQualifier,
        inverter,
        withinMaxRange,
        resetContentScale,
        maxRange,
        isRotate,
        with(density) { this@prwdpRotatePlainPx.toPx() }
    )
}


/**
 * 时尚单位的适配器 Pro
 *
 *
 */
@Composable
fun Int.prsdpMode(
    rotateValue: Number,
    uiModeType: UiModeType,
    dpQualifier: DpQualifier? = null,
    withinMaxRange: Boolean = false,
    resetContentScale: Boolean = false,
    maxRange: Float? = null
): Dp {
    // 计算 值
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // Here isRotate is a UI mode match from getCurrentUiModeType(). Orientation plays no part in
    // the choice, though the real landscape flag still enters the key.
    val isRotate = getCurrentUiModeType() == uiModeType
    // A null dpQualifier becomes SMALL_WIDTH on a match, and SMALL_WIDTH is forced on a mismatch.
    // For example, a match with HEIGHT keeps HEIGHT, while a mismatch with HEIGHT gives
    // SMALL_WIDTH.
    @Suppress("NAME_SHADOWING") val dpQualifier = if (isRotate) dpQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    // Example: 10.prsdpMode(14, type) computes from 14f only while the current mode equals type,
    // and from 10f otherwise.
    val dpValue = if (isRotate) rotateValue.toFloat() else this.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType: CalcType = CalcType.PERIMETER
    val valueType: ValueType = ValueType.DP
    val inverter = Inverter.DEFAULT
    val keyForStore = DimenCache.buildKey(dpValue, isLandscape, withinMaxRange, calcType, dpQualifier, inverter, resetContentScale, valueType, maxRange)
    // The stamp is built from configuration and context only. The mode result shapes only the
    // value and qualifier handed to the key and the call.
    val keyForRemember = layoutRememberStamp(configuration, context)

    // 调用
    return rememberPerimeterDp(
        keyForStore,
        keyForRemember,
        context,
        dpValue,
        configuration,
        dpQualifier,
        inverter,
        withinMaxRange,
        resetContentScale,
        maxRange
    )
}


/**
 * 时尚单位的适配器 Pro
 *
 *
 */
@Composable
fun Int.prsdpModePx(
    rotateValue: Number,
    uiModeType: UiModeType,
    dpQualifier: DpQualifier? = null,
    withinMaxRange: Boolean = false,
    resetContentScale: Boolean = false,
    maxRange: Float? = null
): Float {
    // 计算 值
    val configuration = LocalConfiguration.current
    // Pixel counterpart of Int.prsdpMode; density is read for the stamp and the pixel call.
    val context = LocalContext.current
    val density = LocalDensity.current

    val isRotate = getCurrentUiModeType() == uiModeType
    // Same shadowing and SMALL_WIDTH rules as Int.prsdpMode, so the pixel and dp results start
    // from the same value and qualifier.
    @Suppress("NAME_SHADOWING") val dpQualifier = if (isRotate) dpQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    val dpValue = if (isRotate) rotateValue.toFloat() else this.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType: CalcType = CalcType.PERIMETER
    val valueType: ValueType = ValueType.PX
    val inverter = Inverter.DEFAULT
    val keyForStore = DimenCache.buildKey(dpValue, isLandscape, withinMaxRange, calcType, dpQualifier, inverter, resetContentScale, valueType, maxRange)
    // The stamp wraps the layout stamp with density. The key differs from the dp variant only by
    // ValueType.PX.
    val keyForRemember = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    // 调用
    return rememberPerimeterPxFromDp(
        keyForStore,
        keyForRemember,
        context,
        density,
        dpValue,
        configuration,
        dpQualifier,
        inverter,
        withinMaxRange,
        resetContentScale,
        maxRange
    )
}

/**
 * Perimeter dp of the receiver, or of [value] when the current UI mode is [uiModeType].
 */
@Composable
fun Dp.prsdpMode(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    compute: Boolean = false,
    deviceInverseWidth: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // isReceiverDevice is true when the current UI mode type equals uiModeType; in that case value
    // replaces the receiver.
    val isReceiverDevice = getCurrentUiModeType() == uiModeType

    // A non-null qualifier is kept even on a mode mismatch, unlike Int.prsdpMode, which forces
    // SMALL_WIDTH there. A null becomes SMALL_WIDTH.
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // Example: 12.dp.prsdpMode(16, type) computes from 16f in the matching mode and from 12f
    // otherwise.
    val finalValue = if (isReceiverDevice) value.toFloat() else this.value

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // invert, compute and deviceInverseWidth fill the negate, cache and extraValue positions of
    // the key and of the call below.
    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, invert,
        DimenCache.CalcType.PERIMETER, finalQualifier, Inverter.DEFAULT, compute, DimenCache.ValueType.DP, deviceInverseWidth
    )

    val stamp = layoutRememberStamp(configuration, context)

    // The remembered call gets the usual ten leading arguments and no trailing pair.
    return rememberPerimeterDp(
        cacheKey, stamp, context, finalValue, configuration,
        finalQualifier, Inverter.DEFAULT, invert, compute, deviceInverseWidth
    )
}

/**
 * Pixel form of Dp.prsdpMode: same value and qualifier choice, ValueType.PX in the key, and
 * density in both the stamp and the call.
 */
@Composable
fun Dp.prsdpModePx(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    compute: Boolean = false,
    deviceInverseWidth: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isReceiverDevice = getCurrentUiModeType() == uiModeType

    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // The fallback value is the receiver's dp number, not its pixel size, so density enters only
    // through the call.
    val finalValue = if (isReceiverDevice) value.toFloat() else this.value

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, invert,
        DimenCache.CalcType.PERIMETER, finalQualifier, Inverter.DEFAULT, compute, DimenCache.ValueType.PX, deviceInverseWidth
    )

    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberPerimeterPxFromDp(
        cacheKey, stamp, context, density, finalValue, configuration,
        finalQualifier, Inverter.DEFAULT, invert, compute, deviceInverseWidth
    )
}

/**
 * The key always uses value and the resolved qualifier. The mode match and the receiver Dp go on
 * as the trailing pair.
 */
@Composable
fun Dp.prsdpModePlain(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    compute: Boolean = false,
    deviceInverseWidth: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isReceiverDevice = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // value is used whether or not the mode matches, so a mode flip alone leaves the key inputs
    // unchanged and only the trailing flag differs.
    val finalValue = value.toFloat()

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, invert,
        DimenCache.CalcType.PERIMETER, finalQualifier, Inverter.DEFAULT, compute, DimenCache.ValueType.DP, deviceInverseWidth
    )

    val stamp = layoutRememberStamp(configuration, context)

    // Trailing pair: isReceiverDevice and the receiver as a Dp.
    return rememberPerimeterDp(
        cacheKey, stamp, context, finalValue, configuration,
        finalQualifier, Inverter.DEFAULT, invert, compute, deviceInverseWidth, isReceiverDevice, this
    )
}

/**
 * Pixel form of Dp.prsdpModePlain; the receiver is converted to pixels for the trailing argument.
 */
@Composable
fun Dp.prsdpModePlainPx(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    compute: Boolean = false,
    deviceInverseWidth: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isReceiverDevice = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // value alone feeds the key, matching the dp Plain variant.
    val finalValue = value.toFloat()

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, invert,
        DimenCache.CalcType.PERIMETER, finalQualifier, Inverter.DEFAULT, compute, DimenCache.ValueType.PX, deviceInverseWidth
    )

    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    // The receiver is converted inside the argument list with the same density used for the stamp.
    return rememberPerimeterPxFromDp(
        cacheKey, stamp, context, density, finalValue, configuration,
        finalQualifier, Inverter.DEFAULT, invert, compute, deviceInverseWidth, isReceiverDevice,
        with(density) { this@prsdpModePlainPx.toPx() }
    )
}

/**
 * Height-based perimeter dp of the receiver, or of [value] when the current UI mode is [uiModeType].
 */
@Composable
fun Int.prhdpMode(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    compute: Boolean = false,
    deviceInverseWidth: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // Compared against getCurrentUiModeType() by equality, like the other mode helpers.
    val isReceiverDevice = getCurrentUiModeType() == uiModeType

    // Outside the matching UI mode the height qualifier is always used
    val finalQualifier = if (isReceiverDevice) qualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    // Example: 30.prhdpMode(40, type) computes from 40f with the given qualifier (or HEIGHT if
    // null) in the matching mode, and from 30f with HEIGHT otherwise.
    val finalValue = if (isReceiverDevice) value.toFloat() else this.toFloat()

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // invert, compute and deviceInverseWidth fill the negate, cache and extraValue positions.
    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, invert,
        DimenCache.CalcType.PERIMETER, finalQualifier, Inverter.DEFAULT, compute, DimenCache.ValueType.DP, deviceInverseWidth
    )

    val stamp = layoutRememberStamp(configuration, context)

    return rememberPerimeterDp(
        cacheKey, stamp, context, finalValue, configuration,
        finalQualifier, Inverter.DEFAULT, invert, compute, deviceInverseWidth
    )
}

/**
 * Pixel counterpart of Int.prhdpMode with the same HEIGHT rules.
 */
@Composable
fun Int.prhdpModePx(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    compute: Boolean = false,
    deviceInverseWidth: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isReceiverDevice = getCurrentUiModeType() == uiModeType

    // Same qualifier rule as the dp variant: the caller's qualifier counts only in the matching
    // mode.
    val finalQualifier = if (isReceiverDevice) qualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val finalValue = if (isReceiverDevice) value.toFloat() else this.toFloat()

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, invert,
        DimenCache.CalcType.PERIMETER, finalQualifier, Inverter.DEFAULT, compute, DimenCache.ValueType.PX, deviceInverseWidth
    )

    // Density-wrapped stamp, with ValueType.PX in the key above.
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberPerimeterPxFromDp(
        cacheKey, stamp, context, density, finalValue, configuration,
        finalQualifier, Inverter.DEFAULT, invert, compute, deviceInverseWidth
    )
}

/**
 * Height-based perimeter dp of the receiver, or of [value] when the current UI mode is [uiModeType].
 */
@Composable
fun Dp.prhdpMode(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    compute: Boolean = false,
    deviceInverseWidth: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isReceiverDevice = getCurrentUiModeType() == uiModeType
    // The Dp receiver keeps the caller's qualifier in both branches; only a null becomes HEIGHT.
    val finalQualifier = qualifier ?: DpQualifier.HEIGHT
    // Example: 30.dp.prhdpMode(40, type, DpQualifier.WIDTH) uses WIDTH with 40f on a match and
    // WIDTH with 30f otherwise.
    val finalValue = if (isReceiverDevice) value.toFloat() else this.value

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, invert,
        DimenCache.CalcType.PERIMETER, finalQualifier, Inverter.DEFAULT, compute, DimenCache.ValueType.DP, deviceInverseWidth
    )

    val stamp = layoutRememberStamp(configuration, context)

    return rememberPerimeterDp(
        cacheKey, stamp, context, finalValue, configuration,
        finalQualifier, Inverter.DEFAULT, invert, compute, deviceInverseWidth
    )
}

/**
 * Pixel form of Dp.prhdpMode with the same qualifier rule.
 */
@Composable
fun Dp.prhdpModePx(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    invert: Boolean = false,
    compute: Boolean = false,
    deviceInverseWidth: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isReceiverDevice = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.HEIGHT
    // The fallback is the receiver's dp number; conversion to pixels is left to the remembered
    // call.
    val finalValue = if (isReceiverDevice) value.toFloat() else this.value

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        finalValue, isLandscape, invert,
        DimenCache.CalcType.PERIMETER, finalQualifier, Inverter.DEFAULT, compute, DimenCache.ValueType.PX, deviceInverseWidth
    )

    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberPerimeterPxFromDp(
        cacheKey, stamp, context, density, finalValue, configuration,
        finalQualifier, Inverter.DEFAULT, invert, compute, deviceInverseWidth
    )
}

// Composable entry points that read the current configuration, context and density, decide
// the dp qualifier and orientation, and hand the resulting cache key to the remembered
// perimeter calculations.

@Composable
fun Dp.prhdpModePlain(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    clamp: Boolean = false,
    rounded: Boolean = false,
    limit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // shouldComputePerimeter is passed on only as the trailing flag; the value and the key use
    // number in every mode.
    val shouldComputePerimeter = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    // Example: 4.dp.prhdpModePlain(6, type) computes from 6f and passes the mode match together
    // with 4.dp.
    val numericValue = number.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        numericValue,
        isLandscape,
        clamp,
        DimenCache.CalcType.PERIMETER,
        resolvedQualifier,
        inverter,
        rounded,
        DimenCache.ValueType.DP,
        limit,
    )
    // The result is unwrapped with .value, so the caller gets a dp number as Float.
    return rememberPerimeterDp(
        cacheKey,
        layoutRememberStamp(configuration, context),
        context,
        numericValue,
        configuration,
        resolvedQualifier,
        inverter,
        clamp,
        rounded,
        limit,
        shouldComputePerimeter,
        this,
    ).value
}

/**
 * Pixel form of Dp.prhdpModePlain; the trailing pair is the mode match and the receiver in pixels.
 */
@Composable
fun Dp.prhdpModePlainPx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    clamp: Boolean = false,
    rounded: Boolean = false,
    limit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val shouldComputePerimeter = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val numericValue = number.toFloat()
    // The receiver is converted up front with the same density that is later wrapped into the
    // stamp.
    val fallbackPx = with(density) { this@prhdpModePlainPx.toPx() }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        numericValue,
        isLandscape,
        clamp,
        DimenCache.CalcType.PERIMETER,
        resolvedQualifier,
        inverter,
        rounded,
        DimenCache.ValueType.PX,
        limit,
    )
    // The named arguments to pxRememberStamp show that its parameters are layoutStamp and density,
    // in that order.
    return rememberPerimeterPxFromDp(
        cacheKey,
        pxRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density,
        ),
        context,
        density,
        numericValue,
        configuration,
        resolvedQualifier,
        inverter,
        clamp,
        rounded,
        limit,
        shouldComputePerimeter,
        fallbackPx,
    )
}

/**
 * Returns the dp number of the result through .value, not pixels; the qualifier defaults to WIDTH.
 */
@Composable
fun Int.prwdpMode(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    clamp: Boolean = false,
    rounded: Boolean = false,
    limit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val shouldComputePerimeter = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    // Example: 100.prwdpMode(140, type) computes from 140f in the matching mode and from 100f
    // otherwise.
    val numericValue = if (shouldComputePerimeter) number.toFloat() else this.toFloat()
    // A mismatch forces WIDTH even when a qualifier was given; resolvedQualifier is used only on a
    // match.
    val effectiveQualifier = if (shouldComputePerimeter) resolvedQualifier else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        numericValue,
        isLandscape,
        clamp,
        DimenCache.CalcType.PERIMETER,
        effectiveQualifier,
        inverter,
        rounded,
        DimenCache.ValueType.DP,
        limit,
    )
    return rememberPerimeterDp(
        cacheKey,
        layoutRememberStamp(configuration, context),
        context,
        numericValue,
        configuration,
        effectiveQualifier,
        inverter,
        clamp,
        rounded,
        limit,
    ).value
}

/**
 * Pixel counterpart of Int.prwdpMode, with the same WIDTH rules and the density-wrapped stamp.
 */
@Composable
fun Int.prwdpModePx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    clamp: Boolean = false,
    rounded: Boolean = false,
    limit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val shouldComputePerimeter = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    val numericValue = if (shouldComputePerimeter) number.toFloat() else this.toFloat()
    // Same forced WIDTH on a mismatch as the dp variant.
    val effectiveQualifier = if (shouldComputePerimeter) resolvedQualifier else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        numericValue,
        isLandscape,
        clamp,
        DimenCache.CalcType.PERIMETER,
        effectiveQualifier,
        inverter,
        rounded,
        DimenCache.ValueType.PX,
        limit,
    )
    return rememberPerimeterPxFromDp(
        cacheKey,
        pxRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density,
        ),
        context,
        density,
        numericValue,
        configuration,
        effectiveQualifier,
        inverter,
        clamp,
        rounded,
        limit,
    )
}

/**
 * The Dp receiver keeps the resolved qualifier in both branches and returns the dp number through
 * .value.
 */
@Composable
fun Dp.prwdpMode(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    clamp: Boolean = false,
    rounded: Boolean = false,
    limit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val shouldComputePerimeter = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    // Example: 100.dp.prwdpMode(140, type) computes from 140f on a match and from 100f otherwise.
    val numericValue = if (shouldComputePerimeter) number.toFloat() else this.value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        numericValue,
        isLandscape,
        clamp,
        DimenCache.CalcType.PERIMETER,
        resolvedQualifier,
        inverter,
        rounded,
        DimenCache.ValueType.DP,
        limit,
    )
    return rememberPerimeterDp(
        cacheKey,
        layoutRememberStamp(configuration, context),
        context,
        numericValue,
        configuration,
        resolvedQualifier,
        inverter,
        clamp,
        rounded,
        limit,
    ).value
}

/**
 * Pixel form of Dp.prwdpMode: same qualifier rule, with density in the stamp.
 */
@Composable
fun Dp.prwdpModePx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    clamp: Boolean = false,
    rounded: Boolean = false,
    limit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val shouldComputePerimeter = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    // The fallback is the receiver's dp number, converted later in the call.
    val numericValue = if (shouldComputePerimeter) number.toFloat() else this.value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        numericValue,
        isLandscape,
        clamp,
        DimenCache.CalcType.PERIMETER,
        resolvedQualifier,
        inverter,
        rounded,
        DimenCache.ValueType.PX,
        limit,
    )
    return rememberPerimeterPxFromDp(
        cacheKey,
        pxRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density,
        ),
        context,
        density,
        numericValue,
        configuration,
        resolvedQualifier,
        inverter,
        clamp,
        rounded,
        limit,
    )
}

/**
 * The key and the value always come from number. The mode match and the receiver Dp are the
 * trailing pair, and the result is unwrapped to a dp number.
 */
@Composable
fun Dp.prwdpModePlain(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    clamp: Boolean = false,
    rounded: Boolean = false,
    limit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Only a trailing flag here; it does not choose between number and the receiver.
    val shouldComputePerimeter = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    val numericValue = number.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        numericValue,
        isLandscape,
        clamp,
        DimenCache.CalcType.PERIMETER,
        resolvedQualifier,
        inverter,
        rounded,
        DimenCache.ValueType.DP,
        limit,
    )
    return rememberPerimeterDp(
        cacheKey,
        layoutRememberStamp(configuration, context),
        context,
        numericValue,
        configuration,
        resolvedQualifier,
        inverter,
        clamp,
        rounded,
        limit,
        shouldComputePerimeter,
        this,
    ).value
}

/**
 * Pixel form of Dp.prwdpModePlain; the trailing pair is the mode match and the receiver in pixels.
 */
@Composable
fun Dp.prwdpModePlainPx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    clamp: Boolean = false,
    rounded: Boolean = false,
    limit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val shouldComputePerimeter = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.WIDTH
    val numericValue = number.toFloat()
    // Converted before the key, so the same density object serves the trailing argument and the
    // stamp.
    val fallbackPx = with(density) { this@prwdpModePlainPx.toPx() }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        numericValue,
        isLandscape,
        clamp,
        DimenCache.CalcType.PERIMETER,
        resolvedQualifier,
        inverter,
        rounded,
        DimenCache.ValueType.PX,
        limit,
    )
    return rememberPerimeterPxFromDp(
        cacheKey,
        pxRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density,
        ),
        context,
        density,
        numericValue,
        configuration,
        resolvedQualifier,
        inverter,
        clamp,
        rounded,
        limit,
        shouldComputePerimeter,
        fallbackPx,
    )
}

/**
 * Perimeter-based dp of this value, or of [p80] (with [p30] as qualifier) once the value of
 * [qualifier] reaches [threshold].
 */
@Composable
@NonRestartableComposable
public fun Number.prsdpQualifier(
    p80: Number,
    qualifier: DpQualifier,
    threshold: Number,
    p30: DpQualifier? = null,
    returnInt: Boolean = false,
    isReverse: Boolean = false,
    baseScreenWidth: Float? = null
): Float {
    // @NonRestartableComposable gives this function no restart scope of its own, so it recomposes
    // only as part of its caller.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val valueOfQualifier = getQualifierValue(qualifier, configuration)
    // Inclusive threshold: with threshold 600, a qualifier value of 720 selects p80 and 480
    // selects the receiver.
    val useLargeValue = valueOfQualifier >= threshold.toFloat()
    val currentValueP = if (useLargeValue) p80.toFloat() else this.toFloat()
    // p30 applies only with the large value. Otherwise SMALL_WIDTH is forced, and a null p30 also
    // gives SMALL_WIDTH.
    val actualQualifier = if (useLargeValue) (p30 ?: DpQualifier.SMALL_WIDTH) else DpQualifier.SMALL_WIDTH

    val isLandscape = (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

    // returnInt and isReverse fill the negate and cache positions, and baseScreenWidth fills the
    // extraValue position, in both the key and the call.
    val key = DimenCache.buildKey(
        currentValueP,
        isLandscape,
        returnInt,
        DimenCache.CalcType.PERIMETER,
        actualQualifier,
        Inverter.DEFAULT,
        isReverse,
        DimenCache.ValueType.DP,
        baseScreenWidth
    )
    val layoutStamp = layoutRememberStamp(configuration, context)

    // .value unwraps the Dp to its dp number, which is why the declared return type is Float.
    return rememberPerimeterDp(
        key,
        layoutStamp,
        context,
        currentValueP,
        configuration,
        actualQualifier,
        Inverter.DEFAULT,
        returnInt,
        isReverse,
        baseScreenWidth,
    ).value
}

/** Density-stamped variant of [prsdpQualifier] — returns device pixels. */
@Composable
@NonRestartableComposable
public fun Number.prsdpQualifierPx(
    p80: Number,
    qualifier: DpQualifier,
    threshold: Number,
    p30: DpQualifier? = null,
    returnInt: Boolean = false,
    isReverse: Boolean = false,
    baseScreenWidth: Float? = null
): Float {
    // Pixel counterpart of Number.prsdpQualifier, also without its own restart scope.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueOfQualifier = getQualifierValue(qualifier, configuration)
    val useLargeValue = valueOfQualifier >= threshold.toFloat()
    val currentValueP = if (useLargeValue) p80.toFloat() else this.toFloat()
    // Same p30 rule as the dp variant.
    val actualQualifier = if (useLargeValue) (p30 ?: DpQualifier.SMALL_WIDTH) else DpQualifier.SMALL_WIDTH

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        currentValueP,
        isLandscape,
        returnInt,
        DimenCache.CalcType.PERIMETER,
        actualQualifier,
        Inverter.DEFAULT,
        isReverse,
        DimenCache.ValueType.PX,
        baseScreenWidth,
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    // Density wraps the layout stamp, and the key carries ValueType.PX.
    val stamp = pxRememberStamp(layoutStamp, density)

    return rememberPerimeterPxFromDp(
        key,
        stamp,
        context,
        density,
        currentValueP,
        configuration,
        actualQualifier,
        Inverter.DEFAULT,
        returnInt,
        isReverse,
        baseScreenWidth,
    )
}

/** Dp-receiver variant of [prsdpQualifier]; [p30] is used whenever it is set. */
@Composable
@NonRestartableComposable
public fun Dp.prsdpQualifier(
    p80: Number,
    qualifier: DpQualifier,
    threshold: Number,
    p30: DpQualifier? = null,
    returnInt: Boolean = false,
    isReverse: Boolean = false,
    baseScreenWidth: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val valueOfQualifier = getQualifierValue(qualifier, configuration)
    // Inclusive test: a qualifier value of 720 against threshold 600 selects p80, while 480 keeps
    // the receiver's dp number.
    val currentValueP = if (valueOfQualifier >= threshold.toFloat()) p80.toFloat() else this.value
    // A null p30 becomes SMALL_WIDTH in both branches.
    val actualQualifier = p30 ?: DpQualifier.SMALL_WIDTH

    val isLandscape = (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

    val key = DimenCache.buildKey(
        currentValueP,
        isLandscape,
        returnInt,
        DimenCache.CalcType.PERIMETER,
        actualQualifier,
        Inverter.DEFAULT,
        isReverse,
        DimenCache.ValueType.DP,
        baseScreenWidth
    )
    val layoutStamp = layoutRememberStamp(configuration, context)

    // The Dp result is unwrapped with .value into its dp number.
    return rememberPerimeterDp(
        key,
        layoutStamp,
        context,
        currentValueP,
        configuration,
        actualQualifier,
        Inverter.DEFAULT,
        returnInt,
        isReverse,
        baseScreenWidth,
    ).value
}

/** Dp-receiver variant of [prsdpQualifierPx] — returns device pixels. */
@Composable
@NonRestartableComposable
public fun Dp.prsdpQualifierPx(
    p80: Number,
    qualifier: DpQualifier,
    threshold: Number,
    p30: DpQualifier? = null,
    returnInt: Boolean = false,
    isReverse: Boolean = false,
    baseScreenWidth: Float? = null
): Float {
    // Pixel form of Dp.prsdpQualifier; density goes into the stamp and the call.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueOfQualifier = getQualifierValue(qualifier, configuration)
    // Same selection and p30 rule as the dp variant.
    val currentValueP = if (valueOfQualifier >= threshold.toFloat()) p80.toFloat() else this.value
    val actualQualifier = p30 ?: DpQualifier.SMALL_WIDTH

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        currentValueP,
        isLandscape,
        returnInt,
        DimenCache.CalcType.PERIMETER,
        actualQualifier,
        Inverter.DEFAULT,
        isReverse,
        DimenCache.ValueType.PX,
        baseScreenWidth,
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    val stamp = pxRememberStamp(layoutStamp, density)

    return rememberPerimeterPxFromDp(
        key,
        stamp,
        context,
        density,
        currentValueP,
        configuration,
        actualQualifier,
        Inverter.DEFAULT,
        returnInt,
        isReverse,
        baseScreenWidth,
    )
}

/**
 * Perimeter-based dp of [p80] when the value of [qualifier] reaches [threshold]; otherwise this
 * Dp is returned unchanged.
 */
@Composable
@NonRestartableComposable
public fun Dp.prsdpQualifierPlain(
    p80: Number,
    qualifier: DpQualifier,
    threshold: Number,
    p30: DpQualifier? = null,
    returnInt: Boolean = false,
    isReverse: Boolean = false,
    baseScreenWidth: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val valueOfQualifier = getQualifierValue(qualifier, configuration)
    // fallback is true when the qualifier value reaches threshold. It is not used to choose the
    // value.
    val fallback = valueOfQualifier >= threshold.toFloat()
    // The key and the value always use p80, so a change in the threshold result alone leaves the
    // key inputs unchanged.
    val currentValueP = p80.toFloat()
    val actualQualifier = p30 ?: DpQualifier.SMALL_WIDTH

    val isLandscape = (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

    val key = DimenCache.buildKey(
        currentValueP,
        isLandscape,
        returnInt,
        DimenCache.CalcType.PERIMETER,
        actualQualifier,
        Inverter.DEFAULT,
        isReverse,
        DimenCache.ValueType.DP,
        baseScreenWidth
    )
    val layoutStamp = layoutRememberStamp(configuration, context)

    // Trailing pair: the threshold result and the receiver Dp; .value then returns a dp number.
    return rememberPerimeterDp(
        key,
        layoutStamp,
        context,
        currentValueP,
        configuration,
        actualQualifier,
        Inverter.DEFAULT,
        returnInt,
        isReverse,
        baseScreenWidth,
        fallback,
        this,
    ).value
}

/** Density-stamped variant of [prsdpQualifierPlain] — returns device pixels. */
@Composable
@NonRestartableComposable
public fun Dp.prsdpQualifierPlainPx(
    p80: Number,
    qualifier: DpQualifier,
    threshold: Number,
    p30: DpQualifier? = null,
    returnInt: Boolean = false,
    isReverse: Boolean = false,
    baseScreenWidth: Float? = null
): Float {
    // Pixel form of Dp.prsdpQualifierPlain; the trailing pair is the threshold result and the
    // receiver in pixels.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueOfQualifier = getQualifierValue(qualifier, configuration)
    val fallback = valueOfQualifier >= threshold.toFloat()
    // p80 alone feeds the key and the computed value.
    val currentValueP = p80.toFloat()
    val actualQualifier = p30 ?: DpQualifier.SMALL_WIDTH

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        currentValueP,
        isLandscape,
        returnInt,
        DimenCache.CalcType.PERIMETER,
        actualQualifier,
        Inverter.DEFAULT,
        isReverse,
        DimenCache.ValueType.PX,
        baseScreenWidth,
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    val stamp = pxRememberStamp(layoutStamp, density)

    return rememberPerimeterPxFromDp(
        key,
        stamp,
        context,
        density,
        currentValueP,
        configuration,
        actualQualifier,
        Inverter.DEFAULT,
        returnInt,
        isReverse,
        baseScreenWidth,
        fallback,
        with(density) { this@prsdpQualifierPlainPx.toPx() },
    )
}

/** Height-based counterpart of [prsdpQualifier]. */
@Composable
@NonRestartableComposable
public fun Number.prhdpQualifier(
    p80: Number,
    qualifier: DpQualifier,
    threshold: Number,
    p30: DpQualifier? = null,
    returnInt: Boolean = false,
    isReverse: Boolean = false,
    baseScreenHeight: Float? = null
): Float {
    // Non-restartable height form: the same inclusive test and p80 selection as
    // Number.prsdpQualifier, with HEIGHT in place of SMALL_WIDTH.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val valueOfQualifier = getQualifierValue(qualifier, configuration)
    val useLargeValue = valueOfQualifier >= threshold.toFloat()
    val currentValueP = if (useLargeValue) p80.toFloat() else this.toFloat()
    // p30 applies only with the large value; otherwise, or when p30 is null, HEIGHT is used.
    val actualQualifier = if (useLargeValue) (p30 ?: DpQualifier.HEIGHT) else DpQualifier.HEIGHT

    val isLandscape = (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

    // baseScreenHeight fills the extraValue position that baseScreenWidth fills in prsdpQualifier.
    val key = DimenCache.buildKey(
        currentValueP,
        isLandscape,
        returnInt,
        DimenCache.CalcType.PERIMETER,
        actualQualifier,
        Inverter.DEFAULT,
        isReverse,
        DimenCache.ValueType.DP,
        baseScreenHeight
    )
    val layoutStamp = layoutRememberStamp(configuration, context)

    return rememberPerimeterDp(
        key,
        layoutStamp,
        context,
        currentValueP,
        configuration,
        actualQualifier,
        Inverter.DEFAULT,
        returnInt,
        isReverse,
        baseScreenHeight,
    ).value
}

/** Density-stamped variant of [prhdpQualifier] — returns device pixels. */
@Composable
@NonRestartableComposable
public fun Number.prhdpQualifierPx(
    p80: Number,
    qualifier: DpQualifier,
    threshold: Number,
    p30: DpQualifier? = null,
    returnInt: Boolean = false,
    isReverse: Boolean = false,
    baseScreenHeight: Float? = null
): Float {
    // Pixel form of Number.prhdpQualifier.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueOfQualifier = getQualifierValue(qualifier, configuration)
    val useLargeValue = valueOfQualifier >= threshold.toFloat()
    val currentValueP = if (useLargeValue) p80.toFloat() else this.toFloat()
    // Same HEIGHT rule as the dp variant.
    val actualQualifier = if (useLargeValue) (p30 ?: DpQualifier.HEIGHT) else DpQualifier.HEIGHT

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        currentValueP,
        isLandscape,
        returnInt,
        DimenCache.CalcType.PERIMETER,
        actualQualifier,
        Inverter.DEFAULT,
        isReverse,
        DimenCache.ValueType.PX,
        baseScreenHeight,
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    val stamp = pxRememberStamp(layoutStamp, density)

    return rememberPerimeterPxFromDp(
        key,
        stamp,
        context,
        density,
        currentValueP,
        configuration,
        actualQualifier,
        Inverter.DEFAULT,
        returnInt,
        isReverse,
        baseScreenHeight,
    )
}

/**
 * Orientation-aware dp dimension (qualifier branch → [largeValue]).
 */
@Composable
fun Dp.prhdpQualifier(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    mainAxis: DpQualifier? = null,
    negate: Boolean = false,
    cache: Boolean = false,
    extraValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val qualifierValue = getQualifierValue(qualifier, configuration)

    // Inclusive test: with threshold 600, a qualifier value of 600 selects largeValue and 599
    // keeps the receiver's dp number.
    val selectedRawValue = if (qualifierValue >= threshold.toFloat()) {
        largeValue.toFloat()
    } else {
        value
    }

    // mainAxis applies in both branches; a null becomes HEIGHT.
    val actualMainAxis = mainAxis ?: DpQualifier.HEIGHT
    val key = DimenCache.buildKey(
        selectedRawValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        negate,
        DimenCache.CalcType.PERIMETER,
        actualMainAxis,
        Inverter.DEFAULT,
        cache,
        DimenCache.ValueType.DP,
        extraValue
    )
    val stamp = layoutRememberStamp(configuration, context)
    // These named arguments mirror the positional calls elsewhere, so this is where the meaning of
    // each position can be read. The pair here is false with 0.dp.
    return rememberPerimeterDp(
        key = key,
        rememberStamp = stamp,
        context = context,
        rawValue = selectedRawValue,
        configuration = configuration,
        mainAxis = actualMainAxis,
        inverter = Inverter.DEFAULT,
        negate = negate,
        cache = cache,
        extraValue = extraValue,
        fallbackMeetsThreshold = false,
        fallbackRawValue = 0.dp
    ).value
}

/**
 * Orientation-aware dp dimension (qualifier branch → [largeValue]), emitted as pixels.
 */
@Composable
fun Dp.prhdpQualifierPx(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    mainAxis: DpQualifier? = null,
    negate: Boolean = false,
    cache: Boolean = false,
    extraValue: Float? = null
): Float {
    // Pixel form of Dp.prhdpQualifier.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    // Same selection as the dp variant.
    val selectedRawValue = if (qualifierValue >= threshold.toFloat()) {
        largeValue.toFloat()
    } else {
        value
    }
    // mainAxis ?: DpQualifier.HEIGHT is written twice, once for the key and once for the call, and
    // both must change together.
    return rememberPerimeterPxFromDp(
        key = DimenCache.buildKey(
            selectedRawValue,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            negate,
            DimenCache.CalcType.PERIMETER,
            mainAxis ?: DpQualifier.HEIGHT,
            Inverter.DEFAULT,
            cache,
            DimenCache.ValueType.PX,
            extraValue
        ),
        rememberStamp = pxRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density
        ),
        context = context,
        density = density,
        rawValue = selectedRawValue,
        configuration = configuration,
        mainAxis = mainAxis ?: DpQualifier.HEIGHT,
        inverter = Inverter.DEFAULT,
        negate = negate,
        cache = cache,
        extraValue = extraValue,
        fallbackMeetsThreshold = false,
        fallbackRawValue = 0f
    )
}

/**
 * Dp dimension computed from [largeValue]; the threshold result and the receiver
 * are handed on as the fallback.
 */
@Composable
fun Dp.prhdpQualifierPlain(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    mainAxis: DpQualifier? = null,
    negate: Boolean = false,
    cache: Boolean = false,
    extraValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // The receiver is kept as a Dp here; the pixel variant converts it with density before passing
    // it.
    val fallbackRawValue = this
    // Only the trailing flag depends on the threshold; largeValue feeds the key and the value
    // whatever the configuration.
    val fallbackMeetsThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val selectedRawValue = largeValue.toFloat()

    val actualMainAxis = mainAxis ?: DpQualifier.HEIGHT
    val key = DimenCache.buildKey(
        selectedRawValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        negate,
        DimenCache.CalcType.PERIMETER,
        actualMainAxis,
        Inverter.DEFAULT,
        cache,
        DimenCache.ValueType.DP,
        extraValue
    )
    val stamp = layoutRememberStamp(configuration, context)
    // Named arguments again show each position; fallbackMeetsThreshold and fallbackRawValue carry
    // the threshold result and the receiver.
    return rememberPerimeterDp(
        key = key,
        rememberStamp = stamp,
        context = context,
        rawValue = selectedRawValue,
        configuration = configuration,
        mainAxis = actualMainAxis,
        inverter = Inverter.DEFAULT,
        negate = negate,
        cache = cache,
        extraValue = extraValue,
        fallbackMeetsThreshold = fallbackMeetsThreshold,
        fallbackRawValue = fallbackRawValue
    ).value
}

/**
 * Dp dimension computed from [largeValue]; the threshold result and the receiver
 * are handed on as the fallback, emitted as pixels.
 */
@Composable
fun Dp.prhdpQualifierPlainPx(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    mainAxis: DpQualifier? = null,
    negate: Boolean = false,
    cache: Boolean = false,
    extraValue: Float? = null
): Float {
    // Pixel form of Dp.prhdpQualifierPlain.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val fallbackRawValue = this
    val fallbackMeetsThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val selectedRawValue = largeValue.toFloat()
    // fallbackRawValue is converted to pixels at the call, while the key uses largeValue.
    return rememberPerimeterPxFromDp(
        key = DimenCache.buildKey(
            selectedRawValue,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            negate,
            DimenCache.CalcType.PERIMETER,
            mainAxis ?: DpQualifier.HEIGHT,
            Inverter.DEFAULT,
            cache,
            DimenCache.ValueType.PX,
            extraValue
        ),
        rememberStamp = pxRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density
        ),
        context = context,
        density = density,
        rawValue = selectedRawValue,
        configuration = configuration,
        mainAxis = mainAxis ?: DpQualifier.HEIGHT,
        inverter = Inverter.DEFAULT,
        negate = negate,
        cache = cache,
        extraValue = extraValue,
        fallbackMeetsThreshold = fallbackMeetsThreshold,
        fallbackRawValue = with(density) { fallbackRawValue.toPx() }
    )
}

/**
 * Orientation-aware dp dimension (qualifier branch → [largeValue]).
 */
@Composable
fun Number.prwdpQualifier(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    mainAxis: DpQualifier? = null,
    negate: Boolean = false,
    cache: Boolean = false,
    extraValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    // This local only selects the value and main axis here; the call below passes false as
    // fallbackMeetsThreshold.
    val fallbackMeetsThreshold = qualifierValue >= threshold.toFloat()

    // Example: 16.prwdpQualifier(24, qualifier, 600) computes from 24f when the qualifier value is
    // at least 600, and from 16f otherwise.
    val selectedRawValue = if (fallbackMeetsThreshold) {
        largeValue.toFloat()
    } else {
        toFloat()
    }

    // The custom main axis only applies when the threshold is met.
    val actualMainAxis =
        if (fallbackMeetsThreshold && mainAxis != null) {
            mainAxis
        } else {
            DpQualifier.WIDTH
        }
    val key = DimenCache.buildKey(
        selectedRawValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        negate,
        DimenCache.CalcType.PERIMETER,
        actualMainAxis,
        Inverter.DEFAULT,
        cache,
        DimenCache.ValueType.DP,
        extraValue
    )
    val stamp = layoutRememberStamp(configuration, context)
    // .value returns the dp number of the result.
    return rememberPerimeterDp(
        key = key,
        rememberStamp = stamp,
        context = context,
        rawValue = selectedRawValue,
        configuration = configuration,
        mainAxis = actualMainAxis,
        inverter = Inverter.DEFAULT,
        negate = negate,
        cache = cache,
        extraValue = extraValue,
        fallbackMeetsThreshold = false,
        fallbackRawValue = 0.dp
    ).value
}

/**
 * Orientation-aware dp dimension (qualifier branch → [largeValue]), emitted as pixels.
 */
@Composable
fun Number.prwdpQualifierPx(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    mainAxis: DpQualifier? = null,
    negate: Boolean = false,
    cache: Boolean = false,
    extraValue: Float? = null
): Float {
    // Pixel form of Number.prwdpQualifier.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val fallbackMeetsThreshold = qualifierValue >= threshold.toFloat()
    val selectedRawValue = if (fallbackMeetsThreshold) {
        largeValue.toFloat()
    } else {
        toFloat()
    }
    // The main-axis expression appears twice, once for the key and once for the call, and both
    // must stay identical.
    return rememberPerimeterPxFromDp(
        key = DimenCache.buildKey(
            selectedRawValue,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            negate,
            DimenCache.CalcType.PERIMETER,
            if (fallbackMeetsThreshold && mainAxis != null) mainAxis else DpQualifier.WIDTH,
            Inverter.DEFAULT,
            cache,
            DimenCache.ValueType.PX,
            extraValue
        ),
        rememberStamp = pxRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density
        ),
        context = context,
        density = density,
        rawValue = selectedRawValue,
        configuration = configuration,
        mainAxis = if (fallbackMeetsThreshold && mainAxis != null) mainAxis else DpQualifier.WIDTH,
        inverter = Inverter.DEFAULT,
        negate = negate,
        cache = cache,
        extraValue = extraValue,
        fallbackMeetsThreshold = false,
        fallbackRawValue = 0f
    )
}

/**
 * Orientation-aware dp dimension (qualifier branch → [largeValue]).
 */
@Composable
fun Dp.prwdpQualifier(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    mainAxis: DpQualifier? = null,
    negate: Boolean = false,
    cache: Boolean = false,
    extraValue: Float? = null
): Float {
    // Dp receiver version: unlike the Number form, a non-null mainAxis applies whether or not the
    // threshold is met.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val qualifierValue = getQualifierValue(qualifier, configuration)

    // Example: 16.dp.prwdpQualifier(24, qualifier, 600) computes from 24f at a qualifier value of
    // 600 or more, and from 16f below it.
    val selectedRawValue = if (qualifierValue >= threshold.toFloat()) {
        largeValue.toFloat()
    } else {
        value
    }

    val actualMainAxis = mainAxis ?: DpQualifier.WIDTH
    val key = DimenCache.buildKey(
        selectedRawValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        negate,
        DimenCache.CalcType.PERIMETER,
        actualMainAxis,
        Inverter.DEFAULT,
        cache,
        DimenCache.ValueType.DP,
        extraValue
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberPerimeterDp(
        key = key,
        rememberStamp = stamp,
        context = context,
        rawValue = selectedRawValue,
        configuration = configuration,
        mainAxis = actualMainAxis,
        inverter = Inverter.DEFAULT,
        negate = negate,
        cache = cache,
        extraValue = extraValue,
        fallbackMeetsThreshold = false,
        fallbackRawValue = 0.dp
    ).value
}

/**
 * Orientation-aware dp dimension (qualifier branch → [largeValue]), emitted as pixels.
 */
@Composable
fun Dp.prwdpQualifierPx(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    mainAxis: DpQualifier? = null,
    negate: Boolean = false,
    cache: Boolean = false,
    extraValue: Float? = null
): Float {
    // Pixel form of Dp.prwdpQualifier.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val selectedRawValue = if (qualifierValue >= threshold.toFloat()) {
        largeValue.toFloat()
    } else {
        value
    }
    // mainAxis ?: DpQualifier.WIDTH appears twice and must stay identical.
    return rememberPerimeterPxFromDp(
        key = DimenCache.buildKey(
            selectedRawValue,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            negate,
            DimenCache.CalcType.PERIMETER,
            mainAxis ?: DpQualifier.WIDTH,
            Inverter.DEFAULT,
            cache,
            DimenCache.ValueType.PX,
            extraValue
        ),
        rememberStamp = pxRememberStamp(
            layoutStamp = layoutRememberStamp(configuration, context),
            density = density
        ),
        context = context,
        density = density,
        rawValue = selectedRawValue,
        configuration = configuration,
        mainAxis = mainAxis ?: DpQualifier.WIDTH,
        inverter = Inverter.DEFAULT,
        negate = negate,
        cache = cache,
        extraValue = extraValue,
        fallbackMeetsThreshold = false,
        fallbackRawValue = 0f
    )
}

// The receiver is the fallback used when the qualifier threshold is not met.
@Composable
fun Dp.prwdpQualifierPlain(
    value: Number, qualifier: DpQualifier, threshold: Number,
    calcQualifier: DpQualifier? = null,
    flipped: Boolean = false, exact: Boolean = false, extra: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // The threshold result travels only as the trailing flag; value feeds the key and the
    // computation in every case.
    val shouldUseValue = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val calculatedQualifier = calcQualifier ?: DpQualifier.WIDTH
    // buildKey mixes named and positional arguments. Kotlin accepts this only while each named
    // argument stays in its declared position, so moving isLandscape, calcType, qualifier or
    // valueType breaks the call.
    return rememberPerimeterDp(
        DimenCache.buildKey(
            value.toFloat(),
            isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            flipped, calcType = DimenCache.CalcType.PERIMETER,
            qualifier = calculatedQualifier, Inverter.DEFAULT, exact,
            valueType = DimenCache.ValueType.DP, extra
        ), layoutRememberStamp(configuration, context), context, value.toFloat(), configuration,
        calculatedQualifier, Inverter.DEFAULT, flipped, exact, extra, shouldUseValue, this
    ).value
}

/**
 * Pixel form of Dp.prwdpQualifierPlain; the trailing pair is the threshold result and the receiver
 * in pixels.
 */
@Composable
fun Dp.prwdpQualifierPlainPx(
    value: Number, qualifier: DpQualifier, threshold: Number,
    calcQualifier: DpQualifier? = null,
    flipped: Boolean = false, exact: Boolean = false, extra: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val shouldUseValue = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val calculatedQualifier = calcQualifier ?: DpQualifier.WIDTH

    // Same mixed named and positional buildKey call as the dp variant, with ValueType.PX.
    return rememberPerimeterPxFromDp(
        DimenCache.buildKey(
            value.toFloat(),
            isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            flipped, calcType = DimenCache.CalcType.PERIMETER,
            qualifier = calculatedQualifier, Inverter.DEFAULT, exact,
            valueType = DimenCache.ValueType.PX, extra
        ), pxRememberStamp(layoutRememberStamp(configuration, context), density), context, density, value.toFloat(),
        configuration, calculatedQualifier, Inverter.DEFAULT, flipped, exact, extra, shouldUseValue,
        with(density) { this@prwdpQualifierPlainPx.toPx() }
    )
}

// Uses altValue only when both the UI mode and the qualifier threshold match; otherwise the receiver.
@Composable
fun Number.prsdpScreen(
    altValue: Number, type: UiModeType,
    qualifier: DpQualifier, threshold: Number, calcQualifier: DpQualifier? = null,
    flipped: Boolean = false, exact: Boolean = false, extra: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // The mode is read through getCurrentUiModeType() and the qualifier value from the
    // configuration; both are evaluated before the &&.
    val isCurrentUiMode = getCurrentUiModeType() == type
    val meetsQualifierThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUseAlt = isCurrentUiMode && meetsQualifierThreshold

    // value is a Number here, either altValue or the receiver, and is converted with toFloat at
    // each use below.
    val value = if (shouldUseAlt) altValue else this
    // calcQualifier counts only when the alternate value is chosen; otherwise SMALL_WIDTH is used.
    // For example, a mode match below threshold ignores calcQualifier.
    val calculatedQualifier =
        if (shouldUseAlt && calcQualifier != null) calcQualifier else DpQualifier.SMALL_WIDTH
    // The trailing pair is false with 0.dp, because the choice is already made above.
    return rememberPerimeterDp(
        DimenCache.buildKey(
            value.toFloat(), isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            flipped, calcType = DimenCache.CalcType.PERIMETER, qualifier = calculatedQualifier, Inverter.DEFAULT, exact,
            valueType = DimenCache.ValueType.DP, extra
        ),
        layoutRememberStamp(configuration, context), context, value.toFloat(), configuration,
        calculatedQualifier, Inverter.DEFAULT, flipped, exact, extra, false, 0.dp
    ).value
}

/**
 * Pixel form of Number.prsdpScreen.
 */
@Composable
fun Number.prsdpScreenPx(
    altValue: Number, type: UiModeType,
    qualifier: DpQualifier, threshold: Number, calcQualifier: DpQualifier? = null,
    flipped: Boolean = false, exact: Boolean = false, extra: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isCurrentUiMode = getCurrentUiModeType() == type
    val meetsQualifierThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUseAlt = isCurrentUiMode && meetsQualifierThreshold

    val value = if (shouldUseAlt) altValue else this
    // Same calcQualifier rule as the dp variant.
    val calculatedQualifier =
        if (shouldUseAlt && calcQualifier != null) calcQualifier else DpQualifier.SMALL_WIDTH
    return rememberPerimeterPxFromDp(
        DimenCache.buildKey(
            value.toFloat(), isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            flipped, calcType = DimenCache.CalcType.PERIMETER, qualifier = calculatedQualifier, Inverter.DEFAULT, exact,
            valueType = DimenCache.ValueType.PX, extra
        ), pxRememberStamp(layoutRememberStamp(configuration, context), density), context, density, value.toFloat(),
        configuration,
        calculatedQualifier, Inverter.DEFAULT, flipped, exact, extra, false, 0f
    )
}

/**
 * Dp receiver version: value is already a Float, and calcQualifier applies in both branches, with
 * SMALL_WIDTH for null.
 */
@Composable
fun Dp.prsdpScreen(
    altValue: Number, type: UiModeType,
    qualifier: DpQualifier, threshold: Number, calcQualifier: DpQualifier? = null,
    flipped: Boolean = false, exact: Boolean = false, extra: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isCurrentUiMode = getCurrentUiModeType() == type
    val meetsQualifierThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUseAlt = isCurrentUiMode && meetsQualifierThreshold

    // Example: 10.dp.prsdpScreen(14, type, qualifier, 600) computes from 14f only when the mode
    // matches and the qualifier value is at least 600, and from 10f otherwise.
    val value = if (shouldUseAlt) altValue.toFloat() else this.value
    val calculatedQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH
    return rememberPerimeterDp(
        DimenCache.buildKey(
            value.toFloat(), isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            flipped, calcType = DimenCache.CalcType.PERIMETER, qualifier = calculatedQualifier, Inverter.DEFAULT, exact,
            valueType = DimenCache.ValueType.DP, extra
        ),
        layoutRememberStamp(configuration, context), context, value.toFloat(), configuration,
        calculatedQualifier, Inverter.DEFAULT, flipped, exact, extra, false, 0.dp
    ).value
}

/**
 * Pixel form of Dp.prsdpScreen.
 */
@Composable
fun Dp.prsdpScreenPx(
    altValue: Number, type: UiModeType,
    qualifier: DpQualifier, threshold: Number, calcQualifier: DpQualifier? = null,
    flipped: Boolean = false, exact: Boolean = false, extra: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isCurrentUiMode = getCurrentUiModeType() == type
    val meetsQualifierThreshold = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUseAlt = isCurrentUiMode && meetsQualifierThreshold
    val value = if (shouldUseAlt) altValue.toFloat() else this.value

    // calcQualifier is kept in both branches, as in the dp variant.
    val calculatedQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH

    return rememberPerimeterPxFromDp(
        DimenCache.buildKey(
            value.toFloat(),
            isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            flipped, calcType = DimenCache.CalcType.PERIMETER,
            qualifier = calculatedQualifier, Inverter.DEFAULT, exact,
            valueType = DimenCache.ValueType.PX, extra
        ), pxRememberStamp(layoutRememberStamp(configuration, context), density), context, density,
        value.toFloat(), configuration, calculatedQualifier, Inverter.DEFAULT,
        flipped, exact, extra, false, 0f
    )
}

/**
 * value always feeds the key and the computation; the combined mode-and-threshold result and the
 * receiver form the trailing pair.
 */
@Composable
fun Dp.prsdpScreenPlain(
    value: Number,
    type: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    flipped: Boolean = false,
    exact: Boolean = false,
    extra: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val isCurrentUiMode = getCurrentUiModeType() == type
    val meetsQualifierThreshold =
        getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val shouldUseValue = isCurrentUiMode && meetsQualifierThreshold

    val finalDpValue = value.toFloat()
    val calculatedQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH
    // This key is built with CalcType.PERIMETER like every other key here.
    val percentKey = DimenCache.buildKey(
        finalDpValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flipped,
        calcType = DimenCache.CalcType.PERIMETER,
        qualifier = calculatedQualifier,
        Inverter.DEFAULT,
        exact,
        valueType = DimenCache.ValueType.DP,
        extra
    )

    // The trailing pair is shouldUseValue and the receiver Dp; .value returns a dp number.
    return rememberPerimeterDp(
        percentKey, layoutRememberStamp(configuration, context), context, finalDpValue, configuration,
        calculatedQualifier, Inverter.DEFAULT,
        flipped, exact, extra, shouldUseValue, this
    ).value
}

/**
 * 周长适配(像素值)，plain 版本：始终以 anotherDp 计算，并传入是否满足条件及本 Dp 的像素值 */
@Composable
fun Dp.prsdpScreenPlainPx(
    anotherDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    extraKey: Float? = null
): Float {
    /* 状态信息 */
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    // isUi is the mode match and isDpOk is the inclusive threshold test; together they feed only
    // the trailing flag.
    val isUi = getCurrentUiModeType() == uiModeType
    val isDpOk = getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    /* 计算条件 */
    val shouldAdaptAndSurpassQualifier = isUi && isDpOk
    val originValue = anotherDp.toFloat()
    // SMALL_WIDTH, PERIMETER, DEFAULT and PX here are the statically imported enum entries, the
    // same values written with type prefixes elsewhere.
    val actualValueQualifier = valueQualifier ?: SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = PERIMETER
    val inverter = DEFAULT

    /* 缓存 Key */
    val requestKey =
        DimenCache.buildKey(
            originValue, isLandscape = isLandscape, isInverted,
            calcType = calcType,
            actualValueQualifier, inverter = inverter, isCached,
            valueType = PX, extraKey
        )
    /* 状态1：状态母体 */
    val rememberStamp = layoutRememberStamp(configuration, ctx)
    // --- 缓存stamp ---
    val densityStamp = pxRememberStamp(rememberStamp, density)

    /* [Step1] 记忆化启动模式计算 */
    return rememberPerimeterPxFromDp(
        requestKey, densityStamp, ctx, density,
        originValue, configuration, actualValueQualifier, inverter, isInverted, isCached,
        extraKey, shouldAdaptAndSurpassQualifier, with(density) { this@prsdpScreenPlainPx.toPx() },
    )
}



/* [Step1-Composable]-step1*/
@Composable
fun Number.prhdpScreen(
    anotherDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    extraKey: Float? = null

): Float {
    /* 状态信息 */
    val ctx = LocalContext.current
    val configuration = LocalConfiguration.current
    val isUi = getCurrentUiModeType() == uiModeType
    // Inclusive test against threshold, converted with toFloat.
    val isDpOk = getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    /* 计算条件 */
    val shouldAdaptAndSurpassQualifier = isUi && isDpOk
    val originValue = this.toFloat() // 可能是原始值，也可能是适配后的期望值
    // Example: 8.prhdpScreen(12, type, qualifier, 600) computes from 12f with valueQualifier (or
    // HEIGHT if null) only when both conditions hold; otherwise it computes from 8f with HEIGHT.
    val seedDpValue = if (shouldAdaptAndSurpassQualifier) anotherDp.toFloat() else originValue
    // 不满足条件时固定使用 HEIGHT
    val actualValueQualifier = if (shouldAdaptAndSurpassQualifier) valueQualifier ?: HEIGHT else HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = PERIMETER
    val inverter = DEFAULT

    /* 缓存 Key */
    val requestKey =
        DimenCache.buildKey(
            seedDpValue, isLandscape = isLandscape, isInverted,
            calcType = calcType,
            actualValueQualifier, inverter = inverter, isCached,
            valueType = DP, extraKey
        )
    /* 状态1：状态母体 */
    val rememberStamp = layoutRememberStamp(configuration, ctx)

    /* [Step1] 记忆化启动模式计算 */
    return rememberPerimeterDp(
        requestKey, rememberStamp, ctx, seedDpValue,
        configuration, actualValueQualifier, inverter, isInverted, isCached, extraKey
    ).value
}



/* [Step1-Composable]-step1*/
@Composable
fun Number.prhdpScreenPx(
    anotherDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    extraKey: Float? = null

): Float {
    /* 状态信息 */
    val ctx = LocalContext.current
    // Pixel form of Number.prhdpScreen; density is read for the wrapped stamp and the call.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUi = getCurrentUiModeType() == uiModeType
    val isDpOk = getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    /* 计算条件 */
    val shouldAdaptAndSurpassQualifier = isUi && isDpOk
    val originValue = this.toFloat() // 可能是原始值，也可能是适配后的期望值
    // Same value and HEIGHT rules as the dp variant.
    val seedDpValue = if (shouldAdaptAndSurpassQualifier) anotherDp.toFloat() else originValue
    // 不满足条件时固定使用 HEIGHT
    val actualValueQualifier = if (shouldAdaptAndSurpassQualifier) valueQualifier ?: HEIGHT else HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = PERIMETER
    val inverter = DEFAULT

    /* 缓存 Key */
    val requestKey =
        DimenCache.buildKey(
            seedDpValue, isLandscape = isLandscape, isInverted,
            calcType = calcType,
            actualValueQualifier, inverter = inverter, isCached,
            valueType = PX, extraKey
        )
    /* 状态1：状态母体 */
    val rememberStamp = layoutRememberStamp(configuration, ctx)
    // --- 缓存stamp ---
    val densityStamp = pxRememberStamp(rememberStamp, density)
    /* [Step1] 记忆化启动模式计算 */
    return rememberPerimeterPxFromDp(
        requestKey, densityStamp, ctx, density,
        seedDpValue, configuration, actualValueQualifier, inverter, isInverted, isCached, extraKey
    )
}


/* [Step1-Composable]-step1*/
@Composable
fun Dp.prhdpScreen(
    anotherDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    extraKey: Float? = null

): Float {
    /* 状态信息 */
    val ctx = LocalContext.current
    val configuration = LocalConfiguration.current
    val isUi = getCurrentUiModeType() == uiModeType
    val isDpOk = getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    /* 计算条件 */
    val shouldAdaptAndSurpassQualifier = isUi && isDpOk
    val originValue = this.value // 可能是原始值，也可能是适配后的期望值
    // Example: 8.dp.prhdpScreen(12, type, qualifier, 600) computes from 12f when both conditions
    // hold, and from 8f otherwise.
    val seedDpValue = if (shouldAdaptAndSurpassQualifier) anotherDp.toFloat() else originValue
    // valueQualifier is kept in both branches, unlike the Number receiver, which forces HEIGHT on
    // a miss.
    val actualValueQualifier = valueQualifier ?: HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = PERIMETER
    val inverter = DEFAULT

    /* 缓存 Key */
    val requestKey =
        DimenCache.buildKey(
            seedDpValue, isLandscape = isLandscape, isInverted,
            calcType = calcType,
            actualValueQualifier, inverter = inverter, isCached,
            valueType = DP, extraKey
        )
    /* 状态1：状态母体 */
    val rememberStamp = layoutRememberStamp(configuration, ctx)

    /* [Step1] 记忆化启动模式计算 */
    return rememberPerimeterDp(
        requestKey, rememberStamp, ctx, seedDpValue,
        configuration, actualValueQualifier, inverter, isInverted, isCached, extraKey
    ).value
}


/* [Step1-Composable]-step1*/
@Composable
fun Dp.prhdpScreenPx(
    anotherDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    extraKey: Float? = null

): Float {
    /* 状态信息 */
    val ctx = LocalContext.current
    // Pixel form of Dp.prhdpScreen.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUi = getCurrentUiModeType() == uiModeType
    val isDpOk = getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    /* 计算条件 */
    val shouldAdaptAndSurpassQualifier = isUi && isDpOk
    val originValue = this.value // 可能是原始值，也可能是适配后的期望值
    // The receiver's dp number is the fallback; density enters only through the stamp and the
    // call.
    val seedDpValue = if (shouldAdaptAndSurpassQualifier) anotherDp.toFloat() else originValue
    val actualValueQualifier = valueQualifier ?: HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = PERIMETER
    val inverter = DEFAULT

    /* 缓存 Key */
    val requestKey =
        DimenCache.buildKey(
            seedDpValue, isLandscape = isLandscape, isInverted,
            calcType = calcType,
            actualValueQualifier, inverter = inverter, isCached,
            valueType = PX, extraKey
        )
    /* 状态1：状态母体 */
    val rememberStamp = layoutRememberStamp(configuration, ctx)
    // --- 缓存stamp ---
    val densityStamp = pxRememberStamp(rememberStamp, density)

    /* [Step1] 记忆化启动模式计算 */
    return rememberPerimeterPxFromDp(
        requestKey, densityStamp, ctx, density,
        seedDpValue, configuration, actualValueQualifier, inverter, isInverted, isCached, extraKey
    )
}

/* [Step1-Composable]-step1*/
/**
 * plain 版本：始终以 anotherDp 计算，并传入是否满足条件及本 Dp 值 */
@Composable
fun Dp.prhdpScreenPlain(
    anotherDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    extraKey: Float? = null

): Float {
    /* 状态信息 */
    val ctx = LocalContext.current
    val configuration = LocalConfiguration.current
    val isUi = getCurrentUiModeType() == uiModeType
    val isDpOk = getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    /* 计算条件 */
    val shouldAdaptAndSurpassQualifier = isUi && isDpOk
    // anotherDp always feeds the key; the combined result travels only as the trailing flag, next
    // to the receiver.
    val seedDpValue = anotherDp.toFloat()
    val actualValueQualifier = valueQualifier ?: HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = PERIMETER
    val inverter = DEFAULT

    /* 缓存 Key */
    val requestKey =
        DimenCache.buildKey(
            seedDpValue, isLandscape = isLandscape, isInverted,
            calcType = calcType,
            actualValueQualifier, inverter = inverter, isCached,
            valueType = DP, extraKey
        )
    /* 状态1：状态母体 */
    val rememberStamp = layoutRememberStamp(configuration, ctx)

    /* [Step1] 记忆化启动模式计算 */
    return rememberPerimeterDp(
        requestKey, rememberStamp, ctx, seedDpValue,
        configuration, actualValueQualifier, inverter, isInverted, isCached, extraKey,
        shouldAdaptAndSurpassQualifier, this
    ).value
}



/* [Step1-Composable]-step1*/
@Composable
fun Dp.prhdpScreenPlainPx(
    anotherDp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    isInverted: Boolean = false,
    isCached: Boolean = false,
    extraKey: Float? = null

): Float {
    /* 状态信息 */
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val isUi = getCurrentUiModeType() == uiModeType
    val isDpOk = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    /* 计算条件 */
    val shouldAdaptAndSurpassQualifier = isUi && isDpOk
    // anotherDp alone feeds the key; the receiver reaches the call only as its pixel size.
    val seedDpValue = anotherDp.toFloat()
    val actualValueQualifier = valueQualifier ?: HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = PERIMETER
    val inverter = DEFAULT
    /* 缓存 Key */
    val requestKey =
        DimenCache.buildKey(
            seedDpValue, isLandscape = isLandscape, isInverted,
            calcType = calcType,
            actualValueQualifier, inverter = inverter, isCached,
            valueType = PX, extraKey
        )
    /* 状态1：状态母体 */
    val rememberStamp = layoutRememberStamp(configuration, ctx)
    // --- 缓存stamp ---
    val densityStamp = pxRememberStamp(rememberStamp, density)
    /* [Step1] 记忆化启动模式计算 */
    return rememberPerimeterPxFromDp(
        requestKey, densityStamp, ctx, density,
        seedDpValue, configuration, actualValueQualifier, inverter, isInverted, isCached, extraKey,
        shouldAdaptAndSurpassQualifier, with(density) { this@prhdpScreenPlainPx.toPx() }
    )
}

// Uses relativeSize and relativeQualifier only when the UI mode matches and the
// screen qualifier reaches thresholdValue; otherwise value with the WIDTH qualifier.
@Composable
fun prwdpScreen(
    value: Number,
    relativeSize: Number,
    modeType: UiModeType,
    qualifier: DpQualifier,
    thresholdValue: Number,
    relativeQualifier: DpQualifier? = null,
    preferMaxSize: Boolean = false,
    ignoreStatusBar: Boolean = false,
    mobile: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // currentUiModeType is read as a property imported from the core package, where the other mode
    // checks call getCurrentUiModeType().
    val modeMatches = currentUiModeType == modeType
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= thresholdValue.toFloat()
    val useRelative = modeMatches && qualifierMatches
    // Example: prwdpScreen(100, 140, type, qualifier, 600) computes from 140f when both conditions
    // hold, and from 100f otherwise.
    val dpValue = if (useRelative) relativeSize.toFloat() else value.toFloat()
    // relativeQualifier counts only on the relative branch; a null one or a miss gives WIDTH.
    val finalQualifier = if (!useRelative || relativeQualifier == null) DpQualifier.WIDTH else relativeQualifier
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.PERIMETER
    val inverter = Inverter.DEFAULT
    // preferMaxSize, ignoreStatusBar and mobile fill the negate, cache and extraValue positions of
    // the key and the call.
    return rememberPerimeterDp(
        DimenCache.buildKey(
            dpValue, isLandscape, preferMaxSize, calcType, finalQualifier, inverter, ignoreStatusBar,
            ValueType.DP, mobile
        ),
        layoutRememberStamp(configuration, context),
        context,
        dpValue,
        configuration,
        finalQualifier,
        inverter,
        preferMaxSize,
        ignoreStatusBar,
        mobile
    ).value
}

/**
 * [ValueType.PX]
 */
@Composable
fun prwdpScreenPx(
    value: Number,
    relativeSize: Number,
    modeType: UiModeType,
    qualifier: DpQualifier,
    thresholdValue: Number,
    relativeQualifier: DpQualifier? = null,
    preferMaxSize: Boolean = false,
    ignoreStatusBar: Boolean = false,
    mobile: Float? = null,
): Float {
    // Pixel form of prwdpScreen; density is read for the wrapped stamp and the call.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val modeMatches = currentUiModeType == modeType
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= thresholdValue.toFloat()
    val useRelative = modeMatches && qualifierMatches
    // Same selection and WIDTH rule as the Number-value overload.
    val dpValue = if (useRelative) relativeSize.toFloat() else value.toFloat()
    val finalQualifier = if (!useRelative || relativeQualifier == null) DpQualifier.WIDTH else relativeQualifier
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.PERIMETER
    val inverter = Inverter.DEFAULT
    return rememberPerimeterPxFromDp(
        DimenCache.buildKey(
            dpValue, isLandscape, preferMaxSize, calcType, finalQualifier, inverter, ignoreStatusBar,
            ValueType.PX, mobile
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        dpValue,
        configuration,
        finalQualifier,
        inverter,
        preferMaxSize,
        ignoreStatusBar,
        mobile
    )
}

/**
 * This overload takes value as a Dp and is chosen by argument type. Here relativeQualifier applies
 * in both branches, with WIDTH for null.
 */
@Composable
fun prwdpScreen(
    value: Dp,
    relativeSize: Number,
    modeType: UiModeType,
    qualifier: DpQualifier,
    thresholdValue: Number,
    relativeQualifier: DpQualifier? = null,
    preferMaxSize: Boolean = false,
    ignoreStatusBar: Boolean = false,
    mobile: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val modeMatches = currentUiModeType == modeType
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= thresholdValue.toFloat()
    // The fallback is value's dp number; e.g. value 100.dp with relativeSize 140 computes from
    // 140f only when both conditions hold.
    val dpValue = if (modeMatches && qualifierMatches) relativeSize.toFloat() else value.value
    val finalQualifier = relativeQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.PERIMETER
    val inverter = Inverter.DEFAULT
    return rememberPerimeterDp(
        DimenCache.buildKey(
            dpValue, isLandscape, preferMaxSize, calcType, finalQualifier, inverter, ignoreStatusBar,
            ValueType.DP, mobile
        ),
        layoutRememberStamp(configuration, context),
        context,
        dpValue,
        configuration,
        finalQualifier,
        inverter,
        preferMaxSize,
        ignoreStatusBar,
        mobile
    ).value
}

/**
 * [ValueType.PX]
 */
@Composable
fun prwdpScreenPx(
    value: Dp,
    relativeSize: Number,
    modeType: UiModeType,
    qualifier: DpQualifier,
    thresholdValue: Number,
    relativeQualifier: DpQualifier? = null,
    preferMaxSize: Boolean = false,
    ignoreStatusBar: Boolean = false,
    mobile: Float? = null,
): Float {
    // Pixel form of the Dp-value prwdpScreen.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val modeMatches = currentUiModeType == modeType
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= thresholdValue.toFloat()
    // Same selection as the dp variant; value's dp number is the fallback.
    val dpValue = if (modeMatches && qualifierMatches) relativeSize.toFloat() else value.value
    val finalQualifier = relativeQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.PERIMETER
    val inverter = Inverter.DEFAULT
    return rememberPerimeterPxFromDp(
        DimenCache.buildKey(
            dpValue, isLandscape, preferMaxSize, calcType, finalQualifier, inverter, ignoreStatusBar,
            ValueType.PX, mobile
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        dpValue,
        configuration,
        finalQualifier,
        inverter,
        preferMaxSize,
        ignoreStatusBar,
        mobile
    )
}

// baseValue is always scaled; when the conditions hold, value is applied as a plain offset.
@Composable
fun prwdpScreenPlain(
    value: Dp,
    baseValue: Number,
    modeType: UiModeType,
    qualifier: DpQualifier,
    thresholdValue: Number,
    relativeQualifier: DpQualifier? = null,
    preferMaxSize: Boolean = false,
    ignoreStatusBar: Boolean = false,
    mobile: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val modeMatches = currentUiModeType == modeType
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= thresholdValue.toFloat()
    // applyPlain travels only as the trailing flag; baseValue feeds the key and the computation in
    // every case.
    val applyPlain = modeMatches && qualifierMatches
    val dpValue = baseValue.toFloat()
    val finalQualifier = relativeQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.PERIMETER
    val inverter = Inverter.DEFAULT
    // The trailing pair is applyPlain with the value Dp. This top-level function has no receiver,
    // so the parameter takes the receiver's place.
    return rememberPerimeterDp(
        DimenCache.buildKey(
            dpValue, isLandscape, preferMaxSize, calcType, finalQualifier, inverter, ignoreStatusBar,
            ValueType.DP, mobile
        ),
        layoutRememberStamp(configuration, context),
        context,
        dpValue,
        configuration,
        finalQualifier,
        inverter,
        preferMaxSize,
        ignoreStatusBar,
        mobile,
        applyPlain,
        value
    ).value
}

/**
 * [ValueType.PX]
 */
@Composable
fun prwdpScreenPlainPx(
    value: Dp,
    baseValue: Number,
    modeType: UiModeType,
    qualifier: DpQualifier,
    thresholdValue: Number,
    relativeQualifier: DpQualifier? = null,
    preferMaxSize: Boolean = false,
    ignoreStatusBar: Boolean = false,
    mobile: Float? = null,
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val modeMatches = currentUiModeType == modeType
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= thresholdValue.toFloat()
    // The same two conditions as prwdpScreenPlain, combined with &&.
    val applyPlain = modeMatches && qualifierMatches
    val dpValue = baseValue.toFloat()
    val finalQualifier = relativeQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.PERIMETER
    val inverter = Inverter.DEFAULT
    // value is converted to pixels at the call with the same density that is wrapped into the
    // stamp.
    return rememberPerimeterPxFromDp(
        DimenCache.buildKey(
            dpValue, isLandscape, preferMaxSize, calcType, finalQualifier, inverter, ignoreStatusBar,
            ValueType.PX, mobile
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        dpValue,
        configuration,
        finalQualifier,
        inverter,
        preferMaxSize,
        ignoreStatusBar,
        mobile,
        applyPlain,
        with(density) { value.toPx() }
    )
}
