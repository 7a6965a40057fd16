package net.talraren.tenderassist;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.jalvero.atableview.foundation.NSIndexPath;
import com.jalvero.atableview.view.ATableView;
import com.jalvero.atableview.view.ATableViewCell;

import eclipse.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: Robolectric, as the phone, launches MainActivity; then each step of -Dsteps (separated
 * by ';') acts as the user and what the screen shows is printed. Steps: section N, tap R,
 * longpress R ITEM, left, right, pref KEY VALUE, back, button TEXT, wait. R is a row's number as
 * printed. Not a test: surefire's default run does not pick this class.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  /**
   * Set by run or by MainActivityTest.launch; every helper reaches the current fragment through
   * it.
   */
  MainActivity activity;

  @Test
  public void run() throws Exception {
    // Started before the activity is launched, so the app's first requests have the site to reach.
    procurement.ProcurementSite.start();
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
    // peek leaves the intent queued; get then takes it to print its short class name.
    if (shadowOf(activity).peekNextStartedActivity() != null) {
      System.out.println("started: " + shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
    }
    System.out.println(screen());
    // With no steps the split gives one empty string, skipped below, so only the first screen is
    // printed; empty steps such as in "a;;b" are skipped as well.
    for (String step : System.getProperty("steps", "").split(";")) {
      if (step.trim().isEmpty()) continue;
      System.out.println("> " + step.trim());
      act(step.trim());
      System.out.println(screen());
    }
  }

  void act(String step) throws Exception {
    // At most three words, so a longpress item or a pref value keeps its spaces: "pref
    // filterKeyword a b" stores "a b".
    String[] w = step.split("\\s+", 3);
    switch (w[0]) {
      // The drawer is clicked at position N with no view, as the drawer's item listener only needs
      // the position.
      case "section": ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(null, Integer.parseInt(w[1]), 0); break;
      // The clicked view is built fresh from the adapter by row(), and the id is the position.
      case "tap": table().performItemClick(row(Integer.parseInt(w[1])), Integer.parseInt(w[1]), 0); break;
      case "longpress": longPress(Integer.parseInt(w[1]), w[2]); break;
      case "left": navButtons().get(0).performClick(); break;
      // right is the last Button of the nav bar, left the first.
      case "right": List<TextView> b = navButtons(); b.get(b.size() - 1).performClick(); break;
      // A pref step with no value stores the empty string.
      case "pref": setPreference(w[1], w.length > 2 ? w[2] : ""); break;
      case "back": activity.onBackPressed(); break;
      // substring(7) drops "button " so the whole label, spaces included, is matched: "button 確定"
      // gives 確定.
      case "button": button(step.substring(7)); break;
      case "wait": waitDownloads(); break;
      default: throw new IllegalArgumentException("unknown step: " + step);
    }
    // Every step ends by running what it queued on the main looper, so the next step or screen
    // sees its result.
    idle();
  }

  /** On the settings screen the preference takes the value as its dialog would; elsewhere it is stored directly. */
  void setPreference(String key, String value) {
    // Elsewhere the value goes straight into the default shared preferences, so the app reads it
    // on its next use, e.g. the filter keyword on the tender list.
    Preference p = current() instanceof PreferenceFragment ? ((PreferenceFragment) current()).findPreference(key) : null;
    if (p instanceof EditTextPreference) ((EditTextPreference) p).setText(value);
    else PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(key, value).commit();
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  Fragment current() {
    return Util.getCurrentFragment(activity);
  }

  ATableView table() {
    return (ATableView) find(current().getView(), ATableView.class);
  }

  View row(int position) {
    // A new view for the position, not the one on screen; it only serves as the clicked view.
    return table().getAdapter().getView(position, null, table());
  }

  /** Long-press: the table remembers the cell, the fragment builds its context menu, an item is chosen. */
  void longPress(int position, String title) {
    ATableView t = table();
    // Calls the listener directly with the position as id too, before the menu is built.
    t.getOnItemLongClickListener().onItemLongClick(t, row(position), position, position);
    // The view fills the menu as it would on a real long-press; an item whose title matches is
    // selected as a context menu item, and a title that matches none does nothing.
    ContextMenuBuilder menu = new ContextMenuBuilder(activity);
    t.createContextMenu(menu);
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      if (item.getTitle().toString().equals(title)) activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
    }
  }

  /** Waits until the download threads have ended and their results are on screen. */
  void waitDownloads() throws InterruptedException {
    // At most 600 rounds of 50 ms, about 30 s; it stops as soon as the latest dialog is missing,
    // hidden or no ProgressDialog, then sleeps 100 ms and idles once more so results posted at the
    // end reach the screen.
    for (int i = 0; i < 600; i++) {
      idle();
      Dialog d = ShadowDialog.getLatestDialog();
      if (d == null || !d.isShowing() || !(d instanceof android.app.ProgressDialog)) break;
      Thread.sleep(50);
    }
    Thread.sleep(100);
    idle();
  }

  void button(String text) {
    AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
    // Positive, negative and neutral are each tried, and every button whose text matches is
    // clicked.
    for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
      if (d.getButton(which) != null && d.getButton(which).getText().toString().equals(text)) d.getButton(which).performClick();
    }
  }

  List<TextView> navButtons() {
    List<TextView> list = new ArrayList<>();
    // Only Button children count, so text between them is skipped and index 0 is always the
    // leftmost button.
    ViewGroup nav = (ViewGroup) current().getView().findViewWithTag("nav");
    for (int i = 0; i < nav.getChildCount(); i++) {
      if (nav.getChildAt(i) instanceof android.widget.Button) list.add((TextView) nav.getChildAt(i));
    }
    return list;
  }

  static View find(View v, Class<?> type) {
    // Depth-first, v itself first; the first match wins, and null comes back when nothing matches.
    if (type.isInstance(v)) return v;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View found = find(((ViewGroup) v).getChildAt(i), type);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** What the screen shows: nav bar, table, preferences, web page, dialog, last toast. */
  String screen() {
    StringBuilder sb = new StringBuilder();
    // A finishing activity is reported alone, with nothing read from its views.
    if (activity.isFinishing()) return "  (activity finished)";
    Fragment f = current();
    sb.append("  page: ").append(f == null ? "-" : f.getClass().getSimpleName()).append('\n');
    View root = f == null ? null : f.getView();
    ViewGroup nav = root == null ? null : (ViewGroup) root.findViewWithTag("nav");
    if (nav != null) {
      sb.append("  nav:");
      for (int i = 0; i < nav.getChildCount(); i++) {
        View c = nav.getChildAt(i);
        String t = ((TextView) c).getText().toString();
        // Buttons come in brackets and other text plain, e.g. " [A] title [B]".
        sb.append(c instanceof android.widget.Button ? " [" + t + "]" : " " + t);
      }
      sb.append('\n');
    }
    // rows() assumes a table, so it is only called when one is found.
    if (root != null && find(root, ATableView.class) != null) {
      List<String> rows = rows();
      // The index is padded to two places, e.g. " 3 text | detail", so it matches the R a tap step
      // takes.
      for (int i = 0; i < rows.size(); i++) sb.append(String.format("  %2d %s%n", i, rows.get(i)));
    }
    if (f instanceof PreferenceFragment) preferences(((PreferenceFragment) f).getPreferenceScreen(), sb);
    WebView web = root == null ? null : (WebView) find(root, WebView.class);
    if (web != null) sb.append("  web: ").append(shadowOf(web).getLastLoadedUrl()).append('\n');
    Dialog d = ShadowDialog.getLatestDialog();
    // Only a showing AlertDialog is printed, with its positive and negative buttons where they are
    // visible.
    if (d instanceof AlertDialog && d.isShowing()) {
      AlertDialog a = (AlertDialog) d;
      sb.append("  dialog: ").append(shadowOf(a).getTitle()).append(" / ").append(shadowOf(a).getMessage());
      for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
        if (a.getButton(which) != null && a.getButton(which).getVisibility() == View.VISIBLE) sb.append(" [").append(a.getButton(which).getText()).append("]");
      }
      sb.append('\n');
    }
    // With no toast yet, null is appended as the text "null".
    sb.append("  toast: ").append(ShadowToast.getTextOfLatestToast());
    return sb.toString();
  }

  /** The visible table, a line a list position: "== title" for a section header, "text | detail" for a row, "*" before a selected row. */
  List<String> rows() {
    ATableView t = table();
    List<NSIndexPath> selected = java.util.Arrays.asList(t.getIndexPathsForSelectedRows());
    List<String> rows = new ArrayList<>();
    // section starts at -1 so cells before any header count as section 0 through Math.max.
    int section = -1, row = 0;
    for (int i = 0; i < t.getAdapter().getCount(); i++) {
      View v = t.getAdapter().getView(i, null, t);
      if (v instanceof ATableViewCell) {
        ATableViewCell c = (ATableViewCell) v;
        TextView d = c.getDetailTextLabel();
        // The selection is matched by section and row, not list position: header, cell, cell,
        // header, cell gives (0,0), (0,1) and (1,0) at positions 1, 2 and 4.
        boolean sel = selected.contains(NSIndexPath.indexPathForRowInSection(row++, Math.max(section, 0)));
        rows.add((sel ? "* " : "") + c.getTextLabel().getText() + (d == null ? "" : " | " + d.getText()));
      } else {
        // Any view that is not a cell is taken as a section header TextView: the section advances
        // and the row count restarts.
        section++;
        row = 0;
        rows.add("== " + ((TextView) v).getText());
      }
    }
    return rows;
  }

  static void preferences(PreferenceGroup group, StringBuilder sb) {
    for (int i = 0; i < group.getPreferenceCount(); i++) {
      Preference p = group.getPreference(i);
      // One line a preference: title, key in brackets, then its summary.
      sb.append("  ").append(p.getTitle()).append(" (").append(p.getKey()).append("): ").append(p.getSummary()).append('\n');
    }
  }
}
