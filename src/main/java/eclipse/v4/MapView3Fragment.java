/*
 * Shows a bundled HTML map page in a WebView, inline or inside an AlertDialog with a close button,
 * and passes it the centre and zoom through a JavaScript bridge. Both entry points go through
 * initControl, which inflates the layout, loads URL and resolves LOCATION into latitude and
 * longitude for the page to read back.
 */
package eclipse.v4;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.maps.model.LatLng;

import eclipse.R;
import eclipse.Util;

public class MapView3Fragment extends DialogFragment{
	public String URL = "file:///android_asset/GoogleMap.html";
	public int ZOOM = 14;
	/**
	 * Passed to Util.getMapLocation; when that yields null, latitude and longitude keep 0.0.
	 */
	public Object LOCATION;
	ViewGroup layout;
	WebView webView;
	private double latitude, longitude;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// In dialog mode initControl returns false, because onCreateDialog already built the
		// layout, so no second copy is inflated here.
		if(!this.initControl(inflater, container, savedInstanceState)){
			return super.onCreateView(inflater, container, savedInstanceState);}

		return layout;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// A null inflater makes initControl use the activity's inflater and skip the dialog-mode
		// check, so the layout is always built.
		this.initControl(null, null, savedInstanceState);

		builder.setView(layout)
			.setNegativeButton(Util.DIALOG_CLOSE, null);

		return builder.create();
	}
	private boolean initControl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(inflater==null){inflater = getActivity().getLayoutInflater();}
		else if(getShowsDialog()){return false;}

		if(container==null){layout = (ViewGroup) inflater.inflate(R.layout.fragment_mapview3, null);}
		else{layout = (ViewGroup) inflater.inflate(R.layout.fragment_mapview3, container, false);}

		Util.log("URL:"+URL);
		webView = (WebView) layout.findViewById(R.id.webView);

		// A null or empty URL leaves the WebView blank and registers no bridge.
		if(URL!=null && !URL.equals("")){
			Util.loadURL(webView, URL);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(URL);

			LatLng location = Util.getMapLocation(this.LOCATION);
	    if(location!=null){
	    	latitude = location.latitude;
	    	longitude = location.longitude;}
			Util.log(String.format("latitude:%f longitude:%f", latitude, longitude));
	    // Page scripts reach the getters through a global object named android.
	    webView.addJavascriptInterface(new JavaScriptInterface(), "android");
		}
		return true;
	}
	public void loadURL(String URL){
		Util.loadURL(webView, URL);}
	public void loadHTML(String html){
		Util.loadHTML(webView, html);}

	private class MyWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	// Web links load in the WebView; tel: and mailto: go to the dialer or mail app, and any
    	// other scheme is swallowed.
    	if(url.startsWith("http:") || url.startsWith("https:")) {return false;}
    	if(url.startsWith("tel:")){
    		Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
    		startActivity(intent);}
    	else if(url.startsWith("mailto:")){
    		Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse(url));
    		startActivity(intent);}
    	else{return true;}

    	return true;
    }
  }

	private class JavaScriptInterface{
		@JavascriptInterface
		public double getLatitude(){
			return latitude;
		}
		@JavascriptInterface
		public double getLongitude(){
			return longitude;
		}
		@JavascriptInterface
		public double getZoom(){
			// The int is widened, so 14 reaches the page as 14.0.
			return ZOOM;
		}
	}
}
