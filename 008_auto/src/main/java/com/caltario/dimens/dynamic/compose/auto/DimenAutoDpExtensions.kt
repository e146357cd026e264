package com.caltario.dimens.dynamic.compose.auto

import android.content.res.Configuration
import androidx.annotation.FloatRange
import androidx.compose.runtime.Composable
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
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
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
    // Reading LocalConfiguration inside a composable subscribes this call to it, so a new
    // Configuration after rotation re-runs the orientation test below with fresh values.
    val configuration = LocalConfiguration.current
    val appContext = LocalContext.current
    // True only when the device orientation equals the requested one: with currentOrientation =
    // PORTRAIT and configuration.orientation = ORIENTATION_PORTRAIT it is true. An undefined
    // configuration orientation, or any Orientation value other than LANDSCAPE and PORTRAIT, gives
    // false and therefore the receiver path.
    val rotateMatch = when (currentOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 16.asdpRotate(24) in landscape gives effectiveDp 24f with the passed qualifier; in
    // portrait it gives 16f with SMALL_WIDTH, so in this overload a caller-chosen qualifier never
    // scales the receiver.
    val effectiveDp = if (rotateMatch) rotated.toFloat() else this.toFloat()
    val effectiveQual = if (rotateMatch) qualifier else DpQualifier.SMALL_WIDTH
    // The second argument is the configuration's own landscape flag, not rotateMatch, so
    // requesting PORTRAIT in portrait builds a key with false there. Because effectiveDp and
    // effectiveQual are part of the key, the rotated and the unrotated outcome have different key
    // inputs. rstFlag, radiusFlag and autoMid fill the third, seventh and ninth slots.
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
    // The stamp is built from the same configuration and context that fed the key and is handed to
    // rememberAutoDp beside it; it is recomputed on every composition of this function.
    val stamp = layoutRememberStamp(configuration, appContext)
    // The arguments after configuration repeat the key's inputs in the same roles: qualifier,
    // inverter, then rstFlag, radiusFlag and autoMid in the positions that the named calls of
    // ahdpModePlain and awdpModePlain call forced, strictFallback and maxDifferenceDp.
    return rememberAutoDp(
        key, stamp, appContext,
        effectiveDp, configuration,
        effectiveQual, Inverter.DEFAULT,
        rstFlag, radiusFlag, autoMid
    )
}

/**
 * Pixel twin of Int.asdpRotate with the same choice of value and qualifier. Three things differ:
 * the key carries ValueType.PX, the stamp is wrapped by pxRememberStamp with the current density,
 * and rememberAutoPxFromDp returns a Float in pixels. The DP and PX results for the same input
 * therefore differ in one key argument.
 */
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
    // Density is needed twice here: it is folded into the stamp and it is passed to
    // rememberAutoPxFromDp, which produces the pixel value.
    val density = LocalDensity.current
    val rotateMatch = when (currentOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val effectiveDp = if (rotateMatch) rotated.toFloat() else this.toFloat()
    val effectiveQual = if (rotateMatch) qualifier else DpQualifier.SMALL_WIDTH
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
    // pxRememberStamp takes the layout stamp as its first argument, so the layout stamp has to be
    // computed first; the pixel stamp then reflects configuration, context and density together.
    val pxStamp = pxRememberStamp(stamp, density)
    return rememberAutoPxFromDp(
        key, pxStamp, appContext,
        density, effectiveDp, configuration,
        effectiveQual, Inverter.DEFAULT,
        rstFlag, radiusFlag, autoMid
    )
}

/**
 * Dp receiver form of asdpRotate. It picks rotated or this.value by orientation like the Int form,
 * but it keeps the given qualifier in both cases instead of switching to SMALL_WIDTH. Example:
 * 16.dp.asdpRotate(24, DpQualifier.HEIGHT) in portrait scales 16f with HEIGHT, while the Int
 * overload would use SMALL_WIDTH.
 */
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
    // this.value is the raw dp number of the receiver, e.g. 16.dp gives 16f; nothing is converted
    // to pixels at this point.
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

/**
 * Pixel form of Dp.asdpRotate with the same qualifier rule, the given qualifier in both
 * orientations. Density feeds pxRememberStamp and rememberAutoPxFromDp, and the key uses
 * ValueType.PX.
 */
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
    // Here rotateMatch does not choose the base; it is only handed to rememberAutoDp together with
    // the receiver.
    val rotateMatch = when (currentOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // rotated is the base in every orientation and the receiver never enters the key, so two
    // receivers with the same rotated value and options produce identical key inputs.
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
    // The last two arguments are the orientation match and the receiver. They sit in the positions
    // that ahdpModePlain and awdpModePlain pass by name as currentMode and modeFallback.
    return rememberAutoDp(
        key, stamp, appContext,
        effectiveDp, configuration,
        qualifier, Inverter.DEFAULT,
        rstFlag, radiusFlag, autoMid,
        rotateMatch, this
    )
}

/**
 * Pixel form of the Number-taking asdpRotatePlain: rotated is scaled in every orientation, the key
 * uses ValueType.PX, and the receiver is converted with the current density before it is handed
 * over, e.g. 10.dp at density 2.75 becomes 27.5f.
 */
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
    // The last argument occupies the position named modeFallbackPx in the named calls further
    // down, so it must already be in pixels; that is why the receiver goes through toPx first.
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
    // Overload resolution picks this version when rotated is a Dp and the Number version when it
    // is a number. The two behave differently: this one returns the chosen Dp unscaled and touches
    // no cache.
    val configuration = LocalConfiguration.current
    val rotateMatch = when (currentOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 8.dp.asdpRotatePlain(12.dp) returns 12.dp in landscape, and 8.dp in portrait or
    // when the configuration orientation is undefined.
    return if (rotateMatch) rotated else this
}

/**
 * Same orientation choice as the Dp-taking asdpRotatePlain, then converts the winner to pixels
 * with LocalDensity. No key, stamp or remember call is involved, so the value is worked out afresh
 * on each composition.
 */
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
    // The choice is made before conversion, so only one toPx call runs: rotated = 12.dp at density
    // 2f gives 24f when the orientation matches.
    return with(density) {
        (if (rotateMatch) rotated else this@asdpRotatePlainPx).toPx()
    }
}

/**
 * Body matches the Dp-taking asdpRotatePlain, and no height-based scaling happens despite the
 * prefix. Passing a Number as the second argument selects the other ahdpRotatePlain overload,
 * which returns a Float dp number instead of a Dp.
 */
@Composable
fun Dp.ahdpRotatePlain(
    rotated: Dp,
    currentOrientation: Orientation = Orientation.LANDSCAPE,
): Dp {
    val configuration = LocalConfiguration.current
    val rotateMatch = when (currentOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (rotateMatch) rotated else this
}

/**
 * Body matches the Dp-taking asdpRotatePlainPx. Example: receiver 20.dp at density 3f in portrait,
 * with LANDSCAPE requested, gives 60f.
 */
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
    return with(density) {
        (if (rotateMatch) rotated else this@ahdpRotatePlainPx).toPx()
    }
}

/**
 * 根据屏幕方向自动选择合适的 dp 值
 * 
 * @param orientation 目标方向（默认为横屏）
 * @return 根据当前屏幕方向自动选择的 dp 值
 */
