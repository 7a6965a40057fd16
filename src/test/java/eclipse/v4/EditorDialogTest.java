package eclipse.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import eclipse.DB;
import eclipse.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job L6: the table editors on a table of DB, through their own buttons. */
@RunWith(RobolectricTestRunner.class)
public class EditorDialogTest {
  FragmentActivity activity;
  final List<Integer> closed = new ArrayList<>();
  final Handler closeHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      closed.add(msg.what);
    }
  };

  @Before
  public void open() {
    activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    Util.init(activity);
    DB.init(activity, "editor.db");
    DB.exec("CREATE TABLE task (id INTEGER PRIMARY KEY, name TEXT, done INTEGER, sort INTEGER)");
    DB.exec("INSERT INTO task VALUES (1, 'wash', 0, 2), (2, 'cook', 1, 1), (3, 'shop', 0, 3)");
    DB.parseSchema();
  }

  @After
  public void close() {
    DB.close();
  }

  AlertDialog show(android.support.v4.app.DialogFragment dialog) {
    dialog.show(activity.getSupportFragmentManager(), "editor");
    shadowOf(Looper.getMainLooper()).idle();
    return (AlertDialog) dialog.getDialog();
  }

  View row(AlertDialog dialog, int position) {
    ListView list = (ListView) dialog.findViewById(eclipse.R.id.listView);
    return list.getAdapter().getView(position, null, list);
  }

  void ok(AlertDialog dialog) {
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void checkEditorWritesTheChecksAndDeletesCheckedRows() {
    CheckEditorDialog editor = new CheckEditorDialog();
    editor.TABLE = "task";
    editor.FIELD_CHECK = "done";
    editor.FIELD_SORT = "sort";
    editor.CloseHandler = closeHandler;
    AlertDialog dialog = show(editor);
    View first = row(dialog, 0);
    assertEquals("cook", ((TextView) first.findViewById(eclipse.R.id.text)).getText().toString());
    assertTrue(((CheckBox) first.findViewById(eclipse.R.id.check)).isChecked());
    ((CheckBox) row(dialog, 2).findViewById(eclipse.R.id.check)).performClick();
    ok(dialog);
    assertEquals(Arrays.asList("0", "1", "1"), DB.getCol("SELECT done FROM task ORDER BY id"));
    assertEquals(Arrays.asList(0), closed);

    CheckEditorDialog deleter = new CheckEditorDialog();
    deleter.TABLE = "task";
    deleter.DELETE_CHECKED = true;
    dialog = show(deleter);
    ((CheckBox) row(dialog, 0).findViewById(eclipse.R.id.check)).performClick();
    ok(dialog);
    assertEquals(Arrays.asList("cook", "shop"), DB.getCol("SELECT name FROM task ORDER BY id"));
  }

  @Test
  public void switchEditorWritesEveryRowsValue() {
    SwitchEditorDialog editor = new SwitchEditorDialog();
    editor.TABLE = "task";
    editor.FIELD_SWITCH = "done";
    editor.CloseHandler = closeHandler;
    AlertDialog dialog = show(editor);
    Switch wash = (Switch) row(dialog, 0).findViewById(eclipse.R.id.sw);
    Switch cook = (Switch) row(dialog, 1).findViewById(eclipse.R.id.sw);
    assertTrue(cook.isChecked());
    wash.setChecked(true);
    cook.setChecked(false);
    ok(dialog);
    assertEquals(Arrays.asList("1", "0", "0"), DB.getCol("SELECT done FROM task ORDER BY id"));
    assertEquals(Arrays.asList(0), closed);
  }

  @Test
  public void baseFragmentShowsItsTitleInlineAndAsADialog() {
    BaseFragment inline = new BaseFragment();
    inline.TITLE = "inline";
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, inline).commitNow();
    assertEquals("inline", ((TextView) inline.getView().findViewById(eclipse.R.id.tvTitle)).getText().toString());
    BaseFragment dialog = new BaseFragment();
    dialog.TITLE = "dialog";
    AlertDialog shown = show(dialog);
    assertEquals("dialog", ((TextView) shown.findViewById(eclipse.R.id.tvTitle)).getText().toString());
    assertEquals(Util.DIALOG_CLOSE, shown.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
  }

  @Test
  public void sortEditorShowsRowsInSortOrderAndWritesTheNewOrder() {
    SortEditorDialog editor = new SortEditorDialog();
    editor.TABLE = "task";
    editor.FIELD_SORT = "sort";
    editor.CloseHandler = closeHandler;
    AlertDialog dialog = show(editor);
    SortEditorDialog.ItemAdapter adapter = (SortEditorDialog.ItemAdapter) editor.listView.getAdapter();
    assertEquals("cook", adapter.getItemList().get(0).second);
    assertEquals(2L, adapter.getItemId(0));
    adapter.changeItemPosition(0, 2);
    ok(dialog);
    assertEquals(Arrays.asList("wash", "shop", "cook"), DB.getCol("SELECT name FROM task ORDER BY sort"));
    assertEquals(Arrays.asList(0), closed);
  }

  void input(String text) {
    AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) ask.getWindow().getDecorView().findViewWithTag("input")).setText(text);
    ok(ask);
  }

  /** Swipes a row of the list to the left and taps the menu item with the title given. */
  static void layout(View list) {
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 800);
  }

  void swipeAndTap(ListView list, int row, String item) {
    layout(list);
    int y = (list.getChildAt(row).getTop() + list.getChildAt(row).getBottom()) / 2;
    list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, y, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 250, y, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, y, 0));
    layout(list);
    ViewGroup shown = (ViewGroup) list.getChildAt(row);
    for (int i = 0; i < shown.getChildCount(); i++) {
      if (shown.getChildAt(i) instanceof TextView && ((TextView) shown.getChildAt(i)).getText().toString().equals(item)) shown.getChildAt(i).performClick();
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void valueEditorAddsRenamesAndDeletesInMemoryAndInATable() {
    ValueEditorDialog memory = new ValueEditorDialog();
    memory.Items = new ArrayList(Arrays.asList("red", "blue"));
    AlertDialog dialog = show(memory);
    Button add = (Button) dialog.findViewById(eclipse.R.id.btnAdd);
    add.performClick();
    input("");
    assertEquals("名稱不能空白", ShadowToast.getTextOfLatestToast());
    add.performClick();
    input("red");
    assertEquals("新增失敗，已存在該資料", ShadowToast.getTextOfLatestToast());
    add.performClick();
    input("green");
    ListView list = (ListView) dialog.findViewById(eclipse.R.id.listView);
    swipeAndTap(list, 0, "編輯");
    input("pink");
    swipeAndTap(list, 1, "刪除");
    assertEquals(Arrays.asList("pink", "green"), memory.Items);

    ValueEditorDialog table = new ValueEditorDialog();
    table.TABLE = "task";
    dialog = show(table);
    ((Button) dialog.findViewById(eclipse.R.id.btnAdd)).performClick();
    input("cook");
    assertEquals("新增失敗，已存在該資料", ShadowToast.getTextOfLatestToast());
    swipeAndTap((ListView) dialog.findViewById(eclipse.R.id.listView), 0, "刪除");
    assertEquals(Arrays.asList("cook", "shop"), DB.getCol("SELECT name FROM task ORDER BY id"));
  }
}
