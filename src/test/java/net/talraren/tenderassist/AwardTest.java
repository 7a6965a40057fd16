package net.talraren.tenderassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Today's awards and award detail, against the procurement site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AwardTest extends WithProcurementSite {

  @Test
  public void listsEveryAwardAndFilters() throws Exception {
    Start s = TenderTest.launchAndWait();
    s.act("section 1");
    s.act("wait");
    List<String> all = s.rows();
    assertEquals(Arrays.asList("實驗室冷氣更新 | 國立臺灣大學", "校園午餐食材 | 臺中市政府教育局", "消防車採購 | 新北市政府消防局", "氣象雷達維護 | 國立中央大學"), all);
    s.act("right");
    assertEquals("尚未設定過濾關鍵字", TenderTest.dialogMessage());
    // The keyword is stored before the next press, so the filter then keeps only the two
    // university rows.
    s.act("pref filterKeyword 大學");
    s.act("right");
    assertEquals(Arrays.asList("實驗室冷氣更新 | 國立臺灣大學", "氣象雷達維護 | 國立中央大學"), s.rows());
    // A second press with the filter on brings back the full list, in its first order.
    s.act("right");
    assertEquals(all, s.rows());
  }

  @Test
  public void awardOpensItsSectionsOrTheReasonItCouldNotBeMade() throws Exception {
    Start s = TenderTest.launchAndWait();
    s.act("section 1");
    s.act("wait");
    s.act("tap 1");
    List<String> detail = s.rows();
    // Elements 11 to 14 of the detail, the award items section with its header.
    assertEquals(Arrays.asList("== 決標品項", "得標廠商 | 豐收農產股份有限公司", "決標金額 | 11,200,000", "底價金額 | 11,500,000"), detail.subList(11, 15));
    s.act("right");
    WebView web = (WebView) Start.find(s.current().getView(), WebView.class);
    assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/atm/atmAwardAction.do?pkAtmMain=2002"));
    // One back leaves the web page, the next leaves the detail for the award list.
    s.act("back");
    s.act("back");
    s.act("tap 2");
    assertEquals(Arrays.asList("== 無法決標理由", "投標廠商均不合格"), s.rows());
  }
}
