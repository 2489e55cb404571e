/*
 * Tells the server, off the main thread, whether the delegate will attend one event, and reports a
 * failure on the main thread. doInBackground records the status code and, on a 200, the reply's
 * flag. onPostExecute shows the server error unless both signal success, and it shows nothing on
 * success.
 */
package com.rallelin.alcon.Events;

import android.os.AsyncTask;

import com.rallelin.alcon.MainActivity;
import com.rallelin.alcon.Util.AppConstant;
import com.rallelin.alcon.Util.JSONParser;
import com.rallelin.alcon.Util.UserDataPreferences;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Tells the server whether the delegate will attend an event
 */
public class WillAttendTask extends AsyncTask<Void, Void, Void> {

    private MainActivity activity;
    private boolean willAttend;
    private String eventId;
    private int responseCode;
    private boolean flag;

    public WillAttendTask(MainActivity activity, boolean willAttend, String eventId) {
        this.activity = activity;
        this.willAttend = willAttend;
        this.eventId = eventId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // user_id comes from the stored user and is an empty string when none was saved.
            String[] responseData = new JSONParser(activity).postData("https://api.sync-host.example:1344/will-attend", new JSONStringer()
                    .object()
                    .key("event_id")
                    .value(eventId)
                    .key("user_id")
                    .value(UserDataPreferences.getUserId(activity))
                    .key("will_attend")
                    .value(willAttend)
                    .endObject()
                    .toString());
            // Stays 0 when the request throws, which onPostExecute treats as a failure.
            responseCode = Integer.valueOf(responseData[0]);
            if (responseCode == 200) {
                // optBoolean gives false for a missing or non-boolean flag, so such a reply also
                // counts as a failure.
                flag = new JSONObject(responseData[1]).optBoolean("flag");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Either check alone is enough to show the error.
        if (responseCode != 200 || !flag) {
            AppConstant.showServerError(activity);
        }
    }
}
