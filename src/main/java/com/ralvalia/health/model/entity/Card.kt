package com.ralvalia.health.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room entity with one row per did. list is stored as plain text, and did defaults to
 * "default_set".
 */
@Entity
data class Card(@PrimaryKey val did: String = "default_set", val list: String) {
    companion object
}