@Composable
fun Dp.awdpRotatePlain(
    alternativeDp: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Dp {
    val configuration = LocalConfiguration.current
    // Despite its name this is true for whichever orientation was passed: with orientation =
    // PORTRAIT it is true in portrait and false in landscape.
    val shouldUseLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    return if (shouldUseLandscape) {
        alternativeDp
    } else {
        this
    }
}

/**
 * Pixel counterpart of awdpRotatePlain: the same orientation test, then alternativeDp or the
 * receiver is converted with the current density, e.g. alternativeDp = 30.dp at density 2f gives
 * 60f on a match.
 */
@Composable
fun Dp.awdpRotatePlainPx(
    alternativeDp: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val configuration = LocalConfiguration.current
    val shouldUseLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Density is read after the test but before either branch, so both composition locals are read
    // on every call regardless of which value wins.
    val density = LocalDensity.current
    return with(density) {
        if (shouldUseLandscape) {
            alternativeDp.toPx()
        } else {
            this@awdpRotatePlainPx.toPx()
        }
    }
}

/**
 * Returns alternativeDp unchanged when getCurrentUiModeType() equals type, otherwise the receiver.
 * It reads no LocalConfiguration or density and builds no key. A Number first argument selects the
 * other asdpModePlain overload, which scales through rememberAutoDp instead.
 */
@Composable
fun Dp.asdpModePlain(
    alternativeDp: Dp,
    type: UiModeType
): Dp {
    // Equality with type is the only test; there is no size threshold, so a matching mode returns
    // alternativeDp on any screen.
    val isUiModeMatched = getCurrentUiModeType() == type
    return if (isUiModeMatched) {
        alternativeDp
    } else {
        this
    }
}

/**
 * Mode-based pick like the Dp-taking asdpModePlain, converted to pixels: alternativeDp = 24.dp at
 * density 2f returns 48f when the mode matches; otherwise the receiver's pixels are returned.
 */
@Composable
fun Dp.asdpModePlainPx(
    alternativeDp: Dp,
    type: UiModeType
): Float {
    val density = LocalDensity.current
    val isUiModeMatched = getCurrentUiModeType() == type
    return with(density) {
        if (isUiModeMatched) {
            alternativeDp.toPx()
        } else {
            this@asdpModePlainPx.toPx()
        }
    }
}

/**
 * Body matches the Dp-taking asdpModePlain, so equal arguments give equal results; no height
 * qualifier is consulted.
 */
@Composable
fun Dp.ahdpModePlain(
    alternativeDp: Dp,
    type: UiModeType
): Dp {
    val isUiModeMatched = getCurrentUiModeType() == type
    return if (isUiModeMatched) {
        alternativeDp
    } else {
        this
    }
}

/**
 * Body matches asdpModePlainPx: a mode-equality pick, then one toPx conversion of the winner with
 * the current density.
 */
@Composable
fun Dp.ahdpModePlainPx(
    alternativeDp: Dp,
    type: UiModeType
): Float {
    val density = LocalDensity.current
    val isUiModeMatched = getCurrentUiModeType() == type
    return with(density) {
        if (isUiModeMatched) {
            alternativeDp.toPx()
        } else {
            this@ahdpModePlainPx.toPx()
        }
    }
}

/**
 * Body matches the Dp-taking asdpModePlain; no width qualifier is consulted, and the result is
 * alternativeDp or the receiver unchanged.
 */
@Composable
fun Dp.awdpModePlain(
    alternativeDp: Dp,
    type: UiModeType
): Dp {
    val isUiModeMatched = getCurrentUiModeType() == type
    return if (isUiModeMatched) {
        alternativeDp
    } else {
        this
    }
}

/**
 * Body matches asdpModePlainPx; e.g. a non-matching mode with receiver 7.dp at density 3f returns
 * 21f.
 */
@Composable
fun Dp.awdpModePlainPx(
    alternativeDp: Dp,
    type: UiModeType
): Float {
    val density = LocalDensity.current
    val isUiModeMatched = getCurrentUiModeType() == type
    return with(density) {
        if (isUiModeMatched) {
            alternativeDp.toPx()
        } else {
            this@awdpModePlainPx.toPx()
        }
    }
}

/**
 * Threshold pick without scaling. It returns alternativeDp when the value getQualifierValue
 * reports for qualifier on the current configuration is at least number, otherwise the receiver.
 * The test is inclusive: a reported 600f with number = 600 picks alternativeDp, while 599.5f does
 * not.
 */
@Composable
fun Dp.asdpQualifierPlain(
    alternativeDp: Dp,
    qualifier: DpQualifier,
    number: Number
): Dp {
    val configuration = LocalConfiguration.current
    val current = getQualifierValue(qualifier, configuration)
    return if (current >= number.toFloat()) {
        alternativeDp
    } else {
        this
    }
}

/**
 * Pixel form of the inclusive threshold pick. number goes through toFloat, so an Int 600 and a
 * Double 600.0 behave the same; the winner is then converted with the current density.
 */
@Composable
fun Dp.asdpQualifierPlainPx(
    alternativeDp: Dp,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val current = getQualifierValue(qualifier, configuration)
    val density = LocalDensity.current
    return with(density) {
        if (current >= number.toFloat()) {
            alternativeDp.toPx()
        } else {
            this@asdpQualifierPlainPx.toPx()
        }
    }
}

/**
 * Body matches the Dp-taking asdpQualifierPlain. A Number first argument selects the other
 * ahdpQualifierPlain overload, which scales ifHigh through rememberAutoDp.
 */
@Composable
fun Dp.ahdpQualifierPlain(
    alternativeDp: Dp,
    qualifier: DpQualifier,
    number: Number
): Dp {
    val configuration = LocalConfiguration.current
    val current = getQualifierValue(qualifier, configuration)
    return if (current >= number.toFloat()) {
        alternativeDp
    } else {
        this
    }
}

/**
 * Body matches asdpQualifierPlainPx: an inclusive threshold pick between two Dp values, then one
 * pixel conversion.
 */
@Composable
fun Dp.ahdpQualifierPlainPx(
    alternativeDp: Dp,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val current = getQualifierValue(qualifier, configuration)
    val density = LocalDensity.current
    return with(density) {
        if (current >= number.toFloat()) {
            alternativeDp.toPx()
        } else {
            this@ahdpQualifierPlainPx.toPx()
        }
    }
}

/**
 * Body matches the Dp-taking asdpQualifierPlain; the prefix does not alter which qualifier is
 * compared, since the caller passes it.
 */
@Composable
fun Dp.awdpQualifierPlain(
    alternativeDp: Dp,
    qualifier: DpQualifier,
    number: Number
): Dp {
    val configuration = LocalConfiguration.current
    val current = getQualifierValue(qualifier, configuration)
    return if (current >= number.toFloat()) {
        alternativeDp
    } else {
        this
    }
}

/**
 * Body matches asdpQualifierPlainPx; e.g. a reported 720f against number 600 returns alternativeDp
 * in pixels.
 */
@Composable
fun Dp.awdpQualifierPlainPx(
    alternativeDp: Dp,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val current = getQualifierValue(qualifier, configuration)
    val density = LocalDensity.current
    return with(density) {
        if (current >= number.toFloat()) {
            alternativeDp.toPx()
        } else {
            this@awdpQualifierPlainPx.toPx()
        }
    }
}

/**
 * Combines both plain tests. alternativeDp is returned only when the UI mode equals type and the
 * qualifier value is at least number; failing either returns the receiver. Both tests are computed
 * into vals before the &&, so getQualifierValue runs even when the mode does not match.
 */
@Composable
fun Dp.asdpScreenPlain(
    alternativeDp: Dp,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Dp {
    val configuration = LocalConfiguration.current
    val isUiModeMatched = getCurrentUiModeType() == type
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val isQualifierMatched = qualifierValue >= number.toFloat()
    
    return if (isUiModeMatched && isQualifierMatched) {
        alternativeDp
    } else {
        this
    }
}

/**
 * Pixel form of the combined test: e.g. a matching mode but a qualifier value of 480f against
 * number 600 returns the receiver's pixels.
 */
@Composable
fun Dp.asdpScreenPlainPx(
    alternativeDp: Dp,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeMatched = getCurrentUiModeType() == type
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val isQualifierMatched = qualifierValue >= number.toFloat()
    return with(density) {
        if (isUiModeMatched && isQualifierMatched) {
            alternativeDp.toPx()
        } else {
            this@asdpScreenPlainPx.toPx()
        }
    }
}

/**
 * Body matches the Dp-taking asdpScreenPlain: mode equality and the inclusive threshold must both
 * hold for alternativeDp.
 */
@Composable
fun Dp.ahdpScreenPlain(
    alternativeDp: Dp,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Dp {
    val configuration = LocalConfiguration.current
    val isUiModeMatched = getCurrentUiModeType() == type
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val isQualifierMatched = qualifierValue >= number.toFloat()
    
    return if (isUiModeMatched && isQualifierMatched) {
        alternativeDp
    } else {
        this
    }
}

/**
 * Body matches asdpScreenPlainPx, with the winner converted using the current density.
 */
@Composable
fun Dp.ahdpScreenPlainPx(
    alternativeDp: Dp,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeMatched = getCurrentUiModeType() == type
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val isQualifierMatched = qualifierValue >= number.toFloat()
    return with(density) {
        if (isUiModeMatched && isQualifierMatched) {
            alternativeDp.toPx()
        } else {
            this@ahdpScreenPlainPx.toPx()
        }
    }
}

/**
 * Body matches the Dp-taking asdpScreenPlain; the result is one of the two Dp values unchanged.
 */
@Composable
fun Dp.awdpScreenPlain(
    alternativeDp: Dp,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Dp {
    val configuration = LocalConfiguration.current
    val isUiModeMatched = getCurrentUiModeType() == type
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val isQualifierMatched = qualifierValue >= number.toFloat()
    
    return if (isUiModeMatched && isQualifierMatched) {
        alternativeDp
    } else {
        this
    }
}

/**
 * Body matches asdpScreenPlainPx; density is read after both tests, which does not affect the
 * outcome.
 */
@Composable
fun Dp.awdpScreenPlainPx(
    alternativeDp: Dp,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val isUiModeMatched = getCurrentUiModeType() == type
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val isQualifierMatched = qualifierValue >= number.toFloat()
    val density = LocalDensity.current
    return with(density) {
        if (isUiModeMatched && isQualifierMatched) {
            alternativeDp.toPx()
        } else {
            this@awdpScreenPlainPx.toPx()
        }
    }
}

/**
 * Dimension Auto Dp: uses [landscape] with [qualifier] when the device matches [orientation],
 * otherwise this value with [DpQualifier.HEIGHT].
 */
@Composable
fun Int.ahdpRotate(
        landscape: Number,
        qualifier: DpQualifier = DpQualifier.HEIGHT,
        orientation: Orientation = Orientation.LANDSCAPE,
        include24H: Boolean = false,
        isPx: Boolean = false,
        customQualifierValue: Float? = null,
): Float {
    // Configuration drives both the orientation test and the landscape flag in the key; context is
    // passed to the stamp and to rememberAutoDp.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isLandscapeOrientation: Boolean = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // fallback holds the value that is actually scaled: landscape when the requested orientation
    // matches, the receiver otherwise, e.g. 40.ahdpRotate(60) gives 60f in landscape and 40f in
    // portrait.
    val fallback = if (isLandscapeOrientation) landscape.toFloat() else this.toFloat()
    // the given qualifier applies only in the matching orientation
    val effectiveQualifier = if (isLandscapeOrientation) qualifier else DpQualifier.HEIGHT

    // The same Inverter.DEFAULT goes into the key and into rememberAutoDp, keeping the two in
    // step.
    val inverter = Inverter.DEFAULT
    // include24H, isPx and customQualifierValue fill the third, seventh and ninth slots; the value
    // type stays ValueType.DP whatever isPx is.
    val key = DimenCache.buildKey(
            fallback,
            configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE,
            include24H,
            DimenCache.CalcType.AUTO,
            effectiveQualifier,
            inverter,
            isPx,
            DimenCache.ValueType.DP,
            customQualifierValue,
    )

    val stamp = layoutRememberStamp(configuration, context)

    // false and 0.dp fill the currentMode and modeFallback positions, so this call reports no mode
    // match and a zero fallback. The trailing .value unwraps the Dp, so the Float returned is a dp
    // number: a 24.dp result comes back as 24f, not pixels.
    return rememberAutoDp(
            key,
            stamp,
            context,
            fallback,
            configuration,
            effectiveQualifier,
            inverter,
            include24H,
            isPx,
            customQualifierValue,
            false,
            0.dp,
    ).value
}

/**
 * Dimension Auto Dp (PX variant): uses [landscape] with [qualifier] when the device matches
 * [orientation], otherwise this value with [DpQualifier.HEIGHT], and returns px.
 */
@Composable
fun Int.ahdpRotatePx(
        landscape: Number,
        qualifier: DpQualifier = DpQualifier.HEIGHT,
        orientation: Orientation = Orientation.LANDSCAPE,
        include24H: Boolean = false,
        isPx: Boolean = false,
        customQualifierValue: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val fallback = if (isLandscape) landscape.toFloat() else this.toFloat()
    val effectiveQualifier = if (isLandscape) qualifier else DpQualifier.HEIGHT
    // isConfigLandscape is the device's own orientation and goes into the key, while isLandscape
    // is the requested-orientation test that picks the value; the two differ when PORTRAIT is
    // requested.
    val isConfigLandscape = configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
            fallback,
            isConfigLandscape,
            include24H,
            DimenCache.CalcType.AUTO,
            effectiveQualifier,
            inverter,
            isPx,
            DimenCache.ValueType.PX,
            customQualifierValue,
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    val pxStamp = pxRememberStamp(layoutStamp, density)
    // false and 0f mirror the dp form's no-match inputs, with the fallback written in pixels since
    // it occupies the modeFallbackPx position.
    return rememberAutoPxFromDp(
            key, pxStamp, context, density, fallback, configuration,
            effectiveQualifier, inverter, include24H, isPx, customQualifierValue,
            false, 0f,
    )
}

/**
 * Dimension Auto Dp: uses [landscape] when the device matches [orientation], otherwise this dp,
 * both with [qualifier].
 */
@Composable
fun Dp.ahdpRotate(
        landscape: Number,
        qualifier: DpQualifier = DpQualifier.HEIGHT,
        orientation: Orientation = Orientation.LANDSCAPE,
        include24H: Boolean = false,
        isPx: Boolean = false,
        customQualifierValue: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isLandscapeOrientation: Boolean = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Unlike Int.ahdpRotate, the qualifier is not replaced by HEIGHT when the orientation does not
    // match, so the receiver is scaled with the passed qualifier too.
    val fallback = if (isLandscapeOrientation) landscape.toFloat() else this.value

    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
            fallback,
            configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE,
            include24H,
            DimenCache.CalcType.AUTO,
            qualifier,
            inverter,
            isPx,
            DimenCache.ValueType.DP,
            customQualifierValue,
    )

    val stamp = layoutRememberStamp(configuration, context)

    // Like the Int form, this passes no match and 0.dp, then unwraps the Dp to its dp number with
    // .value.
    return rememberAutoDp(
            key,
            stamp,
            context,
            fallback,
            configuration,
            qualifier,
            inverter,
            include24H,
            isPx,
            customQualifierValue,
            false,
            0.dp,
    ).value
}

/**
 * Dimension Auto Dp (PX variant): uses [landscape] when the device matches [orientation],
 * otherwise this dp, both with [qualifier], and returns px.
 */
@Composable
fun Dp.ahdpRotatePx(
        landscape: Number,
        qualifier: DpQualifier = DpQualifier.HEIGHT,
        orientation: Orientation = Orientation.LANDSCAPE,
        include24H: Boolean = false,
        isPx: Boolean = false,
        customQualifierValue: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isLandscapeOrientation: Boolean = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val fallback = if (isLandscapeOrientation) landscape.toFloat() else this.value

    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
            fallback,
            configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE,
            include24H,
            DimenCache.CalcType.AUTO,
            qualifier,
            inverter,
            isPx,
            DimenCache.ValueType.PX,
            customQualifierValue,
    )

    // The layout stamp is built inline and handed straight to pxRememberStamp with density, which
    // yields the pixel stamp for rememberAutoPxFromDp.
    val pxStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    // Same fixed no-match inputs as Int.ahdpRotatePx, with 0f because the fallback position
    // expects pixels.
    return rememberAutoPxFromDp(
            key, pxStamp, context, density, fallback, configuration,
            qualifier, inverter, include24H, isPx, customQualifierValue,
            false, 0f,
    )
}

/**
 * Dimension Auto Dp: scales [landscape] with [qualifier]; whether the device matches
 * [orientation] and this dp are passed on to the calculation.
 */
@Composable
fun Dp.ahdpRotatePlain(
        landscape: Number,
        qualifier: DpQualifier = DpQualifier.HEIGHT,
        orientation: Orientation = Orientation.LANDSCAPE,
        include24H: Boolean = false,
        isPx: Boolean = false,
        customQualifierValue: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isLandscapeOrientation: Boolean = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // landscape is scaled in both orientations; the match flag and the receiver go to
    // rememberAutoDp separately, so the key does not depend on the receiver.
    val landscapeValue = landscape.toFloat()

    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
            landscapeValue,
            configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE,
            include24H,
            DimenCache.CalcType.AUTO,
            qualifier,
            inverter,
            isPx,
            DimenCache.ValueType.DP,
            customQualifierValue,
    )

    val stamp = layoutRememberStamp(configuration, context)

    // The match flag is the requested-orientation test, not the key's landscape flag: with
    // PORTRAIT requested in portrait it is true while the key's second slot is false. .value
    // returns the dp number.
    return rememberAutoDp(
            key,
            stamp,
            context,
            landscapeValue,
            configuration,
            qualifier,
            inverter,
            include24H,
            isPx,
            customQualifierValue,
            isLandscapeOrientation,
            this,
    ).value
}

/**
 * Dimension Auto Dp (PX variant): scales [landscape] with [qualifier]; whether the device
 * matches [orientation] and this dp in px are passed on to the calculation.
 */
@Composable
fun Dp.ahdpRotatePlainPx(
        landscape: Number,
        qualifier: DpQualifier = DpQualifier.HEIGHT,
        orientation: Orientation = Orientation.LANDSCAPE,
        include24H: Boolean = false,
        isPx: Boolean = false,
        customQualifierValue: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isLandscapeOrientation: Boolean = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val landscapeValue = landscape.toFloat()

    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
            landscapeValue,
            configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE,
            include24H,
            DimenCache.CalcType.AUTO,
            qualifier,
            inverter,
            isPx,
            DimenCache.ValueType.PX,
            customQualifierValue,
    )

    val pxStamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)

    // The receiver is turned into pixels before it is passed, e.g. 16.dp at density 2.5 gives 40f,
    // matching the pixel position it fills.
    return rememberAutoPxFromDp(
            key, pxStamp, context, density, landscapeValue, configuration,
            qualifier, inverter, include24H, isPx, customQualifierValue,
            isLandscapeOrientation, with(density) { this@ahdpRotatePlainPx.toPx() },
    )
}

/**
 * Dimension Auto Dp: uses [landscape] with [qualifier] when the device matches [orientation],
 * otherwise this value with [DpQualifier.WIDTH].
 */
