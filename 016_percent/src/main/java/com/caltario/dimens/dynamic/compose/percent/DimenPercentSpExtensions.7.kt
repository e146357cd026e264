/*
 * Provides composable font-size helpers that switch between two sizes depending on whether a
 * screen qualifier reading reaches a threshold. Every function follows the same path. It reads the
 * configuration, context and density from the composition, then runs getQualifierValue against
 * qualifierSize to pick the size. Next it chooses a ValueType from withScale and a scaling
 * qualifier, and builds a DimenCache key plus a stamp from those inputs. Finally it hands
 * everything to rememberPercentSp for a TextUnit result or to rememberPercentSpPx for a px Float.
 * The Plain variants always compute from size and pass the threshold result separately, together
 * with the receiver as a fallback.
 */
package com.caltario.dimens.dynamic.compose.percent

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// Qualifier-driven variants of the sp and px percent functions: each compares a qualifier
// against a threshold to decide which value to use.

/// 满足 qualifier 条件时使用 size，否则使用接收者的值；结果为 px
@Composable
fun Number.psspQualifierPx(
    size: Number,
    qualifier: DpQualifier,
    qualifierSize: Number,
    qualifier4Qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    withOffset: Boolean = false,
    clip:Boolean = false,
    fontShape : Float? = null,
): Float {
    // All three locals are read in composition, so the result is recomputed against whichever
    // configuration, context and density are current.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The comparison uses >=, so reaching the threshold exactly counts as a match. With
    // qualifierSize 600, a reading of 600 or 720 selects size, while 599 falls back to the
    // receiver.
    val realSize = getQualifierValue(qualifier, configuration) >= qualifierSize.toFloat()
    val realSizeF = if(realSize) size.toFloat() else this.toFloat()
    // The SP_PX variants are passed to buildKey and stand for a px result. withScale selects
    // between the scaled and the unscaled form.
    val fontShapeType = if(withScale) {
        ValueType.SP_PX_WITH_SCALE
    } else {
        ValueType.SP_PX_NO_SCALE
    }
    // The optional qualifier4Qualifier is honoured only when the threshold is met, falling back to
    // SMALL_WIDTH when it is null. When the threshold is missed, the computation always uses
    // SMALL_WIDTH, whatever was passed.
    val reQualifier4Qualifier =
        if (realSize) qualifier4Qualifier
            ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    // The stamp is built from the configuration, context and density and is handed to the remember
    // helper next to the key.
    val remember2stamp =
        spRememberStamp(layoutRememberStamp(configuration, context), density)
    // isWidth is true only in landscape orientation. Portrait and undefined orientations both give
    // false.
    val key = DimenCache.buildKey(
        value = realSizeF,
        isWidth = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        offset = withOffset,
        calcType = CalcType.PERCENT,
        qualifier = reQualifier4Qualifier,
        inverter = Inverter.DEFAULT,
        limit = clip,
        valueType = fontShapeType,
        precisionDp = fontShape
    )

    // The arguments repeat the inputs used for the key, including clip as limit and fontShape as
    // precisionDp, which may be null.
    return rememberPercentSpPx(
        key = key,
        remember2stamp = remember2stamp,
        context = context,
        density = density,
        size = realSizeF,
        configuration = configuration,
        qualifier = reQualifier4Qualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        withOffset = withOffset,
        limit = clip,
        precisionDp = fontShape
    )
}

