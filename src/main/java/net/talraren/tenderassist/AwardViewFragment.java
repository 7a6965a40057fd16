/*
 * Shows the award details of one procurement notice. onCreateView fetches the page addressed by
 * App.URL, cuts the block between the agency-data and revocation markers, collects every th/td
 * pair into htAll, and groups chosen keys into four sections matching alTitle for a two-column
 * table. When that block is empty, it shows a one-column table holding only the reason no award
 * could be made. The nav bar button swaps in WebViewFragment.
 */
package net.talraren.tenderassist;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvero.atableview.foundation.NSIndexPath;
import com.jalvero.atableview.internal.ATableViewCellAccessoryView;
import com.jalvero.atableview.protocol.ATableViewDelegate;
import com.jalvero.atableview.view.ATableView;
import com.jalvero.atableview.view.ATableViewCell;

import eclipse.Util;
import eclipse.view.TableViewController;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Pattern;

public class AwardViewFragment extends Fragment {
  ArrayList alData = new ArrayList();
  ArrayList alData2 = new ArrayList();
  ArrayList alTitle = new ArrayList();
  Hashtable htAll = new Hashtable();
  public AwardViewFragment() {
    // Titles pair by position with the four key groups built in onCreateView.
    alTitle = Util.toArrayList("機關資料,公告資料,決標品項,決標資料");
  }

  ViewGroup layout;
  ATableView tableView;
  TableViewController tv;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    layout = (ViewGroup)inflater.inflate(R.layout.fragment_main, container, false);
    Util.setNavBar((ViewGroup)layout.findViewWithTag("nav"), "招標資料", null, "檢視網頁", null, 
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Fragment f = new WebViewFragment();
            Util.replaceFragment(getActivity(), R.id.container, f);
          }
    });
         
    // 自行將多餘的../排除
    String url = ("http://web.pcc.gov.tw/tps/tpam/" + App.URL).replace("/tpam/..", "");
    Util.log(url);
    String html = Util.getURL(url, "GET");
    String sb = Util.inner(html, "<!-- delimiter 機關資料 Start -->", "<!-- delimiter 撤銷公告 End -->");
    // An empty block is treated as a no-award notice; this branch builds its own local title and
    // row lists, leaving the fields untouched.
    if (sb.equals("")) {
      ArrayList alData = new ArrayList();
      ArrayList alTitle = new ArrayList();
      alTitle.add("無法決標理由");
      alData.add(Util.stripHTML(Util.inner(html, ">無法決標的理由</th>", "</tr>")));
      setTableView2(alTitle, alData);
    }
    else {
      // Index 1 holds the header and index 2 the cell; DOTALL lets a pair span lines, and the lazy
      // quantifiers stop at the nearest closing tag.
      ArrayList ar = Util.getRegexMatchArray(sb, "<th .+?>\\s*(.+?)\\s*</th>\\s*<td .+?>\\s*(.+?)\\s*</td>", Pattern.DOTALL);
      for (int i=0; i<ar.size(); i++) {
        ArrayList ar2 = (ArrayList)ar.get(i);
        // 取出訂標資料的 key/value
        String key = ar2.get(1).toString().trim();
        String value = ar2.get(2).toString().trim();
        key = Util.stripHTML(key);
        value = Util.stripHTML(value);
        Util.log(key+":"+value);
        // The first winning vendor is stored under the plain label that the third section asks
        // for, with the label text, tabs and spaces removed from its value.
        if (key.equals("得標廠商1")) {
          key = "得標廠商";
          value = value.replace("得標廠商", "").replace("\t", "").trim().replace(" ", "").trim();
        }
        // A repeated header overwrites the earlier value.
        htAll.put(key, value);
      }
      
      alData = new ArrayList();
      ArrayList alKeys = new ArrayList();
      alKeys.add("機關名稱,單位名稱,聯絡人,聯絡電話");
      alKeys.add("標案案號,標案名稱,招標方式,決標方式,預算金額");
      alKeys.add("得標廠商,決標金額,底價金額");
      alKeys.add("決標日期,決標公告日期,底價金額,總決標金額");
      // One row list per comma group, in alTitle order.
      for (int i=0; i<alKeys.size(); i++) {
        String s = alKeys.get(i).toString();
        ArrayList alrows = TableViewController.getArrayListFromHashtable(htAll, s);
        alData.add(alrows);
      }
      alData2 = alData;
      setTableView(alTitle, alData2);
    }
    
     
    return layout;
  }

  // 以2 columns顯示
  private void setTableView(ArrayList alTitle, ArrayList alRows) {
    tv = new TableViewController(getActivity());
    // 設定tableview default style 與 cell style, accessory type
    tv.TableViewStyle = ATableView.ATableViewStyle.Plain;
    tv.TableViewCellStyle = ATableViewCell.ATableViewCellStyle.Value2;
    tv.AccessoryType = ATableViewCellAccessoryView.ATableViewCellAccessoryType.None;

    // 設定 textLabel的寬度與左、右(textLabel/detailLabel)字的字級
    tv.TextLabelWidth = 200;
    tv.TextLabelTextSize = 16;
    tv.DetailLabelTextSize = 16;
    tv.setTitle(alTitle);
    tv.setData(alRows);
    tableView = tv.getTableView();
    
    // value2 style 容易產生不同高度的row, 所以要自己設定row height來解決此問題
    tableView.setDelegate(new ATableViewDelegate() {
      public void accessoryButtonTappedForRowWithIndexPath(ATableView tableView, NSIndexPath indexPath) {
      }

      public void didSelectRowAtIndexPath(ATableView tableView, NSIndexPath indexPath) {
      }
      @Override
      public int heightForRowAtIndexPath(ATableView tableView, NSIndexPath indexPath) {
        return App.TABLE_ROW_HEIGHT;
      }
    });
    
    ViewGroup vg = (ViewGroup)layout.findViewById(R.id.main);
    vg.removeAllViews();
    vg.addView(tableView);
  }
  
  // 以一個column顯示
  private void setTableView2(ArrayList alTitle, ArrayList alRows) {
    tv = new TableViewController(getActivity());
    // 設定tableview default style 與 cell style, accessory type
    tv.TableViewStyle = ATableView.ATableViewStyle.Plain;
    tv.TableViewCellStyle = ATableViewCell.ATableViewCellStyle.Default;
    tv.AccessoryType = ATableViewCellAccessoryView.ATableViewCellAccessoryType.None;
    
    tv.setTitle(alTitle);
    tv.setData(alRows);
    tableView = tv.getTableView();
    // 加入tableview
    ViewGroup vg = (ViewGroup)layout.findViewById(R.id.main);
    vg.removeAllViews();
    vg.addView(tableView);
  }
  
}
