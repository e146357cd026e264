/*
 * Shows how an app wires the library: DimenCache.init once at startup, then
 * invalidateOnConfigChange from every configuration change, so later reads see the new screen.
 * Sizes are then read inside a composition. exampleSizes evaluates one call from each family and
 * pairs each result with a label. Compose calls go through builders and extensions, while
 * Context-taking calls return px. Two common packages both define DpQualifier, Inverter and
 * UiModeType, so the app package's versions are imported under App aliases to keep them apart.
 */
package com.caltario.dimens.example

import android.content.Context
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltario.dimens.app.common.effectiveDpQualifier
import com.caltario.dimens.app.common.DpQualifier as AppDpQualifier
import com.caltario.dimens.app.common.Inverter as AppInverter
import com.caltario.dimens.app.common.UiModeType as AppUiModeType
import com.caltario.dimens.dynamic.code.fit.ftsdp
import com.caltario.dimens.dynamic.code.perimeter.prssp
import com.caltario.dimens.dynamic.code.ssp
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.compose.DimenScaled
import com.caltario.dimens.dynamic.compose.auto.AutoSp
import com.caltario.dimens.dynamic.compose.auto.ahdpScreen
import com.caltario.dimens.dynamic.compose.auto.asdpRotate
import com.caltario.dimens.dynamic.compose.density.DensitySp
import com.caltario.dimens.dynamic.compose.density.DimenDensity
import com.caltario.dimens.dynamic.compose.diagonal.DiagonalSp
import com.caltario.dimens.dynamic.compose.diagonal.DimenDiagonal
import com.caltario.dimens.dynamic.compose.diagonal.dgsdpScreen
import com.caltario.dimens.dynamic.compose.fill.FillSp
import com.caltario.dimens.dynamic.compose.fill.flsdpRotate
import com.caltario.dimens.dynamic.compose.fit.DimenFit
import com.caltario.dimens.dynamic.compose.fit.ftsspRotate
import com.caltario.dimens.dynamic.compose.fluid.DimenFluid
import com.caltario.dimens.dynamic.compose.fluid.FluidSp
import com.caltario.dimens.dynamic.compose.fluid.fhdpRotate
import com.caltario.dimens.dynamic.compose.interpolated.DimenInterpolated
import com.caltario.dimens.dynamic.compose.logarithmic.logsdpRotate
import com.caltario.dimens.dynamic.compose.percent.DimenPercent
import com.caltario.dimens.dynamic.compose.percent.PercentSp
import com.caltario.dimens.dynamic.compose.percent.psdpRotate
import com.caltario.dimens.dynamic.compose.perimeter.DimenPerimeter
import com.caltario.dimens.dynamic.compose.perimeter.prsdpRotate
import com.caltario.dimens.dynamic.compose.power.PowerSp
import com.caltario.dimens.dynamic.compose.power.pwsdpRotate
import com.caltario.dimens.dynamic.compose.sdpRotate
import com.caltario.dimens.dynamic.compose.sdpScreen
import com.caltario.dimens.dynamic.core.DimenCache

/** What an app does once, in its Application.onCreate. */
fun startDimens(context: Context) = DimenCache.init(context)

/** What an app does from onConfigurationChanged, so that sizes follow a rotation, resize or font scale. */
fun onScreenChanged(newConfig: Configuration) = DimenCache.invalidateOnConfigChange(newConfig)

/** Sizes as an app takes them from the library, each with its name. */
@Composable
fun exampleSizes(): List<Pair<String, Any>> {
    // One context serves three uses: UiModeType.fromConfiguration, the configuration passed to
    // effectiveDpQualifier, and the ssp, ftsdp and prssp calls whose labels mark their results as
    // px.
    val context = LocalContext.current
    // Labels are written by hand and not derived from the calls, so a changed argument needs its
    // label changed too. Values are typed Any because the families return different types, such as
    // plain floats and sp units.
    return listOf(
        "UiModeType.fromConfiguration(context)" to AppUiModeType.fromConfiguration(context),
        "effectiveDpQualifier(configuration, SMALL_WIDTH, SW_TO_PH)" to
            effectiveDpQualifier(context.resources.configuration, AppDpQualifier.SMALL_WIDTH, AppInverter.SW_TO_PH),
        "DimenScaled(16.dp).screen(sw600 -> 24.dp).sdp" to
            DimenScaled(16.dp).screen(DpQualifier.SMALL_WIDTH, 600, 24.dp).sdp,
        "16.sdpRotate(20)" to 16.sdpRotate(20),
        "16.sdpScreen(24, NORMAL, sw600)" to 16.sdpScreen(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600),
        "14.ssp(context) px" to 14.ssp(context),
        "DimenFit(16.dp).ftsdp" to DimenFit(16.dp).ftsdp,
        "16.sp.ftsspRotate(24)" to 16.sp.ftsspRotate(24),
        "16.ftsdp(context) px" to 16.ftsdp(context),
        "AutoSp(14).screen(sw600 -> 20).assp" to AutoSp(14).screen(DpQualifier.SMALL_WIDTH, 600, 20).assp,
        "16.asdpRotate(24)" to 16.asdpRotate(24),
        "16.ahdpScreen(24, NORMAL, sw600)" to 16.ahdpScreen(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600),
        "10.dp.pwsdpRotate(20)" to 10.dp.pwsdpRotate(20),
        "PowerSp(14).pwssp" to PowerSp(14).pwssp,
        "DimenInterpolated(16f).isdp" to DimenInterpolated(16f).isdp,
        "DimenPerimeter(16.dp).prsdp" to DimenPerimeter(16.dp).prsdp,
        "14.prssp(context) px" to 14.prssp(context),
        "16.prsdpRotate(20)" to 16.prsdpRotate(20),
        "DimenDensity(16.dp).dhdp" to DimenDensity(16.dp).dhdp,
        "DensitySp(14).dssp" to DensitySp(14).dssp,
        "logsdpRotate(16, 24)" to logsdpRotate(16, 24),
        "DimenFluid(16.dp).fsdp" to DimenFluid(16.dp).fsdp,
        "FluidSp(14).fssp" to FluidSp(14).fssp,
        "10.fhdpRotate(20)" to 10.fhdpRotate(20),
        "DimenPercent(10.dp).psdp" to DimenPercent(10.dp).psdp,
        "PercentSp(5).pssp" to PercentSp(5).pssp,
        "10.psdpRotate(20)" to 10.psdpRotate(20),
        "DimenDiagonal(16.dp).dgsdp" to DimenDiagonal(16.dp).dgsdp,
        "DiagonalSp(14).dgssp" to DiagonalSp(14).dgssp,
        "16.dgsdpScreen(24, NORMAL, sw600)" to 16.dgsdpScreen(24, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600),
        "FillSp(14).flssp" to FillSp(14).flssp,
        "16.flsdpRotate(20)" to 16.flsdpRotate(20),
    )
}
