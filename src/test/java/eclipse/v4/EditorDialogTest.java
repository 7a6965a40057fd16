/*
 * Drives the editor dialogs and fragments of eclipse.v4 through their own buttons, list rows and
 * pickers. They work against a task table of three rows whose sort values order them cook, wash,
 * shop. Each test sets a dialog's public fields and uses the show and embed helpers inherited from
 * WithStartedActivity. It then acts on the views, presses OK and reads the database back with
 * DB.getCol or DB.getRecord. closeHandler records the what of each close message; a successful
 * save is expected to send 0. Helpers swipe a row open to tap its menu, fill the input dialog that
 * Add and Edit open, and work the date and time pickers through the latest support DialogFragment.
 */
package eclipse.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The table editors on a table of DB, through their own buttons. */
@RunWith(RobolectricTestRunner.class)
public class EditorDialogTest extends WithStartedActivity {
  /**
   * Collects the what of every close message in the order they arrive.
   */
  final List<Integer> closed = new ArrayList<>();
  final Handler closeHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      closed.add(msg.what);
    }
  };

  @Before
  public void openTable() {
    DB.init(activity, "editor.db");
    DB.exec("CREATE TABLE task (id INTEGER PRIMARY KEY, name TEXT, done INTEGER, sort INTEGER)");
    // done is 0, 1, 0 and sort is 2, 1, 3 for wash, cook, shop, so cook leads when sorting by
    // sort.
    DB.exec("INSERT INTO task VALUES (1, 'wash', 0, 2), (2, 'cook', 1, 1), (3, 'shop', 0, 3)");
    DB.parseSchema();
  }

  @After
  public void close() {
    DB.close();
  }

  View row(AlertDialog dialog, int position) {
    ListView list = (ListView) dialog.findViewById(eclipse.R.id.listView);
    // Builds a fresh row for the position from the dialog's adapter; a click on that row still
    // changes what the dialog saves, as the checks below show.
    return list.getAdapter().getView(position, null, list);
  }

  void ok(AlertDialog dialog) {
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Idling after the click runs posted work, such as the close message.
    idle();
  }

  @Test
  public void checkEditorWritesTheChecksAndDeletesCheckedRows() {
    CheckEditorDialog editor = new CheckEditorDialog();
    editor.TABLE = "task";
    editor.FIELD_CHECK = "done";
    editor.FIELD_SORT = "sort";
    editor.CloseHandler = closeHandler;
    AlertDialog dialog = show(editor);
    // Sorted by sort, row 0 is cook, whose done value of 1 shows as a tick.
    View first = row(dialog, 0);
    assertEquals("cook", ((TextView) first.findViewById(eclipse.R.id.text)).getText().toString());
    assertTrue(((CheckBox) first.findViewById(eclipse.R.id.check)).isChecked());
    ((CheckBox) row(dialog, 2).findViewById(eclipse.R.id.check)).performClick();
    ok(dialog);
    assertEquals(Arrays.asList("0", "1", "1"), DB.getCol("SELECT done FROM task ORDER BY id"));
    assertEquals(Arrays.asList(0), closed);

    // With no sort field set, rows follow id, so row 0 is wash; DELETE_CHECKED removes the ticked
    // row on OK.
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
    ListView list = (ListView) dialog.findViewById(eclipse.R.id.listView);
    // The switches are read from the laid-out list children, so the decor view is laid out first.
    layout(dialog.getWindow().getDecorView());
    // Rows follow id here, so child 1 is cook (done 1) and turning on child 2, shop, gives 0, 1,
    // 1.
    assertTrue(((Switch) list.getChildAt(1).findViewById(eclipse.R.id.sw)).isChecked());
    ((Switch) list.getChildAt(2).findViewById(eclipse.R.id.sw)).performClick();
    ok(dialog);
    assertEquals(Arrays.asList("0", "1", "1"), DB.getCol("SELECT done FROM task ORDER BY id"));
    assertEquals(Arrays.asList(0), closed);
  }

  @Test
  public void baseFragmentShowsItsTitleInlineAndAsADialog() {
    BaseFragment inline = new BaseFragment();
    inline.TITLE = "inline";
    embed(inline);
    // The inline title must still be there after the activity is left and returned to.
    leaveAndComeBack();
    assertEquals("inline", ((TextView) inline.getView().findViewById(eclipse.R.id.tvTitle)).getText().toString());
    BaseFragment dialog = new BaseFragment();
    dialog.TITLE = "dialog";
    AlertDialog shown = show(dialog);
    assertEquals("dialog", ((TextView) shown.findViewById(eclipse.R.id.tvTitle)).getText().toString());
    // In dialog form the negative button carries the Util.DIALOG_CLOSE label.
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
    // Items are pairs whose second value is the name, and the item id is the row id, so cook, with
    // id 2, comes first.
    assertEquals("cook", adapter.getItemList().get(0).second);
    assertEquals(2L, adapter.getItemId(0));
    // Moving item 0 to position 2 gives the order wash, shop, cook, which OK writes back into
    // sort.
    adapter.changeItemPosition(0, 2);
    ok(dialog);
    assertEquals(Arrays.asList("wash", "shop", "cook"), DB.getCol("SELECT name FROM task ORDER BY sort"));
    assertEquals(Arrays.asList(0), closed);
  }

  void input(String text) {
    // The input dialog is the latest dialog shown, and its text field carries the tag "input".
    AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) ask.getWindow().getDecorView().findViewWithTag("input")).setText(text);
    ok(ask);
  }

  /** Swipes a row of the list to the left and taps the menu item with the title given. */
  void swipeAndTap(ListView list, int row, String item) {
    // Laying out first gives rows real bounds; the touch is aimed at the vertical middle of the
    // row.
    layout(list);
    int y = (list.getChildAt(row).getTop() + list.getChildAt(row).getBottom()) / 2;
    // A 300-pixel drag leftward, from x 400 to 100, opens the row's swipe menu.
    list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, y, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 250, y, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, y, 0));
    // Laying out again makes the menu items children of the row; every TextView child whose text
    // equals item is clicked.
    layout(list);
    ViewGroup shown = (ViewGroup) list.getChildAt(row);
    for (int i = 0; i < shown.getChildCount(); i++) {
      if (shown.getChildAt(i) instanceof TextView && ((TextView) shown.getChildAt(i)).getText().toString().equals(item)) shown.getChildAt(i).performClick();
    }
    idle();
  }

  @Test
  public void valueEditorAddsRenamesAndDeletesInMemoryAndInATable() {
    ValueEditorDialog memory = new ValueEditorDialog();
    memory.Items = new ArrayList(Arrays.asList("red", "blue"));
    AlertDialog dialog = show(memory);
    Button add = (Button) dialog.findViewById(eclipse.R.id.btnAdd);
    add.performClick();
    // An empty name is refused with a toast.
    input("");
    assertEquals("名稱不能空白", ShadowToast.getTextOfLatestToast());
    add.performClick();
    // red already exists, so adding it is refused with a different toast.
    input("red");
    assertEquals("新增失敗，已存在該資料", ShadowToast.getTextOfLatestToast());
    add.performClick();
    input("green");
    ListView list = (ListView) dialog.findViewById(eclipse.R.id.listView);
    // Editing row 0 turns red into pink; deleting row 1 then removes blue, leaving pink and green.
    swipeAndTap(list, 0, "編輯");
    input("pink");
    swipeAndTap(list, 1, "刪除");
    assertEquals(Arrays.asList("pink", "green"), memory.Items);

    ValueEditorDialog table = new ValueEditorDialog();
    table.TABLE = "task";
    dialog = show(table);
    ((Button) dialog.findViewById(eclipse.R.id.btnAdd)).performClick();
    // In table mode the new value is checked against existing names, so cook is refused as a
    // duplicate.
    input("cook");
    assertEquals("新增失敗，已存在該資料", ShadowToast.getTextOfLatestToast());
    // The rows follow id, so row 0 is wash, and the delete menu removes that task.
    swipeAndTap((ListView) dialog.findViewById(eclipse.R.id.listView), 0, "刪除");
    assertEquals(Arrays.asList("cook", "shop"), DB.getCol("SELECT name FROM task ORDER BY id"));
  }

  /**
   * The editor fields take a raw ArrayList, so the varargs are copied into one.
   */
  static ArrayList list(String... items) {
    return new ArrayList(Arrays.asList(items));
  }

  View field(MultiValueEditorDialog editor, int row, int child) {
    // vLinear holds one row per field; in the rows used here, child 1 is the input widget.
    return ((ViewGroup) editor.vLinear.getChildAt(row)).getChildAt(child);
  }

  android.support.v4.app.DialogFragment picker() {
    // Idling first lets the picker's fragment transaction commit, so it is the last fragment of
    // the support manager.
    idle();
    List<android.support.v4.app.Fragment> shown = activity.getSupportFragmentManager().getFragments();
    return (android.support.v4.app.DialogFragment) shown.get(shown.size() - 1);
  }

  void pickDate(int year, int month, int day) {
    com.fourmob.datetimepicker.date.DatePickerDialog date = (com.fourmob.datetimepicker.date.DatePickerDialog) picker();
    date.onDayOfMonthSelected(year, month, day);
    // A day is chosen first and then confirmed with the done button, in that order.
    date.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
  }

  @Test
  public void multiValueEditorInsertsAndUpdatesThroughEachFieldType() {
    // Every column is TEXT, so each widget's value is saved as the string it produces.
    DB.exec("CREATE TABLE item (id INTEGER PRIMARY KEY, name TEXT, qty TEXT, color TEXT, done TEXT, tags TEXT, day TEXT, at TEXT, code TEXT)");
    DB.parseSchema();
    MultiValueEditorDialog editor = new MultiValueEditorDialog();
    editor.TABLE = "item";
    editor.FIELDS = list("name", "qty", "color", "done", "tags", "day", "at", "code");
    editor.HINTS = editor.FIELDS;
    // One type per field, in the same order as FIELDS.
    editor.TYPES = list("edit", "number", "spinner", "switch", "multi", "date", "datetime", "edit");
    // Choices are given as comma-separated text for the spinner and the multi-choice field.
    editor.FIELD_ITEMS.put("color", "red,blue");
    editor.FIELD_ITEMS.put("tags", "a,b,c");
    // code is read-only, so its field is disabled and it is saved as an empty string.
    editor.READ_ONLY.add("code");
    editor.CloseHandler = closeHandler;
    AlertDialog dialog = show(editor);
    ((EditText) editor.layout.findViewWithTag("name")).setText("bolt");
    ((EditText) editor.layout.findViewWithTag("qty")).setText("12");
    ((android.widget.Spinner) field(editor, 2, 1)).setSelection(1);
    // Layout and idle let the spinner deliver its selection before the switch is touched.
    layout(editor.layout);
    idle();
    ((Switch) field(editor, 3, 1)).setChecked(true);
    // Tapping tags opens a multi-choice list; ticking items 0 and 2 stores a,c.
    editor.layout.findViewWithTag("tags").performClick();
    AlertDialog tags = (AlertDialog) ShadowDialog.getLatestDialog();
    tags.getListView().setItemChecked(0, true);
    tags.getListView().setItemChecked(2, true);
    ok(tags);
    editor.layout.findViewWithTag("day").performClick();
    // The month argument counts from zero, so 2 is saved as month 03 in year-month-day form.
    pickDate(2024, 2, 5);
    editor.layout.findViewWithTag("at").performClick();
    // A datetime field opens the date picker first and then a time picker; month 11 becomes 12,
    // and 9 and 5 become 09:05:00.
    pickDate(2024, 11, 24);
    com.sleepbot.datetimepicker.time.TimePickerDialog time = (com.sleepbot.datetimepicker.time.TimePickerDialog) picker();
    ((com.sleepbot.datetimepicker.time.RadialPickerLayout) time.getView().findViewById(com.fourmob.datetimepicker.R.id.time_picker)).setTime(9, 5);
    time.getView().findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
    assertFalse(editor.layout.findViewWithTag("code").isEnabled());
    ok(dialog);
    // The new record got id 1 and the switch was saved as 1.
    assertEquals(Arrays.asList("1", "bolt", "12", "blue", "1", "a,c", "2024-03-05", "2024-12-24 09:05:00", ""), recordOf("1"));
    assertEquals(Arrays.asList(0), closed);

    MultiValueEditorDialog update = new MultiValueEditorDialog();
    update.TABLE = "item";
    // With ID set, the editor loads that row into its fields, and OK updates it instead of
    // inserting a new one.
    update.ID = "1";
    update.FIELDS = list("name");
    update.HINTS = list("name");
    update.TYPES = list("edit");
    dialog = show(update);
    assertEquals("bolt", ((EditText) update.layout.findViewWithTag("name")).getText().toString());
    ((EditText) update.layout.findViewWithTag("name")).setText("nut");
    ok(dialog);
    assertEquals(Arrays.asList("nut"), DB.getCol("SELECT name FROM item"));

    MultiValueEditorDialog missing = new MultiValueEditorDialog();
    missing.TABLE = "item";
    // ID 9 matches no row; OK closes the dialog and leaves the only row unchanged.
    missing.ID = "9";
    missing.FIELDS = missing.HINTS = update.FIELDS;
    missing.TYPES = update.TYPES;
    ok(dialog = show(missing));
    assertFalse(dialog.isShowing());
    assertEquals(Arrays.asList("nut"), DB.getCol("SELECT name FROM item"));
  }

  List<String> recordOf(String id) {
    java.util.Hashtable row = DB.getRecord("item", "id", id);
    List<String> values = new ArrayList<>();
    // String.valueOf makes a null column compare as the text "null".
    for (String f : new String[] {"id", "name", "qty", "color", "done", "tags", "day", "at", "code"}) values.add(String.valueOf(row.get(f)));
    return values;
  }

  public static class Refusing extends MultiValueEditorDialog {
    @Override
    boolean checkData() {
      return false;
    }
  }

  @Test
  public void multiValueEditorViewModeRefusalAndButtonRows() {
    final List<Object> pressed = new ArrayList<>();
    Handler press = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        pressed.add(msg.obj);
      }
    };
    MultiValueEditorDialog viewer = new MultiValueEditorDialog();
    viewer.TABLE = "task";
    viewer.ID = "2";
    // VIEW_MODE hides the positive button and leaves the negative button as Close.
    viewer.VIEW_MODE = true;
    viewer.FIELDS = list("name", "done");
    viewer.HINTS = viewer.FIELDS;
    viewer.TYPES = list("edit", "switch");
    viewer.addButton1("print", press, "#FF0000");
    viewer.addButton2("mail", press);
    AlertDialog dialog = show(viewer);
    assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    assertEquals(Util.DIALOG_CLOSE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    // In view mode the row for the done switch holds a single child.
    assertEquals(1, ((ViewGroup) viewer.vLinear.getChildAt(1)).getChildCount());
    ((ViewGroup) viewer.vLinear.getChildAt(2)).getChildAt(0).performClick();
    ((ViewGroup) viewer.vLinear.getChildAt(3)).getChildAt(0).performClick();
    idle();
    assertEquals(Arrays.asList("print", "mail"), pressed);

    Refusing refusing = new Refusing();
    refusing.TABLE = "task";
    refusing.FIELDS = list("name");
    refusing.HINTS = list("name");
    refusing.TYPES = list("edit");
    dialog = show(refusing);
    ((EditText) refusing.layout.findViewWithTag("name")).setText("iron");
    ok(dialog);
    // A refused OK leaves the dialog open, copies the typed value into Row and inserts nothing, so
    // the table still has 3 rows.
    assertTrue(dialog.isShowing());
    assertEquals("iron", refusing.Row.get("name"));
    assertEquals(3L, DB.getRecordCount("task"));
  }

  TableListFragment tableList(final List<Object> heard) {
    Handler hear = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        // Item clicks carry the row as a Hashtable, so its name is recorded; other messages record
        // their what.
        heard.add(msg.obj instanceof java.util.Hashtable ? ((java.util.Hashtable) msg.obj).get("name") : msg.what);
      }
    };
    final TableListFragment tasks = new TableListFragment();
    tasks.TABLE = "task";
    // Only unfinished tasks, highest sort first, which lists shop (3) before wash (2).
    tasks.WHERE_COND = "[task].[done]=0";
    tasks.SORT = "[task].[sort] DESC";
    tasks.LAYOUT_RES_ID = eclipse.R.layout.fragment_tablelist;
    tasks.ITEM_RES_ID = eclipse.R.layout.listview_item_tablelist;
    tasks.addButton("add", hear);
    tasks.addSwipeMenu("delete", new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        // The swipe menu sends the tapped row; deleting it by id and calling refresh updates the
        // list.
        DB.deleteRecord("task", Long.parseLong((String) ((java.util.Hashtable) msg.obj).get("id")));
        tasks.refresh();
      }
    });
    tasks.OnItemClickHandler = hear;
    tasks.OnItemLongClickHandler = hear;
    return tasks;
  }

  @Test
  public void tableListShowsFilteredSortedRowsWithButtonsClicksAndSwipeMenu() {
    List<Object> heard = new ArrayList<>();
    TableListFragment tasks = tableList(heard);
    tasks.CLOSE_BUTTON = false;
    embed(tasks);
    leaveAndComeBack();
    ListView list = (ListView) tasks.getView().findViewWithTag("listView");
    layout(list);
    // cook is done, so only wash and shop are listed.
    assertEquals(2, list.getCount());
    assertEquals("shop", ((TextView) list.getChildAt(0).findViewWithTag("name")).getText().toString());
    assertEquals("add", ((Button) tasks.getView().findViewWithTag("btn1")).getText().toString());
    // With one button added, the second button is hidden.
    assertEquals(View.GONE, tasks.getView().findViewWithTag("btn2").getVisibility());
    tasks.getView().findViewWithTag("btn1").performClick();
    list.performItemClick(list.getChildAt(1), 1, 1);
    list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
    idle();
    // Button 1 sends what 0, the click on position 1 gives wash and the long click on position 0
    // gives shop.
    assertEquals(Arrays.asList(0, "wash", "shop"), heard);
    // Row 0 is shop, so the delete menu removes it and one row is left.
    swipeAndTap(list, 0, "delete");
    assertEquals(Arrays.asList("wash", "cook"), DB.getCol("SELECT name FROM task ORDER BY id"));
    assertEquals(1, list.getCount());

    AlertDialog dialog = show(tableList(heard));
    assertEquals(Util.DIALOG_CLOSE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    // Only wash is still undone, so the dialog form lists one row.
    assertEquals(1, ((ListView) dialog.findViewById(android.R.id.content).findViewWithTag("listView")).getCount());
  }

  @Test
  public void tableListJoinAliasesClashingColumns() {
    DB.exec("CREATE TABLE note (id INTEGER PRIMARY KEY, task INTEGER, name TEXT)");
    DB.exec("INSERT INTO note VALUES (7, 2, 'spicy')");
    DB.parseSchema();
    TableListFragment tasks = tableList(new ArrayList<>());
    // The always-true condition replaces the done filter; only cook, id 2, has a matching note.
    tasks.WHERE_COND = "1=1";
    tasks.addJoin("INNER JOIN", "note", "[note].[task]=[task].[id]");
    embed(tasks);
    tasks.refresh();
    assertEquals(1, tasks.Rows.size());
    java.util.Hashtable row = (java.util.Hashtable) tasks.Rows.get(0);
    // Columns that clash, id and name, come back with the table as a prefix, note_id and
    // note_name, while task keeps its own bare names and note's unique task column stays bare.
    assertEquals(Arrays.asList("2", "cook", "7", "spicy", "2"), Arrays.asList(row.get("id"), row.get("name"), row.get("note_id"), row.get("note_name"), row.get("task")));
  }
}
