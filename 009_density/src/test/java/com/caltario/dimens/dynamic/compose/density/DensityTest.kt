/*
 * Checks the density family on Robolectric screens: one-call dp and sp extensions, the
 * DimenDensity and DensitySp builders, the formula, inverters, Plain, font scale, aspect ratio and
 * multi-window. Density scaling uses the device's own sides, not the current orientation. Smallest
 * width and the short side are divided by 300 and the long side by 533, so a phone gives 1.2 or
 * 640 / 533 in both orientations. DimenCache is cleared before each test.
 */
package com.caltario.dimens.dynamic.compose.density

import android.app.Activity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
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
import kotlin.math.ln

@RunWith(RobolectricTestRunner::class)
class DensityTest {
    private val phone = "w360dp-h640dp"
    private val phoneLand = "w640dp-h360dp-land"
    private val tablet = "sw600dp-w600dp-h960dp"

    @Before
    fun clear() = DimenCache.clearAll()

    @Test
    fun rotateFamilyPicksByOrientation() {
        // Rotate picks the value by orientation, but the factor stays 1.2.
        assertEquals(19.2f, composeOn(phone) { 16.dsdpRotate(24) }.value, 0.01f)
        assertEquals(28.8f, composeOn(phoneLand) { 16.dsdpRotate(24) }.value, 0.01f)
        // Landscape takes 24: 24 × 1.2 × 2 at xhdpi = 57.6.
        assertEquals(57.6f, composeOn("$phoneLand-xhdpi") { 16.dsdpRotatePx(24) }, 0.01f)
        // 20 × 1.2 = 24 sp.
        assertEquals(24f, composeOn(phoneLand) { 16.dsspRotate(20) }.value, 0.01f)
    }

    @Test
    fun modeFamilyPicksByUiMode() {
        // A phone with no UI mode qualifier counts as NORMAL here, so it takes 24 × 1.2 = 28.8.
        // TELEVISION does not match, which leaves 19.2.
        assertEquals(28.8f, composeOn(phone) { dsdpMode(16, 24, UiModeType.NORMAL) }, 0.01f)
        assertEquals(19.2f, composeOn(phone) { dsdpMode(16, 24, UiModeType.TELEVISION) }, 0.01f)
        assertEquals(28.8f, composeOn(phone) { 16.sp.dsspMode(24, UiModeType.NORMAL) }.value, 0.01f)
    }

