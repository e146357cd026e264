/*
 * Resolves a font size inside composition, either as a fitted sp TextUnit or as a px Float,
 * choosing between two candidate sizes by screen orientation, by UI mode type, by a qualifier
 * threshold, or by UI mode and threshold together. Most functions follow one path: read
 * LocalConfiguration, LocalContext and LocalDensity; pick a base number and a DpQualifier; choose
 * an SP_* value type for TextUnit results or an SP_PX_* one for Float results; pass these to
 * DimenCache.buildKey; build a stamp with spRememberStamp over layoutRememberStamp; and hand
 * everything to rememberFitSp or rememberFitSpPx. The Plain variants do one of two things. Some
 * only select between two ready TextUnits, converting the pick to px through the density. Others
 * always fit one number and pass the match flag plus the receiver, or its px, to the remember
 * function. No state is kept here; each result comes from what the call reads at that moment.
 */
package com.caltario.dimens.dynamic.compose.fit

import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.code.fit.getQualifierValue
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.DpQualifier.HEIGHT
import com.caltario.dimens.dynamic.common.DpQualifier.WIDTH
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

// Composable helpers that resolve sp and px fit sizes against the current screen orientation.

@Composable
fun Number.ftsspRotatePx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    scaleFont: Boolean = true,
    strict: Boolean = false,
    precise: Boolean = false,
    startDp: Float? = null
): Float {
    // Fits a number as an sp size and returns px. Reading the composition locals subscribes the
    // caller, so a change in configuration or density recomposes it. Example: receiver 14 and
    // rotationValue 18 with the default LANDSCAPE. On a landscape screen, 18 is fitted against the
    // caller's qualifier. On a portrait screen, 14 is fitted against SMALL_WIDTH, whatever
    // qualifier was passed.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The rotation value applies only while the screen is in the requested orientation
    val isTarget = when (orientation) {
        // Only LANDSCAPE and PORTRAIT can match. Any other Orientation value falls to the else
        // branch and never selects rotationValue.
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Number.toFloat() accepts any numeric receiver, so an Int 14 and a Double 14.5 both arrive as
    // Float. The chosen number is both the key's base value and the value that gets fitted.
    val value = if (isTarget) rotationValue.toFloat() else this.toFloat()
    // The caller's qualifier is dropped when the orientation does not match, and the receiver is
    // always fitted against SMALL_WIDTH. The same chosen qualifier feeds both the key and
    // rememberFitSpPx, so the two stay consistent.
    val qualifiers = if (isTarget) qualifier else DpQualifier.SMALL_WIDTH
    // A Float result uses the SP_PX value types. scaleFont picks the WITH_SCALE or NO_SCALE
    // member, which is one of the key inputs, and scaleFont itself is passed on as withScale.
    val valueType = if (scaleFont) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // Holds the real screen orientation, independent of isTarget. With orientation = PORTRAIT on a
    // landscape screen, isTarget is false while isLandscape is true, and the key receives the real
    // orientation.
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Every function here that builds a key passes Inverter.DEFAULT, both to buildKey and to the
    // remember call.
    val inverter = Inverter.DEFAULT
    // 将参数整合为缓存key
    val cacheKey = DimenCache.buildKey(
        value,
        isLandscape,
        strict,
        DimenCache.CalcType.FIT,
        qualifiers,
        inverter,
        precise,
        valueType,
        startDp
    )
    // The positional arguments map onto named slots used elsewhere in this document. In buildKey,
    // strict fills ignoreMultiWindows, precise fills applyAspectRatio and startDp fills
    // customSensitivityK. In rememberFitSpPx, strict, precise and startDp fill the strict, clamp
    // and extra slots. The stamp and the key are built from the same config, context and density
    // read above.
    return rememberFitSpPx(
        cacheKey,
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        value,
        config,
        qualifiers,
        inverter,
        scaleFont,
        strict,
        precise,
        startDp
    )
}

/**
 * Fits rotationValue when the screen is in the requested orientation, otherwise the receiver's
 * number, and returns sp. Unlike the Number overload above, the caller's qualifier is used in both
 * branches. Only TextUnit.value is read, so the receiver's unit type plays no part in the number
 * chosen.
 */
@Composable
fun TextUnit.ftsspRotate(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    scaleFont: Boolean = true,
    strict: Boolean = false,
    precise: Boolean = false,
    startDp: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Example: receiver 16.sp, rotationValue 20, orientation PORTRAIT. In portrait the value is
    // 20f; in landscape it is 16f. Any other Orientation value keeps 16f.
    val value = when (orientation) {
        Orientation.LANDSCAPE -> if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) rotationValue.toFloat() else this.value
        Orientation.PORTRAIT -> if (config.orientation == Configuration.ORIENTATION_PORTRAIT) rotationValue.toFloat() else this.value
        else -> this.value
    }
    // A TextUnit result takes the SP value types without the PX part. scaleFont chooses between
    // WITH_SCALE and NO_SCALE.
    val valueType = if (scaleFont) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // 将参数整合为缓存key
    val cacheKey = DimenCache.buildKey(
        value,
        isLandscape,
        strict,
        DimenCache.CalcType.FIT,
        qualifier,
        inverter,
        precise,
        valueType,
        startDp
    )
    // As in the px functions, strict, precise and startDp go positionally into rememberFitSp's
    // strict, clamp and extra slots. In the key they go into the ignoreMultiWindows,
    // applyAspectRatio and customSensitivityK slots.
    return rememberFitSp(
        cacheKey,
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        value,
        config,
        qualifier,
        inverter,
        scaleFont,
        strict,
        precise,
        startDp
    )
}

/**
 * Same selection as TextUnit.ftsspRotate, with the qualifier applying in both orientations, but it
 * uses SP_PX value types and rememberFitSpPx to return a px Float. The chosen number is a plain
 * Float taken from rotationValue or from the receiver's value; the receiver itself is never
 * converted with the density here.
 */
@Composable
fun TextUnit.ftsspRotatePx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    scaleFont: Boolean = true,
    strict: Boolean = false,
    precise: Boolean = false,
    startDp: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val value = when (orientation) {
        Orientation.LANDSCAPE -> if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) rotationValue.toFloat() else this.value
        Orientation.PORTRAIT -> if (config.orientation == Configuration.ORIENTATION_PORTRAIT) rotationValue.toFloat() else this.value
        else -> this.value
    }
    // The px value type family is chosen here because the result is a Float. The same scaleFont
    // flag is also handed to rememberFitSpPx as withScale.
    val valueType = if (scaleFont) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // 将参数整合为缓存key
    val cacheKey = DimenCache.buildKey(
        value,
        isLandscape,
        strict,
        DimenCache.CalcType.FIT,
        qualifier,
        inverter,
        precise,
        valueType,
        startDp
    )
    return rememberFitSpPx(
        cacheKey,
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        value,
        config,
        qualifier,
        inverter,
        scaleFont,
        strict,
        precise,
        startDp
    )
}

/**
 * Unlike ftsspRotate, the fitted number is always rotationValue, and the orientation test does not
 * choose it. The key is built from rotationValue and the settings only, so it is identical whether
 * isTarget is true or false. isTarget and the receiver reach rememberFitSp only as the trailing
 * use and plainValue arguments.
 */
@Composable
fun TextUnit.ftsspRotatePlain(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    scaleFont: Boolean = true,
    strict: Boolean = false,
    precise: Boolean = false,
    startDp: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isTarget = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 14.sp.ftsspRotatePlain(18) builds the key from 18f in every orientation. In
    // landscape isTarget is true, in portrait false, and the 14.sp receiver is passed either way.
    val value = rotationValue.toFloat()
    val valueType = if (scaleFont) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // 将参数整合为缓存key
    val cacheKey = DimenCache.buildKey(
        value,
        isLandscape,
        strict,
        DimenCache.CalcType.FIT,
        qualifier,
        inverter,
        precise,
        valueType,
        startDp
    )
    // The plain receiver value is handed over together with the orientation match
    return rememberFitSp(
        cacheKey,
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        value,
        config,
        qualifier,
        inverter,
        scaleFont,
        strict,
        precise,
        startDp,
        isTarget,
        this
    )
}

/**
 * Px counterpart of ftsspRotatePlain. The key and the fitted number again come from rotationValue
 * alone, with SP_PX value types and rememberFitSpPx.
 */
@Composable
fun TextUnit.ftsspRotatePlainPx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    scaleFont: Boolean = true,
    strict: Boolean = false,
    precise: Boolean = false,
    startDp: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isTarget = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The px handed over for the receiver comes from Density.toPx on the TextUnit, which requires
    // an sp receiver. At density 2.0 and font scale 1.0, 14.sp gives 28f. That conversion runs on
    // every call, whichever way isTarget falls.
    val value = rotationValue.toFloat()
    val valueType = if (scaleFont) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // 将参数整合为缓存key
    val cacheKey = DimenCache.buildKey(
        value,
        isLandscape,
        strict,
        DimenCache.CalcType.FIT,
        qualifier,
        inverter,
        precise,
        valueType,
        startDp
    )
    // The plain receiver value, converted to px, is handed over together with the orientation match
    return rememberFitSpPx(
        cacheKey,
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        value,
        config,
        qualifier,
        inverter,
        scaleFont,
        strict,
        precise,
        startDp,
        isTarget,
        with(density) { this@ftsspRotatePlainPx.toPx() }
    )
}

/**
 * Chooses between two ready TextUnits with no fitting, key or remember step: rotationValue in the
 * requested orientation, else the receiver. Only LocalConfiguration is read, so the result depends
 * on the orientation alone.
 */
@Composable
fun TextUnit.ftsspRotatePlain(
    rotationValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): TextUnit {
    val config = LocalConfiguration.current
    val isTarget = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isTarget) rotationValue else this
}

/**
 * Same choice as the overload above, then the chosen TextUnit is converted with the current
 * density. Example: receiver 14.sp, rotationValue 18.sp, landscape, density 3.0, font scale 1.0.
 * isTarget is true and the result is 54f.
 */
@Composable
fun TextUnit.ftsspRotatePlainPx(
    rotationValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isTarget = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Inside with(density), a bare this would be the Density, so the receiver is reached through
    // the labeled this@ftsspRotatePlainPx.
    return with(density) {
        if (isTarget) rotationValue.toPx() else this@ftsspRotatePlainPx.toPx()
    }
}

/**
 * Gives the same result as the TextUnit overload of ftsspRotatePlain: rotationValue in the
 * matching orientation, the receiver otherwise, with nothing fitted.
 */
@Composable
fun TextUnit.fthspRotatePlain(
    rotationValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): TextUnit {
    val config = LocalConfiguration.current
    val isTarget = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isTarget) rotationValue else this
}

/**
 * Same as the TextUnit overload of ftsspRotatePlainPx: pick by orientation, then convert the pick
 * with LocalDensity, reaching the receiver through its labeled this.
 */
@Composable
fun TextUnit.fthspRotatePlainPx(
    rotationValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isTarget = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return with(density) {
        if (isTarget) rotationValue.toPx() else this@fthspRotatePlainPx.toPx()
    }
}

/**
 * Here the alternative is called matched. It is returned in the requested orientation and the
 * receiver otherwise, with no fitting.
 */
@Composable
fun TextUnit.ftwspRotatePlain(
    matched: TextUnit, 
    orientation: Orientation = Orientation.LANDSCAPE
): TextUnit {
    val configuration = LocalConfiguration.current
    val isMatched = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isMatched) matched else this
}

/**
 * Selects first and converts once, so only the chosen TextUnit goes through toPx. Example: matched
 * 20.sp in the matching orientation at density 2.0 and font scale 1.0 gives 40f.
 */
@Composable
fun TextUnit.ftwspRotatePlainPx(
    matched: TextUnit, 
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatched = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val sp = if (isMatched) matched else this
    return with(density) { sp.toPx() }
}

/**
 * Returns matched when the currentUiModeType property equals type, else the receiver; nothing is
 * fitted or remembered. Several functions further down call getCurrentUiModeType() instead; both
 * are imported from the core package.
 */
@Composable
fun TextUnit.ftsspModePlain(matched: TextUnit, type: UiModeType): TextUnit = if (currentUiModeType == type) matched else this

/**
 * Example: receiver 16.sp, matched 20.sp, current mode equal to type, density 2.0, font scale 1.0.
 * The result is 40f; in any other mode it is 32f.
 */
@Composable
fun TextUnit.ftsspModePlainPx(matched: TextUnit, type: UiModeType): Float {
    val density = LocalDensity.current
    val sp = if (currentUiModeType == type) matched else this
    return with(density) { sp.toPx() }
}

/**
 * Behaves the same as ftsspModePlain above: matched when the UI mode type equals type, else the
 * receiver.
 */
@Composable
fun TextUnit.fthspModePlain(matched: TextUnit, type: UiModeType): TextUnit = if (currentUiModeType == type) matched else this

/**
 * Same as ftsspModePlainPx: select by UI mode, then convert only the selected size with the
 * density.
 */
@Composable
fun TextUnit.fthspModePlainPx(matched: TextUnit, type: UiModeType): Float {
    val density = LocalDensity.current
    val sp = if (currentUiModeType == type) matched else this
    return with(density) { sp.toPx() }
}

/**
 * Same selection as the other ModePlain overloads with TextUnit arguments; no fitting is applied.
 */
@Composable
fun TextUnit.ftwspModePlain(matched: TextUnit, type: UiModeType): TextUnit = if (currentUiModeType == type) matched else this

/**
 * Same as the other ModePlainPx overloads: one density conversion of whichever TextUnit the mode
 * test selects.
 */
