package com.caltario.dimens.dynamic.common

/**
 * A dp qualifier and its threshold, such as sw600: [type] SMALL_WIDTH, [value] 600.
 */
data class DpQualifierEntry(val type: DpQualifier, val value: Number)
