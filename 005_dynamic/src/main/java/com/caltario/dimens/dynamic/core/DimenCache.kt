package com.caltario.dimens.dynamic.core

import android.content.Context
import android.content.res.Configuration
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReferenceArray
import java.util.concurrent.atomic.LongAdder

/**
 * Process-wide cache for scaled dimension values.
 *
 * - Entries live in fixed-size AtomicReferenceArray partitions, one per metrics snapshot.
 * - A ThreadLocal metrics scope selects which snapshot a lookup uses.
 * - Reads are lock-free; only partition creation is synchronized.
 * - Each thread may read a different metric snapshot for the same key.
 */
@Suppress("NOTHING_TO_INLINE", "UNCHECKED_CAST")
object DimenCache {

    private val resetListeners = CopyOnWriteArrayList<() -> Unit>()

    /**
     * Register a listener to be called when the cache is cleared.
     */
    @JvmStatic
    fun addResetListener(listener: () -> Unit) {
        resetListeners.add(listener)
    }

    @JvmStatic
    fun removeResetListener(listener: () -> Unit) {
        resetListeners.remove(listener)
    }

    @JvmStatic
    fun getCachedUiModeType(context: Context): UiModeType {
        val cfg = context.resources.configuration
        // Combines uiMode, smallest width and both screen dimensions. A change in any of them
        // normally gives a new fingerprint and forces UiModeType to be recomputed for this
        // context.
        val fingerprint = cfg.uiMode
            .let { (it * 31 + cfg.smallestScreenWidthDp) }
            .let { (it * 31 + minOf(cfg.screenWidthDp, cfg.screenHeightDp) * 31) }
            .let { maxOf(cfg.screenWidthDp, cfg.screenHeightDp) + it }

        synchronized(uiModeByContext) {
            val cached = uiModeByContext[context]
            if (cached == null || cached.fingerprint != fingerprint) {
                val newValue = UiModeType.fromConfiguration(context, null)
                uiModeByContext[context] = UiModeCacheEntry(fingerprint, newValue)
                // The shared cachedUiMode always reflects the most recently recomputed context,
                // whichever one that was.
                cachedUiMode = newValue
                cachedUiModeConfigHash = fingerprint
                return newValue
            }
            return cached.value
        }
    }
    /** No-op. */
    @Suppress("EmptyFunctionBlock")
    @JvmStatic
    fun shutdown() { }

    enum class ValueType {
        DP,
        PX,
        SP_WITH_SCALE,
        SP_NO_SCALE,
        SP_PX_WITH_SCALE,
        SP_PX_NO_SCALE
    }

    /** Calculation types used to partition the 64-bit cache keys. */
    enum class CalcType {
        AUTO, DIAGONAL, FILL, FIT, FLUID, INTERPOLATED,
        LOGARITHMIC, PERCENT, PERIMETER, POWER, RESIZE,
        SCALED, UNITIES, ASPECT_RATIO, DENSITY
    }

    data class CacheEntry(
        val key: Long,
        val valueBits: Int
    )

    class SnapshotCache(size: Int) {
        val entries = AtomicReferenceArray<CacheEntry>(size)
    }

    /**
     * Configuration snapshot for detecting configuration changes.
     */
    data class ConfigSnapshot(
        val screenWidthDp: Int,
        val screenHeightDp: Int,
        val smallestScreenWidthDp: Int,
        val densityDpi: Int,
        val fontScale: Float,
        val orientation: Int,
        val uiMode: Int
    ) {
        companion object {
            fun from(c: Configuration) = ConfigSnapshot(
                c.screenWidthDp,
                c.screenHeightDp,
                c.smallestScreenWidthDp,
                c.densityDpi,
                c.fontScale,
                c.orientation,
                c.uiMode
            )
        }
    }

    internal val isInitializing = AtomicBoolean(false)
    @Volatile var isInitializedFast = false
    val isInitialized = AtomicBoolean(false)
    
    /** CalcType ordinals, read by [shouldBypassCache]. */
    @JvmField val CT_PERCENT = CalcType.PERCENT.ordinal
    @JvmField val CT_SCALED = CalcType.SCALED.ordinal
    @JvmField val CT_DENSITY = CalcType.DENSITY.ordinal
    @JvmField val CT_ASPECT_RATIO = CalcType.ASPECT_RATIO.ordinal
    @JvmField val CT_DIAGONAL = CalcType.DIAGONAL.ordinal
    @JvmField val CT_INTERPOLATED = CalcType.INTERPOLATED.ordinal
    @JvmField val CT_PERIMETER = CalcType.PERIMETER.ordinal
    @JvmField val CT_POWER = CalcType.POWER.ordinal
    @JvmField val CT_LOGARITHMIC = CalcType.LOGARITHMIC.ordinal

