/*
 * Turns a design value into a density-scaled Dp, a dp amount returned as a Float, or a pixel
 * Float. The value is chosen by screen orientation, UI mode, a qualifier threshold, or UI mode and
 * threshold together. Each scaled helper reads the configuration, context and, for pixels, the
 * density from composition locals. It then picks a base value and a DpQualifier, builds a
 * DimenCache key from them and its pass-through flags, and hands key, stamp and inputs to
 * rememberDensityDp or rememberDensityPxFromDp. Pixel helpers wrap the layout stamp with the
 * density through pxRememberStamp. The unscaled selectors only choose between two Dp values and
 * convert them with the local density.
 */
package com.caltario.dimens.dynamic.compose.density

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import androidx.annotation.FloatRange
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Uses smallNumber with bigQualifier while the screen is in the bigPattern orientation,
// otherwise the receiver with the smallest-width qualifier.
@Composable
fun Int.dsdpRotate(
    smallNumber: Number,
    bigQualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    bigPattern: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    noOptimization: Boolean = false,
    testDensity: Float? = null,
): Dp {
    // The configuration is read inside composition, so each composition with a new configuration
    // repeats the orientation check. A value chosen earlier is not reused for it.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // Only the LANDSCAPE and PORTRAIT patterns can match. Any other Orientation value falls to the
    // else branch, leaves isSmallScreen false, and so always uses the receiver.
    val isSmallScreen = when (bigPattern) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 16.dsdpRotate(24) in a landscape window gives number 24f, and in portrait it gives
    // 16f. The Int receiver is widened to Float so both branches feed the same key and
    // calculation.
    val number = if (isSmallScreen) smallNumber.toFloat() else this.toFloat()
    // The caller's bigQualifier is used only in the matching orientation. The other orientation
    // always scales against SMALL_WIDTH, whatever bigQualifier says.
    val qualifier = if (isSmallScreen) bigQualifier else DpQualifier.SMALL_WIDTH
    // The key holds the real landscape state rather than isSmallScreen, so with bigPattern
    // PORTRAIT both orientations still get different keys. The trailing false and 0.dp fill the
    // match-flag and fallback slots that the Plain helpers use; here they are fixed.
    return rememberDensityDp(
        key = DimenCache.buildKey(
            number,
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted,
            DimenCache.CalcType.DENSITY,
            qualifier,
            Inverter.DEFAULT,
            noOptimization,
            DimenCache.ValueType.DP,
            testDensity,
        ),
        layoutRememberStamp(config, context),
        context = context,
        number,
        config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        inverted,
        noOptimization,
        testDensity,

        false,
        0.dp,
    )
}
/**
 * Pixel twin of Int.dsdpRotate, with the same value and qualifier choice. It keys with
 * ValueType.PX and resolves through rememberDensityPxFromDp, so the Float it returns is in pixels.
 * Example: 16.dsdpRotatePx(24) in portrait scales 16f against SMALL_WIDTH.
 */
