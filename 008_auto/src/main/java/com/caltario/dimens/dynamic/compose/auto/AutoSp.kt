package com.caltario.dimens.dynamic.compose.auto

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
 * Auto-starting extension API for Sp, providing chain calls and lazy loading support.
 *
 * This class allows to fluently set custom values to use when the screen size matches certain conditions.
 *
 * ### Best Matching Logic
 * The framework selects the first match from a sorted list:
 * 1. **Primary Match**: UI Mode + DpQualifier + Orientation. Matches from most specific (highest value) to least specific.
 * 2. **Fallback Match (UI Mode)**: UI Mode + Orientation.
 * 3. **Fallback Match (Dp)**: DpQualifier + Orientation. Matches from most specific (highest value) to least specific.
 * 4. **Fallback Match (Orientation)**: Only Orientation.
 * 5. **Default**: Use initialBaseValue.
 */
class AutoSp(
    val initialBaseValue: Number,
    val defaultFontScale: Boolean,
    val sortedCustomEntries: List<CustomSpEntry>,
    val ignoreMultiWindows: Boolean,
    val applyAspectRatio: Boolean,
    val customSensitivityK: Float?
) {
    
    /**
     * Constructor to create an AutoSp instance.
     */
    constructor(
        initialBaseValue: Number
    ) : this(
        initialBaseValue = initialBaseValue,
        defaultFontScale = true,
        emptyList(),
        ignoreMultiWindows = false,
        applyAspectRatio = false,
        customSensitivityK = null
    )

    /**
     * Builders never mutate. Each returns a new AutoSp carrying the other settings, so an instance
     * can be reused as a base for several variants.
     */
    fun ignoreMultiWindows(ignore: Boolean = true): AutoSp {
        return AutoSp(
            initialBaseValue,
            defaultFontScale,
            sortedCustomEntries,
            ignoreMultiWindows = ignore,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * This also replaces customSensitivityK. Calling aspectRatio(enable) without sensitivityK
     * resets a K set earlier to null.
     */
    fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null): AutoSp {
        return AutoSp(
            initialBaseValue,
            defaultFontScale,
            sortedCustomEntries,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = enable,
            customSensitivityK = sensitivityK
        )
    }

    /**
     * Configures custom values to be used when the screen size is larger or equal to the test qualifier size.
     *
     * @param uiModeType The UI mode type.
     * @param qualifierType The DpQualifier type to test.
     * @param qualifierValue The value for the DpQualifier.
     * @param customValue The value to be used when the test condition is met.
     * @param finalQualifierResolver The DpQualifier used for unit conversion (e.g., WIDTH, HEIGHT, SMALL_WIDTH).
     *
     * @param orientation The orientation condition to apply (LANDSCAPE, PORTRAIT). Defaults to DEFAULT (no specific orientation).
     * @param inverter The inversion policy for the test qualifier. Defaults to DEFAULT.
     * @param fontScale Whether to scale by fontScale (for Sp). Default is defaultFontScale.
     */
    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = this.defaultFontScale,
    ): AutoSp {
        // Priority 1 is the most specific rule. It matches only when UI mode, qualifier and
        // orientation all hold.
        val newEntry =
            CustomSpEntry(
                uiModeType,
                DpQualifierEntry(qualifierType, qualifierValue),
                orientation,
                customValue,
                finalQualifierResolver,
                1,
                inverter = inverter,
                fontScale
            )
        // Entries are kept sorted by priority ascending (1 is UI mode plus qualifier, 4 is
        // orientation only), then by qualifier value descending, so the firstOrNull in the resolve
        // methods returns the most specific match. Entries without a qualifier sort as 0f.
        // sortedWith is stable, so among equal keys the entry added first stays first and wins,
        // and re-adding the same condition never replaces an earlier value. For example,
        // priority-1 entries at 600 and 840 are ordered 840, 600.
        val newList = (sortedCustomEntries + newEntry).sortedWith(compareBy<CustomSpEntry> { it.priority }
            .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f })
        return AutoSp(
            initialBaseValue,
            defaultFontScale,
            newList,
            ignoreMultiWindows,
            applyAspectRatio,
            customSensitivityK
        )
    }

    /**
     * Configures a custom value for a specific UI mode and optional orientation.
     * @param fontScale Whether to scale by fontScale (for Sp). Default is this.defaultFontScale.
     */
    fun screen(
        uiModeType: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = this.defaultFontScale
    ): AutoSp {
        // Priority 2 has no qualifier, so it sorts as 0f and entries of this kind keep the order
        // they were added in.
        val newEntry = CustomSpEntry(uiModeType, null, orientation, customValue, finalQualifierResolver, 2, inverter = inverter, fontScale)
        val newList = (sortedCustomEntries + newEntry).sortedWith(compareBy<CustomSpEntry> { it.priority }
            .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f })
        return AutoSp(
            initialBaseValue,
            defaultFontScale,
            newList,
            ignoreMultiWindows,
            applyAspectRatio,
            customSensitivityK
        )
    }

    /**
     * Configures a custom value for a specific DpQualifier requirement and optional orientation.
     * @param fontScale Whether to scale by fontScale (for Sp). Default is this.defaultFontScale.
     */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = this.defaultFontScale
    ): AutoSp {
        // Priority 3 ignores the UI mode. It is tried only after every priority 1 and 2 entry has
        // failed.
        val newEntry = CustomSpEntry(null, DpQualifierEntry(type, value), orientation, customValue, finalQualifierResolver, 3, inverter = inverter, fontScale)
        val newList = (sortedCustomEntries + newEntry).sortedWith(compareBy<CustomSpEntry> { it.priority }
            .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f })
        return AutoSp(
            initialBaseValue,
            defaultFontScale,
            newList,
            ignoreMultiWindows,
            applyAspectRatio,
            customSensitivityK
        )
    }

    /**
     * Configures a custom value based only on orientation.
     * @param fontScale Whether to scale by fontScale (for Sp). Default is this.defaultFontScale.
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = this.defaultFontScale
    ): AutoSp {
        // Priority 4 ignores UI mode and qualifier. With DEFAULT orientation it matches any
        // configuration, acting as a catch-all ahead of initialBaseValue, and later entries of the
        // same kind never win over it.
        val newEntry = CustomSpEntry(null, null, orientation, customValue, finalQualifierResolver, 4, inverter = inverter, fontScale)
        val newList = (sortedCustomEntries + newEntry).sortedWith(compareBy<CustomSpEntry> { it.priority }
            .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f })
        return AutoSp(
            initialBaseValue,
            defaultFontScale,
            newList,
            ignoreMultiWindows,
            applyAspectRatio,
            customSensitivityK
        )
    }
    /**
     * Resolves to an Sp based on the configured rules and current screen dimensions.
     * Handles multi-window mode fallback, aspect ratio, inversion, and sensitivity.
     */
    @Composable
    fun resolve(qualifier: DpQualifier): TextUnit {
        val configuration = LocalConfiguration.current
        val uiModeType = currentUiModeType

        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        
        val screenHeight = configuration.screenHeightDp.toFloat()
        val screenWidth = configuration.screenWidthDp.toFloat()
        // This is the longer side divided by the shorter, so it is at least 1 and the same in both
        // orientations: 400x800dp gives 2.0. When either size is 0 it falls back to 1f rather than
        // dividing by zero or yielding infinity.
        val currentAspectRatio = if (screenWidth > 0 && screenHeight > 0) {
            max(screenWidth, screenHeight) / min(screenWidth, screenHeight)
        } else 1f

        // ignoreMultiWindows is passed into the stamp because ignoreMultiWindows and aspectRatio
        // keep the same list reference. Without it, those changes would not reach the cached
        // match.
        val stamp = scaledEntryRememberStamp(
            uiModeType.ordinal,
            configuration,
            aspectRatio = currentAspectRatio,
            ignoreMultiWindows = ignoreMultiWindows
        )

        // The match is cached per stamp and entry list and is recomputed only when one of them
        // changes. The predicate also reads the orientation, screen sizes and UI mode captured
        // above, so the stamp has to change whenever any of those do, or a stale entry is kept.
        // Each screen call builds a new list, so a changed rule set always recomputes.
        val matchedEntry = remember(stamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val dpq = entry.dpQualifierEntry
                val matchesUiMode = entry.uiModeType == null || entry.uiModeType == uiModeType
                // DEFAULT, and any orientation value other than LANDSCAPE or PORTRAIT, matches
                // every configuration. LANDSCAPE and PORTRAIT entries both fail when the
                // configuration reports neither, for example ORIENTATION_UNDEFINED.
                val matchesOrientation = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                if (dpq != null) {
                    // A qualifier entry matches when the screen's value is at least the threshold.
                    // With the descending sort, the first hit is the largest threshold not above
                    // the screen. With entries at 840 and 600 on a 700dp screen, 840 fails and 600
                    // is used.
                    val matchesQualifier = getQualifierValue(dpq.type, configuration) >= dpq.value.toFloat()
                    // The priority alone decides which conditions are checked. A qualifier entry
                    // carrying priority 2 or 4 would never match. These literals must stay in step
                    // with the ones set in the screen overloads.
                    when (entry.priority) {
                        1 -> matchesUiMode && matchesQualifier && matchesOrientation
                        3 -> matchesQualifier && matchesOrientation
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

        // With an empty list or no matching entry, initialBaseValue and the caller's qualifier are
        // used, with the DEFAULT inverter.
        val finalValue = matchedEntry?.customValue ?: initialBaseValue
        // An entry's resolver overrides the caller's qualifier, so assp can end up converted by
        // HEIGHT or WIDTH.
        val finalQualifier = matchedEntry?.finalQualifierResolver ?: qualifier
        // The matched entry's fontScale wins. Unless it was passed explicitly, it was fixed to the
        // defaultFontScale of the builder the entry was added on.
        val useFontScale = matchedEntry?.fontScale ?: defaultFontScale
        val inverter: Inverter = matchedEntry?.inverter ?: Inverter.DEFAULT

        return finalValue.toDynamicAutoSp(
            dpQualifier = finalQualifier,
            enableFontScale = useFontScale,
            inverter = inverter,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * Uses the same matching as resolve but converts to a pixel Float via toDynamicAutoPx,
     * honouring the entry's fontScale.
     */
    @Composable
    fun resolvePx(qualifier: DpQualifier): Float {
        val configuration = LocalConfiguration.current
        // This shadows the top-level currentUiModeType, so it is read once and the same value
        // feeds both the stamp and the predicate.
        val currentUiModeType = currentUiModeType
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val screenHeight = configuration.screenHeightDp.toFloat()
        val screenWidth = configuration.screenWidthDp.toFloat()
        val currentAspectRatio = if (screenWidth > 0 && screenHeight > 0) {
            max(screenWidth, screenHeight) / min(screenWidth, screenHeight)
        } else 1f

        val stamp = scaledEntryRememberStamp(
            currentUiModeType.ordinal,
            configuration,
            aspectRatio = currentAspectRatio,
            ignoreMultiWindows = ignoreMultiWindows
        )

        val matchedEntry = remember(stamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val dpq = entry.dpQualifierEntry
                val matchesUiMode = entry.uiModeType == null || entry.uiModeType == currentUiModeType
                val matchesOrientation = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                if (dpq != null) {
                    val matchesQualifier = getQualifierValue(dpq.type, configuration) >= dpq.value.toFloat()
                    when (entry.priority) {
                        1 -> matchesUiMode && matchesQualifier && matchesOrientation
                        3 -> matchesQualifier && matchesOrientation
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

        val finalValue = matchedEntry?.customValue ?: initialBaseValue
        val finalQualifier = matchedEntry?.finalQualifierResolver ?: qualifier
        val useFontScale = matchedEntry?.fontScale ?: defaultFontScale
        val inverter: Inverter = matchedEntry?.inverter ?: Inverter.DEFAULT

        return finalValue.toDynamicAutoPx(
            dpQualifier = finalQualifier,
            enableFontScale = useFontScale,
            inverter = inverter,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }
    
    // ==================== Sp-specific methods (with FontScale) ====================
    
    /**
     * Resolves based on smallest width.
     * Supports aspect ratio scaling and dynamic custom rules.
     */
    @get:Composable
    val assp: TextUnit
        get() = resolve(DpQualifier.SMALL_WIDTH)
    
    /**
     * Resolves based on current height.
     * Supports aspect ratio scaling and dynamic custom rules.
     */
    @get:Composable
    val ahsp: TextUnit
        get() = resolve(DpQualifier.HEIGHT)
    
    /**
     * Resolves based on screen width.
     * Supports aspect ratio scaling and dynamic custom rules.
     */
    @get:Composable
    val awsp: TextUnit
        get() = resolve(DpQualifier.WIDTH)
    
    // ==================== Sp - Pure Em Strategy (no font scaling) ====================
    
    /**
     * Logic same as assp but ignores the system font size scaling (Pure Em Strategy).
     */
    @get:Composable
    val asem: TextUnit
        get() = resolveNoFontScale(DpQualifier.SMALL_WIDTH)
    
    /**
     * Logic same as ahsp but ignores the system font size scaling (Pure Em Strategy).
     */
    @get:Composable
    val ahem: TextUnit
        get() = resolveNoFontScale(DpQualifier.HEIGHT)
    
    /**
     * Logic same as awsp but ignores the system font size scaling (Pure Em Strategy).
     */
    @get:Composable
    val awem: TextUnit
        get() = resolveNoFontScale(DpQualifier.WIDTH)
    
    /**
     *  Resolves as Pixel value based on smallest width.
     */
    @get:Composable
    val asspPx: Float
        get() = resolvePx(DpQualifier.SMALL_WIDTH)

    /**
     *  Resolves as Pixel value based on current height.
     */
    @get:Composable
    val ahspPx: Float
        get() = resolvePx(DpQualifier.HEIGHT)

    /**
     *  Resolves as Pixel value based on screen width.
     */
    @get:Composable
    val awspPx: Float
        get() = resolvePx(DpQualifier.WIDTH)
    
    /**
     * Logic same as asspPx but ignores the system font size scaling (Pure Em Strategy).
     */
    @get:Composable
    val asemPx: Float
        get() = resolveNoFontScalePx(DpQualifier.SMALL_WIDTH)

    /**
     * Logic same as ahspPx but ignores the system font size scaling (Pure Em Strategy).
     */
    @get:Composable
    val ahemPx: Float
        get() = resolveNoFontScalePx(DpQualifier.HEIGHT)

    /**
     * Logic same as awspPx but ignores the system font size scaling (Pure Em Strategy).
     */
    @get:Composable
    val awemPx: Float
        get() = resolveNoFontScalePx(DpQualifier.WIDTH)
    /**
     * Resolves to an Sp based on the configured rules, without applying font scaling.
     * Supports aspect ratio scaling and dynamic custom rules.
     */
    @Composable
    fun resolveNoFontScale(qualifier: DpQualifier): TextUnit {
        // Uses the same matching as resolve, but font scaling is off regardless of
        // defaultFontScale or the matched entry's fontScale.
        val configuration = LocalConfiguration.current
        val uiModeType = currentUiModeType

        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val screenHeight = configuration.screenHeightDp.toFloat()
        val screenWidth = configuration.screenWidthDp.toFloat()
        val currentAspectRatio = if (screenWidth > 0 && screenHeight > 0) {
            max(screenWidth, screenHeight) / min(screenWidth, screenHeight)
        } else 1f

        val stamp = scaledEntryRememberStamp(
            uiModeType.ordinal,
            configuration,
            aspectRatio = currentAspectRatio,
            ignoreMultiWindows = ignoreMultiWindows
        )

        val matchedEntry = remember(stamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val dpq = entry.dpQualifierEntry
                val matchesUiMode = entry.uiModeType == null || entry.uiModeType == uiModeType
                val matchesOrientation = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                if (dpq != null) {
                    val matchesQualifier = getQualifierValue(dpq.type, configuration) >= dpq.value.toFloat()
                    when (entry.priority) {
                        1 -> matchesUiMode && matchesQualifier && matchesOrientation
                        3 -> matchesQualifier && matchesOrientation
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

        val finalValue = matchedEntry?.customValue ?: initialBaseValue
        val finalQualifier = matchedEntry?.finalQualifierResolver ?: qualifier
        val inverter: Inverter = matchedEntry?.inverter ?: Inverter.DEFAULT

        // enableFontScale is always false here, so a matched entry's fontScale flag is ignored.
        return finalValue.toDynamicAutoSp(
            dpQualifier = finalQualifier,
            enableFontScale = false,
            inverter = inverter,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * This is the pixel counterpart of resolveNoFontScale, and font scaling is always off.
     */
    @Composable
    fun resolveNoFontScalePx(qualifier: DpQualifier): Float {
        val configuration = LocalConfiguration.current
        val uiModeType = currentUiModeType
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val screenHeight = configuration.screenHeightDp.toFloat()
        val screenWidth = configuration.screenWidthDp.toFloat()
        val currentAspectRatio = if (screenWidth > 0 && screenHeight > 0) {
            max(screenWidth, screenHeight) / min(screenWidth, screenHeight)
        } else 1f

        val stamp = scaledEntryRememberStamp(
            uiModeType.ordinal,
            configuration,
            aspectRatio = currentAspectRatio,
            ignoreMultiWindows = ignoreMultiWindows
        )

        val matchedEntry = remember(stamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val dpq = entry.dpQualifierEntry
                val matchesUiMode = entry.uiModeType == null || entry.uiModeType == uiModeType
                val matchesOrientation = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                if (dpq != null) {
                    val matchesQualifier = getQualifierValue(dpq.type, configuration) >= dpq.value.toFloat()
                    when (entry.priority) {
                        1 -> matchesUiMode && matchesQualifier && matchesOrientation
                        3 -> matchesQualifier && matchesOrientation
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

        val finalValue = matchedEntry?.customValue ?: initialBaseValue
        val finalQualifier = matchedEntry?.finalQualifierResolver ?: qualifier
        val inverter: Inverter = matchedEntry?.inverter ?: Inverter.DEFAULT
        return finalValue.toDynamicAutoPx(
            dpQualifier = finalQualifier,
            enableFontScale = false,
            inverter = inverter,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

}
