/*
 * Shows one session's name, time range, location and description from the local database and opens
 * with a circular reveal. The view grows from the anchor point the caller passes. The event id and
 * the anchor travel in the intent from start to onCreate. onCreate also starts
 * GetRatingSpeakerDetail for the event, and updateUserRating sets the rating line.
 */
package com.rallelin.alcon.MyAgenda;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.TextView;

import com.rallelin.alcon.AsyncTask.GetRatingSpeakerDetail;
import com.rallelin.alcon.MainActivity;
import com.rallelin.alcon.R;
import com.rallelin.alcon.Util.AppConstant;
import com.rallelin.alcon.db.EventsDbAdapter;

import java.sql.SQLException;

/**
 * A session's details and the delegate's rating of it
 */
public class SessionActivity extends AppCompatActivity {

    private TextView userRatingText;

    /**
     * Open the session screen, revealed from the anchor (screen coordinates)
     */
    public static void start(int[] anchor, MainActivity activity, String eventId, int position, int fragmentNo,
                             boolean fromAgenda) {
        // Only the anchor and eventId go into the intent; onCreate reads both back.
        Intent intent = new Intent(activity, SessionActivity.class);
        intent.putExtra("anchor", anchor);
        intent.putExtra("eventId", eventId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session);
        userRatingText = (TextView) findViewById(R.id.userRating);
        String eventId = getIntent().getStringExtra("eventId");

        EventsDbAdapter dbAdapter = new EventsDbAdapter(this);
        try {
            dbAdapter.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reads columns by position: 0 name, 1 start, 2 end, 3 location, 4 description. When no
        // event matches, the layout's default texts stay.
        Cursor cursor = dbAdapter.getEvent(eventId);
        if (cursor.moveToFirst()) {
            ((TextView) findViewById(R.id.sessionName)).setText(cursor.getString(0));
            ((TextView) findViewById(R.id.sessionTime)).setText(AppConstant.formatTime(cursor.getLong(1))
                    + " - " + AppConstant.formatTime(cursor.getLong(2)));
            ((TextView) findViewById(R.id.sessionLocation)).setText(cursor.getString(3));
            ((TextView) findViewById(R.id.sessionDescription)).setText(cursor.getString(4));
        }
        cursor.close();
        dbAdapter.close();

        reveal(getIntent().getIntArrayExtra("anchor"));
        // Loads the event's rating and speaker detail in the background.
        new GetRatingSpeakerDetail(this, eventId).execute();
    }

    private void reveal(final int[] anchor) {
        final View root = findViewById(R.id.sessionRoot);
        // Posting defers the animation until the view is laid out. Only then are its size and
        // on-screen position known; before layout, getWidth and getHeight return 0.
        root.post(new Runnable() {
            @Override
            public void run() {
                int[] origin = new int[2];
                // The anchor is in screen coordinates, so subtracting the root's screen origin
                // gives view-local coordinates. For example, anchor (300, 800) with the root at
                // (0, 200) gives a centre of (300, 600).
                root.getLocationOnScreen(origin);
                // The diagonal reaches every corner from any point inside the view. For a 1080 by
                // 1920 view, hypot gives about 2202.9.
                ViewAnimationUtils.createCircularReveal(root, anchor[0] - origin[0], anchor[1] - origin[1], 0,
                        (float) Math.hypot(root.getWidth(), root.getHeight())).start();
            }
        });
    }

    /**
     * Shows the value as given; for example, "4" becomes "Your rating: 4".
     */
    public void updateUserRating(String userRating) {
        userRatingText.setText("Your rating: " + userRating);
    }
}
