package com.solravio.shys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.solravio.shys.config.Configure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** Waiting for the app's background work, and a fresh back-end stand-in for each test. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the back-end stand-in with its seed records and a logged-out app. */
	public static void freshServer() {
		BackendServer.start();
		BackendServer.reset();
		Configure.pIsLogin = false;
		Configure.pUserId = "";
		Configure.pUid = "";
	}

	/** Runs the main looper (advancing its clock) until the condition holds, or fails after 15 s. */
	public static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The home screen, opened at page index. */
	public static MainActivity main(int index) {
		MainActivity.INDEX = index;
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** A JPEG picture of one colour, written to the activity's cache folder. */
	public static File picture(Activity a, String name, int width, int height, int color) throws IOException {
		File picture = new File(a.getCacheDir(), name);
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return picture;
	}

	/** The next activity the given one starts, created and shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent[] started = new Intent[1];
		waitFor("an activity started by " + from.getLocalClassName(),
				() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		try {
			Class<T> cls = (Class<T>) Class.forName(started[0].getComponent().getClassName());
			return Robolectric.buildActivity(cls, started[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
