/*
 * Resolves text sizes for Jetpack Compose by choosing between a base value and an alternative,
 * according to the current orientation, the UI mode type, a screen qualifier threshold, or UI mode
 * and threshold together. The cached helpers read configuration, context and density, then pick a
 * base number and a DpQualifier. They build a DimenCache key with CalcType.POWER and
 * Inverter.DEFAULT, combine layoutRememberStamp and spRememberStamp into a stamp, and return
 * rememberPowerSp as a TextUnit or rememberPowerSpPx as a Float. The key and the call are fed from
 * the same locals, so they must change together. Overloads taking two TextUnits skip the cache and
 * only pick one of them, converting with Density in the Px forms.
 */
package com.caltario.dimens.dynamic.compose.power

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
 * 当前 Composable 语境下的 sp 数值扩展。
 */
@Composable
fun Number.pwsspRotatePx(landscapeSp: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, scale: Boolean = true, filter: Boolean = false, toDp: Boolean = false, fkeyer: Float? = null): Float {
    // Reading these CompositionLocals subscribes the caller to them. A rotation, another
    // configuration change or a new density therefore recomposes the call site and reruns the
    // whole selection below with fresh values.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // isOrientation is true only while the device is in the requested orientation. An Orientation
    // value other than LANDSCAPE or PORTRAIT never matches, and neither does a configuration whose
    // orientation is undefined. For example, orientation = PORTRAIT on a landscape device gives
    // false.
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Chooses the base number. With the default LANDSCAPE target, 14.pwsspRotatePx(20) uses 20f in
    // landscape and 14f in portrait. Both sides go through Number.toFloat(), so a Double argument
    // keeps only Float precision.
    val baseVal = if(isOrientation) landscapeSp.toFloat() else this.toFloat()
    // 方向不匹配时固定使用 SMALL_WIDTH 限定符
    val calcQualifier = if(isOrientation) qualifier else DpQualifier.SMALL_WIDTH
    // The scale flag picks between the two px value types. It is also passed on in the useScale
    // slot of rememberPowerSpPx, so the key's value type and the computation agree on scaling.
    val valueType = if (scale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // The stamp is derived from the layout stamp of configuration and context, combined with
    // density. It is passed next to the key rather than inside it.
    val spStamp = spRememberStamp(layoutRememberStamp(config, context), density)
    // Key and call share baseVal and calcQualifier. The key's landscape flag is the real device
    // orientation, not isOrientation, so a PORTRAIT target still yields a different key per
    // orientation. filter, toDp and fkeyer fill the slots that the named calls further down call
    // inc, fixed and multiplier, in the key and in the call alike.
    return rememberPowerSpPx(DimenCache.buildKey(baseVal, config.orientation == Configuration.ORIENTATION_LANDSCAPE, filter, CalcType.POWER, calcQualifier, Inverter.DEFAULT, toDp, valueType, fkeyer), spStamp, context, density, baseVal, config, calcQualifier, Inverter.DEFAULT, scale, filter, toDp, fkeyer)
}

/**
 * TextUnit counterpart of Number.pwsspRotatePx that returns sp. The base value switches with the
 * orientation, but the caller's qualifier is kept in both orientations instead of falling back to
 * SMALL_WIDTH.
 */
@Composable
fun TextUnit.pwsspRotate(landscapeSp: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, scale: Boolean = true, filter: Boolean = false, toDp: Boolean = false, fkeyer: Float? = null): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // this.value is the receiver's bare number, whatever its unit, so 16.sp contributes 16f.
    // landscapeSp replaces it only while the orientation matches.
    val baseVal = if(isOrientation) landscapeSp.toFloat() else this.value
    // SP_WITH_SCALE and SP_NO_SCALE are the sp value types, paired with the TextUnit result of
    // rememberPowerSp. The px functions use the SP_PX types instead.
    val valueType = if (scale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val spStamp = spRememberStamp(layoutRememberStamp(config, context), density)
    // Because qualifier is passed unchanged, a HEIGHT qualifier computes both the landscape and
    // the portrait value against HEIGHT. Only baseVal and the landscape flag make the two keys
    // differ.
    return rememberPowerSp(DimenCache.buildKey(baseVal, config.orientation == Configuration.ORIENTATION_LANDSCAPE, filter, CalcType.POWER, qualifier, Inverter.DEFAULT, toDp, valueType, fkeyer), spStamp, context, density, baseVal, config, qualifier, Inverter.DEFAULT, scale, filter, toDp, fkeyer)
}

/**
 * Pixel form of TextUnit.pwsspRotate. The selection is identical, but the PX value types and
 * rememberPowerSpPx give a Float in pixels.
 */
@Composable
fun TextUnit.pwsspRotatePx(landscapeSp: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, scale: Boolean = true, filter: Boolean = false, toDp: Boolean = false, fkeyer: Float? = null): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Outside the requested orientation the receiver's number is used. For example,
    // 16.sp.pwsspRotatePx(22) in portrait with the default target uses 16f with the given
    // qualifier.
    val baseVal = if(isOrientation) landscapeSp.toFloat() else this.value
    val valueType = if (scale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val spStamp = spRememberStamp(layoutRememberStamp(config, context), density)
    // The qualifier here is the caller's in both orientations, as in pwsspRotate and unlike
    // Number.pwsspRotatePx, which swaps in SMALL_WIDTH.
    return rememberPowerSpPx(DimenCache.buildKey(baseVal, config.orientation == Configuration.ORIENTATION_LANDSCAPE, filter, CalcType.POWER, qualifier, Inverter.DEFAULT, toDp, valueType, fkeyer), spStamp, context, density, baseVal, config, qualifier, Inverter.DEFAULT, scale, filter, toDp, fkeyer)
}

/**
 * Plain form. landscapeSp is the base value in every orientation. The orientation decision travels
 * separately as a flag together with the receiver, instead of swapping the base value.
 */
@Composable
fun TextUnit.pwsspRotatePlain(landscapeSp: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, scale: Boolean = true, filter: Boolean = false, toDp: Boolean = false, fkeyer: Float? = null): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // isOrientation picks nothing in this function. It is only forwarded as the flag argument near
    // the end of the call.
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Because baseVal ignores the orientation, landscape and portrait produce keys that differ
    // only in the landscape flag.
    val baseVal = landscapeSp.toFloat()
    val valueType = if (scale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val spStamp = spRememberStamp(layoutRememberStamp(config, context), density)
    // The last two arguments, isOrientation and the receiver, sit in the slots that the named
    // calls further down call needToRemove and toRemoveSp. Neither is part of the key, so cache
    // entries are not split by them.
    return rememberPowerSp(DimenCache.buildKey(baseVal, config.orientation == Configuration.ORIENTATION_LANDSCAPE, filter, CalcType.POWER, qualifier, Inverter.DEFAULT, toDp, valueType, fkeyer), spStamp, context, density, baseVal, config, qualifier, Inverter.DEFAULT, scale, filter, toDp, fkeyer, isOrientation, this)
}

/**
 * Pixel form of pwsspRotatePlain. The receiver is handed over already converted to px, so the
 * trailing value and the result are both Floats.
 */
@Composable
fun TextUnit.pwsspRotatePlainPx(landscapeSp: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, scale: Boolean = true, filter: Boolean = false, toDp: Boolean = false, fkeyer: Float? = null): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // landscapeSp is scaled regardless of the orientation. The receiver appears only in the
    // trailing argument.
    val baseVal = landscapeSp.toFloat()
    val valueType = if (scale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val spStamp = spRememberStamp(layoutRememberStamp(config, context), density)
    // The receiver is converted with the current Density before the call. Compose's TextUnit.toPx
    // checks that the unit is sp and throws otherwise, so the receiver must be sp. At density 2
    // and font scale 1, 14.sp becomes 28f.
    return rememberPowerSpPx(DimenCache.buildKey(baseVal, config.orientation == Configuration.ORIENTATION_LANDSCAPE, filter, CalcType.POWER, qualifier, Inverter.DEFAULT, toDp, valueType, fkeyer), spStamp, context, density, baseVal, config, qualifier, Inverter.DEFAULT, scale, filter, toDp, fkeyer, isOrientation, with(density) { this@pwsspRotatePlainPx.toPx() })
}

// ===================================================
// 两个 TextUnit 之间按方向直接选取
// ===================================================

@Composable
fun TextUnit.pwsspRotatePlain(landscapeValue: TextUnit, orientation: Orientation = Orientation.LANDSCAPE): TextUnit {
    // Uncached selection: no scaling and no qualifier are involved, only the orientation test. For
    // example, 14.sp.pwsspRotatePlain(18.sp) returns 18.sp in landscape and 14.sp in portrait.
    val config = LocalConfiguration.current
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The chosen TextUnit is returned exactly as given, unit included, so an em argument stays em.
    return if (isOrientation) {
        landscapeValue
    } else {
        this
    }
}

/**
 * Pixel form of the uncached selection. Only the chosen value is converted with the current
 * Density.
 */
@Composable
fun TextUnit.pwsspRotatePlainPx(landscapeValue: TextUnit, orientation: Orientation = Orientation.LANDSCAPE): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Both branches use the same Density, so the result follows the current density and font
    // scale. Whichever value is chosen must be sp for toPx.
    return if (isOrientation) {
        with(density) { landscapeValue.toPx() }
    } else {
        with(density) { this@pwsspRotatePlainPx.toPx() }
    }
}

/**
 * Same body as the two-TextUnit pwsspRotatePlain. With no qualifier involved, the result is
 * landscapeValue in the requested orientation and the receiver otherwise.
 */
@Composable
fun TextUnit.pwhspRotatePlain(landscapeValue: TextUnit, orientation: Orientation = Orientation.LANDSCAPE): TextUnit {
    val config = LocalConfiguration.current
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isOrientation) {
        landscapeValue
    } else {
        this
    }
}

/**
 * Pixel form, with the same body as the two-TextUnit pwsspRotatePlainPx: the chosen value is
 * converted with the current Density.
 */
@Composable
fun TextUnit.pwhspRotatePlainPx(landscapeValue: TextUnit, orientation: Orientation = Orientation.LANDSCAPE): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isOrientation) {
        with(density) { landscapeValue.toPx() }
    } else {
        with(density) { this@pwhspRotatePlainPx.toPx() }
    }
}

/**
 * Both sizes are arguments here instead of receiver and argument. Nothing is scaled or cached;
 * only the orientation test decides.
 */
@Composable
fun pwwspRotatePlain(default: TextUnit, alt: TextUnit, orientation: Orientation = Orientation.LANDSCAPE): TextUnit {
    val configuration = LocalConfiguration.current
    // Use the alternative value when the device is in the requested orientation
    val flag = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // flag is false for any Orientation other than the two handled ones, so such a call always
    // returns default.
    return if (flag) alt else default
}

/**
 * Pixel form. The choice is made first, and only the chosen value is converted. For example,
 * default 14.sp and alt 18.sp at density 2 and font scale 1 give 36f in landscape and 28f in
 * portrait.
 */
@Composable
fun pwwspRotatePlainPx(default: TextUnit, alt: TextUnit, orientation: Orientation = Orientation.LANDSCAPE): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val flag = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    return with(density) {
        (if (flag) alt else default).toPx()
    }
}

/**
 * Picks alt while the current UI mode type equals mode, and default otherwise. These uncached mode
 * pickers compare the core property currentUiModeType, while the cached helpers below call
 * getCurrentUiModeType().
 */
@Composable
fun pwsspModePlain(default: TextUnit, alt: TextUnit, mode: UiModeType): TextUnit {
    val flag = currentUiModeType == mode
    return if (flag) alt else default
}

/**
 * Pixel form of pwsspModePlain. The chosen value is converted with the current Density, so both
 * candidates must be sp.
 */
@Composable
fun pwsspModePlainPx(default: TextUnit, alt: TextUnit, mode: UiModeType): Float {
    val density = LocalDensity.current
    val flag = currentUiModeType == mode

    return with(density) {
        (if (flag) alt else default).toPx()
    }
}

/**
 * Same body as pwsspModePlain: no qualifier or screen dimension is consulted, only the UI mode
 * type.
 */
@Composable
fun pwhspModePlain(default: TextUnit, alt: TextUnit, mode: UiModeType): TextUnit {
    val flag = currentUiModeType == mode
    return if (flag) alt else default
}

/**
 * Pixel form of pwhspModePlain. alt and default must be sp for toPx.
 */
@Composable
fun pwhspModePlainPx(default: TextUnit, alt: TextUnit, mode: UiModeType): Float {
    val density = LocalDensity.current
    val flag = currentUiModeType == mode

    return with(density) {
        (if (flag) alt else default).toPx()
    }
}

/**
 * Same body as pwsspModePlain and pwhspModePlain.
 */
@Composable
fun pwwspModePlain(default: TextUnit, alt: TextUnit, mode: UiModeType): TextUnit {
    val flag = currentUiModeType == mode
    return if (flag) alt else default
}

/**
 * Pixel form. It uses the same Density conversion as the other mode pickers.
 */
