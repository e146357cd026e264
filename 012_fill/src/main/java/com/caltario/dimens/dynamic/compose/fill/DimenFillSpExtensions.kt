package com.caltario.dimens.dynamic.compose.fill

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

/**
 * 跟随当前屏幕方向选值的旋转版本，[Number] 入参，返回 px。
 *
 * - 当前方向与 [orientation] 一致时使用 [rotatedValue] 与 [qualifier]
 * - 否则使用 [value] 与 [DpQualifier.SMALL_WIDTH]
 *
 * [withScale]=true → 带字体缩放；false → 不带字体缩放。
 */
@Composable
fun flsspRotatePx(
    value: Number,
    rotatedValue: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    keepRatio: Boolean = false,
    clampToRange: Boolean = false,
    extra: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Any Orientation other than LANDSCAPE or PORTRAIT never counts as rotated, so the non-rotated
    // inputs are always used for it.
    val rotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val v = if (rotated) rotatedValue.toFloat() else value.toFloat()
    // Unlike the sp overloads, the non-rotated branch ignores the caller's qualifier and always
    // uses SMALL_WIDTH. The cache key uses this effective qualifier, so the two branches never
    // share an entry.
    val effectiveQualifier = if (rotated) qualifier else DpQualifier.SMALL_WIDTH
    val vt = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // This follows the actual device orientation, not the orientation parameter. The key therefore
    // splits cached values by landscape or portrait even when rotated is false in both.
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val ct = DimenCache.CalcType.FILL
    val inv = Inverter.DEFAULT
    // The remember stamp is derived from the configuration, context and density, so a change in
    // any of them feeds a new stamp alongside the key.
    return rememberFillSpPx(
        DimenCache.buildKey(v, landscape, keepRatio, ct, effectiveQualifier, inv, clampToRange, vt, extra),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, v, config, effectiveQualifier, inv, withScale,
        keepRatio, clampToRange, extra,
    )
}


/**
 * Returns a TextUnit. When rotated it uses value, otherwise the raw number of sp. Both branches
 * use the same qualifier, unlike the Number overload of flsspRotatePx.
 */
@Composable
fun flsspRotate(
    sp: TextUnit,
    value: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    keepRatio: Boolean = false,
    clampToRange: Boolean = false,
    extra: Float? = null,
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val rotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // TextUnit.value is the bare number. The unit of sp is not checked, so 1.em would be read as
    // 1.
    val v = if (rotated) value.toFloat() else sp.value
    val vt = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val ct = DimenCache.CalcType.FILL
    val inv = Inverter.DEFAULT
    return rememberFillSp(
        DimenCache.buildKey(v, landscape, keepRatio, ct, qualifier, inv, clampToRange, vt, extra),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, v, config, qualifier, inv, withScale,
        keepRatio, clampToRange, extra,
    )
}

/**
 * Same selection as flsspRotate, but the result is in px through the SP_PX value types.
 */
@Composable
fun flsspRotatePx(
    sp: TextUnit,
    value: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    keepRatio: Boolean = false,
    clampToRange: Boolean = false,
    extra: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val rotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val v = if (rotated) value.toFloat() else sp.value
    val vt = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val ct = DimenCache.CalcType.FILL
    val inv = Inverter.DEFAULT
    return rememberFillSpPx(
        DimenCache.buildKey(v, landscape, keepRatio, ct, qualifier, inv, clampToRange, vt, extra),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, v, config, qualifier, inv, withScale,
        keepRatio, clampToRange, extra,
    )
}

// ================================================================================================
// Plain 方向选择 - fls 系列
// ================================================================================================

@Composable
fun flsspRotatePlain(
    sp: TextUnit,
    value: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    keepRatio: Boolean = false,
    clampToRange: Boolean = false,
    extra: Float? = null,
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val rotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // v always comes from value, whatever the orientation. The orientation result and sp are
    // handed down separately as rotated and sp, and neither is part of the cache key.
    val v = value.toFloat()
    val vt = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val ct = DimenCache.CalcType.FILL
    val inv = Inverter.DEFAULT
    return rememberFillSp(
        DimenCache.buildKey(v, landscape, keepRatio, ct, qualifier, inv, clampToRange, vt, extra),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, v, config, qualifier, inv, withScale,
        keepRatio, clampToRange, extra, rotated, sp,
    )
}

/**
 * Px form of flsspRotatePlain. The sp fallback is passed already converted to px.
 */
@Composable
fun flsspRotatePlainPx(
    sp: TextUnit,
    value: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    keepRatio: Boolean = false,
    clampToRange: Boolean = false,
    extra: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val rotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val v = value.toFloat()
    val vt = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val ct = DimenCache.CalcType.FILL
    val inv = Inverter.DEFAULT
    // sp.toPx applies both fontScale and density. For example, 16.sp at density 2.75 and fontScale
    // 1.0 gives 44px.
    return rememberFillSpPx(
        DimenCache.buildKey(v, landscape, keepRatio, ct, qualifier, inv, clampToRange, vt, extra),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, v, config, qualifier, inv, withScale,
        keepRatio, clampToRange, extra, rotated, with(density) { sp.toPx() },
    )
}

// ================================================================================================
// Plain 方向直选 - 选什么返回什么，不做 scale 计算
// ================================================================================================

@Composable
fun flsspRotatePlain(
    defaultSize: TextUnit,
    alternateSize: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): TextUnit {
    // Direct selection: no fill calculation and no cache. alternateSize is returned only when the
    // current orientation matches orientation.
    val config = LocalConfiguration.current
    val rotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (rotated) alternateSize else defaultSize
}

/**
 * Px form of the direct selection. The chosen size is converted with the current density and font
 * scale.
 */
@Composable
fun flsspRotatePlainPx(
    defaultSize: TextUnit,
    alternateSize: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val rotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val size = if (rotated) alternateSize else defaultSize
    // For example, 14.sp at density 3 and fontScale 1.15 gives 48.3px.
    return with(density) { size.toPx() }
}

// ================================================================================================
// Plain 方向直选 - flh 系列
// ================================================================================================

@Composable
fun flhspRotatePlain(
    defaultSize: TextUnit,
    alternateSize: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): TextUnit {
    // Same selection rule as the fls direct selection. Only the name differs.
    val config = LocalConfiguration.current
    val rotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (rotated) alternateSize else defaultSize
}

@Composable
fun flhspRotatePlainPx(
    defaultSize: TextUnit,
    alternateSize: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE,
): Float {
    // Same selection and px conversion as flsspRotatePlainPx.
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val rotated = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val size = if (rotated) alternateSize else defaultSize
    return with(density) { size.toPx() }
}
