/*
 * Checks what the first day's list shows and how its search and filter work. The list has time
 * headers with their events, an event's location, end time and canceled status. Search works by
 * title. The tag filter saves the ticked tags in preferences and restores them on the next start.
 */
package com.rallelin.alcon.Events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallelin.alcon.AppTestCase;
import com.rallelin.alcon.MainActivity;
import com.rallelin.alcon.R;
import com.rallelin.alcon.Util.AppConstant;
import com.rallelin.alcon.Util.UserDataPreferences;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Config(qualifiers = "h1000dp")
public class EventDayFragmentTest extends AppTestCase {

    /** The first day's list as shown: header times and event names */
    private static List<String> firstDay() {
        // Idle first, so that a search or filter posted to the main looper is applied before the
        // rows are read.
        idle();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < AppConstant.eventDayFragments.get(0).filteredItems.size(); i++) {
            View row = firstDayRow(i);
            // Event rows carry the listItem id and show titleText; any other row is a header and
            // shows headerText.
            TextView text = (TextView) row.findViewById(row.getId() == R.id.listItem ? R.id.titleText : R.id.headerText);
            shown.add(text.getText().toString());
        }
        return shown;
    }

    private static Menu menu(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void dayListShowsEventsUnderTimeHeaders() {
        mainActivityOf("101");

        // Headers sit at 0, 2 and 5. Opening Keynote is at 1, the two 10:30 events at 3 and 4, and
        // Panel Discussion at 6.
        assertEquals(Arrays.asList("09:00 AM", "Opening Keynote", "10:30 AM", "Hands-on Workshop", "Research Update",
                "02:00 PM", "Panel Discussion"), firstDay());
        View keynote = firstDayRow(1);
        assertEquals("Hall A Convention Centre", ((TextView) keynote.findViewById(R.id.locationText)).getText().toString());
        assertEquals("End Time 10:00 AM", ((TextView) keynote.findViewById(R.id.endTimeText)).getText().toString());
        assertEquals("Canceled", ((TextView) firstDayRow(6).findViewById(R.id.statusText)).getText().toString());
    }

    @Test
    public void searchKeepsMatchingEventsAndShowsEmptyViewWhenNothingMatches() {
        MainActivity activity = mainActivityOf("101");
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu(activity).findItem(R.id.action_search));
        View emptyView = AppConstant.eventDayFragments.get(0).getView().findViewById(R.id.emptyText);

        // Matching ignores case, and the result has no header row, unlike the tag filter below.
        search.setQuery("WORKSHOP", false);
        assertEquals(Arrays.asList("Hands-on Workshop"), firstDay());

        search.setQuery("no such event", false);
        assertEquals(View.VISIBLE, emptyView.getVisibility());

        // An empty query brings back all seven rows, headers included.
        search.setQuery("", false);
        assertEquals(7, firstDay().size());
        assertEquals(View.GONE, emptyView.getVisibility());
    }

    @Test
    public void filterKeepsEventsOfTickedTagsIsRestoredAndClearBringsAllBack() {
        MainActivity activity = mainActivityOf("101");
        // Each tag appears once, in this order, for the synced events.
        assertEquals(Arrays.asList("Plenary", "Workshop", "Research"), EventsFragment.tagList);
        assertTrue(menu(activity).findItem(R.id.action_filter).isVisible());

        menu(activity).performIdentifierAction(R.id.action_filter, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.filterList)).setItemChecked(1, true);
        dialog.findViewById(R.id.applyFilter).performClick();
        // Research Update shares the 10:30 slot but is dropped. Its header stays because the
        // Workshop event is still under it.
        assertEquals(Arrays.asList("10:30 AM", "Hands-on Workshop"), firstDay());
        assertEquals(Arrays.asList("Workshop"), UserDataPreferences.getFilterTags(activity));

        // The static selection is emptied first, so the next MainActivity must read the tags back
        // from preferences.
        EventsFragment.selectedTags = new ArrayList<>();
        activity = mainActivityOf("101");
        assertEquals(Arrays.asList("Workshop"), EventsFragment.selectedTags);
        assertEquals(Arrays.asList("10:30 AM", "Hands-on Workshop"), firstDay());

        menu(activity).performIdentifierAction(R.id.action_filter, 0);
        // Clear needs no apply tap: all rows come back and the saved tags are emptied.
        ShadowDialog.getLatestDialog().findViewById(R.id.clearFilter).performClick();
        assertEquals(7, firstDay().size());
        assertEquals(0, UserDataPreferences.getFilterTags(activity).size());
    }
}
