// Replacement for Shutterbug's FetchableImageView, which no registry serves: an ImageView that
// downloads an image by URL on a background thread, decodes it, shows it and tells its listener.
package com.applidium.shutterbug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Unlike Shutterbug, which caches fetched images, this stub downloads and decodes the image again
 * on every setImage call, with no cache.
 */
public class FetchableImageView extends ImageView {

    public interface FetchableImageViewListener {
        void onImageFetched(Bitmap bitmap, String url);

        void onImageFailure(String url);
    }

    private FetchableImageViewListener listener;
    private String currentUrl;

    public FetchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(FetchableImageViewListener listener) {
        this.listener = listener;
    }

    public void setImage(final String url, Drawable placeholder) {
        currentUrl = url;
        setImageDrawable(placeholder);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                bitmap = null;
            }
            final Bitmap fetched = bitmap;
            mainHandler.post(() -> deliver(url, fetched));
        }).start();
    }

    private void deliver(String url, Bitmap bitmap) {
        // A recycled row may have been given another URL while this one was loading.
        if (!url.equals(currentUrl)) {
            return;
        }
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
        if (listener == null) {
            return;
        }
        if (bitmap != null) {
            listener.onImageFetched(bitmap, url);
        } else {
            listener.onImageFailure(url);
        }
    }
}
