package com.caltario.dimens.dynamic.compose.density

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * Uses [landscape] with [qualifier] when the screen orientation matches [layoutMode];
 * otherwise [default] with the width qualifier.
 */
@Composable
fun dwdpRotate(
    default: Int,
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    layoutMode: Orientation = Orientation.LANDSCAPE,
    dark: Boolean = false,
    round: Boolean = false,
    customSidePadding: Float? = null,

    ): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current

    // Any Orientation other than LANDSCAPE or PORTRAIT never matches, so the default value and
    // fallback qualifier are used.
    val isTargetMode = when (layoutMode) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Number input is widened to Float. With landscape 24.5 and default 16, a landscape screen
    // gives 24.5 and a portrait screen gives 16.
    val activeValue = if (isTargetMode) landscape.toFloat() else default.toFloat()
    // Off the target orientation the qualifier always falls back to WIDTH, whatever qualifier was
    // passed.
    val activeQualifier = if (isTargetMode) qualifier else DpQualifier.WIDTH

    // This is the real orientation, apart from layoutMode. With layoutMode PORTRAIT in portrait,
    // the landscape value is used but the key still records isLandscape = false.
    val isLandscape = config.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
    // The key holds the chosen value and qualifier, so the two orientations give separate cache
    // entries. It must be built from the same inputs handed to rememberDensityDp below.
    val buildKey = DimenCache.buildKey(
        value = activeValue,
        isLandscape = isLandscape,
        isDarkMode = dark,
        calcType = CalcType.DENSITY,
        qualifier = activeQualifier,
        inverter = Inverter.DEFAULT,
        useApproxInch = round,
        valueType = ValueType.DP,
        outerSize = customSidePadding
    )
    // The stamp goes along with the key, so the remembered result is tied to both the key and the
    // current config and context.
    val rememberStamp = layoutRememberStamp(config, context)

    // round is passed both as useApproxInch in the key and as outer here, and customSidePadding as
    // outerSize in both places.
    return rememberDensityDp(
        cacheKey = buildKey,
        rememberStamp = rememberStamp,
        context = context,
        value = activeValue,
        config = config,
        qualifier = activeQualifier,
        inverter = Inverter.DEFAULT,
        dark = dark,
        outer = round,
        outerSize = customSidePadding,
        devicePlain = false,
        screenLength = 0.dp
    )
}

@Composable
fun dwdpScreenPlainPx(
    default: Dp,
    densityScreen: Dp,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    compareValue: Number
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isTargetMode = getCurrentUiModeType() == uiModeType
    // The comparison is inclusive. With compareValue 600, a qualifier value of 600 or more
    // matches, e.g. 720 selects densityScreen.
    val isMatchCondition = getQualifierValue(qualifier, config) >= compareValue.toFloat()

    // Nothing is cached here. Both values are plain Dp converted with the current density, and
    // densityScreen is used only when the UI mode and the qualifier condition both hold.
    return with(density) {
        if (isTargetMode && isMatchCondition) densityScreen.toPx() else default.toPx()
    }
}

/**
 * Uses [landscape] with [qualifier] when the screen orientation matches [layoutMode];
 * otherwise [default] with the height qualifier.
 */
@Composable
fun dhdpRotate(
    default: Int,
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    layoutMode: Orientation = Orientation.LANDSCAPE,
    dark: Boolean = false,
    outer: Boolean = false,
    outerSize: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current

    val isTargetMode = when (layoutMode) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val activeValue = if (isTargetMode) landscape.toFloat() else default.toFloat()
    // Off the target orientation the qualifier always falls back to HEIGHT, whatever qualifier was
    // passed.
    val activeQualifier = if (isTargetMode) qualifier else DpQualifier.HEIGHT

    val isLandscape = config.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
    val buildKey = DimenCache.buildKey(
        value = activeValue,
        isLandscape = isLandscape,
        isDarkMode = dark,
        calcType = CalcType.DENSITY,
        qualifier = activeQualifier,
        inverter = Inverter.DEFAULT,
        useApproxInch = outer,
        valueType = ValueType.DP,
        outerSize = outerSize
    )
    val rememberStamp = layoutRememberStamp(config, context)

    return rememberDensityDp(
        cacheKey = buildKey,
        rememberStamp = rememberStamp,
        context = context,
        value = activeValue,
        config = config,
        qualifier = activeQualifier,
        inverter = Inverter.DEFAULT,
        dark = dark,
        outer = outer,
        outerSize = outerSize,
        devicePlain = false,
        screenLength = 0.dp
    )
}

