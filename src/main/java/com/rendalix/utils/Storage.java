/*
 * Installs the bundled database on first run by streaming it from assets to the app's database
 * path in 1 KB chunks.
 */
package com.rendalix.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Storage {

    /**
     * Copies the database shipped in assets to the path of Const.DB_NAME, once: an existing
     * database is kept.
     */
    public static void copyDataBase(Context context) {
        File dbFile = context.getDatabasePath(Const.DB_NAME);
        if (dbFile.exists()) {
            return;
        }
        // The databases folder may not exist yet, and FileOutputStream does not create parent
        // folders.
        dbFile.getParentFile().mkdirs();
        InputStream input = null;
        OutputStream output = null;
        try {
            input = context.getAssets().open(Const.DB_NAME);
            output = new FileOutputStream(dbFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            output.close();
        } catch (IOException e) {
            Log.e("Storage", "copyDataBase: " + e);
            // Deleting the partial copy lets the next call retry; otherwise the exists check above
            // would keep a truncated database.
            dbFile.delete();
        } finally {
            IOUtils.CloseQuietly(input);
        }
    }
}
