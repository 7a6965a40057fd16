/*
 * Builds rows with the platform SimpleAdapter binding, then adjusts each row. When ALTERNATE_COLOR
 * is set, the background cycles through COLORS. A view tagged "check" is shown or hidden by
 * SHOW_CHECK. A view tagged "image" that is an ImageView is loaded through Util.setImageView from
 * the row map's "image" value.
 */
package eclipse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import eclipse.Util;

import java.util.List;
import java.util.Map;

public class CustomSimpleAdapter extends android.widget.SimpleAdapter
{

    /**
     * The same list given to the superclass, kept here to read the "image" value by position.
     */
    private List<? extends Map<String, ?>> mData;
    public boolean SHOW_CHECK=false;
    public boolean ALTERNATE_COLOR=false;
    /**
     * ARGB values with alpha 0x30. Row 3 gets COLORS[3 % 2] = COLORS[1].
     */
    public int[] COLORS = {0x30FFFFFF,0x30808080};

    public CustomSimpleAdapter (Context context, List<? extends Map<String, String>> data, int resource, String[] from, int[] to)
    {
        super(context, data, resource, from, to);
        mData = data;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        View v = super.getView(position, convertView, parent);

        if(ALTERNATE_COLOR){
            int ColorKey = position % COLORS.length;
            v.setBackgroundColor(COLORS[ColorKey]);
        }

        //Handle buttons and add onClickListeners
        View cb = v.findViewWithTag("check");
        if(cb!=null){
            if (SHOW_CHECK) cb.setVisibility(View.VISIBLE);
            else cb.setVisibility(View.GONE);
        }
        //handle ImageView
        View img = v.findViewWithTag("image");
        if(img instanceof ImageView){
            // The "image" value must be a String or null, or the cast throws ClassCastException.
            Map data = mData.get(position);
            Object resid = data.get("image");
            Util.setImageView((ImageView)img,(String)resid);
        }

        return v;
    }



}