/// TextUnit 版本：满足条件时使用 size，否则使用接收者的 sp 值
@Composable
fun TextUnit.psspQualifier(
    size: Number,
    qualifier: DpQualifier,
    qualifierSize: Number,
    qualifier4Qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    withOffset: Boolean = false,
    clip:Boolean = false,
    fontShape : Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val realSize = getQualifierValue(qualifier, configuration) >= qualifierSize.toFloat()
    // The receiver's raw value is taken without checking its unit, so 14.sp contributes 14f.
    val realSizeF = if(realSize) size.toFloat() else this.value
    val fontShapeType = if(withScale) {
        ValueType.SP_WITH_SCALE
    } else {
        ValueType.SP_NO_SCALE
    }
    // Unlike the Number receivers, this picks qualifier4Qualifier (or SMALL_WIDTH) whether or not
    // the threshold was met.
    val reQualifier4Qualifier = qualifier4Qualifier ?: DpQualifier.SMALL_WIDTH

    val remember2stamp =
        spRememberStamp(layoutRememberStamp(configuration, context), density)
    val key = DimenCache.buildKey(
        value = realSizeF,
        isWidth = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        offset = withOffset,
        calcType = CalcType.PERCENT,
        qualifier = reQualifier4Qualifier,
        inverter = Inverter.DEFAULT,
        limit = clip,
        valueType = fontShapeType,
        precisionDp = fontShape
    )

    // Returns a TextUnit, in contrast to the Px variants, which return a Float.
    return rememberPercentSp(
        key = key,
        remember2stamp = remember2stamp,
        context = context,
        density = density,
        size = realSizeF,
        configuration = configuration,
        qualifier = reQualifier4Qualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        withOffset = withOffset,
        limit = clip,
        precisionDp = fontShape
    )
}

/// TextUnit 版本，结果为 px
@Composable
fun TextUnit.psspQualifierPx(
    size: Number,
    qualifier: DpQualifier,
    qualifierSize: Number,
    qualifier4Qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    withOffset: Boolean = false,
    clip:Boolean = false,
    fontShape : Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val realSize = getQualifierValue(qualifier, configuration) >= qualifierSize.toFloat()
    // The receiver's raw value is used as the fallback, the same as in the TextUnit overload that
    // returns sp.
    val realSizeF = if(realSize) size.toFloat() else this.value
    val fontShapeType = if(withScale) {
        ValueType.SP_PX_WITH_SCALE
    } else {
        ValueType.SP_PX_NO_SCALE
    }
    // The scaling qualifier does not depend on the threshold result here either.
    val reQualifier4Qualifier = qualifier4Qualifier ?: DpQualifier.SMALL_WIDTH
    val remember2stamp =
        spRememberStamp(layoutRememberStamp(configuration, context), density)
    val key = DimenCache.buildKey(
        value = realSizeF,
        isWidth = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        offset = withOffset,
        calcType = CalcType.PERCENT,
        qualifier = reQualifier4Qualifier,
        inverter = Inverter.DEFAULT,
        limit = clip,
        valueType = fontShapeType,
        precisionDp = fontShape
    )

    // Same inputs as the TextUnit version, but the ValueType is the px one and the result is a
    // Float.
    return rememberPercentSpPx(
        key = key,
        remember2stamp = remember2stamp,
        context = context,
        density = density,
        size = realSizeF,
        configuration = configuration,
        qualifier = reQualifier4Qualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        withOffset = withOffset,
        limit = clip,
        precisionDp = fontShape
    )
}

/// 满足条件时直接使用接收者的 TextUnit，否则按 size 计算百分比
@Composable
fun TextUnit.psspQualifierPlain(
    size: Number,
    qualifier: DpQualifier,
    qualifierSize: Number,
    qualifier4Qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    withOffset: Boolean = false,
    clip:Boolean = false,
    fontShape : Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Here the threshold result does not choose the size. It is passed on as isplain so the
    // remember helper can decide whether to return the receiver.
    val realSize = getQualifierValue(qualifier, configuration) >= qualifierSize.toFloat()
    // The key is always built from size, even when the receiver itself may be returned.
    val realSizeF = size.toFloat()
    val fontShapeType = if(withScale) {
        ValueType.SP_WITH_SCALE
    } else {
        ValueType.SP_NO_SCALE
    }
    val reQualifier4Qualifier = qualifier4Qualifier ?: DpQualifier.SMALL_WIDTH

    val remember2stamp =
        spRememberStamp(layoutRememberStamp(configuration, context), density)
    val key = DimenCache.buildKey(
        value = realSizeF,
        isWidth = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        offset = withOffset,
        calcType = CalcType.PERCENT,
        qualifier = reQualifier4Qualifier,
        inverter = Inverter.DEFAULT,
        limit = clip,
        valueType = fontShapeType,
        precisionDp = fontShape
    )

    // isplain carries the threshold result and plain carries the receiver unchanged. On a match
    // the receiver is the intended result, and otherwise size is turned into a percentage.
    return rememberPercentSp(
        key = key,
        remember2stamp = remember2stamp,
        context = context,
        density = density,
        size = realSizeF,
        configuration = configuration,
        qualifier = reQualifier4Qualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        withOffset = withOffset,
        limit = clip,
        precisionDp = fontShape,
        isplain = realSize,
        plain = this
    )
}

