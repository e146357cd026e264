package com.caltario.dimens.dynamic.compose.auto

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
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
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

/**
 * [asspRotate] / [asspRotatePx] / [asspRotatePlain] / [asspRotatePlainPx] / [ahspRotatePlain] /
 * [ahspRotatePlainPx]：按 **屏幕方向（横竖屏）** 分别取两套字号；需要计算的变体只走
 * `AUTO` 缓存通道。
 *
 * 本函数：当前方向与 [orientation] 一致时取 [landscapeDp] 并使用 [qualifier]，
 * 否则取接收者数值并固定使用 [DpQualifier.SMALL_WIDTH]，返回像素值。
 */
@Composable
fun Number.asspRotatePx(
    landscapeDp: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    useDirection: Boolean = true, followSystem: Boolean = false, decode: Boolean = false,
    fontScalePxOverride: Float? = null,
): Float {
    // Configuration, context and density are read once, so the key, the stamp and rememberAutoSpPx
    // all see the same snapshot. Reading LocalConfiguration also subscribes this call to
    // configuration changes, so a rotation recomposes it and produces a new choice.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val jitxDensity = LocalDensity.current
    // Only LANDSCAPE and PORTRAIT can match; any other Orientation value makes the flag false, so
    // the receiver wins. Example: receiver 14, landscapeDp 20, orientation LANDSCAPE gives a raw
    // value of 20 on a landscape screen and 14 on a portrait one.
    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val rawValue = if (isCurrentOrientation) landscapeDp.toFloat() else this.toFloat()
    // The caller's qualifier applies only to the landscapeDp branch; the receiver branch always
    // computes against SMALL_WIDTH. So passing HEIGHT changes nothing while the orientation does
    // not match, and the key then carries SMALL_WIDTH as well.
    val theQualifier = if (isCurrentOrientation) qualifier else DpQualifier.SMALL_WIDTH
    // useDirection picks the pixel value type with or without scale. The same flag is passed again
    // to rememberAutoSpPx, so the key and the computation cannot disagree about scaling.
    val valueType = if (useDirection) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // The key takes every input that changes the result: the chosen raw value, whether the screen
    // is landscape right now (independent of the orientation argument), followSystem, the AUTO
    // calc type, the chosen qualifier, Inverter.DEFAULT, decode, the value type and
    // fontScalePxOverride. Dropping any of them would let two different sizes share one cached
    // entry.
    val ck = DimenCache.buildKey(
        rawValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, followSystem,
        CalcType.AUTO, theQualifier, Inverter.DEFAULT, decode, valueType, fontScalePxOverride,
    )
    // The layout stamp from configuration and context is combined with the density into the stamp
    // that rememberAutoSpPx receives beside the key, so a density or font-scale change produces a
    // new stamp even when the key is unchanged.
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), jitxDensity)
    // After key, stamp, context and density come the raw value, configuration, qualifier and
    // inverter, then useDirection, followSystem, decode and fontScalePxOverride, all by position.
    // Three of these are Booleans, so swapping two of them still compiles but silently changes the
    // result.
    return rememberAutoSpPx(ck, stamp, context, jitxDensity, rawValue, configuration, theQualifier, Inverter.DEFAULT, useDirection, followSystem, decode, fontScalePxOverride)
}

// endregion asspRotatePx

// region asspRotate

/**
 * 按 **屏幕方向（横竖屏）** 在两套 **sp** 数值中取当前方向对应的一个，经 `AUTO` 缓存通道
 * 计算后返回 [TextUnit]：当前方向与 [orientation] 一致时取 [landscapeDp]，否则取接收者数值。
 */
@Composable
fun TextUnit.asspRotate(
    landscapeDp: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    useDirection: Boolean = true, followSystem: Boolean = false, decode: Boolean = false,
    fontScalePxOverride: Float? = null,
): TextUnit {
    // Unlike the Number pixel version, this function uses the caller's qualifier in both branches;
    // only the raw value follows the orientation.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val jitDensity = LocalDensity.current

    val isCurrentMatching = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Only the number inside the receiver is taken, so its unit type plays no part. Example:
    // receiver 12.sp, landscapeDp 16, orientation PORTRAIT on a portrait screen gives 16; on a
    // landscape screen it gives 12.
    val rawValue = if (isCurrentMatching) landscapeDp.toFloat() else this.value
    // The SP value types, not the SP_PX ones, go into the key, so a pixel request for the same
    // number and qualifier gets a separate cache entry.
    val valueType = if (useDirection) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // The landscape boolean in the key is read from the configuration directly, so a rotation
    // changes the key even when the raw value and the qualifier stay the same.
    val ck = DimenCache.buildKey(
        rawValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, followSystem,
        CalcType.AUTO, qualifier, Inverter.DEFAULT, decode, valueType, fontScalePxOverride,
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), jitDensity)
    // The argument order matches the pixel variants; only the function called and the value type
    // differ, and rememberAutoSp returns a TextUnit instead of a Float.
    return rememberAutoSp(ck, stamp, context, jitDensity, rawValue, configuration, qualifier, Inverter.DEFAULT, useDirection, followSystem, decode, fontScalePxOverride)
}

// endregion asspRotate

// region asspRotatePx(TextUnit, Number)

@Composable
fun TextUnit.asspRotatePx(
    landscapeDp: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    useDirection: Boolean = true, followSystem: Boolean = false, decode: Boolean = false,
    fontScalePxOverride: Float? = null,
): Float {
    // This is the pixel form of TextUnit.asspRotate: the same choice of raw value, with the SP_PX
    // value types and rememberAutoSpPx. Unlike Number.asspRotatePx, the qualifier is not reset to
    // SMALL_WIDTH for the receiver branch, so both branches compute against the caller's
    // qualifier.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val jitxDensity = LocalDensity.current
    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: receiver 14.sp, landscapeDp 22, orientation LANDSCAPE gives 22 on a landscape
    // screen and 14 otherwise; either number is then computed against the same qualifier.
    val rawValue = if (isCurrentOrientation) landscapeDp.toFloat() else this.value
    val valueType = if (useDirection) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val ck = DimenCache.buildKey(
        rawValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, followSystem,
        CalcType.AUTO, qualifier, Inverter.DEFAULT, decode, valueType, fontScalePxOverride,
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), jitxDensity)
    return rememberAutoSpPx(ck, stamp, context, jitxDensity, rawValue, configuration, qualifier, Inverter.DEFAULT, useDirection, followSystem, decode, fontScalePxOverride)
}

// endregion asspRotatePx(TextUnit, Number)

// region asspRotatePlain(TextUnit, Number)

/**
 * [asspRotate] 的 plain 变体：缓存 key 始终以 [landscapeDp] 计算，
 * 当前方向是否与 [orientation] 一致以及接收者原值一并交给 [rememberAutoSp]。
 */
@Composable
fun TextUnit.asspRotatePlain(
    landscapeDp: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    useDirection: Boolean = true, followSystem: Boolean = false, decode: Boolean = false,
    fontScalePxOverride: Float? = null,
): TextUnit {
    // Here the orientation flag does not choose the raw value. It is forwarded to rememberAutoSp
    // as an argument, together with the receiver.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val jitDensity = LocalDensity.current

    val isCurrentMatching = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The raw value is always landscapeDp, so the key stays the same whether the orientation
    // argument matches or not; the flag and the receiver are passed separately. The key still
    // carries the landscape boolean, so a rotation yields a different key anyway.
    val rawValue = landscapeDp.toFloat()
    val valueType = if (useDirection) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val ck = DimenCache.buildKey(
        rawValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, followSystem,
        CalcType.AUTO, qualifier, Inverter.DEFAULT, decode, valueType, fontScalePxOverride,
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), jitDensity)
    // The two arguments after fontScalePxOverride are the orientation match flag and the receiver
    // TextUnit as given, unconverted.
    return rememberAutoSp(ck, stamp, context, jitDensity, rawValue, configuration, qualifier, Inverter.DEFAULT, useDirection, followSystem, decode, fontScalePxOverride, isCurrentMatching, this)
}

// endregion asspRotatePlain(TextUnit, Number)

// region asspRotatePlainPx(TextUnit, Number)

/**
 * [asspRotatePlain] 的像素变体：缓存 key 始终以 [landscapeDp] 计算，
 * 接收者原值先经当前 [androidx.compose.ui.unit.Density] 换算为像素后交给 [rememberAutoSpPx]。
 */
@Composable
fun TextUnit.asspRotatePlainPx(
    landscapeDp: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    useDirection: Boolean = true, followSystem: Boolean = false, decode: Boolean = false,
    fontScalePxOverride: Float? = null,
): Float {
    // This is the pixel twin of asspRotatePlain: the key is built from landscapeDp with the SP_PX
    // value types, and the match flag and the receiver are forwarded after conversion to pixels.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val jitDensity = LocalDensity.current
    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val rawValue = landscapeDp.toFloat()
    val valueType = if (useDirection) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val ck = DimenCache.buildKey(
        rawValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, followSystem,
        CalcType.AUTO, qualifier, Inverter.DEFAULT, decode, valueType, fontScalePxOverride,
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), jitDensity)
    // The receiver is converted to pixels with the current density before the call, so the
    // forwarded fallback has the same unit as the result. At density 2 and font scale 1, 16.sp
    // becomes 32 px. Converting a TextUnit whose type is not sp throws, because Compose only
    // converts sp to pixels.
    return rememberAutoSpPx(ck, stamp, context, jitDensity, rawValue, configuration, qualifier, Inverter.DEFAULT, useDirection, followSystem, decode, fontScalePxOverride, isCurrentOrientation, with(jitDensity) { this@asspRotatePlainPx.toPx() })
}

// endregion asspRotatePlainPx(TextUnit, Number)

// region asspRotatePlain(TextUnit, TextUnit)

/**
 * [asspRotatePlain] 的朴素字面量变体：两侧直接收 [TextUnit] 原值，不做任何缩放计算。
 *
 * 当前方向与 [orientation] 一致时返回 [landscapeDp]，否则返回接收者本身。
 */
@Composable
fun TextUnit.asspRotatePlain(
    landscapeDp: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): TextUnit {
    // No cache and no scaling: this is a pure choice between two TextUnits. Example:
    // 14.sp.asspRotatePlain(18.sp) gives 18.sp in landscape and 14.sp otherwise; with orientation
    // PORTRAIT the roles swap, and any other Orientation value always gives the receiver.
    val configuration = LocalConfiguration.current
    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isCurrentOrientation) landscapeDp else this
}

// endregion asspRotatePlain(TextUnit, TextUnit)

// region asspRotatePlainPx(TextUnit, TextUnit)

/**
 * [asspRotatePlain] 的像素变体：两侧收 [TextUnit] 原值，返回当前方向对应值经当前
 * [androidx.compose.ui.unit.Density] 换算后的像素值。
 */
@Composable
fun TextUnit.asspRotatePlainPx(
    landscapeDp: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): Float {
    // Only the chosen value is converted, and density is read so that toPx is available. Either
    // TextUnit must be in sp, because Compose throws when converting any other type to pixels.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The conversion uses the font scale as well as the density. At density 3 and font scale 1.0,
    // a chosen 10.sp gives 30 px, and changing the system font scale changes the pixels while the
    // choice stays the same.
    return with(density) {
        if (isCurrentOrientation) landscapeDp.toPx() else this@asspRotatePlainPx.toPx()
    }
}

// endregion asspRotatePlainPx(TextUnit, TextUnit)

// region ahspRotatePlain(TextUnit, TextUnit)

/**
 * 横竖屏切换下返回对应方向的原生 [TextUnit]，不做任何缩放计算。
 */
@Composable
fun TextUnit.ahspRotatePlain(
    landscapeDp: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): TextUnit {
    // Behaves exactly like asspRotatePlain(TextUnit, TextUnit): a direct choice with no qualifier
    // and no cache. The two bodies are separate copies, so a change to one does not reach the
    // other.
    val configuration = LocalConfiguration.current
    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isCurrentOrientation) landscapeDp else this
}

// endregion ahspRotatePlain(TextUnit, TextUnit)

// region ahspRotatePlainPx(TextUnit, TextUnit)

/**
 * [ahspRotatePlain] 的像素变体：返回当前方向对应值经当前
 * [androidx.compose.ui.unit.Density] 换算后的像素值。
 */
@Composable
fun TextUnit.ahspRotatePlainPx(
    landscapeDp: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): Float {
    // Pixel form of ahspRotatePlain: the same orientation test, then toPx on the chosen TextUnit
    // only. For a non-matching orientation the receiver is converted, so both values must be sp.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return with(density) {
        if (isCurrentOrientation) landscapeDp.toPx() else this@ahspRotatePlainPx.toPx()
    }
}

// endregion ahspRotatePlainPx(TextUnit, TextUnit)

//region 自动屏幕旋转方向字体适配
/** 自动屏幕旋转方向字体适配 */
@Composable
fun TextUnit.awspRotate(
    altValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): TextUnit = awspRotatePlain(altValue, orientation)

/** 自动屏幕旋转方向px字体适配 */
@Composable
fun TextUnit.awspRotatePx(
    altValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): Float = awspRotatePlainPx(altValue, orientation)
//endregion

//region 自动UI模式sp字体适配
/** 自动UI模式sp字体适配,当前UI模式为type时返回altValue */
@Composable
fun TextUnit.asspMode(altValue: TextUnit, type: UiModeType): TextUnit =
    asspModePlain(this, altValue, type)

/** 自动UI模式px字体适配,当前UI模式为type时返回altValue */
@Composable
fun TextUnit.asspModePx(altValue: TextUnit, type: UiModeType): Float =
    asspModePlainPx(this, altValue, type)
//endregion

//region 自动UI模式sp字体适配
/** 自动UI模式sp字体适配,当前UI模式为type时返回altValue */
@Composable
fun TextUnit.ahspMode(altValue: TextUnit, type: UiModeType): TextUnit =
    ahspModePlain(this, altValue, type)

/** 自动UI模式px字体适配,当前UI模式为type时返回altValue */
@Composable
fun TextUnit.ahspModePx(altValue: TextUnit, type: UiModeType): Float =
    ahspModePlainPx(this, altValue, type)
