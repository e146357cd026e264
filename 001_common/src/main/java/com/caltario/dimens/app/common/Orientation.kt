package com.caltario.dimens.app.common

/** A qualifier for whether a given dimension is used for a portrait or landscape orientation */
enum class Orientation { PORTRAIT, LANDSCAPE, DEFAULT }
