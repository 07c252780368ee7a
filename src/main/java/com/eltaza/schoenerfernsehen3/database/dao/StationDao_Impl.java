/*
 * Maps Station objects to rows of the station table and back, through SQL run on one shared
 * RoomDatabase. Writes go through three entity adapters (insert, delete by id, full-row update by
 * id) and four reusable statements that change flags, order or duplicate rows by column, and every
 * write method wraps its work in a transaction that commits only if no exception escapes. Reads
 * either run once on the calling thread and return a list or a single Station, or are wrapped in
 * LiveData that re-runs the query whenever the station table is written. Every read that returns
 * stations rebuilds them the same way: a constructor call with eighteen column values, then id,
 * origin and currentTitleGenreId set as fields, with the shared converter turning stored longs
 * back into DateTime values.
 */
package com.eltaza.schoenerfernsehen3.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.eltaza.schoenerfernsehen3.database.Converters;
import com.eltaza.schoenerfernsehen3.database.entity.Station;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

/**
 * Every adapter and shared statement is built once in the constructor against the database passed
 * in, and the methods then reuse them rather than compiling their SQL again on each call. The
 * unchecked warning suppression covers the raw EntityInsertionAdapter and
 * EntityDeletionOrUpdateAdapter field types, which are declared without a type argument but hold
 * Station-typed instances.
 */
@SuppressWarnings("unchecked")
public final class StationDao_Impl implements StationDao {
  /**
   * The database every method runs against; it opens and ends the transactions, executes the reads
   * through DBUtil.query and supplies the invalidation tracker that drives the LiveData queries.
   */
  public final RoomDatabase __db;

  /**
   * Writes one whole Station row per element; its SQL aborts on a constraint conflict rather than
   * replacing the row already stored.
   */
  public final EntityInsertionAdapter __insertionAdapterOfStation;

  /**
   * Deletes by primary key only: nothing but id is bound, so the other fields of a Station passed
   * in have no effect on which row is removed.
   */
  public final EntityDeletionOrUpdateAdapter __deletionAdapterOfStation;

  /**
   * Overwrites every column of the row whose id matches, using the values held by the Station
   * passed in.
   */
  public final EntityDeletionOrUpdateAdapter __updateAdapterOfStation;

  /**
   * One converter instance shared by the adapters and the read paths, so DateTime fields are
   * turned into longs on the way in and back into DateTime on the way out by the same object.
   */
  public final Converters __converters = new Converters();

