/*
 * Builds an immutable, chainable dimension that starts from one base dp value, can be overridden
 * per UI mode, screen-size qualifier and orientation, and is resolved during composition. Each
 * builder returns a new DimenScaled with one change: the screen overloads add a CustomDpEntry with
 * a fixed priority, and reorderEntries keeps the list sorted. Reading a getter such as sdp or
 * hdpPx runs resolve or resolvePx. These read the configuration and UI mode, take the first
 * matching entry, and pass its dp, qualifier and inverter to toDynamicScaledDp or
 * toDynamicScaledPx along with both flags.
 */
package com.caltario.dimens.dynamic.compose

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.DpQualifierEntry
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.scaledEntryRememberStamp
import kotlin.math.max
import kotlin.math.min

/**
 * Has no mutable state: every builder returns a fresh instance, in line with the Immutable
 * annotation. The internal constructor expects the entry list already sorted, so new entries must
 * go through reorderEntries.
 */
@Immutable
class DimenScaled internal constructor(
    private val initialBaseDp: Float,
    private val sortedCustomEntries: List<CustomDpEntry>,
    private val ignoreMultiWindows: Boolean,
    private val applyAspectRatio: Boolean,
    private val customSensitivityK: Float?
) {

    /**
     * Starts with no overrides, both flags off and no custom sensitivity, so resolve falls back to
     * this base on every screen until screen overloads are added.
     */
    constructor(initialBaseDp: Dp) : this(initialBaseDp.value, emptyList(), false, false, null)

    /**
     * Copies every other setting and replaces only the multi-window flag, which feeds both the
     * remember stamp and the final scaling call.
     */
    fun ignoreMultiWindows(ignore: Boolean = true): DimenScaled {
        return DimenScaled(
            initialBaseDp = initialBaseDp,
            sortedCustomEntries = sortedCustomEntries,
            ignoreMultiWindows = ignore,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * Supports automatically adapting baseline parameters proportionally to screen aspect ratio mathematically.
     * 启用随宽高比增长的自动适配效果。
     *
     * @param enable Whether to enable aspect ratio scaling. / 是否开启
     * @param sensitivityK Constant multiplier K for modifying regression curve effects. / 缩放曲线系数
     */
    fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null): DimenScaled {
        // Both the flag and K are replaced, so aspectRatio(true) without a K after an earlier call
        // that set one resets the stored K to null.
        return DimenScaled(
            initialBaseDp = initialBaseDp,
            sortedCustomEntries = sortedCustomEntries,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = enable,
            customSensitivityK = sensitivityK
        )
    }

    /**
     * Overrides base DP value specifically for a target [Screen Type] and [Qualifier Range].
     * 为特定的屏幕类型和尺寸区间内覆盖基准尺寸。
     */
    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT
    ): DimenScaled {
        // Priority 1 is the most specific kind: at resolve time the UI mode, the qualifier
        // threshold and the orientation must all match, and it sorts before every other kind.
        val newEntry = CustomDpEntry(
            uiModeType = uiModeType,
            dpQualifierEntry = DpQualifierEntry(qualifierType, qualifierValue),
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 1,
            inverter = inverter
        )
        // The entry is merged and re-sorted rather than appended, so call order only matters among
        // entries that tie on both priority and threshold.
        return DimenScaled(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Overrides base DP value specifically for a target [Screen Type] and [Qualifier Range].
     * 为特定的屏幕类型和尺寸区间内覆盖基准尺寸。
     */
    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT
    ): DimenScaled {
        // Same as the Dp overload but takes any Number through toFloat, so Int 24 becomes Dp(24f);
        // orientation and finalQualifierResolver swap places here, which matters for positional
        // calls.
        val newEntry = CustomDpEntry(
            uiModeType = uiModeType,
            dpQualifierEntry = DpQualifierEntry(qualifierType, qualifierValue),
            orientation = orientation,
            customValue = Dp(customValue.toFloat()),
            finalQualifierResolver = finalQualifierResolver,
            priority = 1,
            inverter = inverter
        )
        return DimenScaled(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Overrides base DP value for a target [Screen Type] globally.
     * 为特定屏幕类型的全局切分区间覆盖基准 DP 尺寸。
     */
    fun screen(
        type: UiModeType,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT
    ): DimenScaled {
        // Priority 2 has no threshold, so it matches on UI mode and orientation alone and sorts
        // with threshold key 0, after all priority 1 entries.
        val newEntry = CustomDpEntry(
            uiModeType = type,
            dpQualifierEntry = null,
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 2,
            inverter = inverter
        )
        return DimenScaled(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Overrides base DP value for a target [Screen Type] globally.
     * 为特定屏幕类型的全局切分区间覆盖基准 DP 尺寸。
     */
    fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT
    ): DimenScaled {
        val newEntry = CustomDpEntry(
            uiModeType = type,
            dpQualifierEntry = null,
            orientation = orientation,
            customValue = Dp(customValue.toFloat()),
            finalQualifierResolver = finalQualifierResolver,
            priority = 2,
            inverter = inverter
        )
        return DimenScaled(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Overrides base DP value cleanly for generic [DpQualifier] mapping.
     * 以 DpQualifier 特定尺寸规则，为您覆写尺寸公式。
     */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT
    ): DimenScaled {
        // Priority 3 leaves the UI mode null, so only the threshold and orientation decide a
        // match.
        val newEntry = CustomDpEntry(
            uiModeType = null,
            dpQualifierEntry = DpQualifierEntry(type, value),
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 3,
            inverter = inverter
        )
        return DimenScaled(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Overrides base DP value cleanly for generic [DpQualifier] mapping.
     * 以 DpQualifier 特定尺寸规则，为您覆写尺寸公式。
     */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT
    ): DimenScaled {
        val newEntry = CustomDpEntry(
            uiModeType = null,
            dpQualifierEntry = DpQualifierEntry(type, value),
            orientation = orientation,
            customValue = Dp(customValue.toFloat()),
            finalQualifierResolver = finalQualifierResolver,
            priority = 3,
            inverter = inverter
        )
        return DimenScaled(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Overrides base DP value for a target [Orientation].
     * 为横屏或竖屏模式配置专属阈值计算调整值。
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT
    ): DimenScaled {
        // Priority 4 checks only orientation; with Orientation.DEFAULT it matches every screen, a
        // catch-all that still loses to any matching entry of priority 1 to 3.
        val newEntry = CustomDpEntry(
            uiModeType = null,
            dpQualifierEntry = null,
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 4,
            inverter = inverter
        )
        return DimenScaled(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Overrides base DP value for a target [Orientation].
     * 为横屏或竖屏模式配置专属阈值计算调整值。
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT
    ): DimenScaled {
        val newEntry = CustomDpEntry(
            uiModeType = null,
            dpQualifierEntry = null,
            orientation = orientation,
            customValue = Dp(customValue.toFloat()),
            finalQualifierResolver = finalQualifierResolver,
            priority = 4,
            inverter = inverter
        )
        return DimenScaled(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Returns the resolved value as a raw Float in dp, scaled against the smallest-width qualifier
     * unless the matched entry names its own finalQualifierResolver; hdp and wdp differ only in
     * that default.
     */
    @get:Composable
    val sdp: Float get() = resolve(DpQualifier.SMALL_WIDTH).value

    @get:Composable
    val hdp: Float get() = resolve(DpQualifier.HEIGHT).value

    @get:Composable
    val wdp: Float get() = resolve(DpQualifier.WIDTH).value

    /**
     * Same matching as sdp, but the result comes from toDynamicScaledPx as pixels.
     */
    @get:Composable
    val sdpPx: Float get() = resolvePx(DpQualifier.SMALL_WIDTH)

    @get:Composable
    val hdpPx: Float get() = resolvePx(DpQualifier.HEIGHT)

    @get:Composable
    val wdpPx: Float get() = resolvePx(DpQualifier.WIDTH)

    // Internal reorder generator.
    // Sorted by priority ascending, then by qualifier value descending so the largest matching threshold wins.
    // 内部排序规则：按优先级升序排序，同优先级内按限定值降序，使满足条件的最大阈值优先命中。
    private fun reorderEntries(newEntry: CustomDpEntry): List<CustomDpEntry> {
        // Example: a priority 2 entry plus priority 3 entries at 360 and 600 sort as 2, then 3 at
        // 600, then 3 at 360; on a screen in another UI mode with qualifier value 400, 600 fails
        // and 360 wins. sortedWith is stable, so full ties keep insertion order and the earlier
        // one wins.
        return (sortedCustomEntries + newEntry).sortedWith(compareBy<CustomDpEntry> { it.priority }
        .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f})
    }

    // Core conditional resolution matching engine
    // 核心多状态决断引擎
    @Composable
    private fun resolve(defaultQualifier: DpQualifier): Dp {
        val context = LocalContext.current
        val configuration = LocalConfiguration.current
        // Its ordinal is part of the remember key below, so a UI mode change reruns the search.
        val currentUiModeType = getCurrentUiModeType()
        
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val newScreenWidthDp = configuration.screenWidthDp.toFloat()
        val newScreenHeightDp = configuration.screenHeightDp.toFloat()
        // Long side over short side regardless of orientation, e.g. 400 by 800 gives 2.0; if
        // either side is 0 the ratio falls back to 1 instead of dividing by zero.
        val currentAspectRatio = if (newScreenWidthDp > 0 && newScreenHeightDp > 0) {
            max(newScreenWidthDp, newScreenHeightDp) / min(newScreenWidthDp, newScreenHeightDp)
        } else 1f

        // State-driven update trigger
        // 当并发其修饰、模式切换或者比例突变时，推进状态机匹配以此拉取最佳匹配点。
        val stamp = scaledEntryRememberStamp(currentUiModeType.ordinal, configuration, currentAspectRatio, ignoreMultiWindows)
        
        // The search reruns only when the stamp or the entry list changes; otherwise the earlier
        // match is reused.
        val matchedCustomDpEntry = remember(stamp, sortedCustomEntries) {
            // The list is pre-sorted, so the first matching entry is the most specific one.
            // 因为列表已是最大的优先压栈顶侧，命中条件后随取随用就是精细度的卫士。
            sortedCustomEntries.firstOrNull { candidate ->
                val customDpQualifierEntry = candidate.dpQualifierEntry
                // A null UI mode on the entry accepts any mode.
                val uiModeMatched = candidate.uiModeType == null || candidate.uiModeType == currentUiModeType

                // Orientation.DEFAULT, and any value besides LANDSCAPE or PORTRAIT, accepts both
                // orientations.
                val orientationMatched = when (candidate.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                // The priority is checked again here, so an entry with a qualifier can only match
                // as priority 1 or 3 and one without only as 2 or 4.
                if (customDpQualifierEntry != null) {
                    // The threshold is a minimum: the entry matches when the value
                    // getQualifierValue gives for this qualifier is at least the stored one, so
                    // 600 matches 600 and above.
                    val qualifierValue = getQualifierValue(customDpQualifierEntry.type, configuration)
                    val qualifierMatched = qualifierValue >= customDpQualifierEntry.value.toFloat()
                    
                    (candidate.priority == 1 && uiModeMatched && qualifierMatched && orientationMatched) ||
                    (candidate.priority == 3 && qualifierMatched && orientationMatched)
                } else {
                    (candidate.priority == 2 && uiModeMatched && orientationMatched) ||
                    (candidate.priority == 4 && orientationMatched)
                }
            }
        }

        // With no match the constructor base, the getter's qualifier and Inverter.DEFAULT are
        // used, so an instance with no screen overrides always scales its base value.
        val targetDp = matchedCustomDpEntry?.customValue?.value ?: initialBaseDp
        val finalQualifier = matchedCustomDpEntry?.finalQualifierResolver ?: defaultQualifier
        val inverser = matchedCustomDpEntry?.inverter ?: Inverter.DEFAULT


        // Final value projection
        // 真正运算转化
        return targetDp.toDynamicScaledDp(
            dpQualifier = finalQualifier, 
            inverter = inverser,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * Repeats the matching steps of resolve; a change to the matching rules must be made in both
     * methods or dp and pixel results will disagree.
     */
    @Composable
    private fun resolvePx(defaultQualifier: DpQualifier): Float {
        val context = LocalContext.current
        val configuration = LocalConfiguration.current
        val currentUiModeType = getCurrentUiModeType()

        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val newScreenWidthDp = configuration.screenWidthDp.toFloat()
        val newScreenHeightDp = configuration.screenHeightDp.toFloat()
        val currentAspectRatio = if (newScreenWidthDp > 0 && newScreenHeightDp > 0) {
            max(newScreenWidthDp, newScreenHeightDp) / min(newScreenWidthDp, newScreenHeightDp)
        } else 1f

        // Built from the same inputs as in resolve, so both methods recompute under the same
        // conditions.
        val stamp = scaledEntryRememberStamp(currentUiModeType.ordinal, configuration, currentAspectRatio, ignoreMultiWindows)

        val matchedCustomDpEntry = remember(stamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { candidate ->
                val customDpQualifierEntry = candidate.dpQualifierEntry
                val uiModeMatched = candidate.uiModeType == null || candidate.uiModeType == currentUiModeType

                val orientationMatched = when (candidate.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                if (customDpQualifierEntry != null) {
                    val qualifierValue = getQualifierValue(customDpQualifierEntry.type, configuration)
                    val qualifierMatched = qualifierValue >= customDpQualifierEntry.value.toFloat()
                    (candidate.priority == 1 && uiModeMatched && qualifierMatched && orientationMatched) ||
                    (candidate.priority == 3 && qualifierMatched && orientationMatched)
                } else {
                    (candidate.priority == 2 && uiModeMatched && orientationMatched) ||
                    (candidate.priority == 4 && orientationMatched)
                }
            }
        }

        // Same fallbacks as resolve; only the final call differs, returning pixels as a Float.
        val targetDp = matchedCustomDpEntry?.customValue?.value ?: initialBaseDp
        val finalQualifier = matchedCustomDpEntry?.finalQualifierResolver ?: defaultQualifier
        val inverser = matchedCustomDpEntry?.inverter ?: Inverter.DEFAULT

        return targetDp.toDynamicScaledPx(
            dpQualifier = finalQualifier, 
            inverter = inverser,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }
}
