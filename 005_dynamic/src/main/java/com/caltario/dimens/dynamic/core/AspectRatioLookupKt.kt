/*
 * Wraps the log lookup and turns its null result for invalid ratios into 0.
 */
@file:JvmName("AspectRatioLookupKt")

package com.caltario.dimens.dynamic.core

fun fastLn(normalizedAr: Float): Float = AspectRatioLookup.lookup(normalizedAr) ?: 0f
