package com.caltario.dimens.dynamic.compose.auto

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType

/**
 * 根据屏幕方向自动选择合适的 dp 值
 * 
 * @param orientation 目标方向（默认为横屏）
 * @return 根据当前屏幕方向自动选择的 dp 值
 */
@Composable
fun Dp.awdpRotatePlain(
    alternativeDp: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Dp {
    // Reading LocalConfiguration ties this call to configuration changes, so a rotation recomposes
    // it and the choice is made again.
    val configuration = LocalConfiguration.current
    // The flag is true whenever the current orientation equals the requested one, so PORTRAIT
    // picks alternativeDp in portrait despite the name. Any other Orientation value, and any
    // configuration orientation that is neither landscape nor portrait, falls back to the
    // receiver.
    val shouldUseLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    return if (shouldUseLandscape) {
        alternativeDp
    } else {
        this
    }
}

@Composable
fun Dp.awdpRotatePlainPx(
    alternativeDp: Dp,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val configuration = LocalConfiguration.current
    val shouldUseLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val density = LocalDensity.current
    // The chosen Dp is converted with the current density. For example, 16.dp at density 2.0 gives
    // 32f px.
    return with(density) {
        if (shouldUseLandscape) {
            alternativeDp.toPx()
        } else {
            // The label is required because inside with(density) a plain this is the Density, not
            // the receiver Dp.
            this@awdpRotatePlainPx.toPx()
        }
    }
}

@Composable
fun Dp.asdpModePlain(
    alternativeDp: Dp,
    type: UiModeType
): Dp {
    // The match is exact equality with the current UI mode type. Every other mode returns the
    // receiver unchanged.
    val isUiModeMatched = getCurrentUiModeType() == type
    return if (isUiModeMatched) {
        alternativeDp
    } else {
        this
    }
}

@Composable
fun Dp.asdpModePlainPx(
    alternativeDp: Dp,
    type: UiModeType
): Float {
    val density = LocalDensity.current
    val isUiModeMatched = getCurrentUiModeType() == type
    return with(density) {
        if (isUiModeMatched) {
            alternativeDp.toPx()
        } else {
            this@asdpModePlainPx.toPx()
        }
    }
}

@Composable
fun Dp.ahdpModePlain(
    alternativeDp: Dp,
    type: UiModeType
): Dp {
    // This follows the same rule as asdpModePlain. The prefix does not change the logic.
    val isUiModeMatched = getCurrentUiModeType() == type
    return if (isUiModeMatched) {
        alternativeDp
    } else {
        this
    }
}

@Composable
fun Dp.ahdpModePlainPx(
    alternativeDp: Dp,
    type: UiModeType
): Float {
    val density = LocalDensity.current
    val isUiModeMatched = getCurrentUiModeType() == type
    return with(density) {
        if (isUiModeMatched) {
            alternativeDp.toPx()
        } else {
            this@ahdpModePlainPx.toPx()
        }
    }
}

@Composable
fun Dp.awdpModePlain(
    alternativeDp: Dp,
    type: UiModeType
): Dp {
    // This follows the same rule as asdpModePlain. The prefix does not change the logic.
    val isUiModeMatched = getCurrentUiModeType() == type
    return if (isUiModeMatched) {
        alternativeDp
    } else {
        this
    }
}

@Composable
fun Dp.awdpModePlainPx(
    alternativeDp: Dp,
    type: UiModeType
): Float {
    val density = LocalDensity.current
    val isUiModeMatched = getCurrentUiModeType() == type
    return with(density) {
        if (isUiModeMatched) {
            alternativeDp.toPx()
        } else {
            this@awdpModePlainPx.toPx()
        }
    }
}

@Composable
fun Dp.asdpQualifierPlain(
    alternativeDp: Dp,
    qualifier: DpQualifier,
    number: Number
): Dp {
    val configuration = LocalConfiguration.current
    val current = getQualifierValue(qualifier, configuration)
    // The threshold is inclusive: with number 600 and a current value of 600, alternativeDp is
    // returned. number may be Int, Long or Double, and it is always compared as a Float.
    return if (current >= number.toFloat()) {
        alternativeDp
    } else {
        this
    }
}

@Composable
fun Dp.asdpQualifierPlainPx(
    alternativeDp: Dp,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val current = getQualifierValue(qualifier, configuration)
    val density = LocalDensity.current
    return with(density) {
        if (current >= number.toFloat()) {
            alternativeDp.toPx()
        } else {
            this@asdpQualifierPlainPx.toPx()
        }
    }
}

@Composable
fun Dp.ahdpQualifierPlain(
    alternativeDp: Dp,
    qualifier: DpQualifier,
    number: Number
): Dp {
    val configuration = LocalConfiguration.current
    val current = getQualifierValue(qualifier, configuration)
    // This uses the same inclusive threshold as asdpQualifierPlain.
    return if (current >= number.toFloat()) {
        alternativeDp
    } else {
        this
    }
}

@Composable
fun Dp.ahdpQualifierPlainPx(
    alternativeDp: Dp,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val current = getQualifierValue(qualifier, configuration)
    val density = LocalDensity.current
    return with(density) {
        if (current >= number.toFloat()) {
            alternativeDp.toPx()
        } else {
            this@ahdpQualifierPlainPx.toPx()
        }
    }
}

@Composable
fun Dp.awdpQualifierPlain(
    alternativeDp: Dp,
    qualifier: DpQualifier,
    number: Number
): Dp {
    val configuration = LocalConfiguration.current
    val current = getQualifierValue(qualifier, configuration)
    // This uses the same inclusive threshold as asdpQualifierPlain.
    return if (current >= number.toFloat()) {
        alternativeDp
    } else {
        this
    }
}

@Composable
fun Dp.awdpQualifierPlainPx(
    alternativeDp: Dp,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val current = getQualifierValue(qualifier, configuration)
    val density = LocalDensity.current
    return with(density) {
        if (current >= number.toFloat()) {
            alternativeDp.toPx()
        } else {
            this@awdpQualifierPlainPx.toPx()
        }
    }
}

@Composable
fun Dp.asdpScreenPlain(
    alternativeDp: Dp,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Dp {
    val configuration = LocalConfiguration.current
    val isUiModeMatched = getCurrentUiModeType() == type
    val qualifierValue = getQualifierValue(qualifier, configuration)
    // Both checks are computed before the branch, so the qualifier value is read even when the UI
    // mode does not match.
    val isQualifierMatched = qualifierValue >= number.toFloat()
    
    // Both conditions must hold. A matching mode with a qualifier value below number still returns
    // the receiver, and so does a mismatched mode with a large value.
    return if (isUiModeMatched && isQualifierMatched) {
        alternativeDp
    } else {
        this
    }
}

@Composable
fun Dp.asdpScreenPlainPx(
    alternativeDp: Dp,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeMatched = getCurrentUiModeType() == type
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val isQualifierMatched = qualifierValue >= number.toFloat()
    // The px result follows the same rule as asdpScreenPlain, converted with the current density.
    return with(density) {
        if (isUiModeMatched && isQualifierMatched) {
            alternativeDp.toPx()
        } else {
            this@asdpScreenPlainPx.toPx()
        }
    }
}

@Composable
fun Dp.ahdpScreenPlain(
    alternativeDp: Dp,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Dp {
    val configuration = LocalConfiguration.current
    val isUiModeMatched = getCurrentUiModeType() == type
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val isQualifierMatched = qualifierValue >= number.toFloat()
    
    // Both the UI mode and the inclusive qualifier threshold must match. Otherwise the receiver is
    // returned.
    return if (isUiModeMatched && isQualifierMatched) {
        alternativeDp
    } else {
        this
    }
}

@Composable
fun Dp.ahdpScreenPlainPx(
    alternativeDp: Dp,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeMatched = getCurrentUiModeType() == type
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val isQualifierMatched = qualifierValue >= number.toFloat()
    return with(density) {
        if (isUiModeMatched && isQualifierMatched) {
            alternativeDp.toPx()
        } else {
            this@ahdpScreenPlainPx.toPx()
        }
    }
}

@Composable
fun Dp.awdpScreenPlain(
    alternativeDp: Dp,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Dp {
    val configuration = LocalConfiguration.current
    val isUiModeMatched = getCurrentUiModeType() == type
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val isQualifierMatched = qualifierValue >= number.toFloat()
    
    // Both the UI mode and the inclusive qualifier threshold must match. Otherwise the receiver is
    // returned.
    return if (isUiModeMatched && isQualifierMatched) {
        alternativeDp
    } else {
        this
    }
}

@Composable
fun Dp.awdpScreenPlainPx(
    alternativeDp: Dp,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val isUiModeMatched = getCurrentUiModeType() == type
    val qualifierValue = getQualifierValue(qualifier, configuration)
    val isQualifierMatched = qualifierValue >= number.toFloat()
    val density = LocalDensity.current
    return with(density) {
        if (isUiModeMatched && isQualifierMatched) {
            alternativeDp.toPx()
        } else {
            this@awdpScreenPlainPx.toPx()
        }
    }
}