//endregion

//region 自动UI模式sp字体适配
/** 自动UI模式sp字体适配,当前UI模式为type时返回altValue */
@Composable
fun TextUnit.awspMode(altValue: TextUnit, type: UiModeType): TextUnit =
    awspModePlain(this, altValue, type)

/** 自动UI模式px字体适配,当前UI模式为type时返回altValue */
@Composable
fun TextUnit.awspModePx(altValue: TextUnit, type: UiModeType): Float =
    awspModePlainPx(this, altValue, type)
//endregion

//region 自动屏幕限定符sp字体适配
/** 自动屏幕限定符sp字体适配,限定符值达到阈值时返回altValue */
@Composable
fun TextUnit.asspQualifier(altValue: TextUnit, qualifier: DpQualifier, number: Number): TextUnit =
    asspQualifierPlain(this, altValue, qualifier, number)

/** 自动屏幕限定符px字体适配,限定符值达到阈值时返回altValue */
@Composable
fun TextUnit.asspQualifierPx(
    altValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): Float = asspQualifierPlainPx(this, altValue, qualifier, number)
//endregion

//region 自动屏幕限定符sp字体适配
/** 自动屏幕限定符sp字体适配,限定符值达到阈值时返回altValue */
@Composable
fun TextUnit.ahspQualifier(altValue: TextUnit, qualifier: DpQualifier, number: Number): TextUnit =
    ahspQualifierPlain(this, altValue, qualifier, number)

/** 自动屏幕限定符px字体适配,限定符值达到阈值时返回altValue */
@Composable
fun TextUnit.ahspQualifierPx(
    altValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): Float = ahspQualifierPlainPx(this, altValue, qualifier, number)
//endregion

//region 自动屏幕限定符sp字体适配
/** 自动屏幕限定符sp字体适配,限定符值达到阈值时返回altValue */
@Composable
fun TextUnit.awspQualifier(altValue: TextUnit, qualifier: DpQualifier, number: Number): TextUnit =
    awspQualifierPlain(this, altValue, qualifier, number)

/** 自动屏幕限定符px字体适配,限定符值达到阈值时返回altValue */
@Composable
fun TextUnit.awspQualifierPx(
    altValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): Float = awspQualifierPlainPx(this, altValue, qualifier, number)
//endregion

//region 自动UI模式与屏幕限定符字体适配
/** 自动UI模式与屏幕限定符字体适配,两者同时满足时返回altValue */
@Composable
fun TextUnit.asspScreen(
    altValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit = asspScreenPlain(this, altValue, type, qualifier, number)

/** 自动UI模式与屏幕限定符px字体适配,两者同时满足时返回altValue */
@Composable
fun TextUnit.asspScreenPx(
    altValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float = asspScreenPlainPx(this, altValue, type, qualifier, number)
//endregion

//region 自动UI模式与屏幕限定符字体适配
/** 自动UI模式与屏幕限定符字体适配,两者同时满足时返回altValue */
@Composable
fun TextUnit.ahspScreen(
    altValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit = ahspScreenPlain(this, altValue, type, qualifier, number)

/** 自动UI模式与屏幕限定符px字体适配,两者同时满足时返回altValue */
@Composable
fun TextUnit.ahspScreenPx(
    altValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float = ahspScreenPlainPx(this, altValue, type, qualifier, number)
//endregion

//region 自动UI模式与屏幕限定符字体适配
/** 自动UI模式与屏幕限定符字体适配,两者同时满足时返回altValue */
@Composable
fun TextUnit.awspScreen(
    altValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit = awspScreenPlain(this, altValue, type, qualifier, number)

/** 自动UI模式与屏幕限定符px字体适配,两者同时满足时返回altValue */
@Composable
fun TextUnit.awspScreenPx(
    altValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float = awspScreenPlainPx(this, altValue, type, qualifier, number)
//endregion

//region 内部函数
@PublishedApi
@Composable
internal fun TextUnit.awspRotatePlain(
    altValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): TextUnit {
    // Backs the public TextUnit.awspRotate(TextUnit). The orientation test sits inline in the if
    // condition but follows the same rule: LANDSCAPE and PORTRAIT compare against the
    // configuration, and any other value returns the receiver.
    val configuration = LocalConfiguration.current
    return if (when (orientation) {
        Orientation.LANDSCAPE -> {
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }

        Orientation.PORTRAIT -> {
            configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        }

        else -> false
    }) altValue else this
}

/**
 * Backs TextUnit.awspRotatePx(TextUnit): it picks altValue or the receiver by orientation, then
 * converts only the picked value with the current density.
 */
@PublishedApi
@Composable
internal fun TextUnit.awspRotatePlainPx(
    altValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        val res = if (when (orientation) {
            Orientation.LANDSCAPE -> {
                configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            }

            Orientation.PORTRAIT -> {
                configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            }

            else -> false
        }) altValue else this@awspRotatePlainPx
        // res is still a TextUnit; toPx comes from the Density scope opened by with. Example:
        // density 2.5, font scale 1, res 12.sp gives 30 px.
        res.toPx()
    }
}

/**
 * Backs TextUnit.asspMode(TextUnit, UiModeType). altValue is returned only when the current UI
 * mode type equals type; every other mode returns defaultValue. Nothing is cached or scaled, so
 * the result is one of the two inputs unchanged.
 */
@PublishedApi
@Composable
internal fun asspModePlain(defaultValue: TextUnit, altValue: TextUnit, type: UiModeType): TextUnit =
    if (getCurrentUiModeType() == type) altValue else defaultValue

/**
 * Pixel form of asspModePlain: the mode is compared first, then the chosen TextUnit is converted
 * with the current density. Both inputs must be sp for toPx to succeed.
 */
@PublishedApi
@Composable
internal fun asspModePlainPx(defaultValue: TextUnit, altValue: TextUnit, type: UiModeType): Float {
    val density = LocalDensity.current
    return with(density) {
        val res = if (getCurrentUiModeType() == type) altValue else defaultValue
        res.toPx()
    }
}

/**
 * Same rule as asspModePlain: an equal UI mode type returns altValue, any other returns
 * defaultValue. Backs TextUnit.ahspMode(TextUnit, UiModeType) and uses no qualifier.
 */
@PublishedApi
@Composable
internal fun ahspModePlain(defaultValue: TextUnit, altValue: TextUnit, type: UiModeType): TextUnit =
    if (getCurrentUiModeType() == type) altValue else defaultValue

/**
 * Pixel form used by TextUnit.ahspModePx(TextUnit, UiModeType); only the chosen value is
 * converted, at the current density and font scale.
 */
@PublishedApi
@Composable
internal fun ahspModePlainPx(defaultValue: TextUnit, altValue: TextUnit, type: UiModeType): Float {
    val density = LocalDensity.current
    return with(density) {
        val res = if (getCurrentUiModeType() == type) altValue else defaultValue
        res.toPx()
    }
}

/**
 * Backs TextUnit.awspMode(TextUnit, UiModeType) with the same equality test; the UI mode type is
 * read on every call, so the result follows the current mode.
 */
@PublishedApi
@Composable
internal fun awspModePlain(defaultValue: TextUnit, altValue: TextUnit, type: UiModeType): TextUnit =
    if (getCurrentUiModeType() == type) altValue else defaultValue

/**
 * Pixel form used by TextUnit.awspModePx(TextUnit, UiModeType): the same choice, then toPx on the
 * chosen TextUnit.
 */
@PublishedApi
@Composable
internal fun awspModePlainPx(defaultValue: TextUnit, altValue: TextUnit, type: UiModeType): Float {
    val density = LocalDensity.current
    return with(density) {
        val res = if (getCurrentUiModeType() == type) altValue else defaultValue
        res.toPx()
    }
}

/**
 * The threshold test is inclusive: if getQualifierValue returns 600 and number is 600, altValue is
 * returned; at 599 defaultValue is. number is converted to Float before the comparison, and
 * LocalConfiguration is read inside the condition, so the choice follows configuration changes.
 */
@PublishedApi
@Composable
internal fun asspQualifierPlain(
    defaultValue: TextUnit,
    altValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): TextUnit =
    if (getQualifierValue(
            qualifier,
            LocalConfiguration.current
        ) >= number.toFloat()
    ) altValue else defaultValue

/**
 * Pixel form of asspQualifierPlain: the same inclusive comparison against the configuration read
 * at the top, then the chosen TextUnit is converted with the current density.
 */
@PublishedApi
@Composable
internal fun asspQualifierPlainPx(
    defaultValue: TextUnit,
    altValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): Float {
    // The configuration is read before with(density) opens, because LocalConfiguration.current may
    // only be read directly in the composable body; the lambda then uses the captured value.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        val res = if(getQualifierValue(
                qualifier,
                configuration
            ) >= number.toFloat()
        ) altValue else defaultValue
        res.toPx()
    }
}

/**
 * Same inclusive threshold rule as asspQualifierPlain, backing TextUnit.ahspQualifier(TextUnit,
 * DpQualifier, Number); no cache and no scaling.
 */
@PublishedApi
@Composable
internal fun ahspQualifierPlain(
    defaultValue: TextUnit,
    altValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): TextUnit =
    if (getQualifierValue(
            qualifier,
            LocalConfiguration.current
        ) >= number.toFloat()
    ) altValue else defaultValue

/**
 * Pixel form backing TextUnit.ahspQualifierPx(TextUnit, ...): it compares getQualifierValue with
 * number and converts the chosen TextUnit.
 */
@PublishedApi
@Composable
internal fun ahspQualifierPlainPx(
    defaultValue: TextUnit,
    altValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        val res = if(getQualifierValue(
                qualifier,
                configuration
            ) >= number.toFloat()
        ) altValue else defaultValue
        res.toPx()
    }
}

/**
 * Backs TextUnit.awspQualifier(TextUnit, DpQualifier, Number). The result is altValue when the
 * qualifier value is at least number, otherwise defaultValue.
 */
@PublishedApi
@Composable
internal fun awspQualifierPlain(
    defaultValue: TextUnit,
    altValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): TextUnit =
    if (getQualifierValue(
            qualifier,
            LocalConfiguration.current
        ) >= number.toFloat()
    ) altValue else defaultValue

/**
 * Pixel form backing TextUnit.awspQualifierPx(TextUnit, ...); the comparison and the conversion
 * use the configuration and density read at the top.
 */
@PublishedApi
@Composable
internal fun awspQualifierPlainPx(
    defaultValue: TextUnit,
    altValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        val res = if(getQualifierValue(
                qualifier,
                configuration
            ) >= number.toFloat()
        ) altValue else defaultValue
        res.toPx()
    }
}

/**
 * Both conditions must hold for altValue. Both are computed before the return, so
 * getQualifierValue runs even when the mode already differs. Example: the mode matches, but a
 * qualifier value of 540 against number 600 gives defaultValue.
 */
@PublishedApi
@Composable
internal fun asspScreenPlain(
    defaultValue: TextUnit,
    altValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val modeBoolean = getCurrentUiModeType() == type
    val band = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return if (modeBoolean && band) altValue else defaultValue
}

/**
 * Pixel form of asspScreenPlain: the same two-part test inside the density scope, then the chosen
 * TextUnit is converted to pixels.
 */
@PublishedApi
@Composable
internal fun asspScreenPlainPx(
    defaultValue: TextUnit,
    altValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        val modeBoolean = getCurrentUiModeType() == type
        val band = getQualifierValue(qualifier, configuration) >= number.toFloat()
        val res = if (modeBoolean && band) altValue else defaultValue
        res.toPx()
    }
}

/**
 * Same combined UI mode and qualifier rule as asspScreenPlain, backing
 * TextUnit.ahspScreen(TextUnit, ...).
 */
@PublishedApi
@Composable
internal fun ahspScreenPlain(
    defaultValue: TextUnit,
    altValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val modeBoolean = getCurrentUiModeType() == type
    val band = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return if (modeBoolean && band) altValue else defaultValue
}

/**
 * Pixel form backing TextUnit.ahspScreenPx(TextUnit, ...); a mismatch in either condition converts
 * defaultValue instead.
 */
@PublishedApi
@Composable
internal fun ahspScreenPlainPx(
    defaultValue: TextUnit,
    altValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        val modeBoolean = getCurrentUiModeType() == type
        val band = getQualifierValue(qualifier, configuration) >= number.toFloat()
        val res = if (modeBoolean && band) altValue else defaultValue
        res.toPx()
    }
}

/**
 * Same combined rule, backing TextUnit.awspScreen(TextUnit, ...); the qualifier value is compared
 * inclusively with number.
 */
@PublishedApi
@Composable
internal fun awspScreenPlain(
    defaultValue: TextUnit,
    altValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val modeBoolean = getCurrentUiModeType() == type
    val band = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return if (modeBoolean && band) altValue else defaultValue
}

/**
 * Pixel form backing TextUnit.awspScreenPx(TextUnit, ...), converting whichever TextUnit the two
 * conditions select.
 */
@PublishedApi
@Composable
internal fun awspScreenPlainPx(
    defaultValue: TextUnit,
    altValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        val modeBoolean = getCurrentUiModeType() == type
        val band = getQualifierValue(qualifier, configuration) >= number.toFloat()
        val res = if (modeBoolean && band) altValue else defaultValue
        res.toPx()
    }
}
//endregion

