/*
 * Room data access for Card rows, which are keyed by did: reading, writing and counting them.
 */
package com.ralvalia.health.model.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralvalia.health.model.entity.Card
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

@Dao
interface CardDao {
    /**
     * distinctUntilChanged drops emissions equal to the previous Card. Room re-runs the query on
     * any write to the Card table, so without it collectors would also see writes to other rows.
     */
    fun getCardFlow(did: String): Flow<Card> = observeCardByDid(did).distinctUntilChanged()

    @Query("select * from Card where did in (:did) limit 1")
    fun observeCardByDid(did: String): Flow<Card>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCards(vararg cards: Card)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateCards(vararg cards: Card)

    @Query("select count(*) from Card where did in (:did)")
    fun countByDid(did: String): Int
}
