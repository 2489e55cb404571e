/*
 * Drives the OTP screen that a successful login opens. A right code, typed or read from an SMS,
 * saves user 101 and opens MainActivity. A wrong code, an unreadable reply, an empty field or a
 * broadcast from outside the app leave the screen open with no user saved. Each test reaches the
 * screen through login, so the server has issued the code before codeFor reads it.
 */
package com.rallelin.alcon.loginandupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Telephony;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.rallelin.alcon.AppTestCase;
import com.rallelin.alcon.MainActivity;
import com.rallelin.alcon.R;
import com.rallelin.alcon.Util.UserDataPreferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class OtpActivityTest extends AppTestCase {

    private ActivityController<OtpActivity> controller;

    /** The OTP screen that the login of delegate 101 opens; the server has sent the code */
    private OtpActivity otpScreen() {
        // The OTP screen is built from the intent the login screen started, so it gets the same
        // userId extra.
        controller = Robolectric.buildActivity(OtpActivity.class, shadowOf(login("9876543210")).getNextStartedActivity());
        return controller.setup().get();
    }

    /** Closes the screen, so that its code receiver hears no later test's SMS */
    @After
    public void closeScreen() {
        controller.destroy();
    }

    private static void verify(OtpActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.otp_input)).setText(code);
        activity.findViewById(R.id.verify_otp_btn).performClick();
        idle();
    }

    private static void assertVerified(OtpActivity activity) {
        assertEquals("101", UserDataPreferences.getUserId(activity));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void typedCodeSavesTheUserAndOpensTheMainScreen() {
        OtpActivity activity = otpScreen();
        assertEquals("Verify OTP", activity.getSupportActionBar().getTitle().toString());

        verify(activity, server.codeFor("101"));
        assertVerified(activity);
    }

    @Test
    public void wrongCodeShowsMessageAndStays() {
        OtpActivity activity = otpScreen();
        // Any value other than codeFor("101") is a wrong code here.
        verify(activity, "000000");

        assertEquals("Invalid OTP code", ShadowToast.getTextOfLatestToast());
        assertEquals("", UserDataPreferences.getUserId(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unreadableReplyShowsServerErrorAndStays() {
        OtpActivity activity = otpScreen();
        // The odd reply is set after login, so only the verify request gets it.
        server.replyNext("{\"flag\":true}");
        verify(activity, server.codeFor("101"));

        assertEquals("Server Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("", UserDataPreferences.getUserId(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyCodeOnKeyboardDoneAsksForIt() {
        OtpActivity activity = otpScreen();
        ((EditText) activity.findViewById(R.id.otp_input)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();

        assertEquals("Please enter OTP code", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void codeFromTheSmsIsFilledInAndVerified() {
        OtpActivity activity = otpScreen();
        String code = server.codeFor("101");
        // The SMS goes out system-wide; SmsReceiver turns it into the local code broadcast the
        // screen hears.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // The text has no digits besides the code, so stripping non-digits leaves exactly the
        // code.
        sms.putExtra("pdus", new Object[]{deliverPdu("Your verification code is " + code)});
        // "3gpp" makes the platform parse the PDU as GSM.
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        idle();

        assertEquals(code, ((EditText) activity.findViewById(R.id.otp_input)).getText().toString());
        assertVerified(activity);
    }

    @Test
    public void codeBroadcastByAnotherAppIsIgnored() {
        OtpActivity activity = otpScreen();
        // Same action and extra as SmsReceiver sends, but as a global broadcast, which
        // LocalBroadcastManager receivers never get.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("SmsBroadcast").putExtra("code", server.codeFor("101")));
        idle();

        assertEquals("", ((EditText) activity.findViewById(R.id.otp_input)).getText().toString());
        assertEquals("", UserDataPreferences.getUserId(activity));
        assertFalse(activity.isFinishing());
    }

    /** A GSM SMS-DELIVER PDU from 1234 with a UCS-2 text */
    private static byte[] deliverPdu(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Two bytes per character. The header's last byte carries this byte count, so values above
        // 255 would wrap.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        byte[] header = {0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x08,
                0x72, 0x20, 0x01, (byte) 0x90, 0x00, 0x00, 0x00, (byte) body.length};
        pdu.write(header, 0, header.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }
}
