/*
 * Checks the paging and tab fragments, the custom ViewPagers, the image fragments and the user
 * guide. Each is embedded or shown in a started activity and then swiped, tab-selected or clicked.
 * A page's fragment is taken from its container's Fragments list, and its title is read from
 * tvTitle. swipe feeds a ten-step drag to a laid-out view and idles the main looper so the pager
 * can settle. Static switches such as TabUtil.ICON_HORIZONTAL and SwipeViewPager.WebViewSwipe are
 * set around the calls that read them.
 */
package eclipse.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import eclipse.R;
import eclipse.Util;
import eclipse.util.TabUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pages, tabs, images and the user guide, through their own public calls. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest extends WithStartedActivity {
  static String title(Fragment page) {
    return ((TextView) page.getView().findViewById(R.id.tvTitle)).getText().toString();
  }

  /** Drags a finger over view from (x1, y1) to (x2, y2) in steps, and lets go. */
  static void swipe(View view, float x1, float y1, float x2, float y2) {
    // The view is laid out first so the touches land inside it.
    layout(view);
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
    // Each move goes a tenth of the way, so a drag from x 400 to 40 passes 364, 328 and on to 40,
    // 10 ms apart.
    for (int i = 1; i <= 10; i++) view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(0, 110, MotionEvent.ACTION_UP, x2, y2, 0));
    // Idling lets the pager finish settling on its new page.
    idle();
  }

  @Test
  public void viewPagerFragmentShowsAPagePerTitleAndSwipesToTheNext() {
    ViewPagerFragment pages = new ViewPagerFragment();
    pages.Titles = new ArrayList(Arrays.asList("新聞", "天氣"));
    embed(pages);
    ViewPager pager = (ViewPager) pages.getView().findViewById(R.id.viewPager);
    assertEquals(2, pager.getAdapter().getCount());
    assertEquals("天氣", pager.getAdapter().getPageTitle(1));
    // A right-to-left drag across most of the width turns to page 1.
    swipe(pager, 400, 400, 40, 400);
    assertEquals(1, pager.getCurrentItem());
    assertEquals("天氣", title((Fragment) pages.Fragments.get(1)));
  }

  @Test
  public void pageTitlesCarryTheirIconBeforeTheTitle() {
    ViewPagerFragment pages = new ViewPagerFragment();
    pages.Titles = new ArrayList(Arrays.asList("新聞"));
    pages.Icons = new ArrayList(Arrays.asList("ic_launcher"));
    embed(pages);
    CharSequence title = ((ViewPager) pages.getView().findViewById(R.id.viewPager)).getAdapter().getPageTitle(0);
    // With an icon, the page title is two spaces and then the title, and one ImageSpan sits on the
    // first space.
    assertEquals("  新聞", title.toString());
    ImageSpan[] icons = ((Spanned) title).getSpans(0, title.length(), ImageSpan.class);
    assertEquals(1, icons.length);
    assertEquals(0, ((Spanned) title).getSpanStart(icons[0]));
    // An unknown drawable name yields null rather than an icon.
    assertNull(Util.getDrawable("no_such_icon"));
  }

  /** The indicator of the tab titled title. */
  static View indicator(TabHost host, String title) {
    ArrayList<View> found = new ArrayList<>();
    host.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
    // The tab's text view is found by its text, and its parent is the indicator layout.
    return (View) found.get(0).getParent();
  }

  @Test
  public void tabHostFragmentShowsTheFragmentOfTheSelectedTab() {
    TabHostFragment tabs = new TabHostFragment();
    tabs.Titles = new ArrayList(Arrays.asList("一", "二"));
    tabs.Icons = new ArrayList(Arrays.asList("ic_launcher", "ic_launcher"));
    embed(tabs);
    TabHost host = (TabHost) tabs.getView().findViewById(android.R.id.tabhost);
    View indicator = indicator(host, "二");
    assertNotNull(((ImageView) indicator.findViewById(R.id.icon)).getDrawable());
    // By default the indicator stacks icon and title vertically.
    assertEquals(android.widget.LinearLayout.VERTICAL, ((android.widget.LinearLayout) indicator).getOrientation());
    host.setCurrentTabByTag("二");
    idle();
    assertEquals("二", host.getCurrentTabTag());
    // The selected tab's page is a BaseFragment that the child manager added under the same tag as
    // the tab.
    Fragment shown = tabs.getChildFragmentManager().findFragmentByTag("二");
    assertTrue(shown instanceof BaseFragment && shown.isVisible());

    // ICON_HORIZONTAL is read while the tabs are built during embed, so it is set just before and
    // reset right after so other tests keep the default.
    TabUtil.ICON_HORIZONTAL = true;
    TabHostFragment plain = new TabHostFragment();
    plain.Titles = new ArrayList(Arrays.asList("三"));
    plain.Icons = tabs.Icons;
    embed(plain);
    TabUtil.ICON_HORIZONTAL = false;
    TabHost plainHost = (TabHost) plain.getView().findViewById(android.R.id.tabhost);
    assertEquals(android.widget.LinearLayout.HORIZONTAL, ((android.widget.LinearLayout) indicator(plainHost, "三")).getOrientation());
  }

  @Test
  public void tabLayoutFragmentSelectsThePageOfATab() {
    TabLayoutFragment tabs = new TabLayoutFragment();
    tabs.Titles = new ArrayList(Arrays.asList("甲", "乙", "丙"));
    embed(tabs);
    TabLayout tabLayout = (TabLayout) tabs.getView().findViewById(R.id.tabLayout);
    ViewPager pager = (ViewPager) tabs.getView().findViewById(R.id.viewpager);
    assertEquals(3, tabLayout.getTabCount());
    assertEquals("乙", tabLayout.getTabAt(1).getText().toString());
    tabLayout.getTabAt(2).select();
    idle();
    // Selecting tab 2 moves the pager to page 2.
    assertEquals(2, pager.getCurrentItem());
    assertEquals("丙", title((Fragment) tabs.Fragments.get(2)));
  }

  /** Two pages, each a WebView. */
  static PagerAdapter webPages() {
    // A minimal adapter whose two pages are WebViews, to test how swipes over a WebView are
    // handled.
    return new PagerAdapter() {
      @Override public int getCount() { return 2; }
      @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
      @Override public Object instantiateItem(ViewGroup container, int position) {
        WebView web = new WebView(container.getContext());
        container.addView(web);
        return web;
      }
      @Override public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
    };
  }

  @Test
  public void swipeViewPagerLetsASwipeOverAWebViewTurnThePageOnlyWhileWebViewSwipeIsSet() {
    SwipeViewPager pager = new SwipeViewPager(activity);
    pager.setAdapter(webPages());
    activity.setContentView(pager);
    layout(pager);
    View web = pager.getChildAt(0);
    SwipeViewPager.WebViewSwipe = false;
    // With WebViewSwipe off, canScroll reports the WebView as scrollable for a -100 dx, so the
    // pager would leave the drag to it.
    assertTrue(pager.canScroll(web, true, -100, 200, 200));
    SwipeViewPager.WebViewSwipe = true;
    // With WebViewSwipe on, canScroll returns false, so the pager takes the drag and turns the
    // page.
    assertFalse(pager.canScroll(web, true, -100, 200, 200));
    swipe(pager, 400, 400, 40, 400);
    assertEquals(1, pager.getCurrentItem());
  }

  @Test
  public void verticalViewPagerPagesOnVerticalSwipes() {
    VerticalViewPager pager = new VerticalViewPager(activity);
    pager.setAdapter(webPages());
    activity.setContentView(pager);
    // A 40-pixel vertical drag is too short to turn the page.
    swipe(pager, 240, 420, 240, 380);
    assertEquals(0, pager.getCurrentItem());
    // A 640-pixel upward drag turns to page 1.
    swipe(pager, 240, 700, 240, 60);
    assertEquals(1, pager.getCurrentItem());
  }

  @Test
  public void imageViewFragmentShowsTheImageEmbeddedAndAsADialogWithoutButtons() {
    ImageViewFragment embedded = new ImageViewFragment();
    // IMAGE accepts a resource id here and a Bitmap further down.
    embedded.IMAGE = R.drawable.ic_launcher;
    embed(embedded);
    assertNotNull(((ImageView) embedded.getView().findViewById(R.id.imageView)).getDrawable());

    ImageViewFragment dialog = new ImageViewFragment();
    dialog.IMAGE = Util.getBitmap(R.drawable.ic_launcher);
    AlertDialog shown = show(dialog);
    assertNotNull(((ImageView) shown.findViewById(R.id.imageView)).getDrawable());
    // In dialog form the negative button is hidden.
    assertEquals(View.GONE, shown.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
  }

  @Test
  public void imageViewPagerFragmentPagesTheImagesWithTheCircleIndicator() {
    ImageViewPagerFragment images = new ImageViewPagerFragment();
    images.IMAGES = new ArrayList(Arrays.asList(R.drawable.ic_launcher, R.drawable.background_material));
    embed(images);
    leaveAndComeBack();
    // After leaving and returning, PAGER is the pager in the current view.
    assertEquals(images.PAGER, images.getView().findViewById(R.id.pager));
    assertEquals(2, images.PAGER.getAdapter().getCount());
    CirclePageIndicator indicator = (CirclePageIndicator) images.getView().findViewById(R.id.indicator);
    swipe(images.PAGER, 400, 400, 40, 400);
    assertEquals(1, images.PAGER.getCurrentItem());
    // The indicator moves the pager itself back to page 0.
    indicator.setCurrentItem(0);
    assertEquals(0, images.PAGER.getCurrentItem());
  }

  @Test
  public void userGuideFragmentPagesTheListAndItsJumpControlClosesIt() {
    final List<Integer> dismissed = new ArrayList<>();
    UserGuideFragment guide = new UserGuideFragment();
    guide.LIST = new ArrayList<>(Arrays.asList(R.drawable.ic_launcher, R.drawable.background_material));
    // JUMP_TEXT labels the single jump button the guide adds.
    guide.JUMP_TEXT = "進入";
    guide.OnDismissHandler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        dismissed.add(msg.what);
      }
    };
    AlertDialog shown = show(guide);
    ViewPager pager = (ViewPager) ((ViewGroup) shown.findViewById(R.id.sgb)).getChildAt(0);
    assertEquals(2, pager.getAdapter().getCount());
    layout(pager);
    ArrayList<View> jumps = new ArrayList<>();
    pager.findViewsWithText(jumps, "進入", View.FIND_VIEWS_WITH_TEXT);
    assertEquals(1, jumps.size());
    Button jump = (Button) jumps.get(0);
    // The button's container starts at x 480, one page width in, so the button sits on the second
    // page.
    assertEquals(480, ((View) jump.getParent()).getLeft());
    pager.setCurrentItem(1);
    idle();
    // The jump button closes the guide and sends what 0 to OnDismissHandler.
    jump.performClick();
    idle();
    assertFalse(shown.isShowing());
    assertEquals(Arrays.asList(0), dismissed);

    UserGuideFragment backed = new UserGuideFragment();
    backed.LIST = guide.LIST;
    // Cancelling the dialog form also removes the fragment.
    show(backed).cancel();
    idle();
    assertFalse(backed.isAdded());
  }
}
