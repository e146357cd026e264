/*
 * Resolves text sizes for Compose from the ambient Configuration, Context and Density. Each helper
 * first picks a base number and a DpQualifier from one condition: the screen orientation, the UI
 * mode, a qualifier threshold, or the UI mode and a threshold together. Most helpers then build a
 * DimenCache key and call rememberDiagonalSp (returning a TextUnit) or rememberDiagonalSpPx
 * (returning a Float). The stamp they pass comes from spRememberStamp over layoutRememberStamp.
 * Plain overloads that take two TextUnits do no calculation and only choose one of them. Plain
 * overloads that take a Number always compute from that number and append the match flag and the
 * receiver (as is, or in pixels) as two trailing arguments.
 */
package com.caltario.dimens.dynamic.compose.diagonal

import android.annotation.SuppressLint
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
import com.caltario.dimens.dynamic.core.currentUiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

// Composable helpers that turn a diagonal-based sp or px size into a value for the current configuration.
@Composable
fun Number.dgsspRotatePx(
    rotatedSp: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    cached: Boolean = false,
    fixed: Boolean = false,
    extra: Float? = null
): Float {
    // The rotatedSp number is used only when the screen is in the requested orientation, together
    // with the caller's qualifier. Otherwise the receiver is used with SMALL_WIDTH, so qualifier
    // has no effect outside that orientation. cached, fixed and extra are passed by position into
    // the slots that the named calls further down call fixed, strict and limit.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Only LANDSCAPE and PORTRAIT can match. Any other Orientation value gives false, and so does
    // a configuration whose orientation is neither landscape nor portrait (for example undefined).
    // A false result selects the receiver.
    val current = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val number = if (current) rotatedSp.toFloat() else toFloat()
    // Example: 14.dgsspRotatePx(18, DpQualifier.HEIGHT) on a landscape screen computes from 18f
    // with HEIGHT. On a portrait screen it computes from 14f with SMALL_WIDTH, because the
    // qualifier argument is dropped there.
    val actualQualifier = if (current) qualifier else DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    // isLandscape follows the real screen orientation, not the requested one. So the key changes
    // between portrait and landscape even when the chosen number and qualifier stay the same.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.DIAGONAL
    val inverter = Inverter.DEFAULT
    // The key is built from exactly the values passed after it: the number, the real orientation,
    // both flags, DIAGONAL, the qualifier, the inverter, the value type and extra. If a new
    // argument is added to one, it has to be added to the other to keep them describing the same
    // calculation.
    val remember = rememberDiagonalSpPx(
        DimenCache.buildKey(number, isLandscape, cached, calcType, actualQualifier, inverter, fixed, valueType, extra),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        number,
        configuration,
        actualQualifier, inverter, withScale, cached, fixed, extra
    )
    // The Float comes straight from rememberDiagonalSpPx. Nothing here converts or rounds it.
    return remember
}

/**
 * Uses the sp number in the requested orientation and the receiver's numeric value otherwise.
 * Unlike the Number overload, the given qualifier is kept on both branches, so a caller-supplied
 * qualifier also applies to the receiver's size.
 */
@Composable
fun TextUnit.dgsspRotate(
    sp: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    cached: Boolean = false,
    fixed: Boolean = false,
    extra: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val current = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // The receiver's unit is not checked. An em TextUnit contributes its raw number, and
    // TextUnit.Unspecified contributes NaN.
    val number = if (current) sp.toFloat() else value
    // In this file, each helper that calls rememberDiagonalSp passes an SP_ value type and each
    // one that calls rememberDiagonalSpPx passes an SP_PX_ type. withScale only chooses between
    // the _WITH_SCALE and _NO_SCALE members.
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.DIAGONAL
    val inverter = Inverter.DEFAULT
    // cached, fixed and extra fill the same key positions and remember slots as in the Number
    // overload above. This keeps keys from the two overloads comparable for equal inputs.
    val remember = rememberDiagonalSp(
        DimenCache.buildKey(number, isLandscape, cached, calcType, qualifier, inverter, fixed, valueType, extra),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        number,
        configuration,
        qualifier, inverter, withScale, cached, fixed, extra
    )
    return remember
}

/**
 * Pixel form of TextUnit.dgsspRotate. The selection and the qualifier handling are the same, but
 * the call goes through rememberDiagonalSpPx with an SP_PX_ value type and returns a Float.
 */
@Composable
fun TextUnit.dgsspRotatePx(
    sp: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    cached: Boolean = false,
    fixed: Boolean = false,
    extra: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val current = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: 14.sp.dgsspRotatePx(18) computes from 18f in landscape and from 14f in portrait,
    // both with SMALL_WIDTH by default.
    val number = if (current) sp.toFloat() else value
    val valueType = if (withScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.DIAGONAL
    val inverter = Inverter.DEFAULT
    val remember = rememberDiagonalSpPx(
        DimenCache.buildKey(number, isLandscape, cached, calcType, qualifier, inverter, fixed, valueType, extra),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        number,
        configuration,
        qualifier, inverter, withScale, cached, fixed, extra
    )
    return remember
}

/**
 * The sp number is always the computed input, whatever the orientation. The orientation match flag
 * and the receiver are appended after extra, so rememberDiagonalSp receives both the computed
 * input and the fallback together with the flag.
 */
@Composable
fun TextUnit.dgsspRotatePlain(
    sp: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    cached: Boolean = false,
    fixed: Boolean = false,
    extra: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val current = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // No branch on current here. Even when the orientation does not match, sp is what gets scaled.
    val number = sp.toFloat()
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.DIAGONAL
    val inverter = Inverter.DEFAULT
    // currentSize is the receiver TextUnit itself, not converted to pixels. The Px twin below
    // converts it first.
    val currentSize = this
    // current and currentSize are not part of the key. Only the sp number, the real orientation,
    // the flags and the qualifier go into it.
    val remember = rememberDiagonalSp(
        DimenCache.buildKey(number, isLandscape, cached, calcType, qualifier, inverter, fixed, valueType, extra),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        number,
        configuration,
        qualifier, inverter, withScale, cached, fixed, extra, current, currentSize
    )
    return remember
}

/**
 * Pixel form of the Plain helper. sp is always the computed input, and the receiver in pixels
 * follows the match flag as the last argument.
 */
@Composable
fun TextUnit.dgsspRotatePlainPx(
    sp: Number,
    qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    withScale: Boolean = true,
    cached: Boolean = false,
    fixed: Boolean = false,
    extra: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val current = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val number = sp.toFloat()
    val valueType = if (withScale) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = DimenCache.CalcType.DIAGONAL
    val inverter = Inverter.DEFAULT
    // The receiver is converted before the call regardless of orientation. So Compose's rule that
    // only sp units convert through TextUnit.toPx applies to it even when the rotated value will
    // be chosen. With density 2.0 and font scale 1.0, 16.sp becomes 32f.
    val currentSize = with(density) { this@dgsspRotatePlainPx.toPx() }
    val remember = rememberDiagonalSpPx(
        DimenCache.buildKey(number, isLandscape, cached, calcType, qualifier, inverter, fixed, valueType, extra),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        number,
        configuration,
        qualifier, inverter, withScale, cached, fixed, extra, current, currentSize
    )
    return remember
}

/**
 * No scaling at all: returns rotatedSp unchanged in the requested orientation and the receiver
 * unchanged otherwise. Example: 14.sp.dgsspRotatePlain(18.sp) gives 18.sp on a landscape screen
 * and 14.sp on a portrait or undefined one.
 */
@Composable
fun TextUnit.dgsspRotatePlain(
    rotatedSp: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): TextUnit {
    val configuration = LocalConfiguration.current
    // Despite its name, isLandscape is true for whichever orientation was requested. With
    // PORTRAIT, it is true on a portrait screen.
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isLandscape) rotatedSp else this
}

/**
 * Pixel form of the TextUnit-only Plain helper. Only the chosen TextUnit is passed to toPx inside
 * one with(density) block, so the other is never converted.
 */
@Composable
fun TextUnit.dgsspRotatePlainPx(
    rotatedSp: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // this@dgsspRotatePlainPx is needed because the bare this inside with(density) would be the
    // Density.
    return with(density) { if (isLandscape) rotatedSp.toPx() else this@dgsspRotatePlainPx.toPx() }
}

/**
 * Same selection as dgsspRotatePlain with two TextUnits. No qualifier or remember call is
 * involved, so the h and s forms return identical results for identical inputs.
 */
@Composable
fun TextUnit.dghspRotatePlain(
    rotatedSp: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): TextUnit {
    val configuration = LocalConfiguration.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isLandscape) rotatedSp else this
}

/**
 * Pixel twin of dghspRotatePlain, with the same behavior as dgsspRotatePlainPx. The chosen
 * TextUnit is converted by the ambient density.
 */
@Composable
fun TextUnit.dghspRotatePlainPx(
    rotatedSp: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isLandscape = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Example: with density 3.0 and font scale 1.0, a chosen 10.sp converts to 30f.
    return with(density) { if (isLandscape) rotatedSp.toPx() else this@dghspRotatePlainPx.toPx() }
}

// Composable helpers that pick an sp value by screen orientation, UI mode, or qualifier threshold,
// in both sp and pixel forms.

