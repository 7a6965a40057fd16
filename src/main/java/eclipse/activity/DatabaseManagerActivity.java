/*
 * Lists the database's table names in a ListView built in code. Tapping a name replaces the list
 * with that table's rows, read by a SELECT * query, and sets the title to the table name.
 */
package eclipse.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import eclipse.DB;

import java.util.ArrayList;

/**
 * 資料庫管理: 列出DB的資料表, 點選資料表時列出它的資料列.
 */
public class DatabaseManagerActivity extends Activity {
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		setContentView(listView);
		final ArrayList tables = DB.getAllTable();
		setTitle("資料表");
		listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, tables));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String table = (String) tables.get(position);
				setTitle(table);
				// The listener is dropped before the adapter changes, because afterwards positions
				// count rows and not entries of tables. Without this, a tap on a row would be
				// taken as a table index.
				listView.setOnItemClickListener(null);
				// The table name is wrapped in brackets so SQLite reads it as an identifier, even
				// if it holds spaces or a keyword.
				listView.setAdapter(new ArrayAdapter(DatabaseManagerActivity.this, android.R.layout.simple_list_item_1, DB.query("SELECT * FROM [" + table + "]")));
			}
		});
	}
}
