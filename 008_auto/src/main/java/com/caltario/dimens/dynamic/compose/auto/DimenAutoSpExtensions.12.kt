package com.caltario.dimens.dynamic.compose.auto

import android.annotation.SuppressLint
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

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
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val currentUi = getCurrentUiModeType()
    val matchUi = currentUi == awspUiMode
    // The threshold is inclusive: a qualifier value of 600 with ruleValue 600 counts as a match.
    // The rule applies only when both the UI mode and this threshold match.
    val matchOv = getQualifierValue(ovpQualifier, configuration) >= ruleValue.toFloat()

    // On a match, darkSpNum replaces the receiver entirely; otherwise the receiver value is scaled
    // as is.
    val activeValue = if (matchUi && matchOv) darkSpNum.toFloat() else this.toFloat()
    // basedQualifier applies here only when both rule checks pass; otherwise scaling always
    // follows WIDTH. The TextUnit variants below use basedQualifier whether or not the rule
    // matches.
    val targetQualifier = if (matchUi && matchOv && basedQualifier != null) {
        basedQualifier
    } else {
        DpQualifier.WIDTH
    }

    // baseOnHeight picks the value type. Because the type is part of the key, true and false are
    // cached as separate entries for the same number.
    val valueType = if (baseOnHeight) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.AUTO
    val inverter = Inverter.DEFAULT

    // Every argument is part of the key. Two calls that differ in any of them, such as
    // orientation, fontScale or forceExclusive, never share a cached result.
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
    // The stamp combines the layout stamp with the current density. The remembered result is
    // therefore tied to configuration, context and density together, not to the key alone.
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
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val currentUi = getCurrentUiModeType()
    val matchUi = currentUi == awspUiMode
    val matchOv = getQualifierValue(ovpQualifier, configuration) >= ruleValue.toFloat()

    // Only the numeric part of the receiver is used, and its unit is not checked, so 14.sp
    // contributes 14.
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
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val currentUi = getCurrentUiModeType()
    val matchUi = currentUi == awspUiMode
    val matchOv = getQualifierValue(ovpQualifier, configuration) >= ruleValue.toFloat()

    // The px variant starts from the same numeric value as the TextUnit variant; only the value
    // type, and so the key, differ.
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
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val currentUi = getCurrentUiModeType()
    val matchUi = currentUi == awspUiMode
    val matchOv = getQualifierValue(ovpQualifier, configuration) >= ruleValue.toFloat()

    // When the rule does not match, the receiver is returned as the plain value
    val isOvpActive = matchUi && matchOv
    val targetQualifier = basedQualifier ?: DpQualifier.WIDTH

    // The key and the scaled value are always built from darkSpNum, even when the rule does not
    // match. The receiver reaches rememberAutoSp only as the fallback, so it never enters the
    // cache key.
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
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val currentUi = getCurrentUiModeType()
    val matchUi = currentUi == awspUiMode
    val matchOv = getQualifierValue(ovpQualifier, configuration) >= ruleValue.toFloat()

    // When the rule does not match, the receiver converted to px is returned as the plain value
    val isOvpActive = matchUi && matchOv
    val targetQualifier = basedQualifier ?: DpQualifier.WIDTH

    // As in the TextUnit variant, the key always comes from darkSpNum. The px fallback is passed
    // in separately below.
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

    // The receiver is converted to px eagerly with the current density, even when the rule
    // matches. Compose's TextUnit-to-px conversion accepts only sp units, so an em receiver fails
    // here.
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