@Composable
fun Int.awdpRotate(
        landscape: Number,
        qualifier: DpQualifier = DpQualifier.WIDTH,
        orientation: Orientation = Orientation.LANDSCAPE,
        include24H: Boolean = false,
        isPx: Boolean = false,
        customQualifierValue: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isLandscapeOrientation: Boolean = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Example: 100.awdpRotate(160) in landscape scales 160f with the given qualifier; in portrait
    // it scales 100f with WIDTH.
    val fallback = if (isLandscapeOrientation) landscape.toFloat() else this.toFloat()
    // the given qualifier applies only in the matching orientation
    val effectiveQualifier = if (isLandscapeOrientation) qualifier else DpQualifier.WIDTH

    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
            fallback,
            configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE,
            include24H,
            DimenCache.CalcType.AUTO,
            effectiveQualifier,
            inverter,
            isPx,
            DimenCache.ValueType.DP,
            customQualifierValue,
    )

    val stamp = layoutRememberStamp(configuration, context)

    // As in Int.ahdpRotate, a fixed false and 0.dp fill the mode positions, and .value returns the
    // dp number of the result.
    return rememberAutoDp(
            key,
            stamp,
            context,
            fallback,
            configuration,
            effectiveQualifier,
            inverter,
            include24H,
            isPx,
            customQualifierValue,
            false,
            0.dp,
    ).value
}

@Composable
fun awdpRotatePx(
    @FloatRange(from = 1.0) dp: Int,
    @FloatRange(from = 1.0) dpIfLandscape: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    landscapeOrPortrait: Orientation = Orientation.LANDSCAPE,
    flippable: Boolean = false,
    centered: Boolean = false,
    divisor: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // isLandscape means only that the requested orientation matched; with landscapeOrPortrait =
    // PORTRAIT it is true in portrait, so dpIfLandscape is used there.
    val isLandscape = when (landscapeOrPortrait) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseDp = if (isLandscape) dpIfLandscape.toFloat() else dp.toFloat()
    val effectiveQualifier = if (isLandscape) qualifier else DpQualifier.WIDTH
    val inverter = Inverter.DEFAULT
    // Named and positional arguments are mixed. flippable, centered and divisor sit positionally
    // in the third, seventh and ninth slots between named ones, so swapping two of these Booleans
    // would change meaning without a compile error.
    val cacheKey = DimenCache.buildKey(
        baseDp,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flippable,
        calcType = DimenCache.CalcType.AUTO,
        qualifier = effectiveQualifier,
        inverter = inverter,
        centered,
        valueType = DimenCache.ValueType.PX,
        divisor
    )

    // The pixel stamp is passed positionally right after the named cacheKey, and config
    // positionally after baseDp; qualifier and inverter repeat the key's values.
    return rememberAutoPxFromDp(
        cacheKey = cacheKey,
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        baseDp = baseDp,
        config,
        qualifier = effectiveQualifier,
        inverter = inverter,
        flippable,
        centered,
        divisor
    )
}

/**
 * Top-level Dp form: the base is dpIfLandscape when the requested orientation matches, else
 * dp.value, and qualifier (WIDTH by default) applies in both cases. The result is the dp number of
 * the remembered Dp, not pixels.
 */
@Composable
fun awdpRotate(
    dp: Dp,
    @FloatRange(from = 1.0) dpIfLandscape: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    landscapeOrPortrait: Orientation = Orientation.LANDSCAPE,
    flippable: Boolean = false,
    centered: Boolean = false,
    divisor: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val isLandscape = when (landscapeOrPortrait) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseDp = if (isLandscape) dpIfLandscape.toFloat() else dp.value
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        baseDp,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flippable,
        calcType = DimenCache.CalcType.AUTO,
        qualifier = qualifier,
        inverter = inverter,
        centered,
        valueType = DimenCache.ValueType.DP,
        divisor
    )

    // The layout stamp goes positionally into the second position; .value strips the Dp unit from
    // the result.
    return rememberAutoDp(
        cacheKey = cacheKey,
        layoutRememberStamp(config, context),
        context = context,
        baseDp = baseDp,
        config,
        qualifier = qualifier,
        inverter = inverter,
        flippable,
        centered,
        divisor
    ).value
}

/**
 * Pixel twin of awdpRotate(Dp): the key has ValueType.PX and density enters both the stamp and
 * rememberAutoPxFromDp. Unlike the Int-taking awdpRotatePx, which falls back to WIDTH when
 * unmatched, this one keeps qualifier in both orientations.
 */
@Composable
fun awdpRotatePx(
    dp: Dp,
    @FloatRange(from = 1.0) dpIfLandscape: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    landscapeOrPortrait: Orientation = Orientation.LANDSCAPE,
    flippable: Boolean = false,
    centered: Boolean = false,
    divisor: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLandscape = when (landscapeOrPortrait) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseDp = if (isLandscape) dpIfLandscape.toFloat() else dp.value
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        baseDp,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flippable,
        calcType = DimenCache.CalcType.AUTO,
        qualifier = qualifier,
        inverter = inverter,
        centered,
        valueType = DimenCache.ValueType.PX,
        divisor
    )

    return rememberAutoPxFromDp(
        cacheKey = cacheKey,
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        baseDp = baseDp,
        config,
        qualifier = qualifier,
        inverter = inverter,
        flippable,
        centered,
        divisor
    )
}

/**
 * Scales dpIfLandscape in every orientation and hands the orientation match plus dp itself to
 * rememberAutoDp in the last two positions. dp never enters the key, so calls differing only in dp
 * share key inputs.
 */
@Composable
fun awdpRotatePlain(
    dp: Dp,
    @FloatRange(from = 1.0) dpIfLandscape: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    landscapeOrPortrait: Orientation = Orientation.LANDSCAPE,
    flippable: Boolean = false,
    centered: Boolean = false,
    divisor: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val isLandscape = when (landscapeOrPortrait) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // No branch here: unlike awdpRotate, the matched state does not change the base.
    val baseDp = dpIfLandscape.toFloat()
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        baseDp,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flippable,
        calcType = DimenCache.CalcType.AUTO,
        qualifier = qualifier,
        inverter = inverter,
        centered,
        valueType = DimenCache.ValueType.DP,
        divisor
    )

    // isLandscape and dp fill the currentMode and modeFallback positions that ahdpModePlain passes
    // by name; .value returns a dp number.
    return rememberAutoDp(
        cacheKey = cacheKey,
        layoutRememberStamp(config, context),
        context = context,
        baseDp = baseDp,
        config,
        qualifier = qualifier,
        inverter = inverter,
        flippable,
        centered,
        divisor,
        isLandscape,
        dp
    ).value
}

/**
 * Pixel form of awdpRotatePlain: ValueType.PX in the key, density folded into the stamp through
 * pxRememberStamp, and dpIfLandscape as the scaled base in both orientations.
 */
@Composable
fun awdpRotatePlainPx(
    dp: Dp,
    @FloatRange(from = 1.0) dpIfLandscape: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    landscapeOrPortrait: Orientation = Orientation.LANDSCAPE,
    flippable: Boolean = false,
    centered: Boolean = false,
    divisor: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLandscape = when (landscapeOrPortrait) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseDp = dpIfLandscape.toFloat()
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        baseDp,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flippable,
        calcType = DimenCache.CalcType.AUTO,
        qualifier = qualifier,
        inverter = inverter,
        centered,
        valueType = DimenCache.ValueType.PX,
        divisor
    )

    return rememberAutoPxFromDp(
        cacheKey = cacheKey,
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        baseDp = baseDp,
        config,
        qualifier = qualifier,
        inverter = inverter,
        flippable,
        centered,
        divisor,
        isLandscape,
        // The alternative value is handed over already converted to pixels
        with(density) { dp.toPx() }
    )
}

/*
 * Uses [dpIfLarge] with the given qualifier when the current UI mode type matches [type],
 * otherwise [dpIfSmall] with the smallest-width qualifier.
 */
@Composable
fun asdpMode(
    @FloatRange(from = 1.0) dpIfSmall: Int,
    @FloatRange(from = 1.0) dpIfLarge: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    flippable: Boolean = false,
    centered: Boolean = false,
    divisor: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // isLarge is true exactly when getCurrentUiModeType() equals type; no size check takes part.
    val isLarge = getCurrentUiModeType() == type
    // This local val shadows the nullable parameter, so from here qualifier is non-null; a null
    // argument becomes SMALL_WIDTH.
    val qualifier = qualifier ?: DpQualifier.SMALL_WIDTH

    val baseDp = if (isLarge) dpIfLarge.toFloat() else dpIfSmall.toFloat()
    // When the mode does not match, SMALL_WIDTH is used whatever qualifier was passed, so a custom
    // qualifier affects only the dpIfLarge path.
    val resolvedQualifier = if (isLarge) qualifier else DpQualifier.SMALL_WIDTH
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        baseDp,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flippable,
        calcType = DimenCache.CalcType.AUTO,
        qualifier = resolvedQualifier,
        inverter = inverter,
        centered,
        valueType = DimenCache.ValueType.DP,
        divisor
    )

    // flippable, centered and divisor fill the forced, strictFallback and maxDifferenceDp
    // positions; .value returns the dp number, so the Float is not pixels.
    return rememberAutoDp(
        cacheKey = cacheKey,
        layoutRememberStamp(config, context),
        context = context,
        baseDp = baseDp,
        config,
        qualifier = resolvedQualifier,
        inverter = inverter,
        flippable,
        centered,
        divisor
    ).value
}

/**
 * Pixel form of asdpMode with the same choice: with the mode matching and dpIfLarge = 32, 32f is
 * scaled with qualifier; otherwise dpIfSmall is scaled with SMALL_WIDTH. The key uses ValueType.PX
 * and density reaches both the stamp and the call.
 */
@Composable
fun asdpModePx(
    @FloatRange(from = 1.0) dpIfSmall: Int,
    @FloatRange(from = 1.0) dpIfLarge: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    flippable: Boolean = false,
    centered: Boolean = false,
    divisor: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLarge = getCurrentUiModeType() == type
    val qualifier = qualifier ?: DpQualifier.SMALL_WIDTH

    val baseDp = if (isLarge) dpIfLarge.toFloat() else dpIfSmall.toFloat()
    val resolvedQualifier = if (isLarge) qualifier else DpQualifier.SMALL_WIDTH
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        baseDp,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        flippable,
        calcType = DimenCache.CalcType.AUTO,
        qualifier = resolvedQualifier,
        inverter = inverter,
        centered,
        valueType = DimenCache.ValueType.PX,
        divisor
    )

    return rememberAutoPxFromDp(
        cacheKey = cacheKey,
        pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        baseDp = baseDp,
        config,
        qualifier = resolvedQualifier,
        inverter = inverter,
        flippable,
        centered,
        divisor
    )
}

// Composable helpers that convert a value to auto dp or auto pixels, picking the
// table value when the current UI mode matches, in the plain, mode and
// height-qualified variants.

@Composable
fun Dp.asdpMode(
    tableValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier? = null,
    inverted: Boolean = false, perceptual: Boolean = false, perceptualExp: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // currentUiModeType is read as a property here, while the top-level asdpMode calls
    // getCurrentUiModeType(); both come from the core package.
    val isUTTypeMatched = currentUiModeType == uiMode
    val resolvedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // In this Dp form a non-matching mode keeps resolvedQualifier, so a custom qualifier also
    // scales the receiver, unlike the top-level asdpMode.
    val base = if (isUTTypeMatched) tableValue.toFloat() else value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    // inverted, perceptual and perceptualExp fill the third, seventh and ninth slots, the same
    // positions other functions use for their own three options.
    val key = DimenCache.buildKey(
        base, isLandscape, inverted, calcType, resolvedQualifier, inverter, perceptual,
        DimenCache.ValueType.DP, perceptualExp
    )
    val stamp = layoutRememberStamp(configuration, context)
    // Returns the Dp from rememberAutoDp directly, so this overload yields a Dp while the
    // top-level asdpMode yields a Float dp number.
    return rememberAutoDp(
        key, stamp, context, base, configuration, resolvedQualifier, inverter,
        inverted, perceptual, perceptualExp
    )
}

/**
 * Pixel form of Dp.asdpMode with the same qualifier rule: the given qualifier or SMALL_WIDTH
 * applies in both modes, and the base is tableValue on a match, this.value otherwise.
 */
@Composable
fun Dp.asdpModePx(
    tableValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier? = null,
    inverted: Boolean = false, perceptual: Boolean = false, perceptualExp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUTTypeMatched = currentUiModeType == uiMode
    val resolvedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val base = if (isUTTypeMatched) tableValue.toFloat() else value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        base, isLandscape, inverted, calcType, resolvedQualifier, inverter, perceptual,
        DimenCache.ValueType.PX, perceptualExp
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberAutoPxFromDp(
        key, stamp, context, density, base, configuration, resolvedQualifier, inverter,
        inverted, perceptual, perceptualExp
    )
}

/**
 * Scales tableValue in every mode and hands the mode match plus the receiver to rememberAutoDp.
 * The Dp-taking asdpModePlain overload, chosen when the first argument is a Dp, instead returns
 * one of two values unscaled.
 */
@Composable
fun Dp.asdpModePlain(
    tableValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier? = null,
    inverted: Boolean = false,
    perceptual: Boolean = false,
    perceptualExp: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val isUTTypeMatched = currentUiModeType == uiMode
    val utQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // tableValue is the base whatever the mode; the receiver is passed only as the last argument
    // and never into the key.
    val tempValue = tableValue.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT

    // The mode flag and the receiver value let the remembered result fall back to this value.
    return rememberAutoDp(
        DimenCache.buildKey(
            tempValue, isLandscape, inverted, calcType, utQualifier, inverter, perceptual,
            DimenCache.ValueType.DP, perceptualExp
        ),
        layoutRememberStamp(configuration, context), context, tempValue, configuration,
        utQualifier, inverter, inverted, perceptual, perceptualExp,
        isUTTypeMatched, this
    )
}

