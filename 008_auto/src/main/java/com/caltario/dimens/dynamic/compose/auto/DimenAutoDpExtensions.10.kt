package com.caltario.dimens.dynamic.compose.auto

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

/**
 * 获取一个自动匹配 Size 的像素值 (匹配最小宽度) - Plain 模式
 * 未命中匹配条件时回退为接收者自身的像素值
 * @param defaultBaseSize 默认的基准 Size (网页设计稿尺寸)
 */
@Composable
fun Dp.asdpScreenPlainPx(
    matchDp: Number,
    uiModeType: UiModeType,
    dpQualifier : DpQualifier,
    dpValue: Number,
    otherQualifier: DpQualifier? = null,
    isApplyDensity: Boolean = false,
    isZoomReverse: Boolean = false,
    defaultBaseSize: Float? = null
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current

    // Matching needs both the current UI mode to equal uiModeType and the chosen qualifier to
    // reach dpValue, inclusively. For example, with dpValue 600, a qualifier value of exactly 600
    // already matches.
    val isMatch = currentUiModeType == uiModeType && getQualifierValue(dpQualifier,configuration) >= dpValue.toFloat()
    // In Plain mode the target is always matchDp, even when there is no match. The fallback to the
    // receiver happens inside rememberAutoPxFromDp through isMatch and the px value passed last.
    val target = matchDp.toFloat()
    // 计算缓存 Key
    val actualOtherQualifier = otherQualifier ?: DpQualifier.SMALL_WIDTH
    // Orientation is part of the key, so portrait and landscape keep separate cached entries for
    // the same target.
    val isLandscape =  configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        target,
        isLandscape,
        isApplyDensity,
        DimenCache.CalcType.AUTO,
        actualOtherQualifier,
        Inverter.DEFAULT,
        isZoomReverse,
        DimenCache.ValueType.PX,
        defaultBaseSize)

    // The px stamp wraps the layout stamp with density, so a density change alone also invalidates
    // the remembered pixel value.
    val lookupStamp =
        pxRememberStamp(
            layoutRememberStamp(configuration, context),
            density,
        )

    // The trailing positional arguments follow named ones, so they must stay in the callee's
    // declared parameter order. The receiver is converted at the current density, so 10.dp at
    // density 2.75 becomes 27.5 px.
    return rememberAutoPxFromDp(
        cacheKey = cacheKey,
        lookupStamp = lookupStamp,
        context = context,
        density = density,
        targetSize = target,
        configuration = configuration,
        otherQualifier = actualOtherQualifier,
        note = Inverter.DEFAULT,
        isApplyDensity = isApplyDensity,
        isZoomReverse = isZoomReverse,
        defaultBaseSize,
        isMatch,
        with(density) { this@asdpScreenPlainPx.toPx() }
    )
}

/**
 * 获取一个自动匹配 Size 的 Dp (匹配高度)
 * @param defaultBaseSize 默认的基准 Size (网页设计稿尺寸)
 */
@Composable
fun Number.ahdpScreen(
    matchDp: Number,
    uiModeType: UiModeType,
    dpQualifier : DpQualifier,
    dpValue: Number,
    otherQualifier: DpQualifier? = null,
    isApplyDensity: Boolean = false,
    isZoomReverse : Boolean = false,
    defaultBaseSize: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val isMatch = currentUiModeType == uiModeType && getQualifierValue(dpQualifier,configuration) >= dpValue.toFloat()
    // The receiver number is used only when there is no match, so the cache key tracks whichever
    // value is actually scaled.
    val target =
        if(isMatch){
            matchDp.toFloat()
        }else{
            this.toFloat()
        }
    // 计算缓存 Key
    val actualOtherQualifier = if(isMatch && otherQualifier != null){
        otherQualifier
    }else{
        DpQualifier.HEIGHT
    }
    val isLandscape =  configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        target,
        isLandscape,
        isApplyDensity,
        DimenCache.CalcType.AUTO,
        actualOtherQualifier,
        Inverter.DEFAULT,
        isZoomReverse,
        DimenCache.ValueType.DP,
        defaultBaseSize)

    // The dp result does not depend on density, so only the layout stamp is used here.
    val lookupStamp = layoutRememberStamp(configuration, context)

    return rememberAutoDp(
        cacheKey = cacheKey,
        lookupStamp = lookupStamp,
        context = context,
        targetSize = target,
        configuration = configuration,
        otherQualifier = actualOtherQualifier,
        note = Inverter.DEFAULT,
        isApplyDensity = isApplyDensity,
        isZoomReverse = isZoomReverse,
        defaultBaseSize
    )
}

