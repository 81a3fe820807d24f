/*
 * Keeps integer counters keyed by a type string and an object id in the CounterData table through
 * Room. insertCounter writes or replaces a whole row, counterIncrement adds a signed amount to an
 * existing row in place, and queryCounter streams the counter values for one key as a list. The
 * increment only changes rows that already exist, so a key has to be inserted before it can be
 * incremented.
 */
package com.weltario.weltario.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class CounterDao_Impl implements CounterDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfCounterData;

  private final SharedSQLiteStatement __preparedStmtOfCounterIncrement;

  public CounterDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCounterData = new EntityInsertionAdapter<CounterData>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a row that clashes on an existing key is replaced, new counter
        // value included.
        return "INSERT OR REPLACE INTO `CounterData`(`type`,`objectId`,`counter`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CounterData value) {
        if (value.getType() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getType());
        }
        if (value.getObjectId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getObjectId());
        }
        // The counter is bound as a number, so it is written even when 0; only the two text
        // columns can become NULL.
        stmt.bindLong(3, value.getCounter());
      }
    };
    this.__preparedStmtOfCounterIncrement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The addition happens inside SQLite in one statement; a stored 3 with counter 2 becomes
        // 5, and a negative counter lowers the value.
        final String _query = "UPDATE CounterData SET counter = counter + ? where type=? AND objectId=?";
        return _query;
      }
    };
  }

  @Override
  public void insertCounter(CounterData entity) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfCounterData.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void counterIncrement(String type, String objectId, int counter) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfCounterIncrement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Binding follows the placeholder order: the amount first, then type and objectId for the
      // WHERE clause.
      _stmt.bindLong(_argIndex, counter);
      _argIndex = 2;
      // A null key binds NULL, and type=NULL is never true in SQL, so no row is updated.
      if (type == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, type);
      }
      _argIndex = 3;
      if (objectId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, objectId);
      }
      // The affected-row count is dropped; when no row has this key, nothing changes and no error
      // is raised.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfCounterIncrement.release(_stmt);
    }
  }

  @Override
  public Flowable<List<Integer>> queryCounter(String type, String objectId) {
    final String _sql = "SELECT counter from CounterData where type=? and objectId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    _argIndex = 2;
    if (objectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, objectId);
    }
    // Room reruns this query whenever CounterData changes, including after counterIncrement, so
    // subscribers receive updated values.
    return RxRoom.createFlowable(__db, new String[]{"CounterData"}, new Callable<List<Integer>>() {
      @Override
      public List<Integer> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // The list is empty when no row matches, so the Flowable still emits.
          final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(_cursor.getInt(0));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
