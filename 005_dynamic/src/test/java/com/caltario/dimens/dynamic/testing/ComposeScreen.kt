/*
 * Runs a composable block once, away from any UI, and returns its value. It applies optional
 * Robolectric qualifiers and copies the resulting configuration. It provides that copy, the
 * application context and a density from that context as composition locals, then composes into an
 * applier that ignores nodes. The composition is always disposed before the result is returned,
 * and an exception thrown by the block reaches the caller.
 */
package com.caltario.dimens.dynamic.testing

import android.content.res.Configuration
import androidx.compose.runtime.AbstractApplier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composition
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Recomposer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.Dispatchers
import org.robolectric.RuntimeEnvironment

/**
 * The blocks only read values and emit no nodes, so every node operation does nothing.
 */
private object NoOpApplier : AbstractApplier<Unit>(Unit) {
    override fun insertTopDown(index: Int, instance: Unit) {}
    override fun insertBottomUp(index: Int, instance: Unit) {}
    override fun remove(index: Int, count: Int) {}
    override fun move(from: Int, to: Int, count: Int) {}
    override fun onClear() {}
}

/**
 * Composes [block] once under the screen that the Robolectric [qualifiers] describe (such as
 * `w360dp-h640dp` or `sw600dp-w600dp-h960dp-land`; null keeps the current one), with
 * LocalConfiguration, LocalContext and LocalDensity provided, and returns what it returned.
 */
fun <T> composeOn(qualifiers: String? = null, block: @Composable () -> T): T {
    if (qualifiers != null) RuntimeEnvironment.setQualifiers(qualifiers)
    val context = RuntimeEnvironment.getApplication()
    // Copying the configuration keeps later setQualifiers calls from changing what this
    // composition sees.
    val configuration = Configuration(context.resources.configuration)
    // Wrapping the value in Result lets a null T be told apart from a block that never ran.
    var result: Result<T>? = null
    val composition = Composition(NoOpApplier, Recomposer(Dispatchers.Unconfined))
    try {
        composition.setContent {
            CompositionLocalProvider(
                LocalConfiguration provides configuration,
                LocalContext provides context,
                LocalDensity provides Density(context)
            ) {
                result = Result.success(block())
            }
        }
    } finally {
        // Disposing in finally releases the composition even when composing throws.
        composition.dispose()
    }
    // This fails with an IllegalStateException if the content was never composed.
    return checkNotNull(result) { "the block was not composed" }.getOrThrow()
}
