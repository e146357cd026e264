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
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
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
    // Reading the configuration here makes the call recompose when the screen rotates, which
    // re-evaluates the choice below.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // True when the current screen orientation matches the requested one
    val withOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Always keyed on landscape, not on [orientation]. The cache therefore keeps separate entries
    // per screen rotation even when PORTRAIT is requested.
    val isOrientatingSwitch=configuration.orientation ==Configuration.ORIENTATION_LANDSCAPE
    // Example with the default orientation: 16.sspRotatePx(20) scales 20 with [qualifier] in
    // landscape, and scales 16 with SMALL_WIDTH in portrait.
    val value = if (withOther) otherValue.toFloat() else this.toFloat()
    // The fallback ignores the passed qualifier, so [qualifier] only affects the rotated branch.
    val curQualifier = if (withOther) qualifier else DpQualifier.SMALL_WIDTH
    // The value type is part of the cache key, so rounded and unrounded results never share an
    // entry.
    val valueType =
        if (needRound) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        value, isOrientatingSwitch, needFont, CalcType.SCALED, curQualifier, Inverter.DEFAULT, forceCalc, valueType, decimal
    )

    // The stamp is derived from the configuration, context and density. It is handed over with the
    // key, so results tied to an older setup are not reused.
    val rememberStamp=configuration.layoutRememberStamp(context).spRememberStamp(density)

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
 * Returns the scaled sp for [value] while the screen is in [orientation], otherwise for the
 * receiver's number. Unlike Number.sspRotatePx, [qualifier] is used in both cases.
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
    // Any orientation other than LANDSCAPE or PORTRAIT gives false, so the receiver is used.
    val withOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val isOrientatingSwitch=configuration.orientation ==Configuration.ORIENTATION_LANDSCAPE
    // TextUnit.value is the bare number, so the unit is dropped; 14.sp and 14.em give the same
    // input.
    val number = if (withOther) value.toFloat() else this.value
    val valueType =
        if (needRound) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        number, isOrientatingSwitch, needFont, CalcType.SCALED, qualifier, Inverter.DEFAULT, forceCalc, valueType, decimal
    )

    val rememberStamp=configuration.layoutRememberStamp(context).spRememberStamp(density)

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
 * Pixel form of sspRotate with the same selection rules. The result is a Float in px.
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
    val withOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val isOrientatingSwitch=configuration.orientation ==Configuration.ORIENTATION_LANDSCAPE
    val number = if (withOther) value.toFloat() else this.value
    val valueType =
        if (needRound) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        number, isOrientatingSwitch, needFont, CalcType.SCALED, qualifier, Inverter.DEFAULT, forceCalc, valueType, decimal
    )

    val rememberStamp=configuration.layoutRememberStamp(context).spRememberStamp(density)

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
 * The scaled size always comes from [value]. The receiver is not scaled; it is passed as otherUnit
 * together with withOther.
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
    val withOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val isOrientatingSwitch=configuration.orientation ==Configuration.ORIENTATION_LANDSCAPE
    // Unlike sspRotate, the number does not depend on the orientation; withOther is only
    // forwarded.
    val number = value.toFloat()
    val valueType =
        if (needRound) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        number, isOrientatingSwitch, needFont, CalcType.SCALED, qualifier, Inverter.DEFAULT, forceCalc, valueType, decimal
    )

    val rememberStamp=configuration.layoutRememberStamp(context).spRememberStamp(density)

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
 * Pixel form of sspRotatePlain. The receiver is passed on already converted to px.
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
    val withOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val isOrientatingSwitch=configuration.orientation ==Configuration.ORIENTATION_LANDSCAPE
    val number = value.toFloat()
    val valueType =
        if (needRound) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        number, isOrientatingSwitch, needFont, CalcType.SCALED, qualifier, Inverter.DEFAULT, forceCalc, valueType, decimal
    )

    val rememberStamp=configuration.layoutRememberStamp(context).spRememberStamp(density)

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
            // Compose converts only sp units to px, so a receiver in em fails here.
            this@sspRotatePlainPx.toPx()
        }
    )

}
/**
 * Picks one of the two units by orientation, with no scaling or caching; the chosen unit is
 * returned as is.
 */
@Composable
fun TextUnit.sspRotatePlain(
    otherUnit: TextUnit,//对应横竖屏时使用的箱数,（旋转时将otherValue合并进来）
    orientation: Orientation = Orientation.LANDSCAPE,
): TextUnit {
    val configuration = LocalConfiguration.current

    val withOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    return if(withOther) otherUnit else this
}
/**
 * Same choice as sspRotatePlain, converted to px with the current density. Only the chosen unit is
 * converted, and it must be in sp.
 */
@Composable
fun TextUnit.sspRotatePlainPx(
    otherUnit: TextUnit,//对应横竖屏时使用的箱数,（旋转时将otherValue合并进来）
    orientation: Orientation = Orientation.LANDSCAPE,
): Float {
    val configuration = LocalConfiguration.current
    val density=LocalDensity.current

    val withOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    return if(withOther) with(density){otherUnit.toPx()} else with(density){this.toPx()}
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

    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val withOther = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val isOrientatingSwitch=configuration.orientation ==Configuration.ORIENTATION_LANDSCAPE
    val value = if (withOther) otherValue.toFloat() else this.toFloat()
    // Falls back to HEIGHT rather than SMALL_WIDTH. Since the default [qualifier] is also HEIGHT,
    // both branches use HEIGHT unless a qualifier is given.
    val curQualifier = if (withOther) qualifier else DpQualifier.HEIGHT
    val valueType =
        if (needRound) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        value, isOrientatingSwitch, needFont, CalcType.SCALED, curQualifier, Inverter.DEFAULT, forceCalc, valueType, decimal
    )

    val rememberStamp=configuration.layoutRememberStamp(context).spRememberStamp(density)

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