@Composable
fun ahspRotatePx(
    number: Number,
    rotatedNumber: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    enableScale: Boolean = true,
    enableUiModeScale: Boolean = false,
    freezeWhenLargestFont: Boolean = false,
    largestFont: Float? = null,
): Float {
    // A top-level function with no receiver: it chooses between number and rotatedNumber by
    // orientation and computes pixels through the AUTO cache path. enableUiModeScale,
    // freezeWhenLargestFont and largestFont go into the key and the computation in the same
    // positions that other functions here fill with followSystem, decode and fontScalePxOverride.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The rotated value applies only while the screen is in the given orientation.
    val isRotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val valueNum = if (isRotate) rotatedNumber.toFloat() else number.toFloat()
    // This follows Number.asspRotatePx with HEIGHT in place of SMALL_WIDTH: the caller's qualifier
    // applies only to rotatedNumber, and number always computes against HEIGHT. Example: qualifier
    // WIDTH in a non-matching orientation still computes number against HEIGHT.
    val valueDpQualifier = if (isRotate) qualifier else DpQualifier.HEIGHT
    // enableScale is used twice, here for the value type and again as an argument to
    // rememberAutoSpPx, so key and computation agree about scaling.
    val valueType = if (enableScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }

    // The local vals reuse the names of the stamp functions; on the next line, layoutRememberStamp
    // refers to the value just computed, not to the function.
    val layoutRememberStamp = layoutRememberStamp(configuration, context)
    val spRememberStamp = spRememberStamp(layoutRememberStamp, density)
    // The key uses valueDpQualifier, the qualifier actually chosen, so HEIGHT results for number
    // and qualifier-specific results for rotatedNumber never share an entry.
    val cacheKey = DimenCache.buildKey(
        valueNum,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableUiModeScale,
        DimenCache.CalcType.AUTO,
        valueDpQualifier,
        Inverter.DEFAULT,
        freezeWhenLargestFont,
        valueType,
        largestFont,
    )
    // The chosen value and qualifier are passed again after the key, so the computation uses
    // exactly the inputs that were hashed into it.
    return rememberAutoSpPx(
        cacheKey,
        spRememberStamp,
        context,
        density,
        valueNum,
        configuration,
        valueDpQualifier,
        Inverter.DEFAULT,
        enableScale,
        enableUiModeScale,
        freezeWhenLargestFont,
        largestFont,
    )
}

/**
 * A top-level form: value is the default TextUnit and number is used in the matching orientation.
 * Unlike ahspRotatePx(number, rotatedNumber), the caller's qualifier applies to both branches.
 */
@Composable
fun ahspRotate(
    value: TextUnit,
    number: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    enableScale: Boolean = true,
    enableUiModeScale: Boolean = false,
    freezeWhenLargestFont: Boolean = false,
    largestFont: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isRotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Only the number inside value is taken. Example: value 14.sp, number 18, orientation
    // LANDSCAPE gives 18 in landscape and 14 in portrait, both computed against qualifier.
    val valueNum = if (isRotate) number.toFloat() else value.value
    val valueType = if (enableScale) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }

    val layoutRememberStamp = layoutRememberStamp(configuration, context)
    val spRememberStamp = spRememberStamp(layoutRememberStamp, density)
    val cacheKey = DimenCache.buildKey(
        valueNum,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableUiModeScale,
        DimenCache.CalcType.AUTO,
        qualifier,
        Inverter.DEFAULT,
        freezeWhenLargestFont,
        valueType,
        largestFont,
    )
    return rememberAutoSp(
        cacheKey,
        spRememberStamp,
        context,
        density,
        valueNum,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        enableScale,
        enableUiModeScale,
        freezeWhenLargestFont,
        largestFont,
    )
}

/**
 * Pixel counterpart of ahspRotate(value, number). Overload resolution against ahspRotatePx(number,
 * rotatedNumber) depends on whether the first argument is a TextUnit or a Number, and the two
 * overloads treat the qualifier differently in the non-matching orientation.
 */
@Composable
fun ahspRotatePx(
    value: TextUnit,
    number: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    enableScale: Boolean = true,
    enableUiModeScale: Boolean = false,
    freezeWhenLargestFont: Boolean = false,
    largestFont: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isRotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Same choice as ahspRotate: number in the matching orientation, value's number otherwise,
    // both against the caller's qualifier.
    val valueNum = if (isRotate) number.toFloat() else value.value
    val valueType = if (enableScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }

    val layoutRememberStamp = layoutRememberStamp(configuration, context)
    val spRememberStamp = spRememberStamp(layoutRememberStamp, density)
    val cacheKey = DimenCache.buildKey(
        valueNum,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableUiModeScale,
        DimenCache.CalcType.AUTO,
        qualifier,
        Inverter.DEFAULT,
        freezeWhenLargestFont,
        valueType,
        largestFont,
    )
    return rememberAutoSpPx(
        cacheKey,
        spRememberStamp,
        context,
        density,
        valueNum,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        enableScale,
        enableUiModeScale,
        freezeWhenLargestFont,
        largestFont,
    )
}

/**
 * The plain form of ahspRotate: it always computes from number and forwards isRotate and the
 * original value as the last two arguments of rememberAutoSp.
 */
@Composable
fun ahspRotatePlain(
    value: TextUnit,
    number: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    enableScale: Boolean = true,
    enableUiModeScale: Boolean = false,
    freezeWhenLargestFont: Boolean = false,
    largestFont: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isRotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The key therefore depends on number, not on which orientation matches; only the landscape
    // boolean in the key changes with a rotation.
    val valueNum = number.toFloat()
    val valueType = if (enableScale) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }

    val layoutRememberStamp = layoutRememberStamp(configuration, context)
    val spRememberStamp = spRememberStamp(layoutRememberStamp, density)
    val cacheKey = DimenCache.buildKey(
        valueNum,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableUiModeScale,
        DimenCache.CalcType.AUTO,
        qualifier,
        Inverter.DEFAULT,
        freezeWhenLargestFont,
        valueType,
        largestFont,
    )
    return rememberAutoSp(
        cacheKey,
        spRememberStamp,
        context,
        density,
        valueNum,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        enableScale,
        enableUiModeScale,
        freezeWhenLargestFont,
        largestFont,
        isRotate,
        value,
    )
}

/**
 * Pixel plain form: it computes from number with the SP_PX value types, forwarding isRotate and
 * value already converted to pixels.
 */
@Composable
fun ahspRotatePlainPx(
    value: TextUnit,
    number: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    enableScale: Boolean = true,
    enableUiModeScale: Boolean = false,
    freezeWhenLargestFont: Boolean = false,
    largestFont: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isRotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val valueNum = number.toFloat()
    val valueType = if (enableScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }

    val layoutRememberStamp = layoutRememberStamp(configuration, context)
    val spRememberStamp = spRememberStamp(layoutRememberStamp, density)
    val cacheKey = DimenCache.buildKey(
        valueNum,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableUiModeScale,
        DimenCache.CalcType.AUTO,
        qualifier,
        Inverter.DEFAULT,
        freezeWhenLargestFont,
        valueType,
        largestFont,
    )
    return rememberAutoSpPx(
        cacheKey,
        spRememberStamp,
        context,
        density,
        valueNum,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        enableScale,
        enableUiModeScale,
        freezeWhenLargestFont,
        largestFont,
        isRotate,
        with(density) {
            // The conversion happens in the current Density scope. At density 2 and font scale
            // 1.5, 10.sp becomes 30 px, and value must be sp for toPx to succeed.
            value.toPx()
        },
    )
}

/**
 * Chooses between number and rotatedNumber by orientation. Unlike the HEIGHT-based ahspRotatePx,
 * the default qualifier and the non-matching fallback are both WIDTH.
 */
@Composable
fun awspRotatePx(
    number: Number,
    rotatedNumber: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    enableScale: Boolean = true,
    enableUiModeScale: Boolean = false,
    freezeWhenLargestFont: Boolean = false,
    largestFont: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isRotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val valueNum = if (isRotate) rotatedNumber.toFloat() else number.toFloat()
    // The caller's qualifier applies only in the matching orientation; number always computes
    // against WIDTH, and the key records whichever qualifier was chosen.
    val valueDpQualifier = if (isRotate) qualifier else DpQualifier.WIDTH
    val valueType = if (enableScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }

    val layoutRememberStamp = layoutRememberStamp(configuration, context)
    val spRememberStamp = spRememberStamp(layoutRememberStamp, density)
    val cacheKey = DimenCache.buildKey(
        valueNum,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableUiModeScale,
        DimenCache.CalcType.AUTO,
        valueDpQualifier,
        Inverter.DEFAULT,
        freezeWhenLargestFont,
        valueType,
        largestFont,
    )
    return rememberAutoSpPx(
        cacheKey,
        spRememberStamp,
        context,
        density,
        valueNum,
        configuration,
        valueDpQualifier,
        Inverter.DEFAULT,
        enableScale,
        enableUiModeScale,
        freezeWhenLargestFont,
        largestFont,
    )
}

// Compose helpers that resolve auto-sized text and pixel dimensions. The functions here
// choose a base value by orientation or UI mode and remember the computed result.
@Composable
fun TextUnit.awspRotate(
    baseValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isFontScaled: Boolean = true,
    useCeil: Boolean = false,
    allowZero: Boolean = false,
    fallback: Float? = null
): TextUnit {
    // This overload takes a Number, while TextUnit.awspRotate(TextUnit) takes a TextUnit: a Number
    // argument reaches this cached computation, and a TextUnit argument reaches the uncached
    // direct choice. Here qualifier applies to both branches.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Example: receiver 13.sp, baseValue 17, orientation PORTRAIT gives 17 on a portrait screen
    // and 13 on a landscape one.
    val actualValue = if (isTargetOrientation) baseValue.toFloat() else this.value

    // isFontScaled picks the value type and is passed again positionally after inverter, so the
    // key and the computation stay consistent.
    val valueType = if (isFontScaled) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    
    // Named and positional arguments are mixed here; Kotlin allows this only while each positional
    // argument sits in its own parameter's position, so the stamp, the value and the trailing
    // flags must stay in their slots.
    return rememberAutoSp(
        key = DimenCache.buildKey(actualValue, isLandscape, useCeil, calcType, qualifier, Inverter.DEFAULT, allowZero, valueType, fallback),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        actualValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        isFontScaled,
        useCeil,
        allowZero,
        fallback
    )
}

/**
 * 横竖屏切换时的自动缩放 Compose SP 自适应，但输出为 Float 像素。
 */
@Composable
fun TextUnit.awspRotatePx(
    baseValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isFontScaled: Boolean = true,
    useCeil: Boolean = false,
    allowZero: Boolean = false,
    fallback: Float? = null
): Float {
    // Pixel form of TextUnit.awspRotate(Number): the same value choice, with the SP_PX value types
    // and rememberAutoSpPx.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Only the number inside the receiver is taken; it is never converted with the density here,
    // because the pixel conversion belongs to the computation that receives it.
    val actualValue = if (isTargetOrientation) baseValue.toFloat() else this.value

    val valueType = if (isFontScaled) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    
    return rememberAutoSpPx(
        key = DimenCache.buildKey(actualValue, isLandscape, useCeil, calcType, qualifier, Inverter.DEFAULT, allowZero, valueType, fallback),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        actualValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        isFontScaled,
        useCeil,
        allowZero,
        fallback
    )
}

/**
 * 横竖屏切换时，只将指定模式的字体大小作为缩放基准，其他情况原样输出。
 */
@Composable
fun TextUnit.awspRotatePlain(
    baseValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isFontScaled: Boolean = true,
    useCeil: Boolean = false,
    allowZero: Boolean = false,
    fallback: Float? = null
): TextUnit {
    // A public overload next to the internal awspRotatePlain(TextUnit): a Number argument reaches
    // this cached form, which always computes from baseValue and forwards the orientation flag and
    // the receiver.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The raw value is always baseValue, so the key does not depend on whether the orientation
    // matches; that decision travels in isTargetOrientation.
    val actualValue = baseValue.toFloat()
    // baseDp is the receiver TextUnit itself, forwarded unchanged as the last argument.
    val baseDp = this

    val valueType = if (isFontScaled) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    
    return rememberAutoSp(
        key = DimenCache.buildKey(actualValue, isLandscape, useCeil, calcType, qualifier, Inverter.DEFAULT, allowZero, valueType, fallback),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        actualValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        isFontScaled,
        useCeil,
        allowZero,
        fallback,
        isTargetOrientation,
        baseDp
    )
}

/**
 * Plain 模式版本。
 */
@Composable
fun TextUnit.awspRotatePlainPx(
    baseValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isFontScaled: Boolean = true,
    useCeil: Boolean = false,
    allowZero: Boolean = false,
    fallback: Float? = null
): Float {
    // Pixel plain form: it computes from baseValue, forwards the orientation flag and the receiver
    // converted to pixels.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val actualValue = baseValue.toFloat()
    // baseDp keeps the receiver so that it can be converted inside with(density) in the call
    // below, where this would be the Density.
    val baseDp = this

    val valueType = if (isFontScaled) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    
    return rememberAutoSpPx(
        key = DimenCache.buildKey(actualValue, isLandscape, useCeil, calcType, qualifier, Inverter.DEFAULT, allowZero, valueType, fallback),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        actualValue,
        configuration = configuration,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        isFontScaled,
        useCeil,
        allowZero,
        fallback,
        isTargetOrientation,
        with(density) { baseDp.toPx() }
    )
}

/**
 * UI 模式切换时的 SP 自适应，输出为 Float 像素。
 */
@Composable
fun Number.asspModePx(
    modeValue: Number,
    uiMode: UiModeType,
    qualifierOverride: DpQualifier? = null,
    isFontScaled: Boolean = true,
    useCeil: Boolean = false,
    allowZero: Boolean = false,
    fallback: Float? = null
): Float {
    // The mode is read through the currentUiModeType property, while most functions here call
    // getCurrentUiModeType(); in both cases it only feeds an equality test.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isTargetMode = currentUiModeType == uiMode
    val actualValue = if (isTargetMode) modeValue.toFloat() else this.toFloat()
    // assignedQualifier is qualifierOverride, or SMALL_WIDTH when it is null; the next step
    // discards it whenever the mode does not match.
    val assignedQualifier = when {
        qualifierOverride != null -> qualifierOverride
        else -> DpQualifier.SMALL_WIDTH
    }
    // The override applies only to modeValue; the receiver is always computed against SMALL_WIDTH.
    // Example: override HEIGHT, mode not matching: the value is the receiver and the qualifier
    // SMALL_WIDTH.
    val actualQualifier = if (isTargetMode) assignedQualifier else DpQualifier.SMALL_WIDTH

    val valueType = if (isFontScaled) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    
    return rememberAutoSpPx(
        key = DimenCache.buildKey(actualValue, isLandscape, useCeil, calcType, actualQualifier, Inverter.DEFAULT, allowZero, valueType, fallback),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        actualValue,
        configuration = configuration,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        isFontScaled,
        useCeil,
        allowZero,
        fallback
    )
}

