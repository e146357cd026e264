package com.caltario.dimens.dynamic.compose.diagonal

import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * Returns a diagonal-scaled Dp, built from alternate when the screen is in the given orientation
 * and from the receiver otherwise.
 */
@Composable
fun Int.dgsdpRotate(
    alternate: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    rounded: Boolean = false,
    clamped: Boolean = false,
    fallback: Float? = null,
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val matches = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Picks the value for the current orientation. For example, 16.dgsdpRotate(24) gives a
    // diagonal dimension of 24 in landscape and of 16 in portrait. Any other Orientation value
    // never matches, so the receiver is used.
    val value = if (matches) alternate.toFloat() else toFloat()
    // When the orientation does not match, the Int receiver is always scaled with SMALL_WIDTH,
    // whatever qualifier was passed. The Dp overloads keep the caller's qualifier in both cases.
    val effectiveQualifier = if (matches) qualifier else DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key holds the chosen value, the orientation flag and every option. Landscape and
    // portrait results for the same inputs are therefore cached under separate entries.
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        rounded,
        DimenCache.CalcType.DIAGONAL,
        effectiveQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.DP,
        fallback,
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberDiagonalDp(
        key = key,
        stamp = stamp,
        context = context,
        value = value,
        configuration = configuration,
        qualifier = effectiveQualifier,
        inverter = Inverter.DEFAULT,
        rounded = rounded,
        clamped = clamped,
        fallback = fallback,
    )
}

/**
 * Same selection as the Dp variant, but the result is in pixels.
 */
@Composable
fun Int.dgsdpRotatePx(
    alternate: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    rounded: Boolean = false,
    clamped: Boolean = false,
    fallback: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val matches = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val value = if (matches) alternate.toFloat() else toFloat()
    val effectiveQualifier = if (matches) qualifier else DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.PX keeps pixel results apart in the cache from dp results that share the same
    // value and options.
    val dpKey = DimenCache.buildKey(
        value,
        isLandscape,
        rounded,
        DimenCache.CalcType.DIAGONAL,
        effectiveQualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.PX,
        fallback,
    )
    // The px result depends on screen density as well as layout, so its stamp is derived from
    // both.
    val stamp = layoutRememberStamp(configuration, context)
    // use density for px
    val densityStamp = pxRememberStamp(stamp, density)
    return rememberDiagonalPxFromDp(
        dpKey,
        densityStamp,
        context,
        density,
        value,
        configuration,
        effectiveQualifier,
        Inverter.DEFAULT,
        rounded,
        clamped,
        fallback,
    )
}

/**
 * Dp receiver variant. The qualifier applies whether or not the orientation matches.
 */
@Composable
fun Dp.dgsdpRotate(
    alternate: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    rounded: Boolean = false,
    clamped: Boolean = false,
    fallback: Float? = null,
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val matches = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Reads the receiver's raw dp number, so Dp(16) and 16 give the same scaled result.
    val value = if (matches) alternate.toFloat() else this.value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        rounded,
        DimenCache.CalcType.DIAGONAL,
        qualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.DP,
        fallback,
    )

    val stamp = layoutRememberStamp(configuration, context)
    return rememberDiagonalDp(
        key = key,
        stamp = stamp,
        context = context,
        value = value,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        rounded = rounded,
        clamped = clamped,
        fallback = fallback,
    )
}

/**
 * Pixel form of the Dp receiver variant. It uses the same qualifier rule and adds density to the
 * stamp.
 */
@Composable
fun Dp.dgsdpRotatePx(
    alternate: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    rounded: Boolean = false,
    clamped: Boolean = false,
    fallback: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val matches = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val value = if (matches) alternate.toFloat() else this.value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val dpKey = DimenCache.buildKey(
        value,
        isLandscape,
        rounded,
        DimenCache.CalcType.DIAGONAL,
        qualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.PX,
        fallback,
    )

    val stamp = layoutRememberStamp(configuration, context)
    val densityStamp = pxRememberStamp(stamp, density)
    return rememberDiagonalPxFromDp(
        dpKey,
        densityStamp,
        context,
        density,
        value,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        rounded,
        clamped,
        fallback,
    )
}
/**
 * Rememberized version, defaulting to landscape
 */
