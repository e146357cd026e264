package com.caltario.dimens.dynamic.compose.density

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Uses smallNumber with bigQualifier while the screen is in the bigPattern orientation,
// otherwise the receiver with the smallest-width qualifier.
@Composable
fun Int.dsdpRotate(
    smallNumber: Number,
    bigQualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    bigPattern: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    noOptimization: Boolean = false,
    testDensity: Float? = null,
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // A configuration that is neither landscape nor portrait, such as undefined or square, matches
    // no pattern and keeps the receiver. Orientation values other than these two never switch
    // either.
    val isSmallScreen = when (bigPattern) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // For example, 16.dsdpRotate(24) in landscape scales 24 with bigQualifier, and in portrait it
    // scales 16 with SMALL_WIDTH.
    val number = if (isSmallScreen) smallNumber.toFloat() else this.toFloat()
    val qualifier = if (isSmallScreen) bigQualifier else DpQualifier.SMALL_WIDTH
    // The key records the real landscape state, not bigPattern, along with the number and
    // qualifier chosen above, so each orientation keeps its own cache entry. The choice between
    // the two numbers is made here, so isRotate stays false.
    return rememberDensityDp(
        key = DimenCache.buildKey(
            number,
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted,
            DimenCache.CalcType.DENSITY,
            qualifier,
            Inverter.DEFAULT,
            noOptimization,
            DimenCache.ValueType.DP,
            testDensity,
        ),
        remeasureKey = layoutRememberStamp(config, context),
        context = context,
        number = number,
        config = config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        inverted = inverted,
        noOptimization = noOptimization,
        testDensity = testDensity,

        isRotate = false,
        fallbackNumber = 0.dp,
    )
}
/**
 * This is the pixel form of Int.dsdpRotate, with the same choice of number and qualifier.
 */
@Composable
fun Int.dsdpRotatePx(
    smallNumber: Number,
    bigQualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    bigPattern: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    noOptimization: Boolean = false,
    testDensity: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isSmallScreen = when (bigPattern) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val number = if (isSmallScreen) {
        smallNumber.toFloat()
    } else {
        this@dsdpRotatePx.toFloat()
    }

    val qualifier = if (isSmallScreen) bigQualifier else DpQualifier.SMALL_WIDTH

    // PX in the key keeps pixel entries apart from DP entries for the same number. The stamp also
    // takes density because the pixel result depends on it.
    return rememberDensityPxFromDp(
        key = DimenCache.buildKey(
            number,
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted,
            DimenCache.CalcType.DENSITY,
            qualifier,
            Inverter.DEFAULT,
            noOptimization,
            DimenCache.ValueType.PX,
            testDensity,
        ),
        remeasureKey = pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        dpNumber = number,
        config = config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        inverted = inverted,
        noOptimization = noOptimization,
        testDensity = testDensity,
        isRotate = false,
        fallbackPx = 0f
    )
}

@Composable
fun Dp.dsdpRotate(
    smallNumber: Number,
    bigQualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    bigPattern: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    noOptimization: Boolean = false,
    testDensity: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val isSmallScreen = when (bigPattern) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Unlike the Int overload, bigQualifier is used in both orientations and only the number
    // changes.
    val number = if (isSmallScreen) smallNumber.toFloat() else this.value
    return rememberDensityDp(
        key = DimenCache.buildKey(
            number,
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted,
            DimenCache.CalcType.DENSITY,
            bigQualifier,
            Inverter.DEFAULT,
            noOptimization,
            DimenCache.ValueType.DP,
            testDensity,
        ),
        remeasureKey = layoutRememberStamp(config, context),
        context = context,
        number = number,
        config = config,
        qualifier = bigQualifier,
        inverter = Inverter.DEFAULT,
        inverted = inverted,
        noOptimization = noOptimization,
        testDensity = testDensity,

        isRotate = false,
        fallbackNumber = 0.dp,
    )
}
/**
 * This is the pixel form of Dp.dsdpRotate, with bigQualifier used in both orientations.
 */
@Composable
fun Dp.dsdpRotatePx(
    smallNumber: Number,
    bigQualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    bigPattern: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    noOptimization: Boolean = false,
    testDensity: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isSmallScreen = when (bigPattern) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val number = if (isSmallScreen) {
        smallNumber.toFloat()
    } else {
        this@dsdpRotatePx.value
    }

    return rememberDensityPxFromDp(
        key = DimenCache.buildKey(
            number,
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted,
            DimenCache.CalcType.DENSITY,
            bigQualifier,
            Inverter.DEFAULT,
            noOptimization,
            DimenCache.ValueType.PX,
            testDensity,
        ),
        remeasureKey = pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        dpNumber = number,
        config = config,
        qualifier = bigQualifier,
        inverter = Inverter.DEFAULT,
        inverted = inverted,
        noOptimization = noOptimization,
        testDensity = testDensity,
        isRotate = false,
        fallbackPx = 0f
    )
}

