/*
 * Robolectric tests for the smallest-width, height and width scaled sp functions on Int, each
 * dividing the chosen screen side by 300 dp. The cache is cleared before each test, and the class
 * defaults to a 360 × 640 dp screen.
 */
package com.caltario.dimens.dynamic.code

import android.app.Activity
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
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class ViewsScaledSpTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun clear() = DimenCache.clearAll()

    @Test
    fun eachAxisAndTheFontScale() {
        // 360 / 300 = 1.2 gives 12 and 640 / 300 gives 21.33. At font scale 2, ssp doubles and the
        // e forms keep the scaled value. toDynamicScaledSp gives 12 by default and 6 with
        // fontScale = false.
        assertEquals(12f, 10.ssp(context), 0.01f)
        assertEquals(21.33f, 10.hsp(context), 0.01f)
        assertEquals(12f, 10.wsp(context), 0.01f)
        RuntimeEnvironment.setFontScale(2f)
        assertEquals(24f, 10.ssp(context), 0.01f)
        assertEquals(12f, 10.sei(context), 0.01f)
        assertEquals(21.33f, 10.hei(context), 0.01f)
        assertEquals(12f, 10.wei(context), 0.01f)
        assertEquals(6f, 10.toDynamicScaledSp(context, DpQualifier.SMALL_WIDTH, fontScale = false), 0.01f)
        assertEquals(12f, 10.toDynamicScaledSp(context, DpQualifier.SMALL_WIDTH), 0.01f)
    }

    @Test
    fun invertersSwapOnlyInTheirOrientation() {
        // In portrait only the P inverters swap, so sspPh reads the 640 height. In landscape at
        // 640 × 360, sspLw reads the 640 width, hspLw swaps height for width, and sspPh no longer
        // swaps.
        assertEquals(21.33f, 10.sspPh(context), 0.01f)
        assertEquals(12f, 10.sspLh(context), 0.01f)
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land")
        assertEquals(12f, 10.sspPh(context), 0.01f)
        assertEquals(12f, 10.sspLh(context), 0.01f)
        assertEquals(21.33f, 10.sspLw(context), 0.01f)
        assertEquals(12f, 10.hsp(context), 0.01f)
        assertEquals(21.33f, 10.hspLw(context), 0.01f)
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h1200dp")
    fun aspectRatioAddsTheLogRatioTerm() {
        assertEquals(20f, 10.ssp(context), 0.01f)
        // The ratio (1200 / 600) / (533 / 300) ≈ 1.1257 has a log of about 0.1184. Then (0.1184 /
        // 375 + 1 / 300) · 300 + 1 ≈ 2.0947, so 10 becomes 20.947.
        assertEquals(20.947f, 10.sspa(context), 0.01f)
    }

    @Test
    fun multiWindowReturnsTheUnscaledValueOnlyForTheIVariants() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // In multi-window mode only sspi returns the unscaled 10; ssp still gives 12.
        shadowOf(activity).setInMultiWindowMode(true)
        assertEquals(10f, 10.sspi(activity), 0.01f)
        assertEquals(12f, 10.ssp(activity), 0.01f)
    }

    @Test
    fun conditionalFormsPickTheAlternativeOnlyWhenTheyMatch() {
        assertEquals(12f, 10.sspRotate(context, 20), 0.01f)
        assertEquals(21.33f, 10.hspMode(context, 20, UiModeType.TELEVISION), 0.01f)
        assertEquals(12f, 10.wspQualifier(context, 20, DpQualifier.SMALL_WIDTH, 600), 0.01f)
        assertEquals(12f, 10.sspScreen(context, 20, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600), 0.01f)
        // On this 960 × 600 landscape television screen, a smallest width of 600 scales 20 to 40
        // and a width of 960 gives 64. sspScreen asks for NORMAL, so it falls back to 10 · 2 = 20.
        RuntimeEnvironment.setQualifiers("sw600dp-w960dp-h600dp-land-television")
        assertEquals(40f, 10.sspRotate(context, 20), 0.01f)
        assertEquals(40f, 10.hspMode(context, 20, UiModeType.TELEVISION), 0.01f)
        assertEquals(64f, 10.wspQualifier(context, 20, DpQualifier.SMALL_WIDTH, 600), 0.01f)
        assertEquals(20f, 10.sspScreen(context, 20, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600), 0.01f)
    }
}
