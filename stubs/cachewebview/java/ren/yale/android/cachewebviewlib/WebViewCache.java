/*
 * Stand-in for cachewebviewlib (no registry serves it): the cache folder of CacheWebView, one file
 * per URL, named by the URL's MD5.
 */
package ren.yale.android.cachewebviewlib;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;

public class WebViewCache {
    /** NORMAL takes the network first and the cache when it fails; FORCE takes the cache first. */
    public enum CacheStrategy { NORMAL, FORCE }

    private final File folder;

    WebViewCache(Context context) {
        folder = new File(context.getCacheDir(), "CacheWebView");
    }

    public CacheStatus getCacheFile(String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return new CacheStatus(new File(folder, String.format("%032x", new BigInteger(1, md5))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fetches url into its cache file, and returns that file. */
    File fetch(String url) throws Exception {
        folder.mkdirs();
        File file = getCacheFile(url).getCacheFile();
        File part = new File(folder, file.getName() + ".part");
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        part.renameTo(file);
        return file;
    }

    void clear() {
        File[] files = folder.listFiles();
        if (files != null) for (File f : files) f.delete();
    }
}
