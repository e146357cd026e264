/*
 * Builds an immutable chain of screen-specific overrides for a text size, then resolves it inside
 * Compose to a diagonal-scaled TextUnit or pixel Float. Each configuration call returns a new
 * DiagonalSp that carries the earlier settings plus the change, so instances can be shared and
 * reused. The screen overloads append a CustomSpEntry tagged with a priority from 1 to 4 and
 * re-sort the list. The resolve functions walk that list at composition time and take the first
 * entry matching the current UI mode, orientation and qualifier thresholds. They pass its values,
 * or the chain defaults, to toDynamicDiagonalSp or toDynamicDiagonalPx, remembering the match
 * against a stamp of the current configuration.
 */
package com.caltario.dimens.dynamic.compose.diagonal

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
 * 对角线 SP 链式配置器。
 */
class DiagonalSp(
    private val initialBaseValue: Number,
    private val defaultFontScale: Boolean,
    private val sortedCustomEntries: List<CustomSpEntry>,
    private val ignoreMultiWindows: Boolean,
    private val applyAspectRatio: Boolean,
    private val customSensitivityK: Float?
) {
    /**
     * Starts a chain with font scaling on by default, no overrides, multi windows not ignored,
     * aspect-ratio adjustment off and no custom sensitivity; every later call copies these
     * forward.
     */
    constructor(baseValue: Number) : this(
        baseValue,
        defaultFontScale = true,
        sortedCustomEntries = emptyList(),
        ignoreMultiWindows = false,
        applyAspectRatio = false,
        customSensitivityK = null
    )

    /**
     * Returns a copy with only the multi-window flag changed; the flag feeds both
     * scaledEntryRememberStamp and the final conversion, so it affects when the match is
     * recomputed as well as the computed size.
     */
    fun ignoreMultiWindows(ignore: Boolean = true): DiagonalSp {
        return DiagonalSp(initialBaseValue, defaultFontScale, sortedCustomEntries, ignore, applyAspectRatio, customSensitivityK)
    }

    /**
     * Sets both aspect-ratio fields together: calling aspectRatio(true) without sensitivityK
     * resets an earlier custom sensitivity to null rather than keeping it.
     */
    fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null): DiagonalSp {
        return DiagonalSp(initialBaseValue, defaultFontScale, sortedCustomEntries, ignoreMultiWindows, enable, sensitivityK)
    }

    /**
     * Adds a priority-1 entry, the most specific kind, which matches only when the UI mode, the
     * orientation and the qualifier threshold all match.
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
    ): DiagonalSp {
        val entry = CustomSpEntry(uiModeType, DpQualifierEntry(qualifierType, qualifierValue), orientation, customValue, finalQualifierResolver, priority = 1, inverter = inverter, fontScale = fontScale)
        // Sorting ascending by priority, then descending by threshold, means the first-match
        // resolver prefers more specific kinds and, within a kind, the largest threshold the
        // screen still meets: with width entries 600 and 360, a 720 dp screen picks 600 and a 400
        // dp screen falls through to 360. Entries without a qualifier sort as 0, and the stable
        // sort keeps ties in insertion order, so the earlier one wins.
        return DiagonalSp(
            initialBaseValue, defaultFontScale,
            (sortedCustomEntries + entry).sortedWith(
                compareBy<CustomSpEntry> { it.priority }
                    .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }
            ),
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }

    /**
     * Adds a priority-2 entry keyed on UI mode and orientation only; it is checked after every
     * priority-1 entry, whatever their thresholds.
     */
    fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): DiagonalSp {
        // A null qualifier entry routes this entry to the matcher branch that ignores screen size.
        val entry = CustomSpEntry(type, null, orientation, customValue, finalQualifierResolver, priority = 2, inverter = inverter, fontScale = fontScale)
        return DiagonalSp(
            initialBaseValue, defaultFontScale,
            (sortedCustomEntries + entry).sortedWith(
                compareBy<CustomSpEntry> { it.priority }
                    .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }
            ),
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }

    /**
     * Adds a priority-3 entry that matches on qualifier threshold and orientation for any UI mode;
     * the threshold is an Int here, unlike the Number taken by the priority-1 overload.
     */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): DiagonalSp {
        val entry = CustomSpEntry(null, DpQualifierEntry(type, value), orientation, customValue, finalQualifierResolver, priority = 3, inverter = inverter, fontScale = fontScale)
        return DiagonalSp(
            initialBaseValue, defaultFontScale,
            (sortedCustomEntries + entry).sortedWith(
                compareBy<CustomSpEntry> { it.priority }
                    .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }
            ),
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }

    /**
     * Adds a priority-4 fallback matched on orientation alone; since orientation comes first with
     * a default, customValue must be passed by name to skip it. With Orientation.DEFAULT it
     * matches every screen, so any priority-4 entry added after it is never reached.
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): DiagonalSp {
        val entry = CustomSpEntry(null, null, orientation, customValue, finalQualifierResolver, priority = 4, inverter = inverter, fontScale = fontScale)
        return DiagonalSp(
            initialBaseValue, defaultFontScale,
            (sortedCustomEntries + entry).sortedWith(
                compareBy<CustomSpEntry> { it.priority }
                    .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }
            ),
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }

    /**
     * Scaled-size accessors, one per qualifier; these keep the font-scale choice of the matched
     * entry or of the chain default.
     */
    val dgssp: TextUnit @Composable get() = resolve(DpQualifier.SMALL_WIDTH)
    val dghsp: TextUnit @Composable get() = resolve(DpQualifier.HEIGHT)
    val dgwsp: TextUnit @Composable get() = resolve(DpQualifier.WIDTH)

    /**
     * These variants pass false for font scaling whatever the matched entry or the chain says, so
     * the fontScale given to screen has no effect through them.
     */
    val dgsem: TextUnit @Composable get() = resolveNoFontScale(DpQualifier.SMALL_WIDTH)
    val dghem: TextUnit @Composable get() = resolveNoFontScale(DpQualifier.HEIGHT)
    val dgwem: TextUnit @Composable get() = resolveNoFontScale(DpQualifier.WIDTH)

    /**
     * Pixel counterparts of the accessors above, produced through toDynamicDiagonalPx.
     */
    val dgsspPx: Float @Composable get() = resolvePx(DpQualifier.SMALL_WIDTH)
    val dghspPx: Float @Composable get() = resolvePx(DpQualifier.HEIGHT)
    val dgwspPx: Float @Composable get() = resolvePx(DpQualifier.WIDTH)

    /**
     * Pixel values with font scaling forced off.
     */
    val dgsemPx: Float @Composable get() = resolveNoFontScalePx(DpQualifier.SMALL_WIDTH)
    val dghemPx: Float @Composable get() = resolveNoFontScalePx(DpQualifier.HEIGHT)
    val dgwemPx: Float @Composable get() = resolveNoFontScalePx(DpQualifier.WIDTH)

    /**
     * Picks the override for the current screen and converts it to a TextUnit; the qualifier
     * argument is used only when no entry matches or the matched entry has no
     * finalQualifierResolver.
     */
    @Composable
    fun resolve(qualifier: DpQualifier): TextUnit {
        val config = LocalConfiguration.current
        val currentUiModeType = getCurrentUiModeType()
        val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT
        val screenWidth = config.screenWidthDp.toFloat()
        val screenHeight = config.screenHeightDp.toFloat()
        // Long side over short side, so the ratio is at least 1 and the same in both orientations:
        // 411 by 891 dp gives about 2.17. A zero dimension falls back to 1f instead of dividing by
        // zero.
        val currentAspectRatio = if (screenWidth > 0 && screenHeight > 0) maxOf(screenWidth, screenHeight) / minOf(screenWidth, screenHeight) else 1f
        // The stamp combines UI mode, configuration, aspect ratio and the multi-window flag, and
        // keys the remembered match below.
        val rememberKey = scaledEntryRememberStamp(
            currentUiModeType.ordinal,
            config,
            currentAspectRatio,
            ignoreMultiWindows
        )

        // The lambda reads isLandscape, isPortrait and config captured in this composition, so the
        // match is only as fresh as the key; a change that leaves both the stamp and the list
        // equal keeps the earlier result.
        val matchedEntry = remember(rememberKey, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull {
                // A null uiModeType acts as a wildcard.
                val typeMatch = it.uiModeType == null || it.uiModeType == currentUiModeType
                // Entries with an orientation other than LANDSCAPE or PORTRAIT match either way; a
                // configuration that is neither landscape nor portrait matches no
                // orientation-specific entry.
                val orientationMatch = when (it.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                val entry = it.dpQualifierEntry
                if (entry != null) {
                    // The screen qualifies when getQualifierValue for the entry's qualifier type
                    // is at least the threshold, so thresholds act as minimums.
                    val qualifierMatch = getQualifierValue(entry.type, config) >= entry.value.toFloat()
                    (it.priority == 1 && typeMatch && qualifierMatch && orientationMatch) ||
                    (it.priority == 3 && qualifierMatch && orientationMatch)
                } else {
                    (it.priority == 2 && typeMatch && orientationMatch) ||
                    (it.priority == 4 && orientationMatch)
                }
            }
        }

        // With no match, every value falls back to the chain: the constructor base, the caller's
        // qualifier, the default font scale and Inverter.DEFAULT.
        val targetBase = matchedEntry?.customValue ?: initialBaseValue
        val finalQualifier = matchedEntry?.finalQualifierResolver ?: qualifier
        val finalFontScale = matchedEntry?.fontScale ?: defaultFontScale
        val finalInverter = matchedEntry?.inverter ?: Inverter.DEFAULT
        // The resolved values join the chain-wide multi-window and aspect-ratio settings in
        // toDynamicDiagonalSp, which produces the returned size.
        return toDynamicDiagonalSp(targetBase, finalQualifier, finalFontScale, finalInverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Same matching as resolve, returning pixels via toDynamicDiagonalPx; any change to the match
     * rules has to be made identically in all four resolve functions.
     */
    @Composable
    fun resolvePx(qualifier: DpQualifier): Float {
        val config = LocalConfiguration.current
        val currentUiModeType = getCurrentUiModeType()
        val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT
        val screenWidth = config.screenWidthDp.toFloat()
        val screenHeight = config.screenHeightDp.toFloat()
        val currentAspectRatio = if (screenWidth > 0 && screenHeight > 0) maxOf(screenWidth, screenHeight) / minOf(screenWidth, screenHeight) else 1f
        val rememberKey = scaledEntryRememberStamp(
            currentUiModeType.ordinal,
            config,
            currentAspectRatio,
            ignoreMultiWindows
        )

        // A separate remember slot from resolve, so each accessor call caches its own match.
        val matchedEntry = remember(rememberKey, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull {
                val typeMatch = it.uiModeType == null || it.uiModeType == currentUiModeType
                val orientationMatch = when (it.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                val entry = it.dpQualifierEntry
                if (entry != null) {
                    val qualifierMatch = getQualifierValue(entry.type, config) >= entry.value.toFloat()
                    (it.priority == 1 && typeMatch && qualifierMatch && orientationMatch) ||
                    (it.priority == 3 && qualifierMatch && orientationMatch)
                } else {
                    (it.priority == 2 && typeMatch && orientationMatch) ||
                    (it.priority == 4 && orientationMatch)
                }
            }
        }

        val targetBase = matchedEntry?.customValue ?: initialBaseValue
        val finalQualifier = matchedEntry?.finalQualifierResolver ?: qualifier
        val finalFontScale = matchedEntry?.fontScale ?: defaultFontScale
        val finalInverter = matchedEntry?.inverter ?: Inverter.DEFAULT
        // The pixel conversion gets the same arguments resolve would pass to toDynamicDiagonalSp.
        return toDynamicDiagonalPx(targetBase, finalQualifier, finalFontScale, finalInverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Same matching as resolve; the matched entry's fontScale is never read here, since false is
     * passed on.
     */
    @Composable
    fun resolveNoFontScale(qualifier: DpQualifier): TextUnit {
        val config = LocalConfiguration.current
        val currentUiModeType = getCurrentUiModeType()
        val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT
        val screenWidth = config.screenWidthDp.toFloat()
        val screenHeight = config.screenHeightDp.toFloat()
        val currentAspectRatio = if (screenWidth > 0 && screenHeight > 0) maxOf(screenWidth, screenHeight) / minOf(screenWidth, screenHeight) else 1f
        val rememberKey = scaledEntryRememberStamp(
            currentUiModeType.ordinal,
            config,
            currentAspectRatio,
            ignoreMultiWindows
        )

        val matchedEntry = remember(rememberKey, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull {
                val typeMatch = it.uiModeType == null || it.uiModeType == currentUiModeType
                val orientationMatch = when (it.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                val entry = it.dpQualifierEntry
                if (entry != null) {
                    val qualifierMatch = getQualifierValue(entry.type, config) >= entry.value.toFloat()
                    (it.priority == 1 && typeMatch && qualifierMatch && orientationMatch) ||
                    (it.priority == 3 && qualifierMatch && orientationMatch)
                } else {
                    (it.priority == 2 && typeMatch && orientationMatch) ||
                    (it.priority == 4 && orientationMatch)
                }
            }
        }

        val targetBase = matchedEntry?.customValue ?: initialBaseValue
        val finalQualifier = matchedEntry?.finalQualifierResolver ?: qualifier
        val finalInverter = matchedEntry?.inverter ?: Inverter.DEFAULT
        // Font scaling is fixed at false; only base, qualifier and inverter come from the match.
        return toDynamicDiagonalSp(targetBase, finalQualifier, false, finalInverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Pixel version of resolveNoFontScale, with identical matching and font scaling forced off.
     */
    @Composable
    fun resolveNoFontScalePx(qualifier: DpQualifier): Float {
        val config = LocalConfiguration.current
        val currentUiModeType = getCurrentUiModeType()
        val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT
        val screenWidth = config.screenWidthDp.toFloat()
        val screenHeight = config.screenHeightDp.toFloat()
        val currentAspectRatio = if (screenWidth > 0 && screenHeight > 0) maxOf(screenWidth, screenHeight) / minOf(screenWidth, screenHeight) else 1f
        val rememberKey = scaledEntryRememberStamp(
            currentUiModeType.ordinal,
            config,
            currentAspectRatio,
            ignoreMultiWindows
        )

        val matchedEntry = remember(rememberKey, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull {
                val typeMatch = it.uiModeType == null || it.uiModeType == currentUiModeType
                val orientationMatch = when (it.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                val entry = it.dpQualifierEntry
                if (entry != null) {
                    val qualifierMatch = getQualifierValue(entry.type, config) >= entry.value.toFloat()
                    (it.priority == 1 && typeMatch && qualifierMatch && orientationMatch) ||
                    (it.priority == 3 && qualifierMatch && orientationMatch)
                } else {
                    (it.priority == 2 && typeMatch && orientationMatch) ||
                    (it.priority == 4 && orientationMatch)
                }
            }
        }

        val targetBase = matchedEntry?.customValue ?: initialBaseValue
        val finalQualifier = matchedEntry?.finalQualifierResolver ?: qualifier
        val finalInverter = matchedEntry?.inverter ?: Inverter.DEFAULT
        // Only the base, qualifier and inverter come from the match; the chain's defaultFontScale
        // is ignored as well.
        return toDynamicDiagonalPx(targetBase, finalQualifier, false, finalInverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }
}