@Composable
fun TextUnit.dgwspRotatePlain(
    rotateValue: TextUnit,
    referenceOrientation: Orientation = Orientation.LANDSCAPE
): TextUnit {
    // Returns rotateValue when the screen is in referenceOrientation and the receiver otherwise.
    // Neither value is scaled. With the default LANDSCAPE, a portrait screen keeps the receiver.
    val configuration = LocalConfiguration.current

    // Any referenceOrientation other than LANDSCAPE or PORTRAIT makes this false, so the receiver
    // is returned.
    val isTargetOrientationActive = when (referenceOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    return if (isTargetOrientationActive) {
        rotateValue
    } else {
        this
    }
}

/**
 * Pixel form of dgwspRotatePlain. Only the selected TextUnit is converted through the ambient
 * density.
 */
@Composable
fun TextUnit.dgwspRotatePlainPx(
    rotateValue: TextUnit,
    referenceOrientation: Orientation = Orientation.LANDSCAPE
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val isTargetOrientationActive = when (referenceOrientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The receiver is saved as originalValue because inside with(density) the bare this refers to
    // the Density, not to the TextUnit.
    val originalValue = this
    return if (isTargetOrientationActive) {
        with(density) { rotateValue.toPx() }
    } else {
        with(density) { originalValue.toPx() }
    }
}

/**
 * Compares getCurrentUiModeType() with targetUiMode by equality. Only an exact match returns
 * targetValue; every other mode returns the receiver unchanged.
 */
@Composable
fun TextUnit.dgsspModePlain(
    targetValue: TextUnit,
    targetUiMode: UiModeType
): TextUnit {
    // The mode is read at composition time; this helper keeps no state of its own.
    val currentUiMode = getCurrentUiModeType()

    return if (currentUiMode == targetUiMode) {
        targetValue
    } else {
        this
    }
}

/**
 * Pixel form of dgsspModePlain. Density is read from the composition and only the chosen TextUnit
 * is converted.
 */
@Composable
fun TextUnit.dgsspModePlainPx(
    targetValue: TextUnit,
    targetUiMode: UiModeType
): Float {
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()

    // originalValue holds the receiver so the with(density) blocks below can reach it.
    val originalValue = this
    return if (currentUiMode == targetUiMode) {
        with(density) { targetValue.toPx() }
    } else {
        with(density) { originalValue.toPx() }
    }
}

/**
 * Same mode test and result as dgsspModePlain. No qualifier is consulted, so the h prefix changes
 * nothing here.
 */
@Composable
fun TextUnit.dghspModePlain(
    targetValue: TextUnit,
    targetUiMode: UiModeType
): TextUnit {
    val currentUiMode = getCurrentUiModeType()

    return if (currentUiMode == targetUiMode) {
        targetValue
    } else {
        this
    }
}

/**
 * Same behavior as dgsspModePlainPx: exact mode match converts targetValue, otherwise the receiver
 * is converted.
 */
@Composable
fun TextUnit.dghspModePlainPx(
    targetValue: TextUnit,
    targetUiMode: UiModeType
): Float {
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()

    val originalValue = this
    return if (currentUiMode == targetUiMode) {
        with(density) { targetValue.toPx() }
    } else {
        with(density) { originalValue.toPx() }
    }
}

/**
 * Same mode comparison as the other ModePlain helpers. targetValue is returned unscaled on a
 * match, and the receiver otherwise.
 */
@Composable
fun TextUnit.dgwspModePlain(
    targetValue: TextUnit,
    targetUiMode: UiModeType,
): TextUnit {
    val currentUiMode = getCurrentUiModeType()

    return if (currentUiMode == targetUiMode) {
        targetValue
    } else {
        this
    }
}

/**
 * Pixel form of dgwspModePlain, converting whichever TextUnit was chosen with the ambient density.
 */
@Composable
fun TextUnit.dgwspModePlainPx(
    targetValue: TextUnit,
    targetUiMode: UiModeType,
): Float {
    val density = LocalDensity.current
    val currentUiMode = getCurrentUiModeType()

    val originalValue = this
    return if (currentUiMode == targetUiMode) {
        with(density) { targetValue.toPx() }
    } else {
        with(density) { originalValue.toPx() }
    }
}

/**
 * The threshold test is inclusive. If getQualifierValue yields 600 and targetValueNumber is 600,
 * targetValue is returned; at 599.9 the receiver is kept. The number goes through toFloat, so a
 * large Long or a precise Double may round before the comparison.
 */
@Composable
fun TextUnit.dgsspQualifierPlain(
    targetValue: TextUnit,
    qualifier: DpQualifier,
    targetValueNumber: Number
): TextUnit {
    // Reading LocalConfiguration ties the result to the current configuration. After a
    // configuration change, the threshold is evaluated again on recomposition.
    val currentViewportValue = getQualifierValue(qualifier, LocalConfiguration.current)

    // targetValue is returned as is, not scaled by the qualifier. Only the choice depends on it.
    return if (currentViewportValue >= targetValueNumber.toFloat()) {
        targetValue
    } else {
        this
    }
}

/**
 * Pixel form of dgsspQualifierPlain with the same inclusive threshold. Density is read after the
 * qualifier value, and only the chosen TextUnit is converted.
 */
@Composable
fun TextUnit.dgsspQualifierPlainPx(
    targetValue: TextUnit,
    qualifier: DpQualifier,
    targetValueNumber: Number
): Float {
    val currentViewportValue = getQualifierValue(qualifier, LocalConfiguration.current)
    val density = LocalDensity.current

    // originalValue keeps the receiver reachable inside the with(density) blocks.
    val originalValue = this
    return if (currentViewportValue >= targetValueNumber.toFloat()) {
        with(density) { targetValue.toPx() }
    } else {
        with(density) { originalValue.toPx() }
    }
}

/**
 * Same inclusive threshold selection as dgsspQualifierPlain. The qualifier argument alone decides
 * which axis is measured; the h prefix adds nothing.
 */
@Composable
fun TextUnit.dghspQualifierPlain(
    targetValue: TextUnit,
    qualifier: DpQualifier,
    targetValueNumber: Number
): TextUnit {
    val currentViewportValue = getQualifierValue(qualifier, LocalConfiguration.current)

    return if (currentViewportValue >= targetValueNumber.toFloat()) {
        targetValue
    } else {
        this
    }
}

/**
 * Pixel form of dghspQualifierPlain. It behaves like dgsspQualifierPlainPx.
 */
@Composable
fun TextUnit.dghspQualifierPlainPx(
    targetValue: TextUnit,
    qualifier: DpQualifier,
    targetValueNumber: Number
): Float {
    val currentViewportValue = getQualifierValue(qualifier, LocalConfiguration.current)
    val density = LocalDensity.current

    val originalValue = this
    return if (currentViewportValue >= targetValueNumber.toFloat()) {
        with(density) { targetValue.toPx() }
    } else {
        with(density) { originalValue.toPx() }
    }
}

/**
 * Inclusive threshold selection, identical to the s and h forms. The measured axis comes only from
 * the qualifier argument.
 */
@Composable
fun TextUnit.dgwspQualifierPlain(
    targetValue: TextUnit,
    qualifier: DpQualifier,
    targetValueNumber: Number
): TextUnit {
    val currentViewportValue = getQualifierValue(qualifier, LocalConfiguration.current)

    return if (currentViewportValue >= targetValueNumber.toFloat()) {
        targetValue
    } else {
        this
    }
}

/**
 * Pixel form of dgwspQualifierPlain, converting only the chosen TextUnit.
 */
@Composable
fun TextUnit.dgwspQualifierPlainPx(
    targetValue: TextUnit,
    qualifier: DpQualifier,
    targetValueNumber: Number
): Float {
    val currentViewportValue = getQualifierValue(qualifier, LocalConfiguration.current)
    val density = LocalDensity.current

    val originalValue = this
    return if (currentViewportValue >= targetValueNumber.toFloat()) {
        with(density) { targetValue.toPx() }
    } else {
        with(density) { originalValue.toPx() }
    }
}

/**
 * targetValue is returned only when both conditions hold: the UI mode equals targetUiMode and the
 * qualifier value is at least targetValueNumber. Example: with the mode matching but a qualifier
 * value of 500 against 600, the receiver is returned.
 */
@Composable
fun TextUnit.dgsspScreenPlain(
    targetValue: TextUnit,
    targetUiMode: UiModeType,
    qualifier: DpQualifier,
    targetValueNumber: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val isUiModeActive = getCurrentUiModeType() == targetUiMode
    // Both conditions are computed before the && is applied, so getQualifierValue runs even when
    // the UI mode does not match.
    val isQualifierActive = getQualifierValue(qualifier, configuration) >= targetValueNumber.toFloat()

    return if (isUiModeActive && isQualifierActive) targetValue else this
}

/**
 * Pixel form of dgsspScreenPlain. The same two conditions are combined with && and only the chosen
 * TextUnit is converted.
 */
@Composable
fun TextUnit.dgsspScreenPlainPx(
    targetValue: TextUnit,
    targetUiMode: UiModeType,
    qualifier: DpQualifier,
    targetValueNumber: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeActive = getCurrentUiModeType() == targetUiMode
    val isQualifierActive = getQualifierValue(qualifier, configuration) >= targetValueNumber.toFloat()

    val originalValue = this
    return if (isUiModeActive && isQualifierActive) {
        with(density) { targetValue.toPx() }
    } else {
        with(density) { originalValue.toPx() }
    }
}

/**
 * Same two-condition selection as dgsspScreenPlain. Neither value is scaled.
 */
@Composable
fun TextUnit.dghspScreenPlain(
    targetValue: TextUnit,
    targetUiMode: UiModeType,
    qualifier: DpQualifier,
    targetValueNumber: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val isUiModeActive = getCurrentUiModeType() == targetUiMode
    val isQualifierActive = getQualifierValue(qualifier, configuration) >= targetValueNumber.toFloat()

    return if (isUiModeActive && isQualifierActive) targetValue else this
}

/**
 * Pixel form of dghspScreenPlain. It behaves like dgsspScreenPlainPx.
 */
@Composable
fun TextUnit.dghspScreenPlainPx(
    targetValue: TextUnit,
    targetUiMode: UiModeType,
    qualifier: DpQualifier,
    targetValueNumber: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiModeActive = getCurrentUiModeType() == targetUiMode
    val isQualifierActive = getQualifierValue(qualifier, configuration) >= targetValueNumber.toFloat()

    val originalValue = this
    return if (isUiModeActive && isQualifierActive) {
        with(density) { targetValue.toPx() }
    } else {
        with(density) { originalValue.toPx() }
    }
}

/**
 * Same two-condition selection as the s and h forms, returning targetValue or the receiver
 * unchanged.
 */
@Composable
fun TextUnit.dgwspScreenPlain(
    targetValue: TextUnit,
    targetUiMode: UiModeType,
    qualifier: DpQualifier,
    targetValueNumber: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val isUiModeActive = getCurrentUiModeType() == targetUiMode
    val isQualifierActive = getQualifierValue(qualifier, configuration) >= targetValueNumber.toFloat()

    return if (isUiModeActive && isQualifierActive) targetValue else this
}

// Uses screenValue when the UI mode matches and the qualifier reaches the threshold,
// otherwise the receiver, both converted to px.
@Composable
fun TextUnit.dgwspScreenPlainPx(
    screenValue: TextUnit,
    targetUiModeType: UiModeType,
    qualifier: DpQualifier,
    minQualifierThreshold: Number
): Float {
    // Behaves like the other ScreenPlainPx helpers but reads the imported currentUiModeType
    // property instead of calling getCurrentUiModeType(). Edits to how the mode is read have to
    // cover both accessors.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // An exact equality check. A mode other than targetUiModeType keeps the receiver.
    val isUiModeMatch = currentUiModeType == targetUiModeType
    val isQualifierMatch = getQualifierValue(qualifier, configuration) >= minQualifierThreshold.toFloat()

    // with(density) wraps the whole if expression, so the receiver must be named as
    // this@dgwspScreenPlainPx. The bare this there would be the Density.
    return with(density) {
        if (isUiModeMatch && isQualifierMatch) screenValue.toPx()
        else this@dgwspScreenPlainPx.toPx()
    }
}

/**
 * Height-based counterpart of Number.dgsspRotatePx. In the requested orientation it uses
 * rotationValue with qualifier; otherwise it uses the receiver with HEIGHT, whatever qualifier was
 * passed. isClamp, isRoundLimit and intelligentRoundingThreshold go into the fixed, strict and
 * limit slots of rememberDiagonalSpPx.
 */
@Composable
fun Number.dghspRotatePx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    isClamp: Boolean = false,
    isRoundLimit: Boolean = false,
    intelligentRoundingThreshold: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // Rotation applies when the current screen orientation matches the requested one
    val needRotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Example: 12.dghspRotatePx(16) in landscape computes from 16f; in portrait it computes from
    // 12f.
    val compensatedSpValue = if (needRotate) rotationValue.toFloat() else this.toFloat()

    // The caller's qualifier matters only on the rotated branch. The base size is always measured
    // against HEIGHT.
    val qualifierToUse = if (needRotate) qualifier else DpQualifier.HEIGHT

    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val inverter = Inverter.DEFAULT

    // The key takes qualifierToUse, not qualifier, matching the qualifier that is passed to
    // rememberDiagonalSpPx below.
    val key = DimenCache.buildKey(
        compensatedSpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isClamp,
        DimenCache.CalcType.DIAGONAL,
        qualifierToUse,
        inverter,
        isRoundLimit,
        valueType,
        intelligentRoundingThreshold
    )

    // The stamp combines the layout stamp of this configuration and context with the density, as
    // in every remembered helper in this file.
    val spStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberDiagonalSpPx(
        key, spStamp, context, density, compensatedSpValue,
        configuration, qualifierToUse, inverter,
        fontScale, isClamp, isRoundLimit, intelligentRoundingThreshold
    )
}

/**
 * Uses value in the requested orientation and the receiver's number otherwise. qualifier is kept
 * on both branches, unlike Number.dghspRotatePx, which forces HEIGHT for the receiver.
 */
@Composable
fun TextUnit.dghspRotate(
    value: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    isClamp: Boolean = false,
    isRoundLimit: Boolean = false,
    intelligentRoundingThreshold: Float? = null
): TextUnit {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val needRotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // this.value is the raw number of the receiver. An em or Unspecified TextUnit is not rejected
    // here.
    val compensatedSpValue = if (needRotate) value.toFloat() else this.value

    val valueType = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val inverter = Inverter.DEFAULT

    val key = DimenCache.buildKey(
        compensatedSpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isClamp,
        DimenCache.CalcType.DIAGONAL,
        qualifier,
        inverter,
        isRoundLimit,
        valueType,
        intelligentRoundingThreshold
    )

    val spStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberDiagonalSp(
        key, spStamp, context, density, compensatedSpValue,
        configuration, qualifier, inverter,
        fontScale, isClamp, isRoundLimit, intelligentRoundingThreshold
    )
}

/**
 * Pixel form of TextUnit.dghspRotate. It has the same selection and qualifier handling, through
 * rememberDiagonalSpPx.
 */
@Composable
fun TextUnit.dghspRotatePx(
    value: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    isClamp: Boolean = false,
    isRoundLimit: Boolean = false,
    intelligentRoundingThreshold: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val needRotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val compensatedSpValue = if (needRotate) value.toFloat() else this.value

    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val inverter = Inverter.DEFAULT

    val key = DimenCache.buildKey(
        compensatedSpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isClamp,
        DimenCache.CalcType.DIAGONAL,
        qualifier,
        inverter,
        isRoundLimit,
        valueType,
        intelligentRoundingThreshold
    )

    val spStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberDiagonalSpPx(
        key, spStamp, context, density, compensatedSpValue,
        configuration, qualifier, inverter,
        fontScale, isClamp, isRoundLimit, intelligentRoundingThreshold
    )
}

// When the orientation matches, the receiver is returned as is instead of the scaled value.
@Composable
fun TextUnit.dghspRotatePlain(
    value: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    isClamp: Boolean = false,
    isRoundLimit: Boolean = false,
    intelligentRoundingThreshold: Float? = null
): TextUnit {
    // value is always scaled. needRotate and the receiver are appended as the last two arguments
    // and are not part of the key, so rememberDiagonalSp receives both candidates with the flag.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val needRotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // No orientation branch here. The scaled number is value even when needRotate is false.
    val compensatedSpValue = value.toFloat()

    val valueType = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE

    val inverter = Inverter.DEFAULT

    val key = DimenCache.buildKey(
        compensatedSpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isClamp,
        DimenCache.CalcType.DIAGONAL,
        qualifier,
        inverter,
        isRoundLimit,
        valueType,
        intelligentRoundingThreshold
    )

    val spStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // The trailing this is the receiver TextUnit as is, filling the slot that the named calls
    // below name px.
    return rememberDiagonalSp(
        key, spStamp, context, density, compensatedSpValue,
        configuration, qualifier, inverter,
        fontScale, isClamp, isRoundLimit, intelligentRoundingThreshold,
        needRotate, this
    )
}

// When the orientation matches, the receiver converted to px is returned instead of the scaled value.
@Composable
fun TextUnit.dghspRotatePlainPx(
    value: Number,
    qualifier: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    isClamp: Boolean = false,
    isRoundLimit: Boolean = false,
    intelligentRoundingThreshold: Float? = null
): Float {
    // Pixel form of the Plain helper above. value is always scaled, and the receiver in pixels
    // goes with needRotate as the last argument.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val needRotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val compensatedSpValue = value.toFloat()

    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val inverter = Inverter.DEFAULT

    val key = DimenCache.buildKey(
        compensatedSpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isClamp,
        DimenCache.CalcType.DIAGONAL,
        qualifier,
        inverter,
        isRoundLimit,
        valueType,
        intelligentRoundingThreshold
    )

    val spStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    // The receiver is converted with the ambient density while the argument list is evaluated,
    // before rememberDiagonalSpPx runs and whether or not needRotate is true.
    return rememberDiagonalSpPx(
        key, spStamp, context, density, compensatedSpValue,
        configuration, qualifier, inverter,
        fontScale, isClamp, isRoundLimit, intelligentRoundingThreshold,
        needRotate, with(density) { this@dghspRotatePlainPx.toPx() }
    )
}

/**
 * Width-based counterpart of Number.dgsspRotatePx. rotationValue and qualifier apply only in the
 * requested orientation; otherwise the receiver is scaled against WIDTH.
 */
@Composable
fun Number.dgwspRotatePx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    isClamp: Boolean = false,
    isRoundLimit: Boolean = false,
    intelligentRoundingThreshold: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val needRotate = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val compensatedSpValue = if (needRotate) rotationValue.toFloat() else this.toFloat()

    // Example: 14.dgwspRotatePx(18, DpQualifier.HEIGHT) on a portrait screen with the default
    // LANDSCAPE uses 14f and WIDTH. On a landscape screen it uses 18f and HEIGHT.
    val qualifierToUse = if (needRotate) qualifier else DpQualifier.WIDTH

    val valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE

    val inverter = Inverter.DEFAULT

    val key = DimenCache.buildKey(
        compensatedSpValue,
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
        isClamp,
        DimenCache.CalcType.DIAGONAL,
        qualifierToUse,
        inverter,
        isRoundLimit,
        valueType,
        intelligentRoundingThreshold
    )

    val spStamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

    return rememberDiagonalSpPx(
        key, spStamp, context, density, compensatedSpValue,
        configuration, qualifierToUse, inverter,
        fontScale, isClamp, isRoundLimit, intelligentRoundingThreshold
    )
}

