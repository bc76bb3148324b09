/*
 * Reads and writes category nodes through Room. Statement adapters built in the constructor bind
 * id, level, name and the nullable parentId for insert, delete and update. Each suspend method
 * runs through CoroutinesRoom.execute, with writes inside a transaction and reads through a pooled
 * query whose cursor __readAll turns into entities. findCategoryTreeByParentId fetches the direct
 * children of one node by its pid column, and every read closes the cursor and releases the
 * statement in finally.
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

import com.dalsazo.entity.dao.CategoryTree;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room implementation of CategoryTreeDao for the t_category_tree table. Only the columns are
 * stored; a node read back has an empty childList and parentId from the pid column.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CategoryTreeDao_Impl implements CategoryTreeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CategoryTree> __insertionAdapterOfCategoryTree;

  private final EntityDeletionOrUpdateAdapter<CategoryTree> __deletionAdapterOfCategoryTree;

  private final EntityDeletionOrUpdateAdapter<CategoryTree> __updateAdapterOfCategoryTree;

  public CategoryTreeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCategoryTree = new EntityInsertionAdapter<CategoryTree>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: inserting an id already present fails with a constraint error and rolls back
        // the transaction in insert.
        return "INSERT OR ABORT INTO `t_category_tree` (`id`,`level`,`name`,`pid`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryTree value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getLevel());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        // getParentId is a boxed Integer; checking for null before bindLong avoids unboxing it and
        // stores a node without a parent as NULL in pid.
        if (value.getParentId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getParentId());
        }
      }
    };
    this.__deletionAdapterOfCategoryTree = new EntityDeletionOrUpdateAdapter<CategoryTree>(__db) {
      @Override
      public String createQuery() {
        // Only the id is matched; the schema shows no foreign key, so rows whose pid names the
        // deleted id stay as they are.
        return "DELETE FROM `t_category_tree` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryTree value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfCategoryTree = new EntityDeletionOrUpdateAdapter<CategoryTree>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `t_category_tree` SET `id` = ?,`level` = ?,`name` = ?,`pid` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryTree value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getLevel());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getParentId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getParentId());
        }
        // Parameter 5 is the WHERE id, bound from the same getId as parameter 1, so the update
        // rewrites that row in place.
        stmt.bindLong(5, value.getId());
      }
    };
  }

  @Override
  public Object insert(final CategoryTree item, Continuation<? super Unit> continuation) {
    // The true flag marks this work as transactional for CoroutinesRoom.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfCategoryTree.insert(item);
          // Skipped if insert throws, so endTransaction in finally then rolls the write back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final CategoryTree item, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle runs the delete statement for this one item; a missing row changes nothing and
          // raises no error.
          __deletionAdapterOfCategoryTree.handle(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final CategoryTree item, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Same transaction pattern as insert; if no row has this id, the update touches nothing.
          __updateAdapterOfCategoryTree.handle(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(Continuation<? super List<CategoryTree>> continuation) {
    final String _sql = "SELECT * FROM t_category_tree";
    // A pooled statement with no arguments; it is released in finally once the cursor has been
    // read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<CategoryTree>>() {
      @Override
      public List<CategoryTree> call() throws Exception {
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
  public Object findCategoryTreeById(final int id, Continuation<? super CategoryTree> continuation) {
    final String _sql = "SELECT * FROM t_category_tree WHERE id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The int parameter is bound as a long into the single placeholder.
    _statement.bindLong(1, id);
    return CoroutinesRoom.execute(__db, false, new Callable<CategoryTree>() {
      @Override
      public CategoryTree call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // No matching row gives null.
          final List<CategoryTree> _list = __readAll(_cursor);
          return _list.isEmpty() ? null : _list.get(0);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object findCategoryTreeByParentId(final int parentId, Continuation<? super List<CategoryTree>> continuation) {
    // A NULL pid never matches a bound number in SQL, so nodes without a parent are not returned
    // by this query.
    final String _sql = "SELECT * FROM t_category_tree WHERE pid LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, parentId);
    return CoroutinesRoom.execute(__db, false, new Callable<List<CategoryTree>>() {
      @Override
      public List<CategoryTree> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Gives an empty list when the node has no children.
          return __readAll(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Builds one CategoryTree per row, with the four stored columns.
  private static List<CategoryTree> __readAll(Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
    final List<CategoryTree> _result = new ArrayList<CategoryTree>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final Integer _tmpParentId;
      // getInt would give 0 for a NULL column, so the null check keeps a missing parent distinct
      // from a parent id of 0.
      if (_cursor.isNull(_cursorIndexOfParentId)) {
        _tmpParentId = null;
      } else {
        _tmpParentId = _cursor.getInt(_cursorIndexOfParentId);
      }
      // Argument order follows the CategoryTree constructor: id, level, name, parentId.
      _result.add(new CategoryTree(_cursor.getInt(_cursorIndexOfId), _cursor.getInt(_cursorIndexOfLevel), _cursor.getString(_cursorIndexOfName), _tmpParentId));
    }
    return _result;
  }
}
