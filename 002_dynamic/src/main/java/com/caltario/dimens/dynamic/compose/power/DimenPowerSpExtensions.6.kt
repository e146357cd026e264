package com.caltario.dimens.dynamic.compose.power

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

// Composable power-sp sizing functions that read the current configuration,
// context and density and resolve a remembered size for them.

@Composable
fun TextUnit.pwhspModePlainPx(
    spMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    allowLargeSp: Boolean = false,
    allowSmallSp: Boolean = false,
    maxLayoutWdp: Float? = null
): Float {
    // The receiver must be in sp, because Density.toPx on a TextUnit fails for other units.
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // isUiMode is not part of the key. It is only passed on to rememberPowerSpPx.
    val isUiMode = getCurrentUiModeType() == mode

    // This function defaults to HEIGHT, while the other mode functions here default to WIDTH.
    val effectiveQualifier = qualifier ?: DpQualifier.HEIGHT
    val targetSp = spMode.toFloat()
    val valueType =
        if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT

    // valueType keeps px and sp results, and scaled and unscaled ones, under separate keys for the
    // same targetSp.
    val keyHash = DimenCache.buildKey(
        targetSp,
        isLandscape,
        allowLargeSp,
        calcType,
        effectiveQualifier, inverter, allowSmallSp,
        valueType,
        maxLayoutWdp
    )
    val stamp = spRememberStamp(layoutRememberStamp(cfg, ctx), density)

    // The mode check and the receiver in px are handed on for comparison
    return rememberPowerSpPx(
        keyHash,
        stamp,
        ctx,
        density,
        targetSp,
        cfg,
        effectiveQualifier,
        inverter,
        withScale,
        allowLargeSp,
        allowSmallSp,
        maxLayoutWdp,
        isUiMode,
        with(density) { this@pwhspModePlainPx.toPx() }
    )
}

@Composable
fun Number.pwwspModePx(
    spMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    allowLargeSp: Boolean = false,
    allowSmallSp: Boolean = false,
    maxLayoutWdp: Float? = null
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == mode

    // Outside the mode the receiver is used with the WIDTH qualifier
    val targetSp = if (isUiMode) spMode.toFloat() else this.toFloat()
    // A qualifier passed by the caller is honoured only inside the mode.
    val effectiveQualifier = if (isUiMode) qualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val valueType =
        if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT

    // The key uses the chosen targetSp, so a receiver and a spMode with equal values share a key
    // when the qualifier is also the same.
    val keyHash = DimenCache.buildKey(
        targetSp,
        isLandscape,
        allowLargeSp,
        calcType,
        effectiveQualifier, inverter, allowSmallSp,
        valueType,
        maxLayoutWdp
    )
    val stamp = spRememberStamp(layoutRememberStamp(cfg, ctx), density)

    return rememberPowerSpPx(
        keyHash,
        stamp,
        ctx,
        density,
        targetSp,
        cfg,
        effectiveQualifier,
        inverter,
        withScale,
        allowLargeSp,
        allowSmallSp,
        maxLayoutWdp
    )
}

@Composable
fun TextUnit.pwwspMode(
    spMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    allowLargeSp: Boolean = false,
    allowSmallSp: Boolean = false,
    maxLayoutWdp: Float? = null
): TextUnit {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    // TextUnit.value is the bare number without its unit, so an em receiver is read as if it were
    // sp.
    val targetSp = if (getCurrentUiModeType() == mode) spMode.toFloat() else this.value
    // Unlike the Number variant, the caller's qualifier applies both inside and outside the mode.
    val effectiveQualifier = qualifier ?: DpQualifier.WIDTH
    val valueType =
        if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT

    val keyHash = DimenCache.buildKey(
        targetSp,
        isLandscape,
        allowLargeSp,
        calcType,
        effectiveQualifier, inverter, allowSmallSp,
        valueType,
        maxLayoutWdp
    )
    val stamp = spRememberStamp(layoutRememberStamp(cfg, ctx), density)

    return rememberPowerSp(
        keyHash,
        stamp,
        ctx,
        density,
        targetSp,
        cfg,
        effectiveQualifier,
        inverter,
        withScale,
        allowLargeSp,
        allowSmallSp,
        maxLayoutWdp
    )
}

@Composable
fun TextUnit.pwwspModePx(
    spMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    allowLargeSp: Boolean = false,
    allowSmallSp: Boolean = false,
    maxLayoutWdp: Float? = null
): Float {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    // TextUnit.value drops the unit here too, so an em receiver counts as the same number of sp.
    val targetSp = if (getCurrentUiModeType() == mode) spMode.toFloat() else this.value
    val effectiveQualifier = qualifier ?: DpQualifier.WIDTH
    val valueType =
        if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT

    val keyHash = DimenCache.buildKey(
        targetSp,
        isLandscape,
        allowLargeSp,
        calcType,
        effectiveQualifier, inverter, allowSmallSp,
        valueType,
        maxLayoutWdp
    )
    val stamp = spRememberStamp(layoutRememberStamp(cfg, ctx), density)

    return rememberPowerSpPx(
        keyHash,
        stamp,
        ctx,
        density,
        targetSp,
        cfg,
        effectiveQualifier,
        inverter,
        withScale,
        allowLargeSp,
        allowSmallSp,
        maxLayoutWdp
    )
}

