/*
 * Builds an immutable table of sp overrides and resolves it inside Compose into either a TextUnit
 * or a pixel Float. Each builder call (the screen overloads, ignoreMultiWindows and aspectRatio)
 * returns a new PowerSp that copies every field, so a chain never changes an instance that is
 * already shared. Each screen call adds a CustomSpEntry tagged with priority 1 to 4 and re-sorts
 * the list. During composition the four resolve functions read LocalConfiguration, pick the first
 * entry in that order whose UI mode, dp qualifier and orientation conditions hold, and pass its
 * value, qualifier, font-scale flag and inverter to toDynamicPowerSp or toDynamicPowerPx. The
 * getters are @Composable, so they can only be read during composition.
 */
package com.caltario.dimens.dynamic.compose.power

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
import kotlin.math.max
import kotlin.math.min

/**
 * —— 碎片化屏幕适配核心类 ——
 *
 * 负责管理 sp 单位动态适配策略，支持基于设备属性定制 sp 值，
 * 通过 Builder 模式配置不同屏幕/状态下的 sp 值。
 *
 * **优先级从高到低分 4 档**：
 * 1. **UI 模式 + dp 限定人 + 方向**（精准匹配设备大小/方向） —— priority 1
 * 2. **UI 模式 + 方向**（匹配设备 UI 模式/方向，忽略 dp 限定符） —— priority 2
 * 3. **仅 dp 限定符 + 方向**（匹配屏幕大小维度/方向） —— priority 3
 * 4. **仅方向**（最低优先级，适配手机横竖屏切换） —— priority 4
 *
 * **sp 设计关键差异**：除了 ignoreMultiWindows / aspectRatio 外，
 * 还支持 fontScale（字体缩放）。
 *
 * ## 调用约定
 * - 在 `@Composable` 内：调用 [pwssp]/[pwhsp]/[pwwsp]（sp 系列，含 fontScale）
 * - [pwsem]/[pwhem]/[pwwem] 不含 fontScale
 * - 返回 TextUnit 类型，可直接用于 Compose 文本组件
 */