@Composable
fun Int.dsdpRotatePx(
    smallNumber: Number,
    bigQualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    bigPattern: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    noOptimization: Boolean = false,
    testDensity: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // Density is read here because the pixel result depends on it. The same density feeds both the
    // stamp and the calculation.
    val density = LocalDensity.current

    val isSmallScreen = when (bigPattern) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The value choice is identical to the Dp-returning twin. That keeps the dp and pixel forms of
    // one call consistent in both orientations.
    val number = if (isSmallScreen) {
        smallNumber.toFloat()
    } else {
        this@dsdpRotatePx.toFloat()
    }

    val qualifier = if (isSmallScreen) bigQualifier else DpQualifier.SMALL_WIDTH

    // pxRememberStamp combines the layout stamp with the density, so a density change alone gives
    // a different stamp. The trailing false and 0f fill the match-flag and fallback slots with
    // fixed values.
    return rememberDensityPxFromDp(
        key = DimenCache.buildKey(
            number,
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted,
            DimenCache.CalcType.DENSITY,
            qualifier,
            Inverter.DEFAULT,
            noOptimization,
            DimenCache.ValueType.PX,
            testDensity,
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        number,
        config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        inverted,
        noOptimization,
        testDensity,
        false,
        0f
    )
}

/**
 * Dp-receiver form of dsdpRotate. The value choice matches the Int form: smallNumber in the
 * bigPattern orientation, otherwise the receiver's dp amount. However, bigQualifier is used in
 * both orientations, with no SMALL_WIDTH fallback. Example: 16.dp.dsdpRotate(24,
 * DpQualifier.WIDTH) in portrait scales 16f against WIDTH.
 */
@Composable
fun Dp.dsdpRotate(
    smallNumber: Number,
    bigQualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    bigPattern: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    noOptimization: Boolean = false,
    testDensity: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val isSmallScreen = when (bigPattern) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // this.value takes the raw dp amount, so 16.dp becomes 16f before it is keyed and scaled.
    val number = if (isSmallScreen) smallNumber.toFloat() else this.value
    // The key and the calculation both get bigQualifier. Keeping them in step means an entry is
    // keyed by the qualifier it was computed with.
    return rememberDensityDp(
        key = DimenCache.buildKey(
            number,
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted,
            DimenCache.CalcType.DENSITY,
            bigQualifier,
            Inverter.DEFAULT,
            noOptimization,
            DimenCache.ValueType.DP,
            testDensity,
        ),
        layoutRememberStamp(config, context),
        context = context,
        number,
        config,
        qualifier = bigQualifier,
        inverter = Inverter.DEFAULT,
        inverted,
        noOptimization,
        testDensity,

        false,
        0.dp,
    )
}
/**
 * Pixel form of Dp.dsdpRotate: bigQualifier in both orientations, a key typed PX, a density-aware
 * stamp, and a result in pixels rather than dp.
 */
@Composable
fun Dp.dsdpRotatePx(
    smallNumber: Number,
    bigQualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    bigPattern: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    noOptimization: Boolean = false,
    testDensity: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isSmallScreen = when (bigPattern) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Example: receiver 16.dp, smallNumber 24, bigPattern LANDSCAPE. A landscape window gives 24f
    // and a portrait window gives 16f, both scaled on bigQualifier.
    val number = if (isSmallScreen) {
        smallNumber.toFloat()
    } else {
        this@dsdpRotatePx.value
    }

    // Since ValueType.PX is part of the key, the dp and pixel results for the same number,
    // orientation and flags key apart.
    return rememberDensityPxFromDp(
        key = DimenCache.buildKey(
            number,
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted,
            DimenCache.CalcType.DENSITY,
            bigQualifier,
            Inverter.DEFAULT,
            noOptimization,
            DimenCache.ValueType.PX,
            testDensity,
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        number,
        config,
        qualifier = bigQualifier,
        inverter = Inverter.DEFAULT,
        inverted,
        noOptimization,
        testDensity,
        false,
        0f
    )
}

// Scales smallNumber; the receiver is handed on as the plain fallback for the rotated orientation.
@Composable
fun Dp.dsdpRotatePlain(
    smallNumber: Number,
    bigQualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    bigPattern: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    noOptimization: Boolean = false,
    testDensity: Float? = null
): Dp {
    // In this overload isSmallScreen does not choose the value. It is handed on as the match flag,
    // next to the receiver.
    val config = LocalConfiguration.current
    val context = LocalContext.current

    val isSmallScreen = when (bigPattern) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // number is always smallNumber, in both orientations. Example: 16.dp.dsdpRotatePlain(24) keys
    // on 24f in landscape and in portrait; only the flag passed at the end changes.
    val number = smallNumber.toFloat()
    // The match flag and the receiver go to the calculation as its last two arguments, after the
    // same inputs that built the key.
    return rememberDensityDp(
            key = DimenCache.buildKey(
                number,
                config.orientation == Configuration.ORIENTATION_LANDSCAPE,
                inverted,
                DimenCache.CalcType.DENSITY,
                bigQualifier,
                Inverter.DEFAULT,
                noOptimization,
                DimenCache.ValueType.DP,
                testDensity,
            ),
            layoutRememberStamp(config, context),
            context = context,
            number,
            config,
            qualifier = bigQualifier,
            inverter = Inverter.DEFAULT,
            inverted,
            noOptimization,
            testDensity,

            isSmallScreen,
            this,
        )
}
/**
 * Pixel form of the Number overload of Dp.dsdpRotatePlain. smallNumber is always scaled, and the
 * receiver is converted to pixels with the local density before it is handed on with the
 * orientation match. Example: receiver 20.dp at density 3 gives a fallback of 60f.
 */
@Composable
fun Dp.dsdpRotatePlainPx(
    smallNumber: Number,
    bigQualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    bigPattern: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    noOptimization: Boolean = false,
    testDensity: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // As in the Dp result form, only LANDSCAPE and PORTRAIT can set the flag. Any other pattern
    // passes false.
    val isSmallScreen = when (bigPattern) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val number = smallNumber.toFloat()

    // The fallback is converted with the same density that went into the stamp, so the stamp and
    // the fallback reflect one density reading.
    return rememberDensityPxFromDp(
        key = DimenCache.buildKey(
            number,
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted,
            DimenCache.CalcType.DENSITY,
            bigQualifier,
            Inverter.DEFAULT,
            noOptimization,
            DimenCache.ValueType.PX,
            testDensity,
        ),
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        number,
        config,
        qualifier = bigQualifier,
        inverter = Inverter.DEFAULT,
        inverted,
        noOptimization,
        testDensity,
        isSmallScreen,
        with(density) { this@dsdpRotatePlainPx.toPx() }
    )
}

// Picks smallNumber in the bigPattern orientation, otherwise the receiver, without scaling.
@Composable
fun Dp.dsdpRotatePlain(
    smallNumber: Dp,
    bigPattern: Orientation = Orientation.LANDSCAPE
): Dp {
    // This overload is chosen when smallNumber is itself a Dp, since Dp is not a Number. It does
    // no keying, remembering or scaling. Example: 16.dp.dsdpRotatePlain(24.dp) returns 24.dp in
    // landscape and 16.dp in portrait; with any other bigPattern it always returns 16.dp.
    val config = LocalConfiguration.current
    val isSmallScreen = when (bigPattern) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The returned Dp is one of the two arguments as given, so no density or qualifier affects it.
    return if (isSmallScreen) smallNumber else this
}

/**
 * Selects like the Dp overload of dsdpRotatePlain, then converts the chosen Dp with toPx, which
 * multiplies the dp amount by the density. Example: at density 2.5, 16.dp in portrait gives 40f
 * and 24.dp in landscape gives 60f.
 */
@Composable
fun Dp.dsdpRotatePlainPx(
    smallNumber: Dp,
    bigPattern: Orientation = Orientation.LANDSCAPE
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isSmallScreen = when (bigPattern) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The choice is made first and one toPx call converts whichever Dp won, so both branches use
    // the same density.
    return with(density) {
        if (isSmallScreen) smallNumber.toPx() else this@dsdpRotatePlainPx.toPx()
    }
}

/**
 * Same selection as the Dp overload of dsdpRotatePlain. No qualifier is involved, so the dh prefix
 * changes nothing in the result.
 */
@Composable
fun Dp.dhdpRotatePlain(
    smallNumber: Dp,
    bigPattern: Orientation = Orientation.LANDSCAPE
): Dp {
    val config = LocalConfiguration.current
    val isSmallScreen = when (bigPattern) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 40.dp.dhdpRotatePlain(32.dp, Orientation.PORTRAIT) returns 32.dp in portrait and
    // 40.dp in landscape.
    return if (isSmallScreen) smallNumber else this
}

/**
 * Pixel form of dhdpRotatePlain. The chosen Dp is multiplied by the density, for example 32.dp at
 * density 2 gives 64f.
 */
@Composable
fun Dp.dhdpRotatePlainPx(
    smallNumber: Dp,
    bigPattern: Orientation = Orientation.LANDSCAPE
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isSmallScreen = when (bigPattern) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return with(density) {
        if (isSmallScreen) smallNumber.toPx() else this@dhdpRotatePlainPx.toPx()
    }
}

// Density helpers that pick between two dimension values by screen rotation,
// UI mode, qualifier value, or a combination of these.

@Composable
@ReadOnlyComposable
fun Dp.dwdpRotatePlain(b: Dp, rotate: Orientation = Orientation.LANDSCAPE): Dp {
    // Marked ReadOnlyComposable because it only reads composition locals and keeps no state. A
    // remember call added here would not be allowed under that annotation. Example:
    // 8.dp.dwdpRotatePlain(12.dp) gives 12.dp in landscape.
    val configuration = LocalConfiguration.current
    val isMatch = when (rotate) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isMatch) b else this
}

@Composable
@ReadOnlyComposable
fun Dp.dwdpRotatePlainPx(b: Dp, rotate: Orientation = Orientation.LANDSCAPE): Float {
    // Reads both the configuration and the density, but only the density affects the conversion.
    // Selection happens on Dp first, so 12.dp at density 3 becomes 36f.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = when (rotate) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The parenthesised if picks a Dp, and toPx runs once on whichever was chosen.
    return with(density) { (if (isMatch) b else this@dwdpRotatePlainPx).toPx() }
}

/**
 * Returns b only when getCurrentUiModeType equals mode exactly, and otherwise the receiver
 * unchanged. No configuration or density is involved.
 */
@Composable
@ReadOnlyComposable
fun Dp.dsdpModePlain(b: Dp, mode: UiModeType): Dp {
    val isMatch = getCurrentUiModeType() == mode
    return if (isMatch) b else this
}

/**
 * Pixel form of dsdpModePlain. After the mode test the chosen Dp is converted, so 10.dp at density
 * 2.75 gives 27.5f.
 */
@Composable
@ReadOnlyComposable
fun Dp.dsdpModePlainPx(b: Dp, mode: UiModeType): Float {
    val density = LocalDensity.current
    val isMatch = getCurrentUiModeType() == mode
    return with(density) { (if (isMatch) b else this@dsdpModePlainPx).toPx() }
}

/**
 * Same mode selection as dsdpModePlain. The dh prefix changes nothing, since no qualifier or axis
 * is used.
 */
@Composable
@ReadOnlyComposable
fun Dp.dhdpModePlain(b: Dp, mode: UiModeType): Dp {
    val isMatch = getCurrentUiModeType() == mode
    return if (isMatch) b else this
}

/**
 * Pixel form of dhdpModePlain, converting the chosen Dp with the local density.
 */
@Composable
@ReadOnlyComposable
fun Dp.dhdpModePlainPx(b: Dp, mode: UiModeType): Float {
    val density = LocalDensity.current
    val isMatch = getCurrentUiModeType() == mode
    return with(density) { (if (isMatch) b else this@dhdpModePlainPx).toPx() }
}

/**
 * Same mode selection as dsdpModePlain, kept under the dw name. No width value is read.
 */
@Composable
@ReadOnlyComposable
fun Dp.dwdpModePlain(b: Dp, mode: UiModeType): Dp {
    val isMatch = getCurrentUiModeType() == mode
    return if (isMatch) b else this
}

/**
 * Pixel form of dwdpModePlain. As with the other mode selectors, it reads only the density and the
 * current mode.
 */
@Composable
@ReadOnlyComposable
fun Dp.dwdpModePlainPx(b: Dp, mode: UiModeType): Float {
    val density = LocalDensity.current
    val isMatch = getCurrentUiModeType() == mode
    return with(density) { (if (isMatch) b else this@dwdpModePlainPx).toPx() }
}

/**
 * Compares with >=, so reaching the threshold counts. A qualifier value of 600 against value 600
 * returns b, while 599 returns the receiver. value is widened to Float, so Int and Double
 * thresholds compare the same way.
 */
@Composable
@ReadOnlyComposable
fun Dp.dsdpQualifierPlain(b: Dp, qualifier: DpQualifier, value: Number): Dp {
    val configuration = LocalConfiguration.current
    // getQualifierValue reads the number for the chosen qualifier from this configuration, and
    // that number is what is tested against value.
    val qualifierValue = getQualifierValue(qualifier, configuration)
    return if (qualifierValue >= value.toFloat()) b else this
}

/**
 * Pixel form of dsdpQualifierPlain. The threshold test picks a Dp, which is then converted at the
 * local density.
 */
@Composable
@ReadOnlyComposable
fun Dp.dsdpQualifierPlainPx(b: Dp, qualifier: DpQualifier, value: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    return with(density) { (if (qualifierValue >= value.toFloat()) b else this@dsdpQualifierPlainPx).toPx() }
}

/**
 * Same threshold selection as dsdpQualifierPlain. The dh prefix has no effect, because the
 * qualifier to test is passed in.
 */
@Composable
@ReadOnlyComposable
fun Dp.dhdpQualifierPlain(b: Dp, qualifier: DpQualifier, value: Number): Dp {
    val configuration = LocalConfiguration.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    return if (qualifierValue >= value.toFloat()) b else this
}

/**
 * Pixel form of dhdpQualifierPlain, with the same >= threshold rule.
 */
@Composable
@ReadOnlyComposable
fun Dp.dhdpQualifierPlainPx(b: Dp, qualifier: DpQualifier, value: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    return with(density) { (if (qualifierValue >= value.toFloat()) b else this@dhdpQualifierPlainPx).toPx() }
}

/**
 * Same threshold selection as dsdpQualifierPlain. Which screen value is tested depends only on the
 * qualifier argument.
 */
@Composable
@ReadOnlyComposable
fun Dp.dwdpQualifierPlain(b: Dp, qualifier: DpQualifier, value: Number): Dp {
    val configuration = LocalConfiguration.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    return if (qualifierValue >= value.toFloat()) b else this
}

/**
 * Pixel form of dwdpQualifierPlain. Example: qualifier value 720 with value 600 picks b, and b =
 * 10.dp at density 3 returns 30f.
 */
@Composable
@ReadOnlyComposable
fun Dp.dwdpQualifierPlainPx(b: Dp, qualifier: DpQualifier, value: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    return with(density) { (if (qualifierValue >= value.toFloat()) b else this@dwdpQualifierPlainPx).toPx() }
}

/**
 * Both tests must pass: the UI mode must match and the qualifier must be at or above value.
 * Example: a matching mode with a qualifier of 480 against 600 keeps the receiver. The qualifier
 * is read even when the mode does not match.
 */
@Composable
@ReadOnlyComposable
fun Dp.dsdpScreenPlain(b: Dp, mode: UiModeType, qualifier: DpQualifier, value: Number): Dp {
    val configuration = LocalConfiguration.current
    val isMatch = getCurrentUiModeType() == mode
    // isQualified is computed before the && below, so the qualifier lookup is never skipped by the
    // mode test.
    val isQualified = getQualifierValue(qualifier, configuration) >= value.toFloat()
    return if (isMatch && isQualified) b else this
}

/**
 * Pixel form of dsdpScreenPlain. The same two tests choose the Dp, which is then converted at the
 * local density.
 */
@Composable
@ReadOnlyComposable
fun Dp.dsdpScreenPlainPx(
    b: Dp,
    mode: UiModeType,
    qualifier: DpQualifier,
    value: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = getCurrentUiModeType() == mode
    val isQualified = getQualifierValue(qualifier, configuration) >= value.toFloat()
    return with(density) { (if (isMatch && isQualified) b else this@dsdpScreenPlainPx).toPx() }
}

/**
 * Same mode-and-threshold selection as dsdpScreenPlain, under the dh name.
 */
@Composable
@ReadOnlyComposable
fun Dp.dhdpScreenPlain(b: Dp, mode: UiModeType, qualifier: DpQualifier, value: Number): Dp {
    val configuration = LocalConfiguration.current
    val isMatch = getCurrentUiModeType() == mode
    val isQualified = getQualifierValue(qualifier, configuration) >= value.toFloat()
    return if (isMatch && isQualified) b else this
}

/**
 * Pixel form of dhdpScreenPlain.
 */
@Composable
@ReadOnlyComposable
fun Dp.dhdpScreenPlainPx(
    b: Dp,
    mode: UiModeType,
    qualifier: DpQualifier,
    value: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = getCurrentUiModeType() == mode
    val isQualified = getQualifierValue(qualifier, configuration) >= value.toFloat()
    return with(density) { (if (isMatch && isQualified) b else this@dhdpScreenPlainPx).toPx() }
}

/**
 * Same mode-and-threshold selection as dsdpScreenPlain, under the dw name. Its pixel form is the
 * top-level dwdpScreenPlainPx, which takes both Dp values as arguments.
 */
@Composable
@ReadOnlyComposable
fun Dp.dwdpScreenPlain(b: Dp, mode: UiModeType, qualifier: DpQualifier, value: Number): Dp {
    val configuration = LocalConfiguration.current
    val isMatch = getCurrentUiModeType() == mode
    val isQualified = getQualifierValue(qualifier, configuration) >= value.toFloat()
    return if (isMatch && isQualified) b else this
}

/**
 * Uses [landscape] with [qualifier] when the screen orientation matches [layoutMode];
 * otherwise [default] with the width qualifier.
 */
@Composable
fun dwdpRotate(
    default: Int,
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    layoutMode: Orientation = Orientation.LANDSCAPE,
    dark: Boolean = false,
    round: Boolean = false,
    customSidePadding: Float? = null,

    ): Float {
    // The Float returned is the value of the scaled Dp, that is a dp amount, not pixels. Use a Px
    // helper when pixels are needed.
    val config = LocalConfiguration.current
    val context = LocalContext.current

    // Any Orientation other than LANDSCAPE or PORTRAIT never matches, so default and WIDTH are
    // used.
    val isTargetMode = when (layoutMode) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Example: default 16, landscape 24, layoutMode LANDSCAPE. A landscape screen gives 24f on
    // qualifier, and a portrait screen gives 16f on WIDTH.
    val activeValue = if (isTargetMode) landscape.toFloat() else default.toFloat()
    val activeQualifier = if (isTargetMode) qualifier else DpQualifier.WIDTH

    val isLandscape = config.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
    // dark, round and customSidePadding fill the key's ignoreMultiWindows, applyAspectRatio and
    // customSensitivityK slots. They are passed again to the calculation, so key and calculation
    // see the same inputs.
    val buildKey = DimenCache.buildKey(
        baseValue = activeValue,
        isLandscape = isLandscape,
        ignoreMultiWindows = dark,
        calcType = CalcType.DENSITY,
        qualifier = activeQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = round,
        valueType = ValueType.DP,
        customSensitivityK = customSidePadding
    )
    // The layout stamp is passed next to the key, so the remembered value is tied to both the key
    // and the current layout.
    val rememberStamp = layoutRememberStamp(config, context)

    return rememberDensityDp(
        buildKey,
        rememberStamp,
        context = context,
        value = activeValue,
        config,
        qualifier = activeQualifier,
        inverter = Inverter.DEFAULT,
        dark,
        round,
        customSidePadding,
        false,
        0.dp
    ).value
}

/**
 * Not cached and not scaled. It picks densityScreen only when the UI mode matches and the
 * qualifier reaches compareValue, then converts the chosen Dp with toPx. Example: at density 2, a
 * matching mode and a qualifier of 720 against 600, densityScreen 10.dp gives 20f.
 */
@Composable
fun dwdpScreenPlainPx(
    default: Dp,
    densityScreen: Dp,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    compareValue: Number
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isTargetMode = getCurrentUiModeType() == uiModeType
    // Uses >=, so a qualifier value equal to compareValue already selects densityScreen when the
    // mode also matches.
    val isMatchCondition = getQualifierValue(qualifier, config) >= compareValue.toFloat()

    return with(density) {
        if (isTargetMode && isMatchCondition) densityScreen.toPx() else default.toPx()
    }
}

/**
 * Uses [landscape] with [qualifier] when the screen orientation matches [layoutMode];
 * otherwise [default] with the height qualifier.
 */
@Composable
fun dhdpRotate(
    default: Int,
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    layoutMode: Orientation = Orientation.LANDSCAPE,
    dark: Boolean = false,
    outer: Boolean = false,
    outerSize: Float? = null
): Float {
    // Same flow as the Int dwdpRotate, but the fallback axis is HEIGHT. outer and outerSize take
    // the key slots that round and customSidePadding held there. The result is the dp amount as a
    // Float.
    val config = LocalConfiguration.current
    val context = LocalContext.current

    val isTargetMode = when (layoutMode) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Example: default 40, landscape 28 in a landscape window gives 28f on qualifier; in portrait
    // it gives 40f on HEIGHT.
    val activeValue = if (isTargetMode) landscape.toFloat() else default.toFloat()
    val activeQualifier = if (isTargetMode) qualifier else DpQualifier.HEIGHT

    val isLandscape = config.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
    // outer goes into applyAspectRatio and outerSize into customSensitivityK, and the same two
    // values follow dark in the calculation call.
    val buildKey = DimenCache.buildKey(
        baseValue = activeValue,
        isLandscape = isLandscape,
        ignoreMultiWindows = dark,
        calcType = CalcType.DENSITY,
        qualifier = activeQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = outer,
        valueType = ValueType.DP,
        customSensitivityK = outerSize
    )
    val rememberStamp = layoutRememberStamp(config, context)

    return rememberDensityDp(
        buildKey,
        rememberStamp,
        context = context,
        value = activeValue,
        config,
        qualifier = activeQualifier,
        inverter = Inverter.DEFAULT,
        dark,
        outer,
        outerSize,
        false,
        0.dp
    ).value
}

/**
 * Pixel form of the Int dhdpRotate. ValueType.PX in the key and the density-aware stamp make it
 * return pixels, not the dp amount that dhdpRotate returns.
 */
@Composable
fun dhdpRotatePx(
    default: Int,
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    layoutMode: Orientation = Orientation.LANDSCAPE,
    dark: Boolean = false,
    outer: Boolean = false,
    outerSize: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isTargetMode = when (layoutMode) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val activeValue = if (isTargetMode) landscape.toFloat() else default.toFloat()
    // A qualifier other than HEIGHT is honoured only in the layoutMode orientation. Outside it,
    // HEIGHT is forced.
    val activeQualifier = if (isTargetMode) qualifier else DpQualifier.HEIGHT

    val isLandscape = config.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
    val buildKey = DimenCache.buildKey(
        baseValue = activeValue,
        isLandscape = isLandscape,
        ignoreMultiWindows = dark,
        calcType = CalcType.DENSITY,
        qualifier = activeQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = outer,
        valueType = ValueType.PX,
        customSensitivityK = outerSize
    )
    val rememberStamp = layoutRememberStamp(config, context)
    // Wrapping the layout stamp with the density means a density change alone gives a new stamp
    // for the pixel result.
    val pxRememberStamp = pxRememberStamp(rememberStamp, density)

    return rememberDensityPxFromDp(
        buildKey,
        pxRememberStamp,
        context = context,
        density = density,
        value = activeValue,
        config,
        qualifier = activeQualifier,
        inverter = Inverter.DEFAULT,
        dark,
        outer,
        outerSize,
        false,
        0f
    )
}

/**
 * Dp overload of dhdpRotate. qualifier applies in both orientations, so with the default HEIGHT
 * only the value differs between them. default.value supplies the raw dp amount, for example 40.dp
 * gives 40f.
 */
@Composable
fun dhdpRotate(
    default: Dp,
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    layoutMode: Orientation = Orientation.LANDSCAPE,
    dark: Boolean = false,
    outer: Boolean = false,
    outerSize: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current

    val isTargetMode = when (layoutMode) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // No activeQualifier is built here; the qualifier argument goes straight into both the key and
    // the calculation.
    val activeValue = if (isTargetMode) landscape.toFloat() else default.value
    val isLandscape = config.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
    val buildKey = DimenCache.buildKey(
        baseValue = activeValue,
        isLandscape = isLandscape,
        ignoreMultiWindows = dark,
        calcType = CalcType.DENSITY,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = outer,
        valueType = ValueType.DP,
        customSensitivityK = outerSize
    )
    return rememberDensityDp(
        buildKey,
        layoutRememberStamp(config, context),
        context = context,
        value = activeValue,
        config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        dark,
        outer,
        outerSize,
        false,
        0.dp
    ).value
}

/**
 * Pixel form of the Dp dhdpRotate. It keeps qualifier in both orientations and keys with
 * ValueType.PX.
 */
@Composable
fun dhdpRotatePx(
    default: Dp,
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    layoutMode: Orientation = Orientation.LANDSCAPE,
    dark: Boolean = false,
    outer: Boolean = false,
    outerSize: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isTargetMode = when (layoutMode) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Example: default 40.dp, landscape 28, portrait window: 40f is scaled on qualifier and
    // returned in pixels.
    val activeValue = if (isTargetMode) landscape.toFloat() else default.value
    val isLandscape = config.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
    val buildKey = DimenCache.buildKey(
        baseValue = activeValue,
        isLandscape = isLandscape,
        ignoreMultiWindows = dark,
        calcType = CalcType.DENSITY,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = outer,
        valueType = ValueType.PX,
        customSensitivityK = outerSize
    )
    val rememberStamp = layoutRememberStamp(config, context)
    val pxRememberStamp = pxRememberStamp(rememberStamp, density)

    return rememberDensityPxFromDp(
        buildKey,
        pxRememberStamp,
        context = context,
        density = density,
        value = activeValue,
        config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        dark,
        outer,
        outerSize,
        false,
        0f
    )
}

/**
 * Always scales landscape. isTargetMode and default reach the calculation as the match flag and
 * fallback. The result is read through .value, so a Float in dp units comes back even though
 * default is a Dp.
 */
@Composable
fun dhdpRotatePlain(
    default: Dp,
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    layoutMode: Orientation = Orientation.LANDSCAPE,
    dark: Boolean = false,
    outer: Boolean = false,
    outerSize: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current

    val isTargetMode = when (layoutMode) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // activeValue does not depend on orientation. Only the flag passed at the end carries the
    // orientation match.
    val activeValue = landscape.toFloat()
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val buildKey = DimenCache.buildKey(
        baseValue = activeValue,
        isLandscape = isLandscape,
        ignoreMultiWindows = dark,
        calcType = CalcType.DENSITY,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = outer,
        valueType = ValueType.DP,
        customSensitivityK = outerSize
    )
    return rememberDensityDp(
        buildKey,
        layoutRememberStamp(config, context),
        context = context,
        value = activeValue,
        config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        dark,
        outer,
        outerSize,
        isTargetMode,
        default
    ).value
}

/**
 * Pixel form of dhdpRotatePlain. default is converted with the local density before it is handed
 * on, so 40.dp at density 2 becomes an 80f fallback.
 */
@Composable
fun dhdpRotatePlainPx(
    default: Dp,
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    layoutMode: Orientation = Orientation.LANDSCAPE,
    dark: Boolean = false,
    outer: Boolean = false,
    outerSize: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isTargetMode = when (layoutMode) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val activeValue = landscape.toFloat()
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val buildKey = DimenCache.buildKey(
        baseValue = activeValue,
        isLandscape = isLandscape,
        ignoreMultiWindows = dark,
        calcType = CalcType.DENSITY,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = outer,
        valueType = ValueType.PX,
        customSensitivityK = outerSize
    )
    val rememberStamp = layoutRememberStamp(config, context)
    val pxRememberStamp = pxRememberStamp(rememberStamp, density)
    // The density given to the calculation is the one used for the stamp and for the fallback
    // conversion.
    return rememberDensityPxFromDp(
        buildKey,
        pxRememberStamp,
        context = context,
        density = density,
        value = activeValue,
        config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        dark,
        outer,
        outerSize,
        isTargetMode,
        with(density) { default.toPx() }
    )
}

// Composable density helpers that turn dp values into density-based dp and px
// results for rotated and mode-dependent layouts.
// They use rememberDensityDp, rememberDensityPxFromDp, and the DimenCache key builder.

@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun dwdpRotate(
    num1: Dp,
    num2: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    rotateType: Orientation = Orientation.LANDSCAPE,
    repairNeedInt: Boolean = false,
    isRotationFix: Boolean = false,
    dpBasic: Float? = null
): Float {
    // Dp overload of dwdpRotate. The given qualifier is used in both orientations, unlike the Int
    // form, which falls back to WIDTH. The result is the dp amount as a Float.
    val config = LocalConfiguration.current
    val context = LocalContext.current

    // The var starts false and is set only for LANDSCAPE or PORTRAIT, so any other rotateType
    // keeps num1.
    var isRotatedTarget = false
    if (rotateType == Orientation.LANDSCAPE) {
        isRotatedTarget = (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
    } else if (rotateType == Orientation.PORTRAIT) {
        isRotatedTarget = (config.orientation == Configuration.ORIENTATION_PORTRAIT)
    }

    // 1. 确定基准数值
    // 1. 确定基准数值 (superX)
    val superX = if (isRotatedTarget) num2.toFloat() else num1.value
    // 2. 确定基准维度 (superDpQualifier)
    val superDpQualifier = qualifier

    // 4. 计算唯一的 Key 用于缓存
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // repairNeedInt, isRotationFix and dpBasic fill the key slots and follow Inverter.DEFAULT in
    // the call below, which stops after dpBasic and passes no match flag or fallback.
    val uniqueKey = DimenCache.buildKey(
        baseValue = superX,
        isLandscape = isLandscape,
        ignoreMultiWindows = repairNeedInt,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = superDpQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = isRotationFix,
        valueType = DimenCache.ValueType.DP,
        customSensitivityK = dpBasic
    )

    // The stamp comes from the configuration and context read at the top of the call, so it
    // matches the orientation used above.
    val layoutStamp = layoutRememberStamp(config, context)

    // 6. Density calculate
    return rememberDensityDp(
        key = uniqueKey,
        layoutStamp,
        context = context,
        superX,
        config,
        qualifier = superDpQualifier,
        Inverter.DEFAULT,
        repairNeedInt,
        isRotationFix,
        dpBasic
    ).value
}

/**
 * Int overload in pixels. The qualifier applies only in the matching orientation and WIDTH applies
 * otherwise, as in the Int dwdpRotate. Example: num1 16, num2 24, portrait window: 16f is scaled
 * against WIDTH and returned as pixels.
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun dwdpRotatePx(
    num1: Int,
    num2: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    rotateType: Orientation = Orientation.LANDSCAPE,
    repairNeedInt: Boolean = false,
    isRotationFix: Boolean = false,
    dpBasic: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    var isRotatedTarget = false
    if (rotateType == Orientation.LANDSCAPE) {
        isRotatedTarget = (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
    } else if (rotateType == Orientation.PORTRAIT) {
        isRotatedTarget = (config.orientation == Configuration.ORIENTATION_PORTRAIT)
    }

    // 1. 确定基准数值
    // 1. 确定基准数值 (superX)
    val superX = if (isRotatedTarget) num2.toFloat() else num1.toFloat()
    // 2. 确定基准维度 (superDpQualifier)
    val superDpQualifier = if (isRotatedTarget) qualifier else DpQualifier.WIDTH

    // 4. 计算唯一的 Key 用于缓存
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val uniqueKey = DimenCache.buildKey(
        baseValue = superX,
        isLandscape = isLandscape,
        ignoreMultiWindows = repairNeedInt,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = superDpQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = isRotationFix,
        valueType = DimenCache.ValueType.PX,
        customSensitivityK = dpBasic
    )

    // The pixel stamp combines the layout stamp with the density read above.
    val layoutStamp = pxRememberStamp(layoutRememberStamp(config, context), density)

    // 6. Density calculate
    return rememberDensityPxFromDp(
        key = uniqueKey,
        layoutStamp,
        context = context,
        density = density,
        superX,
        config,
        qualifier = superDpQualifier,
        Inverter.DEFAULT,
        repairNeedInt,
        isRotationFix,
        dpBasic
    )
}

/**
 * Dp overload in pixels. As in the Dp dwdpRotate, qualifier applies in both orientations.
 * num1.value supplies the dp amount, so 16.dp becomes 16f.
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun dwdpRotatePx(
    num1: Dp,
    num2: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    rotateType: Orientation = Orientation.LANDSCAPE,
    repairNeedInt: Boolean = false,
    isRotationFix: Boolean = false,
    dpBasic: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    var isRotatedTarget = false
    if (rotateType == Orientation.LANDSCAPE) {
        isRotatedTarget = (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
    } else if (rotateType == Orientation.PORTRAIT) {
        isRotatedTarget = (config.orientation == Configuration.ORIENTATION_PORTRAIT)
    }

    // 1. 确定基准数值
    val superX = if (isRotatedTarget) num2.toFloat() else num1.value

    // 确定基准维度
    val superDpQualifier = qualifier

    // 4. 计算唯一的 Key 用于缓存
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.PX keeps this entry apart from the dp result of dwdpRotate with the same inputs.
    val uniqueKey = DimenCache.buildKey(
        baseValue = superX,
        isLandscape = isLandscape,
        ignoreMultiWindows = repairNeedInt,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = superDpQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = isRotationFix,
        valueType = DimenCache.ValueType.PX,
        customSensitivityK = dpBasic
    )

    val layoutStamp = pxRememberStamp(layoutRememberStamp(config, context), density)

    // 6. Density calculate
    return rememberDensityPxFromDp(
        key = uniqueKey,
        layoutStamp,
        context = context,
        density = density,
        superX,
        config,
        qualifier = superDpQualifier,
        Inverter.DEFAULT,
        repairNeedInt,
        isRotationFix,
        dpBasic
    )
}

@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun dwdpRotatePlain(
    num1: Dp,
    num2: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    rotateType: Orientation = Orientation.LANDSCAPE,
    repairNeedInt: Boolean = false,
    isRotationFix: Boolean = false,
    dpBasic: Float? = null
): Float {
    // Returns the dp amount as a Float even though num1 is a Dp. num1 is passed on unchanged as
    // the fallback.
    val config = LocalConfiguration.current
    val context = LocalContext.current

    // 先判断是否方向匹配
    var isRotatedTarget = false
    // The orientation test only sets the flag handed on at the end; it never chooses the scaled
    // value.
    if (rotateType == Orientation.LANDSCAPE) {
        isRotatedTarget = (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
    } else if (rotateType == Orientation.PORTRAIT) {
        isRotatedTarget = (config.orientation == Configuration.ORIENTATION_PORTRAIT)
    }

    // num2 is always the base value; num1 is passed on together with the orientation match
    val superX = num2.toFloat()
    // The qualifier does not depend on the orientation either, so in both orientations the key
    // differs only in its landscape flag.
    val superDpQualifier = qualifier

    // 4. 计算唯一的 Key 用于缓存
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val uniqueKey = DimenCache.buildKey(
        baseValue = superX,
        isLandscape = isLandscape,
        ignoreMultiWindows = repairNeedInt,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = superDpQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = isRotationFix,
        valueType = DimenCache.ValueType.DP,
        customSensitivityK = dpBasic
    )

    // Unlike the non-Plain forms, the calculation here also gets isRotatedTarget and num1 after
    // dpBasic.
    val layoutStamp = layoutRememberStamp(config, context)

    // 6. Density calculate
    return rememberDensityDp(
        key = uniqueKey,
        layoutStamp,
        context = context,
        superX,
        config,
        qualifier = superDpQualifier,
        Inverter.DEFAULT,
        repairNeedInt,
        isRotationFix,
        dpBasic,
        isRotatedTarget,
        num1
    ).value
}

/**
 * Pixel form of dwdpRotatePlain. num2 is always scaled, and num1 is converted to pixels to serve
 * as the fallback next to the orientation match.
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun dwdpRotatePlainPx(
    num1: Dp,
    num2: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    rotateType: Orientation = Orientation.LANDSCAPE,
    repairNeedInt: Boolean = false,
    isRotationFix: Boolean = false,
    dpBasic: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // 1. 判断是否是方向匹配
    var isRotatedTarget = false
    if (rotateType == Orientation.LANDSCAPE) {
        isRotatedTarget = (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
    } else if (rotateType == Orientation.PORTRAIT) {
        isRotatedTarget = (config.orientation == Configuration.ORIENTATION_PORTRAIT)
    }

    // num2 is always the base value; num1 in px is passed on together with the orientation match
    val superX = num2.toFloat()
    // 2. 确定基准维度 (superDpQualifier)
    val superDpQualifier = qualifier

    // 4. 计算唯一的 Key 用于缓存
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val uniqueKey = DimenCache.buildKey(
        baseValue = superX,
        isLandscape = isLandscape,
        ignoreMultiWindows = repairNeedInt,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = superDpQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = isRotationFix,
        valueType = DimenCache.ValueType.PX,
        customSensitivityK = dpBasic
    )

    // density.run gives the same conversion as with(density): num1 times the density, for example
    // 12.dp at density 3 gives 36f.
    val dpFallback = density.run { num1.toPx() }

    // 6. Density calculate
    return rememberDensityPxFromDp(
        key = uniqueKey,
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        superX,
        config,
        qualifier = superDpQualifier,
        Inverter.DEFAULT,
        repairNeedInt,
        isRotationFix,
        dpBasic,
        isRotatedTarget,
        dpFallback
    )
}

/**
 * Chooses by UI mode instead of orientation. When getCurrentUiModeType equals type, num2 is scaled
 * on qualifier (or SMALL_WIDTH when null); otherwise num1 is scaled on SMALL_WIDTH. The result is
 * the dp amount as a Float.
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun dsdpMode(
    num1: Int,
    num2: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    repairNeedInt: Boolean = false,
    isRotationFix: Boolean = false,
    dpBasic: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current

    // 判断模式是否匹配
    val isModeDark = getCurrentUiModeType() == type
    // The null check happens once. On a mismatch resolvedQualifier is ignored, because the line
    // below forces SMALL_WIDTH.
    val resolvedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH

    // Matching mode uses num2 with the given qualifier, otherwise num1 with SMALL_WIDTH
    val superX = if (isModeDark) num2.toFloat() else num1.toFloat()
    val superDpQualifier = if (isModeDark) resolvedQualifier else DpQualifier.SMALL_WIDTH

    // The key also holds the real orientation, so one mode choice keys separately in landscape and
    // portrait.
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val uniqueKey = DimenCache.buildKey(
        baseValue = superX,
        isLandscape = isLandscape,
        ignoreMultiWindows = repairNeedInt,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = superDpQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = isRotationFix,
        valueType = DimenCache.ValueType.DP,
        customSensitivityK = dpBasic
    )

    val layoutStamp = layoutRememberStamp(config, context)

    // 6. Density calculate
    return rememberDensityDp(
        key = uniqueKey,
        layoutStamp,
        context = context,
        superX,
        config,
        qualifier = superDpQualifier,
        Inverter.DEFAULT,
        repairNeedInt,
        isRotationFix,
        dpBasic
    ).value
}

/**
 * Pixel form of dsdpMode, with the same mode rule and qualifier fallback. Example: num1 16, num2
 * 20, no match: 16f is scaled on SMALL_WIDTH and returned as pixels.
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun dsdpModePx(
    num1: Int,
    num2: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    repairNeedInt: Boolean = false,
    isRotationFix: Boolean = false,
    dpBasic: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // 判断模式是否匹配
    val isModeDark = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH

    // Matching mode uses num2 with the given qualifier, otherwise num1 with SMALL_WIDTH
    val superX = if (isModeDark) num2.toFloat() else num1.toFloat()
    val superDpQualifier = if (isModeDark) resolvedQualifier else DpQualifier.SMALL_WIDTH

    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val uniqueKey = DimenCache.buildKey(
        baseValue = superX,
        isLandscape = isLandscape,
        ignoreMultiWindows = repairNeedInt,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = superDpQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = isRotationFix,
        valueType = DimenCache.ValueType.PX,
        customSensitivityK = dpBasic
    )

    // Density is folded into the stamp because the pixel result depends on it.
    val layoutStamp = pxRememberStamp(layoutRememberStamp(config, context), density)

    // 6. Density calculate
    return rememberDensityPxFromDp(
        key = uniqueKey,
        layoutStamp,
        context = context,
        density = density,
        superX,
        config,
        qualifier = superDpQualifier,
        Inverter.DEFAULT,
        repairNeedInt,
        isRotationFix,
        dpBasic
    )
}

/**
 * @desc：密度相关定制化 DP
 */

// ======================
// Mode + Name Apis
// ======================

/**
 * 获取密度缩放后的dp值
 */
@Composable
fun Dp.dsdpMode(
    num: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    useMax: Boolean = false,
    complexType: Boolean = false,
    extraWeight: Float? = null,
): Float {
    // Dp-receiver form of dsdpMode. matchQualifier applies whether or not the mode matches; only
    // the value switches between num and the receiver's dp amount. The result is the scaled Dp's
    // value.
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current

    // Fix 方案：根据 uiMode、数值匹配 采取 value 或 numm ，后续计算都以准确值进行。
    val matchUiMode = getCurrentUiModeType() == uiModeType
    // Unlike the top-level dsdpMode, a non-null qualifier is kept on a mode mismatch too.
    val matchQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // Example: 16.dp.dsdpMode(20, mode) gives 20f when the current mode equals mode, and 16f
    // otherwise.
    val matchScreenValue = if (matchUiMode) {
        num.toFloat()
    } else {
        this.value
    }

    // ----- 缓存参数 -----
    val landStatus = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val useMaxStatus = useMax
    val valueType = DimenCache.ValueType.DP
    // ----- 构建缓存 key -----
    val key = DimenCache.buildKey(
        baseValue = matchScreenValue,
        isLandscape = landStatus,
        ignoreMultiWindows = useMaxStatus,
        calcType = calcType,
        qualifier = matchQualifier,
        inverter = inverter,
        applyAspectRatio = complexType,
        valueType = valueType,
        customSensitivityK = extraWeight
    )

    // This is the extension-call form of layoutRememberStamp on the configuration, given the
    // context.
    val stamp = cfg.layoutRememberStamp(ctx)

    // ----- 实际计算逻辑 -----
    return rememberDensityDp(
        key = key,
        stamp = stamp,
        ctx,
        value = matchScreenValue,
        cfg,
        qualifier = matchQualifier,
        inverter = inverter,
        useMaxStatus,
        complexType,
        extraWeight,
        false,
        0.dp
    ).value
}

/**
 * 获取缩放立即转为 px
 */
@Composable
fun Dp.dsdpModePx(
    num: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    useMax: Boolean = false,
    complexType: Boolean = false,
    extraWeight: Float? = null,
): Float {
    // Pixel form of Dp.dsdpMode. It keeps the qualifier in both modes, keys with PX and returns
    // pixels.
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    // Fix 方案：根据 uiMode、数值匹配 采取 value 或 numm ，后续计算都以准确值进行。
    val matchUiMode = getCurrentUiModeType() == uiModeType
    val matchQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val matchScreenValue = if (matchUiMode) {
        num.toFloat()
    } else {
        this.value
    }

    // ----- 缓存 key -----
    val landStatus = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val useMaxStatus = useMax
    val valueType = DimenCache.ValueType.PX

    val key = DimenCache.buildKey(
        baseValue = matchScreenValue,
        isLandscape = landStatus,
        ignoreMultiWindows = useMaxStatus,
        calcType = calcType,
        qualifier = matchQualifier,
        inverter = inverter,
        applyAspectRatio = complexType,
        valueType = valueType,
        customSensitivityK = extraWeight
    )

    // The pixel stamp wraps the layout stamp with the density read above.
    val stamp = pxRememberStamp(cfg.layoutRememberStamp(ctx), density)

    return rememberDensityPxFromDp(
        key = key,
        stamp = stamp,
        ctx,
        density,
        value = matchScreenValue,
        cfg,
        qualifier = matchQualifier,
        inverter = inverter,
        useMaxStatus,
        complexType,
        extraWeight,
        false,
        0f
    )
}

/**
 * 数值始终取 num，uiMode 匹配结果与自身值一并交给计算方法。
 */
@Composable
fun Dp.dsdpModePlain(
    num: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    useMax: Boolean = false,
    complexType: Boolean = false,
    extraWeight: Float? = null,
): Float {
    // The key does not include matchUiMode. The mode test reaches the calculation only as the
    // match flag, with the receiver as the fallback.
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current

    val matchUiMode = getCurrentUiModeType() == uiModeType
    val matchQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // The value is num in every mode. Example: 16.dp.dsdpModePlain(20, mode) always keys on 20f.
    val matchScreenValue = num.toFloat()

    // ----- 缓存参数 -----
    val landStatus = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val useMaxStatus = useMax
    val valueType = DimenCache.ValueType.DP
    // ----- 构建缓存 key -----
    val key = DimenCache.buildKey(
        baseValue = matchScreenValue,
        isLandscape = landStatus,
        ignoreMultiWindows = useMaxStatus,
        calcType = calcType,
        qualifier = matchQualifier,
        inverter = inverter,
        applyAspectRatio = complexType,
        valueType = valueType,
        customSensitivityK = extraWeight
    )

    val stamp = cfg.layoutRememberStamp(ctx)

    // ----- 实际计算逻辑 -----
    return rememberDensityDp(
        key = key,
        stamp = stamp,
        ctx,
        value = matchScreenValue,
        cfg,
        qualifier = matchQualifier,
        inverter = inverter,
        useMaxStatus,
        complexType,
        extraWeight,
        matchUiMode,
        this
    ).value
}

/**
 * 获取缩放立即转为 px
 */
@Composable
fun Dp.dsdpModePlainPx(
    num: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    useMax: Boolean = false,
    complexType: Boolean = false,
    extraWeight: Float? = null,
): Float {
    // Pixel form of Dp.dsdpModePlain. The receiver is converted with the local density before it
    // is handed on with the mode match.
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val matchUiMode = getCurrentUiModeType() == uiModeType
    val matchQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val matchScreenValue = num.toFloat()

    // ----- 缓存 key -----
    val landStatus = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val useMaxStatus = useMax
    val valueType = DimenCache.ValueType.PX

    val key = DimenCache.buildKey(
        baseValue = matchScreenValue,
        isLandscape = landStatus,
        ignoreMultiWindows = useMaxStatus,
        calcType = calcType,
        qualifier = matchQualifier,
        inverter = inverter,
        applyAspectRatio = complexType,
        valueType = valueType,
        customSensitivityK = extraWeight
    )

    // The stamp and the fallback conversion use the same density.
    val stamp = pxRememberStamp(cfg.layoutRememberStamp(ctx), density)

    return rememberDensityPxFromDp(
        key = key,
        stamp = stamp,
        ctx,
        density,
        value = matchScreenValue,
        cfg,
        qualifier = matchQualifier,
        inverter = inverter,
        useMaxStatus,
        complexType,
        extraWeight,
        matchUiMode,
        with(density) { this@dsdpModePlainPx.toPx() } // 自身值转为 px
    )
}

/**
 * 获取高度维度密度缩放后的dp值
 */
@Deprecated(message = "高度类型不适宜进行此 API 处理，若包含类型切不推荐此处写法！")
@Composable
fun Int.dhdpMode(
    num: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    useMax: Boolean = false,
    complexType: Boolean = false,
    extraWeight: Float? = null,
): Float {
    // On a mode mismatch the qualifier argument is ignored and HEIGHT is forced; on a match a null
    // qualifier also gives HEIGHT. Example: 12.dhdpMode(20, mode, WIDTH) gives 20f on WIDTH when
    // matched and 12f on HEIGHT otherwise.
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current

    // Fix，若不包含，此处则不作处理直接正常返回。
    val matchUiMode = getCurrentUiModeType() == uiModeType
    val matchQualifier = if (matchUiMode) {
        qualifier ?: DpQualifier.HEIGHT
    } else {
        DpQualifier.HEIGHT
    }
    // this.toFloat() widens the Int receiver, so 12 becomes 12f.
    val matchScreenValue = if (matchUiMode) {
        num.toFloat()
    } else {
        this.toFloat()
    }

    // ----- 缓存参数 -----
    val landStatus = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val useMaxStatus = useMax
    val valueType = DimenCache.ValueType.DP
    // ----- 构建缓存 key -----
    val key = DimenCache.buildKey(
        baseValue = matchScreenValue,
        isLandscape = landStatus,
        ignoreMultiWindows = useMaxStatus,
        calcType = calcType,
        qualifier = matchQualifier,
        inverter = inverter,
        applyAspectRatio = complexType,
        valueType = valueType,
        customSensitivityK = extraWeight
    )

    val stamp = cfg.layoutRememberStamp(ctx)

    // ----- 实际计算逻辑 -----
    return rememberDensityDp(
        key = key,
        stamp = stamp,
        ctx,
        value = matchScreenValue,
        cfg,
        qualifier = matchQualifier,
        inverter = inverter,
        useMaxStatus,
        complexType,
        extraWeight,
        false,
        0.dp
    ).value
}

/**
 * 获取缩放立即转为 px
 */
@Deprecated(message = "高度类型不适宜进行此 API 处理，若包含类型切不推荐此处写法！")
@Composable
fun Int.dhdpModePx(
    num: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    useMax: Boolean = false,
    complexType: Boolean = false,
    extraWeight: Float? = null,
): Float {
    // Pixel form of Int.dhdpMode, with the same qualifier rule and ValueType.PX in the key.
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    // Fix，若不包含，此处则不作处理直接正常返回。
    val matchUiMode = getCurrentUiModeType() == uiModeType
    val matchQualifier = if (matchUiMode) {
        qualifier ?: DpQualifier.HEIGHT
    } else {
        DpQualifier.HEIGHT
    }
    val matchScreenValue = if (matchUiMode) {
        num.toFloat()
    } else {
        this.toFloat()
    }

    // ----- 缓存 key -----
    val landStatus = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val useMaxStatus = useMax
    val valueType = DimenCache.ValueType.PX

    val key = DimenCache.buildKey(
        baseValue = matchScreenValue,
        isLandscape = landStatus,
        ignoreMultiWindows = useMaxStatus,
        calcType = calcType,
        qualifier = matchQualifier,
        inverter = inverter,
        applyAspectRatio = complexType,
        valueType = valueType,
        customSensitivityK = extraWeight
    )

    // The density is folded into the stamp because the pixel result depends on it.
    val stamp = pxRememberStamp(cfg.layoutRememberStamp(ctx), density)

    return rememberDensityPxFromDp(
        key = key,
        stamp = stamp,
        ctx,
        density,
        value = matchScreenValue,
        cfg,
        qualifier = matchQualifier,
        inverter = inverter,
        useMaxStatus,
        complexType,
        extraWeight,
        false,
        0f
    )
}

/**
 * Dp-receiver form of dhdpMode. qualifier, or HEIGHT when null, applies in both modes, unlike the
 * Int form, which forces HEIGHT on a mismatch.
 */
@Composable
fun Dp.dhdpMode(
    num: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    useMax: Boolean = false,
    complexType: Boolean = false,
    extraWeight: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current

    // Fix 方案：根据 uiMode、数值匹配 采取 value 或 numm ，后续计算都以准确值进行。
    val matchUiMode = getCurrentUiModeType() == uiModeType
    val matchQualifier = qualifier ?: DpQualifier.HEIGHT
    // Example: 40.dp.dhdpMode(30, mode) keys on 30f when the mode matches and on 40f otherwise.
    val matchScreenValue = if (matchUiMode) {
        num.toFloat()
    } else {
        this.value
    }

    // ----- 缓存参数 -----
    val landStatus = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val useMaxStatus = useMax
    val valueType = DimenCache.ValueType.DP
    // ----- 构建缓存 key -----
    val key = DimenCache.buildKey(
        baseValue = matchScreenValue,
        isLandscape = landStatus,
        ignoreMultiWindows = useMaxStatus,
        calcType = calcType,
        qualifier = matchQualifier,
        inverter = inverter,
        applyAspectRatio = complexType,
        valueType = valueType,
        customSensitivityK = extraWeight
    )

    val stamp = cfg.layoutRememberStamp(ctx)

    // ----- 实际计算逻辑 -----
    return rememberDensityDp(
        key = key,
        stamp = stamp,
        ctx,
        value = matchScreenValue,
        cfg,
        qualifier = matchQualifier,
        inverter = inverter,
        useMaxStatus,
        complexType,
        extraWeight,
        false,
        0.dp
    ).value
}

/**
 * 获取缩放立即转为 px
 */
@Composable
fun Dp.dhdpModePx(
    num: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    useMax: Boolean = false,
    complexType: Boolean = false,
    extraWeight: Float? = null,
): Float {
    // Pixel form of Dp.dhdpMode. It has the same value choice and keeps the qualifier in both
    // modes.
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    // Fix 方案：根据 uiMode、数值匹配 采取 value 或 numm ，后续计算都以准确值进行。
    val matchUiMode = getCurrentUiModeType() == uiModeType
    val matchQualifier = qualifier ?: DpQualifier.HEIGHT
    val matchScreenValue = if (matchUiMode) {
        num.toFloat()
    } else {
        this.value
    }

    // ----- 缓存 key -----
    val landStatus = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.DENSITY
    val inverter = Inverter.DEFAULT
    val useMaxStatus = useMax
    val valueType = DimenCache.ValueType.PX

    val key = DimenCache.buildKey(
        baseValue = matchScreenValue,
        isLandscape = landStatus,
        ignoreMultiWindows = useMaxStatus,
        calcType = calcType,
        qualifier = matchQualifier,
        inverter = inverter,
        applyAspectRatio = complexType,
        valueType = valueType,
        customSensitivityK = extraWeight
    )

    // Combining the layout stamp with the density keeps a pixel entry from being reused after a
    // density change.
    val stamp = pxRememberStamp(cfg.layoutRememberStamp(ctx), density)

    return rememberDensityPxFromDp(
        key = key,
        stamp = stamp,
        ctx,
        density,
        value = matchScreenValue,
        cfg,
        qualifier = matchQualifier,
        inverter = inverter,
        useMaxStatus,
        complexType,
        extraWeight,
        false,
        0f
    )
}

/**
 *  高度 UI 模式 DP 计算
 *
 * @param defaultValue 默认值
 * @param number 输入的设计稿值
 * @param type 安卓的系统模式
 * @param dpQualifier 要高度适配时的限定符
 * @param debugSafeRange 是否检查极值
 */
@Composable
fun dhdpModePlain(
    defaultValue: Dp,
    number: Number,
    type: UiModeType,
    dpQualifier: DpQualifier? = null,
    debugSafeRange: Boolean = false,
    nearest: Boolean = false,
    screenSizeChange: Float? = null
): Float {
    // number is always the scaled value. The mode match and defaultValue go last to the
    // calculation as the match flag and fallback. The result is the dp amount as a Float.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // inverted holds whether the current UI mode equals type. It is not a caller option.
    val inverted = getCurrentUiModeType() == type
    val usedQualifier = dpQualifier ?: DpQualifier.HEIGHT
    val value = number.toFloat()
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stamp = layoutRememberStamp(config, context)
    // Positional key in the same order the named calls use elsewhere: value, landscape,
    // debugSafeRange, calcType, qualifier, inverter, nearest, value type, screenSizeChange.
    val key = DimenCache.buildKey(value, isLandscape, debugSafeRange, CalcType.DENSITY, usedQualifier, Inverter.DEFAULT, nearest, DimenCache.ValueType.DP, screenSizeChange)
    return rememberDensityDp(
        key,
        stamp,
        context,
        value,
        config,
        usedQualifier,
        Inverter.DEFAULT,
        debugSafeRange,
        nearest,
        screenSizeChange,
        inverted,
        defaultValue
    ).value
}

/**
 * 高度 UI 模式 PX 计算
 *
 * @param defaultValue 默认值
 * @param number 输入的设计稿值
 * @param type 安卓的系统模式
 * @param dpQualifier 要高度适配时的限定符
 * @param debugSafeRange 是否检查极值
 */
@Composable
fun dhdpModePlainPx(
    defaultValue: Dp,
    number: Number,
    type: UiModeType,
    dpQualifier: DpQualifier? = null,
    debugSafeRange: Boolean = false,
    nearest: Boolean = false,
    screenSizeChange: Float? = null
): Float {
    // Pixel form of dhdpModePlain. defaultValue is converted with the local density before it is
    // handed on as the fallback.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val inverted = getCurrentUiModeType() == type
    val usedQualifier = dpQualifier ?: DpQualifier.HEIGHT
    val value = number.toFloat()
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(config, context)
    // The stamp here is built in two steps; the result equals nesting the calls as the other pixel
    // helpers do.
    val stamp = pxRememberStamp(layoutStamp, density)
    val key = DimenCache.buildKey(value, isLandscape, debugSafeRange, CalcType.DENSITY, usedQualifier, Inverter.DEFAULT, nearest, DimenCache.ValueType.PX, screenSizeChange)
    return rememberDensityPxFromDp(
        key,
        stamp,
        context,
        density,
        value,
        config,
        usedQualifier,
        Inverter.DEFAULT,
        debugSafeRange,
        nearest,
        screenSizeChange,
        inverted,
        with(density) { defaultValue.toPx() }
    )
}

/**
 * 宽度 UI 模式 DP 计算
 *
 * 当前 UI 模式与 [type] 不一致时，以 [defaultValue] 作为设计稿值并使用宽度限定符
 */
@Composable
fun dwdpMode(
    defaultValue: Int,
    number: Number,
    type: UiModeType,
    dpQualifier: DpQualifier? = null,
    debugSafeRange: Boolean = false,
    nearest: Boolean = false,
    screenSizeChange: Float? = null
): Float {
    // Example: defaultValue 16 and number 24 with dpQualifier null. A matching mode gives 24f on
    // WIDTH, and a mismatch gives 16f on WIDTH. A given dpQualifier is honoured only on a match.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val inverted = getCurrentUiModeType() == type
    // With no parentheses, the elvis binds inside the true branch: dpQualifier ?: WIDTH on a
    // match, WIDTH otherwise.
    val usedQualifier = if (inverted) dpQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val value = if (inverted) number.toFloat() else defaultValue.toFloat()
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(value, isLandscape, debugSafeRange, CalcType.DENSITY, usedQualifier, Inverter.DEFAULT, nearest, DimenCache.ValueType.DP, screenSizeChange)
    val stamp = layoutRememberStamp(config, context)
    // The call ends at screenSizeChange and passes no match flag or fallback.
    return rememberDensityDp(
        key,
        stamp,
        context,
        value,
        config,
        usedQualifier,
        Inverter.DEFAULT,
        debugSafeRange,
        nearest,
        screenSizeChange
    ).value
}

/**
 * 宽度 UI 模式 PX 计算
 *
 * 当前 UI 模式与 [type] 不一致时，以 [defaultValue] 作为设计稿值并使用宽度限定符
 */
@Composable
fun dwdpModePx(
    defaultValue: Int,
    number: Number,
    type: UiModeType,
    dpQualifier: DpQualifier? = null,
    debugSafeRange: Boolean = false,
    nearest: Boolean = false,
    screenSizeChange: Float? = null
): Float {
    // Pixel form of the Int dwdpMode, with the same value and qualifier rules and a density-aware
    // stamp.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val inverted = getCurrentUiModeType() == type
    val usedQualifier = if (inverted) dpQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val value = if (inverted) number.toFloat() else defaultValue.toFloat()
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(config, context)
    val stamp = pxRememberStamp(layoutStamp, density)
    val key = DimenCache.buildKey(value, isLandscape, debugSafeRange, CalcType.DENSITY, usedQualifier, Inverter.DEFAULT, nearest, DimenCache.ValueType.PX, screenSizeChange)
    return rememberDensityPxFromDp(
        key,
        stamp,
        context,
        density,
        value,
        config,
        usedQualifier,
        Inverter.DEFAULT,
        debugSafeRange,
        nearest,
        screenSizeChange
    )
}

/**
 * 宽度 UI 模式 DP 计算
 *
 * 当前 UI 模式与 [type] 不一致时，以 [defaultValue] 的数值作为设计稿值
 */
@Composable
fun dwdpMode(
    defaultValue: Dp,
    number: Number,
    type: UiModeType,
    dpQualifier: DpQualifier? = null,
    debugSafeRange: Boolean = false,
    nearest: Boolean = false,
    screenSizeChange: Float? = null
): Float {
    // Dp overload of dwdpMode. dpQualifier, or WIDTH when null, applies in both modes, and only
    // the value switches. defaultValue.value gives the dp amount, so 16.dp becomes 16f.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val inverted = getCurrentUiModeType() == type
    val usedQualifier = dpQualifier ?: DpQualifier.WIDTH
    val value = if (inverted) number.toFloat() else defaultValue.value
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(value, isLandscape, debugSafeRange, CalcType.DENSITY, usedQualifier, Inverter.DEFAULT, nearest, DimenCache.ValueType.DP, screenSizeChange)
    val stamp = layoutRememberStamp(config, context)
    return rememberDensityDp(
        key,
        stamp,
        context,
        value,
        config,
        usedQualifier,
        Inverter.DEFAULT,
        debugSafeRange,
        nearest,
        screenSizeChange
    ).value
}

/**
 * 宽度 UI 模式 PX 计算
 *
 * 当前 UI 模式与 [type] 不一致时，以 [defaultValue] 的数值作为设计稿值
 */
@Composable
fun dwdpModePx(
    defaultValue: Dp,
    number: Number,
    type: UiModeType,
    dpQualifier: DpQualifier? = null,
    debugSafeRange: Boolean = false,
    nearest: Boolean = false,
    screenSizeChange: Float? = null
): Float {
    // Pixel form of the Dp dwdpMode, keyed with ValueType.PX.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val inverted = getCurrentUiModeType() == type
    val usedQualifier = dpQualifier ?: DpQualifier.WIDTH
    val value = if (inverted) number.toFloat() else defaultValue.value
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(config, context)
    val stamp = pxRememberStamp(layoutStamp, density)
    val key = DimenCache.buildKey(value, isLandscape, debugSafeRange, CalcType.DENSITY, usedQualifier, Inverter.DEFAULT, nearest, DimenCache.ValueType.PX, screenSizeChange)
    return rememberDensityPxFromDp(
        key,
        stamp,
        context,
        density,
        value,
        config,
        usedQualifier,
        Inverter.DEFAULT,
        debugSafeRange,
        nearest,
        screenSizeChange
    )
}

/**
 * 宽度 UI 模式 DP 计算
 *
 * @param defaultValue 默认值
 * @param number 输入的设计稿值
 * @param type 安卓的系统模式
 * @param dpQualifier 要宽度适配时的限定符
 * @param debugSafeRange 是否检查极值
 */
@Composable
fun dwdpModePlain(
    defaultValue: Dp,
    number: Number,
    type: UiModeType,
    dpQualifier: DpQualifier? = null,
    debugSafeRange: Boolean = false,
    nearest: Boolean = false,
    screenSizeChange: Float? = null
): Float {
    // Scales number in every mode. The mode match and defaultValue follow screenSizeChange in the
    // calculation call.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // current is kept in its own local only for the comparison on the next line.
    val current = getCurrentUiModeType()
    val inverted = current == type
    val usedQualifier = dpQualifier ?: DpQualifier.WIDTH
    val value = number.toFloat()
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stamp = layoutRememberStamp(config, context)
    val key = DimenCache.buildKey(value, isLandscape, debugSafeRange, CalcType.DENSITY, usedQualifier, Inverter.DEFAULT, nearest, DimenCache.ValueType.DP, screenSizeChange)
    return rememberDensityDp(
        key,
        stamp,
        context,
        value,
        config,
        usedQualifier,
        Inverter.DEFAULT,
        debugSafeRange,
        nearest,
        screenSizeChange,
        inverted,
        defaultValue
    ).value
}

/**
 * 宽度 UI 模式 PX 计算
 *
 * @param defaultValue 默认值
 * @param number 输入的设计稿值
 * @param type 安卓的系统模式
 * @param dpQualifier 要宽度适配时的限定符
 * @param debugSafeRange 是否检查极值
 */
@Composable
fun dwdpModePlainPx(
    defaultValue: Dp,
    number: Number,
    type: UiModeType,
    dpQualifier: DpQualifier? = null,
    debugSafeRange: Boolean = false,
    nearest: Boolean = false,
    screenSizeChange: Float? = null
): Float {
    // Pixel form of dwdpModePlain. defaultValue is turned into pixels with the same density used
    // for the stamp.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val current = getCurrentUiModeType()
    val inverted = current == type
    val usedQualifier = dpQualifier ?: DpQualifier.WIDTH
    val value = number.toFloat()
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(config, context)
    val stamp = pxRememberStamp(layoutStamp, density)
    val key = DimenCache.buildKey(value, isLandscape, debugSafeRange, CalcType.DENSITY, usedQualifier, Inverter.DEFAULT, nearest, DimenCache.ValueType.PX, screenSizeChange)
    return rememberDensityPxFromDp(
        key,
        stamp,
        context,
        density,
        value,
        config,
        usedQualifier,
        Inverter.DEFAULT,
        debugSafeRange,
        nearest,
        screenSizeChange,
        inverted,
        with(density) { defaultValue.toPx() }
    )
}

/**
 * 短边匹配的 fallback 方法之一：按 [qualifier] 与 [threshold] 的比较结果在 [small]/[large] 中二选一。
 *
 * 1. 当 [qualifier] >= [threshold] 时取 [large]，否则取 [small]
 * 2. 当 [qualifier] >= [threshold] 时使用 [calcQualifier] 参与相关计算，否则使用默认 [DpQualifier.SMALL_WIDTH] 参与相关计算
 *
 * @param qualifier 大小屏基准
 * @param threshold 边界值，当 [qualifier] 小于该值时使用 [small]
 * @param calcQualifier 条件满足时参与计算的基准，为 null 时使用 [DpQualifier.SMALL_WIDTH]
 *
 * @see dhdpQualifier
 */
@Composable
fun dsdpQualifier(
    small: Number,
    large: Number,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    invert: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    // Returns the dp amount as a Float. The qualifier named in the qualifier argument is only
    // compared with threshold; calcQualifier is the axis used for scaling.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val compareWith = getQualifierValue(qualifier, configuration)

    // Example: qualifier value 600 with threshold 600 gives true and picks large, while 599.9
    // picks small.
    val condition = compareWith >= threshold.toFloat()
    val baseValue = if (condition) large.toFloat() else small.toFloat()
    // This local shadows the parameter from here on. It falls back to SMALL_WIDTH both when the
    // condition fails and when no calcQualifier was given.
    val calcQualifier =
            if (condition && calcQualifier != null) calcQualifier else DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = isLandscape,
        ignoreMultiWindows = invert,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = calcQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = round,
        valueType = DimenCache.ValueType.DP,
        customSensitivityK = extra,
    )

    // invert, round and extra are passed in the same order they fill the key's three flag slots.
    return rememberDensityDp(key, layoutRememberStamp(configuration, context),
        context, baseValue, configuration, calcQualifier, Inverter.DEFAULT, invert, round, extra).value
}

/**
 * 短边匹配的 fallback 方法之一。px 版，参见 [dsdpQualifier]。
 */
@Composable
fun dsdpQualifierPx(
    small: Number,
    large: Number,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    invert: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    // Pixel form of dsdpQualifier. Its threshold rule and axis fallback are the same, but it keys
    // with PX and returns pixels.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val compareWith = getQualifierValue(qualifier, configuration)

    val condition = compareWith >= threshold.toFloat()
    val baseValue = if (condition) large.toFloat() else small.toFloat()
    val calcQualifier =
            if (condition && calcQualifier != null) calcQualifier else DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = isLandscape,
        ignoreMultiWindows = invert,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = calcQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = round,
        valueType = DimenCache.ValueType.PX,
        customSensitivityK = extra,
    )

    // The stamp includes the density, and the density is also passed for the pixel calculation.
    return rememberDensityPxFromDp(
        key,
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, calcQualifier, Inverter.DEFAULT,
        invert, round, extra
    )
}

