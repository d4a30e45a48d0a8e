package Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows images from the web. Each one is fetched off the main thread once and then kept in the
 * FileCache, which later calls read instead of fetching it again.
 */
public class ImageLoader {
    private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ImageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });

    FileCache fileCache;
    int placeholderResId;
    Handler handler = new Handler(Looper.getMainLooper());
    // The URL each view was last given, so a late image never lands in a recycled view.
    Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public ImageLoader(Context context) {
        fileCache = new FileCache(context);
    }

    /**
     * from is one of the FileCache screen names; placeholder is shown until the image is there.
     */
    public ImageLoader(Context context, String from, int placeholder) {
        fileCache = new FileCache(context, "", from);
        placeholderResId = placeholder;
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        imageViews.put(imageView, url);
        if (placeholderResId != 0) {
            imageView.setImageResource(placeholderResId);
        }
        if (url == null || url.equals("")) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && url.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * The kept copy when there is one, else the image from the web, which is then kept. Null when
     * neither can be had.
     */
    Bitmap getBitmap(String url) {
        File file = fileCache.getFile(url);
        if (file.exists()) {
            Bitmap kept = BitmapFactory.decodeFile(file.getPath());
            if (kept != null) {
                return kept;
            }
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            if (bitmap != null) {
                fileCache.SaveImage(bitmap, url);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
