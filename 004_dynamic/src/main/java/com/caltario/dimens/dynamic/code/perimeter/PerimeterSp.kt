/*
 * Builds an immutable description of a scalable text dimension: a base value plus override entries
 * keyed by UI mode, screen dp qualifier and orientation, which it resolves to pixels for a
 * Context. Every configuring method returns a new PerimeterSp that carries over the previous
 * settings, so calls chain and earlier instances stay unchanged. Each screen overload adds one
 * entry tagged with a priority from 1 to 4. reorderEntries keeps the list sorted so that
 * resolvePxInternal can take the first entry matching the current configuration. The chosen value,
 * qualifier, font-scale flag and inverter then go to toDynamicPerimeterSpPx, together with the
 * instance-wide multi-window and aspect-ratio options.
 */
package com.caltario.dimens.dynamic.code.perimeter

import android.content.Context
import android.content.res.Configuration
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.DpQualifierEntry
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.compose.perimeter.CustomSpEntry
import com.caltario.dimens.dynamic.core.DimenCache

/**
 * sortedCustomEntries must stay in reorderEntries order, because resolution takes the first
 * matching entry; it is only ever built through reorderEntries or left empty.
 */
class PerimeterSp private constructor(
    private val initialBaseValue: Number,
    private val defaultFontScale: Boolean = true,
    private val sortedCustomEntries: List<CustomSpEntry> = emptyList(),
    private val ignoreMultiWindows: Boolean = false,
    private val applyAspectRatio: Boolean = false,
    private val customSensitivityK: Float? = null
) {

    /**
     * Public starting point: no custom entries, font scaling on, multi-window and aspect-ratio
     * handling off, and no sensitivity constant.
     */
    constructor(
        initialBaseValue: Number
    ) : this(
        initialBaseValue = initialBaseValue,
        defaultFontScale = true,
        sortedCustomEntries = emptyList(),
        ignoreMultiWindows = false,
        applyAspectRatio = false,
        customSensitivityK = null
    )

    @JvmOverloads
    fun ignoreMultiWindows(ignore: Boolean = true) = PerimeterSp(
        initialBaseValue, defaultFontScale, sortedCustomEntries, ignore, applyAspectRatio, customSensitivityK
    )

    /**
     * Both values are replaced together, so calling aspectRatio() without a sensitivityK clears
     * any constant set earlier.
     */
    @JvmOverloads
    fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null) = PerimeterSp(
        initialBaseValue, defaultFontScale, sortedCustomEntries, ignoreMultiWindows, enable, sensitivityK
    )

    // Ascending priority; within the same priority, larger qualifier values come first.
    private fun reorderEntries(newEntry: CustomSpEntry): List<CustomSpEntry> {
        // Example: entries (priority 3, 360), (priority 1, 600), (priority 3, 600) sort to (1,
        // 600), (3, 600), (3, 360). Entries without a qualifier count as 0, and the stable sort
        // keeps insertion order for exact ties.
        return (sortedCustomEntries + newEntry).sortedWith(compareBy<CustomSpEntry> { it.priority }
            .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f })
    }

    /**
     * Priority 1 is the most specific rule: UI mode, qualifier threshold and orientation must all
     * match.
     */
    @JvmOverloads
    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = this.defaultFontScale
    ) = PerimeterSp(
        initialBaseValue, this.defaultFontScale,
        reorderEntries(
            CustomSpEntry(
                uiModeType, DpQualifierEntry(qualifierType, qualifierValue),
                orientation, customValue, finalQualifierResolver,
                1, inverter, fontScale
            )
        ), ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )

    /**
     * Priority 2 needs the UI mode and orientation to match, whatever the screen size.
     */
    @JvmOverloads
    fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = this.defaultFontScale
    ) = PerimeterSp(
        initialBaseValue, this.defaultFontScale,
        reorderEntries(
            CustomSpEntry(
                uiModeType = type, orientation = orientation, customValue = customValue,
                finalQualifierResolver = finalQualifierResolver, priority = 2, inverter = inverter,
                fontScale = fontScale
            )
        ), ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )

    /**
     * Priority 3 needs the qualifier threshold and orientation to match, for any UI mode.
     */
    @JvmOverloads
    fun screen(
        type: DpQualifier, value: Int,
        customValue: Number, finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = this.defaultFontScale
    ) = PerimeterSp(
        initialBaseValue, this.defaultFontScale,
        reorderEntries(
            CustomSpEntry(
                dpQualifierEntry = DpQualifierEntry(type, value), orientation = orientation,
                customValue = customValue, finalQualifierResolver = finalQualifierResolver, priority = 3,
                inverter = inverter, fontScale = fontScale
            )
        ), ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )

    /**
     * Priority 4 checks orientation only. With Orientation.DEFAULT it matches any configuration,
     * so it acts as a catch-all that still loses to any matching entry of priority 1 to 3.
     */
    @JvmOverloads
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = this.defaultFontScale
    ) = PerimeterSp(
        initialBaseValue, this.defaultFontScale,
        reorderEntries(
            CustomSpEntry(
                orientation = orientation, customValue = customValue,
                finalQualifierResolver = finalQualifierResolver, priority = 4,
                inverter = inverter, fontScale = fontScale
            )
        ), ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )

    /**
     * A null fs lets the matched entry, or else the instance default, decide font scaling.
     */
    private fun resolvePx(context: Context, qualifier: DpQualifier, fs: Boolean? = null): Float {
        val configuration = context.resources.configuration
        val uiModeType = DimenCache.getCachedUiModeType(context)
        return resolvePxInternal(context, qualifier, configuration, uiModeType, fs)
    }

    /**
     * Reads the configuration and cached UI mode once and shares them across all three
     * resolutions, returned in smallest-width, height, width order.
     */
    fun prsspPrhspPrwspPx(context: Context): Triple<Float, Float, Float> {
        val configuration = context.resources.configuration
        val uiModeType = DimenCache.getCachedUiModeType(context)
        return Triple(
            resolvePxInternal(context, DpQualifier.SMALL_WIDTH, configuration, uiModeType, null),
            resolvePxInternal(context, DpQualifier.HEIGHT, configuration, uiModeType, null),
            resolvePxInternal(context, DpQualifier.WIDTH, configuration, uiModeType, null)
        )
    }

    /**
     * Same as the sp triple, but font scaling is forced off whatever the matched entry says.
     */
    fun prsemPrhemPrwemPx(context: Context): Triple<Float, Float, Float> {
        val configuration = context.resources.configuration
        val uiModeType = DimenCache.getCachedUiModeType(context)
        return Triple(
            resolvePxInternal(context, DpQualifier.SMALL_WIDTH, configuration, uiModeType, false),
            resolvePxInternal(context, DpQualifier.HEIGHT, configuration, uiModeType, false),
            resolvePxInternal(context, DpQualifier.WIDTH, configuration, uiModeType, false)
        )
    }

    private fun resolvePxInternal(
        context: Context,
        qualifier: DpQualifier,
        configuration: Configuration,
        uiModeType: UiModeType,
        fontScaleOverride: Boolean?
    ): Float {
        // Any other orientation value makes both flags false, so only entries whose orientation is
        // neither LANDSCAPE nor PORTRAIT can match.
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        // Because the list is sorted, the first match has the lowest priority number and, within
        // that priority, the highest satisfied threshold. For example, with 600 and 360 entries, a
        // configuration value of 400 skips 600 and takes 360.
        val matchEntry = sortedCustomEntries.firstOrNull { entry ->
            val dqEntry = entry.dpQualifierEntry
            // An entry without a UI mode acts as a wildcard for the mode check.
            val modeMatch = entry.uiModeType == null || entry.uiModeType == uiModeType
            val orientMatch = when (entry.orientation) {
                Orientation.LANDSCAPE -> isLandscape
                Orientation.PORTRAIT -> isPortrait
                else -> true
            }
            // Entries with a qualifier can only match as priority 1 or 3, and those without one
            // only as 2 or 4.
            dqEntry?.let {
                // The threshold works as a minimum: an entry value of 600 matches a configuration
                // value of 600 or more.
                val dqMatch = getQualifierValue(it.type, configuration) >= it.value.toFloat()
                (entry.priority == 1 && modeMatch && dqMatch && orientMatch) ||
                        (entry.priority == 3 && dqMatch && orientMatch)
            } ?: (
                    (entry.priority == 2 && modeMatch && orientMatch) ||
                            (entry.priority == 4 && orientMatch)
                    )
        }

        // With no match, every setting falls back: the base value, the caller's qualifier, the
        // instance font-scale default and Inverter.DEFAULT.
        val baseVal = matchEntry?.customValue ?: initialBaseValue
        val finalQualifier = matchEntry?.finalQualifierResolver ?: qualifier
        // An explicit override (false from the em methods) beats the entry's flag, which in turn
        // beats the instance default.
        val finalFontScale = fontScaleOverride ?: matchEntry?.fontScale ?: defaultFontScale
        val inverter = matchEntry?.inverter ?: Inverter.DEFAULT

        // The actual pixel conversion happens in toDynamicPerimeterSpPx; this method only chooses
        // its inputs.
        return baseVal.toDynamicPerimeterSpPx(
            context = context,
            qualifier = finalQualifier,
            fontScale = finalFontScale,
            inverter = inverter,
            ignoreMultiWindows = this.ignoreMultiWindows,
            applyAspectRatio = this.applyAspectRatio,
            customSensitivityK = this.customSensitivityK
        )
    }

    /**
     * The sp variants leave font scaling to the matched entry, while the em variants below pass
     * false to turn it off.
     */
    fun prssp(context: Context) = resolvePx(context, DpQualifier.SMALL_WIDTH)
    fun prhsp(context: Context) = resolvePx(context, DpQualifier.HEIGHT)
    fun prwsp(context: Context) = resolvePx(context, DpQualifier.WIDTH)
    fun prsem(context: Context) = resolvePx(context, DpQualifier.SMALL_WIDTH, false)
    fun prhem(context: Context) = resolvePx(context, DpQualifier.HEIGHT, false)
    fun prwem(context: Context) = resolvePx(context, DpQualifier.WIDTH, false)
}
