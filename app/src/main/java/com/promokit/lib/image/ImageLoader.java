package com.promokit.lib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads images from the web on a background thread and sets them on the main thread.
 */
public class ImageLoader {
	private final Handler handler;

	public ImageLoader(Context context) {
		// Bound to the main looper, so posted runnables run on the UI thread whatever thread built
		// the loader.
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * An empty url or a failed download leaves the view as it is.
	 */
	public void displayImage(final String url, final ImageView view) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Each call starts its own thread and downloads again; nothing is cached.
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// decodeStream returns null for data that is not an image, and the view is
					// then left unchanged.
					if (bitmap != null) {
						handler.post(new Runnable() {
							public void run() {
								view.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					// the view keeps its image
				}
			}
		}).start();
	}
}
