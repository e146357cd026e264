/*
 * Compose helpers that produce text sizes, either as TextUnit or as pixel Floats, from a design
 * value and the current screen. Each function reads LocalConfiguration, and where needed
 * LocalContext and LocalDensity, on every recomposition. It then picks which number or TextUnit
 * applies by one of three tests: getQualifierValue for a DpQualifier against a threshold, the UI
 * mode, or the device orientation. The choice is either returned directly or handed to
 * rememberPercentSp or rememberPercentSpPx. The rotate variants build a DimenCache key and the
 * remember-call arguments from the same locals, plus a stamp from spRememberStamp over
 * layoutRememberStamp. Because they read composition locals, all of these functions must be called
 * during composition.
 */
package com.caltario.dimens.dynamic.compose.percent

import android.annotation.SuppressLint
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

/**
 * Compose-friendly helpers that wrap [TextUnit]/percent dispatchers while caching results by layout stamps.
 */
@Composable
fun Number.pwsp(
    qualifier: DpQualifier = DpQualifier.WIDTH,
    inverter: Inverter = Inverter.DEFAULT,
    isDesignForWidth: Boolean = true,
    isDesignForPortrait: Boolean = false,
    baselineDp: Float? = null
): TextUnit {
    // The safe cast keeps a Float receiver as it is, and any other Number goes through toFloat. So
    // an Int 16 becomes 16f and a Double 14.5 becomes 14.5f, with Double precision narrowed to
    // Float.
    val baseline = (this as? Float) ?: this.toFloat()
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // The receiver value is the percent baseline. isDesignForWidth is passed as
    // isDesignForLandscape and isDesignForPortrait as isOriginXMid, while isOriginYMid is always
    // false in this call.
    return rememberPercentSp(
        baseline = baseline,
        configuration = cfg,
        qualifier = qualifier,
        inverter = inverter,
        isDesignForLandscape = isDesignForWidth,
        isOriginXMid = isDesignForPortrait,
        isOriginYMid = false,
        baselineDp = baselineDp
    )
}

/**
 * Height-oriented counterpart of Number.pwsp, with the same conversion and forwarding. It defaults
 * to DpQualifier.HEIGHT with isDesignForWidth false and isDesignForPortrait true, so by default
 * isOriginXMid arrives as true.
 */
@Composable
fun Number.phsp(
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    inverter: Inverter = Inverter.DEFAULT,
    isDesignForWidth: Boolean = false,
    isDesignForPortrait: Boolean = true,
    baselineDp: Float? = null
): TextUnit {
    val baseline = (this as? Float) ?: this.toFloat()
    val cfg = LocalConfiguration.current
    val density = LocalDensity.current
    return rememberPercentSp(
        baseline = baseline,
        configuration = cfg,
        qualifier = qualifier,
        inverter = inverter,
        isDesignForLandscape = isDesignForWidth,
        isOriginXMid = isDesignForPortrait,
        isOriginYMid = false,
        baselineDp = baselineDp
    )
}

/**
 * Picks between two fixed TextUnits by screen size. When getQualifierValue for qualifier reaches
 * baseline, alternate is forwarded, otherwise base. In both cases rememberPercentSp gets a null
 * baseline and isDirectValue true, so the chosen TextUnit travels as plainValue instead of a
 * number to scale.
 */
@Composable
@SuppressLint("ComposableNaming")
fun pwsp(
    base: TextUnit,
    alternate: TextUnit,
    baseline: Float,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    inverter: Inverter = Inverter.DEFAULT,
    isDesignForWidth: Boolean = true,
    isDesignForPortrait: Boolean = false,
    baselineDp: Float? = null
): TextUnit {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // The comparison is inclusive. With a qualifier value of 600 and a baseline of 600, choose is
    // true and alternate wins; at 599, base wins.
    val choose = getQualifierValue(qualifier, cfg) >= baseline
    return if (choose) {
        rememberPercentSp(
            baseline = null,
            configuration = cfg,
            qualifier = qualifier,
            inverter = inverter,
            isDesignForLandscape = isDesignForWidth,
            isOriginXMid = isDesignForPortrait,
            isOriginYMid = false,
            baselineDp = baselineDp,
            plainValue = alternate,
            isDirectValue = true
        )
    } else {
        // This branch differs from the one above only in plainValue. Every other argument is
        // identical, so the threshold decides nothing but which TextUnit is passed on.
        rememberPercentSp(
            baseline = null,
            configuration = cfg,
            qualifier = qualifier,
            inverter = inverter,
            isDesignForLandscape = isDesignForWidth,
            isOriginXMid = isDesignForPortrait,
            isOriginYMid = false,
            baselineDp = baselineDp,
            plainValue = base,
            isDirectValue = true
        )
    }
}

