/*
 * Composable extensions that choose a base value from the current screen orientation, or from UI
 * mode and a screen qualifier, and turn it into a fluid Dp or a pixel Float. Each function reads
 * the configuration and context from composition locals, plus density for pixel results. It
 * decides whether the requested rotation matches, then builds a DimenCache key from the effective
 * base, the real landscape flag, inverse, qualifier, rounding, value type and clamp. The key and a
 * remember stamp go to rememberFluidDp or rememberFluidPxFromDp. Pixel variants fold density into
 * the stamp, and the Plain variants also pass the match flag and a fallback.
 */
package com.caltario.dimens.dynamic.compose.fluid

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
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Composable helpers that resolve fluid dp and px values for the screen and for rotated layouts.

@Composable
fun Dp.fwdpScreenPlainPx(
    value: Dp,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    byValue: Number
): Float {
    // Returns pixels without any fluid scaling. It converts either the given value or the receiver
    // with the current density, and no cache or remember key is involved.
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()
    // The comparison is inclusive. If the qualifier value read from the configuration is 600 and
    // byValue is 600, the value is usable; at 599 it is not.
    val canBeUsed = getQualifierValue(qualifier, config) >= byValue.toFloat()
    return with(density) {
        // Both conditions must hold. A matching UI mode on a screen below the threshold still
        // falls back to the receiver. At density 2, a receiver of 16.dp then yields 32f.
        if (currentUiMode == uiMode && canBeUsed) {
            value.toPx()
        } else {
            this@fwdpScreenPlainPx.toPx()
        }
    }
}

@Composable
fun Int.fhdpRotate(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    rotate: Orientation = Orientation.LANDSCAPE,
    inverse: Boolean = false,
    roundNumber: Boolean = false,
    clampValue: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    // Any Orientation other than LANDSCAPE or PORTRAIT never matches, so the receiver's own value
    // is used.
    val matchedRotate = when (rotate) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // With 10.fhdpRotate(20) on a landscape screen, the base is 20 with the given qualifier. In
    // portrait the base is 10.
    val effectiveBase = if (matchedRotate) landscape.toFloat() else this.toFloat()
    // When the rotation does not match, the qualifier is forced back to HEIGHT whatever was
    // requested. Both the key and the calculation therefore use HEIGHT.
    val effectiveQualifier = if (matchedRotate) qualifier else DpQualifier.HEIGHT
    // The key stores the actual landscape flag separately from matchedRotate. PORTRAIT and
    // LANDSCAPE requests that resolve to the same base still get keys tied to the real
    // orientation. ValueType.DP keeps these entries apart from the pixel ones.
    val rawKey = DimenCache.buildKey(
        effectiveBase,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverse,
        DimenCache.CalcType.FLUID,
        effectiveQualifier,
        Inverter.DEFAULT,
        roundNumber,
        DimenCache.ValueType.DP,
        clampValue,
    )
    // This stamp is derived from the configuration and the context. A configuration change can
    // therefore lead to a new computation rather than reuse of a remembered result.
    val rememberKey = layoutRememberStamp(config, ctx)
    return rememberFluidDp(
        rawKey, rememberKey, ctx, effectiveBase, config, effectiveQualifier,
        Inverter.DEFAULT, inverse, roundNumber, clampValue,
    )
}

@Composable
fun Int.fhdpRotatePx(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    rotate: Orientation = Orientation.LANDSCAPE,
    inverse: Boolean = false,
    roundNumber: Boolean = false,
    clampValue: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val matchedRotate = when (rotate) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val effectiveBase = if (matchedRotate) landscape.toFloat() else this.toFloat()
    val effectiveQualifier = if (matchedRotate) qualifier else DpQualifier.HEIGHT
    val rawKey = DimenCache.buildKey(
        effectiveBase,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverse,
        DimenCache.CalcType.FLUID,
        effectiveQualifier,
        Inverter.DEFAULT,
        roundNumber,
        DimenCache.ValueType.PX,
        clampValue,
    )
    // Wrapping the layout stamp with density means a density change alone gives a new stamp.
    // Without it, a remembered pixel value would stay at the old scale.
    val rememberKey = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    // The pixel result comes from the dp base together with the current density, using the
    // PX-typed key built above.
    return rememberFluidPxFromDp(
        rawKey, rememberKey, ctx, density, effectiveBase, config, effectiveQualifier,
        Inverter.DEFAULT, inverse, roundNumber, clampValue,
    )
}

@Composable
fun Dp.fhdpRotate(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    rotate: Orientation = Orientation.LANDSCAPE,
    inverse: Boolean = false,
    roundNumber: Boolean = false,
    clampValue: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val matchedRotate = when (rotate) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Unlike the Int variant, a mismatch keeps the caller's qualifier instead of resetting it to
    // HEIGHT. The receiver's dp value then becomes the base under that same qualifier.
    val effectiveBase = if (matchedRotate) landscape.toFloat() else this.value
    val rawKey = DimenCache.buildKey(
        effectiveBase,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverse,
        DimenCache.CalcType.FLUID,
        qualifier,
        Inverter.DEFAULT,
        roundNumber,
        DimenCache.ValueType.DP,
        clampValue,
    )
    // Same layout stamp as the Int variant. This Dp receiver version differs only in how it picks
    // the base and the qualifier.
    val rememberKey = layoutRememberStamp(config, ctx)
    return rememberFluidDp(
        rawKey, rememberKey, ctx, effectiveBase, config, qualifier,
        Inverter.DEFAULT, inverse, roundNumber, clampValue,
    )
}

