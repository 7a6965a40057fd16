/*
 * Decides whether a horizontal swipe over a child view changes pages. When the child is a WebView,
 * the static WebViewSwipe flag, shared by every instance, decides: true makes canScroll report
 * false, so the pager swipes pages over web content.
 */
package eclipse.v4;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class SwipeViewPager extends ViewPager {

    /* Override Variables */
    public static boolean    WebViewSwipe = true;

    public SwipeViewPager(Context context) {
        super(context);
    }

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof WebView) {
            return !WebViewSwipe;
        }
        else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }
}
