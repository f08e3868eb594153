/*
 * Room-backed CardDao for the Card table, whose rows are found by did and carry one text column,
 * list. insertCards and updateCards run their adapter inside a transaction, so a row that throws
 * rolls back the whole batch. Reads bind did as text or SQL NULL. countByDid queries
 * synchronously, while observeCardByDid returns a Flow that reruns its query whenever Room marks
 * the Card table changed. Every blocking call first asserts it is not running inside a suspending
 * transaction.
 */
package com.ralvalia.health.model.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralvalia.health.model.entity.Card;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({ "unchecked", "deprecation" })
public final class CardDao_Impl implements CardDao {
  // Database shared by the adapters and every query below.
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<Card> __insertionAdapterOfCard;

  public final EntityDeletionOrUpdateAdapter<Card> __updateAdapterOfCard;

  public CardDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // With INSERT OR ABORT, a row that breaks a table constraint throws, and because insertCards
    // never reaches setTransactionSuccessful, the whole batch is undone.
    this.__insertionAdapterOfCard = new EntityInsertionAdapter<Card>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `Card` (`did`,`list`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Card value) {
        // Null getters are bound as SQL NULL rather than as text.
        if (value.getDid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDid());
        }

        if (value.getList() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getList());
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<Card>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Card` WHERE `did` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Card value) {
        if (value.getDid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDid());
        }
      }
    };
    // did is bound twice: slot 1 sets the new value and slot 3 selects the row in the WHERE
    // clause. Both come from the same getter, so this adapter never changes a row's key, only its
    // list.
    this.__updateAdapterOfCard = new EntityDeletionOrUpdateAdapter<Card>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Card` SET `did` = ?,`list` = ? WHERE `did` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Card value) {
        if (value.getDid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDid());
        }

        if (value.getList() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getList());
        }

        if (value.getDid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDid());
        }
      }
    };
  }

  @Override
  public void insertCards(Card... cards) {
    // Throws if the caller is inside a suspending transaction, where this blocking transaction
    // must not run.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The array is inserted row by row; if one row throws, the finally block ends the
      // transaction without marking it successful.
      __insertionAdapterOfCard.insert(cards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCards(Card... cards) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple returns the number of updated rows, which is dropped here; a card whose did
      // matches no row changes nothing and raises no error.
      __updateAdapterOfCard.handleMultiple(cards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flow<Card> getCardFlow(String did) {
    // Delegates to the body declared on the CardDao interface's DefaultImpls, passing this DAO.
    return CardDao.DefaultImpls.getCardFlow(this, did);
  }

  @Override
  public Flow<Card> observeCardByDid(final String did) {
    final String _sql = "select * from Card where did = ? limit 1";
    // The pooled statement is not released after one run because the Flow may rerun the query many
    // times; it is released in finalize instead.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (did == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, did);
    }
    // Passing "Card" as the observed table makes the Flow rerun the Callable after each change to
    // that table; false means the query is not wrapped in a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"Card"}, new Callable<Card>() {
      @Override
      public Card call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
          final int _cursorIndexOfList = CursorUtil.getColumnIndexOrThrow(_cursor, "list");
          final Card _result;
          // limit 1 yields at most one row; when there is none, the Flow emits null.
          if(_cursor.moveToFirst()) {
            final String _tmpDid;
            if (_cursor.isNull(_cursorIndexOfDid)) {
              _tmpDid = null;
            } else {
              _tmpDid = _cursor.getString(_cursorIndexOfDid);
            }
            final String _tmpList;
            if (_cursor.isNull(_cursorIndexOfList)) {
              _tmpList = null;
            } else {
              _tmpList = _cursor.getString(_cursorIndexOfList);
            }
            _result = new Card(_tmpDid,_tmpList);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Returns the statement to the pool once the Callable itself is collected.
        _statement.release();
      }
    });
  }

  @Override
  public int countByDid(final String did) {
    final String _sql = "select count(*) from Card where did = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null did is bound as NULL, and in SQL did = NULL is never true, so the count comes back 0.
    if (did == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, did);
    }
    // The blocking query below must not run inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) returns exactly one row, so the else branch only guards an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released after the cursor closes so the pool can reuse it.
      _statement.release();
    }
  }

  // Card needs no type converters, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
