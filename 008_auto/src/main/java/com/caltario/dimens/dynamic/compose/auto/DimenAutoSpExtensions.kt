package com.caltario.dimens.dynamic.compose.auto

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
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val jitxDensity = LocalDensity.current
    // Any Orientation other than LANDSCAPE or PORTRAIT never matches, and neither does an
    // undefined configuration orientation. In those cases the receiver's value is used.
    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val rawValue = if (isCurrentOrientation) landscapeDp.toFloat() else this.toFloat()
    // Only the landscape value gets the caller's qualifier. The receiver value is always resolved
    // against SMALL_WIDTH, so changing qualifier never affects the other orientation's result.
    val theQualifier = if (isCurrentOrientation) qualifier else DpQualifier.SMALL_WIDTH
    // useDirection picks the scaled or unscaled value type. The type is part of the key, so the
    // two modes never share a cache entry.
    val valueType = if (useDirection) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // The landscape flag comes from the real configuration, not from isCurrentOrientation. Entries
    // for a given rawValue and qualifier are therefore still kept apart per screen orientation.
    val ck = DimenCache.buildKey(
        rawValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, followSystem,
        CalcType.AUTO, theQualifier, Inverter.DEFAULT, decode, valueType, fontScalePxOverride,
    )
    // The stamp is derived from configuration, context and density and travels next to the key.
    // This lets the remembered value be tied to those inputs as well as to the key.
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), jitxDensity)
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
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val jitDensity = LocalDensity.current

    val isCurrentMatching = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Only the numeric part of the TextUnit is read and its unit is dropped. An em receiver is
    // therefore treated as the same number of sp.
    val rawValue = if (isCurrentMatching) landscapeDp.toFloat() else this.value
    val valueType = if (useDirection) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val ck = DimenCache.buildKey(
        rawValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, followSystem,
        CalcType.AUTO, qualifier, Inverter.DEFAULT, decode, valueType, fontScalePxOverride,
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), jitDensity)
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
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val jitxDensity = LocalDensity.current
    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Unlike the Number receiver, this overload passes the caller's qualifier for both
    // orientations.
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
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val jitDensity = LocalDensity.current

    // The match flag is not used to choose rawValue here. It is forwarded so rememberAutoSp can
    // pick between the computed landscape value and the receiver.
    val isCurrentMatching = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Plain variant: the cache key is always built from landscapeDp. The receiver value and the
    // match flag are passed to rememberAutoSp separately and never enter the key.
    val rawValue = landscapeDp.toFloat()
    val valueType = if (useDirection) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val ck = DimenCache.buildKey(
        rawValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, followSystem,
        CalcType.AUTO, qualifier, Inverter.DEFAULT, decode, valueType, fontScalePxOverride,
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), jitDensity)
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
    val configuration = LocalConfiguration.current
    val context = LocalContext.current

    val jitDensity = LocalDensity.current
    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The key is built from landscapeDp only. The receiver goes to rememberAutoSpPx already
    // converted to pixels, together with the match flag.
    val rawValue = landscapeDp.toFloat()
    val valueType = if (useDirection) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val ck = DimenCache.buildKey(
        rawValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, followSystem,
        CalcType.AUTO, qualifier, Inverter.DEFAULT, decode, valueType, fontScalePxOverride,
    )
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), jitDensity)
    // Density.toPx on a TextUnit accepts only sp units and fails for em. For example, 16.sp at
    // density 2.0 and fontScale 1.0 gives 32 px.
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
    val configuration = LocalConfiguration.current
    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Literal variant: no cache, no qualifier and no scaling. The chosen TextUnit is returned
    // unchanged.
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
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Conversion uses the current Density, including its fontScale. Only sp values convert; em
    // values fail inside toPx.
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
    val configuration = LocalConfiguration.current
    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Same selection rule as asspRotatePlain(TextUnit, TextUnit): the matching orientation returns
    // landscapeDp untouched, otherwise the receiver.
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
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isCurrentOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Both sides must be sp for toPx. The pixel result follows the current density and font scale
    // with no further adjustment.
    return with(density) {
        if (isCurrentOrientation) landscapeDp.toPx() else this@ahspRotatePlainPx.toPx()
    }
}

// endregion ahspRotatePlainPx(TextUnit, TextUnit)
