package com.caltario.dimens.dynamic.perimeter

import com.caltario.dimens.dynamic.core.StrategyFactorRegistry

object PerimeterFactors {
    /**
     * Stays 1 until the registered callback runs; sides summing to 833 dp give 1.
     */
    @JvmField @Volatile var scale: Float = 1f

    /**
     * Registration happens only once this object is first accessed.
     */
    init {
        // Recomputed from the sum of the screen's smallest and largest sides
        StrategyFactorRegistry.register { m -> scale = (m.minDimDp + m.maxDimDp) / 833f }
    }
}
