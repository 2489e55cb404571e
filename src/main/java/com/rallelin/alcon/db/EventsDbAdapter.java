/*
 * Reads and writes the events table through the database handle and helpers it inherits from
 * DatabaseHelper. Sync code fills rows with insertEvent and removes them with deleteEvent or
 * deleteAllEvents. A day's list takes its dates from getPostTimes, then each start time from
 * getEventsByPostTime as the key that getEventDetails looks up. Attendance is checked with
 * checkAttendConflicts or countConflicts before saveAttendance stores it. Methods that return a
 * Cursor leave it open, so the caller must close it.
 */
package com.rallelin.alcon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;

/**
 * The events table. Times are milliseconds; attend status 0 means the delegate attends.
 */
public class EventsDbAdapter extends DatabaseHelper {

    public EventsDbAdapter(Context context) {
        super(context);
    }

    public void insertEvent(String id, String title, String address, long date, long startTime, long endTime,
                            long newStartTime, long newEndTime, int attendStatus, int eventStatus, String presenters,
                            String images, String description, String note, String link, String conferenceId,
                            String addressId, String tags) {
        // The column list and the values go in the same order, one value per name, so a new column
        // must be added at the same position in both.
        insertOrReplace("events", "id, title, address, date, start_time, end_time, new_start_time, new_end_time,"
                        + " attend_status, event_status, presenters, images, description, note, link, conference_id,"
                        + " address_id, tags",
                id, title, address, date, startTime, endTime, newStartTime, newEndTime, attendStatus, eventStatus,
                presenters, images, description, note, link, conferenceId, addressId, tags);
    }

    public void deleteEvent(String id) {
        deleteById("events", id);
    }

    public void deleteAllEvents() {
        // A null where clause makes delete remove every row.
        db.delete("events", null, null);
    }

    /**
     * The distinct event dates, in order
     */
    public ArrayList<Long> getPostTimes() {
        ArrayList<Long> dates = new ArrayList<>();
        // DISTINCT with ORDER BY gives each day once, earliest first; an empty table gives an
        // empty list.
        Cursor cursor = db.rawQuery("SELECT DISTINCT date FROM events ORDER BY date", null);
        while (cursor.moveToNext()) {
            dates.add(cursor.getLong(0));
        }
        cursor.close();
        return dates;
    }

    /**
     * One row an event of that date: its start time and its tags
     */
    public Cursor getEventsByPostTime(long date) {
        // Several events at one time give the same start time once per event.
        return db.rawQuery("SELECT start_time, tags FROM events WHERE date = ? ORDER BY start_time",
                new String[]{String.valueOf(date)});
    }

    /**
     * The events of one time slot. The event is its own main event, the location id stands as its
     * category and the rescheduled start as its updated time.
     */
    public Cursor getEventDetails(long startTime, long date) {
        // Columns 0 and 1 both hold id, so readers must index by position: title is 2, address_id
        // 7, new_start_time 8 and tags 13. Both times must match exactly.
        return db.rawQuery("SELECT id, id, title, address, start_time, end_time, date, address_id, new_start_time,"
                        + " attend_status, event_status, free_status, tag_ids, tags FROM events"
                        + " WHERE start_time = ? AND date = ? ORDER BY title",
                new String[]{String.valueOf(startTime), String.valueOf(date)});
    }

    public Cursor getEvent(String id) {
        return db.rawQuery("SELECT title, start_time, end_time, address, description FROM events WHERE id = ?",
                new String[]{id});
    }

    /**
     * The attended events, in time order: start time and title
     */
    public Cursor getAttendedEvents() {
        // Events with equal start times come back in no set order.
        return db.rawQuery("SELECT start_time, title FROM events WHERE attend_status = 0 ORDER BY start_time", null);
    }

    /**
     * @return null when another event at an overlapping time is attended, else the ids of the
     * overlapping events
     */
    public ArrayList<String> checkAttendConflicts(long startTime, long endTime, String mainEventId, String eventId) {
        ArrayList<String> eventIds = new ArrayList<>();
        // Two events overlap when each starts before the other ends, so events that only touch,
        // such as 10:00-11:00 and 11:00-12:00, don't count because 11:00 < 11:00 is false. Both
        // passed ids are left out, so an event never conflicts with itself.
        Cursor cursor = db.rawQuery("SELECT id, attend_status FROM events"
                        + " WHERE start_time < ? AND end_time > ? AND id NOT IN (?, ?)",
                new String[]{String.valueOf(endTime), String.valueOf(startTime), mainEventId, eventId});
        while (cursor.moveToNext()) {
            if (cursor.getInt(1) == 0) {
                // The early return skips the close below, so the cursor is closed here.
                cursor.close();
                return null;
            }
            // An empty list means no overlap at all, which callers must tell apart from null.
            eventIds.add(cursor.getString(0));
        }
        cursor.close();
        return eventIds;
    }

    public void saveAttendance(String eventId, int attendance, int posted) {
        ContentValues values = new ContentValues();
        values.put("attend_status", attendance);
        values.put("posted", posted);
        // Only the row with that id changes; an unknown id updates nothing and raises no error.
        db.update("events", values, "id = ?", new String[]{eventId});
    }

    /**
     * How many attended events overlap that event
     */
    public long countConflicts(String eventId, boolean attending) {
        // The self-join pairs event e with every other attended row and counts those that overlap
        // it by the same test as checkAttendConflicts. An unknown id gives 0, and e's own attend
        // status plays no part.
        return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM events e, events other WHERE e.id = ?"
                + " AND other.id != e.id AND other.attend_status = 0"
                + " AND other.start_time < e.end_time AND other.end_time > e.start_time", new String[]{eventId});
    }
}
