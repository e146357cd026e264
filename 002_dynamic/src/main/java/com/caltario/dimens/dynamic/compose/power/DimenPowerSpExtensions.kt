package com.caltario.dimens.dynamic.compose.power

import android.content.res.Configuration

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit

import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.Orientation
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.DimenCache.CalcType
import com.caltario.dimens.dynamic.core.DimenCache.ValueType

/**
 * 当前 Composable 语境下的 sp 数值扩展。
 */
@Composable
fun Number.pwsspRotatePx(landscapeSp: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, scale: Boolean = true, filter: Boolean = false, toDp: Boolean = false, fkeyer: Float? = null): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Any Orientation other than LANDSCAPE or PORTRAIT never matches, so the receiver value is
    // always used for it.
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // A matching orientation picks landscapeSp. Otherwise the receiver number is the base, and the
    // qualifier also falls back to SMALL_WIDTH below.
    val baseVal = if(isOrientation) landscapeSp.toFloat() else this.toFloat()
    // 方向不匹配时固定使用 SMALL_WIDTH 限定符
    val calcQualifier = if(isOrientation) qualifier else DpQualifier.SMALL_WIDTH
    val calcType = if (scale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    // The stamp combines the layout stamp with the current density and is passed to the remember
    // call next to the key.
    val swDpStamp = spRememberStamp(layoutRememberStamp(config, context), density)
    // The key uses the device's real landscape flag, not isOrientation, together with the chosen
    // base value and the qualifier actually used. Every input that differs between the two
    // branches therefore also differs in the key.
    return rememberPowerSpPx(DimenCache.buildKey(baseVal, config.orientation == Configuration.ORIENTATION_LANDSCAPE, filter, CalcType.POWER, calcQualifier, Inverter.DEFAULT, toDp, calcType, fkeyer), swDpStamp, context, density, baseVal, config, calcQualifier, Inverter.DEFAULT, scale, filter, toDp, fkeyer)
}

/**
 * Unlike the Number overload, this keeps the given qualifier in both branches instead of falling
 * back to SMALL_WIDTH.
 */
@Composable
fun TextUnit.pwsspRotate(landscapeSp: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, scale: Boolean = true, filter: Boolean = false, toDp: Boolean = false, fkeyer: Float? = null): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    // Only the numeric part of the receiver is taken; its unit type is not checked.
    val baseVal = if(isOrientation) landscapeSp.toFloat() else this.value
    val calcType = if (scale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val swDpStamp = spRememberStamp(layoutRememberStamp(config, context), density)
    return rememberPowerSp(DimenCache.buildKey(baseVal, config.orientation == Configuration.ORIENTATION_LANDSCAPE, filter, CalcType.POWER, qualifier, Inverter.DEFAULT, toDp, calcType, fkeyer), swDpStamp, context, density, baseVal, config, qualifier, Inverter.DEFAULT, scale, filter, toDp, fkeyer)
}

@Composable
fun TextUnit.pwsspRotatePx(landscapeSp: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, scale: Boolean = true, filter: Boolean = false, toDp: Boolean = false, fkeyer: Float? = null): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseVal = if(isOrientation) landscapeSp.toFloat() else this.value
    val calcType = if (scale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val swDpStamp = spRememberStamp(layoutRememberStamp(config, context), density)
    return rememberPowerSpPx(DimenCache.buildKey(baseVal, config.orientation == Configuration.ORIENTATION_LANDSCAPE, filter, CalcType.POWER, qualifier, Inverter.DEFAULT, toDp, calcType, fkeyer), swDpStamp, context, density, baseVal, config, qualifier, Inverter.DEFAULT, scale, filter, toDp, fkeyer)
}

/**
 * Plain variants always key and compute on landscapeSp. They hand the match flag and the receiver
 * itself to the remember call, which makes the choice between them.
 */
@Composable
fun TextUnit.pwsspRotatePlain(landscapeSp: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, scale: Boolean = true, filter: Boolean = false, toDp: Boolean = false, fkeyer: Float? = null): TextUnit {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseVal = landscapeSp.toFloat()
    val calcType = if (scale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE
    val swDpStamp = spRememberStamp(layoutRememberStamp(config, context), density)
    return rememberPowerSp(DimenCache.buildKey(baseVal, config.orientation == Configuration.ORIENTATION_LANDSCAPE, filter, CalcType.POWER, qualifier, Inverter.DEFAULT, toDp, calcType, fkeyer), swDpStamp, context, density, baseVal, config, qualifier, Inverter.DEFAULT, scale, filter, toDp, fkeyer, isOrientation, this)
}

@Composable
fun TextUnit.pwsspRotatePlainPx(landscapeSp: Number, qualifier: DpQualifier = DpQualifier.SMALL_WIDTH, orientation: Orientation = Orientation.LANDSCAPE, scale: Boolean = true, filter: Boolean = false, toDp: Boolean = false, fkeyer: Float? = null): Float {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    val baseVal = landscapeSp.toFloat()
    val calcType = if (scale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE
    val swDpStamp = spRememberStamp(layoutRememberStamp(config, context), density)
    // The receiver is passed as pixels at the current density. For example, 16.sp with density 2
    // and font scale 1 gives 32f. Density.toPx accepts only sp units.
    return rememberPowerSpPx(DimenCache.buildKey(baseVal, config.orientation == Configuration.ORIENTATION_LANDSCAPE, filter, CalcType.POWER, qualifier, Inverter.DEFAULT, toDp, calcType, fkeyer), swDpStamp, context, density, baseVal, config, qualifier, Inverter.DEFAULT, scale, filter, toDp, fkeyer, isOrientation, with(density) { this@pwsspRotatePlainPx.toPx() })
}

// ===================================================
// 两个 TextUnit 之间按方向直接选取
// ===================================================

@Composable
fun TextUnit.pwsspRotatePlain(landscapeValue: TextUnit, orientation: Orientation = Orientation.LANDSCAPE): TextUnit {
    // Picks one of two ready TextUnits with no power calculation or caching. The result changes
    // when the configuration's orientation changes.
    val config = LocalConfiguration.current
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isOrientation) {
        landscapeValue
    } else {
        this
    }
}

@Composable
fun TextUnit.pwsspRotatePlainPx(landscapeValue: TextUnit, orientation: Orientation = Orientation.LANDSCAPE): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isOrientation) {
        // Converted with the current density and font scale, so both arguments must be sp.
        with(density) { landscapeValue.toPx() }
    } else {
        with(density) { this@pwsspRotatePlainPx.toPx() }
    }
}

/**
 * Same selection as pwsspRotatePlain, with no power calculation or caching.
 */
@Composable
fun TextUnit.pwhspRotatePlain(landscapeValue: TextUnit, orientation: Orientation = Orientation.LANDSCAPE): TextUnit {
    val config = LocalConfiguration.current
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isOrientation) {
        landscapeValue
    } else {
        this
    }
}

@Composable
fun TextUnit.pwhspRotatePlainPx(landscapeValue: TextUnit, orientation: Orientation = Orientation.LANDSCAPE): Float {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val isOrientation = when (orientation) {
        Orientation.LANDSCAPE -> config.orientation == Configuration.ORIENTATION_LANDSCAPE
        Orientation.PORTRAIT -> config.orientation == Configuration.ORIENTATION_PORTRAIT
        else -> false
    }
    return if (isOrientation) {
        with(density) { landscapeValue.toPx() }
    } else {
        with(density) { this@pwhspRotatePlainPx.toPx() }
    }
}
