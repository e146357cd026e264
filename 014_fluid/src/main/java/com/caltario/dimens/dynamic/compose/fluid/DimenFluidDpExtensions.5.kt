/*
 * Composable extensions on Dp and Int that choose a base dp value depending on whether the current
 * UI mode matches a requested mode, then return a fluid-scaled dimension as a Float in dp or px.
 * Each function reads configuration, context and, for px, density from composition locals. It then
 * picks a base value and a DpQualifier, builds a DimenCache key from them plus orientation and
 * flags, and hands everything to rememberFluidDp or rememberFluidPxFromDp. The fsdp group defaults
 * to SMALL_WIDTH and the fhdp group to HEIGHT; each px version differs from its dp twin only in
 * ValueType.PX and a density-aware remember stamp.
 */
package com.caltario.dimens.dynamic.compose.fluid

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

// Fluid dp and px helpers that use baseDp instead of the receiver while the current UI mode matches uiModeType.
@Composable
fun Dp.fsdpMode(
    baseDp: Number, uiModeType: UiModeType,
    dpQualifier: DpQualifier? = null,
    useCenterBox: Boolean = false, usePreComputedCache: Boolean = false,
    coeffMax: Float? = null,
): Float { val c=LocalConfiguration.current; val x=LocalContext.current; val cur=getCurrentUiModeType()==uiModeType
    // Example: on 16.dp with baseDp 24, a matching mode gives b = 24f and any other mode gives b =
    // 16f; a null dpQualifier becomes SMALL_WIDTH.
    val eq=dpQualifier?:DpQualifier.SMALL_WIDTH; val b=if(cur) baseDp.toFloat() else this.value
    // The key carries the chosen base, the landscape flag, the qualifier and ValueType.DP, so a
    // rotation or a different base lands on a different cache entry.
    val key=DimenCache.buildKey(b,c.orientation==Configuration.ORIENTATION_LANDSCAPE,useCenterBox,DimenCache.CalcType.FLUID,eq,Inverter.DEFAULT,usePreComputedCache,DimenCache.ValueType.DP,coeffMax)
    // layoutRememberStamp is built from configuration and context, so the remembered value follows
    // layout changes; Inverter.DEFAULT is fixed for every helper here.
    return rememberFluidDp(key,layoutRememberStamp(c,x),x,b,c,eq,Inverter.DEFAULT,useCenterBox,usePreComputedCache,coeffMax) }

/**
 * Same choice of base and qualifier as fsdpMode, but the result is in pixels.
 */
@Composable
fun Dp.fsdpModePx(
    baseDp: Number, uiModeType: UiModeType,
    dpQualifier: DpQualifier? = null,
    useCenterBox: Boolean = false, usePreComputedCache: Boolean = false,
    coeffMax: Float? = null,
): Float { val c=LocalConfiguration.current; val x=LocalContext.current; val d=LocalDensity.current; val cur=getCurrentUiModeType()==uiModeType
    val eq=dpQualifier?:DpQualifier.SMALL_WIDTH; val b=if(cur) baseDp.toFloat() else this.value
    // ValueType.PX keeps this entry apart from the dp entry that has the same base, qualifier and
    // orientation.
    val key=DimenCache.buildKey(b,c.orientation==Configuration.ORIENTATION_LANDSCAPE,useCenterBox,DimenCache.CalcType.FLUID,eq,Inverter.DEFAULT,usePreComputedCache,DimenCache.ValueType.PX,coeffMax)
    // pxRememberStamp wraps the layout stamp with the current Density, so a density change on its
    // own also recomputes the value; the density is passed again for the dp-to-px step.
    return rememberFluidPxFromDp(key,pxRememberStamp(layoutRememberStamp(c,x),d),x,d,b,c,eq,Inverter.DEFAULT,useCenterBox,usePreComputedCache,coeffMax) }

// Always scales baseDp; the mode match and the receiver are handed on to the remembered calculation.
@Composable
fun Dp.fsdpModePlain(
    baseDp: Number, uiModeType: UiModeType,
    dpQualifier: DpQualifier? = null,
    forceCache: Boolean = false, forceCenterBox: Boolean = false,
    finalDp: Float? = null,
): Float { val c=LocalConfiguration.current; val x=LocalContext.current; val cur=getCurrentUiModeType()==uiModeType
    // Unlike fsdpMode, b never takes the receiver, so the mode check does not change the base
    // stored in the key.
    val eq=dpQualifier?:DpQualifier.SMALL_WIDTH; val b=baseDp.toFloat()
    // The flags fill the key in the order forceCache, then forceCenterBox, with finalDp in the
    // last slot.
    val key=DimenCache.buildKey(b,c.orientation==Configuration.ORIENTATION_LANDSCAPE,forceCache,DimenCache.CalcType.FLUID,eq,Inverter.DEFAULT,forceCenterBox,DimenCache.ValueType.DP,finalDp)
    // Two extra arguments go to rememberFluidDp, the mode match cur and the receiver Dp itself, so
    // the choice between baseDp and the receiver is left to that call.
    return rememberFluidDp(key,layoutRememberStamp(c,x),x,b,c,eq,Inverter.DEFAULT,forceCache,forceCenterBox,finalDp,cur,this) }

/**
 * Pixel twin of fsdpModePlain, built on the density-aware stamp.
 */
