/*
 * Shows a picture loaded from a URL without blocking the main thread. setImageUrl records the URL
 * and builds a SmartImage that opens the URL and decodes the stream. The download runs on
 * AsyncTask's shared thread pool, and the result is posted back to the main looper. A bitmap is
 * applied only if decoding succeeded and its URL is still the one last requested, so a slow
 * earlier download cannot overwrite a newer picture.
 */
package com.elrovo.express.loopj;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that shows a picture from a URL. The picture is fetched through a SmartImage
 * off the main thread; a null URL clears the view, and only the last URL set is shown.
 */
public class SmartImageView extends ImageView {
    /**
     * The URL most recently passed to setImageUrl, or null; finished downloads compare against it
     * to decide whether they are stale.
     */
    private String mUrl;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(final String url) {
        // Recorded before the null check, so clearing the view also makes every pending download
        // stale: url.equals(null) is false.
        mUrl = url;
        if (url == null) {
            setImageDrawable(null);
            return;
        }
        final SmartImage image = new SmartImage() {
            @Override
            public Bitmap getBitmap(Context context) {
                try {
                    // Any IOException while opening, reading or closing yields null, and a null
                    // bitmap leaves the view unchanged.
                    InputStream in = new URL(url).openStream();
                    try {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    return null;
                }
            }
        };
        // Only the application context is handed to getBitmap on the worker thread.
        final Context context = getContext().getApplicationContext();
        // setImageBitmap must run on the main thread, so the result is posted through a handler on
        // the main looper.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Loads can run in parallel and finish in any order: after setImageUrl(A) then
        // setImageUrl(B), A may finish last, but mUrl is B, so A's bitmap is dropped at the check
        // below.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = image.getBitmap(context);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && url.equals(mUrl)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
