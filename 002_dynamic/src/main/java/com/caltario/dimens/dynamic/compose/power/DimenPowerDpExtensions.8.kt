package com.caltario.dimens.dynamic.compose.power

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// ==================== DP 版本 ====================

@Composable
fun Dp.pwhdpQualifier(
    power: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    strict: Boolean = false,
    remaining: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current

    // The threshold is inclusive. With a qualifier value of 600 and a threshold of 600, power is
    // used instead of the receiver's dp value.
    val selectedValue = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) {
        power.toFloat()
    } else {
        this.value
    }

    // The pwhdp variants default to the height axis. The pwwdp variants run the same logic but
    // default to width.
    val effectiveAxis = axis ?: DpQualifier.HEIGHT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Orientation and ValueType.DP are part of the key, so landscape and portrait results, and dp
    // and px results, for the same value are kept apart.
    val key = DimenCache.buildKey(selectedValue, isLandscape, reversed, CalcType.POWER, effectiveAxis, Inverter.DEFAULT, strict, ValueType.DP, remaining)

    val layoutStamp = layoutRememberStamp(config, ctx)
    // usePlain is false because the choice between power and the receiver was already made in
    // selectedValue.
    return rememberPowerDp(
        key = key, stamp = layoutStamp, context = ctx, selectedValue = selectedValue,
        configuration = config, axis = effectiveAxis, inverter = Inverter.DEFAULT,
        reversed = reversed, strict = strict, remaining = remaining,
        usePlain = false, plainSelectedValue = 0f
    )
}

@Composable
fun Dp.pwhdpQualifierPx(
    power: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    strict: Boolean = false,
    remaining: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val selectedValue = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) {
        power.toFloat()
    } else {
        this.value
    }

    val effectiveAxis = axis ?: DpQualifier.HEIGHT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(selectedValue, isLandscape, reversed, CalcType.POWER, effectiveAxis, Inverter.DEFAULT, strict, ValueType.PX, remaining)

    // The stamp is built from both the layout stamp and the density, because a px result can
    // change with density while the layout stays the same.
    val stamp = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberPowerPxFromDp(
        key = key, stamp = stamp, context = ctx, density = density, selectedValue = selectedValue,
        configuration = config, axis = effectiveAxis, inverter = Inverter.DEFAULT,
        reversed = reversed, strict = strict, remaining = remaining,
        usePlain = false, plainSelectedValue = 0f
    )
}

@Composable
fun Dp.pwhdpQualifierPlain(
    power: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    strict: Boolean = false,
    remaining: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    // usePlain is true once the qualifier reaches the threshold (inclusive). selectedValue is
    // always power, and the key is built from power alone whichever way usePlain goes. The
    // receiver's value is passed separately as plainSelectedValue.
    val usePlain = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val selectedValue = power.toFloat()
    // This is the raw dp number, passed unconverted. The Px variant converts its plain value to
    // pixels first.
    val plainValue = this.value

    val effectiveAxis = axis ?: DpQualifier.HEIGHT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(selectedValue, isLandscape, reversed, CalcType.POWER, effectiveAxis, Inverter.DEFAULT, strict, ValueType.DP, remaining)

    val stamp = layoutRememberStamp(config, ctx)
    return rememberPowerDp(
        key = key, stamp = stamp, context = ctx, selectedValue = selectedValue,
        configuration = config, axis = effectiveAxis, inverter = Inverter.DEFAULT,
        reversed = reversed, strict = strict, remaining = remaining,
        usePlain = usePlain, plainSelectedValue = plainValue
    )
}

@Composable
fun Dp.pwhdpQualifierPlainPx(
    power: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    strict: Boolean = false,
    remaining: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // Same inclusive comparison as the non-plain variants. Here it only sets usePlain and does not
    // pick selectedValue.
    val usePlain = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val selectedValue = power.toFloat()

    val effectiveAxis = axis ?: DpQualifier.HEIGHT
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(selectedValue, isLandscape, reversed, CalcType.POWER, effectiveAxis, Inverter.DEFAULT, strict, ValueType.PX, remaining)

    val stamp = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    // plainSelectedValue is the receiver converted to px with the current density, so it is in the
    // same unit as this px result.
    return rememberPowerPxFromDp(
        key = key, stamp = stamp, context = ctx, density = density, selectedValue = selectedValue,
        configuration = config, axis = effectiveAxis, inverter = Inverter.DEFAULT,
        reversed = reversed, strict = strict, remaining = remaining,
        usePlain = usePlain, plainSelectedValue = with(density) { this@pwhdpQualifierPlainPx.toPx() }
    )
}