@Composable
fun Dp.fsdpModePlainPx(
    baseDp: Number, uiModeType: UiModeType,
    dpQualifier: DpQualifier? = null,
    forceCache: Boolean = false, forceCenterBox: Boolean = false,
    finalDp: Float? = null,
): Float { val c=LocalConfiguration.current; val x=LocalContext.current; val d=LocalDensity.current; val cur=getCurrentUiModeType()==uiModeType
    val eq=dpQualifier?:DpQualifier.SMALL_WIDTH; val b=baseDp.toFloat()
    val key=DimenCache.buildKey(b,c.orientation==Configuration.ORIENTATION_LANDSCAPE,forceCache,DimenCache.CalcType.FLUID,eq,Inverter.DEFAULT,forceCenterBox,DimenCache.ValueType.PX,finalDp)
    // The receiver is converted to pixels with the current Density before it is passed, so the
    // last argument is already in px while b stays in dp.
    return rememberFluidPxFromDp(key,pxRememberStamp(layoutRememberStamp(c,x),d),x,d,b,c,eq,Inverter.DEFAULT,forceCache,forceCenterBox,finalDp,cur,with(d){this@fsdpModePlainPx.toPx()}) }

// Outside the matching mode the Int variants always fall back to the HEIGHT qualifier.
@Composable
fun Int.fhdpMode(
    baseDp: Number, uiModeType: UiModeType,
    dpQualifier: DpQualifier? = null,
    useCenterBox: Boolean = false, usePreComputedCache: Boolean = false,
    coeffMax: Float? = null,
): Float { val c=LocalConfiguration.current; val x=LocalContext.current; val cur=getCurrentUiModeType()==uiModeType
    // Example: 10.fhdpMode(20, mode, DpQualifier.SMALL_WIDTH) gives b = 20f with SMALL_WIDTH when
    // the mode matches, and b = 10f with HEIGHT otherwise, dropping the supplied qualifier.
    val b=if(cur) baseDp.toFloat() else this.toFloat(); val eq=if(cur) dpQualifier?:DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val key=DimenCache.buildKey(b,c.orientation==Configuration.ORIENTATION_LANDSCAPE,useCenterBox,DimenCache.CalcType.FLUID,eq,Inverter.DEFAULT,usePreComputedCache,DimenCache.ValueType.DP,coeffMax)
    return rememberFluidDp(key,layoutRememberStamp(c,x),x,b,c,eq,Inverter.DEFAULT,useCenterBox,usePreComputedCache,coeffMax) }

/**
 * Pixel twin of Int.fhdpMode with the same HEIGHT fallback outside the matching mode.
 */
@Composable
fun Int.fhdpModePx(
    baseDp: Number, uiModeType: UiModeType,
    dpQualifier: DpQualifier? = null,
    useCenterBox: Boolean = false, usePreComputedCache: Boolean = false,
    coeffMax: Float? = null,
): Float { val c=LocalConfiguration.current; val x=LocalContext.current; val d=LocalDensity.current; val cur=getCurrentUiModeType()==uiModeType
    val b=if(cur) baseDp.toFloat() else this.toFloat(); val eq=if(cur) dpQualifier?:DpQualifier.HEIGHT else DpQualifier.HEIGHT
    val key=DimenCache.buildKey(b,c.orientation==Configuration.ORIENTATION_LANDSCAPE,useCenterBox,DimenCache.CalcType.FLUID,eq,Inverter.DEFAULT,usePreComputedCache,DimenCache.ValueType.PX,coeffMax)
    // As in the other px helpers, density feeds both the remember stamp and the conversion.
    return rememberFluidPxFromDp(key,pxRememberStamp(layoutRememberStamp(c,x),d),x,d,b,c,eq,Inverter.DEFAULT,useCenterBox,usePreComputedCache,coeffMax) }

/**
 * Dp receiver form of fhdpMode, where the base comes from the receiver's dp value.
 */
@Composable
fun Dp.fhdpMode(
    baseDp: Number, uiModeType: UiModeType,
    dpQualifier: DpQualifier? = null,
    useCenterBox: Boolean = false, usePreComputedCache: Boolean = false,
    coeffMax: Float? = null,
): Float { val c=LocalConfiguration.current; val x=LocalContext.current; val cur=getCurrentUiModeType()==uiModeType
    // Here dpQualifier is kept in both branches, unlike the Int versions; only the base switches
    // between baseDp and the receiver's value.
    val b=if(cur) baseDp.toFloat() else this.value; val eq=dpQualifier?:DpQualifier.HEIGHT
    val key=DimenCache.buildKey(b,c.orientation==Configuration.ORIENTATION_LANDSCAPE,useCenterBox,DimenCache.CalcType.FLUID,eq,Inverter.DEFAULT,usePreComputedCache,DimenCache.ValueType.DP,coeffMax)
    return rememberFluidDp(key,layoutRememberStamp(c,x),x,b,c,eq,Inverter.DEFAULT,useCenterBox,usePreComputedCache,coeffMax) }

/**
 * Pixel form of Dp.fhdpMode; it keeps the caller's qualifier whatever the mode.
 */
@Composable
fun Dp.fhdpModePx(
    baseDp: Number, uiModeType: UiModeType,
    dpQualifier: DpQualifier? = null,
    useCenterBox: Boolean = false, usePreComputedCache: Boolean = false,
    coeffMax: Float? = null,
): Float { val c=LocalConfiguration.current; val x=LocalContext.current; val d=LocalDensity.current; val cur=getCurrentUiModeType()==uiModeType
    val b=if(cur) baseDp.toFloat() else this.value; val eq=dpQualifier?:DpQualifier.HEIGHT
    val key=DimenCache.buildKey(b,c.orientation==Configuration.ORIENTATION_LANDSCAPE,useCenterBox,DimenCache.CalcType.FLUID,eq,Inverter.DEFAULT,usePreComputedCache,DimenCache.ValueType.PX,coeffMax)
    return rememberFluidPxFromDp(key,pxRememberStamp(layoutRememberStamp(c,x),d),x,d,b,c,eq,Inverter.DEFAULT,useCenterBox,usePreComputedCache,coeffMax) }
