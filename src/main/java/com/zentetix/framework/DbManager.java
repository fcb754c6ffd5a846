/*
 * Keeps one lazily built instance that knows the app's database file, db.db in the folder
 * PathManager gives, and creates that file on demand by joining matching assets together.
 * checkDBFiles is the entry point: it copies only when the file is missing and reports whether the
 * file exists afterwards. terminateManager drops the instance so the next getInstance builds a
 * fresh one.
 */
package com.zentetix.framework;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;

@SuppressLint("SdCardPath")
public final class DbManager {

    private static DbManager dataBaseFileManager;
    private final Context mContext;
    private final File mDbFileDirectiry;

    private final File mDbFile;

    /**
     * The Context passed on the first call is kept for the life of the instance. Later calls
     * ignore their argument until terminateManager runs.
     */
    public static DbManager getInstance(final Context mContext) {
        if (dataBaseFileManager == null) {
            dataBaseFileManager = new DbManager(mContext);
        }
        return dataBaseFileManager;
    }

    private DbManager(final Context context) {
        String db_folder_path = PathManager.getInstance(context).getDBPath();
        this.mContext = context;
        this.mDbFileDirectiry = new File(db_folder_path);
        this.mDbFile = new File(mDbFileDirectiry, "db.db");
    }

    /**
     * True only when the database file exists afterwards; copyDBFileFromAssets handles its own IO errors
     * and removes a partially written file.
     */
    public boolean checkDBFiles() {
        boolean allAssetsPresents = false;
        try {
            if (!mDbFile.exists()) {
                copyDBFileFromAssets();
            }
            allAssetsPresents = mDbFile.exists();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return allAssetsPresents;
    }

    public void copyDBFileFromAssets() {

        OutputStream appDB = null;
        try {
            // Opens for overwrite, not append, so any earlier content is replaced, and FileUtils
            // creates missing parent folders. If no asset matches, an empty file remains and
            // checkDBFiles still reports true.
            appDB = FileUtils.openOutputStream(mDbFile, false);
            final byte[] buffer = new byte[1024];
            // every asset ending with "db.png" is appended to the database file
            for (final String file : mContext.getApplicationContext().getResources().getAssets().list("databases")) {
                if (file.endsWith("db.png")) {
                    final InputStream assestDB = mContext.getAssets().open("databases/" + file);

                    int read;
                    // Matching assets are written in the order the asset listing returns them, and
                    // that order fixes the byte layout of the result.
                    while ((read = assestDB.read(buffer)) > 0) {
                        appDB.write(buffer, 0, read);
                    }
                }
            }
            appDB.flush();

        } catch (final FileNotFoundException e) {
            e.printStackTrace();
            FileUtils.deleteQuietly(mDbFile);
        } catch (final IOException e) {
            e.printStackTrace();
            FileUtils.deleteQuietly(mDbFile);
        } finally {
            IoUtils.closeStream(appDB);
        }
    }

    public synchronized void terminateManager() {
        dataBaseFileManager = null;
    }
}
