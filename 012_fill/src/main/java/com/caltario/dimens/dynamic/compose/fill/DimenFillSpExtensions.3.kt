package com.caltario.dimens.dynamic.compose.fill

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// Composable helpers that resolve plain, pixel and rotated SP values from the
// current configuration, orientation and qualifier.
@Composable
internal fun TextUnit.flwspScreenPlainPx(
    overrideSize: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    targetValue: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val inType = getCurrentUiModeType() == type

    val value = getQualifierValue(qualifier, configuration)
    // The bound is inclusive: a qualifier value of 600 with targetValue 600 already selects
    // overrideSize.
    val inSize = value >= targetValue.toFloat()

    val finalSize = if (inType && inSize) {
        overrideSize.run {
            with(density) { toPx() }
        }
    } else {
        this.run {
            with(density) { toPx() }
        }
    }

    return finalSize
}

@Composable
internal fun TextUnit.flhspRotate(
    fillValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isScale: Boolean = true,
    isRatio: Boolean = false,
    isAutoWidth: Boolean = false,
    fillValueW: Float? = null
): Long {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // isLand is true when the current orientation matches the requested one, so with PORTRAIT it
    // is true in portrait. Any other Orientation value never matches, so fillValue is then never
    // used.
    val isLand = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // For 16.sp with fillValue 20, the calculation uses 20f in the matching orientation and 16f
    // otherwise. The receiver's unit is dropped and only its number is kept.
    val mFillValue = if (isLand) {
        fillValue.toFloat()
    } else {
        this.value
    }
    // SP types here and SP_PX types in the pixel variants keep the Long results and the Float
    // pixel results for the same input under separate cache keys.
    val mValueType = if (isScale) {
        ValueType.SP_WITH_SCALE
    } else {
        ValueType.SP_NO_SCALE
    }
    // The key holds the actual landscape flag and the chosen fill value, so each orientation gets
    // its own cache entry.
    val key = DimenCache.buildKey(
        mFillValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isRatio,
        CalcType.FILL,
        qualifier,
        Inverter.DEFAULT,
        isAutoWidth,
        mValueType,
        fillValueW
    )

    // The stamp is built from configuration, context and density, and goes to the cache together
    // with the key.
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberFillSp(
        key,
        rememberStamp,
        context,
        density,
        mFillValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        isScale,
        isRatio,
        isAutoWidth,
        fillValueW,
    )
}

@Composable
internal fun TextUnit.flhspRotatePx(
    fillValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isScale: Boolean = true,
    isRatio: Boolean = false,
    isAutoWidth: Boolean = false,
    fillValueW: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLand = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // As in flhspRotate, the receiver's number replaces fillValue outside the matching
    // orientation.
    val mFillValue = if (isLand) {
        fillValue.toFloat()
    } else {
        this.value
    }
    val mValueType = if (isScale) {
        ValueType.SP_PX_WITH_SCALE
    } else {
        ValueType.SP_PX_NO_SCALE
    }
    val key = DimenCache.buildKey(
        mFillValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isRatio,
        CalcType.FILL,
        qualifier,
        Inverter.DEFAULT,
        isAutoWidth,
        mValueType,
        fillValueW
    )
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillSpPx(
        key,
        rememberStamp,
        context,
        density,
        mFillValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        isScale,
        isRatio,
        isAutoWidth,
        fillValueW,
    )
}


@Composable
internal fun Number.flhspRotatePx(
    fillValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isScale: Boolean = true,
    isRatio: Boolean = false,
    isAutoWidth: Boolean = false,
    fillValueW: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLand = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val mFillValue = if (isLand) {
        fillValue.toFloat()
    } else {
        this.toFloat()
    }
    // Outside the matching orientation the value is always calculated on height
    val mCalcQualifier = if (isLand) {
        qualifier
    } else {
        DpQualifier.HEIGHT
    }
    val mValueType = if (isScale) {
        ValueType.SP_PX_WITH_SCALE
    } else {
        ValueType.SP_PX_NO_SCALE
    }
    // The key must use mCalcQualifier rather than qualifier so that it describes the height-based
    // value actually calculated outside the matching orientation.
    val key = DimenCache.buildKey(
        mFillValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isRatio,
        CalcType.FILL,
        mCalcQualifier,
        Inverter.DEFAULT,
        isAutoWidth,
        mValueType,
        fillValueW
    )
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillSpPx(
        key,
        rememberStamp,
        context,
        density,
        mFillValue,
        configuration,
        mCalcQualifier,
        Inverter.DEFAULT,
        isScale,
        isRatio,
        isAutoWidth,
        fillValueW,
    )
}

