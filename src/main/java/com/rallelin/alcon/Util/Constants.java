/*
 * Holds the conference identifier that CheckOtp sends with each code.
 */
package com.rallelin.alcon.Util;

public class Constants {

    // The conference's identifier, which the server checks on login and OTP verification
    public static final String CONFERENCE_IDENTIFIER = "CONF-2027-DELEGATES";
}
