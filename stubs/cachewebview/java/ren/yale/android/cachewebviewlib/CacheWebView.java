/*
 * Stand-in for cachewebviewlib (no registry serves it): a WebView that keeps the pages and files it
 * loads in its cache folder, as its CacheInterceptor allows, and serves them from there.
 */
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;

public class CacheWebView extends WebView {
    private final WebViewCache cache;
    private WebViewCache.CacheStrategy strategy = WebViewCache.CacheStrategy.NORMAL;
    /** By default only static files (scripts, styles, images, fonts) are kept. */
    private CacheInterceptor interceptor = new CacheInterceptor() {
        @Override
        public boolean canCache(String url) {
            return url.matches("(?i)[^?#]*\\.(js|css|png|jpe?g|gif|webp|svg|ico|woff2?|ttf)([?#].*)?");
        }
    };

    public CacheWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cache = new WebViewCache(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return load(request.getUrl().toString());
            }
        });
    }

    /** Fetches url into the cache folder of context. */
    public static void servicePreload(Context context, String url) {
        try {
            new WebViewCache(context).fetch(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The response for url from the cache, after fetching it when the strategy asks for it; null leaves url to the WebView. */
    WebResourceResponse load(String url) {
        if (!url.startsWith("http") || !interceptor.canCache(url)) return null;
        File file = cache.getCacheFile(url).getCacheFile();
        try {
            if (strategy == WebViewCache.CacheStrategy.NORMAL || !file.exists()) file = cache.fetch(url);
        } catch (Exception e) {
            if (!file.exists()) return null;
        }
        try {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
            return new WebResourceResponse(type == null ? "text/html" : type, "UTF-8", new FileInputStream(file));
        } catch (Exception e) {
            return null;
        }
    }

    public WebViewCache getWebViewCache() {
        return cache;
    }

    public void setCacheStrategy(WebViewCache.CacheStrategy strategy) {
        this.strategy = strategy;
    }

    public void setCacheInterceptor(CacheInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public void setBlockNetworkImage(boolean block) {
        getSettings().setBlockNetworkImage(block);
    }

    public void clearCache() {
        cache.clear();
    }
}
