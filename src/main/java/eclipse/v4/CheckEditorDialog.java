/*
 * A dialog that lists a database table's rows, each with a checkbox, and writes the user's choices
 * back when the confirm button is pressed. refresh loads rows into Items using TABLE, WHERE_COND
 * and FIELD_SORT. MySimpleAdapter binds names and checkbox state and records each click in the
 * row's Hashtable. On confirm, each row's FIELD_CHECK value is written with an UPDATE; if
 * DELETE_CHECKED is set, checked rows are also deleted, and CloseHandler then gets message 0. With
 * an empty TABLE nothing is loaded or written, and the configuration fields must be set before the
 * dialog is created.
 */
package eclipse.v4;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import eclipse.DB;
import eclipse.R;
import eclipse.Util;
import eclipse.adapter.SimpleAdapter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class CheckEditorDialog extends BaseDialogFragment {
    ViewGroup layout;
    ListView listView = null;
    String TITLE = "";
    String TABLE = "";
    String FIELD_NAME = "name";
    String FIELD_CHECK = "";
    String FIELD_SORT = "id";
    /**
     * Inserted into the SQL as it stands; the default matches every row.
     */
    String WHERE_COND = "1=1";
    /**
     * When empty, the OK label from Util is used.
     */
    String CONFIRM_BUTTON = "";
    boolean DELETE_CHECKED = false;
    Handler CloseHandler = null;
    /**
     * Rows from DB.getAll. Click handlers change these Hashtables in place, and the confirm
     * handler reads those edits.
     */
    ArrayList Items;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        layout = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_check_editor, null);
        listView = (ListView) layout.findViewById(R.id.listView);
        String btnTitle = "";
        if (!CONFIRM_BUTTON.isEmpty()) btnTitle = CONFIRM_BUTTON;
        else btnTitle = Util.DIALOG_OK;

        builder.setTitle(TITLE)
                .setView(layout)
                .setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // With no table, nothing is written and CloseHandler gets no message.
                        if (!TABLE.isEmpty()) {
                            for (int i = 0; i < Items.size(); i++) {
                                Hashtable v = (Hashtable) Items.get(i);
                                String fid = (String) v.get("id");
                                String checked = (String) v.get("checked");
                                String fcheck = (String) v.get(FIELD_CHECK);
                                if (!FIELD_CHECK.isEmpty()) {
                                    // Every row's flag is written back, whether or not it changed.
                                    // Example: TABLE "task", FIELD_CHECK "done" and a checked row
                                    // with id "3" give UPDATE task SET done=1 WHERE id=3.
                                    String SQL = String.format("UPDATE %s SET %s=%s WHERE id=%s", TABLE, FIELD_CHECK, fcheck, fid);
                                    Util.log(SQL);
                                    DB.exec(SQL);
                                }
                                // A row has "checked" only after a click, unless the table has a
                                // column of that name. So rows loaded as checked through
                                // FIELD_CHECK but never clicked are not deleted.
                                if (DELETE_CHECKED && checked != null && checked.equals("1")) {
                                    String SQL = String.format("DELETE FROM %s WHERE id=%s", TABLE, fid);
                                    Util.log(SQL);
                                    DB.exec(SQL);
                                }
                            }
                            // Sent after all updates and deletes, so the receiver sees the final
                            // table.
                            if (CloseHandler != null) CloseHandler.sendEmptyMessage(0);
                        }
                    }
                })
                .setNegativeButton(Util.DIALOG_CANCEL, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // Runs before create, so the list is filled when the dialog first shows; it needs layout
        // and listView to be set above.
        refresh();
        return builder.create();
    }

    /**
     * Replaces Items and the adapter on each call. With an empty TABLE it keeps the old adapter
     * and only sets a click listener that does nothing.
     */
    public void refresh() {
        if (!TABLE.isEmpty()) {
            Items = DB.getAll(String.format("SELECT * FROM %s WHERE %s ORDER BY %s ASC", TABLE, WHERE_COND, FIELD_SORT));
            // Passed to the base adapter, but getView below sets the text and checkbox itself.
            String[] field = {FIELD_NAME, FIELD_CHECK};
            int[] ids = {R.id.text, R.id.check};
            MySimpleAdapter mySimpleAdapter = new MySimpleAdapter(getActivity(), Items, R.layout.listview_item_check, field, ids);
            listView.setAdapter(mySimpleAdapter);

        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    class ViewHolder {
        TextView text;
        CheckBox checkbox;
    }

    /**
     * Builds rows with a ViewHolder, so recycled views skip the findViewById lookups.
     */
    public class MySimpleAdapter extends SimpleAdapter {

        public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_item_check, null);
                viewHolder = new ViewHolder();
                viewHolder.text = (TextView) convertView.findViewById(R.id.text);
                viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.check);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Hashtable p = (Hashtable) Items.get(position);
            viewHolder.text.setText((String) p.get(FIELD_NAME));
            // Reset first because a recycled view may still show a previous row's state.
            viewHolder.checkbox.setChecked(false);

            if (p.containsKey("checked")) {
                boolean checked = ((String) p.get("checked")).equals("1") ? true : false;
                if (checked) viewHolder.checkbox.setChecked(checked);
                else viewHolder.checkbox.setChecked(false);
            }


            // Applied after "checked", so when FIELD_CHECK is set its value decides the box.
            // Example: checked "1" with done "0" shows the box unchecked.
            if (!FIELD_CHECK.isEmpty() && p.containsKey(FIELD_CHECK)) {
                boolean checked = ((String) p.get(FIELD_CHECK)).equals("1") ? true : false;
                if (checked) viewHolder.checkbox.setChecked(checked);
                else viewHolder.checkbox.setChecked(false);
            }

            // Writes both "checked" and FIELD_CHECK, so the two stay equal after any click and the
            // confirm UPDATE sends the clicked state.
            viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when this listener was set; each bind replaces
                    // the listener on a recycled view.
                    Hashtable p = (Hashtable) Items.get(position);
                    if (viewHolder.checkbox.isChecked())
                        p.put("checked", "1");
                    else
                        p.put("checked", "0");
                    if (!FIELD_CHECK.isEmpty()) {
                        if (viewHolder.checkbox.isChecked())
                            p.put(FIELD_CHECK, "1");
                        else
                            p.put(FIELD_CHECK, "0");
                    }
                }
            });
            return convertView;
        }
    }


}
