package com.caltario.dimens.dynamic.compose.fill

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.pxRememberStamp

// ===== DP 限定符版本（仅返回值） =====

/**
 * 限定符满足时按 dpValue 缩放，否则以接收者 dp 作为回退值
 *
 * @param dpValue dp 值
 * @param qualifier 限定符
 * @param qualifierValue 限定符值
 * @param qualifierDimension 计算所用的限定符，默认为 WIDTH
 * @return dp 值
 */
@Composable
fun Dp.flwdpQualifierPlain(
    dpValue: Number,
    qualifier: DpQualifier,
    qualifierValue: Number,
    qualifierDimension: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Dp {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    // The check uses >=, so a current qualifier value equal to qualifierValue counts as satisfied.
    // For example, 600 against a threshold of 600 passes, and 599 does not.
    val satisfied = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val baseValue = dpValue.toFloat()
    // Without qualifierDimension, the Plain variants scale by WIDTH, while the Screen variants
    // default to SMALL_WIDTH.
    val finalQualifier = qualifierDimension ?: DpQualifier.WIDTH
    // Orientation is part of the cache key, so landscape and portrait results are stored
    // separately for the same base value.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The scaled dpValue and the fallback receiver both go to rememberFillDp, which picks the
    // result from satisfied. The receiver is not scaled here.
    return rememberFillDp(
        DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, finalQualifier, inverter, applyAspectRatio, DimenCache.ValueType.DP, customSensitivityK),
        layoutRememberStamp(configuration, context),
        context, baseValue, configuration, finalQualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, satisfied, this
    )
}

/**
 * 限定符满足时按 dpValue 缩放，否则以接收者 dp 作为回退值
 *
 * @return px 值
 */
@Composable
fun Dp.flwdpQualifierPlainPx(
    dpValue: Number,
    qualifier: DpQualifier,
    qualifierValue: Number,
    qualifierDimension: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // The threshold rule matches the dp variant: the qualifier passes when the current value is at
    // least qualifierValue.
    val satisfied = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val baseValue = dpValue.toFloat()
    val finalQualifier = qualifierDimension ?: DpQualifier.WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // The px stamp wraps the layout stamp with density, so a density change alone also refreshes
    // the remembered px value.
    return rememberFillPxFromDp(
        DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, finalQualifier, inverter, applyAspectRatio, DimenCache.ValueType.PX, customSensitivityK),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, finalQualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, satisfied,
        with(density) { this@flwdpQualifierPlainPx.toPx() }
    )
}

// ===== UI 模式 + DP 限定符版本 =====

/**
 * UI 模式与限定符同时满足时使用 matched，否则使用接收者数值
 *
 * @param matched 匹配成功时的值
 * @param mode UI 模式
 * @param qualifier 限定符
 * @param qualifierValue 限定符值
 * @param qualifierDimension 匹配成功时计算所用的限定符，默认为 SMALL_WIDTH
 * @return dp 值
 */
@Composable
fun Number.flsdpScreen(
    matched: Number,
    mode: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    qualifierDimension: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // The UI mode must equal mode exactly, and the qualifier threshold must also pass. Either one
    // failing selects the receiver.
    val modeMatched = getCurrentUiModeType() == mode
    val qualifierMatched = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val satisfied = modeMatched && qualifierMatched
    // With a receiver of 16, matched 24, and both conditions met, the base is 24. Otherwise it is
    // 16, and both go through the same fill scaling.
    val baseValue = if (satisfied) matched.toFloat() else this.toFloat()
    // 未匹配时总是按 SMALL_WIDTH 计算
    val finalQualifier = if (!satisfied || qualifierDimension == null) DpQualifier.SMALL_WIDTH else qualifierDimension
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    // ValueType.DP keeps this entry apart from the PX entry built from the same base value and
    // qualifier.
    val key = DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, finalQualifier, inverter, applyAspectRatio, DimenCache.ValueType.DP, customSensitivityK)
    val stamp = layoutRememberStamp(configuration, context)
    // The base value is already resolved, so no satisfied flag or fallback is passed, and the
    // result is always scaled.
    return rememberFillDp(key, stamp, context, baseValue, configuration, finalQualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
}

