/*
 * Converts one base text size into a screen-relative size, either as a TextUnit or as raw pixels,
 * with optional overrides for particular screens. PercentSp is immutable: each builder call
 * returns a new instance that carries over every field and, for screen(), adds one override entry
 * and re-sorts the list. Each composable getter names the screen dimension to scale against and
 * calls one of four resolve functions. Each resolve function reads the current Configuration and
 * UI mode, picks the first matching override (cached by remember), and passes the chosen value,
 * qualifier, font-scale flag and inverter to toDynamicPercentSp or toDynamicPercentPx.
 */
package com.caltario.dimens.dynamic.compose.percent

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
import kotlin.math.max
import kotlin.math.min

/**
 * Fields hold the base value, the default font-scale flag, the override entries kept sorted by
 * priority, and the multi-window and aspect-ratio settings that every resolve call passes through.
 */
class PercentSp private constructor(
    private val initialBaseValue: Number,
    private val defaultFontScale: Boolean,
    private val sortedCustomEntries: List<CustomSpEntry>,
    private val ignoreMultiWindows: Boolean,
    private val applyAspectRatio: Boolean,
    private val customSensitivityK: Float?
) {

    /**
     * Starting state: font scaling on, no overrides, multi-window not ignored, aspect-ratio
     * adjustment off and no custom sensitivity.
     */
    constructor(initialBaseValue: Number) : this(initialBaseValue, true, emptyList(), false, false, null)

    /**
     * Returns a copy with only this flag changed. The flag feeds both the remember stamp and the
     * final conversion.
     */
    fun ignoreMultiWindows(ignore: Boolean = true): PercentSp {
        return PercentSp(initialBaseValue, defaultFontScale, sortedCustomEntries, ignore, applyAspectRatio, customSensitivityK)
    }

    /**
     * The sensitivity always replaces the stored one, so calling aspectRatio(false) with the
     * default argument also resets customSensitivityK to null.
     */
    fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null): PercentSp {
        return PercentSp(initialBaseValue, defaultFontScale, sortedCustomEntries, ignoreMultiWindows, enable, sensitivityK)
    }

    /**
     * These getters do nothing until read, and they run the whole resolve path on every read
     * during composition. The name picks the default dimension: smallest width, height or width.
     */
    val pssp: TextUnit
        @Composable get() = resolve(DpQualifier.SMALL_WIDTH)

    val phsp: TextUnit
        @Composable get() = resolve(DpQualifier.HEIGHT)

    val pwsp: TextUnit
        @Composable get() = resolve(DpQualifier.WIDTH)

    /**
     * Same dimensions as the TextUnit getters, but the result comes back as a pixel Float from
     * resolvePx.
     */
    val psspPx: Float
        @Composable get() = resolvePx(DpQualifier.SMALL_WIDTH)

    val phspPx: Float
        @Composable get() = resolvePx(DpQualifier.HEIGHT)

    val pwspPx: Float
        @Composable get() = resolvePx(DpQualifier.WIDTH)

    /**
     * These variants always turn font scaling off, whatever defaultFontScale is or an entry's
     * fontScale says.
     */
    val psem: TextUnit
        @Composable get() = resolveNoFontScale(DpQualifier.SMALL_WIDTH)

    val phem: TextUnit
        @Composable get() = resolveNoFontScale(DpQualifier.HEIGHT)

    val pwem: TextUnit
        @Composable get() = resolveNoFontScale(DpQualifier.WIDTH)

    val psemPx: Float
        @Composable get() = resolveNoFontScalePx(DpQualifier.SMALL_WIDTH)

    val phemPx: Float
        @Composable get() = resolveNoFontScalePx(DpQualifier.HEIGHT)

    val pwemPx: Float
        @Composable get() = resolveNoFontScalePx(DpQualifier.WIDTH)

    /**
     * Most specific override, with priority 1. It needs the UI mode, the qualifier threshold and
     * the orientation to match. fontScale defaults to the instance default at the time this is
     * called.
     */
    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): PercentSp {
        val newEntry = CustomSpEntry(uiModeType, DpQualifierEntry(qualifierType, qualifierValue), orientation, customValue, finalQualifierResolver, 1, inverter, fontScale)
        val newList = sortedCustomEntries + newEntry
        // Sorts by priority ascending, then by threshold descending, and entries without a
        // qualifier count as 0. For example, priority-1 entries at 600 and 840 are ordered 840
        // then 600. A 900dp screen picks 840, and a 700dp screen fails 840 and picks 600. The sort
        // is stable and duplicates are kept, so among equal keys the entry added first wins.
        return PercentSp(initialBaseValue, defaultFontScale, newList.sortedWith(compareBy<CustomSpEntry> { it.priority }.thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Override keyed on UI mode alone, with priority 2. Any qualifier-based entry is tried first
     * because priority 1 sorts ahead.
     */
    fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): PercentSp {
        // With no qualifier entry, the sort key falls back to 0, so entries of this priority keep
        // their insertion order.
        val newEntry = CustomSpEntry(type, null, orientation, customValue, finalQualifierResolver, 2, inverter, fontScale)
        val newList = sortedCustomEntries + newEntry
        return PercentSp(initialBaseValue, defaultFontScale, newList.sortedWith(compareBy<CustomSpEntry> { it.priority }.thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Override keyed on a screen dimension threshold alone, with priority 3. The UI mode is not
     * checked.
     */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): PercentSp {
        // The uiModeType is null here, and the priority-3 branch of the matcher never reads it
        // anyway.
        val newEntry = CustomSpEntry(null, DpQualifierEntry(type, value), orientation, customValue, finalQualifierResolver, 3, inverter, fontScale)
        val newList = sortedCustomEntries + newEntry
        return PercentSp(initialBaseValue, defaultFontScale, newList.sortedWith(compareBy<CustomSpEntry> { it.priority }.thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Lowest-priority override, with priority 4. With Orientation.DEFAULT it matches every screen,
     * so it acts as a catch-all that replaces the base value.
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): PercentSp {
        val newEntry = CustomSpEntry(null, null, orientation, customValue, finalQualifierResolver, 4, inverter, fontScale)
        val newList = sortedCustomEntries + newEntry
        return PercentSp(initialBaseValue, defaultFontScale, newList.sortedWith(compareBy<CustomSpEntry> { it.priority }.thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Picks the override for the current screen and converts the result to a TextUnit. The
     * selection logic is repeated word for word in the three other resolve functions, so a change
     * to matching rules must be made in all four.
     */
    @Composable
    fun resolve(qualifier: DpQualifier): TextUnit {
        val configuration = LocalConfiguration.current
        val uiModeType = currentUiModeType
        // If the orientation is undefined (neither landscape nor portrait), both flags are false.
        // LANDSCAPE and PORTRAIT entries then never match, while DEFAULT ones still do.
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        // Long side over short side; 1 when the screen size is unknown
        val screenWidthDp = configuration.screenWidthDp.toFloat()
        val screenHeightDp = configuration.screenHeightDp.toFloat()
        val aspectRatio = if (screenWidthDp > 0f && screenHeightDp > 0f) {
            max(screenWidthDp, screenHeightDp) / min(screenWidthDp, screenHeightDp)
        } else {
            1f
        }

        // First matching entry in priority order, recomputed only when the screen state or the entries change
        val selectedEntry = remember(
            scaledEntryRememberStamp(uiModeType.ordinal, configuration, aspectRatio, ignoreMultiWindows),
            sortedCustomEntries
        ) {
            // The lambda reads values computed in this composition, but its result is recomputed
            // only when the stamp or the list changes. An input that the stamp does not cover can
            // leave a stale selection.
            sortedCustomEntries.firstOrNull { entry ->
                val dpQualifierEntry = entry.dpQualifierEntry
                val matchesUiMode = entry.uiModeType == null || entry.uiModeType == uiModeType
                val matchesOrientation = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                if (dpQualifierEntry != null) {
                    // A threshold is a minimum: an entry with value 600 matches when the current
                    // dimension is 600 or more, and 599 fails. The value is compared as a Float,
                    // so Int and fractional thresholds both work.
                    val isScreenMet = getQualifierValue(dpQualifierEntry.type, configuration) >= dpQualifierEntry.value.toFloat()
                    // The priority decides which conditions apply. A qualifier entry with any
                    // priority other than 1 or 3 never matches.
                    when (entry.priority) {
                        1 -> isScreenMet && matchesUiMode && matchesOrientation
                        3 -> isScreenMet && matchesOrientation
                        else -> false
                    }
                } else {
                    // Entries without a qualifier match on UI mode and orientation (priority 2) or
                    // on orientation alone (priority 4). Other priorities are rejected.
                    when (entry.priority) {
                        2 -> matchesUiMode && matchesOrientation
                        4 -> matchesOrientation
                        else -> false
                    }
                }
            }
        }

        // When nothing matches, every setting falls back to the instance default: base value, the
        // qualifier from the caller, defaultFontScale and Inverter.DEFAULT.
        val sourceValue = selectedEntry?.customValue ?: initialBaseValue
        // An entry's finalQualifierResolver overrides the getter's dimension. For example, reading
        // pwsp with a matched entry whose resolver is HEIGHT scales by height instead of width.
        val finalQualifier = selectedEntry?.finalQualifierResolver ?: qualifier
        val currentFontScale = selectedEntry?.fontScale ?: defaultFontScale
        val currentInverter = selectedEntry?.inverter ?: Inverter.DEFAULT

        // The multi-window and aspect-ratio settings are always the instance's own. No override
        // entry can change them.
        return sourceValue.toDynamicPercentSp(finalQualifier, currentFontScale, currentInverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Same selection as resolve. Only the last call differs, returning pixels through
     * toDynamicPercentPx.
     */
    @Composable
    fun resolvePx(qualifier: DpQualifier): Float {
        val configuration = LocalConfiguration.current
        val uiModeType = currentUiModeType
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        // Long side over short side; 1 when the screen size is unknown
        val screenWidthDp = configuration.screenWidthDp.toFloat()
        val screenHeightDp = configuration.screenHeightDp.toFloat()
        val aspectRatio = if (screenWidthDp > 0f && screenHeightDp > 0f) {
            max(screenWidthDp, screenHeightDp) / min(screenWidthDp, screenHeightDp)
        } else {
            1f
        }

        // First matching entry in priority order, recomputed only when the screen state or the entries change
        val selectedEntry = remember(
            scaledEntryRememberStamp(uiModeType.ordinal, configuration, aspectRatio, ignoreMultiWindows),
            sortedCustomEntries
        ) {
            sortedCustomEntries.firstOrNull { entry ->
                val dpQualifierEntry = entry.dpQualifierEntry
                val matchesUiMode = entry.uiModeType == null || entry.uiModeType == uiModeType
                val matchesOrientation = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                if (dpQualifierEntry != null) {
                    val isScreenMet = getQualifierValue(dpQualifierEntry.type, configuration) >= dpQualifierEntry.value.toFloat()
                    when (entry.priority) {
                        1 -> isScreenMet && matchesUiMode && matchesOrientation
                        3 -> isScreenMet && matchesOrientation
                        else -> false
                    }
                } else {
                    when (entry.priority) {
                        2 -> matchesUiMode && matchesOrientation
                        4 -> matchesOrientation
                        else -> false
                    }
                }
            }
        }

        val sourceValue = selectedEntry?.customValue ?: initialBaseValue
        val finalQualifier = selectedEntry?.finalQualifierResolver ?: qualifier
        val currentFontScale = selectedEntry?.fontScale ?: defaultFontScale
        val currentInverter = selectedEntry?.inverter ?: Inverter.DEFAULT

        return sourceValue.toDynamicPercentPx(finalQualifier, currentFontScale, currentInverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Same selection as resolve, but the matched entry's fontScale is never read.
     */
    @Composable
    fun resolveNoFontScale(qualifier: DpQualifier): TextUnit {
        val configuration = LocalConfiguration.current
        val uiModeType = currentUiModeType
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        // Long side over short side; 1 when the screen size is unknown
        val screenWidthDp = configuration.screenWidthDp.toFloat()
        val screenHeightDp = configuration.screenHeightDp.toFloat()
        val aspectRatio = if (screenWidthDp > 0f && screenHeightDp > 0f) {
            max(screenWidthDp, screenHeightDp) / min(screenWidthDp, screenHeightDp)
        } else {
            1f
        }

        // First matching entry in priority order, recomputed only when the screen state or the entries change
        val selectedEntry = remember(
            scaledEntryRememberStamp(uiModeType.ordinal, configuration, aspectRatio, ignoreMultiWindows),
            sortedCustomEntries
        ) {
            sortedCustomEntries.firstOrNull { entry ->
                val dpQualifierEntry = entry.dpQualifierEntry
                val matchesUiMode = entry.uiModeType == null || entry.uiModeType == uiModeType
                val matchesOrientation = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                if (dpQualifierEntry != null) {
                    val isScreenMet = getQualifierValue(dpQualifierEntry.type, configuration) >= dpQualifierEntry.value.toFloat()
                    when (entry.priority) {
                        1 -> isScreenMet && matchesUiMode && matchesOrientation
                        3 -> isScreenMet && matchesOrientation
                        else -> false
                    }
                } else {
                    when (entry.priority) {
                        2 -> matchesUiMode && matchesOrientation
                        4 -> matchesOrientation
                        else -> false
                    }
                }
            }
        }

        val sourceValue = selectedEntry?.customValue ?: initialBaseValue
        val finalQualifier = selectedEntry?.finalQualifierResolver ?: qualifier
        val currentInverter = selectedEntry?.inverter ?: Inverter.DEFAULT
        // Passing false here turns off font scaling whatever the entry or defaultFontScale says.
        return sourceValue.toDynamicPercentSp(finalQualifier, false, currentInverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * The pixel form of resolveNoFontScale. Its selection matches the other three resolve
     * functions.
     */
    @Composable
    fun resolveNoFontScalePx(qualifier: DpQualifier): Float {
        val configuration = LocalConfiguration.current
        val uiModeType = currentUiModeType
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        // Long side over short side; 1 when the screen size is unknown
        val screenWidthDp = configuration.screenWidthDp.toFloat()
        val screenHeightDp = configuration.screenHeightDp.toFloat()
        val aspectRatio = if (screenWidthDp > 0f && screenHeightDp > 0f) {
            max(screenWidthDp, screenHeightDp) / min(screenWidthDp, screenHeightDp)
        } else {
            1f
        }

        // First matching entry in priority order, recomputed only when the screen state or the entries change
        val selectedEntry = remember(
            scaledEntryRememberStamp(uiModeType.ordinal, configuration, aspectRatio, ignoreMultiWindows),
            sortedCustomEntries
        ) {
            sortedCustomEntries.firstOrNull { entry ->
                val dpQualifierEntry = entry.dpQualifierEntry
                val matchesUiMode = entry.uiModeType == null || entry.uiModeType == uiModeType
                val matchesOrientation = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                if (dpQualifierEntry != null) {
                    val isScreenMet = getQualifierValue(dpQualifierEntry.type, configuration) >= dpQualifierEntry.value.toFloat()
                    when (entry.priority) {
                        1 -> isScreenMet && matchesUiMode && matchesOrientation
                        3 -> isScreenMet && matchesOrientation
                        else -> false
                    }
                } else {
                    when (entry.priority) {
                        2 -> matchesUiMode && matchesOrientation
                        4 -> matchesOrientation
                        else -> false
                    }
                }
            }
        }

        val sourceValue = selectedEntry?.customValue ?: initialBaseValue
        val finalQualifier = selectedEntry?.finalQualifierResolver ?: qualifier
        val currentInverter = selectedEntry?.inverter ?: Inverter.DEFAULT
        // Font scaling is again forced off. The result comes back in pixels instead of as a
        // TextUnit.
        return sourceValue.toDynamicPercentPx(finalQualifier, false, currentInverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }
}
