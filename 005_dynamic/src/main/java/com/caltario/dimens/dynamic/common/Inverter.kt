/*
 * Declares nine named constants, the last being DEFAULT, carrying no fields or behaviour.
 */
package com.caltario.dimens.dynamic.common

enum class Inverter {
    PH_TO_LW,
    PW_TO_LH,
    LH_TO_PW,
    LW_TO_PH,
    SW_TO_LH,
    SW_TO_LW,
    SW_TO_PH,
    SW_TO_PW,
    DEFAULT
}
