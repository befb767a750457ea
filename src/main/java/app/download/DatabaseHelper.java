/*
 * Builds the app's SQLite lesson database once. getInstance hands out one shared helper bound to
 * the application context, and the first open of "lessons.db" runs each statement line of the
 * lessons asset through execSQL.
 */
package app.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The lesson tables ld1 to ld6, filled on first open from the "lessons" asset: one SQL statement
 * a line, with blank lines and "--" comments skipped.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static DatabaseHelper instance;
    public final Context context;

    /**
     * Synchronized so two threads can't each create a helper. The application context keeps the
     * shared helper from holding on to an Activity.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseHelper(context.getApplicationContext());
        return instance;
    }

    public DatabaseHelper(Context context) {
        // Version 1 and an empty onUpgrade, so the tables are only ever built by onCreate on a
        // fresh install.
        super(context, "lessons.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open("lessons"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // The line is trimmed first, so an indented "--" line is skipped too. Every other
                // line must be a whole statement, because execSQL gets one line at a time.
                if (line.length() > 0 && !line.startsWith("--"))
                    db.execSQL(line);
            }
        } catch (IOException e) {
            // A missing or unreadable asset fails the first open loudly instead of going on
            // without lesson tables.
            throw new IllegalStateException("The lessons asset could not be read", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
