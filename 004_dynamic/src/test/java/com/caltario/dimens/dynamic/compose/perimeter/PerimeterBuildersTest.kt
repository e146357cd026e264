/*
 * Compose tests for the DimenPerimeter and PerimeterSp builders, run inside a composition on a
 * chosen screen and checked against the perimeter ratio, whose reference sides sum to 833 dp.
 */
package com.caltario.dimens.dynamic.compose.perimeter

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.testing.composeOn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PerimeterBuildersTest {
    /** 360 × 640 dp: sides summing to 1000 dp. */
    private val k = 1000f / 833f

    /**
     * Qualifiers and font scale are set before DimenCache is initialised and invalidated, so the
     * block reads values for the screen just set.
     */
    private fun <T> on(qualifiers: String, fontScale: Float = 1f, block: @Composable () -> T): T {
        val context = RuntimeEnvironment.getApplication()
        RuntimeEnvironment.setQualifiers(qualifiers)
        RuntimeEnvironment.setFontScale(fontScale)
        DimenCache.init(context)
        DimenCache.invalidateOnConfigChange(context.resources.configuration)
        return composeOn(null, block)
    }

    @Test
    fun dimenPerimeterScalesTheMatchingValue() {
        val builder = DimenPerimeter(16.dp).screen(DpQualifier.SMALL_WIDTH, 600, 24.dp)
        // Dp results carry no density; the px form is doubled at xhdpi.
        val (dp, px) = on("w360dp-h640dp-xhdpi") { builder.prsdp to builder.prhdpPx }
        assertEquals(16f * k, dp.value, 0.01f)
        assertEquals(16f * k * 2f, px, 0.01f)
        assertEquals(24f * 1560f / 833f, on("sw600dp-w600dp-h960dp") { builder.prwdp }.value, 0.01f)
    }

    @Test
    fun perimeterSpKeepsOrDropsTheFontScale() {
        val builder = PerimeterSp(14)
        val values = on("w360dp-h640dp-xhdpi", fontScale = 1.5f) {
            listOf(builder.prssp.value, builder.prsem.value, builder.prwspPx, builder.prhemPx)
        }
        // As sp, prssp keeps 14 · k and prsem divides it by the font scale 1.5. In px, prwspPx
        // multiplies by density 2 and by 1.5, and prhemPx by the density only.
        listOf(14f * k, 14f * k / 1.5f, 14f * k * 2f * 1.5f, 14f * k * 2f).zip(values).forEach { (expected, actual) ->
            assertEquals(expected, actual, 0.01f)
        }
    }
}
