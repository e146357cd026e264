/*
 * Resolves Compose font sizes that change with device orientation, UI mode type, a screen
 * qualifier threshold, or UI mode and threshold together. Each function first picks a source size
 * from that device state, then either returns the chosen TextUnit or its pixels directly, or
 * builds a key with DimenCache.buildKey and a stamp from layoutRememberStamp and spRememberStamp
 * and hands both to rememberFillSp or rememberFillSpPx. Px variants return pixels, and those
 * calling rememberFillSpPx key with SP_PX value types. Plain variants that call the fill functions
 * also pass a match flag and a fallback. Where a reference qualifier is optional, fls names fall
 * back to SMALL_WIDTH, flh to HEIGHT, flw to WIDTH.
 */
package com.caltario.dimens.dynamic.compose.fill

import android.content.res.Configuration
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
 * 跟随当前屏幕方向选值的旋转版本，[Number] 入参，返回 px。
 *
 * - 当前方向与 [orientation] 一致时使用 [rotatedValue] 与 [qualifier]
 * - 否则使用 [value] 与 [DpQualifier.SMALL_WIDTH]
 *
 * [withScale]=true → 带字体缩放；false → 不带字体缩放。
 */
@Composable
fun flsspRotatePx(
    value: Number,
    rotatedValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    keepRatio: Boolean = false,
    clampToRange: Boolean = false,
    extra: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // rotated is true only when the device's current orientation equals the requested one; any
    // Orientation other than LANDSCAPE and PORTRAIT falls to false. Example: with the default
    // LANDSCAPE, value 14 and rotatedValue 20, a landscape device computes 20 on qualifier, while
    // a portrait device computes 14 on SMALL_WIDTH.
    val rotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Number.toFloat accepts Int, Long or Double alike, so 20 and 20.0 give the same input; a
    // Double such as 14.3 becomes the nearest Float.
    val v = if (rotated) rotatedValue.toFloat() else value.toFloat()
    val effectiveQualifier = if (rotated) qualifier else DpQualifier.SMALL_WIDTH
    val vt = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // landscape reflects the device alone, not the requested orientation, so the key's orientation
    // flag and rotated can differ: orientation = PORTRAIT on a portrait device gives rotated =
    // true with landscape = false.
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val ct = DimenCache.CalcType.FILL
    val inv = Inverter.DEFAULT
    // The same v, effectiveQualifier, keepRatio, clampToRange and extra go into both the key and
    // the calculation, in the same slot order; changing one call without the other would make the
    // key describe different inputs than those computed.
    return rememberFillSpPx(
        DimenCache.buildKey(v, landscape, keepRatio, ct, effectiveQualifier, inv, clampToRange, vt, extra),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, v, config, effectiveQualifier, inv, withScale,
        keepRatio, clampToRange, extra,
    )
}


/**
 * TextUnit-returning overload where sp is the size outside the requested orientation and value the
 * size inside it. With the defaults, 14.sp with value 18 computes from 18 on a landscape device
 * and from 14 on a portrait one. qualifier is used in both cases, unlike the Number overload,
 * which falls back to SMALL_WIDTH. Only sp.value is read, so the unit of sp is not checked, and an
 * em size enters as its bare number.
 */
@Composable
fun flsspRotate(
    sp: TextUnit,
    value: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    keepRatio: Boolean = false,
    clampToRange: Boolean = false,
    extra: Float? = null,
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val rotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val v = if (rotated) value.toFloat() else sp.value
    val vt = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val ct = DimenCache.CalcType.FILL
    val inv = Inverter.DEFAULT
    return rememberFillSp(
        DimenCache.buildKey(v, landscape, keepRatio, ct, qualifier, inv, clampToRange, vt, extra),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, v, config, qualifier, inv, withScale,
        keepRatio, clampToRange, extra,
    )
}

/**
 * Pixel overload of flsspRotate: same choice between value and sp.value, and the same qualifier in
 * both orientations, but it uses the SP_PX value types and returns the Float from
 * rememberFillSpPx. It shares its name with the Number overload above, so calls are told apart by
 * the type of the first argument: TextUnit here, Number there.
 */
@Composable
fun flsspRotatePx(
    sp: TextUnit,
    value: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    keepRatio: Boolean = false,
    clampToRange: Boolean = false,
    extra: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val rotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val v = if (rotated) value.toFloat() else sp.value
    val vt = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val ct = DimenCache.CalcType.FILL
    val inv = Inverter.DEFAULT
    return rememberFillSpPx(
        DimenCache.buildKey(v, landscape, keepRatio, ct, qualifier, inv, clampToRange, vt, extra),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, v, config, qualifier, inv, withScale,
        keepRatio, clampToRange, extra,
    )
}

// ================================================================================================
// Plain 方向选择 - fls 系列
// ================================================================================================

@Composable
fun flsspRotatePlain(
    sp: TextUnit,
    value: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    keepRatio: Boolean = false,
    clampToRange: Boolean = false,
    extra: Float? = null,
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val rotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Unlike flsspRotate, the input is value in both orientations. rotated and sp are appended
    // after extra as the match flag and the fallback, so the key below never depends on rotated.
    // It depends only on value, the device landscape flag and the other settings.
    val v = value.toFloat()
    val vt = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val ct = DimenCache.CalcType.FILL
    val inv = Inverter.DEFAULT
    return rememberFillSp(
        DimenCache.buildKey(v, landscape, keepRatio, ct, qualifier, inv, clampToRange, vt, extra),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, v, config, qualifier, inv, withScale,
        keepRatio, clampToRange, extra, rotated, sp,
    )
}

/**
 * Pixel form of the sp/value Plain overload. sp is converted with LocalDensity, which applies the
 * font scale, before rememberFillSpPx is called, so the conversion runs on every composition and
 * in both orientations. TextUnit.toPx accepts only sp units and throws for an em or unspecified
 * sp, even when rotated is true.
 */
@Composable
fun flsspRotatePlainPx(
    sp: TextUnit,
    value: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    keepRatio: Boolean = false,
    clampToRange: Boolean = false,
    extra: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val rotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val v = value.toFloat()
    val vt = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val ct = DimenCache.CalcType.FILL
    val inv = Inverter.DEFAULT
    return rememberFillSpPx(
        DimenCache.buildKey(v, landscape, keepRatio, ct, qualifier, inv, clampToRange, vt, extra),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, v, config, qualifier, inv, withScale,
        keepRatio, clampToRange, extra, rotated, with(density) { sp.toPx() },
    )
}

// ================================================================================================
// Plain 方向直选 - 选什么返回什么，不做 scale 计算
// ================================================================================================

@Composable
fun flsspRotatePlain(
    defaultSize: TextUnit,
    alternateSize: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): TextUnit {
    // Direct choice with no calculation and nothing remembered: alternateSize in the requested
    // orientation, defaultSize otherwise. For example, orientation = PORTRAIT on a portrait device
    // returns alternateSize. The choice is recomputed from LocalConfiguration each time this
    // composable runs.
    val config = LocalConfiguration.current
    val rotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (rotated) alternateSize else defaultSize
}

/**
 * Same choice as the TextUnit overload; then only the chosen size is converted with LocalDensity,
 * so an em size makes toPx throw only when it is the one picked. Example: defaultSize 14.sp at
 * density 2 and font scale 1 gives 28 px.
 */
@Composable
fun flsspRotatePlainPx(
    defaultSize: TextUnit,
    alternateSize: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val rotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val size = if (rotated) alternateSize else defaultSize
    return with(density) { size.toPx() }
}

// ================================================================================================
// Plain 方向直选 - flh 系列
// ================================================================================================

@Composable
fun flhspRotatePlain(
    defaultSize: TextUnit,
    alternateSize: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): TextUnit {
    // Same body as the default/alternate flsspRotatePlain. No qualifier or size is read, only
    // configuration.orientation, and the chosen TextUnit is returned with its unit unchanged.
    val config = LocalConfiguration.current
    val rotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (rotated) alternateSize else defaultSize
}

/**
 * Same body as the default/alternate flsspRotatePlainPx: the orientation picks one of the two
 * sizes, and only that one is converted to pixels with the current Density.
 */
@Composable
fun flhspRotatePlainPx(
    defaultSize: TextUnit,
    alternateSize: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val rotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val size = if (rotated) alternateSize else defaultSize
    return with(density) { size.toPx() }
}

// Composable helpers that choose between two sp values by orientation,
// UI mode, and screen qualifier, returning either the TextUnit or its pixel Float.

@Composable
fun flwspRotatePlain(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): TextUnit {
    // Same orientation choice, written as a nested when: matchedValue only when the device
    // orientation equals the requested one, and defaultValue for the opposite orientation and for
    // any other Orientation value. Only configuration.orientation is read, so size or density
    // changes do not affect the choice.
    val configuration = LocalConfiguration.current
    return when (orientation) {
        Orientation.LANDSCAPE -> {
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                matchedValue
            } else {
                defaultValue
            }
        }
        Orientation.PORTRAIT -> {
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                matchedValue
            } else {
                defaultValue
            }
        }
        else -> defaultValue
    }
}

/**
 * Pixel form: each branch converts its own TextUnit with density.run, which makes Density the
 * receiver just as with(density) does elsewhere. The three defaultValue branches convert the same
 * value, so a portrait device with orientation = LANDSCAPE returns defaultValue's pixels.
 */
@Composable
fun flwspRotatePlainPx(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return when (orientation) {
        Orientation.LANDSCAPE -> {
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                density.run { matchedValue.toPx() }
            } else {
                density.run { defaultValue.toPx() }
            }
        }
        Orientation.PORTRAIT -> {
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                density.run { matchedValue.toPx() }
            } else {
                density.run { defaultValue.toPx() }
            }
        }
        else -> density.run { defaultValue.toPx() }
    }
}

/**
 * Returns matchedValue when currentUiModeType equals type and defaultValue otherwise, with no
 * screen qualifier and no calculation. These mode helpers read the currentUiModeType property,
 * while the fill functions further down call getCurrentUiModeType(); in both, the result is
 * compared to type by equality only.
 */
@Composable
fun flsspModePlain(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    type: UiModeType
): TextUnit {
    return if (currentUiModeType == type) {
        matchedValue
    } else {
        defaultValue
    }
}

/**
 * Converts only the chosen TextUnit with LocalDensity, so the pixels follow the current density
 * and font scale. Example: 16.sp at density 3 and font scale 1 gives 48 px.
 */
@Composable
fun flsspModePlainPx(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    type: UiModeType
): Float {
    val density = LocalDensity.current
    return if (currentUiModeType == type) {
        density.run { matchedValue.toPx() }
    } else {
        density.run { defaultValue.toPx() }
    }
}

/**
 * Same selection as flsspModePlain, with no qualifier involved; the chosen TextUnit is returned as
 * passed, keeping its unit.
 */
@Composable
fun flhspModePlain(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    type: UiModeType
): TextUnit {
    return if (currentUiModeType == type) {
        matchedValue
    } else {
        defaultValue
    }
}

/**
 * Same as flsspModePlainPx: the UI mode decides which of the two sizes is converted, and the other
 * is never touched.
 */
@Composable
fun flhspModePlainPx(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    type: UiModeType
): Float {
    val density = LocalDensity.current
    return if (currentUiModeType == type) {
        density.run { matchedValue.toPx() }
    } else {
        density.run { defaultValue.toPx() }
    }
}

/**
 * Same UI mode selection as flsspModePlain; the chosen TextUnit is returned as is, keeping its
 * unit.
 */
@Composable
fun flwspModePlain(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    type: UiModeType
): TextUnit {
    return if (currentUiModeType == type) {
        matchedValue
    } else {
        defaultValue
    }
}

/**
 * Pixel form of flwspModePlain. defaultValue's pixels are returned for every UI mode type other
 * than type.
 */
@Composable
fun flwspModePlainPx(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    type: UiModeType
): Float {
    val density = LocalDensity.current
    return if (currentUiModeType == type) {
        density.run { matchedValue.toPx() }
    } else {
        density.run { defaultValue.toPx() }
    }
}

/**
 * matchedValue is chosen once getQualifierValue for qualifier reaches number. The test is
 * inclusive: a qualifier value of 600 with number = 600 returns matchedValue, while 599.5 returns
 * defaultValue. number is compared as a Float, so an Int or a Double threshold behaves the same.
 */
@Composable
fun flsspQualifierPlain(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val value = getQualifierValue(qualifier, configuration)
    return if (value >= number.toFloat()) {
        matchedValue
    } else {
        defaultValue
    }
}

/**
 * Pixel form of flsspQualifierPlain: the same inclusive threshold picks one size, and only that
 * size is converted with LocalDensity.
 */
@Composable
fun flsspQualifierPlainPx(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val value = getQualifierValue(qualifier, configuration)
    return if (value >= number.toFloat()) {
        density.run { matchedValue.toPx() }
    } else {
        density.run { defaultValue.toPx() }
    }
}

/**
 * Same inclusive qualifier test as flsspQualifierPlain; the result is one of the two arguments
 * unchanged.
 */
@Composable
fun flhspQualifierPlain(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val value = getQualifierValue(qualifier, configuration)
    return if (value >= number.toFloat()) {
        matchedValue
    } else {
        defaultValue
    }
}

/**
 * Pixel form of flhspQualifierPlain, converting the chosen TextUnit with LocalDensity.
 */
