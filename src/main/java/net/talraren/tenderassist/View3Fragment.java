/*
 * Shows the stored bookmarks in a table and lets the user open one or delete several. refreshData
 * loads the bookmarks synchronously and rebuilds the table. The right nav button toggles edit
 * mode: in it the table allows multiple selection, and a second press removes the selected rows
 * from alData2, saves the list and reloads. Outside edit mode, a tap stores the row's link in
 * App.URL and opens a tender detail fragment.
 */
package net.talraren.tenderassist;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvero.atableview.foundation.NSIndexPath;
import com.jalvero.atableview.internal.ATableViewCellAccessoryView;
import com.jalvero.atableview.protocol.ATableViewDelegate;
import com.jalvero.atableview.view.ATableView;
import com.jalvero.atableview.view.ATableViewCell;

import eclipse.Util;
import eclipse.view.TableViewController;

import java.util.ArrayList;
import java.util.Hashtable;

public class View3Fragment extends Fragment {
	ViewGroup mLayout=null;
	ATableView tableView;
	ArrayList alData= new ArrayList();
	ArrayList alData2 = new ArrayList();
	TableViewController tv;			
	boolean filtered=false;
	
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
		Util.setNavBar((ViewGroup)layout1.findViewWithTag("nav"), "書籤", "", "編輯", new View.OnClickListener() {
			public void onClick(View v) {
				refreshData();
			}			
		}, new View.OnClickListener() {
			public void onClick(View v) {
				TextView btnEdit=(TextView)v;
				Util.log("isEditing:" + tv.isEditing);
				// Second press: leave edit mode, delete the selected rows and swap the label back.
				if (tv.isEditing){					
					String str=btnEdit.getText().toString().replace("刪除", "編輯");
					btnEdit.setText(str);
					NSIndexPath[] indexPaths = tableView.getIndexPathsForSelectedRows();
					// Rows are removed from the last selected path backwards; if the paths come in
					// ascending row order, each removal leaves the earlier indexes unchanged.
					for (int i = indexPaths.length-1; i >=0; i--) {
						NSIndexPath indexPath=indexPaths[i];
						alData2.remove(indexPath.getRow());
					}
					// Saving and reloading happen only when something was selected. refreshData
					// then builds a new table, so the selection setting below applies to that new
					// table.
					if (indexPaths.length>0){
						Util.saveBookmark(alData2);
						refreshData();
						Util.showToast("已刪除選擇項目");
					}					
					tableView.setAllowsMultipleSelection(false);					
					// Set after refreshData, which copied the old true flag onto the new
					// controller.
					tv.isEditing=false;					
				}else{
					// First press: swap the label word so the button reads as delete, and allow
					// several rows to be selected.
					String str=btnEdit.getText().toString();
					Util.log("str:"+str);
					str=str.replace("編輯", "刪除");									
					btnEdit.setText(str);					
					tableView.setAllowsMultipleSelection(true);
					Util.showToast("請選擇欲刪除的項目後，再點選右上角刪除");
					tv.isEditing = true;	
				}
			}
		});
		
		// Returning from a detail screen reuses the cached layout and restores the saved scroll
		// position instead of reloading.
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
	  
	/**
	 * Reloads bookmarks synchronously on the calling thread and rebuilds the table. Shown and
	 * stored lists become the same list. The new controller keeps the edit mode the button shows.
	 */
	public void refreshData(){				  	
		boolean editing=tv.isEditing;
		alData=Util.loadBookmark();	//load data 
		alData2=alData;
		setTableView(alData2);
		tv.isEditing=editing;
	}
	
	private void setTableView(final ArrayList data){		
		/*** Create TableViewController ***/
		tv=new TableViewController(getActivity());
		tv.TableViewStyle=ATableView.ATableViewStyle.Plain;
		tv.TableViewCellStyle=ATableViewCell.ATableViewCellStyle.Subtitle;
		tv.AccessoryType=ATableViewCellAccessoryView.ATableViewCellAccessoryType.None;
		tv.setData(data);		
		tv.SelectionStyle=ATableViewCell.ATableViewCellSelectionStyle.Blue;
		// Multiple selection is enabled on the controller, while the nav button toggles it on the
		// table itself.
		tv.AllowsSelection=true;
		tv.AllowsMultipleSelection=true;
				
		tableView=tv.getTableView();		
		/*** TableViewDelegate ***/
		tableView.setDelegate(new ATableViewDelegate() {
			
			@Override
			public int heightForRowAtIndexPath(final ATableView tableView, NSIndexPath indexPath) {			
				return 54;
			}

			@Override
			public void didSelectRowAtIndexPath(final ATableView tableView, final NSIndexPath indexPath) {
				// A row that is not a Hashtable leaves h empty. Its missing link makes toString
				// throw, the catch below absorbs it, and nothing opens.
				Hashtable h=new Hashtable();
				Object o = data.get(indexPath.getRow());
				if (o instanceof Hashtable){
					h=(Hashtable) o;
				}
				tv.savePostion();
				
				// In edit mode a tap only affects the table's own selection and no page opens.
				if (!tv.isEditing){
					try {
						App.URL=h.get("link").toString();
						TenderViewFragment f=new TenderViewFragment();				
						Util.replaceFragment(getActivity(), R.id.container, f);
					} catch (Exception e) {}				
				}
			}

			@Override
			public void accessoryButtonTappedForRowWithIndexPath(ATableView tableView, NSIndexPath indexPath) {
								
			}			
		});
		ViewGroup _tableView=(ViewGroup) mLayout.findViewById(R.id.main);	       		
		_tableView.removeAllViews();
		_tableView.addView(tableView);		
	}
		
}
