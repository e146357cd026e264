/*
 * Checks the percent families under Robolectric. Each case is composed on a qualifier-defined
 * screen and compared with a share of one screen axis; 10 on a 600 dp smallest width gives 60. The
 * on helper resets the configuration and the cache before every composition, and assertAll
 * compares lists within 0.01. Cases cover which value each family picks, which axis it reads and
 * Plain forms keeping their receiver. They also cover px and sp conversions at density 2 and font
 * scale 1.3, the aspect-ratio factor, multi-window handling, the two builders and the SW_TO_PH
 * inverter.
 */
package com.caltario.dimens.dynamic.compose.percent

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
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

private const val PHONE = "w300dp-h533dp"
private const val TABLET = "sw600dp-w600dp-h960dp-port-xhdpi"
private const val TABLET_LAND = "sw600dp-w960dp-h600dp-land-xhdpi"

@RunWith(RobolectricTestRunner::class)
class PercentTest {
    @Before
    fun initCache() = DimenCache.init(RuntimeEnvironment.getApplication())

    /**
     * The order matters: the new qualifiers and font scale are set first, then DimenCache is told
     * of the new configuration. The cache is then cleared so a value cached for an earlier screen
     * is not returned.
     */
    private fun <T> on(qualifiers: String, fontScale: Float = 1f, block: @Composable () -> T): T {
        RuntimeEnvironment.setQualifiers(qualifiers)
        RuntimeEnvironment.setFontScale(fontScale)
        DimenCache.invalidateOnConfigChange(RuntimeEnvironment.getApplication().resources.configuration)
        DimenCache.clearAll()
        return composeOn(null, block)
    }

    private fun assertAll(expected: List<Float>, actual: List<Float>) {
        assertEquals(expected.size, actual.size)
        expected.zip(actual).forEach { (e, a) -> assertEquals(e, a, 0.01f) }
    }

    @Test
    fun dpFamilies() {
        val r = on(TABLET) {
            listOf(
                10.psdpRotate(20).value,
                10.dp.psdpMode(20, UiModeType.NORMAL).value,
                10.phdpQualifier(20, DpQualifier.SMALL_WIDTH, 600),
                10.psdpScreen(20, UiModeType.TELEVISION, DpQualifier.SMALL_WIDTH, 600),
                10.psdpRotatePx(20),
                10.dp.phdpScreenPlain(20, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600).value,
            )
        }
        // On the tablet, 10 % of the 600 dp smallest width is 60, 20 % of it is 120 and 20 % of
        // the 960 dp height is 192. The TELEVISION case falls back to 10, the px form doubles 60,
        // and the Plain call meets its condition and returns its 10.dp receiver.
        assertAll(listOf(60f, 120f, 192f, 60f, 120f, 10f), r)
    }

    @Test
    fun formulaTakesAShareOfTheAxisGivenAsFractionOrPercent() {
        val share = @Composable {
            listOf(
                50.psdpScreen(20, UiModeType.TELEVISION, DpQualifier.SMALL_WIDTH, 600),
                0.5f.psdpScreen(20, UiModeType.TELEVISION, DpQualifier.SMALL_WIDTH, 600),
                10.phdpQualifier(20, DpQualifier.SMALL_WIDTH, 9999),
            )
        }
        // On 300 × 533 dp, 50 and 0.5 both mean half of 300. The unmet 9999 threshold leaves 10 %
        // of the 533 dp height, 53.3.
        assertAll(listOf(150f, 150f, 53.3f), on(PHONE) { share() })
        assertAll(listOf(300f, 300f, 96f), on(TABLET) { share() })
    }

    @Test
    fun thresholdsAreInclusiveAndPlainKeepsTheReceiver() {
        val r = on(TABLET) {
            listOf(
                10.phdpQualifier(20, DpQualifier.SMALL_WIDTH, 600),
                10.phdpQualifier(20, DpQualifier.SMALL_WIDTH, 601),
                10.dp.pwdpQualifierPlain(20, DpQualifier.SMALL_WIDTH, 600),
                10.dp.pwdpQualifierPlain(20, DpQualifier.SMALL_WIDTH, 601),
                10.dp.pwdpQualifierPlainPx(20, DpQualifier.SMALL_WIDTH, 600),
                pwsp(12.sp, 18.sp, 600f).value,
                pwsp(12.sp, 18.sp, 601f).value,
            )
        }
        // Threshold 600 is met by sw600 and 601 is not. The Plain width form then gives 20 % of
        // 600 = 120, its px form gives 10 × 2, and pwsp returns the chosen sp argument without
        // scaling.
        assertAll(listOf(192f, 96f, 10f, 120f, 20f, 18f, 12f), r)
    }