@Composable
fun TextUnit.ftwspModePlainPx(matched: TextUnit, type: UiModeType): Float {
    val density = LocalDensity.current
    val sp = if (currentUiModeType == type) matched else this
    return with(density) { sp.toPx() }
}

/**
 * Chooses matched when the current value of qualifier, as getQualifierValue computes it from the
 * configuration, is at least number. The comparison is inclusive: with that value at 600 and
 * number 600 the result is matched, while at 599.5 it is the receiver. Neither TextUnit is fitted.
 */
@Composable
fun TextUnit.ftsspQualifierPlain(
    matched: TextUnit,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val condition = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return if (condition) matched else this
}

/**
 * Px form of the threshold pick. Only the selected TextUnit is converted with LocalDensity, so
 * 20.sp at density 2.5 and font scale 1.0 becomes 50f.
 */
@Composable
fun TextUnit.ftsspQualifierPlainPx(
    matched: TextUnit,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val condition = getQualifierValue(qualifier, configuration) >= number.toFloat()
    val sp = if (condition) matched else this
    return with(density) { sp.toPx() }
}

/**
 * Same inclusive threshold choice as ftsspQualifierPlain, returning one of the two TextUnits
 * unchanged.
 */
@Composable
fun TextUnit.fthspQualifierPlain(
    matched: TextUnit,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val condition = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return if (condition) matched else this
}

/**
 * Same as ftsspQualifierPlainPx: inclusive threshold test, then one density conversion of the
 * pick.
 */
@Composable
fun TextUnit.fthspQualifierPlainPx(
    matched: TextUnit,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val condition = getQualifierValue(qualifier, configuration) >= number.toFloat()
    val sp = if (condition) matched else this
    return with(density) { sp.toPx() }
}

/**
 * Same inclusive threshold choice again; number is converted with toFloat before the comparison,
 * so an Int 600 and a Double 600.0 act alike.
 */
@Composable
fun TextUnit.ftwspQualifierPlain(
    matched: TextUnit,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val condition = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return if (condition) matched else this
}

/**
 * Same threshold pick followed by a single toPx of the chosen TextUnit.
 */
@Composable
fun TextUnit.ftwspQualifierPlainPx(
    matched: TextUnit,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val condition = getQualifierValue(qualifier, configuration) >= number.toFloat()
    val sp = if (condition) matched else this
    return with(density) { sp.toPx() }
}

/**
 * Matched is returned only when the UI mode equals type and the qualifier value reaches number. If
 * either test fails, the receiver is returned. Example: the right mode with a qualifier value of
 * 480 against number 600 still gives the receiver.
 */
@Composable
fun TextUnit.ftsspScreenPlain(
    matched: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val condition1 = currentUiModeType == type
    val condition2 = getQualifierValue(qualifier, configuration) >= number.toFloat()
    // The infix and on Boolean does not short-circuit. Both operands are already computed on the
    // lines above, so getQualifierValue runs even when the mode does not match.
    val condition = condition1 and condition2
    return if (condition) matched else this
}

/**
 * Px form of ftsspScreenPlain: both tests, then the chosen TextUnit is converted with
 * LocalDensity.
 */
@Composable
fun TextUnit.ftsspScreenPlainPx(
    matched: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val condition1 = currentUiModeType == type
    val condition2 = getQualifierValue(qualifier, configuration) >= number.toFloat()
    val condition = condition1 and condition2
    val sp = if (condition) matched else this
    return with(density) { sp.toPx() }
}

/**
 * Same two-test choice as ftsspScreenPlain, returning matched or the receiver unchanged.
 */
@Composable
fun TextUnit.fthspScreenPlain(
    matched: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val condition1 = currentUiModeType == type
    val condition2 = getQualifierValue(qualifier, configuration) >= number.toFloat()
    val condition = condition1 and condition2
    return if (condition) matched else this
}

/**
 * Same two tests, then one density conversion of the chosen TextUnit.
 */
@Composable
fun TextUnit.fthspScreenPlainPx(
    matched: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val condition1 = currentUiModeType == type
    val condition2 = getQualifierValue(qualifier, configuration) >= number.toFloat()
    val condition = condition1 and condition2
    val sp = if (condition) matched else this
    return with(density) { sp.toPx() }
}

/**
 * FitByHeight/FitByWidth 的组合扩展
 */

/**
 * 当前 UiModeType 与 [uitype] 一致且屏幕的指定维度大于等于 [value] 时，返回 [target]，否则返回 [number]。
 */
@Composable
fun ftwspScreenPlain(
    number: TextUnit,
    target: TextUnit,
    uitype: UiModeType,
    qualifier: DpQualifier,
    value: Number
): TextUnit {
    // Not an extension: number is the size returned when either test fails, and target the size
    // for a full match; neither is fitted. The configuration is held in a local named plan, and
    // the mode comes from getCurrentUiModeType().
    val plan = LocalConfiguration.current
    val isCurrentUiModeType = getCurrentUiModeType() == uitype
    val qualifierValue = getQualifierValue(qualifier, plan) >= value.toFloat()
    // && short-circuits here, but getQualifierValue has already run on the line above, so both
    // tests are always evaluated.
    return if (isCurrentUiModeType && qualifierValue) target else number
}

@Composable
fun ftwspScreenPlainPx(
    number: TextUnit,
    target: TextUnit,
    uitype: UiModeType,
    qualifier: DpQualifier,
    value: Number
): Float {
    // Only the chosen TextUnit is converted, with the same density in both branches. Example:
    // number 14.sp, target 18.sp, both tests passing, density 2.0, font scale 1.0 gives 36f.
    val plan = LocalConfiguration.current
    val density = LocalDensity.current
    val isCurrentUiModeType = getCurrentUiModeType() == uitype
    val qualifierValue = getQualifierValue(qualifier, plan) >= value.toFloat()
    return if (isCurrentUiModeType && qualifierValue) with(density) { target.toPx() } else with(density) {
        number.toPx()
    }
}


// ============ 横竖屏切换方法 ============
// 当前屏幕方向与 orientation 一致时使用 wValue，否则使用接收者的值

