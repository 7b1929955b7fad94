/*
 * Owns the app's single SQLite database, named and versioned by Config, whose only table is
 * action_log. instance() creates the helper lazily from the App context, and the constructor opens
 * a writable connection at once. getDB() reopens the connection if it is missing or closed.
 */
package com.jalsarex.module.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalsarex.module.App;
import com.jalsarex.module.Config;

public class SQLiteHelper extends SQLiteOpenHelper {

    public static final String KEY_ID = "id";

    public static final String TABLE_ACTION_LOG = "action_log";

    protected static final String CREATE_ACTION_LOG = "CREATE TABLE " + TABLE_ACTION_LOG + " ( " +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "page TEXT, " +
            "longitude TEXT, " +
            "latitude TEXT, " +
            "created_time INT " +
            ")";

    private static SQLiteHelper _instance = null;

    public static SQLiteHelper instance() {
        if (_instance == null) {
            _instance = new SQLiteHelper(App.getContext());
        }
        return _instance;
    }

    private SQLiteHelper(Context context) {
        super(context,
            Config.getDBName(),
            null,
            Config.getDBVersion()
        );
        this.open();
    }

    protected SQLiteDatabase db = null;

    public SQLiteDatabase getDB() {
        // Reopening here lets callers keep using instance().getDB() after close() has run.
        if (this.db == null) {
            open();
        }
        if (!this.db.isOpen()) {
            open();
        }
        return this.db;
    }

    public void open() {
        this.db = this.getWritableDatabase();
    }

    @Override
    public void close() {
        if (this.db != null && this.db.isOpen()) {
            this.db.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_ACTION_LOG);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change that triggers an upgrade drops the table, so all logged actions are
        // lost before the table is recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACTION_LOG);
        onCreate(db);
    }
}