    // =====================================================================
    // Scope-Aware Active Metrics
    //
    // SCOPE RESOLUTION ORDER (from most to least specific):
    //   1. metricsScope ThreadLocal  — set by withMetrics() for the duration of a block.
    //   2. fastWindow — last context resolved by metricsFor() paired with its metrics,
    //      backed by the per-context metricsByWindowContext map.
    //   3. fallbackMetrics            — last resort; updated by init() and
    //      invalidateOnConfigChange().
    // =====================================================================

    /**
     * Thread-local active screen metrics.
     * Set via [withMetrics]; falls back to [fallbackMetrics] if not set.
     */
    val metricsScope = ThreadLocal<DimenMetrics>()

    /**
     * Current active metrics.
     * Returns thread-local metric snapshot if set, otherwise fallback.
     */
    val currentMetrics: DimenMetrics
        @JvmStatic get() = metricsScope.get() ?: fallbackMetrics

    @Volatile
    private var lastConfiguration: ConfigSnapshot? = null

    /**
     * Last UiModeType resolved by [getCachedUiModeType].
     */
    @JvmField
    @Volatile
    var cachedUiMode: UiModeType = UiModeType.UNDEFINED

    /** Fingerprint of the configuration fields that produced [cachedUiMode]. */
    @Volatile
    private var cachedUiModeConfigHash = 0

    /**
     * Per-context UiModeType cache, invalidated when the configuration fingerprint changes.
     * Weak keys keep short-lived contexts from leaking.
     */
    private val uiModeByContext = Collections.synchronizedMap(WeakHashMap<Context, UiModeCacheEntry>())
    data class UiModeCacheEntry(val fingerprint: Int, val value: UiModeType)

    /**
     * Padded cache for active screen factors.
     * Accessed concurrently without synchronization.
     */
    class ScreenFactors {
        @JvmField @Volatile var normalizedAr: Float = 1.0f
        @JvmField @Volatile var logNormalizedAr: Float = 0.0f
        @JvmField @Volatile var smallestWidthDp: Int = 0
        @JvmField @Volatile var density: Float = 1.0f
        @JvmField @Volatile var scale: Float = 1.0f
        @JvmField @Volatile var arMultiplier: Float = 1.0f
        @JvmField @Volatile var aspectRatioMul: Float = 1.0f

        // Padding fields.
        @JvmField var _p0 = 0L; @JvmField var _p1 = 0L; @JvmField var _p2 = 0L; @JvmField var _p3 = 0L
        @JvmField var _p4 = 0L; @JvmField var _p5 = 0L; @JvmField var _p6 = 0L; @JvmField var _p7 = 0L
    }

    @PublishedApi
    @JvmField
    internal val factors = ScreenFactors()

    /**
     * Fallback metrics (Application-scoped, device default).
     * Updated by [init] and [invalidateOnConfigChange].
     */
    @Volatile
    @PublishedApi
    internal var fallbackMetrics: DimenMetrics = DimenMetrics.DEFAULT

    /**
     * Caps the cache at 4 partitions of 512 entries, so at most 2048 entries exist at a time.
     */
    private const val MAX_SNAPSHOT_CACHES = 4
    private const val SNAPSHOT_CACHE_SIZE = 512
    /**
     * The mask only works while SNAPSHOT_CACHE_SIZE is a power of two. 512 - 1 = 511 keeps the low
     * 9 bits.
     */
    private const val SNAPSHOT_CACHE_MASK = SNAPSHOT_CACHE_SIZE - 1
    private val snapshotCaches = ConcurrentHashMap<DimenMetrics, SnapshotCache>()

    /** A direct-mapped table of raw float bits by key; key 0 marks an empty slot. */
    class Shard {
        val keys = LongArray(SNAPSHOT_CACHE_SIZE)
        val values = IntArray(SNAPSHOT_CACHE_SIZE)

        fun clear() = synchronized(this) {
            keys.fill(0L)
            values.fill(0)
        }
    }

    /** Four shards of 512 slots, for strategies that keep their values by hashed key. */
    @JvmField
    val shards = Array(MAX_SNAPSHOT_CACHES) { Shard() }
    private val snapshotCacheLock = Any()

