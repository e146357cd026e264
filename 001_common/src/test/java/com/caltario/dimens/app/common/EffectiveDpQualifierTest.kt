/*
 * Checks effectiveDpQualifier, which picks the qualifier actually read from a device orientation,
 * a DpQualifier and an Inverter. Each inverter is paired with the qualifier it reads, the one it
 * yields and the orientation in which it acts. The loop asserts three things for each case: the
 * swap in that orientation, no swap in the other orientation, and no swap for any other qualifier.
 */
package com.caltario.dimens.app.common

import android.content.res.Configuration
import org.junit.Assert.assertEquals
import org.junit.Test

class EffectiveDpQualifierTest {
    private val land = Configuration.ORIENTATION_LANDSCAPE
    private val port = Configuration.ORIENTATION_PORTRAIT

    @Test
    fun eachInverterSwapsItsQualifierInItsOrientationOnly() {
        // Each triple is (inverter, from, to) paired with its active orientation; for example
        // PH_TO_LW turns HEIGHT into WIDTH only in landscape.
        val cases = listOf(
            Triple(Inverter.PH_TO_LW, DpQualifier.HEIGHT, DpQualifier.WIDTH) to land,
            Triple(Inverter.PW_TO_LH, DpQualifier.WIDTH, DpQualifier.HEIGHT) to land,
            Triple(Inverter.LH_TO_PW, DpQualifier.HEIGHT, DpQualifier.WIDTH) to port,
            Triple(Inverter.LW_TO_PH, DpQualifier.WIDTH, DpQualifier.HEIGHT) to port,
            Triple(Inverter.SW_TO_LH, DpQualifier.SMALL_WIDTH, DpQualifier.HEIGHT) to land,
            Triple(Inverter.SW_TO_LW, DpQualifier.SMALL_WIDTH, DpQualifier.WIDTH) to land,
            Triple(Inverter.SW_TO_PH, DpQualifier.SMALL_WIDTH, DpQualifier.HEIGHT) to port,
            Triple(Inverter.SW_TO_PW, DpQualifier.SMALL_WIDTH, DpQualifier.WIDTH) to port,
        )
        for ((case, orientation) in cases) {
            val (inverter, from, to) = case
            // The table holds only landscape and portrait, so the other orientation is simply the
            // opposite one.
            val other = if (orientation == land) port else land
            assertEquals("$inverter", to, effectiveDpQualifier(orientation, from, inverter))
            assertEquals("$inverter other orientation", from, effectiveDpQualifier(other, from, inverter))
            // The first entry that differs from the source qualifier, so the inverter has nothing
            // to swap.
            val untouched = DpQualifier.entries.first { it != from }
            assertEquals("$inverter other qualifier", untouched, effectiveDpQualifier(orientation, untouched, inverter))
        }
    }

    @Test
    fun defaultAndUndefinedOrientationKeepTheQualifier() {
        // DEFAULT leaves the qualifier as it is, even in landscape.
        assertEquals(DpQualifier.HEIGHT, effectiveDpQualifier(land, DpQualifier.HEIGHT, Inverter.DEFAULT))
        // An undefined orientation matches neither side, so even an active inverter keeps HEIGHT.
        assertEquals(
            DpQualifier.HEIGHT,
            effectiveDpQualifier(Configuration.ORIENTATION_UNDEFINED, DpQualifier.HEIGHT, Inverter.PH_TO_LW)
        )
        // The Configuration overload reads its orientation field, so landscape makes PH_TO_LW turn
        // HEIGHT into WIDTH.
        val config = Configuration().apply { orientation = land }
        assertEquals(DpQualifier.WIDTH, effectiveDpQualifier(config, DpQualifier.HEIGHT, Inverter.PH_TO_LW))
    }
}
