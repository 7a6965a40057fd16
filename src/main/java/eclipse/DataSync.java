/*
 * Keeps a local database in step with a server over HTTP, table by table. Tables are registered
 * with SQL where-rules for fetching, sending and deleting, and each gets a row in the sync table
 * that holds its last_sync time and its min_id counter. syncTableData runs the steps on a
 * background thread in an order set by the action, and only stamps every table's last_sync once
 * all steps succeed. Local inserts get negative ids from min_id, and the server's old_id/new_id
 * replies rewrite them afterwards. ExcludeId carries ids just fetched into the put step and is
 * cleared after each run.
 */
package eclipse;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;

public class DataSync {

	public static String VERSION = "20181114";
	/**
	 * When true, syncTableData calls syncTableSchema before any data step.
	 */
	public static boolean SYNC_SCHEMA = false;
	/**
	 * When true, delTableData sends each table's deleted ids as one joined string instead of
	 * id/deleted_at rows.
	 */
	public static boolean SIMPLE_DELETE = false;
	/**
	 * When true, fetched rows whose updated_at is later than LAST_SYNC are stored with LAST_SYNC
	 * instead.
	 */
	public static boolean OVERWRITE_UPDATED_AT = true;

	/**
	 * Read by deleteRecord, delTableData and deleteTableId; with any other value deleteRecord
	 * returns 0 and leaves the row alone.
	 */
	public static int SYNC_DELETE_TYPE = 2; // 0:DELETE-1:UPDATE-2:sync_delete
	public static String TEXT_SYNC = "正在連線同步資料中，請稍後";
	public static String TEXT_UPLOAD = "正在上傳檔案(%d/%d)，請稍後";

	/**
	 * Raw body of the last get, put or delete response; the three lists below hold the parsed
	 * results of each.
	 */
	public static String Result = null;
	public static ArrayList ResultGet = null;
	public static ArrayList ResultPut = null;
	public static ArrayList ResultDel = null;

	public static boolean SSL = false;
	public static String SERVER = "";

	public static String LOGIN_URI = "";
	/**
	 * Appended by getURL after the path, so it must already be in URL form.
	 */
	public static String EXTRA_PARAMS = "";
	public static String SYNC_GET_URI = "";
	public static String SYNC_PUT_URI = "";
	public static String SYNC_DELETE_URI = "";
	public static String SYNC_SCHEMA_URI = "";
	public static String SYNC_UPLOAD_URI = "";

	/**
	 * Each map goes from table name to an SQL where-fragment that is pasted into queries as is; an
	 * empty rule is stored as 1=1.
	 */
	public static Hashtable GetRule = new Hashtable();
	public static Hashtable PutRule = new Hashtable();
	public static Hashtable DelRule = new Hashtable();
	/**
	 * Maps a table to the column that holds a file path, read by uploadTableFile.
	 */
	public static Hashtable UploadField = new Hashtable();

	/**
	 * Maps a master table to a string of child table names that Util.toArrayList splits; children
	 * point to the master through a column named master + "_id".
	 */
	public static Hashtable ChildTables = new Hashtable();
	/**
	 * Tables here are always fetched from INIT_DATETIME, and tables in AlwaysPut send every row
	 * matching their rule.
	 */
	public static ArrayList AlwaysGet = new ArrayList();
	public static ArrayList AlwaysPut = new ArrayList();
	/**
	 * Maps a table to the ids received in the current run's get step, so putTableData does not
	 * send them back.
	 */
	public static Hashtable ExcludeId = new Hashtable();

	/**
	 * Time captured at the start of a sync run; used to clamp fetched updated_at values and to
	 * stamp last_sync at the end.
	 */
	public static String LAST_SYNC = "";
	public static String INIT_DATETIME = "1970-01-01 00:00:00";

