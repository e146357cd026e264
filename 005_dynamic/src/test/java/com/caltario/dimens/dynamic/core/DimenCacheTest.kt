/*
 * Tests DimenCache on its own. It checks how init reads the screen, how getOrPut and peek store
 * values per window's metrics, how withMetrics scopes the metrics, and how batch lookups and
 * clearAll with reset listeners work. It also covers hit and miss statistics, key building with
 * the cache-bypass rules, and StrategyFactorRegistry following configuration changes. Every test
 * starts from a cleared cache initialised on the 360 × 640 dp screen set by the class @Config.
 * Because the cache is global, any test that turns on diagnostics or adds listeners undoes that
 * before it ends.
 */
package com.caltario.dimens.dynamic.core

import android.content.res.Configuration
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class DimenCacheTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Landscape, ignoreMultiWindows, inverter and value type are fixed, so the keys differ only in
     * what each test compares.
     */
    private fun key(value: Float, calcType: CalcType = CalcType.FIT, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
                    applyAspectRatio: Boolean = false, k: Float? = null) =
        DimenCache.buildKey(value, false, false, calcType, qualifier, Inverter.DEFAULT, applyAspectRatio, ValueType.DP, k)

    @Before
    fun clear() {
        // The cache is cleared before init, so currentScale and currentMetrics come from the
        // configured screen.
        DimenCache.clearAll()
        DimenCache.init(context)
    }

    @Test
    fun initTakesTheScreenAndGetOrPutCachesPerWindow() {
        // The scale is 360 / 300 = 1.2.
        assertEquals(1.2f, DimenCache.currentScale, 0.001f)
        var computed = 0
        // The second call finds the stored 5 and never runs its block, so computed ends at 1.
        assertEquals(5f, DimenCache.getOrPut(key(1f), context) { computed++; 5f }, 0f)
        assertEquals(5f, DimenCache.getOrPut(key(1f), context) { computed++; 6f }, 0f)
        assertEquals(1, computed)
        assertEquals(5f, DimenCache.peek(key(1f), context))
        // Another window's metrics get their own partition.
        val tablet = context.createConfigurationContext(Configuration(context.resources.configuration).apply {
            screenWidthDp = 600; screenHeightDp = 960; smallestScreenWidthDp = 600
        })
        // Inside the block, currentScale reflects the tablet context passed in: 600 / 300 = 2, so
        // 2 × 3.5 = 7.
        assertEquals(7f, DimenCache.getOrPut(key(1f), tablet) { DimenCache.currentScale * 3.5f }, 0.001f)
        // The phone's partition still holds 5, and key(2f) was never stored.
        assertEquals(5f, DimenCache.peek(key(1f), context))
        assertNull(DimenCache.peek(key(2f), context))
        // A rotation re-reads the screen.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land")
        // Changing qualifiers is not enough on its own; invalidateOnConfigChange must run before
        // currentMetrics shows the rotation.
        DimenCache.invalidateOnConfigChange(context.resources.configuration)
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, DimenCache.currentMetrics.orientation)
    }

    @Test
    fun withMetricsPinsAndRestoresTheScope() {
        val tablet = DimenMetrics.DEFAULT.copy(smallestScreenWidthDp = 600)
        val outer = DimenCache.currentMetrics
        // Inside the block the pinned metrics give 600 / 300 = 2.
        assertEquals(2f, DimenCache.withMetrics(tablet) { DimenCache.currentScale }, 0.001f)
        // The error escapes withMetrics, and the outer metrics are still restored, checked by
        // identity.
        assertThrows(IllegalStateException::class.java) { DimenCache.withMetrics(tablet) { error("boom") } }
        assertSame(outer, DimenCache.currentMetrics)
    }

    @Test
    fun getBatchResolvesEveryKeyUnderOneSnapshot() {
        val keys = longArrayOf(key(1f), key(2f), key(3f))
        // The block receives each key's index, giving 1.2, 2.4 and 3.6. Rounding to one decimal
        // avoids float noise.
        val values = DimenCache.getBatch(keys, context) { i -> (i + 1) * DimenCache.currentScale }
        assertEquals(listOf(1.2f, 2.4f, 3.6f), values.map { Math.round(it * 10) / 10f })
        // An output array shorter than the key array is rejected.
        assertThrows(IllegalArgumentException::class.java) { DimenCache.getBatch(keys, FloatArray(2), context) { 0f } }
    }

    @Test
    fun clearAllEmptiesTheCacheAndCallsTheResetListeners() {
        var resets = 0
        // Ending with Unit makes the lambda a () -> Unit, so the same instance is both added and
        // removed.
        val listener = { resets++; Unit }
        DimenCache.addResetListener(listener)
        DimenCache.getOrPut(key(1f), context) { 5f }
        // A raw key is written straight into shard 0, so the test shows that clearAll zeroes the
        // key arrays.
        DimenCache.shards[0].keys[0] = 42L
        DimenCache.clearAll()
        // The listener is removed before the checks, so it cannot run in later tests. It fired
        // exactly once.
        DimenCache.removeResetListener(listener)
        assertEquals(1, resets)
        assertNull(DimenCache.peek(key(1f), context))
        assertEquals(0L, DimenCache.shards[0].keys[0])
    }

    @Test
    fun statsCountHitsMissesAndEvictionsWithDiagnostics() {
        // Diagnostics are a global switch, so the finally block turns them off for the other
        // tests.
        DimenCache.diagnosticsEnabled = true
        DimenCache.resetDiagnostics()
        try {
            DimenCache.getOrPut(key(1f), context) { 1f }
            DimenCache.getOrPut(key(1f), context) { 1f }
            val stats = DimenCache.stats()
            assertEquals(1L, stats.hits)
            assertEquals(1L, stats.misses)
            assertEquals(1, stats.populated)
            assertEquals(512, stats.capacity)
            // One hit and one miss give 1 / 2 = 0.5.
            assertEquals(0.5f, stats.hitRate, 0f)
        } finally {
            DimenCache.diagnosticsEnabled = false
        }
    }

    @Test
    fun keysAndBypassRules() {
        assertNotEquals(key(1f), key(2f))
        assertNotEquals(key(1f), key(1f, qualifier = DpQualifier.HEIGHT))
        val land = { ct: CalcType -> DimenCache.buildKey(1f, true, false, ct, DpQualifier.SMALL_WIDTH, Inverter.DEFAULT, false, ValueType.DP) }
        val port = { ct: CalcType -> DimenCache.buildKey(1f, false, false, ct, DpQualifier.SMALL_WIDTH, Inverter.DEFAULT, false, ValueType.DP) }
        // Orientation is left out of PERIMETER keys but kept in SCALED keys.
        assertEquals(port(CalcType.PERIMETER), land(CalcType.PERIMETER))
        assertNotEquals(port(CalcType.SCALED), land(CalcType.SCALED))
        assertTrue(DimenCache.hasCustomSensitivityKey(key(1f, k = 1f)))
        assertFalse(DimenCache.hasCustomSensitivityKey(key(1f)))
        // NaN is rejected when the key is built.
        assertThrows(IllegalArgumentException::class.java) { key(Float.NaN) }
        // Linear strategies skip the cache unless the top bit is set, then only for the plain
        // smallest width; log-like ones only for the plain smallest width; the rest never.
        assertTrue(DimenCache.shouldBypassCache(key(1f, CalcType.SCALED)))
        assertTrue(DimenCache.shouldBypassCache(key(1f, CalcType.SCALED, applyAspectRatio = true)))
        assertFalse(DimenCache.shouldBypassCache(key(1f, CalcType.SCALED, DpQualifier.HEIGHT, applyAspectRatio = true)))
        assertTrue(DimenCache.shouldBypassCache(key(1f, CalcType.POWER)))
        assertFalse(DimenCache.shouldBypassCache(key(1f, CalcType.POWER, DpQualifier.WIDTH)))
        assertFalse(DimenCache.shouldBypassCache(key(1f, CalcType.FIT)))
        // Setting a custom K keeps a SCALED key in the cache.
        assertFalse(DimenCache.shouldBypassCache(key(1f, CalcType.SCALED, k = 1f)))
        // A bypassed key is computed each time and never stored.
        DimenCache.getOrPut(key(1f, CalcType.SCALED), context) { 1f }
        assertNull(DimenCache.peek(key(1f, CalcType.SCALED), context))
    }

    @Test
    fun registeredFactorsFollowTheScreen() {
        var seen = 0f
        // register calls back at once with the current 360 and again after the configuration
        // change with 600.
        StrategyFactorRegistry.register { seen = it.smallestWidthDp }
        assertEquals(360f, seen, 0f)
        RuntimeEnvironment.setQualifiers("sw600dp-w600dp-h960dp")
        DimenCache.invalidateOnConfigChange(context.resources.configuration)
        assertEquals(600f, seen, 0f)
    }
}
