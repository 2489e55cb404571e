/*
 * Builds and shows one day's event list for a RecyclerView, backed by two parallel lists: allItems
 * holds everything loaded and filteredItems is what the EventDayAdapter displays. loadData fills
 * both from EventsDbAdapter for the post time at index fragmentNo, putting a header row (type 0)
 * before each main event's detail rows (type 1) and applying the shared tag filter held in
 * EventsFragment. The toolbar search narrows filteredItems from allItems in place, and the filter
 * dialog saves the chosen tags and then reloads every fragment listed in
 * AppConstant.eventDayFragments. filteredItems is handed to the adapter once in onCreateView, so
 * every later change clears and refills that same list and then calls notifyDataSetChanged.
 */
package com.rallelin.alcon.Events;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallelin.alcon.AsyncTask.GetLastSyncTask;
import com.rallelin.alcon.MainActivity;
import com.rallelin.alcon.R;
import com.rallelin.alcon.Util.AppConstant;
import com.rallelin.alcon.Util.UserDataPreferences;
import com.rallelin.alcon.db.CommonTables;
import com.rallelin.alcon.db.EventsDbAdapter;
import com.rallelin.alcon.model.EventDataItems;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Fragment that lists the events of one day
 */

public class EventDayFragment extends Fragment {
    CommonTables commonTables;

