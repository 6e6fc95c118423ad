/*
 * Maps Java entity objects to tables in one SQLite file, androidnews.db, found in the directory
 * given by Constants.DatabasePath. A class's simple name is its table name. Each declared field
 * that has a matching setter is a column, read and written through reflection. Most self-contained
 * public methods open the file, pass the connection to a private *Layer helper and close it in a
 * finally block. The *Affairs methods instead share the connection dbcon, which startAffairs opens
 * inside a transaction, and closeDatabaseAffairs must release it. Statements are built by string
 * concatenation: namesAndValues renders field values as SQL literals, and rows come back through
 * dateBaseToEntity or the cursor-to-map helpers. Paging state is held in instance fields. sqlPage
 * fills it on each paged call, and the results report the totals from that most recent run.
 */
package com.zenvavik.cngrainnewsapp.utils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenvavik.cngrainnewsapp.entity.CommenEntity;
import com.zenvavik.cngrainnewsapp.widget.Entry;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class DataBaseManager {

    /**
     * Shared instance returned by getInstants. closeDatabase sets it back to null after a
     * self-contained call whenever no transaction connection is held.
     */
    private static DataBaseManager dataBaseManager = null;
    /**
     * Connection opened by startAffairs and used by every *Affairs method. While it is non-null,
     * closeDatabase keeps the shared instance alive.
     */
    private SQLiteDatabase dbcon = null;
    /**
     * Log tag used for every SQL statement and error message this class writes.
     */
    private String tag = "sql 语句 ";
    /**
     * Requested page, counted from 1. start() stores 1 back into it when the value is 0 or
     * negative.
     */
    private int pageNO = 0;
    /**
     * Rows per page for the next sqlPage run. A value of 0 means pageSizeCount is used. sqlPage
     * resets it to 0 afterwards, so an explicit size applies to one call only.
     */
    private int pageSize = 0;
    private int totlePageSize = 0; // 项数据总数
    private int totlePageNo = 0; // 页总数
    /**
     * Number of rows actually on the returned page, at most pageSize. It is copied into every
     * entity or row map of a paged result.
     */
    private int currentPageSize = 0;
    /**
     * Used by namesAndValues to render Date fields as text and by stringToDate to parse column
     * text back into dates.
     */
    private DataFormat dataFormat = DataFormat.getInstants();
    private int pageSizeCount = 10; // 每页显示项数默认值

    /**
     * Returns a new instance whenever closeDatabase has cleared the previous one, which every
     * self-contained call does outside startAffairs ... closeDatabaseAffairs.
     */
    public static DataBaseManager getInstants() {
        // Because closeDatabase clears the field, a caller that kept a reference across calls
        // still holds the old instance while this hands out a new one.
        if (null == dataBaseManager)
            dataBaseManager = new DataBaseManager();
        return dataBaseManager;
    }

    /**
     * 获取数据库目录路径，目录不存在时创建
     *
     * @throws Exception
     */
    public static String databasePath() throws Exception {
        // Backslashes become forward slashes before trailing separators are trimmed. For example,
        // "C:\data\db\" becomes "C:/data/db/" and then "C:/data/db".
        String dbfile = Constants.DatabasePath;
        dbfile = dbfile.replace("\\", "/");
        while (dbfile.endsWith("\\") || dbfile.endsWith("/"))
            dbfile = dbfile.substring(0, dbfile.length() - 1);
        // Only the directory is created here. openDatabase still refuses to open when
        // androidnews.db itself is missing.
        File file = new File(dbfile);
        if (!file.exists())
            file.mkdirs();
        return dbfile;
    }

    // 获取起始页
    private int start() {
        // Turns the page number into a row offset. For example, page 3 with pageSize 10 gives
        // offset 20, and page 0 is stored as 1, giving offset 0. pageSize must already be set,
        // which sqlPage does first.
        if (pageNO <= 0)
            pageNO = 1;
        return (pageNO - 1) * pageSize;
    }

    /**
     * 获得分页sql
     *
     * @param conn
     * @param sql
     * @return
     * @throws Exception
     */
    private String sqlPage(SQLiteDatabase conn, String sql) throws Exception {
        // The default must be in place before start() runs, because the offset is computed as
        // pageNO minus 1, times pageSize.
        if (pageSize == 0)
            pageSize = pageSizeCount;
        int start = start();
        // The caller's query is wrapped as a subquery for counting, so its conditions and joins
        // count exactly the rows the page draws from.
        totlePageSize = (int) getCountLayer("select count(*) from (" + sql + ")", conn);
        // Ceiling division. For example, 25 rows at 10 per page gives 2 full pages, plus 1 for the
        // remainder of 5, so 3 pages.
        totlePageNo = totlePageSize / pageSize;
        if (totlePageSize % pageSize > 0)
            totlePageNo += 1;
        // With no rows at all, no LIMIT is appended and the query runs as given over an empty
        // result.
        if (totlePageSize > 0) {
            // Trace with 25 rows and size 10. Page 3 has start 20 and count 30, and 25 − 30 < 0
            // gives countSize 5. Page 4 gives 25 − 30 = −5, clamped to 0, so a page past the end
            // returns no rows.
            long count = pageSize + start;
            long countSize = pageSize;
            if (totlePageSize - count < 0)
                countSize = totlePageSize - start;
            if (countSize > pageSize)
                countSize = pageSize;
            if (countSize < 0)
                countSize = 0;
            currentPageSize = (int) countSize;
            // Uses SQLite's "LIMIT offset,count" form: skip start rows, then return countSize
            // rows.
            sql += " LIMIT " + start + "," + countSize;
        }
        // Resetting the size makes the next call without an explicit size fall back to
        // pageSizeCount again.
        pageSize = 0;
        return sql;
    }

    /**
     * @param 实体类,页数,查询条件可空,查询字段可空
     * @return
     * @throws Exception 默认每页显示10条数据
     */
    public List<CommenEntity> queryListPage(Class<?> clazz, int pageNO, String condition, String[] columns) throws Exception {
        SQLiteDatabase conn = null;
        try {
            conn = openDatabase();
            // pageSize is left untouched, normally 0 after the last sqlPage, so this overload
            // pages by the default of pageSizeCount rows.
            this.pageNO = pageNO;
            return queryListLayerPage(clazz, condition, columns, conn);
        } catch (Exception e) {
            // Every public wrapper logs the message and rethrows it wrapped in a plain Exception,
            // so callers find the original error as the cause.
            Log.e(tag, e.getMessage());
            throw new Exception(e);
        } finally {
            // Besides closing conn, closeDatabase drops the shared instance unless a startAffairs
            // connection is held.
            closeDatabase(conn);
        }
    }

    /**
     * @param 实体类,sql语句 ,页数
     * @return
     * @throws Exception 默认每页显示10条数据
     */
    public List<CommenEntity> queryListPage(Class<?> clazz, String sql, int pageNO) throws Exception {
        SQLiteDatabase conn = null;
        try {
            conn = openDatabase();
            this.pageNO = pageNO;
            // The sql here is a complete select. sqlPage wraps it for counting and appends its own
            // LIMIT, so the passed statement must not carry a LIMIT clause.
            return queryListLayerPage(clazz, sql, conn);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw new Exception(e);
        } finally {
            closeDatabase(conn);
        }
    }

    /**
     * @param sql语句页数
     * @return mao集合 每页显示10条数据
     * @throws Exception
     */
    public List<Map<String, String>> queryListMapPage(String sql, int pageNO) throws Exception {
        SQLiteDatabase conn = null;
        try {
            conn = openDatabase();
            this.pageNO = pageNO;
            sql = sqlPage(conn, sql);
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            List<Map<String, String>> t = queryListMapLayer(sql, conn);
            // Each row map gets the three paging totals as extra text entries. A result column
            // named currentpagesize, totlepageno or totlepagesize would be overwritten, since
            // cursorToMaplist also uses lower-case column names as keys.
            for (Map<String, String> map : t) {
                map.put("currentpagesize", currentPageSize + "");
                map.put("totlepageno", totlePageNo + "");
                map.put("totlepagesize", totlePageSize + "");
                list.add(map);
            }
            return t;
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw new Exception(e);
        } finally {
            closeDatabase(conn);
        }
    }

    /**
     * @param 实体类,页数,每页的数据量,查询条件可空,查询字段可空
     * @return 分页后的实体集合 condition查询sql语句中where后边的条件<br>
     * columns查询的字段数组<br>
     * <p>
     * 每页的数据量为0时默认每页显示10条数据
     */
    public List<CommenEntity> queryListPage(Class<?> clazz, int pageNO, int pageSize, String condition, String[] columns) throws Exception {
        SQLiteDatabase conn = null;
        try {
            conn = openDatabase();
            this.pageNO = pageNO;
            // A pageSize of 0 still gives the default, because sqlPage replaces 0 with
            // pageSizeCount.
            this.pageSize = pageSize;
            return queryListLayerPage(clazz, condition, columns, conn);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw new Exception(e);
        } finally {
            closeDatabase(conn);
        }
    }

    /**
     * @param 实体类,sql语句 ,页数,每页的数据量
     * @return 分页后的实体集合
     * @throws Exception
     */
    public List<CommenEntity> queryListPage(Class<?> clazz, String sql, int pageNO, int pageSize) throws Exception {
        SQLiteDatabase conn = null;
        try {
            conn = openDatabase();
            this.pageNO = pageNO;
            // The explicit size lasts only for this call, since sqlPage sets the field back to 0
            // once it has built the LIMIT.
            this.pageSize = pageSize;
            return queryListLayerPage(clazz, sql, conn);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw new Exception(e);
        } finally {
            closeDatabase(conn);
        }
    }

    /**
     * @param sql语句页数 每页显示的数据量
     * @return mao集合
     * @throws Exception
     */
    public List<Map<String, String>> queryListMapPage(String sql, int pageNO, int pageSize) throws Exception {
        SQLiteDatabase conn = null;
        try {
            conn = openDatabase();
            this.pageNO = pageNO;
            // Unlike the two-argument overload, this sets the size before sqlPage, so the totals
            // and LIMIT are computed with it.
            this.pageSize = pageSize;
            sql = sqlPage(conn, sql);
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            List<Map<String, String>> t = queryListMapLayer(sql, conn);
            for (Map<String, String> map : t) {
                map.put("currentpagesize", currentPageSize + "");
                map.put("totlepageno", totlePageNo + "");
                map.put("totlepagesize", totlePageSize + "");
                list.add(map);
            }
            return t;
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw new Exception(e);
        } finally {
            closeDatabase(conn);
        }
    }

    /**
     * @param ContentValues:
     *            需要修改的值 <br>
     *            clazz : 查询实体<br>
     *            whereClause : where 参数数组 <br>
     *            whereArgs : where 参数值数组 <br>
     * @throws Exception
     */
    public void updateCorn(ContentValues cv, Class<?> clazz, String[] whereClause, String[] whereArgs) throws Exception {
        SQLiteDatabase conn = null;
        // A null cv is rejected before any connection is opened, so the finally block never runs
        // on this path.
        if (null == cv)
            throw new Exception("ContentValues 参数为  null");
        try {
            conn = openDatabase();
            // When either array is null, nothing is updated and the method returns normally. This
            // path never updates a whole table.
            if (null != whereClause && null != whereArgs) {
                if (whereClause.length != whereArgs.length)
                    throw new Exception("where 参数数组 长度不一致");
                // The leading " 1 = 1" lets every column be joined with " and " the same way. For
                // example, whereClause {"id","type"} gives " 1 = 1 and id = ?  and type = ? ",
                // with whereArgs bound in the same order.
                StringBuffer sb = new StringBuffer(" 1 = 1");
                for (String column : whereClause)
                    sb.append(" and ").append(column).append(" = ? ");
                // Here both the values and whereArgs are passed to SQLiteDatabase.update as bound
                // parameters, not concatenated into the statement text.
                conn.update(getTableName(clazz), cv, sb.toString(), whereArgs);
            }
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw new Exception(e);
        } finally {
            closeDatabase(conn);
        }
    }

    /**
     * @param ContentValues:
     *            需要插入的值,Class: 插入实体
     */
    public void insertCorn(ContentValues cv, Class<?> clazz) throws Exception {
        SQLiteDatabase conn = null;
        // A null cv is ignored: no connection is opened, nothing is inserted, and no exception is
        // thrown.
        if (null != cv) {
            try {
                conn = openDatabase();
                // SQLiteDatabase.insert reports a failed row by returning -1, not by throwing. The
                // catch here therefore sees errors such as a missing database file.
                conn.insert(getTableName(clazz), null, cv);
            } catch (Exception e) {
                Log.e(tag, e.getMessage());
                throw new Exception(e);
            } finally {
                closeDatabase(conn);
            }
        }
    }

    /**
     * @param ContentValues:
     *            需要插入的值, 插入的table
     */
    public void insertCorn(ContentValues cv, String tableName) throws Exception {
        SQLiteDatabase conn = null;
        if (null != cv) {
            try {
                conn = openDatabase();
                // The table name is used as given, so this can write to a table that has no entity
                // class.
                conn.insert(tableName, null, cv);
            } catch (Exception e) {
                Log.e(tag, e.getMessage());
                throw new Exception(e);
            } finally {
                closeDatabase(conn);
            }
        }
    }

    public void insert(String sql) throws Exception {
        SQLiteDatabase conn = null;
        try {
            conn = openDatabase();
            // execSQL runs the statement exactly as passed, whatever kind it is, and returns no
            // rows or counts.
            conn.execSQL(sql);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw new Exception(e);
        } finally {
            closeDatabase(conn);
        }
    }

    /**
     * 插入对象
     *
     * @param object
     * @throws Exception
     */
    public void insert(CommenEntity object) throws Exception {
        SQLiteDatabase conn = null;
        try {
            conn = openDatabase();
            // insertLayer writes only the fields that are non-null and have a setter, into the
            // table named after the object's runtime class.
            insertLayer(object, conn);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw new Exception(e);
        } finally {
            closeDatabase(conn);
        }
    }

    /**
     * 插入对象集合
     *
     * @param CommenEntity list
     * @throws Exception
     */
    public void insertList(List<CommenEntity> list) throws Exception {
        SQLiteDatabase conn = null;
        try {
            conn = openDatabase();
            // This check runs after the file is opened, so the exception still goes through the
            // catch and the finally closes the connection.
            if (null == list || list.size() == 0)
                throw new Exception("数据传入为空！");
            // A failing row throws from insertLayer before the transaction is marked successful,
            // so none of the rows is committed.
            conn.beginTransaction();
            // Each entity goes into the table named by its own class, so one list may mix entity
            // types within the single transaction.
            insertListLayer(list, conn);
            conn.setTransactionSuccessful();
            conn.endTransaction();
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw new Exception(e);
        } finally {
            closeDatabase(conn);
        }
    }

    /**
     * 删除对象
     *
     * @param condition :删除条件sql <br>
     *            clazz : 删除的table
     * @throws Exception
     */
    public void delete(String condition, Class<?> clazz) throws Exception {
        SQLiteDatabase conn = null;
        try {
            conn = openDatabase();
            // A null or blank condition gives "delete from T" with no where clause, which removes
            // every row of that table.
            deleteLayer(condition, getTableName(clazz), conn);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw new Exception(e);
        } finally {
            closeDatabase(conn);
        }
    }

    /**
     * 删除对象
     *
     * @param sql
     * @throws Exception
     */
    public void delete(String sql) throws Exception {
        SQLiteDatabase conn = null;
        try {
            conn = openDatabase();
            // The statement is executed exactly as passed. Only execSQL's own errors reach the
            // catch.
            deleteLayer(sql, conn);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw new Exception(e);
        } finally {
            closeDatabase(conn);
        }
    }

    public void updateBySql(String sql) throws Exception {
        SQLiteDatabase conn = null;
        try {
            conn = openDatabase();
            conn.execSQL(sql);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw new Exception(e);
        } finally {
            closeDatabase(conn);
        }
    }

    /**
     * 更新对象
     *
     * @param object    : 更新的目标对象
     * @param condition : 更新的条件（sql语句）
     * @throws Exception
     */
    public void update(CommenEntity object, String condition) throws Exception {
        SQLiteDatabase conn = null;
        try {
            conn = openDatabase();
            // Only non-null fields with setters are written, so a field that is null in object
            // keeps its stored value. A blank condition updates every row of the table.
            updateLayer(object, condition, conn);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw new Exception(e);
        } finally {
            closeDatabase(conn);
        }
    }

    /**
     * 查询对象
     *
     * @param Class:  对象类型 <br>
     *                condition : 查询条件（sql 语句）,空为查询全表 <br>
     *                columns :查询的字段(若查询全表，填null 或者长度为0的字符串数组
     * @return 找不到此数据返回null
     * @throws Exception 查询结果唯一 (多个结果返回null)
     */
    public CommenEntity query(Class<?> clazz, String condition, String[] columns) throws Exception {
        SQLiteDatabase conn = null;
        try {
            conn = openDatabase();
            // queryLayer returns null both when no row matches and when more than one does. Its
            // own catch turns the uniqueness error, and any query error, into null instead of an
            // exception.
            return queryLayer(clazz, condition, columns, conn);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw new Exception(e);
        } finally {
            closeDatabase(conn);
        }
    }

    /**
     * 查询对象
     *
     * @param Class : 对象类型 <br>
     *              sql :查询sql(select XXX from XXX where XXXXXXX)
     * @return 找不到此数据返回null
     * @throws Exception 查询结果唯一 (多个结果返回null)
     */
    public CommenEntity query(Class<?> clazz, String sql) throws Exception {
        SQLiteDatabase conn = null;
        try {
            conn = openDatabase();
            // The sql must select columns whose names match field names, ignoring case. Fields
            // with no matching column keep their defaults.
            return queryLayer(clazz, sql, conn);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw new Exception(e);
        } finally {
            closeDatabase(conn);
        }
    }

    public List<String> queryList(String sql) throws Exception {
        SQLiteDatabase conn = null;
        try {
            conn = openDatabase();
            // Only column 0 of each row is kept, read as a string, in query order.
            return queryListLayer(sql, conn);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw new Exception(e);
        } finally {
            closeDatabase(conn);
        }
    }

    /**
     * 查询对象集合
     *
     * @param Class : 对象类型 <br>
     *              sql :查询sql(select XXX from XXX where XXXXXXX)
     * @return
     * @throws Exception
     */
    public List<CommenEntity> queryList(Class<?> clazz, String sql) throws Exception {
        SQLiteDatabase conn = null;
        try {
            conn = openDatabase();
            // Every row becomes a new instance of clazz. An empty result gives an empty list, not
            // null.
            return queryListLayer(clazz, sql, conn);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw new Exception(e);
        } finally {
            closeDatabase(conn);
        }
    }

    /**
     * 查询对象集合
     *
     * @param Class : 对象类型 <br>
     *              condition : 查询条件（sql 语句） <br>
     *              columns :查询的字段(若查询全表，填null 或者长度为0的字符串数组
     * @return
     * @throws Exception
     */
    public List<CommenEntity> queryList(Class<?> clazz, String condition, String[] columns) throws Exception {
        SQLiteDatabase conn = null;
        try {
            conn = openDatabase();
            // The select text is assembled from columns and condition by the builder overload of
            // queryListLayer before it runs.
            return queryListLayer(clazz, condition, columns, conn);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw new Exception(e);
        } finally {
            closeDatabase(conn);
        }
    }

    public Map<String, String> queryMapForField(String sql) throws Exception {
        SQLiteDatabase conn = null;
        try {
            conn = openDatabase();
            return queryMapForFieldLayer(sql, conn);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw new Exception(e);
        } finally {
            closeDatabase(conn);
        }
    }

    public List<Entry<String, String>> queryListEntryForField(String sql) throws Exception {
        SQLiteDatabase conn = null;
        try {
            conn = openDatabase();
            return queryListEntryForFieldLayer(sql, conn);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw new Exception(e);
        } finally {
            closeDatabase(conn);
        }
    }

    /**
     * Column 0 becomes the key and column 1 the value, so the query must return at least two
     * columns.
     */
    private Map<String, String> queryMapForFieldLayer(String sql, SQLiteDatabase conn) throws Exception {
        Cursor cursor = conn.rawQuery(sql, null);
        Map<String, String> map = new HashMap<String, String>();
        try {
            while (cursor.moveToNext()) {
                // The column check runs inside the loop, so an empty result returns an empty map
                // without any error.
                if (cursor.getColumnCount() < 2)
                    throw new Exception("查询到的结果列数少于2");
                // On a duplicate key the later row's value replaces the earlier one, and HashMap
                // keeps no row order.
                map.put(cursor.getString(0), cursor.getString(1));
            }
            return map;
        } finally {
            if (null != cursor)
                cursor.close();
        }
    }

    private List<Entry<String, String>> queryListEntryForFieldLayer(String sql, SQLiteDatabase conn) throws Exception {
        Log.i(tag, sql);
        Cursor cursor = conn.rawQuery(sql, null);
        List<Entry<String, String>> list = new ArrayList<Entry<String, String>>();
        try {
            while (cursor.moveToNext()) {
                if (cursor.getColumnCount() < 2)
                    throw new Exception("查询到的结果列数少于2");
                // A list of Entry pairs keeps query order and duplicate keys, both of which the
                // map form loses.
                list.add(new Entry<String, String>(cursor.getString(0), cursor.getString(1)));
            }
            return list;
        } finally {
            if (null != cursor)
                cursor.close();
        }
    }

    /**
     * 查询单条记录
     *
     * @param sql :查询sql(没有查询到结果返回空)查询的结果中某个字段重复,map只会保留最后一个
     * @return
     * @throws Exception
     */
    public Map<String, String> queryMap(String sql) throws Exception {
        SQLiteDatabase conn = null;
        try {
            conn = openDatabase();
            // cursorToMap returns an empty map for no rows and throws for more than one. Unlike
            // query, this wrapper therefore rethrows rather than returning null.
            return queryMapLayer(sql, conn);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw new Exception(e);
        } finally {
            closeDatabase(conn);
        }
    }

    public List<Map<String, String>> queryListMap(String sql) throws Exception {
        SQLiteDatabase conn = null;
        try {
            conn = openDatabase();
            Log.i(tag, sql);
            // Each row becomes a map keyed by lower-cased column names, with every value read as
            // text.
            return queryListMapLayer(sql, conn);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw new Exception(e);
        } finally {
            closeDatabase(conn);
        }
    }

    public long getCount(String condition, Class<?> clazz) throws Exception {
        SQLiteDatabase conn = null;
        try {
            conn = openDatabase();
            // The condition may start with or without WHERE. For example, "id > 5" becomes "select
            // count(*) from T where id > 5".
            return getCountLayer(condition, getTableName(clazz), conn);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw new Exception(e);
        } finally {
            closeDatabase(conn);
        }
    }

    // 开启conn托管方式提供方法 需要配合方法 closeDatabaseAffairs才可以关闭对应的conn
    public void startAffairs() throws Exception {
        // Keeping the connection in dbcon also stops closeDatabase from dropping the shared
        // instance while the transaction is open.
        dbcon = openDatabase();
        dbcon.beginTransaction();
    }

    // 结束事务,提交事务,但是并不关闭conn，需要调用closeDatabaseAffairs
    public void endAffairs() throws Exception {
        if (null != dbcon) {
            // Marks the transaction started by startAffairs as successful and ends it, which
            // commits every *Affairs change made since then.
            dbcon.setTransactionSuccessful();
            dbcon.endTransaction();
        }
    }

    // 关闭管理,使用startAffairs开启事务的都需要本方法关闭conn
    public void closeDatabaseAffairs() {
        if (null != dbcon) {
            // Nulling dbcon lets the next self-contained call's closeDatabase drop the shared
            // instance again.
            dbcon.close();
            dbcon = null;
        }
    }

    /**
     * Every *Affairs method uses dbcon directly and neither opens nor closes a connection. Each
     * must run between startAffairs and closeDatabaseAffairs.
     */
    public void insertAffairs(CommenEntity object) throws Exception {
        insertLayer(object, dbcon);
    }

    public void insertAffairs(String sql) throws Exception {
        insertSqlLayer(sql, dbcon);
    }

    /**
     * Unlike insertList, this begins no transaction of its own. The rows join the one begun by
     * startAffairs.
     */
    public void insertListAffairs(List<CommenEntity> list) throws Exception {
        if (null == list || list.size() == 0)
            throw new Exception("数据传入为空！");
        insertListLayer(list, dbcon);
    }

    public void deleteAffairs(String condition, Class<?> clazz) throws Exception {
        deleteLayer(condition, getTableName(clazz), dbcon);
    }

    public void deleteAffairs(String sql) throws Exception {
        deleteLayer(sql, dbcon);
    }

    public void updateAffairs(CommenEntity object, String condition) throws Exception {
        updateLayer(object, condition, dbcon);
    }

    /**
     * As with query, this returns null for no row, for several rows, or for a failed query,
     * because queryLayer catches its own errors.
     */
    public CommenEntity queryAffairs(Class<?> clazz, String condition, String[] columns) throws Exception {
        return queryLayer(clazz, condition, columns, dbcon);
    }

    public CommenEntity queryAffairs(Class<?> clazz, String sql) throws Exception {
        return queryLayer(clazz, sql, dbcon);
    }

    public List<String> queryListAffairs(String sql) throws Exception {
        return queryListLayer(sql, dbcon);
    }

    public List<CommenEntity> queryListAffairs(Class<?> clazz, String sql) throws Exception {
        return queryListLayer(clazz, sql, dbcon);
    }

    public List<CommenEntity> queryListAffairs(Class<?> clazz, String condition, String[] columns) throws Exception {
        return queryListLayer(clazz, condition, columns, dbcon);
    }

    public Map<String, String> queryMapAffairs(String sql) throws Exception {
        return queryMapLayer(sql, dbcon);
    }

    public List<Map<String, String>> queryListMapAffairs(String sql) throws Exception {
        return queryListMapLayer(sql, dbcon);
    }

    public long getCountAffairs(String condition, Class<?> clazz) throws Exception {
        return getCountLayer(condition, getTableName(clazz), dbcon);
    }

    private CommenEntity queryLayer(Class<?> clazz, String condition, String[] columns, SQLiteDatabase conn) throws Exception {
        String tableName = getTableName(clazz);
        StringBuilder sb = new StringBuilder();
        // result stays true until a non-blank column name is seen. A columns array of only blanks
        // falls back to select *.
        boolean result = true;
        sb.append("select ");
        if (null != columns && columns.length > 0) {
            for (String column : columns) {
                // Blank entries are skipped. For example, {"id", " ", "title"} gives "select
                // id,title from T".
                if (!"".equals(column.trim())) {
                    sb.append(column).append(",");
                    result = false;
                }
            }
            if (result)
                sb.append("* from ").append(tableName);
            else {
                // Drops the comma left after the last column name.
                if (sb.toString().endsWith(","))
                    sb.setLength(sb.length() - 1);
                sb.append(" from ").append(tableName);
            }
        } else
            sb.append("* from ").append(tableName);
        // Leading spaces are stripped so that "  where id=1" is recognised. The WHERE test ignores
        // case, and any other text gets " where " prepended, so "id=1" becomes " where id=1".
        if (null != condition && !"".equals(condition.trim())) {
            while (condition.startsWith(" "))
                condition = condition.substring(1);
            if (condition.toUpperCase().startsWith("WHERE"))
                sb.append(" ").append(condition);
            else
                sb.append(" where ").append(condition);
        }
        String sql = sb.toString();
        return queryLayer(clazz, sql, conn);
    }

    /**
     * Builds the same select as the single-row builder, but passes it to the list query, which
     * maps every row.
     */
    private List<CommenEntity> queryListLayer(Class<?> clazz, String condition, String[] columns, SQLiteDatabase conn) throws Exception {
        boolean result = true;
        String tableName = getTableName(clazz);
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        if (null != columns && columns.length > 0) {
            for (String column : columns) {
                if (!"".equals(column.trim())) {
                    sb.append(column).append(",");
                    result = false;
                }
            }
            if (result)
                sb.append("* from ").append(tableName);
            else {
                if (sb.toString().endsWith(","))
                    sb.setLength(sb.length() - 1);
                sb.append(" from ").append(tableName);
            }
        } else
            sb.append("* from ").append(tableName);
        if (null != condition && !"".equals(condition.trim())) {
            while (condition.startsWith(" "))
                condition = condition.substring(1);
            if (condition.toUpperCase().startsWith("WHERE"))
                sb.append(" ").append(condition);
            else
                sb.append(" where ").append(condition);
        }
        String sql = sb.toString();
        return queryListLayer(clazz, sql, conn);
    }

    /**
     * Builds the same select again. queryListLayerPage then counts it and adds the LIMIT for the
     * requested page.
     */
    private List<CommenEntity> queryListLayerPage(Class<?> clazz, String condition, String[] columns, SQLiteDatabase conn) throws Exception {
        String tableName = getTableName(clazz);
        StringBuilder sb = new StringBuilder();
        boolean result = true;
        sb.append("select ");
        if (null != columns && columns.length > 0) {
            for (String column : columns) {
                if (!"".equals(column.trim())) {
                    sb.append(column).append(",");
                    result = false;
                }
            }
            if (result)
                sb.append("* from ").append(tableName);
            else {
                if (sb.toString().endsWith(","))
                    sb.setLength(sb.length() - 1);
                sb.append(" from ").append(tableName);
            }
        } else
            sb.append("* from ").append(tableName);
        if (null != condition && !"".equals(condition.trim())) {
            while (condition.startsWith(" "))
                condition = condition.substring(1);
            if (condition.toUpperCase().startsWith("WHERE"))
                sb.append(" ").append(condition);
            else
                sb.append(" where ").append(condition);
        }
        String sql = sb.toString();
        return queryListLayerPage(clazz, sql, conn);
    }

    private void updateLayer(CommenEntity object, String condition, SQLiteDatabase conn) throws Exception {
        Map<String, String> map = namesAndValues(object);
        String sql = "update " + getTableName(object) + " set ";
        // Each pair is written as name=literal, for example title='a''b',count=3. HashMap order
        // decides the column order, which does not change the statement's effect.
        for (String s : map.keySet())
            sql += s + "=" + map.get(s) + ",";
        if (sql.endsWith(","))
            sql = sql.substring(0, sql.length() - 1);
        if (condition == null || "".equals(condition.trim())) {
        } else {
            while (condition.startsWith(" "))
                condition = condition.substring(1);
            // Text already starting with WHERE, in any case, is appended as is. For example,
            // "WHERE id=2" gives "update T set ... WHERE id=2".
            if (condition.toUpperCase().startsWith("WHERE"))
                sql = sql + " " + condition;
            else
                sql = sql + " where " + condition;
        }
        Log.i(tag, sql);
        conn.execSQL(sql);
    }

    /**
     * Builds "insert into T (a,b) values (x,y)", dropping the trailing comma of each list. The
     * values arrive from namesAndValues already formatted as SQL literals.
     */
    private void insertLayer(CommenEntity object, SQLiteDatabase conn) throws Exception {
        Map<String, String> map = namesAndValues(object);
        String sql = "insert into " + getTableName(object) + " (";
        String temp = ") values (";
        // Names and values are appended in the same loop, so column i lines up with value i even
        // though HashMap iteration has no fixed order.
        for (String s : map.keySet()) {
            sql += s + ",";
            temp += map.get(s) + ",";
        }
        if (sql.endsWith(","))
            sql = sql.substring(0, sql.length() - 1);
        if (temp.endsWith(","))
            temp = temp.substring(0, temp.length() - 1);
        // For example, {id=1, name='x'} becomes "insert into T (id,name) values (1,'x')".
        sql = sql.concat(temp).concat(")");
        Log.i(tag, sql);
        // execSQL errors are printed and rethrown, so insert, insertList and insertAffairs fail
        // for a row that was not written.
        try {
            conn.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void insertListLayer(List<CommenEntity> list, SQLiteDatabase conn) throws Exception {
        // Stops at the first failing entity. Earlier rows have already run on conn and are
        // committed or rolled back with its transaction.
        for (CommenEntity object : list)
            insertLayer(object, conn);
    }

    private void insertSqlLayer(String sql, SQLiteDatabase conn) throws Exception {
        Log.i(tag, sql);
        conn.execSQL(sql);
    }

    private void deleteLayer(String condition, String tableName, SQLiteDatabase conn) throws Exception {
        String sql = "delete from " + tableName;
        // A blank condition deletes every row, and a condition without WHERE gets " where "
        // prepended, as in the select builders.
        if (condition == null || "".equals(condition.trim())) {

        } else {
            while (condition.startsWith(" "))
                condition = condition.substring(1);
            if (condition.toUpperCase().startsWith("WHERE"))
                sql = sql + " " + condition;
            else
                sql = sql + " where " + condition;
        }
        Log.i(tag, sql);
        conn.execSQL(sql);
    }

    private void deleteLayer(String sql, SQLiteDatabase conn) throws Exception {
        Log.i(tag, sql);
        conn.execSQL(sql);
    }

    private CommenEntity queryLayer(Class<?> clazz, String sql, SQLiteDatabase conn) throws Exception {
        Cursor cursor = null;
        try {
            Log.i(tag, sql);
            cursor = conn.rawQuery(sql, null);
            // count starts at 1 and rises after each row, so the loop sees 2 on reaching a second
            // row and throws the uniqueness error.
            int count = 1;
            CommenEntity object = null;
            // Only fields declared on clazz itself are considered, not inherited ones, and only
            // those with a matching setter are filled.
            Field[] fields = clazz.getDeclaredFields();
            Method[] methods = clazz.getDeclaredMethods();
            while (cursor.moveToNext()) {
                if (count == 2) {
                    cursor.close();
                    throw new Exception("查询到的结果不唯一");
                }
                count++;
                // Class.newInstance needs an accessible no-argument constructor on clazz, and the
                // result must be a CommenEntity for the cast.
                object = (CommenEntity) clazz.newInstance();
                for (Field f : fields) {
                    f.setAccessible(true);
                    if (isHaveSet(methods, f))
                        dateBaseToEntity(object, f, cursor);
                }
            }
            return object;
        } catch (Exception e) {
            System.err.println(e.getMessage());
            return null;
        } finally {
            if (null != cursor)
                cursor.close();
        }
    }

    private List<String> queryListLayer(String sql, SQLiteDatabase conn) throws Exception {
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            Log.i(tag, sql);
            cursor = conn.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
            return list;
        } finally {
            if (null != cursor)
                cursor.close();
        }
    }

    public String queryString(String sql) throws Exception {
        SQLiteDatabase conn = null;
        try {
            conn = openDatabase();
            return querysingle(sql, conn);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
            throw new Exception(e);
        } finally {
            closeDatabase(conn);
        }
    }

    private String querysingle(String sql, SQLiteDatabase conn) throws Exception {
        // An empty result returns "" rather than null. With several rows, the last row's value is
        // kept.
        String value = "";
        Cursor cursor = null;
        try {
            Log.i(tag, sql);
            cursor = conn.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // The check counts columns, not rows: a select of two or more columns throws on
                // the first row.
                if (cursor.getColumnCount() != 1)
                    throw new Exception("查询到的结果多于1个");
                value = cursor.getString(0);
            }
            return value;
        } finally {
            if (null != cursor)
                cursor.close();
        }
    }

    private List<CommenEntity> queryListLayer(Class<?> clazz, String sql, SQLiteDatabase conn) throws Exception {
        List<CommenEntity> list = new ArrayList<CommenEntity>();
        Cursor cursor = null;
        try {
            Log.i(tag, sql);
            cursor = conn.rawQuery(sql, null);
            Field[] fields = clazz.getDeclaredFields();
            Method[] methods = clazz.getDeclaredMethods();
            while (cursor.moveToNext()) {
                // A fresh instance per row, filled from that row's columns by name.
                CommenEntity object = (CommenEntity) clazz.newInstance();
                for (Field f : fields) {
                    f.setAccessible(true);
                    if (isHaveSet(methods, f))
                        dateBaseToEntity(object, f, cursor);
                }
                list.add(object);
            }
            return list;
        } finally {
            if (null != cursor)
                cursor.close();
        }
    }

    private List<CommenEntity> queryListLayerPage(Class<?> clazz, String sql, SQLiteDatabase conn) throws Exception {
        List<CommenEntity> list = new ArrayList<CommenEntity>();
        Cursor cursor = null;
        try {
            // sqlPage runs first so the totals are known before any row is mapped. Every entity on
            // the page then carries the same three totals.
            sql = sqlPage(conn, sql);
            Log.e(tag, sql);
            cursor = conn.rawQuery(sql, null);
            Field[] fields = clazz.getDeclaredFields();
            Method[] methods = clazz.getDeclaredMethods();
            while (cursor.moveToNext()) {
                CommenEntity object = (CommenEntity) clazz.newInstance();
                object.setExtentPageSize(currentPageSize);
                object.setExtentTotlePageNo(totlePageNo);
                object.setExtentTotlePageSize(totlePageSize);
                for (Field f : fields) {
                    f.setAccessible(true);
                    if (isHaveSet(methods, f))
                        dateBaseToEntity(object, f, cursor);
                }
                list.add(object);
            }
            return list;
        } finally {
            if (null != cursor)
                cursor.close();
        }
    }

    private Map<String, String> queryMapLayer(String sql, SQLiteDatabase conn) throws Exception {
        // cursorToMap consumes the cursor and closes it in its own finally block.
        Cursor cursor = conn.rawQuery(sql, null);
        return cursorToMap(cursor);
    }

    private List<Map<String, String>> queryListMapLayer(String sql, SQLiteDatabase conn) throws Exception {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Cursor cursor = conn.rawQuery(sql, null);
        // cursorToMaplist reads every row and closes the cursor when done.
        return cursorToMaplist(cursor);
    }

    private long getCountLayer(String condition, String tableName, SQLiteDatabase conn) throws Exception {
        String sql = "select count(*) from " + tableName;
        if (condition == null || "".equals(condition.trim())) {

        } else {
            while (condition.startsWith(" "))
                condition = condition.substring(1);
            if (condition.toUpperCase().startsWith("WHERE"))
                sql = sql + " " + condition;
            else
                sql = sql + " where " + condition;
        }
        Cursor cursor = null;
        try {
            cursor = conn.rawQuery(sql, null);
            // A plain count(*) always yields exactly one row, so moveToFirst lands on it and
            // column 0 holds the count.
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            if (null != cursor)
                cursor.close();
        }
    }

    /**
     * Runs a complete count statement as given. sqlPage passes its "select count(*) from (sql)"
     * wrapper here.
     */
    private long getCountLayer(String sql, SQLiteDatabase conn) throws Exception {
        Cursor cursor = null;
        try {
            cursor = conn.rawQuery(sql, null);
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            if (null != cursor)
                cursor.close();
        }
    }

    private Map<String, String> namesAndValues(Object object) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        Class<?> clazz = object.getClass();
        Method[] methods = clazz.getDeclaredMethods();
        Field[] fields = clazz.getDeclaredFields();
        for (Field f : fields) {
            f.setAccessible(true);
            // Types are matched by lower-cased simple name, so Date becomes "date" and String
            // becomes "string".
            String type = f.getType().getSimpleName().toLowerCase();
            // Null fields are left out of the map, so inserts omit those columns and updates leave
            // them unchanged.
            if (null != f.get(object) && isHaveSet(methods, f)) {
                String value;
                if ("date".equals(type)) {
                    value = dataFormat.getDateToString((Date) f.get(object));
                    // The formatted text is wrapped in SQLite's strftime with a %Y-%m-%d %H:%M:%f
                    // pattern, so the column stores year-month-day text with fractional seconds.
                    value = "strftime('%Y-%m-%d %H:%M:%f','" + value + "')";
                } else {
                    // Non-string types are written bare through toString, for example an int 7
                    // becomes 7 and a double 1.5 becomes 1.5.
                    value = f.get(object).toString();
                    // 单引号转义，避免拼接sql出错
                    if ("string".equals(type))
                        value = "'" + value.replace("'", "''") + "'";
                }
                map.put(f.getName(), value);
            }
        }
        return map;
    }

    private void dateBaseToEntity(CommenEntity object, Field f, Cursor cursor) throws Exception {
        String typeName = f.getType().getSimpleName().toLowerCase();
        // firstToUpper gives the index of the column whose name equals the field name, ignoring
        // case, or -1 when the row has no such column. In that case the field keeps its current
        // value.
        int index = firstToUpper(cursor, f);
        if (index > -1) {
            // Only string, date, int or Integer, double or Double, long or Long, and byte[] fields
            // are filled; any other type is skipped. Because the name is lower-cased, boxed and
            // primitive forms share a branch.
            if ("string".equals(typeName))
                f.set(object, cursor.getString(index));
            else if ("date".equals(typeName))
                f.set(object, stringToDate(cursor.getString(index)));
            else if ("int".equals(typeName) || "integer".equals(typeName))
                f.set(object, cursor.getInt(index));
            else if ("double".equals(typeName))
                f.set(object, cursor.getDouble(index));
            else if ("long".equals(typeName))
                f.set(object, cursor.getLong(index));
            else if ("byte[]".equals(typeName))
                f.set(object, cursor.getBlob(index));
        }
    }

    private boolean isHaveSet(Method[] methods, Field f) {
        boolean result = false;
        for (Method m : methods) {
            String s = m.getName();
            if (s.startsWith("set")) {
                // The match ignores case and compares everything after "set", so field title
                // matches setTitle or settitle.
                if (s.substring(3, m.getName().length()).toLowerCase().equals(f.getName().toLowerCase())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private int firstToUpper(Cursor cursor, Field f) throws Exception {
        int result = -1;
        String getcolumnString = f.getName();
        for (String obj : cursor.getColumnNames()) {
            // Both names are upper-cased, so column NEWSID fills field newsId. If a result has two
            // columns with the same name, the first one wins.
            if (obj.toUpperCase().equals(getcolumnString.toUpperCase())) {
                getcolumnString = obj;
                result = cursor.getColumnIndexOrThrow(getcolumnString);
                break;
            }
        }
        return result;
    }

    private List<Map<String, String>> cursorToMaplist(Cursor cursor) throws Exception {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try {
            while (cursor.moveToNext()) {
                Map<String, String> map = new HashMap<String, String>();
                for (String columnName : cursor.getColumnNames())
                    map.put(columnName.toLowerCase(), cursor.getString(cursor.getColumnIndex(columnName)));
                list.add(map);
            }
            return list;
        } finally {
            if (null != cursor)
                cursor.close();
        }
    }

    private Map<String, String> cursorToMap(Cursor cursor) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        try {
            int count = 1;
            while (cursor.moveToNext()) {
                // A second row throws, one row fills the map, and no rows leave it empty.
                if (count == 2) {
                    cursor.close();
                    throw new Exception("查询到的结果不唯一");
                }
                for (String columnName : cursor.getColumnNames())
                    map.put(columnName.toLowerCase(), cursor.getString(cursor.getColumnIndex(columnName)));
                count++;
            }
            return map;
        } finally {
            if (null != cursor)
                cursor.close();
        }
    }

    private Date stringToDate(String date_str) throws Exception {
        Date date;
        if (null == date_str)
            return null;
        try {
            date_str.replace("/", "\\");
            // Parsing falls through four attempts in order: the shared DataFormat, then the
            // default-locale DateFormat date instance, then the Date(String) constructor, and last
            // DataFormat again on a normalised copy.
            date = dataFormat.getStringToDate(date_str);
        } catch (Exception e) {
            try {
                DateFormat df = DateFormat.getDateInstance();
                date = df.parse(date_str);
            } catch (Exception e1) {
                try {
                    // Date(String) throws IllegalArgumentException on text it cannot read, which
                    // leads on to the final attempt.
                    date = new Date(date_str);
                } catch (Exception e2) {
                    // In that copy digits, spaces and colons are kept and every other character
                    // becomes '-', so yyyy/MM/dd HH:mm turns into yyyy-MM-dd HH:mm. A null input
                    // (a NULL column) never gets here: it gives a null date above.
                    String date_time = "";
                    for (int i = 0; i < date_str.length(); i++) {
                        char c = date_str.charAt(i);
                        if (c >= 48 && c <= 57) {
                            date_time += c;
                        } else if (c == 32) {
                            date_time += " ";
                        } else if (c == 58) {
                            date_time += c;
                        } else {
                            date_time += "-";
                        }
                    }
                    // An exception from this last attempt is not caught here. It goes up through
                    // dateBaseToEntity to the calling query.
                    date = dataFormat.getStringToDate(date_time);
                }
            }
        }
        return date;
    }

    private String getTableName(Class<?> clazz) {
        // Table names are the class's simple name, so two entity classes with the same simple name
        // in different packages share one table.
        return clazz.getSimpleName();
    }

    private String getTableName(Object object) {
        // Uses the runtime class, so a subclass instance maps to the subclass's table, not its
        // parent's.
        return object.getClass().getSimpleName();
    }

    private SQLiteDatabase openDatabase() throws Exception {
        String dbfile = databasePath();
        // The file name is fixed to androidnews.db inside the directory from databasePath.
        dbfile = new StringBuilder(dbfile).append("/").append("androidnews.db").toString();
        // The existence check comes first, so openOrCreateDatabase only ever opens an existing
        // file here and never creates an empty database.
        if (!(new File(dbfile)).exists()) {
            throw new Exception("数据文件不存在，可能是连接电脑时同步失败！");
        }
        // Each call returns a new connection, which the caller must pass to closeDatabase or keep
        // as dbcon until closeDatabaseAffairs.
        return SQLiteDatabase.openOrCreateDatabase(dbfile, null);
    }

    /**
     * This also drops the shared instance, so the next getInstants() builds a new manager, unless
     * startAffairs has a dbcon open: then the instance stays until closeDatabaseAffairs.
     */
    private void closeDatabase(SQLiteDatabase db) {
        if (null != db)
            db.close();
        if (null != dataBaseManager && null == dataBaseManager.dbcon)
            dataBaseManager = null;
    }
}