/**
 * Pixel plain form: the receiver is converted with the current density before it fills the pixel
 * fallback position, e.g. 12.dp at density 3f becomes 36f.
 */
@Composable
fun Dp.asdpModePlainPx(
    tableValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier? = null,
    inverted: Boolean = false, perceptual: Boolean = false, perceptualExp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUTTypeMatched = currentUiModeType == uiMode
    val utQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val tempValue = tableValue.toFloat()
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT

    // The key is built inline with ValueType.PX; its inputs match the arguments that follow,
    // including tempValue as base.
    return rememberAutoPxFromDp(
        DimenCache.buildKey(
            tempValue, isLandscape, inverted, calcType, utQualifier, inverter, perceptual,
            DimenCache.ValueType.PX, perceptualExp
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, tempValue, configuration, utQualifier, inverter,
        inverted, perceptual, perceptualExp,
        isUTTypeMatched, with(density) { this@asdpModePlainPx.toPx() }
    )
}

/**AutoScale HeightDp*/
@Composable
fun Int.ahdpMode(
    tableValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier? = null,
    inverted: Boolean = false, perceptual: Boolean = false, perceptualExp: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isUTTypeMatched = currentUiModeType == uiMode
    // Starts from qualifier or HEIGHT and is forced back to HEIGHT below when the mode does not
    // match, giving: match → qualifier ?: HEIGHT, no match → HEIGHT.
    var resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    // toFloat() here is called on the receiver Int, e.g. 48 gives 48f.
    val base = if (isUTTypeMatched) tableValue.toFloat() else {
        toFloat()
    }
    if (!isUTTypeMatched) {
        resolvedQualifier = DpQualifier.HEIGHT
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        base, isLandscape, inverted, calcType, resolvedQualifier, inverter, perceptual,
        DimenCache.ValueType.DP, perceptualExp
    )
    val stamp = layoutRememberStamp(configuration, context)
    // Returns the Dp directly, unlike the top-level ahdpModePlain, which unwraps the result to a
    // Float.
    return rememberAutoDp(
        key, stamp, context, base, configuration, resolvedQualifier, inverter,
        inverted, perceptual, perceptualExp
    )
}

/**
 * Pixel form of Int.ahdpMode with the same two-step qualifier rule: a custom qualifier applies
 * only when the mode matches, HEIGHT otherwise.
 */
@Composable
fun Int.ahdpModePx(
    tableValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier? = null,
    inverted: Boolean = false, perceptual: Boolean = false, perceptualExp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUTTypeMatched = currentUiModeType == uiMode
    var resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val base = if (isUTTypeMatched) tableValue.toFloat() else {
        toFloat()
    }
    if (!isUTTypeMatched) {
        resolvedQualifier = DpQualifier.HEIGHT
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        base, isLandscape, inverted, calcType, resolvedQualifier, inverter, perceptual,
        DimenCache.ValueType.PX, perceptualExp
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberAutoPxFromDp(
        key, stamp, context, density, base, configuration, resolvedQualifier, inverter,
        inverted, perceptual, perceptualExp
    )
}

/**AutoScale HeightDp*/
@Composable
fun Dp.ahdpMode(
    tableValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier? = null,
    inverted: Boolean = false, perceptual: Boolean = false, perceptualExp: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val isUTTypeMatched = currentUiModeType == uiMode
    // Unlike Int.ahdpMode, the qualifier is not reset to HEIGHT when the mode does not match, so a
    // custom qualifier scales the receiver too.
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val base = if (isUTTypeMatched) tableValue.toFloat() else value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        base, isLandscape, inverted, calcType, resolvedQualifier, inverter, perceptual,
        DimenCache.ValueType.DP, perceptualExp
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberAutoDp(
        key, stamp, context, base, configuration, resolvedQualifier, inverter,
        inverted, perceptual, perceptualExp
    )
}

/**
 * Pixel form of Dp.ahdpMode: the given qualifier or HEIGHT applies in both modes; density goes
 * into the stamp and into rememberAutoPxFromDp.
 */
@Composable
fun Dp.ahdpModePx(
    tableValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier? = null,
    inverted: Boolean = false, perceptual: Boolean = false, perceptualExp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUTTypeMatched = currentUiModeType == uiMode
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val base = if (isUTTypeMatched) tableValue.toFloat() else value
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        base, isLandscape, inverted, calcType, resolvedQualifier, inverter, perceptual,
        DimenCache.ValueType.PX, perceptualExp
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberAutoPxFromDp(
        key, stamp, context, density, base, configuration, resolvedQualifier, inverter,
        inverted, perceptual, perceptualExp
    )
}

/**
 * Top-level form that scales number with qualifier or HEIGHT in every mode and passes the mode
 * match and dp by name as currentMode and modeFallback. Its named call shows the roles of the
 * positional slots used elsewhere: the values in the key's third, seventh and ninth slots are the
 * ones passed as forced, strictFallback and maxDifferenceDp.
 */
@Composable
fun ahdpModePlain(
	dp: Dp,
	number: Number,
	type: UiModeType,
	qualifier: DpQualifier? = null,
	forced: Boolean = false,
	strict: Boolean = false,
	limit: Float? = null
): Float {
	val configuration = LocalConfiguration.current
	val context = LocalContext.current
	// Only the comparison result reaches rememberAutoDp; realType itself is not passed on.
	val realType = currentUiModeType
	val currentMode = realType == type
	
	val fixedQualifier = qualifier ?: DpQualifier.HEIGHT
	val resolvedDp = number.toFloat()
	
	val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
	val cacheKey = DimenCache.buildKey(
		resolvedDp,
		isLandscape,
		forced,
		CalcType.AUTO,
		fixedQualifier,
		Inverter.DEFAULT,
		strict,
		ValueType.DP,
		limit
	)
	val layoutStamp = layoutRememberStamp(configuration, context)
	// The result is unwrapped with .value, so the Float is a dp number; e.g. a 30.dp outcome
	// returns 30f.
	return rememberAutoDp(
		cacheKey = cacheKey,
		layoutRememberStamp = layoutStamp,
		context = context,
		baseDp = resolvedDp,
		configuration = configuration,
		qualifier = fixedQualifier,
		inverter = Inverter.DEFAULT,
		forced = forced,
		strictFallback = strict,
		maxDifferenceDp = limit,
		currentMode = currentMode,
		modeFallback = dp
	).value
}

/**
 * Pixel form of ahdpModePlain: dp is converted with the current density and passed as
 * modeFallbackPx, so dp = 10.dp at density 2f hands over 20f.
 */
@Composable
fun ahdpModePlainPx(
	dp: Dp,
	number: Number,
	type: UiModeType,
	qualifier: DpQualifier? = null,
	forced: Boolean = false,
	strict: Boolean = false,
	limit: Float? = null
): Float {
	val configuration = LocalConfiguration.current
	val context = LocalContext.current
	val density = LocalDensity.current
	val realType = currentUiModeType
	val currentMode = realType == type
	
	val fixedQualifier = qualifier ?: DpQualifier.HEIGHT
	val resolvedDp = number.toFloat()
	
	val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
	val cacheKey = DimenCache.buildKey(
		resolvedDp,
		isLandscape,
		forced,
		CalcType.AUTO,
		fixedQualifier,
		Inverter.DEFAULT,
		strict,
		ValueType.PX,
		limit
	)
	val layoutStamp = layoutRememberStamp(configuration, context)
	val pxStamp = pxRememberStamp(layoutStamp, density)
	return rememberAutoPxFromDp(
		cacheKey = cacheKey,
		pxRememberStamp = pxStamp,
		context = context,
		density = density,
		baseDp = resolvedDp,
		configuration = configuration,
		qualifier = fixedQualifier,
		inverter = Inverter.DEFAULT,
		forced = forced,
		strictFallback = strict,
		maxDifferenceDp = limit,
		currentMode = currentMode,
		modeFallbackPx = with(density) { dp.toPx() }
	)
}

/**
 * Top-level mode pick with an Int fallback: number is scaled when the UI mode equals type,
 * fallback otherwise. No match flag or fallback goes to rememberAutoDp, so the choice is made
 * entirely here.
 */
@Composable
fun awdpMode(
	fallback: Int,
	number: Number,
	type: UiModeType,
	qualifier: DpQualifier? = null,
	forced: Boolean = false,
	strict: Boolean = false,
	limit: Float? = null
): Float {
	val configuration = LocalConfiguration.current
	val context = LocalContext.current
	val realType = currentUiModeType
	val currentMode = realType == type
	
	// Outside the requested mode the fallback value is scaled by width instead
	val fixedQualifier = if (currentMode) qualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
	// Example: fallback = 100, number = 160: a matching mode gives 160f with qualifier or WIDTH;
	// any other mode gives 100f with WIDTH.
	val resolvedBaseDp = if (currentMode) number.toFloat() else fallback.toFloat()
	
	val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
	val cacheKey = DimenCache.buildKey(
		resolvedBaseDp,
		isLandscape,
		forced,
		CalcType.AUTO,
		fixedQualifier,
		Inverter.DEFAULT,
		strict,
		ValueType.DP,
		limit
	)
	val layoutStamp = layoutRememberStamp(configuration, context)
	// .value unwraps the Dp, so the Float returned is a dp number.
	return rememberAutoDp(
		cacheKey = cacheKey,
		layoutRememberStamp = layoutStamp,
		context = context,
		baseDp = resolvedBaseDp,
		configuration = configuration,
		qualifier = fixedQualifier,
		inverter = Inverter.DEFAULT,
		forced = forced,
		strictFallback = strict,
		maxDifferenceDp = limit
	).value
}

/**
 * Pixel form of awdpMode(Int): same base and qualifier choice, a ValueType.PX key, and a stamp
 * that includes density.
 */
@Composable
fun awdpModePx(
	fallback: Int,
	number: Number,
	type: UiModeType,
	qualifier: DpQualifier? = null,
	forced: Boolean = false,
	strict: Boolean = false,
	limit: Float? = null
): Float {
	val configuration = LocalConfiguration.current
	val context = LocalContext.current
	val density = LocalDensity.current
	val realType = currentUiModeType
	val currentMode = realType == type
	
	// Outside the requested mode the fallback value is scaled by width instead
	val fixedQualifier = if (currentMode) qualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
	val resolvedBaseDp = if (currentMode) number.toFloat() else fallback.toFloat()
	
	val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
	val cacheKey = DimenCache.buildKey(
		resolvedBaseDp,
		isLandscape,
		forced,
		CalcType.AUTO,
		fixedQualifier,
		Inverter.DEFAULT,
		strict,
		ValueType.PX,
		limit
	)
	val layoutStamp = layoutRememberStamp(configuration, context)
	val pxStamp = pxRememberStamp(layoutStamp, density)
	return rememberAutoPxFromDp(
		cacheKey = cacheKey,
		pxRememberStamp = pxStamp,
		context = context,
		density = density,
		baseDp = resolvedBaseDp,
		configuration = configuration,
		qualifier = fixedQualifier,
		inverter = Inverter.DEFAULT,
		forced = forced,
		strictFallback = strict,
		maxDifferenceDp = limit
	)
}

/**
 * Dp overload of awdpMode: picks number or dpValue.value by mode, but unlike the Int overload it
 * keeps qualifier or WIDTH in both modes.
 */
@Composable
fun awdpMode(
	dpValue: Dp,
	number: Number,
	type: UiModeType,
	qualifier: DpQualifier? = null,
	forced: Boolean = false,
	strict: Boolean = false,
	limit: Float? = null
): Float {
	val configuration = LocalConfiguration.current
	val context = LocalContext.current
	val realType = currentUiModeType
	val currentMode = realType == type
	val fixedQualifier = qualifier ?: DpQualifier.WIDTH
	val resolvedBaseDp = if (currentMode) number.toFloat() else dpValue.value
	
	val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
	val cacheKey = DimenCache.buildKey(
		resolvedBaseDp,
		isLandscape,
		forced,
		CalcType.AUTO,
		fixedQualifier,
		Inverter.DEFAULT,
		strict,
		ValueType.DP,
		limit
	)
	val layoutStamp = layoutRememberStamp(configuration, context)
	return rememberAutoDp(
		cacheKey = cacheKey,
		layoutRememberStamp = layoutStamp,
		context = context,
		baseDp = resolvedBaseDp,
		configuration = configuration,
		qualifier = fixedQualifier,
		inverter = Inverter.DEFAULT,
		forced = forced,
		strictFallback = strict,
		maxDifferenceDp = limit
	).value
}

/**
 * Pixel form of awdpMode(Dp), with qualifier or WIDTH in both modes and density in the stamp and
 * the call.
 */
@Composable
fun awdpModePx(
	dpValue: Dp,
	number: Number,
	type: UiModeType,
	qualifier: DpQualifier? = null,
	forced: Boolean = false,
	strict: Boolean = false,
	limit: Float? = null
): Float {
	val configuration = LocalConfiguration.current
	val context = LocalContext.current
	val density = LocalDensity.current
	val realType = currentUiModeType
	val currentMode = realType == type
	val fixedQualifier = qualifier ?: DpQualifier.WIDTH
	val resolvedBaseDp = if (currentMode) number.toFloat() else dpValue.value
	
	val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
	val cacheKey = DimenCache.buildKey(
		resolvedBaseDp,
		isLandscape,
		forced,
		CalcType.AUTO,
		fixedQualifier,
		Inverter.DEFAULT,
		strict,
		ValueType.PX,
		limit
	)
	val layoutStamp = layoutRememberStamp(configuration, context)
	val pxStamp = pxRememberStamp(layoutStamp, density)
	return rememberAutoPxFromDp(
		cacheKey = cacheKey,
		pxRememberStamp = pxStamp,
		context = context,
		density = density,
		baseDp = resolvedBaseDp,
		configuration = configuration,
		qualifier = fixedQualifier,
		inverter = Inverter.DEFAULT,
		forced = forced,
		strictFallback = strict,
		maxDifferenceDp = limit
	)
}

/**
 * Width counterpart of ahdpModePlain: number is always the base, qualifier defaults to WIDTH, and
 * the mode match plus dp go by name to rememberAutoDp; returns a dp number.
 */
@Composable
fun awdpModePlain(
	dp: Dp,
	number: Number,
	type: UiModeType,
	qualifier: DpQualifier? = null,
	forced: Boolean = false,
	strict: Boolean = false,
	limit: Float? = null
): Float {
	val configuration = LocalConfiguration.current
	val context = LocalContext.current
	val realType = currentUiModeType
	val currentMode = realType == type
	
	val fixedQualifier = qualifier ?: DpQualifier.WIDTH
	val resolvedDp = number.toFloat()
	
	val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
	val cacheKey = DimenCache.buildKey(
		resolvedDp,
		isLandscape,
		forced,
		CalcType.AUTO,
		fixedQualifier,
		Inverter.DEFAULT,
		strict,
		ValueType.DP,
		limit
	)
	val layoutStamp = layoutRememberStamp(configuration, context)
	return rememberAutoDp(
		cacheKey = cacheKey,
		layoutRememberStamp = layoutStamp,
		context = context,
		baseDp = resolvedDp,
		configuration = configuration,
		qualifier = fixedQualifier,
		inverter = Inverter.DEFAULT,
		forced = forced,
		strictFallback = strict,
		maxDifferenceDp = limit,
		currentMode = currentMode,
		modeFallback = dp
	).value
}

/**
 * Pixel form of awdpModePlain: dp is converted with density for modeFallbackPx, e.g. 6.dp at
 * density 2.5 gives 15f.
 */
@Composable
fun awdpModePlainPx(
	dp: Dp,
	number: Number,
	type: UiModeType,
	qualifier: DpQualifier? = null,
	forced: Boolean = false,
	strict: Boolean = false,
	limit: Float? = null
): Float {
	val configuration = LocalConfiguration.current
	val context = LocalContext.current
	val density = LocalDensity.current
	val realType = currentUiModeType
	val currentMode = realType == type
	
	val fixedQualifier = qualifier ?: DpQualifier.WIDTH
	val resolvedDp = number.toFloat()
	
	val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
	val cacheKey = DimenCache.buildKey(
		resolvedDp,
		isLandscape,
		forced,
		CalcType.AUTO,
		fixedQualifier,
		Inverter.DEFAULT,
		strict,
		ValueType.PX,
		limit
	)
	val layoutStamp = layoutRememberStamp(configuration, context)
	val pxStamp = pxRememberStamp(layoutStamp, density)
	return rememberAutoPxFromDp(
		cacheKey = cacheKey,
		pxRememberStamp = pxStamp,
		context = context,
		density = density,
		baseDp = resolvedDp,
		configuration = configuration,
		qualifier = fixedQualifier,
		inverter = Inverter.DEFAULT,
		forced = forced,
		strictFallback = strict,
		maxDifferenceDp = limit,
		currentMode = currentMode,
		modeFallbackPx = with(density) { dp.toPx() }
	)
}

/**
 * 动态适配dp：当[qualifier]的当前取值大于等于[threshold]时使用[altValue]，否则使用当前的dp值。
 * @param qualifier 用于和[threshold]比较的限定维度，具体参考[DpQualifier]
 * @param threshold [qualifier]的限定值
 * @param fallbackQualifier 计算尺寸时使用的限定维度，为null时使用[DpQualifier.SMALL_WIDTH]
 */
@Composable
fun Dp.asdpQualifier(
    altValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    fallbackQualifier: DpQualifier? = null,
    enableRound: Boolean = false,
    enableClamp: Boolean = false,
    roundIntervalDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // Inclusive test: a reported qualifier value of 600f with threshold 600 selects altValue;
    // threshold may be any Number and is compared after toFloat.
    val useAlt = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val scaleFactor = if (useAlt) altValue.toFloat() else this.value
    // fallbackQualifier (or SMALL_WIDTH) is used whether or not the threshold was met, so it also
    // scales the receiver.
    val qualifierArg = fallbackQualifier ?: DpQualifier.SMALL_WIDTH
    // enableRound, enableClamp and roundIntervalDp fill the third, seventh and ninth slots; the
    // same three go into the forced, strictFallback and maxDifferenceDp positions below.
    val key = DimenCache.buildKey(
        scaleFactor,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableRound,
        DimenCache.CalcType.AUTO,
        qualifierArg,
        Inverter.DEFAULT,
        enableClamp,
        DimenCache.ValueType.DP,
        roundIntervalDp
    )
    // .value returns the dp number of the remembered Dp, matching the Float return type.
    return rememberAutoDp(
        key,
        layoutRememberStamp(configuration, context),
        context,
        scaleFactor,
        configuration,
        qualifierArg,
        Inverter.DEFAULT,
        enableRound,
        enableClamp,
        roundIntervalDp
    ).value
}

/**
 * 动态适配px：当[qualifier]的当前取值大于等于[threshold]时使用[altValue]，否则使用当前的dp值，结果为px。
 * @param qualifier 用于和[threshold]比较的限定维度，具体参考[DpQualifier]
 * @param threshold [qualifier]的限定值
 * @param fallbackQualifier 计算尺寸时使用的限定维度，为null时使用[DpQualifier.SMALL_WIDTH]
 */
@Composable
fun Dp.asdpQualifierPx(
    altValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    fallbackQualifier: DpQualifier? = null,
    enableRound: Boolean = false,
    enableClamp: Boolean = false,
    roundIntervalDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Same inclusive threshold test as Dp.asdpQualifier; the chosen base is scaled to pixels
    // through rememberAutoPxFromDp with a density-aware stamp.
    val useAlt = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val scaleFactor = if (useAlt) altValue.toFloat() else this.value
    val qualifierArg = fallbackQualifier ?: DpQualifier.SMALL_WIDTH
    val key = DimenCache.buildKey(
        scaleFactor,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableRound,
        DimenCache.CalcType.AUTO,
        qualifierArg,
        Inverter.DEFAULT,
        enableClamp,
        DimenCache.ValueType.PX,
        roundIntervalDp
    )
    // The pixel stamp is built inline from the layout stamp and density, in that order.
    return rememberAutoPxFromDp(
        key,
        pxRememberStamp(
            layoutRememberStamp(configuration, context),
            density
        ),
        context,
        density,
        scaleFactor,
        configuration,
        qualifierArg,
        Inverter.DEFAULT,
        enableRound,
        enableClamp,
        roundIntervalDp
    )
}

/**
 * 以数值为基础的dp版本：满足[threshold]时使用[aboveValue]和[fallbackQualifier]，
 * 否则使用当前数值和[DpQualifier.SMALL_WIDTH]
 */
@Composable
fun Number.asdpQualifier(
    aboveValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    fallbackQualifier: DpQualifier? = null,
    enableRound: Boolean = false,
    enableClamp: Boolean = false,
    roundIntervalDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val useAlt = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // The choice is made between the two Number arguments before conversion, so aboveValue and the
    // receiver may be of different Number types.
    val targetValue = if (useAlt) aboveValue else this
    val targetValueFloat = targetValue.toFloat()
    // fallbackQualifier applies only when the threshold is met; otherwise SMALL_WIDTH is used.
    // Dp.asdpQualifier instead applies it in both cases.
    val qualifierArg = if (useAlt) fallbackQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    val key = DimenCache.buildKey(
        targetValueFloat,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableRound,
        DimenCache.CalcType.AUTO,
        qualifierArg,
        Inverter.DEFAULT,
        enableClamp,
        DimenCache.ValueType.DP,
        roundIntervalDp
    )
    // .value returns a dp number, so Number.asdpQualifier yields a Float, not a Dp.
    return rememberAutoDp(
        key,
        layoutRememberStamp(configuration, context),
        context,
        targetValueFloat,
        configuration,
        qualifierArg,
        Inverter.DEFAULT,
        enableRound,
        enableClamp,
        roundIntervalDp
    ).value
}

/**
 * 以数值为基础的px版本：满足[threshold]时使用[aboveValue]和[fallbackQualifier]，
 * 否则使用当前数值和[DpQualifier.SMALL_WIDTH]
 */
@Composable
fun Number.asdpQualifierPx(
    aboveValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    fallbackQualifier: DpQualifier? = null,
    enableRound: Boolean = false,
    enableClamp: Boolean = false,
    roundIntervalDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useAlt = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val targetValue = if (useAlt) aboveValue else this
    val targetValueFloat = targetValue.toFloat()
    // Same qualifier rule as Number.asdpQualifier: fallbackQualifier only at or above the
    // threshold, SMALL_WIDTH below it.
    val qualifierArg = if (useAlt) fallbackQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    val key = DimenCache.buildKey(
        targetValueFloat,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableRound,
        DimenCache.CalcType.AUTO,
        qualifierArg,
        Inverter.DEFAULT,
        enableClamp,
        DimenCache.ValueType.PX,
        roundIntervalDp
    )
    return rememberAutoPxFromDp(
        key,
        pxRememberStamp(
            layoutRememberStamp(configuration, context),
            density
        ),
        context,
        density,
        targetValueFloat,
        configuration,
        qualifierArg,
        Inverter.DEFAULT,
        enableRound,
        enableClamp,
        roundIntervalDp
    )
}

/**
 * dp版本：始终以[altValue]计算，是否满足[threshold]以及当前的dp值一并交给[rememberAutoDp]处理，
 * 计算维度默认使用[DpQualifier.SMALL_WIDTH]
 */
@Composable
fun Dp.asdpQualifierPlain(
    altValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    fallbackQualifier: DpQualifier? = null,
    enableRound: Boolean = false,
    enableClamp: Boolean = false,
    roundIntervalDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // useAlt does not choose the base here; it is passed on together with the receiver.
    val useAlt = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val scaleFactor = altValue.toFloat()
    val qualifierArg = fallbackQualifier ?: DpQualifier.SMALL_WIDTH
    val key = DimenCache.buildKey(
        scaleFactor,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableRound,
        DimenCache.CalcType.AUTO,
        qualifierArg,
        Inverter.DEFAULT,
        enableClamp,
        DimenCache.ValueType.DP,
        roundIntervalDp
    )
    // useAlt and this fill the currentMode and modeFallback positions; the return unwraps to a dp
    // number.
    return rememberAutoDp(
        key,
        layoutRememberStamp(configuration, context),
        context,
        scaleFactor,
        configuration,
        qualifierArg,
        Inverter.DEFAULT,
        enableRound,
        enableClamp,
        roundIntervalDp,
        useAlt,
        this
    ).value
}

/**
 * px版本：始终以[altValue]计算，是否满足[threshold]以及当前dp值换算后的px一并交给[rememberAutoPxFromDp]处理，
 * 计算维度默认使用[DpQualifier.SMALL_WIDTH]
 */
@Composable
fun Dp.asdpQualifierPlainPx(
    altValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    fallbackQualifier: DpQualifier? = null,
    enableRound: Boolean = false,
    enableClamp: Boolean = false,
    roundIntervalDp: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The threshold result is passed on unchanged; altValue is the scaled base in both cases.
    val useAlt = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val scaleFactor = altValue.toFloat()
    val qualifierArg = fallbackQualifier ?: DpQualifier.SMALL_WIDTH
    val key = DimenCache.buildKey(
        scaleFactor,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableRound,
        DimenCache.CalcType.AUTO,
        qualifierArg,
        Inverter.DEFAULT,
        enableClamp,
        DimenCache.ValueType.PX,
        roundIntervalDp
    )
    // The receiver reaches the pixel fallback position already converted, e.g. 14.dp at density 2f
    // gives 28f.
    return rememberAutoPxFromDp(
        key,
        pxRememberStamp(
            layoutRememberStamp(configuration, context),
            density
        ),
        context,
        density,
        scaleFactor,
        configuration,
        qualifierArg,
        Inverter.DEFAULT,
        enableRound,
        enableClamp,
        roundIntervalDp,
        useAlt,
        with(density) { this@asdpQualifierPlainPx.toPx() }
    )
}

/* ════════════════════════════════════════════════════════════════
 * Number 接收者版
 * ════════════════════════════════════════════════════════════════ */

/** 当 qualifier 对应的屏幕值 >= threshold 时用 ifHigh，否则用接收者；finalQualifier 仅在条件满足时生效，默认 HEIGHT */
@Composable
fun Number.ahdpQualifier(
    ifHigh: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    inverter: Boolean = false,
    disableAutoDp: Boolean = false,
    baselineOverride: Float? = null,
): Dp {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    // Inclusive: a reported qualifier value equal to threshold counts as high.
    val useHigh = getQualifierValue(qualifier, cfg) >= threshold.toFloat()
    val conf = if (useHigh) ifHigh.toFloat() else toFloat()
    val resolvedQualifier = if (useHigh) finalQualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    // inverter here is the Boolean parameter placed in the third slot; the sixth slot holds the
    // fixed Inverter.DEFAULT, so the parameter never selects an Inverter value.
    val key = DimenCache.buildKey(
        conf, isLandscape, inverter, CalcType.AUTO, resolvedQualifier, Inverter.DEFAULT,
        disableAutoDp, ValueType.DP, baselineOverride,
    )
    val stamp = layoutRememberStamp(cfg, ctx)
    // Returns the Dp from rememberAutoDp directly, so this Number form yields Dp while
    // Number.asdpQualifier yields Float.
    return rememberAutoDp(
        key, stamp, ctx, conf, cfg, resolvedQualifier, Inverter.DEFAULT, inverter, disableAutoDp, baselineOverride,
    )
}

/** Px 版 */
@Composable
fun Number.ahdpQualifierPx(
    ifHigh: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    inverter: Boolean = false,
    disableAutoDp: Boolean = false,
    baselineOverride: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val useHigh = getQualifierValue(qualifier, cfg) >= threshold.toFloat()
    val conf = if (useHigh) ifHigh.toFloat() else toFloat()
    val resolvedQualifier = if (useHigh) finalQualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key and the remember call take the same conf, resolvedQualifier and flags; density
    // reaches both the stamp and rememberAutoPxFromDp.
    return rememberAutoPxFromDp(
        DimenCache.buildKey(
            conf, isLandscape, inverter, CalcType.AUTO, resolvedQualifier, Inverter.DEFAULT,
            disableAutoDp, ValueType.PX, baselineOverride,
        ),
        pxRememberStamp(layoutRememberStamp(cfg, ctx), density),
        ctx, density, conf, cfg, resolvedQualifier, Inverter.DEFAULT, inverter, disableAutoDp, baselineOverride,
    )
}

/** ★ w 链式: 当 qualifier 对应的屏幕值 >= threshold 时用 ifHigh，否则用接收者；finalQualifier 仅在条件满足时生效，默认 WIDTH */
@Composable
fun Number.awdpQualifier(
    ifHigh: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    inverter: Boolean = false,
    disableAutoDp: Boolean = false,
    baselineOverride: Float? = null,
): Dp {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val useHigh = getQualifierValue(qualifier, cfg) >= threshold.toFloat()
    val conf = if (useHigh) ifHigh.toFloat() else toFloat()
    // Example: with a reported qualifier value of 720f and threshold 600, ifHigh is scaled with
    // finalQualifier or WIDTH; at 500f the receiver is scaled with WIDTH.
    val resolvedQualifier = if (useHigh) finalQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        conf, isLandscape, inverter, CalcType.AUTO, resolvedQualifier, Inverter.DEFAULT,
        disableAutoDp, ValueType.DP, baselineOverride,
    )
    val stamp = layoutRememberStamp(cfg, ctx)
    return rememberAutoDp(
        key, stamp, ctx, conf, cfg, resolvedQualifier, Inverter.DEFAULT, inverter, disableAutoDp, baselineOverride,
    )
}

/** ★ w 链式 px 版 */
@Composable
fun Number.awdpQualifierPx(
    ifHigh: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    inverter: Boolean = false,
    disableAutoDp: Boolean = false,
    baselineOverride: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val useHigh = getQualifierValue(qualifier, cfg) >= threshold.toFloat()
    val conf = if (useHigh) ifHigh.toFloat() else toFloat()
    // Same rule in the pixel form: finalQualifier only when the threshold is met, WIDTH otherwise.
    val resolvedQualifier = if (useHigh) finalQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberAutoPxFromDp(
        DimenCache.buildKey(
            conf, isLandscape, inverter, CalcType.AUTO, resolvedQualifier, Inverter.DEFAULT,
            disableAutoDp, ValueType.PX, baselineOverride,
        ),
        pxRememberStamp(layoutRememberStamp(cfg, ctx), density),
        ctx, density, conf, cfg, resolvedQualifier, Inverter.DEFAULT, inverter, disableAutoDp, baselineOverride,
    )
}

/* ════════════════════════════════════════════════════════════════
 * Dp 接收者版 —— 条件满足时改用 ifHigh，finalQualifier 始终生效
 * ════════════════════════════════════════════════════════════════ */

@Composable
fun Dp.ahdpQualifier(
    ifHigh: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    inverter: Boolean = false,
    disableAutoDp: Boolean = false,
    baselineOverride: Float? = null,
): Dp {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    // The threshold result is not kept, because this Dp form needs it only to choose the base.
    val conf = if (getQualifierValue(qualifier, cfg) >= threshold.toFloat()) ifHigh.toFloat() else value
    val resolvedQualifier = finalQualifier ?: DpQualifier.HEIGHT
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        conf, isLandscape, inverter, CalcType.AUTO, resolvedQualifier, Inverter.DEFAULT,
        disableAutoDp, ValueType.DP, baselineOverride,
    )
    val stamp = layoutRememberStamp(cfg, ctx)
    // Returns Dp; the Boolean inverter travels in the forced position, and Inverter.DEFAULT fills
    // the Inverter position.
    return rememberAutoDp(
        key, stamp, ctx, conf, cfg, resolvedQualifier, Inverter.DEFAULT, inverter, disableAutoDp, baselineOverride,
    )
}

