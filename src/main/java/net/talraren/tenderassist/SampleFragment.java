/*
 * Minimal fragment template: it inflates the shared main layout and fills its nav bar with empty
 * titles and two click listeners; mHandler receives messages but does nothing beyond the base
 * handling.
 */
package net.talraren.tenderassist;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eclipse.Util;

public class SampleFragment extends Fragment {
	ViewGroup layout;
	
	// 用來載入GUI更新用. 
	// 如果在其他的地方需要更動GUI時(例如Thread內), 需要透過Handler來進行。
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = (ViewGroup)inflater.inflate(R.layout.fragment_main, container, false);
		// Both listeners are empty, so the nav buttons do nothing.
		Util.setNavBar((ViewGroup)layout.findViewWithTag("nav"), "", "", "", 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
		}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
  					
					}
		});
		
		
		return layout;
	} 

	public SampleFragment() {
	}



}
