/*
 * Shows one pager page per event day and collects the distinct event tags for the filter.
 * onCreateView restores the saved tag filter, rebuilds the day and tag lists from the database,
 * and attaches an adapter whose pages register themselves in AppConstant.eventDayFragments. reload
 * repeats the database read and asks each registered day page to load its list again. tagList,
 * selectedTags and selectedTagPositions are static, so their values are shared across instances
 * and outlive this fragment's view.
 */
package com.rallelin.alcon.Events;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallelin.alcon.R;
import com.rallelin.alcon.Util.AppConstant;
import com.rallelin.alcon.Util.UserDataPreferences;
import com.rallelin.alcon.db.EventsDbAdapter;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Pages of the event days, one EventDayFragment a day
 */
public class EventsFragment extends Fragment {

    // The distinct tags of the events, and the filter's choice among them
    public static ArrayList<String> tagList = new ArrayList<>();
    /**
     * Restored from preferences each time the view is built.
     */
    public static ArrayList<String> selectedTags = new ArrayList<>();
    public static ArrayList<Integer> selectedTagPositions = new ArrayList<>();

    /**
     * Post times read from the database, one per page, in page order; getPageTitle treats each as
     * epoch milliseconds.
     */
    private ArrayList<Long> days = new ArrayList<>();
    private FragmentPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_events, container, false);
        selectedTags = UserDataPreferences.getFilterTags(getActivity());
        selectedTagPositions = UserDataPreferences.getFilterTagPositions(getActivity());
        // Emptied before the adapter is made, so the registry holds only pages created for this
        // view.
        AppConstant.eventDayFragments.clear();
        loadDays();

        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                EventDayFragment fragment = new EventDayFragment();
                Bundle arguments = new Bundle();
                // The page index. reload later passes the page's fragmentNo back to its loadData.
                arguments.putInt("fragmentNo", position);
                fragment.setArguments(arguments);
                AppConstant.eventDayFragments.add(fragment);
                return fragment;
            }

            @Override
            public int getCount() {
                return days.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Formats the title as a short weekday, a two-digit day and a short month name in
                // the default locale.
                return new SimpleDateFormat("EEE, dd MMM", Locale.getDefault()).format(new Date(days.get(position)));
            }
        };
        ((ViewPager) rootView.findViewById(R.id.viewPager)).setAdapter(pagerAdapter);
        return rootView;
    }

    /**
     * Read the days and the tags again, then reload every day's list
     */
    public void reload() {
        // Runs before the notify call, so getCount already returns the new number of days when the
        // adapter is told to refresh.
        loadDays();
        pagerAdapter.notifyDataSetChanged();
        // Makes the activity rebuild its options menu, so the menu is built again after tagList
        // has been refilled.
        getActivity().supportInvalidateOptionsMenu();
        // Each registered page reloads the day it was created for, identified by its fragmentNo.
        for (int i = 0; i < AppConstant.eventDayFragments.size(); i++) {
            AppConstant.eventDayFragments.get(i).loadData(AppConstant.eventDayFragments.get(i).fragmentNo);
        }
    }

    private void loadDays() {
        EventsDbAdapter dbAdapter = new EventsDbAdapter(getActivity());
        try {
            dbAdapter.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        days.clear();
        // The order returned by getPostTimes becomes the page order.
        days.addAll(dbAdapter.getPostTimes());
        tagList.clear();
        for (int i = 0; i < days.size(); i++) {
            Cursor cursor = dbAdapter.getEventsByPostTime(days.get(i));
            while (cursor.moveToNext()) {
                try {
                    // Column 1 holds the event's tags as a JSON array string. A null column counts
                    // as no tags, and malformed JSON skips only that event.
                    JSONArray tags = new JSONArray(cursor.isNull(1) ? "[]" : cursor.getString(1));
                    for (int j = 0; j < tags.length(); j++) {
                        // contains keeps each tag once, in order of first appearance. For example,
                        // rows [a, b] and [b, c] give [a, b, c].
                        if (!tagList.contains(tags.getString(j))) {
                            tagList.add(tags.getString(j));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        dbAdapter.close();
    }
}
