/*
 * Classifies the device's current UI mode, including foldable and flip postures, into one
 * UiModeType. System entries wrap the Configuration UI_MODE_TYPE constants. Fold and flip entries
 * use negative codes. fromConfiguration tries three sources in order: a supplied FoldingFeature,
 * then a hinge-angle sensor combined with maximum window size, then the system uiMode type with a
 * leanback check. It keeps no state, so each call reflects only the context passed in.
 */
package com.caltario.dimens.dynamic.common

import android.content.Context
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowMetricsCalculator

/**
 * configValue is what the final lookup matches against the masked uiMode, which always lies in
 * 0..15.
 */
enum class UiModeType(val configValue: Int) {
    NORMAL(Configuration.UI_MODE_TYPE_NORMAL),
    TELEVISION(Configuration.UI_MODE_TYPE_TELEVISION),
    CAR(Configuration.UI_MODE_TYPE_CAR),
    WATCH(Configuration.UI_MODE_TYPE_WATCH),
    DESK(Configuration.UI_MODE_TYPE_DESK),
    APPLIANCE(Configuration.UI_MODE_TYPE_APPLIANCE),
    @RequiresApi(Build.VERSION_CODES.O)
    VR_HEADSET(Configuration.UI_MODE_TYPE_VR_HEADSET),
    UNDEFINED(Configuration.UI_MODE_TYPE_UNDEFINED),
    /**
     * Negative codes can never equal a masked uiMode type, so these entries are reachable only
     * through the fold and flip branches.
     */
    FOLD_OPEN(-101),
    FOLD_CLOSED(-102),
    FLIP_OPEN(-103),
    FLIP_CLOSED(-104),
    FOLD_HALF_OPENED(-105),
    FLIP_HALF_OPENED(-106);

    companion object {

        /**
         * 基于系统配置与硬件 Sensor 混合逻辑的判定方法。
         *
         * @param context 上下文
         * @param foldingFeature jetpack window-manager 的 FoldingFeature。
         * 传入后直接依据其朝向与状态判定
         * @return 当前模式
         */
        fun fromConfiguration(
            context: Context,
            foldingFeature: FoldingFeature? = null
        ): UiModeType {
            val config: Configuration = context.resources.configuration

            // 1. 优先通过 FoldingFeature 的铰链朝向区分 Fold 与 Flip
            if (foldingFeature != null) {
                // Only VERTICAL counts as a fold. Any other hinge orientation falls into the flip
                // family.
                return if (foldingFeature.orientation == FoldingFeature.Orientation.VERTICAL) {
                    // 竖向铰链视为 Fold
                    when (foldingFeature.state) {
                        FoldingFeature.State.FLAT -> FOLD_OPEN
                        FoldingFeature.State.HALF_OPENED -> FOLD_HALF_OPENED
                        else -> FOLD_CLOSED
                    }
                } else {
                    // 横向铰链视为 Flip
                    when (foldingFeature.state) {
                        FoldingFeature.State.FLAT -> FLIP_OPEN
                        FoldingFeature.State.HALF_OPENED -> FLIP_HALF_OPENED
                        else -> FLIP_CLOSED
                    }
                }
            }

            // 2. 没有 FoldingFeature 时，借助铰链角度 Sensor 与最大窗口尺寸推断
            val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
            // If the sensor service is unavailable, the safe cast gives null and the device is
            // treated as non-foldable.
            val hasHingeSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_HINGE_ANGLE) != null

            if (hasHingeSensor) {
                // The maximum window bounds are in pixels and are converted to dp below. For
                // example, 1800x2200 px at density 2.5 gives maxSwDp 720, which selects Fold.
                val metrics = WindowMetricsCalculator.getOrCreate().computeMaximumWindowMetrics(context)
                val bounds = metrics.bounds
                val density = context.resources.displayMetrics.density

                // 最大窗口的最短边 (dp)
                val maxSwDp = kotlin.math.min(bounds.width(), bounds.height()) / density

                // 最短边不小于 600dp 视为 Fold，否则视为 Flip
                val isFoldType = maxSwDp >= 600f

                // The current window's smallest width is compared against thresholds derived from
                // the maximum window, not against fixed dp values.
                val currentSw = config.smallestScreenWidthDp

                return if (isFoldType) {
                    // Fold 以当前 smallestWidth 相对最大窗口最短边的比例判定
                    val expandedThreshold = (maxSwDp * 0.85f).toInt()
                    // With maxSwDp 720, expandedThreshold is 612 and closedThreshold is 367. A
                    // currentSw of 700 gives FOLD_OPEN, 400 gives FOLD_HALF_OPENED, and 300 gives
                    // FOLD_CLOSED.
                    val closedThreshold = (expandedThreshold * 0.6f).toInt()

                    when {
                        currentSw >= expandedThreshold -> FOLD_OPEN
                        currentSw >= closedThreshold -> FOLD_HALF_OPENED
                        else -> FOLD_CLOSED
                    }
                } else {
                    // Flip 以当前窗口面积相对最大窗口最短边平方的比例判定
                    val currentArea = config.screenWidthDp * config.screenHeightDp
                    val baseTableArea = (maxSwDp * maxSwDp * 0.7f).toInt()
                    // With maxSwDp 400, baseTableArea is 112000 and studyArea is 56000. A 400x800
                    // dp window gives FLIP_OPEN, while 260x200 (52000) gives FLIP_CLOSED.
                    val studyArea = (baseTableArea * 0.5f).toInt()

                    when {
                        currentArea >= baseTableArea -> FLIP_OPEN
                        currentArea >= studyArea -> FLIP_HALF_OPENED
                        else -> FLIP_CLOSED
                    }
                }
            }

            // 3. 非折叠设备走系统 uiMode 判定
            val typeNibble = config.uiMode and Configuration.UI_MODE_TYPE_MASK
            // The leanback feature forces TELEVISION even when the uiMode type reports something
            // else.
            val isTv = typeNibble == Configuration.UI_MODE_TYPE_TELEVISION ||
                    context.packageManager.hasSystemFeature("android.software.leanback")

            return if (isTv) {
                TELEVISION
            } else {
                // An unmatched type falls back to NORMAL. A type of 0 matches UNDEFINED rather
                // than defaulting.
                entries.firstOrNull { it.configValue == typeNibble } ?: NORMAL
            }
        }
    }
}
