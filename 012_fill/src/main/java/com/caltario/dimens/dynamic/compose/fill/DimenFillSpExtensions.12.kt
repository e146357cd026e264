package com.caltario.dimens.dynamic.compose.fill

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
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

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
    val currentQuVal = qualifier.getQualifierValue(configuration)
    val destDpFloat = destDp.toFloat()
    // The comparison is inclusive. With destDp 600, a qualifier value of exactly 600 counts as a
    // match, while 599.9 does not.
    val isQuMatch = currentQuVal >= destDpFloat
    val isExtremeMatch = isUiModeMatch && isQuMatch

    // On a match, customValue replaces the receiver as the base. Only the receiver's numeric value
    // is read, not its unit. The base goes into the cache key, so matched and unmatched calls get
    // separate entries.
    val baseSpFloat = if (isExtremeMatch) customValue.toFloat() else this.value

    // When standardWidth is null, width is the reference qualifier.
    val standardWidthDp = standardWidth ?: DpQualifier.WIDTH
    // The value type keeps the scaled and unscaled results of one base apart in the cache.
    val calcValueType = if (canScale) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }
    // Orientation is part of the key, so portrait and landscape results for one base are cached
    // separately.
    val isCurrentLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The key must carry the same standardWidthDp, Inverter and flags that are passed to
    // rememberFillSp below. Otherwise different settings could share one cached value.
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

    // The sp stamp is derived from the layout stamp plus density, so both stamps must be computed
    // in this order.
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
    val currentQuVal = qualifier.getQualifierValue(configuration)
    val destDpFloat = destDp.toFloat()
    val isQuMatch = currentQuVal >= destDpFloat
    val isExtremeMatch = isUiModeMatch && isQuMatch

    val baseSpFloat = if (isExtremeMatch) customValue.toFloat() else this.value

    val standardWidthDp = standardWidth ?: DpQualifier.WIDTH
    // The PX value types keep pixel results from sharing cache entries with the sp results of
    // flwspScreen for the same base.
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
    val currentQuVal = qualifier.getQualifierValue(configuration)
    val destDpFloat = destDp.toFloat()
    val isQuMatch = currentQuVal >= destDpFloat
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
    val currentQuVal = qualifier.getQualifierValue(configuration)
    val destDpFloat = destDp.toFloat()
    val isQuMatch = currentQuVal >= destDpFloat
    val isExtremeMatch = isUiModeMatch && isQuMatch

    // Unlike the non-plain variants, the base is always customValue, whether or not the rule
    // matches.
    val standardWidthDp = standardWidth ?: DpQualifier.WIDTH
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
