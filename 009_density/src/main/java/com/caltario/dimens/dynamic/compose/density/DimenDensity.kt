/*
 * Describes a dimension as an immutable value that is built by chaining calls and then resolved
 * inside composition. Each builder call returns a new instance that carries every field forward,
 * plus one extra custom entry or a changed flag. A resolver getter reads the current configuration
 * and UI mode and takes the first matching entry from the sorted list. It remembers that choice,
 * keyed on a stamp and the entry list, then passes the chosen base value, qualifier and inverter
 * to toDynamicDensityDp or toDynamicDensityPx. No instance holds mutable state, so call order only
 * decides ties between entries of equal priority and equal threshold.
 */
package com.caltario.dimens.dynamic.compose.density

import android.annotation.SuppressLint
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.DpQualifierEntry
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.scaledEntryRememberStamp

/**
 * A Compose-integrated utility for defining and resolving dynamic density values (`.dp` dimensions).
 *
 * Custom values can be given either as [Dp] or as a [Number] that is converted to `.dp`.
 *
 * Custom entries are automatically reordered by priority and descending qualifier value at builder-time
 * so that the most specific matching condition is found first.
 */
@Stable
class DimenDensity private constructor(
    private val initialBaseDp: Dp,
    private val sortedCustomEntries: List<CustomDpEntry> = emptyList(),
    private val ignoreMultiWindows: Boolean = false,
    private val applyAspectRatio: Boolean = false,
    private val customSensitivityK: Float? = null
) {

    /**
     * Starting point used by the companion's base: no custom entries, both flags off and no
     * sensitivity weight.
     */
    constructor(initialBaseDp: Dp) : this(initialBaseDp, emptyList(), false, false, null)

    /**
     * Whether multi-window scaling offsets should be ignored.
     */
    fun ignoreMultiWindows(ignore: Boolean = true): DimenDensity {
        // Builds a copy instead of mutating the receiver, so an instance shared across composables
        // keeps its own flag while the entries and aspect-ratio settings carry over.
        return DimenDensity(initialBaseDp, sortedCustomEntries, ignore, applyAspectRatio, customSensitivityK)
    }

    /**
     * Whether to dynamically factor the screen's aspect ratio into the scale.
     * @param enable whether to apply the aspect ratio factor (default: true)
     * @param sensitivityK custom aspect ratio sensitivity weight (default: null)
     */
    fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null): DimenDensity {
        // Both fields are replaced together, so calling aspectRatio() with no sensitivityK clears
        // any weight set by an earlier call.
        return DimenDensity(initialBaseDp, sortedCustomEntries, ignoreMultiWindows, enable, sensitivityK)
    }

    /**
     * Adds [newEntry] and sorts all custom entries by priority ascending, then by qualifier value
     * descending (entries without a qualifier count as 0).
     */
    private fun reorderEntries(newEntry: CustomDpEntry): List<CustomDpEntry> {
        // For example, adding priority-3 entries with thresholds 600 and 840 after a priority-1
        // entry gives the order priority-1, 840, 600. The resolver matches with >=, so on a 900
        // screen the 840 entry wins before the looser 600 one is tested.
        return (sortedCustomEntries + newEntry).sortedWith(
            // Primary sort: by resolution priority ascending (Priority 1 first, Priority 4 last)
            compareBy<CustomDpEntry> { it.priority }
                // Secondary sort: by qualifier value descending
                .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }
            // Tertiary sort (implicit): insertion index ascending, since the sort is stable.
        )
    }

    /**
     * Registers a priority-1 entry, which must match UI mode, qualifier threshold and orientation
     * together. In this overload, orientation comes before customValue, unlike the Number
     * overload, so named arguments avoid mix-ups.
     */
    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        orientation: Orientation? = Orientation.DEFAULT,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenDensity {
        // Priority 1 makes this entry sort ahead of every other kind and be checked first by the
        // resolver.
        val entry = CustomDpEntry(uiModeType, DpQualifierEntry(qualifierType, qualifierValue), orientation, customValue, finalQualifierResolver, 1, inverter)
        return DimenDensity(initialBaseDp, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        customValue: Number, // Number type overload
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenDensity {
        val dpQualifierEntry = DpQualifierEntry(qualifierType, qualifierValue)
        // A Number is turned into Dp through toFloat().dp, so 12 and 12.0 both give 12.dp. Very
        // large Long values lose precision in the Float conversion.
        val entry = CustomDpEntry(uiModeType, dpQualifierEntry, orientation, customValue.toFloat().dp, finalQualifierResolver, 1, inverter)
        return DimenDensity(initialBaseDp, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Registers a priority-2 entry that matches on UI mode and orientation, with no size
     * threshold.
     */
    fun screen(
        type: UiModeType,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenDensity {
        // The qualifier entry is left at its default. The priority-2 test in resolve sits only in
        // the branch where dpQualifierEntry is null, so this entry can only match when that
        // default is null.
        val entry = CustomDpEntry(
            uiModeType = type,
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 2,
            inverter = inverter
        )
        return DimenDensity(initialBaseDp, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Number twin of the priority-2 overload; the value is converted with toFloat().dp before it
     * is stored.
     */
    fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenDensity {
        val entry = CustomDpEntry(
            uiModeType = type,
            orientation = orientation,
            customValue = customValue.toFloat().dp,
            finalQualifierResolver = finalQualifierResolver,
            priority = 2,
            inverter = inverter
        )
        return DimenDensity(initialBaseDp, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Registers a priority-3 entry that matches on a qualifier threshold and orientation; the UI
     * mode is never checked for this priority.
     */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Number, // Number type overload
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenDensity {
        // value is an Int here, unlike the Number threshold of priority-1 entries, but the sort
        // and the match both read it through toFloat().
        val entry = CustomDpEntry(
            dpQualifierEntry = DpQualifierEntry(type, value),
            orientation = orientation,
            customValue = customValue.toFloat().dp,
            finalQualifierResolver = finalQualifierResolver,
            priority = 3,
            inverter = inverter
        )
        return DimenDensity(initialBaseDp, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Dp twin of the priority-3 overload; customValue is stored unchanged.
     */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenDensity {
        val entry = CustomDpEntry(
            dpQualifierEntry = DpQualifierEntry(type, value),
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 3,
            inverter = inverter
        )
        return DimenDensity(initialBaseDp, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Registers a priority-4 entry that matches on orientation alone. With Orientation.DEFAULT it
     * matches every configuration, so it acts as a catch-all that is still tried before the base
     * value.
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenDensity {
        val entry = CustomDpEntry(
            orientation = orientation,
            customValue = customValue.toFloat().dp,
            finalQualifierResolver = finalQualifierResolver,
            priority = 4,
            inverter = inverter
        )
        return DimenDensity(initialBaseDp, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Dp twin of the orientation-only overload, also stored with priority 4.
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenDensity {
        val entry = CustomDpEntry(
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 4,
            inverter = inverter
        )
        return DimenDensity(initialBaseDp, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Core resolver: picks the first custom entry (in priority order) matching the current UI mode,
     * orientation and qualifier values, falling back to the base value, and converts it to a dynamic
     * `Dp` using [qualifier] unless the entry overrides the qualifier.
     *
     * The entry lookup is remembered per [scaledEntryRememberStamp] and the entry list.
     */
    @Composable
    @SuppressLint("ConfigurationScreenWidthHeight")
    private fun resolve(qualifier: DpQualifier): Dp {
        val context = LocalContext.current
        val configuration = LocalConfiguration.current
        val currentUiMode = getCurrentUiModeType()

        // Both flags can be false when the orientation is neither landscape nor portrait; then
        // LANDSCAPE and PORTRAIT entries never match.
        val orientationLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val orientationPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        val rawWDp = configuration.screenWidthDp.toFloat()
        val rawHDp = configuration.screenHeightDp.toFloat()
        // Long side divided by short side, so portrait and landscape give the same value, for
        // example 891/411 ≈ 2.17. If either size is 0, 1f is used to avoid dividing by zero.
        val rawRatio = if (rawWDp > 0 && rawHDp > 0) maxOf(rawWDp, rawHDp) / minOf(rawWDp, rawHDp) else 1f
        // This stamp is built from the UI mode, the configuration, the ratio and the multi-window
        // flag, and it is used as the remember key, so the entry lookup runs again whenever any of
        // these inputs changes.
        val scaledRemember = scaledEntryRememberStamp(
            uiModeOrdinal = currentUiMode.ordinal,
            configuration = configuration,
            aspectRatio = rawRatio,
            ignoreMultiWindows = ignoreMultiWindows
        )
        // The entry list is also a key, so a different builder chain at the same call site is
        // looked up again instead of reusing the old entry.
        val entryToUse = remember(scaledRemember, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val qEntry = entry.dpQualifierEntry
                val modeMatch = entry.uiModeType == null || entry.uiModeType == currentUiMode
                // A null or DEFAULT orientation falls into the else branch and accepts any
                // orientation.
                val orientPerfectMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> orientationLandscape
                    Orientation.PORTRAIT -> orientationPortrait
                    else -> true
                }

                // Each branch also checks entry.priority, so an entry whose priority does not fit
                // the presence or absence of its qualifier entry never matches.
                if (qEntry != null) {
                    // The current qualifier reading must be at least the threshold; a 600 reading
                    // meets a 600 threshold, but 599 does not.
                    val qualifierMatch = getQualifierValue(qEntry.type, configuration) >= qEntry.value.toFloat()

                    // Priority 1: qualifier + UiModeType + orientation perfect matches
                    (entry.priority == 1 && modeMatch && qualifierMatch && orientPerfectMatch) ||
                            // Priority 3: qualifier + orientation perfect matches
                            (entry.priority == 3 && qualifierMatch && orientPerfectMatch)
                } else {
                    // Priority 2: UiModeType + orientation perfect matches
                    (entry.priority == 2 && modeMatch && orientPerfectMatch) ||
                            // Priority 4: Orientation-only perfect matches
                            (entry.priority == 4 && orientPerfectMatch)
                }
            }
        }

        // With no match or no entries, the base value from the companion's base is used.
        val resolvedCustomDp = entryToUse?.customValue ?: initialBaseDp
        // An entry's own resolver replaces the qualifier of the property being read; dwdp with
        // such an entry set to HEIGHT resolves against height.
        val resolvedQualifier = entryToUse?.finalQualifierResolver ?: qualifier

        // Inverter.DEFAULT is used when no entry matched or the matched entry's inverter is null.
        return toDynamicDensityDp(
            baseDimen = resolvedCustomDp.value,
            dpQualifier = resolvedQualifier,
            inverter = entryToUse?.inverter ?: Inverter.DEFAULT,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * Same entry lookup as [resolve], but returns the result in pixels (Float).
     */
    @Composable
    @SuppressLint("ConfigurationScreenWidthHeight")
    private fun resolvePx(qualifier: DpQualifier): Float {
        val context = LocalContext.current
        val configuration = LocalConfiguration.current
        val currentUiMode = getCurrentUiModeType()

        val orientationLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val orientationPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        val rawWDp = configuration.screenWidthDp.toFloat()
        val rawHDp = configuration.screenHeightDp.toFloat()
        val rawRatio = if (rawWDp > 0 && rawHDp > 0) maxOf(rawWDp, rawHDp) / minOf(rawWDp, rawHDp) else 1f
        val scaledRemember = scaledEntryRememberStamp(
            uiModeOrdinal = currentUiMode.ordinal,
            configuration = configuration,
            aspectRatio = rawRatio,
            ignoreMultiWindows = ignoreMultiWindows
        )
        // This matching is a copy of the one in resolve, so any change to the priority rules must
        // be made in both places to keep the Dp and pixel results in agreement.
        val entryToUse = remember(scaledRemember, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val qEntry = entry.dpQualifierEntry
                val modeMatch = entry.uiModeType == null || entry.uiModeType == currentUiMode
                val orientPerfectMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> orientationLandscape
                    Orientation.PORTRAIT -> orientationPortrait
                    else -> true
                }

                if (qEntry != null) {
                    val qualifierMatch = getQualifierValue(qEntry.type, configuration) >= qEntry.value.toFloat()

                    // Priority 1: qualifier + UiModeType + orientation perfect matches
                    (entry.priority == 1 && modeMatch && qualifierMatch && orientPerfectMatch) ||
                            // Priority 3: qualifier + orientation perfect matches
                            (entry.priority == 3 && qualifierMatch && orientPerfectMatch)
                } else {
                    // Priority 2: UiModeType + orientation perfect matches
                    (entry.priority == 2 && modeMatch && orientPerfectMatch) ||
                            // Priority 4: Orientation-only perfect matches
                            (entry.priority == 4 && orientPerfectMatch)
                }
            }
        }

        // Same fallback as resolve: the base value, then the qualifier of the property being read.
        val resolvedCustomDp = entryToUse?.customValue ?: initialBaseDp
        val resolvedQualifier = entryToUse?.finalQualifierResolver ?: qualifier

        // Gets the same arguments as the Dp path but returns a Float in pixels.
        return toDynamicDensityPx(
            baseDimen = resolvedCustomDp.value,
            dpQualifier = resolvedQualifier,
            inverter = entryToUse?.inverter ?: Inverter.DEFAULT,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /** Smallest width `.dp` resolver. */
    @get:Composable
    @get:JvmName("getDsdp")
    val dsdp get() = resolve(DpQualifier.SMALL_WIDTH)

    /** Height `.dp` resolver. */
    @get:Composable
    @get:JvmName("getDhdp")
    val dhdp get() = resolve(DpQualifier.HEIGHT)

    /** Width `.dp` resolver. */
    @get:Composable
    @get:JvmName("getDwdp")
    val dwdp get() = resolve(DpQualifier.WIDTH)

    /** Smallest width `Px` Float resolver. */
    @get:Composable
    @get:JvmName("getDsdpPx")
    val dsdpPx get() = resolvePx(DpQualifier.SMALL_WIDTH)

    /** Height `Px` Float resolver. */
    @get:Composable
    @get:JvmName("getDhdpPx")
    val dhdpPx get() = resolvePx(DpQualifier.HEIGHT)

    /** Width `Px` Float resolver. */
    @get:Composable
    @get:JvmName("getDwdpPx")
    val dwdpPx get() = resolvePx(DpQualifier.WIDTH)

    /**
     * Holds the only shown call to the one-argument constructor; every other instance comes from
     * the builder copies.
     */
    private companion object {
        fun base(initialBaseDp: Dp) = DimenDensity(initialBaseDp)
    }
}
