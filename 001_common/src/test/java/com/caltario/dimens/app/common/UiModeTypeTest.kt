/*
 * Runs UiModeType.fromConfiguration under Robolectric against device qualifiers, system features,
 * sensors and folding features. Each test first shapes the environment, through @Config or
 * RuntimeEnvironment.setQualifiers, a leanback feature or a hinge-angle sensor. It then reads the
 * detected type from the application context. The two-argument form takes a FoldingFeature
 * directly, so fold and flip states can be checked without any sensor.
 */
package com.caltario.dimens.app.common

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.window.layout.FoldingFeature
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class UiModeTypeTest {
    /**
     * A getter, so each access reads the current application after any qualifier change.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * A minimal FoldingFeature with empty bounds that does not separate, so the tests vary only
     * its orientation and state.
     */
    private fun fold(orientation: FoldingFeature.Orientation, state: FoldingFeature.State) = object : FoldingFeature {
        override val bounds = Rect(0, 0, 0, 0)
        override val isSeparating = false
        override val occlusionType = FoldingFeature.OcclusionType.NONE
        override val orientation = orientation
        override val state = state
    }

    @Test
    @Config(qualifiers = "television")
    fun televisionFromUiMode() {
        assertEquals(UiModeType.TELEVISION, UiModeType.fromConfiguration(context))
    }

    @Test
    fun televisionFromLeanbackFeature() {
        // With no television qualifier, the leanback system feature alone still yields TELEVISION.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        assertEquals(UiModeType.TELEVISION, UiModeType.fromConfiguration(context))
    }

    @Test
    fun uiModeTypeMapsToItsEntry() {
        // With no qualifiers set the type is NORMAL; the car and watch ui modes set afterwards
        // each map to their own entry.
        assertEquals(UiModeType.NORMAL, UiModeType.fromConfiguration(context))
        RuntimeEnvironment.setQualifiers("car")
        assertEquals(UiModeType.CAR, UiModeType.fromConfiguration(context))
        RuntimeEnvironment.setQualifiers("watch")
        assertEquals(UiModeType.WATCH, UiModeType.fromConfiguration(context))
    }

    @Test
    fun foldingFeatureDecidesFoldOrFlip() {
        val v = FoldingFeature.Orientation.VERTICAL
        val h = FoldingFeature.Orientation.HORIZONTAL
        val flat = FoldingFeature.State.FLAT
        val half = FoldingFeature.State.HALF_OPENED
        // A vertical hinge gives a fold type and a horizontal hinge gives a flip type; FLAT maps
        // to open and HALF_OPENED to half opened.
        assertEquals(UiModeType.FOLD_OPEN, UiModeType.fromConfiguration(context, fold(v, flat)))
        assertEquals(UiModeType.FOLD_HALF_OPENED, UiModeType.fromConfiguration(context, fold(v, half)))
        assertEquals(UiModeType.FLIP_OPEN, UiModeType.fromConfiguration(context, fold(h, flat)))
        assertEquals(UiModeType.FLIP_HALF_OPENED, UiModeType.fromConfiguration(context, fold(h, half)))
    }

    private fun addHingeSensor() {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Registers a hinge-angle sensor with the shadow SensorManager, so the device reads as
        // hinged even without a FoldingFeature.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_HINGE_ANGLE))
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    fun hingeSensorOnLargeScreenIsOpenFold() {
        addHingeSensor()
        // With a hinge sensor and a smallest width of 600 dp, the screen counts as an open fold.
        assertEquals(UiModeType.FOLD_OPEN, UiModeType.fromConfiguration(context))
    }

    @Test
    @Config(qualifiers = "w360dp-h380dp")
    fun hingeSensorOnSmallScreenIsClosedFlip() {
        addHingeSensor()
        // At 360 × 380 dp with the hinge sensor the type is a closed flip; raising only the height
        // to 640 dp turns it into FLIP_OPEN.
        assertEquals(UiModeType.FLIP_CLOSED, UiModeType.fromConfiguration(context))
        RuntimeEnvironment.setQualifiers("w360dp-h640dp")
        assertEquals(UiModeType.FLIP_OPEN, UiModeType.fromConfiguration(context))
    }
}