	/**
	 * 1.建立 資料同步相關 Table
	 * 2.設定預設 SERVER 和 URI, server是網址 project是後台Folder
	 * @param server
	 * @param project
	 */
	public static void init(String server, String project) {
		// Each table is created only when missing, and parseSchema runs again only if one was
		// created.
		ArrayList tables = DB.getAllTable();
		boolean hasTable = false;
		if (tables.contains("sync") == false) {
			String sql = "CREATE TABLE [sync]( [id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [table] TEXT DEFAULT NULL, [min_id] INTEGER DEFAULT 0, [last_sync] TEXT DEFAULT NULL);";
			DB.exec(sql);
			hasTable = true;
		}

		if (tables.contains("sync_delete") == false) {
			String sql = "CREATE TABLE [sync_delete]([id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,[table] TEXT DEFAULT NULL,[delete_id] INTEGER DEFAULT NULL,[deleted_at] TEXT DEFAULT NULL);";
			DB.exec(sql);
			hasTable = true;
		}
		if (hasTable) {
			DB.parseSchema();
		}

		SERVER = server;
		setURI(project);
	}

	public static void setURI(String project) {
		// With project "shop", LOGIN_URI becomes "/shop/public/public/login/" and the other URIs
		// follow the same pattern.
		LOGIN_URI = String.format("/%s/public/public/login/", project);
		SYNC_GET_URI = String.format("/%s/public/datasync/get/", project);
		SYNC_PUT_URI = String.format("/%s/public/datasync/put/", project);
		SYNC_DELETE_URI = String.format("/%s/public/datasync/delete/", project);
		SYNC_SCHEMA_URI = String.format("/%s/public/datasync/schema/", project);
		SYNC_UPLOAD_URI = String.format("/%s/public/datasync/upload/", project);
	}

	public static void setAuthorization(String type, String text) {
		// Only the type is logged, not the token text.
		Util.AUTHORIZATION = type + " " + text;
		Util.log("Authorization: " + type);
	}


	/**
	 * 設定 JWT 授權
	 * @param jwt
	 */
	public static void setAuthorizationJWT(String jwt) {

		setAuthorization("Bearer",jwt);
	}

	/**
	 * 登入並產生 JWT
	 * @param user
	 * @param password
	 * @return
	 */
	public static boolean login(String user, String password) {

		return login(user, password, "jwt");
	}

	/**
	 * 登入並產生 JWT
	 * @param user
	 * @param password
	 * @param format
	 * @return
	 */
	public static boolean login(String user, String password, String format) {
		String url = getURL(LOGIN_URI);
		Hashtable params = new Hashtable();
		params.put("user", user);
		// A 32-character password is taken as already hashed and sent unchanged; any other length
		// is hashed with Util.md5 first.
		if (password.length() == 32) { // MD5
			params.put("password", password);
		} else {
			params.put("password", Util.md5(password));
		}
		params.put("type", format);
		Util.log(url);
		String data = Util.getURL(url, params);
		// Any non-empty body counts as success; with format "jwt" the whole body becomes the
		// bearer token, and other formats just return true.
		if (data == null || data.isEmpty()) {
			return false;
		}
		if (format.equals("jwt")) {
			setAuthorizationJWT(data);
		}
		return true;
	}

	public static String getURL(String url) {
		String head = "http://";
		if (SSL) {
			head = "https://";
		}
		return head + SERVER + url + EXTRA_PARAMS;
	}

    /**
	 * 加入 table 同步記錄
	 * @param table
	 */
	public static void addSyncRecord(String table) {
		Hashtable params = new Hashtable();
		// The column name is bracketed since table is an SQL keyword; last_sync starts at
		// INIT_DATETIME so the first run covers all rows.
		params.put("[table]", table);
		params.put("last_sync", INIT_DATETIME);
		DB.insertRecord("sync", params);
	}

 /**
	 * SYNC_DELETE_TYPE=2 時使用，用來記錄哪些資料需要刪除
	 * @param table
	 * @param deleteId
	 */
	public static void addSyncDeleteRecord(String table, String deleteId) {
		// Keeps the id and deletion time after the row itself is gone, so delTableData can still
		// report the deletion.
		Hashtable params = new Hashtable();
		params.put("[table]", table);
		params.put("delete_id", deleteId);
		params.put("deleted_at", Util.getNow());
		DB.insertRecord("sync_delete", params);
	}

