/*
 * Robolectric tests for the perimeter functions on Int, which scale a value by the sum of the
 * screen's two sides over 833 dp, the two sides of the 300 × 533 dp reference screen. Each test
 * sets qualifiers through screen, which also hands the new configuration to DimenCache. It then
 * checks results against that ratio, with density, font scale, aspect ratio, conditional overrides
 * and multi-window mode added on top.
 */
package com.caltario.dimens.dynamic.code.perimeter

import android.app.Activity
import android.content.Context
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Orientation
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
import kotlin.math.ln

@RunWith(RobolectricTestRunner::class)
class PerimeterViewsTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** 360 × 640 dp: sides summing to 1000 dp. */
    private val k = 1000f / 833f

    /**
     * DimenCache is initialised with the application before each test, so screen only has to
     * invalidate it.
     */
    @Before
    fun start() = DimenCache.init(context)

    /**
     * The order matters: the cache is invalidated with the configuration read after the qualifiers
     * change, so it works from the screen just set.
     */
    private fun screen(qualifiers: String) {
        RuntimeEnvironment.setQualifiers(qualifiers)
        DimenCache.invalidateOnConfigChange(context.resources.configuration)
    }

    @Test
    fun dpFollowsTheSumOfTheSides() {
        // Sides of 300 + 533 = 833 give a factor of 1, so 10 stays 10. At 600 + 960 = 1560 dp the
        // factor is 1560 / 833, and xhdpi doubles it in px, about 37.45.
        screen("w300dp-h533dp")
        assertEquals(10f, 10.prsdp(context), 0.01f)
        screen("w600dp-h960dp-xhdpi")
        assertEquals(10f * 1560f / 833f * 2f, 10.prsdp(context), 0.01f)
    }

    @Test
    fun axisInverterAndOrientationLeaveThePerimeterAlone() {
        // Every form here, whatever its axis or inverter, gives 10 · k, and so does the same
        // screen in landscape, because swapping width and height leaves the sum at 1000 dp.
        screen("w360dp-h640dp")
        val values = listOf(10.prsdp(context), 10.prhdp(context), 10.prwdpLh(context), 10.prsdpPw(context))
        screen("w640dp-h360dp-land")
        val landscape = listOf(10.prsdp(context), 10.prhdpLw(context), 10.prwdp(context), 10.prsdpPh(context))
        (values + landscape).forEach { assertEquals(10f * k, it, 0.01f) }
    }

    @Test
    fun conditionalFunctionsPickTheirValue() {
        screen("w360dp-h640dp")
        // With no orientation given, the alternative 20 is not taken on this portrait screen;
        // naming PORTRAIT picks it.
        assertEquals(10f * k, 10.prsdpRotate(context, 20), 0.01f)
        assertEquals(20f * k, 10.prsdpRotate(context, 20, orientation = Orientation.PORTRAIT), 0.01f)
        // The smallest width is 360, so a threshold of 360 matches and 361 does not; HEIGHT 640 in
        // the screen form behaves the same way.
        assertEquals(20f * k, 10.prsdpQualifier(context, 20, DpQualifier.SMALL_WIDTH, 360), 0.01f)
        assertEquals(10f * k, 10.prsdpQualifier(context, 20, DpQualifier.SMALL_WIDTH, 361), 0.01f)
        assertEquals(20f * k, 10.prhdpMode(context, 20, UiModeType.NORMAL), 0.01f)
        assertEquals(10f * k, 10.prhdpMode(context, 20, UiModeType.TELEVISION), 0.01f)
        assertEquals(20f * k, 10.prwdpScreen(context, 20, UiModeType.NORMAL, DpQualifier.HEIGHT, 640), 0.01f)
        assertEquals(10f * k, 10.prwdpScreen(context, 20, UiModeType.NORMAL, DpQualifier.HEIGHT, 641), 0.01f)
        assertEquals(20f * k, 10.prsspRotate(context, 20, orientation = Orientation.PORTRAIT), 0.01f)
    }

    @Test
    fun spKeepsOrDropsTheFontScale() {
        screen("w360dp-h640dp-xhdpi")
        // At xhdpi the px value is 14 · k · 2 ≈ 33.61. The sp forms multiply in the font scale
        // 1.5, giving about 50.42, while sei and wemLh leave it out.
        RuntimeEnvironment.setFontScale(1.5f)
        assertEquals(14f * k * 2f * 1.5f, 14.prssp(context), 0.01f)
        assertEquals(14f * k * 2f * 1.5f, 14.prhspPw(context), 0.01f)
        assertEquals(14f * k * 2f, 14.sei(context), 0.01f)
        assertEquals(14f * k * 2f, 14.wemLh(context), 0.01f)
    }

    @Test
    fun spBuilderPicksItsEntryByScreen() {
        // The builder holds 14 by default and 20 for a smallest width of at least 600.
        val builder = PerimeterSp(14).screen(DpQualifier.SMALL_WIDTH, 600, 20)
        screen("w360dp-h640dp")
        RuntimeEnvironment.setFontScale(1.5f)
        assertEquals(14f * k * 1.5f, builder.prssp(context), 0.01f)
        assertEquals(14f * k, builder.prsem(context), 0.01f)
        screen("sw600dp-w600dp-h960dp")
        // A smallest width of 600 selects the entry 20, scaled by 1560 / 833 and still by the font
        // scale of 1.5 set above.
        assertEquals(20f * 1560f / 833f * 1.5f, builder.prwsp(context), 0.01f)
    }

    @Test
    fun aspectRatioUsesTheDefaultOrTheCustomSensitivity() {
        screen("w600dp-h800dp")
        val plain = 10.prsdp(context)
        // The normalised ratio here is about 0.7505 and its log about −0.287, so the default
        // factor 1 + log / 375 is about 0.99923 and the custom K of 0.5 gives about 0.856.
        val logAr = ln((800f / 600f) / (533f / 300f))
        assertEquals(plain * (1f + logAr / 375f), 10.prsdpa(context), 0.0001f)
        assertEquals(plain * (1f + logAr / 375f), 10.prhdpa(context), 0.0001f)
        val custom = 10.toDynamicPerimeterPx(context, DpQualifier.HEIGHT, applyAspectRatio = true, customSensitivityK = 0.5f)
        assertEquals(plain * (1f + 0.5f * logAr), custom, 0.0001f)
        // The cached sp and px forms keep apart: at xhdpi the px value is twice the sp value.
        screen("w600dp-h800dp-xhdpi")
        val sp = 10.toDynamicPerimeterSp(context, DpQualifier.HEIGHT, applyAspectRatio = true)
        assertEquals(sp * 2f, 10.prhspa(context), 0.0001f)
    }

    @Test
    fun multiWindowKeepsTheValueOnlyForTheIgnoringForms() {
        screen("w360dp-h640dp")
        // A real Activity is needed because multi-window mode is found by walking the context
        // wrappers to an Activity; the application context reports false.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity).setInMultiWindowMode(true)
        // prsdp still scales, while prsdpi, prhdpia and prsspi return 10 and 14 unchanged.
        assertEquals(10f * k, 10.prsdp(activity), 0.01f)
        assertEquals(10f, 10.prsdpi(activity), 0.01f)
        assertEquals(10f, 10.prhdpia(activity), 0.01f)
        assertEquals(14f, 14.prsspi(activity), 0.01f)
    }
}
