package com.caltario.dimens.dynamic.compose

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
 * Scales altDp and passes the receiver, converted to pixels, alongside useAlt. The threshold does
 * not change which base value is scaled.
 */
@Composable
fun Dp.sdpQualifierPlainPx(
    altDp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    target: DpQualifier? = null,
    cacheable: Boolean = false,
    invert: Boolean = false,
    scale: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val current = getQualifierValue(qualifier, config)
    // The threshold is inclusive. With a threshold of 600 and a current value of 600, the
    // alternate value is used.
    val useAlt = current >= threshold.toFloat()
    val baseDp = altDp.toFloat()

    // Without a target, the sdp variants scale against the smallest width.
    val calcQual = target ?: DpQualifier.SMALL_WIDTH
    // Orientation is part of the key, so landscape and portrait results never share a cache entry.
    val orientationKey = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key is built from altDp rather than the receiver, so both branches of useAlt resolve to
    // the same entry.
    val key = DimenCache.buildKey(baseDp, orientationKey, cacheable, DimenCache.CalcType.SCALED, calcQual, Inverter.DEFAULT, invert, DimenCache.ValueType.PX, scale)
    // The layout stamp is wrapped with density, so a density change alone recomputes the
    // remembered pixel value.
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    // This uses the current composition density with no scaling applied.
    val altPx = density.run { this@sdpQualifierPlainPx.toPx() }
    return rememberScaledPxFromDp(key, stamp, context, density, baseDp, config, calcQual, Inverter.DEFAULT, cacheable, invert, scale, useAlt, altPx)
}

@Composable
fun Dp.sdpQualifierPlain(
    altDp: Dp,
    qualifier: DpQualifier,
    threshold: Number,
): Dp {
    val config = LocalConfiguration.current
    // The plain variants do no scaling or caching. They return altDp or the receiver unchanged.
    return if (getQualifierValue(qualifier, config) >= threshold.toFloat()) altDp else this
}

@Composable
fun Dp.sdpQualifierPlainPx(
    altDp: Dp,
    qualifier: DpQualifier,
    threshold: Number,
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    return density.run {
        // Only density converts the chosen value here. The qualifier decides which Dp is used, not
        // how it is scaled.
        if (getQualifierValue(qualifier, config) >= threshold.toFloat()) altDp.toPx() else this@sdpQualifierPlainPx.toPx()
    }
}

@Composable
fun Dp.hdpQualifierPlain(
    altDp: Dp,
    qualifier: DpQualifier,
    threshold: Number,
): Dp {
    val config = LocalConfiguration.current
    return if (getQualifierValue(qualifier, config) >= threshold.toFloat()) altDp else this
}

@Composable
fun Dp.hdpQualifierPlainPx(
    altDp: Dp,
    qualifier: DpQualifier,
    threshold: Number,
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    return density.run {
        if (getQualifierValue(qualifier, config) >= threshold.toFloat()) altDp.toPx() else this@hdpQualifierPlainPx.toPx()
    }
}

@Composable
fun Dp.wdpQualifierPlain(
    altDp: Dp,
    qualifier: DpQualifier,
    threshold: Number,
): Dp {
    val config = LocalConfiguration.current
    return if (getQualifierValue(qualifier, config) >= threshold.toFloat()) altDp else this
}

@Composable
fun Dp.wdpQualifierPlainPx(
    altDp: Dp,
    qualifier: DpQualifier,
    threshold: Number,
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    return density.run {
        if (getQualifierValue(qualifier, config) >= threshold.toFloat()) altDp.toPx() else this@wdpQualifierPlainPx.toPx()
    }
}

@Composable
fun Number.hdpQualifier(
    altDp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    target: DpQualifier? = null,
    cacheable: Boolean = false,
    invert: Boolean = false,
    scale: Float? = null,
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current

    val current = getQualifierValue(qualifier, config)
    val useAlt = current >= threshold.toFloat()
    // The threshold picks the raw dp value before scaling, so the alternate is scaled like any
    // other input.
    val targetDp = if (useAlt) altDp.toFloat() else this.toFloat()

    // The target qualifier only applies to the alternate value.
    val calcQual = when {
        useAlt && target != null -> target
        else -> DpQualifier.HEIGHT
    }
    val orientationKey = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.DP keeps this entry apart from the PX overload's result for the same input.
    val key = DimenCache.buildKey(targetDp, orientationKey, cacheable, DimenCache.CalcType.SCALED, calcQual, Inverter.DEFAULT, invert, DimenCache.ValueType.DP, scale)
    val stamp = layoutRememberStamp(config, context)
    return rememberScaledDp(key, stamp, context, targetDp, config, calcQual, Inverter.DEFAULT, cacheable, invert, scale)
}

@Composable
fun Number.hdpQualifierPx(
    altDp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    target: DpQualifier? = null,
    cacheable: Boolean = false,
    invert: Boolean = false,
    scale: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val current = getQualifierValue(qualifier, config)
    val useAlt = current >= threshold.toFloat()
    val targetDp = if (useAlt) altDp.toFloat() else this.toFloat()

    // The target qualifier only applies to the alternate value.
    val calcQual = when {
        useAlt && target != null -> target
        else -> DpQualifier.HEIGHT
    }
    val orientationKey = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.PX separates this entry from the Dp-returning overload with identical arguments.
    val key = DimenCache.buildKey(targetDp, orientationKey, cacheable, DimenCache.CalcType.SCALED, calcQual, Inverter.DEFAULT, invert, DimenCache.ValueType.PX, scale)
    // Pixels depend on density as well as layout, so both feed the stamp.
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    return rememberScaledPxFromDp(key, stamp, context, density, targetDp, config, calcQual, Inverter.DEFAULT, cacheable, invert, scale)
}

@Composable
fun Dp.hdpQualifier(
    altDp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    target: DpQualifier? = null,
    cacheable: Boolean = false,
    invert: Boolean = false,
    scale: Float? = null,
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current

    // The receiver contributes its raw dp value, so it is scaled the same way as altDp.
    val targetDp = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) altDp.toFloat() else this.value

    // Unlike the Number-receiver overloads, the target applies whichever value the threshold
    // selects.
    val calcQual = target ?: DpQualifier.HEIGHT
    val orientationKey = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(targetDp, orientationKey, cacheable, DimenCache.CalcType.SCALED, calcQual, Inverter.DEFAULT, invert, DimenCache.ValueType.DP, scale)
    val stamp = layoutRememberStamp(config, context)
    return rememberScaledDp(key, stamp, context, targetDp, config, calcQual, Inverter.DEFAULT, cacheable, invert, scale)
}

@Composable
fun Dp.hdpQualifierPx(
    altDp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    target: DpQualifier? = null,
    cacheable: Boolean = false,
    invert: Boolean = false,
    scale: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val targetDp = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) altDp.toFloat() else this.value

    // The target applies to both branches here, as in the Dp-returning overload.
    val calcQual = target ?: DpQualifier.HEIGHT
    val orientationKey = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(targetDp, orientationKey, cacheable, DimenCache.CalcType.SCALED, calcQual, Inverter.DEFAULT, invert, DimenCache.ValueType.PX, scale)
    val stamp = pxRememberStamp(layoutRememberStamp(config, context), density)
    return rememberScaledPxFromDp(key, stamp, context, density, targetDp, config, calcQual, Inverter.DEFAULT, cacheable, invert, scale)
}
