package com.sydevo.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sydevo.android.utils.ApplicationContextHelper;

/**
 * The download database. openDatabase/closeDatabase count their callers and close the database
 * when the last one closes; getDatabase (used by the DAOs) opens it again whenever it is needed.
 */
public class DatabaseManager {
    private static final String TAG = DatabaseManager.class.getSimpleName();

    static final String DATABASE_NAME = "sydevo_download.db";
    static final int DATABASE_VERSION = 1;

    public static final String TABLE_DOWNLOAD = "download_record";

    private static final DatabaseManager INSTANCE = new DatabaseManager();

    private int openCount = 0;
    private OpenHelper helper = null;
    private SQLiteDatabase database = null;

    private DatabaseManager() {
    }

    public static DatabaseManager getInstance() {
        return INSTANCE;
    }

    public synchronized SQLiteDatabase openDatabase() {
        openCount++;
        return getDatabase();
    }

    public synchronized void closeDatabase() {
        if (openCount == 0) {
            return;
        }
        openCount--;
        if (openCount == 0 && database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * The open database (opened, and the schema created, on demand); null before the application
     * context is known or when it can't be opened.
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (database != null && database.isOpen()) {
            return database;
        }
        if (helper == null) {
            Context context = ApplicationContextHelper.applicationContext();
            if (context == null) {
                context = ApplicationContextHelper.application();
            }
            if (context == null) {
                Log.e(TAG, "#* EE: application context is not set");
                return null;
            }
            helper = new OpenHelper(context);
        }
        try {
            database = helper.getWritableDatabase();
        } catch (RuntimeException e) {
            Log.e(TAG, "#* EE: open database failed", e);
            database = null;
        }
        return database;
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD + " ("
                    + "task_id INTEGER PRIMARY KEY, "
                    + "url TEXT, "
                    + "status INTEGER, "
                    + "file_size INTEGER, "
                    + "file_hash TEXT, "
                    + "head_hash TEXT, "
                    + "tail_hash TEXT, "
                    + "thread_count INTEGER, "
                    + "chunk_hash TEXT, "
                    + "file_dir TEXT, "
                    + "file_name TEXT, "
                    + "state INTEGER, "
                    + "downloaded_size INTEGER, "
                    + "create_time INTEGER)");
            db.execSQL("CREATE INDEX download_record_url ON " + TABLE_DOWNLOAD + " (url)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD);
            onCreate(db);
        }
    }
}
