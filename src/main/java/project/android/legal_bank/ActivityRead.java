/*
 * Loads idioms from the database, either all of them or those whose phrase starts with the KEYWORD
 * extra, and shows them alphabetically in a list. As the user types, the list is narrowed by
 * prefix. The text watcher keeps the full sorted list built in onCreate, filters it on each change
 * and swaps in a fresh adapter.
 */
package project.android.legal_bank;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActivityRead extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		
		// AdapterIdiom's share button starts its chooser from G.currentActivity, so this must be
		// set again whenever the activity comes back to the front.
		G.currentActivity = this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read);

		final ListView lstContent = (ListView) findViewById(R.id.lstContent);
		final EditText edtSearch = (EditText) findViewById(R.id.edtSearch);
		final ArrayList<StructIdiom> idioms = new ArrayList<StructIdiom>();
		// The value "ALLWORDS" selects every row; any other value is used as a phrase prefix by
		// getIdioms(String).
		String alphabet = getIntent().getExtras().getString("KEYWORD");
		
		DataAdapter mDbHelper = new DataAdapter(G.context);
		mDbHelper.createDatabase();
		mDbHelper.open();
		
		Cursor cursor;
		if (alphabet.equals("ALLWORDS"))
			cursor = mDbHelper.getIdioms();
		else
			cursor = mDbHelper.getIdioms(alphabet);
		
		while (cursor.moveToNext()) {
			StructIdiom idiom = new StructIdiom();
			idiom.id = cursor.getInt(cursor.getColumnIndex("id"));
			
			String phrase = cursor.getString(cursor.getColumnIndex("phrase"));
			// replaceAll treats the first resource string as a regular expression and turns each
			// match into the ye_presian string, for both display and the startsWith search below;
			// DataAdapter applies the reverse before querying.
			phrase = phrase.replaceAll(G.resources.getString(R.string.ye_arabic), G.resources.getString(R.string.ye_presian));
			idiom.phrase = phrase;
			idiom.detail = cursor.getString(cursor.getColumnIndex("detail"));
			// Rows with an empty detail are dropped and are never shown or searched.
			if (!idiom.detail.equals(""))
				idioms.add(idiom);
		}
		
		mDbHelper.close();
		cursor.close();
	
		Collections.sort(idioms, new Comparator<StructIdiom>() {
	        @Override
	        public int compare(StructIdiom lhs, StructIdiom rhs) {
	            // String.compareTo orders by UTF-16 code units, not by locale rules.
	            return lhs.phrase.compareTo(rhs.phrase);
	        }
	    });
		
		ArrayAdapter<StructIdiom> adapter = new AdapterIdiom(idioms);
		lstContent.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		Log.i("idiom", idioms.size() + "");
		
		edtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (!text.equals("")) {
					ArrayList<StructIdiom> idiomsSearch = new ArrayList<StructIdiom>();
					
					for (StructIdiom idiom : idioms) {
						// Because the sorted list is filtered, results keep its order; for "ab",
						// only phrases beginning exactly with "ab" remain, and the match is
						// case-sensitive.
						if (idiom.phrase.startsWith(text))
							idiomsSearch.add(idiom);
					}
					
					ArrayAdapter<StructIdiom> adapter = new AdapterIdiom(idiomsSearch);
					lstContent.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					
				} else {
					// Clearing the field restores the full list.
					ArrayAdapter<StructIdiom> adapter = new AdapterIdiom(idioms);
					lstContent.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		});
		
	}
	
	
}
