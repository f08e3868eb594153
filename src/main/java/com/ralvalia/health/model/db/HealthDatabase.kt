/*
 * Defines the Room database holding the Health, Sport and Card tables at schema version 2, with
 * one DAO per table. It builds a single instance lazily on the first getDatabase call, using the
 * application from AppRuntime.
 */
package com.ralvalia.health.model.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.ralvalia.groot.global.AppRuntime
import com.ralvalia.health.model.dao.CardDao
import com.ralvalia.health.model.dao.HealthDao
import com.ralvalia.health.model.dao.SportDao
import com.ralvalia.health.model.entity.Card
import com.ralvalia.health.model.entity.Health
import com.ralvalia.health.model.entity.Sport

@Database(entities = [Health::class, Sport::class, Card::class], version = 2, exportSchema = true)
abstract class HealthDatabase : RoomDatabase() {
    abstract fun healthDao(): HealthDao
    abstract fun sportDao(): SportDao
    abstract fun cardDao(): CardDao

    companion object {
        /**
         * Going from version 1 to 2 only adds the Card table. The SQL must match the Card entity
         * (did text primary key, list text, both not null), or Room's schema check fails when the
         * database opens.
         */
        private val MIGRATION_1_TO_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `Card` (`did` TEXT NOT NULL, `list` TEXT NOT NULL, PRIMARY KEY(`did`))")
            }
        }
        /**
         * SYNCHRONIZED lets only one of several concurrent first callers build the database.
         * fallbackToDestructiveMigration drops and recreates the tables, erasing stored records,
         * when no migration covers the version found on disk.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            Room.databaseBuilder(AppRuntime.application, HealthDatabase::class.java, "heyplus_health.db")
                    .addMigrations(MIGRATION_1_TO_2)
                    .fallbackToDestructiveMigration()
                    .build()
        }

        fun getDatabase(): HealthDatabase {
            return instanceLazy.value
        }
    }

}
