/*
 * Composable text-size helpers that choose between two sp values by comparing a screen qualifier
 * with a threshold, then resolve the chosen value through the fluid calculation. Each function
 * reads Configuration, Context and Density from composition locals, computes the qualifier value,
 * builds a cache key with DimenCache.buildKey and hands everything, with a remember stamp, to
 * rememberFluidSp or rememberFluidSpPx. TextUnit-returning and px-returning variants differ only
 * in ValueType and in which delegate they call. The Plain variants do not choose themselves: they
 * pass the comparison result and the receiver along, and the delegate decides.
 */
package com.caltario.dimens.dynamic.compose.fluid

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
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// region sp → fwspQualifierPx（smallestWidth 等 → px）

/** 当 qualifier >= threshold 时用 qualifiedSp，否则用自身值（返回 px） */
@Composable
fun Number.fwspQualifierPx(
    qualifiedSp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    scaled: Boolean = true,
    restricted: Boolean = false,
    withAspectRatio: Boolean = false,
    maxMagnifyRatio: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The comparison below is inclusive: with threshold 600, a qualifier value of exactly 600
    // already selects qualifiedSp, while 599 keeps the receiver's own value.
    val qv = getQualifierValue(qualifier, config)
    val value = if (qv >= threshold.toFloat()) qualifiedSp.toFloat() else toFloat()
    // 条件不满足时忽略 referenceQualifier，固定用 WIDTH
    val ref = if (qv >= threshold.toFloat()) (referenceQualifier ?: DpQualifier.WIDTH) else DpQualifier.WIDTH
    // ValueType is part of the key, so scaled and unscaled results, and px and TextUnit results,
    // occupy separate cache entries even for the same number.
    val vt = if (scaled) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // The sp stamp is built from the layout stamp, so the layout stamp must be computed first.
    // Density, which carries fontScale in Compose, is then added on top of it.
    val layoutStamp = layoutRememberStamp(config, context)
    val stamp = spRememberStamp(layoutStamp, density)
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The key holds the chosen value, orientation, restriction, reference qualifier, inverter,
    // aspect-ratio flag, value type and magnify cap. The qualifier and threshold reach it only
    // through which value was chosen.
    val key = DimenCache.buildKey(value, isLandscape, restricted, CalcType.FLUID, ref, inverter, withAspectRatio, vt, maxMagnifyRatio)
    // Example: 14.fwspQualifierPx(18, SMALL_WIDTH, 600) with a smallest width of 720 resolves 18
    // against WIDTH. With a smallest width of 360 it resolves 14 against WIDTH.
    return rememberFluidSpPx(key, stamp, context, density, value, config, ref, inverter, scaled, restricted, withAspectRatio, maxMagnifyRatio)
}

// endregion

// region TextUnit → fwspQualifier（重载）

/** 当 qualifier >= threshold 时用 sp，否则用自身值 */
@Composable
fun TextUnit.fwspQualifier(
    sp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    scaled: Boolean = true,
    restricted: Boolean = false,
    withAspectRatio: Boolean = false,
    maxMagnifyRatio: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qv = getQualifierValue(qualifier, config)
    // this.value is the TextUnit's raw number, so a receiver of 14.sp contributes 14f when the
    // threshold is not met.
    val value = if (qv >= threshold.toFloat()) sp.toFloat() else this.value
    // Unlike the Number overload, referenceQualifier here applies whether or not the threshold is
    // met.
    val ref = referenceQualifier ?: DpQualifier.WIDTH
    val vt = if (scaled) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val layoutStamp = layoutRememberStamp(config, context)
    val stamp = spRememberStamp(layoutStamp, density)
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(value, isLandscape, restricted, CalcType.FLUID, ref, inverter, withAspectRatio, vt, maxMagnifyRatio)
    return rememberFluidSp(key, stamp, context, density, value, config, ref, inverter, scaled, restricted, withAspectRatio, maxMagnifyRatio)
}

/** 当 qualifier >= threshold 时用 sp，否则用自身值（返回 px） */
@Composable
fun TextUnit.fwspQualifierPx(
    sp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    scaled: Boolean = true,
    restricted: Boolean = false,
    withAspectRatio: Boolean = false,
    maxMagnifyRatio: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qv = getQualifierValue(qualifier, config)
    // Same selection as the TextUnit overload above; only the value type and the px delegate
    // differ.
    val value = if (qv >= threshold.toFloat()) sp.toFloat() else this.value
    val ref = referenceQualifier ?: DpQualifier.WIDTH
    val vt = if (scaled) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val layoutStamp = layoutRememberStamp(config, context)
    val stamp = spRememberStamp(layoutStamp, density)
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(value, isLandscape, restricted, CalcType.FLUID, ref, inverter, withAspectRatio, vt, maxMagnifyRatio)
    return rememberFluidSpPx(key, stamp, context, density, value, config, ref, inverter, scaled, restricted, withAspectRatio, maxMagnifyRatio)
}

