/*
 * Stores the signed-in user, conference details, the last sync time, rating values and the saved
 * tag filter in one private SharedPreferences file. Lists are kept as JSON array strings and read
 * back through readArray, which yields an empty array when a key is missing or unreadable. Writes
 * use apply, so reads see the new value at once while the disk write is queued.
 */
package com.rallelin.alcon.Util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The delegate's and the conference's data, kept in SharedPreferences
 */
public class UserDataPreferences {

    /**
     * Names a different preferences file; nothing in this class reads or writes it.
     */
    public static final String GALLERY_PREFERENCES = "gallery_preferences";
    private static final String USER_PREFERENCES = "user_preferences";

    /**
     * Every accessor goes through this, so all keys live in the one file.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void saveConferenceDetails(Context context, String id, String title, String subTitle,
                                             String startDate, String endDate, String address, String lat,
                                             String lng, String cell, String phone, String email, String link) {
        // All twelve strings go in one edit, so they are applied together.
        preferences(context).edit()
                .putString("conference_id", id)
                .putString("conference_title", title)
                .putString("conference_sub_title", subTitle)
                .putString("conference_start_date", startDate)
                .putString("conference_end_date", endDate)
                .putString("conference_address", address)
                .putString("conference_lat", lat)
                .putString("conference_lng", lng)
                .putString("conference_cell", cell)
                .putString("conference_phone", phone)
                .putString("conference_email", email)
                .putString("conference_link", link)
                .apply();
    }

    public static void saveLocations(Context context, String locations) {
        preferences(context).edit().putString("locations", locations).apply();
    }

    public static String getConferenceId(Context context) {
        // Empty when no conference has been saved.
        return preferences(context).getString("conference_id", "");
    }

    /**
     * Save the verified user, a JSON object with its id
     */
    public static void saveUserData(Context context, String userJson) {
        preferences(context).edit().putString("user", userJson).apply();
    }

    public static String getUserData(Context context) {
        // The "{}" default still parses, so getUserId yields "" before any user is saved.
        return preferences(context).getString("user", "{}");
    }

    public static String getUserId(Context context) {
        try {
            // optString gives "" when the object has no id.
            return new JSONObject(getUserData(context)).optString("id");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static long getLastSync(Context context) {
        // 0 means no sync has been recorded.
        return preferences(context).getLong("last_sync", 0);
    }

    public static void setLastSync(Context context, long lastSync) {
        preferences(context).edit().putLong("last_sync", lastSync).apply();
    }

    public static void clearUserData(Context context) {
        // Removes every key in this file, including conference details, the last sync and the tag
        // filter, not only the user.
        preferences(context).edit().clear().apply();
    }

    public static void saveEventRating(Context context, String userRating, String totalRating, String rating) {
        // Uses a single set of keys, so each call replaces the values from the previous event.
        preferences(context).edit()
                .putString("user_rating", userRating)
                .putString("total_rating", totalRating)
                .putString("rating", rating)
                .apply();
    }

    public static void saveFilterTags(Context context, ArrayList<String> tags) {
        // Stored as a JSON array string, for example ["a","b"].
        preferences(context).edit().putString("filter_tags", new JSONArray(tags).toString()).apply();
    }

    public static void saveFilterTagPositions(Context context, ArrayList<Integer> positions) {
        preferences(context).edit().putString("filter_tag_positions", new JSONArray(positions).toString()).apply();
    }

    public static ArrayList<String> getFilterTags(Context context) {
        ArrayList<String> tags = new ArrayList<>();
        JSONArray array = readArray(context, "filter_tags");
        for (int i = 0; i < array.length(); i++) {
            tags.add(array.optString(i));
        }
        return tags;
    }

    public static ArrayList<Integer> getFilterTagPositions(Context context) {
        ArrayList<Integer> positions = new ArrayList<>();
        JSONArray array = readArray(context, "filter_tag_positions");
        for (int i = 0; i < array.length(); i++) {
            // optInt turns a non-numeric entry into 0.
            positions.add(array.optInt(i));
        }
        return positions;
    }

    private static JSONArray readArray(Context context, String key) {
        try {
            // The "[]" default turns a missing key into an empty list without an exception.
            return new JSONArray(preferences(context).getString(key, "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }
}
