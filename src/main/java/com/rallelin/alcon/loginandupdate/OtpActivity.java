/*
 * Receives the member id from LoginActivity and verifies a one-time code for it through the
 * CheckOtp task. The code arrives in one of two ways. The user can type it and submit with the
 * verify button or the keyboard's Done action. Or a local "SmsBroadcast" broadcast can deliver it
 * in its "code" extra; this fills the field and submits at once. The receiver is registered in
 * onCreate and unregistered in onDestroy, so it only listens while this screen exists.
 */
package com.rallelin.alcon.loginandupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallelin.alcon.R;
import com.rallelin.alcon.AsyncTask.CheckOtp;
import com.rallelin.alcon.Util.AppConstant;

public class OtpActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private EditText otpInput;
    private String userId;
    private Button verifyButton;
    /**
     * Kept in a field so onDestroy can unregister the same instance registered in onCreate.
     */
    private BroadcastReceiver smsReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstant.setSoftInputMode(this);
        setContentView(R.layout.activity_otp);

        try {
            AppConstant.setStatusBarColor(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bindViews();
        setupToolbar();

        Intent intent = getIntent();
        // May be null if the activity was started without the extra. It is passed to CheckOtp as
        // it is.
        userId = intent.getStringExtra("userId");
        verifyButton.setOnClickListener(this);
        registerSmsReceiver();

        otpInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitOtp();
                }
                return false;
            }
        });
    }

    /**
     * Bind all the views with layout views
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        otpInput = (EditText) findViewById(R.id.otp_input);
        verifyButton = (Button) findViewById(R.id.verify_otp_btn);
    }

    /**
     * Setup the default toolbar
     */
    private void setupToolbar() {
        // Looked up again after bindViews. Without a toolbar in the layout, neither the action bar
        // nor the title is set up.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            setToolbarTitle("Verify OTP");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver when the activity is destroyed, so no broadcasts reach a finished
        // screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
    }

    private void registerSmsReceiver() {
        // Only broadcasts sent through LocalBroadcastManager with the action "SmsBroadcast" reach
        // this receiver.
        IntentFilter intentFilter = new IntentFilter("SmsBroadcast");
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String messageBody = intent.getStringExtra("code");
                try {
                    otpInput.setText(messageBody);
                    // Unlike submitOtp, this path skips the network and empty-text checks.
                    // Whatever "code" held is sent straight to CheckOtp, and any exception is only
                    // logged.
                    new CheckOtp(OtpActivity.this, messageBody, userId).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, intentFilter);
    }

    /**
     * Exit or close the current activity
     */
    private void closeScreen() {
        finish();
    }

    private void setToolbarTitle(String title) {
        // Needs the support action bar to be set already. It is only called from setupToolbar,
        // after setSupportActionBar.
        getSupportActionBar().setTitle(AppConstant.getStyledTitle(title, this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                closeScreen();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the verify button is handled. Clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.verify_otp_btn:
                submitOtp();
                break;
        }
    }

    /**
     * Perform OTP verification operation
     */
    private void submitOtp() {
        if (AppConstant.isNetworkAvailable(this)) {
            // The network is checked before the text. Empty input shows a message instead of
            // starting CheckOtp.
            if (otpInput.getText().toString().length() > 0) {
                new CheckOtp(OtpActivity.this, otpInput.getText().toString(), userId).execute();
            } else {
                AppConstant.showMessage(OtpActivity.this, "Please enter OTP code");
            }
        } else {
            AppConstant.showNetworkError(this);
        }
    }
}
