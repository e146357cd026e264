/*
 * Tests the fluid dp and sp families and builders against value × axis / reference, with 300 dp
 * for smallest width and width and 533 for height. The helper on sets qualifiers and font scale,
 * refreshes and empties DimenCache, then composes, so each screen is computed afresh; sw and h
 * hold the tablet factors.
 */
package com.caltario.dimens.dynamic.compose.fluid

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

/**
 * The reference screen itself, so every axis has factor 1.
 */
private const val PHONE = "w300dp-h533dp"
/**
 * Portrait tablet: smallest width and width 600 give factor 2, height 960 gives ≈ 1.80, and xhdpi
 * makes px twice the dp.
 */
private const val TABLET = "sw600dp-w600dp-h960dp-port-xhdpi"
private const val TABLET_LAND = "sw600dp-w960dp-h600dp-land-xhdpi"
/**
 * Television mode with sw 540, which meets the 500 dp thresholds below.
 */
private const val TV = "sw540dp-w960dp-h540dp-land-television-xhdpi"

@RunWith(RobolectricTestRunner::class)
class FluidTest {
    /**
     * Width is also 600 on TABLET, so the width family shares this factor.
     */
    private val sw = 2f // sw 600 / 300
    private val h = 960f / 533f // height 960 against the reference height 533

    @Before
    fun initCache() = DimenCache.init(RuntimeEnvironment.getApplication())

    /**
     * Order matters: qualifiers and font scale are set first, the cache is refreshed from the
     * resulting configuration and cleared, and only then is the block composed.
     */
    private fun <T> on(qualifiers: String, fontScale: Float = 1f, block: @Composable () -> T): T {
        RuntimeEnvironment.setQualifiers(qualifiers)
        RuntimeEnvironment.setFontScale(fontScale)
        DimenCache.invalidateOnConfigChange(RuntimeEnvironment.getApplication().resources.configuration)
        DimenCache.clearAll()
        return composeOn(null, block)
    }

    private fun assertAll(expected: List<Float>, actual: List<Float>) {
        // Checking sizes first keeps zip from silently dropping unmatched entries.
        assertEquals(expected.size, actual.size)
        expected.zip(actual).forEach { (e, a) -> assertEquals(e, a, 0.01f) }
    }

    @Test
    fun dpFamilies() {
        val r = on(TABLET) {
            listOf(
                10.fhdpRotate(20).value,
                16.dp.fsdpMode(24, UiModeType.NORMAL),
                10.fwdpQualifier(20, DpQualifier.SMALL_WIDTH, 600),
                16.dp.fwdpScreen(24, UiModeType.TELEVISION, DpQualifier.SMALL_WIDTH, 600),
                16.dp.fsdpModePx(24, UiModeType.NORMAL),
                16.dp.fhdpScreenPlain(24.dp, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600).value,
            )
        }
        // Rotate misses in portrait (10 on height); NORMAL and sw ≥ 600 match (24 and 20 at factor
        // 2); TELEVISION misses (16 × 2); px doubles; Plain returns 24 unscaled on a match.
        assertAll(listOf(10 * h, 24 * sw, 20 * sw, 16 * sw, 48 * sw, 24f), r)
    }

    @Test
    fun plainScreenWithoutReceiverGivesTheValueUnscaledOnAMatch() {
        val tv = on(TV) { fsdpScreenPlain(10, UiModeType.TELEVISION, DpQualifier.SMALL_WIDTH, 500) }
        val tablet = on(TABLET) { fsdpScreenPlain(10, UiModeType.TELEVISION, DpQualifier.SMALL_WIDTH, 500) }
        // The TV matches and gets 10 unscaled; the tablet is no television, so 10 is scaled to 20.
        assertAll(listOf(10f, 10 * sw), listOf(tv, tablet))
    }

    @Test
    fun screenPairWithoutReceiverTakesMatchedAndItsAxisOnlyOnAMatch() {
        val pair = @Composable {
            listOf(
                fsdpScreen(16.dp, 24, UiModeType.TELEVISION, DpQualifier.SMALL_WIDTH, 500, DpQualifier.HEIGHT),
                fsdpScreenPx(16.dp, 24, UiModeType.TELEVISION, DpQualifier.SMALL_WIDTH, 500, DpQualifier.HEIGHT),
            )
        }
        // On a match 24 is scaled along the HEIGHT given last, 540 / 533; on a miss 16 stays on
        // the smallest width.
        assertAll(listOf(24 * 540f / 533f, 48 * 540f / 533f), on(TV, block = pair))
        assertAll(listOf(16 * sw, 32 * sw), on(TABLET, block = pair))
    }

    @Test
    fun formulaFollowsTheAxisOnTwoScreensAndIsOneOnTheReference() {
        val phone = on(PHONE) { listOf(16.dp.fsdpMode(24, UiModeType.TELEVISION), 10.fhdpRotate(20).value) }
        val tablet = on(TABLET) { listOf(16.dp.fsdpMode(24, UiModeType.TELEVISION), 10.fhdpRotate(20).value) }
        // Both overrides miss, and the reference phone leaves 16 and 10 unchanged.
        assertAll(listOf(16f, 10f), phone)
        assertAll(listOf(32f, 10 * 960f / 533f), tablet)
    }

