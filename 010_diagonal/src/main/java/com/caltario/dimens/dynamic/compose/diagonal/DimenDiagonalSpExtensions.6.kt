package com.caltario.dimens.dynamic.compose.diagonal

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
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// Composable diagonal sp and px helpers that resolve a size from the current configuration,
// ui mode or dp qualifier.
@SuppressLint("ComposableNaming")
@Composable
fun TextUnit.dghspModePlainPx(
    altValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixed: Boolean = false,
    strict: Boolean = false,
    limit: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == type
    val actualQualifier = qualifier ?: DpQualifier.HEIGHT
    val plainValue = altValue.toFloat()
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val configStamp = layoutRememberStamp(config, context)

    val key = DimenCache.buildKey(
        value = plainValue,
        isLandscape = isLandscape,
        fixed = fixed,
        calcType = CalcType.DIAGONAL,
        qualifier = actualQualifier,
        inverter = inverter,
        strict = strict,
        valueType = valueType,
        limit = limit
    )

    return rememberDiagonalSpPx(
        key = key,
        configurationStamp = spRememberStamp(configStamp, density),
        context = context,
        density = density,
        value = plainValue,
        configuration = config,
        qualifier = actualQualifier,
        inverter = inverter,
        withScale = withScale,
        fixed = fixed,
        strict = strict,
        limit = limit,
        isUiMode = isUiMode,
        px = density.run { this@dghspModePlainPx.toPx() }
    )
}

@SuppressLint("ComposableNaming")
@Composable
fun Number.dgwspModePx(
    altValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixed: Boolean = false,
    strict: Boolean = false,
    limit: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == type
    val actualQualifier = if (isUiMode) qualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val plainValue = if (isUiMode) altValue.toFloat() else this.toFloat()
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val configStamp = layoutRememberStamp(config, context)

    val key = DimenCache.buildKey(
        value = plainValue,
        isLandscape = isLandscape,
        fixed = fixed,
        calcType = CalcType.DIAGONAL,
        qualifier = actualQualifier,
        inverter = inverter,
        strict = strict,
        valueType = valueType,
        limit = limit
    )

    return rememberDiagonalSpPx(
        key = key,
        configurationStamp = spRememberStamp(configStamp, density),
        context = context,
        density = density,
        value = plainValue,
        configuration = config,
        qualifier = actualQualifier,
        inverter = inverter,
        withScale = withScale,
        fixed = fixed,
        strict = strict,
        limit = limit
    )
}

/**
 * 根据 UI 模式选择 sp，使用对角线计算
 * e.g. 16.sp.dgwspMode(20, UiModeType.LARGE) == isLarge ? 20.dgwsp : 16.dgwsp
 */
@SuppressLint("ComposableNaming")
@Composable
fun TextUnit.dgwspMode(
    altValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixed: Boolean = false,
    strict: Boolean = false,
    limit: Float? = null,
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentMode = getCurrentUiModeType()
    val value = if (currentMode == type) altValue.toFloat() else this.value
    val actualQualifier = qualifier ?: DpQualifier.WIDTH
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val configStamp = layoutRememberStamp(config, context)

    val key = DimenCache.buildKey(
        value = value,
        isLandscape = isLandscape,
        fixed = fixed,
        calcType = CalcType.DIAGONAL,
        qualifier = actualQualifier,
        inverter = inverter,
        strict = strict,
        valueType = valueType,
        limit = limit
    )

    return rememberDiagonalSp(
        key = key,
        configurationStamp = spRememberStamp(configStamp, density),
        context = context,
        density = density,
        value = value,
        configuration = config,
        qualifier = actualQualifier,
        inverter = inverter,
        withScale = withScale,
        fixed = fixed,
        strict = strict,
        limit = limit
    )
}

/**
 * 根据 UI 模式选择 sp，使用对角线计算
 * e.g. 16.sp.dgwspModePx(20, UiModeType.LARGE) == isLarge ? 20.dgwsp : 16.dgwsp
 */
