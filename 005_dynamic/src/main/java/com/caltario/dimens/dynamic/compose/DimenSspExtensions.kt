package com.caltario.dimens.dynamic.compose

import android.content.res.Configuration
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ConfigSnapshot
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// Sp and px rotation helpers. They pick a value for the current screen
// orientation and look up its scaled size.

// While the screen is in [orientation], otherValue and the given qualifier are used;
// otherwise the receiver is used with SMALL_WIDTH.
@Composable
fun Number.sspRotatePx(
    otherValue: Number,//对应横竖屏时使用的箱数,（旋转时将otherValue合并进来）
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,//主线qualifier
    orientation: Orientation = Orientation.LANDSCAPE,
    needRound: Boolean = true,
    needFont: Boolean = false,
    forceCalc: Boolean = false,//强制重新计算
    decimal: Float? = null,
): Float {
    // Reading LocalConfiguration.current subscribes this call to configuration changes, so a
    // rotation recomposes it and every orientation test below runs again with the new value.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // True when the current screen orientation matches the requested one
    val withOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Any Orientation value other than these two makes withOther false, so the receiver and
        // SMALL_WIDTH are used; a device reporting Configuration.ORIENTATION_UNDEFINED fails both
        // equality tests in the same way.
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // This flag ignores the requested orientation and only records whether the device is in
    // landscape; with orientation = PORTRAIT on a portrait screen, withOther is true while this
    // flag is false, and it is this flag that fills the landscape slot of the key.
    val isOrientatingSwitch=configuration.orientation ==Configuration.ORIENTATION_LANDSCAPE
    // For 14.sspRotatePx(20) with the default LANDSCAPE orientation, this is 20f on a landscape
    // screen and 14f on a portrait one.
    val value = if (withOther) otherValue.toFloat() else this.toFloat()
    val curQualifier = if (withOther) qualifier else DpQualifier.SMALL_WIDTH
    // needRound only selects between the two SP_PX value types here and is also forwarded as a
    // flag below; nothing in this function rounds the number.
    val valueType =
        if (needRound) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // The key is built from the same number, qualifier, flags and decimal that rememberScaledSpPx
    // receives, with CalcType.SCALED and Inverter.DEFAULT fixed; an input added to the call but
    // not to the key would leave requests that differ only in that input passing identical
    // arguments to buildKey.
    val cacheKey = DimenCache.buildKey(
        value, isOrientatingSwitch, needFont, CalcType.SCALED, curQualifier, Inverter.DEFAULT, forceCalc, valueType, decimal
    )

    // The stamp is derived from the configuration, the context and the density, and is handed over
    // beside the key as its own argument rather than being folded into it.
    val rememberStamp=configuration.layoutRememberStamp(context).spRememberStamp(density)

    // The Float comes straight from rememberScaledSpPx; nothing here clamps, rounds or converts it
    // further.
    return rememberScaledSpPx(
        cacheKey = cacheKey,
        rememberStamp=rememberStamp,
        context=context,
        density=density,
        value = value,
        configuration=configuration,
        qualifier = curQualifier,
        inverter = Inverter.DEFAULT,
        needRound = needRound,
        needFont=needFont,
        forceCalc = forceCalc,
        decimal = decimal
    )
}


/**
 * Scales value when the screen is in orientation and the receiver's number otherwise, and returns
 * the TextUnit from rememberScaledSp. Unlike Number.sspRotatePx, the caller's qualifier is used in
 * both branches, so a non-default qualifier also applies to the receiver's size.
 */
@Composable
fun TextUnit.sspRotate(
    value: Number,//对应横竖屏时使用的箱数,（旋转时将otherValue合并进来）
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,//主线qualifier
    orientation: Orientation = Orientation.LANDSCAPE,
    needRound: Boolean = true,
    needFont: Boolean = false,
    forceCalc: Boolean = false,//强制重新计算
    decimal: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // As in the Number variant, an Orientation outside LANDSCAPE and PORTRAIT always yields false,
    // leaving the receiver in use.
    val withOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Device-landscape flag for the key, computed separately from withOther because the requested
    // orientation may be PORTRAIT.
    val isOrientatingSwitch=configuration.orientation ==Configuration.ORIENTATION_LANDSCAPE
    // this.value reads only the number of the receiver, so 18.sp and 18.em both give 18f; with
    // value = 24 on a landscape screen the number is 24f instead.
    val number = if (withOther) value.toFloat() else this.value
    // The non-px value types are used here because the result is a TextUnit; the px twin below
    // uses the SP_PX types with the same rule.
    val valueType =
        if (needRound) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // qualifier, not a fallback, is keyed here, matching the qualifier passed to rememberScaledSp
    // below; the two must stay identical for the key to describe the computation.
    val cacheKey = DimenCache.buildKey(
        number, isOrientatingSwitch, needFont, CalcType.SCALED, qualifier, Inverter.DEFAULT, forceCalc, valueType, decimal
    )

    // Same stamp construction as in Number.sspRotatePx, so both helpers react to the same
    // configuration, context and density inputs.
    val rememberStamp=configuration.layoutRememberStamp(context).spRememberStamp(density)

    // The call receives every argument by name, so adding a parameter to rememberScaledSp with a
    // default would not shift any of these values.
    return rememberScaledSp(
        cacheKey = cacheKey,
        rememberStamp=rememberStamp,
        context=context,
        density=density,
        value = number,
        configuration=configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        needRound = needRound,
        needFont=needFont,
        forceCalc = forceCalc,
        decimal = decimal
    )
}

/**
 * Same selection as TextUnit.sspRotate, but through the SP_PX value types and rememberScaledSpPx,
 * so a Float comes back. The receiver is never passed to toPx here; only its number is taken when
 * the orientation does not match.
 */
@Composable
fun TextUnit.sspRotatePx(
    value: Number,//对应横竖屏时使用的箱数,（旋转时将otherValue合并进来）
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,//主线qualifier
    orientation: Orientation = Orientation.LANDSCAPE,
    needRound: Boolean = true,
    needFont: Boolean = false,
    forceCalc: Boolean = false,//强制重新计算
    decimal: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Orientation test identical to the other rotation helpers; only a true result switches to
    // value.
    val withOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Landscape flag for the key, independent of which orientation was requested.
    val isOrientatingSwitch=configuration.orientation ==Configuration.ORIENTATION_LANDSCAPE
    // Example: 12.sp.sspRotatePx(16, orientation = PORTRAIT) uses 16f on a portrait screen and 12f
    // on a landscape one.
    val number = if (withOther) value.toFloat() else this.value
    // needRound picks SP_PX_WITH_SCALE when true and SP_PX_NO_SCALE when false.
    val valueType =
        if (needRound) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // The caller's qualifier is keyed in both branches, as in TextUnit.sspRotate, not swapped for
    // SMALL_WIDTH.
    val cacheKey = DimenCache.buildKey(
        number, isOrientatingSwitch, needFont, CalcType.SCALED, qualifier, Inverter.DEFAULT, forceCalc, valueType, decimal
    )

    // Stamp from configuration, context and density, passed next to the key.
    val rememberStamp=configuration.layoutRememberStamp(context).spRememberStamp(density)

    // Named arguments keep the px call aligned with the TextUnit version; only the function and
    // value types differ.
    return rememberScaledSpPx(
        cacheKey = cacheKey,
        rememberStamp=rememberStamp,
        context=context,
        density=density,
        value = number,
        configuration=configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        needRound = needRound,
        needFont=needFont,
        forceCalc = forceCalc,
        decimal = decimal
    )

}

/**
 * Always keys and passes value, never the receiver, as the number, then appends withOther and the
 * receiver as the last two arguments. Because the receiver's size is not part of the key, two
 * calls with different receivers and the same value build the key from identical arguments.
 */
@Composable
fun TextUnit.sspRotatePlain(
    value:Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,//主线qualifier
    orientation: Orientation = Orientation.LANDSCAPE,
    needRound: Boolean = true,
    needFont: Boolean = false,
    forceCalc: Boolean = false,//强制重新计算
    decimal: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // withOther does not choose a number in this variant; it is only forwarded to
    // rememberScaledSp.
    val withOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Device-landscape flag for the key, computed as in the other rotation helpers.
    val isOrientatingSwitch=configuration.orientation ==Configuration.ORIENTATION_LANDSCAPE
    // Example: 14.sp.sspRotatePlain(20) builds its key from 20f on both portrait and landscape
    // screens; only the forwarded withOther flag changes.
    val number = value.toFloat()
    // The SP value types are chosen because the result is a TextUnit.
    val valueType =
        if (needRound) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // The qualifier keyed here is the caller's qualifier in every orientation.
    val cacheKey = DimenCache.buildKey(
        number, isOrientatingSwitch, needFont, CalcType.SCALED, qualifier, Inverter.DEFAULT, forceCalc, valueType, decimal
    )

    // Stamp from configuration, context and density.
    val rememberStamp=configuration.layoutRememberStamp(context).spRememberStamp(density)

    // The receiver is passed as otherUnit with its unit intact; how it is combined with the scaled
    // value is decided inside rememberScaledSp.
    return rememberScaledSp(
        cacheKey = cacheKey,
        rememberStamp=rememberStamp,
        context=context,
        density=density,
        value = number,
        configuration=configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        needRound = needRound,
        needFont=needFont,
        forceCalc = forceCalc,
        decimal = decimal,
        withOther=withOther,
        otherUnit=this
    )
}

/**
 * Px form of sspRotatePlain: value is keyed and passed through rememberScaledSpPx, and the
 * receiver is forwarded already converted to pixels as otherUnit.
 */
@Composable
fun TextUnit.sspRotatePlainPx(
    value:Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,//主线qualifier
    orientation: Orientation = Orientation.LANDSCAPE,
    needRound: Boolean = true,
    needFont: Boolean = false,
    forceCalc: Boolean = false,//强制重新计算
    decimal: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Computed only to be forwarded, not to choose the number.
    val withOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Landscape flag for the key slot.
    val isOrientatingSwitch=configuration.orientation ==Configuration.ORIENTATION_LANDSCAPE
    // value is the number in every orientation, so the key never reflects the receiver.
    val number = value.toFloat()
    // SP_PX value types because a Float is returned.
    val valueType =
        if (needRound) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // Same key layout as the TextUnit Plain version, differing only in valueType.
    val cacheKey = DimenCache.buildKey(
        number, isOrientatingSwitch, needFont, CalcType.SCALED, qualifier, Inverter.DEFAULT, forceCalc, valueType, decimal
    )

    // Stamp from configuration, context and density.
    val rememberStamp=configuration.layoutRememberStamp(context).spRememberStamp(density)

    // withOther and the px receiver are the last two named arguments.
    return rememberScaledSpPx(
        cacheKey = cacheKey,
        rememberStamp=rememberStamp,
        context=context,
        density=density,
        value = number,
        configuration=configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        needRound = needRound,
        needFont=needFont,
        forceCalc = forceCalc,
        decimal = decimal,
        withOther=withOther,
        otherUnit=with(density){
            // toPx runs on every call, before rememberScaledSpPx is entered and whether or not
            // withOther is true; Compose's Density.toPx for a TextUnit accepts only sp and throws
            // IllegalStateException for em or unspecified units. Example: 16.sp at density 2.0 and
            // fontScale 1.0 gives 32f.
            this@sspRotatePlainPx.toPx()
        }
    )

}
/**
 * No scaling and no key: returns otherUnit when the screen matches orientation and the receiver
 * otherwise, units unchanged. Only LocalConfiguration is read, so neither context nor density is
 * involved.
 */
@Composable
fun TextUnit.sspRotatePlain(
    otherUnit: TextUnit,//对应横竖屏时使用的箱数,（旋转时将otherValue合并进来）
    orientation: Orientation = Orientation.LANDSCAPE,
): TextUnit {
    val configuration = LocalConfiguration.current

    // Any other Orientation value returns the receiver.
    val withOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Example: 14.sp.sspRotatePlain(18.sp) returns 18.sp on a landscape screen and 14.sp on a
    // portrait one with the default orientation.
    return if(withOther) otherUnit else this
}
/**
 * Selects like the TextUnit overload above and converts only the chosen unit to pixels with the
 * current density.
 */
@Composable
fun TextUnit.sspRotatePlainPx(
    otherUnit: TextUnit,//对应横竖屏时使用的箱数,（旋转时将otherValue合并进来）
    orientation: Orientation = Orientation.LANDSCAPE,
): Float {
    val configuration = LocalConfiguration.current
    // Density is needed only for the final toPx conversion.
    val density=LocalDensity.current

    // Same orientation rule as the TextUnit overload.
    val withOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Only the chosen TextUnit goes through toPx, so an em receiver throws only when it is chosen;
    // with 14.sp and 18.sp at density 3.0 and fontScale 1.0 the result is 54f in landscape and 42f
    // in portrait.
    return if(withOther) with(density){otherUnit.toPx()} else with(density){this@sspRotatePlainPx.toPx()}
}

