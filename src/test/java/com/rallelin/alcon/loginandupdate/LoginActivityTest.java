/*
 * Drives the login screen through its outcomes. A known number leads to the OTP screen with the
 * user id. An empty number or an unknown delegate shows an error dialog. A stopped server, a
 * missing network or an unreadable reply each show their own error while the screen stays.
 */
package com.rallelin.alcon.loginandupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.rallelin.alcon.AppTestCase;
import com.rallelin.alcon.R;
import com.rallelin.alcon.Util.UserDataPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void registeredDelegateGoesToOtpWithUserIdAndConferenceSaved() {
        LoginActivity activity = login("9876543210");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtpActivity.class.getName(), next.getComponent().getClassName());
        // The user id from the server's reply goes to the OTP screen as an extra. It is not saved
        // as logged in yet, which OtpActivityTest relies on.
        assertEquals("101", next.getStringExtra("userId"));
        assertEquals("1", UserDataPreferences.getConferenceId(activity));
        assertTrue(activity.isFinishing());
        // The SMS permission is asked at login, before the OTP screen that takes the code from the
        // SMS.
        assertEquals(Manifest.permission.RECEIVE_SMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void emptyNumberOnKeyboardGoAsksForIt() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.mobile_input)).onEditorAction(EditorInfo.IME_ACTION_GO);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Login Error!!!", shadowOf(dialog).getTitle());
        assertEquals("Please enter mobile number.", shadowOf(dialog).getMessage());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void numberThatIsNotADelegateIsRefusedAndOkClosesTheScreen() {
        LoginActivity activity = login("9000000099");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry you are not a registered Delegate", shadowOf(dialog).getMessage());
        assertNothingButPermissionsAsked(activity);
        // The dialog's OK button is what closes the screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverDownShowsServerErrorAndNoNetworkShowsNetworkError() {
        // With the server stopped but the network up, the failure shows as a server error. With no
        // network, the app reports that instead.
        server.stop();
        login("9876543210");
        assertEquals("Server Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LoginActivity activity = login("9876543210");
        assertEquals("No Internet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNothingButPermissionsAsked(activity);
    }

    @Test
    public void unreadableReplyShowsServerErrorAndKeepsTheScreen() {
        // The first reply is JSON without the fields a login needs, the second is not JSON at all;
        // both end in Server Error.
        server.replyNext("{\"flag\":true}");
        LoginActivity activity = login("9876543210");
        assertEquals("Server Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNothingButPermissionsAsked(activity);

        server.replyNext("<html>Service busy</html>");
        activity = login("9876543210");
        assertEquals("Server Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNothingButPermissionsAsked(activity);
        assertFalse(activity.isFinishing());
    }

    /**
     * Robolectric records a permission request as a started activity. The first intent the screen
     * started must be that request, not the OTP screen.
     */
    private static void assertNothingButPermissionsAsked(LoginActivity activity) {
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
