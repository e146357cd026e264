package com.caltario.dimens.dynamic.compose.fit

import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.DpQualifier.HEIGHT
import com.caltario.dimens.dynamic.common.DpQualifier.WIDTH
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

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
    // The composition locals are read at the top because every branch below needs the same
    // configuration and density.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // The alternate size applies only when both conditions hold, and the threshold is inclusive.
    // For example, a qualifier value of 600 with a threshold of 600 selects altSize, while 599
    // keeps the default.
    val isEnablePoint = currentUiModeType == uiMode && getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val value = if (isEnablePoint) { altSize.toFloat() } else { defaultSize.toFloat() }
    // The remember stamp combines the configuration, context and density. A change in any of them
    // gives a new stamp for the remembered value.
    return rememberFitSpPx(
        if (isEnablePoint) {
            // The key uses the same qualifier that is passed below, so values fitted against
            // different axes get separate cache entries.
            DimenCache.buildKey(value, configuration.orientation == ORIENTATION_LANDSCAPE, strict, CalcType.FIT, altQualifier ?: HEIGHT, Inverter.DEFAULT, clamp = clamp, valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE, extra = extra)
        } else {
            // The default branch always fits against HEIGHT and ignores altQualifier, so the
            // default size keeps one key whatever alternate axis is configured.
            DimenCache.buildKey(value, configuration.orientation == ORIENTATION_LANDSCAPE, strict, CalcType.FIT, HEIGHT, Inverter.DEFAULT, clamp = clamp, valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE, extra = extra)
        },
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = value,
        configuration = configuration,
        qualifier = if (isEnablePoint) { altQualifier ?: HEIGHT } else { HEIGHT },
        inverter = Inverter.DEFAULT,
        edgeSystem = withScale,
        strict = strict,
        clamp = clamp,
        extra = extra,
    )
}

/**
 * The TextUnit overload returns sp. withScale chooses between SP_WITH_SCALE and SP_NO_SCALE and is
 * also passed on as edgeSystem.
 */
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
    val isEnablePoint = currentUiModeType == uiMode && getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val value = if (isEnablePoint) { altSize.toFloat() } else { size.value }
    // Here both the key and the qualifier use altQualifier ?: HEIGHT whichever size is chosen, so
    // the key and the fitting axis stay in step.
    return rememberFitSp(
        DimenCache.buildKey(value, configuration.orientation == ORIENTATION_LANDSCAPE, strict, CalcType.FIT, altQualifier ?: HEIGHT, Inverter.DEFAULT, clamp = clamp, valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE, extra = extra),
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = value,
        configuration = configuration,
        qualifier = altQualifier ?: HEIGHT,
        inverter = Inverter.DEFAULT,
        edgeSystem = withScale,
        strict = strict,
        clamp = clamp,
        extra = extra,
    )
}

/**
 * This is the pixel form of the TextUnit overload. It differs only in the SP_PX value types and in
 * returning a Float.
 */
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
    val isEnablePoint = currentUiModeType == uiMode && getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // size.value is the bare number of the TextUnit, so 14.sp contributes 14f. The unit itself is
    // dropped.
    val value = if (isEnablePoint) { altSize.toFloat() } else { size.value }
    return rememberFitSpPx(
        DimenCache.buildKey(value, configuration.orientation == ORIENTATION_LANDSCAPE, strict, CalcType.FIT, altQualifier ?: HEIGHT, Inverter.DEFAULT, clamp = clamp, valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE, extra = extra),
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = value,
        configuration = configuration,
        qualifier = altQualifier ?: HEIGHT,
        inverter = Inverter.DEFAULT,
        edgeSystem = withScale,
        strict = strict,
        clamp = clamp,
        extra = extra,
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
    val isEnablePoint = currentUiModeType == uiMode && getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // The key and value depend only on defaultSize, never on size or the breakpoint result. The
    // breakpoint only sets plain, and size goes through untouched as plainValue.
    return rememberFitSp(
        DimenCache.buildKey(defaultSize.toFloat(), configuration.orientation == ORIENTATION_LANDSCAPE, strict, CalcType.FIT, altQualifier ?: DpQualifier.HEIGHT, Inverter.DEFAULT, clamp = clamp, valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE, extra = extra),
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = defaultSize.toFloat(),
        configuration = configuration,
        qualifier = altQualifier ?: DpQualifier.HEIGHT,
        inverter = Inverter.DEFAULT,
        edgeSystem = withScale,
        strict = strict,
        clamp = clamp,
        extra = extra,
        plain = isEnablePoint,
        plainValue = size,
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
    val isEnablePoint = currentUiModeType == uiMode && getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    // This variant returns pixels, so the plain size is turned into px with the current density
    // before it is passed as plainValue.
    return rememberFitSpPx(
        DimenCache.buildKey(defaultSize.toFloat(), configuration.orientation == ORIENTATION_LANDSCAPE, strict, CalcType.FIT, altQualifier ?: HEIGHT, Inverter.DEFAULT, clamp = clamp, valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE, extra = extra),
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = defaultSize.toFloat(),
        configuration = configuration,
        qualifier = altQualifier ?: HEIGHT,
        inverter = Inverter.DEFAULT,
        edgeSystem = withScale,
        strict = strict,
        clamp = clamp,
        extra = extra,
        plain = isEnablePoint,
        plainValue = with(density) { size.toPx() },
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
    // uiMode is compared for exact equality, so any other current mode keeps defaultSize whatever
    // the qualifier value is.
    val isEnablePoint = currentUiModeType == uiMode && getQualifierValue(qualifier, configuration) >= threshold.toFloat()
    val value = if (isEnablePoint) { altSize.toFloat() } else { defaultSize.toFloat() }
    return rememberFitSp(
        if (isEnablePoint) {
            // This is the width counterpart of the height helpers. The alternate key falls back to
            // WIDTH rather than HEIGHT.
            DimenCache.buildKey(value, configuration.orientation == ORIENTATION_LANDSCAPE, strict, CalcType.FIT, altQualifier ?: WIDTH, Inverter.DEFAULT, clamp = clamp, valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE, extra = extra)
        } else {
            // The default branch always fits against WIDTH, regardless of altQualifier.
            DimenCache.buildKey(value, configuration.orientation == ORIENTATION_LANDSCAPE, strict, CalcType.FIT, WIDTH, Inverter.DEFAULT, clamp = clamp, valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE, extra = extra)
        },
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        value = value,
        configuration = configuration,
        qualifier = if (isEnablePoint) { altQualifier ?: WIDTH } else { WIDTH },
        inverter = Inverter.DEFAULT,
        edgeSystem = withScale,
        strict = strict,
        clamp = clamp,
        extra = extra,
    )
}
