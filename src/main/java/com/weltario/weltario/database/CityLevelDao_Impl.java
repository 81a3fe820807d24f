/*
 * Stores and reads one list of city levels per list type in the InternalCityLevel table through
 * Room. Each row holds the type, turned into text by TypeConvertor.enumToString, and the
 * DataCityLevel list, turned into one text column by fromList. getList reverses both with
 * stringToCityLevelListType and toCityLevel. Writes and the table-wide delete each run in their
 * own transaction, and getList returns a Flowable that queries again whenever Room reports the
 * table changed.
 */
package com.weltario.weltario.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weltario.weltario.main.data.DataCityLevel;
import com.weltario.weltario.main.data.InternalCityLevel;

import io.reactivex.Flowable;

import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class CityLevelDao_Impl implements CityLevelDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfInternalCityLevel;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * The same converter writes text in bind and reads it back in getList, so a list written by
   * fromList is read by toCityLevel from this one object.
   */
  private final TypeConvertor __typeConvertor = new TypeConvertor();

  public CityLevelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInternalCityLevel = new EntityInsertionAdapter<InternalCityLevel>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes a put that clashes with an existing key overwrite that row
        // instead of failing.
        return "INSERT OR REPLACE INTO `InternalCityLevel`(`type`,`list`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InternalCityLevel value) {
        final String _tmp;
        _tmp = __typeConvertor.enumToString(value.getType());
        // A null from the converter is bound as SQL NULL, because bindString does not accept null.
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __typeConvertor.fromList(value.getList());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM internalcitylevel";
        return _query;
      }
    };
  }

  @Override
  public void putCityLevel(InternalCityLevel entity) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfInternalCityLevel.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    // The compiled DELETE is borrowed from the shared statement and handed back in finally, even
    // when execution fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete reports how many rows were removed, so an empty table returns 0.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Flowable<InternalCityLevel> getList(final InternalCityLevel.LIST_TYPE listtype) {
    // SQL table names ignore case, so lower-case internalcitylevel here is the same table the
    // insert writes.
    final String _sql = "SELECT * FROM internalcitylevel WHERE internalcitylevel.type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __typeConvertor.enumToString(listtype);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // The statement is bound once and the query reruns on each table change, so it cannot be
    // released after the first run.
    return RxRoom.createFlowable(__db, new String[]{"internalcitylevel"}, new Callable<InternalCityLevel>() {
      @Override
      public InternalCityLevel call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfList = _cursor.getColumnIndexOrThrow("list");
          final InternalCityLevel _result;
          // Only the first matching row is used; when no row has this type, the result is null.
          if(_cursor.moveToFirst()) {
            final InternalCityLevel.LIST_TYPE _tmpType;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfType);
            _tmpType = __typeConvertor.stringToCityLevelListType(_tmp_1);
            final List<DataCityLevel> _tmpList;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfList);
            _tmpList = __typeConvertor.toCityLevel(_tmp_2);
            _result = new InternalCityLevel(_tmpType,_tmpList);
          } else {
            _result = null;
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
