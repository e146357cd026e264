package com.caltario.dimens.dynamic.core

import android.content.res.Configuration
import kotlin.math.max
import kotlin.math.min

/**
 * The screen values that the strategies read, taken from one [Configuration]. A data class, so
 * equal screens give equal keys for the cache partitions.
 *
 * The aspect ratio is normalised to the 300 × 533 dp reference screen:
 * `normalizedAspectRatio = (maxDimDp / minDimDp) / (533 / 300)`, so it is 1 there and its log is 0.
 * For example 360 × 640 dp gives 1.7778 / 1.7767 ≈ 1.0006, and 600 × 800 dp gives 0.75.
 */
data class DimenMetrics(
    val screenWidthDp: Int,
    val screenHeightDp: Int,
    val smallestScreenWidthDp: Int,
    val densityDpi: Int,
    val fontScaleBits: Int,
    val orientation: Int,
    val uiMode: Int,
    val isInMultiWindowMode: Boolean,
) {
    val density: Float = densityDpi / 160f
    val smallestWidthDp: Float = smallestScreenWidthDp.toFloat()
    val scale: Float = smallestWidthDp * DimenCache.INV_BASE_RATIO
    val minDimDp: Float = min(screenWidthDp, screenHeightDp).toFloat()
    val maxDimDp: Float = max(screenWidthDp, screenHeightDp).toFloat()
    val normalizedAspectRatio: Float =
        if (minDimDp > 0f) maxDimDp / minDimDp / REFERENCE_ASPECT_RATIO else 1f
    val logNormalizedAspectRatio: Float = fastLn(normalizedAspectRatio)
    val defaultScaledAspectRatioMultiplier: Float = scaledMultiplier(true, null)
    val defaultAspectRatioMultiplier: Float =
        1f + DimenCache.SENSITIVITY_DEFAULT * logNormalizedAspectRatio

    /**
     * The smallest-width multiplier: [scale] without aspect ratio, otherwise
     * `(logNormalizedAspectRatio · K + 1/300) · (sw − 300) + 1`, K defaulting to
     * [DimenCache.SENSITIVITY_DEFAULT].
     */
    fun scaledMultiplier(applyAspectRatio: Boolean, customSensitivityK: Float?): Float =
        if (!applyAspectRatio) {
            scale
        } else {
            val k = customSensitivityK ?: DimenCache.SENSITIVITY_DEFAULT
            (logNormalizedAspectRatio * k + DimenCache.INV_BASE_RATIO) * (smallestWidthDp - 300f) + 1f
        }

    companion object {
        private const val REFERENCE_ASPECT_RATIO = 533f / 300f

        /** The reference screen: 300 × 533 dp, 160 dpi, font scale 1, where every factor is 1. */
        @JvmField
        val DEFAULT = DimenMetrics(
            300, 533, 300, 160, 1f.toRawBits(),
            Configuration.ORIENTATION_PORTRAIT, Configuration.UI_MODE_TYPE_NORMAL, false
        )

        @JvmStatic
        @JvmOverloads
        fun from(cfg: Configuration, isMultiWindow: Boolean = false) = DimenMetrics(
            cfg.screenWidthDp,
            cfg.screenHeightDp,
            cfg.smallestScreenWidthDp,
            cfg.densityDpi,
            cfg.fontScale.toRawBits(),
            cfg.orientation,
            cfg.uiMode,
            isMultiWindow
        )
    }
}

/** The screen factors that [DimenCache] copies into its shared factor fields. */
internal class SharedMetrics(
    val scale: Float,
    val normalizedAr: Float,
    val logNormalizedAr: Float,
    val arMultiplier: Float,
    val density: Float,
    val aspectRatioMul: Float,
    val smallestWidthDp: Float,
)

internal fun sharedMetricsFrom(config: Configuration): SharedMetrics = with(DimenMetrics.from(config)) {
    SharedMetrics(
        scale, normalizedAspectRatio, logNormalizedAspectRatio, defaultScaledAspectRatioMultiplier,
        density, defaultAspectRatioMultiplier, smallestWidthDp
    )
}
