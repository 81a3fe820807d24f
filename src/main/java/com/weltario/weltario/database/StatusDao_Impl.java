/*
 * Keeps boolean flags in StatusData, keyed by a type string and an object id, and lets callers
 * watch a flag. inertStatus writes one row with insert-or-replace inside a transaction.
 * queryStatus binds both keys into a query that RxRoom runs again whenever the StatusData table is
 * invalidated. Each write through inertStatus therefore makes open Flowables emit the current list
 * again.
 */
package com.weltario.weltario.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class StatusDao_Impl implements StatusDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfStatusData;

  public StatusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStatusData = new EntityInsertionAdapter<StatusData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `StatusData`(`type`,`objectId`,`status`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StatusData value) {
        // A null key is written as SQL NULL, and the same is done for objectId below.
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
        final int _tmp;
        // SQLite has no boolean column type, so true is stored as 1 and false as 0; queryStatus
        // reads them back with != 0.
        _tmp = value.getStatus() ? 1 : 0;
        stmt.bindLong(3, _tmp);
      }
    };
  }

  @Override
  public void inertStatus(StatusData status) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfStatusData.insert(status);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<List<Boolean>> queryStatus(String type, String objectId) {
    // The table keeps the flag in its `status` column (see WeltarioDatabase_Impl.createAllTables).
    final String _sql = "SELECT status FROM StatusData WHERE type=? AND objectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null key is bound as NULL, and `type = NULL` is never true in SQL, so such a query matches
    // nothing and yields an empty list.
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
    // The table list tells RxRoom which invalidations run this Callable again.
    return RxRoom.createFlowable(__db, new String[]{"StatusData"}, new Callable<List<Boolean>>() {
      @Override
      public List<Boolean> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // The list is empty when no row matches, so the Flowable still emits.
          final List<Boolean> _result = new ArrayList<Boolean>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(_cursor.getInt(0) != 0);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound statement is reused on every re-run of call, so it is released only when the
      // Callable itself is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
