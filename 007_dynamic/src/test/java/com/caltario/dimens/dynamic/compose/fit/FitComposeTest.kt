/*
 * Checks the Compose fit helpers: the DimenFit builder with its override rules, and the ftssp
 * helpers that choose a value by orientation, mode or qualifier. The fit factor is the smaller of
 * width / 300 and height / 533, so the phone gives 1.2 and the 600 × 960 tablet about 1.801. Plain
 * variants return the receiver unscaled when their condition holds. Font scale is kept by default
 * and divided out with scaleFont = false.
 */
package com.caltario.dimens.dynamic.compose.fit

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Orientation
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
class FitComposeTest {
    /**
     * The cache is cleared before each test, so a value from one screen is not reused on another.
     */
    @Before
    fun clear() = DimenCache.clearAll()

    @Test
    fun builderFitsTheFirstMatchingRule() {
        assertEquals(19.2f, composeOn(PHONE) { DimenFit(16.dp).ftsdp }, 0.01f)
        // Height uses the same fit factor: 16 × 1.801 ≈ 28.82. The xhdpi px value is 19.2 × 2 =
        // 38.4.
        assertEquals(28.82f, composeOn(TABLET) { DimenFit(16.dp).fthdp }, 0.01f)
        assertEquals(38.4f, composeOn("$PHONE-xhdpi") { DimenFit(16.dp).ftwdpPx }, 0.01f)
        // On TABLET the result is 30 × 1.801 ≈ 54.03, so the rule with a mode and a qualifier wins
        // over the qualifier-only 24. PHONE matches no rule and gives 19.2. PHONE_LAND matches
        // only the landscape rule: 20 × 1.2 = 24.
        val builder = DimenFit(16.dp)
            .screen(DpQualifier.SMALL_WIDTH, 600, 24.dp)
            .screen(UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600, customValue = 30.dp)
            .screen(Orientation.LANDSCAPE, customValue = 20.dp)
        assertEquals(54.03f, composeOn(TABLET) { builder.ftsdp }, 0.01f)
        assertEquals(19.2f, composeOn(PHONE) { builder.ftsdp }, 0.01f)
        assertEquals(24f, composeOn(PHONE_LAND) { builder.ftsdp }, 0.01f)
        // 600 × 1200 with K = 1: 10 · 2.0 · (1 + ln((1200 / 600) / (533 / 300)))
        assertEquals(22.37f, composeOn("sw600dp-w600dp-h1200dp") { DimenFit(10.dp).aspectRatio(sensitivityK = 1f).ftsdp }, 0.02f)
    }

    @Test
    fun spRotateFollowsTheOrientation() {
        assertEquals(19.2f, composeOn(PHONE) { 16.sp.ftsspRotate(24) }.value, 0.01f)
        // Landscape uses 24: 24 × 1.2 = 28.8. At xhdpi the px value is 28.8 × 2 = 57.6.
        assertEquals(28.8f, composeOn(PHONE_LAND) { 16.sp.ftsspRotate(24) }.value, 0.01f)
        assertEquals(57.6f, composeOn("$PHONE_LAND-xhdpi") { 16.ftsspRotatePx(24) }, 0.01f)
        // Plain: in the chosen orientation the receiver is used as it is.
        assertEquals(16f, composeOn(PHONE_LAND) { 16.sp.ftsspRotatePlain(24) }.value, 0.01f)
        // Outside the chosen orientation the alternative is scaled: 24 × 1.2 = 28.8.
        assertEquals(28.8f, composeOn(PHONE) { 16.sp.ftsspRotatePlain(24) }.value, 0.01f)
    }

    @Test
    fun spModeQualifierAndScreenUseTheirValueOnlyWhenTheyMatch() {
        assertEquals(19.2f, composeOn(PHONE) { 16.sp.ftsspMode(24, UiModeType.TELEVISION) }.value, 0.01f)
        assertEquals(28.8f, composeOn("$PHONE-television") { 16.sp.ftsspMode(24, UiModeType.TELEVISION) }.value, 0.01f)
        assertEquals(19.2f, composeOn(PHONE) { 16.ftsspQualifier(24, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        // At sw600 × 1066 the fit factor is min(2, 2), so 24 × 2 = 48.
        assertEquals(48f, composeOn("sw600dp-w600dp-h1066dp") { 16.ftsspQualifier(24, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        // NORMAL matches on TABLET, so 24 × 1.801 ≈ 43.23. CAR fails, so 16 × 1.801 ≈ 28.82.
        assertEquals(43.23f, composeOn(TABLET) { 16.ftsspScreen(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        assertEquals(28.82f, composeOn(TABLET) { 16.ftsspScreen(24, UiModeType.CAR, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        // When it matches, the Plain variant returns 16 as it is. On PHONE it fails, and 24 × 1.2
        // = 28.8.
        assertEquals(16f, composeOn(TABLET) { 16.sp.ftsspScreenPlain(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        assertEquals(28.8f, composeOn(PHONE) { 16.sp.ftsspScreenPlain(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        // CAR fails, so the alternative is scaled and taken to px at density 1: 24 × 1.801 ≈
        // 43.23.
        assertEquals(43.23f, composeOn(TABLET) { 16.sp.ftsspScreenPlainPx(24, UiModeType.CAR, DpQualifier.SMALL_WIDTH, 600) }, 0.01f)
    }

    @Test
    fun fontScaleIsKeptOrCancelled() {
        // The font scale is set before composing, so the composeOn calls below see 1.5.
        RuntimeEnvironment.setFontScale(1.5f)
        assertEquals(19.2f, composeOn(PHONE) { 16.sp.ftsspRotate(24) }.value, 0.01f)
        // With scaleFont = false, 19.2 / 1.5 = 12.8.
        assertEquals(12.8f, composeOn(PHONE) { 16.sp.ftsspRotate(24, scaleFont = false) }.value, 0.01f)
        // The px value includes the font scale: 19.2 × 1.5 = 28.8 at density 1. Without it the
        // value stays 19.2.
        assertEquals(28.8f, composeOn(PHONE) { 16.sp.ftsspRotatePx(24) }, 0.01f)
        assertEquals(19.2f, composeOn(PHONE) { 16.sp.ftsspRotatePx(24, scaleFont = false) }, 0.01f)
    }
}