    /**
     * Last window context and its metrics, held in one immutable pair so a lock-free reader
     * never matches one window's context with another window's metrics.
     */
    @Volatile
    @PublishedApi
    internal var fastWindow: Pair<Context, DimenMetrics>? = null

    /**
     * Weak keys let window contexts be collected without an explicit removal.
     */
    private val metricsByWindowContext = Collections.synchronizedMap(WeakHashMap<Context, DimenMetrics>())

    /**
     * Multi-window flag of the last queried context, so [metricsFor] doesn't re-query
     * [DimenCalculationPlumbing.isInMultiWindowMode] for the same context.
     */
    @Volatile
    private var fastMwContext: Context? = null

    @Volatile
    private var fastMwMode: Boolean = false

    /**
     * Last-resolved cache partition and the metrics instance it belongs to; lets [resolve]
     * skip the [snapshotCaches] lookup while the same metrics instance is in use. Both are held
     * in one immutable pair, so a lock-free reader never matches one thread's metrics with
     * another thread's partition.
     */
    @Volatile
    var fastPartition: Pair<DimenMetrics, SnapshotCache>? = null

    const val INV_BASE_RATIO = 1.0f / 300f
    const val ADJUSTMENT_SCALE = INV_BASE_RATIO

    /** 
     * Current active multiplier (landscape-normalized by default).
     */
    val currentNormalizedAr: Float get() = currentMetrics.normalizedAspectRatio
    val currentLogNormalizedAr: Float get() = currentMetrics.logNormalizedAspectRatio
    val currentSmallestWidthDp: Int get() = currentMetrics.smallestWidthDp.toInt()
    val currentDensity: Float get() = currentMetrics.density
    val currentScale: Float get() = currentMetrics.scale
    val currentArMultiplier: Float get() = currentMetrics.defaultScaledAspectRatioMultiplier
    val currentAspectRatioMul: Float get() = currentMetrics.defaultAspectRatioMultiplier
    const val SENSITIVITY_DEFAULT = 1.0f / 375

    /* =================================================================
       Validation Strategy
       ───────────────────────────────────────────────────────────────────
       metricsCoherentFor() re-validates the fast window metrics on every
       16th call and trusts them otherwise.
       ================================================================= */
    @Volatile
    @PublishedApi
    internal var validationTick = 0

    private fun mwModeFor(context: Context): Boolean {
        // The flag is queried only when the context changes. Repeated calls with the same context
        // reuse the stored value.
        if (fastMwContext === context) return fastMwMode
        val inMultiWindowMode = DimenCalculationPlumbing.isInMultiWindowMode(context)
        fastMwContext = context
        fastMwMode = inMultiWindowMode
        return inMultiWindowMode
    }

    /** True when [metrics] still describes [configuration] and the multi-window state. */
    private fun fastMatch(metrics: DimenMetrics, configuration: Configuration, isMultiWindow: Boolean): Boolean =
        metrics.screenWidthDp == configuration.screenWidthDp &&
            metrics.screenHeightDp == configuration.screenHeightDp &&
            metrics.smallestScreenWidthDp == configuration.smallestScreenWidthDp &&
            metrics.densityDpi == configuration.densityDpi &&
            metrics.fontScaleBits == configuration.fontScale.toRawBits() &&
            metrics.orientation == configuration.orientation &&
            metrics.uiMode == configuration.uiMode &&
            metrics.isInMultiWindowMode == isMultiWindow

    /**
     * Fetches metrics for the given context, optimized for fast-path typical usage.
     */
    fun metricsFor(context: Context?): DimenMetrics {
        if (context == null) return fallbackMetrics

        // The identity check on the last context avoids a synchronized map lookup in the common
        // case of repeated calls from one window.
        fastWindow?.let { (cachedContext, cachedMetrics) ->
            if (cachedContext === context) {
                val cfg = context.resources.configuration
                if (fastMatch(cachedMetrics, cfg, mwModeFor(context))) return cachedMetrics
            }
        }

        val configMetrics = metricsByWindowContext[context]

        if (configMetrics != null) {
            val cfg = context.resources.configuration
            if (fastMatch(configMetrics, cfg, mwModeFor(context))) {
                fastWindow = context to configMetrics
                return configMetrics
            }
        }

        val cfg = context.resources.configuration
        val newMetrics = DimenMetrics.from(cfg, DimenCalculationPlumbing.isInMultiWindowMode(context))
        metricsByWindowContext[context] = newMetrics
        fastWindow = context to newMetrics
        return newMetrics
    }

