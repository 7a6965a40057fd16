/*
 * Inflates the webview layout and hands its WebView and the URL field to Util.loadURL. URL is read
 * only while the view is created, so it must be set before then.
 */
package eclipse.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import eclipse.R;
import eclipse.Util;

/**
 * Shows the page at URL in a WebView (platform fragment).
 */
public class WebViewFragment extends Fragment {
	public String URL;						//網址

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_webview_, container, false);
		Util.loadURL((WebView) layout.findViewById(R.id.webView), URL);
		return layout;
	}
}
