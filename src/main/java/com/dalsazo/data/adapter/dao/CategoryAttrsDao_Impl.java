/*
 * The constructor builds three statement adapters once, each binding an entity's fields into its
 * SQL for insert, delete or update. Every suspend method hands a Callable to
 * CoroutinesRoom.execute: writes wrap their adapter call in a transaction, while reads acquire a
 * pooled RoomSQLiteQuery, turn the cursor into entities with __readAll, and close the cursor and
 * release the statement in finally. FlowerDB_Impl.categoryAttrsDao creates this object with the
 * database passed in.
 */
package com.dalsazo.data.adapter.dao;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalsazo.entity.dao.CategoryAttrs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room implementation of CategoryAttrsDao for the t_category_attrs table. cate_ids is kept as
 * comma-separated text, e.g. [3, 7] as "3,7", and split back into a list when read.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CategoryAttrsDao_Impl implements CategoryAttrsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CategoryAttrs> __insertionAdapterOfCategoryAttrs;

  private final EntityDeletionOrUpdateAdapter<CategoryAttrs> __deletionAdapterOfCategoryAttrs;

  private final EntityDeletionOrUpdateAdapter<CategoryAttrs> __updateAdapterOfCategoryAttrs;

  public CategoryAttrsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCategoryAttrs = new EntityInsertionAdapter<CategoryAttrs>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a row with an existing id fail with a constraint error; the exception
        // skips setTransactionSuccessful in insert, so the transaction rolls back.
        return "INSERT OR ABORT INTO `t_category_attrs` (`id`,`name`,`type`,`cate_ids`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryAttrs value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getType());
        stmt.bindString(4, __joinIds(value.getCate_ids()));
      }
    };
    this.__deletionAdapterOfCategoryAttrs = new EntityDeletionOrUpdateAdapter<CategoryAttrs>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound; the other fields are ignored, and a missing row deletes nothing
        // without raising an error.
        return "DELETE FROM `t_category_attrs` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryAttrs value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfCategoryAttrs = new EntityDeletionOrUpdateAdapter<CategoryAttrs>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `t_category_attrs` SET `id` = ?,`name` = ?,`type` = ?,`cate_ids` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryAttrs value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getType());
        stmt.bindString(4, __joinIds(value.getCate_ids()));
        // The WHERE id takes the same getId value as SET, so an update rewrites the row with that
        // id and cannot move it to another key.
        stmt.bindLong(5, value.getId());
      }
    };
  }

  @Override
  public Object insert(final CategoryAttrs item, Continuation<? super Unit> continuation) {
    // The true flag marks this work as transactional for CoroutinesRoom.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfCategoryAttrs.insert(item);
          // This is reached only if insert did not throw; without it, endTransaction in finally
          // rolls the insert back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final CategoryAttrs item, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Follows the same transaction pattern as insert; handle runs the delete statement once
          // for this item.
          __deletionAdapterOfCategoryAttrs.handle(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final CategoryAttrs item, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfCategoryAttrs.handle(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(Continuation<? super List<CategoryAttrs>> continuation) {
    final String _sql = "SELECT * FROM t_category_attrs";
    // Taken from Room's statement pool with no arguments; it must go back through release, which
    // is done in finally after the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<CategoryAttrs>>() {
      @Override
      public List<CategoryAttrs> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __readAll(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object findCategoryAttrById(final int id, Continuation<? super CategoryAttrs> continuation) {
    final String _sql = "SELECT * FROM t_category_attrs WHERE id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    return CoroutinesRoom.execute(__db, false, new Callable<CategoryAttrs>() {
      @Override
      public CategoryAttrs call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // No matching row gives null.
          final List<CategoryAttrs> _list = __readAll(_cursor);
          return _list.isEmpty() ? null : _list.get(0);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  private static List<CategoryAttrs> __readAll(Cursor _cursor) {
    // Column indexes are looked up by name once per cursor; a missing column throws instead of
    // reading a wrong index.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfCateIds = CursorUtil.getColumnIndexOrThrow(_cursor, "cate_ids");
    // Sized to the row count so the list does not grow while filling.
    final List<CategoryAttrs> _result = new ArrayList<CategoryAttrs>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      // A NULL name column comes back as null from getString; the cate_ids text is turned back
      // into a list here.
      _result.add(new CategoryAttrs(_cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfName), _cursor.getInt(_cursorIndexOfType), __splitIds(_cursor.getString(_cursorIndexOfCateIds))));
    }
    return _result;
  }

  // A missing list is stored as empty text.
  private static String __joinIds(List<Integer> ids) {
    // TextUtils.join writes each element's toString, so an empty list also gives empty text and
    // reads back the same as null, as an empty list.
    return ids == null ? "" : TextUtils.join(",", ids);
  }

  private static List<Integer> __splitIds(String text) {
    final List<Integer> _ids = new ArrayList<Integer>();
    // The empty check matters: splitting empty text yields one empty part, which Integer.valueOf
    // would reject; any non-numeric part, as in "12,x", still throws NumberFormatException.
    if (text != null && !text.isEmpty()) {
      for (String _part : text.split(",")) {
        _ids.add(Integer.valueOf(_part));
      }
    }
    return _ids;
  }
}
