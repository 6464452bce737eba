// Stand-in for xUtils 2 BitmapUtils: loads an image from an http(s) URL or a file path off the main thread and shows it.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int maxSize;

    public BitmapUtils(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        maxSize = Math.max(dm.widthPixels, dm.heightPixels);
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts a new thread and reads the URI again, with no memory or disk
                // cache, unlike xUtils, which caches decoded bitmaps.
                final Bitmap bitmap = load(uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack == null) {
                            // With no callback, a view that is not an ImageView is left unchanged
                            // here, whereas xUtils' default callback sets the bitmap as that
                            // view's background.
                            if (bitmap != null && container instanceof ImageView) {
                                ((ImageView) container).setImageBitmap(bitmap);
                            }
                        } else if (bitmap != null) {
                            // The source is always reported as URI, even for a repeated image.
                            callBack.onLoadCompleted(container, uri, bitmap, new BitmapDisplayConfig(), BitmapLoadFrom.URI);
                        } else {
                            callBack.onLoadFailed(container, uri, null);
                        }
                    }
                });
            }
        }, "BitmapUtils");
        t.setDaemon(true);
        t.start();
    }

    /** Decodes the image, scaled down by powers of two to fit the screen; null if it can't be read. */
    private Bitmap load(String uri) {
        if (uri == null || uri.length() == 0) {
            return null;
        }
        try {
            boolean remote = uri.startsWith("http://") || uri.startsWith("https://");
            byte[] data;
            try (InputStream in = remote ? new URL(uri).openStream() : new FileInputStream(uri)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                data = out.toByteArray();
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            opts.inSampleSize = 1;
            while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > maxSize) {
                opts.inSampleSize *= 2;
            }
            opts.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (IOException e) {
            LogUtils.e("load " + uri, e);
            return null;
        }
    }
}