@Composable
fun Dp.dgsdpRotatePlain(alternate: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, rounded: Boolean = false, clamped: Boolean = false, fallback: Float? = null): Dp {
    // Unlike dgsdpRotate, the orientation choice is not made here. It is passed on as rotate, and
    // the receiver goes along as source.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val matches = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == ORIENTATION_PORTRAIT
        else -> false
    }

    // Always alternate, so the cache key ignores the receiver and changes only with alternate, the
    // orientation flag and the options.
    val value = alternate.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        value,
        isLandscape,
        rounded,
        DimenCache.CalcType.DIAGONAL,
        qualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.DP,
        fallback
    )

    val stamp = layoutRememberStamp(configuration, context)
    return rememberDiagonalDp(
        key = key,
        stamp = stamp,
        context = context,
        value = value,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        rounded = rounded,
        clamped = clamped,
        fallback = fallback,
        rotate = matches,
        source = this
    )
}

/**
 * Pixel form of the variant above. The rotate decision and the receiver are handed to the px
 * helper.
 */
@Composable
fun Dp.dgsdpRotatePlainPx(alternate: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, rounded: Boolean = false, clamped: Boolean = false, fallback: Float? = null): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val matches = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == ORIENTATION_PORTRAIT
        else -> false
    }

    // As in the dp form, only alternate feeds the key.
    val value = alternate.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val dpKey = DimenCache.buildKey(
        value,
        isLandscape,
        rounded,
        DimenCache.CalcType.DIAGONAL,
        qualifier,
        Inverter.DEFAULT,
        clamped,
        DimenCache.ValueType.PX,
        fallback
    )

    val stamp = layoutRememberStamp(configuration, context)
    val densityStamp = pxRememberStamp(stamp, density)

    return rememberDiagonalPxFromDp(
        dpKey,
        densityStamp,
        context,
        density,
        value,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        rounded,
        clamped,
        fallback,
        matches,
        with(density) { this@dgsdpRotatePlainPx.toPx() }
    )
}
/**
 *  Rotate
 *
 *  @param orientation Which orientation will be used
 *  @return alternate value if the current orientation matches [orientation], otherwise the receiver
 */
@Composable
fun Dp.dgsdpRotatePlain(alternate: Dp, orientation: Orientation = Orientation.LANDSCAPE): Dp {
    val configuration = LocalConfiguration.current
    return when (orientation) {
        Orientation.LANDSCAPE -> if (configuration.orientation == ORIENTATION_LANDSCAPE) alternate else this
        Orientation.PORTRAIT -> if (configuration.orientation == ORIENTATION_PORTRAIT) alternate else this
        else -> this
    }
}

/**
 * Pixel form of the plain swap. Whichever Dp is chosen is converted with the current LocalDensity.
 */
@Composable
fun Dp.dgsdpRotatePlainPx(alternate: Dp, orientation: Orientation = Orientation.LANDSCAPE): Float = with(LocalDensity.current) {
    val configuration = LocalConfiguration.current
    when (orientation) {
        Orientation.LANDSCAPE -> if (configuration.orientation == ORIENTATION_LANDSCAPE) alternate.toPx() else this@dgsdpRotatePlainPx.toPx()
        Orientation.PORTRAIT -> if (configuration.orientation == ORIENTATION_PORTRAIT) alternate.toPx() else this@dgsdpRotatePlainPx.toPx()
        else -> this@dgsdpRotatePlainPx.toPx()
    }
}

/**
 * Same orientation swap as dgsdpRotatePlain(Dp). No scaling is applied here either.
 */
@Composable
fun Dp.dghdpRotatePlain(alternate: Dp, orientation: Orientation = Orientation.LANDSCAPE): Dp {
    // This holds the Configuration, not a Context. Only its orientation is read.
    val context = LocalConfiguration.current
    return when (orientation) {
        Orientation.LANDSCAPE -> if (context.orientation == ORIENTATION_LANDSCAPE) alternate else this
        Orientation.PORTRAIT -> if (context.orientation == ORIENTATION_PORTRAIT) alternate else this
        else -> this
    }
}

/**
 * Pixel form of dghdpRotatePlain. The chosen Dp is converted with the current LocalDensity.
 */
@Composable
fun Dp.dghdpRotatePlainPx(alternate: Dp, orientation: Orientation = Orientation.LANDSCAPE): Float = with(LocalDensity.current) {
    val context = LocalConfiguration.current
    when (orientation) {
        Orientation.LANDSCAPE -> if (context.orientation == ORIENTATION_LANDSCAPE) alternate.toPx() else this@dghdpRotatePlainPx.toPx()
        Orientation.PORTRAIT -> if (context.orientation == ORIENTATION_PORTRAIT) alternate.toPx() else this@dghdpRotatePlainPx.toPx()
        else -> this@dghdpRotatePlainPx.toPx()
    }
}