@Composable
fun dhdpRotatePx(
    default: Int,
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    layoutMode: Orientation = Orientation.LANDSCAPE,
    dark: Boolean = false,
    outer: Boolean = false,
    outerSize: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isTargetMode = when (layoutMode) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val activeValue = if (isTargetMode) landscape.toFloat() else default.toFloat()
    val activeQualifier = if (isTargetMode) qualifier else DpQualifier.HEIGHT

    val isLandscape = config.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
    // ValueType.PX keeps pixel entries apart from dp entries for the same value, qualifier and
    // orientation.
    val buildKey = DimenCache.buildKey(
        value = activeValue,
        isLandscape = isLandscape,
        isDarkMode = dark,
        calcType = CalcType.DENSITY,
        qualifier = activeQualifier,
        inverter = Inverter.DEFAULT,
        useApproxInch = outer,
        valueType = ValueType.PX,
        outerSize = outerSize
    )
    val rememberStamp = layoutRememberStamp(config, context)
    // The pixel stamp is derived from the layout stamp and the current density, so a pixel result
    // is tied to the density as well as the layout.
    val pxRememberStamp = pxRememberStamp(rememberStamp, density)

    return rememberDensityPxFromDp(
        cacheKey = buildKey,
        pxRememberStamp = pxRememberStamp,
        context = context,
        density = density,
        value = activeValue,
        config = config,
        qualifier = activeQualifier,
        inverter = Inverter.DEFAULT,
        dark = dark,
        outer = outer,
        outerSize = outerSize,
        devicePlain = false,
        screenLength = 0f
    )
}

@Composable
fun dhdpRotate(
    default: Dp,
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    layoutMode: Orientation = Orientation.LANDSCAPE,
    dark: Boolean = false,
    outer: Boolean = false,
    outerSize: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current

    val isTargetMode = when (layoutMode) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Unlike the Int overload, the given qualifier is kept in both branches. The default
    // contributes only its raw dp number, e.g. 16.dp gives 16f.
    val activeValue = if (isTargetMode) landscape.toFloat() else default.value
    val isLandscape = config.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
    val buildKey = DimenCache.buildKey(
        value = activeValue,
        isLandscape = isLandscape,
        isDarkMode = dark,
        calcType = CalcType.DENSITY,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        useApproxInch = outer,
        valueType = ValueType.DP,
        outerSize = outerSize
    )
    return rememberDensityDp(
        cacheKey = buildKey,
        rememberStamp = layoutRememberStamp(config, context),
        context = context,
        value = activeValue,
        config = config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        dark = dark,
        outer = outer,
        outerSize = outerSize,
        devicePlain = false,
        screenLength = 0.dp
    )
}

@Composable
fun dhdpRotatePx(
    default: Dp,
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    layoutMode: Orientation = Orientation.LANDSCAPE,
    dark: Boolean = false,
    outer: Boolean = false,
    outerSize: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isTargetMode = when (layoutMode) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val activeValue = if (isTargetMode) landscape.toFloat() else default.value
    val isLandscape = config.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
    // Same key as the dp overload except for ValueType.PX, so the two never share a cache entry.
    val buildKey = DimenCache.buildKey(
        value = activeValue,
        isLandscape = isLandscape,
        isDarkMode = dark,
        calcType = CalcType.DENSITY,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        useApproxInch = outer,
        valueType = ValueType.PX,
        outerSize = outerSize
    )
    val rememberStamp = layoutRememberStamp(config, context)
    val pxRememberStamp = pxRememberStamp(rememberStamp, density)

    return rememberDensityPxFromDp(
        cacheKey = buildKey,
        pxRememberStamp = pxRememberStamp,
        context = context,
        density = density,
        value = activeValue,
        config = config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        dark = dark,
        outer = outer,
        outerSize = outerSize,
        devicePlain = false,
        screenLength = 0f
    )
}

@Composable
fun dhdpRotatePlain(
    default: Dp,
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    layoutMode: Orientation = Orientation.LANDSCAPE,
    dark: Boolean = false,
    outer: Boolean = false,
    outerSize: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current

    val isTargetMode = when (layoutMode) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Always the landscape value, whatever the orientation. The default enters only as
    // screenLength below, unlike dhdpRotate, which switches the value itself.
    val activeValue = landscape.toFloat()
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val buildKey = DimenCache.buildKey(
        value = activeValue,
        isLandscape = isLandscape,
        isDarkMode = dark,
        calcType = CalcType.DENSITY,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        useApproxInch = outer,
        valueType = ValueType.DP,
        outerSize = outerSize
    )
    // devicePlain carries the orientation match, so the choice between the landscape value and the
    // default screen length is made inside rememberDensityDp, not here.
    return rememberDensityDp(
        cacheKey = buildKey,
        rememberStamp = layoutRememberStamp(config, context),
        context = context,
        value = activeValue,
        config = config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        dark = dark,
        outer = outer,
        outerSize = outerSize,
        devicePlain = isTargetMode,
        screenLength = default
    )
}

@Composable
fun dhdpRotatePlainPx(
    default: Dp,
    landscape: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    layoutMode: Orientation = Orientation.LANDSCAPE,
    dark: Boolean = false,
    outer: Boolean = false,
    outerSize: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isTargetMode = when (layoutMode) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val activeValue = landscape.toFloat()
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val buildKey = DimenCache.buildKey(
        value = activeValue,
        isLandscape = isLandscape,
        isDarkMode = dark,
        calcType = CalcType.DENSITY,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        useApproxInch = outer,
        valueType = ValueType.PX,
        outerSize = outerSize
    )
    val rememberStamp = layoutRememberStamp(config, context)
    val pxRememberStamp = pxRememberStamp(rememberStamp, density)
    return rememberDensityPxFromDp(
        cacheKey = buildKey,
        pxRememberStamp = pxRememberStamp,
        context = context,
        density = density,
        value = activeValue,
        config = config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        dark = dark,
        outer = outer,
        outerSize = outerSize,
        devicePlain = isTargetMode,
        screenLength = with(density) { default.toPx() }
    )
}
