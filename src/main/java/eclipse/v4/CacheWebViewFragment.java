/*
 * A WebViewFragment whose web view is a CacheWebView, set up from the public cache fields when
 * initWebVew builds the view. CACHE_STRATEGY, BLOCK_NETWORK_IMAGE and CACHE_ALL_URL take effect
 * only if set before initWebVew runs. Helper methods check for or fetch the cached file of a URL
 * and start background preloads. clearCache clears both the base fragment's cache and the
 * CacheWebView cache.
 */
package eclipse.v4;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import eclipse.R;
import eclipse.Util;

import java.io.File;
import java.util.ArrayList;

import ren.yale.android.cachewebviewlib.CacheInterceptor;
import ren.yale.android.cachewebviewlib.CacheStatus;
import ren.yale.android.cachewebviewlib.CacheWebView;
import ren.yale.android.cachewebviewlib.WebViewCache;

public class CacheWebViewFragment extends WebViewFragment {
    public WebViewCache.CacheStrategy CACHE_STRATEGY=WebViewCache.CacheStrategy.NORMAL;
    public boolean BLOCK_NETWORK_IMAGE=false;
    public boolean CACHE_ALL_URL=false;
    public ProgressDialog dialog;



    /**
     * Each element must be a String URL, or the cast fails. Preloading uses the activity, so the
     * fragment must be attached.
     */
    public void preload(ArrayList urls) {
        for (int i = 0; i < urls.size(); i++) {
            String URL = (String) urls.get(i);
            CacheWebView.servicePreload(getActivity(), URL);
        }
    }

    /**
     * Returns false before the web view exists.
     */
    public boolean isCached(String url) {
        if (webView == null) return false;
        CacheStatus cacheStatus = ((CacheWebView) webView).getWebViewCache().getCacheFile(url);
        return cacheStatus.isExist();
    }

    public File getCacheFile(String url) {
        if (webView == null) return null;
        CacheStatus cacheStatus = ((CacheWebView) webView).getWebViewCache().getCacheFile(url);
        // Returns null both when no web view exists and when the URL is not cached.
        if (cacheStatus.isExist()) return cacheStatus.getCacheFile();
        return null;
    }

    @Override
    public void clearCache() {
        Util.log("CacheWebViewFragment.clearCache()");
        super.clearCache();
        ((CacheWebView) webView).clearCache();
    }


    @Override
    public void initWebVew(LayoutInflater inflater, ViewGroup container) {
        Util.log("CacheWebViewFragment.initWebVew()");
        if (container == null)
            layout_2 = (ViewGroup) inflater.inflate(R.layout.fragment_cachewebview_, null);
        else
            layout_2 = (ViewGroup) inflater.inflate(R.layout.fragment_cachewebview_, container, false);

        webView = (CacheWebView) layout_2.findViewById(R.id.webView);
        ((CacheWebView) webView).setCacheStrategy(CACHE_STRATEGY);
        ((CacheWebView) webView).setBlockNetworkImage(BLOCK_NETWORK_IMAGE);

        // When set, the interceptor lets every URL be cached and logs each one.
        if (CACHE_ALL_URL)
            ((CacheWebView) webView).setCacheInterceptor(new CacheInterceptor() {
                @Override
                public boolean canCache(String url) {
                    Util.log("canCache:" + url);
                    return true;
                }
            });

        SET_WEBVIEWCLIENT = false;
    }

    /**
     * Adds a log line, then defers fully to WebViewFragment.initControl.
     */
    @Override
    public boolean initControl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Util.log("CacheWebViewFragment.initControl()");
        return super.initControl(inflater, container, savedInstanceState);
    }
}
