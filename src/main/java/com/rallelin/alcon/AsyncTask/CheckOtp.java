/*
 * Sends a delegate's one-time code to the server off the main thread, then acts on the reply on
 * the main thread. doInBackground posts the conference identifier, the user id and the code, and
 * keeps the status code and, on a 200, the parsed body. onPostExecute reads only those two fields.
 * An accepted code stores the returned data as the user and moves on to MainActivity.
 */
package com.rallelin.alcon.AsyncTask;

import android.content.Intent;
import android.os.AsyncTask;

import com.rallelin.alcon.MainActivity;
import com.rallelin.alcon.Util.AppConstant;
import com.rallelin.alcon.Util.Constants;
import com.rallelin.alcon.Util.JSONParser;
import com.rallelin.alcon.Util.UserDataPreferences;
import com.rallelin.alcon.loginandupdate.OtpActivity;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Verifies the one-time code of a user
 */
public class CheckOtp extends AsyncTask<Void, Void, Void> {

    private OtpActivity activity;
    private String otp, userId;
    private int responseCode;
    private JSONObject json;

    public CheckOtp(OtpActivity activity, String otp, String userId) {
        this.activity = activity;
        this.otp = otp;
        this.userId = userId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String[] responseData = new JSONParser(activity).postData("https://api.conference.example:1344/api/v1/verify-otp", new JSONStringer()
                    .object()
                    .key("identifier")
                    .value(Constants.CONFERENCE_IDENTIFIER)
                    .key("user_id")
                    .value(userId)
                    .key("otp")
                    .value(otp)
                    .endObject()
                    .toString());
            // Stays 0 if postData or the parse throws, so onPostExecute then takes the
            // server-error branch.
            responseCode = Integer.valueOf(responseData[0]);
            if (responseCode == 200) {
                json = new JSONObject(responseData[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            // Covers a real non-200 reply as well as the 0 left by a failed request.
            if (responseCode != 200) {
                AppConstant.showServerError(activity);
            } else if (json.optBoolean("flag")) {
                // The data object becomes the stored user, and UserDataPreferences.getUserId later
                // reads its id.
                UserDataPreferences.saveUserData(activity, json.getJSONObject("data").toString());
                activity.startActivity(new Intent(activity, MainActivity.class));
                // Finishing removes the OTP screen, so Back from MainActivity does not return to
                // it.
                activity.finish();
            } else {
                // Shows the server's own message, or the default text when the reply has none.
                AppConstant.showMessage(activity, json.optString("message", "Invalid OTP code"));
            }
        } catch (Exception e) {
            AppConstant.showServerError(activity);
        }
    }
}
