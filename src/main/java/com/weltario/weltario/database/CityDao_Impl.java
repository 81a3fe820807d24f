/*
 * Stores and reads DataCity objects in one SQLite table through Room, flattening each nested
 * object (image, currency, stats, country with its name and stats, banner with its image and zip,
 * recommended-month text and name) into 39 columns on write and rebuilding them on read. putCities
 * writes a whole list inside one transaction, deleteAll empties the table inside another, and
 * getCity returns an RxJava Flowable that looks up one row by city_id. All three share the
 * RoomDatabase in __db. The insertion adapter and the delete statement are built once in the
 * constructor and reused by every later call, while getCity builds a fresh query each time it is
 * called.
 */
package com.weltario.weltario.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weltario.weltario.main.data.DataBanner;
import com.weltario.weltario.main.data.DataCity;
import com.weltario.weltario.main.data.DataCityCurrency;
import com.weltario.weltario.main.data.DataCountry;
import com.weltario.weltario.main.data.DataFile;
import com.weltario.weltario.main.data.DataImageAttributes;
import com.weltario.weltario.main.data.DataStats;
import com.weltario.weltario.main.data.MultipleLanguage;

import io.reactivex.Flowable;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The unchecked warning comes from calling insert on the raw EntityInsertionAdapter field with a
 * typed list.
 */
