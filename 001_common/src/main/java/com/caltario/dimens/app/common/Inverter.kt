package com.caltario.dimens.app.common

/** A matrix of different ways to interpret the dp qualifiers in the Android dimen resources */
enum class Inverter {
    /** Use portrait height instead of landscape width */
    PH_TO_LW,

    /** Use portrait width instead of landscape height */
    PW_TO_LH,

    /** Use landscape height instead of portrait width */
    LH_TO_PW,

    /** Use landscape width instead of portrait height */
    LW_TO_PH,

    /** Use smallest-width qualifiers for landscape height */
    SW_TO_LH,

    /** Use smallest-width qualifiers for landscape width */
    SW_TO_LW,

    /** Use smallest-width qualifiers for portrait height */
    SW_TO_PH,

    /** Use smallest-width qualifiers for portrait width */
    SW_TO_PW,

    /** Default resolution mapping */
    DEFAULT
}