@Composable
fun Number.fthspRotatePx(
    wValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isScale: Boolean = true,
    isFloatSpNoRound: Boolean = false,
    isSuppressError: Boolean = false,
    clampMax: Float? = null
): Float {
    // The configuration is held in a local named count. When the orientation does not match, the
    // receiver is fitted against HEIGHT, whichever qualifier was passed. Example:
    // 12.fthspRotatePx(16, qualifier = WIDTH) fits 16 against WIDTH in landscape and 12 against
    // HEIGHT in portrait.
    val count = LocalConfiguration.current
    val ctx = LocalContext.current
    val tDensity = LocalDensity.current
    val isTargetOri = when (orientation) {
        Orientation.LANDSCAPE -> count.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> count.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val number = if (isTargetOri) wValue.toFloat() else this.toFloat()
    val mQua = if (isTargetOri) qualifier else DpQualifier.HEIGHT
    val valueType = if (isScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = count.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Key slots follow buildKey's order: isFloatSpNoRound goes to ignoreMultiWindows,
    // isSuppressError to applyAspectRatio and clampMax to customSensitivityK. In rememberFitSpPx
    // the same three fill strict, clamp and extra.
    val key = DimenCache.buildKey(
        number, isLandscape, isFloatSpNoRound, DimenCache.CalcType.FIT, mQua, Inverter.DEFAULT,
        isSuppressError, valueType, clampMax
    )
    return rememberFitSpPx(
        key, spRememberStamp(layoutRememberStamp(count, ctx), tDensity), ctx, tDensity,
        number, count, mQua, Inverter.DEFAULT,
        isScale, isFloatSpNoRound, isSuppressError,
        clampMax
    )
}

@Composable
fun TextUnit.fthspRotate(
    wValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isScale: Boolean = true,
    isFloatSpNoRound: Boolean = false,
    isSuppressError: Boolean = false,
    clampMax: Float? = null
): TextUnit {
    // Unlike Number.fthspRotatePx, the caller's qualifier (default HEIGHT) applies in both
    // orientations, since mQua is simply qualifier. The receiver contributes only its numeric
    // value.
    val count = LocalConfiguration.current
    val ctx = LocalContext.current
    val tDensity = LocalDensity.current
    val isTargetOri = when (orientation) {
        Orientation.LANDSCAPE -> count.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> count.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val number = if (isTargetOri) wValue.toFloat() else this.value
    val mQua = qualifier
    val valueType = if (isScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = count.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        number, isLandscape, isFloatSpNoRound, DimenCache.CalcType.FIT, mQua, Inverter.DEFAULT,
        isSuppressError, valueType, clampMax
    )
    return rememberFitSp(
        key, spRememberStamp(layoutRememberStamp(count, ctx), tDensity), ctx, tDensity,
        number, count, mQua, Inverter.DEFAULT,
        isScale, isFloatSpNoRound, isSuppressError,
        clampMax
    )
}

@Composable
fun TextUnit.fthspRotatePx(
    wValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isScale: Boolean = true,
    isFloatSpNoRound: Boolean = false,
    isSuppressError: Boolean = false,
    clampMax: Float? = null
): Float {
    // Px result of the same selection as TextUnit.fthspRotate: wValue in the matching orientation,
    // the receiver's number otherwise, both fitted against the given qualifier.
    val count = LocalConfiguration.current
    val ctx = LocalContext.current
    val tDensity = LocalDensity.current
    val isTargetOri = when (orientation) {
        Orientation.LANDSCAPE -> count.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> count.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val number = if (isTargetOri) wValue.toFloat() else this.value
    val mQua = qualifier
    val valueType = if (isScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = count.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        number, isLandscape, isFloatSpNoRound, DimenCache.CalcType.FIT, mQua, Inverter.DEFAULT,
        isSuppressError, valueType, clampMax
    )
    return rememberFitSpPx(
        key, spRememberStamp(layoutRememberStamp(count, ctx), tDensity), ctx, tDensity,
        number, count, mQua, Inverter.DEFAULT,
        isScale, isFloatSpNoRound, isSuppressError,
        clampMax
    )
}

/** 方向一致时按 [wValue] 适配，否则直接返回接收者的原始值。 */
@Composable
fun TextUnit.fthspRotatePlain(
    wValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isScale: Boolean = true,
    isFloatSpNoRound: Boolean = false,
    isSuppressError: Boolean = false,
    clampMax: Float? = null
): TextUnit {
    // The number fitted and keyed is always wValue. isTargetOri and the receiver are the last two
    // positional arguments, landing in the use and plainValue slots that other calls here name
    // explicitly.
    val count = LocalConfiguration.current
    val ctx = LocalContext.current
    val tDensity = LocalDensity.current
    val isTargetOri = when (orientation) {
        Orientation.LANDSCAPE -> count.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> count.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 14.sp.fthspRotatePlain(20) builds the same key from 20f in landscape and portrait;
    // only isTargetOri changes between them.
    val number = wValue.toFloat()
    val mQua = qualifier
    val valueType = if (isScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = count.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        number, isLandscape, isFloatSpNoRound, DimenCache.CalcType.FIT, mQua, Inverter.DEFAULT,
        isSuppressError, valueType, clampMax
    )
    return rememberFitSp(
        key, spRememberStamp(layoutRememberStamp(count, ctx), tDensity), ctx, tDensity,
        number, count, mQua, Inverter.DEFAULT,
        isScale, isFloatSpNoRound, isSuppressError,
        clampMax, isTargetOri, this
    )
}

/** 方向一致时按 [wValue] 适配，否则直接返回接收者的原始 px 值。 */
@Composable
fun TextUnit.fthspRotatePlainPx(
    wValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isScale: Boolean = true,
    isFloatSpNoRound: Boolean = false,
    isSuppressError: Boolean = false,
    clampMax: Float? = null
): Float {
    // Same as fthspRotatePlain but with SP_PX value types. The receiver is converted to px before
    // the call, so it must be an sp TextUnit.
    val count = LocalConfiguration.current
    val ctx = LocalContext.current
    val tDensity = LocalDensity.current
    val isTargetOri = when (orientation) {
        Orientation.LANDSCAPE -> count.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> count.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val number = wValue.toFloat()
    val mQua = qualifier
    val valueType = if (isScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = count.orientation == Configuration.ORIENTATION_LANDSCAPE

    val key = DimenCache.buildKey(
        number, isLandscape, isFloatSpNoRound, DimenCache.CalcType.FIT, mQua, Inverter.DEFAULT,
        isSuppressError, valueType, clampMax
    )
    return rememberFitSpPx(
        key, spRememberStamp(layoutRememberStamp(count, ctx), tDensity), ctx, tDensity,
        number, count, mQua, Inverter.DEFAULT,
        isScale, isFloatSpNoRound, isSuppressError,
        clampMax, isTargetOri, with(tDensity) { this@fthspRotatePlainPx.toPx() }
    )
}

/**
 * 当前UI模式是[type]时使用[number]，否则使用原始sp值，按FIT方式计算适配后的sp
 * @param number 当前UI模式是[type]时使用的值
 * @param type 判断的UI模式
 * @param qualifier 基础限定符[DpQualifier]，为空时使用[DpQualifier.SMALL_WIDTH]
 * @param withScale 是否受系统字体影响
 *
 * 注意：
 * 该方法调用[getCurrentUiModeType]。
 *
 * @return sp值
 */
@Composable
fun TextUnit.ftsspMode(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepRatio: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null
): TextUnit {
    // valueNotAble is true when getCurrentUiModeType() equals type, and that is when number
    // replaces the receiver's value. A null qualifier becomes SMALL_WIDTH in both branches.
    // Example: 14.sp.ftsspMode(18, type) fits 18f in the matching mode and 14f otherwise.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueNotAble = getCurrentUiModeType() == type
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val finalFloat = if (valueNotAble) number.toFloat() else value
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val calcType = DimenCache.CalcType.FIT
    val inverter = Inverter.DEFAULT

    // 屏幕方向参与缓存键，方向变化后重新计算
    val cacheKey = DimenCache.buildKey(
        baseValue = finalFloat,
        isLandscape = (config.orientation == Configuration.ORIENTATION_LANDSCAPE),
        ignoreMultiWindows = keepRatio,
        calcType = calcType,
        qualifier = finalQualifier,
        inverter = inverter,
        applyAspectRatio = clamp,
        valueType = valueType,
        customSensitivityK = extra
    )
    // Named arguments fix the mapping between call and key. keepRatio fills strict here and
    // ignoreMultiWindows in the key. clamp fills clamp and applyAspectRatio. extra fills extra and
    // customSensitivityK.
    val result = rememberFitSp(
        cacheKey = cacheKey,
        stamp = spRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        value = finalFloat,
        withScale = withScale,
        strict = keepRatio,
        clamp = clamp,
        extra = extra,
        configuration = config,
        qualifier = finalQualifier,
        inverter = inverter
    )

    return result
}

/**
 * 当前UI模式是[type]时使用[number]，否则使用原始sp值，按FIT方式计算适配后的像素值
 * @param number 当前UI模式是[type]时使用的值
 * @param type 判断的UI模式
 * @param qualifier 基础限定符[DpQualifier]，为空时使用[DpQualifier.SMALL_WIDTH]
 * @param withScale 是否受系统字体影响
 *
 * 注意：
 * 该方法调用[getCurrentUiModeType]。
 *
 * @return px值
 */
@Composable
fun TextUnit.ftsspModePx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepRatio: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null
): Float {
    // Px twin of ftsspMode: same selection and SMALL_WIDTH default, but with SP_PX value types and
    // rememberFitSpPx, and the key filled through the same named slots.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueNotAble = getCurrentUiModeType() == type
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val finalFloat = if (valueNotAble) number.toFloat() else value
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val calcType = DimenCache.CalcType.FIT
    val inverter = Inverter.DEFAULT

    // 屏幕方向参与缓存键，方向变化后重新计算
    val cacheKey = DimenCache.buildKey(
        baseValue = finalFloat,
        isLandscape = (config.orientation == Configuration.ORIENTATION_LANDSCAPE),
        ignoreMultiWindows = keepRatio,
        calcType = calcType,
        qualifier = finalQualifier,
        inverter = inverter,
        applyAspectRatio = clamp,
        valueType = valueType,
        customSensitivityK = extra
    )
    val result = rememberFitSpPx(
        cacheKey = cacheKey,
        stamp = spRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        value = finalFloat,
        withScale = withScale,
        strict = keepRatio,
        clamp = clamp,
        extra = extra,
        configuration = config,
        qualifier = finalQualifier,
        inverter = inverter
    )

    return result
}

/**
 * 按FIT方式计算[number]适配后的sp，当前UI模式是否为[type]与原始sp值一并交给计算
 * @param number 参与计算的值
 * @param type 判断的UI模式
 * @param qualifier 基础限定符[DpQualifier]，为空时使用[DpQualifier.SMALL_WIDTH]
 * @param withScale 是否受系统字体影响
 *
 * 注意：
 * 该方法调用[getCurrentUiModeType]。
 *
 * @return sp值
 */
@Composable
fun TextUnit.ftsspModePlain(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepRatio: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null
): TextUnit {
    // The fitted value is always number, and valueNotAble and the receiver are passed as use and
    // plainValue. The key covers number and the settings only, not the mode match.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueNotAble = getCurrentUiModeType() == type
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    // Example: 14.sp.ftsspModePlain(18, type) keys and fits 18f whether or not the mode matches;
    // use is true only in the matching mode.
    val finalFloat = number.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val calcType = DimenCache.CalcType.FIT
    val inverter = Inverter.DEFAULT

    // 屏幕方向参与缓存键，方向变化后重新计算
    val cacheKey = DimenCache.buildKey(
        baseValue = finalFloat,
        isLandscape = (config.orientation == Configuration.ORIENTATION_LANDSCAPE),
        ignoreMultiWindows = keepRatio,
        calcType = calcType,
        qualifier = finalQualifier,
        inverter = inverter,
        applyAspectRatio = clamp,
        valueType = valueType,
        customSensitivityK = extra
    )
    val result = rememberFitSp(
        cacheKey = cacheKey,
        stamp = spRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        value = finalFloat,
        withScale = withScale,
        strict = keepRatio,
        clamp = clamp,
        extra = extra,
        configuration = config,
        qualifier = finalQualifier,
        inverter = inverter,
        use = valueNotAble,
        plainValue = this
    )

    return result
}

/**
 * 按FIT方式计算[number]适配后的像素值，当前UI模式是否为[type]与原始sp换算的像素值一并交给计算
 * @param number 参与计算的值
 * @param type 判断的UI模式
 * @param qualifier 基础限定符[DpQualifier]，为空时使用[DpQualifier.SMALL_WIDTH]
 * @param withScale 是否受系统字体影响
 *
 * 注意：
 * 该方法调用[getCurrentUiModeType]。
 *
 * @return px值
 */
@Composable
fun TextUnit.ftsspModePlainPx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepRatio: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null
): Float {
    // Same as ftsspModePlain, but plainValue is the receiver in px at the current density,
    // computed before the call on every composition.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueNotAble = getCurrentUiModeType() == type
    val finalQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val finalFloat = number.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val calcType = DimenCache.CalcType.FIT
    val inverter = Inverter.DEFAULT

    // 屏幕方向参与缓存键，方向变化后重新计算
    val cacheKey = DimenCache.buildKey(
        baseValue = finalFloat,
        isLandscape = (config.orientation == Configuration.ORIENTATION_LANDSCAPE),
        ignoreMultiWindows = keepRatio,
        calcType = calcType,
        qualifier = finalQualifier,
        inverter = inverter,
        applyAspectRatio = clamp,
        valueType = valueType,
        customSensitivityK = extra
    )
    val result = rememberFitSpPx(
        cacheKey = cacheKey,
        stamp = spRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        value = finalFloat,
        withScale = withScale,
        strict = keepRatio,
        clamp = clamp,
        extra = extra,
        configuration = config,
        qualifier = finalQualifier,
        inverter = inverter,
        use = valueNotAble,
        plainValue = with(density) { this@ftsspModePlainPx.toPx() }
    )

    return result
}

/**
 * 当前UI模式是[type]时使用[sh]，否则使用接收者的值并固定使用[DpQualifier.HEIGHT]，按FIT方式计算适配后的像素值
 * @param sh 当前UI模式是[type]时使用的值
 * @param type 判断的UI模式
 * @param qualifier 基础限定符[DpQualifier]，仅在当前UI模式是[type]时生效，为空时使用[DpQualifier.HEIGHT]
 * @param withScale 是否受系统字体影响
 *
 * 注意：
 * 该方法调用[getCurrentUiModeType]。
 *
 * @return px值
 */
@Composable
fun Number.fthspModePx(
    sh: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepRatio: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null
): Float {
    // The receiver and sh are plain numbers. In the matching mode, sh is fitted against qualifier,
    // or HEIGHT when it is null. In any other mode the receiver is fitted against HEIGHT, even if
    // a qualifier was passed.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueNotAble = getCurrentUiModeType() == type
    // Example: 12.fthspModePx(16, type, qualifier = WIDTH) fits 16 with WIDTH in the matching mode
    // and 12 with HEIGHT in any other.
    val finalQualifier = if (valueNotAble) (qualifier ?: DpQualifier.HEIGHT) else DpQualifier.HEIGHT
    val finalFloat = if (valueNotAble) sh.toFloat() else this.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val calcType = DimenCache.CalcType.FIT
    val inverter = Inverter.DEFAULT

    // 屏幕方向参与缓存键，方向变化后重新计算
    val cacheKey = DimenCache.buildKey(
        baseValue = finalFloat,
        isLandscape = (config.orientation == Configuration.ORIENTATION_LANDSCAPE),
        ignoreMultiWindows = keepRatio,
        calcType = calcType,
        qualifier = finalQualifier,
        inverter = inverter,
        applyAspectRatio = clamp,
        valueType = valueType,
        customSensitivityK = extra
    )
    val result = rememberFitSpPx(
        cacheKey = cacheKey,
        stamp = spRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        value = finalFloat,
        withScale = withScale,
        strict = keepRatio,
        clamp = clamp,
        extra = extra,
        configuration = config,
        qualifier = finalQualifier,
        inverter = inverter
    )

    return result
}

/**
 * 当前UI模式是[type]时使用[sw]，否则使用原始sp值，按FIT方式计算适配后的sp
 * @param sw 当前UI模式是[type]时使用的值
 * @param type 判断的UI模式
 * @param qualifier 基础限定符[DpQualifier]，为空时使用[DpQualifier.HEIGHT]
 * @param withScale 是否受系统字体影响
 *
 * 注意：
 * 该方法调用[getCurrentUiModeType]。
 *
 * @return sp值
 */
@Composable
fun TextUnit.fthspMode(
    sw: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepRatio: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueNotAble = getCurrentUiModeType() == type
    // Both branches of the inner if give HEIGHT, so finalQualifier is qualifier when given and
    // HEIGHT otherwise, whatever the mode.
    val finalQualifier = qualifier ?: if (valueNotAble) DpQualifier.HEIGHT else DpQualifier.HEIGHT
    // sw replaces the receiver's number only in the matching mode. The value type comes from
    // withScale, with SP_WITH_SCALE or SP_NO_SCALE for this sp result.
    val finalFloat = if (valueNotAble) sw.toFloat() else value
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val calcType = DimenCache.CalcType.FIT
    val inverter = Inverter.DEFAULT

    // 屏幕方向参与缓存键，方向变化后重新计算
    val cacheKey = DimenCache.buildKey(
        baseValue = finalFloat,
        isLandscape = (config.orientation == Configuration.ORIENTATION_LANDSCAPE),
        ignoreMultiWindows = keepRatio,
        calcType = calcType,
        qualifier = finalQualifier,
        inverter = inverter,
        applyAspectRatio = clamp,
        valueType = valueType,
        customSensitivityK = extra
    )
    val result = rememberFitSp(
        cacheKey = cacheKey,
        stamp = spRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        value = finalFloat,
        withScale = withScale,
        strict = keepRatio,
        clamp = clamp,
        extra = extra,
        configuration = config,
        qualifier = finalQualifier,
        inverter = inverter
    )

    return result
}

/**
 * 当前UI模式是[type]时使用[number]，否则使用原始sp值，按FIT方式计算适配后的像素值
 * @param number 当前UI模式是[type]时使用的值
 * @param type 判断的UI模式
 * @param qualifier 基础限定符[DpQualifier]，为空时使用[DpQualifier.HEIGHT]
 * @param withScale 是否受系统字体影响
 *
 * 注意：
 * 该方法调用[getCurrentUiModeType]。
 *
 * @return px值
 */
@Composable
fun TextUnit.fthspModePx(
    number: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepRatio: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null
): Float {
    // Px counterpart of fthspMode: number in the matching mode, the receiver's value otherwise,
    // keyed and fitted against qualifier or HEIGHT.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueNotAble = getCurrentUiModeType() == type
    val finalQualifier = qualifier ?: DpQualifier.HEIGHT
    val finalFloat = if (valueNotAble) number.toFloat() else value
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val calcType = DimenCache.CalcType.FIT
    val inverter = Inverter.DEFAULT

    // 屏幕方向参与缓存键，方向变化后重新计算
    val cacheKey = DimenCache.buildKey(
        baseValue = finalFloat,
        isLandscape = (config.orientation == Configuration.ORIENTATION_LANDSCAPE),
        ignoreMultiWindows = keepRatio,
        calcType = calcType,
        qualifier = finalQualifier,
        inverter = inverter,
        applyAspectRatio = clamp,
        valueType = valueType,
        customSensitivityK = extra
    )
    val result = rememberFitSpPx(
        cacheKey = cacheKey,
        stamp = spRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        value = finalFloat,
        withScale = withScale,
        strict = keepRatio,
        clamp = clamp,
        extra = extra,
        configuration = config,
        qualifier = finalQualifier,
        inverter = inverter
    )

    return result
}

/**
 * 默认以 [DpQualifier.HEIGHT] 折算 [value] 的 sp；接收者为源尺寸，连同当前 UI 模式是否为 [uiModeType] 一并交给 [rememberFitSp]。
 */
@Composable
fun TextUnit.fthspModePlain(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixHeight: Boolean = false,
    plusOne: Boolean = false,
    floatOverride: Float? = null,
): TextUnit {
    // isContrast holds the mode match. After the named arguments up to withScale, the positional
    // fixHeight, plusOne and floatOverride land in the strict, clamp and extra slots, followed by
    // isContrast and the receiver in use and plainValue.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isContrast = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.HEIGHT
    val targetValue = value.toFloat()
    val valueType =
        if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // In the key, fixHeight fills ignoreMultiWindows, plusOne fills applyAspectRatio and
    // floatOverride fills customSensitivityK. value is keyed whatever the mode.
    val key = DimenCache.buildKey(
        targetValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        fixHeight,
        DimenCache.CalcType.FIT,
        finalQualifier,
        Inverter.DEFAULT,
        plusOne,
        valueType,
        floatOverride
    )
    return rememberFitSp(
        key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = targetValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        fixHeight,
        plusOne,
        floatOverride,
        isContrast,
        this,
    )
}

/**
 * 与 [fthspModePlain] 相同，但返回 px（[Float]），不包一层 [TextUnit]；源尺寸按当前 [androidx.compose.ui.unit.Density] 转成 px。
 */
@Composable
fun TextUnit.fthspModePlainPx(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixHeight: Boolean = false,
    plusOne: Boolean = false,
    floatOverride: Float? = null,
): Float {
    // Mirrors fthspModePlain with SP_PX value types. The receiver's px is computed on each call
    // before rememberFitSpPx is entered.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isContrast = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.HEIGHT
    val targetSpValue = value.toFloat()
    val valueType =
        if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(
        targetSpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        fixHeight,
        DimenCache.CalcType.FIT,
        finalQualifier,
        Inverter.DEFAULT,
        plusOne,
        valueType,
        floatOverride
    )
    return rememberFitSpPx(
        key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = targetSpValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        fixHeight,
        plusOne,
        floatOverride,
        isContrast,
        with(density) { this@fthspModePlainPx.toPx() },
    )
}

/**
 * 默认以 [DpQualifier.WIDTH] 折算 sp；传 [qualifier] 可改成按 HEIGHT 等。
 */
@Composable
fun TextUnit.ftwspModePlain(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixHeight: Boolean = false,
    plusOne: Boolean = false,
    floatOverride: Float? = null,
): TextUnit {
    // Same as fthspModePlain, except that a null qualifier becomes WIDTH. The fitted number is
    // value in both modes, with isContrast and the receiver passed alongside.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isContrast = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    val targetValue = value.toFloat()
    val valueType =
        if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(
        targetValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        fixHeight,
        DimenCache.CalcType.FIT,
        finalQualifier,
        Inverter.DEFAULT,
        plusOne,
        valueType,
        floatOverride
    )
    return rememberFitSp(
        key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = targetValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        fixHeight,
        plusOne,
        floatOverride,
        isContrast,
        this,
    )
}

/**
 * 与 [ftwspModePlain] 相同，但返回 px（[Float]）。
 */
@Composable
fun TextUnit.ftwspModePlainPx(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixHeight: Boolean = false,
    plusOne: Boolean = false,
    floatOverride: Float? = null,
): Float {
    // Px form of ftwspModePlain: value fitted against qualifier or WIDTH, with the mode match and
    // the receiver's px passed last.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isContrast = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    val targetSpValue = value.toFloat()
    val valueType =
        if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(
        targetSpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        fixHeight,
        DimenCache.CalcType.FIT,
        finalQualifier,
        Inverter.DEFAULT,
        plusOne,
        valueType,
        floatOverride
    )
    return rememberFitSpPx(
        key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = targetSpValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        fixHeight,
        plusOne,
        floatOverride,
        isContrast,
        with(density) { this@ftwspModePlainPx.toPx() },
    )
}

/**
 * 当前 UI 模式为 [uiModeType] 时按 [value] 折算，否则按接收者折算且固定用 [DpQualifier.WIDTH]；返回 px。
 */
@Composable
fun Number.ftwspModePx(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixHeight: Boolean = false,
    plusOne: Boolean = false,
    floatOverride: Float? = null,
): Float {
    // Both the number and the qualifier depend on the mode: value with qualifier (or WIDTH) in the
    // matching mode, the receiver with WIDTH otherwise. No plain value is passed, so the call ends
    // at floatOverride.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isContrast = getCurrentUiModeType() == uiModeType
    val targetSpValue = if (isContrast) value.toFloat() else this.toFloat()
    // Reads as if (isContrast) (qualifier ?: WIDTH) else WIDTH, because the elvis expression forms
    // the whole then-branch.
    val finalQualifier = if (isContrast) qualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val valueType =
        if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(
        targetSpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        fixHeight,
        DimenCache.CalcType.FIT,
        finalQualifier,
        Inverter.DEFAULT,
        plusOne,
        valueType,
        floatOverride
    )
    return rememberFitSpPx(
        key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = targetSpValue,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        fixHeight,
        plusOne,
        floatOverride,
    )
}

/**
 * 当前 UI 模式为 [uiModeType] 时按 [value] 折算，否则按接收者的 sp 数值折算；默认以 [DpQualifier.WIDTH] 折算 sp。
 */
@Composable
fun TextUnit.ftwspMode(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixHeight: Boolean = false,
    plusOne: Boolean = false,
    floatOverride: Float? = null,
): TextUnit {
    // The receiver's number or value is fitted, and qualifier or WIDTH applies in both modes.
    // Example: 14.sp.ftwspMode(18, type) fits 18f against WIDTH in the matching mode and 14f
    // otherwise.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isContrast = getCurrentUiModeType() == uiModeType
    val currentFloat = if (isContrast) value.toFloat() else this.value
    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    val valueType =
        if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(
        currentFloat,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        fixHeight,
        DimenCache.CalcType.FIT,
        finalQualifier,
        Inverter.DEFAULT,
        plusOne,
        valueType,
        floatOverride,
    )
    return rememberFitSp(
        key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = currentFloat,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        fixHeight,
        plusOne,
        floatOverride,
    )
}

/** 与 [ftwspMode] 相同，但返回 px（[Float]）。 */
@Composable
fun TextUnit.ftwspModePx(
    value: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixHeight: Boolean = false,
    plusOne: Boolean = false,
    floatOverride: Float? = null,
): Float {
    // Px form of ftwspMode, with the same number choice and a WIDTH default, through SP_PX value
    // types.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isContrast = getCurrentUiModeType() == uiModeType
    val currentFloat = if (isContrast) value.toFloat() else this.value
    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    val valueType =
        if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(
        currentFloat,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        fixHeight,
        DimenCache.CalcType.FIT,
        finalQualifier,
        Inverter.DEFAULT,
        plusOne,
        valueType,
        floatOverride,
    )
    return rememberFitSpPx(
        key,
        stamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = currentFloat,
        configuration = configuration,
        qualifier = finalQualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        fixHeight,
        plusOne,
        floatOverride,
    )
}

// Composable functions that resolve a scalable text size from the current
// configuration, in both scaled and pixel forms.

@Composable
fun Number.ftsspQualifier(
    otherSp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    thresholdQualifier: DpQualifier? = null,
    allowScale: Boolean = true,
    inverseFix: Boolean = false,
    isSideEffect: Boolean = false,
    baseDp: Float? = null
): TextUnit {
    // The local valueAsSp is the current value of qualifier, not a size, and it is compared with
    // threshold inclusively. At or above threshold, otherSp is fitted with thresholdQualifier if
    // given. Below it, the receiver is fitted against SMALL_WIDTH.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueAsSp = getQualifierValue(qualifier, config).toFloat()
    val useDp = valueAsSp >= threshold.toFloat()
    val baseValue = if (useDp) otherSp.toFloat() else toFloat()
    // Example: threshold 600 and a qualifier value of 720 fit otherSp with thresholdQualifier, or
    // SMALL_WIDTH if that is null. At 540 the receiver is fitted with SMALL_WIDTH even when
    // thresholdQualifier is set.
    val finalQualifier = if (useDp && thresholdQualifier != null) thresholdQualifier else DpQualifier.SMALL_WIDTH
    val valueType = if (allowScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // Positional key inputs: inverseFix goes to ignoreMultiWindows, isSideEffect to
    // applyAspectRatio and baseDp to customSensitivityK. In rememberFitSp they fill strict, clamp
    // and extra.
    val key = DimenCache.buildKey(baseValue, config.orientation == Configuration.ORIENTATION_LANDSCAPE, inverseFix, DimenCache.CalcType.FIT, finalQualifier, Inverter.DEFAULT, isSideEffect, valueType, baseDp)
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)

    return rememberFitSp(key, stamp, context, density, baseValue, config, finalQualifier, Inverter.DEFAULT, allowScale, inverseFix, isSideEffect, baseDp)
}

@Composable
fun Number.ftsspQualifierPx(
    otherSp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    thresholdQualifier: DpQualifier? = null,
    allowScale: Boolean = true,
    inverseFix: Boolean = false,
    isSideEffect: Boolean = false,
    baseDp: Float? = null
): Float {
    // Px form of Number.ftsspQualifier, with the same threshold choice and the same rule that
    // thresholdQualifier applies only at or above threshold.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueAsSp = getQualifierValue(qualifier, config)
    val useDp = valueAsSp >= threshold.toFloat()
    val baseValue = if (useDp) otherSp.toFloat() else toFloat()
    val finalQualifier = if (useDp && thresholdQualifier != null) thresholdQualifier else DpQualifier.SMALL_WIDTH

    val valueType = if (allowScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(baseValue, config.orientation == Configuration.ORIENTATION_LANDSCAPE, inverseFix, DimenCache.CalcType.FIT, finalQualifier, Inverter.DEFAULT, isSideEffect, valueType, baseDp)
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)

    return rememberFitSpPx(key, stamp, context, density, baseValue, config, finalQualifier, Inverter.DEFAULT, allowScale, inverseFix, isSideEffect, baseDp)
}

@Composable
fun TextUnit.ftsspQualifier(
    otherSp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    thresholdQualifier: DpQualifier? = null,
    allowScale: Boolean = true,
    inverseFix: Boolean = false,
    isSideEffect: Boolean = false,
    baseDp: Float? = null
): TextUnit {
    // Here thresholdQualifier, or SMALL_WIDTH, is used for both outcomes, unlike the Number
    // overload, where it applies only at or above threshold.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueAsSp = getQualifierValue(qualifier, config)
    val useDp = valueAsSp >= threshold.toFloat()
    val baseValue = if (useDp) otherSp.toFloat() else value
    val finalQualifier = thresholdQualifier ?: DpQualifier.SMALL_WIDTH

    val valueType = if (allowScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(baseValue, config.orientation == Configuration.ORIENTATION_LANDSCAPE, inverseFix, DimenCache.CalcType.FIT, finalQualifier, Inverter.DEFAULT, isSideEffect, valueType, baseDp)
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)

    return rememberFitSp(key, stamp, context, density, baseValue, config, finalQualifier, Inverter.DEFAULT, allowScale, inverseFix, isSideEffect, baseDp)
}

@Composable
fun TextUnit.ftsspQualifierPx(
    otherSp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    thresholdQualifier: DpQualifier? = null,
    allowScale: Boolean = true,
    inverseFix: Boolean = false,
    isSideEffect: Boolean = false,
    baseDp: Float? = null
): Float {
    // Px form of TextUnit.ftsspQualifier: otherSp or the receiver's value, fitted against
    // thresholdQualifier or SMALL_WIDTH.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val valueAsSp = getQualifierValue(qualifier, config)
    val useDp = valueAsSp >= threshold.toFloat()
    val baseValue = if (useDp) otherSp.toFloat() else value
    val finalQualifier = thresholdQualifier ?: DpQualifier.SMALL_WIDTH

    val valueType = if (allowScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(baseValue, config.orientation == Configuration.ORIENTATION_LANDSCAPE, inverseFix, DimenCache.CalcType.FIT, finalQualifier, Inverter.DEFAULT, isSideEffect, valueType, baseDp)
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)

    return rememberFitSpPx(key, stamp, context, density, baseValue, config, finalQualifier, Inverter.DEFAULT, allowScale, inverseFix, isSideEffect, baseDp)
}

@Composable
fun TextUnit.ftsspQualifierPlain(
    sw360DpFontSp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    thresholdQualifier: DpQualifier? = null,
    allowScale: Boolean = true,
    inverseFix: Boolean = false,
    isSideEffect: Boolean = false,
    baseDp: Float? = null
): TextUnit {
    // Key and fitted number both come from sw360DpFontSp, and thresholdQualifier or SMALL_WIDTH
    // applies regardless of useDp. useDp and the receiver are the last two arguments.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val cfgQualifierValue = getQualifierValue(qualifier, config)
    val useDp = cfgQualifierValue >= threshold.toFloat()
    val finalQualifier = thresholdQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (allowScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(sw360DpFontSp.toFloat(), config.orientation == Configuration.ORIENTATION_LANDSCAPE, inverseFix, DimenCache.CalcType.FIT, finalQualifier, Inverter.DEFAULT, isSideEffect, valueType, baseDp)
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)

    // The receiver is handed over as the value to use when the threshold is not reached
    return rememberFitSp(key, stamp, context, density, sw360DpFontSp.toFloat(), config, finalQualifier, Inverter.DEFAULT, allowScale, inverseFix, isSideEffect, baseDp, useDp, this)
}

@Composable
fun TextUnit.ftsspQualifierPlainPx(
    sw360DpFontSp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    thresholdQualifier: DpQualifier? = null,
    allowScale: Boolean = true,
    inverseFix: Boolean = false,
    isSideEffect: Boolean = false,
    baseDp: Float? = null
): Float {
    // Px form of ftsspQualifierPlain. The receiver is converted with the density for the final
    // plainValue argument.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val cfgQualifierValue = getQualifierValue(qualifier, config)
    val useDp = cfgQualifierValue >= threshold.toFloat()
    val finalQualifier = thresholdQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (allowScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(sw360DpFontSp.toFloat(), config.orientation == Configuration.ORIENTATION_LANDSCAPE, inverseFix, DimenCache.CalcType.FIT, finalQualifier, Inverter.DEFAULT, isSideEffect, valueType, baseDp)
    val stamp = spRememberStamp(layoutRememberStamp(config, context), density)

    return rememberFitSpPx(key, stamp, context, density, sw360DpFontSp.toFloat(), config, finalQualifier, Inverter.DEFAULT, allowScale, inverseFix, isSideEffect, baseDp, useDp, with(density) { this@ftsspQualifierPlainPx.toPx() })
}

/**
 * sp 双参数自适应
 * [qualifier1] 的当前值 >= [condition2] 时取 baseSize2，否则取 baseSize1
 * 满足条件且指定了 [qualifier2] 时按 [qualifier2] 计算，否则取 H
 */
@Composable
fun fthspQualifier(
    baseSize1: Number,
    baseSize2: Number,
    qualifier1: DpQualifier,
    condition2: Number,
    qualifier2: DpQualifier? = null,
    scale: Boolean = true,
    extraCache: Boolean = false,
    isRem: Boolean = false,
    padding: Float? = null
): TextUnit {
    // Example: baseSize1 14, baseSize2 18, condition2 600. A qualifier1 value of 600 or more fits
    // 18 against qualifier2, or HEIGHT if qualifier2 is null. Below 600 it fits 14 against HEIGHT.
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val currentValue = getQualifierValue(qualifier1, config)
    val isLarge = currentValue >= condition2.toFloat()

    val baseSize = if (isLarge) baseSize2.toFloat() else baseSize1.toFloat()
    val lengthQualifier =
        if (isLarge && qualifier2 != null) qualifier2 else DpQualifier.HEIGHT

    val valueType = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // extraCache fills ignoreMultiWindows, isRem fills applyAspectRatio and padding fills
    // customSensitivityK. The same three go to rememberFitSp's strict, clamp and extra slots.
    val key = DimenCache.buildKey(baseSize, config.orientation == Configuration.ORIENTATION_LANDSCAPE, extraCache, DimenCache.CalcType.FIT, lengthQualifier, Inverter.DEFAULT, isRem, valueType, padding)
    val version = spRememberStamp(layoutRememberStamp(config, ctx), density)

    val sp = rememberFitSp(key, version, ctx, density,
        baseSize, config, lengthQualifier, Inverter.DEFAULT,
        scale, extraCache, isRem, padding)

    return sp
}

/**
 * spPx 双参数自适应（返回px Float）
 * [qualifier1] 的当前值 >= [condition2] 时取 baseSize2，否则取 baseSize1
 * 满足条件且指定了 [qualifier2] 时按 [qualifier2] 计算，否则取 H
 */
@Composable
fun fthspQualifierPx(
    baseSize1: Number,
    baseSize2: Number,
    qualifier1: DpQualifier,
    condition2: Number,
    qualifier2: DpQualifier? = null,
    scale: Boolean = true,
    extraCache: Boolean = false,
    isRem: Boolean = false,
    padding: Float? = null
): Float {
    // Px form of the two-number fthspQualifier, with the same inclusive test and HEIGHT fallback.
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val currentValue = getQualifierValue(qualifier1, config)
    val isLarge = currentValue >= condition2.toFloat()

    val baseSize = if (isLarge) baseSize2.toFloat() else baseSize1.toFloat()
    val lengthQualifier =
        if (isLarge && qualifier2 != null) qualifier2 else DpQualifier.HEIGHT

    val valueType = if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(baseSize, config.orientation == Configuration.ORIENTATION_LANDSCAPE, extraCache, DimenCache.CalcType.FIT, lengthQualifier, Inverter.DEFAULT, isRem, valueType, padding)
    val version = spRememberStamp(layoutRememberStamp(config, ctx), density)

    return rememberFitSpPx(key, version, ctx, density,
        baseSize, config, lengthQualifier, Inverter.DEFAULT,
        scale, extraCache, isRem, padding)
}

/**
 * sp 混合参数自适应：sp + 数字
 * [qualifier1] 的当前值 >= [condition2] 时取 [baseSizeNumber]，否则取 TextUnit 原值
 * 长度按 [qualifier2] 计算，未指定时取 H
 */
@Composable
fun fthspQualifier(
    baseSizeSp: TextUnit,
    baseSizeNumber: Number,
    qualifier1: DpQualifier,
    condition2: Number,
    qualifier2: DpQualifier? = null,
    scale: Boolean = true,
    extraCache: Boolean = false,
    isRem: Boolean = false,
    padding: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val currentQualifierValue = getQualifierValue(qualifier1, config)
    val isLarge = currentQualifierValue >= condition2.toFloat()

    // 大屏取 baseSizeNumber，小屏取 TextUnit 原值
    val baseSize = if (isLarge) baseSizeNumber.toFloat() else baseSizeSp.value
    // 未指定 qualifier2 时用 HEIGHT
    val lengthQualifier = qualifier2 ?: DpQualifier.HEIGHT

    // qualifier2 or HEIGHT applies in both branches; only the number changes. Example: baseSizeSp
    // 14.sp, baseSizeNumber 18, condition2 600. At a qualifier1 value of 600 the key and fit use
    // 18f; at 599 they use 14f.
    val valueType = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(baseSize, config.orientation == Configuration.ORIENTATION_LANDSCAPE, extraCache, DimenCache.CalcType.FIT, lengthQualifier, Inverter.DEFAULT, isRem, valueType, padding)
    val version = spRememberStamp(layoutRememberStamp(config, ctx), density)

    return rememberFitSp(key, version, ctx, density,
        baseSize, config, lengthQualifier, Inverter.DEFAULT,
        scale, extraCache, isRem, padding)
}

/**
 * spPx 混合参数自适应：sp + 数字（返回 px Float）
 */
@Composable
fun fthspQualifierPx(
    baseSizeSp: TextUnit,
    baseSizeNumber: Number,
    qualifier1: DpQualifier,
    condition2: Number,
    qualifier2: DpQualifier? = null,
    scale: Boolean = true,
    extraCache: Boolean = false,
    isRem: Boolean = false,
    padding: Float? = null
): Float {
    // Px form of the mixed fthspQualifier: baseSizeNumber or the TextUnit's number, against
    // qualifier2 or HEIGHT.
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val currentQualifierValue = getQualifierValue(qualifier1, config)
    val isLarge = currentQualifierValue >= condition2.toFloat()

    val baseSize = if (isLarge) baseSizeNumber.toFloat() else baseSizeSp.value
    val lengthQualifier = qualifier2 ?: DpQualifier.HEIGHT

    val valueType = if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(baseSize, config.orientation == Configuration.ORIENTATION_LANDSCAPE, extraCache, DimenCache.CalcType.FIT, lengthQualifier, Inverter.DEFAULT, isRem, valueType, padding)
    val version = spRememberStamp(layoutRememberStamp(config, ctx), density)

    return rememberFitSpPx(key, version, ctx, density,
        baseSize, config, lengthQualifier, Inverter.DEFAULT,
        scale, extraCache, isRem, padding)
}

/**
 * sp 混合参数自适应：数字 + sp
 * 以 baseSizeNumber（Number）为基准，[qualifier] >= [threshold] 的判断结果与 TextUnit（sp）一并交给 rememberFitSp
 * 长度按 [qualifier2] 计算，未指定时取 H
 */
@Composable
fun fthspQualifierPlain(
    baseSizeSp: TextUnit,
    baseSizeNumber: Number,
    qualifier: DpQualifier,
    threshold: Number,
    qualifier2: DpQualifier? = null,
    scale: Boolean = true,
    extraCache: Boolean = false,
    isRem: Boolean = false,
    padding: Float? = null
): TextUnit {
    // The fitted and keyed number is always baseSizeNumber, and isLarge and baseSizeSp are passed
    // last. The threshold parameters here are named qualifier and threshold rather than qualifier1
    // and condition2.
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val conditionValue = getQualifierValue(qualifier, config)
    val isLarge = conditionValue >= threshold.toFloat()

    // 基准值取 baseSizeNumber
    val baseSize = baseSizeNumber.toFloat()
    // 未指定 qualifier2 时用 HEIGHT
    val lengthQualifier = qualifier2 ?: DpQualifier.HEIGHT

    val valueType = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(baseSize, config.orientation == Configuration.ORIENTATION_LANDSCAPE, extraCache, DimenCache.CalcType.FIT, lengthQualifier, Inverter.DEFAULT, isRem, valueType, padding)
    val version = spRememberStamp(layoutRememberStamp(config, ctx), density)

    return rememberFitSp(key, version, ctx, density,
        baseSize, config, lengthQualifier, Inverter.DEFAULT,
        scale, extraCache, isRem, padding, isLarge, baseSizeSp)
}

/**
 * spPx 混合参数自适应：数字 + sp（返回 px Float）
 */
@Composable
fun fthspQualifierPlainPx(
    baseSizeSp: TextUnit,
    baseSizeNumber: Number,
    qualifier: DpQualifier,
    threshold: Number,
    qualifier2: DpQualifier? = null,
    scale: Boolean = true,
    extraCache: Boolean = false,
    isRem: Boolean = false,
    padding: Float? = null
): Float {
    // baseSizeSp is converted with the density before the call, to serve as the plainValue
    // argument.
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val conditionValue = getQualifierValue(qualifier, config)
    val isLarge = conditionValue >= threshold.toFloat()

    val baseSize = baseSizeNumber.toFloat()
    val lengthQualifier = qualifier2 ?: DpQualifier.HEIGHT

    val valueType = if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val key = DimenCache.buildKey(baseSize, config.orientation == Configuration.ORIENTATION_LANDSCAPE, extraCache, DimenCache.CalcType.FIT, lengthQualifier, Inverter.DEFAULT, isRem, valueType, padding)
    val version = spRememberStamp(layoutRememberStamp(config, ctx), density)

    return rememberFitSpPx(key, version, ctx, density,
        baseSize, config, lengthQualifier, Inverter.DEFAULT,
        scale, extraCache, isRem, padding, isLarge, with(density) { baseSizeSp.toPx() })
}

/**
 * sp 双参数自适应（W 版本）
 * [qualifier1] 的当前值 >= [condition2] 时取 baseSize2，否则取 baseSize1
 * 满足条件且指定了 [qualifier2] 时按 [qualifier2] 计算，否则取 W
 */
@Composable
fun ftwspQualifier(
    baseSize1: Number,
    baseSize2: Number,
    qualifier1: DpQualifier,
    condition2: Number,
    qualifier2: DpQualifier? = null,
    scale: Boolean = true,
    extraCache: Boolean = false,
    isRem: Boolean = false,
    padding: Float? = null
): TextUnit {
    // Same as the two-number fthspQualifier, except that the fallback qualifier is WIDTH:
    // qualifier2 applies only when isLarge holds and qualifier2 is non-null.
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val currentValue = getQualifierValue(qualifier1, config)
    val isLarge = currentValue >= condition2.toFloat()

    val baseSize = if (isLarge) baseSize2.toFloat() else baseSize1.toFloat()
    val lengthQualifier =
        if (isLarge && qualifier2 != null) qualifier2 else DpQualifier.WIDTH

    val valueType = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val key = DimenCache.buildKey(baseSize, config.orientation == Configuration.ORIENTATION_LANDSCAPE, extraCache, DimenCache.CalcType.FIT, lengthQualifier, Inverter.DEFAULT, isRem, valueType, padding)
    val version = spRememberStamp(layoutRememberStamp(config, ctx), density)

    val sp = rememberFitSp(key, version, ctx, density,
        baseSize, config, lengthQualifier, Inverter.DEFAULT,
        scale, extraCache, isRem, padding)

    return sp
}

/**
 * Determine [condition], output the receiver or
 * [wideValue] after converting to px according to [basis].
 * - [withScale] is true, use user-set font scale (large font),
 * otherwise use system font scale.
 * - [roundTrip] is false, use "Direct Calculation",
 * true uses "Reverse Calculation".
 * - [clamp] is true, limit by min/max boundaries.
 * - [limit] is only used in "Direct Calculation" mode,
 * controls the length of results in specific environments.
 */
@Composable
fun Number.ftwspQualifierPx(
    wideValue: Number,
    qualifier: DpQualifier,
    condition: Number,
    basis: DpQualifier? = null,
    withScale: Boolean = true,
    roundTrip: Boolean = false,
    clamp: Boolean = false,
    limit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // scaleBasis is basis only when wideValue is chosen and basis is non-null; every other case
    // uses WIDTH. Example: condition 600 with a qualifier value of 800 fits wideValue against
    // basis, while at 400 it fits the receiver against WIDTH.
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val useWideValue = qualifierValue >= condition.toFloat()
    val autoScaledValue = if (useWideValue) wideValue.toFloat() else this.toFloat()
    val scaleBasis = if (!useWideValue || basis == null) DpQualifier.WIDTH else basis

    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.FIT
    val inverter = Inverter.DEFAULT

    // roundTrip feeds ignoreMultiWindows, clamp feeds applyAspectRatio and limit feeds
    // customSensitivityK. In rememberFitSpPx, roundTrip and limit are passed positionally into
    // strict and extra.
    val cacheKey = DimenCache.buildKey(
        autoScaledValue,
        isLandscape,
        roundTrip,
        calcType,
        scaleBasis,
        inverter,
        clamp,
        valueType,
        limit,
    )

    // The stamp is built in two steps here, the layout stamp first and then the sp stamp over it
    // with density. Other functions nest the same two calls in one expression.
    val layoutStamp = layoutRememberStamp(configuration, context)
    val rememberStamp = spRememberStamp(layoutStamp, density)

    return rememberFitSpPx(
        cacheKey = cacheKey,
        stamp = rememberStamp,
        context = context,
        density = density,
        value = autoScaledValue,
        configuration = configuration,
        scaleBasis,
        inverter = inverter,
        withScale = withScale,
        roundTrip,
        clamp = clamp,
        limit,
    )
}

/**
 * Determine [condition], output [narrowValue] or
 * original Sp value after scaling according to [basis].
 * - [withScale] is true, use user-set font scale (large font),
 * otherwise use system font scale.
 * - [roundTrip] is false, use "Direct Calculation",
 * true uses "Reverse Calculation".
 * - [clamp] is true, limit by min/max boundaries.
 * - [limit] is only used in "Direct Calculation" mode,
 * controls the length of results in specific environments.
 */
@Composable
fun TextUnit.ftwspQualifier(
    narrowValue: Number,
    qualifier: DpQualifier,
    condition: Number,
    basis: DpQualifier? = null,
    withScale: Boolean = true,
    roundTrip: Boolean = false,
    clamp: Boolean = false,
    limit: Float? = null,
): TextUnit {
    // basis, or WIDTH, applies in both outcomes; only the number switches between narrowValue and
    // the receiver's value.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qualifierValue = getQualifierValue(qualifier, configuration)
    val autoScaledValue =
        if (qualifierValue >= condition.toFloat()) narrowValue.toFloat() else this.value
    val scaleBasis = basis ?: DpQualifier.WIDTH

    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.FIT
    val inverter = Inverter.DEFAULT

    val cacheKey = DimenCache.buildKey(
        autoScaledValue,
        isLandscape,
        roundTrip,
        calcType,
        scaleBasis,
        inverter,
        clamp,
        valueType,
        limit,
    )

    val layoutStamp = layoutRememberStamp(configuration, context)
    val rememberStamp = spRememberStamp(layoutStamp, density)

    return rememberFitSp(
        cacheKey = cacheKey,
        stamp = rememberStamp,
        context = context,
        density = density,
        value = autoScaledValue,
        configuration = configuration,
        scaleBasis,
        inverter = inverter,
        withScale = withScale,
        roundTrip,
        clamp = clamp,
        limit,
    )
}

/**
 * Determine [condition], output [narrowValue] or
 * original Sp value after converting to px according to [basis].
 * - [withScale] is true, use user-set font scale (large font),
 * otherwise use system font scale.
 * - [roundTrip] is false, use "Direct Calculation",
 * true uses "Reverse Calculation".
 * - [clamp] is true, limit by min/max boundaries.
 * - [limit] is only used in "Direct Calculation" mode,
 * controls the length of results in specific environments.
 */
@Composable
fun TextUnit.ftwspQualifierPx(
    narrowValue: Number,
    qualifier: DpQualifier,
    condition: Number,
    basis: DpQualifier? = null,
    withScale: Boolean = true,
    roundTrip: Boolean = false,
    clamp: Boolean = false,
    limit: Float? = null,
): Float {
    // Px form of TextUnit.ftwspQualifier. The number comes from narrowValue at or above condition,
    // otherwise from the receiver's value.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qualifierValue = getQualifierValue(qualifier, configuration)
    val autoScaledValue =
        if (qualifierValue >= condition.toFloat()) narrowValue.toFloat() else this.value
    val scaleBasis = basis ?: DpQualifier.WIDTH

    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.FIT
    val inverter = Inverter.DEFAULT

    val cacheKey = DimenCache.buildKey(
        autoScaledValue,
        isLandscape,
        roundTrip,
        calcType,
        scaleBasis,
        inverter,
        clamp,
        valueType,
        limit,
    )

    val layoutStamp = layoutRememberStamp(configuration, context)
    val rememberStamp = spRememberStamp(layoutStamp, density)

    return rememberFitSpPx(
        cacheKey = cacheKey,
        stamp = rememberStamp,
        context = context,
        density = density,
        value = autoScaledValue,
        configuration = configuration,
        scaleBasis,
        inverter = inverter,
        withScale = withScale,
        roundTrip,
        clamp = clamp,
        limit,
    )
}

/**
 * Determine [condition], output fixed [narrowValue]
 * scaled according to [basis], or the receiver when [condition] is met.
 * - [withScale] is true, use user-set font scale (large font),
 * otherwise use system font scale.
 * - [roundTrip] is false, use "Direct Calculation",
 * true uses "Reverse Calculation".
 * - [clamp] is true, limit by min/max boundaries.
 * - [limit] is only used in "Direct Calculation" mode,
 * controls the length of results in specific environments.
 */
@Composable
fun TextUnit.ftwspQualifierPlain(
    narrowValue: Number,
    qualifier: DpQualifier,
    condition: Number,
    basis: DpQualifier? = null,
    withScale: Boolean = true,
    roundTrip: Boolean = false,
    clamp: Boolean = false,
    limit: Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // narrowValue is always fitted and keyed, while useNarrowValue and the receiver are the
    // trailing positional arguments. Example: condition 600 and a qualifier value of 600 make
    // useNarrowValue true.
    val useNarrowValue = getQualifierValue(qualifier, configuration) >= condition.toFloat()
    val fixedValue = narrowValue.toFloat()
    val scaleBasis = basis ?: DpQualifier.WIDTH

    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.FIT
    val inverter = Inverter.DEFAULT

    val cacheKey = DimenCache.buildKey(
        fixedValue,
        isLandscape,
        roundTrip,
        calcType,
        scaleBasis,
        inverter,
        clamp,
        valueType,
        limit,
    )

    val layoutStamp = layoutRememberStamp(configuration, context)
    val rememberStamp = spRememberStamp(layoutStamp, density)

    return rememberFitSp(
        cacheKey = cacheKey,
        stamp = rememberStamp,
        context = context,
        density = density,
        value = fixedValue,
        configuration = configuration,
        scaleBasis,
        inverter = inverter,
        withScale = withScale,
        roundTrip,
        clamp = clamp,
        limit,
        useNarrowValue,
        this,
    )
}

/**
 * Determine [condition], output fixed [narrowValue]
 * and convert to px according to [basis], or the receiver in px
 * when [condition] is met.
 * - [withScale] is true, use user-set font scale (large font),
 * otherwise use system font scale.
 * - [roundTrip] is false, use "Direct Calculation",
 * true uses "Reverse Calculation".
 * - [clamp] is true, limit by min/max boundaries.
 * - [limit] is only used in "Direct Calculation" mode,
 * controls the length of results in specific environments.
 */
@Composable
fun TextUnit.ftwspQualifierPlainPx(
    narrowValue: Number,
    qualifier: DpQualifier,
    condition: Number,
    basis: DpQualifier? = null,
    withScale: Boolean = true,
    roundTrip: Boolean = false,
    clamp: Boolean = false,
    limit: Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // Px form of ftwspQualifierPlain. The receiver's px is computed with the density and passed
    // after useNarrowValue.
    val useNarrowValue = getQualifierValue(qualifier, configuration) >= condition.toFloat()
    val fixedValue = narrowValue.toFloat()
    val scaleBasis = basis ?: DpQualifier.WIDTH

    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.FIT
    val inverter = Inverter.DEFAULT

    val cacheKey = DimenCache.buildKey(
        fixedValue,
        isLandscape,
        roundTrip,
        calcType,
        scaleBasis,
        inverter,
        clamp,
        valueType,
        limit,
    )

    val layoutStamp = layoutRememberStamp(configuration, context)
    val rememberStamp = spRememberStamp(layoutStamp, density)

    return rememberFitSpPx(
        cacheKey = cacheKey,
        stamp = rememberStamp,
        context = context,
        density = density,
        value = fixedValue,
        configuration = configuration,
        scaleBasis,
        inverter = inverter,
        withScale = withScale,
        roundTrip,
        clamp = clamp,
        limit,
        useNarrowValue,
        with(density) { this@ftwspQualifierPlainPx.toPx() },
    )
}

/**
 * Determine [uiModeType] and [condition], output the receiver or
 * [wideValue] after scaling according to [basis].
 * - [withScale] is true, use user-set font scale (large font),
 * otherwise use system font scale.
 * - [roundTrip] is false, use "Direct Calculation",
 * true uses "Reverse Calculation".
 * - [clamp] is true, limit by min/max boundaries.
 * - [limit] is only used in "Direct Calculation" mode,
 * controls the length of results in specific environments.
 */
@Composable
fun Number.ftsspScreen(
    wideValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    condition: Number,
    basis: DpQualifier? = null,
    withScale: Boolean = true,
    roundTrip: Boolean = false,
    clamp: Boolean = false,
    limit: Float? = null,
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // useWideValue needs both tests. Because && short-circuits, getQualifierValue is not called
    // when the UI mode differs. scaleBasis is basis only for wideValue with a non-null basis, and
    // SMALL_WIDTH otherwise.
    val useWideValue =
        getCurrentUiModeType() == uiModeType &&
                getQualifierValue(qualifier, configuration) >= condition.toFloat()
    // Example: 14.ftsspScreen(20, type, qualifier, 600) fits 20 when the mode equals type and the
    // qualifier value is at least 600. With the right mode but a value of 500, it fits 14 against
    // SMALL_WIDTH.
    val autoScaledValue = if (useWideValue) wideValue.toFloat() else this.toFloat()
    val scaleBasis = if (!useWideValue || basis == null) DpQualifier.SMALL_WIDTH else basis

    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.FIT
    val inverter = Inverter.DEFAULT

    val cacheKey = DimenCache.buildKey(
        autoScaledValue,
        isLandscape,
        roundTrip,
        calcType,
        scaleBasis,
        inverter,
        clamp,
        valueType,
        limit,
    )

    val layoutStamp = layoutRememberStamp(configuration, context)
    val rememberStamp = spRememberStamp(layoutStamp, density)

    return rememberFitSp(
        cacheKey = cacheKey,
        stamp = rememberStamp,
        context = context,
        density = density,
        value = autoScaledValue,
        configuration = configuration,
        scaleBasis,
        inverter = inverter,
        withScale = withScale,
        roundTrip,
        clamp = clamp,
        limit,
    )
}

// Composable helpers that pick a value by UI mode and screen qualifier, then remember
// a fitted sp or px size.

/**
 * Composable - 返回经屏幕适配计算后的px值(Float)，支持像素比对模式选择值
 *
 * 指定UI模式和qualifier对应的阈值，
 * - 屏幕校验成功 -> 使用 matchValue
 * - 校验失败 -> 使用 value
 *
 * @receiver value 原始值
 *
 * @param matchValue 校验成功时替换的原始值
 * @param uiMode 需要进行适配计算的UI模式
 * @param qualifier 筛选条件，满足时使用 matchValue，否则使用 value
 * @param threshold 阈值
 * @param fitQualifier 校验成功时用于缩放计算的百分比计算属性 (默认 SMALL_WIDTH)
 * @param withScale 是否计算字体缩放(默认true)
 * @param useCache 是否使用缓存(默认false)
 * @param inverted 是否取反
 *
 * 注意：本质为remember的封装
 * 注意：该扩展函数返回值可能带有字体缩放
 *
 * @return 计算后的px值
 */
@Composable
fun Number.ftsspScreenPx(
    matchValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    fitQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    inverted: Boolean = false,
    factor: Float? = null
): Float {
    // matchValue is used only when getCurrentUiModeType() equals uiMode and the qualifier value
    // reaches threshold. useCache goes into ignoreMultiWindows and strict, inverted into
    // applyAspectRatio and clamp, and factor into customSensitivityK and extra.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiModeType = getCurrentUiModeType()
    val useMatchValue =
        currentUiModeType == uiMode && (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    // Example: 14.ftsspScreenPx(18, mode, qualifier, 600, fitQualifier = WIDTH) fits 18 against
    // WIDTH when both tests pass, and 14 against SMALL_WIDTH otherwise.
    val text = if (useMatchValue) matchValue else this
    // This local shadows the qualifier parameter. The threshold test above read the parameter, but
    // every later use, in the key and in rememberFitSpPx, reads this fit qualifier.
    val qualifier = if (!useMatchValue || fitQualifier == null) DpQualifier.SMALL_WIDTH else fitQualifier
    val vt = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFitSpPx(
        DimenCache.buildKey(
            text.toFloat(),
            isLandscape,
            useCache,
            CalcType.FIT,
            qualifier,
            Inverter.DEFAULT,
            inverted,
            vt,
            factor
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        text.toFloat(),
        configuration,
        qualifier,
        Inverter.DEFAULT,
        withScale,
        useCache,
        inverted,
        factor
    )
}

/**
 * Composable - 返回经屏幕适配计算后的sp值(TextUnit)
 *
 * 指定UI模式和qualifier对应的阈值，
 * - 屏幕校验成功 -> 使用 value
 * - 校验失败 -> 使用 textSize
 *
 * @receiver textSize 原始sp值
 *
 * @param value 校验成功时替换的原始值
 * @param uiMode 需要进行适配计算的UI模式
 * @param qualifier 筛选条件，满足时使用 value，否则使用 textSize
 * @param threshold 阈值
 * @param fitQualifier 用于缩放计算的百分比计算属性 (默认 SMALL_WIDTH)
 * @param withScale 是否计算字体缩放(默认true)
 * @param inverted 是否取反
 *
 * 注意：本质为remember的封装
 * 注意：该扩展函数返回值可能带有字体缩放
 *
 * @return 计算后的sp值
 */
@Composable
fun TextUnit.ftsspScreen(
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    fitQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    inverted: Boolean = false,
    factor: Float? = null
): TextUnit {
    // The mode and threshold choice matches Number.ftsspScreenPx, but fitQualifier, or
    // SMALL_WIDTH, applies in both outcomes. text is either value or the receiver's number.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiModeType = getCurrentUiModeType()
    val useValues =
        currentUiModeType == uiMode && (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    val text = if (useValues) value else this.value
    // Shadows the qualifier parameter, as in Number.ftsspScreenPx; from here on, qualifier means
    // the fit qualifier.
    val qualifier = fitQualifier ?: DpQualifier.SMALL_WIDTH
    val vt = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFitSp(
        DimenCache.buildKey(
            text.toFloat(),
            isLandscape,
            useCache,
            CalcType.FIT,
            qualifier,
            Inverter.DEFAULT,
            inverted,
            vt,
            factor
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        text.toFloat(),
        configuration,
        qualifier,
        Inverter.DEFAULT,
        withScale,
        useCache,
        inverted,
        factor
    )
}

/**
 * Composable - 返回经屏幕适配计算后的px值(Float)
 *
 * 指定UI模式和qualifier对应的阈值，
 * - 屏幕校验成功 -> 使用 value
 * - 校验失败 -> 使用 textSize
 *
 * @receiver textSize 原始sp值
 *
 * @param value 校验成功时替换的原始值
 * @param uiMode 需要进行适配计算的UI模式
 * @param qualifier 筛选条件，满足时使用 value，否则使用 textSize
 * @param threshold 阈值
 * @param fitQualifier 用于缩放计算的百分比计算属性 (默认 SMALL_WIDTH)
 * @param withScale 是否计算字体缩放(默认true)
 * @param inverted 是否取反
 *
 * 注意：本质为remember的封装
 * 注意：该扩展函数返回值可能带有字体缩放
 *
 * @return 计算后的px值
 */
@Composable
fun TextUnit.ftsspScreenPx(
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    fitQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    inverted: Boolean = false,
    factor: Float? = null
): Float {
    // Px form of TextUnit.ftsspScreen, with the same shadowing of qualifier and the same
    // SMALL_WIDTH default.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiModeType = getCurrentUiModeType()
    val useValues =
        currentUiModeType == uiMode && (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    val text = if (useValues) value else this.value
    val qualifier = fitQualifier ?: DpQualifier.SMALL_WIDTH
    val vt = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFitSpPx(
        DimenCache.buildKey(
            text.toFloat(),
            isLandscape,
            useCache,
            CalcType.FIT,
            qualifier,
            Inverter.DEFAULT,
            inverted,
            vt,
            factor
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        text.toFloat(),
        configuration,
        qualifier,
        Inverter.DEFAULT,
        withScale,
        useCache,
        inverted,
        factor
    )

}

/**
 * Composable - 返回经屏幕适配计算后的sp值(TextUnit)，支持比对模式选择朴素的值
 *
 * 以 value 进行适配计算；指定UI模式和qualifier对应的阈值，
 * - 屏幕校验成功 -> 启用朴素值 textSize
 * - 校验失败 -> 不启用朴素值
 *
 * @receiver textSize 朴素的sp值
 *
 * @param value 用于适配计算的原始值
 * @param uiMode 需要进行适配计算的UI模式
 * @param qualifier 筛选条件，满足时启用朴素值
 * @param threshold 阈值
 * @param fitQualifier 用于缩放计算的百分比计算属性 (默认 SMALL_WIDTH)
 * @param withScale 是否计算字体缩放(默认true)
 * @param inverted 是否取反
 *
 * 注意：本质为remember的封装
 * 注意：该扩展函数返回值可能带有字体缩放
 *
 * @return 计算后的sp值
 */
@Composable
fun TextUnit.ftsspScreenPlain(
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    fitQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    inverted: Boolean = false,
    factor: Float? = null
): TextUnit {
    // value is always the fitted and keyed number. useMatchValue goes positionally into the use
    // slot, and the receiver into plainValue by name.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiModeType = getCurrentUiModeType()
    val useMatchValue =
        currentUiModeType == uiMode && (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    val plainValue = this
    // Shadows the qualifier parameter after the test above has used it.
    val qualifier = fitQualifier ?: DpQualifier.SMALL_WIDTH
    val text = value
    val vt = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFitSp(
        DimenCache.buildKey(
            text.toFloat(),
            isLandscape,
            useCache,
            CalcType.FIT,
            qualifier,
            Inverter.DEFAULT,
            inverted,
            vt,
            factor
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        text.toFloat(),
        configuration,
        qualifier,
        Inverter.DEFAULT,
        withScale,
        useCache,
        inverted,
        factor,
        useMatchValue,
        plainValue = plainValue
    )
}

/**
 * Composable - 返回经屏幕适配计算后的px值(Float)，支持比对模式选择朴素的值
 *
 * 以 value 进行适配计算；指定UI模式和qualifier对应的阈值，
 * - 屏幕校验成功 -> 启用朴素值 textSize
 * - 校验失败 -> 不启用朴素值
 *
 * @receiver textSize 朴素的sp值
 *
 * @param value 用于适配计算的原始值
 * @param uiMode 需要进行适配计算的UI模式
 * @param qualifier 筛选条件，满足时启用朴素值
 * @param threshold 阈值
 * @param fitQualifier 用于缩放计算的百分比计算属性 (默认 SMALL_WIDTH)
 * @param withScale 是否计算字体缩放(默认true)
 * @param inverted 是否取反
 *
 * 注意：本质为remember的封装
 * 注意：该扩展函数返回值可能带有字体缩放
 *
 * @return 计算后的px值
 */
@Composable
fun TextUnit.ftsspScreenPlainPx(
    value: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    fitQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    inverted: Boolean = false,
    factor: Float? = null
): Float {
    // Inside the call, plainValue = with(density) { plainValue.toPx() } reads the local TextUnit
    // on the right and passes its px to the named slot.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiModeType = getCurrentUiModeType()
    val useMatchValue =
        currentUiModeType == uiMode && (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    val plainValue = this
    val qualifier = fitQualifier ?: DpQualifier.SMALL_WIDTH
    val text = value
    val vt = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFitSpPx(
        DimenCache.buildKey(
            text.toFloat(),
            isLandscape,
            useCache,
            CalcType.FIT,
            qualifier,
            Inverter.DEFAULT,
            inverted,
            vt,
            factor
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        text.toFloat(),
        configuration,
        qualifier,
        Inverter.DEFAULT,
        withScale,
        useCache,
        inverted,
        factor,
        useMatchValue,
        plainValue = with(density) {
            plainValue.toPx()
        }
    )
}

/**
 * Composable - 返回经屏幕适配计算后的sp值(TextUnit)，按高度适配，支持像素比对模式选择值
 *
 * 指定UI模式和qualifier对应的阈值，
 * - 屏幕校验成功 -> 使用 matchValue
 * - 校验失败 -> 使用 value
 *
 * @receiver value 原始值
 *
 * @param matchValue 校验成功时替换的原始值
 * @param uiMode 需要进行适配计算的UI模式
 * @param qualifier 筛选条件，满足时使用 matchValue，否则使用 value
 * @param threshold 阈值
 * @param fitQualifier 校验成功时用于缩放计算的百分比计算属性 (默认 HEIGHT)
 * @param withScale 是否计算字体缩放(默认true)
 * @param useCache 是否使用缓存(默认false)
 * @param inverted 是否取反
 *
 * 注意：本质为remember的封装
 * 注意：该扩展函数返回值可能带有字体缩放
 *
 * @return 计算后的sp值
 */
@Composable
fun Number.fthspScreen(
    matchValue: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    fitQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    useCache: Boolean = false,
    inverted: Boolean = false,
    factor: Float? = null
): TextUnit {
    // Like Number.ftsspScreenPx but returns sp, with HEIGHT as the fallback. fitQualifier is used
    // only for matchValue, and only when it is non-null.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val currentUiModeType = getCurrentUiModeType()
    val useMatchValue =
        currentUiModeType == uiMode && (getQualifierValue(qualifier, configuration) >= threshold.toFloat())
    val text = if (useMatchValue) matchValue else this
    // Shadows the qualifier parameter; later lines see HEIGHT or fitQualifier.
    val qualifier = if (!useMatchValue || fitQualifier == null) DpQualifier.HEIGHT else fitQualifier
    val vt = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFitSp(
        DimenCache.buildKey(
            text.toFloat(),
            isLandscape,
            useCache,
            CalcType.FIT,
            qualifier,
            Inverter.DEFAULT,
            inverted,
            vt,
            factor
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        text.toFloat(),
        configuration,
        qualifier,
        Inverter.DEFAULT,
        withScale,
        useCache,
        inverted,
        factor
    )
}

/**
 * Fits rotateValue against the caller's qualifier in the requested orientation, and the receiver
 * against WIDTH otherwise, returning px. autoFlip, allowMinus and systemFontScale go into the
 * key's ignoreMultiWindows, applyAspectRatio and customSensitivityK slots. Positionally they fill
 * strict, clamp and extra in rememberFitSpPx.
 */
@Composable
public fun Number.ftwspRotatePx(
    rotateValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    emitFont: Boolean = true,
    autoFlip: Boolean = false,
    allowMinus: Boolean = false,
    systemFontScale: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // True when the current screen orientation matches the requested one
    val isRotate = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Example: 12.ftwspRotatePx(16, HEIGHT) fits 16 against HEIGHT in landscape and 12 against
    // WIDTH in portrait.
    val baseVal = if (isRotate) rotateValue.toFloat() else toFloat()
    // The given qualifier only applies to the rotated value
    val effQualifier = if (isRotate) qualifier else DpQualifier.WIDTH
    val valType = if (emitFont) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(
        baseValue = baseVal,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = autoFlip,
        calcType = DimenCache.CalcType.FIT,
        qualifier = effQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = allowMinus,
        valueType = valType,
        customSensitivityK = systemFontScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberFitSpPx(
        cacheKey = key,
        stamp = stamp,
        context = ctx,
        density = density,
        baseVal,
        config,
        qualifier = effQualifier,
        inverter = Inverter.DEFAULT,
        emitFont,
        autoFlip,
        allowMinus,
        systemFontScale,
    )
}
/**
 * The qualifier applies in both orientations here. emitFont chooses SP_WITH_SCALE or SP_NO_SCALE
 * and is passed on as withScale.
 */
@Composable
public fun TextUnit.ftwspRotate(
    rotateValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    emitFont: Boolean = true,
    autoFlip: Boolean = false,
    allowMinus: Boolean = false,
    systemFontScale: Float? = null,
): TextUnit {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // True when the current screen orientation matches the requested one
    val isRotate = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val baseVal = if (isRotate) rotateValue.toFloat() else this.value
    val valType = if (emitFont) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(
        baseValue = baseVal,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = autoFlip,
        calcType = DimenCache.CalcType.FIT,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = allowMinus,
        valueType = valType,
        customSensitivityK = systemFontScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberFitSp(
        cacheKey = key,
        stamp = stamp,
        context = ctx,
        density = density,
        baseVal,
        config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        emitFont,
        autoFlip,
        allowMinus,
        systemFontScale,
    )
}
/**
 * Px form of TextUnit.ftwspRotate: rotateValue or the receiver's value, fitted against the given
 * qualifier.
 */
@Composable
public fun TextUnit.ftwspRotatePx(
    rotateValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    emitFont: Boolean = true,
    autoFlip: Boolean = false,
    allowMinus: Boolean = false,
    systemFontScale: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // True when the current screen orientation matches the requested one
    val isRotate = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val baseVal = if (isRotate) rotateValue.toFloat() else this.value
    val valType = if (emitFont) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(
        baseValue = baseVal,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = autoFlip,
        calcType = DimenCache.CalcType.FIT,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = allowMinus,
        valueType = valType,
        customSensitivityK = systemFontScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberFitSpPx(
        cacheKey = key,
        stamp = stamp,
        context = ctx,
        density = density,
        baseVal,
        config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        emitFont,
        autoFlip,
        allowMinus,
        systemFontScale,
    )
}
@Composable
public fun TextUnit.ftwspRotatePlain(
    value: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    emitFont: Boolean = true,
    autoFlip: Boolean = false,
    allowMinus: Boolean = false,
    systemFontScale: Float? = null,
): TextUnit {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // Despite its name, this local holds the orientation match, not the screen's landscape state:
    // with orientation = PORTRAIT it is true on a portrait screen. The key's isLandscape argument
    // reads the configuration directly, and this flag goes to rememberFitSp with the receiver.
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // value is fitted in every orientation; the receiver is carried only as the trailing plain
    // value.
    val baseVal = value.toFloat()
    val valType = if (emitFont) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(
        baseValue = baseVal,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = autoFlip,
        calcType = DimenCache.CalcType.FIT,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = allowMinus,
        valueType = valType,
        customSensitivityK = systemFontScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberFitSp(
        cacheKey = key,
        stamp = stamp,
        context = ctx,
        density = density,
        baseVal,
        config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        emitFont,
        autoFlip,
        allowMinus,
        systemFontScale,
        isLandscape,
        this,
    )
}
@Composable
public fun TextUnit.ftwspRotatePlainPx(
    value: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    emitFont: Boolean = true, //是否随系统字体缩放
    autoFlip: Boolean = false,
    allowMinus: Boolean = false,
    systemFontScale: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // As in ftwspRotatePlain, this isLandscape is the orientation match, passed just before the
    // receiver's px.
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val baseVal = value.toFloat()
    val valType = if (emitFont) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(
        baseValue = baseVal,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = autoFlip,
        calcType = DimenCache.CalcType.FIT,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = allowMinus,
        valueType = valType,
        customSensitivityK = systemFontScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberFitSpPx(
        cacheKey = key,
        stamp = stamp,
        context = ctx,
        density = density,
        baseVal,
        config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        emitFont,
        autoFlip,
        allowMinus,
        systemFontScale,
        isLandscape,
        with(density) { this@ftwspRotatePlainPx.toPx() },
    )
}
@Composable
public fun Number.ftsspModePx(
    modeValue: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    modeAware: Boolean = true,
    autoFlip: Boolean = false,
    allowMinus: Boolean = false,
    systemFontScale: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val isTargetMode = getCurrentUiModeType() == mode
    // In the matching mode, modeValue is fitted against qualifier or SMALL_WIDTH; in any other
    // mode, the receiver is fitted against SMALL_WIDTH. Example: 12.ftsspModePx(16, mode,
    // qualifier = HEIGHT) fits 16 against HEIGHT when the mode matches and 12 against SMALL_WIDTH
    // otherwise.
    val effQualifier = if (isTargetMode) qualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    val baseVal = if (isTargetMode) modeValue.toFloat() else this.toFloat()
    // modeAware picks the px value type with or without scale and is also passed as withScale.
    val valType = if (modeAware) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(
        baseValue = baseVal,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreMultiWindows = autoFlip,
        calcType = DimenCache.CalcType.FIT,
        qualifier = effQualifier,
        inverter = Inverter.DEFAULT,
        applyAspectRatio = allowMinus,
        valueType = valType,
        customSensitivityK = systemFontScale
    )
    val stamp = spRememberStamp(layoutRememberStamp(config, ctx), density)
    return rememberFitSpPx(
        cacheKey = key,
        stamp = stamp,
        context = ctx,
        density = density,
        baseVal,
        config,
        qualifier = effQualifier,
        inverter = Inverter.DEFAULT,
        modeAware,
        autoFlip,
        allowMinus,
        systemFontScale,
    )
}

// Screen-size sp and px helpers: each one picks a default or alternate size
// from the current UI mode and qualifier, then remembers the fitted value for
// the current configuration.

@Composable
fun fthspScreenPx(
    defaultSize: Number,
    altSize: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    altQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    strict: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // isEnablePoint reads the currentUiModeType property and needs the qualifier value at or above
    // threshold. When it holds, altSize is fitted against altQualifier or HEIGHT; otherwise
    // defaultSize is fitted against HEIGHT.
    val isEnablePoint = currentUiModeType == uiMode && getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val value = if (isEnablePoint) { altSize.toFloat() } else { defaultSize.toFloat() }
    return rememberFitSpPx(
        if (isEnablePoint) {
            // The two key builds differ only in the qualifier. Each matches the qualifier argument
            // chosen by the same isEnablePoint further down, keeping key and fit in step.
            DimenCache.buildKey(value, configuration.orientation == ORIENTATION_LANDSCAPE, strict, CalcType.FIT, altQualifier ?: HEIGHT, Inverter.DEFAULT, applyAspectRatio = clamp, valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE, customSensitivityK = extra)
        } else {
            DimenCache.buildKey(value, configuration.orientation == ORIENTATION_LANDSCAPE, strict, CalcType.FIT, HEIGHT, Inverter.DEFAULT, applyAspectRatio = clamp, valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE, customSensitivityK = extra)
        },
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        value,
        configuration,
        if (isEnablePoint) { altQualifier ?: HEIGHT } else { HEIGHT },
        Inverter.DEFAULT,
        withScale,
        strict,
        clamp,
        extra,
    )
}

@Composable
fun fthspScreen(
    size: TextUnit,
    altSize: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    altQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    strict: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null,
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Only the number switches, between altSize and size's number. altQualifier or HEIGHT is used
    // in both cases, for the key and for the fit.
    val isEnablePoint = currentUiModeType == uiMode && getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val value = if (isEnablePoint) { altSize.toFloat() } else { size.value }
    return rememberFitSp(
        DimenCache.buildKey(value, configuration.orientation == ORIENTATION_LANDSCAPE, strict, CalcType.FIT, altQualifier ?: HEIGHT, Inverter.DEFAULT, applyAspectRatio = clamp, valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE, customSensitivityK = extra),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        value,
        configuration,
        altQualifier ?: HEIGHT,
        Inverter.DEFAULT,
        withScale,
        strict,
        clamp,
        extra,
    )
}

@Composable
fun fthspScreenPx(
    size: TextUnit,
    altSize: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    altQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    strict: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Px form of the TextUnit fthspScreen, with the same number choice and altQualifier or HEIGHT
    // throughout.
    val isEnablePoint = currentUiModeType == uiMode && getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val value = if (isEnablePoint) { altSize.toFloat() } else { size.value }
    return rememberFitSpPx(
        DimenCache.buildKey(value, configuration.orientation == ORIENTATION_LANDSCAPE, strict, CalcType.FIT, altQualifier ?: HEIGHT, Inverter.DEFAULT, applyAspectRatio = clamp, valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE, customSensitivityK = extra),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        value,
        configuration,
        altQualifier ?: HEIGHT,
        Inverter.DEFAULT,
        withScale,
        strict,
        clamp,
        extra,
    )
}

@Composable
fun fthspScreenPlain(
    size: TextUnit,
    defaultSize: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    altQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    strict: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null,
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // defaultSize is always fitted and keyed against altQualifier or HEIGHT. isEnablePoint and
    // size follow as the use and plainValue arguments.
    val isEnablePoint = currentUiModeType == uiMode && getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    return rememberFitSp(
        DimenCache.buildKey(defaultSize.toFloat(), configuration.orientation == ORIENTATION_LANDSCAPE, strict, CalcType.FIT, altQualifier ?: DpQualifier.HEIGHT, Inverter.DEFAULT, applyAspectRatio = clamp, valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE, customSensitivityK = extra),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        defaultSize.toFloat(),
        configuration,
        altQualifier ?: DpQualifier.HEIGHT,
        Inverter.DEFAULT,
        withScale,
        strict,
        clamp,
        extra,
        isEnablePoint,
        size,
    )
}

@Composable
fun fthspScreenPlainPx(
    size: TextUnit,
    defaultSize: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    altQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    strict: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Px form of fthspScreenPlain. size is converted with the density for the final argument.
    val isEnablePoint = currentUiModeType == uiMode && getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    return rememberFitSpPx(
        DimenCache.buildKey(defaultSize.toFloat(), configuration.orientation == ORIENTATION_LANDSCAPE, strict, CalcType.FIT, altQualifier ?: HEIGHT, Inverter.DEFAULT, applyAspectRatio = clamp, valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE, customSensitivityK = extra),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        defaultSize.toFloat(),
        configuration,
        altQualifier ?: HEIGHT,
        Inverter.DEFAULT,
        withScale,
        strict,
        clamp,
        extra,
        isEnablePoint,
        with(density) { size.toPx() },
    )
}

@Composable
fun ftwspScreen(
    defaultSize: Number,
    altSize: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    altQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    strict: Boolean = false,
    clamp: Boolean = false,
    extra: Float? = null,
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Same as the two-number fthspScreenPx, except that the result is sp and the fallback
    // qualifier is WIDTH.
    val isEnablePoint = currentUiModeType == uiMode && getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val value = if (isEnablePoint) { altSize.toFloat() } else { defaultSize.toFloat() }
    return rememberFitSp(
        if (isEnablePoint) {
            // Keys altSize against altQualifier or WIDTH, matching the qualifier passed below when
            // isEnablePoint holds.
            DimenCache.buildKey(value, configuration.orientation == ORIENTATION_LANDSCAPE, strict, CalcType.FIT, altQualifier ?: WIDTH, Inverter.DEFAULT, applyAspectRatio = clamp, valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE, customSensitivityK = extra)
        } else {
            DimenCache.buildKey(value, configuration.orientation == ORIENTATION_LANDSCAPE, strict, CalcType.FIT, WIDTH, Inverter.DEFAULT, applyAspectRatio = clamp, valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE, customSensitivityK = extra)
        },
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        value,
        configuration,
        if (isEnablePoint) { altQualifier ?: WIDTH } else { WIDTH },
        Inverter.DEFAULT,
        withScale,
        strict,
        clamp,
        extra,
    )
}

// Extension functions that resolve fitted sp sizes from screen qualifiers:
// the screen-size variants of the fit helpers.

/** 当前 uiMode 与 qualifier 同时匹配时使用 [baseValue] 缩放，否则使用接收者的值。 */
@Composable
fun Number.ftwspScreenPx(
    baseValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    minQualifier: Number,
    fallbackQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepAspect: Boolean = false,
    strict: Boolean = false,
    limit: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val matchUiMode = currentUiModeType == uiModeType
    // fallbackQualifier is applied only when both tests pass and it is non-null; otherwise WIDTH
    // is used. keepAspect fills ignoreMultiWindows and strict, strict fills applyAspectRatio and
    // clamp, and limit fills customSensitivityK and extra.
    val matchQualifier = getQualifierValue(qualifier, configuration) >= minQualifier.toFloat()

    // Example: 12.ftwspScreenPx(16, mode, qualifier, 600, fallbackQualifier = HEIGHT) fits 16
    // against HEIGHT when the mode matches and the qualifier value is at least 600, and 12 against
    // WIDTH otherwise.
    val realValue = if (matchUiMode && matchQualifier) baseValue.toFloat() else this.toFloat()
    val realQualifier = if (matchUiMode && matchQualifier && fallbackQualifier != null) fallbackQualifier else DpQualifier.WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFitSpPx(
        DimenCache.buildKey(realValue, isLandscape, keepAspect, DimenCache.CalcType.FIT, realQualifier, Inverter.DEFAULT, strict, valueType, limit),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, realValue, configuration, realQualifier, Inverter.DEFAULT,
        withScale, keepAspect, strict, limit
    )
}

@Composable
fun TextUnit.ftwspScreen(
    baseValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    minQualifier: Number,
    fallbackQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepAspect: Boolean = false,
    strict: Boolean = false,
    limit: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val matchUiMode = currentUiModeType == uiModeType
    val matchQualifier = getQualifierValue(qualifier, configuration) >= minQualifier.toFloat()

    val realValue = if (matchUiMode && matchQualifier) baseValue.toFloat() else this.value
    // fallbackQualifier, or WIDTH, applies in both cases here; only the number changes with the
    // two tests.
    val realQualifier = fallbackQualifier ?: DpQualifier.WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFitSp(
        DimenCache.buildKey(realValue, isLandscape, keepAspect, DimenCache.CalcType.FIT, realQualifier, Inverter.DEFAULT, strict, valueType, limit),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, realValue, configuration, realQualifier, Inverter.DEFAULT,
        withScale, keepAspect, strict, limit
    )
}

@Composable
fun TextUnit.ftwspScreenPx(
    baseValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    minQualifier: Number,
    fallbackQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepAspect: Boolean = false,
    strict: Boolean = false,
    limit: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val matchUiMode = currentUiModeType == uiModeType
    val matchQualifier = getQualifierValue(qualifier, configuration) >= minQualifier.toFloat()

    val realValue = if (matchUiMode && matchQualifier) baseValue.toFloat() else this.value
    // Px form of TextUnit.ftwspScreen, with fallbackQualifier or WIDTH in both cases.
    val realQualifier = fallbackQualifier ?: DpQualifier.WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFitSpPx(
        DimenCache.buildKey(realValue, isLandscape, keepAspect, DimenCache.CalcType.FIT, realQualifier, Inverter.DEFAULT, strict, valueType, limit),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, realValue, configuration, realQualifier, Inverter.DEFAULT,
        withScale, keepAspect, strict, limit
    )
}

@Composable
fun TextUnit.ftwspScreenPlain(
    realValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    minQualifier: Number,
    fallbackQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepAspect: Boolean = false,
    strict: Boolean = false,
    limit: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val matchUiMode = currentUiModeType == uiModeType
    val matchQualifier = getQualifierValue(qualifier, configuration) >= minQualifier.toFloat()

    // realValue is always fitted. allowReal, true only when both tests pass, and the receiver are
    // the trailing arguments.
    val allowReal = matchUiMode && matchQualifier
    val realQualifier = fallbackQualifier ?: DpQualifier.WIDTH
    val value = realValue.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFitSp(
        DimenCache.buildKey(value, isLandscape, keepAspect, DimenCache.CalcType.FIT, realQualifier, Inverter.DEFAULT, strict, valueType, limit),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, realQualifier, Inverter.DEFAULT,
        withScale, keepAspect, strict, limit,
        allowReal, this
    )
}

@Composable
fun TextUnit.ftwspScreenPlainPx(
    realValue: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    minQualifier: Number,
    fallbackQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    keepAspect: Boolean = false,
    strict: Boolean = false,
    limit: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val matchUiMode = currentUiModeType == uiModeType
    val matchQualifier = getQualifierValue(qualifier, configuration) >= minQualifier.toFloat()

    val allowReal = matchUiMode && matchQualifier
    val realQualifier = fallbackQualifier ?: DpQualifier.WIDTH
    val value = realValue.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // density.run converts the receiver the same way with(density) does in the other px functions,
    // giving plainValue its px.
    return rememberFitSpPx(
        DimenCache.buildKey(value, isLandscape, keepAspect, DimenCache.CalcType.FIT, realQualifier, Inverter.DEFAULT, strict, valueType, limit),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, realQualifier, Inverter.DEFAULT,
        withScale, keepAspect, strict, limit,
        allowReal, density.run { this@ftwspScreenPlainPx.toPx() }
    )
}
