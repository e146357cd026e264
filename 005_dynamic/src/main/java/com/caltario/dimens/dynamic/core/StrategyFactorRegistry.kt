package com.caltario.dimens.dynamic.core

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Strategies whose factors depend on the screen register here; [DimenCache] hands every new
 * screen to them when it is initialised or the configuration changes.
 */
object StrategyFactorRegistry {
    private val callbacks = CopyOnWriteArrayList<(DimenMetrics) -> Unit>()

    /** Adds [callback]; once [DimenCache] is initialised it is called at once with the current screen. */
    @JvmStatic
    fun register(callback: (DimenMetrics) -> Unit) {
        callbacks.add(callback)
        if (DimenCache.isInitializedFast) {
            val metrics = DimenCache.fallbackMetrics
            if (hasSize(metrics)) callback(metrics)
        }
    }

    internal fun dispatch(metrics: DimenMetrics) {
        if (!hasSize(metrics)) return
        callbacks.forEach { it(metrics) }
    }

    private fun hasSize(metrics: DimenMetrics) = metrics.screenWidthDp > 0 && metrics.screenHeightDp > 0
}
