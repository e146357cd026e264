package com.caltario.dimens.dynamic.compose.auto

import android.content.res.Configuration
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
 * Auto-sized value that depends on the current configuration orientation. When it matches
 * [currentOrientation], the value is computed from [rotated] with [qualifier]; otherwise it is
 * computed from the receiver with [DpQualifier.SMALL_WIDTH].
 *
 * @param rotated            value used when the orientation matches
 * @param qualifier          layout qualifier used when [rotated] is active
 * @param currentOrientation orientation in which [rotated] is used
 * @param autoMid            see [DimenCache.buildKey]
 */

@Composable
fun Int.asdpRotate(
    rotated: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    currentOrientation: Orientation = Orientation.LANDSCAPE,
    rstFlag: Boolean = false,
    radiusFlag: Boolean = false,
    autoMid: Float? = null,
): Dp {
    val configuration = LocalConfiguration.current
    val appContext = LocalContext.current
    // This check is repeated in every overload; keep the branches identical so they all agree on
    // when [rotated] applies.
    val rotateMatch = when (currentOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 16.asdpRotate(24) uses 24 with [qualifier] in landscape and 16 with SMALL_WIDTH in
    // portrait. An Orientation other than LANDSCAPE or PORTRAIT, or an undefined configured
    // orientation, never matches, so the receiver is used.
    val effectiveDp = if (rotateMatch) rotated.toFloat() else this.toFloat()
    // The non-matching branch ignores [qualifier]. The Dp overloads keep [qualifier] in both
    // branches.
    val effectiveQual = if (rotateMatch) qualifier else DpQualifier.SMALL_WIDTH
    // The landscape flag comes from the actual configuration, not from rotateMatch, so the same
    // effective value gets separate keys per orientation.
    val key = DimenCache.buildKey(
        effectiveDp,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        rstFlag,
        DimenCache.CalcType.AUTO,
        effectiveQual,
        Inverter.DEFAULT,
        radiusFlag,
        DimenCache.ValueType.DP,
        autoMid,
    )
    // The stamp is built from both configuration and context, so the remembered result depends on
    // more than the cache key alone.
    val stamp = layoutRememberStamp(configuration, appContext)
    return rememberAutoDp(
        key, stamp, appContext,
        effectiveDp, configuration,
        effectiveQual, Inverter.DEFAULT,
        rstFlag, radiusFlag, autoMid
    )
}

@Composable
fun Int.asdpRotatePx(
    rotated: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    currentOrientation: Orientation = Orientation.LANDSCAPE,
    rstFlag: Boolean = false,
    radiusFlag: Boolean = false,
    autoMid: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val appContext = LocalContext.current
    val density = LocalDensity.current
    val rotateMatch = when (currentOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 16.asdpRotatePx(24) uses 24 with [qualifier] in landscape and 16 with SMALL_WIDTH
    // in portrait, before conversion to px.
    val effectiveDp = if (rotateMatch) rotated.toFloat() else this.toFloat()
    val effectiveQual = if (rotateMatch) qualifier else DpQualifier.SMALL_WIDTH
    // ValueType.PX gives px entries a different key from the DP entries for the same inputs.
    val key = DimenCache.buildKey(
        effectiveDp,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        rstFlag,
        DimenCache.CalcType.AUTO,
        effectiveQual,
        Inverter.DEFAULT,
        radiusFlag,
        DimenCache.ValueType.PX,
        autoMid,
    )
    val stamp = layoutRememberStamp(configuration, appContext)
    // Density is folded into the stamp because a px result changes with density even when the dp
    // inputs do not.
    val pxStamp = pxRememberStamp(stamp, density)
    return rememberAutoPxFromDp(
        key, pxStamp, appContext,
        density, effectiveDp, configuration,
        effectiveQual, Inverter.DEFAULT,
        rstFlag, radiusFlag, autoMid
    )
}

@Composable
fun Dp.asdpRotate(
    rotated: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    currentOrientation: Orientation = Orientation.LANDSCAPE,
    rstFlag: Boolean = false,
    radiusFlag: Boolean = false,
    autoMid: Float? = null,
): Dp {
    val configuration = LocalConfiguration.current
    val appContext = LocalContext.current
    val rotateMatch = when (currentOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Unlike the Int overload, [qualifier] is kept whether or not the orientation matches.
    val effectiveDp = if (rotateMatch) rotated.toFloat() else this.value
    val key = DimenCache.buildKey(
        effectiveDp,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        rstFlag,
        DimenCache.CalcType.AUTO,
        qualifier,
        Inverter.DEFAULT,
        radiusFlag,
        DimenCache.ValueType.DP,
        autoMid,
    )
    val stamp = layoutRememberStamp(configuration, appContext)
    return rememberAutoDp(
        key, stamp, appContext,
        effectiveDp, configuration,
        qualifier, Inverter.DEFAULT,
        rstFlag, radiusFlag, autoMid
    )
}

@Composable
fun Dp.asdpRotatePx(
    rotated: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    currentOrientation: Orientation = Orientation.LANDSCAPE,
    rstFlag: Boolean = false,
    radiusFlag: Boolean = false,
    autoMid: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val appContext = LocalContext.current
    val density = LocalDensity.current
    val rotateMatch = when (currentOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val effectiveDp = if (rotateMatch) rotated.toFloat() else this.value
    val key = DimenCache.buildKey(
        effectiveDp,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        rstFlag,
        DimenCache.CalcType.AUTO,
        qualifier,
        Inverter.DEFAULT,
        radiusFlag,
        DimenCache.ValueType.PX,
        autoMid,
    )
    val stamp = layoutRememberStamp(configuration, appContext)
    val pxStamp = pxRememberStamp(stamp, density)
    return rememberAutoPxFromDp(
        key, pxStamp, appContext,
        density, effectiveDp, configuration,
        qualifier, Inverter.DEFAULT,
        rstFlag, radiusFlag, autoMid
    )
}

/**
 * Builds the auto value from [rotated] and additionally hands over whether the orientation
 * matches, together with the receiver as the plain value to use otherwise.
 */

@Composable
fun Dp.asdpRotatePlain(
    rotated: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    currentOrientation: Orientation = Orientation.LANDSCAPE,
    rstFlag: Boolean = false,
    radiusFlag: Boolean = false,
    autoMid: Float? = null,
): Dp {
    val configuration = LocalConfiguration.current
    val appContext = LocalContext.current
    val rotateMatch = when (currentOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The key and the auto value always come from [rotated], whatever the orientation. rotateMatch
    // and the receiver are handed on alongside it.
    val effectiveDp: Float = rotated.toFloat()
    val key = DimenCache.buildKey(
        effectiveDp,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        rstFlag,
        DimenCache.CalcType.AUTO,
        qualifier,
        Inverter.DEFAULT,
        radiusFlag,
        DimenCache.ValueType.DP,
        autoMid,
    )
    val stamp = layoutRememberStamp(configuration, appContext)
    return rememberAutoDp(
        key, stamp, appContext,
        effectiveDp, configuration,
        qualifier, Inverter.DEFAULT,
        rstFlag, radiusFlag, autoMid,
        rotateMatch, this
    )
}

@Composable
fun Dp.asdpRotatePlainPx(
    rotated: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    currentOrientation: Orientation = Orientation.LANDSCAPE,
    rstFlag: Boolean = false,
    radiusFlag: Boolean = false,
    autoMid: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val appContext = LocalContext.current
    val density = LocalDensity.current
    val rotateMatch = when (currentOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The key uses [rotated] in every orientation. Only the receiver passed below depends on
    // density.
    val effectiveDp: Float = rotated.toFloat()
    val key = DimenCache.buildKey(
        effectiveDp,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        rstFlag,
        DimenCache.CalcType.AUTO,
        qualifier,
        Inverter.DEFAULT,
        radiusFlag,
        DimenCache.ValueType.PX,
        autoMid,
    )
    val stamp = layoutRememberStamp(configuration, appContext)
    val pxStamp = pxRememberStamp(stamp, density)
    // The receiver is handed over already in px, so it has the same unit as the returned Float.
    // For example, 16.dp at density 2.0 becomes 32f.
    return rememberAutoPxFromDp(
        key, pxStamp, appContext,
        density, effectiveDp, configuration,
        qualifier, Inverter.DEFAULT,
        rstFlag, radiusFlag, autoMid,
        rotateMatch, with(density) { this@asdpRotatePlainPx.toPx() }
    )
}

/**
 * Does not generate or read auto values: returns [rotated] when the orientation matches,
 * otherwise the receiver.
 */

@Composable
fun Dp.asdpRotatePlain(
    rotated: Dp,
    currentOrientation: Orientation = Orientation.LANDSCAPE,
): Dp {
    // Nothing is cached or keyed here; the choice follows LocalConfiguration on each
    // recomposition.
    val configuration = LocalConfiguration.current
    val rotateMatch = when (currentOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (rotateMatch) rotated else this
}

@Composable
fun Dp.asdpRotatePlainPx(
    rotated: Dp,
    currentOrientation: Orientation = Orientation.LANDSCAPE,
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val rotateMatch = when (currentOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Selection happens first, then conversion with the current density. For example, 20.dp at
    // density 3.0 gives 60f.
    return with(density) {
        (if (rotateMatch) rotated else this@asdpRotatePlainPx).toPx()
    }
}

@Composable
fun Dp.ahdpRotatePlain(
    rotated: Dp,
    currentOrientation: Orientation = Orientation.LANDSCAPE,
): Dp {
    // This makes the same selection as asdpRotatePlain with a Dp [rotated], and also has no cache.
    val configuration = LocalConfiguration.current
    val rotateMatch = when (currentOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (rotateMatch) rotated else this
}

@Composable
fun Dp.ahdpRotatePlainPx(
    rotated: Dp,
    currentOrientation: Orientation = Orientation.LANDSCAPE,
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val rotateMatch = when (currentOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Converted after selection with the current density, so the result tracks both orientation
    // and density.
    return with(density) {
        (if (rotateMatch) rotated else this@ahdpRotatePlainPx).toPx()
    }
}
