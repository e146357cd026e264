package com.caltario.dimens.dynamic.compose.fill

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

/**
 * Gets fill dimension with a configurable qualifier range using **dp-based** values.
 *
 * This function allows dynamic switching between two different dp values based on a
 * screen qualifier condition. When the value of [qualifier] for the current configuration
 * is at least [qualifier1Value], [override1Value] is used with [override1Qualifier]
 * (or [DpQualifier.SMALL_WIDTH] when it is null); otherwise the receiver is used with
 * [DpQualifier.SMALL_WIDTH].
 *
 * Example:
 * ```kotlin
 * val fill = 24.flsdpQualifier(
 *     override1Value = 28,
 *     qualifier = DpQualifier.SMALL_WIDTH,
 *     qualifier1Value = 600,
 * )
 * ```
 *
 * @receiver dp value for the base range (where the qualifier condition does not match).
 * @param override1Value dp value for the override range
 * @param qualifier qualifier type to evaluate (required).
 * @param qualifier1Value Qualifier value to compare (required).
 *
 * @return Fill dp value
 */
@Composable
fun Number.flsdpQualifier(
    override1Value: Number,
    qualifier: DpQualifier,
    qualifier1Value: Number,
    override1Qualifier: DpQualifier? = null,

    sqrtMode: Boolean = false,
    dsMode: Boolean = false,
    designSize: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current

    // The qualifier value is read from the current configuration on every composition. A
    // configuration change can therefore flip which branch is taken.
    val q = getQualifierValue(qualifier, configuration)
    // The comparison is inclusive, so a screen exactly at the threshold takes the override. For
    // example, with a qualifier value of 600 and `qualifier1Value` = 600, `override1Value` is
    // used.
    val isOverride = q >= qualifier1Value.toFloat()

    val value = if (isOverride) override1Value.toFloat() else toFloat()
    // Shadows the `qualifier` parameter. From here on, `qualifier` is the anchor used for the
    // calculation and the cache key, not the qualifier that was evaluated. The anchor is
    // `override1Qualifier` only when the condition matched and one was given; otherwise it is
    // SMALL_WIDTH, even if `override1Qualifier` is set.
    val qualifier = if (isOverride && override1Qualifier != null) override1Qualifier else DpQualifier.SMALL_WIDTH
    // Orientation is part of the key, so portrait and landscape get separate cached entries for
    // the same value.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The key holds the chosen value and the anchor qualifier, not the evaluated qualifier or
    // threshold. Two calls that resolve to the same value, anchor and modes therefore share an
    // entry.
    val key = DimenCache.buildKey(value, isLandscape, sqrtMode, DimenCache.CalcType.FILL, qualifier, Inverter.DEFAULT, dsMode, DimenCache.ValueType.DP, designSize)
    val stamp = layoutRememberStamp(configuration, ctx)

    return rememberFillDp(key, stamp, ctx, value, configuration, qualifier, Inverter.DEFAULT, sqrtMode, dsMode, designSize)
}

/**
 * Pixel-returning variant of [flsdpQualifier]. Returns current dp value as px.
 */
@Composable
fun Number.flsdpQualifierPx(
    override1Value: Number,
    qualifier: DpQualifier,
    qualifier1Value: Number,
    override1Qualifier: DpQualifier? = null,

    sqrtMode: Boolean = false,
    dsMode: Boolean = false,
    designSize: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val q = getQualifierValue(qualifier, configuration)
    val isOverride = q >= qualifier1Value.toFloat()
    val value = if (isOverride) override1Value.toFloat() else toFloat()
    val qualifier = if (isOverride && override1Qualifier != null) override1Qualifier else DpQualifier.SMALL_WIDTH

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.PX keeps px results in separate cache entries from the dp results of the same
    // value and qualifier.
    val key = DimenCache.buildKey(value, isLandscape, sqrtMode, DimenCache.CalcType.FILL, qualifier, Inverter.DEFAULT, dsMode, DimenCache.ValueType.PX, designSize)
    // The px stamp wraps the layout stamp with density, so a density change alone refreshes px
    // results. The dp variants use only the layout stamp.
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, ctx), density)

    return rememberFillPxFromDp(key, stamp, ctx, density, value, configuration, qualifier, Inverter.DEFAULT, sqrtMode, dsMode, designSize)
}

