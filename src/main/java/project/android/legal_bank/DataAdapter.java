/*
 * Wraps a DataBaseHelper to prepare the database, open a readable connection and run the two idiom
 * queries on table legal. Callers run createDatabase, then open, then a query, and afterwards
 * close both the cursor and the adapter, as ActivityRead does.
 */
package project.android.legal_bank;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;

public class DataAdapter  {

    protected static final String TAG = "DataAdapter";

    private final Context mContext;
    private SQLiteDatabase mDb;
    private DataBaseHelper mDbHelper;

    public DataAdapter(Context context) {
        this.mContext = context;
        mDbHelper = new DataBaseHelper(mContext);
    }

    public DataAdapter createDatabase() throws SQLException { 
        try {
            mDbHelper.createDataBase();
        }
        catch (IOException mIOException) {
            Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
            // Turns the checked IOException into an Error, which callers are not expected to
            // catch.
            throw new Error("UnableToCreateDatabase");
        }
        return this;
    }

    public DataAdapter open() throws SQLException {
        try {
            mDbHelper.openDataBase();
            mDbHelper.close();
            // Both queries use the readable handle kept in mDb, so open() must run before them.
            mDb = mDbHelper.getReadableDatabase();
        }
        catch (SQLException mSQLException) {
            Log.e(TAG, "open >>"+ mSQLException.toString());
            throw mSQLException;
        }
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    public Cursor getIdioms () {
        try {
            String sql ="SELECT * FROM legal";

            // The returned cursor belongs to the caller, who must close it.
            Cursor mCur = mDb.rawQuery(sql, null);
            
            return mCur;
        }
        catch (SQLException mSQLException) {
            Log.e(TAG, "getTestData >>"+ mSQLException.toString());
            throw mSQLException;
        }
    }
    
    public Cursor getIdioms (String alphabet) {
        try {
            // The bound ? keeps the prefix out of the SQL text, and the appended % makes LIKE
            // match any phrase that starts with it: "x" becomes "x%".
            String sql ="SELECT * FROM legal WHERE phrase LIKE ?";

            Cursor mCur = mDb.rawQuery(sql, new String[] {
            				alphabet.replaceAll(G.resources.getString(R.string.ye_presian), G.resources.getString(R.string.ye_arabic)) + "%" });
            return mCur;
        }
        catch (SQLException mSQLException) {
            Log.e(TAG, "getTestData >>"+ mSQLException.toString());
            throw mSQLException;
        }
    }
}
