package com.caltario.dimens.dynamic.compose

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

/**
 * 带旋转适配的 sp 扩展计算，Composable 版本。
 */
@Composable
fun TextUnit.wspRotate(
    other: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    calc: Boolean = true,
    dynamic: Boolean = false,
    heightLimited: Boolean = false,
    offset: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Picks the branch. With LANDSCAPE, other is used only while the device is landscape, and with
    // PORTRAIT only while it is portrait. Any other orientation argument, or a configuration that
    // is neither landscape nor portrait, falls back to the receiver.
    val useOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // For example, 14.sp.wspRotate(18) uses 18 when landscape and 14 when portrait. Only the
    // number is kept, so the receiver's unit is dropped.
    val usedValue = if (useOther) other.toFloat() else this.value
    // The value type is part of the cache key, so scaled and unscaled results for the same number
    // are cached separately.
    val type = if (calc) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    // This follows the device's actual orientation, not the orientation argument, so it changes on
    // every rotation even when the argument is PORTRAIT.
    val heightW = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    // The key is built from usedValue, so the two rotation branches never share a cached result.
    // Every input that affects the calculation below must also appear here, or stale values will
    // be returned.
    val key = DimenCache.buildKey(
        value = usedValue,
        heightW = heightW,
        dynamic = dynamic,
        calcType = calcType,
        qualifier = qualifier,
        inverter = inverter,
        heightLimited = heightLimited,
        type = type,
        offset = offset
    )
    // The remember stamp combines the configuration, context and density. A change in any of them
    // recomputes the value even when the cache key is unchanged.
    return rememberScaledSp(
        cacheKey = key,
        scaleRememberKey = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = usedValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = inverter,
        calc = calc,
        dynamic = dynamic,
        heightLimited = heightLimited,
        offset = offset
    )
}

/**
 * 带旋转适配的 sp 扩展计算（px），Composable 版本。
 * 未命中旋转方向时固定使用 [DpQualifier.WIDTH]。
 */
@Composable
fun Number.wspRotatePx(
    other: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    calc: Boolean = true,
    dynamic: Boolean = false,
    heightLimited: Boolean = false,
    offset: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The receiver is any Number, so a value such as 14 or 14.0 is treated alike after the
    // conversion to Float.
    val usedValue = if (useOther) other.toFloat() else this.toFloat()
    // When the rotation does not match, the qualifier argument is ignored and WIDTH is forced. The
    // same actualQualifier must go into both the key and the calculation, or they will disagree.
    val actualQualifier = if (useOther) qualifier else DpQualifier.WIDTH
    val type = if (calc) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val heightW = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value = usedValue,
        heightW = heightW,
        dynamic = dynamic,
        calcType = calcType,
        qualifier = actualQualifier,
        inverter = inverter,
        heightLimited = heightLimited,
        type = type,
        offset = offset
    )
    return rememberScaledSpPx(
        cacheKey = key,
        scaleRememberKey = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = usedValue,
        configuration = configuration,
        qualifier = actualQualifier,
        inverter = inverter,
        calc = calc,
        dynamic = dynamic,
        heightLimited = heightLimited,
        offset = offset
    )
}

/**
 * 根据横竖屏旋转切换使用 sh / other sp 扩展值计算，Composable 版本。
 */
@Composable
fun TextUnit.hspRotate(
    other: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    calc: Boolean = true,
    dynamic: Boolean = false,
    heightLimited: Boolean = false,
    offset: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The default qualifier is HEIGHT, and it is used in both branches, unlike wspRotatePx, which
    // forces WIDTH when the rotation does not match.
    val usedValue = if (useOther) other.toFloat() else this.value
    val type = if (calc) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    val heightW = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value = usedValue,
        heightW = heightW,
        dynamic = dynamic,
        calcType = calcType,
        qualifier = qualifier,
        inverter = inverter,
        heightLimited = heightLimited,
        type = type,
        offset = offset
    )
    return rememberScaledSp(
        cacheKey = key,
        scaleRememberKey = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = usedValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = inverter,
        calc = calc,
        dynamic = dynamic,
        heightLimited = heightLimited,
        offset = offset
    )
}

