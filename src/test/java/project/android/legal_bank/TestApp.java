/*
 * until is the basic wait: it runs the main looper's queued work and sleeps in turns, failing
 * after 20 seconds. settle builds on it by also waiting for the app's other threads to end. The
 * rest are shortcuts: start ActivityMain, follow a start request, remove the mobile network, and
 * read the app's database.
 */
package project.android.legal_bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Drives the app as a user would, letting its background threads work. */
final class TestApp {

	/** Runs what background threads post to the main thread until done holds. */
	static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			// Checked before each pass, so a condition that never holds fails the test instead of
			// hanging it.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Under Robolectric, work posted to the main looper waits until the test runs it, so
			// without this call the app's posted results would never arrive.
			shadowOf(Looper.getMainLooper()).idle();
			// The pause gives background threads time to move on between passes.
			Thread.sleep(20);
		}
	}

	/** Waits until no other thread runs the app's code, and the main thread has run their posts. */
	static void settle() throws InterruptedException {
		until(() -> {
			// Checked on both sides of idle, because posted work run on the main thread can start
			// new app threads.
			if (appThreadsRunning())
				return false;
			shadowOf(Looper.getMainLooper()).idle();
			return !appThreadsRunning();
		});
	}

	private static boolean appThreadsRunning() {
		// Counts any other thread with a frame from the app's package. The calling thread is
		// skipped because its stack always holds the test classes, which share that package. Idle
		// pooled threads hold no such frame and do not count.
		return Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> thread.getKey() != Thread.currentThread()
				&& Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith("project.android.legal_bank.")));
	}

	/** Neither Wi-Fi nor mobile data, so the app asks the server nothing on its own. */
	static void offline() {
		ConnectivityManager manager = (ConnectivityManager) G.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	static ActivityMain startMain() {
		return Robolectric.buildActivity(ActivityMain.class).setup().get();
	}

	/** The first column of the first row that sql finds in the app's database. */
	static String query(String sql, String... args) {
		// Opens its own read-only handle on the copy the app made, so the app must have started
		// first. A COUNT(*) comes back as text such as "42".
		SQLiteDatabase db = SQLiteDatabase.openDatabase(G.context.getDatabasePath("legal_bank.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery(sql, args);
		String value = cursor.moveToNext() ? cursor.getString(0) : null;
		cursor.close();
		db.close();
		return value;
	}

	/** Opens the screen that from asked for, which must be of the given type. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails unless the last start request names type. The screen is built with that same
		// intent, so its extras reach the new activity.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