/**
 * 短边匹配的 fallback 方法之一：小屏默认值以 [smallDp] 给出。
 *
 * 参数：
 * - [threshold] 边界值
 * - [qualifier] 大小屏基准
 * - [large] 满足条件（qualifier >= threshold）时取该数值
 * - [smallDp] 不满足条件（qualifier < threshold）时取该默认值
 *
 * 与 [dsdpQualifier] 不同，[calcQualifier] 不论条件是否满足都会参与计算（为 null 时使用 [DpQualifier.SMALL_WIDTH]）。
 *
 * @see dsdpQualifier
 * @see dhdpQualifier
 */
@Composable
fun dsdpQualifier(
    smallDp: Dp,
    large: Number,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    invert: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    // Example: smallDp 16.dp, large 24, threshold 600. A qualifier value of 600 keys on 24f and a
    // value of 500 keys on 16f, both on calcQualifier or SMALL_WIDTH.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val compareWith = getQualifierValue(qualifier, configuration)

    val baseValue = if (compareWith >= threshold.toFloat()) large.toFloat() else smallDp.value
    // With no condition in this line, a given calcQualifier scales both the large and the small
    // value.
    val calcQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = isLandscape,
        ignoreMultiWindows = invert,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = calcQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = round,
        valueType = DimenCache.ValueType.DP,
        customSensitivityK = extra,
    )

    // Like the Number overload, this passes no match flag or fallback after extra.
    return rememberDensityDp(key, layoutRememberStamp(configuration, context),
        context, baseValue, configuration, calcQualifier, Inverter.DEFAULT, invert, round, extra).value
}