/**
 * UI 模式自适应 TextUnit 版本。
 */
@Composable
fun TextUnit.asspMode(
    modeValue: Number,
    uiMode: UiModeType,
    qualifierOverride: DpQualifier? = null,
    isFontScaled: Boolean = true,
    useCeil: Boolean = false,
    allowZero: Boolean = false,
    fallback: Float? = null
): TextUnit {
    // Unlike Number.asspModePx, qualifierOverride applies in both branches here. This overload
    // takes a Number as modeValue; passing a TextUnit reaches asspMode(TextUnit, UiModeType)
    // instead, which neither caches nor scales.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isTargetMode = currentUiModeType == uiMode
    // Example: receiver 14.sp, modeValue 20: when the current mode equals uiMode the raw value is
    // 20, otherwise 14.
    val actualValue = if (isTargetMode) modeValue.toFloat() else this.value
    val actualQualifier = qualifierOverride ?: DpQualifier.SMALL_WIDTH

    val valueType = if (isFontScaled) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    
    return rememberAutoSp(
        key = DimenCache.buildKey(actualValue, isLandscape, useCeil, calcType, actualQualifier, Inverter.DEFAULT, allowZero, valueType, fallback),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        actualValue,
        configuration = configuration,
        qualifier = actualQualifier,
        inverter = Inverter.DEFAULT,
        isFontScaled,
        useCeil,
        allowZero,
        fallback
    )
}

/**
 * 计算自动 sp 值 - 当前 UI 模式为 [uiModeType] 时使用 [modeValue]，否则使用接收者的 sp 值
 *
 * @param baseQualifier 为空时使用小边
 * @param fontScale 是否计入字体缩放
 * @return px 像素值
 */