@Stable
class PowerSp private constructor(
    private val initialBaseValue: Number,
    private val defaultFontScale: Boolean = true,
    private val sortedCustomEntries: List<CustomSpEntry> = emptyList(),
    private val ignoreMultiWindows: Boolean = false,
    private val applyAspectRatio: Boolean = false,
    private val customSensitivityK: Float? = null
) {
    /** 公开构造：用于无自定义 sp 的全局兜底约定。 */
    constructor(
        initialBaseValue: Number
    ) : this(initialBaseValue, true, emptyList(), false, false, null)

    /**
     * 设置是否忽略分屏/窗口模式（影响返回值的屏幕宽高）
     */
    fun ignoreMultiWindows(ignore: Boolean = true): PowerSp =
        PowerSp(
            initialBaseValue = initialBaseValue,
            defaultFontScale = defaultFontScale,
            sortedCustomEntries = sortedCustomEntries,
            ignoreMultiWindows = ignore,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )

    /**
     * 设置是否应用宽高比影响
     * @param enable 是否启用敏感度公式
     * @param sensitivityK 自定义敏感度系数 k，可为 null
     */
    fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null): PowerSp =
        PowerSp(
            initialBaseValue = initialBaseValue,
            defaultFontScale = defaultFontScale,
            sortedCustomEntries = sortedCustomEntries,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = enable,
            customSensitivityK = sensitivityK
        )

    /** 排序规则：优先级升序（1 最高 → 4 最低），同级按 dp 数值降序。 */
    private fun reorderEntries(newEntry: CustomSpEntry): List<CustomSpEntry> {
        // Keeps the list ordered so that resolution can simply take the first hit: priority
        // ascending, then qualifier value descending, with entries that have no qualifier keyed as
        // 0. For example, two priority-3 entries for 360 and 600 sort as 600 then 360, so a 700dp
        // screen picks 600 and a 400dp screen falls through to 360. Kotlin's sortedWith is stable,
        // so among equal keys, duplicates included, the entry added first stays ahead and wins.
        return (sortedCustomEntries + newEntry).sortedWith(
            compareBy<CustomSpEntry> { it.priority }.thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }
        )
    }

    // ——————————————————————————————————————————————————————————————
    // 4 路 screen 重载（优先级 1-4）
    // ——————————————————————————————————————————————————————————————

    /** UI 模式 + dp 限定符 + 方向（最精准匹配），priority=1 */
    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): PowerSp {
        // Priority 1 carries both a UI mode and a dp qualifier, and resolution requires the UI
        // mode, the qualifier threshold and the orientation to match together. fontScale defaults
        // to defaultFontScale, which every constructor path shown here sets to true.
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
        // Returns a fresh instance with the merged and re-sorted list, while the receiver keeps
        // its old entries, so earlier references in a chain stay unaffected.
        return PowerSp(
            initialBaseValue = initialBaseValue,
            defaultFontScale = defaultFontScale,
            sortedCustomEntries = reorderEntries(entry),
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /** UI 模式 + 方向，priority=2 */
    fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): PowerSp {
        // Priority 2 leaves dpQualifierEntry null, so resolution skips the screen-size test and
        // checks only the UI mode and the orientation.
        val entry = CustomSpEntry(
            uiModeType = type,
            dpQualifierEntry = null,
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 2,
            inverter = inverter,
            fontScale = fontScale
        )
        // Same copy-and-resort step as the other overloads, and every field besides the entry list
        // is carried over unchanged.
        return PowerSp(
            initialBaseValue = initialBaseValue,
            defaultFontScale = defaultFontScale,
            sortedCustomEntries = reorderEntries(entry),
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /** 仅 dp 限定符 + 方向，priority=3 */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): PowerSp {
        // Priority 3 sets uiModeType to null, so it matches in any UI mode once the qualifier
        // threshold and orientation hold; unlike priority 1, its qualifier value is an Int.
        val entry = CustomSpEntry(
            uiModeType = null,
            dpQualifierEntry = DpQualifierEntry(type, value),
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 3,
            inverter = inverter,
            fontScale = fontScale
        )
        return PowerSp(
            initialBaseValue = initialBaseValue,
            defaultFontScale = defaultFontScale,
            sortedCustomEntries = reorderEntries(entry),
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /** 仅方向（手机横竖屏切换），priority=4（最低优先级） */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): PowerSp {
        // Priority 4 has neither a UI mode nor a qualifier, so with Orientation.DEFAULT it matches
        // every configuration and acts as a catch-all that prevents the fallback to
        // initialBaseValue.
        val entry = CustomSpEntry(
            uiModeType = null,
            dpQualifierEntry = null,
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 4,
            inverter = inverter,
            fontScale = fontScale
        )
        return PowerSp(
            initialBaseValue = initialBaseValue,
            defaultFontScale = defaultFontScale,
            sortedCustomEntries = reorderEntries(entry),
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    // ——————————————————————————————————————————————————————————————
    // Compose 专属消费属性（自动监听 uiMode / dpi / 横竖屏 / ignoreMultiWindows 变化）
    // 包含 sp 的 fontScale 逻辑
    // ——————————————————————————————————————————————————————————————

    @SuppressLint("ConfigurationScreenWidthHeight")
    @Composable
    private fun resolve(qualifier: DpQualifier): TextUnit {
        // Reading LocalConfiguration ties this call to configuration changes, so a change in
        // orientation, size or UI mode leads to recomposition and a fresh lookup.
        val configuration = LocalConfiguration.current
        val uiModeType = getCurrentUiModeType()
        // An orientation that is neither landscape nor portrait makes both flags false, so only
        // entries with Orientation.DEFAULT can match in that state.
        val isCurrentLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isCurrentPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        
        // These fields describe the available screen space, which in multi-window mode is the size
        // of the window rather than the whole display.
        val configScreenWidth = configuration.screenWidthDp.toFloat()
        val configScreenHeight = configuration.screenHeightDp.toFloat()
        // Ratio of the long side to the short side, always at least 1: a 400x800 dp window gives
        // 800 / 400 = 2.0. A zero or unset dimension falls back to 1.0 instead of dividing by
        // zero.
        val configRatio = if (configScreenWidth > 0 && configScreenHeight > 0) {
            max(configScreenWidth, configScreenHeight) / min(configScreenWidth, configScreenHeight)
        } else {
            1.0f
        }
        // The UI mode ordinal, the configuration, the ratio and the multi-window flag are folded
        // into one stamp, which serves as the remember key below.
        val entryRememberStamp = scaledEntryRememberStamp(uiModeType.ordinal, configuration, configRatio, ignoreMultiWindows)
        // The lookup reruns only when the stamp or the entry list changes; otherwise the
        // previously matched entry is reused across recompositions.
        val match = remember(entryRememberStamp, sortedCustomEntries) {
            // Because firstOrNull walks the sorted list, the highest-priority entry with the
            // largest threshold that passes wins; null means that no entry matched.
            sortedCustomEntries.firstOrNull { entry ->
                val entryQualifier = entry.dpQualifierEntry
                // A null uiModeType on the entry acts as a wildcard.
                val isUiMatch = entry.uiModeType == null || entry.uiModeType == uiModeType
                // LANDSCAPE and PORTRAIT entries require that exact orientation, while DEFAULT
                // accepts any orientation.
                val isOrientMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isCurrentLandscape
                    Orientation.PORTRAIT -> isCurrentPortrait
                    else -> true // Orientation.DEFAULT 匹配所有方向
                }

                // Entries with a qualifier are always priority 1 or 3 and those without are 2 or
                // 4, so each branch tests only the tiers that can reach it.
                if (entryQualifier != null) {
                    // The threshold test is inclusive: an entry for 600 matches when the current
                    // qualifier value is 600 or more.
                    val isQuaMatch = getQualifierValue(entryQualifier.type, configuration) >= entryQualifier.value.toFloat()
                    // priority=1 或 3 需要 qualifier 满足
                    (entry.priority == 1 && isUiMatch && isQuaMatch && isOrientMatch) ||
                            (entry.priority == 3 && isQuaMatch && isOrientMatch)
                } else {
                    (entry.priority == 2 && isUiMatch && isOrientMatch) ||
                            (entry.priority == 4 && isOrientMatch)
                }
            }
        }
        
        // With no match, the base value, the caller's qualifier, defaultFontScale and
        // Inverter.DEFAULT are used. A matched entry's finalQualifierResolver, when set, replaces
        // the qualifier that the getter asked for.
        val finalValue = match?.customValue ?: initialBaseValue
        val finalQualifier = match?.finalQualifierResolver ?: qualifier
        val effectiveFontScale = match?.fontScale ?: defaultFontScale
        val inverter = match?.inverter ?: Inverter.DEFAULT
        
        // All unit conversion happens in toDynamicPowerSp; this method only selects its inputs and
        // passes the instance-wide flags through.
        return toDynamicPowerSp(finalValue, finalQualifier, effectiveFontScale, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Performs the same lookup as resolve, but hands the result to toDynamicPowerPx and returns a
     * Float instead of a TextUnit.
     */
    @SuppressLint("ConfigurationScreenWidthHeight")
    @Composable
    private fun resolvePx(qualifier: DpQualifier): Float {
        val configuration = LocalConfiguration.current
        val uiModeType = getCurrentUiModeType()
        val isCurrentLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isCurrentPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        
        val configScreenWidth = configuration.screenWidthDp.toFloat()
        val configScreenHeight = configuration.screenHeightDp.toFloat()
        val configRatio = if (configScreenWidth > 0 && configScreenHeight > 0) {
            max(configScreenWidth, configScreenHeight) / min(configScreenWidth, configScreenHeight)
        } else {
            1.0f
        }
        val entryRememberStamp = scaledEntryRememberStamp(uiModeType.ordinal, configuration, configRatio, ignoreMultiWindows)
        // Keyed exactly like resolve, so the Px getters and the TextUnit getters select the same
        // entry for a given configuration.
        val match = remember(entryRememberStamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val entryQualifier = entry.dpQualifierEntry
                val isUiMatch = entry.uiModeType == null || entry.uiModeType == uiModeType
                val isOrientMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isCurrentLandscape
                    Orientation.PORTRAIT -> isCurrentPortrait
                    else -> true
                }

                if (entryQualifier != null) {
                    val isQuaMatch = getQualifierValue(entryQualifier.type, configuration) >= entryQualifier.value.toFloat()
                    (entry.priority == 1 && isUiMatch && isQuaMatch && isOrientMatch) ||
                            (entry.priority == 3 && isQuaMatch && isOrientMatch)
                } else {
                    (entry.priority == 2 && isUiMatch && isOrientMatch) ||
                            (entry.priority == 4 && isOrientMatch)
                }
            }
        }
        
        val finalValue = match?.customValue ?: initialBaseValue
        val finalQualifier = match?.finalQualifierResolver ?: qualifier
        val effectiveFontScale = match?.fontScale ?: defaultFontScale
        val inverter = match?.inverter ?: Inverter.DEFAULT
        
        // The matched entry's font-scale flag still applies here, so the pixel value follows the
        // same font-scale choice as the sp getters.
        return toDynamicPowerPx(finalValue, finalQualifier, effectiveFontScale, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Selects the entry exactly as resolve does, but font scaling is always off, whatever the
     * entry's fontScale or defaultFontScale says.
     */
    @SuppressLint("ConfigurationScreenWidthHeight")
    @Composable
    private fun resolveNoFontScale(qualifier: DpQualifier): TextUnit {
        val configuration = LocalConfiguration.current
        val uiModeType = getCurrentUiModeType()
        val isCurrentLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isCurrentPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        
        val configScreenWidth = configuration.screenWidthDp.toFloat()
        val configScreenHeight = configuration.screenHeightDp.toFloat()
        val configRatio = if (configScreenWidth > 0 && configScreenHeight > 0) {
            max(configScreenWidth, configScreenHeight) / min(configScreenWidth, configScreenHeight)
        } else {
            1.0f
        }
        val entryRememberStamp = scaledEntryRememberStamp(uiModeType.ordinal, configuration, configRatio, ignoreMultiWindows)
        val match = remember(entryRememberStamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val entryQualifier = entry.dpQualifierEntry
                val isUiMatch = entry.uiModeType == null || entry.uiModeType == uiModeType
                val isOrientMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isCurrentLandscape
                    Orientation.PORTRAIT -> isCurrentPortrait
                    else -> true
                }

                if (entryQualifier != null) {
                    val isQuaMatch = getQualifierValue(entryQualifier.type, configuration) >= entryQualifier.value.toFloat()
                    (entry.priority == 1 && isUiMatch && isQuaMatch && isOrientMatch) ||
                            (entry.priority == 3 && isQuaMatch && isOrientMatch)
                } else {
                    (entry.priority == 2 && isUiMatch && isOrientMatch) ||
                            (entry.priority == 4 && isOrientMatch)
                }
            }
        }
        
        val finalValue = match?.customValue ?: initialBaseValue
        val finalQualifier = match?.finalQualifierResolver ?: qualifier
        val inverter = match?.inverter ?: Inverter.DEFAULT
        
        // Passing false means the matched entry's fontScale flag is ignored; only its value,
        // qualifier and inverter take effect.
        return toDynamicPowerSp(finalValue, finalQualifier, false, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Pixel counterpart of resolveNoFontScale: it makes the same entry choice, fixes font scale to
     * false and takes its result from toDynamicPowerPx.
     */
    @SuppressLint("ConfigurationScreenWidthHeight")
    @Composable
    private fun resolveNoFontScalePx(qualifier: DpQualifier): Float {
        val configuration = LocalConfiguration.current
        val uiModeType = getCurrentUiModeType()
        val isCurrentLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isCurrentPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        
        val configScreenWidth = configuration.screenWidthDp.toFloat()
        val configScreenHeight = configuration.screenHeightDp.toFloat()
        val configRatio = if (configScreenWidth > 0 && configScreenHeight > 0) {
            max(configScreenWidth, configScreenHeight) / min(configScreenWidth, configScreenHeight)
        } else {
            1.0f
        }
        val entryRememberStamp = scaledEntryRememberStamp(uiModeType.ordinal, configuration, configRatio, ignoreMultiWindows)
        val match = remember(entryRememberStamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val entryQualifier = entry.dpQualifierEntry
                val isUiMatch = entry.uiModeType == null || entry.uiModeType == uiModeType
                val isOrientMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isCurrentLandscape
                    Orientation.PORTRAIT -> isCurrentPortrait
                    else -> true
                }

                if (entryQualifier != null) {
                    val isQuaMatch = getQualifierValue(entryQualifier.type, configuration) >= entryQualifier.value.toFloat()
                    (entry.priority == 1 && isUiMatch && isQuaMatch && isOrientMatch) ||
                            (entry.priority == 3 && isQuaMatch && isOrientMatch)
                } else {
                    (entry.priority == 2 && isUiMatch && isOrientMatch) ||
                            (entry.priority == 4 && isOrientMatch)
                }
            }
        }
        
        val finalValue = match?.customValue ?: initialBaseValue
        val finalQualifier = match?.finalQualifierResolver ?: qualifier
        val inverter = match?.inverter ?: Inverter.DEFAULT
        
        // Font scale is hard-coded to false, in line with the em-style getters.
        return toDynamicPowerPx(finalValue, finalQualifier, false, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /** pws=SMALL_WIDTH，ph=HEIGHT，pw=WIDTH。 */
    @get:Composable
    @get:JvmName("getPwssp")
    val pwssp: TextUnit get() = resolve(DpQualifier.SMALL_WIDTH)

    /**
     * Height-based TextUnit with font scale, computed again on every read during composition.
     */
    @get:Composable
    @get:JvmName("getPwhsp")
    val pwhsp: TextUnit get() = resolve(DpQualifier.HEIGHT)

    /**
     * Width-based TextUnit with font scale, taking the same entry choice as the other sp getters
     * for the current configuration.
     */
    @get:Composable
    @get:JvmName("getPwwsp")
    val pwwsp: TextUnit get() = resolve(DpQualifier.WIDTH)

    /**
     * The em getters go through resolveNoFontScale, so the system font size never affects them,
     * even when an entry was added with fontScale = true.
     */
    @get:Composable
    @get:JvmName("getPwsem")
    val pwsem: TextUnit get() = resolveNoFontScale(DpQualifier.SMALL_WIDTH)

    @get:Composable
    @get:JvmName("getPwhem")
    val pwhem: TextUnit get() = resolveNoFontScale(DpQualifier.HEIGHT)

    @get:Composable
    @get:JvmName("getPwwem")
    val pwwem: TextUnit get() = resolveNoFontScale(DpQualifier.WIDTH)

    /**
     * The Px getters return a raw Float for callers that need pixels rather than a TextUnit, and
     * they honour the matched entry's font-scale flag.
     */
    @get:Composable
    @get:JvmName("getPwsspPx")
    val pwsspPx: Float get() = resolvePx(DpQualifier.SMALL_WIDTH)

    @get:Composable
    @get:JvmName("getPwhspPx")
    val pwhspPx: Float get() = resolvePx(DpQualifier.HEIGHT)

    @get:Composable
    @get:JvmName("getPwwspPx")
    val pwwspPx: Float get() = resolvePx(DpQualifier.WIDTH)

    /**
     * Pixel versions of the em getters, with font scale always off.
     */
    @get:Composable
    @get:JvmName("getPwsemPx")
    val pwsemPx: Float get() = resolveNoFontScalePx(DpQualifier.SMALL_WIDTH)

    @get:Composable
    @get:JvmName("getPwhemPx")
    val pwhemPx: Float get() = resolveNoFontScalePx(DpQualifier.HEIGHT)

    @get:Composable
    @get:JvmName("getPwwemPx")
    val pwwemPx: Float get() = resolveNoFontScalePx(DpQualifier.WIDTH)
}
