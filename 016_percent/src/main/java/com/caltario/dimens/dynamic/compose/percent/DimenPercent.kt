/*
 * Builds an immutable description of a percentage-scaled dimension and resolves it inside Compose.
 * Each builder call returns a new DimenPercent, so a chain such as
 * DimenPercent(16.dp).screen(...).aspectRatio() never changes the earlier value. The screen
 * overloads each add a CustomDpEntry with a fixed priority, and reorderEntries keeps the list
 * sorted so that resolve and resolvePx can take the first entry that fits the current
 * configuration and UI mode. The chosen entry, or the initial base when none fits, supplies the
 * base value, qualifier and inverter. These are passed to toDynamicPercentDp or toDynamicPercentPx
 * together with this instance's multi-window and aspect-ratio settings.
 */
package com.caltario.dimens.dynamic.compose.percent

import android.content.res.Configuration
import androidx.compose.runtime.Composable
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

/**
 * Holds the base as a plain Float in dp, the custom entries in the order that matching relies on,
 * and the flags forwarded to the conversion. sortedCustomEntries must stay in reorderEntries
 * order, because resolve returns the first entry that fits rather than comparing all of them.
 */
class DimenPercent(
    val initialBaseDp: Float,
    val sortedCustomEntries: List<CustomDpEntry>,
    val ignoreMultiWindows: Boolean,
    val applyAspectRatio: Boolean,
    val customSensitivityK: Float?,
) {
    /**
     * Starts a chain with no custom entries, multi-window and aspect-ratio handling off, and no
     * custom sensitivity.
     */
    constructor(initialBaseDp: Dp) : this(initialBaseDp.value, emptyList(), false, false, null)

    /**
     * Copies every field except ignoreMultiWindows. The flag is also part of the remember stamp in
     * resolve.
     */
    fun ignoreMultiWindows(
        ignore: Boolean = true
    ): DimenPercent = DimenPercent(
        initialBaseDp = initialBaseDp,
        sortedCustomEntries = sortedCustomEntries,
        ignoreMultiWindows = ignore,
        applyAspectRatio = applyAspectRatio,
        customSensitivityK = customSensitivityK
    )

    /**
     * Sets both aspect settings together, so calling it with only enable resets any earlier
     * sensitivityK to null.
     */
    fun aspectRatio(
        enable: Boolean = true,
        sensitivityK: Float? = null,
    ): DimenPercent = DimenPercent(
        initialBaseDp = initialBaseDp,
        sortedCustomEntries = sortedCustomEntries,
        ignoreMultiWindows = ignoreMultiWindows,
        applyAspectRatio = enable,
        customSensitivityK = sensitivityK,
    )

    /**
     * Priority 1 is the most specific rule. It matches only when the UI mode, the orientation and
     * the qualifier threshold all fit.
     */
    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT,
    ): DimenPercent {
        val entry = CustomDpEntry(
            uiModeType = uiModeType,
            dpQualifierEntry = DpQualifierEntry(qualifierType, qualifierValue),
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 1,
            inverter = inverter
        )
        return DimenPercent(
            initialBaseDp = initialBaseDp,
            sortedCustomEntries = reorderEntries(entry),
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * Converts the number with toFloat().dp and delegates to the Dp form. Here orientation comes
     * after finalQualifierResolver, so positional calls to the two overloads differ.
     */
    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
    ): DimenPercent {
        return screen(
            uiModeType = uiModeType,
            qualifierType = qualifierType,
            qualifierValue = qualifierValue,
            orientation = orientation,
            customValue = customValue.toFloat().dp,
            finalQualifierResolver = finalQualifierResolver,
            inverter = inverter,
        )
    }

    /**
     * Priority 2 matches on UI mode and orientation, with no screen-size threshold.
     */
    fun screen(
        type: UiModeType,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
    ): DimenPercent {
        val entry = CustomDpEntry(
            uiModeType = type,
            dpQualifierEntry = null,
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 2,
            inverter = inverter
        )
        return DimenPercent(
            initialBaseDp = initialBaseDp,
            sortedCustomEntries = reorderEntries(entry),
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * Number convenience for the priority 2 rule, converted with toFloat().dp.
     */
    fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
    ): DimenPercent = screen(type, customValue.toFloat().dp, finalQualifierResolver, orientation, inverter)

    /**
     * Priority 3 matches on a qualifier threshold and orientation, whatever the UI mode.
     */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
    ): DimenPercent {
        val entry = CustomDpEntry(
            uiModeType = null,
            dpQualifierEntry = DpQualifierEntry(type, value),
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 3,
            inverter = inverter
        )
        return DimenPercent(
            initialBaseDp = initialBaseDp,
            sortedCustomEntries = reorderEntries(entry),
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * Number convenience for the priority 3 rule.
     */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
    ): DimenPercent = screen(type, value, customValue.toFloat().dp, finalQualifierResolver, orientation, inverter)

    /**
     * Priority 4 is the catch-all and matches on orientation only. With Orientation.DEFAULT it
     * fits every configuration, so it shadows initialBaseDp and any priority 4 entry sorted after
     * it.
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT,
    ): DimenPercent {
        val entry = CustomDpEntry(
            uiModeType = null,
            dpQualifierEntry = null,
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 4,
            inverter = inverter
        )
        return DimenPercent(
            initialBaseDp = initialBaseDp,
            sortedCustomEntries = reorderEntries(entry),
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * Number convenience for the priority 4 rule.
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT,
    ): DimenPercent = screen(orientation, customValue.toFloat().dp, finalQualifierResolver, inverter)

    /**
     * Each getter asks for a different screen dimension. A matched entry's finalQualifierResolver
     * overrides the qualifier passed here. The three Px getters do the same through resolvePx.
     */
    @get:Composable
    val psdp: Float
        get() = resolve(DpQualifier.SMALL_WIDTH)

    @get:Composable
    val phdp: Float
        get() = resolve(DpQualifier.HEIGHT)

    @get:Composable
    val pwdp: Float
        get() = resolve(DpQualifier.WIDTH)

    @get:Composable
    val psdpPx: Float
        get() = resolvePx(DpQualifier.SMALL_WIDTH)

    @get:Composable
    val phdpPx: Float
        get() = resolvePx(DpQualifier.HEIGHT)

    @get:Composable
    val pwdpPx: Float
        get() = resolvePx(DpQualifier.WIDTH)

    // 按优先级升序排列，同优先级时限定值较大者在前
    fun reorderEntries(
        entry: CustomDpEntry
    ) = (sortedCustomEntries + entry).sortedWith(
        compareBy<CustomDpEntry> { it.priority }
        .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }
    )

    /**
     * Returns the scaled dp value for the current composition. Only the entry search is
     * remembered; the final conversion runs on every call.
     */
    @Composable
    fun resolve(qualifier: DpQualifier): Float {
        val context = LocalContext.current
        val configuration = LocalConfiguration.current
        val uiModeType = currentUiModeType

        // Any orientation other than landscape or portrait makes both flags false, so LANDSCAPE
        // and PORTRAIT entries then never match.
        val isLandscapeValue = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortraitValue = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        // Screen dimensions are converted to Float so the aspect division is not integer division.
        val widthDp = configuration.screenWidthDp.toFloat()
        val heightDp = configuration.screenHeightDp.toFloat()
        // Divides the long side by the short side, so the result is at least 1 and unaffected by
        // rotation: 411 by 891 gives about 2.17 either way.
        val aspect = if (widthDp > 0f && heightDp > 0f) {
            (maxOf(widthDp, heightDp) / minOf(widthDp, heightDp))
        } else {
            // A zero or negative dimension falls back to 1, which avoids dividing by zero.
            1f
        }

        /** 使用 `scaledEntryRememberStamp` 进行精准依赖收集，确保系统缩放拉伸时强刷重组计算 */
        val stamp = scaledEntryRememberStamp(uiModeType.ordinal, configuration, aspect, ignoreMultiWindows)

        // The lambda captures uiModeType and the orientation flags. The stamp is built from the UI
        // mode ordinal and the configuration they come from, so a new mode or configuration gives
        // a new key and a fresh search.
        val matchedEntry = remember(stamp, sortedCustomEntries) {
            // The first fit wins because the list is sorted. With priority 1 thresholds of 720 and
            // 600 and a current value of 650, 720 fails, 600 matches, and lower priorities are
            // never checked.
            sortedCustomEntries.firstOrNull { entry ->
                val qualifierEntry = entry.dpQualifierEntry

                // A null UI mode on the entry accepts any mode.
                val matchedUiMode = (entry.uiModeType == null || entry.uiModeType == uiModeType)

                // DEFAULT, or any value other than the two fixed orientations, accepts both.
                val matchedOrientation = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscapeValue
                    Orientation.PORTRAIT -> isPortraitValue
                    else -> true
                }

                // The priority decides which of the computed conditions apply. Entries with a
                // qualifier are checked only as priority 1 or 3, and entries without one only as
                // priority 2 or 4.
                if (qualifierEntry != null) {
                    val qValue = getQualifierValue(qualifierEntry.type, configuration)
                    // Thresholds are inclusive lower bounds: a qualifier value of 600 matches a
                    // screen reporting exactly 600.
                    val matchedQualifier = qValue >= qualifierEntry.value.toFloat()
                    (entry.priority == 1 && matchedUiMode && matchedQualifier && matchedOrientation) ||
                            (entry.priority == 3 && matchedQualifier && matchedOrientation)
                } else {
                    (entry.priority == 2 && matchedUiMode && matchedOrientation) ||
                            (entry.priority == 4 && matchedOrientation)
                }
            }
        }

        // With no match, the initial base, the caller's qualifier and Inverter.DEFAULT are used.
        val baseDp = matchedEntry?.customValue?.value ?: initialBaseDp
        val renderQualifier = matchedEntry?.finalQualifierResolver ?: qualifier
        val inverter = matchedEntry?.inverter ?: Inverter.DEFAULT

        // The multi-window, aspect-ratio and sensitivity settings always come from this instance,
        // never from the matched entry.
        return baseDp.toDynamicPercentDp(
            qualifier = renderQualifier,
            inverter = inverter,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * Repeats the matching in resolve step for step and differs only in converting through
     * toDynamicPercentPx. Any change to the matching rules must be made in both methods.
     */
    @Composable
    fun resolvePx(qualifier: DpQualifier): Float {
        val context = LocalContext.current
        val configuration = LocalConfiguration.current
        val uiModeType = currentUiModeType

        val isLandscapeValue = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortraitValue = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        val widthDp = configuration.screenWidthDp.toFloat()
        val heightDp = configuration.screenHeightDp.toFloat()
        // Same long-over-short aspect as in resolve, falling back to 1 when a dimension is not
        // positive.
        val aspect = if (widthDp > 0f && heightDp > 0f) {
            (maxOf(widthDp, heightDp) / minOf(widthDp, heightDp))
        } else {
            1f
        }

        /** 使用 `scaledEntryRememberStamp` 进行精准依赖收集，确保系统缩放拉伸时强刷重组计算 */
        val stamp = scaledEntryRememberStamp(uiModeType.ordinal, configuration, aspect, ignoreMultiWindows)

        // Keyed as in resolve. The list key is compared by equality, so an equal rebuilt list does
        // not force a new search.
        val matchedEntry = remember(stamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val qualifierEntry = entry.dpQualifierEntry

                val matchedUiMode = (entry.uiModeType == null || entry.uiModeType == uiModeType)

                val matchedOrientation = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscapeValue
                    Orientation.PORTRAIT -> isPortraitValue
                    else -> true
                }

                if (qualifierEntry != null) {
                    val qValue = getQualifierValue(qualifierEntry.type, configuration)
                    // Inclusive threshold, as in resolve.
                    val matchedQualifier = qValue >= qualifierEntry.value.toFloat()
                    (entry.priority == 1 && matchedUiMode && matchedQualifier && matchedOrientation) ||
                            (entry.priority == 3 && matchedQualifier && matchedOrientation)
                } else {
                    (entry.priority == 2 && matchedUiMode && matchedOrientation) ||
                            (entry.priority == 4 && matchedOrientation)
                }
            }
        }

        // Falls back to the initial base, the caller's qualifier and Inverter.DEFAULT when nothing
        // matched.
        val baseDp = matchedEntry?.customValue?.value ?: initialBaseDp
        val renderQualifier = matchedEntry?.finalQualifierResolver ?: qualifier
        val inverter = matchedEntry?.inverter ?: Inverter.DEFAULT

        // Same arguments as the dp path, converted to pixels instead.
        return baseDp.toDynamicPercentPx(
            qualifier = renderQualifier,
            inverter = inverter,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }
}