    /**
     * Calling this again for a table replaces its rule; the existence check keeps one sync row per
     * table even when get, put and delete rules are all added.
     */
    public static  void addGetRule(String table, String rule) {
		if (rule.isEmpty()) {
			rule = "1=1";
		}
		GetRule.put(table, rule);

		String where = String.format("[table]='%s'", table);
		if (DB.checkExists("sync", where) == false) {
			addSyncRecord(table);
		}
	}

	public static  void addPutRule(String table, String rule) {
		if (rule.isEmpty()) {
			rule = "1=1";
		}
		PutRule.put(table, rule);

		String where = String.format("[table]='%s'", table);
		if (DB.checkExists("sync", where) == false) {
			addSyncRecord(table);
		}
	}

	public static  void addDelRule(String table, String rule) {
		if (rule.isEmpty()) {
			rule = "1=1";
		}
		DelRule.put(table, rule);

		String where = String.format("[table]='%s'", table);
		if (DB.checkExists("sync", where) == false) {
			addSyncRecord(table);
		}
	}

	public static  void addRule(String table, String rule) {
		// Registers the same rule for all three steps; only the first of these calls creates the
		// sync row.
		addGetRule(table, rule);
		addPutRule(table, rule);
		addDelRule(table, rule);
	}

	public static  void addUploadField(String table, String field) {
		UploadField.put(table, field);
	}

	public static  void addChildTables(String master, String childs) {
		ChildTables.put(master, childs);
	}

	public static void updateLastSync(String table, String lastSync) {
		String sql = String.format("UPDATE sync SET last_sync='%s' WHERE [table]='%s'", lastSync, table);
		DB.exec(sql);
	}

	public static void updateLastSync(String table) {
		updateLastSync(table, Util.getNow());
	}

	public static void updateLastSync(ArrayList tables) {
		// One timestamp is taken for the whole list, so all listed tables get the same last_sync.
		String lastSync = Util.getNow();
		for (int i = 0; i < tables.size(); i++) {
			String table = (String)tables.get(i);
			updateLastSync(table, lastSync);
		}
	}

	public static void updateLastSyncAll(String lastSync) {
		// Updates every row of sync, including tables with no rule registered.
		String sql = String.format("UPDATE sync SET last_sync='%s' ", lastSync);
		DB.exec(sql);
	}

	public static void updateLastSyncAll() {
		updateLastSyncAll(Util.getNow());
	}

	public static String getLastSync(String table) {
		String sql = String.format("SELECT last_sync FROM sync WHERE [table]='%s'", table);
		// Returns null when the table has no sync row; callers then fall back to INIT_DATETIME.
		return DB.getOne(sql);
	}

