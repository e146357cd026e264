/*
 * Checks the diagonal extension functions against the factor √(w² + h²) / √(300² + 533²) from the
 * local helper. Each call runs in composeOn under a qualifier string. Each expectation is the
 * chosen base value times that factor, with density and font scale added for Px forms. Rotate,
 * Mode, Qualifier and Screen take the alternative only when their condition holds; Plain forms
 * then return the receiver unscaled.
 */
package com.caltario.dimens.dynamic.compose.diagonal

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
import kotlin.math.ln
import kotlin.math.sqrt

private const val PHONE = "w360dp-h640dp"
private const val PHONE_LAND = "w640dp-h360dp-land"
private const val TABLET = "sw600dp-w600dp-h960dp"

/** The diagonal of a [w] × [h] dp screen over the 300 × 533 dp reference diagonal. */
private fun diagonal(w: Int, h: Int) = sqrt((w * w + h * h).toFloat()) / sqrt(300f * 300f + 533f * 533f)
/**
 * PHONE_D is about 734.3 / 611.6 ≈ 1.2006, the same for 640 × 360 since the diagonal ignores
 * orientation; TABLET_D is about 1132.1 / 611.6 ≈ 1.851.
 */
private val PHONE_D = diagonal(360, 640)
private val TABLET_D = diagonal(600, 960)

@RunWith(RobolectricTestRunner::class)
class DiagonalExtensionsTest {
    // Cleared before every test so a value cached under the same key by an earlier test is not
    // returned for another screen.
    @Before
    fun clear() = DimenCache.clearAll()

    @Test
    fun rotateFollowsTheOrientation() {
        assertEquals(16f * PHONE_D, composeOn(PHONE) { 16.dgsdpRotate(24) }.value, 0.01f)
        // Landscape picks the alternative: 24 × 1.2006 ≈ 28.81.
        assertEquals(24f * PHONE_D, composeOn(PHONE_LAND) { 16.dgsdpRotate(24) }.value, 0.01f)
        // xhdpi has density 2, so the px form is 16 × 1.2006 × 2 ≈ 38.42.
        assertEquals(32f * PHONE_D, composeOn("$PHONE-xhdpi") { 16.dgsdpRotatePx(24) }, 0.01f)
        assertEquals(24f * PHONE_D, composeOn(PHONE_LAND) { dghdpRotate(16, 24) }, 0.01f)
        // Plain: in the chosen orientation the receiver is used as it is.
        assertEquals(16f, composeOn(PHONE_LAND) { 16.dp.dgsdpRotatePlain(24) }.value, 0.01f)
        // In portrait the alternative is scaled: 24 × 1.2006 ≈ 28.81.
        assertEquals(24f * PHONE_D, composeOn(PHONE) { 16.dp.dgsdpRotatePlain(24) }.value, 0.01f)
    }

    @Test
    fun modeQualifierAndScreenPickTheAlternativeOnlyWhenTheyMatch() {
        assertEquals(16f * PHONE_D, composeOn(PHONE) { 16.dgsdpMode(24, UiModeType.TELEVISION) }.value, 0.01f)
        // The television qualifier matches the mode, so 24 is chosen.
        assertEquals(24f * PHONE_D, composeOn("$PHONE-television") { 16.dgsdpMode(24, UiModeType.TELEVISION) }.value, 0.01f)
        assertEquals(16f * PHONE_D, composeOn(PHONE) { 16.dgsdpQualifier(24, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        // The tablet's smallest width 600 meets the 600 threshold: 24 × 1.851 ≈ 44.42.
        assertEquals(24f * TABLET_D, composeOn(TABLET) { 16.dghdpQualifier(24, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        // CAR does not match the tablet's mode, so the receiver stays even though the width
        // matches.
        assertEquals(16f * TABLET_D, composeOn(TABLET) { 16.dgsdpScreen(24, UiModeType.CAR, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        assertEquals(24f * TABLET_D, composeOn(TABLET) { 16.dgsdpScreen(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        assertEquals(16f, composeOn(TABLET) { 16.dp.dgsdpScreenPlain(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        assertEquals(24f * PHONE_D, composeOn(PHONE) { 16.dp.dgsdpScreenPlain(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
    }

    @Test
    fun spFamiliesScaleAndKeepOrDropTheFontScale() {
        // Landscape xhdpi (density 2) with font scale 1.5 holds for every call below; the
        // landscape diagonal equals PHONE_D.
        RuntimeEnvironment.setQualifiers("$PHONE_LAND-xhdpi")
        RuntimeEnvironment.setFontScale(1.5f)
        assertEquals(20f * PHONE_D, composeOn { 14.sp.dgsspRotate(20) }.value, 0.01f)
        // withScale = false divides by the font scale: 20 × 1.2006 / 1.5 ≈ 16.01.
        assertEquals(20f * PHONE_D / 1.5f, composeOn { 14.sp.dgsspRotate(20, withScale = false) }.value, 0.01f)
        // Px multiplies by density 2 and font scale 1.5, hence × 3.
        assertEquals(20f * PHONE_D * 3f, composeOn { 14.sp.dgsspRotatePx(20) }, 0.01f)
        assertEquals(14f * PHONE_D, composeOn { 14.sp.dgsspMode(20, UiModeType.TELEVISION) }.value, 0.01f)
        // The landscape phone's smallest width is 360, under 600, so 14 is kept.
        assertEquals(14f * PHONE_D, composeOn { 14.dgsspQualifier(20, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        assertEquals(20f * PHONE_D, composeOn { 14.sp.dgsspScreen(20, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 360) }.value, 0.01f)
        assertEquals(14f, composeOn { 14.sp.dgsspQualifierPlain(20, DpQualifier.SMALL_WIDTH, 360) }.value, 0.01f)
        // The 360 smallest width does not meet 361, so the alternative is scaled.
        assertEquals(20f * PHONE_D, composeOn { 14.sp.dgsspQualifierPlain(20, DpQualifier.SMALL_WIDTH, 361) }.value, 0.01f)
    }

    @Test
    fun aspectRatioFlagReachesBothTheKeyAndTheComputation() {
        // Without the flag the value is cached under its own key, so the call with the flag
        // still gets the aspect-ratio multiplier.
        val (plain, withRatio) = composeOn("w300dp-h1200dp") {
            // CAR does not match, so both calls scale the receiver 14; the pair differs only in
            // dark = true.
            14.dgwspScreenPx(20, UiModeType.CAR, DpQualifier.SMALL_WIDTH, 600) to
                14.dgwspScreenPx(20, UiModeType.CAR, DpQualifier.SMALL_WIDTH, 600, dark = true)
        }
        // 14 × 1236.9 / 611.6 ≈ 28.31.
        assertEquals(14f * diagonal(300, 1200), plain, 0.01f)
        // Ratio 4 over the reference 533 / 300 ≈ 1.777 gives ln(2.251) ≈ 0.812 and a factor of
        // about 1.00216, hence the tighter tolerance.
        assertEquals(plain * (1 + ln(4f / (533f / 300f)) / 375f), withRatio, 0.001f)
    }
}
