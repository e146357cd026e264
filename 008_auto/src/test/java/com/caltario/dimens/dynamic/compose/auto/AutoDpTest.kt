/*
 * Checks the auto family's Compose dp extensions against fixed Robolectric screens, asserting
 * exact dp or px values. Each case renders one call through composeOn under a qualifier string.
 * Each expected number is the chosen value times a factor for that screen. The portrait phone
 * gives 360 / 300 = 1.2 on smallest width and the sw600 tablet gives 2. At xhdpi the px variants
 * multiply by 2 again.
 */
package com.caltario.dimens.dynamic.compose.auto

import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.testing.composeOn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Qualifier strings shared with AutoSpTest. Only the tablet ones name sw600dp; the phone results
 * are computed with 360 as the smallest width.
 */
internal const val PHONE = "w360dp-h640dp"
internal const val PHONE_LAND = "w640dp-h360dp-land"
internal const val TABLET = "sw600dp-w600dp-h960dp"
internal const val TABLET_LAND = "sw600dp-w960dp-h600dp-land"

@RunWith(RobolectricTestRunner::class)
class AutoDpTest {
    /**
     * DimenCache keys such as those built in the density family carry the value and options but no
     * screen size. Clearing the cache keeps one test's results from being served to the next.
     */
    @Before
    fun clear() = DimenCache.clearAll()

    @Test
    fun rotateFollowsTheOrientation() {
        // Portrait keeps the receiver: 16 × 1.2 = 19.2. Landscape takes the alternative, 24 × 360
        // / 300 = 28.8, because the short side is still 360.
        assertEquals(19.2f, composeOn(PHONE) { 16.asdpRotate(24) }.value, 0.01f)
        assertEquals(28.8f, composeOn(PHONE_LAND) { 16.asdpRotate(24) }.value, 0.01f)
        // Px at xhdpi: 19.2 dp × 2 = 38.4.
        assertEquals(38.4f, composeOn("$PHONE-xhdpi") { 16.asdpRotatePx(24) }, 0.01f)
        // ah: the receiver on HEIGHT in portrait (16 · 960 / 533), 24 on HEIGHT in landscape (24 · 600 / 300).
        assertEquals(28.82f, composeOn(TABLET) { 16.ahdpRotate(24) }, 0.01f)
        assertEquals(48f, composeOn(TABLET_LAND) { 16.ahdpRotate(24) }, 0.01f)
        // Plain: in the chosen orientation the receiver is used as it is.
        assertEquals(16f, composeOn(PHONE_LAND) { 16.dp.asdpRotatePlain(24) }.value, 0.01f)
        // Outside the chosen orientation the alternative is scaled as usual: in portrait, 24 × 1.2
        // = 28.8.
        assertEquals(28.8f, composeOn(PHONE) { 16.dp.asdpRotatePlain(24) }.value, 0.01f)
    }

    @Test
    fun modePicksTheAlternativeOnlyInItsUiMode() {
        // A plain phone is not in television mode, so the receiver gives 19.2; the television
        // qualifier switches to 24 × 1.2 = 28.8.
        assertEquals(19.2f, composeOn(PHONE) { asdpMode(16, 24, UiModeType.TELEVISION) }, 0.01f)
        assertEquals(28.8f, composeOn("$PHONE-television") { asdpMode(16, 24, UiModeType.TELEVISION) }, 0.01f)
        assertEquals(28.82f, composeOn(TABLET) { 16.ahdpMode(24, UiModeType.TELEVISION) }.value, 0.01f)
        // The tablet is in normal mode, so aw takes 24 on width 600 / 300 = 48.
        assertEquals(48f, composeOn(TABLET) { awdpMode(16, 24, UiModeType.NORMAL) }, 0.01f)
        // With the mode matched, Plain returns 16 unscaled; without it, 24 is scaled to 28.8.
        assertEquals(16f, composeOn("$PHONE-television") { 16.dp.asdpModePlain(24, UiModeType.TELEVISION) }.value, 0.01f)
        assertEquals(28.8f, composeOn(PHONE) { 16.dp.asdpModePlain(24, UiModeType.TELEVISION) }.value, 0.01f)
    }

    @Test
    fun qualifierPicksTheAlternativeFromItsThresholdOn() {
        assertEquals(19.2f, composeOn(PHONE) { 16.dp.asdpQualifier(24, DpQualifier.SMALL_WIDTH, 600) }, 0.01f)
        // The threshold is inclusive: sw600 takes the alternative.
        assertEquals(48f, composeOn(TABLET) { 16.dp.asdpQualifier(24, DpQualifier.SMALL_WIDTH, 600) }, 0.01f)
        // With the threshold one dp above the screen's 600, the receiver stays: 16 × 2 = 32.
        assertEquals(32f, composeOn(TABLET) { 16.dp.asdpQualifier(24, DpQualifier.SMALL_WIDTH, 601) }, 0.01f)
        // 48 dp doubles to 96 at xhdpi.
        assertEquals(96f, composeOn("$TABLET-xhdpi") { 16.dp.asdpQualifierPx(24, DpQualifier.SMALL_WIDTH, 600) }, 0.01f)
        assertEquals(48f, composeOn(TABLET) { 16.awdpQualifier(24, DpQualifier.WIDTH, 600) }.value, 0.01f)
        assertEquals(16f, composeOn(TABLET) { 16.dp.asdpQualifierPlain(24, DpQualifier.SMALL_WIDTH, 600) }, 0.01f)
    }

    @Test
    fun screenNeedsBothUiModeAndThreshold() {
        // NORMAL and sw600 both hold on the tablet: 24 × 2 = 48. CAR fails the mode, which leaves
        // 16 × 2 = 32.
        assertEquals(48f, composeOn(TABLET) { 16.asdpScreen(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        assertEquals(32f, composeOn(TABLET) { 16.asdpScreen(24, UiModeType.CAR, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        assertEquals(19.2f, composeOn(PHONE) { 16.asdpScreen(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        // ah with both conditions met: 24 × 960 / 533 ≈ 43.23.
        assertEquals(43.23f, composeOn(TABLET) { 16.ahdpScreen(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        // CAR fails, so the result is 16 × 600 / 300 × 2 at xhdpi = 64.
        assertEquals(64f, composeOn("$TABLET-xhdpi") { 16.awdpScreenPx(24, UiModeType.CAR, DpQualifier.SMALL_WIDTH, 600) }, 0.01f)
        assertEquals(16f, composeOn(TABLET) { 16.dp.asdpScreenPlain(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        assertEquals(28.8f, composeOn(PHONE) { 16.dp.asdpScreenPlain(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
    }
}
