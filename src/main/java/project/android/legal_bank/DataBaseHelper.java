/*
 * Callers run createDataBase before openDataBase, because the open is read-only and expects the
 * copied file at the database path. openDataBase opens that file directly instead of going through
 * the helper's getReadableDatabase, so DB_VERSION and the empty onCreate and onUpgrade play no
 * part on that path.
 */
package project.android.legal_bank;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The terms ship as a ready SQLite file in assets. createDataBase copies it into the app's
 * database folder on first use, and the helper then opens that copy.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "legal_bank.db";
	private static final int DB_VERSION = 1;

	private final Context mContext;
	/**
	 * Set by openDataBase and released by close; it stays null until the first open, which is why
	 * close checks it.
	 */
	private SQLiteDatabase mDataBase;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	public void createDataBase() throws IOException {
		// Returns at once when any file is already at the path. A copy made once is therefore kept
		// across starts, and the asset never overwrites it.
		File dbFile = mContext.getDatabasePath(DB_NAME);
		if (dbFile.exists())
			return;

		// The databases folder may not exist before the first database is made, and
		// FileOutputStream would fail without it.
		dbFile.getParentFile().mkdirs();
		DownloadManager.copyStream(mContext.getAssets().open(DB_NAME), new FileOutputStream(dbFile));
	}

	public boolean openDataBase() throws SQLException {
		// Opened read-only, so the copied file is never changed. A missing or unreadable file
		// throws SQLiteException, which is a subclass of SQLException.
		mDataBase = SQLiteDatabase.openDatabase(mContext.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		return mDataBase != null;
	}

	@Override
	public synchronized void close() {
		// Closes the handle from openDataBase as well as anything the superclass opened.
		if (mDataBase != null)
			mDataBase.close();
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The tables come with the copied file.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
