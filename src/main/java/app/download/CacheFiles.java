/*
 * Resolves a file name to a cache location, preferring external storage and falling back to the
 * internal cache. The same rule is used for checking and deleting.
 */
package app.download;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class CacheFiles {
    public static File getCacheFile(Context context, String fileName) {
        File dir = null;
        // getExternalCacheDir exists only from API 8. It can also return null, for example when
        // external storage is unavailable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            dir = context.getExternalCacheDir();

        if (dir == null)
            dir = context.getCacheDir();

        return new File(dir, fileName);
    }

    public static boolean cacheFileExists(Context context, String fileName) {
        return getCacheFile(context, fileName).exists();
    }

    public static boolean deleteCacheFile(Context context, String fileName) {
        return getCacheFile(context, fileName).delete();
    }
}