/**
 * Pixel form of Dp.ahdpQualifier: ifHigh at or above the threshold, this.value below it, both
 * scaled with finalQualifier or HEIGHT.
 */
@Composable
fun Dp.ahdpQualifierPx(
    ifHigh: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    inverter: Boolean = false,
    disableAutoDp: Boolean = false,
    baselineOverride: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val conf = if (getQualifierValue(qualifier, cfg) >= threshold.toFloat()) ifHigh.toFloat() else value
    val resolvedQualifier = finalQualifier ?: DpQualifier.HEIGHT
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberAutoPxFromDp(
        DimenCache.buildKey(
            conf, isLandscape, inverter, CalcType.AUTO, resolvedQualifier, Inverter.DEFAULT,
            disableAutoDp, ValueType.PX, baselineOverride,
        ),
        pxRememberStamp(layoutRememberStamp(cfg, ctx), density),
        ctx, density, conf, cfg, resolvedQualifier, Inverter.DEFAULT, inverter, disableAutoDp, baselineOverride,
    )
}

/** ★ w 链式版 */
@Composable
fun Dp.awdpQualifier(
    ifHigh: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    inverter: Boolean = false,
    disableAutoDp: Boolean = false,
    baselineOverride: Float? = null,
): Dp {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    // Example: 20.dp.awdpQualifier(28, q, 600) gives base 28f when the reported value is 600f or
    // more and 20f otherwise, each scaled with finalQualifier or WIDTH.
    val conf = if (getQualifierValue(qualifier, cfg) >= threshold.toFloat()) ifHigh.toFloat() else value
    val resolvedQualifier = finalQualifier ?: DpQualifier.WIDTH
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key = DimenCache.buildKey(
        conf, isLandscape, inverter, CalcType.AUTO, resolvedQualifier, Inverter.DEFAULT,
        disableAutoDp, ValueType.DP, baselineOverride,
    )
    val stamp = layoutRememberStamp(cfg, ctx)
    return rememberAutoDp(
        key, stamp, ctx, conf, cfg, resolvedQualifier, Inverter.DEFAULT, inverter, disableAutoDp, baselineOverride,
    )
}

