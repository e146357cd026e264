package com.caltario.dimens.dynamic.compose.auto

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.getCurrentUiModeType

//region 自动屏幕旋转方向字体适配
/** 自动屏幕旋转方向字体适配 */
@Composable
fun TextUnit.awspRotate(
    altValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): TextUnit = awspRotatePlain(altValue, orientation)

/** 自动屏幕旋转方向px字体适配 */
@Composable
fun TextUnit.awspRotatePx(
    altValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): Float = awspRotatePlainPx(altValue, orientation)
//endregion

//region 自动UI模式sp字体适配
/** 自动UI模式sp字体适配,当前UI模式为type时返回altValue */
@Composable
fun TextUnit.asspMode(altValue: TextUnit, type: UiModeType): TextUnit =
    asspModePlain(this, altValue, type)

/** 自动UI模式px字体适配,当前UI模式为type时返回altValue */
@Composable
fun TextUnit.asspModePx(altValue: TextUnit, type: UiModeType): Float =
    asspModePlainPx(this, altValue, type)
//endregion

//region 自动UI模式sp字体适配
/** 自动UI模式sp字体适配,当前UI模式为type时返回altValue */
@Composable
fun TextUnit.ahspMode(altValue: TextUnit, type: UiModeType): TextUnit =
    ahspModePlain(this, altValue, type)

/** 自动UI模式px字体适配,当前UI模式为type时返回altValue */
@Composable
fun TextUnit.ahspModePx(altValue: TextUnit, type: UiModeType): Float =
    ahspModePlainPx(this, altValue, type)
//endregion

//region 自动UI模式sp字体适配
/** 自动UI模式sp字体适配,当前UI模式为type时返回altValue */
@Composable
fun TextUnit.awspMode(altValue: TextUnit, type: UiModeType): TextUnit =
    awspModePlain(this, altValue, type)

/** 自动UI模式px字体适配,当前UI模式为type时返回altValue */
@Composable
fun TextUnit.awspModePx(altValue: TextUnit, type: UiModeType): Float =
    awspModePlainPx(this, altValue, type)
//endregion

//region 自动屏幕限定符sp字体适配
/** 自动屏幕限定符sp字体适配,限定符值达到阈值时返回altValue */
@Composable
fun TextUnit.asspQualifier(altValue: TextUnit, qualifier: DpQualifier, number: Number): TextUnit =
    asspQualifierPlain(this, altValue, qualifier, number)

/** 自动屏幕限定符px字体适配,限定符值达到阈值时返回altValue */
@Composable
fun TextUnit.asspQualifierPx(
    altValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): Float = asspQualifierPlainPx(this, altValue, qualifier, number)
//endregion

//region 自动屏幕限定符sp字体适配
/** 自动屏幕限定符sp字体适配,限定符值达到阈值时返回altValue */
@Composable
fun TextUnit.ahspQualifier(altValue: TextUnit, qualifier: DpQualifier, number: Number): TextUnit =
    ahspQualifierPlain(this, altValue, qualifier, number)

/** 自动屏幕限定符px字体适配,限定符值达到阈值时返回altValue */
@Composable
fun TextUnit.ahspQualifierPx(
    altValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): Float = ahspQualifierPlainPx(this, altValue, qualifier, number)
//endregion

//region 自动屏幕限定符sp字体适配
/** 自动屏幕限定符sp字体适配,限定符值达到阈值时返回altValue */
@Composable
fun TextUnit.awspQualifier(altValue: TextUnit, qualifier: DpQualifier, number: Number): TextUnit =
    awspQualifierPlain(this, altValue, qualifier, number)

/** 自动屏幕限定符px字体适配,限定符值达到阈值时返回altValue */
@Composable
fun TextUnit.awspQualifierPx(
    altValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): Float = awspQualifierPlainPx(this, altValue, qualifier, number)
//endregion

