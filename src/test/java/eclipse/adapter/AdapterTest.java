/*
 * Exercises the adapters of this package by placing them behind a ListView, or a ViewPager for
 * image pages, in a Robolectric activity. Rows are read back either from a list laid out at a
 * fixed 480 by 800 size or from getView called with a recycled row. Records are built with
 * DBTest.rec and looked up by field name. Filtering goes through the Filter API, with the main
 * looper idled until results are published.
 */
package eclipse.adapter;

import static eclipse.DBTest.rec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/** The list adapters in a ListView or ViewPager of a started activity. */
@RunWith(RobolectricTestRunner.class)
public class AdapterTest {
  Activity activity;
  ListView list;

  @Before
  public void start() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    list = new ListView(activity);
    activity.setContentView(list);
  }

  void show(android.widget.ListAdapter adapter) {
    // setAdapter alone builds no child views; the exact measure and layout make the ListView
    // create its visible rows, so getChildAt can find them.
    list.setAdapter(adapter);
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 800);
  }

  String text(int row, int id) {
    // The row index is a child index among visible rows, which matches the adapter position only
    // while the list is unscrolled.
    return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
  }


  @Test
  public void commonAdapterFillsReusedRows() {
    // The root of simple_list_item_1 is itself a TextView, so convert casts the convert view
    // directly.
    CommonAdapter<String> adapter = new CommonAdapter<String>(activity, Arrays.asList("pen", "ink"), android.R.layout.simple_list_item_1) {
      @Override
      public void convert(ViewHolder helper, String item) {
        ((TextView) helper.getConvertView()).setText(item);
      }
    };
    show(adapter);
    assertEquals("ink", text(1, android.R.id.text1));
    View first = list.getChildAt(0);
    // Handing row 0 back as convertView for position 1 must return that same view, now refilled
    // with "ink", as the next line checks.
    assertSame(first, adapter.getView(1, first, list));
    assertEquals("ink", ((TextView) first).getText().toString());
  }

  /** A recycled row whose views carry the tags name, qty and check. */
  LinearLayout taggedRow() {
    // These rows carry no ids, only tags, so the adapter's tag-based binding is what fills them.
    LinearLayout row = new LinearLayout(activity);
    for (String tag : new String[] {"name", "qty"}) {
      TextView tv = new TextView(activity);
      tv.setTag(tag);
      row.addView(tv);
    }
    CheckBox check = new CheckBox(activity);
    check.setTag("check");
    row.addView(check);
    return row;
  }

  @Test
  public void customArrayAdapterBindsByIdsAndTagsAndShowsCheckOnlyWhenAsked() {
    ArrayList data = new ArrayList(Arrays.asList(rec("name", "pen", "qty", "3"), rec("name", "ink", "qty", "7")));
    // The id-based constructor puts field i of each record into the view whose id is at index i.
    show(new CustomArrayAdapter(activity, data, android.R.layout.simple_list_item_2, new String[] {"name", "qty"}, new int[] {android.R.id.text1, android.R.id.text2}));
    assertEquals("7", text(1, android.R.id.text2));

    // Without an id array, this constructor binds each field to the child view whose tag equals
    // the field name.
    CustomArrayAdapter tagged = new CustomArrayAdapter(activity, data, android.R.layout.simple_list_item_2, new String[] {"name", "qty"});
    View row = tagged.getView(0, taggedRow(), list);
    assertEquals("pen", ((TextView) row.findViewWithTag("name")).getText().toString());
    // The check box stays hidden while SHOW_CHECK is false.
    assertEquals(View.GONE, row.findViewWithTag("check").getVisibility());
    final int[] clicks = {0};
    tagged.SHOW_CHECK = true;
    tagged.setOnCheckListener(v -> clicks[0]++);
    // Rebinding the same row after SHOW_CHECK is set shows the check box, and one click reaches
    // the listener exactly once.
    row = tagged.getView(1, row, list);
    assertEquals("7", ((TextView) row.findViewWithTag("qty")).getText().toString());
    assertEquals(View.VISIBLE, row.findViewWithTag("check").getVisibility());
    row.findViewWithTag("check").performClick();
    assertEquals(1, clicks[0]);
  }

  @Test
  public void customSimpleAdapterAlternatesColoursAndSetsTheImage() {
    // The image field holds a drawable resource id as a string; the second record leaves it empty.
    List data = Arrays.asList(rec("name", "pen", "image", String.valueOf(android.R.drawable.star_on)), rec("name", "ink", "image", ""));
    CustomSimpleAdapter adapter = new CustomSimpleAdapter(activity, data, android.R.layout.simple_list_item_1, new String[] {"name"}, new int[] {android.R.id.text1});
    adapter.ALTERNATE_COLOR = true;
    show(adapter);
    // With ALTERNATE_COLOR, row 1 gets COLORS[1] and row 0 gets COLORS[0], as checked further
    // down.
    assertEquals(adapter.COLORS[1], ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
    // A hand-built row adds an ImageView tagged "image", although only name is mapped, to show
    // that the adapter loads the image by tag.
    LinearLayout row = new LinearLayout(activity);
    TextView name = new TextView(activity);
    name.setId(android.R.id.text1);
    ImageView image = new ImageView(activity);
    image.setTag("image");
    row.addView(name);
    row.addView(image);
    adapter.getView(0, row, list);
    // The shadow reports which resource the drawable was created from, proving the string id was
    // turned into a resource.
    assertEquals(android.R.drawable.star_on, shadowOf(image.getDrawable()).getCreatedFromResId());
    assertEquals(adapter.COLORS[0], ((ColorDrawable) row.getBackground()).getColor());
  }

  void filter(Filter filter, String text) throws InterruptedException {
    final boolean[] done = {false};
    // Filtering runs off the main thread and reports back through the main looper, so the loop
    // sleeps and idles up to 100 times, about two seconds.
    filter.filter(text, count -> done[0] = true);
    for (int i = 0; i < 100 && !done[0]; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void simpleAdapterFilterMatchesAnyValueIgnoringCaseAndRestoresOnEmpty() throws Exception {
    List data = new ArrayList(Arrays.asList(rec("name", "Pen", "shop", "north"), rec("name", "ink", "shop", "SOUTH"), rec("name", "cup", "shop", "south")));
    SimpleAdapter adapter = new SimpleAdapter(activity, data, android.R.layout.simple_list_item_2, new String[] {"name", "shop"}, new int[] {android.R.id.text1, android.R.id.text2});
    show(adapter);
    Filter filter = adapter.getFilter();
    // Any field value may match, ignoring case: "south" matches both SOUTH and south, giving 2
    // rows.
    filter(filter, "south");
    assertEquals(2, adapter.getCount());
    // "PEN" matches only the name Pen, so a single row remains.
    filter(filter, "PEN");
    assertEquals("Pen", ((Hashtable) adapter.getItem(0)).get("name"));
    assertEquals(1, adapter.getCount());
    // Filtering with empty text brings back all three original records.
    filter(adapter.getFilter(), "");
    assertEquals(3, adapter.getCount());
  }

  @Test
  public void imagePagerShowsEachKindOfImageAndReportsTaps() throws Exception {
    Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    File file = File.createTempFile("img", ".png");
    // Seven image sources of different kinds: a URL string, a path string, a Uri, a File, a
    // resource id at index 4, a Bitmap at index 5 and an ImageView at index 6.
    List<Object> images = Arrays.asList("http://example.invalid/a.png", file.getPath(), Uri.fromFile(file), file, android.R.drawable.star_on, bitmap, new ImageView(activity));
    ViewPager pager = new ViewPager(activity);
    activity.setContentView(pager);
    ImagePagerAdapter adapter = new ImagePagerAdapter(activity, images);
    final List<Integer> taps = new ArrayList<>();
    // The test expects each tap message to carry its page position in what.
    adapter.ClickHandler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        taps.add(msg.what);
      }
    };
    for (int i = 0; i < images.size(); i++) {
      // instantiateItem returns the page view itself, so the view and the key object are the same.
      ImageView page = (ImageView) adapter.instantiateItem(pager, i);
      assertTrue(adapter.isViewFromObject(page, page));
      // The Bitmap is shown as is, the same instance the list held.
      if (i == 5) assertSame(bitmap, ((BitmapDrawable) page.getDrawable()).getBitmap());
      // Only pages 4 and 6 are clicked, so the taps must read 4 then 6.
      if (i == 4 || i == 6) page.performClick();
    }
    // Click messages are posted to the main looper and only arrive once it idles.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList(4, 6), taps);
    // Every instantiateItem call added its page to the pager, one child per image.
    assertEquals(images.size(), pager.getChildCount());
  }
}