/**
 * Height counterpart of the threshold overload of pwsp, defaulting to DpQualifier.HEIGHT, with the
 * same inclusive >= test and the same two calls that differ only in plainValue.
 */
@Composable
@SuppressLint("ComposableNaming")
fun phsp(
    base: TextUnit,
    alternate: TextUnit,
    baseline: Float,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    inverter: Inverter = Inverter.DEFAULT,
    isDesignForWidth: Boolean = false,
    isDesignForPortrait: Boolean = true,
    baselineDp: Float? = null
): TextUnit {
    val cfg = LocalConfiguration.current
    val density = LocalDensity.current
    val choose = getQualifierValue(qualifier, cfg) >= baseline
    return if (choose) {
        rememberPercentSp(
            baseline = null,
            configuration = cfg,
            qualifier = qualifier,
            inverter = inverter,
            isDesignForLandscape = isDesignForWidth,
            isOriginXMid = isDesignForPortrait,
            isOriginYMid = false,
            baselineDp = baselineDp,
            plainValue = alternate,
            isDirectValue = true
        )
    } else {
        rememberPercentSp(
            baseline = null,
            configuration = cfg,
            qualifier = qualifier,
            inverter = inverter,
            isDesignForLandscape = isDesignForWidth,
            isOriginXMid = isDesignForPortrait,
            isOriginYMid = false,
            baselineDp = baselineDp,
            plainValue = base,
            isDirectValue = true
        )
    }
}

// 边界条件  plain  ------------------------
@Composable
@SuppressLint("ComposableNaming")
fun pwsp(
    base: TextUnit,
    alternate: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    // No remember call and no scaling happen here. The result is one of the two TextUnits
    // unchanged, re-evaluated on each recomposition from the current configuration.
    val configuration = LocalConfiguration.current
    // Both conditions must hold for alternate: the mode from getCurrentUiModeType must equal type,
    // and the qualifier value must reach number. With a matching mode but a qualifier value of 500
    // against a number of 600, base is returned.
    val isSplit = getCurrentUiModeType() == type
    val ok = getQualifierValue(qualifier, configuration) >= number.toFloat()
    val result = if (isSplit && ok) {
        alternate
    } else {
        base
    }
    return result
}

/**
 * Same rule as the UI-mode overload of pwsp, with an identical body. Only the caller-supplied
 * qualifier decides which screen value is compared, not the function name.
 */
@Composable
@SuppressLint("ComposableNaming")
fun phsp(
    base: TextUnit,
    alternate: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val isSplit = getCurrentUiModeType() == type
    val ok = getQualifierValue(qualifier, configuration) >= number.toFloat()
    val result = if (isSplit && ok) {
        alternate
    } else {
        base
    }
    return result
}

/**
 * Pixel value of [alternate] when the UI mode is [type] and the qualifier value reaches [number],
 * otherwise the pixel value of [base].
 */
@Composable
@SuppressLint("ComposableNaming")
fun pwspScreenPlainPx(
    base: TextUnit,
    alternate: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Same two-part test as the UI-mode overloads of pwsp and phsp; only the conversion of the
    // winner to pixels differs.
    val isSplit = getCurrentUiModeType() == type
    val ok = getQualifierValue(qualifier, configuration) >= number.toFloat()
    val result = if (isSplit && ok) {
        // Conversion uses the current Density, so 16.sp with density 2 and fontScale 1 gives 32f.
        // Compose only converts sp this way and throws for em or Unspecified values.
        with(density) { alternate.toPx() }
    } else {
        with(density) { base.toPx() }
    }
    return result
}