    /**
     * Retrieves (or allocates) the Snap Cache corresponding to the given metric snapshot.
     * When [MAX_SNAPSHOT_CACHES] partitions exist, another partition is evicted first.
     */
    fun cacheFor(metrics: DimenMetrics): SnapshotCache {
        val existing = snapshotCaches[metrics]
        if (existing != null) {
            return existing
        }
        // The second lookup inside the lock stops two threads that both missed from each creating
        // a partition for the same metrics.
        synchronized(snapshotCacheLock) {
            snapshotCaches[metrics]?.let { return it }
            // The eviction victim is the first key in the map's iteration order, not the least
            // recently used partition.
            if (snapshotCaches.size >= MAX_SNAPSHOT_CACHES) {
                val evictKey = snapshotCaches.keys.firstOrNull { it !== metrics }
                if (evictKey != null) {
                    snapshotCaches.remove(evictKey)
                }
            }
            val newCache = SnapshotCache(SNAPSHOT_CACHE_SIZE)
            snapshotCaches[metrics] = newCache
            return newCache
        }
    }

    /**
     * Spreads the 64-bit key into a cache slot index.
     */
    fun slotFor(key: Long): Int {
        // The base value sits at bits 31 and up, so the high half is folded into the low half
        // before masking. Otherwise most keys would share a slot. For example, key 0x1_0000_0001
        // folds to 0 and lands in slot 0.
        val h = (key xor (key ushr 32)).toInt()
        return (h xor (h ushr 16)) and SNAPSHOT_CACHE_MASK
    }

    /* =================================================================
       Metrics Scoping
       ================================================================= */

    /**
     * Sets the active metrics scope for the duration of [block].
     */
    inline fun <T> withMetrics(metrics: DimenMetrics, block: () -> T): T {
        val previous = metricsScope.get()
        // Re-entering with the same instance skips the set and restore. Otherwise the previous
        // scope, or none, is restored even if [block] throws.
        if (previous === metrics) return block()
        metricsScope.set(metrics)
        try {
            return block()
        } finally {
            metricsScope.set(previous)
        }
    }

    /**
     * Pins [metrics] for the duration of [block] when they differ from the enclosing scope.
     */
    internal inline fun <T> withCompositionMetrics(metrics: DimenMetrics?, block: () -> T): T {
        // A null [metrics] leaves the enclosing scope untouched.
        metrics ?: return block()
        val previous = metricsScope.get()
        if (previous === metrics) return block()
        metricsScope.set(metrics)
        try {
            return block()
        } finally {
            metricsScope.set(previous)
        }
    }

    /**
     * Packs scaling parameters into a single 64-bit Long.
     *
     * Format (bits):
     *  63:     applyAspectRatio (1)
     *  62-31:  baseValue bits (32)
     *  30-27:  calcType ordinal (4)
     *  26-24:  valueType ordinal (3)
     *  23-8:   customSensitivityK bits (16) — 16 MSBs of K's float bits; 0xFFFF = no custom K
     *  7-6:    qualifier ordinal (2)
     *  5-2:    inverter ordinal (4)
     *  1:      isLandscape (1), always 0 for DIAGONAL, PERIMETER and DENSITY
     *  0:      ignoreMultiWindows (1)
     */
    @JvmStatic
    inline fun buildKey(
        baseValue: Float,
        isLandscape: Boolean,
        ignoreMultiWindows: Boolean,
        calcType: CalcType,
        qualifier: DpQualifier,
        inverter: Inverter,
        applyAspectRatio: Boolean,
        valueType: ValueType,
        customSensitivityK: Float? = null
    ): Long {
        require(baseValue.isFinite()) { "baseValue must be finite" }
        if (customSensitivityK != null) require(customSensitivityK.isFinite()) { "customSensitivityK must be finite" }

        val arBit = if (applyAspectRatio) 1L else 0L
        val baseBits = baseValue.toRawBits().toLong() and 0xFFFFFFFFL
        val typeBits = calcType.ordinal.toLong() and 0xFL
        val valBits = valueType.ordinal.toLong() and 0x7L
        // Finite floats never have all of their top 16 bits set, so 0xFFFF cannot come from a real
        // K and is free to mean "no custom K". For K = 1.0f the raw bits are 0x3F800000 and the
        // stored field is 0x3F80.
        val kBits: Long = if (customSensitivityK != null) {
            (customSensitivityK.toRawBits().ushr(16)).toLong() and 0xFFFFL
        } else {
            0xFFFFL
        }
        val qualBits = qualifier.ordinal.toLong() and 0x3L
        val invBits = inverter.ordinal.toLong() and 0xFL
        // DIAGONAL, PERIMETER and DENSITY keys get the same landscape bit in both orientations, so
        // portrait and landscape lookups share one entry.
        val landscapeBit: Long = if (
            calcType != CalcType.DIAGONAL &&
            calcType != CalcType.PERIMETER &&
            calcType != CalcType.DENSITY &&
            isLandscape
        ) 1L else 0L
        val ignoreMwBit = if (ignoreMultiWindows) 1L else 0L

        return (arBit shl 63) or
               (baseBits shl 31) or
               (typeBits shl 27) or
               (valBits shl 24) or
               (kBits shl 8) or
               (qualBits shl 6) or
               (invBits shl 2) or
               (landscapeBit shl 1) or
               ignoreMwBit
    }

