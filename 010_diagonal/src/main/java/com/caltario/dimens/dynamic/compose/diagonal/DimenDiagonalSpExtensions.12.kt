package com.caltario.dimens.dynamic.compose.diagonal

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

// --- Diagonal (sp screen-size) ---

/**
 * Composable: diagonal sp screen-size px. Uses [screenValue] when the UI mode is [active] and
 * the [qualifier] reaches [value], otherwise the receiver.
 */
@Composable
fun Number.dgwspScreenPx(
    screenValue: Number, active: UiModeType, qualifier: DpQualifier, value: Number,
    qualifierValue: DpQualifier? = null, support: Boolean = true, land: Boolean = false,
    dark: Boolean = false, diff: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == active
    // The threshold is inclusive. With value 600 and a qualifier reading of 600, the condition
    // already holds.
    val isQualifier = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val cond = isUiMode && isQualifier
    // Despite its name, this is only the chosen base value. It feeds both the cache key and the
    // calculation, so the two always use the same number.
    val portrait = if (cond) screenValue.toFloat() else this@dgwspScreenPx.toFloat()
    // The custom qualifier only applies while the condition holds.
    val finalQualifier = if (cond && qualifierValue != null) qualifierValue else DpQualifier.WIDTH
    // support picks the scaled or unscaled value type. Because valueType is a key input, scaled
    // and unscaled results are keyed apart.
    val valueType = if (support) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // Both the current orientation and the land flag are key inputs. The stamp is built from
    // configuration, context and density.
    return rememberDiagonalSpPx(
        DimenCache.buildKey(portrait, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, land, DimenCache.CalcType.DIAGONAL, finalQualifier, Inverter.DEFAULT, support, valueType, diff),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, portrait,
        configuration, finalQualifier, Inverter.DEFAULT,
        support, land, dark, diff
    )
}

/**
 * Composable: diagonal sp screen-size with TextUnit inactive. Uses [screenValue] when the UI mode
 * is [active] and the [qualifier] reaches [value], otherwise the receiver's value.
 */
@Composable
fun TextUnit.dgwspScreen(
    screenValue: Number, active: UiModeType, qualifier: DpQualifier, value: Number,
    qualifierValue: DpQualifier? = null, support: Boolean = true, land: Boolean = false,
    dark: Boolean = false, diff: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == active
    val isQualifier = getQualifierValue(qualifier, configuration) >= value.toFloat()
    // .value reads only the number, so the receiver's unit type is not checked here.
    val portrait = if (isUiMode && isQualifier) screenValue.toFloat() else this@dgwspScreen.value
    // Unlike the Number overload, qualifierValue is used even when the mode or qualifier check
    // fails. WIDTH applies only when qualifierValue is null.
    val finalQualifier = qualifierValue ?: DpQualifier.WIDTH
    val valueType = if (support) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    return rememberDiagonalSp(
        DimenCache.buildKey(portrait, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, land, DimenCache.CalcType.DIAGONAL, finalQualifier, Inverter.DEFAULT, support, valueType, diff),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, portrait,
        configuration, finalQualifier, Inverter.DEFAULT,
        support, land, dark, diff
    )
}

/**
 * Composable: diagonal sp screen-size px with TextUnit inactive. Uses [screenValue] when the UI
 * mode is [active] and the [qualifier] reaches [value], otherwise the receiver's value.
 */
@Composable
fun TextUnit.dgwspScreenPx(
    screenValue: Number, active: UiModeType, qualifier: DpQualifier, value: Number,
    qualifierValue: DpQualifier? = null, support: Boolean = true, land: Boolean = false,
    dark: Boolean = false, diff: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == active
    val isQualifier = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val portrait = if (isUiMode && isQualifier) screenValue.toFloat() else this@dgwspScreenPx.value
    // As in TextUnit.dgwspScreen, qualifierValue is used whether or not the check holds.
    val finalQualifier = qualifierValue ?: DpQualifier.WIDTH
    val valueType = if (support) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    return rememberDiagonalSpPx(
        DimenCache.buildKey(portrait, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, land, DimenCache.CalcType.DIAGONAL, finalQualifier, Inverter.DEFAULT, support, valueType, diff),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, portrait,
        configuration, finalQualifier, Inverter.DEFAULT,
        support, land, dark, diff
    )
}

/**
 * Composable: diagonal sp screen-size based on [screenValue]; the receiver is passed as the plain
 * value together with whether the UI mode is [active] and the [qualifier] reaches [value].
 */
@Composable
fun TextUnit.dgwspScreenPlain(
    screenValue: Number, active: UiModeType, qualifier: DpQualifier, value: Number,
    qualifierValue: DpQualifier? = null, support: Boolean = true, land: Boolean = false,
    dark: Boolean = false, diff: Float? = null
): TextUnit {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == active
    val isQualifier = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val isActive = isUiMode && isQualifier
    val qualifierValue = qualifierValue ?: DpQualifier.WIDTH
    // The key is built from screenValue alone. The receiver and isActive are passed on rather than
    // chosen between here, so neither is part of the key.
    val portrait = screenValue.toFloat()
    val valueType = if (support) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    return rememberDiagonalSp(
        DimenCache.buildKey(portrait, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, land, DimenCache.CalcType.DIAGONAL, qualifierValue, Inverter.DEFAULT, support, valueType, diff),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, portrait,
        configuration, qualifierValue, Inverter.DEFAULT,
        support, land, dark, diff, isActive, this@dgwspScreenPlain
    )
}

/**
 * Composable: diagonal sp screen-size px based on [screenValue]; the receiver in px is passed as
 * the plain value together with whether the UI mode is [active] and the [qualifier] reaches [value].
 */
@Composable
fun TextUnit.dgwspScreenPlainPx(
    screenValue: Number, active: UiModeType, qualifier: DpQualifier, value: Number,
    qualifierValue: DpQualifier? = null, support: Boolean = true, land: Boolean = false,
    dark: Boolean = false, diff: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == active
    val isQualifier = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val isActive = isUiMode && isQualifier
    val qualifierValue = qualifierValue ?: DpQualifier.WIDTH
    val portrait = screenValue.toFloat()
    val valueType = if (support) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // The receiver is converted to px with the current density before it is passed on. Compose's
    // toPx accepts only sp-typed TextUnits and throws for any other type.
    return rememberDiagonalSpPx(
        DimenCache.buildKey(portrait, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, land, DimenCache.CalcType.DIAGONAL, qualifierValue, Inverter.DEFAULT, support, valueType, diff),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, portrait,
        configuration, qualifierValue, Inverter.DEFAULT,
        support, land, dark, diff, isActive, density.run { this@dgwspScreenPlainPx.toPx() }
    )
}
