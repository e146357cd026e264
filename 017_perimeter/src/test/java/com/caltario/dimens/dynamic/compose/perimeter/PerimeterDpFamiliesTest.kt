/*
 * Checks the perimeter dp families under Robolectric. Expected values scale with the sum of screen
 * width and height over 833, which is 300 + 533. The on helper sets the qualifiers, initialises
 * DimenCache and tells it of the configuration before composing. assertAll compares pairs within
 * 0.01.
 */
package com.caltario.dimens.dynamic.compose.perimeter

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.testing.composeOn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.math.ln

@RunWith(RobolectricTestRunner::class)
class PerimeterDpFamiliesTest {
    /** 360 × 640 dp: sides summing to 1000 dp. */
    private val k = 1000f / 833f

    private fun <T> on(qualifiers: String, block: @Composable () -> T): T {
        val context = RuntimeEnvironment.getApplication()
        RuntimeEnvironment.setQualifiers(qualifiers)
        DimenCache.init(context)
        DimenCache.invalidateOnConfigChange(context.resources.configuration)
        return composeOn(null, block)
    }

    private fun assertAll(expected: List<Float>, actual: List<Float>) =
        expected.zip(actual).forEach { (e, a) -> assertEquals(e, a, 0.01f) }

    @Test
    fun rotateModeQualifierAndScreenPickTheirValue() {
        val portrait = on("w360dp-h640dp-xhdpi") {
            listOf(
                10.prsdpRotate(20).value, 10.prsdpMode(20, UiModeType.NORMAL).value,
                10.prsdpQualifier(20, DpQualifier.SMALL_WIDTH, 361),
                10.prsdpScreen(20, UiModeType.NORMAL, DpQualifier.HEIGHT, 640), 10.prsdpRotatePx(20)
            )
        }
        // Portrait keeps 10 unless the NORMAL mode or the inclusive 640 dp height threshold picks
        // 20. sw360 misses 361, and xhdpi doubles the px form.
        assertAll(listOf(10f * k, 20f * k, 10f * k, 20f * k, 10f * k * 2f), portrait)
        val landscape = on("w640dp-h360dp-land") { listOf(10.prsdpRotate(20).value, 10.prhdpRotate(20)) }
        assertAll(listOf(20f * k, 20f * k), landscape)
    }

    @Test
    fun plainFormsUseTheReceiverAsItIsWhenTheConditionHolds() {
        val portrait = on("w360dp-h640dp") {
            listOf(
                16.dp.prsdpRotatePlain(20).value,
                16.dp.prsdpScreenPlain(20, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 360),
                16.dp.prsdpQualifierPlain(20, DpQualifier.SMALL_WIDTH, 361)
            )
        }
        // Plain forms return 16 as it is only when their condition holds, as sw360 meeting 360
        // does; otherwise the 20 is scaled by k.
        assertAll(listOf(20f * k, 16f, 20f * k), portrait)
        assertEquals(16f, on("w640dp-h360dp-land") { 16.dp.prsdpRotatePlain(20).value }, 0.01f)
    }

    @Test
    fun aspectRatioFlagReachesTheFormula() {
        val logAr = ln((800f / 600f) / (533f / 300f))
        val (plain, custom) = on("w600dp-h800dp") {
            10.prsdpRotate(20).value to 10.prsdpRotate(20, isCached = true, designedDp = 0.5f).value
        }
        // Sides 600 + 800 = 1400 give 10 × 1400 / 833 ≈ 16.81. logAr = ln(1.333 / 1.777) ≈ -0.287,
        // so the custom value is about 16.81 × 0.856 ≈ 14.39.
        assertEquals(10f * 1400f / 833f, plain, 0.01f)
        assertEquals(plain * (1f + 0.5f * logAr), custom, 0.01f)
    }

    @Test
    fun ignoreMultiWindowsKeepsTheValueInMultiWindow() {
        // The qualifiers are set before the activity is built so it starts on the 360 × 640
        // screen; isInverted = true then yields the unscaled 10.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity).setInMultiWindowMode(true)
        val values = on("w360dp-h640dp") {
            var r = emptyList<Float>()
            CompositionLocalProvider(LocalContext provides activity) {
                r = listOf(10.prsdpRotate(20, isInverted = true).value, 10.prsdpRotate(20).value)
            }
            r
        }
        assertAll(listOf(10f, 10f * k), values)
    }
}
