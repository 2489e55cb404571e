package com.rallelin.alcon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rallelin.alcon.Util.AppConstant;
import com.rallelin.alcon.Util.UserDataPreferences;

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
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppConstant.isSyncStarted = false;
        AppConstant.dataLoaded = false;
        server = ConferenceServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity of a delegate who has logged in; its first sync has run */
    protected static MainActivity mainActivityOf(String userId) {
        UserDataPreferences.saveUserData(RuntimeEnvironment.getApplication(), "{\"id\":\"" + userId + "\"}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }
}
