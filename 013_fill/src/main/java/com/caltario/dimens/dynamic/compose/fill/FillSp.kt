/*
 * Builds immutable, configurable dynamic text sizes for Compose from a base value plus optional
 * per-screen overrides. Each builder call returns a fresh FillSp that carries every setting
 * forward. The screen variants add a priority-tagged override to a list kept sorted by priority,
 * then by descending qualifier threshold. When a property is read during composition, the matching
 * resolve method reads the current configuration and picks the first override whose conditions the
 * screen meets. It remembers that pick under a stamp of the configuration and passes the chosen
 * value and options to toDynamicFillSp or toDynamicFillPx.
 */
package com.caltario.dimens.dynamic.compose.fill

import android.annotation.SuppressLint
import android.content.res.Configuration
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
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.scaledEntryRememberStamp

/**
 * A builder to configure and provide custom dynamic SP dimensions based on screen properties.
 */
@Stable
class FillSp private constructor(
    private val initialBaseValue: Number,
    private val defaultFontScale: Boolean = true,
    private val sortedCustomEntries: List<CustomSpEntry> = emptyList(),
    private val ignoreMultiWindows: Boolean = false,
    private val applyAspectRatio: Boolean = false,
    private val customSensitivityK: Float? = null,
) {
    /**
     * Public entry point that sets only the base value: font scaling starts on, the override list
     * starts empty, and the multi-window and aspect-ratio options start off. With no overrides,
     * every property resolves initialBaseValue against its own qualifier.
     */
    constructor(initialBaseValue: Number) : this(
        initialBaseValue = initialBaseValue,
        defaultFontScale = true,
        sortedCustomEntries = emptyList(),
        ignoreMultiWindows = false,
        applyAspectRatio = false,
        customSensitivityK = null,
    )

    /**
     * Copies every other setting unchanged. The flag is forwarded both into the remember stamp and
     * as forceNoMultiWindow to the conversion call.
     */
    fun ignoreMultiWindows(ignore: Boolean = true): FillSp = FillSp(
        initialBaseValue = this.initialBaseValue,
        defaultFontScale = this.defaultFontScale,
        sortedCustomEntries = this.sortedCustomEntries,
        ignoreMultiWindows = ignore,
        applyAspectRatio = this.applyAspectRatio,
        customSensitivityK = this.customSensitivityK,
    )

    /**
     * Both settings are replaced together, and sensitivityK overwrites any earlier value even when
     * left null. So calling aspectRatio(false) after aspectRatio(true, 1.5f) also drops the 1.5f.
     * The ratio computed in the resolve methods feeds only the remember stamp; this flag is what
     * reaches the conversion as derivePivotFromAspectRatio.
     */
    fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null): FillSp = FillSp(
        initialBaseValue = this.initialBaseValue,
        defaultFontScale = this.defaultFontScale,
        sortedCustomEntries = this.sortedCustomEntries,
        ignoreMultiWindows = this.ignoreMultiWindows,
        applyAspectRatio = enable,
        customSensitivityK = sensitivityK,
    )

    /**
     * 重新排序条目，确保返回一个新的 List 实例，以触发 remember 的缓存更新
     */
    private fun reorderEntries(newEntry: CustomSpEntry): List<CustomSpEntry> {
        // Lower priority numbers come first; within one priority, larger qualifier values come
        // first, and entries without a qualifier count as 0. Resolution takes the first match and
        // qualifiers match on greater-or-equal, so the largest threshold the screen reaches is
        // tried first. For example, with priority-3 entries for 360 and 600, a screen value of 700
        // picks 600 and a value of 400 picks 360. sortedWith is stable, so entries with equal
        // priority and value keep insertion order and the earlier one wins.
        return (sortedCustomEntries + newEntry).sortedWith(
            compareBy<CustomSpEntry> { it.priority }
                .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }
        )
    }

    /**
     * Adds an override that needs both the UI mode and the qualifier threshold (priority 1), so it
     * is tried before every other kind. fontScale defaults to the builder's setting, which stays
     * true because no shown path changes it.
     */
    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale,
    ) = FillSp(
        initialBaseValue = this.initialBaseValue,
        defaultFontScale = this.defaultFontScale,
        sortedCustomEntries = reorderEntries(CustomSpEntry(
            uiModeType = uiModeType,
            dpQualifierEntry = DpQualifierEntry(qualifierType, qualifierValue),
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 1,
            inverter = inverter,
            fontScale = fontScale
        )),
        ignoreMultiWindows = this.ignoreMultiWindows,
        applyAspectRatio = this.applyAspectRatio,
        customSensitivityK = this.customSensitivityK,
    )

    /**
     * Adds a UI-mode-only override (priority 2). It has no qualifier, so it sorts as value 0 and
     * is tried after all combined mode-and-qualifier entries.
     */
    fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ) = FillSp(
        initialBaseValue = this.initialBaseValue,
        defaultFontScale = this.defaultFontScale,
        sortedCustomEntries = reorderEntries(CustomSpEntry(
            uiModeType = type,
            dpQualifierEntry = null,
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 2,
            inverter = inverter,
            fontScale = fontScale
        )),
        ignoreMultiWindows = this.ignoreMultiWindows,
        applyAspectRatio = this.applyAspectRatio,
        customSensitivityK = this.customSensitivityK,
    )

    /**
     * Adds a qualifier-only override (priority 3) that ignores UI mode. Here value is an Int,
     * unlike the Number taken by the combined variant.
     */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ) = FillSp(
        initialBaseValue = this.initialBaseValue,
        defaultFontScale = this.defaultFontScale,
        sortedCustomEntries = reorderEntries(CustomSpEntry(
            uiModeType = null,
            dpQualifierEntry = DpQualifierEntry(type, value),
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 3,
            inverter = inverter,
            fontScale = fontScale
        )),
        ignoreMultiWindows = this.ignoreMultiWindows,
        applyAspectRatio = this.applyAspectRatio,
        customSensitivityK = this.customSensitivityK,
    )

    /**
     * Adds an orientation-only override (priority 4), the last kind tried. With
     * Orientation.DEFAULT, or any orientation other than LANDSCAPE or PORTRAIT, it matches every
     * screen, so it acts as a catch-all that stops the fallback to initialBaseValue.
     */
    fun screen(
        orientation: Orientation,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale,
    ) = FillSp(
        initialBaseValue = this.initialBaseValue,
        defaultFontScale = this.defaultFontScale,
        sortedCustomEntries = reorderEntries(CustomSpEntry(
            uiModeType = null,
            dpQualifierEntry = null,
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 4,
            inverter = inverter,
            fontScale = fontScale
        )),
        ignoreMultiWindows = this.ignoreMultiWindows,
        applyAspectRatio = this.applyAspectRatio,
        customSensitivityK = this.customSensitivityK,
    )

    /**
     * Resolves the font-scaled TextUnit behind flssp, flhsp and flwsp. The three other resolve
     * methods repeat the same matching and differ only in return type or by forcing font scaling
     * off.
     */
    @SuppressLint("ConfigurationScreenWidthHeight")
    @Composable
    private fun resolve(qualifier: DpQualifier): TextUnit {
        // Configuration and UI mode are read here in composition, so a configuration change
        // recomposes readers and re-runs the match.
        val configuration = LocalConfiguration.current
        val currentUiModeType = getCurrentUiModeType()
        // Both flags are false when the orientation is neither landscape nor portrait. On such a
        // configuration, entries set to LANDSCAPE or PORTRAIT never match.
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        val currentScreenWidthDp = configuration.screenWidthDp.toFloat()
        val currentScreenHeightDp = configuration.screenHeightDp.toFloat()
        // Ratio of the long side to the short side, independent of orientation: 411 by 891 dp
        // gives 891 / 411 ≈ 2.17 either way round. A zero or negative dimension falls back to 1 to
        // avoid dividing by zero.
        val aspectRatio = if (currentScreenWidthDp > 0f && currentScreenHeightDp > 0f) {
            maxOf(currentScreenWidthDp, currentScreenHeightDp) / minOf(currentScreenWidthDp, currentScreenHeightDp)
        } else {
            1f
        }

        // The stamp combines the UI mode ordinal, the configuration, the aspect ratio and the
        // multi-window flag into one key for the cached match below.
        val entryStamp = scaledEntryRememberStamp(
            currentUiModeType.ordinal,
            configuration,
            aspectRatio,
            ignoreMultiWindows
        )

        // The match is recomputed only when the stamp or the override list key changes, so a
        // builder with different overrides gets a fresh selection.
        val entry = remember(entryStamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val qualifierEntry = entry.dpQualifierEntry
                // An entry with no UI mode matches any mode.
                val uiModeMatch = entry.uiModeType == null || entry.uiModeType == currentUiModeType

                val orientationMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                // The priority tag, not just which fields are set, decides what must hold. With a
                // qualifier, priority 1 also needs the UI mode, while priority 3 ignores it.
                // Without one, priority 2 needs the UI mode and priority 4 needs only orientation.
                if (qualifierEntry != null) {
                    // The screen's value for the entry's qualifier type must be at least the
                    // threshold: a threshold of 600 matches 600 and above but not 599.
                    val qualifierMatch = getQualifierValue(qualifierEntry.type, configuration) >= qualifierEntry.value.toFloat()

                    (entry.priority == 1 && uiModeMatch && qualifierMatch && orientationMatch) ||
                            (entry.priority == 3 && qualifierMatch && orientationMatch)
                } else {
                    (entry.priority == 2 && uiModeMatch && orientationMatch) ||
                            (entry.priority == 4 && orientationMatch)
                }
            }
        }

        // With no match, the code uses the base value, the qualifier passed in by the property,
        // the builder's font-scale setting and Inverter.DEFAULT. A match's finalQualifierResolver,
        // when set, replaces the property's own qualifier, so flhsp may resolve against a
        // different qualifier.
        val valueToUse = entry?.customValue ?: initialBaseValue
        val finalQualifier = entry?.finalQualifierResolver ?: qualifier
        val finalFontScale = entry?.fontScale ?: defaultFontScale
        val inverter = entry?.inverter ?: Inverter.DEFAULT

        // ignoreMultiWindows, applyAspectRatio and customSensitivityK come from the builder, never
        // from an entry, so every override shares them.
        return valueToUse.toDynamicFillSp(
            qualifier = finalQualifier,
            applyFontScale = finalFontScale,
            inverter = inverter,
            forceNoMultiWindow = ignoreMultiWindows,
            derivePivotFromAspectRatio = applyAspectRatio,
            sensitivityKOverride = customSensitivityK,
        )
    }

    /**
     * Same selection as resolve, but returns a pixel Float from toDynamicFillPx for the flsspPx,
     * flhspPx and flwspPx properties.
     */
    @SuppressLint("ConfigurationScreenWidthHeight")
    @Composable
    private fun resolvePx(qualifier: DpQualifier): Float {
        val configuration = LocalConfiguration.current
        val currentUiModeType = getCurrentUiModeType()
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        val currentScreenWidthDp = configuration.screenWidthDp.toFloat()
        val currentScreenHeightDp = configuration.screenHeightDp.toFloat()
        val aspectRatio = if (currentScreenWidthDp > 0f && currentScreenHeightDp > 0f) {
            maxOf(currentScreenWidthDp, currentScreenHeightDp) / minOf(currentScreenWidthDp, currentScreenHeightDp)
        } else {
            1f
        }

        val entryStamp = scaledEntryRememberStamp(
            currentUiModeType.ordinal,
            configuration,
            aspectRatio,
            ignoreMultiWindows
        )

        // Matching rules are duplicated from resolve; any change to them must be made in all four
        // resolve methods to keep the properties consistent.
        val entry = remember(entryStamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val qualifierEntry = entry.dpQualifierEntry
                val uiModeMatch = entry.uiModeType == null || entry.uiModeType == currentUiModeType

                val orientationMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                if (qualifierEntry != null) {
                    val qualifierMatch = getQualifierValue(qualifierEntry.type, configuration) >= qualifierEntry.value.toFloat()

                    (entry.priority == 1 && uiModeMatch && qualifierMatch && orientationMatch) ||
                            (entry.priority == 3 && qualifierMatch && orientationMatch)
                } else {
                    (entry.priority == 2 && uiModeMatch && orientationMatch) ||
                            (entry.priority == 4 && orientationMatch)
                }
            }
        }

        // Fallbacks are the same as in resolve, and a matched entry's own fontScale still applies
        // here.
        val valueToUse = entry?.customValue ?: initialBaseValue
        val finalQualifier = entry?.finalQualifierResolver ?: qualifier
        val finalFontScale = entry?.fontScale ?: defaultFontScale
        val inverter = entry?.inverter ?: Inverter.DEFAULT

        return valueToUse.toDynamicFillPx(
            qualifier = finalQualifier,
            applyFontScale = finalFontScale,
            inverter = inverter,
            forceNoMultiWindow = ignoreMultiWindows,
            derivePivotFromAspectRatio = applyAspectRatio,
            sensitivityKOverride = customSensitivityK,
        )
    }

    /**
     * Same selection as resolve, but font scaling is always off, so both an entry's fontScale and
     * the builder's default are ignored. It serves flsem, flhem and flwem.
     */
    @SuppressLint("ConfigurationScreenWidthHeight")
    @Composable
    private fun resolveNoFontScale(qualifier: DpQualifier): TextUnit {
        val configuration = LocalConfiguration.current
        val currentUiModeType = getCurrentUiModeType()
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        val currentScreenWidthDp = configuration.screenWidthDp.toFloat()
        val currentScreenHeightDp = configuration.screenHeightDp.toFloat()
        val aspectRatio = if (currentScreenWidthDp > 0f && currentScreenHeightDp > 0f) {
            maxOf(currentScreenWidthDp, currentScreenHeightDp) / minOf(currentScreenWidthDp, currentScreenHeightDp)
        } else {
            1f
        }

        val entryStamp = scaledEntryRememberStamp(
            currentUiModeType.ordinal,
            configuration,
            aspectRatio,
            ignoreMultiWindows
        )

        val entry = remember(entryStamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val qualifierEntry = entry.dpQualifierEntry
                val uiModeMatch = entry.uiModeType == null || entry.uiModeType == currentUiModeType

                val orientationMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                if (qualifierEntry != null) {
                    val qualifierMatch = getQualifierValue(qualifierEntry.type, configuration) >= qualifierEntry.value.toFloat()

                    (entry.priority == 1 && uiModeMatch && qualifierMatch && orientationMatch) ||
                            (entry.priority == 3 && qualifierMatch && orientationMatch)
                } else {
                    (entry.priority == 2 && uiModeMatch && orientationMatch) ||
                            (entry.priority == 4 && orientationMatch)
                }
            }
        }

        // No font-scale value is read here, because applyFontScale is fixed to false below.
        val valueToUse = entry?.customValue ?: initialBaseValue
        val finalQualifier = entry?.finalQualifierResolver ?: qualifier
        val inverter = entry?.inverter ?: Inverter.DEFAULT

        return valueToUse.toDynamicFillSp(
            qualifier = finalQualifier,
            applyFontScale = false,
            inverter = inverter,
            forceNoMultiWindow = ignoreMultiWindows,
            derivePivotFromAspectRatio = applyAspectRatio,
            sensitivityKOverride = customSensitivityK,
        )
    }

    /**
     * Pixel counterpart of resolveNoFontScale, with font scaling forced off. It serves flsemPx,
     * flhemPx and flwemPx.
     */
    @SuppressLint("ConfigurationScreenWidthHeight")
    @Composable
    private fun resolveNoFontScalePx(qualifier: DpQualifier): Float {
        val configuration = LocalConfiguration.current
        val currentUiModeType = getCurrentUiModeType()
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        val currentScreenWidthDp = configuration.screenWidthDp.toFloat()
        val currentScreenHeightDp = configuration.screenHeightDp.toFloat()
        val aspectRatio = if (currentScreenWidthDp > 0f && currentScreenHeightDp > 0f) {
            maxOf(currentScreenWidthDp, currentScreenHeightDp) / minOf(currentScreenWidthDp, currentScreenHeightDp)
        } else {
            1f
        }

        val entryStamp = scaledEntryRememberStamp(
            currentUiModeType.ordinal,
            configuration,
            aspectRatio,
            ignoreMultiWindows
        )

        val entry = remember(entryStamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val qualifierEntry = entry.dpQualifierEntry
                val uiModeMatch = entry.uiModeType == null || entry.uiModeType == currentUiModeType

                val orientationMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                if (qualifierEntry != null) {
                    val qualifierMatch = getQualifierValue(qualifierEntry.type, configuration) >= qualifierEntry.value.toFloat()

                    (entry.priority == 1 && uiModeMatch && qualifierMatch && orientationMatch) ||
                            (entry.priority == 3 && qualifierMatch && orientationMatch)
                } else {
                    (entry.priority == 2 && uiModeMatch && orientationMatch) ||
                            (entry.priority == 4 && orientationMatch)
                }
            }
        }

        val valueToUse = entry?.customValue ?: initialBaseValue
        val finalQualifier = entry?.finalQualifierResolver ?: qualifier
        val inverter = entry?.inverter ?: Inverter.DEFAULT

        // Only the conversion differs from resolvePx: applyFontScale is passed as false whatever
        // the matched entry says.
        return valueToUse.toDynamicFillPx(
            qualifier = finalQualifier,
            applyFontScale = false,
            inverter = inverter,
            forceNoMultiWindow = ignoreMultiWindows,
            derivePivotFromAspectRatio = applyAspectRatio,
            sensitivityKOverride = customSensitivityK,
        )
    }

    /**
     * Font-scaled sizes resolved against DpQualifier.SMALL_WIDTH, HEIGHT and WIDTH respectively,
     * with JvmName fixing the getter names seen from Java. Each read is a composable call, so
     * these cannot be read outside composition.
     */
    @get:JvmName("getFlssp")
    val flssp: TextUnit @Composable get() = resolve(DpQualifier.SMALL_WIDTH)
    @get:JvmName("getFlhsp")
    val flhsp: TextUnit @Composable get() = resolve(DpQualifier.HEIGHT)
    @get:JvmName("getFlwsp")
    val flwsp: TextUnit @Composable get() = resolve(DpQualifier.WIDTH)

    /**
     * The same three qualifiers with font scaling forced off.
     */
    @get:JvmName("getFlsem")
    val flsem: TextUnit @Composable get() = resolveNoFontScale(DpQualifier.SMALL_WIDTH)
    @get:JvmName("getFlhem")
    val flhem: TextUnit @Composable get() = resolveNoFontScale(DpQualifier.HEIGHT)
    @get:JvmName("getFlwem")
    val flwem: TextUnit @Composable get() = resolveNoFontScale(DpQualifier.WIDTH)

    /**
     * Pixel Float versions of the three font-scaled sizes.
     */
    @get:JvmName("getFlsspPx")
    val flsspPx: Float @Composable get() = resolvePx(DpQualifier.SMALL_WIDTH)
    @get:JvmName("getFlhspPx")
    val flhspPx: Float @Composable get() = resolvePx(DpQualifier.HEIGHT)
    @get:JvmName("getFlwspPx")
    val flwspPx: Float @Composable get() = resolvePx(DpQualifier.WIDTH)

    /**
     * Pixel Float versions with font scaling forced off.
     */
    @get:JvmName("getFlsemPx")
    val flsemPx: Float @Composable get() = resolveNoFontScalePx(DpQualifier.SMALL_WIDTH)
    @get:JvmName("getFlhemPx")
    val flhemPx: Float @Composable get() = resolveNoFontScalePx(DpQualifier.HEIGHT)
    @get:JvmName("getFlwemPx")
    val flwemPx: Float @Composable get() = resolveNoFontScalePx(DpQualifier.WIDTH)
}
