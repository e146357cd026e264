package com.caltario.dimens.dynamic.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import androidx.compose.ui.unit.Density
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import kotlin.math.max
import kotlin.math.min

/** Screen and window facts that the calculations share. */
object DimenCalculationPlumbing {

    /** The multi-window flag of the Activity behind [context]; false when there is none. */
    @JvmStatic
    fun isInMultiWindowMode(context: Context?): Boolean {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) return current.isInMultiWindowMode
            current = current.baseContext
        }
        return false
    }

    /**
     * True when [ignoreMultiWindows] is set and the window is in multi-window mode: the "i"
     * functions then return the unscaled value.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun isMultiWindowConstrained(
        configuration: Configuration,
        ignoreMultiWindows: Boolean,
        context: Context?
    ): Boolean = ignoreMultiWindows && isInMultiWindowMode(context)

    @JvmStatic
    fun smallestSideDp(cfg: Configuration): Float = min(cfg.screenWidthDp, cfg.screenHeightDp).toFloat()

    @JvmStatic
    fun largestSideDp(cfg: Configuration): Float = max(cfg.screenWidthDp, cfg.screenHeightDp).toFloat()

    /**
     * [qualifier] after the [inverter]'s swap: each inverter swaps its one axis in its one
     * orientation only, as in `calculateScaledSp`; DEFAULT keeps it.
     */
    @JvmStatic
    fun effectiveQualifier(configuration: Configuration, qualifier: DpQualifier, inverter: Inverter): DpQualifier {
        val isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPort = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        return when (inverter) {
            Inverter.PH_TO_LW -> if (isLand && qualifier == DpQualifier.HEIGHT) DpQualifier.WIDTH else qualifier
            Inverter.PW_TO_LH -> if (isLand && qualifier == DpQualifier.WIDTH) DpQualifier.HEIGHT else qualifier
            Inverter.LH_TO_PW -> if (isPort && qualifier == DpQualifier.HEIGHT) DpQualifier.WIDTH else qualifier
            Inverter.LW_TO_PH -> if (isPort && qualifier == DpQualifier.WIDTH) DpQualifier.HEIGHT else qualifier
            Inverter.SW_TO_LH -> if (isLand && qualifier == DpQualifier.SMALL_WIDTH) DpQualifier.HEIGHT else qualifier
            Inverter.SW_TO_LW -> if (isLand && qualifier == DpQualifier.SMALL_WIDTH) DpQualifier.WIDTH else qualifier
            Inverter.SW_TO_PH -> if (isPort && qualifier == DpQualifier.SMALL_WIDTH) DpQualifier.HEIGHT else qualifier
            Inverter.SW_TO_PW -> if (isPort && qualifier == DpQualifier.SMALL_WIDTH) DpQualifier.WIDTH else qualifier
            Inverter.DEFAULT -> qualifier
        }
    }

    /** The aspect-ratio multiplier: `1 + K · currentLogNormalizedAr` for a custom K, else `currentAspectRatioMul`. */
    @JvmStatic
    fun aspectRatioMultiplier(customSensitivityK: Float?): Float =
        if (customSensitivityK != null) {
            1f + customSensitivityK * DimenCache.currentLogNormalizedAr
        } else {
            DimenCache.currentAspectRatioMul
        }

    /** The user's font scale, a non-positive one counting as 1. */
    @JvmStatic
    fun safeFontScale(density: Density): Float = density.fontScale.let { if (it > 0f) it else 1f }
}
