/*
 * Fetches the rating details of one event for the current user and passes them to the
 * SessionActivity that started the task. doInBackground posts the event and user ids and keeps the
 * parsed reply in fields. onPostExecute, on the UI thread, reads the user rating and the total and
 * average figures, each defaulting to "0", saves them to preferences and updates the activity.
 */
package com.rallelin.alcon.AsyncTask;

import android.os.AsyncTask;

import com.rallelin.alcon.MyAgenda.SessionActivity;
import com.rallelin.alcon.Util.JSONParser;
import com.rallelin.alcon.Util.UserDataPreferences;

import org.json.JSONObject;
import org.json.JSONStringer;

public class GetRatingSpeakerDetail extends AsyncTask<Void, Void, Void> {


    private int responseCode;

    String eventId;
    JSONObject json;
    SessionActivity sessionActivity;

    /**
     * Stays false unless a 200 reply has "flag": true, and it gates all work in onPostExecute.
     */
    boolean flag;

    public GetRatingSpeakerDetail(SessionActivity sessionActivity, String eventId) {
        this.sessionActivity = sessionActivity;
        this.eventId = eventId;
        // The returned value is discarded.
        UserDataPreferences.getUserData(sessionActivity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected Void doInBackground(Void... params) {
        JSONParser parser = new JSONParser(sessionActivity);

        try {

            String[] responseData = parser.postData("https://api.sync-host.example:1344/admin/event/view/", new JSONStringer()
                    .object()
                    .key("event_id")
                    .value(eventId)
                    .key("user_id")
                    .value(UserDataPreferences.getUserId(sessionActivity))
                    .endObject()
                    .toString());

            // A non-numeric status throws and is caught, leaving responseCode at 0, so
            // onPostExecute does nothing.
            responseCode = Integer.valueOf(responseData[0]);
            if (responseCode == 200) {
                json = new JSONObject(responseData[1]);
                if (json.has("flag")) {
                    flag = json.getBoolean("flag");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            // json is always set when this passes, because flag is only assigned after the body
            // has been parsed.
            if (responseCode == 200 && flag) {

                JSONObject jsonObject = json.getJSONObject("data");
                String user_rating = "", total_rating = "", rating = "";

                if (jsonObject.has("user_rating")) {
                    user_rating = jsonObject.getString("user_rating");
                } else {
                    user_rating = "0";
                }

                // "data" and "rating" are required. If either is missing, the exception is caught
                // and nothing is saved or shown.
                JSONObject ratingObj = jsonObject.getJSONObject("rating");
                if (ratingObj.has("total")) {
                    total_rating = ratingObj.getString("total");
                } else {
                    total_rating = "0";
                }

                if (ratingObj.has("rating")) {
                    rating = ratingObj.getString("rating");
                } else {
                    rating = "0";
                }

                UserDataPreferences.saveEventRating(sessionActivity, user_rating, total_rating, rating);
                // Only the user's own rating goes to the activity directly; the total and average
                // reach it only through preferences.
                sessionActivity.updateUserRating(user_rating);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