    /** Convenience overload accepting an already-rounded Int base value. */
    @JvmStatic
    inline fun buildKey(
        baseValue: Int,
        isLandscape: Boolean,
        ignoreMultiWindows: Boolean,
        calcType: CalcType,
        qualifier: DpQualifier,
        inverter: Inverter,
        applyAspectRatio: Boolean,
        valueType: ValueType,
        customSensitivityK: Float? = null
    ): Long = buildKey(
        baseValue.toFloat(),
        isLandscape, ignoreMultiWindows,
        calcType, qualifier,
        inverter, applyAspectRatio, valueType,
        customSensitivityK
    )

    @JvmStatic
    fun init(context: Context) {
        // A concurrent second call returns at once without waiting for the first to finish. Once
        // the first completes, the flag clears and a later call runs init again.
        if (isInitializing.getAndSet(true)) return

        try {
            val cfg = context.resources.configuration
            updateFactors(cfg)
            lastConfiguration = ConfigSnapshot.from(cfg)

            isInitializedFast = true
            isInitialized.set(true)
        } finally {
            isInitializing.set(false)
        }
    }

    /** No-op. */
    @Suppress("EmptyFunctionBlock")
    @JvmStatic
    fun saveToPersistence(context: Context) { }

    /**
     * Get or compute a cached value, using the scoped metrics or, when no scope is active,
     * the metrics of [context].
     */
    @PublishedApi
    @JvmStatic
    internal inline fun getOrPutInternal(key: Long, context: Context?, crossinline compute: () -> Float): Float {
        // The scope takes priority over [context] here. The context-taking getOrPut overload does
        // the opposite.
        val metrics = metricsScope.get() ?: metricsFor(context)
        return getOrPut(key, metrics) { compute() }
    }

    /**
     * Returns `true` when the value for [key] is computed without going through the cache.
     */
    @JvmStatic
    inline fun shouldBypassCache(key: Long): Boolean {
        // Calc type sits in bits 30-27; the masks here follow the layout written by buildKey.
        val ctOrdinal = ((key ushr 27) and 0xFL).toInt()
        val ignoreMultiWindows = (key ushr 63) == 1L
        if (hasCustomSensitivityKey(key)) return false
        // Linear-like types skip the cache unless the top bit is set. With the top bit set, they
        // skip it only for SMALL_WIDTH with the default inverter. Log-like types skip it only for
        // SMALL_WIDTH with the default inverter. All other calc types are always cached.
        val isLinearLike = ctOrdinal == CT_PERCENT ||
                           ctOrdinal == CT_SCALED ||
                           ctOrdinal == CT_DENSITY ||
                           ctOrdinal == CT_DIAGONAL ||
                           ctOrdinal == CT_INTERPOLATED ||
                           ctOrdinal == CT_PERIMETER
        val isLogLike = ctOrdinal == CT_POWER ||
                        ctOrdinal == CT_LOGARITHMIC

        if (isLinearLike || isLogLike) {
            val qualOrdinal = ((key ushr 6) and 0x3L).toInt()
            val invOrdinal = ((key ushr 2) and 0xFL).toInt()
            val isSmallestWidth = qualOrdinal == DpQualifier.SMALL_WIDTH.ordinal
            val isInverterDefault = invOrdinal == Inverter.DEFAULT.ordinal

            if (isLinearLike) {
                if (ignoreMultiWindows) return isSmallestWidth && isInverterDefault
                return true
            }

            return isSmallestWidth && isInverterDefault
        }
        return false
    }

