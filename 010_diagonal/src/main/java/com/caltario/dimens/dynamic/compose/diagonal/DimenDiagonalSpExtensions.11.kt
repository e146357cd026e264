package com.caltario.dimens.dynamic.compose.diagonal

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import com.caltario.dimens.dynamic.common.DpQualifier
import com.caltario.dimens.dynamic.common.Inverter
import com.caltario.dimens.dynamic.common.UiModeType
import com.caltario.dimens.dynamic.core.DimenCache
import com.caltario.dimens.dynamic.core.getCurrentUiModeType
import com.caltario.dimens.dynamic.core.layoutRememberStamp
import com.caltario.dimens.dynamic.core.spRememberStamp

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
  val context = LocalContext.current
  val configuration = LocalConfiguration.current
  val density = LocalDensity.current

  val isKnownUiMode = uiMode == getCurrentUiModeType()
  // The comparison is inclusive: a qualifier value of 600 against value 600 counts as a match. The
  // UI mode must also match before the screen-specific value is used.
  val diagonalEqualOrGreaterThanDiagonalQualifier =
    getQualifierValue(qualifier, configuration) >= (value.toFloat())
  val shouldUseDiagonalValue = isKnownUiMode && diagonalEqualOrGreaterThanDiagonalQualifier
  val finalDiagonalValue = if (shouldUseDiagonalValue) {
    diagonal.toFloat()
  } else {
    // Only the raw number of the TextUnit is kept, so 14.sp and 14.em both give 14f. The unit
    // plays no part in the key or the calculation.
    diagonalSpH.value
  }

  // Here baseQualifier applies whether or not the screen-specific value wins, and it falls back to
  // HEIGHT.
  val finalQualifier = baseQualifier ?: DpQualifier.HEIGHT

  // The pixel variants use the SP_PX types instead, so sp and pixel results for the same number
  // get distinct cache keys.
  val dimenType = if (fontScale) {
    DimenCache.ValueType.SP_WITH_SCALE
  } else {
    DimenCache.ValueType.SP_NO_SCALE
  }

  // Every orientation other than landscape, including undefined, is keyed as not landscape.
  val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
  val calcType = DimenCache.CalcType.DIAGONAL
  // Inverter is fixed to DEFAULT for all of these entry points, both in the key and in the
  // calculation.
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
  // The stamp starts from the layout stamp of configuration and context and then takes density
  // into account. It is passed to the remember call alongside the key, not inside it.
  val stamp = spRememberStamp(layoutRememberStamp(configuration, context), density)

  return rememberDiagonalSp(
    cacheKey = cacheKey,
    stamp = stamp,
    context = context,
    density = density,
    diagonal = finalDiagonalValue,
    configuration = configuration,
    baseQualifier = finalQualifier,
    inverter = inverterType,
    fontScale = fontScale,
    instrumental = instrumental,
    factoredXlsIntegrated = factoredXlsIntegrated,
    baseDiagonal = baseDiagonal,
  )
}

/**
 * Number overload: both candidates are plain numbers, and the result is in pixels. The base
 * qualifier is honoured only on a match.
 */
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
  val context = LocalContext.current
  val configuration = LocalConfiguration.current
  val density = LocalDensity.current

  val isKnownUiMode = uiMode == getCurrentUiModeType()
  val diagonalEqualOrGreaterThanDiagonalQualifier =
    getQualifierValue(qualifier, configuration) >= (value.toFloat())
  val shouldUseDiagonalValue = isKnownUiMode && diagonalEqualOrGreaterThanDiagonalQualifier
  val finalDiagonalValue = if (shouldUseDiagonalValue) {
    // The roles are reversed from the TextUnit overloads: a match picks diagonalSpH, and otherwise
    // diagonalSp is used.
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
    cacheKey = cacheKey,
    stamp = stamp,
    context = context,
    density = density,
    diagonal = finalDiagonalValue,
    configuration = configuration,
    baseQualifier = finalQualifier,
    inverter = inverterType,
    fontScale = fontScale,
    instrumental = instrumental,
    factoredXlsIntegrated = factoredXlsIntegrated,
    baseDiagonal = baseDiagonal,
  )
}