@Composable
fun flhspQualifierPlainPx(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val value = getQualifierValue(qualifier, configuration)
    return if (value >= number.toFloat()) {
        density.run { matchedValue.toPx() }
    } else {
        density.run { defaultValue.toPx() }
    }
}

/**
 * Same inclusive threshold choice; the compared dimension comes only from the qualifier argument.
 */
@Composable
fun flwspQualifierPlain(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val value = getQualifierValue(qualifier, configuration)
    return if (value >= number.toFloat()) {
        matchedValue
    } else {
        defaultValue
    }
}

/**
 * Pixel form of flwspQualifierPlain. For example, matchedValue 20.sp at density 2 and font scale 1
 * returns 40 px once the qualifier value reaches number.
 */
@Composable
fun flwspQualifierPlainPx(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val value = getQualifierValue(qualifier, configuration)
    return if (value >= number.toFloat()) {
        density.run { matchedValue.toPx() }
    } else {
        density.run { defaultValue.toPx() }
    }
}

/**
 * Requires both conditions: the UI mode type equals type, and the qualifier value is at least
 * number. If either fails, defaultValue is returned. Both are computed before the branch, so
 * getQualifierValue runs even when the mode already mismatches. Example: a matching mode with
 * qualifier value 720 and number 600 returns matchedValue, while a non-matching mode at 720
 * returns defaultValue.
 */
@Composable
fun flsspScreenPlain(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val matchedUiModeType = currentUiModeType == type
    val value = getQualifierValue(qualifier, configuration)
    val matchQualifier = value >= number.toFloat()
    return if (matchedUiModeType && matchQualifier) {
        matchedValue
    } else {
        defaultValue
    }
}

/**
 * Pixel form of flsspScreenPlain: same two-condition test, then the chosen TextUnit is converted
 * with LocalDensity.
 */
@Composable
fun flsspScreenPlainPx(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val matchedUiModeType = currentUiModeType == type
    val value = getQualifierValue(qualifier, configuration)
    val matchQualifier = value >= number.toFloat()
    return if (matchedUiModeType && matchQualifier) {
        density.run { matchedValue.toPx() }
    } else {
        density.run { defaultValue.toPx() }
    }
}

/**
 * Same two-condition choice as flsspScreenPlain, returning the chosen TextUnit unchanged.
 */
@Composable
fun flhspScreenPlain(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val matchedUiModeType = currentUiModeType == type
    val value = getQualifierValue(qualifier, configuration)
    val matchQualifier = value >= number.toFloat()
    return if (matchedUiModeType && matchQualifier) {
        matchedValue
    } else {
        defaultValue
    }
}

/**
 * Pixel form of flhspScreenPlain. Both the mode and the inclusive threshold must match for
 * matchedValue's pixels; every other combination yields defaultValue's pixels.
 */
@Composable
fun flhspScreenPlainPx(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val matchedUiModeType = currentUiModeType == type
    val value = getQualifierValue(qualifier, configuration)
    val matchQualifier = value >= number.toFloat()
    return if (matchedUiModeType && matchQualifier) {
        density.run { matchedValue.toPx() }
    } else {
        density.run { defaultValue.toPx() }
    }
}

/**
 * Same two-condition choice as flsspScreenPlain: matchedValue when both the UI mode type and the
 * inclusive qualifier threshold match, otherwise defaultValue.
 */
@Composable
fun flwspScreenPlain(
    defaultValue: TextUnit,
    matchedValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val matchedUiModeType = currentUiModeType == type
    val value = getQualifierValue(qualifier, configuration)
    val matchQualifier = value >= number.toFloat()
    return if (matchedUiModeType && matchQualifier) {
        matchedValue
    } else {
        defaultValue
    }
}

// Composable helpers that resolve plain, pixel and rotated SP values from the
// current configuration, orientation and qualifier.
@Composable
internal fun TextUnit.flwspScreenPlainPx(
    overrideSize: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    targetValue: Number
): Float {
    // Receiver form of the screen choice: overrideSize when getCurrentUiModeType() equals type and
    // the qualifier value reaches targetValue, otherwise the receiver itself. It overloads the
    // public TextUnit.flwspScreenPlainPx further down, which takes a Number customValue and goes
    // through rememberFillSpPx instead of converting directly.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val inType = getCurrentUiModeType() == type

    val value = getQualifierValue(qualifier, configuration)
    val inSize = value >= targetValue.toFloat()

    // run supplies the TextUnit and with(density) the Density, so toPx() resolves to Density's
    // TextUnit.toPx with the selected size as receiver. Only that branch's size is converted; for
    // example, receiver 12.sp at density 2 and font scale 1 gives 24 px when the conditions fail.
    val finalSize = if (inType && inSize) {
        overrideSize.run {
            with(density) { toPx() }
        }
    } else {
        this.run {
            with(density) { toPx() }
        }
    }

    return finalSize
}

/**
 * Height fill with an orientation switch: the input is fillValue in the requested orientation and
 * the receiver's number otherwise, while qualifier (HEIGHT by default) is used in both. Example:
 * 12.sp.flhspRotate(16) computes from 16 on a landscape device and from 12 on a portrait one.
 * isRatio and isAutoWidth fill the two boolean slots of buildKey and rememberFillSp, and
 * fillValueW the trailing nullable slot.
 */
@Composable
internal fun TextUnit.flhspRotate(
    fillValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isScale: Boolean = true,
    isRatio: Boolean = false,
    isAutoWidth: Boolean = false,
    fillValueW: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLand = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val mFillValue = if (isLand) {
        fillValue.toFloat()
    } else {
        this.value
    }
    // SP types here and SP_PX types in the pixel variants keep the TextUnit results and the Float
    // pixel results for the same input under separate cache keys.
    val mValueType = if (isScale) {
        ValueType.SP_WITH_SCALE
    } else {
        ValueType.SP_NO_SCALE
    }
    // The key's landscape flag is read from the device, separately from isLand. So with
    // orientation = PORTRAIT, a portrait device keys with false while mFillValue holds fillValue.
    val key = DimenCache.buildKey(
        mFillValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isRatio,
        CalcType.FILL,
        qualifier,
        Inverter.DEFAULT,
        isAutoWidth,
        mValueType,
        fillValueW
    )

    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberFillSp(
        key,
        rememberStamp,
        context,
        density,
        mFillValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        isScale,
        isRatio,
        isAutoWidth,
        fillValueW,
    )
}

/**
 * Pixel twin of TextUnit.flhspRotate: the same selection and qualifier, the SP_PX value types, and
 * rememberFillSpPx for a Float result.
 */
@Composable
internal fun TextUnit.flhspRotatePx(
    fillValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isScale: Boolean = true,
    isRatio: Boolean = false,
    isAutoWidth: Boolean = false,
    fillValueW: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLand = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val mFillValue = if (isLand) {
        fillValue.toFloat()
    } else {
        this.value
    }
    val mValueType = if (isScale) {
        ValueType.SP_PX_WITH_SCALE
    } else {
        ValueType.SP_PX_NO_SCALE
    }
    val key = DimenCache.buildKey(
        mFillValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isRatio,
        CalcType.FILL,
        qualifier,
        Inverter.DEFAULT,
        isAutoWidth,
        mValueType,
        fillValueW
    )
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillSpPx(
        key,
        rememberStamp,
        context,
        density,
        mFillValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        isScale,
        isRatio,
        isAutoWidth,
        fillValueW,
    )
}


/**
 * Number receiver form: both the receiver and fillValue pass through toFloat, so 12 and 12.0 give
 * the same input. Here qualifier is used only in the requested orientation; otherwise the receiver
 * is computed on HEIGHT. Example with the default orientation: 12.flhspRotatePx(16, WIDTH) gives
 * 16 on WIDTH in landscape and 12 on HEIGHT in portrait.
 */
@Composable
internal fun Number.flhspRotatePx(
    fillValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isScale: Boolean = true,
    isRatio: Boolean = false,
    isAutoWidth: Boolean = false,
    fillValueW: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLand = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val mFillValue = if (isLand) {
        fillValue.toFloat()
    } else {
        this.toFloat()
    }
    // Outside the matching orientation the value is always calculated on height
    val mCalcQualifier = if (isLand) {
        qualifier
    } else {
        DpQualifier.HEIGHT
    }
    val mValueType = if (isScale) {
        ValueType.SP_PX_WITH_SCALE
    } else {
        ValueType.SP_PX_NO_SCALE
    }
    // mCalcQualifier, not qualifier, enters both the key and the calculation, so the key always
    // names the qualifier actually used.
    val key = DimenCache.buildKey(
        mFillValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isRatio,
        CalcType.FILL,
        mCalcQualifier,
        Inverter.DEFAULT,
        isAutoWidth,
        mValueType,
        fillValueW
    )
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillSpPx(
        key,
        rememberStamp,
        context,
        density,
        mFillValue,
        configuration,
        mCalcQualifier,
        Inverter.DEFAULT,
        isScale,
        isRatio,
        isAutoWidth,
        fillValueW,
    )
}

// In the matching orientation the receiver is returned as a plain value
@Composable
internal fun TextUnit.flhspRotatePlain(
    fillValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isScale: Boolean = true,
    isRatio: Boolean = false,
    isAutoWidth: Boolean = false,
    fillValueW: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLand = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // fillValue is the input in both orientations, and isLand and the receiver are passed as the
    // final two arguments. Unlike TextUnit.flhspRotate, the key therefore does not change with the
    // orientation match; it changes only with the device landscape flag and the other settings.
    val mFillValue = fillValue.toFloat()
    val mValueType = if (isScale) {
        ValueType.SP_WITH_SCALE
    } else {
        ValueType.SP_NO_SCALE
    }
    val key = DimenCache.buildKey(
        mFillValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isRatio,
        CalcType.FILL,
        qualifier,
        Inverter.DEFAULT,
        isAutoWidth,
        mValueType,
        fillValueW
    )
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillSp(
        key,
        rememberStamp,
        context,
        density,
        mFillValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        isScale,
        isRatio,
        isAutoWidth,
        fillValueW,
        isLand,
        this
    )
}

// In the matching orientation the receiver is returned as plain pixels
@Composable
internal fun TextUnit.flhspRotatePlainPx(
    fillValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isScale: Boolean = true,
    isRatio: Boolean = false,
    isAutoWidth: Boolean = false,
    fillValueW: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLand = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Same as TextUnit.flhspRotatePlain but with SP_PX value types. The receiver's pixels are
    // taken with the labelled this@flhspRotatePlainPx because inside with(density) a bare this is
    // the Density. That conversion runs before rememberFillSpPx on every call, in both
    // orientations.
    val mFillValue = fillValue.toFloat()
    val mValueType = if (isScale) {
        ValueType.SP_PX_WITH_SCALE
    } else {
        ValueType.SP_PX_NO_SCALE
    }
    val key = DimenCache.buildKey(
        mFillValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isRatio,
        CalcType.FILL,
        qualifier,
        Inverter.DEFAULT,
        isAutoWidth,
        mValueType,
        fillValueW
    )
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillSpPx(
        key,
        rememberStamp,
        context,
        density,
        mFillValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        isScale,
        isRatio,
        isAutoWidth,
        fillValueW,
        isLand,
        with(density) { this@flhspRotatePlainPx.toPx() }
    )
}


/**
 * Width counterpart of Number.flhspRotatePx: outside the requested orientation, the receiver is
 * computed on WIDTH and the qualifier argument is ignored. Example with the default LANDSCAPE:
 * 14.flwspRotatePx(18, SMALL_WIDTH) computes 14 on WIDTH on a portrait device and 18 on
 * SMALL_WIDTH on a landscape one.
 */
@Composable
internal fun Number.flwspRotatePx(
    fillValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isScale: Boolean = true,
    isRatio: Boolean = false,
    isAutoWidth: Boolean = false,
    fillValueW: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLand = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val mFillValue = if (isLand) {
        fillValue.toFloat()
    } else {
        this.toFloat()
    }
    val mCalcQualifier = if (isLand) {
        qualifier
    } else {
        DpQualifier.WIDTH
    }
    val mValueType = if (isScale) {
        ValueType.SP_PX_WITH_SCALE
    } else {
        ValueType.SP_PX_NO_SCALE
    }
    val key = DimenCache.buildKey(
        mFillValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isRatio,
        CalcType.FILL,
        mCalcQualifier,
        Inverter.DEFAULT,
        isAutoWidth,
        mValueType,
        fillValueW
    )
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillSpPx(
        key,
        rememberStamp,
        context,
        density,
        mFillValue,
        configuration,
        mCalcQualifier,
        Inverter.DEFAULT,
        isScale,
        isRatio,
        isAutoWidth,
        fillValueW,
    )
}

// ================== 填充模式 (currentConfig) ==================

// ----- Rotate (Orientation-aware) -----