/**
 * 获取一个自动匹配 Size 的 Dp (匹配高度)  - UI模式判断
 * @param defaultBaseSize 默认的基准 Size (网页设计稿尺寸)
 */
@Composable
fun Dp.ahdpScreen(
    matchDp: Number,
    uiModeType: UiModeType,
    dpQualifier : DpQualifier,
    dpValue: Number,
    otherQualifier: DpQualifier? = null,
    isApplyDensity: Boolean = false,
    isZoomReverse: Boolean = false,
    defaultBaseSize: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val isMatch = currentUiModeType == uiModeType && getQualifierValue(dpQualifier,configuration) >= dpValue.toFloat()
    val target = if(isMatch){ matchDp.toFloat() }else{ this.value }
    // 计算缓存 Key
    val actualOtherQualifier = otherQualifier ?: DpQualifier.HEIGHT
    val isLandscape =  configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        target,
        isLandscape,
        isApplyDensity,
        DimenCache.CalcType.AUTO,
        actualOtherQualifier,
        Inverter.DEFAULT,
        isZoomReverse,
        DimenCache.ValueType.DP,
        defaultBaseSize)

    val lookupStamp = layoutRememberStamp(configuration, context)

    return rememberAutoDp(
        cacheKey = cacheKey,
        lookupStamp = lookupStamp,
        context = context,
        targetSize = target,
        configuration = configuration,
        otherQualifier = actualOtherQualifier,
        note = Inverter.DEFAULT,
        isApplyDensity = isApplyDensity,
        isZoomReverse = isZoomReverse,
        defaultBaseSize
    )
}


/**
 * 获取一个自动匹配 Size 的 Dp (匹配高度，返回像素值)
 * @param defaultBaseSize 默认的基准 Size (网页设计稿尺寸)
 */
@Composable
fun Number.ahdpScreenPx(
    matchDp: Number,
    uiModeType: UiModeType,
    dpQualifier : DpQualifier,
    dpValue: Number,
    otherQualifier: DpQualifier? = null,
    isApplyDensity: Boolean = false,
    isZoomReverse: Boolean = false,
    defaultBaseSize: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isMatch = currentUiModeType == uiModeType && getQualifierValue(dpQualifier,configuration) >= dpValue.toFloat()
    val target =
        if(isMatch){
            matchDp.toFloat()
        }else{
            this.toFloat()
        }
    // 计算缓存 Key
    val actualOtherQualifier = if(isMatch && otherQualifier != null){
        otherQualifier
    }else{
        DpQualifier.HEIGHT
    }
    val isLandscape =  configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // ValueType.PX keeps this entry apart from a DP entry with the same target and qualifier.
    val cacheKey = DimenCache.buildKey(
        target,
        isLandscape,
        isApplyDensity,
        DimenCache.CalcType.AUTO,
        actualOtherQualifier,
        Inverter.DEFAULT,
        isZoomReverse,
        DimenCache.ValueType.PX,
        defaultBaseSize)

    val lookupStamp =
        pxRememberStamp(
            layoutRememberStamp(configuration, context),
            density,
        )

    // No isMatch or fallback is passed here because target already holds the chosen value.
    return rememberAutoPxFromDp(
        cacheKey = cacheKey,
        lookupStamp = lookupStamp,
        context = context,
        density = density,
        targetSize = target,
        configuration = configuration,
        otherQualifier = actualOtherQualifier,
        note = Inverter.DEFAULT,
        isApplyDensity = isApplyDensity,
        isZoomReverse = isZoomReverse,
        defaultBaseSize
    )
}

/**
 * 获取一个自动匹配 Size 的 Dp (匹配高度，返回像素值)  - UI模式判断
 * @param defaultBaseSize 默认的基准 Size (网页设计稿尺寸)
 */
@Composable
fun Dp.ahdpScreenPx(
    matchDp: Number,
    uiModeType: UiModeType,
    dpQualifier : DpQualifier,
    dpValue: Number,
    otherQualifier: DpQualifier? = null,
    isApplyDensity: Boolean = false,
    isZoomReverse: Boolean = false,
    defaultBaseSize: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isMatch = currentUiModeType == uiModeType && getQualifierValue(dpQualifier,configuration) >= dpValue.toFloat()
    // Without a match the Dp receiver's raw value is scaled. With a match, matchDp is scaled
    // instead.
    val target = if(isMatch){ matchDp.toFloat() }else{ this.value }
    // 计算缓存 Key
    val actualOtherQualifier = otherQualifier ?: DpQualifier.HEIGHT
    val isLandscape =  configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        target,
        isLandscape,
        isApplyDensity,
        DimenCache.CalcType.AUTO,
        actualOtherQualifier,
        Inverter.DEFAULT,
        isZoomReverse,
        DimenCache.ValueType.PX,
        defaultBaseSize)

    val lookupStamp =
        pxRememberStamp(
            layoutRememberStamp(configuration, context),
            density,
        )

    return rememberAutoPxFromDp(
        cacheKey = cacheKey,
        lookupStamp = lookupStamp,
        context = context,
        density = density,
        targetSize = target,
        configuration = configuration,
        otherQualifier = actualOtherQualifier,
        note = Inverter.DEFAULT,
        isApplyDensity = isApplyDensity,
        isZoomReverse = isZoomReverse,
        defaultBaseSize
    )
}

