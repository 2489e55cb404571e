/*
 * Lists the attended events as text rows of the form "time  title", read from the database into a
 * plain list adapter. onCreateView builds the adapter and fills it. refreshData empties and
 * refills it, and MainActivity also calls it after each sync.
 */
package com.rallelin.alcon.MyAgenda;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rallelin.alcon.R;
import com.rallelin.alcon.Util.AppConstant;
import com.rallelin.alcon.db.EventsDbAdapter;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * My agenda: the events that the delegate attends, in time order
 */
public class MyAgendaFragment extends Fragment {

    private ArrayAdapter<String> agendaAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_agenda, container, false);
        // Starts empty; refreshData fills it.
        agendaAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) rootView.findViewById(R.id.agendaList)).setAdapter(agendaAdapter);
        refreshData();
        return rootView;
    }

    /**
     * Needs onCreateView to have run first, because it writes into the adapter created there.
     */
    public void refreshData() {
        EventsDbAdapter dbAdapter = new EventsDbAdapter(getActivity());
        try {
            dbAdapter.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Clearing first keeps repeated refreshes from adding duplicate rows.
        agendaAdapter.clear();
        Cursor cursor = dbAdapter.getAttendedEvents();
        while (cursor.moveToNext()) {
            // Column 0 is the start time and column 1 the title. For example, an event at 13:05
            // shows as "01:05 PM  " followed by its title in an English locale.
            agendaAdapter.add(AppConstant.formatTime(cursor.getLong(0)) + "  " + cursor.getString(1));
        }
        cursor.close();
        dbAdapter.close();
    }
}