/**
 * 小屏默认值以 [smallDp] 给出的 [dsdpQualifier]。px 版，额外参数 [smallDp] 的语义一致。
 */
@Composable
fun dsdpQualifierPx(
    smallDp: Dp,
    large: Number,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    invert: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    // Pixel form of the smallDp overload. The value choice matches it, and the result comes back
    // in pixels.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val compareWith = getQualifierValue(qualifier, configuration)

    val baseValue = if (compareWith >= threshold.toFloat()) large.toFloat() else smallDp.value
    val calcQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = isLandscape,
        ignoreMultiWindows = invert,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = calcQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = round,
        valueType = DimenCache.ValueType.PX,
        customSensitivityK = extra,
    )

    return rememberDensityPxFromDp(
        key, pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, calcQualifier, Inverter.DEFAULT,
        invert, round, extra
    )
}

/**
 * 短边匹配系列函数——以 [value] 作为换算基准值，同时把 [qualifier] >= [threshold] 的比较结果
 * 与固定值 [plain] 一并交给计算，返回 dp 数值。
 *
 * [calcQualifier] 为 null 时使用 [DpQualifier.SMALL_WIDTH]。
 *
 * @see dsdpQualifier
 */
@Composable
fun dsdpQualifierPlain(
    plain: Dp,
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    invert: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    // value is always scaled. The threshold result and plain are passed on after extra, and the
    // key does not include the condition.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    // The qualifier is compared with >=, so equality sets condition to true.
    val condition = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val baseValue = value.toFloat()
    val calcQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = isLandscape,
        ignoreMultiWindows = invert,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = calcQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = round,
        valueType = DimenCache.ValueType.DP,
        customSensitivityK = extra,
    )

    return rememberDensityDp(key, layoutRememberStamp(configuration, context),
        context, baseValue, configuration, calcQualifier, Inverter.DEFAULT, invert, round, extra,
        condition, plain).value
}

