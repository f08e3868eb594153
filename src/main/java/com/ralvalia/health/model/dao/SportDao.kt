/*
 * Room data access for Sport records, each keyed by did plus start time.
 */
package com.ralvalia.health.model.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralvalia.health.model.entity.Sport

@Dao
interface SportDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSports(vararg sports: Sport)

    @Delete
    fun deleteSports(vararg sports: Sport)

    @Update
    fun updateSports(vararg sports: Sport)

    /**
     * did and start_time form the primary key, so the count is 0 or 1.
     */
    @Query("select count(*) from Sport where did in (:did) and start_time in (:startTime)")
    fun countSports(did: String, startTime: Int): Int
}
