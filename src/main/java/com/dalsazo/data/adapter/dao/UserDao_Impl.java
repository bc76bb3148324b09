/*
 * Stores, removes, updates and reads user rows in the SQLite table `flower_user` through Room,
 * mapping each row to and from a `User` with 23 columns. The constructor builds three statement
 * adapters on the shared `RoomDatabase`: one for insert, one for delete by id and one for update
 * by id. Each public method runs through `CoroutinesRoom.execute`, so callers suspend while the
 * work runs off the calling thread. Writes run inside an explicit transaction. Reads bind their
 * arguments, walk a cursor, and build `User` objects column by column, closing the cursor and
 * releasing the pooled statement when done.
 */
package com.dalsazo.data.adapter.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalsazo.entity.dao.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements `UserDao` by hand-written SQL over the given database. Column positions in every
 * statement and the argument order of the `User` constructor must stay in step with one another.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  // Shared database handle. Every adapter and every query in this class runs against it.
  private final RoomDatabase __db;

  // Prepares and binds the INSERT statement. Room's adapter reuses one compiled statement per
  // call.
  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  // Binds only the id, for deleting a single row.
  private final EntityDeletionOrUpdateAdapter<User> __deletionAdapterOfUser;

  // Binds all 23 columns plus the id a second time, for the WHERE clause of the update.
  private final EntityDeletionOrUpdateAdapter<User> __updateAdapterOfUser;

  // All three adapters are built eagerly and hold `__db`, so this object is only usable while that
  // database is open.
  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint conflict such as a duplicate primary key aborts the
        // statement and surfaces as an exception instead of replacing the row. The 23 placeholders
        // follow the column list, so the bind indices below must match this order exactly.
        return "INSERT OR ABORT INTO `flower_user` (`id`,`mobile`,`nick_name`,`password`,`sex`,`province_name`,`province_id`,`city_id`,`city_name`,`district_id`,`district_name`,`detail_address`,`icon_url`,`remark`,`user_name`,`pay_code`,`status`,`update_by`,`create_time`,`update_time`,`delete_time`,`token`,`user_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // A null id is bound as SQL NULL. If `id` is an INTEGER PRIMARY KEY, SQLite then assigns a
        // new rowid.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getMobile() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMobile());
        }
        if (value.getNick_name() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNick_name());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPassword());
        }
        // `sex` is a primitive int, so it is bound directly with no null branch and is always
        // stored as a number.
        stmt.bindLong(5, value.getSex());
        if (value.getProvince_name() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getProvince_name());
        }
        if (value.getProvince_id() == null) {
          stmt.bindNull(7);
        } else {
          // The boxed `Long` is unboxed only after the null check, so a null province id never
          // throws here.
          stmt.bindLong(7, value.getProvince_id());
        }
        if (value.getCity_id() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getCity_id());
        }
        if (value.getCity_name() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCity_name());
        }
        if (value.getDistrict_id() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getDistrict_id());
        }
        if (value.getDistrict_name() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDistrict_name());
        }
        if (value.getDetail_address() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDetail_address());
        }
        if (value.getIcon_url() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getIcon_url());
        }
        if (value.getRemark() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getRemark());
        }
        if (value.getUser_name() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUser_name());
        }
        if (value.getPay_code() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getPay_code());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(17);
        } else {
          // The `Integer` status is widened to long for binding. SQLite stores both as the same
          // INTEGER type.
          stmt.bindLong(17, value.getStatus());
        }
        if (value.getUpdate_by() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getUpdate_by());
        }
        if (value.getCreate_time() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getCreate_time());
        }
        if (value.getUpdate_time() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getUpdate_time());
        }
        if (value.getDelete_time() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getDelete_time());
        }
        if (value.getToken() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getToken());
        }
        // `user_type` is a primitive like `sex`, so it is bound without a null check.
        stmt.bindLong(23, value.getUser_type());
      }
    };
    this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // A user whose id is null binds NULL here. `id = NULL` is never true in SQL, so such a
        // delete matches no row.
        return "DELETE FROM `flower_user` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // Only the key is needed. Every other field of the passed `User` is ignored for deletion.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // The first 23 placeholders set the new values and the 24th selects the row by id. Because
        // both take the same `getId()`, this statement cannot move a row to a different id. A
        // `User` whose id matches no row updates nothing and does not throw.
        return "UPDATE OR ABORT `flower_user` SET `id` = ?,`mobile` = ?,`nick_name` = ?,`password` = ?,`sex` = ?,`province_name` = ?,`province_id` = ?,`city_id` = ?,`city_name` = ?,`district_id` = ?,`district_name` = ?,`detail_address` = ?,`icon_url` = ?,`remark` = ?,`user_name` = ?,`pay_code` = ?,`status` = ?,`update_by` = ?,`create_time` = ?,`update_time` = ?,`delete_time` = ?,`token` = ?,`user_type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getMobile() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMobile());
        }
        if (value.getNick_name() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNick_name());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPassword());
        }
        stmt.bindLong(5, value.getSex());
        if (value.getProvince_name() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getProvince_name());
        }
        if (value.getProvince_id() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getProvince_id());
        }
        if (value.getCity_id() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getCity_id());
        }
        if (value.getCity_name() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCity_name());
        }
        if (value.getDistrict_id() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getDistrict_id());
        }
        if (value.getDistrict_name() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDistrict_name());
        }
        if (value.getDetail_address() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDetail_address());
        }
        if (value.getIcon_url() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getIcon_url());
        }
        if (value.getRemark() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getRemark());
        }
        if (value.getUser_name() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUser_name());
        }
        if (value.getPay_code() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getPay_code());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getStatus());
        }
        if (value.getUpdate_by() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getUpdate_by());
        }
        if (value.getCreate_time() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getCreate_time());
        }
        if (value.getUpdate_time() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getUpdate_time());
        }
        if (value.getDelete_time() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getDelete_time());
        }
        if (value.getToken() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getToken());
        }
        stmt.bindLong(23, value.getUser_type());
        // Index 24 is the WHERE key, bound from the same id as index 1. A null id here matches no
        // row.
        if (value.getId() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, value.getId());
        }
      }
    };
  }

  // Returns `Object` because this is the Java form of a Kotlin suspend function: the result is
  // either `Unit` or the coroutine suspension marker. The `true` flag tells Room the block is a
  // write that runs in a transaction.
  @Override
  public Object insert(final User user, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The order matters: if `insert` throws, `setTransactionSuccessful` is skipped and
        // `endTransaction` in the finally block rolls the write back. Otherwise it commits.
        __db.beginTransaction();
        try {
          // Any constraint failure from OR ABORT propagates out of `call` and is rethrown to the
          // suspended caller.
          __insertionAdapterOfUser.insert(user);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final User user, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // `handle` returns the number of rows deleted, but that count is dropped, so callers
          // cannot tell whether a row existed.
          __deletionAdapterOfUser.handle(user);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final User user, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // As with delete, the count of affected rows is discarded. An update of a missing id
          // completes silently with `Unit`.
          __updateAdapterOfUser.handle(user);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Reads every row of the table in unspecified order, because the query has no ORDER BY.
  @Override
  public Object getAll(Continuation<? super List<User>> continuation) {
    final String _sql = "SELECT * FROM flower_user";
    // The statement comes from Room's pool with zero arguments. It is acquired once per `getAll`
    // call and released in the finally block below, so the returned work must not run twice.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // `false` marks this as a read that needs no transaction wrapper.
    return CoroutinesRoom.execute(__db, false, new Callable<List<User>>() {
      @Override
      public List<User> call() throws Exception {
        // Runs the query with no cancellation signal. The cursor must be closed in every path,
        // which the finally block ensures.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column index is looked up once, before the loop. `getColumnIndexOrThrow` throws
          // if the table lacks the column, so schema drift fails here instead of returning wrong
          // values.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
          final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nick_name");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
          final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
          final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_id");
          final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
          final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
          final int _cursorIndexOfDistrictId = CursorUtil.getColumnIndexOrThrow(_cursor, "district_id");
          final int _cursorIndexOfDistrictName = CursorUtil.getColumnIndexOrThrow(_cursor, "district_name");
          final int _cursorIndexOfDetailAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "detail_address");
          final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
          final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
          final int _cursorIndexOfPayCode = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_code");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfUpdateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "update_by");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfDeleteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_time");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "user_type");
          // Presized to the row count. An empty table yields an empty list, never null.
          final List<User> _result = new ArrayList<User>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final User _item;
            final Long _tmpId;
            // `getLong` returns 0 for a NULL cell, so `isNull` is checked first to keep a missing
            // id as null rather than 0.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final String _tmpMobile;
            // `getString` already returns null for a NULL cell, so string columns need no `isNull`
            // check.
            _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
            final String _tmpNick_name;
            _tmpNick_name = _cursor.getString(_cursorIndexOfNickName);
            final String _tmpPassword;
            _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            final int _tmpSex;
            // `sex` is read with `getInt`, which gives 0 for NULL, so a NULL sex cell becomes 0 in
            // the `User`.
            _tmpSex = _cursor.getInt(_cursorIndexOfSex);
            final String _tmpProvince_name;
            _tmpProvince_name = _cursor.getString(_cursorIndexOfProvinceName);
            final Long _tmpProvince_id;
            if (_cursor.isNull(_cursorIndexOfProvinceId)) {
              _tmpProvince_id = null;
            } else {
              _tmpProvince_id = _cursor.getLong(_cursorIndexOfProvinceId);
            }
            final Long _tmpCity_id;
            if (_cursor.isNull(_cursorIndexOfCityId)) {
              _tmpCity_id = null;
            } else {
              _tmpCity_id = _cursor.getLong(_cursorIndexOfCityId);
            }
            final String _tmpCity_name;
            _tmpCity_name = _cursor.getString(_cursorIndexOfCityName);
            final Long _tmpDistrict_id;
            if (_cursor.isNull(_cursorIndexOfDistrictId)) {
              _tmpDistrict_id = null;
            } else {
              _tmpDistrict_id = _cursor.getLong(_cursorIndexOfDistrictId);
            }
            final String _tmpDistrict_name;
            _tmpDistrict_name = _cursor.getString(_cursorIndexOfDistrictName);
            final String _tmpDetail_address;
            _tmpDetail_address = _cursor.getString(_cursorIndexOfDetailAddress);
            final String _tmpIcon_url;
            _tmpIcon_url = _cursor.getString(_cursorIndexOfIconUrl);
            final String _tmpRemark;
            _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
            final String _tmpUser_name;
            _tmpUser_name = _cursor.getString(_cursorIndexOfUserName);
            final String _tmpPay_code;
            _tmpPay_code = _cursor.getString(_cursorIndexOfPayCode);
            // `status` is nullable on the Kotlin side, so NULL is preserved as a null `Integer`.
            final Integer _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            }
            final Long _tmpUpdate_by;
            if (_cursor.isNull(_cursorIndexOfUpdateBy)) {
              _tmpUpdate_by = null;
            } else {
              _tmpUpdate_by = _cursor.getLong(_cursorIndexOfUpdateBy);
            }
            final String _tmpCreate_time;
            _tmpCreate_time = _cursor.getString(_cursorIndexOfCreateTime);
            final String _tmpUpdate_time;
            _tmpUpdate_time = _cursor.getString(_cursorIndexOfUpdateTime);
            final String _tmpDelete_time;
            _tmpDelete_time = _cursor.getString(_cursorIndexOfDeleteTime);
            final String _tmpToken;
            _tmpToken = _cursor.getString(_cursorIndexOfToken);
            final int _tmpUser_type;
            // Like `sex`, a NULL `user_type` cell reads as 0.
            _tmpUser_type = _cursor.getInt(_cursorIndexOfUserType);
            // The arguments are positional, so they must follow the declaration order of `User`'s
            // constructor. Swapping two same-typed fields, such as two `String`s, would compile
            // and silently corrupt data.
            _item = new User(_tmpId,_tmpMobile,_tmpNick_name,_tmpPassword,_tmpSex,_tmpProvince_name,_tmpProvince_id,_tmpCity_id,_tmpCity_name,_tmpDistrict_id,_tmpDistrict_name,_tmpDetail_address,_tmpIcon_url,_tmpRemark,_tmpUser_name,_tmpPay_code,_tmpStatus,_tmpUpdate_by,_tmpCreate_time,_tmpUpdate_time,_tmpDelete_time,_tmpToken,_tmpUser_type);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor before releasing the statement frees the native query resources,
          // then returns the statement to the pool even if row mapping threw.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Despite the parameter name, the lookup compares against the `mobile` column, not `user_name`.
  // The result is a single `User` or null.
  @Override
  public Object findLoginUserByAccount(final String userName, Continuation<? super User> continuation) {
    final String _sql = "SELECT * FROM flower_user WHERE mobile = ? ";
    // The pooled statement is acquired with one argument slot, for the single `?` in the WHERE
    // clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null `userName` binds NULL. `mobile = NULL` is never true in SQL, so the call then returns
    // null.
    if (userName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userName);
    }
    // Binding happens before `execute`, on the caller's thread, while the query itself runs inside
    // `call`.
    return CoroutinesRoom.execute(__db, false, new Callable<User>() {
      @Override
      public User call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
          final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nick_name");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
          final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
          final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_id");
          final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
          final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
          final int _cursorIndexOfDistrictId = CursorUtil.getColumnIndexOrThrow(_cursor, "district_id");
          final int _cursorIndexOfDistrictName = CursorUtil.getColumnIndexOrThrow(_cursor, "district_name");
          final int _cursorIndexOfDetailAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "detail_address");
          final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
          final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
          final int _cursorIndexOfPayCode = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_code");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfUpdateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "update_by");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfDeleteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_time");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "user_type");
          final User _result;
          // Only the first row is read. If several rows share the same mobile, which one comes
          // back depends on SQLite's scan order, since there is no ORDER BY or LIMIT.
          if(_cursor.moveToFirst()) {
            final Long _tmpId;
            // The same NULL handling as in `getAll` applies: boxed columns check `isNull`, strings
            // pass NULL through, and primitive `sex` and `user_type` default to 0.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final String _tmpMobile;
            _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
            final String _tmpNick_name;
            _tmpNick_name = _cursor.getString(_cursorIndexOfNickName);
            final String _tmpPassword;
            _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            final int _tmpSex;
            _tmpSex = _cursor.getInt(_cursorIndexOfSex);
            final String _tmpProvince_name;
            _tmpProvince_name = _cursor.getString(_cursorIndexOfProvinceName);
            final Long _tmpProvince_id;
            if (_cursor.isNull(_cursorIndexOfProvinceId)) {
              _tmpProvince_id = null;
            } else {
              _tmpProvince_id = _cursor.getLong(_cursorIndexOfProvinceId);
            }
            final Long _tmpCity_id;
            if (_cursor.isNull(_cursorIndexOfCityId)) {
              _tmpCity_id = null;
            } else {
              _tmpCity_id = _cursor.getLong(_cursorIndexOfCityId);
            }
            final String _tmpCity_name;
            _tmpCity_name = _cursor.getString(_cursorIndexOfCityName);
            final Long _tmpDistrict_id;
            if (_cursor.isNull(_cursorIndexOfDistrictId)) {
              _tmpDistrict_id = null;
            } else {
              _tmpDistrict_id = _cursor.getLong(_cursorIndexOfDistrictId);
            }
            final String _tmpDistrict_name;
            _tmpDistrict_name = _cursor.getString(_cursorIndexOfDistrictName);
            final String _tmpDetail_address;
            _tmpDetail_address = _cursor.getString(_cursorIndexOfDetailAddress);
            final String _tmpIcon_url;
            _tmpIcon_url = _cursor.getString(_cursorIndexOfIconUrl);
            final String _tmpRemark;
            _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
            final String _tmpUser_name;
            _tmpUser_name = _cursor.getString(_cursorIndexOfUserName);
            final String _tmpPay_code;
            _tmpPay_code = _cursor.getString(_cursorIndexOfPayCode);
            final Integer _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            }
            final Long _tmpUpdate_by;
            if (_cursor.isNull(_cursorIndexOfUpdateBy)) {
              _tmpUpdate_by = null;
            } else {
              _tmpUpdate_by = _cursor.getLong(_cursorIndexOfUpdateBy);
            }
            final String _tmpCreate_time;
            _tmpCreate_time = _cursor.getString(_cursorIndexOfCreateTime);
            final String _tmpUpdate_time;
            _tmpUpdate_time = _cursor.getString(_cursorIndexOfUpdateTime);
            final String _tmpDelete_time;
            _tmpDelete_time = _cursor.getString(_cursorIndexOfDeleteTime);
            final String _tmpToken;
            _tmpToken = _cursor.getString(_cursorIndexOfToken);
            final int _tmpUser_type;
            _tmpUser_type = _cursor.getInt(_cursorIndexOfUserType);
            // The constructor argument order here must match both `User` and the list built in
            // `getAll`. A change to `User` needs both places updated.
            _result = new User(_tmpId,_tmpMobile,_tmpNick_name,_tmpPassword,_tmpSex,_tmpProvince_name,_tmpProvince_id,_tmpCity_id,_tmpCity_name,_tmpDistrict_id,_tmpDistrict_name,_tmpDetail_address,_tmpIcon_url,_tmpRemark,_tmpUser_name,_tmpPay_code,_tmpStatus,_tmpUpdate_by,_tmpCreate_time,_tmpUpdate_time,_tmpDelete_time,_tmpToken,_tmpUser_type);
          } else {
            // An empty result, whether from no matching mobile or a null argument, yields null
            // rather than an exception.
            _result = null;
          }
          return _result;
        } finally {
          // As in `getAll`, the cursor and statement are freed even when mapping throws. The
          // statement was bound once and cannot be reused after this.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
