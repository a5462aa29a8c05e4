/*
 * Process-wide singleton that init installs as the default uncaught-exception handler. On a crash
 * it writes the time, thread name, device build fields and stack trace to a new file under the
 * app's files/crash directory. It then passes the exception to the handler that was in place
 * before init.
 */
package com.lanridex.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理:把异常和设备信息写入应用目录下的崩溃文件,再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		// Without this guard, a second init would store this object as the previous handler, and
		// uncaughtException would call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// context must have been set by init before any crash reaches this point.
			File dir = new File(context.getFilesDir(), "crash");
			dir.mkdirs();
			// Millisecond precision gives crashes in different milliseconds separate file names.
			String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
			PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			out.println("time=" + time);
			out.println("thread=" + thread.getName());
			out.println("brand=" + Build.BRAND);
			out.println("model=" + Build.MODEL);
			out.println("device=" + Build.DEVICE);
			out.println("sdk=" + Build.VERSION.SDK_INT);
			out.println("release=" + Build.VERSION.RELEASE);
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
