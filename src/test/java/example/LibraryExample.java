/*
 * Creates a fruit table of three rows through DB, shows it in a TableListFragment inside a
 * Robolectric activity, then plays a left swipe on the second row and a tap on its 刪除 swipe-menu
 * item. The item's Handler deletes the swiped row and refreshes the list, and print dumps the
 * table before and after so the effect shows in the output. Util.init and DB.init run before any
 * other DB call, and DB.parseSchema runs after the table is created and before the rows are
 * inserted.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import eclipse.DB;
import eclipse.R;
import eclipse.Util;
import eclipse.v4.TableListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Hashtable;

/**
 * The eclipse library as a caller uses it: a table in DB, shown by TableListFragment, whose swipe
 * menu item deletes the row it is swiped on. Run by `mvn -q test -Dtest=LibraryExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
  /**
   * Each result row is a Hashtable keyed by column name, and ordering by id keeps the before and
   * after dumps in the same order.
   */
  static void print(String when) {
    System.out.println(when + ":");
    for (Object row : DB.query("SELECT id, name FROM fruit ORDER BY id")) System.out.println("  " + ((Hashtable) row).get("id") + " " + ((Hashtable) row).get("name"));
  }

  /** Lays the list out on a 480x800 screen, as the phone would before showing it. */
  static void place(View list) {
    // Without a layout pass the ListView has no child views yet, so getChildAt(1) below would have
    // no row to give.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 800);
  }

  @Test
  public void deleteARowWithTheSwipeMenu() {
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    Util.init(activity);
    DB.init(activity, "example.db");
    DB.exec("CREATE TABLE fruit (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
    DB.parseSchema();
    for (String name : new String[] {"apple", "banana", "cherry"}) {
      Hashtable row = new Hashtable();
      row.put("name", name);
      DB.insertRecord("fruit", row);
    }

    final TableListFragment fruits = new TableListFragment();
    fruits.TABLE = "fruit";
    fruits.LAYOUT_RES_ID = R.layout.fragment_tablelist;
    fruits.ITEM_RES_ID = R.layout.listview_item_tablelist;
    // msg.obj carries the swiped row's Hashtable, and the Handler runs on the main looper, so it
    // only runs when that looper is idled below.
    fruits.addSwipeMenu("刪除", new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        Hashtable row = (Hashtable) msg.obj;
        // The row holds its id as a String, so it is parsed to the long that deleteRecord takes.
        DB.deleteRecord("fruit", Long.parseLong((String) row.get("id")));
        fruits.refresh();
      }
    });
    // commitNow attaches the fragment at once, so getView() below already has the list.
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fruits).commitNow();
    print("before");

    // The user swipes the second row to the left and taps 刪除.
    ListView list = (ListView) fruits.getView().findViewWithTag("listView");
    place(list);
    View second = list.getChildAt(1);
    // Vertical middle of the second row, e.g. a row from 100 to 200 gives 150.
    int y = (second.getTop() + second.getBottom()) / 2;
    // Down at x 400, move to 250, up at 100, 0, 10 and 20 ms apart: a 300 px swipe to the left on
    // one line.
    list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, y, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 250, y, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, y, 0));
    place(list);
    ViewGroup swiped = (ViewGroup) list.getChildAt(1);
    // Searches the swiped row's children for the TextView reading 刪除, the menu item, and clicks
    // it.
    for (int i = 0; i < swiped.getChildCount(); i++) {
      View item = swiped.getChildAt(i);
      if (item instanceof TextView && ((TextView) item).getText().toString().equals("刪除")) item.performClick();
    }
    // Runs the queued handler message, which deletes the row and refreshes, before the after dump.
    shadowOf(Looper.getMainLooper()).idle();
    print("after");
    DB.close();
  }
}
