/*
 * Stand-in for cachewebviewlib (no registry serves it): decides which URLs a CacheWebView may keep.
 */
package ren.yale.android.cachewebviewlib;

public interface CacheInterceptor {
    boolean canCache(String url);
}
