package com.caltario.dimens.dynamic.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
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
}
