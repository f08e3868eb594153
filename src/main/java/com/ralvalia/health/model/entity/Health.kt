package com.ralvalia.health.model.entity

import androidx.room.Entity

/**
 * Room entity identified by did, date and type together. record is the only field that can change.
 */
@Entity(primaryKeys = [("did"), ("date"), ("type")])
data class Health(val did: String, val date: String, val type: String, var record: String)