// In the matching orientation the receiver is returned as a plain value
@Composable
internal fun TextUnit.flhspRotatePlain(
    fillValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isScale: Boolean = true,
    isRatio: Boolean = false,
    isAutoWidth: Boolean = false,
    fillValueW: Float? = null
): Long {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLand = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // fillValue is used in both orientations. Choosing between it and the receiver is left to
    // rememberFillSp through isLand and this.
    val mFillValue = fillValue.toFloat()
    val mValueType = if (isScale) {
        ValueType.SP_WITH_SCALE
    } else {
        ValueType.SP_NO_SCALE
    }
    val key = DimenCache.buildKey(
        mFillValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isRatio,
        CalcType.FILL,
        qualifier,
        Inverter.DEFAULT,
        isAutoWidth,
        mValueType,
        fillValueW
    )
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillSp(
        key,
        rememberStamp,
        context,
        density,
        mFillValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        isScale,
        isRatio,
        isAutoWidth,
        fillValueW,
        isLand,
        this
    )
}

// In the matching orientation the receiver is returned as plain pixels
@Composable
internal fun TextUnit.flhspRotatePlainPx(
    fillValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    isScale: Boolean = true,
    isRatio: Boolean = false,
    isAutoWidth: Boolean = false,
    fillValueW: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLand = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // As in flhspRotatePlain, fillValue is always used for the key and the calculation.
    val mFillValue = fillValue.toFloat()
    val mValueType = if (isScale) {
        ValueType.SP_PX_WITH_SCALE
    } else {
        ValueType.SP_PX_NO_SCALE
    }
    val key = DimenCache.buildKey(
        mFillValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isRatio,
        CalcType.FILL,
        qualifier,
        Inverter.DEFAULT,
        isAutoWidth,
        mValueType,
        fillValueW
    )
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillSpPx(
        key,
        rememberStamp,
        context,
        density,
        mFillValue,
        configuration,
        qualifier,
        Inverter.DEFAULT,
        isScale,
        isRatio,
        isAutoWidth,
        fillValueW,
        isLand,
        with(density) { this@flhspRotatePlainPx.toPx() }
    )
}


@Composable
internal fun Number.flwspRotatePx(
    fillValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    isScale: Boolean = true,
    isRatio: Boolean = false,
    isAutoWidth: Boolean = false,
    fillValueW: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLand = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val mFillValue = if (isLand) {
        fillValue.toFloat()
    } else {
        this.toFloat()
    }
    // This mirrors Number.flhspRotatePx, but falls back to width outside the matching orientation.
    val mCalcQualifier = if (isLand) {
        qualifier
    } else {
        DpQualifier.WIDTH
    }
    val mValueType = if (isScale) {
        ValueType.SP_PX_WITH_SCALE
    } else {
        ValueType.SP_PX_NO_SCALE
    }
    // The key uses mCalcQualifier so that the width fallback and the requested qualifier never
    // share an entry.
    val key = DimenCache.buildKey(
        mFillValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isRatio,
        CalcType.FILL,
        mCalcQualifier,
        Inverter.DEFAULT,
        isAutoWidth,
        mValueType,
        fillValueW
    )
    val rememberStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)
    return rememberFillSpPx(
        key,
        rememberStamp,
        context,
        density,
        mFillValue,
        configuration,
        mCalcQualifier,
        Inverter.DEFAULT,
        isScale,
        isRatio,
        isAutoWidth,
        fillValueW,
    )
}