/**
 * [Dp] overload of [flsdpQualifier]: the receiver dp is the base value.
 *
 * Unlike the [Number] overload, [override1Qualifier] (or [DpQualifier.SMALL_WIDTH] when null)
 * is used whether or not the qualifier condition matches.
 */
@Composable
fun Dp.flsdpQualifier(
    override1Value: Number,
    qualifier: DpQualifier,
    qualifier1Value: Number,
    override1Qualifier: DpQualifier? = null,

    sqrtMode: Boolean = false,
    dsMode: Boolean = false,
    designSize: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current

    val q = getQualifierValue(qualifier, configuration)
    val isOverride = q >= qualifier1Value.toFloat()

    // `this.value` is the raw dp number of the receiver. It is used without conversion in the base
    // case.
    val value = if (isOverride) override1Value.toFloat() else this.value
    // Unlike the Number overload, this does not depend on `isOverride`. A non-null
    // `override1Qualifier` also anchors the base receiver value.
    val qualifier = override1Qualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(value, isLandscape, sqrtMode, DimenCache.CalcType.FILL, qualifier, Inverter.DEFAULT, dsMode, DimenCache.ValueType.DP, designSize)
    val stamp = layoutRememberStamp(configuration, ctx)

    return rememberFillDp(key, stamp, ctx, value, configuration, qualifier, Inverter.DEFAULT, sqrtMode, dsMode, designSize)
}

/** Pixel-returning variant of the [Dp] overload of [flsdpQualifier]. */
@Composable
fun Dp.flsdpQualifierPx(
    override1Value: Number,
    qualifier: DpQualifier,
    qualifier1Value: Number,
    override1Qualifier: DpQualifier? = null,

    sqrtMode: Boolean = false,
    dsMode: Boolean = false,
    designSize: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val q = getQualifierValue(qualifier, configuration)
    val isOverride = q >= qualifier1Value.toFloat()
    val value = if (isOverride) override1Value.toFloat() else this.value
    val qualifier = override1Qualifier ?: DpQualifier.SMALL_WIDTH

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(value, isLandscape, sqrtMode, DimenCache.CalcType.FILL, qualifier, Inverter.DEFAULT, dsMode, DimenCache.ValueType.PX, designSize)
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, ctx), density)

    return rememberFillPxFromDp(key, stamp, ctx, density, value, configuration, qualifier, Inverter.DEFAULT, sqrtMode, dsMode, designSize)
}

/**
 * Variant of [flsdpQualifier] with a [Dp] receiver that always keys on [override1Value]
 * and hands the qualifier match result and the receiver dp to [rememberFillDp],
 * which chooses between them.
 */
@Composable
fun Dp.flsdpQualifierPlain(
    override1Value: Number,
    qualifier: DpQualifier,
    qualifier1Value: Number,
    override1Qualifier: DpQualifier? = null,

    sqrtMode: Boolean = false,
    dsMode: Boolean = false,
    designSize: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current

    val q = getQualifierValue(qualifier, configuration)
    val isOverride = q >= qualifier1Value.toFloat()

    // The key is always built from `override1Value`, and neither the receiver dp nor `isOverride`
    // is part of it. Choosing between the two is left to `rememberFillDp`, which receives both as
    // the trailing arguments.
    val value = override1Value.toFloat()
    val qualifier = override1Qualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(value, isLandscape, sqrtMode, DimenCache.CalcType.FILL, qualifier, Inverter.DEFAULT, dsMode, DimenCache.ValueType.DP, designSize)
    val stamp = layoutRememberStamp(configuration, ctx)

    // The two trailing arguments are the match result and the receiver. Together they let the
    // callee pick the base value even though the key was built from `override1Value`.
    return rememberFillDp(key, stamp, ctx, value, configuration, qualifier, Inverter.DEFAULT, sqrtMode, dsMode, designSize, isOverride, this)
}

