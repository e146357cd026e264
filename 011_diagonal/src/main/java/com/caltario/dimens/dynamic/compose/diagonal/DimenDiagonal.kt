/*
 * Builds immutable, chainable dimension specs for Compose that pick a base dp value to fit the
 * current screen and then scale it diagonally. Each builder call (ignoreMultiWindows, aspectRatio,
 * the screen overloads) returns a new instance with the same settings plus one change, and
 * reorderEntries keeps the custom rules sorted. When composed, a property getter calls resolve or
 * resolvePx. That method reads LocalConfiguration and takes the first sorted rule whose UI mode,
 * qualifier threshold and orientation all match. It hands the rule's value, its qualifier override
 * and its inverter to toDynamicDiagonalDp or toDynamicDiagonalPx, and caches the chosen rule with
 * remember.
 */
package com.caltario.dimens.dynamic.compose.diagonal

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

/**
 * 对角线动态尺寸生成器 (Compose 专用版)
 *
 * 基于最小宽度（Smallest Width）、宽（Width）或高（Height）限定符生成动态缩放尺寸，
 * 并可按 UI 模式、限定符值和屏幕方向注册自定义尺寸规则。
 *
 * @property initialBaseDp 基础 DP 大小
 * @property sortedCustomEntries 已排序的自定义规则列表
 * @property ignoreMultiWindows 是否忽略多窗口状态
 * @property applyAspectRatio 是否启用长宽比补偿
 * @property customSensitivityK 长宽比补偿敏感系数 K
 */
