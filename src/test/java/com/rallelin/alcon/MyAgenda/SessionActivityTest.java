/*
 * Checks that clicking an event row of the first day opens SessionActivity. The screen shows that
 * event's title, time range, location and description, and the delegate's own rating.
 */
package com.rallelin.alcon.MyAgenda;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.rallelin.alcon.AppTestCase;
import com.rallelin.alcon.MainActivity;
import com.rallelin.alcon.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h1000dp")
public class SessionActivityTest extends AppTestCase {

    /** The session screen that a click on that row of the first day opens */
    private static SessionActivity openRow(MainActivity activity, int position) {
        firstDayRow(position).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds the session screen from
        // it; idle lets its loading finish.
        SessionActivity session = Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
        idle();
        return session;
    }

    private static String text(SessionActivity session, int id) {
        return ((TextView) session.findViewById(id)).getText().toString();
    }

    @Test
    public void rowClickOpensTheSessionWithItsDetailsAndTheDelegatesRating() {
        SessionActivity session = openRow(mainActivityOf("101"), 1);

        assertEquals("Opening Keynote", text(session, R.id.sessionName));
        // Start and end are formatted in UTC, as AppTestCase sets, and joined with " - ".
        assertEquals("09:00 AM - 10:00 AM", text(session, R.id.sessionTime));
        assertEquals("Hall A Convention Centre", text(session, R.id.sessionLocation));
        assertEquals("Welcome and the year in review.", text(session, R.id.sessionDescription));
        assertEquals("Your rating: 4", text(session, R.id.userRating));
    }

    @Test
    public void eventTheDelegateHasNotRatedShowsZero() {
        // Position 3 is Hands-on Workshop, which delegate 101 has not rated, so the rating shows
        // 0.
        SessionActivity session = openRow(mainActivityOf("101"), 3);

        assertEquals("Hands-on Workshop", text(session, R.id.sessionName));
        assertEquals("Your rating: 0", text(session, R.id.userRating));
    }
}
