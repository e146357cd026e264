/*
 * Maps the device's current state to one UI mode type, adding foldable and flip states beside the
 * platform's configuration UI mode types. fromConfiguration checks a supplied folding feature
 * first, where its orientation picks fold or flip and its state picks open, half-opened or closed.
 * Without one, a hinge angle sensor marks the device as foldable, and the maximum window size
 * together with the current configuration decides open or closed. Otherwise the configuration's
 * masked UI mode type is matched against the entries, with the leanback feature forcing
 * television.
 */
package com.caltario.dimens.app.common

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowMetricsCalculator
import kotlin.math.min

/**
 * The UI mode qualifiers in Android dimension resource file identifiers
 */
enum class UiModeType(val configValue: Int) {
    /**
     * The configValue of each platform entry is compared with the masked config.uiMode in
     * fromConfiguration, and the first match is returned.
     */
    NORMAL(Configuration.UI_MODE_TYPE_NORMAL),
    TELEVISION(Configuration.UI_MODE_TYPE_TELEVISION),
    CAR(Configuration.UI_MODE_TYPE_CAR),
    WATCH(Configuration.UI_MODE_TYPE_WATCH),
    DESK(Configuration.UI_MODE_TYPE_DESK),
    APPLIANCE(Configuration.UI_MODE_TYPE_APPLIANCE),
    @RequiresApi(Build.VERSION_CODES.O)
    VR_HEADSET(Configuration.UI_MODE_TYPE_VR_HEADSET),
    UNDEFINED(Configuration.UI_MODE_TYPE_UNDEFINED),

    // Foldable and flip devices
    FOLD_OPEN(-101),
    /**
     * Like FOLD_OPEN, these negative values can never equal a value masked with UI_MODE_TYPE_MASK,
     * so only the foldable branches return them.
     */
    FOLD_CLOSED(-102),
    FLIP_OPEN(-103),
    FLIP_CLOSED(-104),
    FOLD_HALF_OPENED(-105),
    FLIP_HALF_OPENED(-106);

    companion object {
        /** Returns the enum value of the UI Mode Type of the given configuration */
        fun fromConfiguration(
            context: Context,
            foldingFeature: FoldingFeature? = null,
        ): UiModeType {
            val config: Configuration = context.resources.getConfiguration()
            // A supplied folding feature takes priority, and the sensors and configuration are
            // then not consulted.
            if (foldingFeature != null) {
                // VERTICAL yields FOLD values and any other orientation yields FLIP values; in
                // both cases FLAT gives open, HALF_OPENED gives half-opened, and any other state
                // gives closed.
                if (foldingFeature.orientation == FoldingFeature.Orientation.VERTICAL) {
                    return if (foldingFeature.state == FoldingFeature.State.FLAT) {
                        FOLD_OPEN
                    } else if (foldingFeature.state == FoldingFeature.State.HALF_OPENED) {
                        FOLD_HALF_OPENED
                    } else {
                        FOLD_CLOSED
                    }
                } else {
                    return if (foldingFeature.state == FoldingFeature.State.FLAT) {
                        FLIP_OPEN
                    } else if (foldingFeature.state == FoldingFeature.State.HALF_OPENED) {
                        FLIP_HALF_OPENED
                    } else {
                        FLIP_CLOSED
                    }
                }
            } else {
                val sensorManager =
                    context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
                val hingeSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_HINGE_ANGLE)
                // Any device with a hinge angle sensor returns from this branch and never reaches
                // the UI mode lookup; the half-opened values are reachable only through a folding
                // feature.
                val isFold = hingeSensor != null
                if (isFold) {
                    val windowMetrics =
                        WindowMetricsCalculator.getOrCreate().computeMaximumWindowMetrics(context)
                    val bounds = windowMetrics.bounds
                    val density: Float = context.resources.displayMetrics.density

                    // A large maximum smallest width marks a book-style foldable, a small one a flip device
                    val windowSmallestWidthPx = min(bounds.width(), bounds.height())
                    // For example, a maximum window of 1080 x 2400 px at density 2.625 gives 1080
                    // / 2.625 ≈ 411 dp, which is under 600, so the flip branch decides.
                    val windowSmallestWidthDp = windowSmallestWidthPx / density
                    return if (windowSmallestWidthDp >= 600) {
                        // Open requires a current smallest width of 600 dp or more; anything less
                        // counts as closed.
                        if (config.smallestScreenWidthDp >= 600) {
                            FOLD_OPEN
                        } else {
                            FOLD_CLOSED
                        }
                    } else {
                        // Closed requires both the smallest width and the height to be under 400
                        // dp; otherwise the result is open.
                        if (config.smallestScreenWidthDp < 400
                            && config.screenHeightDp < 400
                        ) {
                            FLIP_CLOSED
                        } else {
                            FLIP_OPEN
                        }
                    }
                }

                // The mask keeps only the type bits of uiMode and drops the night mode bits.
                val maskedUiMode = config.uiMode and Configuration.UI_MODE_TYPE_MASK
                return if (maskedUiMode == Configuration.UI_MODE_TYPE_TELEVISION || context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
                    // The leanback feature also marks a TV device
                    TELEVISION
                } else {
                    // A masked value with no matching entry falls back to NORMAL.
                    entries.firstOrNull { it.configValue == maskedUiMode } ?: NORMAL
                }
            }
        }
    }
}
