/*
 * Fills list rows from an ArrayList of Hashtables. getView reuses or inflates the row, then for
 * each key finds a view by id (when an id array was given) or by tag, and hands it the row's value
 * for that key through Util.setViewData. A view tagged "check" is then shown or hidden, and when
 * shown it gets the listener from setOnCheckListener.
 */
package eclipse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import eclipse.Util;

import java.util.ArrayList;
import java.util.Hashtable;

public class CustomArrayAdapter extends ArrayAdapter<Object>
{
    String[] mKeys = new String[0];
    String[] mTags = new String[0];
    int[] mIds = new int[0];
    Context mContext;
    int mResId;
    ArrayList mData;
    public boolean SHOW_CHECK = false;
    View.OnClickListener handler = null;

    public CustomArrayAdapter (Context context, ArrayList data, int resId, String[] keys, int[] ids)
    {
        // The superclass gets no data, which is why getCount and getItem are overridden to read
        // mData.
        super(context, resId);
        mContext = context;
        mResId = resId;
        mData = data;
        mKeys = keys;
        mIds = ids;
    }
    /**
     * mIds stays empty here, and an empty mIds is what selects tag lookup in getView.
     */
    public CustomArrayAdapter (Context context, ArrayList data, int resId, String[] keys, String[] tags)
    {
        super(context, resId);
        mContext = context;
        mResId = resId;
        mData = data;
        mKeys = keys;
        mTags = tags;
    }
    /**
     * Keys double as tags, so each key must also be a view tag in the layout.
     */
    public CustomArrayAdapter (Context context, ArrayList data, int resId, String[] keys)
    {
        this(context, data, resId, keys, keys);
    }

    public void setOnCheckListener(View.OnClickListener l){
        handler = l;
    }

    @Override
    public int getCount ()
    {
        return mData.size();
    }

    @Override
    public Object getItem (int pos)
    {
        return mData.get(pos);
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(mContext);

        if (convertView == null)
        {
            convertView = inflater.inflate(mResId, parent, false);
        }

        for (int i =0;i<mKeys.length;i++) {
            String tag = "";
            int resid = -1;
            String key = mKeys[i];
            // mIds, or mTags in tag mode, must be at least as long as mKeys, or the lookup throws
            // ArrayIndexOutOfBoundsException.
            if (mIds.length != 0) {
                resid = mIds[i];
            } else {
                tag = mTags[i];
            }

            View v;
            if (mIds.length != 0) {
                v = convertView.findViewById(resid);
            } else {
                v = convertView.findViewWithTag(tag);
            }

            // A key with no matching view in the row is skipped.
            if (v != null) {
                // Each data item must be a Hashtable, or the cast throws ClassCastException.
                Util.setViewData(v, ((Hashtable) mData.get(position)).get(key));
            }
        }

        //Handle buttons and add onClickListeners
        View cb = convertView.findViewWithTag("check");
        // Hiding the check view leaves any listener it already has, which matters for reused rows.
        if(cb!=null){
            if (SHOW_CHECK) {
                cb.setVisibility(View.VISIBLE);
                if (handler != null) cb.setOnClickListener(handler);
            } else cb.setVisibility(View.GONE);
        }

        return convertView;
    }
}
