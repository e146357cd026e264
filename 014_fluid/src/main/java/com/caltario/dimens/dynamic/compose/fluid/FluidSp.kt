/*
 * Resolves a text size that adapts to the current screen in Compose, from a base value plus an
 * ordered list of screen-specific overrides. Each builder call returns a new FluidSp and never
 * changes the one it was called on. The `screen` overloads add a CustomSpEntry with a fixed
 * priority and re-sort the list. At composition, the resolve methods read LocalConfiguration and
 * the current UI mode. They cache the first entry that matches, then hand its value, or the base
 * value when nothing matches, to toDynamicFluidSp or toDynamicFluidPx.
 */
package com.caltario.dimens.dynamic.compose.fluid

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.DpQualifierEntry
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.scaledEntryRememberStamp

/**
 * Immutable configuration. sortedCustomEntries must stay in the order that the screen overloads
 * produce, because resolution picks the first entry that matches. defaultFontScale is the
 * font-scale flag when no entry overrides it. customSensitivityK is passed through unchanged to
 * the conversion functions.
 */
class FluidSp(
    @JvmField val initialBaseValue: Number,
    @JvmField val defaultFontScale: Boolean,
    @JvmField val sortedCustomEntries: List<CustomSpEntry>,
    @JvmField val ignoreMultiWindows: Boolean,
    @JvmField val applyAspectRatio: Boolean,
    @JvmField val customSensitivityK: Float?
) {

    /**
     * Starts with font scaling on, no overrides, multi-window resizing not ignored, aspect-ratio
     * adjustment off and no custom sensitivity.
     */
    constructor(initialBaseValue: Number) : this(initialBaseValue, true, emptyList(), false, false, null)

    /**
     * Chainable property. Controls whether Multi-Window screen resizing is ignored.
     */
    fun ignoreMultiWindows(ignore: Boolean = true) = FluidSp(initialBaseValue, defaultFontScale, sortedCustomEntries, ignore, applyAspectRatio, customSensitivityK)

    /**
     * Chainable property. Enables aspect-ratio adjustment, with an optional sensitivity factor `sensitivityK`.
     */
    fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null) = FluidSp(initialBaseValue, defaultFontScale, sortedCustomEntries, ignoreMultiWindows, enable, sensitivityK)

    // Entries are kept sorted by ascending priority, then by descending qualifier value.
    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): FluidSp {
        // Priority 1 is the most specific rule: it needs both the UI mode and the dp qualifier
        // threshold to match, as well as the orientation.
        val entry = CustomSpEntry(uiModeType, DpQualifierEntry(qualifierType, qualifierValue), orientation, customValue, finalQualifierResolver, 1, inverter, fontScale)
        // sortedWith is stable, so when two entries have equal priority and qualifier value, the
        // one added first still wins. Entries without a qualifier sort as if their value were 0.
        return FluidSp(initialBaseValue, defaultFontScale, (sortedCustomEntries + entry).sortedWith(compareBy<CustomSpEntry> { it.priority }.thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Adds a priority 2 entry that matches on UI mode and orientation only, with no dp threshold.
     */
    fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): FluidSp {
        // With no dpQualifierEntry, resolution only accepts this entry through the priority 2
        // branch, which checks uiModeType.
        val entry = CustomSpEntry(uiModeType = type, orientation = orientation, customValue = customValue, finalQualifierResolver = finalQualifierResolver, priority = 2, inverter = inverter, fontScale = fontScale)
        return FluidSp(initialBaseValue, defaultFontScale, (sortedCustomEntries + entry).sortedWith(compareBy<CustomSpEntry> { it.priority }.thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Adds a priority 3 entry that matches on a dp threshold and orientation, regardless of UI
     * mode.
     */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): FluidSp {
        // Because the list sorts by descending value within a priority, thresholds of 600 and 360
        // are tried as 600 first. A screen measuring 411 therefore fails 600 and takes 360, which
        // is the largest threshold it meets.
        val entry = CustomSpEntry(dpQualifierEntry = DpQualifierEntry(type, value), orientation = orientation, customValue = customValue, finalQualifierResolver = finalQualifierResolver, priority = 3, inverter = inverter, fontScale = fontScale)
        return FluidSp(initialBaseValue, defaultFontScale, (sortedCustomEntries + entry).sortedWith(compareBy<CustomSpEntry> { it.priority }.thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Adds a priority 4 entry, the broadest kind, which matches on orientation alone. orientation
     * has a default but comes before the required customValue, so a caller who skips orientation
     * must pass customValue by name.
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): FluidSp {
        // This entry has no qualifier, so it sorts with key 0 and only the priority 4 branch can
        // match it.
        val entry = CustomSpEntry(orientation = orientation, customValue = customValue, finalQualifierResolver = finalQualifierResolver, priority = 4, inverter = inverter, fontScale = fontScale)
        return FluidSp(initialBaseValue, defaultFontScale, (sortedCustomEntries + entry).sortedWith(compareBy<CustomSpEntry> { it.priority }.thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Sp-unit getters for the smallest width, height and width. Each one resolves on every read
     * during composition and honours the font-scale flag of the matched entry, or
     * defaultFontScale.
     */
    val fssp: TextUnit @Composable get() = resolve(DpQualifier.SMALL_WIDTH)
    val fhsp: TextUnit @Composable get() = resolve(DpQualifier.HEIGHT)
    val fwsp: TextUnit @Composable get() = resolve(DpQualifier.WIDTH)
    /**
     * Same qualifiers as above, but the font-scale flag passed to the conversion is always false,
     * whatever the entries say.
     */
    val fsem: TextUnit @Composable get() = resolveNoFontScale(DpQualifier.SMALL_WIDTH)
    val fhem: TextUnit @Composable get() = resolveNoFontScale(DpQualifier.HEIGHT)
    val fwem: TextUnit @Composable get() = resolveNoFontScale(DpQualifier.WIDTH)

    /**
     * Pixel-valued counterparts, returned as Float through toDynamicFluidPx. The last three also
     * force font scaling off.
     */
    val fsspPx: Float @Composable get() = resolvePx(DpQualifier.SMALL_WIDTH)
    val fhspPx: Float @Composable get() = resolvePx(DpQualifier.HEIGHT)
    val fwspPx: Float @Composable get() = resolvePx(DpQualifier.WIDTH)
    val fsemPx: Float @Composable get() = resolveNoFontScalePx(DpQualifier.SMALL_WIDTH)
    val fhemPx: Float @Composable get() = resolveNoFontScalePx(DpQualifier.HEIGHT)
    val fwemPx: Float @Composable get() = resolveNoFontScalePx(DpQualifier.WIDTH)

    /**
     * Picks the entry for the current configuration and converts it. When an entry matches, its
     * finalQualifierResolver takes the place of the qualifier passed in.
     */
    @Composable
    fun resolve(qualifier: DpQualifier): TextUnit {
        // Reading LocalConfiguration subscribes this composable to configuration changes, so it
        // resolves again on rotation or resize.
        val config = LocalConfiguration.current
        val uiModeType = currentUiModeType
        val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT
        // Ratio of long side to short side, independent of orientation: 411 by 891 dp gives 891 /
        // 411 ≈ 2.17. If either side is 0 or negative, it falls back to 1 so the division never
        // uses a zero divisor.
        val baseAspectRatio = if (config.screenWidthDp > 0 && config.screenHeightDp > 0) maxOf(config.screenWidthDp.toFloat(), config.screenHeightDp.toFloat()) / minOf(config.screenWidthDp.toFloat(), config.screenHeightDp.toFloat()) else 1f
        // This stamp is the cache key. The match below is recomputed only when the stamp or the
        // entry list changes.
        val stampHash = scaledEntryRememberStamp(uiModeType.ordinal, config, baseAspectRatio, ignoreMultiWindows)
        // Keying on sortedCustomEntries as well means a rebuilt FluidSp with different entries is
        // never served a stale match.
        val matchedEntry = remember(stampHash, sortedCustomEntries) {
            // First match wins, so the sort order sets precedence: lower priority numbers first,
            // then higher thresholds. With no entries, the result is null and the base value is
            // used.
            sortedCustomEntries.firstOrNull { entry ->
                val entryDpQualifier = entry.dpQualifierEntry
                // An entry with no uiModeType accepts any mode. Only the priority 1 and 2 branches
                // look at this result.
                val modeMatch = entry.uiModeType == null || entry.uiModeType == uiModeType
                // Orientation.DEFAULT, and any value other than LANDSCAPE or PORTRAIT, never
                // rejects an entry.
                val orientationMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                // The priority check inside each branch keeps an entry from matching through a
                // rule that does not fit its kind. A priority 2 or 4 entry has no qualifier, so it
                // can never reach this branch.
                if (entryDpQualifier != null) {
                    // The current screen measure for that qualifier must be at least the
                    // threshold. For example, a smallest width of 411 meets 360 but not 600.
                    val dpQualifierMatch = (com.caltario.dimens.dynamic.compose.fluid.getQualifierValue(entryDpQualifier.type, config)) >= entryDpQualifier.value.toFloat()
                    (entry.priority == 1 && modeMatch && dpQualifierMatch && orientationMatch) || (entry.priority == 3 && dpQualifierMatch && orientationMatch)
                } else {
                    (entry.priority == 2 && modeMatch && orientationMatch) || (entry.priority == 4 && orientationMatch)
                }
            }
        }

        // Each field of the matched entry falls back on its own: the value to initialBaseValue,
        // the qualifier to the one passed in, the font scale to defaultFontScale and the inverter
        // to Inverter.DEFAULT.
        return toDynamicFluidSp(matchedEntry?.customValue ?: initialBaseValue, matchedEntry?.finalQualifierResolver ?: qualifier, matchedEntry?.fontScale ?: defaultFontScale, matchedEntry?.inverter ?: Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Uses the same matching and caching as resolve, but returns a pixel Float from
     * toDynamicFluidPx.
     */
    @Composable
    fun resolvePx(qualifier: DpQualifier): Float {
        val config = LocalConfiguration.current
        val uiModeType = currentUiModeType
        val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT
        val baseAspectRatio = if (config.screenWidthDp > 0 && config.screenHeightDp > 0) maxOf(config.screenWidthDp.toFloat(), config.screenHeightDp.toFloat()) / minOf(config.screenWidthDp.toFloat(), config.screenHeightDp.toFloat()) else 1f
        val stampHash = scaledEntryRememberStamp(uiModeType.ordinal, config, baseAspectRatio, ignoreMultiWindows)
        val matchedEntry = remember(stampHash, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val entryDpQualifier = entry.dpQualifierEntry
                val modeMatch = entry.uiModeType == null || entry.uiModeType == uiModeType
                val orientationMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                if (entryDpQualifier != null) {
                    val dpQualifierMatch = (com.caltario.dimens.dynamic.compose.fluid.getQualifierValue(entryDpQualifier.type, config)) >= entryDpQualifier.value.toFloat()
                    (entry.priority == 1 && modeMatch && dpQualifierMatch && orientationMatch) || (entry.priority == 3 && dpQualifierMatch && orientationMatch)
                } else {
                    (entry.priority == 2 && modeMatch && orientationMatch) || (entry.priority == 4 && orientationMatch)
                }
            }
        }

        // Uses the same fallbacks as resolve, applied to the pixel conversion.
        return toDynamicFluidPx(matchedEntry?.customValue ?: initialBaseValue, matchedEntry?.finalQualifierResolver ?: qualifier, matchedEntry?.fontScale ?: defaultFontScale, matchedEntry?.inverter ?: Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Uses the same matching as resolve, but ignores each entry's fontScale and passes false, so
     * the system font size setting does not change the result.
     */
    @Composable
    fun resolveNoFontScale(qualifier: DpQualifier): TextUnit {
        val config = LocalConfiguration.current
        val uiModeType = currentUiModeType
        val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT
        val baseAspectRatio = if (config.screenWidthDp > 0 && config.screenHeightDp > 0) maxOf(config.screenWidthDp.toFloat(), config.screenHeightDp.toFloat()) / minOf(config.screenWidthDp.toFloat(), config.screenHeightDp.toFloat()) else 1f
        val stampHash = scaledEntryRememberStamp(uiModeType.ordinal, config, baseAspectRatio, ignoreMultiWindows)
        val matchedEntry = remember(stampHash, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val entryDpQualifier = entry.dpQualifierEntry
                val modeMatch = entry.uiModeType == null || entry.uiModeType == uiModeType
                val orientationMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                if (entryDpQualifier != null) {
                    val dpQualifierMatch = (com.caltario.dimens.dynamic.compose.fluid.getQualifierValue(entryDpQualifier.type, config)) >= entryDpQualifier.value.toFloat()
                    (entry.priority == 1 && modeMatch && dpQualifierMatch && orientationMatch) || (entry.priority == 3 && dpQualifierMatch && orientationMatch)
                } else {
                    (entry.priority == 2 && modeMatch && orientationMatch) || (entry.priority == 4 && orientationMatch)
                }
            }
        }

        // The entry's inverter and qualifier override still apply; only font scaling is forced
        // off.
        return toDynamicFluidSp(matchedEntry?.customValue ?: initialBaseValue, matchedEntry?.finalQualifierResolver ?: qualifier, false, matchedEntry?.inverter ?: Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Pixel form of resolveNoFontScale: same matching and cache key, with font scaling forced off.
     */
    @Composable
    fun resolveNoFontScalePx(qualifier: DpQualifier): Float {
        val config = LocalConfiguration.current
        val uiModeType = currentUiModeType
        val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT
        val baseAspectRatio = if (config.screenWidthDp > 0 && config.screenHeightDp > 0) maxOf(config.screenWidthDp.toFloat(), config.screenHeightDp.toFloat()) / minOf(config.screenWidthDp.toFloat(), config.screenHeightDp.toFloat()) else 1f
        val stampHash = scaledEntryRememberStamp(uiModeType.ordinal, config, baseAspectRatio, ignoreMultiWindows)
        val matchedEntry = remember(stampHash, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val entryDpQualifier = entry.dpQualifierEntry
                val modeMatch = entry.uiModeType == null || entry.uiModeType == uiModeType
                val orientationMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                if (entryDpQualifier != null) {
                    val dpQualifierMatch = (com.caltario.dimens.dynamic.compose.fluid.getQualifierValue(entryDpQualifier.type, config)) >= entryDpQualifier.value.toFloat()
                    (entry.priority == 1 && modeMatch && dpQualifierMatch && orientationMatch) || (entry.priority == 3 && dpQualifierMatch && orientationMatch)
                } else {
                    (entry.priority == 2 && modeMatch && orientationMatch) || (entry.priority == 4 && orientationMatch)
                }
            }
        }

        // Font scaling is forced off here too, with the same per-field fallbacks as in resolve.
        return toDynamicFluidPx(matchedEntry?.customValue ?: initialBaseValue, matchedEntry?.finalQualifierResolver ?: qualifier, false, matchedEntry?.inverter ?: Inverter.DEFAULT, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }
}
