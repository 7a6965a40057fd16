/*
 * Pages a ViewPager through a list of mixed image sources. instantiateItem creates an ImageView,
 * loads it with Glide or a direct bitmap depending on the source's type, adds it to the pager and
 * returns it as the page key. destroyItem removes that same view. When ClickHandler is set, a tap
 * sends it an empty message whose what is the page position.
 */
package eclipse.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    public Handler ClickHandler=null;
    /**
     * An LRU cache of bitmaps whose size is counted in bytes.
     */
    public class ImageCache extends LruCache<String, Bitmap> {

        public ImageCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            // This runs on eviction, removal and replacement alike, so a bitmap must not be drawn
            // after it leaves the cache.
            oldValue.recycle();
        }
    }

    private List<Object> mImages = new ArrayList<Object>();
    private Context mContext;

    public ImagePagerAdapter(Context mContext,List<Object> mImages) {
        // Only the application context is kept and given to Glide and new ImageViews.
        this.mContext = mContext.getApplicationContext();
        // A null list leaves the empty default, so the pager shows no pages.
        if(mImages!=null)this.mImages = mImages;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The view returned by instantiateItem is its own key, so the match is by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(mContext);

        try {
            Object data = mImages.get(position);

            if(data instanceof String) {
                String url = (String) data;
                // Strings with these schemes are parsed as URIs. Any other string, such as
                // "/sdcard/a.jpg", is loaded as a file path.
                if(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:///")) {
                    Glide.with(mContext).load(Uri.parse(url)).into(imageView);
                } else {
                    Glide.with(mContext).load(new File(url)).into(imageView);
                }
            } else if(data instanceof android.net.Uri) {
                android.net.Uri url = (android.net.Uri) data;
                Glide.with(mContext).load(url).into(imageView);
            } else if(data instanceof File) {
                Glide.with(mContext).load((File)data).into(imageView);
            } else if(data instanceof Integer) {
                int resid = (Integer) data;
                Glide.with(mContext).load(Integer.valueOf(resid)).into(imageView);
            } else if(data instanceof Bitmap) {
                imageView.setImageBitmap((Bitmap)data);
            } else if(data instanceof ImageView) {
                // A supplied ImageView becomes the page itself; adding it fails if it already has
                // a parent.
                imageView = (ImageView)data;
            }
        } catch (Exception e) {
            // On any exception the error is only printed, and the page falls back to the new,
            // empty ImageView.
            e.printStackTrace();
        }
        // Set on the view that is added, which may be an ImageView handed in as the image.
        if (ClickHandler != null)
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the final parameter, so each page's listener reports its own
                    // index.
                    ClickHandler.sendEmptyMessage(position);
                }
            });
        ((ViewPager)container).addView(imageView, 0);
        // Added at index 0, but the pager identifies pages by this returned object, not by child
        // order.
        return imageView;
    }

    /**
     * object is the view returned by instantiateItem, so removing it undoes addView.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        (container).removeView((View)object);
    }
}
