/*
 * Tests the term list screen reached from ActivityMain, and every test starts offline. Expected
 * counts come straight from the app's database through TestApp.query, so the tests follow whatever
 * terms the shipped file holds instead of fixed numbers. Rows are checked through the adapter's
 * items and through views made by getView. The helpers open the full list and fetch that adapter.
 */
package project.android.legal_bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListTest {

	private ActivityMain main;

	@Before
	public void openMain() {
		TestApp.offline();
		main = TestApp.startMain();
	}

	@Test
	public void readAllListsEveryTermSortedWithPersianYe() {
		main.findViewById(R.id.btnRead).performClick();
		ListAdapter list = list(TestApp.follow(main, ActivityRead.class));

		// The list must hold exactly the rows whose detail is not empty; rows with an empty detail
		// are left out.
		assertEquals(Integer.parseInt(TestApp.query("SELECT COUNT(*) FROM legal WHERE detail <> ?", "")), list.getCount());
		for (int i = 0; i < list.getCount(); i++) {
			String phrase = ((StructIdiom) list.getItem(i)).phrase;
			assertFalse(phrase.contains("\u064a"));
			// Each row is compared with the one before it using String.compareTo, which orders by
			// UTF-16 code units.
			assertTrue(i == 0 || ((StructIdiom) list.getItem(i - 1)).phrase.compareTo(phrase) <= 0);
		}
		// Rows alternate between two backgrounds; row 0 and row 1 are each checked against one of
		// the two colors.
		assertEquals(Color.parseColor("#f74b4b4b"), background(list, 0));
		assertEquals(Color.parseColor("#f7cfcdcd"), background(list, 1));
	}

	@Test
	public void letterButtonListsTermsStoredWithArabicYe() {
		ArrayList<View> found = new ArrayList<View>();
		main.getWindow().getDecorView().findViewsWithText(found, "\u06cc", View.FIND_VIEWS_WITH_TEXT);
		for (View view : found)
			if (view instanceof Button && ((Button) view).getText().toString().equals("\u06cc"))
				view.performClick();
		ListAdapter list = list(TestApp.follow(main, ActivityRead.class));

		assertEquals(Integer.parseInt(TestApp.query("SELECT COUNT(*) FROM legal WHERE phrase LIKE ? AND detail <> ?", "\u064a%", "")), list.getCount());
		assertTrue(list.getCount() > 0);
		for (int i = 0; i < list.getCount(); i++)
			assertTrue(((StructIdiom) list.getItem(i)).phrase.startsWith("\u06cc"));
	}

	@Test
	public void searchNarrowsTheListAndClearingRestoresIt() {
		ActivityRead read = openAll();
		ListView view = (ListView) read.findViewById(R.id.lstContent);
		int all = view.getAdapter().getCount();
		EditText search = (EditText) read.findViewById(R.id.edtSearch);

		search.setText("\u0627");
		// The adapter is fetched again after typing, in case filtering installed a new one. One
		// letter must leave more than one row but fewer than all of them.
		ListAdapter narrowed = view.getAdapter();
		assertTrue(narrowed.getCount() > 1 && narrowed.getCount() < all);
		for (int i = 0; i < narrowed.getCount(); i++)
			assertTrue(((StructIdiom) narrowed.getItem(i)).phrase.startsWith("\u0627"));

		search.setText("");
		// Clearing the search brings back the full count.
		assertEquals(all, view.getAdapter().getCount());
	}

	@Test
	public void shareSendsTheTermAsText() {
		ActivityRead read = openAll();
		ListAdapter list = list(read);
		StructIdiom item = (StructIdiom) list.getItem(2);
		// The share icon is clicked on a fresh view of row 2 made by getView, and the intent it
		// starts is read from the activity's shadow.
		list.getView(2, null, (ListView) read.findViewById(R.id.lstContent)).findViewById(R.id.imgShare).performClick();

		Intent chooser = shadowOf(read).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The expected text is the app title, the phrase with a colon, the detail and the source
		// string, each on its own line.
		assertEquals(G.resources.getString(R.string.title) + "\n" + item.phrase + ":\n" + item.detail + "\n"
				+ G.resources.getString(R.string.source), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void advertRowsShowOnlyWhenTheServerSaysSo() {
		// Rows read this preference each time a view is made, so changing it after the list is
		// open still changes the next getView result.
		G.preferences.edit().putInt("ADVERTISE_SHOW", 1).commit();
		ListView view = (ListView) openAll().findViewById(R.id.lstContent);
		// Row 10 is expected to carry an advert and row 0 not; a non-null drawable shows that an
		// image was loaded.
		View row = view.getAdapter().getView(10, null, view);
		assertEquals(View.VISIBLE, row.findViewById(R.id.layoutAdvertise).getVisibility());
		assertNotNull(((ImageView) row.findViewById(R.id.imgAdvertise)).getDrawable());
		assertEquals(View.GONE, view.getAdapter().getView(0, null, view).findViewById(R.id.layoutAdvertise).getVisibility());

		G.preferences.edit().putInt("ADVERTISE_SHOW", 0).commit();
		assertEquals(View.GONE, view.getAdapter().getView(10, null, view).findViewById(R.id.layoutAdvertise).getVisibility());
	}

	private ActivityRead openAll() {
		main.findViewById(R.id.btnRead).performClick();
		return TestApp.follow(main, ActivityRead.class);
	}

	private static ListAdapter list(ActivityRead read) {
		return ((ListView) read.findViewById(R.id.lstContent)).getAdapter();
	}

	private static int background(ListAdapter list, int position) {
		// actualContent is the view whose ColorDrawable background holds the row color.
		return ((ColorDrawable) list.getView(position, null, null).findViewById(R.id.actualContent).getBackground()).getColor();
	}
}
