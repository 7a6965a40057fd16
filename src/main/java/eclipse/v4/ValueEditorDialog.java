/*
 * Dialog that lets the user add, rename and delete a list of names, shown in a swipe-menu list.
 * When TABLE is empty, the names live in Items as strings. Otherwise each refresh reloads Items as
 * row Hashtables from the DB table, and every change goes through DB insert, update or delete.
 * Every change ends with refresh, which rebuilds the list adapter from Items. TITLE, TABLE,
 * SHOW_ADD and BUTTON_TEXT_COLOR are read in onCreateDialog, so they must be set before the dialog
 * is shown.
 */
package eclipse.v4;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import eclipse.DB;
import eclipse.R;
import eclipse.Util;
import eclipse.adapter.SimpleAdapter;

import java.util.ArrayList;
import java.util.Hashtable;

public class ValueEditorDialog extends BaseDialogFragment {

    ViewGroup layout;
    SwipeMenuListView listView = null;
    Button btnAdd;

    String TITLE = "";
    String TABLE = "";
    String FIELD_NAME = "name";
    String FIELD_SORT = "id";
    /**
     * Placed as written into the SELECT in refresh; the default matches every row.
     */
    String WHERE_COND = "1=1";
    String BUTTON_TEXT_COLOR = "#0000EE";
    boolean SHOW_ADD = true;
    /**
     * Row template for DB inserts: the caller may preload other columns, and insertItem overwrites
     * only the FIELD_NAME key, so the same object carries its earlier values into each insert.
     */
    public Hashtable InsertRow = new Hashtable();
    /**
     * Holds String names in list mode but Hashtable rows in DB mode, where refresh replaces the
     * whole list; readers cast its entries after the same TABLE check.
     */
    public ArrayList Items = new ArrayList();

    /**
     * If set, it gets an empty message with what 0 when the close button is pressed.
     */
    Handler CloseHandler = null;

    /*
    if values should be loaded from db ，set TABLE to any text， if not empty then it will read from db，
    or it just an arraylist stored
    */

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        layout = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_value_editor, null);
        btnAdd = (Button) layout.findViewById(R.id.btnAdd);
        listView = (SwipeMenuListView) layout.findViewById(R.id.listView);

        builder.setTitle(TITLE).setView(layout).setNegativeButton(Util.DIALOG_CLOSE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (CloseHandler != null)
                    CloseHandler.sendEmptyMessage(0);
            }
        });

        if (SHOW_ADD) {
            btnAdd.setVisibility(View.VISIBLE);
        } else {
            btnAdd.setVisibility(View.GONE);
        }

        // Parsed once here for the swipe menu; a string Color.parseColor cannot read throws
        // IllegalArgumentException while the dialog is being built.
        final int color = Color.parseColor(BUTTON_TEXT_COLOR);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.log("btnAdd");
                Util.showInput("新增資料", null, "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String val = Util.getInputValue(dialog);
                        // Empty input is rejected with a toast, and nothing is stored.
                        if (val.isEmpty()) {
                            Util.showToast("名稱不能空白");
                            return;
                        }

                        if (TABLE.isEmpty()) {
                            // List mode compares with equals, so "a" already in Items blocks
                            // adding "a" but not "A".
                            if (Items.contains(val)) {
                                Util.showToast("新增失敗，已存在該資料");
                            } else {
                                insertItem(val);
                            }
                        } else {
                            //檢查名稱是否重複
                            String sql = String.format("SELECT %s FROM %s WHERE %s = '%s'",
                                    FIELD_NAME, TABLE, FIELD_NAME, val.replace("'", "''"));

                            // Single quotes are doubled for the SQL literal. A null or empty
                            // result means no row has this name, so the insert goes ahead.
                            String readName = DB.getOne(sql);
                            if(readName==null || readName.isEmpty()) {
                                insertItem(val);
                            }else{
                                Util.showToast("新增失敗，已存在該資料");
                            }
                        }
                    }
                });
            }
        });

        ArrayList menu = Util.createSwipeMenuItem(new String[]{"編輯", "刪除"}, new int[]{0, 0}, color);
        Util.setSwipeMenu(listView, menu);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The index follows the order of the menu labels built above: 0 edits and 1
                // deletes.
                if (index == 0) {
                    updateItem(position);
                } else if (index == 1) {
                    deleteItem(position);
                }

                return false;
            }
        });

        // Fills the list before the dialog is created, so it opens with current data.
        refresh();
        return builder.create();
    }

    public void insertItem(String val) {
        if (TABLE.isEmpty()) {
            Items.add(val);
        } else {
            InsertRow.put(FIELD_NAME, val);
            DB.insertRecord(TABLE, InsertRow);
        }

        Util.showToast("資料新增完成");
        refresh();
    }

    public void updateItem(final int pos) {
        // The input is prefilled with the current name, read directly in list mode or from the
        // row's FIELD_NAME column in DB mode.
        Util.showInput("編輯資料", null, TABLE.isEmpty() ? (String) Items.get(pos) : (String) ((Hashtable) Items.get(pos)).get(FIELD_NAME), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                String val = Util.getInputValue(dialog);
                // Unlike adding, editing does no empty or duplicate check on the new value.
                if (TABLE.isEmpty()) {
                    Items.set(pos, val);
                } else {
                    // The row from the last refresh is changed in place and passed whole to
                    // DB.updateRecord, so its other columns go along as loaded.
                    Hashtable ht = (Hashtable) Items.get(pos);
                    ht.put(FIELD_NAME, val);
                    DB.updateRecord(TABLE, ht);
                }
                Util.showToast("資料更新完成");
                refresh();
            }
        });
    }

    public void deleteItem(final int pos) {
        // Deletes at once without asking. DB mode passes the whole row as loaded, and the list is
        // reloaded afterwards.
        if (TABLE.isEmpty()) {
            Items.remove(pos);
        } else {
            Hashtable ht = (Hashtable) Items.get(pos);
            DB.deleteRecord(TABLE, ht);
        }
        Util.showToast("資料刪除完成");
        refresh();
    }

    public void refresh() {
        if (TABLE.isEmpty()) {
            // The adapter gets an array made from Items, so the list shows a snapshot until the
            // next refresh.
            final ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, Util.toArray(Items));
            listView.setAdapter(adapter);
        } else {
            //read from db
            String sql = String.format("SELECT * FROM %s WHERE %s ORDER BY %s ASC",
                    TABLE, WHERE_COND, FIELD_SORT);

            // Items is replaced with the rows from this query, so positions later given to
            // updateItem and deleteItem refer to this order.
            Items = DB.getAll(sql);
            String[] from = {FIELD_NAME};
            int[] to = {R.id.text};
            // Shows each row's FIELD_NAME value in the R.id.text view of the item layout.
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), Items, R.layout.listview_item_value, from, to);

            listView.setAdapter(adapter);
        }

        // Item taps do nothing; editing and deleting go through the swipe menu.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            }
        });
    }
}