/**
 * Chooses between two plain numbers by orientation and scales the chosen one as a percent value
 * with ValueType.SP_WITH_SCALE, returning a TextUnit from rememberPercentSp.
 */
@Composable
@SuppressLint("ComposableNaming")
fun phspRotate(
    normal: Number,
    alternate: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isDesignForLandscape: Boolean = true,
    isOriginXMid: Boolean = false,
    isOriginYMid: Boolean = false,
    startExcluded: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // landFlag is true only when the device orientation equals the requested one, so with the
    // default LANDSCAPE a portrait device yields false. This when has no else branch, which Kotlin
    // accepts for an expression only because every Orientation value is covered.
    val landFlag = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }
    // When the flag is set, alternate is the baseline and the caller's qualifier applies.
    // Otherwise normal is used and the qualifier is forced to DpQualifier.HEIGHT. Example: normal
    // 14, alternate 18, qualifier WIDTH gives 18 against WIDTH on a landscape device and 14
    // against HEIGHT on a portrait one.
    val baseValue = if (landFlag) alternate.toFloat() else normal.toFloat()
    val chosenQualifier = if (landFlag) qualifier else DpQualifier.HEIGHT
    // The stamp combines the layout stamp for this configuration and context with the current
    // density, and is passed as canvasDesignStamp next to the key.
    val stampedDesign = spRememberStamp(
        layoutRememberStamp(configuration, ctx),
        density
    )
    // The key and the arguments share baseValue, chosenQualifier, both origin flags and
    // startExcluded, so the key changes whenever any of them does. plainValue 0.sp with
    // isDirectValue false means the number is what gets scaled, not a fixed TextUnit.
    val percentSp = rememberPercentSp(
        cacheKey = DimenCache.buildKey(
            baseline = baseValue,
            isOriginXMid = isOriginXMid,
            isOriginYMid = isOriginYMid,
            calcType = CalcType.PERCENT,
            qualifier = chosenQualifier,
            inverter = Inverter.DEFAULT,
            isDirectValue = false,
            valueType = ValueType.SP_WITH_SCALE,
            startExcluded = startExcluded
        ),
        canvasDesignStamp = stampedDesign,
        context = ctx,
        density = density,
        baseline = baseValue,
        configuration = configuration,
        qualifier = chosenQualifier,
        inverter = Inverter.DEFAULT,
        isDesignForLandscape = isDesignForLandscape,
        isOriginXMid = isOriginXMid,
        isOriginYMid = isOriginYMid,
        startExcluded = startExcluded,
        plainValue = 0.sp,
        isDirectValue = false
    )
    return percentSp
}

/**
 * Pixel form of phspRotate with the receiver as the normal value, keeping the orientation test and
 * the HEIGHT fallback. fontScale chooses between SP_PX_WITH_SCALE and SP_PX_NO_SCALE and is also
 * forwarded, and rememberPercentSpPx returns a Float.
 */
@Composable
@SuppressLint("ComposableNaming")
fun Number.phspRotatePx(
    alternate: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    isOriginXMid: Boolean = false,
    isOriginYMid: Boolean = false,
    startExcluded: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val landFlag = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseValue = if (landFlag) alternate.toFloat() else this.toFloat()
    val chosenQualifier = if (landFlag) qualifier else DpQualifier.HEIGHT
    val valueType = if (fontScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // isLandscape reflects the device alone, regardless of the orientation parameter. With
    // orientation PORTRAIT on a portrait device, landFlag is true while isLandscape is false.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stampedDesign = spRememberStamp(
        layoutRememberStamp(configuration, ctx),
        density
    )
    // Arguments to buildKey and rememberPercentSpPx are positional here. Their order must follow
    // the parameter lists of those functions exactly, or flags of the same type land in the wrong
    // slot without any compile error.
    return rememberPercentSpPx(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            isOriginXMid,
            CalcType.PERCENT,
            chosenQualifier,
            Inverter.DEFAULT,
            isOriginYMid,
            valueType,
            startExcluded
        ),
        stampedDesign,
        ctx,
        density,
        baseValue,
        configuration,
        chosenQualifier,
        Inverter.DEFAULT,
        fontScale,
        isOriginXMid,
        isOriginYMid,
        startExcluded
    )
}