@Composable
fun TextUnit.flwspRotate(
    rotateValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    withDensity: Boolean = false,
    withInverter: Boolean = false,
    extra: Float? = null
): TextUnit {
    // The receiver is the size outside the requested orientation, and qualifier (WIDTH by default)
    // applies in both, so rotation changes only the input number: 14.sp.flwspRotate(20) computes
    // 20 in landscape and 14 in portrait.
    val currentConfig = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // Use the rotate value only when the device is in the requested orientation
    val targetValue = when (orientation) {
        Orientation.LANDSCAPE -> if (currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) rotateValue.toFloat() else this.value
        Orientation.PORTRAIT -> if (currentConfig.orientation == Configuration.ORIENTATION_PORTRAIT) rotateValue.toFloat() else this.value
        else -> this.value
    }

    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE

    val isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = CalcType.FILL
    val inv = Inverter.DEFAULT
    // withDensity and withInverter fill the first and second boolean slots, the positions other
    // functions use for keepRatio and clampToRange. inv stays Inverter.DEFAULT whatever
    // withInverter is, so withInverter travels only as that boolean.
    val key = DimenCache.buildKey(targetValue, isLandscape, withDensity, calc, qualifier, inv, withInverter, valueType, extra)
    // The stamp chains layoutRememberStamp over configuration and context into spRememberStamp
    // with density. So it takes all three as inputs, and it is passed next to the key rather than
    // inside it.
    val layoutStamp = layoutRememberStamp(currentConfig, context)
    val memoStamp = spRememberStamp(layoutStamp, density)

    return rememberFillSp(
        key,
        memoStamp,
        context,
        density,
        targetValue,
        currentConfig,
        qualifier,
        inv,
        withScale,
        withDensity,
        withInverter,
        extra
    )
}


/**
 * Pixel twin of TextUnit.flwspRotate: identical selection, qualifier and slot use, with SP_PX
 * value types and the Float result from rememberFillSpPx.
 */
@Composable
fun TextUnit.flwspRotatePx(
    rotateValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    withDensity: Boolean = false,
    withInverter: Boolean = false,
    extra: Float? = null
): Float {
    val currentConfig = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // Use the rotate value only when the device is in the requested orientation
    val targetValue = when (orientation) {
        Orientation.LANDSCAPE -> if (currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) rotateValue.toFloat() else this.value
        Orientation.PORTRAIT -> if (currentConfig.orientation == Configuration.ORIENTATION_PORTRAIT) rotateValue.toFloat() else this.value
        else -> this.value
    }

    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE

    val isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = CalcType.FILL
    val inv = Inverter.DEFAULT
    val key = DimenCache.buildKey(targetValue, isLandscape, withDensity, calc, qualifier, inv, withInverter, valueType, extra)
    val layoutStamp = layoutRememberStamp(currentConfig, context)
    val memoStamp = spRememberStamp(layoutStamp, density)

    return rememberFillSpPx(
        key,
        memoStamp,
        context,
        density,
        targetValue,
        currentConfig,
        qualifier,
        inv,
        withScale,
        withDensity,
        withInverter,
        extra
    )
}
// ----- PlainRotate -----

@Composable
fun TextUnit.flwspRotatePlain(
    rotateValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    withDensity: Boolean = false,
    withInverter: Boolean = false,
    extra: Float? = null
): TextUnit {
    val currentConfig = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> currentConfig.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // rotateValue is always the input, and the receiver is passed only as the fallback together
    // with isTargetOrientation. For a given device orientation and settings, the key is therefore
    // the same whether or not the orientation matches.
    val baseSizeValue = rotateValue.toFloat()
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE

    val isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = CalcType.FILL
    val inv = Inverter.DEFAULT
    val key = DimenCache.buildKey(baseSizeValue, isLandscape, withDensity, calc, qualifier, inv, withInverter, valueType, extra)
    val layoutStamp = layoutRememberStamp(currentConfig, context)
    val memoStamp = spRememberStamp(layoutStamp, density)

    // Outside the target orientation the receiver is returned as is
    return rememberFillSp(
        key,
        memoStamp,
        context,
        density,
        baseSizeValue,
        currentConfig,
        qualifier,
        inv,
        withScale,
        withDensity,
        withInverter,
        extra,
        isTargetOrientation,
        this
    )
}


/**
 * Pixel twin of TextUnit.flwspRotatePlain. The receiver's pixels, taken through the labelled this
 * inside with(density), are the fallback passed last. That conversion runs whether or not
 * isTargetOrientation is true, and it throws if the receiver is not in sp.
 */
@Composable
fun TextUnit.flwspRotatePlainPx(
    rotateValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    withDensity: Boolean = false,
    withInverter: Boolean = false,
    extra: Float? = null
): Float {
    val currentConfig = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> currentConfig.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseSizeValue = rotateValue.toFloat()
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE

    val isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = CalcType.FILL
    val inv = Inverter.DEFAULT
    val key = DimenCache.buildKey(baseSizeValue, isLandscape, withDensity, calc, qualifier, inv, withInverter, valueType, extra)
    val layoutStamp = layoutRememberStamp(currentConfig, context)
    val memoStamp = spRememberStamp(layoutStamp, density)

    // Outside the target orientation the receiver's plain pixel size is returned
    return rememberFillSpPx(
        key,
        memoStamp,
        context,
        density,
        baseSizeValue,
        currentConfig,
        qualifier,
        inv,
        withScale,
        withDensity,
        withInverter,
        extra,
        isTargetOrientation,
        with(density) { this@flwspRotatePlainPx.toPx() }
    )
}
// ----- UiMode adaptive (flsspModePx/flsspMode) -----

@Composable
fun Number.flsspModePx(
    uiModeValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    withDensity: Boolean = false,
    withInverter: Boolean = false,
    extra: Float? = null
): Float {
    val currentConfig = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isTargetUiMode = getCurrentUiModeType() == uiModeType

    // The UI mode match decides both input and qualifier. On a match: uiModeValue on the given
    // qualifier, or SMALL_WIDTH. Otherwise: the receiver on SMALL_WIDTH, overwriting the first
    // assignment. Example: 14.flsspModePx(18, type, HEIGHT) computes 18 on HEIGHT in the matching
    // mode and 14 on SMALL_WIDTH in any other.
    var baseSizeValue: Float
    var finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    if (isTargetUiMode) {
        baseSizeValue = uiModeValue.toFloat()
    } else {
        baseSizeValue = this.toFloat()
    }
    // The base value always uses the smallest-width qualifier
    if (!isTargetUiMode) {
        finalQualifier = DpQualifier.SMALL_WIDTH
    }

    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE

    val isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = CalcType.FILL
    val inv = Inverter.DEFAULT
    val key = DimenCache.buildKey(baseSizeValue, isLandscape, withDensity, calc, finalQualifier, inv, withInverter, valueType, extra)
    val layoutStamp = layoutRememberStamp(currentConfig, context)
    val memoStamp = spRememberStamp(layoutStamp, density)

    return rememberFillSpPx(
        key,
        memoStamp,
        context,
        density,
        baseSizeValue,
        currentConfig,
        finalQualifier,
        inv,
        withScale,
        withDensity,
        withInverter,
        extra
    )
}


/**
 * TextUnit form of the UI mode switch: uiModeValue in the matching mode and the receiver's number
 * otherwise, with the same qualifier (given or SMALL_WIDTH) in both cases; Number.flsspModePx
 * resets it instead. withDensity and withInverter fill the boolean slots and extra the trailing
 * nullable slot.
 */
@Composable
fun TextUnit.flsspMode(
    uiModeValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    withDensity: Boolean = false,
    withInverter: Boolean = false,
    extra: Float? = null
): TextUnit {
    val currentConfig = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val baseUiMode = getCurrentUiModeType()
    val baseSizeValue = if (baseUiMode == uiModeType) uiModeValue.toFloat() else this.value
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE

    val isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calc = CalcType.FILL
    val inv = Inverter.DEFAULT
    val key = DimenCache.buildKey(baseSizeValue, isLandscape, withDensity, calc, finalQualifier, inv, withInverter, valueType, extra)
    val layoutStamp = layoutRememberStamp(currentConfig, context)
    val memoStamp = spRememberStamp(layoutStamp, density)

    return rememberFillSp(
        key,
        memoStamp,
        context,
        density,
        baseSizeValue,
        currentConfig,
        finalQualifier,
        inv,
        withScale,
        withDensity,
        withInverter,
        extra
    )
}

// Compose 的 flssp / flhsp 等系列扩展（按当前 UiModeType 选择取值）。

@Composable
fun TextUnit.flsspModePx(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    cached: Boolean = false,
    clamped: Boolean = false,
    scale: Float? = null,
): Float {
    // Pixel form of TextUnit.flsspMode with different parameter names: cached and clamped are the
    // two boolean slots, and scale is the trailing nullable slot of both buildKey and
    // rememberFillSpPx. As in flsspMode, qualifier stays the same in both UI modes.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == uiModeType
    val sizeSp = if (isUiMode) value.toFloat() else this.value
    val qual = qualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    return rememberFillSpPx(
        DimenCache.buildKey(sizeSp, isLandscape, cached, calcType, qual, inverter, clamped, valueType, scale),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, sizeSp, configuration, qual, inverter, withScale, cached, clamped, scale,
    )
}

/**
 * Always computes from value on qualifier or SMALL_WIDTH. isUiMode and the receiver follow scale
 * as the match flag and the fallback, so the key does not depend on whether the mode matched.
 */
@Composable
fun TextUnit.flsspModePlain(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    cached: Boolean = false,
    clamped: Boolean = false,
    scale: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == uiModeType
    val qual = qualifier ?: DpQualifier.SMALL_WIDTH
    val sizeSp = value.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    return rememberFillSp(
        DimenCache.buildKey(sizeSp, isLandscape, cached, calcType, qual, inverter, clamped, valueType, scale),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, sizeSp, configuration, qual, inverter, withScale, cached, clamped, scale,
        isUiMode, this,
    )
}

/**
 * The whole call sits in with(density), so there this is the Density, and the receiver's pixels
 * need this@flsspModePlainPx. density is still passed explicitly as an argument. The receiver is
 * converted on every call, matched or not.
 */
@Composable
fun TextUnit.flsspModePlainPx(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    cached: Boolean = false,
    clamped: Boolean = false,
    scale: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == uiModeType
    val qual = qualifier ?: DpQualifier.SMALL_WIDTH
    val sizeSp = value.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    return with(density) {
        rememberFillSpPx(
            DimenCache.buildKey(sizeSp, isLandscape, cached, calcType, qual, inverter, clamped, valueType, scale),
            spRememberStamp(layoutRememberStamp(configuration, context), density),
            context, density, sizeSp, configuration, qual, inverter, withScale, cached, clamped, scale,
            isUiMode, this@flsspModePlainPx.toPx(),
        )
    }
}

/**
 * Height counterpart of Number.flsspModePx: qualifier defaults to HEIGHT in the matching mode and
 * is replaced by HEIGHT otherwise. Example: 12.flhspModePx(16, type, WIDTH) computes 16 on WIDTH
 * in the matching mode and 12 on HEIGHT in any other.
 */
@Composable
fun Number.flhspModePx(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    cached: Boolean = false,
    clamped: Boolean = false,
    scale: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == uiModeType
    val qual = qualifier ?: DpQualifier.HEIGHT
    // 非当前模式时取接收者的数值，并固定按 HEIGHT 计算
    val sizeSp = if (isUiMode) value.toFloat() else this.toFloat()
    val actualQualifier = if (isUiMode) qual else DpQualifier.HEIGHT
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    return rememberFillSpPx(
        DimenCache.buildKey(sizeSp, isLandscape, cached, calcType, actualQualifier, inverter, clamped, valueType, scale),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, sizeSp, configuration, actualQualifier, inverter, withScale, cached, clamped, scale,
    )
}

/**
 * TextUnit height form: the input switches between value and the receiver's number, while
 * qualifier (given or HEIGHT) is the same for both modes. So 12.sp.flhspMode(16, type) uses HEIGHT
 * whether it computes 16 or 12.
 */
@Composable
fun TextUnit.flhspMode(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    cached: Boolean = false,
    clamped: Boolean = false,
    scale: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == uiModeType
    val sizeSp = if (isUiMode) value.toFloat() else this.value
    val qual = qualifier ?: DpQualifier.HEIGHT
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    return rememberFillSp(
        DimenCache.buildKey(sizeSp, isLandscape, cached, calcType, qual, inverter, clamped, valueType, scale),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, sizeSp, configuration, qual, inverter, withScale, cached, clamped, scale,
    )
}

/**
 * Pixel twin of TextUnit.flhspMode: same input switch and the same fixed qualifier, with SP_PX
 * value types and the Float from rememberFillSpPx.
 */
@Composable
fun TextUnit.flhspModePx(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    cached: Boolean = false,
    clamped: Boolean = false,
    scale: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == uiModeType
    val sizeSp = if (isUiMode) value.toFloat() else this.value
    val qual = qualifier ?: DpQualifier.HEIGHT
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    return rememberFillSpPx(
        DimenCache.buildKey(sizeSp, isLandscape, cached, calcType, qual, inverter, clamped, valueType, scale),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, sizeSp, configuration, qual, inverter, withScale, cached, clamped, scale,
    )
}

/**
 * Always computes from value on qualifier or HEIGHT. isUiMode and the receiver itself go last,
 * leaving the choice of result to rememberFillSp while the key stays independent of the mode
 * match.
 */
