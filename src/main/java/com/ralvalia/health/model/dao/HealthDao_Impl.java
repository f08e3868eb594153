/*
 * Room-backed HealthDao for Health rows identified by the triple did, date and type, with record
 * as the payload. All four columns are text, and each is bound as SQL NULL when its getter returns
 * null. Insert, update and delete each run their adapter in a single transaction, so one failing
 * row rolls back the batch. Update and delete report how many rows they changed, and countRecords
 * counts the rows matching a full key triple.
 */
package com.ralvalia.health.model.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralvalia.health.model.entity.Health;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({ "unchecked", "deprecation" })
public final class HealthDao_Impl implements HealthDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<Health> __insertionAdapterOfHealth;

  public final EntityDeletionOrUpdateAdapter<Health> __deletionAdapterOfHealth;

  public final EntityDeletionOrUpdateAdapter<Health> __updateAdapterOfHealth;

  public HealthDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds all four columns in declaration order; INSERT OR ABORT throws on a constraint
    // conflict, and insertRecords then rolls back the batch.
    this.__insertionAdapterOfHealth = new EntityInsertionAdapter<Health>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `Health` (`did`,`date`,`type`,`record`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Health value) {
        if (value.getDid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDid());
        }

        if (value.getDate() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDate());
        }

        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }

        if (value.getRecord() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRecord());
        }
      }
    };
    // The delete matches on all three key columns; record is never bound, so its value does not
    // affect which row is removed.
    this.__deletionAdapterOfHealth = new EntityDeletionOrUpdateAdapter<Health>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Health` WHERE `did` = ? AND `date` = ? AND `type` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Health value) {
        if (value.getDid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDid());
        }

        if (value.getDate() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDate());
        }

        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
      }
    };
    // Seven slots: the first four set every column and the last three repeat did, date and type
    // for the WHERE clause. Because both halves read the same getters, only record actually
    // changes.
    this.__updateAdapterOfHealth = new EntityDeletionOrUpdateAdapter<Health>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Health` SET `did` = ?,`date` = ?,`type` = ?,`record` = ? WHERE `did` = ? AND `date` = ? AND `type` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Health value) {
        if (value.getDid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDid());
        }

        if (value.getDate() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDate());
        }

        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }

        if (value.getRecord() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRecord());
        }

        // Slots 5 to 7 form the WHERE key and must stay in the order did, date, type to match the
        // query.
        if (value.getDid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDid());
        }

        if (value.getDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDate());
        }

        if (value.getType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getType());
        }
      }
    };
  }

  @Override
  public int updateRecords(Health... records) {
    // Holds the matched-row count; for example, updating records a and b, where only a exists,
    // returns 1.
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfHealth.handleMultiple(records);
      __db.setTransactionSuccessful();
      // Returning inside try still runs the finally block; the success flag is already set, so
      // ending the transaction commits the update.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertRecords(Health... records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfHealth.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteRecords(Health... records) {
    int _result = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Counts rows actually deleted; records whose key matches nothing add 0 and raise no error.
      _result += __deletionAdapterOfHealth.handleMultiple(records);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int countRecords(final String did, final String date, final String type) {
    final String _sql = "select count(*) from Health where did = ? and date = ? and type = ?";
    // Acquires a pooled statement with three argument slots, filled below in the same order as the
    // placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null argument binds NULL, and since column = NULL is never true in SQL, the count is then
    // 0.
    if (did == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, did);
    }
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    _argIndex = 3;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) returns a single row, so 0 is only a fallback for an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled statement is released only after the cursor is closed.
      _statement.release();
    }
  }

  // Health uses no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