    @Test
    fun thresholdsAreInclusiveAndPlainKeepsTheReceiver() {
        val r = on(TABLET) {
            listOf(
                10.fwdpQualifier(20, DpQualifier.SMALL_WIDTH, 600),
                10.fwdpQualifier(20, DpQualifier.SMALL_WIDTH, 601),
                10.dp.fhdpQualifierPlain(20, DpQualifier.SMALL_WIDTH, 600),
                10.dp.fhdpQualifierPlain(20, DpQualifier.SMALL_WIDTH, 601),
                10.dp.fhdpQualifierPlainPx(20, DpQualifier.SMALL_WIDTH, 600),
            )
        }
        // sw 600 meets a 600 threshold but not 601; the matched Plain call returns the receiver 10
        // unscaled (20 px at density 2), the missed one scales 20 along the height.
        assertAll(listOf(20 * sw, 10 * sw, 10f, 20 * h, 20f), r)
    }

    @Test
    fun aspectRatioMultipliesTheResult() {
        val r = on(TABLET) {
            listOf(
                16.dp.fsdpMode(24, UiModeType.NORMAL, usePreComputedCache = true),
                16.dp.fsdpMode(24, UiModeType.NORMAL, usePreComputedCache = true, coeffMax = 0.5f),
            )
        }
        assertEquals(48 * DimenCache.currentAspectRatioMul, r[0], 0.01f)
        assertEquals(48 * (1 + 0.5f * DimenCache.currentLogNormalizedAr), r[1], 0.01f)
        // 45.49 matches a log term of ln(1.6 / (533 / 300)) ≈ −0.105 for the tablet's 960 / 600,
        // so 48 × (1 − 0.052).
        assertEquals(45.49f, r[1], 0.01f)
    }

    @Test
    @Config(qualifiers = TABLET)
    fun ignoreMultiWindowsKeepsTheValueInMultiWindow() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity).setInMultiWindowMode(true)
        val r = on(TABLET) {
            var values = emptyList<Float>()
            CompositionLocalProvider(LocalContext provides activity) {
                values = listOf(
                    16.dp.fsdpMode(24, UiModeType.NORMAL, useCenterBox = true),
                    16.dp.fsdpMode(24, UiModeType.NORMAL),
                )
            }
            values
        }
        // With useCenterBox the multi-window activity keeps 24 unscaled; without it 24 × 2 = 48.
        assertAll(listOf(24f, 48f), r)
    }

    @Test
    fun spFamilies() {
        val r = on(TABLET) {
            listOf(
                14.sp.fsspRotate(20).value,
                14.sp.fhspMode(20, UiModeType.NORMAL).value,
                14.fsspQualifier(20, DpQualifier.SMALL_WIDTH, 600).value,
                14.fsspScreen(20, UiModeType.TELEVISION, DpQualifier.SMALL_WIDTH, 600).value,
                14.sp.fsspRotatePx(20),
                14.sp.fhspQualifierPlain(20, DpQualifier.SMALL_WIDTH, 601).value,
            )
        }
        // As with dp: rotate and TELEVISION miss and scale 14, NORMAL matches on height, px
        // doubles, a missed Plain scales 20 on height.
        assertAll(listOf(14 * sw, 20 * h, 20 * sw, 14 * sw, 28 * sw, 20 * h), r)
    }

    @Test
    fun dimenFluidBuilderPicksTheOverrideFromItsThreshold() {
        val builder = DimenFluid(16.dp).screen(DpQualifier.SMALL_WIDTH, 600, 24)
        val tablet = on(TABLET) { listOf(builder.fsdp, builder.fhdp, builder.fwdp, builder.fsdpPx) }
        val phone = on(PHONE) { builder.fsdp }
        // The tablet meets sw 600, so 24 follows each axis; the phone's sw 300 misses and leaves
        // 16.
        assertAll(listOf(24 * sw, 24 * h, 24 * sw, 48 * sw), tablet)
        assertEquals(16f, phone, 0.01f)
    }

    @Test
    fun fluidSpKeepsTheFontScaleAndEmDividesItOut() {
        val builder = FluidSp(14)
        val r = on(TABLET, fontScale = 1.3f) {
            listOf(builder.fssp.value, builder.fsem.value, builder.fsspPx, builder.fsemPx, builder.fhsp.value)
        }
        // 28 sp keeps the 1.3 font scale; em divides it out (≈ 21.54), and px is 28 × 2 × 1.3 =
        // 72.8 against 56.
        assertAll(listOf(14 * sw, 14 * sw / 1.3f, 14 * sw * 2 * 1.3f, 14 * sw * 2, 14 * h), r)
    }

    @Test
    fun swToPhInverterUsesTheHeightInPortraitOnly() {
        val builder = FluidSp(10).screen(customValue = 14, inverter = Inverter.SW_TO_PH)
        val portrait = on(TABLET) { builder.fssp.value }
        val landscape = on(TABLET_LAND) { builder.fssp.value }
        // The override of 14 applies on both screens; SW_TO_PH takes the height only in portrait
        // (≈ 25.2), while landscape keeps the smallest width (28).
        assertAll(listOf(14 * h, 14 * sw), listOf(portrait, landscape))
    }
}
