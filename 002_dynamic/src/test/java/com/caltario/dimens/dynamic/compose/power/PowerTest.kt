/*
 * Checks the power-law dp and sp extensions and the PowerSp builder on Robolectric screens against
 * `value × (axis / 300)^0.75`. Every case runs through on(), which sets the qualifiers and font
 * scale, resets DimenCache, composes the block and returns its values. The tests cover the rotate,
 * mode, qualifier and screen variants, inclusive thresholds, the Plain path, aspect ratio,
 * multi-window, font scale and an inverter.
 */
package com.caltario.dimens.dynamic.compose.power

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.testing.composeOn
import kotlin.math.pow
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
 * The reference screen: a smallest width of 300 gives a factor of 1, so values come back unscaled.
 */
private const val PHONE = "w300dp-h533dp"
/**
 * xhdpi means density 2, which the px results show as a doubling.
 */
private const val TABLET = "sw600dp-w600dp-h960dp-port-xhdpi"
/**
 * The TABLET sides turned to landscape: the smallest width stays 600 while the height drops to
 * 600.
 */
private const val TABLET_LAND = "sw600dp-w960dp-h600dp-land-xhdpi"

@RunWith(RobolectricTestRunner::class)
class PowerTest {
    /**
     * About 1.682, so 10 at sw 600 gives about 16.8.
     */
    private val sw = 2f.pow(0.75f) // sw 600: (600 / 300)^0.75
    /**
     * About 2.393.
     */
    private val h = 3.2f.pow(0.75f) // height 960: (960 / 300)^0.75

    @Before
    fun initCache() = DimenCache.init(RuntimeEnvironment.getApplication())

    private fun <T> on(qualifiers: String, fontScale: Float = 1f, block: @Composable () -> T): T {
        RuntimeEnvironment.setQualifiers(qualifiers)
        RuntimeEnvironment.setFontScale(fontScale)
        // Tells the cache about the new configuration and then empties it, so a value cached on
        // the previous screen cannot come back under the same key.
        DimenCache.invalidateOnConfigChange(RuntimeEnvironment.getApplication().resources.configuration)
        DimenCache.clearAll()
        return composeOn(null, block)
    }

    private fun assertAll(expected: List<Float>, actual: List<Float>) {
        assertEquals(expected.size, actual.size)
        // The 0.01 tolerance absorbs float error from pow.
        expected.zip(actual).forEach { (e, a) -> assertEquals(e, a, 0.01f) }
    }

    @Test
    fun dpFamilies() {
        val r = on(TABLET) {
            listOf(
                10.dp.pwsdpRotate(20).value,
                10.dp.pwsdpMode(20, UiModeType.NORMAL),
                10.dp.pwsdpQualifier(20, DpQualifier.SMALL_WIDTH, 600),
                10.dp.pwsdpScreen(20, UiModeType.TELEVISION, DpQualifier.SMALL_WIDTH, 600).value,
                10.dp.pwsdpRotatePx(20),
            )
        }
        // NORMAL mode and the sw 600 qualifier both pick the override 20. TELEVISION does not
        // match this screen, and pwsdpRotate keeps 10 in this portrait configuration; both of
        // these scale the receiver instead.
        assertAll(listOf(10 * sw, 20 * sw, 20 * sw, 10 * sw, 20 * sw), r)
    }

    @Test
    fun formulaFollowsTheAxisOnTwoScreens() {
        val phone = on(PHONE) { 10.dp.pwsdpRotate(20).value }
        val tablet = on(TABLET) { listOf(10.dp.pwsdpRotate(20).value, 10.dp.pwhdpRotate(20)) }
        // On the phone the smallest-width factor is 1, so 10 stays 10.
        assertEquals(10f, phone, 0.01f)
        // pwhdpRotate reads the height 960: 10 × 2.393 ≈ 23.9.
        assertAll(listOf(10 * sw, 10 * h), tablet)
    }

    @Test
    fun thresholdsAreInclusiveAndPlainKeepsTheReceiver() {
        val r = on(TABLET) {
            listOf(
                10.dp.pwsdpQualifier(20, DpQualifier.SMALL_WIDTH, 600),
                10.dp.pwsdpQualifier(20, DpQualifier.SMALL_WIDTH, 601),
                10.dp.pwhdpQualifierPlain(20, DpQualifier.SMALL_WIDTH, 600),
                10.dp.pwhdpQualifierPlain(20, DpQualifier.SMALL_WIDTH, 601),
                10.dp.pwhdpQualifierPlainPx(20, DpQualifier.SMALL_WIDTH, 600),
            )
        }
        // 600 meets the sw 600 threshold and 601 does not. When the threshold holds, Plain returns
        // a value unscaled (10 for dp, 20 for px). At 601 the result is 20 scaled on the height:
        // about 47.9.
        assertAll(listOf(20 * sw, 10 * sw, 10f, 20 * h, 20f), r)
    }