    @Test
    fun qualifierFamilyThresholdIsInclusive() {
        // 599 is below the threshold, so the receiver is scaled by 599 / 300, to about 31.95.
        val below = composeOn("sw599dp-w599dp-h960dp") { dsdpQualifier(16, 24, DpQualifier.SMALL_WIDTH, 600) }
        assertEquals(16f * 599f / 300f, below, 0.01f)
        // At exactly 600 the alternative applies: 24 × 2 = 48.
        assertEquals(48f, composeOn(tablet) { dsdpQualifier(16, 24, DpQualifier.SMALL_WIDTH, 600) }, 0.01f)
        assertEquals(48f, composeOn(tablet) { 16.dsspQualifier(24, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
    }

    @Test
    fun screenFamilyNeedsModeAndThreshold() {
        assertEquals(48f, composeOn(tablet) { 16.dsdpScreen(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600) }, 0.01f)
        // The phone fails the sw600 threshold, so NORMAL alone is not enough.
        assertEquals(19.2f, composeOn(phone) { 16.dsdpScreen(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600) }, 0.01f)
        assertEquals(48f, composeOn(tablet) { 16.dsspScreen(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600) }.value, 0.01f)
    }

    @Test
    fun buildersResolveEntriesAndAxes() {
        val dimen = DimenDensity(16.dp).screen(DpQualifier.SMALL_WIDTH, 600, 24.dp)
        assertEquals(19.2f, composeOn(phone) { dimen.dsdp }.value, 0.01f)
        assertEquals(48f, composeOn(tablet) { dimen.dsdp }.value, 0.01f)
        // dwdpPx uses the short side: 16 × 360 / 300 × 2 at xhdpi = 38.4.
        assertEquals(38.4f, composeOn("$phone-xhdpi") { dimen.dwdpPx }, 0.01f)
        // 14 × 1.2 = 16.8; in px at font scale 1 it doubles to 33.6.
        assertEquals(16.8f, composeOn(phone) { DensitySp(14).dssp }.value, 0.01f)
        assertEquals(33.6f, composeOn("$phone-xhdpi") { DensitySp(14).dsemPx }, 0.01f)
    }

    @Test
    fun formulaIsOneOnReferenceAndIgnoresRotation() {
        // The 300 × 533 reference gives exactly 1×, which allows the tighter tolerance.
        assertEquals(16f, composeOn("w300dp-h533dp") { DimenDensity(16.dp).dhdp }.value, 0.001f)
        assertEquals(16f * 640f / 533f, composeOn(phone) { DimenDensity(16.dp).dhdp }.value, 0.01f)
        // Landscape equals portrait because the long side, 640, is used either way.
        assertEquals(16f * 640f / 533f, composeOn(phoneLand) { DimenDensity(16.dp).dhdp }.value, 0.01f)
        assertEquals(16f * 960f / 533f, composeOn(tablet) { DimenDensity(16.dp).dhdp }.value, 0.01f)
    }

    @Test
    fun inverterSwapsTheAxisOnlyInItsOrientation() {
        // SW_TO_LH changes the axis only in landscape: 16 × 960 / 533 ≈ 28.82 there, while
        // portrait keeps smallest width, 16 × 2 = 32.
        val dimen = DimenDensity(16.dp).screen(customValue = 16.dp, inverter = Inverter.SW_TO_LH)
        assertEquals(16f * 960f / 533f, composeOn("sw600dp-w960dp-h600dp-land") { dimen.dsdp }.value, 0.01f)
        assertEquals(32f, composeOn(tablet) { dimen.dsdp }.value, 0.01f)
    }

    @Test
    fun plainPathReturnsThePlainValueWhenItsConditionHolds() {
        // In landscape Plain returns 10 dp as it is; in portrait 16 is scaled to 19.2.
        assertEquals(10f, composeOn(phoneLand) { 10.dp.dsdpRotatePlain(16) }.value, 0.001f)
        assertEquals(19.2f, composeOn(phone) { 10.dp.dsdpRotatePlain(16) }.value, 0.01f)
    }

    @Test
    fun fontScaleIsKeptForSpAndRemovedForEm() {
        // These settings apply to the calls below that name no screen; xhdpi gives density 2.
        RuntimeEnvironment.setQualifiers("$phone-xhdpi")
        RuntimeEnvironment.setFontScale(1.5f)
        val sp = DensitySp(14)
        assertEquals(16.8f, composeOn { sp.dssp }.value, 0.01f)
        // em divides out the scale: 16.8 / 1.5 = 11.2. In px, sp takes both density and scale
        // (16.8 × 2 × 1.5 = 50.4), and em takes only density (33.6).
        assertEquals(16.8f / 1.5f, composeOn { sp.dsem }.value, 0.01f)
        assertEquals(16.8f * 2f * 1.5f, composeOn { sp.dsspPx }, 0.01f)
        assertEquals(16.8f * 2f, composeOn { sp.dsemPx }, 0.01f)
    }

    @Test
    fun aspectRatioUsesDefaultOrCustomSensitivity() {
        // 960 / 600 = 1.6 is narrower than the 533 / 300 ≈ 1.777 reference, so logAr ≈ -0.105. The
        // result shrinks to about 31.99 by default and about 28.65 with K = 1.
        val logAr = ln((960f / 600f) / (533f / 300f))
        assertEquals(32f * (1f + logAr / 375f), composeOn(tablet) { DimenDensity(16.dp).aspectRatio().dsdp }.value, 0.001f)
        assertEquals(32f * (1f + logAr), composeOn(tablet) { DimenDensity(16.dp).aspectRatio(sensitivityK = 1f).dsdp }.value, 0.01f)
    }

    @Test
    fun multiWindowReturnsTheValueUnscaledOnlyWhenIgnored() {
        // Put into multi-window mode through its shadow, then provided as LocalContext below.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity).setInMultiWindowMode(true)
        val values = composeOn(tablet) {
            var ignored = 0f
            var kept = 0f
            CompositionLocalProvider(LocalContext provides activity) {
                // With inverted = true the value comes back as 16, unscaled. The default call is
                // scaled by the tablet's 2, to 32.
                ignored = 16.dsdpRotate(24, inverted = true).value
                kept = 16.dsdpRotate(24).value
            }
            // Both values leave as a pair because the provider's content cannot return them.
            ignored to kept
        }
        assertEquals(16f, values.first, 0.001f)
        assertEquals(32f, values.second, 0.01f)
    }
}
