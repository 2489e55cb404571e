/*
 * Holds process-wide state shared by the screens, plus static helpers for window setup, dialogs,
 * toasts, network checks, fonts and time formatting. The flags and the day-page list are static,
 * so every activity and fragment sees the same values. EventsFragment fills eventDayFragments and
 * walks it in reload. The two error helpers both go through showAlert, so they look alike.
 */
package com.rallelin.alcon.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelin.alcon.Events.EventDayFragment;
import com.rallelin.alcon.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Shared state and helpers of the app's screens
 */
public class AppConstant {

    // The app's font: no font file ships, so a family that Android has
    private static final String FONT_FAMILY = "sans-serif-condensed";

    /**
     * Static, so its value survives activity recreation for as long as the process lives.
     */
    public static boolean isSyncStarted = false;
    public static boolean dataLoaded = false;
    /**
     * Filled by EventsFragment's pager adapter as pages are created, and cleared when that
     * fragment's view is built.
     */
    public static ArrayList<EventDayFragment> eventDayFragments = new ArrayList<>();

    /**
     * Window setup before setContentView: the keyboard stays hidden until a field is touched
     */
    public static void setSoftInputMode(Activity activity) {
        // SOFT_INPUT_ADJUST_RESIZE shrinks the window while the keyboard shows, so content above
        // the keyboard stays reachable.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Window setup after setContentView: the status bar takes the app's dark colour
     */
    public static void setStatusBarColor(Activity activity) {
        // Uses the colorPrimaryDark resource, read through ContextCompat.
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }

    /**
     * Hide the keyboard
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies the window token; any view attached to that window works.
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Show an alert with a title and a message
     */
    public static void showAlert(Activity activity, String title, String message) {
        // The Ok button has a null listener, so tapping it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", null)
                .show();
    }

    /**
     * Whether runtime permissions apply (SDK 23 and up)
     */
    public static boolean hasRuntimePermissions() {
        // API level 23 is Android 6.0, where permissions began to be granted at runtime.
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * Show the server-error message
     */
    public static void showServerError(Activity activity) {
        showAlert(activity, "Server Error", "Something went wrong. Please try again later.");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // A null active network counts as offline, and so does a network that exists but is not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showNetworkError(Activity activity) {
        showAlert(activity, "No Internet", "Please check your network connection and try again.");
    }

    public static void showMessage(Activity activity, String message) {
        // Shows a short toast, so the message does not block the screen.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A title in the app's font
     */
    public static CharSequence getStyledTitle(String title, Context context) {
        SpannableString text = new SpannableString(title);
        // The span covers index 0 to length, which is the whole title. EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either end out of the font.
        text.setSpan(new TypefaceSpan(FONT_FAMILY), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    public static void applyFont(Context context, TextView textView) {
        // Builds the typeface by family name with the normal style.
        textView.setTypeface(Typeface.create(FONT_FAMILY, Typeface.NORMAL));
    }

    public static long getCurrentTime() {
        // Wall-clock milliseconds, so the value follows any change the user makes to the device
        // clock.
        return System.currentTimeMillis();
    }

    public static String formatTime(long time) {
        // Uses 12-hour "hh:mm" with an AM/PM marker in the default locale and time zone. For
        // example, 13:05 gives "01:05 PM" in an English locale.
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(time));
    }
}
