/*
 * Names the three dp qualifier kinds that an Inverter can swap between.
 */
package com.caltario.dimens.app.common

enum class DpQualifier {
    SMALL_WIDTH,
    HEIGHT,
    WIDTH
}
