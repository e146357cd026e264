package com.caltario.dimens.dynamic.compose.fill

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * 当前屏幕方向与 forcedOrientation 匹配时使用 otherPort 和 qualifier 计算，
 * 否则使用自身数值并以 SMALL_WIDTH 计算
 */
@Composable
fun Int.flsdpRotate(
    otherPort: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    forcedOrientation: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    withDevicePaddingH: Boolean = false,
    fallback: Float? = null,
): Dp {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    // A forcedOrientation other than LANDSCAPE or PORTRAIT never switches to otherPort. An
    // ORIENTATION_UNDEFINED configuration also counts as a mismatch.
    val useOther = when (forcedOrientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val effectiveBase = if (useOther) otherPort.toFloat() else this.toFloat()
    // When the orientation does not match, the qualifier argument is ignored and SMALL_WIDTH is
    // used, so `qualifier` only affects the otherPort branch. For example, 100.flsdpRotate(60, q)
    // in landscape fills from 60 with q, and in portrait it fills from 100 with SMALL_WIDTH.
    val effectiveQualifier = if (useOther) qualifier else DpQualifier.SMALL_WIDTH
    // This is the real screen orientation, kept apart from useOther. Because of it, the same base
    // value gets separate cache keys in landscape and in portrait. Anything not landscape,
    // including undefined, keys as portrait.
    val orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheType = DimenCache.CalcType.FILL
    val inverseFlag = Inverter.DEFAULT
    // The key is built from the effective base and qualifier, not from the receiver. The two
    // branches therefore never share a cached result, and a base equal to the receiver reuses the
    // same entry.
    val hash = DimenCache.buildKey(
        effectiveBase, orientation, inverted, cacheType, effectiveQualifier, inverseFlag,
        withDevicePaddingH, DimenCache.ValueType.DP, fallback
    )
    // The stamp changes with configuration and context, which makes the remembered value recompute
    // after rotation or a resize.
    val layoutStamp = layoutRememberStamp(config, ctx)
    return rememberFillDp(hash, layoutStamp, ctx, effectiveBase.dp, config, effectiveQualifier, inverseFlag, inverted, withDevicePaddingH, fallback)
}

/**
 * 与 Int.flsdpRotate 相同，结果为 px
 */
@Composable
fun Int.flsdpRotatePx(
    otherPort: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    forcedOrientation: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    withDevicePaddingH: Boolean = false,
    fallback: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val useOther = when (forcedOrientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val effectiveBase = if (useOther) otherPort.toFloat() else this.toFloat()
    val effectiveQualifier = if (useOther) qualifier else DpQualifier.SMALL_WIDTH
    val orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheType = DimenCache.CalcType.FILL
    val inverseFlag = Inverter.DEFAULT
    // ValueType.PX keeps px results apart from the dp result of the same base in the cache.
    val hash = DimenCache.buildKey(
        effectiveBase, orientation, inverted, cacheType, effectiveQualifier, inverseFlag,
        withDevicePaddingH, DimenCache.ValueType.PX, fallback
    )
    // Density is folded into the stamp, so a density change recomputes the px value even when the
    // layout stamp is unchanged.
    val pxHash = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberFillPxFromDp(hash, pxHash, ctx, density, effectiveBase, config, effectiveQualifier, inverseFlag, inverted, withDevicePaddingH, fallback)
}

/**
 * 当前屏幕方向与 forcedOrientation 匹配时使用 otherPort，否则使用自身；qualifier 不变
 */
@Composable
fun Dp.flsdpRotate(
    otherPort: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    forcedOrientation: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    withDevicePaddingH: Boolean = false,
    fallback: Float? = null,
): Dp {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val useOther = when (forcedOrientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Unlike the Int overload, the caller's qualifier is kept on both branches.
    val effectiveBase = if (useOther) otherPort.toFloat().dp else this
    val orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheType = DimenCache.CalcType.FILL
    val inverseFlag = Inverter.DEFAULT
    // effectiveBase.value is the dp number itself. For 16.dp the key therefore matches the Int
    // overload's key for 16 when the qualifier and flags are equal.
    val hash = DimenCache.buildKey(
        effectiveBase.value, orientation, inverted, cacheType, qualifier, inverseFlag,
        withDevicePaddingH, DimenCache.ValueType.DP, fallback
    )
    val layoutStamp = layoutRememberStamp(config, ctx)
    return rememberFillDp(hash, layoutStamp, ctx, effectiveBase, config, qualifier, inverseFlag, inverted, withDevicePaddingH, fallback)
}

/**
 * 与 Dp.flsdpRotate 相同，结果为 px
 */
@Composable
fun Dp.flsdpRotatePx(
    otherPort: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    forcedOrientation: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    withDevicePaddingH: Boolean = false,
    fallback: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val useOther = when (forcedOrientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val effectiveBase = if (useOther) otherPort.toFloat().dp else this
    val orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheType = DimenCache.CalcType.FILL
    val inverseFlag = Inverter.DEFAULT
    val hash = DimenCache.buildKey(
        effectiveBase.value, orientation, inverted, cacheType, qualifier, inverseFlag,
        withDevicePaddingH, DimenCache.ValueType.PX, fallback
    )
    val pxHash = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberFillPxFromDp(hash, pxHash, ctx, density, effectiveBase.value, config, qualifier, inverseFlag, inverted, withDevicePaddingH, fallback)
}

/**
 * 始终以 otherPort 计算；方向匹配时以 plain 方式交给 rememberFillDp，并传入自身数值
 */
@Composable
fun Dp.flsdpRotatePlain(
    otherPort: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    forcedOrientation: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    withDevicePaddingH: Boolean = false,
    fallback: Float? = null,
): Dp {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    // When isPlain is true, the receiver is handed over as the plain value. When it is false, only
    // the fill of otherPort is used.
    val isPlain = when (forcedOrientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val originalPort = this
    // The cache key is always built from otherPort, whatever the orientation, because the receiver
    // is only passed through as originalPort.
    val effectiveBase = otherPort.toFloat()
    val orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheType = DimenCache.CalcType.FILL
    val inverseFlag = Inverter.DEFAULT
    val hash = DimenCache.buildKey(
        effectiveBase, orientation, inverted, cacheType, qualifier, inverseFlag,
        withDevicePaddingH, DimenCache.ValueType.DP, fallback
    )
    val layoutStamp = layoutRememberStamp(config, ctx)
    return rememberFillDp(hash, layoutStamp, ctx, effectiveBase.dp, config, qualifier, inverseFlag, inverted, withDevicePaddingH, fallback, isPlain, originalPort.value)
}

/**
 * 与 Dp.flsdpRotatePlain 相同，结果为 px
 */
@Composable
fun Dp.flsdpRotatePlainPx(
    otherPort: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    forcedOrientation: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    withDevicePaddingH: Boolean = false,
    fallback: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val isPlain = when (forcedOrientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val originalPort = this
    val effectiveBase = otherPort.toFloat()
    val orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheType = DimenCache.CalcType.FILL
    val inverseFlag = Inverter.DEFAULT
    val hash = DimenCache.buildKey(
        effectiveBase, orientation, inverted, cacheType, qualifier, inverseFlag,
        withDevicePaddingH, DimenCache.ValueType.PX, fallback
    )
    val pxHash = pxRememberStamp(layoutRememberStamp(config, ctx), density)
    // The plain value goes to the px path already converted with the current density. For example,
    // 10.dp at density 2.5 arrives as 25f.
    return rememberFillPxFromDp(hash, pxHash, ctx, density, effectiveBase, config, qualifier, inverseFlag, inverted, withDevicePaddingH, fallback, isPlain, with(density) { originalPort.toPx() })
}

/**
 * 方向匹配时直接返回 otherPort，否则返回自身，不做计算
 */
@Composable
fun Dp.flsdpRotatePlain(
    otherPort: Dp,
    forcedOrientation: Orientation = Orientation.LANDSCAPE
): Dp {
    val config = LocalConfiguration.current
    val port= this
    // This performs no fill calculation, qualifier handling or caching. It is only a selection
    // between two Dp values.
    return when(forcedOrientation){
        Orientation.LANDSCAPE -> if (config.orientation==Configuration.ORIENTATION_LANDSCAPE) otherPort else port
        Orientation.PORTRAIT -> if (config.orientation==Configuration.ORIENTATION_PORTRAIT) otherPort else port
        else -> port
    }
}

/**
 * This is the px form of the Dp-only flsdpRotatePlain. Whichever value is selected is converted
 * with the current LocalDensity.
 */
@Composable
fun Dp.flsdpRotatePlainPx(
    otherPort: Dp,
    forcedOrientation: Orientation = Orientation.LANDSCAPE
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val port= this
    return when(forcedOrientation){
        Orientation.LANDSCAPE -> if (config.orientation==Configuration.ORIENTATION_LANDSCAPE) with(density) { otherPort.toPx() } else with(density) { port.toPx() }
        Orientation.PORTRAIT -> if (config.orientation==Configuration.ORIENTATION_PORTRAIT) with(density) { otherPort.toPx() } else with(density) { port.toPx() }
        else -> with(density) { port.toPx() }
    }
}

/**
 * 方向匹配时直接返回 otherLand，否则返回自身，不做计算
 */
@Composable
fun Dp.flhdpRotatePlain(
    otherLand: Dp,
    forcedOrientation: Orientation = Orientation.LANDSCAPE
): Dp {
    val config = LocalConfiguration.current
    val land= this
    return when(forcedOrientation){
        Orientation.LANDSCAPE -> if (config.orientation==Configuration.ORIENTATION_LANDSCAPE) otherLand else land
        Orientation.PORTRAIT -> if (config.orientation==Configuration.ORIENTATION_PORTRAIT) otherLand else land
        else -> land
    }
}

/**
 * This is the px form of flhdpRotatePlain and follows the same selection rule: otherLand when the
 * orientation matches, otherwise the receiver in px.
 */
@Composable
fun Dp.flhdpRotatePlainPx(
    otherLand: Dp,
    forcedOrientation: Orientation = Orientation.LANDSCAPE
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val land= this
    return when(forcedOrientation){
        Orientation.LANDSCAPE -> if (config.orientation==Configuration.ORIENTATION_LANDSCAPE) with(density) { otherLand.toPx() } else with(density) { land.toPx() }
        Orientation.PORTRAIT -> if (config.orientation==Configuration.ORIENTATION_PORTRAIT) with(density) { otherLand.toPx() } else with(density) { land.toPx() }
        else -> with(density) { land.toPx() }
    }
}