    /**
     * Public compute-or-cached entry point for standalone dimension APIs.
     */
    inline fun getOrPut(key: Long, context: Context? = null, compute: () -> Float): Float {
        // A non-null context takes priority over any active scope.
        val metrics = if (context != null) metricsFor(context) else metricsScope.get() ?: fallbackMetrics
        return getOrPut(key, metrics, compute)
    }

    /** Compute-or-cached lookup pinned to [metrics]. */
    inline fun getOrPut(key: Long, metrics: DimenMetrics, compute: () -> Float): Float =
        resolve(key, metrics, compute)

    @JvmStatic
    inline fun getOrPut(key: Long, configuration: Configuration, context: Context? = null, compute: () -> Float): Float {
        // Builds a new metrics instance on every call, so the identity check on
        // fastPartition's metrics fails and cacheFor looks the partition up in the map each time.
        val isMultiWindow = DimenCalculationPlumbing.isInMultiWindowMode(context)
        val metrics = DimenMetrics.from(configuration, isMultiWindow)
        return getOrPut(key, metrics, compute)
    }

    @JvmStatic
    inline fun getOrPut(key: Long, compute: () -> Float): Float {
        val metrics = metricsScope.get() ?: fallbackMetrics
        return getOrPut(key, metrics, compute)
    }

    /** Non-computing lookup; returns `null` on miss. */
    @JvmStatic
    fun peek(key: Long): Float? = peek(key, fallbackMetrics)

    @JvmStatic
    fun peek(key: Long, context: Context): Float? =
        peek(key, metricsFor(context))

    @JvmStatic
    fun peek(key: Long, metrics: DimenMetrics): Float? {
        if (!isEnabled) return null
        // Never computes or allocates. Returns null when caching is off, when no partition exists
        // for [metrics], or when the slot holds another key. Diagnostics counters are not touched.
        val cache = snapshotCaches[metrics]
        val entry = cache?.entries?.get(slotFor(key))
        return if (entry != null && entry.key == key) Float.fromBits(entry.valueBits) else null
    }

    /** Resolves [keys] in a single call, writing results into a fresh [FloatArray]. */
    @JvmStatic
    inline fun getBatch(
        keys: LongArray,
        context: Context? = null,
        compute: (Int) -> Float
    ): FloatArray = getBatch(keys, FloatArray(keys.size), context, compute)

    /** Resolves [keys] into [destination] — allocation-free after warmup. */
    @JvmStatic
    inline fun getBatch(
        keys: LongArray,
        destination: FloatArray,
        context: Context? = null,
        compute: (Int) -> Float
    ): FloatArray {
        // Slots of [destination] past keys.size are left untouched.
        require(destination.size >= keys.size) {
            "destination must hold at least ${keys.size} values (got ${destination.size})"
        }
        // Metrics are resolved once, so every key in the batch uses the same snapshot even if the
        // configuration changes during the loop.
        val metrics = metricsScope.get() ?: metricsFor(context)
        for (i in keys.indices) {
            destination[i] = getOrPut(keys[i], metrics) { compute(i) }
        }
        return destination
    }

    @JvmStatic
    fun getOrPutAspectRatio(normalizedAr: Float, context: Context? = null): Float =
        kotlin.math.ln(normalizedAr.also {
            // Computes ln on every call without a cache lookup. For example, normalizedAr 1.0
            // gives 0.
            require(it.isFinite() && it > 0f) { "normalizedAr must be a positive, finite value" }
        }.toDouble()).toFloat()

    /* =================================================================
       Bridge APIs
       ================================================================= */

    @JvmStatic
    fun invalidateOnConfigChange(configuration: Configuration) {
        lastConfiguration = ConfigSnapshot.from(configuration)
        shards.forEach { it.clear() }
        updateFactors(configuration)
    }

    private fun updateFactors(config: Configuration) {
        // fallbackMetrics is replaced before the factor fields, and each field is written
        // separately, so a reader can briefly see old and new factors mixed.
        fallbackMetrics = DimenMetrics.from(config)
        val shared = sharedMetricsFrom(config)
        factors.scale = shared.scale
        factors.normalizedAr = shared.normalizedAr
        factors.logNormalizedAr = shared.logNormalizedAr
        factors.arMultiplier = shared.arMultiplier
        factors.density = shared.density
        factors.aspectRatioMul = shared.aspectRatioMul
        factors.smallestWidthDp = shared.smallestWidthDp.toInt()
        StrategyFactorRegistry.dispatch(fallbackMetrics)
    }

