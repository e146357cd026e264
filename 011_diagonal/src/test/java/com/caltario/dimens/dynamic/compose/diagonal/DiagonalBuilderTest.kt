/*
 * Checks the DimenDiagonal and DiagonalSp builders: each expectation is the base value times the
 * helper's diagonal factor, with density and font scale added for the px and sp getters. A builder
 * can be made outside composeOn and read in several compositions, and the cache is cleared before
 * each test.
 */
package com.caltario.dimens.dynamic.compose.diagonal

import android.app.Activity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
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
import kotlin.math.sqrt

private const val PHONE = "w360dp-h640dp"
private const val TABLET = "sw600dp-w600dp-h960dp"

/** The diagonal of a [w] × [h] dp screen over the 300 × 533 dp reference diagonal. */
private fun diagonal(w: Int, h: Int) = sqrt((w * w + h * h).toFloat()) / sqrt(300f * 300f + 533f * 533f)

@RunWith(RobolectricTestRunner::class)
class DiagonalBuilderTest {
    @Before
    fun clear() = DimenCache.clearAll()

    @Test
    fun dimenDiagonalScalesByTheDiagonalAndPicksTheRule() {
        // xhdpi density 2: 16 × 2 × 1.2006 ≈ 38.42.
        assertEquals(32f * diagonal(360, 640), composeOn("$PHONE-xhdpi") { DimenDiagonal(16.dp).dgsdpPx }, 0.01f)
        val builder = DimenDiagonal(16.dp).screen(DpQualifier.SMALL_WIDTH, 600, 24.dp)
        // Smallest width 600 meets the rule: 24 × 1.851 ≈ 44.42.
        assertEquals(24f * diagonal(600, 960), composeOn(TABLET) { builder.dgsdp }.value, 0.01f)
        // One dp under the threshold the rule fails, and the base 16 is scaled by this screen's
        // own diagonal.
        assertEquals(16f * diagonal(599, 960), composeOn("sw599dp-w599dp-h960dp") { builder.dgsdp }.value, 0.01f)
    }

    @Test
    fun diagonalSpKeepsOrDropsTheFontScale() {
        RuntimeEnvironment.setQualifiers("$PHONE-xhdpi")
        RuntimeEnvironment.setFontScale(1.5f)
        // 14 × 1.2006 ≈ 16.81, the diagonal dp shared by the four getters.
        val dp = 14f * diagonal(360, 640)
        val sp = DiagonalSp(14)
        assertEquals(dp, composeOn { sp.dgssp }.value, 0.01f)
        // dgsem divides by font scale 1.5; below, dgsspPx multiplies by density 2 and font scale
        // 1.5, and dgsemPx by density only.
        assertEquals(dp / 1.5f, composeOn { sp.dgsem }.value, 0.01f)
        assertEquals(dp * 2f * 1.5f, composeOn { sp.dgsspPx }, 0.01f)
        assertEquals(dp * 2f, composeOn { sp.dgsemPx }, 0.01f)
    }

    @Test
    fun everyAxisGivesTheScreenDiagonalInBothOrientations() {
        // The reference screen itself gives a factor of exactly 1.
        assertEquals(16f, composeOn("w300dp-h533dp") { DimenDiagonal(16.dp).dgsdp }.value, 0.01f)
        val expected = 16f * diagonal(360, 640)
        // SMALL_WIDTH, HEIGHT and WIDTH each pair their side with the other one, so all three give
        // 16 × 1.2006 ≈ 19.21 in portrait and landscape alike.
        for (screen in listOf(PHONE, "w640dp-h360dp-land")) {
            val values = composeOn(screen) { DimenDiagonal(16.dp).run { listOf(dgsdp, dghdp, dgwdp) } }
            values.forEach { assertEquals(expected, it.value, 0.01f) }
        }
    }

    @Test
    fun aspectRatioUsesTheDefaultOrTheCustomSensitivity() {
        // Ratio 2 over 533 / 300: ln(1.1257) ≈ 0.1184.
        val lnAr = ln(2f / (533f / 300f))
        // 10 × 1341.6 / 611.6 ≈ 21.94.
        val base = 10f * diagonal(600, 1200)
        val screen = "sw600dp-w600dp-h1200dp"
        // The default sensitivity divides by 375, adding only about 0.007, hence the 0.001
        // tolerance.
        assertEquals(base * (1 + lnAr / 375f), composeOn(screen) { DimenDiagonal(10.dp).aspectRatio().dgsdp }.value, 0.001f)
        // K = 1 gives 21.94 × 1.1184 ≈ 24.53.
        assertEquals(base * (1 + lnAr), composeOn(screen) { DimenDiagonal(10.dp).aspectRatio(true, 1f).dgsdp }.value, 0.01f)
    }

    @Test
    fun ignoreMultiWindowsKeepsTheValueInAMultiWindowActivity() {
        // A Robolectric activity switched into multi-window mode through its shadow.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity).setInMultiWindowMode(true)
        fun inActivity(builder: DimenDiagonal): Dp = composeOn(PHONE) {
            var result = 0.dp
            // The activity is provided as LocalContext so the calculation sees it. The result is
            // captured through a var because the provider's content returns Unit.
            CompositionLocalProvider(LocalContext provides activity) { result = builder.dgsdp }
            result
        }
        // With ignoreMultiWindows() the test expects the raw 16; without it, the full diagonal ≈
        // 19.21.
        assertEquals(16f, inActivity(DimenDiagonal(16.dp).ignoreMultiWindows()).value, 0.01f)
        assertEquals(16f * diagonal(360, 640), inActivity(DimenDiagonal(16.dp)).value, 0.01f)
    }
}
