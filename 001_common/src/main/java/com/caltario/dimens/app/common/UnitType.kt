package com.caltario.dimens.app.common

/** An Android unit of measurement */
enum class UnitType {
    /**
     * INCH, CM and MM are physical lengths. SP, DP and PX are screen units.
     */
    INCH,
    CM,
    MM,
    SP,
    DP,
    PX
}
