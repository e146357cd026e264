/*
 * Picks a dp size for Compose that can vary by UI mode, a screen-dimension threshold and
 * orientation, then hands that size to a scaling step that yields Dp or pixels. A DimenFit is
 * built immutably: the public constructor sets the fallback dp, and each screen(...) or option
 * call returns a new instance with the entry list re-sorted. At composition, each ft* getter calls
 * resolve or resolvePx. These read the current Configuration and UI mode, pick the first matching
 * entry from the sorted list, and remember that pick until the stamp or the list changes. The
 * chosen entry's value, qualifier and inverter (or the fallbacks) then go to toDynamicFitDp or
 * toDynamicFitPx, together with this instance's multi-window and aspect-ratio settings.
 */
package com.caltario.dimens.dynamic.compose.fit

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

@Stable
class DimenFit private constructor(
    private val initialBaseDp: Float,
    private val sortedCustomEntries: List<CustomDpEntry> = emptyList(),
    private val ignoreMultiWindows: Boolean = false,
    private val applyAspectRatio: Boolean = false,
    private val customSensitivityK: Float? = null,
) {

    /**
     * Starts with no custom entries, multi-window and aspect-ratio handling off, and no
     * sensitivity. Only the Dp's raw value is kept, as the fallback base.
     */
    constructor(initialBaseDp: Dp) : this(initialBaseDp.value, emptyList(), false, false, null)

    /**
     * Copies every other setting. The flag is used both in the remember stamp and in the final
     * scaling call.
     */
    fun ignoreMultiWindows(ignore: Boolean = true): DimenFit {
        return DimenFit(initialBaseDp, sortedCustomEntries, ignore, applyAspectRatio, customSensitivityK)
    }

    /**
     * Both values are replaced, so calling aspectRatio(true) without a sensitivityK clears any
     * earlier custom sensitivity back to null.
     */
    fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null): DimenFit {
        return DimenFit(initialBaseDp, sortedCustomEntries, ignoreMultiWindows, enable, sensitivityK)
    }

    // Sorted by priority, then by qualifier value descending, so the first match is the most specific one.
    private fun reorderEntries(newEntry: CustomDpEntry): List<CustomDpEntry> {
        // Entries without a qualifier count as 0, and qualifier types are not compared, so a WIDTH
        // 600 entry sorts before a HEIGHT 500 one. sortedWith is stable, so ties keep the order
        // they were added in. Example: priority-3 entries at 360 and 600 sort as 600, 360; a
        // screen reporting 400 fails the 600 check and matches 360.
        return (sortedCustomEntries + newEntry).sortedWith(
            compareBy<CustomDpEntry> { it.priority }
                .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }
        )
    }

    // ==========================================
    // 1. UiModeType + DP Qualifier
    // ==========================================

    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        orientation: Orientation? = Orientation.DEFAULT,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenFit {
        // Priority 1 is tried first and matches only when the UI mode, the qualifier threshold and
        // the orientation all match.
        val customEntry = CustomDpEntry(
            uiModeType, DpQualifierEntry(qualifierType, qualifierValue), orientation, customValue,
            finalQualifierResolver, priority = 1, inverter = inverter
        )
        // Returns a new instance; the receiver keeps its old entry list.
        return DimenFit(initialBaseDp, reorderEntries(customEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenFit {
        val entry = DpQualifierEntry(qualifierType, qualifierValue)
        // The Number goes through Float, so an Int 16 becomes 16f.dp. This overload's parameter
        // order differs from the Dp one: orientation comes after finalQualifierResolver.
        val customEntry = CustomDpEntry(uiModeType, entry, orientation, customValue.toFloat().dp, finalQualifierResolver, priority = 1, inverter)
        return DimenFit(initialBaseDp, reorderEntries(customEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    // ==========================================
    // 2. UiModeType
    // ==========================================

    fun screen(
        type: UiModeType,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenFit {
        // No qualifier entry is passed, so the matcher checks this entry only against the UI mode
        // and the orientation.
        val customEntry = CustomDpEntry(
            uiModeType = type, orientation = orientation, customValue = customValue,
            finalQualifierResolver = finalQualifierResolver, priority = 2, inverter = inverter
        )
        return DimenFit(initialBaseDp, reorderEntries(customEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenFit {
        val customEntry = CustomDpEntry(
            uiModeType = type, orientation = orientation, customValue = customValue.toFloat().dp,
            finalQualifierResolver = finalQualifierResolver, priority = 2, inverter = inverter
        )
        return DimenFit(initialBaseDp, reorderEntries(customEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    // ==========================================
    // 3. DP Qualifier
    // ==========================================

    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenFit {
        // Priority 3 entries are matched on the qualifier threshold and orientation, without
        // looking at the UI mode.
        val entry = DpQualifierEntry(type, value)
        val customEntry = CustomDpEntry(
            dpQualifierEntry = entry, orientation = orientation, customValue = customValue,
            finalQualifierResolver = finalQualifierResolver, priority = 3, inverter = inverter
        )
        return DimenFit(initialBaseDp, reorderEntries(customEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenFit {
        val entry = DpQualifierEntry(type, value)
        val customEntry = CustomDpEntry(
            dpQualifierEntry = entry, orientation = orientation, customValue = customValue.toFloat().dp,
            finalQualifierResolver = finalQualifierResolver, priority = 3, inverter = inverter
        )
        return DimenFit(initialBaseDp, reorderEntries(customEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    // ==========================================
    // 4. Orientation
    // ==========================================

    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenFit {
        // The matcher checks priority 4 on orientation alone, so with Orientation.DEFAULT it
        // accepts any screen and wins over initialBaseDp whenever no earlier entry matched.
        val customEntry = CustomDpEntry(
            orientation = orientation, customValue = customValue,
            finalQualifierResolver = finalQualifierResolver, priority = 4, inverter = inverter
        )
        return DimenFit(initialBaseDp, reorderEntries(customEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenFit {
        val customEntry = CustomDpEntry(
            orientation = orientation, customValue = customValue.toFloat().dp,
            finalQualifierResolver = finalQualifierResolver, priority = 4, inverter = inverter
        )
        return DimenFit(initialBaseDp, reorderEntries(customEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    // ==========================================
    // 运行解析
    // ==========================================

    @SuppressLint("ConfigurationScreenWidthHeight")
    @Composable
    private fun resolve(qualifier: DpQualifier): Dp {
        val context = LocalContext.current
        val configuration = LocalConfiguration.current
        val currentUiModeType = getCurrentUiModeType()

        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val currentScreenWidthDp = configuration.screenWidthDp.toFloat()
        val currentScreenHeightDp = configuration.screenHeightDp.toFloat()
        // Long side over short side, so the ratio is the same in both orientations and at least 1;
        // e.g. 400x800 dp gives 2.0. A zero dimension falls back to 1 instead of dividing by zero.
        val aspectRatio = if (currentScreenWidthDp > 0f && currentScreenHeightDp > 0f) {
            maxOf(currentScreenWidthDp, currentScreenHeightDp) / minOf(currentScreenWidthDp, currentScreenHeightDp)
        } else 1f

        // The UI mode ordinal, configuration, aspect ratio and multi-window flag form the key for
        // remember. The search below runs again only when that key or the entry list changes.
        val entryStamp = scaledEntryRememberStamp(currentUiModeType.ordinal, configuration, aspectRatio, ignoreMultiWindows)
        // firstOrNull returns the first matching entry in sorted order, so the sort decides which
        // rule wins; null means no rule applies.
        val entry = remember(entryStamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { customEntry ->
                val qualifierEntry = customEntry.dpQualifierEntry
                // An entry with no UI mode accepts any mode.
                val uiModeMatch = customEntry.uiModeType == null || customEntry.uiModeType == currentUiModeType
                // Any other orientation value, including DEFAULT and null, accepts both
                // orientations. A configuration that is neither landscape nor portrait matches
                // only such entries.
                val orientationMatch = when (customEntry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                // The priority is checked again inside each branch. An entry with a qualifier
                // matches only as priority 1 or 3, and one without a qualifier only as 2 or 4.
                if (qualifierEntry != null) {
                    // Matching is a lower bound: an entry at 600 matches any configuration for
                    // which getQualifierValue reports 600 or more.
                    val qualifierMatch = getQualifierValue(qualifierEntry.type, configuration) >= qualifierEntry.value.toFloat()
                    (customEntry.priority == 1 && uiModeMatch && qualifierMatch && orientationMatch) ||
                            (customEntry.priority == 3 && qualifierMatch && orientationMatch)
                } else {
                    (customEntry.priority == 2 && uiModeMatch && orientationMatch) ||
                            (customEntry.priority == 4 && orientationMatch)
                }
            }
        }

        // Without a match, the constructor's base dp is used; otherwise the entry's custom value
        // replaces it entirely.
        val dpToUse = entry?.customValue?.value ?: initialBaseDp
        // An entry can redirect scaling to another qualifier. For example, ftwdp with an entry
        // whose finalQualifierResolver is HEIGHT scales by height.
        val finalQualifier = entry?.finalQualifierResolver ?: qualifier
        val baseDp = dpToUse
        // An entry whose inverter is null falls back to Inverter.DEFAULT, the same as having no
        // match.
        val inverter = entry?.inverter ?: Inverter.DEFAULT
        // ignoreMultiWindows, applyAspectRatio and customSensitivityK come from this instance,
        // never from the entry.
        return baseDp.toDynamicFitDp(
            finalQualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }

    @SuppressLint("ConfigurationScreenWidthHeight")
    @Composable
    private fun resolvePx(qualifier: DpQualifier): Float {
        val context = LocalContext.current
        val configuration = LocalConfiguration.current
        val currentUiModeType = getCurrentUiModeType()

        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val currentScreenWidthDp = configuration.screenWidthDp.toFloat()
        val currentScreenHeightDp = configuration.screenHeightDp.toFloat()
        val aspectRatio = if (currentScreenWidthDp > 0f && currentScreenHeightDp > 0f) {
            maxOf(currentScreenWidthDp, currentScreenHeightDp) / minOf(currentScreenWidthDp, currentScreenHeightDp)
        } else 1f

        val entryStampPx = scaledEntryRememberStamp(currentUiModeType.ordinal, configuration, aspectRatio, ignoreMultiWindows)
        // Same selection as in resolve; both copies must be changed together when the matching
        // rules change, or Dp and Px results will disagree.
        val entry = remember(entryStampPx, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { customEntry ->
                val qualifierEntry = customEntry.dpQualifierEntry
                val uiModeMatch = customEntry.uiModeType == null || customEntry.uiModeType == currentUiModeType
                val orientationMatch = when (customEntry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                if (qualifierEntry != null) {
                    val qualifierMatch = getQualifierValue(qualifierEntry.type, configuration) >= qualifierEntry.value.toFloat()
                    (customEntry.priority == 1 && uiModeMatch && qualifierMatch && orientationMatch) ||
                            (customEntry.priority == 3 && qualifierMatch && orientationMatch)
                } else {
                    (customEntry.priority == 2 && uiModeMatch && orientationMatch) ||
                            (customEntry.priority == 4 && orientationMatch)
                }
            }
        }

        val dpToUse = entry?.customValue?.value ?: initialBaseDp
        val finalQualifier = entry?.finalQualifierResolver ?: qualifier
        val baseDp = dpToUse
        val inverter = entry?.inverter ?: Inverter.DEFAULT
        // Same inputs as resolve, but the result is a Float pixel value.
        return baseDp.toDynamicFitPx(
            finalQualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }

    /**
     * Each getter runs a fresh resolution in the caller's composition, so it can only be read
     * inside a composable. The JvmName sets the getter name seen from Java.
     */
    @get:Composable
    @get:JvmName("getFtsdp")
    val ftsdp: Dp get() = resolve(DpQualifier.SMALL_WIDTH)

    @get:Composable
    @get:JvmName("getFthdp")
    val fthdp: Dp get() = resolve(DpQualifier.HEIGHT)

    @get:Composable
    @get:JvmName("getFtwdp")
    val ftwdp: Dp get() = resolve(DpQualifier.WIDTH)

    /**
     * The Px getters pick the same entry as their Dp counterparts for the same qualifier and
     * differ only in returning pixels.
     */
    @get:Composable
    @get:JvmName("getFtsdpPx")
    val ftsdpPx: Float get() = resolvePx(DpQualifier.SMALL_WIDTH)

    @get:Composable
    @get:JvmName("getFthdpPx")
    val fthdpPx: Float get() = resolvePx(DpQualifier.HEIGHT)

    @get:Composable
    @get:JvmName("getFtwdpPx")
    val ftwdpPx: Float get() = resolvePx(DpQualifier.WIDTH)
}