/**
 * [dsdpQualifierPlain] 的 px 版，固定值 [plain] 先按当前 density 转为 px。
 */
@Composable
fun dsdpQualifierPlainPx(
    plain: Dp,
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    invert: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    // plain is converted at the local density before it is handed on, so 12.dp at density 2
    // becomes 24f.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val condition = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val baseValue = value.toFloat()
    val calcQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = isLandscape,
        ignoreMultiWindows = invert,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = calcQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = round,
        valueType = DimenCache.ValueType.PX,
        customSensitivityK = extra,
    )

    return rememberDensityPxFromDp(
        key, pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, calcQualifier, Inverter.DEFAULT,
        invert, round, extra, condition, with(density) { plain.toPx() }
    )
}

/**
 * 按高度匹配的 [dsdpQualifier]，条件不满足或 [calcQualifier] 为 null 时使用 [DpQualifier.HEIGHT] 参与计算。
 */
@Composable
fun dhdpQualifier(
    small: Number,
    large: Number,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    invert: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    // Same flow as the Number dsdpQualifier. Failing the threshold, or giving no calcQualifier,
    // makes the axis HEIGHT instead of SMALL_WIDTH.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val compareWith = getQualifierValue(qualifier, configuration)

    val condition = compareWith >= threshold.toFloat()
    val baseValue = if (condition) large.toFloat() else small.toFloat()
    // Example: a qualifier value of 800 with threshold 720 and calcQualifier WIDTH scales large on
    // WIDTH; a value of 700 scales small on HEIGHT.
    val calcQualifier = if (condition && calcQualifier != null) calcQualifier else DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = isLandscape,
        ignoreMultiWindows = invert,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = calcQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = round,
        valueType = DimenCache.ValueType.DP,
        customSensitivityK = extra,
    )

    return rememberDensityDp(key, layoutRememberStamp(configuration, context),
        context, baseValue, configuration, calcQualifier, Inverter.DEFAULT, invert, round, extra).value
}

