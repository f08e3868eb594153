/*
 * Room-backed SportDao for Sport rows keyed by did plus a numeric startTime, with record as the
 * text payload. did and record are bound as text or SQL NULL, while startTime is always bound as a
 * long. insertSports, updateSports and deleteSports each wrap their adapter in a single
 * transaction that commits only if every row succeeds, and they return no counts. countSports
 * counts the rows matching a did and startTime pair.
 */
package com.ralvalia.health.model.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralvalia.health.model.entity.Sport;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({ "unchecked", "deprecation" })
public final class SportDao_Impl implements SportDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<Sport> __insertionAdapterOfSport;

  public final EntityDeletionOrUpdateAdapter<Sport> __deletionAdapterOfSport;

  public final EntityDeletionOrUpdateAdapter<Sport> __updateAdapterOfSport;

  public SportDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR ABORT makes a conflicting row throw, and insertSports then skips
    // setTransactionSuccessful and rolls back the batch.
    this.__insertionAdapterOfSport = new EntityInsertionAdapter<Sport>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `Sport` (`did`,`startTime`,`record`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Sport value) {
        if (value.getDid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDid());
        }
        // startTime is bound with bindLong and has no null branch, unlike the text columns.
        stmt.bindLong(2, value.getStartTime());
        if (value.getRecord() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRecord());
        }
      }
    };
    // Deletes by the two-column key; record plays no part in matching.
    this.__deletionAdapterOfSport = new EntityDeletionOrUpdateAdapter<Sport>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Sport` WHERE `did` = ? AND `startTime` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Sport value) {
        if (value.getDid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDid());
        }
        stmt.bindLong(2, value.getStartTime());
      }
    };
    // Five slots: three set the columns and the last two repeat did and startTime for the WHERE
    // clause, so only record actually changes.
    this.__updateAdapterOfSport = new EntityDeletionOrUpdateAdapter<Sport>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Sport` SET `did` = ?,`startTime` = ?,`record` = ? WHERE `did` = ? AND `startTime` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Sport value) {
        if (value.getDid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDid());
        }
        stmt.bindLong(2, value.getStartTime());
        if (value.getRecord() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRecord());
        }
        // Slots 4 and 5 are the WHERE key, in the same order as the query text.
        if (value.getDid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDid());
        }
        stmt.bindLong(5, value.getStartTime());
      }
    };
  }

  @Override
  public void updateSports(Sport... sports) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The row count from handleMultiple is dropped; sports that match no row are skipped without
      // error.
      __updateAdapterOfSport.handleMultiple(sports);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSports(Sport... sports) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deleted-row counts are dropped as well, so callers cannot tell whether anything was
      // removed.
      __deletionAdapterOfSport.handleMultiple(sports);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertSports(Sport... sports) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSport.insert(sports);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int countSports(final String did, final int startTime) {
    final String _sql = "select count(*) from Sport where did = ? and startTime= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (did == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, did);
    }
    _argIndex = 2;
    // The int startTime is bound through bindLong.
    _statement.bindLong(_argIndex, startTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) yields one row; 0 is returned only if the cursor is empty.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing after closing the cursor lets the pool reuse the statement.
      _statement.release();
    }
  }

  // Sport needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
