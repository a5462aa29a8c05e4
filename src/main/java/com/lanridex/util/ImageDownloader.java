/*
 * Each loadBitmap call starts a thread that downloads and decodes the image, then posts the
 * callback to the main looper. Failures and data that does not decode produce no callback.
 */
package com.lanridex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.net.URL;

/**
 * 在后台线程取网络图片，取到后在主线程交给回调
 */
public class ImageDownloader {

	public interface ImageCallBack {
		void imageLoad(LinearLayout imageView, Bitmap bitmap);
	}

	/**
	 * Bound to the main looper, so the callback runs on the UI thread whichever thread built this
	 * object.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public void loadBitmap(final LinearLayout imageView, final String path, final ImageCallBack callBack) {
		new Thread() {
			public void run() {
				try {
					InputStream is = new URL(path).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					// decodeStream returns null when the data is not a decodable image; the
					// callback is then skipped.
					if (bitmap != null) {
						handler.post(new Runnable() {
							public void run() {
								callBack.imageLoad(imageView, bitmap);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
