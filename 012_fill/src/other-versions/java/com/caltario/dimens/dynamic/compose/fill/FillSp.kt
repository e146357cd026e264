/*
 * Builds a text size that picks a base value from screen-specific overrides and hands it to the
 * fill scaling helpers, either as a TextUnit or as pixels. A FillSp is never changed in place:
 * every configuration call returns a new instance that carries the old settings plus one change,
 * and the override list stays sorted. At composition time each resolve function reads the current
 * configuration and UI mode, takes the first override whose conditions fit, and falls back to the
 * constructor's base value when none does. The match is cached with remember and recomputed only
 * when the stamp or the override list changes; the stamp is built from UI mode, configuration,
 * aspect ratio and the multi-window flag.
 */
package com.caltario.dimens.dynamic.compose.fill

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

/**
 * Holds the base size, the default font-scale flag, the ordered overrides and the scaling options.
 * sortedCustomEntries must stay ordered by priority and then by descending qualifier value,
 * because resolution takes the first match.
 */
class FillSp(
    private val initialBaseValue: Number,
    private val defaultFontScale: Boolean,
    private val sortedCustomEntries: List<CustomSpEntry>,
    private val ignoreMultiWindows: Boolean,
    private val applyAspectRatio: Boolean,
    private val customSensitivityK: Float?
) {
    /**
     * Starts with no overrides, the font-scale flag true, multi-window and aspect-ratio handling
     * off and no sensitivity. Resolving then uses the base value, scaled against whichever
     * qualifier the accessor asks for.
     */
    constructor(baseValue: Number) : this(baseValue, true, emptyList(), false, false, null)

    /**
     * Copies every other setting and changes only the multi-window flag. That flag also feeds the
     * remember stamp in each resolve function.
     */
    fun ignoreMultiWindows(ignore: Boolean = true): FillSp {
        return FillSp(initialBaseValue, defaultFontScale, sortedCustomEntries, ignore, applyAspectRatio, customSensitivityK)
    }

    /**
     * Both values are replaced together, so calling aspectRatio(true) without a sensitivity resets
     * any sensitivity set by an earlier call to null.
     */
    fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null): FillSp {
        return FillSp(initialBaseValue, defaultFontScale, sortedCustomEntries, ignoreMultiWindows, enable, sensitivityK)
    }

    /**
     * Override that needs both a UI mode and a qualifier threshold. Priority 1 puts it ahead of
     * every other kind of override, whatever order the calls were made in.
     */
    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        defaultFixSystemFontScale: Boolean = this.defaultFontScale
    ): FillSp {
        // The threshold is stored as given; matching later converts it to Float and compares it
        // with >=.
        val newEntry = CustomSpEntry(
            uiModeType = uiModeType,
            dpQualifierEntry = DpQualifierEntry(qualifierType, qualifierValue),
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 1,
            inverter = inverter,
            fontScale = defaultFixSystemFontScale
        )
        // Sorting ascending by priority, then descending by threshold, puts the most demanding
        // threshold of each kind first. Priority 3 entries at 600 and 840 sort as 840, 600, so a
        // screen at 900 takes the 840 entry and one at 700 takes the 600 entry. Entries without a
        // qualifier sort as 0. Because sortedWith is stable, entries with equal keys keep the
        // order they were added in, and the earlier one wins.
        return FillSp(
            initialBaseValue,
            defaultFontScale,
            (sortedCustomEntries + newEntry).sortedWith(compareBy<CustomSpEntry> { it.priority }.thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }),
            ignoreMultiWindows,
            applyAspectRatio,
            customSensitivityK
        )
    }

    /**
     * Override for a UI mode alone, with no threshold. Priority 2 places it after all
     * UI-mode-plus-qualifier entries and before qualifier-only ones.
     */
    fun screen(
        uiModeType: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        defaultFixSystemFontScale: Boolean = this.defaultFontScale
    ): FillSp {
        // Leaving dpQualifierEntry null sends this entry down the non-qualifier branch of the
        // match, where priority 2 checks UI mode and orientation only.
        val newEntry = CustomSpEntry(
            uiModeType = uiModeType, dpQualifierEntry = null, orientation = orientation,
            customValue = customValue, finalQualifierResolver = finalQualifierResolver, priority = 2, inverter = inverter,
            fontScale = defaultFixSystemFontScale
        )
        return FillSp(
            initialBaseValue,
            defaultFontScale,
            (sortedCustomEntries + newEntry).sortedWith(compareBy<CustomSpEntry> { it.priority }.thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }),
            ignoreMultiWindows,
            applyAspectRatio,
            customSensitivityK
        )
    }

    /**
     * Qualifier threshold without a UI mode. Priority 3 entries match on any UI mode as long as
     * the threshold and orientation fit.
     */
    fun screen(
        dpQualifierType: DpQualifier,
        qualifierValue: Int,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        defaultFixSystemFontScale: Boolean = this.defaultFontScale
    ): FillSp {
        // uiModeType is null here, and the priority 3 branch of the match does not test UI mode at
        // all.
        val newEntry = CustomSpEntry(
            uiModeType = null, dpQualifierEntry = DpQualifierEntry(dpQualifierType, qualifierValue), orientation = orientation,
            customValue = customValue, finalQualifierResolver = finalQualifierResolver, priority = 3, inverter = inverter,
            fontScale = defaultFixSystemFontScale
        )
        return FillSp(
            initialBaseValue,
            defaultFontScale,
            (sortedCustomEntries + newEntry).sortedWith(compareBy<CustomSpEntry> { it.priority }.thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }),
            ignoreMultiWindows,
            applyAspectRatio,
            customSensitivityK
        )
    }

    /**
     * Override keyed only on orientation, tried last among overrides. With the default
     * Orientation.DEFAULT it matches every screen, so it acts as a catch-all that takes precedence
     * over initialBaseValue.
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT,
        defaultFixSystemFontScale: Boolean = this.defaultFontScale
    ): FillSp {
        // Both UI mode and qualifier are null, so only the priority 4 check on orientation decides
        // a match.
        val newEntry = CustomSpEntry(
            uiModeType = null, dpQualifierEntry = null, orientation = orientation,
            customValue = customValue, finalQualifierResolver = finalQualifierResolver, priority = 4, inverter = inverter,
            fontScale = defaultFixSystemFontScale
        )
        return FillSp(
            initialBaseValue,
            defaultFontScale,
            (sortedCustomEntries + newEntry).sortedWith(compareBy<CustomSpEntry> { it.priority }.thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }),
            ignoreMultiWindows,
            applyAspectRatio,
            customSensitivityK
        )
    }

    /**
     * These three accessors ask resolve for small width, height or width. The qualifier they pass
     * is used only when the matched entry has no finalQualifierResolver.
     */
    @get:Composable
    val flssp: TextUnit get() = resolve(DpQualifier.SMALL_WIDTH)
    @get:Composable
    val flhsp: TextUnit get() = resolve(DpQualifier.HEIGHT)
    @get:Composable
    val flwsp: TextUnit get() = resolve(DpQualifier.WIDTH)

    /**
     * Same three qualifiers, routed through resolveNoFontScale, which passes false as the
     * fixed-font-scale flag whatever the entries or defaultFontScale say.
     */
    @get:Composable
    val flsem: TextUnit get() = resolveNoFontScale(DpQualifier.SMALL_WIDTH)
    @get:Composable
    val flhem: TextUnit get() = resolveNoFontScale(DpQualifier.HEIGHT)
    @get:Composable
    val flwem: TextUnit get() = resolveNoFontScale(DpQualifier.WIDTH)

    /**
     * Pixel counterparts of the sp accessors, returning a Float from toDynamicFillPx instead of a
     * TextUnit.
     */
    @get:Composable
    val flsspPx: Float get() = resolvePx(DpQualifier.SMALL_WIDTH)
    @get:Composable
    val flhspPx: Float get() = resolvePx(DpQualifier.HEIGHT)
    @get:Composable
    val flwspPx: Float get() = resolvePx(DpQualifier.WIDTH)

    /**
     * Pixel results with the fixed-font-scale flag forced to false, combining the rules of
     * resolvePx and resolveNoFontScale.
     */
    @get:Composable
    val flsemPx: Float get() = resolveNoFontScalePx(DpQualifier.SMALL_WIDTH)
    @get:Composable
    val flhemPx: Float get() = resolveNoFontScalePx(DpQualifier.HEIGHT)
    @get:Composable
    val flwemPx: Float get() = resolveNoFontScalePx(DpQualifier.WIDTH)

    /**
     * Works in two steps: find the first fitting override in the sorted list, then pass either
     * that entry's values or the instance defaults to toDynamicFillSp.
     */
    @Composable
    fun resolve(originDpQualifier: DpQualifier): TextUnit {
        // Reading LocalConfiguration inside a composable makes this call recompose when the
        // configuration changes.
        val configuration = LocalConfiguration.current
        val currentUiModeType = getCurrentUiModeType()
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val w = configuration.screenWidthDp.toFloat()
        val h = configuration.screenHeightDp.toFloat()
        // Long side over short side, so the result is at least 1 in either orientation. 411 by 891
        // dp gives 891 / 411 ≈ 2.17, the same as 891 by 411. If either side is 0, the division is
        // skipped and 1 is used.
        val aspectRatio = if (w > 0 && h > 0) maxOf(w, h) / minOf(w, h) else 1f
        // The stamp is one of the remember keys. The lambda below reads currentUiModeType,
        // isLandscape and isPortrait from this composition, so it sees new values only when the
        // stamp or the entry list changes.
        val stamp = scaledEntryRememberStamp(
            currentUiModeTypeOrdinal = currentUiModeType.ordinal,
            configuration = configuration,
            aspectRatio = aspectRatio,
            ignoreMultiWindows = ignoreMultiWindows
        )
        // First entry whose UI mode, qualifier threshold and orientation fit the current screen
        val matchedEntry = remember(stamp, sortedCustomEntries) {
            // Returns null on an empty list or when nothing fits, which makes every field passed
            // below fall back to the instance defaults.
            sortedCustomEntries.firstOrNull { entry ->
                val uiModeMatches = entry.uiModeType == null || entry.uiModeType == currentUiModeType
                // Any orientation other than LANDSCAPE or PORTRAIT, including DEFAULT, matches on
                // every screen. A PORTRAIT or LANDSCAPE entry fails when the configuration reports
                // neither orientation.
                val orientationMatches = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                val qualifierEntry = entry.dpQualifierEntry
                if (qualifierEntry != null) {
                    // The threshold check is inclusive. An entry with value 600 fits when
                    // getQualifierValue returns 600 or more for its qualifier, and fails at 599.
                    val qualifierMatches = getQualifierValue(qualifierEntry.type, configuration) >= qualifierEntry.value.toFloat()
                    (entry.priority == 1 && uiModeMatches && qualifierMatches && orientationMatches) ||
                        (entry.priority == 3 && qualifierMatches && orientationMatches)
                } else {
                    (entry.priority == 2 && uiModeMatches && orientationMatches) ||
                        (entry.priority == 4 && orientationMatches)
                }
            }
        }

        // Each field falls back on its own. With no match, the base value, the accessor's
        // qualifier, defaultFontScale and Inverter.DEFAULT are used, while the multi-window,
        // aspect-ratio and sensitivity settings always come from the instance.
        return toDynamicFillSp(
            baseValue = matchedEntry?.customValue ?: initialBaseValue,
            dpQualifierType = matchedEntry?.finalQualifierResolver ?: originDpQualifier,
            isFixedSystemFontScale = matchedEntry?.fontScale ?: defaultFontScale,
            inverter = matchedEntry?.inverter ?: Inverter.DEFAULT,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * Same matching as resolve, with the result produced by toDynamicFillPx as a Float in pixels.
     * Any change to the matching rules has to be repeated in all four resolve functions.
     */
    @Composable
    fun resolvePx(originDpQualifier: DpQualifier): Float {
        val configuration = LocalConfiguration.current
        val currentUiModeType = getCurrentUiModeType()
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val w = configuration.screenWidthDp.toFloat()
        val h = configuration.screenHeightDp.toFloat()
        val aspectRatio = if (w > 0 && h > 0) maxOf(w, h) / minOf(w, h) else 1f
        val stamp = scaledEntryRememberStamp(
            currentUiModeTypeOrdinal = currentUiModeType.ordinal,
            configuration = configuration,
            aspectRatio = aspectRatio,
            ignoreMultiWindows = ignoreMultiWindows
        )
        val matchedEntry = remember(stamp, sortedCustomEntries) {
            // Same first-match search over the sorted entries as in resolve, so the ordering and
            // priority rules carry over unchanged.
            sortedCustomEntries.firstOrNull { entry ->
                val uiModeMatches = entry.uiModeType == null || entry.uiModeType == currentUiModeType
                val orientationMatches = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                val qualifierEntry = entry.dpQualifierEntry
                if (qualifierEntry != null) {
                    val qualifierMatches = getQualifierValue(qualifierEntry.type, configuration) >= qualifierEntry.value.toFloat()
                    (entry.priority == 1 && uiModeMatches && qualifierMatches && orientationMatches) ||
                        (entry.priority == 3 && qualifierMatches && orientationMatches)
                } else {
                    (entry.priority == 2 && uiModeMatches && orientationMatches) ||
                        (entry.priority == 4 && orientationMatches)
                }
            }
        }

        // Fallbacks match those in resolve; only the conversion target differs.
        return toDynamicFillPx(
            baseValue = matchedEntry?.customValue ?: initialBaseValue,
            dpQualifierType = matchedEntry?.finalQualifierResolver ?: originDpQualifier,
            isFixedSystemFontScale = matchedEntry?.fontScale ?: defaultFontScale,
            inverter = matchedEntry?.inverter ?: Inverter.DEFAULT,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * Matches entries exactly like resolve, but never consults the matched entry's fontScale or
     * defaultFontScale.
     */
    @Composable
    fun resolveNoFontScale(originDpQualifier: DpQualifier): TextUnit {
        val configuration = LocalConfiguration.current
        val currentUiModeType = getCurrentUiModeType()
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val w = configuration.screenWidthDp.toFloat()
        val h = configuration.screenHeightDp.toFloat()
        val aspectRatio = if (w > 0 && h > 0) maxOf(w, h) / minOf(w, h) else 1f
        val stamp = scaledEntryRememberStamp(
            currentUiModeTypeOrdinal = currentUiModeType.ordinal,
            configuration = configuration,
            aspectRatio = aspectRatio,
            ignoreMultiWindows = ignoreMultiWindows
        )
        val matchedEntry = remember(stamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val uiModeMatches = entry.uiModeType == null || entry.uiModeType == currentUiModeType
                val orientationMatches = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                val qualifierEntry = entry.dpQualifierEntry
                if (qualifierEntry != null) {
                    val qualifierMatches = getQualifierValue(qualifierEntry.type, configuration) >= qualifierEntry.value.toFloat()
                    (entry.priority == 1 && uiModeMatches && qualifierMatches && orientationMatches) ||
                        (entry.priority == 3 && qualifierMatches && orientationMatches)
                } else {
                    (entry.priority == 2 && uiModeMatches && orientationMatches) ||
                        (entry.priority == 4 && orientationMatches)
                }
            }
        }
        // isFixedSystemFontScale is fixed at false here, the only difference from the call in
        // resolve.
        return toDynamicFillSp(
            baseValue = matchedEntry?.customValue ?: initialBaseValue,
            dpQualifierType = matchedEntry?.finalQualifierResolver ?: originDpQualifier,
            isFixedSystemFontScale = false,
            inverter = matchedEntry?.inverter ?: Inverter.DEFAULT,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * Pixel variant of resolveNoFontScale, with the same matching and the font-scale flag held at
     * false.
     */
    @Composable
    fun resolveNoFontScalePx(originDpQualifier: DpQualifier): Float {
        val configuration = LocalConfiguration.current
        val currentUiModeType = getCurrentUiModeType()
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val w = configuration.screenWidthDp.toFloat()
        val h = configuration.screenHeightDp.toFloat()
        val aspectRatio = if (w > 0 && h > 0) maxOf(w, h) / minOf(w, h) else 1f
        val stamp = scaledEntryRememberStamp(
            currentUiModeTypeOrdinal = currentUiModeType.ordinal,
            configuration = configuration,
            aspectRatio = aspectRatio,
            ignoreMultiWindows = ignoreMultiWindows
        )
        val matchedEntry = remember(stamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val uiModeMatches = entry.uiModeType == null || entry.uiModeType == currentUiModeType
                val orientationMatches = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                val qualifierEntry = entry.dpQualifierEntry
                if (qualifierEntry != null) {
                    val qualifierMatches = getQualifierValue(qualifierEntry.type, configuration) >= qualifierEntry.value.toFloat()
                    (entry.priority == 1 && uiModeMatches && qualifierMatches && orientationMatches) ||
                        (entry.priority == 3 && qualifierMatches && orientationMatches)
                } else {
                    (entry.priority == 2 && uiModeMatches && orientationMatches) ||
                        (entry.priority == 4 && orientationMatches)
                }
            }
        }
        // Returns pixels from toDynamicFillPx; baseValue, qualifier and inverter fall back as in
        // resolve.
        return toDynamicFillPx(
            baseValue = matchedEntry?.customValue ?: initialBaseValue,
            dpQualifierType = matchedEntry?.finalQualifierResolver ?: originDpQualifier,
            isFixedSystemFontScale = false,
            inverter = matchedEntry?.inverter ?: Inverter.DEFAULT,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }
}
