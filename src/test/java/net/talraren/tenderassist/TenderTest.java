package net.talraren.tenderassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import eclipse.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/** Today's tenders, their detail and web page, bookmarks; against the procurement site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TenderTest extends WithProcurementSite {

  /**
   * Launches, then waits until the first downloads are done and the list is on screen.
   */
  static Start launchAndWait() throws Exception {
    Start s = MainActivityTest.launch();
    s.act("wait");
    return s;
  }

  static String dialogMessage() {
    // Takes the latest dialog as an AlertDialog, so it is only called right after a step that
    // shows one.
    return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
  }

  @Test
  public void listsEveryTenderOfTheConfiguredPagesAndStopsAtAnEmptyPage() throws Exception {
    // Set before launch so the app finds five pages configured when it starts reading.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pageTender", "5").commit();
    Start s = launchAndWait();
    List<String> rows = s.rows();
    assertEquals(7, rows.size());
    assertEquals("校園監視系統汰換 | 國立臺灣大學", rows.get(0));
    assertEquals("示波器採購 | 國立清華大學", rows.get(6));
    String pages = site.requests.toString();
    assertTrue(pages.contains("pageIndex=3"));
    assertTrue(!pages.contains("pageIndex=4"));
  }

  @Test
  public void filterAlertsWhenUnsetOrUnmatchedAndTogglesBack() throws Exception {
    Start s = launchAndWait();
    List<String> all = s.rows();
    s.act("right");
    // With no keyword set the right button only alerts; an unmatched keyword alerts too and leaves
    // the list as it was.
    assertEquals("尚未設定過濾關鍵字", dialogMessage());
    s.act("pref filterKeyword 不存在");
    s.act("right");
    assertEquals("沒有符合資料", dialogMessage());
    assertEquals(all, s.rows());
    s.act("pref filterKeyword 大學");
    s.act("right");
    assertEquals(Arrays.asList("校園監視系統汰換 | 國立臺灣大學", "電子期刊資料庫採購 | 國立成功大學"), s.rows());
    assertEquals("已過濾符合資料", ShadowToast.getTextOfLatestToast());
    // With the filter on, the same button cancels it and the full list comes back.
    s.act("right");
    assertEquals(all, s.rows());
    assertEquals("已取消過濾", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void rowOpensItsDetailInFourSectionsAndItsWebPage() throws Exception {
    Start s = launchAndWait();
    List<String> list = s.rows();
    s.act("tap 2");
    List<String> detail = s.rows();
    // The detail opens with the agency section header and its four rows.
    assertEquals(Arrays.asList("== 機關資料", "機關名稱 | 國立成功大學", "單位名稱 | 圖書館", "聯絡人 | 陳美玲", "聯絡電話 | 06-2757575"), detail.subList(0, 5));
    assertTrue(detail.contains("== 領投開標"));
    assertTrue(detail.contains("是否須繳納押標金 | 否"));
    s.act("right");
    WebView web = (WebView) Start.find(s.current().getView(), WebView.class);
    // The row's relative link is appended after /tps/tpam/ as it stands, ../ included.
    assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/tps/tpam/../tpam/tpam_tender_detail.do?pkTpam=1003"));
    // One back leaves the web page, the next the detail, and the list is as before.
    s.act("back");
    s.act("back");
    assertEquals(list, s.rows());
  }

  @Test
  public void longPressBookmarksATenderOnce() throws Exception {
    Start s = launchAndWait();
    s.act("longpress 1 加入書籤");
    // The toast reads 已加入書籤 after the second press too, so the single stored bookmark is what
    // shows the row was added once.
    s.act("longpress 1 加入書籤");
    assertEquals("已加入書籤", ShadowToast.getTextOfLatestToast());
    assertEquals(1, Util.loadBookmark().size());
    assertEquals("人行道鋪面改善工程", ((Hashtable) Util.loadBookmark().get(0)).get("text"));
  }
}
