/*
 * Base class for the Robolectric tests, with fixed steps around each test. Before each test it
 * sets the time zone, makes AsyncTasks run on the calling thread, resets two static flags and
 * starts a ConferenceServer; after each test it stops the server. Its static helpers reach screens
 * the way a delegate does and read numbers straight from the database. Subclasses can then assert
 * on both the UI and the stored rows.
 */
package com.rallelin.alcon;

import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.rallelin.alcon.Util.AppConstant;
import com.rallelin.alcon.Util.UserDataPreferences;
import com.rallelin.alcon.db.DatabaseHelper;
import com.rallelin.alcon.loginandupdate.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.TimeZone;

import stubs.ConferenceServer;

/**
 * Runs the stand-in server for each test, AsyncTasks in line, times in UTC
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ConferenceServer server;

    @Before
    public void startServer() throws Exception {
        // Time texts that tests expect, such as "09:00 AM", depend on this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Background work then ends inside execute, but results posted to the main looper still
        // wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Static fields keep their values from one test to the next, so each test starts with
        // these false.
        AppConstant.isSyncStarted = false;
        AppConstant.dataLoaded = false;
        server = ConferenceServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs every main-looper task that is due, such as AsyncTask results and posted layout work.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity of a delegate who has logged in; its first sync has run */
    protected static MainActivity mainActivityOf(String userId) {
        // The id goes into the JSON unescaped, so it must hold no quote or backslash.
        UserDataPreferences.saveUserData(RuntimeEnvironment.getApplication(), "{\"id\":\"" + userId + "\"}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The login screen after the delegate typed that number and tapped Login */
    protected static LoginActivity login(String cell) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.mobile_input)).setText(cell);
        activity.findViewById(R.id.login_btn).performClick();
        idle();
        return activity;
    }

    /** The shown view of that position of the first day's list */
    protected static View firstDayRow(int position) {
        RecyclerView list = (RecyclerView) AppConstant.eventDayFragments.get(0).getView().findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition gives null for a row not laid out, which would throw
        // here. That is why the list tests use a tall screen qualifier.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static long queryNumber(String sql) {
        // Each call opens the database afresh and returns the first column of the first row. A
        // query that finds no row throws, so extra WHERE conditions work as checks.
        return DatabaseUtils.longForQuery(new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(), sql, null);
    }
}
