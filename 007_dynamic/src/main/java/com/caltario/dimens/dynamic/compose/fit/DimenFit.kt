package com.caltario.dimens.dynamic.compose.fit

import android.annotation.SuppressLint
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.code.fit.getQualifierValue
import com.caltario.dimens.dynamic.code.fit.toDynamicFitDp
import com.caltario.dimens.dynamic.code.fit.toDynamicFitPx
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
 * This is an immutable builder. Each configuration call returns a new DimenFit and leaves the
 * receiver unchanged, so a shared instance can be reused as a base.
 */
class DimenFit(
    private val initialBaseDp: Dp,
    private val sortedCustomEntries: List<CustomDpEntry>,
    private val ignoreMultiWindows: Boolean,
    private val applyAspectRatio: Boolean,
    private val customSensitivityK: Float?,
) {

    /**
     * The defaults here are no custom entries, multi-window not ignored, aspect-ratio fitting off,
     * and no custom sensitivity.
     */
    constructor(initialBaseDp: Dp) : this(initialBaseDp, emptyList(), false, false, null)

    /**
     * 配置是否无视安卓应用多开窗口（分屏、小窗悬浮窗等），强制将其算作全屏模式
     *
     * Configure whether to ignore multi-window mode (split-screen, pip, etc.) and force full-screen scaling.
     *
     * @param ignore 若设置 `false`，则按当前应用活动窗口大小计算；若设置 `true`（默认值），则无视分屏状态，按全屏计算。
     *               If false, use the current window size; if true (default), ignore split-screen dimensions and scale as full screen.
     */
    fun ignoreMultiWindows(ignore: Boolean = true): DimenFit {
        // All other settings and entries are carried over unchanged.
        return DimenFit(initialBaseDp, sortedCustomEntries, ignore, applyAspectRatio, customSensitivityK)
    }

    /**
     * 启用长宽比适配。
     * Enables aspect ratio fitting.
     *
     * @param enable 是否启用（默认启用） / Whether to enable it (enabled by default)
     * @param sensitivityK 自定义灵敏度系数，可为 null / Custom sensitivity factor, may be null
     */
    fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null): DimenFit {
        // The sensitivity is replaced even when null is passed. Calling aspectRatio(false)
        // therefore also clears a sensitivity set earlier.
        return DimenFit(initialBaseDp, sortedCustomEntries, ignoreMultiWindows, enable, sensitivityK)
    }

    /**
     * 设置特定屏幕属性（UI 模式 & 宽度限定符）下的自定义 dp 值
     * Set a custom dp value for a specific screen property combination (UI mode & width qualifier)
     *
     * 使用时，会优先选用此配置
     * @param uiModeType 界面模式类型
     * @param qualifierType 开发定义的判定类型（最小宽度 SMALL_WIDTH / 宽度 WIDTH / 高度 HEIGHT）
     * @param qualifierValue 开发定义的指定尺寸（大于等于该值时触发配置）
     * @param orientation 开发定义的屏幕方向（竖屏 / 横屏 / 默认通用）
     * @param customValue 在该配置满足条件下对应的值
     * @param finalQualifierResolver 使用该自定义值时最终按哪个限定符计算（为空时使用调用方的限定符）
     * @param inverter 计算最终值时使用的 Inverter
     */
    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT,
    ): DimenFit {
        // Priority 1 needs both the UI mode and the qualifier threshold to match, plus
        // orientation.
        val entry = CustomDpEntry(uiModeType, DpQualifierEntry(qualifierType, qualifierValue), orientation, customValue, finalQualifierResolver, 1, inverter = inverter)
        return DimenFit(initialBaseDp, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * 设置特定屏幕属性（UI 模式 & 宽度限定符）下的自定义 dp 值
     * Set a custom dp value for a specific screen property combination (UI mode & width qualifier)
     *
     * 使用时，会优先选用此配置
     * @param uiModeType 界面模式类型
     * @param qualifierType 开发定义的判定类型（最小宽度 SMALL_WIDTH / 宽度 WIDTH / 高度 HEIGHT）
     * @param qualifierValue 开发定义的指定尺寸（大于等于该值时触发配置）
     * @param orientation 开发定义的屏幕方向（竖屏 / 横屏 / 默认通用）
     * @param customValue 在该配置满足条件下对应的值
     * @param finalQualifierResolver 使用该自定义值时最终按哪个限定符计算（为空时使用调用方的限定符）
     * @param inverter 计算最终值时使用的 Inverter
     */
    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
    ): DimenFit {
        // The Number is taken as dp through toFloat, so 16 becomes 16.dp.
        val entry = CustomDpEntry(uiModeType, DpQualifierEntry(qualifierType, qualifierValue), orientation, Dp(customValue.toFloat()), finalQualifierResolver, 1, inverter = inverter)
        return DimenFit(initialBaseDp, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * 设置特定界面模式下的修饰 dp 值
     * Set a modifier dp value for a specific UI mode type
     *
     * 使用时，会优先选用此配置
     * @param type 界面模式类型
     * @param customValue 指定的默认值
     * @param finalQualifierResolver 使用该自定义值时最终按哪个限定符计算（为空时使用调用方的限定符）
     * @param orientation 开发定义的屏幕方向（竖屏 / 横屏 / 默认通用）
     * @param inverter 计算最终值时使用的 Inverter
     */
    fun screen(
        type: UiModeType,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
    ): DimenFit {
        // Priority 2 has no qualifier, so it matches on UI mode and orientation alone.
        val entry = CustomDpEntry(type, null, orientation, customValue, finalQualifierResolver, 2, inverter = inverter)
        return DimenFit(initialBaseDp, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * 设置特定界面模式下的修饰 dp 值
     * Set a modifier dp value for a specific UI mode type
     *
     * 使用时，会优先选用此配置
     * @param type 界面模式类型
     * @param customValue 指定的默认值
     * @param finalQualifierResolver 使用该自定义值时最终按哪个限定符计算（为空时使用调用方的限定符）
     * @param orientation 开发定义的屏幕方向（竖屏 / 横屏 / 默认通用）
     * @param inverter 计算最终值时使用的 Inverter
     */
    fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
    ): DimenFit {
        val entry = CustomDpEntry(type, null, orientation, Dp(customValue.toFloat()), finalQualifierResolver, 2, inverter = inverter)
        return DimenFit(initialBaseDp, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * 设置特定限定符下的自定义 dp 值
     * Set a custom dp value for a specific qualifier
     *
     * 不限界面模式，使用时，会优先选用此配置
     * @param type 开发定义的判定类型（最小宽度 SMALL_WIDTH / 宽度 WIDTH / 高度 HEIGHT）
     * @param value 开发定义的指定尺寸（大于等于该值时触发配置）
     * @param customValue 在该配置满足条件下对应的值
     * @param finalQualifierResolver 使用该自定义值时最终按哪个限定符计算（为空时使用调用方的限定符）
     * @param orientation 开发定义的屏幕方向（竖屏 / 横屏 / 默认通用）
     * @param inverter 计算最终值时使用的 Inverter
     */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
    ): DimenFit {
        // Priority 3 has no UI mode, so it matches on the qualifier threshold and orientation in
        // any mode.
        val entry = CustomDpEntry(null, DpQualifierEntry(type, value), orientation, customValue, finalQualifierResolver, 3, inverter = inverter)
        return DimenFit(initialBaseDp, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * 设置特定限定符下的自定义 dp 值
     * Set a custom dp value for a specific qualifier
     *
     * 不限界面模式，使用时，会优先选用此配置
     * @param type 开发定义的判定类型（最小宽度 SMALL_WIDTH / 宽度 WIDTH / 高度 HEIGHT）
     * @param value 开发定义的指定尺寸（大于等于该值时触发配置）
     * @param customValue 在该配置满足条件下对应的值
     * @param finalQualifierResolver 使用该自定义值时最终按哪个限定符计算（为空时使用调用方的限定符）
     * @param orientation 开发定义的屏幕方向（竖屏 / 横屏 / 默认通用）
     * @param inverter 计算最终值时使用的 Inverter
     */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
    ): DimenFit {
        val entry = CustomDpEntry(null, DpQualifierEntry(type, value), orientation, Dp(customValue.toFloat()), finalQualifierResolver, 3, inverter = inverter)
        return DimenFit(initialBaseDp, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * 设置特定手机方向下的修饰 dp 值
     * Set a modifier dp value for specific screen orientation
     *
     * 使用时，会优先选用此配置
     * @param customValue 指定的默认值
     * @param finalQualifierResolver 使用该自定义值时最终按哪个限定符计算（为空时使用调用方的限定符）
     * @param orientation 开发定义的屏幕方向（竖屏 / 横屏 / 默认通用）
     * @param inverter 计算最终值时使用的 Inverter
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT,
    ): DimenFit {
        // Priority 4 has neither UI mode nor qualifier. With DEFAULT orientation it matches every
        // configuration and therefore shadows the constructor's base value.
        val entry = CustomDpEntry(null, null, orientation, customValue, finalQualifierResolver, 4, inverter = inverter)
        return DimenFit(initialBaseDp, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * 设置特定手机方向下的修饰 dp 值
     * Set a modifier dp value for specific screen orientation
     *
     * 使用时，会优先选用此配置
     * @param customValue 指定的默认值
     * @param finalQualifierResolver 使用该自定义值时最终按哪个限定符计算（为空时使用调用方的限定符）
     * @param orientation 开发定义的屏幕方向（竖屏 / 横屏 / 默认通用）
     * @param inverter 计算最终值时使用的 Inverter
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT,
    ): DimenFit {
        val entry = CustomDpEntry(null, null, orientation, Dp(customValue.toFloat()), finalQualifierResolver, 4, inverter = inverter)
        return DimenFit(initialBaseDp, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    // 优先级：1 界面模式 + 限定符，2 界面模式，3 限定符，4 屏幕方向；同优先级按限定值从大到小
    private fun reorderEntries(entry: CustomDpEntry): List<CustomDpEntry> {
        // Entries are sorted by priority ascending, so a matching entry of a lower priority number
        // always wins. sortedWith is stable, so entries with the same priority and threshold keep
        // the order they were added, and the earlier one matches first.
        return (sortedCustomEntries + entry).sortedWith(compareBy<CustomDpEntry> {
            it.priority
        }.thenByDescending {
            val currentEntry = it.dpQualifierEntry
            // Entries with no qualifier (priorities 2 and 4) sort as 0, which only affects ties
            // among themselves.
            currentEntry?.value?.toFloat() ?: 0f
        })
    }

    /**
     * 根据屏幕最小宽度计算当前值
     * Calculate current value based on smallest screen width
     */
    val ftsdp: Float
        /**
         * The result is a plain Float of dp units, not a Dp.
         */
        @Composable
        get() = resolve(DpQualifier.SMALL_WIDTH).value

    /**
     * 根据屏幕宽度计算当前值
     * Calculate current value based on width
     */
    val ftwdp: Float
        @Composable
        get() = resolve(DpQualifier.WIDTH).value

    /**
     * 根据屏幕高度计算当前值
     * Calculate current value based on height
     */
    val fthdp: Float
        @Composable
        get() = resolve(DpQualifier.HEIGHT).value

    /**
     * 根据屏幕最小宽度计算当前值（Px）
     * Calculate current value in px based on smallest screen width
     */
    val ftsdpPx: Float
        /**
         * The result is in pixels, converted by toDynamicFitPx rather than from the dp result.
         */
        @Composable
        get() = resolvePx(DpQualifier.SMALL_WIDTH)

    /**
     * 根据屏幕宽度计算当前值（Px）
     * Calculate current value in px based on screen width
     */
    val ftwdpPx: Float
        @Composable
        get() = resolvePx(DpQualifier.WIDTH)

    /**
     * 根据屏幕高度计算当前值（Px）
     * Calculate current value in px based on screen height
     */
    val fthdpPx: Float
        @Composable
        get() = resolvePx(DpQualifier.HEIGHT)

    /**
     * Screen size is read from Configuration's screenWidthDp and screenHeightDp, which this lint
     * check flags.
     */
    @SuppressLint("ConfigurationScreenWidthHeight")
    @Composable
    private fun resolve(qualifier: DpQualifier): Dp {
        val context = LocalContext.current
        val configuration = LocalConfiguration.current
        val uiModeType = getCurrentUiModeType()
        val isLandscape = configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        // Both flags are false when the orientation is neither landscape nor portrait.
        val isPortrait = configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT

        val w = configuration.screenWidthDp.toFloat()
        val h = configuration.screenHeightDp.toFloat()
        // This guards against a zero width or height, which would divide by zero. The ratio is
        // always at least 1; for example, 360x800 gives 800 / 360 ≈ 2.22.
        val ratio = if (w > 0 && h > 0) {
            max(w, h) / min(w, h)
        } else 1f
        // The key uses the enum's ordinal, so reordering UiModeType constants changes the key
        // values.
        val scaledKey = scaledEntryRememberStamp(uiModeType.ordinal, configuration, ratio, ignoreMultiWindows)

        // The search reruns only when scaledKey or the entry list changes. Otherwise the
        // remembered entry from the earlier run is reused.
        val entry = remember(scaledKey, sortedCustomEntries) {
            // find returns the first matching entry, so selection depends entirely on the order
            // set by reorderEntries. No match gives null.
            sortedCustomEntries.find { entryItem ->
                val eq: DpQualifierEntry? = entryItem.dpQualifierEntry
                val uiModeMatch = entryItem.uiModeType == null || entryItem.uiModeType == uiModeType
                // DEFAULT matches every orientation. When the configuration reports neither
                // landscape nor portrait, LANDSCAPE and PORTRAIT entries never match.
                val orientationMatch = when (entryItem.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                // Priorities 1 and 3 carry a qualifier and are tested here. Priority 3 ignores the
                // UI mode.
                if (eq != null) {
                    // The threshold is inclusive, so a 600dp screen matches an entry set at 600.
                    val qMatch = getQualifierValue(eq.type, configuration) >= eq.value.toFloat()
                    (entryItem.priority == 1 && uiModeMatch && qMatch && orientationMatch) ||
                    (entryItem.priority == 3 && qMatch && orientationMatch)
                } else {
                    (entryItem.priority == 2 && uiModeMatch && orientationMatch) ||
                    (entryItem.priority == 4 && orientationMatch)
                }
            }
        }

        // With no matching entry, the base value from the constructor is used.
        val value = entry?.customValue?.value ?: initialBaseDp.value
        // An entry's own resolver overrides the qualifier the caller asked for. If it is null, the
        // caller's qualifier is kept.
        val resolvedTarget = entry?.finalQualifierResolver ?: qualifier
        // The DEFAULT inverter is used whenever no entry matches.
        val inverter = entry?.inverter ?: Inverter.DEFAULT

        return value.toDynamicFitDp(context, resolvedTarget, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK).dp
    }

    /**
     * This repeats resolve's selection logic and differs only in returning px. A change to how
     * entries are matched must be made in both.
     */
    @SuppressLint("ConfigurationScreenWidthHeight")
    @Composable
    private fun resolvePx(qualifier: DpQualifier): Float {
        val context = LocalContext.current
        val configuration = LocalConfiguration.current
        val uiModeType = getCurrentUiModeType()
        val isLandscape = configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT

        val w = configuration.screenWidthDp.toFloat()
        val h = configuration.screenHeightDp.toFloat()
        val ratio = if (w > 0 && h > 0) {
            max(w, h) / min(w, h)
        } else 1f
        val scaledKey = scaledEntryRememberStamp(uiModeType.ordinal, configuration, ratio, ignoreMultiWindows)

        val entry = remember(scaledKey, sortedCustomEntries) {
            sortedCustomEntries.find { entryItem ->
                val eq: DpQualifierEntry? = entryItem.dpQualifierEntry
                val uiModeMatch = entryItem.uiModeType == null || entryItem.uiModeType == uiModeType
                val orientationMatch = when (entryItem.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                if (eq != null) {
                    val qMatch = getQualifierValue(eq.type, configuration) >= eq.value.toFloat()
                    (entryItem.priority == 1 && uiModeMatch && qMatch && orientationMatch) ||
                    (entryItem.priority == 3 && qMatch && orientationMatch)
                } else {
                    (entryItem.priority == 2 && uiModeMatch && orientationMatch) ||
                    (entryItem.priority == 4 && orientationMatch)
                }
            }
        }

        val value = entry?.customValue?.value ?: initialBaseDp.value
        val resolvedTarget = entry?.finalQualifierResolver ?: qualifier
        val inverter = entry?.inverter ?: Inverter.DEFAULT

        return value.toDynamicFitPx(context, resolvedTarget, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }
}