// ==================== DP 版本 ====================

@Composable
fun Number.pwwdpQualifier(
    large: Number,
    qualifier: DpQualifier,
    threshold: Number,
    extraAxis: DpQualifier? = null,  // 达到阈值时的轴
    reversed: Boolean = false,
    strict: Boolean = false,
    remaining: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current

    // For a Number receiver, `large` is used at or above the threshold. Below it, the receiver
    // itself, converted to Float, is used.
    val isLarge = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val selectedValue = if (isLarge) large.toFloat() else this.toFloat()

    // extraAxis applies only once the threshold is reached. Below it, or when extraAxis is null,
    // the width axis is always used. For example, with threshold 600 and a qualifier value of 599,
    // WIDTH is chosen even when extraAxis is HEIGHT.
    val effectiveAxis = if (!isLarge || extraAxis == null) {
        DpQualifier.WIDTH
    } else {
        extraAxis
    }

    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // effectiveAxis is part of the key, so the same value computed on width and on the extra axis
    // gives separate cache entries.
    val key = DimenCache.buildKey(selectedValue, isLandscape, reversed, CalcType.POWER, effectiveAxis, Inverter.DEFAULT, strict, ValueType.DP, remaining)

    val layoutStamp = layoutRememberStamp(config, ctx)
    return rememberPowerDp(
        key = key, stamp = layoutStamp, context = ctx, selectedValue = selectedValue,
        configuration = config, axis = effectiveAxis, inverter = Inverter.DEFAULT,
        reversed = reversed, strict = strict, remaining = remaining,
        usePlain = false, plainSelectedValue = 0f
    )
}

@Composable
fun Number.pwwdpQualifierPx(
    large: Number,
    qualifier: DpQualifier,
    threshold: Number,
    extraAxis: DpQualifier? = null,
    reversed: Boolean = false,
    strict: Boolean = false,
    remaining: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val isLarge = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val selectedValue = if (isLarge) large.toFloat() else this.toFloat()

    val effectiveAxis = if (!isLarge || extraAxis == null) {
        DpQualifier.WIDTH
    } else {
        extraAxis
    }

    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(selectedValue, isLandscape, reversed, CalcType.POWER, effectiveAxis, Inverter.DEFAULT, strict, ValueType.PX, remaining)

    // As in the other px variants, the density goes into the stamp so that a density change alone
    // causes recalculation.
    val stamp = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberPowerPxFromDp(
        key = key, stamp = stamp, context = ctx, density = density, selectedValue = selectedValue,
        configuration = config, axis = effectiveAxis, inverter = Inverter.DEFAULT,
        reversed = reversed, strict = strict, remaining = remaining,
        usePlain = false, plainSelectedValue = 0f
    )
}

@Composable
fun Dp.pwwdpQualifier(
    power: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    strict: Boolean = false,
    remaining: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current

    val selectedValue = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) {
        power.toFloat()
    } else {
        this.value
    }

    // Width is the default axis here. pwhdpQualifier runs identical selection logic but defaults
    // to height.
    val effectiveAxis = axis ?: DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(selectedValue, isLandscape, reversed, CalcType.POWER, effectiveAxis, Inverter.DEFAULT, strict, ValueType.DP, remaining)

    val layoutStamp = layoutRememberStamp(config, ctx)
    return rememberPowerDp(
        key = key, stamp = layoutStamp, context = ctx, selectedValue = selectedValue,
        configuration = config, axis = effectiveAxis, inverter = Inverter.DEFAULT,
        reversed = reversed, strict = strict, remaining = remaining,
        usePlain = false, plainSelectedValue = 0f
    )
}

@Composable
fun Dp.pwwdpQualifierPx(
    power: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    reversed: Boolean = false,
    strict: Boolean = false,
    remaining: Float? = null
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val selectedValue = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) {
        power.toFloat()
    } else {
        this.value
    }

    val effectiveAxis = axis ?: DpQualifier.WIDTH
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(selectedValue, isLandscape, reversed, CalcType.POWER, effectiveAxis, Inverter.DEFAULT, strict, ValueType.PX, remaining)

    val stamp = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberPowerPxFromDp(
        key = key, stamp = stamp, context = ctx, density = density, selectedValue = selectedValue,
        configuration = config, axis = effectiveAxis, inverter = Inverter.DEFAULT,
        reversed = reversed, strict = strict, remaining = remaining,
        usePlain = false, plainSelectedValue = 0f
    )
}
