/*
 * start sets the server up as the JVM's proxy before any activity runs. It then builds whichever
 * activity the manifest marks as the launcher and waits until that screen asks for the next one.
 * Finally it opens the requested ActivityMain and prints its two text fields. MainScreenTest also
 * uses launcherActivity.
 */
package project.android.legal_bank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import appserver.AppServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a phone's launcher does, with the web server's stand-in (stubs/) answering,
 * and prints the term that the main screen shows. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// This must come first, because the app's connections read the proxy properties when they
		// are opened.
		new AppServer(new File("stubs/data")).useAsProxy();
		Activity splash = Robolectric.buildActivity(launcherActivity()).setup().get();
		// The next screen is requested only later, from posted work, so the main looper keeps
		// running until the request appears.
		TestApp.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Activity main = TestApp.follow(splash, ActivityMain.class);
		System.out.println(((TextView) main.findViewById(R.id.txtPhrase)).getText());
		System.out.println(((TextView) main.findViewById(R.id.txtDetail)).getText());
	}

	/** The MAIN/LAUNCHER activity that the manifest names. */
	static Class<? extends Activity> launcherActivity() throws ClassNotFoundException {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(G.context.getPackageName());
		// Takes the first match, and get(0) throws if no activity in this package answers
		// MAIN/LAUNCHER.
		String name = G.context.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
		return Class.forName(name).asSubclass(Activity.class);
	}
}
