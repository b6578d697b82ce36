package relax.sleep.relaxation.sleepingsounds.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

/** Clears Glide's image disk cache. */
public final class CacheCleaner {
    private static final CacheCleaner INSTANCE = new CacheCleaner();

    public static CacheCleaner getInstance() {
        return INSTANCE;
    }

    /** Glide requires the disk cache to be cleared off the main thread. */
    public void clearCache(Context context) {
        Glide glide = Glide.get(context);
        new Thread(glide::clearDiskCache).start();
    }
}