/**
 * Variant with a TextUnit receiver. Outside the matching orientation, the receiver's numeric value
 * is the baseline whatever its unit. The caller's qualifier is kept in both cases instead of
 * falling back to HEIGHT. Example: 16.sp.phspRotate(20) uses baseline 20 on a landscape device and
 * 16 on a portrait one.
 */
@Composable
@SuppressLint("ComposableNaming")
fun TextUnit.phspRotate(
    alternate: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    isOriginXMid: Boolean = false,
    isOriginYMid: Boolean = false,
    startExcluded: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val landFlag = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseValue = if (landFlag) alternate.toFloat() else this.value
    // fontScale picks SP_WITH_SCALE or SP_NO_SCALE for the key and is forwarded too, so scaled and
    // unscaled requests for the same size get different keys.
    val valueType = if (fontScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stampedDesign = spRememberStamp(
        layoutRememberStamp(configuration, ctx),
        density
    )
    return rememberPercentSp(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            isOriginXMid,
            CalcType.PERCENT,
            qualifier,
            Inverter.DEFAULT,
            isOriginYMid,
            valueType,
            startExcluded
        ),
        stampedDesign,
        ctx,
        density,
        baseValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        fontScale,
        isOriginXMid,
        isOriginYMid,
        startExcluded
    )
}

/**
 * Pixel twin of TextUnit.phspRotate. It makes the same baseline choice from alternate or the
 * receiver's value, with no qualifier fallback, uses the SP_PX value types, and returns a Float
 * from rememberPercentSpPx.
 */
@Composable
@SuppressLint("ComposableNaming")
fun TextUnit.phspRotatePx(
    alternate: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    isOriginXMid: Boolean = false,
    isOriginYMid: Boolean = false,
    startExcluded: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val landFlag = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseValue = if (landFlag) alternate.toFloat() else this.value
    val valueType = if (fontScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stampedDesign = spRememberStamp(
        layoutRememberStamp(configuration, ctx),
        density
    )
    return rememberPercentSpPx(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            isOriginXMid,
            CalcType.PERCENT,
            qualifier,
            Inverter.DEFAULT,
            isOriginYMid,
            valueType,
            startExcluded
        ),
        stampedDesign,
        ctx,
        density,
        baseValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        fontScale,
        isOriginXMid,
        isOriginYMid,
        startExcluded
    )
}

/**
 * Width counterpart of phspRotate, with the same orientation test and argument layout. The default
 * qualifier and the fallback outside the matching orientation are DpQualifier.WIDTH, and the value
 * type is always SP_WITH_SCALE.
 */
@Composable
@SuppressLint("ComposableNaming")
fun pwspRotate(
    normal: Number,
    alternate: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isDesignForLandscape: Boolean = true,
    isOriginXMid: Boolean = false,
    isOriginYMid: Boolean = false,
    startExcluded: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val landFlag = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }
    val baseValue = if (landFlag) alternate.toFloat() else normal.toFloat()
    // Example: normal 14, alternate 18, qualifier HEIGHT scales 18 against HEIGHT on a landscape
    // device and 14 against WIDTH on a portrait one.
    val chosenQualifier = if (landFlag) qualifier else DpQualifier.WIDTH
    val stampedDesign = spRememberStamp(
        layoutRememberStamp(configuration, ctx),
        density
    )
    return rememberPercentSp(
        cacheKey = DimenCache.buildKey(
            baseline = baseValue,
            isOriginXMid = isOriginXMid,
            isOriginYMid = isOriginYMid,
            calcType = CalcType.PERCENT,
            qualifier = chosenQualifier,
            inverter = Inverter.DEFAULT,
            isDirectValue = false,
            valueType = ValueType.SP_WITH_SCALE,
            startExcluded = startExcluded
        ),
        canvasDesignStamp = stampedDesign,
        context = ctx,
        density = density,
        baseline = baseValue,
        configuration = configuration,
        qualifier = chosenQualifier,
        inverter = Inverter.DEFAULT,
        isDesignForLandscape = isDesignForLandscape,
        isOriginXMid = isOriginXMid,
        isOriginYMid = isOriginYMid,
        startExcluded = startExcluded,
        plainValue = 0.sp,
        isDirectValue = false
    )
}

