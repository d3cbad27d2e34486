/*
 * Keeps decoded thumbnails in memory and refreshes them from the network. getImage runs on the
 * caller's thread and only reads the map, while downloads run on a two-thread pool that writes it,
 * so every map access holds the map's lock. Listener calls are posted to the main looper. Nothing
 * is ever removed from the map.
 */
package net.syriren.galachaosdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import net.syriren.galachaosdk.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A memory cache of remote images by key. getImage gives the cached bitmap at once (or null) and,
 * when there is none or the image was updated, downloads the URL in the background, decodes it
 * with BitmapUtils and tells the listener on the main thread.
 */
public class RemoteImageCache {
    private static final int THUMBNAIL_SIZE = 128;
    private static RemoteImageCache sharedInstance;

    private final Map<String, Bitmap> images = new HashMap<String, Bitmap>();
    /**
     * At most two downloads run at once; further ones wait in the pool's queue, and repeated
     * requests for one key are not merged.
     */
    private final ExecutorService downloader = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized RemoteImageCache sharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new RemoteImageCache();
        }
        return sharedInstance;
    }

    public Bitmap getImage(final ImageInfo info) {
        Bitmap cached;
        synchronized (images) {
            cached = images.get(info.key);
        }
        // A cached bitmap is returned with no download unless the caller marked it updated; then
        // the old copy is still returned while the fresh one loads. The flag is not cleared here,
        // so every call with updated set starts another download.
        if (cached != null && !info.updated) {
            return cached;
        }
        // With no URL nothing can be fetched: the result is just the cache content, possibly null,
        // and the listener is never called.
        if (info.url == null || info.url.length() == 0) {
            return cached;
        }
        downloader.execute(new Runnable() {
            public void run() {
                download(info);
            }
        });
        return cached;
    }

    private void download(final ImageInfo info) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(info.url).openConnection();
            // Bypassing the HTTP cache makes an updated image come from the server rather than
            // from a stored response.
            connection.setUseCaches(false);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) bytes.write(buffer, 0, read);
            in.close();
            final Bitmap bitmap = BitmapUtils.decodeAndScaleImage(bytes.toByteArray(), THUMBNAIL_SIZE, THUMBNAIL_SIZE);
            // A body that does not decode takes the same failure path as a network error.
            if (bitmap == null) throw new IllegalStateException("Not an image: " + info.url);
            synchronized (images) {
                images.put(info.key, bitmap);
            }
            mainHandler.post(new Runnable() {
                public void run() {
                    if (info.listener != null) info.listener.onSuccess(info, bitmap);
                }
            });
        } catch (final Exception e) {
            Util.logD("Image download failed: " + info.url + " " + e);
            mainHandler.post(new Runnable() {
                public void run() {
                    if (info.listener != null) info.listener.onFailure(e, info);
                }
            });
        }
    }
}
