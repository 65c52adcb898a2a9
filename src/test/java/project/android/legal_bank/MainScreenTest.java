/*
 * Covers the path from launch to the main screen: the app-wide set-up, the splash screen's layout
 * and drawing, its hand-over to ActivityMain, the term shown there, the product links and the exit
 * dialog. Every test except the first calls TestApp.offline, so the app makes no requests of its
 * own while it runs. The checks rely on Robolectric shadows. SERIF is read through its font
 * description and dialogs through ShadowDialog. Started activities are caught as intents, not
 * really opened.
 */
package project.android.legal_bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void launcherSetsUpAppAndSplashOpensMain() throws Exception {
		// Before any activity exists, SERIF must already be the yekan asset, G.calibri_font must
		// be loaded, the three folders must exist, and both preference flags must be stored as 0.
		// Using -1 as the default tells a missing key apart from a stored 0.
		assertTrue(RuntimeEnvironment.getApplication() instanceof G);
		assertTrue(shadowOf(Typeface.SERIF).getFontDescription().getFamilyName().contains("yekan_font.ttf"));
		assertNotNull(G.calibri_font);
		assertTrue(new File(G.DIR_TEMP).isDirectory() && new File(G.DIR_VERSION).isDirectory() && new File(G.DIR_IMAGES).isDirectory());
		assertEquals(0, G.preferences.getInt("INSTALL_SENT", -1));
		assertEquals(0, G.preferences.getInt("ADVERTISE_SHOW", -1));
		assertEquals("1.0", G.appVersionName);

		Activity splash = Robolectric.buildActivity(AppStart.launcherActivity()).setup().get();
		// The launcher entry is expected to be ActivityStartup, with its top text visible and its
		// bottom text in G.calibri_font.
		assertEquals(ActivityStartup.class, splash.getClass());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.txtTop).getVisibility());
		assertEquals(G.calibri_font, ((TextView) splash.findViewById(R.id.txtBottom)).getTypeface());

		// The ring sits below the title, and draws inside its own bounds.
		CustomCircularPaint ring = (CustomCircularPaint) splash.findViewById(R.id.circularPaint);
		// A top above 0 shows layout placed the ring below something. The width check keeps
		// createBitmap below from throwing, which it does on a zero size.
		assertTrue(ring.getTop() > 0 && ring.getWidth() > 0);
		List<RectF> arcs = new ArrayList<RectF>();
		// This canvas records each arc's oval instead of drawing it, so the test can read the
		// geometry the view asks for.
		ring.draw(new Canvas(Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
				arcs.add(new RectF(oval));
			}
		});
		// The first arc is inset 8 px on every side; a 200 by 200 view, for example, must ask for
		// the oval from 8,8 to 192,192.
		assertEquals(new RectF(8, 8, ring.getWidth() - 8, ring.getHeight() - 8), arcs.get(0));

		// The splash asks for ActivityMain only from posted work, so the looper runs until that
		// request appears, and the splash must then be finishing.
		TestApp.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(ActivityMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Leaving the splash before its end opens nothing.
		ActivityController<? extends Activity> left = Robolectric.buildActivity(AppStart.launcherActivity()).setup();
		left.get().finish();
		left.pause().stop().destroy();
		TestApp.settle();
		assertNull(shadowOf(left.get()).peekNextStartedActivity());
	}

	@Test
	public void mainShowsATermWithItsDetail() {
		TestApp.offline();
		ActivityMain main = TestApp.startMain();
		String phrase = ((TextView) main.findViewById(R.id.txtPhrase)).getText().toString();
		String detail = ((TextView) main.findViewById(R.id.txtDetail)).getText().toString();

		// The detail shown must be the stored detail for the phrase shown, wherever that phrase
		// was chosen from. query returns null when no row matches, which also fails this check.
		assertEquals(TestApp.query("SELECT detail FROM legal WHERE phrase = ?", phrase), detail);
		assertFalse(detail.isEmpty());
	}

	@Test
	public void productButtonsAskTheStoreThenTheWeb() {
		TestApp.offline();
		ActivityMain main = TestApp.startMain();
		main.findViewById(R.id.btnProducts).performClick();
		ActivityProducts products = TestApp.follow(main, ActivityProducts.class);

		// The two arrays run in parallel: each button must ask for a market: link naming the
		// package at the same index.
		int[] buttons = {R.id.btnSMSPanelDownload, R.id.btnIranKarDownload, R.id.btnSMSBankDownload, R.id.btnIPLocationDownload};
		String[] packages = {"smspanel.project", "biz.irankar.android_project", "ir.iransmspanel.android.sms_bank", "project.android.IPToLocation"};
		for (int i = 0; i < buttons.length; i++) {
			products.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(products).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(Uri.parse("market://details?id=" + packages[i]), intent.getData());
		}

		// No store app: only a browser takes the link.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Uri web = Uri.parse("http://play.google.com/store/apps/details?id=smspanel.project");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser.example";
		browser.activityInfo.name = "Browser";
		shadowOf(G.context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
		products.findViewById(R.id.btnSMSPanelDownload).performClick();
		assertEquals(web, shadowOf(products).getNextStartedActivity().getData());
	}

	@Test
	public void backKeyAsksBeforeClosing() throws Exception {
		TestApp.offline();
		// An empty file in the images folder is enough for the exit dialog to show the advert
		// image instead of the text.
		File image = new File(G.DIR_IMAGES, "advert.png");
		new FileOutputStream(image).close();
		ActivityMain main = TestApp.startMain();

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.imgAdvertise).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.txtDesc).getVisibility());
		// Cancel hides the dialog and leaves the main screen open.
		dialog.findViewById(R.id.btnCancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		image.delete();
		// The file is gone before this second press, and the dialog now shows the exit text
		// instead of the image, so the folder is checked on each press.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.imgAdvertise).getVisibility());
		TextView text = (TextView) dialog.findViewById(R.id.txtDesc);
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals(G.resources.getString(R.string.dialog_desc_exit), text.getText().toString());
		// Submit closes the dialog and finishes the main screen.
		dialog.findViewById(R.id.btnSubmit).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(main.isFinishing());
	}
}