@Composable
fun TextUnit.flhspModePlain(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    cached: Boolean = false,
    clamped: Boolean = false,
    scale: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == uiModeType
    val qual = qualifier ?: DpQualifier.HEIGHT
    val sizeSp = value.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.FILL
    val inverter = Inverter.DEFAULT
    return rememberFillSp(
        DimenCache.buildKey(sizeSp, isLandscape, cached, calcType, qual, inverter, clamped, valueType, scale),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, sizeSp, configuration, qual, inverter, withScale, cached, clamped, scale,
        isUiMode, this,
    )
}

/**
 * 获取自适应sp（px）的高度填充，仅在当前UiMode匹配时计算，否则返回原sp对应的px
 *
 * @param value 缩放值，传入sp，返回px
 * @param uiModeType 需要匹配的UiMode
 * @param qualifier 缩放维度，默认HEIGHT
 * @param withScale  是否跟随系统字体大小
 * @param strict  是否开启严格模式
 */
@Composable
fun TextUnit.flhspModePlainPx(
    value: Number, uiModeType: UiModeType, qualifier: DpQualifier? = null,
    withScale: Boolean = true, strict: Boolean = false,
    clamp: Boolean = false, thresholdPX: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isMatchUiMode = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.HEIGHT
    // dpValue is value in every mode, and the match flag and the receiver's pixels follow
    // thresholdPX as the last two arguments. strict and clamp occupy the boolean slots that other
    // functions fill with keepRatio and clampToRange; thresholdPX takes the trailing nullable
    // slot.
    val dpValue = value.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFillSpPx(
        DimenCache.buildKey(
            dpValue, isLand, strict, DimenCache.CalcType.FILL,
            finalQualifier, Inverter.DEFAULT, clamp, valueType, thresholdPX
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, dpValue, configuration, finalQualifier, Inverter.DEFAULT,
        withScale, strict, clamp, thresholdPX, isMatchUiMode,
        with(density) { this@flhspModePlainPx.toPx() }
    )
}

/**
 * 获取自适应sp（px）的宽度填充，当前UiMode匹配时使用uiModeValue，否则使用原值
 *
 * @param uiModeValue UiMode匹配时的缩放值，传入sp，返回px
 * @param uiModeType 需要匹配的UiMode
 * @param qualifier 缩放维度，UiMode不匹配时固定为WIDTH
 * @param withScale  是否跟随系统字体大小
 * @param strict  是否开启严格模式
 */
@Composable
fun Number.flwspModePx(
    uiModeValue: Number, uiModeType: UiModeType, qualifier: DpQualifier? = null,
    withScale: Boolean = true, strict: Boolean = false,
    clamp: Boolean = false, thresholdPX: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isMatchUiMode = getCurrentUiModeType() == uiModeType
    // Kotlin reads this as if (isMatchUiMode) (qualifier ?: WIDTH) else WIDTH, so outside the
    // matching mode a given qualifier is ignored. Example: 14.flwspModePx(18, type, HEIGHT)
    // computes 18 on HEIGHT in the matching mode and 14 on WIDTH otherwise.
    val finalQualifier = if (isMatchUiMode) qualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val dpValue = if (isMatchUiMode) uiModeValue.toFloat() else this.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFillSpPx(
        DimenCache.buildKey(
            dpValue, isLand, strict, DimenCache.CalcType.FILL,
            finalQualifier, Inverter.DEFAULT, clamp, valueType, thresholdPX
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, dpValue, configuration, finalQualifier, Inverter.DEFAULT,
        withScale, strict, clamp, thresholdPX
    )
}

/**
 * 获取自适应sp的宽度填充，当前UiMode匹配时使用value，否则使用原sp值
 *
 * @param value UiMode匹配时的缩放值，传入sp，返回sp
 * @param uiModeType 需要匹配的UiMode
 * @param qualifier 缩放维度，默认WIDTH
 * @param withScale  是否跟随系统字体大小
 * @param strict  是否开启严格模式
 */
@Composable
fun TextUnit.flwspMode(
    value: Number, uiModeType: UiModeType, qualifier: DpQualifier? = null,
    withScale: Boolean = true, strict: Boolean = false,
    clamp: Boolean = false, thresholdPX: Float? = null
): TextUnit {
    // Only the input switches: value in the matching mode, the receiver's number otherwise.
    // qualifier or WIDTH applies in both modes, unlike Number.flwspModePx.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val spValue = if (getCurrentUiModeType() == uiModeType) value.toFloat() else this.value
    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFillSp(
        DimenCache.buildKey(
            spValue, isLand, strict, DimenCache.CalcType.FILL,
            finalQualifier, Inverter.DEFAULT, clamp, valueType, thresholdPX
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, spValue, configuration, finalQualifier, Inverter.DEFAULT,
        withScale, strict, clamp, thresholdPX
    )
}

/**
 * 获取自适应sp（px）的宽度填充，当前UiMode匹配时使用value，否则使用原sp值
 *
 * @param value UiMode匹配时的缩放值，传入sp，返回px
 * @param uiModeType 需要匹配的UiMode
 * @param qualifier 缩放维度，默认WIDTH
 * @param withScale  是否跟随系统字体大小
 * @param strict  是否开启严格模式
 */
@Composable
fun TextUnit.flwspModePx(
    value: Number, uiModeType: UiModeType, qualifier: DpQualifier? = null,
    withScale: Boolean = true, strict: Boolean = false,
    clamp: Boolean = false, thresholdPX: Float? = null
): Float {
    // Pixel twin of TextUnit.flwspMode, identical apart from the SP_PX value types and
    // rememberFillSpPx.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val spValue = if (getCurrentUiModeType() == uiModeType) value.toFloat() else this.value
    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFillSpPx(
        DimenCache.buildKey(
            spValue, isLand, strict, DimenCache.CalcType.FILL,
            finalQualifier, Inverter.DEFAULT, clamp, valueType, thresholdPX
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, spValue, configuration, finalQualifier, Inverter.DEFAULT,
        withScale, strict, clamp, thresholdPX
    )
}

/**
 * 获取自适应sp的宽度填充，仅在当前UiMode匹配时计算，否则返回原sp
 *
 * @param value 缩放值，传入sp，返回sp
 * @param uiModeType 需要匹配的UiMode
 * @param qualifier 缩放维度，默认WIDTH
 * @param withScale  是否跟随系统字体大小
 * @param strict  是否开启严格模式
 */
@Composable
fun TextUnit.flwspModePlain(
    value: Number, uiModeType: UiModeType, qualifier: DpQualifier? = null,
    withScale: Boolean = true, strict: Boolean = false,
    clamp: Boolean = false, thresholdPX: Float? = null
): TextUnit {
    // value is the input in both modes, and isMatchUiMode and the receiver are appended, so the
    // same key is built whether or not the mode matches.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isMatchUiMode = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    val spValue = value.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFillSp(
        DimenCache.buildKey(
            spValue, isLand, strict, DimenCache.CalcType.FILL,
            finalQualifier, Inverter.DEFAULT, clamp, valueType, thresholdPX
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, spValue, configuration, finalQualifier, Inverter.DEFAULT,
        withScale, strict, clamp, thresholdPX, isMatchUiMode, this
    )
}

/**
 * 获取自适应sp（px）的宽度填充，仅在当前UiMode匹配时计算，否则返回原sp对应的px
 *
 * @param value 缩放值，传入sp，返回px
 * @param uiModeType 需要匹配的UiMode
 * @param qualifier 缩放维度，默认WIDTH
 * @param withScale  是否跟随系统字体大小
 * @param strict  是否开启严格模式
 */
@Composable
fun TextUnit.flwspModePlainPx(
    value: Number, uiModeType: UiModeType, qualifier: DpQualifier? = null,
    withScale: Boolean = true, strict: Boolean = false,
    clamp: Boolean = false, thresholdPX: Float? = null
): Float {
    // Same as flwspModePlain with SP_PX types. The receiver's pixels passed last are converted on
    // every call, and toPx requires the receiver to be in sp.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isMatchUiMode = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    val spValue = value.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFillSpPx(
        DimenCache.buildKey(
            spValue, isLand, strict, DimenCache.CalcType.FILL,
            finalQualifier, Inverter.DEFAULT, clamp, valueType, thresholdPX
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, spValue, configuration, finalQualifier, Inverter.DEFAULT,
        withScale, strict, clamp, thresholdPX, isMatchUiMode,
        with(density) { this@flwspModePlainPx.toPx() }
    )
}

/**
 * 获取自适应sp的填充
 *
 * @param largeValue 缩放值，大值，传入sp，返回sp
 * @param compareQualifier 比较维度
 * @param criticalValue 比较维度对应的临界值
 * @param qualifier 缩放维度，未达到临界值或为空时使用SMALL_WIDTH
 * @param withScale  是否跟随系统字体大小
 * @param strict  是否开启严格模式
 */
@Composable
fun Number.flsspQualifier(
    largeValue: Number, compareQualifier: DpQualifier, criticalValue: Number,
    qualifier: DpQualifier? = null, withScale: Boolean = true,
    strict: Boolean = false, clamp: Boolean = false, thresholdPX: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // isLarge is an inclusive test against criticalValue. The given qualifier is used only when
    // isLarge holds and it is non-null; otherwise SMALL_WIDTH is used. Example: with largeValue 20
    // and receiver 14, a compareQualifier value of 720 against criticalValue 600 computes 20; at
    // 480 it computes 14 on SMALL_WIDTH.
    val isLarge = getQualifierValue(compareQualifier, configuration) >= criticalValue.toFloat()
    val value = if (isLarge) largeValue.toFloat() else this.toFloat()
    val finalQualifier = if (isLarge && qualifier != null) qualifier else DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFillSp(
        DimenCache.buildKey(
            value, isLand, strict, DimenCache.CalcType.FILL,
            finalQualifier, Inverter.DEFAULT, clamp, valueType, thresholdPX
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, finalQualifier, Inverter.DEFAULT,
        withScale, strict, clamp, thresholdPX
    )
}

/**
 * qualifier 范围填充 (sp): 屏幕 [qualifier] 值大于等于 [value] 时以 [inRangeValue] 计算, 否则以本 sp 值计算.
 * 参考 qualifier 为 [referenceQualifier], 未指定时为 smallWidth.
 */
@Composable
fun TextUnit.flsspQualifier(
    inRangeValue: Number,
    qualifier: DpQualifier,
    value: Number,
    referenceQualifier: DpQualifier? = null,
    withFontScale: Boolean = true,
    overflowWrap: Boolean = false,
    widthOnly: Boolean = false,
    minRealSp: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val screenQualifierValue = getQualifierValue(qualifier, configuration)
    // value is the threshold here, not a size: isOutBigQualifierRange is true when the qualifier
    // value is at least value. referenceQualifier or SMALL_WIDTH applies in both cases; only the
    // input changes, between inRangeValue and the receiver's number.
    val isOutBigQualifierRange = screenQualifierValue >= value.toFloat()
    val sourceValue = if (isOutBigQualifierRange) inRangeValue.toFloat() else this.value
    val targetReferenceQualifier = referenceQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType =
        if (withFontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val orientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        sourceValue, orientation, overflowWrap, DimenCache.CalcType.FILL,
        targetReferenceQualifier, Inverter.DEFAULT, widthOnly, valueType, minRealSp
    )
    // The stamp is built from configuration, context and density and passed beside cacheKey, which
    // itself holds no density.
    val providerStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // context, density, configuration and inverter are named in their own positions, which Kotlin
    // requires for the positional arguments after them to keep binding. Reordering them would not
    // compile.
    return rememberFillSp(
        cacheKey,
        providerStamp,
        context = context,
        density = density,
        sourceValue,
        configuration = configuration,
        targetReferenceQualifier,
        inverter = Inverter.DEFAULT,
        withFontScale,
        overflowWrap,
        widthOnly,
        minRealSp
    )
}

/**
 * qualifier 范围填充 (sp): 始终以 [inRangeValue] 计算, 是否超出范围与本 sp 值一并交给 [rememberFillSp].
 */
@Composable
fun TextUnit.flsspQualifierPlain(
    inRangeValue: Number,
    qualifier: DpQualifier,
    value: Number,
    referenceQualifier: DpQualifier? = null,
    withFontScale: Boolean = true,
    overflowWrap: Boolean = false,
    widthOnly: Boolean = false,
    minRealSp: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val screenQualifierValue = getQualifierValue(qualifier, configuration)
    val isOutBigQualifierRange = screenQualifierValue >= value.toFloat()
    // Example: with a qualifier value of 500 and value = 600, isOutBigQualifierRange is false. It
    // travels as the match flag with the receiver, while the key is still built from inRangeValue
    // and referenceQualifier.
    val sourceValue = inRangeValue.toFloat()
    val targetReferenceQualifier = referenceQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType =
        if (withFontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val orientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        sourceValue, orientation, overflowWrap, DimenCache.CalcType.FILL,
        targetReferenceQualifier, Inverter.DEFAULT, widthOnly, valueType, minRealSp
    )
    val providerStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillSp(
        cacheKey,
        providerStamp,
        context = context,
        density = density,
        sourceValue,
        configuration = configuration,
        targetReferenceQualifier,
        inverter = Inverter.DEFAULT,
        withFontScale,
        overflowWrap,
        widthOnly,
        minRealSp,
        isOutBigQualifierRange,
        this
    )
}

/**
 * [flsspQualifierPlain] 的 px 回传变体, 本 sp 值按 [LocalDensity] 换算为 px 后传入.
 */
@Composable
fun TextUnit.flsspQualifierPlainPx(
    inRangeValue: Number,
    qualifier: DpQualifier,
    value: Number,
    referenceQualifier: DpQualifier? = null,
    withFontScale: Boolean = true,
    overflowWrap: Boolean = false,
    widthOnly: Boolean = false,
    minRealSp: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val screenQualifierValue = getQualifierValue(qualifier, configuration)
    // Same as flsspQualifierPlain but with SP_PX types. The receiver's pixels are computed up
    // front through the labelled this and passed as the fallback, so an em receiver makes toPx
    // throw even when in range.
    val isOutBigQualifierRange = screenQualifierValue >= value.toFloat()
    val sourceValue = inRangeValue.toFloat()
    val targetReferenceQualifier = referenceQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType =
        if (withFontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val orientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        sourceValue, orientation, overflowWrap, DimenCache.CalcType.FILL,
        targetReferenceQualifier, Inverter.DEFAULT, widthOnly, valueType, minRealSp
    )
    val providerStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillSpPx(
        cacheKey,
        providerStamp,
        context = context,
        density = density,
        sourceValue,
        configuration = configuration,
        targetReferenceQualifier,
        inverter = Inverter.DEFAULT,
        withFontScale,
        overflowWrap,
        widthOnly,
        minRealSp,
        isOutBigQualifierRange,
        with(density) { this@flsspQualifierPlainPx.toPx() }
    )
}

// ── px 回传变体 ─────────────────────────────────────────────────────────────

/**
 * 数值版 qualifier 范围填充的 px 回传: 超出范围时以 [inRangeValue] 及 [referenceQualifier] 计算,
 * 否则以本数值及 smallWidth 计算.
 */
@Composable
fun Number.flsspQualifierPx(
    inRangeValue: Number,
    qualifier: DpQualifier,
    value: Number,
    referenceQualifier: DpQualifier? = null,
    withFontScale: Boolean = true,
    overflowWrap: Boolean = false,
    widthOnly: Boolean = false,
    minRealSp: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val screenQualifierValue = getQualifierValue(qualifier, configuration)
    val isOutBigQualifierRange = screenQualifierValue >= value.toFloat()
    val sourceValue = if (isOutBigQualifierRange) inRangeValue.toFloat() else toFloat()
    // (if … else null) ?: SMALL_WIDTH yields referenceQualifier only when in range and non-null.
    // Example with value 600, inRangeValue 20 and receiver 14: at a qualifier value of 800, HEIGHT
    // as referenceQualifier computes 20 on HEIGHT, null computes 20 on SMALL_WIDTH; at 500 it
    // computes 14 on SMALL_WIDTH.
    val targetReferenceQualifier =
        (if (isOutBigQualifierRange) referenceQualifier else null) ?: DpQualifier.SMALL_WIDTH
    val valueType =
        if (withFontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val orientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        sourceValue, orientation, overflowWrap, DimenCache.CalcType.FILL,
        targetReferenceQualifier, Inverter.DEFAULT, widthOnly, valueType, minRealSp
    )
    val providerStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillSpPx(
        cacheKey,
        providerStamp,
        context = context,
        density = density,
        sourceValue,
        configuration = configuration,
        targetReferenceQualifier,
        inverter = Inverter.DEFAULT,
        withFontScale,
        overflowWrap,
        widthOnly,
        minRealSp
    )
}

/**
 * [flsspQualifier] 的 px 回传变体.
 */
@Composable
fun TextUnit.flsspQualifierPx(
    inRangeValue: Number,
    qualifier: DpQualifier,
    value: Number,
    referenceQualifier: DpQualifier? = null,
    withFontScale: Boolean = true,
    overflowWrap: Boolean = false,
    widthOnly: Boolean = false,
    minRealSp: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val screenQualifierValue = getQualifierValue(qualifier, configuration)
    val isOutBigQualifierRange = screenQualifierValue >= value.toFloat()
    val sourceValue = if (isOutBigQualifierRange) inRangeValue.toFloat() else this.value
    // Unlike Number.flsspQualifierPx, referenceQualifier or SMALL_WIDTH is kept out of range too;
    // only the input switches from inRangeValue to the receiver's number.
    val targetReferenceQualifier = referenceQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType =
        if (withFontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val orientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        sourceValue, orientation, overflowWrap, DimenCache.CalcType.FILL,
        targetReferenceQualifier, Inverter.DEFAULT, widthOnly, valueType, minRealSp
    )
    val providerStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillSpPx(
        cacheKey,
        providerStamp,
        context = context,
        density = density,
        sourceValue,
        configuration = configuration,
        targetReferenceQualifier,
        inverter = Inverter.DEFAULT,
        withFontScale,
        overflowWrap,
        widthOnly,
        minRealSp
    )
}

// ── 高度 (h) 变体 ─────────────────────────────────────────────────────────
// "h" 版本默认使用 height 作为参考 qualifier.

/**
 * 高度版数值 qualifier 范围填充 (sp): 超出范围时以 [inRangeValue] 及 [referenceQualifier] 计算,
 * 否则以本数值及 height 计算. [value] 为 qualifier 阈值.
 */
@Composable
fun Number.flhspQualifier(
    inRangeValue: Number,
    qualifier: DpQualifier,
    value: Number,
    referenceQualifier: DpQualifier? = null,
    withFontScale: Boolean = true,
    overflowWrap: Boolean = false,
    widthOnly: Boolean = false,
    minRealSp: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val screenQualifierValue = getQualifierValue(qualifier, configuration)
    val isOutBigQualifierRange = screenQualifierValue >= value.toFloat()
    val sourceValue = if (isOutBigQualifierRange) inRangeValue.toFloat() else toFloat()
    // Out of range the qualifier is always HEIGHT; in range it is referenceQualifier when given,
    // else HEIGHT. Example with value 840, inRangeValue 18 and receiver 12: a qualifier value of
    // 900 computes 18, while 800 computes 12 on HEIGHT.
    val targetReferenceQualifier =
        (if (isOutBigQualifierRange) referenceQualifier else null) ?: DpQualifier.HEIGHT
    val valueType =
        if (withFontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val orientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        sourceValue, orientation, overflowWrap, DimenCache.CalcType.FILL,
        targetReferenceQualifier, Inverter.DEFAULT, widthOnly, valueType, minRealSp
    )
    val providerStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillSp(
        cacheKey,
        providerStamp,
        context = context,
        density = density,
        sourceValue,
        configuration = configuration,
        targetReferenceQualifier,
        inverter = Inverter.DEFAULT,
        withFontScale,
        overflowWrap,
        widthOnly,
        minRealSp
    )
}

// Composable helpers that resolve a font-size value, in SP or in pixels, for a
// qualifier-based fill, and hand the result to the remembered fill calculation.
@Composable
fun Number.flhspQualifierPx(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    useScale: Boolean = true,
    clampToScreen: Boolean = false,
    round: Boolean = false,
    axisScreenMinus: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qualifierValue = getQualifierValue(qualifier, configuration)
    val shouldSatisfy = qualifierValue >= threshold.toFloat()
    val contextValue = if (shouldSatisfy) value.toFloat() else this.toFloat()
    // axis applies only when shouldSatisfy holds; below the threshold the receiver is computed on
    // HEIGHT whatever axis says. For example, 12.flhspQualifierPx(16, WIDTH, 600, axis = WIDTH) at
    // a qualifier value of 480 computes 12 on HEIGHT.
    val targetAxis = if (shouldSatisfy) axis ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val valueType = if (useScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    // buildKey takes its slots in this order: input, device landscape flag, clampToScreen, FILL,
    // axis, inverter, round, value type, axisScreenMinus. Every positional call in this file
    // follows that order.
    val key = DimenCache.buildKey(contextValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, clampToScreen, DimenCache.CalcType.FILL, targetAxis, Inverter.DEFAULT, round, valueType, axisScreenMinus)
    val remember = layoutRememberStamp(configuration, context)
    val densityKey = spRememberStamp(remember, density)
    // The named arguments show rememberFillSpPx's slot names. Positional callers elsewhere in this
    // file put their own booleans into clampToScreen and round, and their nullable Float into
    // axisScreenMinus.
    return rememberFillSpPx(
        key = key,
        densityKey = densityKey,
        context = context,
        density = density,
        contextValue = contextValue,
        configuration = configuration,
        targetAxis = targetAxis,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        clampToScreen = clampToScreen,
        round = round,
        axisScreenMinus = axisScreenMinus
    )
}

@Composable
fun TextUnit.flhspQualifierPlain(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    useScale: Boolean = true,
    clampToScreen: Boolean = false,
    round: Boolean = false,
    axisScreenMinus: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qualifierValue = getQualifierValue(qualifier, configuration)
    val valueFloat = value.toFloat()
    // value is the input whether or not shouldSatisfy holds, and axis or HEIGHT applies in both
    // cases. shouldSatisfy and the receiver go by name as shouldSatisfy and defaultValueSp.
    val shouldSatisfy = qualifierValue >= threshold.toFloat()
    val actualValue = valueFloat
    val targetAxis = axis ?: DpQualifier.HEIGHT
    val valueType = if (useScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(actualValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, clampToScreen, DimenCache.CalcType.FILL, targetAxis, Inverter.DEFAULT, round, valueType, axisScreenMinus)
    val remember = layoutRememberStamp(configuration, context)
    val densityKey = spRememberStamp(remember, density)
    return rememberFillSp(
        key = key,
        densityKey = densityKey,
        context = context,
        density = density,
        contextValue = actualValue,
        configuration = configuration,
        targetAxis = targetAxis,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        clampToScreen = clampToScreen,
        round = round,
        axisScreenMinus = axisScreenMinus,
        shouldSatisfy = shouldSatisfy,
        defaultValueSp = this
    )
}

@Composable
fun TextUnit.flhspQualifierPlainPx(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    useScale: Boolean = true,
    clampToScreen: Boolean = false,
    round: Boolean = false,
    axisScreenMinus: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qualifierValue = getQualifierValue(qualifier, configuration)
    val valueFloat = value.toFloat()
    // Pixel form of flhspQualifierPlain. The receiver is converted to pixels with density before
    // the call and passed by name as defaultValuePx.
    val shouldSatisfy = qualifierValue >= threshold.toFloat()
    val actualValue = valueFloat
    val targetAxis = axis ?: DpQualifier.HEIGHT
    val valueType = if (useScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(actualValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, clampToScreen, DimenCache.CalcType.FILL, targetAxis, Inverter.DEFAULT, round, valueType, axisScreenMinus)
    val remember = layoutRememberStamp(configuration, context)
    val densityKey = spRememberStamp(remember, density)
    return rememberFillSpPx(
        key = key,
        densityKey = densityKey,
        context = context,
        density = density,
        contextValue = actualValue,
        configuration = configuration,
        targetAxis = targetAxis,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        clampToScreen = clampToScreen,
        round = round,
        axisScreenMinus = axisScreenMinus,
        shouldSatisfy = shouldSatisfy,
        defaultValuePx = with(density) { this@flhspQualifierPlainPx.toPx() }
    )
}

@Composable
fun Number.flwspQualifier(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    useScale: Boolean = true,
    clampToScreen: Boolean = false,
    round: Boolean = false,
    axisScreenMinus: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qualifierValue = getQualifierValue(qualifier, configuration)
    val shouldSatisfy = qualifierValue >= threshold.toFloat()
    val contextValue = if (shouldSatisfy) value.toFloat() else this.toFloat()
    // Width version of the threshold choice: axis (or WIDTH) only when shouldSatisfy holds, WIDTH
    // otherwise. Example: 14.flwspQualifier(18, SMALL_WIDTH, 600) computes 18 on WIDTH at a
    // qualifier value of 640 and 14 on WIDTH at 360.
    val targetAxis = if (shouldSatisfy) axis ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val valueType = if (useScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(contextValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, clampToScreen, DimenCache.CalcType.FILL, targetAxis, Inverter.DEFAULT, round, valueType, axisScreenMinus)
    val remember = layoutRememberStamp(configuration, context)
    val densityKey = spRememberStamp(remember, density)
    return rememberFillSp(
        key = key,
        densityKey = densityKey,
        context = context,
        density = density,
        contextValue = contextValue,
        configuration = configuration,
        targetAxis = targetAxis,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        clampToScreen = clampToScreen,
        round = round,
        axisScreenMinus = axisScreenMinus
    )
}

@Composable
fun Number.flwspQualifierPx(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    useScale: Boolean = true,
    clampToScreen: Boolean = false,
    round: Boolean = false,
    axisScreenMinus: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qualifierValue = getQualifierValue(qualifier, configuration)
    val shouldSatisfy = qualifierValue >= threshold.toFloat()
    val contextValue = if (shouldSatisfy) value.toFloat() else this.toFloat()
    // Same selection as Number.flwspQualifier, computed with SP_PX types into a pixel Float.
    val targetAxis = if (shouldSatisfy) axis ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val valueType = if (useScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(contextValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, clampToScreen, DimenCache.CalcType.FILL, targetAxis, Inverter.DEFAULT, round, valueType, axisScreenMinus)
    val remember = layoutRememberStamp(configuration, context)
    val densityKey = spRememberStamp(remember, density)
    return rememberFillSpPx(
        key = key,
        densityKey = densityKey,
        context = context,
        density = density,
        contextValue = contextValue,
        configuration = configuration,
        targetAxis = targetAxis,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        clampToScreen = clampToScreen,
        round = round,
        axisScreenMinus = axisScreenMinus
    )
}

@Composable
fun TextUnit.flhspQualifier(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    useScale: Boolean = true,
    clampToScreen: Boolean = false,
    round: Boolean = false,
    axisScreenMinus: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qualifierValue = getQualifierValue(qualifier, configuration)
    val shouldSatisfy = qualifierValue >= threshold.toFloat()
    val contextValue = if (shouldSatisfy) value.toFloat() else this.value
    // For a TextUnit receiver, axis or HEIGHT applies in both cases; only contextValue switches
    // between value and the receiver's number.
    val targetAxis = axis ?: DpQualifier.HEIGHT
    val valueType = if (useScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(contextValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, clampToScreen, DimenCache.CalcType.FILL, targetAxis, Inverter.DEFAULT, round, valueType, axisScreenMinus)
    val remember = layoutRememberStamp(configuration, context)
    val densityKey = spRememberStamp(remember, density)
    return rememberFillSp(
        key = key,
        densityKey = densityKey,
        context = context,
        density = density,
        contextValue = contextValue,
        configuration = configuration,
        targetAxis = targetAxis,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        clampToScreen = clampToScreen,
        round = round,
        axisScreenMinus = axisScreenMinus
    )
}

@Composable
fun TextUnit.flhspQualifierPx(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    useScale: Boolean = true,
    clampToScreen: Boolean = false,
    round: Boolean = false,
    axisScreenMinus: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qualifierValue = getQualifierValue(qualifier, configuration)
    val shouldSatisfy = qualifierValue >= threshold.toFloat()
    val contextValue = if (shouldSatisfy) value.toFloat() else this.value
    // Pixel twin of TextUnit.flhspQualifier: the same input switch and the same axis, with SP_PX
    // types and rememberFillSpPx.
    val targetAxis = axis ?: DpQualifier.HEIGHT
    val valueType = if (useScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(contextValue, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, clampToScreen, DimenCache.CalcType.FILL, targetAxis, Inverter.DEFAULT, round, valueType, axisScreenMinus)
    val remember = layoutRememberStamp(configuration, context)
    val densityKey = spRememberStamp(remember, density)
    return rememberFillSpPx(
        key = key,
        densityKey = densityKey,
        context = context,
        density = density,
        contextValue = contextValue,
        configuration = configuration,
        targetAxis = targetAxis,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        clampToScreen = clampToScreen,
        round = round,
        axisScreenMinus = axisScreenMinus
    )
}

/** 限定符条件分支（SP）：限定符值 >= maxValue 用 wideValue，否则用 this（默认） */
@Composable
fun TextUnit.flwspQualifier(
    wideValue: Number,
    qualifier: DpQualifier,
    maxValue: Number,
    axis: DpQualifier? = null,
    scaleFontSize: Boolean = true,
    useCache: Boolean = false,
    forceRecalculate: Boolean = false,
    decimalBits: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    // maxValue works as an inclusive lower bound: a qualifier value of exactly maxValue already
    // selects wideValue. axis or WIDTH is kept in both cases, and buildKey gets isLandscape,
    // calcType, inverter and valueType by name in their own positions.
    val floatValue = if (qualifierValue >= maxValue.toFloat()) wideValue.toFloat() else this.value
    val effectiveAxis = axis ?: DpQualifier.WIDTH
    val actualValueType = if (scaleFontSize) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        floatValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        useCache,
        calcType = DimenCache.CalcType.FILL,
        effectiveAxis,
        inverter = Inverter.DEFAULT,
        forceRecalculate,
        valueType = actualValueType,
        decimalBits
    )
    return rememberFillSp(
        cacheKey, spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, floatValue, configuration, effectiveAxis, Inverter.DEFAULT,
        scaleFontSize, useCache, forceRecalculate, decimalBits
    )
}

/** 限定符条件分支（SP-PX）：限定符值 >= maxValue 用 wideValue，否则用 this（默认） */
@Composable
fun TextUnit.flwspQualifierPx(
    wideValue: Number,
    qualifier: DpQualifier,
    maxValue: Number,
    axis: DpQualifier? = null,
    scaleFontSize: Boolean = true,
    useCache: Boolean = false,
    forceRecalculate: Boolean = false,
    decimalBits: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    // Same as TextUnit.flwspQualifier with SP_PX types. For example, 14.sp.flwspQualifierPx(20,
    // WIDTH, 600) computes from 20 at a width value of 600 and from 14 at 599.
    val floatValue = if (qualifierValue >= maxValue.toFloat()) wideValue.toFloat() else this.value
    val effectiveAxis = axis ?: DpQualifier.WIDTH
    val actualValueType = if (scaleFontSize) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        floatValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        useCache,
        calcType = DimenCache.CalcType.FILL,
        effectiveAxis,
        inverter = Inverter.DEFAULT,
        forceRecalculate,
        valueType = actualValueType,
        decimalBits
    )
    return rememberFillSpPx(
        cacheKey, spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, floatValue, configuration, effectiveAxis, Inverter.DEFAULT,
        scaleFontSize, useCache, forceRecalculate, decimalBits
    )
}

/** 限定符条件分支(裸TextUnit)：按 wideValue 计算，是否满足限定符与原始 this 一并交给计算 */
@Composable
fun TextUnit.flwspQualifierPlain(
    wideValue: Number,
    qualifier: DpQualifier,
    maxValue: Number,
    axis: DpQualifier? = null,
    scaleFontSize: Boolean = true,
    useCache: Boolean = false,
    forceRecalculate: Boolean = false,
    decimalBits: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    // wideValue is the input in both cases. qualifierMatch and the receiver are passed after
    // decimalBits as the match flag and the fallback, so the key is the same for both outcomes.
    val qualifierMatch = qualifierValue >= maxValue.toFloat()
    val floatValue = wideValue.toFloat()
    val effectiveAxis = axis ?: DpQualifier.WIDTH
    val actualValueType = if (scaleFontSize) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        floatValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        useCache,
        calcType = DimenCache.CalcType.FILL,
        effectiveAxis,
        inverter = Inverter.DEFAULT,
        forceRecalculate,
        valueType = actualValueType,
        decimalBits
    )
    return rememberFillSp(
        cacheKey, spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, floatValue, configuration, effectiveAxis, Inverter.DEFAULT,
        scaleFontSize, useCache, forceRecalculate, decimalBits, qualifierMatch, this
    )
}

/** 限定符条件分支(裸TextUnit-PX)：按 wideValue 计算，是否满足限定符与 this 的像素值一并交给计算 */
@Composable
fun TextUnit.flwspQualifierPlainPx(
    wideValue: Number,
    qualifier: DpQualifier,
    maxValue: Number,
    axis: DpQualifier? = null,
    scaleFontSize: Boolean = true,
    useCache: Boolean = false,
    forceRecalculate: Boolean = false,
    decimalBits: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, configuration)
    // Pixel form of flwspQualifierPlain: the receiver's pixels, converted before the call, are the
    // fallback.
    val qualifierMatch = qualifierValue >= maxValue.toFloat()
    val floatValue = wideValue.toFloat()
    val effectiveAxis = axis ?: DpQualifier.WIDTH
    val actualValueType = if (scaleFontSize) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        floatValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        useCache,
        calcType = DimenCache.CalcType.FILL,
        effectiveAxis,
        inverter = Inverter.DEFAULT,
        forceRecalculate,
        valueType = actualValueType,
        decimalBits
    )
    return rememberFillSpPx(
        cacheKey, spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, floatValue, configuration, effectiveAxis, Inverter.DEFAULT,
        scaleFontSize, useCache, forceRecalculate, decimalBits, qualifierMatch,
        with(density) { this@flwspQualifierPlainPx.toPx() }
    )
}

/** 屏幕类型分支（SP）：UI 模式与限定符都满足时用 uiModeValue，否则用 this */
@Composable
fun Number.flsspScreen(
    uiModeValue: Number,
    screenType: UiModeType,
    qualifier: DpQualifier,
    maxValue: Number,
    axis: DpQualifier? = null,
    scaleFontSize: Boolean = true,
    useCache: Boolean = false,
    forceRecalculate: Boolean = false,
    decimalBits: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()
    val isMatch = currentUiMode == screenType
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val qualifierMatch = qualifierValue >= maxValue.toFloat()
    val floatValue = if (isMatch && qualifierMatch) uiModeValue.toFloat() else this.toFloat()
    // axis is honoured only when both tests pass and it is non-null; every other case computes on
    // SMALL_WIDTH. Example: 14.flsspScreen(18, type, WIDTH, 600) in a matching mode at a width
    // value of 700 computes 18 on SMALL_WIDTH when axis is null; a non-matching mode computes 14
    // on SMALL_WIDTH.
    val effectiveAxis = if (isMatch && qualifierMatch && axis != null) axis else DpQualifier.SMALL_WIDTH
    val actualValueType = if (scaleFontSize) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        floatValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        useCache,
        calcType = DimenCache.CalcType.FILL,
        effectiveAxis,
        inverter = Inverter.DEFAULT,
        forceRecalculate,
        valueType = actualValueType,
        decimalBits
    )
    return rememberFillSp(
        cacheKey, spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, floatValue, configuration, effectiveAxis, Inverter.DEFAULT,
        scaleFontSize, useCache, forceRecalculate, decimalBits
    )
}

/** 屏幕类型分支（SP-PX）：UI 模式与限定符都满足时用 uiModeValue，否则用 this */
@Composable
fun Number.flsspScreenPx(
    uiModeValue: Number,
    screenType: UiModeType,
    qualifier: DpQualifier,
    maxValue: Number,
    axis: DpQualifier? = null,
    scaleFontSize: Boolean = true,
    useCache: Boolean = false,
    forceRecalculate: Boolean = false,
    decimalBits: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()
    val isMatch = currentUiMode == screenType
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val qualifierMatch = qualifierValue >= maxValue.toFloat()
    val floatValue = if (isMatch && qualifierMatch) uiModeValue.toFloat() else this.toFloat()
    // Same choice as Number.flsspScreen; only the value types and the pixel return differ.
    val effectiveAxis = if (isMatch && qualifierMatch && axis != null) axis else DpQualifier.SMALL_WIDTH
    val actualValueType = if (scaleFontSize) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val cacheKey = DimenCache.buildKey(
        floatValue,
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        useCache,
        calcType = DimenCache.CalcType.FILL,
        effectiveAxis,
        inverter = Inverter.DEFAULT,
        forceRecalculate,
        valueType = actualValueType,
        decimalBits
    )
    return rememberFillSpPx(
        cacheKey, spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, floatValue, configuration, effectiveAxis, Inverter.DEFAULT,
        scaleFontSize, useCache, forceRecalculate, decimalBits
    )
}

/**
 * TextUnit form of the screen switch: customValue replaces the receiver's number only when the UI
 * mode type and the baseWidth threshold both match, while spanningMode or SMALL_WIDTH applies in
 * either case. invertQualifier and expectQualifier fill the two boolean slots, and
 * scaleToShorterSide the trailing nullable slot.
 */
@Composable
fun TextUnit.flsspScreen(
    customValue: Number,
    uiMode: UiModeType,
    baseWidth: DpQualifier,
    baseDimen: Number,
    spanningMode: DpQualifier? = null,
    useScale: Boolean = true,
    invertQualifier: Boolean = false,
    expectQualifier: Boolean = false,
    scaleToShorterSide: Float? = null
): TextUnit {
    // 2. Get screen environment
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isMatchUiMode = getCurrentUiModeType() == uiMode
    val matchQualifierValue = getQualifierValue(baseWidth, configuration) >= baseDimen.toFloat()
    val actualBaseDp = if (isMatchUiMode && matchQualifierValue) {
        customValue.toFloat()
    } else {
        this.value // Use the receiver as the default
    }
    val finalSpanningMode = spanningMode ?: DpQualifier.SMALL_WIDTH

    // 3. Set value type
    val valueType = if (useScale) {
        ValueType.SP_WITH_SCALE
    } else {
        ValueType.SP_NO_SCALE
    }

    // Determine device orientation (true for landscape, false for portrait)
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.FILL
    // 4. Build cache key
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        actualBaseDp, isLandscape, invertQualifier, calcType,
        finalSpanningMode, inverter, expectQualifier, valueType, scaleToShorterSide
    )

    // 5. Use remember to get cached TextUnit value
    val layoutStamp = spRememberStamp(
        layoutRememberStamp(
            configuration = configuration,
            context = context
        ),
        density
    )
    return rememberFillSp(
        cacheKey, layoutStamp, context, density, actualBaseDp, configuration, finalSpanningMode,
        inverter, useScale, invertQualifier, expectQualifier, scaleToShorterSide
    )
}

/**
 * Pixel-returning variant of [flsspScreen]; the pixel output is encoded in the
 * SP_PX value types of the cache key.
 */
@Composable
fun TextUnit.flsspScreenPx(
    customValue: Number,
    uiMode: UiModeType,
    baseWidth: DpQualifier,
    baseDimen: Number,
    spanningMode: DpQualifier? = null,
    useScale: Boolean = true,
    invertQualifier: Boolean = false,
    expectQualifier: Boolean = false,
    scaleToShorterSide: Float? = null
): Float {
    // 2. Get screen environment
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isMatchUiMode = getCurrentUiModeType() == uiMode
    val matchQualifierValue = getQualifierValue(baseWidth, configuration) >= baseDimen.toFloat()
    // Same selection as TextUnit.flsspScreen. baseDimen is an inclusive threshold, so a baseWidth
    // value equal to it already picks customValue.
    val actualBaseDp = if (isMatchUiMode && matchQualifierValue) {
        customValue.toFloat()
    } else {
        this.value
    }
    val finalSpanningMode = spanningMode ?: DpQualifier.SMALL_WIDTH

    // 3. Set value type (pixel output)
    val valueType = if (useScale) {
        ValueType.SP_PX_WITH_SCALE
    } else {
        ValueType.SP_PX_NO_SCALE
    }

    // Determine device orientation (true for landscape, false for portrait)
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.FILL
    // 4. Build cache key
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        actualBaseDp, isLandscape, invertQualifier, calcType,
        finalSpanningMode, inverter, expectQualifier, valueType, scaleToShorterSide
    )

    val layoutStamp = spRememberStamp(
        layoutRememberStamp(
            configuration = configuration,
            context = context
        ),
        density
    )

    return rememberFillSpPx(
        cacheKey, layoutStamp, context, density, actualBaseDp, configuration, finalSpanningMode,
        inverter, useScale, invertQualifier, expectQualifier, scaleToShorterSide
    )
}

/**
 * Variant of [flsspScreen] that always keys the calculation on the custom value and
 * hands the match result and the receiver to the remembered calculation.
 */
@Composable
fun TextUnit.flsspScreenPlain(
    customValue: Number,
    uiMode: UiModeType,
    baseWidth: DpQualifier,
    baseDimen: Number,
    spanningMode: DpQualifier? = null,
    useScale: Boolean = true,
    invertQualifier: Boolean = false,
    expectQualifier: Boolean = false,
    scaleToShorterSide: Float? = null
): TextUnit {
    // 2. Get screen environment
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isMatchUiMode = getCurrentUiModeType() == uiMode
    val matchQualifierValue = getQualifierValue(baseWidth, configuration) >= baseDimen.toFloat()
    // shouldScaleBaseDimen combines both tests and is passed with the receiver after
    // scaleToShorterSide. customValue is the input either way, so the key does not reflect the
    // match.
    val shouldScaleBaseDimen = isMatchUiMode && matchQualifierValue
    val finalSpanningMode = spanningMode ?: DpQualifier.SMALL_WIDTH
    val actualSpDimen = customValue.toFloat()

    // 3. Set value type and calculation input
    val valueType = if (useScale) {
        ValueType.SP_WITH_SCALE
    } else {
        ValueType.SP_NO_SCALE
    }

    // Determine device orientation (true for landscape, false for portrait)
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.FILL
    // 4. Build cache key
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        actualSpDimen, isLandscape, invertQualifier, calcType,
        finalSpanningMode, inverter, expectQualifier, valueType, scaleToShorterSide
    )

    val layoutStamp = spRememberStamp(
        layoutRememberStamp(
            configuration = configuration,
            context = context
        ),
        density
    )
    return rememberFillSp(
        cacheKey, layoutStamp, context, density, actualSpDimen, configuration, finalSpanningMode,
        inverter, useScale, invertQualifier, expectQualifier, scaleToShorterSide,
        shouldScaleBaseDimen, this
    )
}

/**
 * Pixel-returning variant of [flsspScreenPlain]; the receiver is passed on converted to px.
 */
@Composable
fun TextUnit.flsspScreenPlainPx(
    customValue: Number,
    uiMode: UiModeType,
    baseWidth: DpQualifier,
    baseDimen: Number,
    spanningMode: DpQualifier? = null,
    useScale: Boolean = true,
    invertQualifier: Boolean = false,
    expectQualifier: Boolean = false,
    scaleToShorterSide: Float? = null
): Float {
    // 2. Get screen environment
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isMatchUiMode = getCurrentUiModeType() == uiMode
    val matchQualifierValue = getQualifierValue(baseWidth, configuration) >= baseDimen.toFloat()
    // Same as flsspScreenPlain, but the receiver is converted to pixels with density before
    // rememberFillSpPx is called, whatever shouldScaleBaseDimen is.
    val shouldScaleBaseDimen = isMatchUiMode && matchQualifierValue
    val finalSpanningMode = spanningMode ?: DpQualifier.SMALL_WIDTH
    val actualSpDimen = customValue.toFloat()

    // 3. Set value type (pixel output)
    val valueType = if (useScale) {
        ValueType.SP_PX_WITH_SCALE
    } else {
        ValueType.SP_PX_NO_SCALE
    }

    // Determine device orientation (true for landscape, false for portrait)
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.FILL
    // 4. Build cache key
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        actualSpDimen, isLandscape, invertQualifier, calcType,
        finalSpanningMode, inverter, expectQualifier, valueType, scaleToShorterSide
    )

    val layoutStamp = spRememberStamp(
        layoutRememberStamp(
            configuration = configuration,
            context = context
        ),
        density
    )

    return rememberFillSpPx(
        cacheKey, layoutStamp, context, density, actualSpDimen, configuration, finalSpanningMode,
        inverter, useScale, invertQualifier, expectQualifier, scaleToShorterSide,
        shouldScaleBaseDimen, with(density) { this@flsspScreenPlainPx.toPx() }
    )
}

/**
 * Variant of [flsspScreen] for a [Number] receiver. It uses the [DpQualifier.HEIGHT]
 * qualifier unless the custom value applies and a spanning qualifier is given.
 */
@Composable
fun Number.flhspScreen(
    baseDpH: Number,
    expectQualifier: UiModeType,
    baseWidthDp: DpQualifier,
    baseLandscapeDpH: Number,
    spanningMode: DpQualifier? = null,
    useScale: Boolean = true,
    invertQualifier: Boolean = false,
    scaleToShorterSide: Boolean = false,
    scaleToShorterSideDp: Float? = null
): TextUnit {
    // Get screen environment
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // expectQualifier is the UiModeType compared here, and baseLandscapeDpH is the inclusive
    // threshold for baseWidthDp's value. When both match, baseDpH is the input on spanningMode or
    // HEIGHT; otherwise the receiver is computed on HEIGHT. Example: 12.flhspScreen(16, type,
    // WIDTH, 600) in a matching mode at 700 computes 16 on HEIGHT.
    val isMatchUiMode = getCurrentUiModeType() == expectQualifier
    val matchQualifierValue =
        getQualifierValue(baseWidthDp, configuration) >= baseLandscapeDpH.toFloat()
    val useQualifier = isMatchUiMode && matchQualifierValue
    val actualBaseDp = if (useQualifier) {
        baseDpH.toFloat()
    } else {
        this.toFloat()
    }
    val finalSpanningMode = if (useQualifier && spanningMode != null) {
        spanningMode
    } else {
        DpQualifier.HEIGHT
    }

    // Set value type
    val valueType = if (useScale) {
        ValueType.SP_WITH_SCALE
    } else {
        ValueType.SP_NO_SCALE
    }
    // Determine device orientation (true for landscape, false for portrait)
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.FILL
    // Build cache key
    val inverter = Inverter.DEFAULT
    // Here scaleToShorterSide is a Boolean in the second boolean slot and scaleToShorterSideDp the
    // trailing nullable Float, in the same order as in rememberFillSp below.
    val cacheKey = DimenCache.buildKey(
        actualBaseDp, isLandscape, invertQualifier, calcType,
        finalSpanningMode, inverter, scaleToShorterSide, valueType, scaleToShorterSideDp
    )

    // Use remember to get cached TextUnit value
    val layoutStamp = spRememberStamp(
        layoutRememberStamp(
            configuration = configuration,
            context = context
        ),
        density
    )
    return rememberFillSp(
        cacheKey, layoutStamp, context, density, actualBaseDp, configuration, finalSpanningMode,
        inverter, useScale, invertQualifier, scaleToShorterSide, scaleToShorterSideDp
    )
}

/** Pixel-returning variant of [flhspScreen]. */
@Composable
fun Number.flhspScreenPx(
    baseDpH: Number,
    expectQualifier: UiModeType,
    baseWidthDp: DpQualifier,
    baseLandscapeDpH: Number,
    spanningMode: DpQualifier? = null,
    useScale: Boolean = true,
    invertQualifier: Boolean = false,
    scaleToShorterSide: Boolean = false,
    scaleToShorterSideDp: Float? = null
): Float {
    // Get screen environment
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatchUiMode = getCurrentUiModeType() == expectQualifier
    val matchQualifierValue =
        getQualifierValue(baseWidthDp, configuration) >= baseLandscapeDpH.toFloat()
    // Same selection as Number.flhspScreen: useQualifier decides both the input and whether
    // spanningMode may replace HEIGHT.
    val useQualifier = isMatchUiMode && matchQualifierValue
    val actualBaseDp = if (useQualifier) {
        baseDpH.toFloat()
    } else {
        this.toFloat()
    }
    val finalSpanningMode = if (useQualifier && spanningMode != null) {
        spanningMode
    } else {
        DpQualifier.HEIGHT
    }

    // Set value type
    val valueType = if (useScale) {
        ValueType.SP_PX_WITH_SCALE
    } else {
        ValueType.SP_PX_NO_SCALE
    }
    // Determine device orientation (true for landscape, false for portrait)
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.FILL
    // Build cache key
    val inverter = Inverter.DEFAULT
    val cacheKey = DimenCache.buildKey(
        actualBaseDp, isLandscape, invertQualifier, calcType,
        finalSpanningMode, inverter, scaleToShorterSide, valueType, scaleToShorterSideDp
    )

    // Use remember to get cached px value
    val layoutStamp = spRememberStamp(
        layoutRememberStamp(
            configuration = configuration,
            context = context
        ),
        density
    )
    return rememberFillSpPx(
        cacheKey, layoutStamp, context, density, actualBaseDp, configuration, finalSpanningMode,
        inverter, useScale, invertQualifier, scaleToShorterSide, scaleToShorterSideDp
    )
}

// =====================================================================================
// flhspScreen — 模式 + Qualifier 动态适配 + 多维基准
// =====================================================================================

/**
 * flhspScreen - fill+height+sp+screen（宽高等比填充 fontSize + 模式 + Qualifier 动态适配 + 多维基准）
 *
 * 类型转换：默认使用 sp+缩放（SP_WITH_SCALE），设 withScale=false 使用 sp+不缩放（SP_NO_SCALE）。
 *
 * 同时满足“当前UI模式（UiModeType）匹配”与“指定屏幕维度（DpQualifier）≥ threshold（阈值）”时，
 * 用 matchValue 做 fill-height 基准；否则用自身 size 做基准。
 */
@Composable
fun TextUnit.flhspScreen(
    matchValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axisQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    includePadding: Boolean = false,
    roundResult: Boolean = false,
    spacing: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val modeMatched = currentUiModeType == uiMode
    val qualifierCurrent = getQualifierValue(qualifier, configuration)
    val thresholdVal = threshold.toFloat()
    // matched needs both the mode and the inclusive threshold, and modeMatched reads the
    // currentUiModeType property. Example: a matching mode with a qualifier value of 900 and
    // threshold 840 gives matchValue; a mismatched mode at 900 gives the receiver. axisQualifier
    // or HEIGHT applies either way.
    val matched = modeMatched && qualifierCurrent >= thresholdVal
    val finalSize = if (matched) matchValue.toFloat() else this.value
    val axis = axisQualifier ?: DpQualifier.HEIGHT

    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        finalSize, isLandscape, includePadding, DimenCache.CalcType.FILL,
        axis, inverter, roundResult, valueType, spacing
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    return rememberFillSp(
        key,
        spStamp,
        context,
        density,
        finalSize,
        configuration,
        axis,
        inverter,
        withScale,
        includePadding,
        roundResult,
        spacing
    )
}

/**
 * flhspScreenPx - 同 flhspScreen，返回 Float (px)
 */
@Composable
fun TextUnit.flhspScreenPx(
    matchValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axisQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    includePadding: Boolean = false,
    roundResult: Boolean = false,
    spacing: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val modeMatched = currentUiModeType == uiMode
    val qualifierCurrent = getQualifierValue(qualifier, configuration)
    val thresholdVal = threshold.toFloat()
    // Same matching as TextUnit.flhspScreen, computed with SP_PX types into a pixel Float.
    val matched = modeMatched && qualifierCurrent >= thresholdVal
    val finalSize = if (matched) matchValue.toFloat() else this.value
    val axis = axisQualifier ?: DpQualifier.HEIGHT

    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        finalSize, isLandscape, includePadding, DimenCache.CalcType.FILL,
        axis, inverter, roundResult, valueType, spacing
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    return rememberFillSpPx(
        key,
        spStamp,
        context,
        density,
        finalSize,
        configuration,
        axis,
        inverter,
        withScale,
        includePadding,
        roundResult,
        spacing
    )
}

// =====================================================================================
// flhspScreenPlain — 模式 + Qualifier 二维基准（不使用 sp 计算）
// =====================================================================================

/**
 * flhspScreenPlain - fill+height+sp+screen（宽高等比）：默认场景直接返回 size，不做任何缩放计算
 *
 * 类型转换：默认使用 sp+缩放，设 withScale=false 使用 sp+不缩放。
 *
 * 同时满足“当前UI模式（UiModeType）匹配”与“指定屏幕维度（DpQualifier）≥ threshold（阈值）”时，
 * 用 matchValue 做 fill-height 基准并做计算；否则默认场景直接返回 size（不缩放）。
 */
@Composable
fun TextUnit.flhspScreenPlain(
    matchValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axisQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    includePadding: Boolean = false,
    roundResult: Boolean = false,
    spacing: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val modeMatched = currentUiModeType == uiMode
    val qualifierCurrent = getQualifierValue(qualifier, configuration)
    val thresholdVal = threshold.toFloat()
    // floatValue is matchValue in every case, and matched and the receiver are the final two
    // arguments, so the key built here is the same for both outcomes.
    val matched = modeMatched && qualifierCurrent >= thresholdVal
    val axis = axisQualifier ?: DpQualifier.HEIGHT
    val floatValue = matchValue.toFloat()

    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        floatValue, isLandscape, includePadding, DimenCache.CalcType.FILL,
        axis, inverter, roundResult, valueType, spacing
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    return rememberFillSp(
        key,
        spStamp,
        context,
        density,
        floatValue,
        configuration,
        axis,
        inverter,
        withScale,
        includePadding,
        roundResult,
        spacing,
        matched,
        this
    )
}

/**
 * flhspScreenPlainPx - 同 flhspScreenPlain，返回 Float (px)
 */
@Composable
fun TextUnit.flhspScreenPlainPx(
    matchValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axisQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    includePadding: Boolean = false,
    roundResult: Boolean = false,
    spacing: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val modeMatched = currentUiModeType == uiMode
    val qualifierCurrent = getQualifierValue(qualifier, configuration)
    val thresholdVal = threshold.toFloat()
    // Pixel form of flhspScreenPlain: the receiver's pixels are computed before the call and
    // passed with matched.
    val matched = modeMatched && qualifierCurrent >= thresholdVal
    val axis = axisQualifier ?: DpQualifier.HEIGHT
    val floatValue = matchValue.toFloat()

    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        floatValue, isLandscape, includePadding, DimenCache.CalcType.FILL,
        axis, inverter, roundResult, valueType, spacing
    )
    val layoutStamp = layoutRememberStamp(configuration, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    return rememberFillSpPx(
        key,
        spStamp,
        context,
        density,
        floatValue,
        configuration,
        axis,
        inverter,
        withScale,
        includePadding,
        roundResult,
        spacing,
        matched,
        with(density) { this@flhspScreenPlainPx.toPx() }
    )
}

// =====================================================================================
// flwspScreen - fill+width+sp+screen（仅宽填充 fontSize + 模式 + Qualifier 动态适配）
// =====================================================================================

/**
 * flwspScreen - fill+width+sp+screen（仅宽填充 fontSize + 模式 + Qualifier 动态适配）
 *
 * 类型转换：默认使用 sp+缩放（SP_WITH_SCALE），设 withScale=false 使用 sp+不缩放（SP_NO_SCALE）。
 *
 * 同时满足“当前UI模式（UiModeType）匹配”与“指定屏幕维度（DpQualifier）≥ threshold（阈值）”时，
 * 用 matchValue 做 fill-width 基准；否则用自身数值做基准（此时固定按 WIDTH 计算）。默认关闭 roundResult。
 */
@Composable
fun Number.flwspScreen(
    matchValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axisQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    includePadding: Boolean = false,
    roundResult: Boolean = false,
    spacing: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val modeMatched = currentUiModeType == uiMode
    val qualifierCurrent = getQualifierValue(qualifier, configuration)
    val thresholdVal = threshold.toFloat()
    val isMatched = modeMatched && qualifierCurrent >= thresholdVal

    val finalValue = if (isMatched) matchValue.toFloat() else this.toFloat()
    // Kotlin reads this as if (isMatched) (axisQualifier ?: WIDTH) else WIDTH, so outside a match
    // the given axis is ignored. Example: 14.flwspScreen(18, type, HEIGHT, 600) with axisQualifier
    // null computes 18 on WIDTH in a full match and 14 on WIDTH otherwise.
    val axis = if (isMatched) axisQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        finalValue, isLandscape, includePadding, DimenCache.CalcType.FILL,
        axis, inverter, roundResult, valueType, spacing
    )

    val layoutStamp = layoutRememberStamp(configuration, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    return rememberFillSp(
        key,
        spStamp,
        context,
        density,
        finalValue,
        configuration,
        axis,
        inverter,
        withScale,
        includePadding,
        roundResult,
        spacing
    )
}

/**
 * flwspScreenPx - 同 flwspScreen，返回 Float (px)
 */
@Composable
fun Number.flwspScreenPx(
    matchValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    axisQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    includePadding: Boolean = false,
    roundResult: Boolean = false,
    spacing: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val modeMatched = currentUiModeType == uiMode
    val qualifierCurrent = getQualifierValue(qualifier, configuration)
    val thresholdVal = threshold.toFloat()
    val isMatched = modeMatched && qualifierCurrent >= thresholdVal

    val finalValue = if (isMatched) matchValue.toFloat() else this.toFloat()
    // Same selection as Number.flwspScreen, returned as pixels through rememberFillSpPx.
    val axis = if (isMatched) axisQualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(
        finalValue, isLandscape, includePadding, DimenCache.CalcType.FILL,
        axis, inverter, roundResult, valueType, spacing
    )

    val layoutStamp = layoutRememberStamp(configuration, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    return rememberFillSpPx(
        key,
        spStamp,
        context,
        density,
        finalValue,
        configuration,
        axis,
        inverter,
        withScale,
        includePadding,
        roundResult,
        spacing
    )
}

/**
 * TextUnit width form: isExtremeMatch needs both the UI mode type and the inclusive destDp
 * threshold, and it picks customValue over the receiver's number, while standardWidth or WIDTH
 * applies either way. canRatioFill and allowNegative fill the two boolean slots, and maxDp the
 * trailing nullable slot.
 */
@Composable
fun TextUnit.flwspScreen(
    customValue: Number,
    typeCompat: UiModeType,
    qualifier: DpQualifier,
    destDp: Number,
    standardWidth: DpQualifier? = null,
    canScale: Boolean = true,
    canRatioFill: Boolean = false,
    allowNegative: Boolean = false,
    maxDp: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // screen方法：极端特殊规则判断 → 计算正确的baseSp
    val currentUiMode = currentUiModeType
    val isUiModeMatch = currentUiMode == typeCompat
    val currentQuVal = getQualifierValue(qualifier, configuration)
    val destDpFloat = destDp.toFloat()
    val isQuMatch = currentQuVal >= destDpFloat
    val isExtremeMatch = isUiModeMatch && isQuMatch

    val baseSpFloat = if (isExtremeMatch) customValue.toFloat() else this.value

    val standardWidthDp = standardWidth ?: DpQualifier.WIDTH
    val calcValueType = if (canScale) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    val isCurrentLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val fillCacheKey = DimenCache.buildKey(
        baseSpFloat,
        isCurrentLandscape,
        canRatioFill,
        DimenCache.CalcType.FILL,
        standardWidthDp,
        Inverter.DEFAULT,
        allowNegative,
        calcValueType,
        maxDp
    )

    // The stamp comes from configuration, context and density, so it is recomputed from all three
    // on each composition; only fillCacheKey depends on the chosen size.
    val configStamp = layoutRememberStamp(configuration, context)
    val fillVersionStamp = spRememberStamp(configStamp, density)

    return rememberFillSp(
        fillCacheKey,
        fillVersionStamp,
        context,
        density,
        baseSpFloat,
        configuration,
        standardWidthDp,
        Inverter.DEFAULT,
        canScale,
        canRatioFill,
        allowNegative,
        maxDp
    )
}

@Composable
fun TextUnit.flwspScreenPx(
    customValue: Number,
    typeCompat: UiModeType,
    qualifier: DpQualifier,
    destDp: Number,
    standardWidth: DpQualifier? = null,
    canScale: Boolean = true,
    canRatioFill: Boolean = false,
    allowNegative: Boolean = false,
    maxDp: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val currentUiMode = currentUiModeType
    val isUiModeMatch = currentUiMode == typeCompat
    val currentQuVal = getQualifierValue(qualifier, configuration)
    val destDpFloat = destDp.toFloat()
    val isQuMatch = currentQuVal >= destDpFloat
    // Same two-condition choice as TextUnit.flwspScreen. For example, a qualifier value of 600
    // with destDp 600 and a matching mode computes from customValue.
    val isExtremeMatch = isUiModeMatch && isQuMatch

    val baseSpFloat = if (isExtremeMatch) customValue.toFloat() else this.value

    val standardWidthDp = standardWidth ?: DpQualifier.WIDTH
    val calcValueType = if (canScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val isCurrentLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val fillCacheKey = DimenCache.buildKey(
        baseSpFloat,
        isCurrentLandscape,
        canRatioFill,
        DimenCache.CalcType.FILL,
        standardWidthDp,
        Inverter.DEFAULT,
        allowNegative,
        calcValueType,
        maxDp
    )

    val configStamp = layoutRememberStamp(configuration, context)
    val fillVersionStamp = spRememberStamp(configStamp, density)

    return rememberFillSpPx(
        fillCacheKey,
        fillVersionStamp,
        context,
        density,
        baseSpFloat,
        configuration,
        standardWidthDp,
        Inverter.DEFAULT,
        canScale,
        canRatioFill,
        allowNegative,
        maxDp
    )
}

@Composable
fun TextUnit.flwspScreenPlain(
    customValue: Number,
    typeCompat: UiModeType,
    qualifier: DpQualifier,
    destDp: Number,
    standardWidth: DpQualifier? = null,
    canScale: Boolean = true,
    canRatioFill: Boolean = false,
    allowNegative: Boolean = false,
    maxDp: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // When the special rule matches, the receiver is used as the plain value
    val currentUiMode = currentUiModeType
    val isUiModeMatch = currentUiMode == typeCompat
    val currentQuVal = getQualifierValue(qualifier, configuration)
    val destDpFloat = destDp.toFloat()
    val isQuMatch = currentQuVal >= destDpFloat
    // isExtremeMatch is computed as in flwspScreen but is only forwarded, with the receiver, after
    // maxDp. customValue is the input either way, so the key is the same for both outcomes.
    val isExtremeMatch = isUiModeMatch && isQuMatch

    val standardWidthDp = standardWidth ?: DpQualifier.WIDTH
    val baseSpFloat = customValue.toFloat()
    val calcValueType = if (canScale) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    val isCurrentLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val fillCacheKey = DimenCache.buildKey(
        baseSpFloat,
        isCurrentLandscape,
        canRatioFill,
        DimenCache.CalcType.FILL,
        standardWidthDp,
        Inverter.DEFAULT,
        allowNegative,
        calcValueType,
        maxDp
    )

    val configStamp = layoutRememberStamp(configuration, context)
    val fillVersionStamp = spRememberStamp(configStamp, density)

    return rememberFillSp(
        fillCacheKey,
        fillVersionStamp,
        context,
        density,
        baseSpFloat,
        configuration,
        standardWidthDp,
        Inverter.DEFAULT,
        canScale,
        canRatioFill,
        allowNegative,
        maxDp,
        isExtremeMatch,
        this
    )
}

@Composable
fun TextUnit.flwspScreenPlainPx(
    customValue: Number,
    typeCompat: UiModeType,
    qualifier: DpQualifier,
    destDp: Number,
    standardWidth: DpQualifier? = null,
    canScale: Boolean = true,
    canRatioFill: Boolean = false,
    allowNegative: Boolean = false,
    maxDp: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val currentUiMode = currentUiModeType
    val isUiModeMatch = currentUiMode == typeCompat
    val currentQuVal = getQualifierValue(qualifier, configuration)
    val destDpFloat = destDp.toFloat()
    val isQuMatch = currentQuVal >= destDpFloat
    val isExtremeMatch = isUiModeMatch && isQuMatch

    val standardWidthDp = standardWidth ?: DpQualifier.WIDTH
    // customValue is always the input. The receiver's pixels, taken through the labelled this
    // inside with(density), are converted before the call and travel with isExtremeMatch.
    val baseSpFloat = customValue.toFloat()
    val calcValueType = if (canScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val isCurrentLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val fillCacheKey = DimenCache.buildKey(
        baseSpFloat,
        isCurrentLandscape,
        canRatioFill,
        DimenCache.CalcType.FILL,
        standardWidthDp,
        Inverter.DEFAULT,
        allowNegative,
        calcValueType,
        maxDp
    )

    val configStamp = layoutRememberStamp(configuration, context)
    val fillVersionStamp = spRememberStamp(configStamp, density)

    return rememberFillSpPx(
        fillCacheKey,
        fillVersionStamp,
        context,
        density,
        baseSpFloat,
        configuration,
        standardWidthDp,
        Inverter.DEFAULT,
        canScale,
        canRatioFill,
        allowNegative,
        maxDp,
        isExtremeMatch,
        with(density) { this@flwspScreenPlainPx.toPx() }
    )
}