    @JvmStatic
    fun clear(context: Context? = null) {
        clearAll(context)
    }

    @JvmStatic
    @JvmOverloads
    fun clearAll(context: Context? = null) {
        // The fast partition pointers are dropped along with the map, so resolve cannot keep
        // writing into a cleared partition.
        snapshotCaches.clear()
        shards.forEach { it.clear() }
        fastPartition = null
        
        // Listeners run synchronously on the clearing thread in registration order. The
        // copy-on-write list lets a listener add or remove listeners without breaking this
        // iteration.
        resetListeners.forEach { it() }
    }

    @JvmStatic
    internal fun clearFontScaleDependentEntries() {
        snapshotCaches.clear()
        resetListeners.forEach { it() }
    }

    /**
     * Immutable snapshot of cache diagnostics for monitoring and profiling.
     */
    data class CacheStats(
        val capacity: Int,
        val populated: Int,
        val fillRatio: Float,
        val hits: Long = 0,
        val misses: Long = 0,
        val evictions: Long = 0,
        val hitRate: Float = 0f
    ) {
        override fun toString(): String {
            val fill = (fillRatio * 100).toInt()
            val perfInfo = if (hits + misses > 0) ", hits=$hits misses=$misses evictions=$evictions hitRate=${(hitRate * 100).toInt()}%" else ""
            return "DimenCache: $populated/$capacity slots used (${fill}% fill)$perfInfo"
        }
    }

    /** When `false`, every [getOrPut] call recomputes without storing. */
    @JvmStatic
    @Volatile
    var isEnabled: Boolean = true

    @JvmStatic
    @Volatile
    var diagnosticsEnabled: Boolean = false

    @JvmField
    val hitCount = LongAdder()
    @JvmField
    val missCount = LongAdder()
    @JvmField
    val evictionCount = LongAdder()

    @JvmStatic
    fun stats(): CacheStats {
        var occupiedCount = 0
        snapshotCaches.values.forEach { cache ->
            for (i in 0 until SNAPSHOT_CACHE_SIZE) {
                // Scans every slot of every partition, so the cost grows with the partition count.
                if (cache.entries[i] != null) occupiedCount++
            }
        }
        // For example, 2 partitions give a capacity of 1024; 256 occupied slots give a fillRatio
        // of 0.25, shown as "25% fill".
        val totalSlots = snapshotCaches.size * SNAPSHOT_CACHE_SIZE
        val fillRatio = if (totalSlots > 0) occupiedCount.toFloat() / totalSlots.toFloat() else 0f

        val hits = hitCount.sum()
        val misses = missCount.sum()
        val totalLookups = hits + misses
        val evictions = evictionCount.sum()
        val hitRate = if (totalLookups > 0) hits.toFloat() / totalLookups.toFloat() else 0f

        return CacheStats(
            capacity = totalSlots,
            populated = occupiedCount,
            fillRatio = fillRatio,
            hits = hits,
            misses = misses,
            evictions = evictions,
            hitRate = hitRate
        )
    }

    /** Resets diagnostic counters. */
    @JvmStatic
    fun resetDiagnostics() {
        hitCount.reset()
        missCount.reset()
        evictionCount.reset()
    }

    internal fun loadFromByteArray(data: ByteArray) { }

    internal fun serializeToByteArray(): ByteArray = byteArrayOf(0, 0, 0, 0)

    @PublishedApi
    internal inline fun calculateRawScaling(baseValue: Float, applyAspectRatio: Boolean, customSensitivityK: Float?): Float {
        require(baseValue.isFinite()) { "baseValue must be finite" }
        return baseValue * currentMetrics.scaledMultiplier(applyAspectRatio, customSensitivityK)
    }

    @PublishedApi
    @Suppress("NOTHING_TO_INLINE", "DEPRECATION")
    internal inline fun resolveScaledFastPx(
        baseValue: Float,
        context: Context?,
        qualifier: DpQualifier,
        applyAspectRatio: Boolean
    ): Float {
        val m = metricsCoherentFor(context)
        val multiplier = fastScaledMultiplier(m, qualifier, applyAspectRatio)
        // For a base of 10 at width 600 and density 2.75, this returns 10 × 2.0 × 2.75 = 55 px.
        return baseValue * multiplier * m.density
    }

