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
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

/**
 * 获取自适应sp（px）的高度填充，仅在当前UiMode匹配时计算，否则返回原sp对应的px
 *
 * @param value 缩放值，传入sp，返回px
 * @param uiModeType 需要匹配的UiMode
 * @param qualifier 缩放维度，默认HEIGHT
 * @param withScale  是否跟随系统字体大小
 * @param strict  是否开启严格模式
 */
@Composable
fun TextUnit.flhspModePlainPx(
    value: Number, uiModeType: UiModeType, qualifier: DpQualifier? = null,
    withScale: Boolean = true, strict: Boolean = false,
    clamp: Boolean = false, thresholdPX: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The match result is passed through rather than used to switch the value. The key is always
    // built from value, and the receiver's px size is the alternative result when the mode does
    // not match.
    val isMatchUiMode = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.HEIGHT
    val dpValue = value.toFloat()
    // The value type separates px results from sp results and scaled from unscaled ones. Without
    // it, the same number would share one cache entry across different outputs.
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // Orientation is part of the key, so portrait and landscape results for the same value are
    // kept apart.
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key combines value, orientation, strict, qualifier, clamp, value type and threshold. The
    // stamp is built from configuration, context and density, so changes to any of them feed into
    // the remembered result.
    return rememberFillSpPx(
        DimenCache.buildKey(
            dpValue, isLand, strict, DimenCache.CalcType.FILL,
            finalQualifier, Inverter.DEFAULT, clamp, valueType, thresholdPX
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, dpValue, configuration, finalQualifier, Inverter.DEFAULT,
        withScale, strict, clamp, thresholdPX, isMatchUiMode,
        with(density) { this@flhspModePlainPx.toPx() }
    )
}

/**
 * 获取自适应sp（px）的宽度填充，当前UiMode匹配时使用uiModeValue，否则使用原值
 *
 * @param uiModeValue UiMode匹配时的缩放值，传入sp，返回px
 * @param uiModeType 需要匹配的UiMode
 * @param qualifier 缩放维度，UiMode不匹配时固定为WIDTH
 * @param withScale  是否跟随系统字体大小
 * @param strict  是否开启严格模式
 */
@Composable
fun Number.flwspModePx(
    uiModeValue: Number, uiModeType: UiModeType, qualifier: DpQualifier? = null,
    withScale: Boolean = true, strict: Boolean = false,
    clamp: Boolean = false, thresholdPX: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isMatchUiMode = getCurrentUiModeType() == uiModeType
    // The caller's qualifier is honoured only when the UiMode matches; otherwise WIDTH is forced,
    // because the receiver's own value is then scaled instead of uiModeValue.
    val finalQualifier = if (isMatchUiMode) qualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    // The value scaled and used in the cache key follows the same UiMode choice, so matched and
    // unmatched results get separate cache entries.
    val dpValue = if (isMatchUiMode) uiModeValue.toFloat() else this.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFillSpPx(
        DimenCache.buildKey(
            dpValue, isLand, strict, DimenCache.CalcType.FILL,
            finalQualifier, Inverter.DEFAULT, clamp, valueType, thresholdPX
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, dpValue, configuration, finalQualifier, Inverter.DEFAULT,
        withScale, strict, clamp, thresholdPX
    )
}

/**
 * 获取自适应sp的宽度填充，当前UiMode匹配时使用value，否则使用原sp值
 *
 * @param value UiMode匹配时的缩放值，传入sp，返回sp
 * @param uiModeType 需要匹配的UiMode
 * @param qualifier 缩放维度，默认WIDTH
 * @param withScale  是否跟随系统字体大小
 * @param strict  是否开启严格模式
 */
@Composable
fun TextUnit.flwspMode(
    value: Number, uiModeType: UiModeType, qualifier: DpQualifier? = null,
    withScale: Boolean = true, strict: Boolean = false,
    clamp: Boolean = false, thresholdPX: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Unlike the Plain variants, a mismatch does not return the receiver unchanged. Its numeric
    // value is still fill-scaled with the same qualifier.
    val spValue = if (getCurrentUiModeType() == uiModeType) value.toFloat() else this.value
    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFillSp(
        DimenCache.buildKey(
            spValue, isLand, strict, DimenCache.CalcType.FILL,
            finalQualifier, Inverter.DEFAULT, clamp, valueType, thresholdPX
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, spValue, configuration, finalQualifier, Inverter.DEFAULT,
        withScale, strict, clamp, thresholdPX
    )
}

/**
 * 获取自适应sp（px）的宽度填充，当前UiMode匹配时使用value，否则使用原sp值
 *
 * @param value UiMode匹配时的缩放值，传入sp，返回px
 * @param uiModeType 需要匹配的UiMode
 * @param qualifier 缩放维度，默认WIDTH
 * @param withScale  是否跟随系统字体大小
 * @param strict  是否开启严格模式
 */
@Composable
fun TextUnit.flwspModePx(
    value: Number, uiModeType: UiModeType, qualifier: DpQualifier? = null,
    withScale: Boolean = true, strict: Boolean = false,
    clamp: Boolean = false, thresholdPX: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // As in flwspMode, a mismatched mode still scales the receiver's numeric value; only the
    // output type differs.
    val spValue = if (getCurrentUiModeType() == uiModeType) value.toFloat() else this.value
    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFillSpPx(
        DimenCache.buildKey(
            spValue, isLand, strict, DimenCache.CalcType.FILL,
            finalQualifier, Inverter.DEFAULT, clamp, valueType, thresholdPX
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, spValue, configuration, finalQualifier, Inverter.DEFAULT,
        withScale, strict, clamp, thresholdPX
    )
}

/**
 * 获取自适应sp的宽度填充，仅在当前UiMode匹配时计算，否则返回原sp
 *
 * @param value 缩放值，传入sp，返回sp
 * @param uiModeType 需要匹配的UiMode
 * @param qualifier 缩放维度，默认WIDTH
 * @param withScale  是否跟随系统字体大小
 * @param strict  是否开启严格模式
 */
@Composable
fun TextUnit.flwspModePlain(
    value: Number, uiModeType: UiModeType, qualifier: DpQualifier? = null,
    withScale: Boolean = true, strict: Boolean = false,
    clamp: Boolean = false, thresholdPX: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The receiver itself is passed as the alternative result, and value is only what gets
    // computed, so the key never reflects the receiver.
    val isMatchUiMode = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    val spValue = value.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFillSp(
        DimenCache.buildKey(
            spValue, isLand, strict, DimenCache.CalcType.FILL,
            finalQualifier, Inverter.DEFAULT, clamp, valueType, thresholdPX
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, spValue, configuration, finalQualifier, Inverter.DEFAULT,
        withScale, strict, clamp, thresholdPX, isMatchUiMode, this
    )
}

/**
 * 获取自适应sp（px）的宽度填充，仅在当前UiMode匹配时计算，否则返回原sp对应的px
 *
 * @param value 缩放值，传入sp，返回px
 * @param uiModeType 需要匹配的UiMode
 * @param qualifier 缩放维度，默认WIDTH
 * @param withScale  是否跟随系统字体大小
 * @param strict  是否开启严格模式
 */
@Composable
fun TextUnit.flwspModePlainPx(
    value: Number, uiModeType: UiModeType, qualifier: DpQualifier? = null,
    withScale: Boolean = true, strict: Boolean = false,
    clamp: Boolean = false, thresholdPX: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Same pattern as flwspModePlain, but the alternative is the receiver converted to px with the
    // current density.
    val isMatchUiMode = getCurrentUiModeType() == uiModeType
    val finalQualifier = qualifier ?: DpQualifier.WIDTH
    val spValue = value.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFillSpPx(
        DimenCache.buildKey(
            spValue, isLand, strict, DimenCache.CalcType.FILL,
            finalQualifier, Inverter.DEFAULT, clamp, valueType, thresholdPX
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, spValue, configuration, finalQualifier, Inverter.DEFAULT,
        withScale, strict, clamp, thresholdPX, isMatchUiMode,
        with(density) { this@flwspModePlainPx.toPx() }
    )
}

/**
 * 获取自适应sp的填充
 *
 * @param largeValue 缩放值，大值，传入sp，返回sp
 * @param compareQualifier 比较维度
 * @param criticalValue 比较维度对应的临界值
 * @param qualifier 缩放维度，未达到临界值或为空时使用SMALL_WIDTH
 * @param withScale  是否跟随系统字体大小
 * @param strict  是否开启严格模式
 */
@Composable
fun Number.flsspQualifier(
    largeValue: Number, compareQualifier: DpQualifier, criticalValue: Number,
    qualifier: DpQualifier? = null, withScale: Boolean = true,
    strict: Boolean = false, clamp: Boolean = false, thresholdPX: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // The comparison uses >=, so a qualifier value equal to the critical value counts as large.
    // For example, with criticalValue 600, a reading of exactly 600 selects largeValue.
    val isLarge = getQualifierValue(compareQualifier, configuration) >= criticalValue.toFloat()
    val value = if (isLarge) largeValue.toFloat() else this.toFloat()
    // The qualifier applies only in the large case. When the size is small, or the qualifier is
    // null, SMALL_WIDTH is used even if a qualifier was supplied.
    val finalQualifier = if (isLarge && qualifier != null) qualifier else DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberFillSp(
        DimenCache.buildKey(
            value, isLand, strict, DimenCache.CalcType.FILL,
            finalQualifier, Inverter.DEFAULT, clamp, valueType, thresholdPX
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, value, configuration, finalQualifier, Inverter.DEFAULT,
        withScale, strict, clamp, thresholdPX
    )
}
