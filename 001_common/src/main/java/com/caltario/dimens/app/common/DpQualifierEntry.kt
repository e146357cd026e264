package com.caltario.dimens.app.common

/**
 * Defines entries for dp value qualifiers. An dp value qualifier is one of three prefixes,
 * sw, w, or h. An example key would be sw600.
 */
data class DpQualifierEntry(val type: DpQualifier, val value: Int)
