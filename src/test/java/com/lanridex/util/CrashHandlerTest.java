/*
 * Checks CrashHandler after init. An exception thrown on a thread that does not catch it is
 * written to exactly one file under files/crash, holding the thread name, a model= line and the
 * exception. The exception is then handed on to the default handler that was in place before init.
 */
package com.lanridex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanridex.AppTestRunner;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void anUncaughtExceptionIsWrittenToAFileThenHandedOn() throws Exception {
		final Throwable[] handedOn = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// A recording handler is installed before init so that it is the one CrashHandler hands on
		// to; the finally block restores the original.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		try {
			Context context = RuntimeEnvironment.getApplication();
			CrashHandler.getInstance().init(context);
			Thread thread = new Thread(() -> {
				throw new IllegalStateException("boom in worker");
			}, "worker");
			thread.start();
			thread.join();

			File[] files = new File(context.getFilesDir(), "crash").listFiles();
			assertEquals(1, files.length);
			String text = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
			assertTrue(text, text.contains("thread=worker"));
			assertTrue(text, text.contains("model="));
			assertTrue(text, text.contains("IllegalStateException: boom in worker"));
			assertSame(IllegalStateException.class, handedOn[0].getClass());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
