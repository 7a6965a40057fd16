/*
 * Backs a list view with a List of items and one row layout. getView gets a ViewHolder for the row
 * from ViewHolder.get, then passes it and the item at that position to the subclass's convert,
 * which fills the row's views.
 */
package eclipse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter
{
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Held by reference, not copied. getCount and getItem read it directly, so callers that change
     * it must call notifyDataSetChanged.
     */
    protected List<T> mDatas;
    private int layoutId;

    public CommonAdapter(Context context, List<T> mDatas, int layoutId)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount()
    {
        return mDatas.size();
    }

    @Override
    public T getItem(int position)
    {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so an item's id changes whenever items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId, position);

        convert(holder, getItem(position));

        return holder.getConvertView();

    }

    /**
     * Called on every getView, including reused rows, so it must set every view the row shows.
     */
    public abstract void convert(ViewHolder helper, T item);

}
