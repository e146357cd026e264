/*
 * Checks how UiModeType is resolved under Robolectric, both inside a composition through
 * getCurrentUiModeType and directly through UiModeType.fromConfiguration. Each test first sets
 * device state: screen qualifiers, a folding feature passed in, the leanback system feature or a
 * hinge-angle sensor. It then asks for the mode. The statements in a test run in order, and later
 * checks see the state that earlier ones left behind.
 */
package com.caltario.dimens.dynamic.common

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.window.layout.FoldingFeature
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.testing.composeOn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class ScaledUiModeTypeTest {
    /**
     * A getter, so every use reads the application that Robolectric has set up for the running
     * test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * A minimal FoldingFeature with empty bounds, no separation and no occlusion, so only its
     * orientation and state differ between the calls that use it.
     */
    private fun fold(orientation: FoldingFeature.Orientation, state: FoldingFeature.State) = object : FoldingFeature {
        override val bounds = Rect(0, 0, 0, 0)
        override val isSeparating = false
        override val occlusionType = FoldingFeature.OcclusionType.NONE
        override val orientation = orientation
        override val state = state
    }

    @Test
    fun compositionSeesTheCurrentUiMode() {
        // composeOn sets the qualifiers before composing, so the car and television suffixes are
        // what change the mode that the composition reads.
        assertEquals(UiModeType.NORMAL, composeOn("w360dp-h640dp") { getCurrentUiModeType() })
        assertEquals(UiModeType.CAR, composeOn("w360dp-h640dp-car") { getCurrentUiModeType() })
        assertEquals(UiModeType.TELEVISION, composeOn("w960dp-h540dp-television") { getCurrentUiModeType() })
    }

    @Test
    fun leanbackAndFoldingFeature() {
        val v = FoldingFeature.Orientation.VERTICAL
        val h = FoldingFeature.Orientation.HORIZONTAL
        // A vertical flat fold gives FOLD_OPEN and a horizontal half-opened one gives
        // FLIP_HALF_OPENED.
        assertEquals(UiModeType.FOLD_OPEN, UiModeType.fromConfiguration(context, fold(v, FoldingFeature.State.FLAT)))
        assertEquals(UiModeType.FLIP_HALF_OPENED, UiModeType.fromConfiguration(context, fold(h, FoldingFeature.State.HALF_OPENED)))
        // Leanback is turned on only after the fold checks. With no folding feature passed and no
        // television qualifier, the result is TELEVISION.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        assertEquals(UiModeType.TELEVISION, UiModeType.fromConfiguration(context))
    }

    @Test
    fun hingeSensorTellsFoldFromFlipBySize() {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // With a hinge-angle sensor present, screen size decides the mode: a 600 dp smallest width
        // gives FOLD_OPEN and 360 × 640 gives FLIP_OPEN.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_HINGE_ANGLE))
        RuntimeEnvironment.setQualifiers("sw600dp-w600dp-h960dp")
        assertEquals(UiModeType.FOLD_OPEN, UiModeType.fromConfiguration(context))
        RuntimeEnvironment.setQualifiers("w360dp-h640dp")
        assertEquals(UiModeType.FLIP_OPEN, UiModeType.fromConfiguration(context))
    }
}