/**
 * 按高度匹配的 fallback 方法之一 px 版，参见 [dhdpQualifier]。
 */
@Composable
fun dhdpQualifierPx(
    small: Number,
    large: Number,
    qualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    invert: Boolean = false,
    round: Boolean = false,
    extra: Float? = null,
): Float {
    // Pixel form of dhdpQualifier, keyed with ValueType.PX and stamped with the density.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val compareWith = getQualifierValue(qualifier, configuration)

    val condition = compareWith >= threshold.toFloat()
    val baseValue = if (condition) large.toFloat() else small.toFloat()
    val calcQualifier = if (condition && calcQualifier != null) calcQualifier else DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = isLandscape,
        ignoreMultiWindows = invert,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = calcQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = round,
        valueType = DimenCache.ValueType.PX,
        customSensitivityK = extra,
    )

    return rememberDensityPxFromDp(
        key,
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, calcQualifier, Inverter.DEFAULT,
        invert, round, extra
    )
}

/**
 * Density-scaled Dp: uses [largeValue] when the [qualifier] value reaches [threshold], otherwise the receiver.
 * The scaling axis is [axis], or [DpQualifier.HEIGHT] when none is given.
 */
@Composable
public fun Dp.dhdpQualifier(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    inverted: Boolean = false,
    clamped: Boolean = false,
    proportion: Float? = null,
): Dp {
    // Returns the scaled Dp itself, not its value, unlike the top-level dhdpQualifier. axis, or
    // HEIGHT, applies whether or not the threshold is reached.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isLarge = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // Example: 40.dp.dhdpQualifier(56, qualifier, 600) keys on 56f when the qualifier value is at
    // least 600 and on 40f otherwise.
    val dp = if (isLarge) largeValue.toFloat() else this.value
    val token = axis ?: DpQualifier.HEIGHT
    val inverter = Inverter.DEFAULT
    val orientation = configuration.orientation
    // The calculation call ends at proportion, so no match flag or fallback is passed.
    return rememberDensityDp(
        DimenCache.buildKey(
            dp,
            orientation == ORIENTATION_LANDSCAPE,
            inverted,
            CalcType.DENSITY,
            token,
            inverter,
            clamped,
            ValueType.DP,
            proportion,
        ),
        layoutRememberStamp(configuration, context),
        context,
        dp,
        configuration,
        token,
        inverter,
        inverted,
        clamped,
        proportion,
    )
}