    private MainActivity mainActivity;
    /**
     * Stores the host only when it is a MainActivity; mainActivity stays null for any other host,
     * and the adapter, dialogs and sync task all use it.
     */
    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On SDK 23 and above attachContext is left to onAttach(Context), so it is not run a
        // second time from here.
        if (Build.VERSION.SDK_INT < 23) {
            attachContext(activity);
        }
    }

    protected void attachContext(Context context) {
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }

    /**
     * fragmentNo comes from the "fragmentNo" argument and indexes the list of post times, so each
     * fragment shows the events of one post time.
     */
    LinearLayoutManager layoutManager;
    //A unique Id of the fragment
    public int fragmentNo;

    public EventDayAdapter eventAdapter;
    /**
     * filteredItems is the adapter's own backing list and must never be reassigned, only cleared
     * and refilled; allItems is the unfiltered source for search.
     */
    public ArrayList<EventDataItems> filteredItems, allItems;

    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView emptyView;

    //Refresh the data of this fragment when it is viewed
    @Override
    public void onResume() {
        super.onResume();
        Log.d("Resume", "true "+fragmentNo);
        loadData(fragmentNo);
    }

    SearchView searchView;


    public MenuItem filterMenuItem;

    Menu optionsMenu;

    //Options added to the Toolbar
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Kept so the menu stays reachable after this callback; the refresh and search items are
        // made visible for this fragment.
        optionsMenu = menu;
        MenuItem syncItem = menu.findItem(R.id.menu_refresh);
        syncItem.setVisible(true);


        MenuItem itemSearch = menu.findItem(R.id.action_search);
        itemSearch.setVisible(true);
        filterMenuItem = menu.findItem(R.id.action_filter);

        try {
            // Throws when EventsFragment.tagList is null; the catch leaves the filter item at its
            // default visibility.
            updateFilterVisibility();
        }catch(Exception e){
            e.printStackTrace();
        }

        searchView = (SearchView) MenuItemCompat.getActionView(itemSearch);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                //Clear all  and add those filtered
                filteredItems.clear();

                if (newText.length() == 0) {
                    // An empty query restores every row, headers included, and marks the data as
                    // loaded again.
                    filteredItems.addAll(allItems);
                    AppConstant.dataLoaded = true;
                } else {
                    AppConstant.dataLoaded = false;
                    // Search results leave out header rows (type 0), so matching events are shown
                    // without day headers. For example "key" keeps an event named "Keynote", or
                    // one tagged "Keys", and drops all headers.
                    String text = newText.toLowerCase(Locale.getDefault());
                    for (int i = 0; i < allItems.size(); i++) {
                        try {
                            if (allItems.get(i).getType() != 0) {
                                //Check whether the event name or its tags contain the text or not
                                if (allItems.get(i).getEventName().toLowerCase(Locale.getDefault()).contains(text) || tagsContain(i, text)) {
                                    filteredItems.add(allItems.get(i));

                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                refreshAdapter();
                //Show the empty view when nothing matches
                if (filteredItems.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                return true;
            }
        });
        filterMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showFilterDialog();

                // Returning false lets the menu go on with its default handling after the dialog
                // opens.
                return false;
            }
        });
    }

    //Update filter menu's visibility depending on whether or not tags exist
    public void updateFilterVisibility() throws Exception{
        // The filter item is hidden when there are no tags to choose from.
        if(EventsFragment.tagList.size()==0){
            filterMenuItem.setVisible(false);
        }else{
            filterMenuItem.setVisible(true);
        }
    }

    /**
     * Reads the row's tag names, stored as a JSON array string by loadData, and reports whether
     * any of them contains text. The tag is lower-cased with the default locale while text was
     * lower-cased with Locale.getDefault(). A parse error is logged and counts as no match.
     */
    private boolean tagsContain(int index, String text) {
        try {
            JSONArray tagArray = new JSONArray(allItems.get(index).getTagNames());
            if (tagArray.length() > 0) {

                for (int j = 0; j < tagArray.length(); j++) {
                    if (tagArray.getString(j).toLowerCase().contains(text)) {

                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    //refreshing the adapter
    public void refreshAdapter() {

        // The only step that tells the RecyclerView about changes to filteredItems; callers run it
        // after each rebuild.
        eventAdapter.notifyDataSetChanged();
    }

    SwipeRefreshLayout swipeRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event_day, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        emptyView = (TextView) rootView.findViewById(R.id.emptyText);
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // getArguments() must carry "fragmentNo"; without arguments this line throws.
        fragmentNo = getArguments().getInt("fragmentNo");
        //Filtered is a list that is shown
        filteredItems = new ArrayList<>();
        //All contains all the list necessary to perform search operation
        allItems = new ArrayList<>();
        commonTables = new CommonTables(getActivity());
        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        // Passes the same filteredItems instance that the search and loadData later mutate.
        eventAdapter = new EventDayAdapter(filteredItems, mainActivity, this, fragmentNo);
        recyclerView.setAdapter(eventAdapter);
        setHasOptionsMenu(true);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        // Starts disabled; the scroll listener turns pull-to-refresh on only when the list is at
        // its top.
        swipeRefresh.setEnabled(false);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Sync is refused while a tag filter is active, and the spinner is just hidden.
                if(EventsFragment.selectedTags.size()==0) {
                    swipeRefresh.setRefreshing(true);
                    if (AppConstant.isNetworkAvailable(getActivity())) {
                        // The spinner is hidden right after the task starts, not when the sync
                        // ends, and dataLoaded is set straight away.
                        new GetLastSyncTask(mainActivity, true).execute();
                        AppConstant.dataLoaded = true;
                        swipeRefresh.setRefreshing(false);
                    } else {
                        swipeRefresh.setRefreshing(false);
                        AppConstant.showNetworkError(mainActivity);
                    }
                }else{
                    swipeRefresh.setRefreshing(false);
                }

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Uses the top of the first visible child. For example, scrolled so it sits at
                // -40px gives topRowVerticalPosition -40 and refresh is disabled, while an empty
                // list gives 0 and refresh is enabled.
                int topRowVerticalPosition =
                        (EventDayFragment.this.recyclerView == null || EventDayFragment.this.recyclerView.getChildCount() == 0) ?
                                0 : EventDayFragment.this.recyclerView.getChildAt(0).getTop();
                swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
            }
        });

        // Loads here only when no other code has marked the data as loaded; onResume reloads
        // anyway.
        if(!AppConstant.dataLoaded) {
            loadData(fragmentNo);

        }
        return rootView;
    }
    public void loadData(int positionNo){
        try {
            Log.d("Called","SetData for position"+positionNo);
            // Both lists are cleared first, so a failure below leaves only whatever rows were
            // added before it.
            filteredItems.clear();
            allItems.clear();

            EventsDbAdapter dbAdapter = new EventsDbAdapter(getActivity());
            try {
                dbAdapter.open();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Refreshing events
            ArrayList<Long> postTs = dbAdapter.getPostTimes();
            ArrayList<Long> eventIds = new ArrayList<>();
            // postTs.get(positionNo) throws when the database has fewer post times than positionNo
            // + 1; the outer catch then leaves both lists empty.
            Cursor cursor = dbAdapter.getEventsByPostTime(postTs.get(positionNo));


            cursor.moveToFirst();


            // Column 0 is the main event id and column 1 its tag JSON. An id is added once for
            // each selected tag it carries, so an event with two selected tags is added twice
            // here.
            if (EventsFragment.selectedTags.size() > 0) {
                // Tags Filter to reduce list of events to load
                while (!cursor.isAfterLast()) {
                    if(cursor.getString(1)!=null) {
                        JSONArray tagsArray = new JSONArray(cursor.getString(1));
                        for (int j = 0; j < EventsFragment.selectedTags.size(); j++) {
                            for (int k = 0; k < tagsArray.length(); k++) {
                                if (EventsFragment.selectedTags.get(j).equals(tagsArray.getString(k))) {
                                    eventIds.add(cursor.getLong(0));
                                }
                            }
                        }
                    }
                    cursor.moveToNext();
                }
            } else {
                //Normal list of events populated if filter list is not used
                while (!cursor.isAfterLast()) {
                    eventIds.add(cursor.getLong(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();
            //Removing duplicates
            if (eventIds.size() > 0) {
                // LinkedHashSet drops the repeated ids but keeps first-seen order, so headers
                // follow the cursor's order. For example [5, 5, 9] becomes [5, 9].
                LinkedHashSet<Long> hashSet = new LinkedHashSet<>(eventIds);
                eventIds.clear();
                eventIds.addAll(hashSet);
            }
            // Detail Events to be fetched from the DataBase
            for (int i = 0; i < eventIds.size(); i++) {
                // Each main event gets one header row (type 0) in both lists ahead of its detail
                // rows, even if the tag filter later keeps none of those rows.
                filteredItems.add(new EventDataItems(0, eventIds.get(i)));
                allItems.add(new EventDataItems(0, eventIds.get(i)));
                // Detail rows are looked up by both main event id and post time, so only this
                // day's sessions of that event are returned.
                Cursor cursor1 = dbAdapter.getEventDetails(eventIds.get(i),postTs.get(positionNo));//searching with the main event id and post time;

                cursor1.moveToFirst();
                while (!cursor1.isAfterLast()) {
                    EventDataItems dataItem = new EventDataItems();
                    dataItem.setType(1);
                    dataItem.setEventId(cursor1.getString(0));
                    dataItem.setMainEventId(cursor1.getString(1));
                    dataItem.setEventName(cursor1.getString(2));
                    dataItem.setLocationName(cursor1.getString(3));
                    dataItem.setStartTime(cursor1.getLong(4));
                    dataItem.setEndTime(cursor1.getLong(5));
                    dataItem.setPostTime(cursor1.getLong(6));
                    dataItem.setCategory(cursor1.getInt(7));
                    dataItem.setUpdatedTime(cursor1.getLong(8));
                    dataItem.setAttendStatus(cursor1.getInt(9));
                    dataItem.setEventStatus(cursor1.getInt(10));
                    dataItem.setFreeStatus(cursor1.getInt(11));
                    dataItem.setFilterTags(cursor1.getString(13));
                    // set tags names
                    JSONArray tags = new JSONArray();
                    // Column 12 holds tag ids as a JSON array; each id is resolved through
                    // commonTables to a JSON object whose "name" is kept. An empty array skips the
                    // lookups and stores "[]".
                    if (!cursor1.getString(12).equals("[]")) {
                        JSONArray tagsArray = null;
                        try {
                            tagsArray = new JSONArray(cursor1.getString(12));
                        } catch (Exception ignored) {

                        }

                        if (tagsArray != null && tagsArray.length() > 0) {
                            try {
                                for (int j = 0; j < tagsArray.length(); j++) {
                                    // The tag table is opened and closed around each single
                                    // lookup. A failure part-way stops the remaining tags but
                                    // keeps the names already collected.
                                    commonTables.open();
                                    String tagJson = commonTables.getTagById(tagsArray.getString(j));
                                    commonTables.close();
                                    tags.put(new JSONObject(tagJson).getString("name"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    dataItem.setTagNames(tags.toString());


                    // With a filter active, a detail row is kept only when its filter tags (column
                    // 13) include a selected tag; a row with null filter tags is never added.
                    if(EventsFragment.selectedTags.size()>0) {
                        boolean loadDetail = true;
                        if (dataItem.getFilterTags() != null) {
                            JSONArray eventTagArray = new JSONArray(dataItem.getFilterTags());
                            for (int j = 0; j < EventsFragment.selectedTags.size(); j++) {
                                //check for each title
                                for (int k = 0; k < eventTagArray.length(); k++) {
                                    if (EventsFragment.selectedTags.get(j).equals(eventTagArray.getString(k))) {
                                        // The break ends only the inner loop, so a row that
                                        // matches several selected tags is added once per match;
                                        // the set below collapses those repeats.
                                        filteredItems.add(dataItem);
                                        allItems.add(dataItem);
                                        loadDetail = false;
                                        break;
                                    }
                                    if (!loadDetail) break;
                                }
                            }
                            //Removing duplicates
                            LinkedHashSet<EventDataItems> hs = new LinkedHashSet<>(filteredItems);
                            filteredItems.clear();
                            allItems.clear();
                            filteredItems.addAll(hs);
                            allItems.addAll(filteredItems);
                        }


                    }else {
                        filteredItems.add(dataItem);
                        allItems.add(dataItem);
                    }
                    cursor1.moveToNext();
                }
                cursor1.close();
            }
            dbAdapter.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        refreshAdapter();

        //Show the empty view when there are no events
        if (filteredItems.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);

            emptyView.setVisibility(View.GONE);
        }
    }


    @SuppressLint("NewApi")
    public void showFilterDialog() {
        final Dialog dialog = new Dialog(mainActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_filter);

        final ListView filterListView;

        filterListView = (ListView) dialog.findViewById(R.id.filterList);

        // Tags available for filtering
        final ArrayAdapter<String> filterAdapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_list_item_multiple_choice, EventsFragment.tagList) {
            @Override
            public View getView(int i, View view, ViewGroup group) {
                ViewHolder holder;
                if (view == null) {
                    // White text and the app font are set only when a row view is first created;
                    // the final super.getView then binds the label and check state, reusing the
                    // view.
                    view = super.getView(i, view, group);
                    holder = new ViewHolder();
                    holder.label = (TextView) view.findViewById(android.R.id.text1);
                    holder.label.setTextColor(EventDayFragment.this.getResources().getColor(R.color.white));
                    AppConstant.applyFont(mainActivity, holder.label);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                return super.getView(i, view, group);
            }
        };
        filterListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        filterListView.setItemsCanFocus(false);
        filterListView.setAdapter(filterAdapter);

        //Initial Selected values
        final Button clearFilter, applyFilter;
        clearFilter = (Button) dialog.findViewById(R.id.clearFilter);
        applyFilter = (Button) dialog.findViewById(R.id.applyFilter);


        try {
            // Restores the saved checked positions; a null selection list throws, and the catch
            // just leaves nothing checked.
            for (int i = 0; i < EventsFragment.selectedTagPositions.size(); i++) {
                filterListView.setItemChecked(EventsFragment.selectedTagPositions.get(i), true);
            }
        }catch(NullPointerException e){

        }
        clearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing empties the static selections and the saved preferences, then reloads
                // every registered day fragment so they all drop the filter.
                EventsFragment.selectedTags.clear();
                EventsFragment.selectedTagPositions.clear();
                UserDataPreferences.saveFilterTags(mainActivity, new ArrayList<String>());
                UserDataPreferences.saveFilterTagPositions(mainActivity, new ArrayList<Integer>());
                for (int i = 0; i < AppConstant.eventDayFragments.size(); i++) {
                    AppConstant.eventDayFragments.get(i).loadData(AppConstant.eventDayFragments.get(i).fragmentNo);
                }
                dialog.dismiss();
            }
        });
        applyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sparse array can also hold positions that were unchecked later with value
                // false, so only true entries become selected tags.
                SparseBooleanArray checked = filterListView.getCheckedItemPositions();
                EventsFragment.selectedTags.clear();
                EventsFragment.selectedTagPositions.clear();
                for (int k = 0; k < checked.size(); k++) {
                    // Item position in adapter
                    int position = checked.keyAt(k);
                    // Add the checked options
                    if (checked.valueAt(k)) {
                        EventsFragment.selectedTags.add(filterAdapter.getItem(position));
                        EventsFragment.selectedTagPositions.add(position);
                    }
                }
                // Selections are saved before the reload, and every fragment in
                // AppConstant.eventDayFragments is rebuilt with the new tags, not just this one.
                UserDataPreferences.saveFilterTags(mainActivity, EventsFragment.selectedTags);
                UserDataPreferences.saveFilterTagPositions(mainActivity, EventsFragment.selectedTagPositions);
                for (int i = 0; i < AppConstant.eventDayFragments.size(); i++) {
                    AppConstant.eventDayFragments.get(i).loadData(AppConstant.eventDayFragments.get(i).fragmentNo);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Holds the dialog row's label so the styled TextView can be read back from the view's tag.
     */
    static class ViewHolder {
        TextView label;
    }

}