@Composable
fun pwwspModePlainPx(default: TextUnit, alt: TextUnit, mode: UiModeType): Float {
    val density = LocalDensity.current
    val flag = currentUiModeType == mode

    return with(density) {
        (if (flag) alt else default).toPx()
    }
}

/**
 * Threshold picker with no caching or scaling. The qualifier value of the current configuration is
 * compared with qualifierValue.
 */
@Composable
fun pwsspQualifierPlain(default: TextUnit, alt: TextUnit, qualifier: DpQualifier, qualifierValue: Number): TextUnit {
    // The alternative value applies once the screen qualifier reaches the given threshold
    val flag = getQualifierValue(qualifier, LocalConfiguration.current) >= qualifierValue.toFloat()
    // The test is >=, so reaching the threshold exactly already selects alt: a qualifier value of
    // 600 against 600 gives alt, and 599.5 gives default. qualifierValue goes through toFloat, so
    // Int and Double thresholds compare alike.
    return if (flag) alt else default
}

/**
 * Pixel form of pwsspQualifierPlain. The configuration is read once for the threshold test, and
 * the density is read for the conversion.
 */
@Composable
fun pwsspQualifierPlainPx(default: TextUnit, alt: TextUnit, qualifier: DpQualifier, qualifierValue: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val flag = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()

    return with(density) {
        (if (flag) alt else default).toPx()
    }
}

/**
 * Same body as pwsspQualifierPlain.
 */
@Composable
fun pwhspQualifierPlain(default: TextUnit, alt: TextUnit, qualifier: DpQualifier, qualifierValue: Number): TextUnit {
    val flag = getQualifierValue(qualifier, LocalConfiguration.current) >= qualifierValue.toFloat()
    return if (flag) alt else default
}

/**
 * Pixel form of pwhspQualifierPlain. The chosen value must be sp for toPx.
 */
@Composable
fun pwhspQualifierPlainPx(default: TextUnit, alt: TextUnit, qualifier: DpQualifier, qualifierValue: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val flag = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()

    return with(density) {
        (if (flag) alt else default).toPx()
    }
}

/**
 * Same body as pwsspQualifierPlain.
 */
@Composable
fun pwwspQualifierPlain(default: TextUnit, alt: TextUnit, qualifier: DpQualifier, qualifierValue: Number): TextUnit {
    val flag = getQualifierValue(qualifier, LocalConfiguration.current) >= qualifierValue.toFloat()
    return if (flag) alt else default
}

/**
 * Pixel form of pwwspQualifierPlain. The threshold test is made before the conversion.
 */
@Composable
fun pwwspQualifierPlainPx(default: TextUnit, alt: TextUnit, qualifier: DpQualifier, qualifierValue: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val flag = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()

    return with(density) {
        (if (flag) alt else default).toPx()
    }
}

/**
 * Combined picker: alt only when the UI mode type equals mode and the qualifier value reaches
 * qualifierValue. Nothing is scaled or cached.
 */
@Composable
fun pwsspScreenPlain(default: TextUnit, alt: TextUnit, mode: UiModeType, qualifier: DpQualifier, qualifierValue: Number): TextUnit {
    val configuration = LocalConfiguration.current
    val modeMatches = currentUiModeType == mode
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    // Both conditions must hold. A matching mode with a qualifier value of 500 against a threshold
    // of 600 still returns default, and so does a qualifier value of 700 with another mode.
    val flag = modeMatches && qualifierMatches
    return if (flag) alt else default
}

/**
 * Pixel form of pwsspScreenPlain. The conversion happens after the combined test.
 */
@Composable
fun pwsspScreenPlainPx(default: TextUnit, alt: TextUnit, mode: UiModeType, qualifier: DpQualifier, qualifierValue: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val modeMatches = currentUiModeType == mode
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val flag = modeMatches && qualifierMatches

    return with(density) {
        (if (flag) alt else default).toPx()
    }
}

/**
 * Same body as pwsspScreenPlain.
 */
@Composable
fun pwhspScreenPlain(default: TextUnit, alt: TextUnit, mode: UiModeType, qualifier: DpQualifier, qualifierValue: Number): TextUnit {
    val configuration = LocalConfiguration.current
    val modeMatches = currentUiModeType == mode
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val flag = modeMatches && qualifierMatches
    return if (flag) alt else default
}

/**
 * Pixel form of pwhspScreenPlain.
 */
@Composable
fun pwhspScreenPlainPx(default: TextUnit, alt: TextUnit, mode: UiModeType, qualifier: DpQualifier, qualifierValue: Number): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val modeMatches = currentUiModeType == mode
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val flag = modeMatches && qualifierMatches

    return with(density) {
        (if (flag) alt else default).toPx()
    }
}

/**
 * Same body as pwsspScreenPlain.
 */
@Composable
fun pwwspScreenPlain(default: TextUnit, alt: TextUnit, mode: UiModeType, qualifier: DpQualifier, qualifierValue: Number): TextUnit {
    val configuration = LocalConfiguration.current
    val modeMatches = currentUiModeType == mode
    val qualifierMatches = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val flag = modeMatches && qualifierMatches
    return if (flag) alt else default
}

// Power-sp screen and rotation helpers. Each one reads the current configuration
// and density; the rotation helpers delegate the cached remembered value to the
// shared power helpers.

/**
 * Returns [range] in px when the current UI mode is [uiModeType] and the
 * [qualifier] value reaches [minValue]; otherwise the receiver in px.
 */
@Composable
fun TextUnit.pwwspScreenPlainPx(
    range: TextUnit,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    minValue: Number
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    // This overload calls getCurrentUiModeType() and the extension form
    // qualifier.getQualifierValue(config). The neighbouring pickers use currentUiModeType and
    // getQualifierValue(qualifier, config) instead.
    val inRange = getCurrentUiModeType() == uiModeType
    // condition is the threshold test, using >=, so a qualifier value equal to minValue passes.
    // inRange is the mode test.
    val condition = qualifier.getQualifierValue(config) >= minValue.toFloat()

    return with(density) {
        // Inside with(density), this refers to the Density, so the receiver is reached through
        // this@pwwspScreenPlainPx. range and the receiver must both be sp for toPx.
        if (inRange && condition) range.toPx() else this@pwwspScreenPlainPx.toPx()
    }
}

/**
 * ⚠️ 扩展函数
 * SP 旋转版，返回 Px
 */
