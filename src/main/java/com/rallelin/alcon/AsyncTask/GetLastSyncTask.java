/*
 * Pulls incremental changes for the current conference from the server and mirrors them into local
 * storage on a background thread. onPreExecute can show a blocking progress dialog, and it opens
 * the three database adapters. doInBackground posts the conference id, user id and last sync time.
 * When the reply carries a true flag, it upserts conference details, events, meals, question
 * categories, questions, committee members and speakers, then applies the server's deletion lists.
 * onPostExecute closes the adapters, records the sync time and broadcasts "syncBroadcast"; on
 * error code 1 inside a MainActivity it wipes local data and routes the user to login.
 */
package com.rallelin.alcon.AsyncTask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;

import com.rallelin.alcon.MainActivity;
import com.rallelin.alcon.R;
import com.rallelin.alcon.Util.AppConstant;
import com.rallelin.alcon.Util.JSONParser;
import com.rallelin.alcon.Util.UserDataPreferences;
import com.rallelin.alcon.db.CommitteeDbAdapter;
import com.rallelin.alcon.db.CommonTables;
import com.rallelin.alcon.db.EventsDbAdapter;
import com.rallelin.alcon.loginandupdate.LoginActivity;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Params, progress and result are all Void, so the outcome travels through fields: doInBackground
 * writes responseCode, flag and errorCode, and onPostExecute reads them on the UI thread.
 */
public class GetLastSyncTask extends AsyncTask<Void, Void, Void> {
    /**
     * Stays 0 when the request or the status parse throws, which onPostExecute treats the same as
     * any non-200 reply.
     */
    private int responseCode;
    private Context context;
    /**
     * True only when a 200 reply has "flag": true. It gates the whole import and the later update
     * of the last sync time.
     */
    private boolean flag = false;
    private boolean eventsUpdated = false;
    private boolean mealsUpdated = false;
    private boolean questionsUpdated = false;
    ProgressDialog progressDialog;
    CommonTables commonTables;
    EventsDbAdapter eventsDb;
    CommitteeDbAdapter committeeDb;
    /**
     * Conference detail values filled in doInBackground. Each falls back to an empty string when
     * its key is missing or holds JSON null.
     */
    String title, subTitle, startDate, endDate, address, lat, lng, cell, phone, email, link;

    /**
     * Stays 0 unless a 200 reply has a false or missing flag and carries a "code". The value 1
     * triggers the local wipe in onPostExecute.
     */
    int errorCode = 0;

    /**
     * Kept as a field so the button listener created before builder.create() can still dismiss the
     * dialog it belongs to.
     */
    AlertDialog alertDialog;

    /**
     * Only the two-argument constructor can set this. When it is false, progressDialog stays null,
     * and onPostExecute relies on the short-circuit check to avoid touching it.
     */
    private boolean isShowProgessDialog = false;

    /**
     * Shows no progress dialog and, unlike the other constructor, leaves AppConstant.isSyncStarted
     * unchanged.
     */
    public GetLastSyncTask(Context context) {
        this.context = context;
    }

    public GetLastSyncTask(Context context, boolean isShowProgessDialog) {
        this.context = context;
        this.isShowProgessDialog = isShowProgessDialog;
        // Set when the task is constructed rather than when it runs, and nothing in this class
        // resets it.
        AppConstant.isSyncStarted = true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isShowProgessDialog) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait");
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss it while the sync is still writing to the
            // database.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        // The adapters are created and opened on the UI thread before doInBackground uses them,
        // and onPostExecute closes them. They must not be closed anywhere in between.
        eventsDb = new EventsDbAdapter(context);
        committeeDb = new CommitteeDbAdapter(context);
        commonTables = new CommonTables(context);

