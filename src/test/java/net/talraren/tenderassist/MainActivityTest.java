/*
 * Launches MainActivity under Robolectric and checks what it shows first: five drawer entries,
 * View1Fragment, an ad banner and the tutorial, which is started on the first launch only. Other
 * tests cover the offline warning, settings summaries, the about page URL and the back key. launch
 * is the entry that TenderTest and through it the other site tests use to get a Start.
 */
package net.talraren.tenderassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import eclipse.activity.IntroduceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The app opens, its settings, about page and back key. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  static Start launch() {
    Start s = new Start();
    s.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Start.idle();
    return s;
  }

  @Test
  public void opensWithDrawerFirstSectionAdAndTutorialOnFirstLaunchOnly() {
    Start s = launch();
    ListView drawer = (ListView) s.activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    // Five entries, the last, index 4, being 關於.
    assertEquals(5, drawer.getAdapter().getCount());
    assertEquals("關於", drawer.getAdapter().getItem(4));
    assertTrue(s.current() instanceof View1Fragment);
    assertTrue(Start.find(s.activity.findViewById(android.R.id.content), AdView.class) != null);
    // getNextStartedActivity takes the intent off the queue, so the second launch below is checked
    // against a queue it filled itself.
    Intent tutorial = shadowOf(s.activity).getNextStartedActivity();
    assertEquals(IntroduceActivity.class.getName(), tutorial.getComponent().getClassName());

    // Builds the tutorial from the captured intent; its first Button found depth-first asks to
    // skip, and the positive answer finishes it.
    IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class, tutorial).setup().get();
    Start.find(intro.getWindow().getDecorView(), android.widget.Button.class).performClick();
    AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("確定要跳過App操作介紹?", shadowOf(ask).getMessage().toString());
    ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    Start.idle();
    assertTrue(intro.isFinishing());

    // A second launch in the same test starts no tutorial, as the first launch's state carries
    // over.
    assertNull(shadowOf(launch().activity).getNextStartedActivity());
  }

  @Test
  public void warnsWhenOffline() {
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    // No active network makes the device look offline before launch, and the warning is the first
    // dialog shown.
    shadowOf(cm).setActiveNetworkInfo(null);
    launch();
    AlertDialog first = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
    assertEquals("目前無法連接到主機，請檢查網路設定", shadowOf(first).getMessage().toString());
  }

  @Test
  public void settingsShowValuesAsSummaries() throws Exception {
    Start s = launch();
    s.act("section 3");
    PreferenceFragment settings = (PreferenceFragment) s.current();
    // Three preferences, and pageTender's summary shows its value, 1.
    assertEquals(3, settings.getPreferenceScreen().getPreferenceCount());
    assertEquals("1", settings.findPreference("pageTender").getSummary().toString());
    // On the settings screen this goes through EditTextPreference.setText, so the summary read
    // next comes from the preference itself.
    s.act("pref filterKeyword 大學");
    assertEquals("大學", settings.findPreference("filterKeyword").getSummary().toString());
  }

  @Test
  public void aboutLoadsItsPage() throws Exception {
    Start s = launch();
    s.act("section 4");
    android.webkit.WebView web = (android.webkit.WebView) Start.find(s.current().getView(), android.webkit.WebView.class);
    assertEquals("http://app.example/about/index.html", shadowOf(web).getLastLoadedUrl());
  }

  @Test
  public void backClosesFromMainPagesAndReturnsElsewhere() throws Exception {
    Start s = launch();
    // Back from a second section returns to the previous one; back from there asks before leaving,
    // and 確定 finishes the activity.
    s.act("section 3");
    s.act("section 4");
    s.act("back");
    assertTrue(s.current() instanceof eclipse.fragment.SettingFragment);
    s.act("back");
    AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("確定要離開程式?", shadowOf(ask).getMessage().toString());
    s.act("button 確定");
    assertTrue(s.activity.isFinishing());
  }
}
