/*
 * Runs the User table's SQL behind UserDao. Each write opens its own Room transaction, and the two
 * deletes borrow a shared compiled statement that is handed back in finally. get returns LiveData
 * whose query reruns whenever the invalidation tracker reports a change to the user table, while
 * getNow runs the same LIMIT 1 query once on the calling thread. Both reads build their result
 * through __firstUser.
 */
package com.eltaza.schoenerfernsehen3.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.eltaza.schoenerfernsehen3.database.entity.User;

import java.util.concurrent.Callable;

/**
 * Room data access for the User table. Reads map the 8 columns back into a User by column name,
 * and the insert binds them by placeholder position.
 */
@SuppressWarnings("unchecked")
public final class UserDao_Impl implements UserDao {
  /**
   * All statements, transactions and queries of this class run on this database.
   */
  public final RoomDatabase __db;

  /**
   * Insert adapter. OR REPLACE removes any row that shares the id, serverUserId or email before
   * the new row is stored.
   */
  public final EntityInsertionAdapter __insertionAdapterOfUser;

  /**
   * Deletes every user whose serverUserId differs from the bound one.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAllNotId;

  /**
   * Deletes every user.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * The constructor only describes the statements; each is compiled when first used and then
   * reused.
   */
  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) lets SQLite choose the id of a User that was never stored.
        return "INSERT OR REPLACE INTO `User`(`serverUserId`,`displayName`,`avatar`,`email`,`password`,`premium`,`cents`,`id`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // Placeholders 1 to 8 follow the column list in createQuery, so the id binds last, at 8.
        stmt.bindLong(1, value.getServerUserId());
        // A null string is bound as NULL, and since these TEXT columns are NOT NULL with no
        // default, SQLite rejects the insert even under OR REPLACE.
        if (value.getDisplayName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDisplayName());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAvatar());
        }
        if (value.email == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.email);
        }
        if (value.getPassword() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPassword());
        }
        final int _tmp;
        // premium is stored as 1 or 0, and __firstUser reads any non-zero value back as true.
        _tmp = value.isPremium() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindLong(7, value.getCents());
        // For example, a User with id 0 binds 0, nullif turns it into NULL and SQLite assigns a
        // fresh AUTOINCREMENT id; a User with id 5 keeps 5 and replaces stored row 5.
        stmt.bindLong(8, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllNotId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows whose serverUserId equals the bound value are kept; because serverUserId is unique,
        // at most one row survives.
        final String _query = "DELETE FROM user WHERE serverUserId != ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user";
        return _query;
      }
    };
  }

  @Override
  public void insert(final User user) {
    // The transaction makes the replace-then-insert of OR REPLACE one unit, and observers are
    // notified once it ends.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllNotId(final long serverUserId) {
    // The statement has one placeholder, bound at index 1 before execution.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllNotId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, serverUserId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after the transaction ends, in finally, so a failed delete still
      // returns it for reuse.
      __preparedStmtOfDeleteAllNotId.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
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
  public LiveData<User> get() {
    // Emits null while no user is stored.
    final String _sql = "SELECT * FROM user LIMIT 1";
    // The query takes no arguments; the pooled statement stays held for as long as the LiveData
    // exists.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Re-queried on every change to the user table; the statement is released in finalize.
    return __db.getInvalidationTracker().createLiveData(new String[]{"user"}, new Callable<User>() {
      @Override
      public User call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // The callable runs on Room's query executor, not on the thread that observes the
          // LiveData.
          return __firstUser(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public User getNow() {
    final String _sql = "SELECT * FROM user LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query runs directly on the calling thread.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      return __firstUser(_cursor);
    } finally {
      _cursor.close();
      // The cursor is closed before the pooled statement is returned.
      _statement.release();
    }
  }

  /**
   * The first row of the cursor as a User, mapped by column name; null when the cursor is empty.
   */
  private User __firstUser(final Cursor _cursor) {
    // Columns are looked up by name and throw IllegalArgumentException when one is missing, so a
    // renamed column fails here instead of misreading data.
    final int _cursorIndexOfServerUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverUserId");
    final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
    final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
    final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
    final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
    final int _cursorIndexOfIsPremium = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
    final int _cursorIndexOfCents = CursorUtil.getColumnIndexOrThrow(_cursor, "cents");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final User _result;
    // Only the first row is read; with no ORDER BY in the queries, which row comes first is left
    // to SQLite.
    if(_cursor.moveToFirst()) {
      final long _tmpServerUserId;
      _tmpServerUserId = _cursor.getLong(_cursorIndexOfServerUserId);
      final String _tmpDisplayName;
      _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
      final String _tmpAvatar;
      _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
      final String _tmpEmail;
      _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
      final String _tmpPassword;
      _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
      final boolean _tmpIsPremium;
      final int _tmp;
      _tmp = _cursor.getInt(_cursorIndexOfIsPremium);
      // For example, a stored 1 gives true and a stored 0 gives false.
      _tmpIsPremium = _tmp != 0;
      final int _tmpCents;
      _tmpCents = _cursor.getInt(_cursorIndexOfCents);
      _result = new User(_tmpServerUserId,_tmpDisplayName,_tmpAvatar,_tmpEmail,_tmpPassword,_tmpIsPremium,_tmpCents);
      final long _tmpId;
      _tmpId = _cursor.getLong(_cursorIndexOfId);
      // id is not a constructor argument, so it is set afterwards; a row with id 3 gives a User
      // with id 3.
      _result.setId(_tmpId);
    } else {
      // No stored user gives null.
      _result = null;
    }
    return _result;
  }
}