// Like Number.sspRotatePx, but falls back to the HEIGHT qualifier.
@Composable
fun Number.hspRotatePx(
    otherValue: Number,//对应横竖屏时使用的箱数,（旋转时将otherValue合并进来）
    qualifier: DpQualifier = DpQualifier.HEIGHT,//主线qualifier
    orientation: Orientation = Orientation.LANDSCAPE,
    needRound: Boolean = true,
    needFont: Boolean = false,
    forceCalc: Boolean = false,//强制重新计算
    decimal: Float? = null,
): Float {

    // Height-based twin of Number.sspRotatePx; the qualifier default and the fallback are both
    // HEIGHT, so with defaults only the number switches between orientations.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // An Orientation outside the two handled values gives false, so the receiver and HEIGHT are
    // used.
    val withOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Device-landscape flag for the key, independent of the requested orientation.
    val isOrientatingSwitch=configuration.orientation ==Configuration.ORIENTATION_LANDSCAPE
    // The receiver goes through toFloat, so 30, 30L and 30.0 all give 30f.
    val value = if (withOther) otherValue.toFloat() else this.toFloat()
    // Example: 30.hspRotatePx(40, qualifier = DpQualifier.WIDTH) scales 40f against WIDTH in
    // landscape and 30f against HEIGHT in portrait.
    val curQualifier = if (withOther) qualifier else DpQualifier.HEIGHT
    // needRound maps to SP_PX_WITH_SCALE or SP_PX_NO_SCALE.
    val valueType =
        if (needRound) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // curQualifier, not qualifier, is keyed so the key reflects the HEIGHT fallback when the
    // orientation does not match.
    val cacheKey = DimenCache.buildKey(
        value, isOrientatingSwitch, needFont, CalcType.SCALED, curQualifier, Inverter.DEFAULT, forceCalc, valueType, decimal
    )

    // Stamp from configuration, context and density.
    val rememberStamp=configuration.layoutRememberStamp(context).spRememberStamp(density)

    // curQualifier is passed here too, matching the key.
    return rememberScaledSpPx(
        cacheKey = cacheKey,
        rememberStamp=rememberStamp,
        context=context,
        density=density,
        value = value,
        configuration=configuration,
        qualifier = curQualifier,
        inverter = Inverter.DEFAULT,
        needRound = needRound,
        needFont=needFont,
        forceCalc = forceCalc,
        decimal = decimal
    )
}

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
    // Same orientation test as the ssp helpers with different parameter names: calc picks the
    // value type, while dynamic, heightLimited and offset fill the third, seventh and ninth slots
    // of the key and the matching positional slots of rememberScaledSp.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Any other Orientation value keeps the receiver.
    val useOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The qualifier stays the caller's in both branches here; 12.sp.wspRotate(16) uses 16f on a
    // landscape screen and 12f on a portrait one.
    val usedValue = if (useOther) other.toFloat() else this.value
    // calc only chooses between SP_WITH_SCALE and SP_NO_SCALE here and is forwarded as a flag as
    // well.
    val type = if (calc) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    // heightW is simply the device-landscape flag and fills the key's landscape slot regardless of
    // orientation.
    val heightW = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // CalcType.SCALED and Inverter.DEFAULT are fixed, as in the other scaled helpers; they are
    // held in locals so the key and the call receive the same objects.
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    // After the named calcType, qualifier and inverter, the remaining arguments are positional, so
    // their order must match buildKey's parameter order.
    val key = DimenCache.buildKey(
        usedValue,
        heightW,
        dynamic,
        calcType = calcType,
        qualifier = qualifier,
        inverter = inverter,
        heightLimited,
        type,
        offset
    )
    // The stamp is the second, positional argument; calc, dynamic, heightLimited and offset follow
    // inverter positionally in the same order they took in the key.
    return rememberScaledSp(
        cacheKey = key,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = usedValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = inverter,
        calc,
        dynamic,
        heightLimited,
        offset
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
    // Number receiver: it goes through toFloat, so 12, 12L and 12.0 all give 12f when the
    // orientation does not match.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Only LANDSCAPE and PORTRAIT can make useOther true.
    val useOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The number used for the key and the computation.
    val usedValue = if (useOther) other.toFloat() else this.toFloat()
    // Example: 12.wspRotatePx(16, qualifier = DpQualifier.SMALL_WIDTH) scales 16f against
    // SMALL_WIDTH on a landscape screen and 12f against WIDTH on a portrait one.
    val actualQualifier = if (useOther) qualifier else DpQualifier.WIDTH
    // The px value types are used because a Float is returned.
    val type = if (calc) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    // Landscape flag for the key, separate from useOther.
    val heightW = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    // actualQualifier is keyed so the WIDTH fallback is reflected in the key.
    val key = DimenCache.buildKey(
        usedValue,
        heightW,
        dynamic,
        calcType = calcType,
        qualifier = actualQualifier,
        inverter = inverter,
        heightLimited,
        type,
        offset
    )
    // actualQualifier also goes to the computation, keeping it in step with the key.
    return rememberScaledSpPx(
        cacheKey = key,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = usedValue,
        configuration = configuration,
        qualifier = actualQualifier,
        inverter = inverter,
        calc,
        dynamic,
        heightLimited,
        offset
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
    // Height-oriented rotation helper returning a TextUnit; the qualifier defaults to HEIGHT and
    // is used in both branches.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Same orientation rule as the other rotation helpers.
    val useOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 14.sp.hspRotate(18, orientation = PORTRAIT) uses 18f on a portrait screen and 14f
    // on a landscape one, both against the same qualifier.
    val usedValue = if (useOther) other.toFloat() else this.value
    // calc picks the SP value type for a TextUnit result.
    val type = if (calc) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    // heightW only records device landscape for the key.
    val heightW = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    // Positional tail after the named arguments must follow buildKey's parameter order.
    val key = DimenCache.buildKey(
        usedValue,
        heightW,
        dynamic,
        calcType = calcType,
        qualifier = qualifier,
        inverter = inverter,
        heightLimited,
        type,
        offset
    )
    // Positional calc, dynamic, heightLimited and offset follow the named inverter in the same
    // order as in the key.
    return rememberScaledSp(
        cacheKey = key,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = usedValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = inverter,
        calc,
        dynamic,
        heightLimited,
        offset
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
    // Plain height variant: other is keyed and passed in every orientation, and the orientation
    // result travels only as a forwarded flag.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // useOther goes to rememberScaledSp as the thirteenth argument, just before the receiver.
    val useOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 14.sp.hspRotatePlain(18) builds its key from 18f on both screens; only the
    // forwarded flag changes, true on a landscape screen with the default orientation.
    val usedValue = other.toFloat()
    // SP value types because a TextUnit is returned.
    val type = if (calc) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    // Device-landscape flag for the key.
    val heightW = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    // The receiver's size is not part of this key.
    val key = DimenCache.buildKey(
        usedValue,
        heightW,
        dynamic,
        calcType = calcType,
        qualifier = qualifier,
        inverter = inverter,
        heightLimited,
        type,
        offset
    )
    // The receiver is passed with its unit as the last argument.
    return rememberScaledSp(
        cacheKey = key,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = usedValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = inverter,
        calc,
        dynamic,
        heightLimited,
        offset,
        useOther,
        this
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
    // Px form of hspRotatePlain: other is keyed and passed, and the receiver is forwarded in
    // pixels.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // useOther is forwarded only.
    val useOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 14.sp.hspRotatePlainPx(18) keys 18f in every orientation.
    val usedValue = other.toFloat()
    // SP_PX value types because a Float is returned.
    val type = if (calc) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    // Landscape flag for the key slot.
    val heightW = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    // Same key layout as hspRotatePlain except for valueType.
    val key = DimenCache.buildKey(
        usedValue,
        heightW,
        dynamic,
        calcType = calcType,
        qualifier = qualifier,
        inverter = inverter,
        heightLimited,
        type,
        offset
    )
    // density.run converts the receiver on every call before rememberScaledSpPx is entered;
    // Density.toPx throws for a non-sp TextUnit such as an em size, even when useOther is true.
    return rememberScaledSpPx(
        cacheKey = key,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = usedValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = inverter,
        calc,
        dynamic,
        heightLimited,
        offset,
        useOther,
        density.run { this@hspRotatePlainPx.toPx() }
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
    // Px twin of TextUnit.hspRotate; the receiver's number, not its px value, is used when the
    // orientation does not match.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Only a matching LANDSCAPE or PORTRAIT request switches to other.
    val useOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 14.sp.hspRotatePx(18) uses 18f on a landscape screen and 14f on a portrait one,
    // both against the caller's qualifier.
    val usedValue = if (useOther) other.toFloat() else this.value
    // SP_PX value types for a Float result.
    val type = if (calc) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    // Landscape flag for the key, independent of useOther.
    val heightW = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.SCALED
    val inverter = Inverter.DEFAULT
    // Positional tail follows buildKey's order after the named arguments.
    val key = DimenCache.buildKey(
        usedValue,
        heightW,
        dynamic,
        calcType = calcType,
        qualifier = qualifier,
        inverter = inverter,
        heightLimited,
        type,
        offset
    )
    // Same positional order of calc, dynamic, heightLimited and offset as in the key.
    return rememberScaledSpPx(
        cacheKey = key,
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = usedValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = inverter,
        calc,
        dynamic,
        heightLimited,
        offset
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
    // Returns one of two TextUnits without scaling; only the configuration's orientation is read.
    val config = LocalConfiguration.current
    val useOther = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 14.sp.hspRotatePlain(20.sp) returns 20.sp in landscape and 14.sp in portrait; any
    // other Orientation argument always returns the receiver.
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
    // Converts only the chosen TextUnit to pixels at the current density.
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    // Same orientation rule as the TextUnit overload.
    val useOther = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: at density 2.0 and fontScale 1.0, 14.sp with other = 20.sp gives 40f in landscape
    // and 28f in portrait; toPx throws only if the chosen unit is not sp.
    return if (useOther) density.run { other.toPx() }
    else density.run { this@hspRotatePlainPx.toPx() }
}

/**
 * Compose 专用：只在 Composable 中调用
 */
@Composable
fun TextUnit.sspModePlain(
    number: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    scale: Boolean = true,
    landscapeQualifier: Boolean = false,
    reverseValue: Boolean = false,
    customScale: Float? = null
): TextUnit {
    // The mode test comes from getCurrentUiModeType(), not from config.uiMode; config is still
    // needed for orientation, the key and the computation.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // isAlt is true only when the current type equals mode exactly; it is forwarded rather than
    // used to choose the number.
    val isAlt = getCurrentUiModeType() == mode
    // A null qualifier falls back to SMALL_WIDTH, and the same resolved qualifier goes into the
    // key and the call.
    val resolvedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // Always number, never the receiver: 14.sp.sspModePlain(16, mode) builds its key from 16f in
    // every mode.
    val value = number.toFloat()

    // scale picks the SP value type and is forwarded as a flag too.
    val valueType = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // isLandscape fills the key's landscape slot; landscapeQualifier is a separate caller flag
    // placed third in the key and in the flag list, not derived from the orientation.
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE

    // reverseValue fills the seventh slot and customScale the ninth, mirroring their positions in
    // the call below.
    val key = DimenCache.buildKey(
        value, isLandscape, landscapeQualifier,
        DimenCache.CalcType.SCALED, resolvedQualifier, Inverter.DEFAULT,
        reverseValue, valueType, customScale
    )

    // The receiver is handed over as the value for the matching mode.
    return rememberScaledSp(
        key,
        layoutRememberStamp(config, context).spRememberStamp(density),
        context,
        density,
        value,
        config,
        resolvedQualifier,
        Inverter.DEFAULT,
        scale,
        landscapeQualifier,
        reverseValue,
        customScale,
        isAlt,
        this
    )
}

/**
 * Px form of sspModePlain: number is keyed and passed through rememberScaledSpPx, with isAlt and
 * the receiver in pixels appended.
 */
@Composable
fun TextUnit.sspModePlainPx(
    number: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    scale: Boolean = true,
    landscapeQualifier: Boolean = false,
    reverseValue: Boolean = false,
    customScale: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // Exact equality with mode; forwarded only.
    val isAlt = getCurrentUiModeType() == mode
    val resolvedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // number is the keyed value in every mode.
    val value = number.toFloat()

    // SP_PX value types for a Float result.
    val valueType = if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Same slot order as sspModePlain: landscapeQualifier third, reverseValue seventh, customScale
    // ninth.
    val key = DimenCache.buildKey(
        value, isLandscape, landscapeQualifier,
        DimenCache.CalcType.SCALED, resolvedQualifier, Inverter.DEFAULT,
        reverseValue, valueType, customScale
    )

    // The receiver is converted with the current density before the call, whatever isAlt is, so an
    // em receiver throws here.
    return rememberScaledSpPx(
        key,
        layoutRememberStamp(config, context).spRememberStamp(density),
        context,
        density,
        value,
        config,
        resolvedQualifier,
        Inverter.DEFAULT,
        scale,
        landscapeQualifier,
        reverseValue,
        customScale,
        isAlt,
        with(density) { this@sspModePlainPx.toPx() }
    )
}

/**
 * Returns altSize when getCurrentUiModeType() equals mode and the receiver otherwise, units
 * unchanged; no composition local is read in this overload.
 */
@Composable
fun TextUnit.sspModePlain(
    altSize: TextUnit,
    mode: UiModeType
): TextUnit {
    // The flag is true for whichever mode is passed, not only one particular mode;
    // 14.sp.sspModePlain(16.sp, mode) gives 16.sp while the current type equals mode.
    val isNight = getCurrentUiModeType() == mode
    return if (isNight) altSize else this
}

/**
 * Picks between two TextUnits by UI mode and converts only the chosen one to pixels.
 */
@Composable
fun TextUnit.sspModePlainPx(
    altSize: TextUnit,
    mode: UiModeType
): Float {
    // Density is needed only for the conversion.
    val density = LocalDensity.current
    // Same exact-equality mode test as the TextUnit overload.
    val isNight = getCurrentUiModeType() == mode
    // Example: at density 2.0 and fontScale 1.0, 14.sp with altSize 18.sp gives 36f in the
    // matching mode and 28f otherwise.
    return if (isNight) with(density) { altSize.toPx() }
    else with(density) { this@sspModePlainPx.toPx() }
}

/**
 * Chooses altNumber in the matching UI mode and the receiver otherwise, then scales it as px. A
 * custom qualifier applies only together with altNumber; the receiver is always scaled against
 * HEIGHT.
 */
@Composable
fun Number.hspModePx(
    altNumber: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    scale: Boolean = true,
    landscapeQualifier: Boolean = false,
    reverseValue: Boolean = false,
    customScale: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // Exact match of the current type with mode.
    val isAlt = getCurrentUiModeType() == mode
    // The given qualifier only applies in the matching mode; otherwise HEIGHT is used.
    val resolvedQualifier = if (isAlt) qualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    // Example: 20.hspModePx(24, mode, qualifier = DpQualifier.WIDTH) scales 24f against WIDTH in
    // the matching mode and 20f against HEIGHT otherwise.
    val value = if (isAlt) altNumber.toFloat() else this.toFloat()

    // scale picks SP_PX_WITH_SCALE or SP_PX_NO_SCALE.
    val valueType = if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // Landscape flag for the key.
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE

    // resolvedQualifier, not qualifier, is keyed, so a null or unmatched case is recorded as
    // HEIGHT.
    val key = DimenCache.buildKey(
        value, isLandscape, landscapeQualifier,
        DimenCache.CalcType.SCALED, resolvedQualifier, Inverter.DEFAULT,
        reverseValue, valueType, customScale
    )

    // Same value and qualifier as the key; the trailing flags follow in key order.
    return rememberScaledSpPx(
        key,
        layoutRememberStamp(config, context).spRememberStamp(density),
        context,
        density,
        value,
        config,
        resolvedQualifier,
        Inverter.DEFAULT,
        scale,
        landscapeQualifier,
        reverseValue,
        customScale
    )
}

/**
 * TextUnit height variant selected by UI mode. Unlike Number.hspModePx, qualifier or HEIGHT
 * applies in both modes, so a custom qualifier also scales the receiver's number.
 */
@Composable
fun TextUnit.hspMode(
    altNumber: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    scale: Boolean = true,
    landscapeQualifier: Boolean = false,
    reverseValue: Boolean = false,
    customScale: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // Exact equality with mode.
    val isAlt = getCurrentUiModeType() == mode
    // Example: 14.sp.hspMode(18, mode) uses 18f in the matching mode and 14f otherwise; only the
    // receiver's number is read, not its unit.
    val value = if (isAlt) altNumber.toFloat() else this.value
    // A null qualifier becomes HEIGHT regardless of isAlt.
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT

    // SP value types for a TextUnit result.
    val valueType = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // Landscape flag for the key.
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Positional slots: landscapeQualifier third, reverseValue seventh, customScale ninth.
    val key = DimenCache.buildKey(
        value, isLandscape, landscapeQualifier,
        DimenCache.CalcType.SCALED, resolvedQualifier, Inverter.DEFAULT,
        reverseValue, valueType, customScale
    )

    // The trailing flags follow in the same order as in the key.
    return rememberScaledSp(
        key,
        layoutRememberStamp(config, context).spRememberStamp(density),
        context,
        density,
        value,
        config,
        resolvedQualifier,
        Inverter.DEFAULT,
        scale,
        landscapeQualifier,
        reverseValue,
        customScale
    )
}

/**
 * Px twin of TextUnit.hspMode: same selection and qualifier rule, with SP_PX value types and a
 * Float result.
 */
@Composable
fun TextUnit.hspModePx(
    altNumber: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    scale: Boolean = true,
    landscapeQualifier: Boolean = false,
    reverseValue: Boolean = false,
    customScale: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // Exact equality with mode.
    val isAlt = getCurrentUiModeType() == mode
    // Example: 14.sp.hspModePx(18, mode) uses 18f in the matching mode and 14f otherwise.
    val value = if (isAlt) altNumber.toFloat() else this.value
    // qualifier or HEIGHT in both modes.
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT

    // SP_PX value types for a Float result.
    val valueType = if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // Landscape flag for the key.
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Same key layout as hspMode except for valueType.
    val key = DimenCache.buildKey(
        value, isLandscape, landscapeQualifier,
        DimenCache.CalcType.SCALED, resolvedQualifier, Inverter.DEFAULT,
        reverseValue, valueType, customScale
    )

    // Same argument order as the key.
    return rememberScaledSpPx(
        key,
        layoutRememberStamp(config, context).spRememberStamp(density),
        context,
        density,
        value,
        config,
        resolvedQualifier,
        Inverter.DEFAULT,
        scale,
        landscapeQualifier,
        reverseValue,
        customScale
    )
}

/**
 * Plain height variant selected by UI mode: number is keyed and passed in every mode, and the
 * match flag and the receiver are appended.
 */
@Composable
fun TextUnit.hspModePlain(
    number: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    scale: Boolean = true,
    landscapeQualifier: Boolean = false,
    reverseValue: Boolean = false,
    customScale: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // Held in its own local before the comparison; only the comparison result is used.
    val currentModeType = getCurrentUiModeType()
    // Forwarded only; it does not choose the number.
    val isAlt = currentModeType == mode

    // A null qualifier becomes HEIGHT.
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    // Example: 14.sp.hspModePlain(18, mode) keys 18f whether or not the mode matches.
    val value = number.toFloat()

    // SP value types for a TextUnit result.
    val valueType = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // Landscape flag for the key.
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The receiver is not part of this key.
    val key = DimenCache.buildKey(
        value, isLandscape, landscapeQualifier,
        DimenCache.CalcType.SCALED, resolvedQualifier, Inverter.DEFAULT,
        reverseValue, valueType, customScale
    )

    // isAlt and the receiver with its unit are the last two arguments.
    return rememberScaledSp(
        key,
        layoutRememberStamp(config, context).spRememberStamp(density),
        context,
        density,
        value,
        config,
        resolvedQualifier,
        Inverter.DEFAULT,
        scale,
        landscapeQualifier,
        reverseValue,
        customScale,
        isAlt,
        this
    )
}

/**
 * Px form of hspModePlain: number is keyed and passed through rememberScaledSpPx, and the receiver
 * is appended in pixels.
 */
@Composable
fun TextUnit.hspModePlainPx(
    number: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    scale: Boolean = true,
    landscapeQualifier: Boolean = false,
    reverseValue: Boolean = false,
    customScale: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentModeType = getCurrentUiModeType()
    // Forwarded only.
    val isAlt = currentModeType == mode

    // A null qualifier becomes HEIGHT.
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    // number is the keyed value in every mode.
    val value = number.toFloat()

    // SP_PX value types for a Float result.
    val valueType = if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Same key layout as hspModePlain except for valueType.
    val key = DimenCache.buildKey(
        value, isLandscape, landscapeQualifier,
        DimenCache.CalcType.SCALED, resolvedQualifier, Inverter.DEFAULT,
        reverseValue, valueType, customScale
    )

    // The receiver is converted at the current density on every call; Density.toPx throws for a
    // non-sp unit.
    return rememberScaledSpPx(
        key,
        layoutRememberStamp(config, context).spRememberStamp(density),
        context,
        density,
        value,
        config,
        resolvedQualifier,
        Inverter.DEFAULT,
        scale,
        landscapeQualifier,
        reverseValue,
        customScale,
        isAlt,
        with(density) { this@hspModePlainPx.toPx() }
    )
}

/**
 * Returns altSize in the matching UI mode and the receiver otherwise, with no scaling and no
 * composition locals.
 */
@Composable
fun TextUnit.hspModePlain(
    altSize: TextUnit,
    mode: UiModeType
): TextUnit {
    // Example: 14.sp.hspModePlain(16.sp, mode) gives 16.sp while the current type equals mode.
    val isNight = getCurrentUiModeType() == mode
    return if (isNight) altSize else this
}

/**
 * Lint requires callers to run on API 21 or higher because of this annotation; the body picks
 * modeHs in the matching mode and converts the chosen unit to pixels.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
@Composable
fun TextUnit.hspModePlainPx(
    modeHs: TextUnit,
    mode: UiModeType
): Float {
    // Density is needed only for the conversion.
    val density = LocalDensity.current
    // The current type is compared with mode for exact equality.
    val type = getCurrentUiModeType()
    // Only the chosen unit is converted; at density 2.0 and fontScale 1.0, 16.sp gives 32f.
    return if (type == mode) with(density) { modeHs.toPx() } else with(density) { this@hspModePlainPx.toPx() }
}

/** 单位 sp，按 mode 选择 [modeWs] 后对 toFloat 缩放，返回 Px；不在该 mode 时固定使用 WIDTH */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
@Composable
fun Number.wspModePx(
    modeWs: Number,
    mode: UiModeType,
    byDefault: DpQualifier? = null,
    isScale: Boolean = true,
    isHalfScale: Boolean = false,
    isNegativeScale: Boolean = false,
    baseScreenDp: Float? = null,
): Float {

    // Needs all three composition locals for the key, the stamp and the computation.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // The current UI mode type.
    val type = getCurrentUiModeType()
    // Exact match with mode.
    val isMode = type == mode
    // Example: 12.wspModePx(16, mode) uses 16f in the matching mode and 12f otherwise.
    val float = if (isMode) modeWs.toFloat() else this.toFloat()
    // byDefault applies only in the matching mode; a null byDefault or a non-matching mode gives
    // WIDTH, so the receiver is always scaled against WIDTH.
    val safeByDefault = if (isMode) byDefault ?: DpQualifier.WIDTH else DpQualifier.WIDTH

    // isScale picks SP_PX_WITH_SCALE or SP_PX_NO_SCALE.
    val valueType = if (isScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    // Landscape flag for the key.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The stamp is computed before the key here; both read only values already taken from the
    // composition locals, so their order has no effect.
    val spRememberStamp = spRememberStamp(layoutRememberStamp(configuration, context = context), density)

    // Positional slots: isHalfScale third, isNegativeScale seventh, baseScreenDp ninth, matching
    // the flag order in the call below.
    val key = DimenCache.buildKey(
        float,
        isLandscape = isLandscape,
        isHalfScale,
        calcType = DimenCache.CalcType.SCALED,
        safeByDefault,
        inverter = Inverter.DEFAULT,
        isNegativeScale,
        valueType = valueType,
        baseScreenDp
    )

    // float and safeByDefault are the same values that went into the key.
    return rememberScaledSpPx(
        key,
        rememberStamp = spRememberStamp,
        context = context,
        density = density,
        float,
        configuration = configuration,
        safeByDefault,
        inverter = Inverter.DEFAULT,
        isScale,
        isHalfScale,
        isNegativeScale,
        baseScreenDp,
    )
}

/**
 * Lint requires API 21 at call sites; returns modeWs in the matching UI mode and the receiver
 * otherwise, with no scaling.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
@Composable
fun TextUnit.wspModePlain(
    modeWs: TextUnit,
    mode: UiModeType
): TextUnit {

    // Only the current UI mode type is needed.
    val type = getCurrentUiModeType()
    // Example: 14.sp.wspModePlain(18.sp, mode) gives 18.sp while the current type equals mode.
    return if (type == mode) modeWs else this
}

/**
 * Lint requires API 21 at call sites; picks modeWs or the receiver by UI mode and converts only
 * the chosen unit to pixels.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
@Composable
fun TextUnit.wspModePlainPx(
    modeWs: TextUnit,
    mode: UiModeType
): Float {
    // Density is needed only for the conversion.
    val density = LocalDensity.current
    // The current UI mode type.
    val type = getCurrentUiModeType()
    // At density 3.0 and fontScale 1.0, a chosen 10.sp gives 30f; a non-sp chosen unit makes toPx
    // throw.
    return if (type == mode) with(density) { modeWs.toPx() } else with(density) { this@wspModePlainPx.toPx() }
}

/** 单位 sp，处于 mode 时直接返回自身，否则对 [elseWs] 缩放，返回 TextUnit */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
@Composable
fun TextUnit.wspModePlain(
    elseWs: Number,
    mode: UiModeType,
    byDefault: DpQualifier? = null,
    isScale: Boolean = true,
    isHalfScale: Boolean = false,
    isNegativeScale: Boolean = false,
    baseScreenDp: Float? = null,
): TextUnit {

    // Needs all three composition locals for the key, the stamp and the computation.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // The current UI mode type.
    val type = getCurrentUiModeType()
    // isPlainSp is forwarded with the receiver; it does not choose the number.
    val isPlainSp = type == mode
    // byDefault or WIDTH applies in every mode.
    val safeByDefault = byDefault ?: DpQualifier.WIDTH
    // elseWs is keyed and passed in every mode; 16 gives 16f whether or not the mode matches.
    val float = elseWs.toFloat()

    // SP value types for a TextUnit result.
    val valueType = if (isScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    // Landscape flag for the key.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Stamp from configuration, context and density.
    val spRememberStamp = spRememberStamp(layoutRememberStamp(configuration, context = context), density)

    // Positional slots as in Number.wspModePx: isHalfScale third, isNegativeScale seventh,
    // baseScreenDp ninth.
    val key = DimenCache.buildKey(
        float,
        isLandscape = isLandscape,
        isHalfScale,
        calcType = DimenCache.CalcType.SCALED,
        safeByDefault,
        inverter = Inverter.DEFAULT,
        isNegativeScale,
        valueType = valueType,
        baseScreenDp
    )

    // isPlainSp and the receiver with its unit are the last two arguments.
    return rememberScaledSp(
        key,
        rememberStamp = spRememberStamp,
        context = context,
        density = density,
        float,
        configuration = configuration,
        safeByDefault,
        inverter = Inverter.DEFAULT,
        isScale,
        isHalfScale,
        isNegativeScale,
        baseScreenDp,
        isPlainSp,
        this,
    )
}

/** 单位 sp，处于 mode 时直接返回自身的 Px，否则对 [elseWs] 缩放，返回 Px */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
@Composable
fun TextUnit.wspModePlainPx(
    elseWs: Number,
    mode: UiModeType,
    byDefault: DpQualifier? = null,
    isScale: Boolean = true,
    isHalfScale: Boolean = false,
    isNegativeScale: Boolean = false,
    baseScreenDp: Float? = null,
): Float {

    // Needs all three composition locals; the receiver is also converted with density.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // The current UI mode type.
    val type = getCurrentUiModeType()
    // Forwarded only.
    val isPlainSp = type == mode
    // byDefault or WIDTH in every mode.
    val safeByDefault = byDefault ?: DpQualifier.WIDTH
    // elseWs is the keyed number in every mode.
    val float = elseWs.toFloat()

    // SP_PX value types for a Float result.
    val valueType = if (isScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    // Landscape flag for the key.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Stamp from configuration, context and density.
    val spRememberStamp = spRememberStamp(layoutRememberStamp(configuration, context = context), density)

    // Same key layout as the TextUnit form except for valueType.
    val key = DimenCache.buildKey(
        float,
        isLandscape = isLandscape,
        isHalfScale,
        calcType = DimenCache.CalcType.SCALED,
        safeByDefault,
        inverter = Inverter.DEFAULT,
        isNegativeScale,
        valueType = valueType,
        baseScreenDp
    )

    // The receiver is converted to pixels on every call, before the remember call and regardless
    // of isPlainSp; toPx throws for a non-sp receiver.
    return rememberScaledSpPx(
        key,
        rememberStamp = spRememberStamp,
        context = context,
        density = density,
        float,
        configuration = configuration,
        safeByDefault,
        inverter = Inverter.DEFAULT,
        isScale,
        isHalfScale,
        isNegativeScale,
        baseScreenDp,
        isPlainSp,
        with(density) { this@wspModePlainPx.toPx() },
    )
}

/** 单位 sp，按 mode 选择 [modeWs] 后对 toFloat 缩放，返回 Px */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
@Composable
fun TextUnit.wspModePx(
    modeWs: Number,
    mode: UiModeType,
    byDefault: DpQualifier? = null,
    isScale: Boolean = true,
    isHalfScale: Boolean = false,
    isNegativeScale: Boolean = false,
    baseScreenDp: Float? = null,
): Float {

    // Needs all three composition locals.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // The current UI mode type.
    val type = getCurrentUiModeType()
    // Example: 14.sp.wspModePx(18, mode) uses 18f in the matching mode and 14f otherwise; only the
    // receiver's number is read.
    val float = if (type == mode) modeWs.toFloat() else this.value
    // byDefault or WIDTH in both modes, so a custom byDefault also applies to the receiver's
    // number.
    val safeByDefault = byDefault ?: DpQualifier.WIDTH

    // SP_PX value types for a Float result.
    val valueType = if (isScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    // Landscape flag for the key.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Stamp from configuration, context and density.
    val spRememberStamp = spRememberStamp(layoutRememberStamp(configuration, context = context), density)

    // Positional slots: isHalfScale third, isNegativeScale seventh, baseScreenDp ninth.
    val key = DimenCache.buildKey(
        float,
        isLandscape = isLandscape,
        isHalfScale,
        calcType = DimenCache.CalcType.SCALED,
        safeByDefault,
        inverter = Inverter.DEFAULT,
        isNegativeScale,
        valueType = valueType,
        baseScreenDp
    )

    // Same number and qualifier as in the key.
    return rememberScaledSpPx(
        key,
        rememberStamp = spRememberStamp,
        context = context,
        density = density,
        float,
        configuration = configuration,
        safeByDefault,
        inverter = Inverter.DEFAULT,
        isScale,
        isHalfScale,
        isNegativeScale,
        baseScreenDp,
    )
}

/** 单位 sp，按 mode 选择 [modeWs] 后对 toFloat 缩放，返回 TextUnit */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
@Composable
fun TextUnit.wspMode(
    modeWs: Number,
    mode: UiModeType,
    byDefault: DpQualifier? = null,
    isScale: Boolean = true,
    isHalfScale: Boolean = false,
    isNegativeScale: Boolean = false,
    baseScreenDp: Float? = null,
): TextUnit {
    // TextUnit counterpart of TextUnit.wspModePx with SP value types; it reads the same three
    // composition locals.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // The current UI mode type.
    val type = getCurrentUiModeType()
    // Example: 14.sp.wspMode(18, mode) uses 18f in the matching mode and 14f otherwise.
    val float = if (type == mode) modeWs.toFloat() else this.value
    // byDefault or WIDTH in both modes.
    val safeByDefault = byDefault ?: DpQualifier.WIDTH

    // isScale picks SP_WITH_SCALE or SP_NO_SCALE.
    val valueType = if (isScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    // Landscape flag for the key.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Stamp from configuration, context and density.
    val spRememberStamp = spRememberStamp(layoutRememberStamp(configuration, context = context), density)

    // Same key layout as wspModePx except for valueType.
    val key = DimenCache.buildKey(
        float,
        isLandscape = isLandscape,
        isHalfScale,
        calcType = DimenCache.CalcType.SCALED,
        safeByDefault,
        inverter = Inverter.DEFAULT,
        isNegativeScale,
        valueType = valueType,
        baseScreenDp
    )

    // Same number and qualifier as in the key.
    return rememberScaledSp(
        key,
        rememberStamp = spRememberStamp,
        context = context,
        density = density,
        float,
        configuration = configuration,
        safeByDefault,
        inverter = Inverter.DEFAULT,
        isScale,
        isHalfScale,
        isNegativeScale,
        baseScreenDp,
    )
}

// ==================== sspQualifier（满足条件时取参数值，否则取自身） ====================

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
@Composable
fun Number.sspQualifier(
    qualifiedSsp: Number,
    qualifier: DpQualifier,
    minValue: Number,
    byDefault: DpQualifier? = null,
    isScale: Boolean = true,
    isHalfScale: Boolean = false,
    isNegativeScale: Boolean = false,
    baseScreenDp: Float? = null,
): TextUnit {

    // Lint requires API 21 at call sites. Needs all three composition locals for the threshold
    // test, the key and the computation.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // The current value that getQualifierValue reports for qualifier, compared below as a Float.
    val qualifierValue = getQualifierValue(qualifier, configuration)

    // The test is >=, so reaching the minimum counts: a qualifier value of 600 with minValue 600
    // meets it, and 599 does not.
    val meets = qualifierValue >= minValue.toFloat()
    // Example: 14.sspQualifier(18, qualifier, 600) uses 18f when the qualifier value is 600 or
    // more and 14f below it.
    val float = if (meets) qualifiedSsp.toFloat() else this.toFloat()
    // byDefault applies only when the threshold is met; a null byDefault or an unmet threshold
    // gives SMALL_WIDTH.
    val safeByDefault = if (meets && byDefault != null) byDefault else DpQualifier.SMALL_WIDTH

    // SP value types for a TextUnit result.
    val type = if (isScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    // Landscape flag for the key.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Stamp from configuration, context and density.
    val spRememberStamp = spRememberStamp(layoutRememberStamp(configuration, context = context), density)

    // Positional slots: isHalfScale third, isNegativeScale seventh, baseScreenDp ninth.
    val key = DimenCache.buildKey(
        float,
        isLandscape = isLandscape,
        isHalfScale,
        calcType = DimenCache.CalcType.SCALED,
        safeByDefault,
        inverter = Inverter.DEFAULT,
        isNegativeScale,
        valueType = type,
        baseScreenDp
    )

    // Same number and qualifier as in the key.
    return rememberScaledSp(
        key,
        rememberStamp = spRememberStamp,
        context = context,
        density = density,
        float,
        configuration = configuration,
        safeByDefault,
        inverter = Inverter.DEFAULT,
        isScale,
        isHalfScale,
        isNegativeScale,
        baseScreenDp,
    )
}

// Composable helpers that resolve scaled sp and px sizes for a qualifier,
// in height and width variants, both with and without a plain value and in
// their px forms.
@Composable
fun TextUnit.hspQualifier(
    logicValue: Number,
    baseQualifier: DpQualifier,
    baseQualifierBaseline: Number,
    scaleQualifier: DpQualifier? = null,
    preferScaleSp: Boolean = true,
    fixScale: Boolean = false,
    isCenter: Boolean = false,
    optionalRatio: Float? = null
): TextUnit {
    // Needs all three composition locals for the threshold test, the key and the computation.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Takes logicValue when baseQualifier's value reaches baseQualifierBaseline, otherwise the
    // receiver's number; with a value of 720 and a baseline of 600, 14.sp.hspQualifier(18, q, 600)
    // uses 18f.
    val processed = if (getQualifierValue(baseQualifier, configuration) >= baseQualifierBaseline.toFloat()) logicValue.toFloat() else this.value
    // scaleQualifier or HEIGHT applies in both branches, so the receiver's number is also scaled
    // against a custom scaleQualifier.
    val quality = scaleQualifier ?: DpQualifier.HEIGHT
    // preferScaleSp picks the SP value type and is forwarded as a flag.
    val valueType = if (preferScaleSp) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // Landscape flag for the key.
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Fixed calculation type, shared with the other helpers.
    val calcType = DimenCache.CalcType.SCALED
    // The key is built inline with the same positional order used elsewhere: fixScale third,
    // isCenter seventh, optionalRatio ninth, matching the trailing flags of the call.
    return rememberScaledSp(
        DimenCache.buildKey(processed, isLand, fixScale, calcType, quality, Inverter.DEFAULT, isCenter, valueType, optionalRatio),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, processed, configuration, quality, Inverter.DEFAULT,
        preferScaleSp, fixScale, isCenter, optionalRatio
    )
}

/**
 * Px twin of TextUnit.hspQualifier: same threshold and qualifier rule with SP_PX value types and a
 * Float result.
 */
@Composable
fun TextUnit.hspQualifierPx(
    logicValue: Number,
    baseQualifier: DpQualifier,
    baseQualifierBaseline: Number,
    scaleQualifier: DpQualifier? = null,
    preferScaleSp: Boolean = true,
    fixScale: Boolean = false,
    isCenter: Boolean = false,
    optionalRatio: Float? = null
): Float {
    // Needs all three composition locals.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Example: with baseQualifier reporting 500 against a baseline of 600,
    // 14.sp.hspQualifierPx(18, q, 600) uses 14f.
    val processed = if (getQualifierValue(baseQualifier, configuration) >= baseQualifierBaseline.toFloat()) logicValue.toFloat() else this.value
    // scaleQualifier or HEIGHT in both branches.
    val quality = scaleQualifier ?: DpQualifier.HEIGHT
    // SP_PX value types for a Float result.
    val valueType = if (preferScaleSp) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // Landscape flag for the key.
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Fixed calculation type.
    val calcType = DimenCache.CalcType.SCALED
    // Same inline key and argument order as hspQualifier.
    return rememberScaledSpPx(
        DimenCache.buildKey(processed, isLand, fixScale, calcType, quality, Inverter.DEFAULT, isCenter, valueType, optionalRatio),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, processed, configuration, quality, Inverter.DEFAULT,
        preferScaleSp, fixScale, isCenter, optionalRatio
    )
}

/**
 * Plain height variant by qualifier threshold: logicValue is keyed and passed in every case, and
 * the threshold result travels as a flag with the receiver.
 */
@Composable
fun TextUnit.hspQualifierPlain(
    logicValue: Number,
    baseQualifier: DpQualifier,
    baseQualifierBaseline: Number,
    scaleQualifier: DpQualifier? = null,
    preferScaleSp: Boolean = true,
    fixScale: Boolean = false,
    isCenter: Boolean = false,
    optionalRatio: Float? = null
): TextUnit {
    // Needs all three composition locals.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // True when baseQualifier's value is at least the baseline; equality counts.
    val isLargeConfig = getQualifierValue(baseQualifier, configuration) >= baseQualifierBaseline.toFloat()
    // Example: 14.sp.hspQualifierPlain(18, q, 600) keys 18f whether the qualifier value is 500 or
    // 700.
    val processed = logicValue.toFloat()
    // scaleQualifier or HEIGHT.
    val quality = scaleQualifier ?: DpQualifier.HEIGHT
    // SP value types for a TextUnit result.
    val valueType = if (preferScaleSp) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // Landscape flag for the key.
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Fixed calculation type.
    val calcType = DimenCache.CalcType.SCALED
    // The receiver is handed over as the plain value together with the qualifier result.
    return rememberScaledSp(
        DimenCache.buildKey(processed, isLand, fixScale, calcType, quality, Inverter.DEFAULT, isCenter, valueType, optionalRatio),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, processed, configuration, quality, Inverter.DEFAULT,
        preferScaleSp, fixScale, isCenter, optionalRatio, isLargeConfig, this
    )
}

/**
 * Px form of hspQualifierPlain: logicValue is keyed and passed, and the receiver is forwarded in
 * pixels.
 */
@Composable
fun TextUnit.hspQualifierPlainPx(
    logicValue: Number,
    baseQualifier: DpQualifier,
    baseQualifierBaseline: Number,
    scaleQualifier: DpQualifier? = null,
    preferScaleSp: Boolean = true,
    fixScale: Boolean = false,
    isCenter: Boolean = false,
    optionalRatio: Float? = null
): Float {
    // Needs all three composition locals; density also converts the receiver.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // At least the baseline counts as a match.
    val isLargeConfig = getQualifierValue(baseQualifier, configuration) >= baseQualifierBaseline.toFloat()
    // logicValue is the keyed number in every case.
    val processed = logicValue.toFloat()
    // scaleQualifier or HEIGHT.
    val quality = scaleQualifier ?: DpQualifier.HEIGHT
    // SP_PX value types for a Float result.
    val valueType = if (preferScaleSp) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // Landscape flag for the key.
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Fixed calculation type.
    val calcType = DimenCache.CalcType.SCALED
    // The receiver, converted to px, is handed over as the plain value together with the qualifier result.
    return rememberScaledSpPx(
        DimenCache.buildKey(processed, isLand, fixScale, calcType, quality, Inverter.DEFAULT, isCenter, valueType, optionalRatio),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, processed, configuration, quality, Inverter.DEFAULT,
        preferScaleSp, fixScale, isCenter, optionalRatio, isLargeConfig,
        with(density) { this@hspQualifierPlainPx.toPx() }
    )
}

/**
 * Returns qualifierGte when baseQualifier's value is at least baseQualifierBaseline and the
 * receiver otherwise, with no scaling; for a baseline of 600, a value of exactly 600 returns
 * qualifierGte.
 */
@Composable
fun TextUnit.hspQualifierPlain(
    qualifierGte: TextUnit,
    baseQualifier: DpQualifier,
    baseQualifierBaseline: Number
): TextUnit = if (getQualifierValue(baseQualifier, LocalConfiguration.current) >= baseQualifierBaseline.toFloat()) qualifierGte else this

/**
 * Same threshold choice as the TextUnit overload, converting only the chosen unit to pixels.
 */
@Composable
fun TextUnit.hspQualifierPlainPx(
    qualifierGte: TextUnit,
    baseQualifier: DpQualifier,
    baseQualifierBaseline: Number
): Float {
    // Only configuration and density are needed.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // >= comparison, so the baseline itself selects qualifierGte.
    return if (getQualifierValue(baseQualifier, configuration) >= baseQualifierBaseline.toFloat()) {
        // At density 2.0 and fontScale 1.0, a chosen 18.sp gives 36f.
        with(density) { qualifierGte.toPx() }
    } else {
        // The receiver is converted only on this branch, so an em receiver throws only when the
        // threshold is not met.
        with(density) { this@hspQualifierPlainPx.toPx() }
    }
}

/**
 * Number receiver picked by a qualifier threshold and scaled into a TextUnit. A custom
 * scaleQualifier is used only together with logicValue; the receiver's number is always scaled
 * against WIDTH.
 */
@Composable
fun Number.wspQualifier(
    logicValue: Number,
    baseQualifier: DpQualifier,
    baseQualifierBaseline: Number,
    scaleQualifier: DpQualifier? = null,
    preferScaleSp: Boolean = true,
    fixScale: Boolean = false,
    isCenter: Boolean = false,
    optionalRatio: Float? = null
): TextUnit {
    // Needs all three composition locals.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // At least the baseline counts as a match.
    val isLargeConfig = getQualifierValue(baseQualifier, configuration) >= baseQualifierBaseline.toFloat()
    // Example: 14.wspQualifier(18, q, 600) uses 18f when q reports 600 or more and 14f below.
    val processed = if (isLargeConfig) logicValue.toFloat() else this.toFloat()
    // A null scaleQualifier or an unmet threshold gives WIDTH.
    val quality = if (isLargeConfig) scaleQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    // SP value types for a TextUnit result.
    val valueType = if (preferScaleSp) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // Landscape flag for the key.
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Fixed calculation type.
    val calcType = DimenCache.CalcType.SCALED
    // The key carries quality, so the WIDTH fallback is reflected in it; fixScale, isCenter and
    // optionalRatio keep the same positional order as in the call.
    return rememberScaledSp(
        DimenCache.buildKey(processed, isLand, fixScale, calcType, quality, Inverter.DEFAULT, isCenter, valueType, optionalRatio),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, processed, configuration, quality, Inverter.DEFAULT,
        preferScaleSp, fixScale, isCenter, optionalRatio
    )
}

/**
 * Px twin of Number.wspQualifier: same threshold and qualifier rule with SP_PX value types.
 */
@Composable
fun Number.wspQualifierPx(
    logicValue: Number,
    baseQualifier: DpQualifier,
    baseQualifierBaseline: Number,
    scaleQualifier: DpQualifier? = null,
    preferScaleSp: Boolean = true,
    fixScale: Boolean = false,
    isCenter: Boolean = false,
    optionalRatio: Float? = null
): Float {
    // Needs all three composition locals.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // At least the baseline counts as a match.
    val isLargeConfig = getQualifierValue(baseQualifier, configuration) >= baseQualifierBaseline.toFloat()
    // Example: 14.wspQualifierPx(18, q, 600) uses 18f at 600 or more and 14f below.
    val processed = if (isLargeConfig) logicValue.toFloat() else this.toFloat()
    // A custom scaleQualifier applies only together with logicValue.
    val quality = if (isLargeConfig) scaleQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    // SP_PX value types for a Float result.
    val valueType = if (preferScaleSp) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // Landscape flag for the key.
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Fixed calculation type.
    val calcType = DimenCache.CalcType.SCALED
    // quality is keyed and passed, so key and computation agree on the qualifier.
    return rememberScaledSpPx(
        DimenCache.buildKey(processed, isLand, fixScale, calcType, quality, Inverter.DEFAULT, isCenter, valueType, optionalRatio),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, processed, configuration, quality, Inverter.DEFAULT,
        preferScaleSp, fixScale, isCenter, optionalRatio
    )
}

/**
 * TextUnit receiver picked by a qualifier threshold. scaleQualifier or WIDTH applies in both
 * branches, unlike Number.wspQualifier.
 */
@Composable
fun TextUnit.wspQualifier(
    logicValue: Number,
    baseQualifier: DpQualifier,
    baseQualifierBaseline: Number,
    scaleQualifier: DpQualifier? = null,
    preferScaleSp: Boolean = true,
    fixScale: Boolean = false,
    isCenter: Boolean = false,
    optionalRatio: Float? = null
): TextUnit {
    // Needs all three composition locals.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Example: 14.sp.wspQualifier(18, q, 600) uses 18f when q reports 600 or more and 14f
    // otherwise.
    val processed = if (getQualifierValue(baseQualifier, configuration) >= baseQualifierBaseline.toFloat()) logicValue.toFloat() else this.value
    // scaleQualifier or WIDTH regardless of the threshold result.
    val quality = scaleQualifier ?: DpQualifier.WIDTH
    // SP value types for a TextUnit result.
    val valueType = if (preferScaleSp) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // Landscape flag for the key.
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Fixed calculation type.
    val calcType = DimenCache.CalcType.SCALED
    // Same inline key and argument order as the other qualifier helpers.
    return rememberScaledSp(
        DimenCache.buildKey(processed, isLand, fixScale, calcType, quality, Inverter.DEFAULT, isCenter, valueType, optionalRatio),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, processed, configuration, quality, Inverter.DEFAULT,
        preferScaleSp, fixScale, isCenter, optionalRatio
    )
}

/**
 * otherwise is the threshold, not a fallback size: ifMatch is taken when qualifier's value reaches
 * otherwise, and the receiver's number is taken below it. otherwiseQualifier or WIDTH scales the
 * result in both branches.
 */
@Composable
public fun TextUnit.wspQualifierPx(
    ifMatch: Number,
    qualifier: DpQualifier,
    otherwise: Number,
    otherwiseQualifier: DpQualifier? = null,
    autoScale: Boolean = true,
    isStrong: Boolean = false,
    isThinner: Boolean = false,
    factor: Float? = null,
): Float {
    // Needs all three composition locals.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // Current value of qualifier, compared with otherwise as a Float.
    val uiQualifier: Float =
        getQualifierValue(qualifier, config)
    // 选择目标 sp
    val targetSp: Float = if (uiQualifier >= otherwise.toFloat()) {
        // Example: with the qualifier at 720 and otherwise = 600, 14.sp.wspQualifierPx(18, q, 600)
        // uses 18f; at 599 it uses 14f.
        ifMatch.toFloat()
    } else {
        // value is the receiver's number; its unit is not checked.
        value
    }
    // 选类型：是否带缩放
    val valueType = if (autoScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // 生成缓存 key
    val cacheKey = DimenCache.buildKey(
        targetSp,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isStrong,
        DimenCache.CalcType.SCALED,
        otherwiseQualifier ?: DpQualifier.WIDTH,
        Inverter.DEFAULT,
        isThinner,
        valueType,
        factor,
    )
    // 组合稳定标记：layout 戳 + 密度
    val sspDispatchRememberKey = spRememberStamp(
        layoutRememberStamp(config, context),
        density,
    )
    // 计算 & 缓存
    val px: Float = rememberScaledSpPx(
        cacheKey,
        sspDispatchRememberKey,
        context,
        density,
        targetSp,
        config,
        otherwiseQualifier ?: DpQualifier.WIDTH,
        Inverter.DEFAULT,
        autoScale,
        isStrong,
        isThinner,
        factor,
    )
    // The Float from rememberScaledSpPx is returned unchanged.
    return px
}

/**
 * Plain form of wspQualifierPx: ifMatch is keyed and passed in every case, and the threshold
 * result goes along with the receiver.
 */
@Composable
public fun TextUnit.wspQualifierPlain(
    ifMatch: Number,
    qualifier: DpQualifier,
    otherwise: Number,
    otherwiseQualifier: DpQualifier? = null,
    autoScale: Boolean = true,
    isStrong: Boolean = false,
    isThinner: Boolean = false,
    factor: Float? = null,
): TextUnit {
    // Needs all three composition locals.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Current value of qualifier.
    val uiQualifier: Float =
        getQualifierValue(qualifier, config)
    // 是否满足限定条件，连同原值一起交给 rememberScaledSp
    val isMatch = uiQualifier >= otherwise.toFloat()
    // Example: 14.sp.wspQualifierPlain(18, q, 600) keys 18f whether q reports 500 or 700.
    val targetSp: Float = ifMatch.toFloat()
    // 选类型：是否带缩放
    val valueType = if (autoScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // 生成缓存 key
    val cacheKey = DimenCache.buildKey(
        targetSp,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isStrong,
        DimenCache.CalcType.SCALED,
        otherwiseQualifier ?: DpQualifier.WIDTH,
        Inverter.DEFAULT,
        isThinner,
        valueType,
        factor,
    )
    // 组合稳定标记：layout 戳 + 密度
    val sspDispatchRememberKey = spRememberStamp(
        layoutRememberStamp(config, context),
        density,
    )

    // 命中缓存则复用；否则计算后入缓存
    return rememberScaledSp(
        cacheKey,
        sspDispatchRememberKey,
        context,
        density,
        targetSp,
        config,
        otherwiseQualifier ?: DpQualifier.WIDTH,
        Inverter.DEFAULT,
        autoScale,
        isStrong,
        isThinner,
        factor,
        isMatch,
        this,
    )
}

/**
 * Px form of wspQualifierPlain: ifMatch is keyed and passed, and the receiver goes along in
 * pixels.
 */
@Composable
public fun TextUnit.wspQualifierPlainPx(
    ifMatch: Number,
    qualifier: DpQualifier,
    otherwise: Number,
    otherwiseQualifier: DpQualifier? = null,
    autoScale: Boolean = true,
    isStrong: Boolean = false,
    isThinner: Boolean = false,
    factor: Float? = null,
): Float {
    // Needs all three composition locals; density also converts the receiver.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // 是否满足限定条件，连同原值（px）一起交给 rememberScaledSpPx
    val uiQualifier: Float =
        getQualifierValue(qualifier, config)
    // At least otherwise counts as a match.
    val isMatch = uiQualifier >= otherwise.toFloat()
    // ifMatch is keyed in every case.
    val targetSp: Float = ifMatch.toFloat()

    // 选类型：是否带缩放
    val valueType = if (autoScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    // 生成缓存 key
    val cacheKey = DimenCache.buildKey(
        targetSp,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isStrong,
        DimenCache.CalcType.SCALED,
        otherwiseQualifier ?: DpQualifier.WIDTH,
        Inverter.DEFAULT,
        isThinner,
        valueType,
        factor,
    )
    // 关键 remember key：当 layout 配置或密度变化时，下面的 rememberScaledSpPx 才会变化
    val sspDispatchRememberKey = spRememberStamp(
        layoutRememberStamp(config, context),
        density,
    )
    // 命中缓存则复用；否则计算后入缓存
    val px = rememberScaledSpPx(
        cacheKey,
        sspDispatchRememberKey,
        context,
        density,
        targetSp,
        config,
        otherwiseQualifier ?: DpQualifier.WIDTH,
        Inverter.DEFAULT,
        autoScale,
        isStrong,
        isThinner,
        factor,
        isMatch,
        with(density) { this@wspQualifierPlainPx.toPx() },
    )
    // The Float from rememberScaledSpPx is returned unchanged.
    return px
}

/**
 * Returns valueAbove when qualifier's value reaches otherwise and the receiver otherwise, with no
 * scaling and no key.
 */
@Composable
public fun TextUnit.wspQualifierPlain(
    valueAbove: TextUnit,
    qualifier: DpQualifier,
    otherwise: Number,
): TextUnit {
    // Only the configuration is needed.
    val config = LocalConfiguration.current
    // 选目标值
    val uiQualifier: Float =
        getQualifierValue(qualifier, config)
    // Example: with otherwise = 600 and a qualifier value of 600, 14.sp.wspQualifierPlain(18.sp,
    // q, 600) returns 18.sp.
    val targetSp: TextUnit = if (uiQualifier >= otherwise.toFloat()) {
        valueAbove
    } else {
        this
    }
    // Returned with its unit unchanged.
    return targetSp
}

/**
 * Same threshold choice as the TextUnit overload, converting the chosen unit to pixels.
 */
@Composable
public fun TextUnit.wspQualifierPlainPx(
    valueAbove: TextUnit,
    qualifier: DpQualifier,
    otherwise: Number,
): Float {
    // Only configuration and density are needed.
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    // 选目标值
    val uiQualifier: Float =
        getQualifierValue(qualifier, config)
    // The chosen unit is converted inside one with block, so only that unit is passed to toPx; at
    // density 2.5 and fontScale 1.0, a chosen 16.sp gives 40f.
    val px: Float = with(density) {
        if (uiQualifier >= otherwise.toFloat()) {
            valueAbove
        } else {
            this@wspQualifierPlainPx
        }.toPx()
    }
    // The pixel value is returned unchanged.
    return px
}

/* ─────────────────────────────
   屏幕尺寸 + UI 模式选择 sp（带缩放）
   ───────────────────────────── */

/**
 * 当前 UI 模式 == [mode] 且 [qualifier] 维度值 >= [otherwise] 时取 [ifMatch]，否则取接收者的值；
 * 再按 [autoScale] 决定是否缩放，通过 [rememberScaledSp] 计算并缓存，返回 TextUnit。
 *
 * 仅在命中分支且 [otherwiseQualifier] 非 null 时使用它，否则用 [DpQualifier.SMALL_WIDTH]。
 */
@Composable
public fun Number.sspScreen(
    ifMatch: Number,
    mode: UiModeType,
    qualifier: DpQualifier,
    otherwise: Number,
    otherwiseQualifier: DpQualifier? = null,
    autoScale: Boolean = true,
    isStrong: Boolean = false,
    isThinner: Boolean = false,
    factor: Float? = null,
): TextUnit {
    // Needs all three composition locals.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Reads the currentUiModeType property rather than calling getCurrentUiModeType() as many
    // other helpers do; both come from the core package.
    val isMatchUiMode = currentUiModeType == mode
    // Despite its name, dpWidth holds whatever getQualifierValue reports for the given qualifier.
    val dpWidth: Float =
        getQualifierValue(qualifier, configuration)
    // At least otherwise counts as wide enough.
    val isWideEnough = dpWidth >= otherwise.toFloat()
    // Both conditions must hold; they are computed first, so getQualifierValue runs even when the
    // mode does not match.
    val isComeInOtherwise = isMatchUiMode && isWideEnough
    // Example: 14.sspScreen(18, mode, q, 600) uses 18f only in the matching mode with q at 600 or
    // more; any other combination uses 14f.
    val targetSp = if (isComeInOtherwise) {
        ifMatch.toFloat()
    } else {
        this.toFloat()
    }
    // autoScale picks the SP value type.
    val valueType = if (autoScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val validOtherwiseQualifier = if (isComeInOtherwise && otherwiseQualifier != null) {
        otherwiseQualifier
    } else {
        DpQualifier.SMALL_WIDTH
    }
    // validOtherwiseQualifier is keyed, so the SMALL_WIDTH fallback is reflected in the key.
    val cacheKey = DimenCache.buildKey(
        targetSp,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isStrong,
        DimenCache.CalcType.SCALED,
        validOtherwiseQualifier,
        Inverter.DEFAULT,
        isThinner,
        valueType,
        factor,
    )
    // The local shadows the function name; the function is still called on the right because a
    // local is not in scope inside its own initializer.
    val layoutRememberStamp = layoutRememberStamp(
        configuration,
        context,
    )
    // From here on, layoutRememberStamp refers to the local value, not the function.
    val sspDispatchRememberKey = spRememberStamp(
        layoutRememberStamp,
        density,
    )
    // The same number and qualifier as in the key are passed on.
    return rememberScaledSp(
        cacheKey,
        sspDispatchRememberKey,
        context,
        density,
        targetSp,
        configuration,
        validOtherwiseQualifier,
        Inverter.DEFAULT,
        autoScale,
        isStrong,
        isThinner,
        factor,
    )
}

/**
 * Px twin of Number.sspScreen: a custom otherwiseQualifier applies only when both the UI mode and
 * the threshold match, and SMALL_WIDTH is used otherwise.
 */
@Composable
public fun Number.sspScreenPx(
    ifMatch: Number,
    mode: UiModeType,
    qualifier: DpQualifier,
    otherwise: Number,
    otherwiseQualifier: DpQualifier? = null,
    autoScale: Boolean = true,
    isStrong: Boolean = false,
    isThinner: Boolean = false,
    factor: Float? = null,
): Float {
    // Needs all three composition locals.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // currentUiModeType property compared with mode for exact equality.
    val isMatchUiMode = currentUiModeType == mode
    val dpWidth: Float =
        getQualifierValue(qualifier, configuration)
    // At least otherwise counts.
    val isWideEnough = dpWidth >= otherwise.toFloat()
    // Both conditions are required.
    val isComeInOtherwise = (isMatchUiMode && isWideEnough)
    // Example: 14.sspScreenPx(18, mode, q, 600) uses 18f only in the matching mode at 600 or more.
    val targetSp = if (isComeInOtherwise) {
        ifMatch.toFloat()
    } else {
        this.toFloat()
    }
    // SP_PX value types for a Float result.
    val valueType = if (autoScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    // A custom qualifier is used only together with ifMatch.
    val validOtherwiseQualifier = if (isComeInOtherwise && otherwiseQualifier != null) {
        otherwiseQualifier
    } else {
        DpQualifier.SMALL_WIDTH
    }

    // The key slots follow the usual order: isStrong third, isThinner seventh, factor ninth.
    val cacheKey = DimenCache.buildKey(
        targetSp,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isStrong,
        DimenCache.CalcType.SCALED,
        validOtherwiseQualifier,
        Inverter.DEFAULT,
        isThinner,
        valueType,
        factor,
    )
    // The local shadows the function name, as in sspScreen.
    val layoutRememberStamp = layoutRememberStamp(
        configuration,
        context,
    )
    // Stamp from the local layout stamp and density.
    val sspDispatchRememberKey = spRememberStamp(
        layoutRememberStamp,
        density,
    )
    // Same number and qualifier as in the key.
    val px = rememberScaledSpPx(
        cacheKey,
        sspDispatchRememberKey,
        context,
        density,
        targetSp,
        configuration,
        validOtherwiseQualifier,
        Inverter.DEFAULT,
        autoScale,
        isStrong,
        isThinner,
        factor,
    )

    // The Float is returned unchanged.
    return px
}

/**
 * TextUnit form of sspScreen. Here otherwiseQualifier or SMALL_WIDTH applies in both branches, so
 * a custom qualifier also scales the receiver's number.
 */
@Composable
public fun TextUnit.sspScreen(
    ifMatch: Number,
    mode: UiModeType,
    qualifier: DpQualifier,
    otherwise: Number,
    otherwiseQualifier: DpQualifier? = null,
    autoScale: Boolean = true,
    isStrong: Boolean = false,
    isThinner: Boolean = false,
    factor: Float? = null,
): TextUnit {
    // Needs all three composition locals.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // currentUiModeType property compared with mode.
    val isMatchUiMode = currentUiModeType == mode
    val dpWidth: Float =
        getQualifierValue(qualifier, configuration)
    // At least otherwise counts.
    val isWideEnough = dpWidth >= otherwise.toFloat()
    // Both conditions must hold.
    val isComeInOtherwise = (isMatchUiMode && isWideEnough)
    // Example: 14.sp.sspScreen(18, mode, q, 600) uses 18f only when both match, 14f otherwise.
    val targetSp = if (isComeInOtherwise) {
        ifMatch.toFloat()
    } else {
        // The receiver's number; its unit is not checked.
        value
    }
    // SP value types for a TextUnit result.
    val valueType = if (autoScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // 统一默认维度
    val defaultQualifier = otherwiseQualifier ?: DpQualifier.SMALL_WIDTH

    // Alias of defaultQualifier, so the same qualifier goes into the key and the call.
    val validOtherwiseQualifier = defaultQualifier
    // Key slots: isStrong third, isThinner seventh, factor ninth.
    val cacheKey = DimenCache.buildKey(
        targetSp,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isStrong,
        DimenCache.CalcType.SCALED,
        validOtherwiseQualifier,
        Inverter.DEFAULT,
        isThinner,
        valueType,
        factor,
    )
    // The local shadows the function name inside this body.
    val layoutRememberStamp = layoutRememberStamp(
        configuration,
        context,
    )
    // Stamp from the local layout stamp and density.
    val sspDispatchRememberKey = spRememberStamp(
        layoutRememberStamp,
        density,
    )
    // Same number and qualifier as in the key.
    return rememberScaledSp(
        cacheKey,
        sspDispatchRememberKey,
        context,
        density,
        targetSp,
        configuration,
        validOtherwiseQualifier,
        Inverter.DEFAULT,
        autoScale,
        isStrong,
        isThinner,
        factor,
    )
}

// Uses [landSize] instead of this value when the UI mode matches and the qualifier reaches [dpValue];
// the result is scaled and returned in px.
@Composable
fun TextUnit.sspScreenPx(
    landSize: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    dpValue: Number,
    qualifierGroup: DpQualifier? = null,
    isScale: Boolean = true,
    isCache: Boolean = false,
    isCacheWrap: Boolean = false,
    additionRatio: Float? = null
): Float {
    // Needs all three composition locals.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Exact equality between getCurrentUiModeType() and uiModeType.
    val isDesignUi = getCurrentUiModeType() == uiModeType

    // Current value of qualifier.
    val currentDp = getQualifierValue(qualifier, configuration)
    // At least dpValue counts.
    val meetThreshold = currentDp >= dpValue.toFloat()
    // Example: 14.sp.sspScreenPx(18, mode, q, 600) scales 18f when both conditions hold and 14f
    // otherwise.
    val actualDimens = if (isDesignUi && meetThreshold) {
        landSize.toFloat()
    } else {
        this.value
    }

    // qualifierGroup ?: SMALL_WIDTH is written out twice, once for the key and once for the call;
    // both copies must stay the same expression, and a custom qualifierGroup applies in both
    // branches.
    return rememberScaledSpPx(
        DimenCache.buildKey(
            actualDimens,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isCache,
            DimenCache.CalcType.SCALED,
            qualifierGroup ?: DpQualifier.SMALL_WIDTH,
            Inverter.DEFAULT,
            isCacheWrap,
            if (isScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
            additionRatio
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        actualDimens,
        configuration,
        qualifierGroup ?: DpQualifier.SMALL_WIDTH,
        Inverter.DEFAULT,
        isScale,
        isCache,
        isCacheWrap,
        additionRatio
    )
}

// Scales [landSize] only when the UI mode matches and the qualifier reaches [dpValue];
// otherwise this value is returned as it is.
@Composable
fun TextUnit.sspScreenPlain(
    landSize: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    dpValue: Number,
    qualifierGroup: DpQualifier? = null,
    isScale: Boolean = true,
    isCache: Boolean = false,
    isCacheWrap: Boolean = false,
    additionRatio: Float? = null
): TextUnit {
    // Needs all three composition locals.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Exact equality with uiModeType.
    val isDesignUi = getCurrentUiModeType() == uiModeType

    // Current value of qualifier.
    val currentDp = getQualifierValue(qualifier, configuration)
    // At least dpValue counts.
    val meetThreshold = currentDp >= dpValue.toFloat()
    // Both conditions are combined into the single forwarded flag.
    val isDesignUiQualifier = isDesignUi && meetThreshold
    // landSize is keyed and passed in every case; 14.sp.sspScreenPlain(18, mode, q, 600) keys 18f
    // whether or not the condition holds.
    val actualDimens = landSize.toFloat()

    // qualifierGroup or SMALL_WIDTH is written twice and must match; the flag and the receiver are
    // the last two arguments.
    return rememberScaledSp(
        DimenCache.buildKey(
            actualDimens,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isCache,
            DimenCache.CalcType.SCALED,
            qualifierGroup ?: DpQualifier.SMALL_WIDTH,
            Inverter.DEFAULT,
            isCacheWrap,
            if (isScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
            additionRatio
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        actualDimens,
        configuration,
        qualifierGroup ?: DpQualifier.SMALL_WIDTH,
        Inverter.DEFAULT,
        isScale,
        isCache,
        isCacheWrap,
        additionRatio,
        isDesignUiQualifier,
        this
    )
}

// Px variant of [sspScreenPlain]; the fallback is this value converted to px.
@Composable
fun TextUnit.sspScreenPlainPx(
    landSize: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    dpValue: Number,
    qualifierGroup: DpQualifier? = null,
    isScale: Boolean = true,
    isCache: Boolean = false,
    isCacheWrap: Boolean = false,
    additionRatio: Float? = null
): Float {
    // Needs all three composition locals; density also converts the receiver.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Exact equality with uiModeType.
    val isDesignUi = getCurrentUiModeType() == uiModeType

    // Current value of qualifier.
    val currentDp = getQualifierValue(qualifier, configuration)
    // At least dpValue counts.
    val meetThreshold = currentDp >= dpValue.toFloat()
    // Forwarded flag combining both conditions.
    val isDesignUiQualifier = isDesignUi && meetThreshold
    // landSize is keyed in every case.
    val actualDimens = landSize.toFloat()

    // The receiver's px value is computed on every call, before this call runs; toPx throws for a
    // non-sp receiver.
    return rememberScaledSpPx(
        DimenCache.buildKey(
            actualDimens,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isCache,
            DimenCache.CalcType.SCALED,
            qualifierGroup ?: DpQualifier.SMALL_WIDTH,
            Inverter.DEFAULT,
            isCacheWrap,
            if (isScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
            additionRatio
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        actualDimens,
        configuration,
        qualifierGroup ?: DpQualifier.SMALL_WIDTH,
        Inverter.DEFAULT,
        isScale,
        isCache,
        isCacheWrap,
        additionRatio,
        isDesignUiQualifier,
        with(density) { this@sspScreenPlainPx.toPx() }
    )
}

/**
 * Returns landSize when the UI mode matches and qualifier reaches dpValue, otherwise the receiver,
 * with no scaling.
 */
@Composable
fun TextUnit.sspScreenPlain(
    landSize: TextUnit,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    dpValue: Number,
): TextUnit {
    // Only the configuration is needed.
    val configuration = LocalConfiguration.current
    // Exact equality with uiModeType.
    val isDesignUi = getCurrentUiModeType() == uiModeType

    // Current value of qualifier.
    val currentDp = getQualifierValue(qualifier, configuration)
    // At least dpValue counts.
    val meetThreshold = currentDp >= dpValue.toFloat()
    // Example: 14.sp.sspScreenPlain(18.sp, mode, q, 600) returns 18.sp only in the matching mode
    // at 600 or more.
    return if (isDesignUi && meetThreshold) landSize else this
}

/**
 * Same choice as the TextUnit overload, converted to pixels.
 */
@Composable
fun TextUnit.sspScreenPlainPx(
    landSize: TextUnit,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    dpValue: Number,
): Float {
    // Only configuration and density are needed.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Exact equality with uiModeType.
    val isDesignUi = getCurrentUiModeType() == uiModeType

    // Current value of qualifier.
    val currentDp = getQualifierValue(qualifier, configuration)
    // At least dpValue counts.
    val meetThreshold = currentDp >= dpValue.toFloat()
    // Only the chosen unit goes through toPx; at density 2.0 and fontScale 1.0, 18.sp gives 36f.
    return with(density) {
        if (isDesignUi && meetThreshold) landSize.toPx() else this@sspScreenPlainPx.toPx()
    }
}

// Height-based variant: the group qualifier is only used together with the custom value,
// otherwise the height qualifier applies.
@Composable
fun Number.hspScreen(
    landSize: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    dpValue: Number,
    qualifierGroup: DpQualifier? = null,
    isScale: Boolean = true,
    isCache: Boolean = false,
    isCacheWrap: Boolean = false,
    additionRatio: Float? = null
): TextUnit {
    // Needs all three composition locals.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Exact equality with uiModeType.
    val isDesignUi = getCurrentUiModeType() == uiModeType

    // Current value of qualifier.
    val currentDp = getQualifierValue(qualifier, configuration)
    // At least dpValue counts.
    val meetThreshold = currentDp >= dpValue.toFloat()
    // Both conditions are needed for landSize and for qualifierGroup.
    val isDesignUiQualifier = isDesignUi && meetThreshold
    // Example: 20.hspScreen(24, mode, q, 600, qualifierGroup = DpQualifier.WIDTH) scales 24f
    // against WIDTH when both conditions hold and 20f against HEIGHT otherwise.
    val actualDimens = if (isDesignUiQualifier) {
        landSize.toFloat()
    } else {
        this.toFloat()
    }

    // The qualifier expression appears twice, in the key and in the call; both copies must change
    // together.
    return rememberScaledSp(
        DimenCache.buildKey(
            actualDimens,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isCache,
            DimenCache.CalcType.SCALED,
            if (isDesignUiQualifier && qualifierGroup != null) qualifierGroup else DpQualifier.HEIGHT,
            Inverter.DEFAULT,
            isCacheWrap,
            if (isScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
            additionRatio
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        actualDimens,
        configuration,
        if (isDesignUiQualifier && qualifierGroup != null) qualifierGroup else DpQualifier.HEIGHT,
        Inverter.DEFAULT,
        isScale,
        isCache,
        isCacheWrap,
        additionRatio
    )
}

/**
 * Px twin of Number.hspScreen: same condition, value choice and qualifier rule, with SP_PX value
 * types.
 */
@Composable
fun Number.hspScreenPx(
    landSize: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    dpValue: Number,
    qualifierGroup: DpQualifier? = null,
    isScale: Boolean = true,
    isCache: Boolean = false,
    isCacheWrap: Boolean = false,
    additionRatio: Float? = null
): Float {
    // Needs all three composition locals.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Exact equality with uiModeType.
    val isDesignUi = getCurrentUiModeType() == uiModeType

    // Current value of qualifier.
    val currentDp = getQualifierValue(qualifier, configuration)
    // At least dpValue counts.
    val meetThreshold = currentDp >= dpValue.toFloat()
    // Both conditions gate landSize and qualifierGroup.
    val isDesignUiQualifier = isDesignUi && meetThreshold
    // Example: 20.hspScreenPx(24, mode, q, 600) uses 24f only when both conditions hold.
    val actualDimens = if (isDesignUiQualifier) {
        landSize.toFloat()
    } else {
        this.toFloat()
    }

    // The duplicated qualifier expression must stay identical in key and call.
    return rememberScaledSpPx(
        DimenCache.buildKey(
            actualDimens,
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isCache,
            DimenCache.CalcType.SCALED,
            if (isDesignUiQualifier && qualifierGroup != null) qualifierGroup else DpQualifier.HEIGHT,
            Inverter.DEFAULT,
            isCacheWrap,
            if (isScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
            additionRatio
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        actualDimens,
        configuration,
        if (isDesignUiQualifier && qualifierGroup != null) qualifierGroup else DpQualifier.HEIGHT,
        Inverter.DEFAULT,
        isScale,
        isCache,
        isCacheWrap,
        additionRatio
    )
}

/**
 * 统一的尺寸计算入口。
 */
@Composable
fun TextUnit.hspScreen(
    other: Number,
    uiMode: UiModeType,
    base: DpQualifier,
    value: Number,
    adjustQualifier: DpQualifier? = null,
    canBeScaled: Boolean = true,
    noUncutPort: Boolean = false,
    precise: Boolean = false,
    favoriteDp: Float? = null,
): TextUnit {
    // Needs all three composition locals.
    val ctx = LocalContext.current
    val conf = LocalConfiguration.current
    val density = LocalDensity.current
    // Exact equality with uiMode.
    val actualUiMatch = getCurrentUiModeType() == uiMode
    // The parameter named value is the threshold here; equality counts as sufficient.
    val baseSufficient = getQualifierValue(base, conf) >= value.toFloat()
    // Example: 14.sp.hspScreen(18, mode, q, 600) uses 18f only when the mode matches and q reports
    // 600 or more; this.value is the receiver's number.
    val size = if (actualUiMatch && baseSufficient) other.toFloat() else this.value
    // adjustQualifier or HEIGHT applies in both branches.
    val adjustmentDimension = adjustQualifier ?: DpQualifier.HEIGHT
    // cacheKey is named and the stamp follows positionally; noUncutPort, precise and favoriteDp
    // keep the same order in the key and in the trailing arguments.
    val result = rememberScaledSp(
        cacheKey = DimenCache.buildKey(
            size,
            conf.orientation == Configuration.ORIENTATION_LANDSCAPE,
            noUncutPort,
            DimenCache.CalcType.SCALED,
            adjustmentDimension,
            Inverter.DEFAULT,
            precise,
            if (canBeScaled) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
            favoriteDp
        ),
        spRememberStamp(
            layoutRememberStamp(conf, ctx),
            density = density
        ),
        context = ctx,
        density = density,
        size,
        conf,
        adjustmentDimension,
        inverter = Inverter.DEFAULT,
        canBeScaled,
        noUncutPort,
        precise,
        favoriteDp
    )

    // The TextUnit from rememberScaledSp is returned unchanged.
    return result
}

/**
 * Px twin of TextUnit.hspScreen with SP_PX value types.
 */
@Composable
fun TextUnit.hspScreenPx(
    other: Number,
    uiMode: UiModeType,
    base: DpQualifier,
    value: Number,
    adjustQualifier: DpQualifier? = null,
    canBeScaled: Boolean = true,
    noUncutPort: Boolean = false,
    precise: Boolean = false,
    favoriteDp: Float? = null,
): Float {
    // Needs all three composition locals.
    val ctx = LocalContext.current
    val conf = LocalConfiguration.current
    val density = LocalDensity.current
    // Exact equality with uiMode.
    val actualUiMatch = getCurrentUiModeType() == uiMode
    // value is the threshold; equality counts.
    val baseSufficient = getQualifierValue(base, conf) >= value.toFloat()
    // Example: 14.sp.hspScreenPx(18, mode, q, 600) uses 18f only when both conditions hold.
    val size = if (actualUiMatch && baseSufficient) other.toFloat() else this.value
    // adjustQualifier or HEIGHT in both branches.
    val adjustmentDimension = adjustQualifier ?: DpQualifier.HEIGHT
    // Same slot order as hspScreen.
    val result = rememberScaledSpPx(
        cacheKey = DimenCache.buildKey(
            size,
            conf.orientation == Configuration.ORIENTATION_LANDSCAPE,
            noUncutPort,
            DimenCache.CalcType.SCALED,
            adjustmentDimension,
            Inverter.DEFAULT,
            precise,
            if (canBeScaled) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
            favoriteDp
        ),
        spRememberStamp(
            layoutRememberStamp(conf, ctx),
            density = density
        ),
        context = ctx,
        density = density,
        size,
        conf,
        adjustmentDimension,
        inverter = Inverter.DEFAULT,
        canBeScaled,
        noUncutPort,
        precise,
        favoriteDp
    )

    // The Float is returned unchanged.
    return result
}

/**
 * Plain form of hspScreen: other is keyed and passed in every case, and the combined condition
 * goes along with the receiver.
 */
@Composable
fun TextUnit.hspScreenPlain(
    other: Number,
    uiMode: UiModeType,
    base: DpQualifier,
    value: Number,
    adjustQualifier: DpQualifier? = null,
    canBeScaled: Boolean = true,
    noUncutPort: Boolean = false,
    precise: Boolean = false,
    favoriteDp: Float? = null,
): TextUnit {
    // Needs all three composition locals.
    val ctx = LocalContext.current
    val conf = LocalConfiguration.current
    val density = LocalDensity.current
    // Held in a local so the key and the call receive the same Inverter.
    val inverter = Inverter.DEFAULT
    // Exact equality with uiMode.
    val actualUiMatch = getCurrentUiModeType() == uiMode
    // value is the threshold; equality counts.
    val baseSufficient = getQualifierValue(base, conf) >= value.toFloat()
    // Whether the condition matched goes along with the receiver as the fallback size.
    val conditionMet = actualUiMatch && baseSufficient
    // adjustQualifier or HEIGHT.
    val adjustmentDimension = adjustQualifier ?: DpQualifier.HEIGHT
    // Example: 14.sp.hspScreenPlain(18, mode, q, 600) keys 18f whether or not the condition holds.
    val size = other.toFloat()
    // conditionMet and the receiver are the last two positional arguments.
    val result = rememberScaledSp(
        cacheKey = DimenCache.buildKey(
            size,
            conf.orientation == Configuration.ORIENTATION_LANDSCAPE,
            noUncutPort,
            DimenCache.CalcType.SCALED,
            adjustmentDimension,
            inverter,
            precise,
            if (canBeScaled) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
            favoriteDp
        ),
        spRememberStamp(
            layoutRememberStamp(conf, ctx),
            density = density
        ),
        context = ctx,
        density = density,
        size,
        conf,
        adjustmentDimension,
        inverter = inverter,
        canBeScaled,
        noUncutPort,
        precise,
        favoriteDp,
        conditionMet,
        this
    )

    // Returned unchanged.
    return result
}

/**
 * Px form of hspScreenPlain: other is keyed and passed, and the receiver goes along in pixels.
 */
@Composable
fun TextUnit.hspScreenPlainPx(
    other: Number,
    uiMode: UiModeType,
    base: DpQualifier,
    value: Number,
    adjustQualifier: DpQualifier? = null,
    canBeScaled: Boolean = true,
    noUncutPort: Boolean = false,
    precise: Boolean = false,
    favoriteDp: Float? = null,
): Float {
    // Needs all three composition locals.
    val ctx = LocalContext.current
    val conf = LocalConfiguration.current
    val density = LocalDensity.current
    // Same Inverter for key and call.
    val inverter = Inverter.DEFAULT
    // Exact equality with uiMode.
    val actualUiMatch = getCurrentUiModeType() == uiMode
    // value is the threshold; equality counts.
    val baseSufficient = getQualifierValue(base, conf) >= value.toFloat()
    // Whether the condition matched goes along with the receiver in pixels as the fallback size.
    val conditionMet = actualUiMatch && baseSufficient
    // adjustQualifier or HEIGHT.
    val adjustmentDimension = adjustQualifier ?: DpQualifier.HEIGHT
    // other is keyed in every case.
    val size = other.toFloat()
    // The receiver is converted on every call before this runs; toPx throws for a non-sp receiver.
    val result = rememberScaledSpPx(
        cacheKey = DimenCache.buildKey(
            size,
            conf.orientation == Configuration.ORIENTATION_LANDSCAPE,
            noUncutPort,
            DimenCache.CalcType.SCALED,
            adjustmentDimension,
            inverter,
            precise,
            if (canBeScaled) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
            favoriteDp
        ),
        spRememberStamp(
            layoutRememberStamp(conf, ctx),
            density = density
        ),
        context = ctx,
        density = density,
        size,
        conf,
        adjustmentDimension,
        inverter = inverter,
        canBeScaled,
        noUncutPort,
        precise,
        favoriteDp,
        conditionMet,
        with(density) { this@hspScreenPlainPx.toPx() }
    )

    // Returned unchanged.
    return result
}

/**
 * Returns other when the UI mode matches and base reaches value, otherwise the receiver, with no
 * scaling.
 */
@Composable
fun TextUnit.hspScreenPlain(
    other: TextUnit,
    uiMode: UiModeType,
    base: DpQualifier,
    value: Number,
): TextUnit {
    // Only the configuration is needed.
    val conf = LocalConfiguration.current
    // The current UI mode type.
    val currentUiType = getCurrentUiModeType()

    // Exact equality with uiMode.
    val actualUiMatch = currentUiType == uiMode
    // Current value of base.
    val actualBase = getQualifierValue(base, conf)
    // value is the threshold; equality counts.
    val baseSufficient = actualBase >= value.toFloat()
    // Example: 14.sp.hspScreenPlain(18.sp, mode, q, 600) returns 18.sp only when both hold.
    val size = if (actualUiMatch && baseSufficient) other else this

    return size
}

/**
 * Same choice as the TextUnit overload, converted to pixels.
 */
@Composable
fun TextUnit.hspScreenPlainPx(
    other: TextUnit,
    uiMode: UiModeType,
    base: DpQualifier,
    value: Number,
): Float {
    // Only configuration and density are needed.
    val conf = LocalConfiguration.current
    val density = LocalDensity.current
    // The current UI mode type.
    val currentUiType = getCurrentUiModeType()

    // Exact equality with uiMode.
    val actualUiMatch = currentUiType == uiMode
    val actualBase = getQualifierValue(base, conf)
    // value is the threshold; equality counts.
    val baseSufficient = actualBase >= value.toFloat()
    // Only this chosen unit is converted.
    val size = if (actualUiMatch && baseSufficient) other else this
    // At density 2.0 and fontScale 1.0, 18.sp gives 36f; toPx throws for a non-sp unit.
    val px = with(density) { size.toPx() }

    return px
}

@Composable
fun Number.wspScreen(
    other: Number,
    uiMode: UiModeType,
    base: DpQualifier,
    value: Number,
    adjustQualifier: DpQualifier? = null,
    canBeScaled: Boolean = true,
    noUncutPort: Boolean = false,
    precise: Boolean = false,
    favoriteDp: Float? = null,
): TextUnit {
    // Needs all three composition locals.
    val ctx = LocalContext.current
    val conf = LocalConfiguration.current
    val density = LocalDensity.current
    // Same Inverter for key and call.
    val inverter = Inverter.DEFAULT
    // Exact equality with uiMode.
    val actualUiMatch = getCurrentUiModeType() == uiMode
    // value is the threshold; equality counts.
    val baseSufficient = getQualifierValue(base, conf) >= value.toFloat()
    // Both conditions must hold.
    val conditionMet = actualUiMatch && baseSufficient
    // Example: 14.wspScreen(18, mode, q, 600) scales 18f when both hold and 14f otherwise.
    val size = if (conditionMet) other.toFloat() else this.toFloat()
    // A custom adjust qualifier only applies when the condition matched; otherwise WIDTH is used.
    val adjustmentDimension = if (conditionMet) adjustQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    // adjustmentDimension is keyed and passed, so the WIDTH fallback is reflected in the key.
    val result = rememberScaledSp(
        cacheKey = DimenCache.buildKey(
            size,
            conf.orientation == Configuration.ORIENTATION_LANDSCAPE,
            noUncutPort,
            DimenCache.CalcType.SCALED,
            adjustmentDimension,
            inverter,
            precise,
            if (canBeScaled) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
            favoriteDp
        ),
        spRememberStamp(
            layoutRememberStamp(conf, ctx),
            density = density
        ),
        context = ctx,
        density = density,
        size,
        conf,
        adjustmentDimension,
        inverter = inverter,
        canBeScaled,
        noUncutPort,
        precise,
        favoriteDp
    )

    // Returned unchanged.
    return result
}

// Composable helpers that resolve scaled sp and px sizes for the current
// configuration, orientation and UI mode.
@Composable
fun TextUnit.wspRotatePx(
    base: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    baseOrientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    forbidResum: Boolean = false,
    autoDetect: Boolean = false,
    baseValueInDp: Float? = null,
): Float {
    // Needs all three composition locals.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // isRotate is true only when the screen is in baseOrientation; any other Orientation value
    // gives false.
    val isRotate = when (baseOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 14.sp.wspRotatePx(18) uses 18f on a landscape screen and 14f on a portrait one,
    // both against qualifier.
    val currentValue = if (isRotate) base.toFloat() else this.value
    // withScale picks the SP_PX value type.
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // Device-landscape flag for the key, separate from isRotate.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Positional slots: forbidResum third, autoDetect seventh, baseValueInDp ninth.
    val key = DimenCache.buildKey(
        currentValue,
        isLandscape = isLandscape,
        forbidResum,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        autoDetect,
        valueType = valueType,
        baseValueInDp
    )
    // Layout stamp from configuration and context.
    val layoutStamp = layoutRememberStamp(configuration, context)
    // Combined with density for the stamp passed beside the key.
    val pxStamp = spRememberStamp(layoutStamp, density)
    // Same number, qualifier and flag order as in the key.
    return rememberScaledSpPx(
        key, pxStamp, context, density, currentValue, configuration,
        qualifier, Inverter.DEFAULT, withScale, forbidResum, autoDetect,
        baseValueInDp
    )
}

/**
 * Plain rotation variant: base is keyed and passed in every orientation, and isRotate goes along
 * with the receiver.
 */
@Composable
fun TextUnit.wspRotatePlain(
    base: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    baseOrientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    forbidResum: Boolean = false,
    autoDetect: Boolean = false,
    baseValueInDp: Float? = null
): TextUnit {
    // Needs all three composition locals.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Forwarded only.
    val isRotate = when (baseOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 14.sp.wspRotatePlain(18) keys 18f on both screens.
    val currentValue = base.toFloat()
    // SP value types for a TextUnit result.
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // Landscape flag for the key.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Same slot order as wspRotatePx.
    val key = DimenCache.buildKey(
        currentValue,
        isLandscape = isLandscape,
        forbidResum,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        autoDetect,
        valueType = valueType,
        baseValueInDp
    )
    // Layout stamp from configuration and context.
    val layoutStamp = layoutRememberStamp(configuration, context)
    // Stamp combining layout and density.
    val spStamp = spRememberStamp(layoutStamp, density)
    // isRotate and the receiver with its unit are the last two arguments.
    return rememberScaledSp(
        key, spStamp, context, density, currentValue, configuration,
        qualifier, Inverter.DEFAULT, withScale, forbidResum, autoDetect,
        baseValueInDp, isRotate, this
    )
}

/**
 * Px form of wspRotatePlain: base is keyed and passed, and the receiver goes along in pixels.
 */
@Composable
fun TextUnit.wspRotatePlainPx(
    base: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    baseOrientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    forbidResum: Boolean = false,
    autoDetect: Boolean = false,
    baseValueInDp: Float? = null
): Float {
    // Needs all three composition locals.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Forwarded only.
    val isRotate = when (baseOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // base is keyed in every orientation.
    val currentValue = base.toFloat()
    // SP_PX value types for a Float result.
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // Landscape flag for the key.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Same slot order as wspRotatePx.
    val key = DimenCache.buildKey(
        currentValue,
        isLandscape = isLandscape,
        forbidResum,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        autoDetect,
        valueType = valueType,
        baseValueInDp
    )
    // Layout stamp from configuration and context.
    val layoutStamp = layoutRememberStamp(configuration, context)
    // Stamp combining layout and density.
    val pxStamp = spRememberStamp(layoutStamp, density)
    // Computed on every call whatever isRotate is; toPx throws for a non-sp receiver, and 14.sp at
    // density 2.0 and fontScale 1.0 gives 28f.
    val initialPx = with(density) { this@wspRotatePlainPx.toPx() }
    // initialPx is the last argument, right after isRotate.
    return rememberScaledSpPx(
        key, pxStamp, context, density, currentValue, configuration,
        qualifier, Inverter.DEFAULT, withScale, forbidResum, autoDetect,
        baseValueInDp, isRotate, initialPx
    )
}

/**
 * Returns base when the screen is in baseOrientation and the receiver otherwise, with no scaling.
 */
@Composable
fun TextUnit.wspRotatePlain(
    base: TextUnit,
    baseOrientation: Orientation = Orientation.LANDSCAPE
): TextUnit {
    // Only the configuration is needed.
    val configuration = LocalConfiguration.current
    // Any other Orientation value keeps the receiver.
    val isRotate = when (baseOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 14.sp.wspRotatePlain(18.sp) returns 18.sp on a landscape screen.
    return if (isRotate) base else this
}

/**
 * Same choice as the TextUnit overload, converted to pixels.
 */
@Composable
fun TextUnit.wspRotatePlainPx(
    base: TextUnit,
    baseOrientation: Orientation = Orientation.LANDSCAPE
): Float {
    // Only configuration and density are needed.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Same orientation rule as the TextUnit overload.
    val isRotate = when (baseOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Only this chosen unit is converted.
    val target = if (isRotate) base else this
    // At density 2.0 and fontScale 1.0, 18.sp gives 36f.
    return with(density) { target.toPx() }
}

/**
 * Not an extension: the caller supplies both numbers. dark is used when currentUiModeType equals
 * mode and light otherwise; a custom qualifier applies only together with dark.
 */
@Composable
fun sspModePx(
    light: Number,
    dark: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    forbidReSum: Boolean = false,
    autoDetect: Boolean = false,
    baseValueInDp: Float? = null
): Float {
    // Needs all three composition locals.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Exact equality with mode, read from the currentUiModeType property.
    val isTargetMode = currentUiModeType == mode
    // Null qualifier becomes SMALL_WIDTH.
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // Example: sspModePx(14, 16, mode) uses 16f in the matching mode and 14f otherwise.
    val rawValue = if (isTargetMode) dark.toFloat() else light.toFloat()
    // light is always scaled against SMALL_WIDTH.
    val appliedQualifier = if (isTargetMode) finalQualifier else DpQualifier.SMALL_WIDTH
    // withScale picks the SP_PX value type.
    val valueType =
        if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // Landscape flag for the key.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // appliedQualifier is keyed, so the fallback is reflected in the key; forbidReSum is third,
    // autoDetect seventh, baseValueInDp ninth.
    val key = DimenCache.buildKey(
        rawValue,
        isLandscape = isLandscape,
        forbidReSum,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = appliedQualifier,
        inverter = Inverter.DEFAULT,
        autoDetect,
        valueType = valueType,
        baseValueInDp
    )
    // Layout stamp from configuration and context.
    val layoutStamp = layoutRememberStamp(configuration, context)
    // Stamp combining layout and density.
    val pxStamp = spRememberStamp(layoutStamp, density)
    // Same number, qualifier and flag order as in the key.
    return rememberScaledSpPx(
        key, pxStamp, context, density, rawValue, configuration,
        appliedQualifier, Inverter.DEFAULT, withScale, forbidReSum, autoDetect,
        baseValueInDp
    )
}

/**
 * TextUnit mode helper: dark in the matching mode, the receiver's number otherwise; qualifier or
 * SMALL_WIDTH applies in both modes.
 */
@Composable
fun TextUnit.sspMode(
    dark: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    forbidReSum: Boolean = false,
    autoDetect: Boolean = false,
    baseValueInDp: Float? = null
): TextUnit {
    // Needs all three composition locals.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Exact equality with mode.
    val isTargetMode = currentUiModeType == mode
    // Example: 14.sp.sspMode(16, mode) uses 16f in the matching mode and 14f otherwise.
    val rawValue = if (isTargetMode) dark.toFloat() else this.value
    // A null qualifier becomes SMALL_WIDTH.
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // SP value types for a TextUnit result.
    val valueType =
        if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // Landscape flag for the key.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Same slot order as sspModePx.
    val key = DimenCache.buildKey(
        rawValue,
        isLandscape = isLandscape,
        forbidReSum,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        autoDetect,
        valueType = valueType,
        baseValueInDp
    )
    // Layout stamp from configuration and context.
    val layoutStamp = layoutRememberStamp(configuration, context)
    // Stamp combining layout and density.
    val spStamp = spRememberStamp(layoutStamp, density)
    // Same number and qualifier as in the key.
    return rememberScaledSp(
        key, spStamp, context, density, rawValue, configuration,
        finalQualifier, Inverter.DEFAULT, withScale, forbidReSum, autoDetect,
        baseValueInDp
    )
}

/**
 * Px twin of TextUnit.sspMode with SP_PX value types.
 */
@Composable
fun TextUnit.sspModePx(
    dark: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    forbidReSum: Boolean = false,
    autoDetect: Boolean = false,
    baseValueInDp: Float? = null
): Float {
    // Needs all three composition locals.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Exact equality with mode.
    val isTargetMode = currentUiModeType == mode
    // Example: 14.sp.sspModePx(16, mode) uses 16f in the matching mode.
    val rawValue = if (isTargetMode) dark.toFloat() else this.value
    // qualifier or SMALL_WIDTH in both modes.
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // SP_PX value types for a Float result.
    val valueType =
        if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // Landscape flag for the key.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Same slot order as sspMode.
    val key = DimenCache.buildKey(
        rawValue,
        isLandscape = isLandscape,
        forbidReSum,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        autoDetect,
        valueType = valueType,
        baseValueInDp
    )
    // Layout stamp from configuration and context.
    val layoutStamp = layoutRememberStamp(configuration, context)
    // Stamp combining layout and density.
    val spStamp = spRememberStamp(layoutStamp, density)
    // Same number and qualifier as in the key.
    return rememberScaledSpPx(
        key, spStamp, context, density, rawValue, configuration,
        finalQualifier, Inverter.DEFAULT, withScale, forbidReSum, autoDetect,
        baseValueInDp
    )
}

/**
 * Number picked by a qualifier threshold and scaled as px; highQualifier is used only together
 * with highValue.
 */
@Composable
fun Number.sspQualifierPx(
    highValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    highQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    rejectNegative: Boolean = false,
    minValue: Float? = null
): Float {
    // Needs all three composition locals.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Read once and compared twice below, so both tests see the same value.
    val qualifierValue = getQualifierValue(qualifier, config)
    // Example: 14.sspQualifierPx(18, q, 600) uses 18f when q reports 600 or more and 14f below.
    val that = if (qualifierValue >= threshold.toFloat()) {
        highValue.toFloat()
    } else {
        this.toFloat()
    }
    // The given qualifier only applies once the threshold is met
    val actualQualifier = if (qualifierValue >= threshold.toFloat() && highQualifier != null) {
        highQualifier
    } else {
        DpQualifier.SMALL_WIDTH
    }
    // Key slots: round third, rejectNegative seventh, minValue ninth, matching the trailing
    // arguments.
    return rememberScaledSpPx(
        DimenCache.buildKey(
            that,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            round,
            calcType = DimenCache.CalcType.SCALED,
            qualifier = actualQualifier,
            inverter = Inverter.DEFAULT,
            rejectNegative,
            valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
            minValue
        ),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        that,
        config,
        actualQualifier,
        Inverter.DEFAULT,
        withScale,
        round,
        rejectNegative,
        minValue
    )
}

/**
 * TextUnit picked by a qualifier threshold; valueQualifier or SMALL_WIDTH applies in both
 * branches.
 */
@Composable
fun TextUnit.sspQualifier(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    rejectNegative: Boolean = false,
    minValue: Float? = null
): TextUnit {
    // Needs all three composition locals.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Example: 14.sp.sspQualifier(18, q, 600) uses 18f at 600 or more and the receiver's 14f
    // below.
    val that = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) {
        value.toFloat()
    } else {
        this.value
    }
    // Not tied to the threshold result.
    val actualQualifier = valueQualifier ?: DpQualifier.SMALL_WIDTH
    // Key slots: round third, rejectNegative seventh, minValue ninth.
    return rememberScaledSp(
        DimenCache.buildKey(
            that,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            round,
            calcType = DimenCache.CalcType.SCALED,
            qualifier = actualQualifier,
            inverter = Inverter.DEFAULT,
            rejectNegative,
            valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
            minValue
        ),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        that,
        config,
        actualQualifier,
        Inverter.DEFAULT,
        withScale,
        round,
        rejectNegative,
        minValue
    )
}

/**
 * Px twin of TextUnit.sspQualifier with SP_PX value types.
 */
@Composable
fun TextUnit.sspQualifierPx(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    rejectNegative: Boolean = false,
    minValue: Float? = null
): Float {
    // Needs all three composition locals.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Example: 14.sp.sspQualifierPx(18, q, 600) uses 18f at 600 or more.
    val that = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) {
        value.toFloat()
    } else {
        this.value
    }
    // valueQualifier or SMALL_WIDTH in both branches.
    val actualQualifier = valueQualifier ?: DpQualifier.SMALL_WIDTH
    // Same slot order as sspQualifier.
    return rememberScaledSpPx(
        DimenCache.buildKey(
            that,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            round,
            calcType = DimenCache.CalcType.SCALED,
            qualifier = actualQualifier,
            inverter = Inverter.DEFAULT,
            rejectNegative,
            valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
            minValue
        ),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        that,
        config,
        actualQualifier,
        Inverter.DEFAULT,
        withScale,
        round,
        rejectNegative,
        minValue
    )
}

/**
 * Plain qualifier variant: value is keyed and passed in every case, and the threshold result goes
 * along with the receiver.
 */
@Composable
fun TextUnit.sspQualifierPlain(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    rejectNegative: Boolean = false,
    minValue: Float? = null
): TextUnit {
    // Needs all three composition locals.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Current value of qualifier.
    val qualifierValue = getQualifierValue(qualifier, config)
    // At least threshold counts.
    val useAbove = qualifierValue >= threshold.toFloat()
    // valueQualifier or SMALL_WIDTH.
    val actualQualifier = valueQualifier ?: DpQualifier.SMALL_WIDTH
    // value.toFloat() is evaluated twice, once for the key and once for the call; both must stay
    // the same expression.
    return rememberScaledSp(
        DimenCache.buildKey(
            value.toFloat(),
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            round,
            calcType = DimenCache.CalcType.SCALED,
            qualifier = actualQualifier,
            inverter = Inverter.DEFAULT,
            rejectNegative,
            valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
            minValue
        ),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        value.toFloat(),
        config,
        actualQualifier,
        Inverter.DEFAULT,
        withScale,
        round,
        rejectNegative,
        minValue,
        useAbove,
        this
    )
}

/**
 * Px form of sspQualifierPlain: value is keyed and passed, and the receiver goes along in pixels.
 */
@Composable
fun TextUnit.sspQualifierPlainPx(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    rejectNegative: Boolean = false,
    minValue: Float? = null
): Float {
    // Needs all three composition locals.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Current value of qualifier.
    val qualifierValue = getQualifierValue(qualifier, config)
    // At least threshold counts.
    val useAbove = qualifierValue >= threshold.toFloat()
    // valueQualifier or SMALL_WIDTH.
    val actualQualifier = valueQualifier ?: DpQualifier.SMALL_WIDTH
    // useAbove and the px receiver are the last two arguments.
    return rememberScaledSpPx(
        DimenCache.buildKey(
            value.toFloat(),
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            round,
            calcType = DimenCache.CalcType.SCALED,
            qualifier = actualQualifier,
            inverter = Inverter.DEFAULT,
            rejectNegative,
            valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
            minValue
        ),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        value.toFloat(),
        config,
        actualQualifier,
        Inverter.DEFAULT,
        withScale,
        round,
        rejectNegative,
        minValue,
        useAbove,
        with(density) {
            // Evaluated on every call whatever useAbove is; toPx throws for a non-sp receiver.
            this@sspQualifierPlainPx.toPx()
        }
    )
}

/**
 * Returns value when qualifier reaches threshold and the receiver otherwise, with no scaling.
 */
@Composable
fun TextUnit.sspQualifierPlain(
    value: TextUnit,
    qualifier: DpQualifier,
    threshold: Number
): TextUnit {
    // Only the configuration is needed.
    val config = LocalConfiguration.current
    // Example: 14.sp.sspQualifierPlain(18.sp, q, 600) returns 18.sp when q reports 600.
    return if (getQualifierValue(qualifier, config) >= threshold.toFloat()) value else this
}

/**
 * Same choice as the TextUnit overload, converted to pixels.
 */
@Composable
fun TextUnit.sspQualifierPlainPx(
    value: TextUnit,
    qualifier: DpQualifier,
    threshold: Number
): Float {
    // Only configuration and density are needed.
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    // At least threshold counts.
    return if (getQualifierValue(qualifier, config) >= threshold.toFloat()) {
        // At density 2.0 and fontScale 1.0, 18.sp gives 36f.
        with(density) { value.toPx() }
    } else {
        // Converted only on this branch.
        with(density) { this@sspQualifierPlainPx.toPx() }
    }
}

/**
 * Height counterpart of Number.sspQualifierPx returning a TextUnit; highQualifier applies only
 * with highValue, and HEIGHT is used otherwise.
 */
@Composable
fun Number.hspQualifier(
    highValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    highQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    rejectNegative: Boolean = false,
    minValue: Float? = null
): TextUnit {
    // Needs all three composition locals.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Read once and compared twice.
    val qualifierValue = getQualifierValue(qualifier, config)
    // Example: 14.hspQualifier(18, q, 600) uses 18f at 600 or more and 14f below.
    val that = if (qualifierValue >= threshold.toFloat()) highValue.toFloat() else this.toFloat()
    // The given qualifier only applies once the threshold is met
    val actualQualifier = if (qualifierValue >= threshold.toFloat() && highQualifier != null) {
        highQualifier
    } else {
        DpQualifier.HEIGHT
    }
    // Key slots: round third, rejectNegative seventh, minValue ninth.
    return rememberScaledSp(
        DimenCache.buildKey(
            that,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            round,
            calcType = DimenCache.CalcType.SCALED,
            qualifier = actualQualifier,
            inverter = Inverter.DEFAULT,
            rejectNegative,
            valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
            minValue
        ),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        that,
        config,
        actualQualifier,
        Inverter.DEFAULT,
        withScale,
        round,
        rejectNegative,
        minValue
    )
}

/**
 * Px twin of Number.hspQualifier with SP_PX value types.
 */
@Composable
fun Number.hspQualifierPx(
    highValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    highQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    rejectNegative: Boolean = false,
    minValue: Float? = null
): Float {
    // Needs all three composition locals.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Read once and compared twice.
    val qualifierValue = getQualifierValue(qualifier, config)
    // Example: 14.hspQualifierPx(18, q, 600) uses 18f at 600 or more.
    val that = if (qualifierValue >= threshold.toFloat()) highValue.toFloat() else this.toFloat()
    // The given qualifier only applies once the threshold is met
    val actualQualifier = if (qualifierValue >= threshold.toFloat() && highQualifier != null) {
        highQualifier
    } else {
        DpQualifier.HEIGHT
    }
    // Same slot order as hspQualifier.
    return rememberScaledSpPx(
        DimenCache.buildKey(
            that,
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            round,
            calcType = DimenCache.CalcType.SCALED,
            qualifier = actualQualifier,
            inverter = Inverter.DEFAULT,
            rejectNegative,
            valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
            minValue
        ),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        that,
        config,
        actualQualifier,
        Inverter.DEFAULT,
        withScale,
        round,
        rejectNegative,
        minValue
    )
}

// Composable sp-scaling helpers that pick a value by UI mode and qualifier threshold,
// then return a remembered scaled size in sp or px.

/**
 * 将当前 Configuration 的参数封装为 ConfigSnapshot
 */
@Composable
fun ConfigSnapshot.Companion.remember(configuration: Configuration): ConfigSnapshot {
    // Copies seven Configuration fields into a new ConfigSnapshot on every call, uiMode as the raw
    // Configuration.uiMode bits; nothing is stored with Compose's remember, so each recomposition
    // builds a fresh instance.
    return ConfigSnapshot(
        screenWidthDp  = configuration.screenWidthDp,
        screenHeightDp = configuration.screenHeightDp,
        smallestScreenWidthDp = configuration.smallestScreenWidthDp,
        densityDpi     = configuration.densityDpi,
        fontScale      = configuration.fontScale,
        orientation    = configuration.orientation,
        uiMode         = configuration.uiMode,
    )
}

//region Compose 组合函数 — 按 UiModeType 切换不同的 SSP 值

// ── wspScreen / wspScreenPx Composable 版本 ─────────────────────────────────────────────────

@Composable
fun Number.wspScreenPx(
        matchedValue: Number, uiModeType: UiModeType, qualifier: DpQualifier, threshold: Number,
        scaleQualifier: DpQualifier? = null, addScale: Boolean = true, enableCacheOverride: Boolean = false,
        neverCompose: Boolean = false, dimenSaleSuffix: Float? = null
): Float {

    // Needs all three composition locals.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // && short-circuits, so getQualifierValue is not called when the UI mode differs; equality
    // with threshold counts as a match.
    val matched = getCurrentUiModeType() == uiModeType && getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    // Example: 14.wspScreenPx(18, mode, q, 600) uses 18f only when both conditions hold.
    val scale = if (matched) matchedValue.toFloat() else this.toFloat()
    // scaleQualifier applies only with matchedValue; otherwise WIDTH.
    val targetScaleQualifier = if (matched && scaleQualifier != null) scaleQualifier else DpQualifier.WIDTH

    // addScale picks the SP_PX value type.
    val valType = if (addScale) DimenCache.ValueType.SP_PX_WITH_SCALE
    else DimenCache.ValueType.SP_PX_NO_SCALE

    // Key slots: enableCacheOverride third, neverCompose seventh, dimenSaleSuffix ninth.
    val cacheKey: Long = DimenCache.buildKey(
        scale,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableCacheOverride,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = targetScaleQualifier,
        inverter = Inverter.DEFAULT,
        neverCompose,
        valueType = valType,
        dimenSaleSuffix
    )

    // 创建基于特殊多维度Compose函数记忆的记忆空位点
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // Same number, qualifier and flag order as in the key.
    return rememberScaledSpPx(
        cacheKey,
        stamp,
        context,
        density,
        scale,
        configuration,
        targetScaleQualifier,
        Inverter.DEFAULT,
        addScale,
        enableCacheOverride,
        neverCompose,
        dimenSaleSuffix
    )
}

/**
 * TextUnit px variant; scaleQualifier or WIDTH applies in both branches, unlike the Number form.
 */
@Composable
fun TextUnit.wspScreenPx(
    matchedValue: Number, uiModeType: UiModeType, qualifier: DpQualifier, threshold: Number,
    scaleQualifier: DpQualifier? = null, addScale: Boolean = true, enableCacheOverride: Boolean = false,
    neverCompose: Boolean = false, dimenSaleSuffix: Float? = null
): Float {

    // Needs all three composition locals.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Short-circuits on a mode mismatch; equality with threshold counts.
    val matched = getCurrentUiModeType() == uiModeType && getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    // Example: 14.sp.wspScreenPx(18, mode, q, 600) uses 18f only when both hold.
    val scale = if (matched) matchedValue.toFloat() else this.value
    // Not tied to matched.
    val targetScaleQualifier = scaleQualifier ?: DpQualifier.WIDTH

    // SP_PX value types for a Float result.
    val valType = if (addScale) DimenCache.ValueType.SP_PX_WITH_SCALE
    else DimenCache.ValueType.SP_PX_NO_SCALE

    // Same slot order as Number.wspScreenPx.
    val cacheKey: Long = DimenCache.buildKey(
        scale,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableCacheOverride,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = targetScaleQualifier,
        inverter = Inverter.DEFAULT,
        neverCompose,
        valueType = valType,
        dimenSaleSuffix
    )

    // 创建基于特殊多维度Compose函数记忆的记忆空位点
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // Same number and qualifier as in the key.
    return rememberScaledSpPx(
        cacheKey,
        stamp,
        context,
        density,
        scale,
        configuration,
        targetScaleQualifier,
        Inverter.DEFAULT,
        addScale,
        enableCacheOverride,
        neverCompose,
        dimenSaleSuffix
    )
}

/**
 * TextUnit form of wspScreenPx with SP value types.
 */
@Composable
fun TextUnit.wspScreen(
    matchedValue: Number, uiModeType: UiModeType, qualifier: DpQualifier, threshold: Number,
    scaleQualifier: DpQualifier? = null, addScale: Boolean = true, enableCacheOverride: Boolean = false,
    neverCompose: Boolean = false, dimenSaleSuffix: Float? = null
): TextUnit {

    // Needs all three composition locals.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Short-circuits on a mode mismatch.
    val matched = getCurrentUiModeType() == uiModeType && getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    // Example: 14.sp.wspScreen(18, mode, q, 600) uses 18f only when both hold.
    val scale = if (matched) matchedValue.toFloat() else this.value
    // scaleQualifier or WIDTH in both branches.
    val targetScaleQualifier = scaleQualifier ?: DpQualifier.WIDTH

    // SP value types for a TextUnit result.
    val valType = if (addScale) DimenCache.ValueType.SP_WITH_SCALE
    else DimenCache.ValueType.SP_NO_SCALE

    // Same slot order as wspScreenPx.
    val cacheKey: Long = DimenCache.buildKey(
        scale,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableCacheOverride,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = targetScaleQualifier,
        inverter = Inverter.DEFAULT,
        neverCompose,
        valueType = valType,
        dimenSaleSuffix
    )

    // 创建基于特殊多维度Compose函数记忆的记忆空位点
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // Same number and qualifier as in the key.
    return rememberScaledSp(
        cacheKey,
        stamp,
        context,
        density,
        scale,
        configuration,
        targetScaleQualifier,
        Inverter.DEFAULT,
        addScale,
        enableCacheOverride,
        neverCompose,
        dimenSaleSuffix
    )
}

// ── wspScreenPlain Composable 版本 ──────────────────────────────────────────────────────

@Composable
fun TextUnit.wspScreenPlain(
        value: Number, uiModeType: UiModeType, qualifier: DpQualifier, threshold: Number,
        scaleQualifier: DpQualifier? = null, addScale: Boolean = true, enableCacheOverride: Boolean = false,
        neverCompose: Boolean = false, dimenSaleSuffix: Float? = null
): TextUnit {

    // Needs all three composition locals.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Short-circuits on a mode mismatch; forwarded only.
    val matched = getCurrentUiModeType() == uiModeType && getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    // The local shadows the parameter, so from here on scaleQualifier is never null.
    val scaleQualifier = scaleQualifier ?: DpQualifier.WIDTH
    // Example: 14.sp.wspScreenPlain(18, mode, q, 600) keys 18f whether or not matched.
    val scale = value.toFloat()
    // SP value types for a TextUnit result.
    val valType = if (addScale) DimenCache.ValueType.SP_WITH_SCALE
    else DimenCache.ValueType.SP_NO_SCALE

    // The receiver is not part of this key.
    val cacheKey: Long = DimenCache.buildKey(
        scale,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableCacheOverride,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = scaleQualifier,
        inverter = Inverter.DEFAULT,
        neverCompose,
        valueType = valType,
        dimenSaleSuffix
    )

    // 创建基于特殊多维度Compose函数记忆的记忆空位点
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // matched and the receiver with its unit are the last two arguments.
    return rememberScaledSp(
        cacheKey,
        stamp,
        context,
        density,
        scale,
        configuration,
        scaleQualifier,
        Inverter.DEFAULT,
        addScale,
        enableCacheOverride,
        neverCompose,
        dimenSaleSuffix,
        matched,
        this
    )
}

/**
 * Px form of wspScreenPlain: value is keyed and passed, and the receiver goes along in pixels.
 */
@Composable
fun TextUnit.wspScreenPlainPx(
        value: Number, uiModeType: UiModeType, qualifier: DpQualifier, threshold: Number,
        scaleQualifier: DpQualifier? = null, addScale: Boolean = true, enableCacheOverride: Boolean = false,
        neverCompose: Boolean = false, dimenSaleSuffix: Float? = null
): Float {

    // Needs all three composition locals.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Short-circuits on a mode mismatch.
    val matched = getCurrentUiModeType() == uiModeType && getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    // Shadows the parameter with its non-null fallback.
    val scaleQualifier = scaleQualifier ?: DpQualifier.WIDTH
    // value is keyed in every case.
    val scale = value.toFloat()
    // SP_PX value types for a Float result.
    val valType = if (addScale) DimenCache.ValueType.SP_PX_WITH_SCALE
    else DimenCache.ValueType.SP_PX_NO_SCALE

    // Same slot order as wspScreenPlain.
    val cacheKey: Long = DimenCache.buildKey(
        scale,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableCacheOverride,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = scaleQualifier,
        inverter = Inverter.DEFAULT,
        neverCompose,
        valueType = valType,
        dimenSaleSuffix
    )

    // 创建基于特殊多维度Compose函数记忆的记忆空位点
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // The receiver is converted on every call; toPx throws for a non-sp receiver.
    return rememberScaledSpPx(
        cacheKey,
        stamp,
        context,
        density,
        scale,
        configuration,
        scaleQualifier,
        Inverter.DEFAULT,
        addScale,
        enableCacheOverride,
        neverCompose,
        dimenSaleSuffix,
        matched,
        with(density) { this@wspScreenPlainPx.toPx() }
    )
}

/**
 * Composable 上下文专用：根据当前 UiModeType 和 DpQualifier 阈值，
 * 在接收者 TextUnit 和 matchedSize 之间选择 TextUnit，无 float scale 计算。
 *
 * 适用于使用 SP 单位（自动跟随系统字体缩放）且无需 Inverter 的字号选择。
 */
@Composable
fun TextUnit.wspScreenPlain(
    matchedSize: TextUnit,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number
): TextUnit {

    // Only the configuration is needed.
    val configuration = LocalConfiguration.current

    // && skips getQualifierValue when the UI mode differs; 14.sp.wspScreenPlain(18.sp, mode, q,
    // 600) returns 18.sp only when both hold.
    val matched = getCurrentUiModeType() == uiModeType &&
            getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    // matched 发生变化时 Compose 自动重组，无需持久化缓存 Map
    return if (matched) matchedSize else this
}

/**
 * Same choice as the TextUnit overload, converted to pixels.
 */
@Composable
fun TextUnit.wspScreenPlainPx(
    matchedSize: TextUnit,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number
): Float {

    // Only configuration and density are needed.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Short-circuits on a mode mismatch.
    val matched = getCurrentUiModeType() == uiModeType &&
            getQualifierValue(qualifier, configuration) >= threshold.toFloat()

    // Only the chosen unit goes through toPx; at density 2.0 and fontScale 1.0, 18.sp gives 36f.
    return with(density) {
        if (matched) matchedSize.toPx() else this@wspScreenPlainPx.toPx()
    }
}

//endregion
