// Stand-in for Google's expansion-file downloader library: its SQLite record of the downloads
// (one row per file) and of the app's version code and download status (0: none unfinished).
package com.google.android.vending.expansion.downloader.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps one SQLite database with a single MetaData row, which starts as version code -1 and status
 * 0, and a Downloads table keyed by file name. getDB reopens the database when asked with a
 * different application context, and the public fields mirror the MetaData row after each update.
 */
public class DownloadsDB {
    public int mVersionCode;
    public int mStatus;
    private static DownloadsDB instance;
    private final Context context;
    private final SQLiteDatabase db;

    /** One record per application; its updates keep the fields current. */
    public static synchronized DownloadsDB getDB(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            if (instance != null) {
                instance.db.close();
            }
            instance = new DownloadsDB(context.getApplicationContext());
        }
        return instance;
    }

    private DownloadsDB(Context context) {
        this.context = context;
        db = new SQLiteOpenHelper(context, "DownloadsDB", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE MetaData (VersionCode INTEGER, Status INTEGER)");
                db.execSQL("INSERT INTO MetaData VALUES (-1, 0)");
                db.execSQL("CREATE TABLE Downloads (FileName TEXT PRIMARY KEY, TotalBytes INTEGER, CurrentBytes INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        try (Cursor c = db.rawQuery("SELECT VersionCode, Status FROM MetaData", null)) {
            c.moveToFirst();
            mVersionCode = c.getInt(0);
            mStatus = c.getInt(1);
        }
    }

    /** The recorded downloads, or null when there are none. */
    public DownloadInfo[] getDownloads() {
        try (Cursor c = db.rawQuery("SELECT FileName, TotalBytes, CurrentBytes FROM Downloads", null)) {
            if (c.getCount() == 0) {
                return null;
            }
            DownloadInfo[] infos = new DownloadInfo[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                infos[i] = new DownloadInfo(c.getString(0), c.getLong(1), c.getLong(2));
            }
            return infos;
        }
    }

    public void updateDownload(DownloadInfo info) {
        db.execSQL("INSERT OR REPLACE INTO Downloads VALUES (?, ?, ?)",
                new Object[] {info.mFileName, info.mTotalBytes, info.mCurrentBytes});
    }

    public void updateStatus(int status) {
        updateMetadata(mVersionCode, status);
    }

    public void updateMetadata(int versionCode, int status) {
        db.execSQL("UPDATE MetaData SET VersionCode = ?, Status = ?", new Object[] {versionCode, status});
        mVersionCode = versionCode;
        mStatus = status;
    }
}
