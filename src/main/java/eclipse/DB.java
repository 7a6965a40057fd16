/*
 * Wraps one shared Android SQLite connection in static helpers that run statements, read results
 * as strings, write rows from maps or JSON, and move table contents to and from SQL and CSV text.
 * init opens the database through DBHelper and then calls parseSchema, which fills caches of
 * lowercase column names and declared types for each table. getContentValues uses that cache to
 * drop keys that are not columns before rows are inserted, replaced, updated or deleted. Read
 * paths turn cell values into strings through getCursorValue, and most methods print exceptions
 * instead of throwing. Methods that touch the database use the static db field, so init must run
 * before them.
 */
package eclipse;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Base64;

import eclipse.util.DBHelper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class DB {
  /**
   * The one connection that every query and write method uses; it is null before init and after
   * close.
   */
  private static SQLiteDatabase db;
  private static DBHelper helper;
  /**
   * Context from the last init call, kept so the no-argument init can reopen the same database.
   */
  private static Context _context;

  /**
   * Separator that exportCSV writes and importCSV splits on; it may be longer than one character.
   */
  public static String CSV_SEP = ",";
  /**
   * When set, importCSV drops header columns, and the matching values, that the schema cache does
   * not list for the target table.
   */
  public static boolean CSV_IGNORE_UNKNOWN;
  /**
   * When set, newlines in values are written as <br> on export and turned back into newlines on
   * import, so each record stays on one CSV line.
   */
  public static boolean CSV_NL2BR;

  /**
   * Turns on logging of SQL text and results through Util.log in most methods.
   */
  public static boolean DEBUG;

  /**
   * Any earlier connection and helper are closed first, so calling init twice does not leave a
   * second connection open. parseSchema has to run after db is assigned, because it queries the
   * new database to fill the column caches.
   */
  public static void init(Context context) {
    _context = context;
    if (db != null)
      db.close();
    if (helper != null)
      helper.close();
    helper = new DBHelper(context);
    db = helper.getWritableDatabase();
    parseSchema();
  }

  /**
   * Same steps as init(Context), but DBHelper is also given dbFile.
   */
  public static void init(Context context, String dbFile) {
    _context = context;
    if (db != null)
      db.close();
    if (helper != null)
      helper.close();
    helper = new DBHelper(context, dbFile);
    db = helper.getWritableDatabase();
    parseSchema();
  }

  /**
   * Reopens with the context from the last init; if init was never called, it does nothing and db
   * stays null.
   */
  public static void init() {
    if (_context != null)
      init(_context);
  }

  /**
   * Fields are nulled after closing, so a later init does not close them a second time.
   */
  public static void close() {
    if (db != null) {
      db.close();
      db = null;
    }
    if (helper != null) {
      helper.close();
      helper = null;
    }
  }

  /**
   * params are bound to the ? placeholders by execSQL. Any SQL error is printed and turns into
   * false, so callers must check the result to notice failures.
   */
  public static boolean exec(String sql, Object[] params) {
    try {
      if (DEBUG)
        Util.log(sql);
      db.execSQL(sql, params);
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
    return true;
  }

  public static boolean exec(String sql) {
    return exec(sql, new Object[] {});
  }

  /**
   * Runs every statement in one transaction: entries are trimmed and blank ones skipped. On the
   * first failing statement it returns false before setTransactionSuccessful, and the finally
   * block then ends the transaction without committing, so the whole batch is rolled back.
   */
  public static boolean exec(ArrayList SQLs) {
    try {
      try {
        db.beginTransaction();
        for (int i = 0; i < SQLs.size(); i++) {
          String sql = ((String) SQLs.get(i)).trim();
          if (sql.isEmpty())
            continue;
          if (DEBUG)
            Util.log(sql);
          if (!exec(sql))
            return false;
        }
        db.setTransactionSuccessful();
      } catch (Exception ex) {
        ex.printStackTrace();
        return false;
      }
    } finally {
      db.endTransaction();
    }
    return true;
  }

  /**
   * Turns one cell into text by its SQLite storage type: integers through getLong, reals through
   * getDouble, blobs as Base64 with no line breaks. NULL cells fall to the default branch and read
   * through getString, so the result can be null.
   */
  public static String getCursorValue(Cursor c, int i) {
    String result = "";
    switch (c.getType(i)) {
    case Cursor.FIELD_TYPE_INTEGER:
      result = String.valueOf(c.getLong(i));
      break;
    case Cursor.FIELD_TYPE_FLOAT:
      result = String.valueOf(c.getDouble(i));
      break;
    case Cursor.FIELD_TYPE_BLOB:
      result = Base64.encodeToString(c.getBlob(i), Base64.NO_WRAP);
      break;
    case Cursor.FIELD_TYPE_STRING:
    default:
      result = c.getString(i);
      break;
    }
    return result;
  }

  // Doubles single quotes so a value can sit inside a '...' SQL literal
  private static String escape(String value) {
    // Example: O'Neil becomes O''Neil; null stays null.
    return value == null ? null : value.replace("'", "''");
  }

  // Wraps a column name in double quotes so it is read as a single identifier
  private static String quoteIdentifier(String name) {
    // Example: the input  [Na"me]  is trimmed, its brackets are removed, and the inner quote is
    // doubled, which gives "Na""me".
    String n = name.trim().replace("[", "").replace("]", "");
    return "\"" + n.replace("\"", "\"\"") + "\"";
  }

  /**
   * Each row becomes a Hashtable from column name to string value. If two result columns share a
   * name, the later value replaces the earlier one. With no rows the list is empty. On an error,
   * the rows already added are still returned.
   */
  public static ArrayList query(String sql) {
    ArrayList result = new ArrayList();
    Cursor cursor = null;
    try {
      if (DEBUG)
        Util.log(sql);
      cursor = db.rawQuery(sql, null);
      // Checking the count first keeps the do-while from reading a row when the cursor is empty.
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        do {
          Hashtable row = new Hashtable();
          int N = cursor.getColumnCount();
          for (int i = 0; i < N; i++) {
            String key = cursor.getColumnName(i);
            String value = getCursorValue(cursor, i);
            // Hashtable rejects null values, so NULL cells are stored as empty strings.
            if (value == null)
              value = "";
            row.put(key, value);
          }
          result.add(row);
        } while (cursor.moveToNext());
        cursor.close();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return result;
  }

  public static ArrayList getAll(String sql) {
    return query(sql);
  }

  /**
   * Collects only the first column of each row, in the order the rows come back.
   */
  public static ArrayList getCol(String sql) {
    ArrayList result = new ArrayList();
    Cursor cursor = null;
    try {
      if (DEBUG)
        Util.log(sql);
      cursor = db.rawQuery(sql, null);
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        do {
          String value = getCursorValue(cursor, 0);
          result.add(value);
        } while (cursor.moveToNext());
        cursor.close();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return result;
  }

  /**
   * Column 0 of each row becomes a key and column 1 its value; when keys repeat, the later row
   * wins.
   */
  public static Hashtable getMap(String sql) {
    Hashtable result = new Hashtable();
    Cursor cursor = null;
    try {
      if (DEBUG)
        Util.log(sql);
      cursor = db.rawQuery(sql, null);
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        do {
          String idx = cursor.getString(0);
          String value = getCursorValue(cursor, 1);
          result.put(idx, value);
        } while (cursor.moveToNext());
        cursor.close();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return result;
  }

  /**
   * Returns the first column of the first row, or an empty string when there are no rows or the
   * query fails.
   */
  public static String getOne(String sql) {
    String result = "";
    Cursor cursor = null;
    try {
      if (DEBUG)
        Util.log(sql);
      cursor = db.rawQuery(sql, null);
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        result = getCursorValue(cursor, 0);
        cursor.close();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return result;
  }

  public static long getRecordCount(String table) {
    // The count comes back as text from getOne and is converted by Util.parseInt, with 0 passed as
    // the second argument. The table name is put in brackets, so names that contain spaces still
    // work.
    return Util.parseInt(getOne(String.format("SELECT COUNT(*) FROM [%s]", table)), 0);
  }

  public static long getRecordCount(String table, String where) {
    // where is placed into the SQL as given, so it must already be a valid SQLite expression.
    return Util.parseInt(getOne(String.format("SELECT COUNT(*) FROM [%s] WHERE %s", table, where)), 0);
  }

  /**
   * Returns the first row of the result, or null when there is none.
   */
  public static Hashtable getRecord(String sql) {
    ArrayList result = getAll(sql);
    if (result.size() > 0)
      return (Hashtable) result.get(0);
    else
      return null;
  }

  /**
   * Builds one key='value' test per entry and joins them with op. For example, {name=O'Neil,
   * age=3} with AND gives name='O''Neil' AND age='3'. The order of the tests follows Hashtable
   * enumeration, not insertion order, and every value must be a String.
   */
  public static String getRecordCond(Hashtable rec, String op) {
    ArrayList conds = new ArrayList();
    Enumeration ie = rec.keys();
    while (ie.hasMoreElements()) {
      String key = (String) ie.nextElement();
      String val = (String) rec.get(key);
      conds.add(String.format("%s='%s'", key, escape(val)));
    }
    return Util.join(conds, " " + op + " ");
  }

  public static Hashtable getRecord(String table, String where) {
    return getRecord(String.format("SELECT * FROM [%s] WHERE %s", table, where));
  }

  public static Hashtable getRecord(String table, String field, String key) {
    // field is put in brackets and key is escaped, so key can hold single quotes.
    return getRecord(String.format("SELECT * FROM [%s] WHERE [%s]='%s'", table, field, escape(key)));
  }

  public static Hashtable getRecord(String table, Hashtable rec) {
    // Matches a row whose columns equal every entry of rec.
    return getRecord(table, getRecordCond(rec, "AND"));
  }

  /**
   * Creates a sample COMPANY table. The result of exec is discarded, so a failure such as the
   * table already existing is only printed.
   */
  public static void test() {
    String sql = "CREATE TABLE COMPANY(" + "ID INTEGER PRIMARY KEY, " + "NAME TEXT NOT NULL, " + "AGE INT NOT NULL,"
        + "ADDRESS CHAR(50)," + "SALARY REAL" + ");";
    DB.exec(sql);
  }

  /**
   * Maps each lowercase table name to the list of its lowercase column names, as filled by
   * parseSchema.
   */
  private static Hashtable _fields = new Hashtable();
  /**
   * Maps each lowercase table name to a Hashtable from lowercase column name to declared type
   * text.
   */
  private static Hashtable _types = new Hashtable();

  public static ArrayList getAllTable() {
    // sqlite_master also lists SQLite's internal tables, such as sqlite_sequence, so those names
    // appear here too. Names are lowercased so they match the lowercased lookups on the caches.
    ArrayList result = DB.getCol("SELECT name FROM sqlite_master WHERE type='table'");
    for (int i = 0; i < result.size(); i++) {
      result.set(i, result.get(i).toString().toLowerCase());
    }
    return result;
  }

  /**
   * Returns the cached list for the table, or a new empty list when the table is unknown. The
   * cached list itself is returned, not a copy.
   */
  public static ArrayList getAllField(String table) {
    ArrayList result = (ArrayList) _fields.get(table.toLowerCase());
    if (result == null)
      result = new ArrayList();
    return result;
  }

  public static ArrayList getTableFields(String table) {
    ArrayList result = (ArrayList) _fields.get(table.toLowerCase());
    if (result == null)
      result = new ArrayList();
    return result;
  }

  /**
   * Returns an empty string for an unknown table. For a known table whose field is not listed,
   * Hashtable.get gives null.
   */
  public static String getTableFieldType(String table, String field) {
    Hashtable t = (Hashtable) _types.get(table.toLowerCase());
    if (t != null)
      return (String) t.get(field.toLowerCase());
    return "";
  }

  public static boolean containsField(String table, String field) {
    // Cached names are lowercase, so a field given as ID does not match id.
    return getAllField(table).contains(field);
  }

  public static boolean hasField(String table, String field) {
    return containsField(table, field);
  }

  public static void parseSchema() {
    _fields = new Hashtable();
    ArrayList tables = getAllTable();
    for (int i = 0; i < tables.size(); i++) {
      String table = tables.get(i).toString();
      String sql = "PRAGMA table_info([" + table + "]);";
      ArrayList fields = new ArrayList();
      ArrayList rows = DB.getAll(sql);
      Hashtable types = new Hashtable();
      for (int j = 0; j < rows.size(); j++) {
        Hashtable row = (Hashtable) rows.get(j);
        String k = row.get("name").toString().toLowerCase();
        String t = row.get("type").toString();
        fields.add(k);
        types.put(k, t);
      }
      // Prints each table and its columns to standard output on every schema parse, whether or not
      // DEBUG is set.
      System.out.println(table + ":" + fields.toString());
      _fields.put(table, fields);
      _types.put(table, types);
    }
  }

  public static void deleteTable(String table) {
    // Removes every row but keeps the table; the name is not bracketed, so it must be a plain
    // identifier.
    DB.exec("DELETE FROM " + table);
  }

  public static void truncateTable(String table) {
    DB.exec("DELETE FROM " + table);
    // Removing the sqlite_sequence row restarts AUTOINCREMENT numbering. If the database has no
    // sqlite_sequence table, this exec fails, and its false result is ignored.
    DB.exec("DELETE FROM SQLITE_SEQUENCE WHERE name='" + escape(table) + "'");
  }

  public static void dropTable(String table) {
    DB.exec("DROP TABLE " + table);
  }

  /**
   * Copies rec into ContentValues with bracketed lowercase column names. It skips keys that
   * Util.isNumeric accepts, skips id when ignore_id is set, and skips keys the cache does not list
   * for the table. The cache lookup uses table exactly as given, not lowercased, so a name with a
   * different case finds no list and no key is filtered.
   */
  public static ContentValues getContentValues(Hashtable rec, String table, boolean ignore_id) {
    ContentValues cv = new ContentValues();
    ArrayList fields = (ArrayList) _fields.get(table);
    Enumeration ie = rec.keys();
    while (ie.hasMoreElements()) {
      String key = (String) ie.nextElement();
      Object v = rec.get(key);
      // Example: the key [Name] gives k = name, which is matched against the cache and stored as
      // [name].
      String k = key.toLowerCase().replace("[", "").replace("]", "");
      if (Util.isNumeric(key) || (ignore_id && key.equals("id"))) {
        continue;
      }
      // A key is kept if either its raw form or its lowercased, unbracketed form appears in the
      // cached column list.
      if (fields != null && (fields.indexOf(key) == -1) && (fields.indexOf(k) == -1)) {
        continue;
      }
      if (v == null)
        cv.put("[" + k + "]", "");
      else
        cv.put("[" + k + "]", v.toString());

    }
    return cv;
  }

  public static Hashtable selectRecord(String table, String key, String val) {
    // Unlike getRecord, the table and key are placed without brackets, so they must be plain
    // identifiers; only val is escaped.
    String sql = String.format("SELECT * FROM %1$s WHERE %2$s = '%3$s'", table, key, escape(val));
    ArrayList v = DB.getAll(sql);
    if (v.size() > 0)
      return (Hashtable) v.get(0);
    else
      return null;
  }

  public static long insertRecord(String table, ContentValues cv) {
    long ret = -1;
    try {
      if (DEBUG)
        Util.log("insertRecord:" + table + " values:" + cv.toString());
      // SQLiteDatabase.insert returns the new rowid, or -1 on error. Thrown exceptions are also
      // turned into -1 by the catch below.
      ret = db.insert("[" + table + "]", null, cv);
      if (DEBUG)
        Util.log("ret:" + String.valueOf(ret));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return ret;
  }

  public static long insertRecord(String table, Hashtable rec, boolean ignore_id) {
    ContentValues cv = getContentValues(rec, table, ignore_id);
    return insertRecord(table, cv);
  }

  public static long insertRecord(String table, Hashtable rec) {
    ContentValues cv = getContentValues(rec, table, false);
    return insertRecord(table, cv);
  }

  public static long insertRecord(String table, JSONObject json) {
    Hashtable rec = Util.toHashtable(json);
    return insertRecord(table, rec);
  }

  /**
   * Inserts each object one by one, outside any transaction, and carries on after failures. It
   * returns false if any object fails, false for a null array, and true for an empty one. Rows
   * already inserted stay.
   */
  public static boolean insertRecord(String table, JSONArray json) {
    if (json == null)
      return false;
    boolean ret = true;
    for (int i = 0; i < json.length(); i++) {
      try {
        if (insertRecord(table, json.getJSONObject(i)) == -1)
          ret = false;
      } catch (Exception ex) {
        ret = false;
      }
    }
    return ret;
  }

  public static long replaceRecord(String table, ContentValues cv) {
    long ret = -1;
    try {
      if (DEBUG)
        Util.log("replaceRecord:" + table + " values:" + cv.toString());
      // replace works like INSERT OR REPLACE: a row that clashes on a unique or primary key is
      // deleted and the new row inserted, and the call returns the new rowid or -1.
      ret = db.replace("[" + table + "]", null, cv);
      if (DEBUG)
        Util.log("ret:" + String.valueOf(ret));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return ret;
  }

  public static long replaceRecord(String table, Hashtable rec, boolean ignore_id) {
    ContentValues cv = getContentValues(rec, table, ignore_id);
    return replaceRecord(table, cv);
  }

  public static long replaceRecord(String table, Hashtable rec) {
    ContentValues cv = getContentValues(rec, table, false);
    return replaceRecord(table, cv);
  }

  public static long replaceRecord(String table, JSONObject json) {
    Hashtable rec = Util.toHashtable(json);
    return replaceRecord(table, rec);
  }

  /**
   * Same per-object behaviour as the JSONArray insertRecord, but through replaceRecord.
   */
  public static boolean replaceRecord(String table, JSONArray json) {
    if (json == null)
      return false;
    boolean ret = true;
    for (int i = 0; i < json.length(); i++) {
      try {
        if (replaceRecord(table, json.getJSONObject(i)) == -1)
          ret = false;
      } catch (Exception ex) {
        ret = false;
      }
    }
    return ret;
  }

  /**
   * key must be the lowercase, unbracketed column name, because its value is looked up in the
   * ContentValues as [key]. If the key is absent or filtered out by the schema, the method logs
   * and returns 0 without touching the table. The key column itself stays in cv, so it is written
   * back with the same value. Errors from db.update are not caught here.
   */
  public static long updateRecord(String table, Hashtable rec, String key, boolean insert_if_missing) {
    ContentValues cv = getContentValues(rec, table, false);
    String val = (String) cv.get("[" + key + "]");
    if (val == null) {
      Util.log("updateRecord:" + table + " " + key + " == null");
      return 0;
    }
    String[] args = new String[] { val };
    if (DEBUG)
      Util.log("updateRecord:" + table + " values:" + cv.toString());
    // The key value is bound to the ? placeholder, so it needs no escaping.
    long ret = db.update("[" + table + "]", cv, key + "=?", args);
    if (DEBUG)
      Util.log("ret:" + String.valueOf(ret));
    // When no row matched and insert_if_missing is set, the original rec is inserted instead. The
    // method then returns insertRecord's rowid, or -1, rather than a count of updated rows.
    if ((ret == 0) && insert_if_missing) {
      ret = insertRecord(table, rec);
      if (DEBUG)
        Util.log("auto insert ret:" + String.valueOf(ret));
    }
    return ret;
  }

  public static long updateRecord(String table, Hashtable rec, boolean insert_if_missing) {
    return updateRecord(table, rec, "id", insert_if_missing);
  }

  public static long updateRecord(String table, JSONObject json, boolean insert_if_missing) {
    Hashtable rec = Util.toHashtable(json);
    return updateRecord(table, rec, insert_if_missing);
  }

  /**
   * Only exceptions, such as a bad JSON element or a database error, make the result false. A call
   * that updates no rows still counts as success.
   */
  public static boolean updateRecord(String table, JSONArray json, boolean insert_if_missing) {

    boolean ret = true;
    for (int i = 0; i < json.length(); i++) {
      try {
        updateRecord(table, json.getJSONObject(i), insert_if_missing);

      } catch (Exception ex) {
        ret = false;
      }
    }
    return ret;
  }

  public static long updateRecord(String table, Hashtable rec) {
    return updateRecord(table, rec, "id", false);
  }

  public static long updateRecord(String table, JSONObject json) {
    return updateRecord(table, json, false);
  }

  public static boolean updateRecord(String table, JSONArray json) {
    return updateRecord(table, json, false);
  }

  /**
   * Builds a two-entry record. If key is "id", val replaces id in both the lookup and the update.
   */
  public static long updateRecord(String table, String id, String key, String val) {
    Hashtable rec = new Hashtable();
    rec.put("id", id);
    rec.put(key, val);
    return updateRecord(table, rec);
  }

  /**
   * rec is changed in place: the caller's table gets the id entry.
   */
  public static long updateRecord(String table, Hashtable rec, String id) {
    rec.put("id", id);
    return updateRecord(table, rec);
  }

  public static long deleteRecord(String table, long id) {
    long ret = 0;
    String[] args = new String[] { String.valueOf(id) };
    if (DEBUG)
      Util.log("deleteRecord:" + table + " id:" + String.valueOf(id));
    // Unlike insertRecord and updateRecord, the table name is not bracketed here.
    ret = db.delete(table, "id=?", args);
    if (DEBUG)
      Util.log("ret:" + String.valueOf(ret));
    return ret;
  }

  /**
   * The id comes from the filtered ContentValues. If rec has no id, or the schema drops it, cv.get
   * returns null and toString throws a NullPointerException, which this method does not catch.
   */
  public static long deleteRecord(String table, Hashtable rec) {
    ContentValues cv = getContentValues(rec, table, false);
    long ret = 0;
    String[] args = new String[] { cv.get("[id]").toString() };
    if (DEBUG)
      Util.log("deleteRecord:" + table + " values:" + cv.toString());
    ret = db.delete(table, "id=?", args);
    if (DEBUG)
      Util.log("ret:" + String.valueOf(ret));
    return ret;
  }

  public static long deleteRecord(String table, JSONObject json) {
    Hashtable rec = Util.toHashtable(json);
    return deleteRecord(table, rec);
  }

  /**
   * Deletes objects in order and stops at the first exception, returning false. Rows deleted
   * before that stay deleted. An empty array returns true.
   */
  public static boolean deleteRecord(String table, JSONArray json) {
    if (json.length() > 0) {
      try {
        for (int i = 0; i < json.length(); i++)
          deleteRecord(table, json.getJSONObject(i));
      } catch (Exception ex) {
        return false;
      }
    }
    return true;
  }

  public static boolean checkExists(String table, String field, String key) {
    // The query selects the matched field itself, so a match counts as existing only when that
    // value is non-empty. For example, key "" matches rows with an empty field but still reports
    // false.
    String sql = String.format("SELECT  %1$s FROM  [%2$s] WHERE %3$s='%4$s'", field, table, field, escape(key));
    boolean exists = false;
    // This SQL is logged every time, not only when DEBUG is set.
    Util.log(sql);
    String v = DB.getOne(sql);
    if ((v != null) && (!v.equals(""))) {
      exists = true;
    }
    return exists;
  }

  public static boolean checkExists(String table, Hashtable rec) {
    // Resolves to the two-String overload, using an AND of every entry in rec as the condition.
    return checkExists(table, getRecordCond(rec, "AND"));
  }

  public static boolean checkExists(String table, String cond) {
    // The table needs an id column. A matching row whose id is NULL or empty is reported as
    // missing.
    String sql = String.format("SELECT id FROM  [%s] WHERE %s", table, cond);
    boolean exists = false;
    Util.log(sql);
    String v = DB.getOne(sql);
    if ((v != null) && (!v.equals(""))) {
      exists = true;
    }
    return exists;
  }

  public static boolean checkRecord(String table, Hashtable rec, String key) {
    // The value under key must be a String, or the cast fails.
    return checkExists(table, key, (String) rec.get(key));
  }

  public static boolean checkRecord(String table, JSONObject rec, String key) {
    return checkRecord(table, Util.toHashtable(rec), key);
  }

  public static String getLastInsertId(String tablename) {
    // sqlite_sequence holds a row only for AUTOINCREMENT tables, and seq is the largest rowid that
    // table has ever issued. Without such a row, the result is an empty string.
    return getOne("SELECT seq FROM SQLITE_SEQUENCE WHERE name='" + escape(tablename) + "'");
  }

  public static String dump(String tablename) {
    // The cursor is closed in finally even if formatting throws.
    Cursor c = db.query(tablename, null, null, null, null, null, null);
    try {
      return DatabaseUtils.dumpCursorToString(c);
    } finally {
      c.close();
    }
  }

  /**
   * Returns one INSERT statement per row, with every value written as a quoted, escaped string;
   * NULL becomes ''. Columns named in excludes are skipped. The column list is built from the
   * first row only and reused for every later statement.
   */
  public static ArrayList exportSQL(String table, ArrayList excludes) {
    ArrayList result = new ArrayList();
    ArrayList fields = new ArrayList();
    String sql = String.format("SELECT * FROM [%s]", table);
    Cursor cursor = null;
    try {
      cursor = db.rawQuery(sql, null);
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        boolean first = true;
        do {
          ArrayList values = new ArrayList();
          int N = cursor.getColumnCount();
          for (int i = 0; i < N; i++) {
            String key = cursor.getColumnName(i);
            String val = cursor.getString(i);
            if (excludes.indexOf(key) != -1)
              continue;
            if (val == null)
              val = "";
            if (first) {
              fields.add("[" + key + "]");
            }
            // Example: the value O'Neil is written as 'O''Neil'.
            values.add("'" + escape(val) + "'");
          }
          sql = String.format("INSERT INTO [%s](%s) VALUES(%s)", table, Util.join(fields), Util.join(values));
          result.add(sql);
          first = false;
        } while (cursor.moveToNext());

        cursor.close();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return result;
  }

  /**
   * Returns one CSV line per row, preceded by a header line when header is true; an empty table
   * gives an empty list with no header. header is a local copy, so clearing it after the first row
   * does not affect the caller. Values are read as strings, and NULL becomes empty.
   */
  public static ArrayList exportCSV(String table, ArrayList excludes, boolean header) {

    ArrayList result = new ArrayList();
    ArrayList fields = new ArrayList();
    String sep = CSV_SEP;
    String sql = String.format("SELECT * FROM [%s]", table);
    Cursor cursor = null;
    try {
      cursor = db.rawQuery(sql, null);
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();

        do {
          ArrayList values = new ArrayList();
          int N = cursor.getColumnCount();
          for (int i = 0; i < N; i++) {
            String key = cursor.getColumnName(i);
            String val = cursor.getString(i);
            if (excludes.indexOf(key) != -1)
              continue;
            if (val == null)
              val = "";
            if (CSV_NL2BR)
              val = val.replace("\n", "<br>");
            // A value is quoted when it contains the separator or starts with a double quote, and
            // any inner quotes are doubled. For example, with sep "," the value a,"b becomes
            // "a,""b". The value 5"x is left unquoted, and splitCSV reads it back as it stands.
            if (val.contains(sep) || val.startsWith("\""))
              val = "\"" + val.replace("\"", "\"\"") + "\"";
            if (header) {
              fields.add(key);
            }
            values.add(val);
          }
          if (header) {
            result.add(Util.join(fields, sep));
            header = false;
          }
          result.add(Util.join(values, sep));
        } while (cursor.moveToNext());

        cursor.close();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return result;
  }

  /**
   * Reads the first line as column names and inserts each later line through one compiled
   * statement inside one transaction. It returns false when the header is blank or setup fails. An
   * empty list fails at csv.get(0) and also returns false.
   */
  public static boolean importCSV(String table, ArrayList csv) {
    String sep = CSV_SEP;
    boolean pipe_bar = sep.equals("|");
    try {
      // Only the header split through Util.toArrayList gets the escaped \\| form. Rows go through
      // splitCSV with the plain CSV_SEP, which it searches for as literal text.
      if (pipe_bar)
        sep = "\\|";
      String head = ((String) csv.get(0)).trim();
      if (head.isEmpty())
        return false;
      ArrayList fields = Util.toArrayList(head, sep);
      // ignored is indexed by the original header position, so the value removal further down can
      // line up with it.
      boolean ignored[] = new boolean[fields.size()];

      if (CSV_IGNORE_UNKNOWN) {
        ArrayList table_fields = getAllField(table);
        // Walking backwards lets fields.remove(i) run without shifting the positions still to be
        // checked, so ignored[i] keeps matching the original column order. Header names are
        // lowercased to match the lowercase cache.
        for (int i = fields.size() - 1; i >= 0; i--) {
          if (!table_fields.contains(((String) fields.get(i)).toLowerCase())) {
            fields.remove(i);
            ignored[i] = true;
          } else {
            ignored[i] = false;
          }
        }
      }

      ArrayList token_fields = new ArrayList();
      ArrayList quoted_fields = new ArrayList();
      for (String key : (ArrayList<String>) fields) {
        token_fields.add("?");
        quoted_fields.add(quoteIdentifier(key));
      }
      // Example: the header id,name gives INSERT INTO [t]("id","name") followed by the joined ?
      // placeholders.
      String sql = String.format("INSERT INTO [%s](%s) VALUES(%s)", table, Util.join(quoted_fields), Util.join(token_fields));

      // The statement is compiled once and reused for every row; running all rows in one
      // transaction avoids a separate commit for each insert.
      SQLiteStatement st = db.compileStatement(sql);
      db.beginTransaction();
      try {
        for (int j = 1; j < csv.size(); j++) {
          // Rows are trimmed and blank rows are skipped. With CSV_NL2BR, <br> is turned back into
          // a newline across the whole row before it is split.
          String row = ((String) csv.get(j)).trim();
          if (row.isEmpty())
            continue;
          if (CSV_NL2BR)
            row = row.replace("<br>", "\n");
          ArrayList values = splitCSV(row, CSV_SEP);

          if (CSV_IGNORE_UNKNOWN) {
            // Walks backwards so earlier positions still match ignored. Values beyond the header
            // length are left in place here.
            for (int i = values.size() - 1; i >= 0; i--) {
              if (i < ignored.length && ignored[i]) {
                values.remove(i);
              }
            }
          }

          // After clearBindings, any placeholder a short row does not fill is inserted as NULL.
          st.clearBindings();

          // Ignored columns were already removed, so the remaining values line up with the kept fields
          for (int i = 0; i < values.size(); i++) {
            // Values beyond the kept fields are not bound.
            if (i < fields.size())
              st.bindString(i + 1, (String) values.get(i));
          }
          try {
            // A failing row is printed and skipped. The loop goes on, and the transaction still
            // commits the other rows.
            st.execute();
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
        // The statement is closed only after the transaction has ended.
        st.close();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
    return true;
  }

  // Splits a CSV row at sep; a value that starts with a double quote runs to its closing quote,
  // and a doubled quote inside it stands for one quote (as exportCSV writes them)
  private static ArrayList splitCSV(String row, String sep) {
    ArrayList values = new ArrayList();
    int i = 0;
    // i becomes -1 once no separator follows, which ends the loop after the last value is added.
    while (i >= 0) {
      int end;
      if (row.startsWith("\"", i)) {
        StringBuilder value = new StringBuilder();
        for (end = i + 1; end < row.length(); end++) {
          // At a quote, end moves to the next character. If that character is not a quote, this
          // was the closing quote, and end now points just past it. If it is a quote, the pair
          // stands for one quote, which is appended. Example with sep ",": "a,""b",c gives a,"b
          // and then c.
          if (row.charAt(end) == '"' && !row.startsWith("\"", ++end))
            break;
          value.append(row.charAt(end));
        }
        values.add(value.toString());
        // Any text between the closing quote and the next separator is dropped. An unclosed quote
        // takes the rest of the row as its value.
        end = row.indexOf(sep, end);
      } else {
        end = row.indexOf(sep, i);
        // A trailing separator gives a final empty value: a, splits into a and an empty string.
        values.add(end < 0 ? row.substring(i) : row.substring(i, end));
      }
      i = end < 0 ? end : end + sep.length();
    }
    return values;
  }
}
