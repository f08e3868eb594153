package com.ralvalia.health.model.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Room entity for one record per did and start time. startTime is stored in a start_time column.
 */
@Entity(primaryKeys = [("did"), ("start_time")])
data class Sport(val did:String, @ColumnInfo(name = "start_time") val startTime:Int, var record:String)
