/*
 * Declares PORTRAIT and LANDSCAPE plus a DEFAULT constant, carrying no data or behaviour.
 */
package com.caltario.dimens.dynamic.common

enum class Orientation {
    PORTRAIT,
    LANDSCAPE,
    DEFAULT
}