@Composable
fun TextUnit.asspModePx(
    modeValue: Number,
    uiModeType: UiModeType,
    baseQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    logEnable: Boolean = false,
    extraMode: Boolean = false,
    minValue: Float? = null,
): Float {
    // 获取当前参数
    val currentConfig = LocalConfiguration.current
    // TextUnit pixel form of the mode choice. logEnable and extraMode fill the key and computation
    // positions used elsewhere for other flags, and baseQualifier applies whether or not the mode
    // matches.
    val currentContext = LocalContext.current
    val currentDensity = LocalDensity.current

    // 基础输入值
    val baseValue = when (getCurrentUiModeType() == uiModeType) {
        // The match test is repeated inline rather than stored, because nothing else here needs
        // the flag.
        true -> modeValue.toFloat()
        else -> this.value
    }

    // A null baseQualifier falls back to SMALL_WIDTH for both branches.
    val currentQualifier = baseQualifier ?: DpQualifier.SMALL_WIDTH
    val currentValueType = if (fontScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    // The landscape boolean goes into the key even though the mode decides the value, so the same
    // size requested in two orientations keeps two separate entries.
    val currentIsLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE

    // 构建key
    val key = DimenCache.buildKey(
        baseValue,
        currentIsLandscape,
        logEnable,
        DimenCache.CalcType.AUTO,
        currentQualifier,
        Inverter.DEFAULT,
        extraMode,
        currentValueType,
        minValue,
    )

    // 获取计算好的结果
    return rememberAutoSpPx(
        key,
        spRememberStamp(layoutRememberStamp(currentConfig, currentContext), currentDensity),
        currentContext,
        currentDensity,
        baseValue,
        currentConfig,
        currentQualifier,
        Inverter.DEFAULT,
        fontScale,
        logEnable,
        extraMode,
        minValue,
    )
}

/**
 * 计算自动 sp 值 - 朴素模式，基于 [modeValue] 计算，并传入是否匹配 [uiModeType] 及接收者的 sp 值
 *
 * @param baseQualifier 为空时使用小边
 * @param fontScale 是否计入字体缩放
 * @return TextUnit
 */
@Composable
fun TextUnit.asspModePlain(
    modeValue: Number,
    uiModeType: UiModeType,
    baseQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    logEnable: Boolean = false,
    extraMode: Boolean = false,
    minValue: Float? = null,
): TextUnit {
    // 获取当前参数
    val currentConfig = LocalConfiguration.current
    // Plain form of the mode choice: it always computes from modeValue and forwards the match flag
    // and the receiver to rememberAutoSp.
    val currentContext = LocalContext.current
    val currentDensity = LocalDensity.current
    // The mode is compared once here and only forwarded, not used to pick the raw value, so the
    // key stays the same when the mode changes.
    val isCurrentMode = getCurrentUiModeType() == uiModeType

    val currentQualifier = baseQualifier ?: DpQualifier.SMALL_WIDTH
    // 基础输入值
    val baseValue = modeValue.toFloat()
    val currentValueType = if (fontScale) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    val currentIsLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE

    // 构建key
    val key = DimenCache.buildKey(
        baseValue,
        currentIsLandscape,
        logEnable,
        DimenCache.CalcType.AUTO,
        currentQualifier,
        Inverter.DEFAULT,
        extraMode,
        currentValueType,
        minValue,
    )

    // 获取计算好的结果
    return rememberAutoSp(
        key,
        spRememberStamp(layoutRememberStamp(currentConfig, currentContext), currentDensity),
        currentContext,
        currentDensity,
        baseValue,
        currentConfig,
        currentQualifier,
        Inverter.DEFAULT,
        fontScale,
        logEnable,
        extraMode,
        minValue,
        isCurrentMode,
        this,
    )
}

/**
 * 计算自动 sp 值 - 朴素模式，基于 [modeValue] 计算，并传入是否匹配 [uiModeType] 及接收者的像素值
 *
 * @param baseQualifier 为空时使用小边
 * @param fontScale 是否计入字体缩放
 * @return px 像素值
 */
@Composable
fun TextUnit.asspModePlainPx(
    modeValue: Number,
    uiModeType: UiModeType,
    baseQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    logEnable: Boolean = false,
    extraMode: Boolean = false,
    minValue: Float? = null,
): Float {
    // 获取当前参数
    val currentConfig = LocalConfiguration.current
    // Pixel plain form: the same key from modeValue with the SP_PX value types, plus the match
    // flag and the receiver converted to pixels.
    val currentContext = LocalContext.current
    val currentDensity = LocalDensity.current
    // The match flag is computed before the density conversion below; neither depends on the
    // other.
    val isCurrentMode = getCurrentUiModeType() == uiModeType

    val currentQualifier = baseQualifier ?: DpQualifier.SMALL_WIDTH
    // 基础输入值
    val baseValue = modeValue.toFloat()
    val currentValueType = if (fontScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val currentIsLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE

    // 构建key
    val key = DimenCache.buildKey(
        baseValue,
        currentIsLandscape,
        logEnable,
        DimenCache.CalcType.AUTO,
        currentQualifier,
        Inverter.DEFAULT,
        extraMode,
        currentValueType,
        minValue,
    )

    // 获取计算好的结果
    return rememberAutoSpPx(
        key,
        spRememberStamp(layoutRememberStamp(currentConfig, currentContext), currentDensity),
        currentContext,
        currentDensity,
        baseValue,
        currentConfig,
        currentQualifier,
        Inverter.DEFAULT,
        fontScale,
        logEnable,
        extraMode,
        minValue,
        isCurrentMode,
        with(currentDensity) { this@asspModePlainPx.toPx() },
    )
}

/**
 * 计算自动高度 sp 值 - 当前 UI 模式为 [uiModeType] 时使用 [modeValue]，否则使用接收者的值并按高度计算
 *
 * @param baseQualifier 为空时使用高度
 * @param fontScale 是否计入字体缩放
 * @return px 像素值
 */
@Composable
fun Number.ahspModePx(
    modeValue: Number,
    uiModeType: UiModeType,
    baseQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    logEnable: Boolean = false,
    extraMode: Boolean = false,
    minValue: Float? = null,
): Float {
    // 获取当前参数
    val currentConfig = LocalConfiguration.current
    // The HEIGHT-based Number variant: the mode picks both the number and the qualifier.
    val currentContext = LocalContext.current
    val currentDensity = LocalDensity.current
    val isCurrentMode = getCurrentUiModeType() == uiModeType

    // 获取基础值
    val baseValue = when (isCurrentMode) {
        true -> modeValue.toFloat()
        false -> this.toFloat()
    }

    // 获取qualifier
    val currentQualifier = when (isCurrentMode) {
        // baseQualifier applies only when the mode matches, and a null baseQualifier still means
        // HEIGHT; the receiver's number always computes against HEIGHT. Example: baseQualifier
        // WIDTH, mode not matching: HEIGHT is used.
        true -> baseQualifier ?: DpQualifier.HEIGHT
        false -> DpQualifier.HEIGHT
    }

    // fontScale is a Boolean here and picks the value type; minValue, the Float?, fills the last
    // slot of the key.
    val currentValueType = if (fontScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val currentIsLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE

    // 构建key
    val key = DimenCache.buildKey(
        baseValue,
        currentIsLandscape,
        logEnable,
        DimenCache.CalcType.AUTO,
        currentQualifier,
        Inverter.DEFAULT,
        extraMode,
        currentValueType,
        minValue,
    )

    // 获取计算好的结果
    return rememberAutoSpPx(
        key,
        spRememberStamp(layoutRememberStamp(currentConfig, currentContext), currentDensity),
        currentContext,
        currentDensity,
        baseValue,
        currentConfig,
        currentQualifier,
        Inverter.DEFAULT,
        fontScale,
        logEnable,
        extraMode,
        minValue,
    )
}

/**
 * 计算自动高度 sp 值 - 当前 UI 模式为 [uiModeType] 时使用 [modeValue]，否则使用接收者的 sp 值
 *
 * @param baseQualifier 为空时使用高度
 * @param fontScale 是否计入字体缩放
 * @return TextUnit
 */
@Composable
fun TextUnit.ahspMode(
    modeValue: Number,
    uiModeType: UiModeType,
    baseQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    logEnable: Boolean = false,
    extraMode: Boolean = false,
    minValue: Float? = null,
): TextUnit {
    // 获取当前参数
    val currentConfig = LocalConfiguration.current
    // HEIGHT-based TextUnit variant. baseQualifier, or HEIGHT when null, applies in both branches,
    // unlike Number.ahspModePx.
    val currentContext = LocalContext.current
    val currentDensity = LocalDensity.current

    // 基础输入值
    val baseValue = when (getCurrentUiModeType() == uiModeType) {
        // Example: receiver 15.sp, modeValue 19, current mode equal to uiModeType gives 19; any
        // other mode gives 15.
        true -> modeValue.toFloat()
        else -> this.value
    }

    val currentQualifier = baseQualifier ?: DpQualifier.HEIGHT
    val currentValueType = if (fontScale) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    val currentIsLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE

    // 构建key
    val key = DimenCache.buildKey(
        baseValue,
        currentIsLandscape,
        logEnable,
        DimenCache.CalcType.AUTO,
        currentQualifier,
        Inverter.DEFAULT,
        extraMode,
        currentValueType,
        minValue,
    )

    // 获取计算好的结果
    return rememberAutoSp(
        key,
        spRememberStamp(layoutRememberStamp(currentConfig, currentContext), currentDensity),
        currentContext,
        currentDensity,
        baseValue,
        currentConfig,
        currentQualifier,
        Inverter.DEFAULT,
        fontScale,
        logEnable,
        extraMode,
        minValue,
    )
}

/**
 * 计算自动高度 sp 值 - 当前 UI 模式为 [uiModeType] 时使用 [modeValue]，否则使用接收者的 sp 值
 *
 * @param baseQualifier 为空时使用高度
 * @param fontScale 是否计入字体缩放
 * @return px 像素值
 */
@Composable
fun TextUnit.ahspModePx(
    modeValue: Number,
    uiModeType: UiModeType,
    baseQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    logEnable: Boolean = false,
    extraMode: Boolean = false,
    minValue: Float? = null,
): Float {
    // 获取当前参数
    val currentConfig = LocalConfiguration.current
    // Pixel form of TextUnit.ahspMode, with the same choice and qualifier, using SP_PX value types
    // and rememberAutoSpPx.
    val currentContext = LocalContext.current
    val currentDensity = LocalDensity.current

    // 基础输入值
    val baseValue = when (getCurrentUiModeType() == uiModeType) {
        true -> modeValue.toFloat()
        else -> this.value
    }

    // baseQualifier falls back to HEIGHT for both branches; the key records the resolved
    // qualifier, never null.
    val currentQualifier = baseQualifier ?: DpQualifier.HEIGHT
    val currentValueType = if (fontScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val currentIsLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE

    // 构建key
    val key = DimenCache.buildKey(
        baseValue,
        currentIsLandscape,
        logEnable,
        DimenCache.CalcType.AUTO,
        currentQualifier,
        Inverter.DEFAULT,
        extraMode,
        currentValueType,
        minValue,
    )

    // 获取计算好的结果
    return rememberAutoSpPx(
        key,
        spRememberStamp(layoutRememberStamp(currentConfig, currentContext), currentDensity),
        currentContext,
        currentDensity,
        baseValue,
        currentConfig,
        currentQualifier,
        Inverter.DEFAULT,
        fontScale,
        logEnable,
        extraMode,
        minValue,
    )
}

/**
 * 计算自动高度 sp 值 - 朴素模式，基于 [modeValue] 计算，并传入是否匹配 [uiModeType] 及接收者的 sp 值
 *
 * @param baseQualifier 为空时使用高度
 * @param fontScale 是否计入字体缩放
 * @return TextUnit
 */
@Composable
fun TextUnit.ahspModePlain(
    modeValue: Number,
    uiModeType: UiModeType,
    baseQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    logEnable: Boolean = false,
    extraMode: Boolean = false,
    minValue: Float? = null,
): TextUnit {
    // 获取当前参数
    val currentConfig = LocalConfiguration.current
    // HEIGHT-based plain form: it computes from modeValue and forwards the match flag and the
    // receiver.
    val currentContext = LocalContext.current
    val currentDensity = LocalDensity.current
    val isCurrentMode = getCurrentUiModeType() == uiModeType

    // The qualifier defaults to HEIGHT and does not depend on the mode, because the raw value is
    // always modeValue.
    val currentQualifier = baseQualifier ?: DpQualifier.HEIGHT
    // 基础输入值
    val baseValue = modeValue.toFloat()
    val currentValueType = if (fontScale) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    val currentIsLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE

    // 构建key
    val key = DimenCache.buildKey(
        baseValue,
        currentIsLandscape,
        logEnable,
        DimenCache.CalcType.AUTO,
        currentQualifier,
        Inverter.DEFAULT,
        extraMode,
        currentValueType,
        minValue,
    )

    // 获取计算好的结果
    return rememberAutoSp(
        key,
        spRememberStamp(layoutRememberStamp(currentConfig, currentContext), currentDensity),
        currentContext,
        currentDensity,
        baseValue,
        currentConfig,
        currentQualifier,
        Inverter.DEFAULT,
        fontScale,
        logEnable,
        extraMode,
        minValue,
        isCurrentMode,
        this,
    )
}

/**
 * Pixel plain form with HEIGHT as default. The named arguments to rememberAutoSpPx show its
 * parameter order (withScale, keepValue, roundUp, maxValue, uiModeMatches, extra), which the
 * positional callers elsewhere fill in the same sequence.
 */
@Composable
fun TextUnit.ahspModePlainPx(
    modeValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepValue: Boolean = false,
    roundUp: Boolean = false,
    maxValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    //是否为指定 ui mode
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    val minQualifier = qualifier ?: DpQualifier.HEIGHT
    val value = modeValue.toFloat()
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // keepValue goes in the third key position and roundUp in the seventh, mirroring their order
    // in the call below; swapping them would mix two Booleans in the key.
    val key = DimenCache.buildKey(
        value,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepValue,
        CalcType.AUTO,
        minQualifier,
        Inverter.DEFAULT,
        roundUp,
        valueType,
        maxValue
    )
    return rememberAutoSpPx(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = value,
        configuration = configuration,
        qualifier = minQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        keepValue = keepValue,
        roundUp = roundUp,
        maxValue = maxValue,
        uiModeMatches = uiModeMatches,
        extra = with(density) { this@ahspModePlainPx.toPx() }
    )
}

/**
 * WIDTH-based Number variant: the mode picks the number, and qualifier applies only when the mode
 * matches.
 */
@Composable
fun Number.awspModePx(
    modeValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepValue: Boolean = false,
    roundUp: Boolean = false,
    maxValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    //是否为指定 ui mode
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    //获取 ui mode 对应 value 和 qualifier， 否则使用默认值
    val value = if (uiModeMatches) modeValue.toFloat() else toFloat()
    // The qualifier is used only with a matching mode; otherwise WIDTH. Example: qualifier HEIGHT,
    // mode matching: HEIGHT is used; the same call with a different mode computes the receiver
    // against WIDTH.
    val minQualifier = if (uiModeMatches && qualifier != null) qualifier else DpQualifier.WIDTH
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(
        value,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepValue,
        CalcType.AUTO,
        minQualifier,
        Inverter.DEFAULT,
        roundUp,
        valueType,
        maxValue
    )
    return rememberAutoSpPx(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = value,
        configuration = configuration,
        qualifier = minQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        keepValue = keepValue,
        roundUp = roundUp,
        maxValue = maxValue
    )
}

/**
 * WIDTH-based TextUnit variant; qualifier, or WIDTH when null, applies whether or not the mode
 * matches.
 */
@Composable
fun TextUnit.awspMode(
    modeValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepValue: Boolean = false,
    roundUp: Boolean = false,
    maxValue: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    // Only the number of the receiver is used; its unit does not affect the value chosen.
    val value = if (uiModeMatches) modeValue.toFloat() else this.value
    val minQualifier = qualifier ?: DpQualifier.WIDTH
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(
        value,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepValue,
        CalcType.AUTO,
        minQualifier,
        Inverter.DEFAULT,
        roundUp,
        valueType,
        maxValue
    )
    return rememberAutoSp(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = value,
        configuration = configuration,
        qualifier = minQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        keepValue = keepValue,
        roundUp = roundUp,
        maxValue = maxValue
    )
}

/**
 * Pixel form of TextUnit.awspMode: the same choice and qualifier, with SP_PX value types.
 */
@Composable
fun TextUnit.awspModePx(
    modeValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepValue: Boolean = false,
    roundUp: Boolean = false,
    maxValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    val value = if (uiModeMatches) modeValue.toFloat() else this.value
    val minQualifier = qualifier ?: DpQualifier.WIDTH
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(
        value,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepValue,
        CalcType.AUTO,
        minQualifier,
        Inverter.DEFAULT,
        roundUp,
        valueType,
        maxValue
    )
    return rememberAutoSpPx(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = value,
        configuration = configuration,
        qualifier = minQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        keepValue = keepValue,
        roundUp = roundUp,
        maxValue = maxValue
    )
}

/**
 * WIDTH-based plain form: it always computes from modeValue and forwards uiModeMatches and the
 * receiver as extra.
 */
@Composable
fun TextUnit.awspModePlain(
    modeValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepValue: Boolean = false,
    roundUp: Boolean = false,
    maxValue: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    val minQualifier = qualifier ?: DpQualifier.WIDTH
    // The raw value does not depend on the mode, so one key serves both outcomes of the mode test
    // in a given configuration.
    val value = modeValue.toFloat()
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(
        value,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepValue,
        CalcType.AUTO,
        minQualifier,
        Inverter.DEFAULT,
        roundUp,
        valueType,
        maxValue
    )
    return rememberAutoSp(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = value,
        configuration = configuration,
        qualifier = minQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        keepValue = keepValue,
        roundUp = roundUp,
        maxValue = maxValue,
        uiModeMatches = uiModeMatches,
        extra = this
    )
}

/**
 * WIDTH-based plain pixel form: the receiver is converted to pixels before it is passed as extra.
 */
@Composable
fun TextUnit.awspModePlainPx(
    modeValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepValue: Boolean = false,
    roundUp: Boolean = false,
    maxValue: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The mode flag is read before the key is built, but only the call below receives it; the key
    // itself holds no mode information.
    val uiModeMatches = getCurrentUiModeType() == uiModeType
    val minQualifier = qualifier ?: DpQualifier.WIDTH
    val value = modeValue.toFloat()
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(
        value,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepValue,
        CalcType.AUTO,
        minQualifier,
        Inverter.DEFAULT,
        roundUp,
        valueType,
        maxValue
    )
    return rememberAutoSpPx(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = value,
        configuration = configuration,
        qualifier = minQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        keepValue = keepValue,
        roundUp = roundUp,
        maxValue = maxValue,
        uiModeMatches = uiModeMatches,
        extra = with(density) { this@awspModePlainPx.toPx() }
    )
}

// Uses the qualified value once the qualifier reaches the threshold, otherwise the receiver.
@Composable
fun Number.asspQualifier(
    qualifiedValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    valueQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepValue: Boolean = false,
    roundUp: Boolean = false,
    maxValue: Float? = null
): TextUnit {
    // A Number receiver that returns a TextUnit. The threshold decides both the number and whether
    // valueQualifier is used.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Inclusive test: if getQualifierValue returns 720 and threshold is 720, qualifiedValue is
    // used.
    val qualified = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val value = if (qualified) qualifiedValue.toFloat() else toFloat()
    // valueQualifier applies only when the threshold is reached; the receiver always computes
    // against SMALL_WIDTH, and a null valueQualifier also means SMALL_WIDTH.
    val minQualifier = if (qualified && valueQualifier != null) valueQualifier else DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(
        value,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        keepValue,
        CalcType.AUTO,
        minQualifier,
        Inverter.DEFAULT,
        roundUp,
        valueType,
        maxValue
    )
    return rememberAutoSp(
        key = key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = value,
        configuration = configuration,
        qualifier = minQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        keepValue = keepValue,
        roundUp = roundUp,
        maxValue = maxValue
    )
}

/**
 * Pixel form of Number.asspQualifier under other parameter names: width is the value used once the
 * threshold is reached, and limit is the threshold.
 */
@Composable
fun Number.asspQualifierPx(
    width: Number,
    qualifier: DpQualifier,
    limit: Number,
    calcQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    clamp: Boolean = false,
    fontScale: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // useWidth is true when the qualifier value is at least limit. Example: qualifier value 480,
    // limit 600: the receiver is used with SMALL_WIDTH.
    val useWidth = getQualifierValue(qualifier, configuration) >= limit.toFloat()
    val raw = if (useWidth) width.toFloat() else this.toFloat()
    // calcQualifier applies only together with width; otherwise SMALL_WIDTH, as in
    // Number.asspQualifier.
    val calcQ = if (useWidth && calcQualifier != null) calcQualifier else DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // round and clamp fill the third and seventh key positions and are passed in the same order to
    // rememberAutoSpPx; fontScale here is the nullable Float slot, not a Boolean.
    val key = DimenCache.buildKey(raw, configuration.orientation == ORIENTATION_LANDSCAPE, round, CalcType.AUTO, calcQ, Inverter.DEFAULT, clamp, valueType, fontScale)
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberAutoSpPx(key, stamp, context, density, raw, configuration, calcQ, Inverter.DEFAULT, withScale, round, clamp, fontScale)
}

/**
 * TextUnit form: calcQualifier, or SMALL_WIDTH, applies to both branches, unlike the Number forms.
 */
@Composable
fun TextUnit.asspQualifier(
    width: Number,
    qualifier: DpQualifier,
    limit: Number,
    calcQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    clamp: Boolean = false,
    fontScale: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Example: receiver 14.sp, width 18, limit 600: a qualifier value of 600 or more gives 18,
    // otherwise 14.
    val raw = if (getQualifierValue(qualifier, configuration) >= limit.toFloat()) width.toFloat() else this.value
    val calcQ = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(raw, configuration.orientation == ORIENTATION_LANDSCAPE, round, CalcType.AUTO, calcQ, Inverter.DEFAULT, clamp, valueType, fontScale)
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberAutoSp(key, stamp, context, density, raw, configuration, calcQ, Inverter.DEFAULT, withScale, round, clamp, fontScale)
}

/**
 * Pixel form of TextUnit.asspQualifier: the same choice of raw value and qualifier, with SP_PX
 * value types.
 */
@Composable
fun TextUnit.asspQualifierPx(
    width: Number,
    qualifier: DpQualifier,
    limit: Number,
    calcQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    clamp: Boolean = false,
    fontScale: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val raw = if (getQualifierValue(qualifier, configuration) >= limit.toFloat()) width.toFloat() else this.value
    val calcQ = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(raw, configuration.orientation == ORIENTATION_LANDSCAPE, round, CalcType.AUTO, calcQ, Inverter.DEFAULT, clamp, valueType, fontScale)
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberAutoSpPx(key, stamp, context, density, raw, configuration, calcQ, Inverter.DEFAULT, withScale, round, clamp, fontScale)
}

/**
 * Plain form: it always computes from width and forwards useWidth and the receiver to
 * rememberAutoSp.
 */
@Composable
fun TextUnit.asspQualifierPlain(
    width: Number,
    qualifier: DpQualifier,
    limit: Number,
    calcQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    clamp: Boolean = false,
    fontScale: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // useWidth is forwarded only; the key does not depend on it, so crossing the threshold while
    // the configuration stays the same reuses the key.
    val useWidth = getQualifierValue(qualifier, configuration) >= limit.toFloat()
    val raw = width.toFloat()
    val calcQ = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(raw, configuration.orientation == ORIENTATION_LANDSCAPE, round, CalcType.AUTO, calcQ, Inverter.DEFAULT, clamp, valueType, fontScale)
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberAutoSp(key, stamp, context, density, raw, configuration, calcQ, Inverter.DEFAULT, withScale, round, clamp, fontScale, useWidth, this)
}

/**
 * Plain pixel form: it computes from width and forwards useWidth and the receiver converted to
 * pixels.
 */
@Composable
fun TextUnit.asspQualifierPlainPx(
    width: Number,
    qualifier: DpQualifier,
    limit: Number,
    calcQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    clamp: Boolean = false,
    fontScale: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useWidth = getQualifierValue(qualifier, configuration) >= limit.toFloat()
    val raw = width.toFloat()
    val calcQ = calcQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(raw, configuration.orientation == ORIENTATION_LANDSCAPE, round, CalcType.AUTO, calcQ, Inverter.DEFAULT, clamp, valueType, fontScale)
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberAutoSpPx(key, stamp, context, density, raw, configuration, calcQ, Inverter.DEFAULT, withScale, round, clamp, fontScale, useWidth, with(density) { this@asspQualifierPlainPx.toPx() })
}

/** 达到阈值时使用 [width]，否则使用自身数值；未指定 [calcQualifier] 或未达阈值时按 HEIGHT 计算。 */
@Composable
fun Number.ahspQualifier(
    width: Number,
    qualifier: DpQualifier,
    limit: Number,
    calcQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    round: Boolean = false,
    clamp: Boolean = false,
    fontScale: Float? = null
): TextUnit {
    // HEIGHT-based Number form: calcQualifier applies only together with width once limit is
    // reached; every other case computes against HEIGHT.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useWidth = getQualifierValue(qualifier, configuration) >= limit.toFloat()
    val raw = if (useWidth) width.toFloat() else this.toFloat()
    val calcQ = if (useWidth && calcQualifier != null) calcQualifier else DpQualifier.HEIGHT
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(raw, configuration.orientation == ORIENTATION_LANDSCAPE, round, CalcType.AUTO, calcQ, Inverter.DEFAULT, clamp, valueType, fontScale)
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberAutoSp(key, stamp, context, density, raw, configuration, calcQ, Inverter.DEFAULT, withScale, round, clamp, fontScale)
}

// ═══════════════════════════════════════════════════════════
// 限定条件字号扩展函数（Qualifier Sp）
// ═══════════════════════════════════════════════════════════

/**
 * 按限定条件选择字号（返回 PX，以 HEIGHT 为参考方向）
 *
 * 当 qualifierType 对应的屏幕值 >= qualifierValue 时使用 qualifiedValue，
 * 并以 finalQualifierResolver（为空时为 HEIGHT）作为参考方向；否则使用接收者的值与 HEIGHT。
 *
 * @param qualifiedValue         满足条件时使用的字号
 * @param qualifierType          判断条件所用的方向
 * @param qualifierValue         条件阈值
 * @param finalQualifierResolver 满足条件时的参考方向（为空时为 HEIGHT）
 * @param fontScale              是否跟随系统字体缩放
 * @param ignoreMultiWindows     参与缓存键与计算的开关
 * @param applyAspectRatio       参与缓存键与计算的开关
 * @param customSensitivityK     自定义系数
 */
@Composable
fun Number.ahspQualifierPx(
    qualifiedValue: Number,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    // HEIGHT-based Number pixel form. ignoreMultiWindows and applyAspectRatio fill the Boolean key
    // and computation positions, and customSensitivityK the nullable Float one.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Example: qualifierValue 800 and a screen value of 800 match, so qualifiedValue is used with
    // finalQualifierResolver, or HEIGHT when that is null.
    val isMatched = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    val baseValue = if (isMatched) qualifiedValue.toFloat() else this.toFloat()
    // 未满足条件时始终使用 HEIGHT
    val resolvedQualifier = if (isMatched) finalQualifierResolver ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    return rememberAutoSpPx(
        DimenCache.buildKey(
            baseValue, isLandscape, ignoreMultiWindows, calcType,
            resolvedQualifier, inverter, applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, resolvedQualifier, inverter,
        fontScale, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

/**
 * 按限定条件选择字号（TextUnit 接收者，以 HEIGHT 为参考方向）
 *
 * 当 qualifierType 对应的屏幕值 >= qualifierValue 时使用 qualifiedValue，否则使用接收者的数值。
 * 参考方向为 finalQualifierResolver（为空时为 HEIGHT）。
 */
@Composable
fun TextUnit.ahspQualifier(
    qualifiedValue: Number,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): TextUnit {
    // TextUnit form: finalQualifierResolver, or HEIGHT, applies in both branches, unlike
    // Number.ahspQualifierPx.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The comparison is inlined and not kept, because only the raw value depends on it.
    val baseValue = if (getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()) {
        qualifiedValue.toFloat()
    } else {
        this.value
    }
    val resolvedQualifier = finalQualifierResolver ?: DpQualifier.HEIGHT
    val valueType = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    return rememberAutoSp(
        DimenCache.buildKey(
            baseValue, isLandscape, ignoreMultiWindows, calcType,
            resolvedQualifier, inverter, applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, resolvedQualifier, inverter,
        fontScale, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

/**
 * 按限定条件选择字号（TextUnit 接收者，返回 PX，以 HEIGHT 为参考方向）
 */
@Composable
fun TextUnit.ahspQualifierPx(
    qualifiedValue: Number,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    // Pixel form of TextUnit.ahspQualifier, with SP_PX value types and rememberAutoSpPx; the rule
    // for choosing the value is the same.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val baseValue = if (getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()) {
        qualifiedValue.toFloat()
    } else {
        this.value
    }
    val resolvedQualifier = finalQualifierResolver ?: DpQualifier.HEIGHT
    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    return rememberAutoSpPx(
        DimenCache.buildKey(
            baseValue, isLandscape, ignoreMultiWindows, calcType,
            resolvedQualifier, inverter, applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, resolvedQualifier, inverter,
        fontScale, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

/**
 * 按限定条件计算字号（TextUnit 接收者，以 HEIGHT 为参考方向）
 *
 * 始终以 qualifiedValue 计算，条件判断结果与接收者原值一并交给 rememberAutoSp 处理。
 */
@Composable
fun TextUnit.ahspQualifierPlain(
    qualifiedValue: Number,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): TextUnit {
    // Plain form: it computes from qualifiedValue and forwards isMatched and the receiver as the
    // last two arguments.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isMatched = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    val baseValue = qualifiedValue.toFloat()
    // The qualifier does not depend on isMatched here, since the raw value is always
    // qualifiedValue.
    val resolvedQualifier = finalQualifierResolver ?: DpQualifier.HEIGHT
    val valueType = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    return rememberAutoSp(
        DimenCache.buildKey(
            baseValue, isLandscape, ignoreMultiWindows, calcType,
            resolvedQualifier, inverter, applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, resolvedQualifier, inverter,
        fontScale, ignoreMultiWindows, applyAspectRatio, customSensitivityK,
        isMatched, this
    )
}

/**
 * 按限定条件计算字号（TextUnit 接收者，返回 PX，以 HEIGHT 为参考方向）
 *
 * 接收者原值按当前 Density 转为 PX 后交给 rememberAutoSpPx。
 */
@Composable
fun TextUnit.ahspQualifierPlainPx(
    qualifiedValue: Number,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    // Plain pixel form: the receiver is converted with the current density before it is forwarded
    // next to isMatched.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isMatched = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    val baseValue = qualifiedValue.toFloat()
    val resolvedQualifier = finalQualifierResolver ?: DpQualifier.HEIGHT
    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    return rememberAutoSpPx(
        DimenCache.buildKey(
            baseValue, isLandscape, ignoreMultiWindows, calcType,
            resolvedQualifier, inverter, applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, resolvedQualifier, inverter,
        fontScale, ignoreMultiWindows, applyAspectRatio, customSensitivityK,
        isMatched, with(density) { this@ahspQualifierPlainPx.toPx() }
    )
}

/**
 * 按限定条件选择字号（以 WIDTH 为参考方向）
 *
 * 当 qualifierType 对应的屏幕值 >= qualifierValue 时使用 qualifiedValue，
 * 并以 finalQualifierResolver（为空时为 WIDTH）作为参考方向；否则使用接收者的值与 WIDTH。
 */
@Composable
fun Number.awspQualifier(
    qualifiedValue: Number,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): TextUnit {
    // WIDTH-based Number form returning a TextUnit: the threshold picks the number, and
    // finalQualifierResolver applies only to qualifiedValue.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Inclusive test: a screen value equal to qualifierValue counts as matched.
    val isMatched = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    val baseValue = if (isMatched) qualifiedValue.toFloat() else this.toFloat()
    // 未满足条件时始终使用 WIDTH
    val resolvedQualifier = if (isMatched) finalQualifierResolver ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val valueType = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    return rememberAutoSp(
        DimenCache.buildKey(
            baseValue, isLandscape, ignoreMultiWindows, calcType,
            resolvedQualifier, inverter, applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, resolvedQualifier, inverter,
        fontScale, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

// ═══════════════════════════════════════════════════════════════════════
// 自由缩放模式：AutoSP/AutoSPPx 扩展函数
// ═══════════════════════════════════════════════════════════════════════

// --- single qualifier 自由缩放 SP ---

/**
 * 按单个限定符动态选择 SP px
 *
 * 当 qualifier 的值 >= threshold 时使用 largeValue，否则使用接收者数值。
 *
 * @param largeValue 满足条件时使用的 sp 数字
 * @param qualifier 判断用限定符（dp 语义）
 * @param threshold 切换阈值（dp 语义）
 * @param finalQualifier 满足条件时参与计算的限定符（未满足或为 null 时使用 WIDTH）
 * @param fontScale true = 跟随系统字体缩放
 */
@Composable
fun Number.awspQualifierPx(
    largeValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyCustomDesign: Boolean = false,
    customDesignValue: Float? = null,
): Float {
    // WIDTH-based Number pixel form under other names: largeValue replaces the receiver once the
    // threshold is reached, and finalQualifier applies only then.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val screenDimension = getQualifierValue(qualifier, configuration)
    // Example: threshold 600, screen value 599.9: isLarge is false, so the receiver is computed
    // against WIDTH.
    val isLarge = screenDimension >= threshold.toFloat()

    val numberValue = if (isLarge) largeValue.toFloat() else this.toFloat()
    val resolvedQualifier = if (isLarge && finalQualifier != null) finalQualifier else DpQualifier.WIDTH

    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // run only scopes the key; its last expression, the rememberAutoSpPx result, is what the
    // function returns.
    return run {
        val key = DimenCache.buildKey(
            numberValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.AUTO,
            resolvedQualifier, inverter, applyCustomDesign, valueType, customDesignValue,
        )
        rememberAutoSpPx(
            key,
            spRememberStamp(layoutRememberStamp(configuration, context), density),
            context, density, numberValue, configuration, resolvedQualifier,
            inverter, fontScale, ignoreMultiWindows, applyCustomDesign, customDesignValue,
        )
    }
}

/**
 * 按单个限定符动态选择 SP
 *
 * 当 qualifier 的值 >= threshold 时使用 newValue，否则使用接收者 TextUnit 的数值。
 *
 * @param newValue 满足条件时使用的 sp 数字
 * @param qualifier 判断用限定符（dp 语义）
 * @param threshold 切换阈值（dp 语义）
 * @param finalQualifier 参与计算的限定符（为 null 时使用 WIDTH）
 * @param fontScale true = 跟随系统字体缩放
 */
@Composable
fun TextUnit.awspQualifier(
    newValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyCustomDesign: Boolean = false,
    customDesignValue: Float? = null,
): TextUnit {
    // TextUnit form: finalQualifier, or WIDTH, applies to both branches, unlike
    // Number.awspQualifierPx.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val screenDimension = getQualifierValue(qualifier, configuration)
    val isLarge = screenDimension >= threshold.toFloat()

    // Example: receiver 12.sp, newValue 16, threshold 600 and a screen value of 720 give 16; a
    // screen value of 360 gives 12.
    val numberValue = if (isLarge) newValue.toFloat() else this.value
    val resolvedQualifier = finalQualifier ?: DpQualifier.WIDTH

    val valueType = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return run {
        val key = DimenCache.buildKey(
            numberValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.AUTO,
            resolvedQualifier, inverter, applyCustomDesign, valueType, customDesignValue,
        )
        rememberAutoSp(
            key,
            spRememberStamp(layoutRememberStamp(configuration, context), density),
            context, density, numberValue, configuration, resolvedQualifier,
            inverter, fontScale, ignoreMultiWindows, applyCustomDesign, customDesignValue,
        )
    }
}

/**
 * 按单个限定符动态选择 SP px
 *
 * 当 qualifier 的值 >= threshold 时使用 newValue，否则使用接收者 TextUnit 的数值。
 */
@Composable
fun TextUnit.awspQualifierPx(
    newValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyCustomDesign: Boolean = false,
    customDesignValue: Float? = null,
): Float {
    // Pixel form of TextUnit.awspQualifier, with the same choice of value and qualifier and SP_PX
    // value types.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val screenDimension = getQualifierValue(qualifier, configuration)
    val isLarge = screenDimension >= threshold.toFloat()

    val numberValue = if (isLarge) newValue.toFloat() else this.value
    val resolvedQualifier = finalQualifier ?: DpQualifier.WIDTH

    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return run {
        val key = DimenCache.buildKey(
            numberValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.AUTO,
            resolvedQualifier, inverter, applyCustomDesign, valueType, customDesignValue,
        )
        rememberAutoSpPx(
            key,
            spRememberStamp(layoutRememberStamp(configuration, context), density),
            context, density, numberValue, configuration, resolvedQualifier,
            inverter, fontScale, ignoreMultiWindows, applyCustomDesign, customDesignValue,
        )
    }
}

/**
 * 按单个限定符动态选择 SP — 纯值形式
 *
 * 始终以 newValue 计算缓存键；条件结果与接收者 TextUnit 一并交给 rememberAutoSp。
 */
@Composable
fun TextUnit.awspQualifierPlain(
    newValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyCustomDesign: Boolean = false,
    customDesignValue: Float? = null,
): TextUnit {
    // Plain form: it always computes from newValue and forwards isLarge and the receiver.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val screenDimension = getQualifierValue(qualifier, configuration)
    val isLarge = screenDimension >= threshold.toFloat()

    val numberValue = newValue.toFloat()
    val resolvedQualifier = finalQualifier ?: DpQualifier.WIDTH

    val valueType = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return run {
        val key = DimenCache.buildKey(
            numberValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.AUTO,
            resolvedQualifier, inverter, applyCustomDesign, valueType, customDesignValue,
        )
        rememberAutoSp(
            key,
            spRememberStamp(layoutRememberStamp(configuration, context), density),
            context, density, numberValue, configuration, resolvedQualifier,
            inverter, fontScale, ignoreMultiWindows, applyCustomDesign, customDesignValue,
            isLarge, this@awspQualifierPlain,
        )
    }
}

/**
 * 按单个限定符动态选择 SP px — 纯值形式
 *
 * 接收者 TextUnit 先按当前 density 转为 px 再交给 rememberAutoSpPx。
 */
@Composable
fun TextUnit.awspQualifierPlainPx(
    newValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyCustomDesign: Boolean = false,
    customDesignValue: Float? = null,
): Float {
    // Plain pixel form: it converts the receiver inside with(density), where the label is required
    // because this there is the Density.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val screenDimension = getQualifierValue(qualifier, configuration)
    val isLarge = screenDimension >= threshold.toFloat()

    val numberValue = newValue.toFloat()
    val resolvedQualifier = finalQualifier ?: DpQualifier.WIDTH

    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return run {
        val key = DimenCache.buildKey(
            numberValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.AUTO,
            resolvedQualifier, inverter, applyCustomDesign, valueType, customDesignValue,
        )
        rememberAutoSpPx(
            key,
            spRememberStamp(layoutRememberStamp(configuration, context), density),
            context, density, numberValue, configuration, resolvedQualifier,
            inverter, fontScale, ignoreMultiWindows, applyCustomDesign, customDesignValue,
            isLarge, with(density) { this@awspQualifierPlainPx.toPx() },
        )
    }
}

// --- 屏幕类型限定 ---

/**
 * 按屏幕类型与限定符动态选择 SP
 *
 * 当前 UI 模式为 screenMode 且 qualifier 的值 >= threshold 时使用 screenModeValue，
 * 否则使用接收者数值。
 *
 * ```kotlin
 * FontSize = 14.asspScreen(18, UiModeType.TV, DpQualifier.SMALL_WIDTH, 600)
 * ```
 *
 * @param finalQualifier 满足条件时参与计算的限定符（未满足或为 null 时使用 SMALL_WIDTH）
 */
@Composable
fun Number.asspScreen(
    screenModeValue: Number,
    screenMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    finalQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyCustomDesign: Boolean = false,
    customDesignValue: Float? = null,
): TextUnit {
    // The UI mode and the qualifier threshold must both hold; impact combines them, and both are
    // evaluated on every call.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isScreenMode = getCurrentUiModeType() == screenMode
    val isLarge = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val impact = isScreenMode && isLarge
    val numberValue = if (impact) screenModeValue.toFloat() else this.toFloat()
    // finalQualifier applies only with screenModeValue; the receiver always computes against
    // SMALL_WIDTH. With the KDoc example on a non-TV screen, 14 is computed against SMALL_WIDTH.
    val resolvedQualifier = if (impact && finalQualifier != null) finalQualifier else DpQualifier.SMALL_WIDTH

    val valueType = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return run {
        val key = DimenCache.buildKey(
            numberValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.AUTO,
            resolvedQualifier, inverter, applyCustomDesign, valueType, customDesignValue,
        )
        rememberAutoSp(
            key,
            spRememberStamp(layoutRememberStamp(configuration, context), density),
            context, density, numberValue, configuration, resolvedQualifier,
            inverter, fontScale, ignoreMultiWindows, applyCustomDesign, customDesignValue,
        )
    }
}

// The functions here compute a size from the current configuration and remember it.

@Composable
fun Number.asspScreenPx(
    customValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    resizedQualifier: DpQualifier? = null,
    scaleFontSize: Boolean = true,
    useConcave: Boolean = false,
    checkOrientation: Boolean = false,
    reverseScale: Float? = null,
): Float {
    // Pixel form of Number.asspScreen under other names: customValue, uiMode and resizedQualifier
    // play the roles of screenModeValue, screenMode and finalQualifier.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentValue = this.toFloat()
    // This local currentUiModeType hides the imported currentUiModeType property inside the
    // function; it holds the value of getCurrentUiModeType().
    val currentUiModeType = getCurrentUiModeType()
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    // isOriginal is the negation of both conditions together, so one failing condition is enough
    // to keep the receiver.
    val isOriginal =
        !(currentUiModeType == uiMode && currentQualifierValue >= threshold.toFloat())
    val dpValue =
        if (isOriginal)
            currentValue
        else
            customValue.toFloat()
    // resizedQualifier is used only when the custom value is; otherwise SMALL_WIDTH. Example:
    // resizedQualifier HEIGHT with the rule not met computes the receiver against SMALL_WIDTH.
    val q = if (isOriginal || resizedQualifier == null) DpQualifier.SMALL_WIDTH else resizedQualifier
    val valueType = if (scaleFontSize)
        ValueType.SP_PX_WITH_SCALE
    else
        ValueType.SP_PX_NO_SCALE
    val rotation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stampKey = layoutRememberStamp(configuration, context)
    // useConcave and checkOrientation fill the third and seventh key positions, positionally,
    // between named arguments; moving either would change which Boolean lands where.
    return rememberAutoSpPx(
        DimenCache.buildKey(
            dpValue,
            rotation,
            useConcave,
            calcType = CalcType.AUTO,
            qualifier = q,
            inverter = Inverter.DEFAULT,
            checkOrientation,
            valueType = valueType,
            reverseScale,
        ),
        spRememberStamp(stampKey, density),
        context, density, dpValue, configuration,
        q, Inverter.DEFAULT, scaleFontSize, useConcave, checkOrientation, reverseScale,
    )
}

/**
 * TextUnit form: resizedQualifier, or SMALL_WIDTH, applies whether or not the custom value is
 * used.
 */
@Composable
fun TextUnit.asspScreen(
    customValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    resizedQualifier: DpQualifier? = null,
    scaleFontSize: Boolean = true,
    useConcave: Boolean = false,
    checkOrientation: Boolean = false,
    reverseScale: Float? = null,
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiModeType = getCurrentUiModeType()
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    val isOriginal =
        !(currentUiModeType == uiMode && currentQualifierValue >= threshold.toFloat())
    // Example: receiver 14.sp, customValue 20: a matching mode with a qualifier value at or above
    // threshold gives 20; anything else gives 14.
    val dpValue =
        if (isOriginal)
            this.value
        else
            customValue.toFloat()
    val q = resizedQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (scaleFontSize)
        ValueType.SP_WITH_SCALE
    else
        ValueType.SP_NO_SCALE
    val rotation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stampKey = layoutRememberStamp(configuration, context)
    return rememberAutoSp(
        DimenCache.buildKey(
            dpValue,
            rotation,
            useConcave,
            calcType = CalcType.AUTO,
            qualifier = q,
            inverter = Inverter.DEFAULT,
            checkOrientation,
            valueType = valueType,
            reverseScale,
        ),
        spRememberStamp(stampKey, density),
        context, density, dpValue, configuration,
        q, Inverter.DEFAULT, scaleFontSize, useConcave, checkOrientation, reverseScale,
    )
}

/**
 * Pixel form of TextUnit.asspScreen with SP_PX value types; the choice and the qualifier rule are
 * the same.
 */
@Composable
fun TextUnit.asspScreenPx(
    customValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    resizedQualifier: DpQualifier? = null,
    scaleFontSize: Boolean = true,
    useConcave: Boolean = false,
    checkOrientation: Boolean = false,
    reverseScale: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiModeType = getCurrentUiModeType()
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    val isOriginal =
        !(currentUiModeType == uiMode && currentQualifierValue >= threshold.toFloat())
    val dpValue =
        if (isOriginal)
            this.value
        else
            customValue.toFloat()
    val q = resizedQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (scaleFontSize)
        ValueType.SP_PX_WITH_SCALE
    else
        ValueType.SP_PX_NO_SCALE
    val rotation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stampKey = layoutRememberStamp(configuration, context)
    return rememberAutoSpPx(
        DimenCache.buildKey(
            dpValue,
            rotation,
            useConcave,
            calcType = CalcType.AUTO,
            qualifier = q,
            inverter = Inverter.DEFAULT,
            checkOrientation,
            valueType = valueType,
            reverseScale,
        ),
        spRememberStamp(stampKey, density),
        context, density, dpValue, configuration,
        q, Inverter.DEFAULT, scaleFontSize, useConcave, checkOrientation, reverseScale,
    )
}

/**
 * Plain form: it computes from customValue and forwards isCustom and the receiver.
 */
@Composable
fun TextUnit.asspScreenPlain(
    customValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    resizedQualifier: DpQualifier? = null,
    scaleFontSize: Boolean = true,
    useConcave: Boolean = false,
    checkOrientation: Boolean = false,
    reverseScale: Float? = null,
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiModeType = getCurrentUiModeType()
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    // isCustom is the positive form of the two conditions, unlike isOriginal in the non-plain
    // forms.
    val isCustom =
        currentUiModeType == uiMode && currentQualifierValue >= threshold.toFloat()
    val q = resizedQualifier ?: DpQualifier.SMALL_WIDTH
    val currentValue = customValue.toFloat()
    val valueType = if (scaleFontSize)
        ValueType.SP_WITH_SCALE
    else
        ValueType.SP_NO_SCALE
    val rotation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stampKey = layoutRememberStamp(configuration, context)
    // When the condition does not match, the receiver is returned as is.
    return rememberAutoSp(
        DimenCache.buildKey(
            currentValue,
            rotation,
            useConcave,
            calcType = CalcType.AUTO,
            qualifier = q,
            inverter = Inverter.DEFAULT,
            checkOrientation,
            valueType = valueType,
            reverseScale,
        ),
        spRememberStamp(stampKey, density),
        context, density, currentValue, configuration,
        q, Inverter.DEFAULT, scaleFontSize, useConcave, checkOrientation, reverseScale,
        isCustom, this,
    )
}

/**
 * Plain pixel form: the same key from customValue, with isCustom and the receiver converted to
 * pixels.
 */
@Composable
fun TextUnit.asspScreenPlainPx(
    customValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    resizedQualifier: DpQualifier? = null,
    scaleFontSize: Boolean = true,
    useConcave: Boolean = false,
    checkOrientation: Boolean = false,
    reverseScale: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiModeType = getCurrentUiModeType()
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    val isCustom =
        currentUiModeType == uiMode && currentQualifierValue >= threshold.toFloat()
    val q = resizedQualifier ?: DpQualifier.SMALL_WIDTH
    val currentValue = customValue.toFloat()
    val valueType = if (scaleFontSize)
        ValueType.SP_PX_WITH_SCALE
    else
        ValueType.SP_PX_NO_SCALE
    val rotation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stampKey = layoutRememberStamp(configuration, context)
    // When the condition does not match, the receiver converted to px is returned.
    return rememberAutoSpPx(
        DimenCache.buildKey(
            currentValue,
            rotation,
            useConcave,
            calcType = CalcType.AUTO,
            qualifier = q,
            inverter = Inverter.DEFAULT,
            checkOrientation,
            valueType = valueType,
            reverseScale,
        ),
        spRememberStamp(stampKey, density),
        context, density, currentValue, configuration,
        q, Inverter.DEFAULT, scaleFontSize, useConcave, checkOrientation, reverseScale,
        isCustom,
        with(density) { this@asspScreenPlainPx.toPx() },
    )
}

// =============================================================================
// [h] - autoSize, sp, resolved against the screen height by default
// =============================================================================

@Composable
fun Number.ahspScreen(
    customValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    resizedQualifier: DpQualifier? = null,
    scaleFontSize: Boolean = true,
    useConcave: Boolean = false,
    checkOrientation: Boolean = false,
    reverseScale: Float? = null,
): TextUnit {
    // HEIGHT-based Number form: resizedQualifier applies only when both conditions hold; otherwise
    // the receiver computes against HEIGHT.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentValue = this.toFloat()
    val currentUiModeType = getCurrentUiModeType()
    val currentQualifierValue = getQualifierValue(qualifier, configuration)
    val isOriginal =
        !(currentUiModeType == uiMode && currentQualifierValue >= threshold.toFloat())
    val dpValue = if (isOriginal) currentValue else customValue.toFloat()
    // Example: resizedQualifier WIDTH with a mismatched mode computes against HEIGHT, and a null
    // resizedQualifier computes against HEIGHT even when both conditions hold.
    val q = if (isOriginal || resizedQualifier == null) DpQualifier.HEIGHT else resizedQualifier
    val valueType = if (scaleFontSize) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val rotation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val stampKey = layoutRememberStamp(configuration, context)
    return rememberAutoSp(
        DimenCache.buildKey(
            dpValue, rotation, useConcave,
            calcType = CalcType.AUTO, qualifier = q, inverter = Inverter.DEFAULT,
            checkOrientation, valueType = valueType, reverseScale,
        ),
        spRememberStamp(stampKey, density),
        context, density, dpValue, configuration, q, Inverter.DEFAULT,
        scaleFontSize, useConcave, checkOrientation, reverseScale,
    )
}

/**
 * 带屏幕条件的自适应 px。
 *
 * 当当前机型属性值为 [uiMode]，且屏幕 [qualifier] 达到 [threshold] 时，使用 [modeValue] 与 [dimension]；
 * 否则使用接收者数值，并按高度计算。屏幕阈值只参与选择基线值，不参与最终 `scaleFactor` 计算。
 */
@Suppress("CognitiveComplexMethod", "ReturnCount")
@Composable
fun Number.ahspScreenPx(
    modeValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    dimension: DpQualifier? = null,
    withScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    // dimension plays the part of the final qualifier, and ignoreMultiWindows, applyAspectRatio
    // and customSensitivityK fill the key and computation positions in the same order.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isModeMatched = getCurrentUiModeType() == uiMode
    val isScreenMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // useModeValue governs both the value and the qualifier, so the two always switch together.
    val useModeValue = isModeMatched && isScreenMatched
    val baseValue = if (useModeValue) {
        modeValue.toFloat()
    } else {
        this.toFloat()
    }
    // The custom dimension only applies together with the mode value.
    val finalQualifier = if (useModeValue) dimension ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val valueType = if (withScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    return rememberAutoSpPx(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            ignoreMultiWindows,
            calcType,
            finalQualifier,
            inverter,
            applyAspectRatio,
            valueType,
            customSensitivityK,
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        withScale,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
    )
}

/**
 * 带屏幕条件的自适应 sp。
 *
 * 当当前机型属性值为 [uiMode]，且屏幕 [qualifier] 达到 [threshold] 时，使用 [modeValue]；
 * 否则使用接收者的数值。屏幕阈值只参与选择基线值，不参与最终 `scaleFactor` 计算。
 */
@Suppress("CognitiveComplexMethod", "ReturnCount")
@Composable
fun TextUnit.ahspScreen(
    modeValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    dimension: DpQualifier? = null,
    withScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): TextUnit {
    // TextUnit form: dimension, or HEIGHT, applies in both branches, unlike Number.ahspScreenPx.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isModeMatched = getCurrentUiModeType() == uiMode
    val isScreenMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // The two conditions are stored separately and combined only here; a false mode match alone is
    // enough to keep the receiver's number.
    val baseValue = if (isModeMatched && isScreenMatched) {
        modeValue.toFloat()
    } else {
        this.value
    }
    val finalQualifier = dimension ?: DpQualifier.HEIGHT
    val valueType = if (withScale) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    return rememberAutoSp(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            ignoreMultiWindows,
            calcType,
            finalQualifier,
            inverter,
            applyAspectRatio,
            valueType,
            customSensitivityK,
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        withScale,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
    )
}

/**
 * 带屏幕条件的自适应 px。
 *
 * 当当前机型属性值为 [uiMode]，且屏幕 [qualifier] 达到 [threshold] 时，使用 [modeValue]；
 * 否则使用接收者的数值。屏幕阈值只参与选择基线值，不参与最终 `scaleFactor` 计算。
 */
@Suppress("CognitiveComplexMethod", "ReturnCount")
@Composable
fun TextUnit.ahspScreenPx(
    modeValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    dimension: DpQualifier? = null,
    withScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    // Pixel form of TextUnit.ahspScreen: the same value and qualifier rules, with SP_PX value
    // types.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isModeMatched = getCurrentUiModeType() == uiMode
    val isScreenMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val baseValue = if (isModeMatched && isScreenMatched) {
        modeValue.toFloat()
    } else {
        this.value
    }
    val finalQualifier = dimension ?: DpQualifier.HEIGHT
    val valueType = if (withScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    return rememberAutoSpPx(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            ignoreMultiWindows,
            calcType,
            finalQualifier,
            inverter,
            applyAspectRatio,
            valueType,
            customSensitivityK,
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        withScale,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
    )
}

/**
 * 带屏幕条件的自适应 sp。
 *
 * 以 [value] 作为基线值计算；当机型属性值为 [uiMode]，且屏幕 [qualifier] 达到 [threshold] 时，
 * 改为交给接收者的固定值。屏幕阈值只参与这一选择，不参与最终 `scaleFactor` 计算。
 */
@Suppress("CognitiveComplexMethod", "ReturnCount")
@Composable
fun TextUnit.ahspScreenPlain(
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    dimension: DpQualifier? = null,
    withScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): TextUnit {
    // Plain form: it always computes from value and forwards useOverride and the receiver as the
    // last two arguments.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isModeMatched = getCurrentUiModeType() == uiMode
    val isScreenMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // useOverride is the combined condition; it is forwarded only and does not go into the key.
    val useOverride = isModeMatched && isScreenMatched
    val finalQualifier = dimension ?: DpQualifier.HEIGHT
    val baseValue = value.toFloat()
    val valueType = if (withScale) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    return rememberAutoSp(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            ignoreMultiWindows,
            calcType,
            finalQualifier,
            inverter,
            applyAspectRatio,
            valueType,
            customSensitivityK,
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        withScale,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
        useOverride,
        this@ahspScreenPlain,
    )
}

/**
 * 带屏幕条件的自适应 px。
 *
 * 以 [value] 作为基线值计算；当机型属性值为 [uiMode]，且屏幕 [qualifier] 达到 [threshold] 时，
 * 改为交给接收者换算后的 px 值。屏幕阈值只参与这一选择，不参与最终 `scaleFactor` 计算。
 */
@Suppress("CognitiveComplexMethod", "ReturnCount")
@Composable
fun TextUnit.ahspScreenPlainPx(
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    dimension: DpQualifier? = null,
    withScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    // Plain pixel form: value is computed with the SP_PX value types, and the receiver is
    // converted with the current density before it is forwarded.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isModeMatched = getCurrentUiModeType() == uiMode
    val isScreenMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val useOverride = isModeMatched && isScreenMatched
    val finalQualifier = dimension ?: DpQualifier.HEIGHT
    val baseValue = value.toFloat()
    val valueType = if (withScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    return rememberAutoSpPx(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            ignoreMultiWindows,
            calcType,
            finalQualifier,
            inverter,
            applyAspectRatio,
            valueType,
            customSensitivityK,
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        withScale,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
        useOverride,
        with(density) { this@ahspScreenPlainPx.toPx() },
    )
}

/**
 * 带屏幕条件的自适应 sp，默认按宽度计算。
 *
 * 仅机型属性值为 [uiMode]，且屏幕 [qualifier] 达到 [threshold] 时，才使用 [modeValue] 与 [dimension]，
 * 否则使用接收者数值并按宽度计算。屏幕阈值只参与选择基线值，不参与最终 `scaleFactor` 计算。
 */
@Suppress("CognitiveComplexMethod", "ReturnCount")
@Composable
fun Number.awspScreen(
    modeValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    dimension: DpQualifier? = null,
    withScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): TextUnit {
    // WIDTH-based Number form: both conditions must hold for modeValue and dimension; otherwise
    // the receiver computes against WIDTH.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isModeMatched = getCurrentUiModeType() == uiMode
    val isScreenMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val useModeValue = isModeMatched && isScreenMatched
    val baseValue = if (useModeValue) {
        modeValue.toFloat()
    } else {
        this.toFloat()
    }
    // The custom dimension only applies together with the mode value.
    val finalQualifier = if (useModeValue) dimension ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val valueType = if (withScale) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT
    return rememberAutoSp(
        DimenCache.buildKey(
            baseValue,
            isLandscape,
            ignoreMultiWindows,
            calcType,
            finalQualifier,
            inverter,
            applyAspectRatio,
            valueType,
            customSensitivityK,
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        withScale,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
    )
}

/**
 * =========================
 * 🔹 SP / PX:24 底屏 - App 屏幕适配（px）
 * =========================
 */

@SuppressLint("UseKtx")
@Composable
fun Number.awspScreenPx(
    darkSpNum: Number,
    awspUiMode: UiModeType,
    ovpQualifier: DpQualifier,
    ruleValue: Number,
    basedQualifier: DpQualifier? = null,
    baseOnHeight: Boolean = true,
    isCache: Boolean = false,
    forceExclusive: Boolean = false,
    fontScale: Float? = null
): Float {
    // darkSpNum is used when the mode and the qualifier rule both match, and basedQualifier only
    // then. baseOnHeight picks between the with-scale and no-scale value types, and is passed to
    // rememberAutoSpPx in the same slot that other functions use for their scale flag.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val currentUi = getCurrentUiModeType()
    val matchUi = currentUi == awspUiMode
    // Inclusive threshold: a qualifier value equal to ruleValue counts as a match.
    val matchOv = getQualifierValue(ovpQualifier, configuration) >= ruleValue.toFloat()

    val activeValue = if (matchUi && matchOv) darkSpNum.toFloat() else this.toFloat()
    // Example: basedQualifier HEIGHT with a matching mode but a qualifier value below ruleValue:
    // the receiver is computed against WIDTH.
    val targetQualifier = if (matchUi && matchOv && basedQualifier != null) {
        basedQualifier
    } else {
        DpQualifier.WIDTH
    }

    val valueType = if (baseOnHeight) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT

    // isCache and forceExclusive occupy the third and seventh key positions and are passed in the
    // same order below; fontScale is the nullable Float slot.
    val key = DimenCache.buildKey(
        activeValue,
        isLandscape,
        isCache,
        calcType,
        targetQualifier,
        inverter,
        forceExclusive,
        valueType,
        fontScale
    )

    // The stamps are built after the key, but neither depends on the other; both come from the
    // same configuration, context and density.
    val layoutStamp = layoutRememberStamp(configuration, context)
    val sensitiveStamp = spRememberStamp(layoutStamp, density)

    return rememberAutoSpPx(
        key,
        sensitiveStamp,
        context,
        density,
        activeValue,
        configuration,
        targetQualifier,
        inverter,
        baseOnHeight,
        isCache,
        forceExclusive,
        fontScale
    )
}

/**
 * =========================
 * 🔹 SP:TextUnit（TextUnit）
 * =========================
 */
@Composable
fun TextUnit.awspScreen(
    darkSpNum: Number,
    awspUiMode: UiModeType,
    ovpQualifier: DpQualifier,
    ruleValue: Number,
    basedQualifier: DpQualifier? = null,
    baseOnHeight: Boolean = true,
    isCache: Boolean = false,
    forceExclusive: Boolean = false,
    fontScale: Float? = null
): TextUnit {
    // TextUnit form: basedQualifier, or WIDTH, applies to both branches, unlike
    // Number.awspScreenPx.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val currentUi = getCurrentUiModeType()
    val matchUi = currentUi == awspUiMode
    val matchOv = getQualifierValue(ovpQualifier, configuration) >= ruleValue.toFloat()

    // Example: receiver 14.sp, darkSpNum 18: both conditions true gives 18; any failing condition
    // gives 14.
    val activeValue = if (matchUi && matchOv) darkSpNum.toFloat() else this.value
    val targetQualifier = basedQualifier ?: DpQualifier.WIDTH

    val valueType = if (baseOnHeight) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT

    val key = DimenCache.buildKey(
        activeValue,
        isLandscape,
        isCache,
        calcType,
        targetQualifier,
        inverter,
        forceExclusive,
        valueType,
        fontScale
    )

    val layoutStamp = layoutRememberStamp(configuration, context)
    val sensitiveStamp = spRememberStamp(layoutStamp, density)

    return rememberAutoSp(
        key,
        sensitiveStamp,
        context,
        density,
        activeValue,
        configuration,
        targetQualifier,
        inverter,
        baseOnHeight,
        isCache,
        forceExclusive,
        fontScale
    )
}

/**
 * =========================
 * 🔹 SP / PX:TextUnit（px）
 * =========================
 */
@Composable
fun TextUnit.awspScreenPx(
    darkSpNum: Number,
    awspUiMode: UiModeType,
    ovpQualifier: DpQualifier,
    ruleValue: Number,
    basedQualifier: DpQualifier? = null,
    baseOnHeight: Boolean = true,
    isCache: Boolean = false,
    forceExclusive: Boolean = false,
    fontScale: Float? = null
): Float {
    // Pixel form of TextUnit.awspScreen: the same choice and qualifier rule, with SP_PX value
    // types and rememberAutoSpPx.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val currentUi = getCurrentUiModeType()
    val matchUi = currentUi == awspUiMode
    val matchOv = getQualifierValue(ovpQualifier, configuration) >= ruleValue.toFloat()

    val activeValue = if (matchUi && matchOv) darkSpNum.toFloat() else this.value
    val targetQualifier = basedQualifier ?: DpQualifier.WIDTH

    val valueType = if (baseOnHeight) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT

    val key = DimenCache.buildKey(
        activeValue,
        isLandscape,
        isCache,
        calcType,
        targetQualifier,
        inverter,
        forceExclusive,
        valueType,
        fontScale
    )

    val layoutStamp = layoutRememberStamp(configuration, context)
    val sensitiveStamp = spRememberStamp(layoutStamp, density)

    return rememberAutoSpPx(
        key,
        sensitiveStamp,
        context,
        density,
        activeValue,
        configuration,
        targetQualifier,
        inverter,
        baseOnHeight,
        isCache,
        forceExclusive,
        fontScale
    )
}

/**
 * =========================
 * 🔹普通屏幕 适配 + 底屏 - App 屏幕适配（TextUnit）
 * =========================
 */
@Composable
fun TextUnit.awspScreenPlain(
    darkSpNum: Number,
    awspUiMode: UiModeType,
    ovpQualifier: DpQualifier,
    ruleValue: Number,
    basedQualifier: DpQualifier? = null,
    baseOnHeight: Boolean = true,
    isCache: Boolean = false,
    forceExclusive: Boolean = false,
    fontScale: Float? = null
): TextUnit {
    // Plain form: it always computes from darkSpNum and forwards isOvpActive and the receiver to
    // rememberAutoSp.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val currentUi = getCurrentUiModeType()
    val matchUi = currentUi == awspUiMode
    val matchOv = getQualifierValue(ovpQualifier, configuration) >= ruleValue.toFloat()

    // When the rule does not match, the receiver is returned as the plain value
    val isOvpActive = matchUi && matchOv
    val targetQualifier = basedQualifier ?: DpQualifier.WIDTH

    // The raw value does not depend on the rule, so a given configuration uses one key whether the
    // rule matches or not.
    val activeValue = darkSpNum.toFloat()
    val valueType = if (baseOnHeight) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT

    val key = DimenCache.buildKey(
        activeValue,
        isLandscape,
        isCache,
        calcType,
        targetQualifier,
        inverter,
        forceExclusive,
        valueType,
        fontScale
    )

    val layoutStamp = layoutRememberStamp(configuration, context)
    val sensitiveStamp = spRememberStamp(layoutStamp, density)

    return rememberAutoSp(
        key,
        sensitiveStamp,
        context,
        density,
        activeValue,
        configuration,
        targetQualifier,
        inverter,
        baseOnHeight,
        isCache,
        forceExclusive,
        fontScale,
        isOvpActive,
        this
    )
}

/**
 * =========================
 * 🔹普通屏幕 适配 + 底屏 - App 屏幕适配（px）
 * =========================
 */
@SuppressLint("UseKtx")
@Composable
fun TextUnit.awspScreenPlainPx(
    darkSpNum: Number,
    awspUiMode: UiModeType,
    ovpQualifier: DpQualifier,
    ruleValue: Number,
    basedQualifier: DpQualifier? = null,
    baseOnHeight: Boolean = true,
    isCache: Boolean = false,
    forceExclusive: Boolean = false,
    fontScale: Float? = null
): Float {
    // Plain pixel form: the key is built from darkSpNum, and the receiver is converted with the
    // current density before it is passed next to isOvpActive.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val currentUi = getCurrentUiModeType()
    val matchUi = currentUi == awspUiMode
    val matchOv = getQualifierValue(ovpQualifier, configuration) >= ruleValue.toFloat()

    // When the rule does not match, the receiver converted to px is returned as the plain value
    val isOvpActive = matchUi && matchOv
    val targetQualifier = basedQualifier ?: DpQualifier.WIDTH

    // As in the TextUnit plain form, the key holds darkSpNum alone and not the rule result; the
    // result travels only as an argument.
    val activeValue = darkSpNum.toFloat()
    val valueType = if (baseOnHeight) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT

    val key = DimenCache.buildKey(
        activeValue,
        isLandscape,
        isCache,
        calcType,
        targetQualifier,
        inverter,
        forceExclusive,
        valueType,
        fontScale
    )

    val layoutStamp = layoutRememberStamp(configuration, context)
    val sensitiveStamp = spRememberStamp(layoutStamp, density)

    return rememberAutoSpPx(
        key,
        sensitiveStamp,
        context,
        density,
        activeValue,
        configuration,
        targetQualifier,
        inverter,
        baseOnHeight,
        isCache,
        forceExclusive,
        fontScale,
        isOvpActive,
        with(density) { this@awspScreenPlainPx.toPx() }
    )
}
