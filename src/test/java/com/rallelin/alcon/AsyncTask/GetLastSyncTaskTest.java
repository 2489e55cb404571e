/*
 * Checks the sync that MainActivity runs. The first sync after login fills the events and other
 * tables and saves the sync time and conference. A refresh removes what the server reports
 * deleted. A refresh for a delegate the server has removed wipes local data and leads back to
 * login.
 */
package com.rallelin.alcon.AsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.rallelin.alcon.AppTestCase;
import com.rallelin.alcon.MainActivity;
import com.rallelin.alcon.R;
import com.rallelin.alcon.Util.UserDataPreferences;
import com.rallelin.alcon.loginandupdate.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GetLastSyncTaskTest extends AppTestCase {

    @Test
    public void syncOnStartFillsTheTablesAndSavesLastSync() {
        // Taken before the activity starts, so any sync time saved during startup is at least this
        // value.
        long before = System.currentTimeMillis();
        MainActivity activity = mainActivityOf("101");

        assertTrue(UserDataPreferences.getLastSync(activity) >= before);
        assertEquals("1", UserDataPreferences.getConferenceId(activity));
        // e5 comes without address_detail
        assertEquals(7, queryNumber("SELECT COUNT(*) FROM events"));
        // The address condition finds no row, and makes queryNumber throw, unless the stored
        // address matches.
        assertEquals(0, queryNumber("SELECT attend_status FROM events WHERE id = 'e1' AND address = 'Hall A Convention Centre'"));
        assertEquals(1, queryNumber("SELECT attend_status FROM events WHERE id = 'e2'"));
        assertEquals(0, queryNumber("SELECT event_status FROM events WHERE id = 'e4' AND tags IS NULL"));
        // The six tables are summed in one query, so the check holds for any split of six rows
        // among them.
        assertEquals(6, queryNumber("SELECT (SELECT COUNT(*) FROM meals) + (SELECT COUNT(*) FROM question_categories)"
                + " + (SELECT COUNT(*) FROM questions) + (SELECT COUNT(*) FROM question_status)"
                + " + (SELECT COUNT(*) FROM speakers) + (SELECT COUNT(*) FROM committee_members)"));
    }

    @Test
    public void laterSyncDeletesWhatTheServerListsAsDeleted() throws Exception {
        MainActivity activity = mainActivityOf("101");
        server.delete("event", "e6");
        server.delete("speaker", "s1");
        // The refresh menu item starts another sync; idle delivers its result.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        idle();

        assertEquals(6, queryNumber("SELECT COUNT(*) FROM events"));
        assertEquals(0, queryNumber("SELECT COUNT(*) FROM events WHERE id = 'e6'"));
        // s1 was the only speaker row, so deleting it leaves none.
        assertEquals(0, queryNumber("SELECT COUNT(*) FROM speakers"));
    }

    @Test
    public void removedUserIsWipedAndOkOpensLogin() throws Exception {
        MainActivity activity = mainActivityOf("101");
        server.delete("delegates", "101");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        idle();

        assertEquals(0, queryNumber("SELECT (SELECT COUNT(*) FROM events) + (SELECT COUNT(*) FROM meals)"
                + " + (SELECT COUNT(*) FROM committee_members) + (SELECT COUNT(*) FROM speakers)"));
        assertEquals("", UserDataPreferences.getUserId(activity));
        assertEquals(1L, UserDataPreferences.getLastSync(activity));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("User Deleted.", shadowOf(dialog).getTitle());
        // The positive button starts LoginActivity and finishes MainActivity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
