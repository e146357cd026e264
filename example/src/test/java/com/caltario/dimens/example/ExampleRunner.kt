package com.caltario.dimens.example

import com.caltario.dimens.dynamic.testing.composeOn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Hosts the example on a phone, moves it to a tablet as a configuration change, and prints each size. */
@RunWith(RobolectricTestRunner::class)
class ExampleRunner {
    @Test
    fun printSizes() {
        val app = RuntimeEnvironment.getApplication()
        RuntimeEnvironment.setQualifiers("w360dp-h640dp")
        startDimens(app)
        printOn("phone (w360dp-h640dp)")
        RuntimeEnvironment.setQualifiers("sw600dp-w600dp-h960dp")
        onScreenChanged(app.resources.configuration)
        printOn("tablet (sw600dp-w600dp-h960dp)")
    }

    private fun printOn(screen: String) {
        println("== $screen")
        composeOn { exampleSizes() }.forEach { (name, value) -> println("$name = $value") }
    }
}