@SuppressWarnings("unchecked")
public final class CityDao_Impl implements CityDao {
  /**
   * Every operation goes through this database: writes are bracketed by its transaction calls, and
   * its change tracking is what makes getCity's Flowable re-run after writes to the table.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT statement and the mapping from a DataCity to its 39 placeholders. It is
   * declared without a type argument, so insert accepts any list unchecked.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDataCity;

  /**
   * A compiled DELETE that deleteAll borrows with acquire and hands back with release, so repeated
   * calls can reuse one statement instead of compiling it each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only builds the two statement helpers; nothing touches the database until a DAO method is
   * called.
   */
  public CityDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDataCity = new EntityInsertionAdapter<DataCity>(__db) {
      @Override
      public String createQuery() {
        // Column position N in this list is filled by bind index N, so a column added or moved
        // here must also be added or moved in bind and read back in getCity. With OR REPLACE, a
        // row that clashes with an existing key constraint replaces the old row instead of making
        // the insert fail. The table named here as `DataCity` is the same one the other queries
        // call datacity, because SQLite table names ignore case.
        return "INSERT OR REPLACE INTO `DataCity`(`city_id`,`id`,`country_id`,`suggested_number_of_day`,`url`,`type`,`format`,`width`,`height`,`currency_id`,`currency_symbol`,`pins`,`country__country_id`,`country__id`,`country__zh_hans`,`country__en`,`country__zh_hant`,`country__ja`,`country__pins`,`banner_type`,`banner_json`,`banner_banner_url`,`banner_banner_type`,`banner_banner_format`,`banner_banner_width`,`banner_banner_height`,`banner_banner_zipurl`,`banner_banner_ziptype`,`banner_banner_zipformat`,`banner_banner_zipwidth`,`banner_banner_zipheight`,`recommend_month_content_zh_hans`,`recommend_month_content_en`,`recommend_month_content_zh_hant`,`recommend_month_content_ja`,`zh_hans`,`en`,`zh_hant`,`ja`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataCity value) {
        // Null strings go through bindNull because Android's bindString rejects a null argument.
        if (value.getCity_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCity_id());
        }
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getCountry_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCountry_id());
        }
        // The count is a boxed Integer, so checking for null first avoids an unboxing
        // NullPointerException. bindLong then widens the int to a long.
        if (value.getSuggested_number_of_day() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getSuggested_number_of_day());
        }
        // The main image takes columns 5 to 9 (url, type, format, width, height) with no prefix. A
        // null image writes NULL into all five.
        final DataFile _tmpImage = value.getImage();
        if (_tmpImage != null) {
          if (_tmpImage.getUrl() == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _tmpImage.getUrl());
          }
          if (_tmpImage.getType() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpImage.getType());
          }
          if (_tmpImage.getFormat() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpImage.getFormat());
          }
          final DataImageAttributes _tmpAttributes = _tmpImage.getAttributes();
          // Width and height are bound without their own null checks; only a missing attributes
          // object turns both columns into NULL.
          if (_tmpAttributes != null) {
            stmt.bindLong(8, _tmpAttributes.getWidth());
            stmt.bindLong(9, _tmpAttributes.getHeight());
          } else {
            stmt.bindNull(8);
            stmt.bindNull(9);
          }
        } else {
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
        }
        // The currency fills columns 10 and 11. A null currency writes NULL into both.
        final DataCityCurrency _tmpCurrency = value.getCurrency();
        if (_tmpCurrency != null) {
          if (_tmpCurrency.getId() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpCurrency.getId());
          }
          if (_tmpCurrency.getSymbol() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpCurrency.getSymbol());
          }
        } else {
          stmt.bindNull(10);
          stmt.bindNull(11);
        }
        // Only the pins count of the stats object is stored, in column 12.
        final DataStats _tmpStats = value.getStats();
        if (_tmpStats != null) {
          stmt.bindLong(12, _tmpStats.getPins());
        } else {
          stmt.bindNull(12);
        }
        // The country fills the country__ columns 13 to 19. Its nested name takes 15 to 18 and its
        // stats take 19, and a null country writes NULL into all seven.
        final DataCountry _tmpCountry = value.getCountry();
        if (_tmpCountry != null) {
          if (_tmpCountry.getCountry_id() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpCountry.getCountry_id());
          }
          if (_tmpCountry.getId() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpCountry.getId());
          }
          // A country whose name is null still keeps its ids in 13 and 14; only the four name
          // columns become NULL.
          final MultipleLanguage _tmpName = _tmpCountry.getName();
          if (_tmpName != null) {
            if (_tmpName.getZh_hans() == null) {
              stmt.bindNull(15);
            } else {
              stmt.bindString(15, _tmpName.getZh_hans());
            }
            if (_tmpName.getEn() == null) {
              stmt.bindNull(16);
            } else {
              stmt.bindString(16, _tmpName.getEn());
            }
            if (_tmpName.getZh_hant() == null) {
              stmt.bindNull(17);
            } else {
              stmt.bindString(17, _tmpName.getZh_hant());
            }
            if (_tmpName.getJa() == null) {
              stmt.bindNull(18);
            } else {
              stmt.bindString(18, _tmpName.getJa());
            }
          } else {
            stmt.bindNull(15);
            stmt.bindNull(16);
            stmt.bindNull(17);
            stmt.bindNull(18);
          }
          final DataStats _tmpStats_1 = _tmpCountry.getStats();
          if (_tmpStats_1 != null) {
            stmt.bindLong(19, _tmpStats_1.getPins());
          } else {
            stmt.bindNull(19);
          }
        } else {
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
        }
        // The banner spans columns 20 to 31: type and json, then its image under banner_banner_
        // (22 to 26), then its zip file under banner_banner_zip (27 to 31), each nested object
        // falling back to NULLs on its own.
        final DataBanner _tmpBanner = value.getBanner();
        if (_tmpBanner != null) {
          if (_tmpBanner.getType() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpBanner.getType());
          }
          if (_tmpBanner.getJson() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpBanner.getJson());
          }
          final DataFile _tmpImage_1 = _tmpBanner.getImage();
          if (_tmpImage_1 != null) {
            if (_tmpImage_1.getUrl() == null) {
              stmt.bindNull(22);
            } else {
              stmt.bindString(22, _tmpImage_1.getUrl());
            }
            if (_tmpImage_1.getType() == null) {
              stmt.bindNull(23);
            } else {
              stmt.bindString(23, _tmpImage_1.getType());
            }
            if (_tmpImage_1.getFormat() == null) {
              stmt.bindNull(24);
            } else {
              stmt.bindString(24, _tmpImage_1.getFormat());
            }
            final DataImageAttributes _tmpAttributes_1 = _tmpImage_1.getAttributes();
            if (_tmpAttributes_1 != null) {
              stmt.bindLong(25, _tmpAttributes_1.getWidth());
              stmt.bindLong(26, _tmpAttributes_1.getHeight());
            } else {
              stmt.bindNull(25);
              stmt.bindNull(26);
            }
          } else {
            stmt.bindNull(22);
            stmt.bindNull(23);
            stmt.bindNull(24);
            stmt.bindNull(25);
            stmt.bindNull(26);
          }
          final DataFile _tmpZip = _tmpBanner.getZip();
          if (_tmpZip != null) {
            if (_tmpZip.getUrl() == null) {
              stmt.bindNull(27);
            } else {
              stmt.bindString(27, _tmpZip.getUrl());
            }
            if (_tmpZip.getType() == null) {
              stmt.bindNull(28);
            } else {
              stmt.bindString(28, _tmpZip.getType());
            }
            if (_tmpZip.getFormat() == null) {
              stmt.bindNull(29);
            } else {
              stmt.bindString(29, _tmpZip.getFormat());
            }
            final DataImageAttributes _tmpAttributes_2 = _tmpZip.getAttributes();
            if (_tmpAttributes_2 != null) {
              stmt.bindLong(30, _tmpAttributes_2.getWidth());
              stmt.bindLong(31, _tmpAttributes_2.getHeight());
            } else {
              stmt.bindNull(30);
              stmt.bindNull(31);
            }
          } else {
            stmt.bindNull(27);
            stmt.bindNull(28);
            stmt.bindNull(29);
            stmt.bindNull(30);
            stmt.bindNull(31);
          }
        } else {
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
        }
        // The recommended-month text fills columns 32 to 35 in the order zh_hans, en, zh_hant, ja.
        final MultipleLanguage _tmpRecommend_month_content = value.getRecommend_month_content();
        if (_tmpRecommend_month_content != null) {
          if (_tmpRecommend_month_content.getZh_hans() == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, _tmpRecommend_month_content.getZh_hans());
          }
          if (_tmpRecommend_month_content.getEn() == null) {
            stmt.bindNull(33);
          } else {
            stmt.bindString(33, _tmpRecommend_month_content.getEn());
          }
          if (_tmpRecommend_month_content.getZh_hant() == null) {
            stmt.bindNull(34);
          } else {
            stmt.bindString(34, _tmpRecommend_month_content.getZh_hant());
          }
          if (_tmpRecommend_month_content.getJa() == null) {
            stmt.bindNull(35);
          } else {
            stmt.bindString(35, _tmpRecommend_month_content.getJa());
          }
        } else {
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
          stmt.bindNull(35);
        }
        // The city name uses the unprefixed language columns 36 to 39, in the same zh_hans, en,
        // zh_hant, ja order.
        final MultipleLanguage _tmpName_1 = value.getName();
        if (_tmpName_1 != null) {
          if (_tmpName_1.getZh_hans() == null) {
            stmt.bindNull(36);
          } else {
            stmt.bindString(36, _tmpName_1.getZh_hans());
          }
          if (_tmpName_1.getEn() == null) {
            stmt.bindNull(37);
          } else {
            stmt.bindString(37, _tmpName_1.getEn());
          }
          if (_tmpName_1.getZh_hant() == null) {
            stmt.bindNull(38);
          } else {
            stmt.bindString(38, _tmpName_1.getZh_hant());
          }
          if (_tmpName_1.getJa() == null) {
            stmt.bindNull(39);
          } else {
            stmt.bindString(39, _tmpName_1.getJa());
          }
        } else {
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
        }
      }
    };
    // Built once here and shared by every deleteAll call.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so every row in the table is removed.
        final String _query = "DELETE FROM datacity";
        return _query;
      }
    };
  }

  /**
   * The whole list is written inside one transaction. If any insert throws,
   * setTransactionSuccessful is skipped and endTransaction rolls everything back, so none of the
   * list is kept. An empty list commits with no rows written. Two entries in the list that share a
   * key leave only the later one, because of OR REPLACE.
   */
  @Override
  public void putCities(List<DataCity> city) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfDataCity.insert(city);
      // Marks the transaction for commit only after every entity has been bound and inserted.
      __db.setTransactionSuccessful();
    } finally {
      // Runs even on an exception, committing or rolling back. Without it the database would stay
      // inside an open transaction.
      __db.endTransaction();
    }
  }

  /**
   * Returns the row count reported by executeUpdateDelete. For example, a table holding 12 cities
   * returns 12, and an empty table returns 0.
   */
  @Override
  public int deleteAll() {
    // The statement is borrowed before the transaction begins and handed back in the finally block
    // after the transaction ends, so it is released even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Builds and binds the query once per call to getCity. The returned Flowable runs the lookup
   * when subscribed and runs it again whenever Room reports a write to datacity, so calls to
   * putCities or deleteAll reach any live subscriber.
   */
  @Override
  public Flowable<DataCity> getCity(String id) {
    final String _sql = "SELECT * from datacity where city_id = ?";
    // Borrows a pooled query object sized for one argument. It is handed back only in finalize
    // below, because every re-run reuses this same bound statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds SQL NULL. Since `city_id = NULL` is never true in SQL, that lookup finds no
    // row and call() returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // The table name listed here decides which writes trigger a re-query; a write to any other
    // table does not re-run call().
    return RxRoom.createFlowable(__db, new String[]{"datacity"}, new Callable<DataCity>() {
      @Override
      public DataCity call() throws Exception {
        // Runs the same bound statement on each invocation, so every re-run sees the table's
        // current contents.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are found by name rather than by position, so the order of columns in SELECT *
          // does not matter. A missing column makes getColumnIndexOrThrow throw
          // IllegalArgumentException before any row is read.
          final int _cursorIndexOfCityId = _cursor.getColumnIndexOrThrow("city_id");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfCountryId = _cursor.getColumnIndexOrThrow("country_id");
          final int _cursorIndexOfSuggestedNumberOfDay = _cursor.getColumnIndexOrThrow("suggested_number_of_day");
          final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfFormat = _cursor.getColumnIndexOrThrow("format");
          final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("width");
          final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
          final int _cursorIndexOfCurrencyId = _cursor.getColumnIndexOrThrow("currency_id");
          final int _cursorIndexOfCurrencySymbol = _cursor.getColumnIndexOrThrow("currency_symbol");
          final int _cursorIndexOfPins = _cursor.getColumnIndexOrThrow("pins");
          final int _cursorIndexOfCountryCountryId = _cursor.getColumnIndexOrThrow("country__country_id");
          final int _cursorIndexOfCountryId_1 = _cursor.getColumnIndexOrThrow("country__id");
          final int _cursorIndexOfCountryZhHans = _cursor.getColumnIndexOrThrow("country__zh_hans");
          final int _cursorIndexOfCountryEn = _cursor.getColumnIndexOrThrow("country__en");
          final int _cursorIndexOfCountryZhHant = _cursor.getColumnIndexOrThrow("country__zh_hant");
          final int _cursorIndexOfCountryJa = _cursor.getColumnIndexOrThrow("country__ja");
          final int _cursorIndexOfCountryPins = _cursor.getColumnIndexOrThrow("country__pins");
          final int _cursorIndexOfBannerType = _cursor.getColumnIndexOrThrow("banner_type");
          final int _cursorIndexOfBannerJson = _cursor.getColumnIndexOrThrow("banner_json");
          final int _cursorIndexOfBannerBannerUrl = _cursor.getColumnIndexOrThrow("banner_banner_url");
          final int _cursorIndexOfBannerBannerType = _cursor.getColumnIndexOrThrow("banner_banner_type");
          final int _cursorIndexOfBannerBannerFormat = _cursor.getColumnIndexOrThrow("banner_banner_format");
          final int _cursorIndexOfBannerBannerWidth = _cursor.getColumnIndexOrThrow("banner_banner_width");
          final int _cursorIndexOfBannerBannerHeight = _cursor.getColumnIndexOrThrow("banner_banner_height");
          final int _cursorIndexOfBannerBannerZipurl = _cursor.getColumnIndexOrThrow("banner_banner_zipurl");
          final int _cursorIndexOfBannerBannerZiptype = _cursor.getColumnIndexOrThrow("banner_banner_ziptype");
          final int _cursorIndexOfBannerBannerZipformat = _cursor.getColumnIndexOrThrow("banner_banner_zipformat");
          final int _cursorIndexOfBannerBannerZipwidth = _cursor.getColumnIndexOrThrow("banner_banner_zipwidth");
          final int _cursorIndexOfBannerBannerZipheight = _cursor.getColumnIndexOrThrow("banner_banner_zipheight");
          final int _cursorIndexOfRecommendMonthContentZhHans = _cursor.getColumnIndexOrThrow("recommend_month_content_zh_hans");
          final int _cursorIndexOfRecommendMonthContentEn = _cursor.getColumnIndexOrThrow("recommend_month_content_en");
          final int _cursorIndexOfRecommendMonthContentZhHant = _cursor.getColumnIndexOrThrow("recommend_month_content_zh_hant");
          final int _cursorIndexOfRecommendMonthContentJa = _cursor.getColumnIndexOrThrow("recommend_month_content_ja");
          final int _cursorIndexOfZhHans = _cursor.getColumnIndexOrThrow("zh_hans");
          final int _cursorIndexOfEn = _cursor.getColumnIndexOrThrow("en");
          final int _cursorIndexOfZhHant = _cursor.getColumnIndexOrThrow("zh_hant");
          final int _cursorIndexOfJa = _cursor.getColumnIndexOrThrow("ja");
          final DataCity _result;
          // Only the first matching row is mapped and any further matches are ignored. With no
          // match, the result is null.
          if(_cursor.moveToFirst()) {
            final String _tmpCity_id;
            _tmpCity_id = _cursor.getString(_cursorIndexOfCityId);
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpCountry_id;
            _tmpCountry_id = _cursor.getString(_cursorIndexOfCountryId);
            final Integer _tmpSuggested_number_of_day;
            // The column is checked with isNull first, so a stored NULL comes back as a null
            // Integer rather than as whatever getInt returns for NULL.
            if (_cursor.isNull(_cursorIndexOfSuggestedNumberOfDay)) {
              _tmpSuggested_number_of_day = null;
            } else {
              _tmpSuggested_number_of_day = _cursor.getInt(_cursorIndexOfSuggestedNumberOfDay);
            }
            final DataFile _tmpImage;
            // The image becomes null only when all five of its columns are NULL, which mirrors
            // bind. For example, a city saved with an image whose url, type, format and attributes
            // were all null reads back with a null image, not with an empty DataFile.
            if (_cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfFormat) && _cursor.isNull(_cursorIndexOfWidth) && _cursor.isNull(_cursorIndexOfHeight)) {
              _tmpImage = null;
            } else {
              final String _tmpUrl;
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
              final String _tmpType;
              _tmpType = _cursor.getString(_cursorIndexOfType);
              final String _tmpFormat;
              _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
              final DataImageAttributes _tmpAttributes;
              // Attributes are dropped only when both width and height are NULL. If just one of
              // them is NULL, that side is filled with what getInt returns for NULL.
              if (_cursor.isNull(_cursorIndexOfWidth) && _cursor.isNull(_cursorIndexOfHeight)) {
                _tmpAttributes = null;
              } else {
                final int _tmpWidth;
                _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                final int _tmpHeight;
                _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                _tmpAttributes = new DataImageAttributes(_tmpWidth,_tmpHeight);
              }
              // The constructor takes url, attributes, type, format, which is not the column
              // order, so the arguments must be kept in this order when editing.
              _tmpImage = new DataFile(_tmpUrl,_tmpAttributes,_tmpType,_tmpFormat);
            }
            final DataCityCurrency _tmpCurrency;
            // The same all-columns-NULL rule applies here: the currency is rebuilt if either its
            // id or its symbol is present.
            if (_cursor.isNull(_cursorIndexOfCurrencyId) && _cursor.isNull(_cursorIndexOfCurrencySymbol)) {
              _tmpCurrency = null;
            } else {
              final String _tmpId_1;
              _tmpId_1 = _cursor.getString(_cursorIndexOfCurrencyId);
              final String _tmpSymbol;
              _tmpSymbol = _cursor.getString(_cursorIndexOfCurrencySymbol);
              _tmpCurrency = new DataCityCurrency(_tmpId_1,_tmpSymbol);
            }
            final DataStats _tmpStats;
            // pins is the stats object's only column, so stats are rebuilt exactly when that
            // column holds a value.
            if (!_cursor.isNull(_cursorIndexOfPins)) {
              final int _tmpPins;
              _tmpPins = _cursor.getInt(_cursorIndexOfPins);
              _tmpStats = new DataStats(_tmpPins);
            }  else  {
              _tmpStats = null;
            }
            final DataCountry _tmpCountry;
            // The country is null only when all seven country__ columns are NULL. Its name and
            // stats are then rebuilt under their own all-NULL rules, so a country with only its
            // ids stored comes back with a null name and null stats.
            if (_cursor.isNull(_cursorIndexOfCountryCountryId) && _cursor.isNull(_cursorIndexOfCountryId_1) && _cursor.isNull(_cursorIndexOfCountryZhHans) && _cursor.isNull(_cursorIndexOfCountryEn) && _cursor.isNull(_cursorIndexOfCountryZhHant) && _cursor.isNull(_cursorIndexOfCountryJa) && _cursor.isNull(_cursorIndexOfCountryPins)) {
              _tmpCountry = null;
            } else {
              final String _tmpCountry_id_1;
              _tmpCountry_id_1 = _cursor.getString(_cursorIndexOfCountryCountryId);
              final String _tmpId_2;
              _tmpId_2 = _cursor.getString(_cursorIndexOfCountryId_1);
              final MultipleLanguage _tmpName;
              if (_cursor.isNull(_cursorIndexOfCountryZhHans) && _cursor.isNull(_cursorIndexOfCountryEn) && _cursor.isNull(_cursorIndexOfCountryZhHant) && _cursor.isNull(_cursorIndexOfCountryJa)) {
                _tmpName = null;
              } else {
                final String _tmpZh_hans;
                _tmpZh_hans = _cursor.getString(_cursorIndexOfCountryZhHans);
                final String _tmpEn;
                _tmpEn = _cursor.getString(_cursorIndexOfCountryEn);
                final String _tmpZh_hant;
                _tmpZh_hant = _cursor.getString(_cursorIndexOfCountryZhHant);
                final String _tmpJa;
                _tmpJa = _cursor.getString(_cursorIndexOfCountryJa);
                _tmpName = new MultipleLanguage(_tmpZh_hans,_tmpEn,_tmpZh_hant,_tmpJa);
              }
              final DataStats _tmpStats_1;
              if (!_cursor.isNull(_cursorIndexOfCountryPins)) {
                final int _tmpPins_1;
                _tmpPins_1 = _cursor.getInt(_cursorIndexOfCountryPins);
                _tmpStats_1 = new DataStats(_tmpPins_1);
              }  else  {
                _tmpStats_1 = null;
              }
              // Argument order is country_id, id, name, stats.
              _tmpCountry = new DataCountry(_tmpCountry_id_1,_tmpId_2,_tmpName,_tmpStats_1);
            }
            final DataBanner _tmpBanner;
            // The banner is null only when all twelve of its columns are NULL. Its image and zip
            // below are each rebuilt or left null from their own five columns.
            if (_cursor.isNull(_cursorIndexOfBannerType) && _cursor.isNull(_cursorIndexOfBannerJson) && _cursor.isNull(_cursorIndexOfBannerBannerUrl) && _cursor.isNull(_cursorIndexOfBannerBannerType) && _cursor.isNull(_cursorIndexOfBannerBannerFormat) && _cursor.isNull(_cursorIndexOfBannerBannerWidth) && _cursor.isNull(_cursorIndexOfBannerBannerHeight) && _cursor.isNull(_cursorIndexOfBannerBannerZipurl) && _cursor.isNull(_cursorIndexOfBannerBannerZiptype) && _cursor.isNull(_cursorIndexOfBannerBannerZipformat) && _cursor.isNull(_cursorIndexOfBannerBannerZipwidth) && _cursor.isNull(_cursorIndexOfBannerBannerZipheight)) {
              _tmpBanner = null;
            } else {
              final String _tmpType_1;
              _tmpType_1 = _cursor.getString(_cursorIndexOfBannerType);
              final String _tmpJson;
              _tmpJson = _cursor.getString(_cursorIndexOfBannerJson);
              final DataFile _tmpImage_1;
              if (_cursor.isNull(_cursorIndexOfBannerBannerUrl) && _cursor.isNull(_cursorIndexOfBannerBannerType) && _cursor.isNull(_cursorIndexOfBannerBannerFormat) && _cursor.isNull(_cursorIndexOfBannerBannerWidth) && _cursor.isNull(_cursorIndexOfBannerBannerHeight)) {
                _tmpImage_1 = null;
              } else {
                final String _tmpUrl_1;
                _tmpUrl_1 = _cursor.getString(_cursorIndexOfBannerBannerUrl);
                final String _tmpType_2;
                _tmpType_2 = _cursor.getString(_cursorIndexOfBannerBannerType);
                final String _tmpFormat_1;
                _tmpFormat_1 = _cursor.getString(_cursorIndexOfBannerBannerFormat);
                final DataImageAttributes _tmpAttributes_1;
                if (_cursor.isNull(_cursorIndexOfBannerBannerWidth) && _cursor.isNull(_cursorIndexOfBannerBannerHeight)) {
                  _tmpAttributes_1 = null;
                } else {
                  final int _tmpWidth_1;
                  _tmpWidth_1 = _cursor.getInt(_cursorIndexOfBannerBannerWidth);
                  final int _tmpHeight_1;
                  _tmpHeight_1 = _cursor.getInt(_cursorIndexOfBannerBannerHeight);
                  _tmpAttributes_1 = new DataImageAttributes(_tmpWidth_1,_tmpHeight_1);
                }
                _tmpImage_1 = new DataFile(_tmpUrl_1,_tmpAttributes_1,_tmpType_2,_tmpFormat_1);
              }
              final DataFile _tmpZip;
              if (_cursor.isNull(_cursorIndexOfBannerBannerZipurl) && _cursor.isNull(_cursorIndexOfBannerBannerZiptype) && _cursor.isNull(_cursorIndexOfBannerBannerZipformat) && _cursor.isNull(_cursorIndexOfBannerBannerZipwidth) && _cursor.isNull(_cursorIndexOfBannerBannerZipheight)) {
                _tmpZip = null;
              } else {
                final String _tmpUrl_2;
                _tmpUrl_2 = _cursor.getString(_cursorIndexOfBannerBannerZipurl);
                final String _tmpType_3;
                _tmpType_3 = _cursor.getString(_cursorIndexOfBannerBannerZiptype);
                final String _tmpFormat_2;
                _tmpFormat_2 = _cursor.getString(_cursorIndexOfBannerBannerZipformat);
                final DataImageAttributes _tmpAttributes_2;
                if (_cursor.isNull(_cursorIndexOfBannerBannerZipwidth) && _cursor.isNull(_cursorIndexOfBannerBannerZipheight)) {
                  _tmpAttributes_2 = null;
                } else {
                  final int _tmpWidth_2;
                  _tmpWidth_2 = _cursor.getInt(_cursorIndexOfBannerBannerZipwidth);
                  final int _tmpHeight_2;
                  _tmpHeight_2 = _cursor.getInt(_cursorIndexOfBannerBannerZipheight);
                  _tmpAttributes_2 = new DataImageAttributes(_tmpWidth_2,_tmpHeight_2);
                }
                _tmpZip = new DataFile(_tmpUrl_2,_tmpAttributes_2,_tmpType_3,_tmpFormat_2);
              }
              // Argument order is image, type, json, zip, which differs from the column order.
              _tmpBanner = new DataBanner(_tmpImage_1,_tmpType_1,_tmpJson,_tmpZip);
            }
            final MultipleLanguage _tmpRecommend_month_content;
            // The recommended-month text is null only when all four of its language columns are
            // NULL.
            if (_cursor.isNull(_cursorIndexOfRecommendMonthContentZhHans) && _cursor.isNull(_cursorIndexOfRecommendMonthContentEn) && _cursor.isNull(_cursorIndexOfRecommendMonthContentZhHant) && _cursor.isNull(_cursorIndexOfRecommendMonthContentJa)) {
              _tmpRecommend_month_content = null;
            } else {
              final String _tmpZh_hans_1;
              _tmpZh_hans_1 = _cursor.getString(_cursorIndexOfRecommendMonthContentZhHans);
              final String _tmpEn_1;
              _tmpEn_1 = _cursor.getString(_cursorIndexOfRecommendMonthContentEn);
              final String _tmpZh_hant_1;
              _tmpZh_hant_1 = _cursor.getString(_cursorIndexOfRecommendMonthContentZhHant);
              final String _tmpJa_1;
              _tmpJa_1 = _cursor.getString(_cursorIndexOfRecommendMonthContentJa);
              _tmpRecommend_month_content = new MultipleLanguage(_tmpZh_hans_1,_tmpEn_1,_tmpZh_hant_1,_tmpJa_1);
            }
            final MultipleLanguage _tmpName_1;
            // The same four-column rule applies to the city's own name.
            if (_cursor.isNull(_cursorIndexOfZhHans) && _cursor.isNull(_cursorIndexOfEn) && _cursor.isNull(_cursorIndexOfZhHant) && _cursor.isNull(_cursorIndexOfJa)) {
              _tmpName_1 = null;
            } else {
              final String _tmpZh_hans_2;
              _tmpZh_hans_2 = _cursor.getString(_cursorIndexOfZhHans);
              final String _tmpEn_2;
              _tmpEn_2 = _cursor.getString(_cursorIndexOfEn);
              final String _tmpZh_hant_2;
              _tmpZh_hant_2 = _cursor.getString(_cursorIndexOfZhHant);
              final String _tmpJa_2;
              _tmpJa_2 = _cursor.getString(_cursorIndexOfJa);
              _tmpName_1 = new MultipleLanguage(_tmpZh_hans_2,_tmpEn_2,_tmpZh_hant_2,_tmpJa_2);
            }
            // Argument order is city_id, image, id, country_id, currency, stats, country, banner,
            // recommended-month text, suggested days, name. This is not the column order, so any
            // new field must be placed by the constructor's signature.
            _result = new DataCity(_tmpCity_id,_tmpImage,_tmpId,_tmpCountry_id,_tmpCurrency,_tmpStats,_tmpCountry,_tmpBanner,_tmpRecommend_month_content,_tmpSuggested_number_of_day,_tmpName_1);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closes the cursor on every run, including when mapping throws, so repeated re-queries
          // do not leave cursors open.
          _cursor.close();
        }
      }

      // The pooled query is handed back when this callable is garbage-collected rather than after
      // one run, because every re-query of the Flowable executes the same statement again.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