/**
 * 带旋转适配的 sp 扩展计算（Plain 版本），始终以 other 作为计算值，
 * 并传入是否命中旋转方向及原始 sp 值。
 */
@Composable
fun TextUnit.hspRotatePlain(
    other: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    calc: Boolean = true,
    dynamic: Boolean = false,
    heightLimited: Boolean = false,
    offset: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // This is always other, whatever the orientation. The receiver's value is not part of the key.
    // It travels only as plainValue, together with rotated, and those two decide what is returned.
    val usedValue = other.toFloat()
    val type = if (calc) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    val heightW = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value = usedValue,
        heightW = heightW,
        dynamic = dynamic,
        calcType = calcType,
        qualifier = qualifier,
        inverter = inverter,
        heightLimited = heightLimited,
        type = type,
        offset = offset
    )
    // rotated and plainValue are passed through without affecting the key, so two calls that
    // differ only in them build the same key.
    return rememberScaledSp(
        cacheKey = key,
        scaleRememberKey = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = usedValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = inverter,
        calc = calc,
        dynamic = dynamic,
        heightLimited = heightLimited,
        offset = offset,
        rotated = useOther,
        plainValue = this
    )
}

/**
 * 带旋转适配的 sp 扩展计算（Plain 版本，px），始终以 other 作为计算值，
 * 并传入是否命中旋转方向及原始 sp 的 px 值。
 */
@Composable
fun TextUnit.hspRotatePlainPx(
    other: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    calc: Boolean = true,
    dynamic: Boolean = false,
    heightLimited: Boolean = false,
    offset: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val usedValue = other.toFloat()
    val type = if (calc) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val heightW = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value = usedValue,
        heightW = heightW,
        dynamic = dynamic,
        calcType = calcType,
        qualifier = qualifier,
        inverter = inverter,
        heightLimited = heightLimited,
        type = type,
        offset = offset
    )
    // Compose converts TextUnit to px only for sp units; an em receiver throws here. The
    // conversion uses the current density, so for example 10.sp at a density of 2 with a font
    // scale of 1 gives 20f.
    return rememberScaledSpPx(
        cacheKey = key,
        scaleRememberKey = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = usedValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = inverter,
        calc = calc,
        dynamic = dynamic,
        heightLimited = heightLimited,
        offset = offset,
        rotated = useOther,
        plainValue = density.run { this@hspRotatePlainPx.toPx() }
    )
}

/**
 * 带旋转适配的 sp 扩展计算（px），Composable 版本。
 */
@Composable
fun TextUnit.hspRotatePx(
    other: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    calc: Boolean = true,
    dynamic: Boolean = false,
    heightLimited: Boolean = false,
    offset: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Only the receiver's number is used, so the cached px value depends on the number alone and
    // not on its unit.
    val usedValue = if (useOther) other.toFloat() else this.value
    val type = if (calc) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val heightW = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        value = usedValue,
        heightW = heightW,
        dynamic = dynamic,
        calcType = calcType,
        qualifier = qualifier,
        inverter = inverter,
        heightLimited = heightLimited,
        type = type,
        offset = offset
    )
    return rememberScaledSpPx(
        cacheKey = key,
        scaleRememberKey = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = usedValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = inverter,
        calc = calc,
        dynamic = dynamic,
        heightLimited = heightLimited,
        offset = offset
    )
}

/**
 * 根据横竖屏旋转切换使用原 sp 或 other sp 值，Composable 版本。
 */
@Composable
fun TextUnit.hspRotatePlain(
    other: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): TextUnit {
    val config = LocalConfiguration.current
    val useOther = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // No scaling and no cache are involved. The result is one of the two arguments, unchanged.
    return if (useOther) other else this
}

/**
 * 根据横竖屏旋转切换使用原 sp 或 other sp 值（px），Composable 版本。
 */
@Composable
fun TextUnit.hspRotatePlainPx(
    other: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val useOther = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Both branches convert with the current density, so the result follows the font scale. An em
    // argument on the chosen branch throws.
    return if (useOther) density.run { other.toPx() }
    else density.run { this@hspRotatePlainPx.toPx() }
}
