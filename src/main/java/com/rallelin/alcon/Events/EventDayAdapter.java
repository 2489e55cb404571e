package com.rallelin.alcon.Events;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelin.alcon.MainActivity;
import com.rallelin.alcon.MyAgenda.SessionActivity;
import com.rallelin.alcon.R;
import com.rallelin.alcon.Util.AppConstant;
import com.rallelin.alcon.Util.ColorGenerator;
import com.rallelin.alcon.db.EventsDbAdapter;
import com.rallelin.alcon.model.EventDataItems;

import java.util.ArrayList;

/**
 * A Recycler Adapter class for the EventDayFragment
 * Different types of views are set up within this Adapter
 */

public class EventDayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<EventDataItems> items;
    MainActivity activity;
    EventsDbAdapter dbAdapter;
    int fragmentNo;// Position of the current EventDayFragment fragment

    public EventDayAdapter(ArrayList<EventDataItems> items, MainActivity activity, EventDayFragment eventDayFragment, int fragmentNo) {
        this.items = items;
        this.activity = activity;
        this.fragmentNo = fragmentNo;
        dbAdapter = new EventsDbAdapter(activity);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        RecyclerViewHolder viewHolder;
        // View type 0, taken from the item's getType(), gets the day header layout. Every other
        // value gets the event row layout.
        if (viewType == 0) {
            View view = mInflater.inflate(R.layout.list_item_header, parent, false);
            viewHolder = new RecyclerViewHolder(view);
        } else {
            viewHolder = new RecyclerViewHolder(mInflater.inflate(R.layout.list_item_event_day_fragment, parent, false));//inflate your layout and pass it to view holder
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindViewHolder((RecyclerViewHolder) holder, position);
    }

    //Colour Generator used to generate different shades of colours for the day headers
    private ColorGenerator generator = ColorGenerator.DEFAULT;
    int headerColor = 0;

    /**
     * A header gets the generator colour for its position, and each event row paints its divider
     * with the colour of the nearest header above it. While searching, rows have no header above,
     * and the last colour stays.
     */
    public void bindViewHolder(RecyclerViewHolder holder, final int position) {
        if (items.get(position).getType() == 0) {
            holder.headerText.setText(AppConstant.formatTime(items.get(position).getHeaderTime()));
            headerColor = generator.getColor(position);
        } else {

            holder.titleText.setText(items.get(position).getEventName());// Event Name
            holder.extraText.setVisibility(View.GONE);// Not needed

            //Location Name
            holder.locationText.setText(items.get(position).getLocationName());


            //End Time
            holder.endTimeText.setText("End Time " + AppConstant.formatTime(items.get(position).getEndTime()));

            // The Event starting based on the current time is calculated and set
            if (items.get(position).getEventStatus() == 0) {
                // The event status check comes before the time checks, so a cancelled event shows
                // "Canceled" whatever the current time.
                holder.statusText.setText("Canceled");
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.darkGray));
            } else if (AppConstant.getCurrentTime() < items.get(position).getStartTime()) {
                holder.statusText.setText("Not yet Started");
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.darkGray));
            } else if (AppConstant.getCurrentTime() > items.get(position).getStartTime() && AppConstant.getCurrentTime() < items.get(position).getEndTime()) {
                holder.statusText.setText("Started");
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.green));
            } else if (AppConstant.getCurrentTime() > items.get(position).getEndTime()) {
                holder.statusText.setText("Completed");
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.darkGray));
            }

            //WillAttend Tick image
            if (items.get(position).getAttendStatus() == 0) {
                // An attend status of 0 shows the green icon, and any other value shows the accent
                // icon.
                holder.attendIcon.setImageResource(R.mipmap.ic_will_attend_green);
            } else {
                holder.attendIcon.setImageResource(R.mipmap.ic_will_attend_accent);
            }

            holder.itemLayout.setBackgroundColor(activity.getResources().getColor(android.R.color.white));

            //WillAttend Icon is only shown if server has not yet been requested
            if (items.get(position).getServerRequested() == 0) {
                holder.attendIcon.setVisibility(View.VISIBLE);
            } else {
                holder.attendIcon.setVisibility(View.GONE);
            }

            holder.attendIcon.setTag(position);

            //Day header colour divider
            for (int h = position; h >= 0; h--) {
                if (items.get(h).getType() == 0) {
                    headerColor = generator.getColor(h);
                    break;
                }
            }
            holder.divider.setBackgroundColor(headerColor);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView attendIcon, infoIcon;// infoIcon is not yet used
        TextView headerText, titleText, extraText, endTimeText, locationText, statusText;
        LinearLayout itemLayout;
        View divider;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            // Header lookups sit in their own try, so a failure here does not skip the row lookups
            // below.
            try {
                //Day header
                headerText = (TextView) itemView.findViewById(R.id.headerText);
            } catch (Exception ignored) {

            }

            try {
                itemLayout = (LinearLayout) itemView.findViewById(R.id.listItem);
                titleText = (TextView) itemView.findViewById(R.id.titleText);
                extraText = (TextView) itemView.findViewById(R.id.extraText);
                locationText = (TextView) itemView.findViewById(R.id.locationText);
                endTimeText = (TextView) itemView.findViewById(R.id.endTimeText);
                statusText = (TextView) itemView.findViewById(R.id.statusText);
                attendIcon = (ImageView) itemView.findViewById(R.id.willAttend);
                infoIcon = (ImageView) itemView.findViewById(R.id.info);
                divider = itemView.findViewById(R.id.divider);

                // If the lookup found no listItem view, this call throws and the catch leaves the
                // holder without click listeners.
                itemLayout.setOnClickListener(this);
                attendIcon.setOnClickListener(this);
            } catch (Exception ignored) {

            }
        }

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.willAttend) {

                // p is the adapter position, and items is indexed with it directly. It is unknown
                // between a data-set change and the next layout, and the tap is then ignored.
                int p = getAdapterPosition();
                if (p == RecyclerView.NO_POSITION) {
                    return;
                }
                long startTime = items.get(p).getStartTime();
                long endTime = items.get(p).getEndTime();
                final int ATTEND = 1;
                final int NOT_ATTEND = 0;

                // Set attendance value based on previous value before updating
                int currentAttendance;
                // currentAttendance is the toggled value to store: a status of 0 becomes ATTEND
                // (1), and any other value becomes NOT_ATTEND (0).
                if (items.get(p).getAttendStatus() == 0) {
                    currentAttendance = ATTEND;
                } else {
                    currentAttendance = NOT_ATTEND;
                }

                //Proceed only if the server has not yet been requested
                if (items.get(p).getServerRequested() == 0) {
                    // eventSetToServer is true when the status before the toggle is non-zero. It
                    // is passed to WillAttendTask as read before the toggle.
                    boolean eventSetToServer = !(items.get(p).getAttendStatus() == 0);

                    try {
                        // An open failure is only logged, and the queries below still run on the
                        // adapter.
                        dbAdapter.open();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A null result refuses the change, and only "Cannot attend" is shown.
                    // Otherwise the list holds the ids of events whose free status may need
                    // refreshing.
                    ArrayList<String> attendedEvents = dbAdapter.checkAttendConflicts(startTime, endTime, items.get(p).getMainEventId(), items.get(p).getEventId());

                    if (attendedEvents != null) {
                        // posted is used to identify whether the server was updated as well
                        int posted = 1;

                        //Update the attendance status to server only if there is network connection
                        if (AppConstant.isNetworkAvailable(activity)) {
                            new WillAttendTask(activity, eventSetToServer, items.get(p).getEventId()).execute();
                            // posted stays 1 when offline and becomes 0 once WillAttendTask is
                            // started, so the saved row records whether a server update was
                            // started.
                            posted = 0;
                        }

                        //Save the attendance locally
                        dbAdapter.saveAttendance(items.get(p).getEventId(), currentAttendance, posted);

                        //Refresh value of the attendStatus in fragment adapter
                        items.get(p).setAttendStatus(currentAttendance);

                        //Refresh the free status of the related events
                        for (int j = 0; j < items.size(); j++) {

                            for (int i = 0; i < attendedEvents.size(); i++) {
                                // Only event rows (type 1) whose id is in attendedEvents are
                                // touched. After un-attending, a row that still has conflicts gets
                                // free status 1. After attending, a row with no conflicts gets
                                // free status 0. Any other row keeps its value.
                                if (items.get(j).getType() == 1 && items.get(j).getEventId().equals(attendedEvents.get(i))) {
                                    if (currentAttendance == NOT_ATTEND) {
                                        if (dbAdapter.countConflicts(attendedEvents.get(i), false) != 0) {
                                            items.get(j).setFreeStatus(1);
                                        }
                                    } else {
                                        if (dbAdapter.countConflicts(attendedEvents.get(i), true) == 0) {
                                            items.get(j).setFreeStatus(0);
                                        }
                                    }

                                }
                            }
                        }
                    } else {
                        AppConstant.showMessage(activity, "Cannot attend");
                    }

                    dbAdapter.close();
                    // Update the Fragment adapter and Header Fragment adapter
                    notifyDataSetChanged();
                }
                // Runs on every attend-icon click, including when the server was already requested
                // and nothing changed.
                activity.agendaFragment.refreshData();
            } else if(v.getId()==R.id.listItem){
                //Click on the item to start the session activity
                AppConstant.dataLoaded = false;
                final int location[] = new int[2];
                v.getLocationOnScreen(location);
                // getLocationOnScreen gives the view's top-left corner. Adding half the width
                // moves x to the centre, e.g. left 100 with width 600 gives 400, while y stays at
                // the top edge.
                location[0] += v.getWidth() / 2;//set circular reveal anchor
                SessionActivity.start(location,activity,items.get(getLayoutPosition()).getEventId(),getLayoutPosition(),fragmentNo,false);
                activity.overridePendingTransition(0,0);
            }

        }
    }

}
