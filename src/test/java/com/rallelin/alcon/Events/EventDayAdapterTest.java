/*
 * Taps the attend icon on rows of the first day and checks four results. These are the stored
 * attend_status and posted values, the icon drawable, what the server records and the agenda list.
 * Positions come from the synced data: 1 is e1, 3 is e2 and 4 is e3, with headers at 0, 2 and 5.
 */
package com.rallelin.alcon.Events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.rallelin.alcon.AppTestCase;
import com.rallelin.alcon.MainActivity;
import com.rallelin.alcon.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The attend icon of the first day's rows: 1 Opening Keynote (attended), 3 Hands-on Workshop and
 * 4 Research Update (overlapping)
 */
@Config(qualifiers = "h1000dp")
public class EventDayAdapterTest extends AppTestCase {

    /**
     * The row is looked up again after idle, because rebinding can put a new view at that
     * position. The icon returned is the one now shown.
     */
    private static ImageView tapAttend(int position) {
        ((ImageView) firstDayRow(position).findViewById(R.id.willAttend)).performClick();
        idle();
        return (ImageView) firstDayRow(position).findViewById(R.id.willAttend);
    }

    private static List<String> agenda(MainActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.agendaList);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add((String) list.getAdapter().getItem(i));
        }
        return shown;
    }

    /**
     * Gives attend_status/posted as one string, such as "0/1" for an event attended while offline
     * and not yet sent.
     */
    private static String attendance(String eventId) {
        return queryNumber("SELECT attend_status FROM events WHERE id = '" + eventId + "'") + "/"
                + queryNumber("SELECT posted FROM events WHERE id = '" + eventId + "'");
    }

    @Test
    public void tapAttendsSwapsIconTellsServerAndListsInAgenda() throws Exception {
        MainActivity activity = mainActivityOf("101");
        ImageView icon = tapAttend(3);

        // attend_status 0 means attending, and posted stays 0 because the server was told.
        assertEquals("0/0", attendance("e2"));
        assertEquals(R.mipmap.ic_will_attend_green, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(server.attends("101", "e2"));
        // Entries come in start-time order, as time and title joined by two spaces.
        assertEquals(Arrays.asList("09:00 AM  Opening Keynote", "10:30 AM  Hands-on Workshop"), agenda(activity));
    }

    @Test
    public void overlappingAttendedEventRefusesWithCannotAttend() throws Exception {
        mainActivityOf("101");
        tapAttend(3);
        ImageView icon = tapAttend(4);

        // e3 overlaps the attended e2 at 10:30, so the attend is refused and nothing changes
        // locally or on the server.
        assertEquals("Cannot attend", ShadowToast.getTextOfLatestToast());
        assertEquals("1/0", attendance("e3"));
        assertEquals(R.mipmap.ic_will_attend_accent, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertFalse(server.attends("101", "e3"));
    }

    @Test
    public void tapOnAttendedEventUnattends() throws Exception {
        MainActivity activity = mainActivityOf("101");
        ImageView icon = tapAttend(1);

        assertEquals("1/0", attendance("e1"));
        assertEquals(R.mipmap.ic_will_attend_accent, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The unattend reaches the server too, so it no longer lists e1.
        assertFalse(server.attends("101", "e1"));
        assertEquals(0, agenda(activity).size());
    }

    @Test
    public void secondTapBeforeTheListIsLaidOutAgainIsIgnored() throws Exception {
        mainActivityOf("101");
        ImageView icon = (ImageView) firstDayRow(3).findViewById(R.id.willAttend);
        // Both clicks hit the same icon before idle, so a second toggle would undo the attend. The
        // row still shows attended, so the second click was dropped.
        icon.performClick();
        icon.performClick();
        idle();

        assertEquals("0/0", attendance("e2"));
        assertTrue(server.attends("101", "e2"));
    }

    @Test
    public void offlineAttendIsSavedAsNotPostedAndNothingIsSent() throws Exception {
        mainActivityOf("101");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app act as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapAttend(4);

        assertEquals("0/1", attendance("e3"));
        assertFalse(server.attends("101", "e3"));
    }
}
