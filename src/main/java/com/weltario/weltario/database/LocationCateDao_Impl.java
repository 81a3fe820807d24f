/*
 * Persists location categories in the DataLocationCategory table with Room and streams them back
 * sorted by their order value. Each category is flattened into one row of 18 columns: id, order
 * and category_id, the tag list as one text column through TypeConvertor, two DataFile images
 * spread over five columns each, and a four-language name spread over four columns. insert and
 * deleteAll each run in their own transaction. getall returns a Flowable that rebuilds the whole
 * list, nested objects included, whenever the table changes.
 */
package com.weltario.weltario.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weltario.weltario.main.data.DataFile;
import com.weltario.weltario.main.data.DataImageAttributes;
import com.weltario.weltario.main.data.DataLocationCategory;
import com.weltario.weltario.main.data.DataLocationTypeTag;
import com.weltario.weltario.main.data.MultipleLanguage;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class LocationCateDao_Impl implements LocationCateDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfDataLocationCategory;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final TypeConvertor __typeConvertor = new TypeConvertor();

  public LocationCateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDataLocationCategory = new EntityInsertionAdapter<DataLocationCategory>(__db) {
      @Override
      public String createQuery() {
        // Placeholder positions follow this column list: 1 to 4 for the plain fields and tags, 5
        // to 9 for the image, 10 to 14 for the itinerary image under location_type_ names, and 15
        // to 18 for the name languages.
        return "INSERT OR REPLACE INTO `DataLocationCategory`(`id`,`order`,`category_id`,`tags`,`url`,`type`,`format`,`width`,`height`,`location_type_url`,`location_type_type`,`location_type_format`,`location_type_width`,`location_type_height`,`zh_hans`,`en`,`zh_hant`,`ja`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataLocationCategory value) {
        // id and order are nullable Integers, so null is bound as NULL instead of being unboxed,
        // which would throw.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getOrder() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getOrder());
        }
        if (value.getCategory_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCategory_id());
        }
        final String _tmp;
        _tmp = __typeConvertor.fromList(value.getTags());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        // A missing image writes NULL into all five of its columns, which is what lets getall read
        // it back as null.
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
          if (_tmpAttributes != null) {
            // When attributes exist, width and height are bound with no null check; only a missing
            // attributes object puts NULL in both columns.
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
        // The itinerary image uses the same layout as image, moved to positions 10 to 14.
        final DataFile _tmpImage_itinerary = value.getImage_itinerary();
        if (_tmpImage_itinerary != null) {
          if (_tmpImage_itinerary.getUrl() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpImage_itinerary.getUrl());
          }
          if (_tmpImage_itinerary.getType() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpImage_itinerary.getType());
          }
          if (_tmpImage_itinerary.getFormat() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpImage_itinerary.getFormat());
          }
          final DataImageAttributes _tmpAttributes_1 = _tmpImage_itinerary.getAttributes();
          if (_tmpAttributes_1 != null) {
            stmt.bindLong(13, _tmpAttributes_1.getWidth());
            stmt.bindLong(14, _tmpAttributes_1.getHeight());
          } else {
            stmt.bindNull(13);
            stmt.bindNull(14);
          }
        } else {
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
        }
        // The name is split into one column per language; a missing name sets all four to NULL, a
        // missing language only its own column.
        final MultipleLanguage _tmpName = value.getName();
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
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DataLocationCategory";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<DataLocationCategory> datas) {
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so a failure part-way leaves none of these
      // rows stored; an empty list changes nothing.
      __insertionAdapterOfDataLocationCategory.insert(datas);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared DELETE statement is borrowed here and returned in finally; the count of deleted
    // rows is discarded.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Flowable<List<DataLocationCategory>> getall() {
    // order is quoted with backticks because ORDER is an SQL keyword; in ascending order SQLite
    // sorts NULL order values before all numbers.
    final String _sql = "SELECT * FROM DataLocationCategory ORDER by `order` ASC";
    // No arguments are bound, so the same statement can be rerun unchanged on each table change.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, new String[]{"DataLocationCategory"}, new Callable<List<DataLocationCategory>>() {
      @Override
      public List<DataLocationCategory> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Indices are resolved by name once per run; getColumnIndexOrThrow fails the query if
          // any expected column is missing.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("order");
          final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
          final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
          final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfFormat = _cursor.getColumnIndexOrThrow("format");
          final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("width");
          final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
          final int _cursorIndexOfLocationTypeUrl = _cursor.getColumnIndexOrThrow("location_type_url");
          final int _cursorIndexOfLocationTypeType = _cursor.getColumnIndexOrThrow("location_type_type");
          final int _cursorIndexOfLocationTypeFormat = _cursor.getColumnIndexOrThrow("location_type_format");
          final int _cursorIndexOfLocationTypeWidth = _cursor.getColumnIndexOrThrow("location_type_width");
          final int _cursorIndexOfLocationTypeHeight = _cursor.getColumnIndexOrThrow("location_type_height");
          final int _cursorIndexOfZhHans = _cursor.getColumnIndexOrThrow("zh_hans");
          final int _cursorIndexOfEn = _cursor.getColumnIndexOrThrow("en");
          final int _cursorIndexOfZhHant = _cursor.getColumnIndexOrThrow("zh_hant");
          final int _cursorIndexOfJa = _cursor.getColumnIndexOrThrow("ja");
          // The list is presized to the row count and is empty, not null, when the table has no
          // rows.
          final List<DataLocationCategory> _result = new ArrayList<DataLocationCategory>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DataLocationCategory _item;
            final Integer _tmpId;
            // isNull is checked first because getInt cannot express NULL; this keeps a missing id
            // or order as null.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final Integer _tmpOrder;
            if (_cursor.isNull(_cursorIndexOfOrder)) {
              _tmpOrder = null;
            } else {
              _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            }
            final String _tmpCategory_id;
            _tmpCategory_id = _cursor.getString(_cursorIndexOfCategoryId);
            final List<DataLocationTypeTag> _tmpTags;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfTags);
            // The tags text goes back through the same TypeConvertor instance that produced it on
            // insert.
            _tmpTags = __typeConvertor.toTagList(_tmp);
            final DataFile _tmpImage;
            // The image is rebuilt unless all five of its columns are NULL; a row with only url
            // set yields a DataFile with that url, null type and format, and null attributes. An
            // image stored with every field null and no attributes therefore reads back as null,
            // not as an empty DataFile.
            if (!(_cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfFormat) && _cursor.isNull(_cursorIndexOfWidth) && _cursor.isNull(_cursorIndexOfHeight))) {
              final String _tmpUrl;
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
              final String _tmpType;
              _tmpType = _cursor.getString(_cursorIndexOfType);
              final String _tmpFormat;
              _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
              final DataImageAttributes _tmpAttributes;
              // Attributes are created if either width or height is non-NULL, which matches bind
              // writing both or neither.
              if (!(_cursor.isNull(_cursorIndexOfWidth) && _cursor.isNull(_cursorIndexOfHeight))) {
                final int _tmpWidth;
                _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                final int _tmpHeight;
                _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                _tmpAttributes = new DataImageAttributes(_tmpWidth,_tmpHeight);
              } else {
                _tmpAttributes = null;
              }
              _tmpImage = new DataFile(_tmpUrl,_tmpAttributes,_tmpType,_tmpFormat);
            } else {
              _tmpImage = null;
            }
            final DataFile _tmpImage_itinerary;
            // The same all-NULL test, applied to the five location_type_ columns, decides whether
            // an itinerary image exists.
            if (!(_cursor.isNull(_cursorIndexOfLocationTypeUrl) && _cursor.isNull(_cursorIndexOfLocationTypeType) && _cursor.isNull(_cursorIndexOfLocationTypeFormat) && (_cursor.isNull(_cursorIndexOfLocationTypeWidth) && _cursor.isNull(_cursorIndexOfLocationTypeHeight)))) {
              final String _tmpUrl_1;
              _tmpUrl_1 = _cursor.getString(_cursorIndexOfLocationTypeUrl);
              final String _tmpType_1;
              _tmpType_1 = _cursor.getString(_cursorIndexOfLocationTypeType);
              final String _tmpFormat_1;
              _tmpFormat_1 = _cursor.getString(_cursorIndexOfLocationTypeFormat);
              final DataImageAttributes _tmpAttributes_1;
              if (!(_cursor.isNull(_cursorIndexOfLocationTypeWidth) && _cursor.isNull(_cursorIndexOfLocationTypeHeight))) {
                final int _tmpWidth_1;
                _tmpWidth_1 = _cursor.getInt(_cursorIndexOfLocationTypeWidth);
                final int _tmpHeight_1;
                _tmpHeight_1 = _cursor.getInt(_cursorIndexOfLocationTypeHeight);
                _tmpAttributes_1 = new DataImageAttributes(_tmpWidth_1,_tmpHeight_1);
              } else {
                _tmpAttributes_1 = null;
              }
              _tmpImage_itinerary = new DataFile(_tmpUrl_1,_tmpAttributes_1,_tmpType_1,_tmpFormat_1);
            } else {
              _tmpImage_itinerary = null;
            }
            final MultipleLanguage _tmpName;
            // The name is null only when all four language columns are NULL; one non-NULL language
            // is enough to build it, with the other languages null.
            if (!(_cursor.isNull(_cursorIndexOfZhHans) && _cursor.isNull(_cursorIndexOfEn) && _cursor.isNull(_cursorIndexOfZhHant) && _cursor.isNull(_cursorIndexOfJa))) {
              final String _tmpZh_hans;
              _tmpZh_hans = _cursor.getString(_cursorIndexOfZhHans);
              final String _tmpEn;
              _tmpEn = _cursor.getString(_cursorIndexOfEn);
              final String _tmpZh_hant;
              _tmpZh_hant = _cursor.getString(_cursorIndexOfZhHant);
              final String _tmpJa;
              _tmpJa = _cursor.getString(_cursorIndexOfJa);
              _tmpName = new MultipleLanguage(_tmpZh_hans,_tmpEn,_tmpZh_hant,_tmpJa);
            } else {
              _tmpName = null;
            }
            // The constructor takes its arguments in a different order from the columns: id,
            // order, image, itinerary image, category_id, name, tags.
            _item = new DataLocationCategory(_tmpId,_tmpOrder,_tmpImage,_tmpImage_itinerary,_tmpCategory_id,_tmpName,_tmpTags);
            _result.add(_item);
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
