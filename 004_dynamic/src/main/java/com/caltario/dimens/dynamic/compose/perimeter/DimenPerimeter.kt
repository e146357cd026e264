/*
 * Builds an immutable, chainable set of Dp overrides keyed by UI mode, a dp size qualifier
 * threshold and orientation, and resolves them during composition. Each builder call returns a new
 * DimenPerimeter whose entry list is re-sorted by priority, so that resolve and resolvePx can take
 * the first entry that matches the current Configuration. The chosen value, or the base Dp when
 * nothing matches, is passed to toDynamicPerimeterDp or toDynamicPerimeterPx. It goes along with
 * the selected qualifier, the inverter and the multi-window and aspect-ratio settings. The six pr*
 * properties are the public entry points; they differ only in their default qualifier and in
 * whether they return Dp or pixels.
 */
package com.caltario.dimens.dynamic.compose.perimeter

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
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.scaledEntryRememberStamp
import kotlin.math.max
import kotlin.math.min

/**
 * 核心构建器类：负责管理边界计算参数并按优先级匹配。
 */
@Stable
public class DimenPerimeter private constructor(
    private val initialBaseDp: Dp,
    private val sortedCustomEntries: List<CustomDpEntry> = emptyList(),
    private val ignoreMultiWindows: Boolean = false,
    private val applyAspectRatio: Boolean = false,
    private val customSensitivityK: Float? = null,
) {

    /**
     * Starts a chain with no overrides, multi-window handling off, aspect ratio off and no
     * sensitivity, so every lookup falls back to initialBaseDp until screen overloads are added.
     */
    public constructor(initialBaseDp: Dp) : this(initialBaseDp, emptyList(), false, false, null)

    public fun ignoreMultiWindows(ignore: Boolean = true): DimenPerimeter {
        // Copies every other setting unchanged and never modifies the receiver, so an instance
        // stored earlier keeps its old flag.
        return DimenPerimeter(initialBaseDp, sortedCustomEntries, ignore, applyAspectRatio, customSensitivityK)
    }

    public fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null): DimenPerimeter {
        // Both values are replaced together, so calling aspectRatio(true) without sensitivityK
        // resets a previously set sensitivity to null.
        return DimenPerimeter(initialBaseDp, sortedCustomEntries, ignoreMultiWindows, enable, sensitivityK)
    }

    /** 按优先级升序排列，同优先级时按限定符数值降序排列。 */
    private fun reorderEntries(newEntry: CustomDpEntry): List<CustomDpEntry> {
        // sortedWith is stable, so entries with equal keys keep their insertion order. Entries
        // without a qualifier sort as 0f, so priority 2 and 4 entries, and duplicate conditions,
        // are tried in the order they were added and the earliest wins. Within priority 1 or 3 a
        // larger threshold comes first, for example WIDTH 840 before WIDTH 600. On a 700 dp width
        // the 840 entry fails and the 600 entry matches, so the first match is the largest
        // threshold the screen reaches.
        return (sortedCustomEntries + newEntry).sortedWith(
            compareBy<CustomDpEntry> { it.priority }
                .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }
        )
    }

    /**
     * 配置针对组合 UI 模式与尺寸限定符的计算值及（可选）反转。
     */
    public fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        orientation: Orientation? = Orientation.DEFAULT,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenPerimeter {
        // Priority 1 is the most specific rule: it matches only when UI mode, qualifier threshold
        // and orientation all hold, and it is tried before every other kind.
        val newEntry = CustomDpEntry(
            uiModeType = uiModeType,
            dpQualifierEntry = DpQualifierEntry(qualifierType, qualifierValue),
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 1,
            inverter = inverter
        )
        return DimenPerimeter(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Same as the Dp overload, but customValue is converted with toFloat().dp. Orientation comes
     * after finalQualifierResolver here, unlike the Dp overload, so positional calls to the two
     * differ.
     */
    public fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenPerimeter {
        val newEntry = CustomDpEntry(
            uiModeType = uiModeType,
            dpQualifierEntry = DpQualifierEntry(qualifierType, qualifierValue),
            orientation = orientation,
            customValue = customValue.toFloat().dp,
            finalQualifierResolver = finalQualifierResolver,
            priority = 1,
            inverter = inverter
        )
        return DimenPerimeter(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    public fun screen(
        type: UiModeType,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenPerimeter {
        // Priority 2 entries carry no qualifier, so they match on UI mode and orientation alone
        // and are tried only after every priority 1 entry has failed.
        val newEntry = CustomDpEntry(
            uiModeType = type,
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 2,
            inverter = inverter
        )
        return DimenPerimeter(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    public fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenPerimeter {
        val newEntry = CustomDpEntry(
            uiModeType = type,
            orientation = orientation,
            customValue = customValue.toFloat().dp,
            finalQualifierResolver = finalQualifierResolver,
            priority = 2,
            inverter = inverter
        )
        return DimenPerimeter(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    public fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenPerimeter {
        // Priority 3 matches when the current qualifier value is at least value, whatever the UI
        // mode; the threshold is an Int here, unlike the Number threshold of priority 1.
        val newEntry = CustomDpEntry(
            dpQualifierEntry = DpQualifierEntry(type, value),
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 3,
            inverter = inverter
        )
        return DimenPerimeter(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    public fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenPerimeter {
        val newEntry = CustomDpEntry(
            dpQualifierEntry = DpQualifierEntry(type, value),
            orientation = orientation,
            customValue = customValue.toFloat().dp,
            finalQualifierResolver = finalQualifierResolver,
            priority = 3,
            inverter = inverter
        )
        return DimenPerimeter(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    public fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenPerimeter {
        // Priority 4 is the last rule tried before the base Dp: it matches on orientation only, so
        // an Orientation.DEFAULT entry matches every configuration.
        val newEntry = CustomDpEntry(
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 4,
            inverter = inverter
        )
        return DimenPerimeter(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    public fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenPerimeter {
        val newEntry = CustomDpEntry(
            orientation = orientation,
            customValue = customValue.toFloat().dp,
            finalQualifierResolver = finalQualifierResolver,
            priority = 4,
            inverter = inverter
        )
        return DimenPerimeter(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /** 按优先级选出首个匹配当前配置的条目，并计算最终的 Dp 值。 */
    @SuppressLint("ConfigurationScreenWidthHeight")
    @Composable
    private fun resolve(qualifier: DpQualifier): Dp {
        val context = LocalContext.current
        val configuration = LocalConfiguration.current
        val currentUiMode = currentUiModeType
        // Any orientation other than landscape or portrait leaves both flags false, so only
        // entries with a DEFAULT or null orientation can match then.
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        
        val currentScreenWidthDp = configuration.screenWidthDp.toFloat()
        val currentScreenHeightDp = configuration.screenHeightDp.toFloat()
        // Ratio of the long side to the short side, the same in either rotation; for example 411
        // by 891 dp gives 891/411 ≈ 2.17. A zero dimension falls back to 1f instead of dividing by
        // zero.
        val aspectRatio = if (currentScreenWidthDp > 0 && currentScreenHeightDp > 0) {
            max(currentScreenWidthDp, currentScreenHeightDp) / min(currentScreenWidthDp, currentScreenHeightDp)
        } else 1f
        // This stamp and the entry list key the remember below, so the linear scan runs again only
        // when one of them changes, not on every recomposition.
        val entryStamp = scaledEntryRememberStamp(currentUiMode.ordinal, configuration, aspectRatio, ignoreMultiWindows)

        val foundEntry = remember(entryStamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val qEntry = entry.dpQualifierEntry
                val uiModeMatch = entry.uiModeType == null || entry.uiModeType == currentUiMode
                // A null or DEFAULT orientation matches either screen orientation.
                val orientationMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                // The priority is checked together with the fields, so an entry can match only by
                // the rule of its own priority.
                if (qEntry != null) {
                    // Thresholds are inclusive: an entry with value 600 matches when the current
                    // qualifier value is exactly 600.
                    val qualifierMatch = getQualifierValue(qEntry.type, configuration) >= qEntry.value.toFloat()
                    (entry.priority == 1 && uiModeMatch && qualifierMatch && orientationMatch) ||
                    (entry.priority == 3 && qualifierMatch && orientationMatch)
                } else {
                    (entry.priority == 2 && uiModeMatch && orientationMatch) ||
                    (entry.priority == 4 && orientationMatch)
                }
            }
        }

        // With no match, the base Dp is used with the qualifier of the property that was read and
        // with Inverter.DEFAULT; an entry with a null resolver or null inverter falls back the
        // same way.
        val dpToUse = foundEntry?.customValue ?: initialBaseDp
        val finalQualifier = foundEntry?.finalQualifierResolver ?: qualifier
        val inverter = foundEntry?.inverter ?: Inverter.DEFAULT

        // The builder flags are forwarded whether or not an entry matched, so the aspect-ratio and
        // multi-window settings also shape the fallback value.
        return dpToUse.value.toDynamicPerimeterDp(finalQualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /** 与 resolve 相同的匹配逻辑，但返回像素值。 */
    @SuppressLint("ConfigurationScreenWidthHeight")
    @Composable
    private fun resolvePx(qualifier: DpQualifier): Float {
        val context = LocalContext.current
        val configuration = LocalConfiguration.current
        val currentUiMode = currentUiModeType
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        val currentScreenWidthDp = configuration.screenWidthDp.toFloat()
        val currentScreenHeightDp = configuration.screenHeightDp.toFloat()
        val aspectRatio = if (currentScreenWidthDp > 0 && currentScreenHeightDp > 0) {
            max(currentScreenWidthDp, currentScreenHeightDp) / min(currentScreenWidthDp, currentScreenHeightDp)
        } else 1f
        // The matching below mirrors resolve step by step; any change to the rules has to be made
        // in both methods to keep the Dp and pixel results consistent.
        val entryStamp = scaledEntryRememberStamp(currentUiMode.ordinal, configuration, aspectRatio, ignoreMultiWindows)

        val foundEntry = remember(entryStamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val qEntry = entry.dpQualifierEntry
                val uiModeMatch = entry.uiModeType == null || entry.uiModeType == currentUiMode
                val orientationMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                if (qEntry != null) {
                    val qualifierMatch = getQualifierValue(qEntry.type, configuration) >= qEntry.value.toFloat()
                    (entry.priority == 1 && uiModeMatch && qualifierMatch && orientationMatch) ||
                    (entry.priority == 3 && qualifierMatch && orientationMatch)
                } else {
                    (entry.priority == 2 && uiModeMatch && orientationMatch) ||
                    (entry.priority == 4 && orientationMatch)
                }
            }
        }

        val dpToUse = foundEntry?.customValue ?: initialBaseDp
        val finalQualifier = foundEntry?.finalQualifierResolver ?: qualifier
        val inverter = foundEntry?.inverter ?: Inverter.DEFAULT

        // Only this final conversion differs from resolve, and it yields a Float pixel value.
        return dpToUse.value.toDynamicPerimeterPx(finalQualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Resolves against smallest width unless the matched entry names its own
     * finalQualifierResolver; the JvmName annotation fixes the getter name seen from Java.
     */
    public val prsdp: Dp
        @Composable
        @JvmName("getPrsdp")
        get() = resolve(DpQualifier.SMALL_WIDTH)

    /**
     * Same lookup as prsdp, with HEIGHT as the default qualifier.
     */
    public val prhdp: Dp
        @Composable
        @JvmName("getPrhdp")
        get() = resolve(DpQualifier.HEIGHT)

    /**
     * Same lookup as prsdp, with WIDTH as the default qualifier.
     */
    public val prwdp: Dp
        @Composable
        @JvmName("getPrwdp")
        get() = resolve(DpQualifier.WIDTH)

    /**
     * Pixel counterpart of prsdp; like the Dp properties, it can only be read inside a composable.
     */
    public val prsdpPx: Float
        @Composable
        @JvmName("getPrsdpPx")
        get() = resolvePx(DpQualifier.SMALL_WIDTH)

    public val prhdpPx: Float
        @Composable
        @JvmName("getPrhdpPx")
        get() = resolvePx(DpQualifier.HEIGHT)

    public val prwdpPx: Float
        @Composable
        @JvmName("getPrwdpPx")
        get() = resolvePx(DpQualifier.WIDTH)
}
