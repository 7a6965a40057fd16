/*
 * Shows rows of the table TABLE, each with a name and a switch, and saves the switch values on OK.
 * refresh loads whole rows, filtered by WHERE_COND and ordered by FIELD_SORT, into Items as
 * Hashtables. MySimpleAdapter maps FIELD_NAME to the text and FIELD_SWITCH to the switch, and each
 * toggle writes "1" or "0" into that row's Hashtable. OK writes every row's FIELD_SWITCH back and
 * signals CloseHandler.
 */
package eclipse.v4;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import eclipse.DB;
import eclipse.R;
import eclipse.Util;
import eclipse.adapter.SimpleAdapter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class SwitchEditorDialog extends BaseDialogFragment {
    ListView    listView = null;
    ArrayList   Items;
    ViewGroup   layout_3;
    String TITLE = "";
    String TABLE = "";
    String FIELD_NAME = "name";
    /**
     * Defaults to the same column as FIELD_NAME. Whatever this names is the value stored and
     * written back.
     */
    String FIELD_SWITCH = "name";
    String FIELD_SORT = "id";
    String WHERE_COND = "1=1";
    Handler     CloseHandler = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        layout_3 = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.fragment_switch_editor, null);

        listView = (ListView)layout_3.findViewById(R.id.listView);

        builder.setTitle(TITLE)
               .setView(layout_3)
               .setPositiveButton(Util.DIALOG_OK, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       if(!TABLE.isEmpty()) {
                           for(int i=0;i<Items.size();i++) {
                               Hashtable hashtable = (Hashtable) Items.get(i);
                               String id = (String) hashtable.get("id");
                               String value = (String) hashtable.get(FIELD_SWITCH);

                               // The value goes in unquoted. For example, value "1" with id "4"
                               // becomes SET <FIELD_SWITCH>=1 WHERE id=4. Rows never toggled write
                               // back the value they were loaded with.
                               DB.exec(String.format("UPDATE %s SET %s=%s WHERE id=%s", TABLE, FIELD_SWITCH, value, id));
                           }
                           if(CloseHandler != null) CloseHandler.sendEmptyMessage(0);
                       }
                   }
               })
               .setNegativeButton(Util.DIALOG_CANCEL, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {}
               }
        );

        refresh();
        return builder.create();
    }

    public void refresh() {
        // When TABLE is empty, no adapter is set and Items stays null.
        if(!TABLE.isEmpty()) {
            Items = DB.getAll(String.format("SELECT * FROM %s WHERE %s ORDER BY %s ASC", TABLE, WHERE_COND, FIELD_SORT));
            String[] from = new String[] { FIELD_NAME, FIELD_SWITCH };
            int[] to = new int[] { R.id.text, R.id.sw };
            MySimpleAdapter notes = new MySimpleAdapter(getActivity(), Items, R.layout.listview_item_switch, from, to);
            listView.setAdapter(notes);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

            }
        });
    }

    public class MySimpleAdapter extends SimpleAdapter {

        public MySimpleAdapter(Context context, List<? extends Map<String, ?>> notes, int listviewItemSwitch, String[] strings, int[] ints) {
            super(context, notes, listviewItemSwitch, strings, ints);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A recycled row still carries the listener of the row it last showed. Removing it
            // before super.getView sets the new checked state keeps that binding from writing into
            // the old row's Hashtable.
            if(convertView != null) ((Switch)convertView.findViewById(R.id.sw)).setOnCheckedChangeListener(null);
            final View view = super.getView(position, convertView, parent);
            final Switch sw = (Switch)view.findViewById(R.id.sw);
            // Keep the row's switch value in sync so it is saved on OK
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // position is the row this view was bound for, captured when the listener was
                    // created.
                    Hashtable hashtable = (Hashtable) Items.get(position);
                    if(isChecked) hashtable.put(FIELD_SWITCH, "1");
                    else          hashtable.put(FIELD_SWITCH, "0");
                }
            });

            return view;
        }
    }
}