/** Pixel variant of [Dp.dhdpQualifier]. */
@Composable
public fun Dp.dhdpQualifierPx(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    inverted: Boolean = false,
    clamped: Boolean = false,
    proportion: Float? = null,
): Float {
    // Pixel form of Dp.dhdpQualifier. It keeps the axis for both outcomes and returns pixels.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLarge = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val dp = if (isLarge) largeValue.toFloat() else this.value
    val token = axis ?: DpQualifier.HEIGHT
    val inverter = Inverter.DEFAULT
    val orientation = configuration.orientation
    // The key uses ValueType.PX, so this result never shares an entry with the Dp form.
    return rememberDensityPxFromDp(
        DimenCache.buildKey(
            dp,
            orientation == ORIENTATION_LANDSCAPE,
            inverted,
            CalcType.DENSITY,
            token,
            inverter,
            clamped,
            ValueType.PX,
            proportion,
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        dp,
        configuration,
        token,
        inverter,
        inverted,
        clamped,
        proportion,
    )
}

/**
 * Density-scaled Dp of [value]; whether the [qualifier] value reaches [threshold] and the receiver
 * as the plain value are handed on to the remembered calculation.
 */
@Composable
public fun Dp.dhdpQualifierPlain(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    inverted: Boolean = false,
    clamped: Boolean = false,
    proportion: Float? = null,
): Dp {
    // value is always scaled on axis or HEIGHT. isQualified and the receiver are passed after
    // proportion, and the scaled Dp is returned as is.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // The threshold result does not enter the key; it only reaches the calculation as the match
    // flag.
    val isQualified = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val dp = value.toFloat()
    val token = axis ?: DpQualifier.HEIGHT
    val inverter = Inverter.DEFAULT
    return rememberDensityDp(
        DimenCache.buildKey(
            dp,
            configuration.orientation == ORIENTATION_LANDSCAPE,
            inverted,
            CalcType.DENSITY,
            token,
            inverter,
            clamped,
            ValueType.DP,
            proportion,
        ),
        layoutRememberStamp(configuration, context),
        context,
        dp,
        configuration,
        token,
        inverter,
        inverted,
        clamped,
        proportion,
        isQualified,
        this,
    )
}

/** Pixel variant of [Dp.dhdpQualifierPlain]; the plain value is the receiver converted to pixels. */
@Composable
public fun Dp.dhdpQualifierPlainPx(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    inverted: Boolean = false,
    clamped: Boolean = false,
    proportion: Float? = null,
): Float {
    // Pixel form of Dp.dhdpQualifierPlain. The receiver in pixels is the fallback.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isQualified = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val dp = value.toFloat()
    val token = axis ?: DpQualifier.HEIGHT
    val inverter = Inverter.DEFAULT
    return rememberDensityPxFromDp(
        DimenCache.buildKey(
            dp,
            configuration.orientation == ORIENTATION_LANDSCAPE,
            inverted,
            CalcType.DENSITY,
            token,
            inverter,
            clamped,
            ValueType.PX,
            proportion,
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        dp,
        configuration,
        token,
        inverter,
        inverted,
        clamped,
        proportion,
        isQualified,
        with(density) { this@dhdpQualifierPlainPx.toPx() },
    )
}

/**
 * When the [qualifier] value reaches [threshold], uses [largeValue] and [axis] (or [DpQualifier.WIDTH]);
 * otherwise the receiver with [DpQualifier.WIDTH].
 */
@Composable
public fun Number.dwdpQualifier(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    inverted: Boolean = false,
    clamped: Boolean = false,
    proportion: Float? = null,
): Dp {
    // Number receiver: this.toFloat() keeps fractions, so 12.5 stays 12.5f. On a threshold miss
    // the axis is forced to WIDTH.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isLarge = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val dp = if (isLarge) largeValue.toFloat() else this.toFloat()
    // The elvis binds inside the true branch: a given axis is used only when the threshold is
    // reached.
    val token = if (isLarge) axis ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val inverter = Inverter.DEFAULT
    return rememberDensityDp(
        DimenCache.buildKey(
            dp,
            configuration.orientation == ORIENTATION_LANDSCAPE,
            inverted,
            CalcType.DENSITY,
            token,
            inverter,
            clamped,
            ValueType.DP,
            proportion,
        ),
        layoutRememberStamp(configuration, context),
        context,
        dp,
        configuration,
        token,
        inverter,
        inverted,
        clamped,
        proportion,
    )
}

/** Pixel variant of [Number.dwdpQualifier]. */
@Composable
public fun Number.dwdpQualifierPx(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    inverted: Boolean = false,
    clamped: Boolean = false,
    proportion: Float? = null,
): Float {
    // Pixel form of Number.dwdpQualifier, with the same value and axis rules.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLarge = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val dp = if (isLarge) largeValue.toFloat() else this.toFloat()
    val token = if (isLarge) axis ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val inverter = Inverter.DEFAULT
    return rememberDensityPxFromDp(
        DimenCache.buildKey(
            dp,
            configuration.orientation == ORIENTATION_LANDSCAPE,
            inverted,
            CalcType.DENSITY,
            token,
            inverter,
            clamped,
            ValueType.PX,
            proportion,
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        dp,
        configuration,
        token,
        inverter,
        inverted,
        clamped,
        proportion,
    )
}

/**
 * Density-scaled Dp: uses [largeValue] when the [qualifier] value reaches [threshold], otherwise the receiver.
 * The scaling axis is [axis], or [DpQualifier.WIDTH] when none is given.
 */
@Composable
public fun Dp.dwdpQualifier(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    inverted: Boolean = false,
    clamped: Boolean = false,
    proportion: Float? = null,
): Dp {
    // Dp receiver: axis, or WIDTH, applies to both outcomes, unlike Number.dwdpQualifier, which
    // forces WIDTH on a miss.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isLarge = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // Example: 16.dp.dwdpQualifier(24, qualifier, 600) keys on 24f at a qualifier value of 600 or
    // more and on 16f below it.
    val dp = if (isLarge) largeValue.toFloat() else this.value
    val token = axis ?: DpQualifier.WIDTH
    val inverter = Inverter.DEFAULT
    return rememberDensityDp(
        DimenCache.buildKey(
            dp,
            configuration.orientation == ORIENTATION_LANDSCAPE,
            inverted,
            CalcType.DENSITY,
            token,
            inverter,
            clamped,
            ValueType.DP,
            proportion,
        ),
        layoutRememberStamp(configuration, context),
        context,
        dp,
        configuration,
        token,
        inverter,
        inverted,
        clamped,
        proportion,
    )
}

/** Pixel variant of [Dp.dwdpQualifier]. */
@Composable
public fun Dp.dwdpQualifierPx(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    inverted: Boolean = false,
    clamped: Boolean = false,
    proportion: Float? = null,
): Float {
    // Pixel form of Dp.dwdpQualifier. The key is typed PX and the stamp includes the density.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLarge = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val dp = if (isLarge) largeValue.toFloat() else this.value
    val token = axis ?: DpQualifier.WIDTH
    val inverter = Inverter.DEFAULT
    return rememberDensityPxFromDp(
        DimenCache.buildKey(
            dp,
            configuration.orientation == ORIENTATION_LANDSCAPE,
            inverted,
            CalcType.DENSITY,
            token,
            inverter,
            clamped,
            ValueType.PX,
            proportion,
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        dp,
        configuration,
        token,
        inverter,
        inverted,
        clamped,
        proportion,
    )
}

// The "Plain" helpers scale porValue and hand the receiver on unscaled, together with
// whether the qualifier condition is met.

@Composable
fun Dp.dwdpQualifierPlain(
	porValue: Number,
	qualifier: DpQualifier,
	qualifierValue: Number,
	qualifierTarget: DpQualifier? = null,
	calcSwdpOnDifferentPhysical: Boolean = false,
	ignoreDefaultRatioConfig: Boolean = false,
	idpRatioValue: Float? = null,
): Float {
	// Returns the dp amount as a Float, read from the scaled Dp. qualifierTarget, or WIDTH when
	// null, is the scaling axis in both outcomes.
	val config = LocalConfiguration.current
	val context = LocalContext.current
	// The extension form qualifier.getQualifierValue(config) reads the same qualifier value that
	// the two-argument calls read elsewhere.
	val matched = qualifier.getQualifierValue(config) >= qualifierValue.toFloat()
	val baseDp = porValue.toFloat()
	val effectiveQualifier = qualifierTarget ?: DpQualifier.WIDTH
	// matched is not part of the key; it reaches the calculation only as the match flag.
	val key = DimenCache.buildKey(
		baseValue = baseDp,
		isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
		ignoreMultiWindows = calcSwdpOnDifferentPhysical,
		calcType = CalcType.DENSITY,
		qualifier = effectiveQualifier,
		inverter = Inverter.DEFAULT,
		applyAspectRatio = ignoreDefaultRatioConfig,
		valueType = ValueType.DP,
		customSensitivityK = idpRatioValue,
	)
	val layoutRememberStamp = layoutRememberStamp(config, context)
	return rememberDensityDp(
		key = key,
		layoutRememberStamp,
		context = context,
		baseDp,
		config,
		effectiveQualifier,
		inverter = Inverter.DEFAULT,
		calcSwdpOnDifferentPhysical,
		ignoreDefaultRatioConfig,
		idpRatioValue,
		matched,
		this,
	).value
}

@Composable
fun Dp.dwdpQualifierPlainPx(
	porValue: Number,
	qualifier: DpQualifier,
	qualifierValue: Number,
	qualifierTarget: DpQualifier? = null,
	calcSwdpOnDifferentPhysical: Boolean = false,
	ignoreDefaultRatioConfig: Boolean = false,
	idpRatioValue: Float? = null,
): Float {
	// Pixel form of Dp.dwdpQualifierPlain. The receiver is converted at the local density to serve
	// as the fallback.
	val config = LocalConfiguration.current
	val context = LocalContext.current
	val density = LocalDensity.current
	val matched = qualifier.getQualifierValue(config) >= qualifierValue.toFloat()
	val baseDp = porValue.toFloat()
	val effectiveQualifier = qualifierTarget ?: DpQualifier.WIDTH
	val key = DimenCache.buildKey(
		baseValue = baseDp,
		isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
		ignoreMultiWindows = calcSwdpOnDifferentPhysical,
		calcType = CalcType.DENSITY,
		qualifier = effectiveQualifier,
		inverter = Inverter.DEFAULT,
		applyAspectRatio = ignoreDefaultRatioConfig,
		valueType = ValueType.PX,
		customSensitivityK = idpRatioValue,
	)
	val layoutRememberStamp = layoutRememberStamp(config, context)
	// The pixel stamp adds the density to the layout stamp built on the line above.
	val pxRememberStamp = pxRememberStamp(layoutRememberStamp, density)
	return rememberDensityPxFromDp(
		key = key,
		pxRememberStamp,
		context = context,
		density = density,
		baseDp,
		config,
		effectiveQualifier,
		inverter = Inverter.DEFAULT,
		calcSwdpOnDifferentPhysical,
		ignoreDefaultRatioConfig,
		idpRatioValue,
		matched,
		with(density) { this@dwdpQualifierPlainPx.toPx() },
	)
}

@Composable
fun Number.dsdpScreen(
	porValue: Number,
	uiModeType: UiModeType,
	qualifier: DpQualifier,
	qualifierValue: Number,
	qualifierTarget: DpQualifier? = null,
	calcSwdpOnDifferentPhysical: Boolean = false,
	ignoreDefaultRatioConfig: Boolean = false,
	idpRatioValue: Float? = null,
): Float {
	// Both the mode and the threshold must hold for porValue and qualifierTarget to be used.
	// Otherwise the receiver is scaled on SMALL_WIDTH. The result is the dp amount as a Float.
	val context = LocalContext.current
	val config = LocalConfiguration.current
	// && short-circuits here, so on a mode mismatch the qualifier value is not read.
	val matched =
		getCurrentUiModeType() == uiModeType && qualifier.getQualifierValue(config) >= qualifierValue.toFloat()
	// Example: 16.dsdpScreen(24, mode, qualifier, 600) keys on 24f only when the current mode is
	// mode and the qualifier is at least 600; otherwise it keys on 16f.
	val baseDp = if (matched) porValue.toFloat() else this.toFloat()
	val effectiveQualifier =
		if (matched && qualifierTarget != null) qualifierTarget else DpQualifier.SMALL_WIDTH
	val key = DimenCache.buildKey(
		baseValue = baseDp,
		isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
		ignoreMultiWindows = calcSwdpOnDifferentPhysical,
		calcType = CalcType.DENSITY,
		qualifier = effectiveQualifier,
		inverter = Inverter.DEFAULT,
		applyAspectRatio = ignoreDefaultRatioConfig,
		valueType = ValueType.DP,
		customSensitivityK = idpRatioValue,
	)
	val layoutRememberStamp = layoutRememberStamp(config, context)
	return rememberDensityDp(
		key = key,
		layoutRememberStamp,
		context = context,
		baseDp,
		config,
		effectiveQualifier,
		inverter = Inverter.DEFAULT,
		calcSwdpOnDifferentPhysical,
		ignoreDefaultRatioConfig,
		idpRatioValue,
	).value
}

@Composable
fun Number.dsdpScreenPx(
	porValue: Number,
	uiModeType: UiModeType,
	qualifier: DpQualifier,
	qualifierValue: Number,
	qualifierTarget: DpQualifier? = null,
	calcSwdpOnDifferentPhysical: Boolean = false,
	ignoreDefaultRatioConfig: Boolean = false,
	idpRatioValue: Float? = null,
): Float {
	// Pixel form of Number.dsdpScreen, with the same combined test and axis fallback.
	val context = LocalContext.current
	val config = LocalConfiguration.current
	val density = LocalDensity.current
	val matched =
		getCurrentUiModeType() == uiModeType && qualifier.getQualifierValue(config) >= qualifierValue.toFloat()
	val baseDp = if (matched) porValue.toFloat() else this.toFloat()
	val effectiveQualifier =
		if (matched && qualifierTarget != null) qualifierTarget else DpQualifier.SMALL_WIDTH
	val key = DimenCache.buildKey(
		baseValue = baseDp,
		isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
		ignoreMultiWindows = calcSwdpOnDifferentPhysical,
		calcType = CalcType.DENSITY,
		qualifier = effectiveQualifier,
		inverter = Inverter.DEFAULT,
		applyAspectRatio = ignoreDefaultRatioConfig,
		valueType = ValueType.PX,
		customSensitivityK = idpRatioValue,
	)
	val layoutRememberStamp = layoutRememberStamp(config, context)
	val pxRememberStamp = pxRememberStamp(layoutRememberStamp, density)
	return rememberDensityPxFromDp(
		key = key,
		pxRememberStamp,
		context = context,
		density = density,
		baseDp,
		config,
		effectiveQualifier,
		inverter = Inverter.DEFAULT,
		calcSwdpOnDifferentPhysical,
		ignoreDefaultRatioConfig,
		idpRatioValue,
	)
}

@Composable
fun Dp.dsdpScreen(
	porValue: Number,
	uiModeType: UiModeType,
	qualifier: DpQualifier,
	qualifierValue: Number,
	qualifierTarget: DpQualifier? = null,
	calcSwdpOnDifferentPhysical: Boolean = false,
	ignoreDefaultRatioConfig: Boolean = false,
	idpRatioValue: Float? = null,
): Float {
	// Dp receiver: qualifierTarget, or SMALL_WIDTH, applies to both outcomes. Only the value
	// switches between porValue and the receiver's dp amount.
	val context = LocalContext.current
	val config = LocalConfiguration.current
	val matched =
		getCurrentUiModeType() == uiModeType && qualifier.getQualifierValue(config) >= qualifierValue.toFloat()
	val baseDp = if (matched) porValue.toFloat() else this.value
	val effectiveQualifier = qualifierTarget ?: DpQualifier.SMALL_WIDTH
	val key = DimenCache.buildKey(
		baseValue = baseDp,
		isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
		ignoreMultiWindows = calcSwdpOnDifferentPhysical,
		calcType = CalcType.DENSITY,
		qualifier = effectiveQualifier,
		inverter = Inverter.DEFAULT,
		applyAspectRatio = ignoreDefaultRatioConfig,
		valueType = ValueType.DP,
		customSensitivityK = idpRatioValue,
	)
	val layoutRememberStamp = layoutRememberStamp(config, context)
	return rememberDensityDp(
		key = key,
		layoutRememberStamp,
		context = context,
		baseDp,
		config,
		effectiveQualifier,
		inverter = Inverter.DEFAULT,
		calcSwdpOnDifferentPhysical,
		ignoreDefaultRatioConfig,
		idpRatioValue,
	).value
}

@Composable
fun Dp.dsdpScreenPx(
	porValue: Number,
	uiModeType: UiModeType,
	qualifier: DpQualifier,
	qualifierValue: Number,
	qualifierTarget: DpQualifier? = null,
	calcSwdpOnDifferentPhysical: Boolean = false,
	ignoreDefaultRatioConfig: Boolean = false,
	idpRatioValue: Float? = null,
): Float {
	// Pixel form of Dp.dsdpScreen, keyed with ValueType.PX.
	val context = LocalContext.current
	val config = LocalConfiguration.current
	val density = LocalDensity.current
	val matched =
		getCurrentUiModeType() == uiModeType && qualifier.getQualifierValue(config) >= qualifierValue.toFloat()
	val baseDp = if (matched) porValue.toFloat() else this.value
	val effectiveQualifier = qualifierTarget ?: DpQualifier.SMALL_WIDTH
	val key = DimenCache.buildKey(
		baseValue = baseDp,
		isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
		ignoreMultiWindows = calcSwdpOnDifferentPhysical,
		calcType = CalcType.DENSITY,
		qualifier = effectiveQualifier,
		inverter = Inverter.DEFAULT,
		applyAspectRatio = ignoreDefaultRatioConfig,
		valueType = ValueType.PX,
		customSensitivityK = idpRatioValue,
	)
	val layoutRememberStamp = layoutRememberStamp(config, context)
	val pxRememberStamp = pxRememberStamp(layoutRememberStamp, density)
	return rememberDensityPxFromDp(
		key = key,
		pxRememberStamp,
		context = context,
		density = density,
		baseDp,
		config,
		effectiveQualifier,
		inverter = Inverter.DEFAULT,
		calcSwdpOnDifferentPhysical,
		ignoreDefaultRatioConfig,
		idpRatioValue,
	)
}

@Composable
fun Dp.dsdpScreenPlain(
	porValue: Number,
	uiModeType: UiModeType,
	qualifier: DpQualifier,
	qualifierValue: Number,
	qualifierTarget: DpQualifier? = null,
	calcSwdpOnDifferentPhysical: Boolean = false,
	ignoreDefaultRatioConfig: Boolean = false,
	idpRatioValue: Float? = null,
): Float {
	// porValue is always scaled. The combined mode and threshold result and the receiver are
	// passed after idpRatioValue.
	val context = LocalContext.current
	val config = LocalConfiguration.current
	val matched =
		getCurrentUiModeType() == uiModeType && qualifier.getQualifierValue(config) >= qualifierValue.toFloat()
	// Example: 16.dp.dsdpScreenPlain(24, ...) keys on 24f whether or not the test passes; only the
	// flag differs.
	val baseDp = porValue.toFloat()
	val effectiveQualifier = qualifierTarget ?: DpQualifier.SMALL_WIDTH
	val key = DimenCache.buildKey(
		baseValue = baseDp,
		isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
		ignoreMultiWindows = calcSwdpOnDifferentPhysical,
		calcType = CalcType.DENSITY,
		qualifier = effectiveQualifier,
		inverter = Inverter.DEFAULT,
		applyAspectRatio = ignoreDefaultRatioConfig,
		valueType = ValueType.DP,
		customSensitivityK = idpRatioValue,
	)
	val layoutRememberStamp = layoutRememberStamp(config, context)
	return rememberDensityDp(
		key = key,
		layoutRememberStamp,
		context = context,
		baseDp,
		config,
		effectiveQualifier,
		inverter = Inverter.DEFAULT,
		calcSwdpOnDifferentPhysical,
		ignoreDefaultRatioConfig,
		idpRatioValue,
		matched,
		this,
	).value
}

/**
 * The Dp first parameter picks this overload over the one taking two Numbers. matchQualifier, or
 * HEIGHT, is the axis in both outcomes.
 */
@Composable
fun dhdpScreen(
    dp: Dp,
    @FloatRange(from = 0.0)
    value: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier,
    @FloatRange(from = 0.0)
    match: Number,
    matchQualifier: DpQualifier? = null,
    strict: Boolean = false,
    skipCache: Boolean = false,
    fontScale: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val isOkMatchTypeUi = getCurrentUiModeType() == uiMode
    // Named arguments make clear which screen value is compared with match; the qualifier used for
    // scaling is chosen separately below.
    val dpValue = getQualifierValue(qualifier = dpQualifier, configuration = configuration)
    // FloatRange from 0.0 is only a lint hint. A negative match is compared like any other number.
    val isOkMatchDpValue = dpValue >= match.toFloat()
    val isOkMatchTypeUiAndDpValue = isOkMatchTypeUi && isOkMatchDpValue
    // The substitution happens here, before keying and remembering. That is why the remember call
    // below receives shouldMatch = false and matchValue = Dp(0f).
    val valueToApply = if (isOkMatchTypeUiAndDpValue) Dp(value.toFloat()) else dp

    var qualifierMedia = matchQualifier ?: DpQualifier.HEIGHT
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    // Example: dp 40.dp, value 56, match 600 with a matching mode and a qualifier of 720 gives
    // baseValue 56f; any failure gives 40f.
    val cacheKey = DimenCache.buildKey(
        baseValue = valueToApply.value,
        qualifier = qualifierMedia,
        inverter = inverter,
        isLandscape = isLand,
        calcType = DimenCache.CalcType.DENSITY,
        valueType = DimenCache.ValueType.DP,
        ignoreMultiWindows = strict,
        applyAspectRatio = skipCache,
        customSensitivityK = fontScale
    )

    val remStamp = layoutRememberStamp(configuration, context)
    val resultDp = rememberDensityDp(
        key = cacheKey,
        remStamp,
        context = context,
        value = valueToApply.value,
        configuration = configuration,
        qualifierMedia,
        inverter = inverter,
        strict,
        skipCache,
        fontScale,
        false,
        Dp(0f)
    )

    return resultDp.value
}


@Composable
fun dhdpScreen(
    @FloatRange(from = 0.0)
    defaultValue: Number,
    @FloatRange(from = 0.0)
    expectValue: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier,
    @FloatRange(from = 0.0)
    match: Number,
    matchQualifier: DpQualifier? = null,
    strict: Boolean = false,
    skipCache: Boolean = false,
    fontScale: Float? = null
): Float {
    // Number overload: matchQualifier applies only when both tests pass, and otherwise HEIGHT is
    // forced. Both values are widened to Float.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val isOkMatchTypeUi = getCurrentUiModeType() == uiMode
    val widthOfQualifier = getQualifierValue(dpQualifier, configuration)
    val isOkMatchValue = widthOfQualifier >= match.toFloat()
    val isMatched = isOkMatchTypeUi && isOkMatchValue

    // Example: defaultValue 40 and expectValue 56 give 56f only on a mode match with the qualifier
    // at or above match, and 40f otherwise.
    val valueToUse = if (isMatched) expectValue.toFloat() else defaultValue.toFloat()
    var qualifierMedia = if (isMatched && matchQualifier != null) matchQualifier else DpQualifier.HEIGHT
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    val cacheKey = DimenCache.buildKey(
        baseValue = valueToUse,
        qualifier = qualifierMedia,
        inverter = inverter,
        isLandscape = isLand,
        calcType = DimenCache.CalcType.DENSITY,
        valueType = DimenCache.ValueType.DP,
        ignoreMultiWindows = strict,
        applyAspectRatio = skipCache,
        customSensitivityK = fontScale
    )

    val remStamp = layoutRememberStamp(configuration, context)
    val resultDp = rememberDensityDp(
        key = cacheKey,
        remStamp,
        context = context,
        value = valueToUse,
        configuration = configuration,
        qualifierMedia,
        inverter = inverter,
        strict,
        skipCache,
        fontScale,
        false,
        Dp(0f)
    )

    return resultDp.value
}

@Composable
fun dhdpScreenPx(
    dp: Dp,
    @FloatRange(from = 0.0)
    value: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier,
    @FloatRange(from = 0.0)
    match: Number,
    matchQualifier: DpQualifier? = null,
    strict: Boolean = false,
    skipCache: Boolean = false,
    fontScale: Float? = null
): Float {
    // Pixel form of the Dp dhdpScreen. It chooses the same value and axis and returns pixels.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isOkMatchTypeUi = getCurrentUiModeType() == uiMode
    val dpValue = getQualifierValue(qualifier = dpQualifier, configuration = configuration)
    val isOkMatchDpValue = dpValue >= match.toFloat()
    val isOkMatchTypeUiAndDpValue = isOkMatchTypeUi && isOkMatchDpValue
    val valueToApply = if (isOkMatchTypeUiAndDpValue) Dp(value.toFloat()) else dp

    var qualifierMedia = matchQualifier ?: DpQualifier.HEIGHT
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    val cacheKey = DimenCache.buildKey(
        baseValue = valueToApply.value,
        qualifier = qualifierMedia,
        inverter = inverter,
        isLandscape = isLand,
        calcType = DimenCache.CalcType.DENSITY,
        valueType = DimenCache.ValueType.PX,
        ignoreMultiWindows = strict,
        applyAspectRatio = skipCache,
        customSensitivityK = fontScale
    )

    // Named arguments build the pixel stamp from the layout stamp and the density.
    val remStamp = pxRememberStamp(
        layoutStamp = layoutRememberStamp(configuration, context),
        density = density
    )
    val resultPx = rememberDensityPxFromDp(
        key = cacheKey,
        remStamp,
        context = context,
        density = density,
        value = valueToApply.value,
        configuration = configuration,
        qualifierMedia,
        inverter = inverter,
        strict,
        skipCache,
        fontScale,
        false,
        0f
    )

    return resultPx
}

@Composable
fun dhdpScreenPx(
    @FloatRange(from = 0.0)
    defaultValue: Number,
    @FloatRange(from = 0.0)
    expectValue: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier,
    @FloatRange(from = 0.0)
    match: Number,
    matchQualifier: DpQualifier? = null,
    strict: Boolean = false,
    skipCache: Boolean = false,
    fontScale: Float? = null
): Float {
    // Pixel form of the Number dhdpScreen. matchQualifier applies only on a full match, and HEIGHT
    // applies otherwise.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isOkMatchTypeUi = getCurrentUiModeType() == uiMode
    val widthOfQualifier = getQualifierValue(dpQualifier, configuration)
    val isOkMatchValue = widthOfQualifier >= match.toFloat()
    val isMatched = isOkMatchTypeUi && isOkMatchValue

    val valueToUse = if (isMatched) expectValue.toFloat() else defaultValue.toFloat()
    // This is a val, unlike the var used in the other overloads. It is assigned once either way.
    val qualifierMedia = if (isMatched && matchQualifier != null) matchQualifier else DpQualifier.HEIGHT
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    val cacheKey = DimenCache.buildKey(
        baseValue = valueToUse,
        qualifier = qualifierMedia,
        inverter = inverter,
        isLandscape = isLand,
        calcType = DimenCache.CalcType.DENSITY,
        valueType = DimenCache.ValueType.PX,
        ignoreMultiWindows = strict,
        applyAspectRatio = skipCache,
        customSensitivityK = fontScale
    )

    val remStamp = pxRememberStamp(
        layoutStamp = layoutRememberStamp(configuration, context),
        density = density
    )
    val resultPx = rememberDensityPxFromDp(
        key = cacheKey,
        remStamp,
        context = context,
        density = density,
        value = valueToUse,
        configuration = configuration,
        qualifierMedia,
        inverter = inverter,
        strict,
        skipCache,
        fontScale,
        false,
        0f
    )

    return resultPx
}

@Composable
fun dhdpScreenPlainPx(
    dp: Dp,
    @FloatRange(from = 0.0)
    value: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier,
    @FloatRange(from = 0.0)
    match: Number,
    matchQualifier: DpQualifier? = null,
    strict: Boolean = false,
    skipCache: Boolean = false,
    fontScale: Float? = null
): Float {
    // value is always scaled on matchQualifier or HEIGHT. The combined test and dp in pixels are
    // passed on as the match flag and fallback.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isOkMatchTypeUi = getCurrentUiModeType() == uiMode
    val dpValue = getQualifierValue(qualifier = dpQualifier, configuration = configuration)
    val isOkMatchDpValue = dpValue >= match.toFloat()
    val isOkMatchTypeUiAndDpValue = isOkMatchTypeUi && isOkMatchDpValue
    val valueToApply = value.toFloat()

    var qualifierMedia = matchQualifier ?: DpQualifier.HEIGHT
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    val cacheKey = DimenCache.buildKey(
        baseValue = valueToApply,
        qualifier = qualifierMedia,
        inverter = inverter,
        isLandscape = isLand,
        calcType = DimenCache.CalcType.DENSITY,
        valueType = DimenCache.ValueType.PX,
        ignoreMultiWindows = strict,
        applyAspectRatio = skipCache,
        customSensitivityK = fontScale
    )

    val remStamp = pxRememberStamp(
        layoutStamp = layoutRememberStamp(configuration, context),
        density = density
    )
    // The fallback uses the same density that went into the stamp: 40.dp at density 2 gives 80f.
    val resultPx = rememberDensityPxFromDp(
        key = cacheKey,
        remStamp,
        context = context,
        density = density,
        value = valueToApply,
        configuration = configuration,
        qualifierMedia,
        inverter = inverter,
        strict,
        skipCache,
        fontScale,
        isOkMatchTypeUiAndDpValue,
        with(density) { dp.toPx() }
    )

    return resultPx
}

@Composable
fun dhdpScreenPlain(
    dp: Dp,
    @FloatRange(from = 0.0)
    value: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier,
    @FloatRange(from = 0.0)
    match: Number,
    matchQualifier: DpQualifier? = null,
    strict: Boolean = false,
    skipCache: Boolean = false,
    fontScale: Float? = null
): Float {
    // value is always scaled. The combined test and dp are passed on unconverted, and the result
    // is read as a dp amount.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val isOkMatchTypeUi = getCurrentUiModeType() == uiMode
    val dpValue = getQualifierValue(qualifier = dpQualifier, configuration = configuration)
    val isOkMatchDpValue = dpValue >= match.toFloat()
    val isOkMatchTypeUiAndDpValue = isOkMatchTypeUi && isOkMatchDpValue
    val valueToApply = value.toFloat()

    var qualifierMedia = matchQualifier ?: DpQualifier.HEIGHT
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    val cacheKey = DimenCache.buildKey(
        baseValue = valueToApply,
        qualifier = qualifierMedia,
        inverter = inverter,
        isLandscape = isLand,
        calcType = DimenCache.CalcType.DENSITY,
        valueType = DimenCache.ValueType.DP,
        ignoreMultiWindows = strict,
        applyAspectRatio = skipCache,
        customSensitivityK = fontScale
    )


    val remStamp = layoutRememberStamp(configuration, context)
    val resultDp = rememberDensityDp(
        key = cacheKey,
        remStamp,
        context = context,
        value = valueToApply,
        configuration = configuration,
        qualifierMedia,
        inverter = inverter,
        strict,
        skipCache,
        fontScale,
        isOkMatchTypeUiAndDpValue,
        dp
    )

    return resultDp.value
}

/**
 * Same flow as dhdpScreenPlainPx, but a null matchQualifier falls back to SMALL_WIDTH instead of
 * HEIGHT.
 */
@Composable
fun dsdpScreenPlainPx(
    dp: Dp,
    @FloatRange(from = 0.0)
    value: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier,
    @FloatRange(from = 0.0)
    match: Number,
    matchQualifier: DpQualifier? = null,
    strict: Boolean = false,
    skipCache: Boolean = false,
    fontScale: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isOkMatchTypeUi = getCurrentUiModeType() == uiMode
    val screenValue = getQualifierValue(qualifier = dpQualifier, configuration = configuration)
    val isOkScreenValue = screenValue >= match.toFloat()
    val isOkMatchTypeUiAndScreenValue = isOkMatchTypeUi && isOkScreenValue
    // value is the scaled base in every case; the screen test only sets the flag passed at the
    // end.
    val valueToApply = value.toFloat()

    val qualifierMedia = matchQualifier ?: DpQualifier.SMALL_WIDTH
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    val cacheKey = DimenCache.buildKey(
        baseValue = valueToApply,
        qualifier = qualifierMedia,
        inverter = inverter,
        isLandscape = isLand,
        calcType = DimenCache.CalcType.DENSITY,
        valueType = DimenCache.ValueType.PX,
        ignoreMultiWindows = strict,
        applyAspectRatio = skipCache,
        customSensitivityK = fontScale
    )

    val remStamp = pxRememberStamp(
        layoutStamp = layoutRememberStamp(configuration, context),
        density = density
    )
    val resultPx = rememberDensityPxFromDp(
        key = cacheKey,
        remStamp,
        context = context,
        density = density,
        value = valueToApply,
        configuration = configuration,
        qualifierMedia,
        inverter = inverter,
        strict,
        skipCache,
        fontScale,
        isOkMatchTypeUiAndScreenValue,
        with(density) { dp.toPx() }
    )

    return resultPx
}

// Scales customValue (with valueQualifier) when the UI mode matches and the qualifier
// reaches the threshold; otherwise scales the receiver against the screen width.
@Composable
fun Number.dwdpScreen(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    allowRus: Boolean = false,
    ensureInteger: Boolean = false,
    allowNegative: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // The mode is compared with the current mode from getCurrentUiModeType, and this is done
    // before the threshold is read.
    val matchesMode = uiModeType == getCurrentUiModeType()
    val aboveThreshold = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    val shouldOverride = matchesMode && aboveThreshold
    val evaluatedValue = if (shouldOverride) customValue.toFloat() else this.toFloat()
    // A given valueQualifier is used only when both tests pass. Any failure forces WIDTH.
    val evaluatedQualifier = if (shouldOverride && valueQualifier != null) valueQualifier else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // Example: 16.dwdpScreen(24, mode, qualifier, 600, WIDTH) keys on 24f on a full match and on
    // 16f otherwise, both on WIDTH.
    val key = DimenCache.buildKey(
        baseValue = evaluatedValue,
        isLandscape = isLandscape,
        calcType = CalcType.DENSITY,
        qualifier = evaluatedQualifier,
        ignoreMultiWindows = allowRus,
        applyAspectRatio = ensureInteger,
        inverter = inverter,
        valueType = ValueType.DP,
        customSensitivityK = allowNegative
    )
    val stamp = layoutRememberStamp(configuration, context)
    // The calculation call ends at allowNegative and passes no match flag or fallback.
    return rememberDensityDp(
        key = key,
        stamp = stamp,
        context = context,
        value = evaluatedValue,
        configuration = configuration,
        qualifier = evaluatedQualifier,
        inverter = inverter,
        allowRus,
        ensureInteger,
        allowNegative
    ).value
}

// Pixel counterpart of Number.dwdpScreen.
@Composable
fun Number.dwdpScreenPx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    allowRus: Boolean = false,
    ensureInteger: Boolean = false,
    allowNegative: Float? = null
): Float {
    // Same value and axis choice as Number.dwdpScreen, but keyed with ValueType.PX and returned in
    // pixels.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val matchesMode = uiModeType == getCurrentUiModeType()
    val aboveThreshold = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    val shouldOverride = matchesMode && aboveThreshold
    val evaluatedValue = if (shouldOverride) customValue.toFloat() else this.toFloat()
    val evaluatedQualifier = if (shouldOverride && valueQualifier != null) valueQualifier else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        baseValue = evaluatedValue,
        isLandscape = isLandscape,
        calcType = CalcType.DENSITY,
        qualifier = evaluatedQualifier,
        ignoreMultiWindows = allowRus,
        applyAspectRatio = ensureInteger,
        inverter = inverter,
        valueType = ValueType.PX,
        customSensitivityK = allowNegative
    )
    // The density is folded into the stamp for the pixel result.
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberDensityPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        value = evaluatedValue,
        configuration = configuration,
        qualifier = evaluatedQualifier,
        inverter = inverter,
        allowRus,
        ensureInteger,
        allowNegative
    )
}

// Dp receiver variant: customValue replaces the receiver when the UI mode matches and the
// qualifier reaches the threshold; valueQualifier applies in either case.
@Composable
fun Dp.dwdpScreen(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    allowRus: Boolean = false,
    ensureInteger: Boolean = false,
    allowNegative: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val matchesMode = uiModeType == getCurrentUiModeType()
    val aboveThreshold = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    val shouldOverride = matchesMode && aboveThreshold
    // this.value gives the receiver's dp amount, so 16.dp becomes 16f when the override fails.
    val evaluatedValue = if (shouldOverride) customValue.toFloat() else this.value
    val evaluatedQualifier = valueQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // Example: 16.dp.dwdpScreen(24, mode, qualifier, 600) keys on 24f or 16f, on valueQualifier or
    // WIDTH in both cases.
    val key = DimenCache.buildKey(
        baseValue = evaluatedValue,
        isLandscape = isLandscape,
        calcType = CalcType.DENSITY,
        qualifier = evaluatedQualifier,
        ignoreMultiWindows = allowRus,
        applyAspectRatio = ensureInteger,
        inverter = inverter,
        valueType = ValueType.DP,
        customSensitivityK = allowNegative
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberDensityDp(
        key = key,
        stamp = stamp,
        context = context,
        value = evaluatedValue,
        configuration = configuration,
        qualifier = evaluatedQualifier,
        inverter = inverter,
        allowRus,
        ensureInteger,
        allowNegative
    ).value
}

// Pixel counterpart of Dp.dwdpScreen.
@Composable
fun Dp.dwdpScreenPx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    allowRus: Boolean = false,
    ensureInteger: Boolean = false,
    allowNegative: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val matchesMode = uiModeType == getCurrentUiModeType()
    val aboveThreshold = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    val shouldOverride = matchesMode && aboveThreshold
    // As in Dp.dwdpScreen, only the value switches, and valueQualifier stays the axis for both
    // outcomes.
    val evaluatedValue = if (shouldOverride) customValue.toFloat() else this.value
    val evaluatedQualifier = valueQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        baseValue = evaluatedValue,
        isLandscape = isLandscape,
        calcType = CalcType.DENSITY,
        qualifier = evaluatedQualifier,
        ignoreMultiWindows = allowRus,
        applyAspectRatio = ensureInteger,
        inverter = inverter,
        valueType = ValueType.PX,
        customSensitivityK = allowNegative
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberDensityPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        value = evaluatedValue,
        configuration = configuration,
        qualifier = evaluatedQualifier,
        inverter = inverter,
        allowRus,
        ensureInteger,
        allowNegative
    )
}

