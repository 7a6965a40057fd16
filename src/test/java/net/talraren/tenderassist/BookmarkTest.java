/*
 * Drives the bookmarks screen, drawer section 2, through Start. The first test bookmarks tenders
 * by long-press on the tender list, checks they are listed in the order added, that tapping one
 * opens its tender detail, and that a fresh launch still lists both. The second saves four
 * bookmarks directly through Util.saveBookmark, then selects and deletes two in edit mode and
 * checks what remains on screen and in storage.
 */
package net.talraren.tenderassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eclipse.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/** The bookmarks screen lists, opens and deletes bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest extends WithProcurementSite {

  @Test
  public void listsBookmarksInOrderOpensThemAndKeepsThemAcrossRestarts() throws Exception {
    Start s = TenderTest.launchAndWait();
    s.act("longpress 3 加入書籤");
    s.act("section 2");
    assertEquals(Arrays.asList("雲端主機租賃服務 | 衛生福利部"), s.rows());
    s.act("section 0");
    // Row 1 is bookmarked after row 3, and the bookmark list shows it second: order added, not
    // list position.
    s.act("longpress 1 加入書籤");
    s.act("section 2");
    assertEquals(Arrays.asList("雲端主機租賃服務 | 衛生福利部", "人行道鋪面改善工程 | 臺北市政府工務局"), s.rows());
    s.act("tap 1");
    assertTrue(s.current() instanceof TenderViewFragment);
    assertTrue(s.rows().contains("標案案號 | TPE-2026-88"));

    Start again = TenderTest.launchAndWait();
    again.act("section 2");
    assertEquals(2, again.rows().size());
  }

  /**
   * A bookmark row shows "text | detail", so bookmark("a") is listed as "a | 機關".
   */
  static Hashtable bookmark(String title) {
    Hashtable h = new Hashtable();
    h.put("text", title);
    h.put("detail", "機關");
    h.put("link", "../tpam/tpam_tender_detail.do?pkTpam=" + title);
    return h;
  }

  @Test
  public void deleteRemovesTheSelectedRowsAndKeepsTheOthersInOrder() throws Exception {
    Start s = TenderTest.launchAndWait();
    Util.saveBookmark(new ArrayList(Arrays.asList(bookmark("a"), bookmark("b"), bookmark("c"), bookmark("d"))));
    s.act("section 2");
    s.act("right");
    s.act("right");
    assertEquals("編輯", s.navButtons().get(1).getText().toString());
    assertEquals(4, s.rows().size());
    s.act("right");
    // Selects rows 2 and 0, c and a; the next right press deletes them and b and d keep their
    // order.
    s.act("tap 2");
    s.act("tap 0");
    s.act("right");
    assertEquals(Arrays.asList("b | 機關", "d | 機關"), s.rows());
    assertEquals("已刪除選擇項目", ShadowToast.getTextOfLatestToast());
    assertEquals(2, Util.loadBookmark().size());
    // After the delete the button reads 編輯 again.
    assertEquals("編輯", s.navButtons().get(1).getText().toString());
  }
}