//region 自动UI模式与屏幕限定符字体适配
/** 自动UI模式与屏幕限定符字体适配,两者同时满足时返回altValue */
@Composable
fun TextUnit.asspScreen(
    altValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit = asspScreenPlain(this, altValue, type, qualifier, number)

/** 自动UI模式与屏幕限定符px字体适配,两者同时满足时返回altValue */
@Composable
fun TextUnit.asspScreenPx(
    altValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float = asspScreenPlainPx(this, altValue, type, qualifier, number)
//endregion

//region 自动UI模式与屏幕限定符字体适配
/** 自动UI模式与屏幕限定符字体适配,两者同时满足时返回altValue */
@Composable
fun TextUnit.ahspScreen(
    altValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit = ahspScreenPlain(this, altValue, type, qualifier, number)

/** 自动UI模式与屏幕限定符px字体适配,两者同时满足时返回altValue */
@Composable
fun TextUnit.ahspScreenPx(
    altValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float = ahspScreenPlainPx(this, altValue, type, qualifier, number)
//endregion

//region 自动UI模式与屏幕限定符字体适配
/** 自动UI模式与屏幕限定符字体适配,两者同时满足时返回altValue */
@Composable
fun TextUnit.awspScreen(
    altValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit = awspScreenPlain(this, altValue, type, qualifier, number)

/** 自动UI模式与屏幕限定符px字体适配,两者同时满足时返回altValue */
@Composable
fun TextUnit.awspScreenPx(
    altValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float = awspScreenPlainPx(this, altValue, type, qualifier, number)
//endregion

//region 内部函数
@PublishedApi
@Composable
internal fun TextUnit.awspRotatePlain(
    altValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): TextUnit {
    // Reading LocalConfiguration here subscribes the caller to configuration changes, so a
    // rotation recomposes it and the choice is made again.
    val configuration = LocalConfiguration.current
    // Only an exact match with the requested orientation picks altValue. An undefined
    // configuration orientation, or any Orientation value other than LANDSCAPE or PORTRAIT, falls
    // back to the receiver.
    return if (when (orientation) {
        Orientation.LANDSCAPE -> {
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }

        Orientation.PORTRAIT -> {
            configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        }

        else -> false
    }) altValue else this
}

/**
 * Picks a value the same way as awspRotatePlain, then converts it with the current Density. For
 * example, 14.sp at density 2.0 and fontScale 1.0 gives 28f px.
 */
@PublishedApi
@Composable
internal fun TextUnit.awspRotatePlainPx(
    altValue: TextUnit,
    orientation: Orientation = Orientation.LANDSCAPE
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        val res = if (when (orientation) {
            Orientation.LANDSCAPE -> {
                configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            }

            Orientation.PORTRAIT -> {
                configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            }

            else -> false
        }) altValue else this@awspRotatePlainPx
        // Density.toPx on a TextUnit accepts only sp, so the chosen value must be sp. An em or
        // Unspecified value throws here.
        res.toPx()
    }
}

/**
 * Picks altValue only when the current UI mode type equals type. Every other mode returns
 * defaultValue.
 */
@PublishedApi
@Composable
internal fun asspModePlain(defaultValue: TextUnit, altValue: TextUnit, type: UiModeType): TextUnit =
    if (getCurrentUiModeType() == type) altValue else defaultValue

/**
 * Picks a value the same way as asspModePlain, then converts it to px with the current Density.
 * The chosen value must be sp for toPx.
 */
@PublishedApi
@Composable
internal fun asspModePlainPx(defaultValue: TextUnit, altValue: TextUnit, type: UiModeType): Float {
    val density = LocalDensity.current
    return with(density) {
        val res = if (getCurrentUiModeType() == type) altValue else defaultValue
        res.toPx()
    }
}

/**
 * Follows the same rule as asspModePlain.
 */
@PublishedApi
@Composable
internal fun ahspModePlain(defaultValue: TextUnit, altValue: TextUnit, type: UiModeType): TextUnit =
    if (getCurrentUiModeType() == type) altValue else defaultValue

@PublishedApi
@Composable
internal fun ahspModePlainPx(defaultValue: TextUnit, altValue: TextUnit, type: UiModeType): Float {
    val density = LocalDensity.current
    return with(density) {
        val res = if (getCurrentUiModeType() == type) altValue else defaultValue
        res.toPx()
    }
}

/**
 * Follows the same rule as asspModePlain.
 */
@PublishedApi
@Composable
internal fun awspModePlain(defaultValue: TextUnit, altValue: TextUnit, type: UiModeType): TextUnit =
    if (getCurrentUiModeType() == type) altValue else defaultValue

@PublishedApi
@Composable
internal fun awspModePlainPx(defaultValue: TextUnit, altValue: TextUnit, type: UiModeType): Float {
    val density = LocalDensity.current
    return with(density) {
        val res = if (getCurrentUiModeType() == type) altValue else defaultValue
        res.toPx()
    }
}

/**
 * The threshold is inclusive. With number 600 and a qualifier value of exactly 600, altValue is
 * returned; 599.9 returns defaultValue. number is converted to Float first, so Int, Long and
 * Double thresholds are compared as Float.
 */
@PublishedApi
@Composable
internal fun asspQualifierPlain(
    defaultValue: TextUnit,
    altValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): TextUnit =
    if (getQualifierValue(
            qualifier,
            LocalConfiguration.current
        ) >= number.toFloat()
    ) altValue else defaultValue

/**
 * Picks a value the same way as asspQualifierPlain, then converts it to px. The chosen value must
 * be sp, or toPx throws.
 */
@PublishedApi
@Composable
internal fun asspQualifierPlainPx(
    defaultValue: TextUnit,
    altValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): Float {
    // Composition locals are read before the Density scope is entered; the Density receiver is
    // needed only for toPx.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        val res = if(getQualifierValue(
                qualifier,
                configuration
            ) >= number.toFloat()
        ) altValue else defaultValue
        res.toPx()
    }
}

/**
 * Uses the same inclusive Float threshold as asspQualifierPlain.
 */
@PublishedApi
@Composable
internal fun ahspQualifierPlain(
    defaultValue: TextUnit,
    altValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): TextUnit =
    if (getQualifierValue(
            qualifier,
            LocalConfiguration.current
        ) >= number.toFloat()
    ) altValue else defaultValue

@PublishedApi
@Composable
internal fun ahspQualifierPlainPx(
    defaultValue: TextUnit,
    altValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        val res = if(getQualifierValue(
                qualifier,
                configuration
            ) >= number.toFloat()
        ) altValue else defaultValue
        res.toPx()
    }
}

/**
 * Uses the same inclusive Float threshold as asspQualifierPlain.
 */
@PublishedApi
@Composable
internal fun awspQualifierPlain(
    defaultValue: TextUnit,
    altValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): TextUnit =
    if (getQualifierValue(
            qualifier,
            LocalConfiguration.current
        ) >= number.toFloat()
    ) altValue else defaultValue

@PublishedApi
@Composable
internal fun awspQualifierPlainPx(
    defaultValue: TextUnit,
    altValue: TextUnit,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        val res = if(getQualifierValue(
                qualifier,
                configuration
            ) >= number.toFloat()
        ) altValue else defaultValue
        res.toPx()
    }
}

