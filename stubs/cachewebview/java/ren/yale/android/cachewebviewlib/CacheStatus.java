/*
 * Stand-in for cachewebviewlib (no registry serves it): whether a URL is cached, and in which file.
 */
package ren.yale.android.cachewebviewlib;

import java.io.File;

public class CacheStatus {
    private final File file;

    CacheStatus(File file) {
        this.file = file;
    }

    public boolean isExist() {
        return file.exists();
    }

    public File getCacheFile() {
        return file;
    }
}