/**
 * TextUnit overload of the pixel variant. It selects values the same way as dghspScreen but is
 * keyed with the SP_PX types.
 */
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
    cacheKey = cacheKey,
    stamp = stamp,
    context = context,
    density = density,
    diagonal = finalDiagonalValue,
    configuration = configuration,
    baseQualifier = finalQualifier,
    inverter = inverterType,
    fontScale = fontScale,
    instrumental = instrumental,
    factoredXlsIntegrated = factoredXlsIntegrated,
    baseDiagonal = baseDiagonal,
  )
}

/**
 * Plain pixel variant: on a match, diagonalDpH converted to pixels is handed over as an already
 * computed value.
 */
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
  val context = LocalContext.current
  val configuration = LocalConfiguration.current
  val density = LocalDensity.current

  val isKnownUiMode = uiMode == getCurrentUiModeType()
  val diagonalEqualOrGreaterThanDiagonalQualifier =
    getQualifierValue(qualifier, configuration) >= (value.toFloat())
  val shouldUseDiagonalValue = isKnownUiMode && diagonalEqualOrGreaterThanDiagonalQualifier

  val finalQualifier = baseQualifier ?: DpQualifier.HEIGHT

  // In the plain variants the key is always built from diagonal. The plain value and the alreadyPx
  // flag travel separately, so rememberDiagonalSpPx makes the choice between them.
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
    cacheKey = cacheKey,
    stamp = stamp,
    context = context,
    density = density,
    diagonal = finalDiagonalValue,
    configuration = configuration,
    baseQualifier = finalQualifier,
    inverter = inverterType,
    fontScale = fontScale,
    instrumental = instrumental,
    factoredXlsIntegrated = factoredXlsIntegrated,
    baseDiagonal = baseDiagonal,
    alreadyPx = shouldUseDiagonalValue,
    value = with(density) {
      // Converted with the current density before the call. Compose converts only sp-typed
      // TextUnits to pixels and fails a check for any other unit.
      diagonalDpH.toPx()
    },
  )
}

/**
 * Plain sp variant: on a match, diagonalDpH is handed over unchanged through alreadySp.
 */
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
  val context = LocalContext.current
  val configuration = LocalConfiguration.current
  val density = LocalDensity.current

  val isKnownUiMode = uiMode == getCurrentUiModeType()
  val diagonalEqualOrGreaterThanDiagonalQualifier =
    getQualifierValue(qualifier, configuration) >= (value.toFloat())
  val shouldUseDiagonalValue = isKnownUiMode && diagonalEqualOrGreaterThanDiagonalQualifier

  val finalQualifier = baseQualifier ?: DpQualifier.HEIGHT

  // As in the pixel variant, the key uses diagonal, and diagonalDpH is passed unconverted together
  // with alreadySp.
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
    cacheKey = cacheKey,
    stamp = stamp,
    context = context,
    density = density,
    diagonal = finalDiagonalValue,
    configuration = configuration,
    baseQualifier = finalQualifier,
    inverter = inverterType,
    fontScale = fontScale,
    instrumental = instrumental,
    factoredXlsIntegrated = factoredXlsIntegrated,
    baseDiagonal = baseDiagonal,
    alreadySp = shouldUseDiagonalValue,
    value = diagonalDpH,
  )
}

/**
 * Width counterpart of the height variants. The qualifier falls back to WIDTH, and baseQualifier
 * is honoured only on a match.
 */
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
  val context = LocalContext.current
  val configuration = LocalConfiguration.current
  val density = LocalDensity.current

  val isKnownUiMode = uiMode == getCurrentUiModeType()
  val diagonalEqualOrGreaterThanDiagonalQualifier =
    getQualifierValue(qualifier, configuration) >= (value.toFloat())
  val shouldUseDiagonalValue = isKnownUiMode && diagonalEqualOrGreaterThanDiagonalQualifier
  val finalDiagonalValue = if (shouldUseDiagonalValue) {
    // The parameter order differs from the height variants. diagonal comes first and is the
    // fallback, while diagonalSpW wins on a match.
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
    cacheKey = cacheKey,
    stamp = stamp,
    context = context,
    density = density,
    diagonal = finalDiagonalValue,
    configuration = configuration,
    baseQualifier = finalQualifier,
    inverter = inverterType,
    fontScale = fontScale,
    instrumental = instrumental,
    factoredXlsIntegrated = factoredXlsIntegrated,
    baseDiagonal = baseDiagonal,
  )
}
