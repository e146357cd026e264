package com.caltario.dimens.dynamic.compose.diagonal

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
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

/** 限定符值不小于 sw 时取 b（可用 bQualifier），否则取 a；返回 px */
@Composable
fun dgwspQualifierPx(
    a: Number,
    b: Number,
    qualifier: DpQualifier,
    sw: Number,
    bQualifier: DpQualifier? = null,
    shouldScaleFont: Boolean = true,
    invertOnLandscape: Boolean = false,
    matchParentDimension: Boolean = false,
    parentPxValue: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qValue = getQualifierValue(qualifier, config)
    // The boundary is inclusive. With sw = 600, a qualifier value of exactly 600 picks b; 599.9
    // picks a.
    val numValue = if (qValue >= sw.toFloat()) b.toFloat() else a.toFloat()
    // bQualifier is used only when b is picked. When a is picked, the qualifier is always WIDTH,
    // even if bQualifier is given.
    val usedQualifier = if (qValue >= sw.toFloat() && bQualifier != null) bQualifier else DpQualifier.WIDTH
    // The px types differ from the sp types used by the TextUnit overloads. This gives the same
    // number different key input depending on the return unit and on font scaling.
    val finalScale = if (shouldScaleFont) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE

    // Orientation, the calc type, the qualifier, the inverter, the parent settings and the value
    // type all go into the key next to the number.
    val key = DimenCache.buildKey(
        numValue, config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        invertOnLandscape, DimenCache.CalcType.DIAGONAL, usedQualifier, Inverter.DEFAULT,
        matchParentDimension, finalScale, parentPxValue
    )

    // The stamp is built from the configuration, the context and the density, and it is passed
    // together with the key.
    return rememberDiagonalSpPx(
        key,
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, numValue, config, usedQualifier, Inverter.DEFAULT,
        shouldScaleFont, invertOnLandscape, matchParentDimension, parentPxValue
    )
}

/** TextUnit 版本：限定符值不小于 sw 时取 b，否则取 a 的数值 */
@Composable
fun dgwspQualifier(
    a: TextUnit,
    b: Number,
    qualifier: DpQualifier,
    sw: Number,
    bQualifier: DpQualifier? = null,
    shouldScaleFont: Boolean = true,
    invertOnLandscape: Boolean = false,
    matchParentDimension: Boolean = false,
    parentPxValue: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qValue = getQualifierValue(qualifier, config)
    // a.value takes the bare number and drops the unit, so 16.sp and 16.em both give 16f.
    val numValue = if (qValue >= sw.toFloat()) b.toFloat() else a.value
    // Unlike the Number overload, bQualifier is used whenever it is non-null, whichever of a or b
    // is picked.
    val usedQualifier = bQualifier ?: DpQualifier.WIDTH
    val finalScale = if (shouldScaleFont) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(
        numValue, config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        invertOnLandscape, DimenCache.CalcType.DIAGONAL, usedQualifier, Inverter.DEFAULT,
        matchParentDimension, finalScale, parentPxValue
    )

    return rememberDiagonalSp(
        key,
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, numValue, config, usedQualifier, Inverter.DEFAULT,
        shouldScaleFont, invertOnLandscape, matchParentDimension, parentPxValue
    )
}

/** TextUnit 版本，返回 px */
@Composable
fun dgwspQualifierPx(
    a: TextUnit,
    b: Number,
    qualifier: DpQualifier,
    sw: Number,
    bQualifier: DpQualifier? = null,
    shouldScaleFont: Boolean = true,
    invertOnLandscape: Boolean = false,
    matchParentDimension: Boolean = false,
    parentPxValue: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qValue = getQualifierValue(qualifier, config)
    // The same inclusive rule as above applies. The unit of a is dropped, and the px value type
    // goes into the key.
    val numValue = if (qValue >= sw.toFloat()) b.toFloat() else a.value
    val usedQualifier = bQualifier ?: DpQualifier.WIDTH
    val finalScale = if (shouldScaleFont) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(
        numValue, config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        invertOnLandscape, DimenCache.CalcType.DIAGONAL, usedQualifier, Inverter.DEFAULT,
        matchParentDimension, finalScale, parentPxValue
    )

    return rememberDiagonalSpPx(
        key,
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, numValue, config, usedQualifier, Inverter.DEFAULT,
        shouldScaleFont, invertOnLandscape, matchParentDimension, parentPxValue
    )
}

