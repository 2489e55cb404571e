/*
 * Hosts the events pager and My agenda on one screen and keeps both in step with data syncs.
 * onCreate places the two fragments, registers a receiver for the "syncBroadcast" action that
 * reloads both, and starts a sync unless the shared flag says one has started. onDestroy
 * unregisters that receiver. The refresh menu item starts another sync whenever a network is
 * connected.
 */
package com.rallelin.alcon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.rallelin.alcon.AsyncTask.GetLastSyncTask;
import com.rallelin.alcon.Events.EventsFragment;
import com.rallelin.alcon.MyAgenda.MyAgendaFragment;
import com.rallelin.alcon.Util.AppConstant;

/**
 * The main screen: the event days above, My agenda below
 */
public class MainActivity extends AppCompatActivity {

    public MyAgendaFragment agendaFragment;
    private EventsFragment eventsFragment;
    private BroadcastReceiver syncReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        eventsFragment = new EventsFragment();
        agendaFragment = new MyAgendaFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.events_container, eventsFragment)
                .replace(R.id.agenda_container, agendaFragment)
                .commit();

        // Rebuild the days, the tags and the lists when a sync ends
        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads the days and tags first, then the agenda list from the same database.
                eventsFragment.reload();
                agendaFragment.refreshData();
            }
        };
        // Paired with the unregisterReceiver in onDestroy. Without that call the destroyed
        // activity's receiver would stay registered.
        registerReceiver(syncReceiver, new IntentFilter("syncBroadcast"));

        // The flag is static in AppConstant, so its value outlives this activity instance.
        if (!AppConstant.isSyncStarted) {
            new GetLastSyncTask(this, true).execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(syncReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // Unlike onCreate, this path does not check isSyncStarted; it needs only a connected
            // network.
            if (AppConstant.isNetworkAvailable(this)) {
                new GetLastSyncTask(this, true).execute();
            } else {
                AppConstant.showNetworkError(this);
            }
            // Returning true marks the item as handled here.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