// Scales smallNumber; the receiver is handed on as the plain fallback for the rotated orientation.
@Composable
fun Dp.dsdpRotatePlain(
    smallNumber: Number,
    bigQualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    bigPattern: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    noOptimization: Boolean = false,
    testDensity: Float? = null
): Dp {
    val config = LocalConfiguration.current
    val context = LocalContext.current

    val isSmallScreen = when (bigPattern) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The number never swaps here. The orientation match is passed on as isRotate instead.
    val number = smallNumber.toFloat()
    return rememberDensityDp(
            key = DimenCache.buildKey(
                number,
                config.orientation == Configuration.ORIENTATION_LANDSCAPE,
                inverted,
                DimenCache.CalcType.DENSITY,
                bigQualifier,
                Inverter.DEFAULT,
                noOptimization,
                DimenCache.ValueType.DP,
                testDensity,
            ),
            remeasureKey = layoutRememberStamp(config, context),
            context = context,
            number = number,
            config = config,
            qualifier = bigQualifier,
            inverter = Inverter.DEFAULT,
            inverted = inverted,
            noOptimization = noOptimization,
            testDensity = testDensity,

            isRotate = isSmallScreen,
            fallbackNumber = this,
        )
}
/**
 * This is the pixel form of the Number dsdpRotatePlain. The fallback is the receiver converted
 * with the current density, so 10.dp at density 2.5 gives 25f.
 */
@Composable
fun Dp.dsdpRotatePlainPx(
    smallNumber: Number,
    bigQualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    bigPattern: Orientation = Orientation.LANDSCAPE,
    inverted: Boolean = false,
    noOptimization: Boolean = false,
    testDensity: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isSmallScreen = when (bigPattern) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val number = smallNumber.toFloat()

    return rememberDensityPxFromDp(
        key = DimenCache.buildKey(
            number,
            config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            inverted,
            DimenCache.CalcType.DENSITY,
            bigQualifier,
            Inverter.DEFAULT,
            noOptimization,
            DimenCache.ValueType.PX,
            testDensity,
        ),
        remeasureKey = pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        dpNumber = number,
        config = config,
        qualifier = bigQualifier,
        inverter = Inverter.DEFAULT,
        inverted = inverted,
        noOptimization = noOptimization,
        testDensity = testDensity,
        isRotate = isSmallScreen,
        fallbackPx = with(density) { this@dsdpRotatePlainPx.toPx() }
    )
}

// Picks smallNumber in the bigPattern orientation, otherwise the receiver, without scaling.
@Composable
fun Dp.dsdpRotatePlain(
    smallNumber: Dp,
    bigPattern: Orientation = Orientation.LANDSCAPE
): Dp {
    val config = LocalConfiguration.current
    val isSmallScreen = when (bigPattern) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // There is no cache and no scaling, so the result is exactly one of the two inputs.
    return if (isSmallScreen) smallNumber else this
}

/**
 * This is the pixel form of the Dp-only dsdpRotatePlain. The chosen input is converted with
 * LocalDensity, so 8.dp at density 3 gives 24f.
 */
@Composable
fun Dp.dsdpRotatePlainPx(
    smallNumber: Dp,
    bigPattern: Orientation = Orientation.LANDSCAPE
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isSmallScreen = when (bigPattern) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return with(density) {
        if (isSmallScreen) smallNumber.toPx() else this@dsdpRotatePlainPx.toPx()
    }
}

/**
 * This makes the same selection as the Dp-only dsdpRotatePlain and reads neither screen height nor
 * width.
 */
@Composable
fun Dp.dhdpRotatePlain(
    smallNumber: Dp,
    bigPattern: Orientation = Orientation.LANDSCAPE
): Dp {
    val config = LocalConfiguration.current
    val isSmallScreen = when (bigPattern) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isSmallScreen) smallNumber else this
}

/**
 * This is the pixel form of dhdpRotatePlain, converted with LocalDensity.
 */
@Composable
fun Dp.dhdpRotatePlainPx(
    smallNumber: Dp,
    bigPattern: Orientation = Orientation.LANDSCAPE
): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isSmallScreen = when (bigPattern) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return with(density) {
        if (isSmallScreen) smallNumber.toPx() else this@dhdpRotatePlainPx.toPx()
    }
}
