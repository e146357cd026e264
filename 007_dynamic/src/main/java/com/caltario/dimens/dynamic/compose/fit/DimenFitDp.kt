package com.caltario.dimens.dynamic.compose.fit

import android.content.Context
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.caltario.dimens.dynamic.code.fit.calculateFitDp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.DpQualifierEntry
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCalculationPlumbing

/** One override of a [DimenFit] builder: the value used when its conditions hold. */
data class CustomDpEntry(
    val uiModeType: UiModeType? = null,
    val dpQualifierEntry: DpQualifierEntry? = null,
    val orientation: Orientation?,
    val customValue: Dp,
    val finalQualifierResolver: DpQualifier?,
    val priority: Int,
    val inverter: Inverter?,
)

/**
 * The fit sp of [value] ([calculateFitDp]), remembered by [cacheKey] and [stamp] and cached by
 * [cacheKey]. [withScale] keeps the user's font scale; without it the value is divided by the
 * font scale, so the text stays at its fit dp size. [strict] is ignoreMultiWindows, [clamp]
 * applyAspectRatio and [extra] the custom sensitivity K. When [use] holds, [plainValue] is
 * returned as it is.
 */
@Composable
internal fun rememberFitSp(
    cacheKey: Long,
    stamp: Long,
    context: Context,
    density: Density,
    value: Float,
    configuration: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    withScale: Boolean,
    strict: Boolean,
    clamp: Boolean,
    extra: Float?,
    use: Boolean = false,
    plainValue: TextUnit = 0.sp
): TextUnit = remember(cacheKey, stamp, use, plainValue) {
    if (use) {
        plainValue
    } else {
        DimenCache.getOrPut(cacheKey, context) {
            val dp = calculateFitDp(value, configuration, qualifier, inverter, strict, clamp, extra, context)
            if (withScale) dp else dp / DimenCalculationPlumbing.safeFontScale(density)
        }.sp
    }
}

/** The px of [rememberFitSp]: times the density, and the font scale when [withScale] holds. */
@Composable
internal fun rememberFitSpPx(
    cacheKey: Long,
    stamp: Long,
    context: Context,
    density: Density,
    value: Float,
    configuration: Configuration,
    qualifier: DpQualifier,
    inverter: Inverter,
    withScale: Boolean,
    strict: Boolean,
    clamp: Boolean,
    extra: Float?,
    use: Boolean = false,
    plainValue: Float = 0f
): Float = remember(cacheKey, stamp, use, plainValue) {
    if (use) {
        plainValue
    } else {
        DimenCache.getOrPut(cacheKey, context) {
            val dp = calculateFitDp(value, configuration, qualifier, inverter, strict, clamp, extra, context)
            if (withScale) dp * density.density * DimenCalculationPlumbing.safeFontScale(density) else dp * density.density
        }
    }
}

