package com.caltario.dimens.dynamic.compose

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

/**
 * Uses ifMatch when the qualifier dimension reaches otherwise, and the receiver's own value when
 * it does not. The result is then scaled and returned in pixels. The test is inclusive: a
 * qualifier of 600 with otherwise 600 picks ifMatch.
 */
@Composable
public fun TextUnit.wspQualifierPx(
    ifMatch: Number,
    qualifier: DpQualifier,
    otherwise: Number,
    otherwiseQualifier: DpQualifier? = null,
    autoScale: Boolean = true,
    isStrong: Boolean = false,
    isThinner: Boolean = false,
    factor: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val uiQualifier: Float =
        getQualifierValue(qualifier, config)
    // 选择目标 sp
    val targetSp: Float = if (uiQualifier >= otherwise.toFloat()) {
        ifMatch.toFloat()
    } else {
        value
    }
    // 选类型：是否带缩放
    val valueType = if (autoScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // 生成缓存 key
    val cacheKey = DimenCache.buildKey(
        targetSp,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isStrong,
        DimenCache.CalcType.SCALED,
        otherwiseQualifier ?: DpQualifier.WIDTH,
        Inverter.DEFAULT,
        isThinner,
        valueType,
        factor,
    )
    // 组合稳定标记：layout 戳 + 密度
    val sspDispatchRememberKey = spRememberStamp(
        layoutRememberStamp(config, context),
        density,
    )
    // 计算 & 缓存
    val px: Float = rememberScaledSpPx(
        cacheKey,
        sspDispatchRememberKey,
        context,
        density,
        targetSp,
        config,
        otherwiseQualifier ?: DpQualifier.WIDTH,
        Inverter.DEFAULT,
        autoScale,
        isStrong,
        isThinner,
        factor,
    )
    return px
}

/**
 * The cache key always carries ifMatch, whichever branch holds. The receiver reaches the
 * calculation only as the last argument, and isMatch decides between the two.
 */
@Composable
public fun TextUnit.wspQualifierPlain(
    ifMatch: Number,
    qualifier: DpQualifier,
    otherwise: Number,
    otherwiseQualifier: DpQualifier? = null,
    autoScale: Boolean = true,
    isStrong: Boolean = false,
    isThinner: Boolean = false,
    factor: Float? = null,
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val uiQualifier: Float =
        getQualifierValue(qualifier, config)
    // 是否满足限定条件，连同原值一起交给 rememberScaledSp
    val isMatch = uiQualifier >= otherwise.toFloat()
    val targetSp: Float = ifMatch.toFloat()
    // 选类型：是否带缩放
    val valueType = if (autoScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // 生成缓存 key
    val cacheKey = DimenCache.buildKey(
        targetSp,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isStrong,
        DimenCache.CalcType.SCALED,
        otherwiseQualifier ?: DpQualifier.WIDTH,
        Inverter.DEFAULT,
        isThinner,
        valueType,
        factor,
    )
    // 组合稳定标记：layout 戳 + 密度
    val sspDispatchRememberKey = spRememberStamp(
        layoutRememberStamp(config, context),
        density,
    )

    // 命中缓存则复用；否则计算后入缓存
    return rememberScaledSp(
        cacheKey,
        sspDispatchRememberKey,
        context,
        density,
        targetSp,
        config,
        otherwiseQualifier ?: DpQualifier.WIDTH,
        Inverter.DEFAULT,
        autoScale,
        isStrong,
        isThinner,
        factor,
        isMatch,
        this,
    )
}

/**
 * The receiver is turned into pixels through Density.toPx, which accepts only sp, so the receiver
 * must be an sp value here.
 */
@Composable
public fun TextUnit.wspQualifierPlainPx(
    ifMatch: Number,
    qualifier: DpQualifier,
    otherwise: Number,
    otherwiseQualifier: DpQualifier? = null,
    autoScale: Boolean = true,
    isStrong: Boolean = false,
    isThinner: Boolean = false,
    factor: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // 是否满足限定条件，连同原值（px）一起交给 rememberScaledSpPx
    val uiQualifier: Float =
        getQualifierValue(qualifier, config)
    // The threshold is inclusive: a qualifier value equal to otherwise counts as a match.
    val isMatch = uiQualifier >= otherwise.toFloat()
    val targetSp: Float = ifMatch.toFloat()

    // 选类型：是否带缩放
    val valueType = if (autoScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    // 生成缓存 key
    val cacheKey = DimenCache.buildKey(
        targetSp,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isStrong,
        DimenCache.CalcType.SCALED,
        otherwiseQualifier ?: DpQualifier.WIDTH,
        Inverter.DEFAULT,
        isThinner,
        valueType,
        factor,
    )
    // 关键 remember key：当 layout 配置或密度变化时，下面的 rememberScaledSpPx 才会变化
    val sspDispatchRememberKey = spRememberStamp(
        layoutRememberStamp(config, context),
        density,
    )
    // 命中缓存则复用；否则计算后入缓存
    val px = rememberScaledSpPx(
        cacheKey,
        sspDispatchRememberKey,
        context,
        density,
        targetSp,
        config,
        otherwiseQualifier ?: DpQualifier.WIDTH,
        Inverter.DEFAULT,
        autoScale,
        isStrong,
        isThinner,
        factor,
        isMatch,
        with(density) { this@wspQualifierPlainPx.toPx() },
    )
    return px
}

/**
 * This form does no scaling and no caching. It returns one of the two TextUnits unchanged, so the
 * result keeps whatever unit it came with.
 */
@Composable
public fun TextUnit.wspQualifierPlain(
    valueAbove: TextUnit,
    qualifier: DpQualifier,
    otherwise: Number,
): TextUnit {
    val config = LocalConfiguration.current
    // 选目标值
    val uiQualifier: Float =
        getQualifierValue(qualifier, config)
    val targetSp: TextUnit = if (uiQualifier >= otherwise.toFloat()) {
        valueAbove
    } else {
        this
    }
    return targetSp
}

@Composable
public fun TextUnit.wspQualifierPlainPx(
    valueAbove: TextUnit,
    qualifier: DpQualifier,
    otherwise: Number,
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    // 选目标值
    val uiQualifier: Float =
        getQualifierValue(qualifier, config)
    // Density.toPx on a TextUnit accepts only sp, so both valueAbove and the receiver must be sp
    // values.
    val px: Float = with(density) {
        if (uiQualifier >= otherwise.toFloat()) {
            valueAbove
        } else {
            this@wspQualifierPlainPx
        }.toPx()
    }
    return px
}

/* ─────────────────────────────
   屏幕尺寸 + UI 模式选择 sp（带缩放）
   ───────────────────────────── */

/**
 * 当前 UI 模式 == [mode] 且 [qualifier] 维度值 >= [otherwise] 时取 [ifMatch]，否则取接收者的值；
 * 再按 [autoScale] 决定是否缩放，通过 [rememberScaledSp] 计算并缓存，返回 TextUnit。
 *
 * 仅在命中分支且 [otherwiseQualifier] 非 null 时使用它，否则用 [DpQualifier.SMALL_WIDTH]。
 */
@Composable
public fun Number.sspScreen(
    ifMatch: Number,
    mode: UiModeType,
    qualifier: DpQualifier,
    otherwise: Number,
    otherwiseQualifier: DpQualifier? = null,
    autoScale: Boolean = true,
    isStrong: Boolean = false,
    isThinner: Boolean = false,
    factor: Float? = null,
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Both the UI mode and the size threshold must hold. A matching mode with a qualifier of 540
    // against otherwise 600 still gives the receiver's value.
    val isMatchUiMode = currentUiModeType == mode
    val dpWidth: Float =
        getQualifierValue(qualifier, configuration)
    val isWideEnough = dpWidth >= otherwise.toFloat()
    val isComeInOtherwise = isMatchUiMode && isWideEnough
    val targetSp = if (isComeInOtherwise) {
        ifMatch.toFloat()
    } else {
        this.toFloat()
    }
    val valueType = if (autoScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    // The choice here also goes into the cache key, so the matching and non-matching branches
    // resolve to separate entries whenever their qualifiers differ.
    val validOtherwiseQualifier = if (isComeInOtherwise && otherwiseQualifier != null) {
        otherwiseQualifier
    } else {
        DpQualifier.SMALL_WIDTH
    }
    // Orientation is part of the key, so landscape and portrait results are cached apart and never
    // overwrite each other.
    val cacheKey = DimenCache.buildKey(
        targetSp,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isStrong,
        DimenCache.CalcType.SCALED,
        validOtherwiseQualifier,
        Inverter.DEFAULT,
        isThinner,
        valueType,
        factor,
    )
    // The layout stamp and density together form the remember key, so the cached result is looked
    // up again whenever either of them changes.
    val layoutRememberStamp = layoutRememberStamp(
        configuration,
        context,
    )
    val sspDispatchRememberKey = spRememberStamp(
        layoutRememberStamp,
        density,
    )
    return rememberScaledSp(
        cacheKey,
        sspDispatchRememberKey,
        context,
        density,
        targetSp,
        configuration,
        validOtherwiseQualifier,
        Inverter.DEFAULT,
        autoScale,
        isStrong,
        isThinner,
        factor,
    )
}

/**
 * The selection rules match Number.sspScreen, but the result is in pixels. The PX value types keep
 * these cache entries separate from the TextUnit form.
 */
@Composable
public fun Number.sspScreenPx(
    ifMatch: Number,
    mode: UiModeType,
    qualifier: DpQualifier,
    otherwise: Number,
    otherwiseQualifier: DpQualifier? = null,
    autoScale: Boolean = true,
    isStrong: Boolean = false,
    isThinner: Boolean = false,
    factor: Float? = null,
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatchUiMode = currentUiModeType == mode
    val dpWidth: Float =
        getQualifierValue(qualifier, configuration)
    val isWideEnough = dpWidth >= otherwise.toFloat()
    val isComeInOtherwise = (isMatchUiMode && isWideEnough)
    val targetSp = if (isComeInOtherwise) {
        ifMatch.toFloat()
    } else {
        this.toFloat()
    }
    val valueType = if (autoScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val validOtherwiseQualifier = if (isComeInOtherwise && otherwiseQualifier != null) {
        otherwiseQualifier
    } else {
        DpQualifier.SMALL_WIDTH
    }

    val cacheKey = DimenCache.buildKey(
        targetSp,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isStrong,
        DimenCache.CalcType.SCALED,
        validOtherwiseQualifier,
        Inverter.DEFAULT,
        isThinner,
        valueType,
        factor,
    )
    val layoutRememberStamp = layoutRememberStamp(
        configuration,
        context,
    )
    val sspDispatchRememberKey = spRememberStamp(
        layoutRememberStamp,
        density,
    )
    val px = rememberScaledSpPx(
        cacheKey,
        sspDispatchRememberKey,
        context,
        density,
        targetSp,
        configuration,
        validOtherwiseQualifier,
        Inverter.DEFAULT,
        autoScale,
        isStrong,
        isThinner,
        factor,
    )

    return px
}

/**
 * The receiver's numeric value is used as the sp amount when the UI mode or the threshold fails.
 */
@Composable
public fun TextUnit.sspScreen(
    ifMatch: Number,
    mode: UiModeType,
    qualifier: DpQualifier,
    otherwise: Number,
    otherwiseQualifier: DpQualifier? = null,
    autoScale: Boolean = true,
    isStrong: Boolean = false,
    isThinner: Boolean = false,
    factor: Float? = null,
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isMatchUiMode = currentUiModeType == mode
    val dpWidth: Float =
        getQualifierValue(qualifier, configuration)
    val isWideEnough = dpWidth >= otherwise.toFloat()
    val isComeInOtherwise = (isMatchUiMode && isWideEnough)
    val targetSp = if (isComeInOtherwise) {
        ifMatch.toFloat()
    } else {
        value
    }
    val valueType = if (autoScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    // 统一默认维度
    val defaultQualifier = otherwiseQualifier ?: DpQualifier.SMALL_WIDTH

    // Here otherwiseQualifier applies on both branches, while Number.sspScreen uses it only on a
    // match. The same inputs can therefore resolve to different qualifiers between the two forms.
    val validOtherwiseQualifier = defaultQualifier
    val cacheKey = DimenCache.buildKey(
        targetSp,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isStrong,
        DimenCache.CalcType.SCALED,
        validOtherwiseQualifier,
        Inverter.DEFAULT,
        isThinner,
        valueType,
        factor,
    )
    val layoutRememberStamp = layoutRememberStamp(
        configuration,
        context,
    )
    val sspDispatchRememberKey = spRememberStamp(
        layoutRememberStamp,
        density,
    )
    return rememberScaledSp(
        cacheKey,
        sspDispatchRememberKey,
        context,
        density,
        targetSp,
        configuration,
        validOtherwiseQualifier,
        Inverter.DEFAULT,
        autoScale,
        isStrong,
        isThinner,
        factor,
    )
}
