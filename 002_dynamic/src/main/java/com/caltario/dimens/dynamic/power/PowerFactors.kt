/*
 * Holds a volatile power-law scale that a registry callback, registered when the object first
 * loads, recomputes from the smallest width.
 */
package com.caltario.dimens.dynamic.power

import androidx.compose.runtime.internal.StabilityInferred

import com.caltario.dimens.dynamic.core.StrategyFactorRegistry

/**
 * 功率定律因子缓存。
 *
 * 基尺寸为 300dp，幂指数 0.75。
 */
internal object PowerFactors {
    /** smallestWidth=300dp → 1.0，>300dp → > 1.0，<300dp → < 1.0 */
    @JvmField
    @Volatile
    var scale: Float = 1f

    init {
        StrategyFactorRegistry.register { m ->
            val smallestDp = m.smallestWidthDp
            val ratio = smallestDp / 300f
            // Example: 600dp gives ratio 2 and scale about 1.68.
            scale = Math.pow(ratio.toDouble(), 0.75).toFloat()
        }
    }
}