        try {
            eventsDb.open();
            commonTables.open();
            committeeDb.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected Void doInBackground(Void... params) {

        // Stays null unless the status is 200. Every non-200 reply returns early, so the flag and
        // code checks below only run on a parsed body.
        JSONObject json = null;
        try {

            // The body looks like {"conference_id": ..., "user_id": ..., "last_sync": "..."}, with
            // last_sync forced to a string by the empty-string concatenation. From how it is used,
            // element 0 of the result is the status code text and element 1 is the response body.
            String[] responseData = new JSONParser(context).postData("https://api.sync-host.example:1344/sync-data", new JSONStringer()
                    .object()
                    .key("conference_id")
                    .value(UserDataPreferences.getConferenceId(context))
                    .key("user_id")
                    .value(UserDataPreferences.getUserId(context))
                    .key("last_sync")
                    .value("" + UserDataPreferences.getLastSync(context))
                    .endObject()
                    .toString());
            // A non-numeric status makes Integer.valueOf throw. The outer catch then leaves
            // responseCode at 0.
            responseCode = Integer.valueOf(responseData[0]);
            if (responseCode == 200) {
                json = new JSONObject(responseData[1]);
                // A missing flag counts as false, so nothing is imported and only the "code"
                // branch at the end is checked.
                if (json.has("flag")) {
                    flag = json.getBoolean("flag");
                } else {
                    flag = false;
                }
            } else {
                // Returning here leaves flag false and errorCode 0, so onPostExecute only closes
                // the adapters and broadcasts.
                return null;
            }

            if (flag) {
                // A missing "data" object throws straight to the outer catch and skips every
                // section. Each section below has its own try, so a failure in one still lets the
                // later ones run.
                JSONObject jsonObject = json.getJSONObject("data");
                try {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("conference");

                    // Read before any field. A missing "locations" array throws and skips the
                    // whole conference block, including saving the details and clearing the
                    // gallery preferences.
                    JSONArray locationAry = jsonObject1.getJSONArray("locations");

                    String id = "";

                    if (jsonObject1.has("id")) {
                        id = jsonObject1.getString("id");
                    }

                    // Each field follows the same rule: a missing key or an explicit JSON null
                    // both give "". A present value is read as a string even if it is a number,
                    // e.g. lat 12.5 becomes "12.5".
                    if (jsonObject1.has("title")) {
                        title = jsonObject1.isNull("title") ? "" : jsonObject1.getString("title");
                    } else {
                        title = "";
                    }

                    if (jsonObject1.has("sub_title")) {
                        subTitle = jsonObject1.isNull("sub_title") ? "" : jsonObject1.getString("sub_title");
                    } else {
                        subTitle = "";
                    }
                    if (jsonObject1.has("start_date")) {
                        startDate = jsonObject1.isNull("start_date") ? "" : jsonObject1.getString("start_date");
                    } else {
                        startDate = "";
                    }
                    if (jsonObject1.has("end_date")) {
                        endDate = jsonObject1.isNull("end_date") ? "" : jsonObject1.getString("end_date");
                    } else {
                        endDate = "";
                    }
                    if (jsonObject1.has("address")) {
                        address = jsonObject1.isNull("address") ? "" : jsonObject1.getString("address");
                    } else {
                        address = "";
                    }
                    if (jsonObject1.has("lat")) {
                        lat = jsonObject1.isNull("lat") ? "" : jsonObject1.getString("lat");
                    } else {
                        lat = "";
                    }
                    if (jsonObject1.has("lng")) {
                        lng = jsonObject1.isNull("lng") ? "" : jsonObject1.getString("lng");
                    } else {
                        lng = "";
                    }

                    if (jsonObject1.has("cell")) {
                        cell = jsonObject1.isNull("cell") ? "" : jsonObject1.getString("cell");
                    } else {
                        cell = "";
                    }
                    if (jsonObject1.has("phone")) {
                        phone = jsonObject1.isNull("phone") ? "" : jsonObject1.getString("phone");
                    } else {
                        phone = "";
                    }
                    if (jsonObject1.has("email")) {
                        email = jsonObject1.isNull("email") ? "" : jsonObject1.getString("email");
                    } else {
                        email = "";
                    }
                    if (jsonObject1.has("link")) {
                        link = jsonObject1.isNull("link") ? "" : jsonObject1.getString("link");
                    } else {
                        link = "";
                    }
                    // Saved only after every field has been read, so preferences are never left
                    // half-updated by this block.
                    UserDataPreferences.saveConferenceDetails(context, id, title, subTitle, startDate, endDate, address, lat, lng, cell, phone, email, link);
                    UserDataPreferences.saveLocations(context, locationAry.toString());


                    // The gallery preferences are wiped every time new conference details are
                    // saved.
                    SharedPreferences gall = context.getSharedPreferences(UserDataPreferences.GALLERY_PREFERENCES, Context.MODE_PRIVATE);
                    gall.edit().clear().apply();


                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    // Events are stored one by one. A failed insert is logged and the loop moves
                    // on, but a parse error in one event exits the loop and drops the remaining
                    // events.
                    JSONArray jsonArray1 = jsonObject.getJSONArray("event");
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i);

                        // Unlike the conference fields, these are read with has() alone and no
                        // isNull check. tagJsonAry starts as null rather than "".
                        String conferenceId = "", eventId = "", eventTitle = "", address = "", hallName = "";
                        String presentersJsonAry = "", imageJsonAry = "", tagJsonAry = null, description = "", event_note = "", event_link = "";
                        int isOnline = 1, event_status = 1;


                        if (jsonObject1.has("conference")) {
                            conferenceId = jsonObject1.getString("conference");
                        }

                        if (jsonObject1.has("id")) {
                            eventId = jsonObject1.getString("id");
                        }

                        if (jsonObject1.has("title")) {
                            eventTitle = jsonObject1.getString("title");
                        }

                        // All times are read as longs and default to 0 when absent.
                        long eventDate = 0, startTime = 0, endTime = 0, newStartTime = 0, newEndTime = 0;

                        if (jsonObject1.has("date")) {
                            eventDate = jsonObject1.getLong("date");
                        }

                        if (jsonObject1.has("start_time")) {
                            startTime = jsonObject1.getLong("start_time");
                        }

                        if (jsonObject1.has("end_time")) {
                            endTime = jsonObject1.getLong("end_time");
                        }


                        if (jsonObject1.has("new_start_time")) {
                            newStartTime = jsonObject1.getLong("new_start_time");
                        }

                        if (jsonObject1.has("new_end_time")) {
                            newEndTime = jsonObject1.getLong("new_end_time");
                        }

                        // optJSONObject gives null when "address_detail" is absent or is not an
                        // object, which the null check below covers.
                        JSONObject addressObj = jsonObject1.optJSONObject("address_detail");

                        if (addressObj != null && addressObj.has("name")) {
                            address = addressObj.getString("name");
                        }

                        if (jsonObject1.has("hall")) {
                            hallName = jsonObject1.getString("hall");
                        }

                        // The hall name is prefixed to the address name. For example, hall "A" and
                        // address "Main" give "A Main", and hall "A" with no address gives "A "
                        // with a trailing space.
                        if (!hallName.equals(""))
                            address = hallName + " " + address;

                        if (jsonObject1.has("desc")) {
                            description = jsonObject1.getString("desc");
                        }

                        if (jsonObject1.has("note")) {
                            event_note = jsonObject1.getString("note");
                        }

                        if (jsonObject1.has("link")) {
                            event_link = jsonObject1.getString("link");
                        }

                        String address_id = "";
                        if (jsonObject1.has("address_id")) {
                            address_id = jsonObject1.isNull("address_id") ? "" : jsonObject1.getString("address_id");
                        }

                        Boolean willAttend = false;
                        if (jsonObject1.has("willAttend")) {
                            willAttend = jsonObject1.getBoolean("willAttend");
                        }

                        // isOnline defaults to 1 and drops to 0 only when willAttend is true.
                        if (willAttend) {
                            isOnline = 0;
                        }

                        Boolean isCancelled = false;
                        if (jsonObject1.has("is_cancelled")) {
                            isCancelled = jsonObject1.getBoolean("is_cancelled");
                        }

                        // event_status defaults to 1 and drops to 0 only when is_cancelled is
                        // true.
                        if (isCancelled) {
                            event_status = 0;
                        }


                        if (jsonObject1.has("speakers"))
                            presentersJsonAry = jsonObject1.getJSONArray("speakers").toString();


                        if (jsonObject1.has("images"))
                            imageJsonAry = jsonObject1.getJSONArray("images").toString();

                        // An empty tag list is stored as null
                        if (jsonObject1.has("tags"))
                            try {
                                // If "tags" is present but not an array, the JSONException is
                                // caught and the value stays null, the same as an empty or missing
                                // list.
                                if (jsonObject1.getJSONArray("tags").length() > 0)
                                    tagJsonAry = jsonObject1.getJSONArray("tags").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                tagJsonAry = null;
                            }
                        else
                            tagJsonAry = null;


                        try {
                            // The argument order must match the adapter's parameter list exactly,
                            // since most arguments are plain Strings or longs and a swap would
                            // still compile.
                            eventsDb.insertEvent(eventId, eventTitle, address, eventDate, startTime, endTime, newStartTime, newEndTime, isOnline, event_status, presentersJsonAry, imageJsonAry, description, event_note, event_link, conferenceId, address_id, tagJsonAry);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    // Each meal replaces any stored row with the same id: it is deleted first,
                    // then reinserted. "items" is read without a has() check, so a meal lacking it
                    // throws and drops the rest of the meals.
                    JSONArray jsonArray1 = jsonObject.getJSONArray("meal");
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i);

                        String mealId = "", mealType = "", conferenceId = "";
                        long startTime = 0, mealDate = 0, endTime = 0;

                        if (jsonObject1.has("date")) {
                            mealDate = jsonObject1.getLong("date");
                        }

                        if (jsonObject1.has("type")) {
                            mealType = jsonObject1.getString("type");
                        }

                        if (jsonObject1.has("start_time")) {
                            startTime = jsonObject1.getLong("start_time");
                        }

                        if (jsonObject1.has("end_time")) {
                            endTime = jsonObject1.getLong("end_time");
                        }

                        if (jsonObject1.has("conference")) {
                            conferenceId = jsonObject1.getString("conference");
                        }

                        if (jsonObject1.has("id")) {
                            mealId = jsonObject1.getString("id");
                        }

                        JSONArray menuJsonAry = jsonObject1.getJSONArray("items");

                        Cursor cursor = commonTables.getMeal(mealId);

                        if (cursor.moveToFirst()) {
                            commonTables.deleteMeal(mealId);
                        }
                        // The cursor is closed on both paths before the insert, so no query stays
                        // open across the write.
                        cursor.close();

                        commonTables.insertMeal(mealDate, menuJsonAry.toString(), mealType, mealId, conferenceId, startTime, endTime);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Each category is rewritten into a JSON object with a fixed set of keys and
                    // defaults. Times default to the string "0", booleans to false, and the
                    // server's "event" key is stored as "event_id".
                    JSONArray jsonArray1 = jsonObject.getJSONArray("category");
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject queSession = jsonArray1.getJSONObject(i);

                        JSONObject newQueSession = new JSONObject();

                        newQueSession.put("id", queSession.has("id") ? queSession.isNull("id") ? "" : queSession.getString("id") : "");

                        newQueSession.put("name", queSession.has("name") ? queSession.isNull("name") ? "" : queSession.getString("name") : "");

                        newQueSession.put("date", queSession.has("date") ? queSession.isNull("date") ? "" : queSession.getString("date") : "");

                        newQueSession.put("start_time", queSession.has("start_time") ? queSession.isNull("start_time") ? "0" : queSession.getString("start_time") : "0");

                        newQueSession.put("end_time", queSession.has("end_time") ? queSession.isNull("end_time") ? "0" : queSession.getString("end_time") : "0");

                        newQueSession.put("allow_date_time", queSession.has("allow_date_time") ? queSession.isNull("allow_date_time") ? false : queSession.getBoolean("allow_date_time") : false);

                        newQueSession.put("activation_time", queSession.has("activation_time") ? queSession.isNull("activation_time") ? "" : queSession.getString("activation_time") : "");

                        newQueSession.put("deactivation_time", queSession.has("deactivation_time") ? queSession.isNull("deactivation_time") ? "" : queSession.getString("deactivation_time") : "");

                        newQueSession.put("is_custom_active", queSession.has("is_custom_active") ? queSession.isNull("is_custom_active") ? false : queSession.getBoolean("is_custom_active") : false);

                        newQueSession.put("is_custom_deactive", queSession.has("is_custom_deactive") ? queSession.isNull("is_custom_deactive") ? false : queSession.getBoolean("is_custom_deactive") : false);

                        newQueSession.put("event_id", queSession.has("event") ? queSession.isNull("event") ? "" : queSession.getString("event") : "");

                        // The id column uses getString("id") with no default. A category without
                        // an id therefore throws here and drops the remaining categories, even
                        // though the stored JSON defaulted it to "".
                        commonTables.insertQuestionCategory(UserDataPreferences.getConferenceId(context), queSession.getString("id"), newQueSession.toString(), 0, 0, 0, 0, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Each entry groups one category object with its questions array, and both
                    // keys are required.
                    JSONArray jsonAry = jsonObject.getJSONArray("queAns");

                    for (int i = 0; i < jsonAry.length(); i++) {
                        JSONObject groupQuesJSONObj = jsonAry.getJSONObject(i);

                        JSONObject categoryJSONObj = groupQuesJSONObj.getJSONObject("category");

                        JSONArray quesJSONAry = groupQuesJSONObj.getJSONArray("questions");

                        // A category with at least one question is first marked with 0. The loop
                        // below raises it to 1 as soon as any question carries an answer.
                        if (quesJSONAry.length() > 0) {
                            commonTables.setCategoryAttempted(categoryJSONObj.has("id") ? categoryJSONObj.isNull("id") ? "" : categoryJSONObj.getString("id") : "", 0);
                        }
                        for (int j = 0; j < quesJSONAry.length(); j++) {
                            JSONObject questionJSONObj = quesJSONAry.getJSONObject(j);
                            String ansStr = "0";
                            // A question without an "attend" object, or with one lacking "ans",
                            // throws and is caught. ansStr then stays "0" and the category mark is
                            // left unchanged.
                            try {
                                JSONObject attendJSONObj = questionJSONObj.getJSONObject("attend");
                                ansStr = attendJSONObj.getString("ans");
                                commonTables.setCategoryAttempted(categoryJSONObj.getString("id"), 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Every question gets a status row with "0" and "0", whether or not it
                            // was answered.
                            commonTables.insertQuestionStatus(
                                    questionJSONObj.has("id") ? questionJSONObj.isNull("id") ? "" : questionJSONObj.getString("id") : "",
                                    "0",
                                    "0");
                            // "option" is read without a has() check, so a question lacking it
                            // throws and drops the remaining questions and groups.
                            commonTables.insertQuestion(questionJSONObj.has("category_id") ? questionJSONObj.isNull("category_id") ? "" : questionJSONObj.getString("category_id") : "",
                                    questionJSONObj.has("id") ? questionJSONObj.isNull("id") ? "" : questionJSONObj.getString("id") : "",
                                    questionJSONObj.has("que") ? questionJSONObj.isNull("que") ? "" : questionJSONObj.getString("que") : "",
                                    questionJSONObj.has("ans") ? questionJSONObj.isNull("ans") ? "0" : questionJSONObj.getString("ans") : "0",
                                    questionJSONObj.getJSONObject("option").toString(),
                                    ansStr, "0");


                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    // Committee members are inserted with every field defaulting to "" when it is
                    // missing or null.
                    JSONArray commJsonAry = jsonObject.getJSONArray("community");
                    for (int i = 0; i < commJsonAry.length(); i++) {
                        JSONObject memberJSONObj = commJsonAry.getJSONObject(i);

                        committeeDb.insertCommitteeMember(
                                memberJSONObj.has("name") ? memberJSONObj.isNull("name") ? "" : memberJSONObj.getString("name") : "",
                                memberJSONObj.has("cell") ? memberJSONObj.isNull("cell") ? "" : memberJSONObj.getString("cell") : "",
                                memberJSONObj.has("cell1") ? memberJSONObj.isNull("cell1") ? "" : memberJSONObj.getString("cell1") : "",
                                memberJSONObj.has("email") ? memberJSONObj.isNull("email") ? "" : memberJSONObj.getString("email") : "",
                                memberJSONObj.has("designation") ? memberJSONObj.isNull("designation") ? "" : memberJSONObj.getString("designation") : "",
                                memberJSONObj.has("image") ? memberJSONObj.isNull("image") ? "" : memberJSONObj.getString("image") : "",
                                memberJSONObj.has("id") ? memberJSONObj.isNull("id") ? "" : memberJSONObj.getString("id") : "");


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    JSONArray speakeresJsonAry = jsonObject.getJSONArray("speaker");
                    for (int i = 0; i < speakeresJsonAry.length(); i++) {
                        JSONObject speakerJsonObj = speakeresJsonAry.getJSONObject(i);
                        // Each speaker is stored as its full JSON text, keyed by its "conference"
                        // and "id" values. A speaker missing either key stops the loop.
                        commonTables.insertSpeaker(speakerJsonObj.getString("conference"), speakerJsonObj.getString("id"), speakerJsonObj.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                /********************************************   Delete operation  *************************************************/


                try {
                    // Deletions run after all inserts, so a record that is both sent and listed as
                    // deleted ends up removed. Each list has its own try, so a missing list skips
                    // only its own type, but a missing "deleted" object skips them all.
                    JSONObject deletedRecords = jsonObject.getJSONObject("deleted");

                    try {
                        JSONArray jsonArray1 = deletedRecords.getJSONArray("event");

                        for (int i = 0; i < jsonArray1.length(); i++) {
                            eventsDb.deleteEvent(jsonArray1.getString(i));
                        }


                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }


                    try {
                        JSONArray jsonArray1 = deletedRecords.getJSONArray("meal");

                        for (int i = 0; i < jsonArray1.length(); i++) {
                            commonTables.deleteMeal(jsonArray1.getString(i));
                        }


                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }


                    try {
                        JSONArray jsonArray1 = deletedRecords.getJSONArray("queAns");

                        for (int i = 0; i < jsonArray1.length(); i++) {
                            commonTables.deleteQuestion(jsonArray1.getString(i));
                        }

                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }

                    try {
                        JSONArray jsonArray1 = deletedRecords.getJSONArray("queCategory");

                        for (int i = 0; i < jsonArray1.length(); i++) {
                            commonTables.deleteQuestionCategory(jsonArray1.getString(i));
                        }

                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }


                    try {

                        JSONArray jsonArray1 = deletedRecords.getJSONArray("speaker");

                        for (int i = 0; i < jsonArray1.length(); i++) {
                            commonTables.deleteSpeaker(jsonArray1.getString(i));
                        }

                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }


                    //Community


                    try {

                        JSONArray jsonArray1 = deletedRecords.getJSONArray("community");

                        for (int i = 0; i < jsonArray1.length(); i++) {
                            committeeDb.deleteCommitteeMember(jsonArray1.getString(i));
                        }

                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (json.has("code")) {
                errorCode = json.getInt("code");
            }

        } catch (Exception e) {
            // When "data" is missing, the exception arrives here with flag already true, so
            // onPostExecute still advances the last sync time.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        super.onPostExecute(aVoid);
        // The isShowProgessDialog check comes first, so a null progressDialog is never
        // dereferenced.
        if (isShowProgessDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Closed here on every outcome. The wipe branch below reopens each adapter for its own
        // delete.
        eventsDb.close();
        commonTables.close();
        committeeDb.close();

        if (responseCode == 200 && flag) {
            // Advanced only on a 200 reply with a true flag. It records the completion time, not
            // the time the request was sent.
            UserDataPreferences.setLastSync(context, AppConstant.getCurrentTime());
        }

        // Sent on every outcome, including failures, so receivers cannot assume new data arrived.
        Intent intent = new Intent("syncBroadcast");
        context.sendBroadcast(intent);

        // Error code 1: the user was removed on the server, so local data is wiped
        if (!flag && errorCode == 1 && context instanceof MainActivity) {
            UserDataPreferences.clearUserData(context);

            // After the reset, the next request sends last_sync as "1".
            UserDataPreferences.setLastSync(context, 1L);
            // Each store is opened, cleared and closed in its own try, so a failure in one is
            // logged and the next store is still wiped.
            try {
                eventsDb.open();
                eventsDb.deleteAllEvents();
                eventsDb.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                committeeDb.open();
                committeeDb.deleteAllCommitteeMembers();
                committeeDb.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                commonTables.open();
                commonTables.deleteAllData();
                commonTables.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }


            // The dialog cannot be cancelled, so the only way out is the Ok button. Any exception
            // while building or showing it is silently dropped.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("User Deleted.");
                builder.setCancelable(false);
                builder.setMessage("You are no longer user of " + context.getString(R.string.app_name) + " Application.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The alertDialog field is assigned before show(), so it is set by the
                        // time this click can happen.
                        alertDialog.dismiss();
                        Intent intent = new Intent(context, LoginActivity.class);
                        // finishAffinity then closes MainActivity and the activities beneath it in
                        // the same task, leaving the newly started login screen.
                        context.startActivity(intent);
                        ((MainActivity) context).finishAffinity();
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            } catch (Exception e) {

            }
        }

    }
}
