package com.caltario.dimens.dynamic.compose.density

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
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

/**
 * 方向旋转的SP获取，自动判断当前方向并使用对应的尺寸值
 * @receiver 默认的尺寸值（用于非目标方向）
 * @param orientationValue 目标方向的尺寸值（用于匹配方向时）
 * @param qualifier 参考尺寸类型
 * @param orientation 目标方向（LANDSCAPE或PORTRAIT）
 * @param dimenWithScale 是否使用系统缩放
 */
@Composable
fun TextUnit.dwspRotate(
    orientationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    dimenWithScale: Boolean = true,
    rtlMirror: Boolean = false,
    extended: Boolean = false,
    maxSp: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // True when the current configuration matches the requested orientation
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // If orientation is neither LANDSCAPE nor PORTRAIT, isOrientation is false and the receiver's
    // value is used. Only the receiver's number is read. Its unit (sp or em) is not checked.
    val usedDimenValue = if (isOrientation) orientationValue.toFloat() else this.value

    // Only Inverter.DEFAULT is used here, so none of these functions ever applies an inversion.
    val inverter = Inverter.DEFAULT

    // The landscape flag is taken from the real configuration, not from isOrientation. Results for
    // the same value are therefore keyed separately for each actual orientation.
    val baseKey = DimenCache.buildKey(
        usedDimenValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        rtlMirror,
        DimenCache.CalcType.DENSITY,
        qualifier,
        inverter,
        extended,
        if (dimenWithScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
        maxSp
    )

    // The layout stamp is built first because the sp stamp is derived from it and density. The
    // stamp and baseKey are passed together to the remember call.
    val layoutStamp = layoutRememberStamp(config, context)
    val compositeStamp = spRememberStamp(layoutStamp, density)

    return rememberDensitySp(
        baseKey,
        compositeStamp,
        context,
        density,
        usedDimenValue,
        config,
        qualifier,
        inverter,
        dimenWithScale,
        rtlMirror,
        extended,
        maxSp
    )

}


/**
 * 方向旋转的SP Px获取，自动判断当前方向并使用对应的尺寸值
 * @receiver 默认的尺寸值（用于非目标方向）
 * @param orientationValue 目标方向的尺寸值（用于匹配方向时）
 * @param qualifier 参考尺寸类型
 * @param orientation 目标方向（LANDSCAPE或PORTRAIT）
 * @param dimenWithScale 是否使用系统缩放
 */
@Composable
fun TextUnit.dwspRotatePx(
    orientationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    dimenWithScale: Boolean = true,
    rtlMirror: Boolean = false,
    extended: Boolean = false,
    maxSp: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // True when the current configuration matches the requested orientation
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // The Number is narrowed with toFloat, so a Double such as 14.5 is kept exactly, but very
    // large values lose precision.
    val usedDimenValue = if (isOrientation) orientationValue.toFloat() else this.value

    val inverter = Inverter.DEFAULT

    val baseKey = DimenCache.buildKey(
        usedDimenValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        rtlMirror,
        DimenCache.CalcType.DENSITY,
        qualifier,
        inverter,
        extended,
        if (dimenWithScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
        maxSp
    )

    val layoutStamp = layoutRememberStamp(config, context)
    val compositeStamp = spRememberStamp(layoutStamp, density)

    return rememberDensitySpPx(
        baseKey,
        compositeStamp,
        context,
        density,
        usedDimenValue,
        config,
        qualifier,
        inverter,
        dimenWithScale,
        rtlMirror,
        extended,
        maxSp
    )
}

/**
 * 方向旋转的SP获取，以目标方向的尺寸值计算，并附带是否匹配目标方向及默认尺寸值
 * @receiver 默认的尺寸值
 * @param orientationValue 目标方向的尺寸值
 * @param qualifier 参考尺寸类型
 * @param orientation 目标方向（LANDSCAPE或PORTRAIT）
 * @param dimenWithScale 是否使用系统缩放
 */
@Composable
fun TextUnit.dwspRotatePlain(
    orientationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    dimenWithScale: Boolean = true,
    rtlMirror: Boolean = false,
    extended: Boolean = false,
    maxSp: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // True when the current configuration matches the requested orientation
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    // Unlike dwspRotate, the computed value here always comes from orientationValue, whatever the
    // current orientation. The match flag and the receiver are passed along so the result can
    // carry both.
    val usedDimenValue = orientationValue.toFloat()

    val inverter = Inverter.DEFAULT

    val baseKey = DimenCache.buildKey(
        usedDimenValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        rtlMirror,
        DimenCache.CalcType.DENSITY,
        qualifier,
        inverter,
        extended,
        if (dimenWithScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
        maxSp
    )

    val layoutStamp = layoutRememberStamp(config, context)
    val compositeStamp = spRememberStamp(layoutStamp, density)

    return rememberDensitySp(
        baseKey,
        compositeStamp,
        context,
        density,
        usedDimenValue,
        config,
        qualifier,
        inverter,
        dimenWithScale,
        rtlMirror,
        extended,
        maxSp,
        isOrientation,
        this
    )
}

/**
 * 方向旋转的SP Px获取，以目标方向的尺寸值计算，并附带是否匹配目标方向及默认尺寸的像素值
 * @receiver 默认的尺寸值
 * @param orientationValue 目标方向的尺寸值
 * @param qualifier 参考尺寸类型
 * @param orientation 目标方向（LANDSCAPE或PORTRAIT）
 * @param dimenWithScale 是否使用系统缩放
 */
@Composable
fun TextUnit.dwspRotatePlainPx(
    orientationValue: Number,
    qualifier: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    dimenWithScale: Boolean = true,
    rtlMirror: Boolean = false,
    extended: Boolean = false,
    maxSp: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // True when the current configuration matches the requested orientation
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }

    val usedDimenValue = orientationValue.toFloat()

    val inverter = Inverter.DEFAULT

    val baseKey = DimenCache.buildKey(
        usedDimenValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        rtlMirror,
        DimenCache.CalcType.DENSITY,
        qualifier,
        inverter,
        extended,
        if (dimenWithScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
        maxSp
    )

    val layoutStamp = layoutRememberStamp(config, context)
    val compositeStamp = spRememberStamp(layoutStamp, density)

    return rememberDensitySpPx(
        baseKey,
        compositeStamp,
        context,
        density,
        usedDimenValue,
        config,
        qualifier,
        inverter,
        dimenWithScale,
        rtlMirror,
        extended,
        maxSp,
        isOrientation,
        with(density) { this@dwspRotatePlainPx.toPx() }
    )
}

/**
 * UI模式的SP获取，当前UI模式与目标模式一致时使用modeValue，否则使用接收者尺寸
 * @param modeValue 目标模式的尺寸值
 * @param type 目标UI模式
 * @param qualifier 参考尺寸类型（为空时使用SMALL_WIDTH）
 * @param dimenWithScale 是否使用系统缩放
 */
@Composable
fun TextUnit.dsspMode(
    modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    dimenWithScale: Boolean = true,
    rtlMirror: Boolean = false,
    extended: Boolean = false,
    maxSp: Float? = null
): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // getCurrentUiModeType takes no configuration argument. The mode is compared by plain equality
    // with the requested type.
    val isTargetMode = getCurrentUiModeType() == type

    val usedDimenValue = if (isTargetMode) modeValue.toFloat() else this.value
    // A null qualifier means SMALL_WIDTH here, while the rotate functions default to WIDTH. Unlike
    // dsspModePx, the caller's qualifier applies in both modes.
    val usedQualifier = qualifier ?: DpQualifier.SMALL_WIDTH

    val inverter = Inverter.DEFAULT

    val baseKey = DimenCache.buildKey(
        usedDimenValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        rtlMirror,
        DimenCache.CalcType.DENSITY,
        usedQualifier,
        inverter,
        extended,
        if (dimenWithScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
        maxSp
    )

    val layoutStamp = layoutRememberStamp(config, context)
    val compositeStamp = spRememberStamp(layoutStamp, density)

    return rememberDensitySp(
        baseKey,
        compositeStamp,
        context,
        density,
        usedDimenValue,
        config,
        usedQualifier,
        inverter,
        dimenWithScale,
        rtlMirror,
        extended,
        maxSp
    )
}

/**
 * UI模式的SP Px获取，当前UI模式与目标模式一致时使用modeValue，否则使用接收者尺寸
 * @param modeValue 目标模式的尺寸值
 * @param type 目标UI模式
 * @param qualifier 参考尺寸类型（为空或非目标模式时使用SMALL_WIDTH）
 * @param dimenWithScale 是否使用系统缩放
 */
@Composable
fun Number.dsspModePx(
    modeValue: Number,
    type: UiModeType,
    qualifier: DpQualifier? = null,
    dimenWithScale: Boolean = true,
    rtlMirror: Boolean = false,
    extended: Boolean = false,
    maxSp: Float? = null
): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current

    val isTargetMode = getCurrentUiModeType() == type

    // For example, 12.dsspModePx(16, type) uses 16 when the current mode equals type and 12
    // otherwise.
    val usedDimenValue: Float = if (isTargetMode) modeValue.toFloat() else this.toFloat()
    // Outside the target mode the qualifier always falls back to SMALL_WIDTH
    val usedQualifier = if (isTargetMode) qualifier ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH

    val inverter = Inverter.DEFAULT

    val baseKey = DimenCache.buildKey(
        usedDimenValue,
        config.orientation == Configuration.ORIENTATION_LANDSCAPE,
        rtlMirror,
        DimenCache.CalcType.DENSITY,
        usedQualifier,
        inverter,
        extended,
        if (dimenWithScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
        maxSp
    )

    val layoutStamp = layoutRememberStamp(config, context)
    val compositeStamp = spRememberStamp(layoutStamp, density)

    return rememberDensitySpPx(
        baseKey,
        compositeStamp,
        context,
        density,
        usedDimenValue,
        config,
        usedQualifier,
        inverter,
        dimenWithScale,
        rtlMirror,
        extended,
        maxSp
    )
}
