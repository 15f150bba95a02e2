/*
 * Holds the process-wide application object and an asynchronous bitmap loader. onCreate publishes
 * the instance for static access and points EffectPaths at the files dir. loadBitmap answers from
 * an in-memory LRU cache keyed by path and target size. On a miss it queues a decode on one daemon
 * thread, caches results that are cacheable, and reports success or failure to the info's listener
 * on the main thread.
 */
package com.fennoria.introcreator.base;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.fennoria.introcreator.small.storage.EffectPaths;
import com.wondershare.utils.bitmap.BitmapInfo;
import com.wondershare.utils.bitmap.BitmapLoadListener;
import com.wondershare.utils.bitmap.LoadMode;
import com.wondershare.utils.bitmap.MediaType;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WSApplication extends Application {

    private static WSApplication instance;
    /**
     * Android's LruCache counts entries by default, so this keeps at most 64 bitmaps whatever
     * their pixel size.
     */
    private final LruCache<String, Bitmap> bitmapCache = new LruCache<>(64);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One daemon thread decodes the requests one at a time, in queue order, and does not keep the
     * process alive.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "bitmap-loader");
        thread.setDaemon(true);
        return thread;
    });

    public static WSApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        EffectPaths.setRoot(getFilesDir());
    }

    /**
     * Returns the cached bitmap for the info's path and target size at once. Otherwise the bitmap
     * is decoded on a background thread and the info's listener is told on the main thread; null
     * is returned meanwhile.
     */
    public Bitmap loadBitmap(final BitmapInfo info, LoadMode mode) {
        // The size is part of the key, so /a.jpg@200 and /a.jpg@400 are cached separately.
        final String key = info.getPath() + "@" + info.getTargetSize();
        Bitmap cached = bitmapCache.get(key);
        if (cached != null) {
            return cached;
        }
        loader.execute(() -> {
            final Bitmap bitmap = decode(info);
            if (bitmap != null && info.isCacheable()) {
                bitmapCache.put(key, bitmap);
            }
            final BitmapLoadListener listener = info.getListener();
            if (listener != null) {
                // Listener calls are posted to the main looper so they can touch views, while the
                // decode itself stays off the main thread.
                mainHandler.post(() -> {
                    if (bitmap != null) {
                        listener.onBitmapLoad(info);
                    } else {
                        listener.onLoadFail(info);
                    }
                });
            }
        });
        return null;
    }

    private static Bitmap decode(BitmapInfo info) {
        // Clamping to at least 1 keeps the doubling loop below finite when the target size is zero
        // or negative.
        int size = Math.max(1, info.getTargetSize());
        if (info.getMediaType() == MediaType.Video) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(info.getPath());
                Bitmap frame = retriever.getFrameAtTime();
                // Video frames are only shrunk, never enlarged, and the height keeps the aspect
                // ratio: a 1920x1080 frame with size 480 becomes 480x270.
                if (frame == null || frame.getWidth() <= size) {
                    return frame;
                }
                return Bitmap.createScaledBitmap(frame, size,
                        frame.getHeight() * size / frame.getWidth(), true);
            } catch (RuntimeException e) {
                return null;
            } finally {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                }
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions. The loop then doubles the sample size while
        // the halved width still reaches the target. For example, width 4000 and size 500 give 2,
        // 4 and then 8 (4000/16 = 250 < 500), so the decoded bitmap is about 500 wide.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(info.getPath(), options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(info.getPath(), options);
    }
}