@SuppressLint("ComposableNaming")
@Composable
fun TextUnit.dgwspModePx(
    altValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixed: Boolean = false,
    strict: Boolean = false,
    limit: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentMode = getCurrentUiModeType()
    val value = if (currentMode == type) altValue.toFloat() else this.value
    val actualQualifier = qualifier ?: DpQualifier.WIDTH
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.DIAGONAL
    val inverter = Inverter.DEFAULT
    val configStamp = layoutRememberStamp(config, context)

    val key = DimenCache.buildKey(
        value = value,
        isLandscape = isLandscape,
        fixed = fixed,
        calcType = calcType,
        qualifier = actualQualifier,
        inverter = inverter,
        strict = strict,
        valueType = valueType,
        limit = limit
    )

    return rememberDiagonalSpPx(
        key = key,
        configurationStamp = spRememberStamp(configStamp, density),
        context = context,
        density = density,
        value = value,
        configuration = config,
        qualifier = actualQualifier,
        inverter = inverter,
        withScale = withScale,
        fixed = fixed,
        strict = strict,
        limit = limit
    )
}

/**
 * 根据 UI 模式选择 sp，使用对角线计算
 */
@SuppressLint("ComposableNaming")
@Composable
fun TextUnit.dgwspModePlain(
    altValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixed: Boolean = false,
    strict: Boolean = false,
    limit: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == type
    val actualQualifier = qualifier ?: DpQualifier.WIDTH
    val plainValue = altValue.toFloat()
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val configStamp = layoutRememberStamp(config, context)

    val key = DimenCache.buildKey(
        value = plainValue,
        isLandscape = isLandscape,
        fixed = fixed,
        calcType = CalcType.DIAGONAL,
        qualifier = actualQualifier,
        inverter = inverter,
        strict = strict,
        valueType = valueType,
        limit = limit
    )

    return rememberDiagonalSp(
        key = key,
        configurationStamp = spRememberStamp(configStamp, density),
        context = context,
        density = density,
        value = plainValue,
        configuration = config,
        qualifier = actualQualifier,
        inverter = inverter,
        withScale = withScale,
        fixed = fixed,
        strict = strict,
        limit = limit,
        isUiMode = isUiMode,
        px = this
    )
}

/**
 * 根据 UI 模式选择 sp，使用对角线计算
 */
@SuppressLint("ComposableNaming")
@Composable
fun TextUnit.dgwspModePlainPx(
    altValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixed: Boolean = false,
    strict: Boolean = false,
    limit: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == type
    val actualQualifier = qualifier ?: DpQualifier.WIDTH
    val plainValue = altValue.toFloat()
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val configStamp = layoutRememberStamp(config, context)

    val key = DimenCache.buildKey(
        value = plainValue,
        isLandscape = isLandscape,
        fixed = fixed,
        calcType = CalcType.DIAGONAL,
        qualifier = actualQualifier,
        inverter = inverter,
        strict = strict,
        valueType = valueType,
        limit = limit
    )

    return rememberDiagonalSpPx(
        key = key,
        configurationStamp = spRememberStamp(configStamp, density),
        context = context,
        density = density,
        value = plainValue,
        configuration = config,
        qualifier = actualQualifier,
        inverter = inverter,
        withScale = withScale,
        fixed = fixed,
        strict = strict,
        limit = limit,
        isUiMode = isUiMode,
        px = density.run { this@dgwspModePlainPx.toPx() }
    )
}

/**
 * 根据 dp 限定符选择 sp，使用对角线计算
 * e.g. 16.dgsspQualifier(20, DpQualifier.WIDTH, 350) == (width >= 350) ? 20.dgssp : 16.dgssp
 */
@SuppressLint("ComposableNaming")
@Composable
fun Number.dgsspQualifier(
    altValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    limitQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixed: Boolean = false,
    strict: Boolean = false,
    limit: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLimit = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val value = if (isLimit) altValue.toFloat() else this.toFloat()
    val actualQualifier = if (isLimit && limitQualifier != null) limitQualifier else DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val configStamp = layoutRememberStamp(config, context)

    val key = DimenCache.buildKey(
        value = value,
        isLandscape = isLandscape,
        fixed = fixed,
        calcType = CalcType.DIAGONAL,
        qualifier = actualQualifier,
        inverter = inverter,
        strict = strict,
        valueType = valueType,
        limit = limit
    )

    return rememberDiagonalSp(
        key = key,
        configurationStamp = spRememberStamp(configStamp, density),
        context = context,
        density = density,
        value = value,
        configuration = config,
        qualifier = actualQualifier,
        inverter = inverter,
        withScale = withScale,
        fixed = fixed,
        strict = strict,
        limit = limit
    )
}