/** ★ w 链式 px */
@Composable
fun Dp.awdpQualifierPx(
    ifHigh: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    inverter: Boolean = false,
    disableAutoDp: Boolean = false,
    baselineOverride: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // Same base choice as Dp.awdpQualifier, scaled to pixels with a density-aware stamp.
    val conf = if (getQualifierValue(qualifier, cfg) >= threshold.toFloat()) ifHigh.toFloat() else value
    val resolvedQualifier = finalQualifier ?: DpQualifier.WIDTH
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberAutoPxFromDp(
        DimenCache.buildKey(
            conf, isLandscape, inverter, CalcType.AUTO, resolvedQualifier, Inverter.DEFAULT,
            disableAutoDp, ValueType.PX, baselineOverride,
        ),
        pxRememberStamp(layoutRememberStamp(cfg, ctx), density),
        ctx, density, conf, cfg, resolvedQualifier, Inverter.DEFAULT, inverter, disableAutoDp, baselineOverride,
    )
}

/* ════════════════════════════════════════════════════════════════
 * Plain 版 —— 条件满足时返回 ifHigh 的自适应值，否则原样返回接收者
 * ════════════════════════════════════════════════════════════════ */

@Composable
fun Dp.ahdpQualifierPlain(
    ifHigh: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    inverter: Boolean = false,
    disableAutoDp: Boolean = false,
    baselineOverride: Float? = null,
): Dp {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    // shouldUseHigh does not pick the base; it is handed over with the receiver.
    val shouldUseHigh = getQualifierValue(qualifier, cfg) >= threshold.toFloat()
    val conf = ifHigh.toFloat()
    val resolvedQualifier = finalQualifier ?: DpQualifier.HEIGHT
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The arguments after configuration match the non-plain forms, with shouldUseHigh and this
    // appended in the currentMode and modeFallback positions.
    return rememberAutoDp(
        DimenCache.buildKey(
            conf, isLandscape, inverter, CalcType.AUTO, resolvedQualifier, Inverter.DEFAULT,
            disableAutoDp, ValueType.DP, baselineOverride,
        ),
        layoutRememberStamp(cfg, ctx),
        ctx, conf, cfg, resolvedQualifier, Inverter.DEFAULT, inverter, disableAutoDp, baselineOverride,
        shouldUseHigh, this,
    )
}

/**
 * Pixel plain form: ifHigh is scaled with finalQualifier or HEIGHT, and the threshold result is
 * passed at the end together with the receiver's pixels, e.g. 10.dp at density 3f as 30f.
 */
@Composable
fun Dp.ahdpQualifierPlainPx(
    ifHigh: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    inverter: Boolean = false,
    disableAutoDp: Boolean = false,
    baselineOverride: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val shouldUseHigh = getQualifierValue(qualifier, cfg) >= threshold.toFloat()
    val conf = ifHigh.toFloat()
    val resolvedQualifier = finalQualifier ?: DpQualifier.HEIGHT
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberAutoPxFromDp(
        DimenCache.buildKey(
            conf, isLandscape, inverter, CalcType.AUTO, resolvedQualifier, Inverter.DEFAULT,
            disableAutoDp, ValueType.PX, baselineOverride,
        ),
        pxRememberStamp(layoutRememberStamp(cfg, ctx), density),
        ctx, density, conf, cfg, resolvedQualifier, Inverter.DEFAULT, inverter, disableAutoDp, baselineOverride,
        shouldUseHigh, with(density) { this@ahdpQualifierPlainPx.toPx() },
    )
}

/** ★ w 链式 Plain 版 */
@Composable
fun Dp.awdpQualifierPlain(
    ifHigh: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    inverter: Boolean = false,
    disableAutoDp: Boolean = false,
    baselineOverride: Float? = null,
): Dp {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    // Same flow as Dp.ahdpQualifierPlain with WIDTH as the default calculation qualifier.
    val shouldUseHigh = getQualifierValue(qualifier, cfg) >= threshold.toFloat()
    val conf = ifHigh.toFloat()
    val resolvedQualifier = finalQualifier ?: DpQualifier.WIDTH
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberAutoDp(
        DimenCache.buildKey(
            conf, isLandscape, inverter, CalcType.AUTO, resolvedQualifier, Inverter.DEFAULT,
            disableAutoDp, ValueType.DP, baselineOverride,
        ),
        layoutRememberStamp(cfg, ctx),
        ctx, conf, cfg, resolvedQualifier, Inverter.DEFAULT, inverter, disableAutoDp, baselineOverride,
        shouldUseHigh, this,
    )
}

/**
 * Width pixel plain form; the receiver is converted with the current density for the last
 * argument.
 */
@Composable
fun Dp.awdpQualifierPlainPx(
    ifHigh: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    inverter: Boolean = false,
    disableAutoDp: Boolean = false,
    baselineOverride: Float? = null,
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val shouldUseHigh = getQualifierValue(qualifier, cfg) >= threshold.toFloat()
    val conf = ifHigh.toFloat()
    val resolvedQualifier = finalQualifier ?: DpQualifier.WIDTH
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberAutoPxFromDp(
        DimenCache.buildKey(
            conf, isLandscape, inverter, CalcType.AUTO, resolvedQualifier, Inverter.DEFAULT,
            disableAutoDp, ValueType.PX, baselineOverride,
        ),
        pxRememberStamp(layoutRememberStamp(cfg, ctx), density),
        ctx, density, conf, cfg, resolvedQualifier, Inverter.DEFAULT, inverter, disableAutoDp, baselineOverride,
        shouldUseHigh, with(density) { this@awdpQualifierPlainPx.toPx() },
    )
}

/**
 * 计算默认值与适配值的区别
 *
 * @receiver 默认值
 * @param modeValue 适配值
 * @param uiMode 安卓模式系统
 * @param thresholdQualifier 基准限定词，约束是否进行适配
 * @param threshold 阈值，约束是否进行适配
 * @param calcQualifier 计算限定词
 * @param ascending 是否升序（值是否逐级增大）
 * @param rounded 是否取整
 * @return 最终转换后的值
 */