@Stable
class DimenDiagonal private constructor(
    private val initialBaseDp: Dp,
    private val sortedCustomEntries: List<CustomDpEntry> = emptyList(),
    private val ignoreMultiWindows: Boolean = false,
    private val applyAspectRatio: Boolean = false,
    private val customSensitivityK: Float? = null
) {
    /**
     * Public entry point: starts with no custom rules, with the multi-window and aspect-ratio
     * flags off and no sensitivity K, so every getter scales initialBaseDp until rules are added.
     */
    constructor(initialBaseDp: Dp) : this(initialBaseDp, emptyList(), false, false, null)

    /**
     * 链式调用：设置是否忽略多窗口状态。
     * 
     * @param ignore 设为 true 时忽略多窗口状态。
     */
    fun ignoreMultiWindows(ignore: Boolean = true): DimenDiagonal = DimenDiagonal(
        initialBaseDp = this.initialBaseDp,
        sortedCustomEntries = this.sortedCustomEntries,
        ignoreMultiWindows = ignore,
        applyAspectRatio = this.applyAspectRatio,
        customSensitivityK = this.customSensitivityK
    )

    /**
     * 链式调用：开启长宽比补偿并设置敏感系数。
     * 
     * @param enable 是否开启长宽比补偿
     * @param sensitivityK 补偿敏感系数 K，可为 null
     */
    fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null): DimenDiagonal = DimenDiagonal(
        initialBaseDp = this.initialBaseDp,
        sortedCustomEntries = this.sortedCustomEntries,
        ignoreMultiWindows = this.ignoreMultiWindows,
        applyAspectRatio = enable,
        customSensitivityK = sensitivityK
    )

    /**
     * 追加规则，并按优先级升序、限定符值降序重新排序。
     */
    private fun reorderEntries(newEntry: CustomDpEntry): List<CustomDpEntry> {
        // Priority ascending puts the kinds in order: 1 (mode and qualifier), then 2 (mode only),
        // 3 (qualifier only) and 4 (orientation only). Within a priority the larger qualifier
        // value comes first, so firstOrNull in resolve picks the largest threshold the screen
        // meets. Example: rules at 600 and 360 on a 700 screen match 600; on a 400 screen the 600
        // rule fails and 360 matches. Entries without a qualifier sort as 0, and the stable sort
        // keeps insertion order for ties.
        return (sortedCustomEntries + newEntry)
            .sortedWith(
                compareBy<CustomDpEntry> { it.priority }
                    .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }
            )
    }

    // =========================================================================
    // screen 重载方法族：按优先级注册自定义尺寸规则
    // =========================================================================

    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        orientation: Orientation? = Orientation.DEFAULT,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenDiagonal {
        // A priority 1 rule matches only when the UI mode, the qualifier threshold and the
        // orientation all match.
        val entry = CustomDpEntry(
            uiModeType = uiModeType,
            dpQualifierEntry = DpQualifierEntry(qualifierType, qualifierValue),
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 1,
            inverter = inverter
        )
        // The receiver is left unchanged, so callers must use the returned instance; an unused
        // result drops the rule.
        return DimenDiagonal(this.initialBaseDp, this.reorderEntries(entry), this.ignoreMultiWindows, this.applyAspectRatio, this.customSensitivityK)
    }

    /**
     * Takes a plain number, converted with toFloat().dp. Here orientation comes after
     * finalQualifierResolver, unlike the Dp overload above, so positional arguments differ between
     * the two.
     */
    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenDiagonal {
        // Same priority 1 rule as the Dp overload; only the conversion of customValue differs.
        val entry = CustomDpEntry(
            uiModeType = uiModeType,
            dpQualifierEntry = DpQualifierEntry(qualifierType, qualifierValue),
            orientation = orientation,
            customValue = customValue.toFloat().dp,
            finalQualifierResolver = finalQualifierResolver,
            priority = 1,
            inverter = inverter
        )
        // Returns a new instance with the rule merged and re-sorted, the same as every other
        // screen overload.
        return DimenDiagonal(this.initialBaseDp, this.reorderEntries(entry), this.ignoreMultiWindows, this.applyAspectRatio, this.customSensitivityK)
    }

    /**
     * Registers a priority 2 rule for a UI mode alone; it has no qualifier entry, so no screen
     * size threshold applies.
     */
    fun screen(
        type: UiModeType,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenDiagonal {
        // Leaves dpQualifierEntry unset, which sends matching in resolve to the no-qualifier
        // branch.
        val entry = CustomDpEntry(
            uiModeType = type,
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 2,
            inverter = inverter
        )
        return DimenDiagonal(this.initialBaseDp, this.reorderEntries(entry), this.ignoreMultiWindows, this.applyAspectRatio, this.customSensitivityK)
    }

    /**
     * Number form of the UI-mode-only rule, with the value converted through toFloat().dp.
     */
    fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenDiagonal {
        val entry = CustomDpEntry(
            uiModeType = type,
            orientation = orientation,
            customValue = customValue.toFloat().dp,
            finalQualifierResolver = finalQualifierResolver,
            priority = 2,
            inverter = inverter
        )
        return DimenDiagonal(this.initialBaseDp, this.reorderEntries(entry), this.ignoreMultiWindows, this.applyAspectRatio, this.customSensitivityK)
    }

    /**
     * Registers a priority 3 rule that depends only on the qualifier threshold and the
     * orientation, whatever the UI mode.
     */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenDiagonal {
        // uiModeType is left unset, and the priority 3 condition in resolve never checks the mode
        // anyway.
        val entry = CustomDpEntry(
            dpQualifierEntry = DpQualifierEntry(type, value),
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 3,
            inverter = inverter
        )
        return DimenDiagonal(this.initialBaseDp, this.reorderEntries(entry), this.ignoreMultiWindows, this.applyAspectRatio, this.customSensitivityK)
    }

    /**
     * Number form of the qualifier-only rule.
     */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenDiagonal {
        val entry = CustomDpEntry(
            dpQualifierEntry = DpQualifierEntry(type, value),
            orientation = orientation,
            customValue = customValue.toFloat().dp,
            finalQualifierResolver = finalQualifierResolver,
            priority = 3,
            inverter = inverter
        )
        return DimenDiagonal(this.initialBaseDp, this.reorderEntries(entry), this.ignoreMultiWindows, this.applyAspectRatio, this.customSensitivityK)
    }

    /**
     * Registers a priority 4 rule keyed on orientation alone. With Orientation.DEFAULT it matches
     * every screen, and since it sorts last it acts as a catch-all.
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenDiagonal {
        // Only orientation is set, so this rule is checked after every mode and qualifier rule.
        val entry = CustomDpEntry(
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 4,
            inverter = inverter
        )
        return DimenDiagonal(this.initialBaseDp, this.reorderEntries(entry), this.ignoreMultiWindows, this.applyAspectRatio, this.customSensitivityK)
    }

    /**
     * Number form of the orientation-only rule.
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenDiagonal {
        val entry = CustomDpEntry(
            orientation = orientation,
            customValue = customValue.toFloat().dp,
            finalQualifierResolver = finalQualifierResolver,
            priority = 4,
            inverter = inverter
        )
        return DimenDiagonal(this.initialBaseDp, this.reorderEntries(entry), this.ignoreMultiWindows, this.applyAspectRatio, this.customSensitivityK)
    }

    // =========================================================================
    // 动态分发引擎
    // =========================================================================

    @SuppressLint("ConfigurationScreenWidthHeight")
    @Composable
    private fun resolve(qualifier: DpQualifier): Dp {
        val context = LocalContext.current
        val configuration = LocalConfiguration.current
        val currentUiModeType = getCurrentUiModeType()
        // On an undefined orientation both flags are false, so LANDSCAPE and PORTRAIT rules cannot
        // match; DEFAULT and null still can.
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        
        val screenWidth = configuration.screenWidthDp.toFloat()
        val screenHeight = configuration.screenHeightDp.toFloat()
        // Long side over short side, so the ratio is always at least 1. For example, 411 by 891
        // gives about 2.17. If either dimension is zero the ratio falls back to 1, which avoids a
        // divide by zero.
        val aspectRatio = if (screenWidth > 0f && screenHeight > 0f) {
            kotlin.math.max(screenWidth, screenHeight) / kotlin.math.min(screenWidth, screenHeight)
        } else 1f

        // The stamp joins the mode ordinal, the configuration, the aspect ratio and the
        // multi-window flag, so the cached match is redone when any of them changes.
        val entryStamp = scaledEntryRememberStamp(
            currentUiModeType.ordinal,
            configuration,
            aspectRatio,
            this@DimenDiagonal.ignoreMultiWindows
        )

        // sortedCustomEntries is also a key, so a new instance from a builder call forces a new
        // search.
        val foundEntry = remember(entryStamp, sortedCustomEntries) {
            return@remember sortedCustomEntries.firstOrNull { entry ->
                val qualifierEntry = entry.dpQualifierEntry
                // A null uiModeType is a wildcard that matches every mode.
                val uiModeTypeMatch = entry.uiModeType == null || entry.uiModeType == currentUiModeType
                // The else branch covers DEFAULT and null, which match any orientation.
                val orientationMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                // Each kind is checked only against its own fields: entries with a qualifier count
                // only as priority 1 or 3, and those without count only as priority 2 or 4.
                if (qualifierEntry != null) {
                    val actualQualifierValue = getQualifierValue(qualifierEntry.type, configuration)
                    // The threshold is inclusive: a 600 rule matches a value of 600 or more and
                    // fails at 599.
                    val qualifierMatch = actualQualifierValue >= qualifierEntry.value.toFloat()
                    (entry.priority == 1 && uiModeTypeMatch && qualifierMatch && orientationMatch) ||
                            (entry.priority == 3 && qualifierMatch && orientationMatch)
                } else {
                    (entry.priority == 2 && uiModeTypeMatch && orientationMatch) ||
                            (entry.priority == 4 && orientationMatch)
                }
            }
        }

        // With no match, the base dp, the qualifier the getter asked for and Inverter.DEFAULT are
        // used.
        val dpToUse = foundEntry?.customValue ?: this@DimenDiagonal.initialBaseDp
        // A rule's finalQualifierResolver replaces the getter's qualifier. For example, dgwdp with
        // a HEIGHT resolver is scaled by height instead of width.
        val finalQualifier = foundEntry?.finalQualifierResolver ?: qualifier
        val dpValue: Number = dpToUse.value
        val inverter = foundEntry?.inverter ?: Inverter.DEFAULT
        // The actual scaling happens in this call, which gets the instance's multi-window,
        // aspect-ratio and K settings, not anything from the rule.
        return toDynamicDiagonalDp(
            dpValue,
            finalQualifier,
            inverter,
            this@DimenDiagonal.ignoreMultiWindows,
            this@DimenDiagonal.applyAspectRatio,
            this@DimenDiagonal.customSensitivityK
        )
    }

    /**
     * Mirrors resolve step for step but returns pixels. Any change to the matching rules has to be
     * made in both methods, or Dp and Px getters will disagree.
     */
    @SuppressLint("ConfigurationScreenWidthHeight")
    @Composable
    private fun resolvePx(qualifier: DpQualifier): Float {
        val context = LocalContext.current
        val configuration = LocalConfiguration.current
        val currentUiModeType = getCurrentUiModeType()
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        val screenWidth = configuration.screenWidthDp.toFloat()
        val screenHeight = configuration.screenHeightDp.toFloat()
        // Same long-over-short ratio with a fallback to 1, so both methods build the same stamp
        // for the same screen.
        val aspectRatio = if (screenWidth > 0f && screenHeight > 0f) {
            kotlin.math.max(screenWidth, screenHeight) / kotlin.math.min(screenWidth, screenHeight)
        } else 1f

        val entryStampPx = scaledEntryRememberStamp(
            currentUiModeType.ordinal,
            configuration,
            aspectRatio,
            this@DimenDiagonal.ignoreMultiWindows
        )

        // Cached the same way as in resolve, keyed on the stamp and the rule list.
        val foundEntry = remember(entryStampPx, sortedCustomEntries) {
            return@remember sortedCustomEntries.firstOrNull { entry ->
                val qualifierEntry = entry.dpQualifierEntry
                val uiModeTypeMatch = entry.uiModeType == null || entry.uiModeType == currentUiModeType
                val orientationMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                if (qualifierEntry != null) {
                    val actualQualifierValue = getQualifierValue(qualifierEntry.type, configuration)
                    // Same inclusive threshold test as in resolve.
                    val qualifierMatch = actualQualifierValue >= qualifierEntry.value.toFloat()
                    (entry.priority == 1 && uiModeTypeMatch && qualifierMatch && orientationMatch) ||
                            (entry.priority == 3 && qualifierMatch && orientationMatch)
                } else {
                    (entry.priority == 2 && uiModeTypeMatch && orientationMatch) ||
                            (entry.priority == 4 && orientationMatch)
                }
            }
        }

        // Falls back to initialBaseDp and the getter's qualifier when no rule matches.
        val dpToUse = foundEntry?.customValue ?: this@DimenDiagonal.initialBaseDp
        val finalQualifier = foundEntry?.finalQualifierResolver ?: qualifier
        val dpValue: Number = dpToUse.value
        val inverter = foundEntry?.inverter ?: Inverter.DEFAULT
        // Delegates to the pixel variant of the diagonal conversion with the same inputs resolve
        // would use.
        return toDynamicDiagonalPx(
            dpValue,
            finalQualifier,
            inverter,
            this@DimenDiagonal.ignoreMultiWindows,
            this@DimenDiagonal.applyAspectRatio,
            this@DimenDiagonal.customSensitivityK
        )
    }

    /** 基于最小宽度（SMALL_WIDTH）限定符的对角线缩放尺寸 - 单位：Dp */
    val dgsdp: Dp @Composable @JvmName("getDgsdp") get() = resolve(DpQualifier.SMALL_WIDTH)

    /** 基于高度（HEIGHT）限定符的对角线缩放尺寸 - 单位：Dp */
    val dghdp: Dp @Composable @JvmName("getDghdp") get() = resolve(DpQualifier.HEIGHT)

    /** 基于宽度（WIDTH）限定符的对角线缩放尺寸 - 单位：Dp */
    val dgwdp: Dp @Composable @JvmName("getDgwdp") get() = resolve(DpQualifier.WIDTH)

    // PX 像素 API

    /** 基于最小宽度（SMALL_WIDTH）限定符的对角线缩放尺寸 - 单位：Px */
    val dgsdpPx: Float @Composable @JvmName("getDgsdpPx") get() = resolvePx(DpQualifier.SMALL_WIDTH)

    /** 基于高度（HEIGHT）限定符的对角线缩放尺寸 - 单位：Px */
    val dghdpPx: Float @Composable @JvmName("getDghdpPx") get() = resolvePx(DpQualifier.HEIGHT)

    /** 基于宽度（WIDTH）限定符的对角线缩放尺寸 - 单位：Px */
    val dgwdpPx: Float @Composable @JvmName("getDgwdpPx") get() = resolvePx(DpQualifier.WIDTH)
}
