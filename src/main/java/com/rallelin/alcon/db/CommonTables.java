/*
 * Reads and writes the meals, question categories, questions, question status, speakers and tags
 * tables on the shared database. Inserts go through insertOrReplace, so reusing an id replaces the
 * row. Deletes go through deleteById, except where a second table keyed differently is also
 * cleared. open must run before any call.
 */
package com.rallelin.alcon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

/**
 * Meals, questions with their categories and status, speakers and tags
 */
public class CommonTables extends DatabaseHelper {

    public CommonTables(Context context) {
        super(context);
    }

    public Cursor getMeal(String id) {
        // The id is bound, not concatenated. The result is all columns of the matching meal, or an
        // empty cursor, and the caller must close it.
        return db.rawQuery("SELECT * FROM meals WHERE id = ?", new String[]{id});
    }

    public void insertMeal(long date, String items, String type, String id, String conferenceId, long startTime, long endTime) {
        // The values must follow the column list's order, since they bind by position.
        insertOrReplace("meals", "date, items, type, id, conference_id, start_time, end_time",
                date, items, type, id, conferenceId, startTime, endTime);
    }

    public void deleteMeal(String id) {
        deleteById("meals", id);
    }

    public void insertQuestionCategory(String conferenceId, String id, String data, int attempted, int active,
                                       int deactive, int notified, int posted) {
        insertOrReplace("question_categories", "conference_id, id, data, attempted, active, deactive, notified, posted",
                conferenceId, id, data, attempted, active, deactive, notified, posted);
    }

    public void setCategoryAttempted(String id, int attempted) {
        ContentValues values = new ContentValues();
        values.put("attempted", attempted);
        // Changes only the attempted column. An unknown id updates no rows.
        db.update("question_categories", values, "id = ?", new String[]{id});
    }

    public void deleteQuestionCategory(String id) {
        deleteById("question_categories", id);
    }

    public void insertQuestion(String categoryId, String id, String question, String answer, String options,
                               String userAnswer, String posted) {
        insertOrReplace("questions", "category_id, id, question, answer, options, user_answer, posted",
                categoryId, id, question, answer, options, userAnswer, posted);
    }

    public void insertQuestionStatus(String questionId, String status, String posted) {
        // question_id is the primary key, so each question keeps at most one status row.
        insertOrReplace("question_status", "question_id, status, posted", questionId, status, posted);
    }

    public void deleteQuestion(String id) {
        deleteById("questions", id);
        // The status table is keyed by question_id, not id, so deleteById could not reach it.
        db.delete("question_status", "question_id = ?", new String[]{id});
    }

    public void insertSpeaker(String conferenceId, String id, String data) {
        insertOrReplace("speakers", "conference_id, id, data", conferenceId, id, data);
    }

    public void deleteSpeaker(String id) {
        deleteById("speakers", id);
    }

    public String getTagById(String id) {
        // stringForQuery throws SQLiteDoneException when no tag has that id.
        return DatabaseUtils.stringForQuery(db, "SELECT data FROM tags WHERE id = ?", new String[]{id});
    }

    public void deleteAllData() {
        // Leaves the events and committee_members tables untouched.
        for (String table : new String[]{"meals", "question_categories", "questions", "question_status", "speakers", "tags"}) {
            db.delete(table, null, null);
        }
    }
}
