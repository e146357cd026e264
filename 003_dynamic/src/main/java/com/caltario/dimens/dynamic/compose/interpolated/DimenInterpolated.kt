/*
 * Builds an immutable chain of screen-adaptation rules around a base dp value and, during
 * composition, picks one rule for the current device state to produce an interpolated Dp or pixel
 * value. Every builder call returns a new instance carrying the accumulated entry list and flags,
 * so earlier instances stay usable and unchanged. The Dp and Px properties pass a default
 * qualifier to resolve or resolvePx. These read the configuration, cache the first matching entry,
 * then pass its base value, qualifier and inverter, or the defaults, to toDynamicInterpolatedDp or
 * toDynamicInterpolatedPx. The properties are composable getters and can only be read inside
 * composition.
 */
package com.caltario.dimens.dynamic.compose.interpolated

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
import kotlin.math.max
import kotlin.math.min

/**
 * 插值 Dp 构建器（jetpack-compose）：
 * 用链式 [screen]、[ignoreMultiWindows]、[aspectRatio] 追加适配规则。
 */
@Stable
public class DimenInterpolated private constructor(
    private val initialBaseDp: Float,
    private val sortedCustomEntries: List<CustomDpEntry> = emptyList(),
    private val ignoreMultiWindows: Boolean = false,
    private val applyAspectRatio: Boolean = false,
    private val customSensitivityK: Float? = null,
) {
    /**
     * Starts a builder from a bare base dp with no rules, multi-window handling off, aspect-ratio
     * scaling off and no custom sensitivity.
     */
    public constructor(baseDp: Float) : this(baseDp, emptyList(), false, false, null)

    /**
     * Copies every other setting, so it can be called anywhere in the chain without losing rules
     * added before it.
     */
    public fun ignoreMultiWindows(ignore: Boolean = true): DimenInterpolated =
        DimenInterpolated(initialBaseDp, sortedCustomEntries, ignore, applyAspectRatio, customSensitivityK)

    /**
     * The sensitivity is always replaced, even with null, so calling aspectRatio() with no
     * arguments after aspectRatio(sensitivityK = 1.5f) clears the 1.5 again.
     */
    public fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null): DimenInterpolated =
        DimenInterpolated(initialBaseDp, sortedCustomEntries, ignoreMultiWindows, enable, sensitivityK)

    // 按优先级升序排列，同优先级时限定符数值大的在前
    private fun reorderEntries(newEntry: CustomDpEntry): List<CustomDpEntry> {
        // Duplicates are not removed; two identical rules both stay, and because sortedWith is
        // stable the one added first sorts ahead on a tie.
        val both = sortedCustomEntries + newEntry
        // Example: rules added as p3 h700, p1 sw360 and p1 sw600 sort to p1 sw600, p1 sw360, p3
        // h700. The match is the first rule whose minimum is met, so descending thresholds make
        // the largest satisfied one win: at sw 411, 600 fails and 360 is taken. Rules without a
        // qualifier sort as 0.
        return both.sortedWith(
            compareBy<CustomDpEntry> { it.priority }
                .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f },
        )
    }

    /**
     * Priority 1, the most specific rule: it applies only when the UI mode matches, the current
     * qualifier value reaches qualifierValue and the orientation fits.
     */
    public fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        orientation: Orientation? = Orientation.DEFAULT,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenInterpolated = DimenInterpolated(
        initialBaseDp,
        reorderEntries(
            CustomDpEntry(
                uiModeType = uiModeType,
                dpQualifierEntry = DpQualifierEntry(qualifierType, qualifierValue),
                orientation = orientation,
                customValue = customValue,
                finalQualifierResolver = finalQualifierResolver,
                priority = 1,
                inverter = inverter,
            ),
        ),
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
    )

    /**
     * Same priority-1 rule with a plain number converted to dp. Note that finalQualifierResolver
     * comes before orientation here, unlike the Dp overload, so positional calls differ.
     */
    public fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenInterpolated = DimenInterpolated(
        initialBaseDp,
        reorderEntries(
            CustomDpEntry(
                uiModeType = uiModeType,
                dpQualifierEntry = DpQualifierEntry(qualifierType, qualifierValue),
                orientation = orientation,
                customValue = customValue.toFloat().dp,
                finalQualifierResolver = finalQualifierResolver,
                priority = 1,
                inverter = inverter,
            ),
        ),
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
    )

    /**
     * Priority 2: matches on UI mode and orientation only, with no screen-size threshold.
     */
    public fun screen(
        type: UiModeType,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenInterpolated = DimenInterpolated(
        initialBaseDp,
        reorderEntries(
            CustomDpEntry(
                uiModeType = type,
                customValue = customValue,
                orientation = orientation,
                finalQualifierResolver = finalQualifierResolver,
                priority = 2,
                inverter = inverter,
            ),
        ),
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
    )

    /**
     * Number form of the priority-2 rule, converted with .dp.
     */
    public fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenInterpolated = DimenInterpolated(
        initialBaseDp,
        reorderEntries(
            CustomDpEntry(
                uiModeType = type,
                customValue = customValue.toFloat().dp,
                orientation = orientation,
                finalQualifierResolver = finalQualifierResolver,
                priority = 2,
                inverter = inverter,
            ),
        ),
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
    )

    /**
     * Priority 3: matches on the qualifier threshold and orientation. Matching skips the UI-mode
     * check for this priority.
     */
    public fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenInterpolated = DimenInterpolated(
        initialBaseDp,
        reorderEntries(
            CustomDpEntry(
                dpQualifierEntry = DpQualifierEntry(type, value),
                customValue = customValue,
                orientation = orientation,
                finalQualifierResolver = finalQualifierResolver,
                priority = 3,
                inverter = inverter,
            ),
        ),
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
    )

    /**
     * Number form of the priority-3 rule, converted with .dp.
     */
    public fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenInterpolated = DimenInterpolated(
        initialBaseDp,
        reorderEntries(
            CustomDpEntry(
                dpQualifierEntry = DpQualifierEntry(type, value),
                customValue = customValue.toFloat().dp,
                orientation = orientation,
                finalQualifierResolver = finalQualifierResolver,
                priority = 3,
                inverter = inverter,
            ),
        ),
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
    )

    /**
     * Priority 4, the lowest precedence: matches on orientation only. Any orientation other than
     * LANDSCAPE or PORTRAIT, null included, matches every device orientation.
     */
    public fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenInterpolated = DimenInterpolated(
        initialBaseDp,
        reorderEntries(
            CustomDpEntry(
                orientation = orientation,
                customValue = customValue,
                finalQualifierResolver = finalQualifierResolver,
                priority = 4,
                inverter = inverter,
            ),
        ),
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
    )

    /**
     * Number form of the priority-4 rule, converted with .dp.
     */
    public fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenInterpolated = DimenInterpolated(
        initialBaseDp,
        reorderEntries(
            CustomDpEntry(
                orientation = orientation,
                customValue = customValue.toFloat().dp,
                finalQualifierResolver = finalQualifierResolver,
                priority = 4,
                inverter = inverter,
            ),
        ),
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
    )

    /**
     * Chooses the base dp, qualifier and inverter for the current configuration and returns the
     * interpolated Dp; the qualifier argument is only used when the matched rule has no
     * finalQualifierResolver.
     */
    @Composable
    @SuppressLint("ConfigurationScreenWidthHeight")
    private fun resolve(qualifier: DpQualifier): Dp {
        val context = LocalContext.current
        val configuration = LocalConfiguration.current
        val uiModeType = getCurrentUiModeType()
        // When the configuration reports neither landscape nor portrait, both flags are false, so
        // LANDSCAPE and PORTRAIT rules cannot match.
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val screenWidthDp = configuration.screenWidthDp.toFloat()
        val screenHeightDp = configuration.screenHeightDp.toFloat()
        // Long side over short side, so the ratio is at least 1 in either orientation: 411 x 891
        // gives 891 / 411, about 2.17. A zero dimension falls back to 1 instead of dividing by
        // zero.
        val currentAspectRatio = if (screenWidthDp > 0f && screenHeightDp > 0f) {
            max(screenWidthDp, screenHeightDp) / min(screenWidthDp, screenHeightDp)
        } else {
            1f
        }
        // Any change in UI mode, configuration, aspect ratio or the multi-window flag changes this
        // stamp and forces the match to be recomputed.
        val rememberKey = scaledEntryRememberStamp(
            uiModeType.ordinal,
            configuration,
            currentAspectRatio,
            ignoreMultiWindows,
        )
        // The entry list is also a remember key; keys compare with equals, so a new builder whose
        // list is structurally equal keeps the cached match.
        val efState = sortedCustomEntries
        val matchingEntry = remember(rememberKey, efState) {
            // Scans in sorted order and stops at the first hit, so sort order is the precedence
            // order; null when no rule applies.
            efState.firstOrNull { entry ->
                val qualifierEntry = entry.dpQualifierEntry
                // A rule with no UI mode accepts every mode.
                val uiModeOk = entry.uiModeType == null || entry.uiModeType == uiModeType
                val orientationOk = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                // Priority decides which checks apply: rules with a qualifier only pass as
                // priority 1 or 3, rules without one only as 2 or 4.
                if (qualifierEntry != null) {
                    val currentQualifierValue =
                        getQualifierValue(qualifierEntry.type, configuration)
                    // Thresholds are minimums: a current value of 411 meets a rule declared at 360
                    // but not one at 600.
                    val qualifierOk = currentQualifierValue >= qualifierEntry.value.toFloat()
                    (entry.priority == 1 && uiModeOk &&
                        qualifierOk && orientationOk) ||
                        (entry.priority == 3 && qualifierOk && orientationOk)
                } else {
                    (entry.priority == 2 && uiModeOk && orientationOk) ||
                        (entry.priority == 4 && orientationOk)
                }
            }
        }

        // With no matching rule, the builder's original base dp is used; otherwise the rule's
        // custom value replaces it completely.
        val baseDp = matchingEntry?.customValue?.value ?: initialBaseDp
        // A matched rule's resolver overrides the qualifier chosen by the property getter, so iwdp
        // may end up scaled by height or small width.
        val qualifierToUse = matchingEntry?.finalQualifierResolver ?: qualifier
        // A missing match or a null inverter both fall back to Inverter.DEFAULT.
        return toDynamicInterpolatedDp(
            baseDp = baseDp,
            qualifier = qualifierToUse,
            inverter = matchingEntry?.inverter ?: Inverter.DEFAULT,
            ignoreMultiWindows = ignoreMultiWindows,
            enableAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK,
        )
    }

    /**
     * Same selection as resolve, returning pixels instead of Dp. Any change to the matching rules
     * must be repeated in both functions, or Dp and Px results will disagree.
     */
    @Composable
    @SuppressLint("ConfigurationScreenWidthHeight")
    private fun resolvePx(qualifier: DpQualifier): Float {
        val context = LocalContext.current
        val configuration = LocalConfiguration.current
        val uiModeType = getCurrentUiModeType()
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val screenWidthDp = configuration.screenWidthDp.toFloat()
        val screenHeightDp = configuration.screenHeightDp.toFloat()
        // Same long-over-short ratio as in resolve, with 1 as the fallback for zero dimensions.
        val currentAspectRatio = if (screenWidthDp > 0f && screenHeightDp > 0f) {
            max(screenWidthDp, screenHeightDp) / min(screenWidthDp, screenHeightDp)
        } else {
            1f
        }
        val rememberKey = scaledEntryRememberStamp(
            uiModeType.ordinal,
            configuration,
            currentAspectRatio,
            ignoreMultiWindows,
        )
        val efState = sortedCustomEntries
        // Cached under the same stamp and entry list as in resolve.
        val matchingEntry = remember(rememberKey, efState) {
            efState.firstOrNull { entry ->
                val qualifierEntry = entry.dpQualifierEntry
                val uiModeOk = entry.uiModeType == null || entry.uiModeType == uiModeType
                val orientationOk = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                if (qualifierEntry != null) {
                    val currentQualifierValue =
                        getQualifierValue(qualifierEntry.type, configuration)
                    val qualifierOk = currentQualifierValue >= qualifierEntry.value.toFloat()
                    (entry.priority == 1 && uiModeOk &&
                        qualifierOk && orientationOk) ||
                        (entry.priority == 3 && qualifierOk && orientationOk)
                } else {
                    (entry.priority == 2 && uiModeOk && orientationOk) ||
                        (entry.priority == 4 && orientationOk)
                }
            }
        }

        // The base value is still in dp here; only the final conversion produces pixels.
        val baseDp = matchingEntry?.customValue?.value ?: initialBaseDp
        val qualifierToUse = matchingEntry?.finalQualifierResolver ?: qualifier
        // Receives the same inputs as the Dp path, so the two give consistent results for one
        // configuration.
        return toDynamicInterpolatedPx(
            baseDp = baseDp,
            qualifier = qualifierToUse,
            inverter = matchingEntry?.inverter ?: Inverter.DEFAULT,
            ignoreMultiWindows = ignoreMultiWindows,
            enableAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK,
        )
    }

    /**
     * Smallest-width based value; the explicit JVM name fixes the getter name seen from Java.
     */
    @get:JvmName("getIsdp")
    public val isdp: Dp
        @Composable get() = resolve(DpQualifier.SMALL_WIDTH)
    @get:JvmName("getIhdp")
    public val ihdp: Dp
        /**
         * Height based unless the matched rule supplies another qualifier.
         */
        @Composable get() = resolve(DpQualifier.HEIGHT)
    @get:JvmName("getIwdp")
    public val iwdp: Dp
        /**
         * Width based unless the matched rule supplies another qualifier.
         */
        @Composable get() = resolve(DpQualifier.WIDTH)

    /**
     * Pixel counterparts of the three Dp properties, using the same default qualifiers and the
     * same rule matching.
     */
    @get:JvmName("getIsdpPx")
    public val isdpPx: Float
        @Composable get() = resolvePx(DpQualifier.SMALL_WIDTH)
    @get:JvmName("getIhdpPx")
    public val ihdpPx: Float
        @Composable get() = resolvePx(DpQualifier.HEIGHT)
    @get:JvmName("getIwdpPx")
    public val iwdpPx: Float
        @Composable get() = resolvePx(DpQualifier.WIDTH)
}
