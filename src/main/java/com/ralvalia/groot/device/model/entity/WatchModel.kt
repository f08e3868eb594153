package com.ralvalia.groot.device.model.entity

import android.graphics.Bitmap
import java.io.Serializable

/**
 * Both fields have defaults, so WatchModel() builds a model with id 0 and no icon.
 * The icon is not serialized, so a deserialized model has none.
 */
data class WatchModel(var id: Int = 0, @Transient var icon: Bitmap? = null) : Serializable
