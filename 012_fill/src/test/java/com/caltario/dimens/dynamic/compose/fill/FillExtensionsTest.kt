/*
 * Checks the fill extension functions, where a value is scaled by one screen side over the
 * matching side of the 300 × 533 dp reference: smallest width or width over 300, height over 533.
 * Rotate, Mode, Qualifier and Screen take the alternative only when their condition holds; Plain
 * forms then return the receiver unscaled. Px forms add the density and, for sp, the font scale.
 */
package com.caltario.dimens.dynamic.compose.fill

import androidx.compose.ui.unit.dp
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

private const val PHONE = "w360dp-h640dp"
private const val PHONE_LAND = "w640dp-h360dp-land"
private const val TABLET = "sw600dp-w600dp-h960dp"

@RunWith(RobolectricTestRunner::class)
class FillExtensionsTest {
    @Before
    fun clear() = DimenCache.clearAll()

    @Test
    fun rotateFollowsTheOrientation() {
        // 16 × 360 / 300 = 19.2 in portrait.
        assertEquals(19.2f, composeOn(PHONE) { 16.flsdpRotate(24) }.value, 0.01f)
        // Landscape picks 24, and the smallest width is still 360: 24 × 1.2 = 28.8.
        assertEquals(28.8f, composeOn(PHONE_LAND) { 16.flsdpRotate(24) }.value, 0.01f)
        assertEquals(38.4f, composeOn("$PHONE-xhdpi") { 16.flsdpRotatePx(24) }, 0.01f)
        // Height in landscape is 360, over the 533 reference.
        assertEquals(24f * 360f / 533f, composeOn(PHONE_LAND) { 16.flhdpRotate(24) }.value, 0.01f)
        // Width in landscape is 640: 24 × 640 / 300 = 51.2.
        assertEquals(24f * 640f / 300f, composeOn(PHONE_LAND) { 16.flwdpRotate(24) }.value, 0.01f)
        // Plain: in the chosen orientation the receiver is used as it is.
        assertEquals(16f, composeOn(PHONE_LAND) { 16.dp.flsdpRotatePlain(24) }.value, 0.01f)
        assertEquals(28.8f, composeOn(PHONE) { 16.dp.flsdpRotatePlain(24) }.value, 0.01f)
    }

    @Test
    fun modeQualifierAndScreenPickTheAlternativeOnlyWhenTheyMatch() {
        // These four calls yield a Float rather than a Dp, so they are compared without .value.
        assertEquals(19.2f, composeOn(PHONE) { 16.flsdpMode(24, UiModeType.TELEVISION) }, 0.01f)
        assertEquals(28.8f, composeOn("$PHONE-television") { 16.flsdpMode(24, UiModeType.TELEVISION) }, 0.01f)
        assertEquals(19.2f, composeOn(PHONE) { 16.flsdpQualifier(24, DpQualifier.SMALL_WIDTH, 600) }, 0.01f)
        // Smallest width 600 meets the threshold: 24 × 600 / 300 = 48.
        assertEquals(48f, composeOn(TABLET) { 16.flsdpQualifier(24, DpQualifier.SMALL_WIDTH, 600) }, 0.01f)
        // CAR does not match the mode, so the receiver gives 16 × 2 = 32.
        assertEquals(32f, composeOn(TABLET) { 16.flsdpScreen(24, UiModeType.CAR, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        assertEquals(48f, composeOn(TABLET) { 16.flsdpScreen(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        assertEquals(16f, composeOn(TABLET) { 16.dp.flsdpScreenPlain(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        assertEquals(28.8f, composeOn(PHONE) { 16.dp.flsdpScreenPlain(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
    }

    @Test
    fun spFamiliesScaleAndKeepOrDropTheFontScale() {
        // Landscape phone, density 2 and font scale 1.5 for every call below.
        RuntimeEnvironment.setQualifiers("$PHONE_LAND-xhdpi")
        RuntimeEnvironment.setFontScale(1.5f)
        // flwsp uses the 640 width: 20 × 640 / 300 ≈ 42.67.
        assertEquals(20f * 640f / 300f, composeOn { 14.sp.flwspRotate(20) }.value, 0.01f)
        assertEquals(20f * 640f / 300f / 1.5f, composeOn { 14.sp.flwspRotate(20, withScale = false) }.value, 0.01f)
        // Density 2 times font scale 1.5 gives × 3, about 128.
        assertEquals(20f * 640f / 300f * 3f, composeOn { 14.sp.flwspRotatePx(20) }, 0.01f)
        // TELEVISION does not match, so 14 × 360 / 300 = 16.8.
        assertEquals(16.8f, composeOn { 14.sp.flsspMode(20, UiModeType.TELEVISION) }.value, 0.01f)
        assertEquals(16.8f, composeOn { 14.flsspQualifier(20, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        // NORMAL and smallest width 360 both match: 20 × 1.2 = 24.
        assertEquals(24f, composeOn { 14.sp.flsspScreen(20, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 360) }.value, 0.01f)
        assertEquals(14f, composeOn { 14.sp.flsspScreenPlain(20, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 360) }.value, 0.01f)
        // The 360 smallest width does not meet 361, so the alternative is scaled to 24.
        assertEquals(24f, composeOn { 14.sp.flsspQualifierPlain(20, DpQualifier.SMALL_WIDTH, 361) }.value, 0.01f)
    }
}
