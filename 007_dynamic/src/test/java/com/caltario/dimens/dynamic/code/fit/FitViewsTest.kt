/*
 * Checks the View-side fit helpers that take a Context. The expected factor is the smaller of
 * width / 300 and height / 533, whatever the qualifier or inverter. The conditional variants swap
 * in their alternative only when it matches, the sp helpers apply or drop the font scale, and the
 * tests also cover aspect-ratio correction and multi-window behaviour. Each value is read from a
 * context returned after the qualifiers are set.
 */
package com.caltario.dimens.dynamic.code.fit

import android.app.Activity
import android.content.Context
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

private const val PHONE = "w360dp-h640dp"
private const val PHONE_LAND = "w640dp-h360dp-land"
private const val TABLET = "sw600dp-w600dp-h960dp"

@RunWith(RobolectricTestRunner::class)
class FitViewsTest {
    /**
     * The cache is cleared before each test, so a value from one screen is not reused on another.
     */
    @Before
    fun clear() = DimenCache.clearAll()

    /**
     * The qualifiers are set before the application is returned, so the context reflects this
     * screen.
     */
    private fun on(qualifiers: String): Context {
        RuntimeEnvironment.setQualifiers(qualifiers)
        return RuntimeEnvironment.getApplication()
    }

    @Test
    fun shortcutsFitToTheTighterSideOfTheScreen() {
        // The 300 × 533 reference screen gives a factor of 1.
        assertEquals(16f, 16.ftsdp(on("w300dp-h533dp")), 0.01f)
        // 360 × 640: min(360 / 300, 640 / 533) = 1.2 whatever the qualifier or inverter.
        val phone = on(PHONE)
        assertEquals(19.2f, 16.ftsdp(phone), 0.01f)
        assertEquals(19.2f, 16.fthdp(phone), 0.01f)
        assertEquals(19.2f, 16.ftwdp(phone), 0.01f)
        assertEquals(19.2f, 16.ftsdpPh(phone), 0.01f)
        // 600 × 960: the long side limits, 960 / 533 ≈ 1.801.
        assertEquals(28.82f, 16.ftsdp(on(TABLET)), 0.01f)
        val xhdpi = on("$PHONE-xhdpi")
        // At density 2, ftsdp returns 19.2 × 2 = 38.4, while toDynamicFitDp returns the dp value
        // 19.2.
        assertEquals(38.4f, 16.ftsdp(xhdpi), 0.01f)
        assertEquals(19.2f, 16.toDynamicFitDp(xhdpi, DpQualifier.SMALL_WIDTH), 0.01f)
    }

    @Test
    fun conditionalFunctionsUseTheirValueOnlyWhenTheyMatch() {
        assertEquals(19.2f, 16.ftsdpRotate(on(PHONE), 24), 0.01f)
        assertEquals(28.8f, 16.ftsdpRotate(on(PHONE_LAND), 24), 0.01f)
        assertEquals(19.2f, 16.ftsdpMode(on(PHONE), 24, UiModeType.TELEVISION), 0.01f)
        assertEquals(28.8f, 16.ftsdpMode(on("$PHONE-television"), 24, UiModeType.TELEVISION), 0.01f)
        // At sw599 the threshold is missed, so 16 × min(599 / 300, 1066 / 533 = 2) ≈ 16 × 1.9967 ≈
        // 31.95.
        assertEquals(31.95f, 16.ftsdpQualifier(on("sw599dp-w599dp-h1066dp"), 24, DpQualifier.SMALL_WIDTH, 600), 0.01f)
        // The threshold is inclusive: sw600 reaches 600.
        assertEquals(48f, 16.ftsdpQualifier(on("sw600dp-w600dp-h1066dp"), 24, DpQualifier.SMALL_WIDTH, 600), 0.01f)
        val tablet = on(TABLET)
        // NORMAL matches, so 24 × 1.801 ≈ 43.23. CAR fails, so 16 × 1.801 ≈ 28.82.
        assertEquals(43.23f, 16.ftsdpScreen(tablet, 24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600), 0.01f)
        assertEquals(28.82f, 16.ftsdpScreen(tablet, 24, UiModeType.CAR, DpQualifier.SMALL_WIDTH, 600), 0.01f)
    }

    @Test
    fun spFunctionsApplyTheFontScaleOnlyWhenAsked() {
        // The font scale is set before on(), so the returned context carries it.
        RuntimeEnvironment.setFontScale(1.5f)
        val phone = on(PHONE)
        // ftssp gives 19.2 × 1.5 = 28.8, while sei and ftwemPh give 19.2 without the font scale.
        assertEquals(28.8f, 16.ftssp(phone), 0.01f)
        assertEquals(19.2f, 16.sei(phone), 0.01f)
        assertEquals(19.2f, 16.ftwemPh(phone), 0.01f)
        // At density 1 the px value is 19.2 × 1.5 = 28.8. toDynamicFitSp gives 19.2, or 19.2 / 1.5
        // = 12.8 with fontScale = false.
        assertEquals(28.8f, 16.toDynamicFitSpPx(phone, DpQualifier.SMALL_WIDTH), 0.01f)
        assertEquals(19.2f, 16.toDynamicFitSp(phone, DpQualifier.SMALL_WIDTH), 0.01f)
        assertEquals(12.8f, 16.toDynamicFitSp(phone, DpQualifier.SMALL_WIDTH, fontScale = false), 0.01f)
        // Landscape uses 24: 24 × 1.2 × 1.5 = 43.2.
        assertEquals(43.2f, 16.ftsspRotate(on(PHONE_LAND), 24), 0.01f)
    }

    @Test
    fun aspectRatioAndMultiWindow() {
        // 600 × 1200: fit 2.0; ln((1200 / 600) / (533 / 300)) ≈ 0.1184.
        val tall = on("sw600dp-w600dp-h1200dp")
        // min(600 / 300, 1200 / 533 ≈ 2.25) = 2, so 10 gives 20.
        assertEquals(20f, 10.ftsdp(tall), 0.01f)
        assertEquals(2000f * (1f + 0.1184f / 375f), 1000.ftsdpa(tall), 0.05f)
        // With K = 1: 10 × 2 × (1 + 0.1184) ≈ 22.37.
        assertEquals(22.37f, 10.toDynamicFitPx(tall, DpQualifier.SMALL_WIDTH, applyAspectRatio = true, customSensitivityK = 1f), 0.02f)

        RuntimeEnvironment.setQualifiers(PHONE)
        // The activity is built on the phone screen, and the shadow marks it as being in
        // multi-window mode.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity).setInMultiWindowMode(true)
        // In multi-window mode ftsdp still scales to 19.2, while ftsdpi and ftsspi return 16
        // unscaled.
        assertEquals(19.2f, 16.ftsdp(activity), 0.01f)
        assertEquals(16f, 16.ftsdpi(activity), 0.01f)
        assertEquals(16f, 16.ftsspi(activity), 0.01f)
    }
}