@Composable
fun Number.asdpScreen(
    modeValue: Number,
    uiMode: UiModeType,
    thresholdQualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    ascending: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // getCurrentUiModeType() is called as a function here; the ahdp and awdp screen forms read the
    // currentUiModeType property instead.
    val isModeMatched = (getCurrentUiModeType() == uiMode)
    val isQualifierMatched = getQualifierValue(thresholdQualifier, configuration) >= threshold.toFloat()
    // Both conditions are needed: a matching mode alone, or a qualifier value alone at or above
    // threshold, keeps the receiver.
    val isAsDpScreen = isModeMatched && isQualifierMatched
    val floatValue = if (isAsDpScreen) modeValue.toFloat() else this.toFloat()
    // calcQualifier applies only when both conditions hold and it is non-null; e.g. with
    // calcQualifier = HEIGHT but the mode not matching, SMALL_WIDTH is used.
    val safeQualifier = if (isAsDpScreen && calcQualifier != null) calcQualifier else DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val safeInverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        floatValue, isLandscape, ascending, calcType, safeQualifier, safeInverter, rounded, DimenCache.ValueType.DP, fallback
    )
    val stamp = layoutRememberStamp(configuration, context)
    // ascending, rounded and fallback are passed in the forced, strictFallback and maxDifferenceDp
    // positions, the same values as the key's third, seventh and ninth slots; the result is a Dp.
    return rememberAutoDp(
        cacheKey, stamp, context, floatValue, configuration, safeQualifier, safeInverter, ascending, rounded, fallback
    )
}

/**
 * 计算默认值与适配值的区别
 *
 * @receiver 默认值
 * @param modeValue 适配值
 * @param uiMode 安卓模式系统
 * @param thresholdQualifier 基准限定词，约束是否进行适配
 * @param threshold 阈值，约束是否进行适配
 * @param calcQualifier 计算限定词
 * @param ascending 是否升序（值是否逐级增大）
 * @param rounded 是否取整
 * @return 最终转换后的值
 */
@Composable
fun Number.asdpScreenPx(
    modeValue: Number,
    uiMode: UiModeType,
    thresholdQualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    ascending: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isModeMatched = (getCurrentUiModeType() == uiMode)
    val isQualifierMatched = getQualifierValue(thresholdQualifier, configuration) >= threshold.toFloat()
    val isAsDpScreen = isModeMatched && isQualifierMatched
    val floatValue = if (isAsDpScreen) modeValue.toFloat() else this.toFloat()
    // Same qualifier rule as Number.asdpScreen; the key uses ValueType.PX and density enters the
    // stamp.
    val safeQualifier = if (isAsDpScreen && calcQualifier != null) calcQualifier else DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val safeInverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        floatValue, isLandscape, ascending, calcType, safeQualifier, safeInverter, rounded, DimenCache.ValueType.PX, fallback
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberAutoPxFromDp(
        cacheKey, stamp, context, density, floatValue, configuration, safeQualifier, safeInverter, ascending, rounded, fallback
    )
}

/**
 * 计算默认值与适配值的区别
 *
 * @receiver 默认值
 * @param modeValue 适配值
 * @param uiMode 安卓模式系统
 * @param thresholdQualifier 基准限定词，约束是否进行适配
 * @param threshold 阈值，约束是否进行适配
 * @param calcQualifier 计算限定词
 * @param ascending 是否升序（值是否逐级增大）
 * @param rounded 是否取整
 * @return 最终转换后的值
 */
@Composable
fun Dp.asdpScreen(
    modeValue: Number,
    uiMode: UiModeType,
    thresholdQualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    ascending: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isModeMatched = (getCurrentUiModeType() == uiMode)
    val isQualifierMatched = getQualifierValue(thresholdQualifier, configuration) >= threshold.toFloat()
    val isAsDpScreen = isModeMatched && isQualifierMatched
    // Wrapping modeValue in .dp and reading .value back gives the same float, e.g. 18 becomes
    // 18.dp and then 18f.
    val dpValue = if (isAsDpScreen) modeValue.toFloat().dp else this
    // Unlike Number.asdpScreen, calcQualifier (or SMALL_WIDTH) is used whether or not the
    // conditions hold.
    val safeQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val safeInverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        dpValue.value, isLandscape, ascending, calcType, safeQualifier, safeInverter, rounded, DimenCache.ValueType.DP, fallback
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberAutoDp(
        cacheKey, stamp, context, dpValue.value, configuration, safeQualifier, safeInverter, ascending, rounded, fallback
    )
}

/**
 * 计算默认值与适配值的区别
 *
 * @receiver 默认值
 * @param modeValue 适配值
 * @param uiMode 安卓模式系统
 * @param thresholdQualifier 基准限定词，约束是否进行适配
 * @param threshold 阈值，约束是否进行适配
 * @param calcQualifier 计算限定词
 * @param ascending 是否升序（值是否逐级增大）
 * @param rounded 是否取整
 * @return 最终转换后的值
 */
@Composable
fun Dp.asdpScreenPx(
    modeValue: Number,
    uiMode: UiModeType,
    thresholdQualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    ascending: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isModeMatched = (getCurrentUiModeType() == uiMode)
    val isQualifierMatched = getQualifierValue(thresholdQualifier, configuration) >= threshold.toFloat()
    val isAsDpScreen = isModeMatched && isQualifierMatched
    // Same choice as Dp.asdpScreen: calcQualifier or SMALL_WIDTH in both branches, scaled to
    // pixels.
    val dpValue = if (isAsDpScreen) modeValue.toFloat().dp else this
    val safeQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val safeInverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        dpValue.value, isLandscape, ascending, calcType, safeQualifier, safeInverter, rounded, DimenCache.ValueType.PX, fallback
    )
    val stamp = pxRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberAutoPxFromDp(
        cacheKey, stamp, context, density, dpValue.value, configuration, safeQualifier, safeInverter, ascending, rounded, fallback
    )
}

/**
 * 计算默认值与适配值的区别(纯数值形式)
 *
 * @receiver 锁定Dp形式
 * @param value 默认值
 * @param uiMode 安卓模式系统
 * @param thresholdQualifier 基准限定词，约束是否进行适配
 * @param threshold 阈值，约束是否进行适配
 * @param calcQualifier 计算限定词
 * @param ascending 是否升序（值是否逐级增大）
 * @param rounded 是否取整
 * @return 最终转换后的值
 */
@Composable
fun Dp.asdpScreenPlain(
    value: Number,
    uiMode: UiModeType,
    thresholdQualifier: DpQualifier,
    threshold: Number,
    calcQualifier: DpQualifier? = null,
    ascending: Boolean = false,
    rounded: Boolean = false,
    fallback: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isModeMatched = (getCurrentUiModeType() == uiMode)
    val isQualifierMatched = getQualifierValue(thresholdQualifier, configuration) >= threshold.toFloat()
    // isAsDpScreen does not pick the base; the parameter named value, which shadows the receiver's
    // Dp.value inside this function, is scaled in every case.
    val isAsDpScreen = isModeMatched && isQualifierMatched
    val floatValue = value.toFloat()
    val safeQualifier = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val safeInverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        floatValue, isLandscape, ascending, calcType, safeQualifier, safeInverter, rounded, DimenCache.ValueType.DP, fallback
    )
    val stamp = layoutRememberStamp(configuration, context)
    // isAsDpScreen and this are appended in the currentMode and modeFallback positions.
    return rememberAutoDp(
        cacheKey, stamp, context, floatValue, configuration, safeQualifier, safeInverter, ascending, rounded, fallback, isAsDpScreen, this
    )
}

/**
 * 获取一个自动匹配 Size 的像素值 (匹配最小宽度) - Plain 模式
 * 未命中匹配条件时回退为接收者自身的像素值
 * @param defaultBaseSize 默认的基准 Size (网页设计稿尺寸)
 */
@Composable
fun Dp.asdpScreenPlainPx(
    matchDp: Number,
    uiModeType: UiModeType,
    dpQualifier : DpQualifier,
    dpValue: Number,
    otherQualifier: DpQualifier? = null,
    isApplyDensity: Boolean = false,
    isZoomReverse: Boolean = false,
    defaultBaseSize: Float? = null
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current

    // With && short-circuiting, getQualifierValue runs only when the mode matches. This form reads
    // currentUiModeType rather than getCurrentUiModeType().
    val isMatch = currentUiModeType == uiModeType && getQualifierValue(dpQualifier,configuration) >= dpValue.toFloat()
    // matchDp is the scaled base in both cases; the match result and the receiver's pixels go to
    // the end of the call.
    val target = matchDp.toFloat()
    // 计算缓存 Key
    val actualOtherQualifier = otherQualifier ?: DpQualifier.SMALL_WIDTH
    val isLandscape =  configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        target,
        isLandscape,
        isApplyDensity,
        DimenCache.CalcType.AUTO,
        actualOtherQualifier,
        Inverter.DEFAULT,
        isZoomReverse,
        DimenCache.ValueType.PX,
        defaultBaseSize)

    val lookupStamp =
        pxRememberStamp(
            layoutRememberStamp(configuration, context),
            density,
        )

    // isMatch and the receiver converted with density fill the last two positions, e.g. 9.dp at
    // density 2f as 18f.
    return rememberAutoPxFromDp(
        cacheKey = cacheKey,
        lookupStamp,
        context = context,
        density = density,
        target,
        configuration = configuration,
        actualOtherQualifier,
        Inverter.DEFAULT,
        isApplyDensity,
        isZoomReverse,
        defaultBaseSize,
        isMatch,
        with(density) { this@asdpScreenPlainPx.toPx() }
    )
}

/**
 * 获取一个自动匹配 Size 的 Dp (匹配高度)
 * @param defaultBaseSize 默认的基准 Size (网页设计稿尺寸)
 */
@Composable
fun Number.ahdpScreen(
    matchDp: Number,
    uiModeType: UiModeType,
    dpQualifier : DpQualifier,
    dpValue: Number,
    otherQualifier: DpQualifier? = null,
    isApplyDensity: Boolean = false,
    isZoomReverse : Boolean = false,
    defaultBaseSize: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // getQualifierValue runs only when the mode matches. otherQualifier then applies only on a
    // match and when non-null, HEIGHT otherwise; e.g. no match with otherQualifier = WIDTH still
    // scales the receiver with HEIGHT.
    val isMatch = currentUiModeType == uiModeType && getQualifierValue(dpQualifier,configuration) >= dpValue.toFloat()
    val target =
        if(isMatch){
            matchDp.toFloat()
        }else{
            this.toFloat()
        }
    // 计算缓存 Key
    val actualOtherQualifier = if(isMatch && otherQualifier != null){
        otherQualifier
    }else{
        DpQualifier.HEIGHT
    }
    val isLandscape =  configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        target,
        isLandscape,
        isApplyDensity,
        DimenCache.CalcType.AUTO,
        actualOtherQualifier,
        Inverter.DEFAULT,
        isZoomReverse,
        DimenCache.ValueType.DP,
        defaultBaseSize)

    val lookupStamp = layoutRememberStamp(configuration, context)

    // isApplyDensity, isZoomReverse and defaultBaseSize go in the forced, strictFallback and
    // maxDifferenceDp positions, the same values as in the key; the result is a Dp.
    return rememberAutoDp(
        cacheKey = cacheKey,
        lookupStamp,
        context = context,
        target,
        configuration = configuration,
        actualOtherQualifier,
        Inverter.DEFAULT,
        isApplyDensity,
        isZoomReverse,
        defaultBaseSize
    )
}

/**
 * 获取一个自动匹配 Size 的 Dp (匹配高度)  - UI模式判断
 * @param defaultBaseSize 默认的基准 Size (网页设计稿尺寸)
 */
@Composable
fun Dp.ahdpScreen(
    matchDp: Number,
    uiModeType: UiModeType,
    dpQualifier : DpQualifier,
    dpValue: Number,
    otherQualifier: DpQualifier? = null,
    isApplyDensity: Boolean = false,
    isZoomReverse: Boolean = false,
    defaultBaseSize: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val isMatch = currentUiModeType == uiModeType && getQualifierValue(dpQualifier,configuration) >= dpValue.toFloat()
    // The base is matchDp on a match and this.value otherwise; otherQualifier or HEIGHT applies in
    // both cases, unlike Number.ahdpScreen.
    val target = if(isMatch){ matchDp.toFloat() }else{ this.value }
    // 计算缓存 Key
    val actualOtherQualifier = otherQualifier ?: DpQualifier.HEIGHT
    val isLandscape =  configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        target,
        isLandscape,
        isApplyDensity,
        DimenCache.CalcType.AUTO,
        actualOtherQualifier,
        Inverter.DEFAULT,
        isZoomReverse,
        DimenCache.ValueType.DP,
        defaultBaseSize)

    val lookupStamp = layoutRememberStamp(configuration, context)

    return rememberAutoDp(
        cacheKey = cacheKey,
        lookupStamp,
        context = context,
        target,
        configuration = configuration,
        actualOtherQualifier,
        Inverter.DEFAULT,
        isApplyDensity,
        isZoomReverse,
        defaultBaseSize
    )
}


/**
 * 获取一个自动匹配 Size 的 Dp (匹配高度，返回像素值)
 * @param defaultBaseSize 默认的基准 Size (网页设计稿尺寸)
 */
