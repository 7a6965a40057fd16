package eclipse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import eclipse.Util;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class SimpleAdapter extends android.widget.SimpleAdapter implements Filterable	{

    protected List<? extends Map<String, ?>> mData;
    protected String[] mFrom;
    protected int[] mTo;

    public SimpleAdapter(Context context, List<? extends Map<String, ?>> data,
                         int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        mData = data;
        mFrom = from;
        mTo = to;
    }

    /**
     *
     * Create a view from the datasource specified in
     * the constructor.
     *
     * @param position the item position
     * @param convertView the 'holder' view for the item.
     * @param parent the parent to which this view is attached.
     * @return the view for the specified item
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // This binds again after the base binding, and each row must be a Hashtable.
        Util.setViewData((ViewGroup)v,mTo,mFrom,(Hashtable)mData.get(position));
        return v;
    }

    private SimpleFilter mFilter;

    public Filter getFilter(){
        // Built on the first call, so its full set is the list as it stood before any filtering.
        if (mFilter == null) mFilter = new SimpleFilter(this, mData);
        return mFilter;
    }
}
