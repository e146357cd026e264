/*
 * Checks the auto module's sp side: the one-call sp extensions, the AutoSp builder's choice of
 * rule, the per-axis factor, inverters, font scale, aspect ratio and multi-window. The auto factor
 * follows orientation. In portrait, width is divided by 300 and height by 533; in landscape, width
 * by 533 and height by 300. So a 600 × 960 tablet gives 2 or about 1.80, depending on axis and
 * orientation. Two tests set qualifiers or font scale on RuntimeEnvironment, then call composeOn
 * with no screen, so their values come from that environment.
 */
package com.caltario.dimens.dynamic.compose.auto

import android.app.Activity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.sp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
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

@RunWith(RobolectricTestRunner::class)
class AutoSpTest {
    @Before
    fun clear() = DimenCache.clearAll()

    @Test
    fun spFamiliesScaleTheChosenValue() {
        assertEquals(19.2f, composeOn(PHONE) { 16.sp.asspRotate(24) }.value, 0.01f)
        // Landscape picks 24: 24 × 1.2 × 2 at xhdpi = 57.6.
        assertEquals(57.6f, composeOn("$PHONE_LAND-xhdpi") { 16.asspRotatePx(24) }, 0.01f)
        // Plain in landscape returns 16 sp as it is.
        assertEquals(16f, composeOn(PHONE_LAND) { 16.sp.asspRotatePlain(24) }.value, 0.01f)
        assertEquals(28.8f, composeOn("$PHONE-television") { 16.sp.asspMode(24, UiModeType.TELEVISION) }.value, 0.01f)
        assertEquals(48f, composeOn(TABLET) { 16.asspQualifier(24, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        assertEquals(32f, composeOn(TABLET) { 16.awspScreen(24, UiModeType.CAR, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        assertEquals(43.23f, composeOn(TABLET) { 16.ahspScreen(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
    }

    @Test
    fun builderResolvesEachAxisAndTheMostSpecificRule() {
        // A builder with no rules scales 14 by the tablet's 2; awspPx doubles that again at xhdpi,
        // giving 56.
        assertEquals(28f, composeOn(TABLET) { AutoSp(14).assp }.value, 0.01f)
        assertEquals(56f, composeOn("$TABLET-xhdpi") { AutoSp(14).awspPx }, 0.01f)
        // Rules are matched when a value is read. A builder like this one can therefore be reused
        // on several composeOn screens, as the qualifier builder below is, and give a different
        // result on each.
        val builder = AutoSp(14)
            .screen(DpQualifier.SMALL_WIDTH, 600, 20)
            .screen(DpQualifier.SMALL_WIDTH, 840, 30)
            .screen(UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600, 24)
        // The UI mode rule (priority 1) wins over the qualifier rules; 24 · 700 / 300.
        assertEquals(56f, composeOn("sw700dp-w700dp-h1000dp") { builder.assp }.value, 0.01f)
        // Without it the largest threshold the screen reaches: 20 on sw700, 30 on sw840, none below sw600.
        val qualifiers = AutoSp(14).screen(DpQualifier.SMALL_WIDTH, 600, 20).screen(DpQualifier.SMALL_WIDTH, 840, 30)
        // 20 × 700 / 300 ≈ 46.67; on sw840 the next line gives 30 × 840 / 300 = 84.
        assertEquals(46.67f, composeOn("sw700dp-w700dp-h1000dp") { qualifiers.assp }.value, 0.01f)
        assertEquals(84f, composeOn("sw840dp-w840dp-h1200dp") { qualifiers.assp }.value, 0.01f)
        // No threshold reached, so the base applies: 14 × 1.2 = 16.8.
        assertEquals(16.8f, composeOn(PHONE) { qualifiers.assp }.value, 0.01f)
        // Exactly sw600 reaches the first rule: 20 × 2 = 40.
        assertEquals(40f, composeOn(TABLET) { qualifiers.assp }.value, 0.01f)
    }

    @Test
    fun autoFactorIsTheAxisOverTheReferenceSide() {
        // 1× on the 300 × 533 reference screen, on every axis.
        assertEquals(16f, composeOn("w300dp-h533dp") { AutoSp(16).ahsp }.value, 0.01f)
        assertEquals(16f, composeOn("w300dp-h533dp") { AutoSp(16).awsp }.value, 0.01f)
        // Portrait 600 × 960: width over 300, height over 533.
        assertEquals(28.82f, composeOn(TABLET) { AutoSp(16).ahsp }.value, 0.01f)
        assertEquals(32f, composeOn(TABLET) { AutoSp(16).awsp }.value, 0.01f)
        // Landscape 960 × 600: width over 533, height over 300.
        assertEquals(28.82f, composeOn(TABLET_LAND) { AutoSp(16).awsp }.value, 0.01f)
        assertEquals(32f, composeOn(TABLET_LAND) { AutoSp(16).ahsp }.value, 0.01f)
    }

    @Test
    fun invertersSwapTheAxisOnlyInTheirOrientation() {
        // SW_TO_LW changes the axis only in landscape, where it gives 16 × 960 / 533 ≈ 28.82. In
        // portrait it keeps the smallest-width factor of 2, giving 32.
        val toWidth = AutoSp(16).screen(Orientation.DEFAULT, 16, inverter = Inverter.SW_TO_LW)
        assertEquals(28.82f, composeOn(TABLET_LAND) { toWidth.assp }.value, 0.01f)
        assertEquals(32f, composeOn(TABLET) { toWidth.assp }.value, 0.01f)
        // SW_TO_PH acts only in portrait, where height 960 / 533 gives ≈ 28.82; landscape keeps
        // the factor of 2.
        val toHeight = AutoSp(16).screen(Orientation.DEFAULT, 16, inverter = Inverter.SW_TO_PH)
        assertEquals(28.82f, composeOn(TABLET) { toHeight.assp }.value, 0.01f)
        assertEquals(32f, composeOn(TABLET_LAND) { toHeight.assp }.value, 0.01f)
    }

    @Test
    fun fontScaleIsKeptBySpAndDividedOutByEm() {
        // These settings apply to the composeOn calls below that name no screen.
        RuntimeEnvironment.setQualifiers(PHONE)
        RuntimeEnvironment.setFontScale(1.5f)
        try {
            // sp carries the font scale in its unit, so the value stays at 19.2; em divides it
            // out: 19.2 / 1.5 = 12.8.
            assertEquals(19.2f, composeOn { AutoSp(16).assp }.value, 0.01f)
            assertEquals(12.8f, composeOn { AutoSp(16).asem }.value, 0.01f)
            // In px the font scale comes back for sp, 19.2 × 1.5 = 28.8 at density 1, while em
            // stays at 19.2.
            assertEquals(28.8f, composeOn { AutoSp(16).asspPx }, 0.01f)
            assertEquals(19.2f, composeOn { AutoSp(16).asemPx }, 0.01f)
            // With useDirection = false the result is 12.8, which is 19.2 divided by the 1.5 font
            // scale.
            assertEquals(12.8f, composeOn { 16.sp.asspRotate(24, useDirection = false) }.value, 0.01f)
        } finally {
            // Resetting in finally keeps the 1.5 scale out of later tests, even when an assertion
            // fails.
            RuntimeEnvironment.setFontScale(1f)
        }
    }

    @Test
    fun aspectRatioAndMultiWindow() {
        // 600 × 1200 dp: ln((1200 / 600) / (533 / 300)) ≈ 0.1184.
        val logAr = ln(2f / (533f / 300f))
        // The screen factor is 600 / 300 = 2, so 10 becomes 20. The default sensitivity adds
        // ln-ratio / 375, giving about 20.006; K = 1 gives 20 × 1.118 ≈ 22.37.
        assertEquals(20f * (1f + logAr / 375f), composeOn("sw600dp-w600dp-h1200dp") { AutoSp(10).aspectRatio().assp }.value, 0.01f)
        assertEquals(20f * (1f + logAr), composeOn("sw600dp-w600dp-h1200dp") { AutoSp(10).aspectRatio(sensitivityK = 1f).assp }.value, 0.02f)
        RuntimeEnvironment.setQualifiers(PHONE)
        // The activity is put in multi-window mode through its shadow, then provided as
        // LocalContext so the calculation reads it.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity).setInMultiWindowMode(true)
        // composeOn returns the block's value, but the provider's content returns nothing, so the
        // result leaves through a captured var.
        fun onActivity(builder: AutoSp) = composeOn {
            var result = 0f
            CompositionLocalProvider(LocalContext provides activity) { result = builder.assp.value }
            result
        }
        // With ignoreMultiWindows, the multi-window activity gets 16 unscaled; without it, the
        // phone factor still applies and gives 19.2.
        assertEquals(16f, onActivity(AutoSp(16).ignoreMultiWindows()), 0.01f)
        assertEquals(19.2f, onActivity(AutoSp(16)), 0.01f)
    }
}
