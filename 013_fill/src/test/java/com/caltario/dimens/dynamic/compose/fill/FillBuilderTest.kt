/*
 * Checks the fill sp builder against value × axis / reference (300 dp for smallest width and
 * width, 533 for height) on Robolectric screens; px values also carry the xhdpi density of 2.
 */
package com.caltario.dimens.dynamic.compose.fill

import android.app.Activity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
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
import kotlin.math.ln

private const val PHONE = "w360dp-h640dp"
private const val PHONE_LAND = "w640dp-h360dp-land"

@RunWith(RobolectricTestRunner::class)
class FillBuilderTest {
    /**
     * Clears cached results so one test's screen or font scale does not leak into the next.
     */
    @Before
    fun clear() = DimenCache.clearAll()

    @Test
    fun fillSpScalesAndKeepsOrDropsTheFontScale() {
        RuntimeEnvironment.setQualifiers("$PHONE-xhdpi")
        RuntimeEnvironment.setFontScale(1.5f)
        val sp = FillSp(14)
        // Smallest width 360 / 300 gives 14 × 1.2 = 16.8; flsem divides out the 1.5 font scale,
        // and px multiplies by density 2, with the font scale only for flsspPx (50.4 against
        // 33.6).
        assertEquals(16.8f, composeOn { sp.flssp }.value, 0.01f)
        assertEquals(16.8f / 1.5f, composeOn { sp.flsem }.value, 0.01f)
        assertEquals(16.8f * 2f * 1.5f, composeOn { sp.flsspPx }, 0.01f)
        assertEquals(16.8f * 2f, composeOn { sp.flsemPx }, 0.01f)
    }

    @Test
    fun eachAxisFillsItsSideOfTheReferenceScreen() {
        // On the reference screen itself every axis has factor 1, so all three give 14.
        val reference = composeOn("w300dp-h533dp") { FillSp(14).run { listOf(flssp, flhsp, flwsp) } }
        reference.forEach { assertEquals(14f, it.value, 0.01f) }
        val (s, h, w) = composeOn(PHONE_LAND) { FillSp(14).run { listOf(flssp, flhsp, flwsp) } }
        // Landscape 640 × 360: smallest width and height are both 360 but height divides by 533,
        // giving 16.8, ≈ 9.46 and ≈ 29.87.
        assertEquals(14f * 360f / 300f, s.value, 0.01f)
        assertEquals(14f * 360f / 533f, h.value, 0.01f)
        assertEquals(14f * 640f / 300f, w.value, 0.01f)
    }

    @Test
    fun rulesMatchFromTheirThresholdAndInvertersSwapTheAxis() {
        val builder = FillSp(14).screen(DpQualifier.SMALL_WIDTH, 600, 20)
        // The threshold is inclusive: sw 600 gives 20 × 600 / 300 = 40, while sw 599 misses and
        // scales the base 14 instead (≈ 27.95).
        assertEquals(40f, composeOn("sw600dp-w600dp-h960dp") { builder.flssp }.value, 0.01f)
        assertEquals(14f * 599f / 300f, composeOn("sw599dp-w599dp-h960dp") { builder.flssp }.value, 0.01f)
        val inverted = FillSp(14).screen(Orientation.DEFAULT, 14, inverter = Inverter.SW_TO_LH)
        // SW_TO_LH uses the height only in landscape; the portrait phone keeps the smallest width.
        assertEquals(14f * 360f / 533f, composeOn(PHONE_LAND) { inverted.flssp }.value, 0.01f)
        assertEquals(16.8f, composeOn(PHONE) { inverted.flssp }.value, 0.01f)
    }

    @Test
    fun aspectRatioUsesTheDefaultOrTheCustomSensitivity() {
        // Log of the screen's 1200 / 600 = 2 against the reference 533 / 300, about 0.118; the
        // base 10 is 20 on sw 600 before any multiplier.
        val lnAr = ln(2f / (533f / 300f))
        val screen = "sw600dp-w600dp-h1200dp"
        assertEquals(20f * (1 + lnAr / 375f), composeOn(screen) { FillSp(10).aspectRatio().flwsp }.value, 0.001f)
        assertEquals(20f * (1 + lnAr), composeOn(screen) { FillSp(10).aspectRatio(true, 1f).flwsp }.value, 0.01f)
    }

    @Test
    fun ignoreMultiWindowsKeepsTheValueInAMultiWindowActivity() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity).setInMultiWindowMode(true)
        // The activity is provided as LocalContext so the builder sees its multi-window state; the
        // inner value leaves through result.
        fun inActivity(builder: FillSp): TextUnit = composeOn(PHONE) {
            var result = 0.sp
            CompositionLocalProvider(LocalContext provides activity) { result = builder.flssp }
            result
        }
        // ignoreMultiWindows keeps the base 14 unscaled in the multi-window activity; without it
        // 16.8 applies.
        assertEquals(14f, inActivity(FillSp(14).ignoreMultiWindows()).value, 0.01f)
        assertEquals(16.8f, inActivity(FillSp(14)).value, 0.01f)
    }
}