    @Test
    fun aspectRatioMultipliesTheResult() {
        val r = on(TABLET) {
            listOf(
                10.dp.psdpMode(20, UiModeType.NORMAL, forceInvert = true).value,
                10.dp.psdpMode(20, UiModeType.NORMAL, forceInvert = true, targetDpValue = 0.5f).value,
            )
        }
        assertEquals(120 * DimenCache.currentAspectRatioMul, r[0], 0.01f)
        assertEquals(120 * (1 + 0.5f * DimenCache.currentLogNormalizedAr), r[1], 0.01f)
        // 120 × (1 + 0.5 × L) = 113.72 means currentLogNormalizedAr is about -0.105 on this
        // tablet.
        assertEquals(113.72f, r[1], 0.01f)
    }

    /**
     * The activity is built under the tablet qualifiers and marked as multi-window. With
     * afterScreenDecor set the 20 comes back unscaled; without it the result is 20 % of 600.
     */
    @Test
    @Config(qualifiers = TABLET)
    fun ignoreMultiWindowsKeepsTheValueInMultiWindow() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity).setInMultiWindowMode(true)
        val r = on(TABLET) {
            var values = emptyList<Float>()
            CompositionLocalProvider(LocalContext provides activity) {
                values = listOf(
                    10.dp.psdpMode(20, UiModeType.NORMAL, afterScreenDecor = true).value,
                    10.dp.psdpMode(20, UiModeType.NORMAL).value,
                )
            }
            values
        }
        assertAll(listOf(20f, 120f), r)
    }

    @Test
    fun spFamilies() {
        val r = on(TABLET) {
            listOf(
                10.sp.psspRotate(20).value,
                10.sp.phspMode(20, UiModeType.NORMAL).value,
                10.phspQualifier(20, DpQualifier.SMALL_WIDTH, 600).value,
                10.pwspScreen(20, UiModeType.TELEVISION, DpQualifier.SMALL_WIDTH, 600).value,
                10.psspRotatePx(20),
                10.sp.phspQualifierPlain(20, DpQualifier.SMALL_WIDTH, 601).value,
                10.pwsp().value,
                phspRotate(10, 20).value,
            )
        }
        // At font scale 1, sp values equal the percent dp of width 600 or height 960. The px form
        // is 60 × 2, and the Plain call misses its 601 threshold and so takes 20 % of 960.
        assertAll(listOf(60f, 192f, 192f, 60f, 120f, 192f, 60f, 96f), r)
    }

    @Test
    fun dimenPercentBuilderPicksTheOverrideFromItsThreshold() {
        val builder = DimenPercent(10.dp).screen(DpQualifier.SMALL_WIDTH, 600, 20)
        val tablet = on(TABLET) { listOf(builder.psdp, builder.phdp, builder.pwdp, builder.psdpPx) }
        val phone = on(PHONE) { builder.psdp }
        assertAll(listOf(120f, 192f, 120f, 240f), tablet)
        assertEquals(30f, phone, 0.01f)
    }

    @Test
    fun percentSpKeepsTheFontScaleAndEmDividesItOut() {
        val builder = PercentSp(10)
        val r = on(TABLET, fontScale = 1.3f) {
            listOf(builder.pssp.value, builder.psem.value, builder.psspPx, builder.psemPx, builder.phsp.value)
        }
        // At font scale 1.3, pssp stays 60 and psem divides to about 46.2. psspPx is 60 × 2 × 1.3
        // = 156, while psemPx is only 60 × 2.
        assertAll(listOf(60f, 60 / 1.3f, 60 * 2 * 1.3f, 120f, 96f), r)
    }

    @Test
    fun rotateSpKeepsScaledAndUnscaledApartInOneComposition() {
        // The aspect-ratio flag (isOriginYMid) sends these keys through the shared cache.
        val r = on(TABLET, fontScale = 1.3f) {
            listOf(
                phspRotate(10, 20, isOriginYMid = true).value,
                phspRotate(10, 20, isDesignForLandscape = false, isOriginYMid = true).value,
                pwspRotate(10, 20, isOriginYMid = true).value,
                pwspRotate(10, 20, isDesignForLandscape = false, isOriginYMid = true).value,
            )
        }
        // If the scaled and unscaled calls shared one cache entry, the second would return the
        // first value and this division check would fail.
        assertAll(listOf(r[0] / 1.3f, r[2] / 1.3f), listOf(r[1], r[3]))
    }

    @Test
    fun swToPhInverterUsesTheHeightInPortraitOnly() {
        val builder = PercentSp(5).screen(customValue = 10, inverter = Inverter.SW_TO_PH)
        val portrait = on(TABLET) { builder.pssp.value }
        val landscape = on(TABLET_LAND) { builder.pssp.value }
        // Portrait reads the 960 dp height, so 10 % gives 96; landscape keeps the 600 dp smallest
        // width, giving 60.
        assertAll(listOf(96f, 60f), listOf(portrait, landscape))
    }
}
