/*
 * Checks the ssp helpers on TextUnit: rotate picks the receiver or the alternative by orientation,
 * and the mode, qualifier and screen variants pick the alternative only when their condition
 * holds. needRound = false divides the font scale out of sp values and leaves it out of px values.
 * Later calls without qualifiers reuse the screen that the previous composeOn set.
 */
package com.caltario.dimens.dynamic.compose

import androidx.compose.ui.unit.sp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.testing.composeOn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScaledSpTest {
    @Before
    fun clear() = DimenCache.clearAll()

    @Test
    fun rotateKeepsOrDividesOutTheFontScale() {
        // 16 × 360 / 300 = 19.2 in portrait. Landscape uses 24 × 1.2 = 28.8.
        assertEquals(19.2f, composeOn("w360dp-h640dp") { 16.sp.sspRotate(24) }.value, 0.01f)
        assertEquals(28.8f, composeOn("w640dp-h360dp-land") { 16.sp.sspRotate(24) }.value, 0.01f)
        // Portrait at density 2 gives 16 × 2 = 32, the receiver times the density with no screen
        // factor.
        assertEquals(32f, composeOn("w360dp-h640dp-xhdpi") { 16.sp.sspRotatePlainPx(24.sp) }, 0.01f)
        // The font scale is set after the xhdpi portrait phone screen, and the calls below keep
        // that screen because they pass no qualifiers.
        RuntimeEnvironment.setFontScale(2f)
        assertEquals(19.2f, composeOn { 16.sp.sspRotate(24) }.value, 0.01f)
        // With font scale 2, sspRotate keeps 19.2, while needRound = false gives 19.2 / 2 = 9.6.
        // The px value is 19.2 × 2 density × 2 font scale = 76.8, or 38.4 without the font scale.
        assertEquals(9.6f, composeOn { 16.sp.sspRotate(24, needRound = false) }.value, 0.01f)
        assertEquals(76.8f, composeOn { 16.sp.sspRotatePx(24) }, 0.01f)
        assertEquals(38.4f, composeOn { 16.sp.sspRotatePx(24, needRound = false) }, 0.01f)
    }

    @Test
    fun modeQualifierAndScreenPickTheAlternativeOnlyWhenTheyMatch() {
        assertEquals(19.2f, composeOn("w360dp-h640dp") { 16.sp.sspMode(24, UiModeType.TELEVISION) }.value, 0.01f)
        assertEquals(28.8f, composeOn("w360dp-h640dp-television") { 16.sp.sspMode(24, UiModeType.TELEVISION) }.value, 0.01f)
        // On TABLET the qualifier matches, so 24 × 2 = 48. On the phone it fails, so 16 × 1.2 =
        // 19.2.
        assertEquals(48f, composeOn("sw600dp-w600dp-h960dp") { 16.sp.sspQualifier(24, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        assertEquals(19.2f, composeOn("w360dp-h640dp") { 16.sp.sspQualifier(24, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        // When the screen matches, the Plain variant returns 16 as it is. On the phone it fails,
        // and 24 × 1.2 = 28.8.
        assertEquals(16f, composeOn("sw600dp-w600dp-h960dp") { 16.sp.sspScreenPlain(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        assertEquals(28.8f, composeOn("w360dp-h640dp") { 16.sp.sspScreenPlain(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
    }
}
