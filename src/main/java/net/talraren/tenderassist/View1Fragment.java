/*
 * Downloads tender listings page by page on a worker thread. Each page is parsed with a regular
 * expression into row Hashtables of text, detail and link, which are shown in a table. The worker
 * fills alData and hands the table rebuild to mHandler, which draws alData2; the filter button
 * swaps the table between a keyword-filtered copy and the full list. Tapping a row stores its link
 * in App.URL and replaces the container with a detail fragment, saving the scroll position that
 * onCreateView restores when the cached layout is reused. Long-pressing a row offers to add it to
 * the bookmarks.
 */
package net.talraren.tenderassist;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import java.util.Calendar;
import java.util.Hashtable;

public class View1Fragment extends Fragment {
	/**
	 * Holds the first inflated layout. Later onCreateView calls return it instead of the new
	 * inflation, so the table and its data survive coming back from a detail screen.
	 */
	ViewGroup mLayout=null;
	ATableView tableView;
	/**
	 * Full downloaded list of row Hashtables; it is cleared only when page 1 of a refresh has been
	 * parsed.
	 */
	ArrayList alData= new ArrayList();
	/**
	 * List last drawn by mHandler or chosen by the filter; after a completed refresh it is the
	 * same object as alData.
	 */
	ArrayList alData2 = new ArrayList();
	TableViewController tv;			
	/**
	 * True while the table shows the filtered list; refreshData resets it because the rebuilt
	 * table shows every row.
	 */
	boolean filtered=false;

	/**
	 * Runs after a completed download: rebuilds the table from alData2, then shows a hint toast.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {			
			setTableView(alData2);	
			super.handleMessage(msg);
			Util.showToast("可以長按項目後，選擇加入書籤");
		}	
	};
	
	Handler mHandler2=new Handler(){
		@Override
		public void handleMessage(Message msg) {			
			super.handleMessage(msg);					
			Util.showAlert("假日期間沒有提供本日招標及決標資訊");
		}	
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/*** load layout ***/
		ViewGroup layout1=(ViewGroup)inflater.inflate(R.layout.fragment_main, container, false);		
		Util.setNavBar((ViewGroup)layout1.findViewWithTag("nav"), "本日招標", "更新", "過濾", new View.OnClickListener() {
			public void onClick(View v) {
				refreshData();
			}			
		}, new View.OnClickListener() {
			public void onClick(View v) {
				// An empty keyword or an empty result returns before the flag flips, so the next
				// press tries to filter again.
				if (!filtered){	
					String filter=Util.getAppConfigString("filterKeyword", "");
					if (filter.equals("")) {
						Util.showAlert("尚未設定過濾關鍵字");
						return;
					}
					alData2=Util.filterArray(alData, "contains", filter);
					if (alData2.size()==0) {
						Util.showAlert("沒有符合資料");
						return;
					}else{
						setTableView(alData2);
						Util.showToast("已過濾符合資料");
					}
				}else{
					setTableView(alData);
					Util.showToast("已取消過濾");
				}			
				filtered= !filtered;
			}
		});
		
		// setTableView looks up its container inside mLayout, so mLayout must be assigned before
		// the first table build below.
		if (mLayout!=null){
			tv.restorePostion();
			return mLayout;
		}else{
			mLayout=layout1;
		}
		
		/***  set table view ***/
		setTableView(alData);