/** Pixel-returning variant of [flsdpQualifierPlain]; the receiver dp is handed over as px. */
@Composable
fun Dp.flsdpQualifierPlainPx(
    override1Value: Number,
    qualifier: DpQualifier,
    qualifier1Value: Number,
    override1Qualifier: DpQualifier? = null,

    sqrtMode: Boolean = false,
    dsMode: Boolean = false,
    designSize: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val q = getQualifierValue(qualifier, configuration)
    val isOverride = q >= qualifier1Value.toFloat()
    val value = override1Value.toFloat()
    val qualifier = override1Qualifier ?: DpQualifier.SMALL_WIDTH

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(value, isLandscape, sqrtMode, DimenCache.CalcType.FILL, qualifier, Inverter.DEFAULT, dsMode, DimenCache.ValueType.PX, designSize)
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, ctx), density)

    // The receiver is converted to px with the current density before it is handed over, so the
    // base arrives in px while `value` stays in dp.
    return rememberFillPxFromDp(key, stamp, ctx, density, value, configuration, qualifier, Inverter.DEFAULT, sqrtMode, dsMode, designSize, isOverride, with(density) { this@flsdpQualifierPlainPx.toPx() })
}

/**
 * Gets fill **height** dimension with a configurable qualifier range using **dp-based** values.
 *
 * This function allows dynamic switching between two different dp values based on a
 * screen qualifier condition, anchored on [DpQualifier.HEIGHT] unless the condition matches
 * and [override1Qualifier] is given.
 *
 * @receiver dp value for base range (where the qualifier condition does not match).
 * @param override1Value dp value for the override range
 * @param qualifier qualifier type to evaluate (required).
 * @param qualifier1Value Qualifier value to compare (required).
 *
 * @return Fill height dimension value (between base and override1)
 */
@Composable
fun Number.flhdpQualifier(
    override1Value: Number,
    qualifier: DpQualifier,
    qualifier1Value: Number,
    override1Qualifier: DpQualifier? = null,

    sqrtMode: Boolean = false,
    dsMode: Boolean = false,
    designSize: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current

    val q = getQualifierValue(qualifier, configuration)
    val isOverride = q >= qualifier1Value.toFloat()

    val value = if (isOverride) override1Value.toFloat() else toFloat()
    // The height variants anchor the base case on HEIGHT instead of SMALL_WIDTH. Otherwise they
    // follow the same rule as the width variant.
    val qualifier = if (isOverride && override1Qualifier != null) override1Qualifier else DpQualifier.HEIGHT
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(value, isLandscape, sqrtMode, DimenCache.CalcType.FILL, qualifier, Inverter.DEFAULT, dsMode, DimenCache.ValueType.DP, designSize)
    val stamp = layoutRememberStamp(configuration, ctx)

    return rememberFillDp(key, stamp, ctx, value, configuration, qualifier, Inverter.DEFAULT, sqrtMode, dsMode, designSize)
}

/**
 * Pixel-returning variant of [flhdpQualifier]. Returns current dp value as px.
 */
@Composable
fun Number.flhdpQualifierPx(
    override1Value: Number,
    qualifier: DpQualifier,
    qualifier1Value: Number,
    override1Qualifier: DpQualifier? = null,

    sqrtMode: Boolean = false,
    dsMode: Boolean = false,
    designSize: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val q = getQualifierValue(qualifier, configuration)
    val isOverride = q >= qualifier1Value.toFloat()
    val value = if (isOverride) override1Value.toFloat() else toFloat()
    val qualifier = if (isOverride && override1Qualifier != null) override1Qualifier else DpQualifier.HEIGHT

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(value, isLandscape, sqrtMode, DimenCache.CalcType.FILL, qualifier, Inverter.DEFAULT, dsMode, DimenCache.ValueType.PX, designSize)
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, ctx), density)

    return rememberFillPxFromDp(key, stamp, ctx, density, value, configuration, qualifier, Inverter.DEFAULT, sqrtMode, dsMode, designSize)
}
