/*
 * Picks a scalable text size for the current screen from a base value and an ordered list of
 * custom entries, then converts it through toDynamicPerimeterSp or toDynamicPerimeterPx. The
 * builder methods never change an instance; each returns a new PerimeterSp whose entry list has
 * been re-sorted, so callers must keep the returned object. Reading a property calls one of the
 * four resolve methods. Each resolve method reads LocalConfiguration and picks the first entry in
 * the list that fits the screen. It caches that choice with remember, keyed on a configuration
 * stamp and on the list. The chosen entry's value, qualifier, font-scale flag and inverter replace
 * the class defaults.
 */
package com.caltario.dimens.dynamic.compose.perimeter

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
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.scaledEntryRememberStamp

import kotlin.math.max
import kotlin.math.min

/**
 * Entry point for Perimeter SP (scalable pixel) dimension generation.
 */
class PerimeterSp(
    val initialBaseValue: Number,
    val defaultFontScale: Boolean,
    val sortedCustomEntries: List<CustomSpEntry>,
    val ignoreMultiWindows: Boolean,
    val applyAspectRatio: Boolean,
    val customSensitivityK: Float?,
) {
    /**
     * Uses these defaults: font scaling on, no custom entries, multi-window handling not ignored,
     * aspect ratio off and no custom sensitivity.
     */
    constructor(initialBaseValue: Number) : this(initialBaseValue, true, emptyList(), false, false, null)

    /**
     * Changes only the multi-window flag on the copy. The flag also goes into the remember stamp
     * and into both conversion functions.
     */
    fun ignoreMultiWindows(ignore: Boolean = true): PerimeterSp =
        PerimeterSp(initialBaseValue, defaultFontScale, sortedCustomEntries, ignore, applyAspectRatio, customSensitivityK)

    /**
     * The sensitivity value is always replaced, so calling aspectRatio() without sensitivityK
     * clears a value set by an earlier call.
     */
    fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null): PerimeterSp =
        PerimeterSp(initialBaseValue, defaultFontScale, sortedCustomEntries, ignoreMultiWindows, enable, sensitivityK)

    /**
     * Adds a priority 1 entry, which matches only when the UI mode, the qualifier threshold and
     * the orientation all fit.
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
    ): PerimeterSp {
        val newEntry = CustomSpEntry(
            uiModeType, DpQualifierEntry(qualifierType, qualifierValue), orientation, customValue, finalQualifierResolver, 1, inverter, fontScale
        )
        // A duplicate entry is kept, not merged. With entries p3/600, p1/360 and p3/840, the order
        // becomes p1/360, p3/840, p3/600. So on a 700-wide screen the check at 840 fails and 600
        // wins: the largest threshold that is met is chosen. Because sortedWith is stable, entries
        // with equal priority and threshold keep the order they were added.
        val newList = sortedCustomEntries + newEntry
        // Ascending priority, then larger qualifier thresholds first
        return PerimeterSp(
            initialBaseValue, defaultFontScale,
            newList.sortedWith(compareBy<CustomSpEntry> { it.priority }.thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }),
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }

    /**
     * Adds a priority 2 entry that depends on UI mode and orientation only. It sorts after every
     * priority 1 entry, so a priority 1 entry that matches still wins.
     */
    fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): PerimeterSp {
        // dpQualifierEntry is left at its default. The resolve loop tests priority 2 only in the
        // branch where dpQualifierEntry is null.
        val newEntry = CustomSpEntry(
            uiModeType = type, orientation = orientation, customValue = customValue, finalQualifierResolver = finalQualifierResolver, priority = 2, inverter = inverter, fontScale = fontScale
        )
        val newList = sortedCustomEntries + newEntry
        return PerimeterSp(
            initialBaseValue, defaultFontScale,
            newList.sortedWith(compareBy<CustomSpEntry> { it.priority }.thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }),
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }

    /**
     * Adds a priority 3 entry. It needs the qualifier threshold and orientation but ignores UI
     * mode, so it is checked only after all UI-mode entries.
     */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): PerimeterSp {
        val newEntry = CustomSpEntry(
            dpQualifierEntry = DpQualifierEntry(type, value), orientation = orientation, customValue = customValue, finalQualifierResolver = finalQualifierResolver, priority = 3, inverter = inverter, fontScale = fontScale
        )
        val newList = sortedCustomEntries + newEntry
        return PerimeterSp(
            initialBaseValue, defaultFontScale,
            newList.sortedWith(compareBy<CustomSpEntry> { it.priority }.thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }),
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }

    /**
     * Adds a priority 4 entry, which is checked last. With Orientation.DEFAULT it matches every
     * configuration, so it acts as a fallback before initialBaseValue. customValue follows a
     * defaulted parameter, so it must be passed by name when orientation is left out.
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): PerimeterSp {
        val newEntry = CustomSpEntry(
            orientation = orientation, customValue = customValue, finalQualifierResolver = finalQualifierResolver, priority = 4, inverter = inverter, fontScale = fontScale
        )
        val newList = sortedCustomEntries + newEntry
        return PerimeterSp(
            initialBaseValue, defaultFontScale,
            newList.sortedWith(compareBy<CustomSpEntry> { it.priority }.thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }),
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }

    /**
     * These TextUnit properties use the chosen entry's font-scale flag, or defaultFontScale when
     * no entry matched. The qualifier named here is used only when the entry gives no
     * finalQualifierResolver.
     */
    val prssp: TextUnit @Composable get() = resolve(DpQualifier.SMALL_WIDTH)
    val prhsp: TextUnit @Composable get() = resolve(DpQualifier.HEIGHT)
    val prwsp: TextUnit @Composable get() = resolve(DpQualifier.WIDTH)

    /**
     * These variants always pass false for font scaling, whatever the entry or the default says.
     */
    val prsem: TextUnit @Composable get() = resolveNoFontScale(DpQualifier.SMALL_WIDTH)
    val prhem: TextUnit @Composable get() = resolveNoFontScale(DpQualifier.HEIGHT)
    val prwem: TextUnit @Composable get() = resolveNoFontScale(DpQualifier.WIDTH)

    /**
     * These are the same selections as the sp properties, but returned as a Float from
     * toDynamicPerimeterPx.
     */
    val prsspPx: Float @Composable get() = resolvePx(DpQualifier.SMALL_WIDTH)
    val prhspPx: Float @Composable get() = resolvePx(DpQualifier.HEIGHT)
    val prwspPx: Float @Composable get() = resolvePx(DpQualifier.WIDTH)

    val prsemPx: Float @Composable get() = resolveNoFontScalePx(DpQualifier.SMALL_WIDTH)
    val prhemPx: Float @Composable get() = resolveNoFontScalePx(DpQualifier.HEIGHT)
    val prwemPx: Float @Composable get() = resolveNoFontScalePx(DpQualifier.WIDTH)

    /**
     * Selects the active entry for the current configuration and converts it to a TextUnit.
     */
    @Composable
    fun resolve(defaultQualifier: DpQualifier): TextUnit {
        val configuration = LocalConfiguration.current
        val uiModeType = getCurrentUiModeType()
        // When the configuration orientation is neither landscape nor portrait, both flags are
        // false. Entries tied to LANDSCAPE or PORTRAIT then never match.
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        val screenWidthDp = configuration.screenWidthDp.toFloat()
        val screenHeightDp = configuration.screenHeightDp.toFloat()
        val minSideDp = min(screenWidthDp, screenHeightDp)
        // This is the long side over the short side: 411 by 891 dp gives 891 / 411 ≈ 2.17. If
        // either side is 0 it falls back to 1f, which avoids dividing by zero.
        val ratio = if (screenWidthDp > 0 && screenHeightDp > 0) max(screenWidthDp, screenHeightDp) / minSideDp else 1f
        // The stamp combines UI mode, configuration, ratio and the multi-window flag. When any of
        // them changes, the key changes and the match below is recomputed.
        val stamp = scaledEntryRememberStamp(uiModeType.ordinal, configuration, ratio, ignoreMultiWindows)

        // The list is also a key, so a different instance with a different list will not reuse a
        // stale match.
        val activeEntry = remember(
            stamp,
            sortedCustomEntries
        ) {
            var matched: CustomSpEntry? = null
            // The first match ends the loop, so the sort order decides the winner.
            for (entry in sortedCustomEntries) {
                val dpQualifierEntry = entry.dpQualifierEntry
                // An entry with no UI mode accepts any UI mode.
                val uiModeMatches = entry.uiModeType == null || entry.uiModeType == uiModeType
                val orientationMatches = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                if (dpQualifierEntry != null) {
                    // This is the current screen size measured on the entry's own qualifier type,
                    // which may be height or smallest width as well as width.
                    val widthValue = getQualifierValue(dpQualifierEntry.type, configuration)
                    // The comparison is inclusive, so a threshold of 600 matches a screen of
                    // exactly 600.
                    val isMatched = widthValue >= dpQualifierEntry.value.toFloat()
                    // Priority 1 also needs the UI mode to match. Priority 3 skips that check.
                    if ((entry.priority == 1 && uiModeMatches && isMatched && orientationMatches) ||
                        (entry.priority == 3 && isMatched && orientationMatches)
                    ) {
                        matched = entry
                        break
                    }
                } else {
                    // Entries without a qualifier are accepted only when they are priority 2 or 4.
                    if ((entry.priority == 2 && uiModeMatches && orientationMatches) ||
                        (entry.priority == 4 && orientationMatches)
                    ) {
                        matched = entry
                        break
                    }
                }
            }
            matched
        }

        // With no match, the class defaults apply: initialBaseValue, the qualifier from the
        // property, defaultFontScale and Inverter.DEFAULT.
        val baseValue = activeEntry?.customValue ?: initialBaseValue
        val qualifier = activeEntry?.finalQualifierResolver ?: defaultQualifier
        val fontScale = activeEntry?.fontScale ?: defaultFontScale
        val inverter = activeEntry?.inverter ?: Inverter.DEFAULT

        // Every builder setting is passed along, so the conversion sees the same flags as the
        // remember stamp.
        return toDynamicPerimeterSp(baseValue, qualifier, fontScale, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Uses the same selection and caching as resolve, but returns a pixel Float.
     */
    @Composable
    fun resolvePx(defaultQualifier: DpQualifier): Float {
        val configuration = LocalConfiguration.current
        val uiModeType = getCurrentUiModeType()
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        val screenWidthDp = configuration.screenWidthDp.toFloat()
        val screenHeightDp = configuration.screenHeightDp.toFloat()
        val minSideDp = min(screenWidthDp, screenHeightDp)
        val ratio = if (screenWidthDp > 0 && screenHeightDp > 0) max(screenWidthDp, screenHeightDp) / minSideDp else 1f
        val stamp = scaledEntryRememberStamp(uiModeType.ordinal, configuration, ratio, ignoreMultiWindows)

        val activeEntry = remember(
            stamp,
            sortedCustomEntries
        ) {
            var matched: CustomSpEntry? = null
            for (entry in sortedCustomEntries) {
                val dpQualifierEntry = entry.dpQualifierEntry
                val uiModeMatches = entry.uiModeType == null || entry.uiModeType == uiModeType
                val orientationMatches = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                if (dpQualifierEntry != null) {
                    val widthValue = getQualifierValue(dpQualifierEntry.type, configuration)
                    val isMatched = widthValue >= dpQualifierEntry.value.toFloat()
                    if ((entry.priority == 1 && uiModeMatches && isMatched && orientationMatches) ||
                        (entry.priority == 3 && isMatched && orientationMatches)
                    ) {
                        matched = entry
                        break
                    }
                } else {
                    if ((entry.priority == 2 && uiModeMatches && orientationMatches) ||
                        (entry.priority == 4 && orientationMatches)
                    ) {
                        matched = entry
                        break
                    }
                }
            }
            matched
        }

        val baseValue = activeEntry?.customValue ?: initialBaseValue
        val qualifier = activeEntry?.finalQualifierResolver ?: defaultQualifier
        val fontScale = activeEntry?.fontScale ?: defaultFontScale
        val inverter = activeEntry?.inverter ?: Inverter.DEFAULT

        // Same inputs as resolve, converted by the pixel function.
        return toDynamicPerimeterPx(baseValue, qualifier, fontScale, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Uses the same entry selection as resolve, but font scaling is always off and the entry's
     * fontScale is never read.
     */
    @Composable
    fun resolveNoFontScale(defaultQualifier: DpQualifier): TextUnit {
        val configuration = LocalConfiguration.current
        val uiModeType = getCurrentUiModeType()
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        val screenWidthDp = configuration.screenWidthDp.toFloat()
        val screenHeightDp = configuration.screenHeightDp.toFloat()
        val minSideDp = min(screenWidthDp, screenHeightDp)
        val ratio = if (screenWidthDp > 0 && screenHeightDp > 0) max(screenWidthDp, screenHeightDp) / minSideDp else 1f
        val stamp = scaledEntryRememberStamp(uiModeType.ordinal, configuration, ratio, ignoreMultiWindows)

        val activeEntry = remember(
            stamp,
            sortedCustomEntries
        ) {
            var matched: CustomSpEntry? = null
            for (entry in sortedCustomEntries) {
                val dpQualifierEntry = entry.dpQualifierEntry
                val uiModeMatches = entry.uiModeType == null || entry.uiModeType == uiModeType
                val orientationMatches = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                if (dpQualifierEntry != null) {
                    val widthValue = getQualifierValue(dpQualifierEntry.type, configuration)
                    val isMatched = widthValue >= dpQualifierEntry.value.toFloat()
                    if ((entry.priority == 1 && uiModeMatches && isMatched && orientationMatches) ||
                        (entry.priority == 3 && isMatched && orientationMatches)
                    ) {
                        matched = entry
                        break
                    }
                } else {
                    if ((entry.priority == 2 && uiModeMatches && orientationMatches) ||
                        (entry.priority == 4 && orientationMatches)
                    ) {
                        matched = entry
                        break
                    }
                }
            }
            matched
        }
        // Only the value, qualifier and inverter come from the entry here.
        val baseValue = activeEntry?.customValue ?: initialBaseValue
        val qualifier = activeEntry?.finalQualifierResolver ?: defaultQualifier
        val inverter = activeEntry?.inverter ?: Inverter.DEFAULT

        // The literal false overrides both the entry's and the default's font-scale flag.
        return toDynamicPerimeterSp(baseValue, qualifier, false, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Pixel counterpart of resolveNoFontScale, with the same selection and font scaling always
     * off.
     */
    @Composable
    fun resolveNoFontScalePx(defaultQualifier: DpQualifier): Float {
        val configuration = LocalConfiguration.current
        val uiModeType = getCurrentUiModeType()
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        val screenWidthDp = configuration.screenWidthDp.toFloat()
        val screenHeightDp = configuration.screenHeightDp.toFloat()
        val minSideDp = min(screenWidthDp, screenHeightDp)
        val ratio = if (screenWidthDp > 0 && screenHeightDp > 0) max(screenWidthDp, screenHeightDp) / minSideDp else 1f
        val stamp = scaledEntryRememberStamp(uiModeType.ordinal, configuration, ratio, ignoreMultiWindows)

        val activeEntry = remember(
            stamp,
            sortedCustomEntries
        ) {
            var matched: CustomSpEntry? = null
            for (entry in sortedCustomEntries) {
                val dpQualifierEntry = entry.dpQualifierEntry
                val uiModeMatches = entry.uiModeType == null || entry.uiModeType == uiModeType
                val orientationMatches = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                if (dpQualifierEntry != null) {
                    val widthValue = getQualifierValue(dpQualifierEntry.type, configuration)
                    val isMatched = widthValue >= dpQualifierEntry.value.toFloat()
                    if ((entry.priority == 1 && uiModeMatches && isMatched && orientationMatches) ||
                        (entry.priority == 3 && isMatched && orientationMatches)
                    ) {
                        matched = entry
                        break
                    }
                } else {
                    if ((entry.priority == 2 && uiModeMatches && orientationMatches) ||
                        (entry.priority == 4 && orientationMatches)
                    ) {
                        matched = entry
                        break
                    }
                }
            }
            matched
        }
        // As in resolveNoFontScale, the font-scale flag is not taken from the entry.
        val baseValue = activeEntry?.customValue ?: initialBaseValue
        val qualifier = activeEntry?.finalQualifierResolver ?: defaultQualifier
        val inverter = activeEntry?.inverter ?: Inverter.DEFAULT

        // Passing false here keeps the em pixel properties independent of the font-scale setting.
        return toDynamicPerimeterPx(baseValue, qualifier, false, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }
}