  /**
   * Holds the flag update used by update(boolean, boolean, String); each of the three statement
   * fields below likewise serves exactly one method.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdate_1;

  /**
   * Backs update(int, String), which rewrites orderIndex for the rows found by their
   * html5Identifier.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdate_2;

  /**
   * Backs updateToDefaults; its SQL has no parameters and no WHERE clause, so it touches every row
   * of the table.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateToDefaults;

  /**
   * Backs deleteOldDuplicates; like the previous statement it binds nothing.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteOldDuplicates;

  /**
   * Builds every adapter and shared statement up front, but none of them compiles its SQL here:
   * Room calls createQuery only when a statement is first acquired, so a typo in one of the
   * queries below surfaces on first use, not at construction.
   */
  public StationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insert binds 21 parameters in the column order of the INSERT text below; moving a column
    // in the SQL without moving its bind index would put values into the wrong column without any
    // error.
    this.__insertionAdapterOfStation = new EntityInsertionAdapter<Station>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a Station whose id is still 0 is written
        // with a NULL id rather than 0, while an id of 5, for example, is written as 5. OR ABORT
        // makes a clash with an existing key or unique column throw instead of overwriting the
        // stored row.
        return "INSERT OR ABORT INTO `Station`(`id`,`stationId`,`stationName`,`secondaryStationName`,`viewers`,`imageUrl`,`mpd`,`html5Identifier`,`language`,`favourite`,`hidden`,`currentTitle`,`description`,`currentTitleStart`,`currentTitleEnd`,`nextTitle`,`orderIndex`,`requiresLogin`,`requiresPayment`,`origin`,`currentTitleGenreId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Station value) {
        // id goes to parameter 1, where nullif applies; stationId is a separate column and is
        // bound exactly as given, even when it is 0.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.stationId);
        // Each nullable String is bound as SQL NULL when absent, because the binding API rejects a
        // null String; the same pattern repeats for every String column below.
        if (value.stationName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.stationName);
        }
        if (value.secondaryStationName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.secondaryStationName);
        }
        // viewers is bound with no null check, unlike the String columns around it.
        stmt.bindLong(5, value.viewers);
        if (value.imageUrl == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.imageUrl);
        }
        if (value.mpd == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.mpd);
        }
        if (value.html5Identifier == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.html5Identifier);
        }
        if (value.language == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.language);
        }
        final int _tmp;
        // Booleans are stored as 1 for true and 0 for false; the read paths turn any nonzero value
        // back into true, and the list queries filter on exactly these values 0 and 1.
        _tmp = value.isFavourite ? 1 : 0;
        stmt.bindLong(10, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isHidden ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        if (value.currentTitle == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.currentTitle);
        }
        if (value.description == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.description);
        }
        // The converter may return null, in which case column 14 is stored as NULL; a non-null
        // Long is unboxed and bound as a plain integer.
        final Long _tmp_2 = __converters.datetimeToTimestamp(value.currentTitleStart);
        if (_tmp_2 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_2);
        }
        // The end time follows the same converter and NULL rule as the start time bound to
        // parameter 14.
        final Long _tmp_3 = __converters.datetimeToTimestamp(value.currentTitleEnd);
        if (_tmp_3 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_3);
        }
        if (value.nextTitle == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.nextTitle);
        }
        stmt.bindLong(17, value.orderIndex);
        final int _tmp_4;
        _tmp_4 = value.isRequiresLogin ? 1 : 0;
        stmt.bindLong(18, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isRequiresPayment ? 1 : 0;
        stmt.bindLong(19, _tmp_5);
        if (value.origin == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.origin);
        }
        // The genre id is taken here through getCurrentTitleGenreId(), whereas every read path
        // assigns the field currentTitleGenreId directly.
        stmt.bindLong(21, value.getCurrentTitleGenreId());
      }
    };
    // Only the id is bound, so the Station must carry the key read back from the table; an id
    // field still at 0 selects the row whose id is 0, if any, not the row the object describes.
    this.__deletionAdapterOfStation = new EntityDeletionOrUpdateAdapter<Station>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Station` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Station value) {
        stmt.bindLong(1, value.id);
      }
    };
    // The update binds 22 parameters: the same 21 column values as the insert, in the same order,
    // plus the id once more for the WHERE clause.
    this.__updateAdapterOfStation = new EntityDeletionOrUpdateAdapter<Station>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that when the new values clash with a unique constraint held by another
        // row, that other row is removed and this update goes ahead instead of failing. SET id = ?
        // writes back the same id that the WHERE clause matches on, so the key itself does not
        // change.
        return "UPDATE OR REPLACE `Station` SET `id` = ?,`stationId` = ?,`stationName` = ?,`secondaryStationName` = ?,`viewers` = ?,`imageUrl` = ?,`mpd` = ?,`html5Identifier` = ?,`language` = ?,`favourite` = ?,`hidden` = ?,`currentTitle` = ?,`description` = ?,`currentTitleStart` = ?,`currentTitleEnd` = ?,`nextTitle` = ?,`orderIndex` = ?,`requiresLogin` = ?,`requiresPayment` = ?,`origin` = ?,`currentTitleGenreId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Station value) {
        // Parameters 1 to 21 mirror the insert adapter one for one, except that no nullif is
        // applied here, so an id of 0 is written and matched as 0.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.stationId);
        if (value.stationName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.stationName);
        }
        if (value.secondaryStationName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.secondaryStationName);
        }
        stmt.bindLong(5, value.viewers);
        if (value.imageUrl == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.imageUrl);
        }
        if (value.mpd == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.mpd);
        }
        if (value.html5Identifier == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.html5Identifier);
        }
        if (value.language == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.language);
        }
        final int _tmp;
        _tmp = value.isFavourite ? 1 : 0;
        stmt.bindLong(10, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isHidden ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        if (value.currentTitle == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.currentTitle);
        }
        if (value.description == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.description);
        }
        final Long _tmp_2 = __converters.datetimeToTimestamp(value.currentTitleStart);
        if (_tmp_2 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_2);
        }
        final Long _tmp_3 = __converters.datetimeToTimestamp(value.currentTitleEnd);
        if (_tmp_3 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_3);
        }
        if (value.nextTitle == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.nextTitle);
        }
        stmt.bindLong(17, value.orderIndex);
        final int _tmp_4;
        _tmp_4 = value.isRequiresLogin ? 1 : 0;
        stmt.bindLong(18, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isRequiresPayment ? 1 : 0;
        stmt.bindLong(19, _tmp_5);
        if (value.origin == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.origin);
        }
        stmt.bindLong(21, value.getCurrentTitleGenreId());
        // Parameter 22 selects the row with the same id that parameter 1 writes, so a Station
        // whose id matches no row updates nothing and raises no error.
        stmt.bindLong(22, value.id);
      }
    };
    // Created but never kept in a field
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE station SET stationName=?, secondaryStationName=?, viewers=?, imageUrl=?, mpd=?, currentTitleEnd=?, currentTitleStart=?, description=?, nextTitle=?, requiresLogin=?, requiresPayment=?, language=?, currentTitle=?, orderIndex=? WHERE html5Identifier = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdate_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // html5Identifier is compared with =, so a null identifier bound later matches no row and
        // the update does nothing; if several rows share one identifier, all of them change. Only
        // the two flag columns are written.
        final String _query = "UPDATE station SET favourite=?, hidden=? WHERE html5Identifier = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdate_2 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by html5Identifier, not by id or stationId, so every row sharing the
        // identifier receives the same orderIndex.
        final String _query = "UPDATE station SET orderIndex=? WHERE html5Identifier = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateToDefaults = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears both flags on every row in one statement, undoing all favourite and hidden
        // choices at once.
        final String _query = "UPDATE station SET favourite=0, hidden=0";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOldDuplicates = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // For each pair of rows with the same stationId, the row with the smaller id is deleted,
        // so only the row with the largest id per stationId remains. Example: ids 3, 7 and 9 all
        // carrying stationId 42 form the pairs (3,7), (3,9) and (7,9); ids 3 and 7 appear as a.id
        // and are deleted, 9 is kept. Rows whose stationId is NULL never compare equal and are
        // never removed.
        final String _query = "DELETE FROM Station WHERE id IN (SELECT a.id FROM Station a, Station b WHERE a.stationId = b.stationId AND a.id != b.id AND a.id < b.id)";
        return _query;
      }
    };
  }

  /**
   * Nothing is returned and the objects passed in are not changed, so a new station still has id 0
   * afterwards and has to be read back before delete or update can find its row. An empty array
   * runs an empty transaction and writes nothing.
   */
  @Override
  public void insert(final Station... stations) {
    // One transaction for the whole array: a conflict on any station undoes all of them.
    __db.beginTransaction();
    try {
      // Binds and runs the insert once per element, in array order, with one compiled statement.
      __insertionAdapterOfStation.insert(stations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row for each station's id; stations whose id matches no row are skipped without
   * error.
   */
  @Override
  public void delete(final Station... stations) {
    __db.beginTransaction();
    try {
      // handleMultiple returns how many rows were affected, but the count is dropped here, so a
      // caller cannot tell whether any row existed.
      __deletionAdapterOfStation.handleMultiple(stations);
      // setTransactionSuccessful is reached only if every deletion returned normally; otherwise
      // endTransaction in the finally block rolls the whole batch back, including rows removed for
      // earlier elements.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Full-row update for each station inside one transaction; a failure on one element rolls back
   * the changes already made for the earlier ones.
   */
  @Override
  public void update(final Station... stations) {
    __db.beginTransaction();
    try {
      // Each element is bound and run in turn; as in delete, the total of affected rows is
      // discarded.
      __updateAdapterOfStation.handleMultiple(stations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets both flags for every row carrying html5Identifier, storing each as 1 or 0 in the same way
   * as the adapters.
   */
  @Override
  public void update(final boolean favourite, final boolean hidden, final String html5Identifier) {
    // Borrows the shared compiled statement; it must go back through release in the finally block,
    // otherwise the statement stays marked as in use and every later call compiles a fresh one
    // instead of reusing it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate_1.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = favourite ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    final int _tmp_1;
    _tmp_1 = hidden ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp_1);
    _argIndex = 3;
    // A null identifier is bound as SQL NULL; html5Identifier = NULL is never true, so nothing is
    // updated.
    if (html5Identifier == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, html5Identifier);
    }
    // Parameters are bound before the transaction starts; only the execution itself runs inside
    // it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // release comes after endTransaction in the same finally block, so the statement is handed
      // back for reuse whether the update succeeded or threw.
      __preparedStmtOfUpdate_1.release(_stmt);
    }
  }

  /**
   * Stores a new orderIndex for the rows carrying html5Identifier; as with the flag update, a null
   * or unknown identifier changes nothing and raises no error.
   */
  @Override
  public void update(final int orderIndex, final String html5Identifier) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate_2.acquire();
    int _argIndex = 1;
    // orderIndex is bound unchanged, so negative values, duplicates or gaps are stored exactly as
    // given.
    _stmt.bindLong(_argIndex, orderIndex);
    _argIndex = 2;
    if (html5Identifier == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, html5Identifier);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdate_2.release(_stmt);
    }
  }

  /**
   * Resets favourite and hidden to 0 on all rows; because it writes the station table, the
   * LiveData lists below run their queries again once the transaction ends.
   */
  @Override
  public void updateToDefaults() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateToDefaults.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateToDefaults.release(_stmt);
    }
  }

  /**
   * Removes older duplicate rows per stationId, keeping the row with the highest id for each
   * value.
   */
  @Override
  public void deleteOldDuplicates() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldDuplicates.acquire();
    __db.beginTransaction();
    try {
      // Runs as a single statement inside the transaction, so the cleanup either commits
      // completely or leaves the table as it was.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOldDuplicates.release(_stmt);
    }
  }

  /**
   * Returns each distinct language once, in no specified order; a NULL language, if present,
   * appears once as a null entry, and an empty table yields an empty list rather than null.
   */
  @Override
  public List<String> getLanguages() {
    final String _sql = "SELECT DISTINCT language FROM station";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs synchronously on the calling thread; the cursor and the pooled query object are both
    // given back in the finally block, also when reading a row throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Sized from the row count so the list does not grow while filling; with the languages de,
      // de, en and NULL in four rows, DISTINCT returns three rows and the list gets three entries.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Column 0 is the only column this query returns; a NULL value comes back from getString
        // as null.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Live list of the stations that are not hidden, favourites first and each group ordered by
   * viewers descending.
   */
  @Override
  public LiveData<List<Station>> list() {
    // favourite DESC puts 1 before 0, then viewers DESC orders within each group: favourites with
    // 50 and 10 viewers and a non-favourite with 100 come out as 50, 10, then 100. Rows equal on
    // both keys have no guaranteed order.
    final String _sql = "SELECT * FROM station WHERE hidden=0 ORDER BY favourite DESC, viewers DESC";
    // The query object is acquired once here and kept for as long as the LiveData lives, because
    // call() below runs it again on every refresh instead of acquiring a new one.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observing the table station means any committed write through this class, including the bulk
    // flag reset, makes the LiveData run call() again and publish a new list while it has active
    // observers.
    return __db.getInvalidationTracker().createLiveData(new String[]{"station"}, new Callable<List<Station>>() {
      @Override
      public List<Station> call() throws Exception {
        // Each run opens a fresh cursor and closes it in finally; unlike the one-off reads, the
        // query object is not released here because the next refresh needs it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Columns are located by name, so the column order of SELECT * does not have to match a
          // fixed layout; a missing column throws instead of reading the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "stationId");
          final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "stationName");
          final int _cursorIndexOfSecondaryStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "secondaryStationName");
          final int _cursorIndexOfViewers = CursorUtil.getColumnIndexOrThrow(_cursor, "viewers");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfMpd = CursorUtil.getColumnIndexOrThrow(_cursor, "mpd");
          final int _cursorIndexOfHtml5Identifier = CursorUtil.getColumnIndexOrThrow(_cursor, "html5Identifier");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite");
          final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
          final int _cursorIndexOfCurrentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitle");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfCurrentTitleStart = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleStart");
          final int _cursorIndexOfCurrentTitleEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleEnd");
          final int _cursorIndexOfNextTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "nextTitle");
          final int _cursorIndexOfOrderIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "orderIndex");
          final int _cursorIndexOfIsRequiresLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresLogin");
          final int _cursorIndexOfIsRequiresPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresPayment");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfCurrentTitleGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleGenreId");
          // Each computed value is a list, possibly empty, never null.
          final List<Station> _result = new ArrayList<Station>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Station _item;
            final int _tmpStationId;
            _tmpStationId = _cursor.getInt(_cursorIndexOfStationId);
            final String _tmpStationName;
            _tmpStationName = _cursor.getString(_cursorIndexOfStationName);
            final String _tmpSecondaryStationName;
            _tmpSecondaryStationName = _cursor.getString(_cursorIndexOfSecondaryStationName);
            final int _tmpViewers;
            _tmpViewers = _cursor.getInt(_cursorIndexOfViewers);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            final String _tmpMpd;
            _tmpMpd = _cursor.getString(_cursorIndexOfMpd);
            final String _tmpHtml5Identifier;
            _tmpHtml5Identifier = _cursor.getString(_cursorIndexOfHtml5Identifier);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            final boolean _tmpIsFavourite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
            // Any nonzero stored value counts as true; with the 1 or 0 written by the adapters, 1
            // gives true and 0 gives false.
            _tmpIsFavourite = _tmp != 0;
            final boolean _tmpIsHidden;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsHidden);
            _tmpIsHidden = _tmp_1 != 0;
            final String _tmpCurrentTitle;
            _tmpCurrentTitle = _cursor.getString(_cursorIndexOfCurrentTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final Long _tmp_2;
            // getLong has no way to report a NULL, so the column is checked first and NULL reaches
            // fromTimestamp as a null Long; what the converter returns for null is decided inside
            // Converters.
            if (_cursor.isNull(_cursorIndexOfCurrentTitleStart)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfCurrentTitleStart);
            }
            final DateTime _tmpCurrentTitleStart;
            _tmpCurrentTitleStart = __converters.fromTimestamp(_tmp_2);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCurrentTitleEnd)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfCurrentTitleEnd);
            }
            final DateTime _tmpCurrentTitleEnd;
            _tmpCurrentTitleEnd = __converters.fromTimestamp(_tmp_3);
            final String _tmpNextTitle;
            _tmpNextTitle = _cursor.getString(_cursorIndexOfNextTitle);
            final int _tmpOrderIndex;
            _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
            final boolean _tmpIsRequiresLogin;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsRequiresLogin);
            _tmpIsRequiresLogin = _tmp_4 != 0;
            final boolean _tmpIsRequiresPayment;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsRequiresPayment);
            _tmpIsRequiresPayment = _tmp_5 != 0;
            // The constructor takes eighteen values in its own order, which differs from the
            // column order: orderIndex comes last, after the two requirement flags. Swapping two
            // arguments of the same type here would still compile and quietly mix up fields.
            _item = new Station(_tmpStationId,_tmpStationName,_tmpSecondaryStationName,_tmpViewers,_tmpImageUrl,_tmpMpd,_tmpHtml5Identifier,_tmpLanguage,_tmpIsFavourite,_tmpIsHidden,_tmpCurrentTitle,_tmpDescription,_tmpCurrentTitleStart,_tmpCurrentTitleEnd,_tmpNextTitle,_tmpIsRequiresLogin,_tmpIsRequiresPayment,_tmpOrderIndex);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            // id, origin and currentTitleGenreId are not constructor parameters, so they are
            // assigned to the new object's fields right after construction.
            _item.id = _tmpId;
            final String _tmpOrigin;
            _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            _item.origin = _tmpOrigin;
            final int _tmpCurrentTitleGenreId;
            _tmpCurrentTitleGenreId = _cursor.getInt(_cursorIndexOfCurrentTitleGenreId);
            _item.currentTitleGenreId = _tmpCurrentTitleGenreId;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is returned only when this callable is finalized by the garbage
      // collector, so it stays out of the pool for as long as the LiveData is reachable.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Live list of the stations that are neither hidden nor favourite, ordered by stationName
   * ascending; a NULL name sorts first, since SQLite orders NULL before any text.
   */
  @Override
  public LiveData<List<Station>> listNeutral() {
    // With stored flags of 0 or 1, every station lands in at least one of this list, listFavourite
    // and listHidden; a hidden favourite appears in both of the other two and not here.
    final String _sql = "SELECT * FROM station WHERE hidden=0 AND favourite=0 ORDER BY stationName ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Same refresh rule as list(): any write to station reruns the query below and publishes the
    // new result.
    return __db.getInvalidationTracker().createLiveData(new String[]{"station"}, new Callable<List<Station>>() {
      @Override
      public List<Station> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "stationId");
          final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "stationName");
          final int _cursorIndexOfSecondaryStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "secondaryStationName");
          final int _cursorIndexOfViewers = CursorUtil.getColumnIndexOrThrow(_cursor, "viewers");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfMpd = CursorUtil.getColumnIndexOrThrow(_cursor, "mpd");
          final int _cursorIndexOfHtml5Identifier = CursorUtil.getColumnIndexOrThrow(_cursor, "html5Identifier");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite");
          final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
          final int _cursorIndexOfCurrentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitle");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfCurrentTitleStart = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleStart");
          final int _cursorIndexOfCurrentTitleEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleEnd");
          final int _cursorIndexOfNextTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "nextTitle");
          final int _cursorIndexOfOrderIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "orderIndex");
          final int _cursorIndexOfIsRequiresLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresLogin");
          final int _cursorIndexOfIsRequiresPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresPayment");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfCurrentTitleGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleGenreId");
          final List<Station> _result = new ArrayList<Station>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Station _item;
            final int _tmpStationId;
            _tmpStationId = _cursor.getInt(_cursorIndexOfStationId);
            final String _tmpStationName;
            _tmpStationName = _cursor.getString(_cursorIndexOfStationName);
            final String _tmpSecondaryStationName;
            _tmpSecondaryStationName = _cursor.getString(_cursorIndexOfSecondaryStationName);
            final int _tmpViewers;
            _tmpViewers = _cursor.getInt(_cursorIndexOfViewers);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            final String _tmpMpd;
            _tmpMpd = _cursor.getString(_cursorIndexOfMpd);
            final String _tmpHtml5Identifier;
            _tmpHtml5Identifier = _cursor.getString(_cursorIndexOfHtml5Identifier);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            final boolean _tmpIsFavourite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
            _tmpIsFavourite = _tmp != 0;
            final boolean _tmpIsHidden;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsHidden);
            _tmpIsHidden = _tmp_1 != 0;
            final String _tmpCurrentTitle;
            _tmpCurrentTitle = _cursor.getString(_cursorIndexOfCurrentTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final Long _tmp_2;
            // As in every read here, the two timestamp columns go through an isNull check and the
            // shared converter, so a NULL start or end is kept apart from a stored 0.
            if (_cursor.isNull(_cursorIndexOfCurrentTitleStart)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfCurrentTitleStart);
            }
            final DateTime _tmpCurrentTitleStart;
            _tmpCurrentTitleStart = __converters.fromTimestamp(_tmp_2);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCurrentTitleEnd)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfCurrentTitleEnd);
            }
            final DateTime _tmpCurrentTitleEnd;
            _tmpCurrentTitleEnd = __converters.fromTimestamp(_tmp_3);
            final String _tmpNextTitle;
            _tmpNextTitle = _cursor.getString(_cursorIndexOfNextTitle);
            final int _tmpOrderIndex;
            _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
            final boolean _tmpIsRequiresLogin;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsRequiresLogin);
            _tmpIsRequiresLogin = _tmp_4 != 0;
            final boolean _tmpIsRequiresPayment;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsRequiresPayment);
            _tmpIsRequiresPayment = _tmp_5 != 0;
            // Built the same way as in list(); a new column has to be added to all nine copies of
            // this mapping in this class as well as to both adapters that bind it.
            _item = new Station(_tmpStationId,_tmpStationName,_tmpSecondaryStationName,_tmpViewers,_tmpImageUrl,_tmpMpd,_tmpHtml5Identifier,_tmpLanguage,_tmpIsFavourite,_tmpIsHidden,_tmpCurrentTitle,_tmpDescription,_tmpCurrentTitleStart,_tmpCurrentTitleEnd,_tmpNextTitle,_tmpIsRequiresLogin,_tmpIsRequiresPayment,_tmpOrderIndex);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.id = _tmpId;
            final String _tmpOrigin;
            _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            _item.origin = _tmpOrigin;
            final int _tmpCurrentTitleGenreId;
            _tmpCurrentTitleGenreId = _cursor.getInt(_cursorIndexOfCurrentTitleGenreId);
            _item.currentTitleGenreId = _tmpCurrentTitleGenreId;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Released on finalization as in list(); until then this query object is held by the
      // LiveData.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Live list of every favourite, hidden or not, ordered by name; a station that is both favourite
   * and hidden shows here and in listHidden.
   */
  @Override
  public LiveData<List<Station>> listFavourite() {
    final String _sql = "SELECT * FROM station WHERE favourite=1 ORDER BY stationName ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"station"}, new Callable<List<Station>>() {
      @Override
      public List<Station> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "stationId");
          final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "stationName");
          final int _cursorIndexOfSecondaryStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "secondaryStationName");
          final int _cursorIndexOfViewers = CursorUtil.getColumnIndexOrThrow(_cursor, "viewers");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfMpd = CursorUtil.getColumnIndexOrThrow(_cursor, "mpd");
          final int _cursorIndexOfHtml5Identifier = CursorUtil.getColumnIndexOrThrow(_cursor, "html5Identifier");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite");
          final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
          final int _cursorIndexOfCurrentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitle");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfCurrentTitleStart = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleStart");
          final int _cursorIndexOfCurrentTitleEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleEnd");
          final int _cursorIndexOfNextTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "nextTitle");
          final int _cursorIndexOfOrderIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "orderIndex");
          final int _cursorIndexOfIsRequiresLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresLogin");
          final int _cursorIndexOfIsRequiresPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresPayment");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfCurrentTitleGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleGenreId");
          final List<Station> _result = new ArrayList<Station>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Station _item;
            final int _tmpStationId;
            _tmpStationId = _cursor.getInt(_cursorIndexOfStationId);
            final String _tmpStationName;
            _tmpStationName = _cursor.getString(_cursorIndexOfStationName);
            final String _tmpSecondaryStationName;
            _tmpSecondaryStationName = _cursor.getString(_cursorIndexOfSecondaryStationName);
            final int _tmpViewers;
            _tmpViewers = _cursor.getInt(_cursorIndexOfViewers);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            final String _tmpMpd;
            _tmpMpd = _cursor.getString(_cursorIndexOfMpd);
            final String _tmpHtml5Identifier;
            _tmpHtml5Identifier = _cursor.getString(_cursorIndexOfHtml5Identifier);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            final boolean _tmpIsFavourite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
            _tmpIsFavourite = _tmp != 0;
            final boolean _tmpIsHidden;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsHidden);
            _tmpIsHidden = _tmp_1 != 0;
            final String _tmpCurrentTitle;
            _tmpCurrentTitle = _cursor.getString(_cursorIndexOfCurrentTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCurrentTitleStart)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfCurrentTitleStart);
            }
            final DateTime _tmpCurrentTitleStart;
            _tmpCurrentTitleStart = __converters.fromTimestamp(_tmp_2);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCurrentTitleEnd)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfCurrentTitleEnd);
            }
            final DateTime _tmpCurrentTitleEnd;
            _tmpCurrentTitleEnd = __converters.fromTimestamp(_tmp_3);
            final String _tmpNextTitle;
            _tmpNextTitle = _cursor.getString(_cursorIndexOfNextTitle);
            final int _tmpOrderIndex;
            _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
            final boolean _tmpIsRequiresLogin;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsRequiresLogin);
            _tmpIsRequiresLogin = _tmp_4 != 0;
            final boolean _tmpIsRequiresPayment;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsRequiresPayment);
            _tmpIsRequiresPayment = _tmp_5 != 0;
            // The object receives the raw column values except for the two DateTime fields, which
            // come from the converter rather than from the stored longs.
            _item = new Station(_tmpStationId,_tmpStationName,_tmpSecondaryStationName,_tmpViewers,_tmpImageUrl,_tmpMpd,_tmpHtml5Identifier,_tmpLanguage,_tmpIsFavourite,_tmpIsHidden,_tmpCurrentTitle,_tmpDescription,_tmpCurrentTitleStart,_tmpCurrentTitleEnd,_tmpNextTitle,_tmpIsRequiresLogin,_tmpIsRequiresPayment,_tmpOrderIndex);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.id = _tmpId;
            final String _tmpOrigin;
            _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            _item.origin = _tmpOrigin;
            final int _tmpCurrentTitleGenreId;
            _tmpCurrentTitleGenreId = _cursor.getInt(_cursorIndexOfCurrentTitleGenreId);
            _item.currentTitleGenreId = _tmpCurrentTitleGenreId;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Same release rule as the other observed lists: the query object returns to the pool only
      // on finalization.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Live list of hidden stations, favourites included, ordered by name; setting a station's hidden
   * flag with update(boolean, boolean, String) moves it between this list and list() on the next
   * refresh.
   */
  @Override
  public LiveData<List<Station>> listHidden() {
    final String _sql = "SELECT * FROM station WHERE hidden=1 ORDER BY stationName ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"station"}, new Callable<List<Station>>() {
      @Override
      public List<Station> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "stationId");
          final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "stationName");
          final int _cursorIndexOfSecondaryStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "secondaryStationName");
          final int _cursorIndexOfViewers = CursorUtil.getColumnIndexOrThrow(_cursor, "viewers");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfMpd = CursorUtil.getColumnIndexOrThrow(_cursor, "mpd");
          final int _cursorIndexOfHtml5Identifier = CursorUtil.getColumnIndexOrThrow(_cursor, "html5Identifier");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite");
          final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
          final int _cursorIndexOfCurrentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitle");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfCurrentTitleStart = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleStart");
          final int _cursorIndexOfCurrentTitleEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleEnd");
          final int _cursorIndexOfNextTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "nextTitle");
          final int _cursorIndexOfOrderIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "orderIndex");
          final int _cursorIndexOfIsRequiresLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresLogin");
          final int _cursorIndexOfIsRequiresPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresPayment");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfCurrentTitleGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleGenreId");
          final List<Station> _result = new ArrayList<Station>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Station _item;
            final int _tmpStationId;
            _tmpStationId = _cursor.getInt(_cursorIndexOfStationId);
            final String _tmpStationName;
            _tmpStationName = _cursor.getString(_cursorIndexOfStationName);
            final String _tmpSecondaryStationName;
            _tmpSecondaryStationName = _cursor.getString(_cursorIndexOfSecondaryStationName);
            final int _tmpViewers;
            _tmpViewers = _cursor.getInt(_cursorIndexOfViewers);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            final String _tmpMpd;
            _tmpMpd = _cursor.getString(_cursorIndexOfMpd);
            final String _tmpHtml5Identifier;
            _tmpHtml5Identifier = _cursor.getString(_cursorIndexOfHtml5Identifier);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            final boolean _tmpIsFavourite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
            _tmpIsFavourite = _tmp != 0;
            final boolean _tmpIsHidden;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsHidden);
            // Both flags are still read back even though the WHERE clause fixes hidden at 1,
            // because the constructor needs every value.
            _tmpIsHidden = _tmp_1 != 0;
            final String _tmpCurrentTitle;
            _tmpCurrentTitle = _cursor.getString(_cursorIndexOfCurrentTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCurrentTitleStart)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfCurrentTitleStart);
            }
            final DateTime _tmpCurrentTitleStart;
            _tmpCurrentTitleStart = __converters.fromTimestamp(_tmp_2);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCurrentTitleEnd)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfCurrentTitleEnd);
            }
            final DateTime _tmpCurrentTitleEnd;
            _tmpCurrentTitleEnd = __converters.fromTimestamp(_tmp_3);
            final String _tmpNextTitle;
            _tmpNextTitle = _cursor.getString(_cursorIndexOfNextTitle);
            final int _tmpOrderIndex;
            _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
            final boolean _tmpIsRequiresLogin;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsRequiresLogin);
            _tmpIsRequiresLogin = _tmp_4 != 0;
            final boolean _tmpIsRequiresPayment;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsRequiresPayment);
            _tmpIsRequiresPayment = _tmp_5 != 0;
            _item = new Station(_tmpStationId,_tmpStationName,_tmpSecondaryStationName,_tmpViewers,_tmpImageUrl,_tmpMpd,_tmpHtml5Identifier,_tmpLanguage,_tmpIsFavourite,_tmpIsHidden,_tmpCurrentTitle,_tmpDescription,_tmpCurrentTitleStart,_tmpCurrentTitleEnd,_tmpNextTitle,_tmpIsRequiresLogin,_tmpIsRequiresPayment,_tmpOrderIndex);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.id = _tmpId;
            final String _tmpOrigin;
            _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            _item.origin = _tmpOrigin;
            final int _tmpCurrentTitleGenreId;
            _tmpCurrentTitleGenreId = _cursor.getInt(_cursorIndexOfCurrentTitleGenreId);
            _item.currentTitleGenreId = _tmpCurrentTitleGenreId;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Held until finalization, as in the three observed lists above.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Reads the whole table once on the calling thread, hidden rows included, in no specified order;
   * nothing observes the table, so later writes do not reach the returned list.
   */
  @Override
  public List<Station> listAllNow() {
    final String _sql = "SELECT * FROM station";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cursor is read to the end before the finally block closes it, so the returned Station
    // objects do not depend on the cursor afterwards.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "stationId");
      final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "stationName");
      final int _cursorIndexOfSecondaryStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "secondaryStationName");
      final int _cursorIndexOfViewers = CursorUtil.getColumnIndexOrThrow(_cursor, "viewers");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfMpd = CursorUtil.getColumnIndexOrThrow(_cursor, "mpd");
      final int _cursorIndexOfHtml5Identifier = CursorUtil.getColumnIndexOrThrow(_cursor, "html5Identifier");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
      final int _cursorIndexOfCurrentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitle");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfCurrentTitleStart = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleStart");
      final int _cursorIndexOfCurrentTitleEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleEnd");
      final int _cursorIndexOfNextTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "nextTitle");
      final int _cursorIndexOfOrderIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "orderIndex");
      final int _cursorIndexOfIsRequiresLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresLogin");
      final int _cursorIndexOfIsRequiresPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresPayment");
      final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
      final int _cursorIndexOfCurrentTitleGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleGenreId");
      // Capacity is the row count of the whole table; an empty table gives an empty list.
      final List<Station> _result = new ArrayList<Station>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Station _item;
        final int _tmpStationId;
        _tmpStationId = _cursor.getInt(_cursorIndexOfStationId);
        final String _tmpStationName;
        _tmpStationName = _cursor.getString(_cursorIndexOfStationName);
        final String _tmpSecondaryStationName;
        _tmpSecondaryStationName = _cursor.getString(_cursorIndexOfSecondaryStationName);
        final int _tmpViewers;
        _tmpViewers = _cursor.getInt(_cursorIndexOfViewers);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpMpd;
        _tmpMpd = _cursor.getString(_cursorIndexOfMpd);
        final String _tmpHtml5Identifier;
        _tmpHtml5Identifier = _cursor.getString(_cursorIndexOfHtml5Identifier);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final boolean _tmpIsFavourite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
        _tmpIsFavourite = _tmp != 0;
        final boolean _tmpIsHidden;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsHidden);
        _tmpIsHidden = _tmp_1 != 0;
        final String _tmpCurrentTitle;
        _tmpCurrentTitle = _cursor.getString(_cursorIndexOfCurrentTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCurrentTitleStart)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfCurrentTitleStart);
        }
        final DateTime _tmpCurrentTitleStart;
        _tmpCurrentTitleStart = __converters.fromTimestamp(_tmp_2);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfCurrentTitleEnd)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfCurrentTitleEnd);
        }
        final DateTime _tmpCurrentTitleEnd;
        _tmpCurrentTitleEnd = __converters.fromTimestamp(_tmp_3);
        final String _tmpNextTitle;
        _tmpNextTitle = _cursor.getString(_cursorIndexOfNextTitle);
        final int _tmpOrderIndex;
        _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
        final boolean _tmpIsRequiresLogin;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsRequiresLogin);
        _tmpIsRequiresLogin = _tmp_4 != 0;
        final boolean _tmpIsRequiresPayment;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsRequiresPayment);
        _tmpIsRequiresPayment = _tmp_5 != 0;
        _item = new Station(_tmpStationId,_tmpStationName,_tmpSecondaryStationName,_tmpViewers,_tmpImageUrl,_tmpMpd,_tmpHtml5Identifier,_tmpLanguage,_tmpIsFavourite,_tmpIsHidden,_tmpCurrentTitle,_tmpDescription,_tmpCurrentTitleStart,_tmpCurrentTitleEnd,_tmpNextTitle,_tmpIsRequiresLogin,_tmpIsRequiresPayment,_tmpOrderIndex);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpOrigin;
        _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
        _item.origin = _tmpOrigin;
        final int _tmpCurrentTitleGenreId;
        _tmpCurrentTitleGenreId = _cursor.getInt(_cursorIndexOfCurrentTitleGenreId);
        _item.currentTitleGenreId = _tmpCurrentTitleGenreId;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both the cursor and the pooled query object are released here, because no LiveData holds
      // on to them as in the observed lists.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds stations whose stationName, secondaryStationName or html5Identifier matches one LIKE
   * pattern, and the caller has to supply any wildcards. With the pattern %ard% any value
   * containing ard matches, ASCII letters compared without regard to case; the plain text ard
   * matches only a value that is ard apart from case.
   */
  @Override
  public List<Station> searchNow(final String searchString) {
    final String _sql = "SELECT * FROM station WHERE stationName LIKE ? OR secondaryStationName LIKE ? OR html5Identifier LIKE ?";
    // Three placeholders, one per searched column, all bound to the same searchString.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null search string binds NULL to all three placeholders; LIKE NULL is never true, so the
    // result is an empty list.
    if (searchString == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchString);
    }
    _argIndex = 2;
    if (searchString == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchString);
    }
    _argIndex = 3;
    if (searchString == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchString);
    }
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "stationId");
      final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "stationName");
      final int _cursorIndexOfSecondaryStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "secondaryStationName");
      final int _cursorIndexOfViewers = CursorUtil.getColumnIndexOrThrow(_cursor, "viewers");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfMpd = CursorUtil.getColumnIndexOrThrow(_cursor, "mpd");
      final int _cursorIndexOfHtml5Identifier = CursorUtil.getColumnIndexOrThrow(_cursor, "html5Identifier");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
      final int _cursorIndexOfCurrentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitle");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfCurrentTitleStart = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleStart");
      final int _cursorIndexOfCurrentTitleEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleEnd");
      final int _cursorIndexOfNextTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "nextTitle");
      final int _cursorIndexOfOrderIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "orderIndex");
      final int _cursorIndexOfIsRequiresLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresLogin");
      final int _cursorIndexOfIsRequiresPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresPayment");
      final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
      final int _cursorIndexOfCurrentTitleGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleGenreId");
      // A row matching several columns appears once, since the OR conditions select each row at
      // most once.
      final List<Station> _result = new ArrayList<Station>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Station _item;
        final int _tmpStationId;
        _tmpStationId = _cursor.getInt(_cursorIndexOfStationId);
        final String _tmpStationName;
        _tmpStationName = _cursor.getString(_cursorIndexOfStationName);
        final String _tmpSecondaryStationName;
        _tmpSecondaryStationName = _cursor.getString(_cursorIndexOfSecondaryStationName);
        final int _tmpViewers;
        _tmpViewers = _cursor.getInt(_cursorIndexOfViewers);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpMpd;
        _tmpMpd = _cursor.getString(_cursorIndexOfMpd);
        final String _tmpHtml5Identifier;
        _tmpHtml5Identifier = _cursor.getString(_cursorIndexOfHtml5Identifier);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final boolean _tmpIsFavourite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
        _tmpIsFavourite = _tmp != 0;
        final boolean _tmpIsHidden;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsHidden);
        _tmpIsHidden = _tmp_1 != 0;
        final String _tmpCurrentTitle;
        _tmpCurrentTitle = _cursor.getString(_cursorIndexOfCurrentTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCurrentTitleStart)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfCurrentTitleStart);
        }
        final DateTime _tmpCurrentTitleStart;
        _tmpCurrentTitleStart = __converters.fromTimestamp(_tmp_2);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfCurrentTitleEnd)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfCurrentTitleEnd);
        }
        final DateTime _tmpCurrentTitleEnd;
        _tmpCurrentTitleEnd = __converters.fromTimestamp(_tmp_3);
        final String _tmpNextTitle;
        _tmpNextTitle = _cursor.getString(_cursorIndexOfNextTitle);
        final int _tmpOrderIndex;
        _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
        final boolean _tmpIsRequiresLogin;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsRequiresLogin);
        _tmpIsRequiresLogin = _tmp_4 != 0;
        final boolean _tmpIsRequiresPayment;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsRequiresPayment);
        _tmpIsRequiresPayment = _tmp_5 != 0;
        _item = new Station(_tmpStationId,_tmpStationName,_tmpSecondaryStationName,_tmpViewers,_tmpImageUrl,_tmpMpd,_tmpHtml5Identifier,_tmpLanguage,_tmpIsFavourite,_tmpIsHidden,_tmpCurrentTitle,_tmpDescription,_tmpCurrentTitleStart,_tmpCurrentTitleEnd,_tmpNextTitle,_tmpIsRequiresLogin,_tmpIsRequiresPayment,_tmpOrderIndex);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpOrigin;
        _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
        _item.origin = _tmpOrigin;
        final int _tmpCurrentTitleGenreId;
        _tmpCurrentTitleGenreId = _cursor.getInt(_cursorIndexOfCurrentTitleGenreId);
        _item.currentTitleGenreId = _tmpCurrentTitleGenreId;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up the first row with the given stationId and returns null when none exists; with
   * duplicate stationIds, LIMIT 1 without ORDER BY leaves unspecified which row comes back, until
   * deleteOldDuplicates has left one row per stationId.
   */
  @Override
  public Station getStationById(final int stationId) {
    final String _sql = "SELECT * FROM station WHERE stationId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int is widened to long for binding and compared to the stationId column as an integer.
    _statement.bindLong(_argIndex, stationId);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "stationId");
      final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "stationName");
      final int _cursorIndexOfSecondaryStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "secondaryStationName");
      final int _cursorIndexOfViewers = CursorUtil.getColumnIndexOrThrow(_cursor, "viewers");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfMpd = CursorUtil.getColumnIndexOrThrow(_cursor, "mpd");
      final int _cursorIndexOfHtml5Identifier = CursorUtil.getColumnIndexOrThrow(_cursor, "html5Identifier");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
      final int _cursorIndexOfCurrentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitle");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfCurrentTitleStart = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleStart");
      final int _cursorIndexOfCurrentTitleEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleEnd");
      final int _cursorIndexOfNextTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "nextTitle");
      final int _cursorIndexOfOrderIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "orderIndex");
      final int _cursorIndexOfIsRequiresLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresLogin");
      final int _cursorIndexOfIsRequiresPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresPayment");
      final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
      final int _cursorIndexOfCurrentTitleGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleGenreId");
      final Station _result;
      // moveToFirst is false on an empty result, which leads to the null branch; LIMIT 1 means at
      // most one row is ever present.
      if(_cursor.moveToFirst()) {
        final int _tmpStationId;
        _tmpStationId = _cursor.getInt(_cursorIndexOfStationId);
        final String _tmpStationName;
        _tmpStationName = _cursor.getString(_cursorIndexOfStationName);
        final String _tmpSecondaryStationName;
        _tmpSecondaryStationName = _cursor.getString(_cursorIndexOfSecondaryStationName);
        final int _tmpViewers;
        _tmpViewers = _cursor.getInt(_cursorIndexOfViewers);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpMpd;
        _tmpMpd = _cursor.getString(_cursorIndexOfMpd);
        final String _tmpHtml5Identifier;
        _tmpHtml5Identifier = _cursor.getString(_cursorIndexOfHtml5Identifier);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final boolean _tmpIsFavourite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
        _tmpIsFavourite = _tmp != 0;
        final boolean _tmpIsHidden;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsHidden);
        _tmpIsHidden = _tmp_1 != 0;
        final String _tmpCurrentTitle;
        _tmpCurrentTitle = _cursor.getString(_cursorIndexOfCurrentTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCurrentTitleStart)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfCurrentTitleStart);
        }
        final DateTime _tmpCurrentTitleStart;
        _tmpCurrentTitleStart = __converters.fromTimestamp(_tmp_2);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfCurrentTitleEnd)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfCurrentTitleEnd);
        }
        final DateTime _tmpCurrentTitleEnd;
        _tmpCurrentTitleEnd = __converters.fromTimestamp(_tmp_3);
        final String _tmpNextTitle;
        _tmpNextTitle = _cursor.getString(_cursorIndexOfNextTitle);
        final int _tmpOrderIndex;
        _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
        final boolean _tmpIsRequiresLogin;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsRequiresLogin);
        _tmpIsRequiresLogin = _tmp_4 != 0;
        final boolean _tmpIsRequiresPayment;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsRequiresPayment);
        _tmpIsRequiresPayment = _tmp_5 != 0;
        // Built exactly like the list mappings, with id, origin and currentTitleGenreId assigned
        // after the constructor.
        _result = new Station(_tmpStationId,_tmpStationName,_tmpSecondaryStationName,_tmpViewers,_tmpImageUrl,_tmpMpd,_tmpHtml5Identifier,_tmpLanguage,_tmpIsFavourite,_tmpIsHidden,_tmpCurrentTitle,_tmpDescription,_tmpCurrentTitleStart,_tmpCurrentTitleEnd,_tmpNextTitle,_tmpIsRequiresLogin,_tmpIsRequiresPayment,_tmpOrderIndex);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.id = _tmpId;
        final String _tmpOrigin;
        _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
        _result.origin = _tmpOrigin;
        final int _tmpCurrentTitleGenreId;
        _tmpCurrentTitleGenreId = _cursor.getInt(_cursorIndexOfCurrentTitleGenreId);
        _result.currentTitleGenreId = _tmpCurrentTitleGenreId;
      } else {
        // No match is reported as null, so callers have to check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Overload keyed by html5Identifier: although the parameter is named stationId, the string is
   * compared to the html5Identifier column, not to the stationId column.
   */
  @Override
  public Station getStationById(final String stationId) {
    // Exact comparison with =, unlike the LIKE pattern in getStationLikeId; if several rows share
    // the identifier, which of them is returned is unspecified.
    final String _sql = "SELECT * FROM station WHERE html5Identifier = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding null gives html5Identifier = NULL, which matches nothing, so a null argument returns
    // null.
    if (stationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, stationId);
    }
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "stationId");
      final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "stationName");
      final int _cursorIndexOfSecondaryStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "secondaryStationName");
      final int _cursorIndexOfViewers = CursorUtil.getColumnIndexOrThrow(_cursor, "viewers");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfMpd = CursorUtil.getColumnIndexOrThrow(_cursor, "mpd");
      final int _cursorIndexOfHtml5Identifier = CursorUtil.getColumnIndexOrThrow(_cursor, "html5Identifier");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
      final int _cursorIndexOfCurrentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitle");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfCurrentTitleStart = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleStart");
      final int _cursorIndexOfCurrentTitleEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleEnd");
      final int _cursorIndexOfNextTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "nextTitle");
      final int _cursorIndexOfOrderIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "orderIndex");
      final int _cursorIndexOfIsRequiresLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresLogin");
      final int _cursorIndexOfIsRequiresPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresPayment");
      final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
      final int _cursorIndexOfCurrentTitleGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleGenreId");
      final Station _result;
      // Same empty-cursor rule as the int overload: no row means the null branch.
      if(_cursor.moveToFirst()) {
        final int _tmpStationId;
        _tmpStationId = _cursor.getInt(_cursorIndexOfStationId);
        final String _tmpStationName;
        _tmpStationName = _cursor.getString(_cursorIndexOfStationName);
        final String _tmpSecondaryStationName;
        _tmpSecondaryStationName = _cursor.getString(_cursorIndexOfSecondaryStationName);
        final int _tmpViewers;
        _tmpViewers = _cursor.getInt(_cursorIndexOfViewers);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpMpd;
        _tmpMpd = _cursor.getString(_cursorIndexOfMpd);
        final String _tmpHtml5Identifier;
        _tmpHtml5Identifier = _cursor.getString(_cursorIndexOfHtml5Identifier);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final boolean _tmpIsFavourite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
        _tmpIsFavourite = _tmp != 0;
        final boolean _tmpIsHidden;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsHidden);
        _tmpIsHidden = _tmp_1 != 0;
        final String _tmpCurrentTitle;
        _tmpCurrentTitle = _cursor.getString(_cursorIndexOfCurrentTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCurrentTitleStart)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfCurrentTitleStart);
        }
        final DateTime _tmpCurrentTitleStart;
        _tmpCurrentTitleStart = __converters.fromTimestamp(_tmp_2);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfCurrentTitleEnd)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfCurrentTitleEnd);
        }
        final DateTime _tmpCurrentTitleEnd;
        _tmpCurrentTitleEnd = __converters.fromTimestamp(_tmp_3);
        final String _tmpNextTitle;
        _tmpNextTitle = _cursor.getString(_cursorIndexOfNextTitle);
        final int _tmpOrderIndex;
        _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
        final boolean _tmpIsRequiresLogin;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsRequiresLogin);
        _tmpIsRequiresLogin = _tmp_4 != 0;
        final boolean _tmpIsRequiresPayment;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsRequiresPayment);
        _tmpIsRequiresPayment = _tmp_5 != 0;
        _result = new Station(_tmpStationId,_tmpStationName,_tmpSecondaryStationName,_tmpViewers,_tmpImageUrl,_tmpMpd,_tmpHtml5Identifier,_tmpLanguage,_tmpIsFavourite,_tmpIsHidden,_tmpCurrentTitle,_tmpDescription,_tmpCurrentTitleStart,_tmpCurrentTitleEnd,_tmpNextTitle,_tmpIsRequiresLogin,_tmpIsRequiresPayment,_tmpOrderIndex);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.id = _tmpId;
        final String _tmpOrigin;
        _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
        _result.origin = _tmpOrigin;
        final int _tmpCurrentTitleGenreId;
        _tmpCurrentTitleGenreId = _cursor.getInt(_cursorIndexOfCurrentTitleGenreId);
        _result.currentTitleGenreId = _tmpCurrentTitleGenreId;
      } else {
        // null again signals that no row had this identifier.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first station whose html5Identifier matches the LIKE pattern predictedName, or
   * null; without % or _ the pattern only matches values equal to it apart from ASCII letter case,
   * and with several matches the row chosen is unspecified.
   */
  @Override
  public Station getStationLikeId(final String predictedName) {
    // LIKE also treats _ as a one-character wildcard, so a pattern a_b matches identifiers such as
    // axb as well as a_b itself.
    final String _sql = "SELECT * FROM station WHERE html5Identifier LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null pattern binds NULL, LIKE NULL matches nothing, and the method returns null.
    if (predictedName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, predictedName);
    }
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "stationId");
      final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "stationName");
      final int _cursorIndexOfSecondaryStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "secondaryStationName");
      final int _cursorIndexOfViewers = CursorUtil.getColumnIndexOrThrow(_cursor, "viewers");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfMpd = CursorUtil.getColumnIndexOrThrow(_cursor, "mpd");
      final int _cursorIndexOfHtml5Identifier = CursorUtil.getColumnIndexOrThrow(_cursor, "html5Identifier");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
      final int _cursorIndexOfCurrentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitle");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfCurrentTitleStart = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleStart");
      final int _cursorIndexOfCurrentTitleEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleEnd");
      final int _cursorIndexOfNextTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "nextTitle");
      final int _cursorIndexOfOrderIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "orderIndex");
      final int _cursorIndexOfIsRequiresLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresLogin");
      final int _cursorIndexOfIsRequiresPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresPayment");
      final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
      final int _cursorIndexOfCurrentTitleGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTitleGenreId");
      final Station _result;
      // Only the first matching row is mapped; LIMIT 1 keeps any further matches out of the
      // cursor.
      if(_cursor.moveToFirst()) {
        final int _tmpStationId;
        _tmpStationId = _cursor.getInt(_cursorIndexOfStationId);
        final String _tmpStationName;
        _tmpStationName = _cursor.getString(_cursorIndexOfStationName);
        final String _tmpSecondaryStationName;
        _tmpSecondaryStationName = _cursor.getString(_cursorIndexOfSecondaryStationName);
        final int _tmpViewers;
        _tmpViewers = _cursor.getInt(_cursorIndexOfViewers);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpMpd;
        _tmpMpd = _cursor.getString(_cursorIndexOfMpd);
        final String _tmpHtml5Identifier;
        _tmpHtml5Identifier = _cursor.getString(_cursorIndexOfHtml5Identifier);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final boolean _tmpIsFavourite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
        _tmpIsFavourite = _tmp != 0;
        final boolean _tmpIsHidden;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsHidden);
        _tmpIsHidden = _tmp_1 != 0;
        final String _tmpCurrentTitle;
        _tmpCurrentTitle = _cursor.getString(_cursorIndexOfCurrentTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCurrentTitleStart)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfCurrentTitleStart);
        }
        final DateTime _tmpCurrentTitleStart;
        _tmpCurrentTitleStart = __converters.fromTimestamp(_tmp_2);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfCurrentTitleEnd)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfCurrentTitleEnd);
        }
        final DateTime _tmpCurrentTitleEnd;
        _tmpCurrentTitleEnd = __converters.fromTimestamp(_tmp_3);
        final String _tmpNextTitle;
        _tmpNextTitle = _cursor.getString(_cursorIndexOfNextTitle);
        final int _tmpOrderIndex;
        _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
        final boolean _tmpIsRequiresLogin;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsRequiresLogin);
        _tmpIsRequiresLogin = _tmp_4 != 0;
        final boolean _tmpIsRequiresPayment;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsRequiresPayment);
        _tmpIsRequiresPayment = _tmp_5 != 0;
        _result = new Station(_tmpStationId,_tmpStationName,_tmpSecondaryStationName,_tmpViewers,_tmpImageUrl,_tmpMpd,_tmpHtml5Identifier,_tmpLanguage,_tmpIsFavourite,_tmpIsHidden,_tmpCurrentTitle,_tmpDescription,_tmpCurrentTitleStart,_tmpCurrentTitleEnd,_tmpNextTitle,_tmpIsRequiresLogin,_tmpIsRequiresPayment,_tmpOrderIndex);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.id = _tmpId;
        final String _tmpOrigin;
        _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
        _result.origin = _tmpOrigin;
        final int _tmpCurrentTitleGenreId;
        _tmpCurrentTitleGenreId = _cursor.getInt(_cursorIndexOfCurrentTitleGenreId);
        _result.currentTitleGenreId = _tmpCurrentTitleGenreId;
      } else {
        // null signals that no identifier matched the pattern.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released, the same order every one-off
      // read in this class follows.
      _cursor.close();
      _statement.release();
    }
  }
}
