/*
 * Shows a web page for an entry: it appends App.URL to the site's fixed base path, logs the result
 * and loads it into the layout's WebView. The nav bar has a title and an empty-label right button
 * whose click does nothing.
 */
package net.talraren.tenderassist;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import eclipse.Util;

public class WebViewFragment extends Fragment {
	ViewGroup layout;
	
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {			
			super.handleMessage(msg);
		}	
	};	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		/*** load layout ***/
		layout=(ViewGroup)inflater.inflate(R.layout.fragment_webview_, container, false);		
		Util.setNavBar((ViewGroup)layout.findViewWithTag("nav"), "檢視網頁", null, "", null, new View.OnClickListener() {
			public void onClick(View v) {
					
			}			
		});
										
		// App.URL is read only when the view is created, so it must be set before this fragment is
		// shown.
		String strURL="http://web.pcc.gov.tw/tps/tpam/" + App.URL;
		Util.log("url:"+strURL);
		Util.loadURL((WebView) layout.findViewById(R.id.webView), strURL);
		return layout;
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		// 網頁若繼續點超連結會執行這裡
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
