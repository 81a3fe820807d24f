/*
 * Stores and reads one row of exchange-rate values in the DataRates table through Room. The
 * constructor builds an insert-or-replace adapter and a reusable DELETE statement over the shared
 * RoomDatabase. addRate and deleteAll each run in their own transaction. getFirstRate returns the
 * first row the query yields, or null when the table is empty. The thirteen currency columns
 * appear in the same order in the insert text, in bind and in the cursor read, so a column added
 * to the entity has to be added in all three places.
 */
package com.weltario.weltario.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weltario.weltario.main.data.DataRates;

@SuppressWarnings("unchecked")
public final class RateDao_Impl implements RateDao {
  private final RoomDatabase __db;

  /**
   * Because its statement is INSERT OR REPLACE, a row that clashes with an existing key replaces
   * the old row instead of failing the insert.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDataRates;

  /**
   * The compiled DELETE is shared between calls, so deleteAll acquires it and hands it back in its
   * finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public RateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDataRates = new EntityInsertionAdapter<DataRates>(__db) {
      @Override
      public String createQuery() {
        // The placeholders are numbered 1 to 13 in this column order, and bind below must use the
        // same positions.
        return "INSERT OR REPLACE INTO `DataRates`(`HKD`,`CNY`,`USD`,`EUR`,`CAD`,`AUD`,`GBP`,`NZD`,`JPY`,`KRW`,`SGD`,`CHF`,`TWD`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataRates value) {
        // Each value is bound by position, so position 3 is USD here just as it is the third
        // column in the insert text above.
        stmt.bindDouble(1, value.getHKD());
        stmt.bindDouble(2, value.getCNY());
        stmt.bindDouble(3, value.getUSD());
        stmt.bindDouble(4, value.getEUR());
        stmt.bindDouble(5, value.getCAD());
        stmt.bindDouble(6, value.getAUD());
        stmt.bindDouble(7, value.getGBP());
        stmt.bindDouble(8, value.getNZD());
        stmt.bindDouble(9, value.getJPY());
        stmt.bindDouble(10, value.getKRW());
        stmt.bindDouble(11, value.getSGD());
        stmt.bindDouble(12, value.getCHF());
        stmt.bindDouble(13, value.getTWD());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DataRates";
        return _query;
      }
    };
  }

  @Override
  public void addRate(DataRates rates) {
    // The insert commits only if setTransactionSuccessful is reached; if insert throws,
    // endTransaction rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDataRates.insert(rates);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    // The statement is acquired before the transaction and released in finally, so it is returned
    // even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The result is the number of rows removed: 1 when one set of rates was stored, 0 on an
      // empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public DataRates getFirstRate() {
    // There is no ORDER BY, so if several rows are stored, the row returned is whichever one
    // SQLite yields first.
    final String _sql = "Select * from DataRates limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Column indexes are looked up by name, and getColumnIndexOrThrow throws if the table lacks
    // any of them.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfHKD = _cursor.getColumnIndexOrThrow("HKD");
      final int _cursorIndexOfCNY = _cursor.getColumnIndexOrThrow("CNY");
      final int _cursorIndexOfUSD = _cursor.getColumnIndexOrThrow("USD");
      final int _cursorIndexOfEUR = _cursor.getColumnIndexOrThrow("EUR");
      final int _cursorIndexOfCAD = _cursor.getColumnIndexOrThrow("CAD");
      final int _cursorIndexOfAUD = _cursor.getColumnIndexOrThrow("AUD");
      final int _cursorIndexOfGBP = _cursor.getColumnIndexOrThrow("GBP");
      final int _cursorIndexOfNZD = _cursor.getColumnIndexOrThrow("NZD");
      final int _cursorIndexOfJPY = _cursor.getColumnIndexOrThrow("JPY");
      final int _cursorIndexOfKRW = _cursor.getColumnIndexOrThrow("KRW");
      final int _cursorIndexOfSGD = _cursor.getColumnIndexOrThrow("SGD");
      final int _cursorIndexOfCHF = _cursor.getColumnIndexOrThrow("CHF");
      final int _cursorIndexOfTWD = _cursor.getColumnIndexOrThrow("TWD");
      final DataRates _result;
      // An empty table leaves _result null, so callers of getFirstRate have to handle null.
      if(_cursor.moveToFirst()) {
        final double _tmpHKD = _cursor.getDouble(_cursorIndexOfHKD);
        final double _tmpCNY = _cursor.getDouble(_cursorIndexOfCNY);
        final double _tmpUSD = _cursor.getDouble(_cursorIndexOfUSD);
        final double _tmpEUR = _cursor.getDouble(_cursorIndexOfEUR);
        final double _tmpCAD = _cursor.getDouble(_cursorIndexOfCAD);
        final double _tmpAUD = _cursor.getDouble(_cursorIndexOfAUD);
        final double _tmpGBP = _cursor.getDouble(_cursorIndexOfGBP);
        final double _tmpNZD = _cursor.getDouble(_cursorIndexOfNZD);
        final double _tmpJPY = _cursor.getDouble(_cursorIndexOfJPY);
        final double _tmpKRW = _cursor.getDouble(_cursorIndexOfKRW);
        final double _tmpSGD = _cursor.getDouble(_cursorIndexOfSGD);
        final double _tmpCHF = _cursor.getDouble(_cursorIndexOfCHF);
        final double _tmpTWD = _cursor.getDouble(_cursorIndexOfTWD);
        _result = new DataRates(_tmpHKD, _tmpCNY, _tmpUSD, _tmpEUR, _tmpCAD, _tmpAUD, _tmpGBP, _tmpNZD, _tmpJPY, _tmpKRW, _tmpSGD, _tmpCHF, _tmpTWD);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the statement are both freed here even when reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }
}
