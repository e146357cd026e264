/*
 * Builds immutable, composable text sizes that scale with the screen through the diagonal
 * conversion, and swaps in a different base size when the current screen matches a registered
 * custom rule. The builder calls ignoreMultiWindows, aspectRatio and the screen overloads each
 * return a new DiagonalSp, so a chain of calls collects settings and rules without changing any
 * earlier instance. Rules stay in one list sorted by priority. At composition time the resolve
 * functions read LocalConfiguration, pick the first matching rule, and pass its values, or the
 * defaults, to the diagonal SP or pixel conversion. Text units and raw pixel floats are offered,
 * with or without the font scale.
 */
package com.caltario.dimens.dynamic.compose.diagonal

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
 * Dynamic Diagonal SP を表すクラスです。ダイアゴナル解像度は画面の対角線の論理解像度（Dp）に基づいて動的にSpサイズを計算します。
 *
 * Represents a Dynamic Diagonal SP where the diagonal resolution is calculated based on the logical resolution of the screen's diagonal.
 *
 */
@Stable
class DiagonalSp private constructor(
    private val initialBaseValue: Number,
    private val defaultFontScale: Boolean = true,
    private val sortedCustomEntries: List<CustomSpEntry> = emptyList(),
    private val ignoreMultiWindows: Boolean = false,
    private val applyAspectRatio: Boolean = false,
    private val customSensitivityK: Float? = null
) {
    /**
     * ベースとなるdp値を指定して DiagonalSp を初期化します。
     */
    constructor(initialBaseValue: Number) : this(
        initialBaseValue = initialBaseValue,
        defaultFontScale = true,
        sortedCustomEntries = emptyList(),
        ignoreMultiWindows = false,
        applyAspectRatio = false,
        customSensitivityK = null
    )

    /**
     * Returns a copy that differs only in the multi-window flag. The flag is passed to every later
     * conversion and is also part of the cache stamp used in the resolve functions.
     */
    fun ignoreMultiWindows(ignore: Boolean = true): DiagonalSp {
        return DiagonalSp(
            initialBaseValue = initialBaseValue,
            defaultFontScale = defaultFontScale,
            sortedCustomEntries = sortedCustomEntries,
            ignoreMultiWindows = ignore,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * Returns a copy with aspect-ratio scaling switched on or off. sensitivityK always replaces
     * the stored value, so calling this without it resets any sensitivity set by an earlier call
     * back to null.
     */
    fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null): DiagonalSp {
        return DiagonalSp(
            initialBaseValue = initialBaseValue,
            defaultFontScale = defaultFontScale,
            sortedCustomEntries = sortedCustomEntries,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = enable,
            customSensitivityK = sensitivityK
        )
    }

    /**
     * 優先度の昇順、同じ優先度では修飾子の値の降順に並べ替えます。
     */
    private fun reorderEntries(newEntry: CustomSpEntry): List<CustomSpEntry> {
        // Sorting puts the most specific rule first, because the resolvers take the first match.
        // Example: priority-1 rules with thresholds 600 and 320 sort as 600, then 320. On a 700 dp
        // screen both pass the >= test and 600 wins. On a 400 dp screen only 320 passes. Rules
        // without a qualifier sort as 0. The sort is stable, so two rules with the same priority
        // and value keep the order in which they were added.
        return (sortedCustomEntries + newEntry).sortedWith(
            compareBy<CustomSpEntry> { it.priority }
                .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }
        )
    }

    /**
     * Priority-1 rule: it matches only when the UI mode, the dp qualifier threshold and the
     * orientation all hold. It therefore beats every other kind of rule.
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
        // The qualifier type and threshold are wrapped in a DpQualifierEntry. The resolvers
        // compare the live screen value against it with >=.
        val newEntry = CustomSpEntry(
            uiModeType = uiModeType,
            dpQualifierEntry = DpQualifierEntry(qualifierType, qualifierValue),
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 1,
            inverter = inverter,
            fontScale = fontScale
        )
        // A new instance with the merged, re-sorted list is returned. The receiver's list is left
        // untouched.
        return DiagonalSp(
            initialBaseValue,
            defaultFontScale,
            reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }

    /**
     * Priority-2 rule: it matches on UI mode and orientation only. dpQualifierEntry is null, so no
     * size threshold applies.
     */
    fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): DiagonalSp {
        val newEntry = CustomSpEntry(
            uiModeType = type,
            dpQualifierEntry = null,
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 2,
            inverter = inverter,
            fontScale = fontScale
        )
        return DiagonalSp(
            initialBaseValue,
            defaultFontScale,
            reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }

    /**
     * Priority-3 rule: it matches when the screen dimension of the given qualifier is at least
     * value, and the orientation matches. The UI mode is ignored.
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
        val newEntry = CustomSpEntry(
            uiModeType = null,
            dpQualifierEntry = DpQualifierEntry(type, value),
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 3,
            inverter = inverter,
            fontScale = fontScale
        )
        return DiagonalSp(
            initialBaseValue,
            defaultFontScale,
            reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }

    /**
     * Priority-4 rule: only the orientation is checked. With Orientation.DEFAULT it matches every
     * screen, so it works as a catch-all that applies whenever no more specific rule matched
     * first.
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): DiagonalSp {
        // Both uiModeType and dpQualifierEntry are null here. In the sort key such a rule counts
        // as value 0, behind any qualified priority-4 rule, although the priority alone already
        // places it last.
        val newEntry = CustomSpEntry(
            uiModeType = null,
            dpQualifierEntry = null,
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 4,
            inverter = inverter,
            fontScale = fontScale
        )
        return DiagonalSp(
            initialBaseValue,
            defaultFontScale,
            reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }

    /**
     * Picks the active rule for the current configuration and converts the chosen base value to a
     * TextUnit. qualifier is the dimension the calling property asks for. A matching rule's
     * finalQualifierResolver overrides it.
     */
    @SuppressLint("ConfigurationScreenWidthHeight")
    @Composable
    private fun resolve(qualifier: DpQualifier): TextUnit {
        val configuration = LocalConfiguration.current
        val currentUiModeType = getCurrentUiModeType()
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val currentScreenWidthDp = configuration.screenWidthDp.toFloat()
        val currentScreenHeightDp = configuration.screenHeightDp.toFloat()
        // The long side divided by the short side gives the ratio for the cache key. For example,
        // 411x891 dp gives about 2.17. If either dimension reads 0, the value falls back to 1 so
        // there is no division by zero.
        val aspectRatioStamp = if (currentScreenWidthDp > 0f && currentScreenHeightDp > 0f) {
            kotlin.math.max(currentScreenWidthDp, currentScreenHeightDp) / kotlin.math.min(currentScreenWidthDp, currentScreenHeightDp)
        } else 1f

        // Rule matching runs again only when the stamp built from the UI mode ordinal,
        // configuration, aspect ratio and multi-window flag changes, or when the entry list
        // changes. Otherwise the cached match is reused across recompositions.
        val currentEntry = remember(
            scaledEntryRememberStamp(
                currentUiModeType.ordinal,
                configuration,
                aspectRatioStamp,
                ignoreMultiWindows
            ), sortedCustomEntries
        ) {
            // Because the list is sorted, firstOrNull returns the highest-priority matching rule.
            // It returns null when no rule matches or the list is empty, and then every value
            // below falls back to its default.
            sortedCustomEntries.firstOrNull { entry ->
                val uiModeMatches = entry.uiModeType == null || entry.uiModeType == currentUiModeType
                // LANDSCAPE and PORTRAIT must equal the live orientation. Any other orientation
                // value on a rule always matches.
                val orientationMatches = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                val qualifierEntry = entry.dpQualifierEntry
                val qualifierMatches = if (qualifierEntry != null) {
                    // The threshold is a minimum. A rule for smallest width 600 fails on a 411 dp
                    // phone and passes on a 720 dp tablet.
                    getQualifierValue(qualifierEntry.type, configuration) >= qualifierEntry.value.toFloat()
                } else true

                // Each priority uses only the conditions its screen overload can set, so checks
                // from fields a rule does not carry are ignored. A priority outside 1 to 4 never
                // matches.
                when (entry.priority) {
                    1 -> uiModeMatches && qualifierMatches && orientationMatches
                    2 -> uiModeMatches && orientationMatches
                    3 -> qualifierMatches && orientationMatches
                    4 -> orientationMatches
                    else -> false
                }
            }
        }

        // Each setting is taken from the matched rule when there is one. Otherwise the constructor
        // base value, the requested qualifier, the instance's default font-scale flag and
        // Inverter.DEFAULT are used.
        val finalBaseValue = currentEntry?.customValue ?: initialBaseValue
        val finalResolver = currentEntry?.finalQualifierResolver ?: qualifier
        val finalFontScale = currentEntry?.fontScale ?: defaultFontScale
        val finalInverter = currentEntry?.inverter ?: Inverter.DEFAULT

        // The instance-wide multi-window, aspect-ratio and sensitivity settings apply whichever
        // rule matched. Rules only change the value, qualifier, font scale and inverter.
        return finalBaseValue.toDynamicDiagonalSp(
            qualifier = finalResolver,
            fontScale = finalFontScale,
            inverter = finalInverter,
            ignoreMultiWindows = ignoreMultiWindows,
            aspectRatio = applyAspectRatio,
            sensitivityK = customSensitivityK
        )
    }

    /**
     * Same rule selection and fallbacks as resolve, but the result comes from toDynamicDiagonalPx
     * as a Float pixel value for code that needs raw pixels instead of a TextUnit.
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
        // Ratio for the cache key, long side over short side. It is 1 when a dimension is 0.
        val aspectRatioStamp = if (currentScreenWidthDp > 0f && currentScreenHeightDp > 0f) {
            kotlin.math.max(currentScreenWidthDp, currentScreenHeightDp) / kotlin.math.min(currentScreenWidthDp, currentScreenHeightDp)
        } else 1f

        val currentEntry = remember(
            scaledEntryRememberStamp(
                currentUiModeType.ordinal,
                configuration,
                aspectRatioStamp,
                ignoreMultiWindows
            ), sortedCustomEntries
        ) {
            sortedCustomEntries.firstOrNull { entry ->
                val uiModeMatches = entry.uiModeType == null || entry.uiModeType == currentUiModeType
                val orientationMatches = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                val qualifierEntry = entry.dpQualifierEntry
                val qualifierMatches = if (qualifierEntry != null) {
                    // The live dimension must be at least the rule's threshold, for example 720 >=
                    // 600 passes.
                    getQualifierValue(qualifierEntry.type, configuration) >= qualifierEntry.value.toFloat()
                } else true

                when (entry.priority) {
                    1 -> uiModeMatches && qualifierMatches && orientationMatches
                    2 -> uiModeMatches && orientationMatches
                    3 -> qualifierMatches && orientationMatches
                    4 -> orientationMatches
                    else -> false
                }
            }
        }

        val finalBaseValue = currentEntry?.customValue ?: initialBaseValue
        val finalResolver = currentEntry?.finalQualifierResolver ?: qualifier
        val finalFontScale = currentEntry?.fontScale ?: defaultFontScale
        val finalInverter = currentEntry?.inverter ?: Inverter.DEFAULT

        return finalBaseValue.toDynamicDiagonalPx(
            qualifier = finalResolver,
            fontScale = finalFontScale,
            inverter = finalInverter,
            ignoreMultiWindows = ignoreMultiWindows,
            aspectRatio = applyAspectRatio,
            sensitivityK = customSensitivityK
        )
    }

    /**
     * 画面の短い方の値（実効対角線）を基準にした対角的解像度スケーリング単位のスケーリングされたピクセルを提供します
     */
    val dgssp: TextUnit @Composable @JvmName("getDgssp") get() = resolve(DpQualifier.SMALL_WIDTH)

    /**
     * 画面の高さを基準にした対角的解像度スケーリング単位のスケーリングされたピクセルを提供します
     */
    val dghsp: TextUnit @Composable @JvmName("getDghsp") get() = resolve(DpQualifier.HEIGHT)

    /**
     * 画面の幅を基準にした対角的解像度スケーリング単位のスケーリングされたピクセルを提供します
     */
    val dgwsp: TextUnit @Composable @JvmName("getDgwsp") get() = resolve(DpQualifier.WIDTH)

    /**
     * Same selection as resolve, except the font scale is always off. A matched rule's fontScale
     * and the instance default are both ignored, so the size follows only the screen.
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
        // Ratio for the cache key, long side over short side. It is 1 when a dimension is 0.
        val aspectRatioStamp = if (currentScreenWidthDp > 0f && currentScreenHeightDp > 0f) {
            kotlin.math.max(currentScreenWidthDp, currentScreenHeightDp) / kotlin.math.min(currentScreenWidthDp, currentScreenHeightDp)
        } else 1f
        val currentEntry = remember(
            scaledEntryRememberStamp(
                currentUiModeType.ordinal,
                configuration,
                aspectRatioStamp,
                ignoreMultiWindows
            ), sortedCustomEntries
        ) {
            sortedCustomEntries.firstOrNull { entry ->
                val uiModeMatches = entry.uiModeType == null || entry.uiModeType == currentUiModeType
                val orientationMatches = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                val qualifierEntry = entry.dpQualifierEntry
                val qualifierMatches = if (qualifierEntry != null) {
                    getQualifierValue(qualifierEntry.type, configuration) >= qualifierEntry.value.toFloat()
                } else true
                // Same priority-to-conditions mapping as in resolve, so all four resolvers choose
                // the same rule for a given screen.
                when (entry.priority) {
                    1 -> uiModeMatches && qualifierMatches && orientationMatches
                    2 -> uiModeMatches && orientationMatches
                    3 -> qualifierMatches && orientationMatches
                    4 -> orientationMatches
                    else -> false
                }
            }
        }
        val finalBaseValue = currentEntry?.customValue ?: initialBaseValue
        val finalResolver = currentEntry?.finalQualifierResolver ?: qualifier
        val finalInverter = currentEntry?.inverter ?: Inverter.DEFAULT
        // fontScale is fixed to false here, unlike resolve, which passes finalFontScale.
        return finalBaseValue.toDynamicDiagonalSp(
            qualifier = finalResolver,
            fontScale = false,
            inverter = finalInverter,
            ignoreMultiWindows = ignoreMultiWindows,
            aspectRatio = applyAspectRatio,
            sensitivityK = customSensitivityK
        )
    }

    /**
     * Pixel counterpart of resolveNoFontScale: the same rule selection, with the font scale forced
     * off, converted through toDynamicDiagonalPx to a Float.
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
        // Ratio for the cache key, long side over short side. It is 1 when a dimension is 0.
        val aspectRatioStamp = if (currentScreenWidthDp > 0f && currentScreenHeightDp > 0f) {
            kotlin.math.max(currentScreenWidthDp, currentScreenHeightDp) / kotlin.math.min(currentScreenWidthDp, currentScreenHeightDp)
        } else 1f
        val currentEntry = remember(
            scaledEntryRememberStamp(
                currentUiModeType.ordinal,
                configuration,
                aspectRatioStamp,
                ignoreMultiWindows
            ), sortedCustomEntries
        ) {
            sortedCustomEntries.firstOrNull { entry ->
                val uiModeMatches = entry.uiModeType == null || entry.uiModeType == currentUiModeType
                val orientationMatches = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                val qualifierEntry = entry.dpQualifierEntry
                val qualifierMatches = if (qualifierEntry != null) {
                    getQualifierValue(qualifierEntry.type, configuration) >= qualifierEntry.value.toFloat()
                } else true
                when (entry.priority) {
                    1 -> uiModeMatches && qualifierMatches && orientationMatches
                    2 -> uiModeMatches && orientationMatches
                    3 -> qualifierMatches && orientationMatches
                    4 -> orientationMatches
                    else -> false
                }
            }
        }
        val finalBaseValue = currentEntry?.customValue ?: initialBaseValue
        val finalResolver = currentEntry?.finalQualifierResolver ?: qualifier
        val finalInverter = currentEntry?.inverter ?: Inverter.DEFAULT
        // The font scale is forced off and the instance-wide multi-window and aspect settings are
        // passed through unchanged.
        return finalBaseValue.toDynamicDiagonalPx(
            qualifier = finalResolver,
            fontScale = false,
            inverter = finalInverter,
            ignoreMultiWindows = ignoreMultiWindows,
            aspectRatio = applyAspectRatio,
            sensitivityK = customSensitivityK
        )
    }

    /**
     * Smallest-width based size that ignores the font scale. It gives the same rule choice as
     * dgssp but never grows with the font-size setting.
     */
    val dgsem: TextUnit @Composable @JvmName("getDgsem") get() = resolveNoFontScale(DpQualifier.SMALL_WIDTH)

    /**
     * Height-based size without the font scale, resolved through resolveNoFontScale with HEIGHT as
     * the default qualifier.
     */
    val dghem: TextUnit @Composable @JvmName("getDghem") get() = resolveNoFontScale(DpQualifier.HEIGHT)

    /**
     * Width-based size without the font scale. A matched rule's finalQualifierResolver can still
     * replace WIDTH.
     */
    val dgwem: TextUnit @Composable @JvmName("getDgwem") get() = resolveNoFontScale(DpQualifier.WIDTH)

    /**
     * Smallest-width based value in pixels. It honours the matched rule's or the default
     * font-scale flag.
     */
    val dgsspPx: Float @Composable @JvmName("getDgsspPx") get() = resolvePx(DpQualifier.SMALL_WIDTH)

    /**
     * Height-based pixel value with the font scale applied as the active rule or default decides.
     */
    val dghspPx: Float @Composable @JvmName("getDghspPx") get() = resolvePx(DpQualifier.HEIGHT)

    /**
     * Width-based pixel value with the font scale applied as the active rule or default decides.
     */
    val dgwspPx: Float @Composable @JvmName("getDgwspPx") get() = resolvePx(DpQualifier.WIDTH)

    /**
     * Smallest-width based pixel value with the font scale always off.
     */
    val dgsemPx: Float @Composable @JvmName("getDgsemPx") get() = resolveNoFontScalePx(DpQualifier.SMALL_WIDTH)

    /**
     * Height-based pixel value with the font scale always off.
     */
    val dghemPx: Float @Composable @JvmName("getDghemPx") get() = resolveNoFontScalePx(DpQualifier.HEIGHT)

    /**
     * Width-based pixel value with the font scale always off. A matched rule can still swap in its
     * own qualifier.
     */
    val dgwemPx: Float @Composable @JvmName("getDgwemPx") get() = resolveNoFontScalePx(DpQualifier.WIDTH)
}