// Diagonal sp helpers that choose a remembered value from the current configuration,
// orientation and UI mode.
// They rely on rememberDiagonalSp and rememberDiagonalSpPx from the same package.

@Composable
fun TextUnit.dgwspRotate(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    baseOrientation: Orientation = Orientation.LANDSCAPE,
    txtSclae: Boolean = true,
    ignoreDarkMode: Boolean = false,
    hasOrientation: Boolean = false,
    scaleFactor: Float? = null,
): TextUnit {
    // Uses rotationValue in baseOrientation and the receiver's number otherwise, with qualifier on
    // both branches. ignoreDarkMode, hasOrientation and scaleFactor are passed by position into
    // the slots named fixed, strict and limit; nothing else in this function reads them.
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    // The orientation test is written inline as the if condition. Only LANDSCAPE and PORTRAIT can
    // be true. metricPx is still an unscaled number at this point.
    val metricPx = if (
        when (baseOrientation) {
            Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
            Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
            else -> false
        }
    ) {
        rotationValue.toFloat()
    } else {
        value
    }

    val valueType = if (txtSclae) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }

    // Named and positional arguments are mixed. The unnamed ones must stay in their positions
    // (third, seventh and ninth) for the call to compile.
    val key = DimenCache.buildKey(
        metricPx,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreDarkMode,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        hasOrientation,
        valueType = valueType,
        scaleFactor,
    )

    return rememberDiagonalSp(
        key = key,
        spRememberStamp(
            layoutRememberStamp(config, ctx),
            density,
        ),
        ctx,
        density = density,
        metricPx,
        config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        txtSclae,
        ignoreDarkMode,
        hasOrientation,
        scaleFactor,
    )
}

/**
 * Pixel form of dgwspRotate. It has the same selection, with the SP_PX_ value types and
 * rememberDiagonalSpPx.
 */
@Composable
fun TextUnit.dgwspRotatePx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    baseOrientation: Orientation = Orientation.LANDSCAPE,
    txtSclae: Boolean = true,
    ignoreDarkMode: Boolean = false,
    hasOrientation: Boolean = false,
    scaleFactor: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val metricPx = if (
        when (baseOrientation) {
            Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
            Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
            else -> false
        }
    ) {
        rotationValue.toFloat()
    } else {
        value
    }

    val valueType = if (txtSclae) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }

    val key = DimenCache.buildKey(
        metricPx,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreDarkMode,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        hasOrientation,
        valueType = valueType,
        scaleFactor,
    )

    return rememberDiagonalSpPx(
        key = key,
        spRememberStamp(
            layoutRememberStamp(config, ctx),
            density,
        ),
        ctx,
        density = density,
        metricPx,
        config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        txtSclae,
        ignoreDarkMode,
        hasOrientation,
        scaleFactor,
    )
}

/**
 * rotationValue is always scaled. hasOrientationMatch and the receiver follow scaleFactor as the
 * two trailing arguments and are not part of the key.
 */
@Composable
fun TextUnit.dgwspRotatePlain(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    baseOrientation: Orientation = Orientation.LANDSCAPE,
    txtSclae: Boolean = true,
    ignoreDarkMode: Boolean = false,
    hasOrientation: Boolean = false,
    scaleFactor: Float? = null,
): TextUnit {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    // No orientation branch on the number. metricPx is rotationValue even when the orientation
    // does not match.
    val metricPx = rotationValue.toFloat()
    val hasOrientationMatch = when (baseOrientation) {
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        else -> false
    }

    val valueType = if (txtSclae) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }

    val key = DimenCache.buildKey(
        metricPx,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreDarkMode,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        hasOrientation,
        valueType = valueType,
        scaleFactor,
    )

    // The trailing this is the receiver TextUnit as is.
    return rememberDiagonalSp(
        key = key,
        spRememberStamp(
            layoutRememberStamp(config, ctx),
            density,
        ),
        ctx,
        density = density,
        metricPx,
        config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        txtSclae,
        ignoreDarkMode,
        hasOrientation,
        scaleFactor,
        hasOrientationMatch,
        this,
    )
}

/**
 * Pixel form of dgwspRotatePlain. The receiver is converted to pixels eagerly and passed with
 * hasOrientationMatch.
 */
@Composable
fun TextUnit.dgwspRotatePlainPx(
    rotationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    baseOrientation: Orientation = Orientation.LANDSCAPE,
    txtSclae: Boolean = true,
    ignoreDarkMode: Boolean = false,
    hasOrientation: Boolean = false,
    scaleFactor: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val metricPx = rotationValue.toFloat()
    val hasOrientationMatch = when (baseOrientation) {
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        else -> false
    }

    val valueType = if (txtSclae) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }

    val key = DimenCache.buildKey(
        metricPx,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreDarkMode,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        hasOrientation,
        valueType = valueType,
        scaleFactor,
    )

    // Because the receiver is converted while the arguments are evaluated, it must be an sp
    // TextUnit even when rotationValue will be the result.
    return rememberDiagonalSpPx(
        key = key,
        spRememberStamp(
            layoutRememberStamp(config, ctx),
            density,
        ),
        ctx,
        density = density,
        metricPx,
        config,
        qualifier = qualifier,
        inverter = Inverter.DEFAULT,
        txtSclae,
        ignoreDarkMode,
        hasOrientation,
        scaleFactor,
        hasOrientationMatch,
        with(density) { this@dgwspRotatePlainPx.toPx() },
    )
}

/**
 * When getCurrentUiModeType() equals mode, the night number is scaled; otherwise the receiver is.
 * Example: 14.dgsspModePx(16, m) computes from 16f while m is the current mode and from 14f with
 * SMALL_WIDTH in any other mode.
 */
@Composable
fun Number.dgsspModePx(
    night: Number,
    mode: UiModeType,
    scQualifier: DpQualifier? = null,
    txtSclae: Boolean = true,
    ignoreDarkMode: Boolean = false,
    hasOrientation: Boolean = false,
    scaleFactor: Float? = null,
): Float {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val nightMode = getCurrentUiModeType() == mode
    // The custom qualifier only applies while the requested UI mode is active.
    val resolvedQualifier = if (nightMode) scQualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH
    // Both toFloat calls go through Number, so an Int, Double or Float receiver gives the same key
    // for equal values, such as 16 and 16.0.
    val metricPx = if (nightMode) night.toFloat() else toFloat()

    val valueType = if (txtSclae) {
        DimenCache.ValueType.SP_PX_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_PX_NO_SCALE
    }

    val key = DimenCache.buildKey(
        metricPx,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreDarkMode,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = resolvedQualifier,
        inverter = Inverter.DEFAULT,
        hasOrientation,
        valueType = valueType,
        scaleFactor,
    )

    return rememberDiagonalSpPx(
        key = key,
        spRememberStamp(
            layoutRememberStamp(config, ctx),
            density,
        ),
        ctx,
        density = density,
        metricPx,
        config,
        qualifier = resolvedQualifier,
        inverter = Inverter.DEFAULT,
        txtSclae,
        ignoreDarkMode,
        hasOrientation,
        scaleFactor,
    )
}

/**
 * Uses night while the given mode is current and the receiver's number otherwise. Unlike the
 * Number overload, scQualifier (or SMALL_WIDTH when null) applies on both branches.
 */
@Composable
fun TextUnit.dgsspMode(
    night: Number,
    mode: UiModeType,
    scQualifier: DpQualifier? = null,
    txtSclae: Boolean = true,
    ignoreDarkMode: Boolean = false,
    hasOrientation: Boolean = false,
    scaleFactor: Float? = null,
): TextUnit {
    val config = LocalConfiguration.current
    val ctx = LocalContext.current
    val density = LocalDensity.current

    val nightMode = getCurrentUiModeType() == mode
    // With scQualifier null, both branches use SMALL_WIDTH.
    val resolvedQualifier = scQualifier ?: DpQualifier.SMALL_WIDTH
    val metricPx = if (nightMode) night.toFloat() else value

    val valueType = if (txtSclae) {
        DimenCache.ValueType.SP_WITH_SCALE
    } else {
        DimenCache.ValueType.SP_NO_SCALE
    }

    val key = DimenCache.buildKey(
        metricPx,
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        ignoreDarkMode,
        calcType = DimenCache.CalcType.DIAGONAL,
        qualifier = resolvedQualifier,
        inverter = Inverter.DEFAULT,
        hasOrientation,
        valueType = valueType,
        scaleFactor,
    )

    return rememberDiagonalSp(
        key = key,
        spRememberStamp(
            layoutRememberStamp(config, ctx),
            density,
        ),
        ctx,
        density = density,
        metricPx,
        config,
        qualifier = resolvedQualifier,
        inverter = Inverter.DEFAULT,
        txtSclae,
        ignoreDarkMode,
        hasOrientation,
        scaleFactor,
    )
}

// Composable helpers that resolve diagonal sp sizes for a given UI mode, using the
// smallest-width qualifier (dgssp) or the height qualifier (dghsp) by default.