/**
 * UI 模式与限定符同时满足时使用 matched，否则使用接收者数值
 *
 * @return px 值
 */
@Composable
fun Number.flsdpScreenPx(
    matched: Number,
    mode: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    qualifierDimension: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val modeMatched = getCurrentUiModeType() == mode
    val qualifierMatched = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val satisfied = modeMatched && qualifierMatched
    // The selection is the same as the dp variant: matched when both checks pass, otherwise the
    // receiver as a plain number.
    val baseValue = if (satisfied) matched.toFloat() else this.toFloat()
    // 未匹配时总是按 SMALL_WIDTH 计算
    val finalQualifier = if (!satisfied || qualifierDimension == null) DpQualifier.SMALL_WIDTH else qualifierDimension
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberFillPxFromDp(
        DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, finalQualifier, inverter, applyAspectRatio, DimenCache.ValueType.PX, customSensitivityK),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, finalQualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

/**
 * UI 模式与限定符同时满足时使用 matched，否则使用接收者 dp
 *
 * @return dp 值
 */
@Composable
fun Dp.flsdpScreen(
    matched: Number,
    mode: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    qualifierDimension: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val modeMatched = getCurrentUiModeType() == mode
    val qualifierMatched = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    // The receiver's raw dp value is the fallback. For example, 16.dp contributes 16f, which is
    // then scaled like matched.
    val baseValue = if (modeMatched && qualifierMatched) matched.toFloat() else this.value
    // Unlike the Number variant, a given qualifierDimension applies whether or not the conditions
    // match. SMALL_WIDTH is used only when it is null.
    val finalQualifier = qualifierDimension ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, finalQualifier, inverter, applyAspectRatio, DimenCache.ValueType.DP, customSensitivityK)
    val stamp = layoutRememberStamp(configuration, context)
    return rememberFillDp(key, stamp, context, baseValue, configuration, finalQualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
}

/**
 * UI 模式与限定符同时满足时使用 matched，否则使用接收者 dp
 *
 * @return px 值
 */
@Composable
fun Dp.flsdpScreenPx(
    matched: Number,
    mode: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    qualifierDimension: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Float {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val modeMatched = getCurrentUiModeType() == mode
    val qualifierMatched = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    // Both sides are in dp units here. The px conversion happens after scaling, inside
    // rememberFillPxFromDp.
    val baseValue = if (modeMatched && qualifierMatched) matched.toFloat() else this.value
    val finalQualifier = qualifierDimension ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    return rememberFillPxFromDp(
        DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, finalQualifier, inverter, applyAspectRatio, DimenCache.ValueType.PX, customSensitivityK),
        pxRememberStamp(layoutRememberStamp(configuration, context), density),
        context, density, baseValue, configuration, finalQualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )
}

/**
 * UI 模式与限定符同时满足时按 dpValue 缩放，否则以接收者 dp 作为回退值（仅返回值）
 *
 * @return dp 值
 */
@Composable
fun Dp.flsdpScreenPlain(
    dpValue: Number,
    mode: UiModeType,
    qualifier: DpQualifier,
    qualifierValue: Number,
    qualifierDimension: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): Dp {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val modeMatched = getCurrentUiModeType() == mode
    val qualifierMatched = getQualifierValue(qualifier, configuration) >= qualifierValue.toFloat()
    val satisfied = modeMatched && qualifierMatched
    // The base is always dpValue. The mode and qualifier result only decide, through satisfied,
    // whether the receiver is returned instead.
    val baseValue = dpValue.toFloat()
    val finalQualifier = qualifierDimension ?: DpQualifier.SMALL_WIDTH
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val inverter = Inverter.DEFAULT
    val key = DimenCache.buildKey(baseValue, isLandscape, ignoreMultiWindows, DimenCache.CalcType.FILL, finalQualifier, inverter, applyAspectRatio, DimenCache.ValueType.DP, customSensitivityK)
    val stamp = layoutRememberStamp(configuration, context)
    // satisfied and the receiver are forwarded so that rememberFillDp can return the receiver as
    // the fallback.
    return rememberFillDp(key, stamp, context, baseValue, configuration, finalQualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, satisfied, this)
}
