/*
 * Static helpers used across the app: a double-click filter, routing of WebView links by host,
 * connectivity checks, byte-size formatting, password and form-parameter checks, and bitmap
 * loading and corner rounding. The only shared state is lastClickTime, which isFastClick reads and
 * overwrites under the class lock.
 */
package com.lanridex.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

/**
 * 公共工具
 */
public class Utils {

	/**
	 * Wall-clock milliseconds of the previous isFastClick call; it starts at 0, so the first call
	 * sees a huge interval and returns false.
	 */
	private static long lastClickTime;

	/** 500毫秒内的重复点击 */
	public static synchronized boolean isFastClick() {
		long time = System.currentTimeMillis();
		long interval = time - lastClickTime;
		// The time is stored even when the click is reported as fast, so taps 400 ms apart keep
		// counting as fast for as long as they continue.
		lastClickTime = time;
		// A negative interval, from the clock being set back, is not treated as a fast click.
		return interval >= 0 && interval < 500;
	}

	/** url与base是否同一主机 */
	public static boolean isSameHost(String url, String base) {
		String host = Uri.parse(url).getHost();
		// A URL without a host, such as a relative one, gives false; a base without a host makes
		// equalsIgnoreCase compare against null, which also gives false.
		return host != null && host.equalsIgnoreCase(Uri.parse(base).getHost());
	}

	/** 与base同一主机的链接在view中打开，其它链接交给系统；返回true，WebView不再自行加载 */
	public static boolean loadSameHost(WebView view, String url, String base) {
		if (isSameHost(url, base)) {
			view.loadUrl(url);
		} else {
			try {
				// Other hosts go to whatever app handles ACTION_VIEW; if none does, the exception
				// is only printed and the link is dropped, yet true is still returned.
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/** 是否有可用网络 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated the same as having no active network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 当前网络是否为wifi */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A connected mobile or other non-wifi network gives false here, while isNetworkAvailable
		// would give true.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 文件大小转为B、KB、MB、GB */
	public static String FormetFileSize(long size) {
		// Thresholds are powers of 1024: 1048576 is 1024² and 1073741824 is 1024³. 262144 gives
		// "256.00KB" and 1536 gives "1.50KB", but 1023 gives "1023B" with no decimals; negative
		// sizes also land in the bytes branch.
		DecimalFormat df = new DecimalFormat("#0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "MB";
		}
		return df.format((double) size / 1073741824) + "GB";
	}

	/** 密码为6到16位字母或数字 */
	public static boolean checkPassword(String password) {
		// matches needs the whole string to fit, so 5 or 17 characters fail, as do spaces and
		// non-ASCII letters.
		return password != null && password.matches("[A-Za-z0-9]{6,16}");
	}

	/** 表单参数按UTF-8编码，null为空串 */
	public static String encodeParam(String value) {
		if (value == null) {
			return "";
		}
		try {
			// Form encoding turns a space into '+' rather than "%20".
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	public static boolean fileIsExists(String path) {
		return path != null && new File(path).exists();
	}

	/** 读取本地图片,不存在时为null */
	public static Bitmap getDiskBitmap(String path) {
		// BitmapFactory.decodeFile can still return null for a file that exists but cannot be
		// decoded as an image.
		return fileIsExists(path) ? BitmapFactory.decodeFile(path) : null;
	}

	/** 圆角图片 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// Draws into a new ARGB_8888 bitmap of the same size, leaving the input unchanged; the
		// area outside the rounded corners stays transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The rounded rectangle is drawn first as a mask, with pixels as the corner radius on both
		// axes.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// SRC_IN keeps the bitmap's pixels only where the mask is already opaque, so the mask must
		// be drawn before the bitmap for the corners to be clipped.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