@Composable
fun TextUnit.dgsspModePx(
    modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    orientationSensitive: Boolean = false,
    forceNonNegative: Boolean = false,
    adapter: Float? = null,
): Float {
    // Scales modeValue in the given UI mode and the receiver's number in any other mode, with
    // qualifier or SMALL_WIDTH on both branches. orientationSensitive, forceNonNegative and
    // adapter fill the buildKey positions and remember slots that other helpers fill with fixed,
    // strict and limit.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val current = getCurrentUiModeType()

    // Example: 14.sp.dgsspModePx(18, m) computes from 18f while m is current and from 14f
    // otherwise.
    val resolvedValue = if (current == type) modeValue.toFloat() else this.value
    val resolvedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    return rememberDiagonalSpPx(
        DimenCache.buildKey(
            resolvedValue, isLandscape, orientationSensitive, CalcType.DIAGONAL,
            resolvedQualifier, inverter, forceNonNegative, valueType, adapter
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        resolvedValue,
        configuration,
        resolvedQualifier,
        inverter,
        withScale,
        orientationSensitive,
        forceNonNegative,
        adapter,
    )
}

@Composable
fun TextUnit.dgsspModePlain(
    modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    orientationSensitive: Boolean = false,
    forceNonNegative: Boolean = false,
    adapter: Float? = null,
): TextUnit {
    // modeValue is always the scaled input. touching, the UI-mode match flag, and the receiver are
    // appended as the trailing arguments.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val current = getCurrentUiModeType()

    // touching is an exact equality test on the mode; any other mode makes it false.
    val touching = current == type
    val resolvedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val resolvedValue = modeValue.toFloat()
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    // The receiver is used when the current UI mode differs from the requested one
    val touchingValue = rememberDiagonalSp(
        DimenCache.buildKey(
            resolvedValue, isLandscape, orientationSensitive, CalcType.DIAGONAL,
            resolvedQualifier, inverter, forceNonNegative, valueType, adapter
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        resolvedValue,
        configuration,
        resolvedQualifier,
        inverter,
        withScale,
        orientationSensitive,
        forceNonNegative,
        adapter,
        touching,
        this,
    )

    return touchingValue
}

@Composable
fun TextUnit.dgsspModePlainPx(
    modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    orientationSensitive: Boolean = false,
    forceNonNegative: Boolean = false,
    adapter: Float? = null,
): Float {
    // Pixel form of dgsspModePlain. The receiver is converted to pixels before the call and sent
    // with touching.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val current = getCurrentUiModeType()

    val touching = current == type
    val resolvedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH
    val resolvedValue = modeValue.toFloat()
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    // The receiver, in px, is used when the current UI mode differs from the requested one
    val touchingValuePx = rememberDiagonalSpPx(
        DimenCache.buildKey(
            resolvedValue, isLandscape, orientationSensitive, CalcType.DIAGONAL,
            resolvedQualifier, inverter, forceNonNegative, valueType, adapter
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        resolvedValue,
        configuration,
        resolvedQualifier,
        inverter,
        withScale,
        orientationSensitive,
        forceNonNegative,
        adapter,
        touching,
        with(density) { this@dgsspModePlainPx.toPx() },
    )

    return touchingValuePx
}

@Composable
fun Number.dghspModePx(
    modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    orientationSensitive: Boolean = false,
    forceNonNegative: Boolean = false,
    adapter: Float? = null,
): Float {
    // Height-based Number form: modeValue with qualifier (HEIGHT when null) in the given mode;
    // otherwise the receiver with HEIGHT.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val current = getCurrentUiModeType()

    val isTargetMode = current == type
    val resolvedValue = if (isTargetMode) modeValue.toFloat() else this.toFloat()
    // Outside the requested mode the base value always uses the height qualifier
    val resolvedQualifier = if (isTargetMode) qualifier ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    return rememberDiagonalSpPx(
        DimenCache.buildKey(
            resolvedValue, isLandscape, orientationSensitive, CalcType.DIAGONAL,
            resolvedQualifier, inverter, forceNonNegative, valueType, adapter
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        resolvedValue,
        configuration,
        resolvedQualifier,
        inverter,
        withScale,
        orientationSensitive,
        forceNonNegative,
        adapter,
    )
}

@Composable
fun TextUnit.dghspMode(
    modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    orientationSensitive: Boolean = false,
    forceNonNegative: Boolean = false,
    adapter: Float? = null,
): TextUnit {
    // Uses modeValue in the given mode and the receiver's number otherwise. qualifier or HEIGHT
    // applies on both branches, unlike Number.dghspModePx, which forces HEIGHT for the receiver.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val current = getCurrentUiModeType()

    val resolvedValue = if (current == type) modeValue.toFloat() else this.value
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    return rememberDiagonalSp(
        DimenCache.buildKey(
            resolvedValue, isLandscape, orientationSensitive, CalcType.DIAGONAL,
            resolvedQualifier, inverter, forceNonNegative, valueType, adapter
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        resolvedValue,
        configuration,
        resolvedQualifier,
        inverter,
        withScale,
        orientationSensitive,
        forceNonNegative,
        adapter,
    )
}

@Composable
fun TextUnit.dghspModePx(
    modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    orientationSensitive: Boolean = false,
    forceNonNegative: Boolean = false,
    adapter: Float? = null,
): Float {
    // Pixel form of TextUnit.dghspMode, with the same value and qualifier choice, through
    // rememberDiagonalSpPx.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val current = getCurrentUiModeType()

    val resolvedValue = if (current == type) modeValue.toFloat() else this.value
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    return rememberDiagonalSpPx(
        DimenCache.buildKey(
            resolvedValue, isLandscape, orientationSensitive, CalcType.DIAGONAL,
            resolvedQualifier, inverter, forceNonNegative, valueType, adapter
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        resolvedValue,
        configuration,
        resolvedQualifier,
        inverter,
        withScale,
        orientationSensitive,
        forceNonNegative,
        adapter,
    )
}

@Composable
fun TextUnit.dghspModePlain(
    modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    orientationSensitive: Boolean = false,
    forceNonNegative: Boolean = false,
    adapter: Float? = null,
): TextUnit {
    // modeValue is always scaled, against qualifier or HEIGHT. touching and the receiver go as the
    // trailing arguments and stay out of the key.
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val current = getCurrentUiModeType()

    val touching = current == type
    val resolvedQualifier = qualifier ?: DpQualifier.HEIGHT
    val resolvedValue = modeValue.toFloat()
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT

    return rememberDiagonalSp(
        DimenCache.buildKey(
            resolvedValue, isLandscape, orientationSensitive, CalcType.DIAGONAL,
            resolvedQualifier, inverter, forceNonNegative, valueType, adapter
        ),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context,
        density,
        resolvedValue,
        configuration,
        resolvedQualifier,
        inverter,
        withScale,
        orientationSensitive,
        forceNonNegative,
        adapter,
        touching,
        this,
    )
}

// Composable diagonal sp and px helpers that resolve a size from the current configuration,
// ui mode or dp qualifier.
@SuppressLint("ComposableNaming")
@Composable
fun TextUnit.dghspModePlainPx(
    altValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixed: Boolean = false,
    strict: Boolean = false,
    limit: Float? = null
): Float {
    // modeValue is named altValue here and is always the scaled input. isUiMode and the receiver
    // in pixels are passed as named arguments. fixed, strict and limit fill the same slots the
    // positional helpers above use.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == type
    val actualQualifier = qualifier ?: DpQualifier.HEIGHT
    val plainValue = altValue.toFloat()
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // configStamp is the layout stamp alone. spRememberStamp combines it with density in the call
    // below.
    val configStamp = layoutRememberStamp(config, context)

    val key = DimenCache.buildKey(
        plainValue,
        isLandscape = isLandscape,
        fixed,
        calcType = CalcType.DIAGONAL,
        qualifier = actualQualifier,
        inverter = inverter,
        strict,
        valueType = valueType,
        limit
    )

    // The named arguments here show the remember function's parameter order: key,
    // configurationStamp, context, density, value, configuration, qualifier, inverter, withScale,
    // fixed, strict, limit, isUiMode, px. The positional calls elsewhere in this file rely on that
    // same order.
    return rememberDiagonalSpPx(
        key = key,
        configurationStamp = spRememberStamp(configStamp, density),
        context = context,
        density = density,
        value = plainValue,
        configuration = config,
        qualifier = actualQualifier,
        inverter = inverter,
        withScale = withScale,
        fixed = fixed,
        strict = strict,
        limit = limit,
        isUiMode = isUiMode,
        px = density.run { this@dghspModePlainPx.toPx() }
    )
}

@SuppressLint("ComposableNaming")
@Composable
fun Number.dgwspModePx(
    altValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixed: Boolean = false,
    strict: Boolean = false,
    limit: Float? = null
): Float {
    // Width-based Number form: altValue with qualifier (WIDTH when null) in the given mode, and
    // the receiver with WIDTH in any other mode.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == type
    // qualifier matters only on the matching branch. The receiver's size is always measured
    // against WIDTH.
    val actualQualifier = if (isUiMode) qualifier ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val plainValue = if (isUiMode) altValue.toFloat() else this.toFloat()
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val configStamp = layoutRememberStamp(config, context)

    val key = DimenCache.buildKey(
        plainValue,
        isLandscape = isLandscape,
        fixed,
        calcType = CalcType.DIAGONAL,
        qualifier = actualQualifier,
        inverter = inverter,
        strict,
        valueType = valueType,
        limit
    )

    return rememberDiagonalSpPx(
        key = key,
        configurationStamp = spRememberStamp(configStamp, density),
        context = context,
        density = density,
        value = plainValue,
        configuration = config,
        qualifier = actualQualifier,
        inverter = inverter,
        withScale = withScale,
        fixed = fixed,
        strict = strict,
        limit = limit
    )
}

/**
 * 根据 UI 模式选择 sp，使用对角线计算
 * e.g. 16.sp.dgwspMode(20, UiModeType.LARGE) == isLarge ? 20.dgwsp : 16.dgwsp
 */
@SuppressLint("ComposableNaming")
@Composable
fun TextUnit.dgwspMode(
    altValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixed: Boolean = false,
    strict: Boolean = false,
    limit: Float? = null,
): TextUnit {
    // Uses altValue in the given mode and the receiver's number otherwise, with qualifier or WIDTH
    // on both branches.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentMode = getCurrentUiModeType()
    // This local value shadows the TextUnit.value property. From here on, value means the chosen
    // number, not the receiver's.
    val value = if (currentMode == type) altValue.toFloat() else this.value
    val actualQualifier = qualifier ?: DpQualifier.WIDTH
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val configStamp = layoutRememberStamp(config, context)

    val key = DimenCache.buildKey(
        value,
        isLandscape = isLandscape,
        fixed,
        calcType = CalcType.DIAGONAL,
        qualifier = actualQualifier,
        inverter = inverter,
        strict,
        valueType = valueType,
        limit
    )

    return rememberDiagonalSp(
        key = key,
        configurationStamp = spRememberStamp(configStamp, density),
        context = context,
        density = density,
        value = value,
        configuration = config,
        qualifier = actualQualifier,
        inverter = inverter,
        withScale = withScale,
        fixed = fixed,
        strict = strict,
        limit = limit
    )
}

/**
 * 根据 UI 模式选择 sp，使用对角线计算
 * e.g. 16.sp.dgwspModePx(20, UiModeType.LARGE) == isLarge ? 20.dgwsp : 16.dgwsp
 */
@SuppressLint("ComposableNaming")
@Composable
fun TextUnit.dgwspModePx(
    altValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixed: Boolean = false,
    strict: Boolean = false,
    limit: Float? = null,
): Float {
    // Pixel form of dgwspMode. The local value shadows the receiver's value property in the same
    // way.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val currentMode = getCurrentUiModeType()
    val value = if (currentMode == type) altValue.toFloat() else this.value
    val actualQualifier = qualifier ?: DpQualifier.WIDTH
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val calcType = CalcType.DIAGONAL
    val inverter = Inverter.DEFAULT
    val configStamp = layoutRememberStamp(config, context)

    val key = DimenCache.buildKey(
        value,
        isLandscape = isLandscape,
        fixed,
        calcType = calcType,
        qualifier = actualQualifier,
        inverter = inverter,
        strict,
        valueType = valueType,
        limit
    )

    return rememberDiagonalSpPx(
        key = key,
        configurationStamp = spRememberStamp(configStamp, density),
        context = context,
        density = density,
        value = value,
        configuration = config,
        qualifier = actualQualifier,
        inverter = inverter,
        withScale = withScale,
        fixed = fixed,
        strict = strict,
        limit = limit
    )
}

/**
 * 根据 UI 模式选择 sp，使用对角线计算
 */
@SuppressLint("ComposableNaming")
@Composable
fun TextUnit.dgwspModePlain(
    altValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixed: Boolean = false,
    strict: Boolean = false,
    limit: Float? = null
): TextUnit {
    // altValue is always scaled, against qualifier or WIDTH. The UI-mode flag and the receiver go
    // as isUiMode and px.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == type
    val actualQualifier = qualifier ?: DpQualifier.WIDTH
    val plainValue = altValue.toFloat()
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val configStamp = layoutRememberStamp(config, context)

    val key = DimenCache.buildKey(
        plainValue,
        isLandscape = isLandscape,
        fixed,
        calcType = CalcType.DIAGONAL,
        qualifier = actualQualifier,
        inverter = inverter,
        strict,
        valueType = valueType,
        limit
    )

    // px = this passes the receiver TextUnit itself, not a pixel amount, even though the slot is
    // named px.
    return rememberDiagonalSp(
        key = key,
        configurationStamp = spRememberStamp(configStamp, density),
        context = context,
        density = density,
        value = plainValue,
        configuration = config,
        qualifier = actualQualifier,
        inverter = inverter,
        withScale = withScale,
        fixed = fixed,
        strict = strict,
        limit = limit,
        isUiMode = isUiMode,
        px = this
    )
}

/**
 * 根据 UI 模式选择 sp，使用对角线计算
 */
@SuppressLint("ComposableNaming")
@Composable
fun TextUnit.dgwspModePlainPx(
    altValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixed: Boolean = false,
    strict: Boolean = false,
    limit: Float? = null
): Float {
    // Pixel form of dgwspModePlain. The receiver is converted with density.run before the call, so
    // it must be sp.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == type
    val actualQualifier = qualifier ?: DpQualifier.WIDTH
    val plainValue = altValue.toFloat()
    val valueType = if (withScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val configStamp = layoutRememberStamp(config, context)

    val key = DimenCache.buildKey(
        plainValue,
        isLandscape = isLandscape,
        fixed,
        calcType = CalcType.DIAGONAL,
        qualifier = actualQualifier,
        inverter = inverter,
        strict,
        valueType = valueType,
        limit
    )

    return rememberDiagonalSpPx(
        key = key,
        configurationStamp = spRememberStamp(configStamp, density),
        context = context,
        density = density,
        value = plainValue,
        configuration = config,
        qualifier = actualQualifier,
        inverter = inverter,
        withScale = withScale,
        fixed = fixed,
        strict = strict,
        limit = limit,
        isUiMode = isUiMode,
        px = density.run { this@dgwspModePlainPx.toPx() }
    )
}

/**
 * 根据 dp 限定符选择 sp，使用对角线计算
 * e.g. 16.dgsspQualifier(20, DpQualifier.WIDTH, 350) == (width >= 350) ? 20.dgssp : 16.dgssp
 */
@SuppressLint("ComposableNaming")
@Composable
fun Number.dgsspQualifier(
    altValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    limitQualifier: DpQualifier? = null,
    withScale: Boolean = true,
    fixed: Boolean = false,
    strict: Boolean = false,
    limit: Float? = null
): TextUnit {
    // Scales altValue when the qualifier value is at least threshold, otherwise the receiver.
    // limitQualifier is used only on the matching branch; every other case uses SMALL_WIDTH.
    // Example: with threshold 350 and limitQualifier null, a width of 400 still scales 20 against
    // SMALL_WIDTH.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isLimit = getQualifierValue(qualifier, config) >= threshold.toFloat()
    val value = if (isLimit) altValue.toFloat() else this.toFloat()
    // Both isLimit and a non-null limitQualifier are required. A null limitQualifier falls back to
    // SMALL_WIDTH even above the threshold.
    val actualQualifier = if (isLimit && limitQualifier != null) limitQualifier else DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val configStamp = layoutRememberStamp(config, context)

    val key = DimenCache.buildKey(
        value,
        isLandscape = isLandscape,
        fixed,
        calcType = CalcType.DIAGONAL,
        qualifier = actualQualifier,
        inverter = inverter,
        strict,
        valueType = valueType,
        limit
    )

    return rememberDiagonalSp(
        key = key,
        configurationStamp = spRememberStamp(configStamp, density),
        context = context,
        density = density,
        value = value,
        configuration = config,
        qualifier = actualQualifier,
        inverter = inverter,
        withScale = withScale,
        fixed = fixed,
        strict = strict,
        limit = limit
    )
}

/**
 * Diagonal sp in pixels: uses [valueAbove] with [axis] when the [qualifier] reaches [threshold],
 * otherwise the receiver with the smallest width.
 */
@Composable
fun Number.dgsspQualifierPx(
    valueAbove: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    keepAspect: Boolean = false,
    clampValue: Boolean = false,
    maxValue: Float? = null
): Float {
    // keepAspect, clampValue and maxValue fill the fixed, strict and limit slots. The threshold
    // test is inclusive, so a qualifier value equal to threshold selects valueAbove.
    val currentConfig = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val matches = getQualifierValue(qualifier, currentConfig) >= threshold.toFloat()
    val sizeSp = if (matches) valueAbove.toFloat() else toFloat()
    // Example: with axis = HEIGHT and the qualifier below threshold, anchor is still SMALL_WIDTH,
    // because axis counts only when matches is true.
    val anchor = if (matches && axis != null) axis else DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberDiagonalSpPx(
        DimenCache.buildKey(
            sizeSp, isLandscape, keepAspect, DimenCache.CalcType.DIAGONAL,
            anchor, Inverter.DEFAULT, clampValue, valueType, maxValue
        ),
        spRememberStamp(layoutRememberStamp(currentConfig, context), density),
        context,
        density,
        sizeSp,
        currentConfig,
        anchor,
        Inverter.DEFAULT,
        withScale,
        keepAspect,
        clampValue,
        maxValue
    )
}

/**
 * Diagonal sp: uses [valueAbove] when the [qualifier] reaches [threshold], otherwise the receiver's value.
 */
@Composable
fun TextUnit.dgsspQualifier(
    valueAbove: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    keepAspect: Boolean = false,
    clampValue: Boolean = false,
    maxValue: Float? = null
): TextUnit {
    // Chooses valueAbove at or above threshold and the receiver's number below it. anchor is axis
    // or SMALL_WIDTH on both branches, unlike the Number overload, where axis applies only above
    // the threshold.
    val currentConfig = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val sizeSp = if (getQualifierValue(qualifier, currentConfig) >= threshold.toFloat()) valueAbove.toFloat() else value
    // With axis null, both branches scale against SMALL_WIDTH.
    val anchor = axis ?: DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberDiagonalSp(
        DimenCache.buildKey(
            sizeSp, isLandscape, keepAspect, DimenCache.CalcType.DIAGONAL,
            anchor, Inverter.DEFAULT, clampValue, valueType, maxValue
        ),
        spRememberStamp(layoutRememberStamp(currentConfig, context), density),
        context,
        density,
        sizeSp,
        currentConfig,
        anchor,
        Inverter.DEFAULT,
        withScale,
        keepAspect,
        clampValue,
        maxValue
    )
}

/**
 * Diagonal sp in pixels: uses [valueAbove] when the [qualifier] reaches [threshold], otherwise the receiver's value.
 */
@Composable
fun TextUnit.dgsspQualifierPx(
    valueAbove: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    keepAspect: Boolean = false,
    clampValue: Boolean = false,
    maxValue: Float? = null
): Float {
    // Pixel form of TextUnit.dgsspQualifier, with the same inclusive test and the same anchor on
    // both branches.
    val currentConfig = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val sizeSp = if (getQualifierValue(qualifier, currentConfig) >= threshold.toFloat()) valueAbove.toFloat() else value
    val anchor = axis ?: DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberDiagonalSpPx(
        DimenCache.buildKey(
            sizeSp, isLandscape, keepAspect, DimenCache.CalcType.DIAGONAL,
            anchor, Inverter.DEFAULT, clampValue, valueType, maxValue
        ),
        spRememberStamp(layoutRememberStamp(currentConfig, context), density),
        context,
        density,
        sizeSp,
        currentConfig,
        anchor,
        Inverter.DEFAULT,
        withScale,
        keepAspect,
        clampValue,
        maxValue
    )
}

/**
 * Diagonal sp from [valueAbove] when the [qualifier] reaches [threshold]; otherwise the receiver is returned unscaled.
 */
@Composable
fun TextUnit.dgsspQualifierPlain(
    valueAbove: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    keepAspect: Boolean = false,
    clampValue: Boolean = false,
    maxValue: Float? = null
): TextUnit {
    // valueAbove is always scaled, whether or not the threshold is reached. matches and the
    // receiver are appended as the trailing arguments and are not part of the key.
    val currentConfig = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val matches = getQualifierValue(qualifier, currentConfig) >= threshold.toFloat()
    // No threshold branch on the number. sizeSp is valueAbove even below the threshold.
    val sizeSp = valueAbove.toFloat()
    val anchor = axis ?: DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberDiagonalSp(
        DimenCache.buildKey(
            sizeSp, isLandscape, keepAspect, DimenCache.CalcType.DIAGONAL,
            anchor, Inverter.DEFAULT, clampValue, valueType, maxValue
        ),
        spRememberStamp(layoutRememberStamp(currentConfig, context), density),
        context,
        density,
        sizeSp,
        currentConfig,
        anchor,
        Inverter.DEFAULT,
        withScale,
        keepAspect,
        clampValue,
        maxValue,
        matches,
        this
    )
}

/**
 * Diagonal sp in pixels from [valueBelow] when the [qualifier] reaches [threshold];
 * otherwise the receiver converted to pixels without scaling.
 */
@Composable
fun TextUnit.dgsspQualifierPlainPx(
    valueBelow: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    keepAspect: Boolean = false,
    clampValue: Boolean = false,
    maxValue: Float? = null
): Float {
    // valueBelow is always the scaled input, even though the flag sent with it records that the
    // threshold was reached. The receiver in pixels follows as the last argument.
    val currentConfig = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val matches = getQualifierValue(qualifier, currentConfig) >= threshold.toFloat()
    // Example: 14.sp.dgsspQualifierPlainPx(18, WIDTH, 600) scales 18 in every case and passes
    // matches (true at a width of 600 or more) with 14.sp converted to pixels.
    val sizeSp = valueBelow.toFloat()
    val anchor = axis ?: DpQualifier.SMALL_WIDTH
    val valueType = if (withScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberDiagonalSpPx(
        DimenCache.buildKey(
            sizeSp, isLandscape, keepAspect, DimenCache.CalcType.DIAGONAL,
            anchor, Inverter.DEFAULT, clampValue, valueType, maxValue
        ),
        spRememberStamp(layoutRememberStamp(currentConfig, context), density),
        context,
        density,
        sizeSp,
        currentConfig,
        anchor,
        Inverter.DEFAULT,
        withScale,
        keepAspect,
        clampValue,
        maxValue,
        matches,
        with(density) { this@dgsspQualifierPlainPx.toPx() }
    )
}

/**
 * Diagonal sp: uses [valueAbove] with [axis] when the [qualifier] reaches [threshold],
 * otherwise the receiver with the height.
 */
@Composable
fun Number.dghspQualifier(
    valueAbove: Number,
    qualifier: DpQualifier,
    threshold: Number,
    axis: DpQualifier? = null,
    withScale: Boolean = true,
    keepAspect: Boolean = false,
    clampValue: Boolean = false,
    maxValue: Float? = null
): TextUnit {
    // Height-based Number form: valueAbove with axis at or above threshold; otherwise the receiver
    // with HEIGHT.
    val currentConfig = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val matches = getQualifierValue(qualifier, currentConfig) >= threshold.toFloat()
    val sizeSp = if (matches) valueAbove.toFloat() else toFloat()
    // axis is used only when the threshold is met and axis is non-null. Every other case anchors
    // on HEIGHT.
    val anchor = if (matches && axis != null) axis else DpQualifier.HEIGHT
    val valueType = if (withScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    return rememberDiagonalSp(
        DimenCache.buildKey(
            sizeSp, isLandscape, keepAspect, DimenCache.CalcType.DIAGONAL,
            anchor, Inverter.DEFAULT, clampValue, valueType, maxValue
        ),
        spRememberStamp(layoutRememberStamp(currentConfig, context), density),
        context,
        density,
        sizeSp,
        currentConfig,
        anchor,
        Inverter.DEFAULT,
        withScale,
        keepAspect,
        clampValue,
        maxValue
    )
}

// Composable functions that pick a qualifier-based diagonal size
// and remember the converted sp or px value for it.
@Composable
fun Number.dghspQualifierPx(
    customValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    qualifier2: DpQualifier? = null,
    enableFontScale: Boolean = true,
    reverseBaseDimension: Boolean = false,
    reverseTargetDimension: Boolean = false,
    fixedScale: Float? = null
): Float {
    // Scales customValue at or above threshold, otherwise the receiver. enableFontScale picks the
    // value type. reverseBaseDimension, reverseTargetDimension and fixedScale fill the fixed,
    // strict and limit slots, in that order.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, config)
    val isAbove = qualifierValue >= threshold.toFloat()
    val selected = if (isAbove) customValue.toFloat() else this.toFloat()
    // The custom qualifier only applies when the custom value was selected
    val validSecond = if (isAbove) qualifier2 ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val valueType = if (enableFontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isHorizontal = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(config, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    val cacheKey = DimenCache.buildKey(
        selected,
        isHorizontal,
        reverseBaseDimension,
        DimenCache.CalcType.DIAGONAL,
        validSecond,
        Inverter.DEFAULT,
        reverseTargetDimension,
        valueType,
        fixedScale
    )
    // The positional arguments follow the remember function's order shown by the named calls
    // above: value, configuration, qualifier, inverter, withScale, fixed, strict, limit.
    return rememberDiagonalSpPx(cacheKey, spStamp, context, density, selected, config, validSecond, Inverter.DEFAULT, enableFontScale, reverseBaseDimension, reverseTargetDimension, fixedScale)
}

@Composable
fun TextUnit.dghspQualifier(
    customValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    qualifier2: DpQualifier? = null,
    enableFontScale: Boolean = true,
    reverseBaseDimension: Boolean = false,
    reverseTargetDimension: Boolean = false,
    fixedScale: Float? = null
): TextUnit {
    // Chooses customValue at or above threshold and the receiver's number below it. qualifier2 or
    // HEIGHT applies on both branches, unlike Number.dghspQualifierPx.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, config)
    val isAbove = qualifierValue >= threshold.toFloat()
    val selected = if (isAbove) customValue.toFloat() else this.value
    // With qualifier2 null, both branches measure against HEIGHT.
    val validSecond = qualifier2 ?: DpQualifier.HEIGHT
    val valueType = if (enableFontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isHorizontal = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(config, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    val cacheKey = DimenCache.buildKey(
        selected,
        isHorizontal,
        reverseBaseDimension,
        DimenCache.CalcType.DIAGONAL,
        validSecond,
        Inverter.DEFAULT,
        reverseTargetDimension,
        valueType,
        fixedScale
    )
    return rememberDiagonalSp(cacheKey, spStamp, context, density, selected, config, validSecond, Inverter.DEFAULT, enableFontScale, reverseBaseDimension, reverseTargetDimension, fixedScale)
}

@Composable
fun TextUnit.dghspQualifierPx(
    customValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    qualifier2: DpQualifier? = null,
    enableFontScale: Boolean = true,
    reverseBaseDimension: Boolean = false,
    reverseTargetDimension: Boolean = false,
    fixedScale: Float? = null
): Float {
    // Pixel form of TextUnit.dghspQualifier, with the same selection and the same qualifier2
    // handling.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, config)
    val isAbove = qualifierValue >= threshold.toFloat()
    val selected = if (isAbove) customValue.toFloat() else this.value
    val validSecond = qualifier2 ?: DpQualifier.HEIGHT
    val valueType = if (enableFontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isHorizontal = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(config, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    val cacheKey = DimenCache.buildKey(
        selected,
        isHorizontal,
        reverseBaseDimension,
        DimenCache.CalcType.DIAGONAL,
        validSecond,
        Inverter.DEFAULT,
        reverseTargetDimension,
        valueType,
        fixedScale
    )
    return rememberDiagonalSpPx(cacheKey, spStamp, context, density, selected, config, validSecond, Inverter.DEFAULT, enableFontScale, reverseBaseDimension, reverseTargetDimension, fixedScale)
}

@Composable
fun TextUnit.dghspQualifierPlain(
    customValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    qualifier2: DpQualifier? = null,
    enableFontScale: Boolean = true,
    reverseBaseDimension: Boolean = false,
    reverseTargetDimension: Boolean = false,
    fixedScale: Float? = null
): TextUnit {
    // customValue is always the scaled input, against qualifier2 or HEIGHT. The inclusive
    // threshold result isAbove is computed only to be passed along.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, config)
    val isAbove = qualifierValue >= threshold.toFloat()
    val selected = customValue.toFloat()
    val validSecond = qualifier2 ?: DpQualifier.HEIGHT
    val valueType = if (enableFontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isHorizontal = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(config, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    val cacheKey = DimenCache.buildKey(
        selected,
        isHorizontal,
        reverseBaseDimension,
        DimenCache.CalcType.DIAGONAL,
        validSecond,
        Inverter.DEFAULT,
        reverseTargetDimension,
        valueType,
        fixedScale
    )
    // The receiver is kept as the plain value used when the qualifier does not match
    return rememberDiagonalSp(cacheKey, spStamp, context, density, selected, config, validSecond, Inverter.DEFAULT, enableFontScale, reverseBaseDimension, reverseTargetDimension, fixedScale, isAbove, this)
}

@Composable
fun TextUnit.dghspQualifierPlainPx(
    customValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    qualifier2: DpQualifier? = null,
    enableFontScale: Boolean = true,
    reverseBaseDimension: Boolean = false,
    reverseTargetDimension: Boolean = false,
    fixedScale: Float? = null
): Float {
    // Pixel form of dghspQualifierPlain. The receiver is converted with the ambient density as the
    // last argument.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, config)
    val isAbove = qualifierValue >= threshold.toFloat()
    val selected = customValue.toFloat()
    val validSecond = qualifier2 ?: DpQualifier.HEIGHT
    val valueType = if (enableFontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    val isHorizontal = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(config, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    val cacheKey = DimenCache.buildKey(
        selected,
        isHorizontal,
        reverseBaseDimension,
        DimenCache.CalcType.DIAGONAL,
        validSecond,
        Inverter.DEFAULT,
        reverseTargetDimension,
        valueType,
        fixedScale
    )
    return rememberDiagonalSpPx(cacheKey, spStamp, context, density, selected, config, validSecond, Inverter.DEFAULT, enableFontScale, reverseBaseDimension, reverseTargetDimension, fixedScale, isAbove, with(density) { this@dghspQualifierPlainPx.toPx() })
}

@Composable
fun Number.dgwspQualifier(
    customValue: Number,
    qualifier: DpQualifier,
    threshold: Number,
    qualifier2: DpQualifier? = null,
    enableFontScale: Boolean = true,
    reverseBaseDimension: Boolean = false,
    reverseTargetDimension: Boolean = false,
    fixedScale: Float? = null
): TextUnit {
    // Width-based Number form: customValue with qualifier2 (WIDTH when null) at or above
    // threshold; otherwise the receiver with WIDTH.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val qualifierValue = getQualifierValue(qualifier, config)
    val isAbove = qualifierValue >= threshold.toFloat()
    val selected = if (isAbove) customValue.toFloat() else this.toFloat()
    // The custom qualifier only applies when the custom value was selected
    val validSecond = if (isAbove) qualifier2 ?: DpQualifier.WIDTH else DpQualifier.WIDTH
    val valueType = if (enableFontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    val isHorizontal = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val layoutStamp = layoutRememberStamp(config, context)
    val spStamp = spRememberStamp(layoutStamp, density)
    val cacheKey = DimenCache.buildKey(
        selected,
        isHorizontal,
        reverseBaseDimension,
        DimenCache.CalcType.DIAGONAL,
        validSecond,
        Inverter.DEFAULT,
        reverseTargetDimension,
        valueType,
        fixedScale
    )
    return rememberDiagonalSp(cacheKey, spStamp, context, density, selected, config, validSecond, Inverter.DEFAULT, enableFontScale, reverseBaseDimension, reverseTargetDimension, fixedScale)
}

/** 限定符值不小于 sw 时取 b（可用 bQualifier），否则取 a；返回 px */
@Composable
fun dgwspQualifierPx(
    a: Number,
    b: Number,
    qualifier: DpQualifier,
    sw: Number,
    bQualifier: DpQualifier? = null,
    shouldScaleFont: Boolean = true,
    invertOnLandscape: Boolean = false,
    matchParentDimension: Boolean = false,
    parentPxValue: Float? = null
): Float {
    // Top-level rather than an extension: a is used below sw and b at or above it. Example: with a
    // qualifier value of 700 and sw 600, b is scaled against bQualifier or WIDTH; at 500, a is
    // scaled against WIDTH.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qValue = getQualifierValue(qualifier, config)
    val numValue = if (qValue >= sw.toFloat()) b.toFloat() else a.toFloat()
    // The threshold comparison is repeated instead of reused. Both comparisons read the same
    // qValue, so they always agree.
    val usedQualifier = if (qValue >= sw.toFloat() && bQualifier != null) bQualifier else DpQualifier.WIDTH
    val valueType = if (shouldScaleFont) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(
        numValue, config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        invertOnLandscape, DimenCache.CalcType.DIAGONAL, usedQualifier, Inverter.DEFAULT,
        matchParentDimension, valueType, parentPxValue
    )

    return rememberDiagonalSpPx(
        key,
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, numValue, config, usedQualifier, Inverter.DEFAULT,
        shouldScaleFont, invertOnLandscape, matchParentDimension, parentPxValue
    )
}

/** TextUnit 版本：限定符值不小于 sw 时取 b，否则取 a 的数值 */
@Composable
fun dgwspQualifier(
    a: TextUnit,
    b: Number,
    qualifier: DpQualifier,
    sw: Number,
    bQualifier: DpQualifier? = null,
    shouldScaleFont: Boolean = true,
    invertOnLandscape: Boolean = false,
    matchParentDimension: Boolean = false,
    parentPxValue: Float? = null
): TextUnit {
    // b at or above sw, otherwise a's raw number. bQualifier or WIDTH applies on both branches,
    // unlike the Number form above.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qValue = getQualifierValue(qualifier, config)
    val numValue = if (qValue >= sw.toFloat()) b.toFloat() else a.value
    // With bQualifier null, the result is measured against WIDTH whichever value was chosen.
    val usedQualifier = bQualifier ?: DpQualifier.WIDTH
    val valueType = if (shouldScaleFont) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(
        numValue, config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        invertOnLandscape, DimenCache.CalcType.DIAGONAL, usedQualifier, Inverter.DEFAULT,
        matchParentDimension, valueType, parentPxValue
    )

    return rememberDiagonalSp(
        key,
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, numValue, config, usedQualifier, Inverter.DEFAULT,
        shouldScaleFont, invertOnLandscape, matchParentDimension, parentPxValue
    )
}

/** TextUnit 版本，返回 px */
@Composable
fun dgwspQualifierPx(
    a: TextUnit,
    b: Number,
    qualifier: DpQualifier,
    sw: Number,
    bQualifier: DpQualifier? = null,
    shouldScaleFont: Boolean = true,
    invertOnLandscape: Boolean = false,
    matchParentDimension: Boolean = false,
    parentPxValue: Float? = null
): Float {
    // Pixel form of dgwspQualifier(a: TextUnit), with the same choice and the same qualifier on
    // both branches.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qValue = getQualifierValue(qualifier, config)
    val numValue = if (qValue >= sw.toFloat()) b.toFloat() else a.value
    val usedQualifier = bQualifier ?: DpQualifier.WIDTH
    val valueType = if (shouldScaleFont) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(
        numValue, config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        invertOnLandscape, DimenCache.CalcType.DIAGONAL, usedQualifier, Inverter.DEFAULT,
        matchParentDimension, valueType, parentPxValue
    )

    return rememberDiagonalSpPx(
        key,
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, numValue, config, usedQualifier, Inverter.DEFAULT,
        shouldScaleFont, invertOnLandscape, matchParentDimension, parentPxValue
    )
}

/** 按 b 计算；限定符是否命中与回退值 a 一并传入 */
@Composable
fun dgwspQualifierPlain(
    a: TextUnit,
    b: Number,
    qualifier: DpQualifier,
    sw: Number,
    bQualifier: DpQualifier? = null,
    shouldScaleFont: Boolean = true,
    invertOnLandscape: Boolean = false,
    matchParentDimension: Boolean = false,
    parentPxValue: Float? = null
): TextUnit {
    // b is always scaled. The inclusive threshold flag useBValue and the fallback a are the last
    // two arguments and are not in the key.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qValue = getQualifierValue(qualifier, config)
    val useBValue = qValue >= sw.toFloat()
    val numValue = b.toFloat()
    val usedQualifier = bQualifier ?: DpQualifier.WIDTH
    val valueType = if (shouldScaleFont) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(
        numValue, config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        invertOnLandscape, DimenCache.CalcType.DIAGONAL, usedQualifier, Inverter.DEFAULT,
        matchParentDimension, valueType, parentPxValue
    )

    // a is passed unchanged as a TextUnit in the slot named px.
    return rememberDiagonalSp(
        key,
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, numValue, config, usedQualifier, Inverter.DEFAULT,
        shouldScaleFont, invertOnLandscape, matchParentDimension, parentPxValue,
        useBValue, a
    )
}

/** Plain 的 px 版本，回退值 a 先换算为 px */
@Composable
fun dgwspQualifierPlainPx(
    a: TextUnit,
    b: Number,
    qualifier: DpQualifier,
    sw: Number,
    bQualifier: DpQualifier? = null,
    shouldScaleFont: Boolean = true,
    invertOnLandscape: Boolean = false,
    matchParentDimension: Boolean = false,
    parentPxValue: Float? = null
): Float {
    // Pixel form of dgwspQualifierPlain. a is converted to pixels while the arguments are
    // evaluated, so it must be an sp unit.
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val qValue = getQualifierValue(qualifier, config)
    val useBValue = qValue >= sw.toFloat()
    val numValue = b.toFloat()
    val usedQualifier = bQualifier ?: DpQualifier.WIDTH
    val valueType = if (shouldScaleFont) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE

    val key = DimenCache.buildKey(
        numValue, config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        invertOnLandscape, DimenCache.CalcType.DIAGONAL, usedQualifier, Inverter.DEFAULT,
        matchParentDimension, valueType, parentPxValue
    )

    return rememberDiagonalSpPx(
        key,
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, numValue, config, usedQualifier, Inverter.DEFAULT,
        shouldScaleFont, invertOnLandscape, matchParentDimension, parentPxValue,
        useBValue, with(density) { a.toPx() }
    )
}

/** UI 模式为 uiMode 且限定符值不小于 sw 时取 b，否则取 a */
@Composable
fun dgsspScreen(
    a: Number,
    b: Number,
    uiMode: UiModeType,
    qualifier: DpQualifier,
    sw: Number,
    bQualifier: DpQualifier? = null,
    shouldScaleFont: Boolean = true,
    invertOnLandscape: Boolean = false,
    matchParentDimension: Boolean = false,
    parentPxValue: Float? = null
): TextUnit {
    // b is chosen only when currentUiModeType equals uiMode and the qualifier value is at least
    // sw; otherwise a is chosen. The mode comes from the currentUiModeType property, not from
    // getCurrentUiModeType().
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current

    val isTargetMode = currentUiModeType == uiMode
    val qValue = getQualifierValue(qualifier, config)
    val useBValue = isTargetMode && qValue >= sw.toFloat()
    val numValue = if (useBValue) b.toFloat() else a.toFloat()
    // SMALL_WIDTH is used whenever a was chosen or bQualifier is null. Example: mode matches,
    // qualifier value 720 and sw 600 with bQualifier = HEIGHT scales b against HEIGHT.
    val usedQualifier = if (!useBValue || bQualifier == null) DpQualifier.SMALL_WIDTH else bQualifier
    val valueType = if (shouldScaleFont) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE

    val key = DimenCache.buildKey(
        numValue, config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        invertOnLandscape, DimenCache.CalcType.DIAGONAL, usedQualifier, Inverter.DEFAULT,
        matchParentDimension, valueType, parentPxValue
    )

    return rememberDiagonalSp(
        key,
        spRememberStamp(layoutRememberStamp(config, context), density),
        context, density, numValue, config, usedQualifier, Inverter.DEFAULT,
        shouldScaleFont, invertOnLandscape, matchParentDimension, parentPxValue
    )
}

/**
 * 根据设备对角线对屏幕尺寸进行适配
 */
@Composable
fun Number.dgsspScreenPx(
    default: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    specified: Number,
    specifiedQualifier: DpQualifier? = null,
    isScale: Boolean = true,
    isLandscape: Boolean = false,
    isDashboardSpace: Boolean = false,
    customScreenInch: Float? = null
): Float {
    // default is scaled when the UI mode equals uiModeType and the qualifier value is at least
    // specified; otherwise the receiver is scaled with SMALL_WIDTH. isLandscape is only a flag
    // forwarded into the fixed slot.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // This calls layoutRememberStamp as an extension on the configuration, where other helpers
    // call the two-argument form. The result is wrapped with density the same way.
    val stamp = spRememberStamp(configuration.layoutRememberStamp(context), density)
    val targetUiMode = uiModeType == getCurrentUiModeType()
    val targetWidth = getQualifierValue(qualifier, configuration) >= specified.toFloat()
    val calcValue = if (targetUiMode && targetWidth) {
        default.toFloat()
    } else {
        this.toFloat()
    }
    // Outside the target screen the specified qualifier is ignored
    val finalSpecifiedQualifier = if (targetUiMode && targetWidth) {
        specifiedQualifier ?: DpQualifier.SMALL_WIDTH
    } else {
        DpQualifier.SMALL_WIDTH
    }
    val valueType = if (isScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // The real screen orientation goes into the key here, separately from the isLandscape
    // parameter, which occupies the third key position.
    val isOrientationLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberDiagonalSpPx(
        key = DimenCache.buildKey(
            calcValue, isOrientationLandscape, isLandscape, CalcType.DIAGONAL,
            finalSpecifiedQualifier, Inverter.DEFAULT, isDashboardSpace, valueType, customScreenInch
        ),
        stamp, context, density, calcValue, configuration, finalSpecifiedQualifier,
        Inverter.DEFAULT, isScale, isLandscape, isDashboardSpace, customScreenInch
    )
}

/**
 * 根据设备对角线对屏幕尺寸进行适配
 */
@Composable
fun TextUnit.dgsspScreen(
    default: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    specified: Number,
    specifiedQualifier: DpQualifier? = null,
    isScale: Boolean = true,
    isLandscape: Boolean = false,
    isDashboardSpace: Boolean = false,
    customScreenInch: Float? = null
): TextUnit {
    // default when both the UI mode and the inclusive threshold hold, otherwise the receiver's
    // number. specifiedQualifier or SMALL_WIDTH applies on both branches.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val stamp = spRememberStamp(configuration.layoutRememberStamp(context), density)
    val targetUiMode = uiModeType == getCurrentUiModeType()
    val targetWidth = getQualifierValue(qualifier, configuration) >= specified.toFloat()
    val calcValue = if (targetUiMode && targetWidth) {
        default.toFloat()
    } else {
        value
    }
    // Unlike Number.dgsspScreenPx, the specified qualifier is not tied to the match.
    val finalSpecifiedQualifier = specifiedQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (isScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isOrientationLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberDiagonalSp(
        key = DimenCache.buildKey(
            calcValue, isOrientationLandscape, isLandscape, CalcType.DIAGONAL,
            finalSpecifiedQualifier, Inverter.DEFAULT, isDashboardSpace, valueType, customScreenInch
        ),
        stamp, context, density, calcValue, configuration, finalSpecifiedQualifier,
        Inverter.DEFAULT, isScale, isLandscape, isDashboardSpace, customScreenInch
    )
}

/**
 * 根据设备对角线对屏幕尺寸进行适配
 */
@Composable
fun TextUnit.dgsspScreenPx(
    default: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    specified: Number,
    specifiedQualifier: DpQualifier? = null,
    isScale: Boolean = true,
    isLandscape: Boolean = false,
    isDashboardSpace: Boolean = false,
    customScreenInch: Float? = null
): Float {
    // Pixel form of TextUnit.dgsspScreen, with the same selection and the same qualifier on both
    // branches.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val stamp = spRememberStamp(configuration.layoutRememberStamp(context), density)
    val targetUiMode = uiModeType == getCurrentUiModeType()
    val targetWidth = getQualifierValue(qualifier, configuration) >= specified.toFloat()
    val calcValue = if (targetUiMode && targetWidth) {
        default.toFloat()
    } else {
        value
    }
    val finalSpecifiedQualifier = specifiedQualifier ?: DpQualifier.SMALL_WIDTH
    val valueType = if (isScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isOrientationLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberDiagonalSpPx(
        key = DimenCache.buildKey(
            calcValue, isOrientationLandscape, isLandscape, CalcType.DIAGONAL,
            finalSpecifiedQualifier, Inverter.DEFAULT, isDashboardSpace, valueType, customScreenInch
        ),
        stamp, context, density, calcValue, configuration, finalSpecifiedQualifier,
        Inverter.DEFAULT, isScale, isLandscape, isDashboardSpace, customScreenInch
    )
}

/**
 * 根据设备对角线对屏幕尺寸进行适配
 */
@Composable
fun TextUnit.dgsspScreenPlain(
    default: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    specified: Number,
    specifiedQualifier: DpQualifier? = null,
    isScale: Boolean = true,
    isLandscape: Boolean = false,
    isDashboardSpace: Boolean = false,
    customScreenInch: Float? = null
): TextUnit {
    // default is always scaled. isTarget and the receiver are the two trailing arguments and stay
    // out of the key.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val stamp = spRememberStamp(configuration.layoutRememberStamp(context), density)
    val targetUiMode = uiModeType == getCurrentUiModeType()
    val targetWidth = getQualifierValue(qualifier, configuration) >= specified.toFloat()
    // isTarget requires both the UI mode match and the threshold; either one failing gives false.
    val isTarget = targetUiMode && targetWidth
    val finalSpecifiedQualifier = specifiedQualifier ?: DpQualifier.SMALL_WIDTH
    val calcValue = default.toFloat()
    val valueType = if (isScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isOrientationLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberDiagonalSp(
        key = DimenCache.buildKey(
            calcValue, isOrientationLandscape, isLandscape, CalcType.DIAGONAL,
            finalSpecifiedQualifier, Inverter.DEFAULT, isDashboardSpace, valueType, customScreenInch
        ),
        stamp, context, density, calcValue, configuration, finalSpecifiedQualifier,
        Inverter.DEFAULT, isScale, isLandscape, isDashboardSpace, customScreenInch,
        isTarget, this
    )
}

/**
 * 根据设备对角线对屏幕尺寸进行适配
 */
@Composable
fun TextUnit.dgsspScreenPlainPx(
    default: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    specified: Number,
    specifiedQualifier: DpQualifier? = null,
    isScale: Boolean = true,
    isLandscape: Boolean = false,
    isDashboardSpace: Boolean = false,
    customScreenInch: Float? = null
): Float {
    // Pixel form of dgsspScreenPlain. The receiver is converted to pixels eagerly and passed with
    // isTarget.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val stamp = spRememberStamp(configuration.layoutRememberStamp(context), density)
    val targetUiMode = uiModeType == getCurrentUiModeType()
    val targetWidth = getQualifierValue(qualifier, configuration) >= specified.toFloat()
    val isTarget = targetUiMode && targetWidth
    val finalSpecifiedQualifier = specifiedQualifier ?: DpQualifier.SMALL_WIDTH
    val calcValue = default.toFloat()
    val valueType = if (isScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val isOrientationLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberDiagonalSpPx(
        key = DimenCache.buildKey(
            calcValue, isOrientationLandscape, isLandscape, CalcType.DIAGONAL,
            finalSpecifiedQualifier, Inverter.DEFAULT, isDashboardSpace, valueType, customScreenInch
        ),
        stamp, context, density, calcValue, configuration, finalSpecifiedQualifier,
        Inverter.DEFAULT, isScale, isLandscape, isDashboardSpace, customScreenInch,
        isTarget, with(density) { this@dgsspScreenPlainPx.toPx() }
    )
}

/**
 * 根据设备对角线对屏幕尺寸进行适配
 */
@Composable
fun Number.dghspScreen(
    default: Number,
    uiModeType: UiModeType,
    qualifier: DpQualifier,
    specified: Number,
    specifiedQualifier: DpQualifier? = null,
    isScale: Boolean = true,
    isLandscape: Boolean = false,
    isDashboardSpace: Boolean = false,
    customScreenInch: Float? = null
): TextUnit {
    // Height-based Number form: default with specifiedQualifier (HEIGHT when null) when both
    // conditions hold; otherwise the receiver with HEIGHT.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val stamp = spRememberStamp(configuration.layoutRememberStamp(context), density)
    val targetUiMode = uiModeType == getCurrentUiModeType()
    val targetWidth = getQualifierValue(qualifier, configuration) >= specified.toFloat()
    val calcValue = if (targetUiMode && targetWidth) {
        default.toFloat()
    } else {
        this.toFloat()
    }
    // Outside the target screen the specified qualifier is ignored
    val finalSpecifiedQualifier = if (targetUiMode && targetWidth) {
        specifiedQualifier ?: DpQualifier.HEIGHT
    } else {
        DpQualifier.HEIGHT
    }
    val valueType = if (isScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val isOrientationLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    return rememberDiagonalSp(
        key = DimenCache.buildKey(
            calcValue, isOrientationLandscape, isLandscape, CalcType.DIAGONAL,
            finalSpecifiedQualifier, Inverter.DEFAULT, isDashboardSpace, valueType, customScreenInch
        ),
        stamp, context, density, calcValue, configuration, finalSpecifiedQualifier,
        Inverter.DEFAULT, isScale, isLandscape, isDashboardSpace, customScreenInch
    )
}

// Composable entry points that resolve diagonal sp values, switching to a
// screen-specific value when the current UI mode and qualifier match. Each one
// reads the current context, configuration and density before handing the
// work to the remembered calculation.

@Composable
fun dghspScreen(
  diagonalSpH: TextUnit,
  diagonal: Number,
  uiMode: UiModeType,
  qualifier: DpQualifier,
  value: Number,
  baseQualifier: DpQualifier? = null,
  fontScale: Boolean = true,
  instrumental: Boolean = false,
  factoredXlsIntegrated: Boolean = false,
  baseDiagonal: Float? = null,
): TextUnit {
  // diagonal is scaled when the UI mode equals uiMode and the qualifier value is at least value;
  // otherwise the numeric value of diagonalSpH is scaled. The parameter named value is the
  // threshold, not a size.
  val context = LocalContext.current
  val configuration = LocalConfiguration.current
  val density = LocalDensity.current

  val isKnownUiMode = uiMode == getCurrentUiModeType()
  val diagonalEqualOrGreaterThanDiagonalQualifier =
    getQualifierValue(qualifier, configuration) >= (value.toFloat())
  val shouldUseDiagonalValue = isKnownUiMode && diagonalEqualOrGreaterThanDiagonalQualifier
  // Example: with the mode matching and the qualifier at 800 against 600, diagonal is used; with
  // the mode differing, diagonalSpH.value is used regardless of the qualifier.
  val finalDiagonalValue = if (shouldUseDiagonalValue) {
    diagonal.toFloat()
  } else {
    diagonalSpH.value
  }

  // baseQualifier or HEIGHT applies on both branches here.
  val finalQualifier = baseQualifier ?: DpQualifier.HEIGHT

  val dimenType = if (fontScale) {
    DimenCache.ValueType.SP_WITH_SCALE
  } else {
    DimenCache.ValueType.SP_NO_SCALE
  }

  val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
  val calcType = DimenCache.CalcType.DIAGONAL
  val inverterType = Inverter.DEFAULT
  val cacheKey = DimenCache.buildKey(
    finalDiagonalValue,
    isLandscape,
    instrumental,
    calcType,
    finalQualifier,
    inverterType,
    factoredXlsIntegrated,
    dimenType,
    baseDiagonal,
  )
  val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

  return rememberDiagonalSp(
    cacheKey,
    stamp,
    context = context,
    density = density,
    finalDiagonalValue,
    configuration = configuration,
    finalQualifier,
    inverter = inverterType,
    fontScale,
    instrumental,
    factoredXlsIntegrated,
    baseDiagonal,
  )
}

@Composable
fun dghspScreenPx(
  diagonalSp: Number,
  diagonalSpH: Number,
  uiMode: UiModeType,
  qualifier: DpQualifier,
  value: Number,
  baseQualifier: DpQualifier? = null,
  fontScale: Boolean = true,
  instrumental: Boolean = false,
  factoredXlsIntegrated: Boolean = false,
  baseDiagonal: Float? = null,
): Float {
  // On a match, the second number diagonalSpH is scaled; otherwise diagonalSp is. The parameter
  // order differs from dghspScreen, where the number used on a match comes second but the fallback
  // comes first as a TextUnit.
  val context = LocalContext.current
  val configuration = LocalConfiguration.current
  val density = LocalDensity.current

  val isKnownUiMode = uiMode == getCurrentUiModeType()
  val diagonalEqualOrGreaterThanDiagonalQualifier =
    getQualifierValue(qualifier, configuration) >= (value.toFloat())
  val shouldUseDiagonalValue = isKnownUiMode && diagonalEqualOrGreaterThanDiagonalQualifier
  // Only the matching branch may use baseQualifier. The fallback always measures against HEIGHT.
  val finalDiagonalValue = if (shouldUseDiagonalValue) {
    diagonalSpH.toFloat()
  } else {
    diagonalSp.toFloat()
  }

  // The base qualifier only applies when the screen-specific value is used
  val finalQualifier = if (shouldUseDiagonalValue) {
    baseQualifier ?: DpQualifier.HEIGHT
  } else {
    DpQualifier.HEIGHT
  }

  val dimenType = if (fontScale) {
    DimenCache.ValueType.SP_PX_WITH_SCALE
  } else {
    DimenCache.ValueType.SP_PX_NO_SCALE
  }

  val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
  val calcType = DimenCache.CalcType.DIAGONAL
  val inverterType = Inverter.DEFAULT
  val cacheKey = DimenCache.buildKey(
    finalDiagonalValue,
    isLandscape,
    instrumental,
    calcType,
    finalQualifier,
    inverterType,
    factoredXlsIntegrated,
    dimenType,
    baseDiagonal,
  )
  val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

  return rememberDiagonalSpPx(
    cacheKey,
    stamp,
    context = context,
    density = density,
    finalDiagonalValue,
    configuration = configuration,
    finalQualifier,
    inverter = inverterType,
    fontScale,
    instrumental,
    factoredXlsIntegrated,
    baseDiagonal,
  )
}

@Composable
fun dghspScreenPx(
  diagonalDpH: TextUnit,
  diagonal: Number,
  uiMode: UiModeType,
  qualifier: DpQualifier,
  value: Number,
  baseQualifier: DpQualifier? = null,
  fontScale: Boolean = true,
  instrumental: Boolean = false,
  factoredXlsIntegrated: Boolean = false,
  baseDiagonal: Float? = null,
): Float {
  // diagonal on a match of mode and threshold, otherwise the raw number of diagonalDpH.
  // baseQualifier or HEIGHT applies on both branches.
  val context = LocalContext.current
  val configuration = LocalConfiguration.current
  val density = LocalDensity.current

  val isKnownUiMode = uiMode == getCurrentUiModeType()
  val diagonalEqualOrGreaterThanDiagonalQualifier =
    getQualifierValue(qualifier, configuration) >= (value.toFloat())
  val shouldUseDiagonalValue = isKnownUiMode && diagonalEqualOrGreaterThanDiagonalQualifier
  val finalDiagonalValue = if (shouldUseDiagonalValue) {
    diagonal.toFloat()
  } else {
    diagonalDpH.value
  }

  val finalQualifier = baseQualifier ?: DpQualifier.HEIGHT

  val dimenType = if (fontScale) {
    DimenCache.ValueType.SP_PX_WITH_SCALE
  } else {
    DimenCache.ValueType.SP_PX_NO_SCALE
  }

  val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
  val calcType = DimenCache.CalcType.DIAGONAL
  val inverterType = Inverter.DEFAULT
  val cacheKey = DimenCache.buildKey(
    finalDiagonalValue,
    isLandscape,
    instrumental,
    calcType,
    finalQualifier,
    inverterType,
    factoredXlsIntegrated,
    dimenType,
    baseDiagonal,
  )
  val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

  return rememberDiagonalSpPx(
    cacheKey,
    stamp,
    context = context,
    density = density,
    finalDiagonalValue,
    configuration = configuration,
    finalQualifier,
    inverter = inverterType,
    fontScale,
    instrumental,
    factoredXlsIntegrated,
    baseDiagonal,
  )
}

@Composable
fun dghspScreenPlainPx(
  diagonalDpH: TextUnit,
  diagonal: Number,
  uiMode: UiModeType,
  qualifier: DpQualifier,
  value: Number,
  baseQualifier: DpQualifier? = null,
  fontScale: Boolean = true,
  instrumental: Boolean = false,
  factoredXlsIntegrated: Boolean = false,
  baseDiagonal: Float? = null,
): Float {
  // diagonal is always scaled. shouldUseDiagonalValue and diagonalDpH in pixels go as the trailing
  // arguments and are not in the key.
  val context = LocalContext.current
  val configuration = LocalConfiguration.current
  val density = LocalDensity.current

  val isKnownUiMode = uiMode == getCurrentUiModeType()
  val diagonalEqualOrGreaterThanDiagonalQualifier =
    getQualifierValue(qualifier, configuration) >= (value.toFloat())
  val shouldUseDiagonalValue = isKnownUiMode && diagonalEqualOrGreaterThanDiagonalQualifier

  val finalQualifier = baseQualifier ?: DpQualifier.HEIGHT

  // No branch on the number. finalDiagonalValue is diagonal whether or not the conditions hold.
  val finalDiagonalValue = diagonal.toFloat()
  val dimenType = if (fontScale) {
    DimenCache.ValueType.SP_PX_WITH_SCALE
  } else {
    DimenCache.ValueType.SP_PX_NO_SCALE
  }

  val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
  val calcType = DimenCache.CalcType.DIAGONAL
  val inverterType = Inverter.DEFAULT
  val cacheKey = DimenCache.buildKey(
    finalDiagonalValue,
    isLandscape,
    instrumental,
    calcType,
    finalQualifier,
    inverterType,
    factoredXlsIntegrated,
    dimenType,
    baseDiagonal,
  )
  val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

  return rememberDiagonalSpPx(
    cacheKey,
    stamp,
    context = context,
    density = density,
    finalDiagonalValue,
    configuration = configuration,
    finalQualifier,
    inverter = inverterType,
    fontScale,
    instrumental,
    factoredXlsIntegrated,
    baseDiagonal,
    shouldUseDiagonalValue,
    with(density) {
      diagonalDpH.toPx()
    },
  )
}

@Composable
fun dghspScreenPlain(
  diagonalDpH: TextUnit,
  diagonal: Number,
  uiMode: UiModeType,
  qualifier: DpQualifier,
  value: Number,
  baseQualifier: DpQualifier? = null,
  fontScale: Boolean = true,
  instrumental: Boolean = false,
  factoredXlsIntegrated: Boolean = false,
  baseDiagonal: Float? = null,
): TextUnit {
  // TextUnit form of dghspScreenPlainPx. diagonalDpH is passed unchanged as the trailing TextUnit.
  val context = LocalContext.current
  val configuration = LocalConfiguration.current
  val density = LocalDensity.current

  val isKnownUiMode = uiMode == getCurrentUiModeType()
  val diagonalEqualOrGreaterThanDiagonalQualifier =
    getQualifierValue(qualifier, configuration) >= (value.toFloat())
  val shouldUseDiagonalValue = isKnownUiMode && diagonalEqualOrGreaterThanDiagonalQualifier

  val finalQualifier = baseQualifier ?: DpQualifier.HEIGHT

  val finalDiagonalValue = diagonal.toFloat()
  val dimenType = if (fontScale) {
    DimenCache.ValueType.SP_WITH_SCALE
  } else {
    DimenCache.ValueType.SP_NO_SCALE
  }

  val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
  val calcType = DimenCache.CalcType.DIAGONAL
  val inverterType = Inverter.DEFAULT
  val cacheKey = DimenCache.buildKey(
    finalDiagonalValue,
    isLandscape,
    instrumental,
    calcType,
    finalQualifier,
    inverterType,
    factoredXlsIntegrated,
    dimenType,
    baseDiagonal,
  )
  val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

  return rememberDiagonalSp(
    cacheKey,
    stamp,
    context = context,
    density = density,
    finalDiagonalValue,
    configuration = configuration,
    finalQualifier,
    inverter = inverterType,
    fontScale,
    instrumental,
    factoredXlsIntegrated,
    baseDiagonal,
    shouldUseDiagonalValue,
    diagonalDpH,
  )
}

@Composable
fun dgwspScreen(
  diagonal: Number,
  diagonalSpW: Number,
  uiMode: UiModeType,
  qualifier: DpQualifier,
  value: Number,
  baseQualifier: DpQualifier? = null,
  fontScale: Boolean = true,
  instrumental: Boolean = false,
  factoredXlsIntegrated: Boolean = false,
  baseDiagonal: Float? = null,
): TextUnit {
  // diagonalSpW is scaled when both the UI mode and the inclusive threshold hold; otherwise
  // diagonal is scaled. Only the matching branch may use baseQualifier; the fallback uses WIDTH.
  val context = LocalContext.current
  val configuration = LocalConfiguration.current
  val density = LocalDensity.current

  val isKnownUiMode = uiMode == getCurrentUiModeType()
  val diagonalEqualOrGreaterThanDiagonalQualifier =
    getQualifierValue(qualifier, configuration) >= (value.toFloat())
  val shouldUseDiagonalValue = isKnownUiMode && diagonalEqualOrGreaterThanDiagonalQualifier
  val finalDiagonalValue = if (shouldUseDiagonalValue) {
    diagonalSpW.toFloat()
  } else {
    diagonal.toFloat()
  }

  // The base qualifier only applies when the screen-specific value is used
  val finalQualifier = if (shouldUseDiagonalValue) {
    baseQualifier ?: DpQualifier.WIDTH
  } else {
    DpQualifier.WIDTH
  }

  val dimenType = if (fontScale) {
    DimenCache.ValueType.SP_WITH_SCALE
  } else {
    DimenCache.ValueType.SP_NO_SCALE
  }

  val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
  val calcType = DimenCache.CalcType.DIAGONAL
  val inverterType = Inverter.DEFAULT
  val cacheKey = DimenCache.buildKey(
    finalDiagonalValue,
    isLandscape,
    instrumental,
    calcType,
    finalQualifier,
    inverterType,
    factoredXlsIntegrated,
    dimenType,
    baseDiagonal,
  )
  val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

  return rememberDiagonalSp(
    cacheKey,
    stamp,
    context = context,
    density = density,
    finalDiagonalValue,
    configuration = configuration,
    finalQualifier,
    inverter = inverterType,
    fontScale,
    instrumental,
    factoredXlsIntegrated,
    baseDiagonal,
  )
}

// --- Diagonal (sp screen-size) ---

/**
 * Composable: diagonal sp screen-size px. Uses [screenValue] when the UI mode is [active] and
 * the [qualifier] reaches [value], otherwise the receiver.
 */
@Composable
fun Number.dgwspScreenPx(
    screenValue: Number, active: UiModeType, qualifier: DpQualifier, value: Number,
    qualifierValue: DpQualifier? = null, support: Boolean = true, land: Boolean = false,
    dark: Boolean = false, diff: Float? = null
): Float {
    // land, dark and diff fill the fixed, strict and limit slots, and support picks the scaled or
    // unscaled value type. The parameter named value is the threshold.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == active
    val isQualifier = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val cond = isUiMode && isQualifier
    // portrait holds the chosen number whatever the screen orientation. Example:
    // 14.dgwspScreenPx(18, m, WIDTH, 600) scales 18 when m is current and the width is at least
    // 600, otherwise 14.
    val portrait = if (cond) screenValue.toFloat() else this@dgwspScreenPx.toFloat()
    // The custom qualifier only applies while the condition holds.
    val finalQualifier = if (cond && qualifierValue != null) qualifierValue else DpQualifier.WIDTH
    val valueType = if (support) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    return rememberDiagonalSpPx(
        DimenCache.buildKey(portrait, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, land, DimenCache.CalcType.DIAGONAL, finalQualifier, Inverter.DEFAULT, dark, valueType, diff),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, portrait,
        configuration, finalQualifier, Inverter.DEFAULT,
        support, land, dark, diff
    )
}

/**
 * Composable: diagonal sp screen-size with TextUnit inactive. Uses [screenValue] when the UI mode
 * is [active] and the [qualifier] reaches [value], otherwise the receiver's value.
 */
@Composable
fun TextUnit.dgwspScreen(
    screenValue: Number, active: UiModeType, qualifier: DpQualifier, value: Number,
    qualifierValue: DpQualifier? = null, support: Boolean = true, land: Boolean = false,
    dark: Boolean = false, diff: Float? = null
): TextUnit {
    // screenValue on a match of mode and threshold, otherwise the receiver's number.
    // qualifierValue or WIDTH applies on both branches, unlike the Number form.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == active
    val isQualifier = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val portrait = if (isUiMode && isQualifier) screenValue.toFloat() else this@dgwspScreen.value
    val finalQualifier = qualifierValue ?: DpQualifier.WIDTH
    val valueType = if (support) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    return rememberDiagonalSp(
        DimenCache.buildKey(portrait, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, land, DimenCache.CalcType.DIAGONAL, finalQualifier, Inverter.DEFAULT, dark, valueType, diff),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, portrait,
        configuration, finalQualifier, Inverter.DEFAULT,
        support, land, dark, diff
    )
}

/**
 * Composable: diagonal sp screen-size px with TextUnit inactive. Uses [screenValue] when the UI
 * mode is [active] and the [qualifier] reaches [value], otherwise the receiver's value.
 */
@Composable
fun TextUnit.dgwspScreenPx(
    screenValue: Number, active: UiModeType, qualifier: DpQualifier, value: Number,
    qualifierValue: DpQualifier? = null, support: Boolean = true, land: Boolean = false,
    dark: Boolean = false, diff: Float? = null
): Float {
    // Pixel form of TextUnit.dgwspScreen, with the same selection and the same qualifier on both
    // branches.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == active
    val isQualifier = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val portrait = if (isUiMode && isQualifier) screenValue.toFloat() else this@dgwspScreenPx.value
    val finalQualifier = qualifierValue ?: DpQualifier.WIDTH
    val valueType = if (support) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    return rememberDiagonalSpPx(
        DimenCache.buildKey(portrait, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, land, DimenCache.CalcType.DIAGONAL, finalQualifier, Inverter.DEFAULT, dark, valueType, diff),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, portrait,
        configuration, finalQualifier, Inverter.DEFAULT,
        support, land, dark, diff
    )
}

/**
 * Composable: diagonal sp screen-size based on [screenValue]; the receiver is passed as the plain
 * value together with whether the UI mode is [active] and the [qualifier] reaches [value].
 */
@Composable
fun TextUnit.dgwspScreenPlain(
    screenValue: Number, active: UiModeType, qualifier: DpQualifier, value: Number,
    qualifierValue: DpQualifier? = null, support: Boolean = true, land: Boolean = false,
    dark: Boolean = false, diff: Float? = null
): TextUnit {
    // screenValue is always scaled. isActive and the receiver are the last two arguments and stay
    // out of the key.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == active
    val isQualifier = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val isActive = isUiMode && isQualifier
    // This local shadows the qualifierValue parameter. Below this line the name means the resolved
    // qualifier, WIDTH when none was given.
    val qualifierValue = qualifierValue ?: DpQualifier.WIDTH
    val portrait = screenValue.toFloat()
    val valueType = if (support) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE
    return rememberDiagonalSp(
        DimenCache.buildKey(portrait, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, land, DimenCache.CalcType.DIAGONAL, qualifierValue, Inverter.DEFAULT, dark, valueType, diff),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, portrait,
        configuration, qualifierValue, Inverter.DEFAULT,
        support, land, dark, diff, isActive, this@dgwspScreenPlain
    )
}

/**
 * Composable: diagonal sp screen-size px based on [screenValue]; the receiver in px is passed as
 * the plain value together with whether the UI mode is [active] and the [qualifier] reaches [value].
 */
@Composable
fun TextUnit.dgwspScreenPlainPx(
    screenValue: Number, active: UiModeType, qualifier: DpQualifier, value: Number,
    qualifierValue: DpQualifier? = null, support: Boolean = true, land: Boolean = false,
    dark: Boolean = false, diff: Float? = null
): Float {
    // Pixel form of dgwspScreenPlain. screenValue is always scaled, and the receiver in pixels
    // goes with isActive.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val isUiMode = getCurrentUiModeType() == active
    val isQualifier = getQualifierValue(qualifier, configuration) >= value.toFloat()
    val isActive = isUiMode && isQualifier
    val qualifierValue = qualifierValue ?: DpQualifier.WIDTH
    val portrait = screenValue.toFloat()
    val valueType = if (support) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE
    // density.run converts the receiver while the arguments are evaluated, so it must be an sp
    // TextUnit even when screenValue will be used.
    return rememberDiagonalSpPx(
        DimenCache.buildKey(portrait, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE, land, DimenCache.CalcType.DIAGONAL, qualifierValue, Inverter.DEFAULT, dark, valueType, diff),
        spRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, portrait,
        configuration, qualifierValue, Inverter.DEFAULT,
        support, land, dark, diff, isActive, density.run { this@dgwspScreenPlainPx.toPx() }
    )
}
