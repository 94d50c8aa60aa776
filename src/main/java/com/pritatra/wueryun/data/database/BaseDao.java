/*
 * Generic CRUD helper over an ORMLite Dao. A subclass picks the table by implementing getDao(),
 * and each method here fetches that Dao again and either forwards to it or to a statement builder.
 * The Context given at construction is used only to get the process-wide DatabaseHelper through
 * getHelper(). The map-based and array-based methods turn their arguments into equality or
 * greater-or-equal clauses joined with AND.
 */
package com.pritatra.wueryun.data.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作基类，子类通过 getDao() 指定表。所有方法都抛出 SQLException，由调用方处理
 */
public abstract class BaseDao<T, ID> {

    /**
     * Kept only so getHelper() can pass it to OpenHelperManager.
     */
    private Context mContext;

    public BaseDao(Context context) {
        mContext = context;
    }

    /**
     * Each operation below calls this again; nothing here caches the returned Dao.
     */
    public abstract Dao<T, ID> getDao() throws SQLException;

    /**
     * 全进程共用一个 DatabaseHelper
     */
    public DatabaseHelper getHelper() {
        return OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
    }

    public int save(T t) throws SQLException {
        return getDao().create(t);
    }

    /**
     * Inserts each element in turn and returns the row count ORMLite reports as created.
     */
    public int save(List<T> list) throws SQLException {
        return getDao().create(list);
    }

    public int update(T t) throws SQLException {
        return getDao().update(t);
    }

    /**
     * 按条件更新列，where 为 null 时更新全部记录，多个条件之间为 and
     */
    public int update(Map<String, Object> values, Map<String, Object> where) throws SQLException {
        // Each entry in values becomes one SET column = value, so the keys must be column names.
        UpdateBuilder<T, ID> builder = getDao().updateBuilder();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            builder.updateColumnValue(entry.getKey(), entry.getValue());
        }
        if (where != null && !where.isEmpty()) {
            // Each eq call adds one clause, and and(n) then joins the last n clauses into one AND;
            // for example {classId:"3", type:"1"} gives classId = '3' AND type = '1'.
            Where<T, ID> w = builder.where();
            for (Map.Entry<String, Object> entry : where.entrySet()) {
                w.eq(entry.getKey(), entry.getValue());
            }
            // A single eq is already the whole condition, so and(n) is applied only when there are
            // two or more entries.
            if (where.size() > 1) {
                w.and(where.size());
            }
        }
        return builder.update();
    }

    public int delete(T t) throws SQLException {
        return getDao().delete(t);
    }

    /**
     * 删除各列都大于等于对应值的记录
     */
    public int deleteByGe(String[] columns, String[] values) throws SQLException {
        // columns[i] is paired with values[i]. values needs at least as many entries as columns or
        // the loop throws, and any extra values are ignored.
        DeleteBuilder<T, ID> builder = getDao().deleteBuilder();
        Where<T, ID> w = builder.where();
        for (int i = 0; i < columns.length; i++) {
            w.ge(columns[i], values[i]);
        }
        // Joined the same way as in update: columns {"a","b"} give a >= values[0] AND b >=
        // values[1].
        if (columns.length > 1) {
            w.and(columns.length);
        }
        return builder.delete();
    }

    /**
     * 返回该列等于 value 的第一条记录，没有时返回 null
     */
    public T queryById(String column, Object value) throws SQLException {
        // Any column may be used, not only the id. Of several matches, the result is the first one
        // in the order the database returns them.
        return getDao().queryBuilder().where().eq(column, value).queryForFirst();
    }

    public List<T> query(PreparedQuery<T> preparedQuery) throws SQLException {
        return getDao().query(preparedQuery);
    }

    /**
     * 查询各列都等于对应值的记录
     */
    public List<T> query(Map<String, Object> where) throws SQLException {
        // Each map entry becomes column = value, and all of them are joined with AND.
        return getDao().queryForFieldValues(where);
    }

    public List<T> queryAll() throws SQLException {
        return getDao().queryForAll();
    }

    public T createIfNotExists(T t) throws SQLException {
        // Returns the stored row if one with t's id already exists; otherwise inserts t and
        // returns it.
        return getDao().createIfNotExists(t);
    }

    public Dao.CreateOrUpdateStatus createOrUpdate(T t) throws SQLException {
        // Updates when a row with t's id exists and inserts otherwise; the status says which
        // happened and how many rows changed.
        return getDao().createOrUpdate(t);
    }

    public long countOf() throws SQLException {
        return getDao().countOf();
    }
}