@Composable
fun Number.pwhspRotatePx(
    p: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isExecuteScale: Boolean = true,
    isExecuteOrientation: Boolean = false,
    isExecuteUiMode: Boolean = false,
    scale: Float? = null
): Float {
    // Same orientation switch as Number.pwsspRotatePx, but HEIGHT is both the default and the
    // fallback qualifier. isExecuteScale, isExecuteOrientation, isExecuteUiMode and scale fill the
    // slots that the named calls further down call useScale, inc, fixed and multiplier, in the key
    // and in the call alike.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val orientationInt = config.orientation
    // isLandscape is the device state written into the key. isTargetOrientation below is the match
    // against the requested orientation, and the two differ for a PORTRAIT target.
    val isLandscape = orientationInt == Configuration.ORIENTATION_LANDSCAPE
    // The stamp depends only on configuration, context and density, so it is the same whichever
    // base value is chosen below.
    val cacheStamp = spRememberStamp(layoutRememberStamp(config, context), density)

    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> orientationInt == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> orientationInt == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The rest of the work runs inside with(density). The block's last expression, the
    // rememberPowerSpPx result, is what the function returns, and this inside the block is the
    // Density.
    return with(density) {
        // Chooses the base. With the default LANDSCAPE target, 12.pwhspRotatePx(16) uses 16f in
        // landscape and 12f in portrait. The receiver needs the label because of with(density).
        val baseDpF = if (isTargetOrientation) p.toFloat() else this@pwhspRotatePx.toFloat()
        // Outside the target orientation the caller's qualifier is replaced by HEIGHT, so a custom
        // qualifier applies only together with p.
        val targetQualifier = if (isTargetOrientation) qualifier else DpQualifier.HEIGHT
        val valueType = if (isExecuteScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

        // The nine positional arguments tie each flag to its slot in the key. The trailing comma
        // after scale is allowed by Kotlin and changes nothing.
        val cacheKey = DimenCache.buildKey(
            baseDpF, isLandscape, isExecuteOrientation, DimenCache.CalcType.POWER, targetQualifier,
            Inverter.DEFAULT, isExecuteUiMode, valueType, scale,
        )

        // context and density are named but stay in their own positions, which is why Kotlin still
        // accepts the positional arguments after them.
        rememberPowerSpPx(
            cacheKey,
            cacheStamp,
            context = context,
            density = density,
            baseDpF,
            config,
            targetQualifier,
            inverter = Inverter.DEFAULT,
            isExecuteScale,
            isExecuteOrientation,
            isExecuteUiMode,
            scale
        )
    }
}

/**
 * ⚠️ 扩展函数
 * SP 旋转版
 */
@Composable
fun TextUnit.pwhspRotate(
    p: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isExecuteScale: Boolean = true,
    isExecuteOrientation: Boolean = false,
    isExecuteUiMode: Boolean = false,
    scale: Float? = null
): TextUnit {
    // TextUnit form of the HEIGHT rotation helper. Only the base value switches; the caller's
    // qualifier, HEIGHT by default, is used in both orientations.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val orientationInt = config.orientation
    val isLandscape = orientationInt == Configuration.ORIENTATION_LANDSCAPE
    val cacheStamp = spRememberStamp(layoutRememberStamp(config, context), density)

    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> orientationInt == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> orientationInt == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // With a LANDSCAPE target, 15.sp.pwhspRotate(20) uses 20f in landscape and 15f in portrait.
    val baseDpF = if (isTargetOrientation) p.toFloat() else this.value
    // Sp value types go with the TextUnit returned by rememberPowerSp. isExecuteScale also travels
    // as the useScale argument.
    val valueType = if (isExecuteScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    // qualifier goes into the key unchanged, so the key and the computation name the same
    // dimension in both orientations.
    val cacheKey = DimenCache.buildKey(
        baseDpF, isLandscape, isExecuteOrientation, DimenCache.CalcType.POWER, qualifier,
        Inverter.DEFAULT, isExecuteUiMode, valueType, scale,
    )

    return rememberPowerSp(
        cacheKey,
        cacheStamp,
        context = context,
        density = density,
        baseDpF,
        config,
        qualifier,
        inverter = Inverter.DEFAULT,
        isExecuteScale,
        isExecuteOrientation,
        isExecuteUiMode,
        scale
    )
}

/**
 * Pixel form of TextUnit.pwhspRotate, using the SP_PX value types and rememberPowerSpPx.
 */
@Composable
fun TextUnit.pwhspRotatePx(
    p: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isExecuteScale: Boolean = true,
    isExecuteOrientation: Boolean = false,
    isExecuteUiMode: Boolean = false,
    scale: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val orientationInt = config.orientation
    val isLandscape = orientationInt == Configuration.ORIENTATION_LANDSCAPE
    val cacheStamp = spRememberStamp(layoutRememberStamp(config, context), density)

    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> orientationInt == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> orientationInt == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The receiver's bare number is used outside the target orientation, with the caller's
    // qualifier still applied.
    val baseDpF = if (isTargetOrientation) p.toFloat() else this.value
    val valueType = if (isExecuteScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val cacheKey = DimenCache.buildKey(
        baseDpF, isLandscape, isExecuteOrientation, DimenCache.CalcType.POWER, qualifier,
        Inverter.DEFAULT, isExecuteUiMode, valueType, scale,
    )

    return rememberPowerSpPx(
        cacheKey,
        cacheStamp,
        context = context,
        density = density,
        baseDpF,
        config,
        qualifier,
        inverter = Inverter.DEFAULT,
        isExecuteScale,
        isExecuteOrientation,
        isExecuteUiMode,
        scale
    )
}

/**
 * Plain HEIGHT form. p is scaled whatever the orientation, and isTargetOrientation and the
 * receiver go into the last two slots of rememberPowerSp.
 */
@Composable
fun TextUnit.pwhspRotatePlain(
    p: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isExecuteScale: Boolean = true,
    isExecuteOrientation: Boolean = false,
    isExecuteUiMode: Boolean = false,
    scale: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val orientationInt = config.orientation
    val isLandscape = orientationInt == Configuration.ORIENTATION_LANDSCAPE
    val cacheStamp = spRememberStamp(layoutRememberStamp(config, context), density)

    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> orientationInt == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> orientationInt == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The base does not depend on the orientation, so the keys for the two orientations differ
    // only in isLandscape.
    val baseDpF = p.toFloat()
    val valueType = if (isExecuteScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val cacheKey = DimenCache.buildKey(
        baseDpF, isLandscape, isExecuteOrientation, DimenCache.CalcType.POWER, qualifier,
        Inverter.DEFAULT, isExecuteUiMode, valueType, scale,
    )

    // isTargetOrientation and this are not in the key. They fill the slots that the named calls
    // call needToRemove and toRemoveSp.
    return rememberPowerSp(
        cacheKey,
        cacheStamp,
        context = context,
        density = density,
        baseDpF,
        config,
        qualifier,
        inverter = Inverter.DEFAULT,
        isExecuteScale,
        isExecuteOrientation,
        isExecuteUiMode,
        scale,
        isTargetOrientation,
        this
    )
}

/**
 * Pixel Plain form of the HEIGHT rotation helper. The receiver is handed over in px.
 */
@Composable
fun TextUnit.pwhspRotatePlainPx(
    p: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isExecuteScale: Boolean = true,
    isExecuteOrientation: Boolean = false,
    isExecuteUiMode: Boolean = false,
    scale: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val orientationInt = config.orientation
    val isLandscape = orientationInt == Configuration.ORIENTATION_LANDSCAPE
    val cacheStamp = spRememberStamp(layoutRememberStamp(config, context), density)

    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> orientationInt == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> orientationInt == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val baseDpF = p.toFloat()
    // defaultPx is computed on every call, whether or not the orientation matches, so the receiver
    // must be sp even in the matching orientation.
    val defaultPx = with(density) { this@pwhspRotatePlainPx.toPx() }
    val valueType = if (isExecuteScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val cacheKey = DimenCache.buildKey(
        baseDpF, isLandscape, isExecuteOrientation, DimenCache.CalcType.POWER, qualifier,
        Inverter.DEFAULT, isExecuteUiMode, valueType, scale,
    )

    // defaultPx takes the toRemoveSp slot, so this helper passes a Float there, matching
    // rememberPowerSpPx.
    return rememberPowerSpPx(
        cacheKey,
        cacheStamp,
        context = context,
        density = density,
        baseDpF,
        config,
        qualifier,
        inverter = Inverter.DEFAULT,
        isExecuteScale,
        isExecuteOrientation,
        isExecuteUiMode,
        scale,
        isTargetOrientation,
        defaultPx
    )
}

/**
 * ⚠️ 扩展函数
 * SP 旋转版，返回 Px
 */
@Composable
fun Number.pwwspRotatePx(
    p: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isExecuteScale: Boolean = true,
    isExecuteOrientation: Boolean = false,
    isExecuteUiMode: Boolean = false,
    scale: Float? = null
): Float {
    // WIDTH counterpart of Number.pwhspRotatePx. WIDTH is the default qualifier and also replaces
    // a custom qualifier outside the target orientation.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val orientationInt = config.orientation
    val isLandscape = orientationInt == Configuration.ORIENTATION_LANDSCAPE
    val cacheStamp = spRememberStamp(layoutRememberStamp(config, context), density)

    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> orientationInt == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> orientationInt == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // As in the HEIGHT version, the block's last expression is returned, and the receiver needs
    // the this@pwwspRotatePx label inside with(density).
    return with(density) {
        val baseDpF = if (isTargetOrientation) p.toFloat() else this@pwwspRotatePx.toFloat()
        // For example, with qualifier = SMALL_WIDTH and a LANDSCAPE target, landscape computes p
        // against SMALL_WIDTH, while portrait computes the receiver against WIDTH.
        val targetQualifier = if (isTargetOrientation) qualifier else DpQualifier.WIDTH
        val valueType = if (isExecuteScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

        val cacheKey = DimenCache.buildKey(
            baseDpF, isLandscape, isExecuteOrientation, DimenCache.CalcType.POWER, targetQualifier,
            Inverter.DEFAULT, isExecuteUiMode, valueType, scale,
        )

        rememberPowerSpPx(
            cacheKey,
            cacheStamp,
            context = context,
            density = density,
            baseDpF,
            config,
            targetQualifier,
            inverter = Inverter.DEFAULT,
            isExecuteScale,
            isExecuteOrientation,
            isExecuteUiMode,
            scale
        )
    }
}

@Suppress("unused")
@Composable
fun TextUnit.pwwspRotate(
    value: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    applyDensityScale: Boolean = true,
    enableLegacy: Boolean = false,
    enableExtent: Boolean = false,
    pixelsPerSpScale: Float? = null,
): TextUnit {
    val config = LocalConfiguration.current
    // The Context is kept in a local called adapter. It is passed both to layoutRememberStamp and
    // to rememberPowerSp.
    val adapter = LocalContext.current
    val currentDensity = LocalDensity.current

    // The rotated value is used only while the screen is in the requested orientation
    val w = when (orientation) {
        // Each branch falls back to this.value, and the else branch covers any other Orientation
        // value. For example, a PORTRAIT target on a portrait device makes 14.sp.pwwspRotate(18)
        // use 18f.
        Orientation.LANDSCAPE ->
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) value.toFloat() else this.value

        Orientation.PORTRAIT ->
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) value.toFloat() else this.value

        else -> this.value
    }

    // The scale flag chooses the sp value type and also travels as the useScale argument of
    // rememberPowerSp.
    val scaleType =
        if (applyDensityScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    // calcType, qualifier, inverter and valueType are named while the rest stay positional. The
    // named ones must keep their own positions for the positional ones after them to compile.
    val cacheKey = DimenCache.buildKey(
        w,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableLegacy,
        calcType = CalcType.POWER,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        enableExtent,
        valueType = scaleType, pixelsPerSpScale
    )

    // layoutRememberStamp is called here in its extension form on config. Its result feeds
    // spRememberStamp together with the current density.
    val rememberStamp = spRememberStamp(
        config
            .layoutRememberStamp(adapter), currentDensity
    )

    // The qualifier is the caller's in both orientations, as in the other TextUnit rotation
    // helpers.
    return rememberPowerSp(
        cacheKey, rememberStamp, adapter, currentDensity,
        w, config, qualifier, Inverter.DEFAULT, applyDensityScale, enableLegacy, enableExtent,
        pixelsPerSpScale
    )
}

/**
 * Pixel form of TextUnit.pwwspRotate. w is chosen the same way; only the value types and the
 * remember helper differ.
 */
@Suppress("unused")
@Composable
fun TextUnit.pwwspRotatePx(
    value: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    applyDensityScale: Boolean = true,
    enableLegacy: Boolean = false,
    enableExtent: Boolean = false,
    pixelsPerSpScale: Float? = null
): Float {
    val config = LocalConfiguration.current
    val adapter = LocalContext.current
    val currentDensity = LocalDensity.current

    // The rotated value is used only while the screen is in the requested orientation
    val w = when (orientation) {
        // In landscape with the default target the argument is used, otherwise the receiver's bare
        // number.
        Orientation.LANDSCAPE ->
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) value.toFloat() else this.value

        Orientation.PORTRAIT ->
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) value.toFloat() else this.value

        else -> this.value
    }

    // PX value types pair with the Float result of rememberPowerSpPx.
    val scaleType =
        if (applyDensityScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val cacheKey = DimenCache.buildKey(
        w,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableLegacy,
        calcType = CalcType.POWER,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        enableExtent,
        valueType = scaleType, pixelsPerSpScale
    )

    val rememberStamp = spRememberStamp(
        config
            .layoutRememberStamp(adapter), currentDensity
    )

    // Same positional order as pwwspRotate: base w, configuration, qualifier, inverter, then the
    // four flag slots.
    return rememberPowerSpPx(
        cacheKey, rememberStamp, adapter, currentDensity,
        w, config, qualifier, Inverter.DEFAULT, applyDensityScale, enableLegacy, enableExtent,
        pixelsPerSpScale
    )
}

/**
 * Plain WIDTH form. value is scaled in every orientation, and orientationMatch plus the receiver
 * are handed over last.
 */
@Suppress("unused")
@Composable
fun TextUnit.pwwspRotatePlain(
    value: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    applyDensityScale: Boolean = true,
    enableLegacy: Boolean = false,
    enableExtent: Boolean = false,
    pixelsPerSpScale: Float? = null,
): TextUnit {
    val config = LocalConfiguration.current
    val adapter = LocalContext.current
    val currentDensity = LocalDensity.current

    // orientationMatch decides nothing locally; it is only forwarded to rememberPowerSp.
    val orientationMatch = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // w is value regardless of the orientation, so the key does not record which orientation was
    // requested.
    val w = value.toFloat()

    val scaleType =
        if (applyDensityScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val cacheKey = DimenCache.buildKey(
        w,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableLegacy,
        calcType = CalcType.POWER,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        enableExtent,
        valueType = scaleType, pixelsPerSpScale
    )

    val rememberStamp = spRememberStamp(
        config
            .layoutRememberStamp(adapter), currentDensity
    )

    // Outside the requested orientation the original text size is kept as is
    return rememberPowerSp(
        cacheKey, rememberStamp, adapter, currentDensity,
        w, config, qualifier, Inverter.DEFAULT, applyDensityScale, enableLegacy, enableExtent,
        pixelsPerSpScale, orientationMatch, this
    )
}

/**
 * Pixel Plain form. The receiver is converted to px inline in the call and must be sp.
 */
@Suppress("unused")
@Composable
fun TextUnit.pwwspRotatePlainPx(
    value: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    applyDensityScale: Boolean = true,
    enableLegacy: Boolean = false,
    enableExtent: Boolean = false,
    pixelsPerSpScale: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val adapter = LocalContext.current
    val currentDensity = LocalDensity.current

    val orientationMatch = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val w = value.toFloat()

    val scaleType =
        if (applyDensityScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val cacheKey = DimenCache.buildKey(
        w,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableLegacy,
        calcType = CalcType.POWER,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        enableExtent,
        valueType = scaleType, pixelsPerSpScale
    )

    val rememberStamp = spRememberStamp(
        config
            .layoutRememberStamp(adapter), currentDensity
    )

    // Outside the requested orientation the original text size in pixels is kept as is
    return rememberPowerSpPx(
        cacheKey, rememberStamp, adapter, currentDensity,
        w, config, qualifier, Inverter.DEFAULT, applyDensityScale, enableLegacy, enableExtent,
        pixelsPerSpScale, orientationMatch, with(currentDensity) { this@pwwspRotatePlainPx.toPx() }
    )
}

/**
 * UI-mode switch for a Number receiver that returns px. applyDensityScale, enableLegacy,
 * enableExtent and pixelsPerSpScale fill the useScale, inc, fixed and multiplier slots.
 */
@Suppress("unused")
@Composable
fun Number.pwsspModePx(
    uiModeTextSp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    applyDensityScale: Boolean = true,
    enableLegacy: Boolean = false,
    enableExtent: Boolean = false,
    pixelsPerSpScale: Float? = null
): Float {
    val config = LocalConfiguration.current
    val adapter = LocalContext.current
    val currentDensity = LocalDensity.current

    // isUiMode drives both the base value and the qualifier below, so the two always change
    // together.
    val isUiMode = getCurrentUiModeType() == uiModeType

    // For example, 14.pwsspModePx(18, uiModeType) uses 18f while getCurrentUiModeType() equals
    // uiModeType, and 14f otherwise. The bare toFloat() is the receiver's.
    val f = when (isUiMode) {
        true -> uiModeTextSp.toFloat()
        false -> toFloat()
    }

    // w holds the qualifier. In the mode it is the given one, or SMALL_WIDTH when null. Outside
    // the mode it is always SMALL_WIDTH, so a custom qualifier applies only together with
    // uiModeTextSp.
    val w = when (isUiMode) {
        true -> when (qualifier == null) {
            true -> DpQualifier.SMALL_WIDTH
            false -> qualifier
        }

        false -> DpQualifier.SMALL_WIDTH
    }

    // The PX value types pair with rememberPowerSpPx; applyDensityScale also goes into the
    // useScale slot.
    val scaleType = when (applyDensityScale) {
        true -> DimenCache.ValueType.SP_PX_WITH_SCALE
        false -> DimenCache.ValueType.SP_PX_NO_SCALE
    }

    // f and w go into both the key and the call, which keeps the cache entry tied to the chosen
    // value and qualifier.
    val cacheKey = DimenCache.buildKey(
        f,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableLegacy,
        calcType = CalcType.POWER,
        qualifier = w,
        inverter = Inverter.DEFAULT,
        enableExtent,
        valueType = scaleType,
        pixelsPerSpScale
    )

    val rememberStamp = spRememberStamp(
        config.layoutRememberStamp(adapter), currentDensity
    )

    return rememberPowerSpPx(
        cacheKey, rememberStamp, adapter, currentDensity,
        f,
        config,
        w,
        Inverter.DEFAULT,
        applyDensityScale,
        enableLegacy,
        enableExtent,
        pixelsPerSpScale
    )
}

/**
 * TextUnit form of the UI-mode switch, returning sp. Here the qualifier, or SMALL_WIDTH when null,
 * is used whether or not the mode matches.
 */
@Suppress("unused")
@Composable
fun TextUnit.pwsspMode(
    uiModeTextSp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier? = null,
    applyDensityScale: Boolean = true,
    enableLegacy: Boolean = false,
    enableExtent: Boolean = false,
    pixelsPerSpScale: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val adapter = LocalContext.current
    val currentDensity = LocalDensity.current

    // The receiver's bare number is the fallback: 14.sp.pwsspMode(18, uiModeType) gives 18f in
    // that mode and 14f otherwise.
    val f = when (getCurrentUiModeType() == uiModeType) {
        true -> uiModeTextSp.toFloat()
        false -> this.value
    }

    // Equivalent to qualifier ?: DpQualifier.SMALL_WIDTH, and applied in both branches.
    val w = when (qualifier == null) {
        true -> DpQualifier.SMALL_WIDTH
        false -> qualifier
    }

    val scaleType = when (applyDensityScale) {
        true -> DimenCache.ValueType.SP_WITH_SCALE
        false -> DimenCache.ValueType.SP_NO_SCALE
    }

    val cacheKey = DimenCache.buildKey(
        f,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        enableLegacy,
        calcType = CalcType.POWER,
        qualifier = w,
        inverter = Inverter.DEFAULT,
        enableExtent,
        valueType = scaleType,
        pixelsPerSpScale
    )

    val rememberStamp = spRememberStamp(
        config.layoutRememberStamp(adapter), currentDensity
    )

    // The trailing comma after pixelsPerSpScale is accepted by Kotlin. No flag and receiver
    // follow, so this is the non-Plain call shape.
    return rememberPowerSp(
        cacheKey, rememberStamp, adapter, currentDensity,
        f,
        config,
        w,
        Inverter.DEFAULT,
        applyDensityScale,
        enableLegacy,
        enableExtent,
        pixelsPerSpScale,
    )
}

// Top-level Compose helpers that resolve power-scaled sp values and px sizes
// depending on the current UI mode, and remember the results.

@Composable
fun TextUnit.pwsspModePx(
    customValue: Number,
    modeType: UiModeType,
    qualifier: DpQualifier? = null,
    scaleSp: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    // Pixel form of TextUnit.pwsspMode. scaleSp, ignoreMultiWindows, applyAspectRatio and
    // customSensitivityK fill the useScale, inc, fixed and multiplier slots, in the key and in the
    // call.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The custom value is used only while the given UI mode is active.
    val SDP = if (getCurrentUiModeType() == modeType) customValue.toFloat() else this.value
    // A null qualifier becomes SMALL_WIDTH whether or not the mode matches.
    val finalQualifier = if (qualifier == null) DpQualifier.SMALL_WIDTH else qualifier
    val valueType = if (scaleSp) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // calcType and inverter are held in locals so the key and the call receive the same constants.
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT
    // Key and stamp are built inline as the first two arguments. SDP and finalQualifier appear in
    // both, so the cache entry names the same value that is computed.
    return rememberPowerSpPx(
        DimenCache.buildKey(
            SDP, isLandscape, ignoreMultiWindows, calcType, finalQualifier, inverter,
            applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        SDP,
        configuration,
        finalQualifier,
        inverter,
        scaleSp,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK
    )
}

/**
 * Plain form of the SMALL_WIDTH mode helper, returning sp. customValue is scaled whatever the
 * mode.
 */
@Composable
fun TextUnit.pwsspModePlain(
    customValue: Number,
    modeType: UiModeType,
    qualifier: DpQualifier? = null,
    scaleSp: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // modeSpecified is only forwarded. It changes neither the base value, the qualifier nor the
    // key.
    val modeSpecified = getCurrentUiModeType() == modeType
    val finalQualifier = if (qualifier == null) DpQualifier.SMALL_WIDTH else qualifier
    // The base is the argument, never the receiver, so two receivers with the same customValue
    // share one key.
    val SDP = customValue.toFloat()
    val valueType = if (scaleSp) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT
    // The receiver is handed over as the plain value, together with the mode match.
    return rememberPowerSp(
        DimenCache.buildKey(
            SDP, isLandscape, ignoreMultiWindows, calcType, finalQualifier, inverter,
            applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        SDP,
        configuration,
        finalQualifier,
        inverter,
        scaleSp,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
        modeSpecified,
        this
    )
}

/**
 * Pixel Plain form. The receiver is converted to px inside the call and handed over with
 * modeSpecified.
 */
@Composable
fun TextUnit.pwsspModePlainPx(
    customValue: Number,
    modeType: UiModeType,
    qualifier: DpQualifier? = null,
    scaleSp: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // As in the sp Plain form, the mode test only feeds the trailing flag argument.
    val modeSpecified = getCurrentUiModeType() == modeType
    val finalQualifier = if (qualifier == null) DpQualifier.SMALL_WIDTH else qualifier
    val SDP = customValue.toFloat()
    val valueType = if (scaleSp) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT
    // The receiver is handed over in px as the plain value, together with the mode match.
    return rememberPowerSpPx(
        DimenCache.buildKey(
            SDP, isLandscape, ignoreMultiWindows, calcType, finalQualifier, inverter,
            applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        SDP,
        configuration,
        finalQualifier,
        inverter,
        scaleSp,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
        modeSpecified,
        with(density) { this@pwsspModePlainPx.toPx() }
    )
}

/**
 * HEIGHT mode helper for a Number receiver returning px. Its flag parameters fill the same slots
 * as in TextUnit.pwsspModePx.
 */
@Composable
fun Number.pwhspModePx(
    customValue: Number,
    modeType: UiModeType,
    qualifier: DpQualifier? = null,
    scaleSp: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val modeSpecified = getCurrentUiModeType() == modeType
    // finalQualifier is a var because it is overwritten below. With a null qualifier it starts as
    // HEIGHT.
    var finalQualifier = if (qualifier == null) DpQualifier.HEIGHT else qualifier
    // For example, 12.pwhspModePx(16, modeType) uses 16f in that mode and 12f otherwise.
    val SDP = if (modeSpecified) customValue.toFloat() else this.toFloat()
    // Outside the given UI mode the height qualifier is always used.
    if (!modeSpecified) {
        finalQualifier = DpQualifier.HEIGHT
    }
    // The scaleSp flag picks the px value type and also travels as useScale.
    val valueType = if (scaleSp) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT
    return rememberPowerSpPx(
        DimenCache.buildKey(
            SDP, isLandscape, ignoreMultiWindows, calcType, finalQualifier, inverter,
            applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        SDP,
        configuration,
        finalQualifier,
        inverter,
        scaleSp,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK
    )
}

/**
 * TextUnit HEIGHT mode helper returning sp. The qualifier, or HEIGHT when null, applies in both
 * branches.
 */
@Composable
fun TextUnit.pwhspMode(
    customValue: Number,
    modeType: UiModeType,
    qualifier: DpQualifier? = null,
    scaleSp: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The custom value is used only while the given UI mode is active.
    val SDP = if (getCurrentUiModeType() == modeType) customValue.toFloat() else this.value
    // Unlike Number.pwhspModePx, a custom qualifier is kept outside the mode too.
    val finalQualifier = if (qualifier == null) DpQualifier.HEIGHT else qualifier
    val valueType = if (scaleSp) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT
    return rememberPowerSp(
        DimenCache.buildKey(
            SDP, isLandscape, ignoreMultiWindows, calcType, finalQualifier, inverter,
            applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        SDP,
        configuration,
        finalQualifier,
        inverter,
        scaleSp,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK
    )
}

/**
 * Pixel form of TextUnit.pwhspMode, with the same qualifier rule and the SP_PX value types.
 */
@Composable
fun TextUnit.pwhspModePx(
    customValue: Number,
    modeType: UiModeType,
    qualifier: DpQualifier? = null,
    scaleSp: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The custom value is used only while the given UI mode is active.
    val SDP = if (getCurrentUiModeType() == modeType) customValue.toFloat() else this.value
    val finalQualifier = if (qualifier == null) DpQualifier.HEIGHT else qualifier
    val valueType = if (scaleSp) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT
    return rememberPowerSpPx(
        DimenCache.buildKey(
            SDP, isLandscape, ignoreMultiWindows, calcType, finalQualifier, inverter,
            applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        SDP,
        configuration,
        finalQualifier,
        inverter,
        scaleSp,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK
    )
}

/**
 * Plain HEIGHT mode helper returning sp. customValue is scaled whatever the mode; the mode match
 * and the receiver follow at the end.
 */
@Composable
fun TextUnit.pwhspModePlain(
    customValue: Number,
    modeType: UiModeType,
    qualifier: DpQualifier? = null,
    scaleSp: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // modeSpecified is only forwarded and is not part of the key.
    val modeSpecified = getCurrentUiModeType() == modeType
    val finalQualifier = if (qualifier == null) DpQualifier.HEIGHT else qualifier
    val SDP = customValue.toFloat()
    val valueType = if (scaleSp) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT
    // The receiver is handed over as the plain value, together with the mode match.
    return rememberPowerSp(
        DimenCache.buildKey(
            SDP, isLandscape, ignoreMultiWindows, calcType, finalQualifier, inverter,
            applyAspectRatio, valueType, customSensitivityK
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        SDP,
        configuration,
        finalQualifier,
        inverter,
        scaleSp,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
        modeSpecified,
        this
    )
}

// Composable power-sp sizing functions that read the current configuration,
// context and density and resolve a remembered size for them.

@Composable
fun TextUnit.pwhspModePlainPx(
    spMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    allowLargeSp: Boolean = false,
    allowSmallSp: Boolean = false,
    maxLayoutWdp: Float? = null
): Float {
    // Pixel Plain HEIGHT mode helper. withScale, allowLargeSp, allowSmallSp and maxLayoutWdp fill
    // the useScale, inc, fixed and multiplier slots.
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == mode

    // With no qualifier given, HEIGHT is used; the mode test does not affect this choice.
    val effectiveQualifier = qualifier ?: DpQualifier.HEIGHT
    val targetSp = spMode.toFloat()
    val valueType =
        if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT

    // keyHash is simply the result of buildKey. allowLargeSp and allowSmallSp take the third and
    // seventh positions, the same ones that are forwarded as inc and fixed.
    val keyHash = DimenCache.buildKey(
        targetSp,
        isLandscape,
        allowLargeSp,
        calcType,
        effectiveQualifier, inverter, allowSmallSp,
        valueType,
        maxLayoutWdp
    )
    // The stamp is computed once and passed beside the key.
    val stamp = spRememberStamp(layoutRememberStamp(cfg, ctx), density)

    // The mode check and the receiver in px are handed on for comparison
    return rememberPowerSpPx(
        keyHash,
        stamp,
        ctx,
        density,
        targetSp,
        cfg,
        effectiveQualifier,
        inverter,
        withScale,
        allowLargeSp,
        allowSmallSp,
        maxLayoutWdp,
        isUiMode,
        with(density) { this@pwhspModePlainPx.toPx() }
    )
}

/**
 * WIDTH mode helper for a Number receiver returning px.
 */
@Composable
fun Number.pwwspModePx(
    spMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    allowLargeSp: Boolean = false,
    allowSmallSp: Boolean = false,
    maxLayoutWdp: Float? = null
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == mode

    // Outside the mode the receiver is used with the WIDTH qualifier
    val targetSp = if (isUiMode) spMode.toFloat() else this.toFloat()
    // Parsed as if (isUiMode) (qualifier ?: WIDTH) else WIDTH. A null qualifier and a mode
    // mismatch both end at WIDTH, so a custom qualifier needs the mode to match.
    val effectiveQualifier = if (isUiMode) qualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val valueType =
        if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT

    val keyHash = DimenCache.buildKey(
        targetSp,
        isLandscape,
        allowLargeSp,
        calcType,
        effectiveQualifier, inverter, allowSmallSp,
        valueType,
        maxLayoutWdp
    )
    val stamp = spRememberStamp(layoutRememberStamp(cfg, ctx), density)

    return rememberPowerSpPx(
        keyHash,
        stamp,
        ctx,
        density,
        targetSp,
        cfg,
        effectiveQualifier,
        inverter,
        withScale,
        allowLargeSp,
        allowSmallSp,
        maxLayoutWdp
    )
}

/**
 * TextUnit WIDTH mode helper returning sp. The qualifier, or WIDTH when null, is kept whether or
 * not the mode matches.
 */
@Composable
fun TextUnit.pwwspMode(
    spMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    allowLargeSp: Boolean = false,
    allowSmallSp: Boolean = false,
    maxLayoutWdp: Float? = null
): TextUnit {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    // For example, 14.sp.pwwspMode(18, mode) uses 18f in that mode and 14f otherwise.
    val targetSp = if (getCurrentUiModeType() == mode) spMode.toFloat() else this.value
    val effectiveQualifier = qualifier ?: DpQualifier.WIDTH
    val valueType =
        if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT

    val keyHash = DimenCache.buildKey(
        targetSp,
        isLandscape,
        allowLargeSp,
        calcType,
        effectiveQualifier, inverter, allowSmallSp,
        valueType,
        maxLayoutWdp
    )
    val stamp = spRememberStamp(layoutRememberStamp(cfg, ctx), density)

    return rememberPowerSp(
        keyHash,
        stamp,
        ctx,
        density,
        targetSp,
        cfg,
        effectiveQualifier,
        inverter,
        withScale,
        allowLargeSp,
        allowSmallSp,
        maxLayoutWdp
    )
}

/**
 * Pixel form of TextUnit.pwwspMode, with the same base and qualifier rules.
 */
@Composable
fun TextUnit.pwwspModePx(
    spMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    allowLargeSp: Boolean = false,
    allowSmallSp: Boolean = false,
    maxLayoutWdp: Float? = null
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val targetSp = if (getCurrentUiModeType() == mode) spMode.toFloat() else this.value
    val effectiveQualifier = qualifier ?: DpQualifier.WIDTH
    val valueType =
        if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT

    val keyHash = DimenCache.buildKey(
        targetSp,
        isLandscape,
        allowLargeSp,
        calcType,
        effectiveQualifier, inverter, allowSmallSp,
        valueType,
        maxLayoutWdp
    )
    val stamp = spRememberStamp(layoutRememberStamp(cfg, ctx), density)

    return rememberPowerSpPx(
        keyHash,
        stamp,
        ctx,
        density,
        targetSp,
        cfg,
        effectiveQualifier,
        inverter,
        withScale,
        allowLargeSp,
        allowSmallSp,
        maxLayoutWdp
    )
}

/**
 * Plain WIDTH mode helper returning sp. spMode is always the base; isUiMode and the receiver trail
 * the call.
 */
@Composable
fun TextUnit.pwwspModePlain(
    spMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    allowLargeSp: Boolean = false,
    allowSmallSp: Boolean = false,
    maxLayoutWdp: Float? = null
): TextUnit {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // isUiMode is only forwarded; the key ignores it.
    val isUiMode = getCurrentUiModeType() == mode

    val effectiveQualifier = qualifier ?: DpQualifier.WIDTH
    val targetSp = spMode.toFloat()
    val valueType =
        if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT

    val keyHash = DimenCache.buildKey(
        targetSp,
        isLandscape,
        allowLargeSp,
        calcType,
        effectiveQualifier, inverter, allowSmallSp,
        valueType,
        maxLayoutWdp
    )
    val stamp = spRememberStamp(layoutRememberStamp(cfg, ctx), density)

    // The mode check and the receiver are handed on for comparison
    return rememberPowerSp(
        keyHash,
        stamp,
        ctx,
        density,
        targetSp,
        cfg,
        effectiveQualifier,
        inverter,
        withScale,
        allowLargeSp,
        allowSmallSp,
        maxLayoutWdp,
        isUiMode,
        this
    )
}

/**
 * Pixel Plain WIDTH mode helper. The receiver is converted to px inside the call and must be sp.
 */
@Composable
fun TextUnit.pwwspModePlainPx(
    spMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    allowLargeSp: Boolean = false,
    allowSmallSp: Boolean = false,
    maxLayoutWdp: Float? = null
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == mode

    val effectiveQualifier = qualifier ?: DpQualifier.WIDTH
    val targetSp = spMode.toFloat()
    val valueType =
        if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT

    val keyHash = DimenCache.buildKey(
        targetSp,
        isLandscape,
        allowLargeSp,
        calcType,
        effectiveQualifier, inverter, allowSmallSp,
        valueType,
        maxLayoutWdp
    )
    val stamp = spRememberStamp(layoutRememberStamp(cfg, ctx), density)

    // The mode check and the receiver in px are handed on for comparison
    return rememberPowerSpPx(
        keyHash,
        stamp,
        ctx,
        density,
        targetSp,
        cfg,
        effectiveQualifier,
        inverter,
        withScale,
        allowLargeSp,
        allowSmallSp,
        maxLayoutWdp,
        isUiMode,
        with(density) { this@pwwspModePlainPx.toPx() }
    )
}

// 基于 qualifier 的模式选择
@Composable
fun Number.pwsspQualifier(
    modeSp: Number,
    qualifierMode: DpQualifier,
    qualifierModeValue: Number,
    defaultQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    allowLargeSp: Boolean = false,
    allowSmallSp: Boolean = false,
    maxLayoutWdp: Float? = null
): TextUnit {
    // Threshold switch for a Number receiver, returning sp. modeSp is used when the qualifierMode
    // value reaches qualifierModeValue, the receiver otherwise.
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    // The test is >=. For example, a qualifier value of 720 against 720 selects modeSp, and 719
    // selects the receiver.
    val isQMode = getQualifierValue(qualifierMode, cfg) >= qualifierModeValue.toFloat()
    val targetSp = if (isQMode) modeSp.toFloat() else this.toFloat()
    val effectiveQualifier = if (isQMode) {
        // In the matching branch defaultQualifier, despite its name, is the qualifier used for the
        // calculation. null falls back to SMALL_WIDTH.
        defaultQualifier ?: DpQualifier.SMALL_WIDTH
    } else {
        // Outside the qualifier mode SMALL_WIDTH is always used
        DpQualifier.SMALL_WIDTH
    }
    // withScale picks the sp value type and also travels as useScale.
    val valueType =
        if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT

    val keyHash = DimenCache.buildKey(
        targetSp,
        isLandscape,
        allowLargeSp,
        calcType,
        effectiveQualifier, inverter, allowSmallSp,
        valueType,
        maxLayoutWdp
    )
    val stamp = spRememberStamp(layoutRememberStamp(cfg, ctx), density)

    return rememberPowerSp(
        keyHash,
        stamp,
        ctx,
        density,
        targetSp,
        cfg,
        effectiveQualifier,
        inverter,
        withScale,
        allowLargeSp,
        allowSmallSp,
        maxLayoutWdp
    )
}

/**
 * TextUnit threshold switch returning sp. qualifier and threshold only decide the base value;
 * action, or SMALL_WIDTH when null, is the calculation qualifier in both branches.
 */
@Composable
fun TextUnit.pwsspQualifier(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    action: DpQualifier? = null,
    scale: Boolean = true,
    useHeightBase: Boolean = false,
    compensation: Boolean = false,
    maxDesignWidth: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentQc = getQualifierValue(qualifier, configuration)
    val isMatched = currentQc >= threshold.toFloat()
    // For example, 14.sp.pwsspQualifier(20, qualifier, 600) uses 20f once the qualifier value
    // reaches 600, and 14f below it.
    val finalV = if (isMatched) value.toFloat() else this.value
    val finalQ = action ?: DpQualifier.SMALL_WIDTH
    val type = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // baseId is the layout stamp. It is combined with density only inside the call below.
    val baseId = layoutRememberStamp(configuration, context)

    val cacheKey = DimenCache.buildKey(
        finalV, configuration.orientation == 2, useHeightBase, DimenCache.CalcType.POWER,
        finalQ, Inverter.DEFAULT, compensation, type, maxDesignWidth
    )

    return rememberPowerSp(
        cacheKey, spRememberStamp(baseId, density), context, density, finalV, configuration,
        finalQ, Inverter.DEFAULT, scale, useHeightBase, compensation, maxDesignWidth
    )
}

/**
 * Number threshold switch returning px. Unlike TextUnit.pwsspQualifierPx, action applies here only
 * on a match.
 */
@Composable
fun Number.pwsspQualifierPx(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    action: DpQualifier? = null,
    scale: Boolean = true,
    useHeightBase: Boolean = false,
    compensation: Boolean = false,
    maxDesignWidth: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentQc = getQualifierValue(qualifier, configuration)
    val isMatched = currentQc >= threshold.toFloat()
    // Both candidates are Numbers, so a single toFloat on the chosen one covers both branches.
    val finalV = (if (isMatched) value else this).toFloat()
    // When the threshold is not reached, SMALL_WIDTH is used even if action is set.
    val finalQ = if (isMatched) (action ?: DpQualifier.SMALL_WIDTH) else DpQualifier.SMALL_WIDTH
    val type =
        if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val baseId = layoutRememberStamp(configuration, context)

    val cacheKey = DimenCache.buildKey(
        finalV,
        configuration.orientation == 2,
        useHeightBase,
        DimenCache.CalcType.POWER,
        finalQ,
        Inverter.DEFAULT,
        compensation,
        type,
        maxDesignWidth
    )

    return rememberPowerSpPx(
        cacheKey,
        spRememberStamp(baseId, density),
        context,
        density,
        finalV,
        configuration,
        finalQ,
        Inverter.DEFAULT,
        scale,
        useHeightBase,
        compensation,
        maxDesignWidth
    )
}

/**
 * Pixel form of TextUnit.pwsspQualifier. action, or SMALL_WIDTH when null, is kept in both
 * branches.
 */
@Composable
fun TextUnit.pwsspQualifierPx(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    action: DpQualifier? = null,
    scale: Boolean = true,
    useHeightBase: Boolean = false,
    compensation: Boolean = false,
    maxDesignWidth: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentQc = getQualifierValue(qualifier, configuration)
    val isMatched = currentQc >= threshold.toFloat()
    val finalV = if (isMatched) value.toFloat() else this.value
    val finalQ = action ?: DpQualifier.SMALL_WIDTH
    val type =
        if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val baseId = layoutRememberStamp(configuration, context)

    val cacheKey = DimenCache.buildKey(
        finalV, configuration.orientation == 2, useHeightBase, DimenCache.CalcType.POWER,
        finalQ, Inverter.DEFAULT, compensation, type, maxDesignWidth
    )

    return rememberPowerSpPx(
        cacheKey, spRememberStamp(baseId, density), context, density, finalV, configuration,
        finalQ, Inverter.DEFAULT, scale, useHeightBase, compensation, maxDesignWidth
    )
}

// The scaled value is always computed; when the qualifier matches, the plain receiver size is used instead.
@Composable
fun TextUnit.pwsspQualifierPlain(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    changeQualifier: DpQualifier? = null,
    scale: Boolean = true,
    useHeightBase: Boolean = false,
    useHeight: Boolean = false,
    maxDesignWidth: Float? = null
): TextUnit {
    // value is scaled whatever the threshold result. useHeightBase and useHeight fill the inc and
    // fixed slots, and isMatched with the receiver fill the last two.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // isMatched is only forwarded. It changes neither the key nor the base value.
    val isMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val finalV = value.toFloat()
    val finalQ = changeQualifier ?: DpQualifier.SMALL_WIDTH
    val type = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val baseId = layoutRememberStamp(configuration, context)

    val cacheKey = DimenCache.buildKey(
        finalV, configuration.orientation == 2, useHeightBase, DimenCache.CalcType.POWER,
        finalQ, Inverter.DEFAULT, useHeight, type, maxDesignWidth
    )

    return rememberPowerSp(
        cacheKey, spRememberStamp(baseId, density), context, density, finalV, configuration,
        finalQ, Inverter.DEFAULT, scale, useHeightBase, useHeight, maxDesignWidth,
        isMatched, this
    )
}

// Pixel variant of pwsspQualifierPlain; the plain receiver size is converted to pixels with the current density.
@Composable
fun TextUnit.pwsspQualifierPlainPx(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    changeQualifier: DpQualifier? = null,
    scale: Boolean = true,
    useHeightBase: Boolean = false,
    useHeight: Boolean = false,
    maxDesignWidth: Float? = null
): Float {
    // Pixel form of pwsspQualifierPlain. The receiver goes over in px.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isMatched = getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val finalV = value.toFloat()
    val finalQ = changeQualifier ?: DpQualifier.SMALL_WIDTH
    val type =
        if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val baseId = layoutRememberStamp(configuration, context)

    val cacheKey = DimenCache.buildKey(
        finalV, configuration.orientation == 2, useHeightBase, DimenCache.CalcType.POWER,
        finalQ, Inverter.DEFAULT, useHeight, type, maxDesignWidth
    )

    return rememberPowerSpPx(
        cacheKey, spRememberStamp(baseId, density), context, density, finalV, configuration,
        finalQ, Inverter.DEFAULT, scale, useHeightBase, useHeight, maxDesignWidth,
        isMatched, with(density) { this@pwsspQualifierPlainPx.toPx() }
    )
}

/**
 * HEIGHT threshold switch for a Number receiver, returning sp.
 */
@Composable
fun Number.pwhspQualifier(
    value: Number,
    qualifier: DpQualifier,
    threshold: Number,
    action: DpQualifier? = null,
    scale: Boolean = true,
    useHeightBase: Boolean = false,
    compensation: Boolean = false,
    maxDesignWidth: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentQc = getQualifierValue(qualifier, configuration)
    val isMatched = currentQc >= threshold.toFloat()
    val finalV = (if (isMatched) value else this).toFloat()
    // Parsed as if (isMatched) (action ?: HEIGHT) else HEIGHT, so action only counts on a match.
    val finalQ = if (isMatched) action ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val type = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val baseId = layoutRememberStamp(configuration, context)

    val cacheKey = DimenCache.buildKey(
        finalV, configuration.orientation == 2, useHeightBase, DimenCache.CalcType.POWER,
        finalQ, Inverter.DEFAULT, compensation, type, maxDesignWidth
    )

    return rememberPowerSp(
        cacheKey, spRememberStamp(baseId, density), context, density, finalV, configuration,
        finalQ, Inverter.DEFAULT, scale, useHeightBase, compensation, maxDesignWidth
    )
}

/* -------------------------- sp：高度（h）限定 -------------------------- */

/** 限定值达到 minValue 时取 largSw（可用 limitTo 指定计算维度），否则取接收者，按高度（h）计算（px） */
@Composable
fun Number.pwhspQualifierPx(
    largSw: Number,
    apply: DpQualifier,
    minValue: Number,
    limitTo: DpQualifier? = null,
    bpScale: Boolean = true,
    cache: Boolean = false,
    convert: Boolean = false,
    tag: Float? = null
) : Float {
    // Threshold switch for a Number receiver returning px. apply is the qualifier tested against
    // minValue. bpScale, cache, convert and tag fill the useScale, inc, fixed and multiplier
    // slots.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val matched = getQualifierValue(apply, configuration) >= minValue.toFloat()
    // For example, 12.pwhspQualifierPx(18, apply, 600) uses 18f once the apply qualifier value
    // reaches 600, and 12f below it.
    val value = if (matched) largSw.toFloat() else toFloat()
    // Same result as if (matched) limitTo ?: HEIGHT else HEIGHT, so limitTo applies only together
    // with largSw.
    val qualifier = if (matched && limitTo != null) limitTo else DpQualifier.HEIGHT
    val valueType = if (bpScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberPowerSpPx(
        DimenCache.buildKey(value, isLandscape, cache, CalcType.POWER, qualifier, inverter, convert, valueType, tag),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, qualifier, inverter, bpScale, cache, convert, tag
    )
}

/** 限定值达到 minValue 时取 largSw，否则取接收者的数值，按 limitTo（默认高度 h）计算（sp） */
@Composable
fun TextUnit.pwhspQualifier(
    largSw: Number,
    apply: DpQualifier,
    minValue: Number,
    limitTo: DpQualifier? = null,
    bpScale: Boolean = true,
    cache: Boolean = false,
    convert: Boolean = false,
    tag: Float? = null
) : TextUnit {
    // TextUnit HEIGHT threshold switch. limitTo, or HEIGHT when null, is used whether or not the
    // threshold is reached.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // For example, 14.sp.pwhspQualifier(18, apply, 600) uses 18f once the apply qualifier value
    // reaches 600, and 14f below it.
    val value = if (getQualifierValue(apply, configuration) >= minValue.toFloat()) largSw.toFloat() else this.value
    val qualifier = limitTo ?: DpQualifier.HEIGHT
    val valueType = if (bpScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberPowerSp(
        DimenCache.buildKey(value, isLandscape, cache, CalcType.POWER, qualifier, inverter, convert, valueType, tag),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, qualifier, inverter, bpScale, cache, convert, tag
    )
}

/** 限定值达到 minValue 时取 largSw，否则取接收者的数值，按 limitTo（默认高度 h）计算（px） */
@Composable
fun TextUnit.pwhspQualifierPx(
    largSw: Number,
    apply: DpQualifier,
    minValue: Number,
    limitTo: DpQualifier? = null,
    bpScale: Boolean = true,
    cache: Boolean = false,
    convert: Boolean = false,
    tag: Float? = null
) : Float {
    // Pixel form of TextUnit.pwhspQualifier, with the same qualifier rule.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val value = if (getQualifierValue(apply, configuration) >= minValue.toFloat()) largSw.toFloat() else this.value
    val qualifier = limitTo ?: DpQualifier.HEIGHT
    val valueType = if (bpScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberPowerSpPx(
        DimenCache.buildKey(value, isLandscape, cache, CalcType.POWER, qualifier, inverter, convert, valueType, tag),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, qualifier, inverter, bpScale, cache, convert, tag
    )
}

/** 按 largSw 计算，限定判断结果与接收者原值一并交给 rememberPowerSp（sp） */
@Composable
fun TextUnit.pwhspQualifierPlain(
    largSw: Number,
    apply: DpQualifier,
    minValue: Number,
    limitTo: DpQualifier? = null,
    bpScale: Boolean = true,
    cache: Boolean = false,
    convert: Boolean = false,
    tag: Float? = null
) : TextUnit {
    // matched and the receiver are forwarded last, and largSw is always the base value.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val matched = getQualifierValue(apply, configuration) >= minValue.toFloat()
    val value = largSw.toFloat()
    val qualifier = limitTo ?: DpQualifier.HEIGHT
    val valueType = if (bpScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberPowerSp(
        DimenCache.buildKey(value, isLandscape, cache, CalcType.POWER, qualifier, inverter, convert, valueType, tag),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, qualifier, inverter, bpScale, cache, convert, tag,
        matched, this
    )
}

/** 按 largSw 计算，限定判断结果与接收者原值（px）一并交给 rememberPowerSpPx（px） */
@Composable
fun TextUnit.pwhspQualifierPlainPx(
    largSw: Number,
    apply: DpQualifier,
    minValue: Number,
    limitTo: DpQualifier? = null,
    bpScale: Boolean = true,
    cache: Boolean = false,
    convert: Boolean = false,
    tag: Float? = null
) : Float {
    // Pixel Plain form. The receiver must be sp for the inline toPx.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val matched = getQualifierValue(apply, configuration) >= minValue.toFloat()
    val value = largSw.toFloat()
    val qualifier = limitTo ?: DpQualifier.HEIGHT
    val valueType = if (bpScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberPowerSpPx(
        DimenCache.buildKey(value, isLandscape, cache, CalcType.POWER, qualifier, inverter, convert, valueType, tag),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, qualifier, inverter, bpScale, cache, convert, tag,
        matched, with(density) { this@pwhspQualifierPlainPx.toPx() }
    )
}

/* -------------------------- sp：宽度（w）限定 -------------------------- */

/** 限定值达到 minValue 时取 largSw（可用 limitTo 指定计算维度），否则取接收者，按宽度（w）计算（sp） */
@Composable
fun Number.pwwspQualifier(
    largSw: Number,
    apply: DpQualifier,
    minValue: Number,
    limitTo: DpQualifier? = null,
    bpScale: Boolean = true,
    cache: Boolean = false,
    convert: Boolean = false,
    tag: Float? = null
) : TextUnit {
    // WIDTH threshold switch for a Number receiver returning sp.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val matched = getQualifierValue(apply, configuration) >= minValue.toFloat()
    val value = if (matched) largSw.toFloat() else toFloat()
    // limitTo applies only together with largSw; otherwise WIDTH is used.
    val qualifier = if (matched && limitTo != null) limitTo else DpQualifier.WIDTH
    val valueType = if (bpScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberPowerSp(
        DimenCache.buildKey(value, isLandscape, cache, CalcType.POWER, qualifier, inverter, convert, valueType, tag),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, qualifier, inverter, bpScale, cache, convert, tag
    )
}

/** 限定值达到 minValue 时取 largSw（可用 limitTo 指定计算维度），否则取接收者，按宽度（w）计算（px） */
@Composable
fun Number.pwwspQualifierPx(
    largSw: Number,
    apply: DpQualifier,
    minValue: Number,
    limitTo: DpQualifier? = null,
    bpScale: Boolean = true,
    cache: Boolean = false,
    convert: Boolean = false,
    tag: Float? = null
) : Float {
    // Pixel form of Number.pwwspQualifier, with the same value and qualifier rules.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val matched = getQualifierValue(apply, configuration) >= minValue.toFloat()
    val value = if (matched) largSw.toFloat() else toFloat()
    val qualifier = if (matched && limitTo != null) limitTo else DpQualifier.WIDTH
    val valueType = if (bpScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberPowerSpPx(
        DimenCache.buildKey(value, isLandscape, cache, CalcType.POWER, qualifier, inverter, convert, valueType, tag),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, qualifier, inverter, bpScale, cache, convert, tag
    )
}

/**
 * 以TextUnit为单位的动态sp缓存计算，限定符值大于等于临界值时使用value，否则使用原值
 * @receiver TextUnit
 * @param value T
 * @param qualifier DpQualifier
 * @param criticalValue T
 * @param refQualifier DpQualifier? 为空时使用WIDTH
 * @param useScale Boolean
 * @param cached Boolean
 * @param fixedValue Boolean
 * @param scale Float?
 * @return TextUnit
 */
@Composable
fun <T : Number> TextUnit.pwwspQualifier(
    value: T,
    qualifier: DpQualifier,
    criticalValue: T,
    refQualifier: DpQualifier? = null,
    useScale: Boolean = true,
    cached: Boolean = false,
    fixedValue: Boolean = false,
    scale: Float? = null
): TextUnit {
    // Generic TextUnit WIDTH threshold switch. Only toFloat is used from value and criticalValue.
    // refQualifier, or WIDTH when null, is the calculation qualifier in both branches.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // For example, 14.sp.pwwspQualifier(18, qualifier, 600) uses 18f when the qualifier value is
    // 600 or more, and 14f below it.
    val baseValue = if (getQualifierValue(qualifier, configuration) >= criticalValue.toFloat()) {
        value.toFloat()
    } else {
        this.value
    }
    val finalQualifier = refQualifier ?: DpQualifier.WIDTH
    val valueType = if (useScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.POWER
    val inverter = Inverter.DEFAULT
    // useScale, cached, fixedValue and scale go to the key and to the call in the same slots.
    return rememberPowerSp(
        DimenCache.buildKey(baseValue, isLandscape, cached, calcType, finalQualifier, inverter, fixedValue, valueType, scale),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        useScale,
        cached,
        fixedValue,
        scale
    )
}

/**
 * 以TextUnit为单位的动态sp像素缓存计算，限定符值大于等于临界值时使用value，否则使用原值
 * @receiver TextUnit
 * @param value T
 * @param qualifier DpQualifier
 * @param criticalValue T
 * @param refQualifier DpQualifier? 为空时使用WIDTH
 * @param useScale Boolean
 * @param cached Boolean
 * @param fixedValue Boolean
 * @param scale Float?
 * @return Float
 */
@Composable
fun <T : Number> TextUnit.pwwspQualifierPx(
    value: T,
    qualifier: DpQualifier,
    criticalValue: T,
    refQualifier: DpQualifier? = null,
    useScale: Boolean = true,
    cached: Boolean = false,
    fixedValue: Boolean = false,
    scale: Float? = null
): Float {
    // Pixel form of the generic TextUnit.pwwspQualifier.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val baseValue = if (getQualifierValue(qualifier, configuration) >= criticalValue.toFloat()) {
        value.toFloat()
    } else {
        this.value
    }
    val finalQualifier = refQualifier ?: DpQualifier.WIDTH
    val valueType = if (useScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.POWER
    val inverter = Inverter.DEFAULT
    return rememberPowerSpPx(
        DimenCache.buildKey(baseValue, isLandscape, cached, calcType, finalQualifier, inverter, fixedValue, valueType, scale),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        useScale,
        cached,
        fixedValue,
        scale
    )
}

/**
 * 以TextUnit为单位的动态sp缓存计算，限定符值大于等于临界值时使用value的计算结果，否则使用原值
 * @receiver TextUnit
 * @param value T
 * @param qualifier DpQualifier
 * @param criticalValue T
 * @param refQualifier DpQualifier? 为空时使用WIDTH
 * @param useScale Boolean
 * @param cached Boolean
 * @param fixedValue Boolean
 * @param scale Float?
 * @return TextUnit
 */
@Composable
fun <T : Number> TextUnit.pwwspQualifierPlain(
    value: T,
    qualifier: DpQualifier,
    criticalValue: T,
    refQualifier: DpQualifier? = null,
    useScale: Boolean = true,
    cached: Boolean = false,
    fixedValue: Boolean = false,
    scale: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // useDimenCompare is the threshold result. It is only forwarded and does not enter the key.
    val useDimenCompare = getQualifierValue(qualifier, configuration) >= criticalValue.toFloat()
    // value is the base whatever the threshold result.
    val baseValue = value.toFloat()
    val finalQualifier = refQualifier ?: DpQualifier.WIDTH
    val valueType = if (useScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.POWER
    val inverter = Inverter.DEFAULT
    return rememberPowerSp(
        DimenCache.buildKey(baseValue, isLandscape, cached, calcType, finalQualifier, inverter, fixedValue, valueType, scale),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        useScale,
        cached,
        fixedValue,
        scale,
        useDimenCompare,
        this
    )
}

/**
 * 以TextUnit为单位的动态sp像素缓存计算，限定符值大于等于临界值时使用value的计算结果，否则使用原值的像素值
 * @receiver TextUnit
 * @param value T
 * @param qualifier DpQualifier
 * @param criticalValue T
 * @param refQualifier DpQualifier? 为空时使用WIDTH
 * @param useScale Boolean
 * @param cached Boolean
 * @param fixedValue Boolean
 * @param scale Float?
 * @return Float
 */
@Composable
fun <T : Number> TextUnit.pwwspQualifierPlainPx(
    value: T,
    qualifier: DpQualifier,
    criticalValue: T,
    refQualifier: DpQualifier? = null,
    useScale: Boolean = true,
    cached: Boolean = false,
    fixedValue: Boolean = false,
    scale: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Same threshold test as pwwspQualifierPlain; the result is forwarded beside the px receiver.
    val useDimenCompare = getQualifierValue(qualifier, configuration) >= criticalValue.toFloat()
    val baseValue = value.toFloat()
    val finalQualifier = refQualifier ?: DpQualifier.WIDTH
    val valueType = if (useScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.POWER
    val inverter = Inverter.DEFAULT
    return rememberPowerSpPx(
        DimenCache.buildKey(baseValue, isLandscape, cached, calcType, finalQualifier, inverter, fixedValue, valueType, scale),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        useScale,
        cached,
        fixedValue,
        scale,
        useDimenCompare,
        with(density) {
            // Inside with(density) the receiver is reached through the label, and it must be sp.
            this@pwwspQualifierPlainPx.toPx()
        }
    )
}

/**
 * 以sp为单位的动态缓存计算，UI模式匹配且限定符值大于等于临界值时使用refValue，否则使用原值
 * @receiver T
 * @param refValue T
 * @param uiModeType UiModeType
 * @param qualifier DpQualifier
 * @param criticalValue T
 * @param refQualifier DpQualifier? 仅在使用refValue时生效，否则使用SMALL_WIDTH
 * @param useScale Boolean
 * @param cached Boolean
 * @param fixedValue Boolean
 * @param scale Float?
 * @return TextUnit
 */
@Composable
fun <T : Number> T.pwsspScreen(
    refValue: T,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    criticalValue: T,
    refQualifier: DpQualifier? = null,
    useScale: Boolean = true,
    cached: Boolean = false,
    fixedValue: Boolean = false,
    scale: Float? = null
): TextUnit {
    // Generic Number switch on UI mode and threshold, returning sp. The receiver and refValue only
    // go through toFloat.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeMatched = getCurrentUiModeType() == uiModeType
    val isQualifierMatched = getQualifierValue(qualifier, configuration) >= criticalValue.toFloat()
    // Both tests must pass for refValue to be used.
    val isRefDimen = isUiModeMatched && isQualifierMatched
    val baseValue = if (isRefDimen) {
        refValue.toFloat()
    } else {
        this.toFloat()
    }
    // Parsed as if (isRefDimen) (refQualifier ?: SMALL_WIDTH) else SMALL_WIDTH.
    val finalQualifier = if (isRefDimen) refQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    val valueType = if (useScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.POWER
    val inverter = Inverter.DEFAULT
    return rememberPowerSp(
        DimenCache.buildKey(baseValue, isLandscape, cached, calcType, finalQualifier, inverter, fixedValue, valueType, scale),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        useScale,
        cached,
        fixedValue,
        scale
    )
}

/**
 * 以sp为单位的动态像素缓存计算，UI模式匹配且限定符值大于等于临界值时使用refValue，否则使用原值
 * @receiver T
 * @param refValue T
 * @param uiModeType UiModeType
 * @param qualifier DpQualifier
 * @param criticalValue T
 * @param refQualifier DpQualifier? 仅在使用refValue时生效，否则使用SMALL_WIDTH
 * @param useScale Boolean
 * @param cached Boolean
 * @param fixedValue Boolean
 * @param scale Float?
 * @return Float
 */
@Composable
fun <T : Number> T.pwsspScreenPx(
    refValue: T,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    criticalValue: T,
    refQualifier: DpQualifier? = null,
    useScale: Boolean = true,
    cached: Boolean = false,
    fixedValue: Boolean = false,
    scale: Float? = null
): Float {
    // Pixel form of T.pwsspScreen, with identical selection rules.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeMatched = getCurrentUiModeType() == uiModeType
    val isQualifierMatched = getQualifierValue(qualifier, configuration) >= criticalValue.toFloat()
    val isRefDimen = isUiModeMatched && isQualifierMatched
    val baseValue = if (isRefDimen) {
        refValue.toFloat()
    } else {
        this.toFloat()
    }
    val finalQualifier = if (isRefDimen) refQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    val valueType = if (useScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.POWER
    val inverter = Inverter.DEFAULT
    return rememberPowerSpPx(
        DimenCache.buildKey(baseValue, isLandscape, cached, calcType, finalQualifier, inverter, fixedValue, valueType, scale),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        baseValue,
        configuration,
        finalQualifier,
        inverter,
        useScale,
        cached,
        fixedValue,
        scale
    )
}

// Power-based sp extension functions. When the current UI mode and the qualifier
// threshold both match, the custom value is used instead of the base value; the
// result is returned as sp or as pixels. The orientation only takes part in the cache key.
@Composable
public fun TextUnit.pwsspScreen(
    customValue: Number,
    uiModeType: UiModeType,
    fallbackQualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    useScale: Boolean = true,
    inc: Boolean = false,
    fixed: Boolean = false,
    multiplier: Float? = null
): TextUnit {
    // fallbackQualifier, despite its name, is only the qualifier tested against threshold.
    // baseQualifier, or SMALL_WIDTH when null, is the one the calculation uses in both branches.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = getCurrentUiModeType() == uiModeType
    val isQualifierMatch = getQualifierValue(fallbackQualifier, configuration) >= threshold.toFloat()
    val baseValue = when {
        // The bare value in the else branch is the receiver's TextUnit.value, since no local of
        // that name exists here.
        isMatch && isQualifierMatch -> customValue.toFloat()
        else -> value
    }
    val resolvedQualifier = baseQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType =
        if (useScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == ORIENTATION_LANDSCAPE
    // The named arguments show the slot names filled positionally elsewhere: key, rememberStamp,
    // context, density, baseValue, configuration, baseQualifier, inverter, useScale, inc, fixed
    // and multiplier.
    return rememberPowerSp(
        key = DimenCache.buildKey(
            baseValue,
            isLandscape,
            inc,
            DimenCache.CalcType.POWER,
            resolvedQualifier,
            Inverter.DEFAULT,
            fixed,
            valueType,
            multiplier
        ),
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseValue = baseValue,
        configuration = configuration,
        baseQualifier = resolvedQualifier,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        inc = inc,
        fixed = fixed,
        multiplier = multiplier
    )
}

/**
 * Pixel form of TextUnit.pwsspScreen, with the same selection and named arguments.
 */
@Composable
public fun TextUnit.pwsspScreenPx(
    customValue: Number,
    uiModeType: UiModeType,
    fallbackQualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    useScale: Boolean = true,
    inc: Boolean = false,
    fixed: Boolean = false,
    multiplier: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = getCurrentUiModeType() == uiModeType
    val isQualifierMatch = getQualifierValue(fallbackQualifier, configuration) >= threshold.toFloat()
    val baseValue = when {
        isMatch && isQualifierMatch -> customValue.toFloat()
        else -> value
    }
    val resolvedQualifier = baseQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType =
        if (useScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == ORIENTATION_LANDSCAPE
    return rememberPowerSpPx(
        key = DimenCache.buildKey(
            baseValue,
            isLandscape,
            inc,
            DimenCache.CalcType.POWER,
            resolvedQualifier,
            Inverter.DEFAULT,
            fixed,
            valueType,
            multiplier
        ),
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseValue = baseValue,
        configuration = configuration,
        baseQualifier = resolvedQualifier,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        inc = inc,
        fixed = fixed,
        multiplier = multiplier
    )
}

// Plain variants always scale the custom value and, when both conditions match,
// hand the receiver over to be removed from the result.
@Composable
public fun TextUnit.pwsspScreenPlain(
    customValue: Number,
    uiModeType: UiModeType,
    fallbackQualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    useScale: Boolean = true,
    inc: Boolean = false,
    fixed: Boolean = false,
    multiplier: Float? = null
): TextUnit {
    // Plain form. customValue is scaled in every case, and the combined match plus the receiver
    // are handed over as needToRemove and toRemoveSp.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = getCurrentUiModeType() == uiModeType
    val isQualifierMatch = getQualifierValue(fallbackQualifier, configuration) >= threshold.toFloat()
    // removedPx is the Boolean match, not a pixel value; it goes into needToRemove.
    val removedPx = isMatch && isQualifierMatch
    val resolvedQualifier = baseQualifier ?: DpQualifier.SMALL_WIDTH
    val baseValue = customValue.toFloat()
    val valueType =
        if (useScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == ORIENTATION_LANDSCAPE
    return rememberPowerSp(
        key = DimenCache.buildKey(
            baseValue,
            isLandscape,
            inc,
            DimenCache.CalcType.POWER,
            resolvedQualifier,
            Inverter.DEFAULT,
            fixed,
            valueType,
            multiplier
        ),
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseValue = baseValue,
        configuration = configuration,
        baseQualifier = resolvedQualifier,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        inc = inc,
        fixed = fixed,
        multiplier = multiplier,
        needToRemove = removedPx,
        toRemoveSp = this
    )
}

@Composable
public fun TextUnit.pwsspScreenPlainPx(
    customValue: Number,
    uiModeType: UiModeType,
    fallbackQualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    useScale: Boolean = true,
    inc: Boolean = false,
    fixed: Boolean = false,
    multiplier: Float? = null
): Float {
    // Pixel Plain form of TextUnit.pwsspScreen.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = getCurrentUiModeType() == uiModeType
    val isQualifierMatch = getQualifierValue(fallbackQualifier, configuration) >= threshold.toFloat()
    val removedPx = isMatch && isQualifierMatch
    val resolvedQualifier = baseQualifier ?: DpQualifier.SMALL_WIDTH
    val baseValue = customValue.toFloat()
    val valueType =
        if (useScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == ORIENTATION_LANDSCAPE
    // toRemoveSp receives the receiver already converted to px here, since rememberPowerSpPx works
    // in Floats.
    return rememberPowerSpPx(
        key = DimenCache.buildKey(
            baseValue,
            isLandscape,
            inc,
            DimenCache.CalcType.POWER,
            resolvedQualifier,
            Inverter.DEFAULT,
            fixed,
            valueType,
            multiplier
        ),
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseValue = baseValue,
        configuration = configuration,
        baseQualifier = resolvedQualifier,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        inc = inc,
        fixed = fixed,
        multiplier = multiplier,
        needToRemove = removedPx,
        toRemoveSp = with(density) { this@pwsspScreenPlainPx.toPx() }
    )
}

/**
 * HEIGHT switch for a Number receiver returning sp. other replaces the receiver only when both the
 * UI mode and the threshold match.
 */
@Composable
public fun Number.pwhspScreen(
    other: Number,
    uiModeType: UiModeType,
    fallbackQualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    useScale: Boolean = true,
    inc: Boolean = false,
    fixed: Boolean = false,
    multiplier: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = getCurrentUiModeType() == uiModeType
    val isQualifierMatch = getQualifierValue(fallbackQualifier, configuration) >= threshold.toFloat()
    val useOther = isMatch && isQualifierMatch
    val baseValue = when {
        useOther -> other.toFloat()
        else -> toFloat()
    }
    // baseQualifier, or HEIGHT when null, applies only when other is used; otherwise HEIGHT is
    // used.
    val resolvedQualifier = when {
        useOther -> baseQualifier ?: DpQualifier.HEIGHT
        else -> DpQualifier.HEIGHT
    }
    val valueType =
        if (useScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == ORIENTATION_LANDSCAPE
    return rememberPowerSp(
        key = DimenCache.buildKey(
            baseValue,
            isLandscape,
            inc,
            DimenCache.CalcType.POWER,
            resolvedQualifier,
            Inverter.DEFAULT,
            fixed,
            valueType,
            multiplier
        ),
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseValue = baseValue,
        configuration = configuration,
        baseQualifier = resolvedQualifier,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        inc = inc,
        fixed = fixed,
        multiplier = multiplier
    )
}

/**
 * Pixel form of Number.pwhspScreen, with identical selection.
 */
@Composable
public fun Number.pwhspScreenPx(
    other: Number,
    uiModeType: UiModeType,
    fallbackQualifier: DpQualifier,
    threshold: Number,
    baseQualifier: DpQualifier? = null,
    useScale: Boolean = true,
    inc: Boolean = false,
    fixed: Boolean = false,
    multiplier: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatch = getCurrentUiModeType() == uiModeType
    val isQualifierMatch = getQualifierValue(fallbackQualifier, configuration) >= threshold.toFloat()
    val useOther = isMatch && isQualifierMatch
    val baseValue = when {
        useOther -> other.toFloat()
        else -> toFloat()
    }
    val resolvedQualifier = when {
        useOther -> baseQualifier ?: DpQualifier.HEIGHT
        else -> DpQualifier.HEIGHT
    }
    val valueType =
        if (useScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == ORIENTATION_LANDSCAPE
    return rememberPowerSpPx(
        key = DimenCache.buildKey(
            baseValue,
            isLandscape,
            inc,
            DimenCache.CalcType.POWER,
            resolvedQualifier,
            Inverter.DEFAULT,
            fixed,
            valueType,
            multiplier
        ),
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        baseValue = baseValue,
        configuration = configuration,
        baseQualifier = resolvedQualifier,
        inverter = Inverter.DEFAULT,
        useScale = useScale,
        inc = inc,
        fixed = fixed,
        multiplier = multiplier
    )
}

// Power-sp composable extensions: they read the current context, configuration
// and density, resolve the qualifier and scale choice, and return remembered sp sizes.
// ─────────────────────────────────────────────────────────────
// 4. TextUnit（sp）扩展
// ─────────────────────────────────────────────────────────────

// ── Screen ──────────────────────────────────────────────────
@Composable
fun TextUnit.pwhspScreen(matchedValue: Number, uiModeType: UiModeType, qualifier: DpQualifier, thresholdValue: Number, refQualifier: DpQualifier? = null, scale: Boolean = true, forceHorizontal: Boolean = false, exactMatch: Boolean = false, upperBound: Float? = null): TextUnit {
    // TextUnit HEIGHT switch on UI mode and threshold, returning sp.
    val context = LocalContext.current; val configuration = LocalConfiguration.current; val density = LocalDensity.current
    // sp is an alias of the receiver, read for its bare value below.
    val sp = this
    val uiOk  = getCurrentUiModeType() == uiModeType
    // pwrOk is the qualifier threshold test, and equality passes.
    val pwrOk = getQualifierValue(qualifier, configuration) >= thresholdValue.toFloat()
    // On a match the matched value is used, otherwise the receiver's own sp value
    val dp   = if (uiOk && pwrOk) matchedValue.toFloat() else sp.value
    // refQualifier, or HEIGHT when null, is used in both branches.
    val refQ = refQualifier ?: DpQualifier.HEIGHT
    val typ  = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val hor  = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // forceHorizontal, exactMatch and upperBound take the inc, fixed and multiplier positions in
    // the key and in the call.
    val key  = DimenCache.buildKey(dp, hor, forceHorizontal, DimenCache.CalcType.POWER, refQ, Inverter.DEFAULT, exactMatch, typ, upperBound)
    return rememberPowerSp(key, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, dp, configuration, refQ, Inverter.DEFAULT, scale, forceHorizontal, exactMatch, upperBound)
}

/**
 * Pixel form of TextUnit.pwhspScreen.
 */
@Composable
fun TextUnit.pwhspScreenPx(matchedValue: Number, uiModeType: UiModeType, qualifier: DpQualifier, thresholdValue: Number, refQualifier: DpQualifier? = null, scale: Boolean = true, forceHorizontal: Boolean = false, exactMatch: Boolean = false, upperBound: Float? = null): Float {
    val context = LocalContext.current; val configuration = LocalConfiguration.current; val density = LocalDensity.current
    val sp = this
    val uiOk  = getCurrentUiModeType() == uiModeType
    val pwrOk = getQualifierValue(qualifier, configuration) >= thresholdValue.toFloat()
    val dp   = if (uiOk && pwrOk) matchedValue.toFloat() else sp.value
    val refQ = refQualifier ?: DpQualifier.HEIGHT
    val typ  = if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val hor  = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key  = DimenCache.buildKey(dp, hor, forceHorizontal, DimenCache.CalcType.POWER, refQ, Inverter.DEFAULT, exactMatch, typ, upperBound)
    return rememberPowerSpPx(key, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, dp, configuration, refQ, Inverter.DEFAULT, scale, forceHorizontal, exactMatch, upperBound)
}

// ── Plain ───────────────────────────────────────────────────
@Composable
fun TextUnit.pwhspScreenPlain(matchedValue: Number, uiModeType: UiModeType, qualifier: DpQualifier, thresholdValue: Number, refQualifier: DpQualifier? = null, scale: Boolean = true, forceHorizontal: Boolean = false, exactMatch: Boolean = false, upperBound: Float? = null): TextUnit {
    // Plain form. matchedValue is always the base, and the match flag and the receiver trail the
    // call.
    val context = LocalContext.current; val configuration = LocalConfiguration.current; val density = LocalDensity.current
    val sp = this
    val uiOk  = getCurrentUiModeType() == uiModeType
    val pwrOk = getQualifierValue(qualifier, configuration) >= thresholdValue.toFloat()
    val match = uiOk && pwrOk
    val refQ = refQualifier ?: DpQualifier.HEIGHT
    val dp   = matchedValue.toFloat()
    val typ  = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val hor  = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key  = DimenCache.buildKey(dp, hor, forceHorizontal, DimenCache.CalcType.POWER, refQ, Inverter.DEFAULT, exactMatch, typ, upperBound)
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // match and sp are not in the key; they fill the needToRemove and toRemoveSp slots.
    return rememberPowerSp(key, stamp, context, density, dp, configuration, refQ, Inverter.DEFAULT, scale, forceHorizontal, exactMatch, upperBound, match, sp)
}

/**
 * Pixel Plain form. The receiver is converted to px with the current Density.
 */
@Composable
fun TextUnit.pwhspScreenPlainPx(matchedValue: Number, uiModeType: UiModeType, qualifier: DpQualifier, thresholdValue: Number, refQualifier: DpQualifier? = null, scale: Boolean = true, forceHorizontal: Boolean = false, exactMatch: Boolean = false, upperBound: Float? = null): Float {
    val context = LocalContext.current; val configuration = LocalConfiguration.current; val density = LocalDensity.current
    val sp = this
    val uiOk  = getCurrentUiModeType() == uiModeType
    val pwrOk = getQualifierValue(qualifier, configuration) >= thresholdValue.toFloat()
    val match = uiOk && pwrOk
    val refQ = refQualifier ?: DpQualifier.HEIGHT
    val dp   = matchedValue.toFloat()
    val typ  = if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val hor  = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key  = DimenCache.buildKey(dp, hor, forceHorizontal, DimenCache.CalcType.POWER, refQ, Inverter.DEFAULT, exactMatch, typ, upperBound)
    val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    // sp.toPx needs an sp receiver.
    return rememberPowerSpPx(key, stamp, context, density, dp, configuration, refQ, Inverter.DEFAULT, scale, forceHorizontal, exactMatch, upperBound, match, with(density) { sp.toPx() })
}

// ── pwwsp（Screen）───────────────────────────────────────────
// On a match targetSp is used with refQualifier (WIDTH if none), otherwise the receiver with WIDTH.
@Composable
fun Number.pwwspScreen(targetSp: Number, uiModeType: UiModeType, qualifier: DpQualifier, thresholdValue: Number, refQualifier: DpQualifier? = null, scale: Boolean = true, forceHorizontal: Boolean = false, exactMatch: Boolean = false, upperBound: Float? = null): TextUnit {
    // base names the Number receiver so it reads clearly next to targetSp.
    val context = LocalContext.current; val configuration = LocalConfiguration.current; val density = LocalDensity.current
    val base = this
    val uiOk  = getCurrentUiModeType() == uiModeType
    val pwrOk = getQualifierValue(qualifier, configuration) >= thresholdValue.toFloat()
    val match = uiOk && pwrOk
    val refQ = if (match && refQualifier != null) refQualifier else DpQualifier.WIDTH
    val dp   = if (match) targetSp.toFloat() else base.toFloat()
    val typ  = if (scale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val hor  = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key  = DimenCache.buildKey(dp, hor, forceHorizontal, DimenCache.CalcType.POWER, refQ, Inverter.DEFAULT, exactMatch, typ, upperBound)
    return rememberPowerSp(key, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, dp, configuration, refQ, Inverter.DEFAULT, scale, forceHorizontal, exactMatch, upperBound)
}

/**
 * Pixel form of Number.pwwspScreen, with the same qualifier rule.
 */
@Composable
fun Number.pwwspScreenPx(targetSp: Number, uiModeType: UiModeType, qualifier: DpQualifier, thresholdValue: Number, refQualifier: DpQualifier? = null, scale: Boolean = true, forceHorizontal: Boolean = false, exactMatch: Boolean = false, upperBound: Float? = null): Float {
    val context = LocalContext.current; val configuration = LocalConfiguration.current; val density = LocalDensity.current
    val base = this
    val uiOk  = getCurrentUiModeType() == uiModeType
    val pwrOk = getQualifierValue(qualifier, configuration) >= thresholdValue.toFloat()
    val match = uiOk && pwrOk
    val refQ = if (match && refQualifier != null) refQualifier else DpQualifier.WIDTH
    val dp   = if (match) targetSp.toFloat() else base.toFloat()
    val typ  = if (scale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val hor  = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val key  = DimenCache.buildKey(dp, hor, forceHorizontal, DimenCache.CalcType.POWER, refQ, Inverter.DEFAULT, exactMatch, typ, upperBound)
    return rememberPowerSpPx(key, spRememberStamp(layoutRememberStamp(configuration, context), density), context, density, dp, configuration, refQ, Inverter.DEFAULT, scale, forceHorizontal, exactMatch, upperBound)
}

// ==================== 顶级 sp 扩展（DpQualifier） ====================

/**
 * 返回在**当前屏幕**下适用的 [TextUnit] 尺寸
 *
 * 当 UI 模式匹配且限定符值达到阈值时使用 [customValue]，否则使用接收者本身的值。
 *
 * **使用方式**:
 * ```
 * Text("标题", fontSize = 16.sp.pwwspScreen(24, UiModeType.TABLET, DpQualifier.WIDTH, 600))
 * ```
 */
@Composable
fun TextUnit.pwwspScreen(
    customValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    inBox: Boolean = false,
    isFdc: Boolean = false,
    factor: Float? = null
): TextUnit {
    // qualifierType is only tested. finalQualifier, or WIDTH when null, is the calculation
    // qualifier in both branches.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeMatch = getCurrentUiModeType() == uiModeType
    val isQualifierMet = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    // In the KDoc example, 16.sp.pwwspScreen(24, UiModeType.TABLET, DpQualifier.WIDTH, 600) uses
    // 24f when the mode is TABLET and the width value is at least 600, and 16f otherwise.
    val baseValue = if (isUiModeMatch && isQualifierMet) customValue.toFloat() else this.value
    val qualifier = finalQualifier ?: DpQualifier.WIDTH
    val valueType = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT
    // fontScale, inBox, isFdc and factor fill the useScale, inc, fixed and multiplier slots.
    return rememberPowerSp(
        DimenCache.buildKey(baseValue, isLandscape, inBox, calcType, qualifier, inverter, isFdc, valueType, factor),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, qualifier, inverter,
        fontScale, inBox, isFdc, factor
    )
}

/**
 * 返回在**当前屏幕**下适用的像素值
 */
@Composable
fun TextUnit.pwwspScreenPx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    inBox: Boolean = false,
    isFdc: Boolean = false,
    factor: Float? = null
): Float {
    // Pixel form of TextUnit.pwwspScreen.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeMatch = getCurrentUiModeType() == uiModeType
    val isQualifierMet = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    val baseValue = if (isUiModeMatch && isQualifierMet) customValue.toFloat() else this.value
    val qualifier = finalQualifier ?: DpQualifier.WIDTH
    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT
    return rememberPowerSpPx(
        DimenCache.buildKey(baseValue, isLandscape, inBox, calcType, qualifier, inverter, isFdc, valueType, factor),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, qualifier, inverter,
        fontScale, inBox, isFdc, factor
    )
}

/**
 * 返回在**当前屏幕**下适用的 [TextUnit] 尺寸
 *
 * 始终以 [customValue] 计算；条件不满足时回退为接收者本身的值。
 */
@Composable
fun TextUnit.pwwspScreenPlain(
    customValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    inBox: Boolean = false,
    isFdc: Boolean = false,
    factor: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeMatch = getCurrentUiModeType() == uiModeType
    val isQualifierMet = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    // shouldApply is forwarded with the receiver and is not part of the key.
    val shouldApply = isUiModeMatch && isQualifierMet
    val qualifier = finalQualifier ?: DpQualifier.WIDTH
    val baseValue = customValue.toFloat()
    val valueType = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT
    return rememberPowerSp(
        DimenCache.buildKey(baseValue, isLandscape, inBox, calcType, qualifier, inverter, isFdc, valueType, factor),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, qualifier, inverter,
        fontScale, inBox, isFdc, factor,
        shouldApply, this
    )
}

/**
 * 返回在**当前屏幕**下适用的像素值
 *
 * 始终以 [customValue] 计算；条件不满足时回退为接收者本身的像素值。
 */
@Composable
fun TextUnit.pwwspScreenPlainPx(
    customValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifier: DpQualifier? = null,
    fontScale: Boolean = true,
    inBox: Boolean = false,
    isFdc: Boolean = false,
    factor: Float? = null
): Float {
    // Pixel Plain form. The receiver goes over in px and must be sp.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeMatch = getCurrentUiModeType() == uiModeType
    val isQualifierMet = getQualifierValue(qualifierType, configuration) >= qualifierValue.toFloat()
    val shouldApply = isUiModeMatch && isQualifierMet
    val qualifier = finalQualifier ?: DpQualifier.WIDTH
    val baseValue = customValue.toFloat()
    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT
    return rememberPowerSpPx(
        DimenCache.buildKey(baseValue, isLandscape, inBox, calcType, qualifier, inverter, isFdc, valueType, factor),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, qualifier, inverter,
        fontScale, inBox, isFdc, factor,
        shouldApply, with(density) { this@pwwspScreenPlainPx.toPx() }
    )
}
