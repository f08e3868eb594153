/*
 * Room data access for Health records, each identified by did, date and type together.
 */
package com.ralvalia.health.model.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralvalia.health.model.entity.Health

@Dao
interface HealthDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRecords(vararg records: Health)

    @Delete
    fun deleteRecords(vararg records: Health): Int

    @Update
    fun updateRecords(vararg record: Health): Int

    /**
     * Each in clause binds a single value, so it acts as equality; the three columns form the
     * primary key, so the count is 0 or 1.
     */
    @Query("select count(*) from Health where did in (:did) and date in (:date) and type in (:type)")
    fun countRecords(did: String, date: String, type: String): Int
}
