/*
 * Builds an immutable set of per-screen rules for one scalable text size and resolves it during
 * composition. The builder calls (ignoreMultiWindows, aspectRatio and the four screen overloads)
 * each return a new DensitySp, and the screen overloads add a CustomSpEntry to a list that is
 * re-sorted on every addition. At read time, each getter gets the current Configuration and ui
 * mode and picks the first entry whose conditions hold, or falls back to the base value. It then
 * passes the chosen number, qualifier, font-scale flag and inverter to toDynamicDensitySp or
 * toDynamicDensityPx. The matched entry is cached with remember, keyed on a screen-state stamp and
 * the entry list, so matching runs again only when either changes.
 */
package com.caltario.dimens.dynamic.compose.density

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
 * Holds the rule set; initialBaseValue is used when no entry matches, and defaultFontScale is both
 * the fallback flag and the default fontScale for new entries. sortedCustomEntries stays ordered
 * by priority, then by descending qualifier value. ignoreMultiWindows, applyAspectRatio and
 * customSensitivityK go unchanged into every conversion, and ignoreMultiWindows also goes into the
 * remember stamp.
 */
class DensitySp(
    val initialBaseValue: Number,
    val defaultFontScale: Boolean,
    val sortedCustomEntries: List<CustomSpEntry>,
    val ignoreMultiWindows: Boolean,
    val applyAspectRatio: Boolean,
    val customSensitivityK: Float?
) {

    /**
     * Shortest form: font scaling on, no custom entries, multi-window and aspect-ratio handling
     * off, and no sensitivity value.
     */
    constructor(initialBaseValue: Number) : this(initialBaseValue, true, emptyList(), false, false, null)

    /**
     * Returns a copy with only the multi-window flag changed; entries and all other settings carry
     * over.
     */
    fun ignoreMultiWindows(ignore: Boolean = true) = DensitySp(initialBaseValue, defaultFontScale, sortedCustomEntries, ignore, applyAspectRatio, customSensitivityK)

    /**
     * sensitivityK always replaces customSensitivityK, so aspectRatio(true) with no second
     * argument resets a sensitivity set by an earlier call to null.
     */
    fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null) = DensitySp(initialBaseValue, defaultFontScale, sortedCustomEntries, ignoreMultiWindows, enable, sensitivityK)

    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): DensitySp {
        // Priority 1 is the narrowest rule: it needs both the ui mode and the qualifier threshold
        // to match, so it is tried before every other kind.
        val entry = CustomSpEntry(uiModeType, DpQualifierEntry(qualifierType, qualifierValue), orientation, customValue, finalQualifierResolver, 1, inverter, fontScale)
        // Sorting by priority first keeps the four kinds in separate groups; within a group,
        // larger thresholds come first. For example, with priority-1 width entries of 360 and 600,
        // a 700dp screen matches both and gets the 600 entry, while a 400dp screen gets only the
        // 360 one. sortedWith is stable, so for equal keys the entry added first is found first.
        return DensitySp(initialBaseValue, defaultFontScale, (sortedCustomEntries + entry).sortedWith(compareBy<CustomSpEntry> { it.priority }.thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): DensitySp {
        // Priority 2 matches on ui mode (and orientation) alone, whatever the screen size; with no
        // qualifier, its sort value is 0.
        val entry = CustomSpEntry(type, null, orientation, customValue, finalQualifierResolver, 2, inverter, fontScale)
        return DensitySp(initialBaseValue, defaultFontScale, (sortedCustomEntries + entry).sortedWith(compareBy<CustomSpEntry> { it.priority }.thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): DensitySp {
        // Priority 3 matches on the qualifier threshold for any ui mode; it is only reached when
        // no priority 1 or 2 entry matched.
        val entry = CustomSpEntry(null, DpQualifierEntry(type, value), orientation, customValue, finalQualifierResolver, 3, inverter, fontScale)
        return DensitySp(initialBaseValue, defaultFontScale, (sortedCustomEntries + entry).sortedWith(compareBy<CustomSpEntry> { it.priority }.thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): DensitySp {
        // Priority 4 has neither ui mode nor qualifier, so with Orientation.DEFAULT it matches
        // every screen and in effect replaces initialBaseValue. Because it sorts last, it applies
        // only when no other entry matched.
        val entry = CustomSpEntry(null, null, orientation, customValue, finalQualifierResolver, 4, inverter, fontScale)
        return DensitySp(initialBaseValue, defaultFontScale, (sortedCustomEntries + entry).sortedWith(compareBy<CustomSpEntry> { it.priority }.thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * 通用精确转换，标识 "dssp" (Scaled Small Width SP)
     */
    val dssp: TextUnit
        /**
         * The sp getters keep the font-scale flag of the matched entry, or defaultFontScale when
         * nothing matches.
         */
        @Composable get() = resolve(DpQualifier.SMALL_WIDTH)

    /**
     * 通用精确转换，标识 "dhsp" (Scaled Height SP)
     */
    val dhsp: TextUnit
        @Composable get() = resolve(DpQualifier.HEIGHT)

    /**
     * 通用精确转换，标识 "dwsp" (Scaled Width SP)
     */
    val dwsp: TextUnit
        @Composable get() = resolve(DpQualifier.WIDTH)

    /**
     * 通用精确转换，标识 "dsem" (Scaled Small Width EM)
     */
    val dsem: TextUnit
        /**
         * The em getters always pass false for font scale, whatever an entry or defaultFontScale
         * says.
         */
        @Composable get() = resolveNoFontScale(DpQualifier.SMALL_WIDTH)

    /**
     * 通用精确转换，标识 "dhem" (Scaled Height EM)
     */
    val dhem: TextUnit
        @Composable get() = resolveNoFontScale(DpQualifier.HEIGHT)

    /**
     * 通用精确转换，标识 "dwem" (Scaled Width EM)
     */
    val dwem: TextUnit
        @Composable get() = resolveNoFontScale(DpQualifier.WIDTH)

    /**
     * 通用精确转换，以纯 Px 返回，标识 "dssp" (Scaled Small Width SP)
     */
    val dsspPx: Float
        /**
         * The Px getters run the same selection but return a Float in pixels through
         * toDynamicDensityPx instead of a TextUnit.
         */
        @Composable get() = resolvePx(DpQualifier.SMALL_WIDTH)

    /**
     * 通用精确转换，以纯 Px 返回，标识 "dhsp" (Scaled Height SP)
     */
    val dhspPx: Float
        @Composable get() = resolvePx(DpQualifier.HEIGHT)

    /**
     * 通用精确转换，以纯 Px 返回，标识 "dwsp" (Scaled Width SP)
     */
    val dwspPx: Float
        @Composable get() = resolvePx(DpQualifier.WIDTH)

    /**
     * 通用精确转换，以纯 Px 返回，标识 "dsem" (Scaled Small Width EM)
     */
    val dsemPx: Float
        @Composable get() = resolveNoFontScalePx(DpQualifier.SMALL_WIDTH)

    /**
     * 通用精确转换，以纯 Px 返回，标识 "dhem" (Scaled Height EM)
     */
    val dhemPx: Float
        @Composable get() = resolveNoFontScalePx(DpQualifier.HEIGHT)

    /**
     * 通用精确转换，以纯 Px 返回，标识 "dwem" (Scaled Width EM)
     */
    val dwemPx: Float
        @Composable get() = resolveNoFontScalePx(DpQualifier.WIDTH)

    @Composable
    fun resolve(qualifier: DpQualifier): TextUnit {
        val configuration = LocalConfiguration.current
        val uiModeType = getCurrentUiModeType()
        // Both flags are false when the orientation is neither landscape nor portrait, so
        // LANDSCAPE or PORTRAIT entries never match then, while DEFAULT entries still do.
        val localIsLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val localIsPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val screenWidthDp = configuration.screenWidthDp.toFloat()
        val screenHeightDp = configuration.screenHeightDp.toFloat()
        // The long side divided by the short side, so the ratio is never below 1; for example,
        // 411x891 gives about 2.17. An unknown or zero dimension gives 1 and avoids dividing by
        // zero.
        val aspectRatio = if (screenWidthDp > 0 && screenHeightDp > 0) {
            kotlin.math.max(screenWidthDp, screenHeightDp) / kotlin.math.min(screenWidthDp, screenHeightDp)
        } else 1f
        // This stamp is the remember key, so any change in ui mode, configuration, aspect ratio or
        // the multi-window flag runs the matching again.
        val rememberStamp = scaledEntryRememberStamp(uiModeType.ordinal, configuration, aspectRatio, ignoreMultiWindows)

        // First entry (in priority order) whose conditions match the current screen
        val matchedEntry = remember(rememberStamp, sortedCustomEntries) {
            // firstOrNull depends on the list order, so the sort in screen decides precedence; an
            // empty list yields null and the fallbacks.
            sortedCustomEntries.firstOrNull { entry ->
                val dpQual = entry.dpQualifierEntry
                val uiModeMatch = entry.uiModeType == null || entry.uiModeType == uiModeType
                val orientationMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> localIsLandscape
                    Orientation.PORTRAIT -> localIsPortrait
                    else -> true
                }
                if (dpQual != null) {
                    // The threshold is a minimum: an entry with SMALL_WIDTH 600 fails on a 411dp
                    // phone and matches on any screen of 600 or more.
                    val qualifierMatch = getQualifierValue(dpQual.type, configuration) >= dpQual.value.toFloat()
                    (entry.priority == 1 && uiModeMatch && qualifierMatch && orientationMatch) ||
                        (entry.priority == 3 && qualifierMatch && orientationMatch)
                } else {
                    (entry.priority == 2 && uiModeMatch && orientationMatch) ||
                        (entry.priority == 4 && orientationMatch)
                }
            }
        }
        // Each setting falls back on its own. An entry with a null finalQualifierResolver keeps
        // the getter's qualifier, so dwsp measures against WIDTH, and no match means the base
        // value with the default inverter.
        val mNumber = matchedEntry?.customValue ?: initialBaseValue
        val mQual = matchedEntry?.finalQualifierResolver ?: qualifier
        val mFontScale = matchedEntry?.fontScale ?: defaultFontScale
        val mInverter = matchedEntry?.inverter ?: Inverter.DEFAULT

        // The three class-level settings always come from this instance, never from the entry.
        return toDynamicDensitySp(mNumber, mQual, mFontScale, mInverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    @Composable
    fun resolvePx(qualifier: DpQualifier): Float {
        val configuration = LocalConfiguration.current
        val uiModeType = getCurrentUiModeType()
        val localIsLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val localIsPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val screenWidthDp = configuration.screenWidthDp.toFloat()
        val screenHeightDp = configuration.screenHeightDp.toFloat()
        val aspectRatio = if (screenWidthDp > 0 && screenHeightDp > 0) {
            kotlin.math.max(screenWidthDp, screenHeightDp) / kotlin.math.min(screenWidthDp, screenHeightDp)
        } else 1f
        val rememberStamp = scaledEntryRememberStamp(uiModeType.ordinal, configuration, aspectRatio, ignoreMultiWindows)

        // This block matches the one in resolve, and all four resolvers must be kept the same when
        // matching rules change, or sp, em and px readings will pick different entries.
        val matchedEntry = remember(rememberStamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val dpQual = entry.dpQualifierEntry
                val uiModeMatch = entry.uiModeType == null || entry.uiModeType == uiModeType
                val orientationMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> localIsLandscape
                    Orientation.PORTRAIT -> localIsPortrait
                    else -> true
                }
                if (dpQual != null) {
                    val qualifierMatch = getQualifierValue(dpQual.type, configuration) >= dpQual.value.toFloat()
                    (entry.priority == 1 && uiModeMatch && qualifierMatch && orientationMatch) ||
                        (entry.priority == 3 && qualifierMatch && orientationMatch)
                } else {
                    (entry.priority == 2 && uiModeMatch && orientationMatch) ||
                        (entry.priority == 4 && orientationMatch)
                }
            }
        }
        val mNumber = matchedEntry?.customValue ?: initialBaseValue
        val mQual = matchedEntry?.finalQualifierResolver ?: qualifier
        val mFontScale = matchedEntry?.fontScale ?: defaultFontScale
        val mInverter = matchedEntry?.inverter ?: Inverter.DEFAULT

        // Any fontScale on the entry is kept, as in resolve, so this gives the pixel size of the
        // same entry dssp, dhsp or dwsp would pick.
        return toDynamicDensityPx(mNumber, mQual, mFontScale, mInverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    @Composable
    fun resolveNoFontScale(qualifier: DpQualifier): TextUnit {
        val configuration = LocalConfiguration.current
        val uiModeType = getCurrentUiModeType()
        val localIsLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val localIsPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val screenWidthDp = configuration.screenWidthDp.toFloat()
        val screenHeightDp = configuration.screenHeightDp.toFloat()
        val aspectRatio = if (screenWidthDp > 0 && screenHeightDp > 0) {
            kotlin.math.max(screenWidthDp, screenHeightDp) / kotlin.math.min(screenWidthDp, screenHeightDp)
        } else 1f
        val rememberStamp = scaledEntryRememberStamp(uiModeType.ordinal, configuration, aspectRatio, ignoreMultiWindows)

        // The entry's fontScale is read neither here nor below, so only its value, qualifier and
        // inverter take effect.
        val matchedEntry = remember(rememberStamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val dpQual = entry.dpQualifierEntry
                val uiModeMatch = entry.uiModeType == null || entry.uiModeType == uiModeType
                val orientationMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> localIsLandscape
                    Orientation.PORTRAIT -> localIsPortrait
                    else -> true
                }
                if (dpQual != null) {
                    val qualifierMatch = getQualifierValue(dpQual.type, configuration) >= dpQual.value.toFloat()
                    (entry.priority == 1 && uiModeMatch && qualifierMatch && orientationMatch) ||
                        (entry.priority == 3 && qualifierMatch && orientationMatch)
                } else {
                    (entry.priority == 2 && uiModeMatch && orientationMatch) ||
                        (entry.priority == 4 && orientationMatch)
                }
            }
        }
        val mNumber = matchedEntry?.customValue ?: initialBaseValue
        val mQual = matchedEntry?.finalQualifierResolver ?: qualifier
        val mInverter = matchedEntry?.inverter ?: Inverter.DEFAULT

        // The hard-coded false is what separates the em getters from the sp ones.
        return toDynamicDensitySp(mNumber, mQual, false, mInverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    @Composable
    fun resolveNoFontScalePx(qualifier: DpQualifier): Float {
        val configuration = LocalConfiguration.current
        val uiModeType = getCurrentUiModeType()
        val localIsLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val localIsPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val screenWidthDp = configuration.screenWidthDp.toFloat()
        val screenHeightDp = configuration.screenHeightDp.toFloat()
        val aspectRatio = if (screenWidthDp > 0 && screenHeightDp > 0) {
            kotlin.math.max(screenWidthDp, screenHeightDp) / kotlin.math.min(screenWidthDp, screenHeightDp)
        } else 1f
        val rememberStamp = scaledEntryRememberStamp(uiModeType.ordinal, configuration, aspectRatio, ignoreMultiWindows)

        val matchedEntry = remember(rememberStamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val dpQual = entry.dpQualifierEntry
                val uiModeMatch = entry.uiModeType == null || entry.uiModeType == uiModeType
                val orientationMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> localIsLandscape
                    Orientation.PORTRAIT -> localIsPortrait
                    else -> true
                }
                if (dpQual != null) {
                    val qualifierMatch = getQualifierValue(dpQual.type, configuration) >= dpQual.value.toFloat()
                    (entry.priority == 1 && uiModeMatch && qualifierMatch && orientationMatch) ||
                        (entry.priority == 3 && qualifierMatch && orientationMatch)
                } else {
                    (entry.priority == 2 && uiModeMatch && orientationMatch) ||
                        (entry.priority == 4 && orientationMatch)
                }
            }
        }
        val mNumber = matchedEntry?.customValue ?: initialBaseValue
        val mQual = matchedEntry?.finalQualifierResolver ?: qualifier
        val mInverter = matchedEntry?.inverter ?: Inverter.DEFAULT

        // Besides the conversion, the only change from resolvePx is the fixed false for font
        // scale.
        return toDynamicDensityPx(mNumber, mQual, false, mInverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }
}
