package com.sydevo.android.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sydevo.android.database.DatabaseManager;
import com.sydevo.android.database.model.DownloadRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Download records. The database is taken from DatabaseManager at each call, so it opens lazily.
 * Failures are logged; queries then answer 0 / an empty list.
 */
public class DownloadDao {
    private static final String TAG = DownloadDao.class.getSimpleName();

    private static final String TABLE = DatabaseManager.TABLE_DOWNLOAD;

    private SQLiteDatabase db() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        if (db == null) {
            throw new SQLException("download database is not available");
        }
        return db;
    }

    public long queryMaxTaskId() {
        Cursor cursor = null;
        try {
            cursor = db().rawQuery("SELECT MAX(task_id) FROM " + TABLE, null);
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (SQLException e) {
            Log.e(TAG, "#* EE: queryMaxTaskId: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    public List<DownloadRecord> queryByUrl(String url) {
        List<DownloadRecord> records = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db().query(TABLE, null, "url=?", new String[] { url }, null, null, "task_id DESC");
            while (cursor.moveToNext()) {
                records.add(toRecord(cursor));
            }
        } catch (SQLException e) {
            Log.e(TAG, "#* EE: queryByUrl: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    public void insert(DownloadRecord record) {
        ContentValues values = new ContentValues();
        values.put("task_id", record.getTaskId());
        values.put("url", record.getUrl());
        values.put("status", record.getStatus());
        values.put("file_size", record.getFileSize());
        values.put("file_hash", record.getFileHash());
        values.put("head_hash", record.getHeadHash());
        values.put("tail_hash", record.getTailHash());
        values.put("thread_count", record.getThreadCount());
        values.put("chunk_hash", record.getChunkHash());
        values.put("file_dir", record.getFileDir());
        values.put("file_name", record.getFileName());
        values.put("state", record.getState());
        values.put("downloaded_size", record.getDownloadedSize());
        values.put("create_time", record.getCreateTime() == null ? 0L : record.getCreateTime().getTime());
        try {
            db().insertOrThrow(TABLE, null, values);
        } catch (SQLException e) {
            Log.e(TAG, "#* EE: insert: " + e);
        }
    }

    public void updateStateAndSize(long taskId, int state, long downloadedSize) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        values.put("downloaded_size", downloadedSize);
        update(taskId, values);
    }

    public void updateState(long taskId, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        update(taskId, values);
    }

    public void updateDownloadedSize(long taskId, long downloadedSize) {
        ContentValues values = new ContentValues();
        values.put("downloaded_size", downloadedSize);
        update(taskId, values);
    }

    private void update(long taskId, ContentValues values) {
        try {
            db().update(TABLE, values, "task_id=?", new String[] { String.valueOf(taskId) });
        } catch (SQLException e) {
            Log.e(TAG, "#* EE: update " + taskId + ": " + e);
        }
    }

    private static DownloadRecord toRecord(Cursor c) {
        DownloadRecord record = new DownloadRecord();
        record.setTaskId(c.getLong(c.getColumnIndexOrThrow("task_id")));
        record.setUrl(c.getString(c.getColumnIndexOrThrow("url")));
        record.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
        record.setFileSize(c.getLong(c.getColumnIndexOrThrow("file_size")));
        record.setFileHash(c.getString(c.getColumnIndexOrThrow("file_hash")));
        record.setHeadHash(c.getString(c.getColumnIndexOrThrow("head_hash")));
        record.setTailHash(c.getString(c.getColumnIndexOrThrow("tail_hash")));
        record.setThreadCount(c.getInt(c.getColumnIndexOrThrow("thread_count")));
        record.setChunkHash(c.getString(c.getColumnIndexOrThrow("chunk_hash")));
        record.setFileDir(c.getString(c.getColumnIndexOrThrow("file_dir")));
        record.setFileName(c.getString(c.getColumnIndexOrThrow("file_name")));
        record.setState(c.getInt(c.getColumnIndexOrThrow("state")));
        record.setDownloadedSize(c.getLong(c.getColumnIndexOrThrow("downloaded_size")));
        record.setCreateTime(new Date(c.getLong(c.getColumnIndexOrThrow("create_time"))));
        return record;
    }
}
