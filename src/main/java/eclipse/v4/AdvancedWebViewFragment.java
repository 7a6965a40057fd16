/*
 * Hosts an AdvancedWebView either inline in a layout or inside an AlertDialog with a close button,
 * loading the URL and/or HTML set on its public fields when the view is built. Both onCreateView
 * and onCreateDialog go through initControl, which inflates the layout and wires the web view. In
 * dialog mode onCreateView declines, so the dialog's content is used instead. Lifecycle and
 * activity-result calls are passed on to the web view, and it reloads when shown again if
 * AUTO_REFRESH is set.
 */
package eclipse.v4;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eclipse.R;
import eclipse.Util;

import im.delight.android.webview.AdvancedWebView;

public class AdvancedWebViewFragment extends DialogFragment implements AdvancedWebView.Listener {

    ViewGroup layout;
    public AdvancedWebView webView;
    /**
     * Read only while the view is built, and loaded only if Util.isURL accepts it; later changes
     * need loadURL.
     */
    public String URL;
    /**
     * When both fields are set, the HTML load is requested after the URL load.
     */
    public String HTML;
    public boolean AUTO_REFRESH=true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (!initControl(inflater,container, savedInstanceState))
            return super.onCreateView(inflater, container, savedInstanceState);

        return layout;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        initControl(null,null, savedInstanceState);

        builder.setView(layout)
                .setNegativeButton(Util.DIALOG_CLOSE,null);

        return builder.create();
    }

    /**
     * Returns false only when called from onCreateView while the fragment shows as a dialog, so
     * the caller falls back to the default view. Each successful call inflates a fresh layout and
     * replaces webView.
     */
    private boolean initControl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){


        // onCreateDialog passes no inflater, so the activity's inflater is used; a non-null
        // inflater in dialog mode means the call came from onCreateView.
        if (inflater==null)
            inflater = getActivity().getLayoutInflater();
        else if (getShowsDialog())
            return false;

        // With no container the layout has no parent, as dialog content; otherwise it is inflated
        // against the container but not attached, since the fragment manager adds the returned
        // view.
        if (container==null)
            layout = (ViewGroup)inflater.inflate(R.layout.fragment_advwebview,null);
        else
            layout = (ViewGroup)inflater.inflate(R.layout.fragment_advwebview,container, false);

        Util.log("URL:"+URL);

        webView = (AdvancedWebView) layout.findViewById(R.id.webView);
        webView.setListener(getActivity(), this);
        if (URL!=null&&Util.isURL(URL))
            webView.loadUrl(URL);
        if (HTML!=null)
            webView.loadHtml(HTML);

        return true;
    }

    /**
     * loadURL, loadHTML and refresh need webView, which is null until initControl has run.
     */
    public void loadURL(String url){

        webView.loadUrl(url);
    }

    public void loadHTML(String html){

        webView.loadHtml(html);
    }

    public void refresh(){

        webView.reload();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reloads each time the page becomes visible, unless AUTO_REFRESH is false. Before the
        // view exists there is nothing to reload.
        if (isVisibleToUser&&AUTO_REFRESH&&webView!=null)
            webView.reload();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        // Relies on webView already being set by initControl.
        if (!hidden&&AUTO_REFRESH){
            Util.log("WebViewFragment refresh");
            webView.reload();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        // The web view is paused before the fragment, the reverse of onResume, where it resumes
        // after.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        webView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passed on after the fragment's own handling so the web view receives results for
        // requests it started.
        webView.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * The listener callbacks are accepted and ignored.
     */
    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }
}
