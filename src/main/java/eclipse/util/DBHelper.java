/*
 * SQLite helper that opens DB_NAME, or a given file, at DB_VERSION. onCreate and onUpgrade do
 * nothing, so a new file starts without tables. The statics are read in the constructors, so they
 * must be set first.
 */
package eclipse.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 開啟App的SQLite資料庫: 預設檔案DB_NAME, 或指定的檔案. 資料表由呼叫者以DB.exec建立.
 */
public class DBHelper extends SQLiteOpenHelper {
	public static String DB_NAME = "data.db";
	public static int DB_VERSION = 1;

	public DBHelper(Context context) {
		this(context, DB_NAME);
	}

	public DBHelper(Context context, String dbFile) {
		super(context, dbFile, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
