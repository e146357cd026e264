package com.caltario.dimens.dynamic.compose.density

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

// ========== 基于维度阈值的条件缩放API（文本尺寸：sp） ==========

/**
 * 基于 qualifier 阈值的sp尺寸条件缩放
 * 当设备指定维度值达到阈值时，使用 largeDp 计算，返回px值
 *
 * @receiver         未达到阈值时使用的值
 * @param largeDp    达到阈值时使用的值
 * @param qualifier  决定阈值判断基准的维度类型
 * @param threshold  触发 largeDp 的维度阈值
 * @param qualifierType 达到阈值时输出尺寸参考的维度类型，未达到阈值或为 null 时使用 SMALL_WIDTH
 * @param withScale  是否随字体缩放变化，默认 true
 * @param bounded    计算标志，默认 false
 * @param strict     计算标志，默认 false
 * @param reference  fontScale 计算参考值
 */
@Composable
fun Number.dsspQualifierPx(
    largeDp: Number,
    qualifier: DpQualifier, threshold: Number,
    qualifierType: DpQualifier? = null,
    withScale: Boolean = true,
    bounded: Boolean = false,
    strict: Boolean = false,
    reference: Float? = null
): Float {
    // Reading these composition locals makes the caller recompose when configuration, context or
    // density changes. The threshold test is then re-evaluated.
    val config  = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The comparison is inclusive, so a dimension exactly at the threshold already selects
    // largeDp. For example, with 14 as receiver, largeDp 18 and threshold 600, a qualifier value
    // of 600 gives 18 and 599 gives 14.
    val useLarge = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val dp   = if (useLarge) largeDp.toFloat() else this.toFloat()
    // qualifierType applies only when the threshold is reached. Below it the reference is always
    // SMALL_WIDTH, even if qualifierType is given. The TextUnit variants below use qualifierType
    // whether or not the threshold is reached.
    val q    = if (useLarge && qualifierType != null) qualifierType else DpQualifier.SMALL_WIDTH
    // The px value types differ from the sp ones in dsspQualifier, so a px and an sp result for
    // the same number are stored under different keys.
    val type = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // The key is built from the same dp, q, orientation, flags and reference that go to the
    // calculation. If one changes without the other, two different results can share a cache
    // entry. The stamp is derived from configuration, context and density.
    return rememberDensitySpPx(
        DimenCache.buildKey(dp, config.orientation == Configuration.ORIENTATION_LANDSCAPE, bounded, DimenCache.CalcType.DENSITY, q, Inverter.DEFAULT, strict, type, reference),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, dp,
        config,
        q,
        Inverter.DEFAULT,
        withScale, bounded, strict, reference,
    )
}

/**
 * 基于 qualifier 阈值的sp尺寸条件缩放
 * 当设备指定维度值达到阈值时，使用 largeSp 计算，返回sp值
 *
 * @receiver         未达到阈值时使用的sp值
 * @param largeSp    达到阈值时使用的值
 * @param qualifier  决定阈值判断基准的维度类型
 * @param threshold  触发 largeSp 的维度阈值
 * @param qualifierType 输出尺寸参考的维度类型，null 则使用 SMALL_WIDTH
 * @param withScale  是否随字体缩放变化，默认 true
 * @param bounded    计算标志，默认 false
 * @param strict     计算标志，默认 false
 * @param reference  fontScale 计算参考值
 */
@Composable
fun TextUnit.dsspQualifier(
    largeSp: Number,
    qualifier: DpQualifier, threshold: Number,
    qualifierType: DpQualifier? = null,
    withScale: Boolean = true,
    bounded: Boolean = false,
    strict: Boolean = false,
    reference: Float? = null
): TextUnit {
    val config      = LocalConfiguration.current
    val context     = LocalContext.current
    val density     = LocalDensity.current
    // The receiver contributes only its numeric value here; the sp or px result is decided by the
    // value type below.
    val sp          = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) largeSp.toFloat() else this.value
    // Unlike the Number variant, qualifierType is used whenever it is non-null, regardless of the
    // threshold result.
    val q           = qualifierType ?: DpQualifier.SMALL_WIDTH
    val type        = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    return rememberDensitySp(
        DimenCache.buildKey(sp, config.orientation == Configuration.ORIENTATION_LANDSCAPE, bounded, DimenCache.CalcType.DENSITY, q, Inverter.DEFAULT, strict, type, reference),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, sp,
        config,
        q,
        Inverter.DEFAULT,
        withScale, bounded, strict, reference,
    )
}

/**
 * 基于 qualifier 阈值的sp尺寸条件缩放
 * 当设备指定维度值达到阈值时，使用 largeSp 计算，返回px值
 *
 * @receiver         未达到阈值时使用的sp值
 * @param largeSp    达到阈值时使用的值
 * @param qualifier  决定阈值判断基准的维度类型
 * @param threshold  触发 largeSp 的维度阈值
 * @param qualifierType 输出尺寸参考的维度类型，null 则使用 SMALL_WIDTH
 * @param withScale  是否随字体缩放变化，默认 true
 * @param bounded    计算标志，默认 false
 * @param strict     计算标志，默认 false
 * @param reference  fontScale 计算参考值
 */
@Composable
fun TextUnit.dsspQualifierPx(
    largeSp: Number,
    qualifier: DpQualifier, threshold: Number,
    qualifierType: DpQualifier? = null,
    withScale: Boolean = true,
    bounded: Boolean = false,
    strict: Boolean = false,
    reference: Float? = null
): Float {
    val config  = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val sp      = if (getQualifierValue(qualifier, config) >= threshold.toFloat()) largeSp.toFloat() else this.value
    val q       = qualifierType ?: DpQualifier.SMALL_WIDTH
    val type    = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    return rememberDensitySpPx(
        DimenCache.buildKey(sp, config.orientation == Configuration.ORIENTATION_LANDSCAPE, bounded, DimenCache.CalcType.DENSITY, q, Inverter.DEFAULT, strict, type, reference),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, sp,
        config,
        q,
        Inverter.DEFAULT,
        withScale, bounded, strict, reference,
    )
}

