/*
 * Opens the single SQLite file "conference.db" at schema version 1 and creates all eight tables
 * the first time. Subclasses call open to put the writable database in db, then use
 * insertOrReplace and deleteById or query db directly.
 */
package com.rallelin.alcon.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;

/**
 * The app's one database, which the table adapters extend
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * onCreate runs these in array order. Every table uses a text primary key on id, except
     * question_status, which is keyed by question_id.
     */
    private static final String[] TABLES = {
            "CREATE TABLE events (id TEXT PRIMARY KEY, title TEXT, address TEXT, date INTEGER,"
                    + " start_time INTEGER, end_time INTEGER, new_start_time INTEGER, new_end_time INTEGER,"
                    + " attend_status INTEGER, event_status INTEGER, free_status INTEGER DEFAULT 0,"
                    + " posted INTEGER DEFAULT 0, presenters TEXT, images TEXT, description TEXT, note TEXT,"
                    + " link TEXT, conference_id TEXT, address_id TEXT, tags TEXT, tag_ids TEXT DEFAULT '[]')",
            "CREATE TABLE tags (id TEXT PRIMARY KEY, data TEXT)",
            "CREATE TABLE meals (id TEXT PRIMARY KEY, date INTEGER, items TEXT, type TEXT,"
                    + " conference_id TEXT, start_time INTEGER, end_time INTEGER)",
            "CREATE TABLE question_categories (id TEXT PRIMARY KEY, conference_id TEXT, data TEXT,"
                    + " attempted INTEGER, active INTEGER, deactive INTEGER, notified INTEGER, posted INTEGER)",
            "CREATE TABLE questions (id TEXT PRIMARY KEY, category_id TEXT, question TEXT, answer TEXT,"
                    + " options TEXT, user_answer TEXT, posted TEXT)",
            "CREATE TABLE question_status (question_id TEXT PRIMARY KEY, status TEXT, posted TEXT)",
            "CREATE TABLE speakers (id TEXT PRIMARY KEY, conference_id TEXT, data TEXT)",
            "CREATE TABLE committee_members (id TEXT PRIMARY KEY, name TEXT, cell TEXT, cell1 TEXT,"
                    + " email TEXT, designation TEXT, image TEXT)"};

    /**
     * Null until open runs; every helper and subclass query needs it.
     */
    protected SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        // onCreate runs only when the file does not exist yet, and onUpgrade only when the version
        // number here is raised.
        super(context, "conference.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        for (String table : TABLES) {
            database.execSQL(table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far
    }

    public void open() throws SQLException {
        // Creates or opens the file, running onCreate on first use.
        db = getWritableDatabase();
    }

    /**
     * Table and column names are concatenated into the SQL; only the values are bound. values
     * needs exactly one entry per listed column, and at least one.
     */
    protected void insertOrReplace(String table, String columns, Object... values) {
        StringBuilder marks = new StringBuilder("?");
        // Builds one placeholder per value; for example, three values give "?, ?, ?".
        for (int i = 1; i < values.length; i++) {
            marks.append(", ?");
        }
        // On a primary-key clash, SQLite deletes the old row and inserts the new one, so columns
        // missing from the list go back to their defaults.
        db.execSQL("INSERT OR REPLACE INTO " + table + " (" + columns + ") VALUES (" + marks + ")", values);
    }

    protected void deleteById(String table, String id) {
        // The id is bound, and an unknown id deletes nothing.
        db.delete(table, "id = ?", new String[]{id});
    }
}