/**
 * altValue needs both the UI mode match and the inclusive qualifier threshold. If either fails,
 * defaultValue is returned. For example, a matching mode with a qualifier value of 500 against
 * number 600 returns defaultValue.
 */
@PublishedApi
@Composable
internal fun asspScreenPlain(
    defaultValue: TextUnit,
    altValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    // Both conditions are computed before &&, so both run on every call and neither is
    // short-circuited.
    val modeBoolean = getCurrentUiModeType() == type
    val band = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return if (modeBoolean && band) altValue else defaultValue
}

/**
 * Picks a value the same way as asspScreenPlain, then converts it to px with the current Density.
 * The chosen value must be sp.
 */
@PublishedApi
@Composable
internal fun asspScreenPlainPx(
    defaultValue: TextUnit,
    altValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        val modeBoolean = getCurrentUiModeType() == type
        val band = getQualifierValue(qualifier, configuration) >= number.toFloat()
        val res = if (modeBoolean && band) altValue else defaultValue
        res.toPx()
    }
}

/**
 * Follows the same two-condition rule as asspScreenPlain.
 */
@PublishedApi
@Composable
internal fun ahspScreenPlain(
    defaultValue: TextUnit,
    altValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val modeBoolean = getCurrentUiModeType() == type
    val band = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return if (modeBoolean && band) altValue else defaultValue
}

@PublishedApi
@Composable
internal fun ahspScreenPlainPx(
    defaultValue: TextUnit,
    altValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        val modeBoolean = getCurrentUiModeType() == type
        val band = getQualifierValue(qualifier, configuration) >= number.toFloat()
        val res = if (modeBoolean && band) altValue else defaultValue
        res.toPx()
    }
}

/**
 * Follows the same two-condition rule as asspScreenPlain.
 */
@PublishedApi
@Composable
internal fun awspScreenPlain(
    defaultValue: TextUnit,
    altValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): TextUnit {
    val configuration = LocalConfiguration.current
    val modeBoolean = getCurrentUiModeType() == type
    val band = getQualifierValue(qualifier, configuration) >= number.toFloat()
    return if (modeBoolean && band) altValue else defaultValue
}

@PublishedApi
@Composable
internal fun awspScreenPlainPx(
    defaultValue: TextUnit,
    altValue: TextUnit,
    type: UiModeType,
    qualifier: DpQualifier,
    number: Number
): Float {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    return with(density) {
        val modeBoolean = getCurrentUiModeType() == type
        val band = getQualifierValue(qualifier, configuration) >= number.toFloat()
        val res = if (modeBoolean && band) altValue else defaultValue
        res.toPx()
    }
}
//endregion
