/*
 * Checks the DimenInterpolated builder on Robolectric screens against `baseDp × (1 + (axis / 300 −
 * 1) · 0.5)`. on() sets the qualifiers, passes the new configuration to DimenCache and clears it,
 * then composes the block and returns its values. assertAll compares each list element to within
 * 0.01. The cases cover each getter, two screens, thresholds, an inverter, aspect ratio and
 * multi-window.
 */
package com.caltario.dimens.dynamic.compose.interpolated

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.testing.composeOn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A 600 × 960 portrait screen at xhdpi, so each px getter doubles its dp.
 */
private const val TABLET = "sw600dp-w600dp-h960dp-port-xhdpi"

@RunWith(RobolectricTestRunner::class)
class InterpolatedTest {
    @Before
    fun initCache() = DimenCache.init(RuntimeEnvironment.getApplication())

    private fun <T> on(qualifiers: String, block: @Composable () -> T): T {
        RuntimeEnvironment.setQualifiers(qualifiers)
        DimenCache.invalidateOnConfigChange(RuntimeEnvironment.getApplication().resources.configuration)
        // Without clearing, a value cached on the previous screen could be returned for the same
        // key.
        DimenCache.clearAll()
        return composeOn(null, block)
    }

    private fun assertAll(expected: List<Float>, actual: List<Float>) {
        assertEquals(expected.size, actual.size)
        expected.zip(actual).forEach { (e, a) -> assertEquals(e, a, 0.01f) }
    }

    @Test
    fun builderGetters() {
        val builder = DimenInterpolated(16f)
        val r = on(TABLET) {
            listOf(builder.isdp.value, builder.ihdp.value, builder.iwdp.value, builder.isdpPx, builder.ihdpPx, builder.iwdpPx)
        }
        // sw and width 600: 1 + (2 − 1) · 0.5 = 1.5; height 960: 1 + (3.2 − 1) · 0.5 = 2.1; density 2.
        assertAll(listOf(24f, 33.6f, 24f, 48f, 67.2f, 48f), r)
    }

    @Test
    fun formulaOnTwoScreens() {
        // The reference smallest width of 300 gives factor 1.
        val reference = on("w300dp-h533dp") { DimenInterpolated(16f).isdp.value }
        val small = on("w200dp-h400dp") { DimenInterpolated(16f).isdp.value }
        assertEquals(16f, reference, 0.01f)
        // Below the reference the factor drops under 1: 200 dp gives 1 − 1/6 ≈ 0.833, so 16
        // becomes about 13.33.
        assertEquals(16f * (1f + (200f / 300f - 1f) * 0.5f), small, 0.01f)
    }

    @Test
    fun overridesApplyFromTheirThreshold() {
        // A Number override and a Dp override are expected to give the same result.
        val byNumber = DimenInterpolated(16f).screen(DpQualifier.SMALL_WIDTH, 600, 20)
        val byDp = DimenInterpolated(16f).screen(DpQualifier.SMALL_WIDTH, 600, 20.dp)
        val atThreshold = on(TABLET) { listOf(byNumber.isdp.value, byDp.isdp.value) }
        val below = on("sw599dp-w599dp-h960dp") { byNumber.isdp.value }
        // At sw 600 the override 20 is scaled by 1.5, giving 30.
        assertAll(listOf(30f, 30f), atThreshold)
        // sw 599 misses the inclusive threshold, so the base 16 is scaled by about 1.498, giving
        // about 23.97.
        assertEquals(16f * (1f + (599f / 300f - 1f) * 0.5f), below, 0.01f)
    }

    @Test
    fun swToPhInverterUsesTheHeightInPortraitOnly() {
        // SW_TO_PH makes the portrait screen read its height instead of its smallest width.
        val builder = DimenInterpolated(10f).screen(customValue = 16, inverter = Inverter.SW_TO_PH)
        val portrait = on(TABLET) { builder.isdp.value }
        val landscape = on("sw600dp-w960dp-h600dp-land-xhdpi") { builder.isdp.value }
        // In portrait the height 960 gives 16 × 2.1 = 33.6; in landscape sw 600 is kept, giving 16
        // × 1.5 = 24.
        assertEquals(33.6f, portrait, 0.01f)
        assertEquals(24f, landscape, 0.01f)
    }

    @Test
    fun aspectRatioMultipliesTheResult() {
        val r = on(TABLET) {
            listOf(DimenInterpolated(16f).aspectRatio().isdp.value, DimenInterpolated(16f).aspectRatio(sensitivityK = 0.5f).isdp.value)
        }
        assertEquals(24f * DimenCache.currentAspectRatioMul, r[0], 0.0001f)
        assertEquals(24f * (1 + 0.5f * DimenCache.currentLogNormalizedAr), r[1], 0.01f)
        // 22.74 / 24 ≈ 0.9475 is the K = 0.5 multiplier on this screen.
        assertEquals(22.74f, r[1], 0.01f)
    }

    @Test
    @Config(qualifiers = TABLET)
    fun ignoreMultiWindowsKeepsTheValueInMultiWindow() {
        // The shadow puts the activity into multi-window mode, and it replaces LocalContext so the
        // multi-window check sees it.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity).setInMultiWindowMode(true)
        val r = on(TABLET) {
            var values = emptyList<Float>()
            CompositionLocalProvider(LocalContext provides activity) {
                values = listOf(DimenInterpolated(16f).ignoreMultiWindows().isdp.value, DimenInterpolated(16f).isdp.value)
            }
            values
        }
        // ignoreMultiWindows keeps 16 unscaled, while the default call still scales to 24.
        assertAll(listOf(16f, 24f), r)
    }
}
