/*
 * Exercises the DimenScaled builder and the sdp extension helpers inside Compose, each composed on
 * a Robolectric screen through composeOn. The expected numbers follow a 300 dp reference, so 16 on
 * a 360 dp wide phone gives 16 × 360 / 300 = 19.2. The conditional helpers swap in their
 * alternative value only when their condition holds. The Plain variants return the receiver
 * unscaled when the condition holds.
 */
package com.caltario.dimens.dynamic.compose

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

private const val PHONE = "w360dp-h640dp"
private const val PHONE_LAND = "w640dp-h360dp-land"
/**
 * The tablet sets its smallest width explicitly to 600, so the 600 dp thresholds below are
 * reached.
 */
private const val TABLET = "sw600dp-w600dp-h960dp"

@RunWith(RobolectricTestRunner::class)
class ScaledDpTest {
    /**
     * The cache is shared across compositions, so clearing it keeps a value computed on one screen
     * from being returned on another.
     */
    @Before
    fun clear() = DimenCache.clearAll()

    @Test
    fun builderScalesEachAxisAndPicksTheHighestPriorityRule() {
        // 300 dp is the reference, so 16 stays 16. On TABLET, sdp is 16 × 600 / 300 = 32 and hdp
        // is 16 × 960 / 300 = 51.2.
        assertEquals(16f, composeOn("w300dp-h533dp") { DimenScaled(16.dp).sdp }, 0.01f)
        assertEquals(32f, composeOn(TABLET) { DimenScaled(16.dp).sdp }, 0.01f)
        assertEquals(51.2f, composeOn(TABLET) { DimenScaled(16.dp).hdp }, 0.01f)
        // xhdpi has density 2, so the px value is 32 × 2 = 64.
        assertEquals(64f, composeOn("$TABLET-xhdpi") { DimenScaled(16.dp).sdpPx }, 0.01f)
        // Two rules match sw600 and one needs sw720. On TABLET the result is 60 = 30 × 2, so the
        // rule with a mode and a qualifier wins over the qualifier-only 24. On PHONE no rule
        // matches, and 16 × 1.2 = 19.2.
        val builder = DimenScaled(16.dp)
            .screen(DpQualifier.SMALL_WIDTH, 600, 24.dp)
            .screen(UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600, customValue = 30.dp)
            .screen(DpQualifier.SMALL_WIDTH, 720, 40.dp)
        assertEquals(60f, composeOn(TABLET) { builder.sdp }, 0.01f)
        assertEquals(19.2f, composeOn(PHONE) { builder.sdp }, 0.01f)
        val thresholds = DimenScaled(16.dp).screen(DpQualifier.SMALL_WIDTH, 600, 24.dp)
            .screen(DpQualifier.SMALL_WIDTH, 720, 40.dp)
        // At sw700 the 720 rule is not reached, so the 600 rule's 24 is scaled: 24 × 700 / 300 =
        // 56.
        assertEquals(700f / 300f * 24f, composeOn("sw700dp-w700dp-h1000dp") { thresholds.sdp }, 0.01f)
    }

    @Test
    fun builderAspectRatioAndMultiWindow() {
        // 600 x 1200 dp: ln((1200 / 600) / (533 / 300)) ≈ 0.1184, so the multiplier is
        // (0.1184 / 375 + 1 / 300) · 300 + 1 ≈ 2.0947.
        val value = composeOn("sw600dp-w600dp-h1200dp") { DimenScaled(10.dp).aspectRatio().ignoreMultiWindows().sdp }
        // The multiplier from the comment above gives 10 × 2.0947 ≈ 20.947.
        assertEquals(20.947f, value, 0.01f)
    }

    @Test
    fun rotateFollowsTheOrientation() {
        // Portrait uses 16 × 1.2 = 19.2. Landscape switches to 24 × 1.2 = 28.8, because the
        // phone's smallest width stays 360. The xhdpi px value is 19.2 × 2 = 38.4.
        assertEquals(19.2f, composeOn(PHONE) { 16.sdpRotate(24) }.value, 0.01f)
        assertEquals(28.8f, composeOn(PHONE_LAND) { 16.sdpRotate(24) }.value, 0.01f)
        assertEquals(38.4f, composeOn("$PHONE-xhdpi") { 16.sdpRotatePx(24) }, 0.01f)
        // Plain: in the chosen orientation the receiver is used as it is.
        assertEquals(16f, composeOn(PHONE_LAND) { 16.dp.sdpRotatePlain(24) }.value, 0.01f)
        // Outside the chosen orientation, the alternative is scaled: 24 × 1.2 = 28.8.
        assertEquals(28.8f, composeOn(PHONE) { 16.dp.sdpRotatePlain(24) }.value, 0.01f)
    }

    @Test
    fun modeQualifierAndScreenPickTheAlternativeOnlyWhenTheyMatch() {
        // Without the television suffix, 16 is scaled to 19.2. With it, the alternative 24 gives
        // 28.8.
        assertEquals(19.2f, composeOn(PHONE) { sdpMode(16, 24, UiModeType.TELEVISION) }, 0.01f)
        assertEquals(28.8f, composeOn("$PHONE-television") { sdpMode(16, 24, UiModeType.TELEVISION) }, 0.01f)
        assertEquals(19.2f, composeOn(PHONE) { 16.sdpQualifier(24, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        assertEquals(48f, composeOn(TABLET) { 16.sdpQualifier(24, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        // sdpScreen needs both the mode and the qualifier. CAR fails on TABLET, giving 16 × 2 =
        // 32, while NORMAL matches, giving 24 × 2 = 48.
        assertEquals(32f, composeOn(TABLET) { 16.sdpScreen(24, UiModeType.CAR, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        assertEquals(48f, composeOn(TABLET) { 16.sdpScreen(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        // When it matches, the Plain screen variant returns 16 unscaled. On PHONE it fails, and 24
        // × 1.2 = 28.8.
        assertEquals(16f, composeOn(TABLET) { 16.dp.sdpScreenPlain(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        assertEquals(28.8f, composeOn(PHONE) { 16.dp.sdpScreenPlain(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
        assertEquals(16f, composeOn(TABLET) { 16.dp.sdpQualifierPlain(24, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
    }
}