/**
 * 基于 qualifier 阈值的sp尺寸条件缩放
 * 以 largeSp 计算，并把阈值判断结果与接收者sp值一并交给计算
 *
 * @receiver         与阈值判断结果一同传入的sp值
 * @param largeSp    参与计算的值
 * @param qualifier  决定阈值判断基准的维度类型
 * @param threshold  维度阈值
 * @param qualifierType 输出尺寸参考的维度类型，null 则使用 SMALL_WIDTH
 * @param withScale  是否随字体缩放变化，默认 true
 * @param bounded    计算标志，默认 false
 * @param strict     计算标志，默认 false
 * @param reference  fontScale 计算参考值
 */
@Composable
fun TextUnit.dsspQualifierPlain(
    largeSp: Number,
    qualifier: DpQualifier, threshold: Number,
    qualifierType: DpQualifier? = null,
    withScale: Boolean = true,
    bounded: Boolean = false,
    strict: Boolean = false,
    reference: Float? = null
): TextUnit {
    val config  = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useLarge = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // sp is always largeSp whatever the threshold gives. The threshold result and the receiver are
    // passed to the calculation as separate trailing arguments rather than selecting the value
    // here.
    val sp      = largeSp.toFloat()
    val q       = qualifierType ?: DpQualifier.SMALL_WIDTH
    val type    = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    return rememberDensitySp(
        DimenCache.buildKey(sp, config.orientation == Configuration.ORIENTATION_LANDSCAPE, bounded, DimenCache.CalcType.DENSITY, q, Inverter.DEFAULT, strict, type, reference),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, sp,
        config,
        q,
        Inverter.DEFAULT,
        withScale, bounded, strict, reference,
        useLarge, this
    )
}

/**
 * 基于 qualifier 阈值的sp尺寸条件缩放
 * 以 largeSp 计算，并把阈值判断结果与接收者sp值的px一并交给计算，返回px值
 *
 * @receiver         其px值与阈值判断结果一同传入的sp值
 * @param largeSp    参与计算的值
 * @param qualifier  决定阈值判断基准的维度类型
 * @param threshold  维度阈值
 * @param qualifierType 输出尺寸参考的维度类型，null 则使用 SMALL_WIDTH
 * @param withScale  是否随字体缩放变化，默认 true
 * @param bounded    计算标志，默认 false
 * @param strict     计算标志，默认 false
 * @param reference  fontScale 计算参考值
 */
@Composable
fun TextUnit.dsspQualifierPlainPx(
    largeSp: Number,
    qualifier: DpQualifier, threshold: Number,
    qualifierType: DpQualifier? = null,
    withScale: Boolean = true,
    bounded: Boolean = false,
    strict: Boolean = false,
    reference: Float? = null
): Float {
    val config  = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useLarge = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val sp      = largeSp.toFloat()
    val q       = qualifierType ?: DpQualifier.SMALL_WIDTH
    val type    = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // The receiver is converted to px with the current density before it is passed, so the
    // calculation gets px rather than sp for the fallback.
    return rememberDensitySpPx(
        DimenCache.buildKey(sp, config.orientation == Configuration.ORIENTATION_LANDSCAPE, bounded, DimenCache.CalcType.DENSITY, q, Inverter.DEFAULT, strict, type, reference),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, sp,
        config,
        q,
        Inverter.DEFAULT,
        withScale, bounded, strict, reference,
        useLarge, with(density) { this@dsspQualifierPlainPx.toPx() }
    )
}

/**
 * 基于 qualifier 阈值的sp尺寸条件缩放，以高度为默认参考维度
 * 当设备指定维度值达到阈值时，使用 largeSp 计算，返回sp值
 *
 * @receiver         未达到阈值时使用的值
 * @param largeSp    达到阈值时使用的值
 * @param qualifier  决定阈值判断基准的维度类型
 * @param threshold  触发 largeSp 的维度阈值
 * @param qualifierType 达到阈值时输出尺寸参考的维度类型，未达到阈值或为 null 时使用 HEIGHT
 * @param withScale  是否随字体缩放变化，默认 true
 * @param bounded    计算标志，默认 false
 * @param strict     计算标志，默认 false
 * @param reference  fontScale 计算参考值
 */
@Composable
fun Number.dhspQualifier(
    largeSp: Number,
    qualifier: DpQualifier, threshold: Number,
    qualifierType: DpQualifier? = null,
    withScale: Boolean = true,
    bounded: Boolean = false,
    strict: Boolean = false,
    reference: Float? = null
): TextUnit {
    val config  = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val useLarge = getQualifierValue(qualifier, config) >= threshold.toFloat()
    // The selected value is the receiver or largeSp as a number; it is treated as sp by the SP
    // value type chosen below.
    val dp = if (useLarge) largeSp.toFloat() else this.toFloat()
    // This variant falls back to HEIGHT instead of SMALL_WIDTH when the threshold is not reached
    // or qualifierType is null.
    val q       = if (useLarge && qualifierType != null) qualifierType else DpQualifier.HEIGHT
    val type    = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    return rememberDensitySp(
        DimenCache.buildKey(dp, config.orientation == Configuration.ORIENTATION_LANDSCAPE, bounded, DimenCache.CalcType.DENSITY, q, Inverter.DEFAULT, strict, type, reference),
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, dp,
        config,
        q,
        Inverter.DEFAULT,
        withScale, bounded, strict, reference,
    )
}
