/*
 * Composable extensions that resolve an sp value to a fluid-scaled size, either as a TextUnit or
 * as pixels, choosing between the receiver and spValue by comparing the current UiModeType with
 * the requested one. Every function reads configuration, context and density from composition
 * locals and builds a DimenCache key from the value, orientation, flags, CalcType.FLUID, qualifier
 * and Inverter.DEFAULT. It then hands the key and a remember stamp derived from layout and density
 * to rememberFluidSp or rememberFluidSpPx. The Mode variants pick the value before keying, while
 * the Plain variants always key on spValue and pass the mode match plus the receiver on as
 * useForValue and the fallback. The fs variants default to SMALL_WIDTH and the fh variants to
 * HEIGHT.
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
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

/**
 * Retrieves the fluid pixel value for [spValue] when the current UiMode matches [uiMode],
 * otherwise for the value of the receiver.
 *
 * @receiver The SP value to use if [uiMode] does not match the current UiMode.
 * @param dpQualifier Optional [DpQualifier] enum, defaults to [DpQualifier.SMALL_WIDTH].
 * @return The calculated pixel size as a [Float].
 */
@Composable
fun TextUnit.fsspModePx(
    spValue: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier? = null,
    withSystemScale: Boolean = true,
    limitMinScreenHeight: Boolean = false,
    resolveOnConfiguration: Boolean = false,
    scaleRatio: Float? = null,
): Float {
    // These three locals feed the cache key, the remember stamp and the calculation, so they must
    // be read inside composition; a configuration or density change yields a new stamp.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // Equality with uiMode is the only test; any mismatch falls back to the receiver.
    val currentUiModeType = getCurrentUiModeType()

    // 根据 UiMode 选择合适的 sp 值
    val targetSpValueFP = if (currentUiModeType == uiMode) spValue.toFloat() else this.value
    // A null dpQualifier falls back to SMALL_WIDTH, and the same resolved qualifier goes into both
    // the key and the calculation so they agree.
    val actualQualifier = dpQualifier ?: DpQualifier.SMALL_WIDTH

    // 构建缓存键
    val valueType = if (withSystemScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // The key holds the already chosen value, so the matching and non-matching cases never share
    // an entry. The landscape flag keeps orientations apart, and the SP_PX value types keep these
    // pixel results apart from the TextUnit results of the same number.
    val key = DimenCache.buildKey(
        targetSpValueFP,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        limitMinScreenHeight,
        CalcType.FLUID,
        actualQualifier,
        Inverter.DEFAULT,
        resolveOnConfiguration,
        valueType,
        scaleRatio
    )

    // 需要包含相关参数的 remember stamp 以确保唯一性
    val px = rememberFluidSpPx(
        key = key,
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        spValue = targetSpValueFP,
        configuration = configuration,
        dpQualifier = actualQualifier,
        inv = Inverter.DEFAULT,
        withSystemScale = withSystemScale,
        limitMinScreenHeightWhileFluid = limitMinScreenHeight,
        resolveOnConfiguration = resolveOnConfiguration,
        scaleRatio = scaleRatio,
    )
    // The result is a pixel Float, computed with the system font scale only when withSystemScale
    // is true.
    return px
}

/**
 * Retrieves the sp size for a given fluid SP value, respecting the specified UI mode.
 *
 * @receiver The SP value to use if [uiMode] does not match the current UiMode.
 * @param spValue The SP value to use if [uiMode] matches the current UiMode, as a Float or Int.
 * @param uiMode The target [UiModeType] to apply the given [spValue].
 * @param dpQualifier Optional [DpQualifier] enum, defaults to [DpQualifier.SMALL_WIDTH].
 * @param withSystemScale Whether to multiply the value by the system scale factor or not.
 * @param limitMinScreenHeight Passed to the fluid calculation as limitMinScreenHeightWhileFluid.
 * @param scaleRatio Optional scale ratio, part of the cache key and passed to the calculation.
 * @return The calculated size as a [TextUnit].
 */
@Composable
fun TextUnit.fsspModePlain(
    spValue: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier? = null,
    withSystemScale: Boolean = true,
    limitMinScreenHeight: Boolean = false,
    resolveOnConfiguration: Boolean = false,
    scaleRatio: Float? = null,
): TextUnit {
    // The same locals as in the other functions supply the key, the stamp and the calculation
    // inputs.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentUiModeType = getCurrentUiModeType()

    // 根据 UiMode 选择合适的 sp 值
    val useForValue = currentUiModeType == uiMode
    val actualQualifier = dpQualifier ?: DpQualifier.SMALL_WIDTH
    // The key is built from spValue whatever the mode, so the receiver reaches the calculation
    // only as spUseAsValue.
    val valueFP = spValue.toFloat()

    // 构建缓存键
    val valueType = if (withSystemScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // SP_WITH_SCALE and SP_NO_SCALE mark TextUnit results and differ from the SP_PX types used by
    // the pixel variants for the same number.
    val key = DimenCache.buildKey(
        valueFP,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        limitMinScreenHeight,
        CalcType.FLUID,
        actualQualifier,
        Inverter.DEFAULT,
        resolveOnConfiguration,
        valueType,
        scaleRatio
    )

    // 需要包含相关参数的 remember stamp 以确保唯一性
    val spSizeToUsePx = rememberFluidSp(
        key = key,
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        spValue = valueFP,
        configuration = configuration,
        dpQualifier = actualQualifier,
        inv = Inverter.DEFAULT,
        withSystemScale = withSystemScale,
        limitMinScreenHeightWhileFluid = limitMinScreenHeight,
        resolveOnConfiguration = resolveOnConfiguration,
        scaleRatio = scaleRatio,
        useForValue = useForValue,
        spUseAsValue = this,
    )
    // The result is a TextUnit produced by rememberFluidSp.
    return spSizeToUsePx
}

/**
 * Retrieves the pixel value for a given fluid SP value, respecting the specified UI mode.
 * Same as [fsspModePlain], but returns pixels.
 *
 * @receiver The SP value to use if [uiMode] does not match the current UiMode.
 * @param spValue The SP value to use if [uiMode] matches the current UiMode, as a Float or Int.
 * @param uiMode The target [UiModeType] to apply the given [spValue].
 * @param dpQualifier Optional [DpQualifier] enum, defaults to [DpQualifier.SMALL_WIDTH].
 * @param withSystemScale Whether to multiply the value by the system scale factor or not.
 * @param limitMinScreenHeight Passed to the fluid calculation as limitMinScreenHeightWhileFluid.
 * @param scaleRatio Optional scale ratio, part of the cache key and passed to the calculation.
 * @return The calculated pixel size as a [Float].
 */
@Composable
fun TextUnit.fsspModePlainPx(
    spValue: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier? = null,
    withSystemScale: Boolean = true,
    limitMinScreenHeight: Boolean = false,
    resolveOnConfiguration: Boolean = false,
    scaleRatio: Float? = null,
): Float {
    // The density read here also converts the receiver to pixels further down.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentUiModeType = getCurrentUiModeType()

    // 根据 UiMode 选择合适的 sp 值
    val useForValue = currentUiModeType == uiMode
    val actualQualifier = dpQualifier ?: DpQualifier.SMALL_WIDTH
    // The receiver is passed as spUseAsValueFP after conversion through the current density, so
    // the fallback is already in pixels. For example, 14.sp at fontScale 1 and density 2 gives
    // 28f. TextUnit.toPx accepts only sp units, so the receiver must be in sp.
    val valueFP = spValue.toFloat()

    // 构建缓存键
    val valueType = if (withSystemScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // Like fsspModePlain, the key carries spValue and not the receiver, but it uses the SP_PX
    // value types because the result is in pixels.
    val key = DimenCache.buildKey(
        valueFP,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        limitMinScreenHeight,
        CalcType.FLUID,
        actualQualifier,
        Inverter.DEFAULT,
        resolveOnConfiguration,
        valueType,
        scaleRatio
    )

    // 需要包含相关参数的 remember stamp 以确保唯一性
    val spSizeToUsePx = rememberFluidSpPx(
        key = key,
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        spValue = valueFP,
        configuration = configuration,
        dpQualifier = actualQualifier,
        inv = Inverter.DEFAULT,
        withSystemScale = withSystemScale,
        limitMinScreenHeightWhileFluid = limitMinScreenHeight,
        resolveOnConfiguration = resolveOnConfiguration,
        scaleRatio = scaleRatio,
        useForValue = useForValue,
        spUseAsValueFP = with(density) { this@fsspModePlainPx.toPx() }
    )
    // The result is a pixel Float from rememberFluidSpPx.
    return spSizeToUsePx
}

/**
 * Retrieves the pixel value for a given fluid SP value, respecting the specified UI mode.
 *
 * @receiver The SP value to use if [uiMode] does not match the current UiMode.
 * @param spValue The SP value to use if [uiMode] matches the current UiMode, as a Float or Int.
 * @param uiMode The target [UiModeType] to apply the given [spValue].
 * @param dpQualifier Optional [DpQualifier] enum, defaults to [DpQualifier.HEIGHT].
 * @param withSystemScale Whether to multiply the value by the system scale factor or not.
 * @param limitMinScreenHeight Passed to the fluid calculation as limitMinScreenHeightWhileFluid.
 * @param scaleRatio Optional scale ratio, part of the cache key and passed to the calculation.
 * @return The calculated pixel size as a [Float].
 */
@Composable
fun Number.fhspModePx(
    spValue: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier? = null,
    withSystemScale: Boolean = true,
    limitMinScreenHeight: Boolean = false,
    resolveOnConfiguration: Boolean = false,
    scaleRatio: Float? = null,
): Float {
    // Unlike the other functions, the receiver here is a plain Number, read through toFloat rather
    // than TextUnit.value.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentUiModeType = getCurrentUiModeType()
    // The match result is stored because it decides both the value and the qualifier below.
    val isTargetUiMode = currentUiModeType == uiMode

    // 根据 UiMode 选择合适的 sp 值
    val targetSpValueFP = if (isTargetUiMode) spValue.toFloat() else this.toFloat()
    // A null dpQualifier falls back to HEIGHT.
    val actualQualifier = dpQualifier ?: DpQualifier.HEIGHT

    // 当 uiMode 不匹配时，选择的 sp 值为接收者，这里固定使用 heightDp 的比例因子
    val actualQualifierFinal = if (isTargetUiMode) actualQualifier else DpQualifier.HEIGHT

    // 构建缓存键
    val valueType = if (withSystemScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // The key uses actualQualifierFinal, the same qualifier given to the calculation, so a forced
    // HEIGHT never shares an entry with a SMALL_WIDTH result.
    val key = DimenCache.buildKey(
        targetSpValueFP,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        limitMinScreenHeight,
        CalcType.FLUID,
        actualQualifierFinal,
        Inverter.DEFAULT,
        resolveOnConfiguration,
        valueType,
        scaleRatio
    )

    // 需要包含相关参数的 remember stamp 以确保唯一性
    val px = rememberFluidSpPx(
        key = key,
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        spValue = targetSpValueFP,
        configuration = configuration,
        dpQualifier = actualQualifierFinal,
        inv = Inverter.DEFAULT,
        withSystemScale = withSystemScale,
        limitMinScreenHeightWhileFluid = limitMinScreenHeight,
        resolveOnConfiguration = resolveOnConfiguration,
        scaleRatio = scaleRatio,
    )

    // The result is a pixel Float for whichever value and qualifier were chosen above.
    return px
}

/**
 * Retrieves the sp size for a given fluid SP value, respecting the specified UI mode.
 *
 * @receiver The SP value to use if [uiMode] does not match the current UiMode.
 * @param spValue The SP value to use if [uiMode] matches the current UiMode, as a Float or Int.
 * @param uiMode The target [UiModeType] to apply the given [spValue].
 * @param dpQualifier Optional [DpQualifier] enum, defaults to [DpQualifier.HEIGHT].
 * @param withSystemScale Whether to multiply the value by the system scale factor or not.
 * @param limitMinScreenHeight Passed to the fluid calculation as limitMinScreenHeightWhileFluid.
 * @param scaleRatio Optional scale ratio, part of the cache key and passed to the calculation.
 * @return The calculated size as a [TextUnit].
 */
@Composable
fun TextUnit.fhspMode(
    spValue: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier? = null,
    withSystemScale: Boolean = true,
    limitMinScreenHeight: Boolean = false,
    resolveOnConfiguration: Boolean = false,
    scaleRatio: Float? = null,
): TextUnit {
    // These locals feed the key, the stamp and the calculation in the same way as in the other
    // functions.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentUiModeType = getCurrentUiModeType()
    // Unlike Number.fhspModePx, this flag only selects the value; the qualifier stays as given on
    // a mismatch.
    val isTargetUiMode = currentUiModeType == uiMode

    // 根据 UiMode 选择合适的 sp 值
    val targetSpValue = if (isTargetUiMode) spValue.toFloat() else this.value
    // A null dpQualifier falls back to HEIGHT, and this qualifier is used whether or not the mode
    // matches.
    val actualQualifier = dpQualifier ?: DpQualifier.HEIGHT

    // 构建缓存键
    val valueType = if (withSystemScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // The chosen value and the SP value types key a TextUnit result, separate from the pixel
    // entries of fhspModePx.
    val key = DimenCache.buildKey(
        targetSpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        limitMinScreenHeight,
        CalcType.FLUID,
        actualQualifier,
        Inverter.DEFAULT,
        resolveOnConfiguration,
        valueType,
        scaleRatio
    )

    // 需要包含相关参数的 remember stamp 以确保唯一性
    val spSizeToUsePx = rememberFluidSp(
        key = key,
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        spValue = targetSpValue,
        configuration = configuration,
        dpQualifier = actualQualifier,
        inv = Inverter.DEFAULT,
        withSystemScale = withSystemScale,
        limitMinScreenHeightWhileFluid = limitMinScreenHeight,
        scaleRatio = scaleRatio,
        resolveOnConfiguration = resolveOnConfiguration,
    )

    // The result is a TextUnit from rememberFluidSp, computed from the value chosen above.
    return spSizeToUsePx
}

/**
 * Retrieves the fluid pixel value for [spValue] when the current UiMode matches [uiMode],
 * otherwise for the value of the receiver.
 *
 * @receiver The SP value to use if [uiMode] does not match the current UiMode.
 * @param dpQualifier Optional [DpQualifier] enum, defaults to [DpQualifier.HEIGHT].
 * @return The calculated pixel size as a [Float].
 */
@Composable
fun TextUnit.fhspModePx(
    spValue: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier? = null,
    withSystemScale: Boolean = true,
    limitMinScreenHeight: Boolean = false,
    resolveOnConfiguration: Boolean = false,
    scaleRatio: Float? = null,
): Float {
    // The locals are read as in the other functions and feed the key, the stamp and the
    // calculation.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentUiModeType = getCurrentUiModeType()
    // Only the value depends on the match; the qualifier does not, unlike the Number receiver
    // overload.
    val isTargetUiMode = currentUiModeType == uiMode

    // 根据 UiMode 选择合适的 sp 值
    val targetSpValue = if (isTargetUiMode) spValue.toFloat() else this.value
    // A null dpQualifier falls back to HEIGHT, and it is applied in both branches of the mode
    // test.
    val actualQualifier = dpQualifier ?: DpQualifier.HEIGHT

    // 构建缓存键
    val valueType = if (withSystemScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // The SP_PX value types keep this pixel result apart from the TextUnit entry that fhspMode
    // stores for the same value.
    val key = DimenCache.buildKey(
        targetSpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        limitMinScreenHeight,
        CalcType.FLUID,
        actualQualifier,
        Inverter.DEFAULT,
        resolveOnConfiguration,
        valueType,
        scaleRatio
    )

    // 需要包含相关参数的 remember stamp 以确保唯一性
    val spSizeToUsePx = rememberFluidSpPx(
        key = key,
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        spValue = targetSpValue,
        configuration = configuration,
        dpQualifier = actualQualifier,
        inv = Inverter.DEFAULT,
        withSystemScale = withSystemScale,
        limitMinScreenHeightWhileFluid = limitMinScreenHeight,
        resolveOnConfiguration = resolveOnConfiguration,
        scaleRatio = scaleRatio,
    )

    // The result is a pixel Float from rememberFluidSpPx.
    return spSizeToUsePx
}

/**
 * Retrieves the sp size for a given fluid SP value, respecting the specified UI mode.
 *
 * @receiver The SP value to use if [uiMode] does not match the current UiMode.
 * @param spValue The SP value to use if [uiMode] matches the current UiMode, as a Float or Int.
 * @param uiMode The target [UiModeType] to apply the given [spValue].
 * @param dpQualifier Optional [DpQualifier] enum, defaults to [DpQualifier.HEIGHT].
 * @param withSystemScale Whether to multiply the value by the system scale factor or not.
 * @param limitMinScreenHeight Passed to the fluid calculation as limitMinScreenHeightWhileFluid.
 * @param scaleRatio Optional scale ratio, part of the cache key and passed to the calculation.
 * @return The calculated size as a [TextUnit].
 */
@Composable
fun TextUnit.fhspModePlain(
    spValue: Number,
    uiMode: UiModeType,
    dpQualifier: DpQualifier? = null,
    withSystemScale: Boolean = true,
    limitMinScreenHeight: Boolean = false,
    resolveOnConfiguration: Boolean = false,
    scaleRatio: Float? = null,
): TextUnit {
    // The locals feed the key, the stamp and the calculation as in the other functions.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val currentUiModeType = getCurrentUiModeType()
    // The match flag is not applied to the value here; it is forwarded as useForValue.
    val isTargetUiMode = currentUiModeType == uiMode

    // A null dpQualifier falls back to HEIGHT for both outcomes of the mode test.
    val actualQualifier = dpQualifier ?: DpQualifier.HEIGHT
    // spValue is always converted, even when the mode does not match, because it is the value that
    // goes into the key.
    val targetSpValue = spValue.toFloat()

    // 构建缓存键
    val valueType = if (withSystemScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    // As in fsspModePlain, the receiver is absent from the key, which depends only on spValue and
    // the configuration-derived inputs.
    val key = DimenCache.buildKey(
        targetSpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        limitMinScreenHeight,
        CalcType.FLUID,
        actualQualifier,
        Inverter.DEFAULT,
        resolveOnConfiguration,
        valueType,
        scaleRatio
    )

    // 需要包含相关参数的 remember stamp 以确保唯一性
    val isTargetUiModeFinal = isTargetUiMode
    // The receiver goes in unconverted as spUseAsValue, alongside the match flag.
    val spSizeToUsePx = rememberFluidSp(
        key = key,
        rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density),
        context = context,
        density = density,
        spValue = targetSpValue,
        configuration = configuration,
        dpQualifier = actualQualifier,
        inv = Inverter.DEFAULT,
        withSystemScale = withSystemScale,
        limitMinScreenHeightWhileFluid = limitMinScreenHeight,
        scaleRatio = scaleRatio,
        resolveOnConfiguration = resolveOnConfiguration,
        useForValue = isTargetUiModeFinal,
        spUseAsValue = this
    )

    // The result is a TextUnit from rememberFluidSp.
    return spSizeToUsePx
}