/** 按 b 计算；限定符是否命中与回退值 a 一并传入 */
@Composable
fun dgwspQualifierPlain(
    a: TextUnit,
    b: Number,
    qualifier: DpQualifier,
    sw: Number,
    bQualifier: DpQualifier? = null,
    shouldScaleFont: Boolean = true,
    invertOnLandscape: Boolean = false,
    matchParentDimension: Boolean = false,
    parentPxValue: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qValue = getQualifierValue(qualifier, config)
    // The comparison result is passed on as a flag, not used to choose the number. The caller's a
    // goes along as the fallback.
    val useBValue = qValue >= sw.toFloat()
    // numValue is always b here, so the key is built from b alone.
    val numValue = b.toFloat()
    val usedQualifier = bQualifier ?: DpQualifier.WIDTH
    val finalScale = if (shouldScaleFont) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(
        numValue, config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        invertOnLandscape, DimenCache.CalcType.DIAGONAL, usedQualifier, Inverter.DEFAULT,
        matchParentDimension, finalScale, parentPxValue
    )

    return rememberDiagonalSp(
        key,
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, numValue, config, usedQualifier, Inverter.DEFAULT,
        shouldScaleFont, invertOnLandscape, matchParentDimension, parentPxValue,
        useBValue, a
    )
}

/** Plain 的 px 版本，回退值 a 先换算为 px */
@Composable
fun dgwspQualifierPlainPx(
    a: TextUnit,
    b: Number,
    qualifier: DpQualifier,
    sw: Number,
    bQualifier: DpQualifier? = null,
    shouldScaleFont: Boolean = true,
    invertOnLandscape: Boolean = false,
    matchParentDimension: Boolean = false,
    parentPxValue: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qValue = getQualifierValue(qualifier, config)
    val useBValue = qValue >= sw.toFloat()
    val numValue = b.toFloat()
    val usedQualifier = bQualifier ?: DpQualifier.WIDTH
    val finalScale = if (shouldScaleFont) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(
        numValue, config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        invertOnLandscape, DimenCache.CalcType.DIAGONAL, usedQualifier, Inverter.DEFAULT,
        matchParentDimension, finalScale, parentPxValue
    )

    return rememberDiagonalSpPx(
        key,
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, numValue, config, usedQualifier, Inverter.DEFAULT,
        shouldScaleFont, invertOnLandscape, matchParentDimension, parentPxValue,
        useBValue, with(density) { a.toPx() }
    )
}

/** UI 模式为 uiMode 且限定符值不小于 sw 时取 b，否则取 a */
@Composable
fun dgsspScreen(
    a: Number,
    b: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    sw: Number,
    bQualifier: DpQualifier? = null,
    shouldScaleFont: Boolean = true,
    invertOnLandscape: Boolean = false,
    matchParentDimension: Boolean = false,
    parentPxValue: Float? = null
): TextUnit {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current

    // Both conditions must hold. In any other UI mode, a is used no matter how large the qualifier
    // value is.
    val isTargetMode = currentUiModeType == uiMode
    val qValue = getQualifierValue(qualifier, config)
    val useBValue = isTargetMode && qValue >= sw.toFloat()
    val numValue = if (useBValue) b.toFloat() else a.toFloat()
    // The fallback here is SMALL_WIDTH, not WIDTH. bQualifier applies only when the UI mode
    // matches and the threshold is met.
    val usedQualifier = if (!useBValue || bQualifier == null) DpQualifier.SMALL_WIDTH else bQualifier
    val finalScale = if (shouldScaleFont) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(
        numValue, config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        invertOnLandscape, DimenCache.CalcType.DIAGONAL, usedQualifier, Inverter.DEFAULT,
        matchParentDimension, finalScale, parentPxValue
    )

    return rememberDiagonalSp(
        key,
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, numValue, config, usedQualifier, Inverter.DEFAULT,
        shouldScaleFont, invertOnLandscape, matchParentDimension, parentPxValue
    )
}
