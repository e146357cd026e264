package com.caltario.dimens.dynamic.compose.fit

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// Composable helpers that resolve sp and px fit sizes against the current screen orientation.

@Composable
fun Number.ftsspRotatePx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    scaleFont: Boolean = true,
    strict: Boolean = false,
    precise: Boolean = false,
    startDp: Float? = null
): Float {
    // Reading these locals makes the caller recompose when the configuration or density changes.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The rotation value applies only while the screen is in the requested orientation
    val isTarget = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // With receiver 14, rotationValue 18 and orientation PORTRAIT, this gives 18 in portrait and
    // 14 in landscape.
    val value = if (isTarget) rotationValue.toFloat() else this.toFloat()
    // Off the target orientation the qualifier falls back to SMALL_WIDTH, so the receiver is
    // always fitted by smallest width there. The TextUnit overloads keep the caller's qualifier in
    // both orientations.
    val qualifiers = if (isTarget) qualifier else DpQualifier.SMALL_WIDTH
    // The scaleFont choice is part of the key through valueType, so scaled and unscaled results
    // are cached apart.
    val valueType = if (scaleFont) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // This is the actual screen orientation, not the target match, so equal values still get
    // separate cache entries in portrait and landscape.
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The inverter is fixed here but still goes into the key and the calculation, so entries stay
    // separate from callers using other inverters.
    val inverter = Inverter.DEFAULT
    // 将参数整合为缓存key
    val cacheKey = DimenCache.buildKey(
        value,
        isLandscape,
        strict,
        DimenCache.CalcType.FIT,
        qualifiers,
        inverter,
        precise,
        valueType,
        startDp
    )
    // The stamp combines layout state and density, so a configuration or font-scale change gives a
    // new stamp and a freshly computed result.
    return rememberFitSpPx(
        cacheKey,
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        value,
        config,
        qualifiers,
        inverter,
        scaleFont,
        strict,
        precise,
        startDp
    )
}

@Composable
fun TextUnit.ftsspRotate(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    scaleFont: Boolean = true,
    strict: Boolean = false,
    precise: Boolean = false,
    startDp: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Only the numeric part of the receiver is used and its unit is dropped. With orientation
    // LANDSCAPE, receiver 14 and rotationValue 18, this gives 18 in landscape and 14 in portrait.
    val value = when (orientation) {
        Orientation.LANDSCAPE -> if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) rotationValue.toFloat() else this.value
        Orientation.PORTRAIT -> if (config.orientation == Configuration.ORIENTATION_PORTRAIT) rotationValue.toFloat() else this.value
        else -> this.value
    }
    // Sp and px results use different value types, so the same inputs never share a cache entry
    // between the TextUnit and Float variants.
    val valueType = if (scaleFont) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // 将参数整合为缓存key
    val cacheKey = DimenCache.buildKey(
        value,
        isLandscape,
        strict,
        DimenCache.CalcType.FIT,
        qualifier,
        inverter,
        precise,
        valueType,
        startDp
    )
    return rememberFitSp(
        cacheKey,
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        value,
        config,
        qualifier,
        inverter,
        scaleFont,
        strict,
        precise,
        startDp
    )
}

@Composable
fun TextUnit.ftsspRotatePx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    scaleFont: Boolean = true,
    strict: Boolean = false,
    precise: Boolean = false,
    startDp: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val value = when (orientation) {
        Orientation.LANDSCAPE -> if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) rotationValue.toFloat() else this.value
        Orientation.PORTRAIT -> if (config.orientation == Configuration.ORIENTATION_PORTRAIT) rotationValue.toFloat() else this.value
        else -> this.value
    }
    val valueType = if (scaleFont) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // 将参数整合为缓存key
    val cacheKey = DimenCache.buildKey(
        value,
        isLandscape,
        strict,
        DimenCache.CalcType.FIT,
        qualifier,
        inverter,
        precise,
        valueType,
        startDp
    )
    return rememberFitSpPx(
        cacheKey,
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        value,
        config,
        qualifier,
        inverter,
        scaleFont,
        strict,
        precise,
        startDp
    )
}

@Composable
fun TextUnit.ftsspRotatePlain(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    scaleFont: Boolean = true,
    strict: Boolean = false,
    precise: Boolean = false,
    startDp: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isTarget = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The key always holds rotationValue, even off the target orientation, and the receiver never
    // enters it. The receiver and isTarget go to rememberFitSp separately.
    val value = rotationValue.toFloat()
    val valueType = if (scaleFont) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // 将参数整合为缓存key
    val cacheKey = DimenCache.buildKey(
        value,
        isLandscape,
        strict,
        DimenCache.CalcType.FIT,
        qualifier,
        inverter,
        precise,
        valueType,
        startDp
    )
    // The plain receiver value is handed over together with the orientation match
    return rememberFitSp(
        cacheKey,
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        value,
        config,
        qualifier,
        inverter,
        scaleFont,
        strict,
        precise,
        startDp,
        isTarget,
        this
    )
}

/**
 * The receiver is converted to px with the current density before the call, so it must be an sp
 * value.
 */
@Composable
fun TextUnit.ftsspRotatePlainPx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    scaleFont: Boolean = true,
    strict: Boolean = false,
    precise: Boolean = false,
    startDp: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isTarget = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // As in the TextUnit-returning variant, the key holds only rotationValue, and the receiver
    // goes across already converted to px.
    val value = rotationValue.toFloat()
    val valueType = if (scaleFont) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // 将参数整合为缓存key
    val cacheKey = DimenCache.buildKey(
        value,
        isLandscape,
        strict,
        DimenCache.CalcType.FIT,
        qualifier,
        inverter,
        precise,
        valueType,
        startDp
    )
    // The plain receiver value, converted to px, is handed over together with the orientation match
    return rememberFitSpPx(
        cacheKey,
        spRememberStamp(layoutRememberStamp(config, context), density),
        context,
        density,
        value,
        config,
        qualifier,
        inverter,
        scaleFont,
        strict,
        precise,
        startDp,
        isTarget,
        with(density) { this@ftsspRotatePlainPx.toPx() }
    )
}

/**
 * No fit scaling happens here. One of the two values is returned unchanged, keeping its own unit.
 */
@Composable
fun TextUnit.ftsspRotatePlain(
    rotationValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): TextUnit {
    val config = LocalConfiguration.current
    val isTarget = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // For an orientation other than LANDSCAPE or PORTRAIT, isTarget is false and the receiver is
    // always returned.
    return if (isTarget) rotationValue else this
}

@Composable
fun TextUnit.ftsspRotatePlainPx(
    rotationValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isTarget = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Density.toPx on a TextUnit requires an sp unit and throws for em or unspecified values, so
    // both arguments must be sp here.
    return with(density) {
        if (isTarget) rotationValue.toPx() else this@ftsspRotatePlainPx.toPx()
    }
}

/**
 * Same selection as ftsspRotatePlain: the receiver or rotationValue is returned as-is.
 */
@Composable
fun TextUnit.fthspRotatePlain(
    rotationValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): TextUnit {
    val config = LocalConfiguration.current
    val isTarget = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isTarget) rotationValue else this
}

@Composable
fun TextUnit.fthspRotatePlainPx(
    rotationValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isTarget = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return with(density) {
        if (isTarget) rotationValue.toPx() else this@fthspRotatePlainPx.toPx()
    }
}