// endregion

// region Plain: TextUnit → fwspQualifierPlain / fwspQualifierPlainPx（有阈值）

/** 条件结果与自身值一并交给 rememberFluidSp，由其决定用 sp 的流体值还是自身值 */
@Composable
fun TextUnit.fwspQualifierPlain(
    sp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    scaled: Boolean = true,
    restricted: Boolean = false,
    withAspectRatio: Boolean = false,
    maxMagnifyRatio: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qv = getQualifierValue(qualifier, config)
    // The comparison is kept as a Boolean rather than used to pick the value, because the delegate
    // receives it directly.
    val condition = qv >= threshold.toFloat()
    // The value is always the qualified sp, so the key and the fluid calculation use it regardless
    // of the condition.
    val value = sp.toFloat()
    val ref = referenceQualifier ?: DpQualifier.WIDTH
    val vt = if (scaled) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val layoutStamp = layoutRememberStamp(config, context)
    val stamp = spRememberStamp(layoutStamp, density)
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(value, isLandscape, restricted, CalcType.FLUID, ref, inverter, withAspectRatio, vt, maxMagnifyRatio)
    // The trailing condition and receiver are the extra arguments this rememberFluidSp overload
    // takes. The non-Plain variants call it without them.
    return rememberFluidSp(key, stamp, context, density, value, config, ref, inverter, scaled, restricted, withAspectRatio, maxMagnifyRatio, condition, this)
}

/** 同 fwspQualifierPlain，自身值先换算为 px 再交给 rememberFluidSpPx */
@Composable
fun TextUnit.fwspQualifierPlainPx(
    sp: Number,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    scaled: Boolean = true,
    restricted: Boolean = false,
    withAspectRatio: Boolean = false,
    maxMagnifyRatio: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qv = getQualifierValue(qualifier, config)
    val condition = qv >= threshold.toFloat()
    val value = sp.toFloat()
    val ref = referenceQualifier ?: DpQualifier.WIDTH
    val vt = if (scaled) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val layoutStamp = layoutRememberStamp(config, context)
    val stamp = spRememberStamp(layoutStamp, density)
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(value, isLandscape, restricted, CalcType.FLUID, ref, inverter, withAspectRatio, vt, maxMagnifyRatio)
    // The receiver is converted with the current Density so the fallback handed to
    // rememberFluidSpPx is already in px. For example, 16.sp at density 2 with fontScale 1 becomes
    // 32f.
    val ctSpToPx = with(density) { this@fwspQualifierPlainPx.toPx() }
    return rememberFluidSpPx(key, stamp, context, density, value, config, ref, inverter, scaled, restricted, withAspectRatio, maxMagnifyRatio, condition, ctSpToPx)
}

// endregion

// region fsspScreen（TextUnit 便捷）

/** 当前 UI 模式为 uiModeType 且 qualifier >= threshold 时用 qualifiedSp，否则用自身值（返回 TextUnit） */
@Composable
fun Number.fsspScreen(
    qualifiedSp: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    threshold: Number,
    referenceQualifier: DpQualifier? = null,
    scaled: Boolean = true,
    restricted: Boolean = false,
    withAspectRatio: Boolean = false,
    maxMagnifyRatio: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The UI-mode match and the qualifier test must both hold. A wide enough screen in a different
    // UI mode still falls back to the receiver.
    val ui = com.caltario.dimens.dynamic.core.getCurrentUiModeType() == uiModeType
    val qv = getQualifierValue(qualifier, config)
    val conditionMet = ui && qv >= threshold.toFloat()
    val value = if (conditionMet) qualifiedSp.toFloat() else toFloat()
    // 条件不满足时忽略 referenceQualifier，固定用 SMALL_WIDTH
    val ref = if (conditionMet) (referenceQualifier ?: DpQualifier.SMALL_WIDTH) else DpQualifier.SMALL_WIDTH
    // When the condition fails, the reference qualifier is SMALL_WIDTH, not the WIDTH used by the
    // fwsp functions above.
    val vt = if (scaled) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val layoutStamp = layoutRememberStamp(config, context)
    val stamp = spRememberStamp(layoutStamp, density)
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(value, isLandscape, restricted, CalcType.FLUID, ref, inverter, withAspectRatio, vt, maxMagnifyRatio)
    // Example: 14.fsspScreen(20, mode, SMALL_WIDTH, 600) in that mode with a smallest width of 600
    // resolves 20. In any other mode it resolves 14 against SMALL_WIDTH.
    return rememberFluidSp(key, stamp, context, density, value, config, ref, inverter, scaled, restricted, withAspectRatio, maxMagnifyRatio)
}

// endregion
