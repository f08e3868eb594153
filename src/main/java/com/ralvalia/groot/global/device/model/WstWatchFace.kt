/*
 * Holds watch face layout values and a background picture hash; every field is nullable and
 * defaults to null, so a partial setup can be represented.
 */
package com.ralvalia.groot.global.device.model

import java.io.Serializable

data class WstWatchFace(
    var timePosition: Int? = null,
    var timeTopContent: Int? = null,
    var timeBottomContent: Int? = null,
    var textColor: Int? = null,
    var height: Int? = null,
    var width: Int? = null,
    var thumHeight: Int? = null,
    var thumWidth: Int? = null,
    var backgroundPictureMd5: String? = null
) : Serializable
