package com.caltario.dimens.app.common

import android.content.res.Configuration

/**
 * The effective type of a given [DpQualifier]. This may be different from the actual [DpQualifier] used
 * for a resource if the [Inverter] is not [Inverter.DEFAULT].
 */
fun effectiveDpQualifier(
    configuration: Configuration,
    dpQualifier: DpQualifier,
    inverter: Inverter
): DpQualifier {
    return effectiveDpQualifier(configuration.orientation, dpQualifier, inverter)
}

/**
 * The effective type of a given [DpQualifier]. This may be different from the actual [DpQualifier] used
 * for a resource if the [Inverter] is not [Inverter.DEFAULT].
 */
fun effectiveDpQualifier(
    orientation: Int,
    dpQualifier: DpQualifier,
    inverter: Inverter
): DpQualifier {
    // DEFAULT keeps every qualifier as it is, so the orientation is never read.
    if (inverter === Inverter.DEFAULT) return dpQualifier
    // An orientation that is neither landscape nor portrait, such as undefined, sets neither flag,
    // so every inverter returns the qualifier unchanged.
    val landscape = orientation == Configuration.ORIENTATION_LANDSCAPE
    val portrait = orientation == Configuration.ORIENTATION_PORTRAIT
    return when (inverter) {
        // Each inverter swaps one qualifier in one orientation only. For example, PH_TO_LW turns
        // HEIGHT into WIDTH in landscape but leaves HEIGHT as is in portrait.
        Inverter.PH_TO_LW -> if (landscape && dpQualifier === DpQualifier.HEIGHT) DpQualifier.WIDTH else dpQualifier
        Inverter.PW_TO_LH -> if (landscape && dpQualifier === DpQualifier.WIDTH) DpQualifier.HEIGHT else dpQualifier
        Inverter.LH_TO_PW -> if (portrait && dpQualifier === DpQualifier.HEIGHT) DpQualifier.WIDTH else dpQualifier
        Inverter.LW_TO_PH -> if (portrait && dpQualifier === DpQualifier.WIDTH) DpQualifier.HEIGHT else dpQualifier
        Inverter.SW_TO_LH -> if (landscape && dpQualifier === DpQualifier.SMALL_WIDTH) DpQualifier.HEIGHT else dpQualifier
        Inverter.SW_TO_LW -> if (landscape && dpQualifier === DpQualifier.SMALL_WIDTH) DpQualifier.WIDTH else dpQualifier
        Inverter.SW_TO_PH -> if (portrait && dpQualifier === DpQualifier.SMALL_WIDTH) DpQualifier.HEIGHT else dpQualifier
        Inverter.SW_TO_PW -> if (portrait && dpQualifier === DpQualifier.SMALL_WIDTH) DpQualifier.WIDTH else dpQualifier
        else -> dpQualifier
    }
}
