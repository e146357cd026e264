/*
 * Returns the natural log of a positive finite ratio, for example 0 for 1.0, or null for any other
 * input.
 */
package com.caltario.dimens.dynamic.core

import kotlin.jvm.JvmStatic
import kotlin.math.ln

object AspectRatioLookup {

    @JvmStatic
    fun lookup(normalizedAr: Float): Float? {
        if (!normalizedAr.isFinite() || normalizedAr <= 0f) return null
        return ln(normalizedAr).toFloat()
    }
}