@Composable
fun TextUnit.pwwspModePlain(
    spMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    allowLargeSp: Boolean = false,
    allowSmallSp: Boolean = false,
    maxLayoutWdp: Float? = null
): TextUnit {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == mode

    val effectiveQualifier = qualifier ?: DpQualifier.WIDTH
    // targetSp is always spMode here. The mode check and the receiver never enter the key, so one
    // key serves both sides of the mode.
    val targetSp = spMode.toFloat()
    val valueType =
        if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT

    val keyHash = DimenCache.buildKey(
        targetSp,
        isLandscape,
        allowLargeSp,
        calcType,
        effectiveQualifier, inverter, allowSmallSp,
        valueType,
        maxLayoutWdp
    )
    val stamp = spRememberStamp(layoutRememberStamp(cfg, ctx), density)

    // The mode check and the receiver are handed on for comparison
    return rememberPowerSp(
        keyHash,
        stamp,
        ctx,
        density,
        targetSp,
        cfg,
        effectiveQualifier,
        inverter,
        withScale,
        allowLargeSp,
        allowSmallSp,
        maxLayoutWdp,
        isUiMode,
        this
    )
}

@Composable
fun TextUnit.pwwspModePlainPx(
    spMode: Number,
    mode: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    allowLargeSp: Boolean = false,
    allowSmallSp: Boolean = false,
    maxLayoutWdp: Float? = null
): Float {
    // The receiver must be in sp, because Density.toPx on a TextUnit fails for other units.
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == mode

    val effectiveQualifier = qualifier ?: DpQualifier.WIDTH
    // Because targetSp ignores the mode, the key depends only on spMode, the qualifier and the
    // flags.
    val targetSp = spMode.toFloat()
    val valueType =
        if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT

    val keyHash = DimenCache.buildKey(
        targetSp,
        isLandscape,
        allowLargeSp,
        calcType,
        effectiveQualifier, inverter, allowSmallSp,
        valueType,
        maxLayoutWdp
    )
    val stamp = spRememberStamp(layoutRememberStamp(cfg, ctx), density)

    // The mode check and the receiver in px are handed on for comparison
    return rememberPowerSpPx(
        keyHash,
        stamp,
        ctx,
        density,
        targetSp,
        cfg,
        effectiveQualifier,
        inverter,
        withScale,
        allowLargeSp,
        allowSmallSp,
        maxLayoutWdp,
        isUiMode,
        with(density) { this@pwwspModePlainPx.toPx() }
    )
}

// 基于 qualifier 的模式选择
@Composable
fun Number.pwsspQualifier(
    modeSp: Number,
    qualifierMode: DpQualifier,
    qualifierModeValue: Number,
    defaultQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    allowLargeSp: Boolean = false,
    allowSmallSp: Boolean = false,
    maxLayoutWdp: Float? = null
): TextUnit {
    val cfg = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    // The threshold is inclusive. With qualifierModeValue 600, a qualifier value of exactly 600
    // selects modeSp, while 599 falls back to the receiver.
    val isQMode = getQualifierValue(qualifierMode, cfg) >= qualifierModeValue.toFloat()
    val targetSp = if (isQMode) modeSp.toFloat() else this.toFloat()
    val effectiveQualifier = if (isQMode) {
        // A defaultQualifier passed by the caller only takes effect inside the qualifier mode.
        defaultQualifier ?: DpQualifier.SMALL_WIDTH
    } else {
        // Outside the qualifier mode SMALL_WIDTH is always used
        DpQualifier.SMALL_WIDTH
    }
    val valueType =
        if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.POWER
    val inverter = Inverter.DEFAULT

    // Both targetSp and effectiveQualifier change with the mode check, so entering or leaving the
    // mode produces a different key instead of reusing the size remembered for the other side.
    val keyHash = DimenCache.buildKey(
        targetSp,
        isLandscape,
        allowLargeSp,
        calcType,
        effectiveQualifier, inverter, allowSmallSp,
        valueType,
        maxLayoutWdp
    )
    // The stamp combines layout state from configuration and context with density. A density
    // change therefore refreshes the remembered size even when the key is unchanged.
    val stamp = spRememberStamp(layoutRememberStamp(cfg, ctx), density)

    return rememberPowerSp(
        keyHash,
        stamp,
        ctx,
        density,
        targetSp,
        cfg,
        effectiveQualifier,
        inverter,
        withScale,
        allowLargeSp,
        allowSmallSp,
        maxLayoutWdp
    )
}
