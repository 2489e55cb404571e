/*
 * Checks a typed mobile number against the conference server and, for a registered member, moves
 * on to OtpActivity with the member id. The login button and the keyboard's Go action run the same
 * checks: the network must be available and the field must not be empty. Only then do they start a
 * VerifyMobile task. That task posts the number off the UI thread and stores the returned
 * conference details and locations in UserDataPreferences. It then picks one of three outcomes on
 * the UI thread: OTP screen, not-registered dialog, or server error. SMS permissions are requested
 * as soon as the screen is created, apart from the login flow.
 */
package com.rallelin.alcon.loginandupdate;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallelin.alcon.R;
import com.rallelin.alcon.Util.AppConstant;
import com.rallelin.alcon.Util.Constants;
import com.rallelin.alcon.Util.JSONParser;
import com.rallelin.alcon.Util.UserDataPreferences;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class LoginActivity extends ActionBarActivity {

    private EditText mobileInput;
    /**
     * Empty until onPostExecute finds a member. It is then set from "data.id" and passed on as the
     * "userId" extra.
     */
    private String userId = "";
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstant.setSoftInputMode(this);
        setContentView(R.layout.activity_login);

        // Any touch on the content layout hides the keyboard. Returning false leaves the event
        // unconsumed, so the touched view still receives it.
        findViewById(R.id.content_layout).setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppConstant.hideKeyboard(LoginActivity.this, v);
                return false;
            }
        });
        // A failure while colouring the status bar is only logged, so the rest of onCreate still
        // runs.
        try {
            AppConstant.setStatusBarColor(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mobileInput = (EditText) findViewById(R.id.mobile_input);
        loginButton = (Button) findViewById(R.id.login_btn);

        // Only IME_ACTION_GO is handled. Returning false lets the keyboard carry on with its own
        // handling of the action as well.
        mobileInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (AppConstant.isNetworkAvailable(LoginActivity.this)) {
                        if (mobileInput.length() > 0) {
                            new VerifyMobile().execute();
                        } else {
                            AppConstant.showAlert(LoginActivity.this,
                                    "Login Error!!!",
                                    "Please enter mobile number.");
                        }
                    } else {
                        AppConstant.showNetworkError(LoginActivity.this);
                    }
                }
                return false;
            }
        });

        // The length check accepts any characters, spaces included. No number format is checked
        // here, so the server sees exactly what was typed.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppConstant.isNetworkAvailable(LoginActivity.this)) {
                    if (mobileInput.length() > 0) {
                        new VerifyMobile().execute();
                    } else {
                        AppConstant.showAlert(LoginActivity.this,
                                "Login Error!!!",
                                "Please enter mobile number.");
                    }
                } else {
                    AppConstant.showNetworkError(LoginActivity.this);
                }
            }
        });
        // Called on every onCreate, so the prompts return each time the screen is built while
        // permissions are still missing.
        requestSmsPermissions();
    }

    /**
     * Request runtime receive SMS permission
     */
    private void requestSmsPermissions() {
        // RECEIVE_SMS comes first, with request code 6. READ_SMS is only requested from here when
        // RECEIVE_SMS is already granted, or straight away when
        // AppConstant.hasRuntimePermissions() is false. While RECEIVE_SMS is missing, this call
        // asks only for it.
        if (AppConstant.hasRuntimePermissions()) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                // If the system says a rationale should be shown, the request waits behind an
                // indefinite Snackbar and is made only when the user taps Ok. Otherwise it is made
                // at once.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.RECEIVE_SMS)) {
                    Snackbar.make(mobileInput, "Permission required to Read SMS.",
                            Snackbar.LENGTH_INDEFINITE).setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat
                                    .requestPermissions(LoginActivity.this,
                                            new String[]{android.Manifest.permission.RECEIVE_SMS}, 6);
                        }
                    }).show();
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECEIVE_SMS}, 6);
                }
            } else {
                requestReadSmsPermission();
            }
        } else {
            requestReadSmsPermission();
        }
    }

    /**
     * Request runtime read SMS permission
     */
    private void requestReadSmsPermission() {
        // Same pattern as RECEIVE_SMS, using request code 5. Nothing happens when READ_SMS is
        // already granted.
        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.READ_SMS)) {
                Snackbar.make(mobileInput, "Permission required to read SMS.",
                        Snackbar.LENGTH_INDEFINITE).setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat
                                .requestPermissions(LoginActivity.this,
                                        new String[]{android.Manifest.permission.READ_SMS}, 5);
                    }
                }).show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_SMS}, 5);
            }
        }
    }

    /**
     * Show alert dialog if user is not registered
     */
    private void showNotRegisteredDialog() {
        // The dialog cannot be cancelled, so Ok is the only way out, and Ok closes LoginActivity.
        new AlertDialog.Builder(this)
                .setTitle("Message")
                .setMessage("Sorry you are not a registered Delegate")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LoginActivity.this.finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * AsyncTask to verify mobile
     */
    private class VerifyMobile extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        /**
         * Stays null unless the server answered 200 and the body parsed as a JSON object.
         * onPostExecute uses this to tell a usable answer from a failed one.
         */
        private JSONObject response;
        private int statusCode;

        /**
         * Stays false when the "flag" key is absent, and false routes to the not-registered
         * dialog.
         */
        private boolean flagged = false;
        private boolean dialogShown = false;
        private boolean retryEnabled = false;
        private boolean finished = false;

        private String title, subTitle, startDate, endDate, address, latitude, longitude, cell, phone, email, link;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request starts and dismissed in onPostExecute.
            // Because it cannot be cancelled, it covers the screen for the whole request.
            progressDialog = new ProgressDialog(LoginActivity.this, ProgressDialog.THEME_HOLO_DARK);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            JSONParser jsonParser = new JSONParser(getApplicationContext());
            try {
                // The body is {"identifier": CONFERENCE_IDENTIFIER, "cell": <field text>}, with
                // the text sent exactly as typed.
                JSONStringer data = new JSONStringer().object()
                        .key("identifier").value(Constants.CONFERENCE_IDENTIFIER)
                        .key("cell").value(mobileInput.getText().toString())
                        .endObject();

                // postData returns the HTTP status as a string at index 0 and the response body at
                // index 1.
                String[] HTTPResponse = jsonParser.postData("https://api.conference.example:1344/api/v1/check-cell-number",
                        data.toString());
                statusCode = Integer.parseInt(HTTPResponse[0]);

                if (statusCode == 200) {
                    response = new JSONObject(HTTPResponse[1]);
                    flagged = response.has("flag") ? response.getBoolean("flag") : false;

                    // conference details
                    JSONObject obj = response.getJSONObject("data").getJSONObject("conference");
                    // The locations array is saved as its JSON text before any other field is
                    // read. If "data", "conference" or "locations" is missing, a JSONException is
                    // thrown here after response and flagged are already set. The routing in
                    // onPostExecute still runs, but no conference details are saved.
                    JSONArray localArray = obj.getJSONArray("locations");
                    UserDataPreferences.saveLocations(LoginActivity.this, localArray.toString());

                    // "id" is checked only for presence. The other keys also turn a JSON null into
                    // "", so {"lat": null} and a missing "lat" both give latitude "".
                    String id = obj.has("id") ? obj.getString("id") : "";
                    title = obj.has("title") ? obj.isNull("title") ? "" : obj.getString("title") : "";
                    subTitle = obj.has("sub_title") ? obj.isNull("sub_title") ? "" : obj.getString("sub_title") : "";
                    startDate = obj.has("start_date") ? obj.isNull("start_date") ? "" : obj.getString("start_date") : "";
                    endDate = obj.has("end_date") ? obj.isNull("end_date") ? "" : obj.getString("end_date") : "";
                    address = obj.has("address") ? obj.isNull("address") ? "" : obj.getString("address") : "";
                    latitude = obj.has("lat") ? obj.isNull("lat") ? "" : obj.getString("lat") : "";
                    longitude = obj.has("lng") ? obj.isNull("lng") ? "" : obj.getString("lng") : "";
                    cell = obj.has("cell") ? obj.isNull("cell") ? "" : obj.getString("cell") : "";
                    phone = obj.has("phone") ? obj.isNull("phone") ? "" : obj.getString("phone") : "";
                    email = obj.has("email") ? obj.isNull("email") ? "" : obj.getString("email") : "";
                    link = obj.has("link") ? obj.isNull("link") ? "" : obj.getString("link") : "";

                    // Reached only on a 200 answer in which every field above was read without
                    // error.
                    UserDataPreferences.saveConferenceDetails(LoginActivity.this,
                            id, title, subTitle, startDate, endDate, address, latitude, longitude,
                            cell, phone, email, link);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Three outcomes. A 200 answer with a flag and a true "is_member" opens the OTP
                // screen. Any other 200 answer shows the not-registered dialog. Everything else
                // shows the server error.
                if (statusCode == 200 && response != null) {
                    if (flagged) {
                        JSONObject dataObject = response.getJSONObject("data");
                        // "is_member" must be present, not null and true. A missing, null or false
                        // value counts as not registered.
                        if (dataObject.has("is_member") && !dataObject.isNull("is_member") && dataObject.getBoolean("is_member")) {
                            userId = dataObject.has("id") ? dataObject.getString("id") : "";
                            Intent intent = new Intent(LoginActivity.this, OtpActivity.class);
                            intent.putExtra("userId", userId);
                            startActivity(intent);
                            // LoginActivity finishes itself after starting OtpActivity.
                            finish();
                        } else {
                            showNotRegisteredDialog();
                        }
                    } else {
                        showNotRegisteredDialog();
                    }
                } else {
                    AppConstant.showServerError(LoginActivity.this);
                }
            } catch (NullPointerException e) {
                AppConstant.showServerError(LoginActivity.this);
            } catch (JSONException e) {
                AppConstant.showServerError(LoginActivity.this);
            }
        }
    }
}