@Composable
fun Number.ahdpScreenPx(
    matchDp: Number,
    uiModeType: UiModeType,
    dpQualifier : DpQualifier,
    dpValue: Number,
    otherQualifier: DpQualifier? = null,
    isApplyDensity: Boolean = false,
    isZoomReverse: Boolean = false,
    defaultBaseSize: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Same choice as Number.ahdpScreen, then scaled to pixels; otherQualifier applies only on a
    // match.
    val isMatch = currentUiModeType == uiModeType && getQualifierValue(dpQualifier,configuration) >= dpValue.toFloat()
    val target =
        if(isMatch){
            matchDp.toFloat()
        }else{
            this.toFloat()
        }
    // 计算缓存 Key
    val actualOtherQualifier = if(isMatch && otherQualifier != null){
        otherQualifier
    }else{
        DpQualifier.HEIGHT
    }
    val isLandscape =  configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        target,
        isLandscape,
        isApplyDensity,
        DimenCache.CalcType.AUTO,
        actualOtherQualifier,
        Inverter.DEFAULT,
        isZoomReverse,
        DimenCache.ValueType.PX,
        defaultBaseSize)

    val lookupStamp =
        pxRememberStamp(
            layoutRememberStamp(configuration, context),
            density,
        )

    return rememberAutoPxFromDp(
        cacheKey = cacheKey,
        lookupStamp,
        context = context,
        density = density,
        target,
        configuration = configuration,
        actualOtherQualifier,
        Inverter.DEFAULT,
        isApplyDensity,
        isZoomReverse,
        defaultBaseSize
    )
}

/**
 * 获取一个自动匹配 Size 的 Dp (匹配高度，返回像素值)  - UI模式判断
 * @param defaultBaseSize 默认的基准 Size (网页设计稿尺寸)
 */
@Composable
fun Dp.ahdpScreenPx(
    matchDp: Number,
    uiModeType: UiModeType,
    dpQualifier : DpQualifier,
    dpValue: Number,
    otherQualifier: DpQualifier? = null,
    isApplyDensity: Boolean = false,
    isZoomReverse: Boolean = false,
    defaultBaseSize: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isMatch = currentUiModeType == uiModeType && getQualifierValue(dpQualifier,configuration) >= dpValue.toFloat()
    // Same choice as Dp.ahdpScreen, with otherQualifier or HEIGHT in both branches and a pixel
    // result.
    val target = if(isMatch){ matchDp.toFloat() }else{ this.value }
    // 计算缓存 Key
    val actualOtherQualifier = otherQualifier ?: DpQualifier.HEIGHT
    val isLandscape =  configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        target,
        isLandscape,
        isApplyDensity,
        DimenCache.CalcType.AUTO,
        actualOtherQualifier,
        Inverter.DEFAULT,
        isZoomReverse,
        DimenCache.ValueType.PX,
        defaultBaseSize)

    val lookupStamp =
        pxRememberStamp(
            layoutRememberStamp(configuration, context),
            density,
        )

    return rememberAutoPxFromDp(
        cacheKey = cacheKey,
        lookupStamp,
        context = context,
        density = density,
        target,
        configuration = configuration,
        actualOtherQualifier,
        Inverter.DEFAULT,
        isApplyDensity,
        isZoomReverse,
        defaultBaseSize
    )
}

/**
 * 获取一个自动匹配 Size 的 Dp (匹配高度) - Plain 模式
 * 未命中匹配条件时回退为接收者自身的 Dp 值
 * @param defaultBaseSize 默认的基准 Size (网页设计稿尺寸)
 */
@Composable
fun Dp.ahdpScreenPlain(
    matchDp: Number,
    uiModeType: UiModeType,
    dpQualifier : DpQualifier,
    dpValue: Number,
    otherQualifier: DpQualifier? = null,
    isApplyDensity: Boolean = false,
    isZoomReverse: Boolean = false,
    defaultBaseSize: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // isMatch is only passed on; matchDp is the base in every case.
    val isMatch = currentUiModeType == uiModeType && getQualifierValue(dpQualifier,configuration) >= dpValue.toFloat()
    val target = matchDp.toFloat()
    // 计算缓存 Key
    val actualOtherQualifier = otherQualifier ?: DpQualifier.HEIGHT
    val isLandscape =  configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        target,
        isLandscape,
        isApplyDensity,
        DimenCache.CalcType.AUTO,
        actualOtherQualifier,
        Inverter.DEFAULT,
        isZoomReverse,
        DimenCache.ValueType.DP,
        defaultBaseSize)

    val lookupStamp = layoutRememberStamp(configuration, context)

    // The last two positional arguments are isMatch and the receiver.
    return rememberAutoDp(
        cacheKey = cacheKey,
        lookupStamp,
        context = context,
        target,
        configuration = configuration,
        actualOtherQualifier,
        Inverter.DEFAULT,
        isApplyDensity,
        isZoomReverse,
        defaultBaseSize,
        isMatch,
        this
    )
}

/**
 * 获取一个自动匹配 Size 的像素值 (匹配高度) - Plain 模式
 * 未命中匹配条件时回退为接收者自身的像素值
 * @param defaultBaseSize 默认的基准 Size (网页设计稿尺寸)
 */
@Composable
fun Dp.ahdpScreenPlainPx(
    matchDp: Number,
    uiModeType: UiModeType,
    dpQualifier : DpQualifier,
    dpValue: Number,
    otherQualifier: DpQualifier? = null,
    isApplyDensity: Boolean = false,
    isZoomReverse: Boolean = false,
    defaultBaseSize: Float? = null
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current

    // As in the dp plain form, the match result does not choose the base.
    val isMatch = currentUiModeType == uiModeType && getQualifierValue(dpQualifier,configuration) >= dpValue.toFloat()
    val target = matchDp.toFloat()
    // 计算缓存 Key
    val actualOtherQualifier = otherQualifier ?: DpQualifier.HEIGHT
    val isLandscape =  configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        target,
        isLandscape,
        isApplyDensity,
        DimenCache.CalcType.AUTO,
        actualOtherQualifier,
        Inverter.DEFAULT,
        isZoomReverse,
        DimenCache.ValueType.PX,
        defaultBaseSize)

    val lookupStamp =
        pxRememberStamp(
            layoutRememberStamp(configuration, context),
            density,
        )

    // The receiver is converted with density for the final position, e.g. 11.dp at density 2f
    // gives 22f.
    return rememberAutoPxFromDp(
        cacheKey = cacheKey,
        lookupStamp,
        context = context,
        density = density,
        target,
        configuration = configuration,
        actualOtherQualifier,
        Inverter.DEFAULT,
        isApplyDensity,
        isZoomReverse,
        defaultBaseSize,
        isMatch,
        with(density) { this@ahdpScreenPlainPx.toPx() }
    )
}

// Screen-based awdp functions: the value is picked from the current UI mode
// and a qualifier threshold, then computed as an automatic dp or pixel value.

@Composable
fun Number.awdpScreen(
    default: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    refQualifier: DpQualifier? = null,
    isCrop: Boolean = false,
    unCalcMax: Boolean = false,
    uiRef: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Both vals are computed before they are combined, so getQualifierValue runs even when the
    // mode does not match.
    val modeMatched = currentUiModeType == uiModeType
    val qualifierMatched = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    // Both the UI mode and the qualifier threshold have to match to use the alternative value
    val matched = modeMatched && qualifierMatched
    // The parameter named default holds the alternative used on a match, not the value used
    // otherwise: 100.awdpScreen(160, ...) scales 160f on a match and 100f otherwise.
    val baseValue = if (matched) default.toFloat() else toFloat()
    // refQualifier applies only on a match; WIDTH otherwise.
    val actualQualifier = if (matched) refQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        baseValue,
        isLandscape,
        isCrop,
        calcType,
        actualQualifier,
        inverter,
        unCalcMax,
        DimenCache.ValueType.DP,
        uiRef
    )
    val stamp = layoutRememberStamp(configuration, context)
    // isCrop, unCalcMax and uiRef fill the forced, strictFallback and maxDifferenceDp positions;
    // the result is a Dp.
    return rememberAutoDp(
        key,
        stamp,
        context,
        baseValue,
        configuration,
        actualQualifier,
        inverter,
        isCrop,
        unCalcMax,
        uiRef
    )
}

/**
 * Pixel form of Number.awdpScreen with the same base and qualifier rule; localDensity feeds both
 * the stamp and the call.
 */
@Composable
fun Number.awdpScreenPx(
    default: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    refQualifier: DpQualifier? = null,
    isCrop: Boolean = false,
    unCalcMax: Boolean = false,
    uiRef: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val localDensity = LocalDensity.current
    val modeMatched = currentUiModeType == uiModeType
    val qualifierMatched = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val matched = modeMatched && qualifierMatched
    val baseValue = if (matched) default.toFloat() else toFloat()
    val actualQualifier = if (matched) refQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    return rememberAutoPxFromDp(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            isCrop,
            calcType,
            actualQualifier,
            inverter,
            unCalcMax,
            DimenCache.ValueType.PX,
            uiRef
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), localDensity),
        context,
        localDensity,
        baseValue,
        configuration,
        actualQualifier,
        inverter,
        isCrop,
        unCalcMax,
        uiRef
    )
}


/**
 * Dp receiver form: when both conditions hold, Dp(default) replaces the receiver, and refQualifier
 * or WIDTH applies in both cases. Dp(x).value returns x, so the key receives the plain float.
 */
@Composable
fun Dp.awdpScreen(
    default: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    refQualifier: DpQualifier? = null,
    isCrop: Boolean = false,
    unCalcMax: Boolean = false,
    uiRef: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val modeMatched = currentUiModeType == uiModeType
    val qualifierMatched = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val baseValue = if (modeMatched && qualifierMatched) Dp(default.toFloat()) else this
    val actualQualifier = refQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        baseValue.value,
        isLandscape,
        isCrop,
        calcType,
        actualQualifier,
        inverter,
        unCalcMax,
        DimenCache.ValueType.DP,
        uiRef
    )
    val stamp = layoutRememberStamp(configuration, context)
    return rememberAutoDp(
        key,
        stamp,
        context,
        baseValue.value,
        configuration,
        actualQualifier,
        inverter,
        isCrop,
        unCalcMax,
        uiRef
    )
}

/**
 * Pixel form of Dp.awdpScreen with refQualifier or WIDTH in both branches and a stamp that
 * includes density.
 */
@Composable
fun Dp.awdpScreenPx(
    default: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    refQualifier: DpQualifier? = null,
    isCrop: Boolean = false,
    unCalcMax: Boolean = false,
    uiRef: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val localDensity = LocalDensity.current
    val modeMatched = currentUiModeType == uiModeType
    val qualifierMatched = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val baseValue = if (modeMatched && qualifierMatched) Dp(default.toFloat()) else this
    val actualQualifier = refQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    return rememberAutoPxFromDp(
        DimenCache.buildKey(
            baseValue.value,
            isLandscape,
            isCrop,
            calcType,
            actualQualifier,
            inverter,
            unCalcMax,
            DimenCache.ValueType.PX,
            uiRef
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), localDensity),
        context,
        localDensity,
        baseValue.value,
        configuration,
        actualQualifier,
        inverter,
        isCrop,
        unCalcMax,
        uiRef
    )
}
// ==================== awdp 函数（Plain 版）====================

/**
 * awdp Plain 版：Dp.awdpScreenPlain()
 * 计算基于 default，条件匹配时交由 remember 函数使用接收者的值
 */
@Composable
fun Dp.awdpScreenPlain(
    default: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    refQualifier: DpQualifier? = null,
    isCrop: Boolean = false,
    unCalcMax: Boolean = false,
    uiRef: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val modeMatched = currentUiModeType == uiModeType
    val qualifierMatched = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    // usePlain is true when both conditions hold; it does not choose the base, which is default in
    // every case.
    val usePlain = modeMatched && qualifierMatched
    val baseValue = default.toFloat()
    val actualQualifier = refQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        baseValue,
        isLandscape,
        isCrop,
        calcType,
        actualQualifier,
        inverter,
        unCalcMax,
        DimenCache.ValueType.DP,
        uiRef
    )
    val stamp = layoutRememberStamp(configuration, context)
    // usePlain and this fill the currentMode and modeFallback positions.
    return rememberAutoDp(
        key,
        stamp,
        context,
        baseValue,
        configuration,
        actualQualifier,
        inverter,
        isCrop,
        unCalcMax,
        uiRef,
        usePlain,
        this
    )
}

/**
 * Pixel plain form: default is scaled, and usePlain is passed together with the receiver converted
 * at the current density, e.g. 5.dp at density 4f as 20f.
 */
@Composable
fun Dp.awdpScreenPlainPx(
    default: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    refQualifier: DpQualifier? = null,
    isCrop: Boolean = false,
    unCalcMax: Boolean = false,
    uiRef: Float? = null
): Float {
    val context = LocalContext.current
    val localDensity = LocalDensity.current
    val configuration = LocalConfiguration.current
    val modeMatched = currentUiModeType == uiModeType
    val qualifierMatched = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val usePlain = modeMatched && qualifierMatched
    val baseValue = default.toFloat()
    val actualQualifier = refQualifier ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    // The key is built inline with ValueType.PX and the same inputs as the arguments that follow.
    return rememberAutoPxFromDp(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            isCrop,
            calcType,
            actualQualifier,
            inverter,
            unCalcMax,
            DimenCache.ValueType.PX,
            uiRef
        ),
        pxRememberStamp(layoutRememberStamp(configuration, context), localDensity),
        context,
        localDensity,
        baseValue,
        configuration,
        actualQualifier,
        inverter,
        isCrop,
        unCalcMax,
        uiRef,
        usePlain,
        with(localDensity) { this@awdpScreenPlainPx.toPx() }
    )
}