@Composable
fun Dp.fhdpRotatePx(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    rotate: Orientation = Orientation.LANDSCAPE,
    inverse: Boolean = false,
    roundNumber: Boolean = false,
    clampValue: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val matchedRotate = when (rotate) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // A rotation mismatch uses the receiver's raw dp number, for example 12.dp gives 12f. The
    // requested qualifier is kept either way.
    val effectiveBase = if (matchedRotate) landscape.toFloat() else this.value
    val rawKey = DimenCache.buildKey(
        effectiveBase,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverse,
        DimenCache.CalcType.FLUID,
        qualifier,
        Inverter.DEFAULT,
        roundNumber,
        DimenCache.ValueType.PX,
        clampValue,
    )
    val rememberKey = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberFluidPxFromDp(
        rawKey, rememberKey, ctx, density, effectiveBase, config, qualifier,
        Inverter.DEFAULT, inverse, roundNumber, clampValue,
    )
}

@Composable
fun Dp.fhdpRotatePlain(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    rotate: Orientation = Orientation.LANDSCAPE,
    inverse: Boolean = false,
    roundNumber: Boolean = false,
    clampValue: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val matchedRotate = when (rotate) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The base is always the landscape argument, regardless of the current orientation. The match
    // flag and the receiver are passed separately in the call below.
    val effectiveBase = landscape.toFloat()
    val rawKey = DimenCache.buildKey(
        effectiveBase,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverse,
        DimenCache.CalcType.FLUID,
        qualifier,
        Inverter.DEFAULT,
        roundNumber,
        DimenCache.ValueType.DP,
        clampValue,
    )
    // The stamp ignores matchedRotate, which is derived from the configuration the stamp is built
    // from.
    val rememberKey = layoutRememberStamp(config, ctx)
    // Unlike the non-Plain variants, this call adds two arguments: the orientation match result
    // and the unscaled receiver.
    return rememberFluidDp(
        rawKey, rememberKey, ctx, effectiveBase, config, qualifier,
        Inverter.DEFAULT, inverse, roundNumber, clampValue,
        matchedRotate, this,
    )
}

@Composable
fun Dp.fhdpRotatePlainPx(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    rotate: Orientation = Orientation.LANDSCAPE,
    inverse: Boolean = false,
    roundNumber: Boolean = false,
    clampValue: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val matchedRotate = when (rotate) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // As in the Dp Plain variant, the key is always built from the landscape value, and a mismatch
    // does not change it.
    val effectiveBase = landscape.toFloat()
    val rawKey = DimenCache.buildKey(
        effectiveBase,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverse,
        DimenCache.CalcType.FLUID,
        qualifier,
        Inverter.DEFAULT,
        roundNumber,
        DimenCache.ValueType.PX,
        clampValue,
    )
    val rememberKey = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    // The fallback is converted at the current density, so 8.dp at density 3 becomes 24f. A
    // density change also alters the stamp, so the fallback and the stamp stay in step.
    val pxFallback = with(density) { this@fhdpRotatePlainPx.toPx() }
    return rememberFluidPxFromDp(
        rawKey, rememberKey, ctx, density, effectiveBase, config, qualifier,
        Inverter.DEFAULT, inverse, roundNumber, clampValue,
        matchedRotate, pxFallback,
    )
}

/**
 * Width counterpart of Int.fhdpRotate. On a mismatch it falls back to the receiver with the WIDTH
 * qualifier.
 */
@Composable
fun Int.fwdpRotate(
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    rotate: Orientation = Orientation.LANDSCAPE,
    inverse: Boolean = false,
    roundNumber: Boolean = false,
    clampValue: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val matchedRotate = when (rotate) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val effectiveBase = if (matchedRotate) landscape.toFloat() else this.toFloat()
    // WIDTH is forced on a mismatch, matching this function's default qualifier. A rotated call
    // can still ask for HEIGHT when the orientation matches.
    val effectiveQualifier = if (matchedRotate) qualifier else DpQualifier.WIDTH
    val rawKey = DimenCache.buildKey(
        effectiveBase,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        inverse,
        DimenCache.CalcType.FLUID,
        effectiveQualifier,
        Inverter.DEFAULT,
        roundNumber,
        DimenCache.ValueType.DP,
        clampValue,
    )
    val rememberKey = layoutRememberStamp(config, ctx)
    // The key, stamp and calculation arguments all use effectiveQualifier, so the cached value and
    // the computed value agree on which dimension drives the scaling.
    return rememberFluidDp(
        rawKey, rememberKey, ctx, effectiveBase, config, effectiveQualifier,
        Inverter.DEFAULT, inverse, roundNumber, clampValue,
    )
}
