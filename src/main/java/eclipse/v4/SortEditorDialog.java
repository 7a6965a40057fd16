/*
 * Lets the user reorder rows of the table TABLE by dragging. refresh loads each row's id and
 * FIELD_NAME, filtered by WHERE_COND and ordered by FIELD_SORT, into Items and binds them to the
 * drag list. OK writes each item's position back as its sort value and then signals CloseHandler.
 * The fields are package-private and must be set before the dialog is created; while TABLE is
 * empty the list stays empty and OK writes nothing.
 */
package eclipse.v4;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import eclipse.DB;
import eclipse.R;
import eclipse.Util;

import java.util.ArrayList;
import java.util.Hashtable;

public class SortEditorDialog extends BaseDialogFragment {
    DragListView    listView = null;
    ArrayList<Pair<Long, String>>   Items;
    ViewGroup       layout_3;
    String TITLE = "";
    String TABLE = "";
    String FIELD_NAME = "name";
    String FIELD_SORT = "sort";
    /**
     * The default condition matches every row.
     */
    String WHERE_COND = "1=1";
    /**
     * Receives an empty message with what=0 after a save. Cancel sends nothing.
     */
    Handler     CloseHandler = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        layout_3 = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.fragment_sort_editor, null);

        listView = (DragListView)layout_3.findViewById(R.id.listView);

        builder.setTitle(TITLE)
               .setView(layout_3)
               .setPositiveButton(Util.DIALOG_OK, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       if(!TABLE.isEmpty()) {
                           // Store the current list order as 1-based sort values
                           for(int i=0;i<Items.size();i++) {
                               Pair pair = Items.get(i);
                               String id = String.valueOf(pair.first);
                               String name = (String) pair.second;

                               // Each row gets its own UPDATE. For example, the row with id 7
                               // shown first gets sort=1, the next row sort=2, and so on.
                               DB.exec(String.format("UPDATE %s SET %s=%d WHERE id=%s", TABLE, FIELD_SORT, (i+1), id));
                           }
                           if(CloseHandler != null) CloseHandler.sendEmptyMessage(0);
                       }
                   }
               })
               .setNegativeButton(Util.DIALOG_CANCEL, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialogInterface, int i) {}
               }
        );

        // refresh needs listView, which is found just above, so it must run after that lookup.
        refresh();
        return builder.create();
    }

    public void refresh() {
        listView.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {}

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {}

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {}
        });

        Items = new ArrayList<>();
        if(!TABLE.isEmpty()) {
            // Each row is read as a Hashtable whose values are cast to String. Long.valueOf throws
            // if an id is not numeric.
            ArrayList Rows = DB.getAll(String.format("SELECT id,%s FROM %s WHERE %s ORDER BY %s ASC", FIELD_NAME, TABLE, WHERE_COND, FIELD_SORT));
            for (int i=0;i<Rows.size();i++) {
                Hashtable hashtable = (Hashtable) Rows.get(i);
                String id = (String) hashtable.get("id");
                String name = (String) hashtable.get(FIELD_NAME);

                Items.add(new Pair<>(Long.valueOf(id), name));
            }
        }

        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // R.id.image is the grab handle, and false makes items drag from the handle without a long
        // press.
        ItemAdapter listAdapter = new ItemAdapter(Items, R.layout.listview_item_sort, R.id.image, false);
        listView.setAdapter(listAdapter, true);
        listView.setCanDragHorizontally(false);
    }

    /**
     * Binds each pair's name to the row text and uses its row id as the item id.
     */
    public class ItemAdapter extends DragItemAdapter<Pair<Long, String>, ItemAdapter.ViewHolder> {

        private int mLayoutId;
        private int mGrabHandleId;
        private boolean mDragOnLongPress;

        public ItemAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
            mDragOnLongPress = dragOnLongPress;
            mLayoutId = layoutId;
            mGrabHandleId = grabHandleId;
            // Stable ids are the row ids returned by getUniqueItemId.
            setHasStableIds(true);
            setItemList(list);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            String name = (String) mItemList.get(position).second;
            holder.mText.setText(name);
            holder.itemView.setTag(name);
        }

        @Override
        public long getUniqueItemId(int position) {
            // Unboxes the row id so the library can track items as they move.
            return (long) mItemList.get(position).first;
        }

        public class ViewHolder extends DragItemAdapter.ViewHolder {
            public TextView mText;

            public ViewHolder(final View itemView) {
                super(itemView, mGrabHandleId, mDragOnLongPress);
                mText = (TextView) itemView.findViewById(R.id.text);
            }

            @Override
            public boolean onItemLongClicked(View view) {
                // Returning true consumes long clicks on rows.
                return true;
            }

            @Override
            public void onItemClicked(View view) {
            }
        }

    }
}
