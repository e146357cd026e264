/*
 * Holds one shared factor that a registry callback rewrites from screen metrics.
 */
package com.caltario.dimens.dynamic.interpolated

import com.caltario.dimens.dynamic.core.StrategyFactorRegistry

/**
 * The interpolated strategy's smallest-width-linked conversion factor, exposed as the
 * [JvmField] [scale] property.
 *
 * The registered updater moves [scale] halfway between 1.0 and the linear ratio of the
 * smallest width to a 300dp reference: `scale = 1.0 + (sw / 300 - 1.0) * 0.5`.
 */
internal object InterpolatedFactors {
    /** Conversion factor, updated whenever the registry reports new screen metrics. */
    @JvmField
    @Volatile
    var scale: Float = 1f

    /**
     * Registration runs once, on first use of the object; until the registry invokes the callback,
     * scale stays 1.
     */
    init {
        StrategyFactorRegistry.register { metrics ->
            val ratio = metrics.smallestWidthDp * 0.0033333334f
            // For example, 600dp gives ratio 2.0 and scale 1.5, while 200dp gives about 0.83.
            scale = 1f + (ratio - 1f) * 0.5f
        }
    }
}