/**
 * 获取一个自动匹配 Size 的 Dp (匹配高度) - Plain 模式
 * 未命中匹配条件时回退为接收者自身的 Dp 值
 * @param defaultBaseSize 默认的基准 Size (网页设计稿尺寸)
 */
@Composable
fun Dp.ahdpScreenPlain(
    matchDp: Number,
    uiModeType: UiModeType,
    dpQualifier : DpQualifier,
    dpValue: Number,
    otherQualifier: DpQualifier? = null,
    isApplyDensity: Boolean = false,
    isZoomReverse: Boolean = false,
    defaultBaseSize: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    val isMatch = currentUiModeType == uiModeType && getQualifierValue(dpQualifier,configuration) >= dpValue.toFloat()
    // The key is built from matchDp alone, so the fallback Dp is not part of it. The receiver is
    // handed to rememberAutoDp as the value to return when isMatch is false.
    val target = matchDp.toFloat()
    // 计算缓存 Key
    val actualOtherQualifier = otherQualifier ?: DpQualifier.HEIGHT
    val isLandscape =  configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        target,
        isLandscape,
        isApplyDensity,
        DimenCache.CalcType.AUTO,
        actualOtherQualifier,
        Inverter.DEFAULT,
        isZoomReverse,
        DimenCache.ValueType.DP,
        defaultBaseSize)

    val lookupStamp = layoutRememberStamp(configuration, context)

    // isMatch and this are passed positionally after defaultBaseSize and must keep that order.
    return rememberAutoDp(
        cacheKey = cacheKey,
        lookupStamp = lookupStamp,
        context = context,
        targetSize = target,
        configuration = configuration,
        otherQualifier = actualOtherQualifier,
        note = Inverter.DEFAULT,
        isApplyDensity = isApplyDensity,
        isZoomReverse = isZoomReverse,
        defaultBaseSize,
        isMatch,
        this
    )
}

/**
 * 获取一个自动匹配 Size 的像素值 (匹配高度) - Plain 模式
 * 未命中匹配条件时回退为接收者自身的像素值
 * @param defaultBaseSize 默认的基准 Size (网页设计稿尺寸)
 */
@Composable
fun Dp.ahdpScreenPlainPx(
    matchDp: Number,
    uiModeType: UiModeType,
    dpQualifier : DpQualifier,
    dpValue: Number,
    otherQualifier: DpQualifier? = null,
    isApplyDensity: Boolean = false,
    isZoomReverse: Boolean = false,
    defaultBaseSize: Float? = null
): Float {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current

    val isMatch = currentUiModeType == uiModeType && getQualifierValue(dpQualifier,configuration) >= dpValue.toFloat()
    // As in the width variant, target stays matchDp and the receiver's pixel value is the
    // fallback.
    val target = matchDp.toFloat()
    // 计算缓存 Key
    val actualOtherQualifier = otherQualifier ?: DpQualifier.HEIGHT
    val isLandscape =  configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val cacheKey = DimenCache.buildKey(
        target,
        isLandscape,
        isApplyDensity,
        DimenCache.CalcType.AUTO,
        actualOtherQualifier,
        Inverter.DEFAULT,
        isZoomReverse,
        DimenCache.ValueType.PX,
        defaultBaseSize)

    val lookupStamp =
        pxRememberStamp(
            layoutRememberStamp(configuration, context),
            density,
        )

    // The fallback px is computed with the same density that feeds the lookup stamp, so both
    // change together.
    return rememberAutoPxFromDp(
        cacheKey = cacheKey,
        lookupStamp = lookupStamp,
        context = context,
        density = density,
        targetSize = target,
        configuration = configuration,
        otherQualifier = actualOtherQualifier,
        note = Inverter.DEFAULT,
        isApplyDensity = isApplyDensity,
        isZoomReverse = isZoomReverse,
        defaultBaseSize,
        isMatch,
        with(density) { this@ahdpScreenPlainPx.toPx() }
    )
}