// Scales customValue; the match result and the unscaled receiver are handed on as the exception.
@Composable
fun Dp.dwdpScreenPlain(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    allowRus: Boolean = false,
    ensureInteger: Boolean = false,
    allowNegative: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val matchesMode = uiModeType == getCurrentUiModeType()
    val aboveThreshold = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    val shouldOverride = matchesMode && aboveThreshold
    // customValue is scaled in every case. shouldOverride only travels to the calculation with the
    // receiver.
    val evaluatedValue = customValue.toFloat()
    val evaluatedQualifier = valueQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        baseValue = evaluatedValue,
        isLandscape = isLandscape,
        calcType = CalcType.DENSITY,
        qualifier = evaluatedQualifier,
        ignoreMultiWindows = allowRus,
        applyAspectRatio = ensureInteger,
        inverter = inverter,
        valueType = ValueType.DP,
        customSensitivityK = allowNegative
    )
    val stamp = layoutRememberStamp(configuration, context)
    // The key has no field for shouldOverride; it reaches the calculation after allowNegative,
    // together with the receiver.
    return rememberDensityDp(
        key = key,
        stamp = stamp,
        context = context,
        value = evaluatedValue,
        configuration = configuration,
        qualifier = evaluatedQualifier,
        inverter = inverter,
        allowRus,
        ensureInteger,
        allowNegative,
        shouldOverride,
        this
    ).value
}

// Pixel counterpart of Dp.dwdpScreenPlain; the receiver is converted to pixels for the exception.
@Composable
fun Dp.dwdpScreenPlainPx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    allowRus: Boolean = false,
    ensureInteger: Boolean = false,
    allowNegative: Float? = null
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val matchesMode = uiModeType == getCurrentUiModeType()
    val aboveThreshold = qualifier.getQualifierValue(configuration) >= threshold.toFloat()
    val shouldOverride = matchesMode && aboveThreshold
    // Example: receiver 16.dp at density 3 gives a 48f fallback, while customValue 24 is always
    // the scaled base.
    val evaluatedValue = customValue.toFloat()
    val evaluatedQualifier = valueQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        baseValue = evaluatedValue,
        isLandscape = isLandscape,
        calcType = CalcType.DENSITY,
        qualifier = evaluatedQualifier,
        ignoreMultiWindows = allowRus,
        applyAspectRatio = ensureInteger,
        inverter = inverter,
        valueType = ValueType.PX,
        customSensitivityK = allowNegative
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    // The density passed here is the one read at the top, the same one used for the stamp and the
    // receiver's conversion.
    return rememberDensityPxFromDp(
        key = key,
        stamp = stamp,
        context = context,
        density = density,
        value = evaluatedValue,
        configuration = configuration,
        qualifier = evaluatedQualifier,
        inverter = inverter,
        allowRus,
        ensureInteger,
        allowNegative,
        shouldOverride,
        with(density) { this@dwdpScreenPlainPx.toPx() }
    )
}
