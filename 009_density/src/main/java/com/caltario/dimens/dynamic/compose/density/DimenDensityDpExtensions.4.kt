package com.caltario.dimens.dynamic.compose.density

import android.annotation.SuppressLint
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// Composable density helpers that turn dp values into density-based dp and px
// results for rotated and mode-dependent layouts.
// They use rememberDensityDp, rememberDensityPxFromDp, and the DimenCache key builder.

@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun dwdpRotate(
    num1: Dp,
    num2: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    rotateType: Orientation = Orientation.LANDSCAPE,
    repairNeedInt: Boolean = false,
    isRotationFix: Boolean = false,
    dpBasic: Float? = null
): Float {
    // Uses num2 when the current orientation matches rotateType, otherwise num1, and returns the
    // density-based dp value. The qualifier is the same in both cases. Example: num1 = 100.dp,
    // num2 = 150, rotateType LANDSCAPE gives a base of 150 in landscape and 100 in portrait.
    val config = LocalConfiguration.current
    val context = LocalContext.current

    var isRotatedTarget = false
    // Any rotateType other than LANDSCAPE or PORTRAIT leaves isRotatedTarget false, so num1 is
    // used whatever the current orientation is.
    if (rotateType == Orientation.LANDSCAPE) {
        isRotatedTarget = (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
    } else if (rotateType == Orientation.PORTRAIT) {
        isRotatedTarget = (config.orientation == Configuration.ORIENTATION_PORTRAIT)
    }

    // 1. 确定基准数值
    // 1. 确定基准数值 (superX)
    val superX = if (isRotatedTarget) num2.toFloat() else num1.value
    // 2. 确定基准维度 (superDpQualifier)
    val superDpQualifier = qualifier

    // 4. 计算唯一的 Key 用于缓存
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key holds valueType DP and the current orientation. Dp and px results for the same base
    // never share an entry, and each orientation keeps its own entry.
    val uniqueKey = DimenCache.buildKey(
        num1 = superX,
        isLandscape = isLandscape,
        repairNeedInt = repairNeedInt,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = superDpQualifier,
        inverter = Inverter.DEFAULT,
        needFix = isRotationFix,
        valueType = DimenCache.ValueType.DP,
        dpBasic = dpBasic
    )

    // The dp result is keyed only on configuration and context here, so no density is folded into
    // the stamp.
    val layoutStamp = layoutRememberStamp(config, context)

    // 6. Density calculate
    return rememberDensityDp(
        key = uniqueKey,
        layoutStamp = layoutStamp,
        context = context,
        num = superX,
        config = config,
        qualifier = superDpQualifier,
        reverseValue = Inverter.DEFAULT,
        repairNeedInt = repairNeedInt,
        isRotationFix = isRotationFix,
        dpBasic = dpBasic
    )
}

/**
 * Int overload: num1 is read as a plain dp number through toFloat(), not as pixels. The result is
 * in px.
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun dwdpRotatePx(
    num1: Int,
    num2: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    rotateType: Orientation = Orientation.LANDSCAPE,
    repairNeedInt: Boolean = false,
    isRotationFix: Boolean = false,
    dpBasic: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    var isRotatedTarget = false
    if (rotateType == Orientation.LANDSCAPE) {
        isRotatedTarget = (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
    } else if (rotateType == Orientation.PORTRAIT) {
        isRotatedTarget = (config.orientation == Configuration.ORIENTATION_PORTRAIT)
    }

    // 1. 确定基准数值
    // 1. 确定基准数值 (superX)
    val superX = if (isRotatedTarget) num2.toFloat() else num1.toFloat()
    // 2. 确定基准维度 (superDpQualifier)
    val superDpQualifier = if (isRotatedTarget) qualifier else DpQualifier.WIDTH

    // 4. 计算唯一的 Key 用于缓存
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Only superX and superDpQualifier feed the key. When the orientation does not match, the key
    // always carries WIDTH, whatever qualifier was passed.
    val uniqueKey = DimenCache.buildKey(
        num1 = superX,
        isLandscape = isLandscape,
        repairNeedInt = repairNeedInt,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = superDpQualifier,
        inverter = Inverter.DEFAULT,
        needFix = isRotationFix,
        valueType = DimenCache.ValueType.PX,
        dpBasic = dpBasic
    )

    // The px stamp wraps the layout stamp with the density. A change in density alone makes the
    // remembered px value stale, even when configuration and context stay the same.
    val layoutStamp = pxRememberStamp(layoutRememberStamp(config, context), density)

    // 6. Density calculate
    return rememberDensityPxFromDp(
        key = uniqueKey,
        layoutStamp = layoutStamp,
        context = context,
        density = density,
        num = superX,
        config = config,
        qualifier = superDpQualifier,
        reverseValue = Inverter.DEFAULT,
        repairNeedInt = repairNeedInt,
        isRotationFix = isRotationFix,
        dpBasic = dpBasic
    )
}

/**
 * Dp overload: it keeps the given qualifier in both orientations. The Int overload instead falls
 * back to WIDTH when the orientation does not match.
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun dwdpRotatePx(
    num1: Dp,
    num2: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    rotateType: Orientation = Orientation.LANDSCAPE,
    repairNeedInt: Boolean = false,
    isRotationFix: Boolean = false,
    dpBasic: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    var isRotatedTarget = false
    if (rotateType == Orientation.LANDSCAPE) {
        isRotatedTarget = (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
    } else if (rotateType == Orientation.PORTRAIT) {
        isRotatedTarget = (config.orientation == Configuration.ORIENTATION_PORTRAIT)
    }

    // 1. 确定基准数值
    val superX = if (isRotatedTarget) num2.toFloat() else num1.value

    // 确定基准维度
    val superDpQualifier = qualifier

    // 4. 计算唯一的 Key 用于缓存
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val uniqueKey = DimenCache.buildKey(
        num1 = superX,
        isLandscape = isLandscape,
        repairNeedInt = repairNeedInt,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = superDpQualifier,
        inverter = Inverter.DEFAULT,
        needFix = isRotationFix,
        valueType = DimenCache.ValueType.PX,
        dpBasic = dpBasic
    )

    val layoutStamp = pxRememberStamp(layoutRememberStamp(config, context), density)

    // 6. Density calculate
    return rememberDensityPxFromDp(
        key = uniqueKey,
        layoutStamp = layoutStamp,
        context = context,
        density = density,
        num = superX,
        config = config,
        qualifier = superDpQualifier,
        reverseValue = Inverter.DEFAULT,
        repairNeedInt = repairNeedInt,
        isRotationFix = isRotationFix,
        dpBasic = dpBasic
    )
}

/**
 * Unlike dwdpRotate, the base is always num2. The orientation match and num1 are not used to pick
 * the base here; they go to rememberDensityDp as isAll and the trailing argument.
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun dwdpRotatePlain(
    num1: Dp,
    num2: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    rotateType: Orientation = Orientation.LANDSCAPE,
    repairNeedInt: Boolean = false,
    isRotationFix: Boolean = false,
    dpBasic: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current

    // 先判断是否方向匹配
    var isRotatedTarget = false
    if (rotateType == Orientation.LANDSCAPE) {
        isRotatedTarget = (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
    } else if (rotateType == Orientation.PORTRAIT) {
        isRotatedTarget = (config.orientation == Configuration.ORIENTATION_PORTRAIT)
    }

    // num2 is always the base value; num1 is passed on together with the orientation match
    val superX = num2.toFloat()
    val superDpQualifier = qualifier

    // 4. 计算唯一的 Key 用于缓存
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The key is built from num2 only, since num2 is always the base in this variant.
    val uniqueKey = DimenCache.buildKey(
        num1 = superX,
        isLandscape = isLandscape,
        repairNeedInt = repairNeedInt,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = superDpQualifier,
        inverter = Inverter.DEFAULT,
        needFix = isRotationFix,
        valueType = DimenCache.ValueType.DP,
        dpBasic = dpBasic
    )

    val layoutStamp = layoutRememberStamp(config, context)

    // 6. Density calculate
    return rememberDensityDp(
        key = uniqueKey,
        layoutStamp = layoutStamp,
        context = context,
        num = superX,
        config = config,
        qualifier = superDpQualifier,
        reverseValue = Inverter.DEFAULT,
        repairNeedInt = repairNeedInt,
        isRotationFix = isRotationFix,
        dpBasic = dpBasic,
        isAll = isRotatedTarget,
        num1
    )
}

/**
 * Px form of dwdpRotatePlain: num2 is the base, and num1 is handed on as its px value together
 * with the orientation match.
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun dwdpRotatePlainPx(
    num1: Dp,
    num2: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    rotateType: Orientation = Orientation.LANDSCAPE,
    repairNeedInt: Boolean = false,
    isRotationFix: Boolean = false,
    dpBasic: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // 1. 判断是否是方向匹配
    var isRotatedTarget = false
    if (rotateType == Orientation.LANDSCAPE) {
        isRotatedTarget = (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
    } else if (rotateType == Orientation.PORTRAIT) {
        isRotatedTarget = (config.orientation == Configuration.ORIENTATION_PORTRAIT)
    }

    // num2 is always the base value; num1 in px is passed on together with the orientation match
    val superX = num2.toFloat()
    // 2. 确定基准维度 (superDpQualifier)
    val superDpQualifier = qualifier

    // 4. 计算唯一的 Key 用于缓存
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val uniqueKey = DimenCache.buildKey(
        num1 = superX,
        isLandscape = isLandscape,
        repairNeedInt = repairNeedInt,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = superDpQualifier,
        inverter = Inverter.DEFAULT,
        needFix = isRotationFix,
        valueType = DimenCache.ValueType.PX,
        dpBasic = dpBasic
    )

    // num1 is converted with the current density before the call, so 24.dp at density 2.75 gives
    // 66f. The value is passed by position after isAll.
    val dpFallback = density.run { num1.toPx() }

    // 6. Density calculate
    return rememberDensityPxFromDp(
        key = uniqueKey,
        layoutStamp = pxRememberStamp(layoutRememberStamp(config, context), density),
        context = context,
        density = density,
        num = superX,
        config = config,
        qualifier = superDpQualifier,
        reverseValue = Inverter.DEFAULT,
        repairNeedInt = repairNeedInt,
        isRotationFix = isRotationFix,
        dpBasic = dpBasic,
        isAll = isRotatedTarget,
        dpFallback
    )
}

/**
 * Compares the current UI mode type with type. On a match, num2 is used with qualifier, or
 * SMALL_WIDTH when qualifier is null. Otherwise num1 is used with SMALL_WIDTH, so the qualifier
 * argument only matters on a match.
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun dsdpMode(
    num1: Int,
    num2: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    repairNeedInt: Boolean = false,
    isRotationFix: Boolean = false,
    dpBasic: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current

    // 判断模式是否匹配
    val isModeDark = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH

    // Matching mode uses num2 with the given qualifier, otherwise num1 with SMALL_WIDTH
    val superX = if (isModeDark) num2.toFloat() else num1.toFloat()
    // Example: with a matching mode, qualifier WIDTH and num2 = 40, the base is 40 on WIDTH.
    // Without a match and num1 = 32, the base is 32 on SMALL_WIDTH.
    val superDpQualifier = if (isModeDark) resolvedQualifier else DpQualifier.SMALL_WIDTH

    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    val uniqueKey = DimenCache.buildKey(
        num1 = superX,
        isLandscape = isLandscape,
        repairNeedInt = repairNeedInt,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = superDpQualifier,
        inverter = Inverter.DEFAULT,
        needFix = isRotationFix,
        valueType = DimenCache.ValueType.DP,
        dpBasic = dpBasic
    )

    val layoutStamp = layoutRememberStamp(config, context)

    // 6. Density calculate
    return rememberDensityDp(
        key = uniqueKey,
        layoutStamp = layoutStamp,
        context = context,
        num = superX,
        config = config,
        qualifier = superDpQualifier,
        reverseValue = Inverter.DEFAULT,
        repairNeedInt = repairNeedInt,
        isRotationFix = isRotationFix,
        dpBasic = dpBasic
    )
}

/**
 * Px form of dsdpMode: it selects the base and qualifier the same way, and the density is added to
 * the stamp.
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun dsdpModePx(
    num1: Int,
    num2: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    repairNeedInt: Boolean = false,
    isRotationFix: Boolean = false,
    dpBasic: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // 判断模式是否匹配
    val isModeDark = getCurrentUiModeType() == type
    val resolvedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH

    // Matching mode uses num2 with the given qualifier, otherwise num1 with SMALL_WIDTH
    val superX = if (isModeDark) num2.toFloat() else num1.toFloat()
    val superDpQualifier = if (isModeDark) resolvedQualifier else DpQualifier.SMALL_WIDTH

    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // valueType PX keeps these entries apart from the DP entries of dsdpMode that share the same
    // base and qualifier.
    val uniqueKey = DimenCache.buildKey(
        num1 = superX,
        isLandscape = isLandscape,
        repairNeedInt = repairNeedInt,
        calcType = DimenCache.CalcType.DENSITY,
        qualifier = superDpQualifier,
        inverter = Inverter.DEFAULT,
        needFix = isRotationFix,
        valueType = DimenCache.ValueType.PX,
        dpBasic = dpBasic
    )

    val layoutStamp = pxRememberStamp(layoutRememberStamp(config, context), density)

    // 6. Density calculate
    return rememberDensityPxFromDp(
        key = uniqueKey,
        layoutStamp = layoutStamp,
        context = context,
        density = density,
        num = superX,
        config = config,
        qualifier = superDpQualifier,
        reverseValue = Inverter.DEFAULT,
        repairNeedInt = repairNeedInt,
        isRotationFix = isRotationFix,
        dpBasic = dpBasic
    )
}