    @Test
    fun aspectRatioMultipliesTheResult() {
        val r = on(TABLET) {
            listOf(10.dp.pwsdpRotate(20, roundUp = true).value, 10.dp.pwsdpRotate(20, roundUp = true, extra = 0.5f).value)
        }
        // With roundUp = true the result is multiplied by the cache's currentAspectRatioMul.
        assertEquals(10 * sw * DimenCache.currentAspectRatioMul, r[0], 0.0001f)
        // extra = 0.5 acts as the custom K, so the multiplier becomes 1 + 0.5 ×
        // currentLogNormalizedAr.
        assertEquals(10 * sw * (1 + 0.5f * DimenCache.currentLogNormalizedAr), r[1], 0.01f)
        // Pins the number for this 600 × 960 portrait screen: 15.94 / 16.82 ≈ 0.948.
        assertEquals(15.94f, r[1], 0.01f)
    }

    @Test
    @Config(qualifiers = TABLET)
    fun ignoreMultiWindowsKeepsTheValueInMultiWindow() {
        // The shadow puts this activity into multi-window mode; it is then provided as
        // LocalContext because the multi-window check receives the context.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity).setInMultiWindowMode(true)
        val r = on(TABLET) {
            var values = emptyList<Float>()
            CompositionLocalProvider(LocalContext provides activity) {
                // With forceCalc = true the value stays at 10, while the default call still scales
                // to 10 × sw in the same activity.
                values = listOf(10.dp.pwsdpRotate(20, forceCalc = true).value, 10.dp.pwsdpRotate(20).value)
            }
            values
        }
        assertAll(listOf(10f, 10 * sw), r)
    }

    @Test
    fun spFamilies() {
        val r = on(TABLET) {
            listOf(
                14.sp.pwsspRotate(20).value,
                14.sp.pwsspMode(20, UiModeType.NORMAL).value,
                14.sp.pwsspQualifier(20, DpQualifier.SMALL_WIDTH, 600).value,
                14.sp.pwhspScreen(20, UiModeType.TELEVISION, DpQualifier.SMALL_WIDTH, 600).value,
                14.sp.pwsspModePx(20, UiModeType.NORMAL),
                14.sp.pwsspRotatePlain(20).value,
            )
        }
        // ModePx gives 40 × sw, the override 20 times density 2 at font scale 1. pwhspScreen
        // misses TELEVISION and scales 14 on the height.
        assertAll(listOf(14 * sw, 20 * sw, 20 * sw, 14 * h, 40 * sw, 20 * sw), r)
    }

    @Test
    fun builderPicksTheOverrideFromItsThreshold() {
        // Uses the override 20 from sw 600 up; below that the base 14 is used.
        val builder = PowerSp(14).screen(DpQualifier.SMALL_WIDTH, 600, 20)
        val tablet = on(TABLET) {
            listOf(builder.pwssp.value, builder.pwhsp.value, builder.pwwsp.value, builder.pwsem.value, builder.pwsspPx, builder.pwwemPx)
        }
        val phone = on(PHONE) { builder.pwssp.value }
        // The height getter uses 2.393 and the px getters double for density 2; at font scale 1 em
        // equals sp.
        assertAll(listOf(20 * sw, 20 * h, 20 * sw, 20 * sw, 40 * sw, 40 * sw), tablet)
        // The phone's sw 300 misses the threshold and gives factor 1, so 14 comes back.
        assertEquals(14f, phone, 0.01f)
    }

    @Test
    fun fontScaleIsKeptBySpAndDividedOutByEm() {
        val r = on(TABLET, fontScale = 1.3f) {
            val builder = PowerSp(14)
            listOf(builder.pwssp.value, builder.pwsem.value, builder.pwsspPx, builder.pwsemPx)
        }
        // sp keeps the 1.3 font scale, so the value stays 14 × sw, while em divides it out. In px,
        // sp multiplies by both density and font scale, and em by density only.
        assertAll(listOf(14 * sw, 14 * sw / 1.3f, 14 * sw * 2 * 1.3f, 14 * sw * 2), r)
    }

    @Test
    fun swToPhInverterUsesTheHeightInPortraitOnly() {
        // SW_TO_PH swaps the smallest width for the height, but only in portrait.
        val builder = PowerSp(10).screen(customValue = 14, inverter = Inverter.SW_TO_PH)
        val portrait = on(TABLET) { builder.pwssp.value }
        val landscape = on(TABLET_LAND) { builder.pwssp.value }
        // Portrait reads the height 960, giving 14 × 2.393; landscape keeps sw 600, giving 14 ×
        // 1.682.
        assertEquals(14 * h, portrait, 0.01f)
        assertEquals(14 * sw, landscape, 0.01f)
    }
}