/// 满足条件时直接使用接收者换算后的 px，否则按 size 计算百分比
@Composable
fun TextUnit.psspQualifierPlainPx(
    size: Number,
    qualifier: DpQualifier,
    qualifierSize: Number,
    qualifier4Qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    withOffset: Boolean = false,
    clip:Boolean = false,
    fontShape : Float? = null,
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val realSize = getQualifierValue(qualifier, configuration) >= qualifierSize.toFloat()
    // The computation value is always size. The receiver only enters as the plain px value.
    val realSizeF = size.toFloat()
    val fontShapeType = if(withScale) {
        ValueType.SP_PX_WITH_SCALE
    } else {
        ValueType.SP_PX_NO_SCALE
    }
    // qualifier4Qualifier applies regardless of the threshold result, with SMALL_WIDTH as the
    // default.
    val reQualifier4Qualifier = qualifier4Qualifier ?: DpQualifier.SMALL_WIDTH
    val remember2stamp =
        spRememberStamp(layoutRememberStamp(configuration, context), density)
    val key = DimenCache.buildKey(
        value = realSizeF,
        isWidth = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        offset = withOffset,
        calcType = CalcType.PERCENT,
        qualifier = reQualifier4Qualifier,
        inverter = Inverter.DEFAULT,
        limit = clip,
        valueType = fontShapeType,
        precisionDp = fontShape
    )

    // plain is the receiver converted to px with the current Density. That conversion runs on
    // every call, even when the threshold is missed, and Compose's Density.toPx only accepts
    // sp-typed TextUnits.
    return rememberPercentSpPx(
        key = key,
        remember2stamp = remember2stamp,
        context = context,
        density = density,
        size = realSizeF,
        configuration = configuration,
        qualifier = reQualifier4Qualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        withOffset = withOffset,
        limit = clip,
        precisionDp = fontShape,
        isplain = realSize,
        plain = with(density) { this@psspQualifierPlainPx.toPx() }
    )
}

/// 以高度为默认限定符：满足条件时使用 size，否则使用接收者的值
@Composable
fun Number.phspQualifier(
    size: Number,
    qualifier: DpQualifier,
    qualifierSize: Number,
    qualifier4Qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    withOffset: Boolean = false,
    clip:Boolean = false,
    fontShape : Float? = null,
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The same >= threshold test as the width-based helpers. For example, a reading of 800 against
    // qualifierSize 640 selects size.
    val realSize = getQualifierValue(qualifier, configuration) >= qualifierSize.toFloat()
    val realSizeF = if(realSize) size.toFloat() else this.toFloat()
    val fontShapeType = if(withScale) {
        ValueType.SP_WITH_SCALE
    } else {
        ValueType.SP_NO_SCALE
    }
    // HEIGHT takes the place of SMALL_WIDTH as the default. When the threshold is met, a non-null
    // qualifier4Qualifier overrides it, and when it is missed, HEIGHT is always used.
    val reQualifier4Qualifier =
        if (realSize) qualifier4Qualifier
            ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT

    val remember2stamp =
        spRememberStamp(layoutRememberStamp(configuration, context), density)
    val key = DimenCache.buildKey(
        value = realSizeF,
        isWidth = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        offset = withOffset,
        calcType = CalcType.PERCENT,
        qualifier = reQualifier4Qualifier,
        inverter = Inverter.DEFAULT,
        limit = clip,
        valueType = fontShapeType,
        precisionDp = fontShape
    )

    // Returns sp as a TextUnit via rememberPercentSp, with the same fixed Inverter.DEFAULT as the
    // other helpers.
    return rememberPercentSp(
        key = key,
        remember2stamp = remember2stamp,
        context = context,
        density = density,
        size = realSizeF,
        configuration = configuration,
        qualifier = reQualifier4Qualifier,
        inverter = Inverter.DEFAULT,
        withScale = withScale,
        withOffset = withOffset,
        limit = clip,
        precisionDp = fontShape
    )
}
