/*
 * Declares three qualifier constants, SMALL_WIDTH, HEIGHT and WIDTH, without further behaviour.
 */
package com.caltario.dimens.dynamic.common

enum class DpQualifier {
    SMALL_WIDTH,
    HEIGHT,
    WIDTH
}
