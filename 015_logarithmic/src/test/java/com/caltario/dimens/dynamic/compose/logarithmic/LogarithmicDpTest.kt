/*
 * Checks the logarithmic dp family under Robolectric. Each call is composed on a screen given as
 * resource qualifiers, and the result is compared with value × (1 + ln(axis / 300)). The tests
 * assert which of the two values a family picks: by orientation, by UI mode, by an inclusive
 * smallest-width threshold, or by mode and threshold together. They also assert which axis is
 * read, that px forms multiply by the density, and that Plain forms return their Dp receiver. They
 * cover the aspect-ratio option and how a multi-window activity context is treated.
 */
package com.caltario.dimens.dynamic.compose.logarithmic

import android.app.Activity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.testing.composeOn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.math.ln

@RunWith(RobolectricTestRunner::class)
class LogarithmicDpTest {
    private val phone = "w360dp-h640dp"
    private val phoneLand = "w640dp-h360dp-land"
    private val tablet = "sw600dp-w600dp-h960dp"

    /**
     * Expected formula: at a 300 dp axis ln(1) = 0 leaves the value itself, and at 360 dp 16 × (1
     * + ln 1.2) ≈ 16 × 1.182 ≈ 18.92.
     */
    private fun log(value: Float, axis: Float) = value * (1f + ln(axis / 300f))

    /**
     * Cleared before each test so a value computed on another test's screen is not read back from
     * the cache.
     */
    @Before
    fun clear() = DimenCache.clearAll()

    @Test
    fun rotateFamilyPicksByOrientation() {
        assertEquals(log(16f, 360f), composeOn(phone) { logsdpRotate(16, 24) }, 0.01f)
        assertEquals(log(24f, 360f), composeOn(phoneLand) { logsdpRotate(16, 24) }, 0.01f)
        // xhdpi is density 2, so the px form is twice the dp value picked in landscape.
        assertEquals(log(24f, 360f) * 2f, composeOn("$phoneLand-xhdpi") { logsdpRotatePx(16, 24) }, 0.01f)
        assertEquals(log(16f, 640f), composeOn(phone) { 16.loghdpRotate(20) }.value, 0.01f)
    }

    @Test
    fun modeFamilyPicksByUiMode() {
        assertEquals(log(24f, 360f), composeOn(phone) { 16.logsdpMode(24, UiModeType.NORMAL) }, 0.01f)
        assertEquals(log(16f, 360f), composeOn(phone) { 16.logsdpMode(24, UiModeType.TELEVISION) }, 0.01f)
    }

    @Test
    fun qualifierFamilyThresholdIsInclusive() {
        // 599 sits just below the 600 threshold, so the base 16 applies on a 599 dp axis, while
        // 600 itself already picks 24.
        val below = composeOn("sw599dp-w599dp-h960dp") { logsdpQualifier(16, 24, DpQualifier.SMALL_WIDTH, 600) }
        val at = composeOn(tablet) { logsdpQualifier(16, 24, DpQualifier.SMALL_WIDTH, 600) }
        assertEquals(log(16f, 599f), below, 0.01f)
        assertEquals(log(24f, 600f), at, 0.01f)
    }

    @Test
    fun screenFamilyNeedsModeAndThreshold() {
        assertEquals(log(24f, 600f), composeOn(tablet) { 16.logsdpScreen(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600) }, 0.01f)
        assertEquals(log(16f, 360f), composeOn(phone) { 16.logsdpScreen(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600) }, 0.01f)
        // The trailing HEIGHT makes the result read the 960 dp height instead of the 600 dp width.
        assertEquals(log(24f, 960f), composeOn(tablet) { 16.logwdpScreen(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600, DpQualifier.HEIGHT) }.value, 0.01f)
    }

    @Test
    fun formulaIsOneOnReferenceAndLogarithmicAbove() {
        assertEquals(16f, composeOn("w300dp-h533dp") { logsdpRotate(16, 24) }, 0.001f)
        assertEquals(16f * (1f + ln(2f)), composeOn(tablet) { logsdpRotate(16, 24) }, 0.01f)
        assertEquals(16f * (1f + ln(2f)), composeOn(tablet) { logwdpMode(16, 20, UiModeType.TELEVISION) }, 0.01f)
    }

    @Test
    fun plainPathReturnsThePlainValueWhenItsConditionHolds() {
        assertEquals(10f, composeOn(phoneLand) { logsdpRotatePlain(10.dp, 16) }, 0.001f)
        assertEquals(log(16f, 360f), composeOn(phone) { logsdpRotatePlain(10.dp, 16) }, 0.01f)
        assertEquals(20f, composeOn("$phoneLand-xhdpi") { logsdpRotatePlainPx(10.dp, 16) }, 0.001f)
    }

    @Test
    fun aspectRatioUsesDefaultOrCustomSensitivity() {
        // ln of the tablet's 1.6 height-to-width ratio over 533 / 300 ≈ 1.777 is about -0.105, so
        // with sensitivity 1 the expected value is about 27.09 × 0.895 ≈ 24.25.
        val logAr = ln((960f / 600f) / (533f / 300f))
        val base = 16f * (1f + ln(2f))
        assertEquals(base * (1f + logAr / 375f), composeOn(tablet) { logsdpRotate(16, 24, clamp = true) }, 0.001f)
        assertEquals(base * (1f + logAr), composeOn(tablet) { logsdpRotate(16, 24, clamp = true, extra = 1f) }, 0.01f)
    }

    @Test
    fun multiWindowReturnsTheValueUnscaledOnlyWhenIgnored() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity).setInMultiWindowMode(true)
        val values = composeOn(tablet) {
            var ignored = 0f
            var kept = 0f
            // The activity becomes LocalContext so the multi-window state set on its shadow
            // reaches the calculation; results leave through the local vars because the content
            // lambda returns Unit.
            CompositionLocalProvider(LocalContext provides activity) {
                ignored = logsdpRotate(16, 24, invert = true)
                kept = logsdpRotate(16, 24)
            }
            ignored to kept
        }
        assertEquals(16f, values.first, 0.001f)
        assertEquals(16f * (1f + ln(2f)), values.second, 0.01f)
    }
}
