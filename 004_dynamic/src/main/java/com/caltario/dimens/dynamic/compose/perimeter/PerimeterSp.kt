/*
 * Holds a base text size and a ranked list of screen-specific overrides, and turns them into a
 * scaled TextUnit or pixel Float inside Compose. Builder calls each return a new PerimeterSp whose
 * override list is kept sorted, so the instance itself never changes. When one of the public
 * properties is read during composition, the current configuration is checked against the sorted
 * list, and the first entry that fits supplies the value, qualifier, font-scale flag and inverter.
 * With no fit, the base value and the qualifier named by the property are used. The chosen values
 * then go to toDynamicPerimeterSp or toDynamicPerimeterPx, together with the multi-window and
 * aspect-ratio settings.
 */
package com.caltario.dimens.dynamic.compose.perimeter

import android.annotation.SuppressLint
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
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

@Stable
class PerimeterSp private constructor(
    private val initialBaseValue: Number,
    private val defaultFontScale: Boolean = true,
    private val sortedCustomEntries: List<CustomSpEntry> = emptyList(),
    private val ignoreMultiWindows: Boolean = false,
    private val applyAspectRatio: Boolean = false,
    private val customSensitivityK: Float? = null
) {

    /**
     * Public entry point: font scaling on, no overrides, multi-window handling and aspect ratio
     * off, no custom sensitivity.
     */
    constructor(initialBaseValue: Number) : this(initialBaseValue, true, emptyList(), false, false, null)

    /**
     * Copies every setting and replaces only the multi-window flag, so it can be chained before or
     * after screen calls.
     */
    fun ignoreMultiWindows(ignore: Boolean = true): PerimeterSp {
        return PerimeterSp(initialBaseValue, defaultFontScale, sortedCustomEntries, ignore, applyAspectRatio, customSensitivityK)
    }

    /**
     * Both arguments are always replaced, so calling aspectRatio(true) without sensitivityK sets
     * customSensitivityK back to null, even if an earlier call had set it.
     */
    fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null): PerimeterSp {
        return PerimeterSp(initialBaseValue, defaultFontScale, sortedCustomEntries, ignoreMultiWindows, enable, sensitivityK)
    }

    /**
     * Sorts by priority ascending, then by qualifier threshold descending, with entries that have
     * no qualifier treated as 0. For example, priority-3 entries at 360 and 600 come out as 600,
     * 360, so the larger threshold is tested first. Because matching uses >=, a wide screen then
     * picks 600 rather than 360. Duplicate entries are kept, and since sortedWith is stable, the
     * one added first wins.
     */
    private fun reorderEntries(newEntry: CustomSpEntry): List<CustomSpEntry> {
        return (sortedCustomEntries + newEntry).sortedWith(
            compareBy<CustomSpEntry> { it.priority }
                .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }
        )
    }

    /** Adds a custom entry matched by UiModeType, DpQualifier value and orientation (priority 1). */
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
        // The most specific rule: the UI mode type, the dp threshold and the orientation must all
        // fit.
        val entry = CustomSpEntry(
            uiModeType = uiModeType,
            dpQualifierEntry = DpQualifierEntry(qualifierType, qualifierValue),
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 1,
            inverter = inverter,
            fontScale = fontScale
        )
        // Returns a new instance with the entry merged in and re-sorted. The receiver keeps its
        // old list.
        return PerimeterSp(initialBaseValue, defaultFontScale, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /** Adds a custom entry matched by UiModeType and orientation (priority 2). */
    fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): PerimeterSp {
        // No dpQualifierEntry is set, so resolution checks only the UI mode type and the
        // orientation.
        val entry = CustomSpEntry(
            uiModeType = type,
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 2,
            inverter = inverter,
            fontScale = fontScale
        )
        // The new entry is placed by priority 2, ahead of every qualifier-only and
        // orientation-only entry.
        return PerimeterSp(initialBaseValue, defaultFontScale, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /** Adds a custom entry matched by DpQualifier value and orientation (priority 3). */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): PerimeterSp {
        // No uiModeType is set. The priority-3 branch of the match ignores the UI mode type
        // anyway.
        val entry = CustomSpEntry(
            dpQualifierEntry = DpQualifierEntry(type, value),
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 3,
            inverter = inverter,
            fontScale = fontScale
        )
        // Among priority-3 entries, reorderEntries places a larger value ahead of a smaller one.
        return PerimeterSp(initialBaseValue, defaultFontScale, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /** Adds a custom entry matched by orientation only (priority 4). */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): PerimeterSp {
        // A catch-all rule. With Orientation.DEFAULT it matches any configuration, so it acts as
        // the fallback override before the base value is used.
        val entry = CustomSpEntry(
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 4,
            inverter = inverter,
            fontScale = fontScale
        )
        // Sorted last by priority, so it only applies when no more specific entry matches.
        return PerimeterSp(initialBaseValue, defaultFontScale, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Shared by the three font-scaled TextUnit properties. It reads composition locals, so it must
     * run inside composition.
     */
    @SuppressLint("ConfigurationScreenWidthHeight")
    @Composable
    private fun resolve(qualifier: DpQualifier): TextUnit {
        val currentConfiguration = LocalConfiguration.current
        // Snapshots the current UI mode type once, so the match below and the remember key both
        // use the same value.
        val currentUiModeType = currentUiModeType

        // Orientation values other than landscape or portrait leave both flags false. Entries tied
        // to LANDSCAPE or PORTRAIT then never match, while DEFAULT entries still do.
        val isLandscape = currentConfiguration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = currentConfiguration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        val currentScreenWidthDp = currentConfiguration.screenWidthDp.toFloat()
        val currentScreenHeightDp = currentConfiguration.screenHeightDp.toFloat()

        // Longest side over shortest side, so it never drops below 1. For example, 411 by 891 dp
        // gives 891 / 411 ≈ 2.17. A zero dimension falls back to 1f, which avoids dividing by
        // zero.
        val currentAspectRatio = if (currentScreenWidthDp > 0 && currentScreenHeightDp > 0) {
            maxOf(currentScreenWidthDp, currentScreenHeightDp) / minOf(currentScreenWidthDp, currentScreenHeightDp)
        } else 1f

        // The stamp combines the UI mode ordinal, the configuration, the aspect ratio and the
        // multi-window flag into one key for the remembered match below.
        val entryStamp = scaledEntryRememberStamp(currentUiModeType.ordinal, currentConfiguration, currentAspectRatio, ignoreMultiWindows)

        // 1. Find Matching Entry
        val matchingEntry = remember(entryStamp, sortedCustomEntries) {
            // Scans in sorted order and stops at the first fit. A null result means the base value
            // is used.
            sortedCustomEntries.firstOrNull { entry ->
                val dpQualifierEntry = entry.dpQualifierEntry
                // An entry without a uiModeType accepts every mode.
                val typeMatch = (entry.uiModeType == null || entry.uiModeType == currentUiModeType)
                val orientationMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                // The priority check keeps the four screen variants apart. Only priorities 1 and 3
                // are tested against a dp threshold, and only priorities 1 and 2 against the UI
                // mode type.
                if (dpQualifierEntry != null) {
                    // The threshold is a minimum. For example, SMALL_WIDTH 600 matches a current
                    // value of 720, and also exactly 600, but not 599.
                    val dpMatch = getQualifierValue(dpQualifierEntry.type, currentConfiguration) >= dpQualifierEntry.value.toFloat()
                    (entry.priority == 1 && typeMatch && dpMatch && orientationMatch) ||
                            (entry.priority == 3 && dpMatch && orientationMatch)
                } else {
                    (entry.priority == 2 && typeMatch && orientationMatch) ||
                            (entry.priority == 4 && orientationMatch)
                }
            }
        }

        // 2. Resolve values and fontScale
        val resolvedValue = matchingEntry?.customValue ?: initialBaseValue
        // A matched entry may swap the qualifier the property asked for. Without a match, the
        // property's own qualifier stays.
        val resolvedQualifier = matchingEntry?.finalQualifierResolver ?: qualifier
        // Each entry stores the font-scale flag it was built with, which defaults to the instance
        // setting at the time of its screen call.
        val resolvedFontScale = matchingEntry?.fontScale ?: defaultFontScale
        val resolvedInverter = matchingEntry?.inverter ?: Inverter.DEFAULT

        // The resolved value is scaled with this instance's multi-window, aspect-ratio and
        // sensitivity settings, which apply whether or not an entry matched.
        return resolvedValue.toDynamicPerimeterSp(resolvedQualifier, resolvedFontScale, resolvedInverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Same lookup as resolve, but returns a Float in pixels instead of a TextUnit.
     */
    @SuppressLint("ConfigurationScreenWidthHeight")
    @Composable
    private fun resolvePx(qualifier: DpQualifier): Float {
        val currentConfiguration = LocalConfiguration.current
        val currentUiModeType = currentUiModeType

        val isLandscape = currentConfiguration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = currentConfiguration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        val currentScreenWidthDp = currentConfiguration.screenWidthDp.toFloat()
        val currentScreenHeightDp = currentConfiguration.screenHeightDp.toFloat()

        val currentAspectRatio = if (currentScreenWidthDp > 0 && currentScreenHeightDp > 0) {
            maxOf(currentScreenWidthDp, currentScreenHeightDp) / minOf(currentScreenWidthDp, currentScreenHeightDp)
        } else 1f

        val entryStamp = scaledEntryRememberStamp(currentUiModeType.ordinal, currentConfiguration, currentAspectRatio, ignoreMultiWindows)

        // The cached match is recomputed only when the stamp or the entry list changes.
        val matchingEntry = remember(entryStamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val dpQualifierEntry = entry.dpQualifierEntry
                val typeMatch = (entry.uiModeType == null || entry.uiModeType == currentUiModeType)
                val orientationMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                if (dpQualifierEntry != null) {
                    val dpMatch = getQualifierValue(dpQualifierEntry.type, currentConfiguration) >= dpQualifierEntry.value.toFloat()
                    (entry.priority == 1 && typeMatch && dpMatch && orientationMatch) ||
                            (entry.priority == 3 && dpMatch && orientationMatch)
                } else {
                    (entry.priority == 2 && typeMatch && orientationMatch) ||
                            (entry.priority == 4 && orientationMatch)
                }
            }
        }

        val resolvedValue = matchingEntry?.customValue ?: initialBaseValue
        // The same fallbacks as resolve apply, so pixel and TextUnit results for one property stay
        // in step.
        val resolvedQualifier = matchingEntry?.finalQualifierResolver ?: qualifier
        val resolvedFontScale = matchingEntry?.fontScale ?: defaultFontScale
        val resolvedInverter = matchingEntry?.inverter ?: Inverter.DEFAULT

        // Font scaling follows the matched entry or the default, as in resolve.
        return resolvedValue.toDynamicPerimeterPx(resolvedQualifier, resolvedFontScale, resolvedInverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * The same lookup as resolve, backing the "em" properties.
     */
    @SuppressLint("ConfigurationScreenWidthHeight")
    @Composable
    private fun resolveNoFontScale(qualifier: DpQualifier): TextUnit {
        val currentConfiguration = LocalConfiguration.current
        val currentUiModeType = currentUiModeType

        val isLandscape = currentConfiguration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = currentConfiguration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        val currentScreenWidthDp = currentConfiguration.screenWidthDp.toFloat()
        val currentScreenHeightDp = currentConfiguration.screenHeightDp.toFloat()

        val currentAspectRatio = if (currentScreenWidthDp > 0 && currentScreenHeightDp > 0) {
            maxOf(currentScreenWidthDp, currentScreenHeightDp) / minOf(currentScreenWidthDp, currentScreenHeightDp)
        } else 1f

        val entryStamp = scaledEntryRememberStamp(currentUiModeType.ordinal, currentConfiguration, currentAspectRatio, ignoreMultiWindows)

        // 1. Find Matching Entry
        val matchingEntry = remember(entryStamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val dpQualifierEntry = entry.dpQualifierEntry
                val typeMatch = (entry.uiModeType == null || entry.uiModeType == currentUiModeType)
                val orientationMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                if (dpQualifierEntry != null) {
                    val dpMatch = getQualifierValue(dpQualifierEntry.type, currentConfiguration) >= dpQualifierEntry.value.toFloat()
                    (entry.priority == 1 && typeMatch && dpMatch && orientationMatch) ||
                            (entry.priority == 3 && dpMatch && orientationMatch)
                } else {
                    (entry.priority == 2 && typeMatch && orientationMatch) ||
                            (entry.priority == 4 && orientationMatch)
                }
            }
        }

        // 2. Resolve values and fontScale
        val resolvedValue = matchingEntry?.customValue ?: initialBaseValue
        // Only the value, qualifier and inverter come from the entry. An entry's own fontScale
        // setting is not used on this path.
        val resolvedQualifier = matchingEntry?.finalQualifierResolver ?: qualifier
        // Always false here to ignore fontScale
        val resolvedFontScale = false
        val resolvedInverter = matchingEntry?.inverter ?: Inverter.DEFAULT

        return resolvedValue.toDynamicPerimeterSp(resolvedQualifier, resolvedFontScale, resolvedInverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Pixel version of resolveNoFontScale. It shares the same matching and fallbacks.
     */
    @SuppressLint("ConfigurationScreenWidthHeight")
    @Composable
    private fun resolveNoFontScalePx(qualifier: DpQualifier): Float {
        val currentConfiguration = LocalConfiguration.current
        val currentUiModeType = currentUiModeType

        val isLandscape = currentConfiguration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = currentConfiguration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        val currentScreenWidthDp = currentConfiguration.screenWidthDp.toFloat()
        val currentScreenHeightDp = currentConfiguration.screenHeightDp.toFloat()

        val currentAspectRatio = if (currentScreenWidthDp > 0 && currentScreenHeightDp > 0) {
            maxOf(currentScreenWidthDp, currentScreenHeightDp) / minOf(currentScreenWidthDp, currentScreenHeightDp)
        } else 1f

        val entryStamp = scaledEntryRememberStamp(currentUiModeType.ordinal, currentConfiguration, currentAspectRatio, ignoreMultiWindows)

        // 1. Find Matching Entry
        val matchingEntry = remember(entryStamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val dpQualifierEntry = entry.dpQualifierEntry
                val typeMatch = (entry.uiModeType == null || entry.uiModeType == currentUiModeType)
                val orientationMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                if (dpQualifierEntry != null) {
                    val dpMatch = getQualifierValue(dpQualifierEntry.type, currentConfiguration) >= dpQualifierEntry.value.toFloat()
                    (entry.priority == 1 && typeMatch && dpMatch && orientationMatch) ||
                            (entry.priority == 3 && dpMatch && orientationMatch)
                } else {
                    (entry.priority == 2 && typeMatch && orientationMatch) ||
                            (entry.priority == 4 && orientationMatch)
                }
            }
        }

        // 2. Resolve values and fontScale
        val resolvedValue = matchingEntry?.customValue ?: initialBaseValue
        val resolvedQualifier = matchingEntry?.finalQualifierResolver ?: qualifier
        // Always false here to ignore fontScale
        val resolvedFontScale = false
        val resolvedInverter = matchingEntry?.inverter ?: Inverter.DEFAULT

        // Passes false for font scale, so the pixel result depends on the screen only.
        return resolvedValue.toDynamicPerimeterPx(resolvedQualifier, resolvedFontScale, resolvedInverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    // Standard resolvers
    @get:JvmName("getPrssp")
    val prssp: TextUnit
        /**
         * Each getter runs the whole lookup on every read during composition. Only the matching
         * step is cached, by remember.
         */
        @Composable get() = resolve(DpQualifier.SMALL_WIDTH)

    @get:JvmName("getPrhsp")
    val prhsp: TextUnit
        /**
         * Base scaling follows the height qualifier, unless a matched entry supplies another one.
         */
        @Composable get() = resolve(DpQualifier.HEIGHT)

    @get:JvmName("getPrwsp")
    val prwsp: TextUnit
        /**
         * Base scaling follows the width qualifier, unless a matched entry supplies another one.
         */
        @Composable get() = resolve(DpQualifier.WIDTH)

    // No-FontScale explicit resolvers
    @get:JvmName("getPrsem")
    val prsem: TextUnit
        /**
         * The same lookup as prssp, but the result ignores font scale.
         */
        @Composable get() = resolveNoFontScale(DpQualifier.SMALL_WIDTH)

    @get:JvmName("getPrhem")
    val prhem: TextUnit
        /**
         * The height-based counterpart of prsem.
         */
        @Composable get() = resolveNoFontScale(DpQualifier.HEIGHT)

    @get:JvmName("getPrwem")
    val prwem: TextUnit
        /**
         * The width-based counterpart of prsem.
         */
        @Composable get() = resolveNoFontScale(DpQualifier.WIDTH)

    // Pixel Resolvers
    @get:JvmName("getPrsspPx")
    val prsspPx: Float
        /**
         * The same resolution as prssp, returned as pixels.
         */
        @Composable get() = resolvePx(DpQualifier.SMALL_WIDTH)

    @get:JvmName("getPrhspPx")
    val prhspPx: Float
        /**
         * The same resolution as prhsp, returned as pixels.
         */
        @Composable get() = resolvePx(DpQualifier.HEIGHT)

    @get:JvmName("getPrwspPx")
    val prwspPx: Float
        /**
         * The same resolution as prwsp, returned as pixels.
         */
        @Composable get() = resolvePx(DpQualifier.WIDTH)

    @get:JvmName("getPrsemPx")
    val prsemPx: Float
        /**
         * Pixels with font scale disabled, based on smallest width.
         */
        @Composable get() = resolveNoFontScalePx(DpQualifier.SMALL_WIDTH)

    @get:JvmName("getPrhemPx")
    val prhemPx: Float
        /**
         * Pixels with font scale disabled, based on height.
         */
        @Composable get() = resolveNoFontScalePx(DpQualifier.HEIGHT)

    @get:JvmName("getPrwemPx")
    val prwemPx: Float
        /**
         * Pixels with font scale disabled, based on width.
         */
        @Composable get() = resolveNoFontScalePx(DpQualifier.WIDTH)
}