	/**
	 * Sends one request listing each table's rule and last_sync, then inserts or overwrites local
	 * rows by id from the server's array of {table, rows}. Tables without updated_at are skipped,
	 * and no rules means true with no request.
	 */
	public static boolean getTableData(boolean updateLastSync) {
		if (GetRule.size() == 0) {
			return true;
		}
		// Only empty when called outside syncTableData, which sets it first.
		if (LAST_SYNC.isEmpty()) {
			LAST_SYNC = Util.getNow();
		}

		ArrayList rules = new ArrayList();
		ArrayList tables = new ArrayList();
		ArrayList<String> names = new ArrayList<String> (GetRule.keySet());
		for (int i = 0; i < names.size(); i++) {
			String table = names.get(i);
			String rule = (String)GetRule.get(table);

			if (DB.containsField(table, "updated_at") == false) {
				Util.log(String.format("TABLE: %s NO 'updated_at' COLUMN", table));
				continue;
			}

			tables.add(table);

			String lastSync = getLastSync(table);
			if (lastSync == null) {
				lastSync = INIT_DATETIME;
			}

			if (AlwaysGet.contains(table)) { // 每次反正都抓全部
				lastSync = INIT_DATETIME;
			}
			Hashtable param = new Hashtable();
			param.put("table", table);
			param.put("rule", rule);
			param.put("last_sync", lastSync);
			rules.add(param);
		}
		String json1 = Util.toJSONArray(rules).toString();
		String url = getURL(SYNC_GET_URI);
		Util.log(url);
		// The body looks like [{"table":"orders","rule":"1=1","last_sync":"1970-01-01 00:00:00"}],
		// one entry per table.
		String data = Util.httpPost(url, json1).trim();
		Util.log(data);

		Result = data;
		try {
			JSONArray json2 = Util.toJSONArray(data);
			ArrayList records = Util.toArrayList(json2);
			ResultGet = records;
			for (int i = 0; i < records.size(); i++) {
				Hashtable hash = (Hashtable)records.get(i);
				String table = (String)hash.get("table");
				ArrayList rows = (ArrayList)hash.get("rows");

				ArrayList excludes = new ArrayList();
				for (int j = 0; j < rows.size(); j++) {
					Hashtable params = (Hashtable)rows.get(j);
					String id = (String)params.get("id");
					// Rows without an id are not stored at all.
					if (id == null) {
						continue;
					}
					if (id.isEmpty() == false) {
						excludes.add(id);
					}
					if (DataSync.OVERWRITE_UPDATED_AT) {
						String tst = (String)params.get("updated_at");
						// Timestamps in yyyy-MM-dd HH:mm:ss order correctly as strings. With tst
						// "2018-11-15 10:00:00" and LAST_SYNC "2018-11-14 09:00:00", the row is
						// stored at the earlier time, which is not newer than the final stamp, so
						// putTableData will not send it back on the next run.
						if (tst.compareTo(DataSync.LAST_SYNC) > 0) { // 表示時間與Server不一致 修改為同步實際時間
							Util.log(String.format("OVERWRITE %s with %s", tst, DataSync.LAST_SYNC));
							params.put("updated_at", DataSync.LAST_SYNC);
						}
					}

					Hashtable row = DB.getRecord(table, "id", id);
					if (row == null) { // insert
						Util.log(params);
						DB.insertRecord(table, params, false);
					} else { // 蓋掉本機
						DB.updateRecord(table, params);
					}
				}
				// Lets putTableData skip these ids later in the same run.
				if (excludes.size() > 0) {
					ExcludeId.put(table, excludes);
				}
			}

			// Any exception while parsing or applying returns false, and rows already written stay
			// written.
			if (updateLastSync) {
				updateLastSync(tables);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Sends each table's rows changed since last_sync, then uses the server's old_id/new_id reply
	 * to rewrite local ids and upload files.
	 */
	public static boolean putTableData(boolean updateLastSync) {
		if (PutRule.size() == 0) {
			return true;
		}

		ArrayList rules = new ArrayList();
		ArrayList tables = new ArrayList();
		ArrayList<String> names = new ArrayList<String>(PutRule.keySet());
		int count = 0;
		for (int i = 0; i < names.size(); i++) {
			String table = names.get(i);
			String rule = (String)PutRule.get(table);

			if (DB.containsField(table, "updated_at") == false) {
				Util.log(String.format("TABLE: %s NO 'updated_at' COLUMN", table));
				continue;
			}

			tables.add(table);

			String lastSync = getLastSync(table);
			if (lastSync == null) {
				lastSync = INIT_DATETIME;
			}

			ArrayList rows;
			// "0" keeps the NOT IN list valid SQL when nothing is excluded.
			String excludeId = "0";
			if (ExcludeId.containsKey(table)) {
				excludeId = Util.join((ArrayList)ExcludeId.get(table));
			}

			if (AlwaysPut.contains(table)) { // 每次都全部上傳
				String sql = String.format("SELECT * FROM [%s] WHERE %s AND id NOT IN (%s) ORDER BY id DESC", table, rule, excludeId);
				rows = DB.getAll(sql);
			} else {
				// Only rows with updated_at later than the table's last_sync are sent.
				String sql = String.format("SELECT * FROM [%s] WHERE %s AND updated_at > '%s'  AND id NOT IN (%s) ORDER BY id DESC", table, rule, lastSync, excludeId);
				rows = DB.getAll(sql);
			}

			count += rows.size();
			Hashtable param = new Hashtable();
			param.put("table", table);
			param.put("rows", rows);
			rules.add(param);
		}

		// With nothing to send, no request is made, but the tables are still stamped when asked.
		if (count == 0) {
			Util.log("No Put Records");
			if (updateLastSync) {
				updateLastSync(tables);
			}
			return true;
		}

		String json1 = Util.toJSONArray(rules).toString();
		String url = getURL(SYNC_PUT_URI);
		Util.log(url);
		Util.log(json1);
		String data = Util.httpPost(url, json1).trim();
		Util.log(data);

		Result = data;
		// An empty reply returns false and leaves local ids unchanged.
		if (data == null || data.equals("")) {
			return false;
		}

		try {
			JSONArray json2 = Util.toJSONArray(data);
			ArrayList rows = Util.toArrayList(json2);

			ResultPut = rows;
			// Ids are rewritten before uploading because uploadTableFile looks rows up by new_id.
			updateTableId(rows);
			if (updateLastSync) {
				updateLastSync(tables);
			}

			// UPLOAD FILES
			if (UploadField.size() > 0) {
				uploadTableFile(rows);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Builds one entry per table whose shape depends on SIMPLE_DELETE and SYNC_DELETE_TYPE. With
	 * type 0 the entry has only table, rule and last_sync. Under type 2, tables without deleted_at
	 * are skipped.
	 */
	public static boolean delTableData(boolean updateLastSync) {
		if (DelRule.size() == 0) {
			return true;
		}

		ArrayList rules = new ArrayList();
		ArrayList tables = new ArrayList();
		ArrayList<String> names = new ArrayList<String>(DelRule.keySet());
		for (int i = 0; i < names.size(); i++) {
			String table = names.get(i);
			String rule = (String)DelRule.get(table);

			if (DataSync.SYNC_DELETE_TYPE == 2) {
				if (DB.containsField(table, "deleted_at") == false) {
					Util.log(String.format("TABLE: %s NO 'deleted_at' COLUMN", table));
					continue;
				}
			}

			tables.add(table);

			String lastSync = getLastSync(table);
			if (lastSync == null) {
				lastSync = INIT_DATETIME;
			}

			Hashtable param = new Hashtable();
			if (SIMPLE_DELETE) {
				if (SYNC_DELETE_TYPE == 1) { // update 0, id
					// Type 1 keeps soft-deleted rows, so they are found by their own deleted_at.
					String sql = String.format("SELECT id FROM [%s] WHERE %s AND deleted_at > '%s' ", table, rule, lastSync);
					ArrayList ids = DB.getCol(sql);
					param.put("id", Util.join(ids));
				} else if (SYNC_DELETE_TYPE == 2) { // sync_delete, delete_id == id
					// Type 2 reads the sync_delete log; the table's rule is not applied here.
					String sql = String.format("SELECT delete_id  FROM sync_delete WHERE [table]='%s' AND deleted_at > '%s' ", table, lastSync);
					ArrayList ids = DB.getCol(sql);
					param.put("id", Util.join(ids));
				}
			} else {
				if (SYNC_DELETE_TYPE == 1) { // update 0, id-deleted_at
					String sql = String.format("SELECT id,deleted_at FROM [%s] WHERE %s AND deleted_at > '%s' ", table, rule, lastSync);
					ArrayList ids = DB.getAll(sql);
					param.put("rows", Util.toJSONArray(ids));
				} else if (SYNC_DELETE_TYPE == 2) { // sync_delete, delete_id == id-deleted_at
					String sql = String.format("SELECT delete_id AS id,deleted_at FROM sync_delete WHERE [table]='%s' AND deleted_at > '%s' ", table, lastSync);
					ArrayList ids = DB.getAll(sql);
					param.put("rows", Util.toJSONArray(ids));
				}
			}
			param.put("table", table);
			param.put("rule", rule);
			param.put("last_sync", lastSync);
			rules.add(param);

		}

		String json1 = Util.toJSONArray(rules).toString();
		String url = getURL(SYNC_DELETE_URI);
		Util.log(url);
		Util.log(json1);
		String data = Util.httpPost(url, json1).trim();
		Util.log(data);

		Result = data;
		if (data == null || data.equals("")) {
			return false;
		}
		try {
			JSONArray json2 = Util.toJSONArray(data);
			ArrayList rows = Util.toArrayList(json2);

			ResultDel = rows;

			// The reply goes through deleteTableId before any stamping.
			deleteTableId(rows);

			if (updateLastSync) {
				updateLastSync(tables);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Sends every local table with its joined field list; the server answers per table with a type
	 * and SQL. Each reply's SQL is split on ";" and run statement by statement, and parseSchema
	 * reruns if any type was create or alter.
	 */
	public static boolean syncTableSchema() {
		ArrayList rules = new ArrayList();
		ArrayList tables = DB.getAllTable();
		for (int i = 0; i < tables.size(); i++) {
			String table = (String)tables.get(i);
			ArrayList fields = DB.getTableFields(table);
			Hashtable params = new Hashtable();
			params.put("table", table);
			params.put("fields", Util.join(fields));
			rules.add(params);
		}

		String json1 = Util.toJSONArray(rules).toString();
		String url = getURL(SYNC_SCHEMA_URI);
		Util.log(url);
		String data = Util.httpPost(url, json1).trim();
		Util.log(data);
		try {
			JSONArray json2 = Util.toJSONArray(data);
			ArrayList records = Util.toArrayList(json2);

			boolean dirty = false;
			for (int i = 0; i < records.size(); i++) {
				Hashtable params = (Hashtable)records.get(i);
				String table = (String)params.get("table");
				String type = (String)params.get("type");
				String sql = (String)params.get("sql");
				if (type.equals("create") || type.equals("alter")) {
					dirty = true;
				}
				ArrayList sqls = Util.toArrayList(sql, ";");
				for (int j = 0; j < sqls.size(); j++) {
					String sql2 = (String)sqls.get(j);
					DB.exec(sql2);
				}
			}
			if (dirty) {
				DB.parseSchema();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * For a pair with table "orders", old_id "-3" and new_id "120", this queues "UPDATE [orders]
	 * SET id=120 WHERE id=-3". If ChildTables maps orders to "items", it also queues "UPDATE
	 * [items] SET orders_id=120 WHERE orders_id=-3". All statements run in one DB.exec call after
	 * the loop, and pairs with equal ids are skipped.
	 */
	public static void updateTableId(ArrayList rows) {
		ArrayList sqls = new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
			Hashtable params = (Hashtable)rows.get(i);
			String table = (String)params.get("table");
			String old_id = (String)params.get("old_id");
			String new_id = (String)params.get("new_id");

			if (old_id.equals(new_id)) {
				continue;
			}

			String sql1 = String.format("UPDATE [%s] SET id=%s WHERE id=%s", table, new_id, old_id);
			sqls.add(sql1);

			if (ChildTables.containsKey(table)) {
				String tables = (String)ChildTables.get(table);
				ArrayList ctables = Util.toArrayList(tables);
				for (int j = 0; j < ctables.size(); j++) {
					String ctable = (String)ctables.get(j);
					String fkey = table + "_id";
					String sql2 = String.format("UPDATE [%s] SET %s=%s WHERE %s=%s", ctable, fkey, new_id, fkey, old_id);
					sqls.add(sql2);
				}

			}
		}
		DB.exec(sqls);
	}

	/**
	 * Builds a lookup keyed "table_oldid", for example "orders_-3" to "120".
	 */
	public static Hashtable getUpdateTableId(ArrayList rows) {
		Hashtable hash = new Hashtable();
		for (int i = 0; i < rows.size(); i++) {
			Hashtable params = (Hashtable)rows.get(i);
			String table = (String)params.get("table");
			String old_id = (String)params.get("old_id");
			String new_id = (String)params.get("new_id");
			String key = String.format("%s_%s", table, old_id);
			hash.put(key, new_id);
		}
		return hash;
	}


	/**
	 * For each returned row whose table has an UploadField, reads the path by new_id, resolves
	 * relative paths under the external cache, and keeps the files that exist. Those files are
	 * uploaded one at a time, and only replies of exactly "1" are counted.
	 */
	public static int uploadTableFile(ArrayList rows) {
		String url = getURL(SYNC_UPLOAD_URI);
		ArrayList files = new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
			Hashtable params = (Hashtable)rows.get(i);
			String table = (String)params.get("table");
			String old_id = (String)params.get("old_id");
			String new_id = (String)params.get("new_id");

			if (UploadField.containsKey(table)) {
				String field = (String)UploadField.get(table);
				String sql2 = String.format("SELECT [%s] FROM [%s] WHERE id=%s", field, table, new_id);
				String path2 = DB.getOne(sql2);
				if (path2 == null || path2.isEmpty()) {
					continue;
				}
				if (path2.startsWith("/") == false) {
					path2 = Util.getExternalCachePath(path2);
				}
				Util.log(path2);
				if (Util.fileExists(path2)) {
					Util.log(path2 + " FOUND");
					files.add(path2);
				} else {
					Util.log(path2 + " NOT FOUND");
				}
			}
		}

		int count = 0;
		for (int i = 0; i < files.size(); i++) {
          final String s = String.format(TEXT_UPLOAD, i + 1, files.size());
          // The dialog is a UI object, so the message is set on the main looper; dlg is null when
          // no progress was asked for.
          new Handler(Looper.getMainLooper()).post(new Runnable() {
    		@Override public void run() {
    			if (dlg != null) {
    				dlg.setMessage(s);
    			}
    	      }
          });

			String path2 = (String)files.get(i);
			// Strips the cache directory prefix so the server gets a path relative to it; paths
			// outside the cache are sent unchanged.
			String data_path = path2.replace(Util.getExternalCacheDir() + "/", "");
			Util.log("data path:" + data_path);
			Hashtable params = new Hashtable();
			params.put("path", data_path);
			Util.log(url);
			String data = Util.uploadFile2(url, path2, params).trim();
			Util.log("ret:" + data);
			if (data.equals("1")) {
				count += 1;
			}
		}
		return count;
	}


	/**
	 * Each server entry either has rows (a JSONArray or a list) of id/deleted_at, applied as soft
	 * deletes only under type 1, or an id string removed with DELETE ... IN. Entries with rows
	 * under other types queue nothing.
	 */
	public static void deleteTableId(ArrayList rows) {
		ArrayList sqls = new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
			Hashtable params = (Hashtable)rows.get(i);
			String table = (String)params.get("table");
			String id = (String)params.get("id");
			Object obj = params.get("rows");

			ArrayList rows2 = new ArrayList();
			if (obj != null) {
				if (obj instanceof JSONArray) {
					JSONArray json2 = (JSONArray)obj;
					rows2 = Util.toArrayList(json2);
				} else if (obj instanceof ArrayList) {
					rows2 = (ArrayList)obj;
				}

				for (int j = 0; j < rows2.size(); j++) {
					Hashtable ht = (Hashtable)rows2.get(j);
					String localId = (String)ht.get("id");
					String deletedAt = (String)ht.get("deleted_at");
					if (SYNC_DELETE_TYPE == 1) { // id/deleted_at
						String sql = String.format("UPDATE [%s] SET deleted_at='%s' WHERE id=%s", table, deletedAt, localId);
						sqls.add(sql);
					}
				}
			} else { // id list
				if (id != null && id.isEmpty() == false) {
					String sql = String.format("DELETE FROM [%s] WHERE id IN (%s)", table, id);
					sqls.add(sql);
				}
			}
		}
		DB.exec(sqls);
	}


	/**
	 * Written on the main looper and read from the sync thread and from uploadTableFile.
	 */
	public static ProgressDialog dlg = null;
	/**
	 * Action 1 runs get, put, delete; action 2 runs put first. Any other action runs only the
	 * optional schema step, and because synced stays true it still stamps all tables. The handler
	 * gets empty message 0 once the run ends, whether or not it failed.
	 */
	public static void syncTableData(final int action, final boolean showProgress, final Handler handler) {
		if (showProgress) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override public void run() {
					dlg = Util.showProgress("", DataSync.TEXT_SYNC);
					dlg.setCancelable(false);
				}
	      });
		} else {
			dlg = null;
		}

		new Thread(new Runnable() {
			public void run() {
				try {
					if (SYNC_SCHEMA) {
						syncTableSchema();
					}

					// Each step is passed false, so stamping happens once at the end with this
					// start time; rows changed during the run stay newer and go next time.
					LAST_SYNC = Util.getNow();

					// a failed step leaves last_sync as it was, so its rows go again next time
					boolean synced = true;
					if (action == 1) {
						synced &= getTableData(false);
						synced &= putTableData(false);
						synced &= delTableData(false);
					} else if (action == 2) {
						synced &= putTableData(false);
						synced &= getTableData(false);
						synced &= delTableData(false);
					}
					// Cleared so this run's fetched ids are not excluded from the next run's put.
					ExcludeId.clear();

					if (synced) {
						updateLastSyncAll(LAST_SYNC);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					// dismissed through the main looper too, so it comes after the post that shows it
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override public void run() {
							if (dlg != null) {
								dlg.dismiss();
							}
						}
					});

					if (handler != null) {
						handler.sendEmptyMessage(0);
					}
				}
			}
		}).start();

	}

	public static void syncTableData(int action, boolean progress) {
		// No handler, so nothing is notified when the run ends.
		syncTableData(action, progress, null);
	}

	public static void syncTableData(int action) {
        // No progress dialog and no handler.
        syncTableData(action, false);
	}

	/**
	 * Decrements and then reads, so a fresh sync row with min_id 0 yields -1, then -2. Negative
	 * ids mark rows the server has not yet assigned an id to.
	 */
	public static String getMinId(String table) {
		String sql = String.format("UPDATE [sync] SET min_id=min_id-1 WHERE [table]='%s'", table);
		DB.exec(sql);
		String sql2 = String.format("SELECT min_id FROM [sync] WHERE [table]='%s'", table);
		return DB.getOne(sql2);
	}

	public static long insertRecord(String table, Hashtable params) {
		// The caller's params are changed in place; the new updated_at makes putTableData pick up
		// the row.
		params.put("id", getMinId(table));
		params.put("updated_at", Util.getNow());
		return DB.insertRecord(table, params, false);
	}

	public static long updateRecord(String table, Hashtable params) {
		params.put("updated_at", Util.getNow());
		return DB.updateRecord(table, params);
	}

	public static long deleteRecord(String table, Hashtable params) {
		String id = (String)params.get("id");
		// A negative id never reached the server, so the row is deleted with no record left.
		if (Util.parseInt(id) < 0) {
			return DB.deleteRecord(table, Util.parseInt(id));
		}

		if (SYNC_DELETE_TYPE == 0) { // DELETE
			return DB.deleteRecord(table, Util.parseInt(id));
		} else if (SYNC_DELETE_TYPE == 1) { // UPDATE id-deleted_at
			params.put("deleted_at", Util.getNow());
			return DB.updateRecord(table, params);
		} else if (SYNC_DELETE_TYPE == 2) { // sync_delete, delete_id == id
			addSyncDeleteRecord(table, id);
			return DB.deleteRecord(table, Util.parseInt(id));
		}
		// Reached only when SYNC_DELETE_TYPE is not 0, 1 or 2.
		return 0;
	}

	public static long deleteRecord(String table, String id) {
		Hashtable params = new Hashtable();
		params.put("id", id);
		return deleteRecord(table, params);
	}

	public static long deleteRecord(String table, long id) {
		return deleteRecord(table, String.valueOf(id));
	}
}
