package com.caltario.dimens.dynamic.compose.diagonal

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// Composable functions that pick a qualifier-based diagonal size
// and remember the converted sp or px value for it.
@Composable
fun Number.dghspQualifierPx(
    customValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    qualifier2: DpQualifier? = null,
    enableFontScale: Boolean = true,
    reverseBaseDimension: Boolean = false,
    reverseTargetDimension: Boolean = false,
    fixedScale: Float? = null
): Float {
    // Reading these locals subscribes this composable to them, so a configuration or density
    // change triggers recomposition with fresh values.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, config)
    // The comparison is inclusive, so a qualifier value of 600 against a threshold of 600 selects
    // the custom value. Below it, the receiver is used.
    val isAbove = qualifierValue >= threshold.toFloat()
    val selected = if (isAbove) customValue.toFloat() else this.toFloat()
    // The custom qualifier only applies when the custom value was selected
    val validSecond = if (isAbove) qualifier2 ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    // This is the px form, so the scaled and unscaled types must differ from the sp types used by
    // the TextUnit-returning variants.
    val valueType = if (enableFontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // Only landscape counts as horizontal. Portrait and undefined orientations both give false.
    val isHorizontal = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(config, context)
    // This stamp is derived from the layout stamp plus density, so a change in configuration,
    // density or font scale makes remembered values recompute.
    val spStamp = spRememberStamp(layoutStamp, density)
    // Every input that changes the result is part of the key. valueType keeps px and sp results,
    // scaled and unscaled, from sharing an entry for the same number.
    val cacheKey = DimenCache.buildKey(
        selected,
        isHorizontal,
        reverseBaseDimension,
        DimenCache.CalcType.DIAGONAL,
        validSecond,
        Inverter.DEFAULT,
        reverseTargetDimension,
        valueType,
        fixedScale
    )
    return rememberDiagonalSpPx(cacheKey, spStamp, context, density, selected, config, validSecond, Inverter.DEFAULT, enableFontScale, reverseBaseDimension, reverseTargetDimension, fixedScale)
}

@Composable
fun TextUnit.dghspQualifier(
    customValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    qualifier2: DpQualifier? = null,
    enableFontScale: Boolean = true,
    reverseBaseDimension: Boolean = false,
    reverseTargetDimension: Boolean = false,
    fixedScale: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, config)
    val isAbove = qualifierValue >= threshold.toFloat()
    val selected = if (isAbove) customValue.toFloat() else this.value
    // Unlike the Number variant, qualifier2 is used here whether or not the custom value was
    // selected.
    val validSecond = qualifier2 ?: DpQualifier.HEIGHT
    val valueType = if (enableFontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isHorizontal = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(config, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    val cacheKey = DimenCache.buildKey(
        selected,
        isHorizontal,
        reverseBaseDimension,
        DimenCache.CalcType.DIAGONAL,
        validSecond,
        Inverter.DEFAULT,
        reverseTargetDimension,
        valueType,
        fixedScale
    )
    return rememberDiagonalSp(cacheKey, spStamp, context, density, selected, config, validSecond, Inverter.DEFAULT, enableFontScale, reverseBaseDimension, reverseTargetDimension, fixedScale)
}

@Composable
fun TextUnit.dghspQualifierPx(
    customValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    qualifier2: DpQualifier? = null,
    enableFontScale: Boolean = true,
    reverseBaseDimension: Boolean = false,
    reverseTargetDimension: Boolean = false,
    fixedScale: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, config)
    val isAbove = qualifierValue >= threshold.toFloat()
    val selected = if (isAbove) customValue.toFloat() else this.value
    val validSecond = qualifier2 ?: DpQualifier.HEIGHT
    val valueType = if (enableFontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isHorizontal = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(config, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    val cacheKey = DimenCache.buildKey(
        selected,
        isHorizontal,
        reverseBaseDimension,
        DimenCache.CalcType.DIAGONAL,
        validSecond,
        Inverter.DEFAULT,
        reverseTargetDimension,
        valueType,
        fixedScale
    )
    return rememberDiagonalSpPx(cacheKey, spStamp, context, density, selected, config, validSecond, Inverter.DEFAULT, enableFontScale, reverseBaseDimension, reverseTargetDimension, fixedScale)
}

@Composable
fun TextUnit.dghspQualifierPlain(
    customValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    qualifier2: DpQualifier? = null,
    enableFontScale: Boolean = true,
    reverseBaseDimension: Boolean = false,
    reverseTargetDimension: Boolean = false,
    fixedScale: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, config)
    val isAbove = qualifierValue >= threshold.toFloat()
    // The custom value is always passed and keyed, even below the threshold. isAbove and the
    // receiver are handed on so the remember call can return the plain value.
    val selected = customValue.toFloat()
    val validSecond = qualifier2 ?: DpQualifier.HEIGHT
    val valueType = if (enableFontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isHorizontal = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(config, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    val cacheKey = DimenCache.buildKey(
        selected,
        isHorizontal,
        reverseBaseDimension,
        DimenCache.CalcType.DIAGONAL,
        validSecond,
        Inverter.DEFAULT,
        reverseTargetDimension,
        valueType,
        fixedScale
    )
    // The receiver is kept as the plain value used when the qualifier does not match
    return rememberDiagonalSp(cacheKey, spStamp, context, density, selected, config, validSecond, Inverter.DEFAULT, enableFontScale, reverseBaseDimension, reverseTargetDimension, fixedScale, isAbove, this)
}

@Composable
fun TextUnit.dghspQualifierPlainPx(
    customValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    qualifier2: DpQualifier? = null,
    enableFontScale: Boolean = true,
    reverseBaseDimension: Boolean = false,
    reverseTargetDimension: Boolean = false,
    fixedScale: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, config)
    val isAbove = qualifierValue >= threshold.toFloat()
    // The cache key is always built from the custom value. The receiver only takes effect through
    // isAbove in the remember call.
    val selected = customValue.toFloat()
    val validSecond = qualifier2 ?: DpQualifier.HEIGHT
    val valueType = if (enableFontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isHorizontal = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(config, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    val cacheKey = DimenCache.buildKey(
        selected,
        isHorizontal,
        reverseBaseDimension,
        DimenCache.CalcType.DIAGONAL,
        validSecond,
        Inverter.DEFAULT,
        reverseTargetDimension,
        valueType,
        fixedScale
    )
    // The plain fallback is converted to px with the current density, so it matches the px unit of
    // the computed result.
    return rememberDiagonalSpPx(cacheKey, spStamp, context, density, selected, config, validSecond, Inverter.DEFAULT, enableFontScale, reverseBaseDimension, reverseTargetDimension, fixedScale, isAbove, with(density) { this@dghspQualifierPlainPx.toPx() })
}

/**
 * This returns sp, and it selects between the receiver and the custom value the same way the px
 * variant above does.
 */
@Composable
fun Number.dgwspQualifier(
    customValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    qualifier2: DpQualifier? = null,
    enableFontScale: Boolean = true,
    reverseBaseDimension: Boolean = false,
    reverseTargetDimension: Boolean = false,
    fixedScale: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, config)
    val isAbove = qualifierValue >= threshold.toFloat()
    val selected = if (isAbove) customValue.toFloat() else this.toFloat()
    // The custom qualifier only applies when the custom value was selected
    val validSecond = if (isAbove) qualifier2 ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val valueType = if (enableFontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isHorizontal = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(config, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    val cacheKey = DimenCache.buildKey(
        selected,
        isHorizontal,
        reverseBaseDimension,
        DimenCache.CalcType.DIAGONAL,
        validSecond,
        Inverter.DEFAULT,
        reverseTargetDimension,
        valueType,
        fixedScale
    )
    return rememberDiagonalSp(cacheKey, spStamp, context, density, selected, config, validSecond, Inverter.DEFAULT, enableFontScale, reverseBaseDimension, reverseTargetDimension, fixedScale)
}