    @PublishedApi
    @Suppress("NOTHING_TO_INLINE", "DEPRECATION")
    internal inline fun resolveScaledFastDp(
        baseValue: Float,
        context: Context?,
        qualifier: DpQualifier,
        applyAspectRatio: Boolean
    ): Float {
        val m = metricsCoherentFor(context)
        return baseValue * fastScaledMultiplier(m, qualifier, applyAspectRatio)
    }

    /**
     * Metrics coherence check: if a metrics scope is active it is returned directly.
     * Otherwise the fast window metrics for [context] are trusted, except on every 16th
     * call ([validationTick]) where they are re-validated through [metricsFor].
     */
    @PublishedApi
    @Suppress("NOTHING_TO_INLINE", "DEPRECATION")
    internal inline fun metricsCoherentFor(context: Context?): DimenMetrics {
        // An active scope always wins, even over a context passed by the caller.
        metricsScope.get()?.let { return it }
        fastWindow?.let { (fastContext, fast) ->
            if (fastContext === context) {
                val tick = validationTick
                validationTick = tick + 1
                // Ticks 0, 16, 32 and so on fall through to metricsFor for a full check. The other
                // 15 of every 16 calls return the fast metrics unchecked.
                if (tick and 15 != 0) {
                    return fast
                }
            }
        }
        return metricsFor(context)
    }

    /**
     * Fast-path multiplier for [qualifier]: SMALL_WIDTH uses the scale (or the scaled AR
     * multiplier when [applyAspectRatio]), WIDTH and HEIGHT scale the screen dimension
     * by [INV_BASE_RATIO].
     */
    @PublishedApi
    @Suppress("NOTHING_TO_INLINE")
    internal inline fun fastScaledMultiplier(
        m: DimenMetrics,
        qualifier: DpQualifier,
        applyAspectRatio: Boolean
    ): Float = when (qualifier) {
        DpQualifier.SMALL_WIDTH -> if (applyAspectRatio) m.defaultScaledAspectRatioMultiplier else m.scale
        // With a 600 dp screen width the multiplier is 600 / 300 = 2.0.
        DpQualifier.WIDTH -> m.screenWidthDp * INV_BASE_RATIO
        DpQualifier.HEIGHT -> m.screenHeightDp * INV_BASE_RATIO
    }

    /* =================================================================
       Internal Get or Put
       ================================================================= */

    /**
     * Internal snapshot-pinned resolution.
     */
    @PublishedApi
    internal inline fun resolve(key: Long, metrics: DimenMetrics, compute: () -> Float): Float {
        // With caching off, or for a bypassed key, the value is still computed under [metrics] but
        // never stored.
        if (!isEnabled || hasCustomSensitivityKey(key) || shouldBypassCache(key)) {
            return withMetrics(metrics) { compute() }
        }

        val cache = fastPartition.let { cached ->
            if (cached != null && cached.first === metrics) {
                cached.second
            } else {
                val resolved = cacheFor(metrics)
                fastPartition = metrics to resolved
                resolved
            }
        }
        val slot = slotFor(key)
        val existing = cache.entries[slot]
        // Each slot holds one key. A different key that maps to the same slot is a miss, and
        // storing its result replaces the old entry, which is counted as an eviction.
        if (existing != null && existing.key == key) {
            // Hits, misses and evictions are counted only while diagnosticsEnabled is set;
            // otherwise stats reports zeros.
            if (diagnosticsEnabled) hitCount.increment()
            return Float.fromBits(existing.valueBits)
        }

        if (diagnosticsEnabled) missCount.increment()
        // The computation runs with the same metrics pinned as the cache partition, so
        // currentMetrics inside compute matches the snapshot the result is filed under.
        val result = withMetrics(metrics) { compute() }

        // NaN and infinite results go back to the caller without being stored.
        if (!result.isFinite()) return result
        if (diagnosticsEnabled && existing != null) evictionCount.increment()
        // CacheEntry holds the key and the value in one immutable object, so a lock-free reader
        // always sees a matching pair. Concurrent misses on the same slot may both compute, and
        // the later write replaces the earlier.
        cache.entries[slot] = CacheEntry(key, result.toRawBits())
        return result
    }

    inline fun hasCustomSensitivityKey(key: Long): Boolean {
        // Any K field other than 0xFFFF means a custom K was supplied. Such keys skip the cache in
        // resolve, so two K values that share their top 16 bits never collide on a stored entry.
        return ((key ushr 8) and 0xFFFFL).toInt() != 0xFFFF
    }

}