		/*** download data ***/		
		refreshData();
		Util.showToast("左側可以滑出功能選單");
		return layout1;		
	}
	
	private void setTableView(final ArrayList data){
		/*** Create TableViewController ***/
		tv=new TableViewController(getActivity());
		tv.TableViewStyle=ATableView.ATableViewStyle.Plain;
		tv.TableViewCellStyle=ATableViewCell.ATableViewCellStyle.Subtitle;
		tv.AccessoryType=ATableViewCellAccessoryView.ATableViewCellAccessoryType.None;
		tv.SelectionStyle=ATableViewCell.ATableViewCellSelectionStyle.Blue;
		tv.setData(data);
		tableView=tv.getTableView();
		// Each rebuild creates a new table, so each new table must be registered again for the
		// long-press menu.
		registerForContextMenu(tableView);
		
		/*** TableViewDelegate ***/
		tableView.setDelegate(new ATableViewDelegate() {			
			@Override
			public int heightForRowAtIndexPath(final ATableView tableView, NSIndexPath indexPath) {
				return 54;
			}

			@Override
			public void didSelectRowAtIndexPath(final ATableView tableView, final NSIndexPath indexPath) {
				// Indexes the list this table was built from, so in filtered mode the row number
				// points into the filtered list.
				final Hashtable h=(Hashtable) data.get(indexPath.getRow());				
				// onCreateView restores this position when the cached layout is returned.
				tv.savePostion();
				App.URL=h.get("link").toString();
				TenderViewFragment f=new TenderViewFragment();				
				Util.replaceFragment(getActivity(), R.id.container, f);
			}

			@Override
			public void accessoryButtonTappedForRowWithIndexPath(ATableView tableView, NSIndexPath indexPath) {
				
			}
		});
		// Swaps out whatever table was in the main container for the new one.
		ViewGroup _tableView=(ViewGroup) mLayout.findViewById(R.id.main);	       		
		_tableView.removeAllViews();
		_tableView.addView(tableView);		
	}
	
	@Override  
	public void onCreateContextMenu(ContextMenu menu, View v,   ContextMenu.ContextMenuInfo menuInfo) {  
		menu.setHeaderTitle("選擇操作：");  
		menu.add(0, v.getId(), 0, "加入書籤");  
	}
	
	@Override  
	public boolean onContextItemSelected(MenuItem item) {  
		if(item.getTitle()=="加入書籤"){  			
			// Finds the long-pressed row by comparing its label text with every row in the first
			// section. Each matching row is bookmarked if not already present, and the toast shows
			// once per match.
			ATableViewCell selCell = tv.SelectedCell;
			
			ArrayList selSection = (ArrayList) tv.Sections.get(0);
			for (int i = 0; i < selSection.size(); i++) {
				Hashtable h=(Hashtable) selSection.get(i);
				if (h.get("text").toString().equals(selCell.getTextLabel().getText().toString())){
					if (!Util.hasBookmark(h)){
						Util.addBookmark(h);						
					}
					Util.showToast("已加入書籤");
				}
			}						
			return true;  
		}  
		else 
			return false;
	}
	
	private void refreshData(){				
		filtered=false;
		// The dialog's maximum is the configured page count, matching the one-step-per-page
		// progress below.
		final ProgressDialog dlg=Util.showProgress("下載資料", "下載資料中，請稍後", Util.getAppConfigInt("pageTender", 1),0);
		dlg.setCancelable(false);
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {	
					int pageTender=Util.getAppConfigInt("pageTender", 1); 
					if (App.DEBUG) pageTender=1;
					// Example: with 3 pages configured and page 2 returning no matches, progress
					// goes to 1, then jumps to 3 and the loop stops, so alData holds only page 1
					// rows.
					for (int i = 1; i <= pageTender; i++) {
						String url="http://web.pcc.gov.tw/tps/pss/tender.do?searchMode=common&searchType=basic&method=search&searchMethod=true&pageIndex=%d";
						String s=Util.getURL(String.format(url,i));						
						// Three capture groups: the first table cell up to &nbsp;, the href, and
						// the underlined title.
						String regex="<!-- 機關名稱 -->\\s+<td align=\"left\">(.+?)&nbsp;</td>" +	//機關名稱
										"\\s+<!-- 標案案號&標案名稱 -->\\s+<td align=\"left\">\\s+.+\\s+<br>" +	//標案案號
										"\\s+<a href=\"(.+?)\" .+>" +	//URL
										"\\s+<u>(.+?)</u>";
						ArrayList matchArry = Util.getRegexMatchArray(s, regex);						
						// Clearing waits until page 1 has been fetched and parsed, so the old rows
						// stay in place if either step throws.
						if (i==1) alData.clear();
						if (matchArry.size()!=0){
							for (int j = 0; j < matchArry.size(); j++) {
								ArrayList tmpArry=(ArrayList) matchArry.get(j);								
								Hashtable h=new Hashtable();
								// Match entries are read by group index: 3 is the underlined
								// title, 1 the first cell and 2 the href.
								h.put("text", tmpArry.get(3));
								h.put("detail", tmpArry.get(1));
								h.put("link", tmpArry.get(2));								
								alData.add(h);
							}
							dlg.setProgress(i);
						}else{
							// An empty first page on Saturday or Sunday notifies
							// App.HolidayHandler; an empty later page just ends the loop.
							if (i==1){
								/*** 是否假日 ***/
								int weekDay=Util.getWeekDay();
								if (weekDay==Calendar.SATURDAY || weekDay==Calendar.SUNDAY){
									App.HolidayHandler.sendEmptyMessage(0);
								}
							}
							dlg.setProgress(pageTender);
							break;
						}							
					}
					
					dlg.dismiss();					
					// The shown list becomes the downloaded list itself; the table rebuild is left
					// to mHandler.
					alData2=alData;
					mHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					dlg.dismiss();
				}
			}
			
		}).start();		
	}
	
}