/**
 * Pixel form of pwspRotate with the receiver as the normal value. WIDTH is the fallback qualifier,
 * and fontScale chooses between the SP_PX value types and is forwarded as well.
 */
@Composable
@SuppressLint("ComposableNaming")
fun Number.pwspRotatePx(
    alternate: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    isOriginXMid: Boolean = false,
    isOriginYMid: Boolean = false,
    startExcluded: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val landFlag = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseValue = if (landFlag) alternate.toFloat() else this.toFloat()
    val chosenQualifier = if (landFlag) qualifier else DpQualifier.WIDTH
    val valueType = if (fontScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stampedDesign = spRememberStamp(
        layoutRememberStamp(configuration, ctx),
        density
    )
    return rememberPercentSpPx(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            isOriginXMid,
            CalcType.PERCENT,
            chosenQualifier,
            Inverter.DEFAULT,
            isOriginYMid,
            valueType,
            startExcluded
        ),
        stampedDesign,
        ctx,
        density,
        baseValue,
        configuration,
        chosenQualifier,
        Inverter.DEFAULT,
        fontScale,
        isOriginXMid,
        isOriginYMid,
        startExcluded
    )
}

/**
 * Unlike the other rotate helpers, the baseline is always normal in either orientation and the
 * qualifier is never swapped. The orientation only reaches rememberPercentSp as the match flag,
 * together with the receiver as a fixed TextUnit.
 */
@Composable
@SuppressLint("ComposableNaming")
fun TextUnit.phspRotatePlain(
    normal: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    isOriginXMid: Boolean = false,
    isOriginYMid: Boolean = false,
    startExcluded: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // Whether the current orientation matches [orientation]; forwarded together with the plain receiver value
    val portrait = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseValue = normal.toFloat()
    val valueType = if (fontScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stampedDesign = spRememberStamp(
        layoutRememberStamp(configuration, ctx),
        density
    )
    // The last two positional arguments are the match flag and the receiver. Neither appears in
    // the cache key, which is built only from baseValue, isLandscape, the origin flags, qualifier,
    // inverter, valueType and startExcluded.
    return rememberPercentSp(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            isOriginXMid,
            CalcType.PERCENT,
            qualifier,
            Inverter.DEFAULT,
            isOriginYMid,
            valueType,
            startExcluded
        ),
        stampedDesign,
        ctx,
        density,
        baseValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        fontScale,
        isOriginXMid,
        isOriginYMid,
        startExcluded,
        portrait,
        this
    )
}

/**
 * Pixel form of phspRotatePlain. It builds the same baseline and key with the SP_PX value types,
 * and converts the receiver to pixels before forwarding it.
 */
@Composable
@SuppressLint("ComposableNaming")
fun TextUnit.phspRotatePlainPx(
    normal: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    isOriginXMid: Boolean = false,
    isOriginYMid: Boolean = false,
    startExcluded: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // Whether the current orientation matches [orientation]; forwarded together with the plain receiver value
    val portrait = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseValue = normal.toFloat()
    val valueType = if (fontScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stampedDesign = spRememberStamp(
        layoutRememberStamp(configuration, ctx),
        density
    )
    // The receiver is converted through the current Density, so 12.sp at density 3 with fontScale
    // 1 arrives as 36f. A receiver that is not in sp makes the conversion throw.
    return rememberPercentSpPx(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            isOriginXMid,
            CalcType.PERCENT,
            qualifier,
            Inverter.DEFAULT,
            isOriginYMid,
            valueType,
            startExcluded
        ),
        stampedDesign,
        ctx,
        density,
        baseValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        fontScale,
        isOriginXMid,
        isOriginYMid,
        startExcluded,
        portrait,
        with(density) { this@phspRotatePlainPx.toPx() }
    )
}
