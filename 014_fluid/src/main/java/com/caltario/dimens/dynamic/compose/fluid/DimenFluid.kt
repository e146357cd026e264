/*
 * Builds an immutable description of one dimension that starts from a base dp value and can be
 * overridden for specific screen conditions, then turns it into a fluid dp or pixel value during
 * composition. Each builder call returns a new DimenFluid that carries every earlier setting plus
 * one change, so instances can be shared and chained freely. The screen overloads add override
 * entries with a fixed priority, and reorderEntries keeps them sorted. This lets resolve and
 * resolvePx take the first entry that matches the current configuration and pass its value,
 * qualifier and inverter to toDynamicFluidDp or toDynamicFluidPx.
 */
package com.caltario.dimens.dynamic.compose.fluid

import android.content.res.Configuration
import androidx.compose.runtime.Composable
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

/**
 * All state is set through the constructor, so each configuration method must copy all five fields
 * into the new instance. A field left out of one copy would reset for the rest of that chain.
 * sortedCustomEntries is only ever emptyList or the output of reorderEntries, and the first-match
 * lookup relies on that order.
 */
class DimenFluid private constructor(
    private val initialBaseDp: Dp,
    private val sortedCustomEntries: List<CustomDpEntry>,
    private val ignoreMultiWindows: Boolean,
    private val applyAspectRatio: Boolean,
    private val customSensitivityK: Float?
) {
    /**
     * Public starting point with no override entries, ignoreMultiWindows false, aspect-ratio
     * scaling off and no custom sensitivity. Until screen or a toggle is chained, every resolution
     * uses initialBaseDp.
     */
    constructor(initialBaseDp: Dp) : this(
        initialBaseDp = initialBaseDp,
        sortedCustomEntries = emptyList(),
        ignoreMultiWindows = false,
        applyAspectRatio = false,
        customSensitivityK = null
    )

    /**
     * Changes only the ignoreMultiWindows flag. The flag goes both into scaledEntryRememberStamp
     * and into the final conversion call.
     */
    fun ignoreMultiWindows(ignore: Boolean = true): DimenFluid {
        return DimenFluid(
            initialBaseDp = initialBaseDp,
            sortedCustomEntries = sortedCustomEntries,
            ignoreMultiWindows = ignore,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * Sets the flag and the sensitivity together, so calling aspectRatio(true) without
     * sensitivityK resets any earlier custom sensitivity to null.
     */
    fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null): DimenFluid {
        return DimenFluid(
            initialBaseDp = initialBaseDp,
            sortedCustomEntries = sortedCustomEntries,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = enable,
            customSensitivityK = sensitivityK
        )
    }


    /**
     * Adds a priority 1 entry, the most specific kind. It matches only when the UI mode, the
     * orientation and the qualifier threshold are all satisfied, and it is checked before every
     * other kind.
     */
    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT
    ): DimenFluid {
        // qualifierValue stays a Number and is compared as a Float during resolution, so 600 and
        // 600.0 act as the same threshold.
        val newCustomEntry = CustomDpEntry(
            uiModeType = uiModeType,
            dpQualifierEntry = DpQualifierEntry(qualifierType, qualifierValue),
            orientation = orientation,
            customValue = customValue,
            priority = 1,
            finalQualifierResolver = finalQualifierResolver,
            inverter = inverter
        )

        return DimenFluid(
            initialBaseDp = initialBaseDp,
            sortedCustomEntries = reorderEntries(newCustomEntry),
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * Number form of the priority 1 overload that converts the value with
     * Dp(customValue.toFloat()), so 16 becomes Dp(16f). Its orientation parameter comes after
     * finalQualifierResolver, unlike the Dp form, so named arguments avoid mix-ups.
     */
    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT
    ) = screen(uiModeType, qualifierType, qualifierValue, orientation, Dp(customValue.toFloat()), finalQualifierResolver, inverter)


    /**
     * Adds a priority 2 entry with no qualifier. It matches at any screen size once the UI mode
     * and the orientation agree.
     */
    fun screen(
        type: UiModeType,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT
    ): DimenFluid {
        val newCustomEntry = CustomDpEntry(
            uiModeType = type,
            orientation = orientation,
            customValue = customValue,
            priority = 2,
            finalQualifierResolver = finalQualifierResolver,
            inverter = inverter
        )

        return DimenFluid(
            initialBaseDp = initialBaseDp,
            sortedCustomEntries = reorderEntries(newCustomEntry),
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * Number form of the priority 2 overload, converting customValue to Dp before delegating.
     */
    fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT
    ) = screen(type, Dp(customValue.toFloat()), finalQualifierResolver, orientation, inverter)


    /**
     * Adds a priority 3 entry that needs the qualifier threshold and the orientation but accepts
     * any UI mode. Unlike priority 1, the threshold here is an Int.
     */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT
    ): DimenFluid {
        val newCustomEntry = CustomDpEntry(
            dpQualifierEntry = DpQualifierEntry(type, value),
            orientation = orientation,
            customValue = customValue,
            priority = 3,
            finalQualifierResolver = finalQualifierResolver,
            inverter = inverter
        )

        return DimenFluid(
            initialBaseDp = initialBaseDp,
            sortedCustomEntries = reorderEntries(newCustomEntry),
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * Number form of the priority 3 overload, converting customValue to Dp before delegating.
     */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT
    ) = screen(type, value, Dp(customValue.toFloat()), finalQualifierResolver, orientation, inverter)


    /**
     * Adds a priority 4 entry that checks only orientation. With Orientation.DEFAULT it matches
     * every configuration, so it overrides initialBaseDp whenever no higher-priority entry
     * matches.
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT
    ): DimenFluid {
        val newCustomEntry = CustomDpEntry(
            orientation = orientation,
            customValue = customValue,
            priority = 4,
            finalQualifierResolver = finalQualifierResolver,
            inverter = inverter
        )

        return DimenFluid(
            initialBaseDp = initialBaseDp,
            sortedCustomEntries = reorderEntries(newCustomEntry),
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * Number form of the priority 4 overload, converting customValue to Dp before delegating.
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT
    ) = screen(orientation, Dp(customValue.toFloat()), finalQualifierResolver, inverter)

    /**
     * Sorts by ascending priority and, within a priority, by descending threshold, with entries
     * that have no qualifier counted as 0. For example, priority 1 entries at 600 and 720 sort as
     * 720 then 600, so a 700 dp screen fails 720 and picks 600, meaning the largest threshold met
     * wins. sortedWith is stable, so on full ties the earlier-added entry stays ahead.
     */
    private fun reorderEntries(newEntry: CustomDpEntry): List<CustomDpEntry> {
        return (sortedCustomEntries + newEntry).sortedWith(
            compareBy<CustomDpEntry> { it.priority }
                .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }
        )
    }

    /**
     * Picks the override for the current configuration, or falls back to the base value, and
     * converts it to a fluid Dp. defaultQualifier applies only when the chosen entry has no
     * finalQualifierResolver.
     */
    @Composable
    private fun resolve(defaultQualifier: DpQualifier): Dp {
        val context = LocalContext.current
        val configuration = LocalConfiguration.current
        val currentUiMode = getCurrentUiModeType()

        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        val width = configuration.screenWidthDp.toFloat()
        val height = configuration.screenHeightDp.toFloat()
        // Long side over short side, for example 800 by 400 gives 2.0. If either side is not
        // positive, the ratio falls back to 1f so the division never runs on zero.
        val aspectRatio = if (width > 0 && height > 0) {
            kotlin.math.max(width, height) / kotlin.math.min(width, height)
        } else 1f

        // The stamp and the entry list key the remember below, so the linear match scan reruns
        // only when one of them changes, not on every recomposition.
        val rememberStamp = scaledEntryRememberStamp(
            uiModeOrdinal = currentUiMode.ordinal,
            configuration = configuration,
            aspectRatio = aspectRatio,
            ignoreMultiWindows = ignoreMultiWindows
        )

        val activeCustomDp = remember(rememberStamp, sortedCustomEntries) {
            // firstOrNull over the sorted list means the first match in priority order decides the
            // result, and later matches are never considered.
            sortedCustomEntries.firstOrNull { entry ->
                val entryQualifierOrNull = entry.dpQualifierEntry
                // A null uiModeType matches any mode. Priority 3 and 4 entries are built without
                // one.
                val isMatchUiMode = entry.uiModeType == null || entry.uiModeType == currentUiMode
                val isMatchOrient = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                // Which branch runs depends on whether the entry has a qualifier. Each branch also
                // checks priority, so an entry can match only under the rules of its own kind.
                if (entryQualifierOrNull != null) {
                    // Met when the current value for that qualifier type is at least the
                    // threshold. For example, a width of 600 meets a threshold of 600 but not one
                    // of 601.
                    val isMet = getQualifierValue(entryQualifierOrNull.type, configuration) >= entryQualifierOrNull.value.toFloat()
                    val isPriority1Matched = entry.priority == 1 && isMatchUiMode && isMet && isMatchOrient
                    val isPriority3Matched = entry.priority == 3 && isMet && isMatchOrient
                    isPriority1Matched || isPriority3Matched
                } else {
                    val isPriority2Matched = entry.priority == 2 && isMatchUiMode && isMatchOrient
                    val isPriority4Matched = entry.priority == 4 && isMatchOrient
                    isPriority2Matched || isPriority4Matched
                }
            }
        }

        // With no match, this uses initialBaseDp, the caller's defaultQualifier and
        // Inverter.DEFAULT.
        val targetValueDp = activeCustomDp?.customValue ?: initialBaseDp
        val actualQualifier = activeCustomDp?.finalQualifierResolver ?: defaultQualifier
        val calculationMode = activeCustomDp?.inverter ?: Inverter.DEFAULT

        return toDynamicFluidDp(
            baseDp = targetValueDp.value,
            defaultQualifier = actualQualifier,
            inverter = calculationMode,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * Uses the same matching as resolve and differs only in passing the result to
     * toDynamicFluidPx, so it returns pixels instead of a Dp. A change to the matching rules must
     * be made in both methods.
     */
    @Composable
    private fun resolvePx(defaultQualifier: DpQualifier): Float {
        val context = LocalContext.current
        val configuration = LocalConfiguration.current
        val currentUiMode = getCurrentUiModeType()

        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        // 计算宽高比
        val width = configuration.screenWidthDp.toFloat()
        val height = configuration.screenHeightDp.toFloat()
        val aspectRatio = if (width > 0 && height > 0) {
            kotlin.math.max(width, height) / kotlin.math.min(width, height)
        } else 1f

        val rememberStamp = scaledEntryRememberStamp(
            uiModeOrdinal = currentUiMode.ordinal,
            configuration = configuration,
            aspectRatio = aspectRatio,
            ignoreMultiWindows = ignoreMultiWindows
        )

        val activeCustomDp = remember(rememberStamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val entryQualifierOrNull = entry.dpQualifierEntry

                // 检查 UI 模式是否匹配
                val isMatchUiMode = entry.uiModeType == null || entry.uiModeType == currentUiMode

                // 检查 屏幕方向 是否匹配
                val isMatchOrientation = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                if (entryQualifierOrNull != null) {
                    // 检查 配置增量 是否达标 (当前尺寸 >= 设定的阈值)
                    val currentQualifierValue = getQualifierValue(entryQualifierOrNull.type, configuration)
                    // Same rule as in resolve: the threshold counts as reached when the current
                    // value is equal to or greater than it.
                    val isAchievedQualifier = currentQualifierValue >= entryQualifierOrNull.value.toFloat()
                    (entry.priority == 1 && isMatchUiMode && isAchievedQualifier && isMatchOrientation) ||
                        (entry.priority == 3 && isAchievedQualifier && isMatchOrientation)
                } else {
                    (entry.priority == 2 && isMatchUiMode && isMatchOrientation) ||
                        (entry.priority == 4 && isMatchOrientation)
                }
            }
        }

        val targetValueDp = activeCustomDp?.customValue ?: initialBaseDp
        val actualQualifier = activeCustomDp?.finalQualifierResolver ?: defaultQualifier
        val calculationMode = activeCustomDp?.inverter ?: Inverter.DEFAULT

        // The chosen entry's settings are passed along with the instance-wide multi-window,
        // aspect-ratio and sensitivity settings.
        return toDynamicFluidPx(
            baseDp = targetValueDp.value,
            defaultQualifier = actualQualifier,
            inverter = calculationMode,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    // region 获得动态 dp
    val fsdp: Float
        /**
         * Returns the resolved Dp as a raw Float of dp units, based on smallest width unless an
         * entry names another qualifier.
         */
        @Composable get() = resolve(DpQualifier.SMALL_WIDTH).value
    val fhdp: Float
        /**
         * Same as fsdp, but based on height by default.
         */
        @Composable get() = resolve(DpQualifier.HEIGHT).value
    val fwdp: Float
        /**
         * Same as fsdp, but based on width by default.
         */
        @Composable get() = resolve(DpQualifier.WIDTH).value
    //endregion

    // region 获得动态 px
    val fsdpPx: Float
        /**
         * Pixel counterparts of the dp getters, using the same default qualifiers and the same
         * override rules.
         */
        @Composable get() = resolvePx(DpQualifier.SMALL_WIDTH)
    val fhdpPx: Float
        @Composable get() = resolvePx(DpQualifier.HEIGHT)
    val fwdpPx: Float
        @Composable get() = resolvePx(DpQualifier.WIDTH)
    //endregion
}
