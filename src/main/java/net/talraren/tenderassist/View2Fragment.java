/*
 * Downloads award listings page by page on a worker thread and shows them in a table. Layout
 * caching, the filter toggle and the row tap work as in the tender list, except that rows open
 * AwardViewFragment and there is no long-press menu. Each fetched page has a correction-notice
 * marker stripped before a three-group pattern extracts the first cell, the link and the title
 * into row Hashtables kept in alData. The worker logs each page and its matches, then hands the
 * table rebuild to mHandler, which draws alData2.
 */
package net.talraren.tenderassist;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.util.Calendar;
import java.util.Hashtable;

public class View2Fragment extends Fragment {
	ViewGroup mLayout=null;
	ATableView tableView;
	/**
	 * Full downloaded award rows; cleared when page 1 of a refresh has been parsed.
	 */
	ArrayList alData= new ArrayList();
	/**
	 * List the table shows after a download or a filter change; refreshData makes it point to
	 * alData.
	 */
	ArrayList alData2 = new ArrayList();
	TableViewController tv;			
	boolean filtered=false;
	
	/**
	 * Rebuilds the table from alData2 once the download thread finishes.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {			
			setTableView(alData2);	
			super.handleMessage(msg);			
		}	
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/*** load layout ***/
		ViewGroup layout1=(ViewGroup)inflater.inflate(R.layout.fragment_main, container, false);		
		Util.setNavBar((ViewGroup)layout1.findViewWithTag("nav"), "本日決標", "更新", "過濾", new View.OnClickListener() {
			public void onClick(View v) {
				refreshData();
			}			
		}, new View.OnClickListener() {
			public void onClick(View v) {
				if (!filtered){					
					String filter=Util.getAppConfigString("filterKeyword", "");
					if (filter.equals("")) {
						Util.showAlert("尚未設定過濾關鍵字");
						return;
					}
					// Filtering always runs over the full list. Unlike the tender list, no toast
					// follows; only the table changes.
					alData2=Util.filterArray(alData, "contains", filter);
					if (alData2.size()==0) {
						Util.showAlert("沒有符合資料");
						return;
					}else{
						setTableView(alData2);
					}
				}else{
					setTableView(alData);					
				}
				filtered= !filtered;
			}
		});
		
		// A cached layout means the fragment is coming back from a detail screen: the saved scroll
		// position is restored and no download starts.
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
		
		/*** TableViewDelegate ***/
		tableView.setDelegate(new ATableViewDelegate() {
			
			@Override
			public int heightForRowAtIndexPath(final ATableView tableView, NSIndexPath indexPath) {			
				return 54;
			}

			@Override
			public void didSelectRowAtIndexPath(final ATableView tableView, final NSIndexPath indexPath) {
				// Rows come from the list passed to setTableView, so in filtered mode the row
				// number indexes the filtered list. App.URL carries the link to the award
				// fragment.
				final Hashtable h=(Hashtable) data.get(indexPath.getRow());				
				tv.savePostion();
				App.URL=h.get("link").toString();
				AwardViewFragment f=new AwardViewFragment();				
				Util.replaceFragment(getActivity(), R.id.container, f);
			}

			@Override
			public void accessoryButtonTappedForRowWithIndexPath(ATableView tableView, NSIndexPath indexPath) {
				
			}			
		});
		ViewGroup _tableView=(ViewGroup) mLayout.findViewById(R.id.main);	       		
		_tableView.removeAllViews();
		_tableView.addView(tableView);		
	}
	
	private void refreshData(){				
		filtered=false;
		// Progress runs from 0 to the configured page count, one step per parsed page.
		final ProgressDialog dlg=Util.showProgress("下載資料", "下載資料中，請稍後", Util.getAppConfigInt("pageAward", 1),0);
		dlg.setCancelable(false);
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					int pageAward=Util.getAppConfigInt("pageAward", 1);
					if (App.DEBUG) pageAward=1;
					// The loop stops at the first page with no matches and sets progress to its
					// maximum so the dialog completes.
					for (int i = 1; i <= pageAward; i++) {
						String url="http://web.pcc.gov.tw/tps/pss/tender.do?searchMode=common&searchType=advance&searchMethod=true" +
								"&searchTarget=ATM"+"&method=search&isSpdt=&pageIndex=%d";
						String s=Util.getURL(String.format(url, i));
						// drop the correction-notice marker so the regex below matches
						s=s.replace("<font color=\"red\">(更正公告)</font>","");
						Util.log(s);
						// Unlike the tender pattern, the first group ends directly at </td> with
						// no &nbsp;.
						String regex = "<!-- 機關名稱 -->\\s+<td align=\"left\">(.+?)</td>"+	//機關名稱						
								"\\s+<!-- 標案案號&標案名稱 -->\\s+<td align=\"left\">\\s+.+\\s+<br>" +	//標案案號
								"\\s+<a href=\"(.+?)\" .+>\\s+<u>(.+?)</u>";
                        // Group 1 becomes detail, group 2 link and group 3 text below.
                        ArrayList matchArry = Util.getRegexMatchArray(s, regex);								
                        
						Util.log("size:"+ String.valueOf(matchArry.size()));
						Util.log(matchArry.toString());
						// Old rows are cleared only after page 1 is fetched and parsed, just
						// before its rows are added.
						if (i==1) alData.clear();
						if (matchArry.size()!=0){
							for (int j = 0; j < matchArry.size(); j++) {
								ArrayList tmpArry=(ArrayList) matchArry.get(j);								
								Hashtable h=new Hashtable();
								h.put("text", tmpArry.get(3));
								h.put("detail", tmpArry.get(1));
								h.put("link", tmpArry.get(2));								
								alData.add(h);
							}							
							dlg.setProgress(i);
						}else{
							// Only an empty first page on a weekend posts to App.HolidayHandler;
							// an empty later page means the results ran out.
							if (i==1){
								/*** 是否假日 ***/
								int weekDay=Util.getWeekDay();							
								if (weekDay==Calendar.SATURDAY || weekDay==Calendar.SUNDAY){
									App.HolidayHandler.sendEmptyMessage(0);
								}
							}
							dlg.setProgress(pageAward);
							break;
						}						
					}
					
					dlg.dismiss();	
					// Both fields now point to the same list; the rebuild itself goes through
					// mHandler.
					alData2=alData;
					mHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					dlg.dismiss();					
				}					
			}			
		}).start();		
	}
	
}
