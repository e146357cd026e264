/*
 * Folds configuration and density values into single Long stamps by bit packing and XOR. The
 * layout stamp is the packed layout bits with dpi mixed in. The px and sp variants XOR density and
 * fontScale bits onto a layout stamp the caller passes in. The scaled-entry stamp starts from the
 * unmixed layout bits instead.
 */
@file:JvmName("ComposeRememberStampsKt")

package com.caltario.dimens.dynamic.core

import android.content.Context
import android.content.res.Configuration
import androidx.compose.ui.unit.Density

// Spreads the 16-bit dpi value into each 16-bit lane of the packed layout.
private fun mixDpi(packedLayout: Long, densityDpi: Int): Long =
    packedLayout xor ((densityDpi.toLong() and 0xFFFFL) * 0x0001000100010001L)

// Packs orientation (4 bits) and smallest width, width, height (20 bits each) into one Long.
private fun packLayoutFields(configuration: Configuration): Long {
    // Height sits in bits 0–19, width in 20–39, smallest width in 40–59 and orientation in 60–63;
    // a value above 1048575 keeps only its low 20 bits.
    val sw = configuration.smallestScreenWidthDp.toLong() and 0xFFFFFL
    val cw = configuration.screenWidthDp.toLong() and 0xFFFFFL
    val ch = configuration.screenHeightDp.toLong() and 0xFFFFFL
    val orientation = (configuration.orientation.toLong() and 0xFL) shl 60
    return sw shl 40 or (cw shl 20) or ch or orientation
}

fun layoutRememberStamp(configuration: Configuration, context: Context): Long =
    mixDpi(packLayoutFields(configuration), configuration.densityDpi)

fun pxRememberStamp(layoutStamp: Long, density: Density): Long =
    layoutStamp xor ((density.density.toRawBits().toLong() and 0xFFFFFFFFL) shl 32)

/**
 * Density bits go into the upper 32 bits and fontScale bits into the lower 32. For example,
 * density 2.0 has raw bits 0x40000000, so it flips bit 62.
 */
fun spRememberStamp(layoutStamp: Long, density: Density): Long =
    layoutStamp xor
        ((density.density.toRawBits().toLong() and 0xFFFFFFFFL) shl 32) xor
        (density.fontScale.toRawBits().toLong() and 0xFFFFFFFFL)

fun scaledEntryRememberStamp(
    uiModeOrdinal: Int,
    configuration: Configuration,
    aspectRatio: Float,
    ignoreMultiWindows: Boolean,
): Long {
    val layout = packLayoutFields(configuration)
    // Only the boolean chooses between this fixed constant and 0, while uiModeOrdinal is XORed
    // into the low bits that hold height.
    val ignoreMultiExtra = if (ignoreMultiWindows) 0x13579BDFL else 0L
    return layout xor uiModeOrdinal.toLong() xor ignoreMultiExtra
}

/**
 * These JVM names stop the extensions from clashing with the top-level functions, which have the
 * same JVM signatures.
 */
@JvmName("layoutRememberStampOf")
fun Configuration.layoutRememberStamp(context: Context): Long = layoutRememberStamp(this, context)

@JvmName("pxRememberStampOf")
fun Long.pxRememberStamp(density: Density): Long = pxRememberStamp(this, density)

@JvmName("spRememberStampOf")
fun Long.spRememberStamp(density: Density): Long = spRememberStamp(this, density)
