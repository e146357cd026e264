package com.caltario.dimens.dynamic.compose

import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.testing.composeOn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScaledDpTest {
    @Test
    fun builderDoublesFrom300To600() {
        val phone = composeOn("w300dp-h533dp") { DimenScaled(16.dp).sdp }
        val tablet = composeOn("sw600dp-w600dp-h960dp") { DimenScaled(16.dp).sdp }
        assertEquals(16f, phone, 0.01f)
        assertEquals(32f, tablet, 0.01f)
    }
}
