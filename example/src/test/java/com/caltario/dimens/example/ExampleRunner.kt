package com.caltario.dimens.example

import com.caltario.dimens.dynamic.testing.composeOn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Hosts the example on a phone and on a tablet and prints each size. */
@RunWith(RobolectricTestRunner::class)
class ExampleRunner {
    @Test
    fun printSizes() {
        for ((screen, qualifiers) in listOf("phone" to "w360dp-h640dp", "tablet" to "sw600dp-w600dp-h960dp")) {
            RuntimeEnvironment.setQualifiers(qualifiers)
            startDimens(RuntimeEnvironment.getApplication())
            println("== $screen ($qualifiers)")
            composeOn { exampleSizes() }.forEach { (name, value) -> println("$name = $value") }
        }
    }
}
