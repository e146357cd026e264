package com.caltario.dimens.dynamic.common

/**
 * No conversion factor is stored here; each entry is only a tag.
 */
enum class UnitType {
    INCH, // (inch)
    CM, // (centimeter)
    MM, // (millimeter)
    SP, // (scale pixels)
    DP, // (density-independent pixels)
    PX // (pixels)
}
