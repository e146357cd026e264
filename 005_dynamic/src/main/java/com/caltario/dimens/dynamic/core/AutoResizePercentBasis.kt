/*
 * Declares the constants HEIGHT, WIDTH and MIN_SIDE, which carry no data or behavior.
 */
package com.caltario.dimens.dynamic.core

enum class AutoResizePercentBasis {
    HEIGHT,
    WIDTH,
    MIN_SIDE,
}
