package eclipse.adapter;

import android.widget.Filter;

import eclipse.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Filters in place: the adapter's own list is cleared and refilled on the UI thread when the
 * results are published. mDataAll keeps the full set copied at construction.
 */
public class SimpleFilter extends Filter {

    protected android.widget.SimpleAdapter mAdapter;
    protected List<? extends Map<String, ?>> mData;
    protected ArrayList mDataAll = new ArrayList();

    SimpleFilter(android.widget.SimpleAdapter adapter, List<? extends Map<String, ?>> data) {
        mAdapter = adapter;
        mData = data;
            mDataAll.addAll(data);
    }

    @Override
    protected FilterResults performFiltering(CharSequence filter) {
        String s = filter == null ? null : filter.toString();
        FilterResults fr=new FilterResults();

        if (s!=null && s.length() > 0)
        {
            ArrayList filtered= Util.filterArray(mDataAll,"contains[c]",s);

            fr.values = filtered;
        }
        else
        {
            // A null or empty filter restores every row.
            fr.values = new ArrayList(mDataAll);
        }

        fr.count =((ArrayList) fr.values).size();

        return fr;
    }

  @Override
    protected void publishResults(CharSequence prefix, FilterResults fr) {
        mData.clear();
        mData.addAll((ArrayList) fr.values);
        mAdapter.notifyDataSetChanged();
    }
}
