/*
 * Each test gets a new data folder, writes the server's settings into it and routes the app's HTTP
 * through AppServer as the proxy. @After waits for the app's threads before stopping the server,
 * so no request is cut off. The tests start screens and let background work and its posted results
 * finish through TestApp.settle, until or send. They then check the app's dialogs and preferences
 * against the files the server wrote. The contact form, install report, version update and advert
 * images are covered.
 */
package project.android.legal_bank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import appserver.AppServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs that talk to the web server, with its stand-in from stubs/ answering. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

	/**
	 * TemporaryFolder makes a new folder for each test and deletes it afterwards, so the outbox
	 * numbering and the serial file start empty every time.
	 */
	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	private AppServer server;

	@Before
	public void startServer() throws IOException {
		// The default answer is version 1.1.0 with adverts off. The server reads this file at
		// every request, so a test can call settings again before it starts the app.
		settings("1.1.0", 0);
		server = new AppServer(data.getRoot());
		server.useAsProxy();
	}

	@After
	public void stopServer() throws InterruptedException {
		// Settling first lets app threads that are still talking to the server finish before the
		// server goes away.
		TestApp.settle();
		server.stop();
	}

	@Test
	public void contactFormSendsOnceNameAndEmailAreFilled() throws Exception {
		ActivityCallus callus = openContactForm();
		Button send = (Button) callus.findViewById(R.id.btnSend);
		// Send stays disabled until both name and email hold text; the text color is checked while
		// it is disabled.
		assertFalse(send.isEnabled());
		assertEquals(Color.parseColor("#717170"), send.getCurrentTextColor());
		((EditText) callus.findViewById(R.id.edtName)).setText("Sara");
		assertFalse(send.isEnabled());
		((EditText) callus.findViewById(R.id.edtEmail)).setText("sara@mail.example");
		assertTrue(send.isEnabled());
		((EditText) callus.findViewById(R.id.edtTitle)).setText("Hello");
		((EditText) callus.findViewById(R.id.edtDetails)).setText("\u0633\u0644\u0627\u0645");

		// The outbox file shows that every field arrived, including the non-ASCII content, which
		// was encoded and decoded as UTF-8 on both sides.
		Dialog dialog = send(callus);
		assertEquals(G.resources.getString(R.string.dialog_desc_success), text(dialog, R.id.txtDesc));
		assertEquals("name: Sara\nemail: sara@mail.example\nsubject: Hello\ncontent: \u0633\u0644\u0627\u0645\n", read(new File(data.getRoot(), "outbox/1.txt")));
		dialog.findViewById(R.id.btnSubmit).performClick();
		// Submit on the success dialog closes the form.
		assertTrue(callus.isFinishing());

		// The answer decides, whatever link the phone reports (here neither Wi-Fi nor mobile data).
		TestApp.offline();
		// The server names each message by the number of files already in outbox, so this second
		// message must be 2.txt.
		callus = openContactForm();
		((EditText) callus.findViewById(R.id.edtName)).setText("Sara");
		((EditText) callus.findViewById(R.id.edtEmail)).setText("sara@mail.example");
		assertEquals(G.resources.getString(R.string.dialog_desc_success), text(send(callus), R.id.txtDesc));
		assertTrue(new File(data.getRoot(), "outbox/2.txt").exists());
	}

	@Test
	public void contactFormReportsFailures() throws Exception {
		ActivityCallus callus = openContactForm();
		((EditText) callus.findViewById(R.id.edtName)).setText("Sara");
		((EditText) callus.findViewById(R.id.edtEmail)).setText("sara");
		// An email with no @ fails the server's check, which answers 0 and is shown as the failed
		// message.
		assertEquals(G.resources.getString(R.string.dialog_desc_failed), text(send(callus), R.id.txtDesc));

		// With the server stopped the request gets no answer at all, and the form shows the
		// internet-failed text instead.
		server.stop();
		callus = openContactForm();
		((EditText) callus.findViewById(R.id.edtName)).setText("Sara");
		((EditText) callus.findViewById(R.id.edtEmail)).setText("sara@mail.example");
		assertEquals(G.resources.getString(R.string.dialog_desc_internet_failed), text(send(callus), R.id.txtDesc));
	}

	@Test
	public void installIsReportedOnce() throws Exception {
		// A device id is set so that the install report has a serial to send.
		shadowOf((TelephonyManager) G.context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		TestApp.startMain();
		TestApp.settle();
		assertEquals(1, G.preferences.getInt("INSTALL_SENT", 0));

		// A second start must not report again: the serial file must hold the single line written
		// by the first start.
		TestApp.startMain();
		TestApp.settle();
		assertEquals("356938035643809\n", read(new File(data.getRoot(), "phone_serials.txt")));
	}

	@Test
	public void newVersionIsDownloadedAndInstalled() throws Exception {
		settings("2.5", 0);
		File installed = new File(G.DIR_VERSION, "LegalBank2-5.apk");
		// The target apk is deleted so that nothing from an earlier run can satisfy the test. An
		// older apk is planted to check that a finished download removes it.
		installed.delete();
		File old = new File(G.DIR_VERSION, "LegalBank1-9.apk");
		old.createNewFile();

		// The server doesn't have the file yet: the download fails, and Cancel closes the dialog.
		TestApp.startMain();
		TestApp.settle();
		// With no apk in the data folder the server answers 404, so the download fails and the
		// dialog switches to the internet-failed text, leaving nothing in DIR_TEMP.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(G.resources.getString(R.string.dialog_desc_new_version), text(dialog, R.id.txtDesc));
		dialog.findViewById(R.id.btnSubmit).performClick();
		TestApp.settle();
		assertEquals(G.resources.getString(R.string.dialog_desc_internet_failed), text(dialog, R.id.txtDesc));
		assertFalse(new File(G.DIR_TEMP, installed.getName()).exists());
		dialog.findViewById(R.id.btnCancel).performClick();
		assertFalse(dialog.isShowing());

		byte[] apk = new byte[100000];
		// Seeding the random generator gives fixed content that the installed file must match byte
		// for byte.
		new Random(1).nextBytes(apk);
		Files.write(new File(data.getRoot(), "LegalBank2-5.apk").toPath(), apk);
		ActivityMain main = TestApp.startMain();
		TestApp.settle();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnSubmit).performClick();
		TestApp.settle();
		// At the end the bar and its label read 100. The file has moved from DIR_TEMP to
		// DIR_VERSION, and the older apk is gone.
		assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progress)).getProgress());
		assertEquals("100 %", text(dialog, R.id.txtProgress));
		assertArrayEquals(apk, Files.readAllBytes(installed.toPath()));
		assertFalse(old.exists());
		assertFalse(new File(G.DIR_TEMP, installed.getName()).exists());
		assertInstalls(main, installed);

		// Already downloaded: installed at once.
		main = TestApp.startMain();
		// The apk is already in DIR_VERSION, so Submit starts the install at once, with no settle
		// after the click.
		TestApp.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
		assertInstalls(main, installed);
	}

	@Test
	public void sameVersionOpensNothingAndAdvertSettingIsStored() throws Exception {
		settings("1.1.0", 1);
		TestApp.startMain();
		TestApp.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog may never have been created, so a null dialog also counts as none shown.
		assertTrue(dialog == null || !dialog.isShowing());
		assertEquals(1, G.preferences.getInt("ADVERTISE_SHOW", 0));
	}

	@Test
	public void advertImagesFollowTheServer() throws Exception {
		// The server offers a.png and b.png. Locally b.png already exists with other content, and
		// stale.png is not served. After a start, a.png must be fetched, b.png kept as it was and
		// stale.png removed.
		File served = data.newFolder("images");
		byte[] image = {1, 2, 3, 4};
		Files.write(new File(served, "a.png").toPath(), image);
		Files.write(new File(served, "b.png").toPath(), image);
		File images = new File(G.DIR_IMAGES);
		for (File file : images.listFiles())
			file.delete();
		Files.write(new File(images, "b.png").toPath(), "kept".getBytes());
		new File(images, "stale.png").createNewFile();

		TestApp.startMain();
		TestApp.settle();
		assertEquals(new HashSet<String>(Arrays.asList("a.png", "b.png")), new HashSet<String>(Arrays.asList(images.list())));
		assertArrayEquals(image, Files.readAllBytes(new File(images, "a.png").toPath()));
		assertEquals("kept", read(new File(images, "b.png")));

		// With no images served, the server answers a single image_link of 0, and every local
		// image must then be removed.
		for (File file : served.listFiles())
			file.delete();
		TestApp.startMain();
		TestApp.settle();
		assertEquals(0, images.list().length);
	}

	private void settings(String version, int showAdvertise) throws IOException {
		// Writes, for example, version=2.5 and show_advertise=0, which the server turns into its
		// answer.
		Files.write(new File(data.getRoot(), "settings.properties").toPath(),
				("version=" + version + "\nshow_advertise=" + showAdvertise + "\n").getBytes());
	}

	private static ActivityCallus openContactForm() {
		ActivityMain main = TestApp.startMain();
		main.findViewById(R.id.btnCallus).performClick();
		return TestApp.follow(main, ActivityCallus.class);
	}

	/** Sends the form and waits for the dialog's answer. */
	private static Dialog send(ActivityCallus callus) throws InterruptedException {
		callus.findViewById(R.id.btnSend).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The loading image must be visible and animating while the request runs, then hidden once
		// Submit appears with the answer.
		View loading = dialog.findViewById(R.id.imgLoading);
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertNotNull(loading.getAnimation());
		TestApp.until(() -> dialog.findViewById(R.id.btnSubmit).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, loading.getVisibility());
		return dialog;
	}

	private static void assertInstalls(ActivityMain main, File apk) {
		// An install is a VIEW intent on the file's Uri with the apk MIME type, and the main
		// screen must finish once the intent is sent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(apk), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertTrue(main.isFinishing());
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String read(File file) throws IOException {
		// Reads the file as UTF-8, the charset the server writes in.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
