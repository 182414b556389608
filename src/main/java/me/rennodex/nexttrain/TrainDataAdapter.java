/*
 * Adapts a list of Train objects to RecyclerView cards. The view holder caches each card's text
 * views. Binding clears every field and then fills it from the train, choosing a red or green
 * lateness badge, a wording for the due time, and whether to show the location, arrival and
 * expected-departure rows. Card taps go from each holder to one click listener held in a static
 * field, which setOnItemClickListener sets.
 */
package me.rennodex.nexttrain;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class TrainDataAdapter extends RecyclerView.Adapter<TrainDataAdapter.TrainDataViewHolder>{

    List<Train> trains;
    /**
     * Static, so one listener is shared by every adapter instance and the most recently set one
     * receives clicks from all of them. This is what lets the static holder class reach it.
     */
    private static ClickListener clickListener;

    TrainDataAdapter(List<Train> trains){
        // Keeps the caller's list reference instead of a copy, so the item count follows that
        // list.
        this.trains = trains;
    }

    @Override
    public int getItemCount() {
        return trains.size();
    }

    @Override
    public TrainDataViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.recycler_view_train_data, viewGroup, false);

        return new TrainDataViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TrainDataViewHolder trainDataViewHolder, int i) {

        // Holders are recycled, so every field is cleared first. setBackgroundResource(0) removes
        // a badge drawable left over from an earlier train.
        trainDataViewHolder.train_time.setText("");
        trainDataViewHolder.train_late.setText("");
        trainDataViewHolder.train_late.setBackgroundResource(0);
        trainDataViewHolder.train_destination.setText("");
        trainDataViewHolder.train_due.setText("");
        trainDataViewHolder.train_last_location.setText("");
        trainDataViewHolder.train_origin.setText("");
        trainDataViewHolder.train_sch_arrival.setText("");
        trainDataViewHolder.train_exp_arrival.setText("");
        trainDataViewHolder.train_exp_depart.setText("");

        trainDataViewHolder.train_time.setText(trains.get(i).getSchDepart());
        trainDataViewHolder.train_time.setVisibility(View.VISIBLE);

        // getLate must hold a whole number such as "3" or "-2"; anything else makes parseInt throw
        // NumberFormatException.
        int late = Integer.parseInt(trains.get(i).getLate());

        // Example: "5" gives a red "+5" badge and "-2" a green "-2", since the minus sign is
        // already in the text. A value of 0 leaves the badge blank after the reset above.
        if (late > 0) {
            trainDataViewHolder.train_late.setVisibility(View.VISIBLE);
            trainDataViewHolder.train_late.setBackgroundResource(R.drawable.red_badge);
            trainDataViewHolder.train_late.setText("+" + trains.get(i).getLate());
        }else if(late < 0){
            trainDataViewHolder.train_late.setVisibility(View.VISIBLE);
            trainDataViewHolder.train_late.setBackgroundResource(R.drawable.green_badge);
            trainDataViewHolder.train_late.setText(trains.get(i).getLate());
        }

        trainDataViewHolder.train_destination.setText(trains.get(i).getDestination());
        trainDataViewHolder.train_destination.setVisibility(View.VISIBLE);

        // "now" reads "Due now", "1" reads "Due in 1 minute", and any other value, such as "7",
        // reads "Due in 7 minutes".
        if(trains.get(i).getDueIn().equals("now")){

            trainDataViewHolder.train_due.setVisibility(View.VISIBLE);
            trainDataViewHolder.train_due.setText("Due " + trains.get(i).getDueIn());

        }else if(trains.get(i).getDueIn().equals("1")){

            trainDataViewHolder.train_due.setVisibility(View.VISIBLE);
            trainDataViewHolder.train_due.setText("Due in " + trains.get(i).getDueIn() + " minute");

        }else{

            trainDataViewHolder.train_due.setVisibility(View.VISIBLE);
            trainDataViewHolder.train_due.setText("Due in " + trains.get(i).getDueIn() + " minutes");

        }

        //If there isn't a last location, make it invisible
        if(trains.get(i).getLastLocation().equals("not found")){
            trainDataViewHolder.train_last_location.setVisibility(View.GONE);
        }else{
            trainDataViewHolder.train_last_location.setVisibility(View.VISIBLE);
            trainDataViewHolder.train_last_location.setText("Location: " + trains.get(i).getLastLocation());
        }

        trainDataViewHolder.train_origin.setText("Origin: " + trains.get(i).getOrigin());
        trainDataViewHolder.train_origin.setVisibility(View.VISIBLE);

        //If scheduled and expected arrival are 00:00 there is no arrival information, so don't set the arrival info
        if(trains.get(i).getSchArrival().equals("00:00") && trains.get(i).getExpArrival().equals("00:00")){
            trainDataViewHolder.train_sch_arrival.setVisibility(View.GONE);
            trainDataViewHolder.train_exp_arrival.setVisibility(View.GONE);
        }else{
            trainDataViewHolder.train_sch_arrival.setVisibility(View.VISIBLE);
            trainDataViewHolder.train_exp_arrival.setVisibility(View.VISIBLE);

            trainDataViewHolder.train_sch_arrival.setText("Scheduled Arrival: " + trains.get(i).getSchArrival());
            trainDataViewHolder.train_exp_arrival.setText("Expected Arrival: " + trains.get(i).getExpArrival());
        }

        // Reuses the parsed lateness: any nonzero value, early or late, shows the expected
        // departure time.
        if(late == 0){
            trainDataViewHolder.train_exp_depart.setVisibility(View.GONE);
        }else{
            trainDataViewHolder.train_exp_depart.setVisibility(View.VISIBLE);
            trainDataViewHolder.train_exp_depart.setText("Expected Departure: " + trains.get(i).getExpDepart());
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Caches one card's views so binding does not search the layout each time. The whole item view
     * is clickable and forwards taps to the shared listener.
     */
    public static class TrainDataViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cardView;
        TextView train_time;
        TextView train_late;
        TextView train_destination;
        TextView train_due;

        RelativeLayout expand_view;
        TextView train_last_location;
        TextView train_origin;
        TextView train_sch_arrival;
        TextView train_exp_arrival;
        TextView train_exp_depart;

        TrainDataViewHolder(View itemView){
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardview);
            train_time = (TextView) itemView.findViewById(R.id.train_time);
            train_late = (TextView) itemView.findViewById(R.id.train_late);
            train_destination = (TextView) itemView.findViewById(R.id.train_destination);
            train_due = (TextView) itemView.findViewById(R.id.train_due);

            expand_view = (RelativeLayout) itemView.findViewById(R.id.expand_view);
            train_last_location = (TextView) itemView.findViewById(R.id.train_last_location);
            train_origin = (TextView) itemView.findViewById(R.id.train_origin);
            train_sch_arrival = (TextView) itemView.findViewById(R.id.train_sch_arrival);
            train_exp_arrival = (TextView) itemView.findViewById(R.id.train_exp_arrival);
            train_exp_depart = (TextView) itemView.findViewById(R.id.train_exp_depart);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the holder's current position and the tapped item view; SearchResultsActivity
            // uses the view to find the card's detail area.
            clickListener.onItemClick(getPosition(), v);
        }
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        // Assigns the static field, so it replaces the listener for every adapter, not only this
        // one.
        TrainDataAdapter.clickListener = clickListener;
    }

    /**
     * Callback for a card tap, receiving the card's position in the list and its item view.
     */
    public interface ClickListener {
        void onItemClick(int position, View v);
    }
}
