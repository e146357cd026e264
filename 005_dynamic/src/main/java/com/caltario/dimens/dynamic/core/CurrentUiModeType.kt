package com.caltario.dimens.dynamic.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import com.caltario.dimens.dynamic.common.UiModeType

/** The UI mode of the composition's context, recomputed when its configuration changes. */
@Composable
@ReadOnlyComposable
fun getCurrentUiModeType(): UiModeType {
    val context = LocalContext.current
    // Read so that a configuration change invalidates the readers.
    LocalConfiguration.current
    return DimenCache.getCachedUiModeType(context)
}

val currentUiModeType: UiModeType
    @Composable
    @ReadOnlyComposable
    @JvmName("currentUiModeTypeValue")
    get() = getCurrentUiModeType()
